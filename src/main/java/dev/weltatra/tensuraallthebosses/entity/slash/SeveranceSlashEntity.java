/*
 * A boss-cast slash hazard: it is built with create, tuned through chained setters and added to
 * the world with spawn, in that order. Each tick's count drives its phases: during the warmup
 * optional homing pulls the slash toward a target, and on tick warmup+1 it plays its effects, runs
 * one hit pass and breaks soft terrain. For the linger ticks after that, only a moving slash keeps
 * cutting, and it is discarded after warmup+linger. The struck set, shared by every cut pass, lets
 * each entity be hit at most once per slash. Shape and colors travel to clients as synced data,
 * while owner, damage, filter and handler stay on the server and are never saved.
 */
package dev.weltatra.tensuraallthebosses.entity.slash;

import dev.weltatra.tensuraallthebosses.command.BossAbilityTesting;
import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.BossTerrainDamage;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneEntity;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.martialmaster.MartialMasterEntity;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleEntity;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A configurable slash: a line of the given length and width that warns during
 * its warmup, strikes once when the warmup ends, and stays active for its
 * linger time. Every parameter is set through a fluent setter with a default.
 *
 * <p>The entity handles hit detection, filter and ally rules, damage, the
 * optional terrain cut and optional homing; the synced direction, length,
 * width, colors and material are available to the renderer.</p>
 */
public class SeveranceSlashEntity extends Entity {

