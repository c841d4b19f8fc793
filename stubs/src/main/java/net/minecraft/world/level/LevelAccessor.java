// Stand-in (stubs/) for Minecraft's LevelAccessor: only the members the mod calls; see README.md.
package net.minecraft.world.level;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader, EntityGetter {
    RandomSource getRandom();

    @Nullable
    MinecraftServer getServer();

    Difficulty getDifficulty();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    long getGameTime();

    long getDayTime();

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean moved);

    boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker);

    default boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    boolean addFreshEntity(Entity entity);
}
