/*
 * Stand-in for Fabric API's client networking. send encodes with the registered codec and records
 * channel and bytes on the connection; receive, the host's side, decodes and calls the receiver.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Unlike Fabric API, send records the encoded bytes on the connection instead of transmitting
 * them, a second registerGlobalReceiver replaces the first, and receive calls the handler at once,
 * failing with a NullPointerException on an unregistered channel.
 */
public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler> RECEIVERS = new HashMap<>();

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(type.id(), handler);
    }

    public static void send(CustomPacketPayload payload) {
        Identifier channel = payload.type().id();
        ByteBuf buffer = Unpooled.buffer();
        ((StreamCodec) PayloadTypeRegistry.serverboundPlay().codecs.get(channel))
                .encode(buffer, payload);
        Minecraft.getInstance().getConnection().sent
                .add(Map.entry(channel, ByteBufUtil.getBytes(buffer)));
    }

    public static void receive(Identifier channel, byte[] bytes) {
        RECEIVERS.get(channel).receive((CustomPacketPayload) PayloadTypeRegistry.clientboundPlay()
                .codecs.get(channel).decode(Unpooled.wrappedBuffer(bytes)), Minecraft::getInstance);
    }
}
