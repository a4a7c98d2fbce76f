/*
 * Value object pairing a panel address with a whitelist entry number, named for a failed entry
 * query; it has no setters.
 */
package it.tortador.console.ble.events;

public class QueryWhiteListEntryErrorEvent {
    private String _address;
    private int _entry;

    public QueryWhiteListEntryErrorEvent(String address, int entry) {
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
