package it.tortador.console.model;

/**
 * Impostazioni di un incontro di calcio.
 */
public class SoccerSettings {

    /**
     * Defaults: two periods of 600 s and 120 s of extra time; the console sets what the settings
     * screen saves. Durations are in seconds, and SoccerGame multiplies them by 1000.
     */
    private int quarters = 2;
    private int quarterDuration = 600;
    private boolean extraTime = false;
    private int extraTimeDuration = 120;
    private boolean endQuarterBuzzerSound = true;
    private int buzzerSoundDuration = 2;

    /**
     * Ritorna il numero di quarti da giocare.
     *
     * @return Il numero di quarti da giocare.
     */
    public int getQuarters() {
        return quarters;
    }

    /**
     * Ritorna la durata del quarto di gioco in secondi.
     *
     * @return La durata del quarto di gioco in secondi.
     */
    public int getQuarterDuration() {
        return quarterDuration;
    }

    /**
     * Ritorna true se il match può concludersi con i supplementari.
     *
     * @return true se il match può concludersi con i supplementari, false altrimenti.
     */
    public boolean isExtraTime() {
        return extraTime;
    }

    /**
     * Ritorna la durata del tempo suppletivo in secondi.
     *
     * @return La durata del tempo suppletivo in secondi.
     */
    public int getExtraTimeDuration() {
        return extraTimeDuration;
    }

    /**
     * Ritorna true se il suono del cicalino alla conclusione di ogni quarto di gioco è stato attivato.
     *
     * @return true se il suono del cicalino alla conclusione di ogni quarto di gioco è stato attivato, false altrimenti.
     */
    public boolean isEndQuarterBuzzerSound() {
        return endQuarterBuzzerSound;
    }

    /**
     * Ritorna la durata del suono del cicalino in secondi.
     *
     * @return La durata del suono del cicalino in secondi.
     */
    public int getBuzzerSoundDuration() {
        return buzzerSoundDuration;
    }

    public void setQuarters(int quarters) {
        this.quarters = quarters;
    }

    public void setQuarterDuration(int quarterDuration) {
        this.quarterDuration = quarterDuration;
    }

    public void setExtraTime(boolean extraTime) {
        this.extraTime = extraTime;
    }

    public void setExtraTimeDuration(int extraTimeDuration) {
        this.extraTimeDuration = extraTimeDuration;
    }

    public void setEndQuarterBuzzerSound(boolean endQuarterBuzzerSound) {
        this.endQuarterBuzzerSound = endQuarterBuzzerSound;
    }

    public void setBuzzerSoundDuration(int buzzerSoundDuration) {
        this.buzzerSoundDuration = buzzerSoundDuration;
    }
}
