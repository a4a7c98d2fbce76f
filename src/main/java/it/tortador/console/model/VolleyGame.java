/*
 * Keeps the state of one volleyball match for a scoreboard console: the current set number,
 * per-set points and timeouts, sets won, a timeout countdown and an elapsed clock, all judged
 * against the shared VolleySettings object. A point added while the game is started and the set is
 * open goes through checkScore, which decides the set and posts SetOverEvent or LastSetOverEvent
 * on the default EventBus. Every other point, set and timeout edit is a manual correction clamped
 * so it cannot produce a win. After a set is won, live scoring stays blocked until playNewSet
 * resets the per-set counters. getMessage packs the state into a TortadorMessage.
 */
package it.tortador.console.model;

import de.greenrobot.event.EventBus;

import it.tortador.console.model.events.GameOverEvent;
import it.tortador.console.model.events.GameStartedEvent;
import it.tortador.console.model.events.GameStoppedEvent;
import it.tortador.console.model.events.LastSetOverEvent;
import it.tortador.console.model.events.SetOverEvent;
import it.tortador.console.model.events.TimeoutCanceledEvent;
import it.tortador.console.model.events.TimeoutOverEvent;
import it.tortador.console.model.events.TimeoutStartedEvent;
import it.tortador.console.model.events.TimeoutStoppedEvent;

public class VolleyGame {

	private byte _sport = 1;

	private VolleySettings _settings = new VolleySettings();

	/**
	 * Number of the set being played, starting at 1; isTieBreak compares it with the configured
	 * set count.
	 */
	private int _sets = 1;
	private boolean _started = false;
	private boolean _playing = false;

	/**
	 * Side of the timeout last started; stop, cancel and the countdown events all report this
	 * side.
	 */
	private boolean _homeTimeout = true;
	private boolean _timeoutStarted = false;

	/**
	 * Remaining countdown; it drops to -1 once TimeoutOverEvent is posted, which halts further
	 * countdown.
	 */
	private int _timeout = 0;

	private int _homeTimeouts = 0;
	private int _guestTimeouts = 0;

	private int _homeScore = 0;
	private int _guestScore = 0;

	private int _timeEx = 0;

	private int _homeSets = 0;
	private int _guestSets = 0;

	private boolean _soundEnabled = false;

	/**
	 * True from the point that wins a set until playNewSet; while true, point increments take the
	 * clamped manual path.
	 */
	private boolean setOver = false;

	public VolleyGame(VolleySettings settings) {
		_settings = settings;
		_timeEx = 0;
	}
	
	public VolleyGame() {
		this(new VolleySettings());
	}

	public VolleySettings getSettings() {
		return _settings;
	}

	public void start() {
		_started = true;
		_playing = true;
		EventBus.getDefault().post(new GameStartedEvent());
	}
	
	/**
	 * Clears only the started flag, so isPlaying stays true and point edits become clamped
	 * corrections until start is called again.
	 */
	public void stop() {
		_started = false;
		EventBus.getDefault().post(new GameStoppedEvent());
	}

	public void end() {
		_started = false;
		_playing = false;
		EventBus.getDefault().post(new GameOverEvent(_homeSets, _guestSets));
	}
	
	/**
	 * Sets won are kept; points and timeouts restart at zero. Posts the same GameStartedEvent as
	 * start without touching the started flags.
	 */
	public void playNewSet() {
		this.setOver = false;
		this._sets++;
		this._homeTimeouts = 0;
		this._guestTimeouts = 0;
		this._homeScore = 0;
		this._guestScore = 0;
		EventBus.getDefault().post(new GameStartedEvent());
	}

	public void stepUpScore(boolean homeTeam) {
		if (homeTeam) {
			stepUpHomeScore();
		} else {
			stepUpGuestScore();
		}
	}

	public void stepDownScore(boolean homeTeam) {
		if (homeTeam) {
			stepDownHomeScore();
		} else {
			stepDownGuestScore();
		}
	}

