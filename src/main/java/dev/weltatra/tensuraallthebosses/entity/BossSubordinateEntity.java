/*
 * Turns an awakenable boss into a subordinate that obeys its owner's sit, follow, wander and
 * behaviour orders through the subordinate storage, while unowned bosses keep their own AI. The
 * constructor wraps every existing target goal so it idles while an owner exists, then adds a
 * movement goal and a target goal at priority -2, ahead of any goal at -1 or higher. Each server
 * tick, tick compares the owner and its orders with the values stored last tick and clears combat
 * and pathing when any changed. canAttack, setTarget and isAlliedTo filter targeting through the
 * owner's rules. Flying subordinates steer with a private flight navigator that only the movement
 * goal ticks.
 */
package dev.weltatra.tensuraallthebosses.entity;

import io.github.manasmods.tensura.entity.ai.behaviour.TensuraBehaviourHelper;
import io.github.manasmods.tensura.entity.human.OtherworlderEntity;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Subclasses provide cancelSubordinateCombat and isSubordinateTransforming, and may override
 * acceptsSubordinateCommands and usesSubordinateFlight; hasSubordinateOwner is false whenever
 * acceptsSubordinateCommands is false, so every owner-gated branch stays off for such bosses.
 */
public abstract class BossSubordinateEntity extends OtherworlderEntity {
    /**
     * Separate from getNavigation(), so nothing in this class advances it except the movement
     * goal's explicit tick call.
     */
    private final FlyingPathNavigation subordinateFlight;
    /**
     * Owner UUID, command, behaviour and sit flag as seen on the previous server tick; tick
     * compares the current values against these to detect order changes.
     */
    @Nullable
    private UUID previousOwner;
    /**
     * Starts at -1 so that the first server tick with an owner counts as a change and resets
     * combat once.
     */
    private int previousCommand = -1;
    private int previousBehaviour = -1;
    private boolean previousSit;

    protected BossSubordinateEntity(EntityType<? extends OtherworlderEntity> type, Level level) {
        super(type, level);
        // followThePath is overridden so the entity advances to the next node once within 0.1
        // blocks (squared distance 0.01) of it, rather than using the stock node-reach check.
        this.subordinateFlight = new FlyingPathNavigation(this, level) {
            protected void followThePath() {
                if (this.path == null || this.path.isDone()) return;
                if (BossSubordinateEntity.this.position().distanceToSqr(this.path.getNextEntityPos(BossSubordinateEntity.this)) < 0.01D) this.path.advance();
                this.doStuckDetection(this.getTempMobPos());
            }
        };
        this.subordinateFlight.setCanFloat(true);
        // Bosses that take no commands keep their target goals unwrapped and get no subordinate
        // goals.
        if (!this.acceptsSubordinateCommands()) return;

        // wrap every existing target goal so it stays inactive while the boss has a subordinate owner
        for (WrappedGoal wrapped : List.copyOf(this.targetSelector.getAvailableGoals())) {
            Goal original = wrapped.getGoal();
            this.targetSelector.removeGoal(original);
            // The replacement keeps the original's priority and flags, so ordering and flag
            // conflicts with other goals stay as before.
            this.targetSelector.addGoal(wrapped.getPriority(), new Goal() {
                {
                    this.setFlags(original.getFlags());
                }

                // Checked before the original, so while an owner exists the original's canUse is
                // never consulted.
                public boolean canUse() {
                    return !BossSubordinateEntity.this.hasSubordinateOwner() && original.canUse();
                }

                public boolean canContinueToUse() {
                    return !BossSubordinateEntity.this.hasSubordinateOwner() && original.canContinueToUse();
                }

                public boolean isInterruptable() {
                    return original.isInterruptable();
                }

                public boolean requiresUpdateEveryTick() {
                    return original.requiresUpdateEveryTick();
                }

                public void start() {
                    original.start();
                }

                public void stop() {
                    original.stop();
                }

                public void tick() {
                    original.tick();
                }
            });
        }
        this.goalSelector.addGoal(-2, new SubordinateMovementGoal());
        this.targetSelector.addGoal(-2, new SubordinateTargetGoal());
    }

    // ---------------------------------------------------------------- content-side hooks

    /** Clears the boss's own combat state when orders change or combat is suppressed. */
    protected abstract void cancelSubordinateCombat();

