// Stand-in (stubs/) for Minecraft's BlockGetter: only the members the mod calls; see README.md.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    default BlockHitResult clip(ClipContext context) {
        return ClipContext.traverse(this, context);
    }
}
