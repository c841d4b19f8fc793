/*
 * Runs a ranged boss mob that tries to hold 20 to 35 blocks from its target, fires timed shots,
 * escapes when crowded and can awaken into a stronger form. On each server tick, tick() refreshes
 * stats and the boss bar, raises the phase as health falls, updates focus, counts the timers down
 * and advances the current move. The class's own tick never calls reposition, tickVantage or
 * chooseAttack; they are public steps for another caller. beginMove starts a move, tickMove steps
 * it through a per-move handler keyed on the move's tick count, and finishMove ends it, passing
 * attacks through a recover pose. Focus drains on misses, crowding and hits taken, and a reload
 * follows when it reaches zero; landed shots and long-range kills lead to awakening.
 */
package dev.weltatra.tensuraallthebosses.entity.sniper;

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
import dev.weltatra.tensuraallthebosses.registry.TBEntities;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A subordinate boss that can also awaken. All move, zone and plan state lives in the fields below
 * and changes only on the server.
 */
public final class SniperEntity extends BossSubordinateEntity implements AwakenableBoss {
    /**
     * AWAKEN_REVEAL is the move tick at which the awakened look and its burst appear. RED and GOLD
     * are the effect colours that color() picks from.
     */
    public static final int RED = 0xFF3B30, GOLD = 0xFFB347, AWAKEN_REVEAL = 48;
    /**
     * Focus runs from 0 to MAX_FOCUS. setFocus clamps into this range, and reaching 0 forces a
     * reload.
     */
    public static final float MAX_FOCUS = 100f;
    /**
     * Distances are in blocks. The sniper tries to stand between PREFERRED_MIN and PREFERRED_MAX
     * from its target. SHOVE_RANGE is the air shove's reach before half the victim's width is
     * added.
     */
    public static final double PREFERRED_MIN = 20.0, PREFERRED_MAX = 35.0, SHOVE_RANGE = 3.0;
    public static final double SMOKE_RADIUS = 4.0, GRAPPLE_RANGE = 16.0, CALTROP_HALF = 1.5, FLIP_HEIGHT = 1.6;
    /**
     * Tick counts: smoke breaks target locks for its first SMOKE_LOCK_TICKS, a disengage blocks
     * new attacks for DISENGAGE_TICKS, ESCAPE_GAP spaces escapes apart, and caltrops stay armed
     * for CALTROP_TICKS.
     */
    public static final int SMOKE_LOCK_TICKS = 40, DISENGAGE_TICKS = 40, ESCAPE_GAP = 50, CALTROP_TICKS = 100;
    /**
     * PULL_TICKS is the grapple tick on which the pull starts. FLANK_CHECK delays the first flank
     * test after a vantage search begins.
     */
    public static final int PULL_TICKS = 12, FLANK_CHECK = 40;
    /**
     * Smoothstep from tick 34 to tick 48 of the awakening: 0 before 34 and 1 after 48. At tick 41,
     * p is 0.5, so the result is 0.25 × 2 = 0.5.
     */
    public static float awakeningBlend(float ticks) { var p = Mth.clamp((ticks - 34f) / 14f, 0f, 1f); return p * p * (3f - 2f * p); }

