/*
 * Runs a five-a-side soccer scoreboard console. Each console button changes the Soccer5Game in
 * _game and then calls the matching update method, which redraws one TextView from the game's
 * getters. Game events arrive through the onEventMainThread overloads. The GameStartedEvent
 * handler starts two java.util.Timer jobs: one ticks the clock once a second through a main-thread
 * Handler, and one pushes _game.getMessage() to every panel in Globals.TortadorPanels every 400
 * ms. Pause, timeout start, period end, game over and destroy cancel both jobs. Timeouts,
 * intervals, extra time and the final score are asked or shown through non-cancelable dialogs
 * whose buttons call back into the game, and settings go to and return from
 * Soccer5SettingsActivity as intent extras under matching keys.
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
import it.tortador.console.model.TortadorMessage;
import it.tortador.console.model.TortadorPanel;
import it.tortador.console.model.Soccer5Game;
import it.tortador.console.model.Soccer5Settings;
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

/**
 * Console screen for one soccer-5 match; everything it shows is read back from _game after each
 * change rather than kept separately.
 */
public class SerieStarAteneSoccer5Activity extends GameActivity {
	
	/**
	 * Passed to startActivityForResult in showSettingsActivity and matched in onActivityResult;
	 * the value only has to agree between those two places.
	 */
	private static final int ShowSettingsRequestCode = 100;
		
	/**
	 * Null until initializeGame assigns it, and replaced by a fresh instance on reset, so every
	 * handler must run after initializeGame.
	 */
	private Soccer5Game _game = null;
	
	// Game tick sender
	private Timer _gameTickSenderTimer = null;
	/**
	 * Both this field and its Timer are null while no ticker runs. They are rebuilt each time
	 * because Timer.schedule rejects a cancelled Timer and a TimerTask that was already scheduled.
	 */
	private GameTickSender _gameTickSender = null;
	
	// Message sender for the TortadorPanels
	private Timer _messageSenderTimer= null;
	/**
	 * Same lifecycle as the ticker pair: null when idle and recreated by initializeMessageSender
	 * after every clean.
	 */
	private MessageSender _messageSender = null;

	/**
	 * Volatile because onAteneButtonAlarm sets it on the main thread while MessageSender reads and
	 * clears it on the Timer thread.
	 */
	private volatile boolean _alarm = false;
	
	// Timeout dialog
	private AlertDialog _timeoutDialog = null;
	private TextView _timeoutTextView = null;
	/**
	 * Created with the no-argument constructor while the activity is built, so it posts to the
	 * main thread's Looper and the countdown runnable may touch views.
	 */
	private Handler _timeoutUIHandler = new Handler();
	/**
	 * Posted 500 ms after the timeout dialog opens, then reposts itself every 1000 ms. It shows
	 * the value before stepping it down, so between runs the game's timeout is one below what is
	 * shown. It reads _timeoutTextView, which is set only in the TimeoutStartedEvent handler. It
	 * keeps running until a TimeoutOver, TimeoutStopped or TimeoutCanceled event, or onDestroy,
	 * removes it.
	 */
	private Runnable _timeoutThread = new Runnable() {
	    public void run() {
	    	_timeoutTextView.setText(Integer.toString(_game.getTimeout()));
	        _timeoutUIHandler.postDelayed(this, 1000);        
	        _game.stepDownTimeout();
	    }
	};
	
	@Override
	protected void onDestroy() {
		// Both timers and the pending countdown are stopped before the activity goes away, so no
		// task keeps posting work or updating the dialog's view afterwards.
		cleanGameTickSender();
		cleanMessageSender();
		_timeoutUIHandler.removeCallbacks(_timeoutThread);

		super.onDestroy();
	}
	
	@Override
	protected void initializeLabels() {
		// Each label takes its text from a string resource; the home and guest sides use the same
		// strings except for the score labels.
		TextView timeoutLabel = (TextView) findViewById(R.id.ateneTextViewLocaliTimeoutLabel);
		timeoutLabel.setText(getResources().getString(R.string.soccer_5_time_out));
		
		Button startTimeoutButton = (Button) findViewById(R.id.ateneButtonLocaliStartTimeout);
		startTimeoutButton.setText(getResources().getString(R.string.soccer_5_call_time_out));

		TextView playTimeNowLabel = (TextView) findViewById(R.id.ateneTextViewTempoDiGiocoOraLabel);
		playTimeNowLabel.setText(getResources().getString(R.string.tempo_di_gioco_ora));
		
		TextView timeoutGuestLabel = (TextView) findViewById(R.id.ateneTextViewOspitiTimeoutLabel);
		timeoutGuestLabel.setText(getResources().getString(R.string.soccer_5_time_out));
		
		Button startTimeoutGuestButton = (Button) findViewById(R.id.ateneButtonOspitiStartTimeout);
		startTimeoutGuestButton.setText(getResources().getString(R.string.soccer_5_call_time_out));
		
		TextView scoreLabel = (TextView) findViewById(R.id.ateneTextViewLocaliScoreLabel);
		scoreLabel.setText(getResources().getString(R.string.in));
		
		TextView scoreGuestLabel = (TextView) findViewById(R.id.ateneTextViewOspitiScoreLabel);
		scoreGuestLabel.setText(getResources().getString(R.string.out));
		
		TextView foulsLabel = (TextView) findViewById(R.id.ateneTextViewLocaliFalliSetLabel);
		foulsLabel.setText(getResources().getString(R.string.soccer_5_fouls));
		
		TextView foulsGuestLabel = (TextView) findViewById(R.id.ateneTextViewOspitiFalliSetLabel);
		foulsGuestLabel.setText(getResources().getString(R.string.soccer_5_fouls));
		
		TextView quarterLabel = (TextView) findViewById(R.id.ateneTextViewPeriodoLabel);
		quarterLabel.setText(getResources().getString(R.string.soccer_5_quarter));
	}
	
