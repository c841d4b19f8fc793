// Stand-in (stubs/) for Minecraft's ServerLevelAccessor: only the members the mod calls; see README.md.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
