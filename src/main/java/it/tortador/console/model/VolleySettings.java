/*
 * A plain mutable holder for the rules VolleyGame consults on each scoring, set and timeout call,
 * so a change to the shared instance affects the next call at once; VolleyGame.reloadSettings only
 * clamps its counters afterward. Every setter stores its argument without checks.
 */
package it.tortador.console.model;

/**
 * Match rules read by VolleyGame. Defaults: best of 5, so 3 set wins and a tie-break in set 5.
 * Sets go to 10 and the tie-break to 7, with a 2-point margin. The console sets what the
 * settings screen saves.
 */
public class VolleySettings {

	/**
	 * The last set is the tie-break, sets/2 + 1 wins the match, and hand edits stop at sets/2.
	 */
	private int sets = 5;
	/**
	 * Under the margin rule this is a minimum score; without it, the exact winning score.
	 */
	private int setWin = 10;
	private boolean twoPointMargin = true;
	private int tieBreakWin = 7;
	/**
	 * A negative value stops timeout counting and makes canCallTimeout return false.
	 */
	private int maxTimeoutsForEachSet = 2;
	/**
	 * Loaded into VolleyGame's countdown, which loses one per stepDownTimeout call.
	 */
	private int timeoutDuration = 30;
	private boolean technicalTimeout = true;
	private int technicalTimeoutAt = 12;
	private int technicalTimeoutDuration = 60;
	/**
	 * Passed along in the set-over events.
	 */
	private boolean endQuarterBuzzerSound = true;
	private int buzzerSoundDuration = 2;

	public VolleySettings() {

	}

	public int getSets() {
		return sets;
	}

	public int getSetWin() {
		return setWin;
	}

	public int getTieBreakWin() {
		return tieBreakWin;
	}

	public int getMaxTimeoutsForEachSet() {
		return maxTimeoutsForEachSet;
	}

	public int getTimeoutDuration() {
		return timeoutDuration;
	}

	public boolean isTechnicalTimeout() {
		return technicalTimeout;
	}

	public int getTechnicalTimeoutAt() {
		return technicalTimeoutAt;
	}

	public int getTechnicalTimeoutDuration() {
		return technicalTimeoutDuration;
	}

	public boolean isEndQuarterBuzzerSound() {
		return endQuarterBuzzerSound;
	}

	public boolean isTwoPointMargin() {
		return twoPointMargin;
	}

	public int getBuzzerSoundDuration() {
		return buzzerSoundDuration;
	}

	public void setSets(int sets) {
		this.sets = sets;
	}

	public void setSetWin(int setWin) {
		this.setWin = setWin;
	}

	public void setTwoPointMargin(boolean twoPointMargin) {
		this.twoPointMargin = twoPointMargin;
	}

	public void setTieBreakWin(int tieBreakWin) {
		this.tieBreakWin = tieBreakWin;
	}

	public void setMaxTimeoutsForEachSet(int maxTimeoutsForEachSet) {
		this.maxTimeoutsForEachSet = maxTimeoutsForEachSet;
	}

	public void setTimeoutDuration(int timeoutDuration) {
		this.timeoutDuration = timeoutDuration;
	}

	public void setTechnicalTimeout(boolean technicalTimeout) {
		this.technicalTimeout = technicalTimeout;
	}

	public void setTechnicalTimeoutAt(int technicalTimeoutAt) {
		this.technicalTimeoutAt = technicalTimeoutAt;
	}

	public void setTechnicalTimeoutDuration(int technicalTimeoutDuration) {
		this.technicalTimeoutDuration = technicalTimeoutDuration;
	}

	public void setEndQuarterBuzzerSound(boolean endQuarterBuzzerSound) {
		this.endQuarterBuzzerSound = endQuarterBuzzerSound;
	}

	public void setBuzzerSoundDuration(int buzzerSoundDuration) {
		this.buzzerSoundDuration = buzzerSoundDuration;
	}
}
