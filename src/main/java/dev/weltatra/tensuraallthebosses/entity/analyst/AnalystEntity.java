/*
 * Runs a spell-casting boss mob that studies its current target, copies magic the target holds or
 * has learned, and picks spells by scoring them against the target's defenses and a per-target
 * combat memory. Each server tick, tick() keeps the skill loadout, health and boss bar current,
 * counts down the awakening, advances the study, tries to sidestep incoming projectiles and
 * releases finished channels through tickChannels(). The inner CombatGoal handles movement and
 * starts casts with startCast(), which fills the channel slots that tickChannels() later releases
 * and cancelCast() clears. Casting, study, recovery and dodging all share the channels arrays,
 * castTarget, recovery and the per-spell readyAt ticks. Awakening, triggered by an enchanted book,
 * raises health and chant speed, adds the Mathematician skill and unlocks a second simultaneous
 * channel.
 */
package dev.weltatra.tensuraallthebosses.entity.analyst;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossSubordinateEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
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
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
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
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Boss entity whose combat state lives mostly in server-side fields; only the values clients need
 * for rendering and the boss bar are mirrored through the synced data keys below.
 */
public class AnalystEntity extends BossSubordinateEntity implements AwakenableBoss {
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(AnalystEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Ordinal of the first occupied channel slot, or -1 when nothing is channeling; castingSpell()
     * maps it back and treats any out-of-range value as no spell.
     */
    private static final EntityDataAccessor<Integer> CAST = SynchedEntityData.defineId(AnalystEntity.class, EntityDataSerializers.INT);
    /**
     * Countdown of the awakening animation, set to 60 by awaken(); any value above zero means the
     * mob is mid-awakening.
     */
    private static final EntityDataAccessor<Integer> AWAKEN_TICKS = SynchedEntityData.defineId(AnalystEntity.class, EntityDataSerializers.INT);
    /**
     * Copy of the server-only recovery counter so recoveryLeft() can report it on the client.
     */
    private static final EntityDataAccessor<Integer> RECOVERY_LEFT = SynchedEntityData.defineId(AnalystEntity.class, EntityDataSerializers.INT);
    /**
     * True while the target is visible and no channel is open, meaning the mob is between casts
     * and ready to start one.
     */
    private static final EntityDataAccessor<Boolean> PREPARING = SynchedEntityData.defineId(AnalystEntity.class, EntityDataSerializers.BOOLEAN);

    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.translatable("entity.tensuraallthebosses.analyst"), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Spells gained through copyMagic(); restored from ordinals on load and given a small score
     * bonus in chooseSpell().
     */
    private final EnumSet<AnalystSpell> copied = EnumSet.noneOf(AnalystSpell.class);
    /**
     * Number of occupied channel slots, written only by syncChannels().
     */
    private static final EntityDataAccessor<Integer> CHANNELS = SynchedEntityData.defineId(AnalystEntity.class, EntityDataSerializers.INT);
    /**
     * Per-target record fed by released() when a channel is let go and damage() when spell damage
     * lands; chooseSpell() queries it for estimates and for spells that are pending or have proved
     * ineffective.
     */
    private final AnalystCombatMemory combatMemory = new AnalystCombatMemory();
    /**
     * Two casting slots that share an index with channelTicks and observedChannel; slot 1 is
     * filled only when hasMathematician() is true.
     */
    private final AnalystSpell[] channels = new AnalystSpell[2];
    private final int[] channelTicks = new int[2];
    /**
     * Marks a slot whose sustained spell has already been reported to combatMemory, so it is not
     * reported again on release.
     */
    private final boolean[] observedChannel = new boolean[2];
    /**
     * Tick at which each spell, indexed by ordinal, may next be started; it is compared against
     * tickCount, so it is saved as remaining ticks rather than as an absolute value.
     */
    private final int[] readyAt = new int[AnalystSpell.values().length];
    /**
     * Setup flags that stay false until their grant succeeds, so ensureLoadout() retries them
     * every tick until then.
     */
    private boolean initialized, awakenedSkillsReady, poolReady;
    @Nullable private UUID studied;
    /**
     * Tick counters; studyTicks is capped at 240 and lostSightTicks resets the study after 60
     * ticks without sight.
     */
    private int studyTicks, lostSightTicks, copyDelay, recovery, interruptCooldown;
    private int cursor, castsCompleted;
    private int dodgeCooldown, dodgeTicks, dodgesCompleted;
    private int insightTier;
    /**
     * Starts far in the past so the first damaging release is never held back: with -100,
     * tickCount + travel is always at least -100 + 12 = -88.
     */
    private int plannedImpactTick = -100;
    @Nullable private LivingEntity castTarget;

    public AnalystEntity(EntityType<? extends AnalystEntity> type, Level level) {
        super(type, level);
        this.xpReward = 250;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // Persistence is decided from the spawn reason after the parent finishes its own spawn
        // setup.
        BossSpawns.applyPersistence(this, reason);
        return result;
    }

    /**
     * Defaults for a fresh mob; tick() overwrites the base max health from config every 20 ticks,
     * so the 1000 here applies only until then.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 1000)
                .add(Attributes.ARMOR, 6)
                .add(Attributes.ARMOR_TOUGHNESS, 2)
                .add(Attributes.ATTACK_DAMAGE, 8)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, 36)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.35)
                .add(TensuraAttributes.CHANT_SPEED, 2)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 20)
                .add(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, 3);
    }

    @Override
    protected Brain.Provider<?> brainProvider() {
        // The brain keeps only memory slots; the behaviour itself comes from the goals registered
        // below.
        return Brain.provider(
                List.of(
                        MemoryModuleType.HOME,
                        // To allow him to remember what hurt them
                        MemoryModuleType.HURT_BY,
                        MemoryModuleType.HURT_BY_ENTITY,
                        MemoryModuleType.LAST_SLEPT,
                        MemoryModuleType.LAST_WOKEN
                ),
                List.of());
    }

    @Override
    protected void registerGoals() {
        // CombatGoal at priority 1 outranks strolling and looking, and its MOVE and LOOK flags
        // keep those from running while it is active.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new CombatGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16));
        // Passing AnalystEntity.class makes the goal ignore damage from other Analysts when
        // choosing whom to retaliate against.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, AnalystEntity.class));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(AWAKENED, false);
        builder.define(CAST, -1);
        builder.define(CHANNELS, 0);
        builder.define(AWAKEN_TICKS, 0);
        builder.define(RECOVERY_LEFT, 0);
        builder.define(PREPARING, false);
    }

    @Override
    public List<ManasSkill> getUniqueSkills() {
        // Mathematician is listed only once the mob is awakened, matching the grant in
        // ensureAwakenedSkills().
        return isAwakened() ? List.of(UniqueSkills.ANALYST.get(), UniqueSkills.MATHEMATICIAN.get())
                : List.of(UniqueSkills.ANALYST.get());
    }

    @Override
    public ResourceLocation getTextureLocation() {
        return TensuraAllTheBosses.id(isAwakened() ? "textures/entity/analyst_awakened.png" : "textures/entity/analyst.png");
    }

    @Override
    public void setTame(boolean tame, boolean sideEffects) {
        // Always forwards false, so this boss cannot be tamed through this path.
        super.setTame(false, sideEffects);
    }

    @Override
    public boolean wantsToPickUp(ItemStack stack) {
        return false;
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // A non-null answer from the battle telemetry overrides every other rule, and a forced
        // wand target is never treated as an ally, not even another Analyst.
        Boolean battle = BattleTelemetry.allied(this, entity);
        if (battle != null) return battle;
        if (CombatWand.isForcedTarget(this, entity)) return false;
        return entity instanceof AnalystEntity || super.isAlliedTo(entity);
    }

    public boolean hasAnalyst() {
        // Most analysis features check this, so removing the Analyst skill also turns off
        // studying, copying, memory-based scoring and dodging.
        return SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.ANALYST.get()).isPresent();
    }

    @Nullable
    public AnalystSpell castingSpell() {
        int id = entityData.get(CAST);
        return id >= 0 && id < AnalystSpell.values().length ? AnalystSpell.values()[id] : null;
    }

    public boolean isAwakening() {
        return entityData.get(AWAKEN_TICKS) > 0;
    }

    public int awakenElapsed() {
        // Counts up from the 60-tick countdown; with 45 ticks left it reports 15, and outside an
        // awakening it reports 0.
        return isAwakening() ? 60 - entityData.get(AWAKEN_TICKS) : 0;
    }

    public int studyProgress() {
        return studyTicks;
    }

    public int castsCompleted() {
        return castsCompleted;
    }

    public int activeChannels() {
        return entityData.get(CHANNELS);
    }

    public int recoveryLeft() {
        // The client has only the synced mirror; the server reads the live counter, which is ahead
        // of the mirror within a tick.
        return level().isClientSide() ? entityData.get(RECOVERY_LEFT) : recovery;
    }

    public boolean isPreparing() {
        return entityData.get(PREPARING);
    }

    public boolean isDodging() {
        return dodgeTicks > 0;
    }

    public int dodgesCompleted() {
        return dodgesCompleted;
    }

    public boolean hasMathematician() {
        return isAwakened() && hasAnalyst()
                && SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.MATHEMATICIAN.get()).isPresent();
    }

    public boolean hasCopied(AnalystSpell spell) {
        return copied.contains(spell);
    }

    @Override
    public void tick() {
        super.tick();
        // All combat logic runs server-side, and only while the mob is alive.
        if (level().isClientSide() || !isAlive()) return;
        ensureLoadout();
        // Refreshed every second so config changes apply to a live mob; an awakened mob gets 1.25
        // times the configured maximum.
        if (tickCount % 20 == 0) {
            BossSupport.setBase(this, Attributes.MAX_HEALTH, TBConfig.ANALYST_MAX_HEALTH.get() * (isAwakened() ? 1.25 : 1.0), true);
        }
        bossEvent.setName(getDisplayName());
        bossEvent.setProgress(getHealth() / getMaxHealth());
        // Each cooldown counts down once per tick and never goes below zero, so a value of 0 means
        // ready.
        if (recovery > 0) recovery--;
        if (interruptCooldown > 0) interruptCooldown--;
        if (copyDelay > 0) copyDelay--;
        if (dodgeCooldown > 0) dodgeCooldown--;
        if (dodgeTicks > 0) dodgeTicks--;
        combatMemory.tick(tickCount);
        // During awakening the mob stands still and skips study, dodging and casting; the early
        // return keeps the countdown the only work done until it reaches zero.
        if (isAwakening()) {
            int left = entityData.get(AWAKEN_TICKS) - 1;
            entityData.set(AWAKEN_TICKS, left);
            getNavigation().stop();
            particles(ParticleTypes.ENCHANT, 8);
            if (left == 0) finishAwakening();
            return;
        }
        LivingEntity target = getTarget();
        // The same 36-block, line-of-sight visibility test drives the study and the channel
        // checks, so losing sight both pauses the study and cancels any open cast.
        boolean visible = target != null && target.isAlive() && !isAlliedTo(target)
                && distanceToSqr(target) <= 36.0 * 36.0 && getSensing().hasLineOfSight(target);
        study(target, visible);
        // Insight tier is the integer defense bypass level (0, 1 or 2); the effects play only when
        // the tier rises, such as from 0 to 1 once studyTicks reaches 80.
        int tier = target == null ? 0 : (int) defenseBypass(target);
        if (tier > insightTier) {
            particles(ParticleTypes.END_ROD, 12);
            playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.7f, tier == 2 ? 1.8f : 1.3f);
            BossSupport.say(this, "tensuraallthebosses.analyst.line.insight",
                    ChatFormatting.AQUA, ChatFormatting.WHITE, 32);
        }
        insightTier = tier;
        // Projectile dodging runs every tick, independently of CombatGoal, so it still works while
        // a channel is open.
        if (!isNoAi()) predictProjectile();
        if (activeChannels() > 0) tickChannels(visible);
        entityData.set(RECOVERY_LEFT, recovery);
        // Evaluated after tickChannels() so it reflects channels that were released or cancelled
        // this tick.
        entityData.set(PREPARING, visible && activeChannels() == 0 && !isAwakening());
    }

    /**
     * Sets up the skill loadout; initialized is set only when the Analyst toggle and every
     * starting spell are granted, so a partial failure is retried on the next tick.
     */
    private void ensureLoadout() {
        if (!initialized) {
            boolean ready = BossSupport.grantToggled(this, UniqueSkills.ANALYST.get());
            for (AnalystSpell spell : AnalystSpell.values()) {
                if (spell.starting) ready &= learn(spell);
            }
            initialized = ready;
        }
        ensureAwakenedSkills();
        // The magicule and aura pools are filled once, and only when the existence storage is
        // available; otherwise this repeats on later ticks.
        if (!poolReady) {
            EnergyHelper.setMaxMagicule(this, 180000.0);
            EnergyHelper.setMaxAura(this, 40000.0);
            IExistence existence = TensuraStorages.getExistenceFrom(this);
            if (existence != null) {
                existence.setMagicule(180000.0);
                existence.setAura(40000.0);
                poolReady = true;
            }
        }
        // Applied every tick so the chant speed always tracks the awakened state, including after
        // a reload.
        BossSupport.setBase(this, TensuraAttributes.CHANT_SPEED, isAwakened() ? 8.0 : 2.0, false);
    }

    private void ensureAwakenedSkills() {
        if (!isAwakened() || awakenedSkillsReady) return;
        awakenedSkillsReady = BossSupport.grantToggled(this, UniqueSkills.MATHEMATICIAN.get());
    }

    /**
     * Learns the spell's magic if it is missing, sets its mastery to the maximum and returns
     * whether the skill is present afterwards.
     */
    private boolean learn(AnalystSpell spell) {
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        Magic magic = spell.magic();
        // A spell the mob already knows skips learning and only has its mastery raised.
        if (storage.getSkill(magic).isEmpty() && !SkillHelper.learnSkill(this, magic, -1, null)) {
            return false;
        }
        storage.getSkill(magic).ifPresent(i -> i.setMastery(magic.getMaxMastery()));
        return storage.getSkill(magic).isPresent();
    }

    /**
     * Returns true only when the magic maps to an AnalystSpell not yet in copied and learning it
     * succeeds, so each spell is copied at most once.
     */
    public boolean copyMagic(Magic magic) {
        if (!hasAnalyst()) return false;
        AnalystSpell spell = AnalystSpell.of(magic);
        if (spell == null || copied.contains(spell) || !learn(spell)) return false;
        copied.add(spell);
        particles(ParticleTypes.ENCHANT, 12);
        return true;
    }

    /**
     * Advances the study of one target; an invalid target, an allied target or a missing Analyst
     * skill clears all study state.
     */
    public void study(@Nullable LivingEntity target, boolean visible) {
        if (target == null || !target.isAlive() || isAlliedTo(target) || !hasAnalyst()) {
            studied = null;
            studyTicks = 0;
            lostSightTicks = 0;
            return;
        }
        // Switching targets restarts the study and waits 20 ticks before the first copy attempt.
        if (!target.getUUID().equals(studied)) {
            studied = target.getUUID();
            studyTicks = 0;
            lostSightTicks = 0;
            copyDelay = 20;
        }
        if (!visible) {
            // Brief loss of sight keeps progress; after 60 consecutive unseen ticks the study
            // resets to 0, which also drops defenseBypass to 0.
            if (++lostSightTicks >= 60) studyTicks = 0;
            return;
        }
        lostSightTicks = 0;
        // Each visible tick adds one, up to 240, the threshold for the highest bypass tier.
        studyTicks = Math.min(240, studyTicks + 1);
        if (copyDelay > 0) return;
        // Copy attempts are throttled to one every 30 ticks when awakened or every 80 otherwise,
        // and the delay restarts even when nothing is copied.
        copyDelay = isAwakened() ? 30 : 80;
        // Spells the target is holding are tried before its learned skills, and at most one spell
        // is copied per attempt.
        for (TickingSkill held : List.copyOf(SkillAPI.getSkillsFrom(target).getHeldSkills())) {
            if (held.getSkill() instanceof Magic magic && copyMagic(magic)) {
                copiedLine();
                return;
            }
        }
        for (var learned : List.copyOf(SkillAPI.getSkillsFrom(target).getLearnedSkills())) {
            if (learned.getSkill() instanceof Magic magic && copyMagic(magic)) {
                copiedLine();
                return;
            }
        }
    }

    private void copiedLine() {
        BossSupport.say(this, "tensuraallthebosses.analyst.line.copy",
                ChatFormatting.AQUA, ChatFormatting.WHITE, 32);
    }

    /**
     * Bypass level is 0 unless the mob is awakened, not awakening, has Analyst, has not lost sight
     * for 60 ticks and the target is the one under study; otherwise 80 study ticks give 1.0 and
     * 240 give 2.0.
     */
    public float defenseBypass(LivingEntity target) {
        if (!isAwakened() || isAwakening() || !hasAnalyst() || lostSightTicks >= 60
                || !target.getUUID().equals(studied)) return 0.0f;
        return studyTicks >= 240 ? 2.0f : studyTicks >= 80 ? 1.0f : 0.0f;
    }

    /**
     * Raises the resistance bypass of magic damage dealt by an Analyst to its current
     * defenseBypass against the victim. For example, a source at bypass 1.0 against a fully
     * studied victim becomes a copy at 2.0, while a source already at 2.0 is returned unchanged.
     */
    public static DamageSource prepareMagicHit(LivingEntity victim, DamageSource source) {
        if (victim.level().isClientSide() || !(source.getEntity() instanceof AnalystEntity analyst)) return source;
        TensuraDamageSource tensura = (TensuraDamageSource) source;
        ManasSkillInstance instance = tensura.tensura$getAbilityInstance();
        if (instance == null || !(instance.getSkill() instanceof Magic)) return source;
        float bypass = analyst.defenseBypass(victim);
        if (bypass <= tensura.tensura$getResistanceBypassLevel()) return source;
        // Works on a copy, so the original source object is not altered.
        DamageSource adapted = TensuraDamageHelper.copy(source);
        ((TensuraDamageSource) adapted).tensura$setResistanceBypassLevel(bypass);
        return adapted;
    }

    /**
     * Folds every spell's defense score, the target's armor and its resistance amplifier (0 when
     * absent, amplifier + 1 otherwise) into one int that combatMemory receives with the target;
     * armor or resistance changes yield a new value.
     */
    private int defenseFingerprint(LivingEntity target) {
        float bypass = defenseBypass(target);
        int hash = 31;
        for (AnalystSpell spell : AnalystSpell.values()) {
            hash = hash * 31 + spell.defenseScore(target, bypass);
        }
        hash = hash * 31 + target.getArmorValue();
        MobEffectInstance resistance = target.getEffect(MobEffects.DAMAGE_RESISTANCE);
        return hash * 31 + (resistance == null ? 0 : resistance.getAmplifier() + 1);
    }

    @Nullable
    public AnalystSpell chooseSpell(LivingEntity target) {
        return chooseSpell(target, false);
    }

    @Nullable
    private AnalystSpell chooseSpell(LivingEntity target, boolean attackOnly) {
        // Below 30% health, Full Recovery takes the heal slot when it is ready; otherwise Healing
        // is used. With 1000 max health, 250 health picks Full Recovery and 500 picks Healing, and
        // healing is considered only below 55% health.
        AnalystSpell healing = knowsReady(AnalystSpell.FULL_RECOVERY)
                && getHealth() < getMaxHealth() * 0.3f
                ? AnalystSpell.FULL_RECOVERY : AnalystSpell.HEALING;
        if (!attackOnly && getHealth() < getMaxHealth() * 0.55f && knowsReady(healing)) return healing;
        // Within 7 blocks (49 squared) the mob raises a physical barrier first unless one is
        // already active.
        if (!attackOnly && distanceToSqr(target) < 49.0 && knowsReady(AnalystSpell.BARRIER)
                && !hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER))) {
            return AnalystSpell.BARRIER;
        }
        float bypass = defenseBypass(target);
        boolean analyze = hasAnalyst();
        int fingerprint = analyze ? defenseFingerprint(target) : 0;
        AnalystSpell best = null;
        AnalystSpell fallback = null;
        double bestScore = -1.0;
        double fallbackScore = -1.0;
        boolean sustainedAttack = false;
        boolean damagingAttack = false;
        // Records whether an open channel already holds a damaging spell and whether it is
        // sustained; only attackOnly companion picks use this.
        for (AnalystSpell channel : channels) {
            if (channel != null && !channel.support() && !channel.control()) {
                damagingAttack = true;
                sustainedAttack |= channel.sustainTicks() > 0;
            }
        }
        // Scanning starts at cursor, one past the last cast, so equal scores go to the spell that
        // comes first in the rotation rather than always the lowest ordinal.
        for (int offset = 0; offset < AnalystSpell.values().length; offset++) {
            AnalystSpell spell = AnalystSpell.values()[(cursor + offset) % AnalystSpell.values().length];
            // Freeze and support spells are never picked here; supports are reached only through
            // the healing, barrier and protection branches.
            if (spell == AnalystSpell.FREEZE || spell.support() || !knowsReady(spell)) continue;
            if (distanceToSqr(target) > spell.range() * spell.range()) continue;
            // For a companion cast beside a damaging channel, a non-control spell is skipped if
            // either spell is sustained, so two sustained attacks never run together.
            if (attackOnly && damagingAttack && !spell.control()
                    && (sustainedAttack || spell.sustainTicks() > 0)) continue;
            // Without Analyst there is no scoring: the first ready, in-range spell in rotation
            // order is used.
            if (!analyze) return spell;
            int defense = spell.defenseScore(target, bypass);
            // A defense score of 100 or more rules a spell out, as does a control spell whose
            // effect is already on the target.
            if (defense >= 100 || spell.control() && spell.controlApplied(target)) continue;
            double initial = spell.expectedDamage() * TBConfig.ANALYST_DAMAGE_MULTIPLIER.get();
            // Partial defenses shrink the expected damage: a score of 20 or more leaves 25%, 1 to
            // 19 leaves 65%. For example, 40 expected damage with a multiplier of 1 and a defense
            // of 10 gives 26.
            initial *= defense >= 20 ? 0.25 : defense > 0 ? 0.65 : 1.0;
            double score = combatMemory.estimate(target, spell, fingerprint, initial);
            ManasSkillInstance instance = SkillAPI.getSkillsFrom(this).getSkill(spell.magic()).orElseThrow();
            // Long spells are penalised by their total time; a 20-tick chant with no sustain
            // divides the score by 1 + 20/40 = 1.5.
            score /= 1.0 + (spell.magic().getCastingTime(instance, this) + spell.sustainTicks()) / 40.0;
            if (copied.contains(spell)) score *= 1.03;
            // Control spells score 1.5 times higher against a target moving faster than 0.2 blocks
            // per tick horizontally (0.04 squared).
            if (spell.control() && target.getDeltaMovement().horizontalDistanceSqr() > 0.04) score *= 1.5;
            // Pending spells are skipped before the fallback is recorded, but ineffective ones
            // only after, so the fallback can be a spell memory has rejected.
            if (combatMemory.pending(target, spell)) continue;
            if (score > fallbackScore) {
                fallback = spell;
                fallbackScore = score;
            }
            if (combatMemory.ineffective(target, spell, fingerprint)) continue;
            if (score > bestScore) {
                bestScore = score;
                best = spell;
            }
        }
        if (best != null) return best;
        // If any known, in-range spell that memory has not rejected exists, even one on cooldown,
        // the mob waits for it instead of retrying the fallback.
        boolean viableOnCooldown = false;
        for (AnalystSpell spell : AnalystSpell.values()) {
            if (spell.support() || spell == AnalystSpell.FREEZE) continue;
            if (distanceToSqr(target) > spell.range() * spell.range()) continue;
            if (SkillAPI.getSkillsFrom(this).getSkill(spell.magic()).isEmpty()) continue;
            if (spell.defenseScore(target, bypass) >= 100) continue;
            if (attackOnly && damagingAttack && !spell.control()
                    && (sustainedAttack || spell.sustainTicks() > 0)) continue;
            if (!combatMemory.ineffective(target, spell, fingerprint)) {
                viableOnCooldown = true;
                break;
            }
        }
        // A rejected fallback is retried only when no other viable spell exists and combatMemory
        // allows a retry at this tick.
        if (fallback != null && !viableOnCooldown
                && combatMemory.retryAllowed(target, fingerprint, tickCount)) {
            return fallback;
        }
        // Last resort outside companion picks: cast protection when no effect of it is active.
        if (!attackOnly && knowsReady(AnalystSpell.PROTECTION)
                && !hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PROTECTION))) {
            return AnalystSpell.PROTECTION;
        }
        return null;
    }

    /**
     * A spell already sitting in a channel is never ready, which stops the same spell from filling
     * both slots.
     */
    private boolean knowsReady(AnalystSpell spell) {
        for (AnalystSpell channel : channels) if (channel == spell) return false;
        return tickCount >= readyAt[spell.ordinal()]
                && SkillAPI.getSkillsFrom(this).getSkill(spell.magic())
                .filter(i -> !i.onCoolDown(0) && i.canActivateSkill(this, 0)).isPresent();
    }

    /**
     * Slot 0 is used first; slot 1 only with Mathematician. The cast is refused during recovery
     * between casts, while awakening, against a dead or allied target, at a different target from
     * an open channel, out of range (support spells reach 36 blocks) or without line of sight.
     */
    public boolean startCast(AnalystSpell spell, LivingEntity target) {
        int slot = channels[0] == null ? 0 : channels[1] == null && hasMathematician() ? 1 : -1;
        if (slot < 0 || activeChannels() >= (hasMathematician() ? 2 : 1)
                || activeChannels() == 0 && recovery > 0 || isAwakening()
                || !target.isAlive() || isAlliedTo(target)
                || activeChannels() > 0 && castTarget != target
                || !knowsReady(spell)
                || distanceToSqr(target) > (spell.support() ? 1296.0 : spell.range() * spell.range())
                || !getSensing().hasLineOfSight(target)) return false;
        castTarget = target;
        aim(spell);
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        ManasSkillInstance instance = storage.getSkill(spell.magic()).orElseThrow();
        IAbility ability = TensuraStorages.getAbilityFrom(this);
        if (ability != null) ability.setAbilitySlot(slot, spell.magic(), 0);
        // The cooldown starts before the hold is attempted, so a failed start still uses it up;
        // awakened mobs halve it with a floor of 30 ticks, so 100 becomes 50 and 40 becomes 30.
        readyAt[spell.ordinal()] = tickCount + (isAwakened()
                ? Math.max(30, spell.cooldown / 2) : spell.cooldown);
        // Advancing the cursor makes the next chooseSpell() scan begin after this spell.
        cursor = (spell.ordinal() + 1) % AnalystSpell.values().length;
        if (!storage.startHoldSkill(instance, slot, 0)) {
            // A failed start with no other channel open drops the target and imposes a short
            // 10-tick recovery; with a channel still open, that channel continues.
            if (activeChannels() == 0) {
                castTarget = null;
                recovery = 10;
            }
            return false;
        }
        channels[slot] = spell;
        channelTicks[slot] = 0;
        // A new slot has not yet reported its sustained release to combatMemory.
        observedChannel[slot] = false;
        syncChannels();
        aimChants();
        BattleTelemetry.move(this, spell);
        return true;
    }

    /**
     * Publishes the channel count and the first occupied slot's ordinal; it must follow any change
     * to channels, since activeChannels() reads the synced count.
     */
    private void syncChannels() {
        int count = 0;
        AnalystSpell primary = null;
        for (AnalystSpell spell : channels) {
            if (spell == null) continue;
            count++;
            if (primary == null) primary = spell;
        }
        entityData.set(CHANNELS, count);
        entityData.set(CAST, primary == null ? -1 : primary.ordinal());
    }

    /**
     * Releases channels whose chant is done. Losing sight, a target change or vine binding cancels
     * every channel with 20 ticks of recovery.
     */
    private void tickChannels(boolean visible) {
        if (!visible || castTarget != getTarget() || BossSupport.isVineBound(this)) {
            cancelCast();
            recovery = 20;
            return;
        }
        // Two open channels without Mathematician, such as after losing the skill mid-cast, cancel
        // both.
        if (activeChannels() > 1 && !hasMathematician()) {
            cancelCast();
            recovery = 20;
            return;
        }
        if (tickCount % 4 == 0) {
            particles(activeChannels() > 1 ? ParticleTypes.END_ROD : ParticleTypes.ENCHANT, 3);
        }
        SkillStorage storage = SkillAPI.getSkillsFrom(this);
        for (int slot = 0; slot < channels.length; slot++) {
            AnalystSpell spell = channels[slot];
            if (spell == null) continue;
            // A channel open for more than 160 ticks is abandoned along with the other slot.
            if (++channelTicks[slot] > 160) {
                cancelCast();
                recovery = 20;
                return;
            }
            Optional<ManasSkillInstance> instance = storage.getSkill(spell.magic());
            int key = slot;
            // Longest hold duration among held entries matching this magic, mode 0 and this slot;
            // -1 means the hold has vanished, which cancels the cast with 12 ticks of recovery.
            int held = storage.getHeldSkills().stream()
                    .filter(t -> t.matches(spell.magic(), 0, key))
                    .mapToInt(TickingSkill::getDuration)
                    .max().orElse(-1);
            if (instance.isEmpty() || held < 0) {
                cancelCast();
                recovery = 12;
                return;
            }
            int chant = spell.magic().getCastingTime(instance.get(), this);
            if (held < chant) continue;
            // Sustained spells are reported to combatMemory once when their chant finishes, then
            // held for sustainTicks more before release.
            if (spell.sustainTicks() > 0) {
                if (!observedChannel[slot] && hasAnalyst()) {
                    combatMemory.released(castTarget, spell, defenseFingerprint(castTarget), tickCount);
                    observedChannel[slot] = true;
                }
                if (held < chant + spell.sustainTicks()) continue;
            }
            // Instant, non-projectile damage waits while the target has more than 10
            // invulnerability ticks left, so the hit is not spent during invulnerability frames.
            if (!spell.support() && !spell.control() && spell.sustainTicks() == 0
                    && !spell.projectile() && castTarget.invulnerableTime > 10) continue;
            // Projectile travel is estimated at 1.5 blocks per tick, capped at 20 ticks; at 12
            // blocks, travel is 8 ticks.
            int travel = spell.projectile() ? (int) Math.ceil(Math.min(20.0, distanceTo(castTarget) / 1.5)) : 0;
            // Instant damaging spells stagger their impacts at least 12 ticks apart; if the last
            // planned impact is tick 100, a release at tick 95 with travel 8 lands at 103, short
            // of 112, so it waits.
            if (!spell.support() && !spell.control() && spell.sustainTicks() == 0
                    && tickCount + travel < plannedImpactTick + 12) continue;
            aim(spell);
            // Non-sustained spells, and sustained ones not yet reported, are reported at release.
            if (hasAnalyst() && !observedChannel[slot]) {
                combatMemory.released(castTarget, spell, defenseFingerprint(castTarget), tickCount);
            }
            storage.handleSkillRelease(instance.get(), slot, 0, false);
            if (!spell.support() && !spell.control()) plannedImpactTick = tickCount + travel;
            castsCompleted++;
            channels[slot] = null;
            // After a release, held attribute modifiers are reapplied for any spell still
            // channeling in the other slot.
            for (AnalystSpell remaining : channels) {
                if (remaining != null) {
                    storage.getSkill(remaining.magic()).ifPresent(i -> remaining.magic().addHeldAttributeModifiers(i, this, 0));
                }
            }
        }
        syncChannels();
        if (activeChannels() == 0) {
            castTarget = null;
            // Once every slot is empty the mob drops the target and recovers for 8 ticks when
            // awakened or 14 otherwise.
            recovery = isAwakened() ? 8 : 14;
        } else {
            aimChants();
        }
    }

    /**
     * Faces the target for the first non-support channel; if only support spells remain, it takes
     * the aim of the primary cast, which for support points down.
     */
    private void aimChants() {
        for (AnalystSpell spell : channels) if (spell != null && !spell.support()) {
            aim(spell);
            return;
        }
        if (castingSpell() != null) aim(castingSpell());
    }

    /**
     * Only damage from magic that maps to an AnalystSpell is fed into combatMemory, keyed by
     * victim and spell.
     */
    public void recordSpellDamage(LivingEntity victim, DamageSource source, double damage) {
        if (!hasAnalyst() || level().isClientSide()) return;
        ManasSkillInstance instance = ((TensuraDamageSource) source)
                .tensura$getAbilityInstance();
        if (instance == null || !(instance.getSkill() instanceof Magic magic)) return;
        AnalystSpell spell = AnalystSpell.of(magic);
        if (spell != null) combatMemory.damage(victim, spell, damage);
    }

    public boolean hasRejectedSpell(LivingEntity target, AnalystSpell spell) {
        return hasAnalyst() && combatMemory.ineffective(target, spell, defenseFingerprint(target));
    }

    public double learnedSpellDamage(LivingEntity target, AnalystSpell spell) {
        return combatMemory.observedDamage(target, spell, defenseFingerprint(target));
    }

    /**
     * Support spells aim straight down; projectile spells lead the target by its velocity times an
     * estimated flight time of up to 8 ticks, with the lead capped at 3 blocks. At 9 blocks away
     * the flight is 6 ticks, so a 0.3 blocks-per-tick target is led by 1.8 blocks.
     */
    private void aim(AnalystSpell spell) {
        Vec3 direction = spell.support() ? new Vec3(0, -1, 0)
                : castTarget == null ? getLookAngle()
                : castTarget.getEyePosition().subtract(getEyePosition());
        if (castTarget != null && spell.projectile()) {
            double flight = Math.min(8.0, distanceTo(castTarget) / 1.5);
            Vec3 lead = castTarget.getDeltaMovement().scale(flight);
            if (lead.lengthSqr() > 9.0) lead = lead.normalize().scale(3.0);
            direction = direction.add(lead);
        }
        double flat = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        // Yaw is left unchanged when the direction is nearly vertical, where the horizontal angle
        // is undefined; atan2 results are converted from radians to degrees.
        if (flat > 1.0E-3) {
            setYRot((float) (Mth.atan2(direction.z, direction.x) * 57.2957763671875) - 90.0f);
        }
        setXRot((float) -(Mth.atan2(direction.y, flat) * 57.2957763671875));
        yHeadRot = getYRot();
        yBodyRot = getYRot();
    }

    /**
     * Drops every held entry of each channel's magic in mode 0 and strips its attribute modifiers,
     * then empties both slots; callers set their own recovery afterwards.
     */
    public void cancelCast() {
        for (AnalystSpell spell : channels) {
            if (spell == null) continue;
            Magic magic = spell.magic();
            SkillStorage storage = SkillAPI.getSkillsFrom(this);
            storage.getHeldSkills().removeIf(t -> t.matches(magic, 0));
            storage.getSkill(magic).ifPresent(i -> i.removeAttributeModifiers(this, 0));
        }
        Arrays.fill(channels, null);
        castTarget = null;
        syncChannels();
    }

    /**
     * Dodging needs Analyst, no awakening, no recovery, no dodge cooldown, and freedom from vines,
     * paralysis, frost and movement interference; a sitting subordinate never dodges.
     */
    private boolean canEvade() {
        if (hasSubordinateOwner() && isOrderedToSit()) return false;
        return hasAnalyst() && !isNoAi() && !isAwakening() && isAlive() && !isPassenger()
                && dodgeCooldown == 0 && recovery == 0 && !BossSupport.isVineBound(this)
                && !hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS))
                && !hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FROST))
                && !hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE));
    }

    /**
     * Looks for moving, non-allied, owned projectiles within 8 blocks and dodges the first one on
     * a collision course, checking at most one successful evade per tick.
     */
    private void predictProjectile() {
        if (!canEvade()) return;
        for (Projectile shot : level().getEntitiesOfClass(Projectile.class,
                getBoundingBox().inflate(8.0),
                p -> p.getOwner() != this && p.getOwner() != null && !isAlliedTo(p.getOwner()))) {
            Vec3 velocity = shot.getDeltaMovement();
            // Projectiles slower than 0.1 blocks per tick (0.01 squared) or out of sight are
            // ignored.
            if (velocity.lengthSqr() < 1.0E-2 || !hasLineOfSight(shot)) continue;
            Vec3 toward = getBoundingBox().getCenter().subtract(shot.position());
            // Arrival is the time in ticks of the projectile's closest approach to the mob's
            // center; only approaches 0 to 6 ticks ahead count, and the predicted position must
            // fall inside the hitbox grown by 0.6.
            double arrival = toward.dot(velocity) / velocity.lengthSqr();
            if (arrival < 0.0 || arrival > 6.0) continue;
            if (!getBoundingBox().inflate(0.6).contains(shot.position().add(velocity.scale(arrival)))) continue;
            // The shooter's dodge negate chance is a percentage, so a value of 25 cancels a
            // quarter of dodges.
            if (shot.getOwner() instanceof LivingEntity owner
                    && random.nextFloat() * 100.0f < owner.getAttributeValue(TensuraAttributes.DODGE_NEGATE_CHANCE)) {
                continue;
            }
            if (evade(shot.position())) return;
        }
    }

    /**
     * Chance-based dodge of a single hit; unblockable, explosive, creative-player and dodge-bypass
     * damage is never dodged.
     */
    private boolean tryDodge(DamageSource source) {
        if (hasSubordinateOwner() && isOrderedToSit()) return false;
        if (!canEvade() || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(DamageTypeTags.IS_EXPLOSION)
                || source.isCreativePlayer()
                || ((TensuraDamageSource) source).tensura$isDodgeBypass()) return false;
        Entity direct = source.getDirectEntity();
        // Only projectiles and direct melee hits, where the direct entity is the attacker itself,
        // can be dodged; non-projectile magic cannot.
        if (!(direct instanceof Projectile) && !(direct instanceof LivingEntity && direct == source.getEntity())) return false;
        ManasSkillInstance instance = ((TensuraDamageSource) source).tensura$getAbilityInstance();
        if (!(direct instanceof Projectile) && instance != null && instance.getSkill() instanceof Magic) return false;
        if (!hasLineOfSight(direct)) return false;
        if (source.getEntity() instanceof LivingEntity owner
                && random.nextFloat() * 100.0f < owner.getAttributeValue(TensuraAttributes.DODGE_NEGATE_CHANCE)) {
            return false;
        }
        // The dodge chance is 18%, or 30% when awakened, plus 5% once studyTicks reaches 80, so an
        // awakened mob that has studied its attacker dodges 35% of eligible hits.
        float chance = (isAwakened() ? 0.30f : 0.18f) + (studyTicks >= 80 ? 0.05f : 0.0f);
        return random.nextFloat() < chance && evade(direct.position());
    }

    /**
     * Sidesteps perpendicular to the threat with a slight backward push, trying a random side
     * first and then the other one; returns false if neither path is usable.
     */
    private boolean evade(Vec3 threat) {
        Vec3 away = position().subtract(threat).multiply(1.0, 0.0, 1.0).normalize();
        // A threat directly above or below leaves no horizontal direction, so a fixed axis is used
        // instead.
        if (away.lengthSqr() < 1.0E-2) away = new Vec3(1.0, 0.0, 0.0);
        Vec3 side = new Vec3(-away.z, 0.0, away.x);
        double preferred = random.nextBoolean() ? 1.0 : -1.0;
        for (int attempt = 0; attempt < 2; attempt++) {
            Vec3 step = side.scale((attempt == 0 ? preferred : -preferred) * (isAwakened() ? 2.8 : 2.2))
                    .add(away.scale(0.6));
            boolean safe = true;
            // The step is sampled at eight points; each needs a loaded chunk, a solid block 0.2
            // below, no fluid above that block and no collision for the shifted hitbox.
            for (int part = 1; part <= 8; part++) {
                Vec3 delta = step.scale(part / 8.0);
                BlockPos floor = BlockPos.containing(position().add(delta).add(0.0, -0.2, 0.0));
                if (!level().hasChunkAt(floor) || !level().getBlockState(floor).isSolid()
                        || !level().getFluidState(floor.above()).isEmpty()
                        || !level().noCollision(this, getBoundingBox().move(delta))) {
                    safe = false;
                    break;
                }
            }
            if (!safe) continue;
            // Without Mathematician, dodging interrupts any open cast with 12 ticks of recovery;
            // with it, channels survive the sidestep.
            if (!hasMathematician()) {
                cancelCast();
                recovery = 12;
            }
            getNavigation().stop();
            particles(ParticleTypes.ENCHANT, 12);
            setPos(position().add(step));
            setDeltaMovement(Vec3.ZERO);
            hasImpulse = true;
            hurtMarked = true;
            // Dodge cooldown is 45 ticks when awakened or 70 otherwise; dodgeTicks keeps
            // isDodging() true for 6 ticks.
            dodgeCooldown = isAwakened() ? 45 : 70;
            dodgeTicks = 6;
            dodgesCompleted++;
            particles(ParticleTypes.END_ROD, 6);
            playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.5f, 1.8f);
            return true;
        }
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // When the battle telemetry tracks this mob, damage goes through it, with hurtCombat as
        // the callback that applies the hit.
        if (!BattleTelemetry.tracked(this)) return hurtCombat(source, amount);
        return BattleTelemetry.damage(this, source, amount, () -> hurtCombat(source, amount));
    }

    private boolean hurtCombat(DamageSource source, float amount) {
        // On the server a successful dodge returns false before the parent handles the hit, so the
        // hit deals no damage.
        return (level().isClientSide() || !tryDodge(source)) && super.hurt(source, amount);
    }

    @Override
    public void heal(float amount) {
        // Health before healing is captured so the telemetry can compare it with the new value.
        float before = getHealth();
        super.heal(amount);
        BattleTelemetry.healed(this, amount, before);
    }

    /**
     * Breaks open channels on any hit of at least 1.5% of max health (15 at 1000 max health), then
     * locks further interrupts for 60 ticks.
     */
    public void onDamageTaken(float amount) {
        if (activeChannels() <= 0 || interruptCooldown > 0
                || amount < getMaxHealth() * 0.015f) return;
        cancelCast();
        recovery = 30;
        interruptCooldown = 60;
        playSound(SoundEvents.AMETHYST_BLOCK_BREAK, 0.8f, 1.4f);
    }

    /**
     * Caps each hit at the configured fraction of max health, unless it bypasses invulnerability;
     * for example, a fraction of 0.05 at 1000 max health caps a hit at 50.
     */
    public float capIncoming(DamageSource source, float damage) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return damage;
        return Math.min(damage, getMaxHealth() * TBConfig.ANALYST_MAX_DAMAGE_PER_HIT.get().floatValue());
    }

    @Override
    public boolean canAwaken() {
        return isAlive() && !isAwakened() && !isAwakening();
    }

    @Override
    public boolean isAwakened() {
        return entityData.get(AWAKENED);
    }

    @Nullable
    @Override
    public SoundEvent awakenedMusic() {
        return null;
    }

    @Nullable
    @Override
    public Item awakenedDisc() {
        return null;
    }

    /**
     * Cancels casts and restarts the study; skipAnimation applies the awakening at once, otherwise
     * tick() counts down 60 ticks first.
     */
    @Override
    public void awaken(boolean skipAnimation) {
        if (!canAwaken()) return;
        cancelCast();
        studyTicks = 0;
        if (skipAnimation) finishAwakening();
        else entityData.set(AWAKEN_TICKS, 60);
    }

    /**
     * Applies the awakened state: Mathematician, 1.25 times configured health and chant speed 8,
     * plus the new name and announcement.
     */
    private void finishAwakening() {
        entityData.set(AWAKENED, true);
        entityData.set(AWAKEN_TICKS, 0);
        ensureAwakenedSkills();
        BossSupport.setBase(this, Attributes.MAX_HEALTH, TBConfig.ANALYST_MAX_HEALTH.get() * 1.25, true);
        BossSupport.setBase(this, TensuraAttributes.CHANT_SPEED, 8.0, false);
        setCustomName(Component.translatable("entity.tensuraallthebosses.analyst.awakened"));
        BossSupport.say(this, "tensuraallthebosses.analyst.line.awaken",
                ChatFormatting.AQUA, ChatFormatting.WHITE, 32);
        playSound(SoundEvents.ENCHANTMENT_TABLE_USE, 1.0f, 0.6f);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack item = player.getItemInHand(hand);
        // An enchanted book awakens an eligible mob; the server consumes one book unless the
        // player has infinite materials, and both sides report success.
        if (item.is(Items.ENCHANTED_BOOK) && canAwaken()) {
            if (!level().isClientSide()) {
                awaken(false);
                if (!player.hasInfiniteMaterials()) item.shrink(1);
            }
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        return super.mobInteract(player, hand);
    }

    /**
     * The killer is the attacker if it is a player, else the player with kill credit; the
     * configured drop chance is a percentage.
     */
    public void dropSkills(@Nullable Entity attacker) {
        Player killer = attacker instanceof Player p ? p
                : getKillCredit() instanceof Player credited ? credited : null;
        if (killer == null || !hasAnalyst() || random.nextFloat() * 100.0f >= TBConfig.ANALYST_SKILL_DROP_CHANCE.get()) return;
        SkillHelper.learnSkill(killer, UniqueSkills.ANALYST.get());
    }

    private void particles(ParticleOptions particle, int count) {
        if (level() instanceof ServerLevel server) {
            // Particles spawn 1.2 blocks above the feet, spread 0.6 on each axis.
            server.sendParticles(particle, getX(), getY() + 1.2, getZ(), count, 0.6, 0.6, 0.6, 0.05);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The boss bar is shown only to players tracking this entity.
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void die(DamageSource source) {
        // Casts are cancelled before death handling so no hold survives the mob.
        cancelCast();
        super.die(source);
        bossEvent.removeAllPlayers();
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!level().isClientSide()) cancelCast();
        bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // A mob saved mid-awakening is stored as awakened, and loading sets the countdown to 0, so
        // the awakening completes on reload.
        tag.putBoolean("Awakened", isAwakened() || isAwakening());
        tag.putBoolean("AnalystInitialized", initialized);
        tag.putBoolean("AnalystPoolReady", poolReady);
        tag.putBoolean("AnalystAwakenedSkillsReady", awakenedSkillsReady);
        tag.putIntArray("CopiedMagic", copied.stream().mapToInt(Enum::ordinal).toArray());
        int[] remaining = new int[readyAt.length];
        // Cooldowns are stored as remaining ticks because readyAt is measured against tickCount; a
        // spell already ready stores 0.
        for (int i = 0; i < readyAt.length; i++) remaining[i] = Math.max(0, readyAt[i] - tickCount);
        tag.putIntArray("AnalystCooldowns", remaining);
        tag.putInt("AnalystDodgeCooldown", dodgeCooldown);
    }

    /**
     * Transient combat state, study and memory reset on load; only setup flags, awakened state,
     * copied spells and cooldowns are restored.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        cancelCast();
        combatMemory.clear();
        dodgeCooldown = 0;
        dodgeTicks = 0;
        insightTier = 0;
        plannedImpactTick = -100;
        copied.clear();
        studied = null;
        studyTicks = 0;
        lostSightTicks = 0;
        initialized = tag.getBoolean("AnalystInitialized");
        poolReady = tag.getBoolean("AnalystPoolReady");
        entityData.set(AWAKENED, tag.getBoolean("Awakened"));
        entityData.set(AWAKEN_TICKS, 0);
        awakenedSkillsReady = tag.getBoolean("AnalystAwakenedSkillsReady");
        for (int id : tag.getIntArray("CopiedMagic")) {
            // Out-of-range ordinals are dropped rather than mapped to a spell.
            if (id >= 0 && id < AnalystSpell.values().length) copied.add(AnalystSpell.values()[id]);
        }
        int[] remaining = tag.getIntArray("AnalystCooldowns");
        dodgeCooldown = Mth.clamp(tag.getInt("AnalystDodgeCooldown"), 0, 70);
        for (int i = 0; i < readyAt.length; i++) {
            // Restored cooldowns are clamped to 0 to 700 ticks and re-anchored to the current
            // tickCount; a missing entry means the spell is ready.
            readyAt[i] = tickCount + (i < remaining.length ? Mth.clamp(remaining[i], 0, 700) : 0);
        }
        if (isAwakened()) {
            BossSupport.setBase(this, Attributes.MAX_HEALTH, TBConfig.ANALYST_MAX_HEALTH.get() * 1.25, true);
            BossSupport.setBase(this, TensuraAttributes.CHANT_SPEED, 8.0, false);
        }
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        // Runs after the parent load, which reads the awakened flag, so an awakened mob whose
        // Mathematician grant was unfinished gets it.
        ensureAwakenedSkills();
    }

    /**
     * Handles movement and cast starts while a non-allied target is alive; releasing casts is left
     * to tickChannels().
     */
    private final class CombatGoal extends Goal {
        CombatGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return getTarget() != null && getTarget().isAlive() && !isAlliedTo(getTarget());
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        /**
         * Losing the goal, such as when the target dies, also abandons any open cast.
         */
        @Override
        public void stop() {
            getNavigation().stop();
            cancelCast();
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null || isAwakening()) {
                getNavigation().stop();
                return;
            }
            double distance = distanceToSqr(target);
            // The mob stands still while channeling or vine-bound.
            if (activeChannels() > 0 || BossSupport.isVineBound(AnalystEntity.this)) {
                getNavigation().stop();
                return;
            }
            getLookControl().setLookAt(target, 90.0f, 90.0f);
            // Keeps a middle distance: inside 7 blocks it retreats 5 blocks at speed 1.1, beyond
            // 18 blocks or without sight it closes in, and otherwise it strafes 3 blocks sideways
            // every 12 ticks, switching sides every 100 ticks.
            if (distance < 7.0 * 7.0) {
                Vec3 away = position().subtract(target.position()).normalize();
                getNavigation().moveTo(getX() + away.x * 5.0, getY(), getZ() + away.z * 5.0, 1.1);
            } else if (distance > 18.0 * 18.0 || !getSensing().hasLineOfSight(target)) {
                getNavigation().moveTo(target, 1.0);
            } else if (tickCount % 12 == 0) {
                Vec3 radial = position().subtract(target.position()).multiply(1.0, 0.0, 1.0).normalize();
                double side = tickCount / 100 % 2 == 0 ? 1.0 : -1.0;
                Vec3 point = position().add(-radial.z * side * 3.0, 0.0, radial.x * side * 3.0);
                getNavigation().moveTo(point.x, point.y, point.z, 0.8);
            }
            // Casting starts only when recovery is over and the target is within 30 blocks; with
            // Mathematician, a successful first cast is followed by an attack-only companion pick
            // in slot 1.
            if (recovery == 0 && distance < 30.0 * 30.0) {
                AnalystSpell spell = chooseSpell(target);
                if (spell != null && startCast(spell, target) && hasMathematician()) {
                    AnalystSpell companion = chooseSpell(target, true);
                    if (companion != null) startCast(companion, target);
                }
            }
        }
    }

    @Override
    protected boolean isSubordinateTransforming() {
        return isAwakening();
    }

    @Override
    protected void cancelSubordinateCombat() {
        // Combat is not cancelled while the mob is awakening; otherwise open casts are dropped and
        // any dodge window ends.
        if (isSubordinateTransforming()) return;
        cancelCast();
        dodgeTicks = 0;
    }

}
