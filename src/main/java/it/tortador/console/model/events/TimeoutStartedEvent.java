/*
 * Stores just one flag from the constructor: whether this timeout belongs to home.
 */
package it.tortador.console.model.events;

public class TimeoutStartedEvent {

    private boolean _homeTimeout;

    public TimeoutStartedEvent(boolean homeTimeout) {
        _homeTimeout = homeTimeout;
    }

    public boolean isHomeTimeout() {
        return _homeTimeout;
    }

}
