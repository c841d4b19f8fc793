// Stand-in (stubs/) for Minecraft's Packet: only the members the mod calls; see README.md.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** Packets are inert here: nothing is sent over a network. */
public interface Packet<T extends PacketListener> {
}
