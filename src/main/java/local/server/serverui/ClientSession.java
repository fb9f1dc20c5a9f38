/*
 * The item session of one connection: the nonce of the item challenge answered last and the item
 * state the server sent for it. Only the current remote connection is served.
 */
package local.server.serverui;

final class ClientSession {
    private Object connection;
    private boolean remote;
    private String nonce;
    private Wire.StateData state;

    void connect(Object connection, boolean remote) {
        this.connection = connection;
        this.remote = remote;
        nonce = null;
        state = null;
    }

    /** A new nonce forgets the state of the previous one; a repeated nonce is refused. */
    boolean beginChallenge(Object connection, String nonce) {
        if (!current(connection) || nonce.equals(this.nonce)) return false;
        this.nonce = nonce;
        state = null;
        return true;
    }

    boolean challengedWith(Object connection, String nonce) {
        return current(connection) && nonce.equals(this.nonce);
    }

    boolean accept(Object connection, Wire.StateData state) {
        if (!current(connection) || nonce == null) return false;
        this.state = state;
        return true;
    }

    boolean ready(Object connection) {
        return current(connection) && state != null;
    }

    Wire.StateData state() {
        return state;
    }

    private boolean current(Object connection) {
        return remote && this.connection != null && this.connection == connection;
    }
}
