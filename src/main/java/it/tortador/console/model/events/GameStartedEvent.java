/*
 * Carries no data at all; receiving an instance is itself the whole signal.
 */
package it.tortador.console.model.events;

public class GameStartedEvent {

    public GameStartedEvent() {
    }

}
