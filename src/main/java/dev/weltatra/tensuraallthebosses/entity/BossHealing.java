package dev.weltatra.tensuraallthebosses.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

/**
 Caps the healing of awakenable bosses while they are in combat: a single heal
 may restore at most a small fraction of max health. One generic hook for every
 {@link AwakenableBoss}.
 */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class BossHealing {

    /**
     Fraction of max health a boss may regenerate per heal event during combat.
     */
    private static final float COMBAT_HEAL_CAP = 0.06F;

    private BossHealing() {
    }

    @SubscribeEvent
    public static void capCombatHeals(LivingHealEvent event) {
        LivingEntity healing = event.getEntity();
        // Client-side heals and entities that are not AwakenableBoss pass through unchanged.
        if (healing.level().isClientSide() || !(healing instanceof AwakenableBoss)) {
            return;
        }

        // Only mid-combat healing is capped: a boss without a target heals freely.
        if (healing instanceof Mob mob && mob.getTarget() != null) {
            // Example: with 500 max health a single heal restores at most 30. Smaller heals are
            // left unchanged.
            event.setAmount(Math.min(event.getAmount(), healing.getMaxHealth() * COMBAT_HEAL_CAP));
        }
    }
}
