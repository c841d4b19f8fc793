/*
 * Runs a stealth-and-blade boss mob on the server. Each tick counts down ability cooldowns,
 * rechecks health-based phases and then drives the current move through tickMove. tickMove fires
 * actions at fixed move ticks and chains moves: VANISH or MASQUERADE into STALK, STALK into
 * BACKSTAB, most finished moves into RECOVER, and utility moves into NONE. The combat goal starts
 * moves through beginMove, which stores the focus target, starts cooldowns and records lastAttack.
 * Incoming hits go through takeHit, which may cancel them with a feint and turns a hit while
 * concealed into a stagger, while onDamageTaken drains poise. Awakening, by enough prey kills or a
 * direct call, doubles configured health and raises stats; it is saved with phase, kill count and
 * skill-grant flags.
 */
package dev.weltatra.tensuraallthebosses.entity.murderer;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.battle.BattleTelemetry;
import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.AwakenableBoss;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.item.CombatWand;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;
import dev.weltatra.tensuraallthebosses.spawning.BossSpawns;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.unique.MurdererSkill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class MurdererEntity extends MurdererBody implements AwakenableBoss {
    /**
     * Damage type key for blade hits; bladeSource builds every stab's source from it.
     */
    private static final ResourceKey<DamageType> KNIFE_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, TensuraAllTheBosses.id("assassin_knife"));
    /**
     * Phase index synced to clients. tick only ever raises it, awaken forces it to 2, and loading
     * clamps the saved value into 0..2.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(MurdererEntity.class, EntityDataSerializers.INT);

    /**
     * Boss bar added for players who start tracking this entity. tick refreshes its progress and
     * name on every server tick.
     */
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(Component.translatable("entity.tensuraallthebosses.murderer"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10).setPlayBossMusic(false);

    /**
     * Live clones spawned for this boss. Removed entities are pruned before counting, spawnClones
     * caps the size, and clearClones discards them all on death, removal, awakening and combat
     * cancel.
     */
    private final List<MurdererCloneEntity> clones = new ArrayList<>();
    /**
     * UUIDs already struck during the current LUNGE, so each victim is stabbed at most once per
     * dash; beginMove clears it when a LUNGE starts.
     */
    private final Set<UUID> dashHits = new HashSet<>();
    /**
     * Last offensive move started. NONE, RECOVER, STAGGER, STALK, PHASE_SHIFT and AWAKEN leave it
     * unchanged.
     */
    private MurdererMove lastAttack = MurdererMove.NONE;
    /**
     * Counts down only while no move is running. It is set to 1 when a move chain ends and to 20
     * after loading.
     */
    private int idleDelay;
    /**
     * Ability cooldowns in ticks. tick decrements each one every tick with no floor, so they go
     * negative while ready, and the can* checks test <= 0 rather than == 0.
     */
    private int stealthCooldown;
    private int cloneCooldown;
    private int knifeCooldown;
    private int feintCooldown;
    private int requiemCooldown;
    /**
     * Players, villagers and illagers this boss has killed. It is saved and compared with the
     * configured threshold in onPreyKilled.
     */
    private int kills;
    /**
     * While positive, onDamageTaken ignores damage, so poise cannot drain straight into another
     * stagger.
     */
    private int staggerCooldown;
    /**
     * Ticks since the last hit that landed; takeHit resets it. Poise regains only above 120 and
     * out-of-combat healing only above 200.
     */
    private int quietTicks;
    /**
     * Stagger meter from 0 to 100. Damage drains it, and reaching zero starts a STAGGER and
     * refills it to 100.
     */
    private float poise = 100F;
    /**
     * Horizontal unit vector fixed at LUNGE tick 4 and used for the dash movement through tick 12.
     */
    private Vec3 dashDirection = Vec3.ZERO;
    /**
     * Entity the current move acts on. It can differ from getTarget, and tick drops it once it
     * cannot be hit or is beyond 64 blocks.
     */
    @Nullable
    private LivingEntity focus;
    /**
     * True once the Murderer skill grant has succeeded. Until then ensureSkills retries the grant
     * every tick; the flag is saved so the grant is not repeated after reload.
     */
    private boolean skillsReady;
/**
 * Same as skillsReady, for the Shadow Striker skill granted on awakening.
 */
private boolean awakenedSkillsReady;
    /**
     * Set by readAdditionalSaveData so the first server tick after loading drops concealment once
     * more.
     */
    private boolean resetStealthOnLoad;
    /**
     * Either 1 or -1. recover flips it each time, so successive flanks circle opposite ways, and
     * FEINT uses it to pick its sidestep direction.
     */
    private int orbitSide = 1;

    public MurdererEntity(EntityType<? extends MurdererEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 650;
    }

    /**
     * Attribute defaults used at registration. applyStats later overwrites health, damage, speed,
     * armor and toughness from config and awakened state, so those five values matter only until
     * the first applyStats.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 2200.0D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0D)
                .add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.50D)
                .add(Attributes.FOLLOW_RANGE, 48.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.70D)
                .add(Attributes.STEP_HEIGHT, 1.5D)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 100.0D);
    }

    @Override protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Phase starts at 0, the full-health phase.
        builder.define(PHASE, 0);
    }

    @Override protected void registerGoals() {
        // FloatGoal outranks combat, so swimming takes priority; the random stroll runs only when
        // the combat goal is idle.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MurdererCombatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        // MurdererBody is passed as the class whose damage this goal ignores, so hits from that
        // type do not provoke retaliation.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, MurdererBody.class));
        // Scans for players every 10 ticks on average and needs line of sight. Creative and
        // spectator players, and anyone beyond the configured hunt radius, are skipped.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                target -> target instanceof Player player && !player.isCreative() && !player.isSpectator()
                        && this.distanceTo(player) <= TBConfig.MURDERER_HUNT_RADIUS.get()));
    }

    @Override public SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty,
                                                  final MobSpawnType reason, @Nullable final SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // Stats go first so that setHealth fills the configured maximum rather than the
        // registration default.
        applyStats();
        this.setHealth(this.getMaxHealth());
        equipKnives();
        BossSpawns.applyPersistence(this, reason);
        return result;
    }

    @Override public List<ManasSkill> getUniqueSkills() {
        // Awakened bosses report Shadow Striker alongside Murderer.
        return isAwakened()
                ? List.of(UniqueSkills.MURDERER.get(), UniqueSkills.SHADOW_STRIKER.get())
                : List.of(UniqueSkills.MURDERER.get());
    }

    @Override public boolean isAlliedTo(final Entity entity) {
        // Checked in order of precedence: the ability-test override, then the battle-telemetry
        // override, then a combat-wand forced target, which is never allied. A clone counts as an
        // ally only when its owner is this boss, other MurdererEntity bosses are always allies,
        // and anything else falls to the superclass.
        final Boolean testAlliance = BossAbilityTesting.allied(this, entity);
        if (testAlliance != null) return testAlliance;
        final Boolean battle = BattleTelemetry.allied(this, entity);
        if (battle != null) return battle;
        if (CombatWand.isForcedTarget(this, entity)) return false;
        if (entity instanceof MurdererCloneEntity clone) return clone.owner() == this;
        return entity instanceof MurdererEntity || super.isAlliedTo(entity);
    }

    public boolean canHit(final LivingEntity victim) {
        // Targets refused by the subordinate rule fail first. After that the target must be alive,
        // not this boss, not allied, and not a creative or spectator player.
        if (!permitsSubordinateAttack(victim)) return false;
        return victim != this && victim.isAlive() && !this.isAlliedTo(victim)
                && (!(victim instanceof Player player) || !player.isCreative() && !player.isSpectator());
    }

    public int getPhase() {
        return this.entityData.get(PHASE);
    }

    public int getIdleDelay() {
        return this.idleDelay;
    }

    public MurdererMove getLastAttack() {
        return this.lastAttack;
    }

    public boolean isBusy() {
        return this.getMove() != MurdererMove.NONE;
    }

    public boolean canStealth() {
        // Stealth also needs the Murderer skill present, since concealment is toggled through that
        // skill.
        return this.stealthCooldown <= 0 && this.hasMurderer();
    }

    public boolean canClone() {
        return this.cloneCooldown <= 0;
    }

    public boolean canThrowKnives() {
        return this.knifeCooldown <= 0;
    }

    public boolean canRequiem() {
        // Requiem is available only after awakening; requiemCooldown is ignored before then.
        return this.isAwakened() && this.requiemCooldown <= 0;
    }

    private boolean hasMurderer() {
        return SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.MURDERER.get()).isPresent();
    }

    public void beginMove(final MurdererMove move, @Nullable final LivingEntity target) {
        // Moves are server-driven, so clients never start one.
        if (this.level().isClientSide()) return;
        // These moves move the boss themselves or pin it in place, so any active path is dropped
        // first.
        if (move == MurdererMove.STAGGER || move == MurdererMove.AWAKEN || move == MurdererMove.LUNGE) {
            this.getNavigation().stop();
        }
        this.focus = target;
        this.pose(move);
        BattleTelemetry.move(this, move);
        if (move != MurdererMove.NONE && move != MurdererMove.RECOVER && move != MurdererMove.STAGGER
                && move != MurdererMove.STALK && move != MurdererMove.PHASE_SHIFT && move != MurdererMove.AWAKEN) {
            this.lastAttack = move;
        }
        // Cooldowns start when the move begins, not when it ends. For example, an awakened VANISH
        // sets 35 ticks against 55 otherwise. LUNGE resets its dash direction and hit set for the
        // new dash.
        switch (move) {
            case VANISH -> this.stealthCooldown = this.isAwakened() ? 35 : 55;
            case MASQUERADE -> this.cloneCooldown = this.isAwakened() ? 100 : 160;
            case KNIFE_FAN -> this.knifeCooldown = this.isAwakened() ? 45 : 70;
            case REQUIEM -> this.requiemCooldown = 200;
            case LUNGE -> { this.dashDirection = Vec3.ZERO; this.dashHits.clear(); }
            default -> { }
        }
    }

    private void recover() {
        // Concealment ends before recovering, and orbitSide flips so the next flank circles the
        // other way. RECOVER keeps the current focus, falling back to the AI target.
        this.reveal();
        this.orbitSide = -this.orbitSide;
        this.beginMove(MurdererMove.RECOVER, this.focus != null ? this.focus : this.getTarget());
    }

    public void reposition(final LivingEntity target) {
        // Test actors stay in place. Awakened flanking moves at 1.40 speed against 1.25 otherwise.
        if (BossAbilityTesting.isActor(this)) return;
        MurdererMovement.flank(this, target, this.isAwakened() ? 1.40D : 1.25D, this.orbitSide);
    }

    // --- Presence stealth ---

    public void conceal() {
        // The skill's onPressed toggles concealment, so it is pressed only when the Concealing tag
        // is false; pressing it while already concealed would turn it off. Awakened bosses also
        // get Presence Concealment V for 220 ticks with no particles or icon.
        if (this.level().isClientSide()) return;
        SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.MURDERER.get()).ifPresent(instance -> {
            if (!instance.getOrCreateTag().getBoolean("Concealing")) instance.onPressed(this, 0, 0);
            // Awakened: layer temporary concealment on top for extra stealth.
            if (this.isAwakened())
                this.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT), 220, 5, false, false, false));
        });
    }

    public void reveal() {
        if (this.level().isClientSide()) return;
        SkillAPI.getSkillsFrom(this).getSkill(UniqueSkills.MURDERER.get()).ifPresent(instance -> {
            // Presses the skill only while Concealing is set, toggling it off. The extra effect is
            // removed as well, so both concealment sources end.
            if (instance.getOrCreateTag().getBoolean("Concealing")) instance.onPressed(this, 0, 0);
        });
        this.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
    }

    public boolean isConcealed() {
        // Concealment counts from the attribute, so either the skill toggle or the effect can
        // satisfy it.
        return this.getAttributeValue(TensuraAttributes.PRESENCE_CONCEALMENT) >= 1.0D;
    }

// --- Geometry ---

    public static Vec3 forward(final LivingEntity target) {
        // Horizontal facing unit vector built from yaw. Yaw 0 gives (0, 0, 1) and yaw 90 gives
        // (-1, 0, 0).
        final double yaw = Math.toRadians(target.getYRot());
        return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
    }

    public static boolean behind(final LivingEntity attacker, final LivingEntity target) {
        // Compares only the horizontal offset. Offsets of 0.1 blocks or less are rejected before
        // normalizing a near-zero vector. A dot below -0.45 means the attacker sits more than
        // about 117 degrees from where the target faces; directly behind gives -1.
        final Vec3 offset = attacker.position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D);
        return offset.lengthSqr() > 0.01D && forward(target).dot(offset.normalize()) < -0.45D;
    }

    public void face(final LivingEntity target) {
        this.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        // Head and body yaw are copied from the new yaw, so the turn shows at once instead of
        // easing in.
        this.yHeadRot = this.getYRot();
        this.yBodyRot = this.getYRot();
    }

    public float bladeDamage() {
        // Attack damage scaled by the config multiplier. For example, 14 base with a multiplier of
        // 1.0 gives 14.
        return (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * TBConfig.MURDERER_DAMAGE_MULTIPLIER.get());
    }

    public DamageSource bladeSource(final boolean backstab) {
        // The cast relies on the damage source here also being a TensuraDamageSource. Backstabs
        // use 1.5 for resistance and barrier bypass, normal hits 0.5.
        final DamageSource source = this.damageSources().source(KNIFE_DAMAGE, this);
        final TensuraDamageSource damage = (TensuraDamageSource) source;
        damage.tensura$setResistanceBypassLevel(backstab ? 1.5F : 0.5F);
        damage.tensura$setBarrierBypassLevel(backstab ? 1.5F : 0.5F);
        return source;
    }

    public boolean stab(final LivingEntity target, final float multiplier, final boolean rearBonus) {
        // Fails without effects if the target cannot be hit, is more than 3.3 blocks away or is
        // out of sight.
        if (!this.canHit(target) || this.distanceTo(target) > 3.3D || !this.hasLineOfSight(target)) return false;
        final boolean rear = rearBonus && MurdererEntity.behind(this, target);
        // Rear hits scale by 1.7 and use a larger health share. For example, 14 damage times 0.9
        // from behind gives 21.42 plus healthShare(target, 0.006); from the front it is 12.6 plus
        // healthShare(target, 0.001).
        final float amount = this.bladeDamage() * multiplier * (rear ? 1.7F : 1.0F) + BossSupport.healthShare(target, rear ? 0.006F : 0.001F);
        final boolean landed = target.hurt(this.bladeSource(rear), amount);
        // The slash effect and sound play whenever the reach checks pass, even if hurt refused the
        // damage; the return value reports only whether hurt accepted it.
        this.slash(target.position().add(0.0D, 1.0D, 0.0D), MurdererEntity.forward(this), rear ? 2.0F : 1.0F);
        this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.0F, rear ? 0.7F : 1.3F);
        return landed;
    }

// --- Tick ---

    @Override public void tick() {
        super.tick();
        // All logic is server-side and stops once dead. ensureSkills runs before the test-actor
        // check, so test actors still receive skills, but they skip cooldowns, regen, targeting
        // and phase changes.
        if (this.level().isClientSide() || !this.isAlive()) return;
        if (this.resetStealthOnLoad) {
            this.reveal();
            this.resetStealthOnLoad = false;
        }
        this.ensureSkills();
        if (BossAbilityTesting.isActor(this)) return;
        this.clones.removeIf(Entity::isRemoved);
        this.stealthCooldown--;
        this.cloneCooldown--;
        this.knifeCooldown--;
        this.feintCooldown--;
        this.requiemCooldown--;
        this.staggerCooldown--;
        this.quietTicks++;
        // idleDelay does not run down while a move is active.
        if (!this.isBusy() && this.idleDelay > 0) this.idleDelay--;
        // Runs once a second. Stats and knives are reapplied, poise regains 12 after 120 quiet
        // ticks, and out of combat the boss heals 1% of max health, for example 22 a second at
        // 2200 max.
        if (this.tickCount % 20 == 0) {
            this.applyStats();
            if (this.getMainHandItem().isEmpty()) this.equipKnives();
            if (this.quietTicks > 120) this.poise = Math.min(100F, this.poise + 12F);
            // Slowly regains health while it has no target and has not been hit for a while.
            if (this.getTarget() == null && this.quietTicks > 200)
                this.heal(this.getMaxHealth() * 0.01F);
        }
        final LivingEntity target = this.getTarget();
        // Target and focus are dropped once they cannot be hit or are beyond 64 blocks.
        if (target != null && (!this.canHit(target) || this.distanceTo(target) > 64.0F)) this.setTarget(null);
        if (this.focus != null && (!this.canHit(this.focus) || this.distanceTo(this.focus) > 64.0F)) this.focus = null;
        // Phase checks wait while a transition or stagger is running, so a new phase shift cannot
        // cut one short.
        if (this.getMove() != MurdererMove.AWAKEN && this.getMove() != MurdererMove.PHASE_SHIFT
                && this.getMove() != MurdererMove.STAGGER) {
            // Health ratio at or below 0.35 gives phase 2 and at or below 0.65 gives phase 1. For
            // example, 1400 of 2200 is about 0.636, which gives phase 1. The check uses
            // greater-than, so healing never lowers the phase.
            final int phase = this.getHealth() / this.getMaxHealth() <= 0.35F ? 2
                    : this.getHealth() / this.getMaxHealth() <= 0.65F ? 1 : 0;
            if (phase > this.getPhase()) {
                this.entityData.set(PHASE, phase);
                this.reveal();
                this.beginMove(MurdererMove.PHASE_SHIFT, target);
                // Phases are shown one-based, so reaching phase 1 says the "phase2" line.
                this.say("phase" + (phase + 1));
            }
        }
        // Moves advance after the phase check, so a phase shift begun this tick also runs its
        // first step this tick.
        this.tickMove();
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        this.bossEvent.setName(this.getDisplayName());
    }

    private void tickMove() {
        final MurdererMove move = this.getMove();
        if (move == MurdererMove.NONE) return;
        this.advancePose();
        // moveTick is read after advancePose, so the per-move tick numbers below refer to the
        // updated counter.
        final int t = this.moveTick;
        final LivingEntity target = this.focus;
        // Most moves keep circling the focus. Lunge and feint move themselves, and awaken and
        // stagger stay put.
        if (target != null && move != MurdererMove.LUNGE && move != MurdererMove.FEINT
                && move != MurdererMove.AWAKEN && move != MurdererMove.STAGGER)
            this.reposition(target);
        if (target != null && move != MurdererMove.LUNGE && move != MurdererMove.AWAKEN) this.face(target);

        switch (move) {
            // Smoke at tick 2, concealment at tick 3. At the end the boss stalks only if
            // concealment actually took hold, otherwise it recovers. The return skips the generic
            // end check, which would otherwise recover again.
            case VANISH -> {
                if (t == 2) this.puff(this.position());
                if (t == 3) this.conceal();
                if (t == move.duration()) {
                    if (this.isConcealed() && target != null)
                        this.beginMove(MurdererMove.STALK, target);
                    else
                        this.recover();
                    return;
                }
            }
            case MASQUERADE -> {
                // Asks for 5 clones when awakened and 3 otherwise, limited by the cap. At tick 12
                // the boss trades places with a random clone, leaving the clone where it stood.
                if (t == 4) {
                    this.spawnClones(this.isAwakened() ? 5 : 3);
                    this.say("clones");
                }
                if (t == 8) this.conceal();
                if (t == 12 && !this.clones.isEmpty())
                    this.swapWithClone(this.clones.get(this.random.nextInt(this.clones.size())));
                if (t == move.duration()) {
                    if (target != null && this.isConcealed()) this.beginMove(MurdererMove.STALK, target); else this.recover();
                    return;
                }
            }
            case KNIFE_FAN -> {
                // Awakened bosses throw a second volley at tick 10.
                if (t == 5 && target != null) this.throwKnives(target);
                if (t == 10 && this.isAwakened() && target != null) this.throwKnives(target);
            }
            case REQUIEM -> {
                if (t == 1) this.say("requiem");
                // Six clones are requested, but the cap still applies: 3 before awakening and 6
                // after.
                if (t == 4) { this.spawnClones(6); this.conceal(); }
                // Three cycles: step 2.5 blocks behind the target at ticks 8, 18 and 28, then stab
                // at 12, 22 and 32. Concealment is restored after the first two stabs only.
                // Vine-bound bosses skip the step but still stab if already in reach.
                if (target != null && (t == 8 || t == 18 || t == 28)) {
                    final Vec3 rear = target.position().subtract(MurdererEntity.forward(target).scale(2.5D));
                    if (!BossSupport.isVineBound(this)) this.shadowStep(rear);
                    this.reveal();
                    this.face(target);
                    this.playSound(SoundEvents.TRIDENT_RETURN, 1.4F, 1.5F);
                }
                if (target != null && (t == 12 || t == 22 || t == 32)) {
                    this.stab(target, 0.9F, true);
                    if (t < 32) this.conceal();
                }
            }
            case LUNGE -> {
                // Direction is fixed at tick 4 from the horizontal offset to the target. If there
                // is no target then, it stays at the zero vector set by beginMove, and the dash
                // goes nowhere.
                if (t == 4 && target != null) {
                    this.dashDirection = target.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D).normalize();
                    this.slash(this.position().add(this.dashDirection.scale(4.0D)).add(0.0D, 0.15D, 0.0D), this.dashDirection, 4.0F);
                }
                // Seven dash ticks, 6 to 12, of 0.7 blocks each or 0.95 when awakened, about 4.9
                // or 6.65 blocks if unobstructed. Anything hittable inside the box grown by 0.6 is
                // stabbed once, guarded by dashHits.
                if (t >= 6 && t <= 12 && !BossSupport.isVineBound(this)) {
                    this.move(net.minecraft.world.entity.MoverType.SELF, this.dashDirection.scale(this.isAwakened() ? 0.95D : 0.7D));
                    for (final LivingEntity victim
                            : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(0.6D))) {
                        if (this.canHit(victim) && this.dashHits.add(victim.getUUID()))
                            this.stab(victim, 0.9F, true);
                    }
                }
            }
            case COMBO -> {
                // Three stabs at ticks 4, 8 and 12, weighted 0.55, 0.55 and 0.7, each with the
                // rear bonus when behind.
                if (target != null && (t == 4 || t == 8 || t == 12))
                    this.stab(target, t == 12 ? 0.7F : 0.55F, true);
            }
            case STALK -> {
                // The stalk ends as soon as the target is gone or concealment has lapsed.
                if (target == null || !this.isConcealed()) { this.recover(); return; }
                // From tick 3 onward, the first tick the boss is within 3.3 blocks, behind the
                // target and in sight switches the stalk to BACKSTAB with concealment dropped.
                if (t > 2 && this.distanceTo(target) <= 3.3D && behind(this, target) && this.hasLineOfSight(target)) {
                    this.reveal();
                    this.beginMove(MurdererMove.BACKSTAB, target);
                    this.playSound(SoundEvents.TRIDENT_RETURN, 1.3F, 1.6F);
                    return;
                }
            }
            case BACKSTAB -> {
                if (t == 4 && target != null) this.stab(target, 0.9F, true);
            }
            case FEINT -> {
                // Leaves one decoy clone, then sidesteps 0.5 blocks per tick for ticks 1 to 3, at
                // 90 degrees (1.57 radians) to the target's facing on the orbitSide side, before
                // stabbing at tick 6.
                if (t == 1) this.spawnClones(1);
                if (t <= 3 && target != null && !BossSupport.isVineBound(this)) {
                    final Vec3 side = forward(target).yRot(this.orbitSide * 1.57F);
                    this.move(net.minecraft.world.entity.MoverType.SELF, side.scale(0.5D));
                }
                if (t == 6 && target != null) this.stab(target, 0.75F, true);
            }
            case PHASE_SHIFT -> {
                if (t == 4) {
                    this.puff(this.position());
                    // Clone count grows with the phase: 2 on reaching phase 1 and 3 on reaching
                    // phase 2.
                    this.spawnClones(this.getPhase() + 1);
                }
            }
            case AWAKEN -> {
                // Horizontal velocity is cleared every awaken tick while vertical velocity keeps
                // falling normally.
                this.setDeltaMovement(new Vec3(0.0D, this.getDeltaMovement().y, 0.0D));
                this.tickAwakening(t);
            }
            default -> { }
        }

        final int duration;
        // RECOVER lasts 4 ticks awakened and 6 otherwise. An awakened STALK lasts 40 ticks; every
        // other duration comes from the move itself.
        if (move == MurdererMove.RECOVER) duration = this.isAwakened() ? 4 : 6;
        else if (move == MurdererMove.STALK && this.isAwakened()) duration = 40;
        else duration = move.duration();
        if (t >= duration) {
            // Recover, stagger, phase shift and awaken end in NONE with a 1-tick idle delay. Every
            // other move ends by recovering, so attacks always pass through RECOVER first.
            if (move == MurdererMove.RECOVER || move == MurdererMove.STAGGER || move == MurdererMove.PHASE_SHIFT || move == MurdererMove.AWAKEN) {
                this.reveal();
                this.beginMove(MurdererMove.NONE, null);
                this.idleDelay = 1;
            } else this.recover();
        }
    }

    private void tickAwakening(final int t) {
        // Timeline: sound at tick 1, six echoes at 12, concealment at 18, and a wind pulse every 6
        // ticks from 12 to 48, seven pulses in all. At 56 the echoes clear with an impact burst
        // and camera shake, and at 68 six real clones spawn.
        if (t == 1) this.playSound(SoundEvents.BEACON_DEACTIVATE, 1.5F, 0.6F);
        if (t == 12 && this.level() instanceof ServerLevel server) {
            // Echoes are created directly rather than through spawnClones, so they skip the cap
            // and the placement checks, and they still enter the clone list for later clearing.
            this.clearClones();
            for (int i = 0; i < 6; i++) {
                final MurdererCloneEntity echo = TBEntities.MURDERER_CLONE.get().create(server);
                if (echo == null) continue;
                echo.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0F);
                echo.initialize(this, 90);
                echo.makeAwakeningEcho(i);
                if (server.addFreshEntity(echo)) this.clones.add(echo);
            }
        }
        if (t == 18) this.conceal();
        if (t >= 12 && t <= 48 && t % 6 == 0) {
            BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.WIND, BossEffectEntity.Material.SPECTRAL,
                    this.position().add(0.0D, 0.6D, 0.0D), 3.0F, 0.6F, 0x9966DD, 14).power(0.8F);
        }
        if (t == 48) this.playSound(SoundEvents.TRIDENT_RETURN, 1.8F, 0.6F);
        if (t == 56) {
            this.clearClones();
            this.reveal();
            BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.IMPACT, BossEffectEntity.Material.SPECTRAL,
                    this.position().add(0.0D, 1.0D, 0.0D), 5.0F, 2.5F, 0xE32354, 20).power(1.0F);
            BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.AURA, BossEffectEntity.Material.SPECTRAL,
                    this.position().add(0.0D, 1.0D, 0.0D), 1.6F, 2.0F, 0xE32354, 30).power(0.9F);
            this.playSound(SoundEvents.TOTEM_USE, 1.5F, 0.7F);
            EffectStorage.setCameraShake(this, 16.0D, 0.6F, 12);
        }
        if (t == 68) this.spawnClones(6);
    }

    private void throwKnives(final LivingEntity target) {
        // Aim leads the target by 4 ticks of its current velocity.
        final Vec3 aim = target.getEyePosition().add(target.getDeltaMovement().scale(4.0D))
                .subtract(this.getEyePosition()).normalize();
        final int count = this.isAwakened() ? 5 : 3;
        for (int i = 0; i < count; i++) {
            final MurdererKnifeEntity knife = new MurdererKnifeEntity(TBEntities.MURDERER_KNIFE.get(), this.level());
            knife.setOwner(this);
            knife.setPos(this.getEyePosition().add(aim.scale(0.5D)));
            // Knives fan out evenly around the aim line in steps of 0.14 radians. Three knives
            // turn by -0.14, 0 and 0.14; five span -0.28 to 0.28.
            final Vec3 direction = aim.yRot((i - (count - 1) * 0.5F) * 0.14F);
            // Every knife flies at speed 1.6 with zero inaccuracy, so the spread comes only from
            // the fan.
            knife.shoot(direction.x, direction.y, direction.z, 1.6F, 0.0F);
            this.level().addFreshEntity(knife);
        }
        this.playSound(SoundEvents.TRIDENT_THROW.value(), 1.0F, 1.4F);
    }

    public void spawnClones(final int count) {
        if (!(this.level() instanceof ServerLevel server)) return;
        this.clones.removeIf(Entity::isRemoved);
        // The cap counts live clones already present, so a call may add fewer than requested or
        // none.
        final int cap = this.isAwakened() ? 6 : 3;
        for (int i = 0; i < count && this.clones.size() < cap; i++) {
            // Each attempt picks a random point on a 2.5-block circle. A point that collides or
            // has no solid floor still uses up an iteration, so fewer clones than count may
            // appear.
            final double angle = this.random.nextDouble() * Math.PI * 2.0D;
            final Vec3 point = this.position().add(Math.cos(angle) * 2.5D, 0.0D, Math.sin(angle) * 2.5D);
            final MurdererCloneEntity clone = TBEntities.MURDERER_CLONE.get().create(server);
            if (clone == null) continue;
            clone.moveTo(point.x, point.y, point.z, this.getYRot(), 0.0F);
            if (server.noCollision(clone) && server.getBlockState(BlockPos.containing(point).below()).isSolid()) {
                clone.initialize(this, this.isAwakened() ? 360 : 220);
                if (server.addFreshEntity(clone)) {
                    this.clones.add(clone);
                    this.puff(point);
                }
            }
        }
        // Runs even when no clone spawned; it does nothing only if the clone list is empty.
        this.distractAggro();
    }

    private void distractAggro() {
        if (this.clones.isEmpty()) return;
        // Mobs within 32 blocks that target this boss and have Presence Sense at most 3, or 6 when
        // awakened, switch to a random clone. Allies are left alone.
        for (final Mob mob : this.level().getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(32.0D))) {
            if (mob.getTarget() == this && !this.isAlliedTo(mob)
                    && mob.getAttributeValue(TensuraAttributes.PRESENCE_SENSE) <= (this.isAwakened() ? 6 : 3))
                mob.setTarget(this.clones.get(this.random.nextInt(this.clones.size())));
        }
    }

    private void swapWithClone(final MurdererCloneEntity clone) {
        // The clone is moved to the boss's old spot only if the shadow step succeeded.
        if (BossSupport.isVineBound(this) || !clone.isAlive()) return;
        final Vec3 old = this.position();
        if (this.shadowStep(clone.position()))
            clone.teleportTo(old.x, old.y, old.z);
    }

    private boolean shadowStep(final Vec3 point) {
        // The step is rejected if the chunk is unloaded, the move exceeds 24 blocks, the boss
        // would collide, there is no solid floor, there is fluid at the point, or a block lies
        // between the eyes and 1.5 blocks above the point. It returns true only after teleporting.
        if (!this.level().hasChunkAt(BlockPos.containing(point))) return false;
        final Vec3 delta = point.subtract(this.position());
        if (delta.lengthSqr() > 24.0D * 24.0D) return false;
        if (!this.level().noCollision(this, this.getBoundingBox().move(delta))) return false;
        if (!this.level().getBlockState(BlockPos.containing(point).below()).isSolid()
                || !this.level().getFluidState(BlockPos.containing(point)).isEmpty()) return false;
        final var hit = this.level().clip(new net.minecraft.world.level.ClipContext(
                this.getEyePosition(), point.add(0.0D, 1.5D, 0.0D), net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) return false;
        this.puff(this.position());
        this.teleportTo(point.x, point.y, point.z);
        this.puff(point);
        return true;
    }

    public void puff(final Vec3 point) {
        // Sixteen smoke particles 0.8 blocks above the point, server-side only.
        if (this.level() instanceof ServerLevel server)
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE, point.x, point.y + 0.8D, point.z, 16, 0.4D, 0.6D, 0.4D, 0.02D);
    }

    private void slash(final Vec3 point, final Vec3 direction, final float size) {
        // Slashes are red when awakened and violet otherwise.
        BossEffectEntity.emit(this.level(), BossEffectEntity.Shape.SLASH, BossEffectEntity.Material.SPECTRAL, point, size, 0.55F,
                this.isAwakened() ? 0xE32354 : 0x9966DD, 10).direction(direction);
    }

    private void applyStats() {
        // Awakening doubles the configured max health; damage, speed, armor and toughness switch
        // to fixed awakened values.
        BossSupport.setBase(this, Attributes.MAX_HEALTH, TBConfig.MURDERER_MAX_HEALTH.get() * (this.isAwakened() ? 2 : 1), true);
        BossSupport.setBase(this, Attributes.ATTACK_DAMAGE, this.isAwakened() ? 24.0D : 14.0D, false);
        BossSupport.setBase(this, Attributes.MOVEMENT_SPEED, this.isAwakened() ? 0.68D : 0.50D, false);
        BossSupport.setBase(this, Attributes.ARMOR, this.isAwakened() ? 22.0D : 12.0D, false);
        BossSupport.setBase(this, Attributes.ARMOR_TOUGHNESS, this.isAwakened() ? 12.0D : 6.0D, false);
    }

private void ensureSkills() {
        // The grant is retried every tick until BossSupport reports success.
        if (!this.skillsReady) {
            final MurdererSkill skill = (MurdererSkill) UniqueSkills.MURDERER.get();
            this.skillsReady = BossSupport.grantToggled(this, skill);
        }
        this.ensureAwakenedSkills();
        // Every 40 ticks, starting at tick 1, max and current magicule and aura are reset to fixed
        // amounts: 800,000 and 400,000, doubled to 2,000,000 and 1,000,000 when awakened. This
        // also refills anything spent.
        if (this.tickCount % 40 == 1) {
            EnergyHelper.setMaxMagicule(this, this.isAwakened() ? 2_000_000.0D : 800_000.0D);
            EnergyHelper.setMaxAura(this, this.isAwakened() ? 1_000_000.0D : 400_000.0D);
            final IExistence existence = TensuraStorages.getExistenceFrom(this);
            if (existence != null) {
                existence.setMagicule(this.isAwakened() ? 2_000_000.0D : 800_000.0D);
                existence.setAura(this.isAwakened() ? 1_000_000.0D : 400_000.0D);
            }
        }
        // Without the skill, drop any concealment that is still active.
        if (!this.hasMurderer() && this.isConcealed()) this.reveal();
    }

    private void ensureAwakenedSkills() {
        // Only after awakening, and only until one grant has succeeded.
        if (!this.isAwakened() || this.awakenedSkillsReady) return;
        this.awakenedSkillsReady = BossSupport.grantToggled(this, UniqueSkills.SHADOW_STRIKER.get());
    }

    @Override public boolean hurt(final DamageSource source, final float amount) {
        // Damage is reported to battle telemetry, with takeHit supplied to apply it.
        return BattleTelemetry.damage(this, source, amount, () -> this.takeHit(source, amount));
    }

    private boolean takeHit(final DamageSource source, final float amount) {
        // Sources that bypass invulnerability skip the immunity, ally and feint checks entirely.
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Immune while awakening or shifting phase, and hits from allied attackers are
            // refused.
            if (this.getMove() == MurdererMove.AWAKEN || this.getMove() == MurdererMove.PHASE_SHIFT) return false;
            final LivingEntity attacker = source.getEntity() instanceof LivingEntity living ? living : null;
            if (attacker != null && this.isAlliedTo(attacker)) return false;
            // Random chance to dodge the hit with a feint.
            if (!this.level().isClientSide() && attacker != null && !this.isConcealed() && !this.isBusy()
                    && this.feintCooldown <= 0 && !BossSupport.isVineBound(this)
                    && this.random.nextFloat() < (this.isAwakened() ? 0.22 : 0.12)) {
                this.feintCooldown = this.isAwakened() ? 45 : 70;
                this.beginMove(MurdererMove.FEINT, attacker);
                return false;
            }
        }
        final boolean hurt = super.hurt(source, amount);
        // Only a hit that landed resets quietTicks and retargets. A hit while concealed reveals
        // the boss and staggers it, with 140 ticks before poise can drain again.
        if (hurt && !this.level().isClientSide() && this.isAlive()) {
            this.quietTicks = 0;
            if (source.getEntity() instanceof LivingEntity attacker && this.canHit(attacker)) this.setTarget(attacker);
            if (this.isConcealed()) {
                this.reveal();
                this.beginMove(MurdererMove.STAGGER, null);
                this.staggerCooldown = 140;
            }
        }
        return hurt;
    }

    public float adjustIncomingDamage(final DamageSource source, final float amount) {
        // Hits that bypass invulnerability are not scaled or capped.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;
        // Stagger takes 150% and recovery 115%; otherwise damage is cut to 85%, or 70% when
        // awakened. For example, 100 damage while idle becomes 85. The result is capped at max
        // health times the configured per-hit fraction, such as 110 with 2200 max health and a
        // fraction of 0.05.
        final float multiplier = this.getMove() == MurdererMove.STAGGER ? 1.50F
                : this.getMove() == MurdererMove.RECOVER ? 1.15F
                : this.isAwakened() ? 0.70F : 0.85F;
        return Math.min(amount * multiplier,
                (float) (this.getMaxHealth() * TBConfig.MURDERER_MAX_DAMAGE_PER_HIT.get()));
    }

    public void onDamageTaken(final float amount) {
        // Each hit drains 20% of its amount from poise, at most 35. So 100 damage removes 20, 500
        // removes 35, and breaking full poise takes at least three hits. Awakening and the stagger
        // cooldown block the drain.
        if (this.getMove() == MurdererMove.AWAKEN || this.staggerCooldown > 0) return;
        this.poise -= Math.min(35F, amount * 0.20F);
        if (this.poise <= 0F) {
            this.poise = 100F;
            this.staggerCooldown = 160;
            this.reveal();
            this.beginMove(MurdererMove.STAGGER, null);
        }
    }

    @Override public boolean canAwaken() {
        // A boss can awaken only while alive and not already awakened.
        return this.isAlive() && !this.dead && this.getHealth() > 0.0F && !this.isAwakened();
    }

    @Override @Nullable public SoundEvent awakenedMusic() {
        return null;
    }

    @Override @Nullable public Item awakenedDisc() {
        return null;
    }

    /**
     * Server-only and awaken-once, guarded by canAwaken.
     */
    @Override public void awaken(final boolean skipAnimation) {
        if (this.level().isClientSide() || !this.canAwaken()) return;
        this.reveal();
        this.clearClones();
        // AWAKENED is set before applyStats, so the doubled health applies and setHealth fills the
        // new maximum. Only the requiem, clone and stealth cooldowns are cleared; knife and feint
        // cooldowns run on.
        this.entityData.set(AWAKENED, true);
        this.ensureAwakenedSkills();
        this.entityData.set(PHASE, 2);
        this.setCustomName(Component.translatable("entity.tensuraallthebosses.murderer.awakened"));
        this.applyStats();
        this.setHealth(this.getMaxHealth());
        BossSupport.grantToggled(this, ExtraSkills.UNIVERSAL_PERCEPTION.get());
        this.poise = 100F;
        this.requiemCooldown = 0;
        this.cloneCooldown = 0;
        this.stealthCooldown = 0;
        this.say("awaken");
        // skipAnimation leaves the boss idle instead of playing the 68-tick awakening timeline.
        this.beginMove(skipAnimation ? MurdererMove.NONE : MurdererMove.AWAKEN, this.getTarget());
        this.puff(this.position());
    }

    public void onPreyKilled(final LivingEntity victim) {
        // Other MurdererBody victims never count, and only players, villagers and illagers add to
        // kills. Awakening starts with its animation once the configured threshold is reached.
        if (!this.isAlive() || this.dead || victim instanceof MurdererBody) return;
        if (victim instanceof Player || victim instanceof AbstractVillager || victim instanceof AbstractIllager) this.kills++;
        if (this.canAwaken() && this.kills >= TBConfig.MURDERER_AWAKEN_KILLS.get()) this.awaken(false);
    }

    private void say(final String line) {
        // Dialogue lines are sent within 40 blocks.
        BossSupport.say(this, "tensuraallthebosses.murderer.line." + line, ChatFormatting.DARK_PURPLE, ChatFormatting.RED, 40.0D);
    }

// --- Bookkeeping -----------------------------------------------------------

    @Override public void startSeenByPlayer(final ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Test actors get no boss bar, but removal runs for every player, which is harmless when
        // the player was never added.
        if (!BossAbilityTesting.isActor(this)) this.bossEvent.addPlayer(player);
    }

    @Override public void stopSeenByPlayer(final ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override public void heal(final float amount) {
        // Telemetry receives the requested amount and the health before healing, so it can work
        // out how much healing applied.
        final float before = this.getHealth();
        super.heal(amount);
        BattleTelemetry.healed(this, amount, before);
    }

    private void clearClones() {
        // Each clone is discarded from a snapshot, and the list is emptied afterwards.
        for (final MurdererCloneEntity clone : List.copyOf(this.clones)) clone.discard();
        this.clones.clear();
    }

    @Override public void die(final DamageSource source) {
        // Concealment, clones and the boss bar are cleaned up before the superclass death handling
        // runs.
        this.reveal();
        this.clearClones();
        this.bossEvent.removeAllPlayers();
        super.die(source);
    }

    public void dropSkills(@Nullable final Entity attacker) {
        // Credit goes to the direct attacker if it is a player, else to the kill-credit player.
        // The roll is a percentage: a configured 25 teaches Murderer when the roll falls below 25.
        final Player player = attacker instanceof Player p ? p
                : this.getKillCredit() instanceof Player p1 ? p1 : null;
        if (player == null || !this.hasMurderer()) return;
        if (this.random.nextDouble() * 100.0D < TBConfig.MURDERER_SKILL_DROP_CHANCE.get())
            SkillHelper.learnSkill(player, UniqueSkills.MURDERER.get());
    }

    @Override public void remove(final Entity.RemovalReason reason) {
        // Clones and bar viewers are cleaned up on the server only.
        if (!this.level().isClientSide()) {
            this.clearClones();
            this.bossEvent.removeAllPlayers();
        }
        super.remove(reason);
    }

// --- Persistence -----------------------------------------------------------

    @Override public void addAdditionalSaveData(final CompoundTag tag) {
        // Only awakened state, phase, kills and grant flags persist. Cooldowns, poise, clones and
        // the current move restart fresh on load.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Awakened", this.isAwakened());
        tag.putInt("MurdererPhase", this.getPhase());
        tag.putInt("MurdererKills", this.kills);
        tag.putBoolean("MurdererSkillsReady", this.skillsReady);
        tag.putBoolean("MurdererAwakenedSkillsReady", this.awakenedSkillsReady);
    }

    /**
     * The phase is clamped to 0..2 and the pose reset to NONE. Concealment is revealed now and
     * again on the first tick through resetStealthOnLoad. Stats are reapplied for the loaded
     * awakened state, and a 20-tick idle delay follows.
     */
    @Override public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(AWAKENED, tag.getBoolean("Awakened"));
        this.entityData.set(PHASE, Math.clamp(tag.getInt("MurdererPhase"), 0, 2));
        this.kills = tag.getInt("MurdererKills");
        this.skillsReady = tag.getBoolean("MurdererSkillsReady");
        this.awakenedSkillsReady = tag.getBoolean("MurdererAwakenedSkillsReady");
        this.resetStealthOnLoad = true;
        this.reveal();
        this.pose(MurdererMove.NONE);
        this.applyStats();
        this.idleDelay = 20;
    }

    @Override public void load(final CompoundTag tag) {
        super.load(tag);
        // The Shadow Striker grant is checked again once the whole entity has loaded.
        this.ensureAwakenedSkills();
    }

    /**
     * Test harness entry: grants skills and runs the current move without cooldowns, targeting or
     * phase checks.
     */
    public void tickAbilityTest() {
        this.ensureSkills();
        this.clones.removeIf(Entity::isRemoved);
        this.tickMove();
    }

    public void prepareAbilityTest() {
        // Readies a test actor with knives, skills, current stats and full health.
        this.equipKnives();
        this.ensureSkills();
        this.applyStats();
        this.setHealth(this.getMaxHealth());
    }

    @Override public boolean saveAsPassenger(final CompoundTag tag) {
        // Test actors are never saved, picked or pushed, so they cannot persist or be moved by
        // players.
        return !BossAbilityTesting.isActor(this) && super.saveAsPassenger(tag);
    }

    @Override public boolean shouldBeSaved() {
        return !BossAbilityTesting.isActor(this) && super.shouldBeSaved();
    }

    @Override public boolean isPickable() {
        return !BossAbilityTesting.isActor(this) && super.isPickable();
    }

    @Override public boolean isPushable() {
        return !BossAbilityTesting.isActor(this) && super.isPushable();
    }

    /**
     * Awakening counts as a transformation, so subordinate cancellation leaves it running.
     */
    @Override protected boolean isSubordinateTransforming() { return this.getMove() == MurdererMove.AWAKEN; }

    /**
     * Clears concealment, clones, focus and dash hits. The pose drops to NONE only when a move is
     * active.
     */
    @Override protected void cancelSubordinateCombat() {
        if (this.isSubordinateTransforming()) return;
        this.reveal();
        this.clearClones();
        this.focus = null;
        this.dashHits.clear();
        if (this.getMove() != MurdererMove.NONE) this.pose(MurdererMove.NONE);
    }
}
