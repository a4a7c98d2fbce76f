/*
 * Holds the live state of a rugby match: the quarter number, both scores, the time left in the
 * current quarter in milliseconds, and the started, playing and sound flags. start, stop, end and
 * playNextQuarter change the flags or the quarter and announce it on the default EventBus. Each
 * call of stepDownTime takes one second off the clock and posts an end-of-quarter event at zero.
 * The step methods correct score, quarter and time within fixed bounds, reloadSettings fits the
 * state to changed settings, and getMessage packs the state into a TortadorMessage.
 */
package it.tortador.console.model;

import de.greenrobot.event.EventBus;

import it.tortador.console.model.events.GameOverEvent;
import it.tortador.console.model.events.GameStartedEvent;
import it.tortador.console.model.events.GameStoppedEvent;
import it.tortador.console.model.events.LastQuarterOverEvent;
import it.tortador.console.model.events.QuarterOverEvent;

public class RugbyGame
{
    /**
     * Copied unchanged into the sport field of every message built by getMessage.
     */
    private byte _sport = 1;

    private RugbySettings _settings = null;
    private int _quarter = 1;
    private boolean _started = false;
    private boolean _playing = false;

    private int _homeScore = 0;
    private int _guestScore = 0;
    /**
     * Time left in the current quarter, in milliseconds; every change moves it in whole seconds,
     * and stepDownTime can leave it at -1000 once the end of a quarter has been announced.
     */
    private int _timeEx = 0;

    private boolean _soundEnabled = false;

    public RugbyGame(RugbySettings settings) {
        _settings = settings;
        // The clock starts full: with the default 600-second quarter this is 600000 ms.
        _timeEx = _settings.getQuarterDuration() * 1000;
    }

    public RugbyGame() {
        this(new RugbySettings());
    }

    public RugbySettings getSettings() { return _settings; }

    public void start() {
        _started = true;
        _playing = true;

        EventBus.getDefault().post(new GameStartedEvent());
    }

    /**
     * Clears only the started flag, so isPlaying stays true and stepDownTime can still post the
     * end-of-quarter event.
     */
    public void stop()
    {
        _started = false;

        EventBus.getDefault().post(new GameStoppedEvent());
    }

    public void end()
    {
        _started = false;
        _playing = false;

        EventBus.getDefault().post(new GameOverEvent(_homeScore, _guestScore));
    }

    /**
     * Refills the clock and posts the same event as start, but leaves the started and playing
     * flags as they are.
     */
    public void playNextQuarter()
    {
        _quarter++;
        _timeEx = _settings.getQuarterDuration() * 1000;

        EventBus.getDefault().post(new GameStartedEvent());
    }

    public boolean isPlaying() { return _playing; }

    public boolean isStarted() { return _started; }

    /**
     * Time at or below zero, such as -1000, shows as 0. Example: 605000 ms is 605 s, so 10 minutes
     * here and 5 seconds from getSeconds.
     */
    public int getMinutes() { if (_timeEx <= 0) return 0; return (_timeEx / 1000 % 3600) / 60; }

    public int getSeconds() { if (_timeEx <= 0) return 0; return (_timeEx / 1000) % 60; }

    public int getScore(boolean homeTeam) {
        return ( (homeTeam) ? _homeScore : _guestScore);
    }

    public void stepUpScore(boolean homeTeam) {

        if (homeTeam) {   // home
            // The score stops at 999 because the increment runs only from 998 or below.
            if (_homeScore <= 998) {
                _homeScore++;
            }
        } else {    // guest
            if (_guestScore <= 998) {
                _guestScore++;
            }
        }
    }

    public void stepDownScore(boolean homeTeam) {
        if (homeTeam) { // home
            if (_homeScore != 0) {
                _homeScore--;
            }
        } else { // guest
            if (_guestScore != 0) {
                _guestScore--;
            }
        }
    }

    public void stepUpQuarter() {
        int quarters = _settings.getQuarters();

        // The quarter stays between 1 and getQuarters; with the default of 2 it cannot pass 2.
        if (_quarter < quarters) {
            _quarter++;
        }
    }

    public void stepDownQuarter() {
        if (_quarter != 1) {
            _quarter--;
        }
    }

