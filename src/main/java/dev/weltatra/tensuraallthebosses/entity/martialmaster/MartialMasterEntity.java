/*
 * Runs a melee boss through a synced move state machine. The combat goal calls chooseAttack, which
 * picks a weighted move by range and hands it to startCombo or beginMove. startMove publishes the
 * move in MOVE and MOVE_TICKS for client animation, and tickMove advances it each server tick,
 * stepping, striking or casting a Battlewill art on fixed ticks. finishMove then chains the next
 * queued follow-up while hits keep landing, or drops into a timed RECOVER pose. hurt routes damage
 * through evade, which can swap in a dodge that may end in a counter combo, and at half health
 * with enough landed hits awaken grants Fighter, raises stats and plays the AWAKEN move.
 */
package dev.weltatra.tensuraallthebosses.entity.martialmaster;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSubordinateEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.WeightedMoves;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.config.ability.BattlewillConfig;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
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
import net.minecraft.world.damagesource.DamageTypes;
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Combat state is split between synced entity data, which clients need for animation and texture,
 * and plain fields that only the server-side move logic reads.
 */
public final class MartialMasterEntity extends BossSubordinateEntity implements AwakenableBoss {
    /**
     * Stores the current move's ordinal; it is written only through pose and decoded by getMove.
     */
    private static final EntityDataAccessor<Integer> MOVE = SynchedEntityData.defineId(MartialMasterEntity.class, EntityDataSerializers.INT);
    /**
     * Tick count into the current move, copied from moveTick every tick so clients can time
     * animations.
     */
    private static final EntityDataAccessor<Integer> MOVE_TICKS = SynchedEntityData.defineId(MartialMasterEntity.class, EntityDataSerializers.INT);
    /**
     * Synced awakened flag; it selects the texture and boss bar colour and is saved as Awakened.
     */
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(MartialMasterEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Dark Eight Palms windup in ticks, derived from the art's mastered hold time when that move
     * starts; the default of 30 is also the floor startMove enforces.
     */
    private static final EntityDataAccessor<Integer> ART_WINDUP = SynchedEntityData.defineId(MartialMasterEntity.class, EntityDataSerializers.INT);
    /**
     * Length of the current RECOVER pose, written by finishMove just before it poses RECOVER, so
     * getAnimationTicks and tickMove use the same duration.
     */
    private static final EntityDataAccessor<Integer> RECOVERY_TICKS = SynchedEntityData.defineId(MartialMasterEntity.class, EntityDataSerializers.INT);
    public static final int BATTLEWILL_COLOR = 0xEBAA61;
    public static final int AWAKEN_REVEAL = 40;
    /**
     * AWAKEN_FORM_START plus AWAKEN_FORM_FADE equals AWAKEN_REVEAL, so the blend reaches 1 on the
     * same tick the awakened texture appears.
     */
    private static final float AWAKEN_FORM_START = 24F;
    private static final float AWAKEN_FORM_FADE = 16F;
    /**
     * Smoothstep of progress from tick 24 to tick 40: it returns 0 up to tick 24 and 1 from tick
     * 40 on; at tick 32 progress is (32 - 24) / 16 = 0.5 and the result is 0.5 * 0.5 * (3 - 1) =
     * 0.5.
     */
    public static float awakeningBlend(final float ticks) {
        float progress = Math.clamp((ticks - AWAKEN_FORM_START) / AWAKEN_FORM_FADE, 0F, 1F);
        return progress * progress * (3F - 2F * progress);
    }

    /**
     * Boss bar whose name, progress and colour tick rewrites every server tick; players join and
     * leave it as they start and stop seeing the entity.
     */
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(Component.translatable("entity.tensuraallthebosses.martial_master"), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.PROGRESS).setPlayBossMusic(false);
    /**
     * Per combo, the tickCount of the last landed hit on each target; strike uses it to drop
     * invulnerability frames for a follow-up within 12 ticks. Cleared when a fresh move starts or
     * the combo ends.
     */
    private final Map<UUID, Integer> comboHits = new HashMap<>();
    /**
     * Moves still queued in the current combo; finishMove takes them from the front only while the
     * previous move connected.
     */
    private final Deque<MartialMasterMove> followups = new ArrayDeque<>();
    /**
     * Visual effects spawned by the AWAKEN move; they are discarded when that move finishes or the
     * entity dies or is removed.
     */
    private final List<BossEffectEntity> awakeningEffects = new ArrayList<>();
    @Nullable
    private LivingEntity focus;
    /**
     * Server-side counter of the current move, reset by pose and mirrored into MOVE_TICKS.
     */
    private int moveTick;
    /**
     * Blocks the LUNGE_PUNCH still has to travel, spent at most 0.68 per tick.
     */
    private double lungeRemaining;
    /**
     * Ticks before the boss is idle again, counted down every tick; set to 2 after a dodge and to
     * 6 after loading.
     */
    private int idleDelay;
    private int artCooldown;
    private int finisherCooldown;
    /**
     * Landed hits counted toward awakening, capped at the configured awaken-hit count.
     */
    private int trainingHits;
    /**
     * Set once Martial Master is granted and saved, so a reload does not repeat the grant;
     * fighterReady and poolsReady do the same for Fighter and the energy pools.
     */
    private boolean skillsReady;
    private boolean fighterReady;
    private boolean poolsReady;
    /**
     * True only while super.hurt runs inside hurt; insideHurt() exposes it.
     */
    private boolean insideHurt;
    /**
     * Whether the current move damaged its focus; it gates combo chaining and shortens recovery.
     */
    private boolean moveConnected;
    /**
     * Set by evade after it starts a dodge; finishMove turns a flagged dodge into a COUNTER_COMBO
     * when the target is close.
     */
    private boolean counterAfterDodge;
    /**
     * Limits each combo to one LUNGE_PUNCH used to close distance between chained moves.
     */
    private boolean pursuitUsed;
    /**
     * Last attack started, passed to WeightedMoves when the next attack is chosen.
     */
    private MartialMasterMove lastAttack = MartialMasterMove.NONE;
    /**
     * Horizontal unit facing, fixed at move start and refreshed during an attack's first ticks;
     * steps, the strike cone and knockback all use it.
     */
    private Vec3 direction = new Vec3(0D, 0D, 1D);
    /**
     * Per-tick displacement for dodge moves, set by startMove from the facing.
     */
    private Vec3 footwork = Vec3.ZERO;

    public MartialMasterEntity(final EntityType<? extends MartialMasterEntity> type, final Level level) {
        super(type, level);
        this.xpReward = 300;
        this.setCanPickUpLoot(false);
    }

    /**
     * Base attributes at registration; applyStats later overwrites health, damage, armor and speed
     * from the config and the current form.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 1_200D)
                .add(Attributes.ATTACK_DAMAGE, 24D)
                .add(Attributes.ARMOR, 8D)
                .add(Attributes.ARMOR_TOUGHNESS, 4D)
                .add(Attributes.MOVEMENT_SPEED, 0.4D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 32D)
                .add(Attributes.STEP_HEIGHT, 1D)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 12D);
    }

    /**
     * Brain with only these memory modules and no sensors; combat runs through the goal selectors
     * instead.
     */
    @Override protected Brain.Provider<?> brainProvider() {
        return Brain.provider(List.of(
                MemoryModuleType.HOME,
                MemoryModuleType.HURT_BY,
                MemoryModuleType.HURT_BY_ENTITY,
                MemoryModuleType.LAST_SLEPT,
                MemoryModuleType.LAST_WOKEN
        ), List.of());
    }

    /**
     * Defaults describe an idle boss: no move, not awakened, the minimum 30-tick windup and a
     * 6-tick recovery.
     */
    @Override protected void defineSynchedData(final net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MOVE, 0);
        builder.define(MOVE_TICKS, 0);
        builder.define(AWAKENED, false);
        builder.define(ART_WINDUP, 30);
        builder.define(RECOVERY_TICKS, 6);
    }

