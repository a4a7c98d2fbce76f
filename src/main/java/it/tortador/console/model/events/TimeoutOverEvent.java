/*
 * Wraps a single constructor-set flag saying whether the home side's timeout is meant.
 */
package it.tortador.console.model.events;

public class TimeoutOverEvent {

    private boolean _homeTimeout;

    public TimeoutOverEvent(boolean homeTimeout) {
        _homeTimeout = homeTimeout;
    }

    public boolean isHomeTimeout() {
        return _homeTimeout;
    }

}
