/*
 * Handles changeling damage in three stages. incoming runs first at HIGHEST priority, even on
 * cancelled events: it shatters clones, blocks friendly fire and blocks hits during
 * transformation. balance runs at LOWEST priority on the pre-damage event: it scales damage dealt
 * by a changeling by the configured multiplier, then caps damage a changeling receives. landed
 * then reports the final amount to both the victim and the attacker. register must be called
 * separately to add the matching Tensura spiritual-hurt listener.
 */
package dev.weltatra.tensuraallthebosses.entity.changeling;

import dev.architectury.event.EventResult;
import dev.weltatra.tensuraallthebosses.config.TBConfig;

import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.minecraft.tags.DamageTypeTags;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "tensuraallthebosses")
public final class ChangelingEvents {
    private ChangelingEvents() {
    }

    public static void register() {
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((victim, attacker, amount, physical, spiritual, source) -> {
            // Spiritual hurt removes a clone directly, without shatter's particles. A null
            // attacker counts as hostile.
            if (victim instanceof ChangelingCloneEntity echo && amount > 0
                    && (attacker == null || !echo.isAlliedTo(attacker))) {
                echo.discard();
                return EventResult.interruptFalse();
            }
            if (victim instanceof ChangelingEntity boss && boss.transforming()
                    && (!source.isPresent() || source.get() == null
                    || !source.get().is(DamageTypeTags.BYPASSES_INVULNERABILITY)))
                return EventResult.interruptFalse();
            // Spiritual damage from a changeling gets the same config multiplier as physical
            // damage in balance.
            if (attacker instanceof ChangelingEntity && spiritual.isPresent() && spiritual.get() != null)
                spiritual.set(spiritual.get() * TBConfig.CHANGELING_DAMAGE_MULTIPLIER.get().floatValue());
            return EventResult.pass();
        });
    }

    /**
     * receiveCanceled keeps clones shattering even when an earlier handler cancelled the hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void incoming(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide())
            return;
        if (event.getEntity() instanceof ChangelingCloneEntity echo) {
            if (echo.shatter(event.getSource(), event.getAmount()))
                event.setCanceled(true);
            return;
        }
        // Clones are ChangelingEntity too, so they also cannot hurt themselves or anything they
        // count as allied.
        if (event.getSource().getEntity() instanceof ChangelingEntity caster
                && (event.getEntity() == caster || caster.isAlliedTo(event.getEntity()))) {
            event.setCanceled(true);
            return;
        }
        if (event.getEntity() instanceof ChangelingEntity boss && boss.transforming()
                && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void balance(LivingDamageEvent.Pre event) {
        // The multiplier applies before the cap. With a multiplier of 2, a hit of 10 from one
        // changeling on another becomes 20 before capIncoming trims it.
        if (event.getSource().getEntity() instanceof ChangelingEntity)
            event.setNewDamage(event.getNewDamage() * TBConfig.CHANGELING_DAMAGE_MULTIPLIER.get().floatValue());
        if (event.getEntity() instanceof ChangelingEntity boss)
            event.setNewDamage(boss.capIncoming(event.getSource(), event.getNewDamage()));
    }

    @SubscribeEvent
    public static void landed(LivingDamageEvent.Post event) {
        // Unlike the berserk handler, zero damage is also passed on.
        if (event.getEntity() instanceof ChangelingEntity boss)
            boss.onDamageTaken(event.getNewDamage());
        if (event.getSource().getEntity() instanceof ChangelingEntity boss)
            boss.recordSpellDamage(event.getEntity(), event.getSource(), event.getNewDamage());
    }
}
