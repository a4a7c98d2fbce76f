/*
 * Carries the home and guest scores and a buzzer-enabled flag, all taken from the constructor;
 * unlike the quarter and extra-time variants, it holds no extra-time flag.
 */
package it.tortador.console.model.events;

public class LastSetOverEvent {

    private int _homeScore;
    private int _guestScore;
    private boolean _buzzerEnabled;

    public LastSetOverEvent(int homeScore, int guestScore, boolean buzzerEnabled) {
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
