/*
 * Has no fields or methods beyond the constructor, so the type alone signals.
 */
package it.tortador.console.model.events;

public class GameStoppedEvent {

    public GameStoppedEvent() {
    }

}
