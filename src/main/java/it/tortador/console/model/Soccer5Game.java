package it.tortador.console.model;

import de.greenrobot.event.EventBus;

import it.tortador.console.model.events.ExtraTimeOverEvent;
import it.tortador.console.model.events.GameOverEvent;
import it.tortador.console.model.events.GameStartedEvent;
import it.tortador.console.model.events.GameStoppedEvent;
import it.tortador.console.model.events.LastQuarterOverEvent;
import it.tortador.console.model.events.QuarterOverEvent;
import it.tortador.console.model.events.TimeoutCanceledEvent;
import it.tortador.console.model.events.TimeoutOverEvent;
import it.tortador.console.model.events.TimeoutStartedEvent;
import it.tortador.console.model.events.TimeoutStoppedEvent;

/**
 * Modella un incontro di calcio a 5.
 *
 */
public class Soccer5Game {

    private byte _sport = 1;
    private Soccer5Settings _settings = null;

    private int _quarter = 1;
    /**
     * _started means the clock is running; _playing means the match is not over. stop() clears
     * only _started, while end() clears both.
     */
    private boolean _started = false;
    private boolean _playing = false;

    private boolean _homeTimeout = true;
    private boolean _timeoutStarted = false;
    /**
     * Timeout clock in whole seconds, unlike the game clock, which holds milliseconds. -1 marks
     * that TimeoutOverEvent has already been posted.
     */
    private int _timeout = 0;

    // Numero di timeout utilizzati dalla squadra ospitante e da quella ospite
    private int _homeTimeouts = 0;
    private int _guestTimeouts = 0;

    // Punteggio
    private int _homeScore = 0;
    private int _guestScore = 0;

    // Cronometro per il tempo di gioco
    private int _timeEx = 0;
    private boolean _extraTimeMode = false;

    // Falli
    private int _homeFouls = 0;
    private int _guestFouls = 0;

    /**
     * Affects only the sound field built by getMessage. It is independent of the end-of-quarter
     * buzzer setting.
     */
    private boolean _soundEnabled = false;

    /**
     * Costruttore per creare una partita di calcio a 5 con le impostazioni date.
     */
    public Soccer5Game(Soccer5Settings settings) {
        _settings = settings;
        // The game clock counts down in milliseconds from the full quarter: the default 600 s
        // gives 600000 ms, shown as 10:00. Settings must not be null.
        _timeEx = _settings.getQuarterDuration() * 1000;
    }

    /**
     * Costruttore di default per creare una partita di calcio a 5.
     */
    public Soccer5Game(){
        this(new Soccer5Settings());
    }

    // Metodi pubblici

    /**
     * Ritorna le impostazioni della partita.
     * @return Le impostazioni della partita.
     */
    public Soccer5Settings getSettings() {
        return _settings;
    }

    /**
     * Inizia l'incontro di calcio a 5.
     */
    public void start() {
        _started = true;
        _playing = true;
        EventBus.getDefault().post(new GameStartedEvent());
    }

    /**
     * Ferma l'incontro di calcio a 5.
     */
    public void stop() {
        _started = false;
        EventBus.getDefault().post(new GameStoppedEvent());
    }

    /**
     * Termina l'incontro di calcio a 5.
     */
    public void end() {
        _started = false;
        _playing = false;
        EventBus.getDefault().post(new GameOverEvent(_homeScore, _guestScore));
    }

    /**
     * Comincia il quarto successivo di partita.
     */
    public void playNextQuarter() {
        // Timeouts and fouls are tallied per quarter, so both restart at 0.
        _quarter++;
        _timeEx = _settings.getQuarterDuration() * 1000;
        _homeTimeouts = 0;
        _guestTimeouts = 0;
        _homeFouls = 0;
        _guestFouls = 0;
        EventBus.getDefault().post(new GameStartedEvent());
    }

