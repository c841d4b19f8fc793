/*
 * A server-to-client packet carrying one player's test-ability animation state. The codec writes
 * and reads the fields in declaration order, and the client hands each received packet to
 * TestAbilityAnimations.receive. stopped builds the variant with an empty boss name and zeroed
 * fields.
 */
package dev.weltatra.tensuraallthebosses.command;

import dev.weltatra.tensuraallthebosses.TensuraAllTheBosses;
import dev.weltatra.tensuraallthebosses.client.TestAbilityAnimations;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record TestAbilityPayload(UUID player, String boss, int move, int ticks, float yaw,
                                 float pitch, boolean concealed, boolean domain) implements CustomPacketPayload {
    public static final Type<TestAbilityPayload> TYPE = new Type<>(TensuraAllTheBosses.id("test_ability"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TestAbilityPayload> CODEC = StreamCodec.of(
        (buf, payload) -> {
            buf.writeUUID(payload.player());
            // The boss name is capped at 32 characters both when written and when read, so a
            // longer name cannot be encoded.
            buf.writeUtf(payload.boss(), 32);
            buf.writeVarInt(payload.move());
            buf.writeVarInt(payload.ticks());
            buf.writeFloat(payload.yaw());
            buf.writeFloat(payload.pitch());
            buf.writeBoolean(payload.concealed());
            buf.writeBoolean(payload.domain());
        },
        buf -> new TestAbilityPayload(buf.readUUID(), buf.readUtf(32), buf.readVarInt(), buf.readVarInt(),
            buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean()));

    public static TestAbilityPayload stopped(UUID player) {
        return new TestAbilityPayload(player, "", 0, 0, 0F, 0F, false, false);
    }

    @Override
    public Type<TestAbilityPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Registered with version "2" and only for the server-to-client direction.
        event.registrar("2").playToClient(TYPE, CODEC, (payload, context) -> TestAbilityAnimations.receive(payload));
    }
}