	@Override
	protected void initializeGame() {
		// We create the Game instance
		_game = new Soccer5Game();
		// Shows the new game's starting clock before any button is pressed.
		updateTime();
	}
	
	@Override
	protected void initializeVisibility() {
		// If there are no timeouts then we hide the timeout controls, otherwise 
		// we show them
		Soccer5Settings settings =_game.getSettings();
		// Sums the per-quarter timeout limits: a map of {1:1, 2:1, 3:0, 4:0} gives 2 and shows the
		// controls, while an empty map or all zeros gives 0 and hides them. The extra-time limit
		// is not part of this sum.
		HashMap<Integer, Integer> maxTimeoutsForEachQuarter = settings.getMaxTimeoutsForEachQuarter();
		int countTimeouts = 0;
		for(Map.Entry<Integer, Integer> entry: maxTimeoutsForEachQuarter.entrySet())
			countTimeouts += entry.getValue();

		// Home and guest controls are switched together on the same total, so the two sides are
		// always both visible or both hidden.
		if (countTimeouts == 0 ) {
			hideControl(R.id.ateneTextViewLocaliTimeout);
			hideControl(R.id.ateneTextViewLocaliTimeoutLabel);
			hideControl(R.id.ateneButtonLocaliTimeoutPlus);
			hideControl(R.id.ateneButtonLocaliTimeoutMinus);
		}
		else {
			showControl(R.id.ateneTextViewLocaliTimeout);
			showControl(R.id.ateneTextViewLocaliTimeoutLabel);
			showControl(R.id.ateneButtonLocaliTimeoutPlus);
			showControl(R.id.ateneButtonLocaliTimeoutMinus);
		}
			

		if (countTimeouts == 0) {
			hideControl(R.id.ateneTextViewOspitiTimeout);
			hideControl(R.id.ateneTextViewOspitiTimeoutLabel);
			hideControl(R.id.ateneButtonOspitiTimeoutPlus);
			hideControl(R.id.ateneButtonOspitiTimeoutMinus);
		}
		else {
			showControl(R.id.ateneTextViewOspitiTimeout);
			showControl(R.id.ateneTextViewOspitiTimeoutLabel);
			showControl(R.id.ateneButtonOspitiTimeoutPlus);
			showControl(R.id.ateneButtonOspitiTimeoutMinus);
		}
	}

	@Override
	public void onAteneButtonPlay(View view) {
		super.onAteneButtonPlay(view);
		
		// Only starts the game. Disabling the adjust buttons and starting the two timers is left
		// to the GameStartedEvent handler.
		_game.start();
	}
	
	@Override
	public void onAteneButtonPause(View view) {
		super.onAteneButtonPause(view);
		
		// The timers are cancelled before stop(), so no further tick steps the clock down and no
		// periodic message goes out once the pause is handled.
		cleanGameTickSender();
		cleanMessageSender();

		_game.stop();
	}

	@Override
	public void onAteneButtonSettings(View view) {
		super.onAteneButtonSettings(view);
		
		showSettingsActivity();
	}
	
	@Override
	public void onAteneButtonSync(View view) {
		super.onAteneButtonSync(view);
		
		try {
			// Takes one message snapshot and sends it to every panel. Any exception is swallowed,
			// which also ends the loop, so panels after a failing one miss this sync.
			TortadorMessage message = _game.getMessage();
			for(Map.Entry<String, TortadorPanel> kv :  Globals.TortadorPanels.entrySet()) {
				TortadorPanel tortadorPanel = kv.getValue();
				tortadorPanel.sendMessage(message);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onAteneButtonReset(View view) {
		super.onAteneButtonReset(view);
		
		// A reset during play needs a confirmation; otherwise it happens at once. Both paths build
		// a new Soccer5Game from the current settings object so the configured values survive,
		// then redraw every field and re-enable Settings.
		if (_game.isPlaying()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(getResources().getString(R.string.reset_game_question));
		
			builder.setNegativeButton(getResources().getString(R.string.no), null);
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					Soccer5Settings settings =_game.getSettings();
					// The timer tasks read the _game field on every run, so any ticker or sender
					// still scheduled acts on this new instance from here on.
					_game = new Soccer5Game(settings);

					updateHomeTimeouts();
					updateTime();
					updateGuestTimeouts();
					updateHomeScore();
					updateGuestScore();
					updateHomeFouls();
					updateQuarters();
					updateGuestFouls();
					enableToolbarButton(R.id.ateneButtonSettings);
				}
			});
		
			builder.create().show();
		} else {
			// We create the Game instance
			Soccer5Settings settings =_game.getSettings();
			_game = new Soccer5Game(settings);

			updateHomeFouls();
			updateHomeTimeouts();
			updateTime();
			updateGuestTimeouts();
			updateHomeScore();
			updateGuestScore();
			updateHomeFouls();
			updateQuarters();
			updateGuestFouls();
			enableToolbarButton(R.id.ateneButtonSettings);
		}
	}

