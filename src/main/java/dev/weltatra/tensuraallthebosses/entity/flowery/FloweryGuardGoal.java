package dev.weltatra.tensuraallthebosses.entity.flowery;

import dev.weltatra.tensuraallthebosses.entity.BossCooperation;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.WeightedMoves;
import dev.weltatra.tensuraallthebosses.item.CombatWand;

import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.entity.template.TensuraHumanoidEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Combat brain for Flowery.
 * <p>
 * Without an owner it acts as a guard: it circles nearby creatures and goes after whoever attacks
 * one of them, or Flowery itself. A target forced by the Combat Wand is always chased; with a
 * subordinate owner it only fights the target it was given.
 * <p>
 * Moves are chosen by a weighted pick gated on the target's distance and the moves' readiness.
 */
public class FloweryGuardGoal extends Goal {

    /**
     * Radius scanned for wards and attackers.
     */
    private static final double RANGE = 40.0D;
    /**
     * The guard orbits at roughly this radius around what it is shadowing.
     */
    private static final double HOLD_RING = 8.0D;
    /**
     * An aggressor this far from the leash centre is dropped unless it is still fighting Flowery.
     */
    private static final double LEASH = 30.0D;
    /**
     * How long a dropped aggressor is remembered before it's forgotten (~5 min).
     */
    private static final int MEMORY = 6000;

    private final FloweryEntity flowery;

    private @Nullable LivingEntity aggressor;
    private @Nullable LivingEntity ward;
    private Vec3 wardAnchor = Vec3.ZERO;
    /**
     * True when the leash is centred on Flowery itself instead of on a ward.
     */
    private boolean leashSelf;
    /**
     * An aggressor that was dropped; it is engaged again if it comes back within {@link #MEMORY} ticks.
     */
    private @Nullable LivingEntity remembered;
    /**
     * This is the tickCount when the remembered aggressor was dropped. tryReturn measures the
     * MEMORY window from it.
     */
    private int leftAt;

    /**
     * This is the tickCount at which the next scan runs. A value of 0 makes the first tick scan at
     * once.
     */
    private int nextScan;
    /**
     * Victim set by the latest findAggressor call and handed to engage.
     */
    private @Nullable LivingEntity pendingVictim;

