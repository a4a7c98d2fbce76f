/*
 * Pairs a panel address with the whitelist entry number whose set command failed; the fields have
 * no setters.
 */
package it.tortador.console.ble.events;

public class SetWhiteListEntryErrorEvent {
    private String _address;
    private int _entry;

    public SetWhiteListEntryErrorEvent(String address, int entry) {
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
