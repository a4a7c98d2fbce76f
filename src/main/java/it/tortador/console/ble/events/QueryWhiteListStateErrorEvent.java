/*
 * Holds only the address of the panel whose whitelist state query failed.
 */
package it.tortador.console.ble.events;

public class QueryWhiteListStateErrorEvent {
    private String _address;

    public QueryWhiteListStateErrorEvent(String address) {
        _address = address;
    }

    public String getAddress() {
        return _address;
    }
}
