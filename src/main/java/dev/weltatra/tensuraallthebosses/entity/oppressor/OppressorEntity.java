/*
 * Runs a gravity-themed boss as a server-driven move state machine. customServerAiStep counts down
 * cooldowns and timers and tops up skills and energy. It then ticks the infinity field, flight,
 * spell channelling, the throws tracker and the pending wells, knots, bolts and spheres, before
 * tickMove advances the current move. When a move ends, finishMove either chains a weighted
 * follow-up or starts a phase-scaled recovery. Infinity refuses mundane physical hits until its
 * gauge breaks into a stun. Health thresholds raise the phase, a Heavy Core starts a staged
 * awakening, and synched data carries move, clock, phase and exposure to the client renderer.
 */
package dev.weltatra.tensuraallthebosses.entity.oppressor;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossSubordinateEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.BossTerrainDamage;
import dev.weltatra.tensuraallthebosses.entity.WeightedMoves;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
import net.minecraft.resources.ResourceKey;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Move, phase, exposure and awakening live in synched data, so the client reads the same state the
 * server drives. Cooldowns, the infinity gauge, captives and pending attack objects are
 * server-only fields that are reset by stun, phase shift, awakening, death or cancelled combat.
 */
public class OppressorEntity extends BossSubordinateEntity implements AwakenableBoss {

    /**
     * Awakened flag; it is saved to NBT and restored in readAdditionalSaveData, and it selects
     * textures, unique skills, flight and stronger move numbers.
     */
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(OppressorEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds an OppressorMove id that getMove decodes with byId; startMove is the only writer in
     * this class.
     */
    private static final EntityDataAccessor<Integer> MOVE = SynchedEntityData.defineId(OppressorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(OppressorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> EXPOSED = SynchedEntityData.defineId(OppressorEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Bumped on every startMove, so starting the same move twice in a row still changes a synched
     * value and restarts the client clock in onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Integer> MOVE_SERIAL = SynchedEntityData.defineId(OppressorEntity.class, EntityDataSerializers.INT);
    /**
     * Phase-scaled recovery length, set in recover so clients can compress any recovery into the
     * 0..20 animation range.
     */
    private static final EntityDataAccessor<Integer> RECOVERY_TICKS = SynchedEntityData.defineId(OppressorEntity.class, EntityDataSerializers.INT);
    /**
     * Mirror of the server moveTick, written each tickMove, so getMoveTicks on the client returns
     * the same clock the server uses.
     */
    private static final EntityDataAccessor<Integer> MOVE_CLOCK = SynchedEntityData.defineId(OppressorEntity.class, EntityDataSerializers.INT);

    /** Event byte the server sends whenever infinity blocks an attack. */
    public static final byte EVENT_INFINITY_BLOCK = 91;

    /**
     * Tick offsets inside each move, counted from moveTick 0. The tick methods compare t against
     * them with == for one-shot events (grab, lock, fire, slam) and with < for ongoing windows, so
     * moving one shifts that event relative to the move's own duration.
     */
    public static final int AWAKEN_LENGTH = 160;
    public static final int BLINDFOLD_RELEASE = 40;
    public static final int INFINITY_BREAK = 80;
    public static final int REPEL_BURST = 12;
    public static final int BLUE_LOCK = 8;
    public static final int BLUE_IMPLODE = 28;
    public static final int RED_LOCK = 9;
    public static final int RED_FIRE = 15;
    public static final int REEL_YANK = 5;
    public static final int REEL_SLAM = 13;
    public static final int REEL_LIFT = 20;
    public static final int REEL_THROW = 28;
    public static final int TOSS_LIFT = 6;
    public static final int TOSS_THROW = 22;
    public static final int MAX_BLUE_LAUNCH = 22;
    public static final int MAX_BLUE_COLLAPSE = 60;
    public static final int PURPLE_FORM = 30;
    public static final int PURPLE_MERGE = 44;
    public static final int PURPLE_FIRE = 58;
    public static final int INVERSION_LIFT = 12;
    public static final int INVERSION_SLAM = 44;
    /**
     * Ticks of exposure after firing Hollow Purple; tickPurple passes it to expose with a 1.5
     * damage multiplier instead of the stun's 1.25.
     */
    private static final int PURPLE_EXPOSURE = 70;

    /**
     * Texture before awakening; getTextureLocation switches to the awakened one through
     * hasUnboundAppearance.
     */
    private static final ResourceLocation TEXTURE =
            TensuraAllTheBosses.id("textures/entity/oppressor.png");

    private static final ResourceLocation AWAKENED_TEXTURE =
            TensuraAllTheBosses.id("textures/entity/oppressor_awakened.png");

    /** Awakened look: once awakened, or from the blindfold release onward during the awakening. */
    public boolean hasUnboundAppearance() {
        // && binds tighter than ||, so the BLINDFOLD_RELEASE tick check applies only while the
        // AWAKEN move runs; once awakened the unbound look holds on every tick.
        return isAwakened() || getMove() == OppressorMove.AWAKEN
                && getMoveTicks() >= BLINDFOLD_RELEASE;
    }

    /**
     * Smoothstep from 0 to 1 across awakening ticks 30 to 40.
     */
    public static float awakeningBlend(float ticks) {
        // Worked example: ticks 35 gives p = 0.5 and 0.5 * 0.5 * (3 - 1) = 0.5; any tick at or
        // below 30 yields 0 and at or above 40 yields 1, with the curve easing at both ends.
        float p = Mth.clamp((ticks - 30.0F) / 10.0F, 0.0F, 1.0F);
        return p * p * (3 - 2 * p);
    }
    /**
     * Modifier ids for putAwakenedModifiers; reusing fixed ids lets BossSupport.putModifier target
     * the same modifier each time instead of stacking new ones.
     */
    private static final ResourceLocation AWAKEN_VITALITY =
            TensuraAllTheBosses.id("oppressor_awaken_vitality");
    private static final ResourceLocation AWAKEN_SPEED =
            TensuraAllTheBosses.id("oppressor_awaken_speed");

    /** Phase tempo scalar applied to recovery windows. */
    private static final float[] RECOVERY_SCALE = {1.0F, 0.8F, 0.65F};

    /** Ticks between a finished move and the next one being considered. */
    private static final int[] IDLE_GAP = {2, 1, 0};

    /**
     * Full infinity gauge. wearInfinity subtracts from it, customServerAiStep regenerates toward
     * it, and exposure ending or a phase shift refills it. The boss bar shows Math.round of it, so
     * a full gauge reads 100%.
     */
    private static final float MAX_INFINITY = 100.0F;

    /**
     * Ticks a spell may be channelled before the cast is abandoned.
     */
    private static final int CAST_TIMEOUT = 140;

    /**
     * Packed RGB ints passed to GravityOrbEntity.burst and SeveranceSlashEntity colour settings.
     */
    public static final int
            BLUE_RGB = 0x3B7BFF,
            RED_RGB = 0xFF2A3A,
            PURPLE_RGB = 0xA040FF,
            PALE_RGB = 0xCFE3FF;

    /**
     * Dust particle options sent from the server. The vector is the colour in 0..1 per channel,
     * and the float is the particle size.
     */
    private static final DustParticleOptions BLUE_DUST =
            new DustParticleOptions(new Vector3f(0.23F, 0.48F, 1.0F), 1.5F);
    private static final DustParticleOptions RED_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.16F, 0.22F), 1.5F);
    private static final DustParticleOptions PURPLE_DUST =
            new DustParticleOptions(new Vector3f(0.63F, 0.25F, 1.0F), 2.0F);
    private static final DustParticleOptions VOID_DUST =
            new DustParticleOptions(new Vector3f(0.12F, 0.05F, 0.22F), 1.6F);
    private static final DustParticleOptions PALE_DUST =
            new DustParticleOptions(new Vector3f(0.78F, 0.92F, 1.0F), 0.9F);

    /**
     * Boss bar for every player that starts seeing him, except ability-test actors. updateBossBar
     * rewrites its visibility, progress, colour and name each AI step, and die and remove clear
     * its viewers.
     */
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(
            Component.translatable("entity.tensuraallthebosses.oppressor"),
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10
    ).setPlayBossMusic(false);
    /**
     * Last infinity percentage written into the bar name. MIN_VALUE never equals a real
     * percentage, so storing it forces the next updateBossBar to rebuild the name; setCustomName
     * and readAdditionalSaveData do this after the display name changes.
     */
    private int postedInfinity = Integer.MIN_VALUE;

    /** Recent positions, drawn as afterimages behind the moving body. */
    public final List<Vec3> afterimages = new ArrayList<>();
    /**
     * Position the afterimage trail last advanced from. The Vec3.ZERO reference marks it unset, so
     * tickTrail seeds it from the current position on the first client tick.
     */
    private Vec3 lastTrail = Vec3.ZERO;

    /** Client-side tick counter, reset whenever the replicated move changes. */
    private int clientMoveTicks;

    /** Client ticks left on the flash shown after a blocked attack. */
    public int clientBlockFlash;

    /**
     * Tracks flung, slammed, hurled and pinned victims for this boss. It is ticked each AI step,
     * cleared on awakening, death and cancelled combat, and queried through isPinned and isFlying
     * for follow-up weights and field effects.
     */
    private final OppressorThrows throwsTracker = new OppressorThrows(this);

    /**
     * Latches for ensureSkills. Each group is retried every tick until every grant in it succeeds,
     * then skipped. poolReady lets refillPool run every tick until the energy storage is found
     * once, then every 40 ticks.
     */
    private boolean skillsReady, magicsReady, resistsReady, awakenedSkillsReady, poolReady;
    /**
     * Saved to NBT, so the engagement line plays once per boss rather than once per chunk load.
     */
    private boolean greeted;

    /**
     * Height recorded when awakening starts. tickAwaken climbs until four blocks above it and
     * draws the ground particles from the floor under it.
     */
    private double anchorY;

    /**
     * Set by setFlyTarget and read only by the awakened branch of tickMovement. A null target
     * makes him hover 2.5 blocks above the ground at 0.2 speed, and cancelSubordinateCombat nulls
     * both.
     */
    private @Nullable Vec3 flyTarget, flyLook;
    private double flySpeed = 0.30;

    /** Ticks elapsed inside the current move. */
    private int moveTick;

    /** Phase-scaled recovery length for the move currently recovering from. */
    private int recoverDuration;

    /**
     * Length tickMove uses for STUNNED; stun sets it per call, and it starts at INFINITY_BREAK.
     */
    private int stunDuration = INFINITY_BREAK;
    /**
     * Set from IDLE_GAP by phase (2, 1 or 0 ticks) when a recovery finishes, and counted down only
     * while no move runs.
     */
    private int idleDelay;
    /**
     * Last move started through launch, follow-ups included; exposed to the combat goal by
     * getLastAttack.
     */
    private OppressorMove lastAttack = OppressorMove.NONE;

    /** Set when the current strike is aimed at fodder; it then gets no follow-ups. */
    private boolean fodderStrike;

    /** Remaining free follow-ups in the current burst. */
    private int chainsLeft;
    /** Follow-ups already used in the burst, lengthening the final recovery. */
    private int chainLength;

    /**
     * Current gauge in 0..MAX_INFINITY. It is clamped at 0 in wearInfinity and at MAX_INFINITY
     * when regenerating, but readAdditionalSaveData restores the saved float as is.
     */
    private float infinity = MAX_INFINITY;
    /**
     * Tick before which further strains only broadcast the block event. Wear, particles and sound
     * run at most once per 10 ticks, however many blows land.
     */
    private int strainGate;
    /**
     * Reset by strain and onDamageTaken; infinity regenerates only once it passes 50 ticks.
     */
    private int ticksSinceStrained;
    /**
     * Starts at 200 so a freshly spawned boss may mend at once; the heal in customServerAiStep
     * needs more than 100.
     */
    private int ticksSinceWounded = 200;
    /**
     * Set to 200 when an exposure ends; while it is positive, wearInfinity ignores all wear, so a
     * second break cannot follow straight away.
     */
    private int staggerImmunity;
    /**
     * Exposure countdown; expose keeps the larger of the current and requested lengths, so a
     * shorter exposure never cuts a longer one short.
     */
    private int exposedTicks;
    /**
     * Factor applied to physical hits while exposed: 1.25 after a stun and 1.5 after Hollow
     * Purple. The last expose call sets it, even if it did not lengthen the exposure.
     */
    private float exposedMultiplier = 1.25F;
    /**
     * Ticks left before say accepts an ordinary line. Callers that must speak set it to 0 first,
     * and say sets it back to 120.
     */
    private int speechCooldown;

    /**
     * Last non-allied living attacker whose blow infinity stopped. keepsTarget keeps it as a valid
     * target until provokedUntil, which is 600 ticks after the strain.
     */
    private @Nullable LivingEntity provoker;
    private int provokedUntil;

    /**
     * Per-move cooldowns, set in launch and counted down in customServerAiStep. A move is
     * available once its counter reaches 0 or below.
     */
    private int repelCooldown, blueCooldown, reelCooldown, crushCooldown, flickerCooldown;
    private int bleveCooldown, tossCooldown, redCooldown, maxBlueCooldown;
    private int purpleCooldown, inversionCooldown;

    /** Anchor point and locked direction of the current move. */
    private @Nullable Vec3 movePoint, lockedDir;
    /**
     * Victim carried by Reel or Toss. The tick methods re-read it every tick and stop early once
     * it is null or dead, and releaseHeld clears it on interruption.
     */
    private @Nullable LivingEntity held;
    /**
     * Extra captives: up to three bystanders during Toss, or every caught entity during Inversion.
     */
    private final List<LivingEntity> lifted = new ArrayList<>();

    /**
     * Visual orbs refreshed through holdOrb while a charge lasts. Nulling a field makes the next
     * holdOrb call spawn a fresh orb instead of reusing the old one.
     */
    private @Nullable GravityOrbEntity leftOrb, rightOrb, castOrb;
    /**
     * Per-Spell tick from which it may be picked again, indexed by ordinal. It is created lazily
     * by spellReady() and not saved, so after a load every spell is ready.
     */
    private int[] spellReady;
    /**
     * Start index into the offensive spell list, advanced past each pick so successive casts
     * rotate through the list.
     */
    private int spellCursor;

    /**
     * Skill currently being held for a cast. While it is non-null, startSpell refuses new casts
     * and tickMovement leaves rotation to aimChannel.
     */
    private @Nullable ManasSkill channeling;
    /** Who, if anyone, the chant is being cast at. */
    private @Nullable LivingEntity spellFocus;

    /**
     * Pending attack objects advanced each AI step by their tick methods. An entry is removed when
     * its removeIf lambda returns true after it detonates or expires.
     */
    private final List<Well> wells = new ArrayList<>();
    private final List<Knot> knots = new ArrayList<>();
    private final List<Bolt> bolts = new ArrayList<>();
    private final List<Sphere> spheres = new ArrayList<>();

    public OppressorEntity(EntityType<? extends OppressorEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death, set once per instance.
        this.xpReward = 800;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The MAX_HEALTH value here is a default only: finalizeSpawn and ensureSkills pass the
        // configured maximum to BossSupport.setBase, and awakening adds a total multiplier on top.
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 5000.0)
                .add(Attributes.ARMOR, 20.0)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0)
                .add(Attributes.ATTACK_DAMAGE, 38.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 200.0)
                .add(TensuraAttributes.AURA_REGENERATION_MULTIPLIER, 8.0)
                .add(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, 10.0);
    }