    public int getQuarter() { return _quarter;  }


    public void stepUpSeconds() {
        int quarterDuration = _settings.getQuarterDuration();

        int gameSeconds = _timeEx / 1000;

        // Adds a second only while the whole seconds are below the quarter length, so 599 s
        // becomes 600 s and then stops.
        if (gameSeconds < quarterDuration) {
            _timeEx += 1000;
        }
    }

    public void stepDownSeconds() {
        if (_timeEx > 0) {
            _timeEx -= 1000;
            if (_timeEx < 0) {
                _timeEx = 0;
            }
        }
    }

    public void stepUpMinutes() {
        int quarterDuration = _settings.getQuarterDuration();

        int gameSeconds = _timeEx / 1000;

        if (gameSeconds < quarterDuration) {
            // Adds a minute, then clamps to the quarter length: with 600-second quarters, 570 s
            // becomes 630 s and is cut back to 600 s.
            _timeEx += 1000 * 60;
            if ( (_timeEx / 1000) > quarterDuration) {
                _timeEx = quarterDuration * 1000;
            }
        }
    }

    public void stepDownMinutes() {

        if (_timeEx > 0) {
            // Clamps at zero: from 30 s, taking off 60 gives -30 s, which is reset to 0.
            _timeEx -= 1000 * 60;
            int gameSeconds = _timeEx / 1000;
            if (gameSeconds < 0) {
                _timeEx = 0;
            }
        }
    }



    // Scala il tempo di un secondo; allo scadere posta la fine del tempo
    public void stepDownTime() {
        // Once the clock is negative, nothing happens, so each end of quarter is posted once. At
        // exactly zero while playing, QuarterOverEvent is posted before the last quarter and
        // LastQuarterOverEvent in it, and the clock drops to -1000. If the game is not playing, or
        // the quarter is above getQuarters, the clock waits at zero and no event is posted.
        if(_timeEx >= 0) {
            if ( _timeEx == 0) {
                if (_playing) {

                    if (_quarter < _settings.getQuarters()) {

                        EventBus.getDefault().post(new QuarterOverEvent(_homeScore, _guestScore, _settings.isEndQuarterBuzzerSound()));

                        _timeEx -= 1000;

                    } else if (_quarter == _settings.getQuarters()) // last quarter
                    {
                        EventBus.getDefault().post(new LastQuarterOverEvent(_homeScore, _guestScore, false, _settings.isEndQuarterBuzzerSound()));
                        _timeEx -= 1000;
                    }
                }
            } else {
                _timeEx -= 1000;
            }
        }
    }

    public void enableSound() {

        _soundEnabled = true;
    }


    public void disableSound() {
        _soundEnabled = false;
    }

    /**
     * Only shrinks the state to fit new settings: cutting a quarter from 600 to 300 s with 450 s
     * left leaves 300 s, while a longer quarter leaves the time unchanged.
     */
    public void reloadSettings() {
        int time = _settings.getQuarterDuration() * 1000;
        if(_timeEx > time) {
            _timeEx = time;
        }

        if ( _quarter > _settings.getQuarters()) {
            _quarter = _settings.getQuarters();
        }
    }

    /**
     * Fouls and timeouts are always sent as 0. Minutes and seconds come from the getters, so a
     * clock at -1000 is sent as 0:00.
     */
    public TortadorMessage getMessage() {
        TortadorMessage msg = new TortadorMessage();

        msg.setInFoulsSets((byte) 0);   // non esistono falli e ammonizioni nel rugby
        msg.setOutFoulsSets((byte) 0);
        msg.setInTimeouts((byte) 0);
        msg.setOutTimeouts((byte) 0);

        msg.setPeriod((byte) _quarter);

        msg.setMinutes(getMinutes()); // de-serializziamo il tempo
        msg.setSeconds(getSeconds());

        msg.setInScore((byte) _homeScore);
        msg.setOutScore((byte) _guestScore);

        if (_soundEnabled) {
            // When sound is disabled, the field is left at TortadorMessage's default.
            msg.setSound((byte) 2);
        }

        msg.setSport(_sport);

        return msg;
    }
}