    /**
     * Comincia i tempi supplementari.
     */
    public void playExtraTime() {
        // Fouls carry over into extra time; only the timeout tallies restart.
        _quarter++;
        _extraTimeMode = true;
        _homeTimeouts = 0;
        _guestTimeouts = 0;
        _timeEx = _settings.getExtraTimeDuration() * 1000;
        EventBus.getDefault().post(new GameStartedEvent());
    }

    /**
     * Ritorna true se i supplementari sono iniziati.
     *
     * @return true se i supplementari sono iniziati, false altrimenti.
     */
    public boolean isInExtraTime() {
        return _extraTimeMode;
    }

    /**
     * Ritorna true se l' incontro è ancora in corso.
     * @return true se l' incontro è ancora in corso, false altrimenti.
     */
    public boolean isPlaying() {
        return  _playing;
    }

    /**
     * Ritorna true se il cronometro è stato attivato.
     * @return true se il cronometro è stato attivato, false altrimenti.
     */
    public boolean isStarted() {
        return  _started;
    }

    /**
     * Ritorna i minuti del cronometro per il tempo di gioco.
     *
     * @return I minuti del cronometro.
     */
    public int getMinutes() {
        // Non-positive values, including the -1000 left after a period ends, display as 0.
        // Example: 605000 ms is 605 s, which gives 10 minutes.
        return  (_timeEx <= 0 ? 0 : ((_timeEx / 1000) % 3600) / 60);
    }

    /**
     * Ritorna i secondi del cronometro per il tempo di gioco.
     *
     * @return I secondi del cronometro.
     */
    public int getSeconds() {
        // Example: 605000 ms is 605 s, which gives 5 seconds.
        return  (_timeEx <= 0 ? 0 : (_timeEx / 1000) % 60);
    }

    /**
     * Ritorna true se si possono chiedere i timeout alla squadra di casa (hometeam = true)
     * oppure i timeout alla squadra ospite (hometeam = false).
     * @param hometeam La squadra di casa.
     * @return true se si possono chiedere altri timeout, false altrimenti.
     */
    public boolean canCallTimeout(boolean hometeam) {

        boolean canCallTimeout = false;

        // Ottenimento del numero di timeout da chiedere per quel quarto e controlli
        // sull'esistenza del quarto e sull'unlimited timeouts
        int numTimeouts;
        if (_extraTimeMode) {
            numTimeouts = _settings.getMaxTimeoutsInExtraTime();
        }
        else {
            numTimeouts = _settings.getMaxTimeouts(_quarter);
        }
        // A quarter missing from the table yields -1, so no timeout can be called.
        if (numTimeouts >= 0) {

            if (hometeam) {
                if (_homeTimeouts < numTimeouts){
                    canCallTimeout = true;
                }
            }
            else {
                if (_guestTimeouts < numTimeouts){
                    canCallTimeout = true;
                }
            }
        }
        return canCallTimeout;
    }

    /**
     * Avvia il timeout.
     * @param hometeam La squadra che ha fatto timeout.
     */
    public void startTimeout(boolean hometeam) {
        // No limit check is made here, so call canCallTimeout first. The timeout is charged to the
        // team only in stopTimeout.
        _timeoutStarted = true;
        _homeTimeout = hometeam;
        _timeout = _settings.getTimeoutDuration();
        EventBus.getDefault().post(new TimeoutStartedEvent(_homeTimeout));
    }

    /**
     * Ferma il timeout.
     */
    public void stopTimeout() {
        _timeoutStarted = false;
        // Only a completed timeout counts; cancelTimeout leaves the tally unchanged.
        stepUpTimeouts(_homeTimeout);
        EventBus.getDefault().post(new TimeoutStoppedEvent(_homeTimeout));
    }

    /**
     * Cancella il timeout.
     */
    public void cancelTimeout() {
        _timeoutStarted = false;
        EventBus.getDefault().post(new TimeoutCanceledEvent(_homeTimeout));
    }

    /**
     * Ritorna il valore del cronometro che tiene conto del timeout.
     * @return Il tempo rimasto di timeout.
     */
    public int getTimeout() {
        // Hides the -1 that stepDownTimeout leaves after posting the end event.
        return (_timeout < 0 ? 0 : _timeout);
    }

