package dev.weltatra.tensuraallthebosses.entity;

import dev.weltatra.tensuraallthebosses.registry.TBEffects;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 An invisible effect carrier drawn by the client renderer. A catalogued effect
 is one {@code emit} call — shape, material, geometry, color, life — carried as
 synced data: {@link #SHAPE} picks the geometry family, {@link #MATERIAL} the
 medium, {@link #COLOR} the tint, {@link #LIFE}/{@link #POWER} the timing and
 strength.
  */
public final class BossEffectEntity extends Entity {

    /** The geometry family of an effect. */
    public enum Shape {
        /**
         * Synced as ordinals, so client and server must share this order; reordering changes what
         * existing calls show.
         */
        SLASH, INFINITY, AURA, CAST, IMPACT, ICE_COLUMN, FROST_PATCH, VINES, SOUL, DOMAIN, TRAIL, WIND, EYE
    }

    /** The medium of an effect. */
    public enum Material {
        /**
         * Synced as ordinals, like Shape.
         */
        SPACE, SEVERANCE, FROST, SPECTRAL, HOLY
    }

    private static final EntityDataAccessor<Integer> SHAPE = SynchedEntityData.defineId(BossEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MATERIAL = SynchedEntityData.defineId(BossEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(BossEffectEntity.class, EntityDataSerializers.INT);
    /** Per-family style value, decoded per shape on the client. */
    private static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.defineId(BossEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.defineId(BossEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.defineId(BossEffectEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(BossEffectEntity.class, EntityDataSerializers.FLOAT);
    /** The effect's strength, clamped to [0, 2]. */
    private static final EntityDataAccessor<Float> POWER = SynchedEntityData.defineId(BossEffectEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Vector3f> DIRECTION = SynchedEntityData.defineId(BossEffectEntity.class, EntityDataSerializers.VECTOR3);
    /** Follow mode: ≥ 0 rides the entity with that id until it dies or loses
     * ice shock. Infinite-duration effects are shown with the full 160-tick life. */
    private static final EntityDataAccessor<Integer> FOLLOW = SynchedEntityData.defineId(BossEffectEntity.class, EntityDataSerializers.INT);

    /** Server-only ice-shock carriers, one per affected entity. */
    private static final Map<UUID, BossEffectEntity> FROST = new HashMap<>();
    /**
     * Set only on frost carriers; removal uses it to drop this carrier's map entry.
     */
    private UUID frostOwner;

    public BossEffectEntity(EntityType<? extends BossEffectEntity> type, Level level) {
        super(type, level);
        // The carrier stays where it is placed and never falls.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     The catalogue API: one call per effect. Width and height are half extents;
     life is clamped to 2–160 ticks. Server-side calls add the entity to the level.
     */
    public static BossEffectEntity emit(Level level, Shape s, Material m, Vec3 position,
                                        float width, float height, int colorRgb, int lifeTicks) {
        BossEffectEntity e = new BossEffectEntity(TBEntities.BOSS_EFFECT.get(), level);
        e.entityData.set(SHAPE, s.ordinal());
        e.entityData.set(MATERIAL, m.ordinal());
        e.entityData.set(COLOR, colorRgb);
        // Half extents never drop below 0.02, so zero or negative sizes still give a visible
        // effect.
        e.entityData.set(WIDTH, Math.max(0.02F, width));
        e.entityData.set(HEIGHT, Math.max(0.02F, height));
        // Examples: 500 gives 160 ticks; 0 gives 2.
        e.entityData.set(LIFE, Math.clamp(lifeTicks, 2, 160));
        e.setPos(position);
        // A client-side call returns an entity that is never added to the level.
        if (!level.isClientSide()) {
            level.addFreshEntity(e);
        }
        return e;
    }

    /** Sets the effect's direction axis. */
    public BossEffectEntity direction(Vec3 d) {
        this.entityData.set(DIRECTION, d.toVector3f());
        return this;
    }

    /** Sets the family style value (decode is per-shape on the client). */
    public BossEffectEntity style(int style) {
        this.entityData.set(STYLE, style);
        return this;
    }

    /** Sets the effect's strength, clamped to [0, 2]. */
    public BossEffectEntity power(float power) {
        this.entityData.set(POWER, Math.clamp(power, 0.0F, 2.0F));
        return this;
    }

    /**
     Spawns, if not already present, a frost column that follows an entity
     affected by ice shock.
     */
    public static void frost(LivingEntity target) {
        if (target.level().isClientSide() || !target.hasEffect(TBEffects.ICE_SHOCK) || !target.isAlive()) {
            return;
        }
        BossEffectEntity effect = FROST.get(target.getUUID());
        // A carrier left in another level, after the target changed dimension, is discarded and
        // replaced.
        if (effect != null && effect.level() != target.level()) {
            effect.discard();
            effect = null;
        }
        // A new carrier is made only when none is mapped or the mapped one is already removed.
        // This keeps one carrier per target.
        if (effect == null || effect.isRemoved()) {
            MobEffectInstance status = target.getEffect(TBEffects.ICE_SHOCK);
            // A 40-tick effect gives a 40-tick carrier; an infinite effect gives 160.
            int remaining = status.isInfiniteDuration() ? 160 : Math.clamp(status.getDuration(), 2, 160);
            effect = emit(target.level(), Shape.ICE_COLUMN, Material.FROST,
                    target.getBoundingBox().getCenter(),
                    target.getBbWidth() * 0.8F + 0.45F, target.getBbHeight() * 0.65F + 0.25F, 0xA9EFFF, remaining)
                    .style(1)
                    .power(Math.min(1.0F, remaining / 10.0F) * 0.7F);
            // Following is set after emit, so on the server the entity is already in the level and
            // this change is synced.
            effect.entityData.set(FOLLOW, target.getId());
            effect.frostOwner = target.getUUID();
            FROST.put(target.getUUID(), effect);
        }
    }

    /** Forgets all tracked frost carriers. */
    public static void clearAttached() {
        // Carriers stay in the level and still discard themselves through tick; only the map
        // entries are dropped.
        FROST.clear();
    }

    public int followId() { return entityData.get(FOLLOW); }
    /** Out-of-range values clamp rather than throw. */
    public Shape shape() { return Shape.values()[Math.clamp(entityData.get(SHAPE), 0, Shape.values().length - 1)]; }
    public Material material() { return Material.values()[Math.clamp(entityData.get(MATERIAL), 0, Material.values().length - 1)]; }
    public float halfWidth() { return entityData.get(WIDTH); }
    public float halfHeight() { return entityData.get(HEIGHT); }
    public int color() { return entityData.get(COLOR); }
    public int style() { return entityData.get(STYLE); }
    public int life() { return entityData.get(LIFE); }
    public float power() { return entityData.get(POWER); }
    public Vec3 direction() { return new Vec3(entityData.get(DIRECTION)); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults apply to anything not set by emit. FOLLOW −1 means a free-standing effect that
        // expires by LIFE.
        builder.define(SHAPE, Shape.IMPACT.ordinal());
        builder.define(MATERIAL, Material.SPACE.ordinal());
        builder.define(COLOR, 0xFFFFFF);
        builder.define(STYLE, 0);
        builder.define(LIFE, 20);
        builder.define(WIDTH, 1F);
        builder.define(HEIGHT, 1F);
        builder.define(POWER, 1F);
        builder.define(DIRECTION, new Vector3f());
        builder.define(FOLLOW, -1);
    }

    @Override
    public void tick() {
        super.tick();
        // Lifetime and following run on the server only; the client just reads the synced values.
        if (level().isClientSide()) {
            return;
        }
        if (followId() >= 0) {
            Entity followed = level().getEntity(followId());
            if (!(followed instanceof LivingEntity living)
                    || !living.isAlive() || !living.hasEffect(TBEffects.ICE_SHOCK)) {
                discard();
                return;
            }

            MobEffectInstance status = living.getEffect(TBEffects.ICE_SHOCK);
            // LIFE is kept at tickCount plus the remaining duration, so a followed carrier never
            // expires by age. It ends only through the checks above.
            int remaining = status.isInfiniteDuration() ? 160 : Math.clamp(status.getDuration(), 1, 160);
            entityData.set(LIFE, tickCount + remaining);
            // Strength fades over the last ten ticks of the effect.
            entityData.set(POWER, Math.min(1.0F, remaining / 10.0F) * 0.7F);
            setPos(living.getBoundingBox().getCenter());
        } else if (tickCount >= life()) {
            discard();
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        if (frostOwner != null) {
            // The two-argument remove drops the entry only if it still maps to this instance. A
            // replacement carrier for the same target is never evicted.
            FROST.remove(frostOwner, this);
        }
    }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean isAttackable() { return false; }

    /** Rendered within 128 blocks. */
    @Override
    public boolean shouldRenderAtSqrDistance(double r2) { return r2 < 16384.0; }

    /** Culling box grown to the effect's extent so it isn't culled early. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // Example: half extents 3 and 1.5 grow the box by 4 on every side.
        return getBoundingBox().inflate(Math.max(halfWidth(), halfHeight()) + 1.0F);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }
}
