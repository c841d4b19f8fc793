/*
 * Hooks the Chosen One boss into damage and death events from two sources: Tensura's
 * spiritual-damage callbacks, which exist only after register is called, and NeoForge bus events
 * subscribed by annotation. Damage to the boss is capped through capIncoming and reported to
 * onDamageTaken. Damage from the boss is cancelled against entities it may not hit, and when it
 * comes from a Magic skill it is multiplied by magicScale. Pillager deaths caused by the boss go
 * to recordRaidKill.
 */
package dev.weltatra.tensuraallthebosses.entity.chosenone;

import dev.architectury.event.EventResult;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.BossCooperation;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Pillager;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Damage and death hooks for the Chosen One. */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class ChosenOneEvents {

    private ChosenOneEvents() {
    }

    public static void register() {
        // Spiritual damage the boss has taken also wears down its guard.
        TensuraEntityEvents.LIVING_POST_DAMAGE.register((victim, source, amount) -> {
            // The cast requires every damage source here to implement TensuraDamageSource.
            if (victim instanceof ChosenOneEntity boss && ((TensuraDamageSource) source).tensura$isSpiritual())
                boss.onDamageTaken(source, amount);
        });
        // Spiritual hits on the boss are blocked while awakening and capped otherwise; the boss's own magic
        // is scaled and never reaches targets it may not hit.
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((victim, attacker, amount, physical, spiritual, source) -> {
            if (victim instanceof ChosenOneEntity boss) {
                // Provocation and threat memory run before the awaken check, so attackers are
                // remembered even when the hit is blocked.
                BossCooperation.provoked(boss, attacker);
                if (attacker instanceof LivingEntity living) boss.rememberThreat(living);
                if (boss.getMove() == ChosenOneMove.AWAKEN) return EventResult.interruptFalse();
                // source and spiritual are mutable holders; only a present, non-null spiritual
                // value is capped and written back.
                if (source.isPresent() && source.get() != null && spiritual.isPresent() && spiritual.get() != null)
                    spiritual.set(boss.capIncoming(source.get(), spiritual.get()));
            }
            // Runs independently of the victim branch, so a boss hitting another boss gets both
            // the cap and the scaling.
            if (attacker instanceof ChosenOneEntity chosenAttacker && source.isPresent() && source.get() != null
                    && isMagic(source.get())) {
                if (!chosenAttacker.canHit(victim)) return EventResult.interruptFalse();
                if (spiritual.isPresent() && spiritual.get() != null)
                    spiritual.set(spiritual.get() * magicScale(chosenAttacker, victim));
            }
            return EventResult.pass();
        });
    }

    private static boolean isMagic(final DamageSource source) {
        final ManasSkillInstance instance = ((TensuraDamageSource) source).tensura$getAbilityInstance();
        // A hit counts as magic only when its ability instance exists and its skill is a Magic.
        return instance != null && instance.getSkill() instanceof Magic;
    }

    private static float magicScale(final ChosenOneEntity boss, final LivingEntity victim) {
        final float magicScale = TBConfig.CHOSEN_ONE_DAMAGE_MULTIPLIER.get().floatValue();
        // With a damage multiplier of 1.0, an awakened boss and a majin multiplier of 1.5, the
        // factor is 0.1 × 1.0 × 2.4 × 1.5 = 0.36.
        return 0.1F * magicScale * (boss.isAwakened() ? 2.4F : 1.0F)
                * (OppressorEntity.isMajin(victim) ? TBConfig.CHOSEN_ONE_MAJIN_MULTIPLIER.get().floatValue() : 1.0F);
    }

    /** Cancels damage from the boss to anything it is not allowed to hit. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectBystanders(final LivingIncomingDamageEvent event) {
        // Highest priority, so the hit is cancelled before other listeners act on it.
        if (event.getSource().getEntity() instanceof ChosenOneEntity boss && !boss.canHit(event.getEntity()))
            event.setCanceled(true);
    }

    /** Scales the boss's magic damage and caps damage dealt to the boss. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(final LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ChosenOneEntity)
                && !(event.getSource().getEntity() instanceof ChosenOneEntity)) return;
        // Lowest priority, so the amount already includes changes made by other listeners.
        float amount = event.getNewDamage();
        if (event.getSource().getEntity() instanceof ChosenOneEntity boss && isMagic(event.getSource()))
            amount *= magicScale(boss, event.getEntity());
        // Scaling comes first and the cap second, so when both sides are Chosen Ones the cap
        // limits the scaled amount.
        if (event.getEntity() instanceof ChosenOneEntity victim) amount = victim.capIncoming(event.getSource(), amount);
        event.setNewDamage(amount);
    }

    /** Reports damage the boss has taken so it can wear down its guard. */
    @SubscribeEvent
    public static void wearGuard(final LivingDamageEvent.Post event) {
        // The Post event's new damage is the final amount dealt, which is what wears the guard
        // down.
        if (event.getEntity() instanceof ChosenOneEntity boss)
            boss.onDamageTaken(event.getSource(), event.getNewDamage());
    }

    /** Records pillagers killed by the boss. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void raidKill(final LivingDeathEvent event) {
        // Deaths that another listener has cancelled are not recorded.
        if (!event.isCanceled() && event.getEntity() instanceof Pillager pillager
                && event.getSource().getEntity() instanceof ChosenOneEntity boss) boss.recordRaidKill(pillager);
    }
}
