// Stand-in (stubs/) for NeoForge's PacketDistributor: only the members the mod calls; see README.md.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * No network: in a client start the payloads go straight to the in-process client's registered
 * handler (its one player is the server's player); in a server start they go nowhere.
 */
public final class PacketDistributor {
    /** Set by the host's client start. */
    public static volatile boolean clientPresent;

    private static final IPayloadContext CONTEXT = new IPayloadContext() {
    };

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload, payloads);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!level.players().isEmpty())
            deliver(payload, payloads);
    }

    private static void deliver(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!clientPresent)
            return;
        handle(payload);
        for (CustomPacketPayload more : payloads)
            handle(more);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(T payload) {
        IPayloadHandler<T> handler = (IPayloadHandler<T>) PayloadRegistrar.CLIENT_HANDLERS.get(payload.type());
        if (handler != null)
            handler.handle(payload, CONTEXT);
    }
}