    public FloweryGuardGoal(FloweryEntity flowery) {
        this.flowery = flowery;
        // Holding MOVE, LOOK and TARGET keeps other goals using any of these from running at the
        // same time.
        this.setFlags(EnumSet.of(Flag.MOVE, Goal.Flag.LOOK, Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        // A subordinate only runs this brain while it has a target.
        return this.flowery.isAlive() && (!this.flowery.hasSubordinateOwner() || this.flowery.getTarget() != null);
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticking every tick keeps the orbit steps in ring() and the tickCount checks in scan()
        // advancing once per tick.
        return true;
    }


    @Override
    public void tick() {
        FloweryMove move = this.flowery.getMove();
        // The wake-up animation gets to finish first.
        if (move == FloweryMove.AWAKEN) {
            // This returns before any target or flight update, so Flowery stays put during the
            // wake-up animation.
            return;
        }

        // A target forced by the wand is chased regardless of ownership.
        LivingEntity forced = CombatWand.forcedTarget(this.flowery);
        if (forced != null) {
            // The forced target wins over both the subordinate rules and guard duty.
            this.chase(forced);
            return;
        }

        // A subordinate only fights the target it was given, if its owner permits it.
        if (this.flowery.hasSubordinateOwner()) {
            LivingEntity owned = this.flowery.getTarget();
            if (owned != null && this.flowery.permitsSubordinateAttack(owned)) {
                this.chase(owned);
            }
            // Anything else: it does not patrol.
            return;
        }

        // --- Guard duty ---
        this.scan();
        if (this.aggressor != null) {
            this.chase(this.aggressor);
            return;
        }
        // No aggressor: drop the target and patrol.
        this.flowery.setTarget(null);
        if (move == FloweryMove.STUNNED) {
            return; // stunned: no drifting around
        }
        this.patrol();
        // The support cast starts only when no move is running, so it never cuts one short.
        if (!this.flowery.isBusy() && this.flowery.wantsSupport()) {
            this.flowery.beginMove(FloweryMove.CAST, null);
        }
    }

    @Override
    public void stop() {
        // Remember a living aggressor before it's lost.
        if (this.aggressor != null && this.aggressor.isAlive()) {
            // The aggressor is kept as remembered, so tryReturn can re-engage it within MEMORY
            // ticks after the goal resumes.
            this.remembered = this.aggressor;
            this.leftAt = this.flowery.tickCount;
        }
        this.flowery.setTarget(null);
        this.flowery.setFlyTarget(null, null, 0.3);
        this.aggressor = null;
        // Resetting to 0 forces a scan on the first tick after the goal resumes.
        this.nextScan = 0;
    }

    /**
     * Hunts an attacker: flies at it from far away, otherwise circles it, and starts a move when
     * it is free to.
     */
    private void chase(LivingEntity attacker) {
        // remembered is cleared too, so tryReturn can never bring an ignored or allied entity
        // back.
        if (FloweryEntity.ignores(attacker) || this.flowery.isAlliedTo(attacker)) {
            // Never fight these; forget them.
            this.aggressor = null;
            this.remembered = null;
            return;
        }

        this.flowery.setTarget(attacker);
        double dist = this.flowery.distanceTo(attacker);

        Vec3 spot;
        // Under 6 blocks the orbit radius shrinks from 8 to 4. The 2-block height and the 0.05
        // radian step stay the same.
        if (dist < 6.0D) {
            spot = this.ring(attacker.position(), 4.0D, 2.0D, 0.05D); // tighter ring when close
        } else {
            spot = this.ring(attacker.position(), HOLD_RING, 2.0D, 0.05D);
        }

        // Far away it flies straight above the target; otherwise it circles it.
        if (dist > 24.0D) {
            this.flowery.setFlyTarget(attacker.position().add(0D, 2D, 0D), attacker.getEyePosition(), 0.9D);
        } else {
            this.flowery.setFlyTarget(spot, attacker.getEyePosition(), dist > 12.0D ? 0.7D : 0.45D);
        }

        // Flight is updated every tick, even while a move runs or the idle delay counts down. Only
        // starting a new move waits.
        if (this.flowery.isBusy() || this.flowery.getIdleDelay() > 0) {
            return;
        }

        FloweryMove move = this.pickMove(attacker, (float) dist);
        if (move != null) {
            this.flowery.beginMove(move, attacker);
        }
    }

    /**
     * Picks a move for the target's distance. Null means keep circling this tick.
     */
    @Nullable
    private FloweryMove pickMove(LivingEntity target, float dist) {
        if (this.flowery.isFodder(target)) {
            // Fodder only gets the combo up close or Jarona from range.
            this.flowery.setFodderStrike(true);
            if (dist < 3.5F) {
                return FloweryMove.COMBO;
            }
            if (dist < 22.0F && this.flowery.canJarona()) {
                return FloweryMove.JARONA_WINDUP;
            }
            return null;
        }
        this.flowery.setFodderStrike(false);
        // A ready sky dive overrides everything.
        if (this.flowery.canSkyDive(target)) {
            return FloweryMove.SKY_DIVE;
        }
        int tier = this.flowery.getPhase();
        boolean targetIsPlayer = target instanceof Player;
        WeightedMoves<FloweryMove> moves = new WeightedMoves<>(this.flowery.getLastAttack());

        // A vine-bound target gets heavy extra weight on the direct attacks.
        if (BossSupport.isVineBound(target)) {

            if (dist < 4.5F) {
                moves.add(FloweryMove.COMBO, 10.0F);
            }
            if (dist >= 3F && this.flowery.canJarona()) {
                moves.add(FloweryMove.JARONA_WINDUP, 10.0F);
            }
            if (this.flowery.canPrismRush()) {
                moves.add(FloweryMove.PRISM_RUSH, 10.0F);
            }
        }

        if (dist < 4.5F) {
            moves.add(FloweryMove.COMBO, 4.0F);
        }
        // Jarona needs at least 3 blocks, so it overlaps with COMBO between 3 and 4.5 blocks.
        if (dist >= 3F && dist <= 24.0F && this.flowery.canJarona()) {
            moves.add(FloweryMove.JARONA_WINDUP, 6.0F);
        }
        if (dist <= 18.0F && this.flowery.canVines()) {
            // VINES and ASSIST weights grow with the phase. At phase 2 they are 5 and 4.
            moves.add(FloweryMove.VINES, 3 + tier);
        }
        if (dist <= 9.0F && this.flowery.canBlowAway()) {
            moves.add(FloweryMove.BLOW_AWAY, dist < 5.0F ? 4.0F : 2.0F);
        }
        if (dist <= 22.0F && this.flowery.canAssist()) {
            moves.add(FloweryMove.ASSIST, 2 + tier);
        }
        if (dist <= 26.0F && this.flowery.hasSpellReady(target)) {
            // Casting weighs more against players.
            moves.add(FloweryMove.CAST, targetIsPlayer ? 2.0F : 1.0F);
        }
        if (dist <= 24.0F && this.flowery.canPrismRush()) {
            moves.add(FloweryMove.PRISM_RUSH, 4.0F);
        }
        if (dist <= 22.0F && this.flowery.canBarrage()) {
            moves.add(FloweryMove.SOUL_BARRAGE, 3.0F);
        }
        return moves.pick(this.flowery.getRandom());
    }

    /**
     * Nothing to fight: circle something nearby worth shadowing, or the home position.
     */
    private void patrol() {
        List<LivingEntity> around = this.nearby();

        LivingEntity interest = this.choosePatrol(around);
        Vec3 centre = interest != null ? interest.position() : this.flowery.homePosition();
        // With nothing to shadow, Flowery looks at a point 1.5 above its home position.
        Vec3 eye = interest != null ? interest.getEyePosition() : centre.add(0.0D, 1.5D, 0.0D);
        double dist = this.flowery.position().distanceTo(centre);
        // Faster when it has fallen behind.
        double speed = dist > 14.0D ? 0.5D : 0.3D;
        // A step of 0.015 radians at 4 above the centre gives a slower, higher orbit than the
        // chase ring. One lap takes roughly 2π / 0.015 ≈ 419 steps.
        this.flowery.setFlyTarget(this.ring(centre, HOLD_RING, 4.0D, 0.015D), eye, speed);
    }


    /**
     * Periodic scan for attackers, plus leash and memory handling of the current aggressor.
     */
    private void scan() {
        if (this.flowery.tickCount >= this.nextScan) {
            // Attackers are rescanned every 10 ticks. The leash and memory checks below run every
            // tick.
            this.nextScan = this.flowery.tickCount + 10;
            List<LivingEntity> around = this.nearby();
            LivingEntity attacker = this.findAggressor(around);
            // The current aggressor is not re-engaged, so its ward and anchor are kept.
            if (attacker != null && attacker != this.aggressor) {
                this.engage(attacker, this.pendingVictim);
            }
        }

        if (this.aggressor != null) {
            if (!this.aggressor.isAlive()) {
                this.aggressor = null;
                // Passing true reports that the threat ended because the aggressor died.
                this.flowery.onThreatEnded(true);
            } else {
                if (this.shouldLeave(this.aggressor)) {
                    // Dropped, but remembered in case it comes back.
                    this.remembered = this.aggressor;
                    this.leftAt = this.flowery.tickCount;
                    this.aggressor = null;
                } else if (!this.leashSelf && this.ward != null && this.ward.isAlive()) {
                    // The anchor follows a living ward, so if the ward dies the leash stays at its
                    // last seen position.
                    this.wardAnchor = this.ward.position(); // keep the anchor for the leash
                }
            }
        }

        if (this.aggressor == null) {
            this.tryReturn();
        }
    }

    /**
     * Lock onto an aggressor, noting who they are attacking: a ward, or itself.
     */
    private void engage(LivingEntity attacker, @Nullable LivingEntity victim) {
        this.aggressor = attacker;
        // A fresh engagement replaces anything remembered.
        this.remembered = null;
        if (victim != null && victim != this.flowery && victim.isAlive()) {
            this.leashSelf = false;
            this.ward = victim;
            this.wardAnchor = victim.position();
        } else {
            // With a null, dead or self victim, the leash is centred on Flowery. leashCenter()
            // then uses Flowery's live position rather than this anchor.
            this.leashSelf = true;
            this.wardAnchor = this.flowery.position();
        }
    }

    /**
     * The aggressor is outside the leash and is not fighting Flowery.
     */
    private boolean shouldLeave(LivingEntity attacker) {
        // The squared comparison is 900 for 30 blocks. An aggressor still fighting Flowery is
        // never dropped, however far away it is.
        return attacker.distanceToSqr(this.leashCenter()) >= LEASH * LEASH && !this.flowery.isBeingFoughtBy(attacker);
    }

    /**
     * Re-engage a remembered aggressor that comes back into the leash within the memory window.
     */
    private void tryReturn() {
        if (this.remembered == null) {
            return;
        }
        // MEMORY is 6000 ticks, about 5 minutes at 20 ticks per second. After that, or once the
        // entity dies or becomes ignored, it is forgotten.
        if (!this.remembered.isAlive() || FloweryEntity.ignores(this.remembered) || this.flowery.tickCount - this.leftAt > MEMORY) {
            this.remembered = null;
            return;
        }
        if (this.remembered.distanceToSqr(this.leashCenter()) <= LEASH * LEASH) {
            this.aggressor = this.remembered;
            this.remembered = null;
        }
    }

    private Vec3 leashCenter() {
        if (this.leashSelf) {
            return this.flowery.position();
        }
        // With a dead or missing ward, the leash stays at the last anchor.
        return this.ward != null && this.ward.isAlive() ? this.ward.position() : this.wardAnchor;
    }

    /**
     * Finds whoever is attacking a ward; the ward with the lowest rank wins. Failing that, an
     * assist target, a recent attacker of Flowery, or a mob targeting it.
     */
    private @Nullable LivingEntity findAggressor(List<LivingEntity> around) {
        LivingEntity bestAttacker = null;
        int bestRank = Integer.MAX_VALUE;
        LivingEntity bestWard = null;
        for (LivingEntity e : around) {
            int rank = this.rank(e);
            // Lower rank wins, so players (0) beat villagers (1) and villagers beat humanoids (2).
            // The strict < keeps the first ward found on a tie, and -1 is never a ward.
            if (rank < 0 || rank >= bestRank) {
                continue;
            }
            LivingEntity attacker = this.aggressorOf(e, around);
            // Hits from Flowery itself or from another Flowery never count as aggression against a
            // ward.
            if (attacker != null && attacker != this.flowery && !(attacker instanceof FloweryEntity)
                    && attacker.isAlive() && !this.flowery.isAlliedTo(attacker)) {
                bestRank = rank;
                bestAttacker = attacker;
                bestWard = e;

            }
        }
        if (bestAttacker != null) {
            this.pendingVictim = bestWard;
            return bestAttacker;
        }
        // Each fallback below sets Flowery as the victim, so engage() leashes to Flowery itself.
        LivingEntity assist = BossCooperation.assistTarget(this.flowery, RANGE);
        if (assist != null) {
            this.pendingVictim = this.flowery;
            return assist;
        }
        LivingEntity swarm = this.flowery.recentFighter();
        if (this.countsAsThreat(swarm)) {
            this.pendingVictim = this.flowery;
            return swarm;
        }
        for (LivingEntity e : around) {
            if (e instanceof Mob mob && mob.getTarget() == this.flowery && this.countsAsThreat(e)) {
                this.pendingVictim = this.flowery;
                return e;
            }
        }
        // The victim is cleared so a stale one cannot reach a later engage() call.
        this.pendingVictim = null;
        return null;
    }

    /**
     * An attacker Flowery should fight: alive, not one of its own, not ignored, not a teammate.
     */
    private boolean countsAsThreat(@Nullable LivingEntity entity) {
        return entity != null && entity.isAlive() && entity != this.flowery
                && !(entity instanceof FloweryEntity) && !FloweryEntity.ignores(entity)
                && !this.flowery.isAlliedTo(entity);
    }

    /**
     * Pick the thing to shadow while idle: the last ward, else the nearest villager, else rank 2,
     * else a player.
     */
    private @Nullable LivingEntity choosePatrol(List<LivingEntity> around) {
        // The last ward is shadowed only if it is alive, not the aggressor, and within 40 blocks.
        if (this.ward != null && this.ward.isAlive() && this.ward != this.aggressor && this.flowery.distanceTo(this.ward) <= RANGE) {
            return this.ward;
        }
        LivingEntity best = this.nearest(around, 1); // villagers
        if (best != null) {
            return best;
        }
        best = this.nearest(around, 2); // humanoids and listed monsters
        if (best != null) {
            return best;
        }
        return this.nearest(around, 0); // players
    }

    private @Nullable LivingEntity nearest(List<LivingEntity> around, int wantedRank) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : around) {
            // The current aggressor is never picked as something to shadow.
            if (this.rank(e) != wantedRank || e == this.aggressor) {
                continue;
            }
            double d = this.flowery.distanceToSqr(e);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    private List<LivingEntity> nearby() {
        // The box is inflated by 40 on every axis, so it is a cube. Entities near its corners can
        // be farther than 40 blocks away.
        return this.flowery.level().getEntitiesOfClass(LivingEntity.class,
                this.flowery.getBoundingBox().inflate(RANGE), e -> e != this.flowery && e.isAlive());
    }

    /**
     * A point {@code radius} from {@code anchor} and {@code height} above it, at Flowery's current
     * bearing plus {@code step} radians; aiming at it each tick makes Flowery orbit.
     */
    private Vec3 ring(Vec3 anchor, double radius, double height, double step) {
        Vec3 from = this.flowery.position().subtract(anchor);
        // If Flowery is due +x of the anchor, the bearing is 0. With radius 8 and a step of 0.05,
        // the point is about x+7.99, z+0.40. Re-aiming each tick therefore walks Flowery around
        // the anchor.
        double bearing = Math.atan2(from.z, from.x) + step;
        return new Vec3(anchor.x + Math.cos(bearing) * radius, anchor.y + height,
                anchor.z + Math.sin(bearing) * radius);
    }

    /**
     * Ward priority: -1 never, 0 players, 1 villagers, 2 humanoids and the listed monsters.
     */
    private int rank(LivingEntity e) {
        if (e instanceof FloweryEntity) {
            return -1;
        }
        if (e instanceof Player player) {
            // Spectators and creative players are never wards.
            return player.isSpectator() || player.isCreative() ? -1 : 0;
        }

        if (e instanceof AbstractVillager) { // villagers and wandering traders
            return 1;
        }
        if (e instanceof TensuraHumanoidEntity || e.getType().is(TensuraEntityTags.HUMAN_LIKE)) {
            return 2;
        }
        if (e instanceof Zombie || e instanceof AbstractSkeleton || e instanceof AbstractPiglin || e instanceof AbstractIllager || e instanceof Witch) {
            return 2;
        }
        return -1;
    }

    /**
     * Who hit this ward: its recent last attacker, or failing that a nearby mob targeting it.
     */
    private @Nullable LivingEntity aggressorOf(LivingEntity ward, List<LivingEntity> around) {
        LivingEntity direct = ward.getLastHurtByMob();
        // The last attacker counts only within 200 ticks, about 10 seconds, of hurting the ward.
        if (direct != null && direct.isAlive() && !FloweryEntity.ignores(direct) && (ward.tickCount - ward.getLastHurtByMobTimestamp()) <= 200) {
            return direct;
        }
        for (LivingEntity e : around) {
            if (FloweryEntity.ignores(e)) {
                continue;
            }
            // The first mob in list order that targets the ward is returned.
            if (e instanceof Mob mob && mob.getTarget() == ward) {
                return e;
            }
        }
        return null;
    }
}
