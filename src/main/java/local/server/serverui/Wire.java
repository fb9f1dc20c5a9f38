/*
 * Writes outgoing hello and action packets and parses incoming challenge, state and result packets
 * with Data streams. Each string is written as an int byte length followed by UTF-8 bytes, with a
 * limit per field, and each packet type has an overall byte limit. Parsers reject oversized input,
 * out-of-range values and trailing bytes with IOException. Writers turn any size violation into
 * UncheckedIOException.
 */
package local.server.serverui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Encodes and decodes the size-bounded ServerUI custom-payload packets.
 */
public final class Wire {
    /**
     * Byte limits per packet type; a full hello is at most 4 + 3×(4+64) + (4+32) = 244 bytes.
     */
    public static final int CHALLENGE_LIMIT = 512;
    public static final int HELLO_LIMIT = 512;
    public static final int STATE_LIMIT = 2048;
    public static final int RESULT_LIMIT = 512;
    public static final int ACTION_LIMIT = 128;
    public static final int PROTECTED_SLOTS = 5;

    private Wire() {}

    /** Builds the hello packet that answers a server challenge with its nonce. */
    public static byte[] hello(int protocol, String version, String sha256,
            String launcher, String nonce) {
        return out(HELLO_LIMIT, d -> {
            d.writeInt(protocol);
            str(d, version, 64);
            str(d, sha256, 64);
            str(d, launcher, 64);
            str(d, nonce, 32);
        });
    }

    /** Only PROTECT_SWAP takes a protected slot; OPEN_BAG and SYNC use -1. */
    public static byte[] action(String action, int slot) {
        // The only accepted pairs are PROTECT_SWAP with slot 0 to 4, and OPEN_BAG or SYNC with
        // exactly -1; e.g. ("OPEN_BAG", 2) throws.
        if (!("PROTECT_SWAP".equals(action) && slot >= 0 && slot < PROTECTED_SLOTS)
                && !(("OPEN_BAG".equals(action) || "SYNC".equals(action)) && slot == -1)) {
            throw new IllegalArgumentException("Invalid ServerUI action");
        }
        return out(ACTION_LIMIT, d -> {
            str(d, action, 32);
            d.writeInt(slot);
        });
    }

    public record ChallengeData(int protocol, String version, String sha256,
            String minLauncher, String nonce) {}

    public static ChallengeData challenge(byte[] b) throws IOException {
        try (DataInputStream d = input(b, CHALLENGE_LIMIT)) {
            ChallengeData challenge = new ChallengeData(d.readInt(), str(d, 64), str(d, 64),
                    str(d, 64), str(d, 32));
            // The protocol must be 1 and the nonce exactly 32 letters, digits, underscores or
            // hyphens.
            if (challenge.protocol() != 1
                    || !challenge.nonce().matches("[A-Za-z0-9_-]{32}")) {
                throw new IOException("Unsupported ServerUI challenge");
            }
            end(d);
            return challenge;
        }
    }

    public record SlotView(String label, int amount) {}
    public record StateData(long coins, List<SlotView> protect, int bagUsed, int bagSize) {
        public StateData {
            // Copied into an unmodifiable list, so later changes to the caller's list can't alter
            // the record.
            protect = List.copyOf(protect);
        }
    }

    public static StateData state(byte[] b) throws IOException {
        try (DataInputStream d = input(b, STATE_LIMIT)) {
            long coins = d.readLong();
            int count = d.readInt();
            // A coin value of -1 is allowed; the slot count must equal PROTECTED_SLOTS.
            if (coins < -1 || count != PROTECTED_SLOTS) {
                throw new IOException("Invalid ServerUI state");
            }
            List<SlotView> slots = new ArrayList<>(PROTECTED_SLOTS);
            for (int i = 0; i < count; i++) {
                String label = str(d, 256);
                int amount = d.readInt();
                // Labels are limited by code points, not chars, so a surrogate pair counts once;
                // amounts must be 0 to 999.
                if (label.codePointCount(0, label.length()) > 64
                        || amount < 0 || amount > 999) {
                    throw new IOException("Invalid protected slot");
                }
                slots.add(new SlotView(label, amount));
            }
            int used = d.readInt();
            int size = d.readInt();
            // The bag size must be whole rows of 9 from 9 to 54, e.g. 27 passes and 30 fails; used
            // may equal size.
            if (size < 9 || size > 54 || size % 9 != 0 || used < 0 || used > size) {
                throw new IOException("Invalid backpack state");
            }
            end(d);
            return new StateData(coins, slots, used, size);
        }
    }

    public record ResultData(boolean ok, String message) {}

    interface Writer { void write(DataOutputStream d) throws IOException; }

    public static ResultData result(byte[] b) throws IOException {
        try (DataInputStream d = input(b, RESULT_LIMIT)) {
            // Read as one unsigned byte: 0 is failure, 1 is success, and any other value is
            // rejected.
            int flag = d.readUnsignedByte();
            if (flag > 1) throw new IOException("Invalid result flag");
            ResultData result = new ResultData(flag == 1, str(d, 256));
            end(d);
            return result;
        }
    }

    static DataInputStream input(byte[] b, int max) throws IOException {
        if (b == null || b.length > max) throw new IOException("Oversized ServerUI packet");
        return new DataInputStream(new ByteArrayInputStream(b));
    }

    static void end(DataInputStream d) throws IOException {
        // On a byte-array stream available() is exactly the unread remainder, so any byte after
        // the last field fails.
        if (d.available() != 0) throw new IOException("Unexpected trailing bytes");
    }

    static byte[] out(int max, Writer writer) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream d = new DataOutputStream(bytes)) {
                writer.write(d);
            }
            // The size is checked only after the whole body is written, so an oversized packet is
            // built and then thrown away.
            if (bytes.size() > max) throw new IOException("Oversized ServerUI packet");
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void str(DataOutputStream d, String s, int max) throws IOException {
        // A null string throws NullPointerException, which is not wrapped as UncheckedIOException.
        byte[] bytes = Objects.requireNonNull(s).getBytes(StandardCharsets.UTF_8);
        if (bytes.length > max) throw new IOException("Oversized ServerUI string");
        d.writeInt(bytes.length);
        d.write(bytes);
    }

    static String str(DataInputStream d, int max) throws IOException {
        int length = d.readInt();
        // Checking the length against the remaining bytes makes a too-large length fail before
        // readNBytes runs.
        if (length < 0 || length > max || length > d.available()) {
            throw new IOException("Invalid ServerUI string length");
        }
        // REPORT makes malformed UTF-8 throw CharacterCodingException, an IOException, instead of
        // inserting replacement characters.
        return StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(d.readNBytes(length))).toString();
    }
}