    @Override
    protected Brain.Provider<?> brainProvider() {
        // Only memory types are registered and no sensors, so behaviour comes from the goal
        // selectors rather than brain activities.
        return Brain.provider(List.of(
                MemoryModuleType.HOME, MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY,
                MemoryModuleType.LAST_SLEPT, MemoryModuleType.LAST_WOKEN
        ), List.of());
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win in the goal selector; the combat goal at priority 1 sits above
        // strolling and looking at players.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OppressorCombatGoal(this));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F, 0.4F));
        // Retaliates against whoever hurt him; passing OppressorEntity.class makes the goal ignore
        // damage from other Oppressors.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, OppressorEntity.class));
        // Scans every 10 ticks, without needing sight or a reachable path, for any living entity
        // that passes hunts.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, false, false, this::hunts) {

            @Override
            public boolean canUse() {
                // Searches only when there is no live target, so a new candidate never replaces
                // the current foe mid-fight.
                LivingEntity current = mob.getTarget();
                if (current != null && current.isAlive()) return false;
                return super.canUse();
            }

            @Override
            protected AABB getTargetSearchArea(double distance) {
                double range = TBConfig.OPPRESSOR_HUNT_RADIUS.get();
                // The search box uses the configured hunt radius horizontally but at most 12
                // blocks vertically; a radius of 32 gives inflate(32, 12, 32).
                return mob.getBoundingBox().inflate(range, Math.min(range, 12.0), range);
            }
        });
    }

    public static boolean isMajin(LivingEntity entity) {
        // An entity without an existence storage counts as not majin.
        IExistence e = TensuraStorages.getExistenceFrom(entity);
        return e != null && e.getAlignment() == Alignment.MAJIN;
    }

    /** Hostile to Setsuna, to majin and to Enemies within the hunt radius. Other players are left alone. */
    public boolean hunts(LivingEntity entity) {
        // Exclusions come first: self, the dead, other Oppressors, creative or spectator players
        // and allies. Outside the configured hunt radius nothing is hunted.
        if (entity == this || !entity.isAlive()) return false;
        if (entity instanceof OppressorEntity || ignores(entity) || isAlliedTo(entity)) return false;
        if (entity.distanceToSqr(this) > Mth.square(TBConfig.OPPRESSOR_HUNT_RADIUS.get())) return false;
        // Setsuna and majin are hunted even when they are players; any other player is refused
        // before the Enemy check.
        if (entity instanceof SetsunaEntity) return true;
        if (isMajin(entity)) return true;
        if (entity instanceof Player) return false;
        return entity instanceof Enemy;
    }

    private boolean keepsTarget(LivingEntity target) {
        // Under a subordinate owner the base class's shouldStopTarget decides instead of the rules
        // below.
        if (hasSubordinateOwner()) {
            return !shouldStopTarget(this, target);
        }
        if (!target.isAlive() || ignores(target)) return false;
        // A hard leash: past 64 blocks the target is dropped whatever else applies.
        if (distanceToSqr(target) > 64 * 64) return false;
        // Retaliation, a live provocation window and a mob already targeting him each keep the
        // target before hunt rules are checked.
        if (target == getLastHurtByMob()) return true;
        if (target == provoker && tickCount < provokedUntil) return true;
        if (target instanceof Mob mob && mob.getTarget() == this) return true;
        // Because && binds first, this reads as hunts(target) or (within 48 blocks and Setsuna,
        // majin or an Enemy), letting such foes stay targeted beyond the hunt radius up to 48
        // blocks.
        return hunts(target) || target.distanceToSqr(this) < 48 * 48
                && (target instanceof SetsunaEntity || isMajin(target) || target instanceof Enemy);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every accessor must be defined here before the first get; the defaults describe an
        // unawakened, unexposed phase-0 boss with no move running.
        builder.define(AWAKENED, false);
        builder.define(MOVE, OppressorMove.NONE.id());
        builder.define(PHASE, 0);
        builder.define(EXPOSED, false);
        builder.define(MOVE_SERIAL, 0);
        builder.define(RECOVERY_TICKS, 14);
        builder.define(MOVE_CLOCK, 0);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // The configured maximum replaces the attribute default and he is healed to it, so a fresh
        // spawn starts at full health of the configured size.
        BossSupport.setBase(this, Attributes.MAX_HEALTH, TBConfig.OPPRESSOR_MAX_HEALTH.get(), false);
        setHealth(getMaxHealth());
        // Whether the spawn persists is decided by BossSpawns from the spawn reason.
        BossSpawns.applyPersistence(this, reason);
        return result;
    }

    @Override
    public ResourceLocation getTextureLocation() {
        // The awakened texture already shows from the blindfold release tick of the awakening,
        // before the flag is set.
        return hasUnboundAppearance() ? AWAKENED_TEXTURE : TEXTURE;
    }

    @Override
    public List<ManasSkill> getUniqueSkills() {
        if (isAwakened()) {
            // Suppressor joins the list only once awakened, so dropSkills can hand it out only
            // from the awakened form.
            return List.of(UniqueSkills.OPPRESSOR.get(), UniqueSkills.SUPPRESSOR.get());
        }
        return List.of(UniqueSkills.OPPRESSOR.get());
    }

    @Override
    public boolean canAwaken() {
        // Refused while the AWAKEN move runs, so a second core cannot restart an awakening in
        // progress.
        return isAlive() && !isAwakened() && getMove() != OppressorMove.AWAKEN;
    }

    @Override
    public boolean isAwakened() {
        // Read from synched data so client-side texture and trail logic see the same flag.
        return entityData.get(AWAKENED);
    }

    /** No awakened theme. */
    @Override
    public @Nullable SoundEvent awakenedMusic() {
        // Both awakened hooks return null, so the awakened form plays no music and drops no disc.
        return null;
    }

    @Override
    public @Nullable Item awakenedDisc() {
        return null;
    }

    @Override
    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return 0.0f;
    }

    @Override
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        // The requested tame flag is ignored; the base call always receives false.
        super.setTame(false, applyTamingSideEffects);
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Returning false means no fall damage, which matters because he flies and is flung around
        // during moves.
        return false;
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // The checks run in order: ability-test alliances, then battle telemetry, then a forced
        // Combat Wand target, and only then the usual team rules plus kinship with other
        // Oppressors.
        Boolean testAlliance = BossAbilityTesting.allied(this, entity);
        if (testAlliance != null) return testAlliance;
        Boolean battleAlliance = BattleTelemetry.allied(this, entity);
        if (battleAlliance != null) return battleAlliance;
        if (CombatWand.isForcedTarget(this, entity)) return false;
        return entity instanceof OppressorEntity || super.isAlliedTo(entity);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A Heavy Core starts awakening. On the client the hand also swings with SUCCESS, while
        // the server consumes one core unless the player is in creative mode.
        if (stack.is(Items.HEAVY_CORE)) {
            // When awakening is impossible, the click is consumed with no effect, so the core is
            // not used by other interaction code.
            if (!canAwaken()) return InteractionResult.CONSUME;
            if (!level().isClientSide) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                awaken(false);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean wantsToPickUp(ItemStack stack) {
        // Only cores, and only while awakening is possible; takeCoreFromInventory then looks for a
        // core in his inventory every 10 ticks.
        return stack.is(Items.HEAVY_CORE) && canAwaken();
    }

    public void dropSkills(@Nullable Entity attacker) {
        // Credit goes to the direct attacker if a player, otherwise to the kill-credit player;
        // with neither, nothing is granted.
        Player player = attacker instanceof Player p ? p
                : getKillCredit() instanceof Player killer ? killer : null;
        if (player == null) return;
        boolean learned = false;
        for (ManasSkill skill : getUniqueSkills()) {
            // Skills he does not actually hold are skipped, and each held one rolls separately
            // against the configured percent. With a chance of 25, a roll of nextFloat() * 100 =
            // 24.9 teaches it and 25.0 does not.
            if (SkillAPI.getSkillsFrom(this).getSkill(skill).isEmpty()) continue;
            if (random.nextFloat() * 100.0F < TBConfig.OPPRESSOR_SKILL_DROP_CHANCE.get()) {
                learned |= SkillHelper.learnSkill(player, skill);
            }
        }
        // The level-up sound plays once, only if at least one skill was newly learned.
        if (learned) {
            level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 0.6F);
        }
    }

    public OppressorMove getMove() {
        return OppressorMove.byId(entityData.get(MOVE));
    }

    public int getPhase() {
        return entityData.get(PHASE);
    }

    public int getMoveTicks() {
        // The client has no moveTick, so it reads the replicated MOVE_CLOCK; the server uses its
        // own counter, which is one tick ahead of the t passed into the current tick method.
        return level().isClientSide ? entityData.get(MOVE_CLOCK) : moveTick;
    }

    public boolean isBusy() {
        return getMove() != OppressorMove.NONE;
    }

    public int getRecoveryDuration() {
        return entityData.get(RECOVERY_TICKS);
    }

    /**
     * Animation clock for the current move. A recovery window of any length is compressed
     * into 0..20.
     */
    public int getAnimationTicks() {
        OppressorMove move = getMove();
        if (move == OppressorMove.RECOVER) {
            // Worked example: with a 10-tick recovery at tick 5 this returns 5 * 20 / 10 = 10;
            // Math.max(1, ...) protects against a zero length, and Math.min caps the result at 20.
            return Math.min(20, getMoveTicks() * 20 / Math.max(1, getRecoveryDuration()));
        }
        return getMoveTicks();
    }

    /**
     * True during the last few ticks of a recovery, when movement may resume.
     */
    public boolean canResumeFootwork() {
        // Worked example: a 14-tick recovery frees movement from tick 10. Short windows such as 4
        // ticks use Math.max(2, 0) = 2, so the first two ticks stay still.
        return getMove() == OppressorMove.RECOVER
                && getMoveTicks() >= Math.max(2, getRecoveryDuration() - 4);
    }

    public boolean isStunned() {
        return getMove() == OppressorMove.STUNNED;
    }

    public boolean isExposed() {
        return entityData.get(EXPOSED);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Either key changing means a new move started, including a restart of the same move that
        // only bumped MOVE_SERIAL.
        if (MOVE.equals(key) || MOVE_SERIAL.equals(key)) {
            // Restart the animation clock as soon as the replicated move arrives.
            clientMoveTicks = 0;
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_INFINITY_BLOCK) {
            // The block flash lasts 6 client ticks and counts down in tick(); the event does not
            // reach the base handler.
            clientBlockFlash = 6;
            return;
        }
        super.handleEntityEvent(id);
    }

    // --- flight ------------------------------------------------------

    /**
     * Sets where the airborne body flies and looks; {@link #tickMovement} does the propulsion.
     */
    public void setFlyTarget(@Nullable Vec3 position, @Nullable Vec3 look, double speed) {
        this.flyTarget = position;
        // With no look point he looks at where he is flying.
        this.flyLook = look != null ? look : position;
        this.flySpeed = speed;
    }

    public static boolean ignores(Entity entity) {
        // Creative and spectator players are neither targeted nor hit.
        return entity instanceof Player p && (p.isCreative() || p.isSpectator());
    }

    // --- the infinity engine -----------------------------------------

    @Override
    public void knockback(double strength, double x, double z) {
        // Knockback applies only while exposed; with infinity up, knockback calls are ignored.
        if (!isExposed()) return;
        super.knockback(strength, x, z);
    }

    @Override
    public boolean isPushable() {
        // Ability-test actors cannot be pushed, and others only while exposed.
        return !BossAbilityTesting.isActor(this) && isExposed() && super.isPushable();
    }

    /**
     * Mundane physical damage: physical attacks, or non-magic, non-elemental, non-spiritual
     * projectile, explosion and fall damage.
     */
    public static boolean isPhysical(DamageSource source) {
        // Damage that bypasses invulnerability is never treated as mundane, so infinityStops
        // cannot refuse it.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Anything Tensura marks as a physical attack counts at once; other projectile, explosion
        // or fall damage counts only if it carries no magic, element or spiritual flag.
        if (TensuraDamageHelper.isPhysicalAttack(source)) return true;
        var tensura = (io.github.manasmods.tensura.damage.TensuraDamageSource) source;
        if (TensuraDamageHelper.isTensuraMagic(source)
                || tensura.tensura$getElement() != null || tensura.tensura$isSpiritual()) return false;
        return source.is(DamageTypeTags.IS_PROJECTILE)
                || source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(DamageTypeTags.IS_FALL);
    }

    public static boolean piercesInfinity(DamageSource source) {
        var tensura = (io.github.manasmods.tensura.damage.TensuraDamageSource) source;
        // Spatial damage, or a barrier bypass level of 3 or more, passes infinity even when it is
        // physical.
        return TensuraDamageHelper.isSpatialDamage(source)
                || tensura.tensura$getBarrierBypassLevel() >= 3.0F;
    }

    public boolean infinityStops(DamageSource source) {
        // While exposed nothing is stopped; otherwise only mundane physical damage that does not
        // pierce is refused.
        if (isExposed() || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return isPhysical(source) && !piercesInfinity(source);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Untracked bosses take damage directly; tracked ones run the same hurtBoss through
        // BattleTelemetry.damage, which receives the source, amount and callback.
        if (!BattleTelemetry.tracked(this)) return hurtBoss(source, amount);
        return BattleTelemetry.damage(this, source, amount, () -> hurtBoss(source, amount));
    }

    @Override
    public void heal(float amount) {
        float before = getHealth();
        super.heal(amount);
        // Telemetry gets the requested amount and the health before healing.
        BattleTelemetry.healed(this, amount, before);
    }

    private boolean hurtBoss(DamageSource source, float amount) {
        // Client calls never deal damage; the server decides every hit.
        if (level().isClientSide) return false;
        boolean bypass = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        OppressorMove move = getMove();
        // The awakening and phase-shift moves are untouchable except by invulnerability-bypassing
        // damage.
        if (!bypass && (move == OppressorMove.AWAKEN || move == OppressorMove.PHASE_SHIFT)) return false;
        // A refused hit returns false, so no damage is taken, and it feeds strain with both the
        // credited and the direct entity.
        if (infinityStops(source)) {
            strain(source.getEntity(), source.getDirectEntity(), amount);
            return false;
        }
        // Anything that gets through has its resistance bypass raised to at least 2 before the
        // normal hurt path runs.
        openResistances(source);
        return super.hurt(source, amount);
    }

    /**
     * Raises the source's resistance bypass level to at least 2; higher levels are left untouched.
     */
    public static void openResistances(DamageSource source) {
        // Non-Tensura sources are left unchanged; a level of 3 stays 3, and 0.5 becomes 2.
        if (source instanceof io.github.manasmods.tensura.damage.TensuraDamageSource tensura
                && tensura.tensura$getResistanceBypassLevel() < 2.0F) {
            tensura.tensura$setResistanceBypassLevel(2.0F);
        }
    }

    /** Refuses harm and rebuffs the blow. Never displaces him. */
    public void strain(@Nullable Entity attacker, @Nullable Entity direct, float amount) {
        // Environmental blocks with neither an attacker nor a direct entity do nothing, not even
        // the flash.
        if (attacker == null && direct == null) return;
        // Provokes only living, non-allied attackers that are not creative or spectator; the
        // current target is replaced only if it is missing or dead.
        if (attacker instanceof LivingEntity living && living != this && !ignores(living)) {
            if (!isAlliedTo(living)) {
                provoker = living;
                provokedUntil = tickCount + 600;
                if (getTarget() == null || !getTarget().isAlive()) setTarget(living);
            }
            // A bare melee blow rebounds on the wielder.
            if (direct == attacker && living.distanceToSqr(this) < 16.0) {
                Vec3 push = living.position().subtract(position()).multiply(1, 0, 1);
                // An attacker standing exactly on his horizontal position gets no push, because
                // the vector cannot be normalized.
                if (push.lengthSqr() > 1.0E-4) {
                    push = push.normalize().scale(0.55);
                    living.push(push.x, 0.12, push.z);
                    living.hurtMarked = true;
                }
            }
        }
        // The client flash fires on every refused hit, before the gate, even when the effects and
        // wear below are throttled.
        level().broadcastEntityEvent(this, EVENT_INFINITY_BLOCK);
        if (tickCount < strainGate) return;
        strainGate = tickCount + 10;
        ticksSinceStrained = 0;

        // Effects appear 55% of the way from the middle of the direct entity toward his chest, or
        // at the chest when there is no direct entity.
        Vec3 at = direct != null
                ? direct.position().add(0, direct.getBbHeight() * 0.5, 0).lerp(chest(), 0.55)
                : chest();
        particles(PALE_DUST, at, 10, 0.20, 0);
        particles(ParticleTypes.END_ROD, at, 3, 0.1, 0.02);
        GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, at, 1.4F, PALE_RGB, 8, 0);
        sound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0F, 1.6F + random.nextFloat() * 0.3F);
        if (attacker instanceof Player && random.nextInt(6) == 0) say("infinity");

        // Wear is 35% of the amount scaled so that 600 damage equals 100, then clamped to 1..4. A
        // 60-damage blow wears 3.5, a 10-damage blow 1 and a 1000-damage blow 4, so at least 25
        // throttled strains empty a full gauge outside doubled windows.
        wearInfinity(Mth.clamp(amount / 600.0F * 100.0F * 0.35F, 1.0F, 4.0F));
    }

    public void onDamageTaken(DamageSource source, float amount) {
        ticksSinceStrained = 0;
        ticksSinceWounded = 0;
        // Real damage wears far harder: 100 damage on 5000 max health wears 100 / 5000 * 100 * 5 =
        // 10 points.
        wearInfinity(amount / getMaxHealth() * 100.0F * 5.0F);
    }

    private void wearInfinity(float wear) {
        OppressorMove move = getMove();
        // No wear during stagger immunity, exposure, awakening or a phase shift; recovering,
        // casting and Hollow Purple double it.
        if (staggerImmunity > 0 || isExposed()
                || move == OppressorMove.AWAKEN || move == OppressorMove.PHASE_SHIFT) return;
        if (move == OppressorMove.RECOVER || move == OppressorMove.CAST
                || move == OppressorMove.HOLLOW_PURPLE) wear *= 2.0F;
        infinity = Math.max(0, infinity - wear);
        // Reaching zero breaks infinity into an INFINITY_BREAK-tick stun.
        if (infinity <= 0) stun(INFINITY_BREAK, "infinity_broken");
    }

    private void stun(int ticks, String line) {
        // A stun cancels any channel, captives and remaining chain before switching move, so no
        // grab or follow-up outlives it.
        dropChannel();
        releaseHeld();
        chainsLeft = 0;
        chainLength = 0;
        stunDuration = ticks;
        // He is exposed for the whole stun at a 1.25 physical damage factor; exposure ending later
        // refills the gauge.
        expose(ticks, 1.25F);
        startMove(OppressorMove.STUNNED);
        // Keeps 20% of current velocity so the break stops him mid-flight rather than sliding on.
        setDeltaMovement(getDeltaMovement().scale(0.2));

        sound(SoundEvents.GLASS_BREAK, 1.6F, 0.5F);
        sound(SoundEvents.BEACON_DEACTIVATE, 1.4F, 1.4F);
        particles(PALE_DUST, chest(), 50, 0.7, 0.05);
        GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, chest(), 3.0F, PALE_RGB, 12, 0.6F);
        speechCooldown = 0;
        say(line);
    }

    private void expose(int ticks, float multiplier) {
        // Taking the larger length means a Purple exposure during a stun, or the reverse, never
        // shortens the window.
        exposedTicks = Math.max(exposedTicks, ticks);
        exposedMultiplier = multiplier;
        entityData.set(EXPOSED, true);
    }

    private void releaseHeld() {
        // Only references are dropped; nulled orbs are not refreshed any more, and the next
        // holdOrb spawns new ones.
        held = null;
        lifted.clear();
        leftOrb = null;
        rightOrb = null;
        castOrb = null;
    }

    public boolean allowSpiritual() {
        OppressorMove move = getMove();
        // Spiritual damage is allowed except during the awakening and phase-shift moves.
        return move != OppressorMove.AWAKEN && move != OppressorMove.PHASE_SHIFT;
    }

    public float adjustIncomingDamage(DamageSource source, float amount) {
        // Invulnerability-bypassing damage is left untouched by both multiplier and cap.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;

        OppressorMove move = getMove();
        if (move == OppressorMove.AWAKEN || move == OppressorMove.PHASE_SHIFT) return 0;

        amount *= resistanceMultiplier(source);
        // After resistance scaling, a hit is capped at the configured fraction of max health; with
        // a fraction of 0.05 and 5000 max health, no hit exceeds 250.
        return Math.min(amount, getMaxHealth() * TBConfig.OPPRESSOR_MAX_DAMAGE_PER_HIT.get().floatValue());
    }

    private float resistanceMultiplier(DamageSource source) {
        boolean awakened = isAwakened();
        boolean physical = isPhysical(source);
        // While exposed, physical hits skip every resistance below and use the exposure factor,
        // 1.25 or 1.5.
        if (physical && isExposed()) return exposedMultiplier;

        if (TensuraDamageHelper.isGravityDamage(source)) {
            // Awakened, gravity damage is fully nullified; otherwise BossSupport.bypassed decides
            // from the source and the 0.25 factor.
            return awakened ? 0.0F : BossSupport.bypassed(source, 0.25F);
        }
        // Physical damage reaching this point has already passed infinity and is halved, or cut to
        // 35% when awakened.
        if (physical) return awakened ? 0.35F : 0.50F;

        // Other categories take the lowest matching factor instead of stacking; unawakened spatial
        // magic gets 0.85, not 0.85 * 0.85.
        float multiplier = 1.0F;
        if (TensuraDamageHelper.isSpatialDamage(source)) {
            multiplier = Math.min(multiplier, awakened ? 0.70F : 0.85F);
        }
        if (TensuraDamageHelper.isTensuraMagic(source)) {
            multiplier = Math.min(multiplier, awakened ? 0.70F : 0.85F);
        }
        if (TensuraDamageHelper.isSpiritual(source)) {
            multiplier = Math.min(multiplier, awakened ? 0.75F : 0.90F);
        }
        return multiplier;
    }

    // --- damage and targeting ----------------------------------------

    public float baseDamage() {
        // Worked example: attack 38 with a config multiplier of 1.0 gives 38, or 57 awakened; the
        // moves scale from this figure.
        float awakened = isAwakened() ? 1.5F : 1.0F;
        return (float) (getAttributeValue(Attributes.ATTACK_DAMAGE)
                * TBConfig.OPPRESSOR_DAMAGE_MULTIPLIER.get() * awakened);
    }

    /**
     * Builds a damage source of the given type with resistance and barrier bypass levels.
     * Awakened, the resistance bypass is at least 1.
     */
    private DamageSource source(ResourceKey<DamageType> type, float resistanceBypass, float barrierBypass) {
        DamageSource source = damageSources().source(type, this);
        var tensura = (io.github.manasmods.tensura.damage.TensuraDamageSource) source;
        // Awakened, every damage source carries at least resistance bypass 1; the levels are set
        // only when positive.
        float bypass = Math.max(resistanceBypass, isAwakened() ? 1.0F : 0.0F);
        if (bypass > 0) tensura.tensura$setResistanceBypassLevel(bypass);
        if (barrierBypass > 0) tensura.tensura$setBarrierBypassLevel(barrierBypass);
        return source;
    }

    /**
     * Clears the victim's invulnerability frames first, so consecutive hits of a move all land.
     */
    /* package */ void gravityHit(LivingEntity victim, float amount, ResourceKey<DamageType> type) {
        // Clearing invulnerableTime lets several hits of the same move land inside the usual
        // invulnerability window, such as repeated Blue or Max Blue ticks.
        victim.invulnerableTime = 0;
        victim.hurt(source(type, 0, 0), amount);
    }

    public boolean canHit(LivingEntity living) {
        // A subordinate owner's veto comes first and then ability-test rules; battle telemetry,
        // when it has an opinion, decides only by alliance and liveness.
        if (!permitsSubordinateAttack(living)) return false;
        if (BossAbilityTesting.isActor(this)) return BossAbilityTesting.canHit(this, living);
        Boolean battleAlliance = BattleTelemetry.allied(this, living);
        if (battleAlliance != null) return !battleAlliance && living.isAlive();
        // A forced Combat Wand target can be hit even if it would otherwise count as allied.
        if (CombatWand.isForcedTarget(this, living)) return true;
        // Without overrides he never hits himself, the dead, other Oppressors, allies or creative
        // and spectator players.
        return living != this && living.isAlive()
                && !(living instanceof OppressorEntity) && !isAlliedTo(living) && !ignores(living);
    }

    private static void shove(Entity entity, Vec3 velocity) {
        // The velocity replaces the current one; hurtMarked makes the server send it to clients so
        // players feel the shove.
        entity.setDeltaMovement(velocity);
        entity.hurtMarked = true;
        entity.hasImpulse = true;
    }

    private void weigh(LivingEntity victim, int ticks, int amplifier) {
        // Burden at the given amplifier plus slowness one level stronger; Burden shows its icon
        // while slowness shows neither particles nor icon.
        victim.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN),
                ticks, amplifier, false, true, true), this);
        victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, amplifier + 1,
                false, false, true), this);
    }

    public boolean isPinned(@Nullable LivingEntity target) {
        // Pin state lives in the throws tracker; crush and follow-up choices read it.
        return throwsTracker.isPinned(target);
    }

    // --- boss bar ----------------------------------------------------

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // A new display name invalidates the cached percentage so the bar name is rebuilt with it.
        postedInfinity = Integer.MIN_VALUE;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Ability-test actors show no boss bar.
        if (!BossAbilityTesting.isActor(this)) bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    private void updateBossBar() {
        OppressorMove move = getMove();
        // The bar shows while he has a target or while awakening plays out, and hides otherwise.
        bossEvent.setVisible(getTarget() != null || move == OppressorMove.AWAKEN);
        bossEvent.setProgress(getMaxHealth() <= 0 ? 0 : getHealth() / getMaxHealth());

        boolean exposed = isExposed();
        // White marks exposure; otherwise purple when awakened and blue before.
        bossEvent.setColor(exposed ? BossEvent.BossBarColor.WHITE
                : isAwakened() ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.BLUE);

        // Only rebuild the name when the displayed percentage changes.
        int percent = exposed ? 0 : Math.round(infinity);
        // Exposure reads as 0% whatever the gauge holds.
        if (percent == postedInfinity) return;
        postedInfinity = percent;
        bossEvent.setName(Component.empty()
                .append(getDisplayName().copy())
                .append(Component.literal("  "))
                .append(Component.translatable("tensuraallthebosses.oppressor.infinity")
                        .withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" " + percent + "%")
                        .withStyle(ChatFormatting.AQUA)));
    }

    // --- server tick -------------------------------------------------

    @Override
    public void tick() {
        // Only the client counts the animation clock and block flash here; server logic runs in
        // customServerAiStep.
        super.tick();
        if (level().isClientSide) {
            clientMoveTicks++;
            if (clientBlockFlash > 0) clientBlockFlash--;
            tickTrail();
        }
    }

    /**
     * Records afterimage positions while awakened or flickering, and adds hover particles
     * beneath the awakened body.
     */
    private void tickTrail() {
        // The reference check seeds the trail anchor once on the client.
        if (lastTrail == Vec3.ZERO) lastTrail = position();

        // A jump of more than five blocks is a teleport; reset the trail instead of drawing it.
        double moved = position().distanceToSqr(lastTrail);
        if (moved > 25.0) {
            afterimages.clear();
            lastTrail = position();
        } else if (moved > 0.05
                && (isAwakened() || getMove() == OppressorMove.FLICKER)) {
            // Newest positions go first, and at most eight afterimages are kept.
            afterimages.addFirst(position());
            while (afterimages.size() > 8) afterimages.removeLast();
            lastTrail = position();
        } else if (!afterimages.isEmpty() && tickCount % 3 == 0) {
            afterimages.removeLast();
        }

        // Awakened he hovers, so mark the air under him.
        if (isAwakened() && getMove() != OppressorMove.AWAKEN && tickCount % 2 == 0) {
            // Portal particles spawn at a random point 0.8 to 2.2 blocks from his feet on
            // alternate ticks, except while the awakening plays.
            double a = random.nextDouble() * Math.PI * 2;
            double r = 0.8 + random.nextDouble() * 1.4;
            level().addParticle(ParticleTypes.REVERSE_PORTAL,
                    getX() + Math.cos(a) * r, getY() + 0.1, getZ() + Math.sin(a) * r,
                    0, 0.06, 0);
        }
    }

    @Override
    protected void customServerAiStep() {
        // Ability-test actors skip the whole AI step; tickAbilityTest drives them instead.
        if (BossAbilityTesting.isActor(this)) return;
        super.customServerAiStep();
        // Every countdown stops at 0, so the can* checks treat 0 and below as ready.
        if (staggerImmunity > 0) staggerImmunity--;
        if (speechCooldown > 0) speechCooldown--;
        if (repelCooldown > 0) repelCooldown--;
        if (blueCooldown > 0) blueCooldown--;
        if (reelCooldown > 0) reelCooldown--;
        if (crushCooldown > 0) crushCooldown--;
        if (flickerCooldown > 0) flickerCooldown--;
        if (bleveCooldown > 0) bleveCooldown--;
        if (tossCooldown > 0) tossCooldown--;
        if (redCooldown > 0) redCooldown--;
        if (maxBlueCooldown > 0) maxBlueCooldown--;
        if (purpleCooldown > 0) purpleCooldown--;
        if (inversionCooldown > 0) inversionCooldown--;
        // The idle gap counts only while no move runs, so it delays the next move after a recovery
        // has ended.
        if (idleDelay > 0 && !isBusy()) idleDelay--;

        ticksSinceWounded++;

        // When exposure runs out, infinity returns full and 200 ticks of stagger immunity follow.
        if (exposedTicks > 0 && --exposedTicks == 0) {
            entityData.set(EXPOSED, false);
            infinity = MAX_INFINITY;
            staggerImmunity = 200;
            sound(SoundEvents.BEACON_ACTIVATE, 1.0F, 1.8F);
            particles(PALE_DUST, chest(), 24, 0.8, 0);
            GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, chest(), 2.2F, PALE_RGB, 10, 0);
        }

        // Regeneration starts after 50 ticks without a strain or wound: 0.5 per tick takes 200
        // ticks from empty to full, 0.75 awakened about 134.
        if (++ticksSinceStrained > 50 && !isExposed()) {
            infinity = Math.min(MAX_INFINITY, infinity + (isAwakened() ? 0.75F : 0.5F));
        }

        // Upkeep runs every step so missing skills, energy, soul capacity or a carried core are
        // picked up as soon as possible.
        ensureSkills();
        refillPool();
        raiseSoul();
        takeCoreFromInventory();

        LivingEntity target = getTarget();
        // Invalid targets are dropped; the first valid player or Setsuna target triggers the
        // greeting once.
        if (target != null && !keepsTarget(target)) {
            setTarget(null);
        } else if (target != null && !greeted && (target instanceof Player || target instanceof SetsunaEntity)) {
            greeted = true;
            say(target instanceof SetsunaEntity ? "engage_setsuna" : "engage");
        }

        // Once a second after five unwounded seconds he mends; faster when he has no target.
        if (tickCount % 20 == 0 && ticksSinceWounded > 100 && getHealth() < getMaxHealth()) {
            heal(getMaxHealth() * (getTarget() == null ? 0.010F : 0.004F));
        }

        // Order matters here. The field runs before movement, tickChannel before tickMove so
        // tickCasting sees a release from the same tick, checkPhase before tickMove so a new phase
        // shift ticks at once, and the boss bar last so it shows the final state.
        tickInfinityField();
        tickMovement();
        tickChannel();
        throwsTracker.tick();
        tickWells();
        tickKnots();
        tickBolts();
        tickSpheres();
        checkPhase();
        tickMove();
        updateBossBar();
    }

    /**
     * Slows projectiles closing in on him while infinity is up; awakened, also slows nearby foes
     * and drags airborne ones down.
     */
    private void tickInfinityField() {
        // Arrows and thrown projectiles inside 2.2 blocks that are still closing on his chest
        // (positive dot product) keep only 5% of their velocity each tick; his own are excluded.
        if (!isExposed()) {
            AABB box = getBoundingBox().inflate(2.2);
            for (Projectile shot : level().getEntitiesOfClass(Projectile.class, box,
                    p -> p.getOwner() != this
                            && (p instanceof AbstractArrow || p instanceof ThrowableProjectile))) {
                Vec3 velocity = shot.getDeltaMovement();
                if (velocity.lengthSqr() > 1.0E-4
                        && velocity.dot(chest().subtract(shot.position())) > 0) {
                    shove(shot, velocity.scale(0.05));
                    if (tickCount % 4 == 0) particles(PALE_DUST, shot.position(), 2, 0.05, 0);
                }
            }
        }

        // Awakened only, every 10 ticks: foes within 10 blocks that are the target or hunted get
        // short slowness, unless they are already being thrown.
        if (!isAwakened() || tickCount % 10 != 0) return;
        for (LivingEntity near : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(10.0), this::canHit)) {
            if (near != getTarget() && !hunts(near)) continue;
            if (throwsTracker.isFlying(near)) continue;
            near.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0, false, false, true), this);
            // Airborne foes not already falling faster than 0.5 per tick are dragged down by 0.30
            // per pass.
            if (!near.onGround() && !near.isNoGravity() && near.getDeltaMovement().y > -0.5) {
                shove(near, near.getDeltaMovement().add(0, -0.30, 0));
            }
        }
    }

    private void checkPhase() {
        // A dying boss does not shift phase, nor does one already awakening or shifting.
        if (isDeadOrDying()) return;
        OppressorMove move = getMove();
        if (move == OppressorMove.AWAKEN || move == OppressorMove.PHASE_SHIFT) return;

        float fraction = getHealth() / getMaxHealth();
        // Worked example: 70% health is phase 0, 50% phase 1 and 30% phase 2; because lower phases
        // return early, healing never lowers the phase.
        int phase = fraction > 0.66F ? 0 : fraction > 0.33F ? 1 : 2;
        if (phase <= getPhase()) return;

        entityData.set(PHASE, phase);
        // A phase change interrupts everything in progress, as a stun does, before starting the
        // phase-shift move.
        dropChannel();
        releaseHeld();
        chainsLeft = 0;
        chainLength = 0;
        startMove(OppressorMove.PHASE_SHIFT);
        speechCooldown = 0;
        say(phase == 1 ? "phase_two" : "phase_three");
    }

    public void startMove(OppressorMove move) {
        // Telemetry sees every move change, including NONE and RECOVER.
        BattleTelemetry.move(this, move);
        entityData.set(MOVE, move.id());
        // Bumping the serial together with MOVE makes the client reset its clock even when the
        // same move restarts.
        entityData.set(MOVE_SERIAL, entityData.get(MOVE_SERIAL) + 1);
        // The server clock and its synched mirror both restart from 0.
        moveTick = 0;
        entityData.set(MOVE_CLOCK, 0);
    }

    private void recover(int baseTicks) {
        // Recovery ends any captives and chain, so nothing carries over into the next move.
        releaseHeld();
        chainsLeft = 0;
        chainLength = 0;
        // The base length is scaled by phase: base 16 gives 16, 13 or 10 ticks in phases 0, 1 and
        // 2 (16 * 0.8 = 12.8 rounds to 13), and Math.max keeps at least 1.
        recoverDuration = Math.max(1, Math.round(baseTicks * RECOVERY_SCALE[getPhase()]));
        entityData.set(RECOVERY_TICKS, recoverDuration);
        startMove(OppressorMove.RECOVER);
    }

    /** Ticks to wait after a recovery before the next move. */
    public int getIdleDelay() {
        return idleDelay;
    }

    public OppressorMove getLastAttack() {
        return lastAttack;
    }

    public boolean isFodder(LivingEntity target) {
        // Fodder status is decided by BossSupport; setFodderStrike records it for the next strike.
        return BossSupport.isFodder(target);
    }

    public void setFodderStrike(boolean fodderStrike) {
        this.fodderStrike = fodderStrike;
    }

    /**
     * Cooldown gates used by the combat goal and followUp; each becomes true once its counter has
     * run down to 0.
     */
    public boolean canRepel() { return repelCooldown <= 0; }
    public boolean canBlue() { return blueCooldown <= 0; }
    public boolean canReel() { return reelCooldown <= 0; }
    public boolean canCrush() { return crushCooldown <= 0; }
    public boolean canFlicker() { return flickerCooldown <= 0; }
    public boolean canBleve() { return bleveCooldown <= 0; }
    public boolean canToss() { return tossCooldown <= 0; }
    public boolean canRed() { return redCooldown <= 0; }

    /** Awakened-only moves. */
    public boolean canMaxBlue() { return isAwakened() && maxBlueCooldown <= 0; }
    /**
     * Awakened-only moves also need the awakened flag, so their cooldowns set in finishAwakening
     * start them staggered.
     */
    public boolean canPurple() { return isAwakened() && purpleCooldown <= 0; }
    public boolean canInvert() { return isAwakened() && inversionCooldown <= 0; }

    /** Whether a spell could be cast right now. */
    public boolean hasSpellReady(@Nullable LivingEntity foe) {
        // pickSpell advances spellCursor when it returns an offensive spell, so checking also
        // moves the rotation on.
        return pickSpell(foe) != null;
    }

    /**
     * Starts a move and grants follow-ups, except when testing, striking fodder, casting or
     * firing Hollow Purple.
     */
    public boolean beginMove(OppressorMove move, @Nullable LivingEntity target) {
        // A launch that fails (no target, or no castable spell) leaves cooldowns and chain state
        // unchanged.
        if (!launch(move, target)) return false;
        chainLength = 0;
        boolean chains = !BossAbilityTesting.isActor(this)
                && !fodderStrike && move != OppressorMove.CAST && move != OppressorMove.HOLLOW_PURPLE;
        // Follow-ups are phase plus 1, or plus 2 awakened: an awakened phase-2 opener may chain
        // four more moves.
        chainsLeft = chains ? getPhase() + (isAwakened() ? 2 : 1) : 0;
        return true;
    }

    private boolean launch(OppressorMove move, @Nullable LivingEntity target) {
        // Each cooldown is set when the move starts and shrinks by phase; unawakened Blue in phase
        // 2 waits 160 - 50 = 110 ticks.
        int phase = getPhase();
        boolean awake = isAwakened();
        switch (move) {
            case CAST -> {
                // A cast counts as launched only once a spell is actually being held.
                if (!startSpell(target)) return false;
            }
            case REPEL -> repelCooldown = 110 - 20 * phase;
            case BLUE -> {
                // Moves that need a target fail before touching their cooldown, so a failed
                // attempt costs nothing.
                if (target == null) return false;
                blueCooldown = (awake ? 120 : 160) - 25 * phase;
            }
            case REEL -> {
                if (target == null) return false;
                reelCooldown = 150 - 25 * phase;
            }
            case CRUSH -> crushCooldown = 140 - 25 * phase;
            case FLICKER -> {
                if (target == null) return false;
                flickerCooldown = 90 - 15 * phase;
            }
            case BLEVE -> bleveCooldown = 200 - 35 * phase;
            case TOSS -> {
                if (target == null) return false;
                tossCooldown = 160 - 25 * phase;
            }
            case RED -> {
                if (target == null) return false;
                redCooldown = (awake ? 90 : 140) - 20 * phase;
            }
            case MAX_BLUE -> maxBlueCooldown = 360 - 50 * phase;
            case HOLLOW_PURPLE -> purpleCooldown = 600 - 80 * phase;
            case INVERSION -> inversionCooldown = 300 - 40 * phase;
            default -> {}
        }
        // Per-move anchors and captives are cleared before every start, so no move inherits
        // another's lock point or victim.
        movePoint = null;
        lockedDir = null;
        releaseHeld();
        startMove(move);
        lastAttack = move;
        return true;
    }

    /** Called when a chainable move completes its window. */
    private void chainOrRecover(OppressorMove finished, int baseRecover) {
        LivingEntity target = getTarget();
        // A chain continues only with follow-ups left and a live target within 28 blocks;
        // otherwise the burst ends in recovery.
        if (chainsLeft > 0 && target != null && target.isAlive() && distanceTo(target) < 28) {
            OppressorMove next = followUp(finished, target);
            // Follow-ups go through launch, not beginMove, so the chain counters are carried on
            // rather than reset.
            if (next != null && launch(next, target)) {
                chainsLeft--;
                chainLength++;
                if (chainLength >= 2 && random.nextInt(3) == 0) say("chain");
                return;
            }
        }
        // Each follow-up used adds 6 ticks to the base recovery before phase scaling: Blue after
        // three follow-ups recovers from 16 + 18 = 34.
        int extra = chainLength * 6;
        chainsLeft = 0;
        chainLength = 0;
        recover(baseRecover + extra);
    }

    /**
     * Weight of Red as a follow-up: the close weight within 8 blocks, 1 up to 12, none beyond.
     */
    public static int redWeight(int closeWeight, double distance) {
        // Worked example: at 10 blocks the close weight is replaced by 1, and past 12 blocks Red
        // gets weight 0.
        if (distance <= 8.0) return closeWeight;
        if (distance <= 12.0) return 1;
        return 0;
    }

    /**
     * Only moves off cooldown are added, with weights that favour combinations suited to the
     * finished move; chainOrRecover falls back to recovery when the pick is null.
     */
    private @Nullable OppressorMove followUp(OppressorMove finished, LivingEntity target) {
        boolean pinned = isPinned(target);
        boolean awake = isAwakened();
        double distance = distanceTo(target);
        WeightedMoves<OppressorMove> options = new WeightedMoves<>(finished);

        switch (finished) {
            case REPEL, FLICKER -> {
                // A pinned target doubles Red's close weight and makes Crush available from a
                // repel or flicker opener.
                if (canRed()) options.add(OppressorMove.RED, redWeight(pinned ? 6 : 3, distance));
                if (canBlue()) options.add(OppressorMove.BLUE, 3);
                if (finished == OppressorMove.REPEL && canFlicker() && distance > 5) options.add(OppressorMove.FLICKER, 3);
                if (canCrush() && pinned) options.add(OppressorMove.CRUSH, 4);
            }
            case BLUE, MAX_BLUE -> {
                if (canToss()) options.add(OppressorMove.TOSS, 5);
                if (canRed()) options.add(OppressorMove.RED, redWeight(5, distance));
                if (canReel() && distance > 4) options.add(OppressorMove.REEL, 2);
                // Inversion is offered only awakened and within 12 blocks, after Blue or Max Blue.
                if (awake && canInvert() && distance < 12) options.add(OppressorMove.INVERSION, 3);
            }
            case REEL, TOSS -> {
                // After a lift or throw, Crush weighs 6 on a pinned target against 3 otherwise.
                if (canCrush()) options.add(OppressorMove.CRUSH, pinned ? 6 : 3);
                if (canRed()) options.add(OppressorMove.RED, redWeight(pinned ? 5 : 2, distance));
                if (canBleve()) options.add(OppressorMove.BLEVE, 2);
                if (canFlicker() && distance > 6) options.add(OppressorMove.FLICKER, 3);
            }
            case CRUSH, INVERSION -> {
                if (canToss()) options.add(OppressorMove.TOSS, 5);
                if (canReel()) options.add(OppressorMove.REEL, 3);
                if (canBlue()) options.add(OppressorMove.BLUE, 2);
            }
            case BLEVE, RED -> {
                if (canBlue()) options.add(OppressorMove.BLUE, 3);
                if (canFlicker() && distance > 6) options.add(OppressorMove.FLICKER, 4);
                if (canCrush() && pinned) options.add(OppressorMove.CRUSH, 4);
                // Hollow Purple can close a chain only after at least one follow-up, awakened, and
                // beyond 6 blocks.
                if (awake && canPurple() && chainLength >= 1 && distance > 6)
                    options.add(OppressorMove.HOLLOW_PURPLE, 3);
            }
            default -> {}
        }
        return options.pick(random);
    }

    // --- move execution ----------------------------------------------

    private void tickMove() {
        OppressorMove move = getMove();
        if (move == OppressorMove.NONE) return;
        // t is the value before the increment, so each tick method first sees t == 0, while the
        // synched clock already shows 1.
        int t = moveTick++;
        entityData.set(MOVE_CLOCK, moveTick);
        LivingEntity target = getTarget();
        // A dead target is passed on as null, and the move methods handle a missing target.
        if (target != null && !target.isAlive()) target = null;

        switch (move) {
            case CAST -> tickCasting(t);
            case REPEL -> tickRepel(t, target);
            case BLUE -> tickBlue(t, target);
            case REEL -> tickReel(t, target);
            case CRUSH -> tickCrush(t, target);
            case FLICKER -> tickFlicker(t, target);
            case BLEVE -> tickBleve(t, target);
            case TOSS -> tickToss(t, target);
            case RED -> tickRed(t, target);
            case MAX_BLUE -> tickMaxBlue(t, target);
            case HOLLOW_PURPLE -> tickPurple(t, target);
            case INVERSION -> tickInversion(t);
            case STUNNED -> tickStunned(t);
            case PHASE_SHIFT -> tickPhaseShift(t);
            case AWAKEN -> tickAwaken(t);
            default -> {}
        }

        // If the tick method switched or restarted the move (a cast finishing itself, a stun, a
        // phase shift), its own duration no longer applies.
        if (getMove() != move || moveTick == 0) return;
        int duration = switch (move) {
            case STUNNED -> stunDuration;
            case RECOVER -> recoverDuration;
            default -> move.duration();
        };
        // A non-positive duration leaves the move running until its tick method or another event
        // ends it.
        if (duration > 0 && moveTick >= duration) finishMove(move);
    }

    private void finishMove(OppressorMove move) {
        switch (move) {
            // Casts and Hollow Purple go straight to recovery and never chain.
            case CAST -> recover(10);
            case REPEL, FLICKER, BLEVE, RED -> chainOrRecover(move, 14);
            case BLUE, REEL, CRUSH, TOSS -> chainOrRecover(move, 16);
            case MAX_BLUE -> chainOrRecover(move, 22);
            case HOLLOW_PURPLE -> recover(30);
            case INVERSION -> chainOrRecover(move, 20);
            // Stun and phase shift end with no recovery, so the next move can start immediately.
            case STUNNED, PHASE_SHIFT -> startMove(OppressorMove.NONE);
            case AWAKEN -> {
                finishAwakening();
                startMove(OppressorMove.NONE);
            }
            case RECOVER -> {
                // Only a finished recovery sets the idle gap for the current phase.
                idleDelay = IDLE_GAP[getPhase()];
                startMove(OppressorMove.NONE);
            }
            default -> startMove(OppressorMove.NONE);
        }
    }

    // --- small helpers -----------------------------------------------

    private Vec3 horizontalForward() {
        // Yaw only, with zero pitch, so hand offsets stay level whatever his head pitch.
        return Vec3.directionFromRotation(0, getYRot());
    }

    private void face(Vec3 vector) {
        if (vector.lengthSqr() < 1.0E-6) return;
        // Uses Minecraft's yaw convention of atan2(z, x) minus 90 degrees, and a pitch that is
        // negative when looking up; a near-zero vector leaves rotation unchanged.
        float yaw = (float) (Mth.atan2(vector.z, vector.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) (-Mth.atan2(vector.y, Math.sqrt(vector.x * vector.x + vector.z * vector.z)) * Mth.RAD_TO_DEG);
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        setXRot(pitch);
    }

    /** Rotates whole-body, horizontal only, so he stays upright. */
    public void faceTarget(@Nullable LivingEntity target) {
        if (target == null) return;
        Vec3 flat = target.position().subtract(position()).multiply(1, 0, 1);
        // Targets within 0.6 blocks horizontally (0.36 squared) are not faced, which avoids
        // spinning on near-zero vectors; pitch halves on each call, easing back to level.
        if (flat.lengthSqr() < 0.36) return;
        float yaw = (float) (Mth.atan2(flat.z, flat.x) * Mth.RAD_TO_DEG) - 90.0F;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        setXRot(getXRot() * 0.5F);
    }

    private Vec3 chest() {
        // Chest sits at 60% of the bounding box height and is the origin for most effects.
        return position().add(0, getBbHeight() * 0.6, 0);
    }

    private static Vec3 heart(LivingEntity target) {
        return target.position().add(0, target.getBbHeight() * 0.5, 0);
    }

    /** Palm position: side 1 = right, side -1 = left; forward in blocks. */
    private Vec3 hand(double side, double forward) {
        Vec3 f = horizontalForward();
        // The right vector is forward rotated a quarter turn: hand(1, 0.9) lies 0.6 blocks right,
        // 0.9 ahead and 0.15 above the chest.
        Vec3 right = new Vec3(-f.z, 0, f.x);
        return chest().add(f.scale(forward)).add(right.scale(side * 0.6)).add(0, 0.15, 0);
    }

    private void particles(ParticleOptions particle, Vec3 pos, int count, double spread, double speed) {
        if (level() instanceof ServerLevel server) {
            server.sendParticles(particle, pos.x, pos.y, pos.z, count, spread, spread, spread, speed);
        }
    }

    private void sound(SoundEvent sound, float volume, float pitch) {
        level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    private void soundAt(Vec3 at, SoundEvent sound, float volume, float pitch) {
        level().playSound(null, at.x, at.y, at.z, sound, SoundSource.HOSTILE, volume, pitch);
    }

    private Vec3 ground(Vec3 at) {
        // Starts half a block up and steps down while the block beneath has no collision, at most
        // 12 steps. Standing at y 70.0 on a block at 69 gives 70; over a deep drop the result is
        // 12 blocks down.
        BlockPos pos = BlockPos.containing(at.x, at.y + 0.5, at.z);
        for (int i = 0; i < 12; i++) {
            BlockPos below = pos.below();
            if (!level().getBlockState(below).getCollisionShape(level(), below).isEmpty()) break;
            pos = below;
        }
        return new Vec3(at.x, pos.getY(), at.z);
    }

    private boolean solidAt(Vec3 at) {
        // True when the block at the point has any collision shape.
        BlockPos pos = BlockPos.containing(at);
        return !level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty();
    }

    private static void ring(ServerLevel server, Vec3 center, double radius, DustParticleOptions dust, int age) {
        // Points scale with radius and are clamped to 10..40: radius 2.5 draws 15 and radius 12
        // draws 40; age turns the ring 0.05 rad per tick.
        int points = Mth.clamp((int) (radius * 6.0), 10, 40);
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2 * i / points + age * 0.05;
            server.sendParticles(dust, center.x + Math.cos(a) * radius, center.y + 0.1,
                    center.z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }

    private void debris(ServerLevel server, Vec3 at, int count, double spread, double speed) {
        // Break particles use the block half a block below; over air nothing is sent.
        BlockPos below = BlockPos.containing(at.x, at.y - 0.5, at.z);
        BlockState state = server.getBlockState(below);
        if (state.isAir()) return;
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                at.x, at.y + 0.2, at.z, count, spread, 0.1, spread, speed);
    }

    private GravityOrbEntity holdOrb(@Nullable GravityOrbEntity orb, GravityOrbEntity.Kind kind, Vec3 pos, float radius) {
        // Reuses the orb unless it is missing or removed, then refreshes its position and size;
        // callers store the result back in their field every tick.
        if (orb == null || orb.isRemoved()) orb = GravityOrbEntity.orb(level(), kind, pos, radius);
        orb.hold(pos, radius);
        return orb;
    }

    // --- movement ----------------------------------------------------

    private void tickMovement() {
        // A subordinate owner's flight control takes precedence over all of this.
        if (subordinateControlsFlight()) return;
        OppressorMove move = getMove();
        // Unawakened he walks under gravity, and pathing stops during moves until the last ticks
        // of a recovery.
        if (!isAwakened()) {
            if (move == OppressorMove.AWAKEN) return;
            setNoGravity(false);
            if (move != OppressorMove.NONE && !canResumeFootwork()) getNavigation().stop();
            return;
        }
        // These moves steer the body themselves, so the flight controller leaves them alone.
        if (move == OppressorMove.AWAKEN || move == OppressorMove.FLICKER
                || move == OppressorMove.PHASE_SHIFT) return;
        // A stun drops an awakened flier: gravity returns until it ends.
        if (move == OppressorMove.STUNNED) {
            setNoGravity(false);
            return;
        }

        // Awakened flight replaces pathing, and clearing fallDistance keeps the hover from
        // building fall damage.
        setNoGravity(true);
        getNavigation().stop();
        fallDistance = 0;

        // The vine check comes before the flight steering, so vines override it.
        if (BossSupport.isVineBound(this)) {
            // Rooted by vines: only vertical motion remains.
            setDeltaMovement(0, getDeltaMovement().y, 0);
            return;
        }

        // Early recovery brakes by half each tick until footwork may resume.
        if (move == OppressorMove.RECOVER && !canResumeFootwork()) {
            setDeltaMovement(getDeltaMovement().scale(0.5));
            return;
        }

        Vec3 dest = flyTarget;
        Vec3 look = flyLook;
        double speed = flySpeed;
        // With no destination he hovers 2.5 blocks above the ground below him at 0.2.
        if (dest == null) {
            dest = ground(position()).add(0, 2.5, 0);
            speed = 0.2;
        }
        // During moves the speed is capped at 0.25 in recovery and 0.08 otherwise.
        if (move != OppressorMove.NONE) {
            // During a move he only drifts slowly.
            speed = Math.min(speed, move == OppressorMove.RECOVER ? 0.25 : 0.08);
        }

        Vec3 delta = dest.subtract(position());
        double dist = delta.length();
        // Inside 0.8 blocks he brakes; otherwise velocity blends 30% per tick toward the wanted
        // one. With speed 0.3 and 5 blocks to go, the wanted speed is 0.3 along delta, capped by
        // the remaining distance.
        if (dist < 0.8) {
            setDeltaMovement(getDeltaMovement().scale(0.5));
        } else {
            Vec3 wanted = delta.normalize().scale(Math.min(speed, dist));
            setDeltaMovement(getDeltaMovement().lerp(wanted, 0.30));
        }

        // While channelling, aimChannel owns rotation, so flight does not turn him.
        if (channeling != null) return;
        LivingEntity target = getTarget();
        if (move != OppressorMove.NONE && target != null) {
            faceTarget(target);
        } else if (look != null) {
            getLookControl().setLookAt(look.x, look.y, look.z);
        }
    }

    // --- Repelling Force ---------------------------------------------

    private void tickRepel(int t, @Nullable LivingEntity target) {
        faceTarget(target);
        // Worked example: awakened in phase 2 the radius is 7 + 2 + 3 = 12 blocks.
        double radius = 7.0 + getPhase() + (isAwakened() ? 3 : 0);
        if (t == 0) {
            sound(SoundEvents.BREEZE_INHALE, 1.8F, 0.5F);
            if (random.nextInt(3) == 0) say("repel");
        }
        // Charge ticks 0..11 pull pale dust inward from the radius toward the chest.
        if (t < REPEL_BURST && level() instanceof ServerLevel server) {
            for (int i = 0; i < 8; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                Vec3 p = chest().add(Math.cos(a) * radius, (random.nextDouble() - 0.4) * 1.5, Math.sin(a) * radius);
                Vec3 v = chest().subtract(p).scale(0.09);
                // A count of 0 makes the server use the offsets as a direction and the last
                // argument as speed, so each mote flies toward his chest.
                server.sendParticles(PALE_DUST, p.x, p.y, p.z, 0, v.x, v.y, v.z, 1.0);
            }
            if (t % 3 == 0) ring(server, ground(position()), radius, BLUE_DUST, t);
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.RED, hand(1, 0.7), 0.10F + 0.03F * t);
        }
        // Everything below fires once, on the burst tick.
        if (t != REPEL_BURST) return;
        castOrb = null;
        sound(SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 2.2F, 0.5F);
        sound(SoundEvents.WARDEN_SONIC_BOOM, 0.8F, 1.5F);
        sound(SoundEvents.GENERIC_EXPLODE.value(), 0.8F, 1.3F);
        GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.WAVE, ground(position()).add(0, 0.1, 0),
                (float) radius, RED_RGB, 12, 0);
        GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, chest(), 4.0F, 0xFF8A8A, 8, 1.2F);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, getX(), getY() + 1.0, getZ(), 1, 0, 0, 0, 0);
            debris(server, position(), 30, radius * 0.4, 0.4);
        }
        // Deals 0.7 of base damage and hurls the current target into a wall while bystanders are
        // flung.
        repelAll(radius, 2.2, 0.7F, target);
    }

    private void repelAll(double radius, double power, float damageScale, @Nullable LivingEntity focus) {
        // The box is a cube, so the distance check trims it to a sphere of the given radius.
        for (Entity entity : level().getEntities(this, getBoundingBox().inflate(radius))) {
            Vec3 rel = entity.position().subtract(position());
            double dist = rel.length();
            if (dist > radius) continue;
            Vec3 flat = rel.multiply(1, 0, 1);
            // An entity straight above or below is pushed forward, since it has no horizontal
            // direction.
            Vec3 dir = flat.lengthSqr() < 1.0E-4 ? horizontalForward() : flat.normalize();

            if (entity instanceof Projectile shot) {
                if (shot.getOwner() == this) continue;
                // Near-still shots are pushed outward at 1.5; moving ones are reversed at 1.3
                // times their speed and given his ownership, which the infinity field and Blue
                // filters then treat as his.
                Vec3 back = shot.getDeltaMovement().lengthSqr() < 0.01
                        ? dir.scale(1.5) : shot.getDeltaMovement().scale(-1.3);
                shot.setOwner(this);
                shove(shot, back);
            } else if (entity instanceof ItemEntity item) {
                shove(item, dir.scale(0.8).add(0, 0.3, 0));
            } else if (entity instanceof LivingEntity living && canHit(living)) {
                if (damageScale > 0) {
                    gravityHit(living, baseDamage() * damageScale + BossSupport.healthShare(living, 0.02F), TensuraDamageTypes.GRAVITY_ELEMENTAL);
                }
                // Force falls off with distance before OppressorThrows.clampSpeed: power 2.2,
                // radius 10 and distance 5 give 2.2 * (1 - 5 / 13) + 0.8, about 2.15.
                double scale = OppressorThrows.clampSpeed(power * (1.0 - dist / (radius + 3.0)) + 0.8);
                // The focus takes 1.3 times base damage when it hits something, bystanders 0.8.
                float impact = baseDamage() * (living == focus ? 1.3F : 0.8F);
                if (living == focus) {
                    // The focus is hurled away from him into a wall.
                    throwsTracker.hurlAtWall(living, position(), Math.max(scale, 1.8), impact);
                } else {
                    throwsTracker.fling(living, dir.add(0, 0.2, 0), scale, impact);
                }
            }
        }
    }

    // --- Blue --------------------------------------------------------

    private void tickBlue(int t, @Nullable LivingEntity target) {
        // Blue charges at the fingertip until BLUE_LOCK, then pulls everything toward a fixed
        // point until BLUE_IMPLODE, where it explodes.
        faceTarget(target);
        if (t == 0) {
            sound(SoundEvents.BEACON_POWER_SELECT, 1.4F, 0.5F);
            say("blue");
        }
        Vec3 fingertip = hand(1, 0.9);

        if (t <= BLUE_LOCK) {
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.BLUE, fingertip, 0.15F + 0.02F * t);
            // The point locks only with a live target; without one movePoint stays null and later
            // ticks do nothing.
            if (target != null && level() instanceof ServerLevel server) {
                if (t % 2 == 0) ring(server, ground(target.position()), 2.5, BLUE_DUST, t);
                if (t == BLUE_LOCK) {
                    // The point leads the target by three ticks of horizontal motion: moving 0.2
                    // blocks per tick puts it 0.6 blocks ahead, 1.3 blocks above the feet.
                    Vec3 lead = target.getDeltaMovement().multiply(1, 0, 1).scale(3.0);
                    movePoint = target.position().add(lead).add(0, 1.3, 0);
                    soundAt(movePoint, SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.6F, 0.5F);
                    castOrb = null;
                }
            }
        } else if (movePoint != null) {
            Vec3 blue = movePoint;
            boolean awake = isAwakened();
            // Worked example: unawakened in phase 1 the pull reaches 9 blocks.
            double reach = 8 + getPhase() + (awake ? 3 : 0);
            if (t < BLUE_IMPLODE) {
                // The orb reaches full size six ticks after the lock.
                float grow = Math.min(1.0F, (t - BLUE_LOCK) / 6.0F);
                castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.BLUE, blue,
                        (awake ? 1.1F : 0.85F) * grow + 0.1F);
                if (level() instanceof ServerLevel server) {
                    Vec3 floor = ground(blue);
                    for (int i = 0; i < 3; i++) {
                        double a = random.nextDouble() * Math.PI * 2;
                        double d = 2 + random.nextDouble() * (reach - 2);
                        Vec3 p = floor.add(Math.cos(a) * d, 0.2, Math.sin(a) * d);
                        BlockState state = server.getBlockState(BlockPos.containing(p.x, p.y - 0.7, p.z));
                        if (state.isAir()) continue;
                        Vec3 v = blue.subtract(p).scale(0.10);
                        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                                p.x, p.y, p.z, 0, v.x, v.y, v.z, 1.0);
                    }
                }
                // Living entities must be hittable; projectiles and items are pulled whoever owns
                // them.
                for (Entity entity : level().getEntities(this, new AABB(blue, blue).inflate(reach))) {
                    Vec3 to = blue.subtract(entity.position().add(0, entity.getBbHeight() * 0.5, 0));
                    double dist = to.length();
                    if (dist > reach) continue;
                    if (entity instanceof LivingEntity living && !canHit(living)) continue;
                    if (entity instanceof LivingEntity || entity instanceof Projectile
                            || entity instanceof ItemEntity) {
                        // Within 0.6 blocks of the centre motion is damped, so entities settle
                        // instead of overshooting.
                        if (dist < 0.6) {
                            shove(entity, entity.getDeltaMovement().scale(0.2));
                        } else {
                            // Worked example: reach 9 at distance 4.5 gives 0.30 + 0.75 * 0.5 =
                            // 0.675, well under the cap of half the distance (2.25).
                            double pull = 0.30 + 0.75 * (1.0 - dist / reach);
                            shove(entity, entity.getDeltaMovement().scale(0.35)
                                    .add(to.normalize().scale(Math.min(pull, dist * 0.5))));
                        }
                        entity.fallDistance = 0;
                        // Every fourth tick, victims within 2.5 blocks of the centre take 18% of
                        // base damage.
                        if (entity instanceof LivingEntity victim && t % 4 == 0 && dist < 2.5) {
                            gravityHit(victim, baseDamage() * 0.18F, TensuraDamageTypes.GRAVITY_ELEMENTAL);
                        }
                    }
                }
                if (t % 4 == 0) soundAt(blue, SoundEvents.PORTAL_AMBIENT, 1.0F, 1.8F);
            } else if (t == BLUE_IMPLODE) {
                // The implosion breaks terrain before dealing damage.
                BossTerrainDamage.destroy(this, blue, awake ? 3.0 : 2.2, BossTerrainDamage.Technique.BLUE);
                castOrb = null;
                soundAt(blue, SoundEvents.GENERIC_EXPLODE.value(), 1.6F, 0.5F);
                soundAt(blue, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 1.6F, 0.6F);
                soundAt(blue, SoundEvents.WARDEN_SONIC_BOOM, 0.7F, 1.8F);
                particles(ParticleTypes.EXPLOSION_EMITTER, blue, 1, 0, 0);
                particles(BLUE_DUST, blue, 50, 1.4, 0);
                GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, blue, 4.5F, BLUE_RGB, 10, 1.8F);
                GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.WAVE, ground(blue).add(0, 0.1, 0), 6.0F, BLUE_RGB, 12, 0);
                for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, new AABB(blue, blue).inflate(3.8), this::canHit)) {
                    // The AABB is a cube, so body centres beyond 3.8 blocks are skipped.
                    if (heart(living).distanceTo(blue) > 3.8) continue;
                    gravityHit(living, baseDamage() * 1.3F + BossSupport.healthShare(living, 0.04F), TensuraDamageTypes.GRAVITY_EXPLODE);
                    throwsTracker.slam(living, 1.4, baseDamage() * 0.5F);
                    weigh(living, 40, awake ? 2 : 1);
                }
            }
        }
    }

    // --- Reel --------------------------------------------------------

    private void tickReel(int t, @Nullable LivingEntity target) {
        // Reel charges for five ticks, yanks the target to his palm, slams it at REEL_SLAM,
        // pauses, lifts it in front until REEL_THROW and hurls it at a wall.
        if (t < REEL_YANK) {
            faceTarget(target);
            if (t == 0) sound(SoundEvents.ILLUSIONER_PREPARE_MIRROR, 1.2F, 0.5F);
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.BLUE, hand(-1, 0.8), 0.20F + 0.05F * t);
            if (target != null) particles(BLUE_DUST, heart(target), 4, 0.3, 0);
            return;
        }
        if (t == REEL_YANK) {
            // The grab needs a live target within 24 blocks and in sight; without one held stays
            // null, and later ticks stop at the check below.
            if (target == null || distanceTo(target) > 24 || !hasLineOfSight(target)) {
                castOrb = null;
                return;
            }
            held = target;
            sound(SoundEvents.TRIDENT_RIPTIDE_3.value(), 1.2F, 0.6F);
            if (random.nextInt(3) == 0) say("reel");
        }
        LivingEntity v = held;
        // A victim that dies or leaves mid-move ends the rest of the sequence silently.
        if (v == null || !v.isAlive()) {
            castOrb = null;
            return;
        }
        faceTarget(v);

        if (t < REEL_SLAM) {
            // Pull toward the palm and stop at the raised hand.
            Vec3 palm = hand(-1, 1.7).subtract(0, v.getBbHeight() * 0.5, 0);
            carry(v, palm, 2.2);
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.BLUE, hand(-1, 0.8), 0.45F);
            tether(hand(-1, 0.8), heart(v), BLUE_DUST);
        } else if (t == REEL_SLAM) {
            castOrb = null;
            gravityHit(v, baseDamage() * 0.8F + BossSupport.healthShare(v, 0.02F), TensuraDamageTypes.GRAVITY_PRESS);
            throwsTracker.slam(v, 2.0, baseDamage() * 0.6F);
            sound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.6F, 0.5F);
        } else if (t < REEL_LIFT) {
            // Pause between the slam and the lift.
        } else if (t < REEL_THROW) {
            // Lift in front of him, then hurl.
            Vec3 up = position().add(horizontalForward().scale(2.2)).add(0, 2.4, 0);
            carry(v, up, 0.8);
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.RED, hand(1, 0.9), 0.15F + 0.06F * (t - REEL_LIFT));
            if (t % 2 == 0) particles(RED_DUST, heart(v), 3, 0.3, 0);
        } else if (t == REEL_THROW) {
            castOrb = null;
            // Fodder takes less from the throw hit, 0.9 of base damage instead of 1.3.
            float scale = fodderStrike ? 0.9F : 1.3F;
            gravityHit(v, baseDamage() * scale + BossSupport.healthShare(v, 0.03F), TensuraDamageTypes.GRAVITY_ELEMENTAL);
            throwsTracker.hurlAtWall(v, position(), 2.4, baseDamage() * 1.4F);
            sound(SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.8F, 0.8F);
            sound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.6F, 0.6F);
            particles(ParticleTypes.EXPLOSION, heart(v), 1, 0, 0);
            GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, heart(v), 2.5F, RED_RGB, 8, 1.0F);
            // Clearing held after the throw lets later ticks of the move do nothing.
            held = null;
        }
    }

    private void carry(LivingEntity victim, Vec3 to, double speed) {
        Vec3 delta = to.subtract(victim.position());
        double dist = delta.length();
        // Speed is capped by both the argument and 60% of the gap: 2 blocks away at a cap of 2.2
        // moves 1.2 this tick; inside 0.25 blocks the victim is held still.
        Vec3 velocity = dist < 0.25 ? Vec3.ZERO : delta.normalize().scale(Math.min(dist * 0.6, speed));
        shove(victim, velocity);
        victim.fallDistance = 0;
    }

    private void tether(Vec3 a, Vec3 b, DustParticleOptions dust) {
        if (!(level() instanceof ServerLevel server)) return;
        // About 1.5 points per block, clamped to 3..20, so long tethers stay sparse.
        int points = Mth.clamp((int) (a.distanceTo(b) * 1.5), 3, 20);
        for (int i = 0; i <= points; i++) {
            Vec3 p = a.lerp(b, (double) i / points);
            server.sendParticles(dust, p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0);
        }
    }

    // --- Crushing --------------------------------------------------

    private static final class Well {
        /**
         * A ground point that drags victims inward during warmup, then presses down once with its
         * stored damage.
         */
        final Vec3 center;
        final float radius;
        final int warmup;
        final float damage;
        int age;
        Well(Vec3 center, float radius, int warmup, float damage) {
            this.center = center; this.radius = radius; this.warmup = warmup; this.damage = damage;
        }
    }

    /**
     * Crush summons the wells at tick 6 and only with a target; the first six ticks only show the
     * charging orb.
     */
    private void tickCrush(int t, @Nullable LivingEntity target) {
        faceTarget(target);
        if (t == 0) {
            sound(SoundEvents.ANVIL_LAND, 1.0F, 0.4F);
            say("oppress");
        }
        if (t < 6) {
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.VOID, hand(1, 0.5).add(0, 0.8, 0), 0.20F + 0.05F * t);
        }
        if (t != 6 || target == null) return;
        castOrb = null;
        boolean pinned = isPinned(target);
        // Extra wells: none for fodder, otherwise 1 plus phase plus 2 awakened, so an awakened
        // phase-1 crush adds 4.
        int extra = fodderStrike ? 0 : 1 + getPhase() + (isAwakened() ? 2 : 0);
        // A pinned target gets a single tight well that lands in 8 ticks; otherwise warmup is 14
        // awakened or 18.
        int warmup = pinned ? 8 : isAwakened() ? 14 : 18;
        float damage = baseDamage() * (pinned ? 1.6F : 1.2F);
        wells.add(new Well(ground(target.position()), pinned ? 2.0F : 2.6F, warmup, damage));

        // Pinned targets get only the first well.
        if (pinned) return;
        Vec3 lead = target.getDeltaMovement().multiply(1, 0, 1);
        // A target moving faster than about 0.063 blocks per tick (0.004 squared) gets one well
        // 3.5 blocks ahead of its path, which uses up one extra.
        if (lead.lengthSqr() > 4.0E-3 && extra > 0) {
            wells.add(new Well(ground(target.position().add(lead.normalize().scale(3.5))),
                    2.4F, warmup + 4, damage));
            extra--;
        }
        // Remaining wells land 3 to 6.5 blocks around the target, each 4 ticks later than the one
        // before.
        for (int i = 0; i < extra; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = 3.0 + random.nextDouble() * 3.5;
            wells.add(new Well(ground(target.position().add(Math.cos(a) * r, 0, Math.sin(a) * r)),
                    2.2F, warmup + 4 + i * 4, damage));
        }
    }

    private void tickWells() {
        if (wells.isEmpty() || !(level() instanceof ServerLevel server)) return;
        // A well returns false while warming up and true once it has pressed, so each well hits
        // once.
        wells.removeIf(well -> {
            int age = well.age++;
            Vec3 c = well.center;
            double r = well.radius;
            if (age < well.warmup) {
                if (age % 2 == 0) ring(server, c, r, VOID_DUST, age);
                server.sendParticles(ParticleTypes.REVERSE_PORTAL, c.x, c.y + 4.0, c.z,
                        3, r * 0.4, 0.6, r * 0.4, 0);
                for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class,
                        new AABB(c, c).inflate(r + 1, 4, r + 1), this::canHit)) {
                    // Warmup drags victims inward horizontally at 0.08 and down at 0.08, keeping
                    // 60% of their horizontal speed.
                    Vec3 in = c.subtract(victim.position()).multiply(1, 0, 1);
                    if (in.length() > r + 1) continue;
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 4, 1, false, false, false), this);
                    if (in.lengthSqr() > 0.1) {
                        shove(victim, victim.getDeltaMovement().multiply(0.6, 1, 0.6)
                                .add(in.normalize().scale(0.08)).add(0, -0.08, 0));
                    }
                }
                return false;
            }
            GravityOrbEntity.burst(server, GravityOrbEntity.Kind.WAVE, c.add(0, 0.1, 0), (float) (r + 2), 0x6A5CFF, 10, 1.0F);
            server.sendParticles(ParticleTypes.EXPLOSION, c.x, c.y + 0.4, c.z, 2, r * 0.3, 0.1, r * 0.3, 0);
            server.sendParticles(VOID_DUST, c.x, c.y + 0.3, c.z, 30, r * 0.5, 0.1, r * 0.5, 0);
            server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, c.x, c.y + 0.2, c.z,
                    8, r * 0.4, 0, r * 0.4, 0.02);
            debris(server, c, 50, r * 0.5, 0.25);
            server.playSound(null, c.x, c.y, c.z, SoundEvents.MACE_SMASH_GROUND_HEAVY, SoundSource.HOSTILE, 1.8F, 0.5F);

            // The press reaches 1 block below to 7 above the centre, so jumping victims are still
            // caught.
            AABB box = new AABB(c.x - r - 1, c.y - 1, c.z - r - 1, c.x + r + 1, c.y + 7, c.z + r + 1);
            for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class, box, this::canHit)) {
                double dx = victim.getX() - c.x;
                double dz = victim.getZ() - c.z;
                // A victim counts as inside when its centre is within the radius plus half its
                // width.
                if (Math.sqrt(dx * dx + dz * dz) > r + victim.getBbWidth() * 0.5) continue;
                gravityHit(victim, well.damage + BossSupport.healthShare(victim, 0.030F), TensuraDamageTypes.GRAVITY_PRESS);
                // The victim is driven down, burdened and pinned for 30 ticks, which boosts Crush
                // and Red weights in followUp.
                shove(victim, new Vec3(0, -2.0, 0));
                weigh(victim, 50, isAwakened() ? 2 : 1);
                throwsTracker.pin(victim, 30);
            }
            return true;
        });
    }

    // --- Flicker -----------------------------------------------------

    private void tickFlicker(int t, @Nullable LivingEntity target) {
        // Flicker teleports on tick 0; without a target, or with no clear spot, he stays where he
        // is and still runs the blast at tick 4.
        if (t == 0) {
            particles(PALE_DUST, chest(), 24, 0.4, 0);
            particles(ParticleTypes.REVERSE_PORTAL, chest(), 20, 0.3, 0.08);
            GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, chest(), 1.6F, PALE_RGB, 6, 0);
            sound(SoundEvents.CHORUS_FRUIT_TELEPORT, 1.2F, 0.5F);
            if (target == null) return;
            Vec3 behind = behind(target);
            if (behind == null) return;
            teleportTo(behind.x, behind.y, behind.z);
            setDeltaMovement(Vec3.ZERO);
            faceTarget(target);
            particles(PALE_DUST, chest(), 24, 0.4, 0);
            GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, chest(), 1.6F, PALE_RGB, 6, 0);
            return;
        }
        faceTarget(target);
        // Three ticks charge a red orb, then tick 4 hits and flings everything within 3.4 blocks.
        if (t < 4) {
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.RED, hand(1, 0.9), 0.15F * t);
        } else if (t == 4) {
            castOrb = null;
            sound(SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.6F, 1.1F);
            sound(SoundEvents.PLAYER_ATTACK_STRONG, 1.4F, 0.6F);
            GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, hand(1, 1.2), 2.2F, RED_RGB, 8, 0.8F);
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(3.4), this::canHit)) {
                Vec3 dir = living.position().subtract(position()).multiply(1, 0, 1);
                // A victim directly on top of him is thrown forward.
                dir = dir.lengthSqr() < 1.0E-4 ? horizontalForward() : dir.normalize();
                gravityHit(living, baseDamage() * 0.9F + BossSupport.healthShare(living, 0.020F), TensuraDamageTypes.GRAVITY_ELEMENTAL);
                throwsTracker.fling(living, dir.add(0, 0.15, 0), 2.2, baseDamage() * 1.1F);
            }
        }
    }

    private @Nullable Vec3 behind(LivingEntity target) {
        Vec3 away = target.position().subtract(position()).multiply(1, 0, 1);
        // The spots are tried in order: past the target on the far side, both sides, then between
        // them, each 2.5 blocks out.
        Vec3 look = away.lengthSqr() < 1.0E-4 ? Vec3.directionFromRotation(0, target.getYRot()) : away.normalize();
        Vec3 side = new Vec3(-look.z, 0, look.x);
        Vec3[] tries = {look.scale(2.5), side.scale(2.5), side.scale(-2.5), look.scale(-2.5)};
        for (Vec3 offset : tries) {
            // Awakened he appears 0.8 blocks up; a spot needs free space at 0.2 and 1.5 above it.
            Vec3 spot = target.position().add(offset).add(0, isAwakened() ? 0.8 : 0, 0);
            if (!solidAt(spot.add(0, 0.2, 0)) && !solidAt(spot.add(0, 1.5, 0))) return spot;
        }
        return null;
    }

    // --- Bleve -----------------------------------------------------

    private static final class Knot {
        /**
         * A projectile that holds still during delay, then homes on its target until it touches
         * something, hits terrain or reaches life ticks.
         */
        Vec3 pos;
        Vec3 velocity = Vec3.ZERO;
        final @Nullable LivingEntity target;
        final int delay;
        final int life;
        final float damage;
        @Nullable GravityOrbEntity orb;
        int age;
        Knot(Vec3 pos, @Nullable LivingEntity target, int delay, int life, float damage) {
            this.pos = pos; this.target = target; this.delay = delay; this.life = life; this.damage = damage;
        }
    }

    /**
     * Bleve spawns its knots from tick 6, one every interval ticks.
     */
    private void tickBleve(int t, @Nullable LivingEntity target) {
        faceTarget(target);
        if (t == 0) {
            sound(SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.4F, 1.2F);
            say("bleve");
        }
        // Worked example: awakened phase 2 fires 7 knots at interval max(2, 14 / 7) = 2, on ticks
        // 6 to 18; unawakened phase 0 fires 3 at interval 4, on ticks 6, 10 and 14.
        int count = fodderStrike ? 1 : 3 + getPhase() + (isAwakened() ? 2 : 0);
        int interval = Math.max(2, 14 / count);
        if (t < 6 || target == null) return;
        int index = (t - 6) / interval;
        if ((t - 6) % interval != 0 || index >= count) return;
        // Knots fan out 0.6 rad apart, centred on his facing, with alternating heights.
        double a = (index - (count - 1) / 2.0) * 0.6;
        Vec3 spot = chest().add(horizontalForward().yRot((float) a).scale(1.4))
                .add(0, 0.6 + (index % 2) * 0.4, 0);
        knots.add(new Knot(spot, target, 8, 90, baseDamage() * 0.75F));
        soundAt(spot, SoundEvents.AMETHYST_CLUSTER_PLACE, 1.2F, 0.6F + index * 0.1F);
    }

    /**
     * Each knot's orb grows to 0.45; after its delay, its velocity blends 12% per tick toward the
     * target at 0.45, or 0.6 awakened.
     */
    private void tickKnots() {
        if (knots.isEmpty() || !(level() instanceof ServerLevel server)) return;
        knots.removeIf(knot -> {
            int age = knot.age++;
            float size = Math.min(0.45F, 0.10F + age * 0.05F);
            knot.orb = holdOrb(knot.orb, GravityOrbEntity.Kind.VOID, knot.pos, size);
            if (age >= knot.delay) {
                if (knot.target != null && knot.target.isAlive()) {
                    Vec3 to = heart(knot.target).subtract(knot.pos);
                    double speed = isAwakened() ? 0.6 : 0.45;
                    knot.velocity = knot.velocity.lerp(to.normalize().scale(speed), 0.12);
                }
                knot.pos = knot.pos.add(knot.velocity);
            }
            server.sendParticles(VOID_DUST, knot.pos.x, knot.pos.y, knot.pos.z, 1, 0.1, 0.1, 0.1, 0);
            // Knots cannot burst before their delay ends.
            if (age < knot.delay) return false;
            boolean burst = age >= knot.life || solidAt(knot.pos)
                    || !server.getEntitiesOfClass(LivingEntity.class,
                            new AABB(knot.pos, knot.pos).inflate(0.8), this::canHit).isEmpty();
            if (!burst) return false;

            knot.orb = null;
            server.sendParticles(ParticleTypes.EXPLOSION, knot.pos.x, knot.pos.y, knot.pos.z, 1, 0, 0, 0, 0);
            server.sendParticles(VOID_DUST, knot.pos.x, knot.pos.y, knot.pos.z, 24, 0.6, 0.6, 0.6, 0);
            GravityOrbEntity.burst(server, GravityOrbEntity.Kind.RIPPLE, knot.pos, 2.8F, 0x7A6CFF, 8, 0.7F);
            server.playSound(null, knot.pos.x, knot.pos.y, knot.pos.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.9F, 1.2F);
            for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class,
                    new AABB(knot.pos, knot.pos).inflate(2.6), this::canHit)) {
                if (heart(living).distanceTo(knot.pos) > 2.6) continue;
                Vec3 push = heart(living).subtract(knot.pos);
                // A victim exactly at the blast centre is thrown straight up.
                push = push.lengthSqr() < 1.0E-4 ? new Vec3(0, 1, 0) : push.normalize();
                gravityHit(living, knot.damage + BossSupport.healthShare(living, 0.015F), TensuraDamageTypes.GRAVITY_EXPLODE);
                throwsTracker.fling(living, push.add(0, 0.35, 0), 1.3, baseDamage() * 0.6F);
            }
            return true;
        });
    }

    // --- Toss ------------------------------------------------------

    private void tickToss(int t, @Nullable LivingEntity target) {
        // He faces the target during the lift charge, then whoever is held.
        faceTarget(t < TOSS_LIFT ? target : held);
        if (t == 0) {
            sound(SoundEvents.ELYTRA_FLYING, 0.6F, 1.6F);
            if (random.nextInt(3) == 0) say("toss");
        }
        if (t < TOSS_LIFT) {
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.BLUE, hand(1, 0.8).add(0, 0.4, 0), 0.15F + 0.05F * t);
            if (target != null && level() instanceof ServerLevel server) {
                ring(server, ground(target.position()), 1.4, BLUE_DUST, t);
            }
            return;
        }
        if (t == TOSS_LIFT) {
            // The lift needs a target within 24 blocks, but not line of sight.
            if (target == null || distanceTo(target) > 24) {
                castOrb = null;
                return;
            }
            held = target;
            lifted.clear();
            // Up to three other hittable entities within 4 blocks of the target are taken along.
            for (LivingEntity near : level().getEntitiesOfClass(LivingEntity.class,
                    target.getBoundingBox().inflate(4.0), this::canHit)) {
                if (near != target && lifted.size() < 3) lifted.add(near);
            }
            if (level() instanceof ServerLevel server) {
                debris(server, target.position(), 30, 0.6, 0.3);
            }
            soundAt(target.position(), SoundEvents.ROOTED_DIRT_BREAK, 1.6F, 0.6F);
            gravityHit(target, baseDamage() * 0.5F, TensuraDamageTypes.GRAVITY_ELEMENTAL);
        }
        LivingEntity v = held;
        if (v == null || !v.isAlive()) {
            castOrb = null;
            return;
        }
        if (t < TOSS_THROW) {
            // p runs from 0 to 1 across the lift window; at t = 14 it is 8 / 16 = 0.5.
            float p = (t - TOSS_LIFT) / (float) (TOSS_THROW - TOSS_LIFT);
            // Each tick the goal angle is the victim's current bearing plus 0.22 rad, so the
            // victim circles him while the radius shrinks from its distance (at most 8) to 3.5.
            double angle = Math.atan2(v.getZ() - getZ(), v.getX() - getX()) + 0.22;
            double radius = Mth.lerp(p, Math.min(8.0, distanceTo(v)), 3.5);
            // The height stays 3.5 blocks plus an arc that peaks 1.5 higher at p = 0.5.
            Vec3 spot = position().add(Math.cos(angle) * radius, 3.5 + Math.sin(p * Math.PI) * 1.5, Math.sin(angle) * radius);
            carry(v, spot, 1.4);
            for (LivingEntity other : lifted) {
                // Bystanders just float upward at 0.25 per tick.
                if (other.isAlive()) carry(other, other.position().add(0, 0.25, 0), 0.3);
            }
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.BLUE, hand(1, 0.8).add(0, 0.6, 0), 0.5F);
            tether(hand(1, 0.8).add(0, 0.6, 0), heart(v), BLUE_DUST);
            if (t % 3 == 0) soundAt(v.position(), SoundEvents.BREEZE_IDLE_AIR, 0.8F, 1.6F);
        } else if (t == TOSS_THROW) {
            castOrb = null;
            sound(SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 2.0F, 0.6F);
            sound(SoundEvents.TRIDENT_THROW.value(), 1.6F, 0.5F);
            GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, heart(v), 2.6F, PALE_RGB, 8, 1.0F);
            // The main victim is hurled at a wall; bystanders are thrown away from it.
            throwsTracker.hurlAtWall(v, position(), 2.8, baseDamage() * 1.6F);
            for (LivingEntity other : lifted) {
                if (!other.isAlive()) continue;
                Vec3 dir = other.position().subtract(v.position()).multiply(1, 0, 1);
                dir = dir.lengthSqr() < 1.0E-4 ? horizontalForward().reverse() : dir.normalize();
                throwsTracker.fling(other, dir.add(0, 0.25, 0), 1.8, baseDamage() * 0.9F);
            }
            lifted.clear();
            held = null;
        }
    }

    // --- Red -------------------------------------------------------

    private static final class Bolt {
        /**
         * A straight-flying shot; pos advances by velocity each tick until it hits, is blocked or
         * expires.
         */
        Vec3 pos;
        final Vec3 velocity;
        final float damage;
        final float radius;
        final int life;
        final Set<UUID> hit = new HashSet<>();
        @Nullable GravityOrbEntity orb;
        int age;
        Bolt(Vec3 pos, Vec3 velocity, float damage, float radius, int life) {
            this.pos = pos; this.velocity = velocity; this.damage = damage; this.radius = radius; this.life = life;
        }
    }

    private void tickRed(int t, @Nullable LivingEntity target) {
        // Pitch and yaw track the target only until RED_LOCK, after which the aim is fixed.
        if (t < RED_LOCK && target != null) face(heart(target).subtract(chest()));
        Vec3 tip = hand(1, 1.0);
        boolean awake = isAwakened();

        if (t == 0) {
            if (awake || random.nextInt(2) == 0) {
                speechCooldown = 0;
                say("red");
            }
            sound(SoundEvents.BEACON_POWER_SELECT, 1.4F, 1.8F);
        }

        if (t < RED_FIRE) {
            float grow = Math.min(1.0F, t / (float) RED_FIRE);
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.RED, tip, 0.10F + grow * (awake ? 0.55F : 0.40F));
            particles(RED_DUST, tip, 2, 0.1 + grow * 0.2, 0);
        }

        // The direction is locked here and a visual-only 30-block slash shows the line before the
        // shot.
        if (t == RED_LOCK && target != null) {
            Vec3 dir = heart(target).subtract(tip);
            lockedDir = dir.lengthSqr() < 1.0E-4 ? getLookAngle() : dir.normalize();
            double length = 30;
            SeveranceSlashEntity.create(this, tip.add(lockedDir.scale(length * 0.5)), lockedDir, (float) length)
                    .visualOnly().warmup(6).linger(2).width(awake ? 1.4F : 1.0F)
                    .color(RED_RGB).warnColor(RED_RGB).spawn();
        }

        if (t == RED_FIRE && lockedDir != null) {
            castOrb = null;
            // Awakened bolts fly 2.4 blocks per tick and unawakened ones 1.9; with age checked
            // after moving, a bolt travels at most 17 steps, about 32 blocks unawakened.
            Bolt bolt = new Bolt(tip, lockedDir.scale(awake ? 2.4 : 1.9),
                    baseDamage() * 1.5F, awake ? 4.5F : 3.5F, 16);
            bolts.add(bolt);
            sound(SoundEvents.WARDEN_SONIC_BOOM, 1.4F, 1.5F);
            sound(SoundEvents.FIRECHARGE_USE, 1.6F, 0.5F);
            GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, tip, 1.8F, RED_RGB, 6, 0.6F);
            // The recoil is horizontal only unawakened; awakened the flier is pushed back along
            // the full direction.
            if (!awake) {
                setDeltaMovement(getDeltaMovement().add(lockedDir.multiply(-0.5, 0, -0.5)));
            } else {
                setDeltaMovement(getDeltaMovement().add(lockedDir.scale(-0.4)));
            }
        }
    }

    private void tickBolts() {
        if (bolts.isEmpty() || !(level() instanceof ServerLevel server)) return;
        bolts.removeIf(bolt -> {
            int age = bolt.age++;
            Vec3 from = bolt.pos;
            // Each tick the bolt is tested along the segment from its current to its next
            // position, so fast bolts cannot tunnel past a body.
            Vec3 to = from.add(bolt.velocity);
            bolt.orb = holdOrb(bolt.orb, GravityOrbEntity.Kind.RED, to, isAwakened() ? 0.6F : 0.45F);
            for (int i = 0; i <= 4; i++) {
                Vec3 p = from.lerp(to, i / 4.0);
                server.sendParticles(RED_DUST, p.x, p.y, p.z, 2, 0.12, 0.12, 0.12, 0);
            }
            boolean blocked = solidAt(to);
            boolean struck = false;
            for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class,
                    new AABB(from, to).inflate(1.0), this::canHit)) {
                if (bolt.hit.contains(living.getUUID())) continue;
                AABB box = living.getBoundingBox().inflate(0.9);
                // The hit box is widened by 0.9, and a victim already touching the start point
                // also counts.
                if (box.clip(from, to).isPresent() || box.contains(from)) {
                    struck = true;
                    break;
                }
            }
            bolt.pos = to;
            // A hit detonates at the end point for full damage; terrain or expiry detonates at the
            // start point for 70%.
            if (struck || blocked || age >= bolt.life) {
                bolt.orb = null;
                redBlast(server, struck ? to : from, bolt.velocity.normalize(),
                        struck ? bolt.damage : bolt.damage * 0.7F, bolt.radius);
                return true;
            }
            return false;
        });
    }

    private void redBlast(ServerLevel server, Vec3 at, Vec3 dir, float damage, float radius) {
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        server.sendParticles(RED_DUST, at.x, at.y, at.z, 40, 1.2, 1.2, 1.2, 0);
        GravityOrbEntity.burst(server, GravityOrbEntity.Kind.RIPPLE, at, radius + 1.0F, RED_RGB, 10, 2.0F);
        GravityOrbEntity.burst(server, GravityOrbEntity.Kind.WAVE, ground(at).add(0, 0.1, 0),
                radius * 1.6F, RED_RGB, 12, 0);
        debris(server, ground(at), 40, radius * 0.4, 0.5);
        BossTerrainDamage.destroy(this, at, radius, BossTerrainDamage.Technique.RED);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.0F, 0.7F);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 0.8F, 1.8F);

        for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(radius), this::canHit)) {
            // The box is a cube, so only body centres within the radius are hit.
            double dist = heart(living).distanceTo(at);
            if (dist > radius) continue;
            Vec3 push = heart(living).subtract(at).multiply(1, 0, 1);
            // Victims near the centre are pushed along the bolt's path; others outward, plus 0.7
            // of the path direction.
            push = push.lengthSqr() < 0.04 ? dir.multiply(1, 0, 1)
                    : push.normalize().add(dir.multiply(1, 0, 1).scale(0.7));
            if (push.lengthSqr() < 1.0E-4) push = horizontalForward();
            // Falloff reaches only one third at the edge: dist 0 gives 1.0 and dist 3.5 with
            // radius 3.5 gives 1 - 3.5 / 5.25, about 0.33.
            float scale = (float) (1.0 - dist / (radius * 1.5));
            gravityHit(living, damage * scale + BossSupport.healthShare(living, 0.040F), TensuraDamageTypes.GRAVITY_EXPLODE);
            throwsTracker.fling(living, push.normalize().add(0, 0.25, 0),
                    2.6 * scale + 0.8, baseDamage() * 1.2F);
        }
    }

    // --- Stunned / Phase / Awaken ----------------------------------

    private void tickStunned(int t) {
        fallDistance = 0;
        // Awakened, gravity returns during the stun through tickMovement, so only horizontal drift
        // is damped here.
        if (isAwakened()) {
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1, 0.6));
        }
        if (t % 6 == 0) particles(PALE_DUST, position().add(0, 2.1, 0), 4, 0.3, 0.02);
        if (t % 10 == 0) particles(ParticleTypes.CRIT, position().add(0, 2.0, 0), 5, 0.25, 0.05);
    }

    private void tickPhaseShift(int t) {
        setDeltaMovement(getDeltaMovement().scale(0.5));
        if (t == 0) {
            // The phase shift begins by clearing severance and every harmful effect, refilling
            // infinity and dropping pending wells.
            EffectStorage.clearSeverance(this);
            // The effect list is copied because removeEffect changes it during iteration.
            for (var effect : List.copyOf(getActiveEffects())) {
                if (!effect.getEffect().value().isBeneficial()) removeEffect(effect.getEffect());
            }
            infinity = MAX_INFINITY;
            wells.clear();
            sound(SoundEvents.BEACON_POWER_SELECT, 1.6F, 0.6F);
        }
        // For 16 ticks, blue and red orbs grow at his hands while pale dust flows in from 5
        // blocks.
        if (t < 16) {
            leftOrb = holdOrb(leftOrb, GravityOrbEntity.Kind.BLUE, hand(-1, 0.4).add(0, -0.3, 0), 0.10F + 0.03F * t);
            rightOrb = holdOrb(rightOrb, GravityOrbEntity.Kind.RED, hand(1, 0.4).add(0, -0.3, 0), 0.10F + 0.03F * t);
            if (level() instanceof ServerLevel server) {
                for (int i = 0; i < 6; i++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    Vec3 p = chest().add(Math.cos(a) * 5, (random.nextDouble() - 0.5) * 2, Math.sin(a) * 5);
                    Vec3 v = chest().subtract(p).scale(0.10);
                    server.sendParticles(PALE_DUST, p.x, p.y, p.z, 0, v.x, v.y, v.z, 1.0);
                }
            }
        } else if (t == 16) {
            leftOrb = null;
            rightOrb = null;
            sound(SoundEvents.WARDEN_SONIC_BOOM, 1.4F, 1.0F);
            sound(SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 2.2F, 0.5F);
            GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.WAVE, ground(position()).add(0, 0.1, 0),
                    14.0F, PURPLE_RGB, 18, 0);
            GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, chest(), 5.0F, PALE_RGB, 12, 2.0F);

            // Twelve slashes, one every 30 degrees, spawn 3 blocks out and travel outward at 0.9,
            // alternating blue and red.
            for (int i = 0; i < 12; i++) {
                Vec3 dir = Vec3.directionFromRotation(0, getYRot() + i * 30.0F);
                SeveranceSlashEntity.create(this, chest().add(dir.scale(3.0)),
                                new Vec3(-dir.z, 0, dir.x), 2.6F)
                        .warmup(2).linger(12).width(1.4F).velocity(dir.scale(0.9))
                        .color(i % 2 == 0 ? BLUE_RGB : RED_RGB)
                        .warnColor(PALE_RGB)
                        .strike(ParticleTypes.END_ROD, ParticleTypes.CLOUD,
                                SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.4F)
                        .noTerrain().filter(this::canHit)
                        .damage(baseDamage() * 0.6F, 0.020F).quiet().onHit((slash, victim, amount) -> {
                            // Each slash hit is applied as gravity damage and throws the victim
                            // along the slash's flight.
                            gravityHit(victim, amount,
                                    TensuraDamageTypes.GRAVITY_ELEMENTAL);
                            throwsTracker.fling(victim,
                                    slash.getDeltaMovement().normalize().add(0, 0.2, 0), 1.8, baseDamage() * 0.8F);
                        }).spawn();
            }
            // The closing repel does no direct damage, only throws, and hurls the current target.
            repelAll(6.0, 2.0, 0.0F, getTarget());
        }
    }

    // --- Max Blue --------------------------------------------------

    private void tickMaxBlue(int t, @Nullable LivingEntity target) {
        // Max Blue charges overhead until MAX_BLUE_LAUNCH, then drives the orb along a locked
        // path, pulling and grinding, until it collapses at MAX_BLUE_COLLAPSE.
        if (t < MAX_BLUE_LAUNCH) faceTarget(target);
        if (t == 0) {
            speechCooldown = 0;
            say("max_blue");
            sound(SoundEvents.BEACON_POWER_SELECT, 1.8F, 0.4F);
        }
        if (t < MAX_BLUE_LAUNCH) {
            float grow = t / (float) MAX_BLUE_LAUNCH;
            Vec3 overhead = chest().add(0, 1.6, 0).add(horizontalForward().scale(0.5));
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.BLUE, overhead, 0.30F + grow * 1.3F);
            if (t % 4 == 0) sound(SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.0F, 0.5F + grow);
            pullToward(overhead, 9.0, 0.25, false);
        } else if (t == MAX_BLUE_LAUNCH) {
            // With no target it aims 12 blocks straight ahead.
            Vec3 aim = target != null ? target.position().add(0, 1.5, 0)
                    : position().add(horizontalForward().scale(12));
            Vec3 start = chest().add(0, 1.6, 0);
            movePoint = start;
            // The vertical part is cut to 40% before normalizing, so the orb travels mostly level
            // even toward a raised target.
            lockedDir = aim.subtract(start).multiply(1, 0.4, 1).normalize();
            sound(SoundEvents.WARDEN_SONIC_BOOM, 1.4F, 0.6F);
        }

        // Before launch nothing is locked, so the charge ticks stop here.
        if (movePoint == null || lockedDir == null) return;
        if (t < MAX_BLUE_COLLAPSE) {
            // Terrain ahead is broken first; the orb then advances 0.45 per tick only if the next
            // point is not solid, otherwise it waits in place.
            Vec3 next = movePoint.add(lockedDir.scale(0.45));
            BossTerrainDamage.destroy(this, next, 2.5, BossTerrainDamage.Technique.MAX_BLUE);
            if (!solidAt(next)) movePoint = next;
            Vec3 blue = movePoint;
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.BLUE, blue, 1.8F + 0.15F * Mth.sin(t * 0.6F));
            pullToward(blue, 13.0, 0.9, true);

            if (level() instanceof ServerLevel server) {
                Vec3 floor = ground(blue);
                if (blue.y - floor.y < 5.0) debris(server, floor, 10, 1.5, 0.6);
                if (t % 3 == 0) GravityOrbEntity.burst(server, GravityOrbEntity.Kind.RIPPLE, blue, 3.5F, BLUE_RGB, 8, 0.4F);
            }
            if (t % 4 == 0) soundAt(blue, SoundEvents.PORTAL_AMBIENT, 1.4F, 1.6F);
            if (t % 6 == 0) soundAt(blue, SoundEvents.ROOTED_DIRT_BREAK, 1.2F, 0.5F);
            return;
        }

        if (t != MAX_BLUE_COLLAPSE) return;
        castOrb = null;
        Vec3 blue = movePoint;
        BossTerrainDamage.destroy(this, blue, 5.0, BossTerrainDamage.Technique.MAX_BLUE);
        soundAt(blue, SoundEvents.GENERIC_EXPLODE.value(), 2.4F, 0.4F);
        soundAt(blue, SoundEvents.WARDEN_SONIC_BOOM, 1.4F, 0.8F);
        particles(ParticleTypes.EXPLOSION_EMITTER, blue, 3, 1.0, 0);
        GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, blue, 7.0F, BLUE_RGB, 14, 3.0F);
        GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.WAVE, ground(blue).add(0, 0.1, 0),
                12.0F, BLUE_RGB, 16, 0);
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class,
                new AABB(blue, blue).inflate(5.0), this::canHit)) {
            // The box is a cube, so only centres within 5 blocks take the collapse.
            if (heart(living).distanceTo(blue) > 5.0) continue;
            gravityHit(living, baseDamage() * 2.0F + BossSupport.healthShare(living, 0.060F), TensuraDamageTypes.GRAVITY_EXPLODE);

            Vec3 out = heart(living).subtract(blue).multiply(1, 0, 1);
            out = out.lengthSqr() < 0.04 ? lockedDir.multiply(1, 0, 1) : out.normalize();
            // The target is hurled into a wall from the collapse point; others are flung outward.
            if (living == target) {
                throwsTracker.hurlAtWall(living, blue, 2.4, baseDamage() * 1.4F);
            } else {
                throwsTracker.fling(living, out.add(0, 0.4, 0), 2.2, baseDamage() * 1.0F);
            }
        }
    }

    private void pullToward(Vec3 point, double reach, double strength, boolean grind) {
        for (Entity entity : level().getEntities(this, new AABB(point, point).inflate(reach))) {
            // Orb and slash entities are skipped, as are victims already flying from a throw.
            if (entity instanceof GravityOrbEntity || entity instanceof SeveranceSlashEntity) continue;
            if (entity instanceof LivingEntity living && !canHit(living)) continue;
            if (entity instanceof LivingEntity victim && throwsTracker.isFlying(victim)) continue;
            Vec3 to = point.subtract(entity.position().add(0, entity.getBbHeight() * 0.5, 0));
            double dist = to.length();
            if (dist > reach) continue;
            if (dist < 0.8) {
                shove(entity, entity.getDeltaMovement().scale(0.3));
            } else {
                // Worked example: strength 0.9, reach 13 and distance 6.5 give 0.9 * (0.35 +
                // 0.325), about 0.61.
                double pull = strength * (0.35 + 0.65 * (1.0 - dist / reach));
                shove(entity, entity.getDeltaMovement().scale(0.4).add(to.normalize().scale(Math.min(pull, dist * 0.5))));
            }
            entity.fallDistance = 0;
            // Grinding hits victims within 2.8 blocks every 5th move tick.
            if (grind && entity instanceof LivingEntity grinder && dist < 2.8 && moveTick % 5 == 0) {
                gravityHit(grinder, baseDamage() * 0.25F, TensuraDamageTypes.GRAVITY_ELEMENTAL);
            }
        }
    }

    // --- Hollow Purple ---------------------------------------------

    private static final class Sphere {
        /**
         * A slow, wide sphere that passes through bodies, hitting each once, and breaks terrain
         * until its life ends.
         */
        Vec3 pos;
        final Vec3 velocity;
        final float radius;
        final float damage;
        final int life;
        final Set<UUID> hit = new HashSet<>();
        @Nullable GravityOrbEntity orb;
        int age;
        Sphere(Vec3 pos, Vec3 velocity, float radius, float damage, int life) {
            this.pos = pos; this.velocity = velocity; this.radius = radius; this.damage = damage; this.life = life;
        }
    }

    /**
     * Hollow Purple grows blue and red orbs until PURPLE_FORM, merges them in front until
     * PURPLE_MERGE, locks aim there, and fires at PURPLE_FIRE.
     */
    private void tickPurple(int t, @Nullable LivingEntity target) {
        if (t < PURPLE_MERGE && target != null) faceTarget(target);
        if (t == 0) {
            speechCooldown = 0;
            say("purple_charge");
            sound(SoundEvents.BEACON_AMBIENT, 1.8F, 0.5F);
        }
        // Everything below needs a server level.
        if (!(level() instanceof ServerLevel server)) return;

        // The hand orbs sit 1.2 rad out to each side of his facing, so they start apart.
        Vec3 left = hand(-1, 0.4).add(horizontalForward().yRot(1.2F).scale(0.8));
        Vec3 right = hand(1, 0.4).add(horizontalForward().yRot(-1.2F).scale(0.8));
        Vec3 front = chest().add(horizontalForward().scale(1.4)).add(0, 0.2, 0);

        if (t < PURPLE_FORM) {
            float grow = t / (float) PURPLE_FORM;
            leftOrb = holdOrb(leftOrb, GravityOrbEntity.Kind.BLUE, left, 0.15F + grow * 0.45F);
            rightOrb = holdOrb(rightOrb, GravityOrbEntity.Kind.RED, right, 0.15F + grow * 0.45F);
            if (t % 8 == 0) sound(SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.2F, 0.5F + grow);
            debris(server, ground(position()), 4, 3.0, 0.3);
        } else if (t < PURPLE_MERGE) {
            // Worked example: at t = 37 the orbs are 7 / 14 = 0.5 of the way to the front point.
            float p = (t - PURPLE_FORM) / (float) (PURPLE_MERGE - PURPLE_FORM);
            leftOrb = holdOrb(leftOrb, GravityOrbEntity.Kind.BLUE, left.lerp(front, p), 0.6F);
            rightOrb = holdOrb(rightOrb, GravityOrbEntity.Kind.RED, right.lerp(front, p), 0.6F);
            if (t == PURPLE_FORM) {
                speechCooldown = 0;
                say("purple_merge");
            }
            if (t % 3 == 0) GravityOrbEntity.burst(server, GravityOrbEntity.Kind.RIPPLE, front, 1.5F + p * 2.0F, PURPLE_RGB, 6, 0.3F + p * 0.5F);
        } else if (t == PURPLE_MERGE) {
            leftOrb = null;
            rightOrb = null;
            Vec3 dir = target != null ? heart(target).subtract(front) : getLookAngle();
            // A missing target falls back to his look direction, and a zero vector to straight
            // ahead; the 40-block visual-only slash then warns along the line.
            lockedDir = dir.lengthSqr() < 1.0E-4 ? horizontalForward() : dir.normalize();
            face(lockedDir);
            double length = 40;
            SeveranceSlashEntity.create(this, front.add(lockedDir.scale(length * 0.5)), lockedDir, (float) length)
                    .visualOnly().warmup(14).linger(4).width(4.2F)
                    .color(PURPLE_RGB).warnColor(PURPLE_RGB).spawn();
            sound(SoundEvents.WARDEN_SONIC_CHARGE, 1.8F, 0.7F);
            server.sendParticles(ParticleTypes.FLASH, front.x, front.y, front.z, 1, 0, 0, 0, 0);
            GravityOrbEntity.burst(server, GravityOrbEntity.Kind.RIPPLE, front, 4.0F, PURPLE_RGB, 10, 1.5F);
        }

        // The merged orb stays visible until firing.
        if (t < PURPLE_FIRE) {
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.PURPLE, front, 0.9F + 0.1F * Mth.sin(t * 0.8F));
            server.sendParticles(ParticleTypes.REVERSE_PORTAL, front.x, front.y, front.z, 6, 0.3, 0.3, 0.3, 0.05);
            return;
        }
        if (t == PURPLE_FIRE && lockedDir != null) {
            castOrb = null;
            speechCooldown = 0;
            say("purple");
            sound(SoundEvents.WARDEN_SONIC_BOOM, 2.4F, 0.4F);
            sound(SoundEvents.END_PORTAL_SPAWN, 1.2F, 1.6F);
            GravityOrbEntity.burst(server, GravityOrbEntity.Kind.RIPPLE, front, 6.0F, PURPLE_RGB, 14, 3.0F);
            float damage = baseDamage() * 7.0F;
            // The sphere moves 0.85 per tick with a 2.8 radius; expiry is checked after moving, so
            // it covers about 51 * 0.85 = 43 blocks.
            spheres.add(new Sphere(front.add(lockedDir.scale(1.5)), lockedDir.scale(0.85), 2.8F, damage, 50));
            // Firing exposes him for 70 ticks at 1.5 times physical damage, and recoil pushes him
            // back.
            expose(PURPLE_EXPOSURE, 1.50F);
            setDeltaMovement(lockedDir.scale(-0.7));
        }
    }

    private void tickSpheres() {
        if (spheres.isEmpty() || !(level() instanceof ServerLevel server)) return;
        spheres.removeIf(sphere -> {
            int age = sphere.age++;
            sphere.pos = sphere.pos.add(sphere.velocity);
            Vec3 c = sphere.pos;
            double r = sphere.radius;
            sphere.orb = holdOrb(sphere.orb, GravityOrbEntity.Kind.PURPLE, c, (float) r);
            server.sendParticles(ParticleTypes.REVERSE_PORTAL, c.x, c.y, c.z, 8, r * 0.6, r * 0.6, r * 0.6, 0.15);
            if (age % 2 == 0) GravityOrbEntity.burst(server, GravityOrbEntity.Kind.RIPPLE, c, (float) r + 1.5F, PURPLE_RGB, 6, 0.9F);

            Vec3 floor = ground(c);
            if (c.y - floor.y < r + 1.0) debris(server, floor, 12, r * 0.6, 0.4);
            if (age % 6 == 0) server.playSound(null, c.x, c.y, c.z, SoundEvents.BEACON_AMBIENT, SoundSource.HOSTILE, 2.0F, 0.5F);

            for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class,
                    new AABB(c, c).inflate(r + 1.0), this::canHit)) {
                // The reach includes the victim's half width plus 0.4, so large bodies are caught
                // near the edge.
                if (heart(living).distanceTo(c) > r + living.getBbWidth() * 0.5 + 0.4) continue;
                // The UUID set makes each victim take the sphere only once over its whole flight.
                if (!sphere.hit.add(living.getUUID())) continue;
                living.invulnerableTime = 0;
                // Space elemental damage with resistance bypass 2, barrier bypass 3 and a dodge
                // bypass, plus 20% of the victim's health share.
                DamageSource vanish = source(TensuraDamageTypes.SPACE_ELEMENTAL, 2.0F, 3.0F);
                ((TensuraDamageSource) vanish).tensura$setDodgeBypass();
                living.hurt(vanish, sphere.damage + BossSupport.healthShare(living, 0.200F));
                server.sendParticles(PURPLE_DUST, living.getX(), living.getY() + 1, living.getZ(), 40, 0.5, 0.8, 0.5, 0);
                server.playSound(null, living.getX(), living.getY(), living.getZ(),
                        SoundEvents.ENDER_DRAGON_HURT, SoundSource.HOSTILE, 1.4F, 0.6F);
                throwsTracker.fling(living, sphere.velocity.normalize().add(0, 0.3, 0), 1.6, baseDamage());
            }
            // Terrain along the path is broken every tick, including the tick it expires.
            BossTerrainDamage.destroy(this, c, r, BossTerrainDamage.Technique.PURPLE);
            boolean done = age >= sphere.life;
            if (done) {
                sphere.orb = null;
                GravityOrbEntity.burst(server, GravityOrbEntity.Kind.RIPPLE, c, 6.0F, PURPLE_RGB, 12, 1.5F);
                server.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.6F, 0.5F);
            }
            return done;
        });
    }

    // --- Inversion -------------------------------------------------

    private void tickInversion(int t) {
        // Inversion warns for INVERSION_LIFT ticks, catches everything within 12 blocks, holds
        // them aloft and slams them at INVERSION_SLAM.
        double radius = 12.0;
        Vec3 floor = ground(position());
        if (t == 0) {
            speechCooldown = 0;
            say("inversion");
            sound(SoundEvents.ELYTRA_FLYING, 1.0F, 0.5F);
        }
        if (t < INVERSION_LIFT) {
            if (level() instanceof ServerLevel server) {
                if (t % 2 == 0) ring(server, floor, radius, VOID_DUST, t);
                for (int i = 0; i < 10; i++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    double d = random.nextDouble() * radius;
                    server.sendParticles(ParticleTypes.REVERSE_PORTAL,
                            floor.x + Math.cos(a) * d, floor.y + 0.2, floor.z + Math.sin(a) * d,
                            0, 0, 0.4, 0, 1.0);
                }
            }
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.BLUE, hand(1, 0.6).add(0, 0.5, 0), 0.20F + 0.04F * t);
            return;
        }

        // Capture happens once: hittable entities within 12 blocks horizontally and 6 vertically.
        if (t == INVERSION_LIFT) {
            lifted.clear();
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(radius, 6, radius), this::canHit)) {
                if (living.position().subtract(position()).multiply(1, 0, 1).length() > radius) continue;
                lifted.add(living);
                if (level() instanceof ServerLevel server) debris(server, living.position(), 20, 0.6, 0.6);
            }
            sound(SoundEvents.WARDEN_SONIC_CHARGE, 1.4F, 1.4F);
            GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.WAVE, floor.add(0, 0.1, 0),
                    (float) radius, 0x6A5CFF, 14, 1.2F);
        }

        // Dead captives are dropped each tick so they are neither lifted nor slammed.
        lifted.removeIf(captive -> !captive.isAlive());

        if (t < INVERSION_SLAM) {
            castOrb = holdOrb(castOrb, GravityOrbEntity.Kind.BLUE, hand(1, 0.6).add(0, 1.4, 0), 0.7F);
            for (LivingEntity living : lifted) {
                double want = floor.y + 8.0;
                // Lift speed aims at 8 blocks above his floor: 8 blocks short gives 0.7 (clamped),
                // 1 block short gives 0.25, and above the target it sinks at 0.10 at most.
                double up = Mth.clamp((want - living.getY()) * 0.25, -0.10, 0.70);
                // The spin phase is offset by entity id, so captives circle out of step.
                Vec3 spin = new Vec3(Math.cos(t * 0.3 + living.getId()), 0, Math.sin(t * 0.3 + living.getId())).scale(0.08);
                shove(living, new Vec3(spin.x, up, spin.z));
                living.fallDistance = 0;
                if (t % 4 == 0) particles(VOID_DUST, heart(living), 4, 0.3, 0);
            }
        } else if (t == INVERSION_SLAM) {
            castOrb = null;
            sound(SoundEvents.MACE_SMASH_GROUND_HEAVY, 2.2F, 0.4F);
            sound(SoundEvents.GENERIC_EXPLODE.value(), 1.4F, 0.6F);
            GravityOrbEntity.burst(level(), GravityOrbEntity.Kind.RIPPLE, chest(), 4.0F, PURPLE_RGB, 10, 2.0F);
            // The slam hits, slams with force 3.2 and applies Burden for 60 ticks to every captive
            // still alive.
            for (LivingEntity living : lifted) {
                gravityHit(living, baseDamage() * 1.0F + BossSupport.healthShare(living, 0.030F), TensuraDamageTypes.GRAVITY_PRESS);
                throwsTracker.slam(living, 3.2, baseDamage() * 1.3F);
                weigh(living, 60, 2);
            }
            lifted.clear();
        }
    }

    // --- Awakening -------------------------------------------------

    @Override
    public void awaken(boolean skipAnimation) {
        // Server-side only, and only when canAwaken allows; channel, captives, wells, knots,
        // throws and chain are cleared first.
        if (level().isClientSide || !canAwaken()) return;
        dropChannel();
        releaseHeld();
        wells.clear();
        knots.clear();
        throwsTracker.clear();
        chainsLeft = 0;
        chainLength = 0;
        getNavigation().stop();
        // Records the ground height the awakening climbs from.
        anchorY = getY();
        // Skipping the animation awakens at once and ends any running move.
        if (skipAnimation) {
            finishAwakening();
            if (getMove() != OppressorMove.NONE) startMove(OppressorMove.NONE);
            return;
        }
        startMove(OppressorMove.AWAKEN);
        speechCooldown = 0;
        say("awaken");
        sound(SoundEvents.ANVIL_PLACE, 1.0F, 0.5F);
    }

    private void tickAwaken(int t) {
        getNavigation().stop();
        setNoGravity(true);
        fallDistance = 0;

        // Ticks 0..39 hold still, 40..79 rise at 0.12 until 4 blocks above the anchor, then hold
        // still again.
        if (t < BLINDFOLD_RELEASE) {
            setDeltaMovement(Vec3.ZERO);
        } else if (t < INFINITY_BREAK) {
            double climbed = getY() - anchorY;
            setDeltaMovement(new Vec3(0, climbed < 4.0 ? 0.12 : 0.0, 0));
        } else {
            setDeltaMovement(Vec3.ZERO);
        }

        if (!(level() instanceof ServerLevel server)) return;

        // The unbound line plays four ticks before the blindfold release.
        if (t == BLINDFOLD_RELEASE - 4) {
            speechCooldown = 0;
            say("unbound");
            sound(SoundEvents.BEACON_POWER_SELECT, 1.4F, 0.6F);
        }

        // From the release until tick 130, ground blocks around the anchor throw break and portal
        // particles upward.
        if (t >= BLINDFOLD_RELEASE && t < 130) {
            Vec3 floor = ground(new Vec3(getX(), anchorY, getZ()));
            for (int i = 0; i < 4; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double d = 1.5 + random.nextDouble() * 6.0;
                BlockPos below = BlockPos.containing(floor.x + Math.cos(a) * d, floor.y - 0.5, floor.z + Math.sin(a) * d);
                BlockState state = server.getBlockState(below);
                if (!state.isAir()) {
                    server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                            below.getX() + 0.5, below.getY() + 1.1, below.getZ() + 0.5, 0, 0, 1.0, 0, 0.6);
                }
                server.sendParticles(ParticleTypes.REVERSE_PORTAL,
                        floor.x + Math.cos(a) * d, floor.y + 0.2, floor.z + Math.sin(a) * d, 0, 0, 0.4, 0, 1.0);
            }
        }

        if (t >= INFINITY_BREAK && t < 140) {
            // Orbiting orbs close in from radius 3 to 0.8 over 60 ticks: at t = 110, p is 0.5 and
            // the radius 1.9.
            float p = (t - INFINITY_BREAK) / 60.0F;
            double radius = 3.0 - p * 2.2;
            double a = t * 0.25;
            Vec3 c = chest();
            leftOrb = holdOrb(leftOrb, GravityOrbEntity.Kind.BLUE,
                    c.add(Math.cos(a) * radius, 0, Math.sin(a) * radius), 0.25F + p * 0.25F);
            rightOrb = holdOrb(rightOrb, GravityOrbEntity.Kind.RED,
                    c.add(-Math.cos(a) * radius, 0, -Math.sin(a) * radius), 0.25F + p * 0.25F);
            if (t % 10 == 0) sound(SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.0F, 0.5F + p);
        }

        // At tick 140 the orbs vanish in a flash and a 12-block repel throws everything away
        // without damage.
        if (t == 140) {
            server.sendParticles(ParticleTypes.FLASH, getX(), getY() + 1.0, getZ(), 1, 0, 0, 0, 0);
            server.sendParticles(PURPLE_DUST, getX(), getY() + 1.0, getZ(), 60, 1.2, 1.2, 1.2, 0);
            sound(SoundEvents.WARDEN_SONIC_BOOM, 1.6F, 0.8F);
            leftOrb = null;
            rightOrb = null;
            GravityOrbEntity.burst(server, GravityOrbEntity.Kind.RIPPLE, chest(), 7.0F, PURPLE_RGB, 16, 2.5F);
            GravityOrbEntity.burst(server, GravityOrbEntity.Kind.WAVE, ground(position()).add(0, 0.1, 0),
                    16.0F, PURPLE_RGB, 20, 0);
            repelAll(12.0, 2.4, 0.0F, null);
        }
    }

    private void finishAwakening() {
        // The flag is set first, so ensureSkills grants the awakened skill group in this same
        // call.
        entityData.set(AWAKENED, true);
        ensureSkills();
        setNoGravity(true);

        // Modifiers go on before the heal, so setHealth fills the raised maximum.
        putAwakenedModifiers();
        setCustomName(Component.translatable("entity.tensuraallthebosses.oppressor.awakened"));
        setCustomNameVisible(true);
        setHealth(getMaxHealth());
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) existence.setSpiritualHealth(getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));

        infinity = MAX_INFINITY;
        exposedTicks = 0;
        entityData.set(EXPOSED, false);
        // Phase returns to 0, so the awakened form goes through every phase again.
        entityData.set(PHASE, 0);
        // These staggered cooldowns release Red after 20 ticks, Max Blue after 80, Inversion after
        // 120 and Hollow Purple after 240.
        redCooldown = 20;
        maxBlueCooldown = 80;
        inversionCooldown = 120;
        purpleCooldown = 240;
        speechCooldown = 0;
        say("awakened");
        sound(SoundEvents.BEACON_ACTIVATE, 1.4F, 0.6F);
    }

    /** The awakened form's added max health and speed. */
    private void putAwakenedModifiers() {
        // Max health rises by 25% of its total (5000 becomes 6250); movement speed gains a flat
        // 0.05.
        BossSupport.putModifier(this, Attributes.MAX_HEALTH, AWAKEN_VITALITY, 0.25,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        BossSupport.putModifier(this, Attributes.MOVEMENT_SPEED, AWAKEN_SPEED, 0.05,
                AttributeModifier.Operation.ADD_VALUE);
    }

    /** Awakens on a Heavy Core found in his inventory. */
    private void takeCoreFromInventory() {
        // Checked every 10 ticks; one core is consumed and the awakening plays with animation.
        if (!canAwaken() || tickCount % 10 != 0) return;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(Items.HEAVY_CORE)) {
                stack.shrink(1);
                awaken(false);
                return;
            }
        }
    }

    // --- Spellcraft ------------------------------------------------

    private enum Spell {
        /**
         * restores marks the healing spells, which are cast without a focus; gap is the ticks
         * before a spell may be picked again.
         */
        BURDEN(false, 140),
        DIMENSION_CUTTER(false, 120),
        STONE_SHOT(false, 70),
        EARTH_SPIKES(false, 120),
        MAGIC_BARRIER(false, 300),
        PROTECTION(false, 260),
        HEALING(true, 200),
        FULL_RECOVERY(true, 700);

        final boolean restores;
        final int gap;
        Spell(boolean restores, int gap) { this.restores = restores; this.gap = gap; }
    }

    private boolean startSpell(@Nullable LivingEntity foe) {
        // No cast while one is already held, or at a creative or spectator foe.
        if (channeling != null || foe != null && ignores(foe)) return false;
        Spell spell = pickSpell(foe);
        if (spell == null) return false;
        // Healing spells have no focus, so aimChannel points him upward.
        spellFocus = spell.restores ? null : foe;
        if (!hold(skillOf(spell))) {
            // A spell that could not be held is retried after 20 ticks instead of its full gap.
            spellReady()[spell.ordinal()] = tickCount + 20;
            return false;
        }
        spellReady()[spell.ordinal()] = tickCount + spell.gap;
        return true;
    }

    private @Nullable Spell pickSpell(@Nullable LivingEntity foe) {
        // Healing comes first: Full Recovery below 35% health, Healing below 60%; with no foe only
        // these can be chosen.
        float health = getMaxHealth() <= 0 ? 1.0F : getHealth() / getMaxHealth();
        if (health < 0.35F && spellReady(Spell.FULL_RECOVERY)) return Spell.FULL_RECOVERY;
        if (health < 0.60F && spellReady(Spell.HEALING)) return Spell.HEALING;
        if (foe == null) return null;

        Spell[] offense = {Spell.BURDEN, Spell.DIMENSION_CUTTER, Spell.STONE_SHOT,
                Spell.EARTH_SPIKES, Spell.MAGIC_BARRIER, Spell.PROTECTION};
        for (int i = 0; i < offense.length; i++) {
            // The search starts at the cursor and moves it past the pick: cursor 2 with Stone Shot
            // cooling and Earth Spikes ready picks Earth Spikes and sets the cursor to 4.
            Spell spell = offense[(spellCursor + i) % offense.length];
            if (spellReady(spell)) {
                spellCursor = (spellCursor + i + 1) % offense.length;
                return spell;
            }
        }
        return null;
    }

    private boolean spellReady(Spell spell) {
        return tickCount >= spellReady()[spell.ordinal()];
    }

    private int[] spellReady() {
        // The array starts at 0, so every spell is ready at first.
        if (spellReady == null) spellReady = new int[Spell.values().length];
        return spellReady;
    }

    private ManasSkill skillOf(Spell spell) {
        return switch (spell) {
            case BURDEN -> AspectualMagics.BURDEN.get();
            case DIMENSION_CUTTER -> AspectualMagics.DIMENSION_CUTTER.get();
            case STONE_SHOT -> AspectualMagics.STONE_SHOT.get();
            case EARTH_SPIKES -> SpiritualMagics.EARTH_SPIKES.get();
            case MAGIC_BARRIER -> AspectualMagics.MAGIC_BARRIER.get();
            case PROTECTION -> AspectualMagics.PROTECTION.get();
            case HEALING -> AspectualMagics.HEALING.get();
            case FULL_RECOVERY -> AspectualMagics.FULL_RECOVERY.get();
        };
    }

    private boolean hold(@Nullable ManasSkill spell) {
        if (spell == null) return false;
        var storage = SkillAPI.getSkillsFrom(this);
        var instance = storage.getSkill(spell);
        // The skill must be learned and not already ticking.
        if (instance.isEmpty() || TickingSkill.isTickingSkill(this, spell)) return false;

        IAbility ability = TensuraStorages.getAbilityFrom(this);
        // The spell goes into ability slot 0, matching the slot 0 used by startHoldSkill,
        // handleSkillRelease and the held-skill match.
        if (ability != null) ability.setAbilitySlot(0, spell, 0);
        if (!storage.startHoldSkill(instance.get(), 0, 0)) return false;
        channeling = spell;
        return true;
    }

    private void tickCasting(int t) {
        // The channel keeps aiming at its focus every tick of the cast.
        aimChannel();
        if (level() instanceof ServerLevel server && t % 3 == 0) {
            double angle = t * 0.3;
            for (int i = 0; i < 2; i++) {
                double a = angle + i * Math.PI;
                server.sendParticles(i == 0 ? BLUE_DUST : RED_DUST,
                        getX() + Math.cos(a) * 0.9, getY() + 1.3, getZ() + Math.sin(a) * 0.9, 1, 0, 0, 0, 0);
            }
        }
        // The move ends as soon as the channel is released or lost; a channel still held after
        // CAST_TIMEOUT ticks is dropped.
        if (channeling == null) {
            finishMove(OppressorMove.CAST);
        } else if (t > CAST_TIMEOUT) {
            dropChannel();
            finishMove(OppressorMove.CAST);
        }
    }

    private void tickChannel() {
        if (channeling == null) return;
        var storage = SkillAPI.getSkillsFrom(this);
        var instance = storage.getSkill(channeling);
        // If the skill vanished or stopped ticking, the channel is forgotten without a release.
        if (instance.isEmpty() || !TickingSkill.isTickingSkill(this, channeling)) {
            channeling = null;
            return;
        }

        aimChannel();
        // The skill is released once its held duration reaches the magic's casting time; non-magic
        // skills need 1 tick.
        int needed = channeling instanceof Magic magic
                ? Math.max(1, magic.getCastingTime(instance.get(), this)) : 1;
        int held = 0;
        for (TickingSkill ticking : storage.getHeldSkills()) {
            // The duration comes from the held entry that matches this spell in slot 0.
            if (ticking.matches(channeling, 0)) held = ticking.getDuration();
        }
        if (held < needed) return;

        storage.handleSkillRelease(instance.get(), 0, 0, false);
        channeling = null;
    }

    private void dropChannel() {
        if (channeling == null) return;
        ManasSkill spell = channeling;
        // Dropping removes the held entry without releasing it, so the spell does not fire.
        SkillAPI.getSkillsFrom(this).getHeldSkills().removeIf(ticking -> ticking.matches(spell, 0));
        channeling = null;
    }

    private void aimChannel() {
        LivingEntity focus = spellFocus != null && spellFocus.isAlive()
                ? spellFocus : null;
        if (focus == null) {
            // With no live focus he looks straight up while chanting.
            setXRot(-90);
            yHeadRot = getYRot();
            return;
        }
        Vec3 eye = getEyePosition();
        Vec3 to = focus.getEyePosition().subtract(eye);
        face(to);
    }

    // --- upkeep ----------------------------------------------------

    private void ensureSkills() {
        var chant = getAttribute(TensuraAttributes.CHANT_SPEED);
        // Chant speed is kept at a base of at least 20, and the configured max health is reapplied
        // every second.
        if (chant != null && chant.getBaseValue() < 20) chant.setBaseValue(20);
        if (tickCount % 20 == 0) {
            BossSupport.setBase(this, Attributes.MAX_HEALTH, TBConfig.OPPRESSOR_MAX_HEALTH.get(), true);
        }

        if (!magicsReady) {
            boolean ready = true;
            // Every spell plus Float and Lighten must be present before this group stops being
            // retried.
            for (Spell spell : Spell.values()) ready &= grant(skillOf(spell), false);
            ready &= grant(AspectualMagics.FLOAT.get(), false);
            ready &= grant(AspectualMagics.LIGHTEN.get(), false);
            magicsReady = ready;
        }

        if (!resistsReady) {
            boolean ready = grant(ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.get(), true);
            ready &= grant(ResistanceSkills.GRAVITY_ATTACK_RESISTANCE.get(), true);
            ready &= grant(ResistanceSkills.SPATIAL_ATTACK_RESISTANCE.get(), true);
            ready &= grant(ResistanceSkills.MAGIC_RESISTANCE.get(), true);
            ready &= grant(ResistanceSkills.PIERCE_RESISTANCE.get(), true);
            ready &= grant(ResistanceSkills.PAIN_RESISTANCE.get(), true);
            ready &= grant(ResistanceSkills.ABNORMAL_CONDITION_RESISTANCE.get(), true);
            ready &= grant(ResistanceSkills.PARALYSIS_RESISTANCE.get(), true);
            resistsReady = ready;
        }

        if (!skillsReady) {
            boolean ready = grant(UniqueSkills.OPPRESSOR.get(), true);
            ready &= grant(ExtraSkills.GRAVITY_MANIPULATION.get(), true);
            ready &= grant(ExtraSkills.SPATIAL_MOTION.get(), true);
            ready &= grant(ExtraSkills.MAGIC_SENSE.get(), true);
            ready &= grant(ExtraSkills.THOUGHT_ACCELERATION.get(), true);
            skillsReady = ready;
        }

        // The awakened group is granted only after awakening, in finishAwakening's own
        // ensureSkills call or on a later tick.
        if (isAwakened() && !awakenedSkillsReady) {
            boolean ready = grant(UniqueSkills.SUPPRESSOR.get(), true);
            ready &= grant(ExtraSkills.GRAVITY_DOMINATION.get(), true);
            ready &= grant(ExtraSkills.SPATIAL_DOMINATION.get(), true);
            ready &= grant(ExtraSkills.UNIVERSAL_PERCEPTION.get(), true);
            ready &= grant(ResistanceSkills.GRAVITY_ATTACK_NULLIFICATION.get(), true);
            ready &= grant(ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION.get(), true);
            ready &= grant(ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION.get(), true);
            awakenedSkillsReady = ready;
        }
    }

    private boolean grant(@Nullable ManasSkill skill, boolean toggle) {
        if (skill == null) return false;
        var storage = SkillAPI.getSkillsFrom(this);
        // A missing skill is learned first, and a failed learn returns false so the group retries
        // next tick.
        if (storage.getSkill(skill).isEmpty()
                && !SkillHelper.learnSkill(this, skill, -1, null)) return false;
        storage.getSkill(skill).ifPresent(instance -> {
            int max = skill.getMaxMastery();
            // Mastery is maxed and, for groups granted with toggle, the skill is switched on where
            // it can be.
            if (max > 0) instance.setMastery(max);
            if (toggle && skill.canBeToggled(instance, this)) instance.setToggled(true);
        });
        return storage.getSkill(skill).isPresent();
    }

    private void refillPool() {
        // Until the energy storage exists the refill runs every tick; afterwards every 40 ticks.
        if (poolReady && tickCount % 40 != 0) return;
        EnergyHelper.setMaxMagicule(this, 2_000_000);
        EnergyHelper.setMaxAura(this, 1_000_000);
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence == null) return;
        // Magicule, aura and EP are raised to their floors and never lowered.
        existence.setMagicule(Math.max(existence.getMagicule(), 2_000_000));
        existence.setAura(Math.max(existence.getAura(), 1_000_000));
        if (existence.getEP() < 500_000) existence.setEP(500_000);
        poolReady = true;
    }

    private void raiseSoul() {
        AttributeInstance pool = getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        // Runs only while the base maximum is below 7000.
        if (pool == null || pool.getBaseValue() >= 7_000) return;
        double previous = pool.getBaseValue();
        pool.setBaseValue(7_000);
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) {
            // The current value gains the raised difference, capped at 7000: a base of 1000 with
            // 800 current becomes 800 + 6000 = 6800.
            existence.setSpiritualHealth(Math.min(7_000,
                    existence.getSpiritualHealth() + (7_000 - Math.max(previous, 0))));
        }
    }

    // --- speech ----------------------------------------------------

    private void say(String line) {
        // Phase, purple and awaken lines, plus a few named ones, ignore the cooldown; every line
        // spoken resets it to 120 ticks.
        boolean always = line.startsWith("phase") || line.startsWith("purple")
                || line.startsWith("awaken") || line.equals("unbound") || line.equals("death")
                || line.equals("infinity_broken") || line.equals("red")
                || line.equals("inversion") || line.equals("max_blue");
        if (speechCooldown > 0 && !always) return;
        speechCooldown = 120;
        // Lines are translation keys under tensuraallthebosses.oppressor.line, sent to players
        // within 48 blocks.
        BossSupport.say(this, "tensuraallthebosses.oppressor.line." + line,
                ChatFormatting.AQUA, ChatFormatting.WHITE, 48.0);
    }

    // --- lifecycle -------------------------------------------------

    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide) {
            // Pending attacks, captives and the channel are cleared before death handling, so
            // nothing fires from a corpse.
            dropChannel();
            releaseHeld();
            wells.clear();
            knots.clear();
            throwsTracker.clear();
            bolts.clear();
            spheres.clear();
            setNoGravity(false);
        }
        super.die(source);
        // The death line and bar removal happen only if the base death actually set dead.
        if (!level().isClientSide && dead) {
            speechCooldown = 0;
            say("death");
            bossEvent.removeAllPlayers();
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!level().isClientSide) {
            // Captives are released and the boss bar emptied on any removal, including unloading.
            releaseHeld();
            bossEvent.removeAllPlayers();
        }
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Awakened", isAwakened());
        // Awakening is saved apart from Awakened, so a reload mid-animation can finish the
        // transformation.
        tag.putBoolean("Awakening", getMove() == OppressorMove.AWAKEN);
        tag.putInt("OppressorPhase", getPhase());
        tag.putFloat("Infinity", infinity);
        tag.putBoolean("Greeted", greeted);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An interrupted awakening loads as awakened.
        boolean awakened = tag.getBoolean("Awakened") || tag.getBoolean("Awakening");
        entityData.set(AWAKENED, awakened);
        // The phase is clamped to 0..2, because RECOVERY_SCALE and IDLE_GAP are indexed by it.
        entityData.set(PHASE, Mth.clamp(tag.getInt("OppressorPhase"), 0, 2));
        if (tag.contains("Infinity")) infinity = tag.getFloat("Infinity");
        greeted = tag.getBoolean("Greeted");
        // An awakened boss without a custom name gets the awakened name.
        if (awakened && !hasCustomName()) {
            setCustomName(Component.translatable("entity.tensuraallthebosses.oppressor.awakened"));
        }
        // The modifiers, full heal, phase reset and full infinity that finishAwakening would have
        // applied are applied here.
        if (tag.getBoolean("Awakening") && !tag.getBoolean("Awakened")) {
            // The interrupted awakening still grants its modifiers, full health and phase reset.
            putAwakenedModifiers();
            setHealth(getMaxHealth());
            entityData.set(PHASE, 0);
            infinity = MAX_INFINITY;
        }
        // Awakened bodies load without gravity, as they hover.
        setNoGravity(awakened);
        // Forces the boss bar name to be rebuilt with the loaded gauge.
        postedInfinity = Integer.MIN_VALUE;
    }

    public void tickAbilityTest() {
        // Ability tests run only move execution and pending attacks: no cooldowns, targeting,
        // infinity, flight, phase checks or boss bar.
        ensureSkills();
        refillPool();
        tickChannel();
        throwsTracker.tick();
        tickWells();
        tickKnots();
        tickBolts();
        tickSpheres();
        tickMove();
    }

    public void prepareAbilityTest() {
        // Gives a test actor its full skills, energy, soul capacity and health before the test
        // starts.
        ensureSkills();
        refillPool();
        raiseSoul();
        setHealth(getMaxHealth());
    }

    @Override
    public boolean saveAsPassenger(CompoundTag tag) {
        // Ability-test actors are neither saved nor pickable, so they never persist in the world.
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
    protected boolean isSubordinateTransforming() {
        // Awakening counts as a transformation, which cancelSubordinateCombat leaves alone.
        return getMove() == OppressorMove.AWAKEN;
    }

    @Override
    protected void cancelSubordinateCombat() {
        // Stops every attack in progress and clears the flight goal, then ends any running move.
        if (isSubordinateTransforming()) return;
        dropChannel();
        releaseHeld();
        wells.clear();
        knots.clear();
        bolts.clear();
        spheres.clear();
        throwsTracker.clear();
        chainsLeft = 0;
        flyTarget = null;
        flyLook = null;
        if (getMove() != OppressorMove.NONE) startMove(OppressorMove.NONE);
    }

    @Override
    protected boolean usesSubordinateFlight() {
        // Only the awakened flier uses subordinate flight control, which tickMovement defers to.
        return isAwakened();
    }
}