	/**
	 * Live scoring adds the point and lets checkScore decide the set. Otherwise the point is a
	 * correction that never reaches a win: with a margin, a side not ahead may always gain, while
	 * a leader stops at target minus one (target 10: 9-9 goes to 10-9, but 10-9 stays). Without a
	 * margin the cap is target minus one.
	 */
	private void stepUpHomeScore() {
		int diff = _homeScore - _guestScore;
		if (!_started || setOver) {
			if (isTieBreak()) {
				if (_settings.isTwoPointMargin()) { // with margin
					if (diff <= 0) {
						_homeScore++;
					} else {
						if (_homeScore < _settings.getTieBreakWin() - 1) {
							_homeScore++;
						}
					}
				} else {
					if (_homeScore < _settings.getTieBreakWin() - 1) {
						_homeScore++;
					}
				}
			} else {
				if (_settings.isTwoPointMargin()) { // with margin
					if (diff <= 0) {
						_homeScore++;
					} else {
						if (_homeScore < _settings.getSetWin() - 1) {
							_homeScore++;
						}
					}
				} else {
					if (_homeScore < _settings.getSetWin() - 1) {
						_homeScore++;
					}
				}
			}
		} else {
			_homeScore++;
			checkScore();
		}
	}

	/**
	 * If the other side then leads by two or more at or above the target under the margin rule, it
	 * also loses a point so the correction does not leave a finished set; target 10, home 10 guest
	 * 11 becomes 9-10.
	 */
	private void stepDownHomeScore() {
		if (_homeScore != 0) {
			_homeScore--;
			int diff = _homeScore - _guestScore;
			if (diff < 0) {
				if (isTieBreak()) {
					if (_settings.isTwoPointMargin()) {
						if (diff < -1) {
							if (_guestScore >= _settings.getTieBreakWin()) {
								_guestScore--;
							}
						}
					}
				} else {
					if (_settings.isTwoPointMargin()) {
						if (diff < -1) {
							if (_guestScore >= _settings.getSetWin()) {
								_guestScore--;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Mirror of stepUpHomeScore with the sides swapped.
	 */
	private void stepUpGuestScore() {
		int diff = _guestScore - _homeScore;
		if (!_started || setOver) {
			if (isTieBreak()) {
				if (_settings.isTwoPointMargin()) { // with margin
					if (diff <= 0) {
						_guestScore++;
					} else {
						if (_guestScore < _settings.getTieBreakWin() - 1) {
							_guestScore++;
						}
					}
				} else {
					if (_guestScore < _settings.getTieBreakWin() - 1) {
						_guestScore++;
					}
				}
			} else {
				if (_settings.isTwoPointMargin()) { // with margin
					if (diff <= 0) {
						_guestScore++;
					} else {
						if (_guestScore < _settings.getSetWin() - 1) {
							_guestScore++;
						}
					}
				} else {
					if (_guestScore < _settings.getSetWin() - 1) {
						_guestScore++;
					}
				}
			}
		} else {
			_guestScore++;
			checkScore();
		}
	}

	/**
	 * Mirror of stepDownHomeScore with the sides swapped.
	 */
	private void stepDownGuestScore() {
		if (_guestScore != 0) {
			_guestScore--;
			int diff = _guestScore - _homeScore;
			if (diff < 0) {
				if (isTieBreak()) {
					if (_settings.isTwoPointMargin()) {
						if (diff < -1) {
							if (_homeScore >= _settings.getTieBreakWin()) {
								_homeScore--;
							}
						}
					}
				} else {
					if (_settings.isTwoPointMargin()) {
						if (diff < -1) {
							if (_homeScore >= _settings.getSetWin()) {
								_homeScore--;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the tie-break target in the final set and the set target otherwise. With a margin a
	 * side needs at least the target and a two-point lead (10-8 wins, 10-9 does not, 12-10 does);
	 * without it the target must be hit exactly.
	 */
	private void checkScore() {
		boolean homeTeamWin = false;
		if (isTieBreak()) {
			if (_settings.isTwoPointMargin()) {
				if (_homeScore >= _settings.getTieBreakWin()
						&& (_homeScore - _guestScore) >= 2) {
					setOver = true;
					homeTeamWin = true;
				} else if (_guestScore >= _settings.getTieBreakWin()
						&& (_guestScore - _homeScore) >= 2) {
					setOver = true;
					homeTeamWin = false;
				}
			} else {
				if (_homeScore == _settings.getTieBreakWin()) {
					setOver = true;
					homeTeamWin = true;
				} else if (_guestScore == _settings.getTieBreakWin()) {
					setOver = true;
					homeTeamWin = false;
				}
			}
		} else {
			if (_settings.isTwoPointMargin()) {
				if (_homeScore >= _settings.getSetWin()
						&& (_homeScore - _guestScore) >= 2) {
					setOver = true;
					homeTeamWin = true;
				} else if (_guestScore >= _settings.getSetWin()
						&& (_guestScore - _homeScore) >= 2) {
					setOver = true;
					homeTeamWin = false;
				}
			} else {
				if (_homeScore == _settings.getSetWin()) {
					setOver = true;
					homeTeamWin = true;
				} else if (_guestScore == _settings.getSetWin()) {
					setOver = true;
					homeTeamWin = false;
				}
			}
		}
		
		// Reaching sets/2 + 1 wins (3 of 5) posts LastSetOverEvent instead of SetOverEvent. The
		// set number itself advances only in playNewSet.
		if (setOver) {
			if (homeTeamWin) {
				_homeSets++;
				if (_homeSets == _settings.getSets() / 2 + 1) {
					EventBus.getDefault().post(
							new LastSetOverEvent(_homeScore, _guestScore,
									_settings.isEndQuarterBuzzerSound()));
				} else {
					EventBus.getDefault().post(
							new SetOverEvent(_homeScore, _guestScore,
									_settings.isEndQuarterBuzzerSound()));
				}
			} else {
				_guestSets++;
				if (_guestSets == _settings.getSets() / 2 + 1) {
					EventBus.getDefault().post(
							new LastSetOverEvent(_homeScore, _guestScore,
									_settings.isEndQuarterBuzzerSound()));
				} else {
					EventBus.getDefault().post(
							new SetOverEvent(_homeScore, _guestScore,
									_settings.isEndQuarterBuzzerSound()));
				}
			}
		}
	}

	public boolean isPlaying() {
		return _playing;
	}

	public boolean isStarted() {
		return _started;
	}

	public void startTimeout(boolean homeTimeout) {
		_timeoutStarted = true;
		_homeTimeout = homeTimeout;
		_timeout = _settings.getTimeoutDuration();
		
		EventBus.getDefault().post(new TimeoutStartedEvent(_homeTimeout));
	}

	/**
	 * Counts the timeout against the side, capped at the per-set maximum; cancelTimeout discards
	 * it instead.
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
		if (_timeout < 0) {
			return 0;
		}
		return _timeout;
	}

	/**
	 * Never passes the configured total; on entering the tie-break, scores at or above its target
	 * drop to target minus one, so 9-8 becomes 6-6 with target 7.
	 */
	private void stepUpSets() {
		if (_sets < _settings.getSets()) {
			_sets++;
			if (isTieBreak()) {
				if (_homeScore >= _settings.getTieBreakWin()) {
					_homeScore = _settings.getTieBreakWin() - 1;
				}
				if (_guestScore >= _settings.getTieBreakWin()) {
					_guestScore = _settings.getTieBreakWin() - 1;
				}
			}
		}
	}

	/**
	 * Steps back only while the set number exceeds the sets already won. On leaving the tie-break,
	 * a score at tie-break target minus one is raised to set target minus one (6 becomes 9 with
	 * the defaults).
	 */
	private void stepDownSets() {
		if (_sets != 0 && _sets > _homeSets + _guestSets) {
			_sets--;
			if (_sets == (_settings.getSets() - 1)) {
				if (_homeScore == (_settings.getTieBreakWin() - 1)) {
					_homeScore = _settings.getSetWin() - 1;
				}
				if (_guestScore == (_settings.getTieBreakWin() - 1)) {
					_guestScore = _settings.getSetWin() - 1;
				}
			}
		}
	}

	public int getSets(boolean homeTeam) {
		return homeTeam ? _homeSets : _guestSets;
	}

	public void stepUpSets(boolean homeTeam) {
		if (homeTeam) {
			stepUpHomeSets();
		} else {
			stepUpGuestSets();
		}
	}

	public void stepDownSets(boolean homeTeam) {
		if (homeTeam) {
			stepDownHomeSets();
		} else {
			stepDownGuestSets();
		}
	}

	/**
	 * By hand a team may get at most sets/2 (2 of 5), one short of winning the match; each credit
	 * also advances the current set.
	 */
	private void stepUpHomeSets() {
		if (_homeSets < _settings.getSets() / 2) {
			_homeSets++;
			stepUpSets();
		}
	}

	public void stepDownHomeSets() {
		if (_homeSets != 0) {
			_homeSets--;
			stepDownSets();
		}
	}

	public void stepUpGuestSets() {
		if (_guestSets < _settings.getSets() / 2) {
			_guestSets++;
			stepUpSets();
		}
	}

	public void stepDownGuestSets() {
		if (_guestSets != 0) {
			_guestSets--;
			stepDownSets();
		}
	}

	public int getSets() {
		return _sets;
	}

	private boolean isTieBreak() {
		return (_sets == _settings.getSets());
	}

	/**
	 * A negative maximum turns counting off; otherwise the count stops at the maximum.
	 */
	public void stepUpTimeouts(boolean homeTeam) {
		int maxTimeouts = _settings.getMaxTimeoutsForEachSet();
		if (maxTimeouts >= 0) {
			if (homeTeam) {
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

	public void stepDownTimeouts(boolean homeTeam) {
		int maxTimeouts = _settings.getMaxTimeoutsForEachSet();
		if (maxTimeouts >= 0) {
			if (homeTeam) {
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
	 * With a negative maximum this is always false, since counts never drop below zero.
	 */
	public boolean canCallTimeout(boolean homeTeam) {
		boolean canCall = true;
		if (homeTeam) {
			if (_homeTimeouts >= _settings.getMaxTimeoutsForEachSet()) {
				canCall = false;
			}
		} else {
			if (_guestTimeouts >= _settings.getMaxTimeoutsForEachSet()) {
				canCall = false;
			}
		}
		return canCall;
	}

	/**
	 * Counts down to 0, then the next call posts TimeoutOverEvent once and drops to -1, after
	 * which calls do nothing; a duration of 30 posts on the 31st call.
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

	public int getTimeouts(boolean homeTeam) {
		return homeTeam ? _homeTimeouts : _guestTimeouts;
	}

	public int getScore(boolean homeTeam) {
		return homeTeam ? _homeScore : _guestScore;
	}

	/**
	 * Minutes within the hour: 3,900,000 ms is 3900 s, 300 s past the hour, so 5; getHours gives
	 * 1.
	 */
	public int getMinutes() {
		return _timeEx <= 0 ? 0 : _timeEx / (1000) % 3600 / 60;
	}

	public int getHours() {
		return _timeEx <= 0 ? 0 : _timeEx / (60 * 60 * 1000) % 24;
	}

	public void stepUpTime() {
		_timeEx = _timeEx + 1000;
	}

	public void stepUpMinutes() {
		_timeEx = _timeEx + 60000;
	}

	/**
	 * Only a value at or below zero is reset; a smaller positive value can go negative, which both
	 * getters report as 0.
	 */
	public void stepDownMinutes() {
		if (_timeEx <= 0) {
			_timeEx = 0;
		} else {
			_timeEx = _timeEx - 60000;
		}
	}

	public void stepUpHours() {
		_timeEx = _timeEx + 3600000;
	}

	public void stepDownHours() {
		if (_timeEx <= 0) {
			_timeEx = 0;
		} else {
			_timeEx = _timeEx - 3600000;
		}
	}

	public void enableSound() {
		this._soundEnabled = true;
	}

	public void disableSound() {
		this._soundEnabled = false;
	}
	
	/**
	 * Pulls counters back in range after the shared settings change: a set number beyond the new
	 * total becomes 0, timeouts are capped at the new maximum, and set wins are cleared when they
	 * add up to more than the set number.
	 */
	public void reloadSettings() {
		_timeEx = 0;
		if (_sets > _settings.getSets()) {
			_sets = 0;
		}
		if (_homeTimeouts > _settings.getMaxTimeoutsForEachSet()) {
			_homeTimeouts = _settings.getMaxTimeoutsForEachSet();
		}
		if (_guestTimeouts > _settings.getMaxTimeoutsForEachSet()) {
			_guestTimeouts = _settings.getMaxTimeoutsForEachSet();
		}
		if (_homeSets + _guestSets > _sets) {
			_guestSets = 0;
			_homeSets = 0;
		}
	}

	/**
	 * Counters are narrowed to byte. Hours go into the minutes field and minutes into the seconds
	 * field; sound is set to 2 only while enabled.
	 */
	public TortadorMessage getMessage() {
		TortadorMessage tortadorMessage = new TortadorMessage();
		tortadorMessage.setInFoulsSets((byte) _homeSets);
		tortadorMessage.setOutFoulsSets((byte) _guestSets);
		tortadorMessage.setInTimeouts((byte) _homeTimeouts);
		tortadorMessage.setOutTimeouts((byte) _guestTimeouts);
		tortadorMessage.setPeriod((byte) _sets);
		tortadorMessage.setMinutes(getHours());
		tortadorMessage.setSeconds(getMinutes());
		tortadorMessage.setInScore((byte) _homeScore);
		tortadorMessage.setOutScore((byte) _guestScore);
		if (_soundEnabled) {
			tortadorMessage
					.setSound((byte) 2);
		}
		tortadorMessage.setSport(_sport);
		return tortadorMessage;
	}
}
