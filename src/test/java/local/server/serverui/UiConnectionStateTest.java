/*
 * Tests the handshake rules of UiConnectionState over the real sessions, and the error paths of
 * the Wire and NetworkWire parsers and writers.
 */
package local.server.serverui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import org.junit.jupiter.api.Test;

/**
 * Checks UiConnectionState directly, with a plain Object as the connection and no client. It
 * covers when a queued item challenge is kept or lost, how sending the item hello consumes it, and
 * that only the connection last connected as remote counts. The parser tests build valid packets
 * with Wire's helpers and parse each once, then change single bytes or the length to show each
 * parser refusing. The writer test checks that the status and action writers throw on an oversized
 * epoch and on slot numbers that do not fit the action.
 */
class UiConnectionStateTest {
    private static final String NONCE = "n".repeat(32);
    private final Object connection = new Object();
    private final UiConnectionState state = new UiConnectionState();
    /**
     * The nonce has the 32 characters the challenge pattern requires, and the record is compared
     * by equality below.
     */
    private final Wire.ChallengeData item = new Wire.ChallengeData(1, "", "", "", NONCE);

    private void network(String backend, String epoch) {
        // Starts an epoch and at once accepts a state for the same backend, so the network side is
        // ready with points -1.
        state.beginChallenge(connection, new NetworkWire.Challenge(1, backend, epoch, NONCE));
        state.network().accept(connection, new NetworkWire.State(backend, -1));
    }

    @Test
    void queuedItemChallengeSurvivesOnlyTheFirstMainEpoch() {
        state.connect(connection, true);
        assertTrue(state.queueItemChallenge(connection, item));
        assertFalse(state.queueItemChallenge(connection, item));
        network("main", "a");
        // Refused because epoch a repeats; the empty nonce is never reached.
        assertFalse(state.beginChallenge(connection, new NetworkWire.Challenge(1, "main", "a", "")));
        assertEquals(item, state.pendingItemChallenge(connection));
        // A second main epoch drops the queued challenge; after a fresh connect, a skyblock epoch
        // drops it as well.
        network("main", "b");
        assertNull(state.pendingItemChallenge(connection));

        state.connect(connection, true);
        state.queueItemChallenge(connection, item);
        network("skyblock", "a");
        assertNull(state.pendingItemChallenge(connection));
    }

    @Test
    void itemHelloConsumesTheChallengeAndStateMakesItemsReady() {
        state.connect(connection, true);
        network("main", "a");
        state.queueItemChallenge(connection, item);
        assertTrue(state.itemHelloSent(connection, item));
        // A challenge answered once cannot be answered or queued again, and items stay unready
        // until an item state is accepted.
        assertFalse(state.itemHelloSent(connection, item));
        assertFalse(state.queueItemChallenge(connection, item));
        assertFalse(state.itemReady(connection));
        state.items().accept(connection, new Wire.StateData(0, Collections.nCopies(
                Wire.PROTECTED_SLOTS, new Wire.SlotView("", 0)), 0, 9));
        assertTrue(state.itemReady(connection));
    }

    @Test
    void onlyTheCurrentRemoteConnectionCounts() {
        // A connection that is not remote is refused at every step, so the network never becomes
        // ready.
        state.connect(connection, false);
        assertFalse(state.queueItemChallenge(connection, item));
        network("main", "a");
        assertFalse(state.network().ready(connection));

        Object replaced = new Object();
        state.connect(replaced, true);
        state.connect(connection, true);
        // Disconnecting a connection that was already replaced leaves the current one working.
        state.disconnect(replaced);
        network("main", "a");
        assertTrue(state.network().ready(connection));
    }

    private static byte[] bytes(Wire.Writer writer) {
        // Integer.MAX_VALUE removes the packet-size limit for building test packets.
        return Wire.out(Integer.MAX_VALUE, writer);
    }

    private static byte[] with(byte[] packet, int index, int value) {
        byte[] copy = packet.clone();
        // A negative index counts from the end, so -1 is the last byte.
        copy[index < 0 ? copy.length + index : index] = (byte) value;
        return copy;
    }

    @Test
    void parsersRejectMalformedPackets() throws IOException {
        byte[] challenge = bytes(d -> {
            d.writeInt(1);
            Wire.str(d, "main", 32);
            Wire.str(d, "epoch", 64);
            Wire.str(d, NONCE, 32);
        });
        byte[] items = bytes(d -> {
            d.writeLong(-1);
            d.writeInt(Wire.PROTECTED_SLOTS);
            for (int i = 0; i < Wire.PROTECTED_SLOTS; i++) {
                Wire.str(d, "", 256);
                d.writeInt(0);
            }
            d.writeInt(0);
            d.writeInt(27);
        });
        byte[] points = bytes(d -> {
            Wire.str(d, "main", 32);
            d.writeLong(-1);
        });
        NetworkWire.challenge(challenge);
        Wire.state(items);
        NetworkWire.state(points);
        // 513 bytes exceed the 512-byte limit that challenge passes to Wire.input.
        assertThrows(IOException.class, () -> NetworkWire.challenge(new byte[513]));
        // One trailing byte is left unread at Wire.end, and one missing byte cuts the nonce short.
        assertThrows(IOException.class,
                () -> NetworkWire.challenge(Arrays.copyOf(challenge, challenge.length + 1)));
        assertThrows(IOException.class,
                () -> NetworkWire.challenge(Arrays.copyOf(challenge, challenge.length - 1)));
        // Byte 3 is the low byte of the protocol int, so 2 makes protocol 2, and '!' as the last
        // byte breaks the nonce pattern.
        assertThrows(IOException.class, () -> NetworkWire.challenge(with(challenge, 3, 2)));
        assertThrows(IOException.class, () -> NetworkWire.challenge(with(challenge, -1, '!')));
        // The last byte is the low byte of the final int 27, making it 30; byte 7 is the low byte
        // of the leading long -1, so -2 there makes that long -2.
        assertThrows(IOException.class, () -> Wire.state(with(items, -1, 30)));
        assertThrows(IOException.class, () -> Wire.state(with(items, 7, -2)));
        // Setting the last byte to -2 turns the points long into -2, below the -1 that means not
        // yet asked.
        assertThrows(IOException.class, () -> NetworkWire.state(with(points, -1, -2)));
        assertThrows(IOException.class, () -> Wire.result(new byte[] {2, 0, 0, 0, 0}));
    }

    @Test
    void writersRefuseOversizedFieldsAndInvalidActions() {
        // 65 characters exceed the epoch field's limit of 64, and the writer reports this as
        // UncheckedIOException.
        assertThrows(UncheckedIOException.class, () -> NetworkWire.status("e".repeat(65)));
        assertThrows(IllegalArgumentException.class, () -> Wire.action("OPEN_BAG", 2));
        // Slot 5 is past the five protected slots, while slot 4 still passes on the next line.
        assertThrows(IllegalArgumentException.class, () -> Wire.action("PROTECT_SWAP", 5));
        Wire.action("PROTECT_SWAP", 4);
    }
}
