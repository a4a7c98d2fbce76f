/*
 * Keeps one boolean from the constructor marking whether the timeout is the home side's.
 */
package it.tortador.console.model.events;

public class TimeoutStoppedEvent {

    private boolean _homeTimeout;

    public TimeoutStoppedEvent(boolean homeTimeout) {
        _homeTimeout = homeTimeout;
    }

    public boolean isHomeTimeout() {
        return _homeTimeout;
    }

}
