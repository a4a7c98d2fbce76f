package it.tortador.console.model;

/**
 * Impostazioni di un incontro di calcio.
 */
public class SoccerSettings {

    /**
     * No setters exist, so every instance uses these values: two periods of 600 s and 120 s of
     * extra time. Durations are in seconds, and SoccerGame multiplies them by 1000.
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
}
