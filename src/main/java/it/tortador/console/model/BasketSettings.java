/*
 * Holds the basketball rules that BasketGame reads on each check: quarter count and length, extra
 * time, per-quarter timeout limits, timeout length, fouls bonus, and display and buzzer options.
 * Durations are in seconds, since BasketGame multiplies them by 1000 for its millisecond clock.
 * The fields are plain getter and setter pairs with no validation. The timeout limits differ: they
 * live in a map keyed by quarter number that has no setter.
 */
package it.tortador.console.model;

import java.util.HashMap;

public class BasketSettings {

    private int quarters = 4;
    private int quarterDuration = 300;

    private boolean extraTime = true;
    private int extraTimeDuration = 120;

    /**
     * Keyed by quarter number from 1. A quarter with no key has no limit entry, and getMaxTimeouts
     * returns -1 for it.
     */
    private HashMap<Integer, Integer> maxTimeoutsForEachQuarter = new HashMap<>();
    private int maxTimeoutsInExtraTime;
    private int timeoutDuration;

    private boolean foulsBonus;
    private int foulsBonusForEachQuarter;

    private boolean showDecimalsOnLastMinute;
    private boolean endQuarterBuzzerSound;
    private int buzzerSoundDuration;

    /**
     * Defaults: 2 timeouts in quarters 1 and 2, 3 in quarters 3 and 4, 1 in extra time, and a
     * fouls cap of 4.
     */
    public BasketSettings() {

        maxTimeoutsForEachQuarter.put(1, 2);
        maxTimeoutsForEachQuarter.put(2, 2);
        maxTimeoutsForEachQuarter.put(3, 3);
        maxTimeoutsForEachQuarter.put(4, 3);

        maxTimeoutsInExtraTime = 1;

        timeoutDuration = 30;

        foulsBonus = true;
        foulsBonusForEachQuarter = 4;

        showDecimalsOnLastMinute = true;
        endQuarterBuzzerSound = true;
        buzzerSoundDuration = 2;
    }

    public int getQuarters() {
        return quarters;
    }

    public int getQuarterDuration() {
        return quarterDuration;
    }

    public boolean isExtraTime() {
        return extraTime;
    }

    public int getExtraTimeDuration() {
        return extraTimeDuration;
    }

    /**
     * Returns the map itself, so callers that change it change these settings directly.
     */
    public HashMap<Integer, Integer> getMaxTimeoutsForEachQuarter() {
        return maxTimeoutsForEachQuarter;
    }

    /**
     * Example with defaults: quarter 4 gives 3 and quarter 5 gives -1, which BasketGame treats as
     * no timeouts allowed.
     */
    public int getMaxTimeouts(int quarter) {

        return maxTimeoutsForEachQuarter.containsKey(quarter) ?
                maxTimeoutsForEachQuarter.get(quarter) :
                -1;
    }

    public int getMaxTimeoutsInExtraTime() {
        return maxTimeoutsInExtraTime;
    }

    public int getTimeoutDuration() {
        return timeoutDuration;
    }

    public boolean getFoulsBonus() {
        return foulsBonus;
    }

    public int getFoulsBonusForEachQuarter() {
        return foulsBonusForEachQuarter;
    }

    public boolean isShowDecimalsOnLastMinute() {
        return showDecimalsOnLastMinute;
    }

    public boolean isEndQuarterBuzzerSound() {
        return endQuarterBuzzerSound;
    }

    public int getBuzzerSoundDuration() {
        return buzzerSoundDuration;
    }

    /**
     * A running BasketGame clamps its state to a changed value only when its reloadSettings is
     * called.
     */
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

    public void setShowDecimalsOnLastMinute(boolean showDecimalsOnLastMinute) {
        this.showDecimalsOnLastMinute = showDecimalsOnLastMinute;
    }

    public void setEndQuarterBuzzerSound(boolean endQuarterBuzzerSound) {
        this.endQuarterBuzzerSound = endQuarterBuzzerSound;
    }

    public void setBuzzerSoundDuration(int buzzerSoundDuration) {
        this.buzzerSoundDuration = buzzerSoundDuration;
    }
}
