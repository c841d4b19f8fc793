/*
 * Passes every damage source entering LivingEntity.hurt through AnalystEntity.prepareMagicHit
 * together with the entity being hurt. hurt then continues with whatever source that returns.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystEntity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Lets the Analyst replace the damage source before an entity is hurt. */
@Mixin(value = LivingEntity.class, priority = 1100)
public abstract class AnalystMagicDamageMixin {
    @ModifyVariable(method = "hurt", at = @At("HEAD"), argsOnly = true)
    private DamageSource tensuraallthebosses$analyzedMagic(final DamageSource source) {
        // The cast through Object is needed because the mixin class is unrelated to LivingEntity
        // at compile time; at runtime this is the entity being hurt.
        return AnalystEntity.prepareMagicHit((LivingEntity) (Object) this, source);
    }
}
