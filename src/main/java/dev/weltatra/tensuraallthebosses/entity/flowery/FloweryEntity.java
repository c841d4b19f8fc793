/*
 * Runs a flying boss on the server as a tick-driven state machine. Each server step,
 * customServerAiStep counts down cooldowns, keeps skills, energy and spiritual health topped up,
 * flies him, ages the queued ground strikes and vine walls, checks the health phase, and then
 * steps the current move. A move is started through startMove or beginMove, stepped by tickMove
 * against its own clock, and handed to finishMove when its duration is spent; finishMove may queue
 * one chained follow-up behind a short RECOVER. Incoming damage goes through hurtBoss, where
 * dodges, dive counters and a severing share decide what lands, while blocked hits wear down Guts,
 * and empty Guts stuns him. Move, clock, phase, helper, recovery length and the awakened flag are
 * synced entity data so the client can animate, and awakening, phase, Guts and home survive a
 * save.
 */
package dev.weltatra.tensuraallthebosses.entity.flowery;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossCooperation;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSubordinateEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;
import dev.weltatra.tensuraallthebosses.registry.TBItems;
import dev.weltatra.tensuraallthebosses.registry.TBSounds;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Implements the AwakenableBoss contract through canAwaken, isAwakened, awaken, awakenedMusic and
 * awakenedDisc. It overrides the subordinate hooks at the bottom (isSubordinateTransforming,
 * cancelSubordinateCombat, usesSubordinateFlight) so a subordinate owner cannot interrupt the
 * awakening and always gets flight control.
 */