	@Override
	public void onAteneButtonAlarm(View view) {
		super.onAteneButtonAlarm(view);
		
		// Before the game starts, the buzzer is sent directly from this click handler. Each panel
		// gets the sound message three times 200 ms apart, then the silence message three times.
		// With two panels that is 4 × 400 ms ≈ 1.6 s of sleeping on the main thread. Once the game
		// has started, the flag is set instead and the next MessageSender run carries it.
		if (!_game.isStarted()) {
			TortadorMessage message = _game.getMessage();
			// The duration is narrowed to a byte, so only values in 0..127 arrive unchanged.
			message.setSound((byte)_game.getSettings().getBuzzerSoundDuration());
			for(Map.Entry<String, TortadorPanel> kv :  Globals.TortadorPanels.entrySet()) {
				TortadorPanel tortadorPanel = kv.getValue();
				tortadorPanel.sendMessage(message);
				try {Thread.sleep(200);	} catch (Exception e) {}; 
				tortadorPanel.sendMessage(message);
				try {Thread.sleep(200);	} catch (Exception e) {}; 
				tortadorPanel.sendMessage(message);
			}
			// The same message object is reused with the sound cleared so the panels get an
			// explicit silence after the buzzer.
			message.setSound((byte)0);
			for(Map.Entry<String, TortadorPanel> kv :  Globals.TortadorPanels.entrySet()) {
				TortadorPanel tortadorPanel = kv.getValue();
				tortadorPanel.sendMessage(message);
				try {Thread.sleep(200);	} catch (Exception e) {}; 
				tortadorPanel.sendMessage(message);
				try {Thread.sleep(200);	} catch (Exception e) {}; 
				tortadorPanel.sendMessage(message);
			}
		} else
			_alarm = true;
	}

	@Override
	public void onAteneButtonMinutiPlus(View view) {
		super.onAteneButtonMinutiPlus(view);
		
		// Clock adjustments change the game first and then redraw; any limit on the value is left
		// to Soccer5Game.
		_game.stepUpMinutes();
		updateTime();
	}

	@Override
	public void onAteneButtonMinutiMinus(View view) {
		super.onAteneButtonMinutiMinus(view);
		
		_game.stepDownMinutes();
		updateTime();
	}

	@Override
	public void onAteneButtonSecondiPlus(View view) {
		super.onAteneButtonSecondiPlus(view);
		
		_game.stepUpSeconds();
		updateTime();
	}

	@Override
	public void onAteneButtonSecondiMinus(View view) {
		super.onAteneButtonSecondiMinus(view);
		
		_game.stepDownSeconds();
		updateTime();
	}

	@Override
	public void onAteneButtonLocaliTimeoutPlus(View view) {
		super.onAteneButtonLocaliTimeoutPlus(view);
		
		// In every team call here, true means the home (Locali) side and false the guest (Ospiti)
		// side, matching the getTimeouts(true/false) reads in the update methods.
		_game.stepUpTimeouts(true);
		updateHomeTimeouts();
	}

	@Override
	public void onAteneButtonLocaliTimeoutMinus(View view) {
		super.onAteneButtonLocaliTimeoutMinus(view);
		
		_game.stepDownTimeouts(true);
		updateHomeTimeouts();
	}

	@Override
	public void onAteneButtonLocaliStartTimeout(View view) {
		super.onAteneButtonLocaliStartTimeout(view);
		
		// The timers are stopped so the match clock freezes during the timeout. The same twenty
		// buttons are re-enabled only by the TimeoutStopped and TimeoutCanceled handlers.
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

		// The countdown shown in the dialog is then driven by _timeoutThread on the main thread,
		// not by the cancelled ticker.
		_game.startTimeout(true);
	}

	@Override
	public void onAteneButtonOspitiTimeoutPlus(View view) {
		super.onAteneButtonOspitiTimeoutPlus(view);
		
		_game.stepUpTimeouts(false);
		updateGuestTimeouts();
	}

	@Override
	public void onAteneButtonOspitiTimeoutMinus(View view) {
		super.onAteneButtonOspitiTimeoutMinus(view);
		
		_game.stepDownTimeouts(false);
		updateGuestTimeouts();
	}

