/*
 * Connects the Analyst boss to damage events. The spiritual-hurt hook passes every present damage
 * source through AnalystEntity.prepareMagicHit and scales the Analyst's own magic spiritual
 * damage. The bus listeners let the boss copy magic cast by its current target, cap damage it
 * takes, scale its magic health damage, and report landed damage both ways. register() wires only
 * the Tensura hook; the annotated methods are subscribed through the class annotation.
 */
package dev.weltatra.tensuraallthebosses.entity.analyst;

import dev.architectury.event.EventResult;
import dev.weltatra.tensuraallthebosses.config.TBConfig;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "tensuraallthebosses")
public final class AnalystEvents {
    private AnalystEvents() {}

    public static void register() {
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((victim, attacker, amount, physical, spiritual, source) -> {
            // The source is replaced for every victim, not only the Analyst's.
            if (source.isPresent() && source.get() != null) source.set(AnalystEntity.prepareMagicHit(victim, source.get()));
            if (attacker instanceof AnalystEntity && source.isPresent() && source.get() != null) {
                ManasSkillInstance instance = ((TensuraDamageSource) source.get()).tensura$getAbilityInstance();
                // The multiplier applies only when the ability is Magic and a spiritual amount is
                // present.
                if (instance != null && instance.getSkill() instanceof Magic && spiritual.isPresent()) {
                    spiritual.set(spiritual.get() * TBConfig.ANALYST_DAMAGE_MULTIPLIER.get().floatValue());
                }
            }
            return EventResult.pass();
        });
    }

    /**
     * Highest priority lets the copy run before lower-priority listeners can cancel the hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void analyzeIncoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof AnalystEntity boss) || boss.level().isClientSide()) return;
        // Only magic cast by the boss's current target is copied.
        if (event.getSource().getEntity() == boss.getTarget()
                && ((TensuraDamageSource) event.getSource()).tensura$getAbilityInstance() instanceof ManasSkillInstance instance
                && instance.getSkill() instanceof Magic magic) boss.copyMagic(magic);
    }

    /**
     * Lowest priority means the cap and the multiplier see damage after other listeners have
     * changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void balance(LivingDamageEvent.Pre event) {
        // The cap applies first, so when one Analyst hits another the capped amount is what gets
        // multiplied.
        if (event.getEntity() instanceof AnalystEntity boss) event.setNewDamage(boss.capIncoming(event.getSource(), event.getNewDamage()));
        if (event.getSource().getEntity() instanceof AnalystEntity
                && ((TensuraDamageSource) event.getSource()).tensura$getAbilityInstance() instanceof ManasSkillInstance instance
                && instance.getSkill() instanceof Magic) {
            // This scales health damage; the hook in register scales the spiritual part
            // separately.
            event.setNewDamage(event.getNewDamage() * TBConfig.ANALYST_DAMAGE_MULTIPLIER.get().floatValue());
        }
    }

    /**
     * Post carries the final amount: the boss is told what it took on the server only, and spell
     * damage it dealt is recorded for its memory.
     */
    @SubscribeEvent public static void interrupt(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof AnalystEntity boss && !boss.level().isClientSide()) boss.onDamageTaken(event.getNewDamage());
        if (event.getSource().getEntity() instanceof AnalystEntity boss) boss.recordSpellDamage(event.getEntity(), event.getSource(), event.getNewDamage());
    }
}
