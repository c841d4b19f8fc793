package dev.weltatra.tensuraallthebosses.entity.setsuna;

import io.github.manasmods.tensura.damage.TensuraDamageSource;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Damage handling for Setsuna and for prey inside its domain. Damage is captured
 * early and re-applied late so that later defensive layers do not reduce it;
 * the boss's own incoming damage is then adjusted by its rules.
 */
@EventBusSubscriber(modid = "tensuraallthebosses")
public final class SetsunaEvents {
    /** Domain victims' damage captured at HIGHEST and re-applied at LOWEST. */
    private static final Map<LivingEntity, Float> DOMAIN_DAMAGE = new WeakHashMap<>();

    /**
     * Holds only static event handlers; never instantiated.
     */
    private SetsunaEvents() {
    }

    /** Prey inside the domain has its defenses stripped. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void domainOpensDefenses(LivingIncomingDamageEvent event) {
        // Victim of the hit; every handler below skips the client side.
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || !SetsunaEntity.domainStrips(victim)) {
            return;
        }
        TensuraDamageSource tensuraSource = (TensuraDamageSource) event.getSource();
        // Raise the resistance and barrier bypass levels to at least 2 and 3.
        if (tensuraSource.tensura$getResistanceBypassLevel() < 2.0f) {
            tensuraSource.tensura$setResistanceBypassLevel(2.0f);
        }
        if (tensuraSource.tensura$getBarrierBypassLevel() < 3.0f) {
            tensuraSource.tensura$setBarrierBypassLevel(3.0f);
        }
        SetsunaEntity.stripDomainBarriers(victim);
    }

    /**
     * Un-cancels hits on domain victims. Does not touch cancels allowed by
     * vanilla invulnerability or sources that bypass invulnerability.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void domainBreaksCancels(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Needs receiveCanceled so it sees hits that earlier listeners cancelled; hits that were
        // never cancelled are left alone.
        if (victim.level().isClientSide() || !event.isCanceled() || !SetsunaEntity.domainStrips(victim)) {
            return;
        }
        if (victim.isInvulnerableTo(event.getSource())) {
            return;
        }
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        event.setCanceled(false);
    }

    /**
     * While Awaken plays the boss is untouchable except by sources that bypass
     * invulnerability. Before awakening, cancelled hits are restored unless the
     * boss is genuinely invulnerable to them.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void keepHurtable(LivingIncomingDamageEvent event) {
        // During AWAKEN this cancels the hit even if nothing else had cancelled it.
        if (!(event.getEntity() instanceof SetsunaEntity boss) || boss.level().isClientSide()) {
            return;
        }
        if (boss.getMove() == SetsunaMove.AWAKEN
                && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            event.setCanceled(true);
            return;
        }
        // Once awakened, cancels made by other listeners stand.
        if (boss.isAwakened() || !event.isCanceled()) {
            return;
        }
        if (boss.isInvulnerableTo(event.getSource())) {
            return;
        }
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        event.setCanceled(false);
    }

    /** Capture the hit early so it can be re-applied after other mods' layers. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void captureDamage(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }
        if (victim instanceof SetsunaEntity boss) {
            // Stored on the boss and read back by takeCapturedArmorDamage in the LOWEST handler of
            // the same event.
            boss.captureArmorDamage(event.getNewDamage());
        } else if (SetsunaEntity.domainStrips(victim)) {
            // One entry per victim. A second capture before re-application overwrites the first.
            DOMAIN_DAMAGE.put(victim, event.getNewDamage());
        }
    }

    /**
     * Re-applies the captured damage: the boss's goes through its own adjustment,
     * domain victims get their captured amount back.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void applyFairDamage(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof SetsunaEntity boss && !boss.level().isClientSide()) {
            // Combines the captured amount with whatever earlier handlers left.
            float amount = boss.takeCapturedArmorDamage(event.getNewDamage());
            event.setNewDamage(boss.adjustIncomingDamage(event.getSource(), amount));
            return;
        }
        // Removing the entry ensures a captured amount is applied at most once and never carries
        // over to a later hit.
        Float full = DOMAIN_DAMAGE.remove(event.getEntity());
        if (full != null) {
            // Domain victims keep the full hit captured earlier.
            event.setNewDamage(full);
        }
    }

    @SubscribeEvent
    public static void wearComposure(LivingDamageEvent.Post event) {
        // Only hits that still deal positive damage after all handlers count.
        if (event.getEntity() instanceof SetsunaEntity boss && !boss.level().isClientSide()
                && event.getNewDamage() > 0f) {
            boss.onDamageTaken(event.getSource(), event.getNewDamage());
        }
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Excludes the boss as its own victim.
        if (event.getSource().getEntity() instanceof SetsunaEntity boss
                && event.getEntity() instanceof LivingEntity victim && victim != boss) {
            boss.onPreyKilled(victim);
        }
    }
}
