/*
 * Runs a large boss mob as a server-side state machine of timed moves. beginMove checks a move
 * against its cooldown and guards, stores it in synced entity data and arms its cooldown. tickMove
 * then advances a per-move tick counter and fires hits, area impacts, particles and sounds on
 * fixed ticks until the move's duration ends, after which RECOVER or NONE follows. Each server
 * tick also counts down cooldowns and recomputes anger from lost health, which drives scale,
 * damage and speed. It also watches for low health to trigger awaken, which sets the synced
 * AWAKENED flag and rebuilds stats, pools and skills while keeping the health fraction. A grabbed
 * target rides the boss as a passenger tracked in the held field, and save data stores cooldowns
 * and readiness flags, clamping them and clearing any move in progress on load.
 */
package dev.weltatra.tensuraallthebosses.entity.berserk;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossSubordinateEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Berserk: grows with lost health, charges, leaps, slams, grabs and throws,
 * and awakens into the Berserker form at low health.
 */
public final class BerserkEntity extends BossSubordinateEntity implements AwakenableBoss {
    /**
     * Current move as a BerserkMove ordinal, written by pose and read back through
     * BerserkMove.byId in getMove, so clients see the same move as the server.
     */
    private static final EntityDataAccessor<Integer> MOVE =
            SynchedEntityData.defineId(BerserkEntity.class, EntityDataSerializers.INT);
    /**
     * Client-visible copy of moveTick; positionRider reads it through getMoveTicks to raise a held
     * rider from tick 16 on.
     */
    private static final EntityDataAccessor<Integer> MOVE_TICKS =
            SynchedEntityData.defineId(BerserkEntity.class, EntityDataSerializers.INT);
    /**
     * Lost-health fraction from 0 to 1 set by updateAnger; getPhase splits it at 0.35 and 0.65.
     */
    private static final EntityDataAccessor<Float> ANGER =
            SynchedEntityData.defineId(BerserkEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Saved under "Awakened"; selects texture, stat values, pool sizes, unique skills and move
     * speeds.
     */
    private static final EntityDataAccessor<Boolean> AWAKENED =
            SynchedEntityData.defineId(BerserkEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set to 160 when RAGE_ROAR lands with the Berserker skill and lowered by one each tick;
     * isFurious also needs the awakened flag and Berserker, and fury adds 25% melee damage, faster
     * pursuit and more embers.
     */
    private static final EntityDataAccessor<Integer> FURY_TICKS =
            SynchedEntityData.defineId(BerserkEntity.class, EntityDataSerializers.INT);

    /**
     * Boss bar whose color, name and progress are refreshed every server tick; players join and
     * leave it as they start or stop seeing the boss, and it is emptied on death and removal.
     */
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(
            Component.translatable("entity.tensuraallthebosses.berserk"),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10).setPlayBossMusic(false);
    /**
     * UUIDs already struck during the current charge, so each victim takes at most one charge hit;
     * cleared when a new charge begins.
     */
    private final Set<UUID> chargeHits = new HashSet<>();

    /**
     * Server-side tick count of the current move; pose resets it to 0 and tickMove pre-increments
     * it, so the first handled tick is 1.
     */
    private int moveTick;
    /**
     * Counted down each tick and exposed through getIdleDelay; set to 2 or 5 after a RECOVER,
     * STAGGER or AWAKEN ends and to 10 after loading.
     */
    private int idleDelay;
    private int chargeCooldown;
    private int grabCooldown;
    private int rampageCooldown;
    /**
     * Consecutive ticks spent meeting the awaken conditions; reset to 0 whenever they fail before
     * awakening.
     */
    private int rageTicks;
    private int leapCooldown;
    private int roarCooldown;
    /**
     * These three flags stop ensureSkills from granting skills or refilling pools again once done;
     * they are saved so a reload does not repeat the work.
     */
    private boolean skillsReady;
    private boolean awakenedSkillsReady;
    private boolean poolReady;
    /**
     * Last offensive move started; NONE, RECOVER, STAGGER and AWAKEN never overwrite it.
     */
    private BerserkMove lastAttack = BerserkMove.NONE;
    /**
     * Unit horizontal facing vector set by lockAim, used for charge steps, leap travel, throws and
     * front-cone checks.
     */
    private Vec3 direction = new Vec3(0.0, 0.0, 1.0);
    /**
     * Position before the current charge step, used to build the swept hit box.
     */
    private Vec3 previousChargePosition = Vec3.ZERO;
    /**
     * Whole horizontal leap displacement, at most 12 blocks; one sixteenth of it is applied on
     * each flight tick from 13 to 28.
     */
    private Vec3 leapTravel = Vec3.ZERO;
    private boolean leapLanded;
    /**
     * Target chosen when the move began; cleared when the move ends or, outside AWAKEN, when it
     * can no longer be hit.
     */
    @Nullable private LivingEntity focus;
    /**
     * Entity currently grabbed and riding this boss, or null.
     */
    @Nullable private LivingEntity held;

    public BerserkEntity(final EntityType<? extends BerserkEntity> type, final Level level) {
        super(type, level);
        // Grants 750 experience on death and never picks up dropped items.
        this.xpReward = 750;
        this.setCanPickUpLoot(false);
    }

    /**
     * Starting attribute values; max health, armor, toughness, scale, attack damage and movement
     * speed are later rewritten by applyStats and updateAnger from config, anger and the awakened
     * flag.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 6000.0)
                .add(Attributes.ATTACK_DAMAGE, 32.0)
                .add(Attributes.ARMOR, 18.0)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.STEP_HEIGHT, 1.5)
                .add(Attributes.SCALE, 1.45)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 80.0);
    }

    @Override
    protected Brain.Provider<?> brainProvider() {
        // Registers memory modules only, with an empty sensor list; behaviour comes from the goal
        // selectors instead.
        return Brain.provider(List.of(MemoryModuleType.HOME, MemoryModuleType.HURT_BY,
                MemoryModuleType.HURT_BY_ENTITY, MemoryModuleType.LAST_SLEPT,
                MemoryModuleType.LAST_WOKEN), List.of());
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MOVE, 0);
        builder.define(MOVE_TICKS, 0);
        builder.define(ANGER, 0.0f);
        builder.define(AWAKENED, false);
        builder.define(FURY_TICKS, 0);
    }

    @Override
    protected void registerGoals() {
        // Floating outranks combat, and random strolling at priority 5 runs only when the higher
        // goals are idle.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new BerserkCombatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        // Retaliates against whatever hurt it, ignoring damage dealt by other BerserkEntity
        // instances.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, BerserkEntity.class));
        // Hunts visible survival or adventure players within the configured radius, with a random
        // check interval of 10 ticks.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                entity -> entity instanceof Player player && !player.isCreative() && !player.isSpectator()
                        && this.distanceTo(player) <= TBConfig.BERSERK_HUNT_RADIUS.get()));
    }

    @Override
    public SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
                                        final MobSpawnType reason, @Nullable final SpawnGroupData data) {
        // applyStats runs before setHealth so health fills to the configured maximum; updateAnger
        // at full health then gives anger 0 and base size.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        this.applyStats();
        this.setHealth(this.getMaxHealth());
        this.ensureSkills();
        this.updateAnger();
        BossSpawns.applyPersistence(this, reason);
        return result;
    }

    public BerserkMove getMove() {
        return BerserkMove.byId(this.entityData.get(MOVE));
    }

    public int getMoveTicks() {
        return this.entityData.get(MOVE_TICKS);
    }

    public float getAnger() {
        return this.entityData.get(ANGER);
    }

    public int getPhase() {
        // For example, anger 0.5 gives phase 1 and anger 0.7 gives phase 2.
        return this.getAnger() >= 0.65f ? 2 : this.getAnger() >= 0.35f ? 1 : 0;
    }

    public int getIdleDelay() {
        return this.idleDelay;
    }

    public BerserkMove getLastAttack() {
        return this.lastAttack;
    }

    public boolean isBusy() {
        return this.getMove() != BerserkMove.NONE;
    }

    @Override
    public boolean isAwakened() {
        return this.entityData.get(AWAKENED);
    }

    public boolean hasBerserk() {
        return SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.BERSERK.get()).isPresent();
    }

    public boolean hasBerserker() {
        return SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.BERSERKER.get()).isPresent();
    }

    public boolean canCharge() {
        // Being vine bound blocks charge, leap and grab.
        return this.chargeCooldown <= 0 && !BossSupport.isVineBound(this);
    }

    public boolean isFurious() {
        return this.entityData.get(FURY_TICKS) > 0 && this.isAwakened() && this.hasBerserker();
    }

    public boolean canLeap() {
        // A leap may only start from the ground, unless gravity is off.
        return this.leapCooldown <= 0 && !BossSupport.isVineBound(this) && (this.onGround() || this.isNoGravity());
    }

    public boolean canRoar() {
        // Not allowed while furious, so a roar cannot renew fury before it has run out.
        return this.isAwakened() && this.hasBerserker() && this.roarCooldown <= 0 && !this.isFurious();
    }

    public boolean canRampage() {
        return this.isAwakened() && this.hasBerserker() && this.rampageCooldown <= 0;
    }

    public double meleeReach(final LivingEntity target) {
        // Example: scale 1.45 and a 0.6-wide target give 1.45 * 1.65 + 0.3, about 2.69 blocks.
        return this.getScale() * 1.65 + target.getBbWidth() * 0.5;
    }

    public boolean canGrab(final LivingEntity target) {
        // A target wider than 1.6 times the boss, one already riding or being ridden, or a
        // vine-bound boss rules out a grab.
        return this.grabCooldown <= 0 && this.canHit(target) && !target.isPassenger() && !target.isVehicle()
                && target.getBbWidth() <= this.getBbWidth() * 1.6 && !BossSupport.isVineBound(this);
    }

    public boolean canHit(final LivingEntity target) {
        // Filter for every hit and target check: subordinate permission first, then self, dead
        // targets, allies, and creative or spectator players are excluded.
        if (!this.permitsSubordinateAttack(target)) return false;
        return target != this && target.isAlive() && !this.isAlliedTo(target)
                && (!(target instanceof Player player) || (!player.isCreative() && !player.isSpectator()));
    }

    @Override
    public boolean isAlliedTo(final Entity entity) {
        // The first non-null answer wins: ability-testing overrides, then battle telemetry, then a
        // combat-wand forced target is never allied; otherwise every other BerserkEntity counts as
        // an ally before the inherited rule.
        final Boolean copiedAlliance = BossAbilityTesting.allied(this, entity);
        if (copiedAlliance != null) {
            return copiedAlliance;
        }
        final Boolean test = BossAbilityTesting.allied(this, entity);
        if (test != null) return test;
        final Boolean battle = BattleTelemetry.allied(this, entity);
        if (battle != null) return battle;
        if (CombatWand.isForcedTarget(this, entity)) return false;
        return entity instanceof BerserkEntity || super.isAlliedTo(entity);
    }

    @Override
    public List<ManasSkill> getUniqueSkills() {
        // Awakened bosses report both Berserk and Berserker; otherwise only Berserk.
        return this.isAwakened()
                ? List.of(UniqueSkills.BERSERK.get(), UniqueSkills.BERSERKER.get())
                : List.of(UniqueSkills.BERSERK.get());
    }

    @Override
    public ResourceLocation getTextureLocation() {
        // Awakened bosses use the texture file with the "_awakened" suffix.
        return TensuraAllTheBosses.id("textures/entity/berserk" + (this.isAwakened() ? "_awakened" : "") + ".png");
    }

    @Override
    public boolean shouldShowName() {
        return false;
    }

    public boolean canSleep() {
        return false;
    }

    public boolean shouldHeal() {
        return false;
    }

    @Override
    public boolean wantsToPickUp(final ItemStack stack) {
        return false;
    }

    @Override
    protected void populateDefaultEquipmentSlots(final RandomSource random, final DifficultyInstance difficulty) {
    }

    @Override
    public void setTame(final boolean tame, final boolean effects) {
        // Never becomes tamed.
        super.setTame(false, effects);
    }

    @Override
    public boolean causeFallDamage(final float distance, final float multiplier, final DamageSource source) {
        // Returning false means leaps and falls never hurt the boss.
        return false;
    }

    public void face(final LivingEntity target) {
        // Head and body yaw are set to the look yaw so the facing used by lockAim matches where
        // the boss looks.
        this.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        this.yHeadRot = this.getYRot();
        this.yBodyRot = this.getYRot();
    }

    public void pursue(final LivingEntity target) {
        if (BossSupport.isVineBound(this)) {
            this.getNavigation().stop();
            return;
        }
        // Navigation speed multiplier: 1.6 when furious, 1.5 when awakened, 1.4 otherwise.
        this.getNavigation().moveTo(target, this.isFurious() ? 1.6 : (this.isAwakened() ? 1.5 : 1.4));
    }

    private void lockAim(@Nullable final LivingEntity target) {
        if (target != null) this.face(target);
        // With yaw in degrees, forward is (-sin, 0, cos); yaw 90 gives (-1, 0, 0). A null target
        // keeps the current yaw.
        final double yaw = this.getYRot() * Mth.DEG_TO_RAD;
        this.direction = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }

    public boolean beginMove(final BerserkMove move, @Nullable final LivingEntity target) {
        // Server only; refuses every move during AWAKEN, so even STAGGER cannot cut the awakening
        // short, and a failed guard leaves the current move untouched.
        if (this.level().isClientSide() || !this.isAlive() || this.getMove() == BerserkMove.AWAKEN) return false;

        if (move == BerserkMove.CHARGE && !this.canCharge()) return false;
        if (move == BerserkMove.GRAB_THROW && (target == null || !this.canGrab(target))) return false;
        if (move == BerserkMove.RAMPAGE && !this.canRampage()) return false;
        if (move == BerserkMove.LEAP_SLAM && (target == null || !this.canHit(target) || !this.canLeap())) return false;
        if (move == BerserkMove.RAGE_ROAR && !this.canRoar()) return false;

        // A held victim is dropped without a throw before switching; navigation and horizontal
        // speed are cleared so the new move starts in place.
        this.releaseHeld(false);
        this.focus = target;
        this.lockAim(target);
        this.pose(move);
        this.getNavigation().stop();
        this.stopHorizontal();
        if (move != BerserkMove.NONE && move != BerserkMove.RECOVER && move != BerserkMove.STAGGER
                && move != BerserkMove.AWAKEN) {
            this.lastAttack = move;
        }
        // Cooldowns are armed at the start, so they already count down while the move plays;
        // charge waits 35 ticks when awakened and 55 otherwise.
        switch (move) {
            case CHARGE -> {
                this.chargeCooldown = this.isAwakened() ? 35 : 55;
                this.chargeHits.clear();
                this.previousChargePosition = this.position();
            }
            case LEAP_SLAM -> {
                this.leapCooldown = 120;
                this.leapLanded = false;
                this.leapTravel = Vec3.ZERO;
            }
            case RAGE_ROAR -> this.roarCooldown = 300;
            case GRAB_THROW -> this.grabCooldown = 120;
            case RAMPAGE -> this.rampageCooldown = 220;
            default -> {}
        }
        // Reports each started move, NONE included, to battle telemetry.
        BattleTelemetry.move(this, move);
        return true;
    }

    private void pose(final BerserkMove move) {
        // Resets both the server counter and its synced copy, then publishes the move's ordinal.
        this.moveTick = 0;
        this.entityData.set(MOVE_TICKS, 0);
        this.entityData.set(MOVE, move.ordinal());
    }

    private void stopHorizontal() {
        // Only horizontal speed is cleared, so gravity and vertical motion continue.
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.0, 1.0, 0.0));
    }

    @Override
    public void tick() {
        super.tick();
        // Clients run only the inherited tick; all combat logic is server side.
        if (this.level().isClientSide() || !this.isAlive()) return;

        // Runs every tick but only grants or initializes while a readiness flag is still false.
        this.ensureSkills();
        // Ejects riders while nothing is grabbed, so only the held victim can stay mounted.
        if (this.held == null && this.isVehicle()) this.ejectPassengers();
        // Stats are reapplied once per second rather than every tick.
        if (this.tickCount % 20 == 0) this.applyStats();
        this.updateAnger();

        if (this.chargeCooldown > 0) this.chargeCooldown--;
        if (this.grabCooldown > 0) this.grabCooldown--;
        if (this.rampageCooldown > 0) this.rampageCooldown--;
        if (this.idleDelay > 0) this.idleDelay--;
        if (this.leapCooldown > 0) this.leapCooldown--;
        if (this.roarCooldown > 0) this.roarCooldown--;
        if (this.entityData.get(FURY_TICKS) > 0) this.entityData.set(FURY_TICKS, this.entityData.get(FURY_TICKS) - 1);
        // Fury ends at once if the Berserker skill is gone.
        if (!this.hasBerserker() && this.entityData.get(FURY_TICKS) > 0) this.entityData.set(FURY_TICKS, 0);
        this.tickEmbers();

        final LivingEntity target = this.getTarget();
        // Drops a target that became unhittable or moved beyond 64 blocks.
        if (target != null && (!this.canHit(target) || this.distanceTo(target) > 64.0f)) this.setTarget(null);
        if (this.focus != null && !this.canHit(this.focus) && this.getMove() != BerserkMove.AWAKEN) {
            this.focus = null;
        }

        // Awakening needs a target, health at or below 25% (1500 of 6000) and the Berserk skill
        // for the configured number of consecutive ticks.
        if (this.canAwaken() && this.getTarget() != null && this.getHealth() / this.getMaxHealth() <= 0.25f
                && this.hasBerserk()) {
            if (++this.rageTicks >= TBConfig.BERSERK_AWAKEN_RAGE_TICKS.get()) this.awaken(false);
        } else if (!this.isAwakened()) {
            this.rageTicks = 0;
        }

        this.tickMove();

        // Red when awakened, yellow from phase 1, white otherwise.
        this.bossEvent.setColor(this.isAwakened() ? BossEvent.BossBarColor.RED
                : (this.getPhase() > 0 ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.WHITE));
        this.bossEvent.setName(this.getDisplayName());
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }

    /** Sets up skills, energy pools and stats for ability testing. */
    public void prepareAbilityTest() {
        // Pools are filled directly here, whatever poolReady says.
        this.ensureSkills();
        this.initializePools();
        this.applyStats();
    }

    /**
     * Steps the charge, grab, leap and idle timers, the current move and embers, without the
     * targeting, anger, awakening and boss-bar work of tick.
     */
    public void tickAbilityTest() {
        if (this.chargeCooldown > 0) this.chargeCooldown--;
        if (this.grabCooldown > 0) this.grabCooldown--;
        if (this.leapCooldown > 0) this.leapCooldown--;
        if (this.idleDelay > 0) this.idleDelay--;
        this.tickMove();
        this.tickEmbers();
    }

    private void tickMove() {
        final BerserkMove move = this.getMove();
        if (move == BerserkMove.NONE) return;
        // Pre-increment, so the first tick after pose is 1.
        final int t = ++this.moveTick;
        this.entityData.set(MOVE_TICKS, t);

        // Before any move logic, a held victim that became unhittable, dismounted, or is held by a
        // vine-bound boss is dropped and the boss drops into RECOVER.
        if (this.held != null && (!this.canHit(this.held) || this.held.getVehicle() != this
                || BossSupport.isVineBound(this))) {
            this.releaseHeld(false);
            this.pose(BerserkMove.RECOVER);
            return;
        }
        // Aim follows the focus only during the first four ticks, then stays locked for the rest
        // of the move.
        if (t <= 4 && this.focus != null && move != BerserkMove.RECOVER && move != BerserkMove.STAGGER
                && move != BerserkMove.AWAKEN) {
            this.lockAim(this.focus);
        }

        switch (move) {
            case CHARGE -> {
                // Vine binding mid-charge turns the charge into a stagger.
                if (BossSupport.isVineBound(this)) {
                    this.beginMove(BerserkMove.STAGGER, null);
                    return;
                }
                if (t == 5) this.playSound(SoundEvents.RAVAGER_ROAR, 2.0f, 0.7f);
                // The boss runs only on ticks 8 to 25, 18 steps of 1 block (1.2 awakened) along
                // the locked direction, and stands still before and after.
                if (t < 8 || t > 25) {
                    this.stopHorizontal();
                } else {
                    this.previousChargePosition = this.position();
                    this.move(MoverType.SELF, this.direction.scale(this.isAwakened() ? 1.2 : 1.0));
                    // The swept box joins the current box with the box at the previous position,
                    // widened by 0.3, so victims passed within one step are still caught.
                    final AABB swept = this.getBoundingBox().minmax(this.getBoundingBox()
                            .move(this.previousChargePosition.subtract(this.position()))).inflate(0.3, 0.0, 0.3);
                    for (final LivingEntity victim : this.level().getEntitiesOfClass(
                            LivingEntity.class, swept, this::canHit)) {
                        if (this.chargeHits.contains(victim.getUUID()) || !this.hasLineOfSight(victim)) continue;
                        this.chargeHits.add(victim.getUUID());
                        this.hit(victim, 0.9f, 1.25f, 0.4f);
                    }
                    // Horizontal speed is zeroed after each step so motion comes only from the
                    // scripted move call.
                    this.stopHorizontal();
                    // Running into a wall ends the charge with an impact and a stagger.
                    if (this.horizontalCollision) {
                        this.impact(this.position(), 2.0);
                        this.beginMove(BerserkMove.STAGGER, null);
                        return;
                    }
                    if (t % 3 == 0) this.dust(this.position(), this.getBbWidth(), 10);
                }
            }
            case LEAP_SLAM -> this.tickLeap(t);
            case RAGE_ROAR -> {
                this.stopHorizontal();
                // Flame rings warn on ticks 4 to 20; tick 22 starts 160 ticks of fury and a ground
                // slam only if Berserker is present, while the roar sound always plays.
                if (t < 22 && t % 4 == 0) this.warningRing(this.position(), this.getScale() * 2.5);
                if (t == 22) {
                    if (this.hasBerserker()) {
                        this.entityData.set(FURY_TICKS, 160);
                        this.groundImpact(this.position(), this.getScale() * 2.5, 0.8f, 0.6f);
                    }
                    this.playSound(SoundEvents.RAVAGER_ROAR, 3.0f, 0.55f);
                }
            }
            case GRAB_THROW -> {
                // On tick 8 the focus must be within melee reach and inside a cone of about 75
                // degrees (dot 0.25), unmounted and visible; a forced mount that fails clears held
                // again.
                if (t == 8 && this.focus != null && this.inFront(this.focus, this.meleeReach(this.focus), 0.25)
                        && this.canHit(this.focus) && !this.focus.isPassenger()
                        && !this.focus.isVehicle() && this.hasLineOfSight(this.focus)) {
                    this.held = this.focus;
                    if (!this.held.startRiding(this, true)) this.held = null;
                    else this.playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.5f, 0.6f);
                }
                // Tick 26 throws whoever is still held.
                if (t == 26) this.releaseHeld(true);
            }
            case RAMPAGE -> {
                // Two front blows on ticks 12 and 28, warning rings on ticks 32, 36 and 40, then a
                // ground slam on tick 44.
                if (t == 12 || t == 28) this.frontImpact(1.1f, 0.2f, 0.3f, -0.1);
                if (t > 28 && t < 44 && t % 4 == 0) this.warningRing(this.position(), this.getScale() * 2.3);
                if (t == 44) this.groundImpact(this.position(), this.getScale() * 2.3, 1.6f, 1.0f);
            }
            case SMASH -> {
                if (t == 14) this.frontImpact(1.5f, 0.5f, 0.2f, 0.3);
            }
            case DOUBLE_SMASH -> {
                // Second blow hits harder: 1.65 against 1.1.
                if (t == 12 || t == 28) this.frontImpact(t == 28 ? 1.65f : 1.1f, 0.45f, 0.2f, 0.35);
            }
            case SWAT -> {
                // Dot -0.15 widens the cone to about 99 degrees, so targets slightly behind the
                // flanks are struck and thrown back hard.
                if (t == 10) this.frontImpact(0.8f, 1.65f, 0.5f, -0.15);
            }
            case STEP -> {
                // Small slam centred scale * 0.85 ahead of the boss.
                if (t == 12) this.groundImpact(this.position().add(this.direction.scale(this.getScale() * 0.85)),
                        this.getScale() * 1.1, 1.15f, 0.2f);
            }
            case STOMP -> {
                if (t < 18 && t % 4 == 0) this.warningRing(this.position(), this.getScale() * 2.1);
                if (t == 18) this.groundImpact(this.position(), this.getScale() * 2.1, 1.15f, 0.8f);
            }
            case AWAKEN -> {
                this.stopHorizontal();
                if (t % 8 == 0) this.dust(this.position(), this.getBbWidth(), 22);
                // Roar and impact on tick 40; hurt refuses non-bypassing damage for the whole
                // AWAKEN move.
                if (t == 40) {
                    this.playSound(SoundEvents.RAVAGER_ROAR, 3.0f, 0.55f);
                    this.impact(this.position(), this.getScale() * 2.0f);
                }
            }
            case RECOVER, STAGGER -> this.stopHorizontal();
            default -> {}
        }

        // A handler that switched moves (stagger, recover, grab failure) already reset the
        // counter, so the duration check must not run for the old move.
        if (this.getMove() != move) return;
        // Attack moves flow into RECOVER; RECOVER, STAGGER and AWAKEN flow into NONE with a short
        // idle delay.
        if (t >= move.duration()) {
            this.releaseHeld(false);
            this.stopHorizontal();
            this.focus = null;
            if (move == BerserkMove.RECOVER || move == BerserkMove.STAGGER || move == BerserkMove.AWAKEN) {
                this.pose(BerserkMove.NONE);
                this.idleDelay = this.isAwakened() ? 2 : 5;
            } else {
                this.pose(BerserkMove.RECOVER);
                // pose skips beginMove, so the RECOVER start is reported to telemetry here.
                BattleTelemetry.move(this, BerserkMove.RECOVER);
            }
        }
    }

    /**
     * Ticks 1 to 12 are wind-up, 13 to 28 are the scripted flight, and later ticks wait until the
     * boss lands.
     */
    private void tickLeap(final int t) {
        if (BossSupport.isVineBound(this)) {
            this.beginMove(BerserkMove.STAGGER, null);
            return;
        }
        if (t <= 12) {
            this.stopHorizontal();
            if (t <= 4 && this.focus != null) {
                // Travel is capped at 12 blocks; a target 20 blocks away gives a 12-block leap
                // along the locked direction.
                final double distance = Math.min(12.0f, this.distanceTo(this.focus));
                this.leapTravel = this.direction.scale(distance);
            }
            // Warning rings mark the predicted landing spot every third tick.
            if (t % 3 == 0) this.warningRing(this.position().add(this.leapTravel), this.getScale() * 2.2);
            if (t == 12) this.playSound(SoundEvents.RAVAGER_ATTACK, 2.0f, 0.65f);
            return;
        }
        if (this.leapLanded) {
            this.stopHorizontal();
            return;
        }
        if (t <= 28) {
            // Height follows 3 * sin(pi * p) for p from 0 to 1, applied as per-tick differences;
            // tick 13 rises about 0.59 and the 16 rises sum to 0, so the arc ends at its starting
            // height.
            final double previous = (t - 13) / 16.0;
            final double next = (t - 12) / 16.0;
            final double rise = (Math.sin(next * Math.PI) - Math.sin(previous * Math.PI)) * 3.0;
            // Velocity is cleared so only the scripted displacement moves the boss; travel also
            // suppresses normal physics in this window.
            this.setDeltaMovement(Vec3.ZERO);
            this.move(MoverType.SELF, this.leapTravel.scale(1.0 / 16.0).add(0.0, rise, 0.0));
            // Hitting a wall, or a ceiling while rising, ends the leap in a stagger.
            if (this.horizontalCollision || (this.verticalCollision && rise > 0.0)) {
                this.impact(this.position(), this.getScale());
                this.beginMove(BerserkMove.STAGGER, null);
            } else if ((rise < 0.0 && this.onGround()) || (t == 28 && this.hasLandingSupport())) {
                this.landLeap();
            }
        } else if (this.hasLandingSupport()) {
            this.landLeap();
        }
    }

    @Override
    public void travel(final Vec3 input) {
        // Blocks normal movement while moveTick is from 12 to 27, so gravity and input cannot bend
        // the scripted arc.
        if (!this.level().isClientSide() && this.getMove() == BerserkMove.LEAP_SLAM
                && this.moveTick >= 12 && this.moveTick < 28) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        super.travel(input);
    }

    private boolean hasLandingSupport() {
        // Also counts blocks within 0.08 below the hit box as support when onGround is not yet
        // set.
        return this.onGround() || this.level().getBlockCollisions(this,
                this.getBoundingBox().move(0.0, -0.08, 0.0)).iterator().hasNext();
    }

    private void landLeap() {
        // Runs once per leap; onGround is set first because groundImpact does nothing while
        // airborne.
        if (this.leapLanded) return;
        this.leapLanded = true;
        this.setOnGround(true);
        // The counter jumps to at least 28 so the rest of the move times from landing.
        this.moveTick = Math.max(28, this.moveTick);
        this.entityData.set(MOVE_TICKS, this.moveTick);
        this.groundImpact(this.position(), this.getScale() * 2.2, 1.85f, 0.85f);
    }

    private void warningRing(final Vec3 point, final double radius) {
        if (!(this.level() instanceof ServerLevel server)) return;
        // Twenty flame particles spaced 18 degrees apart, just above the point.
        for (int i = 0; i < 20; i++) {
            final double angle = i * Math.PI * 2.0 / 20.0;
            server.sendParticles(ParticleTypes.FLAME, point.x + Math.cos(angle) * radius, point.y + 0.08,
                    point.z + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private void tickEmbers() {
        // Every sixth tick, from phase 1 or once awakened; five particles when furious, two
        // otherwise.
        if (!(this.level() instanceof ServerLevel server)
                || this.tickCount % 6 != 0 || (this.getAnger() < 0.35f && !this.isAwakened())) return;
        server.sendParticles(ParticleTypes.SMALL_FLAME, this.getX(),
                this.getY() + this.getBbHeight() * 0.6, this.getZ(),
                this.isFurious() ? 5 : 2, this.getBbWidth() * 0.4, this.getBbHeight() * 0.25,
                this.getBbWidth() * 0.4, 0.01);
    }

    private boolean inFront(final LivingEntity target, final double reach, final double dot) {
        // Uses the horizontal offset only; entities closer than 0.1 blocks count as in front,
        // which avoids normalizing a near-zero vector.
        final Vec3 offset = target.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
        return offset.lengthSqr() <= reach * reach
                && (offset.lengthSqr() < 0.01 || this.direction.dot(offset.normalize()) >= dot);
    }

    private void frontImpact(final float multiplier, final float knockback, final float lift, final double dot) {
        // The search box uses the boss's own reach, and each victim is then checked against its
        // own meleeReach and the cone.
        final double reach = this.getScale() * 1.65;
        for (final LivingEntity victim : this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(reach, 0.3, reach), this::canHit)) {
            if (this.inFront(victim, this.meleeReach(victim), dot) && this.hasLineOfSight(victim)) {
                this.hit(victim, multiplier, knockback, lift);
            }
        }
        // Dust, sound and shake are placed at 70% of reach ahead, whether or not anything was hit.
        this.impact(this.position().add(this.direction.scale(reach * 0.7)), this.getScale());
    }

    private void groundImpact(final Vec3 point, final double radius, final float multiplier, final float lift) {
        // Does nothing while airborne unless gravity is off.
        if (!this.onGround() && !this.isNoGravity()) return;
        final AABB area = new AABB(point.x - radius, point.y - 0.5, point.z - radius,
                point.x + radius, point.y + 0.8, point.z + radius);
        for (final LivingEntity victim : this.level().getEntitiesOfClass(LivingEntity.class, area, this::canHit)) {
            // The box spans 0.5 below to 0.8 above the point, then a circular horizontal check
            // trims its corners.
            if (victim.position().subtract(point).multiply(1.0, 0.0, 1.0).lengthSqr() <= radius * radius
                    && this.hasLineOfSight(victim)) {
                this.hit(victim, multiplier, 0.65f, lift);
            }
        }
        this.impact(point, radius);
    }

    public float meleeDamage() {
        // Example: attack 32, config multiplier 1 and fury give 32 * 1.25 = 40.
        return (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * TBConfig.BERSERK_DAMAGE_MULTIPLIER.get()
                * (this.isFurious() ? 1.25 : 1.0));
    }

    private boolean hit(final LivingEntity victim, final float multiplier, final float knockback, final float lift) {
        if (!this.canHit(victim) || !this.hasLineOfSight(victim)) return false;
        // Adds a BossSupport.healthShare term on top of melee damage, both scaled by the move
        // multiplier and the config multiplier.
        final float due = this.meleeDamage() * multiplier
                + BossSupport.healthShare(victim, 0.004f * multiplier)
                * TBConfig.BERSERK_DAMAGE_MULTIPLIER.get().floatValue();
        final boolean landed = victim.hurt(this.damageSources().mobAttack(this), due);
        if (landed) {
            // Knockback and lift shrink by the victim's knockback resistance; 0.9 resistance keeps
            // 10%.
            final double resistance = 1.0 - victim.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            Vec3 away = victim.position().subtract(this.position()).multiply(1.0, 0.0, 1.0).normalize();
            // When the two overlap the away vector is near zero, so the boss's facing is used
            // instead.
            if (away.lengthSqr() < 0.01) away = this.direction;
            victim.push(away.x * knockback * resistance, lift * resistance, away.z * knockback * resistance);
            // hurtMarked makes the new velocity reach the client.
            victim.hurtMarked = true;
        }
        return landed;
    }

    private void releaseHeld(final boolean throwing) {
        final LivingEntity victim = this.held;
        // The field is cleared first, so a nested release through positionRider or a new grab sees
        // nothing held.
        this.held = null;
        if (victim == null || victim.getVehicle() != this) return;

        // The position is saved before dismounting and restored when that spot is free, because
        // dismounting can place the rider elsewhere.
        final Vec3 point = victim.position();
        victim.stopRiding();
        if (this.level().noCollision(victim, victim.getBoundingBox().move(point.subtract(victim.position())))) {
            victim.setPos(point);
        }
        if (throwing && this.canHit(victim)) {
            // Throw damage carries no knockback; the velocity set next replaces it, with 1.4 (1.8
            // awakened) forward plus 0.75 up.
            this.hit(victim, 1.45f, 0.0f, 0.0f);
            victim.setDeltaMovement(this.direction.scale(this.isAwakened() ? 1.8 : 1.4).add(0.0, 0.75, 0.0));
            victim.hurtMarked = true;
            this.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 2.0f, 0.55f);
        }
    }

    @Override
    protected boolean canAddPassenger(final Entity passenger) {
        // Only the current held entity may mount, and only when no one else rides.
        return this.held == passenger && !this.isVehicle();
    }

    @Override
    protected void positionRider(final Entity passenger, final Entity.MoveFunction moveFunction) {
        if (!this.hasPassenger(passenger)) return;
        final double yaw = this.getYRot() * Mth.DEG_TO_RAD;
        final Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        // Rider sits at half body height before move tick 16, then at 0.8 height ready for the
        // throw.
        final double height = this.getBbHeight() * (this.getMoveTicks() < 16 ? 0.5 : 0.8);
        final Vec3 point = this.position().add(forward.scale(this.getBbWidth() * 0.65 + 0.4)).add(0.0, height, 0.0);
        final AABB destination = passenger.getBoundingBox().move(point.subtract(passenger.position()));
        // If the spot in front is blocked, the server drops the victim instead of pushing it into
        // blocks.
        if (!this.level().noCollision(passenger, destination)) {
            if (!this.level().isClientSide()) this.releaseHeld(false);
            return;
        }
        moveFunction.accept(passenger, point.x, point.y, point.z);
    }

    private void dust(final Vec3 point, final double radius, final int count) {
        if (!(this.level() instanceof ServerLevel server)) return;
        // Dust takes the texture of the block under the boss, falling back to stone over air.
        BlockState state = this.level().getBlockState(this.blockPosition().below());
        if (state.isAir()) state = Blocks.STONE.defaultBlockState();
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), point.x, point.y + 0.15, point.z,
                count, radius * 0.5, 0.2, radius * 0.5, 0.12);
    }