    /** True while a transformation is in progress; subordinate movement pauses meanwhile. */
    protected abstract boolean isSubordinateTransforming();

    /** Only awakenable bosses take subordinate commands by default. */
    protected boolean acceptsSubordinateCommands() {
        return this instanceof AwakenableBoss;
    }

    /** Whether subordinate movement uses the flight navigator instead of ground navigation. */
    protected boolean usesSubordinateFlight() {
        return false;
    }

    // ---------------------------------------------------------------- taming / ownership

    public final boolean hasSubordinateOwner() {
        // Ownership counts only for bosses that accept commands, even if the storage holds an
        // owner UUID.
        return this.acceptsSubordinateCommands() && SubordinateHelper.getSubordinateOwnerUUID(this) != null;
    }

    @Override
    @Nullable
    public LivingEntity getOwner() {
        // resolve through the subordinate storage whenever any owner or summoner is recorded
        var storage = TensuraStorages.getExistenceFrom(this);
        // With no temporary owner, permanent owner or summoner recorded, ownership comes from the
        // superclass instead of the subordinate helper.
        if (storage == null || (storage.getTemporaryOwner() == null && storage.getPermanentOwner() == null
                && storage.getSummoner() == null)) return super.getOwner();
        return SubordinateHelper.getSubordinateOwner(this);
    }

    /** Owned bosses stay out of combat while sitting or in behaviour mode 1. */
    public final boolean subordinateSuppressesCombat() {
        // Behaviour value 1 is treated here like sitting: no attacks, as also checked by the
        // target goal.
        return this.hasSubordinateOwner() && (this.isOrderedToSit() || this.getBehaviour() == 1);
    }

    /** Unowned bosses may attack anything; owned ones defer to shouldTarget. */
    public final boolean permitsSubordinateAttack(LivingEntity target) {
        // Without an owner every target passes; with one, the inherited shouldTarget check
        // decides.
        return !this.hasSubordinateOwner() || shouldTarget(this, target, t -> false);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !this.subordinateSuppressesCombat() && super.canAttack(target);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // A null target is always passed through so that clearing a target is never blocked.
        if (target != null && !this.permitsSubordinateAttack(target)) return;
        super.setTarget(target);
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // the owner's allies count as allied while the boss has a subordinate owner
        return (entity instanceof LivingEntity living && this.hasSubordinateOwner()
                && SubordinateHelper.isAlly(this, living)) || super.isAlliedTo(entity);
    }

    // ---------------------------------------------------------------- order dispatch

    @Override
    public void tick() {
        // Order tracking runs only on the server and only for bosses that accept commands.
        if (!this.level().isClientSide() && this.acceptsSubordinateCommands()) {
            // reset combat and movement whenever the owner or its orders change
            UUID owner = SubordinateHelper.getSubordinateOwnerUUID(this);
            boolean changed = !Objects.equals(owner, this.previousOwner) || this.previousCommand != this.getOwnerCommand()
                    || this.previousBehaviour != this.getBehaviour() || this.previousSit != this.isOrderedToSit();
            // The owner test skips the reset for bosses that were and still are unowned, so wild
            // bosses never have their combat cleared here. Example: a wild boss has no owner now
            // and none stored, so nothing is cancelled even on its first tick.
            if (changed && (owner != null || this.previousOwner != null)) {
                // Target, boss-specific combat, both navigators and velocity are all cleared so no
                // attack or path from the old orders carries over.
                SubordinateHelper.removeTarget(this);
                this.cancelSubordinateCombat();
                this.getNavigation().stop();
                this.subordinateFlight.stop();
                this.setDeltaMovement(Vec3.ZERO);
            }
            // Stored every tick, whether or not a change was found, so one change triggers exactly
            // one reset.
            this.previousOwner = owner;
            this.previousCommand = this.getOwnerCommand();
            this.previousBehaviour = this.getBehaviour();
            this.previousSit = this.isOrderedToSit();

            // drop targets the boss should no longer pursue
            LivingEntity target = this.getTarget();
            // Runs after the change check so a target picked under new orders is still tested
            // against shouldStopTarget each tick.
            if (owner != null && target != null && this.shouldStopTarget(this, target)) {
                SubordinateHelper.removeTarget(this);
                this.cancelSubordinateCombat();
            }

            // Repeated every tick while sitting or in behaviour 1, in case combat goals restart in
            // between.
            if (this.subordinateSuppressesCombat()) this.cancelSubordinateCombat();
        }
        // Subordinate bookkeeping runs before the superclass tick, so goals see the reset state in
        // the same tick.
        super.tick();
    }

