package dev.weltatra.tensuraallthebosses.entity.oppressor;

import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Visual-only entity for the Oppressor's gravity techs.
 * The server drives each effect purely through synced data (kind, radius, color, lifetime, shake).
 *
 * <p>The four orb kinds stay alive only while their controller keeps calling {@link #hold};
 * the two blast kinds are one-shot bursts that expire after their lifetime.
 */
public class GravityOrbEntity extends Entity {
    /** What this effect is — an orb or a blast. */
    public enum Kind {
        /**
         * isOrb compares ordinals, so the orb kinds must stay at or before VOID and the blasts
         * after it.
         */
        BLUE, RED, PURPLE, VOID,   // sustained orbs
        WAVE, RIPPLE;              // one-shot blasts

        public boolean isOrb() {
            return ordinal() <= VOID.ordinal();
        }
    }

    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(GravityOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(GravityOrbEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(GravityOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(GravityOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SHAKE =
            SynchedEntityData.defineId(GravityOrbEntity.class, EntityDataSerializers.FLOAT);

    /** Last server tick this orb was kept alive by its controller. */
    private int lastKept;
    /** Client-only eased radius so a resize glides instead of popping. */
    public float renderRadius = -1;
    /**
     * Previous tick's renderRadius, kept so the renderer can blend between ticks.
     */
    public float renderRadiusO;

    public GravityOrbEntity(EntityType<? extends GravityOrbEntity> type, Level level) {
        super(type, level);
        // Position only changes through setPos, so collisions and falling never move the effect.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Spawns a sustained gravity orb (BLUE / RED / PURPLE / VOID) at {@code pos}.
     * The controller resizes and keeps it alive through {@link #hold(Vec3, float)}.
     */
    public static GravityOrbEntity orb(Level level, Kind kind, Vec3 pos, float radius) {
        GravityOrbEntity orb = new GravityOrbEntity(TBEntities.GRAVITY_ORB.get(), level);
        // COLOR, LIFE and SHAKE stay at their defaults (0xFFFFFF, 10, 0.0) for orbs.
        orb.entityData.set(KIND, kind.ordinal());
        orb.entityData.set(RADIUS, radius);
        orb.setPos(pos);
        level.addFreshEntity(orb);
        return orb;
    }

    /**
     * Fires a one-shot blast (WAVE / RIPPLE) at {@code pos} that lives for {@code burstTicks}
     * (at least 2) and then expires.
     *
     * @param maxRadius final render radius
     * @param color     packed 0xRRGGBB tint
     * @param burstTicks total lifetime
     * @param screenShake camera shake strength
     */
    public static void burst(Level level, Kind kind, Vec3 pos, float maxRadius, int color,
                             int burstTicks, float screenShake) {
        GravityOrbEntity wave = new GravityOrbEntity(TBEntities.GRAVITY_ORB.get(), level);
        wave.entityData.set(KIND, kind.ordinal());
        wave.entityData.set(RADIUS, maxRadius);
        wave.entityData.set(COLOR, color);
        // Lifetime is at least 2 ticks; a burstTicks of 0 becomes 2.
        wave.entityData.set(LIFE, Math.max(2, burstTicks));
        wave.entityData.set(SHAKE, screenShake);
        wave.setPos(pos);
        level.addFreshEntity(wave);
    }

    /** Server: called every tick by the owning boss while the orb is alive. */
    public void hold(Vec3 pos, float radius) {
        setPos(pos);
        this.entityData.set(RADIUS, radius);
        // Stored in the entity's own tickCount, so the timeout in tick is measured in this
        // entity's ticks.
        this.lastKept = this.tickCount;
    }

    public Kind kind() {
        Kind[] values = Kind.values();
        int index = this.entityData.get(KIND);
        // An unknown ordinal falls back to index 0 (BLUE), so kind() never throws.
        return values[index >= 0 && index < values.length ? index : 0];
    }

    public float radius() {
        return this.entityData.get(RADIUS);
    }

    public int color() {
        return this.entityData.get(COLOR);
    }

    public int life() {
        return this.entityData.get(LIFE);
    }

    public float shake() {
        return this.entityData.get(SHAKE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, 0);
        builder.define(RADIUS, 0.5F);
        builder.define(COLOR, 0xFFFFFF);
        builder.define(LIFE, 10);
        builder.define(SHAKE, 0.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            float target = radius();
            // The -1 start marks "not yet set": the first client tick snaps to the synced radius
            // instead of growing from -1.
            if (renderRadius < 0) {
                renderRadius = target;
            }
            renderRadiusO = renderRadius;
            // gentle glide toward the target radius
            renderRadius += (target - renderRadius) * 0.45F;
            return;
        }
        if (kind().isOrb()) {
            // retire the orb once its controller stops holding it
            if (this.tickCount - this.lastKept > 3) {
                discard();
            }
        } else if (this.tickCount > life()) {
            discard();
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so this is a 128-block render range.
        return distance < 128.0D * 128.0D;   // big gravity fields read from far away
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // widen the cull box past the radius so the effect doesn't vanish while still on screen
        float pad = kind().isOrb() ? radius() * 3.6F : radius() * 1.15F + 1.0F;
        return getBoundingBox().inflate(pad);
    }

    /**
     * Nothing is saved, so a reloaded effect comes back with default data (kind BLUE) and is
     * discarded after a few unheld ticks.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }
}
