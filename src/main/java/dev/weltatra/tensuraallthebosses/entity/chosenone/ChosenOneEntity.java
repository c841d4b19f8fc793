/*
 * Runs a golden-sworded boss that guards humanoids, picks and plays timed sword techniques, spells
 * and lingering fields, and can awaken into a stronger second form. Each server tick,
 * customServerAiStep calls tickCombat, which counts down timers, updates the health phase and raid
 * progress, then drives casting, fields and the current move. A move is a synced id plus a tick
 * clock: beginMove or chooseMove feeds commitMove, tickMove walks windup, hits and duration, and
 * finishTechnique hands off to a RECOVER window in which a light follow-up may chain. Damage taken
 * passes through hurt, capIncoming and onDamageTaken, which wear down a guard meter that breaks
 * into STAGGER. Skills, energy pools and attributes are reapplied through initialize and
 * applyStats, and save data carries awakening state, raid tracking and cooldowns.
 */
package dev.weltatra.tensuraallthebosses.entity.chosenone;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossCooperation;
import dev.weltatra.tensuraallthebosses.entity.BossSubordinateEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.WeightedMoves;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.entity.slash.SeveranceSlashEntity;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.entity.template.TensuraHumanoidEntity;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.item.weapon.TensuraSwordItem;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Implements AwakenableBoss so outside code can query canAwaken, trigger awaken and read
 * isAwakened, which all rest on the synced AWAKENED flag below.
 */
public final class ChosenOneEntity extends BossSubordinateEntity implements AwakenableBoss {
    /**
     * Synced to clients so the awakened texture and the extra unique skill list switch together on
     * both sides.
     */
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(ChosenOneEntity.class,
            EntityDataSerializers.BOOLEAN);
    /**
     * Synced id of the running ChosenOneMove, read back through ChosenOneMove.byId; zero is what a
     * fresh entity starts with.
     */
    private static final EntityDataAccessor<Integer> MOVE = SynchedEntityData.defineId(ChosenOneEntity.class,
            EntityDataSerializers.INT);
    /**
     * Tick counter of the running move, reset to 0 by start and advanced by one each tick while
     * the move lasts.
     */
    private static final EntityDataAccessor<Integer> CLOCK = SynchedEntityData.defineId(ChosenOneEntity.class,
            EntityDataSerializers.INT);
    /**
     * Health phase from 0 to 2; it only rises, and readAdditionalSaveData clamps it into that
     * range.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(ChosenOneEntity.class,
            EntityDataSerializers.INT);

    /**
     * Scales the attack attribute and the health-share term into sword damage, so 44 attack
     * becomes 4.4 before the config multiplier.
     */
    public static final float OUTPUT_SCALE = 0.1F;
    /**
     * Colour passed to every SeveranceSlashEntity this boss spawns.
     */
    public static final int GOLD = 0xFFF1A3;

    /**
     * Height offset used during the awakening animation: it eases up from tick 24 to tick 70 to a
     * peak of 2.6 blocks, holds, then eases back to zero between ticks 124 and 160. At tick 47 the
     * rising term is smooth(0.5) = 0.5, giving a lift of 1.3.
     */
    public static float awakeningLift(final float ticks) {
        return 2.6F * smooth((ticks - 24.0F) / 46.0F) * (1.0F - smooth((ticks - 124.0F) / 36.0F));
    }

    /**
     * Eases from 0 at tick 32 to 1 at tick 124 of the awakening, a 0..1 blend value for the
     * transition.
     */
    public static float awakeningBlend(final float ticks) {
        return smooth((ticks - 32.0F) / 92.0F);
    }

    /**
     * Smoothstep: clamps the input to 0..1 and returns 3p² − 2p³, so both ends have zero slope; an
     * input of 0.5 gives 0.5 and 0.25 gives 0.15625.
     */
    private static float smooth(float value) {
        final var p = Mth.clamp(value, 0.0F, 1.0F);
        return p * p * (3.0F - 2.0F * p);
    }

    // Lingering area effect that pulses until its expiry game time.
    private record Field(Vec3 center, double radius, long expires, ChosenOneMove move) {}

    /**
     * Notched yellow boss bar; players are added and removed as they start and stop seeing the
     * entity, and tickCombat refreshes its name, progress and visibility.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.tensuraallthebosses.chosen_one"), BossEvent.BossBarColor.YELLOW,
            BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Remaining cooldown ticks per move; a missing key counts as ready, and tickCombat lowers
     * every entry by one per tick with a floor of zero.
     */
    private final EnumMap<ChosenOneMove, Integer> cooldowns = new EnumMap<>(ChosenOneMove.class);
    /**
     * Attacker UUID to the game time at which it stops counting as a threat; capped at 32 entries
     * and pruned every 20 ticks.
     */
    private final Map<UUID, Long> threats = new HashMap<>();
    /**
     * Slash entities spawned by this boss, kept so clearEffects and tryCloseResponse can discard
     * them early; removed entries are dropped each tick.
     */
    private final List<SeveranceSlashEntity> slashes = new ArrayList<>();
    /**
     * Active lingering fields; FIELD and ORBIT moves add one only while fewer than two exist.
     */
    private final List<Field> fields = new ArrayList<>();
    /**
     * Client-side trail of recent positions, newest first, filled by tick while dashing and capped
     * at 12.
     */
    public final List<Vec3> afterimages = new ArrayList<>();
    /**
     * Spell casting state machine; it holds a reference back to this entity and is ticked,
     * cancelled, saved and loaded from here.
     */
    private final ChosenOneCasting casting = new ChosenOneCasting(this);
    /**
     * Last committed move, handed to WeightedMoves and used to boost SLIP_CUT right after
     * QUICK_DRAW.
     */
    private ChosenOneMove previous = ChosenOneMove.NONE;
    /**
     * Unit direction from the eyes to lockedPoint, fixed when a move commits and refreshed only at
     * the aiming ticks in tickMove.
     */
    private Vec3 lockedAim = Vec3.ZERO;
    /**
     * World point the current move is aimed at, normally the centre of the target's body.
     */
    private Vec3 lockedPoint = Vec3.ZERO;
    /**
     * Position recorded at spawn or load; null falls back to the current block position in
     * homePosition.
     */
    private BlockPos home;
    /**
     * skillsReady and evolvedSkillsReady stay false until every grant in initialize succeeds, so
     * failed grants are retried on later calls.
     */
    private boolean skillsReady;
    private boolean evolvedSkillsReady;
    private boolean poolsReady;
    /**
     * Length of the current RECOVER window in ticks, compared against the move clock in tickMove.
     */
    private int recovery;
    /**
     * Ticks during which beginMove and tryCast refuse to start anything; set to 1 when a recovery
     * or stagger ends.
     */
    private int idleDelay;
    /**
     * Guard meter from 0 to 100; hits wear it down and reaching zero triggers STAGGER and resets
     * it to 100.
     */
    private int guard = 100;
    /**
     * Ticks since the last counted hit; guard regenerates only once this passes 60.
     */
    private int guardQuiet;
    /**
     * Ticks before the COUNTER stance may retaliate again.
     */
    private int counterCooldown;
    /**
     * Number of consecutive light moves on the same target, from 0 to 3; 2 or more opens heavier
     * moves in chooseMove and 3 blocks further follow-ups.
     */
    private int pressureChain;
    /**
     * Move clock value a RECOVER window must reach before tryPressureFollowUp may chain.
     */
    private int followUpAt;
    /**
     * Side for footwork circling, 1 or -1, flipped on every committed move.
     */
    private int orbitSide = 1;
    private boolean recoveryFollowUp;
    private boolean disintegrating;
    private UUID pressureTarget;
    private int raidId = -1;
    /**
     * Pillager kills counted toward awakening, tied to the raid in raidId; -1 there means no raid
     * is tracked.
     */
    private int raidKills;
    private BlockPos raidCenter = BlockPos.ZERO;

