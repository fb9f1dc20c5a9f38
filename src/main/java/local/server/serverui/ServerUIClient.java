/*
 * The client entrypoint: registers the serverui channels, answers the proxy's and the main server's
 * challenges with a hello, follows the connection, mounts a UiPanel beside every inventory screen
 * and serves the panel's calls. Malformed packets are dropped.
 */
package local.server.serverui;

import io.netty.buffer.ByteBuf;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type;
import net.minecraft.resources.Identifier;

/**
 * Registers nine serverui payload types that carry raw bytes, five clientbound and four
 * serverbound, and sends each received packet through a Wire or NetworkWire parser into STATE,
 * which holds the network and item sessions of the current connection. A network challenge is
 * answered with a network hello at once. An item challenge is queued in STATE, and itemHello sends
 * its hello after the item challenge or a network state arrives, whichever comes last. The static
 * ready checks, navigate, requestStatus, command and send are what the panels call, and each is
 * gated by STATE for the client's current connection.
 */
public final class ServerUIClient implements ClientModInitializer {
    /**
     * One state for the whole client, shared by every receiver and every mounted panel; JOIN
     * rebinds it to each new connection.
     */
    private static final UiConnectionState STATE = new UiConnectionState();
    private static final Type<Payload> CHALLENGE = type("challenge");
    private static final Type<Payload> ITEM_STATE = type("state");
    private static final Type<Payload> RESULT = type("result");
    private static final Type<Payload> HELLO = type("hello");
    private static final Type<Payload> ACTION = type("action");
    private static final Type<Payload> NETWORK_CHALLENGE = type("network_challenge");
    private static final Type<Payload> NETWORK_STATE = type("network_state");
    private static final Type<Payload> NETWORK_HELLO = type("network_hello");
    private static final Type<Payload> STATUS = type("status");
    /**
     * Computed once, when the class is loaded, so a failure to read the jar surfaces as a failed
     * class initialisation rather than a later error.
     */
    private static final String SHA256 = jarSha256();
    /** The big view's tab, handed to the next inventory panel when the big view returns. */
    static UiActions.Tab returnTab;

    /**
     * The body stays unparsed here; the type field lets one record and one codec shape serve all
     * nine channels.
     */
    record Payload(Type<Payload> type, byte[] bytes) implements CustomPacketPayload {}

    /**
     * Works like a Function that may throw IOException, so receive can turn a parse failure into a
     * dropped packet.
     */
    private interface Parser<T> { T parse(byte[] b) throws IOException; }

