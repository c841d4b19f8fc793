/*
 * Runs a humanoid boss whose fighting is a synced move state machine: a combat goal picks moves
 * through beginMove, customServerAiStep counts down cooldowns, restores composure, keeps the
 * domain going and advances the current move once per server tick, and finishMove chains each move
 * into the next, usually a phase-scaled RECOVER. Incoming damage passes through hurt and hurtBoss,
 * which decide retaliation, move immunity and sidesteps, while adjustIncomingDamage and
 * onDamageTaken apply graded resistance, the per-hit cap and composure loss. Falling health raises
 * the phase from 0 to 2 and queues her domain, a timed sphere that holds, silences and repeatedly
 * cuts everything inside it. A hundred humanoid kills, or a call to awaken, awakens her for good
 * with stronger stats, nullification skills and wider cuts. Clients only read the synced move,
 * phase, domain and awakened values to drive a local move clock, afterimages and particles.
 */
package dev.weltatra.tensuraallthebosses.entity.setsuna;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSubordinateEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
import dev.weltatra.tensuraallthebosses.registry.TBItems;
import dev.weltatra.tensuraallthebosses.registry.TBSounds;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.entity.magic.barrier.BarrierEntity;
import io.github.manasmods.tensura.entity.template.TensuraHumanoidEntity;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The move, phase, domain and awakened flags live in synced entity data so the renderer can read
 * them. Everything else below is server-only working state, and most of it is rebuilt or reset
 * when a move starts or the entity reloads.
 */