    private void impact(final Vec3 point, final double radius) {
        this.dust(point, radius, 36);
        this.playSound(SoundEvents.IRON_GOLEM_ATTACK, 2.0f, 0.55f);
        // Shake value is radius * 3 capped at 14, and the second value grows with anger from 0.04
        // to 0.08.
        EffectStorage.setCameraShake(this, Math.min(14.0, radius * 3.0), 0.04f + this.getAnger() * 0.04f, 8);
    }

    private void applyStats() {
        // Awakened max health is 1.5 times the configured value.
        BossSupport.setBase(this, Attributes.MAX_HEALTH,
                TBConfig.BERSERK_MAX_HEALTH.get() * (this.isAwakened() ? 1.5 : 1.0), true);
        BossSupport.setBase(this, Attributes.ARMOR, this.isAwakened() ? 24.0 : 18.0, false);
        BossSupport.setBase(this, Attributes.ARMOR_TOUGHNESS, this.isAwakened() ? 14.0 : 10.0, false);
    }

    /** Sets anger from lost health and scales size, damage and speed with it. */
    public void updateAnger() {
        // Anger is 0 without the Berserk skill; at 3000 of 6000 health it is 0.5, giving damage 32
        // * 2.25 = 72 and speed 0.355.
        final float anger = this.hasBerserk()
                ? Mth.clamp(1.0f - this.getHealth() / this.getMaxHealth(), 0.0f, 1.0f) : 0.0f;
        this.entityData.set(ANGER, anger);
        final double maximum = TBConfig.BERSERK_MAX_SCALE.get();
        final double base = this.isAwakened() ? 1.8 : 1.45;
        final float oldScale = this.getScale();
        BossSupport.setBase(this, Attributes.SCALE, base + (maximum - 1.45) * anger, false);
        // Hit box dimensions are refreshed only when the scale really changed.
        if (Math.abs(this.getScale() - oldScale) > 0.001f) this.refreshDimensions();
        BossSupport.setBase(this, Attributes.ATTACK_DAMAGE,
                (this.isAwakened() ? 44 : 32) * (1.0 + anger * 2.5), false);
        BossSupport.setBase(this, Attributes.MOVEMENT_SPEED,
                (this.isAwakened() ? 0.36 : 0.32) + anger * 0.07, false);
    }

