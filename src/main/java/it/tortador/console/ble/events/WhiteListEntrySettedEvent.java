/*
 * Pairs a panel address with the whitelist entry number that was set; no value is carried back.
 */
package it.tortador.console.ble.events;

public class WhiteListEntrySettedEvent {
    private String _address;
    private int _entry;

    public WhiteListEntrySettedEvent(String address, int entry) {
        _address = address;
        _entry = entry;
    }

    public String getAddress() {
        return _address;
    }

    public int getEntry() {
        return _entry;
    }
}
