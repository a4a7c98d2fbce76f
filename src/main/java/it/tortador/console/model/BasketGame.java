/*
 * Keeps the live state of a basketball game (clock, period, scores, timeouts and fouls) and
 * reports period changes on the default EventBus. The clock lives in _timeEx as milliseconds left.
 * Callers tick it through stepDownTime, which takes 1000 ms per call, or 10 ms in last-minute
 * mode, while stepDownTimeout counts a timeout down by one per call. Every check reads one shared
 * BasketSettings, and reloadSettings clamps the counters after those settings change. getMessage
 * packs the state into a TortadorMessage, with getMinutes and getSeconds switching to seconds and
 * hundredths in the last minute.
 */
package it.tortador.console.model;

import de.greenrobot.event.EventBus;

import it.tortador.console.model.events.ExtraTimeOverEvent;
import it.tortador.console.model.events.GameOverEvent;
import it.tortador.console.model.events.GameStartedEvent;
import it.tortador.console.model.events.GameStoppedEvent;
import it.tortador.console.model.events.LastMinuteEvent;
import it.tortador.console.model.events.LastQuarterOverEvent;
import it.tortador.console.model.events.QuarterOverEvent;
import it.tortador.console.model.events.TimeoutCanceledEvent;
import it.tortador.console.model.events.TimeoutOverEvent;
import it.tortador.console.model.events.TimeoutStartedEvent;
import it.tortador.console.model.events.TimeoutStoppedEvent;

public class BasketGame {

    /**
     * Sport code copied into every message; nothing in the class changes it.
     */
    private byte _sport = 1;

    private BasketSettings _settings = null;

    private int _quarter = 1;

    /**
     * _started gates every clock tick; _playing must also be set for the end-of-period events to
     * post, and only end clears it.
     */
    private boolean _started = false;
    private boolean _playing = false;
    /**
     * Side that owns the current timeout; stopTimeout charges the timeout to this side.
     */
    private boolean _homeTimeout = true;
    private boolean _timeoutStarted = false;

    /**
     * Timeout countdown. It runs to -1 after posting TimeoutOverEvent, and getTimeout hides that
     * by returning 0.
     */
    private int _timeout = 0;
    private int _homeTimeouts = 0;
    private int _guestTimeouts = 0;
    private int _homeScore = 0;
    private int _guestScore = 0;
    /**
     * Milliseconds left in the current period; -1000 marks a period whose end event was already
     * posted.
     */
    private int _timeEx = 0;

    private boolean _extraTimeMode = false;
    private boolean _lastMinuteMode = false;

    private int _homeFouls = 0;
    private int _guestFouls = 0;

    private boolean _soundEnabled = false;

    public BasketGame(BasketSettings settings) {

        _settings = settings;
        // Settings hold durations in seconds, so a 300-second quarter starts the clock at 300000
        // ms.
        _timeEx = _settings.getQuarterDuration() * 1000;
    }

    public BasketGame() {
        this(new BasketSettings());
    }

    public BasketSettings getSettings() {
        return _settings;
    }

    public void start() {

        _started = true;
        _playing = true;

        // Checked at once, so a game started with a minute or less left in the final period shows
        // hundredths from the first tick.
        checkLastMinute();

        EventBus.getDefault().post(new GameStartedEvent());
    }

    public void stop() {

        // Only _started is cleared, which freezes stepDownTime while the clock, scores and
        // _playing are kept.
        _started = false;

        EventBus.getDefault().post(new GameStoppedEvent());
    }

    public void end() {
        _started = false;
        _playing = false;

        EventBus.getDefault().post(new GameOverEvent(_homeScore, _guestScore));
    }

    /**
     * Resets the clock and the per-quarter timeout and foul counts; scores carry over.
     */
    public void playNextQuarter() {

        _quarter++;
        _timeEx = _settings.getQuarterDuration() * 1000;
        _homeTimeouts = 0;
        _guestTimeouts = 0;
        _homeFouls = 0;
        _guestFouls = 0;

        EventBus.getDefault().post(new GameStartedEvent());
    }

