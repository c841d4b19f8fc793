/*
 * A boss mob that takes on a target's skills, attributes, gear, energy pools, alignment and body
 * shape, then fights the target with that copy. On the server each tick grants its innate skills,
 * counts down cooldowns, drops targets it can no longer hit, starts a new copy when the target
 * changes, raises its phase at health thresholds, dodges incoming projectiles and then advances
 * the current move. Moves run as a synched state machine: startMove resets the counter and
 * tickMove advances it, usually ending in RECOVER and then NONE. CombatGoal chooses a new move
 * only while the move is NONE. Awakening adds Reverser, stat bonuses, a reversed alignment,
 * alignment spells and clone summoning. Synched fields carry form, size, chant progress and copied
 * pose to clients, and the save methods persist them.
 */
package dev.weltatra.tensuraallthebosses.entity.changeling;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossSubordinateEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystCombatMemory;
import dev.weltatra.tensuraallthebosses.entity.analyst.AnalystSpell;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;
import dev.weltatra.tensuraallthebosses.registry.TBSkills;
import dev.weltatra.tensuraallthebosses.skill.SnowgraveSkill;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.entity.human.OtherworlderEntity;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class ChangelingEntity extends BossSubordinateEntity implements AwakenableBoss {
    /**
     * Synched so clients can tell awakened state; saved as "Awakened" and also forced true on load
     * when an awakening was interrupted.
     */
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.BOOLEAN);
    /**
     * Holds a ChangelingMove ordinal; getMove decodes it through byId, and startMove is the only
     * method here that writes a new move.
     */
    private static final EntityDataAccessor<Integer> MOVE = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.INT);
    /**
     * Copy of the server-side moveTick, written at the start of each tickMove so clients can time
     * animations for the current move.
     */
    private static final EntityDataAccessor<Integer> MOVE_TICKS = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.INT);
    /**
     * Length of the current RECOVER move, chosen in startMove from the move being left; the
     * default of 12 matches the fallback case there.
     */
    private static final EntityDataAccessor<Integer> RECOVERY_TICKS = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.INT);
    /**
     * Chant fill from 0 to 1, the larger of the two spell slots' held time divided by casting
     * time; reset to 0 when CAST starts.
     */
    private static final EntityDataAccessor<Float> CHANT_PROGRESS = SynchedEntityData
            .defineId(ChangelingEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Ordinal of the move that led into the current RECOVER, recorded before MOVE is overwritten.
     */
    private static final EntityDataAccessor<Integer> RECOVERY_FROM = SynchedEntityData
            .defineId(ChangelingEntity.class, EntityDataSerializers.INT);
    /**
     * True while the chosen native skill is one that is held rather than pressed once.
     */
    private static final EntityDataAccessor<Boolean> NATIVE_HELD = SynchedEntityData
            .defineId(ChangelingEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Combat phase 0 to 2; it only rises with lost health and returns to 0 when awakening
     * finishes.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.INT);
    /**
     * Registry id string of the copied entity type; an empty string means no form has been copied
     * yet, which hasForm tests.
     */
    private static final EntityDataAccessor<String> FORM = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> SKIN = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.STRING);
    /**
     * Player UUID of the copied form, set only when the source was a player or a Changeling that
     * carries one.
     */
    private static final EntityDataAccessor<Optional<UUID>> PROFILE = SynchedEntityData
            .defineId(ChangelingEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<String> PROFILE_NAME = SynchedEntityData
            .defineId(ChangelingEntity.class, EntityDataSerializers.STRING);
    /**
     * Selected appearance keys read from the source's saved data, such as variant, colour, size or
     * baby state.
     */
    private static final EntityDataAccessor<CompoundTag> APPEARANCE = SynchedEntityData
            .defineId(ChangelingEntity.class, EntityDataSerializers.COMPOUND_TAG);
    /**
     * WIDTH, HEIGHT and EYE hold the copied dimensions with the source's scale and size
     * multipliers divided out; getDefaultDimensions reads them whenever a form exists.
     */
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> EYE = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.FLOAT);
    /**
     * FAMILY, COPIED_POSE and COPIED_TICKS are written only through syncCopiedPose and cleared by
     * cancelCombat.
     */
    private static final EntityDataAccessor<String> FAMILY = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> COPIED_POSE = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COPIED_TICKS = SynchedEntityData.defineId(ChangelingEntity.class,
            EntityDataSerializers.INT);

    /**
     * Ids of the awakening modifiers; when these ids are found on a copied source they are renamed
     * with a "mirrored_" prefix so they do not collide with this entity's own.
     */
    private static final ResourceLocation VITALITY = TensuraAllTheBosses
            .id("changeling_awaken_vitality");
    private static final ResourceLocation CHANT = TensuraAllTheBosses.id("changeling_awaken_chant");
    private static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.18f, 1.0f, 0.25f), 1.3f);

    /**
     * Added only for non-clone viewers in startSeenByPlayer; tick keeps its name, progress and
     * visibility current.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.tensuraallthebosses.changeling"),
            BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Clones this entity summoned; entries removed from the world are pruned before counting and
     * the rest are discarded in cleanup.
     */
    private final List<ChangelingCloneEntity> clones = new ArrayList<>();
    /**
     * Ids of skills added by the last snapshot; the next snapshot forgets exactly these, so skills
     * granted by grantInnate or alignment magic survive it.
     */
    private final Set<ResourceLocation> copiedSkills = new HashSet<>();
    private final AnalystCombatMemory memory = new AnalystCombatMemory();
    /**
     * Indexed by AnalystSpell ordinal; each entry is the tickCount at which that spell may be cast
     * again.
     */
    private final int[] spellReady = new int[AnalystSpell.values().length];
    /**
     * Two casting slots; slot 0 is used first and slot 1 only when slot 0 is busy and
     * Mathematician is learned.
     */
    private final AnalystSpell[] spells = new AnalystSpell[2];
    /**
     * Per slot, whether this cast's release was already reported to the combat memory, so a long
     * sustain reports it once.
     */
    private final boolean[] observedSpell = new boolean[2];
    private @Nullable LivingEntity castTarget;
    private @Nullable UUID copiedFrom;
    private @Nullable MirrorNativeSkills.Choice nativeSkill;
    private @Nullable CopyBossMoves copiedMoves;
    private final List<CopyBossMoves> completedCopies = new ArrayList<>();
    /**
     * tickCount before which no new copied move may start; set 80 ticks ahead after each
     * successful start.
     */
    private int nextCopiedTick;
    private Alignment originalAlignment = Alignment.DEFAULT;
    /**
     * These flags make initialize idempotent: once set, Reflector, Reverser or the energy pool are
     * not set up again, and they are saved so a reload does not redo it.
     */
    private boolean reflectorReady;
    private boolean reverserReady;
    private boolean poolReady;
    /**
     * False only after loading an older save that has a form but no snapshot version; while false
     * the tick copies the target again and the switch cooldown does not block it.
     */
    private boolean skillSnapshotCurrent = true;
    private int moveTick;
    private int idleDelay;
    private int cloneCooldown;
    private int dodgeCooldown;
    private int switchCooldown;
    private int normalSkillCooldown;
    private int copiesMade;
    private int skillCasts;
    private int specialCasts;
    private int dodges;
    /**
     * Target and position captured when a melee or native skill starts; melee compares the
     * target's later position against lockedPoint.
     */
    private @Nullable LivingEntity lockedTarget;
    private Vec3 lockedPoint = Vec3.ZERO;
    /**
     * anchorY and previousGravity are captured when awakening begins so the float can be centred
     * and gravity restored afterwards.
     */
    private double anchorY;
    private boolean previousGravity;

    public ChangelingEntity(EntityType<? extends ChangelingEntity> type, Level level) {
        super(type, level);
        this.xpReward = 250;
        this.setCanPickUpLoot(false);
    }

    /**
     * Also serves as the fallback in copyAttributesAndGear for attributes the copied source lacks;
     * the max health here is later replaced by the configured value in initialize.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 1600.0).add(Attributes.ATTACK_DAMAGE, 10.0).add(Attributes.ARMOR, 8.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0).add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 48.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.40)
                .add(TensuraAttributes.MAX_SPIRITUAL_HEALTH, 1600.0)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 10.0);
    }

    @Override
    protected Brain.Provider<?> brainProvider() {
        // Registers memory slots but no sensors, so behaviour comes from the goal selectors below.
        return Brain.provider(List.of(MemoryModuleType.HOME, MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY,
                MemoryModuleType.LAST_SLEPT, MemoryModuleType.LAST_WOKEN), List.of());
    }

    @Override
    protected void registerGoals() {
        // CombatGoal takes MOVE and LOOK, so while it runs it keeps the stroll and look-at-player
        // goals, which share those flags at lower priority, from running.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new CombatGoal());
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16f));
        // The class argument lists attackers to ignore: damage from other ChangelingEntity
        // instances does not start retaliation here, though hurt still sets the target whenever
        // canHit allows.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, ChangelingEntity.class));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // The size defaults here match the fallbacks readAdditionalSaveData uses when a save lacks
        // the stored dimensions.
        b.define(RECOVERY_TICKS, 12);
        b.define(CHANT_PROGRESS, 0.0f);
        b.define(RECOVERY_FROM, 0);
        b.define(NATIVE_HELD, false);
        b.define(AWAKENED, false);
        b.define(MOVE, 0);
        b.define(MOVE_TICKS, 0);
        b.define(PHASE, 0);
        b.define(FORM, "");
        b.define(SKIN, "");
        b.define(PROFILE, Optional.empty());
        b.define(PROFILE_NAME, "");
        b.define(APPEARANCE, new CompoundTag());
        b.define(WIDTH, 0.6f);
        b.define(HEIGHT, 1.8f);
        b.define(EYE, 1.62f);
        b.define(FAMILY, "");
        b.define(COPIED_POSE, 0);
        b.define(COPIED_TICKS, 0);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        @Nullable SpawnGroupData data) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, data);
        // Lets the shared spawn helper decide, from the spawn reason, whether this boss persists.
        BossSpawns.applyPersistence(this, reason);
        return groupData;
    }

    public boolean isClone() {
        // Every isClone check in this class reads false here; it is the switch between full boss
        // behaviour and the reduced clone path.
        return false;
    }

    public boolean hasReflector() {
        return SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.REFLECTOR.get()).isPresent();
    }

    public boolean hasReverser() {
        // Reverser only counts once awakened, even if the skill is already in storage.
        return isAwakened() && SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.REVERSER.get()).isPresent();
    }

    public boolean hasForm() {
        return !entityData.get(FORM).isEmpty();
    }

    public String copiedType() {
        return entityData.get(FORM);
    }

    public String copiedSkin() {
        return entityData.get(SKIN);
    }

    public Optional<UUID> copiedProfile() {
        return entityData.get(PROFILE);
    }

    public String copiedProfileName() {
        return entityData.get(PROFILE_NAME);
    }

    public CompoundTag appearance() {
        // Returns a copy so callers cannot change the tag held in synched data.
        return entityData.get(APPEARANCE).copy();
    }

    public String copiedFamily() {
        return entityData.get(FAMILY);
    }

    public int copiedPose() {
        return entityData.get(COPIED_POSE);
    }

    public int copiedPoseTicks() {
        return entityData.get(COPIED_TICKS);
    }

    public ChangelingMove getMove() {
        return ChangelingMove.byId(entityData.get(MOVE));
    }

    public int getMoveTicks() {
        return entityData.get(MOVE_TICKS);
    }

    public int getRecoveryDuration() {
        return entityData.get(RECOVERY_TICKS);
    }

    public float chantProgress() {
        return entityData.get(CHANT_PROGRESS);
    }

    public ChangelingMove recoveryFrom() {
        return ChangelingMove.byId(entityData.get(RECOVERY_FROM));
    }

    public boolean nativeHeld() {
        return entityData.get(NATIVE_HELD);
    }

    public int getPhase() {
        return entityData.get(PHASE);
    }

    public int copiesMade() {
        return copiesMade;
    }

    public int skillCasts() {
        return skillCasts;
    }

    public int specialCasts() {
        return specialCasts;
    }

    public int dodges() {
        return dodges;
    }

    public int cloneCount() {
        // Prunes clones that have left the world before counting, so the clone limit check sees
        // only live ones.
        clones.removeIf(Entity::isRemoved);
        return clones.size();
    }

    public boolean transforming() {
        // Both moves make the entity immune through isInvulnerableTo and capIncoming.
        return getMove() == ChangelingMove.AWAKEN || getMove() == ChangelingMove.PHASE_SHIFT;
    }

    /**
     * During SHAPESHIFT the shell grows from move tick 12 to 68; at tick 40 with partial 0 this is
     * (40 + 0 - 12) / 56 = 0.5. Outside that move it is fully on when a form exists and off
     * otherwise.
     */
    public float shellProgress(float partial) {
        return getMove() == ChangelingMove.SHAPESHIFT
                ? Mth.clamp((getMoveTicks() + partial - 12f) / 56f, 0f, 1f)
                : hasForm() ? 1f : 0f;
    }

    @Override
    public List<ManasSkill> getUniqueSkills() {
        // These are the skills dropSkills may hand to the killer, so clones offer none and
        // Reverser is only offered after awakening.
        if (isClone())
            return List.of();
        return isAwakened()
                ? List.of(UniqueSkills.REFLECTOR.get(), UniqueSkills.REVERSER.get())
                : List.of(UniqueSkills.REFLECTOR.get());
    }

    @Override
    public ResourceLocation getTextureLocation() {
        return TensuraAllTheBosses.id("textures/entity/changeling.png");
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
    public void setTame(boolean tame, boolean effects) {
        // Always passes false, so this boss cannot be tamed whatever the caller asks.
        super.setTame(false, effects);
    }

    @Override
    public boolean wantsToPickUp(ItemStack item) {
        return false;
    }

    @Override
    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return 0f;
    }

    @Override
    protected void dropEquipment() {
    }

    @Override
    public boolean canMate(Animal other) {
        return false;
    }

    @Override
    protected boolean canRide(Entity entity) {
        return false;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Clones are never despawned for distance; others follow the parent rule.
        return !isClone() && super.removeWhenFarAway(distance);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Checks run in fixed order and the first one that gives an answer wins: ability-test
        // overrides, then battle telemetry, then a forced wand target counts as hostile, then
        // clones owned by this entity count as allies.
        Boolean test = BossAbilityTesting.allied(this, other);
        if (test != null)
            return test;
        Boolean
                battle = BattleTelemetry.allied(this, other);
        if (battle != null)
            return battle;
        if (CombatWand.isForcedTarget(this, other))
            return false;
        if (other instanceof ChangelingCloneEntity echo)
            return echo.owner() == this || super.isAlliedTo(other);
        return super.isAlliedTo(other);
    }

    /**
     * Gate used before every attack, copy and target choice: the subordinate rules must permit the
     * hit, and the target must be alive, attackable, not allied and not a creative or spectator
     * player.
     */
    public boolean canHit(LivingEntity other) {
        if (!permitsSubordinateAttack(other))
            return false;
        return other != this
                && other.isAlive()
                && other.attackable()
                && !isAlliedTo(other)
                && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(other);
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // The null check covers calls made before synched data exists; with a form, the copied
        // width, height and eye height replace the default size.
        return entityData != null && hasForm()
                ? EntityDimensions.scalable(entityData.get(WIDTH), entityData.get(HEIGHT))
                .withEyeHeight(entityData.get(EYE))
                : super.getDefaultDimensions(pose);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        // Runs on both sides when these values change, so the hitbox follows a new form without a
        // separate resize call.
        if (data == WIDTH || data == HEIGHT || data == EYE || data == FORM)
            refreshDimensions();
    }

    public void prepareAbilityTest() {
        initialize();
    }

    /**
     * Called every server tick, on load and before snapshots, so each part is guarded by its flag.
     * Without a form it fills magicule to 100000 and aura to 50000 and sets max health from
     * config; poolReady is set only when the existence storage exists, so a missing storage is
     * retried next tick. With a form the copy supplies the pools, so the flag is just set.
     */
    private void initialize() {
        if (!reflectorReady && !isClone())
            reflectorReady = grantInnate(UniqueSkills.REFLECTOR.get(), true);
        if (isAwakened() && !reverserReady && !isClone())
            reverserReady = grantInnate(UniqueSkills.REVERSER.get(), true);
        if (poolReady)
            return;
        if (!hasForm()) {
            EnergyHelper.setMaxMagicule(this, 100000);
            EnergyHelper.setMaxAura(this, 50000);
            IExistence existence = TensuraStorages.getExistenceFrom(this);
            if (existence != null) {
                existence.setMagicule(100000d);
                existence.setAura(50000d);
                poolReady = true;
            }
            BossSupport.setBase(this, Attributes.MAX_HEALTH, TBConfig.CHANGELING_MAX_HEALTH.get(), true);
        } else {
            poolReady = true;
        }
    }

    /**
     * Leaves an existing skill untouched and always returns true; a new instance starts at max
     * mastery with the requested toggle state.
     */
    private boolean grantInnate(ManasSkill skill, boolean toggled) {
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        if (storage.getSkill(skill).isPresent())
            return true;
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.setMastery(skill.getMaxMastery());
        instance.setToggled(toggled);
        storage.updateSkill(instance, true);
        return true;
    }

    /**
     * Refuses on the client, for clones, without Reflector, while any transform or shapeshift
     * runs, or during the switch cooldown when the snapshot is current. A stale snapshot may
     * therefore be replaced at once.
     */
    public boolean beginCopy(LivingEntity source) {
        if (level().isClientSide()
                || isClone()
                || !canHit(source)
                || !hasReflector()
                || transforming()
                || getMove() == ChangelingMove.SHAPESHIFT
                || switchCooldown > 0 && skillSnapshotCurrent)
            return false;
        // Held skills and copied moves are closed before their source skills are forgotten by the
        // snapshot.
        cancelCombat();
        copySnapshot(source);
        startMove(ChangelingMove.SHAPESHIFT);
        // 200 ticks before a new target can trigger another copy through tick.
        switchCooldown = 200;
        playSound(SoundEvents.FIRECHARGE_USE, 1f, 0.65f);
        return true;
    }

    // Copies a skill instance as a permanent, ready-to-use skill without plunder markers.
    private static ManasSkillInstance mirrored(ManasSkillInstance original) {
        ManasSkillInstance result = original.copy();
        result.setRemoveTime(-1);
        result.setCoolDowns(0);
        CompoundTag tag = result.getOrCreateTag();
        tag.remove("plunder");
        tag.remove("Plunder");
        tag.remove("plundered");
        return result;
    }

    /**
     * Also used by copyEcho. The health ratio is kept across the change in max health: at 800 of
     * 1600 the ratio is 0.5, so a copy whose max health is 400 ends at 200.
     */
    public void copySnapshot(LivingEntity source) {
        cancelCombat();
        initialize();
        float hpRatio = getHealth() / getMaxHealth();
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        // Forgets only what the last snapshot added, and never the two signature skills, so innate
        // and alignment skills stay.
        for (ResourceLocation id : Set.copyOf(copiedSkills))
            if (!id.equals(UniqueSkills.REFLECTOR.getId()) && !id.equals(UniqueSkills.REVERSER.getId()))
                storage.forgetSkill(id);
        copiedSkills.clear();
        for (ManasSkillInstance original : List.copyOf(SkillAPI.getSkillsFrom(source).getLearnedSkills())) {
            // Skips skills tagged as not plunderable, temporary skills, and, when copying another
            // Changeling, magic that Changeling is not itself allowed to use.
            if (original.is(TensuraSkillTags.NO_PLUNDERING)
                    || original.isTemporarySkill()
                    || original.getSkill() instanceof Magic magic
                    && source instanceof ChangelingEntity mirror
                    && !mirror.allowsMagic(magic))
                continue;
            ResourceLocation id = original.getSkillId();
            // The signature skills are never copied from the source; this entity gets them from
            // grantInnate, and clones get them in copyEcho.
            if (id.equals(UniqueSkills.REFLECTOR.getId())
                    || id.equals(UniqueSkills.REVERSER.getId()))
                continue;
            storage.updateSkill(mirrored(original), true);
            copiedSkills.add(id);
        }
        skillSnapshotCurrent = true;
        IExistence origin = TensuraStorages.getExistenceFrom(source);
        IExistence
                existence = TensuraStorages.getExistenceFrom(this);
        copyAttributesAndGear(source);
        // An awakened copier takes the reversed alignment of its source; a HOLY source gives
        // MAJIN, while the source's own alignment is kept as the original.
        originalAlignment = origin == null ? Alignment.DEFAULT : origin.getAlignment();
        if (existence != null) {
            existence.setAlignment(isAwakened() ? reversed(originalAlignment) : originalAlignment);
            existence.setOriginalAlignment(originalAlignment);
            // Energy and spiritual health come from the source's storage, or from this entity's
            // own maximums when the source has no storage.
            existence.setMagicule(origin == null ? EnergyHelper.getMaxMagicule(this) : origin.getMagicule());
            existence.setAura(origin == null ? EnergyHelper.getMaxAura(this) : origin.getAura());
            existence.setSpiritualHealth(origin == null
                    ? getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH)
                    : origin.getSpiritualHealth());
        }
        // Copying a Changeling that already has a form keeps that form, so chains of copies show
        // the first body rather than a Changeling.
        entityData.set(FORM, source instanceof ChangelingEntity mirror && mirror.hasForm()
                    ? mirror.copiedType()
                    : BuiltInRegistries.ENTITY_TYPE.getKey(source.getType()).toString());
        entityData.set(PROFILE, source instanceof ChangelingEntity mirror ? mirror.copiedProfile()
                : source instanceof Player ? Optional.of(source.getUUID()) : Optional.empty());
        entityData.set(PROFILE_NAME, source instanceof ChangelingEntity mirror ? mirror.copiedProfileName()
                : source instanceof Player p ? p.getGameProfile().getName() : "");
        entityData.set(SKIN, source instanceof ChangelingEntity mirror ? mirror.copiedSkin()
                : source instanceof OtherworlderEntity human ? human.getTextureLocation().toString()
                : "");
        CompoundTag saved = new CompoundTag();
        source.saveWithoutId(saved);
        CompoundTag appearance = new CompoundTag();
        // Only these keys are carried over from the source's saved data; when the source is a
        // Changeling its own appearance tag is used instead.
        for (String key : List.of("Variant", "variant", "Color", "CollarColor", "CatType", "Type", "Size", "Age",
                "IsBaby", "Sheared", "Profession", "VillagerData", "Awakened"))
            if (saved.contains(key))
                appearance.put(key, saved.get(key).copy());
        entityData.set(APPEARANCE,
                source instanceof ChangelingEntity mirror ? mirror.appearance() : appearance);
        // The stored size has the source's scale and width and height multipliers divided out; a
        // source 1.2 wide at scale 2 stores 0.6. The 0.01 floors prevent division by zero, and the
        // results are clamped to 0.1–12 wide and 0.1–16 tall.
        EntityDimensions dimensions = source.getDimensions(source.getPose());
        float scale = Math.max(0.01f, source.getScale());
        float widthScale = scale
                * Math.max(0.01f, (float) source.getAttributeValue(TensuraAttributes.WIDTH_MULTIPLIER));
        float heightScale = scale
                * Math.max(0.01f, (float) source.getAttributeValue(TensuraAttributes.HEIGHT_MULTIPLIER));
        entityData.set(WIDTH, Mth.clamp(dimensions.width() / widthScale, 0.1f, 12f));
        entityData.set(HEIGHT, Mth.clamp(dimensions.height() / heightScale, 0.1f, 16f));
        entityData.set(EYE, Mth.clamp(dimensions.eyeHeight() / heightScale, 0.01f, 16f));
        refreshDimensions();
        copiedFrom = source.getUUID();
        copiesMade++;
        poolReady = true;
        // Copying attributes wiped the awakening modifiers, so they are reapplied here, then
        // alignment spells are granted for the new alignment.
        if (isAwakened()) {
            applyAwakenBonuses();
            learnAlignmentMagic();
        }
        // Clones are kept at 1 health; others keep the health ratio measured before the copy.
        setHealth(isClone() ? 1f : getMaxHealth() * hpRatio);
        // A fresh copied-move set for the new form; the old one was closed by cancelCombat at the
        // top.
        copiedMoves = new CopyBossMoves(this);
    }

    private void copyAttributesAndGear(LivingEntity source) {
        // Every registered attribute is reset; those the source has get its base value and
        // modifiers, and the rest fall back to this class's defaults or the attribute default.
        AttributeSupplier defaults = createAttributes().build();
        // Energy maximums are copied first so the remaining attributes see the copied pools.
        for (Holder.Reference<Attribute> attribute : BuiltInRegistries.ATTRIBUTE.holders()
                .sorted(Comparator.comparingInt(
                        a -> a.equals(TensuraAttributes.MAX_MAGICULE) || a.equals(TensuraAttributes.MAX_AURA) ? 0
                                : 1))
                .toList()) {
            AttributeInstance destination = getAttribute(attribute);
            if (destination == null)
                continue;
            destination.removeModifiers();
            AttributeInstance from = source.getAttribute(attribute);
            if (from != null) {
                destination.setBaseValue(from.getBaseValue());
                for (AttributeModifier modifier : from.getModifiers()) {
                    // A source's awakening modifiers are kept under renamed ids, leaving the
                    // VITALITY and CHANT ids free for applyAwakenBonuses to add this entity's own.
                    if (modifier.id().equals(VITALITY) || modifier.id().equals(CHANT))
                        modifier = new AttributeModifier(
                                TensuraAllTheBosses.id("mirrored_" + modifier.id().getPath()),
                                modifier.amount(),
                                modifier.operation());
                    destination.addOrReplacePermanentModifier(modifier);
                }
            } else {
                destination.setBaseValue(defaults.hasAttribute(attribute)
                        ? defaults.getBaseValue(attribute)
                        : attribute.value().getDefaultValue());
            }
        }
        getAttribute(Attributes.MAX_HEALTH).removeModifier(VITALITY);
        getAttribute(TensuraAttributes.CHANT_SPEED).removeModifier(CHANT);
        // Each slot gets a copy of the source's item, so changes to one side's stack do not reach
        // the other.
        for (EquipmentSlot slot : EquipmentSlot.values())
            setItemSlot(slot, source.getItemBySlot(slot).copy());
    }

    /**
     * Swaps HOLY with MAJIN and DEFAULT with CHAOS; applying it twice gives back the input.
     */
    public static Alignment reversed(Alignment alignment) {
        return switch (alignment) {
            case HOLY -> Alignment.MAJIN;
            case MAJIN -> Alignment.HOLY;
            case DEFAULT -> Alignment.CHAOS;
            case CHAOS -> Alignment.DEFAULT;
        };
    }

    /**
     * Reads the live alignment from the existence storage, falling back to the stored original
     * when there is none.
     */
    public Alignment combatAlignment() {
        IExistence e = TensuraStorages.getExistenceFrom(this);
        return e == null ? originalAlignment : e.getAlignment();
    }

    /**
     * With ADD_MULTIPLIED_TOTAL, max health is multiplied by 1.25, so 1600 becomes 2000, and chant
     * speed is doubled; clones get neither.
     */
    private void applyAwakenBonuses() {
        if (isClone())
            return;
        BossSupport.putModifier(this, Attributes.MAX_HEALTH, VITALITY, 0.25,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        BossSupport.putModifier(this, TensuraAttributes.CHANT_SPEED, CHANT, 1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /**
     * Three spells per alignment; allowsMagic lets an awakened Changeling cast these even when
     * they were not copied.
     */
    public List<AnalystSpell> alignmentSpells() {
        return switch (combatAlignment()) {
            case HOLY -> List.of(AnalystSpell.SOLAR_WAVE, AnalystSpell.AERIAL_BLADE, AnalystSpell.FULL_RECOVERY);
            case MAJIN -> List.of(AnalystSpell.HELLFIRE, AnalystSpell.TRUE_DARKNESS, AnalystSpell.DARK_CUBE);
            case DEFAULT -> List.of(AnalystSpell.EARTH_SPIKES, AnalystSpell.SPIRITUAL_WATER_CUTTER,
                    AnalystSpell.FULL_RECOVERY);
            case CHAOS -> List.of(AnalystSpell.DIMENSION_CUTTER, AnalystSpell.ELECTRO_BLAST,
                    AnalystSpell.LIGHTNING_LANCE);
        };
    }

    private void learnAlignmentMagic() {
        for (AnalystSpell spell : alignmentSpells())
            grantInnate(spell.magic(), false);
    }

    /**
     * RECOVERY_FROM and RECOVERY_TICKS are set from getMove before MOVE is overwritten, so they
     * describe the move being left: leaving CLONES gives a 14-tick recovery, leaving MELEE 8.
     */
    private void startMove(ChangelingMove move) {
        if (move == ChangelingMove.RECOVER)
            entityData.set(RECOVERY_FROM, getMove().ordinal());
        if (move == ChangelingMove.CAST)
            entityData.set(CHANT_PROGRESS, 0f);
        if (move == ChangelingMove.RECOVER)
            entityData.set(RECOVERY_TICKS, switch (getMove()) {
                case MELEE, CAST -> 8;
                case NATIVE_SKILL -> 10;
                case CLONES -> 14;
                case SHAPESHIFT, COPIED_MOVE -> 20;
                default -> 12;
            });
        moveTick = 0;
        entityData.set(MOVE, move.ordinal());
        entityData.set(MOVE_TICKS, 0);
        if (move != ChangelingMove.NONE)
            BattleTelemetry.move(this, move);
    }

    /**
     * Only from NONE with a visible, hittable target; the target's position is captured for the
     * dodge check at the hit tick.
     */
    public boolean beginMelee(LivingEntity target) {
        if (getMove() != ChangelingMove.NONE || !canHit(target) || !hasLineOfSight(target))
            return false;
        lockedTarget = target;
        lockedPoint = target.position();
        startMove(ChangelingMove.MELEE);
        return true;
    }

    /**
     * Writes the tick count, runs the move's timeline, then counts the move's duration unless a
     * handler already switched moves.
     */
    private void tickMove() {
        ChangelingMove move = getMove();
        if (move == ChangelingMove.NONE)
            return;
        int t = moveTick;
        entityData.set(MOVE_TICKS, t);
        switch (move) {
            case MELEE -> {
                // For 8 ticks the strike tracks the target; after that lockedPoint is frozen and
                // marked with particles.
                if (t < 8 && lockedTarget != null) {
                    face(lockedTarget);
                    lockedPoint = lockedTarget.position();
                }
                if (t == 8)
                    particles(GREEN, lockedPoint.add(0, 0.6, 0), 10, 0.35);
                // At tick 12 the hit lands only if the target is still in reach and has moved less
                // than 1.5 blocks (the root of 2.25) from the frozen point, so stepping away
                // during the windup avoids it.
                if (t == 12
                        && lockedTarget != null
                        && canHit(lockedTarget)
                        && hasLineOfSight(lockedTarget)
                        && distanceTo(lockedTarget) < Math.max(2.5,
                                getBbWidth() + lockedTarget.getBbWidth())
                        && lockedTarget.position().distanceToSqr(lockedPoint) < 2.25) {
                    swing(InteractionHand.MAIN_HAND);
                    doHurtTarget(lockedTarget);
                }
            }
            case CAST -> tickSpells();
            case NATIVE_SKILL -> tickNativeSkill(t);
            case CLONES -> {
                // The flame rises over the first 20 ticks and the clones appear at tick 24; this
                // runs without first checking whether summonClones will succeed.
                if (t < 20)
                    greenFlame(t / 40f);
                if (t == 24)
                    summonClones();
            }
            case SHAPESHIFT -> {
                getNavigation().stop();
                // Horizontal velocity is zeroed so the shapeshift plays in place; vertical
                // movement is kept so the entity can still fall.
                setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
                greenFlame(t / 80f);
                if (t == 40)
                    playSound(SoundEvents.BLAZE_SHOOT, 0.8f, 1.6f);
            }
            case COPIED_MOVE -> {
                // Aborted after 240 ticks or once the target is gone or can no longer be hit.
                if (copiedMoves == null
                        || t > 240
                        || getTarget() == null
                        || !canHit(getTarget())) {
                    cancelCombat();
                    startMove(ChangelingMove.RECOVER);
                    return;
                }
                copiedMoves.tick();
                // Once the copied moves stop being busy, after the first 8 ticks, the set is kept
                // in completedCopies so its leftover effects keep ticking, and the move goes
                // straight to NONE with no recovery.
                if (!copiedMoves.busy() && t > 8) {
                    copiedMoves.retire();
                    completedCopies.add(copiedMoves);
                    copiedMoves = null;
                    startMove(ChangelingMove.NONE);
                    idleDelay = 0;
                    return;
                }
            }
            case AWAKEN -> tickAwaken(t);
            case PHASE_SHIFT -> {
                getNavigation().stop();
                if (t == 24)
                    burst(1.8f);
            }
            default -> {
            }
        }
        // A handler that started another move owns the counter now, so the duration logic below
        // must not run.
        if (getMove() != move)
            return;
        // When the duration runs out, AWAKEN finishes awakening, RECOVER and PHASE_SHIFT return to
        // NONE with a short idle delay (4 after a phase shift, 2 after recovery), and every other
        // move enters RECOVER. A negative duration just keeps counting until the move's handler
        // ends it.
        int duration = move == ChangelingMove.RECOVER ? getRecoveryDuration() : move.duration;
        if (duration > 0 && ++moveTick >= duration) {
            if (move == ChangelingMove.AWAKEN)
                finishAwakening();
            else if (move == ChangelingMove.SHAPESHIFT)
                startMove(ChangelingMove.RECOVER);
            else if (move == ChangelingMove.RECOVER || move == ChangelingMove.PHASE_SHIFT) {
                startMove(ChangelingMove.NONE);
                idleDelay = move == ChangelingMove.PHASE_SHIFT ? 4 : 2;
            } else
                startMove(ChangelingMove.RECOVER);
        } else if (move.duration < 0)
            moveTick++;
    }

    @Override
    public void tick() {
        super.tick();
        // All combat logic is server-only; clients only read the synched state.
        if (level().isClientSide() || !isAlive())
            return;
        initialize();
        clones.removeIf(Entity::isRemoved);
        memory.tick(tickCount);
        completedCopies.removeIf(copy -> !copy.tickResiduals());
        if (idleDelay > 0)
            idleDelay--;
        if (cloneCooldown > 0)
            cloneCooldown--;
        if (dodgeCooldown > 0)
            dodgeCooldown--;
        if (switchCooldown > 0)
            switchCooldown--;
        if (normalSkillCooldown > 0)
            normalSkillCooldown--;
        LivingEntity target = getTarget();
        // Targets that cannot be hit or are over 64 blocks away are dropped and any move in
        // progress is cancelled.
        if (target != null && (!canHit(target) || distanceToSqr(target) > 64 * 64)) {
            cancelCombat();
            setTarget(null);
            target = null;
        }
        // A copy starts when there is no form yet, when the snapshot is stale, or when the target
        // differs from the last source and the switch cooldown has run out.
        if (!isClone()
                && target != null
                && getMove() == ChangelingMove.NONE
                && hasReflector()
                && (!hasForm()
                || !skillSnapshotCurrent
                || !target.getUUID().equals(copiedFrom) && switchCooldown == 0))
            beginCopy(target);
        if (!transforming() && getMove() != ChangelingMove.SHAPESHIFT && !isClone()) {
            // Health at or below 30% gives phase 2 and at or below 65% phase 1; 1000 of 1600 is
            // 0.625, so phase 1. Only a rise triggers PHASE_SHIFT.
            int phase = getHealth() / getMaxHealth() <= 0.30f ? 2
                    : getHealth() / getMaxHealth() <= 0.65f ? 1 : 0;
            if (phase > getPhase()) {
                cancelCombat();
                entityData.set(PHASE, phase);
                startMove(ChangelingMove.PHASE_SHIFT);
            }
        }
        // Dodging is only tried while idle, so it never interrupts a move.
        if (!isNoAi() && getMove() == ChangelingMove.NONE)
            evadeProjectiles();
        tickMove();
        bossEvent.setName(getDisplayName());
        bossEvent.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0f, 1f));
        // Shown only while there is a target or an awakening runs, and never for clones.
        bossEvent.setVisible(!isClone() && (target != null || getMove() == ChangelingMove.AWAKEN));
    }

    public void face(LivingEntity target) {
        lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        // Head and body yaw are snapped to the new facing so the turn is instant.
        yHeadRot = yBodyRot = getYRot();
    }

    /**
     * Folds armor and every spell's defense score into one number, so combat memory can tell when
     * the same target's defenses changed.
     */
    private int fingerprint(LivingEntity target) {
        int result = target.getArmorValue();
        for (AnalystSpell spell : AnalystSpell.values())
            result = result * 31 + spell.defenseScore(target, 0f);
        return result;
    }

    private boolean allowsMagic(Magic magic) {
        // A copied magic counts only while the snapshot is current; an awakened Changeling may
        // also use its alignment spells.
        if (skillSnapshotCurrent && copiedSkills.contains(magic.getRegistryName()))
            return true;
        return isAwakened() && alignmentSpells().stream().anyMatch(spell -> spell.magic() == magic);
    }

    /**
     * Support spells return at once when they fit: healing below 45% health, or a barrier within 6
     * blocks when none is active. Offensive spells are scored, and the highest score wins.
     */
    public @Nullable AnalystSpell chooseSpell(LivingEntity target) {
        AnalystSpell best = null;
        double score = -1;
        boolean healing = getHealth() < getMaxHealth() * 0.45f;
        for (AnalystSpell spell : AnalystSpell.values()) {
            if (spell == AnalystSpell.FREEZE
                    || !allowsMagic(spell.magic())
                    || tickCount < spellReady[spell.ordinal()]
                    || Arrays.asList(spells).contains(spell))
                continue;
            Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(this)
                    .getSkill(spell.magic());
            if (instance.isEmpty() || instance.get().onCoolDown(0) || !instance.get().canActivateSkill(this, 0))
                continue;
            if (spell.support()) {
                if (healing
                        && (spell == AnalystSpell.HEALING
                        || spell == AnalystSpell.FULL_RECOVERY))
                    return spell;
                if (distanceToSqr(target) < 36
                        && spell == AnalystSpell.BARRIER
                        && !hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER)))
                    return spell;
                continue;
            }
            if (distanceToSqr(target) > spell.range() * spell.range())
                continue;
            if (spell.defenseScore(target, 0f) >= 100)
                continue;
            if (memory.ineffective(target, spell, fingerprint(target)))
                continue;
            if (spell.control() && spell.controlApplied(target))
                continue;
            // The memory estimate is divided by one plus the cast time in seconds, so an estimate
            // of 30 with a 40-tick cast gives 30 / 3 = 10; a partial defense cuts that to 3.
            double value = memory.estimate(target, spell, fingerprint(target), spell.expectedDamage());
            value /= 1.0 + spell.magic().getCastingTime(instance.get(), this) / 20.0;
            value *= spell.defenseScore(target, 0f) > 0 ? 0.30 : 1.0;
            // Control spells are worth double against a moving target, spiritual magic half again
            // against a blocking one, and alignment spells 30% more once Reverser is present.
            if (spell.control() && target.getDeltaMovement().horizontalDistanceSqr() > 0.03)
                value *= 2.0;
            if (target.isBlocking() && spell.magic().getType() == Magic.MagicType.SPIRITUAL)
                value *= 1.5;
            if (hasReverser() && alignmentSpells().contains(spell))
                value *= 1.3;
            if (value > score) {
                score = value;
                best = spell;
            }
        }
        return best;
    }

    public boolean startCast(AnalystSpell spell, LivingEntity target) {
        // Picks slot 0 when free, slot 1 only when slot 0 is taken and Mathematician is learned,
        // and otherwise gives -1, which refuses the cast.
        int slot = spells[0] == null
                ? 0
                : spells[1] == null
                && SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.MATHEMATICIAN.get())
                .isPresent()
                ? 1
                : -1;
        if (slot < 0
                || !allowsMagic(spell.magic())
                || !canHit(target)
                || !hasLineOfSight(target)
                || getMove() != ChangelingMove.NONE && getMove() != ChangelingMove.CAST
                || tickCount < spellReady[spell.ordinal()]
                || spell == AnalystSpell.FREEZE)
            return false;
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        Optional<ManasSkillInstance> instance = storage.getSkill(spell.magic());
        if (instance.isEmpty() || instance.get().onCoolDown(0) || !instance.get().canActivateSkill(this, 0))
            return false;
        castTarget = target;
        aim(spell);
        IAbility ability = TensuraStorages.getAbilityFrom(this);
        // The spell is put in the ability slot before the hold starts; the cooldown is charged
        // only once the hold has begun.
        if (ability != null)
            ability.setAbilitySlot(slot, spell.magic(), 0);
        if (!storage.startHoldSkill(instance.get(), slot, 0))
            return false;
        spells[slot] = spell;
        observedSpell[slot] = false;
        spellReady[spell.ordinal()] = tickCount + spell.cooldown;
        if (getMove() != ChangelingMove.CAST)
            startMove(ChangelingMove.CAST);
        BattleTelemetry.move(this, spell);
        return true;
    }

    private void aim(AnalystSpell spell) {
        // Support spells aim straight down at the caster; others face the cast target.
        if (spell.support())
            setXRot(90f);
        else if (castTarget != null)
            face(castTarget);
    }

    private void tickSpells() {
        // The cast is dropped to recovery if the target is lost, changes, leaves sight, or the
        // caster is vine bound, or after 240 ticks.
        if (castTarget == null
                || !canHit(castTarget)
                || !hasLineOfSight(castTarget)
                || castTarget != getTarget()
                || BossSupport.isVineBound(this)
                || moveTick > 240) {
            cancelCombat();
            startMove(ChangelingMove.RECOVER);
            return;
        }
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        float progress = 0f;
        for (int slot = 0; slot < spells.length; slot++) {
            AnalystSpell spell = spells[slot];
            if (spell == null)
                continue;
            aim(spell);
            int channel = slot;
            Optional<ManasSkillInstance> instance = storage.getSkill(spell.magic());
            // Held time is the longest duration among held entries matching this spell in mode 0
            // on this slot's channel; no entry means the hold ended, so the slot is cleared.
            int held = storage.getHeldSkills().stream()
                    .filter(s -> s.matches(spell.magic(), 0, channel))
                    .mapToInt(s -> s.getDuration())
                    .max()
                    .orElse(-1);
            if (instance.isEmpty() || held < 0) {
                spells[slot] = null;
                continue;
            }
            int chant = spell.magic().getCastingTime(instance.get(), this);
            // Held 15 of a 30-tick chant gives 0.5; the synched value is the larger of the two
            // slots.
            progress = Math.max(progress, Math.clamp(held / (float) Math.max(1, chant), 0f, 1f));
            if (held < chant)
                continue;
            // The release is reported to memory once per cast and only for offensive spells.
            if (!observedSpell[slot] && !spell.support()) {
                memory.released(castTarget, spell, fingerprint(castTarget), tickCount);
                observedSpell[slot] = true;
            }
            // After chant plus sustain, support, projectile and control spells release at once;
            // other spells wait until the target's invulnerableTime is at most 10, since above
            // that only damage beyond the last hit is applied.
            if (held >= chant + spell.sustainTicks()
                    && (spell.support()
                    || spell.projectile()
                    || spell.control()
                    || castTarget.invulnerableTime <= 10)) {
                storage.handleSkillRelease(instance.get(), slot, 0, true);
                spells[slot] = null;
                skillCasts++;
            }
        }
        entityData.set(CHANT_PROGRESS, progress);
        // With both slots empty the cast is over and the entity recovers.
        if (spells[0] == null && spells[1] == null) {
            castTarget = null;
            startMove(ChangelingMove.RECOVER);
        }
    }

    public void recordSpellDamage(LivingEntity victim, DamageSource source, float amount) {
        // Only damage from a Magic that maps to an AnalystSpell is recorded against the victim.
        ManasSkillInstance instance = ((TensuraDamageSource) source).tensura$getAbilityInstance();
        AnalystSpell spell;
        if (!(instance != null
                && instance.getSkill() instanceof Magic magic
                && (spell = AnalystSpell.of(magic)) != null))
            return;
        memory.damage(victim, spell, amount);
    }

    public boolean beginNativeSkill(LivingEntity target) {
        if (normalSkillCooldown > 0
                || getMove() != ChangelingMove.NONE
                || !canHit(target)
                || !hasLineOfSight(target))
            return false;
        // The choice is made by MirrorNativeSkills; the 100-tick cooldown starts only when a skill
        // was found.
        nativeSkill = MirrorNativeSkills.choose(this, target);
        if (nativeSkill == null)
            return false;
        entityData.set(NATIVE_HELD, nativeSkill.held());
        lockedTarget = target;
        normalSkillCooldown = 100;
        startMove(ChangelingMove.NATIVE_SKILL);
        return true;
    }

    /**
     * Timeline: particles at tick 6; at tick 12 the skill is held in slot 0, cast through
     * Snowgrave's shock, or pressed once; the move ends at 52 ticks for held skills and 20
     * otherwise, releasing a held one.
     */
    private void tickNativeSkill(int t) {
        if (nativeSkill == null
                || lockedTarget == null
                || !canHit(lockedTarget)
                || !hasLineOfSight(lockedTarget)
                || BossSupport.isVineBound(this)) {
            cancelCombat();
            startMove(ChangelingMove.RECOVER);
            return;
        }
        face(lockedTarget);
        getNavigation().stop();
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        Optional<ManasSkillInstance> learned = storage.getSkill(nativeSkill.skill());
        if (learned.isEmpty()) {
            cancelCombat();
            startMove(ChangelingMove.RECOVER);
            return;
        }
        ManasSkillInstance instance = learned.get();
        if (t == 6)
            particles(GREEN, getEyePosition(), 8, 0.20);
        // Cooldown and activation are checked at activation time, so a skill that became unusable
        // during the windup ends in recovery instead.
        if (t == 12) {
            if (instance.onCoolDown(nativeSkill.mode())
                    || !instance.canActivateSkill(this, nativeSkill.mode())) {
                cancelCombat();
                startMove(ChangelingMove.RECOVER);
                return;
            }
            if (nativeSkill.held()) {
                IAbility abilities = TensuraStorages.getAbilityFrom(this);
                if (abilities != null)
                    abilities.setAbilitySlot(0, nativeSkill.skill(), nativeSkill.mode());
                if (!storage.startHoldSkill(instance, 0, nativeSkill.mode())) {
                    cancelCombat();
                    startMove(ChangelingMove.RECOVER);
                    return;
                }
            } else if (nativeSkill.skill() == TBSkills.SNOWGRAVE.get()) {
                if (!((SnowgraveSkill) TBSkills.SNOWGRAVE.get()).castShock(instance, this, lockedTarget)) {
                    cancelCombat();
                    startMove(ChangelingMove.RECOVER);
                    return;
                }
            } else {
                instance.onPressed(this, 0, nativeSkill.mode());
            }
            skillCasts++;
            BattleTelemetry.move(this,
                    "NATIVE_" + nativeSkill.skill().getRegistryName().getPath());
        }
        if (t >= (nativeSkill.held() ? 52 : 20)) {
            if (nativeSkill.held())
                storage.handleSkillRelease(instance, 0, nativeSkill.mode(), true);
            nativeSkill = null;
            lockedTarget = null;
            startMove(ChangelingMove.RECOVER);
        }
    }

    public boolean beginCopiedMove(LivingEntity target) {
        return beginCopiedMove(target, null);
    }

    /**
     * The copied-move set is built lazily if a snapshot did not already make one; the 80-tick gap
     * and the special cast count apply only when a move really starts.
     */
    public boolean beginCopiedMove(LivingEntity target, @Nullable String requestedMove) {
        if (getMove() != ChangelingMove.NONE
                || !canHit(target)
                || tickCount < nextCopiedTick)
            return false;
        if (copiedMoves == null)
            copiedMoves = new CopyBossMoves(this);
        if (!copiedMoves.start(target, requestedMove))
            return false;
        nextCopiedTick = tickCount + 80;
        specialCasts++;
        startMove(ChangelingMove.COPIED_MOVE);
        return true;
    }

    public void syncCopiedPose(String family, int pose, int ticks) {
        entityData.set(FAMILY, family);
        entityData.set(COPIED_POSE, pose);
        entityData.set(COPIED_TICKS, ticks);
    }

    private void evadeProjectiles() {
        // A sitting subordinate stays put, and dodges are limited by a 60-tick cooldown.
        if (hasSubordinateOwner() && isOrderedToSit())
            return;
        if (dodgeCooldown > 0 || BossSupport.isVineBound(this) || isPassenger())
            return;
        // Only moving projectiles within 7 blocks whose owner is neither this entity nor an ally
        // are considered.
        for (Projectile shot : level().getEntitiesOfClass(Projectile.class, getBoundingBox().inflate(7),
                p -> p.getOwner() != null && p.getOwner() != this && !isAlliedTo(p.getOwner()))) {
            Vec3 v = shot.getDeltaMovement();
            if (v.lengthSqr() < 0.02 || !hasLineOfSight(shot))
                continue;
            // Ticks until the shot is closest to our center along its current path.
            double arrival = getBoundingBox().getCenter().subtract(shot.position()).dot(v) / v.lengthSqr();
            // Only shots arriving within 5 ticks whose closest point lies inside the slightly
            // enlarged box count as a threat; a shot 3 blocks away moving 1.5 blocks per tick
            // straight at the centre arrives in 2 ticks.
            if (arrival < 0
                    || arrival > 5
                    || !getBoundingBox().inflate(0.4).contains(shot.position().add(v.scale(arrival))))
                continue;
            // A 2.2-block horizontal step across the shot's path, tried first on one side and then
            // the other.
            Vec3 side = new Vec3(-v.z, 0, v.x).normalize().scale(2.2);
            for (int direction : new int[] { 1, -1 }) {
                Vec3 delta = side.scale(direction);
                boolean safe = true;
                // Checks the path in eight steps: each needs a loaded chunk, a solid floor with no
                // fluid above it, and room for the hitbox.
                for (int step = 1; step <= 8; step++) {
                    Vec3 offset = delta.scale(step / 8.0);
                    BlockPos
                            floor = BlockPos.containing(position().add(offset).add(0, -0.2, 0));
                    if (!level().hasChunkAt(floor)
                            || !level().getBlockState(floor).isSolid()
                            || !level().getFluidState(floor.above()).isEmpty()
                            || !level().noCollision(this, getBoundingBox().move(offset))) {
                        safe = false;
                        break;
                    }
                }
                if (!safe)
                    continue;
                // The sidestep is a direct position change rather than a walk; the flags make the
                // move show to clients at once.
                setPos(position().add(delta));
                getNavigation().stop();
                hasImpulse = true;
                hurtMarked = true;
                dodgeCooldown = 60;
                dodges++;
                particles(GREEN, position().add(0, 1, 0), 12, 0.5);
                return;
            }
        }
    }

    /**
     * Releases held skills along with their attribute modifiers, empties both spell slots, drops
     * locked targets and closes every copied-move set. The move itself is left unchanged, so
     * callers choose the next one.
     */
    public void cancelCombat() {
        for (TickingSkill held : List.copyOf(SkillAPI.getSkillsFrom(this).getHeldSkills()))
            SkillAPI.getSkillsFrom(this).getSkill(held.getSkill())
                    .ifPresent(i -> i.removeAttributeModifiers(this, held.getMode()));
        SkillAPI.getSkillsFrom(this).getHeldSkills().clear();
        SkillStorage.removeTickingSkill(this);
        Arrays.fill(spells, null);
        castTarget = null;
        lockedTarget = null;
        nativeSkill = null;
        if (copiedMoves != null) {
            copiedMoves.close();
            copiedMoves = null;
        }
        completedCopies.forEach(CopyBossMoves::close);
        completedCopies.clear();
        syncCopiedPose("", 0, 0);
    }

    public void onDamageTaken(float amount) {
        // Only hits of at least 2% of max health interrupt, 32 at 1600 max; the interrupted move
        // goes to recovery.
        if (amount < getMaxHealth() * 0.02)
            return;
        if (getMove() == ChangelingMove.CAST
                || getMove() == ChangelingMove.COPIED_MOVE
                || getMove() == ChangelingMove.NATIVE_SKILL) {
            cancelCombat();
            startMove(ChangelingMove.RECOVER);
        }
    }

    /**
     * Damage that bypasses invulnerability passes unchanged, transforms take none, and other hits
     * are capped at max health times the configured fraction, so 0.05 on 1600 caps a hit at 80.
     */
    public float capIncoming(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return amount;
        if (transforming())
            return 0f;
        return Math.min(amount,
                getMaxHealth()
                        * TBConfig.CHANGELING_MAX_DAMAGE_PER_HIT.get().floatValue());
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && transforming()
                || super.isInvulnerableTo(source);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide())
            return super.hurt(source, amount);
        // A hittable attacker becomes the target unless a transform is running.
        if (source.getEntity() instanceof LivingEntity attacker && canHit(attacker)
                && !transforming())
            setTarget(attacker);
        // When telemetry tracks this boss, the real damage call runs inside its damage hook.
        return BattleTelemetry.tracked(this)
                ? BattleTelemetry.damage(this, source, amount, () -> super.hurt(source, amount))
                : super.hurt(source, amount);
    }

    @Override
    public void heal(float amount) {
        // Health is read before healing so telemetry can compare.
        float before = getHealth();
        super.heal(amount);
        BattleTelemetry.healed(this, amount, before);
    }

    @Override
    public boolean canAwaken() {
        return !isClone() && isAlive() && !isAwakened() && getMove() != ChangelingMove.AWAKEN;
    }

    @Override
    public boolean isAwakened() {
        return entityData.get(AWAKENED);
    }

    @Override
    public @Nullable SoundEvent awakenedMusic() {
        return null;
    }

    @Override
    public @Nullable Item awakenedDisc() {
        return null;
    }

    /**
     * Saves the current height and gravity setting first; skipping the animation finishes at once
     * without turning off gravity.
     */
    @Override
    public void awaken(boolean skipAnimation) {
        if (level().isClientSide() || !canAwaken())
            return;
        cancelCombat();
        getNavigation().stop();
        anchorY = getY();
        previousGravity = isNoGravity();
        setDeltaMovement(Vec3.ZERO);
        if (skipAnimation) {
            finishAwakening();
            return;
        }
        startMove(ChangelingMove.AWAKEN);
        setNoGravity(true);
        BossSupport.say(this, "tensuraallthebosses.changeling.line.awaken",
                ChatFormatting.GREEN, ChatFormatting.WHITE, 32);
        playSound(SoundEvents.BEACON_ACTIVATE, 1.2f, 0.55f);
    }

    private void tickAwaken(int t) {
        getNavigation().stop();
        setNoGravity(true);
        fallDistance = 0f;
        // Between ticks 32 and 119 the goal is 4 blocks above the anchor, otherwise the anchor
        // itself. Lift is 15% of the gap clamped to −0.2..0.16, so 4 blocks below the goal gives
        // 0.16, and lift is zeroed when it would collide.
        double goal = t < 120 && t >= 32 ? anchorY + 4 : anchorY;
        double lift = Mth.clamp((goal - getY()) * 0.15, -0.2, 0.16);
        if (!level().noCollision(this, getBoundingBox().move(0, lift, 0)))
            lift = 0;
        setDeltaMovement(0, lift, 0);
        hurtMarked = true;
        hasImpulse = true;
        greenFlame(t / 160f);
        if (t >= 64 && t < 140) {
            // Six particles circle the entity on a ring that shrinks from 3.5 blocks at tick 64;
            // at tick 109 the radius is 1.75.
            double radius = 3.5 * (1.0 - (t - 64) / 90.0);
            for (int i = 0; i < 6; i++) {
                double a = t * 0.13 + i * Math.PI / 3;
                particles(i % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.SOUL,
                        position().add(Math.cos(a) * radius, 1.2 + Math.sin(a * 2) * 0.4,
                                Math.sin(a) * radius),
                        1, 0.03);
            }
        }
        if (t == 40 || t == 100)
            playSound(SoundEvents.RESPAWN_ANCHOR_CHARGE, 1f, t == 40 ? 0.7f : 1.4f);
        if (t == 140) {
            burst(4f);
            playSound(SoundEvents.TOTEM_USE, 1.3f, 0.75f);
        }
    }

    /**
     * AWAKENED is set before initialize so Reverser is granted. Alignment is reversed, pools and
     * health refilled, the phase reset to 0, gravity restored, and clones held back for 80 ticks.
     */
    private void finishAwakening() {
        entityData.set(AWAKENED, true);
        initialize();
        applyAwakenBonuses();
        IExistence e = TensuraStorages.getExistenceFrom(this);
        if (e != null) {
            e.setOriginalAlignment(originalAlignment);
            e.setAlignment(reversed(originalAlignment));
            e.setSpiritualHealth(getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
            e.setMagicule(EnergyHelper.getMaxMagicule(this));
            e.setAura(EnergyHelper.getMaxAura(this));
        }
        learnAlignmentMagic();
        setHealth(getMaxHealth());
        entityData.set(PHASE, 0);
        setCustomName(Component.translatable("entity.tensuraallthebosses.changeling.awakened"));
        setCustomNameVisible(true);
        setNoGravity(previousGravity);
        setDeltaMovement(Vec3.ZERO);
        fallDistance = 0f;
        cloneCooldown = 80;
        startMove(ChangelingMove.NONE);
        idleDelay = 20;
        burst(2f);
        playSound(SoundEvents.BEACON_ACTIVATE, 1.4f, 0.8f);
    }

    /**
     * Needs Reverser, a form and no cooldown. Fills up to the configured limit, trying up to eight
     * spots per clone on a 2.5-block circle; clone i starts at angle i/limit of a turn, and each
     * retry turns 45°.
     */
    public boolean summonClones() {
        if (isClone()
                || !hasReverser()
                || !hasForm()
                || cloneCooldown > 0
                || !(level() instanceof ServerLevel server))
            return false;
        clones.removeIf(Entity::isRemoved);
        int count = TBConfig.CHANGELING_CLONE_LIMIT.get();
        for (int i = clones.size(); i < count; i++) {
            ChangelingCloneEntity echo = new ChangelingCloneEntity(TBEntities.CHANGELING_CLONE.get(),
                    server);
            echo.initialize(this, TBConfig.CHANGELING_CLONE_LIFETIME.get());
            boolean placed = false;
            for (int attempt = 0; attempt < 8; attempt++) {
                double a = i * Math.PI * 2 / count + attempt * Math.PI / 4;
                Vec3 point = position().add(Math.cos(a) * 2.5, 0, Math.sin(a) * 2.5);
                echo.setPos(point);
                // A spot needs room for the clone and a solid block under it; clones that cannot
                // be placed or added are discarded.
                if (server.noCollision(echo)
                        && server.getBlockState(BlockPos.containing(point.add(0, -0.2, 0))).isSolid()) {
                    placed = true;
                    break;
                }
            }
            if (placed && server.addFreshEntity(echo))
                clones.add(echo);
            else
                echo.discard();
        }
        // The 400-tick cooldown applies even when no clone was placed; the result reports whether
        // any clone exists, old ones included.
        cloneCooldown = 400;
        return !clones.isEmpty();
    }

    /**
     * Copies the owner's current form, skills, awakened state and signature skills onto this
     * entity, then reduces it to 1 max health with no experience or EP drop. copiedFrom is set to
     * the owner's own source, not the owner.
     */
    protected void copyEcho(ChangelingEntity owner) {
        copySnapshot(owner);
        entityData.set(FORM, owner.copiedType());
        entityData.set(SKIN, owner.copiedSkin());
        entityData.set(PROFILE, owner.copiedProfile());
        entityData.set(PROFILE_NAME, owner.copiedProfileName());
        entityData.set(APPEARANCE, owner.appearance());
        entityData.set(AWAKENED, owner.isAwakened());
        SkillStorage skillStorage = SkillAPI.getSkillsFrom(this);
        for (ManasSkill signature : List.of(UniqueSkills.REFLECTOR.get(), UniqueSkills.REVERSER.get()))
            SkillAPI.getSkillsFrom(owner).getSkill(signature)
                    .ifPresent(i -> skillStorage.updateSkill(mirrored(i), true));
        // Only the owner's chant modifier is carried over; the max health modifiers are removed
        // below.
        AttributeModifier chant = owner.getAttribute(TensuraAttributes.CHANT_SPEED).getModifier(CHANT);
        if (chant != null)
            getAttribute(TensuraAttributes.CHANT_SPEED).addOrReplacePermanentModifier(chant);
        poolReady = true;
        reverserReady = true;
        reflectorReady = true;
        getAttribute(Attributes.MAX_HEALTH).removeModifiers();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(1);
        setHealth(1f);
        xpReward = 0;
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) {
            existence.setSkippingEPDrop(true);
            existence.setAlignment(owner.combatAlignment());
        }
        copiedFrom = owner.copiedFrom;
        startMove(ChangelingMove.NONE);
        refreshDimensions();
    }

    private void greenFlame(float progress) {
        // The flame band sits at a fraction of the body height clamped to 5–95%, so it stays
        // within the body at both ends.
        double band = getBbHeight() * Mth.clamp(progress, 0.05f, 0.95f);
        particles(GREEN, position().add(0, band, 0), 12, getBbWidth() * 0.5);
        particles(ParticleTypes.SMALL_FLAME, position().add(0, band, 0), 3, getBbWidth() * 0.4);
        particles(ParticleTypes.SMOKE, position().add(0, band + 0.2, 0), 4, getBbWidth() * 0.4);
    }

    private void burst(float radius) {
        // 48 particles spaced 7.5 degrees apart on a flat ring at the given radius.
        for (int i = 0; i < 48; i++) {
            double a = i * Math.PI / 24;
            particles(GREEN, position().add(Math.cos(a) * radius, 0.3, Math.sin(a) * radius), 1, 0.05);
        }
    }

    private void particles(ParticleOptions particle, Vec3 p, int count, double spread) {
        // Particles are sent from the server only, with half the spread vertically.
        if (level() instanceof ServerLevel server)
            server.sendParticles(particle, p.x, p.y, p.z, count, spread, spread * 0.5, spread, 0.01);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        if (!isClone())
            bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Removal runs for every viewer, clones included; removing a player that was never added
        // is harmless.
        bossEvent.removePlayer(player);
    }

    /**
     * Shared by death and removal: ends combat, discards every clone, hides the bar and restores
     * gravity if an awakening was in progress.
     */
    private void cleanup() {
        cancelCombat();
        clones.forEach(Entity::discard);
        clones.clear();
        bossEvent.removeAllPlayers();
        if (getMove() == ChangelingMove.AWAKEN)
            setNoGravity(previousGravity);
    }

    @Override
    public void die(DamageSource source) {
        cleanup();
        super.die(source);
    }

    /**
     * Credit goes to a player attacker or else to the player with kill credit; each unique skill
     * this entity still has rolls the configured percent, so 25 gives a 25% chance per skill.
     */
    public void dropSkills(@Nullable Entity attacker) {
        if (level().isClientSide() || isClone())
            return;
        Player player = attacker instanceof Player p ? p
                : getKillCredit() instanceof Player credited ? credited : null;
        if (player == null)
            return;
        for (ManasSkill skill : getUniqueSkills())
            if (SkillAPI.getSkillsFrom(this).getSkill(skill).isPresent()
                    && random.nextFloat() * 100f < TBConfig.CHANGELING_SKILL_DROP_CHANCE.get())
                SkillHelper.learnSkill(player, skill);
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!level().isClientSide())
            cleanup();
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Awakened", isAwakened());
        // "Awakening" lets load finish an awakening that was interrupted by saving.
        tag.putBoolean("Awakening", getMove() == ChangelingMove.AWAKEN);
        tag.putBoolean("ReflectorReady", reflectorReady);
        tag.putBoolean("ReverserReady", reverserReady);
        tag.putBoolean("MirrorPoolReady", poolReady);
        tag.putInt("MirrorPhase", getPhase());
        tag.putString("MirrorForm", copiedType());
        tag.putString("MirrorSkin", copiedSkin());
        copiedProfile().ifPresent(id -> tag.putUUID("MirrorProfile", id));
        tag.putString("MirrorName", copiedProfileName());
        tag.put("MirrorAppearance", appearance());
        if (copiedFrom != null)
            tag.putUUID("MirrorSource", copiedFrom);
        tag.putFloat("MirrorWidth", entityData.get(WIDTH));
        tag.putFloat("MirrorHeight", entityData.get(HEIGHT));
        tag.putFloat("MirrorEye", entityData.get(EYE));
        tag.putString("MirrorAlignment", originalAlignment.name());
        ListTag ids = new ListTag();
        copiedSkills.forEach(id -> ids.add(StringTag.valueOf(id.toString())));
        tag.put("MirrorSkills", ids);
        // Version 1 marks the copied skill list as current; readAdditionalSaveData treats a form
        // without it as stale.
        tag.putInt("MirrorSkillVersion", skillSnapshotCurrent ? 1 : 0);
        tag.putInt("CloneCooldown", cloneCooldown);
        tag.putInt("SwitchCooldown", switchCooldown);
        tag.putBoolean("BeforeAwakenGravity", previousGravity);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A save taken mid-awakening loads as awakened.
        entityData.set(AWAKENED, tag.getBoolean("Awakened") || tag.getBoolean("Awakening"));
        reflectorReady = tag.getBoolean("ReflectorReady");
        reverserReady = tag.getBoolean("ReverserReady");
        poolReady = tag.getBoolean("MirrorPoolReady");
        // Stored values are clamped to their valid ranges, and missing sizes fall back to the
        // synched defaults.
        entityData.set(PHASE, Mth.clamp(tag.getInt("MirrorPhase"), 0, 2));
        entityData.set(FORM, tag.getString("MirrorForm"));
        entityData.set(SKIN, tag.getString("MirrorSkin"));
        entityData.set(PROFILE,
                tag.hasUUID("MirrorProfile") ? Optional.of(tag.getUUID("MirrorProfile"))
                        : Optional.empty());
        entityData.set(PROFILE_NAME, tag.getString("MirrorName"));
        entityData.set(APPEARANCE, tag.getCompound("MirrorAppearance").copy());
        copiedFrom = tag.hasUUID("MirrorSource") ? tag.getUUID("MirrorSource") : null;
        entityData.set(WIDTH,
                tag.contains("MirrorWidth")
                        ? Mth.clamp(tag.getFloat("MirrorWidth"), 0.1f, 12f)
                        : 0.6f);
        entityData.set(HEIGHT, tag.contains("MirrorHeight") ? Mth.clamp(tag.getFloat("MirrorHeight"), 0.1f, 16f)
                : 1.8f);
        entityData.set(EYE, tag.contains("MirrorEye") ? Mth.clamp(tag.getFloat("MirrorEye"), 0.01f, 16f)
                : 1.62f);
        // An unknown or missing alignment name falls back to DEFAULT.
        try {
            originalAlignment = Alignment.valueOf(tag.getString("MirrorAlignment"));
        } catch (IllegalArgumentException ignored) {
            originalAlignment = Alignment.DEFAULT;
        }
        copiedSkills.clear();
        // Type 8 is the NBT string tag; entries that do not parse as resource locations are
        // skipped.
        for (Tag id : tag.getList("MirrorSkills", 8)) {
            ResourceLocation parsed = ResourceLocation.tryParse(id.getAsString());
            if (parsed != null)
                copiedSkills.add(parsed);
        }
        skillSnapshotCurrent = !hasForm() || tag.getInt("MirrorSkillVersion") >= 1;
        cloneCooldown = Mth.clamp(tag.getInt("CloneCooldown"), 0, 400);
        switchCooldown = Mth.clamp(tag.getInt("SwitchCooldown"), 0, 200);
        previousGravity = tag.getBoolean("BeforeAwakenGravity");
        // Gravity is restored here because the awakening float is not resumed.
        if (tag.getBoolean("Awakening"))
            setNoGravity(previousGravity);
        // Any move in progress is dropped on load, and a 20-tick idle delay holds off new moves.
        moveTick = 0;
        entityData.set(MOVE, 0);
        entityData.set(MOVE_TICKS, 0);
        idleDelay = 20;
        refreshDimensions();
    }

    @Override
    public void load(CompoundTag tag) {
        // Runs after readAdditionalSaveData so the flags and alignment are already set, then
        // either completes an interrupted awakening or reapplies the awakening modifiers.
        super.load(tag);
        initialize();
        if (tag.getBoolean("Awakening"))
            finishAwakening();
        else if (isAwakened())
            applyAwakenBonuses();
    }

    // Starts a spell and, when both are offensive and instant, a second one in the free slot.
    private boolean beginSpellPair(AnalystSpell spell, LivingEntity target) {
        if (!startCast(spell, target))
            return false;
        AnalystSpell second = chooseSpell(target);
        // The second spell needs slot 1, so startCast refuses it without Mathematician, and the
        // first cast still counts.
        if (second != null && !second.support() && !spell.support() && spell.sustainTicks() == 0)
            startCast(second, target);
        return true;
    }

    /**
     * Drives all move choices while there is a hittable target; it moves and faces the entity only
     * when no move is running and a form or clone state allows fighting.
     */
    private final class CombatGoal extends Goal {
        CombatGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return getTarget() != null && canHit(getTarget());
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null || !canHit(target))
                return;
            if (getMove() != ChangelingMove.NONE) {
                getNavigation().stop();
                return;
            }
            if (!isClone() && !hasForm())
                return;
            face(target);
            double distance = distanceTo(target);
            // The entity counts as ranged when any learned magic is allowed for it.
            boolean ranged = SkillAPI.getSkillsFrom(ChangelingEntity.this).getLearnedSkills().stream()
                    .anyMatch(i -> i.getSkill() instanceof Magic magic && allowsMagic(magic));
            // A ranged caster within 5 blocks backs off 4 blocks straight away from the target;
            // otherwise it closes in beyond 12 blocks when ranged or 2 when not, faster by 0.1 per
            // phase.
            if (ranged && distance < 5 && !BossSupport.isVineBound(ChangelingEntity.this)) {
                Vec3 away = position().subtract(target.position()).multiply(1, 0, 1).normalize()
                        .scale(4);
                Vec3 point = position().add(away);
                getNavigation().moveTo(point.x, point.y, point.z, 1.1);
            } else if (distance > (ranged ? 12 : 2))
                getNavigation().moveTo(target, 1.1 + getPhase() * 0.1);
            else
                getNavigation().stop();
            if (idleDelay > 0 || !hasLineOfSight(target))
                return;
            // Clone summoning comes first whenever it is possible, ahead of any attack.
            if (!isClone()
                    && hasReverser()
                    && hasForm()
                    && cloneCooldown == 0
                    && cloneCount() < TBConfig.CHANGELING_CLONE_LIMIT.get()) {
                startMove(ChangelingMove.CLONES);
                return;
            }
            AnalystSpell spell = chooseSpell(target);
            // Support spells are always taken; offensive ones are taken when skill casts do not
            // exceed copied-move casts, or on a 55% roll, which balances the two counters.
            if (spell != null
                    && (spell.support()
                    || skillCasts <= specialCasts
                    || random.nextFloat() < 0.55f)
                    && beginSpellPair(spell, target))
                return;
            // After that come a native skill on the same balance rule with a 50% roll, then a
            // copied move, then the spell and native skill without the roll.
            if ((skillCasts <= specialCasts || random.nextFloat() < 0.50f)
                    && beginNativeSkill(target))
                return;
            if (beginCopiedMove(target))
                return;
            if (spell != null && beginSpellPair(spell, target))
                return;
            if (beginNativeSkill(target))
                return;
            // As a last resort it strikes when in reach, otherwise tries a copied move, and
            // failing that walks in.
            if (distance < Math.max(2.5, getBbWidth() + target.getBbWidth()))
                beginMelee(target);
            else if (!beginCopiedMove(target))
                getNavigation().moveTo(target, 1.2);
        }
    }

    @Override
    protected boolean acceptsSubordinateCommands() {
        return !isClone();
    }

    @Override
    protected boolean isSubordinateTransforming() {
        return getMove() == ChangelingMove.AWAKEN;
    }

    @Override
    protected void cancelSubordinateCombat() {
        // Awakening is never interrupted by subordinate commands; otherwise combat ends and the
        // move returns to NONE with no recovery.
        if (isSubordinateTransforming())
            return;
        cancelCombat();
        if (getMove() != ChangelingMove.NONE)
            startMove(ChangelingMove.NONE);
    }
}
