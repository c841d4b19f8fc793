/*
 * Each tick, steers the Oppressor around a living target. Once the boss is neither busy nor
 * waiting on its idle delay, it picks a weighted move and starts it with beginMove. When awakened,
 * the boss flies on a slow orbit above the target through setFlyTarget. Otherwise it walks,
 * repathing every ten ticks to a strafing point on a circle around the target. Targets judged
 * fodder get a short fixed list of simple moves instead of the weighted pool.
 */
package dev.weltatra.tensuraallthebosses.entity.oppressor;

import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.WeightedMoves;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Oppressor's combat brain: positioning around the target and weighted move choice. */
public class OppressorCombatGoal extends Goal {
    /**
     * This is the orbit radius in blocks for awakened flight when the target is at least 5 blocks
     * away.
     */
    private static final double HOLD_RANGE = 9.0D;

    private final OppressorEntity boss;
    /**
     * Ticks left before the ground path is recomputed; it counts down only while walking footwork
     * runs.
     */
    private int repathCooldown;
    /**
     * Holds +1 or -1 and sets the side of the angular step around the target; random flips reverse
     * the strafe.
     */
    private int strafeDir = 1;

    public OppressorCombatGoal(OppressorEntity boss) {
        this.boss = boss;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.boss.getTarget();
        // It is also true while busy, so a running move keeps the goal active after the target
        // dies or is lost.
        return (target != null && target.isAlive()) || this.boss.isBusy();
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void stop() {
        this.boss.getNavigation().stop();
        this.boss.setFlyTarget(null, null, 0.3D);
    }

    @Override
    public void tick() {
        OppressorMove move = this.boss.getMove();
        // During AWAKEN, neither positioning nor move choice happens.
        if (move == OppressorMove.AWAKEN) return;

        LivingEntity target = this.boss.getTarget();
        if (target == null || !target.isAlive()) {
            this.boss.setFlyTarget(null, null, 0.3D);
            return;
        }
        float distance = this.boss.distanceTo(target);
        this.position(target, distance);

        // Positioning has already run, so the boss keeps moving even on ticks when it cannot
        // attack.
        if (this.boss.isBusy() || this.boss.getIdleDelay() > 0) return;
        OppressorMove next = this.pickMove(target, distance);
        if (next != null) {
            this.boss.beginMove(next, target);
        }
    }

    private void position(LivingEntity target, float distance) {
        if (this.boss.isAwakened()) {
            Vec3 away = this.boss.position().subtract(target.position()).multiply(1, 0, 1);
            // Adds 0.035 rad, about 2 degrees, to the current bearing, so repeated ticks circle
            // the target.
            double angle = Math.atan2(away.z, away.x) + 0.035D * this.strafeDir;
            double radius = distance < 5 ? 8.0D : HOLD_RANGE;
            Vec3 desired = new Vec3(target.getX() + Math.cos(angle) * radius,
                    target.getY() + 3.5D, target.getZ() + Math.sin(angle) * radius);
            if (this.boss.getRandom().nextInt(160) == 0) this.strafeDir = -this.strafeDir;
            // Beyond 24 blocks it heads for a point 4 above the target instead of orbiting. Beyond
            // 16 blocks it flies at 0.75 rather than 0.42.
            this.boss.setFlyTarget(distance > 24 ? target.position().add(0, 4.0D, 0) : desired,
                    target.getEyePosition(), distance > 16.0F ? 0.75D : 0.42D);
            return;
        }

        // While a move runs, ground footwork resumes only when canResumeFootwork allows it.
        if (this.boss.isBusy() && !this.boss.canResumeFootwork()) return;
        this.boss.getLookControl().setLookAt(target, 30, 30);
        // Because of the pre-decrement and the reset to 10, the path is recomputed once every 10
        // ticks.
        if (--this.repathCooldown > 0) return;
        this.repathCooldown = 10;

        // When the target is far away or out of sight, the boss chases it directly, faster beyond
        // 18 blocks.
        if (distance > 12.0D || !this.boss.hasLineOfSight(target)) {
            this.boss.getNavigation().moveTo(target, distance > 18 ? 1.1D : 0.9D);
            return;
        }
        Vec3 away = this.boss.position().subtract(target.position()).multiply(1, 0, 1);
        // A near-zero horizontal offset falls back to the +X direction.
        if (away.lengthSqr() < 1.0E-4D) {
            away = new Vec3(1.0D, 0.0D, 0.0D);
        }
        double angle = Math.atan2(away.z, away.x) + 0.5D * this.strafeDir;
        // Under 5 blocks the boss backs off to 9; otherwise it keeps at least 6. For example, at
        // distance 8 the radius stays 8 and the boss only sidesteps by 0.5 rad.
        double radius = distance < 5 ? 9.0D : Math.max(6.0D, distance);
        Vec3 spot = target.position().add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
        // About one repath in eight reverses the strafe direction.
        if (this.boss.getRandom().nextInt(8) == 0) this.strafeDir = -this.strafeDir;
        this.boss.getNavigation().moveTo(spot.x, spot.y, spot.z, 0.7D);
    }

    @Nullable
    private OppressorMove pickMove(LivingEntity target, float distance) {
        // Fodder sets the fodder-strike flag and tries REPEL, TOSS and RED in that order by range.
        // If none fits, no move starts this tick.
        if (this.boss.isFodder(target)) {
            this.boss.setFodderStrike(true);
            if (distance < 7 && this.boss.canRepel()) return OppressorMove.REPEL;
            if (distance < 22 && this.boss.canToss()) return OppressorMove.TOSS;
            if (distance < 12 && this.boss.canRed()) return OppressorMove.RED;
            return null; // fodder only gets the simple moves
        }
        // The flag is cleared for every non-fodder choice, so it never carries over from a fodder
        // target.
        this.boss.setFodderStrike(false);

        int phase = this.boss.getPhase();
        boolean bigTarget = target instanceof Player || target instanceof SetsunaEntity
                || BossSupport.isBoss(target);
        boolean awakened = this.boss.isAwakened();
        // crowd counts living entities within 8 blocks of the boss's box that canHit accepts, and
        // this may include the target.
        int crowd = this.boss.level().getEntitiesOfClass(LivingEntity.class,
                this.boss.getBoundingBox().inflate(8.0D), this.boss::canHit).size();

        WeightedMoves<OppressorMove> moves = new WeightedMoves<>(this.boss.getLastAttack());
        if (this.boss.canRepel()) {
            // point-blank repulsion is the natural answer to being swarmed
            float weight = distance < 5 ? 7.0F : crowd >= 3 ? 6.0F : distance < 9 ? 2.0F : 0.0F;
            // For example, distance 6 with a crowd of 2 gives weight 2, while distance 10 with a
            // crowd of 1 gives 0.
            moves.add(OppressorMove.REPEL, weight);
        }
        if (distance >= 4 && distance <= 24 && this.boss.canReel()) moves.add(OppressorMove.REEL, distance > 10 ? 5.0F : 3.0F);
        // The weight grows with phase: a crowd of 2 or more at phase 1 gives 6.
        if (distance <= 24 && this.boss.canBlue()) moves.add(OppressorMove.BLUE, (crowd >= 2 ? 5 : 3) + phase);
        if (distance <= 22 && this.boss.canToss()) moves.add(OppressorMove.TOSS, 4.0F);
        if (distance >= 4 && this.boss.canRed()) moves.add(OppressorMove.RED, OppressorEntity.redWeight(4 + phase, distance));
        if (distance <= 24 && this.boss.canCrush()) moves.add(OppressorMove.CRUSH, 2 + phase);
        if (distance >= 6 && distance <= 26 && this.boss.canFlicker()) moves.add(OppressorMove.FLICKER, distance > 14 ? 4.0F : 2.0F);
        if (distance <= 24 && this.boss.canBleve()) moves.add(OppressorMove.BLEVE, 1 + phase);
        if (distance <= 26 && this.boss.hasSpellReady(target)) moves.add(OppressorMove.CAST, 1.0F);
        if (awakened) {
            if (distance <= 14 && this.boss.canInvert()) moves.add(OppressorMove.INVERSION, crowd >= 2 ? 6.0F : 3.0F);
            if (distance >= 5 && distance <= 26 && this.boss.canMaxBlue()) moves.add(OppressorMove.MAX_BLUE, 4.0F);
            // Players, SetsunaEntity and bosses are favoured: at phase 2 their weight is 8,
            // against 1 for other targets.
            if (distance >= 5 && distance <= 30 && this.boss.canPurple()) moves.add(OppressorMove.HOLLOW_PURPLE, bigTarget ? 4 + phase * 2 : 1.0F);
        }
        // The result may be null, which tick treats as no move.
        return moves.pick(this.boss.getRandom());
    }
}
