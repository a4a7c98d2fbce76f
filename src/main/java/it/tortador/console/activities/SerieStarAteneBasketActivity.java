/*
 * Drives a basketball scoreboard console: button handlers change the BasketGame held in _game and
 * redraw the matching labels, while the onEventMainThread handlers react to game events such as
 * start, stop, timeouts and the end of a quarter, of extra time or of the game. While the clock
 * runs, two java.util.Timer tasks work together: GameTickSender steps the clock through a
 * main-thread Handler every 1000 ms, or every 10 ms in the last minute, and MessageSender pushes
 * _game.getMessage() to every panel in Globals.TortadorPanels. Each sender must be cleaned before
 * it is initialized again. A timeout opens a modal countdown dialog fed by a reposting Runnable,
 * and settings travel to BasketSettingsActivity and back as intent extras under matching keys.
 */
package it.tortador.console.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.tortador.console.Globals;
import it.tortador.console.R;
import it.tortador.console.model.BasketGame;
import it.tortador.console.model.BasketSettings;
import it.tortador.console.model.TortadorMessage;
import it.tortador.console.model.TortadorPanel;
import it.tortador.console.model.events.ExtraTimeOverEvent;
import it.tortador.console.model.events.GameOverEvent;
import it.tortador.console.model.events.GameStartedEvent;
import it.tortador.console.model.events.GameStoppedEvent;
import it.tortador.console.model.events.LastMinuteEvent;
import it.tortador.console.model.events.LastQuarterOverEvent;
import it.tortador.console.model.events.QuarterOverEvent;
import it.tortador.console.model.events.TimeoutCanceledEvent;
import it.tortador.console.model.events.TimeoutOverEvent;
import it.tortador.console.model.events.TimeoutStartedEvent;
import it.tortador.console.model.events.TimeoutStoppedEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SerieStarAteneBasketActivity extends GameActivity {

	/**
	 * Passed to startActivityForResult in showSettingsActivity and checked in onActivityResult; a
	 * result carrying any other code is ignored.
	 */
	private static final int ShowSettingsRequestCode = 100;
	
	// Game
	private BasketGame _game = null;
	
	// Alarm
	private volatile boolean _alarm = false;
	
	// Game tick sender
	private Timer _gameTickSenderTimer = null;
	/**
	 * The task and its Timer are created lazily by initializeGameTickSender and nulled by
	 * cleanGameTickSender. A java.util.Timer rejects a task that was already scheduled, and it
	 * rejects new tasks once cancelled, so a fresh pair is needed for every schedule.
	 */
	private GameTickSender _gameTickSender = null;
	/**
	 * Created on the thread that builds the activity, so messages sent from the Timer thread are
	 * handled on the main thread. There each one steps the clock down once and redraws it, which
	 * keeps every change to _game and to the views off the timer thread.
	 */
	private final Handler _gameTickSenderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			_game.stepDownTime();
			updateTime();
		}
    };
	
	// Message sender
	private Timer _messageSenderTimer = null;
	/**
	 * Same lifecycle as the tick sender: it is built by initializeMessageSender, discarded by
	 * cleanMessageSender, and never scheduled twice.
	 */
	private MessageSender _messageSender = null;
	
	// Timeout
	private AlertDialog _timeoutDialog = null;
	/**
	 * Set only when the TimeoutStartedEvent dialog is built. _timeoutThread reads it, so the
	 * runnable is posted only after this field holds the dialog's view.
	 */
	private TextView _timeoutTextView = null;
	/**
	 * Runs _timeoutThread on the main thread. Every timeout end event and onDestroy call
	 * removeCallbacks on it, so the countdown stops as soon as the timeout ends in any way.
	 */
	private Handler _timeoutUIHandler = new Handler();
	/**
	 * The runnable reposts itself every 1000 ms until one of the timeout events, or onDestroy,
	 * removes it. It shows the current value before stepping down, so each display shows the
	 * value left by the previous run.
	 */
	private Runnable _timeoutThread = new Runnable() {
		public void run() {
			_timeoutTextView.setText(Integer.toString(_game.getTimeout()));
			// The next run is queued before stepping down. A removeCallbacks that comes after this
			// line therefore cancels the queued run.
			_timeoutUIHandler.postDelayed(_timeoutThread, 1000);
			_game.stepDownTimeout();
		}
	};

	/**
	 * Cancels both timers and the countdown before the activity goes, so no tick, panel send or
	 * countdown run touches _game or the views after destroy.
	 */
	@Override
	protected void onDestroy() {
		cleanGameTickSender();
		cleanMessageSender();
		_timeoutUIHandler.removeCallbacks(_timeoutThread);
		super.onDestroy();
	}

	/**
	 * Fills the fixed texts of labels and buttons from string resources. The timeout and fouls
	 * strings are the same for both teams, and the score labels use the "in" and "out" strings.
	 */
	@Override
	protected void initializeLabels() {
		
		// Local team
		TextView timeoutLabel = (TextView) findViewById(R.id.ateneTextViewLocaliTimeoutLabel);
		timeoutLabel.setText(getResources().getString(R.string.basket_time_out));
		Button startTimeoutButton = (Button) findViewById(R.id.ateneButtonLocaliStartTimeout);
		startTimeoutButton.setText(getResources().getString(R.string.basket_call_time_out));
		
		// Play time now
		TextView playTimeNowLabel = (TextView) findViewById(R.id.ateneTextViewTempoDiGiocoOraLabel);
		playTimeNowLabel.setText(getResources().getString(R.string.tempo_di_gioco_ora));
		
		// Guest team
		TextView timeoutGuestLabel = (TextView) findViewById(R.id.ateneTextViewOspitiTimeoutLabel);
		timeoutGuestLabel.setText(getResources().getString(R.string.basket_time_out));
		Button startTimeoutGuestButton = (Button) findViewById(R.id.ateneButtonOspitiStartTimeout);
		startTimeoutGuestButton.setText(getResources().getString(R.string.basket_call_time_out));
		
		// Local team
		TextView scoreLabel = (TextView) findViewById(R.id.ateneTextViewLocaliScoreLabel);
		scoreLabel.setText(getResources().getString(R.string.in));
		
		// Guest team
		TextView scoreGuestLabel = (TextView) findViewById(R.id.ateneTextViewOspitiScoreLabel);
		scoreGuestLabel.setText(getResources().getString(R.string.out));
		
		// Local team
		TextView foulsLabel = (TextView) findViewById(R.id.ateneTextViewLocaliFalliSetLabel);
		foulsLabel.setText(getResources().getString(R.string.basket_fouls));
		
		// Guest team
		TextView foulsGuestLabel = (TextView) findViewById(R.id.ateneTextViewOspitiFalliSetLabel);
		foulsGuestLabel.setText(getResources().getString(R.string.basket_fouls));

		// Quarter
		TextView quarterLabel = (TextView) findViewById(R.id.ateneTextViewPeriodoLabel);
		quarterLabel.setText(getResources().getString(R.string.basket_quarter));
	}
	
	/**
	 * Builds a game with the default settings. initializeVisibility and every handler dereference
	 * _game, so this must run before any of them.
	 */
	@Override
	protected void initializeGame() {
		_game = new BasketGame();
		updateTime();
	}
	
	/**
	 * Decides on the total of the per-quarter maximums. If any single quarter allows a timeout,
	 * the controls are shown for both teams: with {1:0, 2:0, 3:1, 4:0} the total is 1, so they are
	 * shown. An empty map gives 0 and hides them. The extra-time maximum is not part of the sum.
	 * The start-timeout buttons are left to the GameStarted and GameStopped handlers.
	 */
	@Override
	protected void initializeVisibility() {
		
		// Per prima cosa si controlla,
		// per ogni quarto gioco, il numero
		// massimo di time out previsti:
		// se il numero è zero si nascondono
		// i comandi relativi ai time out.
		BasketSettings settings = _game.getSettings();
		HashMap<Integer, Integer> maxTimeoutsForEachQuarter = settings.getMaxTimeoutsForEachQuarter();
		int i = 0;
		// Sums the map values only; the keys (quarter numbers) play no part.
		for (Map.Entry<Integer, Integer> entry : maxTimeoutsForEachQuarter.entrySet()) {
			i += entry.getValue();
		}
		
		// Se non sono previsti time out
		// si nascondono questi comandi sia
		// nella colonna delle squadre locali
		// sia nella colonna delle squadre
		// ospiti
		if (i == 0) {
			hideControl(R.id.ateneTextViewLocaliTimeout);
			hideControl(R.id.ateneTextViewLocaliTimeoutLabel);
			hideControl(R.id.ateneButtonLocaliTimeoutPlus);
			hideControl(R.id.ateneButtonLocaliTimeoutMinus);
		} else {
			showControl(R.id.ateneTextViewLocaliTimeout);
			showControl(R.id.ateneTextViewLocaliTimeoutLabel);
			showControl(R.id.ateneButtonLocaliTimeoutPlus);
			showControl(R.id.ateneButtonLocaliTimeoutMinus);
		}
		if (i == 0) {
			hideControl(R.id.ateneTextViewOspitiTimeout);
			hideControl(R.id.ateneTextViewOspitiTimeoutLabel);
			hideControl(R.id.ateneButtonOspitiTimeoutPlus);
			hideControl(R.id.ateneButtonOspitiTimeoutMinus);
		} else {
			showControl(R.id.ateneTextViewOspitiTimeout);
			showControl(R.id.ateneTextViewOspitiTimeoutLabel);
			showControl(R.id.ateneButtonOspitiTimeoutPlus);
			showControl(R.id.ateneButtonOspitiTimeoutMinus);
		}
	}

	/**
	 * Only starts the game; both timers are scheduled by the GameStartedEvent handler, not here.
	 */
	public void onAteneButtonPlay(final View view) {
		super.onAteneButtonPlay(view);
		_game.start();
	}
	
	/**
	 * The senders are cancelled before _game.stop(), so no tick that is already queued steps the
	 * clock after the stop. From here on the panels are updated only by the GameStoppedEvent burst
	 * or by Sync.
	 */
	public void onAteneButtonPause(final View view) {
		super.onAteneButtonPause(view);
		cleanGameTickSender();
		cleanMessageSender();
		_game.stop();
	}

	/**
	 * Opens the settings screen with the current values. The answer comes back through
	 * onActivityResult.
	 */
	public void onAteneButtonSettings(final View view) {
		super.onAteneButtonSettings(view);
		showSettingsActivity();
	}
	
	/**
	 * Sends the current state once to each panel. An exception from any panel ends the loop, so
	 * the panels after it get nothing in that press, and nothing is shown to the user.
	 */
	public void onAteneButtonSync(final View view) {
		super.onAteneButtonSync(view);
		try {
			TortadorMessage message = _game.getMessage();
			for (Map.Entry<String, TortadorPanel> kv : Globals.TortadorPanels.entrySet()) {
				TortadorPanel panel = kv.getValue();
				panel.sendMessage(message);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Asks for confirmation only while the game is playing; otherwise it resets at once. The new
	 * game is built from the current settings object, and every label is redrawn from it. Senders
	 * that are still scheduled read the _game field on each run, so they move to the new game
	 * without being rescheduled.
	 */
	public void onAteneButtonReset(final View view) {
		super.onAteneButtonReset(view);
		if (_game.isPlaying()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(getResources().getString(R.string.reset_game_question));
			builder.setNegativeButton(getResources().getString(R.string.no), null);
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// Create the new game
					BasketSettings settings = _game.getSettings();
					// The reassignment happens inside the listener, so _game keeps the old game
					// until the user answers yes.
					_game = new BasketGame(settings);
					// Update the labels
					updateHomeTimeouts();
					updateTime();
					updateGuestTimeouts();
					updateHomeScore();
					updateGuestScore();
					updateHomeFouls();
					updateQuarters();
					updateGuestFouls();
					// Enable the settings button
					enableToolbarButton(R.id.ateneButtonSettings);
				}
			});
			builder.create().show();
		} else {
			// Create the new game
			BasketSettings settings = _game.getSettings();
			_game = new BasketGame(settings);
			// Update the labels
			updateHomeTimeouts();
			updateTime();
			updateGuestTimeouts();
			updateHomeScore();
			updateGuestScore();
			updateHomeFouls();
			updateQuarters();
			updateGuestFouls();
			// Enable the settings button
			enableToolbarButton(R.id.ateneButtonSettings);
		}
	}
	
	/**
	 * With the game not started, the buzzer is sent directly on the main thread. Each panel gets
	 * three sends with the duration, then later three with sound 0, 200 ms apart. That blocks for
	 * 400 ms per panel per loop, so two panels block the UI for 1.6 s. While the game runs, only
	 * the flag is set and MessageSender adds the sound.
	 */
	public void onAteneButtonAlarm(final View view) {
		super.onAteneButtonAlarm(view);
		if (!_game.isStarted()) {
			TortadorMessage message = _game.getMessage();
			// The byte cast keeps only the low 8 bits of the configured duration.
			message.setSound((byte) _game.getSettings().getBuzzerSoundDuration());
			// Send the message to each panel three times,
			// then do it again with the sound set to zero
			for (Map.Entry<String, TortadorPanel> kv : Globals.TortadorPanels.entrySet()) {
				TortadorPanel panel = kv.getValue();
				panel.sendMessage(message);
				try {Thread.sleep(200);} catch (Exception e) {}
				panel.sendMessage(message);
				try {Thread.sleep(200);} catch (Exception e) {}
				panel.sendMessage(message);
			}
			// This mutates the same TortadorMessage that was just sent, so the second loop repeats
			// it with the sound turned off.
			message.setSound((byte) 0);
			// Send the message to each panel three times
			for (Map.Entry<String, TortadorPanel> kv : Globals.TortadorPanels.entrySet()) {
				TortadorPanel panel = kv.getValue();
				panel.sendMessage(message);
				try {Thread.sleep(200);} catch (Exception e) {}
				panel.sendMessage(message);
				try {Thread.sleep(200);} catch (Exception e) {}
				panel.sendMessage(message);
			}
		} else {
			// Volatile because MessageSender reads and clears it on its timer thread. One press
			// marks one sender run, whose sends carry sound 1 rather than the configured duration.
			_alarm = true;
		}
	}
	
	/**
	 * Each clock button changes _game and then redraws from it; the label never holds a value of
	 * its own. These buttons are disabled while the clock runs.
	 */
	public void onAteneButtonMinutiPlus(final View view) {
		super.onAteneButtonMinutiPlus(view);
		_game.stepUpMinutes();
		updateTime();
	}
	
	public void onAteneButtonMinutiMinus(final View view) {
		super.onAteneButtonMinutiMinus(view);
		_game.stepDownMinutes();
		updateTime();
	}
	
	public void onAteneButtonSecondiPlus(final View view) {
		super.onAteneButtonSecondiPlus(view);
		_game.stepUpSeconds();
		updateTime();
	}
	
	public void onAteneButtonSecondiMinus(final View view) {
		super.onAteneButtonSecondiMinus(view);
		_game.stepDownSeconds();
		updateTime();
	}
	
	/**
	 * The boolean argument picks the team: true is home (Locali) and false is guest (Ospiti), for
	 * every BasketGame call in this activity.
	 */
	public void onAteneButtonLocaliTimeoutPlus(final View view) {
		super.onAteneButtonLocaliTimeoutPlus(view);
		_game.stepUpTimeouts(true);
		updateHomeTimeouts();
	}
	
	public void onAteneButtonLocaliTimeoutMinus(final View view) {
		super.onAteneButtonLocaliTimeoutMinus(view);
		_game.stepDownTimeouts(true);
		updateHomeTimeouts();
	}
	
	/**
	 * Stops the clock tick and the periodic panel sends, then disables all twenty console buttons
	 * so nothing changes during the timeout. Only the TimeoutStopped and TimeoutCanceled handlers
	 * enable them again. The senders come back when a dialog button calls _game.start() and the
	 * GameStartedEvent handler reschedules them.
	 */
	public void onAteneButtonLocaliStartTimeout(final View view) {
		super.onAteneButtonLocaliStartTimeout(view);
		cleanGameTickSender();
		cleanMessageSender();
		disableConsoleButton(R.id.ateneButtonLocaliStartTimeout);
		disableConsoleButton(R.id.ateneButtonOspitiStartTimeout);
		disableConsoleButton(R.id.ateneButtonLocaliTimeoutMinus);
		disableConsoleButton(R.id.ateneButtonLocaliTimeoutPlus);
		disableConsoleButton(R.id.ateneButtonMinutiMinus);
		disableConsoleButton(R.id.ateneButtonMinutiPlus);
		disableConsoleButton(R.id.ateneButtonSecondiMinus);
		disableConsoleButton(R.id.ateneButtonSecondiPlus);
		disableConsoleButton(R.id.ateneButtonOspitiTimeoutMinus);
		disableConsoleButton(R.id.ateneButtonOspitiTimeoutPlus);
		disableConsoleButton(R.id.ateneButtonLocaliScoreMinus);
		disableConsoleButton(R.id.ateneButtonLocaliScorePlus);
		disableConsoleButton(R.id.ateneButtonOspitiScoreMinus);
		disableConsoleButton(R.id.ateneButtonOspitiScorePlus);
		disableConsoleButton(R.id.ateneButtonLocaliFalliSetMinus);
		disableConsoleButton(R.id.ateneButtonLocaliFalliSetPlus);
		disableConsoleButton(R.id.ateneButtonPeriodoMinus);
		disableConsoleButton(R.id.ateneButtonPeriodoPlus);
		disableConsoleButton(R.id.ateneButtonOspitiFalliSetMinus);
		disableConsoleButton(R.id.ateneButtonOspitiFalliSetPlus);
		_game.startTimeout(true);
	}
	
	public void onAteneButtonOspitiTimeoutPlus(final View view) {
		super.onAteneButtonOspitiTimeoutPlus(view);
		_game.stepUpTimeouts(false);
		updateGuestTimeouts();
	}
	
	public void onAteneButtonOspitiTimeoutMinus(final View view) {
		super.onAteneButtonOspitiTimeoutMinus(view);
		_game.stepDownTimeouts(false);
		updateGuestTimeouts();
	}
	
	/**
	 * Same sequence as the home start-timeout handler; only the team argument to startTimeout
	 * differs.
	 */
	public void onAteneButtonOspitiStartTimeout(final View view) {
		super.onAteneButtonOspitiStartTimeout(view);
		cleanGameTickSender();
		cleanMessageSender();
		disableConsoleButton(R.id.ateneButtonLocaliStartTimeout);
		disableConsoleButton(R.id.ateneButtonOspitiStartTimeout);
		disableConsoleButton(R.id.ateneButtonLocaliTimeoutMinus);
		disableConsoleButton(R.id.ateneButtonLocaliTimeoutPlus);
		disableConsoleButton(R.id.ateneButtonMinutiMinus);
		disableConsoleButton(R.id.ateneButtonMinutiPlus);
		disableConsoleButton(R.id.ateneButtonSecondiMinus);
		disableConsoleButton(R.id.ateneButtonSecondiPlus);
		disableConsoleButton(R.id.ateneButtonOspitiTimeoutMinus);
		disableConsoleButton(R.id.ateneButtonOspitiTimeoutPlus);
		disableConsoleButton(R.id.ateneButtonLocaliScoreMinus);
		disableConsoleButton(R.id.ateneButtonLocaliScorePlus);
		disableConsoleButton(R.id.ateneButtonOspitiScoreMinus);
		disableConsoleButton(R.id.ateneButtonOspitiScorePlus);
		disableConsoleButton(R.id.ateneButtonLocaliFalliSetMinus);
		disableConsoleButton(R.id.ateneButtonLocaliFalliSetPlus);
		disableConsoleButton(R.id.ateneButtonPeriodoMinus);
		disableConsoleButton(R.id.ateneButtonPeriodoPlus);
		disableConsoleButton(R.id.ateneButtonOspitiFalliSetMinus);
		disableConsoleButton(R.id.ateneButtonOspitiFalliSetPlus);
		_game.startTimeout(false);
	}
	
	/**
	 * Score changes are allowed while the clock runs. The score labels are redrawn only by these
	 * buttons and by reset.
	 */
	public void onAteneButtonLocaliScorePlus(final View view) {
		super.onAteneButtonLocaliScorePlus(view);
		_game.stepUpScore(true);
		updateHomeScore();
	}
	
	public void onAteneButtonLocaliScoreMinus(final View view) {
		super.onAteneButtonLocaliScoreMinus(view);
		_game.stepDownScore(true);
		updateHomeScore();
	}
	
	public void onAteneButtonOspitiScorePlus(final View view) {
		super.onAteneButtonOspitiScorePlus(view);
		_game.stepUpScore(false);
		updateGuestScore();
	}
	
	public void onAteneButtonOspitiScoreMinus(final View view) {
		super.onAteneButtonOspitiScoreMinus(view);
		_game.stepDownScore(false);
		updateGuestScore();
	}
	
	public void onAteneButtonLocaliFalliSetPlus(final View view) {
		super.onAteneButtonLocaliFalliSetPlus(view);
		_game.stepUpFouls(true);
		updateHomeFouls();
	}
	
	public void onAteneButtonLocaliFalliSetMinus(final View view) {
		super.onAteneButtonLocaliFalliSetMinus(view);
		_game.stepDownFouls(true);
		updateHomeFouls();
	}
	
	public void onAteneButtonOspitiFalliSetPlus(final View view) {
		super.onAteneButtonOspitiFalliSetPlus(view);
		_game.stepUpFouls(false);
		updateGuestFouls();
	}
	
	public void onAteneButtonOspitiFalliSetMinus(final View view) {
		super.onAteneButtonOspitiFalliSetMinus(view);
		_game.stepDownFouls(false);
		updateGuestFouls();
	}
	
	/**
	 * The quarter buttons are disabled while the clock runs, and also after a stop in extra time
	 * or in the last minute.
	 */
	public void onAteneButtonPeriodoPlus(final View view) {
		super.onAteneButtonPeriodoPlus(view);
		_game.stepUpQuarter();
		updateQuarters();
	}
	
	public void onAteneButtonPeriodoMinus(final View view) {
		super.onAteneButtonPeriodoMinus(view);
		_game.stepDownQuarter();
		updateQuarters();
	}

	/**
	 * Locks the clock and quarter controls and swaps the timeout +/- buttons for the start-timeout
	 * buttons. Each start-timeout button is enabled only if that team may still call a timeout
	 * right now.
	 */
	public void onEventMainThread(GameStartedEvent event) {
		disableConsoleButton(R.id.ateneButtonMinutiPlus);
		disableConsoleButton(R.id.ateneButtonMinutiMinus);
		disableConsoleButton(R.id.ateneButtonSecondiPlus);
		disableConsoleButton(R.id.ateneButtonSecondiMinus);
		disableConsoleButton(R.id.ateneButtonPeriodoPlus);
		disableConsoleButton(R.id.ateneButtonPeriodoMinus);
		hideControl(R.id.ateneButtonLocaliTimeoutPlus);
		hideControl(R.id.ateneButtonLocaliTimeoutMinus);
		showControl(R.id.ateneButtonLocaliStartTimeout);
		if (!_game.canCallTimeout(true)) {
			disableConsoleButton(R.id.ateneButtonLocaliStartTimeout);
		} else {
			enableConsoleButton(R.id.ateneButtonLocaliStartTimeout);
		}
		hideControl(R.id.ateneButtonOspitiTimeoutPlus);
		hideControl(R.id.ateneButtonOspitiTimeoutMinus);
		showControl(R.id.ateneButtonOspitiStartTimeout);
		if (!_game.canCallTimeout(false)) {
			disableConsoleButton(R.id.ateneButtonOspitiStartTimeout);
		} else {
			enableConsoleButton(R.id.ateneButtonOspitiStartTimeout);
		}
		// A sender may still be scheduled here (LastMinuteEvent, posted first by a start in the
		// last minute, schedules both), so each is cleaned before it is initialized.
		cleanGameTickSender();
		initializeGameTickSender();
		cleanMessageSender();
		initializeMessageSender();
	}
	
	/**
	 * The last-minute check disables clock editing and the reset button. The quarter check
	 * disables the quarter buttons in extra time as well. The timeout +/- buttons come back in
	 * place of the start-timeout buttons for both teams.
	 */
	public void onEventMainThread(GameStoppedEvent event) {
		// Controlla se il tempo viene disabilitato perché
		// è iniziata l'ultimo minuto del tempo regolamentare
		// oppure il tempo supplementare
		if (_game.isInLastMinute()) {
			disableConsoleButton(R.id.ateneButtonMinutiPlus);
			disableConsoleButton(R.id.ateneButtonMinutiMinus);
			disableConsoleButton(R.id.ateneButtonSecondiPlus);
			disableConsoleButton(R.id.ateneButtonSecondiMinus);
			disableToolbarButton(R.id.ateneButtonReset);
		} else {
			enableConsoleButton(R.id.ateneButtonMinutiPlus);
			enableConsoleButton(R.id.ateneButtonMinutiMinus);
			enableConsoleButton(R.id.ateneButtonSecondiPlus);
			enableConsoleButton(R.id.ateneButtonSecondiMinus);
		}
		if (_game.isInExtraTime() || _game.isInLastMinute()) {
			disableConsoleButton(R.id.ateneButtonPeriodoPlus);
			disableConsoleButton(R.id.ateneButtonPeriodoMinus);
		} else {
			enableConsoleButton(R.id.ateneButtonPeriodoPlus);
			enableConsoleButton(R.id.ateneButtonPeriodoMinus);
		}
		showControl(R.id.ateneButtonLocaliTimeoutPlus);
		showControl(R.id.ateneButtonLocaliTimeoutMinus);
		hideControl(R.id.ateneButtonLocaliStartTimeout);
		showControl(R.id.ateneButtonOspitiTimeoutPlus);
		showControl(R.id.ateneButtonOspitiTimeoutMinus);
		hideControl(R.id.ateneButtonOspitiStartTimeout);
		
		// Send the stopped game message to the panels
		TortadorMessage message = _game.getMessage();
		// Three sends per panel with 200 ms pauses, run on the main thread, so each panel holds up
		// the UI for about 400 ms.
		for (Map.Entry<String, TortadorPanel> kv : Globals.TortadorPanels.entrySet()) {
			TortadorPanel panel = kv.getValue();
			panel.sendMessage(message);
			try {Thread.sleep(200);} catch (Exception e) {}
			panel.sendMessage(message);
			try {Thread.sleep(200);} catch (Exception e) {}
			panel.sendMessage(message);
		}
		
		updateTime();
	}
	
	/**
	 * Opens a dialog that cannot be cancelled, showing the timeout count in large red digits. Both
	 * of its buttons end with _game.start(): OK goes through stopTimeout and Cancel through
	 * cancelTimeout. The first countdown run comes 500 ms in and shows the same value the view was
	 * created with.
	 */
	public void onEventMainThread(TimeoutStartedEvent event) {
		Resources resources = getResources();
		
		// Set the title
		String title;
		if (event.isHomeTimeout()) {
			title = resources.getString(R.string.basket_in_timeout);
		} else {
			title = resources.getString(R.string.basket_out_timeout);
		}
		
		// Create the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(title);
		// Time out label
		TextView textView = new TextView(this);
		// The font is loaded from the assets each time a dialog is built; the same path is used
		// for all of the score dialogs.
		Typeface favoriteFont = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
		textView.setTypeface(favoriteFont);
		textView.setTextSize(160);
		textView.setTextColor(Color.RED);
		textView.setGravity(Gravity.CENTER);
		_timeoutTextView = textView;
		builder.setView(_timeoutTextView);
		textView.setText(Integer.toString(_game.getTimeout()));
		// Play
		builder.setPositiveButton(resources.getString(R.string.basket_ok_teams_on_the_field), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				_game.stopTimeout();
				_game.start();
			}
		});
		// Cancel
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				_game.cancelTimeout();
				_game.start();
			}
		});
		// Kept in a field, although nothing in this activity dismisses it apart from its own
		// buttons.
		_timeoutDialog = builder.create();
		_timeoutDialog.show();
		_timeoutUIHandler.postDelayed(_timeoutThread, 500);
		
		// Send the timeout started message to the panels
		TortadorMessage message = _game.getMessage();
		for (Map.Entry<String, TortadorPanel> kv: Globals.TortadorPanels.entrySet()) {
			TortadorPanel panel = kv.getValue();
			panel.sendMessage(message);
			try {Thread.sleep(200);} catch (Exception e) {}
			panel.sendMessage(message);
			try {Thread.sleep(200);} catch (Exception e) {}
			panel.sendMessage(message);
		}
		
		updateTime();
	}
	
	/**
	 * Stops the countdown and redraws the team's timeout count. The dialog stays open, and the
	 * buttons stay disabled, until one of the dialog's buttons is pressed.
	 */
	public void onEventMainThread(TimeoutOverEvent event) {
		_timeoutUIHandler.removeCallbacks(_timeoutThread);
		
		if (event.isHomeTimeout())
			updateHomeTimeouts();
		else
			updateGuestTimeouts();
	}
	
	/**
	 * Enables all twenty buttons that the start-timeout handlers disabled, the clock and quarter
	 * buttons included. The OK button calls _game.start() right after stopTimeout, and the
	 * GameStartedEvent handler disables those controls again.
	 */
	public void onEventMainThread(TimeoutStoppedEvent event) {
		_timeoutUIHandler.removeCallbacks(_timeoutThread);
		if (event.isHomeTimeout())
			updateHomeTimeouts();
		else
			updateGuestTimeouts();
		
		// Re-abilita i controlli disabilitati
		// all'avvio del time out
		enableConsoleButton(R.id.ateneButtonLocaliStartTimeout);
		enableConsoleButton(R.id.ateneButtonOspitiStartTimeout);
		enableConsoleButton(R.id.ateneButtonLocaliTimeoutMinus);
		enableConsoleButton(R.id.ateneButtonLocaliTimeoutPlus);
		enableConsoleButton(R.id.ateneButtonMinutiMinus);
		enableConsoleButton(R.id.ateneButtonMinutiPlus);
		enableConsoleButton(R.id.ateneButtonSecondiMinus);
		enableConsoleButton(R.id.ateneButtonSecondiPlus);
		enableConsoleButton(R.id.ateneButtonOspitiTimeoutMinus);
		enableConsoleButton(R.id.ateneButtonOspitiTimeoutPlus);
		enableConsoleButton(R.id.ateneButtonLocaliScoreMinus);
		enableConsoleButton(R.id.ateneButtonLocaliScorePlus);
		enableConsoleButton(R.id.ateneButtonOspitiScoreMinus);
		enableConsoleButton(R.id.ateneButtonOspitiScorePlus);
		enableConsoleButton(R.id.ateneButtonLocaliFalliSetMinus);
		enableConsoleButton(R.id.ateneButtonLocaliFalliSetPlus);
		enableConsoleButton(R.id.ateneButtonPeriodoMinus);
		enableConsoleButton(R.id.ateneButtonPeriodoPlus);
		enableConsoleButton(R.id.ateneButtonOspitiFalliSetMinus);
		enableConsoleButton(R.id.ateneButtonOspitiFalliSetPlus);
	}
	
	/**
	 * Same re-enabling as TimeoutStopped, but the timeout counts are not redrawn.
	 */
	public void onEventMainThread(TimeoutCanceledEvent event) {
		_timeoutUIHandler.removeCallbacks(_timeoutThread);
		
		// Re-abilita i controlli disabilitati
		// all'avvio del time out
		enableConsoleButton(R.id.ateneButtonLocaliStartTimeout);
		enableConsoleButton(R.id.ateneButtonOspitiStartTimeout);
		enableConsoleButton(R.id.ateneButtonLocaliTimeoutMinus);
		enableConsoleButton(R.id.ateneButtonLocaliTimeoutPlus);
		enableConsoleButton(R.id.ateneButtonMinutiMinus);
		enableConsoleButton(R.id.ateneButtonMinutiPlus);
		enableConsoleButton(R.id.ateneButtonSecondiMinus);
		enableConsoleButton(R.id.ateneButtonSecondiPlus);
		enableConsoleButton(R.id.ateneButtonOspitiTimeoutMinus);
		enableConsoleButton(R.id.ateneButtonOspitiTimeoutPlus);
		enableConsoleButton(R.id.ateneButtonLocaliScoreMinus);
		enableConsoleButton(R.id.ateneButtonLocaliScorePlus);
		enableConsoleButton(R.id.ateneButtonOspitiScoreMinus);
		enableConsoleButton(R.id.ateneButtonOspitiScorePlus);
		enableConsoleButton(R.id.ateneButtonLocaliFalliSetMinus);
		enableConsoleButton(R.id.ateneButtonLocaliFalliSetPlus);
		enableConsoleButton(R.id.ateneButtonPeriodoMinus);
		enableConsoleButton(R.id.ateneButtonPeriodoPlus);
		enableConsoleButton(R.id.ateneButtonOspitiFalliSetMinus);
		enableConsoleButton(R.id.ateneButtonOspitiFalliSetPlus);
	}
	
	/**
	 * The clock tick is stopped first, but the message sender is only cleaned after the 1000 ms
	 * sleep. While the buzzer plays locally, panel messages are still built after enableSound. The
	 * sleep blocks the main thread for that second. The timers are not restarted when the next
	 * quarter is chosen; they come back when play is pressed.
	 */
	public void onEventMainThread(QuarterOverEvent event) {
		cleanGameTickSender();
		
		// Suona la sirena se è previsto il suono
		if (event.isBuzzerEnabled()) {
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
			try {Thread.sleep(1000);} catch (Exception e) {}
		}
		cleanMessageSender();
		_game.disableSound();
		
		Resources resources = getResources();
		// Create the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		// Set the message
		builder.setMessage(resources.getString(R.string.basket_interval_score));
		builder.setTitle(resources.getString(R.string.basket_interval_question));
		TextView textView = new TextView(this);
		Typeface favoriteFont = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
		textView.setTypeface(favoriteFont);
		textView.setTextSize(100);
		textView.setTextColor(Color.RED);
		textView.setGravity(Gravity.CENTER);
		// Home score first, for example 45 and 38 give "45-38".
		String text = String.format(_locale, "%d-%d", event.getHomeScore(), event.getGuestScore());
		textView.setText(text);
		builder.setView(textView);
		// Next quarter
		builder.setPositiveButton(resources.getString(R.string.basket_yes_teams_on_the_field), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Scores are not redrawn, since they carry over; the clock, the quarter, the fouls
				// and the timeouts are redrawn from the game after the quarter changes.
				_game.playNextQuarter();
				updateTime();
				updateQuarters();
				updateHomeFouls();
				updateHomeTimeouts();
				updateGuestFouls();
				updateGuestTimeouts();
			}
		});
		// Game End
		builder.setNegativeButton(resources.getString(R.string.basket_no_end_game), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				_game.end();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Both senders are stopped before the final dialog, so nothing updates the clock or the panels
	 * while the dialog is shown.
	 */
	public void onEventMainThread(GameOverEvent event) {
		// Stop the TimerTask objects
		cleanGameTickSender();
		cleanMessageSender();
		// Show the final score
		endGame(event.getHomeScore(), event.getGuestScore());
	}
	
	/**
	 * Same buzzer sequence as QuarterOverEvent. Extra time is offered only when it is supported
	 * and the score is tied: 70-70 opens the dialog, while 71-70, or no extra-time support, ends
	 * the game at once.
	 */
	public void onEventMainThread(LastQuarterOverEvent event) {
		cleanGameTickSender();
		
		// Suona la sirena se è previsto il suono
		if (event.isBuzzerEnabled()) {
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
			try {Thread.sleep(1000);} catch (Exception e) {}
		}
		cleanMessageSender();
		_game.disableSound();
		
		// Offer extra time only on a tie
		if (event.isExtraTimeSupported() && event.getHomeScore() == event.getGuestScore()) {
			Resources resources = getResources();
			// Create the dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			// Set the message
			String message = String.format("%s\n%s", resources.getString(R.string.basket_regular_time_score), resources.getString(R.string.basket_extra_time_question));
			builder.setMessage(message);
			builder.setTitle(resources.getString(R.string.app_name));
			TextView textView = new TextView(this);
			Typeface favoriteFont = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
			textView.setTypeface(favoriteFont);
			textView.setTextSize(100);
			textView.setTextColor(Color.RED);
			textView.setGravity(Gravity.CENTER);
			String text = String.format(_locale, "%d-%d", event.getHomeScore(), event.getGuestScore());
			textView.setText(text);
			builder.setView(textView);
			// Extra Time
			builder.setPositiveButton(resources.getString(R.string.basket_yes_teams_on_the_field), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					_game.playExtraTime();
					updateTime();
					updateHomeFouls();
					updateHomeTimeouts();
					updateGuestFouls();
					updateGuestTimeouts();
					updateQuarters();
				}
			});
			// Game End
			builder.setNegativeButton(resources.getString(R.string.basket_no_end_game), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					_game.end();
				}
			});
			builder.create().show();
		} else {
			_game.end();
		}
	}
	
	/**
	 * The reverse test of the last quarter: a different score ends the game at once, and a tie,
	 * for example 80-80, offers another extra time with the same dialog as before.
	 */
	public void onEventMainThread(ExtraTimeOverEvent event) {
		cleanGameTickSender();
		
		// Suona la sirena se è previsto il suono
		if (event.isBuzzerEnabled()) {
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
			try {Thread.sleep(1000);} catch (Exception e) {}
		}
		cleanMessageSender();
		_game.disableSound();
		
		if (event.getHomeScore() != event.getGuestScore()) {
			_game.end();
		} else {
			Resources resources = getResources();
			// Create the dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			// Set the message
			String message = String.format("%s\n%s", resources.getString(R.string.basket_extra_time_score), resources.getString(R.string.basket_extra_time_question));
			builder.setMessage(message);
			builder.setTitle(resources.getString(R.string.app_name));
			TextView textView = new TextView(this);
			Typeface favoriteFont = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
			textView.setTypeface(favoriteFont);
			textView.setTextSize(100);
			textView.setTextColor(Color.RED);
			textView.setGravity(Gravity.CENTER);
			String text = String.format(_locale, "%d-%d", event.getHomeScore(), event.getGuestScore());
			textView.setText(text);
			builder.setView(textView);
			// Extra Time
			builder.setPositiveButton(resources.getString(R.string.basket_yes_teams_on_the_field), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					_game.playExtraTime();
					updateTime();
					updateHomeFouls();
					updateHomeTimeouts();
					updateGuestFouls();
					updateGuestTimeouts();
					updateQuarters();
				}
			});
			// Game End
			builder.setNegativeButton(resources.getString(R.string.basket_no_end_game), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					_game.end();
				}
			});
			builder.create().show();
		}
	}
	
	public void onEventMainThread(LastMinuteEvent event) {
		// Cancella e ri-crea l'oggetto GameTickSender
		// in modo da aggiornare il ritardo del timer in
		// base al fatto che ora sullo schermo viene
		// visualizzato il tempo con i decimi di
		// secondo, oppure no
		cleanGameTickSender();
		initializeGameTickSender();
		// Ri-inizializza il message sender, cancellato prima come il tick sender
		cleanMessageSender();
		initializeMessageSender();
	}
	
	/**
	 * Runs on the Timer's own thread and only sends an empty message. All the work happens in
	 * _gameTickSenderHandler on the main thread.
	 */
	class GameTickSender extends TimerTask {
		@Override
		public void run() {
			_gameTickSenderHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * The first tick comes at once (delay 0). The period is 10 ms while isInLastMinute() holds and
	 * 1000 ms otherwise, so the LastMinuteEvent handler must reschedule to change the rate.
	 * Calling this twice without cleanGameTickSender in between would schedule an already
	 * scheduled task, which java.util.Timer rejects.
	 */
	private void initializeGameTickSender() {
		if (_gameTickSender == null)
			_gameTickSender = new GameTickSender();
		if (_gameTickSenderTimer == null)
			_gameTickSenderTimer = new Timer();
		
		if (_game.isInLastMinute())
			_gameTickSenderTimer.schedule(_gameTickSender, 0, 10);
		else
			_gameTickSenderTimer.schedule(_gameTickSender, 0, 1000);
	}
	
	/**
	 * cancel() drops pending runs and ends the timer thread, but a run already in progress
	 * completes. Nulling both fields lets the next initialize build a new timer and task. With
	 * nothing scheduled it only nulls the task.
	 */
	private void cleanGameTickSender() {
		if (_gameTickSenderTimer != null) {
			_gameTickSenderTimer.cancel();
			_gameTickSenderTimer.purge();
			_gameTickSenderTimer = null;
		}
		_gameTickSender = null;
	}
	
	/**
	 * Shows the final score in a dialog that cannot be cancelled; its OK button finishes the
	 * activity.
	 */
	private void endGame(int homeScore, int guestScore) {
		Resources resources = getResources();
		// Create the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		// Set the message
		builder.setMessage(resources.getString(R.string.basket_end_game_score));
		builder.setTitle(resources.getString(R.string.app_name));
		TextView textView = new TextView(this);
		Typeface favoriteFont = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
		textView.setTypeface(favoriteFont);
		textView.setTextSize(100);
		textView.setTextColor(Color.RED);
		textView.setGravity(Gravity.CENTER);
		String text = String.format(_locale, "%d-%d", homeScore, guestScore);
		textView.setText(text);
		builder.setView(textView);
		builder.setPositiveButton(resources.getString(R.string.basket_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Scheduled with a 1000 ms delay and a 200 ms fixed delay, on a timer thread that never runs
	 * two at once. One run sleeps 400 ms per panel, so with one panel a new run follows roughly
	 * every 400 ms. The catch keeps an exception from escaping, which would otherwise end the
	 * Timer's thread and stop all later sends.
	 */
	class MessageSender extends TimerTask {
		@Override
		public void run() {
			try {
				TortadorMessage message = _game.getMessage();
				if (_alarm) {
					// Cleared before sending, so one alarm press adds sound to one run only,
					// however many panels that run reaches.
					_alarm = false;
					message.setSound((byte) 1);
				}
				for (Map.Entry<String, TortadorPanel> kv: Globals.TortadorPanels.entrySet()) {
					TortadorPanel panel = kv.getValue();
					panel.sendMessage(message);
					try {Thread.sleep(200);} catch (Exception e) {}
					panel.sendMessage(message);
					try {Thread.sleep(200);} catch (Exception e) {}
					panel.sendMessage(message);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The 1000 ms delay means the first panel update comes one second after the clock starts.
	 */
	private void initializeMessageSender() {
		if (_messageSender == null)
			_messageSender = new MessageSender();
		if (_messageSenderTimer == null)
			_messageSenderTimer = new Timer();
		_messageSenderTimer.schedule(_messageSender, 1000, 200);
	}
	
	private void cleanMessageSender() {
		if (_messageSenderTimer != null) {
			_messageSenderTimer.cancel();
			_messageSenderTimer.purge();
			_messageSenderTimer = null;
		}
		_messageSender = null;
	}

	/**
	 * Any extra that is missing keeps the current value, except the per-quarter timeouts, which
	 * fall back to 0. reloadSettings runs before the labels are redrawn, so they show the adjusted
	 * counters.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the saved settings are read back under the keys sent, the counters are
		// brought within them, and the labels are refreshed from _game. Scores are not refreshed.
		if (requestCode == ShowSettingsRequestCode && resultCode == RESULT_OK){
			BasketSettings settings = _game.getSettings();
			settings.setQuarters(data.getIntExtra("BASKET_QUARTERS", settings.getQuarters()));
			settings.setQuarterDuration(data.getIntExtra("BASKET_QUARTER_DURATION", settings.getQuarterDuration()));
			settings.setExtraTime(data.getBooleanExtra("BASKET_EXTRA_TIME", settings.isExtraTime()));
			settings.setExtraTimeDuration(data.getIntExtra("BASKET_EXTRA_TIME_DURATION", settings.getExtraTimeDuration()));
			HashMap<Integer, Integer> maxTimeoutsForEachQuarter = settings.getMaxTimeoutsForEachQuarter();
			// The map is cleared and refilled for quarters 1 to the new quarter count, which is
			// set above. Going from 4 to 2 quarters leaves only keys 1 and 2.
			maxTimeoutsForEachQuarter.clear();
			for (int quarter = 1; quarter <= settings.getQuarters(); quarter++) {
				// Quarter 3 gives "BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER_3"; the format must match
				// the one used in showSettingsActivity.
				String key = String.format(_locale, "%s_%d", "BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER", quarter);
				maxTimeoutsForEachQuarter.put(quarter, data.getIntExtra(key, 0));
			}
			settings.setMaxTimeoutsInExtraTime(data.getIntExtra("BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME", settings.getMaxTimeoutsInExtraTime()));
			settings.setTimeoutDuration(data.getIntExtra("BASKET_TIMEOUT_DURATION", settings.getTimeoutDuration()));
			settings.setFoulsBonus(data.getBooleanExtra("BASKET_FOULS_BONUS", settings.getFoulsBonus()));
			settings.setFoulsBonusForEachQuarter(data.getIntExtra("BASKET_FOULS_BONUS_FOR_EACH_QUARTER", settings.getFoulsBonusForEachQuarter()));
			settings.setShowDecimalsOnLastMinute(data.getBooleanExtra("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE", settings.isShowDecimalsOnLastMinute()));
			settings.setEndQuarterBuzzerSound(data.getBooleanExtra("BASKET_END_QUARTER_BUZZER_SOUND", settings.isEndQuarterBuzzerSound()));
			settings.setBuzzerSoundDuration(data.getIntExtra("BASKET_BUZZER_SOUND_DURATION", settings.getBuzzerSoundDuration()));
			_game.reloadSettings();
			initializeVisibility();
			// Aggiorna il tempo
			updateTime();
			// Aggiorna il periodo
			updateQuarters();
			// Aggiorna i time out
			updateHomeTimeouts();
			updateGuestTimeouts();
			// Aggiorna i falli del periodo
			updateHomeFouls();
			updateGuestFouls();
		}
	}
	
	/**
	 * Every key written here is read back under the same name in onActivityResult, so a key
	 * renamed in one place must also be renamed in the other. One per-quarter timeout extra is
	 * written for each entry in the map.
	 */
	private void showSettingsActivity() {
		BasketSettings settings = _game.getSettings();
		Intent intent = new Intent(this, BasketSettingsActivity.class);
		intent.putExtra("BASKET_QUARTERS", settings.getQuarters());
		intent.putExtra("BASKET_QUARTER_DURATION", settings.getQuarterDuration());
		intent.putExtra("BASKET_EXTRA_TIME", settings.isExtraTime());
		intent.putExtra("BASKET_EXTRA_TIME_DURATION", settings.getExtraTimeDuration());
		HashMap<Integer, Integer> maxTimeoutsForEachQuarter = settings.getMaxTimeoutsForEachQuarter();
		for (Map.Entry<Integer, Integer> entry : maxTimeoutsForEachQuarter.entrySet()) {
			String key = String.format(_locale, "%s_%d", "BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER", entry.getKey());
			intent.putExtra(key, entry.getValue());
		}
		intent.putExtra("BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME", settings.getMaxTimeoutsInExtraTime());
		intent.putExtra("BASKET_TIMEOUT_DURATION", settings.getTimeoutDuration());
		intent.putExtra("BASKET_FOULS_BONUS", settings.getFoulsBonus());
		intent.putExtra("BASKET_FOULS_BONUS_FOR_EACH_QUARTER", settings.getFoulsBonusForEachQuarter());
		intent.putExtra("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE", settings.isShowDecimalsOnLastMinute());
		intent.putExtra("BASKET_END_QUARTER_BUZZER_SOUND", settings.isEndQuarterBuzzerSound());
		intent.putExtra("BASKET_BUZZER_SOUND_DURATION", settings.getBuzzerSoundDuration());
		startActivityForResult(intent, ShowSettingsRequestCode);
	}
	
	/**
	 * Only minutes and seconds are shown, zero-padded to two digits: 9 minutes and 5 seconds
	 * become "09:05".
	 */
	private void updateTime() {
		// Aggiorna il tempo di gioco
		TextView textView = (TextView) findViewById(R.id.ateneTextViewTempoDiGiocoOra);
		textView.setText(String.format("%02d:%02d", _game.getMinutes(), _game.getSeconds()));
	}
	
	private void updateGuestTimeouts() {
		// Aggiorna il numero di
		// time out della squadra
		// ospite
		TextView textView = (TextView) findViewById(R.id.ateneTextViewOspitiTimeout);
		textView.setText(Integer.toString(_game.getTimeouts(false)));
	}
	
	private void updateHomeTimeouts() {
		// Aggiorna il numero di
		// time out della squadra
		// di casa
		TextView textView = (TextView) findViewById(R.id.ateneTextViewLocaliTimeout);
		textView.setText(Integer.toString(_game.getTimeouts(true)));
	}
	
	/**
	 * Called only by the home score buttons and by reset; quarter changes and settings results
	 * leave the score label as it is.
	 */
	private void updateHomeScore() {
		// Aggiorna il punteggio della squadra di casa
		TextView textView = (TextView) findViewById(R.id.ateneTextViewLocaliScore);
		textView.setText(Integer.toString(_game.getScore(true)));
	}
	
	private void updateGuestScore() {
		// Aggiorna il punteggio della squadra ospite
		TextView textView = (TextView) findViewById(R.id.ateneTextViewOspitiScore);
		textView.setText(Integer.toString(_game.getScore(false)));
	}
	
	private void updateHomeFouls() {
		// Aggiorna i falli del periodo corrente della squadra di casa
		TextView textView = (TextView) findViewById(R.id.ateneTextViewLocaliFalliSet);
		textView.setText(Integer.toString(_game.getFouls(true)));
	}
	
	private void updateGuestFouls() {
		// Aggiorna i falli del periodo corrente della squadra ospite
		TextView textView = (TextView) findViewById(R.id.ateneTextViewOspitiFalliSet);
		textView.setText(Integer.toString(_game.getFouls(false)));
	}
	
	private void updateQuarters() {
		// Aggiorna il numero del periodo corrente
		TextView textView = (TextView) findViewById(R.id.ateneTextViewPeriodo);
		textView.setText(Integer.toString(_game.getQuarter()));
	}
}
