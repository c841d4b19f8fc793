/*
 * Hooks the Observer into damage events. Spiritual damage and final landed damage are both passed
 * to damaged, a spiritual hurt can be refused outright, and the damage amount is capped at the
 * lowest priority. register must be called to add the two Tensura listeners, while the annotated
 * methods attach through the event bus subscriber.
 */
package dev.weltatra.tensuraallthebosses.entity.observer;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "tensuraallthebosses")
public final class ObserverEvents {
    private ObserverEvents() {
    }

    public static void register() {
        TensuraEntityEvents.LIVING_POST_DAMAGE.register((living, source, amount) -> {
            // Only spiritual sources reach damaged here; any landed damage also reaches it through
            // the Post handler below.
            if (living instanceof ObserverEntity boss && TensuraDamageHelper.isSpiritual(source)) {
                boss.damaged(amount);
            }
        });
        // Spiritual hits are blocked while awakening, from allies, or when the boss evades them.
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((living, attacker, amount, physicalDamage, spiritualDamage, source) -> {
            if (!(living instanceof ObserverEntity boss)) return EventResult.pass();
            // The source is optional. An absent source becomes null, which skips both the bypass
            // check and evade.
            DamageSource incoming = source.isPresent() ? source.get() : null;
            // Sources tagged to bypass invulnerability are never refused by this listener.
            if (incoming != null && incoming.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                return EventResult.pass();
            }
            if (boss.getMove() == ObserverMove.AWAKEN
                    || attacker != null && boss.isAlliedTo(attacker)
                    || !boss.insideHurt() && incoming != null && boss.evade(incoming)) {
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }

    /** Caps incoming damage after every other handler has adjusted it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void cap(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof ObserverEntity boss) {
            event.setNewDamage(boss.capIncoming(event.getSource(), event.getNewDamage()));
        }
    }

    @SubscribeEvent
    public static void damage(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof ObserverEntity boss) {
            // Post carries the amount that actually landed, after the cap above, and that amount
            // is what damaged receives.
            boss.damaged(event.getNewDamage());
        }
    }
}
