// Stand-in (stubs/) for Minecraft's LevelChunk: only the members the mod calls; see README.md.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A view of one 16x16 column of a level (the blocks live in the level's own map). */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
}
