/*
 * Wraps a boxed Boolean scanning flag, so a null value can pass through.
 */
package it.tortador.console.ble.events;

public class ScanningEvent {

    private Boolean _scanning;

    public ScanningEvent(Boolean scanning) {
        _scanning = scanning;
    }

    public Boolean getScanning() {
        return _scanning;
    }
}
