package dev.weltatra.tensuraallthebosses.entity.murderer;

import dev.weltatra.tensuraallthebosses.entity.WeightedMoves;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/** Circles the Murderer's prey and picks its next move whenever it is idle. */
final class MurdererCombatGoal extends Goal {
    private final MurdererEntity boss;

    MurdererCombatGoal(MurdererEntity boss) {
        this.boss = boss;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // A running move keeps the goal, so no stroll goal takes over mid-move.
        return this.boss.isBusy() || this.boss.getTarget() != null && this.boss.canHit(this.boss.getTarget());
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (this.boss.isBusy()) {
            // Most moves flank through the boss's own tick, which steers the navigation, so it is
            // left running. Only the moves that steer themselves or stand still stop it.
            MurdererMove move = this.boss.getMove();
            if (move == MurdererMove.LUNGE || move == MurdererMove.FEINT
                    || move == MurdererMove.AWAKEN || move == MurdererMove.STAGGER) {
                this.boss.getNavigation().stop();
            }
            return;
        }
        LivingEntity target = this.boss.getTarget();
        if (target == null || !this.boss.canHit(target)) {
            return;
        }
        this.boss.face(target);
        if (this.boss.getIdleDelay() > 0) {
            this.boss.reposition(target);
            return;
        }
        double distance = this.boss.distanceTo(target);
        boolean sight = this.boss.hasLineOfSight(target);
        WeightedMoves<MurdererMove> moves = new WeightedMoves<>(this.boss.getLastAttack());
        // Blades within stab reach (3.3), with a straight backstab when already behind.
        if (distance <= 3.3D && sight) {
            moves.add(MurdererMove.COMBO, 5.0F);
            if (MurdererEntity.behind(this.boss, target)) moves.add(MurdererMove.BACKSTAB, 6.0F);
        }
        // The dash covers about 4.9 blocks (6.65 awakened), so it opens from 4 to 8.
        if (distance >= 4.0D && distance <= 8.0D && sight) moves.add(MurdererMove.LUNGE, 3.0F);
        if (distance >= 5.0D && distance <= 20.0D && sight && this.boss.canThrowKnives()) {
            moves.add(MurdererMove.KNIFE_FAN, 3.0F);
        }
        if (distance <= 16.0D && this.boss.canStealth()) moves.add(MurdererMove.VANISH, 2.5F);
        // Decoys come more often once the first phase has passed.
        if (distance <= 16.0D && this.boss.canClone()) {
            moves.add(MurdererMove.MASQUERADE, this.boss.getPhase() > 0 ? 2.5F : 1.5F);
        }
        if (distance <= 12.0D && sight && this.boss.canRequiem()) moves.add(MurdererMove.REQUIEM, 2.0F);
        // pick gives null when nothing fits, and the boss keeps circling instead.
        MurdererMove move = moves.pick(this.boss.getRandom());
        if (move != null) {
            this.boss.beginMove(move, target);
        } else {
            this.boss.reposition(target);
        }
    }

    @Override
    public void stop() {
        this.boss.getNavigation().stop();
    }
}