    /**
     * _quarter keeps counting past the regulation quarters, so checkLastMinute still sees quarter
     * >= quarters; fouls are not reset here.
     */
    public void playExtraTime() {

        _quarter++;
        _extraTimeMode = true;
        _homeTimeouts = 0;
        _guestTimeouts = 0;
        _timeEx = _settings.getExtraTimeDuration() * 1000;
        _lastMinuteMode = false;

        EventBus.getDefault().post(new GameStartedEvent());
    }

    public boolean isInExtraTime() {
        return _extraTimeMode;
    }

    public boolean isPlaying() {
        return _playing;
    }

    public boolean isStarted() {
        return _started;
    }

    public boolean isInLastMinute() {
        return _lastMinuteMode;
    }

    public int getMinutes() {

        // A clock at or below zero, including the -1000 end marker, shows 0:00.
        if (_timeEx <= 0) {
            return 0;
        }

        // in the last minute the "minutes" field carries the seconds
        if (_lastMinuteMode) {
            // Example: 45670 ms left gives 45670 / 1000 % 60 = 45 here, and 4567 % 100 = 67 from
            // getSeconds.
            return (_timeEx / 1000 % 60 );
        } else {
            // Example: 125000 ms gives 125 % 3600 = 125, then 125 / 60 = 2 minutes; getSeconds
            // gives 125 % 60 = 5.
            return (_timeEx / 1000 % 3600) / 60;
        }
    }

    public int getSeconds() {

        if (_timeEx <= 0) {
            return 0;
        }

        // in the last minute the "seconds" field carries the hundredths
        if (_lastMinuteMode) {
            return (_timeEx / 10 % 100);
        } else {
            return ((_timeEx / 1000) % 60);
        }
    }


    /**
     * A quarter missing from the settings map yields -1, which refuses every timeout. Example with
     * defaults: quarter 3 allows 3, so a side that has used 3 gets false.
     */
    public boolean canCallTimeout(boolean home) {

        int maxTimeouts =
                _extraTimeMode ?
                        _settings.getMaxTimeoutsInExtraTime() :
                        _settings.getMaxTimeouts(_quarter);

        return ((maxTimeouts >= 0) &&
                (home ? _homeTimeouts < maxTimeouts : _guestTimeouts < maxTimeouts));
    }

    public void startTimeout(boolean home) {

        _timeoutStarted = true;
        _homeTimeout = home;
        _timeout = _settings.getTimeoutDuration();

        EventBus.getDefault().post(new TimeoutStartedEvent(_homeTimeout));
    }

    /**
     * Only a completed timeout counts against the side; cancelTimeout skips stepUpTimeouts.
     */
    public void stopTimeout() {
        _timeoutStarted = false;

        stepUpTimeouts(_homeTimeout);

        EventBus.getDefault().post(new TimeoutStoppedEvent(_homeTimeout));
    }

    public void cancelTimeout() {
        _timeoutStarted = false;

        EventBus.getDefault().post(new TimeoutCanceledEvent(_homeTimeout));
    }

    public int getTimeout() {

        return _timeout < 0 ? 0 : _timeout;
    }

    /**
     * Never exceeds the limit for the current period, and does nothing when that limit is
     * negative.
     */
    public void stepUpTimeouts(boolean home) {

        int maxTimeouts =
                _extraTimeMode ?
                        _settings.getMaxTimeoutsInExtraTime() :
                        _settings.getMaxTimeouts(_quarter);

        if (maxTimeouts >= 0) {
            if (home) {
                if (_homeTimeouts < maxTimeouts) {
                    _homeTimeouts++;
                }
            } else {
                if (_guestTimeouts < maxTimeouts) {
                    _guestTimeouts++;
                }
            }
        }
    }

    public void stepDownTimeouts(boolean home) {

        int maxTimeouts =
                _extraTimeMode ?
                        _settings.getMaxTimeoutsInExtraTime() :
                        _settings.getMaxTimeouts(_quarter);

        if (maxTimeouts >= 0) {
            if (home) {
                if (_homeTimeouts != 0) {
                    _homeTimeouts--;
                }
            } else {
                if (_guestTimeouts != 0) {
                    _guestTimeouts--;
                }
            }
        }
    }

