package it.tortador.console.model;

/***  rugby settings data
 *
 */
public class RugbySettings
{
    private int quarters = 2;             // numero di tempi
    /**
     * Stored in seconds. RugbyGame multiplies it by 1000 to get its millisecond clock.
     */
    private int quarterDuration = 600;    // durata di ciascun tempo (10 minuti in secondi)
    private boolean endQuarterBuzzerSound = true;        //Indica se attivare il cicalino sonoro al termine di ciascun tempo
    private int buzzerSoundDuration = 2;     //Durata del cicalino sonoro (in secondi)

    public int getQuarters() {  return quarters; }

    public int getQuarterDuration() { return quarterDuration; }

    public boolean isEndQuarterBuzzerSound() { return endQuarterBuzzerSound; }

    public int getBuzzerSoundDuration() { return buzzerSoundDuration; }

    public void setQuarters(int quarters) { this.quarters = quarters; }

    public void setQuarterDuration(int quarterDuration) { this.quarterDuration = quarterDuration; }

    public void setEndQuarterBuzzerSound(boolean endQuarterBuzzerSound) { this.endQuarterBuzzerSound = endQuarterBuzzerSound; }

    public void setBuzzerSoundDuration(int buzzerSoundDuration) { this.buzzerSoundDuration = buzzerSoundDuration; }
}
