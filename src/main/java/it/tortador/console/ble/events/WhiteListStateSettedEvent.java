/*
 * Holds only the address of the panel whose whitelist state was set.
 */
package it.tortador.console.ble.events;

public class WhiteListStateSettedEvent {
    private String _address;

    public WhiteListStateSettedEvent(String address) {
        _address = address;
    }

    public String getAddress() {
        return _address;
    }
}