    /**
     * Posts TimeoutOverEvent on the call that finds 0, then drops to -1 so the >= 0 guard blocks
     * any repeat. Example: a count of 30 posts on the 31st call.
     */
    public void stepDownTimeout() {

        if (_timeout >= 0) {
            if (_timeout == 0) {
                EventBus.getDefault().post(new TimeoutOverEvent(_homeTimeout));
                _timeout--;
            } else {
                _timeout--;
            }
        }
    }

    public int getTimeouts(boolean home) {
        return home ? _homeTimeouts : _guestTimeouts;
    }

    public int getScore(boolean home) {
        return home ? _homeScore : _guestScore;
    }

    public void stepUpScore(boolean home) {

        if (home) {
            // Caps each score at 999: 998 still steps up, 999 does not.
            if (_homeScore <= 998) {
                _homeScore++;
            }
        } else {
            if (_guestScore <= 998) {
                _guestScore++;
            }
        }
    }

    public void stepDownScore(boolean home) {

        if (home) {
            if (_homeScore != 0) {
                _homeScore--;
            }
        } else {
            if (_guestScore != 0) {
                _guestScore--;
            }
        }
    }

    /**
     * Keeps the quarter between 1 and the configured quarter count.
     */
    public void stepUpQuarter() {

        int quarters = _settings.getQuarters();

        if (_quarter < quarters) {
            _quarter++;
        }
    }

    public void stepDownQuarter() {

        if (_quarter != 1) {
            _quarter--;
        }
    }

    public int getQuarter() {
        return _quarter;
    }

    /**
     * Fouls stop at the per-quarter bonus count, which is 4 under default settings.
     */
    public void stepUpFouls(boolean home) {

        int bonus = _settings.getFoulsBonusForEachQuarter();

        if (home) {
            if (_homeFouls < bonus) {
                _homeFouls++;
            }
        } else {
            if (_guestFouls < bonus) {
                _guestFouls++;
            }
        }
    }

    public void stepDownFouls(boolean home) {

        if (home) {
            if (_homeFouls != 0) {
                _homeFouls--;
            }
        } else {
            if (_guestFouls != 0) {
                _guestFouls--;
            }
        }
    }

    public int getFouls(boolean home) {
        return home ? _homeFouls : _guestFouls;
    }

    /**
     * Runs only while started and outside a timeout. The end-of-period branch needs _timeEx to
     * reach exactly 0. After posting once, it drops to -1000 so the >= 0 guard stops further ticks
     * and events.
     */
    public void stepDownTime() {
        if ((_timeEx >= 0) && _started && !_timeoutStarted) {

            if (_timeEx == 0) {

                if (_playing) {

                    // Extra time also increments _quarter, so this flag, not the quarter number,
                    // decides that an overtime period ended.
                    if (_extraTimeMode) {
                        EventBus.getDefault()
                                .post(new ExtraTimeOverEvent(
                                        _homeScore,
                                        _guestScore,
                                        _settings.isExtraTime(),
                                        _settings.isEndQuarterBuzzerSound()));

                        _timeEx -= 1000;

                    } else {

                        // Quarters before the last one post QuarterOverEvent; the last one posts
                        // LastQuarterOverEvent, which also carries the extra-time setting.
                        if (_quarter < _settings.getQuarters()) {

                            EventBus.getDefault().post(
                                    new QuarterOverEvent(_homeScore, _guestScore, _settings.isEndQuarterBuzzerSound()));

                            _timeEx -= 1000;

                        } else {

                            // When _quarter is past the configured count outside extra time,
                            // nothing is posted and _timeEx stays at 0, so each later tick lands
                            // here again.
                            if (_quarter == _settings.getQuarters()) {

                                EventBus.getDefault()
                                        .post(new LastQuarterOverEvent(
                                                _homeScore,
                                                _guestScore,
                                                _settings.isExtraTime(),
                                                _settings.isEndQuarterBuzzerSound()));

                                _timeEx -= 1000;
                            }
                        }
                    }
                }

            } else {

                // Last-minute ticks take 10 ms each, so from 60000 the clock still lands exactly
                // on 0 after 6000 ticks.
                if (_lastMinuteMode) {
                    _timeEx -= 10;
                } else {
                    _timeEx -= 1000;
                }

                checkLastMinute();
            }
        }
    }

