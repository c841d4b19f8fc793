// Stand-in (stubs/) for Minecraft's LookControl: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns the mob's head (and pitch) toward the point it was asked to look at. */
public class LookControl implements Control {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Vec3 pos) {
        this.setLookAt(pos.x, pos.y, pos.z);
    }

    public void setLookAt(Entity entity) {
        this.setLookAt(entity.getX(), lookHeight(entity), entity.getZ());
    }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        this.setLookAt(entity.getX(), lookHeight(entity), entity.getZ(), yMax, xMax);
    }

    public void setLookAt(double x, double y, double z) {
        this.setLookAt(x, y, z, this.mob.getHeadRotSpeed(), this.mob.getMaxHeadXRot());
    }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMax;
        this.xMaxRotAngle = xMax;
        this.lookAtCooldown = 2;
    }

    /**
     * Unlike vanilla, tick does not first reset the pitch to zero. Nor does it afterward clamp the
     * head to its maximum turn from the body while the mob is navigating.
     */
    public void tick() {
        if (this.lookAtCooldown > 0) {
            this.lookAtCooldown--;
            double dx = this.wantedX - this.mob.getX();
            double dy = this.wantedY - this.mob.getEyeY();
            double dz = this.wantedZ - this.mob.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dy) > 1.0E-5 || Math.abs(horizontal) > 1.0E-5) {
                float yaw = (float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
                float pitch = (float) (-(Mth.atan2(dy, horizontal) * 180.0F / (float) Math.PI));
                this.mob.yHeadRot = this.rotateTowards(this.mob.yHeadRot, yaw, this.yMaxRotSpeed);
                this.mob.setXRot(this.rotateTowards(this.mob.getXRot(), pitch, this.xMaxRotAngle));
            }
        } else {
            this.mob.yHeadRot = this.rotateTowards(this.mob.yHeadRot, this.mob.yBodyRot, 10.0F);
        }
    }

    private static double lookHeight(Entity entity) {
        return entity instanceof LivingEntity ? entity.getEyeY() : (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0;
    }
}
