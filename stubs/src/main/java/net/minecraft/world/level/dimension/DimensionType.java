// Stand-in (stubs/) for Minecraft's DimensionType: only the members the mod calls; see README.md.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

/** A dimension's height range and, for some, a fixed time of day (as its dimension_type file says). */
public record DimensionType(OptionalLong fixedTime, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), -64, 384);

    public boolean hasFixedTime() { return fixedTime.isPresent(); }
}
