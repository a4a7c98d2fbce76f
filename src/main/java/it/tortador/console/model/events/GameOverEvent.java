/*
 * Holds the home and guest scores given to the constructor; there are no setters, so the getters
 * only read them back.
 */
package it.tortador.console.model.events;

public class GameOverEvent {

    private int _homeScore;
    private int _guestScore;

    public GameOverEvent(int homeScore, int guestScore) {
        _homeScore = homeScore;
        _guestScore = guestScore;
    }

    public int getHomeScore() {
        return _homeScore;
    }

    public int getGuestScore() {
        return _guestScore;
    }

}
