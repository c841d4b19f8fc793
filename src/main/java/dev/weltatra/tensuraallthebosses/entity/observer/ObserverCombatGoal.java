/*
 * A goal that, each tick, turns the Observer toward a hittable target, starts an attack once the
 * boss reports an idle delay of zero, and otherwise repositions around the target. While a move is
 * in progress it halts navigation, except late in RECOVER.
 */
package dev.weltatra.tensuraallthebosses.entity.observer;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/** Keeps the Observer in reach and facing its target, and starts attacks when it is idle. */
final class ObserverCombatGoal extends Goal {
    private final ObserverEntity boss;

    ObserverCombatGoal(ObserverEntity boss) {
        this.boss = boss;
        // The MOVE and LOOK flags keep other goals that claim movement or looking from running
        // alongside this one.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // It stays usable while a move is in progress, even with no target, so that navigation is
        // still halted during the move.
        return this.boss.isBusy() || this.boss.getTarget() != null && this.boss.canHit(this.boss.getTarget());
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (this.boss.isBusy()) {
            LivingEntity lockedTarget = this.boss.getTarget();
            // From the fifth tick of RECOVER the boss may move again if the target is still
            // hittable. Earlier in RECOVER, and during any other move, it stands still.
            if (this.boss.getMove() == ObserverMove.RECOVER
                    && this.boss.getMoveTicks() >= 5
                    && lockedTarget != null
                    && this.boss.canHit(lockedTarget)) {
                this.boss.face(lockedTarget);
                this.boss.reposition(lockedTarget);
                return;
            }

            this.boss.getNavigation().stop();
            return;
        }
        LivingEntity target = this.boss.getTarget();
        if (target == null || !this.boss.canHit(target)) {
            return;
        }

        this.boss.face(target);
        if (this.boss.getIdleDelay() == 0) {
            this.boss.chooseAttack(target);
        }
        // chooseAttack may have just started a move, so the busy state is checked again before
        // repositioning.
        if (!this.boss.isBusy()) {
            this.boss.reposition(target);
        }
    }

    @Override
    public void stop() {
        this.boss.getNavigation().stop();
    }
}