    /**
     * MOVE and CLOCK sync the current move's ordinal and its tick count to clients; the server
     * keeps its own count in moveTick.
     */
    private static final EntityDataAccessor<Integer> MOVE = SynchedEntityData.defineId(SniperEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> CLOCK = SynchedEntityData.defineId(SniperEntity.class, EntityDataSerializers.INT);
    /**
     * AWAKENED is synced and is also saved under the Awakened tag. FOCUS is synced so clients can
     * read the gauge.
     */
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(SniperEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> FOCUS = SynchedEntityData.defineId(SniperEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Boss bar shown to each player who starts tracking this entity. tick updates its name, fill
     * and colour, and cleanup removes every viewer.
     */
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(Component.translatable("entity.tensuraallthebosses.sniper"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10).setPlayBossMusic(false);
    /**
     * Remaining cooldown ticks per move. A move with no entry counts as ready, because ready reads
     * a default of 0.
     */
    private final EnumMap<SniperMove, Integer> cooldowns = new EnumMap<>(SniperMove.class);
    /**
     * Visual effects owned by the current move. clearEffects discards them whenever a move starts,
     * ends or is cancelled.
     */
    private final List<BossEffectEntity> effects = new ArrayList<>();
    /**
     * Per-lane origin and direction for bullet time. markLane fills them, and they are cleared
     * after each lane fires and when the move ends.
     */
    private final Vec3[] laneOrigin = new Vec3[3], laneDirection = new Vec3[3];
    /**
     * moveTick counts ticks into the current move, idleDelay is the pause after a recover or
     * reload, and meleeTicks measures how long the target has crowded the sniper.
     */
    private int moveTick, idleDelay, relocateCooldown, relocateTicks, meleeTicks, hitStreak, phase;
    /**
     * disengageTicks blocks new attacks while positive, escapeGap spaces escapes apart, smokeAge
     * counts ticks since the smoke appeared, and flankCooldown throttles flanked.
     */
    private int disengageTicks, escapeGap, smokeTicks, smokeAge, caltropTicks, flankCooldown;
    /**
     * Tick on which planGrapple or planFlip last ran. beginMove reuses a plan only if it was made
     * on that same tick, and -1 matches no tick.
     */
    private int planTick = -1;
    /**
     * The three ready flags make ensureSkills grant Thrower, Sniper and the energy pools once
     * each. insideHurt is true only while super.hurt runs.
     */
    private boolean skillsReady, sniperReady, poolsReady, relocating, insideHurt, shotLanded;
    /**
     * searchWanted asks tickVantage for a fresh vantage search. urgentMove raises the walking
     * speed of the next relocation.
     */
    private boolean searchWanted, urgentMove;
    /**
     * Cover value measured when the last relocation ended, or -1 when none is recorded. flanked
     * treats the loss of this cover as a reason to move.
     */
    private double arrivalCover = -1.0;
    private final SniperVantage vantage = new SniperVantage(this);
    /**
     * Caltrop outline effects, kept apart from effects so that starting or ending a move does not
     * remove them before the caltrops expire.
     */
    private final List<BossEffectEntity> zoneEffects = new ArrayList<>();
    /**
     * Escape and movement points. grappleAnchor is where the hook struck, grappleLanding and
     * flipLanding are landing spots, flipStart is where the current arc began, and pendingSpot is
     * a vantage result waiting to be walked to.
     */
    @Nullable private Vec3 smokeCenter, caltrops, grappleAnchor, grappleLanding, flipStart, flipLanding, pendingSpot;
    @Nullable private AreaEffectCloud smokeCloud;
    private SniperMove lastAttack = SniperMove.NONE;
    /**
     * Positions fixed at a move's aim tick, so the shot fires where its warning was drawn rather
     * than where the target stands at impact.
     */
    private Vec3 muzzle = Vec3.ZERO, aimEnd = Vec3.ZERO, portal = Vec3.ZERO, portalDirection = Vec3.ZERO, grenade = Vec3.ZERO;
    /**
     * Target of the current move; finishMove, breakFocus and awaken clear it.
     */
    @Nullable private LivingEntity focusTarget;

    /**
     * Spawns holding a crossbow that never drops, cannot pick up loot, and gives 250 experience on
     * death.
     */
    public SniperEntity(EntityType<? extends SniperEntity> type, Level level) { super(type, level); xpReward = 250; setCanPickUpLoot(false); setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW)); setDropChance(EquipmentSlot.MAINHAND, 0f); }
    /**
     * Base attributes only; applyStats later overwrites health, damage, armour and speed from
     * config and the awakened state.
     */
    public static AttributeSupplier.Builder createAttributes() { return TensuraTamableEntity.setAttributes().add(Attributes.MAX_HEALTH, 2400.0).add(Attributes.ATTACK_DAMAGE, 18.0).add(Attributes.ARMOR, 8.0).add(Attributes.ARMOR_TOUGHNESS, 4.0).add(Attributes.MOVEMENT_SPEED, 0.32).add(Attributes.KNOCKBACK_RESISTANCE, 0.4).add(Attributes.FOLLOW_RANGE, 48.0).add(Attributes.STEP_HEIGHT, 1.0).add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 4.0); }
    /**
     * The brain holds memory slots for home, hurt and sleep data and runs no sensors; combat comes
     * from the goal selectors.
     */
    @Override protected Brain.Provider<?> brainProvider() { return Brain.provider(List.of(MemoryModuleType.HOME, MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY, MemoryModuleType.LAST_SLEPT, MemoryModuleType.LAST_WOKEN), List.of()); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(MOVE, 0); builder.define(CLOCK, 0); builder.define(AWAKENED, false); builder.define(FOCUS, MAX_FOCUS); }
    /**
     * The priority 1 combat goal outranks strolling and looking around. Targets are whoever hurt
     * the sniper, where damage from another sniper is ignored, or the nearest survival player
     * within the configured hunt radius, rechecked at a random interval.
     */
    @Override protected void registerGoals() { goalSelector.addGoal(0, new FloatGoal(this)); goalSelector.addGoal(1, new SniperCombatGoal(this)); goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8)); goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 24f)); targetSelector.addGoal(1, new HurtByTargetGoal(this, SniperEntity.class)); targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false, e -> e instanceof Player p && !p.isCreative() && !p.isSpectator() && distanceTo(p) <= TBConfig.SNIPER_HUNT_RADIUS.get())); }

    /**
     * The crossbow is set again after the superclass runs. Stats are applied before setHealth, so
     * a max health raised by config starts full.
     */
    @Override public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data) { var result = super.finalizeSpawn(level, difficulty, reason, data); setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW)); ensureSkills(); applyStats(); setHealth(getMaxHealth()); BossSpawns.applyPersistence(this, reason); return result; }

    public SniperMove getMove() { return SniperMove.byId(entityData.get(MOVE)); }
    public int getMoveTicks() { return entityData.get(CLOCK); }
    public int getIdleDelay() { return idleDelay; }
    public float getFocus() { return entityData.get(FOCUS); }
    public int getHitStreak() { return hitStreak; }
    public int getPhase() { return phase; }
    public boolean isRelocating() { return relocating; }
    public boolean isDisengaging() { return disengageTicks > 0; }
    public boolean smokeActive() { return smokeTicks > 0; }
    public @Nullable Vec3 smokeCenter() { return smokeTicks > 0 ? smokeCenter : null; }
    public boolean caltropsActive() { return caltropTicks > 0; }
    public @Nullable Vec3 caltrops() { return caltropTicks > 0 ? caltrops : null; }
    public @Nullable Vec3 grappleLanding() { return grappleLanding; }
    public SniperVantage vantage() { return vantage; }
    public boolean wantsSearch() { return searchWanted; }
    public double escapeDistance() { return TBConfig.SNIPER_ESCAPE_DISTANCE.get(); }
    /**
     * Any move other than NONE counts as busy, including RECOVER and RELOAD.
     */
    public boolean isBusy() { return getMove() != SniperMove.NONE; }
    /**
     * During the awakening move the old look holds until tick AWAKEN_REVEAL, so the texture swaps
     * on the same tick that tickAwaken shows the reveal burst.
     */
    public boolean hasAwakenedAppearance() { return isAwakened() && (getMove() != SniperMove.AWAKEN || getMoveTicks() >= AWAKEN_REVEAL); }
    @Override public boolean isAwakened() { return entityData.get(AWAKENED); }
    public boolean hasThrower() { return SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.THROWER.get()).isPresent(); }
    /**
     * Sniper only counts once awakened, even if the skill is present earlier.
     */
    public boolean hasSniper() { return isAwakened() && SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.SNIPER.get()).isPresent(); }
    public float attackDamage() { return (float) getAttributeValue(Attributes.ATTACK_DAMAGE); }
    /**
     * The subordinate check must allow the target first. A valid target is alive, in the same
     * level, not this entity, not an ally, and not a creative or spectator player.
     */
    public boolean canHit(LivingEntity target) { if (!permitsSubordinateAttack(target)) return false; return target != this && target.level() == level() && target.isAlive() && !isAlliedTo(target) && (!(target instanceof Player p) || (!p.isCreative() && !p.isSpectator())); }
    /**
     * Overrides are checked in order: an ability-test answer, then a battle-telemetry answer, then
     * a combat-wand forced target, which is never an ally. Otherwise every sniper counts as an
     * ally.
     */
    @Override public boolean isAlliedTo(Entity other) { Boolean test = BossAbilityTesting.allied(this, other); if (test != null) return test; Boolean battle = BattleTelemetry.allied(this, other); if (battle != null) return battle; if (CombatWand.isForcedTarget(this, other)) return false; return other instanceof SniperEntity || super.isAlliedTo(other); }
    /**
     * Sniper is listed only after awakening, matching what ensureSkills grants.
     */
    @Override public List<ManasSkill> getUniqueSkills() { return isAwakened() ? List.of(UniqueSkills.THROWER.get(), UniqueSkills.SNIPER.get()) : List.of(UniqueSkills.THROWER.get()); }
    @Override public ResourceLocation getTextureLocation() { return TensuraAllTheBosses.id("textures/entity/sniper" + (hasAwakenedAppearance() ? "_awakened" : "") + ".png"); }
    @Override public boolean shouldShowName() { return false; }
    @Override public boolean canSleep() { return false; }
    @Override public boolean shouldHeal() { return false; }
    @Override public boolean wantsToPickUp(ItemStack stack) { return false; }
    @Override protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {}
    /**
     * Taming is always forced off, whatever value is passed in.
     */
    @Override public void setTame(boolean tame, boolean effects) { super.setTame(false, effects); }
    /**
     * The first 8 blocks of a fall are free: an 11-block fall is charged as 3, and a fall of 8 or
     * less deals nothing.
     */
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return distance > 8.0f && super.causeFallDamage(distance - 8.0f, multiplier, source); }

    /**
     * Turns the eyes toward the target, then snaps head and body yaw to match, so the body faces
     * the shot at once.
     */
    public void face(LivingEntity target) { lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition()); yHeadRot = getYRot(); yBodyRot = getYRot(); }

    /**
     * Walks toward a good firing position. A vine bind cancels pathing and any relocation in
     * progress.
     */
    public void reposition(LivingEntity target) {
        if (BossSupport.isVineBound(this)) { getNavigation().stop(); relocating = false; return; }
        // A relocation keeps going for up to 100 calls or until navigation ends. On arrival, the
        // cover at the new spot is stored for flanked.
        if (relocating) {
            if (--relocateTicks > 0 && !getNavigation().isDone()) { return; }
            relocating = false; urgentMove = false;
            arrivalCover = vantage.cover(position(), target.getEyePosition());
        }
        // A vantage spot is used only once. If no path to it is found, the method falls through to
        // plain distance keeping this tick.
        if (pendingSpot != null) {
            Vec3 spot = pendingSpot; pendingSpot = null;
            // Relocation uses the faster 1.45 speed after an escape or during a disengage, and
            // 1.25 otherwise.
            if (getNavigation().moveTo(spot.x, spot.y, spot.z, urgentMove || disengageTicks > 0 ? 1.45 : 1.25)) { relocating = true; relocateTicks = 100; BattleTelemetry.move(this, "RELOCATE"); return; }
        }
        double distance = distanceTo(target);
        // Too close: back away from the target, sidestepping if the path is blocked
        if (distance < PREFERRED_MIN) {
            // Horizontal direction away from the target. When the sniper stands right on top of
            // it, the reverse of the current facing is used instead.
            Vec3 away = position().subtract(target.position()).multiply(1, 0, 1);
            away = away.lengthSqr() < 1.0e-4 ? Vec3.directionFromRotation(0, getYRot()).scale(-1) : away.normalize();
            // A new path is issued only every 5 ticks or after the last path ends, so the path is
            // not rebuilt every tick.
            if (tickCount % 5 == 0 || getNavigation().isDone()) {
                Vec3 end = position().add(away.scale(8));
                // Backs off 8 blocks, faster when under 6 blocks or disengaging. If no path
                // exists, it tries 6 blocks sideways plus 3 back.
                if (!getNavigation().moveTo(end.x, end.y, end.z, (distance < 6.0 || disengageTicks > 0) ? 1.40 : 1.15)) {
                    Vec3 side = new Vec3(-away.z, 0, away.x).scale(6);
                    end = position().add(side.add(away.scale(3)));
                    getNavigation().moveTo(end.x, end.y, end.z, 1.20);
                }
            }
            return;
        }
        // Beyond the band or without sight, it walks toward the target itself, repathing every 10
        // ticks.
        if (distance > PREFERRED_MAX || !hasLineOfSight(target)) {
            if (tickCount % 10 == 0 || getNavigation().isDone()) getNavigation().moveTo(target, 1.10);
            return;
        }
        // Inside the band and in sight, it strafes 4 blocks sideways at a slow walk.
        if (tickCount % 20 == 0 || getNavigation().isDone()) {
            Vec3 radial = position().subtract(target.position()).multiply(1, 0, 1).normalize();
            // The side flips every 100 ticks and the entity id offsets it: (tickCount / 100 + id)
            // & 1. For example, tick 250 with id 7 gives 9 & 1 = 1, so side is -1.
            double side = (tickCount / 100 + getId() & 1) == 0 ? 1 : -1;
            Vec3 end = position().add(new Vec3(-radial.z, 0, radial.x).scale(4 * side));
            getNavigation().moveTo(end.x, end.y, end.z, 0.90);
        }
    }

    // === vantage ===

    public void tickVantage(LivingEntity target) {
        // Vantage searches wait while the sniper is vine bound, just as relocation does.
        if (BossSupport.isVineBound(this)) return;
        // A search may start only when no relocation is under way and the current move is not an
        // escape.
        boolean free = !relocating && !getMove().escape();
        // Start a new search when the timer runs out, a search was requested, or we are flanked
        if (!vantage.active() && free && (relocateCooldown == 0 || searchWanted || flanked(target))) {
            // Starting a search resets the relocation timer for the current phase, delays the next
            // flank check by 40 ticks and drops any spot not yet walked to.
            vantage.start(target, PREFERRED_MIN, PREFERRED_MAX);
            searchWanted = false; relocateCooldown = relocateInterval(); flankCooldown = FLANK_CHECK; pendingSpot = null;
        }
        // When vantage.tick() returns true and a result exists, the spot is queued for reposition
        // to walk to.
        if (vantage.active() && vantage.tick() && vantage.result() != null) pendingSpot = vantage.result().pos();
    }
    /**
     * Ticks between searches: 200, 140 and 90 by phase, 20 fewer when awakened. Awakened in phase
     * 0, the wait is 180 ticks.
     */
    public int relocateInterval() { return (switch (phase) { case 0 -> 200; case 1 -> 140; default -> 90; }) - (isAwakened() ? 20 : 0); }

    /**
     * Reports a flank at most once per 10 ticks. A flank is the target within 16 blocks, the loss
     * of arrival cover, or a hostile mob behind the sniper relative to the target.
     */
    public boolean flanked(LivingEntity target) {
        if (flankCooldown > 0) return false;
        flankCooldown = 10;
        if (distanceTo(target) < 16) return true;
        // The cover we had on arrival is gone
        if (arrivalCover > 0 && vantage.cover(position(), target.getEyePosition()) == 0) { arrivalCover = -1; return true; }
        Vec3 bearing = target.position().subtract(position()).multiply(1, 0, 1);
        if (bearing.lengthSqr() < 1.0e-4) return false;
        bearing = bearing.normalize();
        // A mob flanks when its horizontal direction is more than about 100 degrees from the
        // target's, since the dot of the two unit vectors is then below cos 100° ≈ -0.17.
        for (var mob : level().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, getBoundingBox().inflate(16), m -> m != target && m.getTarget() == this && canHit(m))) {
            Vec3 side = mob.position().subtract(position()).multiply(1, 0, 1);
            if (side.lengthSqr() > 1.0e-4 && side.normalize().dot(bearing) < -0.17) return true;
        }
        return false;
    }

    /**
     * Runs a search right away and returns the spot's position, or null when none is found.
     */
    public @Nullable Vec3 findHighGround(LivingEntity target) { var spot = vantage.searchNow(target, PREFERRED_MIN, PREFERRED_MAX); return spot == null ? null : spot.pos(); }

    /**
     * Picks the next move in priority order: a shove when the target is within reach, then an
     * escape when it is close, then a weighted pick among ready shots.
     */
    public void chooseAttack(LivingEntity target) {
        if (disengageTicks > 0) return; // a retreat does not open fire on the way out
        double distance = distanceTo(target); boolean sight = hasLineOfSight(target);
        // The shove reach adds half the target's width, so a player 0.6 wide is shoved within 3.3
        // blocks.
        if (sight && distance <= SHOVE_RANGE + target.getBbWidth() / 2f && hasThrower() && ready(SniperMove.AIR_SHOVE) && beginMove(SniperMove.AIR_SHOVE, target)) return;
        if (distance <= escapeDistance() && chooseEscape(target)) return; // escapes do not need line of sight
        if (!sight) return;
        // Candidates are weighted and the last attack is passed in. A fodder target only draws the
        // laser.
        var choices = new WeightedMoves<SniperMove>(lastAttack);
        boolean fodder = BossSupport.isFodder(target);
        if (ready(SniperMove.LASER_SHOT)) choices.add(SniperMove.LASER_SHOT, 4f);
        if (!fodder) {
            if (distance >= 8 && ready(SniperMove.MAGIC_ROUND)) choices.add(SniperMove.MAGIC_ROUND, 2f);
            // Warp shot unlocks in phase 1 or once awakened. Its weight rises from 2 to 4 in phase
            // 2 or once Sniper is held.
            if ((phase >= 1 || isAwakened()) && canWarp() && ready(SniperMove.WARP_SHOT)) choices.add(SniperMove.WARP_SHOT, phase < 2 && !hasSniper() ? 2f : 4f);
            if (hasThrower() && distance <= 32 && ready(SniperMove.HOMING_THROW)) choices.add(SniperMove.HOMING_THROW, 2f);
            if (hasThrower() && distance >= 6 && distance <= 28 && ready(SniperMove.GRENADE)) choices.add(SniperMove.GRENADE, 2f);
            if (hasSniper() && ready(SniperMove.BULLET_TIME)) choices.add(SniperMove.BULLET_TIME, 3f);
        }
        // Nothing happens when no move is ready, and beginMove can still refuse the pick.
        var picked = choices.pick(random); if (picked != null) beginMove(picked, target);
    }

    // === escape === smoke bomb, grapple or caltrop flip, picked among those that are ready and possible.

    public boolean chooseEscape(LivingEntity target) {
        // Escapes are spaced apart by escapeGap and never interrupt another move.
        if (escapeGap > 0 || isBusy()) return false;
        var choices = new WeightedMoves<SniperMove>(lastAttack);
        if (ready(SniperMove.SMOKE_BOMB)) choices.add(SniperMove.SMOKE_BOMB, 3f);
        // Grapple and flip are offered only when a landing is found. Planning here records the
        // plan tick, so beginMove reuses the plan on the same tick.
        if (ready(SniperMove.GRAPPLE) && planGrapple(target)) choices.add(SniperMove.GRAPPLE, 3f);
        if (ready(SniperMove.CALTROP_FLIP) && planFlip(target)) choices.add(SniperMove.CALTROP_FLIP, 3f);
        var picked = choices.pick(random);
        return picked != null && beginMove(picked, target);
    }

    private boolean canWarp() { return hasThrower() || hasSniper(); }
    private boolean ready(SniperMove move) { return cooldowns.getOrDefault(move, 0) == 0; }
    /**
     * Thrower moves need Thrower, the warp shot needs either skill, bullet time needs Sniper, and
     * other moves need nothing.
     */
    private boolean owns(SniperMove move) { return switch (move) { case HOMING_THROW, AIR_SHOVE, GRENADE -> hasThrower(); case WARP_SHOT -> canWarp(); case BULLET_TIME -> hasSniper(); default -> true; }; }
    /**
     * Cooldown ticks, cut to three quarters when awakened using integer division: 320 becomes 240
     * and 30 becomes 22.
     */
    private int cooldown(SniperMove move) { int base = switch (move) { case SMOKE_BOMB -> 320; case CALTROP_FLIP -> 200; case GRAPPLE -> 240; case BULLET_TIME -> 300; case HOMING_THROW -> 100; case AIR_SHOVE -> 80; case WARP_SHOT -> 120; case GRENADE -> 160; case MAGIC_ROUND -> 140; case LASER_SHOT -> 30; default -> 0; }; return isAwakened() ? base * 3 / 4 : base; }

    /**
     * Starts a move if allowed and returns false when refused. Awakening can neither be started
     * here nor interrupted.
     */
    public boolean beginMove(SniperMove move, @Nullable LivingEntity target) {
        if (level().isClientSide() || !isAlive() || getMove() == SniperMove.AWAKEN || move == SniperMove.AWAKEN) return false;
        // Attack moves need a hittable target within the move's reach plus half the target's
        // width, and line of sight unless the move is an escape.
        if (move.attack() && (target == null || !canHit(target) || (!move.escape() && !hasLineOfSight(target)) || distanceTo(target) > move.reach + target.getBbWidth() / 2f)) return false;
        if (move.attack() && !owns(move)) return false;
        if (move.awakened && !isAwakened()) return false;
        // A grapple plan from an earlier tick is redone, and the move is refused if no landing is
        // found.
        if (move == SniperMove.GRAPPLE && (planTick != tickCount || grappleLanding == null) && !planGrapple(target)) return false;
        // A flip is replanned the same way, but its result is ignored: without a landing the
        // caltrops still drop and the flip is skipped.
        if (move == SniperMove.CALTROP_FLIP && (planTick != tickCount || flipLanding == null)) planFlip(target);
        // Old effects are removed before the new move draws its own, and the hit flag and
        // relocation are reset.
        clearEffects(); focusTarget = target; shotLanded = false; relocating = false;
        // Escapes cancel any running vantage search and any queued spot, so the next relocation
        // comes from a fresh search.
        if (move.escape()) { vantage.cancel(); pendingSpot = null; }
        if (target != null) face(target);
        getNavigation().stop(); stopHorizontal(); pose(move);
        // Only attack moves record a cooldown and become the last attack.
        if (move.attack()) { lastAttack = move; cooldowns.put(move, cooldown(move)); }
        return true;
    }
    /**
     * Resets both the server and the synced tick counts to 0 and publishes the move to clients.
     */
    private void pose(SniperMove move) { moveTick = 0; entityData.set(CLOCK, 0); entityData.set(MOVE, move.ordinal()); BattleTelemetry.move(this, move); }
    /**
     * Zeroes horizontal velocity but keeps vertical, so a move does not slide and a fall is not
     * cancelled.
     */
    private void stopHorizontal() { setDeltaMovement(getDeltaMovement().multiply(0, 1, 0)); }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide() || !isAlive()) return;
        ensureSkills();
        // Stats are reapplied once a second, so config changes take effect without a respawn.
        if (tickCount % 20 == 0) applyStats();
        // The target is dropped once it becomes unhittable or moves beyond 48 blocks.
        if (getTarget() != null && (!canHit(getTarget()) || distanceTo(getTarget()) > 48)) setTarget(null);
        updatePhase(); tickFocus(); tickAbilityTest();
        // The bar turns yellow once awakened and shows health as a fraction from 0 to 1.
        bossEvent.setName(getDisplayName()); bossEvent.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0f, 1f)); bossEvent.setColor(isAwakened() ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.RED);
    }

    /**
     * Phase rises at 65% and 35% health and never falls back. A new phase resets the relocation
     * timer, so a search can start at once. At 50% health the ratio is 0.5, which gives phase 1.
     */
    private void updatePhase() {
        float ratio = getHealth() / getMaxHealth();
        int next = ratio <= 0.35f ? 2 : ratio <= 0.65f ? 1 : 0;
        if (next > phase) { phase = next; relocateCooldown = 0; BattleTelemetry.move(this, "PHASE_" + phase); }
    }

    // === focus === drains while a target crowds within four blocks and on missed
    // shots; at zero the sniper has to reload.

    private void tickFocus() {
        var target = getTarget();
        // Crowding means a hittable target within 4 blocks.
        boolean crowded = target != null && canHit(target) && distanceTo(target) <= 4f;
        // The crowd counter rises by 1 each crowded tick and falls by 2 otherwise. Once it passes
        // 30, each further crowded tick costs 1.5 focus.
        meleeTicks = crowded ? meleeTicks + 1 : Math.max(0, meleeTicks - 2);
        var move = getMove();
        // Reloading and awakening freeze focus here; a reload refills it when it finishes.
        if (move == SniperMove.RELOAD || move == SniperMove.AWAKEN) return;
        // Outside scoped moves, focus regains 0.25 per tick, so a full refill from 0 takes 400
        // ticks.
        if (meleeTicks > 30) loseFocus(1.5f); else if (!move.scoped()) setFocus(getFocus() + 0.25f);
    }
    private void setFocus(float value) { entityData.set(FOCUS, Mth.clamp(value, 0f, MAX_FOCUS)); }
    /**
     * Drains focus on the server and replaces the current move with a reload at 0. Amounts of 0 or
     * less, and the reload and awakening moves, are ignored.
     */
    public void loseFocus(float amount) {
        if (amount <= 0 || level().isClientSide() || !isAlive()) return;
        var move = getMove(); if (move == SniperMove.RELOAD || move == SniperMove.AWAKEN) return;
        setFocus(getFocus() - amount); if (getFocus() <= 0) breakFocus();
    }
    /**
     * Aborts the current move without finishMove, so no recover pose follows, and starts RELOAD in
     * place with a spoken line.
     */
    private void breakFocus() { clearEffects(); focusTarget = null; relocating = false; meleeTicks = 0; getNavigation().stop(); stopHorizontal(); pose(SniperMove.RELOAD); playSound(net.minecraft.sounds.SoundEvents.CROSSBOW_LOADING_START.value(), 1, 0.6f); BossSupport.say(this, "tensuraallthebosses.sniper.line.reload", ChatFormatting.RED, ChatFormatting.GRAY, 24.0); }

    // === move machine ===

    public void prepareAbilityTest() { ensureSkills(); applyStats(); }

    /**
     * Counts every timer down by one tick, clamped at 0, then advances the current move and the
     * smoke and caltrop zones. tick calls this every server tick.
     */
    public void tickAbilityTest() {
        idleDelay = Math.max(0, idleDelay - 1); relocateCooldown = Math.max(0, relocateCooldown - 1);
        disengageTicks = Math.max(0, disengageTicks - 1); escapeGap = Math.max(0, escapeGap - 1); flankCooldown = Math.max(0, flankCooldown - 1);
        // Cooldown entries stay in the map at 0 rather than being removed.
        cooldowns.replaceAll((move, ticks) -> Math.max(0, ticks - 1));
        // Effects discarded elsewhere are dropped from the list before the move runs.
        effects.removeIf(Entity::isRemoved); tickMove(); tickZones();
    }

    /**
     * Advances the current move by one tick and runs its handler for that tick.
     */
    private void tickMove() {
        var move = getMove(); if (move == SniperMove.NONE) return;
        int t = ++moveTick; entityData.set(CLOCK, t);
        // Every move except RECOVER keeps the sniper standing still.
        if (move != SniperMove.RECOVER) stopHorizontal();
        // Aimed attacks end early when their target is lost, unhittable or beyond 48 blocks, or
        // when the needed skill is gone. Escapes keep running without a target.
        if (move.attack() && !move.escape() && (focusTarget == null || !canHit(focusTarget) || distanceTo(focusTarget) > 48 || !owns(move))) { finishMove(); return; }
        switch (move) {
            case LASER_SHOT -> tickLaser(t);
            case MAGIC_ROUND -> tickMagic(t);
            case WARP_SHOT -> tickWarp(t);
            // The sniper tracks the target until the spear is released on the impact tick.
            case HOMING_THROW -> { if (t < move.impact) face(focusTarget); if (t == move.impact) throwSpear(focusTarget); }
            case AIR_SHOVE -> tickShove(t);
            case GRENADE -> tickGrenade(t);
            case BULLET_TIME -> tickBulletTime(t);
            case AWAKEN -> tickAwaken(t);
            // The reload plays only sounds here; its full focus refill is applied in finishMove.
            case RELOAD -> { if (t == 20 || t == 40) playSound(net.minecraft.sounds.SoundEvents.CROSSBOW_LOADING_MIDDLE.value(), 0.8f, 0.8f); if (t == move.duration - 4) playSound(net.minecraft.sounds.SoundEvents.CROSSBOW_LOADING_END.value(), 1, 1); }
            case SMOKE_BOMB -> tickSmoke(t);
            case GRAPPLE -> tickGrapple(t);
            case CALTROP_FLIP -> tickCaltrops(t);
            default -> { }
        }
        // If the handler ended or replaced the move, or restarted its clock, the duration check
        // must not end the new move.
        if (getMove() != move || moveTick != t) return;
        if (t >= move.duration) finishMove();
    }

    /**
     * Laser: tracks the target until the lock tick, then fires along that frozen line at impact,
     * so moving after the lock dodges the shot.
     */
    private void tickLaser(int t) {
        var move = SniperMove.LASER_SHOT;
        if (t < SniperMove.LASER_LOCK) face(focusTarget);
        if (t == SniperMove.LASER_LOCK) {
            // The aim point is 15% of the target's height above its centre, and the line stops at
            // the first block within the move's reach.
            muzzle = muzzle(); var aim = focusTarget.getBoundingBox().getCenter().add(0, focusTarget.getBbHeight() * 0.15, 0);
            aimEnd = clip(muzzle, muzzle.add(aim.subtract(muzzle).normalize().scale(move.reach)));
            // The warning line lasts until one tick past impact.
            line(muzzle, aimEnd, 0.05f, move.impact - t + 1, 0.55f, false); playSound(net.minecraft.sounds.SoundEvents.CROSSBOW_LOADING_END.value(), 0.9f, 1.5f);
        }
        if (t == move.impact) fireLine(muzzle, aimEnd, 1.3f, false, true);
        // From phase 1 on, a weaker second shot follows 5 ticks later along the same line.
        if (phase >= 1 && t == move.impact + 5) { line(muzzle, aimEnd, 0.05f, 3, 0.55f, false); fireLine(muzzle, aimEnd, 0.8f, false, true); }
    }

    /**
     * Magic round: tracks the target the whole time and fires at its centre on the impact tick,
     * dealing magic damage.
     */
    private void tickMagic(int t) {
        var move = SniperMove.MAGIC_ROUND; face(focusTarget);
        if (t == 1) { effect(BossEffectEntity.Shape.CAST, position().add(0, 0.1, 0), 1.2f, 1.2f, move.impact).style(-2).power(0.6f); playSound(net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, 0.8f, 1.6f); }
        if (t < move.impact && t % 4 == 0) particles(ParticleTypes.ENCHANT, muzzle(), 6, 0.2);
        if (t == move.impact - 8) playSound(net.minecraft.sounds.SoundEvents.BEACON_POWER_SELECT, 1, 1.8f);
        if (t == move.impact) {
            muzzle = muzzle(); var point = focusTarget.getBoundingBox().getCenter();
            var end = clip(muzzle, muzzle.add(point.subtract(muzzle).normalize().scale(move.reach)));
            line(muzzle, end, 0.12f, 6, 1, true); MagiculeBoltEntity.visual(level(), this, muzzle, end, color(), 1f);
            playSound(net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 1.4f, 1.2f);
            // A hit needs an unblocked line and the target within reach plus 1. The short-circuit
            // means no damage is tried otherwise.
            boolean hit = visible(muzzle, point) && muzzle.distanceTo(point) <= move.reach + 1 && damage(focusTarget, 1.6f, 0.004f, true);
            shot(hit);
        }
    }

    /**
     * Warp shot: aims until the warning tick, then opens a portal near the target's head and fires
     * from it toward where the head was.
     */
    private void tickWarp(int t) {
        var move = SniperMove.WARP_SHOT; int lock = move.impact - SniperMove.WARP_WARNING;
        if (t < lock) face(focusTarget);
        if (t == 6) { var m = muzzle(); effect(BossEffectEntity.Shape.CAST, m, 0.35f, 0.35f, 8).style(-2).power(0.8f); playSound(net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_BLAST, 1.2f, 0.8f); }
        if (t == lock) {
            // With no clear portal spot, the move ends early.
            if (!placePortal(focusTarget, 1.6)) { finishMove(); return; }
            effect(BossEffectEntity.Shape.CAST, portal, 0.45f, 0.45f, 7).direction(portalDirection).style(-2).power(0.9f);
            line(portal, portal.add(portalDirection.scale(5)), 0.04f, 7, 0.5f, false);
            level().playSound(null, portal.x, portal.y, portal.z, net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT, getSoundSource(), 1, 1.6f);
            particles(ParticleTypes.PORTAL, portal, 20, 0.2);
        }
        if (t == move.impact) {
            // The beam reaches only 5 blocks from the portal, which sits 1.6 blocks from the head.
            fireLine(portal, clip(portal, portal.add(portalDirection.scale(5))), 1.2f, false, true);
            // With Sniper, a second portal opens on the other side for a follow-up shot
            if (hasSniper() && focusTarget != null && canHit(focusTarget) && placePortal(focusTarget, -1.6)) {
                // The second portal uses offset -1.6, the opposite side along the target's facing.
                effect(BossEffectEntity.Shape.CAST, portal, 0.45f, 0.45f, 7).direction(portalDirection).style(-2).power(0.9f);
                line(portal, portal.add(portalDirection.scale(5)), 0.04f, 7, 0.5f, false);
                level().playSound(null, portal.x, portal.y, portal.z, net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT, getSoundSource(), 1, 1.8f);
            }
        }
        // The follow-up fires 6 ticks after impact from the second portal if it was placed, and
        // from the first portal otherwise.
        if (hasSniper() && t == move.impact + 6 && portalDirection.lengthSqr() > 0) fireLine(portal, clip(portal, portal.add(portalDirection.scale(5))), 0.9f, false, true);
    }

    /**
     * Places the portal 1.6 blocks from the head along the target's facing; a positive offset puts
     * it behind. If that spot is blocked or has no clear line, it tries the far side of the head
     * from the sniper at the same distance.
     */
    private boolean placePortal(LivingEntity target, double offset) {
        var head = target.getEyePosition();
        var look = Vec3.directionFromRotation(0, target.getYHeadRot());
        // The portal is raised 0.15 above the eye line.
        var candidate = head.subtract(look.scale(offset)).add(0, 0.15, 0);
        if (!clear(candidate) || !visible(candidate, head)) {
            candidate = head.add(head.subtract(getEyePosition()).multiply(1, 0, 1).normalize().scale(Math.abs(offset))).add(0, 0.15, 0);
            if (!clear(candidate) || !visible(candidate, head)) return false;
        }
        // The direction is fixed here, and later shots reuse it.
        portal = candidate; portalDirection = head.subtract(candidate).normalize(); return true;
    }
    /**
     * A point is clear when a 0.4-block cube around it touches no collision.
     */
    private boolean clear(Vec3 point) { return level().noCollision(new AABB(point, point).inflate(0.2)); }

    /**
     * Fires a homing spear from the muzzle toward the target's centre at the spear's speed.
     */
    private void throwSpear(LivingEntity target) {
        var spear = new SniperSpearEntity(TBEntities.SNIPER_SPEAR.get(), level()); spear.setOwner(this);
        var from = muzzle(); spear.setPos(from.x, from.y, from.z);
        spear.setDeltaMovement(target.getBoundingBox().getCenter().subtract(from).normalize().scale(SniperSpearEntity.SPEED));
        spear.home(target); level().addFreshEntity(spear);
        playSound(net.minecraft.sounds.SoundEvents.TRIDENT_THROW.value(), 1, 0.9f);
    }
    /**
     * Called by the spear on impact; deals physical damage at full attack power.
     */
    void spearHit(LivingEntity victim) { damage(victim, 1f, 0.002f, false); }
    /**
     * A spear that comes back hurts the sniper for 1.5 times its attack and costs 40 focus. The
     * damage is credited to whoever deflected it, or to the spear itself.
     */
    void spearReturned(SniperSpearEntity spear, @Nullable Entity deflector) { hurt(damageSources().thrown(spear, deflector != null ? deflector : spear), attackDamage() * 1.5f); loseFocus(40f); }

    /**
     * Air shove: at the impact tick a wind burst knocks every hostile within reach away and
     * upward.
     */
    private void tickShove(int t) {
        var move = SniperMove.AIR_SHOVE; face(focusTarget);
        if (t == 2) effect(BossEffectEntity.Shape.WIND, position().add(0, 1, 0), 3f, 1f, move.impact - t + 2).power(0.7f);
        if (t != move.impact) return;
        for (var victim : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.5, 0.5, 3.5), this::canHit)) {
            var offset = victim.position().subtract(position()).multiply(1, 0, 1);
            // Reach is horizontal, 3 blocks plus half the victim's width, and needs line of sight.
            if (offset.length() > SHOVE_RANGE + victim.getBbWidth() / 2f || !hasLineOfSight(victim)) continue;
            damage(victim, 0.4f, 0f, false);
            Vec3 dir = offset.lengthSqr() < 1.0e-4 ? Vec3.directionFromRotation(0, getYRot()) : offset.normalize();
            // Knockback resistance counts only up to 0.8, so at least 20% of the push remains.
            // With resistance 0.4, the horizontal speed is 1.8 × 0.6 = 1.08.
            double resist = 1.0 - Mth.clamp(victim.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 0, 0.8);
            // hurtMarked makes the server send the new velocity to clients.
            victim.setDeltaMovement(dir.x * 1.8 * resist, 0.55, dir.z * 1.8 * resist); victim.hasImpulse = true; victim.hurtMarked = true;
        }
        particles(ParticleTypes.GUST, position().add(0, 1, 0), 3, 0.6);
        playSound(net.minecraft.sounds.SoundEvents.WIND_CHARGE_BURST.value(), 1.2f, 0.9f);
    }

    /**
     * Grenade: tracks the target until the lock tick, marks the ground there, and lands at impact.
     */
    private void tickGrenade(int t) {
        var move = SniperMove.GRENADE;
        if (t < SniperMove.GRENADE_LOCK) face(focusTarget);
        if (t == SniperMove.GRENADE_LOCK) {
            var feet = focusTarget.position();
            // The ground is found by casting from half a block above the feet to 6 blocks below;
            // with nothing hit, the point is 6 blocks down.
            grenade = clip(feet.add(0, 0.5, 0), feet.add(0, -6, 0));
            muzzle = muzzle(); square(grenade, 2.5f, move.impact - t + 1);
            playSound(net.minecraft.sounds.SoundEvents.SNOWBALL_THROW, 1, 0.6f);
        }
        if (t > SniperMove.GRENADE_LOCK && t < move.impact) {
            // p runs from 0 to 1 between lock and impact. The smoke trail peaks 4 blocks above the
            // straight line at p = 0.5, since sin(π/2) = 1.
            float p = (t - SniperMove.GRENADE_LOCK) / (float) (move.impact - SniperMove.GRENADE_LOCK);
            var arc = muzzle.lerp(grenade, p).add(0, Math.sin(p * Math.PI) * 4, 0);
            particles(ParticleTypes.SMOKE, arc, 2, 0.02);
        }
        if (t == move.impact) {
            if (level() instanceof ServerLevel server) server.sendParticles(ParticleTypes.EXPLOSION, grenade.x, grenade.y + 0.5, grenade.z, 6, 1.4, 0.4, 1.4, 0);
            level().playSound(null, grenade.x, grenade.y, grenade.z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), getSoundSource(), 1.4f, 1.1f);
            var core = grenade.add(0, 0.6, 0);
            // The blast covers 2.5 blocks plus half the victim's width each way from the landing
            // point, from 1 below to 3 above. It needs a clear line from 0.6 above the landing
            // point.
            for (var victim : level().getEntitiesOfClass(LivingEntity.class, new AABB(grenade.x - 3.5, grenade.y - 1, grenade.z - 3.5, grenade.x + 3.5, grenade.y + 3, grenade.z + 3.5), this::canHit)) {
                double reach = 2.5 + victim.getBbWidth() / 2f;
                if (Math.abs(victim.getX() - grenade.x) > reach || Math.abs(victim.getZ() - grenade.z) > reach || !visible(core, victim.getBoundingBox().getCenter())) continue;
                if (damage(victim, 1.1f, 0.002f, false, damageSources().explosion(this, BossAbilityTesting.caster(this)))) {
                    var out = victim.position().subtract(grenade).multiply(1, 0, 1);
                    // knockback pushes away from the direction it is given, so the negated offset
                    // sends the victim outward from the blast.
                    if (out.lengthSqr() > 1.0e-4) victim.knockback(0.5, -out.x, -out.z);
                }
            }
        }
    }

    /**
     * Bullet time: three lanes are marked at their own ticks, and each fires BULLET_LANE_DELAY
     * ticks after its mark. A lane with no origin is skipped.
     */
    private void tickBulletTime(int t) {
        if (t < SniperMove.BULLET_MARKS[0]) face(focusTarget);
        for (int lane = 0; lane < 3; lane++) {
            int mark = SniperMove.BULLET_MARKS[lane];
            if (t == mark) markLane(lane);
            if (t == mark + SniperMove.BULLET_LANE_DELAY && laneOrigin[lane] != null) { fireLine(laneOrigin[lane], clip(laneOrigin[lane], laneOrigin[lane].add(laneDirection[lane].scale(7))), 1f, false, true); laneOrigin[lane] = null; }
        }
    }
    /**
     * Puts the lane's portal 3.2 blocks out from the head and 0.5 up, a third of a turn apart per
     * lane, with up to 0.5 radian of jitter. It tries three angles 0.7 radian apart and leaves the
     * lane empty if none is clear and in sight.
     */
    private void markLane(int lane) {
        if (focusTarget == null) return;
        var head = focusTarget.getEyePosition();
        double base = Math.toRadians(focusTarget.getYHeadRot()) + lane * (Math.PI * 2 / 3) + random.nextDouble() * 0.5;
        for (int attempt = 0; attempt < 3; attempt++) {
            double a = base + attempt * 0.7; var origin = head.add(Math.cos(a) * 3.2, 0.5, Math.sin(a) * 3.2);
            if (!clear(origin) || !visible(origin, head)) continue;
            laneOrigin[lane] = origin; laneDirection[lane] = head.subtract(origin).normalize();
            effect(BossEffectEntity.Shape.CAST, origin, 0.45f, 0.45f, 25).direction(laneDirection[lane]).style(-2).power(0.9f);
            line(origin, origin.add(laneDirection[lane].scale(7)), 0.05f, 25, 0.55f, false);
            level().playSound(null, origin.x, origin.y, origin.z, net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT, getSoundSource(), 0.9f, 1.4f + lane * 0.2f);
            return;
        }
        laneOrigin[lane] = null;
    }

    /**
     * Awakening show: a sound at tick 1, ring particles every 6 ticks from tick 8 until the
     * reveal, then the eye effect and a burst at AWAKEN_REVEAL.
     */
    private void tickAwaken(int t) {
        if (t == 1) playSound(net.minecraft.sounds.SoundEvents.CROSSBOW_LOADING_START.value(), 1, 0.5f);
        if (t >= 8 && t < AWAKEN_REVEAL && t % 6 == 0) {
            // The ring point turns 0.35 radians per tick, so successive spokes appear 2.1 radians
            // apart.
            double a = t * 0.35; var ring = position().add(Math.cos(a) * 1.4, 1.4, Math.sin(a) * 1.4);
            line(ring, position().add(0, 1.5, 0), 0.04f, 8, 0.5f, false); particles(ParticleTypes.CRIT, ring, 3, 0.05);
        }
        if (t == AWAKEN_REVEAL) { effect(BossEffectEntity.Shape.EYE, position().add(0, 2.3, 0), 1.1f, 0.5f, 16).style(1).power(0.7f); playSound(net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 1.4f, 0.7f); particles(ParticleTypes.CRIT, position().add(0, 1.4, 0), 24, 0.5); }
    }

    /**
     * Smoke bomb: telegraphs around the sniper, then at impact creates the smoke zone and starts a
     * quick retreat.
     */
    private void tickSmoke(int t) {
        var move = SniperMove.SMOKE_BOMB;
        if (focusTarget != null && focusTarget.isAlive()) face(focusTarget);
        if (t == 1) { playSound(net.minecraft.sounds.SoundEvents.TNT_PRIMED, 0.8f, 1.6f); ring(position(), 4f, move.impact, false); }
        if (t < move.impact && t % 2 == 0) particles(ParticleTypes.SMOKE, position().add(0, 0.9, 0), 4, 0.15);
        if (t != move.impact) return;
        // The duration comes from config, and smokeAge starts at 0, so the lock-breaking window
        // opens now.
        smokeCenter = position(); smokeTicks = TBConfig.SNIPER_SMOKE_TICKS.get(); smokeAge = 0;
        // Only one cloud exists at a time; a new bomb replaces the old one.
        if (smokeCloud != null) smokeCloud.discard();
        var cloud = new AreaEffectCloud(level(), smokeCenter.x, smokeCenter.y, smokeCenter.z);
        cloud.setOwner(this); cloud.setRadius((float) SMOKE_RADIUS); cloud.setDuration(smokeTicks); cloud.setWaitTime(0); cloud.setRadiusPerTick(0); cloud.setParticle(ParticleTypes.CLOUD);
        level().addFreshEntity(cloud); smokeCloud = cloud;
        if (level() instanceof ServerLevel server) { server.sendParticles(ParticleTypes.LARGE_SMOKE, smokeCenter.x, smokeCenter.y + 1, smokeCenter.z, 60, 2.4, 1.0, 2.4, 0.02); server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, smokeCenter.x, smokeCenter.y + 0.5, smokeCenter.z, 20, 2.0, 0.4, 2.0, 0.01); }
        playSound(net.minecraft.sounds.SoundEvents.GENERIC_EXTINGUISH_FIRE, 1.4f, 0.6f); playSound(net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_BLAST, 1, 0.5f);
        // Runs the cloud once right away, so blindness and lock breaking apply this tick. It then
        // asks for a fast relocation and pauses attacks for 40 ticks.
        tickSmokeCloud(); disengageTicks = DISENGAGE_TICKS; urgentMove = true; searchWanted = true; relocateCooldown = 0;
    }
    /**
     * Applies the smoke's effects for one tick; tickZones calls this while the smoke lasts.
     */
    private void tickSmokeCloud() {
        if (smokeTicks <= 0 || smokeCenter == null) return;
        var c = smokeCenter;
        // Every 5 ticks, hostiles within the horizontal radius plus half their width get 30 ticks
        // of blindness, so it stays on while they remain inside.
        if (smokeAge % 5 == 0) for (var victim : level().getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(SMOKE_RADIUS, 3, SMOKE_RADIUS), this::canHit)) {
            if (victim.position().subtract(c).horizontalDistance() > SMOKE_RADIUS + victim.getBbWidth() / 2f) continue;
            victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 30, 0, false, true), this);
        }
        // During the first ticks of the smoke, mobs targeting us lose the lock if the smoke hides us
        if (smokeAge < SMOKE_LOCK_TICKS) {
            // The sniper counts as hidden within 4.5 blocks of the centre. Then every mob
            // targeting it loses the target; otherwise only mobs standing in the smoke or looking
            // through it do.
            boolean hidden = position().distanceTo(c) <= SMOKE_RADIUS + 0.5;
            for (var mob : level().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, getBoundingBox().inflate(32), m -> m.getTarget() == this))
                if (hidden || mob.position().distanceTo(c) <= SMOKE_RADIUS + 0.5 || crossesSmoke(mob.getEyePosition(), getEyePosition(), c)) {
                    mob.setTarget(null);
                    // Mobs driven by a brain keep their target in memory, so that memory is erased
                    // as well.
                    if (mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
                }
        }
        if (smokeAge % 4 == 0 && level() instanceof ServerLevel server) server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, c.x, c.y + 0.6, c.z, 3, 2, 0.3, 2, 0.005);
    }
    /**
     * True when the segment between the two eyes passes within SMOKE_RADIUS of a point 1 block
     * above the centre. s is the clamped projection of that point onto the segment, which gives
     * the nearest point on it.
     */
    private static boolean crossesSmoke(Vec3 from, Vec3 to, Vec3 center) {
        var d = to.subtract(from); double len2 = d.lengthSqr(); if (len2 < 1.0e-6) return false;
        double s = Mth.clamp(center.add(0, 1, 0).subtract(from).dot(d) / len2, 0, 1);
        return from.add(d.scale(s)).distanceTo(center.add(0, 1, 0)) <= SMOKE_RADIUS;
    }

    /**
     * Grapple: aims at the anchor, draws the line and landing ring at GRAPPLE_MARK, then from
     * PULL_TICKS pulls the sniper over a peak 1.1 above the landing and down onto it.
     */
    private void tickGrapple(int t) {
        // Without a plan the move ends if the pull has not started; once it has, the move just
        // idles until its duration.
        if (grappleLanding == null || grappleAnchor == null) { if (t >= PULL_TICKS) return; finishMove(); return; }
        if (t < PULL_TICKS) lookAt(EntityAnchorArgument.Anchor.EYES, grappleAnchor);
        if (t == SniperMove.GRAPPLE_MARK) { line(muzzle(), grappleAnchor, 0.04f, PULL_TICKS - t + 1, 0.5f, false); ring(grappleLanding, 0.6f, PULL_TICKS - t + 12, true); playSound(net.minecraft.sounds.SoundEvents.CROSSBOW_QUICK_CHARGE_2.value(), 1, 0.8f); level().playSound(null, grappleAnchor.x, grappleAnchor.y, grappleAnchor.z, net.minecraft.sounds.SoundEvents.CHAIN_PLACE, getSoundSource(), 1, 0.9f); }
        if (t == PULL_TICKS) { flipStart = position(); playSound(net.minecraft.sounds.SoundEvents.CROSSBOW_SHOOT, 1.2f, 0.7f); }
        if (t >= PULL_TICKS && t < PULL_TICKS + 12 && flipStart != null) {
            var peak = grappleLanding.add(0, 1.1, 0);
            double first = flipStart.distanceTo(peak), total = first + 1.1;
            // Progress covers the whole path in 10 ticks. With first = 8, total is 9.1, and the
            // first pull tick moves 0.91 along, which is 0.91 / 8 of the way to the peak.
            double along = Math.min(total, total * (t - PULL_TICKS + 1) / 10.0);
            var next = along <= first ? flipStart.lerp(peak, first < 1.0e-4 ? 1 : along / first) : peak.lerp(grappleLanding, (along - first) / 1.1);
            // A collision stops the pull where the sniper stands and clears the plan, so later
            // ticks do nothing.
            if (!moveChecked(next)) { grappleLanding = null; flipStart = null; return; }
            line(position().add(0, 1.2, 0), grappleAnchor, 0.03f, 2, 0.4f, false);
            // Clearing flipStart after arrival stops any further steps.
            if (along >= total) flipStart = null;
        }
    }

    /**
     * Caltrop flip: marks the ground under the sniper, arms the caltrops at impact, then jumps
     * along an arc to flipLanding over FLIP_TICKS.
     */
    private void tickCaltrops(int t) {
        if (focusTarget != null && focusTarget.isAlive()) face(focusTarget);
        if (t == 1) playSound(net.minecraft.sounds.SoundEvents.CHAIN_STEP, 1, 0.7f);
        // The outline lasts until the caltrops expire, CALTROP_TICKS after impact.
        if (t == SniperMove.CALTROP_MARK) { caltrops = clip(position().add(0, 0.5, 0), position().add(0, -3, 0)); zoneSquare(caltrops, (float) CALTROP_HALF, CALTROP_TICKS + SniperMove.CALTROP_FLIP.impact - t); playSound(net.minecraft.sounds.SoundEvents.CHAIN_BREAK, 0.8f, 1.6f); }
        if (t == SniperMove.CALTROP_FLIP.impact) { caltropTicks = CALTROP_TICKS; flipStart = position(); particles(ParticleTypes.CRIT, caltrops == null ? position() : caltrops.add(0, 0.2, 0), 16, 0.6); playSound(net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_CHAIN.value(), 1.2f, 1.4f); }
        int f = t - SniperMove.CALTROP_FLIP.impact;
        // The arc rises FLIP_HEIGHT at its midpoint, since sin(π × 0.5) = 1. A blocked step
        // cancels the rest of the flip.
        if (f > 0 && f <= SniperMove.FLIP_TICKS && flipStart != null && flipLanding != null) { double s = f / (double) SniperMove.FLIP_TICKS; var next = flipStart.lerp(flipLanding, s).add(0, Math.sin(Math.PI * s) * FLIP_HEIGHT, 0); if (!moveChecked(next)) { flipLanding = null; flipStart = null; } }
    }
    /**
     * Moves by a small step only if the moved box is free, then clears velocity and fall distance
     * so the jump itself causes no fall damage.
     */
    private boolean moveChecked(Vec3 next) { var moved = getBoundingBox().move(next.subtract(position())); if (!level().noCollision(this, moved)) return false; setPos(next.x, next.y, next.z); setDeltaMovement(Vec3.ZERO); fallDistance = 0; hasImpulse = true; particles(ParticleTypes.CLOUD, position().add(0, 0.3, 0), 1, 0.1); return true; }

    /**
     * Horizontal unit vector away from the target, or behind the current facing when the sniper
     * stands on the target.
     */
    private Vec3 awayFrom(LivingEntity target) { var away = position().subtract(target.position()).multiply(1, 0, 1); return away.lengthSqr() < 1.0e-4 ? Vec3.directionFromRotation(0, getYRot()).scale(-1) : away.normalize(); }
    /**
     * A spot is standable with a sturdy top face below, no fluid in the feet block, and room for
     * the current pose's box.
     */
    private boolean standable(BlockPos feet) { var below = feet.below(); return level().getBlockState(below).isFaceSturdy(level(), below, Direction.UP) && level().getFluidState(feet).isEmpty() && level().noCollision(this, getDimensions(getPose()).makeBoundingBox(Vec3.atBottomCenterOf(feet))); }
    /** True when the bounding box can follow the path through all points without colliding. */
    private boolean sweep(Vec3... points) {
        // Samples each segment at least every half block: a 3.2-block segment takes ceil(6.4) = 7
        // steps.
        for (int i = 1; i < points.length; i++) {
            int steps = Math.max(1, Mth.ceil(points[i].distanceTo(points[i - 1]) / 0.5));
            for (int k = 1; k <= steps; k++) {
                var p = points[i - 1].lerp(points[i], (double) k / steps);
                if (!level().noCollision(this, getBoundingBox().move(p.subtract(position())))) return false;
            }
        }
        return true;
    }

    /**
     * Looks for a grapple landing farther from the target and stores the anchor and landing.
     * Returns whether one was found.
     */
    public boolean planGrapple(LivingEntity target) {
        planTick = tickCount; grappleAnchor = null; grappleLanding = null;
        var away = awayFrom(target); var eye = getEyePosition();
        double baseYaw = Math.atan2(away.z, away.x), current = distanceTo(target);
        // Fan hook casts out away from the target and look for a landing on or in front of the block hit
        for (int yaw : new int[]{0, 35, -35, 70, -70}) for (int pitch : new int[]{20, 10, 35, 50}) {
            // Tries five yaw offsets, straight away from the target first, each at four upward
            // pitches: 20 casts of up to 16 blocks in total.
            double a = baseYaw + Math.toRadians(yaw), p = Math.toRadians(pitch);
            var dir = new Vec3(Math.cos(a) * Math.cos(p), Math.sin(p), Math.sin(a) * Math.cos(p));
            BlockHitResult hit = level().clip(new ClipContext(eye, eye.add(dir.scale(GRAPPLE_RANGE)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // A hit on a block's underside cannot be landed on.
            if (hit.getType() != HitResult.Type.BLOCK || hit.getDirection() == Direction.DOWN) continue;
            var block = hit.getBlockPos(); BlockPos landing = null;
            // Prefers the top of the hit block, up to 3 blocks higher, then the space in front of
            // the hit face, down to 3 blocks lower.
            for (int up = 1; up <= 3 && landing == null; up++) if (standable(block.above(up))) landing = block.above(up);
            if (landing == null) { var front = block.relative(hit.getDirection()); for (int down = 0; down <= 3 && landing == null; down++) if (standable(front.below(down))) landing = front.below(down); }
            if (landing == null) continue;
            var spot = Vec3.atBottomCenterOf(landing);
            // A landing must be at least 4 blocks away, at least 3 blocks farther from the target
            // than the sniper is now, and reachable by a clear path over a point 1.1 above it.
            if (spot.distanceTo(position()) < 4 || spot.distanceTo(target.position()) < current + 3 || !sweep(position(), spot.add(0, 1.1, 0), spot)) continue;
            grappleAnchor = hit.getLocation(); grappleLanding = spot; return true;
        }
        // Ability tests always get a grapple: use a flip spot, or stay in place
        if (BossAbilityTesting.isActor(this)) {
            // In ability tests the flip landing is borrowed and flipLanding is cleared; with no
            // flip landing, the sniper stays in place. The anchor goes 3 blocks above the landing.
            if (planFlip(target)) { grappleLanding = flipLanding; flipLanding = null; } else grappleLanding = position();
            grappleAnchor = grappleLanding.add(0, 3, 0); return true;
        }
        return false;
    }

    /**
     * Looks for a flip landing at 6, 4.5 and 3 blocks out, each at five yaws around straight away
     * from the target.
     */
    public boolean planFlip(LivingEntity target) {
        planTick = tickCount; flipLanding = null;
        var away = awayFrom(target); double baseYaw = Math.atan2(away.z, away.x);
        for (double distance : new double[]{6.0, 4.5, 3.0}) for (int yaw : new int[]{0, 30, -30, 60, -60}) {
            double a = baseYaw + Math.toRadians(yaw);
            var flat = position().add(Math.cos(a) * distance, 0, Math.sin(a) * distance);
            var column = BlockPos.containing(flat); BlockPos landing = null;
            // Checks from one block above the sniper's level down to three below for a standable
            // block.
            for (int dy = 1; dy >= -3 && landing == null; dy--) if (standable(column.above(dy))) landing = column.above(dy);
            if (landing == null) continue;
            // The spot keeps the exact horizontal point and takes the block's height.
            var spot = new Vec3(flat.x, landing.getY(), flat.z);
            if (!level().noCollision(this, getDimensions(getPose()).makeBoundingBox(spot))) continue;
            // The whole arc has to be clear, not only the landing
            boolean clear = true;
            // Checks 12 points along the arc, the same path tickCaltrops will follow.
            for (int k = 1; k <= 12 && clear; k++) { double s = k / 12.0; var p = position().lerp(spot, s).add(0, Math.sin(Math.PI * s) * FLIP_HEIGHT, 0); clear = level().noCollision(this, getBoundingBox().move(p.subtract(position()))); }
            if (clear) { flipLanding = spot; return true; }
        }
        return false;
    }

    /**
     * Advances the smoke and caltrop zones, which outlast the moves that create them.
     */
    private void tickZones() {
        // When the smoke runs out, the cloud and its centre are cleared.
        if (smokeTicks > 0) { tickSmokeCloud(); smokeAge++; if (--smokeTicks == 0) { if (smokeCloud != null) smokeCloud.discard(); smokeCloud = null; smokeCenter = null; } }
        if (caltropTicks > 0 && caltrops != null) {
            var c = caltrops;
            for (var victim : level().getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(CALTROP_HALF + 1, 1, CALTROP_HALF + 1), this::canHit)) {
                double reach = CALTROP_HALF + victim.getBbWidth() / 2f;
                // Caltrops hit a square of 1.5 plus half the victim's width each way, within 0.6
                // vertically of the ground point.
                if (Math.abs(victim.getX() - c.x) > reach || Math.abs(victim.getZ() - c.z) > reach || Math.abs(victim.getY() - c.y) > 0.6) continue;
                // Slowness at amplifier 2 is renewed each tick the victim stays inside; damage
                // comes every 10 ticks.
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 2, false, true), this);
                if (caltropTicks % 10 == 0) damage(victim, 0.15f, 0f, false);
            }
            if (caltropTicks % 10 == 0) particles(ParticleTypes.CRIT, c.add(0, 0.15, 0), 2, 0.6);
            // When the zone expires, its outline effects go with it.
            if (--caltropTicks == 0) { zoneEffects.forEach(Entity::discard); zoneEffects.clear(); caltrops = null; }
        }
    }
    /**
     * Ground ring effect, brighter when it marks a landing.
     */
    private void ring(Vec3 center, float radius, int life, boolean landing) { effect(BossEffectEntity.Shape.IMPACT, center.add(0, 0.08, 0), radius, radius, life).style(-3).power(landing ? 0.7f : 0.4f); }
    /**
     * Draws the caltrop outline as four edges stored in zoneEffects, which clearEffects does not
     * touch.
     */
    private void zoneSquare(Vec3 center, float half, int life) {
        var y = new Vec3(0, 0.08, 0);
        var corners = new Vec3[]{ center.add(-half, 0, -half).add(y), center.add(half, 0, -half).add(y), center.add(half, 0, half).add(y), center.add(-half, 0, half).add(y) };
        for (int i = 0; i < 4; i++) { var delta = corners[(i + 1) % 4].subtract(corners[i]); zoneEffects.add(BossEffectEntity.emit(level(), BossEffectEntity.Shape.TRAIL, BossEffectEntity.Material.SPECTRAL, corners[i].lerp(corners[(i + 1) % 4], 0.5), (float) delta.length() / 2f, 0.06f, color(), life).direction(delta.normalize()).style(-3).power(0.5f)); }
    }

    // === firing ===

    private Vec3 muzzle() { return getEyePosition().add(Vec3.directionFromRotation(getXRot(), getYHeadRot()).scale(0.6)).add(0, -0.15, 0); }
    /**
     * Fires a beam that stops at the first block. Any hittable entity whose box, grown by 0.15,
     * the segment crosses takes damage. counts decides whether the result feeds shot.
     */
    private void fireLine(Vec3 from, Vec3 to, float power, boolean magic, boolean counts) {
        var end = clip(from, to); line(from, end, 0.09f, 4, 1, true); MagiculeBoltEntity.visual(level(), this, from, end, color(), Mth.clamp(power - 0.5f, 0f, 1f)); playSound(net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_BLAST, 1.6f, 1.5f);
        var delta = end.subtract(from); double length = delta.length(); boolean hit = false;
        if (length > 0.01) {
            var axis = delta.scale(1 / length);
            for (var victim : level().getEntitiesOfClass(LivingEntity.class, new AABB(from, end).inflate(1), this::canHit)) {
                var center = victim.getBoundingBox().getCenter(); double along = center.subtract(from).dot(axis);
                // Skips entities whose centre projects before the start or past the end of the
                // beam.
                if (along < 0 || along > length) continue;
                var box = victim.getBoundingBox().inflate(0.15);
                // The ray must enter the box or start inside it, and the centre must be visible
                // from the start.
                if (box.clip(from, end).isEmpty() && !box.contains(from) || !visible(from, center)) continue;
                // Invulnerability frames are cleared first, so a follow-up beam a few ticks later
                // still lands.
                victim.invulnerableTime = 0; hit |= damage(victim, power, 0.003f * power, magic);
            }
        }
        particles(ParticleTypes.CRIT, end, 6, 0.1); if (counts) shot(hit);
    }
    /** A landed shot builds the hit streak toward awakening; a miss costs focus. */
    private void shot(boolean hit) {
        // Awakening needs the streak to reach the configured count; damaged resets the streak
        // whenever the sniper takes damage.
        if (hit) { shotLanded = true; if (++hitStreak >= TBConfig.SNIPER_AWAKEN_HITS.get() && canAwaken()) awaken(false); } else loseFocus(15f);
    }
    /**
     * Picks magic or mob-projectile damage, credited to the caster resolved by the ability-test
     * support.
     */
    private boolean damage(LivingEntity victim, float power, float share, boolean magic) { var caster = BossAbilityTesting.caster(this); var source = magic ? damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, caster) : damageSources().source(DamageTypes.MOB_PROJECTILE, caster); return damage(victim, power, share, magic, source); }
    private boolean damage(LivingEntity victim, float power, float share, boolean magic, DamageSource source) {
        // The amount is attack times power, plus a share of the victim's health, times the config
        // multiplier. Attack 18 with power 1.3 gives 23.4 before the share.
        float amount = (attackDamage() * power + BossSupport.healthShare(victim, share)) * TBConfig.SNIPER_DAMAGE_MULTIPLIER.get().floatValue();
        return victim.hurt(source, amount);
    }
    /**
     * Returns the first block hit, or the end point when nothing is hit.
     */
    private Vec3 clip(Vec3 from, Vec3 to) { var hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)); return hit.getType() == HitResult.Type.MISS ? to : hit.getLocation(); }
    /**
     * A point is visible when the cast reaches within about 0.03 blocks of it.
     */
    private boolean visible(Vec3 from, Vec3 to) { return clip(from, to).distanceToSqr(to) < 1.0e-3; }
    /**
     * Gold once the awakened look shows, red before that.
     */
    private int color() { return hasAwakenedAppearance() ? GOLD : RED; }
    /**
     * Every effect is registered in effects, so clearEffects can discard it.
     */
    private BossEffectEntity effect(BossEffectEntity.Shape shape, Vec3 point, float width, float height, int life) { var effect = BossEffectEntity.emit(level(), shape, BossEffectEntity.Material.SPECTRAL, point, width, height, color(), life); effects.add(effect); return effect; }
    /**
     * Draws a line effect centred on the midpoint, with half the length as its width. Segments
     * shorter than 0.01 blocks are skipped.
     */
    private void line(Vec3 from, Vec3 to, float width, int life, float power, boolean impact) { var delta = to.subtract(from); if (delta.lengthSqr() < 1.0e-4) return; effect(BossEffectEntity.Shape.TRAIL, from.lerp(to, 0.5), (float) delta.length() / 2f, width, life).direction(delta.normalize()).style(impact ? -1 : -3).power(power); }
    /**
     * Draws the grenade warning as four edges and a centre mark, all owned by the current move.
     */
    private void square(Vec3 center, float half, int life) {
        var y = new Vec3(0, 0.08, 0);
        var corners = new Vec3[]{ center.add(-half, 0, -half).add(y), center.add(half, 0, -half).add(y), center.add(half, 0, half).add(y), center.add(-half, 0, half).add(y) };
        for (int i = 0; i < 4; i++) line(corners[i], corners[(i + 1) % 4], 0.08f, life, 0.6f, false);
        effect(BossEffectEntity.Shape.IMPACT, center.add(y), half, half, life).style(-3).power(0.45f);
    }
    /**
     * Particles are sent only from the server level.
     */
    private void particles(net.minecraft.core.particles.ParticleOptions type, Vec3 point, int count, double spread) { if (level() instanceof ServerLevel server) server.sendParticles(type, point.x, point.y, point.z, count, spread, spread, spread, 0.02); }

    /**
     * Ends the current move; an attack passes through RECOVER before returning to NONE.
     */
    private void finishMove() {
        var old = getMove(); clearEffects(); focusTarget = null; stopHorizontal(); Arrays.fill(laneOrigin, null);
        // A finished reload refills focus to full.
        if (old == SniperMove.RELOAD) setFocus(MAX_FOCUS);
        pose(old.attack() ? SniperMove.RECOVER : SniperMove.NONE);
        // After a recovery, the idle pause is 14, 10 or 6 ticks by phase; after a reload it is 4,
        // otherwise 0.
        idleDelay = old == SniperMove.RECOVER ? switch (phase) { case 0 -> 14; case 1 -> 10; default -> 6; } : old == SniperMove.RELOAD ? 4 : 0;
        // Each finished attack asks for a new vantage search.
        if (old.attack()) searchWanted = true;
        // After an escape, the next escape waits 50 ticks, the next relocation is fast, and all
        // escape plans are cleared.
        if (old.escape()) { escapeGap = ESCAPE_GAP; urgentMove = true; grappleAnchor = null; grappleLanding = null; flipStart = null; flipLanding = null; }
    }

    // === damage & awakening ===

    /** True while the damage is being applied by the superclass. */
    public boolean insideHurt() { return insideHurt; }
    /**
     * Damage passes through battle telemetry. Hits during the awakening and hits from allies are
     * refused unless they bypass invulnerability.
     */
    @Override public boolean hurt(DamageSource source, float amount) { return BattleTelemetry.damage(this, source, amount, () -> {
        if (!source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) && (getMove() == SniperMove.AWAKEN || (source.getEntity() != null && source.getEntity() != this && isAlliedTo(source.getEntity())))) return false;
        // The finally block resets insideHurt even if the superclass throws.
        insideHurt = true; try { return super.hurt(source, amount); } finally { insideHurt = false; }
    }); }
    /**
     * Scales damage taken during a reload by the configured multiplier and caps it at a config
     * fraction of max health; damage that bypasses invulnerability is left unchanged. With max
     * health 2400 and a fraction of 0.05, no single hit exceeds 120.
     */
    public float capIncoming(DamageSource source, float amount) { if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount; float scaled = amount * (getMove() == SniperMove.RELOAD ? TBConfig.SNIPER_RELOAD_DAMAGE_MULTIPLIER.get().floatValue() : 1f); return Math.min(scaled, getMaxHealth() * TBConfig.SNIPER_MAX_DAMAGE_PER_HIT.get().floatValue()); }
    /**
     * Reacts to damage taken: resets the hit streak, snaps a grapple before the pull starts, and
     * costs focus while aiming.
     */
    public void damaged(float amount) {
        if (amount <= 0 || !isAlive() || getMove() == SniperMove.AWAKEN) return;
        hitStreak = 0;
        var move = getMove();
        if (move == SniperMove.GRAPPLE && moveTick < PULL_TICKS) { playSound(net.minecraft.sounds.SoundEvents.LEASH_KNOT_BREAK, 1.2f, 0.9f); grappleLanding = null; grappleAnchor = null; finishMove(); loseFocus(20f); return; }
        // Before impact, a scoped move loses 1000 times the fraction of max health taken, at least
        // 6: losing 1% of max health costs 10 focus.
        if (move.scoped() && moveTick < move.impact) loseFocus(Math.max(6f, amount / getMaxHealth() * 1000f));
    }
    @Override public void heal(float amount) { float before = getHealth(); super.heal(amount); BattleTelemetry.healed(this, amount, before); }
    /**
     * A kill at or beyond the configured distance awakens the sniper at once.
     */
    public void killed(LivingEntity victim) { if (canAwaken() && distanceTo(victim) >= TBConfig.SNIPER_AWAKEN_KILL_DISTANCE.get()) awaken(false); }

    /**
     * Awakening doubles the configured max health and raises damage to 26, armour to 14 and speed
     * to 0.36.
     */
    private void applyStats() { BossSupport.setBase(this, Attributes.MAX_HEALTH, TBConfig.SNIPER_MAX_HEALTH.get() * (isAwakened() ? 2 : 1), true); BossSupport.setBase(this, Attributes.ATTACK_DAMAGE, isAwakened() ? 26.0 : 18.0, false); BossSupport.setBase(this, Attributes.ARMOR, isAwakened() ? 14.0 : 8.0, false); BossSupport.setBase(this, Attributes.MOVEMENT_SPEED, isAwakened() ? 0.36 : 0.32, false); }
    /**
     * Grants the skill with the NoMagiculeCost tag if it is missing. A failed learn returns false,
     * so ensureSkills tries again next tick. The result of BossSupport.grantToggled is then
     * returned after the skill is untoggled.
     */
    private boolean grant(ManasSkill skill) { if (SkillAPI.getSkillsFrom(this).getSkill(skill).isEmpty()) { var instance = skill.createDefaultInstance(); instance.getOrCreateTag().putBoolean("NoMagiculeCost", true); if (!SkillHelper.learnSkill(this, instance, -1, null)) return false; } boolean result = BossSupport.grantToggled(this, skill); BossSupport.untoggle(this, skill); return result; }
    /**
     * Each grant repeats until it succeeds once, and Sniper is granted only after awakening.
     */
    private void ensureSkills() { if (!skillsReady) skillsReady = grant(UniqueSkills.THROWER.get()); if (isAwakened() && !sniperReady) sniperReady = grant(UniqueSkills.SNIPER.get()); if (!poolsReady) { initializePools(); poolsReady = true; } }
    /**
     * Sets the aura, magicule and spiritual pools, larger when awakened, and fills the stored
     * values to the new maximums.
     */
    private void initializePools() { double aura = isAwakened() ? 60000.0 : 40000.0, magicule = isAwakened() ? 30000.0 : 20000.0; float spiritual = isAwakened() ? 2000f : 1200f; EnergyHelper.setMaxAura(this, aura); EnergyHelper.setMaxMagicule(this, magicule); BossSupport.setBase(this, TensuraAttributes.MAX_SPIRITUAL_HEALTH, spiritual, false); var existence = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(this); if (existence != null) { existence.setAura(aura); existence.setMagicule(magicule); existence.setSpiritualHealth(spiritual); } }

    /**
     * Awakening happens once: it needs a living sniper that is not yet awakened and not in the
     * awakening move.
     */
    @Override public boolean canAwaken() { return isAlive() && !dead && !isAwakened() && getMove() != SniperMove.AWAKEN; }
    @Override public @Nullable SoundEvent awakenedMusic() { return null; }
    @Override public @Nullable Item awakenedDisc() { return null; }
    @Override public void awaken(boolean skipAnimation) {
        if (level().isClientSide() || !canAwaken()) return;
        // The flag is set first, so the grants, pools and stats use awakened values. Health is set
        // last to fill the doubled maximum.
        entityData.set(AWAKENED, true); ensureSkills(); initializePools(); applyStats(); setHealth(getMaxHealth());
        // All cooldowns are cleared, so every move is ready after awakening.
        setCustomName(Component.translatable("entity.tensuraallthebosses.sniper.awakened")); clearEffects(); focusTarget = null; cooldowns.clear();
        relocating = false; hitStreak = 0; setFocus(MAX_FOCUS); getNavigation().stop(); stopHorizontal();
        // skipAnimation goes straight to NONE instead of playing the awakening move.
        pose(skipAnimation ? SniperMove.NONE : SniperMove.AWAKEN);
        BossSupport.say(this, "tensuraallthebosses.sniper.line.awaken", ChatFormatting.GOLD, ChatFormatting.YELLOW, 48.0);
    }
    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }

    /**
     * On a successful roll, the killing player, or else the player with kill credit, learns the
     * skills this sniper holds. The chance is a percentage: with 25 in config, the roll succeeds
     * when nextDouble × 100 is below 25.
     */
    public void dropSkills(@Nullable Entity attacker) {
        var player = attacker instanceof Player p ? p : getKillCredit() instanceof Player p ? p : null;
        if (player == null || random.nextDouble() * 100 >= TBConfig.SNIPER_SKILL_DROP_CHANCE.get()) return;
        if (hasThrower()) SkillHelper.learnSkill(player, UniqueSkills.THROWER.get());
        if (hasSniper()) SkillHelper.learnSkill(player, UniqueSkills.SNIPER.get());
    }

    private void clearEffects() { effects.forEach(Entity::discard); effects.clear(); }
    /**
     * Discards everything the sniper spawned: effects, zones, the smoke cloud and its own spears
     * within 96 blocks. It also removes every boss bar viewer.
     */
    private void cleanup() { clearEffects(); bossEvent.removeAllPlayers(); zoneEffects.forEach(Entity::discard); zoneEffects.clear(); caltropTicks = 0; smokeTicks = 0; if (smokeCloud != null) { smokeCloud.discard(); smokeCloud = null; } if (level() instanceof ServerLevel server) for (var spear : server.getEntitiesOfClass(SniperSpearEntity.class, getBoundingBox().inflate(96), s -> s.boss() == this)) spear.discard(); }
    @Override public void die(DamageSource source) { cleanup(); super.die(source); }
    /**
     * Cleanup runs only on the server.
     */
    @Override public void remove(Entity.RemovalReason reason) { if (!level().isClientSide()) cleanup(); super.remove(reason); }

    /**
     * Saves the awakened state, grant flags, phase, hit streak, focus and each cooldown under its
     * move name.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag); tag.putBoolean("Awakened", isAwakened());
        tag.putBoolean("SniperSkillsReady", skillsReady); tag.putBoolean("SniperAwakenedSkillReady", sniperReady); tag.putBoolean("SniperPoolsReady", poolsReady);
        tag.putInt("SniperPhase", phase); tag.putInt("SniperHitStreak", hitStreak); tag.putFloat("SniperFocus", getFocus());
        var savedCooldowns = new CompoundTag(); cooldowns.forEach((move, ticks) -> savedCooldowns.putInt(move.name(), ticks)); tag.put("SniperCooldowns", savedCooldowns);
    }
    /**
     * Restores the saved values, then resets every in-flight move and plan, with a 6-tick idle and
     * a fresh vantage search requested.
     */
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag); entityData.set(AWAKENED, tag.getBoolean("Awakened"));
        skillsReady = tag.getBoolean("SniperSkillsReady"); sniperReady = tag.getBoolean("SniperAwakenedSkillReady"); poolsReady = tag.getBoolean("SniperPoolsReady");
        phase = Mth.clamp(tag.getInt("SniperPhase"), 0, 2); hitStreak = Mth.clamp(tag.getInt("SniperHitStreak"), 0, 10000);
        setFocus(tag.contains("SniperFocus") ? tag.getFloat("SniperFocus") : MAX_FOCUS);
        cooldowns.clear(); var saved = tag.getCompound("SniperCooldowns");
        // Only attack moves are read back, clamped to 0–400; a missing name reads as 0 and the
        // move is ready.
        for (var move : SniperMove.values()) if (move.attack()) cooldowns.put(move, Mth.clamp(saved.getInt(move.name()), 0, 400));
        clearEffects(); pose(SniperMove.NONE); focusTarget = null; relocating = false; meleeTicks = 0; idleDelay = 6; Arrays.fill(laneOrigin, null);
        disengageTicks = 0; escapeGap = 0; vantage.cancel(); searchWanted = true; pendingSpot = null;
    }
    /**
     * Grants and stats run after all saved data is in, so max health follows the awakened flag.
     */
    @Override public void load(CompoundTag tag) { super.load(tag); ensureSkills(); applyStats(); }
    /**
     * Only the awakening move counts as transforming.
     */
    @Override protected boolean isSubordinateTransforming() { return getMove() == SniperMove.AWAKEN; }
    /**
     * Stops the current move and removes the zones, except during the awakening.
     */
    @Override protected void cancelSubordinateCombat() { if (isSubordinateTransforming()) return; clearEffects(); focusTarget = null; relocating = false; zoneEffects.forEach(Entity::discard); zoneEffects.clear(); caltropTicks = 0; smokeTicks = 0; if (getMove() != SniperMove.NONE) pose(SniperMove.NONE); }
}
