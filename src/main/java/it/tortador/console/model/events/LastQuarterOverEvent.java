/*
 * Captures the home and guest scores together with the extra-time-supported and buzzer-enabled
 * flags, assigned once by the constructor.
 */
package it.tortador.console.model.events;

public class LastQuarterOverEvent {

    private int _homeScore;
    private int _guestScore;
    /**
     * The class gives no way to change a field later, so the four getters always report the
     * constructor's arguments as given, with no range checks.
     */
    private boolean _extraTimeSupported;
    private boolean _buzzerEnabled;

    public LastQuarterOverEvent(int homeScore, int guestScore, boolean extraTimeSupported, boolean buzzerEnabled) {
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
