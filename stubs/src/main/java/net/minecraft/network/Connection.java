// Stand-in (stubs/) for Minecraft's Connection: only the members the mod calls; see README.md.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

import org.jetbrains.annotations.Nullable;

/** A connection that is never opened: packets sent on it go nowhere. */
public class Connection {
    private final PacketFlow receiving;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    public void send(Packet<?> packet) {
        send(packet, null);
    }

    public void send(Packet<?> packet, @Nullable PacketSendListener listener) {
    }
}
