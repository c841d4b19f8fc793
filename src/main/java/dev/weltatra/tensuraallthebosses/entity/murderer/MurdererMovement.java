/*
 * Steers a mob around its target toward the spot behind it, one step per call. It aims at where
 * the target is heading, turns at most 0.8 radians along the circle per call, then hovers beside
 * the rear at a radius that wobbles around 2.15 blocks. When the next step lands on solid, dry
 * ground close by and in sight, it drives the move control directly; otherwise it falls back to
 * pathfinding.
 */
package dev.weltatra.tensuraallthebosses.entity.murderer;

import dev.weltatra.tensuraallthebosses.entity.BossSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

final class MurdererMovement {
	private MurdererMovement() {
	}

	static void flank(Mob assassin, LivingEntity target, double speed, int side) {
		if (assassin.isNoAi() || BossSupport.isVineBound(assassin)) {
			return;
		}
		// Leads the target by twice its horizontal velocity, so the orbit centre keeps up with a
		// moving target.
		Vec3 targetPoint = target.position().add(target.getDeltaMovement().multiply(2.0, 0.0, 2.0));
		Vec3 fromTarget = assassin.position().subtract(targetPoint).multiply(1.0, 0.0, 1.0);
		Vec3 behind = MurdererEntity.forward(target).scale(-1.0);
		double currentAngle = Math.atan2(fromTarget.z, fromTarget.x);
		double behindAngle = Math.atan2(behind.z, behind.x);
		// Signed angle from the assassin's current bearing to the rear bearing, wrapped into
		// -180..180 degrees, then converted back to radians.
		double turn = Mth.wrapDegrees((float) Math.toDegrees(behindAngle - currentAngle)) * Mth.DEG_TO_RAD;
		// Near directly opposite (2.8 rad is about 160 degrees) the sign is unreliable, so side
		// decides which way to circle.
		if (Math.abs(turn) > 2.8) {
			turn = side * Math.abs(turn);
		}
		// Far from the rear, it advances up to 0.8 rad along the circle. Close to it, it hovers
		// beside the rear at side times 0.15 to 0.75 rad.
		double desiredAngle = Math.abs(turn) > 0.65
				? currentAngle + Mth.clamp(turn, -0.8, 0.8)
				: behindAngle + side * (0.45 + Math.sin(assassin.tickCount * 0.16) * 0.3);
		double orbitRadius = 2.15 + Math.sin(assassin.tickCount * 0.12) * 0.25;
		Vec3 desired = targetPoint.add(Math.cos(desiredAngle) * orbitRadius, 0.0, Math.sin(desiredAngle) * orbitRadius);
		// Beyond 10 blocks (squared 100), the orbit is skipped and it heads straight for 2.2
		// blocks behind the target.
		if (fromTarget.lengthSqr() > 100.0) {
			desired = targetPoint.add(behind.scale(2.2));
		}
		Vec3 offset = desired.subtract(assassin.position()).multiply(1.0, 0.0, 1.0);
		Vec3 step = offset.normalize().scale(Math.min(offset.length(), 0.9));
		var blockPos = net.minecraft.core.BlockPos.containing(assassin.position().add(step).add(0.0, -0.2, 0.0));
		// Direct steering needs all of these: within 8 blocks, line of sight, height difference
		// under 0.6, a loaded solid block under the step with no fluid above it, and no collision
		// after the step.
		boolean canDirectMove = fromTarget.lengthSqr() < 64.0 && assassin.hasLineOfSight(target)
				&& Math.abs(target.getY() - assassin.getY()) < 0.6
				&& assassin.level().hasChunkAt(blockPos)
				&& assassin.level().getBlockState(blockPos).isSolid()
				&& assassin.level().getFluidState(blockPos.above()).isEmpty()
				&& assassin.level().noCollision(assassin, assassin.getBoundingBox().move(step));
		if (canDirectMove) {
			assassin.getNavigation().stop();
			assassin.getMoveControl().setWantedPosition(desired.x, assassin.getY(), desired.z, speed);
		} else if (assassin.tickCount % 3 == 0 || assassin.getNavigation().isDone()) {
			assassin.getNavigation().moveTo(desired.x, desired.y, desired.z, speed);
		}
	}
}
