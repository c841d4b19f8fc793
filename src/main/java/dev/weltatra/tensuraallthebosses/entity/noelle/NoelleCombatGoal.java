/*
 * Drives Noelle's fighting each tick while she has a living target or is in the middle of a move.
 * When she is not busy and her idle delay has run out, it picks a move and asks the entity to
 * begin it. If no move is picked, starting fails, or she is busy, she kites the target instead.
 * Move choice checks fixed priorities first (fodder, ready pillar, heal at range, close-range
 * frost step), then makes a weighted random pick among the moves that are ready and in range.
 */
package dev.weltatra.tensuraallthebosses.entity.noelle;

import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.WeightedMoves;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class NoelleCombatGoal extends Goal {
	private final NoelleEntity noelle;

	public NoelleCombatGoal(NoelleEntity noelle) {
		this.noelle = noelle;
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
	}

	@Override
	public boolean canUse() {
		LivingEntity target = this.noelle.getTarget();
		return target != null && target.isAlive();
	}

	@Override
	public boolean canContinueToUse() {
		// Keeps running while a move is in progress even after the target is lost, so stop() does
		// not cut navigation mid-move.
		return this.canUse() || this.noelle.isBusy();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void stop() {
		this.noelle.getNavigation().stop();
	}

	@Override
	public void tick() {
		LivingEntity target = this.noelle.getTarget();
		if (target == null || !target.isAlive()) {
			return;
		}
		if (this.noelle.getMove() == NoelleMove.AWAKEN) {
			return; // holding still for the transformation
		}

		float distance = this.noelle.distanceTo(target);
		if (!this.noelle.isBusy() && this.noelle.getIdleDelay() <= 0) {
			NoelleMove move = this.pickMove(target, distance);
			// beginMove can refuse; she then falls through to kiting this tick instead of standing
			// idle.
			if (move != null && this.noelle.beginMove(move, target, distance)) {
				return;
			}
		}
		this.noelle.kite(target);
	}

	private @Nullable NoelleMove pickMove(LivingEntity target, float distance) {
		// Fodder targets bypass every other rule and only ever get the fodder pick.
		if (this.noelle.isFodder(target)) {
			return this.pickFodderMove(distance);
		}
		// The fodder flag only applies to fodder targets.
		this.noelle.setFodderStrike(false);

		// A ready pillar takes priority over everything else.
		if (this.noelle.readyForPillar(target)) {
			return NoelleMove.PILLAR;
		}

		// Heal only when there is some room between her and the target.
		if (this.noelle.wantsHeal() && distance > 6.0F) {
			return NoelleMove.HEAL;
		}

		// Blink away from a target at point-blank range.
		if (distance < 4.0F && this.noelle.canStep() && !BossSupport.isVineBound(this.noelle)) {
			return NoelleMove.FROST_STEP;
		}

		int phase = this.noelle.getPhase();
		boolean humanoid = target instanceof Player;
		WeightedMoves<NoelleMove> moves = new WeightedMoves<>(this.noelle.getLastAttack());
		// Spikes and ring weights grow with phase: in phase 2, spikes weigh 6 and ring 4, against
		// 4 each for cast and hail.
		if (distance < 24.0F && this.noelle.hasSpellReady(distance)) {
			moves.add(NoelleMove.CAST, 4.0F);
		}
		if (distance < 22.0F && this.noelle.canSpikes()) {
			moves.add(NoelleMove.FROST_SPIKES, 4 + phase);
		}
		if (distance < 18.0F && this.noelle.canShock()) {
			// Favoured against players.
			moves.add(NoelleMove.ICE_SHOCK, humanoid ? 3.0F : 1.0F);
		}
		if (distance < 10.0F && this.noelle.canRing()) {
			moves.add(NoelleMove.GLACIAL_RING, 2 + phase);
		}
		if (distance < 26.0F && this.noelle.canHail()) {
			moves.add(NoelleMove.HAIL, 4.0F);
		}
		if (this.noelle.wantsHeal()) {
			moves.add(NoelleMove.HEAL, 3.0F);
		}
		// The result can be null, since this method is @Nullable, and tick then only kites.
		return moves.pick(this.noelle.getRandom());
	}

	// Fodder only ever gets frost spikes, marked as a fodder strike.
	private @Nullable NoelleMove pickFodderMove(float distance) {
		// The flag is cleared first, so it is true only when spikes are actually returned.
		this.noelle.setFodderStrike(false);
		if (distance < 20.0F && this.noelle.canSpikes()) {
			this.noelle.setFodderStrike(true);
			return NoelleMove.FROST_SPIKES;
		}
		return null;
	}
}
