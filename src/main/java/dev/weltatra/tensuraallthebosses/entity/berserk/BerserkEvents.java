/*
 * Shields the berserk boss during its awakening, caps incoming damage and reports damage that
 * lands. register must be called to add the Tensura spiritual-hurt listener. The two NeoForge
 * handlers are bound through the subscriber annotation.
 */
package dev.weltatra.tensuraallthebosses.entity.berserk;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.minecraft.tags.DamageTypeTags;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "tensuraallthebosses")
public final class BerserkEvents {
    private BerserkEvents() {
    }

    public static void register() {
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((victim, attacker, amount, physical, spiritual, source) -> {
            if (!(victim instanceof BerserkEntity boss))
                return EventResult.pass();
            // While the boss is in AWAKEN, spiritual hurt is refused unless the source bypasses
            // invulnerability. An absent or null source is refused too.
            if (boss.getMove() == BerserkMove.AWAKEN
                    && (!source.isPresent() || source.get() == null
                    || !source.get().is(DamageTypeTags.BYPASSES_INVULNERABILITY)))
                return EventResult.interruptFalse();
            return EventResult.pass();
        });
    }

    /**
     * LOWEST priority lets the cap see the damage after the other handlers have changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damageCap(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof BerserkEntity boss)
            event.setNewDamage(boss.capIncoming(event.getSource(), event.getNewDamage()));
    }

    @SubscribeEvent
    public static void breakGrab(LivingDamageEvent.Post event) {
        // Only positive final damage reaches onDamageTaken.
        if (event.getEntity() instanceof BerserkEntity boss && event.getNewDamage() > 0.0F)
            boss.onDamageTaken(event.getNewDamage());
    }
}
