// Stand-in (stubs/) for Minecraft's SpawnPlacementTypes: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    SpawnPlacementType IN_WATER = (level, pos, type) -> !level.getFluidState(pos).isEmpty();
    SpawnPlacementType ON_GROUND = (level, pos, type) -> {
        BlockPos below = pos.below();
        return !level.getBlockState(below).isAir() && level.getBlockState(below).getFluidState().isEmpty()
                && level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    };
}
