/*
 * Pairs a panel address with the whitelist enabled flag read from it; the flag is a primitive, so
 * it is never null.
 */
package it.tortador.console.ble.events;

public class WhiteListStateQueriedEvent {
    private String _address;
    private boolean _enabled;

    public WhiteListStateQueriedEvent(String address, boolean whiteListEnabled) {
        _address = address;
        _enabled = whiteListEnabled;
    }

    public String getAddress() {
        return _address;
    }

    public boolean isEnabled() {
        return _enabled;
    }
}
