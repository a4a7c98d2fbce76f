/*
 * Stores the home and guest scores alongside the extra-time-supported and buzzer-enabled flags,
 * all four copied in by the constructor.
 */
package it.tortador.console.model.events;

public class LastExtraTimeOverEvent {

    private int _homeScore;
    private int _guestScore;
    /**
     * Nothing in the class changes these fields after construction, so a receiver reads the same
     * scores and flags that were passed in, unvalidated.
     */
    private boolean _extraTimeSupported;
    private boolean _buzzerEnabled;

    public LastExtraTimeOverEvent(int homeScore, int guestScore, boolean extraTimeSupported, boolean buzzerEnabled) {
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
