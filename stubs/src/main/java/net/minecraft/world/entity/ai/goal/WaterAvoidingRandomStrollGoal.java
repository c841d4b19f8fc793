// Stand-in (stubs/) for Minecraft's WaterAvoidingRandomStrollGoal: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.goal;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random stroll whose points are never in water. */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) {
        this(mob, speed, 0.001F);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed, float probability) {
        super(mob, speed);
        this.probability = probability;
    }

    @Nullable
    @Override
    protected Vec3 getPosition() {
        for (int attempt = 0; attempt < 5; attempt++) {
            Vec3 pos = super.getPosition();
            if (pos != null && this.mob.level().getFluidState(BlockPos.containing(pos)).isEmpty()) {
                return pos;
            }
        }
        return null;
    }
}
