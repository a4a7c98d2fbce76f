/*
 * Reports a whitelist entry read from a panel: the panel's own address, the entry number, and the
 * address stored in that entry, all fixed at construction with no setters.
 */
package it.tortador.console.ble.events;

public class WhiteListEntryQueriedEvent {
    private String _address;
    private int _entry;
    private String _entryAddress;

    public WhiteListEntryQueriedEvent(String address, int entry, String entryAddress) {
        _address = address;
        _entry = entry;
        _entryAddress = entryAddress;
    }

    public String getAddress() {
        return _address;
    }

    public int getEntry() {
        return _entry;
    }

    public String getEntryAddress() {
        return _entryAddress;
    }
}