public class SetsunaEntity extends BossSubordinateEntity implements AwakenableBoss {
    /**
     * Id of the current SetsunaMove. startMove is the only writer outside loading, and every
     * change resets the client's local move clock in onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Integer> MOVE =
            SynchedEntityData.defineId(SetsunaEntity.class, EntityDataSerializers.INT);
    /**
     * Phase index 0, 1 or 2. checkPhase only ever raises it, and it indexes RECOVERY_SCALE and
     * IDLE_GAP directly, so any value outside 0..2 would throw when a recovery is rolled.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(SetsunaEntity.class, EntityDataSerializers.INT);
    /**
     * Set by openDomain and cleared by endDomain. The domain keeps running on this flag after the
     * DOMAIN move itself has finished.
     */
    private static final EntityDataAccessor<Boolean> DOMAIN_ACTIVE =
            SynchedEntityData.defineId(SetsunaEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * DOMAIN_X, DOMAIN_Y and DOMAIN_Z are float copies of domainCenter for clients. They keep
     * their last values after the domain closes, so getDomainCenter only means something while
     * DOMAIN_ACTIVE is true.
     */
    private static final EntityDataAccessor<Float> DOMAIN_X =
            SynchedEntityData.defineId(SetsunaEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DOMAIN_Y =
            SynchedEntityData.defineId(SetsunaEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DOMAIN_Z =
            SynchedEntityData.defineId(SetsunaEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Flipped once by awaken and restored from the save tag. It switches texture, unique skills,
     * damage scaling, dash reach and domain-style barrier bypass.
     */
    private static final EntityDataAccessor<Boolean> AWAKENED =
            SynchedEntityData.defineId(SetsunaEntity.class, EntityDataSerializers.BOOLEAN);
    /** Length of the current RECOVER move, synced so the client animation can scale to it. */
    private static final EntityDataAccessor<Integer> RECOVERY_TICKS =
            SynchedEntityData.defineId(SetsunaEntity.class, EntityDataSerializers.INT);

    /**
     * Fixed modifier id, so putModifier swaps the kill bonus in place instead of stacking a new
     * one after each kill.
     */
    private static final ResourceLocation KILL_STRENGTH =
            TensuraAllTheBosses.id("kill_strength");
    /**
     * The four awaken ids are fixed for the same reason: applyAwakenBonuses runs both on awakening
     * and on every load, and reusing the ids keeps the bonuses from doubling.
     */
    private static final ResourceLocation AWAKEN_MIGHT = TensuraAllTheBosses.id("awaken_might");
    private static final ResourceLocation AWAKEN_VITALITY = TensuraAllTheBosses.id("awaken_vitality");
    private static final ResourceLocation AWAKEN_ARMOR = TensuraAllTheBosses.id("awaken_armor");
    private static final ResourceLocation AWAKEN_SPEED = TensuraAllTheBosses.id("awaken_speed");

    /** Humanoid kills needed before she awakens on her own. */
    private static final int AWAKEN_KILLS = 100;
    private static final ResourceLocation TEXTURE = TensuraAllTheBosses.id("textures/entity/setsuna.png");
    private static final ResourceLocation AWAKENED_TEXTURE =
            TensuraAllTheBosses.id("textures/entity/setsuna_awakened.png");

    /** Crimson dust used for her charge-ups and kill flourishes. */
    private static final ParticleOptions CRIMSON_DUST =
            new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.16f), 1.6f);

    /** The domain shell reads near-black. */
    private static final ParticleOptions DOMAIN_DUST =
            new DustParticleOptions(new Vector3f(0.0f, 0.0f, 0.0f), 1.6f);

    /** Recovery scale per phase. */
    private static final float[] RECOVERY_SCALE = {1.0f, 0.80f, 0.65f};

    /** Idle ticks after a recovery before the next commitment, per phase. */
    private static final int[] IDLE_GAP = {2, 1, 0};

    /**
     * Composure runs from 0 to this value. The boss bar shows it rounded as a percentage, and
     * reaching 0 triggers a stagger.
     */
    private static final float MAX_COMPOSURE = 100f;
    /** Players below this magicule are not worth her time. */
    private static final double HUNT_MAGICULE = 1e6;
    /** Radius of her domain sphere. */
    public static final float DOMAIN_RADIUS = 15f;
    /** How far above her starting position the domain center, and her hover point, sits. */
    private static final double DOMAIN_HOVER = 7.0;

    /**
     * Players are added as they come into view unless she is an ability-test actor. The bar stays
     * hidden until she has a target or is awakening.
     */
    private final ServerBossEvent bossEvent =
            (ServerBossEvent) new ServerBossEvent(this.getDisplayName(), BossEvent.BossBarColor.RED,
                    BossEvent.BossBarOverlay.NOTCHED_10).setPlayBossMusic(false);
    /**
     * Last composure percentage written into the bar name. Integer.MIN_VALUE never equals a real
     * percentage, so resetting to it forces the name to be rebuilt on the next updateBossBars.
     */
    private int postedComposure = Integer.MIN_VALUE;

    // ==================================================================================
    // Transient state
    // ==================================================================================

    /** Ticks into the current move on the server. */
    private int moveTick;
    /** Rolled recovery length for the in-progress RECOVER move. */
    private int recoverDuration;
    /** Beat of disengagement before the next commitment. */
    private int idleDelay;

    // dash
    @Nullable
    private Vec3 dashFrom;
    /**
     * Planned end point from planDash. dashFrom and dashTo must both be set for tickDash to run at
     * all.
     */
    @Nullable
    private Vec3 dashTo;
    /**
     * Where she actually stopped. It starts at dashFrom and is moved after each dash step, so
     * tickDashRecover lays its delayed cuts along the ground she really covered.
     */
    @Nullable
    private Vec3 dashEnd;
    /**
     * Visual-only preview slash. It is discarded by startMove for any move other than DASH_PREP,
     * and on death, on removal and at the end of an ability test.
     */
    @Nullable
    private SeveranceSlashEntity dashWarning;
    /**
     * Victims already cut during the current dash. It is cleared when a dash begins and whenever a
     * move outside the three dash stages starts.
     */
    private final Set<UUID> dashHits = new HashSet<>();
    /**
     * Set to 140 − 20 × phase in beginDash and clamped to 0..140 on load.
     */
    private int dashCooldown;
    /** Facing committed at dash windup, held through the dash. */
    private float committedYaw;

    // sidestep: whoever she slipped, answered by the counter
    @Nullable
    private LivingEntity counterTarget;

    // tactician state
    private boolean domainQueued;
    /**
     * Set from outside through setFodderStrike. It makes DISMANTLE throw a single quick slash and
     * shortens its recovery from 8 to 6 base ticks.
     */
    private boolean fodderStrike;
    /** The attack she just committed to. */
    private SetsunaMove lastAttack = SetsunaMove.NONE;

    // durability
    private float composure = MAX_COMPOSURE;
    /**
     * Reset by onDamageTaken and raised each server tick. After 50 ticks composure refills; after
     * 100 ticks the once-a-second health regeneration starts.
     */
    private int ticksSinceHurt;
    /**
     * Set to 240 when a stagger ends. While it is above zero, damage cannot wear composure down.
     */
    private int staggerImmunity;
    private int sidestepCooldown;
    private int cageCooldown;
    private int cutterCooldown;
    private int domainCooldown;
    private int worldCutCooldown;
    private int executionCooldown;
    private int blinkCooldown;
    /**
     * One-shot slot filled by captureArmorDamage and emptied by takeCapturedArmorDamage.
     */
    private float capturedArmorDamage;
    /** Fixed sphere center while her domain is open. */
    @Nullable
    private Vec3 domainCenter;

    // structure
    private int noTargetTicks;
    /**
     * Set to 100 by every spoken line. Only the story lines listed in say get past it.
     */
    private int speechCooldown;
    /**
     * Remembers that she had the severance skill, so losing it plays the skill_lost reaction once
     * rather than every second.
     */
    private boolean hadSeverance;

    // awakening / kills
    private boolean metPlayer;
    /**
     * Each prey kill counts here; only humanoid victims also count in humanoidKills, which alone
     * drives self-awakening.
     */
    private int kills;
    private int humanoidKills;
    /** Ground height pinned when AWAKEN begins. */
    private double awakenAnchorY;
    /**
     * Ticks since openDomain. maintainDomain reads the timeline from it and closes the domain when
     * it reaches 599.
     */
    private int domainTicks;
    /** Skills her domain switched off per entity, so they can be switched back on. */
    private final Map<UUID, Set<ResourceLocation>> domainSilenced = new HashMap<>();
    /** Per-victim game time before which a domain slash may not hit again. */
    private final Map<UUID, Long> domainNextHit = new HashMap<>();
    /** Tick gate so the barrier break sound does not play on every pop. */
    private int barrierSoundAt;
    private int severRainCooldown;
    private int bisectionCooldown;
    private int unravelCooldown;
    /**
     * Becomes true once every awakened grant has succeeded, so ensureAwakenedSkills stops
     * retrying. It is not saved, so after a reload the grants run once more.
     */
    private boolean awakenedSkillsReady;

    /** Ghost positions, newest first, drawn by the renderer. */
    public final List<Vec3> afterimages = new ArrayList<>();

    /** Client-side move clock, reset whenever the synced move changes. */
    private int clientMoveTicks;

    public SetsunaEntity(EntityType<? extends SetsunaEntity> entityType, Level level) {
        super(entityType, level);
        this.setCanPickUpLoot(false);
        // Experience dropped on death.
        this.xpReward = 600;
    }

    /**
     * Base stats. The maximum health is replaced by the configured value in finalizeSpawn, and
     * kill and awaken modifiers are layered on top at runtime.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 2400.0)
                .add(Attributes.ARMOR, 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 64.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85)
                .add(Attributes.STEP_HEIGHT, 1.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 100.0)
                .add(TensuraAttributes.AURA_REGENERATION_MULTIPLIER, 4.0)
                .add(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, 4.0);
    }

    public static boolean checkSetsunaSpawnRules(
            EntityType<SetsunaEntity> type,
            ServerLevelAccessor level,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random
    ) {
        // All spawn checks are delegated, with her own spawning config passed in.
        return BossSpawns.checkSpawnRules(type, level, reason, pos, random, TBConfig.SETSUNA_SPAWNING);
    }

    @Override
    protected Brain.Provider<?> brainProvider() {
        // Only memory slots are registered and no sensors; her behaviour comes from the goal
        // selectors below.
        return Brain.provider(
                List.of(
                        MemoryModuleType.HOME, MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY,
                        MemoryModuleType.LAST_SLEPT, MemoryModuleType.LAST_WOKEN
                ),
                List.of()
        );
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: floating out of water comes first, then the combat goal, with
        // wandering and looking at players as idle fillers.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new SetsunaCombatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0F, 0.4F));

        // The class argument lists attacker types to ignore, so a hit from another SetsunaEntity
        // does not start a retaliation.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, SetsunaEntity.class));
        // The arguments are a random check interval of 10, must see the target, need not reach it,
        // and a predicate. Players come before humanoids, and humanoids before general prey.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::willSeek));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::isHumanoidPrey));
        // General prey is polled half as often, with an interval of 20.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 20, true, false, this::isPrey));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MOVE, SetsunaMove.NONE.id());
        builder.define(PHASE, 0);
        builder.define(DOMAIN_ACTIVE, false);
        builder.define(DOMAIN_X, 0f);
        builder.define(DOMAIN_Y, 0f);
        builder.define(DOMAIN_Z, 0f);
        builder.define(AWAKENED, false);
        // The default recovery length, used only for animation scaling until the first recover
        // call writes a real one.
        builder.define(RECOVERY_TICKS, 14);
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType reason,
            @Nullable SpawnGroupData data
    ) {
        // The base maximum health is set before setHealth, so she spawns at the full configured
        // value instead of the attribute default.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) maxHealth.setBaseValue(TBConfig.SETSUNA_MAX_HEALTH.get());
        this.setHealth(this.getMaxHealth());
        this.equipBlade();
        // Persistence depends on the spawn reason and is left to BossSpawns.
        BossSpawns.applyPersistence(this, reason);
        return result;
    }

    /** A dummy-tagged Spatial Blade with Severance V in her main hand. */
    private void equipBlade() {
        // The blade is marked with the dummy-item component and enchanted with Severance at level
        // 5. The server tick puts it back within a second whenever her main hand is empty.
        Item blade = TensuraToolItems.SPATIAL_BLADE.get();
        ItemStack stack = blade.getDefaultInstance();
        stack.set(TensuraDataComponents.DUMMY_ITEM.get(), true);
        stack.enchant(TensuraEnchantmentHelper.getEnchantment(this.level(), TensuraEnchantments.SEVERANCE), 5);
        // The stack is written into her inventory slot, then updateContainerEquipment syncs the
        // equipment from that inventory.
        this.inventory.setItem(this.getSlotId(EquipmentSlot.MAINHAND), stack);
        this.updateContainerEquipment();
    }

    @Override
    public ResourceLocation getTextureLocation() {
        return this.isAwakened() ? AWAKENED_TEXTURE : TEXTURE;
    }

    @Override
    public List<ManasSkill> getUniqueSkills() {
        return this.isAwakened()
                ? List.of(UniqueSkills.ABSOLUTE_SEVERANCE.get(), UniqueSkills.SEVERER.get())
                : List.of(UniqueSkills.ABSOLUTE_SEVERANCE.get());
    }

    @Override
    public boolean wantsToPickUp(ItemStack stack) {
        return false;
    }

    @Override
    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return 0.0F;
    }

    /** Untamable. */
    @Override
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        // Whatever is asked for, the tame flag is always passed down as false.
        super.setTame(false, applyTamingSideEffects);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected boolean canRide(Entity entity) {
        return false;
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // Precedence matters: an ability-test override, then a battle-telemetry verdict, then a
        // forced wand target, and only then the default rule. The first two return early whenever
        // they give a non-null answer.
        Boolean testAlliance = BossAbilityTesting.allied(this, entity);
        if (testAlliance != null) return testAlliance;

        Boolean battleAlliance = BattleTelemetry.allied(this, entity);
        if (battleAlliance != null) return battleAlliance;

        if (CombatWand.isForcedTarget(this, entity)) return false;

        // Every SetsunaEntity counts as an ally of every other one, on top of the inherited
        // alliance rules.
        return entity instanceof SetsunaEntity || super.isAlliedTo(entity);
    }

    // ==================================================================================
    // Target policy
    // ==================================================================================

    private boolean willSeek(LivingEntity entity) {
        // Players beyond the configured provoke radius are never picked, however strong.
        if (entity instanceof Player player) {
            if (player.distanceTo(this) > TBConfig.SETSUNA_PROVOKE_RADIUS.get()) return false;
            // majin are never prey
            if (isMajin(player)) return false;
            // Example: a player with 2,000,000 magicule inside the radius is sought, while one
            // with 999,999 is ignored.
            return magiculeOf(player) >= HUNT_MAGICULE;
        }
        return false;
    }

    private boolean isMajin(LivingEntity entity) {
        IExistence ep = TensuraStorages.getExistenceFrom(entity);
        // An entity without existence storage is never majin.
        return ep != null && ep.getAlignment() == Alignment.MAJIN;
    }

    private double magiculeOf(LivingEntity entity) {
        IExistence ep = TensuraStorages.getExistenceFrom(entity);
        // Missing storage reads as 0, which keeps such entities below any positive threshold.
        return ep == null ? 0.0 : ep.getMagicule();
    }

    /**
     * Runs on every server tick that she has a target. False makes customServerAiStep drop the
     * target.
     */
    private boolean shouldKeepTarget(LivingEntity target) {
        if (!target.isAlive() || target == this) return false;
        // Anyone who hurt her, or whom she is angry at, stays a target even when the hunt rules
        // below would reject them.
        if (target == this.getLastHurtByMob() || this.isAngryAt(target)) return true;

        // anything that is after her stays her target
        if (target instanceof Mob mob && mob.getTarget() == this) return true;

        // Players are checked against the seek rule again, so one who walks past the provoke
        // radius is dropped unless they struck her.
        if (target instanceof Player) return willSeek(target);
        if (this.isHumanoidPrey(target)) return true;
        return this.isPrey(target);
    }

    /**
     * Shared exclusions for both hunt predicates: players, other Setsunas, water and ambient
     * creatures, anything tagged as a boss, majin and allies.
     */
    private boolean canHunt(LivingEntity entity) {
        if (entity == this || !entity.isAlive()) return false;
        if (entity instanceof Player || entity instanceof SetsunaEntity) return false;
        if (entity instanceof WaterAnimal || entity instanceof AmbientCreature) return false;
        if (entity.getType().is(Tags.EntityTypes.BOSSES)) return false;
        if (isMajin(entity)) return false;
        if (this.isAlliedTo(entity)) return false;
        return true;
    }

    /**
     * Players and other Setsunas are excluded here, so humanoidKills never counts a player kill.
     */
    private boolean isHumanoid(LivingEntity entity) {
        if (entity instanceof Player || entity instanceof SetsunaEntity) return false;
        if (entity instanceof TensuraHumanoidEntity) return true;
        if (entity.getType().is(TensuraEntityTags.HUMAN_LIKE)) return true;
        return entity instanceof Zombie
                || entity instanceof AbstractSkeleton
                || entity instanceof AbstractPiglin
                || entity instanceof AbstractIllager
                || entity instanceof AbstractVillager
                || entity instanceof Witch;
    }

    private boolean isHumanoidPrey(LivingEntity entity) {
        // Used for the priority-3 target goal and counted by onPreyKilled.
        return this.isHumanoid(entity) && this.canHunt(entity);
    }

    /** The general hunt, villagers gated by config. */
    private boolean isPrey(LivingEntity entity) {
        if (!this.canHunt(entity)) return false;
        // Npc covers villagers and similar; the config can take them off the general hunt list.
        if (entity instanceof Npc && !TBConfig.SETSUNA_HUNTS_VILLAGERS.get()) return false;
        return true;
    }

    /** Who the awakening's severing circles cut. */
    private boolean caughtInAwakening(LivingEntity entity) {
        // Creative and spectator players are skipped before the retaliation rule, so even someone
        // who hit her is spared while in those modes.
        if (!entity.isAlive() || entity == this || this.isAlliedTo(entity)) return false;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity)) return false;
        if (entity == this.getLastHurtByMob() || this.isAngryAt(entity)) return true;
        if (entity instanceof Player player) {
            if (isMajin(player)) return false;
            // Players follow the same magicule and majin rules as willSeek, but without the
            // provoke radius.
            return this.magiculeOf(player) >= HUNT_MAGICULE;
        }
        return isHumanoidPrey(entity) || isPrey(entity);
    }

    // ==================================================================================
    // Synced state and accessors
    // ==================================================================================

    public SetsunaMove getMove() {
        return SetsunaMove.byId(this.entityData.get(MOVE));
    }

    public int getPhase() {
        return this.entityData.get(PHASE);
    }

    public int getMoveTicks() {
        // The server counts in moveTick. The client keeps its own counter, reset whenever the
        // synced move changes, because the server counter is never sent.
        return this.level().isClientSide() ? this.clientMoveTicks : this.moveTick;
    }

    public boolean isBusy() {
        return this.getMove() != SetsunaMove.NONE;
    }

    public int getRecoveryDuration() {
        return this.entityData.get(RECOVERY_TICKS);
    }

    /**
     * Animation clock: RECOVER is remapped onto a fixed 20-tick span regardless of its rolled length,
     * every other move reads its ticks directly.
     */
    public int getAnimationTicks() {
        // Integer arithmetic, for example a 12-tick recovery at tick 6 gives 6 × 20 / 12 = 10. The
        // result is capped at 20 and the divisor is at least 1.
        return this.getMove() == SetsunaMove.RECOVER
                ? Math.min(20, this.getMoveTicks() * 20 / Math.max(1, this.getRecoveryDuration()))
                : this.getMoveTicks();
    }

    /** True near the end of a recovery, when footwork may resume. */
    public boolean canResumeFootwork() {
        // For a 12-tick recovery this turns true from tick 8. For very short recoveries the floor
        // of 2 keeps it from being true at once.
        return this.getMove() == SetsunaMove.RECOVER
                && this.getMoveTicks() >= Math.max(2, this.getRecoveryDuration() - 4);
    }

    public boolean isDomainActive() {
        return this.entityData.get(DOMAIN_ACTIVE);
    }

    @Override
    public boolean isAwakened() {
        return this.entityData.get(AWAKENED);
    }

    @Override
    public SoundEvent awakenedMusic() {
        return TBSounds.SETSUNA_AWAKENED.get();
    }

    @Override
    public Item awakenedDisc() {
        return TBItems.MUSIC_DISC_SETSUNA.get();
    }

    @Override
    public boolean canAwaken() {
        return this.isAlive() && !this.isAwakened();
    }

    public Vec3 getDomainCenter() {
        // Rebuilt from the three synced floats so client code can read the center without the
        // server-only domainCenter.
        return new Vec3(this.entityData.get(DOMAIN_X), this.entityData.get(DOMAIN_Y), this.entityData.get(DOMAIN_Z));
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // Fires on both sides, but only the client reads clientMoveTicks.
        if (MOVE.equals(accessor)) this.clientMoveTicks = 0;
    }

    // ==================================================================================
    // Severance blade
    // ==================================================================================

    @Nullable
    public ManasSkillInstance getSeverance() {
        // The skill must be learned and canInteractSkill must pass for her; otherwise this is null
        // and every severance-dependent move treats her as lacking it.
        return SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.ABSOLUTE_SEVERANCE.get())
                .filter(instance -> instance.canInteractSkill(this))
                .orElse(null);
    }

    public boolean hasSeverance() {
        return this.getSeverance() != null;
    }

    /** Keeps the severance blade effect up while she has a target, and reacts once when the skill is lost. */
    private void maintainSeverance() {
        ManasSkillInstance severance = this.getSeverance();
        // The loss reaction plays once per loss because hadSeverance is cleared here and set again
        // only when the skill comes back.
        if (severance == null) {
            if (this.hadSeverance) {
                this.hadSeverance = false;
                this.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE));
                this.say("skill_lost");
            }
            return;
        }
        this.hadSeverance = true;
        if (this.getTarget() != null
                && !this.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE))) {
            // Presses the skill in mode 0 whenever she has a target and the blade effect is
            // missing. This is checked once a second from the server tick.
            severance.onPressed(this, 0, 0);
        }
    }

    /** She never keeps spatial teleport skills. */
    private void stripWarpSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        // Both spatial movement skills are forgotten every second, so learning them later does not
        // stick.
        skills.forgetSkill(ExtraSkills.SPATIAL_MOTION.getId(), null);
        skills.forgetSkill(ExtraSkills.SPATIAL_MANIPULATION.getId(), null);
    }

    /** Before awakening, her graded resistances are kept toggled off. */
    private void keepGradedResistsPassive() {
        // Before awakening, resistanceMultiplier scales her incoming damage instead, and these
        // skills are forced off every second. After awakening this returns at once and
        // ensureAwakenedSkills forgets the resistances.
        if (isAwakened()) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill core : new ManasSkill[]{
                ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.get(),
                ResistanceSkills.MAGIC_RESISTANCE.get(),
                ResistanceSkills.SPATIAL_ATTACK_RESISTANCE.get(),
                ResistanceSkills.PIERCE_RESISTANCE.get(),
                ResistanceSkills.HEAT_RESISTANCE.get(),
                ResistanceSkills.COLD_RESISTANCE.get(),
                ResistanceSkills.THERMAL_FLUCTUATION_RESISTANCE.get(),
                ResistanceSkills.HOLY_ATTACK_RESISTANCE.get(),
                ResistanceSkills.DARKNESS_ATTACK_RESISTANCE.get(),
                ResistanceSkills.CORROSION_RESISTANCE.get()}) {
            skills.getSkill(core).ifPresent(instance -> {
                if (instance.isToggled()) instance.setToggled(false);
            });
        }
    }

    // ==================================================================================
    // Skill drop
    // ==================================================================================

    /** Rolls Absolute Severance for the player who killed her. */
    public void dropSkills(@Nullable Entity attacker) {
        // The direct attacker wins if it is a player; otherwise the kill credit is used.
        // Non-player kills give nothing.
        Player player = attacker instanceof Player p ? p
                : (this.getKillCredit() instanceof Player killer ? killer : null);
        if (player == null) return;

        if (!this.hasSeverance()) {
            player.displayClientMessage(
                    Component.translatable("tensuraallthebosses.setsuna.nothing_to_take")
                            .withStyle(ChatFormatting.GRAY),
                    false
            );
            return;
        }

        // The config value is a percentage: with 25, a roll of nextFloat × 100 below 25 passes, so
        // about one kill in four yields the skill.
        if (this.random.nextFloat() * 100f >= TBConfig.SETSUNA_SKILL_DROP_CHANCE.get()) return;

        // The level-up sound only plays when learnSkill reports success.
        if (SkillHelper.learnSkill(player, UniqueSkills.ABSOLUTE_SEVERANCE.get())) {
            this.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 0.6f);
        }
    }

    // ==================================================================================
    // Damage model
    // ==================================================================================

    public float meleeDamage() {
        // Example with no kills and a 1.0 config multiplier: unawakened 64 damage; awakened (64 +
        // 18 from AWAKEN_MIGHT) × 2.4 = 196.8.
        float awakened = (this.isAwakened() ? 2.4f : 1.0f);
        return (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * TBConfig.SETSUNA_DAMAGE_MULTIPLIER.get() * awakened);
    }

    /** Mob attack that bypasses resistances and barriers, tagged as her Severance skill when she has it. */
    public DamageSource slashSource() {
        // The source is cast to TensuraDamageSource, so the damage system must supply sources that
        // implement it.
        DamageSource source = this.damageSources().mobAttack(this);
        TensuraDamageSource tsource = (TensuraDamageSource) source;
        // A resistance bypass level of 2 makes her own hits ignore graded resistance completely,
        // in the same way resistanceMultiplier treats hits on her.
        tsource.tensura$setResistanceBypassLevel(2.0f);
        tsource.tensura$setBarrierBypassLevel(1.0f);
        // The barrier bypass rises from 1 to 3 while awakened or while her domain is open.
        if (this.isAwakened() || this.isDomainActive()) tsource.tensura$setBarrierBypassLevel(3.0f);
        ManasSkillInstance severance = this.getSeverance();
        // The source is tagged with the space element, unique skill type and the skill instance
        // only when getSeverance returns one.
        if (severance != null) {
            tsource.tensura$setElement(Element.SPACE);
            tsource.tensura$setSkillType(Skill.SkillType.UNIQUE);
            tsource.tensura$setAbilityInstance(severance);
        }
        return source;
    }

    private void onSlashHit(SeveranceSlashEntity slash, LivingEntity target, float amount) {
        // When awakened, the target loses imprisonment and multilayer barriers, and nearby foreign
        // barriers are popped, before the damage lands.
        if (this.isAwakened()) cutDefenses(target);
        boolean dealt = target.hurt(slashSource(), amount);
        // A hit stopped by invulnerability frames still adds the wound while the target's hurt
        // timer is running.
        if (dealt || target.hurtTime > 0) sever(target, slash);
    }

    /** Combo slashes ignore i-frames so each hit of the sequence lands. */
    private void onComboHit(SeveranceSlashEntity slash, LivingEntity target, float amount) {
        // Cleared first so that each hit of a fast sequence reaches hurt instead of being absorbed
        // by the previous hit's frames.
        target.invulnerableTime = 0;
        if (this.isAwakened()) cutDefenses(target);
        if (target.hurt(slashSource(), amount)) sever(target, slash);
    }

    /** Adds a severance wound scaled by slash length, capped at half (bosses) or 90% of max health. */
    private void sever(LivingEntity target, SeveranceSlashEntity slash) {
        // No wound is added if she has lost the skill or the target died from the hit.
        if (!this.hasSeverance() || !target.isAlive()) return;
        IEffect effect = TensuraStorages.getEffectFrom(target);
        // Example: a 6-block slash gives 6/90 ≈ 0.067 of max health, and awakened that becomes
        // 0.12. A 30-block slash hits the 0.12 ceiling, or 0.216 awakened.
        float severance = Mth.clamp(slash.getLength() / 90.0f, 0.04f, 0.12f);
        if (this.isAwakened()) severance = Mth.clamp(severance * 1.8f, 0.08f, 0.22f);
        // Bosses take their share through BossSupport.healthShare instead of a plain fraction of
        // max health.
        float amount = BossSupport.isBoss(target)
                ? BossSupport.healthShare(target, severance)
                : target.getMaxHealth() * severance;
        float cap = target.getMaxHealth() * (BossSupport.isBoss(target) ? 0.50f : 0.9f);
        // Wounds add up to the cap. For a 20-health mob the total stops at 18, and a boss stops at
        // half its max health.
        float next = Math.min(cap, effect.getSeveranceAmount() + amount);
        // Once at the cap, further hits change nothing, and the removal timer is not extended
        // either.
        if (next <= effect.getSeveranceAmount()) return;
        effect.setSeveranceAmount(next);
        // The removal time is only ever raised, to at least 300.
        effect.setSeveranceRemoveTime(Math.max(effect.getSeveranceRemoveTime(), 300));
        effect.markDirty();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Untracked fights go straight to hurtBoss. Tracked ones let BattleTelemetry wrap the same
        // call.
        if (!BattleTelemetry.tracked(this)) return this.hurtBoss(source, amount);

        return BattleTelemetry.damage(this, source, amount, () -> this.hurtBoss(source, amount));
    }

    @Override
    public void heal(float amount) {
        // Health is read before the heal so telemetry can work out how much was actually restored.
        float before = this.getHealth();
        super.heal(amount);
        BattleTelemetry.healed(this, amount, before);
    }

    private boolean hurtBoss(DamageSource source, float amount) {
        // Client calls and sources she is immune to skip every boss rule below.
        if (level().isClientSide() || this.isInvulnerableTo(source)) return super.hurt(source, amount);

        // whoever strikes her becomes her target
        if (amount > 0f && source.getEntity() instanceof LivingEntity attacker
                && this.canHit(attacker)) {
            // Retargeting happens before the bypass, move-immunity and sidestep checks, so even a
            // hit she dodges or ignores makes the attacker her target.
            this.setLastHurtByMob(attacker);

            IExistence existence = TensuraStorages.getExistenceFrom(this);
            // The attacker is also taken off her neutral list, and the storage is marked dirty so
            // the change is kept.
            if (existence != null && existence.isTargetNeutral(attacker.getUUID())) {
                existence.removeNeutralTarget(attacker.getUUID());
                existence.markDirty();
            }

            this.setPersistentAngerTarget(attacker.getUUID());
            this.startPersistentAngerTimer();
            this.setTarget(attacker);
        }

        // Damage that bypasses invulnerability also skips her move immunity and sidesteps.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurt(source, amount);

        // untouchable while shifting phase or awakening
        if (this.getMove() == SetsunaMove.PHASE_SHIFT || this.getMove() == SetsunaMove.AWAKEN) return false;

        // A successful sidestep reports the hit as not taken.
        if (this.trySidestep(source)) return false;

        return super.hurt(source, amount);
    }

    /** Final damage gate: graded resistance before awakening, a per-hit cap, and stance modifiers. */
    public float adjustIncomingDamage(DamageSource source, float amount) {
        // Example: 100 physical damage becomes 75 with no bypass, 87.5 with bypass level 1 and 100
        // with level 2 or more.
        if (!this.isAwakened()) amount *= resistanceMultiplier(source);

        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Example with a 2400 max health and a configured 0.05: any single hit is capped at
            // 120 unless it bypasses invulnerability.
            amount = Math.min(amount, this.getMaxHealth() * TBConfig.SETSUNA_MAX_DAMAGE_PER_HIT.get().floatValue());
        }

        // The AWAKEN and STAGGER checks come after the cap, so a staggered hit can reach 1.5 times
        // the cap while AWAKEN always gives 0.
        if (this.getMove() == SetsunaMove.AWAKEN) return 0f;
        if (this.getMove() == SetsunaMove.STAGGER) amount *= 1.5f;
        return amount;
    }

    /** Lowest multiplier among the matching damage kinds, softened or voided by resistance bypass. */
    private static float resistanceMultiplier(DamageSource source) {
        // Starts at 1 and keeps the lowest matching factor. Piercing replaces, rather than joins,
        // the plain physical factor because of the else-if.
        float floor = 1f;
        if (TensuraDamageHelper.isSpatialDamage(source)) floor = Math.min(floor, 0.4f);
        if (TensuraDamageHelper.isPierce(source)) floor = Math.min(floor, 0.65f);
        else if (TensuraDamageHelper.isPhysicalAttack(source)) floor = Math.min(floor, 0.75f);
        if (TensuraDamageHelper.isTensuraMagic(source)) floor = Math.min(floor, 0.8f);
        if (TensuraDamageHelper.isDarkDamage(source)) floor = Math.min(floor, 0.7f);
        if (TensuraDamageHelper.isHoly(source)) floor = Math.min(floor, 0.85f);
        if (TensuraDamageHelper.isHeat(source) || TensuraDamageHelper.isFireDamage(source)
                || TensuraDamageHelper.isCold(source) || TensuraDamageHelper.isTemperature(source)) {
            floor = Math.min(floor, 0.8f);
        }
        if (TensuraDamageHelper.isCorrosion(source) || TensuraDamageHelper.isPoison(source)) floor = Math.min(floor, 0.55f);

        // No matching damage kind means full damage, whatever the bypass level.
        if (floor >= 1f) return 1f;

        float bypass = ((TensuraDamageSource) source).tensura$getResistanceBypassLevel();
        if (bypass >= 2f) return 1f;
        // A bypass level of 1 halves the reduction: a spatial floor of 0.4 becomes (1 + 0.4) / 2 =
        // 0.7.
        if (bypass >= 1f) return (1f + floor) / 2f;

        return floor;
    }

    /** Damage wears her composure down; at zero she staggers. Hits during heavy moves wear twice as much. */
    public void onDamageTaken(DamageSource source, float amount) {
        // The timer is reset even when composure is protected, which also pauses composure and
        // health regeneration.
        this.ticksSinceHurt = 0;
        if (this.staggerImmunity > 0 || this.getMove() == SetsunaMove.STAGGER
                || this.getMove() == SetsunaMove.AWAKEN) return;

        // Example with 2400 max health: a 48-damage hit is 2% of health and costs 10 composure, or
        // 20 during recover, cage, world cut or execution.
        float share = amount / this.getMaxHealth() * 100f * 5f;
        if (this.getMove() == SetsunaMove.RECOVER || this.getMove() == SetsunaMove.CAGE
                || this.getMove() == SetsunaMove.WORLD_CUT || this.getMove() == SetsunaMove.EXECUTION) share *= 2f;
        this.composure = Math.max(0f, this.composure - share);
        // Composure is clamped at 0, so the stagger starts on the hit that empties it.
        if (this.composure <= 0f) this.startStagger();
    }

    /** Chance to slip a melee hit or cut a projectile out of the air, rising with phase. */
    private boolean trySidestep(DamageSource source) {
        // She only sidesteps while idle, off cooldown and not within the first ticks after a
        // previous hit.
        if (this.sidestepCooldown > 0 || this.getMove() != SetsunaMove.NONE
                || this.invulnerableTime > 10) return false;
        if (BossSupport.isVineBound(this)) return false;

        // Creative players and sources marked as dodge bypass always land.
        if (source.isCreativePlayer() || ((TensuraDamageSource) source).tensura$isDodgeBypass()) return false;

        Entity direct = source.getDirectEntity();
        Entity causing = source.getEntity();
        boolean melee = direct instanceof LivingEntity;

        // Only living direct attackers (melee) and projectiles can be dodged; area effects and the
        // like always land.
        if (!melee && !(direct instanceof Projectile)) return false;

        if (causing instanceof LivingEntity cause) {
            // The attacker's dodge-negate attribute is read as a percentage chance to cancel the
            // dodge roll.
            if (this.random.nextFloat() * 100f < cause.getAttributeValue(TensuraAttributes.DODGE_NEGATE_CHANCE)) return false;
        }

        // The chance is 22%, 30% or 38% by phase, and the cooldown after a dodge is 90, 75 or 60
        // ticks.
        float dodgeChance = 0.22f + 0.08f * this.getPhase();
        if (this.random.nextFloat() >= dodgeChance) return false;

        this.sidestepCooldown = 90 - 15 * this.getPhase();

        if (direct instanceof Projectile projectile) {
            // turn to the projectile before cutting it
            this.faceTowards(projectile.position());
            Vec3 forward = horizontalForward();
            SeveranceSlashEntity.create(this, this.position().add(0, 1.2, 0).add(forward.scale(1.2)), horizontalRight(), 2.5f)
                    .width(0.8f).linger(4).color(0xFFE6EA).damage(0, 0).spawn();
            projectile.discard();
            this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 1.8f);
            return true;
        }

        // Remembered for COUNTER, which follows when SIDESTEP finishes. A non-living causer leaves
        // the counter without a target.
        this.counterTarget = causing instanceof LivingEntity living ? living : null;

        Vec3 awayFromAttacker = this.position().subtract(direct.position()).multiply(1, 0, 1);
        // The perpendicular of the away vector, to a random side, with a small backward and upward
        // part added below.
        Vec3 sideways = new Vec3(-awayFromAttacker.z, 0, awayFromAttacker.x).normalize()
                .scale(this.random.nextBoolean() ? 1.3 : -1.3);
        this.setDeltaMovement(sideways.add(awayFromAttacker.normalize().scale(0.35)).add(0, 0.12, 0));
        this.hasImpulse = true;
        this.hurtMarked = true;
        this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 1.6f);

        // finishMove turns SIDESTEP into COUNTER once SIDESTEP's duration has passed.
        this.startMove(SetsunaMove.SIDESTEP);
        return true;
    }

    private void startStagger() {
        // Clearing the queue means a stagger throws away the phase-2 right to skip the domain
        // cooldown.
        this.domainQueued = false;
        this.startMove(SetsunaMove.STAGGER);
        this.getNavigation().stop();
        this.playSound(SoundEvents.SHIELD_BREAK, 2.0f, 0.6f);
        this.playSound(SoundEvents.ANVIL_LAND, 0.6f, 1.6f);
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 1.2, this.getZ(), 40, 0.4, 0.6, 0.4, 0.5);
        }
        this.say("stagger");
    }

    // ==================================================================================
    // Boss bar
    // ==================================================================================

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Renaming changes the bar title, so the cached percentage is dropped to force a rebuild.
        this.postedComposure = Integer.MIN_VALUE;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Ability-test actors never show a boss bar. Removing a player is always safe, even if
        // they were never added.
        if (!BossAbilityTesting.isActor(this)) this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    private void updateBossBars() {
        // The bar shows while she has a target or during the awakening animation, and stays hidden
        // otherwise.
        this.bossEvent.setVisible(this.getTarget() != null || this.getMove() == SetsunaMove.AWAKEN);
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        boolean staggered = this.getMove() == SetsunaMove.STAGGER;
        this.bossEvent.setColor(staggered ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.RED);

        // the name is only rebuilt when the shown percentage changes
        int percent = staggered ? 0 : Math.round(this.composure);
        if (percent == this.postedComposure) return;
        this.postedComposure = percent;
        this.bossEvent.setName(Component.empty()
                .append(this.getDisplayName().copy())
                .append(Component.literal("  "))
                .append(Component.translatable("tensuraallthebosses.setsuna.composure").withStyle(ChatFormatting.LIGHT_PURPLE))
                .append(Component.literal(" " + percent + "%").withStyle(ChatFormatting.LIGHT_PURPLE)));
    }

    // ==================================================================================
    // Tick
    // ==================================================================================

    @Override
    public void tick() {
        super.tick();
        // The server does its work in customServerAiStep. Everything below runs on the client
        // only.
        if (!this.level().isClientSide()) return;

        this.clientMoveTicks++;
        this.tickAfterimages();
        // The idle soul spiral is drawn on the client. During AWAKEN the server sends the denser
        // rising spiral from tickAwaken.
        if (this.isAwakened() && this.getMove() != SetsunaMove.AWAKEN) this.emitSoulSpiral(false);
    }

    /** Records ghost positions during fast movement and drains them one per tick otherwise. */
    private void tickAfterimages() {
        SetsunaMove move = this.getMove();
        // Trails are recorded for the whole of DASH and SIDESTEP, and only for short windows of
        // the other moves: the first 3 client ticks of DASH_RECOVER, ticks 10–12 of BLINK and
        // ticks 20–25 of WORLD_CUT.
        boolean smearing = move == SetsunaMove.DASH
                || move == SetsunaMove.SIDESTEP
                || (move == SetsunaMove.DASH_RECOVER && this.clientMoveTicks < 3)
                || (move == SetsunaMove.BLINK && this.clientMoveTicks >= 10 && this.clientMoveTicks < 13)
                || (move == SetsunaMove.WORLD_CUT && this.clientMoveTicks >= 20 && this.clientMoveTicks < 26);

        if (smearing) {
            // Newest first, capped at seven positions.
            this.afterimages.addFirst(this.position());
            if (this.afterimages.size() > 7) this.afterimages.removeLast();
        } else if (!this.afterimages.isEmpty()) {
            this.afterimages.removeLast(); // drained one per tick so the trail collapses, not vanishes
        }
    }

    // ==================================================================================
    // Server logic
    // ==================================================================================

    @Override
    protected void customServerAiStep() {
        // Test actors skip the normal AI. Their moves are driven through tickAbilityTest instead.
        if (BossAbilityTesting.isActor(this)) return;

        super.customServerAiStep();

        if (this.sidestepCooldown > 0) this.sidestepCooldown--;
        if (this.dashCooldown > 0) this.dashCooldown--;
        if (this.staggerImmunity > 0) this.staggerImmunity--;
        if (this.cageCooldown > 0) this.cageCooldown--;
        if (this.cutterCooldown > 0) this.cutterCooldown--;
        if (this.domainCooldown > 0) this.domainCooldown--;
        if (this.worldCutCooldown > 0) this.worldCutCooldown--;
        if (this.executionCooldown > 0) this.executionCooldown--;
        if (this.blinkCooldown > 0) this.blinkCooldown--;
        if (this.severRainCooldown > 0) this.severRainCooldown--;
        if (this.bisectionCooldown > 0) this.bisectionCooldown--;
        if (this.unravelCooldown > 0) this.unravelCooldown--;
        if (this.speechCooldown > 0) this.speechCooldown--;
        // The idle gap only counts down between moves, so it always means a pause after the
        // current move ends.
        if (this.idleDelay > 0 && !this.isBusy()) this.idleDelay--;

        // After 50 quiet ticks, composure refills by 0.5 per tick, so an empty bar is full again
        // after 200 more ticks.
        if (++this.ticksSinceHurt > 50 && this.getMove() != SetsunaMove.STAGGER) {
            this.composure = Math.min(MAX_COMPOSURE, this.composure + 0.5f);
        }

        LivingEntity target = this.getTarget();
        if (target == null) {
            // After 200 ticks without a target she heals 0.5% of max health once a second, for
            // example 12 health at 2400.
            if (++this.noTargetTicks > 200 && this.tickCount % 20 == 0 && this.getHealth() < this.getMaxHealth()) {
                this.heal(this.getMaxHealth() * 0.005f);
            }
        } else if (!this.shouldKeepTarget(target)) {
            // Losing the target here does not reset noTargetTicks; only keeping a valid target
            // does.
            this.setTarget(null);
        } else {
            this.noTargetTicks = 0;
            // The first valid player target makes her persistent and speaks the engage line.
            // metPlayer is saved, so this happens once per entity.
            if (target instanceof Player && !this.metPlayer) {
                this.metPlayer = true;
                this.setPersistenceRequired();
                this.say("engage");
            }
        }

        // Once-a-second upkeep, spread across the methods below so the per-tick cost stays low.
        if (this.tickCount % 20 == 0) {
            if (this.getMainHandItem().isEmpty()) this.equipBlade();
            this.maintainSeverance();
            this.stripWarpSkills();
            this.keepGradedResistsPassive();
            this.maintainSoul();
            // out of combat for five seconds, she regenerates a share of her health each second
            if (this.ticksSinceHurt > 100 && this.getHealth() < this.getMaxHealth()) {
                // 1.2% or 2% of max health per second, for example 28.8 health per second at 2400.
                this.heal(this.getMaxHealth() * (this.isAwakened() ? 0.020f : 0.012f));
            }
        }

        if (this.isAwakened()) {
            // Retried every tick until all grants succeed.
            this.ensureAwakenedSkills();
            // Every 10 ticks she strips imprisonment and barrier layers from herself and pops
            // foreign barriers within 10 blocks.
            if (this.tickCount % 10 == 0) cutDefenses(this);
        }
        // The domain timeline runs before the move so a domain opened this tick starts counting at
        // once, and the boss bar is updated last to show this tick's final state.
        this.maintainDomain();
        this.checkPhase();
        this.tickMove();
        this.updateBossBars();
    }

    private void checkPhase() {
        // No phase change while dead or during AWAKEN.
        if (this.isDeadOrDying() || this.getMove() == SetsunaMove.AWAKEN) return;

        float fraction = this.getHealth() / this.getMaxHealth();
        // Example at 2400 max health: 1500 health is 0.625, giving phase 1. A single hit from 70%
        // to 30% jumps straight to phase 2 and plays only the phase_three line.
        int target = fraction > 0.66f ? 0 : (fraction > 0.33f ? 1 : 2);
        // The phase only ever rises; healing back above a threshold does not lower it.
        if (target <= this.getPhase()) return;

        this.entityData.set(PHASE, target);
        // Reaching phase 2 queues the domain, and it is cleared otherwise.
        this.domainQueued = target == 2;
        // PHASE_SHIFT interrupts any move in progress; hurtBoss makes her untouchable during it.
        this.startMove(SetsunaMove.PHASE_SHIFT);
        this.say(target == 1 ? "phase_two" : "phase_three");
    }

    // ==================================================================================
    // Move clock
    // ==================================================================================

    public void startMove(SetsunaMove move) {
        // The move is reported to BattleTelemetry before any state is changed.
        BattleTelemetry.move(this, move);

        // the dash warning only belongs to a dash preparation
        if (move != SetsunaMove.DASH_PREP) this.clearDashWarning();

        // Dash plans survive only across the three dash stages, which hand them from one to the
        // next.
        if (move != SetsunaMove.DASH_PREP && move != SetsunaMove.DASH && move != SetsunaMove.DASH_RECOVER) {
            this.dashFrom = null;
            this.dashTo = null;
            this.dashEnd = null;
            this.dashHits.clear();
        }

        // leaving the domain move restores gravity
        if (this.getMove() == SetsunaMove.DOMAIN && move != SetsunaMove.DOMAIN) {
            this.setNoGravity(false);
            this.fallDistance = 0.0f;
        }

        this.entityData.set(MOVE, move.id());
        this.moveTick = 0;
        // Moves halt pathing when they start, except RECOVER, so her footwork can carry on during
        // a recovery.
        if (move != SetsunaMove.NONE && move != SetsunaMove.RECOVER) this.getNavigation().stop();
    }

    private void recover(int baseTicks) {
        // The result is at least one tick, so an extreme scale can never produce an instant
        // recovery.
        this.recoverDuration = Math.max(1, Math.round(baseTicks * RECOVERY_SCALE[this.getPhase()]));
        // Written before startMove so the client's animation scaling sees the new length along
        // with the RECOVER move.
        this.entityData.set(RECOVERY_TICKS, this.recoverDuration);
        this.startMove(SetsunaMove.RECOVER);
    }

    /** Begins a move chosen by the combat goal; false if a dash could not be planned. */
    public boolean beginMove(SetsunaMove move, @Nullable LivingEntity target) {
        // A failed dash plan returns false without recording lastAttack or setting any cooldown.
        if (move == SetsunaMove.DASH_PREP && !this.beginDash(target)) return false;

        // Recorded before the switch, so the combat goal sees the choice even for moves that end
        // at once.
        this.lastAttack = move;

        switch (move) {
            case DASH_PREP -> {
                // beginDash already started the move
            }
            case CAGE -> {
                // For example cage cooldowns are 260, 200 and 140 ticks by phase. Cutter, world
                // cut and execution scale the same way.
                this.cageCooldown = 260 - 60 * this.getPhase();
                this.startMove(move);
            }
            case CUTTER -> {
                this.cutterCooldown = 220 - 40 * this.getPhase();
                this.startMove(move);
            }
            case WORLD_CUT -> {
                this.worldCutCooldown = 280 - 50 * this.getPhase();
                this.startMove(move);
            }
            case EXECUTION -> {
                this.executionCooldown = 240 - 40 * this.getPhase();
                this.startMove(move);
            }
            case SEVER_RAIN -> {
                this.severRainCooldown = 140;
                this.startMove(move);
            }
            case BISECTION -> {
                this.bisectionCooldown = 180;
                this.startMove(move);
            }
            case UNRAVEL -> {
                this.unravelCooldown = 160;
                this.startMove(move);
            }
            case BLINK -> this.startMove(SetsunaMove.NONE);
            case DOMAIN -> {
                // The domain cooldown is fixed at 720 ticks, and the domain opens before the move
                // starts so tickDomain finds a center ready.
                this.domainCooldown = 720;
                this.domainQueued = false;
                this.openDomain();
                this.startMove(move);
            }
            default -> this.startMove(move);
        }
        return true;
    }

    public int getIdleDelay() {
        return this.idleDelay;
    }

    public SetsunaMove getLastAttack() {
        return this.lastAttack;
    }

    public boolean canCage() {
        return this.cageCooldown <= 0;
    }

    public boolean canCutter() {
        ManasSkillInstance severance = this.getSeverance();
        // Mode 1 of the severance skill must also be off cooldown, because CUTTER presses that
        // mode.
        return this.cutterCooldown <= 0 && severance != null && !severance.onCoolDown(1);
    }

    public boolean canDomain() {
        // Phase 2 and the severance skill are required. A queued domain ignores the cooldown.
        return !this.isDomainActive() && this.getPhase() >= 2 && this.hasSeverance()
                && (this.domainQueued || this.domainCooldown <= 0);
    }

    public boolean canDomain(LivingEntity target) {
        // The target must be within 12 blocks (144 squared), no more than 6 blocks above or below,
        // and in sight.
        return this.canDomain() && this.canHit(target) && this.distanceToSqr(target) <= 144.0
                && Math.abs(target.getY() - this.getY()) <= 6.0 && this.hasLineOfSight(target);
    }

    /** Shared validity rule for anything she attacks. */
    public boolean canHit(LivingEntity target) {
        // permitsSubordinateAttack is checked first. Alliance is then judged against whatever
        // BossAbilityTesting.caster returns for her, not against her directly.
        if (!this.permitsSubordinateAttack(target)) return false;

        Entity caster = BossAbilityTesting.caster(this);
        return target != this && target != caster && target.isAlive()
                && !caster.isAlliedTo(target)
                && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target);
    }

    public boolean canDash(LivingEntity target) {
        // Horizontal distance must be 3.5 to 9 blocks (10 awakened), and the planned stop must be
        // at least 2.5 blocks away, the same minimum beginDash enforces.
        double distance = target.position().subtract(this.position()).horizontalDistance();
        return this.dashCooldown <= 0 && distance >= 3.5 && distance <= (this.isAwakened() ? 10.0 : 9.0)
                && this.dashTargetValid(target)
                && this.planDash(target).distanceToSqr(this.position()) >= 2.5 * 2.5;
    }

    private boolean dashTargetValid(@Nullable LivingEntity target) {
        // Outside ability tests the target must stand within one block of her height. Her own
        // footing must also pass safeDashPosition.
        return target != null && this.canHit(target)
                && !this.isPassenger() && !BossSupport.isVineBound(this)
                && (BossAbilityTesting.isActor(this) || Math.abs(target.getY() - this.getY()) <= 1.0)
                && this.hasLineOfSight(target)
                && this.safeDashPosition(this.position());
    }

    /** Walks the straight path toward the target in quarter-block steps and stops at the last safe spot. */
    private Vec3 planDash(LivingEntity target) {
        Vec3 from = this.position();
        Vec3 towardTarget = target.position().subtract(from).multiply(1, 0, 1);
        // A target almost directly above or below her gives a near-zero vector, so her facing is
        // used instead.
        Vec3 direction = towardTarget.lengthSqr() < 1.0e-4 ? this.horizontalForward() : towardTarget.normalize();
        // Travel reaches one block past the target, up to 8 blocks (9 awakened). Example: a target
        // 6 blocks away gives 7 blocks, checked in 28 quarter steps.
        double travel = Math.min(towardTarget.length() + 1.0, this.isAwakened() ? 9.0 : 8.0);
        Vec3 valid = from;

        // The small epsilon keeps the last step from being lost to floating-point drift.
        for (double distance = 0.25; distance <= travel + 1.0e-6; distance += 0.25) {
            Vec3 candidate = from.add(direction.scale(distance));
            // The first unsafe step ends the scan, so she never plans past a wall or a gap even if
            // ground resumes further on.
            if (!this.safeDashPosition(candidate)) break;
            valid = candidate;
        }

        return valid;
    }

    /** Loaded, dry, free of collision, and with ground directly underfoot. */
    private boolean safeDashPosition(Vec3 position) {
        // Her current bounding box is shifted to the candidate spot rather than built from
        // scratch.
        AABB body = this.getBoundingBox().move(position.subtract(this.position()));

        // The chunk must be loaded, there must be no liquid and no collision, and a hair-thin
        // probe reaching 0.15 blocks below the point must hit a block, so the point has ground
        // directly under it.
        return this.level().hasChunkAt(BlockPos.containing(position))
                && !this.level().containsAnyLiquid(body)
                && this.level().noCollision(this, body)
                && this.level().getBlockCollisions(this, new AABB(
                        position.x - 0.001, position.y - 0.15, position.z - 0.001,
                        position.x + 0.001, position.y, position.z + 0.001)).iterator().hasNext();
    }

    private void clearDashWarning() {
        // Discarding is guarded, and the field is cleared either way.
        if (this.dashWarning != null) this.dashWarning.discard();
        this.dashWarning = null;
    }

    /**
     * Body, head and yaw are all set, so look goals cannot turn her during a committed move.
     */
    private void holdCommittedFacing() {
        this.setYRot(this.committedYaw);
        this.yBodyRot = this.committedYaw;
        this.yHeadRot = this.committedYaw;
    }

    public boolean canSeverRain() {
        return this.severRainCooldown <= 0;
    }

    public boolean canBisection() {
        return this.bisectionCooldown <= 0;
    }

    public boolean canUnravel() {
        return this.unravelCooldown <= 0;
    }

    public boolean canWorldCut() {
        return this.worldCutCooldown <= 0;
    }

    public boolean canExecution() {
        return this.getPhase() >= 1 && this.executionCooldown <= 0;
    }

    public boolean canBlink() {
        return this.blinkCooldown <= 0;
    }

    public void captureArmorDamage(float amount) {
        // The latest capture overwrites any earlier value that has not been taken yet.
        this.capturedArmorDamage = amount;
    }

    /** Returns the captured armor damage, or the fallback if none was captured, and clears it. */
    public float takeCapturedArmorDamage(float fallback) {
        // Non-positive captures count as none, so a fallback is returned and the slot is emptied
        // in the same call.
        float result = this.capturedArmorDamage > 0f ? this.capturedArmorDamage : fallback;
        this.capturedArmorDamage = 0f;
        return result;
    }

    /** Non-players under 80 max health. */
    public boolean isFodder(LivingEntity target) {
        // Players are never fodder, whatever their health.
        return !(target instanceof Player) && target.getMaxHealth() < 80.0F;
    }

    public void setFodderStrike(boolean fodderStrike) {
        this.fodderStrike = fodderStrike;
    }

    private void tickMove() {
        SetsunaMove move = this.getMove();
        if (move == SetsunaMove.NONE) return;

        // Post-increment: a handler sees t = 0 on its first tick while moveTick already reads 1.
        int t = this.moveTick++;
        LivingEntity target = this.getTarget();
        // A dead target is passed on as null, so handlers carry on with their visuals and skip
        // target-based cuts.
        if (target != null && !target.isAlive()) target = null;

        switch (move) {
            case DASH_PREP -> this.tickDashPrep(t, target);
            case CAGE -> this.tickCage(t, target);
            case CUTTER -> this.tickCutter(t, target);
            case WORLD_CUT -> this.tickWorldCut(t, target);
            case EXECUTION -> this.tickExecution(t, target);
            case SEVER_RAIN -> this.tickSeverRain(t, target);
            case BISECTION -> this.tickBisection(t, target);
            case UNRAVEL -> this.tickUnravel(t, target);
            case BLINK -> this.tickBlink(t, target);
            case DOMAIN -> this.tickDomain(t);
            case COMBO -> this.tickCombo(t, target);
            case DASH -> this.tickDash(t);
            case DASH_RECOVER -> this.tickDashRecover(t);
            case DISMANTLE -> this.tickDismantle(t, target);
            case PHASE_SHIFT -> this.tickPhaseShift(t);
            case AWAKEN -> this.tickAwaken(t);
            case COUNTER -> this.tickCounter(t);
            case STAGGER -> this.tickStagger(t);
            default -> {
            }
        }

        // the tick handler may already have moved on
        if (this.getMove() != move) return;

        // Example: a 20-tick move runs its handler for t = 0 to 19 and finishes right after t =
        // 19.
        int duration = move == SetsunaMove.RECOVER ? this.recoverDuration : move.duration();
        if (this.moveTick >= duration) this.finishMove(move, target);
    }

    /**
     * Chains the follow-ups: DASH_PREP leads to DASH, then DASH_RECOVER, then RECOVER, and
     * SIDESTEP leads to COUNTER. Attacks go to RECOVER with their own base length.
     */
    private void finishMove(SetsunaMove move, @Nullable LivingEntity target) {
        switch (move) {
            case DASH_PREP -> this.startMove(SetsunaMove.DASH);
            case CAGE -> this.recover(18);
            case CUTTER -> this.recover(10);
            case WORLD_CUT -> this.recover(26);
            case EXECUTION -> this.recover(20);
            case SEVER_RAIN -> this.recover(12);
            case BISECTION -> this.recover(16);
            case UNRAVEL -> this.recover(14);
            case DOMAIN -> {
                // Ending the DOMAIN move only lands her. The domain itself keeps running in
                // maintainDomain until its own timeline ends.
                this.setNoGravity(false);
                this.fallDistance = 0.0f;
                this.startMove(SetsunaMove.NONE);
            }
            case COMBO -> this.recover(14);
            case DASH -> this.startMove(SetsunaMove.DASH_RECOVER);
            case DASH_RECOVER -> this.recover(8);
            case DISMANTLE -> this.recover(this.fodderStrike ? 6 : 8);
            case PHASE_SHIFT -> this.startMove(SetsunaMove.NONE);
            case AWAKEN -> {
                this.setNoGravity(false);
                this.fallDistance = 0.0f;
                this.startMove(SetsunaMove.NONE);
            }
            case COUNTER -> this.recover(12);
            case STAGGER -> {
                // A finished stagger refills composure and grants 240 ticks during which damage
                // cannot wear it down.
                this.composure = MAX_COMPOSURE;
                this.staggerImmunity = 240;
                this.startMove(SetsunaMove.NONE);
            }
            case SIDESTEP -> this.startMove(SetsunaMove.COUNTER);
            case RECOVER -> {
                // The idle gap is rolled from the phase at the moment the recovery ends.
                this.idleDelay = IDLE_GAP[this.getPhase()];
                this.startMove(SetsunaMove.NONE);
            }
            default -> this.startMove(SetsunaMove.NONE);
        }
    }

    // ==================================================================================
    // Helpers
    // ==================================================================================

    private Vec3 horizontalForward() {
        // A pitch of zero keeps the vector flat, whatever her head pitch.
        return Vec3.directionFromRotation(0.0F, this.getYRot());
    }

    private Vec3 horizontalRight() {
        Vec3 forward = this.horizontalForward();
        // The horizontal perpendicular of forward, used as the sweep direction of side-on cuts.
        return new Vec3(-forward.z, 0.0, forward.x);
    }

    /** Turns toward a point, limited per tick (wider when snapping). */
    private void faceTowards(Vec3 pos, boolean snap) {
        double dx = pos.x - this.getX();
        double dz = pos.z - this.getZ();
        // Points within 0.6 blocks horizontally are ignored, which keeps her from spinning over a
        // target standing on her.
        if (dx * dx + dz * dz < 0.36) return;

        // atan2 gives the world angle, and subtracting 90 degrees turns it into the game's yaw
        // convention.
        float desired = (float) (Mth.atan2(dz, dx) * 57.295776f) - 90.0F;
        float limit = snap ? 40.0F : 14.0F;
        // The turn is clamped to 14 degrees per tick, or 40 when snapping, so a 90-degree turn
        // takes 7 ticks normally.
        float yaw = Mth.wrapDegrees(this.getYRot() + Mth.clamp(Mth.wrapDegrees(desired - this.getYRot()), -limit, limit));
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        // Pitch decays toward level each call and is never aimed at the point.
        this.setXRot(this.getXRot() * 0.4F);
    }

    public void lookAt(LivingEntity target) {
        // Only yaw is affected, even though the target's eye position is used.
        this.faceTowards(target.getEyePosition(), false);
    }

    private void faceTowards(Vec3 pos) {
        this.faceTowards(pos, false);
    }

    private void faceTarget(@Nullable LivingEntity target) {
        if (target != null) this.faceTowards(target.position());
    }

    private Vec3 randomDirection(float maxPitchDeg) {
        float yaw = this.random.nextFloat() * 360.0F;
        // The pitch is spread evenly within ±maxPitchDeg, and the yaw can point anywhere.
        float pitch = (this.random.nextFloat() * 2.0F - 1.0F) * maxPitchDeg;
        return Vec3.directionFromRotation(pitch, yaw);
    }

    private SeveranceSlashEntity slash(Vec3 center, Vec3 direction, float length) {
        // Every slash built here reports hits to onSlashHit unless a later onHit replaces the
        // callback.
        return SeveranceSlashEntity.create(this, center, direction, length).onHit(this::onSlashHit);
    }

    /** A blade arc in front of her, tilted by angleDeg around her forward axis. */
    private void frontSlash(float angleDeg, float length, float damageScale, boolean throughIFrames) {
        Vec3 forward = this.horizontalForward();
        Vec3 right = this.horizontalRight();
        float angle = angleDeg * 0.017453292F;
        Vec3 dir = right.scale(Mth.cos(angle)).add(0.0, Mth.sin(angle), 0.0);
        // Centered 1.7 blocks ahead at chest height.
        Vec3 center = this.position().add(0.0, 1.1, 0.0).add(forward.scale(1.7));
        SeveranceSlashEntity slash = SeveranceSlashEntity.create(this, center, dir, length).width(1.1F).linger(5)
                .color(0xFFE6EA).damage(this.meleeDamage() * damageScale, 0.05F);
        // Only targets she may hit and can see are struck, and terrain does not block the cut. The
        // flag chooses whether invulnerability frames are ignored.
        slash.filter(victim -> this.canHit(victim) && this.hasLineOfSight(victim)).noTerrain()
                .onHit(throughIFrames ? this::onComboHit : this::onSlashHit).spawn();
        this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.2F, 0.8F + this.random.nextFloat() * 0.3F);
    }

    private void lunge(float strength) {
        Vec3 push = this.horizontalForward().scale(strength);
        // Vertical speed is kept, so a lunge never cancels a fall or a jump.
        this.setDeltaMovement(push.x, this.getDeltaMovement().y, push.z);
        this.hasImpulse = true;
    }

    private void particles(ParticleOptions particle, Vec3 pos, int count, double spread, double speed) {
        if (this.level() instanceof ServerLevel server) {
            // Server only; on the client the level is not a ServerLevel and nothing is sent.
            server.sendParticles(particle, pos.x, pos.y, pos.z, count, spread, spread, spread, speed);
        }
    }

    private void sound(SoundEvent sound, float volume, float pitch) {
        // A null player plays the sound to everyone nearby, including any player who caused it.
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    // ==================================================================================
    // Moves
    // ==================================================================================

    private void tickCombo(int t, @Nullable LivingEntity target) {
        // she only re-aims in the short windows before each swing
        if (t > 2 && (t < 8 || t > 10) && (t < 16 || t > 18)) {
            this.holdCommittedFacing();
        } else {
            // The re-aim windows t = 0–2, 8–10 and 16–18 each end a few ticks before the swings at
            // 5, 13 and 22. The yaw saved there is what holdCommittedFacing keeps until the next
            // window.
            this.faceTarget(target);
            this.committedYaw = this.getYRot();
        }
        // Opening lunge only when the target is more than 2.5 blocks away. The later lunges always
        // fire.
        if (t == 1 && target != null && this.distanceTo(target) > 2.5F) this.lunge(0.9F);
        if (t == 5) this.frontSlash(-35.0F, 4.5F, 1.0F, true);
        if (t == 11) this.lunge(0.6F);
        if (t == 13) this.frontSlash(8.0F, 5.0F, 0.9F, true);
        if (t == 19) this.lunge(0.8F);
        if (t == 22) {
            this.frontSlash(88.0F, 4.0F, 1.5F, true);
            if (this.getPhase() >= 1) {
                Vec3 forward = this.horizontalForward();
                // From phase 1 on, the finisher also launches a vertical red cut that travels
                // forward at 1.1 blocks per tick for 18 ticks.
                this.slash(this.position().add(0.0, 1.0, 0.0).add(forward.scale(2.2)), new Vec3(0.0, 1.0, 0.0), 3.2F)
                        .width(1.0F).linger(18).velocity(forward.scale(1.1)).color(0xFF1A3C)
                        .damage(this.meleeDamage() * 0.9F, 0.04F).spawn();
                this.sound(SoundEvents.TRIDENT_RIPTIDE_1.value(), 1.0F, 1.6F);
            }
        }
    }

    private boolean beginDash(@Nullable LivingEntity target) {
        // Same checks as canDash, apart from the horizontal range.
        if (this.dashCooldown > 0 || !this.dashTargetValid(target)) return false;

        Vec3 from = this.position();
        Vec3 to = this.planDash(target);
        // 6.25 is 2.5 squared, matching the minimum dash length in canDash.
        if (to.distanceToSqr(from) < 6.25) return false;

        this.clearDashWarning();
        this.dashFrom = from;
        this.dashTo = to;
        // The end point starts at the origin, so a dash cancelled before moving leaves a
        // zero-length path and no delayed cuts.
        this.dashEnd = from;
        this.dashHits.clear();
        Vec3 path = to.subtract(from);
        // The facing is locked along the planned path, not toward the target, so she stays aimed
        // at the line she will actually travel.
        this.committedYaw = (float) (Mth.atan2(path.z, path.x) * 57.295776f) - 90.0F;
        this.holdCommittedFacing();
        // The cooldown starts at windup, so a dash cancelled during preparation still costs it.
        this.dashCooldown = 140 - 20 * this.getPhase();
        // Horizontal speed is zeroed so leftover speed from walking cannot carry her off her
        // planted spot.
        this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
        this.startMove(SetsunaMove.DASH_PREP);
        // visual-only line previewing the dash path
        this.dashWarning = this.slash(from.add(path.scale(0.5)).add(0.0, 1.1, 0.0), path, (float) path.length())
                .warmup(SetsunaMove.DASH_PREP.duration()).linger(1).width(1.4F).color(0xFF1A3C).visualOnly().quiet();
        // The warning's warmup equals the prep duration, so the preview line lasts exactly as long
        // as the windup.
        this.dashWarning.spawn();
        this.sound(SoundEvents.ARMOR_EQUIP_IRON.value(), 1.2F, 0.6F);
        return true;
    }

    private void tickDashPrep(int t, @Nullable LivingEntity target) {
        // any disturbance to her planted stance cancels the dash
        if (this.dashFrom == null || BossSupport.isVineBound(this) || this.isPassenger()
                || this.position().distanceToSqr(this.dashFrom) > 0.5625 || !this.safeDashPosition(this.position())) {
            this.recover(18);
            return;
        }
        this.holdCommittedFacing();
        this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
        if (t % 3 == 0) this.particles(CRIMSON_DUST, this.position().add(0.0, 0.9, 0.0), 4, 0.3, 0.0);
        // The cue plays three ticks before the dash fires.
        if (t == SetsunaMove.DASH_PREP.duration() - 3) this.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.0F, 0.7F);
    }

    private void tickDash(int t) {
        // A missing plan or a disturbance mid-dash ends in the same 18-base-tick recovery.
        if (this.dashFrom == null || this.dashTo == null || BossSupport.isVineBound(this) || this.isPassenger()) {
            this.recover(18);
            return;
        }
        this.holdCommittedFacing();
        // Progress uses t + 1, so the dash reaches dashTo on the last tick of its duration. Each
        // step is still capped at 0.75 blocks.
        float progress = (float) (t + 1) / SetsunaMove.DASH.duration();
        Vec3 pos = this.dashFrom.lerp(this.dashTo, Math.min(1.0F, progress));
        Vec3 from = this.position();
        Vec3 step = pos.subtract(from).multiply(1.0, 0.0, 1.0);
        if (step.lengthSqr() > 0.75 * 0.75) step = step.normalize().scale(0.75);

        // Steering input is zeroed so nothing but the planned step moves her this tick.
        this.xxa = 0.0F;
        this.yya = 0.0F;
        this.zza = 0.0F;

        // advance only as far as every sampled point along the step stays safe
        int samples = Math.max(1, (int) Math.ceil(step.length() / 0.2));
        // Samples are about 0.2 blocks apart: a full 0.75 step is checked at four points, 0.1875
        // blocks apart.
        Vec3 safeStep = Vec3.ZERO;
        for (int i = 1; i <= samples; i++) {
            Vec3 candidate = step.scale((double) i / samples);
            if (!this.safeDashPosition(from.add(candidate))) break;
            safeStep = candidate;
        }
        this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
        // She is moved through the normal collision code, so a step that passed the samples can
        // still come up short against blocks.
        this.move(MoverType.SELF, safeStep);
        this.dashEnd = this.position();
        // Cuts along the distance actually covered, not the planned one.
        this.sliceDashSegment(from, this.dashEnd);
        this.fallDistance = 0.0F;
        this.particles(ParticleTypes.SWEEP_ATTACK, this.position().add(0.0, 1.0, 0.0), 1, 0.1, 0.0);
        // blocked: end the dash early
        if (safeStep.distanceToSqr(step) > 1.0e-6 || this.dashEnd.distanceToSqr(from.add(step)) > 1.0e-4) {
            // A shortened step, whether clipped by the sampling or by collision, ends the dash
            // early and goes straight to DASH_RECOVER.
            this.startMove(SetsunaMove.DASH_RECOVER);
        }
    }

    /** Cuts everything along the segment she just crossed, each victim once per dash. */
    private void sliceDashSegment(Vec3 from, Vec3 to) {
        // A dash tick that did not move her cuts nothing.
        if (from.distanceToSqr(to) < 1.0e-6) return;

        Vec3 start = from.add(0.0, 1.1, 0.0);
        Vec3 end = to.add(0.0, 1.1, 0.0);
        Vec3 path = end.subtract(start);
        // The trail is drawn only; the damage is dealt directly in the loop below.
        SeveranceSlashEntity trail = this.slash(start.add(path.scale(0.5)), path, (float) path.length()).linger(4).width(1.4F)
                .color(0xFFE6EA).visualOnly().quiet();
        trail.spawn();
        // The query box is the segment's bounds widened by 1.2 blocks. dashHits makes each victim
        // take at most one cut per dash.
        for (LivingEntity victim : this.level().getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(1.2),
                e -> this.canHit(e) && !this.dashHits.contains(e.getUUID()) && this.hasLineOfSight(e))) {
            AABB box = victim.getBoundingBox().inflate(0.7);
            // A victim counts only if its box, widened by 0.7, holds an end of the segment or is
            // crossed by it.
            if (!box.contains(start) && !box.contains(end) && box.clip(start, end).isEmpty()) continue;

            this.dashHits.add(victim.getUUID());
            // Dash damage is 1.4 times melee plus BossSupport.healthShare(victim, 0.07), passed
            // through the normal slash hit so wounds and awakened barrier cutting apply.
            this.onSlashHit(trail, victim, this.meleeDamage() * 1.4F + BossSupport.healthShare(victim, 0.07F));
        }
    }

    private void tickDashRecover(int t) {
        this.holdCommittedFacing();
        // Fires once, on the first tick, from phase 1 on, and only when the dash had a path.
        if (t != 0 || this.getPhase() < 1 || this.dashFrom == null || this.dashEnd == null) return;

        Vec3 path = this.dashEnd.subtract(this.dashFrom);
        // Paths shorter than 2 blocks (4 squared) get no delayed cuts.
        if (path.lengthSqr() < 4.0) return;

        // delayed cuts along the path she just crossed
        Vec3 side = new Vec3(-path.z, 0.0, path.x).normalize();
        // Example in phase 1: three cuts at a quarter, half and three quarters of the way along
        // the path, each armed 8 ticks later.
        int cuts = 2 + this.getPhase();
        for (int i = 0; i < cuts; i++) {
            Vec3 at = this.dashFrom.lerp(this.dashEnd, (i + 1.0) / (cuts + 1.0)).add(0.0, 1.0, 0.0);
            // Cuts lean alternately forward and backward along the path, so neighbouring cuts
            // cross rather than line up.
            Vec3 dir = side.add(path.normalize().scale(i % 2 == 0 ? 0.6 : -0.6)).add(0.0, 0.3, 0.0);
            this.slash(at, dir, 5.5F).warmup(8).linger(4).width(1.0F).color(0xFF1A3C)
                    .damage(this.meleeDamage() * 0.8F, 0.04F)
                    .filter(victim -> this.canHit(victim) && this.hasLineOfSight(victim)).noTerrain().quiet().spawn();
        }
    }

    private void tickDismantle(int t, @Nullable LivingEntity target) {
        this.faceTarget(target);
        if (target == null) return;

        if (this.fodderStrike) {
            if (t == 4) {
                // A fodder strike is a single quick slash at mid-body height on tick 4, with no
                // second wave.
                this.slash(target.position().add(0.0, target.getBbHeight() * 0.5, 0.0), this.randomDirection(50.0F), 3.0F)
                        .warmup(3).linger(4).width(0.9F).damage(this.meleeDamage() * 0.8F, 0.03F).spawn();
            }
            return;
        }
        // The first wave lands on the target's current position: 3 + phase cuts armed after 10
        // ticks.
        if (t == 4) this.dismantleWave(target.position(), 3 + this.getPhase(), 10, target);
        if (t == 12) {
            // the second wave leads the target's movement
            Vec3 lead = target.getDeltaMovement().multiply(1.0, 0.0, 1.0).scale(12.0);
            // Horizontal velocity × 12 estimates where the target will be after about twelve
            // ticks. This wave has 2 + phase cuts armed after 8 ticks.
            this.dismantleWave(target.position().add(lead), 2 + this.getPhase(), 8, target);
        }
    }

    private void dismantleWave(Vec3 base, int count, int warmup, LivingEntity target) {
        for (int i = 0; i < count; i++) {
            // Each cut is placed within 0.6 blocks horizontally of the base and between 0.4 blocks
            // and one target height above it.
            Vec3 at = base.add((this.random.nextDouble() - 0.5) * 1.2, 0.4 + this.random.nextDouble() * target.getBbHeight(),
                    (this.random.nextDouble() - 0.5) * 1.2);
            SeveranceSlashEntity slash = this.slash(at, this.randomDirection(55.0F), 3.5F + this.random.nextFloat() * 1.5F)
                    .warmup(warmup + i).linger(4).width(0.85F).color(0xFF1A3C).damage(this.meleeDamage() * 0.7F, 0.045F)
                    .home(target, 3);
            // Only the first cut of a wave makes its own sound.
            if (i > 0) slash.quiet();
            slash.spawn();
        }
        this.sound(SoundEvents.ENCHANTMENT_TABLE_USE, 1.0F, 1.6F);
    }

    private void tickCage(int t, @Nullable LivingEntity target) {
        this.faceTarget(target);
        if (t == 0) this.sound(TensuraSoundEvents.CAST_SPACE.get(), 1.5F, 0.7F);
        // Cut groups spawn on ticks 6, 12, 18, 24 and 30: five groups of 2 + phase cuts, for
        // example 20 cuts in phase 2.
        if (target == null || t < 6 || t > 30 || t % 6 != 0) return;

        int perGroup = 2 + this.getPhase();
        for (int i = 0; i < perGroup; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            // Taking the square root of a uniform roll spreads the points evenly over the
            // 2.5-block disc instead of clustering them at the center.
            double radius = Math.sqrt(this.random.nextDouble()) * 2.5;
            Vec3 at = target.position()
                    .add(Math.cos(angle) * radius, 0.2 + this.random.nextDouble() * 1.6, Math.sin(angle) * radius);
            // Each cut is 14 blocks long, armed for 16 ticks, and homes on the target.
            SeveranceSlashEntity slash = this.slash(at, this.randomDirection(35.0F), 14.0F).warmup(16).linger(4).width(0.9F)
                    .color(0xFF1A3C).damage(this.meleeDamage() * 0.6F, 0.04F).home(target, 3);
            if (i > 0) slash.quiet();
            slash.spawn();
        }
    }

    private void tickCutter(int t, @Nullable LivingEntity target) {
        this.faceTarget(target);
        Vec3 hand = this.position().add(0.0, 1.6, 0.0).add(this.horizontalForward().scale(0.6));
        if (t == 0) this.sound(TensuraSoundEvents.CAST_SPACE.get(), 1.5F, 0.5F);
        // Charge particles every other tick until the release on tick 18.
        if (t < 18 && t % 2 == 0) {
            this.particles(ParticleTypes.ENCHANTED_HIT, hand, 6, 0.4, 0.2);
            this.particles(CRIMSON_DUST, hand, 3, 0.3, 0.0);
        }
        if (t != 18 || target == null) return;

        ManasSkillInstance severance = this.getSeverance();
        if (severance != null && !severance.onCoolDown(1)) {
            // She turns to face the target's eyes fully before pressing the skill, so the skill is
            // aimed along her look.
            this.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
            this.yHeadRot = this.getYRot();
            // Severance is pressed in mode 1. Whether it actually fired is read afterwards from
            // its cooldown.
            severance.onPressed(this, 0, 1);
            // the skill did not fire: fall back to a dismantle wave
            if (!severance.onCoolDown(1)) this.dismantleWave(target.position(), 3, 6, target);
            return;
        }
        // Without the skill or with mode 1 on cooldown, the cutter always falls back to a
        // three-cut dismantle wave.
        this.dismantleWave(target.position(), 3, 6, target);
    }

    private void tickWorldCut(int t, @Nullable LivingEntity target) {
        this.faceTarget(target);
        if (t == 0) {
            this.say("world_cut");
            this.sound(TensuraSoundEvents.CAST_SPACE.get(), 1.8F, 0.45F);
            // The aim is fixed on tick 0 and taken on the flat, so a later turn does not move the
            // cut.
            Vec3 dir = target != null ? target.position().subtract(this.position()).multiply(1.0, 0.0, 1.0)
                    : this.horizontalForward();
            if (dir.lengthSqr() < 1.0e-4) dir = this.horizontalForward();
            dir = dir.normalize();
            Vec3 origin = this.position().add(0.0, 1.05, 0.0).add(dir.scale(1.5));
            // A 30-block cut centered 14 blocks past an origin 1.5 blocks ahead runs from about
            // 0.5 to 30.5 blocks in front of her.
            Vec3 center = origin.add(dir.scale(14.0));
            SeveranceSlashEntity cut = this.slash(center, dir, 30.0F).warmup(22).linger(6).width(1.7F).color(0xFF1A3C)
                    .damage(this.meleeDamage() * 2.1F, 0.08F);
            if (target != null) cut.home(target, 3);
            cut.spawn();
        }
        // Charge particles until the cut arms on tick 22, when the sweep sound plays.
        if (t < 22 && t % 3 == 0) {
            this.particles(CRIMSON_DUST, this.position().add(0.0, 1.1, 0.0).add(this.horizontalForward().scale(1.4)), 5, 0.35, 0.0);
        }
        if (t == 22) this.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.2F, 0.45F);
    }

    private void tickExecution(int t, @Nullable LivingEntity target) {
        // Horizontal speed is cut to 15% every tick, which roots her in place for the whole move.
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.15, 1.0, 0.15));
        this.faceTarget(target);
        if (t == 0) {
            this.say("execution");
            this.sound(SoundEvents.WARDEN_HEARTBEAT, 1.4f, 0.7f);
        }
        if (t < 14 && t % 2 == 0) {
            this.particles(CRIMSON_DUST, this.position().add(0, this.getEyeHeight(), 0), 2, 0.12, 0);
        }
        if (target == null) return;

        // The anchor is recomputed every tick at the target's mid-body, so each wave follows the
        // target.
        Vec3 base = target.position().add(0, target.getBbHeight() * 0.5, 0);
        if (t == 14) {
            // crossing cuts through the heart
            this.slash(base, new Vec3(1, 0.35, 1), 6f).warmup(6).linger(5).width(1.15f)
                    .color(0xFFE6EA).damage(this.meleeDamage() * 1.1f, 0.06f).home(target, 2).spawn();
            this.slash(base, new Vec3(1, 0.35, -1), 6f).warmup(6).linger(5).width(1.15f)
                    .color(0xFFE6EA).damage(this.meleeDamage() * 1.1f, 0.06f).home(target, 2).quiet().spawn();
            this.sound(SoundEvents.PLAYER_ATTACK_CRIT, 1.6f, 0.7f);
        }
        // Ticks 22 to 36 on even numbers give eight small, homing, jittered cuts.
        if (t >= 22 && t <= 36 && t % 2 == 0) {
            Vec3 jitter = base.add((this.random.nextDouble() - 0.5) * 2.4, (this.random.nextDouble() - 0.4) * 1.4,
                    (this.random.nextDouble() - 0.5) * 2.4);
            this.slash(jitter, this.randomDirection(70f), 2.6f + this.random.nextFloat()).warmup(4).linger(3)
                    .width(0.7f).color(0xFF1A3C).damage(this.meleeDamage() * 0.55f, 0.03f)
                    .home(target, 1).quiet().spawn();
            if (t == 22) this.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.4f, 1.7f);
        }
    }

    // ==================================================================================
    // Domain
    // ==================================================================================

    private void openDomain() {
        // The center is fixed once, 7 blocks above where she stands, and does not follow her
        // afterwards.
        this.domainCenter = this.position().add(0.0, DOMAIN_HOVER, 0.0);
        this.domainTicks = 0;
        this.domainNextHit.clear();
        this.setNoGravity(true);
        this.fallDistance = 0.0F;
        // The synced center is written as floats, so clients may see it a fraction off the
        // server's value.
        this.entityData.set(DOMAIN_ACTIVE, true);
        this.entityData.set(DOMAIN_X, (float) this.domainCenter.x);
        this.entityData.set(DOMAIN_Y, (float) this.domainCenter.y);
        this.entityData.set(DOMAIN_Z, (float) this.domainCenter.z);
        this.say("domain");
        this.sound(SoundEvents.WARDEN_SONIC_CHARGE, 3.0F, 0.55F);
    }

    private void endDomain() {
        // Gravity is restored and silenced skills are switched back on, so closing the domain
        // early from death, removal, awakening or cancellation leaves nothing silenced.
        this.domainCenter = null;
        this.domainTicks = 0;
        this.setNoGravity(false);
        this.fallDistance = 0.0F;
        this.entityData.set(DOMAIN_ACTIVE, false);
        this.domainNextHit.clear();
        this.restoreDomainDefenses();
    }

    private void maintainDomain() {
        // Runs every server tick while the flag is set and the center exists, whatever move she is
        // in.
        if (!this.isDomainActive() || this.domainCenter == null) return;

        // Timeline: ticks 0–49 are the opening, homing hunts follow every 20 ticks from tick 50,
        // the phrases cover ticks 50–489, the finale covers 490–599, and the domain closes at 599.
        int t = this.domainTicks++;
        this.containDomain();
        // Defenses are silenced again every tick, so skills toggled back on inside the sphere are
        // switched off at once.
        this.nullifyDomainDefenses();

        if (t % 10 == 0) this.domainShellDust();
        if (t == 36) this.sound(SoundEvents.END_PORTAL_SPAWN, 2.2f, 0.5f);
        if (t == 80 || t == 240 || t == 400 || t == 540) {
            this.sound(SoundEvents.WARDEN_HEARTBEAT, 1.8f, 0.45f);
        }

        // after the opening, four 110-tick phrases of sweeps, then the finale
        if (t >= 50) {
            if ((t - 50) % 20 == 0) this.domainHunt();

            int beat = t - 50;
            // Example: tick 270 is beat 220, which is phrase 2 at local 0. Tick 500 is beat 450,
            // phrase 4, which means the finale at local 10.
            int phrase = beat / 110;
            int local = beat % 110;
            // Each phrase starts 22.5 degrees further round than the one before.
            float orbit = phrase * 22.5f;

            if (phrase >= 4) this.domainFinale(local, orbit);
            else this.domainPhrase(phrase, local, orbit);
        }

        if (t >= 599) this.endDomain();
    }

    private void tickDomain(int t) {
        // Opens the domain if none exists, so the move also works when started without going
        // through beginMove.
        if (this.domainCenter == null) this.openDomain();

        this.hoverInDomain(t);
        // Pathing is halted every tick so the navigator cannot fight the hover motion.
        this.getNavigation().stop();
    }

    /** Eases her up from the ground to the domain center over two seconds. */
    private void hoverInDomain(int t) {
        Vec3 center = this.domainCenter;
        if (center == null) return;

        // Smoothstep over 40 ticks: t = 10 gives 0.25, eased to about 0.156, and t = 20 gives
        // exactly 0.5.
        float rise = Mth.clamp(t / 40f, 0f, 1f);
        rise = rise * rise * (3f - 2f * rise);
        // The goal slides from the ground point directly below the center up to the center.
        Vec3 goal = new Vec3(center.x, center.y - DOMAIN_HOVER, center.z).lerp(center, rise);
        Vec3 dv = goal.subtract(this.position());

        // Her speed is capped at 0.35 blocks per tick, so she may trail the eased goal slightly.
        if (dv.lengthSqr() > 0.35 * 0.35) dv = dv.normalize().scale(0.35);

        this.xxa = 0f;
        this.yya = 0f;
        this.zza = 0f;
        this.setDeltaMovement(dv);
        this.setNoGravity(true);
        this.fallDistance = 0f;
        this.hasImpulse = true;
    }

    /**
     * Keeps everything near the sphere from leaving it: those past the edge are put back inside,
     * those near the edge lose their outward velocity.
     */
    private void containDomain() {
        Vec3 center = this.domainCenter;
        if (center == null) return;

        // Players are held from up to 47 blocks out, other mobs only from 21, and allies other
        // than herself are left alone.
        AABB search = new AABB(center, center).inflate(47.0);
        for (LivingEntity entity : this.level().getEntitiesOfClass(LivingEntity.class, search,
                e -> e.isAlive() && (e == this || !this.isAlliedTo(e)) && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(e))) {
            double reach = entity instanceof Player ? 47.0 : 21.0;
            Vec3 out = entity.position().subtract(center);
            double dist = out.length();
            if (dist > reach || dist < 1.0e-4) continue;

            Vec3 outward = out.scale(1.0 / dist);
            // Anyone beyond 12.6 blocks is teleported back to 12.2 along the same line and
            // stopped. For example, a player 20 blocks out lands 12.2 blocks out in the same
            // direction.
            if (dist > 12.6) {
                Vec3 back = center.add(outward.scale(12.2));
                entity.teleportTo(back.x, back.y, back.z);
                entity.setDeltaMovement(Vec3.ZERO);
                entity.hurtMarked = true;
                entity.fallDistance = 0.0F;
                continue;
            }
            // Between 11 and 12.6 blocks only the outward part of velocity is removed, so sideways
            // and inward motion still work.
            if (dist > 11.0) {
                Vec3 velocity = entity.getDeltaMovement();
                double radialSpeed = velocity.dot(outward);
                if (radialSpeed > 0.0) {
                    entity.setDeltaMovement(velocity.subtract(outward.scale(radialSpeed)));
                    entity.hurtMarked = true;
                }
            }
        }
    }

    private void domainShellDust() {
        if (!(this.level() instanceof ServerLevel server) || this.domainCenter == null) return;

        Vec3 center = this.domainCenter;
        // Twenty evenly spaced particles trace the horizontal circle at the center's height.
        for (int i = 0; i < 20; i++) {
            double angle = Math.PI * 2.0 * i / 20.0;
            server.sendParticles(DOMAIN_DUST, center.x + Math.cos(angle) * DOMAIN_RADIUS, center.y,
                    center.z + Math.sin(angle) * DOMAIN_RADIUS, 1, 0.0, 0.02, 0.0, 0.0);
        }
    }

    private void domainPhrase(int phrase, int local, float spin) {
        switch (phrase) {
            case 0 -> {
                // Phrase 0: one diameter every 6 ticks from local 0 to 102, 18 in all, each turned
                // 45 degrees from the last.
                if (local <= 102 && local % 6 == 0) {
                    // Only the first diameter of a phrase makes a sound; the rest are quiet.
                    this.domainDiameter(spin + local / 6 * 45.0F, 6, local != 0);
                }
            }
            case 1 -> {
                // Phrase 1: every 10 ticks up to 100, a crossing pair of diameters 90 degrees
                // apart, each pair turned 60 degrees.
                if (local <= 100 && local % 10 == 0) {
                    this.domainDiameter(spin + local / 10 * 60.0F, 6, local != 0);
                    this.domainDiameter(spin + local / 10 * 60.0F + 90.0F, 6, true);
                }
            }
            case 2 -> {
                // Phrase 2: every 4 ticks up to 100, 26 quick diameters stepping 18 degrees, with
                // a shorter 5-tick warmup.
                if (local <= 100 && local % 4 == 0) {
                    this.domainDiameter(spin + local / 4 * 18.0F, 5, local != 0);
                }
            }
            case 3 -> {
                // Phrase 3: every 8 ticks up to 104, crossing pairs stepping 22.5 degrees.
                if (local <= 104 && local % 8 == 0) {
                    float yaw = spin + local / 8 * 22.5F;
                    this.domainDiameter(yaw, 5, local != 0);
                    this.domainDiameter(yaw + 90.0F, 5, true);
                }
            }
            default -> {
            }
        }
    }

    private void domainFinale(int local, float spin) {
        // On locals 0, 28, 56 and 84 the finale fires an eight-way burst spaced 45 degrees apart,
        // also turned by the local tick.
        if (local % 28 == 0) {
            for (int i = 0; i < 8; i++) {
                this.domainDiameter(spin + local + i * 45.0F, 8, i != 0);
            }
        }
        // Halfway between bursts, on locals 14, 42, 70 and 98, a crossing pair is offset 22.5
        // degrees from the burst lines.
        if (local % 28 == 14) {
            this.domainDiameter(spin + local + 22.5F, 6, false);
            this.domainDiameter(spin + local + 112.5F, 6, true);
        }
    }

    /** A vertical plane of cuts through the domain center, each row sized to the sphere at its height. */
    private void domainDiameter(float yaw, int warmup, boolean quiet) {
        Vec3 dir = Vec3.directionFromRotation(0.0F, yaw);
        // Falls back to her position only if the center has already been cleared.
        Vec3 center = this.domainCenter == null ? this.position() : this.domainCenter;
        boolean voiced = !quiet;
        // Rows run from 14 below to 14 above the center, 2.5 blocks apart: twelve rows, the top
        // one 13.5 blocks up.
        for (double y = center.y - DOMAIN_RADIUS + 1.0; y <= center.y + DOMAIN_RADIUS - 1.0; y += 2.5) {
            double dy = y - center.y;
            // From DOMAIN_RADIUS squared (225), each row is the sphere's chord at that height less
            // 0.6. At the center row the half-width is 14.4, giving a 28.8-block cut. At 14 below
            // it is about 4.8.
            double horizontal = Math.sqrt(Math.max(0.0, DOMAIN_RADIUS * DOMAIN_RADIUS - dy * dy)) - 0.6;
            // With the current radius every row is wider than this; the check only drops rows near
            // the poles if the spacing changes.
            if (horizontal < 1.5) continue;

            // Only the first row of a voiced diameter makes a sound and takes the lighter color.
            // Quiet diameters keep all rows quiet.
            this.domainCut(new Vec3(center.x, y, center.z), dir, (float) (horizontal * 2.0), warmup, 2.0F, !voiced);
            voiced = false;
        }
        if (!quiet) this.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.6F, 0.55F + this.random.nextFloat() * 0.25F);
    }

    private void domainCut(Vec3 at, Vec3 dir, float length, int warmup, float width, boolean quiet) {
        SeveranceSlashEntity slash = this.slash(at, dir, length).warmup(warmup).linger(6).width(width)
                .color(quiet ? 0xFF1A3C : 0xFFE6EA).damage(this.meleeDamage() * 2.0F, 0.1F).onHit(this::onDomainHit);
        if (quiet) slash.quiet();
        slash.spawn();
    }

    /** A homing cut on everything inside the domain. */
    private void domainHunt() {
        Vec3 center = this.domainCenter;
        if (center == null) return;

        // One homing cut for each valid entity inside the sphere, every 20 ticks.
        for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(DOMAIN_RADIUS), e -> this.canHit(e) && this.containsInDomain(e))) {
            Vec3 at = target.getBoundingBox().getCenter();
            this.slash(at, this.randomDirection(70.0F), 7.0F).warmup(8).linger(6).width(2.0F).color(0xFF1A3C)
                    .damage(this.meleeDamage() * 2.0F, 0.1F).home(target, 2).onHit(this::onDomainHit).noTerrain().quiet()
                    .spawn();
        }
    }

    private void onDomainHit(SeveranceSlashEntity slash, LivingEntity entity, float amount) {
        // Containment is checked when the hit lands, so a victim that has left the sphere takes no
        // damage.
        if (!this.containsInDomain(entity) || !this.canHit(entity)) return;
        long now = this.level().getGameTime();
        // The 8-tick gate is kept per victim in game time. A missing entry reads as
        // Long.MIN_VALUE, so the first hit always passes.
        if (now < this.domainNextHit.getOrDefault(entity.getUUID(), Long.MIN_VALUE)) return;
        this.domainNextHit.put(entity.getUUID(), now + 8);

        // Frames are cleared because the gate above already limits the hit rate.
        entity.invulnerableTime = 0;
        this.cutDefenses(entity);
        DamageSource source = this.slashSource();
        ((TensuraDamageSource) source).tensura$setDodgeBypass();
        if (entity.hurt(source, amount)) this.sever(entity, slash);
    }

    // ==================================================================================
    // Phase shift, counter, blink, stagger
    // ==================================================================================

    private void tickPhaseShift(int t) {
        if (t == 0) {
            // shed severance wounds and harmful effects
            EffectStorage.clearSeverance(this);
            // The effects are copied because removing them while iterating the live collection
            // would fail.
            for (MobEffectInstance effect : List.copyOf(this.getActiveEffects())) {
                if (!effect.getEffect().value().isBeneficial()) this.removeEffect(effect.getEffect());
            }
            this.sound(SoundEvents.WITHER_SHOOT, 1.5F, 0.5F);
            this.particles(CRIMSON_DUST, this.position().add(0.0, 1.0, 0.0), 60, 1.0, 0.0);
        }
        if (t == 12) {
            // The phase has already been raised when this runs, so phase 1 fires 12 spokes and
            // phase 2 fires 14, each 9 blocks long and starting 5.5 blocks out.
            int spokes = 10 + 2 * this.getPhase();
            for (int i = 0; i < spokes; i++) {
                Vec3 dir = Vec3.directionFromRotation(0.0F, this.getYRot() + 360.0F * i / spokes);
                this.slash(this.position().add(0.0, 1.0, 0.0).add(dir.scale(5.5)), dir, 9.0F).warmup(10).linger(5).width(1.1F)
                        .color(0xFF1A3C).damage(this.meleeDamage() * 0.8F, 0.04F).quiet().spawn();
            }
            // Everything non-allied within 4 blocks is pushed outward by 1.4 and lifted by 0.35.
            for (LivingEntity near : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(4.0),
                    e -> e != this && !this.isAlliedTo(e))) {
                Vec3 push = near.position().subtract(this.position()).multiply(1.0, 0.0, 1.0).normalize().scale(1.4);
                near.push(push.x, 0.35, push.z);
                near.hurtMarked = true;
            }
            this.sound(SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 1.4F);
        }
        if (t == 22) this.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0F, 0.5F);
    }

    private void tickCounter(int t) {
        // The counter aims at whoever she slipped, not at her current target, and does nothing if
        // that entity is gone.
        LivingEntity target = this.counterTarget;
        if (target == null || !target.isAlive()) return;

        if (t == 0) this.faceTarget(target);
        // The counter slash only swings on tick 3 if the attacker is still within 5.5 blocks.
        if (t == 3 && this.distanceTo(target) < 5.5F) {
            this.faceTarget(target);
            this.frontSlash(-20.0F, 4.5F, 1.2F, true);
        }
    }

    private void tickBlink(int t, @Nullable LivingEntity target) {
        // BLINK returns to idle on its first tick.
        this.startMove(SetsunaMove.NONE);
    }

    private void tickStagger(int t) {
        // Horizontal speed drops to 20% each tick, leaving her almost rooted while staggered.
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.2, 1.0, 0.2));
        if (t % 10 == 0) this.particles(ParticleTypes.CRIT, this.position().add(0, 1.6, 0), 6, 0.3, 0.1);
    }

    // ---------- severance rain ----------
    private void tickSeverRain(int t, @Nullable LivingEntity target) {
        this.faceTarget(target);
        if (t == 0) {
            this.sound(TensuraSoundEvents.CAST_SPACE.get(), 1.6f, 0.7f);
        }
        // Cuts fall on ticks 6 to 34 every 3 ticks, ten in all.
        if (target == null || t < 6 || t > 34 || (t - 6) % 3 != 0) return;

        // Each cut spawns 6 blocks above the target's head, spread 1.5 blocks either way, and
        // slices straight down.
        Vec3 above = target.position().add((this.random.nextDouble() - 0.5) * 3.0,
                target.getBbHeight() + 6.0, (this.random.nextDouble() - 0.5) * 3.0);
        this.slash(above, new Vec3(0, -1, 0), 10f).warmup(4).linger(4).width(1.5f)
                .color(t == 6 ? 0xFFE6EA : 0xFF1A3C).damage(this.meleeDamage() * 1.15f, 0.07f)
                .home(target, 1).spawn();
        // The first cut, drawn in the lighter color, also pops foreign barriers within 10 blocks
        // of the target.
        if (t == 6) this.popBarriers(target.position(), 10.0);
    }

    // ---------- bisection ----------
    private void tickBisection(int t, @Nullable LivingEntity target) {
        this.faceTarget(target);
        if (t == 0) {
            this.say("bisection");
            this.sound(TensuraSoundEvents.CAST_SPACE.get(), 1.8f, 0.4f);
        }
        // Everything happens on tick 12, and only if the target still exists.
        if (t != 12 || target == null) return;

        Vec3 heart = target.position().add(0, target.getBbHeight() * 0.5, 0);
        Vec3 flat = target.position().subtract(this.position()).multiply(1, 0, 1);
        if (flat.lengthSqr() < 1.0e-4) flat = this.horizontalForward();
        flat = flat.normalize();
        this.slash(heart, flat, 28f).warmup(4).linger(6).width(1.8f).color(0xFFE6EA)
                .damage(this.meleeDamage() * 1.6f, 0.1f).home(target, 1).spawn();
        // The second cut adds a unit upward component to the flat direction before normalizing, so
        // it rises at 45 degrees through the same point.
        this.slash(heart, new Vec3(flat.x, 0, flat.z).add(0, 1, 0).normalize(), 16f).warmup(4).linger(6).width(1.6f)
                .color(0xFF1A3C).damage(this.meleeDamage() * 1.4f, 0.1f).home(target, 1).quiet().spawn();
        this.popBarriers(heart, 12.0);
        this.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0f, 0.35f);
    }

    // ---------- unravel ----------
    private void tickUnravel(int t, @Nullable LivingEntity target) {
        this.faceTarget(target);
        if (t == 0) {
            this.say("unravel");
            this.sound(SoundEvents.BEACON_DEACTIVATE, 1.2F, 1.4F);
        }
        if (target == null) return;

        if (t == 8) {
            // Defenses are stripped on tick 8, two ticks before the spiral begins.
            this.cutDefenses(target);
            this.sound(SoundEvents.PLAYER_ATTACK_CRIT, 1.5F, 0.5F);
        }
        if (t >= 10 && t <= 28 && (t - 10) % 2 == 0) {
            // a spiral of cuts around the target
            double angle = (t - 10) * 0.55;
            Vec3 heart = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            Vec3 dir = new Vec3(Math.cos(angle), Math.sin(angle) * 0.35, Math.sin(angle));
            this.slash(heart, dir, 7.0F).warmup(3).linger(3).width(1.2F).color(0xFFE6EA)
                    .damage(this.meleeDamage() * 0.7F, 0.05F).home(target, 1).quiet().spawn();
        }
    }

    // ==================================================================================
    // Awakening
    // ==================================================================================

    /** Rises above her anchor, cutting everything caught nearby, then settles back down. */
    private void tickAwaken(int t) {
        this.setNoGravity(true);
        // She rises to 6.5 blocks above her anchor until tick 88, then settles back.
        double goal = t < 88 ? this.awakenAnchorY + 6.5 : this.awakenAnchorY;
        // The lift is proportional to the height gap and clamped. From the anchor the raw 6.5 ×
        // 0.14 = 0.91 is cut to 0.24 per tick, and descent is capped at 0.28.
        double lift = Mth.clamp((goal - this.getY()) * 0.14, -0.28, 0.24);
        this.setDeltaMovement(0.0, lift, 0.0);
        this.hurtMarked = true;
        this.hasImpulse = true;
        this.emitSoulSpiral(true);
        if (t == 0) {
            this.sound(SoundEvents.BEACON_ACTIVATE, 2.0F, 0.55F);
            this.sound(SoundEvents.TOTEM_USE, 1.2F, 0.65F);
            this.particles(ParticleTypes.SOUL, this.position().add(0.0, 1.0, 0.0), 60, 1.2, 0.08);
        }
        if (t == 20) this.awakeningRing();
        // Circles fire on ticks 16, 24 and so on up to 96, eleven times. Tick 96 adds a second
        // circle below, so it cuts twice.
        if (t >= 16 && t <= 96 && (t - 16) % 8 == 0) this.severCircle();
        if (t == 96) {
            this.sound(SoundEvents.END_PORTAL_SPAWN, 0.8F, 1.35F);
            this.severCircle();
            BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.SEVERANCE,
                    this.position().add(0.0, 0.1, 0.0), 3.5F, 3.5F, 0xFF335E, 16).power(0.6F);
        }
        // Landing dust appears only if she is back within half a block of her anchor on tick 116.
        if (t == 116 && this.getY() - this.awakenAnchorY < 0.5) {
            this.particles(CRIMSON_DUST, this.position().add(0.0, 0.05, 0.0), 12, 0.6, 0.015);
        }
    }

    /** Rings of six radial cuts stacked over the height she spans. */
    private void awakeningRing() {
        // The rows cover from one block below the lower of her anchor and current height to 1.5
        // blocks above the higher, so the ring spans however far she has risen by then.
        double top = Math.max(this.getY(), this.awakenAnchorY) + 1.5;
        double bottom = Math.min(this.getY(), this.awakenAnchorY) - 1.0;
        boolean voiced = true;
        // Rows are 2.4 blocks apart with six 22-block spokes each. Only the very first spoke makes
        // a sound.
        for (double y = bottom; y <= top; y += 2.4) {
            for (int i = 0; i < 6; i++) {
                float yaw = this.getYRot() + i * 60.0F;
                Vec3 dir = Vec3.directionFromRotation(0.0F, yaw);
                SeveranceSlashEntity slash = this.slash(new Vec3(this.getX(), y + 1.0, this.getZ()), dir, 22.0F).warmup(4).linger(5)
                        .width(1.5F).color(voiced ? 0xFFE6EA : 0xFF1A3C).damage(this.meleeDamage() * 0.85F, 0.06F);
                if (!voiced) slash.quiet();
                slash.spawn();
                voiced = false;
            }
        }
        this.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0F, 0.45F);
    }

    /** Cuts the nearest sixteen entities caught in the awakening. */
    private void severCircle() {
        List<LivingEntity> nearby = new ArrayList<>(this.level()
                .getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(16.0), this::caughtInAwakening));
        // Sorted by squared distance, so when more than sixteen qualify the nearest sixteen are
        // cut.
        nearby.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(this)));
        int limit = Math.min(nearby.size(), 16);
        for (int i = 0; i < limit; i++) {
            LivingEntity victim = nearby.get(i);
            Vec3 center = victim.position().add(0.0, victim.getBbHeight() * 0.55, 0.0);
            Vec3 dir = victim.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
            if (dir.lengthSqr() < 1.0e-4) dir = this.horizontalForward();
            SeveranceSlashEntity slash = this.slash(center, dir.normalize(), 6.0F).warmup(2).linger(4).width(1.6F)
                    .color(0xFFE6EA).damage(this.meleeDamage(), 0.08F).onHit(this::onComboHit);
            if (i != 0) slash.quiet();
            slash.spawn();
        }
        if (limit > 0) this.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.6F, 0.5F + this.random.nextFloat() * 0.2F);
    }

    /** Soul particles spiralling around her; denser and wider while rising. */
    private void emitSoulSpiral(boolean rising) {
        int strands = rising ? 4 : 2;
        double height = rising ? 3.4 : 2.3;
        double radius = rising ? 1.45 : 0.85;
        for (int i = 0; i < strands; i++) {
            double angle = this.tickCount * (rising ? 0.31 : 0.17) + i * (Math.PI * 2.0 / strands);
            // The strand height wraps modulo the spiral height, so particles climb and then
            // restart at her feet.
            double yOff = (this.tickCount * (rising ? 0.09 : 0.05) + i * (height / strands)) % height;
            double r = radius + 0.18 * Math.sin(this.tickCount * 0.05 + i);
            double x = this.getX() + Math.cos(angle) * r;
            double y = this.getY() + yOff;
            double z = this.getZ() + Math.sin(angle) * r;
            double vx = -Math.sin(angle) * 0.02;
            double vz = Math.cos(angle) * 0.02;
            // The client spawns the particles itself; the server sends them as packets instead.
            if (this.level().isClientSide()) {
                this.level().addParticle(ParticleTypes.SOUL, x, y, z, vx, 0.012, vz);
                if (rising) this.level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 0.0, 0.01, 0.0);
            } else if (this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.SOUL, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
                if (rising && i % 2 == 0) {
                    server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
    }

    /** Speaks a line; story lines ignore the speech cooldown. */
    private void say(String line) {
        // Lines starting with "phase", plus domain, awaken, skill_lost, world_cut and execution,
        // ignore the cooldown. Every other line is dropped while it runs.
        if (this.speechCooldown > 0 && !line.startsWith("phase") && !line.equals("domain") && !line.equals("awaken")
                && !line.equals("skill_lost") && !line.equals("world_cut") && !line.equals("execution")) {
            return;
        }
        // Any line spoken, including a story line, restarts the 100-tick cooldown.
        this.speechCooldown = 100;
        BossSupport.say(this, "tensuraallthebosses.setsuna.line." + line, ChatFormatting.DARK_RED, ChatFormatting.RED,
                40.0);
    }

    // ==================================================================================
    // Kills and strength
    // ==================================================================================

    public void onPreyKilled(LivingEntity victim) {
        if (victim instanceof Player) {
            this.say("player_killed");
            if (this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.DAMAGE_INDICATOR, this.getX(), this.getY() + 1.2, this.getZ(), 18, 0.4, 0.5, 0.4, 0.15);
                server.sendParticles(CRIMSON_DUST, this.getX(), this.getY() + 1.0, this.getZ(), 24, 0.5, 0.6, 0.5, 0.0);
            }
        }
        // Every kill counts toward the bonus, and humanoid kills count twice in it, once here and
        // once in humanoidKills.
        this.kills++;
        if (this.isHumanoid(victim)) this.humanoidKills++;
        this.applyKillStrength();
        // The hundredth humanoid kill starts the full awakening animation.
        if (this.canAwaken() && this.humanoidKills >= AWAKEN_KILLS) this.awaken(false);
    }

    @Override
    public void awaken(boolean skipAnimation) {
        // Server only, and only once per entity.
        if (this.level().isClientSide() || !this.canAwaken()) return;

        this.entityData.set(AWAKENED, true);
        // An open domain is closed first so its silenced skills are restored before she changes
        // state.
        if (this.isDomainActive()) this.endDomain();

        this.ensureAwakenedSkills();
        this.applyAwakenBonuses();
        this.applyKillStrength();
        // The vitality modifier is already applied, so full health here is the raised maximum, for
        // example 2400 × 1.4 = 3360.
        this.setHealth(this.getMaxHealth());
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) {
            existence.setSpiritualHealth(this.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        }
        this.composure = MAX_COMPOSURE;
        // Composure is refilled and the bar name rebuilt, and the speech cooldown is cleared so
        // the awaken line always plays.
        this.postedComposure = Integer.MIN_VALUE;
        this.speechCooldown = 0;
        this.say("awaken");

        if (skipAnimation) {
            // The instant path skips the rise: any current move is cancelled and gravity stays on.
            if (this.getMove() != SetsunaMove.NONE) this.startMove(SetsunaMove.NONE);
            this.setNoGravity(false);
            this.particles(ParticleTypes.SOUL, this.position().add(0, 1.2, 0), 40, 0.8, 0.05);
            this.sound(SoundEvents.BEACON_ACTIVATE, 1.4f, 0.8f);
            return;
        }

        // The anchor is her current height. tickAwaken rises 6.5 blocks above it and settles back
        // to it.
        this.awakenAnchorY = this.getY();
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.startMove(SetsunaMove.AWAKEN);
        this.setNoGravity(true);
    }

    /** Swaps each resistance for its nullification and grants the awakened skills, until all are in place. */
    private void ensureAwakenedSkills() {
        // Nothing is done once every grant has succeeded.
        if (this.awakenedSkillsReady) return;

        SkillStorage skills = SkillAPI.getSkillsFrom(this);

        // resistances and nullifications are parallel arrays. Entry i's resistance is forgotten
        // and replaced by entry i's nullification, so both arrays must keep the same order and
        // length.
        ResourceLocation[] resistances = {ResistanceSkills.ABNORMAL_CONDITION_RESISTANCE.getId(),
                ResistanceSkills.POISON_RESISTANCE.getId(),
                ResistanceSkills.PAIN_RESISTANCE.getId(),
                ResistanceSkills.PIERCE_RESISTANCE.getId(),
                ResistanceSkills.SPATIAL_ATTACK_RESISTANCE.getId(),
                ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.getId(),
                ResistanceSkills.MAGIC_RESISTANCE.getId(),
                ResistanceSkills.HEAT_RESISTANCE.getId(),
                ResistanceSkills.COLD_RESISTANCE.getId(),
                ResistanceSkills.THERMAL_FLUCTUATION_RESISTANCE.getId(),
                ResistanceSkills.CORROSION_RESISTANCE.getId(),
                ResistanceSkills.DARKNESS_ATTACK_RESISTANCE.getId(),
                ResistanceSkills.HOLY_ATTACK_RESISTANCE.getId()};
        ManasSkill[] nullifications = {ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION.get(),
                ResistanceSkills.POISON_NULLIFICATION.get(),
                ResistanceSkills.PAIN_NULLIFICATION.get(),
                ResistanceSkills.PIERCE_NULLIFICATION.get(),
                ResistanceSkills.SPATIAL_ATTACK_NULLIFICATION.get(),
                ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION.get(),
                ResistanceSkills.MAGIC_NULLIFICATION.get(),
                ResistanceSkills.HEAT_NULLIFICATION.get(),
                ResistanceSkills.COLD_NULLIFICATION.get(),
                ResistanceSkills.THERMAL_FLUCTUATION_NULLIFICATION.get(),
                ResistanceSkills.CORROSION_NULLIFICATION.get(),
                ResistanceSkills.DARKNESS_ATTACK_NULLIFICATION.get(),
                ResistanceSkills.HOLY_ATTACK_NULLIFICATION.get()};
        final ManasSkill[] controls = {ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get(),
                ResistanceSkills.GRAVITY_ATTACK_RESISTANCE.get(),
                ResistanceSkills.ELECTRICITY_RESISTANCE.get(),
                ResistanceSkills.FLAME_ATTACK_RESISTANCE.get()};
        // Spiritual resistance is forgotten before its nullification is granted in the control
        // loop below.
        skills.forgetSkill(ResistanceSkills.SPIRITUAL_ATTACK_RESISTANCE.getId(), null);
        // The result of granting Severer starts the readiness flag, and any failed learn below
        // clears it so the whole method runs again next tick.
        boolean ready = BossSupport.grantToggled(this, UniqueSkills.SEVERER.get());
        for (int i = 0; i < resistances.length; i++) {
            skills.forgetSkill(resistances[i], null);
            // Nullifications are only learned when missing, but are toggled on every time, which
            // also undoes toggles made by others.
            if (skills.getSkill(nullifications[i]).isEmpty() && !SkillHelper.learnSkill(this, nullifications[i], -1, null)) ready = false;
            skills.getSkill(nullifications[i]).ifPresent(instance -> instance.setToggled(true));
        }
        for (ManasSkill ctl : controls) {
            if (skills.getSkill(ctl).isEmpty() && !SkillHelper.learnSkill(this, ctl, -1, null)) ready = false;
            skills.getSkill(ctl).ifPresent(instance -> instance.setToggled(true));
        }

        this.awakenedSkillsReady = ready;
    }

    /** Keeps her spiritual resistance, spiritual health pool and regeneration at their floors. */
    private void maintainSoul() {
        // Before awakening she keeps spiritual resistance; after it she keeps the nullification
        // instead.
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        if (this.isAwakened()) {
            skills.forgetSkill(ResistanceSkills.SPIRITUAL_ATTACK_RESISTANCE.getId(), null);
            this.grantToggled(ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get());
        } else {
            this.grantToggled(ResistanceSkills.SPIRITUAL_ATTACK_RESISTANCE.get());
        }

        // The spiritual health pool floor is 2500 and regeneration 100, or 5000 and 250 once
        // awakened. Base values are only ever raised, never lowered.
        double max = this.isAwakened() ? 5000.0 : 2500.0;
        double regen = this.isAwakened() ? 250.0 : 100.0;
        AttributeInstance pool = this.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        AttributeInstance regenAttr = this.getAttribute(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION);
        double before = pool == null ? 0 : pool.getBaseValue();
        if (pool != null && before < max) pool.setBaseValue(max);
        if (regenAttr != null && regenAttr.getBaseValue() < regen) regenAttr.setBaseValue(regen);
        // raising the maximum also fills the newly added room
        if (pool != null && before < max) {
            // Example: raising the pool from 2500 to 5000 while holding 2000 gives min(5000, 2000
            // + 2500) = 4500 spiritual health.
            IExistence existence = TensuraStorages.getExistenceFrom(this);
            if (existence != null) {
                existence.setSpiritualHealth(Math.min(max,
                        existence.getSpiritualHealth() + (max - Math.max(before, 0))));
            }
        }
    }

    /** Learns the skill if missing, then sets it to max mastery and toggles it on. */
    private void grantToggled(ManasSkill skill) {
        // Null skills are ignored.
        if (skill == null) return;

        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        if (skills.getSkill(skill).isEmpty()) SkillHelper.learnSkill(this, skill, -1, null);
        skills.getSkill(skill).ifPresent(instance -> {
            int top = skill.getMaxMastery();
            // Mastery is raised to the skill's maximum only when that maximum is positive.
            if (top > 0) instance.setMastery(top);
            if (!instance.isToggled()) instance.setToggled(true);
        });
    }

    public boolean containsInDomain(LivingEntity entity) {
        // Measured from the entity's position (its feet) to the center, against 15² = 225. She
        // herself is never inside her own domain.
        return this.isDomainActive() && this.domainCenter != null
                && entity != this && entity.distanceToSqr(this.domainCenter) <= DOMAIN_RADIUS * DOMAIN_RADIUS;
    }

    /** Whether the entity is inside any active Setsuna domain. */
    public static boolean domainStrips(LivingEntity target) {
        // Clients and Setsunas always get false.
        if (target instanceof SetsunaEntity || target.level().isClientSide()) return false;

        AABB box = target.getBoundingBox().inflate(DOMAIN_RADIUS);
        // Only Setsunas within a 15-block box of the target with an active domain are asked, since
        // any farther domain cannot contain it.
        for (SetsunaEntity domain : target.level().getEntitiesOfClass(SetsunaEntity.class, box, SetsunaEntity::isDomainActive)) {
            if (domain.containsInDomain(target)) return true;
        }

        return false;
    }

    /** Silences defenses of everything inside the domain and restores those of anyone who left. */
    private void nullifyDomainDefenses() {
        // Requires an open domain and a server level.
        Vec3 center = this.domainCenter;
        if (center == null || !(this.level() instanceof ServerLevel server)) return;

        Set<UUID> live = new HashSet<>();
        AABB sphere = new AABB(center, center).inflate(DOMAIN_RADIUS);
        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, sphere,
                e -> e.isAlive() && e != SetsunaEntity.this)) {
            // The box query is square, so the sphere test is applied before anyone is silenced.
            if (!this.containsInDomain(entity)) continue;

            live.add(entity.getUUID());
            this.silenceDefenses(entity);
        }

        // Anyone silenced earlier who is no longer inside has their skills switched back on and
        // their entry dropped.
        this.domainSilenced.entrySet().removeIf(entry -> {
            if (live.contains(entry.getKey())) return false;
            Entity ghost = server.getEntity(entry.getKey());
            if (ghost instanceof LivingEntity alive) this.restoreDefenses(alive, entry.getValue());
            return true;
        });

        // Foreign barriers within the domain radius are popped every tick.
        popBarriers(center, DOMAIN_RADIUS);
    }

    /** Toggles off resistance and barrier skills, remembering them for restoration. */
    private void silenceDefenses(LivingEntity entity) {
        // Barrier effects and multilayer barriers are removed first and are not remembered, so
        // restoring only switches skills back on.
        stripDomainBarriers(entity);
        for (ManasSkillInstance instance : new ArrayList<>(SkillAPI.getSkillsFrom(entity).getLearnedSkills())) {
            ManasSkill skill = instance.getSkill();
            if (skill == null || !instance.isToggled()) continue;
            // A skill counts as a barrier when its id path contains "barrier". Resistance skills
            // count by type.
            boolean barrier = instance.getSkillId().getPath().contains("barrier");
            if (!(skill instanceof ResistSkill) && !barrier) continue;

            // Only skills that were toggled on are recorded, so skills already off are never
            // turned on when the domain ends.
            this.domainSilenced.computeIfAbsent(entity.getUUID(), id -> new HashSet<>()).add(instance.getSkillId());
            instance.setToggled(false);
        }
    }

    public static void stripDomainBarriers(LivingEntity entity) {
        entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT));
        entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER));
        entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER));
        AttributeInstance layers = entity.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        // Both the base value and every modifier are cleared, so the layers stay at zero until
        // something adds them again.
        if (layers != null && layers.getValue() > 0.0) {
            layers.setBaseValue(0.0);
            layers.removeModifiers();
        }
    }

    private void restoreDomainDefenses() {
        if (this.level() instanceof ServerLevel server) {
            for (Map.Entry<UUID, Set<ResourceLocation>> entry : this.domainSilenced.entrySet()) {
                // Entities that cannot be found in the level are skipped, and the map is emptied
                // regardless.
                if (server.getEntity(entry.getKey()) instanceof LivingEntity living) {
                    this.restoreDefenses(living, entry.getValue());
                }
            }
        }
        this.domainSilenced.clear();
    }

    private void restoreDefenses(LivingEntity entity, Set<ResourceLocation> skills) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        for (ResourceLocation id : skills) {
            // Skills forgotten in the meantime are silently skipped.
            storage.getSkill(id).ifPresent(instance -> {
                if (!instance.isToggled()) instance.setToggled(true);
            });
        }
    }

    /** Cuts imprisonment, multilayer barriers and nearby barrier entities. */
    private void cutDefenses(LivingEntity target) {
        Holder<MobEffect> prison = TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT);
        // The sweep sound plays only when an imprisonment was actually removed.
        if (target.hasEffect(prison)) {
            target.removeEffect(prison);
            this.sound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.5f, 0.4f);
        }

        AttributeInstance layers = target.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        if (layers != null && layers.getValue() > 0.0) {
            layers.setBaseValue(0.0);
            layers.removeModifiers();
        }

        // Barriers are popped within 10 blocks when she cuts her own defenses and within 8 around
        // a target.
        this.popBarriers(target.position(), target == this ? 10.0 : 8.0);
    }

    /** Breaks every barrier entity in range that is not her own. */
    private void popBarriers(Vec3 at, double radius) {
        // Server only.
        if (!(level() instanceof ServerLevel)) return;

        boolean any = false;
        for (BarrierEntity barrier : level().getEntitiesOfClass(BarrierEntity.class,
                new AABB(at, at).inflate(radius))) {
            // Dead barriers and her own are left alone.
            if (!barrier.isAlive() || barrier.getOwner() == this) continue;

            // The barrier takes its health plus one through her slash source, and is discarded
            // anyway if it survives.
            barrier.hurt(this.slashSource(), barrier.getHealth() + 1f);
            if (barrier.isAlive()) barrier.discard();
            any = true;
        }

        // The break sound is rate-limited to once every 8 ticks however many barriers pop.
        if (any && this.tickCount >= this.barrierSoundAt) {
            this.sound(TensuraSoundEvents.BARRIER_BREAK.get(), 1.2f, 0.8f);
            this.barrierSoundAt = this.tickCount + 8;
        }
    }

    /** Attack damage bonus from kills, capped higher once awakened. */
    private void applyKillStrength() {
        // Each kill adds 0.3 and each humanoid kill another 0.15. Example: 50 kills including 40
        // humanoids give 15 + 6 = 21 attack damage, capped at 36, or 70 once awakened.
        double cap = this.isAwakened() ? 70.0 : 36.0;
        this.putModifier(Attributes.ATTACK_DAMAGE, KILL_STRENGTH,
                Math.min(cap, this.kills * 0.3 + this.humanoidKills * 0.15), AttributeModifier.Operation.ADD_VALUE);
    }

    private void applyAwakenBonuses() {
        this.putModifier(Attributes.ATTACK_DAMAGE, AWAKEN_MIGHT, 18.0, AttributeModifier.Operation.ADD_VALUE);
        // ADD_MULTIPLIED_TOTAL with 0.40 multiplies the final maximum health by 1.4.
        this.putModifier(Attributes.MAX_HEALTH, AWAKEN_VITALITY, 0.40, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        this.putModifier(Attributes.ARMOR, AWAKEN_ARMOR, 6.0, AttributeModifier.Operation.ADD_VALUE);
        this.putModifier(Attributes.MOVEMENT_SPEED, AWAKEN_SPEED, 0.04, AttributeModifier.Operation.ADD_VALUE);
    }

    /** Replaces the modifier with the given id; a zero amount just removes it. */
    private void putModifier(Holder<Attribute> attr, ResourceLocation id, double value, AttributeModifier.Operation op) {
        // Missing attributes are ignored.
        AttributeInstance instance = this.getAttribute(attr);
        if (instance == null) return;

        // Removing first makes repeated calls replace the modifier instead of stacking copies.
        instance.removeModifier(id);
        // A zero value leaves the modifier removed, as for the kill bonus before any kill.
        if (value == 0) return;

        instance.addPermanentModifier(new AttributeModifier(id, value, op));
    }

    // ==================================================================================
    // Death and persistence
    // ==================================================================================

    @Override
    public void die(DamageSource source) {
        // Gravity and the domain are settled before the inherited death logic runs.
        this.clearDashWarning();
        if (!this.level().isClientSide() && this.getMove() == SetsunaMove.AWAKEN) this.setNoGravity(false);
        if (!this.level().isClientSide() && this.isDomainActive()) this.endDomain();

        super.die(source);
        // The death line and bar cleanup only run if the inherited death really marked her dead.
        if (!this.level().isClientSide() && this.dead) {
            // The cooldown is cleared because death is not one of the lines that bypass it.
            this.speechCooldown = 0;
            this.say("death");
            this.bossEvent.removeAllPlayers();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only phase, composure, two cooldowns, flags and kill counts are saved. Every other
        // cooldown, the current move and the domain start fresh after a reload.
        super.addAdditionalSaveData(tag);
        tag.putInt("SetsunaPhase", this.getPhase());
        tag.putFloat("Composure", this.composure);
        tag.putInt("DomainCooldown", this.domainCooldown);
        tag.putInt("DashCooldown", this.dashCooldown);
        tag.putBoolean("HadSeverance", this.hadSeverance);
        tag.putBoolean("MetPlayer", this.metPlayer);
        tag.putInt("Kills", this.kills);
        tag.putInt("HumanoidKills", this.humanoidKills);
        tag.putBoolean("Awakened", this.isAwakened());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Phase goes straight into synced data without a range check.
        this.entityData.set(PHASE, tag.getInt("SetsunaPhase"));
        // Older saves without composure keep the full starting value.
        if (tag.contains("Composure")) this.composure = tag.getFloat("Composure");
        this.domainCooldown = tag.getInt("DomainCooldown");
        // The dash cooldown is clamped to its largest possible value, 140.
        this.dashCooldown = Mth.clamp(tag.getInt("DashCooldown"), 0, 140);
        this.startMove(SetsunaMove.NONE); // moves never resume across a reload
        this.hadSeverance = tag.getBoolean("HadSeverance");
        this.metPlayer = tag.getBoolean("MetPlayer");
        this.kills = tag.getInt("Kills");
        this.humanoidKills = tag.getInt("HumanoidKills");
        // After the flag is restored the modifiers are reapplied. Fixed ids make this a
        // replacement, so loading twice never stacks them.
        this.entityData.set(AWAKENED, tag.getBoolean("Awakened"));

        this.applyKillStrength();
        if (this.isAwakened()) this.applyAwakenBonuses();
        // The bar name is rebuilt on the next update.
        this.postedComposure = Integer.MIN_VALUE;
    }

    // ==================================================================================
    // Ability test hooks
    // ==================================================================================

    public void tickAbilityTest() {
        // Only the dash cooldown counts down here. All other cooldowns and composure stay frozen
        // during ability tests.
        if (this.dashCooldown > 0) this.dashCooldown--;
        this.maintainSeverance();
        this.maintainDomain();
        this.tickMove();
    }

    public void tickResidualEffects() {
        // Keeps an open domain running after the tested move has ended.
        this.maintainDomain();
    }

    public void prepareAbilityTest() {
        // The actor gets the severance skill, a million magicule and aura, the blade, her soul
        // floors and full health, so every severance move can fire during the test.
        BossSupport.grantToggled(this, UniqueSkills.ABSOLUTE_SEVERANCE.get());
        EnergyHelper.setMaxMagicule(this, 1e6);
        EnergyHelper.setMaxAura(this, 1e6);
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) {
            existence.setMagicule(1e6);
            existence.setAura(1e6);
        }
        this.equipBlade();
        this.maintainSeverance();
        this.maintainSoul();
        this.setHealth(this.getMaxHealth());
    }

    @Override
    public boolean saveAsPassenger(CompoundTag tag) {
        // Ability-test actors are never written to the world, neither on their own nor as
        // passengers.
        return !BossAbilityTesting.isActor(this) && super.saveAsPassenger(tag);
    }

    @Override
    public boolean shouldBeSaved() {
        return !BossAbilityTesting.isActor(this) && super.shouldBeSaved();
    }

    @Override
    public boolean isPickable() {
        // They also cannot be targeted by clicks or pushed.
        return !BossAbilityTesting.isActor(this) && super.isPickable();
    }

    @Override
    public boolean isPushable() {
        return !BossAbilityTesting.isActor(this) && super.isPushable();
    }

    public void prepareTestCounter(@Nullable LivingEntity target) {
        // Only ability-test actors accept a preset counter target.
        if (BossAbilityTesting.isActor(this)) this.counterTarget = target;
    }

    public void endAbilityTest() {
        // The dash preview, the domain and every boss bar viewer are cleared so nothing outlives
        // the test.
        this.clearDashWarning();
        if (this.isDomainActive()) this.endDomain();
        this.bossEvent.removeAllPlayers();
    }

    @Override
    public void remove(RemovalReason reason) {
        // Cleanup runs before super.remove so the domain can still find the entities whose skills
        // it must switch back on.
        this.clearDashWarning();
        if (!this.level().isClientSide() && this.isDomainActive()) this.endDomain();
        this.bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    protected boolean isSubordinateTransforming() {
        // AWAKEN is the only transformation.
        return this.getMove() == SetsunaMove.AWAKEN;
    }

    @Override
    protected void cancelSubordinateCombat() {
        // Nothing is cancelled during AWAKEN; otherwise the domain is closed and any move stops.
        if (this.isSubordinateTransforming()) return;

        if (this.isDomainActive()) this.endDomain();
        if (this.getMove() != SetsunaMove.NONE) this.startMove(SetsunaMove.NONE);
    }
}
