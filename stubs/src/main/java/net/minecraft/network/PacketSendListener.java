// Stand-in (stubs/) for Minecraft's PacketSendListener: only the members the mod calls; see README.md.
package net.minecraft.network;

public interface PacketSendListener {
}