    // ---------------------------------------------------------------- movement / target goals

    private final class SubordinateMovementGoal extends Goal {
        @Nullable
        private Vec3 destination;
        @Nullable
        private Vec3 flightDestination;
        private int repath;

        SubordinateMovementGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        public boolean canUse() {
            // While not sitting, the goal gives way as soon as a target exists, leaving movement
            // to combat goals; sitting keeps it active even with a target.
            return BossSubordinateEntity.this.hasSubordinateOwner() && !BossSubordinateEntity.this.isSubordinateTransforming()
                    && (BossSubordinateEntity.this.isOrderedToSit() || BossSubordinateEntity.this.getTarget() == null);
        }

        public boolean canContinueToUse() {
            return this.canUse();
        }

        /**
         * Needed so the goal runs every tick; flyers set velocity by hand and would stall on
         * skipped ticks.
         */
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        public void start() {
            this.destination = null;
            this.flightDestination = null;
            this.repath = 0;
        }

        public void stop() {
            BossSubordinateEntity.this.getNavigation().stop();
            BossSubordinateEntity.this.subordinateFlight.stop();
            this.destination = null;
            this.flightDestination = null;
        }

        public void tick() {
            boolean flying = BossSubordinateEntity.this.usesSubordinateFlight();
            BossSubordinateEntity.this.setInSittingPose(BossSubordinateEntity.this.isOrderedToSit());
            if (BossSubordinateEntity.this.isOrderedToSit()) {
                BossSubordinateEntity.this.getNavigation().stop();
                BossSubordinateEntity.this.subordinateFlight.stop();
                if (flying) BossSubordinateEntity.this.setNoGravity(true);
                // Flyers hover in place with gravity off; ground bosses keep only their vertical
                // velocity so they can still fall.
                BossSubordinateEntity.this.setDeltaMovement(flying ? Vec3.ZERO : BossSubordinateEntity.this.getDeltaMovement().multiply(0.0D, 1.0D, 0.0D));
                return;
            }

            // follow the owner, or roam around the wander position when set to wander
            LivingEntity owner = SubordinateHelper.getSubordinateOwner(BossSubordinateEntity.this);
            if (!BossSubordinateEntity.this.isWandering()) {
                // A missing, dead or spectating owner halts movement; flyers hover rather than
                // drop.
                if (owner == null || !owner.isAlive() || owner.isSpectator()) {
                    BossSubordinateEntity.this.getNavigation().stop();
                    BossSubordinateEntity.this.subordinateFlight.stop();
                    if (flying) {
                        BossSubordinateEntity.this.setNoGravity(true);
                        BossSubordinateEntity.this.setDeltaMovement(Vec3.ZERO);
                    }
                    return;
                }

                // Flyers aim two blocks above the owner.
                this.destination = owner.position().add(0.0D, flying ? 2.0D : 0.0D, 0.0D);
                BossSubordinateEntity.this.getLookControl().setLookAt(owner, 30.0F, 30.0F);
                // 225 is 15 blocks squared; leashed or riding bosses are never teleported. If
                // teleportNear finds no spot, the boss simply keeps pathing.
                if (BossSubordinateEntity.this.distanceToSqr(owner) > 225.0D && !BossSubordinateEntity.this.isLeashed() && !BossSubordinateEntity.this
                        .isPassenger()) this.teleportNear(owner, flying);
                // Within 4 blocks (16 squared) of the destination the boss stops instead of
                // crowding the owner.
                if (BossSubordinateEntity.this.position().distanceToSqr(this.destination) < 16.0D) {
                    BossSubordinateEntity.this.getNavigation().stop();
                    BossSubordinateEntity.this.subordinateFlight.stop();
                    if (flying) {
                        BossSubordinateEntity.this.setNoGravity(true);
                        BossSubordinateEntity.this.setDeltaMovement(Vec3.ZERO);
                    }
                    return;
                }
            } else {
                // pick a new spot when the old one is reached or stale; head back to the center when too far out
                if (--this.repath <= 0 || this.destination == null || BossSubordinateEntity.this.position()
                        .distanceToSqr(this.destination) < 4.0D) {
                    // A fresh spot is picked every 40 ticks, when there is none, or within 2
                    // blocks of the old one, since repath is decremented each tick.
                    this.repath = 40;
                    double radius = TensuraBehaviourHelper.CONFIG.tamedWanderRadius;
                    Vec3 center = Vec3.atBottomCenterOf(BossSubordinateEntity.this.getWanderPos());
                    // Outside the configured radius the boss heads straight back to the wander
                    // center.
                    if (BossSubordinateEntity.this.position().distanceToSqr(center) > radius * radius) {
                        this.destination = center.add(0.0D, flying ? 2.0D : 0.0D, 0.0D);
                    } else if (flying) {
                        double angle = BossSubordinateEntity.this.getRandom().nextDouble() * Math.PI * 2.0D;
                        // Flyers pick a random point on a disc around the center, inset 3 blocks
                        // from the edge and never negative. Example: radius 10 gives offsets from
                        // 0 to 7 at height 2; radius 3 gives offset 0 at height 1.5.
                        double offset = BossSubordinateEntity.this.getRandom().nextDouble() * Math.max(0.0D, radius - 3.0D);
                        this.destination = center.add(Math.cos(angle) * offset, Math
                                .min(2.0D, radius / 2.0D), Math.sin(angle) * offset);
                    } else {
                        // Ground bosses ask DefaultRandomPos for a spot toward the center; a null
                        // result leaves destination null, so a new attempt follows next tick.
                        this.destination = DefaultRandomPos.getPosTowards(BossSubordinateEntity.this, 8, 4, center, Math
                                .PI / 2D);
                        // A result outside the radius is pulled back to the center.
                        if (this.destination != null && this.destination.distanceToSqr(center) > radius * radius) this.destination =
                                center;
                    }
                }
            }
            if (this.destination == null) return;

            // ground bosses use their normal navigator; flyers steer along the subordinate flight path directly
            if (!flying) {
                // The ground path is reissued every 10 ticks or once the old one finishes, so it
                // follows a moving owner.
                if (BossSubordinateEntity.this.tickCount % 10 == 0 || BossSubordinateEntity.this
                        .getNavigation()
                        .isDone()) BossSubordinateEntity.this.getNavigation().moveTo(this.destination.x, this.destination.y, this.destination.z, 1.2D);
                return;
            }

            BossSubordinateEntity.this.setNoGravity(true);
            // The ground navigator is stopped so it does not compete with the flight path.
            BossSubordinateEntity.this.getNavigation().stop();
            // A flight path is rebuilt when the last one is done, or on every tenth tick if the
            // destination has moved more than one block (squared distance over 1) from the one
            // last pathed to.
            if (BossSubordinateEntity.this.subordinateFlight.isDone() || BossSubordinateEntity.this.tickCount % 10 == 0 && (this.flightDestination == null || this.flightDestination.distanceToSqr(this.destination) > 1.0D)) {
                BossSubordinateEntity.this.subordinateFlight.moveTo(this.destination.x, this.destination.y, this.destination.z, 1.0D);
                this.flightDestination = this.destination;
            }

            // Ticked here by hand because the entity's own navigation is a different object.
            BossSubordinateEntity.this.subordinateFlight.tick();
            // The move control is pinned to the current position with zero speed and inputs, so
            // only the velocity set below moves the boss.
            BossSubordinateEntity.this.getMoveControl().setWantedPosition(BossSubordinateEntity.this.getX(), BossSubordinateEntity.this
                    .getY(), BossSubordinateEntity.this.getZ(), 0.0D);
            BossSubordinateEntity.this.setSpeed(0.0F);
            BossSubordinateEntity.this.setXxa(0.0F);
            BossSubordinateEntity.this.setZza(0.0F);
            Path path = BossSubordinateEntity.this.subordinateFlight.getPath();
            if (path != null && !path.isDone() && !BossSupport.isVineBound(BossSubordinateEntity.this)) {
                Vec3 delta = path.getNextEntityPos(BossSubordinateEntity.this).subtract(BossSubordinateEntity.this.position());
                // Velocity points at the next node with speed 0.6 times the distance, capped at
                // 0.45 blocks per tick. Example: a node 0.5 blocks away gives 0.3; one 2 blocks
                // away gives 0.45.
                BossSubordinateEntity.this.setDeltaMovement(delta.lengthSqr() < 1.0E-6D ? Vec3.ZERO : delta
                        .normalize()
                        .scale(Math.min(0.45D, delta.length() * 0.6D)));
                // Reset while flying so fall distance does not build up and deal damage on
                // landing.
                BossSubordinateEntity.this.fallDistance = 0.0F;
            } else {
                // With no path, or while vine-bound, the boss holds still in the air.
                BossSubordinateEntity.this.setDeltaMovement(Vec3.ZERO);
            }
        }

