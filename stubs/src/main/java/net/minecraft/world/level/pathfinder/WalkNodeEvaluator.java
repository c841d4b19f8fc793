// Stand-in (stubs/) for Minecraft's WalkNodeEvaluator: only the members the mod calls; see README.md.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class WalkNodeEvaluator {
    /** What a cell is to a walker: blocked (solid), water, walkable (solid floor below) or open air. */
    public static PathType getPathTypeStatic(Mob mob, BlockPos pos) {
        Level level = mob.level();
        BlockState here = level.getBlockState(pos);
        if (!here.getCollisionShape(level, pos).isEmpty()) {
            return PathType.BLOCKED;
        }
        if (!here.getFluidState().isEmpty()) {
            return PathType.WATER;
        }
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, net.minecraft.core.Direction.UP)
                ? PathType.WALKABLE : PathType.OPEN;
    }
}
