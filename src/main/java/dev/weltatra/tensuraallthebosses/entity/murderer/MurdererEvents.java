/*
 * Routes NeoForge damage and death events to MurdererEntity. Before damage is applied, the boss
 * may rewrite the amount. After it lands, positive damage is reported to the boss. Any death whose
 * source entity is the boss is passed back to it with the victim.
 */
package dev.weltatra.tensuraallthebosses.entity.murderer;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber(modid = "tensuraallthebosses")
public final class MurdererEvents {
	private MurdererEvents() {
	}

	// Runs last so the boss sees the final damage value before it is applied.
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void damageCap(LivingDamageEvent.Pre event) {
		if (event.getEntity() instanceof MurdererEntity boss) {
			event.setNewDamage(boss.adjustIncomingDamage(event.getSource(), event.getNewDamage()));
		}
	}

	@SubscribeEvent
	public static void damagePoise(LivingDamageEvent.Post event) {
		// Zero or negative final damage is skipped, so a hit reduced to nothing never reaches
		// onDamageTaken.
		if (event.getEntity() instanceof MurdererEntity boss && event.getNewDamage() > 0.0F) {
			boss.onDamageTaken(event.getNewDamage());
		}
	}

	@SubscribeEvent
	public static void onKill(LivingDeathEvent event) {
		// Only the causing entity is checked, so a kill by the boss's knife still counts when the
		// knife's damage source names the boss.
		if (event.getSource().getEntity() instanceof MurdererEntity boss) {
			boss.onPreyKilled(event.getEntity());
		}
	}
}
