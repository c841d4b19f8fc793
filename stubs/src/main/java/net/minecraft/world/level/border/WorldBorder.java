// Stand-in (stubs/) for Minecraft's WorldBorder: only the members the mod calls; see README.md.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The default border: centred on 0, 0 and 59999968 blocks wide. */
public class WorldBorder {
    private static final double HALF_SIZE = 2.9999984E7;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > -HALF_SIZE && pos.getX() < HALF_SIZE && pos.getZ() + 1 > -HALF_SIZE && pos.getZ() < HALF_SIZE;
    }
}
