// Stand-in (stubs/) for Minecraft's SpawnPlacementType: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public interface SpawnPlacementType {
    boolean isSpawnPositionOk(LevelReader level, BlockPos pos, @Nullable EntityType<?> type);

    default BlockPos adjustSpawnPosition(LevelReader level, BlockPos pos) {
        return pos;
    }
}
