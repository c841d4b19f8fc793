// Stand-in (stubs/) for Minecraft's GroundPathNavigation: only the members the mod calls; see README.md.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** Drops an airborne target to the first solid block under it, or lifts a buried one to the air above. */
    @Override
    protected BlockPos groundTarget(BlockPos target) {
        BlockPos pos = target;
        int limit = 0;
        if (!this.canReachPoint(pos)) {
            while (!this.canReachPoint(pos) && limit++ < 16) {
                pos = pos.above();
            }
            return pos;
        }
        while (pos.getY() > this.level.getMinBuildHeight() && this.level.getBlockState(pos.below()).isAir() && limit++ < 64) {
            pos = pos.below();
        }
        return pos;
    }
}
