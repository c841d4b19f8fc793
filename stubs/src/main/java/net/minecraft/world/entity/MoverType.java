// Stand-in (stubs/) for Minecraft's MoverType: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER,
    PISTON,
    SHULKER_BOX,
    SHULKER
}
