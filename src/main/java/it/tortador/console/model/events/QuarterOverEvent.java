/*
 * Keeps the home and guest scores plus the buzzer-enabled flag from the constructor, reading them
 * back through getters and never changing them afterwards.
 */
package it.tortador.console.model.events;

public class QuarterOverEvent {

    private int _homeScore;
    private int _guestScore;
    private boolean _buzzerEnabled;

    public QuarterOverEvent(int homeScore, int guestScore, boolean buzzerEnabled) {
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
