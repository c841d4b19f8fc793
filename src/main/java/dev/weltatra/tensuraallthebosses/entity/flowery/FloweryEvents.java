package dev.weltatra.tensuraallthebosses.entity.flowery;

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

/**
 * Event wiring for Flowery.
 * <ul>
 *   <li>{@link #spiritual} hooks {@code TensuraEntityEvents.SPIRITUAL_HURT_EVENT}: it lets Flowery
 *       refuse a hit, scales both damage parts while stunned and opens the Resistances for the
 *       damage source.
 *   <li>{@link #keepHurtable} uncancels incoming damage while stunned or when the attacker pierces
 *       by law.
 *   <li>{@link #applyFairDamage} and {@link #wearGuts} adjust the damage and apply its after-effects.
 * </ul>
 */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class FloweryEvents {

    private FloweryEvents() {
    }

    /** Registered from the common event setup. */
    public static void register() {
        // Registration is done here and not by annotation, so this listener only runs once this
        // method has been called.
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register(FloweryEvents::spiritual);
    }

    // -- Stun + Counter --------------------------------------------------------------------

    private static EventResult spiritual(LivingEntity target, Entity source, float baseAmount,
                                         Changeable<Float> physicalDamage,
                                         Changeable<Float> spiritualDamage,
                                         Changeable<DamageSource> damageSource) {
        if (!(target instanceof FloweryEntity flowery)) {
            return EventResult.pass();
        }
        // Flowery decides whether this hit is allowed at all.
        if (!flowery.allowSpiritual(source, baseAmount)) {
            // Interrupting with false ends the hit here, so a refused hit gets neither the stun
            // scaling nor the opened Resistances below.
            return EventResult.interruptFalse();
        }
        // While stunned both the physical and the spiritual part are scaled.
        if (flowery.isStunned()) {
            float bonus = flowery.stunMultiplier();
            // Both checks are needed because a Changeable can be present yet hold null, and
            // multiplying a null Float would throw a NullPointerException. With a stun multiplier
            // of 1.5, physical 10 becomes 15.
            if (physicalDamage.isPresent() && physicalDamage.get() != null) {
                physicalDamage.set(physicalDamage.get() * bonus);
            }
            if (spiritualDamage.isPresent() && spiritualDamage.get() != null) {
                spiritualDamage.set(spiritualDamage.get() * bonus);
            }
        }
        // Open the Resistances on every hit.
        if (damageSource.isPresent() && damageSource.get() != null) {
            FloweryEntity.openResistances(damageSource.get());
        }
        return EventResult.pass();
    }


    // -- Interchangeable hurtboxes ---------------------------------------------------------

    /**
     * At {@link EventPriority#LOWEST} a cancelled hit is uncancelled again while Flowery is stunned
     * or when the attacker pierces by law.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void keepHurtable(LivingIncomingDamageEvent event) {
        // Only the server copy changes cancellation, so client copies return early.
        if (!(event.getEntity() instanceof FloweryEntity flowery) || flowery.level().isClientSide()) {
            return;
        }
        // Only hits that are already cancelled are reconsidered. A hit Flowery is invulnerable to
        // stays cancelled.
        if (!event.isCanceled() || flowery.isInvulnerableTo(event.getSource())) {
            return;
        }
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Sources that bypass invulnerability are left as they are.
            return;
        }
        // At LOWEST this runs after listeners of higher priority, so a stun or a law-piercing
        // attacker overrides their cancellation.
        if (flowery.isStunned() || FloweryEntity.piercedByLaw(event.getSource().getEntity())) {
            event.setCanceled(false);
        }
    }

    /**
     * <b>Pre</b>: lets Flowery adjust the incoming damage.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void applyFairDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof FloweryEntity flowery) || flowery.level().isClientSide()) {
            return;
        }
        // At LOWEST priority Flowery's adjustment receives the damage after the other Pre
        // listeners have changed it.
        event.setNewDamage(flowery.adjustIncomingDamage(event.getSource(), event.getNewDamage()));
    }

    /**
     * <b>Post</b>: reports damage that was actually dealt.
     */
    @SubscribeEvent
    public static void wearGuts(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof FloweryEntity flowery) || flowery.level().isClientSide()) {
            return;
        }
        // A hit reduced to zero or below is not reported as damage taken.
        if (event.getNewDamage() > 0f) {
            flowery.onDamageTaken(event.getSource(), event.getNewDamage());
        }
    }
}
