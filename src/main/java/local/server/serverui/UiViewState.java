/*
 * Suppresses redundant UI refreshes by keeping the last snapshot.
 */
package local.server.serverui;

final class UiViewState {
    private Snapshot previous;

    record Snapshot(
            boolean ready,
            boolean itemReady,
            boolean navigationReady,
            boolean statusRequestReady,
            UiActions.Tab selected,
            NetworkWire.State network,
            Wire.StateData items) {}

    /**
     * Record equality compares every field; the first call always reports a change because
     * previous starts as null.
     */
    boolean changed(Snapshot next) {
        if (next.equals(previous)) return false;
        previous = next;
        return true;
    }
}
