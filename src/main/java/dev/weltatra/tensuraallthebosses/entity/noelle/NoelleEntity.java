/*
 * A two-stage ice-mage boss. It runs its own move state machine on the server: each tick it
 * updates cooldowns, focus and target, then channels spells, resolves delayed frost strikes,
 * checks health phases and advances the current move. The current move, phase, awakened flag and
 * move clock are synced to clients, which use them for animation and cosmetic particles. Incoming
 * damage is scaled, capped and worn into a focus meter; emptying the meter staggers her. Spells
 * are cast by holding a learned skill until its casting time passes and then releasing it, so a
 * cast needs several ticks and can be dropped midway. Awakening, started by a thorn ring or a call
 * to awaken, swaps textures, attributes and defenses and restarts the phases.
 */
package dev.weltatra.tensuraallthebosses.entity.noelle;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSubordinateEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
import dev.weltatra.tensuraallthebosses.registry.TBEffects;
import dev.weltatra.tensuraallthebosses.registry.TBItems;
import dev.weltatra.tensuraallthebosses.registry.TBSkills;
import dev.weltatra.tensuraallthebosses.registry.TBSounds;
import dev.weltatra.tensuraallthebosses.skill.SnowgraveSkill;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class NoelleEntity extends BossSubordinateEntity implements AwakenableBoss {

    /**
     * Move tick on which the awakening reveal burst plays; tickAwaken fires it when t + 1 reaches
     * this value, so on t = 60.
     */
    public static final int AWAKEN_REVEAL = 61;

    /**
     * Smoothstep from 0 to 1 over move ticks 50 to 70. For example, ticks 60 gives x = 0.5 and a
     * result of 0.25 * 2 = 0.5. Any value at or below 50 gives 0, and any value at or above 70
     * gives 1.
     */
    public static float awakeningBlend(float ticks) {
        float x = Mth.clamp((ticks - 50f) / 20f, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /**
     * Synced to clients so the texture, the hunting rules and the awakened boss-bar colour agree
     * on both sides.
     */
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(NoelleEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds the current NoelleMove id. A change resets clientMoveTicks in onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Integer> MOVE = SynchedEntityData.defineId(NoelleEntity.class, EntityDataSerializers.INT);
    /**
     * Health phase from 0 to 2. It only rises during a fight, and finishAwakening resets it to 0.
     * It is used as an index into RECOVERY_SCALE and IDLE_GAP, so it must stay in that range.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(NoelleEntity.class, EntityDataSerializers.INT);
    /**
     * Length of the current recovery, synced so the client can scale the recover animation in
     * getAnimationTicks.
     */
    private static final EntityDataAccessor<Integer> RECOVERY_TICKS = SynchedEntityData.defineId(NoelleEntity.class, EntityDataSerializers.INT);
    /**
     * Server copy of moveTick, mirrored each tickMove so getMoveTicks gives clients the same
     * clock.
     */
    private static final EntityDataAccessor<Integer> MOVE_CLOCK = SynchedEntityData.defineId(NoelleEntity.class, EntityDataSerializers.INT);

    /**
     * Client-only trail of recent positions during a frost step, newest first. It holds at most 6
     * entries and is trimmed one per tick once the step ends.
     */
    public final List<Vec3> afterimages = new ArrayList<>();

    private static final ResourceLocation TEXTURE = TensuraAllTheBosses.id("textures/entity/noelle.png");
    private static final ResourceLocation AWAKENED_TEXTURE = TensuraAllTheBosses.id("textures/entity/noelle_awakened.png");

    private static final DustParticleOptions CLOAK_DUST = new DustParticleOptions(new Vector3f(0.94f, 0.97f, 1f), 1.2f);
    private static final DustParticleOptions FROST_DUST = new DustParticleOptions(new Vector3f(0.45f, 0.8f, 1f), 1.3f);
    private static final DustParticleOptions FROST_HOT = new DustParticleOptions(new Vector3f(0.92f, 0.98f, 1f), 1.6f);
    private static final ParticleOptions ICE_CHIPS = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BLUE_ICE.defaultBlockState());
    private static final ParticleOptions PACKED_CHIPS = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.PACKED_ICE.defaultBlockState());

    /**
     * Recovery length multiplier indexed by phase. For example, recover(10) lasts 10, 8 and then
     * round(6.5) = 7 ticks.
     */
    private static final float[] RECOVERY_SCALE = {1.0f, 0.8f, 0.65f};
    /**
     * Ticks of idleDelay set after a recovery, indexed by phase.
     */
    private static final int[] IDLE_GAP = {2, 1, 0};
    private static final float MAX_FOCUS = 100f;
    /**
     * Ticks a held cast may last before tickCasting drops the channel and ends the move.
     */
    private static final int CAST_TIMEOUT = 140;

    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(Component.translatable("entity.tensuraallthebosses.noelle"), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10).setPlayBossMusic(false);
    /**
     * Last focus value written into the boss bar name. MIN_VALUE works as a sentinel that forces a
     * rebuild on the next update.
     */
    private int postedFocus = Integer.MIN_VALUE;

    /**
     * Set once every spell and Snowgrave have been granted; ensureSkills keeps retrying until
     * then.
     */
    private boolean skillsReady;
    /**
     * baseDefenses and awakenedDefenses record whether each resistance set has been fully applied,
     * so ensureDefenses retries until it succeeds.
     */
    private boolean baseDefenses;
    private boolean awakenedDefenses;
    private boolean greeted;
    private boolean poolReady;
    /**
     * Ticks kite waits before choosing a new footwork destination.
     */
    private int repathCooldown;

    /**
     * Position in ROTATION where nextSpell starts its next search.
     */
    private int rotationIndex;

    /**
     * Counts hits on hitTarget toward the ice pillar, capped at NoelleIcePillar.HITS_REQUIRED.
     */
    private int hitsLanded;
    /**
     * tickCount before which another landed hit is ignored, which spaces counted hits at least 10
     * ticks apart.
     */
    private int hitGate;
    /**
     * Set while the ice pillar deals damage so those hits do not count toward the next pillar.
     */
    private boolean suppressHits;

    /**
     * Skill currently held for a cast. Null means nothing is channeling, and tickCasting then ends
     * CAST or HEAL.
     */
    @Nullable
    private ManasSkill channeling;

    /**
     * UUID of the entity the pillar hit count belongs to. Switching targets restarts the count.
     */
    @Nullable
    private UUID hitTarget;

    /**
     * Earliest tickCount at which each Cast may fire again, indexed by ordinal.
     */
    private final int[] readyAt = new int[Cast.values().length];
    /**
     * Shared gate for SPEAR and LANCE, so firing one also delays the other.
     */
    private int shotReadyAt;

    /**
     * Server move clock. tickMove hands the pre-increment value to the move handlers as t.
     */
    private int moveTick;
    private int recoverDuration;
    /**
     * Ticks the combat goal should wait before the next action. It only counts down while no move
     * is running.
     */
    private int idleDelay;
    /**
     * Last move started through beginMove other than a frost step.
     */
    private NoelleMove lastAttack = NoelleMove.NONE;

    /**
     * Focus meter from 0 to 100. Damage wears it down, and at 0 she staggers.
     */
    private float focus = MAX_FOCUS;
    private int ticksSinceHurt;
    /**
     * Ticks after a stagger during which damage wears no focus.
     */
    private int staggerImmunity;
    private int spikeCooldown;
    private int ringCooldown;
    private int shockCooldown;
    private int stepCooldown;
    private int hailCooldown;
    private int speechCooldown;
    /**
     * Ticks without a target. Above 200 it enables out-of-combat regeneration.
     */
    private int noTargetTicks;

    /**
     * One-shot stash read by takeCapturedArmorDamage, which clears it.
     */
    private float capturedArmorDamage;
    /**
     * Set by the combat goal. It makes frost spikes a single quick strike with a shorter recovery.
     */
    private boolean fodderStrike;

    /**
     * Fixed ground point for the ice shock or pillar telegraph once it stops following the target.
     */
    @Nullable
    private Vec3 lockedSpot;

    /**
     * Target chosen when an ice shock began, so the shock stays on it even if the main target
     * changes.
     */
    @Nullable
    private LivingEntity shockTarget;

    /**
     * Pending delayed frost strikes on the server, aged and resolved by tickStrikes.
     */
    private final List<FrostStrike> strikes = new ArrayList<>();
    /**
     * Client ticks since the synced move last changed.
     */
    private int clientMoveTicks;

    public NoelleEntity(EntityType<? extends NoelleEntity> type, Level level) {
        super(type, level);
        // Loot pickup stays on so a dropped thorn ring can be collected; wantsToPickUp accepts
        // nothing else.
        this.setCanPickUpLoot(true);
        this.xpReward = 450;
    }

    /**
     * Default attributes. applyBody later overwrites several of them, including max health taken
     * from config.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 1600.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.ATTACK_DAMAGE, 22.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(TensuraAttributes.CHANT_SPEED, 10.0)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 100.0)
                .add(TensuraAttributes.AURA_REGENERATION_MULTIPLIER, 6.0)
                .add(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, 8.0);
    }

    @Override
    protected Brain.Provider<?> brainProvider() {
        // Declares memory slots only, with no sensors; the goals drive all behaviour.
        return Brain.provider(List.of(MemoryModuleType.HOME, MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY, MemoryModuleType.LAST_SLEPT, MemoryModuleType.LAST_WOKEN), List.of());
    }

    @Override
    protected void registerGoals() {
        // Priority 1 combat goal runs ahead of strolling and looking. Retaliation ignores hurt
        // from other NoelleEntity instances, and hunting is added after that.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new NoelleCombatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0f, 0.4f));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, NoelleEntity.class));
        this.targetSelector.addGoal(2, new NoelleHuntGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults: not awakened, no move, phase 0, and an 8-tick recovery length until the first
        // recover call.
        super.defineSynchedData(builder);
        builder.define(AWAKENED, false);
        builder.define(MOVE, NoelleMove.NONE.id());
        builder.define(PHASE, 0);
        builder.define(RECOVERY_TICKS, 8);
        builder.define(MOVE_CLOCK, 0);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data) {
        // Applies the body before filling health so the config max health is already in place.
        SpawnGroupData spawnData = super.finalizeSpawn(level, difficulty, reason, data);
        applyBody();
        this.setHealth(this.getMaxHealth());
        BossSpawns.applyPersistence(this, reason);
        return spawnData;
    }

    /**
     * Decides whom she hunts unprovoked. This happens only once awakened and not during the
     * awakening itself, and excludes dead, unattackable, ambient, allied, creative and spectator
     * entities.
     */
    public boolean hunts(LivingEntity entity) {
        if (!this.isAwakened() || this.getMove() == NoelleMove.AWAKEN) return false;
        if (entity == this || !entity.isAlive() || !entity.attackable()) return false;
        if (entity instanceof NoelleEntity || entity instanceof AmbientCreature) return false;
        if (this.isAlliedTo(entity)) return false;
        return EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity);
    }

    @Override
    public List<ManasSkill> getUniqueSkills() {
        return List.of(TBSkills.SNOWGRAVE.get());
    }

    @Override
    public ResourceLocation getTextureLocation() {
        return this.isAwakened() ? AWAKENED_TEXTURE : TEXTURE;
    }

    @Override
    public boolean canAwaken() {
        // A ring can start awakening only on a living, unawakened boss that is not already
        // mid-transformation.
        return this.isAlive() && !this.isAwakened() && this.getMove() != NoelleMove.AWAKEN;
    }

    @Override
    public boolean isAwakened() {
        return this.entityData.get(AWAKENED);
    }

    @Override
    public SoundEvent awakenedMusic() {
        return TBSounds.NOELLE_AWAKENED.get();
    }

    @Override
    public Item awakenedDisc() {
        return TBItems.MUSIC_DISC_NOELLE.get();
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Items other than the thorn ring fall back to the normal interaction.
        if (!held.is(TBItems.THORN_RING.get())) return super.mobInteract(player, hand);
        // CONSUME when she cannot awaken, so the ring use ends here without taking the ring.
        if (!this.canAwaken()) return InteractionResult.CONSUME;
        if (!this.level().isClientSide()) {
            // Creative-build players keep their ring. The awakening runs on the server only.
            if (!player.getAbilities().instabuild) held.shrink(1);
            this.awaken(false);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean wantsToPickUp(ItemStack stack) {
        // Only a thorn ring is picked up, and only while she can still awaken;
        // takeRingFromInventory then consumes it.
        return stack.is(TBItems.THORN_RING.get()) && this.canAwaken();
    }

    @Override
    protected float getEquipmentDropChance(EquipmentSlot slot) {
        // Nothing she holds or wears is ever dropped.
        return 0.0f;
    }

    @Override
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        // Any request to tame is forced to untamed.
        super.setTame(false, applyTamingSideEffects);
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // Ability testing overrides go first, then battle telemetry, then a wand-forced target,
        // which is never treated as allied. Otherwise any NoelleEntity counts as an ally, and the
        // rest defers to the parent class.
        Boolean exercised = BossAbilityTesting.allied(this, entity);
        if (exercised != null) return exercised;
        Boolean tracked = BattleTelemetry.allied(this, entity);
        if (tracked != null) return tracked;
        if (CombatWand.isForcedTarget(this, entity)) return false;
        return entity instanceof NoelleEntity || super.isAlliedTo(entity);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public void dropSkills(@Nullable Entity killer) {
        // Credit goes to the direct killer if it is a player, otherwise to the kill credit holder
        // if that is a player; with neither, nothing happens.
        Player player = killer instanceof Player p ? p : this.getKillCredit() instanceof Player p2 ? p2 : null;
        if (player == null) return;
        // If the boss has already lost Snowgrave, the player is told there is nothing to take and
        // no roll happens.
        if (SkillAPI.getSkillsFrom(this).getSkill(TBSkills.SNOWGRAVE.get()).isEmpty()) {
            player.displayClientMessage(Component.translatable("tensuraallthebosses.noelle.nothing_to_take").withStyle(ChatFormatting.GRAY), false);
            return;
        }
        // The config value is a percent chance. With 25, a roll of nextFloat * 100 below 25 passes
        // and anything from 25 up stops here.
        if (this.random.nextFloat() * 100.0f >= TBConfig.NOELLE_SKILL_DROP_CHANCE.get()) return;
        if (SkillHelper.learnSkill(player, TBSkills.SNOWGRAVE.get())) {
            this.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 0.6f);
        }
    }

    public NoelleMove getMove() {
        return NoelleMove.byId(this.entityData.get(MOVE));
    }

    public int getPhase() {
        return this.entityData.get(PHASE);
    }

    public int getMoveTicks() {
        // The client reads the synced clock; the server uses its own counter, which is current
        // within the tick.
        return this.level().isClientSide() ? this.entityData.get(MOVE_CLOCK) : this.moveTick;
    }

    public int getRecoveryDuration() {
        return this.entityData.get(RECOVERY_TICKS);
    }

    /**
     * During RECOVER, maps progress onto a fixed 0 to 20 range. For example, tick 4 of an 8-tick
     * recovery gives 4 * 20 / 8 = 10. Other moves return the raw tick.
     */
    public int getAnimationTicks() {
        if (this.getMove() == NoelleMove.RECOVER) {
            return Math.min(20, this.getMoveTicks() * 20 / Math.max(1, this.getRecoveryDuration()));
        }
        return this.getMoveTicks();
    }

    public boolean canResumeFootwork() {
        // Footwork may resume during the last 4 recovery ticks but never before tick 2. With
        // duration 8, that is from tick 4; with duration 3, from tick 2.
        return this.getMove() == NoelleMove.RECOVER && this.getMoveTicks() >= Math.max(2, this.getRecoveryDuration() - 4);
    }

    public boolean isBusy() {
        return this.getMove() != NoelleMove.NONE;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (MOVE.equals(accessor)) this.clientMoveTicks = 0;
    }

    public float iceDamage() {
        // Base attack damage scaled by config, and by 1.6 once awakened. With a config multiplier
        // of 1, 22 becomes 35.2.
        float stance = this.isAwakened() ? 1.6f : 1.0f;
        return (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * TBConfig.NOELLE_DAMAGE_MULTIPLIER.get() * stance);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // When telemetry tracks this fight, the real damage path runs inside its callback so the
        // outcome can be recorded.
        if (!BattleTelemetry.tracked(this)) return this.hurtBoss(source, amount);
        return BattleTelemetry.damage(this, source, amount, () -> this.hurtBoss(source, amount));
    }

    @Override
    public void heal(float amount) {
        float before = this.getHealth();
        super.heal(amount);
        // Reports the requested amount together with the health before healing.
        BattleTelemetry.healed(this, amount, before);
    }

    private boolean hurtBoss(DamageSource source, float amount) {
        // Client calls and sources she is invulnerable to follow the normal path, and damage that
        // bypasses invulnerability always does. Everything else is refused outright during a phase
        // shift or awakening.
        if (this.level().isClientSide() || this.isInvulnerableTo(source)) {
            return super.hurt(source, amount);
        }
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurt(source, amount);
        }
        NoelleMove move = this.getMove();
        return (move == NoelleMove.PHASE_SHIFT || move == NoelleMove.AWAKEN) ? false : super.hurt(source, amount);
    }

    /**
     * Order matters. Graded resistance applies only before awakening. The per-hit cap, a fraction
     * of max health from config, skips invulnerability-bypassing damage. Transformation moves zero
     * everything, even bypassing damage. The stagger bonus comes after the cap, so with a 0.05 cap
     * and 1600 health, a 200 hit becomes 80, or 120 while staggered.
     */
    public float adjustIncomingDamage(DamageSource source, float amount) {
        if (!this.isAwakened()) {
            amount *= resistanceMultiplier(source);
        }
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            amount = Math.min(amount, this.getMaxHealth() * TBConfig.NOELLE_MAX_DAMAGE_PER_HIT.get().floatValue());
        }
        NoelleMove move = this.getMove();
        if (move == NoelleMove.AWAKEN || move == NoelleMove.PHASE_SHIFT) return 0.0f;
        if (move == NoelleMove.STAGGER) amount *= 1.5f;
        return amount;
    }

    // cold is nullified; other resisted damage types take the strongest matching reduction
    private static float resistanceMultiplier(DamageSource source) {
        // Cold damage returns 0 right away. For other types the smallest matching factor wins, so
        // a physical fire hit gets 0.75 and not 0.75 * 0.85. The chosen factor is then passed with
        // the source to BossSupport.bypassed.
        if (TensuraDamageHelper.isCold(source)) return 0.0f;
        float mul = 1.0f;
        if (TensuraDamageHelper.isPhysicalAttack(source)) mul = Math.min(mul, 0.75f);
        if (TensuraDamageHelper.isTensuraMagic(source)) mul = Math.min(mul, 0.8f);
        if (TensuraDamageHelper.isHeat(source) || TensuraDamageHelper.isFireDamage(source)) mul = Math.min(mul, 0.85f);
        return BossSupport.bypassed(source, mul);
    }

    private void keepGradedResistsPassive() {
        // the graded resistances are kept untoggled
        BossSupport.untoggle(this, ResistanceSkills.MAGIC_RESISTANCE.get(), ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.get(), ResistanceSkills.HEAT_RESISTANCE.get());
    }

    public void captureArmorDamage(float amount) {
        this.capturedArmorDamage = amount;
    }

    public float takeCapturedArmorDamage(float fallback) {
        // A positive stashed value wins over the fallback. Either way the stash is cleared, so it
        // is used once.
        float amount = this.capturedArmorDamage > 0 ? this.capturedArmorDamage : fallback;
        this.capturedArmorDamage = 0;
        return amount;
    }

    /**
     * Resets the out-of-combat timer even when no focus is lost.
     */
    public void onDamageTaken(DamageSource source, float amount) {
        this.ticksSinceHurt = 0;
        NoelleMove move = this.getMove();
        // No wear during stagger immunity, an ongoing stagger or awakening.
        if (this.staggerImmunity > 0 || move == NoelleMove.STAGGER || move == NoelleMove.AWAKEN) return;

        // Each 1% of max health lost costs 5 focus. With 1600 health, a 32 hit (2%) costs 10, or
        // 20 while casting, healing, recovering or raising a pillar.
        float wear = amount / this.getMaxHealth() * 100.0f * 5.0f;
        if (move == NoelleMove.CAST || move == NoelleMove.HEAL || move == NoelleMove.RECOVER || move == NoelleMove.PILLAR) wear *= 2.0f;

        // A hit of at least 1.8% of max health (28.8 at 1600) breaks a cast or heal and forces a
        // 12-tick recovery before the focus check below.
        if ((move == NoelleMove.CAST || move == NoelleMove.HEAL) && amount >= this.getMaxHealth() * 0.018f) {
            this.dropChannel();
            particles(ParticleTypes.SNOWFLAKE, this.position().add(0, 1.4, 0), 12, 0.3, 0.05);
            this.playSound(SoundEvents.AMETHYST_BLOCK_BREAK, 1.0f, 1.4f);
            this.recover(12);
        }

        this.focus = Math.max(0, this.focus - wear);
        if (this.focus <= 0) this.startStagger();
    }

    /**
     * Dropping the channel and the locked spot first keeps a held spell or pending telegraph from
     * firing during the stagger.
     */
    private void startStagger() {
        this.dropChannel();
        this.lockedSpot = null;
        this.startMove(NoelleMove.STAGGER);
        this.playSound(SoundEvents.GLASS_BREAK, 2.0f, 0.6f);
        this.playSound(SoundEvents.AMETHYST_CLUSTER_BREAK, 1.2f, 0.7f);
        particles(PACKED_CHIPS, this.position().add(0, 1.2, 0), 40, 0.5, 0.2);
        say("stagger");
    }

    public void onAttackLanded(LivingEntity target) {
        this.noteHit(target);
    }

    public void noteHit(LivingEntity target) {
        // Hits count only while awakened, outside pillar damage and the pillar move, and only on
        // the current target, or on anything if there is no target.
        if (!this.isAwakened() || this.suppressHits || this.getMove() == NoelleMove.PILLAR) return;
        LivingEntity current = this.getTarget();
        if (current != null && current != target) return;
        if (this.tickCount < this.hitGate) return;
        this.hitGate = this.tickCount + 10;
        // A hit on a different entity restarts the count for that entity.
        if (this.hitTarget == null || !this.hitTarget.equals(target.getUUID())) {
            this.hitTarget = target.getUUID();
            this.hitsLanded = 0;
        }
        if (this.hitsLanded < NoelleIcePillar.HITS_REQUIRED) this.hitsLanded++;
    }

    public boolean readyForPillar(LivingEntity target) {
        // The pillar also needs her below half health, so it is reserved for the later part of the
        // fight.
        return this.isAwakened() && this.hitsLanded >= NoelleIcePillar.HITS_REQUIRED && this.hitTarget != null && this.hitTarget.equals(target.getUUID()) && this.getHealth() < this.getMaxHealth() * 0.5f;
    }

    private DamageSource iceSource() {
        // If Snowgrave is learned, the damage is built by that skill as ice breath with zero
        // magicule and aura cost, so frost attacks spend no energy. Otherwise the vanilla freeze
        // source is used.
        Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(this).getSkill(TBSkills.SNOWGRAVE.get());
        if (instance.isPresent() && TBSkills.SNOWGRAVE.get() instanceof SnowgraveSkill skill) {
            DamageSource built = skill.createSource(instance.get(), this, TensuraDamageTypes.ICE_BREATH, -1);
            if (built instanceof TensuraDamageSource tensura) {
                tensura.tensura$setAbilityInstance(instance.get());
                tensura.tensura$setMagiculeCost(0.0);
                tensura.tensura$setAuraCost(0.0);
            }
            return built;
        }
        return this.damageSources().freeze();
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // A new name must show in the boss bar, so the cached focus is invalidated to force a
        // rebuild.
        this.postedFocus = Integer.MIN_VALUE;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Ability-testing actors never show a boss bar.
        if (!BossAbilityTesting.isActor(this)) this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    private void updateBossBar() {
        NoelleMove move = this.getMove();
        // The bar shows only with a target or while awakening. Its colour is yellow while
        // staggered, white once awakened and blue otherwise.
        this.bossEvent.setVisible(this.getTarget() != null || move == NoelleMove.AWAKEN);
        this.bossEvent.setProgress(this.getMaxHealth() <= 0 ? 0.0f : this.getHealth() / this.getMaxHealth());
        boolean staggered = move == NoelleMove.STAGGER;
        this.bossEvent.setColor(staggered ? BossEvent.BossBarColor.YELLOW : (this.isAwakened() ? BossEvent.BossBarColor.WHITE : BossEvent.BossBarColor.BLUE));

        // A staggered boss shows 0% focus.
        int focusShown = staggered ? 0 : Math.round(this.focus);
        // The name component is rebuilt only when the rounded focus changes, not every tick.
        if (focusShown == this.postedFocus) return;
        this.postedFocus = focusShown;
        this.bossEvent.setName(Component.empty()
                .append(this.getDisplayName().copy())
                .append(Component.literal("  "))
                .append(Component.translatable("tensuraallthebosses.noelle.focus").withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" " + focusShown + "%").withStyle(ChatFormatting.AQUA)));
    }

    @Override
    public void tick() {
        super.tick();
        // Client-only work: counting ticks since the last move change and drawing cosmetic
        // effects.
        if (this.level().isClientSide()) {
            this.clientMoveTicks++;
            tickClientEffects();
        }
    }

    private void tickClientEffects() {
        // afterimages fade as they leave the frost step
        NoelleMove move = getMove();
        // Each frost-step tick pushes the current position to the front, keeping 6 at most.
        // Afterwards one entry is removed per tick until the trail is empty.
        if (move == NoelleMove.FROST_STEP) {
            afterimages.addFirst(this.position());
            if (afterimages.size() > 6) afterimages.removeLast();
        } else if (!afterimages.isEmpty()) {
            afterimages.removeLast();
        }

        if (!isAwakened() || move == NoelleMove.AWAKEN) return;
        // Idle snowflakes appear every third tick on a random point of a 0.45-block circle, at a
        // random height between 0.3 and 1.7.
        if ((this.tickCount % 3) != 0) return;
        double ang = this.random.nextDouble() * Math.PI * 2;
        this.level().addParticle(
                ParticleTypes.SNOWFLAKE,
                this.getX() + Math.cos(ang) * 0.45,
                this.getY() + 0.3 + this.random.nextDouble() * 1.4,
                this.getZ() + Math.sin(ang) * 0.45,
                0.0, -0.02, 0.0);
    }

    @Override
    protected void customServerAiStep() {
        // Ability-testing actors skip the whole server step; tickAbilityTest drives them instead.
        if (BossAbilityTesting.isActor(this)) return;
        super.customServerAiStep();

        if (this.staggerImmunity > 0) this.staggerImmunity--;
        if (this.spikeCooldown > 0) this.spikeCooldown--;
        if (this.ringCooldown > 0) this.ringCooldown--;
        if (this.shockCooldown > 0) this.shockCooldown--;
        if (this.stepCooldown > 0) this.stepCooldown--;
        if (this.hailCooldown > 0) this.hailCooldown--;
        if (this.speechCooldown > 0) this.speechCooldown--;
        // Idle delay only runs out while no move is active.
        if (this.idleDelay > 0 && !this.isBusy()) this.idleDelay--;

        // After more than 50 ticks unhurt, focus regains 0.5 per tick, outside stagger. That is 10
        // per second, so a full refill from 0 takes 200 ticks.
        if (++this.ticksSinceHurt > 50 && this.getMove() != NoelleMove.STAGGER) {
            this.focus = Math.min(MAX_FOCUS, this.focus + 0.5f);
        }

        // These maintenance steps run every tick but mostly do work only until done or on their
        // own periods.
        this.ensureSkills();
        this.ensureDefenses();
        this.refillPool();
        this.takeRingFromInventory();

        LivingEntity target = this.getTarget();
        if (target == null) {
            this.noTargetTicks++;
            // slow regeneration after ten seconds without a target
            if (this.noTargetTicks > 200 && this.tickCount % 20 == 0 && this.getHealth() < this.getMaxHealth()) {
                this.heal(this.getMaxHealth() * 0.005f);
            }
        } else if (!target.isAlive() || !EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target) || this.distanceToSqr(target) > 64 * 64) {
            this.setTarget(null);
        } else {
            this.noTargetTicks = 0;
            // The engage line is said once per boss, to the first player target, and the greeted
            // flag is saved with the entity.
            if (!this.greeted && target instanceof Player) {
                this.greeted = true;
                this.say("engage");
            }
        }

        if (this.tickCount % 20 == 0) {
            // Separate from the no-target regeneration: after 100 ticks unhurt she heals 0.8% of
            // max health per second, or 1.2% once awakened. That is 12.8 per second at 1600.
            if (this.ticksSinceHurt > 100 && this.getHealth() < this.getMaxHealth()) {
                this.heal(this.getMaxHealth() * (this.isAwakened() ? 0.012f : 0.008f));
            }
            if (!this.isAwakened()) this.keepGradedResistsPassive();
        }

        // Being vine-bound cancels any held spell.
        if (this.channeling != null && BossSupport.isVineBound(this)) {
            this.dropChannel();
            particles(ParticleTypes.SMOKE, this.position().add(0, 1.4, 0), 6, 0.2, 0.01);
        }
        // The channel is resolved before the move ticks, so a spell released this tick lets
        // tickCasting end CAST or HEAL in the same tick. checkPhase comes before tickMove so a new
        // phase shift runs its t = 0 step at once.
        this.tickChannel();
        this.tickStrikes();
        this.checkPhase();
        this.tickMove();
        this.updateBossBar();
    }

    private void checkPhase() {
        if (this.isDeadOrDying()) return;
        NoelleMove move = this.getMove();
        if (move == NoelleMove.AWAKEN || move == NoelleMove.PHASE_SHIFT) return;
        float fraction = this.getHealth() / this.getMaxHealth();
        // Thresholds at two thirds and one third of health. For example, 1000 of 1600 is 0.625,
        // which is phase 1. One large hit can jump straight from 0 to 2.
        int phase = fraction > 0.66f ? 0 : fraction > 0.33f ? 1 : 2;
        // Phases only advance, so healing back above a threshold never repeats a shift.
        if (phase <= this.getPhase()) return;

        this.entityData.set(PHASE, phase);
        this.dropChannel();
        this.startMove(NoelleMove.PHASE_SHIFT);
        this.say(phase == 1 ? "phase_two" : "phase_three");
    }

    public void startMove(NoelleMove move) {
        // Every move change goes through here, so telemetry, the synced id and both clocks stay in
        // step.
        BattleTelemetry.move(this, move);
        this.entityData.set(MOVE, move.id());
        this.moveTick = 0;
        this.entityData.set(MOVE_CLOCK, 0);
        // NONE, RECOVER and CAST keep their navigation so kite can move her while recovering or
        // casting. Every other move halts pathing.
        if (move != NoelleMove.NONE && move != NoelleMove.RECOVER && move != NoelleMove.CAST) {
            this.getNavigation().stop();
        }
    }

    private void recover(int baseTicks) {
        // Scaled by phase and never below 1 tick. Horizontal momentum is cleared so she stands
        // still.
        this.recoverDuration = Math.max(1, Math.round(baseTicks * RECOVERY_SCALE[this.getPhase()]));
        this.entityData.set(RECOVERY_TICKS, this.recoverDuration);
        this.getNavigation().stop();
        this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
        this.startMove(NoelleMove.RECOVER);
    }

    public int getIdleDelay() {
        return this.idleDelay;
    }

    public NoelleMove getLastAttack() {
        return this.lastAttack;
    }

    public boolean isFodder(LivingEntity target) {
        return BossSupport.isFodder(target);
    }

    public boolean canSpikes() {
        return this.spikeCooldown <= 0;
    }

    public boolean canRing() {
        return this.ringCooldown <= 0;
    }

    public boolean canShock() {
        if (this.shockCooldown > 0) return false;
        Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(this).getSkill(TBSkills.SNOWGRAVE.get());
        return instance.isPresent() && !instance.get().onCoolDown(0);
    }

    public boolean canStep() {
        return this.stepCooldown <= 0;
    }

    public boolean canHail() {
        return this.isAwakened() && this.hailCooldown <= 0;
    }

    public boolean wantsHeal() {
        if (BossSupport.isVineBound(this)) return false;
        float fraction = this.getHealth() / this.getMaxHealth();
        // Full recovery is wanted below 35% health when ready; ordinary healing below 50%. Vine
        // binding blocks both.
        return (fraction < 0.35f && this.ready(Cast.FULL_RECOVERY)) || (fraction < 0.5f && this.ready(Cast.HEALING));
    }

    public boolean hasSpellReady(float distance) {
        if (BossSupport.isVineBound(this)) return false;
        // Peeks without consuming, so the rotation index is left alone.
        return this.nextSpell(distance, false) != null;
    }

    public void setFodderStrike(boolean fodderStrike) {
        this.fodderStrike = fodderStrike;
    }

    /**
     * Turns toward the target first, with a fast turn of up to 40 degrees. CAST and HEAL return
     * false without starting a move when nothing can be fired. Other attacks set their cooldown,
     * which shrinks each phase, and start. For example, spikes wait 70, 55 or 40 ticks.
     */
    public boolean beginMove(NoelleMove move, LivingEntity target, float distance) {
        this.faceTowards(target.position(), true);
        switch (move) {
            case CAST -> {
                Cast spell = this.nextSpell(distance, true);
                if (spell == null || !this.fire(spell)) return false;
                this.startMove(NoelleMove.CAST);
            }
            case HEAL -> {
                float fraction = this.getHealth() / this.getMaxHealth();
                // Full recovery is chosen under 35% health when ready, otherwise plain healing,
                // whether or not healing is ready.
                Cast heal = (fraction < 0.35f && this.ready(Cast.FULL_RECOVERY)) ? Cast.FULL_RECOVERY : Cast.HEALING;
                this.setXRot(-90);
                if (!this.fire(heal)) return false;
                this.startMove(NoelleMove.HEAL);
            }
            case FROST_SPIKES -> {
                this.spikeCooldown = 70 - 15 * this.getPhase();
                this.startMove(move);
            }
            case GLACIAL_RING -> {
                this.ringCooldown = 220 - 50 * this.getPhase();
                this.startMove(move);
            }
            case ICE_SHOCK -> {
                // The ice shock waits 160, 140 or 120 ticks by phase before awakening, and 110, 90
                // or 70 after.
                this.shockCooldown = (this.isAwakened() ? 110 : 160) - 20 * this.getPhase();
                this.shockTarget = target;
                this.startMove(move);
            }
            case FROST_STEP -> {
                this.stepCooldown = 90 - 15 * this.getPhase();
                this.startFrostStep(target);
            }
            case HAIL -> {
                this.hailCooldown = 150 - 20 * this.getPhase();
                this.startMove(move);
            }
            case PILLAR -> this.beginIcePillar(target);
            default -> this.startMove(move);
        }
        // A frost step does not replace the last attack, so the combat goal still sees the real
        // previous attack.
        if (move != NoelleMove.FROST_STEP) this.lastAttack = move;
        return true;
    }

    private void tickMove() {
        NoelleMove move = this.getMove();
        if (move == NoelleMove.NONE) return;
        // Handlers get the tick number from before the increment, starting at 0, while the synced
        // clock gets the new count.
        int t = this.moveTick++;
        this.entityData.set(MOVE_CLOCK, this.moveTick);
        LivingEntity target = this.getTarget();
        if (target != null && !target.isAlive()) target = null;
        switch (move) {
            case CAST, HEAL -> tickCasting(t, target, move);
            case FROST_SPIKES -> tickSpikes(t, target);
            case GLACIAL_RING -> tickGlacialRing(t);
            case ICE_SHOCK -> tickIceShock(t);
            case FROST_STEP -> tickFrostStep(t);
            case HAIL -> tickHail(t, target);
            case PILLAR -> tickPillar(t, target);
            case STAGGER -> tickStagger(t);
            case PHASE_SHIFT -> tickPhaseShift(t);
            case AWAKEN -> tickAwaken(t);
            default -> {
            }
        }
        // A handler that switched moves itself, for example tickCasting finishing early, must not
        // be finished a second time.
        if (this.getMove() != move) return;
        // Recovery uses its own scaled length. A duration of 0 or less means the move ends only
        // when its handler switches it. With duration 20, handlers see t from 0 to 19 and the move
        // finishes on that last tick.
        int duration = move == NoelleMove.RECOVER ? this.recoverDuration : move.duration();
        if (duration <= 0 || this.moveTick < duration) return;
        this.finishMove(move);
    }

    private void finishMove(NoelleMove move) {
        switch (move) {
            // Most attacks chain into a recovery of fixed base length. Frost step, stagger,
            // awakening and recovery itself return to NONE instead.
            case CAST, HEAL -> this.recover(8);
            case FROST_SPIKES -> this.recover(this.fodderStrike ? 6 : 10);
            case GLACIAL_RING -> this.recover(20);
            case ICE_SHOCK -> this.recover(8);
            case FROST_STEP -> {
                this.idleDelay = 4;
                this.startMove(NoelleMove.NONE);
            }
            case HAIL -> this.recover(10);
            case PILLAR -> this.recover(24);
            case STAGGER -> {
                // Leaving a stagger refills focus and grants 240 ticks in which damage wears no
                // focus.
                this.focus = MAX_FOCUS;
                this.staggerImmunity = 240;
                this.startMove(NoelleMove.NONE);
            }
            case AWAKEN -> {
                this.finishAwakening();
                this.startMove(NoelleMove.NONE);
            }
            case RECOVER -> {
                this.idleDelay = IDLE_GAP[this.getPhase()];
                this.startMove(NoelleMove.NONE);
            }
            default -> this.startMove(NoelleMove.NONE);
        }
    }

    private Vec3 horizontalForward() {
        // Unit vector pointing where she faces, with zero pitch.
        return Vec3.directionFromRotation(0, this.getYRot());
    }

    private void faceTowards(Vec3 point, boolean swift) {
        double dx = point.x - this.getX();
        double dz = point.z - this.getZ();
        // Points closer than 0.6 blocks horizontally (0.36 squared) are ignored to avoid spinning.
        if (dx * dx + dz * dz < 0.36) return;
        // atan2 minus 90 turns a math angle into entity yaw. Each call turns at most 40 degrees
        // (swift) or 14, so a 100-degree turn takes three swift calls. Pitch eases back toward
        // level.
        float target = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
        float limit = swift ? 40f : 14f;
        float signed = Mth.clamp(Mth.wrapDegrees(target - this.getYRot()), -limit, limit);
        float yaw = Mth.wrapDegrees(this.getYRot() + signed);
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        this.setXRot(this.getXRot() * 0.4f);
    }

    /**
     * Unlike faceTowards, this snaps yaw and pitch straight to the target's eyes. It is used right
     * before a spell is released.
     */
    private void aimAt(LivingEntity target) {
        Vec3 to = target.getEyePosition().subtract(this.getEyePosition());
        float yaw = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90f;
        float pitch = (float) -(Mth.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z)) * Mth.RAD_TO_DEG);
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        this.setXRot(pitch);
    }

    public void lookAt(LivingEntity target) {
        this.faceTowards(target.getEyePosition(), false);
    }

    private void faceTarget(@Nullable LivingEntity target) {
        if (target != null) this.faceTowards(target.position(), false);
    }

    private void particles(ParticleOptions particle, Vec3 at, int count, double spread, double speed) {
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(particle, at.x, at.y, at.z, count, spread, spread, spread, speed);
        }
    }

    private void sound(SoundEvent sound, float volume, float pitch) {
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * Starts half a block above the point and walks down at most 6 blocks until the block below
     * has collision, keeping x and z. If no floor is found, the result is 6 blocks down.
     */
    private Vec3 ground(Vec3 near) {
        BlockPos pos = BlockPos.containing(near.x, near.y + 0.5, near.z);
        for (int i = 0; i < 6; i++) {
            BlockPos below = pos.below();
            if (!this.level().getBlockState(below).getCollisionShape(this.level(), below).isEmpty()) break;
            pos = below;
        }
        return new Vec3(near.x, pos.getY(), near.z);
    }

    /**
     * A delayed ice eruption. Inner radius 0 gives a disc; a positive inner radius gives a ring.
     * It erupts once age reaches warmup. reach is the height of the hit column and can be raised
     * after creation.
     */
    private static final class FrostStrike {
        final Vec3 center;
        final float inner;
        final float outer;
        final int warmup;
        final float damage;
        final float healthFraction;
        final boolean quiet;
        float reach = 5.0f;
        int age;

        FrostStrike(Vec3 center, float inner, float outer, int warmup, float damage, float healthFraction, boolean quiet) {
            this.center = center;
            this.inner = inner;
            this.outer = outer;
            this.warmup = warmup;
            this.damage = damage;
            this.healthFraction = healthFraction;
            this.quiet = quiet;
        }

        /**
         * Widens the annulus by half the target's width. A 0.6-wide player at horizontal distance
         * 1.4 is still inside a 1.6 to 3.4 ring, since 1.4 is at least 1.3. Vertically, it accepts
         * from 1.5 below the center up to reach.
         */
        boolean contains(LivingEntity target) {
            double dx = target.getX() - this.center.x;
            double dz = target.getZ() - this.center.z;
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            double dy = target.getY() - this.center.y;
            double girth = target.getBbWidth() * 0.5;
            return horizontal <= this.outer + girth && horizontal >= this.inner - girth && dy > -1.5 && dy < this.reach;
        }
    }

    /**
     * Disc strikes are snapped to the ground and shown at once with a frost patch slightly larger
     * than the hit radius, lasting at least 4 ticks.
     */
    private FrostStrike frostStrike(Vec3 center, float radius, int warmup, float damageScale, float healthFraction, boolean quiet) {
        FrostStrike strike = new FrostStrike(this.ground(center), 0, radius, warmup, this.iceDamage() * damageScale, healthFraction, quiet);
        this.strikes.add(strike);
        BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.FROST_PATCH, BossEffectEntity.Material.FROST, strike.center.add(0, 0.07, 0), radius * 1.15f, radius * 1.15f, 0xa2eeff, Math.max(4, warmup)).power(0.6f);
        return strike;
    }

    /**
     * Rings use the given center as is and get no frost patch; their warning comes only from
     * drawStrikeWarning.
     */
    private void frostRing(Vec3 center, float inner, float outer, int warmup, float damageScale, float healthFraction, boolean quiet) {
        this.strikes.add(new FrostStrike(center, inner, outer, warmup, this.iceDamage() * damageScale, healthFraction, quiet));
    }

    private void tickStrikes() {
        if (this.strikes.isEmpty() || !(this.level() instanceof ServerLevel server)) return;
        // Age is read before incrementing. Ages 0 to warmup - 1 draw the warning on even ticks,
        // and the next tick erupts and removes the strike. A 16-tick warmup therefore erupts on
        // the strike's 17th tick.
        this.strikes.removeIf(strike -> {
            int age = strike.age++;
            if (age < strike.warmup) {
                if ((age % 2) == 0) this.drawStrikeWarning(server, strike, age / (float) strike.warmup);
                return false;
            }
            this.erupt(server, strike);
            return true;
        });
    }

    private void drawStrikeWarning(ServerLevel server, FrostStrike strike, float progress) {
        // The warning switches to the brighter dust after 65% of the warmup. Point count is the
        // radius times 5, clamped to 10..48.
        DustParticleOptions dust = progress > 0.65f ? FROST_HOT : FROST_DUST;
        float r = strike.outer;
        int points = Mth.clamp((int) (r * 5), 10, 48);
        double y = strike.center.y + 0.08;
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2 * i / points;
            server.sendParticles(dust, strike.center.x + Math.cos(angle) * r, y, strike.center.z + Math.sin(angle) * r, 1, 0, 0, 0, 0);
            if (strike.inner > 0 && (i % 2) == 0) {
                server.sendParticles(dust, strike.center.x + Math.cos(angle) * strike.inner, y, strike.center.z + Math.sin(angle) * strike.inner, 1, 0, 0, 0, 0);
            }
        }
        if (strike.inner <= 0 && progress > 0.5f) {
            server.sendParticles(ParticleTypes.SNOWFLAKE, strike.center.x, y + 0.2, strike.center.z, 3, r * 0.4, 0.05, r * 0.4, 0.01);
        }
    }

    private void erupt(ServerLevel server, FrostStrike strike) {
        Vec3 c = strike.center;
        // Discs raise one column, capped at 10 high, plus an impact. Rings raise 12 columns spaced
        // 30 degrees apart on the ring's mid radius.
        if (strike.inner <= 0) {
            float height = Math.min(10f, strike.reach);
            BossEffectEntity.emit(server, BossEffectEntity.Shape.ICE_COLUMN, BossEffectEntity.Material.FROST, c.add(0, height / 2f, 0), Math.max(0.8f, strike.outer), height / 2f + 0.35f, 0xa6eeff, 22);
            BossEffectEntity.emit(server, BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.FROST, c.add(0, 0.7, 0), strike.outer * 1.8f, strike.outer * 1.8f, 0xc5f4ff, 16);
        } else {
            double mid = (strike.inner + strike.outer) * 0.5;
            for (int i = 0; i < 12; i++) {
                double a = i * Math.PI / 6;
                BossEffectEntity.emit(server, BossEffectEntity.Shape.ICE_COLUMN, BossEffectEntity.Material.FROST, c.add(Math.cos(a) * mid, 1.3, Math.sin(a) * mid), 0.6f, 1.4f, 0xa6eeff, 18).power(0.7f);
            }
        }
        if (strike.inner > 0) {
            int points = Mth.clamp((int) (strike.outer * 3f), 10, 40);
            double mid = (strike.inner + strike.outer) * 0.5;
            for (int i = 0; i < points; i++) {
                double a = Math.PI * 2 * i / points;
                double x = c.x + Math.cos(a) * mid;
                double z = c.z + Math.sin(a) * mid;
                server.sendParticles(ICE_CHIPS, x, c.y + 0.6, z, 3, 0.2, 0.5, 0.2, 0.15);
                if ((i % 3) == 0) server.sendParticles(ParticleTypes.SNOWFLAKE, x, c.y + 1.0, z, 2, 0.1, 0.4, 0.1, 0.05);
            }
        } else {
            server.sendParticles(ICE_CHIPS, c.x, c.y + 0.8, c.z, 30, strike.outer * 0.4, 0.8, strike.outer * 0.4, 0.2);
            server.sendParticles(ParticleTypes.SNOWFLAKE, c.x, c.y + 1.2, c.z, 16, strike.outer * 0.3, 0.9, strike.outer * 0.3, 0.06);
            server.sendParticles(ParticleTypes.CLOUD, c.x, c.y + 0.3, c.z, 6, strike.outer * 0.3, 0.1, strike.outer * 0.3, 0.02);
        }
        if (!strike.quiet) {
            server.playSound(null, c.x, c.y, c.z, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.0f, 0.7f + this.random.nextFloat() * 0.3f);
            server.playSound(null, c.x, c.y, c.z, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.HOSTILE, 1.2f, 0.6f);
        }

        // The search box pads 1 block past the outer radius so that contains, which counts entity
        // width, makes the final decision.
        AABB box = new AABB(c.x - strike.outer - 1, c.y - 1.5, c.z - strike.outer - 1, c.x + strike.outer + 1, c.y + strike.reach, c.z + strike.outer + 1);
        // Tall strikes such as hail, with reach 9, also trail chips down the column every 1.2
        // blocks.
        if (strike.reach > 6) {
            for (double y = strike.reach; y > 0.5; y -= 1.2) {
                server.sendParticles(ICE_CHIPS, c.x, c.y + y, c.z, 1, 0.1, 0.1, 0.1, 0);
            }
        }
        for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class, box, this::canStrike)) {
            if (!strike.contains(victim)) continue;
            // Total damage is the strike's flat damage plus a share of the victim's health taken
            // from healthFraction.
            float amount = strike.damage + BossSupport.healthShare(victim, strike.healthFraction);
            if (this.isAwakened() && victim instanceof FloweryEntity flowery) flowery.addFrost(20f);
            // Knock-up, 40 ticks of Slowness II and 60 freeze ticks apply only when the hurt call
            // succeeds. Freeze ticks stop one short of the freeze threshold.
            if (victim.hurt(this.iceSource(), amount)) {
                victim.push(0, 0.45, 0);
                victim.hurtMarked = true;
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, true, true), this);
                victim.setTicksFrozen(Math.min(victim.getTicksRequiredToFreeze() - 1, victim.getTicksFrozen() + 60));
            }
        }
    }

    /**
     * Shared filter for every area attack. It checks subordinate rules first, then skips herself,
     * dead or unattackable entities, allies, and creative or spectator players.
     */
    private boolean canStrike(LivingEntity entity) {
        if (!this.permitsSubordinateAttack(entity)) return false;
        if (entity == this || !entity.isAlive() || !entity.attackable()) return false;
        if (this.isAlliedTo(entity)) return false;
        return EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity);
    }

    private void tickCasting(int t, @Nullable LivingEntity target, NoelleMove move) {
        // Healing looks straight up; casting keeps turning toward the target.
        if (move == NoelleMove.HEAL) {
            this.setXRot(-90);
            this.yHeadRot = this.getYRot();
        } else if (target != null) {
            this.faceTarget(target);
        }
        // Every third tick, three motes circle at 120-degree spacing while snow rises above her.
        if (this.level() instanceof ServerLevel server && (t % 3) == 0) {
            double angle = t * 0.35;
            for (int i = 0; i < 3; i++) {
                double a = angle + i * (Math.PI * 2 / 3);
                server.sendParticles(move == NoelleMove.HEAL ? ParticleTypes.HAPPY_VILLAGER : FROST_DUST, this.getX() + Math.cos(a) * 1.1, this.getY() + 0.1, this.getZ() + Math.sin(a) * 1.1, 1, 0, 0, 0, 0);
            }
            server.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY() + 1.4, this.getZ(), 2, 0.3, 0.3, 0.3, 0.01);
        }
        // A null channel means tickChannel released or cleared the spell, so the move ends and
        // recovery begins. A channel held past CAST_TIMEOUT is dropped instead.
        if (this.channeling == null) {
            this.finishMove(move);
        } else if (t > CAST_TIMEOUT) {
            this.dropChannel();
            this.finishMove(move);
        }
    }

    private void tickIceShock(int t) {
        LivingEntity target = this.shockTarget;
        if (target != null && !target.isAlive()) target = null;
        if (target != null) this.faceTarget(target);
        if (t == 0) sound(TensuraSoundEvents.CAST_ICE.get(), 1.2f, 1.3f);
        if (target == null) return;

        // The telegraph follows the target for 10 ticks, then locks. Sidestepping out of the
        // locked spot during ticks 10 to 16 makes the shock fail.
        if (t < 10) this.lockedSpot = target.position();
        Vec3 spot = this.lockedSpot == null ? target.position() : this.lockedSpot;
        if (t < 16 && (t % 4) == 0) {
            BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.FROST_PATCH, BossEffectEntity.Material.FROST, spot.add(0, 0.08, 0), 2.2f, 2.2f, t >= 10 ? 0xe4fcff : 0x7fdfff, 5).power(0.55f);
        }
        if (t < 16 && (t % 2) == 0 && this.level() instanceof ServerLevel server) {
            // The circle shrinks from 1.6 by 0.06 per step while rising 0.08 per tick, ending at
            // radius 0.76 by t = 14.
            float r = 1.6f - t * 0.06f;
            for (int i = 0; i < 10; i++) {
                double a = Math.PI * 2 * i / 10 + t * 0.2;
                server.sendParticles(t >= 10 ? FROST_HOT : FROST_DUST, spot.x + Math.cos(a) * r, spot.y + 0.1 + t * 0.08, spot.z + Math.sin(a) * r, 1, 0, 0, 0, 0);
            }
        }
        if (t == 10) sound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.4f, 1.5f);
        if (t != 16) return;

        this.lockedSpot = null;
        // At t = 16 the target must be within 2.2 blocks of the locked spot, or the shock fizzles
        // with snow and no cast.
        if (target.position().distanceToSqr(spot) > 2.2 * 2.2) {
            particles(ParticleTypes.SNOWFLAKE, spot.add(0, 0.8, 0), 20, 0.4, 0.04);
            sound(SoundEvents.POWDER_SNOW_BREAK, 1.2f, 0.8f);
            return;
        }

        Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(this).getSkill(TBSkills.SNOWGRAVE.get());
        // The shock is cast through Snowgrave, so it also needs the skill learned and off
        // cooldown.
        if (instance.isEmpty() || instance.get().onCoolDown(0)) return;
        this.aimAt(target);
        if (!(TBSkills.SNOWGRAVE.get() instanceof SnowgraveSkill skill)) return;
        if (!skill.castShock(instance.get(), this, target)) return;

        if (this.isAwakened() && target instanceof FloweryEntity flowery) flowery.freezeSolid(60);

        // cap the ice shock on nearby frozen entities to the hold time
        int hold = this.isAwakened() ? 60 : 40;
        for (LivingEntity frozen : this.level().getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(4), e -> e != this && e.hasEffect(TBEffects.ICE_SHOCK))) {
            MobEffectInstance existing = frozen.getEffect(TBEffects.ICE_SHOCK);
            if (existing != null && existing.getDuration() > hold) {
                frozen.removeEffect(TBEffects.ICE_SHOCK);
                frozen.addEffect(new MobEffectInstance(TBEffects.ICE_SHOCK, hold, 0, false, true, true), this);
            }
        }
    }

    private void tickSpikes(int t, @Nullable LivingEntity target) {
        this.faceTarget(target);
        if (t == 0) sound(TensuraSoundEvents.CAST_ICE.get(), 1.0f, 1.1f);
        if (target == null) return;
        // Fodder targets get a single smaller strike and no follow-ups.
        if (this.fodderStrike) {
            if (t == 4) this.frostStrike(target.position(), 1.4f, 10, 0.9f, 0.03f, false);
            return;
        }
        if (t == 4) this.frostStrike(target.position(), 1.7f, 16, 1.2f, 0.04f, false);
        // From phase 1 a second strike lands where the target will be after 14 ticks at its
        // current horizontal speed.
        if (t == 10 && this.getPhase() >= 1) {
            Vec3 lead = target.getDeltaMovement().multiply(1, 0, 1).scale(14);
            this.frostStrike(target.position().add(lead), 1.6f, 14, 1.0f, 0.035f, false);
        }
        // In phase 2, three more strikes land at random angles 2.8 blocks around the target. Only
        // the first plays the eruption sound.
        if (t == 14 && this.getPhase() >= 2) {
            for (int i = 0; i < 3; i++) {
                double a = this.random.nextDouble() * Math.PI * 2;
                Vec3 at = target.position().add(Math.cos(a) * 2.8, 0, Math.sin(a) * 2.8);
                this.frostStrike(at, 1.3f, 12, 0.8f, 0.03f, i > 0);
            }
        }
    }

    private void tickGlacialRing(int t) {
        // She stays nearly rooted while gathering.
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.2, 1, 0.2));
        if (t == 0) {
            this.say("ring");
            sound(TensuraSoundEvents.CAST_ICE.get(), 1.6f, 0.7f);
        }
        if (t < 10 && (t % 2) == 0) {
            particles(ParticleTypes.SNOWFLAKE, this.position().add(0, 0.2, 0), 6, 0.6, 0.02);
        }
        if (t != 10) return;

        sound(SoundEvents.GLASS_BREAK, 1.6f, 0.5f);
        particles(ICE_CHIPS, this.position().add(0, 0.2, 0), 30, 0.6, 0.15);
        Vec3 c = this.ground(this.position());
        // At t = 10, four rings (five in phase 2) spread out from her feet. Mid radii are 2.5,
        // 5.5, 8.5, 11.5 and 14.5, each 1.8 wide, with warmups 8, 13, 18, 23 and 28, so the ice
        // travels outward.
        int rings = 4 + (this.getPhase() >= 2 ? 1 : 0);
        for (int i = 0; i < rings; i++) {
            float mid = 2.5f + i * 3.0f;
            this.frostRing(c, mid - 0.9f, mid + 0.9f, 8 + i * 5, 1.0f, 0.03f, i > 0);
        }
    }

    private void startFrostStep(LivingEntity target) {
        // Leaps away from the target with a random 0.4 sideways bend, at 1.15 horizontal speed and
        // a small hop. If she stands on the target, she leaps backward.
        Vec3 away = this.position().subtract(target.position()).multiply(1, 0, 1);
        if (away.lengthSqr() < 1.0e-4) away = this.horizontalForward().reverse();
        away = away.normalize();
        Vec3 side = new Vec3(-away.z, 0, away.x).scale(this.random.nextBoolean() ? 0.4 : -0.4);
        Vec3 push = away.add(side).normalize().scale(1.15);
        this.startMove(NoelleMove.FROST_STEP);
        this.setDeltaMovement(push.x, 0.12, push.z);
        // The impulse and hurtMarked flags make the new velocity take effect and reach clients.
        this.hasImpulse = true;
        this.hurtMarked = true;
        sound(SoundEvents.POWDER_SNOW_STEP, 1.4f, 0.8f);
    }

    private void tickFrostStep(int t) {
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ICE_CHIPS, this.getX(), this.getY() + 0.05, this.getZ(), 2, 0.2, 0.02, 0.2, 0.02);
            if ((t % 2) == 0) server.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY() + 0.8, this.getZ(), 2, 0.2, 0.3, 0.2, 0.01);
        }
        this.faceTarget(this.getTarget());
    }

    private void tickHail(int t, @Nullable LivingEntity target) {
        this.faceTarget(target);
        if (t == 0) {
            this.say("hail");
            sound(TensuraSoundEvents.CAST_ICE.get(), 1.4f, 0.6f);
        }
        // From t = 6 to 30, every third tick (six, nine, up to thirty) drops a hailstone. That is
        // 9 in total, each within 1.5 blocks of the target. Only the first is loud.
        if (target == null || t < 6 || t > 30 || ((t - 6) % 3) != 0) return;
        Vec3 at = target.position().add((this.random.nextDouble() - 0.5) * 3.0, 0, (this.random.nextDouble() - 0.5) * 3.0);
        Vec3 ground = this.ground(at);
        FrostStrike strike = this.frostStrike(ground, 1.2f, 8, 0.85f, 0.03f, t != 6);
        // Hail hits up to 9 blocks high, not the default 5.
        strike.reach = 9.0f;
        if (this.level() instanceof ServerLevel server) {
            for (int i = 0; i < 5; i++) {
                server.sendParticles(ParticleTypes.SNOWFLAKE, ground.x, ground.y + 7 - i * 1.3, ground.z, 2, 0.1, 0.2, 0.1, 0.0);
            }
        }
    }

    private void beginIcePillar(LivingEntity target) {
        // Spending the pillar resets the hit count, so another pillar needs a full new set of
        // hits.
        this.hitsLanded = 0;
        this.lockedSpot = target.position();
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        // Clearing the speech cooldown guarantees the pillar line plays.
        this.speechCooldown = 0;
        this.say("pillar");
        this.faceTowards(target.position(), true);
        this.level().playSound(null, target.blockPosition(), TensuraSoundEvents.CAST_ICE.get(), SoundSource.HOSTILE, 1.4f, 0.6f);
        this.startMove(NoelleMove.PILLAR);
    }

    private void tickPillar(int t, @Nullable LivingEntity target) {
        this.getNavigation().stop();
        this.setDeltaMovement(this.getDeltaMovement().multiply(0, 1, 0));
        this.faceTarget(target);
        // The spot follows the target until tick 15, then freezes; the pillar erupts at tick 29.
        int lockAt = 15;
        if (target != null && t < lockAt) this.lockedSpot = target.position();
        if (t == lockAt) sound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.8f, 0.6f);
        Vec3 spot = this.lockedSpot;
        if (spot != null && (t % 4) == 0) {
            BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.FROST_PATCH, BossEffectEntity.Material.FROST, spot.add(0, 0.08, 0), 2.5f, 2.5f, t >= lockAt ? 0xe4fcff : 0x7fdfff, 5).power(0.6f);
        }
        if (spot != null && this.level() instanceof ServerLevel server && (t % 2) == 0) {
            DustParticleOptions dust = t >= lockAt ? FROST_HOT : FROST_DUST;
            float r = 2.5f;
            for (int i = 0; i < 16; i++) {
                double a = Math.PI * 2 * i / 16;
                server.sendParticles(dust, spot.x + Math.cos(a) * r, spot.y + 0.1, spot.z + Math.sin(a) * r, 1, 0, 0, 0, 0);
            }
            server.sendParticles(ParticleTypes.SNOWFLAKE, spot.x, spot.y + 0.2, spot.z, 8, 0.6, 0.1, 0.6, 0.01);
        }
        // If no spot was ever recorded, the pillar erupts at her own position.
        if (t == 29) this.eruptIcePillar(spot != null ? spot : this.position());
    }

    private void eruptIcePillar(Vec3 at) {
        this.lockedSpot = null;
        if (!(this.level() instanceof ServerLevel server)) return;
        BlockPos origin = BlockPos.containing(at.x, at.y, at.z);
        NoelleIcePillar.erupt(server, at);

        server.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y + 1.0, at.z, 80, 1.2, 3.0, 1.2, 0.08);
        server.sendParticles(ParticleTypes.WHITE_ASH, at.x, at.y + 1.0, at.z, 30, 0.8, 2.5, 0.8, 0.02);
        this.level().playSound(null, origin, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.6f, 0.5f);
        this.level().playSound(null, origin, SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 1.4f, 0.7f);

        AABB box = new AABB(at.x - 2.5, at.y, at.z - 2.5, at.x + 2.5, at.y + 8, at.z + 2.5);
        // The flag is cleared in finally so a failure while damaging cannot leave hit counting off
        // for good.
        this.suppressHits = true;
        try {
            for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, box, this::canStrike)) {
                float amount = NoelleIcePillar.damageFor(entity) * TBConfig.NOELLE_DAMAGE_MULTIPLIER.get().floatValue();
                // Zeroing invulnerability lets the pillar land even right after another hit.
                // Afterwards the normal 10-tick window is set.
                entity.invulnerableTime = 0;
                entity.hurt(this.iceSource(), amount);
                entity.invulnerableTime = 10;
            }
        } finally {
            this.suppressHits = false;
        }
    }

    private void tickStagger(int t) {
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.2, 1, 0.2));
        if ((t % 10) == 0) particles(ParticleTypes.SNOWFLAKE, this.position().add(0, 1.4, 0), 6, 0.3, 0.02);
    }

    private void tickPhaseShift(int t) {
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.2, 1, 0.2));
        if (t == 0) {
            EffectStorage.clearSeverance(this);
            // The effect list is copied because harmful effects are removed while iterating.
            for (MobEffectInstance effect : List.copyOf(this.getActiveEffects())) {
                if (!effect.getEffect().value().isBeneficial()) this.removeEffect(effect.getEffect());
            }
            sound(TensuraSoundEvents.CAST_ICE.get(), 1.8f, 0.5f);
            particles(CLOAK_DUST, this.position().add(0, 1.0, 0), 50, 0.8, 0.0);
        }
        if (t < 12 && (t % 2) == 0) particles(ParticleTypes.SNOWFLAKE, this.position().add(0, 1.0, 0), 10, 0.8, 0.05);
        if (t == 12) {
            Vec3 c = this.ground(this.position());
            // At t = 12 a close ring erupts and nearby entities are shoved outward. In phase 2 a
            // second, quiet ring covers 6 to 8 blocks.
            this.frostRing(c, 1.0f, 4.5f, 6, 0.8f, 0.03f, false);
            if (this.getPhase() >= 2) this.frostRing(c, 6.0f, 8.0f, 12, 0.8f, 0.03f, true);
            for (LivingEntity near : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(4), this::canStrike)) {
                Vec3 push = near.position().subtract(this.position()).multiply(1, 0, 1).normalize().scale(1.2);
                near.push(push.x, 0.3, push.z);
                near.hurtMarked = true;
            }
            sound(SoundEvents.GLASS_BREAK, 1.4f, 0.6f);
        }
    }

    @Override
    public void awaken(boolean instant) {
        // Server only, and only when canAwaken allows. Pending channels, strikes and locks are
        // cleared so nothing from the first form lands after the change.
        if (this.level().isClientSide() || !this.canAwaken()) return;
        this.dropChannel();
        this.strikes.clear();
        this.lockedSpot = null;
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.speechCooldown = 0;
        this.say("awaken");
        // Instant awakening skips the animation and applies the new form in the same call.
        if (instant) {
            this.finishAwakening();
            if (this.getMove() != NoelleMove.NONE) this.startMove(NoelleMove.NONE);
            return;
        }
        this.startMove(NoelleMove.AWAKEN);
        sound(TensuraSoundEvents.CAST_ICE.get(), 1.2f, 0.8f);
        sound(SoundEvents.POWDER_SNOW_BREAK, 1.0f, 0.6f);
    }

    private void tickAwaken(int t) {
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        if (!(this.level() instanceof ServerLevel server)) return;
        double x = this.getX();
        double y = this.getY();
        double z = this.getZ();
        // Build rises from 0 to 1 over 50 ticks, shrinking the spiral from 1.6 to 0.5 and raising
        // the snow count from 2 to 5.
        float build = Mth.clamp(t / 50f, 0f, 1f);
        double radius = 1.6 - build * 1.1;
        if ((t % 3) == 0) {
            for (int i = 0; i < 4; i++) {
                double a = t * 0.3 + i * (Math.PI / 2);
                server.sendParticles(CLOAK_DUST, x + Math.cos(a) * radius, y + ((t * 0.06 + i * 0.5) % 2.4), z + Math.sin(a) * radius, 1, 0.05, 0.05, 0.05, 0);
            }
        }
        if ((t % 2) == 0) {
            int flakes = (int) (2 + build * 3);
            server.sendParticles(ParticleTypes.SNOWFLAKE, x, y + 1.2, z, flakes, radius * 0.5, 1.2, radius * 0.5, 0.02);
        }
        if (t == 30) sound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.6f, 0.5f);
        // burst on the reveal frame
        if (t + 1 == AWAKEN_REVEAL) {
            server.sendParticles(ParticleTypes.SNOWFLAKE, x, y + 1.2, z, 40, 0.4, 0.8, 0.4, 0.35);
            server.sendParticles(ParticleTypes.WHITE_ASH, x, y + 1.2, z, 8, 0.6, 0.9, 0.6, 0.05);
            sound(SoundEvents.GLASS_BREAK, 1.6f, 0.6f);
            sound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.6f, 0.7f);
        }
    }

    private void finishAwakening() {
        // Awakened stats are applied after the flag so applyBody picks the awakened values, then
        // health is refilled to the new maximum.
        this.entityData.set(AWAKENED, true);
        this.setCustomName(Component.translatable("entity.tensuraallthebosses.noelle.awakened"));
        this.baseDefenses = false;
        this.applyBody();
        this.setHealth(this.getMaxHealth());
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) existence.setSpiritualHealth(this.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        // Spell cooldowns, shot gate, focus and phase all restart, so the second form goes through
        // its three phases again.
        Arrays.fill(this.readyAt, 0);
        this.shotReadyAt = 0;
        this.focus = MAX_FOCUS;
        this.entityData.set(PHASE, 0);
        this.postedFocus = Integer.MIN_VALUE;
    }

    private void takeRingFromInventory() {
        // Consumes one thorn ring from her own inventory and starts the awakening animation.
        if (!this.canAwaken()) return;
        for (int slot = 0; slot < this.inventory.getContainerSize(); slot++) {
            ItemStack stack = this.inventory.getItem(slot);
            if (stack.is(TBItems.THORN_RING.get())) {
                stack.shrink(1);
                this.awaken(false);
                return;
            }
        }
    }

    public void kite(LivingEntity target) {
        NoelleMove move = this.getMove();
        // While healing, vine-bound, or early in a recovery, she stands still.
        if (move == NoelleMove.HEAL || BossSupport.isVineBound(this) || (move == NoelleMove.RECOVER && !this.canResumeFootwork())) {
            this.getNavigation().stop();
            return;
        }

        this.lookAt(target);
        // During attacks other than CAST she holds position. A frost step keeps its leap momentum
        // instead of being stopped.
        if (move != NoelleMove.NONE && move != NoelleMove.CAST && move != NoelleMove.RECOVER) {
            if (move != NoelleMove.FROST_STEP) this.getNavigation().stop();
            return;
        }
        if (this.repathCooldown > 0) {
            this.repathCooldown--;
            return;
        }
        // A new destination is chosen at most every ninth call.
        this.repathCooldown = 8;

        double distance = this.distanceTo(target);
        Vec3 delta = target.position().subtract(this.position()).multiply(1, 0, 1);
        if (delta.lengthSqr() < 1.0e-4) delta = new Vec3(1, 0, 0);
        Vec3 forward = delta.normalize();
        Vec3 side = new Vec3(-forward.z, 0, forward.x);
        // The strafe side flips every 50 ticks.
        if ((this.tickCount / 50) % 2 == 0) side = side.scale(-1);

        Vec3 dest;
        // Under 5 blocks she backs off 3.5 and sidesteps 2.5; beyond 14 she closes 4.5; in between
        // she strafes 4 blocks.
        if (distance < 5.0) {
            dest = this.position().subtract(forward.scale(3.5)).add(side.scale(2.5));
        } else if (distance > 14.0) {
            dest = this.position().add(forward.scale(4.5));
        } else {
            dest = this.position().add(side.scale(4.0));
        }
        // slower footwork while casting
        double speed = (this.isAwakened() ? 1.0 : 0.85) * (move == NoelleMove.CAST ? 0.45 : 1.0);
        this.getNavigation().moveTo(dest.x, dest.y, dest.z, speed);
    }

    /**
     * Spell rotation. FREEZE and ICE_BLIZZARD appear twice, so they come up more often.
     */
    private static final Cast[] ROTATION = {Cast.FREEZE, Cast.ICE_BLIZZARD, Cast.SLEEP_MIST, Cast.BLIZZARD, Cast.RAIN, Cast.MEGIDDO, Cast.BREAKER, Cast.LANCE, Cast.FREEZE, Cast.SPEAR, Cast.ICE_BLIZZARD};

    @Nullable
    private Cast nextSpell(float distance, boolean consume) {
        // Searches from rotationIndex and wraps around, skipping BREAKER beyond 8 blocks,
        // SLEEP_MIST beyond 14, and anything not ready. When consuming, the index moves past the
        // chosen entry. For example, from index 0 with FREEZE not ready, ICE_BLIZZARD is picked
        // and the index becomes 2.
        for (int i = 0; i < ROTATION.length; i++) {
            int index = (this.rotationIndex + i) % ROTATION.length;
            Cast cast = ROTATION[index];
            if (cast == Cast.BREAKER && distance > 8) continue;
            if (cast == Cast.SLEEP_MIST && distance > 14) continue;
            if (!this.ready(cast)) continue;
            if (consume) this.rotationIndex = (index + 1) % ROTATION.length;
            return cast;
        }
        return null;
    }

    private boolean fire(Cast cast) {
        // If the hold cannot start, that spell is retried after 25 ticks rather than on every
        // attempt.
        if (!this.hold(skillOf(cast))) {
            this.readyAt[cast.ordinal()] = this.tickCount + 25;
            return false;
        }
        // Awakened gaps are 60% of normal, rounded down, so BLIZZARD goes from 50 ticks to 30.
        int gap = this.isAwakened() ? (int) (cast.gap * 0.6) : cast.gap;
        this.readyAt[cast.ordinal()] = this.tickCount + gap;
        // Spear and lance share one extra gate of 170 ticks, or 100 once awakened.
        if (cast == Cast.SPEAR || cast == Cast.LANCE) {
            this.shotReadyAt = this.tickCount + (this.isAwakened() ? 100 : 170);
        }
        return true;
    }

    private boolean ready(Cast cast) {
        if (this.tickCount < this.readyAt[cast.ordinal()]) return false;
        // Spear and lance need both their own gap and the shared shot gate.
        return (cast != Cast.SPEAR && cast != Cast.LANCE) || this.tickCount >= this.shotReadyAt;
    }

    private ManasSkill skillOf(Cast cast) {
        return switch (cast) {
            case BLIZZARD -> SpiritualMagics.BLIZZARD.get();
            case MEGIDDO -> SpiritualMagics.MEGIDDO.get();
            case FREEZE -> AspectualMagics.FREEZE.get();
            case HEALING -> AspectualMagics.HEALING.get();
            case FULL_RECOVERY -> AspectualMagics.FULL_RECOVERY.get();
            case SLEEP_MIST -> AspectualMagics.SLEEP_MIST.get();
            case SPEAR -> AspectualMagics.ICICLE_SPEAR.get();
            case RAIN -> AspectualMagics.ICICLE_RAIN.get();
            case LANCE -> AspectualMagics.ICICLE_LANCE.get();
            case ICE_BLIZZARD -> AspectualMagics.ICE_BLIZZARD.get();
            case BREAKER -> AspectualMagics.ICE_BREAKER.get();
            case HEALTHCARE -> AspectualMagics.HEALTHCARE.get();
        };
    }

    private boolean hold(ManasSkill skill) {
        if (skill == null) return false;
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        Optional<ManasSkillInstance> instance = storage.getSkill(skill);
        // The skill must be learned and not already ticking.
        if (instance.isEmpty() || TickingSkill.isTickingSkill(this, skill)) return false;

        IAbility ability = TensuraStorages.getAbilityFrom(this);
        // The spell is placed in ability slot 0 before being held at slot 0.
        if (ability != null) ability.setAbilitySlot(0, skill, 0);
        if (!storage.startHoldSkill(instance.get(), 0, 0)) return false;
        this.channeling = skill;
        return true;
    }

    private void tickChannel() {
        if (this.channeling == null) return;
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        Optional<ManasSkillInstance> instance = storage.getSkill(this.channeling);
        // If the held skill stopped ticking for any reason, the channel is simply forgotten.
        if (instance.isEmpty() || !TickingSkill.isTickingSkill(this, this.channeling)) {
            this.channeling = null;
            return;
        }

        // Casting time comes from the magic, with at least 1 tick. Held duration is read from the
        // matching held-skill entry.
        int needed = this.channeling instanceof Magic magic ? Math.max(1, magic.getCastingTime(instance.get(), this)) : 1;
        int held = 0;
        for (TickingSkill ticking : storage.getHeldSkills()) {
            if (ticking.matches(this.channeling, 0)) held = ticking.getDuration();
        }
        if (held < needed) return;

        LivingEntity target = this.getTarget();
        // She aims just before release so the spell leaves toward the target's eyes, or straight
        // up for a heal.
        if (this.getMove() == NoelleMove.HEAL) {
            this.setXRot(-90);
        } else if (target != null && target.isAlive()) {
            this.aimAt(target);
        }
        storage.handleSkillRelease(instance.get(), 0, 0, false);
        this.channeling = null;
    }

    private void dropChannel() {
        if (this.channeling == null) return;
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        // Removing the held entry without releasing it means the spell is never cast.
        storage.getHeldSkills().removeIf(ticking -> ticking.matches(this.channeling, 0));
        this.channeling = null;
    }

    private ManasSkill[] spells() {
        return new ManasSkill[]{
                SpiritualMagics.BLIZZARD.get(),
                SpiritualMagics.MEGIDDO.get(),
                AspectualMagics.FREEZE.get(),
                AspectualMagics.HEALING.get(),
                AspectualMagics.FULL_RECOVERY.get(),
                AspectualMagics.SLEEP_MIST.get(),
                AspectualMagics.ICICLE_SPEAR.get(),
                AspectualMagics.ICICLE_RAIN.get(),
                AspectualMagics.ICICLE_LANCE.get(),
                AspectualMagics.ICE_BLIZZARD.get(),
                AspectualMagics.ICE_BREAKER.get(),
                AspectualMagics.HEALTHCARE.get()
        };
    }

    private void ensureSkills() {
        // ICE_WALL is forgotten every 20 ticks, so it never stays in her skill list.
        if ((this.tickCount % 20) == 0) SkillAPI.getSkillsFrom(this).forgetSkill(AspectualMagics.ICE_WALL.getId(), null);
        if (this.skillsReady) return;
        boolean ready = true;
        // Every grant is attempted even if one fails. skillsReady becomes true only once all
        // succeed.
        for (ManasSkill spell : this.spells()) ready &= this.grant(spell);
        ready &= this.grant(TBSkills.SNOWGRAVE.get());
        this.skillsReady = ready;
    }

    private void ensureDefenses() {
        // Base attributes are reapplied every second.
        if ((this.tickCount % 20) == 0) this.applyBody();
        if (this.isAwakened()) {
            if (!this.awakenedDefenses) this.awakenedDefenses = this.applyAwakenedDefenses();
        } else if (!this.baseDefenses) {
            this.baseDefenses = this.applyBaseDefenses();
        }
    }

    private boolean applyBaseDefenses() {
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        // Base form: cold resistance is swapped for nullification, graded resistances are added
        // and kept passive, and the remaining resistances are granted toggled.
        storage.forgetSkill(ResistanceSkills.COLD_RESISTANCE.getId(), null);
        boolean ready = BossSupport.grantToggled(this, ResistanceSkills.COLD_NULLIFICATION.get());
        ready &= this.grant(ResistanceSkills.MAGIC_RESISTANCE.get());
        ready &= this.grant(ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.get());
        ready &= this.grant(ResistanceSkills.HEAT_RESISTANCE.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.ABNORMAL_CONDITION_RESISTANCE.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.PAIN_RESISTANCE.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.SPIRITUAL_ATTACK_RESISTANCE.get());
        this.keepGradedResistsPassive();
        return ready;
    }

    private boolean applyAwakenedDefenses() {
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        // Awakened form drops every graded resistance and grants nullification for each, plus
        // pierce and thermal nullification and spatial attack resistance.
        storage.forgetSkill(ResistanceSkills.MAGIC_RESISTANCE.getId(), null);
        storage.forgetSkill(ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.getId(), null);
        storage.forgetSkill(ResistanceSkills.ABNORMAL_CONDITION_RESISTANCE.getId(), null);
        storage.forgetSkill(ResistanceSkills.PAIN_RESISTANCE.getId(), null);
        storage.forgetSkill(ResistanceSkills.HEAT_RESISTANCE.getId(), null);
        storage.forgetSkill(ResistanceSkills.COLD_RESISTANCE.getId(), null);
        storage.forgetSkill(ResistanceSkills.SPIRITUAL_ATTACK_RESISTANCE.getId(), null);
        boolean ready = BossSupport.grantToggled(this, ResistanceSkills.COLD_NULLIFICATION.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.MAGIC_NULLIFICATION.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.PAIN_NULLIFICATION.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.HEAT_NULLIFICATION.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.PIERCE_NULLIFICATION.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.THERMAL_FLUCTUATION_NULLIFICATION.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get());
        ready &= BossSupport.grantToggled(this, ResistanceSkills.SPATIAL_ATTACK_RESISTANCE.get());
        return ready;
    }

    private void applyBody() {
        // Max health comes from config, times 1.5 once awakened. The other stats match
        // createAttributes for the base form.
        double health = TBConfig.NOELLE_MAX_HEALTH.get();
        if (this.isAwakened()) {
            BossSupport.setBase(this, Attributes.MAX_HEALTH, health * 1.5, true);
            BossSupport.setBase(this, Attributes.ARMOR, 16, false);
            BossSupport.setBase(this, Attributes.ARMOR_TOUGHNESS, 8, false);
            BossSupport.setBase(this, Attributes.KNOCKBACK_RESISTANCE, 0.7, false);
            BossSupport.setBase(this, Attributes.MOVEMENT_SPEED, 0.33, false);
            BossSupport.setBase(this, Attributes.FOLLOW_RANGE, 48, false);
            BossSupport.setBase(this, TensuraAttributes.CHANT_SPEED, 16, false);
            this.raiseSpiritual(5000, 250);
        } else {
            BossSupport.setBase(this, Attributes.MAX_HEALTH, health, true);
            BossSupport.setBase(this, Attributes.ARMOR, 12, false);
            BossSupport.setBase(this, Attributes.ARMOR_TOUGHNESS, 6, false);
            BossSupport.setBase(this, Attributes.KNOCKBACK_RESISTANCE, 0.5, false);
            BossSupport.setBase(this, Attributes.MOVEMENT_SPEED, 0.27, false);
            BossSupport.setBase(this, Attributes.FOLLOW_RANGE, 40, false);
            BossSupport.setBase(this, TensuraAttributes.CHANT_SPEED, 10, false);
            this.raiseSpiritual(2500, 100);
        }
    }

    private void raiseSpiritual(double max, double regen) {
        AttributeInstance pool = this.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        AttributeInstance rate = this.getAttribute(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION);
        // Only raises values. Raising the pool adds the same amount to current spiritual health,
        // capped at the new maximum. For example, going from 2500 to 5000 adds 2500. If the pool
        // was already at or above max, current health is untouched.
        double previous = pool == null ? 0 : pool.getBaseValue();
        if (pool != null && previous < max) pool.setBaseValue(max);
        if (rate != null && rate.getBaseValue() < regen) rate.setBaseValue(regen);
        if (pool != null && previous >= max) return;
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) existence.setSpiritualHealth(Math.min(max, existence.getSpiritualHealth() + (max - Math.max(previous, 0))));
    }

    private boolean grant(ManasSkill skill) {
        if (skill == null) return false;
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        if (storage.getSkill(skill).isEmpty() && !SkillHelper.learnSkill(this, skill, -1, null)) return false;
        storage.getSkill(skill).ifPresent(instance -> {
            int max = skill.getMaxMastery();
            if (max > 0) instance.setMastery(max);
        });
        return storage.getSkill(skill).isPresent();
    }

    private void refillPool() {
        // Runs every tick until an existence storage is found, then every 40 ticks. It sets the
        // energy maximums, tops current energy up to them, and keeps EP at least 80000.
        if (!this.poolReady || (this.tickCount % 40) == 0) {
            EnergyHelper.setMaxMagicule(this, 400000);
            EnergyHelper.setMaxAura(this, 200000);
            IExistence existence = TensuraStorages.getExistenceFrom(this);
            if (existence != null) {
                existence.setMagicule(Math.max(existence.getMagicule(), 400000));
                existence.setAura(Math.max(existence.getAura(), 200000));
                if (existence.getEP() < 80000) existence.setEP(80000);
                this.poolReady = true;
            }
        }
    }

    private void say(String line) {
        // Phase, awaken, pillar and death lines ignore the 100-tick cooldown. Any line spoken
        // resets it.
        boolean important = line.startsWith("phase") || line.equals("awaken") || line.equals("pillar") || line.equals("death");
        if (this.speechCooldown > 0 && !important) return;
        this.speechCooldown = 100;
        BossSupport.say(this, "tensuraallthebosses.noelle.line." + line, ChatFormatting.AQUA, ChatFormatting.WHITE, 32);
    }

    @Override
    public void die(DamageSource cause) {
        // Held spells and pending strikes are cleared before death so nothing fires afterward.
        if (!this.level().isClientSide()) {
            this.dropChannel();
            this.strikes.clear();
        }
        super.die(cause);
        // The death line and bar removal happen only if the parent actually marked her dead.
        if (!this.level().isClientSide() && this.dead) {
            this.speechCooldown = 0;
            this.say("death");
            this.bossEvent.removeAllPlayers();
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        if (!this.level().isClientSide()) this.bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    /**
     * Spell keys with the ticks each must wait after firing before it can be chosen again.
     */
    private enum Cast {
        BLIZZARD(50),
        MEGIDDO(60),
        FREEZE(40),
        HEALING(200),
        FULL_RECOVERY(600),
        SLEEP_MIST(70),
        SPEAR(200),
        RAIN(50),
        LANCE(200),
        ICE_BLIZZARD(50),
        BREAKER(45),
        HEALTHCARE(120);

        final int gap;

        Cast(int gap) {
            this.gap = gap;
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("Awakened", this.isAwakened());
        // Awakening in progress is saved as its own flag; on load it counts as awakened.
        compound.putBoolean("Awakening", getMove() == NoelleMove.AWAKEN);
        compound.putInt("NoellePhase", this.getPhase());
        compound.putFloat("Focus", this.focus);
        compound.putBoolean("Greeted", this.greeted);
        compound.putInt("HitsLanded", this.hitsLanded);
        if (this.hitTarget != null) compound.putString("HitTarget", this.hitTarget.toString());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Any of the awakened, awakening or positive AwakenTicks keys loads her awakened. The move
        // itself is not restored.
        boolean awakened = compound.getBoolean("Awakened") || compound.getBoolean("Awakening") || compound.getInt("AwakenTicks") > 0;
        this.entityData.set(AWAKENED, awakened);
        // Clamped because phase indexes the per-phase arrays.
        this.entityData.set(PHASE, Mth.clamp(compound.getInt("NoellePhase"), 0, 2));
        // Without a saved focus value, the current focus is kept.
        if (compound.contains("Focus")) this.focus = compound.getFloat("Focus");
        this.greeted = compound.getBoolean("Greeted");
        this.hitsLanded = compound.getInt("HitsLanded");
        String recordedTarget = compound.getString("HitTarget");
        try {
            // An empty or malformed UUID string leaves no hit target.
            this.hitTarget = recordedTarget.isEmpty() ? null : UUID.fromString(recordedTarget);
        } catch (IllegalArgumentException ignored) {
            this.hitTarget = null;
        }
        // An awakened boss without a custom name gets the awakened name back, and then attributes
        // for that form.
        if (awakened && !this.hasCustomName()) this.setCustomName(Component.translatable("entity.tensuraallthebosses.noelle.awakened"));
        this.applyBody();
        this.postedFocus = Integer.MIN_VALUE;
    }

    /**
     * Testing hook that runs only the combat pieces, with no targeting, regeneration, phase checks
     * or boss bar.
     */
    public void tickAbilityTest() {
        this.ensureSkills();
        this.refillPool();
        this.tickChannel();
        this.tickStrikes();
        this.tickMove();
    }

    /**
     * Lets strikes already placed finish after a test ends; hasResidualEffects reports whether any
     * remain.
     */
    public void tickResidualEffects() {
        this.tickStrikes();
    }

    public boolean hasResidualEffects() {
        return !this.strikes.isEmpty();
    }

    public void prepareAbilityTest() {
        this.ensureSkills();
        this.ensureDefenses();
        this.refillPool();
        this.setHealth(this.getMaxHealth());
    }

    @Override
    public boolean saveAsPassenger(CompoundTag compound) {
        // Testing actors are never saved and cannot be picked or pushed.
        return !BossAbilityTesting.isActor(this) && super.saveAsPassenger(compound);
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
        return this.getMove() == NoelleMove.AWAKEN;
    }

    @Override
    protected void cancelSubordinateCombat() {
        // Cancelling is ignored mid-awakening. Otherwise channels, strikes and locks are cleared
        // and any move is ended.
        if (this.isSubordinateTransforming()) return;
        this.dropChannel();
        this.strikes.clear();
        this.lockedSpot = null;
        if (this.getMove() != NoelleMove.NONE) this.startMove(NoelleMove.NONE);
    }

}