    /**
     * Aggiunge un timeout alla squadra di casa se hometeam = true o a quella ospite se hometeam = false.
     * @param hometeam La squadra possibile.
     */
    public void stepUpTimeouts(boolean hometeam) {

        // Ottenimento del numero di timeout da chiedere per quel quarto e controlli
        // sull'esistenza del quarto e sull'unlimited timeouts
        int numTimeouts;
        if (_extraTimeMode) {
            numTimeouts = _settings.getMaxTimeoutsInExtraTime();
        }
        else {
            numTimeouts = _settings.getMaxTimeouts(_quarter);
        }
        // The count never exceeds the limit. With no entry for the quarter (-1), nothing is
        // counted.
        if (numTimeouts >= 0) {

            if (hometeam) {
                if (_homeTimeouts < numTimeouts) {
                    _homeTimeouts++;
                }
            } else {
                if (_guestTimeouts < numTimeouts) {
                    _guestTimeouts++;
                }
            }
        }
    }

    /**
     * Toglie un timeout alla squadra di casa se hometeam = true o a quella ospite se hometeam = false.
     * @param hometeam La squadra possibile.
     */
    public void stepDownTimeouts(boolean hometeam) {

        int numTimeouts;
        if (_extraTimeMode) {
            numTimeouts = _settings.getMaxTimeoutsInExtraTime();
        }
        else {
            numTimeouts = _settings.getMaxTimeouts(_quarter);
        }
        if (numTimeouts >= 0) {

            if (hometeam) {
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
     * Decrementa di un secondo il valore del cronometro per il timeout.
     */
    public void stepDownTimeout() {
        if(_timeout >= 0) {
            // The event is posted on the tick after the clock reaches 0, and the -1 that follows
            // blocks further ticks, so it fires once. Example: a 30 s timeout posts it on the 31st
            // call.
            if (_timeout == 0) {
                EventBus.getDefault().post(new TimeoutOverEvent(_homeTimeout));
                _timeout--;
            }
            else {
                _timeout--;
            }
        }
    }

    /**
     * Ritorna il numero di timeout effettuati dalla squadra di casa se hometeam == true oppure della squadra ospite se == false.
     * @param hometeam La squadra prevista.
     * @return Il numero di timeout.
     */
    public int getTimeouts(boolean hometeam) {
        return (hometeam ? _homeTimeouts : _guestTimeouts);
    }

    /**
     * Ritorna il punteggio della squadra di casa se hometeam == true oppure della squadra ospite se == false.
     * @param hometeam La squadra prevista.
     * @return Il punteggio.
     */
    public int getScore(boolean hometeam) {
        return (hometeam ? _homeScore : _guestScore);
    }

    /**
     * Incrementa di un punto il punteggio della squadra di casa se hometeam == true oppure dell'ospite se == false.
     * @param hometeam La squadra prevista.
     */
    public void stepUpScore(boolean hometeam) {
        if (hometeam) {
            // Caps the score at 999.
            if (_homeScore <= 998) {
                _homeScore++;
            }
        }
        else {
            if (_guestScore <= 998) {
                _guestScore++;
            }
        }
    }

    /**
     * Decrementa di un punto il punteggio della squadra di casa se hometeam == true oppure dell'ospite se == false.
     * @param hometeam La squadra prevista.
     */
    public void stepDownScore(boolean hometeam) {
        if (hometeam) {
            if (_homeScore != 0) {
                _homeScore--;
            }
        }
        else {
            if (_guestScore != 0) {
                _guestScore--;
            }
        }
    }

    /**
     * Incrementa di uno il periodo di gioco se ci sono quarti rimanenti.
     */
    public void stepUpQuarter() {
        int totalQuarters = _settings.getQuarters();
        if (_quarter < totalQuarters) {
            _quarter++;
        }
    }

    /**
     * Decrementa di uno il periodo di gioco fino al limite minimo di 1.
     */
    public void stepDownQuarter() {
        if (_quarter != 1) {
            _quarter--;
        }
    }

    /**
     * Ritorna il periodo di gioco.
     * @return Il periodo di gioco.
     */
    public int getQuarter() {
        return _quarter;
    }

    /**
     * Incrementa di uno il numero dei falli della squadra di casa (hometeam = true) o dell'ospite (hometeam = false).
     * @param hometeam La squadra coinvolta nell'incremento (casa o ospite).
     */
    public void stepUpFouls(boolean hometeam) {
        int foulsBonus = _settings.getFoulsBonusForEachQuarter();
        if (hometeam) {
            // Fouls stop counting at the bonus threshold, which is 5 by default.
            if (_homeFouls < foulsBonus) {
                _homeFouls++;
            }
        }
        else {
            if (_guestFouls < foulsBonus) {
                _guestFouls++;
            }
        }
    }

    /**
     * Decrementa di uno il numero dei falli totali della squadra di casa (hometeam = true) o dell'ospite (hometeam = false).
     * @param hometeam La squadra coinvolta nel decremento.
     */
    public void stepDownFouls(boolean hometeam) {
        if (hometeam) {
            if (_homeFouls != 0) {
                _homeFouls--;
            }
        }
        else {
            if (_guestFouls != 0) {
                _guestFouls--;
            }
        }
    }

    /**
     * Ritorna il numero dei falli della squadra di casa (hometeam = true) o dell'ospite (hometeam = false).
     * @param hometeam La squadra coinvolta.
     */
    public int getFouls(boolean hometeam) {
        return (hometeam ? _homeFouls : _guestFouls);
    }

    /**
     * Decrementa di un secondo il cronometro del tempo di gioco.
     */
    public void stepDownTime() {
        if (_timeEx >= 0) {
            // The clock runs only while started and while no timeout is active.
            if (_started && !_timeoutStarted) {
                // At 0 the end event is posted once and the clock drops to -1000, which the outer
                // check treats as finished. If the match is not playing, the clock stays at 0 and
                // nothing is posted.
                if (_timeEx == 0) {
                    if (_playing) {
                        if (_extraTimeMode) {
                            EventBus.getDefault().post(new ExtraTimeOverEvent(_homeScore, _guestScore, _settings.isExtraTime(), _settings.isEndQuarterBuzzerSound()));
                            _timeEx -= 1000;
                        }
                        else {
                            // Quarters before the last post QuarterOverEvent; the final one posts
                            // LastQuarterOverEvent, which carries the extraTime flag.
                            if (_quarter < _settings.getQuarters()) {
                                EventBus.getDefault().post(new QuarterOverEvent(_homeScore, _guestScore, _settings.isEndQuarterBuzzerSound()));
                                _timeEx -= 1000;
                            } else if (_quarter == _settings.getQuarters()) {
                                EventBus.getDefault().post(new LastQuarterOverEvent(_homeScore, _guestScore, _settings.isExtraTime(), _settings.isEndQuarterBuzzerSound()));
                                _timeEx -= 1000;
                            }
                        }
                    }
                }
                else {
                    _timeEx -= 1000;
                }
            }
        }
    }

    /**
     * Incrementa di un secondo il cronometro del tempo di gioco.
     */
    public void stepUpSeconds() {

        int maxGameSeconds;
        if (_extraTimeMode) {
            maxGameSeconds = _settings.getExtraTimeDuration();
        }
        else {
            maxGameSeconds = _settings.getQuarterDuration();
        }

        int gameSeconds = (_timeEx / 1000);
        if (gameSeconds < maxGameSeconds) {
            _timeEx += 1000;
        }
    }

    /**
     * Decrementa di un secondo il cronometro del tempo di gioco.
     */
    public void stepDownSeconds() {
        if (_timeEx > 0) {
            _timeEx -= 1000;
            if (_timeEx < 0) {
                _timeEx = 0;
            }
        }
    }

    /**
     * Incrementa di un minuto il cronometro del tempo di gioco.
     */
    public void stepUpMinutes() {

        int maxGameSeconds;
        if (_extraTimeMode) {
            maxGameSeconds = _settings.getExtraTimeDuration();
        }
        else {
            maxGameSeconds = _settings.getQuarterDuration();
        }

        int gameSeconds = (_timeEx / 1000);
        if (gameSeconds < maxGameSeconds) {
            // Clamped to the period length: with 600 s allowed and 570 s on the clock, 630 s
            // becomes 600 s.
            _timeEx += 60000;
            // preventing exceed the maximum duration
            if ((_timeEx/1000) > maxGameSeconds) {
                _timeEx = maxGameSeconds* 1000;
            }
        }
    }

    /**
     * Decrementa di un minuto il cronometro del tempo di gioco.
     */
    public void stepDownMinutes() {
        if(_timeEx > 0) {
            // Clamped at 0: 45 s left becomes -15 s, then 0.
            _timeEx -= 60000;
            int gameSeconds = (_timeEx / 1000);
            if(gameSeconds < 0) {
                _timeEx = 0;
            }
        }
    }

    /**
     * Attiva il suono del cicalino alla conclusione di ogni quarto.
     */
    public void enableSound() {
        _soundEnabled = true;
    }

    /**
     * Disattiva il suono del cicalino alla conclusione di ogni quarto.
     */
    public void disableSound() {
        _soundEnabled = false;
    }

    /**
     * Ricarica le impostazioni dell' incontro di calcio a 5.
     */
    public void reloadSettings() {
        // reloading quarter duration
        int maxTiming = _settings.getQuarterDuration() * 1000;
        // Shortening the quarter clips the remaining time to the new length.
        if (_timeEx > maxTiming) {
            _timeEx = maxTiming;
        }

        // reloading quarters
        int maxQuarters = _settings.getQuarters();
        // The quarter is clamped before the timeout limits are read, because those limits depend
        // on it.
        if (_quarter > maxQuarters) {
            _quarter = _settings.getQuarters();
        }

        int timeouts;

        // reloading timeouts of home team
        timeouts = _settings.getMaxTimeouts(_quarter);
        // Counts above the new limit are cut down to it.
        if (_homeTimeouts > timeouts) {
            _homeTimeouts = _settings.getMaxTimeouts(_quarter);
        }

        // reloading timeouts of guest team
        timeouts = _settings.getMaxTimeouts(_quarter);
        if (_guestTimeouts > timeouts) {
            _guestTimeouts = _settings.getMaxTimeouts(_quarter);
        }

        // reloading fouls bonus of home team
        timeouts = _settings.getFoulsBonusForEachQuarter();
        // Fouls are likewise clipped to the new bonus threshold.
        if (_homeFouls > timeouts) {
            _homeFouls = _settings.getFoulsBonusForEachQuarter();
        }

        // reloading fouls bonus of guest team
        timeouts = _settings.getFoulsBonusForEachQuarter();
        if (_guestFouls > timeouts) {
            _guestFouls = _settings.getFoulsBonusForEachQuarter();
        }
    }

    /**
     * Inizializza il messaggio per la console Tortador
     * @return Il messaggio.
     */
    public TortadorMessage getMessage() {
        TortadorMessage message = new TortadorMessage();
        message.setInFoulsSets((byte)_homeFouls);
        message.setOutFoulsSets((byte)_guestFouls);
        message.setInTimeouts((byte)_homeTimeouts);
        message.setOutTimeouts((byte)_guestTimeouts);
        message.setPeriod((byte)_quarter);
        message.setMinutes(getMinutes());
        message.setSeconds(getSeconds());
        message.setInScore((byte)_homeScore);
        message.setOutScore((byte)_guestScore);
        // The sound field is set only when sound is enabled.
        if (_soundEnabled) {
            message.setSound((byte) 2);
        }
        message.setSport(_sport);

        return message;
    }
}