    @Override protected void registerGoals() {
        // FloatGoal has top priority so the boss keeps swimming; the combat goal outranks
        // wandering.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MartialMasterCombatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1D));
        // Damage from another Martial Master does not make this one retaliate.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, MartialMasterEntity.class));
        // Checks on roughly one tick in ten with line of sight required, skipping creative and
        // spectator players and anyone beyond the configured hunt radius.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                entity -> entity instanceof Player player
                        && (!player.isCreative() && !player.isSpectator())
                        && this.distanceTo(player) <= TBConfig.MARTIAL_MASTER_HUNT_RADIUS.get()));
    }
    @Override public SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
                                                  final MobSpawnType reason, @Nullable final SpawnGroupData data) {
        // Skills are granted before stats are applied so the awakened and Fighter checks see them,
        // then health is filled to the new maximum.
        final SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        this.ensureSkills();
        this.applyStats();
        this.setHealth(this.getMaxHealth());
        BossSpawns.applyPersistence(this, reason);
        return result;
    }

    public MartialMasterMove getMove() {
        return MartialMasterMove.byId(this.entityData.get(MOVE));
    }

    public int getMoveTicks() {
        return this.entityData.get(MOVE_TICKS);
    }

    /**
     * Rescales ticks into fixed animation lengths: RECOVER always spans 0 to 6, so tick 5 of a
     * 10-tick recovery gives 5 * 6 / 10 = 3; Dark Eight Palms maps its windup onto 30 frames and
     * then runs one frame per tick, so with a 40-tick windup tick 20 gives 15 and tick 45 gives
     * 35.
     */
    public int getAnimationTicks() {
        final int ticks = this.getMoveTicks();
        if (this.getMove() == MartialMasterMove.RECOVER) {
            return Math.min(6, ticks * 6 / this.getRecoveryDuration());
        }
        return this.getMove() == MartialMasterMove.DARK_EIGHT_PALMS
                ? ticks <= this.getArtWindup() ? ticks * 30 / this.getArtWindup() : 30 + ticks - this.getArtWindup()
                : ticks;
    }

    public int getArtWindup() {
        return this.entityData.get(ART_WINDUP);
    }

    public int getRecoveryDuration() {
        return this.entityData.get(RECOVERY_TICKS);
    }

    public int getIdleDelay() {
        return this.idleDelay;
    }

    public int getTrainingHits() {
        return this.trainingHits;
    }

    public int getPhase() {
        return this.isAwakened() ? 1 : 0;
    }

    /**
     * RECOVER also counts as busy, since only NONE is idle.
     */
    public boolean isBusy() {
        return this.getMove() != MartialMasterMove.NONE;
    }

    @Override public boolean isAwakened() {
        return this.entityData.get(AWAKENED);
    }

    /**
     * Keeps the normal look for the first 40 ticks of the AWAKEN move even though AWAKENED is
     * already true, so the texture swaps at the reveal.
     */
    public boolean hasAwakenedAppearance() {
        return this.isAwakened()
                && (this.getMove() != MartialMasterMove.AWAKEN || this.getMoveTicks() >= AWAKEN_REVEAL);
    }

    public boolean hasMartialMaster() {
        return SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.MARTIAL_MASTER.get()).isPresent();
    }

    public boolean hasFighter() {
        return SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.FIGHTER.get()).isPresent();
    }

    /**
     * Shared filter for targets, strikes and combo checks: after the subordinate rule it rejects
     * self, dead, allied, creative and spectator targets.
     */
    public boolean canHit(final LivingEntity target) {
        if (!this.permitsSubordinateAttack(target)) return false;
        return target != this
                && target.isAlive()
                && !this.isAlliedTo(target)
                && (!(target instanceof Player player) || (!player.isCreative() && !player.isSpectator()));
    }

    /**
     * Overrides are checked in order: ability-test scripting, battle telemetry, then a wand-forced
     * target; only when none applies do other Martial Masters count as allies.
     */
    @Override public boolean isAlliedTo(final Entity other) {
        final Boolean scripted = BossAbilityTesting.allied(this, other);
        if (scripted != null) return scripted;
        final Boolean observed = BattleTelemetry.allied(this, other);
        if (observed != null) return observed;
        if (CombatWand.isForcedTarget(this, other)) return false;
        return other instanceof MartialMasterEntity || super.isAlliedTo(other);
    }

    @Override public List<ManasSkill> getUniqueSkills() {
        // Fighter joins the unique skill list only after awakening.
        return this.isAwakened()
                ? List.of(UniqueSkills.MARTIAL_MASTER.get(), UniqueSkills.FIGHTER.get())
                : List.of(UniqueSkills.MARTIAL_MASTER.get());
    }

    @Override public ResourceLocation getTextureLocation() {
        return TensuraAllTheBosses.id("textures/entity/martial_master"
                + (this.hasAwakenedAppearance() ? "_awakened" : "") + ".png");
    }

    @Override public boolean shouldShowName() {
        return false;
    }

    @Override public boolean canSleep() {
        return false;
    }

    @Override public boolean shouldHeal() {
        return false;
    }

    @Override public boolean wantsToPickUp(final ItemStack stack) {
        return false;
    }

    /**
     * Left empty so the boss spawns with no equipment.
     */
    @Override protected void populateDefaultEquipmentSlots(final RandomSource random, final DifficultyInstance difficulty) {
    }

    @Override public void setTame(final boolean tame, final boolean effects) {
        // Always passes false, so the boss can never become tame.
        super.setTame(false, effects);
    }

    @Override public boolean causeFallDamage(final float distance, final float multiplier, final DamageSource source) {
        return false;
    }

    /**
     * Aligns head and body yaw to the look yaw so callers can derive the facing from getYRot right
     * away.
     */
    public void face(final LivingEntity target) {
        this.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        this.yHeadRot = this.getYRot();
        this.yBodyRot = this.getYRot();
    }

    /**
     * Navigation speed rises from 1.35 to 1.5 in the awakened Fighter form; while vine-bound
     * navigation stops instead.
     */
    public void pursue(final LivingEntity target) {
        if (BossSupport.isVineBound(this)) {
            this.getNavigation().stop();
            return;
        }
        this.getNavigation().moveTo(target, this.isAwakened() && this.hasFighter() ? 1.5D : 1.35D);
    }

    /**
     * An art needs a zero cooldown, Martial Master, the awakened Fighter form for awakened-only
     * moves, and the art skill itself.
     */
    public boolean canUseArt(final MartialMasterMove move) {
        return this.artCooldown == 0 && this.hasMartialMaster()
                && (!move.awakened || (this.isAwakened() && this.hasFighter()))
                && SkillAPI.getSkillsFrom(this).getSkill(this.art(move)).isPresent();
    }

    /**
     * Maps the three Battlewill moves to their skills; any other move throws
     * IllegalArgumentException.
     */
    private ManasSkill art(final MartialMasterMove move) {
        return switch (move) {
            case ROARING_LION -> MeleeArts.ROARING_LION_PUNCH.get();
            case EARTHSHATTER -> MeleeArts.EARTHSHATTER_KICK.get();
            case DARK_EIGHT_PALMS -> ProjectileArts.DARK_EIGHT_PALMS.get();
            default -> throw new IllegalArgumentException("Not a Battlewill: " + move);
        };
    }

    /**
     * Builds weights by distance: within 3 blocks, reachable melee attacks (JAB_CROSS 3,
     * RAPID_PUNCH 2, others 1) plus Roaring Lion at 0.8 and grounded Earthshatter at 0.6; from 3
     * to 7 blocks LUNGE_PUNCH at 4 unless vine-bound; from 4 to 16, Dark Eight Palms at 1 on top.
     * At 5 blocks with the art ready, lunge and palms are weighted 4 to 1. Without line of sight,
     * or when nothing qualifies, no move starts.
     */
    public void chooseAttack(final LivingEntity target) {
        if (!this.hasLineOfSight(target)) return;
        final double distance = this.distanceTo(target);
        final WeightedMoves<MartialMasterMove> choices = new WeightedMoves<>(this.lastAttack);
        if (distance <= 3D) {
            for (MartialMasterMove move : MartialMasterMove.values()) {
                // COUNTER_COMBO and LUNGE_PUNCH are excluded here, FINISHER waits for its
                // cooldown, and reach is extended by half the target's width.
                if (move.attack() && !move.battlewill && (!move.awakened || (this.isAwakened() && this.hasFighter()))
                        && move != MartialMasterMove.COUNTER_COMBO
                        && move != MartialMasterMove.LUNGE_PUNCH
                        && (move != MartialMasterMove.FINISHER || this.finisherCooldown <= 0)
                        && distance <= move.reach + target.getBbWidth() / 2F) {
                    final float weight = move == MartialMasterMove.JAB_CROSS ? 3F
                            : (move == MartialMasterMove.RAPID_PUNCH ? 2F : 1F);
                    choices.add(move, weight);
                }
            }
            if (this.canUseArt(MartialMasterMove.ROARING_LION)) choices.add(MartialMasterMove.ROARING_LION, 0.8F);
            if (this.canUseArt(MartialMasterMove.EARTHSHATTER) && this.onGround()) choices.add(MartialMasterMove.EARTHSHATTER, 0.6F);
        } else if (distance <= 7D && !BossSupport.isVineBound(this)) {
            choices.add(MartialMasterMove.LUNGE_PUNCH, 4F);
        }
        if (distance > 4D && distance <= 16D && this.canUseArt(MartialMasterMove.DARK_EIGHT_PALMS)) {
            choices.add(MartialMasterMove.DARK_EIGHT_PALMS, 1F);
        }
        final MartialMasterMove move = choices.pick(this.random);
        if (move == null) return;
        // Arts run alone; other attacks open a combo with follow-ups.
        if (move.battlewill) this.beginMove(move, target);
        else this.startCombo(move, target);
    }

    /**
     * Queues follow-ups only after beginMove succeeds, since a fresh move clears the queue;
     * returns false for arts, non-attacks or a refused start.
     */
    public boolean startCombo(final MartialMasterMove opener, final LivingEntity target) {
        if (!opener.attack() || opener.battlewill || !this.beginMove(opener, target)) return false;
        this.followups.addAll(switch (opener) {
            case JAB_CROSS -> List.of(MartialMasterMove.HOOK, MartialMasterMove.KNEE, MartialMasterMove.UPPERCUT);
            case HOOK -> List.of(MartialMasterMove.JAB_CROSS, MartialMasterMove.LOW_SWEEP, MartialMasterMove.UPPERCUT);
            case UPPERCUT -> List.of(MartialMasterMove.JAB_CROSS, MartialMasterMove.ROUNDHOUSE);
            case FRONT_KICK -> List.of(MartialMasterMove.LUNGE_PUNCH, MartialMasterMove.ELBOW, MartialMasterMove.HOOK);
            case ROUNDHOUSE -> List.of(MartialMasterMove.JAB_CROSS, MartialMasterMove.KNEE, MartialMasterMove.PALM_STRIKE);
            case LOW_SWEEP -> List.of(MartialMasterMove.ELBOW, MartialMasterMove.JAB_CROSS, MartialMasterMove.AXE_KICK);
            case ELBOW -> List.of(MartialMasterMove.KNEE, MartialMasterMove.HOOK, MartialMasterMove.PALM_STRIKE);
            case KNEE -> List.of(MartialMasterMove.ELBOW, MartialMasterMove.JAB_CROSS, MartialMasterMove.ROUNDHOUSE);
            case PALM_STRIKE -> List.of(MartialMasterMove.LUNGE_PUNCH, MartialMasterMove.JAB_CROSS, MartialMasterMove.UPPERCUT);
            case AXE_KICK -> List.of(MartialMasterMove.JAB_CROSS, MartialMasterMove.HOOK);
            case LUNGE_PUNCH -> List.of(MartialMasterMove.JAB_CROSS, MartialMasterMove.RAPID_PUNCH, MartialMasterMove.ROUNDHOUSE);
            case RAPID_PUNCH -> List.of(MartialMasterMove.ELBOW, MartialMasterMove.FRONT_KICK);
            case SPINNING_BACK_KICK -> List.of(MartialMasterMove.LUNGE_PUNCH, MartialMasterMove.RAPID_PUNCH);
            case COUNTER_COMBO -> List.of(MartialMasterMove.ELBOW, MartialMasterMove.ROUNDHOUSE);
            default -> List.<MartialMasterMove>of();
        });
        // In the awakened Fighter form a combo not opened by FINISHER ends with FINISHER half the
        // time when it is off cooldown, otherwise with SPINNING_BACK_KICK.
        if (opener != MartialMasterMove.FINISHER && this.isAwakened() && this.hasFighter()) {
            this.followups.add(this.finisherCooldown == 0 && this.random.nextBoolean()
                    ? MartialMasterMove.FINISHER : MartialMasterMove.SPINNING_BACK_KICK);
        }
        return true;
    }

    public boolean beginMove(final MartialMasterMove move, @Nullable final LivingEntity target) {
        return this.startMove(move, target, false);
    }

    /**
     * Single entry for starting any move; continuation keeps the queue, hit times and pursuit flag
     * so a chained move extends the current combo. It refuses on the client, when dead, during
     * AWAKEN, for attacks without a hittable target, for locked awakened moves or arts, and for
     * dodges or lunges while vine-bound.
     */
    private boolean startMove(final MartialMasterMove move, @Nullable final LivingEntity target, final boolean continuation) {
        if (this.level().isClientSide() || !this.isAlive() || this.getMove() == MartialMasterMove.AWAKEN) return false;
        if (move.attack() && (target == null || !this.canHit(target))) return false;
        if ((move.awakened && (!this.isAwakened() || !this.hasFighter()))
                || (move.battlewill && !this.canUseArt(move))) return false;
        if ((move.dodge() || move == MartialMasterMove.LUNGE_PUNCH) && BossSupport.isVineBound(this)) return false;
        this.focus = target;
        if (target != null) this.face(target);
        // Lunge travel stops 1.6 blocks short of the target and never exceeds 5: from 5 blocks
        // away it travels 3.4, covered in five 0.68 steps.
        this.lungeRemaining = move == MartialMasterMove.LUNGE_PUNCH && target != null
                ? Math.clamp(this.distanceTo(target) - 1.6D, 0D, 5D) : 0D;
        // Converts the yaw from degrees to radians; (-sin, 0, cos) is the horizontal facing for
        // that yaw.
        final double yaw = this.getYRot() * 0.017453292F;
        this.direction = new Vec3(-Math.sin(yaw), 0D, Math.cos(yaw));
        // Side dodges use the facing turned a quarter either way; backstep and roll move against
        // it.
        this.footwork = switch (move) {
            case SIDE_DODGE_LEFT -> new Vec3(this.direction.z, 0D, -this.direction.x).scale(0.26D);
            case SIDE_DODGE_RIGHT -> new Vec3(-this.direction.z, 0D, this.direction.x).scale(0.26D);
            case BACKSTEP -> this.direction.scale(-0.27D);
            case ROLL_DODGE -> this.direction.scale(-0.32D);
            default -> Vec3.ZERO;
        };
        this.clearArtCharge();
        if (move == MartialMasterMove.DARK_EIGHT_PALMS) {
            final var art = ConfigRegistry.getConfig(BattlewillConfig.class).DarkEightPalms;
            // Rounds the mastered hold time down to a multiple of 10, at least 10, then raises it
            // to at least 30: a hold time of 45 gives 40 ticks, one of 15 gives 30.
            final int windup = Math.max(1, art.holdTimeMastered / 10) * 10;
            this.entityData.set(ART_WINDUP, Math.max(30, windup));
        }
        if (!continuation) {
            this.followups.clear();
            this.comboHits.clear();
            this.pursuitUsed = false;
        }
        // Reset for every move, chained or not, so each move tracks its own hit and a dodge
        // counters only if evade sets the flag again.
        this.moveConnected = false;
        this.counterAfterDodge = false;
        this.pose(move);
        // During a move only safeStep moves the boss, so navigation and horizontal velocity are
        // cleared.
        this.getNavigation().stop();
        this.stopHorizontal();
        if (move.attack()) this.lastAttack = move;
        // Arts cool down 160 ticks awakened and 200 otherwise, FINISHER 180;
        // readAdditionalSaveData clamps saved values to the same bounds.
        if (move.battlewill) this.artCooldown = this.isAwakened() ? 160 : 200;
        if (move == MartialMasterMove.FINISHER) this.finisherCooldown = 180;
        BattleTelemetry.move(this, move);
        return true;
    }

    /**
     * Every move change goes through here, restarting both the server counter and the synced
     * MOVE_TICKS at 0.
     */
    private void pose(final MartialMasterMove move) {
        this.moveTick = 0;
        this.entityData.set(MOVE_TICKS, 0);
        this.entityData.set(MOVE, move.ordinal());
    }

    /**
     * Keeps vertical velocity so gravity still applies.
     */
    private void stopHorizontal() {
        this.setDeltaMovement(this.getDeltaMovement().multiply(0D, 1D, 0D));
    }

    /**
     * Server-only: skills are checked every tick but stats reapplied once a second, cooldowns
     * count down, and a target that becomes unhittable or strays beyond 48 blocks is dropped.
     * Awakening fires at or below half health once trainingHits reaches the configured count,
     * before the current move advances.
     */
    @Override public void tick() {
        super.tick();
        if (this.level().isClientSide() || !this.isAlive()) return;
        this.ensureSkills();
        if (this.tickCount % 20 == 0) this.applyStats();
        this.idleDelay = Math.max(0, this.idleDelay - 1);
        this.artCooldown = Math.max(0, this.artCooldown - 1);
        this.finisherCooldown = Math.max(0, this.finisherCooldown - 1);
        if (this.getTarget() != null && (!this.canHit(this.getTarget()) || this.distanceTo(this.getTarget()) > 48F)) {
            this.setTarget(null);
        }
        if (this.canAwaken() && this.hasMartialMaster() && this.getTarget() != null
                && this.getHealth() <= this.getMaxHealth() * 0.5F
                && this.trainingHits >= TBConfig.MARTIAL_MASTER_AWAKEN_HITS.get()) {
            this.awaken(false);
        }
        this.tickMove();
        // Refreshed after the move tick, so a name set by awaken shows on the same tick.
        this.bossEvent.setName(this.getDisplayName());
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        this.bossEvent.setColor(this.isAwakened() ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.WHITE);
    }

    /** Grants the skills and stats needed before an ability test. */
    public void prepareAbilityTest() {
        this.ensureSkills();
        this.applyStats();
    }

    /** Ability-test control intentionally bypasses AI target acquisition. */
    public void tickAbilityTest() {
        this.idleDelay = Math.max(0, this.idleDelay - 1);
        this.artCooldown = Math.max(0, this.artCooldown - 1);
        this.finisherCooldown = Math.max(0, this.finisherCooldown - 1);
        this.tickMove();
    }

    /**
     * Advances the current move by one tick. Attacks end, dropping queued follow-ups, once the
     * focus is unhittable, and awakened moves or arts end once their skill is gone. Otherwise the
     * boss re-aims early, steps for dodges, lunges and approaches, and fires each strike or cast
     * on the ticks listed in move.hits; the move finishes at its total length.
     */
    private void tickMove() {
        final MartialMasterMove move = this.getMove();
        if (move == MartialMasterMove.NONE) return;
        final int timer = ++this.moveTick;
        this.entityData.set(MOVE_TICKS, timer);
        // Clearing horizontal velocity every tick leaves safeStep as the only source of movement.
        this.stopHorizontal();
        if (move.attack() && (this.focus == null || !this.canHit(this.focus))) {
            this.followups.clear();
            this.finishMove();
            return;
        }
        if ((move.awakened && !this.hasFighter()) || (move.battlewill
                && (!this.hasMartialMaster() || SkillAPI.getSkillsFrom(this).getSkill(this.art(move)).isEmpty()))) {
            this.followups.clear();
            this.finishMove();
            return;
        }
        // Facing is refreshed only before the first hit, on ticks 1 and 2 at most: if the first
        // hit is on tick 2 only tick 1 re-aims, and afterwards the strike direction stays fixed.
        if (move.attack() && timer <= Math.min(2, move.hits[0] - 1) && this.focus != null) {
            this.face(this.focus);
            final double yaw = this.getYRot() * 0.017453292F;
            this.direction = new Vec3(-Math.sin(yaw), 0D, Math.cos(yaw));
        }
        // Dodges slide for up to 6 ticks, stopping at least 2 ticks before the move ends: at 0.26
        // per tick a side dodge covers up to 1.56 blocks, and a roll at 0.32 covers up to 1.92.
        if (move.dodge() && timer <= Math.min(6, move.duration - 2)) this.safeStep(this.footwork);
        // The lunge moves on ticks 2 through 9; a blocked step or a vine binding cancels it along
        // with the rest of the combo.
        if (move == MartialMasterMove.LUNGE_PUNCH && timer >= 2 && timer <= 9) {
            if (BossSupport.isVineBound(this)) {
                this.followups.clear();
                this.finishMove();
                return;
            }
            final double step = Math.min(0.68D, this.lungeRemaining);
            if (step > 0.001D && !this.safeStep(this.direction.scale(step))) {
                this.followups.clear();
                this.finishMove();
                return;
            }
            this.lungeRemaining = Math.max(0D, this.lungeRemaining - step);
        }
        // Melee attacks other than the lunge creep toward a focus farther than 1.7 blocks until
        // the last hit tick, at most 0.14 per tick: at 1.8 blocks the step is 0.1.
        if (move.attack() && !move.battlewill && move != MartialMasterMove.LUNGE_PUNCH
                && this.focus != null
                && timer < move.hits[move.hits.length - 1] && this.distanceTo(this.focus) > 1.7D) {
            this.safeStep(this.direction.scale(Math.min(0.14D, this.distanceTo(this.focus) - 1.7D)));
        }
        // AWAKEN plays a sweep sound on tick 1 and crit particles on ticks 8, 16, 24 and 32, then
        // at tick 40 a wind effect and impact sounds as the awakened look is revealed.
        if (move == MartialMasterMove.AWAKEN) {
            if (timer == 1) this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.4F, 0.55F);
            if (timer < AWAKEN_REVEAL && timer % 8 == 0 && this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 1D, this.getZ(), 3,
                        0.3D, 0.4D, 0.3D, 0.03D);
            }
            if (timer == AWAKEN_REVEAL) {
                this.awakeningEffects.add(BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.WIND,
                        BossEffectEntity.Material.SPECTRAL, this.position().add(0D, 1D, 0D),
                        1.2F, 1.6F, BATTLEWILL_COLOR, 18).style(-1).power(0.65F));
                this.playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.2F, 0.65F);
                this.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 0.8F, 0.55F);
            }
        }
        // Dark Eight Palms is driven like a held key: pressed on tick 1, held through the windup
        // with the tick as hold time, and released by castArt on the windup's last tick.
        if (move == MartialMasterMove.DARK_EIGHT_PALMS) {
            final ManasSkillInstance skill = SkillAPI.getSkillsFrom(this).getSkill(this.art(move)).orElse(null);
            if (skill != null && timer == 1) {
                // Puts the art in ability slot 2 before pressing, the same slot castArt uses.
                TensuraStorages.getAbilityFrom(this).setAbilitySlot(2, this.art(move), 0);
                this.art(move).onPressed(skill, this, 0, 0);
            }
            if (skill != null && timer <= this.getArtWindup()) {
                this.art(move).onHeld(skill, this, timer, 0);
            }
            if (timer == this.getArtWindup()) {
                this.castArt(move);
            }
        }
        // Fires each strike on its hit tick with the matching power entry; Dark Eight Palms is
        // skipped because its release is timed by the windup instead.
        for (int index = 0; index < move.hits.length; index++) {
            if (timer == move.hits[index]) {
                if (move == MartialMasterMove.DARK_EIGHT_PALMS) continue;
                if (move.battlewill) this.castArt(move);
                else this.strike(move, move.power[index]);
            }
        }
        // Total length is the windup plus 18 ticks for Dark Eight Palms, the synced recovery for
        // RECOVER, and the move's own duration otherwise.
        final int total = move == MartialMasterMove.DARK_EIGHT_PALMS
                ? this.getArtWindup() + 18
                : move == MartialMasterMove.RECOVER ? this.getRecoveryDuration() : move.duration;
        if (timer >= total) this.finishMove();
    }

    /**
     * Checks the quarter, half, three-quarter and full step for free space and for a block
     * collision within 0.12 below, so the boss neither clips into walls nor walks off a ledge. Any
     * failing point cancels the whole step; after moving it still reports false on a horizontal
     * collision.
     */
    private boolean safeStep(final Vec3 step) {
        if (BossSupport.isVineBound(this)) return false;
        for (int subStep = 1; subStep <= 4; subStep++) {
            final var box = this.getBoundingBox().move(step.scale(subStep / 4D));
            if (!this.level().noCollision(this, box)
                    || !this.level().getBlockCollisions(this, box.move(0D, -0.12D, 0D)).iterator().hasNext()) {
                return false;
            }
        }
        this.move(MoverType.SELF, step);
        return !this.horizontalCollision;
    }

    /**
     * Does nothing unless the focus is hittable, in line of sight and within reach plus half its
     * width. Slot 2 gets the art, then Dark Eight Palms is released with the full windup as hold
     * time while the other arts are simply pressed.
     */
    private void castArt(final MartialMasterMove move) {
        if (this.focus == null || !this.canHit(this.focus) || !this.hasLineOfSight(this.focus)
                || this.distanceTo(this.focus) > move.reach + this.focus.getBbWidth() / 2F) {
            return;
        }
        this.face(this.focus);
        final ManasSkill skillType = this.art(move);
        final ManasSkillInstance skill = SkillAPI.getSkillsFrom(this).getSkill(skillType).orElse(null);
        final var abilities = TensuraStorages.getAbilityFrom(this);
        if (skill != null && abilities != null) {
            abilities.setAbilitySlot(2, skillType, 0);
            if (move == MartialMasterMove.DARK_EIGHT_PALMS) {
                skillType.onRelease(skill, this, this.getArtWindup(), 2, 0);
            } else {
                skillType.onPressed(skill, this, 0, 0);
            }
        }
    }

    /**
     * Damages each hittable entity in the inflated box whose horizontal distance is within reach
     * plus half its width and that the boss can see. Narrow moves also need the target inside a
     * cone with cosine 0.35, about 69 degrees either side of the facing; LOW_SWEEP, ROUNDHOUSE and
     * SPINNING_BACK_KICK hit all around.
     */
    private void strike(final MartialMasterMove move, final float power) {
        final boolean wide = move == MartialMasterMove.LOW_SWEEP
                || move == MartialMasterMove.ROUNDHOUSE
                || move == MartialMasterMove.SPINNING_BACK_KICK;
        for (final LivingEntity candidate : this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(move.reach, 0.15D, move.reach), this::canHit)) {
            final Vec3 toward = candidate.position().subtract(this.position()).multiply(1D, 0D, 1D);
            final double reach = move.reach + candidate.getBbWidth() * 0.5D;
            if (toward.lengthSqr() > reach * reach || !this.hasLineOfSight(candidate)) continue;
            // The 0.01 squared-length guard skips the cone check for a target standing on the
            // boss, where normalize would have no direction.
            if (!wide && toward.lengthSqr() > 0.01D && this.direction.dot(toward.normalize()) < 0.35D) continue;
            // Scales attack damage by the hit's power, adds a share of the target's health at
            // 0.002 times power, then applies the configured multiplier; with attack 24 and power
            // 1.5 the flat part is 36.
            final float damage = (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * power
                    + BossSupport.healthShare(candidate, 0.002F * power))
                    * TBConfig.MARTIAL_MASTER_DAMAGE_MULTIPLIER.get().floatValue();
            final int oldInvulnerableTime = candidate.invulnerableTime;
            // A repeat hit within 12 ticks in the same combo, on a target last hurt by this
            // caster, clears its invulnerability frames so chained strikes land instead of being
            // absorbed.
            if (this.comboHits.containsKey(candidate.getUUID())
                    && this.tickCount - this.comboHits.get(candidate.getUUID()) <= 12
                    && candidate.getLastHurtByMob() == BossAbilityTesting.caster(this)) {
                candidate.invulnerableTime = 0;
            }
            final boolean damaged = candidate.hurt(this.damageSources().source(DamageTypes.MOB_ATTACK, BossAbilityTesting.caster(this)), damage);
            if (!damaged) {
                // On a rejected hit the frames are restored to at least their earlier value, so
                // the clearing above cannot leave the target open.
                candidate.invulnerableTime = Math.max(oldInvulnerableTime, candidate.invulnerableTime);
                continue;
            }
            this.comboHits.put(candidate.getUUID(), this.tickCount);
            // Only landed hits count, and the count stops at the awaken threshold.
            this.trainingHits = Math.min(TBConfig.MARTIAL_MASTER_AWAKEN_HITS.get(), this.trainingHits + 1);
            if (candidate == this.focus) this.moveConnected = true;
            // Palm strike and front kick knock back 0.65 and other moves 0.15, cut to 0.08 while
            // follow-ups remain so the target stays in reach; passing the negated facing pushes
            // the target along the boss's facing.
            float stagger = move == MartialMasterMove.PALM_STRIKE || move == MartialMasterMove.FRONT_KICK ? 0.65F : 0.15F;
            if (!this.followups.isEmpty()) stagger = Math.min(stagger, 0.08F);
            candidate.knockback(stagger, -this.direction.x, -this.direction.z);
            // Uppercut and knee also lift by 0.25 reduced by knockback resistance: a resistance of
            // 0.4 gives 0.15.
            if (move == MartialMasterMove.UPPERCUT || move == MartialMasterMove.KNEE) {
                candidate.push(0D, 0.25D * (1D - candidate.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)), 0D);
            }
            // Marks the velocity change for sending to clients.
            candidate.hurtMarked = true;
        }
        // Particles and sound play even when nothing was hit; the impact point sits up to 1.5
        // blocks ahead, lower for LOW_SWEEP.
        final Vec3 impact = this.position().add(this.direction.scale(Math.min(1.5D, move.reach)))
                .add(0D, move == MartialMasterMove.LOW_SWEEP ? 0.25D : 1.1D, 0D);
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CRIT, impact.x, impact.y, impact.z, 5, 0.15D, 0.15D, 0.15D, 0.04D);
        }
        this.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 0.8F, move == MartialMasterMove.RAPID_PUNCH ? 1.6F : 1.1F);
    }

    /**
     * Zeroes PowerScale on the Dark Eight Palms instance and marks it dirty; it runs whenever a
     * move starts or ends, on awakening, after loading and on cancel.
     */
    private void clearArtCharge() {
        SkillAPI.getSkillsFrom(this).getSkill(ProjectileArts.DARK_EIGHT_PALMS.get()).ifPresent(skill -> {
            skill.getOrCreateTag().putInt("PowerScale", 0);
            skill.markDirty();
        });
    }
    /**
     * If the move connected, follow-ups remain, and the focus is still the hittable, visible
     * target, the next follow-up starts as a continuation when in range. Failing that, once per
     * combo, a LUNGE_PUNCH closes a gap of up to 6 blocks on near-level ground and the follow-up
     * goes back to the front. In all other cases the combo ends in RECOVER after attacks and NONE
     * after other moves.
     */
    private void finishMove() {
        final MartialMasterMove finishedMove = this.getMove();
        if (this.getMove() == MartialMasterMove.AWAKEN) this.clearAwakeningEffects();
        this.clearArtCharge();
        // Focus and the counter flag are copied first because the reset below clears them.
        final LivingEntity finishedFocus = this.focus;
        final boolean followCounter = this.counterAfterDodge;
        if (this.moveConnected && !this.followups.isEmpty()
                && finishedFocus != null && this.getTarget() == finishedFocus
                && this.canHit(finishedFocus) && this.hasLineOfSight(finishedFocus)
                && !BossSupport.isVineBound(this)) {
            final MartialMasterMove next = this.followups.removeFirst();
            // A queued lunge may start from 7 blocks, matching chooseAttack; other moves need
            // their reach plus half the target's width.
            final double attackRange = next == MartialMasterMove.LUNGE_PUNCH
                    ? 7D : next.reach + finishedFocus.getBbWidth() / 2F;
            if (this.distanceTo(finishedFocus) <= attackRange && this.startMove(next, finishedFocus, true)) return;
            if (!this.pursuitUsed && next != MartialMasterMove.LUNGE_PUNCH
                    && this.distanceTo(finishedFocus) > attackRange
                    && this.distanceTo(finishedFocus) <= 6D
                    && (!next.awakened || (this.isAwakened() && this.hasFighter()))
                    && Math.abs(finishedFocus.getY() - this.getY()) <= 1D
                    && this.startMove(MartialMasterMove.LUNGE_PUNCH, finishedFocus, true)) {
                this.pursuitUsed = true;
                this.followups.addFirst(next);
                return;
            }
        }
        // Recovery lasts 12 ticks after an art, 10 or 14 after FINISHER, and otherwise 6 if the
        // move connected or 10 if it missed.
        final int recovery = finishedMove.battlewill ? 12
                : finishedMove == MartialMasterMove.FINISHER ? (this.moveConnected ? 10 : 14)
                : (this.moveConnected ? 6 : 10);
        this.followups.clear();
        this.focus = null;
        this.comboHits.clear();
        this.moveConnected = false;
        this.counterAfterDodge = false;
        this.stopHorizontal();
        // Only attacks enter RECOVER, so RECOVERY_TICKS is written only for them; dodges return
        // straight to NONE with a 2-tick idle delay.
        if (finishedMove.attack()) this.entityData.set(RECOVERY_TICKS, recovery);
        this.pose(finishedMove.attack() ? MartialMasterMove.RECOVER : MartialMasterMove.NONE);
        this.idleDelay = finishedMove.dodge() ? 2 : 0;
        // A dodge started by evade counters with COUNTER_COMBO if the target is hittable, visible
        // and closer than 2.7 blocks.
        if (finishedMove.dodge() && followCounter && this.getTarget() != null
                && this.canHit(this.getTarget()) && this.hasLineOfSight(this.getTarget())
                && this.distanceTo(this.getTarget()) < 2.7D) {
            this.startCombo(MartialMasterMove.COUNTER_COMBO, this.getTarget());
        }
    }

    private void clearAwakeningEffects() {
        // Discards the effects and empties the list, so a later call does nothing.
        this.awakeningEffects.forEach(Entity::discard);
        this.awakeningEffects.clear();
    }

    public boolean insideHurt() {
        return this.insideHurt;
    }

    /**
     * Forces the projectile path of evade, which skips the 50% roll; a null attacker becomes a
     * generic source.
     */
    public boolean evadeProjectile(@Nullable final LivingEntity attacker) {
        return this.evade(attacker == null ? this.damageSources().generic() : this.damageSources().mobAttack(attacker), true);
    }

    public boolean evade(final DamageSource source) {
        // A source counts as a projectile by its damage-type tag or by a projectile as the direct
        // entity.
        return this.evade(source, source.is(DamageTypeTags.IS_PROJECTILE)
                || source.getDirectEntity() instanceof Projectile);
    }

    /**
     * Returns true when the hit should be ignored. Sources that bypass invulnerability are never
     * evaded and the boss needs Martial Master; projectiles are always evaded, physical hits half
     * the time, other damage never. While already dodging or awakening the hit is ignored without
     * starting a new dodge.
     */
    private boolean evade(final DamageSource source, final boolean projectile) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) || !this.hasMartialMaster()) return false;
        final boolean physical = TensuraDamageHelper.isPhysicalAttack(source);
        if (!projectile && (!physical || this.random.nextFloat() >= 0.5F)) return false;
        if (this.getMove() == MartialMasterMove.AWAKEN || this.getMove().dodge()) return true;
        // The dodge faces the attacker when it is hittable, else the current target.
        final LivingEntity attacker = source.getEntity() instanceof LivingEntity living && this.canHit(living)
                ? living : this.getTarget();
        final MartialMasterMove[] evasions = {
                MartialMasterMove.ROLL_DODGE, MartialMasterMove.SIDE_DODGE_LEFT,
                MartialMasterMove.SIDE_DODGE_RIGHT, MartialMasterMove.BACKSTEP
        };
        // While vine-bound, beginMove refuses dodges, so a stationary SIDE_DODGE_LEFT is posed
        // directly with zero footwork and the combo state is cleared by hand.
        if (BossSupport.isVineBound(this)) {
            this.followups.clear();
            this.comboHits.clear();
            this.moveConnected = false;
            this.focus = attacker;
            this.pose(MartialMasterMove.SIDE_DODGE_LEFT);
            this.footwork = Vec3.ZERO;
            this.getNavigation().stop();
        } else {
            this.beginMove(evasions[this.random.nextInt(evasions.length)], attacker);
        }
        // Set after beginMove, which clears this flag, so the dodge can end in a counter.
        this.counterAfterDodge = true;
        this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.65F, 1.7F);
        return true;
    }

    @Override public boolean hurt(final DamageSource source, final float amount) {
        // Wrapped in BattleTelemetry.damage. Unless the source bypasses invulnerability, damage is
        // ignored during AWAKEN, from allies, and when evade dodges a positive amount; zero-damage
        // hits are never dodged.
        return BattleTelemetry.damage(this, source, amount, () -> {
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (this.getMove() == MartialMasterMove.AWAKEN
                    || (source.getEntity() != null && this.isAlliedTo(source.getEntity()))) return false;
            if (amount > 0F && this.evade(source)) return false;
        }
        // The finally block resets the flag even if super.hurt throws.
        this.insideHurt = true;
        try {
            return super.hurt(source, amount);
        } finally {
            this.insideHurt = false;
        }
        });
    }


    @Override public void heal(final float amount) {
        final float before = this.getHealth();
        super.heal(amount);
        // Reports both the amount and the pre-heal health to BattleTelemetry.
        BattleTelemetry.healed(this, amount, before);
    }
    /**
     * Limits one hit to a configured fraction of max health, except for sources that bypass
     * invulnerability: with 1200 max health and a fraction of 0.05, a 100-damage hit becomes 60.
     */
    public float capIncoming(final DamageSource source, final float amount) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;
        return Math.min(amount, this.getMaxHealth()
                * TBConfig.MARTIAL_MASTER_MAX_DAMAGE_PER_HIT.get().floatValue());
    }

    /**
     * Max health is the configured value, times 1.25 once awakened, so 1200 becomes 1500; damage,
     * armor and speed rise to 32, 10 and 0.44 only in the awakened form with Fighter present.
     */
    private void applyStats() {
        final boolean fighterForm = this.isAwakened() && this.hasFighter();
        BossSupport.setBase(this, Attributes.MAX_HEALTH,
                TBConfig.MARTIAL_MASTER_MAX_HEALTH.get() * (this.isAwakened() ? 1.25D : 1D), true);
        BossSupport.setBase(this, Attributes.ATTACK_DAMAGE, fighterForm ? 32D : 24D, false);
        BossSupport.setBase(this, Attributes.ARMOR, fighterForm ? 10D : 8D, false);
        BossSupport.setBase(this, Attributes.MOVEMENT_SPEED, fighterForm ? 0.44D : 0.4D, false);
    }
    /**
     * Learns the skill with a NoMagiculeCost tag if missing; returns false when learning fails,
     * otherwise the result of grantToggled, so the caller can retry.
     */
    private boolean grantInnate(final ManasSkill skill) {
        final var skills = SkillAPI.getSkillsFrom(this);
        if (skills.getSkill(skill).isEmpty()) {
            final ManasSkillInstance instance = skill.createDefaultInstance();
            instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
            if (!SkillHelper.learnSkill(this, instance, -1, null)) return false;
        }
        return BossSupport.grantToggled(this, skill);
    }

    /**
     * Runs every server tick but does work only until each grant succeeds, since the ready flags
     * stay false on failure and are saved. The health ratio is read first and restored after stats
     * change, so a boss at 50% stays at 50% of the new maximum.
     */
    private void ensureSkills() {
        final float ratio = this.getHealth() / this.getMaxHealth();
        final boolean learnedNow = !this.skillsReady || (this.isAwakened() && !this.fighterReady);
        if (!this.skillsReady) {
            this.skillsReady = this.grantInnate(UniqueSkills.MARTIAL_MASTER.get());
            // Martial Master itself is left untoggled while the three arts are granted toggled.
            BossSupport.untoggle(this, UniqueSkills.MARTIAL_MASTER.get());
            BossSupport.grantToggled(this, MeleeArts.ROARING_LION_PUNCH.get());
            BossSupport.grantToggled(this, MeleeArts.EARTHSHATTER_KICK.get());
            BossSupport.grantToggled(this, ProjectileArts.DARK_EIGHT_PALMS.get());
        }
        if (this.isAwakened() && !this.fighterReady) {
            this.fighterReady = this.grantInnate(UniqueSkills.FIGHTER.get());

            final var skills = SkillAPI.getSkillsFrom(this);
            skills.getSkill(UniqueSkills.FIGHTER.get()).ifPresent(skill -> {
                // Fighter gets a scale of 8 and is placed in ability slot 1.
                skill.getOrCreateTag().putFloat("scale", 8F);
                skill.markDirty();
            });
            final var abilities = TensuraStorages.getAbilityFrom(this);
            if (abilities != null) abilities.setAbilitySlot(1, UniqueSkills.FIGHTER.get(), 0);
        }
        // Pools are filled once here; awaken calls initializePools directly to raise them.
        if (!this.poolsReady) {
            this.initializePools();
            this.poolsReady = true;
        }
        if (learnedNow) {
            this.applyStats();
            this.setHealth(this.getMaxHealth() * ratio);
        }
    }

    /**
     * Sets the maxima and refills current aura, magicule and spiritual health: 60,000 aura and
     * 1,200 spiritual health normally, 90,000 and 1,500 awakened, and 10,000 magicule either way.
     */
    private void initializePools() {
        final double aura = this.isAwakened() ? 90_000D : 60_000D;
        final float spiritual = this.isAwakened() ? 1_500F : 1_200F;
        EnergyHelper.setMaxAura(this, aura);
        EnergyHelper.setMaxMagicule(this, 10_000D);
        BossSupport.setBase(this, TensuraAttributes.MAX_SPIRITUAL_HEALTH, spiritual, false);
        final var existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) {
            existence.setAura(aura);
            existence.setMagicule(10_000D);
            existence.setSpiritualHealth(spiritual);
        }
    }

    @Override public boolean canAwaken() {
        // False during the AWAKEN move as well as after awakening, so the trigger in tick fires
        // once.
        return this.isAlive() && !this.dead && !this.isAwakened() && this.getMove() != MartialMasterMove.AWAKEN;
    }

    @Nullable @Override public SoundEvent awakenedMusic() {
        return null;
    }

    @Nullable @Override public Item awakenedDisc() {
        return null;
    }

    /**
     * AWAKENED is set first so ensureSkills grants Fighter and applyStats uses awakened values;
     * pools are refilled explicitly because poolsReady is already true, and health keeps its
     * ratio. Combo state and both cooldowns are reset, then the AWAKEN move plays unless
     * skipAnimation is set.
     */
    @Override public void awaken(final boolean skipAnimation) {
        if (this.level().isClientSide() || !this.canAwaken()) return;
        final float ratio = this.getHealth() / this.getMaxHealth();
        this.entityData.set(AWAKENED, true);
        this.ensureSkills();
        this.initializePools();
        this.applyStats();
        this.setHealth(this.getMaxHealth() * ratio);
        this.setCustomName(Component.translatable("entity.tensuraallthebosses.martial_master.awakened"));
        this.clearArtCharge();
        this.focus = null;
        this.followups.clear();
        this.comboHits.clear();
        this.moveConnected = false;
        this.counterAfterDodge = false;
        this.artCooldown = 0;
        this.finisherCooldown = 0;
        this.getNavigation().stop();
        this.stopHorizontal();
        // During AWAKEN the boss ignores damage, refuses new moves and counts as transforming.
        this.pose(skipAnimation ? MartialMasterMove.NONE : MartialMasterMove.AWAKEN);
        BattleTelemetry.move(this, this.getMove());
        BossSupport.say(this, "tensuraallthebosses.martial_master.line.awaken",
                ChatFormatting.GOLD, ChatFormatting.YELLOW, 32D);
    }

    @Override public void startSeenByPlayer(final ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossEvent.addPlayer(player);
    }

    @Override public void stopSeenByPlayer(final ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    /**
     * Credits the attacker if it is a player, else the kill-credit player; the drop happens when a
     * roll from 0 to 100 falls below the configured chance, so 25 gives a 25% chance. Fighter
     * drops too only from an awakened boss that has it.
     */
    public void dropSkills(@Nullable final Entity attacker) {
        final Player player = attacker instanceof Player direct ? direct
                : this.getKillCredit() instanceof Player credited ? credited : null;
        if (player == null || this.random.nextDouble() * 100D >= TBConfig.MARTIAL_MASTER_SKILL_DROP_CHANCE.get()) return;
        if (this.hasMartialMaster()) SkillHelper.learnSkill(player, UniqueSkills.MARTIAL_MASTER.get());
        if (this.isAwakened() && this.hasFighter()) {
            SkillHelper.learnSkill(player, UniqueSkills.FIGHTER.get());
        }
    }

    @Override public void die(final DamageSource source) {
        // Removes awakening effects and empties the boss bar before the death logic runs.
        this.clearAwakeningEffects();
        this.bossEvent.removeAllPlayers();
        super.die(source);
    }

    @Override public void remove(final RemovalReason reason) {
        this.clearAwakeningEffects();
        // The boss bar is cleared only on the server; effects are discarded on either side.
        if (!this.level().isClientSide()) this.bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    @Override public void addAdditionalSaveData(final CompoundTag tag) {
        // Only progress, readiness flags and cooldowns are saved; the current move and combo are
        // not.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Awakened", this.isAwakened());
        tag.putBoolean("MartialSkillsReady", this.skillsReady);
        tag.putBoolean("FighterReady", this.fighterReady);
        tag.putBoolean("MartialPoolsReady", this.poolsReady);
        tag.putInt("MartialTrainingHits", this.trainingHits);
        tag.putInt("MartialArtCooldown", this.artCooldown);
        tag.putInt("MartialFinisherCooldown", this.finisherCooldown);
    }

    /**
     * Clamps saved counters to their live bounds and resets all in-progress move state, leaving 6
     * idle ticks before the next action.
     */
    @Override public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(AWAKENED, tag.getBoolean("Awakened"));
        this.skillsReady = tag.getBoolean("MartialSkillsReady");
        this.fighterReady = tag.getBoolean("FighterReady");
        this.poolsReady = tag.getBoolean("MartialPoolsReady");
        this.trainingHits = Mth.clamp(tag.getInt("MartialTrainingHits"),
                0, TBConfig.MARTIAL_MASTER_AWAKEN_HITS.get());
        this.artCooldown = Mth.clamp(tag.getInt("MartialArtCooldown"), 0, 200);
        this.finisherCooldown = Mth.clamp(tag.getInt("MartialFinisherCooldown"), 0, 180);
        this.pose(MartialMasterMove.NONE);
        this.focus = null;
        this.followups.clear();
        this.comboHits.clear();
        this.moveConnected = false;
        this.counterAfterDodge = false;
        this.footwork = Vec3.ZERO;
        this.idleDelay = 6;
    }

    @Override public void load(final CompoundTag tag) {
        // After all data is read, missing skills are granted, stale art charge is cleared and
        // stats are reapplied for the saved form.
        super.load(tag);
        this.ensureSkills();
        this.clearArtCharge();
        this.applyStats();
    }

    @Override protected boolean isSubordinateTransforming() {
        // The AWAKEN move counts as transforming, which cancelSubordinateCombat respects.
        return this.getMove() == MartialMasterMove.AWAKEN;
    }

    /**
     * Drops the move and combo state with no recovery pose, unless the boss is mid-awakening.
     */
    @Override protected void cancelSubordinateCombat() {
        if (this.isSubordinateTransforming()) return;
        this.clearArtCharge();
        this.focus = null;
        this.followups.clear();
        this.comboHits.clear();
        this.footwork = Vec3.ZERO;
        if (this.getMove() != MartialMasterMove.NONE) this.pose(MartialMasterMove.NONE);
    }
}
