/*
 * Connects the sniper boss to Tensura's entity events and to the NeoForge bus. register() must be
 * called to add the two Tensura listeners. The annotated static handlers are found through the
 * subscriber annotation. Incoming damage is capped by the boss before it applies, and afterwards
 * the final amount is reported through damaged(). Spiritual damage reaches damaged() through the
 * Tensura post-damage hook instead. Kills made by the boss or by his spear are credited to him.
 */
package dev.weltatra.tensuraallthebosses.entity.sniper;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber(modid = "tensuraallthebosses")
public final class SniperEvents {
    private SniperEvents() {
    }

    public static void register() {
        TensuraEntityEvents.LIVING_POST_DAMAGE.register((victim, source, amount) -> {
            // Only spiritual damage is reported here; other damage reaches damaged() through the
            // Post handler below.
            if (victim instanceof SniperEntity boss && TensuraDamageHelper.isSpiritual(source)) {
                boss.damaged(amount);
            }
        });
        // Spiritual hurt is blocked while awakening or when it comes from an ally,
        // unless the source bypasses invulnerability.
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((victim, attacker, amount, physical, spiritual, source) -> {
            if (victim instanceof SniperEntity boss) {
                // The source is optional in this event; an empty source can never take the bypass
                // branch.
                DamageSource damage = source.isPresent() ? source.get() : null;
                if (damage != null && damage.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                    return EventResult.pass();
                }
                // Example: outside AWAKEN, a null attacker passes. During AWAKEN, every
                // non-bypassing source is stopped, including one with no attacker.
                if (boss.getMove() != SniperMove.AWAKEN
                        && (attacker == null || attacker == boss || !boss.isAlliedTo(attacker))) {
                    return EventResult.pass();
                }
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }

    /**
     * Lowest priority, so the cap sees the amount after every other listener has changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void cap(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof SniperEntity boss) {
            event.setNewDamage(boss.capIncoming(event.getSource(), event.getNewDamage()));
        }
    }

    @SubscribeEvent
    public static void damage(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof SniperEntity boss) {
            boss.damaged(event.getNewDamage());
        }
    }

    // Credits kills made by the boss himself or by his thrown spear.
    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        DamageSource source = event.getSource();
        // Kill credit is given on the server only.
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // The boss's own death is not credited to him. The spear branch goes through boss(), which
        // falls back to the spear's owner.
        if (source.getEntity() instanceof SniperEntity boss && boss != event.getEntity()) {
            boss.killed(event.getEntity());
        } else if (source.getDirectEntity() instanceof SniperSpearEntity spear && spear.boss() != null) {
            spear.boss().killed(event.getEntity());
        }
    }
}
