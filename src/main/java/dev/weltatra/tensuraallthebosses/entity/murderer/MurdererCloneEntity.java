package dev.weltatra.tensuraallthebosses.entity.murderer;

import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A decoy of the Murderer: it circles the owner's target like the boss and feints harmless
 * swings. One hit pops a plain decoy and an awakened one takes two. The six awakening echoes only
 * mirror the owner's transformation and cannot be hit. Decoys are never saved.
 */
public final class MurdererCloneEntity extends MurdererBody {
    /** The player a test-ability session's decoy stands for; its skin is drawn from this. */
    private static final EntityDataAccessor<Optional<UUID>> CASTER = SynchedEntityData.defineId(MurdererCloneEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /** Synced so the client also knows an echo is not pickable. */
    private static final EntityDataAccessor<Boolean> ECHO = SynchedEntityData.defineId(MurdererCloneEntity.class, EntityDataSerializers.BOOLEAN);

    @Nullable
    private MurdererEntity owner;
    @Nullable
    private UUID ownerId;
    private int life;
    private int hitsLeft = 1;

    public MurdererCloneEntity(final EntityType<? extends MurdererCloneEntity> type, final Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.50D)
                .add(Attributes.FOLLOW_RANGE, 48.0D)
                .add(Attributes.STEP_HEIGHT, 1.5D);
    }

