// Stand-in (stubs/) for Minecraft's CreativeModeTab: only the members the mod calls; see README.md.
package net.minecraft.world.item;

public class CreativeModeTab {
}
