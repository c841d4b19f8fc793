// Stand-in (stubs/) for Minecraft's SpawnGroupData: only the members the mod calls; see README.md.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