        /**
         * Makes up to 10 attempts at a random block within 3 blocks of the owner on each
         * horizontal axis (2 blocks up for flyers); if none qualifies, the boss stays where it is.
         */
        private void teleportNear(LivingEntity owner, boolean flying) {
            BlockPos origin = owner.blockPosition();
            for (int i = 0; i < 10; ++i) {
                BlockPos pos = origin.offset(BossSubordinateEntity.this.getRandom().nextInt(7) - 3, flying ? 2 : 0, BossSubordinateEntity.this
                        .getRandom()
                        .nextInt(7) - 3);
                Vec3 at = Vec3.atBottomCenterOf(pos);
                // A spot is rejected if it is within 2 blocks of the owner, in an unloaded chunk,
                // outside the world border or colliding with the moved bounding box; ground bosses
                // also need a sturdy top face on the block beneath.
                if (!(at.distanceToSqr(owner.position()) < 4.0D) && BossSubordinateEntity.this.level().hasChunkAt(pos) && BossSubordinateEntity.this
                        .level()
                        .getWorldBorder()
                        .isWithinBounds(pos) && BossSubordinateEntity.this.level().noCollision(BossSubordinateEntity.this, BossSubordinateEntity.this
                        .getBoundingBox()
                        .move(at.subtract(BossSubordinateEntity.this.position()))) && (flying || BossSubordinateEntity.this.level().getBlockState(pos
                        .below())
                        .isFaceSturdy(BossSubordinateEntity.this.level(), pos
                                .below(), Direction.UP))) {
                    BossSubordinateEntity.this.moveTo(at.x, at.y, at.z, BossSubordinateEntity.this.getYRot(), BossSubordinateEntity.this.getXRot());
                    BossSubordinateEntity.this.getNavigation().stop();
                    BossSubordinateEntity.this.subordinateFlight.stop();
                    BossSubordinateEntity.this.setDeltaMovement(Vec3.ZERO);
                    return;
                }
            }
        }
    }

