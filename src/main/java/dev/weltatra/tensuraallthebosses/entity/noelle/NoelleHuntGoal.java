/*
 * Target selection for awakened Noelle. When her current target is dead, missing, or neither a
 * player nor an Enemy, it scans a 32-block box for visible entities she hunts and switches to the
 * best one. Scans are throttled by a 10-call pause. canUse stores the choice in next, and start
 * applies it.
 */
package dev.weltatra.tensuraallthebosses.entity.noelle;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Once awakened, Noelle picks the nearest visible target she hunts, preferring players.
 */
public class NoelleHuntGoal extends Goal {
	private static final double RANGE = 32.0;

	private final NoelleEntity noelle;
	/**
	 * Counts down canUse calls between scans, and is reset to 10 each time a scan runs.
	 */
	private int pause;
	private @Nullable LivingEntity next;

	public NoelleHuntGoal(NoelleEntity noelle) {
		this.noelle = noelle;
		this.setFlags(EnumSet.of(Flag.TARGET));
	}

	@Override
	public boolean canUse() {
		// Nothing runs before awakening or during the AWAKEN move itself.
		if (!this.noelle.isAwakened() || this.noelle.getMove() == NoelleMove.AWAKEN) {
			return false;
		}
		if (this.pause > 0) {
			this.pause--;
			return false;
		}
		LivingEntity current = this.noelle.getTarget();
		// Keep a live player or hostile target.
		if (current != null && current.isAlive() && (current instanceof Player || current instanceof Enemy)) {
			return false;
		}
		this.pause = 10;
		this.next = this.nearest();
		// Returns false when the best pick is already the current target, avoiding a needless
		// setTarget.
		return this.next != null && this.next != current;
	}

	@Override
	public void start() {
		this.noelle.setTarget(this.next);
		this.next = null;
	}

	private @Nullable LivingEntity nearest() {
		AABB box = this.noelle.getBoundingBox().inflate(RANGE);
		LivingEntity best = null;
		double bestScore = Double.MAX_VALUE;
		for (LivingEntity candidate : this.noelle.level().getEntitiesOfClass(LivingEntity.class, box,
				this.noelle::hunts)) {
			if (!this.noelle.getSensing().hasLineOfSight(candidate)) {
				continue; // only targets she can see
			}
			double score = this.noelle.distanceToSqr(candidate);
			// Players are preferred, then hostile mobs.
			if (candidate instanceof Player) {
				// The score is squared distance minus a bonus, so a player 30 blocks away (900 -
				// 576 = 324) beats a hostile at 20 blocks (400 - 64 = 336); ties keep the earlier
				// candidate.
				score -= 24.0 * 24.0;
			} else if (candidate instanceof Enemy) {
				score -= 8.0 * 8.0;
			}
			if (score < bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		return best;
	}
}
