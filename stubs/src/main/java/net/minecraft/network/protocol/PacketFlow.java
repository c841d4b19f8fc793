// Stand-in (stubs/) for Minecraft's PacketFlow: only the members the mod calls; see README.md.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
