/*
 * Holds a snapshot of the home and guest scores plus the extra-time-supported and buzzer-enabled
 * flags, all set once in the constructor and only read afterwards.
 */
package it.tortador.console.model.events;

public class ExtraTimeOverEvent {

    private int _homeScore;
    private int _guestScore;
    /**
     * No setter exists, so each getter returns exactly the value the constructor received, with no
     * checks on the scores or the flags.
     */
    private boolean _extraTimeSupported;
    private boolean _buzzerEnabled;

    public ExtraTimeOverEvent(int homeScore, int guestScore, boolean extraTimeSupported, boolean buzzerEnabled) {
        _homeScore = homeScore;
        _guestScore = guestScore;
        _extraTimeSupported = extraTimeSupported;
        _buzzerEnabled = buzzerEnabled;
    }

    public int getHomeScore() {
        return _homeScore;
    }

    public int getGuestScore() {
        return _guestScore;
    }

    public boolean isExtraTimeSupported() {
        return _extraTimeSupported;
    }

    public boolean isBuzzerEnabled() {
        return _buzzerEnabled;
    }

}
