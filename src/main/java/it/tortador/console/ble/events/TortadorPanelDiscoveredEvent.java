/*
 * Carries one discovered TortadorPanel; the reference is final, so the event always returns the
 * panel it was built with.
 */
package it.tortador.console.ble.events;

import it.tortador.console.model.TortadorPanel;

public class TortadorPanelDiscoveredEvent {

    private final TortadorPanel _tortadorPanel;

    public TortadorPanelDiscoveredEvent(TortadorPanel tortadorPanel) {

        _tortadorPanel = tortadorPanel;
    }

    public TortadorPanel getTortadorPanel() {
        return _tortadorPanel;
    }
}