    @Override
    public void onInitializeClient() {
        for (var type : List.of(CHALLENGE, ITEM_STATE, RESULT, NETWORK_CHALLENGE,
                NETWORK_STATE)) {
            PayloadTypeRegistry.clientboundPlay().register(type, codec(type));
        }
        for (var type : List.of(HELLO, ACTION, NETWORK_HELLO, STATUS)) {
            PayloadTypeRegistry.serverboundPlay().register(type, codec(type));
        }
        receive(NETWORK_CHALLENGE, NetworkWire::challenge, (client, challenge) -> {
            // A repeated epoch or a connection that is not the current remote one is refused, so
            // only a new epoch gets a hello, and that hello echoes the challenge's nonce.
            if (STATE.beginChallenge(client.getConnection(), challenge)) {
                send(NETWORK_HELLO, hello(challenge.nonce()));
            }
        });
        receive(NETWORK_STATE, NetworkWire::state, (client, state) -> {
            // The result of accept is ignored: a state for another backend, or one from a stale
            // connection, is simply not stored, and the old state stays.
            STATE.network().accept(client.getConnection(), state);
            itemHello(client);
        });
        receive(CHALLENGE, Wire::challenge, (client, challenge) -> {
            STATE.queueItemChallenge(client.getConnection(), challenge);
            itemHello(client);
        });
        receive(ITEM_STATE, Wire::state,
                (client, state) -> STATE.items().accept(client.getConnection(), state));
        // The false overlay flag puts the message in chat rather than the action bar, shown only
        // on this client.
        receive(RESULT, Wire::result, (client, result) ->
                client.player.displayClientMessage(Component.literal(result.message()), false));
        ClientPlayConnectionEvents.JOIN.register(
                (handler, sender, client) -> STATE.connect(handler, !client.isLocalServer()));
        ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> STATE.disconnect(handler));
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // AFTER_INIT fires on every init of the screen, including when ServerUIScreen sets the
            // same inventory back, so a fresh panel is mounted each time and can pick up
            // returnTab.
            if (screen instanceof InventoryScreen inventory) {
                mount(client, inventory, width, height);
            }
        });
    }

    private static void mount(Minecraft client, InventoryScreen inventory, int width, int height) {
        // 176 by 166 is the inventory background, so the panel starts 4 px right of it and is at
        // most 160 px wide; for a 427 by 240 window, x = (427 + 176) / 2 + 4 = 305, width =
        // min(160, 427 - 305 - 4) = 118 and y = (240 - 166) / 2 = 37.
        int x = (width + 176) / 2 + 4;
        PanelLayout.Rect rect = new PanelLayout.Rect(x, (height - 166) / 2,
                Math.min(160, width - x - 4), 166);
        // The reference lets the big-view callback reach the panel being built; it is set before
        // any press can run that callback.
        AtomicReference<UiPanel> panel = new AtomicReference<>();
        panel.set(new UiPanel(client, client.font, PanelLayout.of(rect), UiActions.Tab.NETWORK,
                "크게 보기",
                () -> client.setScreen(new ServerUIScreen(inventory, panel.get().selected()))));
        // returnTab is used by the first inventory panel mounted after the big view sets it, then
        // cleared, so later openings start on the network tab.
        if (returnTab != null) panel.get().selectForReturn(returnTab);
        returnTab = null;
        Screens.getButtons(inventory).addAll(panel.get().widgets());
        ScreenEvents.afterTick(inventory).register(screen -> panel.get().refresh(true));
    }

    static boolean ready(Minecraft client) {
        return STATE.network().ready(client.getConnection());
    }

    static boolean itemReady(Minecraft client) {
        return STATE.itemReady(client.getConnection());
    }

    static boolean navigationReady(Minecraft client) {
        return STATE.network().navigationReady(client.getConnection());
    }

    static boolean statusRequestReady(Minecraft client) {
        return STATE.network().statusRequestReady(client.getConnection());
    }

    static NetworkWire.State networkState() {
        return STATE.network().state();
    }

    static Wire.StateData state() {
        return STATE.items().state();
    }

    static void navigate(Minecraft client, UiActions.Route route) {
        // beginNavigation fails while an earlier move still awaits the proxy's next state, so a
        // second press sends nothing; the next accepted state or a new epoch clears the flag.
        if (STATE.network().beginNavigation(client.getConnection())) {
            client.getConnection().sendCommand(route.command());
        }
    }

    static void requestStatus(Minecraft client) {
        if (STATE.network().beginStatusRequest(client.getConnection())) {
            // The status packet carries the epoch of the last accepted challenge, and requesting
            // stays set until the next state or epoch.
            send(STATUS, NetworkWire.status(STATE.network().epoch()));
        }
    }

    static void command(Minecraft client, UiActions.Route route) {
        // Main-server menus go out only while the item side is ready; otherwise the press is
        // silently ignored.
        if (itemReady(client)) client.getConnection().sendCommand(route.command());
    }

    static void send(Minecraft client, String action, int slot) {
        // Wire.action throws IllegalArgumentException for a mismatched action and slot, such as
        // OPEN_BAG with slot 2 or PROTECT_SWAP with slot 5.
        if (itemReady(client)) send(ACTION, Wire.action(action, slot));
    }

    static void refresh(Minecraft client) {
        send(client, "SYNC", -1);
    }

    private static void itemHello(Minecraft client) {
        Wire.ChallengeData challenge = STATE.pendingItemChallenge(client.getConnection());
        // Null means there is no item challenge to answer at this point.
        if (challenge == null) return;
        send(HELLO, hello(challenge.nonce()));
        // Marks the challenge as answered after sending; a second call for the same challenge is
        // refused, so no hello goes out twice.
        STATE.itemHelloSent(client.getConnection(), challenge);
    }

    private static byte[] hello(String nonce) {
        // The protocol 1 and version 1.0.0 are fixed; the launcher field is empty when the
        // serverui.launcher property is unset.
        return Wire.hello(1, "1.0.0", SHA256, System.getProperty("serverui.launcher", ""), nonce);
    }

    private static void send(Type<Payload> type, byte[] bytes) {
        ClientPlayNetworking.send(new Payload(type, bytes));
    }

    private static <T> void receive(Type<Payload> type, Parser<T> parser,
            BiConsumer<Minecraft, T> job) {
        // An IOException from the parser drops the packet before job runs, so no state changes;
        // other exceptions are not caught here.
        ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) -> {
            try {
                job.accept(context.client(), parser.parse(payload.bytes()));
            } catch (IOException dropped) {
            }
        });
    }

    private static Type<Payload> type(String path) {
        return new Type<>(Identifier.fromNamespaceAndPath("serverui", path));
    }

    private static StreamCodec<ByteBuf, Payload> codec(Type<Payload> type) {
        // The body is written raw and read back as all remaining bytes, so no length prefix is
        // added and the parsers do their own framing.
        return StreamCodec.of((buffer, payload) -> buffer.writeBytes(payload.bytes()), buffer -> {
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            return new Payload(type, bytes);
        });
    }

    /** The hex SHA-256 of the jar the mod was loaded from, or "" when it runs from a folder. */
    private static String jarSha256() {
        try {
            // The whole jar is read into memory for the digest; any failure, such as a missing
            // code source or a bad URI, is rethrown as IllegalStateException.
            Path path = Path.of(ServerUIClient.class.getProtectionDomain().getCodeSource()
                    .getLocation().toURI());
            return Files.isRegularFile(path) ? HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(path))) : "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
