/*
 * Runs the berserk boss's fight each tick once it has a target it can hit. It turns toward the
 * target and follows it, then waits until there is no idle delay and it has line of sight before
 * it picks a move. Out of melee reach it picks a leap slam or a charge by distance. Within reach
 * it fills a weighted table of close moves, some of them gated by the boss's state, and draws one
 * at random.
 */
package dev.weltatra.tensuraallthebosses.entity.berserk;

import dev.weltatra.tensuraallthebosses.entity.WeightedMoves;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public final class BerserkCombatGoal extends Goal {
    private final BerserkEntity boss;

    public BerserkCombatGoal(BerserkEntity boss) {
        this.boss = boss;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return boss.getTarget() != null && boss.canHit(boss.getTarget());
    }

    @Override
    public boolean canContinueToUse() {
        // Keeps the goal alive while the boss is busy even after the target is lost, so a move
        // already started is not cut off. tick then returns early while busy.
        return this.canUse() || boss.isBusy();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void stop() {
        // Without this the boss would keep walking toward a target it no longer fights.
        boss.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = boss.getTarget();
        if (target == null || !boss.canHit(target) || boss.isBusy())
            return;
        boss.face(target);
        boss.pursue(target);
        // Pursuit still runs during the idle delay or without line of sight; only starting a new
        // move waits.
        if (boss.getIdleDelay() > 0 || !boss.hasLineOfSight(target))
            return;
        double distance = boss.distanceTo(target);
        if (distance > boss.meleeReach(target)) {
            // Leap window is 5 to 14 blocks. The leap is taken after a CHARGE, when the target
            // stands more than one block higher, or on a coin flip. For example, at 10 blocks with
            // the target level and SMASH last, half the time it leaps and otherwise it may charge.
            // At 20 blocks only a charge is possible, and from 26 blocks on neither move starts.
            if (distance >= 5.0 && distance <= 14.0 && boss.canLeap() && (boss.getLastAttack() == BerserkMove.CHARGE
                    || target.getY() > boss.getY() + 1.0 || boss.getRandom().nextBoolean()))
                boss.beginMove(BerserkMove.LEAP_SLAM, target);
            else if (distance < 26.0 && boss.canCharge())
                boss.beginMove(BerserkMove.CHARGE, target);
            return;
        }
        WeightedMoves<BerserkMove> moves = new WeightedMoves<>(boss.getLastAttack());
        // These three moves are always offered; the ones below join only when their condition
        // holds.
        moves.add(BerserkMove.SMASH, 6.0F).add(BerserkMove.SWAT, 4.0F).add(BerserkMove.STOMP, 3.0F);
        if (boss.canGrab(target))
            moves.add(BerserkMove.GRAB_THROW, 4.0F);
        // Closeness scales with boss size: at scale 2.0, STEP is offered under 3.6 blocks.
        if (distance < boss.getScale() * 1.8)
            moves.add(BerserkMove.STEP, 4.0F);
        if (boss.getAnger() > 0.35F)
            moves.add(BerserkMove.DOUBLE_SMASH, 5.0F);
        if (boss.canRoar())
            moves.add(BerserkMove.RAGE_ROAR, 6.0F);
        if (boss.isAwakened() && boss.canRampage())
            moves.add(BerserkMove.RAMPAGE, 5.0F);
        BerserkMove move = moves.pick(boss.getRandom());
        // pick can return null, in which case nothing starts this tick.
        if (move != null)
            boss.beginMove(move, target);
    }
}
