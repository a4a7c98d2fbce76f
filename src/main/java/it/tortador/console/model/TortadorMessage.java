/*
 * Builds a 14-byte frame: the SOT start byte, twelve one-byte fields in a fixed order, then a
 * checksum. Setters store the values and cast the int minutes and seconds to byte. toString and
 * toByteArray both recompute the checksum before emitting, so the frame always matches the latest
 * setters. puntini has no setter and so stays 0.
 */
package it.tortador.console.model;

public class TortadorMessage {

    private static final byte SOT = (byte)0xB4;
    private byte checksum = 0;
    private byte minutes = 0;
    private byte seconds = 0;
    private byte inScore = 0;
    private byte outScore = 0;
    private byte inTimeouts = 0;
    private byte outTimeouts = 0;
    private byte period = 0;
    private byte inFoulsSets = 0;
    private byte outFoulsSets = 0;
    private byte sport = 0;
    private byte sound = 0;
    private byte puntini = 0;

    public void setInScore(byte score) {
        inScore = score;
    }

    public void setOutScore(byte score) {
        outScore = score;
    }

    public void setPeriod(byte period) {
        this.period = period;
    }

    public void setMinutes(int minutes) {
        this.minutes = (byte) minutes;
    }

    public void setSeconds(int seconds) {
        this.seconds = (byte) seconds;
    }

    public void setInFoulsSets(byte foulsSet) {
        this.inFoulsSets = foulsSet;
    }

    public void setOutFoulsSets(byte foulsSet) {
        this.outFoulsSets = foulsSet;
    }

    public void setInTimeouts(byte timeouts) {
        inTimeouts = timeouts;
    }

    public void setOutTimeouts(byte timeouts) {
        outTimeouts = timeouts;
    }

    public void setSound(byte sound) {
        this.sound = sound;
    }

    public void setSport(byte sport) {
        this.sport = sport;
    }

    /**
     * Sums every byte, SOT included, in byte arithmetic, so the total wraps modulo 256 and the
     * order of terms does not matter. Example: with all fields 0 except minutes 5, the checksum is
     * 0xB4 + 5 = 0xB9.
     */
    private void calculateChecksum() {

        byte checksum = 0;

        checksum += minutes;
        checksum += SOT;
        checksum += seconds;
        checksum += inScore;
        checksum += outScore;
        checksum += inTimeouts;
        checksum += outTimeouts;
        checksum += period;
        checksum += inFoulsSets;
        checksum += outFoulsSets;
        checksum += sport;
        checksum += sound;
        checksum += puntini;

        this.checksum = checksum;
    }

    @Override
    public String toString() {

        calculateChecksum();

        // Each byte becomes one char. A negative byte widens with sign extension, so 0xB4 becomes
        // the char 0xFFB4 rather than 0x00B4.
        return "" + (char) SOT +
                (char) minutes +
                (char) seconds +
                (char) inScore +
                (char) outScore +
                (char) inTimeouts +
                (char) outTimeouts +
                (char) period +
                (char) inFoulsSets +
                (char) outFoulsSets +
                (char) sport +
                (char) sound +
                (char) puntini +
                (char) checksum;
    }


    public byte[] toByteArray() {

        calculateChecksum();

        // Uses the same order as toString; the checksum covers the thirteen bytes before it.
        byte[] result = {
                SOT,
                minutes,
                seconds,
                inScore,
                outScore,
                inTimeouts,
                outTimeouts,
                period,
                inFoulsSets,
                outFoulsSets,
                sport,
                sound,
                puntini,
                checksum
        };

        return result;
    }
}
