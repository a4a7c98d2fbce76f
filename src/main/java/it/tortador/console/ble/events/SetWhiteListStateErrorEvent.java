/*
 * Holds only the address of the panel whose whitelist state set failed.
 */
package it.tortador.console.ble.events;

public class SetWhiteListStateErrorEvent {
    private String _address;

    public SetWhiteListStateErrorEvent(String address) {
        _address = address;
    }

    public String getAddress() {
        return _address;
    }
}
