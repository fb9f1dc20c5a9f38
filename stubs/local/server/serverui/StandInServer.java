/*
 * Stand-in for the game server and the proxy, not shipped. It starts the mod as the loader would,
 * from the client entrypoint that fabric.mod.json names, encodes the five clientbound packets from
 * the values it is given, delivers them to the client, and reads back what the client sent.
 */
package local.server.serverui;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

final class StandInServer {
    static final Minecraft CLIENT = start();

    private StandInServer() {}

    private static Minecraft start() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/fabric.mod.json")) {
            String entrypoint = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll("(?s).*\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\".*", "$1");
            ((ClientModInitializer) Class.forName(entrypoint).getConstructor().newInstance())
                    .onInitializeClient();
            return Minecraft.getInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Can't start the mod", e);
        }
    }

    static void networkChallenge(String backend, String epoch, String nonce) {
        deliver("network_challenge", d -> {
            d.writeInt(1);
            Wire.str(d, backend, 32);
            Wire.str(d, epoch, 64);
            Wire.str(d, nonce, 32);
        });
    }

    static void networkState(String backend, long points) {
        deliver("network_state", d -> {
            Wire.str(d, backend, 32);
            d.writeLong(points);
        });
    }

    static void challenge(String nonce) {
        deliver("challenge", d -> {
            d.writeInt(1);
            Wire.str(d, "1.0.0", 64);
            Wire.str(d, "", 64);
            Wire.str(d, "", 64);
            Wire.str(d, nonce, 32);
        });
    }

    static void state(Wire.StateData state) {
        deliver("state", d -> {
            d.writeLong(state.coins());
            d.writeInt(state.protect().size());
            for (Wire.SlotView slot : state.protect()) {
                Wire.str(d, slot.label(), 256);
                d.writeInt(slot.amount());
            }
            d.writeInt(state.bagUsed());
            d.writeInt(state.bagSize());
        });
    }

    static void result(boolean ok, String message) {
        deliver("result", d -> {
            d.writeByte(ok ? 1 : 0);
            Wire.str(d, message, 256);
        });
    }

    private static void deliver(String channel, Wire.Writer packet) {
        deliver(channel, Wire.out(Integer.MAX_VALUE, packet));
    }

    static void deliver(String channel, byte[] bytes) {
        ClientPlayNetworking.receive(Identifier.fromNamespaceAndPath("serverui", channel), bytes);
    }

    /** The packets the client sent on one channel of the current connection, oldest first. */
    static List<byte[]> sent(String channel) {
        return CLIENT.getConnection().sent.stream()
                .filter(packet -> packet.getKey().path().equals(channel))
                .map(Map.Entry::getValue).toList();
    }
}
