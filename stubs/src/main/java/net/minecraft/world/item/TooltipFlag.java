// Stand-in (stubs/) for Minecraft's TooltipFlag: only the members the mod calls; see README.md.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();

    default boolean isCreative() {
        return false;
    }
}
