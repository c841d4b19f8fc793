// Stand-in (stubs/) for Minecraft's Npc: only the members the mod calls; see README.md.
package net.minecraft.world.entity.npc;

public interface Npc {
}
