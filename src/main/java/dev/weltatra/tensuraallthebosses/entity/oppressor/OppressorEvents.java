/*
 * Applies the Oppressor's damage rules across Tensura's spiritual-hurt hook and NeoForge damage
 * events. A hit first meets infinity at HIGHEST priority, which cancels stopped hits and strains
 * the attacker. keepHurtable then runs at LOWEST priority, receives cancelled events, and reverses
 * cancellations made by other handlers. applyFairDamage rewrites the amount, and wearInfinity
 * reports what landed. register must be called separately for the spiritual hook.
 */
package dev.weltatra.tensuraallthebosses.entity.oppressor;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** The Oppressor's rules as game events. */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class OppressorEvents {
    private OppressorEvents() {
    }

    public static void register() {
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register(OppressorEvents::spiritual);
    }

    /** Blocks spiritual hits the boss doesn't allow, and zeroes physical harm while un-exposed
     * unless the source pierces Infinity. */
    private static EventResult spiritual(LivingEntity living, Entity attacker, float amount,
                                        Changeable<Float> physical, Changeable<Float> spiritual,
                                        Changeable<DamageSource> source) {
        if (living instanceof OppressorEntity boss) {
            // A refused spiritual hit ends the event with a false result before any other step
            // runs.
            if (!boss.allowSpiritual()) {
                return EventResult.interruptFalse();
            }
            // Each condition guards the next: the source and physical must be present, and the
            // source non-null, before they are read or set.
            if (!boss.isExposed() && source.isPresent() && source.get() != null
                    && OppressorEntity.isPhysical(source.get())
                    && !OppressorEntity.piercesInfinity(source.get())
                    && physical.isPresent()) {
                physical.set(0.0F);
            }
            // openResistances runs for every present source that reaches this point, whether or
            // not physical was zeroed.
            if (source.isPresent() && source.get() != null) {
                OppressorEntity.openResistances(source.get());
            }
            return EventResult.pass();
        }
        return EventResult.pass();
    }

    /** Cancels every hit his Infinity stops and strains the attacker instead. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void infinity(LivingIncomingDamageEvent event) {
        // Only server-side events are handled; client-side events pass through untouched.
        if (event.getEntity() instanceof OppressorEntity boss && !boss.level().isClientSide()) {
            DamageSource source = event.getSource();
            if (boss.infinityStops(source)) {
                // The attacker and direct entity can be null, for example with environmental
                // damage, and strain receives them as they are.
                boss.strain(source.getEntity(), source.getDirectEntity(), event.getAmount());
                event.setCanceled(true);
            } else {
                // Hits that get past Infinity also open resistances, as in the spiritual path.
                OppressorEntity.openResistances(source);
            }
        }
    }

    /** Runs last: lets through hits that other handlers cancelled, except during the awakening,
     * the phase shift, or while awakened and not exposed. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void keepHurtable(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof OppressorEntity boss && !boss.level().isClientSide()
                && event.isCanceled() && !boss.isInvulnerableTo(event.getSource())) {
            DamageSource source = event.getSource();
            // Bypassing sources and hits that Infinity stops keep their cancellation, so a hit
            // cancelled by infinity stays cancelled.
            if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) || boss.infinityStops(source)) {
                return;
            }
            OppressorMove move = boss.getMove();
            if (move == OppressorMove.AWAKEN || move == OppressorMove.PHASE_SHIFT) return;
            if (boss.isAwakened() && !boss.isExposed()) return;
            // In every remaining case, a cancellation made by another handler is undone.
            event.setCanceled(false);
        }
    }

    /** Final adjustment of the damage after every other handler has run. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void applyFairDamage(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof OppressorEntity boss && !boss.level().isClientSide()) {
            event.setNewDamage(boss.adjustIncomingDamage(event.getSource(), event.getNewDamage()));
        }
    }

    /** Only damage that actually lands is reported to the boss. */
    @SubscribeEvent
    public static void wearInfinity(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof OppressorEntity boss && !boss.level().isClientSide()
                && event.getNewDamage() > 0) {
            boss.onDamageTaken(event.getSource(), event.getNewDamage());
        }
    }
}