    @Override protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CASTER, Optional.empty());
        builder.define(ECHO, false);
    }

    @Override protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new DecoyGoal());
    }

    /**
     * Binds the decoy to its owner for lifeTicks ticks. It copies the owner's form, knives and
     * name; a decoy made by a player's test session takes that player's name and skin instead.
     */
    public void initialize(final MurdererEntity owner, final int lifeTicks) {
        this.owner = owner;
        this.ownerId = owner.getUUID();
        this.life = lifeTicks;
        this.entityData.set(AWAKENED, owner.isAwakened());
        this.hitsLeft = owner.isAwakened() ? 2 : 1;
        this.equipKnives();
        final ServerPlayer caster = BossAbilityTesting.owner(owner);
        if (caster != null) {
            this.entityData.set(CASTER, Optional.of(caster.getUUID()));
            this.setCustomName(caster.getDisplayName());
        } else if (owner.hasCustomName()) {
            this.setCustomName(owner.getCustomName());
        }
    }

    /** Turns this decoy into one of the six awakening echoes, spaced 60 degrees around the owner. */
    public void makeAwakeningEcho(final int index) {
        this.entityData.set(ECHO, true);
        this.setNoAi(true);
        this.setInvulnerable(true);
        final MurdererEntity boss = this.owner();
        if (boss == null) return;
        final double angle = Math.toRadians(boss.getYRot()) + index * Math.PI / 3.0D;
        // Each echo stands 1.4 blocks out and faces away from the owner.
        this.moveTo(boss.getX() - Math.sin(angle) * 1.4D, boss.getY(), boss.getZ() + Math.cos(angle) * 1.4D,
                (float) Math.toDegrees(angle), 0.0F);
        this.yHeadRot = this.getYRot();
        this.yBodyRot = this.getYRot();
        this.mirror(boss);
    }

    private boolean isEcho() {
        return this.entityData.get(ECHO);
    }

    /** Plays the owner's move on the owner's tick. */
    private void mirror(final MurdererEntity boss) {
        if (this.getMove() != boss.getMove()) this.pose(boss.getMove());
        this.moveTick = boss.getMoveTicks() - 1;
        this.advancePose();
    }

    @Nullable
    public MurdererEntity owner() {
        // The cached owner is looked up again by UUID on the server if it was lost.
        if (this.owner == null && this.ownerId != null && this.level() instanceof ServerLevel server
                && server.getEntity(this.ownerId) instanceof MurdererEntity boss) {
            this.owner = boss;
        }
        return this.owner;
    }

    /** The player this decoy stands for, when a test-ability session made it. */
    public Optional<UUID> playerCaster() {
        return this.entityData.get(CASTER);
    }

    @Override public boolean isAlliedTo(final Entity entity) {
        if (this.playerCaster().filter(entity.getUUID()::equals).isPresent()) return true;
        final MurdererEntity boss = this.owner();
        if (boss == null) return super.isAlliedTo(entity);
        // Allied to its owner, to the owner's other decoys and to whoever the owner counts as an
        // ally.
        return entity == boss || entity instanceof MurdererCloneEntity clone && clone.owner() == boss
                || boss.isAlliedTo(entity);
    }

    @Override public void tick() {
        if (!this.level().isClientSide()) {
            final MurdererEntity boss = this.owner();
            // life is counted down first, so a life of 1 lasts one tick.
            if (--this.life <= 0 || boss == null || !boss.isAlive() || boss.level() != this.level()) {
                this.discard();
                return;
            }
            if (this.isEcho()) {
                this.mirror(boss);
            } else {
                if (this.getTarget() != boss.getTarget()) this.setTarget(boss.getTarget());
                this.tickFeint();
            }
        }
        super.tick();
    }

    private void tickFeint() {
        if (this.getMove() == MurdererMove.NONE) return;
        this.advancePose();
        if (this.moveTick >= this.getMove().duration()) this.pose(MurdererMove.NONE);
    }

    @Override public boolean hurt(final DamageSource source, final float amount) {
        if (this.level().isClientSide() || this.isRemoved() || this.isEcho()) return false;
        final boolean bypass = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        if (!bypass) {
            if (amount <= 0.0F || source.getEntity() != null && this.isAlliedTo(source.getEntity())) return false;
            // A surviving awakened decoy shrugs off hits for half a second.
            if (this.invulnerableTime > 10) return false;
        }
        if (bypass || --this.hitsLeft <= 0) {
            this.pop();
        } else {
            this.invulnerableTime = 20;
            if (this.owner() != null) this.owner().puff(this.position());
        }
        return true;
    }

    /** Vanishes in smoke and sends every mob that chased it back to the one it stood for. */
    private void pop() {
        final MurdererEntity boss = this.owner();
        if (boss != null) boss.puff(this.position());
        final Entity real = boss == null ? null : BossAbilityTesting.caster(boss);
        for (final Mob mob : this.level().getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(32.0D),
                mob -> mob.getTarget() == this)) {
            mob.setTarget(real instanceof LivingEntity living && living.isAlive() && !living.isAlliedTo(mob) ? living : null);
        }
        this.discard();
    }

    @Override public boolean isPickable() {
        return !this.isEcho() && super.isPickable();
    }

    @Override public boolean isPushable() {
        return !this.isEcho() && super.isPushable();
    }

    @Override public List<ManasSkill> getUniqueSkills() {
        return List.of();
    }

    @Override public boolean shouldDropExperience() {
        return false;
    }

    @Override public boolean shouldBeSaved() {
        return false;
    }

    @Override public boolean saveAsPassenger(final CompoundTag tag) {
        return false;
    }

    @Override protected boolean isSubordinateTransforming() {
        return false;
    }

    @Override protected void cancelSubordinateCombat() {
        if (this.getMove() != MurdererMove.NONE) this.pose(MurdererMove.NONE);
    }

    /** Circles the owner's target like the boss and now and then feints a combo that deals nothing. */
    private final class DecoyGoal extends Goal {
        DecoyGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            final LivingEntity target = MurdererCloneEntity.this.getTarget();
            return target != null && target.isAlive() && !MurdererCloneEntity.this.isEcho();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            final MurdererCloneEntity clone = MurdererCloneEntity.this;
            final LivingEntity target = clone.getTarget();
            if (target == null) return;
            clone.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
            // The opposite side of the boss's first orbit, so decoys and boss split around the prey.
            MurdererMovement.flank(clone, target, clone.isAwakened() ? 1.40D : 1.25D, -1);
            if (clone.getMove() == MurdererMove.NONE && clone.distanceTo(target) <= 3.3D
                    && clone.getRandom().nextInt(30) == 0) {
                clone.pose(MurdererMove.COMBO);
            }
        }

        @Override
        public void stop() {
            MurdererCloneEntity.this.getNavigation().stop();
        }
    }
}
