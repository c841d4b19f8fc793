// Stand-in (stubs/) for Minecraft's ClientLevel: only the members the mod calls; see README.md.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The client's view of a level. Client and server share one process here, so it shows the
 * server level's entities, blocks and clock as they are, the way a synced client would see them.
 */
public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), source.registryAccess(), true,
                source.getBiome(BlockPos.ZERO).unwrapKey().orElseThrow());
        this.source = source;
    }

    /** The level this view shows. */
    public Level source() {
        return source;
    }

    @Override
    public List<Entity> entityList() {
        return source.entityList();
    }

    @Override
    @Nullable
    public Entity getEntity(int id) {
        return source.getEntity(id);
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public long getDayTime() {
        return source.getDayTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }
}
