package dev.weltatra.tensuraallthebosses.entity.martialmaster;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/** Chases the Martial Master's target and opens a combo or art whenever it is idle. */
final class MartialMasterCombatGoal extends Goal {
    private final MartialMasterEntity boss;

    MartialMasterCombatGoal(MartialMasterEntity boss) {
        this.boss = boss;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // A move in progress keeps the goal running without a target, so no other goal walks the
        // boss out of its own footwork.
        return this.boss.isBusy() || this.boss.getTarget() != null && this.boss.canHit(this.boss.getTarget());
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        // Moves steer the boss themselves: dodges, lunges and close-in steps.
        if (this.boss.isBusy()) {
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
        // chooseAttack may have started a move, which stops navigation on its own.
        if (!this.boss.isBusy()) {
            this.boss.pursue(target);
        }
    }

    @Override
    public void stop() {
        this.boss.getNavigation().stop();
    }
}
