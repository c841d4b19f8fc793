/*
 * Hooks Noelle into server-side damage handling. A Manascore pre-damage listener raises the
 * resistance bypass of cold-like damage she causes to at least 1.0. NeoForge handlers cancel
 * damage to her during AWAKEN and PHASE_SHIFT. Another pair captures the incoming amount at
 * highest priority and rewrites it at lowest priority through the entity. After damage lands, it
 * is reported both to her as victim and to her as attacker.
 */
package dev.weltatra.tensuraallthebosses.entity.noelle;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "tensuraallthebosses")
public final class NoelleEvents {
	private NoelleEvents() {
	}

	static {
		// Cold damage from Noelle ignores up to 1.0 of elemental resistance.
		EntityEvents.LIVING_PRE_DAMAGED.register((EntityEvent.LivingHurt) NoelleEvents::degradeCold);
	}

	private static EventResult degradeCold(LivingEntity victim, DamageSource source, float amount) {
		if (victim.level().isClientSide() || !coldFromNoelle(source)) {
			return EventResult.pass();
		}
		TensuraDamageSource tensura = (TensuraDamageSource) source;
		// The level is only raised, never lowered, so a source already above 1.0 keeps its higher
		// bypass.
		if (tensura.tensura$getResistanceBypassLevel() < 1.0F) {
			tensura.tensura$setResistanceBypassLevel(1.0F);
		}
		return EventResult.pass();
	}

	// Any cold, water or ice-sounding damage that Noelle caused, directly or through a projectile.
	private static boolean coldFromNoelle(DamageSource source) {
		// Damage without a Noelle attacker is never treated as hers, however icy it looks.
		if (attacker(source) == null) {
			return false;
		}
		// Besides Tensura's cold and water checks and the two ice types, any message id containing
		// one of these words counts; an id such as "frostbite" matches.
		return TensuraDamageHelper.isCold(source) || TensuraDamageHelper.isWaterDamage(source)
				|| source.is(TensuraDamageTypes.ICE_ELEMENTAL) || source.is(TensuraDamageTypes.ICE_BREATH)
				|| source.getMsgId().contains("ice") || source.getMsgId().contains("frost")
				|| source.getMsgId().contains("freeze") || source.getMsgId().contains("snow")
				|| source.getMsgId().contains("blizzard") || source.getMsgId().contains("icicle");
	}

	// She is invulnerable during the awaken and phase-shift moves. Before awakening, damage
	// cancelled elsewhere is let through again, except cold damage.
	@SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST, receiveCanceled = true)
	public static void keepHurtable(LivingIncomingDamageEvent event) {
		if (!(event.getEntity() instanceof NoelleEntity noelle) || noelle.level().isClientSide()) {
			return;
		}

		DamageSource source = event.getSource();
		NoelleMove move = noelle.getMove();
		// With receiveCanceled set at lowest priority, this sees every incoming hit; during AWAKEN
		// and PHASE_SHIFT only damage tagged to bypass invulnerability gets through.
		if ((move == NoelleMove.AWAKEN || move == NoelleMove.PHASE_SHIFT)
				&& !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			event.setCanceled(true);
			return;
		}

		// Once awakened, or when no listener cancelled the event, the result is left as it is.
		if (noelle.isAwakened() || !event.isCanceled()) {
			return;
		}
		// A cancellation stands when isInvulnerableTo agrees or the source bypasses
		// invulnerability.
		if (noelle.isInvulnerableTo(source) || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			return;
		}
		// Cold damage keeps its cancellation; any other cancelled hit is restored.
		if (TensuraDamageHelper.isCold(source)) {
			return;
		}
		event.setCanceled(false);
	}

	@SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
	public static void captureDamage(LivingDamageEvent.Pre event) {
		if (event.getEntity() instanceof NoelleEntity noelle && !noelle.level().isClientSide()) {
			// Records the amount as the first Pre listener sees it; applyFairDamage at lowest
			// priority depends on this having run first.
			noelle.captureArmorDamage(event.getNewDamage());
		}
	}

	@SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
	public static void applyFairDamage(LivingDamageEvent.Pre event) {
		// Works from the damage captured at the start of the event chain.
		if (event.getEntity() instanceof NoelleEntity noelle && !noelle.level().isClientSide()) {
			// The captured value and the current amount both go to takeCapturedArmorDamage, and
			// adjustIncomingDamage sets the final figure.
			float reduced = noelle.takeCapturedArmorDamage(event.getNewDamage());
			event.setNewDamage(noelle.adjustIncomingDamage(event.getSource(), reduced));
		}
	}

	@SubscribeEvent
	public static void afterDamage(LivingDamageEvent.Post event) {
		// Zero damage skips both the victim and the attacker callbacks.
		if (event.getNewDamage() <= 0.0F) {
			return;
		}
		if (event.getEntity() instanceof NoelleEntity noelle && !noelle.level().isClientSide()) {
			noelle.onDamageTaken(event.getSource(), event.getNewDamage());
		}
		NoelleEntity attacker = attacker(event.getSource());
		if (attacker != null && !attacker.level().isClientSide()
				&& event.getEntity() != attacker) {
			attacker.onAttackLanded(event.getEntity());
		}
	}

	/**
	 * Checks the causing entity, then the direct entity, then a projectile's owner, so damage from
	 * a projectile she owns is credited to her.
	 */
	private static @Nullable NoelleEntity attacker(DamageSource source) {
		if (source.getEntity() instanceof NoelleEntity direct) {
			return direct;
		}
		Entity indirect = source.getDirectEntity();
		if (indirect instanceof NoelleEntity noelle) {
			return noelle;
		}
		if (indirect instanceof Projectile projectile && projectile.getOwner() instanceof NoelleEntity thrower) {
			return thrower;
		}
		return null;
	}
}
