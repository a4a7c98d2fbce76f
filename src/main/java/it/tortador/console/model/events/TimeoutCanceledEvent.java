/*
 * Holds one flag, fixed at construction, telling whether the timeout is the home side's.
 */
package it.tortador.console.model.events;

public class TimeoutCanceledEvent {

    private boolean _homeTimeout;

    public TimeoutCanceledEvent(boolean homeTimeout) {
        _homeTimeout = homeTimeout;
    }

    public boolean isHomeTimeout() {
        return _homeTimeout;
    }

}
