/*
 * Tracks one UI connection and coordinates its two handshakes, the network session and the item
 * session. A network challenge starts or advances an epoch. An item challenge from the server is
 * queued together with the epoch current at queue time, and it is released only while that epoch
 * still holds. connect resets both sessions and all pending state, so every new connection starts
 * with nothing queued.
 */
package local.server.serverui;

import java.util.Objects;

final class UiConnectionState {
    private final ClientSession items = new ClientSession();
    private final NetworkSession network = new NetworkSession();
    private Object connection;
    private boolean remote;
    /**
     * The queued item challenge and the network epoch it belongs to; they are always set and
     * cleared together.
     */
    private Wire.ChallengeData pendingItemChallenge;
    private String pendingItemEpoch;

    ClientSession items() {
        return items;
    }

    NetworkSession network() {
        return network;
    }

    void connect(Object connection, boolean remote) {
        this.connection = connection;
        this.remote = remote;
        pendingItemChallenge = null;
        pendingItemEpoch = null;
        items.connect(connection, remote);
        network.connect(connection, remote);
    }

    /**
     * Calls for any object other than the current connection are ignored, so a late disconnect of
     * a replaced connection leaves the new one intact.
     */
    void disconnect(Object connection) {
        if (this.connection == connection) {
            connect(null, false);
        }
    }

    boolean beginChallenge(Object connection, NetworkWire.Challenge challenge) {
        String previousEpoch = network.epoch();
        if (!network.beginChallenge(connection, challenge)) return false;

        // A queued item challenge survives only the first network challenge for the main backend.
        if (pendingItemChallenge != null
                && previousEpoch == null
                && "main".equals(challenge.backend())) {
            // Moves the queued challenge to the new epoch so pendingItemChallenge keeps returning
            // it; every other case drops it.
            pendingItemEpoch = challenge.epoch();
        } else {
            pendingItemChallenge = null;
            pendingItemEpoch = null;
        }
        items.connect(connection, true);
        return true;
    }

    boolean queueItemChallenge(Object connection, Wire.ChallengeData challenge) {
        if (!matches(connection) || challenge == null || challenge.protocol() != 1
                || challenge.nonce() == null || !challenge.nonce().matches("[A-Za-z0-9_-]{32}")
                || !network.itemChallengeExpected(connection)) {
            return false;
        }
        // Rejects a nonce the item session has already used or one that is already queued, so the
        // same challenge can't be queued twice.
        if (items.challengedWith(connection, challenge.nonce())
                || pendingItemChallenge != null && pendingItemChallenge.nonce().equals(challenge.nonce())) {
            return false;
        }
        items.connect(connection, true);
        pendingItemChallenge = challenge;
        pendingItemEpoch = network.epoch();
        return true;
    }

    /**
     * Returns null once the network epoch moves on; for example, a challenge queued at epoch A
     * stops being returned after a later challenge sets epoch B.
     */
    Wire.ChallengeData pendingItemChallenge(Object connection) {
        return matches(connection)
                && network.itemHandshakeAllowed(connection)
                && pendingItemChallenge != null
                && pendingItemEpoch != null
                && Objects.equals(pendingItemEpoch, network.epoch())
                ? pendingItemChallenge
                : null;
    }

    boolean itemHelloSent(Object connection, Wire.ChallengeData challenge) {
        // Only the exact challenge that pendingItemChallenge returns is accepted, and success
        // consumes it.
        if (challenge == null || !challenge.equals(pendingItemChallenge(connection))) return false;
        if (!items.beginChallenge(connection, challenge.nonce())) return false;
        pendingItemChallenge = null;
        pendingItemEpoch = null;
        return true;
    }

    private boolean matches(Object connection) {
        // Local connections never match, so queueing and the item handshake apply only to remote
        // connections.
        return remote && this.connection != null && this.connection == connection;
    }

    boolean itemReady(Object connection) {
        return network.itemReady(connection, items.ready(connection));
    }
}
