/*
 * Routes every projectile owner assignment through BossAbilityTesting.caster at the head of
 * setOwner. Whatever entity that returns is the owner the method then stores.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Lets BossAbilityTesting replace the owner assigned to a projectile. */
@Mixin(Projectile.class)
public abstract class AbilityProjectileCasterMixin {
    @ModifyVariable(method = "setOwner", at = @At("HEAD"), argsOnly = true)
    private Entity tensuraallthebosses$playerOwner(final Entity owner) {
        return BossAbilityTesting.caster(owner);
    }
}