    /**
     * Enters last-minute mode once, and only when the decimals setting is on, the period is the
     * final regulation quarter or later, and 60000 ms or less remain. playExtraTime clears the
     * flag so overtime can trigger it again.
     */
    private void checkLastMinute() {

        if (_settings.isShowDecimalsOnLastMinute()) {
            if ((_quarter >= _settings.getQuarters()) && (_timeEx <= 60000)) {
                if (!_lastMinuteMode) {
                    _lastMinuteMode = true;
                    EventBus.getDefault().post(new LastMinuteEvent());
                }
            }
        }
    }

    public void stepUpSeconds() {

        int quarterDuration = _extraTimeMode?
                _settings.getExtraTimeDuration():
                _settings.getQuarterDuration();

        // Adds one second while the whole-second count is below the period length, and that length
        // depends on extra-time mode.
        int seconds = _timeEx / 1000;

        if (seconds < quarterDuration) {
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

    /**
     * Adds a minute, then clamps to the period length. Example: a 300-second quarter with 270000
     * ms left reaches 330000, clamped to 300000.
     */
    public void stepUpMinutes() {

        int quarterDuration = _extraTimeMode?
                _settings.getExtraTimeDuration():
                _settings.getQuarterDuration();

        int seconds = _timeEx / 1000;

        if (seconds < quarterDuration) {

            _timeEx += 60 * 1000;

            if ((_timeEx / 1000) > quarterDuration ) {
                _timeEx = quarterDuration * 1000;
            }
        }
    }

    /**
     * Floors at 0 so a partial minute never goes negative; a clock at 0 or at the -1000 marker is
     * left alone.
     */
    public void stepDownMinutes() {

        if(_timeEx > 0) {

            _timeEx -= 60 * 1000;

            if (_timeEx < 0) {
                _timeEx = 0;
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
     * Clamps the clock, quarter, timeouts and fouls so that none exceeds the limits now in the
     * settings; values already below are untouched.
     */
    public void reloadSettings() {

        int time = _settings.getQuarterDuration() * 1000;

        if (_timeEx > time) {
            _timeEx = time;
        }

        if (_quarter > _settings.getQuarters()) {
            _quarter = _settings.getQuarters();
        }

        if (_homeTimeouts > _settings.getMaxTimeouts(_quarter)) {
            _homeTimeouts = _settings.getMaxTimeouts(_quarter);
        }

        if (_guestTimeouts > _settings.getMaxTimeouts(_quarter)) {
            _guestTimeouts = _settings.getMaxTimeouts(_quarter);
        }

        if (_homeFouls > _settings.getFoulsBonusForEachQuarter()) {
            _homeFouls = _settings.getFoulsBonusForEachQuarter();
        }

        if (_guestFouls > _settings.getFoulsBonusForEachQuarter()) {
            _guestFouls = _settings.getFoulsBonusForEachQuarter();
        }
    }

    /**
     * Every count is cast to a byte for the frame. Minutes and seconds come through getMinutes and
     * getSeconds, so in the last minute they carry seconds and hundredths.
     */
    public TortadorMessage getMessage() {

        TortadorMessage message = new TortadorMessage();
        message.setInFoulsSets((byte) _homeFouls);
        message.setOutFoulsSets((byte) _guestFouls);
        message.setInTimeouts((byte) _homeTimeouts);
        message.setOutTimeouts((byte) _guestTimeouts);
        message.setPeriod((byte) _quarter);
        message.setMinutes(getMinutes());
        message.setSeconds(getSeconds());
        message.setInScore((byte) _homeScore);
        message.setOutScore((byte) _guestScore);

        // The sound byte is 2 while sound is enabled and stays at the message default of 0
        // otherwise.
        if (_soundEnabled) {
            message.setSound((byte) 2);
        }

        message.setSport(_sport);

        return message;
    }

}
