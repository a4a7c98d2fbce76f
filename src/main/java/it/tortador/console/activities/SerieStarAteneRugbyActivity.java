/*
 * Runs the rugby scoreboard console screen: it holds a RugbyGame, turns button presses into
 * changes to that game, and pushes the game's message to every panel in Globals.TortadorPanels.
 * When a GameStartedEvent arrives, two java.util.Timer threads start. One ticks each second and
 * hands work to a main-thread Handler that counts the clock down. The other broadcasts the current
 * message every 400 ms. Quarter-end, last-quarter and game-over events cancel those timers, and
 * may sound the buzzer, before showing score dialogs. Each cancelled timer and task is dropped to
 * null, so the next start builds fresh ones.
 */
package it.tortador.console.activities;

import android.app.Activity;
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
import android.widget.TextView;

import it.tortador.console.Globals;
import it.tortador.console.R;
import it.tortador.console.model.TortadorMessage;
import it.tortador.console.model.TortadorPanel;
import it.tortador.console.model.RugbyGame;
import it.tortador.console.model.RugbySettings;
import it.tortador.console.model.events.GameOverEvent;
import it.tortador.console.model.events.GameStartedEvent;
import it.tortador.console.model.events.GameStoppedEvent;
import it.tortador.console.model.events.LastQuarterOverEvent;
import it.tortador.console.model.events.QuarterOverEvent;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SerieStarAteneRugbyActivity extends GameActivity {

	private RugbyGame _game = null;
	/**
	 * Written on the UI thread by the alarm button and read then cleared on the message timer's
	 * thread, so it is volatile; it requests sound on exactly one broadcast.
	 */
	private volatile boolean _alarm = false;
	
	private Timer _gameTickSenderTimer = null;
	private GameTickSender _gameTickSender = null;
	/**
	 * Created with the activity, so handleMessage runs on the thread that built the activity;
	 * every tick therefore changes the game and the clock view off the timer thread.
	 */
	private final Handler _gameTickSenderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			_game.stepDownTime();
			updateTime();
		}
	};
	/**
	 * Runs on the Timer's own thread and only posts an empty message, leaving all game and view
	 * work to the handler.
	 */
	class GameTickSender extends TimerTask {
		@Override
		public void run() {
			_gameTickSenderHandler.sendEmptyMessage(0);
		}
	}

	private Timer _messageSenderTimer = null;
	private MessageSender _messageSender = null;

	/**
	 * Both timers are cancelled before super.onDestroy so no tick or broadcast fires against a
	 * destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		cleanGameTickSender();
		cleanMessageSender();
		super.onDestroy();
	}
	
	@Override
	protected void initializeLabels() {
		TextView textView = (TextView) findViewById(R.id.ateneTextViewTempoDiGiocoOraLabel);
		textView.setText(getResources().getString(R.string.tempo_di_gioco_ora));
		
		textView = (TextView) findViewById(R.id.ateneTextViewLocaliScoreLabel);
		textView.setText(getResources().getString(R.string.in));

		textView = (TextView) findViewById(R.id.ateneTextViewOspitiScoreLabel);
		textView.setText(getResources().getString(R.string.out));
		
		textView = (TextView) findViewById(R.id.ateneTextViewPeriodoLabel);
		textView.setText(getResources().getString(R.string.rugby_quarter));
	}

	/**
	 * A new game with default settings; the clock view is filled at once so it isn't blank before
	 * the first tick.
	 */
	@Override
	protected void initializeGame() {
		_game = new RugbyGame();
		updateTime();
	}

	@Override
	protected void initializeVisibility() {
		// Hides the timeout and falli-set widgets of both teams.
		hideControl(R.id.ateneTextViewLocaliTimeout);
		hideControl(R.id.ateneTextViewLocaliTimeoutLabel);
		hideControl(R.id.ateneButtonLocaliStartTimeout);
		hideControl(R.id.ateneButtonLocaliTimeoutPlus);
		hideControl(R.id.ateneButtonLocaliTimeoutMinus);

		hideControl(R.id.ateneTextViewOspitiTimeout);
		hideControl(R.id.ateneTextViewOspitiTimeoutLabel);
		hideControl(R.id.ateneButtonOspitiStartTimeout);
		hideControl(R.id.ateneButtonOspitiTimeoutPlus);
		hideControl(R.id.ateneButtonOspitiTimeoutMinus);

		hideControl(R.id.ateneTextViewLocaliFalliSet);
		hideControl(R.id.ateneTextViewLocaliFalliSetLabel);
		hideControl(R.id.ateneButtonLocaliFalliSetPlus);
		hideControl(R.id.ateneButtonLocaliFalliSetMinus);

		hideControl(R.id.ateneTextViewOspitiFalliSet);
		hideControl(R.id.ateneTextViewOspitiFalliSetLabel);
		hideControl(R.id.ateneButtonOspitiFalliSetPlus);
		hideControl(R.id.ateneButtonOspitiFalliSetMinus);
	}

	/**
	 * The tick and broadcast timers are not started here; they start when the GameStartedEvent
	 * handler runs.
	 */
	@Override
	public void onAteneButtonPlay(View v) {
		super.onAteneButtonPlay(v);
		
		_game.start();
	}

	/**
	 * Timers are cancelled before stop(), so no further tick can step the clock once pausing
	 * begins.
	 */
	@Override
	public void onAteneButtonPause(View v) {
		super.onAteneButtonPause(v);

		cleanGameTickSender();
		cleanMessageSender();

		_game.stop();
	}

	@Override
	public void onAteneButtonSettings(View v) {
		super.onAteneButtonSettings(v);
		
		showSettingsActivity();
	}

	@Override
	public void onAteneButtonSync(View v) {
		super.onAteneButtonSync(v);
		
		// Sends the current state once to each panel; any exception ends the loop silently, so
		// panels after a failing one get nothing.
		try{
			TortadorMessage tortadorMessage = _game.getMessage();
			Iterator<Map.Entry<String, TortadorPanel>> iterator = Globals.TortadorPanels.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, TortadorPanel> kv = iterator.next();
				TortadorPanel tortadorPanel = kv.getValue();
				tortadorPanel.sendMessage(tortadorMessage);
			}
		}catch (Exception e){
  
  		}

	}

	/**
	 * While a game is playing the reset asks for confirmation first; either path replaces the game
	 * with a fresh one built from the old settings, so scores, clock and quarter reset but
	 * configuration is kept.
	 */
	@Override
	public void onAteneButtonReset(View v) {
		super.onAteneButtonReset(v);
		
		if (_game.isPlaying()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(getResources().getString(R.string.reset_game_question));
			builder.setNegativeButton(getResources().getString(R.string.no), null);
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					RugbySettings settings = _game.getSettings();
					_game = new RugbyGame(settings);
					updateTime();
					updateHomeScore();
					updateGuestScore();
					updateQuarters();
					// Settings are re-enabled because a fresh game can be configured again.
					enableToolbarButton(R.id.ateneButtonSettings);
				}
			});
			builder.create().show();
		} else {
			RugbySettings settings = _game.getSettings();
			_game = new RugbyGame(settings);
			updateTime();
			updateHomeScore();
			updateGuestScore();
			updateQuarters();
			enableToolbarButton(R.id.ateneButtonSettings);
		}
	}

	/**
	 * When the game isn't started, no broadcast timer is running, so the buzzer is driven here
	 * directly; otherwise the flag is left for the next MessageSender run.
	 */
	@Override
	public void onAteneButtonAlarm(View v) {
		super.onAteneButtonAlarm(v);

		if (!_game.isStarted())
	    {
          TortadorMessage tortadorMessage = _game.getMessage();
          // The byte sent is the configured buzzer duration cast to byte, so values above 127 wrap
          // around.
          tortadorMessage.setSound((byte)_game.getSettings().getBuzzerSoundDuration());

          // Each panel gets the message three times, 200 ms apart; this runs on the UI thread, so
          // with two panels each pass blocks about 800 ms and both passes about 1.6 s.
          Iterator<Map.Entry<String, TortadorPanel>> iterator = Globals.TortadorPanels.entrySet().iterator();
          while (iterator.hasNext()) {
             Map.Entry<String, TortadorPanel> kv = iterator.next();
             TortadorPanel tortadorPanel = kv.getValue();

             tortadorPanel.sendMessage(tortadorMessage);
             try{Thread.sleep(200);}catch (Exception e){}

             tortadorPanel.sendMessage(tortadorMessage);
             try{Thread.sleep(200);}catch (Exception e){}

             tortadorPanel.sendMessage(tortadorMessage);
          }

          // Ensure that the buzzer is switched off
          tortadorMessage.setSound((byte)0);
          iterator = Globals.TortadorPanels.entrySet().iterator();
          while (iterator.hasNext()) {
             Map.Entry<String, TortadorPanel> kv = iterator.next();
             TortadorPanel tortadorPanel = kv.getValue();

             tortadorPanel.sendMessage(tortadorMessage);
             try{Thread.sleep(200);}catch (Exception e){}

             tortadorPanel.sendMessage(tortadorMessage);
             try{Thread.sleep(200);}catch (Exception e){}

             tortadorPanel.sendMessage(tortadorMessage);
          }

		}
		else
		{
			_alarm = true;
		}
	}

	/**
	 * Clock and quarter steppers are disabled by the GameStartedEvent handler while running, so
	 * these normally act only on a stopped game.
	 */
	@Override
	public void onAteneButtonMinutiPlus(View v) {
		super.onAteneButtonMinutiPlus(v);

		_game.stepUpMinutes();
		updateTime();
	}

	@Override
	public void onAteneButtonMinutiMinus(View v) {
		super.onAteneButtonMinutiMinus(v);
		
		_game.stepDownMinutes();
		updateTime();
	}

	@Override
	public void onAteneButtonSecondiPlus(View v) {
		super.onAteneButtonSecondiPlus(v);
		
		_game.stepUpSeconds();
		updateTime();
	}

	@Override
	public void onAteneButtonSecondiMinus(View v) {
		super.onAteneButtonSecondiMinus(v);
		
		_game.stepDownSeconds();
		updateTime();
	}

	/**
	 * true selects the home team and false the guest team in every score call.
	 */
	@Override
	public void onAteneButtonLocaliScorePlus(View v) {
		super.onAteneButtonLocaliScorePlus(v);
		
		_game.stepUpScore(true);
		updateHomeScore();
	}

	@Override
	public void onAteneButtonLocaliScoreMinus(View v) {
		super.onAteneButtonLocaliScoreMinus(v);
		
		_game.stepDownScore(true);
		updateHomeScore();
	}

	@Override
	public void onAteneButtonOspitiScorePlus(View v) {
		super.onAteneButtonOspitiScorePlus(v);
		
		_game.stepUpScore(false);
		updateGuestScore();
	}

	@Override
	public void onAteneButtonOspitiScoreMinus(View v) {
		super.onAteneButtonOspitiScoreMinus(v);
		
		_game.stepDownScore(false);
		updateGuestScore();
	}

	@Override
	public void onAteneButtonPeriodoPlus(View v) {
		super.onAteneButtonPeriodoPlus(v);

		_game.stepUpQuarter();
		updateQuarters();
	}

	@Override
	public void onAteneButtonPeriodoMinus(View v) {
		super.onAteneButtonPeriodoMinus(v);
			
		_game.stepDownQuarter();
		updateQuarters();
	}
	
	/**
	 * Locks the clock and quarter steppers for the run, then starts the second tick (immediate)
	 * and the broadcast (after 1 s).
	 */
	public void onEventMainThread(GameStartedEvent event) {
		
		disableConsoleButton(R.id.ateneButtonMinutiPlus);
		disableConsoleButton(R.id.ateneButtonMinutiMinus);
		disableConsoleButton(R.id.ateneButtonSecondiPlus);
		disableConsoleButton(R.id.ateneButtonSecondiMinus);
		disableConsoleButton(R.id.ateneButtonPeriodoPlus);
		disableConsoleButton(R.id.ateneButtonPeriodoMinus);
		
		initializeGameTickSender();
		initializeMessageSender();
	}
	
	/**
	 * Restores the steppers and sends the stopped state three times per panel, 200 ms apart, since
	 * no broadcast timer is left to keep panels in step.
	 */
	public void onEventMainThread(GameStoppedEvent event) {
		enableConsoleButton(R.id.ateneButtonMinutiPlus);
		enableConsoleButton(R.id.ateneButtonMinutiMinus);
		enableConsoleButton(R.id.ateneButtonSecondiPlus);
		enableConsoleButton(R.id.ateneButtonSecondiMinus);
		enableConsoleButton(R.id.ateneButtonPeriodoPlus);
		enableConsoleButton(R.id.ateneButtonPeriodoMinus);
		
		TortadorMessage tortadorMessage = _game.getMessage();

		Iterator<Map.Entry<String, TortadorPanel>> iterator = Globals.TortadorPanels.entrySet().iterator();
		while (iterator.hasNext()) {

			Map.Entry<String,TortadorPanel> kv = iterator.next();
			TortadorPanel tortadorPanel = kv.getValue();

			tortadorPanel.sendMessage(tortadorMessage);
			try{Thread.sleep(200);}catch (Exception e){}

			tortadorPanel.sendMessage(tortadorMessage);
			try{Thread.sleep(200);}catch (Exception e){}

			tortadorPanel.sendMessage(tortadorMessage);
		}
		
		updateTime();
	}
	
	/**
	 * The tick is stopped first so the clock freezes at zero, but the broadcaster keeps running
	 * through the one-second pause; messages it builds in that window are made after enableSound.
	 * Only then is it cancelled and sound turned off.
	 */
	public void onEventMainThread(QuarterOverEvent event) {		
		
		cleanGameTickSender();
		
		if (event.isBuzzerEnabled()) {
			_game.enableSound();
			
			_soundManager.play(_soundBuzzer);
			try{Thread.sleep(1000);}catch (Exception e){}
		}
		
		cleanMessageSender();
		_game.disableSound();
		
		Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must either start the next quarter or end the game.
		builder.setCancelable(false);
		builder.setMessage( resources.getString(R.string.rugby_interval_score) );
		builder.setTitle( resources.getString(R.string.rugby_interval_question) );

		TextView textView = new TextView(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
		textView.setTypeface(font);
		textView.setTextSize(100);
		textView.setTextColor(Color.RED);
		textView.setGravity(Gravity.CENTER);
		// Shows the interval score, e.g. home 12 and guest 7 give "12-7".
		String text = String.format(_locale, "%d-%d", event.getHomeScore(), event.getGuestScore());
		textView.setText(text);
		builder.setView(textView);

		builder.setPositiveButton(resources.getString(R.string.rugby_yes_teams_on_the_field), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				dialog.dismiss();
				// playNextQuarter only resets game state; timers restart only when a later
				// GameStartedEvent arrives.
				_game.playNextQuarter();
				updateTime();
				updateQuarters();
			}  
		});  

		builder.setNegativeButton(resources.getString(R.string.rugby_no_end_game), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				dialog.dismiss();
				_game.end();
			}  
		});

		AlertDialog alert = builder.create();  
		alert.show();
	}
	
	/**
	 * Both timers are cancelled before the final dialog so nothing ticks or broadcasts behind it.
	 */
	public void onEventMainThread(GameOverEvent event) {
		
		cleanGameTickSender();
		cleanMessageSender();
		
		endGame(event.getHomeScore(), event.getGuestScore());
	}
	
	/**
	 * Same buzzer sequence as the quarter end, but without asking: the game is ended directly.
	 */
	public void onEventMainThread(LastQuarterOverEvent event) {
		 		
		cleanGameTickSender();
		
		if (event.isBuzzerEnabled()) {
			_game.enableSound();
			
			_soundManager.play(_soundBuzzer);
			try{Thread.sleep(1000);}catch (Exception e){}
		}
		
		cleanMessageSender();
		_game.disableSound();
		
		_game.end();
	}

	/**
	 * A TimerTask can be scheduled only once and a cancelled Timer can't schedule again, so
	 * cleanGameTickSender must run between two starts; the nulls it leaves make these checks build
	 * new objects.
	 */
	private void initializeGameTickSender() {
		if (_gameTickSender == null) {
			_gameTickSender = new GameTickSender();
		}

		if (_gameTickSenderTimer == null) {
			_gameTickSenderTimer = new Timer();
		}
		
		// Fixed-delay schedule: first run immediately, then each 1000 ms after the last run.
		_gameTickSenderTimer.schedule(_gameTickSender, 0, 1000); // immediate start, 1 second period		
	}

	/**
	 * cancel stops the thread; purge drops queued tasks; nulling both fields lets the next start
	 * build fresh instances.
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
	 * Modal final-score dialog; its only button closes the activity, so no path leads back to this
	 * game.
	 */
	private void endGame(int homeScore, int guestScore) {
		Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage( resources.getString(R.string.rugby_end_game_score) );
		builder.setTitle( resources.getString(R.string.app_name) );

		TextView textView = new TextView(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
		textView.setTypeface(font);
		textView.setTextSize(100);
		textView.setTextColor(Color.RED);
		textView.setGravity(Gravity.CENTER);
		String text = String.format(_locale, "%d-%d", homeScore, guestScore);
		textView.setText(text);
		builder.setView(textView);

		builder.setPositiveButton(resources.getString(R.string.rugby_ok), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				dialog.dismiss();
				finish();
			}  
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void initializeMessageSender() {
		if (_messageSender == null) {
			_messageSender = new MessageSender();
		}

		if (_messageSenderTimer == null) {
			_messageSenderTimer = new Timer();
		}
		// First broadcast after 1000 ms, then every 400 ms.
		_messageSenderTimer.schedule(_messageSender, 1000, 400);		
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
	 * Request code matched in onActivityResult to recognise the settings screen's reply.
	 */
	private static final int ShowSettingsRequestCode = 100;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Only when settings returned RESULT_OK: the saved settings are read back under the keys
		// sent, and the time and quarter displays are refreshed.
		if (requestCode == ShowSettingsRequestCode  && resultCode == Activity.RESULT_OK) {			
			RugbySettings settings = _game.getSettings();
			settings.setQuarters(data.getIntExtra("RUGBY_QUARTERS", settings.getQuarters()));
			settings.setQuarterDuration(data.getIntExtra("RUGBY_QUARTER_DURATION", settings.getQuarterDuration()));
			settings.setEndQuarterBuzzerSound(data.getBooleanExtra("RUGBY_END_QUARTER_BUZZER_SOUND", settings.isEndQuarterBuzzerSound()));
			settings.setBuzzerSoundDuration(data.getIntExtra("RUGBY_BUZZER_SOUND_DURATION", settings.getBuzzerSoundDuration()));
			// The settings object is changed in place, so reloadSettings is needed for the game to
			// apply the new values to its clock and quarter.
			_game.reloadSettings();
			updateTime();
			updateQuarters();
		}
	}
	
	/**
	 * The extra keys here must match those read back in onActivityResult, or the old value is kept
	 * as the default.
	 */
	private void showSettingsActivity() {
		RugbySettings settings = _game.getSettings();
		
		Intent intent = new Intent(this, RugbySettingsActivity.class);
		intent.putExtra("RUGBY_QUARTERS", settings.getQuarters());
		intent.putExtra("RUGBY_QUARTER_DURATION", settings.getQuarterDuration());
		intent.putExtra("RUGBY_END_QUARTER_BUZZER_SOUND", settings.isEndQuarterBuzzerSound());
		intent.putExtra("RUGBY_BUZZER_SOUND_DURATION", settings.getBuzzerSoundDuration());

		startActivityForResult(intent, ShowSettingsRequestCode);
	}
	
	/**
	 * Zero-padded to two digits, e.g. 5 minutes 3 seconds shows "05:03".
	 */
	private void updateTime() {
	   TextView textView = (TextView)findViewById(R.id.ateneTextViewTempoDiGiocoOra);
	   textView.setText( String.format("%02d:%02d", _game.getMinutes(), _game.getSeconds()) );
	}
	
	private void updateHomeScore() {
	   TextView textView = (TextView)findViewById(R.id.ateneTextViewLocaliScore);
	   textView.setText(Integer.toString(_game.getScore(true)));
	}
	

	private void updateGuestScore() {
		TextView textView = (TextView)findViewById(R.id.ateneTextViewOspitiScore);
		textView.setText(Integer.toString(_game.getScore(false)));
	}
	
	private void updateQuarters() {
		TextView textView = (TextView)findViewById(R.id.ateneTextViewPeriodo);
		textView.setText(Integer.toString(_game.getQuarter()));
	}

	/**
	 * Runs on the Timer thread. The catch covers the whole body because an uncaught exception in a
	 * java.util.Timer task kills that timer's thread and stops all later broadcasts.
	 */
	class MessageSender extends TimerTask {

		@Override
		public void run() {
         
		   try{
            TortadorMessage tortadorMessage = _game.getMessage();

            // Clearing the flag before sending makes an alarm press sound on just this one
            // broadcast, with sound value 1.
            if (_alarm)
            {
             _alarm = false;
             tortadorMessage.setSound((byte)1);
            }

            Iterator<Map.Entry<String, TortadorPanel>> iterator = Globals.TortadorPanels.entrySet().iterator();
            while (iterator.hasNext()) {

               Map.Entry<String,TortadorPanel> kv = iterator.next();
               TortadorPanel tortadorPanel = kv.getValue();
               tortadorPanel.sendMessage(tortadorMessage);
         
		   	}
         }catch (Exception e){}
		}
	}
}
