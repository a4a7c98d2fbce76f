/*
 * Holds home and guest scores with a buzzer-enabled flag, each set once in the constructor and
 * returned unchanged by its getter.
 */
package it.tortador.console.model.events;

public class SetOverEvent {

    private int _homeScore;
    private int _guestScore;
    private boolean _buzzerEnabled;

    public SetOverEvent(int homeScore, int guestScore, boolean buzzerEnabled) {
        _homeScore = homeScore;
        _guestScore = guestScore;
        _buzzerEnabled = buzzerEnabled;
    }

    public int getHomeScore() {
        return _homeScore;
    }

    public int getGuestScore() {
        return _guestScore;
    }

    public boolean isBuzzerEnabled() {
        return _buzzerEnabled;
    }

}
