/*
 * AI goal, holding movement and look, that drives the sniper boss during combat. Each tick it
 * updates the boss's vantage against a hittable target. While a move is running it either lets the
 * boss reposition (late in RECOVER) or halts navigation. Otherwise it aims, starts an escape or an
 * attack once the idle delay reaches zero, and repositions if no move began.
 */
package dev.weltatra.tensuraallthebosses.entity.sniper;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

final class SniperCombatGoal extends Goal {
    private final SniperEntity boss;

    SniperCombatGoal(SniperEntity boss) {
        this.boss = boss;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // && binds tighter than ||, so being busy alone keeps the goal running even with no
        // target.
        return this.boss.isBusy() || this.boss.getTarget() != null
                && this.boss.canHit(this.boss.getTarget());
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = this.boss.getTarget();
        if (target != null && this.boss.canHit(target)) {
            this.boss.tickVantage(target);
        }

        if (this.boss.isBusy()) {
            // During RECOVER the boss stands still for its first three ticks, then may move again.
            if (this.boss.getMove() == SniperMove.RECOVER
                    && this.boss.getMoveTicks() >= 3
                    && target != null && this.boss.canHit(target)) {
                this.boss.face(target);
                this.boss.reposition(target);
            } else {
                this.boss.getNavigation().stop();
            }
            return;
        }

        if (target == null || !this.boss.canHit(target)) {
            return;
        }

        this.boss.face(target);
        boolean crowded = this.boss.distanceTo(target) <= this.boss.escapeDistance();
        // Without relocation, an attack is chosen. While relocating, an escape is chosen only when
        // the target is within escape distance and the boss is not already disengaging.
        if (this.boss.getIdleDelay() == 0
                && (!this.boss.isRelocating() || crowded && !this.boss.isDisengaging())) {
            if (this.boss.isRelocating()) {
                this.boss.chooseEscape(target);
            } else {
                this.boss.chooseAttack(target);
            }
        }
        // Checked again because chooseAttack or chooseEscape may have started a move, and
        // repositioning would then fight it.
        if (!this.boss.isBusy()) {
            this.boss.reposition(target);
        }
    }

    @Override
    public void stop() {
        this.boss.getNavigation().stop();
    }
}