    private void ensureSkills() {
        // The health ratio is taken before granting so applyStats can change max health while
        // keeping the same fraction.
        final boolean initializing = !this.skillsReady || (this.isAwakened() && !this.awakenedSkillsReady);
        final float healthRatio = this.getHealth() / this.getMaxHealth();
        if (!this.skillsReady) {
            // skillsReady is set only when the grant reports success, so failures are retried next
            // tick; Berserk is then untoggled.
            this.skillsReady = BossSupport.grantToggled(this, UniqueSkills.BERSERK.get());
            BossSupport.untoggle(this, UniqueSkills.BERSERK.get());
        }
        this.ensureAwakenedSkills();
        if (!this.poolReady) {
            this.initializePools();
            this.poolReady = true;
        }
        if (initializing) {
            this.applyStats();
            this.setHealth(this.getMaxHealth() * healthRatio);
        }
    }

    private void initializePools() {
        // Sets both maxima and current values, so each call refills the pools; awaken uses it to
        // refill at awakened sizes.
        BossSupport.setBase(this, TensuraAttributes.MAX_SPIRITUAL_HEALTH, this.isAwakened() ? 9_000.0 : 6_000.0, false);
        EnergyHelper.setMaxAura(this, this.isAwakened() ? 900_000.0 : 600_000.0);
        EnergyHelper.setMaxMagicule(this, this.isAwakened() ? 300_000.0 : 200_000.0);
        final IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) {
            existence.setAura(this.isAwakened() ? 900_000.0 : 600_000.0);
            existence.setMagicule(this.isAwakened() ? 300_000.0 : 200_000.0);
            existence.setSpiritualHealth(this.isAwakened() ? 9_000.0 : 6_000.0);
        }
    }

    private void ensureAwakenedSkills() {
        if (this.isAwakened() && !this.awakenedSkillsReady) {
            this.awakenedSkillsReady = BossSupport.grantToggled(this, UniqueSkills.BERSERKER.get());
        }
    }

    /** Caps damage per hit and amplifies it while staggered or recovering; bypassing damage is untouched. */
    public float capIncoming(final DamageSource source, final float amount) {
        // With a 0.05 cap and 6000 max health, a 250 hit during STAGGER becomes 350 and is capped
        // at 300; a cap of 1 or more disables capping.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;
        final float opening = this.getMove() == BerserkMove.STAGGER ? 1.4f
                : this.getMove() == BerserkMove.RECOVER ? 1.2f : 1.0f;
        if (TBConfig.BERSERK_MAX_DAMAGE_PER_HIT.get() >= 1.0) return amount * opening;
        return Math.min(amount * opening,
                this.getMaxHealth() * TBConfig.BERSERK_MAX_DAMAGE_PER_HIT.get().floatValue());
    }

    public void onDamageTaken(final float amount) {
        // A hit of at least 2.5% of max health (150 of 6000) frees the victim and staggers the
        // boss.
        if (this.held != null && amount >= this.getMaxHealth() * 0.025f) {
            this.releaseHeld(false);
            this.beginMove(BerserkMove.STAGGER, null);
        }
    }

    @Override
    public boolean hurt(final DamageSource source, final float amount) {
        // Outside damage that bypasses invulnerability, hits during AWAKEN and hits from allied
        // attackers are refused.
        return BattleTelemetry.damage(this, source, amount, () -> {
            if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                if (this.getMove() == BerserkMove.AWAKEN) return false;
                if (source.getEntity() instanceof LivingEntity attacker && this.isAlliedTo(attacker)) {
                    return false;
                }
            }
            return super.hurt(source, amount);
        });
    }

    @Override
    public void heal(final float amount) {
        // Health before healing is passed to telemetry with the requested amount.
        final float before = this.getHealth();
        super.heal(amount);
        BattleTelemetry.healed(this, amount, before);
    }

    @Override
    public boolean canAwaken() {
        return this.isAlive() && !this.dead && !this.isAwakened() && this.getMove() != BerserkMove.AWAKEN;
    }

    @Override
    public @Nullable SoundEvent awakenedMusic() {
        return null;
    }

    @Override
    public @Nullable Item awakenedDisc() {
        return null;
    }

    @Override
    public void awaken(final boolean skipAnimation) {
        // The ratio is taken before the flag flips; setting the flag first makes ensureSkills
        // grant Berserker.
        if (this.level().isClientSide() || !this.canAwaken()) return;
        final float healthRatio = this.getHealth() / this.getMaxHealth();
        this.releaseHeld(false);
        this.entityData.set(AWAKENED, true);
        this.ensureSkills();
        this.initializePools();
        this.applyStats();
        this.setHealth(this.getMaxHealth() * healthRatio);
        this.updateAnger();
        this.setCustomName(Component.translatable("entity.tensuraallthebosses.berserk.awakened"));
        this.bossEvent.setColor(BossEvent.BossBarColor.RED);
        // Cooldowns are cleared so awakened moves are available at once.
        this.roarCooldown = 0;
        this.leapCooldown = 0;
        this.rampageCooldown = 0;
        this.chargeCooldown = 0;
        // Skipping the animation starts NONE instead, which also clears any move still running.
        this.beginMove(skipAnimation ? BerserkMove.NONE : BerserkMove.AWAKEN, null);
        BossSupport.say(this, "tensuraallthebosses.berserk.line.awaken",
                ChatFormatting.GOLD, ChatFormatting.RED, 40.0);
    }

    @Override
    public void startSeenByPlayer(final ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(final ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    public void dropSkills(@Nullable final Entity attacker) {
        // Credits the direct attacker if it is a player, otherwise a player with kill credit.
        final Player player = attacker instanceof Player attackerPlayer ? attackerPlayer
                : (this.getKillCredit() instanceof Player killCreditPlayer ? killCreditPlayer : null);
        // The config chance is a percentage: a roll of 0 to 100 must fall below it.
        if (player == null || this.random.nextDouble() * 100.0 >= TBConfig.BERSERK_SKILL_DROP_CHANCE.get()) return;
        if (this.hasBerserk()) SkillHelper.learnSkill(player, UniqueSkills.BERSERK.get());
        if (this.isAwakened() && this.hasBerserker()) SkillHelper.learnSkill(player, UniqueSkills.BERSERKER.get());
    }

    @Override
    public void die(final DamageSource source) {
        // The victim is dropped before death processing so it is not left mounted on a dead boss.
        this.releaseHeld(false);
        this.bossEvent.removeAllPlayers();
        super.die(source);
    }

    @Override
    public void remove(final RemovalReason reason) {
        // Only the server releases and clears the bar; clients just remove.
        if (!this.level().isClientSide()) {
            this.releaseHeld(false);
            this.bossEvent.removeAllPlayers();
        }
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Awakened", this.isAwakened());
        tag.putBoolean("BerserkSkillsReady", this.skillsReady);
        tag.putBoolean("BerserkAwakenedSkillsReady", this.awakenedSkillsReady);
        tag.putBoolean("BerserkPoolsReady", this.poolReady);
        tag.putInt("BerserkRageTicks", this.rageTicks);
        tag.putInt("BerserkChargeCooldown", this.chargeCooldown);
        tag.putInt("BerserkLeapCooldown", this.leapCooldown);
        tag.putInt("BerserkRoarCooldown", this.roarCooldown);
        tag.putInt("BerserkFuryTicks", this.entityData.get(FURY_TICKS));
        tag.putInt("BerserkGrabCooldown", this.grabCooldown);
        tag.putInt("BerserkRampageCooldown", this.rampageCooldown);
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        // Any held victim is dropped before state is replaced.
        this.releaseHeld(false);
        super.readAdditionalSaveData(tag);
        this.entityData.set(AWAKENED, tag.getBoolean("Awakened"));
        this.skillsReady = tag.getBoolean("BerserkSkillsReady");
        this.awakenedSkillsReady = tag.getBoolean("BerserkAwakenedSkillsReady");
        this.poolReady = tag.getBoolean("BerserkPoolsReady");
        // Saved timers are clamped to fixed ranges, then any move is reset to NONE with a 10-tick
        // idle delay.
        this.rageTicks = Mth.clamp(tag.getInt("BerserkRageTicks"), 0, TBConfig.BERSERK_AWAKEN_RAGE_TICKS.get());
        this.chargeCooldown = Mth.clamp(tag.getInt("BerserkChargeCooldown"), 0, 55);
        this.grabCooldown = Mth.clamp(tag.getInt("BerserkGrabCooldown"), 0, 140);
        this.rampageCooldown = Mth.clamp(tag.getInt("BerserkRampageCooldown"), 0, 220);
        this.leapCooldown = Mth.clamp(tag.getInt("BerserkLeapCooldown"), 0, 120);
        this.roarCooldown = Mth.clamp(tag.getInt("BerserkRoarCooldown"), 0, 300);
        this.entityData.set(FURY_TICKS, Mth.clamp(tag.getInt("BerserkFuryTicks"), 0, 160));
        this.pose(BerserkMove.NONE);
        this.focus = null;
        this.chargeHits.clear();
        this.idleDelay = 10;
        this.applyStats();
        this.bossEvent.setColor(this.isAwakened() ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);
    }

    @Override
    public void load(final CompoundTag tag) {
        // After reading, skills and anger are rebuilt and riders ejected, since held is never
        // saved.
        super.load(tag);
        this.ensureSkills();
        this.updateAnger();
        this.ejectPassengers();
    }

    @Override
    protected boolean isSubordinateTransforming() {
        // The AWAKEN move counts as transforming.
        return this.getMove() == BerserkMove.AWAKEN;
    }

    @Override
    protected void cancelSubordinateCombat() {
        // Has no effect during AWAKEN; otherwise drops the held victim, clears focus and charge
        // hits, and ends any move.
        if (this.isSubordinateTransforming()) return;
        this.releaseHeld(false);
        this.focus = null;
        this.chargeHits.clear();
        if (this.getMove() != BerserkMove.NONE) {
            this.pose(BerserkMove.NONE);
        }
    }
}
