/*
 * Steers the boss around a target. When the target is out of range or out of sight, the boss paths
 * toward it. Otherwise it circles to a point 2.5 blocks from the target's predicted position,
 * walking there directly when the next step is on safe ground and pathing there when it is not.
 */
package dev.weltatra.tensuraallthebosses.entity.chosenone;

import dev.weltatra.tensuraallthebosses.entity.BossSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class ChosenOneMovement {
    private ChosenOneMovement() {
    }

    static void pressure(ChosenOneEntity boss, LivingEntity target, int dir) {
        if (boss.isNoAi() || BossSupport.isVineBound(boss)) return;
        // Leads the target by twice its horizontal velocity and ignores vertical motion.
        Vec3 future = target.position().add(target.getDeltaMovement().multiply(2, 0, 2));
        Vec3 delta = boss.position().subtract(future).multiply(1, 0, 1);
        boolean sight = boss.getSensing().hasLineOfSight(target);
        // 36 is the square of a 6-block horizontal distance.
        if (delta.lengthSqr() > 36 || !sight) {
            // Reissues the path only on every fourth tick or once the old path has ended.
            if (boss.tickCount % 4 == 0 || boss.getNavigation().isDone())
                boss.getNavigation().moveTo(target, boss.isAwakened() ? 1.55 : 1.35);
            return;
        }
        // Turns the bearing from target to boss by 0.28 radians per unit of dir, and dir's sign
        // sets the orbit direction. With dir 1 and the boss due east (angle 0), the point lands
        // about (2.40, 0.69) from the predicted position.
        double angle = Math.atan2(delta.z, delta.x) + dir * (boss.getMove() == ChosenOneMove.SLIP_CUT ? 0.6 : 0.28);
        Vec3 point = future.add(Math.cos(angle) * 2.5, 0, Math.sin(angle) * 2.5);
        Vec3 direct = point.subtract(boss.position()).multiply(1, 0, 1);
        Vec3 step = direct.normalize().scale(Math.min(direct.length(), 0.6));
        BlockPos ground = BlockPos.containing(boss.position().add(step).add(0, -0.2, 0));
        if (Math.abs(target.getY() - boss.getY()) < 0.6
                && boss.level().hasChunkAt(ground) && boss.level().getBlockState(ground).isSolid()
                && boss.level().getFluidState(ground.above()).isEmpty()
                && boss.level().noCollision(boss, boss.getBoundingBox().move(step))) {
            // Navigation is stopped so that its path does not override the wanted position set on
            // the next line.
            boss.getNavigation().stop();
            boss.getMoveControl().setWantedPosition(point.x, boss.getY(), point.z, boss.isAwakened() ? 1.3 : 1.15);
            return;
        }
        if (boss.tickCount % 4 == 0 || boss.getNavigation().isDone()) boss.getNavigation().moveTo(point.x, point.y, point.z, 1.15);
    }
}