    /**
     * Stored as a unit vector, because create normalizes the given direction before setting it.
     */
    private static final EntityDataAccessor<Vector3f> DIRECTION =
            SynchedEntityData.defineId(SeveranceSlashEntity.class, EntityDataSerializers.VECTOR3);
    /**
     * Full length in blocks; the cut segment runs from center minus length/2 to center plus
     * length/2.
     */
    private static final EntityDataAccessor<Float> LENGTH =
            SynchedEntityData.defineId(SeveranceSlashEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Target boxes are inflated by half this value for the precise hit test, and the broad query
     * box by this value plus 0.5.
     */
    private static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.defineId(SeveranceSlashEntity.class, EntityDataSerializers.FLOAT);
    /** Warning ticks before the strike. */
    private static final EntityDataAccessor<Integer> WARMUP =
            SynchedEntityData.defineId(SeveranceSlashEntity.class, EntityDataSerializers.INT);
    /** Ticks the slash stays active after the strike. */
    private static final EntityDataAccessor<Integer> LINGER =
            SynchedEntityData.defineId(SeveranceSlashEntity.class, EntityDataSerializers.INT);
    /** Material index chosen from the caster's type. */
    private static final EntityDataAccessor<Integer> VISUAL_MATERIAL =
            SynchedEntityData.defineId(SeveranceSlashEntity.class, EntityDataSerializers.INT);
    /** Slash color (0xRRGGBB). */
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(SeveranceSlashEntity.class, EntityDataSerializers.INT);
    /** Warning tint (0xRRGGBB). */
    private static final EntityDataAccessor<Integer> WARN_COLOR =
            SynchedEntityData.defineId(SeveranceSlashEntity.class, EntityDataSerializers.INT);

    /**
     * Default slash color, set in defineSynchedData.
     */
    public static final int CRIMSON = 0xFF1A3C;
    public static final int PALE = 0xFFE6EA;
    /**
     * Default warning tint, set in defineSynchedData.
     */
    public static final int WARN_RED = 0xFF1A2E;

    /**
     * The owner is excluded from hits, and so are its allies; while it is null the server tick
     * discards the slash.
     */
    private @Nullable LivingEntity owner;
    private @Nullable SlashHitHandler hitHandler;
    private float damage;
    /**
     * Passed to BossSupport.healthShare for each target at the moment of the hit.
     */
    private float maxHealthFraction;
    private boolean quiet;
    /**
     * Terrain cutting also requires the config flag and the level's terrain-damage toggle.
     */
    private boolean cutsTerrain = true;
    private boolean visualOnly;
    /**
     * A null filter adds no restriction.
     */
    private @Nullable Predicate<LivingEntity> filter;

    // Strike presentation
    private ParticleOptions lineParticle = ParticleTypes.SWEEP_ATTACK;
    private ParticleOptions strikeParticle = ParticleTypes.CRIT;
    private SoundEvent strikeSound = SoundEvents.PLAYER_ATTACK_SWEEP;
    private float strikePitch = 1.5F;

    // Optional homing
    private @Nullable LivingEntity homeTarget;
    private int homesLeft;
    /**
     * Integer.MAX_VALUE keeps tickHome from ever matching until home() schedules a real tick.
     */
    private int nextHomeTick = Integer.MAX_VALUE;

    /**
     * Holds UUIDs across all cut passes, so a target overlapped by several passes is handled only
     * once.
     */
    private final Set<UUID> struck = new HashSet<>();

    /**
     * May return null.
     */
    public LivingEntity owner() {
        return this.owner;
    }

    public SeveranceSlashEntity(EntityType<? extends SeveranceSlashEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Create and position a slash (not yet spawned). */
    public static SeveranceSlashEntity create(LivingEntity owner, Vec3 center, Vec3 direction, float length) {
        SeveranceSlashEntity slash = new SeveranceSlashEntity(TBEntities.SEVERANCE_SLASH.get(), owner.level());
        // The caster is resolved through BossAbilityTesting and then stored as the owner.
        slash.owner = (LivingEntity) BossAbilityTesting.caster(owner);
        // The casters are checked in this order, and any other caster gets index 1, the same as
        // the default.
        slash.entityData.set(VISUAL_MATERIAL, owner instanceof ChosenOneEntity ? 4 :
                owner instanceof FloweryEntity ? 3 :
                        owner instanceof NoelleEntity ? 2 :
                                owner instanceof OppressorEntity ? 0 :
                                        1);
        slash.setPos(center);
        // A direction whose squared length is below 1e-6 falls back to +X, so the stored direction
        // is always a unit vector.
        Vec3 d = direction.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : direction.normalize();
        slash.entityData.set(DIRECTION, new Vector3f((float) d.x, (float) d.y, (float) d.z));
        slash.entityData.set(LENGTH, length);
        return slash;
    }

    // --- fluent dials ---

    public SeveranceSlashEntity warmup(int ticks) {
        // Negative values clamp to 0, which puts the strike on tick 1.
        entityData.set(WARMUP, Math.max(0, ticks));
        return this;
    }

    public SeveranceSlashEntity linger(int ticks) {
        // Clamped to at least 1, so the active window after the strike lasts at least one tick.
        entityData.set(LINGER, Math.max(1, ticks));
        return this;
    }

    public SeveranceSlashEntity width(float width) {
        entityData.set(WIDTH, width);
        return this;
    }

    public SeveranceSlashEntity color(int rgb) {
        entityData.set(COLOR, rgb);
        return this;
    }

    public SeveranceSlashEntity warnColor(int rgb) {
        entityData.set(WARN_COLOR, rgb);
        return this;
    }

    /** Only targets passing this predicate can be hit. */
    public SeveranceSlashEntity filter(Predicate<LivingEntity> filter) {
        this.filter = filter;
        return this;
    }

    /** A purely visual slash: deals no damage and cuts no terrain. */
    public SeveranceSlashEntity visualOnly() {
        // Also clears cutsTerrain, so calling noTerrain afterwards changes nothing.
        this.visualOnly = true;
        this.cutsTerrain = false;
        return this;
    }

    public SeveranceSlashEntity noTerrain() {
        this.cutsTerrain = false;
        return this;
    }

    /** Strike presentation: the line particle, the strike particle and the strike sound. */
    public SeveranceSlashEntity strike(ParticleOptions line, ParticleOptions particle, SoundEvent sound, float pitch) {
        this.lineParticle = line;
        this.strikeParticle = particle;
        this.strikeSound = sound;
        this.strikePitch = pitch;
        return this;
    }

    /** damage = flat + the target's health share for maxHealthFraction. */
    public SeveranceSlashEntity damage(float flat, float maxHealthFraction) {
        // At hit time the amount is flat plus healthShare(target, maxHealthFraction), so each
        // target can take a different amount.
        this.damage = flat;
        this.maxHealthFraction = maxHealthFraction;
        return this;
    }

    /** Moves the slash by this much each tick once the warmup is over. */
    public SeveranceSlashEntity velocity(Vec3 velocity) {
        // Stored as delta movement, and tick applies it only once tickCount exceeds the warmup;
        // isMoving needs a speed above 0.01 blocks per tick.
        setDeltaMovement(velocity);
        return this;
    }

    /** Replaces the default damage with a custom hit handler. */
    public SeveranceSlashEntity onHit(SlashHitHandler handler) {
        // The handler receives the computed amount, and the default hurt call is skipped.
        this.hitHandler = handler;
        return this;
    }

    public SeveranceSlashEntity quiet() {
        // Silences only the strike sound; particles and the emitted effect still appear.
        this.quiet = true;
        return this;
    }

    /** Re-aim the strike point at the live target ({@code times} re-steers) before it lands. */
    public SeveranceSlashEntity home(LivingEntity target, int times) {
        // The schedule reads getWarmup, so warmup() must be called before this. Example: warmup 30
        // gives homeLock 5 and span 25; with times 3 the first re-steer is on tick max(2, 25/3) =
        // 8.
        this.homeTarget = target;
        this.homesLeft = Math.max(0, times);
        // Re-steering stops homeLock() ticks before the strike.
        int span = Math.max(1, getWarmup() - homeLock());
        this.nextHomeTick = Math.max(2, homesLeft == 0 ? span : span / homesLeft);
        return this;
    }

    private int homeLock() {
        // Warmup/3 clamped to the range 2..5; for example warmup 6 gives 2 and warmup 30 gives 5.
        return Math.min(5, Math.max(2, getWarmup() / 3));
    }

    /** Spawn it into the world (call last). */
    public SeveranceSlashEntity spawn() {
        // Called last so the configuration is complete before the entity starts ticking.
        level().addFreshEntity(this);
        return this;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults: +X direction, length 4, width 0.6, no warmup, 5 linger ticks, material index
        // 1.
        builder.define(DIRECTION, new Vector3f(1, 0, 0));
        builder.define(LENGTH, 4.0F);
        builder.define(WIDTH, 0.6F);
        builder.define(WARMUP, 0);
        builder.define(LINGER, 5);
        builder.define(COLOR, CRIMSON);
        builder.define(VISUAL_MATERIAL, 1);
        builder.define(WARN_COLOR, WARN_RED);
    }

    /** Normalized slash direction. */
    public Vec3 getSlashDirection() {
        Vector3f d = entityData.get(DIRECTION);
        return new Vec3(d.x(), d.y(), d.z());
    }

    public float getLength() {
        return entityData.get(LENGTH);
    }

    public float getWidth() {
        return entityData.get(WIDTH);
    }

    public int getWarmup() {
        return entityData.get(WARMUP);
    }

    public int getLinger() {
        return entityData.get(LINGER);
    }

    public int getColor() {
        return entityData.get(COLOR);
    }

    public int getWarnColor() {
        return entityData.get(WARN_COLOR);
    }

    public BossEffectEntity.Material visualMaterial() {
        // Clamps the stored index, so out-of-range values map to the first or last Material.
        return BossEffectEntity.Material.values()[Math.clamp(entityData.get(VISUAL_MATERIAL), 0, BossEffectEntity.Material.values().length - 1)];
    }

    /**
     * Returns the index of the palette entry nearest to the slash color by squared RGB distance.
     * Because the comparison is strict, a tie keeps the lower index; a color equal to 0x4073FF has
     * distance 0 and returns 0.
     */
    public int visualStyle() {
        int[] colors = {0x4073FF, 0x33D940, 0xFFEB33, 0x40E6F2, 0xFF8C1F, 0xB847F2};
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < colors.length; i++) {
            double distance = Math.pow(((getColor() >> 16) & 0xFF) - ((colors[i] >> 16) & 0xFF), 2)
                    + Math.pow(((getColor() >> 8) & 0xFF) - ((colors[i] >> 8) & 0xFF), 2)
                    + Math.pow((getColor() & 0xFF) - (colors[i] & 0xFF), 2);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    public boolean isMoving() {
        return getDeltaMovement().lengthSqr() > 1.0e-4;
    }

    @Override
    public void tick() {
        // Movement runs on both sides, so the client moves the slash locally rather than waiting
        // for position updates.
        super.tick();
        Vec3 velocity = getDeltaMovement();
        // A moving slash travels along its velocity once the warmup is over.
        if (isMoving() && tickCount > getWarmup()) {
            setPos(position().add(velocity));
        }
        if (level().isClientSide()) {
            return;
        }
        // Homing runs before the lifetime check, so it may still move the slash on the tick it is
        // discarded.
        tickHome();
        // With warmup 10 and linger 5 the strike lands on tick 11, moving cuts continue through
        // tick 15, and the slash is discarded on tick 16.
        if (owner == null || tickCount > getWarmup() + getLinger()) {
            discard();
            return;
        }
        if (tickCount == getWarmup() + 1) {
            // The strike tick: effects, the first cut and the terrain cut.
            strikeEffects();
            cutAlong(position());
            cutTerrain();
        } else if (isMoving() && tickCount > getWarmup()) {
            // A moving slash checks contact along the path it just covered.
            cutAlong(position().subtract(velocity.scale(0.5)));
            cutAlong(position());
        }
    }

    private void tickHome() {
        // Stops once the re-steers are used up or the target is gone or dead.
        if (homesLeft <= 0 || homeTarget == null || !homeTarget.isAlive()) {
            return;
        }
        // Fires only on the exact scheduled tick, and never within the last homeLock ticks of the
        // warmup.
        if (tickCount != nextHomeTick || tickCount > getWarmup() - homeLock()) {
            return;
        }
        Vec3 aim = homeTarget.position().add(0, homeTarget.getBbHeight() * 0.5, 0);
        // Pull the strike point toward the target.
        Vec3 next = position().lerp(aim, 0.55);
        setPos(next.x, next.y, next.z);
        homesLeft--;
        // Later intervals use span/3 instead of span/times. For warmup 30 the re-steers land on
        // ticks 8, 16 and 24, and all of them are at or before tick 25.
        int span = Math.max(2, getWarmup() - homeLock());
        nextHomeTick += Math.max(2, span / 3);
    }

    private void cutAlong(Vec3 center) {
        // Returns before any hit test, so a visual-only slash also never fills struck.
        if (visualOnly) {
            return;
        }
        Vec3 half = getSlashDirection().scale(getLength() / 2);
        Vec3 a = center.subtract(half);
        Vec3 b = center.add(half);
        float width = getWidth();
        // The broad query box spans both endpoints on every axis; canStrike applies the exclusion
        // rules before the precise test.
        AABB area = new AABB(a, b).inflate(width + 0.5);
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, area, this::canStrike)) {
            AABB box = entity.getBoundingBox().inflate(width * 0.5);
            // A hit needs the inflated target box to contain an endpoint or to be crossed by the
            // segment.
            if (!(box.contains(a) || box.contains(b) || box.clip(a, b).isPresent())) {
                continue;
            }
            // The target is recorded before the evasion check, so an evaded target is not tested
            // again by this slash.
            struck.add(entity.getUUID());
            // A Martial Master may evade a moving slash.
            if (isMoving() && entity instanceof MartialMasterEntity fighter && fighter.evadeProjectile(owner)) {
                continue;
            }
            float amount = damage + BossSupport.healthShare(entity, maxHealthFraction);
            if (hitHandler != null) {
                hitHandler.onHit(this, entity, amount);
            } else {
                // Owner is non-null here because tick discards the slash earlier when it is null.
                entity.hurt(damageSources().mobAttack(owner), amount);
            }
        }
    }

    private boolean canStrike(LivingEntity entity) {
        // The owner, dead entities and targets already struck are skipped.
        if (entity == owner || !entity.isAlive() || struck.contains(entity.getUUID())) {
            return false;
        }
        // Creative and spectator players are excluded.
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity)) {
            return false;
        }
        if (filter != null && !filter.test(entity)) {
            return false;
        }
        // The ally test needs an owner; without one, any remaining target passes.
        return owner == null || !owner.isAlliedTo(entity);
    }

    /** Strike visuals and sound, emitted once on the server. */
    private void strikeEffects() {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        Vec3 dir = getSlashDirection();
        float length = getLength();
        // The shape's size is half the length, and its thickness is 0.35 of the width with a floor
        // of 0.12.
        BossEffectEntity.emit(server, BossEffectEntity.Shape.SLASH, visualMaterial(),
                        position(), length * 0.5F, Math.max(0.12F, getWidth() * 0.35F), getColor(), 15)
                .direction(dir).style(visualStyle()).power(0.35F);
        // Line particles along the slash, with strike particles on every other point.
        int points = Math.max(2, (int) (length / 1.5F));
        for (int i = 0; i <= points; i++) {
            Vec3 p = position().add(dir.scale(length * ((i / (double) points) - 0.5)));
            server.sendParticles(lineParticle, p.x, p.y, p.z, 1, 0.0, 0, 0.0, 0);
            if (i % 2 == 0) {
                server.sendParticles(strikeParticle, p.x, p.y, p.z, 3, 0.1, 0.1, 0.1, 0.4);
            }
        }
        if (!quiet) {
            // The pitch is random in the range strikePitch up to strikePitch + 0.4.
            server.playSound(null, getX(), getY(), getZ(), strikeSound, SoundSource.HOSTILE,
                    0.9F, strikePitch + random.nextFloat() * 0.4F);
        }
    }

    /** Breaks up to 48 soft blocks along the slash, only when the config and terrain damage allow it. */
    private void cutTerrain() {
        // All three gates must allow it: the slash's own flag, the config value and the level's
        // terrain-damage setting.
        if (!cutsTerrain || !TBConfig.SETSUNA_CUTS_TERRAIN.get()) {
            return;
        }
        if (!(level() instanceof ServerLevel server)
                || !BossTerrainDamage.enabled(server)) {
            return;
        }
        Vec3 dir = getSlashDirection();
        float length = getLength();
        int broken = 0;
        // Samples every 0.5 blocks from end to end, so length 4 gives 9 samples. A block sampled
        // twice reads as air on the second pass, and only successful breaks count toward 48.
        for (float d = -length / 2; d <= length / 2 && broken < 48; d += 0.5F) {
            BlockPos pos = BlockPos.containing(position().add(dir.scale(d)));
            BlockState state = server.getBlockState(pos);
            // Air, block entities and any block holding a fluid are left alone.
            if (state.isAir() || state.hasBlockEntity() || !state.getFluidState().isEmpty()) {
                continue;
            }
            float hardness = state.getDestroySpeed(server, pos);
            // Negative hardness marks unbreakable blocks.
            if (hardness < 0.0F || hardness > 2.0F) {
                continue; // unbreakable and harder blocks stay whole
            }
            // No drops are made, and the owner is passed as the breaking entity.
            if (server.destroyBlock(pos, false, owner)) {
                broken++;
            }
        }
    }

    @Override
    public boolean isPickable() {
        // Not targetable by clicks or raycasts.
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Distance arrives squared, so this renders within 128 blocks.
        return distance < 128 * 128;
    }

    /** The culling box covers the whole length of the slash. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // The small entity box is widened by half the length plus the width so the whole line
        // stays visible.
        return getBoundingBox().inflate(getLength() / 2 + getWidth());
    }

    /**
     * Nothing is restored, so a reloaded slash has a null owner and is discarded on its next
     * server tick.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * Receives the slash, the target and the amount the default path would have dealt.
     */
    @FunctionalInterface
    public interface SlashHitHandler {
        void onHit(SeveranceSlashEntity slash, LivingEntity target, float amount);
    }
}