	@Override
	public void onAteneButtonOspitiStartTimeout(View view) {
		super.onAteneButtonOspitiStartTimeout(view);
		
		// Same sequence as the home timeout, apart from the final argument that marks the guest
		// team.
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

	@Override
	public void onAteneButtonLocaliScorePlus(View view) {
		super.onAteneButtonLocaliScorePlus(view);
		
		// Score, foul and quarter buttons all follow the same pattern: step the game value, then
		// redraw only the affected field.
		_game.stepUpScore(true);
		updateHomeScore();
	}

	@Override
	public void onAteneButtonLocaliScoreMinus(View view) {
		super.onAteneButtonLocaliScoreMinus(view);
		
		_game.stepDownScore(true);
		updateHomeScore();
	}

	@Override
	public void onAteneButtonOspitiScorePlus(View view) {
		super.onAteneButtonOspitiScorePlus(view);
		
		_game.stepUpScore(false);
		updateGuestScore();
	}

	@Override
	public void onAteneButtonOspitiScoreMinus(View view) {
		super.onAteneButtonOspitiScoreMinus(view);
		
		_game.stepDownScore(false);
		updateGuestScore();
	}

	@Override
	public void onAteneButtonLocaliFalliSetPlus(View view) {
		super.onAteneButtonLocaliFalliSetPlus(view);
		
		_game.stepUpFouls(true);
		updateHomeFouls();
	}

	@Override
	public void onAteneButtonLocaliFalliSetMinus(View view) {
		super.onAteneButtonLocaliFalliSetMinus(view);
		
		_game.stepDownFouls(true);
		updateHomeFouls();
	}

	@Override
	public void onAteneButtonOspitiFalliSetPlus(View view) {
		super.onAteneButtonOspitiFalliSetPlus(view);
		
		_game.stepUpFouls(false);
		updateGuestFouls();
	}

	@Override
	public void onAteneButtonOspitiFalliSetMinus(View view) {
		super.onAteneButtonOspitiFalliSetMinus(view);
		
		_game.stepDownFouls(false);
		updateGuestFouls();
	}

	@Override
	public void onAteneButtonPeriodoPlus(View view) {
		super.onAteneButtonPeriodoPlus(view);
		
		_game.stepUpQuarter();
		updateQuarters();
	}

	@Override
	public void onAteneButtonPeriodoMinus(View view) {
		super.onAteneButtonPeriodoMinus(view);
		
		_game.stepDownQuarter();
		updateQuarters();
	}

	// What to do when the game is started.
	public void onEventMainThread(GameStartedEvent event) {
		// We disable the minutes/seconds/quarter adjust buttons
		disableConsoleButton(R.id.ateneButtonMinutiPlus);
		// While the clock runs, time and quarter cannot be edited, and each side's timeout +/-
		// pair is swapped for its call-timeout button.
		disableConsoleButton(R.id.ateneButtonMinutiMinus);
		disableConsoleButton(R.id.ateneButtonSecondiPlus);
		disableConsoleButton(R.id.ateneButtonSecondiMinus);
		disableConsoleButton(R.id.ateneButtonPeriodoPlus);
		disableConsoleButton(R.id.ateneButtonPeriodoMinus);
		
		hideControl(R.id.ateneButtonLocaliTimeoutPlus);
		hideControl(R.id.ateneButtonLocaliTimeoutMinus);
		
		showControl(R.id.ateneButtonLocaliStartTimeout);
		// The call-timeout button is shown but enabled only while the game says that team may
		// still call one.
		if(!_game.canCallTimeout(true))
			disableConsoleButton(R.id.ateneButtonLocaliStartTimeout);
		else
			enableConsoleButton(R.id.ateneButtonLocaliStartTimeout);
		
		hideControl(R.id.ateneButtonOspitiTimeoutPlus);
		hideControl(R.id.ateneButtonOspitiTimeoutMinus);
		
		showControl(R.id.ateneButtonOspitiStartTimeout);
		if(!_game.canCallTimeout(false))
			disableConsoleButton(R.id.ateneButtonOspitiStartTimeout);
		else
			enableConsoleButton(R.id.ateneButtonOspitiStartTimeout);

		// The ticker fires every 1000 ms and the sender every 400 ms, so each clock second the
		// panels get two or three messages.
		initializeGameTickSender();
		initializeMessageSender();
	}
	
	// What to do when the game is stopped.
	public void onEventMainThread(GameStoppedEvent event) {
		// We enable the minutes/seconds adjust buttons
		enableConsoleButton(R.id.ateneButtonMinutiPlus);
		enableConsoleButton(R.id.ateneButtonMinutiMinus);
		enableConsoleButton(R.id.ateneButtonSecondiPlus);
		enableConsoleButton(R.id.ateneButtonSecondiMinus);
		// In extra time the quarter buttons stay disabled even when stopped; otherwise they come
		// back along with the clock buttons.
		if (_game.isInExtraTime()) {
			disableConsoleButton(R.id.ateneButtonPeriodoPlus);
			disableConsoleButton(R.id.ateneButtonPeriodoMinus);
		}
		else {
			enableConsoleButton(R.id.ateneButtonPeriodoPlus);
			enableConsoleButton(R.id.ateneButtonPeriodoMinus);
		}
		
		showControl(R.id.ateneButtonLocaliTimeoutPlus);
		showControl(R.id.ateneButtonLocaliTimeoutMinus);
		
		hideControl(R.id.ateneButtonLocaliStartTimeout);
		
		showControl(R.id.ateneButtonOspitiTimeoutPlus);
		showControl(R.id.ateneButtonOspitiTimeoutMinus);
		
		hideControl(R.id.ateneButtonOspitiStartTimeout);
		
		// The stopped state is pushed three times per panel, 200 ms apart, from the main thread,
		// because the periodic sender is no longer running. That is about 400 ms of blocking per
		// panel.
		TortadorMessage message = _game.getMessage();
		for(Map.Entry<String, TortadorPanel> kv :  Globals.TortadorPanels.entrySet()) {
			TortadorPanel tortadorPanel = kv.getValue();
			tortadorPanel.sendMessage(message);
			try {Thread.sleep(200);	} catch (Exception e) {}; 
			tortadorPanel.sendMessage(message);
			try {Thread.sleep(200);	} catch (Exception e) {}; 
			tortadorPanel.sendMessage(message);
		}
		
		// Redraws the clock so the console matches the value just sent to the panels.
		updateTime();
	}

	// What to do when the timeout is started.
	public void onEventMainThread(TimeoutStartedEvent event) {
		Resources res = getResources();
		String title;
		// The dialog title names which team called the timeout, taken from the event.
		if (event.isHomeTimeout()) 
			title = res.getString(R.string.soccer_5_in_timeout);
		else
			title = res.getString(R.string.soccer_5_out_timeout);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons can close the dialog and restart the game.
		builder.setCancelable(false);
		builder.setTitle(title);
		TextView tv = new TextView(this);
		// The digital font is loaded from assets each time a dialog is built.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
		tv.setTypeface(font);
		tv.setTextSize(160.0f);
		tv.setTextColor(Color.RED);
		tv.setGravity(Gravity.CENTER);
		// Stored so _timeoutThread can update this view while the dialog is open.
		_timeoutTextView = tv;
		builder.setView(tv);
		tv.setText(Integer.toString(_game.getTimeout()));
		builder.setPositiveButton(res.getString(R.string.soccer_5_ok_teams_on_the_field), new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Both buttons restart the game after ending the timeout. OK goes through
				// stopTimeout and Cancel through cancelTimeout, and only the stopped path's
				// handler redraws that team's timeout count.
				_game.stopTimeout();
				_game.start();
			} 
		});
		builder.setNegativeButton(res.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				_game.cancelTimeout();
				_game.start();
			} 
		});
		_timeoutDialog = builder.create();
		_timeoutDialog.show();
		// The first countdown step runs 500 ms after the dialog appears, then once a second.
		_timeoutUIHandler.postDelayed(_timeoutThread, 500);
		
		// The timeout state is sent three times per panel because the periodic sender was
		// cancelled when the timeout started.
		TortadorMessage message = _game.getMessage();
		for(Map.Entry<String, TortadorPanel> kv :  Globals.TortadorPanels.entrySet()) {
			TortadorPanel tortadorPanel = kv.getValue();
			tortadorPanel.sendMessage(message);
			try {Thread.sleep(200);	} catch (Exception e) {}; 
			tortadorPanel.sendMessage(message);
			try {Thread.sleep(200);	} catch (Exception e) {}; 
			tortadorPanel.sendMessage(message);
		}
		
		updateTime();
	}
	
	// What to do when the timeout is over.
	public void onEventMainThread(TimeoutOverEvent event) {
		// Stops the countdown and redraws the calling team's count. The dialog stays open and the
		// console buttons stay disabled; only the TimeoutStopped and TimeoutCanceled handlers
		// re-enable them.
		_timeoutUIHandler.removeCallbacks(_timeoutThread);

		if (event.isHomeTimeout())
			updateHomeTimeouts();
		else
			updateGuestTimeouts();
	}

	// What to do when the timeout is stopped.
	public void onEventMainThread(TimeoutStoppedEvent event) {
		// Ends the countdown before redrawing, so the runnable cannot step the timeout after it is
		// stopped.
		_timeoutUIHandler.removeCallbacks(_timeoutThread);
		
		if (event.isHomeTimeout())
			updateHomeTimeouts();
		else
			updateGuestTimeouts();
		
		// Re-enables exactly the twenty buttons that the start-timeout handlers disabled.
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

	// What to do when the timeout is canceled.
	public void onEventMainThread(TimeoutCanceledEvent event) {
		// Unlike the stopped case, no timeout count is redrawn here.
		_timeoutUIHandler.removeCallbacks(_timeoutThread);
		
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

	// What to do when the quarter is over.
	public void onEventMainThread(QuarterOverEvent event) {
		// The clock ticker stops at once, but the message sender keeps running through the 1000 ms
		// buzzer pause. At a 400 ms period it can push two or three messages while the game's
		// sound is enabled, and only then is it cancelled and the sound turned off.
		cleanGameTickSender();
		if (event.isBuzzerEnabled()) {
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
			// This sleep runs on the main thread, so the console does not respond for that second.
			try {Thread.sleep(1000);} catch (Exception e) {};
		}
		cleanMessageSender();
		_game.disableSound();

		Resources res = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(res.getString(R.string.soccer_5_interval_score));
		builder.setTitle(res.getString(R.string.soccer_5_interval_question));
		TextView tv = new TextView(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
		tv.setTypeface(font);
		tv.setTextSize(100.0f);
		tv.setTextColor(Color.RED);
		tv.setGravity(Gravity.CENTER);
		// Uses the activity's locale: a 3 and 2 score shows as "3-2".
		String score = String.format(_locale, "%d-%d", event.getHomeScore(), event.getGuestScore());
		tv.setText(score);
		builder.setView(tv);
		builder.setPositiveButton(res.getString(R.string.soccer_5_yes_teams_on_the_field), new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				// Moves the game to the next quarter and redraws every field that this can change;
				// the timers are started again only by the next GameStartedEvent.
				_game.playNextQuarter();
				
				updateTime();
				updateQuarters();
				updateHomeFouls();
				updateHomeTimeouts();
				updateGuestFouls();
				updateGuestTimeouts();
			} 
		});
		
		builder.setNegativeButton(res.getString(R.string.soccer_5_no_end_game), new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				_game.end();
			} 
		});
		builder.create().show();
	}
	
	// What to do when the game is over.
	public void onEventMainThread(GameOverEvent event) {
		// Both clean methods check for null, so calling them here is harmless when the period-end
		// handler already stopped the timers.
		cleanGameTickSender();
	    cleanMessageSender();
	    endGame(event.getHomeScore(), event.getGuestScore());
	}

	public void onEventMainThread(LastQuarterOverEvent event) {
		cleanGameTickSender();
		if (event.isBuzzerEnabled()) {
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
			try {Thread.sleep(1000);} catch (Exception e) {};
		}
		cleanMessageSender();
		_game.disableSound();

		// Extra time is offered only when the event allows it and the scores are level: 2-2 asks,
		// while 3-2 or any result with extra time unsupported ends the game directly.
		if (event.isExtraTimeSupported() && event.getHomeScore() == event.getGuestScore()) {
			Resources res = getResources();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			// The message is the regular-time score line, a newline, then the extra-time question.
			String message = String.format("%s\n%s", res.getString(R.string.soccer_5_regular_time_score), res.getString(R.string.soccer_5_extra_time_question));
			builder.setMessage(message);
			builder.setTitle(res.getString(R.string.app_name));
			TextView tv = new TextView(this);
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
			tv.setTypeface(font);
			tv.setTextSize(100.0f);
			tv.setTextColor(Color.RED);
			tv.setGravity(Gravity.CENTER);
			String score = String.format(_locale, "%d-%d", event.getHomeScore(), event.getGuestScore());
			tv.setText(score);
			builder.setView(tv);
			builder.setPositiveButton(res.getString(R.string.soccer_5_yes_teams_on_the_field), new DialogInterface.OnClickListener()  {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();

					// Starts an extra-time period and redraws the fields it resets, quarter
					// included.
					_game.playExtraTime();
					updateTime();
					updateHomeFouls();
					updateHomeTimeouts();
					updateGuestFouls();
					updateGuestTimeouts();
					updateQuarters();
				} 
			});
			
			builder.setNegativeButton(res.getString(R.string.soccer_5_no_end_game), new DialogInterface.OnClickListener()  {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					_game.end();
				} 
			});
			builder.create().show();
		} else
			_game.end();
	}
	
	public void onEventMainThread(ExtraTimeOverEvent event) {
		// Same buzzer-then-clean sequence as at the end of a quarter.
		cleanGameTickSender();
		if (event.isBuzzerEnabled()) {
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
			try {Thread.sleep(1000);} catch (Exception e) {};
		}
		cleanMessageSender();
		_game.disableSound();
		// A winner after extra time ends the game; a tie offers another extra-time period through
		// the same playExtraTime path.
		if (event.getHomeScore() != event.getGuestScore())
			_game.end();
		else {
			Resources res = getResources();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			String message = String.format("%s\n%s", res.getString(R.string.soccer_5_extra_time_score), res.getString(R.string.soccer_5_extra_time_question));
			builder.setMessage(message);
			builder.setTitle(res.getString(R.string.app_name));
			TextView tv = new TextView(this);
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
			tv.setTypeface(font);
			tv.setTextSize(100.0f);
			tv.setTextColor(Color.RED);
			tv.setGravity(Gravity.CENTER);
			String score = String.format(_locale, "%d-%d", event.getHomeScore(), event.getGuestScore());
			tv.setText(score);
			builder.setView(tv);
			builder.setPositiveButton(res.getString(R.string.soccer_5_yes_teams_on_the_field), new DialogInterface.OnClickListener()  {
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
			
			builder.setNegativeButton(res.getString(R.string.soccer_5_no_end_game), new DialogInterface.OnClickListener()  {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					_game.end();
				} 
			});
			builder.create().show();
		}
	}

	public void onEventMainThread(LastMinuteEvent event) {
		// Cancels the ticker and schedules a new one with delay 0, so a tick fires at once and the
		// 1000 ms period restarts from this moment. The message sender is left as it is.
		cleanGameTickSender();
		initializeGameTickSender();
	}

	/**
	 * Reuses existing objects only while they are null. A second call without cleanGameTickSender
	 * in between would try to schedule a task that is already scheduled, which Timer.schedule
	 * rejects.
	 */
	private void initializeGameTickSender() {
		if (_gameTickSender == null)
			_gameTickSender = new GameTickSender();
		if (_gameTickSenderTimer == null)
			_gameTickSenderTimer = new Timer();
	
		_gameTickSenderTimer.schedule(_gameTickSender, 0, 1000);
	}
	
	/**
	 * The Timer thread only sends an empty message, so stepDownTime and the view update always run
	 * on the main thread.
	 */
	private Handler _gameTickSenderHandler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
			_game.stepDownTime();
			updateTime();
	    }
	};

	private void cleanGameTickSender() {
		if (_gameTickSenderTimer != null) {
			// cancel stops future runs, purge drops the cancelled task, and both references are
			// nulled so the next initialize call builds fresh objects. Safe to call when nothing
			// is scheduled.
			_gameTickSenderTimer.cancel();
			_gameTickSenderTimer.purge();
			_gameTickSenderTimer = null;
		}
		_gameTickSender = null;
	}
	
	/**
	 * Shows the final score; its single button closes the dialog and finishes the activity.
	 */
	private void endGame(int homeScore, int guestScore) {
		Resources res = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(res.getString(R.string.soccer_5_end_game_score));
		builder.setTitle(res.getString(R.string.app_name));
		TextView tv = new TextView(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
		tv.setTypeface(font);
		tv.setTextSize(100.0f);
		tv.setTextColor(Color.RED);
		tv.setGravity(Gravity.CENTER);
		String score = String.format(_locale, "%d-%d", homeScore, guestScore);
		tv.setText(score);
		builder.setView(tv);
		builder.setPositiveButton(res.getString(R.string.soccer_5_ok), new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				
				finish();
			} 
		});
		builder.create().show();
	}

	private void initializeMessageSender() {
		if (_messageSender == null)
			_messageSender = new MessageSender();
		if (_messageSenderTimer == null)
			_messageSenderTimer = new Timer();
	
		// Starts immediately and repeats every 400 ms on the Timer's own thread.
		_messageSenderTimer.schedule(_messageSender, 0, 400);
	}
	
	private void cleanMessageSender() {
		if (_messageSenderTimer != null) {
			_messageSenderTimer.cancel();
			_messageSenderTimer.purge();
			_messageSenderTimer = null;
		}
		_messageSender = null;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result other than RESULT_OK, leaves the settings unchanged.
        switch (requestCode) {
            case ShowSettingsRequestCode: {
                if (resultCode == RESULT_OK) {
                    // The saved settings come back under the keys sent by showSettingsActivity.
                    Soccer5Settings settings = _game.getSettings();
                    // Each value falls back to the current setting when the extra is missing, and
                    // the settings object is edited in place before reloadSettings applies it to
                    // the game.
                    settings.setQuarters(data.getIntExtra("SOCCER_5_QUARTERS", settings.getQuarters()));
                    settings.setQuarterDuration(data.getIntExtra("SOCCER_5_QUARTER_DURATION", settings.getQuarterDuration()));
                    settings.setExtraTime(data.getBooleanExtra("SOCCER_5_EXTRA_TIME", settings.isExtraTime()));
                    settings.setExtraTimeDuration(data.getIntExtra("SOCCER_5_EXTRA_TIME_DURATION", settings.getExtraTimeDuration()));
                    HashMap<Integer, Integer> maxTimeoutsForEachQuarter = settings.getMaxTimeoutsForEachQuarter();
                    // The per-quarter map is rebuilt only for quarters 1..getQuarters(), read
                    // after the quarter count was updated. Going from 4 to 2 quarters leaves only
                    // keys 1 and 2, and a missing per-quarter extra becomes 0 rather than the old
                    // value.
                    maxTimeoutsForEachQuarter.clear();
                    for (int quarter = 1; quarter <= settings.getQuarters(); quarter++) {
                        String key = String.format(_locale, "%s_%d", "SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER", quarter);
                        maxTimeoutsForEachQuarter.put(quarter, data.getIntExtra(key, 0));
                    }
                    settings.setMaxTimeoutsInExtraTime(data.getIntExtra("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME", settings.getMaxTimeoutsInExtraTime()));
                    settings.setTimeoutDuration(data.getIntExtra("SOCCER_5_TIMEOUT_DURATION", settings.getTimeoutDuration()));
                    settings.setFoulsBonus(data.getBooleanExtra("SOCCER_5_FOULS_BONUS", settings.getFoulsBonus()));
                    settings.setFoulsBonusForEachQuarter(data.getIntExtra("SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER", settings.getFoulsBonusForEachQuarter()));
                    settings.setEndQuarterBuzzerSound(data.getBooleanExtra("SOCCER_5_END_QUARTER_BUZZER_SOUND", settings.isEndQuarterBuzzerSound()));
                    settings.setBuzzerSoundDuration(data.getIntExtra("SOCCER_5_BUZZER_SOUND_DURATION", settings.getBuzzerSoundDuration()));
                    _game.reloadSettings();
                    // Re-runs the show/hide check, since the timeout limits may now sum to zero or
                    // to a positive number.
                    initializeVisibility();
    				updateTime();
    				updateQuarters();
    				updateHomeTimeouts();
    				updateGuestTimeouts();
    				updateHomeFouls();
    				updateGuestFouls();
                }
                break;
            }
        }
    }

	private void showSettingsActivity() {
		// Every value is sent under the key that onActivityResult reads back.
		Soccer5Settings settings = _game.getSettings();

		Intent intent = new Intent(this, Soccer5SettingsActivity.class);
		intent.putExtra("SOCCER_5_QUARTERS", settings.getQuarters());
		intent.putExtra("SOCCER_5_QUARTER_DURATION", settings.getQuarterDuration());
		intent.putExtra("SOCCER_5_EXTRA_TIME", settings.isExtraTime());
		intent.putExtra("SOCCER_5_EXTRA_TIME_DURATION", settings.getExtraTimeDuration());
		
		HashMap<Integer, Integer> maxTimeoutsForEachQuarter = settings.getMaxTimeoutsForEachQuarter();
		for(Map.Entry<Integer, Integer> entry: maxTimeoutsForEachQuarter.entrySet()) {
			// One extra per map entry, keyed by quarter number: quarter 3 becomes
			// "SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER_3".
			String key = String.format(_locale, "%s_%d", "SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER", entry.getKey());
			intent.putExtra(key, entry.getValue());
		}
		
		intent.putExtra("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME", settings.getMaxTimeoutsInExtraTime());
		intent.putExtra("SOCCER_5_TIMEOUT_DURATION", settings.getTimeoutDuration());
		intent.putExtra("SOCCER_5_FOULS_BONUS", settings.getFoulsBonus());
		intent.putExtra("SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER", settings.getFoulsBonusForEachQuarter());
		
		intent.putExtra("SOCCER_5_END_QUARTER_BUZZER_SOUND", settings.isEndQuarterBuzzerSound());
		intent.putExtra("SOCCER_5_BUZZER_SOUND_DURATION", settings.getBuzzerSoundDuration());
		
		startActivityForResult(intent, ShowSettingsRequestCode);
	}
	
	/**
	 * Runs on the Timer thread and only signals the main-thread handler; it touches neither the
	 * game nor the views.
	 */
	class GameTickSender extends TimerTask {
		@Override
		public void run() {
			_gameTickSenderHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Runs on the Timer thread and reads _game from there. Catching every exception keeps one
	 * failed send from ending the run with an uncaught exception, which would terminate the
	 * Timer's thread.
	 */
	class MessageSender extends TimerTask {
		public void run() {
			try {
				TortadorMessage message = _game.getMessage();
				// The alarm flag is consumed once: only the next message carries sound 1, and
				// later runs send a fresh message without it.
				if (_alarm) {
					_alarm = false;
					message.setSound((byte)1);
				}
				for(Map.Entry<String, TortadorPanel> kv :  Globals.TortadorPanels.entrySet()) {
					TortadorPanel tortadorPanel = kv.getValue();
					tortadorPanel.sendMessage(message);
				}
			} catch (Exception e) {
			}			 
		}
	};
	
	private void updateTime() {
		TextView tv = (TextView) findViewById(R.id.ateneTextViewTempoDiGiocoOra);
		// Zero-padded minutes and seconds: 7 and 5 show as "07:05". No locale is passed, so the
		// default one applies.
		tv.setText(String.format("%02d:%02d", _game.getMinutes(), _game.getSeconds()));
	}
	
	private void updateGuestTimeouts() {
		TextView tv = (TextView) findViewById(R.id.ateneTextViewOspitiTimeout);
		// Each update method below redraws one field from the matching getter, true for the home
		// side and false for the guest side.
		tv.setText(Integer.toString(_game.getTimeouts(false)));
	}
	
	private void updateHomeTimeouts() {
		TextView tv = (TextView) findViewById(R.id.ateneTextViewLocaliTimeout);
		tv.setText(Integer.toString(_game.getTimeouts(true)));
	}

	private void updateHomeScore() {
		TextView tv = (TextView) findViewById(R.id.ateneTextViewLocaliScore);
		tv.setText(Integer.toString(_game.getScore(true)));
	}

	private void updateGuestScore() {
		TextView tv = (TextView) findViewById(R.id.ateneTextViewOspitiScore);
		tv.setText(Integer.toString(_game.getScore(false)));
	}

	private void updateHomeFouls() {
		TextView tv = (TextView) findViewById(R.id.ateneTextViewLocaliFalliSet);
		tv.setText(Integer.toString(_game.getFouls(true)));
	}

	private void updateGuestFouls() {
		TextView tv = (TextView) findViewById(R.id.ateneTextViewOspitiFalliSet);
		tv.setText(Integer.toString(_game.getFouls(false)));
	}

	private void updateQuarters() {
		TextView tv = (TextView) findViewById(R.id.ateneTextViewPeriodo);
		// Shows the game's current quarter number as returned by getQuarter.
		tv.setText(Integer.toString(_game.getQuarter()));
	}
}
