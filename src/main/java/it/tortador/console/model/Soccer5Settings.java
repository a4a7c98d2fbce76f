package it.tortador.console.model;

import java.util.HashMap;

/**
 * Impostazioni di un incontro di calcio 5.
 */
public class Soccer5Settings {

    /**
     * Defaults: 2 quarters of 600 s and 120 s of extra time; the console sets what the settings
     * screen saves. Durations are in seconds, and the game multiplies them by 1000.
     */
    private int quarters = 2;
    private int quarterDuration = 600;
    private boolean extraTime = false;
    private int extraTimeDuration = 120;
    /**
     * Keyed by quarter number. Only quarters 1 and 2 get entries, one timeout each.
     */
    private HashMap<Integer, Integer> maxTimeoutsForEachQuarter = new HashMap<>();
    private int maxTimeoutsInExtraTime;
    private int timeoutDuration;
    private boolean foulsBonus;
    private int foulsBonusForEachQuarter;
    private boolean endQuarterBuzzerSound;
    private int buzzerSoundDuration;

    public Soccer5Settings() {
        maxTimeoutsForEachQuarter.put(1,1);
        maxTimeoutsForEachQuarter.put(2,1);
        // 0 means no timeout can be called in extra time.
        maxTimeoutsInExtraTime = 0;
        // Timeout length in seconds, counted down by one on each tick.
        timeoutDuration = 30;
        foulsBonus = true;
        // Foul counts stop at this value in every quarter.
        foulsBonusForEachQuarter = 5;
        endQuarterBuzzerSound = true;
        buzzerSoundDuration = 2;
    }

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
     * Ritorna un hashmap con i timeout ammessi in ciascun quarto di gioco.
     *
     * @return Un hashmap con i timeout ammessi in ciascun quarto di gioco.
     */
    public HashMap<Integer, Integer> getMaxTimeoutsForEachQuarter() { return maxTimeoutsForEachQuarter; }

    /**
     * Ritorna il numero di timeout ammessi in quel quarto di gioco.
     *
     * @param quarter Il quarto di gioco.
     * @return Il numero di timeout ammessi in quel quarto di gioco, -1 se il quarto non è previsto.
     */
    public int getMaxTimeouts(int quarter) {
        // Returns -1 for a quarter with no entry, such as an extra-time period, and Soccer5Game
        // then allows and counts no timeouts. getMaxTimeoutsForEachQuarter hands out this same
        // map, so edits to it change the result here.
        return (maxTimeoutsForEachQuarter.containsKey(quarter) ? maxTimeoutsForEachQuarter.get(quarter) : -1);
    }

    /**
     * Ritorna il numero di timeout ammessi nel tempo suppletivo.
     *
     * @return Il numero di timeout ammessi nel tempo suppletivo.
     */
    public int getMaxTimeoutsInExtraTime() {
        return maxTimeoutsInExtraTime;
    }

    /**
     * Ritorna la durata del timeout in secondi.
     * @return La durata del timeout in secondi.
     */
    public int getTimeoutDuration() {
        return timeoutDuration;
    }

    /**
     * Ritorna true se sono stati attivati i falli di bonus.
     *
     * @return true se sono stati attivati i falli di bonus, false altrimenti.
     */
    public boolean getFoulsBonus() {
        return foulsBonus;
    }

    /**
     * Ritorna il numero di falli da sostenere per ottenere il bonus dei tiri liberi.
     *
     * @return Il numero di falli per ottenere il bonus dei tiri liberi.
     */
    public int getFoulsBonusForEachQuarter() {
        return foulsBonusForEachQuarter;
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

    public void setMaxTimeoutsInExtraTime(int maxTimeoutsInExtraTime) {
        this.maxTimeoutsInExtraTime = maxTimeoutsInExtraTime;
    }

    public void setTimeoutDuration(int timeoutDuration) {
        this.timeoutDuration = timeoutDuration;
    }

    public void setFoulsBonus(boolean foulsBonus) {
        this.foulsBonus = foulsBonus;
    }

    public void setFoulsBonusForEachQuarter(int foulsBonusForEachQuarter) {
        this.foulsBonusForEachQuarter = foulsBonusForEachQuarter;
    }

    public void setEndQuarterBuzzerSound(boolean endQuarterBuzzerSound) {
        this.endQuarterBuzzerSound = endQuarterBuzzerSound;
    }

    public void setBuzzerSoundDuration(int buzzerSoundDuration) {
        this.buzzerSoundDuration = buzzerSoundDuration;
    }
}
