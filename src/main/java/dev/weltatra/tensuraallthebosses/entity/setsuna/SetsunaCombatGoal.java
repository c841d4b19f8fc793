package dev.weltatra.tensuraallthebosses.entity.setsuna;

import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.WeightedMoves;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Combat director. Every tick it either starts a weighted move picked from the
 * target's range and state, or closes the gap. While a move plays out it keeps
 * facing and following the target when footwork is allowed.
 */
public class SetsunaCombatGoal extends Goal {
    /**
     * Target is read fresh from the boss every tick; nothing about it is cached here.
     */
    private final SetsunaEntity boss;
    /**
     * Counts down only on ticks that reach approach(). It starts at 0, so the first approach paths
     * at once, then at most every 10 such ticks.
     */
    private int repathCooldown;

    public SetsunaCombatGoal(SetsunaEntity boss) {
        this.boss = boss;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = boss.getTarget();
        return target != null && boss.canHit(target);
    }

    @Override
    public boolean canContinueToUse() {
        // Stays active while a move is busy even after the target is lost, so the running move is
        // not cut off by the goal stopping.
        return canUse() || boss.isBusy();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void stop() {
        // Clears any path left over from approach() or footwork when the goal ends.
        boss.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = boss.getTarget();
        if (target == null || !boss.canHit(target)) {
            return;
        }

        if (boss.isBusy()) {
            // Mid-move: keep facing the target and follow along if the move allows footwork.
            if (boss.canResumeFootwork()) {
                boss.lookAt(target);
                if (BossSupport.isVineBound(boss)) {
                    boss.getNavigation().stop();
                } else if (boss.distanceTo(target) <= 2.6f) {
                    // Already in range: stand still instead of re-pathing.
                    boss.getNavigation().stop();
                } else {
                    boss.getNavigation().moveTo(target, 0.7);
                }
            }
            return;
        }

        float distance = boss.distanceTo(target);
        boss.lookAt(target);

        // Moves are only picked after the idle delay runs out and with a clear line of sight.
        // Otherwise the boss keeps closing in.
        if (boss.getIdleDelay() <= 0 && boss.hasLineOfSight(target)) {
            SetsunaMove next = pickMove(target, distance);
            if (next != null && boss.beginMove(next, target)) {
                // A move started; skip approach() so pathing isn't restarted this tick.
                return;
            }
        }

        approach(target, distance);
    }

    /** Keep the gap closing toward the target. */
    private void approach(LivingEntity target, float distance) {
        if (BossSupport.isVineBound(boss)) {
            boss.getNavigation().stop();
            return;
        }
        if (distance <= 2.6f && boss.hasLineOfSight(target)) {
            boss.getNavigation().stop();
            return;
        }
        // A new path is issued only when the cooldown expires, so moveTo is not re-sent every
        // tick.
        if (--repathCooldown <= 0) {
            repathCooldown = 10;
            // Runs at 1.2 speed beyond 16 blocks and 1.05 closer in.
            boss.getNavigation().moveTo(target, distance > 16f ? 1.2 : 1.05);
        }
    }

    @Nullable
    private SetsunaMove pickMove(LivingEntity target, float distance) {
        // Fodder targets skip the domain check and every weighted option below.
        if (boss.isFodder(target)) {
            return pickFodderMove(distance);
        }

        int phase = boss.getPhase();
        if (boss.canDomain(target)) {
            // When the domain is available it wins outright over every weighted option.
            return SetsunaMove.DOMAIN;
        }

        // Squared horizontal speed above 0.025 means faster than about 0.158 blocks per tick.
        boolean moving = target.getDeltaMovement().horizontalDistanceSqr() > 0.025;
        boolean bound = BossSupport.isVineBound(target);
        // Velocity projected onto the boss-to-target direction. Above 0.06 blocks per tick means
        // the target is pulling away. If both stand on the same spot, the normalized vector is
        // zero and this stays false.
        boolean retreating = target.getDeltaMovement()
                .dot(target.position().subtract(boss.position()).normalize()) > 0.06;

        WeightedMoves<SetsunaMove> options = new WeightedMoves<>(boss.getLastAttack());

        if (distance < 4.5f) {
            options.add(SetsunaMove.COMBO, bound ? 10f : 5f);
        }
        if (boss.canDash(target)) {
            // A retreating target draws the lunge most, then mid range; point-blank least.
            options.add(SetsunaMove.DASH_PREP, retreating ? 9f : (distance > 5f ? 6f : 3f));
        }
        // Dismantle stays in the random pool across mid range.
        if (distance > 3f && distance < 22f) {
            options.add(SetsunaMove.DISMANTLE, 3f);
        }
        // Example: phase 2 against a moving, unbound target gives 2 + 2 + 4 = 8.
        if (distance < 24f && boss.canCage()) {
            // Cage escalates with phase and rises against a moving, unbound target.
            options.add(SetsunaMove.CAGE, 2 + phase + (moving && !bound ? 4 : 0));
        }
        // Cutter: long-range option, weighted up against players.
        if (distance > 6f && distance < 32f && boss.canCutter()) {
            options.add(SetsunaMove.CUTTER, target instanceof Player ? 3f : 1f);
        }
        // World Cut: long range, weighted up against players, bound or blocking targets.
        if (distance > 7f && distance < 28f && boss.canWorldCut()) {
            // Example: a blocking player in phase 1 gives (3 + 1) + 4 = 8. An unbound,
            // non-blocking mob gives 1.
            options.add(SetsunaMove.WORLD_CUT, (target instanceof Player ? 3 + phase : 1)
                    + ((bound || target.isBlocking()) ? 4 : 0));
        }
        // Execution: close range, favoured against targets below 35% health.
        if (distance < 14f && boss.canExecution()) {
            // Example: a player at 6 of 20 health is below 7 (35%), so the weight is 3 + 4 = 7.
            options.add(SetsunaMove.EXECUTION,
                    (target instanceof Player ? 3 : 1) + (target.getHealth() < target.getMaxHealth() * 0.35f ? 4 : 0));
        }

        if (boss.isAwakened()) {
            // Sever Rain: favoured against a moving target.
            if (distance > 4f && distance < 28f && boss.canSeverRain()) {
                options.add(SetsunaMove.SEVER_RAIN, moving ? 6f : 4f);
            }
            // Bisection: favoured against a vine-bound target.
            if (distance > 5f && distance < 22f && boss.canBisection()) {
                options.add(SetsunaMove.BISECTION, bound ? 8f : 4f);
            }
            // Unravel: favoured against a blocking target.
            if (distance < 18f && boss.canUnravel()) {
                options.add(SetsunaMove.UNRAVEL, target.isBlocking() ? 7f : 4f);
            }
        }

        // Clears a fodder mark left from an earlier pick so this move is not treated as a fodder
        // strike.
        boss.setFodderStrike(false);
        return options.pick(boss.getRandom());
    }

    /** Simple options for fodder prey: the combo up close, an occasional Dismantle further out. */
    @Nullable
    private SetsunaMove pickFodderMove(float distance) {
        boss.setFodderStrike(false);
        if (distance < 3.5f) {
            return SetsunaMove.COMBO;
        }
        // One chance in three on each eligible tick, so Dismantle against fodder stays occasional.
        if (distance < 20f && boss.getRandom().nextInt(3) == 0) {
            boss.setFodderStrike(true);
            return SetsunaMove.DISMANTLE;
        }
        // Nothing picked: let the approach close the gap.
        return null;
    }

}
