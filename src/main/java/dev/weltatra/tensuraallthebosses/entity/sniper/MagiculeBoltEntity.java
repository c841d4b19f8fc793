/*
 * Runs a physics-free magicule bolt in one of two modes. fire() makes a damaging bolt, which moves
 * 3.6 blocks per tick and stops at its range, the first block it meets, or once its hits exceed
 * pierce. visual() makes a harmless streak that flies to a synced end point. On the server, tick()
 * shortens the last step to the range, cuts the path at blocks, then calls strike() on the living
 * entities along it. The client only moves the bolt and draws dust from the synced colour and
 * charge. Both factory methods must set their fields before addFreshEntity.
 */
package dev.weltatra.tensuraallthebosses.entity.sniper;

import dev.weltatra.tensuraallthebosses.registry.TBEntities;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class MagiculeBoltEntity extends Projectile {
    /**
     * Blocks per tick; fire() normalises the aim and scales it by this, so a damaging bolt covers
     * 36 blocks in ten ticks.
     */
    public static final double SPEED = 3.6D;
    public static final int PLAYER_COLOR = 0x52E8FF;
    /**
     * Synced to clients so trail() can tint and size the dust; fire() never sets it, so damaging
     * bolts keep the default colour.
     */
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(MagiculeBoltEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> CHARGE = SynchedEntityData.defineId(MagiculeBoltEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Chooses which branch of tick() runs, on both sides.
     */
    private static final EntityDataAccessor<Boolean> VISUAL = SynchedEntityData.defineId(MagiculeBoltEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * End point of a visual bolt; tick() snaps to it on the last step.
     */
    private static final EntityDataAccessor<Vector3f> END = SynchedEntityData.defineId(MagiculeBoltEntity.class, EntityDataSerializers.VECTOR3);

    /**
     * Ids of entities this bolt has already hurt; strike() sweeps overlapping boxes on successive
     * ticks, and without this set one victim would be hit again each tick.
     */
    private final IntSet struck = new IntOpenHashSet();
    /**
     * The fields below are plain fields, so only the server knows them; the client never sees
     * range, which is why its branch of tick() moves full steps.
     */
    private float damage;
    private double range;
    private double traveled;
    /**
     * Extra victims allowed: with pierce 0 the first hit ends the bolt, with pierce 2 the third
     * hit does.
     */
    private int pierce;
    private int hits;

    public MagiculeBoltEntity(EntityType<? extends MagiculeBoltEntity> type, Level level) {
        super(type, level);
        // noPhysics lets the bolt pass through blocks; tick() does its own block clipping instead.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(COLOR, PLAYER_COLOR);
        builder.define(CHARGE, 0.0F);
        builder.define(VISUAL, false);
        builder.define(END, new Vector3f());
    }

    /**
     * The caller supplies damage, range, pierce and charge; charge also scales the size of the
     * dust and the spark count.
     */
    public static MagiculeBoltEntity fire(Level level, LivingEntity owner, Vec3 from, Vec3 direction,
                                          float damage, double range, int pierce, float charge) {
        MagiculeBoltEntity bolt = new MagiculeBoltEntity(TBEntities.MAGICULE_BOLT.get(), level);
        bolt.setOwner(owner);
        bolt.setPos(from.x, from.y, from.z);
        bolt.damage = damage;
        bolt.range = range;
        bolt.pierce = pierce;
        bolt.entityData.set(CHARGE, charge);
        bolt.setDeltaMovement(direction.normalize().scale(SPEED));
        // Rotation is set before the entity is added, so it appears already aimed along its path.
        bolt.face();
        level.addFreshEntity(bolt);
        return bolt;
    }

    /**
     * Speed is max(SPEED, length / 3), so the streak reaches its end in about three ticks at most.
     * For example, 30 blocks gives 10 blocks per tick and three steps, while 6 blocks keeps 3.6
     * and needs two steps.
     */
    public static MagiculeBoltEntity visual(Level level, Entity owner, Vec3 from, Vec3 to, int color, float charge) {
        MagiculeBoltEntity bolt = new MagiculeBoltEntity(TBEntities.MAGICULE_BOLT.get(), level);
        bolt.setOwner(owner);
        bolt.setPos(from.x, from.y, from.z);
        double length = to.distanceTo(from);
        bolt.range = length;
        bolt.entityData.set(VISUAL, true);
        bolt.entityData.set(COLOR, color);
        bolt.entityData.set(CHARGE, charge);
        bolt.entityData.set(END, new Vector3f((float) to.x, (float) to.y, (float) to.z));
        // A near-zero length gives no velocity; tick() then snaps straight to the end and discards
        // the bolt.
        bolt.setDeltaMovement(length < 0.001D ? Vec3.ZERO
                : to.subtract(from).scale(1.0D / length * Math.max(SPEED, length / 3.0D)));
        bolt.face();
        level.addFreshEntity(bolt);
        return bolt;
    }

    public boolean visualOnly() {
        return this.entityData.get(VISUAL);
    }

    public float charge() {
        return this.entityData.get(CHARGE);
    }

    public int color() {
        return this.entityData.get(COLOR);
    }

    public float damage() {
        return this.damage;
    }

    public int pierce() {
        return this.pierce;
    }

    public double range() {
        return this.range;
    }

    /**
     * Yaw is atan2(x, z) in degrees, so motion along +z gives 0 and along +x gives 90. Pitch is
     * positive when moving up. Copying into the previous-rotation fields stops the renderer from
     * blending in from an old angle. An almost zero velocity keeps the current rotation.
     */
    private void face() {
        Vec3 v = getDeltaMovement();
        if (v.lengthSqr() < 1.0E-6D) {
            return;
        }
        setYRot((float) (Math.atan2(v.x, v.z) * 180.0D / Math.PI));
        setXRot((float) (Math.atan2(v.y, v.horizontalDistance()) * 180.0D / Math.PI));
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 velocity = getDeltaMovement();

        // The visual path runs on both sides, but only the server removes the bolt. It does so
        // when the snap chose the target itself (a reference check) or after 20 ticks.
        if (visualOnly()) {
            Vector3f end = this.entityData.get(END);
            Vec3 target = new Vec3(end.x, end.y, end.z);
            double left = target.distanceTo(from);
            double step = velocity.length();
            // When the remaining distance fits in one step, the bolt lands exactly on the target
            // instead of overshooting.
            Vec3 to = (left <= step || step < 0.0001D) ? target : from.add(velocity);
            trail(from, to);
            setPos(to.x, to.y, to.z);
            if (!level().isClientSide() && (to == target || this.tickCount > 20)) {
                discard();
            }
            return;
        }

        if (level().isClientSide()) {
            // Range is known only on the server, so the client always moves a full step.
            Vec3 to = from.add(velocity);
            trail(from, to);
            setPos(to.x, to.y, to.z);
            return;
        }

        // Shorten the last step so the bolt stops exactly at its range.
        double remaining = this.range - this.traveled;
        // Example: with range 10 and 7.2 traveled, 2.8 remains, which is less than 3.6, so the
        // step is 2.8 blocks. Math.max keeps an overshoot from turning into a backwards step.
        Vec3 to = velocity.length() > remaining
                ? from.add(velocity.normalize().scale(Math.max(0.0D, remaining)))
                : from.add(velocity);

        // Block collider shapes only, with fluids ignored; a hit cuts the segment at the block
        // face, so strike() never reaches through a wall.
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        boolean blocked = block.getType() != HitResult.Type.MISS;
        if (blocked) {
            to = block.getLocation();
        }

        // Damage is applied before the move; if strike() used up the pierce budget it already
        // burst and discarded the bolt, so the method returns to avoid a second burst.
        strike(from, to);
        if (isRemoved()) {
            return;
        }

        this.traveled += from.distanceTo(to);
        setPos(to.x, to.y, to.z);
        // The 0.001 tolerance absorbs floating-point error from summing steps. The 200-tick cap
        // also ends a bolt that has stopped moving.
        if (blocked || this.traveled >= this.range - 0.001D || this.tickCount > 200) {
            burst(to);
            discard();
        }
    }

    /**
     * A cheap search box around the segment, inflated by one block, finds candidates. They are
     * sorted nearest to the start so that pierce is used up front to back. Each one is then tested
     * exactly against its bounding box widened by 0.3. The contains() check catches a segment that
     * starts inside the box, where clip() finds no entry point.
     */
    private void strike(Vec3 from, Vec3 to) {
        Entity owner = getOwner();
        List<LivingEntity> victims = level().getEntitiesOfClass(LivingEntity.class,
                new AABB(from, to).inflate(1.0D), e -> canHitEntity(e) && !this.struck.contains(e.getId()));
        victims.sort(Comparator.comparingDouble(e -> e.distanceToSqr(from)));

        for (LivingEntity victim : victims) {
            AABB box = victim.getBoundingBox().inflate(0.3D);
            if (box.clip(from, to).isEmpty() && !box.contains(from)) {
                continue;
            }
            this.struck.add(victim.getId());
            // Clearing invulnerability frames lets this hit land even if the victim was hurt
            // moments before.
            victim.invulnerableTime = 0;
            victim.hurt(damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, this, owner), this.damage);
            // A hit is counted whether or not hurt() reported damage.
            this.hits++;
            if (this.hits > this.pierce) {
                burst(victim.getBoundingBox().getCenter());
                discard();
                return;
            }
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        Entity owner = getOwner();
        // Rejects non-living or dead entities, the owner and spectators; allies are then rejected
        // in either direction before the base projectile check.
        if (!(entity instanceof LivingEntity living) || !living.isAlive() || entity == owner || entity.isSpectator()) {
            return false;
        }
        if (owner != null && (owner.isAlliedTo(entity) || entity.isAlliedTo(owner))) {
            return false;
        }
        return super.canHitEntity(entity);
    }

    private void trail(Vec3 from, Vec3 to) {
        if (!level().isClientSide()) {
            return;
        }
        int c = color();
        // Unpacks 0xRRGGBB into channels from 0 to 1; the dust size is 0.8 plus charge.
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(
                ((c >> 16) & 0xFF) / 255.0F, ((c >> 8) & 0xFF) / 255.0F, (c & 0xFF) / 255.0F),
                0.8F + charge());
        // About 1.5 particles per block, at least one: a 3.6-block step gives 5. The lerp stops
        // short of the end point, which becomes the start of the next tick's trail.
        int steps = Math.max(1, (int) (from.distanceTo(to) * 1.5D));
        for (int i = 0; i < steps; i++) {
            Vec3 p = from.lerp(to, i / (double) steps);
            level().addParticle(dust, p.x, p.y, p.z, 0.0D, 0.0D, 0.0D);
        }
    }

    private void burst(Vec3 at) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // Spark count rises with charge: a charge of 0.5 gives 8 + 5 = 13.
        server.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                8 + (int) (charge() * 10.0F), 0.15D, 0.15D, 0.15D, 0.2D);
        server.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 3, 0.05D, 0.05D, 0.05D, 0.05D);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Compared against squared distance, so the bolt is drawn up to 160 blocks away.
        return distance < 160.0D * 160.0D;
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so hits and crosshair targeting ignore the bolt.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }
}
