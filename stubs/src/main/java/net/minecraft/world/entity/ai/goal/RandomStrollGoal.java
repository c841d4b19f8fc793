// Stand-in (stubs/) for Minecraft's RandomStrollGoal: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import org.jetbrains.annotations.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/** Now and then walks the mob to a random point near it. */
public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected final double speedModifier;
    protected int interval;

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this(mob, speed, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {
        this.mob = mob;
        this.speedModifier = speed;
        this.interval = interval;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Minecraft's stroll goal has no target test here. Instead it refuses a mob idle for 100
        // or more ticks, a check this stub leaves out.
        if (this.mob.isVehicle() || this.mob.getTarget() != null) {
            return false;
        }
        if (this.mob.getRandom().nextInt(reducedTickDelay(this.interval)) != 0) {
            return false;
        }
        Vec3 pos = this.getPosition();
        if (pos == null) {
            return false;
        }
        this.wantedX = pos.x;
        this.wantedY = pos.y;
        this.wantedZ = pos.z;
        return true;
    }

    @Nullable
    protected Vec3 getPosition() {
        return DefaultRandomPos.getPos(this.mob, 10, 7);
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.getNavigation().isDone() && !this.mob.isVehicle();
    }

    @Override
    public void start() {
        this.mob.getNavigation().moveTo(this.wantedX, this.wantedY, this.wantedZ, this.speedModifier);
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
    }
}
