// Stand-in (stubs/) for Minecraft's PacketListener: only the members the mod calls; see README.md.
package net.minecraft.network;

public interface PacketListener {
}
