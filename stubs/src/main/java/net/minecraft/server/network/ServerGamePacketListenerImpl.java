// Stand-in (stubs/) for Minecraft's ServerGamePacketListenerImpl: only the members the mod calls; see README.md.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/** A player's play connection. Packets go nowhere: the stand-in has no network (inert). */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;
    private final Connection connection;
    private final CommonListenerCookie cookie;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
                                        CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        this.cookie = cookie;
    }

    public void send(Packet<?> packet) {
        send(packet, null);
    }

    public void send(Packet<?> packet, @Nullable PacketSendListener listener) {
    }

    public MinecraftServer getServer() { return server; }
    public Connection getConnection() { return connection; }
}
