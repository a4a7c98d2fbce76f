package it.tortador.console.model;

import de.greenrobot.event.EventBus;

import it.tortador.console.model.events.ExtraTimeOverEvent;
import it.tortador.console.model.events.GameOverEvent;
import it.tortador.console.model.events.GameStartedEvent;
import it.tortador.console.model.events.GameStoppedEvent;
import it.tortador.console.model.events.LastExtraTimeOverEvent;
import it.tortador.console.model.events.LastQuarterOverEvent;
import it.tortador.console.model.events.QuarterOverEvent;

/**
 * Modella un incontro di calcio.
 *
 */
public class SoccerGame {

    private byte _sport = 1;
    private SoccerSettings _settings = null;

    private int _quarter = 1;
    /**
     * stepUpTime does not read _started; _playing decides whether the end-of-period events are
     * posted.
     */
    private boolean _started = false;
    private boolean _playing = false;

    // Punteggio
    private int _homeScore = 0;
    private int _guestScore = 0;

    // Cronometro per il tempo di gioco
    private int _timeEx = 0;
    private boolean _extraTimeMode = false;

    private boolean _soundEnabled = false;

    /**
     * Costruttore per creare una partita di calcio con le impostazioni date.
     */
    public SoccerGame(SoccerSettings settings) {
        _settings = settings;
        // Unlike Soccer5Game, this clock counts up in milliseconds from 0 to the period length.
        _timeEx = 0;
    }

    /**
     * Costruttore di default per creare una partita di calcio.
     */
    public SoccerGame(){
        this(new SoccerSettings());
    }

    // Metodi pubblici

    /**
     * Ritorna le impostazioni della partita.
     * @return Le impostazioni della partita.
     */
    public SoccerSettings getSettings() {
        return _settings;
    }

    /**
     * Inizia l'incontro di calcio.
     */
    public void start() {
        _started = true;
        _playing = true;
        EventBus.getDefault().post(new GameStartedEvent());
    }

    /**
     * Ferma l'incontro di calcio.
     */
    public void stop() {
        _started = false;
        EventBus.getDefault().post(new GameStoppedEvent());
    }

    /**
     * Termina l'incontro di calcio.
     */
    public void end() {
        _started = false;
        _playing = false;
        EventBus.getDefault().post(new GameOverEvent(_homeScore, _guestScore));
    }

    /**
     * Comincia il tempo successivo di partita.
     */
    public void playNextQuarter() {
        _quarter++;
        // Every period restarts the clock from 0.
        _timeEx = 0;
        EventBus.getDefault().post(new GameStartedEvent());
    }

    /**
     * Comincia i tempi supplementari.
     */
    public void playExtraTime() {
        _quarter++;
        _extraTimeMode = true;
        _timeEx = 0;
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
        int maxTime;
        if (_extraTimeMode) {
            maxTime =  _settings.getExtraTimeDuration();
        }
        else {
            maxTime =  _settings.getQuarterDuration();
        }
        maxTime *= 1000;
        // At or past the period end, the display holds the full length: 600 s gives 10 minutes.
        return  (_timeEx >= maxTime ?
                (((maxTime/1000) % 3600) / 60) :
                (((_timeEx/1000) % 3600) / 60));
    }

    /**
     * Ritorna i secondi del cronometro per il tempo di gioco.
     *
     * @return I secondi del cronometro.
     */
    public int getSeconds() {
        int maxTime;
        if (_extraTimeMode) {
            maxTime =  _settings.getExtraTimeDuration();
        }
        else {
            maxTime =  _settings.getQuarterDuration();
        }
        maxTime *= 1000;
        // At or past the end, seconds show 0, so a 600 s period stays at 10:00.
        return  (_timeEx >= maxTime ? 0 : (_timeEx/1000) % 60);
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
     * Incrementa di un secondo il cronometro del tempo di gioco.
     */
    public void stepUpTime() {

        int maxTime;
        if (_extraTimeMode) {
            maxTime =  _settings.getExtraTimeDuration();
        }
        else {
            maxTime =  _settings.getQuarterDuration();
        }
        maxTime *= 1000;

        // Past the end (max + 1000) the clock is frozen, so each end event is posted once. If the
        // match is not playing, the clock stays at the end value and nothing is posted.
        if (_timeEx <= maxTime) {
            if (_timeEx == maxTime) {
                if (_playing) {
                    if (_extraTimeMode) {
                        // Extra periods follow the regular ones: with 2 quarters, period 3 posts
                        // ExtraTimeOverEvent and period 4 posts LastExtraTimeOverEvent.
                        if (_quarter < _settings.getQuarters()+2) {
                            EventBus.getDefault().post(new ExtraTimeOverEvent(_homeScore, _guestScore, _settings.isExtraTime(), _settings.isEndQuarterBuzzerSound()));
                            _timeEx += 1000;
                        }
                        else {
                            EventBus.getDefault().post(new LastExtraTimeOverEvent(_homeScore, _guestScore, _settings.isExtraTime(), _settings.isEndQuarterBuzzerSound()));
                            _timeEx += 1000;
                        }
                    }
                    else {
                        // Regular periods before the last post QuarterOverEvent; the last posts
                        // LastQuarterOverEvent.
                        if (_quarter < _settings.getQuarters()) {
                            EventBus.getDefault().post(new QuarterOverEvent(_homeScore, _guestScore, _settings.isEndQuarterBuzzerSound()));
                            _timeEx += 1000;
                        } else if (_quarter == _settings.getQuarters()) {
                            EventBus.getDefault().post(new LastQuarterOverEvent(_homeScore, _guestScore, _settings.isExtraTime(), _settings.isEndQuarterBuzzerSound()));
                            _timeEx += 1000;
                        }
                    }
                }
            }
            else {
                _timeEx += 1000;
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
        // Cannot move past the period length, nor out of the frozen past-end state.
        if (gameSeconds < maxGameSeconds) {
            _timeEx += 1000;
        }
    }

    /**
     * Decrementa di un secondo il cronometro del tempo di gioco.
     */
    public void stepDownSeconds() {
        // Never goes below 0. Stepping back from max + 1000 to max lets stepUpTime post the end
        // event again.
        if (_timeEx > 0) {
            _timeEx -= 1000;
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
            // Clamped: with 600 s allowed and 570 s elapsed, 630 s becomes 600 s.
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
            // Clamped at 0: 45 s elapsed becomes -15 s, then 0.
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
     * Ricarica le impostazioni dell' incontro di calcio.
     */
    public void reloadSettings() {
        // reloading quarter duration
        int maxTiming = _settings.getQuarterDuration() * 1000;
        // A shorter quarter clips the elapsed time to the new end.
        if (_timeEx > maxTiming) {
            _timeEx = maxTiming;
        }

        // reloading quarters
        int maxQuarters = _settings.getQuarters();
        if (_quarter > maxQuarters) {
            _quarter = _settings.getQuarters();
        }
    }

    /**
     * Inizializza il messaggio per la console Tortador
     * @return Il messaggio.
     */
    public TortadorMessage getMessage() {
        TortadorMessage message = new TortadorMessage();
        // This game keeps no fouls or timeouts, so those fields are always sent as 0.
        message.setInFoulsSets((byte)0);
        message.setOutFoulsSets((byte)0);
        message.setInTimeouts((byte)0);
        message.setOutTimeouts((byte)0);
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