public class FloweryEntity extends BossSubordinateEntity implements AwakenableBoss {
    /**
     * Synced so the client can draw the awakened form and its orbiting soul motes in tickTrail. It
     * is stored as "Awakened" on save and only ever set to true by finishAwakening or by loading.
     */
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(
            FloweryEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds the FloweryMove id of the current move. It changes only through startMove, which also
     * zeroes both clocks, and onSyncedDataUpdated resets the client counter whenever it arrives.
     */
    private static final EntityDataAccessor<Integer> MOVE = SynchedEntityData.defineId(
            FloweryEntity.class, EntityDataSerializers.INT);
    /**
     * Combat phase 0 to 2, taken from health thirds in checkPhase. It only climbs there,
     * finishAwakening resets it to 0, and loading clamps it into range.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(
            FloweryEntity.class, EntityDataSerializers.INT);
    /**
     * Ordinal of the Helper whose soul is being shown. getHelper clamps it, so a stray value still
     * maps to BLUE or SETH rather than throwing.
     */
    private static final EntityDataAccessor<Integer> HELPER = SynchedEntityData.defineId(
            FloweryEntity.class, EntityDataSerializers.INT);
    /**
     * Client copy of recoverDuration, so getAnimationTicks and canResumeFootwork can scale to the
     * real recovery length on both sides.
     */
    private static final EntityDataAccessor<Integer> RECOVERY_TICKS = SynchedEntityData.defineId(
            FloweryEntity.class, EntityDataSerializers.INT);
    /**
     * Client copy of moveTick, written on every tickMove, because the server-side counter itself
     * is not synced.
     */
    private static final EntityDataAccessor<Integer> MOVE_CLOCK = SynchedEntityData.defineId(
            FloweryEntity.class, EntityDataSerializers.INT);

    // =====================
    // Timeline anchors
    // =====================

    public static final int AWAKEN_LENGTH = 170;
    /** First soul joins; one more flares every 8 ticks up to Seth. */
    public static final int SOUL_ARRIVAL_FIRST = 102;
    /**
     * With the first arrival at 102 and a step of 8, tickAwaken flares souls at pose clocks 102,
     * 110, 118, 126, 134 and 142. That is exactly one per entry of SOULS, ending before
     * ABSORPTION_RELEASE at 150.
     */
    public static final int SOUL_ARRIVAL_STEP = 8;
    /** End of the arrival: the soul energy bursts at his chest. */
    public static final int ABSORPTION_RELEASE = 150;

    /**
     * Counter stun length before awakening. stunMultiplier recognises a stunDuration of exactly
     * this value and doubles damage taken while it lasts.
     */
    public static final int JARONA_STUN = 50;
    /**
     * Counter stun length once awakened. stunMultiplier maps this length to 1.5 times damage.
     */
    public static final int OMEGA_STUN = 30;
    /** Stun length when Guts breaks. */
    public static final int GUTS_STUN = 80;
    /**
     * Prism Rush is 20 gather ticks, then three passes of 16 ticks: an 8-tick windup and an 8-tick
     * dash, 68 ticks in all.
     */
    public static final int PRISM_GATHER = 20;
    /**
     * isDiving treats ticks 0 to 47 after the gather as the three passes, with ticks 8 to 15 of
     * each 16-tick pass counting as the dash.
     */
    public static final int PRISM_PASS = 16;
    public static final int PRISM_WINDUP = 8;

    /**
     * Returned by getTextureLocation for both forms; the awakened look is not a separate texture
     * here.
     */
    private static final ResourceLocation TEXTURE =
            TensuraAllTheBosses.id("textures/entity/flowery.png");

    /** Recovery length multiplier at each phase. */
    private static final float[] RECOVERY_SCALE = {1.0F, 0.80F, 0.65F};
    /** Quick-chain gap between attacks at each phase, in ticks. */
    private static final int[] IDLE_GAP = {2, 1, 0};

    /**
     * Upper bound and refill value for guts. Ending a stun, entering a phase shift and finishing
     * the awakening all reset Guts to this value.
     */
    private static final float MAX_GUTS = 100.0F;
    /**
     * tickCasting abandons a held spell once the cast has run longer than this many ticks, so a
     * spell that never finishes charging cannot lock him in CAST.
     */
    private static final int CAST_TIMEOUT = 140;

    // =====================
    // Souls
    // =====================

    public enum Helper {
        /**
         * Ordinals index SOULS and SOUL_RGB and are stored in the HELPER data. tickBarrage also
         * calls the helpers in this order, one every 10 ticks.
         */
        BLUE, GREEN, YELLOW, AQUA, ORANGE, SETH
    }

    /** Soul colors in summon order. */
    public static final Vector3f[] SOULS = {
            new Vector3f(0.25F, 0.45F, 1.0F), // blue
            new Vector3f(0.20F, 0.85F, 0.25F), // green
            new Vector3f(1.0F, 0.92F, 0.20F), // yellow
            new Vector3f(0.25F, 0.90F, 0.95F), // aqua
            new Vector3f(1.0F, 0.55F, 0.12F), // orange
            new Vector3f(0.72F, 0.28F, 0.95F) // seth
    };
    /**
     * Packed colors per Helper ordinal, kept parallel to SOULS, for effect entities, slash colors
     * and strike telegraphs.
     */
    private static final int[] SOUL_RGB = {
            0x4073FF, 0x33D940, 0xFFEB33, 0x40E6F2, 0xFF8C1F, 0xB847F2
    };
    /**
     * Shared color for dive warning lines, the counter impact, the vine gap visual and the barrage
     * escape lane.
     */
    public static final int JARONA_BLUE = 0x3FA8FF;
    /**
     * Blue dust shows dive windups, the dive trail, counters and vine gaps. Vine, gold and
     * leaf-chip particles belong to the vines, dodges/Guts and vine walls respectively.
     */
    private static final DustParticleOptions BLUE_DUST =
            new DustParticleOptions(new Vector3f(0.25F, 0.65F, 1.0F), 1.4F);
    private static final DustParticleOptions VINE_DUST =
            new DustParticleOptions(new Vector3f(0.18F, 0.62F, 0.20F), 1.5F);
    private static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.3F), 1.3F);
    private static final ParticleOptions LEAF_CHIPS =
            new BlockParticleOption(
                    ParticleTypes.BLOCK,
                    Blocks.OAK_LEAVES.defaultBlockState());

    /** Flowers that together awaken him, one of each kind. */
    private static final Block[] OFFERING = {
            Blocks.CORNFLOWER, Blocks.ALLIUM, Blocks.BLUE_ORCHID,
            Blocks.DANDELION, Blocks.ORANGE_TULIP, Blocks.MANGROVE_PROPAGULE
    };

    // =====================
    // State
    // =====================

    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(Component.translatable("entity.tensuraallthebosses.flowery"), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10).setPlayBossMusic(false);
    /**
     * Last Guts percent written into the bar title. Integer.MIN_VALUE cannot equal a real percent,
     * so setting it forces updateBossBar to rebuild the name; setCustomName and loading do this.
     */
    private int postedGuts = Integer.MIN_VALUE;

    /** Recent positions rendered as afterimages. */
    public final List<Vec3> afterimages = new ArrayList<>();
    /**
     * Vec3.ZERO acts as an "unset" marker: tickTrail compares by reference and seeds it from the
     * current position on the first client tick.
     */
    private Vec3 lastTrail = Vec3.ZERO;
    /**
     * Client-side tick counter for the current move, zeroed when MOVE changes and incremented in
     * tick.
     */
    private int clientMoveTicks;

    /**
     * Each flag marks one group of skills in ensureSkills as fully granted. A group whose grant
     * fails leaves its flag false and is retried on the next server step.
     */
    private boolean skillsReady;
    private boolean awakenedSkillsReady;
    private boolean magicsReady;
    private boolean resistsReady;
    /**
     * False until the first successful refill. After that refillPool only tops the energy pools up
     * every 40 ticks.
     */
    private boolean poolReady;
    /**
     * Keeps the "powers" line and voice to a single play per awakening; awaken clears it.
     */
    private boolean saidLine;

    /**
     * Set on the first player target, so the greeting voice and line play once per entity;
     * persisted as "Greeted".
     */
    private boolean greeted;
    /**
     * Y where the awakening started. tickAwaken stops the rise once he is 6 blocks above it.
     */
    private double anchorY;

    /** Where Flowery wants to be; null lets him circle his home on his own. */
    @Nullable
    private Vec3 flyTarget;
    /** Where he looks while flying. */
    @Nullable
    private Vec3 flyLook;
    /**
     * Maximum speed for pilot-driven flight. tickFlight caps it further while a move is running.
     */
    private double flySpeed = 0.30;
    /**
     * Idle orbit center, set at spawn, lazily filled by homePosition and persisted as HomeX/Y/Z.
     */
    @Nullable
    private Vec3 home;

    /**
     * Tick before which the true-hero reaction cannot replay; noteAttacker pushes it 200 ticks
     * ahead each time.
     */
    private int heroLineUntil;
    /**
     * Same 200-tick gate for the true-demon-lord reaction.
     */
    private int demonLineUntil;
    /**
     * Last non-ignored living attacker. Together with recentFighterTick it lets isBeingFoughtBy
     * count someone as fighting for 100 ticks after their last hit.
     */
    @Nullable
    private LivingEntity recentFighter;
    private int recentFighterTick;

    // Move machinery
    private int moveTick;
    /**
     * Length of the current RECOVER, from recover(), or fixed at 10 by the dash fallback in
     * tickJarona.
     */
    private int recoverDuration;
    /** Burst effect of the awakening, discarded when it ends. */
    @Nullable
    private BossEffectEntity awakeningBurst;
    /**
     * Length of the current STUNNED move. stunMultiplier also reads it to tell a counter stun from
     * other stuns.
     */
    private int stunDuration = JARONA_STUN;
    /**
     * Short pause set after a recovery ends. It counts down only while he is idle and is exposed
     * through getIdleDelay.
     */
    private int idleDelay;
    /**
     * Last attack begun or continued, read by getLastAttack and by tickJarona to decide whether to
     * voice a repeated dive.
     */
    private FloweryMove lastAttack = FloweryMove.NONE;
    /**
     * Stagger gauge from 0 to MAX_GUTS, worn down by shrugOff and onDamageTaken. Reaching 0 stuns
     * him for GUTS_STUN.
     */
    private float guts = MAX_GUTS;
    /**
     * Tick before which shrugOff ignores further blocked hits, limiting Guts wear from blocks to
     * one hit per 10 ticks.
     */
    private int gutsGate;
    private int dodgeCooldown;
    /**
     * Cold gauge built by addFrost. At 100 it freezes him and resets; after frostThawDelay runs
     * out it drains 0.5 per tick.
     */
    private float frost;
    private int frostThawDelay;
    /**
     * Ticks since he last blocked or took a hit. Guts regenerates only after it passes 50.
     */
    private int ticksSinceBlocked;
    /**
     * Starts at 200 so health regeneration, which needs more than 100, is allowed from the first
     * tick.
     */
    private int ticksSinceWounded = 200;
    /**
     * Set to 200 when a stun ends. While positive, Guts cannot be worn and freezeSolid refuses, so
     * stuns cannot be chained back to back.
     */
    private int staggerImmunity;
    private int speechCooldown;
    /** No new vocal gets out over the top of the voice line already playing. */
    private int nextAttackVoiceTick;
    /** Cycles through the dive voice lines. */
    private int diveVoiceCursor;

    // Cooldowns
    private int jaronaCooldown;
    /**
     * Each attack cooldown is set in beginMove and counted down once per step in
     * customServerAiStep. The matching can* method reports ready at 0.
     */
    private int vineCooldown;
    private int blowCooldown;
    private int assistCooldown;
    private int prismCooldown;
    private int barrageCooldown;
    private int skyCooldown;
    /**
     * Consecutive steps the current target has been more than 3 blocks above the floor. canSkyDive
     * needs at least 30.
     */
    private int airborneTicks;
    @Nullable
    private UUID airborneTarget;
    /**
     * Gap between awakened soul-support casts and the combo's Aqua follow-up, counted down in
     * tickMove.
     */
    private int supportCooldown;
    /**
     * Incremented per Jarona windup so that every second dive leads the target instead of aiming
     * straight at it.
     */
    private int aimCursor;

    // Move state
    private boolean leadDive;
    /**
     * True while the queued follow-up of a chain is running. canChain refuses while it is set, so
     * chains are one link deep.
     */
    private boolean chainFollowup;
    /**
     * Move to start when the current RECOVER ends, checked in finishMove against chainTarget.
     */
    private FloweryMove queuedFollowup = FloweryMove.NONE;
    @Nullable
    private UUID chainTarget;
    /** Support cast paired with the next chained attack. */
    @Nullable
    private Helper queuedHelper;

    /** Point chosen for a dive after vines, so the dive goes through the gap. */
    @Nullable
    private Vec3 vineDiveAim;

    /** Soul barrage calls its moves from a fixed line decided at windup. */
    private Vec3 barrageOrigin = Vec3.ZERO;
    private Vec3 barrageForward = Vec3.ZERO;
    private Vec3 barrageSide = Vec3.ZERO;
    private Vec3 barrageEscape = Vec3.ZERO;
    /**
     * Dives still to come after the current one in a Jarona string. Stuns and phase shifts zero
     * it.
     */
    private int jaronasLeft;
    /**
     * When set, the current Jarona windup drops fire strikes at its lock tick and skips the dash.
     */
    private boolean fakeout;
    /** Attacks on fodder are shortened and not chained. */
    private boolean fodderStrike;

    /**
     * Start and end of the locked dash line. Both are null until lockDiveAt runs, and tickJarona
     * falls back to a recovery if they are missing.
     */
    @Nullable
    private Vec3 dashFrom;
    @Nullable
    private Vec3 dashTo;
    /**
     * UUIDs already hit by the current dash, so each victim takes the dash damage once per line
     * even across several ticks of overlap.
     */
    private final Set<UUID> dashHit = new HashSet<>();

    // Assist state
    private int helperCursor;

    // Spell casting
    private int[] spellReady;
    /**
     * Index into the offense rotation in pickSpell; it moves past each spell chosen so the next
     * cast starts with the following one.
     */
    private int spellCursor;
    /** The spell currently being held. */
    @Nullable
    private ManasSkill channeling;
    /** Who the held spell is aimed at; falls back to the target. */
    @Nullable
    private LivingEntity spellFocus;
    /**
     * When true, aimChannel points him straight up instead of at a focus; aimSpell uses it for
     * self-restoring casts.
     */
    private boolean spellSky;

    // Active effects
    private final List<Strike> strikes = new ArrayList<>();
    /**
     * Active vine walls, aged and resolved by tickVines; cleared on awakening, death and combat
     * cancel.
     */
    private final List<VineWall> vines = new ArrayList<>();

    public FloweryEntity(EntityType<? extends FloweryEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death, applied by the base mob death logic.
        this.xpReward = 800;
    }

    // =====================
    // Attributes
    // =====================

    public static AttributeSupplier.Builder createAttributes() {
        // Base stats. MAX_HEALTH here is replaced by the configured value in finalizeSpawn and
        // re-applied every 20 ticks by ensureSkills.
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 6000.0)
                .add(Attributes.ARMOR, 22.0)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0)
                .add(Attributes.ATTACK_DAMAGE, 36.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 200.0)
                .add(TensuraAttributes.AURA_REGENERATION_MULTIPLIER, 8.0)
                .add(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, 10.0);
    }

    @Override
    protected Brain.Provider<?> brainProvider() {
        // Declares only the memory slots the base classes use; there are no sensors, and targeting
        // is left to the goals.
        return Brain.provider(
                List.of(MemoryModuleType.HOME, MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY, MemoryModuleType.LAST_SLEPT, MemoryModuleType.LAST_WOKEN),
                List.of());
    }

    @Override
    protected void registerGoals() {
        // FloatGoal keeps him from sinking in liquid and runs at top priority; FloweryGuardGoal
        // sits at 2 and player-watching at 6, so looking yields to it.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new FloweryGuardGoal(this));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F, 0.4F));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults for a fresh entity: not awakened, idle, phase 0, BLUE helper, a 12-tick
        // recovery and a zeroed clock.
        super.defineSynchedData(builder);
        builder.define(AWAKENED, false);
        builder.define(MOVE, FloweryMove.NONE.id());
        builder.define(PHASE, 0);
        builder.define(HELPER, 0);
        builder.define(RECOVERY_TICKS, 12);
        builder.define(MOVE_CLOCK, 0);
    }

    // =====================
    // Identity
    // =====================

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // Applies the configured max health before healing to full, so a new spawn starts at the
        // configured total rather than the attribute default.
        BossSupport.setBase(this, Attributes.MAX_HEALTH, TBConfig.FLOWERY_MAX_HEALTH.get(), false);
        this.setHealth(this.getMaxHealth());
        BossSpawns.applyPersistence(this, reason);
        // He flies from the start; the home for the idle orbit is fixed at the spawn point.
        this.setNoGravity(true);
        this.home = this.position();
        return result;
    }

    @Override
    public ResourceLocation getTextureLocation() {
        return TEXTURE;
    }

    @Override
    public List<ManasSkill> getUniqueSkills() {
        // dropSkills iterates this list, so Unyielding can only drop from the awakened form.
        return this.isAwakened()
                ? List.of(UniqueSkills.FALSIFIER.get(), UniqueSkills.UNYIELDING.get())
                : List.of(UniqueSkills.FALSIFIER.get());
    }

    // =====================
    // Awakening (AwakenableBoss + the flower path)
    // =====================

    @Override
    public boolean canAwaken() {
        // Refuses when dead, already awakened, or already mid-awakening; awaken and
        // tryFlowerAwaken both check this first.
        return this.isAlive() && !this.isAwakened()
                && this.getMove() != FloweryMove.AWAKEN;
    }

    @Override
    public boolean isAwakened() {
        return this.entityData.get(AWAKENED);
    }

    @Override
    @Nullable
    public SoundEvent awakenedMusic() {
        // Played by the awakening framework once he is awakened.
        return TBSounds.FLOWERY_AWAKENED.get();
    }

    @Override
    @Nullable
    public Item awakenedDisc() {
        // Disc item tied to the awakened form.
        return TBItems.MUSIC_DISC_FLOWERY.get();
    }

    // =====================
    // Transient leader behavior
    // =====================

    @Override
    protected float getEquipmentDropChance(EquipmentSlot slot) {
        // Equipment never drops, whatever he holds.
        return 0.0F;
    }

    @Override
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        // Whatever value a caller passes, taming is recorded as false; only the side-effect flag
        // is forwarded.
        super.setTame(false, applyTamingSideEffects);
    }

    @Override
    protected boolean canRide(net.minecraft.world.entity.Entity vehicle) {
        // Refuses every vehicle.
        return false;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // No fall damage, as he spends the fight airborne and uses descents such as the stunned
        // drop.
        return false;
    }

    @Override
    public boolean isAlliedTo(net.minecraft.world.entity.Entity entity) {
        // Alliance is settled by the first source that gives an answer: the ability-test harness,
        // then the battle tracker, then a forced combat-wand target, which is never an ally. Only
        // then do other Flowery entities, cooperation partners and the base rules apply.
        Boolean testAlliance = BossAbilityTesting.allied(this, entity);
        if (testAlliance != null) {
            return testAlliance;
        }
        Boolean battleAlliance = BattleTelemetry.allied(this, entity);
        if (battleAlliance != null) {
            return battleAlliance;
        }
        if (CombatWand.isForcedTarget(this, entity)) return false;
        return entity instanceof FloweryEntity || BossCooperation.partners(this, entity) || super.isAlliedTo(entity);
    }

    public void dropSkills(@Nullable Entity attacker) {
        // Credits the direct attacker if it is a player, otherwise the kill-credit player.
        // Non-player kills drop nothing.
        Player player = attacker instanceof Player attackerPlayer
                ? attackerPlayer
                : this.getKillCredit() instanceof Player credit ? credit : null;
        if (player == null) return;
        boolean learned = false;
        for (ManasSkill skill : this.getUniqueSkills()) {
            // Skips skills he has not actually learned, so a failed grant earlier cannot hand them
            // out.
            if (SkillAPI.getSkillsFrom(this).getSkill(skill).isEmpty()) continue;
            // The config value is a percent: with 25, each skill has a 25 in 100 chance, rolled
            // separately per skill.
            if (this.random.nextFloat() * 100.0F < TBConfig.FLOWERY_SKILL_DROP_CHANCE.get()) {
                learned |= SkillHelper.learnSkill(player, skill);
            }
        }
        // The level-up sound plays once, only if at least one skill was newly learned.
        if (learned) this.level()
                .playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    // =====================
    // Move state (synced)
    // =====================

    public FloweryMove getMove() {
        return FloweryMove.byId(this.entityData.get(MOVE));
    }

    public int getPhase() {
        return this.entityData.get(PHASE);
    }

    public Helper getHelper() {
        int id = this.entityData.get(HELPER);
        // Clamping keeps an out-of-range synced id from indexing past the enum.
        return Helper.values()[Mth.clamp(id, 0, Helper.values().length - 1)];
    }

    /** Move clock; the client reads the synced copy. */
    public int getMoveTicks() {
        // On the server the live moveTick is used directly; clients see MOVE_CLOCK as last synced.
        return this.level().isClientSide() ? this.entityData.get(MOVE_CLOCK) : this.moveTick;
    }

    public boolean isBusy() {
        // Any move other than NONE counts as busy, including RECOVER and STUNNED.
        return this.getMove() != FloweryMove.NONE;
    }

    public int getRecoveryDuration() {
        return this.entityData.get(RECOVERY_TICKS);
    }

    /**
     * Remapped 0-20 clock for the recovery animation: the get-up tucks in over
     * whatever the recovery actually lasts, however short.
     */
    public int getAnimationTicks() {
        // Maps the recovery onto 0 to 20. With a recovery of 8 ticks, 4 elapsed give 4 * 20 / 8 =
        // 10; other moves return the raw clock.
        return this.getMove() == FloweryMove.RECOVER
                ? Math.min(20, this.getMoveTicks() * 20 / Math.max(1, this.getRecoveryDuration()))
                : this.getMoveTicks();
    }

    /** Still locked into the move but already back on his feet: footwork is allowed. */
    public boolean canResumeFootwork() {
        // With a 12-tick recovery footwork resumes at tick 8; with a 4-tick recovery max(2, 0)
        // makes it tick 2.
        return this.getMove() == FloweryMove.RECOVER
                && this.getMoveTicks() >= Math.max(2, this.getRecoveryDuration() - 4);
    }

    public boolean isStunned() {
        return this.getMove() == FloweryMove.STUNNED;
    }

    public boolean isCasting() {
        return this.getMove() == FloweryMove.CAST;
    }

    /** Elapsed ticks of the scripted awaken, or -1 outside it. */
    public int awakenElapsed() {
        // Used by rendering code to follow the scripted awaken timeline.
        return this.getMove() == FloweryMove.AWAKEN ? this.getMoveTicks() : -1;
    }

    public boolean isDiving() {
        // Jarona counts as a dive for its whole length; Prism Rush only during its dash ticks.
        FloweryMove move = this.getMove();
        if (move == FloweryMove.JARONA) return true;
        if (move != FloweryMove.PRISM_RUSH) return false;
        int t = this.getMoveTicks() - PRISM_GATHER;
        // Example: clock 30 gives t = 10, pass tick 10, which is past the 8-tick windup, so he is
        // diving; clock 24 gives 4, still winding up.
        return t >= 0 && t < 48 && t % PRISM_PASS >= PRISM_WINDUP;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Only the client keeps clientMoveTicks, and it restarts whenever a new move id arrives.
        if (MOVE.equals(key)) {
            this.clientMoveTicks = 0;
        }
    }

    // =====================
    // Pilot interface
    // =====================

    /** Steer toward a point; null releases him back to idle circling. */
    public void setFlyTarget(@Nullable Vec3 flyTarget, @Nullable Vec3 lookAt, double speed) {
        this.flyTarget = flyTarget;
        // With no explicit look point he faces his destination.
        this.flyLook = lookAt != null ? lookAt : flyTarget;
        this.flySpeed = speed;
    }

    public Vec3 homePosition() {
        // Falls back to the current position the first time if spawn never set a home.
        if (this.home == null) this.home = this.position();
        return this.home;
    }

    /** A point on his idle orbit. */
    public Vec3 circle(Vec3 center, double radius, double height, double turn) {
        // The angle grows with tickCount, so with turn 0.02 one lap takes about 2π / 0.02 ≈ 314
        // ticks. height lifts the orbit above the center.
        double angle = this.tickCount * turn;
        return new Vec3(center.x + Math.cos(angle) * radius, center.y + height,
                center.z + Math.sin(angle) * radius);
    }

    // =====================
    // Flight + combat behavior
    // =====================

    /** Creative and spectator players are left alone. */
    public static boolean ignores(net.minecraft.world.entity.Entity entity) {
        // Used to skip targets, allies and victims throughout the attack code.
        return entity instanceof Player player && (player.isCreative() || player.isSpectator());
    }

    /** Dives are reported as gliding. */
    @Override
    public boolean isFallFlying() {
        // Reporting fall-flying during dives gives him the gliding pose.
        return this.isDiving() || super.isFallFlying();
    }

    @Override
    public int getFallFlyingTicks() {
        // A fixed value while diving, so the glide pose is fully in from the first dive tick.
        return this.isDiving() ? 20 : super.getFallFlyingTicks();
    }

    /** While diving or stunned, his velocity moves him directly. */
    @Override
    public void travel(Vec3 input) {
        // During dives and stuns the move code sets velocity each tick and this applies it raw,
        // bypassing the flying controls and friction of the normal travel.
        if (this.isDiving() || this.isStunned()) {
            this.move(MoverType.SELF, this.getDeltaMovement());
            return;
        }
        super.travel(input);
    }

    /** No knockback while stunned or diving. */
    @Override
    public void knockback(double strength, double x, double z) {
        // Keeps dives on their locked line and keeps a downed boss in place.
        if (this.isStunned() || this.isDiving()) return;
        super.knockback(strength, x, z);
    }

    /** Fist damage, stronger once awakened. */
    public float fistDamage() {
        // Example: base attack 36 with a config multiplier of 1 gives 36 before awakening and 57.6
        // after, which every strike, slash and dash scales from.
        float omega = this.isAwakened() ? 1.6F : 1.0F;
        return (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE)
                * TBConfig.FLOWERY_DAMAGE_MULTIPLIER.get() * omega);
    }

    /** Law Manipulation cuts through his defenses. */
    public static boolean piercedByLaw(@Nullable Entity attacker) {
        // hurtBoss and allowSpiritual skip his reductions for an attacker holding this skill.
        return attacker instanceof LivingEntity living
                && SkillUtils.hasSkill(living, ExtraSkills.LAW_MANIPULATION.get());
    }

    /** Only dives can be countered; once awakened, only Prism Rush dives. */
    public boolean isCounterable() {
        // tryCounter consults this; awakened Jarona dives cannot be countered.
        if (!this.isDiving()) return false;
        return !this.isAwakened() || this.getMove() == FloweryMove.PRISM_RUSH;
    }

    // =====================
    // Damage
    // =====================

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // When the battle tracker follows this entity, the real handler is passed to it as a
        // callback so it can record the hit.
        if (!BattleTelemetry.tracked(this)) return this.hurtBoss(source, amount);
        return BattleTelemetry.damage(this, source, amount, () -> this.hurtBoss(source, amount));
    }

    @Override
    public void heal(float amount) {
        // Health is read before healing so the tracker can report the actual gain.
        float before = this.getHealth();
        super.heal(amount);
        BattleTelemetry.healed(this, amount, before);
    }

    private boolean hurtBoss(DamageSource source, float amount) {
        if (this.level().isClientSide()) return false;

        // Cooperation and attacker memory are updated before any early return, so even a hit he
        // ignores while awakening still registers who struck.
        Entity attacker = source.getEntity();
        boolean bypass = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        BossCooperation.provoked(this, attacker);
        this.noteAttacker(attacker);

        // Untouchable while awakening or shifting phase.
        FloweryMove move = this.getMove();
        // Awakening and phase shifts are immune unless the source bypasses invulnerability.
        if (!bypass && (move == FloweryMove.AWAKEN || move == FloweryMove.PHASE_SHIFT)) return false;
        // A successful dodge cancels the whole hit, Guts included.
        if (!bypass && this.tryDodge(source)) return false;

        // A counter runs before the reduction below. If it lands, he is now stunned, so this same
        // hit skips the severing share and takes the stun multiplier.
        this.tryCounter(attacker);

        // Outside a stun, only law-piercing attackers or severing sources get real damage through.
        if (!bypass && !piercedByLaw(attacker) && !this.isStunned()) {
            // Only a share of severing damage gets through; anything else wears down Guts instead.
            float severed = severedShare(source);
            if (severed <= 0.0F) {
                // Fully blocked hits become Guts wear and report failure to the caller.
                this.shrugOff(attacker, amount);
                return false;
            }
            // Example: a barrier-bypass-3 hit of 100 before awakening lands 40; after awakening,
            // 25.
            amount *= severed;
        }

        if (this.isStunned()) {
            // Stacks on top of the severing share for any hit while he is down.
            amount *= this.stunMultiplier();
        }

        // Raises the resistance bypass on the source before the base handler applies his
        // resistances.
        openResistances(source);
        return super.hurt(source, amount);
    }

    /** Chance to sidestep a direct hit. */
    private boolean tryDodge(DamageSource source) {
        // A subordinate ordered to sit does not dodge.
        if (this.hasSubordinateOwner() && this.isOrderedToSit()) return false;
        FloweryMove move = this.getMove();
        // No dodge during the cooldown, while stunned, diving, or in the Jarona windup.
        if (this.dodgeCooldown > 0 || move == FloweryMove.STUNNED
                || this.isDiving() || move == FloweryMove.JARONA_WINDUP) {
            return false;
        }
        if (source.isCreativePlayer()) return false;
        if (((TensuraDamageSource) source).tensura$isDodgeBypass()) return false;
        Entity direct = source.getDirectEntity();
        // Hits with no direct entity cannot be dodged, since the sidestep direction is taken from
        // it.
        if (direct == null) return false;
        // The attacker's DODGE_NEGATE_CHANCE lets an attack bypass the dodge entirely.
        if (source.getEntity() instanceof LivingEntity living
                && this.random.nextFloat() * 100.0F < living.getAttributeValue(TensuraAttributes.DODGE_NEGATE_CHANCE)) {
            return false;
        }

        // Example: awakened in phase 2 gives 0.35 + 0.10 = 0.45, halved to 0.225 while recovering
        // or casting.
        float chance = (this.isAwakened() ? 0.35F : 0.25F) + 0.05F * this.getPhase();
        if (move == FloweryMove.RECOVER || move == FloweryMove.CAST) {
            chance *= 0.5F;
        }
        if (this.random.nextFloat() >= chance) return false;

        // A shorter gap between dodges once awakened.
        this.dodgeCooldown = this.isAwakened() ? 8 : 12;
        // Horizontal vector toward the direct source. If it sits on top of him, his facing is used
        // so the perpendicular below is defined.
        Vec3 from = direct.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
        if (from.lengthSqr() < 0.0001) {
            from = this.horizontalForward();
        }
        // Perpendicular to the hit direction, picked at random left or right, 0.9 blocks per tick.
        Vec3 side = new Vec3(-from.z, 0.0, from.x).normalize()
                .scale(this.random.nextBoolean() ? 0.9 : -0.9);
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CHERRY_LEAVES, this.getX(),
                    this.getY() + 1.0, this.getZ(), 14, 0.3, 0.6, 0.3, 0.02);
            server.sendParticles(GOLD_DUST, this.getX(), this.getY() + 1.0, this.getZ(),
                    10, 0.25, 0.5, 0.25, 0.0);
        }
        this.fly(this.getDeltaMovement().add(side.x, 0.08, side.z));
        this.sound(SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0F, 1.3F);
        // One in four dodges adds the "falsified" line.
        if (this.random.nextInt(4) == 0) this.say("falsified");
        return true;
    }

    /** Share of damage that gets through: barrier-piercing hits, or cold from an awakened Noelle. */
    private float severedShare(DamageSource source) {
        // Hits bypassing barriers at level 3 or more sever part of the damage.
        if (((TensuraDamageSource) source).tensura$getBarrierBypassLevel() >= 3.0F) {
            return this.isAwakened() ? 0.25F : 0.4F;
        }
        // Cold damage is blocked unless it comes from an awakened Noelle.
        if (TensuraDamageHelper.isCold(source)) {
            // Only an awakened Noelle's cold gets through.
            boolean icemage = source.getEntity() instanceof NoelleEntity noelle && noelle.isAwakened();
            if (!icemage) return 0.0F;
            return this.isAwakened() ? 0.30F : 0.70F;
        }
        // Every other source returns 0, which hurtBoss turns into a shrug.
        return 0.0F;
    }

    /** Cold builds frost; a full gauge freezes him. */
    public void addFrost(float amount) {
        if (this.getMove() == FloweryMove.STUNNED) return;
        // Example: 50 cold adds 50 before awakening but only 20 after. Each call restarts the
        // 60-tick thaw delay.
        this.frost += this.isAwakened() ? amount * 0.4F : amount;
        this.frostThawDelay = 60;
        // The gauge resets as it triggers, so the next freeze needs a full 100 again.
        if (this.frost >= 100.0F) {
            this.frost = 0.0F;
            this.freezeSolid(60);
        }
    }

    /** Freezes him in place as a stun, a third as long once awakened. */
    public void freezeSolid(int ticks) {
        FloweryMove move = this.getMove();
        // Awakening, phase shifts, an ongoing stun and post-stun immunity all block the freeze.
        if (move == FloweryMove.AWAKEN || move == FloweryMove.PHASE_SHIFT || move == FloweryMove.STUNNED
                || this.staggerImmunity > 0) {
            return;
        }
        // Example: 60 ticks becomes 20 once awakened; a request of 27 becomes 9, under the 10-tick
        // floor, and does nothing.
        int length = this.isAwakened() ? ticks / 3 : ticks;
        if (length < 10) return;
        this.particles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BLUE_ICE.defaultBlockState()),
                this.chest(), 30, 0.4, 0.1);
        this.sound(SoundEvents.GLASS_PLACE, 1.4F, 0.6F);
        this.stun(length, "frozen");
    }

    /** Whether spiritual damage gets through; otherwise he dodges or shrugs it off. */
    public boolean allowSpiritual(@Nullable Entity attacker, float amount) {
        // Spiritual attacks follow the same order as hurtBoss: note the attacker, honor immunity,
        // try a counter, then decide.
        BossCooperation.provoked(this, attacker);
        this.noteAttacker(attacker);
        FloweryMove move = this.getMove();
        if (move == FloweryMove.AWAKEN || move == FloweryMove.PHASE_SHIFT) return false;
        this.tryCounter(attacker);
        // A stun or Law Manipulation lets it through; otherwise a 25% (35% awakened)
        // living-attacker dodge, else a shrug.
        if (this.isStunned() || piercedByLaw(attacker)) return true;
        if (attacker instanceof LivingEntity && this.dodgeCooldown <= 0
                && !this.isDiving() && this.random.nextFloat() < (this.isAwakened() ? 0.35F : 0.25F)) {
            this.dodgeCooldown = 12;
            this.particles(ParticleTypes.CHERRY_LEAVES, this.chest(), 10, 0.3, 0.02);
            return false;
        }
        this.shrugOff(attacker, amount);
        return false;
    }

    /** Extra damage taken while stunned, by kind of stun. */
    public float stunMultiplier() {
        // Chosen by stun length: exactly 50 doubles damage, exactly 30 gives 1.5, any other length
        // 1.25.
        if (this.stunDuration == JARONA_STUN) return 2.0F;
        if (this.stunDuration == OMEGA_STUN) return 1.5F;
        return 1.25F;
    }

    /** Raises the resistance bypass of incoming damage to at least 2. */
    public static void openResistances(DamageSource source) {
        // Only raises, never lowers: a source already at 3 keeps 3.
        if (source instanceof TensuraDamageSource tensura
                && tensura.tensura$getResistanceBypassLevel() < 2.0F) {
            tensura.tensura$setResistanceBypassLevel(2.0F);
        }
    }

    /** Caps each hit to a configured share of max health; nothing lands while awakening or shifting phase. */
    public float adjustIncomingDamage(DamageSource source, float amount) {
        // Example: with max health 6000 and a configured share of 0.05, no single ordinary hit
        // lands more than 300.
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            amount = Math.min(amount, this.getMaxHealth() * TBConfig.FLOWERY_MAX_DAMAGE_PER_HIT.get().floatValue());
        }
        FloweryMove move = this.getMove();
        // Checked after the cap so awakening and phase shifts zero even invulnerability-bypassing
        // hits here.
        if (move == FloweryMove.AWAKEN || move == FloweryMove.PHASE_SHIFT) {
            return 0.0F;
        }
        return amount;
    }

    // =====================
    // Guts: the shrug, the counter, the stagger
    // =====================

    private void shrugOff(@Nullable Entity attacker, float amount) {
        // Only living attackers other than himself and outside creative or spectator wear Guts.
        if (!(attacker instanceof LivingEntity living) || living == this || ignores(living)) return;
        if (this.tickCount < this.gutsGate) return;
        // Throttles block wear to one hit per 10 ticks, so many small fast hits do not break Guts
        // instantly.
        this.gutsGate = this.tickCount + 10;
        this.ticksSinceBlocked = 0;
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(GOLD_DUST, this.getX(), this.getY() + 1.1,
                    this.getZ(), 6, 0.3, 0.5, 0.3, 0.0);
        }
        this.sound(SoundEvents.AMETHYST_BLOCK_HIT, 0.8F, 1.4F + this.random.nextFloat() * 0.3F);
        // Example: a 300-damage hit gives 300 / 600 * 100 * 0.35 = 17.5, clamped to 4; a 10-damage
        // hit gives about 0.58, raised to 1.
        float wear = Mth.clamp(amount / 600.0F * 100.0F * 0.35F, 1.0F, 4.0F);
        this.wearGuts(wear);
    }

    /** Real damage wears down Guts and pauses recovery and regeneration. */
    public void onDamageTaken(DamageSource source, float amount) {
        // Example: 60 real damage on 6000 max health wears 60 / 6000 * 100 * 5 = 5 Guts. Both idle
        // timers restart, pausing Guts and health regeneration.
        this.ticksSinceBlocked = 0;
        this.ticksSinceWounded = 0;
        this.wearGuts(amount / this.getMaxHealth() * 100.0F * 5.0F);
    }

    private void wearGuts(float wear) {
        FloweryMove move = this.getMove();
        // While immune, stunned, awakening or phase-shifting, Guts does not drop.
        if (this.staggerImmunity > 0 || move == FloweryMove.STUNNED
                || move == FloweryMove.AWAKEN || move == FloweryMove.PHASE_SHIFT) {
            return;
        }
        // Hits during recovery, casting or an assist count double.
        if (move == FloweryMove.RECOVER || move == FloweryMove.CAST || move == FloweryMove.ASSIST) {
            wear *= 2.0F;
        }
        this.guts = Math.max(0.0F, this.guts - wear);
        // Reaching 0 starts a GUTS_STUN; the stun end refills Guts.
        if (this.guts <= 0.0F) {
            this.stun(GUTS_STUN, "guts_broken");
        }
    }

    /** His target hitting him mid-dive from close range stuns him. */
    private void tryCounter(@Nullable Entity attacker) {
        // Only a dive that isCounterable allows, from his current target, within 5 blocks (25
        // squared).
        if (!this.isCounterable() || attacker == null) return;
        if (attacker != this.getTarget()) return;
        if (attacker.distanceToSqr(this) > 25.0) return;

        if (this.level() instanceof ServerLevel server) {
            BossEffectEntity.emit(server, BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.SPECTRAL, this.chest(), 3.0F, 3.0F, JARONA_BLUE, 18).style(-1);
            server.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 1.0, this.getZ(), 4, 0.25, 0.35, 0.25, 0.0);
            server.sendParticles(BLUE_DUST, this.getX(), this.getY() + 1.0,
                    this.getZ(), 24, 0.5, 0.5, 0.5, 0.0);
        }
        this.sound(SoundEvents.GENERIC_EXPLODE.value(), 0.4F, 1.4F);
        this.sound(SoundEvents.SHIELD_BREAK, 1.4F, 1.1F);
        // The stun length also selects the damage multiplier in stunMultiplier.
        this.stun(this.isAwakened() ? OMEGA_STUN : JARONA_STUN, "countered");
    }

    /** Drops whatever he is doing and stuns him for the given ticks. */
    private void stun(int ticks, String line) {
        // Releases any held spell and ends the Jarona string before switching, so neither resumes
        // after the stun.
        this.dropChannel();
        this.jaronasLeft = 0;
        this.stunDuration = ticks;
        this.startMove(FloweryMove.STUNNED);
        // Keeps a fifth of his speed so he drifts to a halt rather than stopping dead.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.2));
        this.playVoice(TBSounds.FLOWERY_NO.get());
        // Cleared so the stun line always plays, even right after another line.
        this.speechCooldown = 0;
        this.say(line);
    }

    // =====================
    // Threat rules
    // =====================

    /** Remembers who hit him and reacts to true heroes and demon lords. */
    public void noteAttacker(@Nullable Entity attacker) {
        // Server only; he does not note himself or non-living attackers.
        if (this.level().isClientSide() || !(attacker instanceof LivingEntity living) || living == this) return;
        // Creative and spectator players never become the recent fighter.
        if (!ignores(living)) {
            this.recentFighter = living;
            this.recentFighterTick = this.tickCount;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(living);
        if (existence == null) return;
        // Hero checks come first, so an entity flagged as both only triggers the hero line.
        if (existence.isTrueHero() && this.tickCount >= this.heroLineUntil) {
            this.heroLineUntil = this.tickCount + 200;
            this.playVoice(TBSounds.FLOWERY_HERO.get());
        } else if (existence.isTrueDemonLord() && this.tickCount >= this.demonLineUntil) {
            this.demonLineUntil = this.tickCount + 200;
            this.playVoice(TBSounds.FLOWERY_PREDICTABLE.get());
        }
    }

    /** Whether someone is currently fighting him. */
    public boolean isBeingFoughtBy(@Nullable LivingEntity living) {
        if (living == null || !living.isAlive()) return false;
        // A mob targeting him counts with no time limit; anyone else only within 100 ticks of
        // their last noted hit.
        if (living instanceof Mob mob && mob.getTarget() == this) return true;
        return living == this.recentFighter
                && this.tickCount - this.recentFighterTick <= 100;
    }

    @Nullable
    public LivingEntity recentFighter() {
        // Returns null once the 100-tick window lapses or the fighter dies.
        return this.isBeingFoughtBy(this.recentFighter) ? this.recentFighter : null;
    }

    /** The apology goes out when a threat he fought is defeated. */
    public void onThreatEnded(boolean defeated) {
        // Ignored in the first 40 ticks of life and for threats that were not defeated.
        if (!defeated || this.tickCount < 40) return;
        this.playVoice(TBSounds.FLOWERY_SORRY.get());
        this.speechCooldown = 0;
        this.say("threat_ended");
    }

    /**
     * Whether his attacks may hit this entity. Players and villagers are only hit
     * when they are his target or fighting him.
     */
    public boolean canHit(LivingEntity living) {
        // Checks run in order: subordinate permission, ability-test rules, battle-tracker
        // alliance, forced wand targets, then self, death, alliance and ignored players.
        if (!this.permitsSubordinateAttack(living)) return false;
        if (BossAbilityTesting.isActor(this)) {
            return BossAbilityTesting.canHit(this, living);
        }
        Boolean battleAlliance = BattleTelemetry.allied(this, living);
        if (battleAlliance != null) return !battleAlliance && living.isAlive();
        if (CombatWand.isForcedTarget(this, living)) return true;
        if (living == this || !living.isAlive()) return false;
        if (living instanceof FloweryEntity || this.isAlliedTo(living)) return false;
        if (ignores(living)) return false;
        // Players and villagers are spared unless they are his target or fought him recently;
        // other mobs are hit by default.
        if (living == this.getTarget() || this.isBeingFoughtBy(living)) return true;
        return !(living instanceof Player) && !(living instanceof AbstractVillager);
    }

    /** Awakened hits on vine-bound victims bypass more resistance. */
    private DamageSource fistSource(LivingEntity victim, float bypass, boolean omega) {
        DamageSource source = this.damageSources().mobAttack(this);
        boolean bound = BossSupport.isVineBound(victim);
        // Once awakened, a vine-bound victim takes bypass 2 whatever was passed in.
        if (omega && bound) bypass = 2.0F;
        // A bypass of 0 leaves the source's own level untouched.
        if (bypass > 0.0F && source instanceof TensuraDamageSource tensura) {
            tensura.tensura$setResistanceBypassLevel(bypass);
        }
        return source;
    }

    /** Prism Rush, and dives on vine-bound victims, bypass more resistance. */
    private void hitWith(LivingEntity victim, float amount, boolean throughIFrames) {
        // Bypass 2 during Prism Rush, or on a Jarona dive into a vine-bound victim; 1 otherwise.
        float bypass = this.getMove() == FloweryMove.PRISM_RUSH
                || (this.getMove() == FloweryMove.JARONA && BossSupport.isVineBound(victim))
                ? 2.0F : 1.0F;
        this.hitWith(victim, amount, throughIFrames, bypass, this.isAwakened());
    }

    /** Deals fist damage, optionally ignoring invulnerability frames. */
    private void hitWith(LivingEntity victim, float amount, boolean throughIFrames, float bypass, boolean omega) {
        // Clearing invulnerable time lets multi-hit moves land on consecutive ticks.
        if (throughIFrames) victim.invulnerableTime = 0;
        victim.hurt(this.fistSource(victim, bypass, omega), amount);
    }

    /** Slash hits deal fist damage with the bypass of the move that spawned them. */
    private SeveranceSlashEntity.SlashHitHandler slashHit(boolean throughIFrames) {
        // Bypass and awakened state are captured when the slash is built, so a slash still in
        // flight after the move ends keeps its original strength.
        float bypass = this.getMove() == FloweryMove.PRISM_RUSH ? 2.0F : 1.0F;
        boolean omega = this.isAwakened();
        return (slash, victim, amount) -> this.hitWith(victim, amount, throughIFrames, bypass, omega);
    }

    /** Roots the victim with Vine Bound unless already bound. */
    private void bind(LivingEntity victim, int ticks) {
        // An existing binding is not refreshed or extended.
        if (BossSupport.isVineBound(victim)) return;
        victim.addEffect(new MobEffectInstance(TBEffects.VINE_BOUND, ticks, 0, false, true, true), this);
        this.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                SoundEvents.ROOTED_DIRT_PLACE, SoundSource.HOSTILE, 1.4F, 0.7F);
    }

    // =====================
    // Boss bar
    // =====================

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // A rename must rebuild the bar title, which embeds the display name.
        this.postedGuts = Integer.MIN_VALUE;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Ability-test actors never show a boss bar.
        if (!BossAbilityTesting.isActor(this)) this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    private static net.minecraft.world.BossEvent.BossBarColor rainbowBar(int tick) {
        net.minecraft.world.BossEvent.BossBarColor[] colors = {
                BossEvent.BossBarColor.RED, BossEvent.BossBarColor.YELLOW, BossEvent.BossBarColor.GREEN,
                BossEvent.BossBarColor.BLUE, BossEvent.BossBarColor.PURPLE, BossEvent.BossBarColor.PINK
        };
        // The color steps every 8 ticks, so the six colors cycle every 48 ticks.
        return colors[(tick / 8) % colors.length];
    }

    private void updateBossBar() {
        FloweryMove move = this.getMove();
        // Hidden without a target except during the awakening, so the scripted rise is always
        // shown.
        this.bossEvent.setVisible(this.getTarget() != null || move == FloweryMove.AWAKEN);
        // Guarded so a zero max health reports an empty bar instead of dividing by zero.
        this.bossEvent.setProgress(this.getMaxHealth() <= 0.0F ? 0.0F : this.getHealth() / this.getMaxHealth());

        boolean stunned = move == FloweryMove.STUNNED;
        this.bossEvent.setColor(stunned ? BossEvent.BossBarColor.WHITE
                : this.isAwakened() ? rainbowBar(this.tickCount) : BossEvent.BossBarColor.GREEN);

        // A stunned boss shows 0%, matching the broken gauge.
        int percent = stunned ? 0 : Math.round(this.guts);
        // Rebuilding the translated name every tick is avoided by skipping unchanged percents.
        if (percent == this.postedGuts) return;
        this.postedGuts = percent;
        this.bossEvent.setName(Component.empty()
                .append(this.getDisplayName().copy())
                .append(Component.literal("  "))
                .append(Component.translatable("tensuraallthebosses.flowery.guts").withStyle(ChatFormatting.GOLD))
                .append(Component.literal(" " + percent + "%").withStyle(ChatFormatting.GOLD)));
    }

    // =====================
    // Tick
    // =====================

    @Override
    public void tick() {
        super.tick();
        // Trail and motes are client-only; the server path runs through customServerAiStep.
        if (this.level().isClientSide()) {
            this.clientMoveTicks++;
            this.tickTrail();
        }
    }

    private void tickTrail() {
        // Afterimages fill the path behind him whatever is doing the flying.
        if (this.lastTrail == Vec3.ZERO) this.lastTrail = this.position();
        // Records a point after moving more than about 0.22 blocks (0.05 squared); up to 16 points
        // while diving, 8 otherwise.
        if (this.position().distanceToSqr(this.lastTrail) > 0.05) {
            this.afterimages.addFirst(this.position());
            int cap = this.isDiving() ? 16 : 8;
            while (this.afterimages.size() > cap) this.afterimages.removeLast();
            this.lastTrail = this.position();
        } else if (!this.afterimages.isEmpty() && this.tickCount % 4 == 0) {
            this.afterimages.removeLast();
        }

        // Awakened form: motes of the six soul colors circle him.
        if (this.isAwakened() && this.getMove() != FloweryMove.AWAKEN && this.tickCount % 2 == 0) {
            // One soul per even tick, cycling through all six every 12 ticks, spaced 60 degrees
            // apart as the ring turns.
            int i = (this.tickCount / 2) % SOULS.length;
            double angle = this.tickCount * 0.09 + i * (Math.PI * 2 / SOULS.length);
            this.level().addParticle(new DustParticleOptions(SOULS[i], 1.0F),
                    this.getX() + Math.cos(angle) * 1.1,
                    this.getY() + 1.1 + Math.sin(angle * 2.0) * 0.2,
                    this.getZ() + Math.sin(angle) * 1.1, 0.0, 0.0, 0.0);
        }
    }

    @Override
    protected void customServerAiStep() {
        // Ability-test actors are stepped by tickAbilityTest instead, so none of this runs for
        // them.
        if (BossAbilityTesting.isActor(this)) return;
        super.customServerAiStep();

        if (this.staggerImmunity > 0) this.staggerImmunity--;
        if (this.speechCooldown > 0) this.speechCooldown--;
        if (this.jaronaCooldown > 0) this.jaronaCooldown--;
        if (this.vineCooldown > 0) this.vineCooldown--;
        if (this.blowCooldown > 0) this.blowCooldown--;
        if (this.assistCooldown > 0) this.assistCooldown--;
        if (this.prismCooldown > 0) this.prismCooldown--;
        if (this.barrageCooldown > 0) this.barrageCooldown--;
        if (this.skyCooldown > 0) this.skyCooldown--;
        if (this.dodgeCooldown > 0) this.dodgeCooldown--;
        // Frost holds during the 60-tick delay, then drains 0.5 per tick: 50 frost is gone 100
        // ticks after the delay ends.
        if (this.frostThawDelay > 0) this.frostThawDelay--;
        else if (this.frost > 0.0F) this.frost = Math.max(0.0F, this.frost - 0.5F);
        if (this.frost > 0.0F && this.tickCount % 6 == 0) {
            // More frost, more flakes: 60 frost shows 1 + 2 = 3 every 6 ticks.
            this.particles(ParticleTypes.SNOWFLAKE, this.chest(), 1 + (int) (this.frost / 25.0F), 0.3, 0.01);
        }
        // The idle gap only counts down once he is out of any move.
        if (this.idleDelay > 0 && !this.isBusy()) this.idleDelay--;
        this.ticksSinceWounded++;

        // Guts recovers whenever nobody has hit him for a moment.
        if (++this.ticksSinceBlocked > 50 && this.getMove() != FloweryMove.STUNNED) {
            this.guts = Math.min(MAX_GUTS, this.guts + 0.5F);
        }

        // Skills, energy and spiritual health are kept up before any combat logic reads them.
        this.ensureSkills();
        this.refillPool();
        this.raiseSoul();
        this.tryFlowerAwaken();
        LivingEntity target = this.getTarget();
        // Airborne tracking runs before a dead or ignored target is dropped, so it restarts the
        // count on the next step.
        this.trackAirborneTarget(target);
        if (target != null && (!target.isAlive() || ignores(target))) {
            this.setTarget(null);
        } else if (target != null && !this.greeted && target instanceof Player) {
            this.greeted = true;
            this.playVoice(TBSounds.FLOWERY_ITS_ME.get());
            this.say("engage");
        }

        // Regenerates when not wounded for a while, faster without a target.
        if (this.tickCount % 20 == 0 && this.ticksSinceWounded > 100 && this.getHealth() < this.getMaxHealth()) {
            this.heal(this.getMaxHealth() * (this.getTarget() == null ? 0.01F : 0.004F));
        }

        // Flight runs before the move step so a move's own velocity this tick overrides idle
        // steering.
        this.tickFlight();
        this.tickChannel();
        this.tickStrikes();
        this.tickVines();
        // The phase check runs before tickMove so a new phase starts its shift on this same step.
        this.checkPhase();
        this.tickMove();
        this.updateBossBar();
    }

    private void checkPhase() {
        // Awakening and an ongoing phase shift are never interrupted by a phase change.
        if (this.isDeadOrDying()) return;
        FloweryMove move = this.getMove();
        if (move == FloweryMove.AWAKEN || move == FloweryMove.PHASE_SHIFT) return;

        float fraction = this.getHealth() / this.getMaxHealth();
        // Example: health at 50% gives phase 1; at 30%, phase 2. Lower or equal phases are
        // ignored, so healing never steps back.
        int phase = fraction > 0.66F ? 0 : fraction > 0.33F ? 1 : 2;
        if (phase <= this.getPhase()) return;

        this.entityData.set(PHASE, phase);
        this.dropChannel();
        this.jaronasLeft = 0;
        this.startMove(FloweryMove.PHASE_SHIFT);
        this.speechCooldown = 0;
        // Only phases 1 and 2 reach here, since phase 0 can never exceed the current phase.
        this.say(phase == 1 ? "phase_two" : "phase_three");
    }

    public void startMove(FloweryMove move) {
        // Interrupting moves discard any queued chain; ordinary moves keep it so a RECOVER can
        // carry the follow-up.
        if (move == FloweryMove.STUNNED || move == FloweryMove.PHASE_SHIFT || move == FloweryMove.AWAKEN || move == FloweryMove.NONE) {
            this.clearChain();
        }
        BattleTelemetry.move(this, move);
        // The id is written before the clock resets, and both are synced so clients restart their
        // animation together.
        this.entityData.set(MOVE, move.id());
        this.moveTick = 0;
        this.entityData.set(MOVE_CLOCK, 0);
    }

    private void recover(int baseTicks) {
        // Example: 18 base ticks in phase 2 gives round(18 * 0.65) = 12; the result is at least 1.
        this.recoverDuration = Math.max(1, Math.round(baseTicks * RECOVERY_SCALE[this.getPhase()]));
        this.entityData.set(RECOVERY_TICKS, this.recoverDuration);
        this.startMove(FloweryMove.RECOVER);
    }

    public int getIdleDelay() {
        return this.idleDelay;
    }

    public FloweryMove getLastAttack() {
        return this.lastAttack;
    }

    public boolean isFodder(LivingEntity target) {
        // The controller reads this to decide on setFodderStrike; the rule itself lives in
        // BossSupport.
        return BossSupport.isFodder(target);
    }

    /** Set by the controller when the target is fodder. */
    public void setFodderStrike(boolean fodderStrike) {
        // Read when strings, walls and soul support are sized: fodder gets one dive, one wall, no
        // chains and no support.
        this.fodderStrike = fodderStrike;
    }

    public boolean canJarona() {
        return this.jaronaCooldown <= 0;
    }

    public boolean canVines() {
        return this.vineCooldown <= 0;
    }

    public boolean canBlowAway() {
        return this.blowCooldown <= 0;
    }

    public boolean canAssist() {
        // Assists unlock from phase 1 on, or at any phase once awakened.
        return (this.getPhase() >= 1 && this.assistCooldown <= 0)
                || (this.isAwakened() && this.assistCooldown <= 0);
    }

    public boolean canPrismRush() {
        // Prism Rush and the barrage require the awakened form.
        return this.isAwakened() && this.prismCooldown <= 0;
    }

    public boolean canBarrage() {
        return this.isAwakened() && this.barrageCooldown <= 0;
    }

    private boolean isHighTarget(LivingEntity target) {
        // Measured against the floor up to 8 blocks under the target, so someone 3+ blocks up over
        // a deep drop still counts.
        return target.getY() - this.ground(target.position()).y > 3.0;
    }

    private void trackAirborneTarget(@Nullable LivingEntity target) {
        // A new, dead or missing target restarts the count and records the new UUID.
        if (target == null || !target.isAlive() || !target.getUUID().equals(this.airborneTarget)) {
            this.airborneTicks = 0;
            this.airborneTarget = target == null ? null : target.getUUID();
        }
        // Landing even briefly resets the count to 0.
        if (target != null) this.airborneTicks = this.isHighTarget(target)
                ? this.airborneTicks + 1 : 0;
    }

    /** He only climbs after the target has already stayed above the floor for a beat. */
    public boolean canSkyDive(LivingEntity target) {
        // Needs 30 steps airborne on the same target, within 28 blocks, and the cooldown spent.
        return this.skyCooldown <= 0 && this.airborneTicks >= 30
                && this.isHighTarget(target) && target.getUUID().equals(this.airborneTarget)
                && this.distanceTo(target) <= 28.0F;
    }

    // =====================
    // Move starters
    // =====================

    private void clearChain() {
        this.queuedFollowup = FloweryMove.NONE;
        this.queuedHelper = null;
        this.chainTarget = null;
        this.chainFollowup = false;
        this.vineDiveAim = null;
    }

    private boolean canChain(@Nullable LivingEntity target) {
        // Chains require an unchained, non-fodder strike on a living, hittable target within 28
        // blocks, and are off for ability-test actors.
        return !this.chainFollowup && !this.fodderStrike && target != null && target.isAlive() && this.canHit(target)
                && this.distanceTo(target) <= 28.0F && !BossAbilityTesting.isActor(this);
    }

    /** Queues a follow-up move to start after a short recovery. */
    private void queueChain(FloweryMove move, LivingEntity target, @Nullable Helper helper) {
        // The RECOVER started here is what finishMove later turns into the follow-up.
        this.queuedFollowup = move;
        this.chainTarget = target.getUUID();
        this.queuedHelper = helper;
        this.recover(6);
    }

    public boolean hasSpellReady(@Nullable LivingEntity foe) {
        // Peeks without changing state, apart from pickSpell's rotation cursor.
        return this.pickSpell(foe) != null;
    }

    /** Returns false if the move could not actually start (nothing to cast, windup without a target). */
    public boolean beginMove(FloweryMove move, @Nullable LivingEntity target) {
        // Clears any queued chain first; finishMove reads what it needs before calling this.
        this.clearChain();
        switch (move) {
            case CAST -> {
                // CAST starts only if a spell was picked and actually held.
                if (!this.startSpell(target)) return false;
                this.startMove(FloweryMove.CAST);
            }
            case JARONA_WINDUP -> {
                if (target == null) return false;
                // Example: 160 ticks in phase 0, 100 in phase 2.
                this.jaronaCooldown = 160 - 30 * this.getPhase();
                // Example: awakened in phase 2 gives 3 + 2 + 1 = 6 dives, so 5 are left after this
                // one; a fodder strike gets 1, leaving 0.
                this.jaronasLeft = (this.fodderStrike ? 1 : 3 + this.getPhase() + (this.isAwakened() ? 1 : 0)) - 1;
                this.startJaronaWindup(target, false);
            }
            case VINES -> {
                // Vines recharge in 200 ticks at phase 0, 120 at phase 2.
                this.vineCooldown = 200 - 40 * this.getPhase();
                this.startMove(move);
            }
            case BLOW_AWAY -> {
                this.blowCooldown = 180 - 30 * this.getPhase();
                this.startMove(move);
            }
            case ASSIST -> {
                // Example: awakened in phase 1 waits 120 - 30 = 90 ticks; unawakened in phase 2,
                // 200 - 60 = 140.
                this.assistCooldown = (this.isAwakened() ? 120 : 200) - 30 * this.getPhase();
                // The helper is picked before the move starts so tickAssist reads it on its first
                // tick.
                this.pickHelper();
                this.startMove(move);
            }
            case PRISM_RUSH -> {
                this.prismCooldown = 280 - 20 * this.getPhase();
                this.startMove(move);
            }
            case SOUL_BARRAGE -> {
                this.barrageCooldown = 220 - 20 * this.getPhase();
                this.startMove(move);
            }
            case SKY_DIVE -> {
                if (target == null) return false;
                // The sky dive also pushes Jarona's cooldown to 100 and clears any string, since
                // it ends in its own single windup.
                this.skyCooldown = this.isAwakened() ? 140 : 180;
                this.jaronaCooldown = 100;
                this.jaronasLeft = 0;
                this.startMove(move);
            }
            default -> this.startMove(move);
        }
        // Recorded for every successful start, so the controller can vary its picks.
        this.lastAttack = move;
        return true;
    }

    // =====================
    // Move machinery
    // =====================

    private void tickMove() {
        // Counted here rather than in customServerAiStep, so ability-test ticking also advances
        // it.
        if (this.supportCooldown > 0) this.supportCooldown--;
        FloweryMove move = this.getMove();
        if (move == FloweryMove.NONE) return;

        // t is the tick within the move starting at 0, while moveTick is one ahead after this
        // line.
        int t = this.moveTick++;
        this.entityData.set(MOVE_CLOCK, this.moveTick);
        LivingEntity target = this.getTarget();
        // A dead target is passed on as null so move handlers stop aiming at it.
        if (target != null && !target.isAlive()) target = null;

        // Awakened soul support fires on tick 0 of certain moves, before the move's own first
        // tick.
        this.tickSoulSupport(move, t, target);

        switch (move) {
            case CAST -> this.tickCasting(t, target);
            case JARONA_WINDUP -> this.tickJaronaWindup(t, target);
            case JARONA -> this.tickJarona(t, FloweryMove.JARONA.duration(), 1.0F);
            case VINES -> this.tickVineMove(t, target);
            case BLOW_AWAY -> this.tickBlowAway(t);
            case ASSIST -> this.tickAssist(t, target);
            case PRISM_RUSH -> this.tickPrismRush(t, target);
            case SOUL_BARRAGE -> this.tickBarrage(t, target);
            case SKY_DIVE -> this.tickSkyDive(t, target);
            case STUNNED -> this.tickStunned(t);
            case COMBO -> this.tickCombo(t, target);
            case PHASE_SHIFT -> this.tickPhaseShift(t);
            case AWAKEN -> this.tickAwaken(t);
            default -> {
            }
        }

        // The handler may already have ended or replaced the move, for example by casting out or
        // being stunned; the duration check is then skipped.
        if (this.getMove() != move) return;
        int duration = switch (move) {
            case STUNNED -> this.stunDuration;
            case RECOVER -> this.recoverDuration;
            default -> move.duration();
        };
        // A duration of 0 or less leaves the move open-ended until its handler ends it.
        if (duration > 0 && this.moveTick >= duration) {
            this.finishMove(move, target);
        }
    }

    private void finishMove(FloweryMove move, @Nullable LivingEntity target) {
        switch (move) {
            // Finishing a cast, whether released or timed out, leads into an 8-tick recovery.
            case CAST -> this.recover(8);
            case JARONA_WINDUP -> {
                // A fakeout windup skips the dash and goes straight to the next link of the
                // string.
                if (this.fakeout) {
                    this.fakeout = false;
                    this.continueJaronaString(target);
                } else {
                    this.startMove(FloweryMove.JARONA);
                }
            }
            case JARONA -> this.continueJaronaString(target);
            case STUNNED -> {
                // Back up with full Guts and a window of stagger immunity.
                this.guts = MAX_GUTS;
                this.staggerImmunity = 200;
                this.setNoGravity(true);
                this.startMove(FloweryMove.NONE);
            }
            case PHASE_SHIFT -> this.startMove(FloweryMove.NONE);
            case AWAKEN -> {
                this.finishAwakening();
                this.startMove(FloweryMove.NONE);
            }
            case VINES -> {
                // Vines chain into a Jarona windup when it is off cooldown; the dive then aims
                // through the gap picked in tickVineMove.
                if (this.canChain(target) && this.canJarona()) {
                    this.queueChain(FloweryMove.JARONA_WINDUP, target, null);
                } else {
                    this.recover(12);
                }
            }
            case BLOW_AWAY -> {
                // Blow Away chains into an Orange assist to follow the target it pushed away.
                if (this.canChain(target)) {
                    this.queueChain(FloweryMove.ASSIST, target, Helper.ORANGE);
                } else {
                    this.recover(10);
                }
            }
            case SKY_DIVE -> {
                // The sky dive ends by diving straight down at a living target.
                if (target != null && target.isAlive()) this.startJaronaWindup(target, false);
                else this.recover(12);
            }
            case ASSIST -> this.recover(10);
            case PRISM_RUSH -> this.recover(30);
            case SOUL_BARRAGE -> this.recover(24);
            case COMBO -> this.recover(12);
            case RECOVER -> {
                // The follow-up runs only if the same target is still alive, hittable and within
                // 28 blocks; otherwise he goes idle after the phase's gap.
                if (this.queuedFollowup != FloweryMove.NONE && target != null && target.isAlive()
                        && target.getUUID().equals(this.chainTarget)
                        && this.canHit(target) && this.distanceTo(target) <= 28.0F) {
                    FloweryMove next = this.queuedFollowup;
                    Helper helper = this.queuedHelper;
                    Vec3 aim = this.vineDiveAim;
                    // beginMove clears the chain, which is why the helper and the vine aim were
                    // copied out first.
                    if (this.beginMove(next, target)) {
                        this.chainFollowup = true;
                        if (next == FloweryMove.JARONA_WINDUP) {
                            // A chained string is always two dives, overriding the count beginMove
                            // just set, and the vine aim is restored for the first one.
                            this.jaronasLeft = 1;
                            this.vineDiveAim = aim;
                        }
                        // Overrides the helper beginMove picked, so Blow Away's follow-up uses
                        // Orange.
                        if (helper != null) this.entityData.set(HELPER, helper.ordinal());
                    } else {
                        this.idleDelay = IDLE_GAP[this.getPhase()];
                        this.startMove(FloweryMove.NONE);
                    }
                } else {
                    this.idleDelay = IDLE_GAP[this.getPhase()];
                    this.startMove(FloweryMove.NONE);
                }
            }
            default -> this.startMove(FloweryMove.NONE);
        }
    }

    // =====================
    // Geometry helpers
    // =====================

    private Vec3 horizontalForward() {
        // Pitch 0, so the result is level and unit length.
        return Vec3.directionFromRotation(0.0F, this.getYRot());
    }

    private void face(Vec3 vector) {
        if (vector.lengthSqr() < 1.0E-6) return;
        // Yaw from atan2(z, x) minus 90, the Minecraft yaw convention: a vector along +Z gives yaw
        // 0. Pitch is negative when looking up.
        float yaw = (float) (Mth.atan2(vector.z, vector.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) (-Mth.atan2(vector.y, Math.sqrt(vector.x * vector.x + vector.z * vector.z)) * Mth.RAD_TO_DEG);
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        this.setXRot(pitch);
    }

    public void faceTarget(@Nullable LivingEntity target) {
        if (target == null) return;
        Vec3 flat = target.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
        // Within 0.6 blocks horizontally (0.36 squared) the yaw would swing wildly, so it is kept.
        if (flat.lengthSqr() < 0.36) return;
        float yaw = (float) (Mth.atan2(flat.z, flat.x) * Mth.RAD_TO_DEG) - 90.0F;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        // Pitch halves toward level on each call.
        this.setXRot(this.getXRot() * 0.5F);
    }

    private Vec3 chest() {
        // Chest height: 60% of his bounding box above his feet.
        return this.position().add(0.0, this.getBbHeight() * 0.6, 0.0);
    }

    private static Vec3 heart(LivingEntity target) {
        return target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
    }

    private void particles(ParticleOptions particle, Vec3 pos, int count, double spread, double speed) {
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(particle, pos.x, pos.y, pos.z, count, spread, spread, spread, speed);
        }
    }

    private void sound(SoundEvent sound, float volume, float pitch) {
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    private void playVoice(SoundEvent sound) {
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), sound, SoundSource.HOSTILE, 1.0F, 1.0F);
        // The Powers and Omega lines block other vocals for 94 ticks; every other voice for 60.
        int durationTicks = sound == TBSounds.FLOWERY_POWERS.get()
                || sound == TBSounds.FLOWERY_OMEGA.get() ? 94 : 60;
        this.nextAttackVoiceTick = this.tickCount + durationTicks;
    }

    private void playAttackVoice(SoundEvent sound, int durationTicks) {
        // Skips when a line is still playing, rather than queueing it.
        if (this.tickCount < this.nextAttackVoiceTick) return;
        this.sound(sound, 1.0F, 1.0F);
        this.nextAttackVoiceTick = this.tickCount + durationTicks;
    }

    private void playDiveVoice() {
        if (this.tickCount < this.nextAttackVoiceTick) return;
        // The cursor advances only when a line actually plays, cycling the three dive calls in
        // order.
        switch (this.diveVoiceCursor++ % 3) {
            case 0 -> this.playAttackVoice(TBSounds.FLOWERY_JARONA.get(), 28);
            case 1 -> this.playAttackVoice(TBSounds.FLOWERY_HERE_I_COME.get(), 20);
            default -> this.playAttackVoice(TBSounds.FLOWERY_SAN_FRANDISCO.get(), 62);
        }
    }

    /** Drops the point to the floor below it, at most 8 blocks. */
    private Vec3 ground(Vec3 at) {
        // Starts half a block up and steps down while the block below has no collision, at most 8
        // times. Example: from y 70.2 with solid ground at 66, it returns y 67.
        net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(at.x, at.y + 0.5, at.z);
        for (int i = 0; i < 8; i++) {
            net.minecraft.core.BlockPos below = pos.below();
            if (!this.level().getBlockState(below).getCollisionShape(this.level(), below).isEmpty()) break;
            pos = below;
        }
        return new Vec3(at.x, pos.getY(), at.z);
    }

    // =====================
    // Flight
    // =====================

    /** Idle and positioning flight toward the pilot's target, or circling home without one. */
    private void tickFlight() {
        // When the subordinate system steers him, this method leaves flight entirely to it.
        if (this.subordinateControlsFlight()) return;
        FloweryMove move = this.getMove();
        switch (move) {
            // These moves drive their own velocity, so idle steering must not fight them.
            case JARONA_WINDUP, PRISM_RUSH, SKY_DIVE, JARONA, STUNNED, COMBO, PHASE_SHIFT, AWAKEN -> {
                return;
            }
            default -> {
            }
        }

        this.setNoGravity(true);
        this.getNavigation().stop();

        // While rooted by vines he keeps only vertical motion.
        if (BossSupport.isVineBound(this)) {
            this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
            return;
        }

        // Early in a recovery he coasts to a stop; footwork returns near its end.
        if (move == FloweryMove.RECOVER && !this.canResumeFootwork()) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.5));
            return;
        }

        Vec3 dest = this.flyTarget;
        Vec3 look = this.flyLook;
        double speed = this.flySpeed;
        // No pilot target means a 5-block orbit 4 above home, looking just above it.
        if (dest == null) {
            dest = this.circle(this.homePosition(), 5.0, 4.0, 0.02);
            look = this.homePosition().add(0.0, 1.5, 0.0);
            speed = 0.28;
        }
        if (move != FloweryMove.NONE) {
            // Tempo moves reposition, they do not sprint.
            speed = Math.min(speed, move == FloweryMove.RECOVER ? 0.35 : 0.12);
        }

        Vec3 delta = dest.subtract(this.position());
        double dist = delta.length();
        // Within 1 block he halves speed instead of overshooting.
        if (dist < 1.0) {
            // Close enough: just slow down.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.5));
        } else {
            // Blends 35% toward the wanted velocity each tick, capped by the remaining distance so
            // he eases into the point.
            Vec3 wanted = delta.normalize().scale(Math.min(speed, dist));
            this.setDeltaMovement(this.getDeltaMovement().lerp(wanted, 0.35));
        }

        // While a spell is held, aimChannel decides where he faces.
        if (this.channeling != null) return;

        LivingEntity target = this.getTarget();
        if (move != FloweryMove.NONE && target != null) {
            this.faceTarget(target);
        } else if (look != null) {
            this.getLookControl().setLookAt(look.x, look.y, look.z);
        }
    }

    // =====================
    // Ground strikes
    // =====================

    private enum StrikeKind {
        /** Plain hit. */
        PLAIN,
        /** Sets victims on fire. */
        FIRE,
        /** Binds victims with vines. */
        PRESS,
        /** Knocks victims away from the center. */
        PUNCH
    }

    /**
     * A telegraphed floor strike. All values are captured when queued, so later changes in move or
     * form do not alter one already placed; age counts steps since queuing.
     */
    private static final class Strike {
        final Vec3 center;
        final float radius;
        final int warmup;
        final float damage;
        final DustParticleOptions dust;
        final StrikeKind kind;
        final int soul;
        final boolean quiet;
        final boolean omega;
        final float bypass;
        int age;

        Strike(Vec3 center, float radius, int warmup, float damage, DustParticleOptions dust,
               StrikeKind kind, int soul, boolean quiet, boolean omega, float bypass) {
            this.center = center;
            this.radius = radius;
            this.warmup = warmup;
            this.damage = damage;
            this.dust = dust;
            this.kind = kind;
            this.soul = soul;
            this.quiet = quiet;
            this.omega = omega;
            this.bypass = bypass;
        }
    }

    /** Queues a telegraphed strike on the floor below the point. */
    private void strike(Vec3 at, float radius, int warmup, float damageScale, int soul, StrikeKind kind, boolean quiet) {
        // Drops the mark to the floor first; strikeAt places it at the point as given.
        this.strikeAt(this.ground(at), radius, warmup, damageScale, soul, kind, quiet);
    }

    private void strikeAt(Vec3 at, float radius, int warmup, float damageScale, int soul, StrikeKind kind, boolean quiet) {
        // Damage and bypass come from the current fistDamage and move, and the soul index picks
        // the color.
        this.strikes.add(new Strike(at, radius, warmup,
                this.fistDamage() * damageScale,
                new DustParticleOptions(SOULS[soul], 1.3F),
                kind, soul, quiet, this.isAwakened(),
                this.getMove() == FloweryMove.PRISM_RUSH ? 2.0F : 1.0F));
        // A floor patch marks the strike for its warmup, at least 4 ticks, 10% wider than the hit
        // radius.
        BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.FROST_PATCH, BossEffectEntity.Material.SPECTRAL, at.add(0.0, 0.08, 0.0), radius * 1.1F, radius * 1.1F, SOUL_RGB[soul], Math.max(4, warmup)).style(soul).power(0.5F);
    }

    private void tickStrikes() {
        if (this.strikes.isEmpty() || !(this.level() instanceof ServerLevel server)) return;
        // Each strike ages once per step; removeIf drops it the tick it erupts.
        this.strikes.removeIf(strike -> {
            int age = strike.age++;
            if (age < strike.warmup) {
                // Telegraph: a ring of the soul color around the mark.
                if (age % 2 == 0) {
                    // Example: radius 1.1 gives 6 ring points, raised to the minimum 8; radius 2.4
                    // gives 14.
                    int points = Mth.clamp((int) (strike.radius * 6.0F), 8, 28);
                    for (int i = 0; i < points; i++) {
                        double a = (Math.PI * 2 * i / points) + age * 0.05;
                        server.sendParticles(strike.dust, strike.center.x + Math.cos(a) * strike.radius,
                                strike.center.y + 0.1, strike.center.z + Math.sin(a) * strike.radius, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
                return false;
            }
            eruptStrike(server, strike);
            return true;
        });
    }

    /** Plays the strike's effects and hits everything inside its radius. */
    private void eruptStrike(ServerLevel server, Strike strike) {
        Vec3 c = strike.center;
        double r = strike.radius;
        // Fire shows an aura, press shows vines, other kinds an impact.
        var shape = strike.kind == StrikeKind.FIRE
                ? BossEffectEntity.Shape.AURA
                : strike.kind == StrikeKind.PRESS ? BossEffectEntity.Shape.VINES : BossEffectEntity.Shape.IMPACT;
        BossEffectEntity.emit(server, shape, BossEffectEntity.Material.SPECTRAL, c.add(0.0, 0.9, 0.0), strike.radius * 1.6F, strike.kind == StrikeKind.FIRE ? 2.0F : strike.radius * 1.6F, SOUL_RGB[strike.soul], 20).style(strike.soul);
        BossEffectEntity.emit(server, BossEffectEntity.Shape.FROST_PATCH, BossEffectEntity.Material.SPECTRAL, c.add(0.0, 0.08, 0.0), strike.radius * 1.25F, strike.radius * 1.25F, SOUL_RGB[strike.soul], 35).style(strike.soul).power(0.4F);
        switch (strike.kind) {
            case FIRE -> {
                server.sendParticles(ParticleTypes.FLAME, c.x, c.y + 0.5, c.z, 24, r * 0.4, 0.4, r * 0.4, 0.04);
                server.sendParticles(ParticleTypes.SMOKE, c.x, c.y + 0.8, c.z, 8, r * 0.3, 0.3, r * 0.3, 0.02);
                if (!strike.quiet) server.playSound(null, c.x, c.y, c.z, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.0F, 1.0F);
            }
            case PRESS -> {
                server.sendParticles(strike.dust, c.x, c.y + 0.3, c.z, 30, r * 0.5, 0.1, r * 0.5, 0.0);
                server.sendParticles(ParticleTypes.ENCHANT, c.x, c.y + 1.0, c.z, 30, r * 0.4, 0.6, r * 0.4, 0.4);
                if (!strike.quiet) server.playSound(null, c.x, c.y, c.z, SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 2.0F, 0.5F);
            }
            case PUNCH -> {
                server.sendParticles(ParticleTypes.EXPLOSION, c.x, c.y + 0.4, c.z, 1, 0.0, 0.0, 0.0, 0.0);
                server.sendParticles(strike.dust, c.x, c.y + 0.4, c.z, 12, r * 0.4, 0.3, r * 0.4, 0.0);
                if (!strike.quiet) server.playSound(null, c.x, c.y, c.z, SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 1.2F, 0.8F);
            }
            default -> {
                server.sendParticles(ParticleTypes.CHERRY_LEAVES, c.x, c.y + 0.6, c.z,
                        20, r * 0.4, 0.5, r * 0.4, 0.05);
                server.sendParticles(strike.dust, c.x, c.y + 0.5,
                        c.z, 16, r * 0.4, 0.4, r * 0.4, 0.0);
                if (!strike.quiet) server.playSound(null, c.x, c.y, c.z, SoundEvents.AZALEA_LEAVES_BREAK, SoundSource.HOSTILE, 1.4F, 0.8F);
            }
        }

        // The box reaches one block past the radius and from 1 below to 3 above the floor; the
        // circle test below does the real check.
        AABB box = new AABB(c.x - r - 1.0, c.y - 1.0, c.z - r - 1.0, c.x + r + 1.0, c.y + 3.0, c.z + r + 1.0);
        for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class, box, this::canHit)) {
            double dx = victim.getX() - c.x;
            double dz = victim.getZ() - c.z;
            // Horizontal distance against the radius plus half the victim's width, so edges of
            // large mobs count.
            if (Math.sqrt(dx * dx + dz * dz) > r + victim.getBbWidth() * 0.5) continue;
            // A press binds before damage, so the hit already counts the victim as vine-bound.
            if (strike.kind == StrikeKind.PRESS) this.bind(victim, 30);
            // Each victim also loses 2% of its own health through healthShare on top of the strike
            // damage.
            this.hitWith(victim, strike.damage + BossSupport.healthShare(victim, 0.02F), false, strike.bypass, strike.omega);
            switch (strike.kind) {
                case FIRE -> victim.igniteForSeconds(3.0F);
                case PUNCH -> {
                    Vec3 push = new Vec3(dx, 0.0, dz);
                    // A victim exactly on the center is pushed along his facing.
                    push = push.lengthSqr() < 0.0001 ? this.horizontalForward() : push.normalize();
                    victim.push(push.x * 0.8, 0.35, push.z * 0.8);
                    victim.hurtMarked = true;
                }
                default -> {
                }
            }
        }
    }

    // =====================
    // Combo punches
    // =====================

    /** A short slash in front of him at the given angle. */
    private void punchArc(float angleDeg, float length, float damageScale, float reach) {
        // The angle tilts the slash in the plane of his right and up: -25 and 25 give crossing
        // diagonals, 85 an almost vertical uppercut.
        Vec3 forward = this.horizontalForward();
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        float a = angleDeg * Mth.DEG_TO_RAD;
        Vec3 dir = right.scale(Mth.cos(a)).add(0.0, Mth.sin(a), 0.0);
        // Centered 1.1 blocks up and reach blocks ahead of him.
        Vec3 center = this.position().add(0.0, 1.1, 0.0).add(forward.scale(reach));
        SeveranceSlashEntity.create(this, center, dir, length)
                .width(1.2F)
                .warmup(2)
                .linger(4)
                .color(0xFFD34D)
                .warnColor(0xFFC23A)
                .strike(ParticleTypes.CRIT, ParticleTypes.ENCHANTED_HIT, SoundEvents.PLAYER_ATTACK_STRONG, 0.8F)
                .noTerrain()
                .filter(this::canHit)
                .damage(this.fistDamage() * damageScale, 0.02F)
                .onHit(this.slashHit(true))
                .spawn();
    }

    /** Sets the velocity and flags it for syncing to clients. */
    private void fly(Vec3 velocity) {
        // hasImpulse makes the new velocity reach clients this tick.
        this.setDeltaMovement(velocity);
        this.hasImpulse = true;
    }

    // =====================
    // Jarona: the dash
    // =====================

    private void startJaronaWindup(LivingEntity target, boolean continuation) {
        // Clears the previous dash line and its hit list, so a chained dive cannot reuse either.
        this.dashFrom = null;
        this.dashTo = null;
        this.dashHit.clear();

        // Follow-up windups may be a fakeout that drops fire strikes instead of diving.
        this.fakeout = continuation && !this.fodderStrike
                && (this.getPhase() >= 1 || this.isAwakened())
                && this.random.nextFloat() < (this.isAwakened() ? 0.28F : 0.18F);

        // Every second windup leads the target's movement.
        this.leadDive = (++this.aimCursor) % 2 == 0;
        this.startMove(FloweryMove.JARONA_WINDUP);
        // Faces the target immediately so the windup starts pointed correctly.
        this.face(heart(target).subtract(this.chest()));
    }

    private void tickJaronaWindup(int t, @Nullable LivingEntity target) {
        // On tick 5 the dash line locks; the rest of the windup is the warning.
        final int lockAt = 5;
        // Before the lock he tracks the target and drifts back; once locked he slows and holds the
        // line.
        if (t < lockAt || this.dashTo == null) {
            // Track the target and drift back.
            if (target != null) this.face(heart(target).subtract(this.chest()));
            Vec3 back = this.getLookAngle().scale(-0.12);
            this.fly(new Vec3(back.x, back.y * 0.3, back.z));
        } else {
            this.fly(this.getDeltaMovement().scale(0.5));
        }
        if (t % 2 == 0) this.particles(BLUE_DUST, this.chest(), 4, 0.35, 0.0);

        // With no target at the lock tick, no line is locked, and tickJarona then falls back to a
        // recovery.
        if (t == lockAt && target != null) {
            if (this.fakeout) {
                // Fakeout: fire strikes around the target instead of the dash.
                this.speechCooldown = 0;
                this.say("just_kidding");
                for (int i = 0; i < 3; i++) {
                    Vec3 at = target.position().add((this.random.nextDouble() - 0.5) * 3.0,
                            0.0, (this.random.nextDouble() - 0.5) * 3.0);
                    this.strike(at, 1.5F, 10 + i * 3, 0.8F, Helper.GREEN.ordinal(), StrikeKind.FIRE, i > 0);
                }
                this.helperFlash(Helper.GREEN);
                return;
            }
            // The warning lasts exactly the windup's remaining ticks, so it ends as the dash
            // begins.
            this.lockDive(target, JARONA_BLUE, FloweryMove.JARONA_WINDUP.duration() - lockAt);
        }
    }

    private void lockDive(LivingEntity target, int color, int warn) {
        Vec3 aim = heart(target);
        // A vine gap aim is used once and then cleared.
        if (this.vineDiveAim != null) {
            // After vines, dive at the point picked in the gap.
            aim = this.vineDiveAim;
            this.vineDiveAim = null;
        } else if (this.leadDive) {
            // Example: awakened, target moving 0.3 per tick, lead 2.4 blocks; at 0.5 per tick, 4
            // is clamped to 3.
            Vec3 lead = target.getDeltaMovement().scale(this.isAwakened() ? 8.0 : 6.0);
            if (lead.length() > 3.0) lead = lead.normalize().scale(3.0);
            aim = aim.add(lead);
        }
        this.lockDiveAt(aim, color, warn);
    }

    /** Locks the dash line and shows it as a warning. */
    private void lockDiveAt(Vec3 point, int color, int warn) {
        Vec3 from = this.position();
        Vec3 aim = point.subtract(this.chest());
        if (aim.lengthSqr() < 0.0001) aim = this.getLookAngle();
        Vec3 dir = aim.normalize();
        // The line reaches 4 blocks past the aim point, between 6 and 24: a target 10 blocks away
        // gives 14, one 30 away gives 24.
        double length = Mth.clamp(aim.length() + 4.0, 6.0, 24.0);
        this.dashFrom = from;
        this.dashTo = from.add(dir.scale(length));
        this.face(dir);
        Vec3 mid = this.chest().add(dir.scale(length * 0.5));
        // A visual-only slash draws the warning along the line without dealing damage.
        SeveranceSlashEntity.create(this, mid, dir, (float) length)
                .visualOnly()
                .warmup(warn)
                .linger(3)
                .width(1.2F)
                .color(color)
                .warnColor(color)
                .spawn();
        this.sound(net.minecraft.sounds.SoundEvents.TRIDENT_RIPTIDE_1.value(), 0.8F, 1.4F);
    }

    private void tickJarona(int t, int duration, float damageScale) {
        // No locked line means no dash; he drops into a 10-tick recovery.
        if (this.dashFrom == null || this.dashTo == null) {
            this.startMove(FloweryMove.RECOVER);
            this.recoverDuration = 10;
            this.entityData.set(RECOVERY_TICKS, 10);
            return;
        }
        // The dive voice plays on the first tick of a fresh dive, and on a third of repeated ones.
        if (t == 0 && (this.lastAttack != FloweryMove.JARONA || this.random.nextInt(3) == 0)) {
            this.playDiveVoice();
        }

        Vec3 path = this.dashTo.subtract(this.dashFrom);
        // The line is divided evenly over the duration, so an unblocked dash ends at dashTo.
        Vec3 step = path.scale(1.0 / duration);
        this.face(step);
        this.fly(step);
        // Falls are reset so the dive's descent never counts as falling.
        this.fallDistance = 0.0F;

        // The box sweeps this tick's step and pads 0.7 blocks, so fast dashes do not pass through
        // victims.
        AABB box = this.getBoundingBox().expandTowards(step).inflate(0.7);
        for (LivingEntity victim : this.level().getEntitiesOfClass(LivingEntity.class, box, this::canHit)) {
            if (!this.dashHit.add(victim.getUUID())) continue;
            // At least 48 per hit, or 1.5 times fist damage if higher, then scaled by the move.
            this.hitWith(victim, Math.max(48.0F, this.fistDamage() * 1.5F) * damageScale, true);
            Vec3 push = step.normalize();
            victim.push(push.x * 1.1, 0.35, push.z * 1.1);
            victim.hurtMarked = true;
            this.level().playSound(null, victim.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 1.0F, 0.85F);
        }

        // Dive trail.
        if (this.level() instanceof ServerLevel server && t % 2 == 0) {
            server.sendParticles(BLUE_DUST, this.getX(), this.getY() + 0.9, this.getZ(), 3, 0.15, 0.15, 0.15, 0.0);
            server.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 0.9, this.getZ(), 2, 0.15, 0.15, 0.15, 0.01);
        }

        // Hitting a wall, or the floor after tick 2, cuts the line at his position, which shrinks
        // the per-tick step for the rest of the dash.
        if (this.horizontalCollision || (this.verticalCollision && t > 2)) {
            this.dashTo = this.position();
        }
    }

    private void continueJaronaString(@Nullable LivingEntity target) {
        // Levels his pitch after the dive.
        this.setXRot(0.0F);
        this.lastAttack = FloweryMove.JARONA;
        // Continues the string while dives remain and the target is alive within 28 blocks;
        // otherwise an 18-tick recovery.
        if (this.jaronasLeft > 0 && target != null && target.isAlive()
                && this.distanceTo(target) < 28.0F) {
            // Chain straight into the next dive.
            this.jaronasLeft--;
            this.startJaronaWindup(target, true);
            return;
        }
        this.jaronasLeft = 0;
        this.fly(this.getDeltaMovement().scale(0.2));
        this.recover(18);
    }

    private void tickSkyDive(int t, @Nullable LivingEntity target) {
        if (target == null) {
            this.fly(this.getDeltaMovement().scale(0.5));
            return;
        }
        // Climbs toward a point 5 blocks above the target's center, slowing as he nears it.
        Vec3 above = heart(target).add(0.0, 5.0, 0.0);
        Vec3 to = above.subtract(this.chest());
        this.face(heart(target).subtract(this.chest()));
        // Speed is a quarter of the distance, capped at 1 per tick, and stops inside half a block;
        // the lerp of 0.4 smooths it.
        this.fly(this.getDeltaMovement().lerp(
                to.length() > 0.5 ? to.normalize().scale(Math.min(1.0, to.length() * 0.25)) : Vec3.ZERO, 0.4));
        if (t % 3 == 0) this.particles(BLUE_DUST, this.chest(), 5, 0.3, 0.02);
        if (t == 0) {
            this.playAttackVoice(TBSounds.FLOWERY_HERE_I_COME.get(), 20);
            this.helperFlash(Helper.AQUA);
            this.sound(net.minecraft.sounds.SoundEvents.TRIDENT_RIPTIDE_1.value(), 1.0F, 0.8F);
        }
    }

    // =====================
    // Stunned: the downed boss
    // =====================

    private void tickStunned(int t) {
        this.setNoGravity(true);
        // Sinks 0.05 per tick until grounded, overriding travel, since travel applies velocity
        // directly while stunned.
        this.fly(new Vec3(0.0, this.onGround() ? 0.0 : -0.05, 0.0));
        this.fallDistance = 0.0F;

        // Dazed particles.
        if (t % 8 == 0) {
            this.particles(ParticleTypes.CRIT, this.position().add(0.0, 2.1, 0.0), 5, 0.25, 0.05);
        }
        if (t % 10 == 0) {
            this.particles(ParticleTypes.FALLING_SPORE_BLOSSOM, this.position().add(0.0, 1.6, 0.0), 4, 0.4, 0.0);
        }
    }

    // =====================
    // Combo
    // =====================

    private void tickCombo(int t, @Nullable LivingEntity target) {
        // The combo runs three slashes at ticks 4, 12 and 21 with lunges just before.
        if (t == 0) this.playAttackVoice(TBSounds.FLOWERY_TAKE_THAT.get(), 38);

        // Keep close to the target, lunging in on the punch ticks.
        this.faceTarget(target);
        if (target != null) {
            Vec3 to = heart(target).subtract(this.chest());
            double dist = to.length();
            // Example: target 4 blocks away gives min(0.6, 1.8) = 0.6; within 2.4 blocks he holds
            // position.
            Vec3 wanted = dist > 2.4 ? to.normalize().scale(Math.min(0.6, dist - 2.2)) : Vec3.ZERO;
            // Ticks 1, 9 and 17 lunge at 0.8 per tick, three ticks before each slash.
            if (t == 1 || t == 9 || t == 17) wanted = to.normalize().scale(0.8);
            this.fly(this.getDeltaMovement().lerp(wanted, 0.5));
        } else {
            this.fly(this.getDeltaMovement().scale(0.6));
        }

        if (t == 4) this.punchArc(-25.0F, 3.8F, 0.8F, 1.6F);
        if (t == 12) this.punchArc(25.0F, 3.8F, 0.8F, 1.6F);
        if (t == 21) {
            // The finisher is longer and stronger, and lifts the target if within 4 blocks.
            this.punchArc(85.0F, 4.0F, 1.3F, 1.5F);
            if (target != null && this.distanceTo(target) < 4.0F) {
                target.push(0.0, 0.7, 0.0);
                target.hurtMarked = true;
            }
        }

        // From phase two on, an Aqua follow-up closes the combo.
        if (t == 23 && this.canChain(target) && this.distanceTo(target) < 6.0F
                && (this.getPhase() >= 1 || this.isAwakened())) {
            this.helperFlash(Helper.AQUA);
            this.helperAttack(Helper.AQUA, target, true);
            // Keeps soul support from firing again for at least 70 ticks.
            this.supportCooldown = Math.max(this.supportCooldown, 70);
        }
    }

    // =====================
    // Vines
    // =====================

    private static final class VineWall {
        /**
         * A vine wall advancing along forward from origin, with one gap across its width. Damage,
         * delay and life are fixed at creation, and the hit set keeps each victim to one hit per
         * wall.
         */
        final Vec3 origin;
        final Vec3 forward;
        final Vec3 side;
        final double halfWidth;
        final double gapCenter;
        final double gapHalf;
        final float damage;
        final int delay;
        final int life;
        final boolean omega;
        final Set<UUID> hit = new HashSet<>();
        // Effect entities for the wall on each side of the gap, and for the gap itself.
        BossEffectEntity leftVisual;
        BossEffectEntity rightVisual;
        BossEffectEntity gapVisual;
        int age;

        VineWall(Vec3 origin, Vec3 forward, double halfWidth, double gapCenter,
                 double gapHalf, float damage, int delay, int life, boolean omega) {
            this.origin = origin;
            this.forward = forward;
            this.side = new Vec3(-forward.z, 0.0, forward.x);
            this.halfWidth = halfWidth;
            this.gapCenter = gapCenter;
            this.gapHalf = gapHalf;
            this.damage = damage;
            this.delay = delay;
            this.life = life;
            this.omega = omega;
        }

        /** How far the wall has moved forward from its origin. */
        double progress() {
            // 0.42 blocks per step after the delay: the first wall, living 74 steps, travels about
            // 31 blocks.
            return Math.max(0, this.age - this.delay) * 0.42;
        }
    }

    private void tickVineMove(int t, @Nullable LivingEntity target) {
        // Turns toward the target every tick of the move.
        this.faceTarget(target);

        if (t == 0) {
            this.sound(SoundEvents.AZALEA_LEAVES_PLACE, 1.6F, 0.6F);
            this.say("vines");
        }
        if (t < 8 && t % 2 == 0) {
            this.particles(VINE_DUST, this.chest(), 6, 0.5, 0.0);
        }

        // Walls are laid on tick 8 only if there is a target to aim at.
        if (t == 8 && target != null) {
            Vec3 flat = target.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
            Vec3 forward = flat.lengthSqr() < 0.0001 ? this.horizontalForward() : flat.normalize();
            // Walls start 1.5 blocks ahead of him, on the floor.
            Vec3 origin = this.ground(this.position().add(forward.scale(1.5)));
            // More walls at higher phases, each with a gap to pass through.
            int walls = this.fodderStrike ? 1
                    : 1 + this.getPhase() + (this.isAwakened() ? 1 : 0);
            double lastGap = 0.0;
            for (int i = 0; i < walls; i++) {
                // Consecutive gaps stay at least 3 blocks apart.
                double gap;
                do {
                    // Gaps lie between -4.5 and 4.5 blocks across the 7-block half-width; the loop
                    // redraws until the gap is at least 3 from the previous one.
                    gap = (this.random.nextDouble() - 0.5) * 9.0;
                } while (i > 0 && Math.abs(gap - lastGap) < 3.0);
                lastGap = gap;
                // Wall i rises after i * 14 ticks and lives 74 + i * 14, so all walls vanish 74
                // ticks after the first rises.
                this.vines.add(new VineWall(origin, forward, 7.0, gap, 1.4,
                        this.fistDamage() * 0.9F, i * 14, 14 + i * 14 + 60, this.isAwakened()));
                // The dive aim uses the second wall's gap if there are two or more, else the only
                // wall's.
                if (i == 1 || walls == 1) {
                    // The aim sits on the wall line at the target's current depth, never behind
                    // the origin, at the gap and half the target's height.
                    double row = Math.max(0.0, target.position().subtract(origin).dot(forward));
                    this.vineDiveAim = origin.add(forward.scale(row))
                            .add(new Vec3(-forward.z, 0.0, forward.x).scale(gap))
                            .add(0.0, target.getBbHeight() * 0.5, 0.0);
                }
            }
            this.sound(SoundEvents.ROOTED_DIRT_BREAK, 1.6F, 0.6F);
        }
    }

    private void tickVines() {
        if (this.vines.isEmpty() || !(this.level() instanceof ServerLevel server)) return;
        // Each wall ages once per step; expired walls discard their visuals before removal.
        this.vines.removeIf(wall -> {
            int age = wall.age++;
            if (age >= wall.life) {
                if (wall.leftVisual != null) wall.leftVisual.discard();
                if (wall.rightVisual != null) wall.rightVisual.discard();
                if (wall.gapVisual != null) wall.gapVisual.discard();
                return true;
            }
            double progress = wall.progress();
            Vec3 line = wall.origin.add(wall.forward.scale(progress));
            // Before the wall rises, the line has not moved, and only the gap is marked.
            if (age < wall.delay) {
                // Mark the gap before the wall rises.
                if (age % 3 == 0) {
                    Vec3 g = wall.origin.add(wall.side.scale(wall.gapCenter));
                    server.sendParticles(BLUE_DUST, g.x, g.y + 0.2, g.z, 3, wall.gapHalf * 0.4, 0.05, 0.1, 0.0);
                }
                return false;
            }
            // Visuals are created once, on the first risen tick, then moved each step.
            if (wall.leftVisual == null) {
                wall.leftVisual = this.vineVisual(server, wall, line, -wall.halfWidth, wall.gapCenter - wall.gapHalf, 0x38CE52, 1);
                wall.rightVisual = this.vineVisual(server, wall, line, wall.gapCenter + wall.gapHalf, wall.halfWidth, 0x38CE52, 1);
                wall.gapVisual = this.vineVisual(server, wall, line, wall.gapCenter - wall.gapHalf, wall.gapCenter + wall.gapHalf, JARONA_BLUE, -1);
            }
            // Each visual is centered on its segment: the left from -halfWidth to the gap's start,
            // the right from the gap's end to +halfWidth.
            if (wall.leftVisual != null) wall.leftVisual.setPos(line.add(wall.side.scale((-wall.halfWidth + wall.gapCenter - wall.gapHalf) * 0.5)).add(0.0, 1.15, 0.0));
            if (wall.rightVisual != null) wall.rightVisual.setPos(line.add(wall.side.scale((wall.halfWidth + wall.gapCenter + wall.gapHalf) * 0.5)).add(0.0, 1.15, 0.0));
            if (wall.gapVisual != null) wall.gapVisual.setPos(line.add(wall.side.scale(wall.gapCenter)).add(0.0, 1.15, 0.0));

            if (age % 2 == 0) {
                // Samples the width every 0.8 blocks for particles.
                for (double s = -wall.halfWidth; s <= wall.halfWidth; s += 0.8) {
                    boolean gap = Math.abs(s - wall.gapCenter) <= wall.gapHalf;
                    Vec3 p = line.add(wall.side.scale(s));
                    if (gap) {
                        // The gap glows blue.
                        for (double y = 0.2; y <= 2.4; y += 0.7) {
                            server.sendParticles(BLUE_DUST, p.x, p.y + y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
                        }
                    }
                    // Leaf chips along the wall itself.
                    if (!gap && this.random.nextInt(6) == 0) {
                        server.sendParticles(LEAF_CHIPS, p.x, p.y + 0.3, p.z, 1, 0.1, 0.1, 0.1, 0.0);
                    }
                }
            }

            // A padded box around the line; the exact wall test follows.
            AABB box = new AABB(line, line).inflate(wall.halfWidth + 1.0, 3.0, wall.halfWidth + 1.0).move(0.0, 1.5, 0.0);
            for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class, box, this::canHit)) {
                if (wall.hit.contains(victim.getUUID())) continue;
                Vec3 rel = victim.position().subtract(line);
                double along = rel.dot(wall.forward);
                double across = rel.dot(wall.side);
                double dy = victim.getY() - line.y;
                // Hits need to be within 0.6 blocks plus half width of the line, inside the
                // half-width, from 1 below to 2.5 above, and outside the gap.
                if (Math.abs(along) > 0.6 + victim.getBbWidth() * 0.5
                        || Math.abs(across) > wall.halfWidth || dy < -1.0 || dy > 2.5
                        || Math.abs(across - wall.gapCenter) <= wall.gapHalf) continue;
                wall.hit.add(victim.getUUID());
                // Binding lasts 60 ticks awakened, 40 before.
                this.bind(victim, wall.omega ? 60 : 40);
                this.hitWith(victim, wall.damage + BossSupport.healthShare(victim, 0.02F), false, 1.0F, wall.omega);
            }
            return false;
        });
    }

    private BossEffectEntity vineVisual(ServerLevel server, VineWall wall, Vec3 line,
                                        double start, double end, int color, int style) {
        // A segment with no length gets no visual, and its wall field stays null.
        if (end <= start) return null;
        // Lives for the wall's remaining ticks, at least 2, laid along the side axis; the gap uses
        // style -1 and a dimmer power.
        return BossEffectEntity.emit(server, BossEffectEntity.Shape.VINES, BossEffectEntity.Material.SPECTRAL, line.add(wall.side.scale((start + end) * 0.5)).add(0.0, 1.15, 0.0), (float) (end - start) * 0.5F, 1.3F, color, Math.max(2, wall.life - wall.age + 1)).direction(wall.side).style(style).power(style < 0 ? 0.28F : 0.9F);
    }

    // =====================
    // Blow away
    // =====================

    private void tickBlowAway(int t) {
        // Reads the target directly, as tickMove passes none to this move.
        LivingEntity target = this.getTarget();
        this.faceTarget(target);
        Vec3 forward = this.horizontalForward();

        if (t == 0) {
            this.playAttackVoice(TBSounds.FLOWERY_MYSTERIOUS_WIND.get(), 64);
            this.say("blow_away");
            this.sound(SoundEvents.BREEZE_INHALE, 1.6F, 0.9F);
        }

        // Suction tells: cherry petals stream into his chest before the breath.
        if (t < 14 && this.level() instanceof ServerLevel server) {
            for (int i = 0; i < 3; i++) {
                double spread = (this.random.nextDouble() - 0.5) * 1.4;
                Vec3 dir = forward.yRot((float) spread * 0.6F);
                Vec3 p = this.chest().add(dir.scale(3.0 + this.random.nextDouble() * 7.0));
                Vec3 v = this.chest().subtract(p).scale(0.08);
                // A count of 0 makes the offsets a velocity, so each petal flies along v at speed
                // 1.
                server.sendParticles(ParticleTypes.CHERRY_LEAVES, p.x, p.y, p.z, 0, v.x, v.y, v.z, 1.0);
            }
        }

        // The blast itself happens only on tick 14.
        if (t != 14) return;
        BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.WIND, BossEffectEntity.Material.SPECTRAL, this.chest().add(forward.scale(3.0)), 4.0F, 2.0F, 0xF8E6AB, 18).style(2);
        this.sound(net.minecraft.sounds.SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 2.0F, 0.8F);
        if (this.level() instanceof ServerLevel server) {
            for (int i = 0; i < 40; i++) {
                Vec3 dir = forward.yRot((float) ((this.random.nextDouble() - 0.5) * 1.2))
                        .add(0.0, (this.random.nextDouble() - 0.4) * 0.4, 0.0);
                Vec3 v = dir.scale(0.9 + this.random.nextDouble() * 0.6);
                server.sendParticles(ParticleTypes.CHERRY_LEAVES, this.getX(), this.getY() + 1.2,
                        this.getZ(), 0, v.x, v.y, v.z, 1.0);
            }
            server.sendParticles(ParticleTypes.GUST, this.getX() + forward.x * 2.0, this.getY() + 1.2,
                    this.getZ() + forward.z * 2.0, 3, 0.6, 0.3, 0.6, 0.0);
        }

        AABB box = this.getBoundingBox().inflate(11.0);
        for (Entity entity : this.level().getEntities(this, box)) {
            Vec3 rel = entity.position().subtract(this.position());
            double dist = rel.length();
            if (dist > 11.0 || dist < 0.001) continue;
            Vec3 flat = rel.multiply(1.0, 0.0, 1.0);
            // Keeps a forward cone: a dot product of at least 0.55 is about 57 degrees either
            // side. Entities directly above or below pass.
            if (flat.lengthSqr() > 0.0001 && flat.normalize().dot(forward) < 0.55) continue;

            if (entity instanceof Projectile projectile) {
                // Projectiles in the cone are turned back at 80% speed and skip the damage.
                projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-0.8));
                projectile.hurtMarked = true;
                continue;
            }
            if (entity instanceof LivingEntity living && this.canHit(living)) {
                // Falls off with distance: 2 blocks gives 2.2 * (1 - 2 / 13) ≈ 1.86, 11 blocks
                // about 0.34.
                double power = 2.2 * (1.0 - dist / 13.0);
                living.push(forward.x * power, 0.45, forward.z * power);
                living.hurtMarked = true;
                this.hitWith(living, this.fistDamage() * 0.5F, false);
            }
        }
    }

    // =====================
    // Assist
    // =====================

    private void pickHelper() {
        // Advances 1 to 3 steps around the six helpers, so the cursor never lands on its previous
        // value.
        this.helperCursor = (this.helperCursor + 1 + this.random.nextInt(3)) % Helper.values().length;
        this.entityData.set(HELPER, this.helperCursor);
    }

    private void helperFlash(Helper helper) {
        if (!(this.level() instanceof ServerLevel server)) return;
        // The soul appears 1.4 blocks to his right, slightly above his chest.
        Vec3 side = new Vec3(-this.horizontalForward().z, 0.0, this.horizontalForward().x).scale(1.4);
        Vec3 p = this.chest().add(side).add(0.0, 0.6, 0.0);
        BossEffectEntity.emit(server, BossEffectEntity.Shape.SOUL, BossEffectEntity.Material.SPECTRAL, p, 0.85F, 1.05F, SOUL_RGB[helper.ordinal()], 24).style(helper.ordinal());
        server.sendParticles(new DustParticleOptions(SOULS[helper.ordinal()], 2.2F),
                p.x, p.y, p.z, 14, 0.2, 0.2, 0.2, 0.0);
        server.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 4, 0.15, 0.15, 0.15, 0.02);
        // Pitch rises with the helper ordinal, so each soul has its own chime.
        this.sound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.4F, 0.8F + helper.ordinal() * 0.12F);
    }

    private void tickAssist(int t, @Nullable LivingEntity target) {
        this.faceTarget(target);
        Helper helper = this.getHelper();

        if (t == 0) {
            this.helperFlash(helper);
            // The speech key is built from the helper's lowercase name.
            this.say("assist_" + helper.name().toLowerCase(Locale.ROOT));
        }
        // On tick 8 the attack fires; an airborne target switches a non-chained assist to Aqua,
        // which can reach it.
        if (t == 8 && target != null) {
            if (this.isHighTarget(target) && !this.chainFollowup) {
                this.entityData.set(HELPER, Helper.AQUA.ordinal());
                this.helperFlash(Helper.AQUA);
                this.helperAttack(Helper.AQUA, target, false);
            } else {
                this.helperAttack(helper, target, false);
            }
        }
    }

    /** Awakened: a quick soul attack accompanies the start of dives, and of vines against airborne targets. */
    private void tickSoulSupport(FloweryMove move, int t, @Nullable LivingEntity target) {
        // Awakened only, on the first tick of a move, off cooldown, never for fodder or actors,
        // and only at a hittable target.
        if (!this.isAwakened() || t != 0 || this.supportCooldown > 0 || this.fodderStrike
                || target == null || !this.canHit(target) || BossAbilityTesting.isActor(this)) {
            return;
        }
        Helper helper;
        if (move == FloweryMove.JARONA_WINDUP) {
            // Dives open with Yellow, or Aqua for an airborne target; vines get Aqua only against
            // airborne targets.
            helper = this.isHighTarget(target) ? Helper.AQUA : Helper.YELLOW;
        } else if (move == FloweryMove.VINES && this.isHighTarget(target)) {
            helper = Helper.AQUA;
        } else {
            return;
        }
        // Example: 80 ticks in phase 0, 60 in phase 2.
        this.supportCooldown = 80 - 10 * this.getPhase();
        this.helperFlash(helper);
        this.helperAttack(helper, target, true);
    }

    private void helperAttack(Helper helper, LivingEntity target, boolean quick) {
        int soul = helper.ordinal();
        // Aims along the flat line to the target, or his facing when they overlap; side is
        // perpendicular to it.
        Vec3 flat = target.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
        Vec3 forward = flat.lengthSqr() < 0.0001 ? this.horizontalForward() : flat.normalize();
        Vec3 side = new Vec3(-forward.z, 0.0, forward.x);
        // Quick versions resolve 4 ticks sooner.
        int base = quick ? 8 : 12;

        switch (helper) {
            case BLUE -> {
                // A row of strikes across the target.
                for (int i = -3; i <= 3; i++) {
                    Vec3 at = target.position().add(side.scale(i * 1.9));
                    // Seven strikes 1.9 apart across the target; odd offsets land 10 ticks later,
                    // and only the center one makes sound.
                    this.strike(at, 1.1F, base + (Math.abs(i) % 2 == 0 ? 0 : 10), 0.7F, soul, StrikeKind.PLAIN, i != 0);
                }
            }
            case GREEN -> {
                // Fire strikes along the target's path, and a small heal.
                for (int i = 0; i < 3; i++) {
                    // Three fire strikes stepping 6 ticks of the target's movement ahead each,
                    // jittered by up to a block.
                    Vec3 at = target.position().add(target.getDeltaMovement().multiply(1.0, 0.0, 1.0).scale(6.0 * i))
                            .add((this.random.nextDouble() - 0.5) * 2.0, 0.0, (this.random.nextDouble() - 0.5) * 2.0);
                    this.strike(at, 1.6F, base + i * 4, 0.8F, soul, StrikeKind.FIRE, i > 0);
                }
                // Green also restores 1.5% of his max health.
                this.heal(this.getMaxHealth() * 0.015F);
                this.particles(ParticleTypes.HEART, this.position().add(0.0, 2.0, 0.0), 3, 0.3, 0.0);
            }
            case YELLOW -> {
                // A sweeping slash, then scattered strikes around the target.
                Vec3 start = this.chest().add(forward.scale(1.5));
                // The slash travels forward at 0.55 per tick for 32 ticks after its warmup.
                SeveranceSlashEntity.create(this, start, side, 3.5F)
                        .warmup(base)
                        .linger(32)
                        .width(1.8F)
                        .velocity(forward.scale(0.55))
                        .color(SOUL_RGB[soul])
                        .warnColor(SOUL_RGB[soul])
                        .strike(ParticleTypes.WAX_ON, ParticleTypes.CHERRY_LEAVES, SoundEvents.CROSSBOW_SHOOT, 0.6F)
                        .noTerrain()
                        .filter(this::canHit)
                        .damage(this.fistDamage() * 1.0F, 0.03F)
                        .onHit(this.slashHit(false))
                        .spawn();
                // Then 2 or 4 silent strikes scattered within 3 blocks of the target, after the
                // slash.
                for (int i = 0; i < (quick ? 2 : 4); i++) {
                    Vec3 at = target.position().add((this.random.nextDouble() - 0.5) * 6.0, 0.0,
                            (this.random.nextDouble() - 0.5) * 6.0);
                    this.strike(at, 1.3F, base + 16 + i * 3, 0.6F, soul, StrikeKind.PLAIN, true);
                }
            }
            case AQUA -> {
                // A fan of knives aimed ahead of the target.
                int knives = quick ? 4 : 6;
                for (int i = 0; i < knives; i++) {
                    // Example with 6 knives: offsets -2.5 to 2.5, times 0.45 radians, fanning
                    // about 1.1 radians each side.
                    double a = (i - (knives - 1) / 2.0) * 0.45;
                    Vec3 pos = this.chest().add(forward.yRot((float) a).scale(1.6)).add(0.0, 0.4 + (i % 2) * 0.4, 0.0);
                    // Knives lead the target by 4 ticks of motion, at most 2 blocks, and spread
                    // across by 0.65 per knife.
                    Vec3 lead = target.getDeltaMovement().scale(4.0);
                    if (lead.length() > 2.0) lead = lead.normalize().scale(2.0);
                    Vec3 aim = heart(target).add(lead).add(side.scale((i - (knives - 1) / 2.0) * 0.65));
                    this.soulKnife(pos, aim, base + i * 2);
                }
            }
            case ORANGE -> {
                // A line of punches along the ground toward the target.
                Vec3 start = this.ground(this.position());
                // Example: a chained follow-up against a target 10 blocks away gives min(26, 18) =
                // 18, so 9 punches 2 blocks apart.
                double reach = Math.min(this.chainFollowup ? 26.0 : 18.0, flat.length() + (this.chainFollowup ? 8.0 : 4.0));
                int fists = (int) (reach / 2.0);
                for (int i = 1; i <= fists; i++) {
                    Vec3 at = start.add(forward.scale(i * 2.0));
                    // Each punch lands 2 ticks after the previous one; only punches 1, 4, 7 and so
                    // on make sound.
                    this.strike(at, 1.3F, base - 4 + i * 2, 0.9F, soul, StrikeKind.PUNCH, i % 3 != 1);
                }
            }
            case SETH -> {
                // One large binding press on the target.
                this.strike(target.position(), 2.4F, base + 6, 1.1F, soul, StrikeKind.PRESS, false);
                if (this.level() instanceof ServerLevel server) {
                    Vec3 p = this.position().add(side.scale(-2.0));
                    server.sendParticles(ParticleTypes.POOF, p.x, p.y + 1.0, p.z, 8, 0.3, 0.5, 0.3, 0.05);
                }
            }
        }
    }

    private void soulKnife(Vec3 from, Vec3 aim, int warmup) {
        // Knives fly at 1.5 per tick after their warmup and ignore invulnerability frames.
        Vec3 dir = aim.subtract(from).normalize();
        SeveranceSlashEntity.create(this, from, dir, 1.4F)
                .warmup(warmup)
                .linger(22)
                .width(0.5F)
                .velocity(dir.scale(1.5))
                .color(SOUL_RGB[Helper.AQUA.ordinal()])
                .warnColor(SOUL_RGB[Helper.AQUA.ordinal()])
                .strike(ParticleTypes.CRIT, ParticleTypes.CRIT,
                        SoundEvents.TRIDENT_THROW.value(), 1.4F)
                .noTerrain()
                .filter(this::canHit)
                .damage(this.fistDamage() * 0.45F, 0.015F)
                .onHit(this.slashHit(true))
                .spawn();
    }

    // =====================
    // Phase shift
    // =====================

    private void tickPhaseShift(int t) {
        // He slows to 60% each tick while shifting.
        this.fly(this.getDeltaMovement().scale(0.6));
        if (t == 0) {
            // On the first tick, severance and every harmful effect are cleared and Guts refills.
            EffectStorage.clearSeverance(this);
            // Iterates a copy, since removing effects changes the live collection.
            for (var effect : List.copyOf(this.getActiveEffects())) {
                if (!effect.getEffect().value().isBeneficial()) {
                    this.removeEffect(effect.getEffect());
                }
            }
            this.guts = MAX_GUTS;
            this.playVoice(TBSounds.FLOWERY_NO.get());
            this.sound(SoundEvents.BEACON_POWER_SELECT, 1.4F, 1.2F);
        }
        if (t < 14 && t % 2 == 0) {
            this.particles(GOLD_DUST, this.chest(), 10, 0.6, 0.0);
        }
        // On tick 14, twelve slashes 30 degrees apart start 4 blocks out, colored through the six
        // souls twice.
        if (t == 14) {
            // Release: a ring of slashes in the soul colors, and a shove for anyone close.
            for (int i = 0; i < 12; i++) {
                Vec3 dir = Vec3.directionFromRotation(0.0F, this.getYRot() + i * 30.0F);
                SeveranceSlashEntity.create(this, this.chest().add(dir.scale(4.0)), dir, 6.0F)
                        .warmup(6)
                        .linger(4)
                        .width(1.0F)
                        .color(SOUL_RGB[i % 6])
                        .warnColor(SOUL_RGB[i % 6])
                        .strike(ParticleTypes.CHERRY_LEAVES, ParticleTypes.END_ROD,
                                SoundEvents.AMETHYST_BLOCK_BREAK, 1.0F)
                        .noTerrain()
                        .filter(this::canHit)
                        .damage(this.fistDamage() * 0.6F, 0.02F)
                        .quiet()
                        .onHit(this.slashHit(false))
                        .spawn();
            }
            for (LivingEntity near : this.level().getEntitiesOfClass(LivingEntity.class,
                    this.getBoundingBox().inflate(4.0), this::canHit)) {
                // Anyone within 4 blocks is pushed straight away from him.
                Vec3 push = near.position().subtract(this.position()).multiply(1.0, 0.0, 1.0).normalize().scale(1.3);
                near.push(push.x, 0.35, push.z);
                near.hurtMarked = true;
            }
            this.sound(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), 0.8F, 1.5F);
        }
    }

    // =====================
    // Prism Rush
    // =====================

    private void tickPrismRush(int t, @Nullable LivingEntity target) {
        // The first 20 ticks gather: he slows, faces the target and the souls spiral in.
        if (t < PRISM_GATHER) {
            // Gather: the souls converge on him.
            this.fly(this.getDeltaMovement().scale(0.5));
            this.faceTarget(target);
            if (t == 0) {
                this.playAttackVoice(TBSounds.FLOWERY_PRISM_BLOW.get(), 38);
                this.speechCooldown = 0;
                this.say("prism_rush");
                this.sound(SoundEvents.BEACON_POWER_SELECT, 1.6F, 1.4F);
            }
            if (this.level() instanceof ServerLevel server) {
                this.convergingSouls(server, t / (float) PRISM_GATHER, t);
            }
            return;
        }

        // Three passes, each a short windup followed by a dash.
        final int lockAt = 4;
        // Example: t = 45 gives local 25, pass 1, pass tick 9, which is dash tick 1 of the second
        // pass.
        int local = t - PRISM_GATHER;
        int pass = local / PRISM_PASS;
        int inPass = local % PRISM_PASS;
        // After three passes he coasts until the move's duration runs out.
        if (pass >= 3) {
            this.fly(this.getDeltaMovement().scale(0.4));
            this.setXRot(0.0F);
            return;
        }

        if (inPass < PRISM_WINDUP) {
            if (inPass == 0) {
                if (pass == 2) this.playAttackVoice(TBSounds.FLOWERY_ONE_MORE_FOR_THE_FANS.get(), 52);
                this.dashFrom = null;
                this.dashTo = null;
                this.dashHit.clear();
                // Only the middle pass leads the target.
                this.leadDive = pass % 2 == 1;
            }
            if (inPass < lockAt && target != null) {
                this.face(heart(target).subtract(this.chest()));
            }
            this.fly(this.getDeltaMovement().scale(0.4));
            if (inPass == lockAt && target != null) {
                // Pass colors are soul 0, 2 and 4: blue, yellow, then orange.
                this.lockDive(target, SOUL_RGB[(pass * 2) % SOULS.length], PRISM_WINDUP - lockAt);
            }
            return;
        }

        int dashTick = inPass - PRISM_WINDUP;
        // Dash tick 0 is passed as 1, so tickJarona's first-tick dive voice stays silent here; the
        // dash spans 8 ticks and the last pass hits harder.
        this.tickJarona(dashTick == 0 ? 1 : dashTick, PRISM_WINDUP, pass == 2 ? 1.8F : 1.2F);
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(new DustParticleOptions(SOULS[(this.tickCount / 2) % SOULS.length], 1.6F),
                    this.getX(), this.getY() + 1.0, this.getZ(), 4, 0.3, 0.3, 0.3, 0.0);
        }
    }

    /** The six souls spiral in toward him as progress goes from 0 to 1. */
    private void convergingSouls(ServerLevel server, float progress, int t) {
        // The radius shrinks from 2.5 at progress 0 to 0.15 at 1, faster toward the end.
        double radius = 2.5 - progress * progress * 2.35;
        double y = this.getY() + 1.1;
        for (int i = 0; i < SOULS.length; i++) {
            double angle = t * 0.18 + i * (Math.PI * 2 / SOULS.length);
            double x = this.getX() + Math.cos(angle) * radius;
            double z = this.getZ() + Math.sin(angle) * radius;
            // The awakening uses fewer particles per soul than Prism Rush.
            server.sendParticles(new DustParticleOptions(SOULS[i], 1.4F), x, y + Math.sin(angle) * 0.35, z,
                    this.getMove() == FloweryMove.AWAKEN ? 1 : 3,
                    0.05, 0.05, 0.05, 0.0);
        }
        if (progress > 0.85F) {
            server.sendParticles(ParticleTypes.END_ROD, this.getX(), y, this.getZ(),
                    this.getMove() == FloweryMove.AWAKEN ? 3 : 8, 0.2, 0.4, 0.2, 0.02);
        }
    }

    private void tickBarrage(int t, @Nullable LivingEntity target) {
        this.faceTarget(target);
        // On tick 0 the whole barrage is fixed: origin, forward, the side to escape toward and the
        // escape lane.
        if (t == 0) {
            this.speechCooldown = 0;
            this.say("soul_barrage");
            if (target != null) {
                // Fix the barrage line and mark the escape lane beside it.
                this.barrageOrigin = this.isHighTarget(target) ? target.position() : this.ground(target.position());
                Vec3 flat = target.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
                this.barrageForward = flat.lengthSqr() < 0.0001 ? this.horizontalForward() : flat.normalize();
                Vec3 side = new Vec3(-this.barrageForward.z, 0.0, this.barrageForward.x);
                // The side flips to whichever way the target is moving across the line, and the
                // lane is 3.8 blocks that way.
                this.barrageSide = side.scale(target.getDeltaMovement().dot(side) < 0.0 ? -1.0 : 1.0);
                this.barrageEscape = this.barrageOrigin.add(this.barrageSide.scale(3.8));
                // The lane is drawn in blue for 64 ticks, covering every call.
                SeveranceSlashEntity.create(this,
                                this.barrageEscape.add(this.barrageForward.scale(4.0)).add(0.0, 0.1, 0.0),
                                this.barrageForward, 16.0F)
                        .visualOnly()
                        .warmup(64)
                        .linger(1)
                        .width(1.4F)
                        .warnColor(JARONA_BLUE)
                        .color(JARONA_BLUE)
                        .spawn();
            }
        }
        // Calls land on ticks 4, 14, 24, 34, 44 and 54, one per helper in enum order.
        if (target == null || t < 4 || t > 54 || (t - 4) % 10 != 0) return;

        Helper helper = Helper.values()[(t - 4) / 10];
        this.entityData.set(HELPER, helper.ordinal());
        this.helperFlash(helper);
        // Every call aims at the line fixed at windup.
        Vec3 origin = this.barrageOrigin;
        Vec3 forward = this.barrageForward;
        Vec3 side = this.barrageSide;
        switch (helper) {
            case BLUE -> {
                // Offsets -3 to 1 cover -5.1 to 1.7 blocks across, leaving the lane at 3.8
                // uncovered.
                for (int i = -3; i <= 1; i++) {
                    this.strikeAt(origin.add(side.scale(i * 1.7)), 1.05F, 12 + Math.abs(i) % 2 * 6,
                            0.7F, helper.ordinal(), StrikeKind.PLAIN, i != 0);
                }
            }
            case GREEN -> {
                this.strikeAt(origin.add(forward.scale(2.0)), 1.5F, 12, 0.8F, helper.ordinal(),
                        StrikeKind.FIRE, false);
                // The second fire strike lands 8 blocks down the escape lane.
                this.strikeAt(this.barrageEscape.add(forward.scale(8.0)), 1.5F, 18, 0.8F,
                        helper.ordinal(), StrikeKind.FIRE, true);
                this.heal(this.getMaxHealth() * 0.015F);
                this.particles(ParticleTypes.HEART, this.position().add(0.0, 2.0, 0.0), 3, 0.3, 0.0);
            }
            case YELLOW -> {
                // A slash sweeping forward across the line.
                Vec3 from = origin.subtract(side.scale(2.5)).subtract(forward.scale(5.0)).add(0.0, 1.0, 0.0);
                SeveranceSlashEntity.create(this, from, side, 3.5F)
                        .warmup(12)
                        .linger(32)
                        .width(1.3F)
                        .velocity(forward.scale(0.65))
                        .color(SOUL_RGB[helper.ordinal()])
                        .warnColor(SOUL_RGB[helper.ordinal()])
                        .strike(ParticleTypes.WAX_ON, ParticleTypes.CHERRY_LEAVES,
                                SoundEvents.CROSSBOW_SHOOT, 0.6F)
                        .noTerrain()
                        .filter(this::canHit)
                        .damage(this.fistDamage(), 0.03F)
                        .onHit(this.slashHit(false))
                        .spawn();
            }
            case AQUA -> {
                for (int i = 0; i < 4; i++) {
                    // Four knives from 5 blocks on the near side and 8 on the far side, aimed into
                    // the lane.
                    Vec3 from = origin.add(side.scale(i % 2 == 0 ? -5.0 : 8.0))
                            .subtract(forward.scale(3.0)).add(0.0, 1.2, 0.0);
                    this.soulKnife(from, this.barrageEscape.add(forward.scale((i / 2) * 1.5))
                            .add(0.0, 1.0, 0.0), 12 + i * 3);
                }
            }
            case ORANGE -> {
                for (int i = 0; i < 3; i++) {
                    // Punches 10, 12 and 14 blocks down the lane, catching anyone who ran along
                    // it.
                    this.strikeAt(this.barrageEscape.add(forward.scale(10 + i * 2)), 1.2F,
                            12 + i * 4, 0.9F, helper.ordinal(), StrikeKind.PUNCH, i > 0);
                }
            }
            case SETH -> {
                // The final press lands 2 blocks behind the lane's start.
                Vec3 at = this.barrageEscape.subtract(forward.scale(2.0));
                this.strikeAt(at, 2.0F, 14, 1.1F, helper.ordinal(), StrikeKind.PRESS, false);
            }
        }
    }

    // =====================
    // Awakening
    // =====================

    @Override
    public void awaken(boolean skipAnimation) {
        // Server only, and only if canAwaken allows it.
        if (this.level().isClientSide() || !this.canAwaken()) return;

        // Active spells, strikes and vines are dropped so none run into the new form.
        this.dropChannel();
        this.strikes.clear();
        this.vines.clear();
        this.getNavigation().stop();
        this.anchorY = this.getY();
        this.saidLine = false;

        // Skipping the animation finishes at once and returns to idle.
        if (skipAnimation) {
            this.finishAwakening();
            if (this.getMove() != FloweryMove.NONE) this.startMove(FloweryMove.NONE);
            return;
        }

        this.startMove(FloweryMove.AWAKEN);
        this.setNoGravity(true);
        this.sound(SoundEvents.BEACON_AMBIENT, 1.2F, 1.4F);
    }

    /**
     * The scripted awakening: the rise, the voice line, the soul arrivals,
     * and the burst as the six souls are absorbed into his chest.
     */
    private void tickAwaken(int elapsed) {
        this.getNavigation().stop();
        this.setNoGravity(true);

        // Rise up to 6 blocks over the first two seconds, then hold still.
        if (elapsed < 40) {
            double climbed = this.getY() - this.anchorY;
            this.fly(new Vec3(0.0, climbed < 6.0 ? 0.18 : 0.0, 0.0));
        } else {
            this.fly(Vec3.ZERO);
        }

        // At tick 70 the "powers" line and voice play, once.
        if (elapsed == 70 && !this.saidLine) {
            this.saidLine = true;
            this.speechCooldown = 0;
            this.say("powers");
            this.playVoice(TBSounds.FLOWERY_POWERS.get());
            this.sound(SoundEvents.BEACON_POWER_SELECT, 1.4F, 1.2F);
        }

        // The souls spiral in...
        if (elapsed >= 95
                && this.level() instanceof ServerLevel server) {
            // From tick 95 the spiral takes 50 ticks to converge.
            this.convergingSouls(server, Math.min(1.0F, (elapsed - 95) / 50.0F), elapsed);
        }

        // ...one soul flares in its own color every SOUL_ARRIVAL_STEP ticks...
        int poseClock = elapsed + 1;
        if (poseClock >= SOUL_ARRIVAL_FIRST && poseClock <= 142
                && (poseClock - SOUL_ARRIVAL_FIRST) % SOUL_ARRIVAL_STEP == 0) {
            // The arrival number 0 to 5 picks the soul color and raises the chime's pitch.
            int soul = (poseClock - SOUL_ARRIVAL_FIRST) / SOUL_ARRIVAL_STEP;
            this.particles(new DustParticleOptions(SOULS[soul], 1.2F),
                    this.chest(), 6, 0.18, 0.015);
            this.sound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.5F, 1.0F + soul * 0.1F);
        }

        // ...and all six burst into his chest.
        if (poseClock == ABSORPTION_RELEASE) {
            // Any earlier burst is removed before a new one is kept.
            this.clearAwakeningBurst();
            this.awakeningBurst = BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.IMPACT,
                    BossEffectEntity.Material.SPECTRAL, this.chest(),
                    3.5F, 3.5F, 0xFFF2C4, 14).style(-1).power(0.6F);
            this.sound(SoundEvents.BEACON_ACTIVATE, 1.2F, 1.2F);
        }
    }

    private void clearAwakeningBurst() {
        if (this.awakeningBurst != null) this.awakeningBurst.discard();
        this.awakeningBurst = null;
    }

    private void finishAwakening() {
        this.clearAwakeningBurst();
        // The flag is set before granting Unyielding, which ensureAwakenedSkills only grants once
        // awakened.
        this.entityData.set(AWAKENED, true);
        this.ensureAwakenedSkills();
        this.setNoGravity(true);
        this.playVoice(TBSounds.FLOWERY_OMEGA.get());
        this.setCustomName(Component.translatable("entity.tensuraallthebosses.flowery.awakened"));
        this.setCustomNameVisible(true);
        // He returns to full health and spiritual health, so the awakened form is a fresh fight.
        this.setHealth(this.getMaxHealth());
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) {
            existence.setSpiritualHealth(this.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        }
        this.guts = MAX_GUTS;
        // Phase resets to 0, so the awakened form goes through all three phases again.
        this.entityData.set(PHASE, 0);
        // Prism Rush and the barrage get short opening cooldowns.
        this.prismCooldown = 120;
        this.barrageCooldown = 60;

        this.sound(SoundEvents.BEACON_ACTIVATE, 1.4F, 0.8F);
        this.particles(ParticleTypes.END_ROD, this.position().add(0.0, 1.2, 0.0), 40, 0.6, 0.05);
    }

    /** One of each offering flower within 10 blocks is consumed to awaken him. */
    private void tryFlowerAwaken() {
        // Checked once per second while awakening is possible.
        if (!this.canAwaken() || this.tickCount % 20 != 0) return;
        BlockPos[] found = new BlockPos[OFFERING.length];
        double[] nearest = new double[OFFERING.length];
        Arrays.fill(nearest, Double.MAX_VALUE);
        BlockPos origin = this.blockPosition();
        // Scans a 21-block cube but keeps only blocks within 10 blocks (100 squared), remembering
        // the nearest of each flower.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-10, -10, -10),
                origin.offset(10, 10, 10))) {
            double dist = pos.getCenter().distanceToSqr(this.position());
            if (dist > 100.0) continue;
            BlockState state = this.level().getBlockState(pos);
            for (int i = 0; i < OFFERING.length; i++) {
                if (dist < nearest[i] && state.is(OFFERING[i])) {
                    nearest[i] = dist;
                    found[i] = pos.immutable();
                }
            }
        }
        for (BlockPos pos : found) {
            // Stops if any of the six is missing; nothing is consumed until all six are found.
            if (pos == null) return;
        }
        for (BlockPos pos : found) {
            BlockState state = this.level().getBlockState(pos);
            // Flag 3 updates neighbors and clients; event 2001 plays the block-break effect for
            // the removed flower.
            this.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            this.level().levelEvent(2001, pos, Block.getId(state));
        }
        this.awaken(false);
    }

    // =====================
    // Spell support
    // =====================

    private enum Spell {
        /**
         * Each spell records whether it restores health and the ticks before it can be used again.
         */
        HEALING(true, 160), HEALTHCARE(false, 280), HEALING_RAIN(false, 180), FULL_RECOVERY(true, 600),
        WIND_BLADE(false, 60), WIND_CUTTER(false, 60), STONE_SHOT(false, 70),
        WATER_CUTTER(false, 70), AERIAL_BLADE(false, 90), BARRIER(false, 220), PROTECTION(false, 220);

        final boolean restores;
        final int gap;

        Spell(boolean restores, int gap) {
            this.restores = restores;
            this.gap = gap;
        }
    }

    /**
     * Support casts happen only when idle without a target, below 85% health or with a wounded
     * ally nearby.
     */
    public boolean wantsSupport() {
        if (this.getTarget() != null || this.isBusy()) return false;
        float health = this.getMaxHealth() <= 0.0F ? 1.0F : this.getHealth() / this.getMaxHealth();
        if (health < 0.85F || this.woundedAlly(null) != null) return this.pickSpell(null) != null;
        return false;
    }

    private boolean startSpell(@Nullable LivingEntity foe) {
        // Refuses while another spell is held or when aimed at an ignored player.
        if (this.channeling != null || (foe != null && ignores(foe))) return false;
        // Frozen, he does not start attack spells; restorative casts with no foe still go.
        if (this.getTicksFrozen() > 0 && foe != null) return false;
        Spell spell = this.pickSpell(foe);
        if (spell == null) return false;
        this.aimSpell(spell, foe);
        if (!this.hold(this.skillOf(spell))) {
            // A failed hold retries after 20 ticks instead of the spell's full gap.
            this.spellReady()[spell.ordinal()] = this.tickCount + 20;
            return false;
        }
        this.spellReady()[spell.ordinal()] = this.tickCount + spell.gap;
        // A quarter of attack casts also speak.
        if (foe != null && this.getRandom().nextInt(4) == 0) {
            this.speechCooldown = Math.min(this.speechCooldown, 0);
            this.say("cast");
        }
        return true;
    }

    @Nullable
    private Spell pickSpell(@Nullable LivingEntity foe) {
        float health = this.getMaxHealth() <= 0.0F ? 1.0F : this.getHealth() / this.getMaxHealth();
        LivingEntity ally = this.woundedAlly(foe);
        // Priority: Full Recovery below 40%, Healing below 70% or for an ally, then Healing Rain
        // below 85% or for an ally.
        if (health < 0.40F && this.spellReady(Spell.FULL_RECOVERY)) return Spell.FULL_RECOVERY;
        if (health < 0.70F && this.spellReady(Spell.HEALING)) return Spell.HEALING;
        if (ally != null && this.spellReady(Spell.HEALING)) return Spell.HEALING;
        if (health < 0.85F || ally != null) {
            if (this.spellReady(Spell.HEALING_RAIN)) return Spell.HEALING_RAIN;
        }
        // With no foe, only the buffs remain; nothing returns null.
        if (foe == null) {
            if (this.spellReady(Spell.HEALTHCARE)) return Spell.HEALTHCARE;
            if (this.spellReady(Spell.PROTECTION)) return Spell.PROTECTION;
            if (this.spellReady(Spell.BARRIER)) return Spell.BARRIER;
            return null;
        }
        // Rotate so a mixed kit actually shows up, instead of lingering on one school.
        Spell[] offense = {
                Spell.WIND_BLADE, Spell.WIND_CUTTER, Spell.STONE_SHOT,
                Spell.WATER_CUTTER, Spell.AERIAL_BLADE, Spell.BARRIER, Spell.PROTECTION
        };
        // Scans from the cursor and moves it one past the chosen spell, so consecutive casts cycle
        // through the list.
        for (int i = 0; i < offense.length; i++) {
            Spell spell = offense[(this.spellCursor + i) % offense.length];
            if (this.spellReady(spell)) {
                this.spellCursor = (this.spellCursor + i + 1) % offense.length;
                return spell;
            }
        }
        return null;
    }

    private void aimSpell(Spell spell, @Nullable LivingEntity foe) {
        this.spellSky = false;
        this.spellFocus = null;
        // Attack spells aim at the foe.
        if (!spell.restores) {
            this.spellFocus = foe;
            return;
        }
        float health = this.getMaxHealth() <= 0.0F ? 1.0F : this.getHealth() / this.getMaxHealth();
        LivingEntity ally = this.woundedAlly(foe);
        // Healing goes to the ally only if he is above 70% himself; otherwise restorative casts go
        // skyward.
        if (ally != null && health >= 0.7F && spell == Spell.HEALING) {
            this.spellFocus = ally;
        } else {
            this.spellSky = true;
        }
    }

    @Nullable
    private LivingEntity woundedAlly(@Nullable LivingEntity foe) {
        LivingEntity best = null;
        double bestDist = 18.0 * 18.0;
        for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(18.0),
                entity -> entity != this && entity != foe && entity.isAlive() && !ignores(entity)
                        && !(entity instanceof FloweryEntity))) {
            // Only villagers, players and cooperation partners count; those fighting him or at 80%
            // health or more are skipped, and the nearest of the rest wins.
            if (!(living instanceof AbstractVillager) && !(living instanceof Player)
                    && !BossCooperation.partners(this, living)) {
            } else if (this.isBeingFoughtBy(living) || living.getMaxHealth() <= 0.0F
                    || living.getHealth() / living.getMaxHealth() >= 0.80F) {
            } else {
                double dist = this.distanceToSqr(living);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = living;
                }
            }
        }
        return best;
    }

    private boolean spellReady(Spell spell) {
        return this.tickCount >= this.spellReady()[spell.ordinal()];
    }

    private int[] spellReady() {
        // Created on first use, sized to every spell, all ready at tick 0.
        if (this.spellReady == null) this.spellReady = new int[Spell.values().length];
        return this.spellReady;
    }

    private ManasSkill skillOf(Spell spell) {
        return switch (spell) {
            case HEALING -> AspectualMagics.HEALING.get();
            case HEALTHCARE -> AspectualMagics.HEALTHCARE.get();
            case HEALING_RAIN -> AspectualMagics.HEALING_RAIN.get();
            case FULL_RECOVERY -> AspectualMagics.FULL_RECOVERY.get();
            case WIND_BLADE -> SpiritualMagics.WIND_BLADE.get();
            case WIND_CUTTER -> AspectualMagics.WIND_CUTTER.get();
            case STONE_SHOT -> AspectualMagics.STONE_SHOT.get();
            case WATER_CUTTER -> AspectualMagics.WATER_CUTTER.get();
            case AERIAL_BLADE -> SpiritualMagics.AERIAL_BLADE.get();
            case BARRIER -> AspectualMagics.BARRIER.get();
            case PROTECTION -> AspectualMagics.PROTECTION.get();
        };
    }

    /** Starts holding the spell from ability slot 0. */
    private boolean hold(@Nullable ManasSkill spell) {
        if (spell == null) return false;
        var storage = SkillAPI.getSkillsFrom(this);
        Optional<ManasSkillInstance> instance = storage.getSkill(spell);
        if (instance.isEmpty() || TickingSkill.isTickingSkill(this, spell)) return false;
        IAbility ability = TensuraStorages.getAbilityFrom(this);
        // The spell is put into ability slot 0, matching the slot used for holding and releasing.
        if (ability != null) ability.setAbilitySlot(0, spell, 0);
        // The spell is only recorded as channeling if the hold actually starts.
        if (!storage.startHoldSkill(instance.get(), 0, 0)) return false;
        this.channeling = spell;
        return true;
    }

    private void tickCasting(int t, @Nullable LivingEntity target) {
        // He keeps aiming every tick of the cast.
        this.aimChannel();
        if (this.level() instanceof ServerLevel server && t % 3 == 0) {
            double angle = t * 0.3;
            for (int i = 0; i < 3; i++) {
                double a = angle + i * (Math.PI * 2 / 3);
                server.sendParticles(new DustParticleOptions(SOULS[(i * 2 + t / 3) % SOULS.length], 1.0F),
                        this.getX() + Math.cos(a) * 0.9, this.getY() + 1.3, this.getZ() + Math.sin(a) * 0.9, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // tickChannel clears channeling when the spell releases, and the cast ends on that tick.
        if (this.channeling == null) {
            // Released or cancelled: the cast is over.
            this.finishMove(FloweryMove.CAST, target);
        } else if (t > CAST_TIMEOUT) {
            this.dropChannel();
            this.finishMove(FloweryMove.CAST, target);
        }
    }

    private void tickChannel() {
        if (this.channeling == null) return;
        var storage = SkillAPI.getSkillsFrom(this);
        Optional<ManasSkillInstance> instance = storage.getSkill(this.channeling);
        // If the spell is gone or no longer held, the channel is dropped without a release.
        if (instance.isEmpty() || !TickingSkill.isTickingSkill(this, this.channeling)) {
            this.channeling = null;
            return;
        }
        this.aimChannel();
        // Magic uses its casting time, at least 1 tick; other skills release after 1.
        int needed = this.channeling instanceof Magic magic ? Math.max(1, magic.getCastingTime(instance.get(), this)) : 1;
        int held = 0;
        for (TickingSkill ticking : storage.getHeldSkills()) {
            if (ticking.matches(this.channeling, 0)) held = ticking.getDuration();
        }
        if (held < needed) return;
        // Releases the spell once held long enough, so it fires at its casting time.
        storage.handleSkillRelease(instance.get(), 0, 0, false);
        this.channeling = null;
    }

    private void dropChannel() {
        if (this.channeling == null) return;
        ManasSkill spell = this.channeling;
        // Removes the held entry directly, cancelling the spell without releasing it.
        SkillAPI.getSkillsFrom(this).getHeldSkills().removeIf(ticking -> ticking.matches(spell, 0));
        this.channeling = null;
    }

    /** Points him at the spell's focus, or straight up for sky casts. */
    private void aimChannel() {
        // Sky casts point straight up, with the head following his body yaw.
        if (this.spellSky) {
            this.setXRot(-90.0F);
            this.yHeadRot = this.getYRot();
            return;
        }
        // A dead focus falls back to the current target.
        LivingEntity focus = this.spellFocus != null && this.spellFocus.isAlive() ? this.spellFocus : this.getTarget();
        if (focus == null) return;
        this.face(focus.getEyePosition().subtract(this.getEyePosition()));
    }

    // =====================
    // Skills and systems
    // =====================

    private void ensureSkills() {
        var chant = this.getAttribute(TensuraAttributes.CHANT_SPEED);
        // Chant speed is raised to 24 if lower, never lowered.
        if (chant != null && chant.getBaseValue() < 24.0) chant.setBaseValue(24.0);
        if (this.tickCount % 20 == 0) {
            // Max health is re-applied every 20 ticks from config.
            BossSupport.setBase(this, Attributes.MAX_HEALTH, TBConfig.FLOWERY_MAX_HEALTH.get(), true);
        }

        if (!this.magicsReady) {
            boolean ready = true;
            // Every spell is granted; one failure keeps the flag false so all are retried next
            // step.
            for (Spell spell : Spell.values()) ready &= this.grant(this.skillOf(spell), false);
            this.magicsReady = ready;
        }

        if (!this.resistsReady) {
            boolean ready = this.grant(ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.get(), true);
            ready &= this.grant(ResistanceSkills.MAGIC_RESISTANCE.get(), true);
            ready &= this.grant(ResistanceSkills.SPIRITUAL_ATTACK_RESISTANCE.get(), true);
            ready &= this.grant(ResistanceSkills.PAIN_RESISTANCE.get(), true);
            ready &= this.grant(ResistanceSkills.ABNORMAL_CONDITION_RESISTANCE.get(), true);
            ready &= this.grant(ResistanceSkills.POISON_RESISTANCE.get(), true);
            ready &= this.grant(ResistanceSkills.PARALYSIS_RESISTANCE.get(), true);
            ready &= this.grant(ResistanceSkills.HEAT_RESISTANCE.get(), true);
            this.resistsReady = ready;
        }

        this.ensureAwakenedSkills();
        if (this.skillsReady) return;
        // Base skills are retried until both are present.
        boolean ready = this.grant(UniqueSkills.FALSIFIER.get(), true);
        ready &= this.grant(ExtraSkills.LAW_MANIPULATION.get(), true);
        this.skillsReady = ready;
    }

    private void ensureAwakenedSkills() {
        if (!this.isAwakened() || this.awakenedSkillsReady) return;
        // Retried every step until Unyielding is present once awakened.
        this.awakenedSkillsReady = this.grant(UniqueSkills.UNYIELDING.get(), true);
    }

    private boolean grant(@Nullable ManasSkill skill, boolean toggle) {
        if (skill == null) return false;
        var storage = SkillAPI.getSkillsFrom(this);
        // Learns the skill if missing, then maxes mastery and switches it on if toggleable;
        // returns whether it ends up present.
        if (storage.getSkill(skill).isEmpty() && !SkillHelper.learnSkill(this, skill, -1, null)) return false;
        storage.getSkill(skill).ifPresent(instance -> {
            int max = skill.getMaxMastery();
            if (max > 0) instance.setMastery(max);
            if (toggle && skill.canBeToggled(instance, this)) instance.setToggled(true);
        });
        return storage.getSkill(skill).isPresent();
    }

    private void refillPool() {
        // Energy is topped up on the first call, then every 40 ticks.
        if (this.poolReady && this.tickCount % 40 != 0) return;
        EnergyHelper.setMaxMagicule(this, 2_000_000.0);
        EnergyHelper.setMaxAura(this, 1_000_000.0);
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence == null) return;
        // Raises the pools to 2,000,000 magicule, 1,000,000 aura and 500,000 EP, leaving higher
        // values as they are.
        existence.setMagicule(Math.max(existence.getMagicule(), 2_000_000.0));
        existence.setAura(Math.max(existence.getAura(), 1_000_000.0));
        if (existence.getEP() < 500_000.0) existence.setEP(500_000.0);
        this.poolReady = true;
    }

    private void raiseSoul() {
        var pool = this.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        // Runs only while the pool is under 8000, so normally once.
        if (pool == null || pool.getBaseValue() >= 8000.0) return;
        double previous = pool.getBaseValue();
        pool.setBaseValue(8000.0);
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) {
            // Example: a base of 5000 rises to 8000 and spiritual health gains 3000, capped at
            // 8000.
            existence.setSpiritualHealth(Math.min(8000.0,
                    existence.getSpiritualHealth() + (8000.0 - Math.max(previous, 0.0))));
        }
    }

    // =====================
    // Speech and death
    // =====================

    private void say(String line) {
        // Key moments always speak, whatever the cooldown.
        boolean always = line.startsWith("phase") || line.equals("powers") || line.equals("death")
                || line.equals("countered") || line.equals("guts_broken")
                || line.equals("prism_rush") || line.equals("soul_barrage") || line.equals("threat_ended");
        // Other lines wait 120 ticks after the last.
        if (this.speechCooldown > 0 && !always) return;
        this.speechCooldown = 120;
        String key = "tensuraallthebosses.flowery.line." + line;
        // Translated and broadcast within 48 blocks.
        BossSupport.say(this, key, ChatFormatting.YELLOW, ChatFormatting.WHITE, 48.0);
    }

    @Override
    public void die(DamageSource source) {
        // The awakening burst is removed on both sides.
        this.clearAwakeningBurst();
        if (!this.level().isClientSide()) {
            this.dropChannel();
            this.strikes.clear();
            this.vines.clear();
            this.setNoGravity(false);
        }
        super.die(source);
        // The death line only plays once the base handler has really marked him dead.
        if (!this.level().isClientSide() && this.dead) {
            this.speechCooldown = 0;
            this.say("death");
            this.bossEvent.removeAllPlayers();
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        this.clearAwakeningBurst();
        // Players are taken off the bar on any removal, including unloading.
        if (!this.level().isClientSide()) this.bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    // =====================
    // Persistence
    // =====================

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Awakened", this.isAwakened());
        tag.putBoolean("FloweryAwakenedSkillsReady", this.awakenedSkillsReady);
        // A save taken during the awakening loads as awakened.
        tag.putBoolean("Awakening", this.getMove() == FloweryMove.AWAKEN);
        // Phase, Guts, greeting, anchor and home are stored; move state and cooldowns are not.
        tag.putInt("FloweryPhase", this.getPhase());
        tag.putFloat("Guts", this.guts);
        tag.putBoolean("Greeted", this.greeted);
        tag.putDouble("AnchorY", this.anchorY);
        if (this.home != null) {
            tag.putDouble("HomeX", this.home.x);
            tag.putDouble("HomeY", this.home.y);
            tag.putDouble("HomeZ", this.home.z);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An awakening interrupted by the save counts as finished.
        boolean awakened = tag.getBoolean("Awakened") || tag.getBoolean("Awakening")
                || tag.getInt("AwakenTicks") > 0;
        this.entityData.set(AWAKENED, awakened);
        this.awakenedSkillsReady = tag.getBoolean("FloweryAwakenedSkillsReady");
        this.entityData.set(PHASE, Mth.clamp(tag.getInt("FloweryPhase"), 0, 2));
        // Without a Guts entry, the current value is kept.
        if (tag.contains("Guts")) this.guts = tag.getFloat("Guts");
        this.greeted = tag.getBoolean("Greeted");
        this.anchorY = tag.getDouble("AnchorY");
        if (tag.contains("HomeX")) {
            this.home = new Vec3(tag.getDouble("HomeX"), tag.getDouble("HomeY"), tag.getDouble("HomeZ"));
        }
        // A custom name already saved is kept.
        if (awakened && !this.hasCustomName()) {
            this.setCustomName(Component.translatable("entity.tensuraallthebosses.flowery.awakened"));
        }
        this.setNoGravity(true);
        // Forces the bar title to rebuild.
        this.postedGuts = Integer.MIN_VALUE;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (!this.isAwakened()) {
            // An unawakened boss forgets Unyielding, so only the awakened form carries it.
            SkillAPI.getSkillsFrom(this).forgetSkill(UniqueSkills.UNYIELDING.get());
        }
        // Re-grants Unyielding when loaded awakened.
        this.ensureAwakenedSkills();
    }

    public void tickAbilityTest() {
        // The ability test steps only the systems it needs, without flight, phases or targeting.
        this.ensureSkills();
        this.refillPool();
        this.tickChannel();
        this.tickStrikes();
        this.tickVines();
        this.tickMove();
    }

    public void tickResidualEffects() {
        // Lets strikes and vines already placed finish after a test.
        this.tickStrikes();
        this.tickVines();
    }

    public boolean hasResidualEffects() {
        // Reports whether any strike or vine is still pending.
        return !this.strikes.isEmpty() || !this.vines.isEmpty();
    }

    public void prepareAbilityTest() {
        // Prepares skills, energy and full health before a test.
        this.ensureSkills();
        this.refillPool();
        this.raiseSoul();
        this.setHealth(this.getMaxHealth());
    }

    @Override
    public boolean saveAsPassenger(CompoundTag tag) {
        // Test actors are never saved, picked or pushed.
        return !BossAbilityTesting.isActor(this) && super.saveAsPassenger(tag);
    }

    @Override
    public boolean shouldBeSaved() {
        return !BossAbilityTesting.isActor(this) && super.shouldBeSaved();
    }

    @Override
    public boolean isPickable() {
        return !BossAbilityTesting.isActor(this) && super.isPickable();
    }

    @Override
    public boolean isPushable() {
        return !BossAbilityTesting.isActor(this) && super.isPushable();
    }

    @Override
    protected boolean isSubordinateTransforming() {
        // The awakening counts as transforming, so subordinate combat cancels leave it running.
        return this.getMove() == FloweryMove.AWAKEN;
    }

    @Override
    protected void cancelSubordinateCombat() {
        // Apart from the awakening, cancelling drops spells, strikes and vines, releases steering
        // and returns him to idle.
        if (this.isSubordinateTransforming()) return;
        this.dropChannel();
        this.strikes.clear();
        this.vines.clear();
        this.flyTarget = null;
        this.flyLook = null;
        if (this.getMove() != FloweryMove.NONE) this.startMove(FloweryMove.NONE);
    }

    @Override
    protected boolean usesSubordinateFlight() {
        // He always uses subordinate flight.
        return true;
    }
}