    private final class SubordinateTargetGoal extends Goal {
        SubordinateTargetGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        public boolean canUse() {
            // Active whenever an owner exists; sitting and behaviour 1 are handled inside tick
            // instead, which then does nothing.
            return BossSubordinateEntity.this.hasSubordinateOwner();
        }

        public boolean canContinueToUse() {
            return this.canUse();
        }

        public boolean requiresUpdateEveryTick() {
            return true;
        }

        public void tick() {
            if (BossSubordinateEntity.this.isOrderedToSit() || BossSubordinateEntity.this.getBehaviour() == 1) return;

            // Scanning happens only on every tenth tick and only while no target is set.
            if (BossSubordinateEntity.this.getTarget() != null || BossSubordinateEntity.this.tickCount % 10 != 0) return;

            // pick the nearest visible entity the boss may attack
            double range = BossSubordinateEntity.this.getAttributeValue(Attributes.FOLLOW_RANGE);
            LivingEntity nearest = null;
            // Starts at range squared, so entities in the box corners beyond the follow range are
            // ignored.
            double distance = range * range;
            for (LivingEntity candidate : BossSubordinateEntity.this.level().getEntitiesOfClass(LivingEntity.class, BossSubordinateEntity.this
                    .getBoundingBox()
                    .inflate(range))) {
                double next = BossSubordinateEntity.this.distanceToSqr(candidate);
                // The strict comparison keeps the earliest found entity when distances tie.
                if (!(next >= distance)
                        && BossSubordinateEntity.this.permitsSubordinateAttack(candidate)
                        && BossSubordinateEntity.this.getSensing().hasLineOfSight(candidate)) {
                    nearest = candidate;
                    distance = next;
                }
            }

            // Goes through the overridden setTarget, which applies permitsSubordinateAttack once
            // more.
            if (nearest != null) BossSubordinateEntity.this.setTarget(nearest);
        }
    }
}
