/*
 * Runs a boss mob whose combat is a server-side move state machine: beginMove checks a request,
 * records focus and facing, and poses the move into synced MOVE and CLOCK data. Each server tick,
 * tickAbilityTest counts cooldowns down and advances tickMove, which shows telegraphs at fixed
 * ticks, resolves damage at the move's impact tick and hands off to finishMove once the duration
 * runs out. Keeping a target in sight fills studyTicks, and a full study at half health or less
 * triggers awaken, which adds the second unique skill, raises stats and pools, and turns effects
 * and the texture gold. Incoming hits pass through hurt, where evade may turn a frontal physical
 * or projectile hit into a sidestep, and through damaged, which can stagger a move that is still
 * winding up. Saved data keeps the awakening, the readiness flags, study progress and cooldowns,
 * while any move in progress is reset on load.
 */
package dev.weltatra.tensuraallthebosses.entity.observer;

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

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ObserverEntity extends BossSubordinateEntity implements AwakenableBoss {

	/**
	 * Smoothstep over ticks 30 to 44, which ends on AWAKEN_REVEAL. For ticks 37, p = 7/14 = 0.5,
	 * so the result is 0.25 × (3 − 1) = 0.5. Ticks at or below 30 give 0 and ticks at or above 44
	 * give 1.
	 */
	public static float awakeningBlend(float ticks) {
		float p = Mth.clamp((ticks - 30) / 14.0f, 0.0f, 1.0f);
		return p * p * (3.0f - 2.0f * p);
	}

	/**
	 * While the AWAKEN move plays, the awakened look appears only from the reveal tick on,
	 * matching the eye effect in tickMove. An awakening with the animation skipped shows it at
	 * once. getTextureLocation relies on this.
	 */
	public boolean hasAwakenedAppearance() {
		return isAwakened() && (getMove() != ObserverMove.AWAKEN || getMoveTicks() >= AWAKEN_REVEAL);
	}

	/**
	 * Effect tints that effect() picks by awakened state.
	 */
	public static final int BLUE = 0x79d9ef;
	public static final int GOLD = 0xedd395;
	/**
	 * Tick within the AWAKEN move at which the eye effect spawns and the texture switches.
	 */
	public static final int AWAKEN_REVEAL = 44;
	/**
	 * Holds the ordinal of the current ObserverMove, so clients can read the move through getMove.
	 */
	private static final EntityDataAccessor<Integer> MOVE = SynchedEntityData.defineId(ObserverEntity.class,
			EntityDataSerializers.INT);
	/**
	 * Mirrors the server-only moveTick, so clients see how far the move has progressed.
	 */
	private static final EntityDataAccessor<Integer> CLOCK = SynchedEntityData.defineId(ObserverEntity.class,
			EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(ObserverEntity.class,
			EntityDataSerializers.BOOLEAN);

	/**
	 * Boss bar whose name, progress and colour are refreshed every server tick. Viewers are added
	 * and removed by the seen-by-player hooks.
	 */
	private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(Component.translatable("entity.tensuraallthebosses.observer"),
			BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS).setPlayBossMusic(false);
	/**
	 * Remaining cooldown in ticks for each attack move. A move with no entry counts as ready.
	 */
	private final EnumMap<ObserverMove, Integer> cooldowns = new EnumMap<>(ObserverMove.class);
	/**
	 * Effect entities emitted during the current move. clearEffects discards them when a move
	 * starts, ends, is interrupted or reloaded, and on death or removal.
	 */
	private final List<BossEffectEntity> effects = new ArrayList<>();
	private int moveTick;
	/**
	 * Short pause set by finishMove and on load, counted down each tick.
	 */
	private int idleDelay;
	private int dodgeCooldown;
	private int studyTicks;
	private int lostSightTicks;
	/**
	 * Damage taken since the current move began. damaged compares it with 5% of max health to
	 * decide a stagger.
	 */
	private float concentrationDamage;
	/**
	 * These three flags are saved so that skill grants and pool setup run once, not on every load.
	 */
	private boolean skillsReady;
	private boolean seerReady;
	private boolean poolsReady;
	/**
	 * True only while super.hurt runs inside hurt, and exposed through insideHurt().
	 */
	private boolean insideHurt;
	/**
	 * Set when a blindspot step finishes, so the next close-range pick in chooseAttack is
	 * COUNTER_READ. Any attack that starts clears it.
	 */
	private boolean counterReady;
	private ObserverMove lastAttack = ObserverMove.NONE;
	/**
	 * Horizontal facing captured when a move starts. It drives the palm cone, the palm knockback
	 * and the sidestep direction.
	 */
	private Vec3 direction = new Vec3(0, 0, 1);
	/**
	 * Per-tick sidestep displacement, applied for ticks 1 to 6 of BLINDSPOT_STEP.
	 */
	private Vec3 step = Vec3.ZERO;
	/**
	 * aim, branch and the ray ends are locked at the telegraph tick, so the impact lands where the
	 * warning was drawn, not where the target has moved since.
	 */
	private Vec3 aim = Vec3.ZERO;
	private Vec3 branch = Vec3.ZERO;
	private Vec3 rayOrigin = Vec3.ZERO;
	private Vec3 rayEnd = Vec3.ZERO;
	@Nullable
	private LivingEntity focus;
	@Nullable
	private UUID studied;

	public ObserverEntity(EntityType<? extends ObserverEntity> type, Level level) {
		super(type, level);
		this.xpReward = 200;
		this.setCanPickUpLoot(false);
	}

	/**
	 * Base attributes. applyStats later replaces max health with the configured value and sets
	 * damage, armour and speed by Seer ownership.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return TensuraTamableEntity.setAttributes().add(Attributes.MAX_HEALTH, 800)
				.add(Attributes.ATTACK_DAMAGE, 16).add(Attributes.ARMOR, 4)
				.add(Attributes.ARMOR_TOUGHNESS, 2).add(Attributes.MOVEMENT_SPEED, .3)
				.add(Attributes.KNOCKBACK_RESISTANCE, .2).add(Attributes.FOLLOW_RANGE, 32)
				.add(Attributes.STEP_HEIGHT, 1)
				.add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 4);
	}

	protected Brain.Provider<?> brainProvider() {
		return Brain.provider(List.of(MemoryModuleType.HOME, MemoryModuleType.HURT_BY,
				MemoryModuleType.HURT_BY_ENTITY, MemoryModuleType.LAST_SLEPT,
				MemoryModuleType.LAST_WOKEN), List.of());
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(MOVE, 0);
		builder.define(CLOCK, 0);
		builder.define(AWAKENED, false);
	}

	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new ObserverCombatGoal(this));
		this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, .8));
		this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12));
		// The class argument keeps the entity from retaliating against other Observers, which
		// isAlliedTo also treats as allies.
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this, ObserverEntity.class));
		// Hunts only survival or adventure players inside the configured radius. A target that
		// later moves past 40 blocks is dropped in tick.
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
				entity -> entity instanceof Player player && !player.isCreative() && !player.isSpectator()
						&& this.distanceTo(player) <= TBConfig.OBSERVER_HUNT_RADIUS.get()));
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
	                                    MobSpawnType reason, @Nullable SpawnGroupData data) {
		// Skills go before stats because applyStats reads hasSeer. Health is filled after that, so
		// the new maximum is full.
		var result = super.finalizeSpawn(level, difficulty, reason, data);
		this.ensureSkills();
		this.applyStats();
		this.setHealth(this.getMaxHealth());
		BossSpawns.applyPersistence(this, reason);
		return result;
	}

	public ObserverMove getMove() {
		return ObserverMove.byId(this.entityData.get(MOVE));
	}

	public int getMoveTicks() {
		return this.entityData.get(CLOCK);
	}

	public int getIdleDelay() {
		return this.idleDelay;
	}

	public int getStudyTicks() {
		return this.studyTicks;
	}

	public int getPhase() {
		return this.isAwakened() ? 1 : 0;
	}

	public boolean isBusy() {
		return getMove() != ObserverMove.NONE;
	}

	@Override public boolean isAwakened() { return this.entityData.get(AWAKENED); }
	public boolean hasObserver() {
		return SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.OBSERVER.get()).isPresent();
	}

	public boolean hasSeer() {
		return isAwakened() && SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.SEER.get()).isPresent();
	}

	/**
	 * Every damage path filters victims through this: they must be permitted by the subordinate
	 * rules, alive, in the same level, not allied, and not a creative or spectator player.
	 */
	public boolean canHit(LivingEntity target) {
		if (!permitsSubordinateAttack(target))
			return false;
		return target != this && target.level() == level() && target.isAlive() && !isAlliedTo(target)
				&& (!(target instanceof Player player) || (!player.isCreative() && !player.isSpectator()));
	}

	@Override
	public boolean isAlliedTo(Entity other) {
		// Checked in order of precedence: an ability-test override, then a battle-telemetry
		// verdict, then a forced wand target (never allied), and finally other Observers or the
		// superclass rule.
		Boolean test = BossAbilityTesting.allied(this, other);
		if (test != null)
			return test;
		Boolean battle = BattleTelemetry.allied(this, other);
		if (battle != null)
			return battle;
		if (CombatWand.isForcedTarget(this, other))
			return false;
		return other instanceof ObserverEntity || super.isAlliedTo(other);
	}

	@Override public List<ManasSkill> getUniqueSkills() {
		return isAwakened() ? List.of(UniqueSkills.OBSERVER.get(), UniqueSkills.SEER.get())
				: List.of(UniqueSkills.OBSERVER.get());
	}

	@Override public ResourceLocation getTextureLocation() {
		return TensuraAllTheBosses.id("textures/entity/observer" + (hasAwakenedAppearance() ? "_awakened" : "") + ".png");
	}

	public boolean shouldShowName() { return false; }
	public boolean canSleep() { return false; }
	public boolean shouldHeal() { return false; }
	public boolean wantsToPickUp(ItemStack stack) { return false; }

	protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) { }

	/**
	 * Always stores an untamed state, whatever value is passed.
	 */
	@Override public void setTame(boolean tame, boolean effects) { super.setTame(false, effects); }

	/**
	 * Snaps head and body yaw to the look direction, so the direction that beginMove captures next
	 * points at the target.
	 */
	public void face(LivingEntity target) {
		lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
		yHeadRot = getYRot();
		yBodyRot = getYRot();
	}

	/**
	 * Without the Observer skill, beyond 10 blocks or out of sight, it paths straight in. Inside 5
	 * blocks it backs off 3 blocks; otherwise it circles.
	 */
	public void reposition(LivingEntity target) {
		if (BossSupport.isVineBound(this)) {
			getNavigation().stop();
			return;
		}
		double distance = distanceTo(target);
		if (!hasObserver() || distance > 10 || !hasLineOfSight(target)) {
			getNavigation().moveTo(target, 1.1);
			return;
		}
		if (distance < 5) {
			var away = position().subtract(target.position()).multiply(1, 0, 1).normalize();
			var end = position().add(away.scale(3));
			getNavigation().moveTo(end.x, end.y, end.z, 1.0);
			return;
		}
		var radial = position().subtract(target.position()).multiply(1, 0, 1).normalize();
		// The circling side flips every 80 ticks, and the entity id staggers that flip between
		// Observers.
		var side = ((tickCount / 80 + getId()) & 1) == 0 ? 1.0 : -1.0;
		// The tangent is 2.2 blocks plus a radial term that holds the range near 7. At distance 8,
		// clamp(−1) × 0.4 pulls 0.4 inward; at distance 6, it pushes 0.4 outward.
		var travel = new Vec3(-radial.z, 0, radial.x).scale(2.2 * side)
				.add(radial.scale(Math.clamp(7 - distance, -1, 1) * .4));
		// If the tangent on the chosen side is blocked, it tries the opposite tangent without the
		// radial term. If that is blocked too, it stands still.
		if (!canStep(travel)) travel = new Vec3(radial.z, 0, -radial.x).scale(2.2 * side);
		if (!canStep(travel)) {
			getNavigation().stop();
			return;
		}
		// Re-paths every 6 ticks, or sooner when the path is done, rather than every tick.
		if (tickCount % 6 == 0 || getNavigation().isDone()) {
			var end = position().add(travel);
			getNavigation().moveTo(end.x, end.y, end.z, .85);
		}
	}

	/**
	 * Builds weighted candidates from range and readiness. For example, at 10 blocks with
	 * everything ready, the weights are SIGHTLINE 4 and FORECAST 3, plus CROSSROADS 2 and
	 * FUTURE_PIN 2 once Seer is owned. The palm reach adds half the target's width: a 0.6-wide
	 * target is in palm range up to 3.3 blocks.
	 */
	public void chooseAttack(LivingEntity target) {
		if (!hasLineOfSight(target)) return;
		double distance = distanceTo(target);
		var choices = new WeightedMoves<ObserverMove>(lastAttack);
		// Palm moves need no Observer skill, so they stay available even without it.
		if (distance <= 3 + target.getBbWidth() / 2)
			choices.add(counterReady ? ObserverMove.COUNTER_READ : ObserverMove.PALM_READ, 4);
		if (hasObserver() && !BossSupport.isFodder(target)) {
			if (distance < 3.5 && ready(ObserverMove.REBUFF)) choices.add(ObserverMove.REBUFF, 3);
			if (distance > 3 && distance <= 20 && ready(ObserverMove.SIGHTLINE))
				choices.add(ObserverMove.SIGHTLINE, 4);
			if (distance <= 18 && ready(ObserverMove.FORECAST)) choices.add(ObserverMove.FORECAST, 3);
			if (hasSeer() && distance <= 20) {
				if (ready(ObserverMove.CROSSROADS)) choices.add(ObserverMove.CROSSROADS, 2);
				if (ready(ObserverMove.FUTURE_PIN)) choices.add(ObserverMove.FUTURE_PIN, 2);
			}
		}
		// At range, fodder only gets the sightline.
		if (hasObserver() && BossSupport.isFodder(target) && distance > 3 && distance < 20 && ready(ObserverMove.SIGHTLINE))
			choices.add(ObserverMove.SIGHTLINE, 1);
		// A null pick starts nothing, for instance when no condition above added a candidate.
		var move = choices.pick(random);
		if (move != null) beginMove(move, target);
	}

	private boolean ready(ObserverMove move) {
		return cooldowns.getOrDefault(move, 0) == 0;
	}

	/**
	 * Refuses requests on the client, when dead, or during awakening. AWAKEN itself can only be
	 * posed by awaken().
	 */
	public boolean beginMove(ObserverMove move, @Nullable LivingEntity target) {
		if (level().isClientSide() || !isAlive() || getMove() == ObserverMove.AWAKEN || move == ObserverMove.AWAKEN)
			return false;
		// Attacks need a hittable target in line of sight and within the move's reach plus half
		// the target's width.
		if (move.attack() && (target == null || !canHit(target) || !hasLineOfSight(target)
				|| distanceTo(target) > move.reach + target.getBbWidth() / 2))
			return false;
		// Awakened moves need Seer, and every attack except PALM_READ needs the Observer skill.
		if (move.awakened && !hasSeer() || move.attack() && move != ObserverMove.PALM_READ && !hasObserver())
			return false;
		if (move == ObserverMove.BLINDSPOT_STEP && (!hasObserver() || BossSupport.isVineBound(this)))
			return false;
		clearEffects();
		focus = target;
		concentrationDamage = 0;
		if (target != null) face(target);
		direction = Vec3.directionFromRotation(0, getYRot());
		if (move == ObserverMove.BLINDSPOT_STEP) {
			// Sidestep of 0.23 blocks per tick for 6 ticks, about 1.38 blocks. The full 6-step
			// distance is tested first to one side, then to the other.
			var left = new Vec3(direction.z, 0, -direction.x).scale(.23);
			if (canStep(left.scale(6))) step = left;
			else if (canStep(left.scale(-6))) step = left.scale(-1);
			else return false;
		}
		getNavigation().stop();
		stopHorizontal();
		pose(move);
		if (move.attack()) {
			lastAttack = move;
			counterReady = false;
			// Cooldowns in ticks. Moves outside this switch get 0, which means ready on the next
			// pick.
			cooldowns.put(move, switch (move) {
				case SIGHTLINE -> 60;
				case FORECAST -> 90;
				case REBUFF -> 120;
				case FUTURE_PIN -> 180;
				case CROSSROADS -> 240;
				default -> 0;
			});
		}
		return true;
	}

	/**
	 * Resets moveTick and the synced clock together, so every move starts counting from tick 1.
	 */
	private void pose(ObserverMove move) {
		moveTick = 0;
		entityData.set(CLOCK, 0);
		entityData.set(MOVE, move.ordinal());
		BattleTelemetry.move(this, move);
	}

	private void stopHorizontal() {
		setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
	}

	@Override
	public void tick() {
		super.tick();
		// Clients stop here; all combat logic runs on the server.
		if (level().isClientSide() || !isAlive()) return;
		ensureSkills();
		// Stats are reapplied once per second, so config changes and Seer ownership take effect
		// without a reload.
		if (tickCount % 20 == 0) applyStats();
		if (getTarget() != null && (!canHit(getTarget()) || distanceTo(getTarget()) > 40))
			setTarget(null);
		tickStudy();
		tickAbilityTest();
		bossEvent.setName(getDisplayName());
		bossEvent.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0, 1));
		bossEvent.setColor(isAwakened() ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.BLUE);
	}

	/**
	 * Study progress survives up to 60 ticks of lost sight, then resets. Switching to a different
	 * target also restarts it.
	 */
	private void tickStudy() {
		var target = getTarget();
		if (!hasObserver() || target == null || !canHit(target) || !hasLineOfSight(target)) {
			if (++lostSightTicks > 60) {
				studyTicks = 0;
				studied = null;
			}
			return;
		}
		lostSightTicks = 0;
		if (!target.getUUID().equals(studied)) {
			studied = target.getUUID();
			studyTicks = 0;
		}
		// Capped at the configured total. Awakening fires only at that cap and at or below half
		// health: with a 200-tick setting, 200 ticks of sight on the same target are needed.
		studyTicks = Math.min(TBConfig.OBSERVER_AWAKEN_STUDY_TICKS.get(), studyTicks + 1);
		if (canAwaken() && studyTicks >= TBConfig.OBSERVER_AWAKEN_STUDY_TICKS.get()
				&& getHealth() <= getMaxHealth() * .5f)
			awaken(false);
	}

	/**
	 * Makes sure skills, pools and stats are in place before a test run.
	 */
	public void prepareAbilityTest() {
		ensureSkills();
		applyStats();
	}

	/**
	 * Also called from tick each server tick, so all timers move one step per tick.
	 */
	public void tickAbilityTest() {
		idleDelay = Math.max(0, idleDelay - 1);
		dodgeCooldown = Math.max(0, dodgeCooldown - 1);
		cooldowns.replaceAll((move, ticks) -> Math.max(0, ticks - 1));
		effects.removeIf(Entity::isRemoved);
		tickMove();
	}

	private void tickMove() {
		var move = getMove();
		if (move == ObserverMove.NONE) return;
		var t = ++moveTick;
		entityData.set(CLOCK, t);
		stopHorizontal();
		// An attack aborts once its focus can no longer be hit, is more than 32 blocks away, or
		// the skill it needs is gone.
		if (move.attack() && (focus == null || !canHit(focus) || distanceTo(focus) > 32
				|| move != ObserverMove.PALM_READ && !hasObserver() || move.awakened && !hasSeer())) {
			finishMove();
			return;
		}
		// The sidestep moves only during ticks 1 to 6, and it stops early if a step turns out
		// blocked or collides.
		if (move == ObserverMove.BLINDSPOT_STEP && t <= 6 && !safeStep(step)) {
			finishMove();
			return;
		}
		if (move == ObserverMove.AWAKEN) {
			if (t == 1) playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, .8f, .7f);
			// Every 8th tick from 10 to 43, a short trail points from a point orbiting at 1.1
			// blocks toward head height.
			if (t >= 10 && t < AWAKEN_REVEAL && t % 8 == 0) {
				var insight = position().add(Math.sin(t * .2) * 1.1, 1.7, Math.cos(t * .2) * 1.1);
				line(insight, position().add(0, 1.7, 0), .06f, 10, .4f);
				particles(insight, 3);
			}
			if (t == AWAKEN_REVEAL) {
				var eye = effect(BossEffectEntity.Shape.EYE, position().add(0, 2.3, 0), 1.1f, .5f, 14);
				eye.style(1).power(.6f);
				playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.1f, 1.7f);
				particles(position().add(0, 1.7, 0), 12);
			}
		}
		// At tick 8 it predicts 8 ticks ahead, or 14 for FUTURE_PIN, and draws a warning that
		// lasts until impact. CROSSROADS also marks where the target stands now and detonates that
		// spot at tick 38.
		if (move.forecast() && t == 8) {
			aim = predict(focus, move == ObserverMove.FUTURE_PIN ? 14 : 8);
			branch = focus.position();
			warn(aim, move == ObserverMove.FUTURE_PIN ? 1.8f : 1.4f, move.impact - t);
			if (move == ObserverMove.CROSSROADS) warn(branch, 1.4f, 38 - t);
			playSound(SoundEvents.AMETHYST_BLOCK_CHIME, .8f, 1.3f);
		}
		if (move == ObserverMove.SIGHTLINE && t == 6) {
			// The ray aims at the predicted mid-body point, is stretched to the move's reach and
			// is cut at the first block.
			rayOrigin = position().add(0, 1.2, 0);
			var lead = predict(focus, 6).add(0, focus.getBbHeight() * .5, 0);
			rayEnd = clip(rayOrigin, rayOrigin.add(lead.subtract(rayOrigin).normalize().scale(move.reach)));
			line(rayOrigin, rayEnd, .4f, move.impact - t, .35f);
			playSound(SoundEvents.AMETHYST_BLOCK_CHIME, .6f, 1.6f);
		}
		if (move == ObserverMove.REBUFF && t == 3) warn(position(), 3.5f, move.impact - t);
		// Resolves the locked telegraph on the impact tick. COUNTER_READ hits 1.4 times as hard as
		// PALM_READ.
		if (t == move.impact) switch (move) {
			case SIGHTLINE -> beam();
			case FORECAST, CROSSROADS -> burst(aim, 1.4f, 1.25f, false, false);
			case FUTURE_PIN -> burst(aim, 1.8f, 1.7f, true, false);
			case REBUFF -> burst(position(), 3.5f, .8f, false, true);
			case PALM_READ, COUNTER_READ -> palm(move == ObserverMove.COUNTER_READ ? 1.4f : 1);
			default -> { }
		}
		if (move == ObserverMove.CROSSROADS && t == 38) burst(branch, 1.4f, 1.25f, false, false);
		if (t >= move.duration) finishMove();
	}

	/**
	 * Leads by horizontal velocity times ticks, capped at 3 blocks. At 0.25 per tick, 8 ticks give
	 * 2.0, and 14 ticks give 3.5, which is capped to 3. The cast starts 0.3 above the feet so
	 * floor blocks do not stop it, and the result is shifted back down.
	 */
	private Vec3 predict(LivingEntity target, int ticks) {
		var lead = target.getDeltaMovement().multiply(1, 0, 1).scale(ticks);
		if (lead.lengthSqr() > 9) lead = lead.normalize().scale(3);
		var from = target.position().add(0, .3, 0);
		return clip(from, from.add(lead)).add(0, -.3, 0);
	}

	/**
	 * Returns the first block collision point, or the end point on a miss. Fluids are ignored.
	 */
	private Vec3 clip(Vec3 from, Vec3 to) {
		var hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, this));
		return hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
	}

	/**
	 * Clear only if the ray reaches within about 0.03 blocks of the target (squared distance
	 * 0.001).
	 */
	private boolean visible(Vec3 from, Vec3 to) {
		return clip(from, to).distanceToSqr(to) < .001;
	}

	private void beam() {
		// The stored ray is cut again at impact, so blocks placed since the telegraph shorten the
		// beam.
		var end = clip(rayOrigin, rayEnd);
		line(rayOrigin, end, .4f, 8, 1);
		var delta = end.subtract(rayOrigin);
		var length = delta.length();
		if (length < .01) return;
		var axis = delta.scale(1 / length);
		for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class,
				new AABB(rayOrigin, end).inflate(1), this::canHit)) {
			var center = victim.getBoundingBox().getCenter();
			// Projects each victim's centre onto the ray. A hit needs the projection inside the
			// segment and a perpendicular distance within 0.4 plus half the width. For width 0.6
			// that is 0.7, compared squared as 0.49.
			var along = center.subtract(rayOrigin).dot(axis);
			if (along < 0 || along > length || center.distanceToSqr(rayOrigin.add(axis.scale(along)))
					> (.4 + victim.getBbWidth() / 2) * (.4 + victim.getBbWidth() / 2)
					|| !visible(rayOrigin, center)) continue;
			damage(victim, 1.1f, true);
		}
		playSound(SoundEvents.EVOKER_CAST_SPELL, .65f, 1.5f);
	}

	private void palm(float power) {
		for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class,
				getBoundingBox().inflate(3.2, .2, 3.2), this::canHit)) {
			// Horizontal reach test plus a cone: dot ≥ 0.5 keeps victims within 60° of the
			// captured facing. Victims almost on top of the entity skip the cone.
			var offset = victim.position().subtract(position()).multiply(1, 0, 1);
			if (offset.length() > getMove().reach + victim.getBbWidth() / 2 || !hasLineOfSight(victim)
					|| offset.lengthSqr() > .01 && direction.dot(offset.normalize()) < .5) continue;
			// Knockback is given the negated facing, so the victim is pushed along the facing,
			// away from the palm. It applies only if the hurt call succeeded.
			if (damage(victim, power, false))
				victim.knockback(.25, -direction.x, -direction.z);
		}
		particles(position().add(direction.scale(1.2)).add(0, 1.1, 0), 8);
		playSound(SoundEvents.PLAYER_ATTACK_STRONG, .8f, 1.3f);
	}

	private void burst(Vec3 center, float radius, float power, boolean pin, boolean repel) {
		var source = center.add(0, 1, 0);
		// The whole burst does nothing if the entity's eyes cannot see one block above the centre.
		if (!visible(getEyePosition(), source)) return;
		effect(BossEffectEntity.Shape.IMPACT, center.add(0, .12, 0), radius, radius, 10);
		particles(source, 16);
		for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class,
				new AABB(center.x - radius, center.y - .2, center.z - radius,
						center.x + radius, center.y + 2.8, center.z + radius), this::canHit)) {
			var offset = victim.position().subtract(center).multiply(1, 0, 1);
			if (offset.length() > radius + victim.getBbWidth() / 2
					|| !visible(source, victim.getBoundingBox().getCenter()) || !damage(victim, power, true))
				continue;
			// Pinning gives 30 ticks of Slowness I. Repel pushes away from the centre, and
			// hurtMarked forces the new velocity to reach clients.
			if (pin) victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0));
			if (repel) {
				victim.knockback(.65, -offset.x, -offset.z);
				victim.hurtMarked = true;
			}
		}
		playSound(SoundEvents.AMETHYST_BLOCK_BREAK, .9f, .8f);
	}

	private boolean damage(LivingEntity victim, float power, boolean magic) {
		// Damage is attack damage times power, plus a health share of the victim at 0.002 per unit
		// of power, then the configured multiplier. Unawakened at power 1.25, the first term is 16
		// × 1.25 = 20. The return value is whether hurt accepted the damage, which gates slow,
		// repel and knockback.
		var amount = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * power
				+ BossSupport.healthShare(victim, .002f * power);
		amount *= TBConfig.OBSERVER_DAMAGE_MULTIPLIER.get().floatValue();
		var source = magic
				? damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, BossAbilityTesting.caster(this))
				: damageSources().source(DamageTypes.MOB_ATTACK, BossAbilityTesting.caster(this));
		return victim.hurt(source, amount);
	}

	private void warn(Vec3 center, float radius, int life) {
		// Faint marker in style −3 that lasts until the matching impact.
		effect(BossEffectEntity.Shape.IMPACT, center.add(0, .06, 0), radius, radius, life).style(-3).power(.65f);
	}

	/**
	 * Every emitted effect is tracked, so clearEffects can discard it later.
	 */
	private BossEffectEntity effect(BossEffectEntity.Shape shape, Vec3 point, float width, float height, int life) {
		var effect = BossEffectEntity.emit(level(), shape, BossEffectEntity.Material.SPECTRAL, point,
				width, height, isAwakened() ? GOLD : BLUE, life);
		effects.add(effect);
		return effect;
	}

	private void line(Vec3 from, Vec3 to, float width, int life, float power) {
		var delta = to.subtract(from);
		// The trail is centred on the midpoint with half the length as its width. Power below 1
		// selects the faint style −3, used for telegraphs.
		effect(BossEffectEntity.Shape.TRAIL, from.lerp(to, .5), (float) delta.length() / 2, width, life)
				.direction(delta.normalize()).style(power < 1 ? -3 : -1).power(power);
	}

	private void particles(Vec3 point, int count) {
		if (level() instanceof ServerLevel server)
			server.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, count, .3, .4, .3, .02);
	}

	/**
	 * Attacks hand off to RECOVER, other moves to NONE. A finished sidestep arms the counter and
	 * allows a 2-tick pause; a stagger allows 4.
	 */
	private void finishMove() {
		var old = getMove();
		clearEffects();
		focus = null;
		concentrationDamage = 0;
		stopHorizontal();
		if (old == ObserverMove.BLINDSPOT_STEP) counterReady = true;
		pose(old.attack() ? ObserverMove.RECOVER : ObserverMove.NONE);
		idleDelay = old == ObserverMove.BLINDSPOT_STEP ? 2 : old == ObserverMove.STAGGER ? 4 : 0;
	}

	/**
	 * Samples the path in 6 equal slices. Each slice's box must be free of collisions and have a
	 * block collision 0.15 below, so the entity never steps off ground. A 2.2-block travel is
	 * checked about every 0.37 blocks.
	 */
	private boolean canStep(Vec3 travel) {
		if (BossSupport.isVineBound(this)) return false;
		for (int i = 1; i <= 6; i++) {
			var box = getBoundingBox().move(travel.scale(i / 6.0));
			if (!level().noCollision(this, box)
					|| !level().getBlockCollisions(this, box.move(0, -.15, 0)).iterator().hasNext())
				return false;
		}
		return true;
	}

	private boolean safeStep(Vec3 travel) {
		if (!canStep(travel)) return false;
		// Moves for real after the check; a horizontal collision still counts as failure.
		move(MoverType.SELF, travel);
		return !horizontalCollision;
	}

	public boolean insideHurt() { return insideHurt; }

	public boolean evade(DamageSource source) {
		// Dodges only non-bypassing hits from a living attacker it can hit and see, while idle and
		// off dodge cooldown. The hit must be a projectile or a physical attack.
		if (level().isClientSide() || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
				|| !hasObserver() || isBusy() || dodgeCooldown > 0 || BossSupport.isVineBound(this)
				|| !(source.getEntity() instanceof LivingEntity attacker)
				|| !canHit(attacker) || !hasLineOfSight(attacker))
			return false;
		var projectile = source.is(DamageTypeTags.IS_PROJECTILE) || source.getDirectEntity() instanceof Projectile;
		if (!projectile && !TensuraDamageHelper.isPhysicalAttack(source)) return false;
		var toward = attacker.position().subtract(position()).multiply(1, 0, 1).normalize();
		// Only attackers in the front half-plane of its facing are dodged.
		if (Vec3.directionFromRotation(0, getYRot()).dot(toward) < 0) return false;
		// Dodge chance: with Seer, 65% against projectiles and 40% against melee; without it, 45%
		// and 25%.
		var chance = hasSeer() ? projectile ? .65f : .4f : projectile ? .45f : .25f;
		if (random.nextFloat() < chance && beginMove(ObserverMove.BLINDSPOT_STEP, attacker)) {
			dodgeCooldown = hasSeer() ? 50 : 70;
			playSound(SoundEvents.PLAYER_ATTACK_SWEEP, .6f, 1.7f);
			return true;
		}
		return false;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Runs inside BattleTelemetry.damage. While awakening, the entity takes only bypassing
		// damage, and allies never hurt it.
		return BattleTelemetry.damage(this, source, amount, () -> {
		if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			if (getMove() == ObserverMove.AWAKEN || source.getEntity() != null
					&& isAlliedTo(source.getEntity())) return false;
			// Only positive hits can be dodged, and a dodge cancels the hit completely.
			if (amount > 0 && evade(source)) return false;
		}
		insideHurt = true;
		// finally resets the flag even if super.hurt throws.
		try {
			return super.hurt(source, amount);
		} finally { insideHurt = false; }
		});
	}

	/**
	 * A staggered entity takes 20% more, but no hit exceeds the configured fraction of max health.
	 * With 800 health and a fraction of 0.1, a 100-point hit while staggered becomes 120 and is
	 * capped to 80.
	 */
	public float capIncoming(DamageSource source, float amount) {
		if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;
		return Math.min(amount * (getMove() == ObserverMove.STAGGER ? 1.2f : 1),
				getMaxHealth() * TBConfig.OBSERVER_MAX_DAMAGE_PER_HIT.get().floatValue());
	}

	public void damaged(float amount) {
		if (amount <= 0 || !isAlive() || getMove() == ObserverMove.AWAKEN) return;
		var move = getMove();
		// Only counted while a forecast or sightline move is still before its impact tick. With
		// 800 max health, 40 damage taken in that window staggers.
		if ((move.forecast() || move == ObserverMove.SIGHTLINE) && moveTick < move.impact) {
			concentrationDamage += amount;
			if (concentrationDamage >= getMaxHealth() * .05f) {
				clearEffects();
				focus = null;
				concentrationDamage = 0;
				// A stagger also sets study back by 40 ticks and locks out dodging for at least 40
				// ticks.
				studyTicks = Math.max(0, studyTicks - 40);
				dodgeCooldown = Math.max(dodgeCooldown, 40);
				getNavigation().stop();
				stopHorizontal();
				pose(ObserverMove.STAGGER);
			}
		}
	}

	@Override
	public void heal(float amount) {
		var previous = getHealth();
		super.heal(amount);
		// Passes the pre-heal health so telemetry can work out how much was actually restored.
		BattleTelemetry.healed(this, amount, previous);
	}

	private void applyStats() {
		// Health comes from config, 25% higher when awakened. The other stats step up only once
		// Seer is actually owned.
		BossSupport.setBase(this, Attributes.MAX_HEALTH,
				TBConfig.OBSERVER_MAX_HEALTH.get() * (isAwakened() ? 1.25 : 1), true);
		BossSupport.setBase(this, Attributes.ATTACK_DAMAGE, hasSeer() ? 21 : 16, false);
		BossSupport.setBase(this, Attributes.ARMOR, hasSeer() ? 6 : 4, false);
		BossSupport.setBase(this, Attributes.MOVEMENT_SPEED, hasSeer() ? .32 : .3, false);
	}

	private boolean grant(ManasSkill skill) {
		// The skill is learned only if absent, with a no-magicule-cost tag. A failed learn returns
		// false so ensureSkills tries again next tick. The granted skill is then switched off.
		if (SkillAPI.getSkillsFrom(this).getSkill(skill).isEmpty()) {
			var instance = skill.createDefaultInstance();
			instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
			if (!SkillHelper.learnSkill(this, instance, -1, null)) return false;
		}
		var result = BossSupport.grantToggled(this, skill);
		BossSupport.untoggle(this, skill);
		return result;
	}

	private void ensureSkills() {
		if (!skillsReady) skillsReady = grant(UniqueSkills.OBSERVER.get());
		// Seer is granted only after awakening. Each grant is retried on every call until it
		// succeeds.
		if (isAwakened() && !seerReady) seerReady = grant(UniqueSkills.SEER.get());
		if (!poolsReady) {
			initializePools();
			poolsReady = true;
		}
	}

	private void initializePools() {
		// Sets both the maxima and, when existence storage is present, the current aura, magicule
		// and spiritual health.
		double aura = isAwakened() ? 40000 : 30000;
		float spiritual = isAwakened() ? 1000 : 800;
		EnergyHelper.setMaxAura(this, aura);
		EnergyHelper.setMaxMagicule(this, 12000);
		BossSupport.setBase(this, TensuraAttributes.MAX_SPIRITUAL_HEALTH, spiritual, false);
		var existence = TensuraStorages.getExistenceFrom(this);
		if (existence != null) {
			existence.setAura(aura);
			existence.setMagicule(12000);
			existence.setSpiritualHealth(spiritual);
		}
	}

	@Override public boolean canAwaken() {
		return isAlive() && !dead && !isAwakened() && getMove() != ObserverMove.AWAKEN;
	}

	@Nullable @Override public SoundEvent awakenedMusic() { return null; }
	@Nullable @Override public Item awakenedDisc() { return null; }

	/**
	 * The awakened flag is set first, so ensureSkills grants Seer and stats use awakened values.
	 * The health ratio is kept: 300 of 800 (0.375) becomes 375 of 1000 with an 800 setting.
	 * Cooldowns are wiped.
	 */
	@Override public void awaken(boolean skipAnimation) {
		if (level().isClientSide() || !canAwaken()) return;
		var ratio = getHealth() / getMaxHealth();
		entityData.set(AWAKENED, true);
		ensureSkills();
		initializePools();
		applyStats();
		setHealth(getMaxHealth() * ratio);
		setCustomName(Component.translatable("entity.tensuraallthebosses.observer.awakened"));
		clearEffects();
		focus = null;
		counterReady = false;
		cooldowns.clear();
		getNavigation().stop();
		stopHorizontal();
		pose(skipAnimation ? ObserverMove.NONE : ObserverMove.AWAKEN);
		BossSupport.say(this, "tensuraallthebosses.observer.line.awaken", ChatFormatting.GOLD,
				ChatFormatting.YELLOW, 32);
	}

	@Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
	@Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }

	public void dropSkills(@Nullable Entity attacker) {
		// Credit goes to a player attacker, or else to the player holding kill credit. The config
		// value is a percentage: with 25, a roll under 25 teaches the skills the entity owns.
		var player = attacker instanceof Player found ? found : getKillCredit() instanceof Player killer ? killer : null;
		if (player == null || random.nextDouble() * 100 >= TBConfig.OBSERVER_SKILL_DROP_CHANCE.get())
			return;
		if (hasObserver()) SkillHelper.learnSkill(player, UniqueSkills.OBSERVER.get());
		if (hasSeer()) SkillHelper.learnSkill(player, UniqueSkills.SEER.get());
	}

	private void clearEffects() {
		effects.forEach(Entity::discard);
		effects.clear();
	}

	@Override public void die(DamageSource source) { clearEffects(); bossEvent.removeAllPlayers(); super.die(source); }
	/**
	 * Effects and boss bar viewers exist only on the server, so cleanup is skipped on the client.
	 */
	@Override public void remove(RemovalReason reason) {
		if (!level().isClientSide()) {
			clearEffects();
			bossEvent.removeAllPlayers();
		}
		super.remove(reason);
	}

	@Override public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putBoolean("Awakened", isAwakened());
		tag.putBoolean("ObserverSkillsReady", skillsReady);
		tag.putBoolean("SeerReady", seerReady);
		tag.putBoolean("ObserverPoolsReady", poolsReady);
		tag.putInt("ObserverStudy", studyTicks);
		tag.putInt("ObserverLostSight", lostSightTicks);
		if (studied != null) tag.putUUID("ObserverStudied", studied);
		tag.putInt("ObserverDodgeCooldown", dodgeCooldown);
		var saved = new CompoundTag();
		// Cooldowns are keyed by move name, so the saved data does not depend on ordinal order.
		cooldowns.forEach((move, ticks) -> saved.putInt(move.name(), ticks));
		tag.put("ObserverCooldowns", saved);
	}

	@Override public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		entityData.set(AWAKENED, tag.getBoolean("Awakened"));
		skillsReady = tag.getBoolean("ObserverSkillsReady");
		seerReady = tag.getBoolean("SeerReady");
		poolsReady = tag.getBoolean("ObserverPoolsReady");
		// Values are clamped on read: study to the configured cap, lost sight to 61 (just past the
		// 60-tick reset), dodge to 70 and cooldowns to 240, the longest each can be.
		studyTicks = Mth.clamp(tag.getInt("ObserverStudy"), 0, TBConfig.OBSERVER_AWAKEN_STUDY_TICKS.get());
		lostSightTicks = Mth.clamp(tag.getInt("ObserverLostSight"), 0, 61);
		studied = tag.hasUUID("ObserverStudied") ? tag.getUUID("ObserverStudied") : null;
		dodgeCooldown = Mth.clamp(tag.getInt("ObserverDodgeCooldown"), 0, 70);
		cooldowns.clear();
		var saved = tag.getCompound("ObserverCooldowns");
		for (ObserverMove move : ObserverMove.values())
			if (move.attack()) cooldowns.put(move, Mth.clamp(saved.getInt(move.name()), 0, 240));
		clearEffects();
		// Any move in progress is dropped, and a 6-tick idle delay follows the load.
		pose(ObserverMove.NONE);
		focus = null;
		counterReady = false;
		concentrationDamage = 0;
		step = Vec3.ZERO;
		idleDelay = 6;
	}

	/**
	 * Skills and stats are reconciled after all saved data is read, so an awakened save gets Seer
	 * and its stats.
	 */
	@Override public void load(CompoundTag tag) { super.load(tag); ensureSkills(); applyStats(); }

	@Override protected boolean isSubordinateTransforming() { return getMove() == ObserverMove.AWAKEN; }

	/**
	 * Leaves the awakening animation running. Otherwise it drops focus and effects and returns to
	 * NONE.
	 */
	@Override protected void cancelSubordinateCombat() {
		if (isSubordinateTransforming()) return;
		clearEffects();
		focus = null;
		if (getMove() != ObserverMove.NONE) pose(ObserverMove.NONE);
	}
}
