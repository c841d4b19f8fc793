// Stand-in (stubs/) for Minecraft's ThrowableProjectile: only the members the mod calls; see README.md.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies by its motion each tick (drag 0.99, gravity 0.03 unless overridden), hitting what it meets. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        this.setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1F, shooter.getZ(), level);
        this.setOwner(shooter);
    }

    @Override
    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            this.hitTargetOrDeflect(hit);
        }
        if (this.isRemoved()) {
            return;
        }
        // Rotation is not turned toward the motion here, unlike Minecraft's throwables, which
        // update it each tick.
        Vec3 motion = this.getDeltaMovement();
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        float drag = this.isInWater() ? 0.8F : 0.99F;
        this.setDeltaMovement(motion.scale(drag));
        this.applyGravity();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }
}
