/*
 * Wraps Tensura's directSpiritualHurt to measure how much spiritual health the target actually
 * lost. The value is read before and after the original call. When the attacker is an
 * AnalystEntity, the difference goes to recordSpellDamage along with the target and source. The
 * original result is returned unchanged.
 */
package dev.weltatra.tensuraallthebosses.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystEntity;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

/** Reports spiritual health lost to an Analyst attacker. */
@Mixin(TensuraDamageHelper.class)
public abstract class AnalystSpiritualDamageMixin {
    @WrapMethod(method = "directSpiritualHurt(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/damagesource/DamageSource;FF)Z")
    private static boolean tensuraallthebosses$measureSpirit(final LivingEntity target,
            final Entity attacker, final DamageSource source, final float amount,
            final float multiplier, final Operation<Boolean> original) {
        final var existence = TensuraStorages.getExistenceFrom(target);
        // Without an existence storage the baseline is 0, and the check below records nothing.
        final double before = existence == null ? 0D : existence.getSpiritualHealth();
        final boolean hurt = original.call(target, attacker, source, amount, multiplier);
        if (source != null && attacker instanceof AnalystEntity analyst && existence != null) {
            // Clamped at zero so that a gain during the call never records negative damage; e.g.
            // 50 before and 38 after records 12.
            analyst.recordSpellDamage(target, source,
                    Math.max(0D, before - existence.getSpiritualHealth()));
        }
        return hurt;
    }
}
