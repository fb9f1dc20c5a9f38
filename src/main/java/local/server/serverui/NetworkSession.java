/*
 * The network session of one connection: the proxy's epoch and backend from its last challenge,
 * the network state for them, and whether a server move or a status request awaits the proxy's
 * answer. Only the current remote connection is served.
 */
package local.server.serverui;

final class NetworkSession {
    private Object connection;
    private boolean remote;
    private String epoch;
    private String backend;
    private NetworkWire.State state;
    private boolean navigating;
    private boolean requesting;

    void connect(Object connection, boolean remote) {
        this.connection = connection;
        this.remote = remote;
        epoch = null;
        backend = null;
        forget();
    }

    /** A new epoch takes the challenge's backend and forgets the state and what was awaited. */
    boolean beginChallenge(Object connection, NetworkWire.Challenge challenge) {
        if (!current(connection) || challenge.epoch().equals(epoch)) return false;
        epoch = challenge.epoch();
        backend = challenge.backend();
        forget();
        return true;
    }

    String epoch() {
        return epoch;
    }

    NetworkWire.State state() {
        return state;
    }

    /** A state counts only for the backend of the current epoch's challenge. */
    boolean accept(Object connection, NetworkWire.State state) {
        if (!current(connection) || epoch == null || !state.backend().equals(backend)) return false;
        forget();
        this.state = state;
        return true;
    }

    boolean ready(Object connection) {
        return current(connection) && state != null;
    }

    boolean itemChallengeExpected(Object connection) {
        return current(connection) && (epoch == null || "main".equals(backend));
    }

    boolean itemHandshakeAllowed(Object connection) {
        return ready(connection) && "main".equals(backend);
    }

    boolean itemReady(Object connection, boolean itemsReady) {
        return itemHandshakeAllowed(connection) && itemsReady;
    }

    boolean navigationReady(Object connection) {
        return ready(connection) && !navigating;
    }

    boolean beginNavigation(Object connection) {
        if (!navigationReady(connection)) return false;
        navigating = true;
        return true;
    }

    boolean statusRequestReady(Object connection) {
        return ready(connection) && !requesting;
    }

    boolean beginStatusRequest(Object connection) {
        if (!statusRequestReady(connection)) return false;
        requesting = true;
        return true;
    }

    private void forget() {
        state = null;
        navigating = false;
        requesting = false;
    }

    private boolean current(Object connection) {
        return remote && this.connection != null && this.connection == connection;
    }
}
