// Stand-in (stubs/) for Minecraft's BlockState: only the members the mod calls; see README.md.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The one state of a block kind (blocks here carry no properties). */
public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean isSolid() { return block.isSolid(); }
    public boolean hasBlockEntity() { return block.hasBlockEntity(); }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.defaultDestroyTime();
    }

    public FluidState getFluidState() {
        return block.isWater() ? FluidState.WATER : FluidState.EMPTY;
    }

    /**
     * Gives a full cube for any solid block and nothing otherwise, ignoring level and pos, while
     * the game uses each block's own shape.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.isSolid() ? Shapes.block() : Shapes.empty();
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return block.isSolid();
    }

    @Override
    public String toString() { return block.toString(); }
}
