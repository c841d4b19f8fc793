// Stand-in (stubs/) for Minecraft's LevelReader: only the members the mod calls; see README.md.
package net.minecraft.world.level;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    Holder<Biome> getBiome(BlockPos pos);

    int getRawBrightness(BlockPos pos, int skyDarken);

    boolean canSeeSky(BlockPos pos);

    int getHeight(Heightmap.Types type, int x, int z);

    int getMinBuildHeight();

    int getMaxBuildHeight();

    boolean hasChunkAt(BlockPos pos);

    boolean containsAnyLiquid(AABB box);

    Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box);

    boolean noCollision(@Nullable Entity entity, AABB box);

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

}