    public ChosenOneEntity(final EntityType<? extends ChosenOneEntity> entityType, final Level level) {
        super(entityType, level);
        // Awards 1000 experience on death.
        this.xpReward = 1000;
        this.setCanPickUpLoot(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 4200.0D)
                .add(Attributes.ATTACK_DAMAGE, 44.0D)
                .add(Attributes.ARMOR, 24.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 12.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.36D)
                .add(Attributes.FOLLOW_RANGE, 48.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85D)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 120.0D)
                .add(TensuraAttributes.AURA_REGENERATION_MULTIPLIER, 8.0D)
                .add(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, 10.0D);
    }

    @Override
    protected Brain.Provider<?> brainProvider() {
        return Brain.provider(List.of(MemoryModuleType.HOME, MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY,
                MemoryModuleType.LAST_SLEPT, MemoryModuleType.LAST_WOKEN), List.of());
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new ChosenOneCombatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.65D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(AWAKENED, false);
        builder.define(MOVE, 0);
        builder.define(CLOCK, 0);
        builder.define(PHASE, 0);
    }

    @Override
    public SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
            final MobSpawnType reason, @Nullable SpawnGroupData data) {
        // Super spawn logic runs first so the entity exists in the level before skills, stats and
        // gear are applied.
        final var result = super.finalizeSpawn(level, difficulty, reason, data);
        // First grant pass; applyStats afterwards reads the awakened flag to size health, and
        // setHealth then fills the raised maximum.
        this.initialize();
        this.applyStats();
        this.setHealth(this.getMaxHealth());
        this.home = this.blockPosition();
        // Persistence depends on the spawn reason and is decided by BossSpawns.
        BossSpawns.applyPersistence(this, reason);
        this.equipBlade();
        this.setCanPickUpLoot(false);
        // Runs initialize again; because it only regrants while the ready flags are false, this
        // retries any grant that did not take in the first pass.
        this.initialize();
        return result;
    }

    public static boolean checkSpawnRules(final EntityType<ChosenOneEntity> type, final ServerLevelAccessor world,
            final MobSpawnType reason, final BlockPos pos, final RandomSource random) {
        // Delegates to the shared boss spawn check with the config entry for this boss.
        return BossSpawns.checkSpawnRules(type, world, reason, pos, random, TBConfig.CHOSEN_ONE_SPAWNING);
    }

    /**
     * Puts a Moonlight sword flagged with the dummy-item data component in the main-hand inventory
     * slot and syncs worn equipment; tickCombat calls this again every 20 ticks if the hand is
     * empty.
     */
    private void equipBlade() {
        final var blade = ((TensuraSwordItem) TensuraToolItems.MOONLIGHT.get()).getDefaultInstance();
        blade.set(TensuraDataComponents.DUMMY_ITEM.get(), true);
        this.inventory.setItem(this.getSlotId(EquipmentSlot.MAINHAND), blade);
        this.updateContainerEquipment();
    }

    @Override
    public boolean canSleep() {
        return false;
    }

    @Override
    public boolean shouldHeal() {
        return false;
    }

    @Override
    public boolean canMate(final Animal other) {
        return false;
    }

    @Override
    public boolean wantsToPickUp(final ItemStack item) {
        return false;
    }

    @Override
    public ResourceLocation getTextureLocation() {
        // Adds an "_awakened" suffix to the texture path once the synced flag is set, so clients
        // switch skins when it changes.
        return TensuraAllTheBosses.id(
                "textures/entity/chosen_one" + (this.isAwakened() ? "_awakened" : "") + ".png");
    }

    @Override
    public List<ManasSkill> getUniqueSkills() {
        // The awakened form also carries GUARDIAN; dropSkills walks this same list.
        return this.isAwakened()
                ? List.of(UniqueSkills.CHOSEN_ONE.get(), UniqueSkills.GUARDIAN.get())
                : List.of(UniqueSkills.CHOSEN_ONE.get());
    }

    @Override
    public void setTame(final boolean tame, final boolean effects) {
        // Always passes false to the parent, whatever value is requested, so this boss cannot be
        // tamed.
        super.setTame(false, effects);
    }

    @Override
    protected boolean canRide(final Entity vehicle) {
        return false;
    }

    @Override
    protected float getEquipmentDropChance(final EquipmentSlot slot) {
        return 0.0F;
    }

    @Override
    public boolean causeFallDamage(final float distance, final float multiplier, final DamageSource source) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(final double distance) {
        return super.removeWhenFarAway(distance);
    }

    /**
     * Alliance is decided in order: an ability-test override, then battle telemetry, then a forced
     * wand target which is never allied, and finally other Chosen Ones, cooperation partners or
     * the parent's rule.
     */
    @Override
    public boolean isAlliedTo(final Entity other) {
        final var test = BossAbilityTesting.allied(this, other);
        if (test != null) {
            return test;
        }
        final var battle = BattleTelemetry.allied(this, other);
        return battle != null ? battle : CombatWand.isForcedTarget(this, other) ? false
                : other instanceof ChosenOneEntity || BossCooperation.partners(this, other) || super.isAlliedTo(other);
    }

    /**
     * Creative and spectator players are left out of targeting, threat memory and protection.
     */
    public static boolean ignores(final LivingEntity other) {
        return other instanceof Player player && (player.isCreative() || player.isSpectator());
    }

    /**
     * Humanoids are the kinds this boss protects in chooseThreat and can support in
     * protectedAllies, provided it cannot hit them.
     */
    public static boolean humanoid(final LivingEntity entity) {
        return entity instanceof Player || entity instanceof AbstractVillager || entity instanceof TensuraHumanoidEntity
                || entity.getType().is(TensuraEntityTags.HUMAN_LIKE) || entity instanceof AbstractIllager
                || entity instanceof AbstractSkeleton || entity instanceof Zombie || entity instanceof Witch;
    }

    /**
     * Hunts anything alive, not ignored or allied, that is either an Enemy or counts as a majin.
     */
    public boolean hunts(final LivingEntity other) {
        return other != this && other.isAlive() && !ignores(other) && !this.isAlliedTo(other)
                && (other instanceof Enemy || OppressorEntity.isMajin(other));
    }

    /**
     * Each call refreshes a 6000-tick expiry. At the cap of 32, an arbitrary existing entry is
     * removed first, since the map keeps no insertion order.
     */
    public void rememberThreat(final LivingEntity attacker) {
        if (attacker == this || ignores(attacker)) {
            return;
        }
        if (this.threats.size() >= 32) {
            this.threats.remove(this.threats.keySet().iterator().next());
        }
        this.threats.put(attacker.getUUID(), this.level().getGameTime() + 6000L);
    }

    /**
     * Checks run in order: the subordinate gate, ability-test rules, then battle telemetry, where
     * only non-allied living entities qualify. Otherwise a wand-forced target always passes, and
     * anyone else must be alive, not ignored, not allied, and either the current target, hunted,
     * or a remembered threat whose expiry is still in the future.
     */
    public boolean canHit(final LivingEntity other) {
        if (!this.permitsSubordinateAttack(other)) {
            return false;
        }
        if (BossAbilityTesting.isActor(this)) {
            return BossAbilityTesting.canHit(this, other);
        }
        final var battle = BattleTelemetry.allied(this, other);
        if (battle != null) {
            return !battle && other.isAlive();
        }
        return CombatWand.isForcedTarget(this, other) ? true
                : other != this && other.isAlive() && !ignores(other) && !this.isAlliedTo(other)
                && (other == this.getTarget() || this.hunts(other)
                        || this.threats.getOrDefault(other.getUUID(), 0L) > this.level().getGameTime());
    }

    /**
     * Choice order: a wand-forced target, the last attacker, the current target, then a partner's
     * assist target, all within 48 blocks (2304 squared) where a range applies. Failing those, the
     * nearest visible hittable entity within 40 blocks wins.
     */
    public @Nullable LivingEntity chooseThreat() {
        final var forced = CombatWand.forcedTarget(this);
        if (forced != null) {
            return forced;
        }
        // Scans a 40-block inflated box; the same list serves both for finding wards and for
        // finding mobs that target them.
        final var nearby = this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(40.0D),
                candidate -> candidate != this && candidate.isAlive() && !ignores(candidate));
        // Anyone attacking or targeting a protected humanoid nearby becomes a remembered threat.
        for (final var ward : nearby) {
            // A ward is a humanoid this boss cannot hit, so humanoid enemies it may attack are
            // never protected.
            if (!humanoid(ward) || this.canHit(ward)) {
                continue;
            }
            // An attacker counts only if it hurt the ward within the last 200 ticks and stands
            // within 40 blocks (1600 squared) of this boss.
            var attacker = ward.getLastHurtByMob();
            if (attacker != null && attacker != this && attacker.isAlive() && !this.isAlliedTo(attacker)
                    && ward.tickCount - ward.getLastHurtByMobTimestamp() <= 200
                    && this.distanceToSqr(attacker) < 1600.0D) {
                this.rememberThreat(attacker);
            }
            for (final var other : nearby) {
                if (other instanceof Mob mob && mob.getTarget() == ward
                        && other != this && !this.isAlliedTo(other)) {
                    this.rememberThreat(other);
                }
            }
        }
        // The retaliation and current-target checks both re-test canHit, so an attacker that
        // became allied or out of reach is skipped.
        final var retaliate = this.getLastHurtByMob();
        if (retaliate != null && this.canHit(retaliate) && this.distanceToSqr(retaliate) < 2304.0D) {
            return retaliate;
        }
        final var current = this.getTarget();
        if (current != null && this.canHit(current) && this.distanceToSqr(current) < 2304.0D) {
            return current;
        }
        // A cooperating partner's target is remembered as a threat so canHit keeps allowing it
        // after this call.
        final var assistance = BossCooperation.assistTarget(this, 40.0D);
        if (assistance != null) {
            this.rememberThreat(assistance);
            return assistance;
        }
        // Remembered threats get 1600 subtracted from their squared distance, so a threat at 30
        // blocks (900 − 1600 = −700) outranks a non-threat at 5 blocks (25).
        return nearby.stream().filter(this::canHit).filter(candidate -> this.getSensing().hasLineOfSight(candidate))
                .min(Comparator.comparingDouble(candidate -> this.distanceToSqr(candidate)
                        - (this.threats.containsKey(candidate.getUUID()) ? 1600 : 0)))
                .orElse(null);
    }

    public BlockPos homePosition() {
        return this.home == null ? this.blockPosition() : this.home;
    }

    public ChosenOneMove getMove() {
        return ChosenOneMove.byId(this.entityData.get(MOVE));
    }

    public int getMoveTicks() {
        return this.entityData.get(CLOCK);
    }

    public int getPhase() {
        return this.entityData.get(PHASE);
    }

    public int guardStrength() {
        return this.guard;
    }

    public boolean busy() {
        return this.getMove() != ChosenOneMove.NONE;
    }

    /**
     * A move is ready only if it is an attack, its awakened gate is met, its cooldown is zero and
     * the CHOSEN_ONE skill is present or the entity is a test actor.
     */
    public boolean ready(final ChosenOneMove move) {
        return move.attack() && (!move.awakened || this.isAwakened())
                && this.cooldowns.getOrDefault(move, 0) == 0 && this.hasChosenOne();
    }

    public boolean hasChosenOne() {
        // Test actors pass without the skill; otherwise the CHOSEN_ONE unique skill must be in the
        // skill storage.
        return BossAbilityTesting.isActor(this) || SkillAPI.getSkillsFrom(this)
                .getSkill(UniqueSkills.CHOSEN_ONE.get()).isPresent();
    }

    /**
     * Refuses while busy, during idleDelay, when not ready or dead; every kind except SUPPORT also
     * needs a target canHit accepts.
     */
    public boolean beginMove(final ChosenOneMove move, @Nullable final LivingEntity target) {
        if (this.busy() || this.idleDelay > 0 || !this.ready(move) || !this.isAlive()) {
            return false;
        }
        if (move.kind != ChosenOneMove.Kind.SUPPORT && (target == null || !this.canHit(target))) {
            return false;
        }
        this.commitMove(move, target);
        return true;
    }

    /**
     * Shared by every move entry point. It updates the pressure chain, locks aim on the target's
     * body centre or the current look direction, sets the cooldown, and records previous before
     * start changes the synced move.
     */
    private void commitMove(final ChosenOneMove move, @Nullable final LivingEntity target) {
        final var sameTarget = target != null && target.getUUID().equals(this.pressureTarget);
        // Light moves on the same target count up 1, 2, 3, then wrap back to 1; a light move on a
        // new target starts at 1 and any other move resets to 0.
        this.pressureChain = move.light() ? sameTarget && this.pressureChain < 3 ? this.pressureChain + 1 : 1 : 0;
        this.pressureTarget = target == null ? null : target.getUUID();
        this.recoveryFollowUp = false;
        // Alternates circling direction each move so footwork does not always orbit the same way.
        this.orbitSide = -this.orbitSide;
        if (target != null) {
            this.setTarget(target);
            this.lockedPoint = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
            this.lockedAim = this.lockedPoint.subtract(this.getEyePosition()).normalize();
        } else {
            this.lockedPoint = this.position();
            this.lockedAim = this.getLookAngle();
        }
        this.cooldowns.put(move, move.cooldown);
        this.previous = move;
        this.start(move);
        // The two largest moves announce themselves with a chat line.
        if (move == ChosenOneMove.DISINTEGRATION || move == ChosenOneMove.FINAL_DAWN) {
            this.say("judgment");
        }
    }

    /**
     * Returns null when the target is not hittable or not in sight, so callers fall back to other
     * choices.
     */
    private @Nullable ChosenOneMove chooseLight(final LivingEntity target) {
        if (!this.canHit(target) || !this.getSensing().hasLineOfSight(target)) {
            return null;
        }
        final var distance = this.distanceTo(target);
        final var choices = new WeightedMoves<ChosenOneMove>(this.previous);
        for (final var move : ChosenOneMove.values()) {
            // Only light moves that are ready and whose minRange..range band contains the current
            // distance are weighed.
            if (!move.light() || !this.ready(move) || distance < move.minRange || distance > move.range) {
                continue;
            }
            // Base weights: QUICK_DRAW 8, TRIPLE_CUT 6, others 4. HILT_CHECK becomes 10 inside 1.8
            // blocks and 2 beyond; PURSUIT_THRUST becomes 10 beyond 3.5 blocks and 2 within.
            var weight = move == ChosenOneMove.QUICK_DRAW ? 8 : move == ChosenOneMove.TRIPLE_CUT ? 6 : 4;
            if (move == ChosenOneMove.HILT_CHECK) {
                weight = distance < 1.8D ? 10 : 2;
            }
            if (move == ChosenOneMove.PURSUIT_THRUST) {
                weight = distance > 3.5D ? 10 : 2;
            }
            // SLIP_CUT gains 4 right after QUICK_DRAW; at 3 blocks and base weight 4 it goes to 8.
            if (move == ChosenOneMove.SLIP_CUT && this.previous == ChosenOneMove.QUICK_DRAW) {
                weight += 4;
            }
            choices.add(move, weight);
        }
        return choices.pick(this.random);
    }

    /**
     * Chains a light move out of a recovery window once the clock reaches followUpAt, as long as
     * the chain is below 3 and the boss is not vine-bound or a test actor.
     */
    public boolean tryPressureFollowUp(final LivingEntity target) {
        if (!this.isAlive() || this.getMove() != ChosenOneMove.RECOVER
                || !this.recoveryFollowUp || this.getMoveTicks() < this.followUpAt || this.pressureChain >= 3
                || BossSupport.isVineBound(this) || BossAbilityTesting.isActor(this)) {
            return false;
        }
        final var next = this.chooseLight(target);
        if (next == null) {
            return false;
        }
        this.commitMove(next, target);
        return true;
    }

    /**
     * Lets the boss drop a slow move for a quick light strike when the target closes in, and
     * discards the pending slashes of the abandoned move first.
     */
    public boolean tryCloseResponse(final LivingEntity target) {
        final var move = this.getMove();
        if (!this.isAlive() || BossAbilityTesting.isActor(this) || BossSupport.isVineBound(this)) {
            return false;
        }
        // Feint: a COUNTER stance at least 6 ticks past its windup, with the target within 4.5
        // blocks.
        final var guardFeint = move.kind == ChosenOneMove.Kind.COUNTER
                && this.getMoveTicks() >= move.windup + 6 && this.distanceTo(target) <= 4.5D;
        // Rush: the target within 3.25 blocks, at least 2 ticks into a ranged-style move and still
        // before windup minus 8 for finishers or minus 4 otherwise. With windup 20, a finisher can
        // be broken off from tick 2 to tick 11.
        final var earlyRush = this.distanceTo(target) <= 3.25D && this.getMoveTicks() >= 2
                && this.getMoveTicks() < move.windup - (move.finisher() ? 8 : 4)
                && (move.kind == ChosenOneMove.Kind.LINE || move.kind == ChosenOneMove.Kind.RAIN
                        || move.kind == ChosenOneMove.Kind.FIELD || move.kind == ChosenOneMove.Kind.CONTROL);
        if (!guardFeint && !earlyRush) {
            return false;
        }
        final var next = this.chooseLight(target);
        if (next == null) {
            return false;
        }
        this.slashes.forEach(Entity::discard);
        this.slashes.clear();
        this.commitMove(next, target);
        return true;
    }

    /**
     * Footwork runs while idle, recovering or mid light move; heavy moves stand still because
     * start stopped navigation.
     */
    public void combatFootwork(final LivingEntity target) {
        if (this.getMove() == ChosenOneMove.NONE || this.getMove() == ChosenOneMove.RECOVER
                || this.getMove().light()) {
            ChosenOneMovement.pressure(this, target, this.orbitSide);
        }
    }

    /**
     * Keeps pressing with light moves until the chain reaches 2, or always against fodder; after
     * that every ready move in range competes in one weighted draw.
     */
    public @Nullable ChosenOneMove chooseMove(final LivingEntity target) {
        final var distance = this.distanceTo(target);
        final var light = this.chooseLight(target);
        if (light != null && (this.pressureChain < 2 || BossSupport.isFodder(target))) {
            return light;
        }
        final var choices = new WeightedMoves<ChosenOneMove>(this.previous);
        for (final var move : ChosenOneMove.values()) {
            if (!this.ready(move) || distance < move.minRange || distance > move.range)
                continue;
            // Against fodder, only light moves plus FLASH_STEP and HOLY_LANCE remain.
            if (BossSupport.isFodder(target) && !move.light() && move != ChosenOneMove.FLASH_STEP
                    && move != ChosenOneMove.HOLY_LANCE)
                continue;
            // Ranged-style kinds are ruled out inside 4.5 blocks.
            if (distance < 4.5D && (move.kind == ChosenOneMove.Kind.LINE || move.kind == ChosenOneMove.Kind.RAIN
                    || move.kind == ChosenOneMove.Kind.FIELD || move.kind == ChosenOneMove.Kind.CONTROL))
                continue;
            // Support moves other than HEROIC_RALLY are skipped unless a nearby ally needs help.
            if (move.kind == ChosenOneMove.Kind.SUPPORT && !this.needsSupport()
                    && move != ChosenOneMove.HEROIC_RALLY)
                continue;
            if (move.kind == ChosenOneMove.Kind.FIELD && !this.fields.isEmpty())
                continue;
            // EXECUTION_EDGE needs the target at or below 35% health.
            if (move == ChosenOneMove.EXECUTION_EDGE && target.getHealth() > target.getMaxHealth() * 0.35F)
                continue;
            // GUARDIAN_INTERCEPT needs a mob target that is itself aiming at someone other than
            // this boss.
            if (move == ChosenOneMove.GUARDIAN_INTERCEPT && !(target instanceof Mob mob
                    && mob.getTarget() != null && mob.getTarget() != this))
                continue;
            // COMBO and DASH start at 5, others at 2. A light move drops to 1 at chain 3,
            // vine-bound targets add 6 to COMBO and LINE, majin targets add 5 to EXORCISM and
            // PURIFICATION, and awakened moves add the current phase.
            var weight = move.kind == ChosenOneMove.Kind.COMBO || move.kind == ChosenOneMove.Kind.DASH ? 5 : 2;
            if (this.pressureChain >= 3 && move.light())
                weight = 1;
            if (BossSupport.isVineBound(target) && (move.kind == ChosenOneMove.Kind.COMBO
                    || move.kind == ChosenOneMove.Kind.LINE))
                weight += 6;
            if (OppressorEntity.isMajin(target) && (move == ChosenOneMove.EXORCISM || move == ChosenOneMove.PURIFICATION))
                weight += 5;
            if (this.getPhase() > 0 && move.awakened)
                weight += this.getPhase();
            choices.add(move, weight);
        }
        final var selected = choices.pick(this.random);
        // If no heavy move qualifies, the earlier light pick is used, which may be null.
        return selected != null ? selected : light;
    }

    /**
     * Resets the clock with the move so tickMove counts from zero. Heavy moves stop navigation and
     * pin the wanted position in place, while light moves keep their footwork.
     */
    private void start(final ChosenOneMove move) {
        this.entityData.set(MOVE, move.id());
        this.entityData.set(CLOCK, 0);
        BattleTelemetry.move(this, move);
        if (move != ChosenOneMove.NONE && move != ChosenOneMove.RECOVER && !move.light()) {
            this.getNavigation().stop();
            this.getMoveControl().setWantedPosition(this.getX(), this.getY(), this.getZ(), 0.0D);
        }
    }

    private void recover(final int ticks) {
        this.recovery = ticks;
        this.recoveryFollowUp = false;
        this.start(ChosenOneMove.RECOVER);
    }

    /**
     * Finishers recover 32 ticks. Light moves recover 4 (awakened) or 6, or 10/12 at chain 3, and
     * may chain from tick 1 or 2. Heavy moves recover 10 or 16 and may chain from tick 5 or 8
     * unless they were a COUNTER or SUPPORT.
     */
    private void finishTechnique(final ChosenOneMove move) {
        if (move.finisher()) {
            this.recover(32);
        } else if (move.light()) {
            this.recover(this.pressureChain >= 3
                    ? this.isAwakened() ? 10 : 12
                    : this.isAwakened() ? 4 : 6);
            this.recoveryFollowUp = this.pressureChain < 3;
            this.followUpAt = this.isAwakened() ? 1 : 2;
        } else {
            this.recover(this.isAwakened() ? 10 : 16);
            this.recoveryFollowUp = move.kind != ChosenOneMove.Kind.COUNTER
                    && move.kind != ChosenOneMove.Kind.SUPPORT;
            this.followUpAt = this.isAwakened() ? 5 : 8;
        }
    }

    @Override
    protected void customServerAiStep() {
        // Test actors skip the parent AI step and combat entirely; tickAbilityTest drives
        // tickCombat for them.
        if (BossAbilityTesting.isActor(this)) {
            return;
        }
        super.customServerAiStep();
        this.tickCombat();
    }

    private void tickCombat() {
        // Called every tick; initialize does real work only while grants are pending or every 40
        // ticks for energy pools.
        this.initialize();
        this.applyStats();
        if (this.tickCount % 20 == 0 && this.getMainHandItem().isEmpty()
                && !BossAbilityTesting.isActor(this)) {
            this.equipBlade();
        }
        this.cooldowns.replaceAll((move, ticks) -> Math.max(0, ticks - 1));
        if (this.idleDelay > 0) {
            this.idleDelay--;
        }
        if (this.counterCooldown > 0) {
            this.counterCooldown--;
        }
        // Guard regenerates only after a stretch without taking damage.
        if (++this.guardQuiet > 60) {
            this.guard = Math.min(100, this.guard + 1);
        }
        if (this.tickCount % 20 == 0) {
            // Every 20 ticks, expired threats are dropped and any tracked raid is checked.
            this.threats.entrySet().removeIf(entry -> entry.getValue() <= this.level().getGameTime());
            this.pollRaid();
        }
        // Phase reads below 65% health as 1 and below 30% as 2, and only rises. With 4200 max
        // health, 2500 health is below 2730 and gives phase 1.
        if (this.getMove() != ChosenOneMove.AWAKEN && this.getPhase() < 2) {
            final var phase = this.getHealth() < this.getMaxHealth() * 0.30F ? 2
                    : this.getHealth() < this.getMaxHealth() * 0.65F ? 1 : 0;
            if (phase > this.getPhase()) {
                this.entityData.set(PHASE, phase);
                this.say("phase");
            }
        }
        // Casting and fields tick before the move so a cast finishing this tick is seen by the
        // CAST branch of tickMove.
        this.casting.tick();
        this.tickFields();
        this.tickMove();
        this.slashes.removeIf(Entity::isRemoved);
        this.bossEvent.setName(this.getDisplayName());
        this.bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
        // The bar shows only while there is a target or during the awakening.
        this.bossEvent.setVisible(this.getTarget() != null || this.getMove() == ChosenOneMove.AWAKEN);
    }

    /**
     * After the shared tick, the rest runs only on the client: it advances the local copy of the
     * move clock, maintains the dash afterimage trail and spawns awakened particles.
     */
    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            return;
        }

        if (this.busy()) {
            this.entityData.set(CLOCK, this.getMoveTicks() + 1);
        }
        // While dashing or slip-cutting the newest position is pushed to the front; otherwise one
        // old point is removed each tick so the trail shrinks away.
        if (this.getMove().kind == ChosenOneMove.Kind.DASH || this.getMove() == ChosenOneMove.SLIP_CUT) {
            this.afterimages.addFirst(this.position());
            if (this.afterimages.size() > 12)
                this.afterimages.removeLast();
        } else if (!this.afterimages.isEmpty()) {
            this.afterimages.removeLast();
        }
        if (this.isAwakened() && this.tickCount % 4 == 0) {
            // Every fourth tick, a particle on a unit circle around the body, turning 0.12 radians
            // per tick.
            this.level().addParticle(ParticleTypes.END_ROD, this.getX() + Math.cos(this.tickCount * 0.12D), this.getY() + 1.2D,
                    this.getZ() + Math.sin(this.tickCount * 0.12D), 0.0D, 0.01D, 0.0D);
        }
    }

    /**
     * The state machine for the current move: special branches for AWAKEN, RECOVER/STAGGER and
     * CAST, then generic windup, hits and end for techniques. Each branch either finishes the move
     * or advances the clock by one.
     */
    private void tickMove() {
        final var move = this.getMove();
        final var t = this.getMoveTicks();
        if (move == ChosenOneMove.NONE) {
            return;
        }

        // The awakening holds the boss still, emits particles at its lifting height, flashes at
        // tick 124 and completes once the clock reaches the move's duration.
        if (move == ChosenOneMove.AWAKEN) {
            this.getNavigation().stop();
            this.setDeltaMovement(Vec3.ZERO);
            if (t % 4 == 0 && this.level() instanceof ServerLevel server) {
                final var center = this.position().add(0.0D, awakeningLift(t) + 1.0F, 0.0D);
                server.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 4, 1.1D, 1.4D, 1.1D, 0.025D);
                // Enchant rings appear every 12 ticks only before the lift starts and after it
                // begins to fall.
                if (t % 12 == 0 && (t < 32 || t > 124))
                    this.ring(this.position(), 2.2D, ParticleTypes.ENCHANT);
            }
            if (t == 124 && this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + awakeningLift(t) + 1.0D,
                        this.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            if (t >= move.duration) {
                this.completeAwakening();
            } else {
                this.entityData.set(CLOCK, t + 1);
            }
            return;
        }

        if (move == ChosenOneMove.RECOVER || move == ChosenOneMove.STAGGER) {
            // RECOVER ends after its stored length, STAGGER after its fixed duration; a stagger
            // also resets the pressure chain.
            if (t >= (move == ChosenOneMove.RECOVER ? this.recovery : move.duration)) {
                this.start(ChosenOneMove.NONE);
                this.idleDelay = 1;
                this.recoveryFollowUp = false;
                if (move == ChosenOneMove.STAGGER) {
                    this.pressureChain = 0;
                }
            } else {
                this.entityData.set(CLOCK, t + 1);
            }
            return;
        }

        // A finished cast recovers 14 ticks. Running past duration or being vine-bound cancels the
        // cast with a 20-tick recovery.
        if (move == ChosenOneMove.CAST) {
            if (!this.casting.active()) {
                this.recover(14);
            } else if (t < move.duration && !BossSupport.isVineBound(this)) {
                this.entityData.set(CLOCK, t + 1);
            } else {
                this.casting.cancel();
                this.recover(20);
            }
            return;
        }

        // Losing the CHOSEN_ONE skill mid-move drops fields and slashes and forces a recovery.
        if (!this.hasChosenOne()) {
            this.clearEffects();
            this.recover(20);
            return;
        }
        final var target = this.getTarget();
        // Non-support moves abort if the target is gone, unhittable or beyond 64 blocks (4096
        // squared).
        if (move.kind != ChosenOneMove.Kind.SUPPORT
                && (target == null || !this.canHit(target) || this.distanceToSqr(target) > 4096.0D)) {
            this.recover(14);
            return;
        }
        // Light moves re-aim one tick before each hit, leading the target's movement.
        if (move.light() && target != null && t >= move.windup - 1
                && t < move.windup + (move.hits - 1) * move.interval()
                && (t - move.windup + 1) % move.interval() == 0) {
            this.lockedPoint = target.position()
                    .add(target.getDeltaMovement().multiply(2.0D, 0.0D, 2.0D))
                    .add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
            this.lockedAim = this.lockedPoint.subtract(this.getEyePosition()).normalize();
            this.face(this.lockedPoint);
        }

        // Aim tracks the target until four ticks before the hit (at least tick 1), then freezes
        // for the telegraph. With windup 10 it tracks on ticks 0–5 and telegraphs on tick 6.
        if (t < move.windup) {
            if (target != null && t < Math.max(1, move.windup - 4)) {
                this.lockedPoint = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
                this.lockedAim = this.lockedPoint.subtract(this.getEyePosition()).normalize();
                this.face(this.lockedPoint);
            }
            if (t == Math.max(0, move.windup - 4)) {
                this.telegraph(move);
            }
        }
        // A hit fires on each tick that lands a whole interval past windup, for indices 0 to hits
        // − 1.
        final var index = (t - move.windup) / move.interval();
        if (t >= move.windup && (t - move.windup) % move.interval() == 0 && index < move.hits) {
            this.execute(move, index, target);
        }
        // execute can switch moves itself, for example a vine-bound dash calling recover;
        // returning here keeps that new move from being advanced or finished.
        if (this.getMove() != move) {
            return;
        }
        if (t >= move.duration) {
            this.finishTechnique(move);
        } else {
            this.entityData.set(CLOCK, t + 1);
        }
    }

    /**
     * Warns before a hit: a particle puff for light moves, a visual-only slash along the aim for
     * lines and dashes, a ring on the aim point for rain and control, and otherwise a ring around
     * the boss capped at 14 blocks.
     */
    private void telegraph(final ChosenOneMove move) {
        if (move.light()) {
            if (this.level() instanceof ServerLevel server) {
                final var point = this.getEyePosition().add(this.lockedAim.scale(0.7D));
                server.sendParticles(ParticleTypes.ENCHANT, point.x, point.y, point.z, 6,
                        0.15D, 0.15D, 0.15D, 0.0D);
            }
            return;
        }
        if (move.kind == ChosenOneMove.Kind.LINE || move.kind == ChosenOneMove.Kind.DASH) {
            this.slash(this.getEyePosition().add(this.lockedAim.scale(move.range / 2.0D)), this.lockedAim,
                    move.range, 0.5F, 4, 0.0F, 0.0F, true);
        } else if (move.kind == ChosenOneMove.Kind.RAIN || move.kind == ChosenOneMove.Kind.CONTROL) {
            this.ring(this.lockedPoint, 3.0D, ParticleTypes.END_ROD);
        } else {
            this.ring(this.position(), Math.min(move.range, 14.0F), ParticleTypes.END_ROD);
        }
    }

    /**
     * Runs hit number index of a move. Most kinds spawn slashes whose onHit callback deals the
     * damage later, while SWEEP, NOVA and CONTROL damage directly through hit.
     */
    private void execute(final ChosenOneMove move, final int index, @Nullable final LivingEntity target) {
        switch (move.kind) {
        case COMBO -> {
            // HILT_CHECK is a direct strike with slowness and a light pull toward the boss,
            // followed by a swing.
            if (move == ChosenOneMove.HILT_CHECK) {
                if (target != null && this.distanceTo(target) <= move.range
                        && this.getSensing().hasLineOfSight(target)) {
                    this.hit(target, move.power, 0.0F, false);
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 16, 1), this);
                    target.knockback(0.25D, this.getX() - target.getX(), this.getZ() - target.getZ());
                }
                this.swing(InteractionHand.MAIN_HAND);
                return;
            }
            if (move == ChosenOneMove.PURSUIT_THRUST && !BossSupport.isVineBound(this)) {
                // Advances in 0.3-block steps toward a point 2.2 blocks short of the target, at
                // most 1.5 blocks in total; at 4 blocks away that is 1.5 blocks, or 5 steps.
                final var step = horizontal(this.lockedAim).scale(0.30D);
                final var travel = target == null ? 0.0D
                        : Math.min(1.5D, Math.max(0.0D, this.distanceTo(target) - 2.2D));
                // Step forward only while there is solid ground and free space ahead.
                for (double d = 0; d < travel; d += 0.30D) {
                    final var floor = BlockPos.containing(this.position().add(step).add(0.0D, -0.2D, 0.0D));
                    if (!this.level().getBlockState(floor).isSolid()
                            || !this.level().noCollision(this, this.getBoundingBox().move(step)))
                        break;
                    this.move(MoverType.SELF, step);
                }
            }
            // Alternate hits angle 0.45 radians left and right; HEAVENLY_THRUST and the second hit
            // of RISING_EDGE cut vertically instead.
            var direction = index % 2 == 0 ? horizontal(this.lockedAim).yRot(0.45F)
                    : horizontal(this.lockedAim).yRot(-0.45F);
            if (move == ChosenOneMove.HEAVENLY_THRUST
                    || move == ChosenOneMove.RISING_EDGE && index == 1)
                direction = new Vec3(0.0D, 1.0D, 0.0D);
            if (move == ChosenOneMove.PURSUIT_THRUST)
                direction = horizontal(this.lockedAim);
            if (move == ChosenOneMove.SLIP_CUT)
                direction = horizontal(this.lockedAim).yRot(index == 0 ? 0.9F : -0.9F);
            // Vertical cuts are centred on the locked point, the others 1.7 blocks ahead of the
            // eyes.
            final var center = direction.y == 1.0D ? this.lockedPoint
                    : this.getEyePosition().add(horizontal(this.lockedAim).scale(1.7D));
            this.slash(center, direction, move.range,
                    move.light() ? 0.90F : 1.10F, 0, move.power, 0.012F, false);
            this.swing(InteractionHand.MAIN_HAND);
        }
        // Dashes also stop when vine-bound, recovering 22 ticks instead.
        case DASH -> {
            if (BossSupport.isVineBound(this)) {
                this.recover(22);
                return;
            }
            var direction = horizontal(this.lockedAim);
            // The second leg of REVERSE_FLASH runs back the way it came.
            if (move == ChosenOneMove.REVERSE_FLASH && index == 1)
                direction = direction.scale(-1.0D);
            // Travel is one block past the target, capped at the move's range, or 8 blocks with no
            // target; with the target 5 blocks away and range 10 that is 6 blocks, 12 half-block
            // steps, stopping early at a collision.
            final var travel = Math.min(move.range, target == null ? 8.0F : this.distanceTo(target) + 1.0F);
            final var from = this.position();
            for (double step = 0.0D; step < travel; step += 0.5D) {
                final var delta = direction.scale(0.5D);
                if (!this.level().noCollision(this, this.getBoundingBox().move(delta)))
                    break;
                this.move(MoverType.SELF, delta);
            }
            final var to = this.position();
            final var length = from.distanceTo(to);
            // The cut spans the path actually travelled.
            if (length > 0.1D)
                this.slash(from.add(to).scale(0.5D).add(0.0D, 1.0D, 0.0D), direction,
                        (float) length + 1.0F, 1.30F, 0, move.power, 0.020F, false);
            this.face(this.lockedPoint);
        }
        case SWEEP -> {
            // SUNWHEEL grows 3 blocks per hit and only strikes the outer 3-block band: on index 2
            // the radius is 9 and only victims from 6 to 9 blocks out are hit.
            var radius = (double) move.range;
            if (move == ChosenOneMove.SUNWHEEL)
                radius = 3 + index * 3;
            this.ring(this.position(), radius, ParticleTypes.SWEEP_ATTACK);
            for (final var victim : this.enemies(this.position(), radius)) {
                final var offset = victim.position().subtract(this.position());
                // CRESCENT skips anything behind or far to the side, keeping a dot product of at
                // least 0.15 with the aim.
                if (move == ChosenOneMove.CRESCENT
                        && horizontal(offset).dot(horizontal(this.lockedAim)) < 0.15D)
                    continue;
                if (move == ChosenOneMove.SUNWHEEL && offset.horizontalDistance() < radius - 3.0D)
                    continue;
                this.hit(victim, move.power, 0.025F, false);
            }
        }
        case LINE -> {
            var direction = this.lockedAim;
            var width = 1.10F;
            // Cross cuts alternate a diagonal 0.65 radians off the aim with a vertical stroke,
            // both 8 blocks long and centred on the target point.
            if (move == ChosenOneMove.CROSS_SLASH || move == ChosenOneMove.STAR_CROSS)
                direction = index % 2 == 0 ? horizontal(this.lockedAim).yRot(0.65F)
                        : new Vec3(0.0D, 1.0D, 0.0D);
            if (move == ChosenOneMove.HORIZON_CUT) {
                direction = horizontal(this.lockedAim).yRot(Mth.HALF_PI);
                width = 2.0F;
            }
            if (move == ChosenOneMove.JUDGMENT_BEAM)
                width = 2.2F;
            if (move == ChosenOneMove.DISINTEGRATION)
                width = 1.8F;
            final var length = move == ChosenOneMove.CROSS_SLASH
                    || move == ChosenOneMove.STAR_CROSS ? 8.0F : move.range;
            final var center = move == ChosenOneMove.CROSS_SLASH
                    || move == ChosenOneMove.STAR_CROSS
                    || move == ChosenOneMove.HORIZON_CUT ? this.lockedPoint
                    : this.getEyePosition().add(direction.scale(length / 2.0D));
            // slash copies this flag into each cut's hit callback when it is created, so it must
            // be set before the call and cleared after it.
            this.disintegrating = move == ChosenOneMove.DISINTEGRATION;
            this.slash(center, direction, length, width, 0, move.power,
                    move == ChosenOneMove.DISINTEGRATION ? 0.080F : 0.025F, false);
            this.disintegrating = false;
        }
        case RAIN -> {
            // METEOR_EDGE is a single wide downward cut dropping from 4 blocks above the aim
            // point.
            if (move == ChosenOneMove.METEOR_EDGE) {
                this.slash(this.lockedPoint.add(0.0D, 4.0D, 0.0D), new Vec3(0.0D, -1.0D, 0.0D), 10.0F,
                        3.0F, 8, move.power, 0.040F, false);
                return;
            }
            // Golden-angle spiral spreads successive blades around the locked point.
            final var angle = index * 2.399963D;
            final var radius = move == ChosenOneMove.SWORD_CONSTELLATION ? 3.0D
                    : (index % 4) * 1.6D;
            final var point = this.lockedPoint.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            if (move == ChosenOneMove.SWORD_CONSTELLATION) {
                final var direction = this.lockedPoint.subtract(point.add(0.0D, 3.0D, 0.0D)).normalize();
                this.slash(point.add(0.0D, 1.5D, 0.0D), direction, 8.0F, 1.2F, 7, move.power, 0.010F, false);
            } else {
                this.slash(point.add(0.0D, 3.0D, 0.0D), new Vec3(0.0D, -1.0D, 0.0D), 10.0F,
                        1.10F, 8, move.power, 0.010F, false);
            }
            // The sixteenth FINAL_DAWN blade adds a 7-block burst at the aim point.
            if (move == ChosenOneMove.FINAL_DAWN && index == 15) {
                for (final var victim : this.enemies(this.lockedPoint, 7.0D))
                    this.hit(victim, 2.8F, 0.040F, false);
                this.ring(this.lockedPoint, 7.0D, ParticleTypes.FLASH);
            }
        }
        case NOVA -> {
            this.ring(this.position(), move.range, ParticleTypes.END_ROD);
            for (final var victim : this.enemies(this.position(), move.range)) {
                // EXORCISM deals 1.4 times its power to majin targets.
                final var power = move == ChosenOneMove.EXORCISM && OppressorEntity.isMajin(victim)
                        ? move.power * 1.40F : move.power;
                this.hit(victim, power, 0.020F, false);
                if (move == ChosenOneMove.PURIFICATION || move == ChosenOneMove.EXORCISM)
                    victim.removeEffect(MobEffects.DAMAGE_BOOST);
                victim.knockback(0.70D, this.getX() - victim.getX(), this.getZ() - victim.getZ());
            }
        }
        case FIELD -> {
            // DAWN_DOMAIN lasts 180 ticks with a 14-block radius, other fields 100 ticks with 9,
            // and no new field is added while two exist.
            if (this.fields.size() < 2)
                this.fields.add(new Field(this.position(),
                        move == ChosenOneMove.DAWN_DOMAIN ? 14.0D : 9.0D,
                        this.level().getGameTime() + (move == ChosenOneMove.DAWN_DOMAIN ? 180 : 100), move));
        }
        case CONTROL -> {
            // Control moves land only if the target is still within 4 blocks (16 squared) of the
            // locked point and in sight.
            if (target == null || target.position().distanceToSqr(this.lockedPoint) > 16.0D
                    || !this.getSensing().hasLineOfSight(target))
                return;
            this.hit(target, move.power, 0.010F, false);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                    move == ChosenOneMove.BINDING_LIGHT ? 45 : 70, 3), this);
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100), this);
            if (move == ChosenOneMove.SEAL_OF_JUDGMENT)
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 2), this);
            if (move == ChosenOneMove.SACRED_CHAINS) {
                // SACRED_CHAINS turns 2.094 radians per hit, so three hits spread chains about a
                // third of a turn apart.
                final var direction = new Vec3(Math.cos(index * 2.094D), 0.4D,
                        Math.sin(index * 2.094D));
                this.slash(this.lockedPoint, direction, 6.0F, 0.7F, 5, 0.7F, 0.0F, false);
            }
        }
        case SUPPORT -> this.support(move);
        case COUNTER -> this.ring(this.position(), 2.0D, ParticleTypes.ENCHANT);
        // Only the first hit of an orbit adds its field, a 6-block ring lasting 90 ticks that
        // tickFields keeps centred on the boss.
        case ORBIT -> {
            if (index == 0 && this.fields.size() < 2)
                this.fields.add(new Field(this.position(), 6.0D,
                        this.level().getGameTime() + 90L, move));
        }
        default -> {
        }
        }
    }

    /**
     * Holy damage credited to the caster BossAbilityTesting picks; it always carries resistance
     * bypass level 1, and barrier bypass only once awakened.
     */
    public DamageSource swordSource() {
        final var source = this.damageSources().source(TensuraDamageTypes.HOLY_DAMAGE, BossAbilityTesting.caster(this));
        ((TensuraDamageSource) source).tensura$setResistanceBypassLevel(1.0F);
        ((TensuraDamageSource) source).tensura$setBarrierBypassLevel(this.isAwakened() ? 1.0F : 0.0F);
        return source;
    }

    /**
     * Attack attribute × 0.1 × config multiplier: 4.4 per unit of power before awakening and 10.5
     * after, at a multiplier of 1.
     */
    public float baseDamage() {
        return (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * OUTPUT_SCALE
                * TBConfig.CHOSEN_ONE_DAMAGE_MULTIPLIER.get());
    }

    /**
     * Adds a share of the victim's health, scaled the same way, to the power term, then applies
     * the majin multiplier for majin victims.
     */
    public float damageAgainst(final LivingEntity victim, final float power, final float share) {
        var amount = this.baseDamage() * power
                + BossSupport.healthShare(victim, share) * OUTPUT_SCALE
                        * TBConfig.CHOSEN_ONE_DAMAGE_MULTIPLIER.get().floatValue();
        return OppressorEntity.isMajin(victim)
                ? amount * TBConfig.CHOSEN_ONE_MAJIN_MULTIPLIER.get().floatValue()
                : amount;
    }

    /**
     * Repeats the target checks because slashes call back after a delay, by which time the victim
     * or this boss may have changed.
     */
    public boolean strike(final LivingEntity victim, float amount) {
        if (!this.isAlive() || !this.hasChosenOne() || !this.canHit(victim) || !this.getSensing().hasLineOfSight(victim)
                || this.getMove() == ChosenOneMove.AWAKEN) {
            return false;
        }
        var source = this.swordSource();
        // A toggled nullification resistance that would block the hit is pierced at half damage.
        final var nullified = SkillAPI.getSkillsFrom(victim).getLearnedSkills().stream().anyMatch(instance -> {
            if (instance.isToggled() && instance.getMastery() >= 0.0D
                    && instance.getSkill() instanceof final ResistSkill resist) {
                return resist.getResistType() == ResistSkill.ResistType.NULLIFICATION
                        && !ResistSkill.isNullificationDisabled(victim.level())
                        && resist.isDamageResisted(victim, source, instance);
            }
            return false;
        });
        if (nullified) {
            ((TensuraDamageSource) source).tensura$setResistanceBypassLevel(2.0F);
            amount *= 0.50F;
        }
        // Clearing the victim's invulnerability window lets rapid multi-hit moves each land
        // instead of being absorbed.
        victim.invulnerableTime = 0;
        return victim.hurt(source, amount);
    }

    private void hit(final LivingEntity victim, final float power, final float share, final boolean disintegration) {
        if (!this.isAlive() || !this.canHit(victim) || !this.getSensing().hasLineOfSight(victim)
                || this.getMove() == ChosenOneMove.AWAKEN) {
            return;
        }
        // Disintegration hits use their own damage type at bypass level 2 and skip the
        // nullification check in strike.
        if (disintegration) {
            final var source = this.damageSources().source(TensuraDamageTypes.DISINTEGRATION,
                    BossAbilityTesting.caster(this));
            ((TensuraDamageSource) source).tensura$setResistanceBypassLevel(2.0F);
            victim.invulnerableTime = 0;
            victim.hurt(source, this.damageAgainst(victim, power, share));
        } else {
            this.strike(victim, this.damageAgainst(victim, power, share));
        }
        if (this.getMove() == ChosenOneMove.RISING_EDGE) {
            victim.push(0.0D, 0.4D, 0.0D);
        }
    }

    private void slash(final Vec3 center, final Vec3 direction, final float length, final float width,
            final int warmup, final float power, final float share, final boolean visual) {
        // At most 64 tracked slashes at once; further calls, and calls off the server, do nothing.
        if (this.slashes.size() >= 64 || !(this.level() instanceof ServerLevel)) {
            return;
        }
        final var disintegration = this.disintegrating;
        // The cut deals no damage of its own; its filter and onHit route every contact through
        // hit, so the same ally, sight and awakening rules apply.
        final var cut = SeveranceSlashEntity.create(this, center, direction, length)
                .noTerrain()
                .width(width)
                .warmup(warmup)
                .linger(3)
                .color(GOLD)
                .warnColor(0xFFD14A)
                .damage(0.0F, 0.0F)
                .filter(victim -> this.isAlive() && this.hasChosenOne() && this.canHit(victim)
                        && this.getMove() != ChosenOneMove.AWAKEN)
                .onHit((hitter, victim, amount) -> this.hit(victim, power, share, disintegration));
        if (visual) {
            cut.visualOnly();
        }
        this.slashes.add(cut.spawn());
    }

    /**
     * The box query is a cube, so the squared-distance check trims it to a sphere; sight is also
     * required.
     */
    private List<LivingEntity> enemies(final Vec3 center, final double radius) {
        return this.level().getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius),
                victim -> this.canHit(victim) && victim.position().distanceToSqr(center) <= radius * radius
                        && this.getSensing().hasLineOfSight(victim));
    }

    /**
     * Expired fields are dropped first, and all fields vanish if the skill is lost or the
     * awakening starts.
     */
    private void tickFields() {
        this.fields.removeIf(field -> field.expires <= this.level().getGameTime());
        if (!this.hasChosenOne() || this.getMove() == ChosenOneMove.AWAKEN) {
            this.fields.clear();
            return;
        }
        // Particles every 10 ticks, effects every 20.
        if (this.level().getGameTime() % 10L != 0L)
            return;
        for (final var field : this.fields) {
            // Orbiting blades follow the boss, while other fields stay where they were cast.
            final var center = field.move == ChosenOneMove.ORBITING_BLADES ? this.position() : field.center;
            this.ring(center, field.radius, ParticleTypes.END_ROD);
            if (this.level().getGameTime() % 20L != 0L)
                continue;
            if (field.move == ChosenOneMove.ORBITING_BLADES) {
                final var angle = this.level().getGameTime() * 0.15D;
                // Six blades 1.047 radians apart on a 4-block circle, advancing 0.15 radians per
                // game tick; yRot(HALF_PI) turns each cut tangent to the circle.
                for (int i = 0; i < 6; i++) {
                    final var offset = new Vec3(Math.cos(angle + i * 1.047D), 0.0D,
                            Math.sin(angle + i * 1.047D)).scale(4.0D);
                    this.slash(center.add(offset).add(0.0D, 1.0D, 0.0D), offset.yRot(Mth.HALF_PI),
                            4.0F, 0.8F, 4, 0.75F, 0.0F, false);
                }
            } else {
                for (final var victim : this.enemies(center, field.radius)) {
                    this.hit(victim, field.move.power, 0.0F, false);
                    // AEGIS_CIRCLE damages without applying weakness.
                    if (field.move != ChosenOneMove.AEGIS_CIRCLE)
                        victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 30, 1), this);
                }
            }
            // Only AEGIS_CIRCLE and DAWN_DOMAIN also shield allies inside, with 30 ticks of
            // resistance refreshed every 20.
            if (field.move != ChosenOneMove.AEGIS_CIRCLE && field.move != ChosenOneMove.DAWN_DOMAIN)
                continue;
            for (final var ally : this.protectedAllies(center, field.radius)) {
                ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 30, 0), this);
            }
        }
    }

    /**
     * Allies are living, not ignored, not hittable, inside the sphere, and either this boss, a
     * cooperation partner, or a humanoid that is neither an Enemy nor majin.
     */
    public List<LivingEntity> protectedAllies(final Vec3 center, final double radius) {
        return this.level().getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius),
                ally -> ally.isAlive() && !ignores(ally) && !this.canHit(ally)
                        && (ally == this || BossCooperation.partners(this, ally) || humanoid(ally)
                                && !(ally instanceof Enemy) && !OppressorEntity.isMajin(ally))
                        && ally.position().distanceToSqr(center) <= radius * radius);
    }

    /**
     * True when any protected ally within 16 blocks, the boss included, is below 65% health or
     * poisoned or withered.
     */
    public boolean needsSupport() {
        return this.protectedAllies(this.position(), 16.0D).stream()
                .anyMatch(ally -> ally.getHealth() < ally.getMaxHealth() * 0.65F
                        || ally.hasEffect(MobEffects.POISON) || ally.hasEffect(MobEffects.WITHER));
    }

    /**
     * Every support move gives 100 ticks of resistance to allies within 12 blocks. SANCTUARY and
     * ABSOLUTION also cleanse and heal 4% or 8% of max health, ABSOLUTION also removes weakness,
     * and HEROIC_RALLY adds strength and speed for 180 ticks.
     */
    private void support(final ChosenOneMove move) {
        this.ring(this.position(), 12.0D, ParticleTypes.HAPPY_VILLAGER);
        for (final var ally : this.protectedAllies(this.position(), 12.0D)) {
            if (move == ChosenOneMove.SANCTUARY || move == ChosenOneMove.ABSOLUTION) {
                ally.removeEffect(MobEffects.POISON);
                ally.removeEffect(MobEffects.WITHER);
                ally.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                ally.heal(ally.getMaxHealth() * (move == ChosenOneMove.ABSOLUTION ? 0.08F : 0.04F));
            }
            if (move == ChosenOneMove.ABSOLUTION)
                ally.removeEffect(MobEffects.WEAKNESS);
            if (move == ChosenOneMove.HEROIC_RALLY) {
                ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 180, 1), this);
                ally.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 180, 1), this);
            }
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100), this);
        }
    }

    /**
     * Starts the CAST move only if the casting state accepts a spell for this target; tickMove
     * then waits on it.
     */
    public boolean tryCast(@Nullable final LivingEntity target) {
        if (this.busy() || this.idleDelay > 0 || !this.hasChosenOne() || BossSupport.isVineBound(this)) {
            return false;
        }
        if (!this.casting.begin(target)) {
            return false;
        }
        this.start(ChosenOneMove.CAST);
        return true;
    }

    public void face(final Vec3 point) {
        final var delta = point.subtract(this.getEyePosition());
        // Subtracting 90 degrees converts atan2 to the game's yaw, where zero faces +Z. Pitch is
        // negated because the game's pitch is positive when looking down.
        final var yaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
        this.setYRot(yaw);
        this.yHeadRot = yaw;
        this.yBodyRot = yaw;
        this.setXRot((float) -(Mth.atan2(delta.y, delta.horizontalDistance()) * Mth.RAD_TO_DEG));
    }

    /**
     * Flattens a vector to unit length on the ground plane; a straight up or down vector, which
     * has no horizontal part, maps to +Z.
     */
    private static Vec3 horizontal(final Vec3 vector) {
        final var flat = vector.multiply(1.0D, 0.0D, 1.0D);
        return flat.lengthSqr() < 1.0E-5D ? new Vec3(0.0D, 0.0D, 1.0D) : flat.normalize();
    }

    private void ring(final Vec3 center, final double radius, final ParticleOptions particle) {
        if (!(this.level() instanceof ServerLevel server))
            return;
        // 24 particles spaced π/12 radians (15 degrees) apart, raised 0.15 above the centre.
        for (int i = 0; i < 24; i++) {
            final var angle = i * Math.PI / 12.0D;
            server.sendParticles(particle, center.x + Math.cos(angle) * radius, center.y + 0.15D,
                    center.z + Math.sin(angle) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    public boolean hurt(final DamageSource source, final float amount) {
        // Wrapped by BattleTelemetry, which receives this block as the damage step. Threats and
        // provocation are recorded even for hits that are then refused, and during the awakening
        // only damage that bypasses invulnerability goes through.
        return BattleTelemetry.damage(this, source, amount, () -> {
            if (this.level().isClientSide())
                return false;
            BossCooperation.provoked(this, source.getEntity());
            if (source.getEntity() instanceof final LivingEntity attacker)
                this.rememberThreat(attacker);
            if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && this.getMove() == ChosenOneMove.AWAKEN)
                return false;
            return super.hurt(source, amount);
        });
    }

    /**
     * Order matters: invulnerability-bypassing damage passes unchanged, the awakening blocks
     * everything else, and a stagger takes 1.6× damage. Otherwise the skill's reduction factor
     * (0.72, or 0.55 awakened, times 0.45 in a counter stance) is handed to BossSupport.bypassed,
     * and the result is capped at a configured fraction of max health.
     */
    public float capIncoming(final DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return amount;
        if (this.getMove() == ChosenOneMove.AWAKEN)
            return 0.0F;
        if (this.getMove() == ChosenOneMove.STAGGER) {
            amount *= 1.60F;
        } else if (this.hasChosenOne()) {
            var reduction = this.isAwakened() ? 0.55F : 0.72F;
            if (this.getMove().kind == ChosenOneMove.Kind.COUNTER)
                reduction *= 0.45F;
            amount *= BossSupport.bypassed(source, reduction);
        }
        return Math.min(amount, this.getMaxHealth() * TBConfig.CHOSEN_ONE_MAX_DAMAGE_PER_HIT.get().floatValue());
    }

    public void onDamageTaken(final DamageSource source, final float amount) {
        if (amount <= 0.0F || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return;
        this.guardQuiet = 0;
        // A counter stance answers an attacker in range at most once per 30 ticks with a slash at
        // the attacker, then drops into a 12-tick recovery.
        if (this.getMove().kind == ChosenOneMove.Kind.COUNTER && this.counterCooldown == 0
                && source.getEntity() instanceof final LivingEntity attacker
                && this.canHit(attacker) && this.distanceTo(attacker) < this.getMove().range) {
            final var power = this.getMove().power;
            this.counterCooldown = 30;
            this.lockedAim = attacker.getEyePosition().subtract(this.getEyePosition()).normalize();
            this.slash(attacker.position().add(0.0D, 1.0D, 0.0D), horizontal(this.lockedAim), 5.0F,
                    1.20F, 3, power, 0.030F, false);
            this.recover(12);
        }
        if (this.getMove() == ChosenOneMove.STAGGER || this.getMove() == ChosenOneMove.AWAKEN)
            return;
        // Guard breaks into a stagger once enough damage has been absorbed.
        this.guard -= Math.max(5, Math.min(35, (int) (amount * 300.0F / this.getMaxHealth())));
        if (this.guard <= 0) {
            this.guard = 100;
            this.casting.cancel();
            this.clearEffects();
            this.start(ChosenOneMove.STAGGER);
            this.say("stagger");
        } else if (this.casting.active() && amount > this.getMaxHealth() * 0.015F) {
            this.casting.cancel();
            this.recover(24);
        }
    }

    @Override
    public void heal(final float amount) {
        final var before = this.getHealth();
        super.heal(amount);
        BattleTelemetry.healed(this, amount, before);
    }

    /**
     * Counts a pillager kill only for an active raid found through the victim or the level. Moving
     * to a different raid restarts the count there, and the total is capped at 10000.
     */
    public void recordRaidKill(final Pillager victim) {
        if (!this.canAwaken() || !(this.level() instanceof ServerLevel server))
            return;
        var raid = victim.getCurrentRaid();
        if (raid == null)
            raid = server.getRaidAt(victim.blockPosition());
        if (raid == null || !raid.isActive() || raid.isOver() || raid.isStopped())
            return;
        if (this.raidId != raid.getId()) {
            this.raidId = raid.getId();
            this.raidKills = 0;
            this.raidCenter = raid.getCenter();
        }
        this.raidKills = Math.min(10000, this.raidKills + 1);
    }

    public int raidKills() {
        return this.raidKills;
    }

    public int trackedRaidId() {
        return this.raidId;
    }

    /**
     * Stops tracking when the raid is gone, replaced, lost or stopped. A victory awakens the boss
     * with its animation if the kill count meets the config and it stands within 128 blocks (16384
     * squared) of the raid centre.
     */
    public void observeRaid(@Nullable final Raid raid) {
        if (this.raidId < 0 || !this.canAwaken()) {
            return;
        }
        if (raid == null || raid.getId() != this.raidId || raid.isLoss() || raid.isStopped()) {
            this.raidId = -1;
            this.raidKills = 0;
            return;
        }
        if (raid.isVictory()) {
            if (this.raidKills >= TBConfig.CHOSEN_ONE_RAID_KILLS.get()
                    && this.blockPosition().distSqr(this.raidCenter) <= 16384.0) {
                this.awaken(false);
            }
            this.raidId = -1;
            this.raidKills = 0;
        }
    }

    private void pollRaid() {
        if (this.raidId >= 0 && this.level() instanceof ServerLevel server) {
            this.observeRaid(server.getRaids().get(this.raidId));
        }
    }

    @Override
    public boolean canAwaken() {
        // Blocked while already awakened or mid-animation, so repeated calls cannot restart the
        // awakening.
        return this.isAlive() && !this.isAwakened() && this.getMove() != ChosenOneMove.AWAKEN;
    }

    @Override
    public boolean isAwakened() {
        return this.entityData.get(AWAKENED);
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
     * Server only; clears pending spells, fields and slashes first. skipAnimation completes at
     * once, otherwise the AWAKEN move runs and tickMove completes it.
     */
    @Override
    public void awaken(final boolean skipAnimation) {
        if (!this.canAwaken() || this.level().isClientSide()) {
            return;
        }
        this.casting.cancel();
        this.clearEffects();
        this.say("awaken");
        if (skipAnimation) {
            this.completeAwakening();
        } else {
            this.start(ChosenOneMove.AWAKEN);
        }
    }

    /**
     * Setting the flag before initialize and applyStats lets them grant the evolved skills and
     * raise stats, and setHealth then fills the larger maximum.
     */
    private void completeAwakening() {
        this.entityData.set(AWAKENED, true);
        this.initialize();
        this.applyStats();
        this.setHealth(this.getMaxHealth());
        this.setCustomName(Component.translatable("entity.tensuraallthebosses.chosen_one.awakened"));
        this.cooldowns.clear();
        this.guard = 100;
        this.start(ChosenOneMove.NONE);
        this.say("awakened");
        this.pressureChain = 0;
        this.pressureTarget = null;
        this.recoveryFollowUp = false;
        this.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 24000, 1));
    }

    /**
     * Awakening multiplies the configured health by 1.8 and raises attack to 105, speed to 0.46
     * and chant speed to 5.
     */
    private void applyStats() {
        BossSupport.setBase(this, Attributes.MAX_HEALTH,
                TBConfig.CHOSEN_ONE_MAX_HEALTH.get() * (this.isAwakened() ? 1.8D : 1.0D), true);
        BossSupport.setBase(this, Attributes.ATTACK_DAMAGE,
                this.isAwakened() ? 105.0D : 44.0D, false);
        BossSupport.setBase(this, Attributes.MOVEMENT_SPEED,
                this.isAwakened() ? 0.46D : 0.36D, false);
        BossSupport.setBase(this, TensuraAttributes.CHANT_SPEED,
                this.isAwakened() ? 5.0D : 3.0D, false);
    }

    public void initialize() {
        if (!this.skillsReady) {
            // Each grant's result is ANDed in, so one failure leaves the flag false and the whole
            // block runs again next call.
            var ready = BossSupport.grantToggled(this, UniqueSkills.CHOSEN_ONE.get());
            ready &= BossSupport.grantToggled(this, ExtraSkills.MAGIC_SENSE.get());
            // Resistances are learned but left switched off.
            for (final var skill : List.of(ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.get(),
                ResistanceSkills.MAGIC_RESISTANCE.get(), ResistanceSkills.HOLY_ATTACK_RESISTANCE.get(),
                ResistanceSkills.DARKNESS_ATTACK_RESISTANCE.get(),
                ResistanceSkills.PAIN_RESISTANCE.get())) {
                ready &= BossSupport.grantToggled(this, skill);
                BossSupport.untoggle(this, skill);
            }
            // Spells marked awakened are held back until the evolved block below.
            for (final var spell : ChosenOneSpell.values()) {
                if (!spell.awakened)
                    ready &= BossSupport.grantToggled(this, spell.magic());
            }
            this.skillsReady = ready;
        }
        if (this.isAwakened() && !this.evolvedSkillsReady) {
            var ready = BossSupport.grantToggled(this, UniqueSkills.GUARDIAN.get());
            ready &= BossSupport.grantToggled(this, ExtraSkills.LAW_MANIPULATION.get());
            for (final var spell : ChosenOneSpell.values()) {
                if (spell.awakened)
                    ready &= BossSupport.grantToggled(this, spell.magic());
            }
            this.evolvedSkillsReady = ready;
        }

        // Energy pools are set on the first successful pass and again every 40 ticks, refilling
        // magicules and aura to their maximum.
        if (!this.poolsReady || this.tickCount % 40 == 0) {
            final var magicules = this.isAwakened() ? 3_000_000.0D : 1_500_000.0D;
            final var aura = this.isAwakened() ? 1_500_000.0D : 800_000.0D;
            EnergyHelper.setMaxMagicule(this, magicules);
            EnergyHelper.setMaxAura(this, aura);
            final var existence = TensuraStorages.getExistenceFrom(this);
            if (existence != null) {
                existence.setMagicule(magicules);
                existence.setAura(aura);
                final var soul = this.isAwakened() ? 12_000.0D : 6_000.0D;
                final var attribute = this.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
                // Maximum spiritual health is only raised, never lowered, and current spiritual
                // health grows by the same amount up to the new cap: from 6000 to 12000, a soul at
                // 5000 becomes 11000.
                if (attribute != null && attribute.getBaseValue() < soul) {
                    final var difference = soul - attribute.getBaseValue();
                    attribute.setBaseValue(soul);
                    existence.setSpiritualHealth(Math.min(soul,
                            existence.getSpiritualHealth() + difference));
                }
                this.poolsReady = true;
            }
        }
    }

    /**
     * Credits the attacker if it is a player, otherwise the kill-credit player; each unique skill
     * still held is taught with the configured percent chance.
     */
    public void dropSkills(@Nullable final Entity attacker) {
        final var player = attacker instanceof final Player attackerPlayer ? attackerPlayer
                : this.getKillCredit() instanceof final Player killer ? killer : null;
        if (player == null) {
            return;
        }
        for (final var skill : this.getUniqueSkills()) {
            if (SkillAPI.getSkillsFrom(this).getSkill(skill).isPresent()
                    && this.random.nextDouble() * 100.0D < TBConfig.CHOSEN_ONE_SKILL_DROP_CHANCE.get()) {
                SkillHelper.learnSkill(player, skill);
            }
        }
    }

    private void say(final String line) {
        // Sends a gold-and-white translated line to players within 48 blocks.
        BossSupport.say(this, "tensuraallthebosses.chosen_one.line." + line, ChatFormatting.GOLD,
                ChatFormatting.WHITE, 48.0D);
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

    /**
     * Discards every tracked slash and drops all fields; used wherever a move or form is
     * abandoned.
     */
    private void clearEffects() {
        this.fields.clear();
        this.slashes.forEach(Entity::discard);
        this.slashes.clear();
    }

    @Override
    public void die(final DamageSource source) {
        this.casting.cancel();
        this.clearEffects();
        this.bossEvent.removeAllPlayers();
        super.die(source);
    }

    /**
     * Cleanup runs only on the server, where casting, slashes and the boss bar exist.
     */
    @Override
    public void remove(final Entity.RemovalReason reason) {
        if (!this.level().isClientSide()) {
            this.casting.cancel();
            this.clearEffects();
            this.bossEvent.removeAllPlayers();
        }
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Awakened", this.isAwakened());
        // Stored separately so a save taken mid-awakening can be completed on load.
        tag.putBoolean("Awakening", this.getMove() == ChosenOneMove.AWAKEN);
        tag.putBoolean("ChosenSkillsReady", this.skillsReady);
        tag.putBoolean("ChosenEvolvedSkillsReady", this.evolvedSkillsReady);
        tag.putInt("ChosenPhase", this.getPhase());
        tag.putInt("ChosenRaid", this.raidId);
        tag.putInt("ChosenRaidKills", this.raidKills);
        tag.putLong("ChosenRaidCenter", this.raidCenter.asLong());
        tag.putLong("ChosenHome", this.homePosition().asLong());
        final var timers = new CompoundTag();
        // Cooldowns are saved by enum name, so a renamed move loses its timer.
        this.cooldowns.forEach((move, ticks) -> timers.putInt(move.name(), ticks));
        tag.put("ChosenCooldowns", timers);
        this.casting.save(tag);
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An interrupted awakening resumes as already awakened.
        this.entityData.set(AWAKENED, tag.getBoolean("Awakened") || tag.getBoolean("Awakening"));
        this.entityData.set(PHASE, Mth.clamp(tag.getInt("ChosenPhase"), 0, 2));
        this.skillsReady = tag.getBoolean("ChosenSkillsReady");
        this.evolvedSkillsReady = tag.getBoolean("ChosenEvolvedSkillsReady");
        this.raidId = tag.contains("ChosenRaid") ? tag.getInt("ChosenRaid") : -1;
        this.raidKills = Mth.clamp(tag.getInt("ChosenRaidKills"), 0, 10000);
        this.raidCenter = BlockPos.of(tag.getLong("ChosenRaidCenter"));
        this.home = tag.contains("ChosenHome") ? BlockPos.of(tag.getLong("ChosenHome")) : this.blockPosition();
        this.cooldowns.clear();
        final var timers = tag.getCompound("ChosenCooldowns");
        for (final var move : ChosenOneMove.values())
            this.cooldowns.put(move, Mth.clamp(timers.getInt(move.name()), 0, 72_000));
        this.casting.load(tag);
        // Pools are refreshed on the next initialize, while threats, fields, slashes and the
        // running move are reset rather than restored.
        this.poolsReady = false;
        this.guard = 100;
        this.threats.clear();
        this.clearEffects();
        this.start(ChosenOneMove.NONE);
        this.applyStats();
        this.pressureChain = 0;
        this.pressureTarget = null;
        this.recoveryFollowUp = false;
        if (this.isAwakened() && !this.hasCustomName()) {
            this.setCustomName(Component.translatable("entity.tensuraallthebosses.chosen_one.awakened"));
        }
    }

    @Override
    public void load(final CompoundTag tag) {
        // Runs after all save data is read; a save taken mid-awakening comes back awakened, and
        // its health is filled to the new maximum.
        super.load(tag);
        this.initialize();
        this.applyStats();
        if (tag.getBoolean("Awakening")) {
            this.setHealth(this.getMaxHealth());
        }
    }

    /**
     * Sets up a test actor directly, since customServerAiStep skips combat for actors.
     */
    public void prepareAbilityTest() {
        this.initialize();
        this.applyStats();
        this.setHealth(this.getMaxHealth());
    }

    public void tickAbilityTest() {
        this.tickCombat();
    }

    /**
     * Lets outside code keep fields pulsing, and check whether any remain, without running the
     * rest of combat.
     */
    public void tickResidualEffects() {
        this.tickFields();
    }

    public boolean hasResidualEffects() {
        return !this.fields.isEmpty();
    }

    @Override
    protected boolean isSubordinateTransforming() {
        return this.getMove() == ChosenOneMove.AWAKEN;
    }

    /**
     * Leaves an awakening untouched; otherwise cancels casting, discards slashes and fields, and
     * returns to idle.
     */
    @Override
    protected void cancelSubordinateCombat() {
        if (this.isSubordinateTransforming()) {
            return;
        }
        this.casting.cancel();
        this.clearEffects();
        this.recoveryFollowUp = false;
        if (this.getMove() != ChosenOneMove.NONE) {
            this.start(ChosenOneMove.NONE);
        }
    }
}
