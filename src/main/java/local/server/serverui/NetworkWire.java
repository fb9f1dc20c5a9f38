/*
 * Parses the proxy's challenge and state packets and writes the status request, in Wire's format
 * and with Wire's helpers: int-length UTF-8 strings with a limit per field and an overall byte
 * limit per packet. Parsers reject bad input with IOException.
 */
package local.server.serverui;

import java.io.DataInputStream;
import java.io.IOException;

public final class NetworkWire {
    private NetworkWire() {}

    public record Challenge(int protocol, String backend, String epoch, String nonce) {}

    public static Challenge challenge(byte[] b) throws IOException {
        try (DataInputStream d = Wire.input(b, 512)) {
            Challenge challenge = new Challenge(d.readInt(), Wire.str(d, 32), Wire.str(d, 64),
                    Wire.str(d, 32));
            if (challenge.protocol() != 1 || challenge.backend().isBlank()
                    || challenge.epoch().isBlank()
                    || !challenge.nonce().matches("[A-Za-z0-9_-]{32}")) {
                throw new IOException("Unsupported ServerUI network challenge");
            }
            Wire.end(d);
            return challenge;
        }
    }

    /** Points of -1 mean the common points have not been asked for yet. */
    public record State(String backend, long points) {}

    public static State state(byte[] b) throws IOException {
        try (DataInputStream d = Wire.input(b, 512)) {
            State state = new State(Wire.str(d, 32), d.readLong());
            if (state.backend().isBlank() || state.points() < -1) {
                throw new IOException("Invalid ServerUI network state");
            }
            Wire.end(d);
            return state;
        }
    }

    public static byte[] status(String epoch) {
        return Wire.out(128, d -> Wire.str(d, epoch, 64));
    }
}
