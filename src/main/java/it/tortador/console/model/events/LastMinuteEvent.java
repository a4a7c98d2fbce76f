/*
 * Empty marker type: no state, only its type tells a receiver anything.
 */
package it.tortador.console.model.events;

public class LastMinuteEvent {

    public LastMinuteEvent() {
    }

}
