/*
 * Runs a volley scoreboard screen: button handlers change a VolleyGame, helper methods copy its
 * values into TextViews, and handlers for game events switch which controls are usable and open
 * the set-over, game-over and timeout dialogs. While a game runs, two java.util.Timer threads work
 * side by side. One posts a tick each second to a main-thread Handler that advances the clock. The
 * other pushes the game's TortadorMessage to every panel in Globals.TortadorPanels every 400 ms.
 * Pausing, calling a timeout or ending a set cancels both timers, and the GameStartedEvent handler
 * creates them again.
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
import it.tortador.console.model.VolleyGame;
import it.tortador.console.model.VolleySettings;
import it.tortador.console.model.events.GameOverEvent;
import it.tortador.console.model.events.GameStartedEvent;
import it.tortador.console.model.events.GameStoppedEvent;
import it.tortador.console.model.events.LastSetOverEvent;
import it.tortador.console.model.events.SetOverEvent;
import it.tortador.console.model.events.TimeoutCanceledEvent;
import it.tortador.console.model.events.TimeoutOverEvent;
import it.tortador.console.model.events.TimeoutStartedEvent;
import it.tortador.console.model.events.TimeoutStoppedEvent;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Scoreboard console for volley. A Timer thread drives the game clock, and the game state is
 * broadcast to every panel in Globals.TortadorPanels. Team arguments follow one rule throughout:
 * true means the home (Locali) side and false the guest (Ospiti) side.
 */
public class SerieStarAteneVolleyActivity extends GameActivity {

	/**
     * Start Class Constants
     */
	private final static int ShowSettingsRequestCode = 100;
    /**
     * End Class Constants
     */

	  /**
     * Start Class Members
     */
	private VolleyGame _game = null;
	/**
	 * Alarm request for a started game. It is set on the main thread by onAteneButtonAlarm, then
	 * read and cleared by MessageSender on its timer thread, which sends one message with sound 1.
	 */
	private boolean	_alarm = false;
	
	/**
	 * Both tick fields are null while no tick schedule exists. A cancelled java.util.Timer cannot
	 * take new tasks, and a TimerTask cannot be scheduled twice, so cleanGameTickSender drops both
	 * references and initializeGameTickSender builds fresh ones.
	 */
	private Timer _gameTickSenderTimer = null;
	private GameTickSender _gameTickSender = null;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, which is
	 * the main thread. Each tick from GameTickSender's timer thread therefore becomes a clock step
	 * and a label update on the thread where views may be touched.
	 */
	private final Handler _gameTickSenderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			_game.stepUpTime();
			updateTime();
			
		}
	};

	/**
	 * Same lifecycle as the tick pair: null when stopped, recreated by initializeMessageSender and
	 * released by cleanMessageSender.
	 */
	private Timer _messageSenderTimer = null;
	private MessageSender _messageSender = null;

	/**
	 * _timeoutTextView is assigned when the timeout dialog is built and read by _timeoutThread,
	 * which is posted only after that assignment. _timeoutDialog keeps the last timeout dialog
	 * created.
	 */
	private AlertDialog _timeoutDialog = null;
	private TextView _timeoutTextView = null;
	/**
	 * Main-thread handler for the timeout countdown; removeCallbacks on it is how each end path
	 * stops the countdown.
	 */
	private Handler _timeoutUIHandler = new Handler();
	/**
	 * This runnable reschedules itself every 1000 ms until one of the timeout end events, or
	 * onDestroy, calls removeCallbacks. It shows the current value before stepping it down, so
	 * the dialog always shows the value from before the latest step.
	 */
	private Runnable _timeoutThread = new Runnable() {
		@Override
		public void run() {
			_timeoutTextView.setText(Integer.toString(_game.getTimeout()));
			_timeoutUIHandler.postDelayed(_timeoutThread, 1000);
			_game.stepDownTimeout();
		}
	};
	
    /**
     * End Class Members
     */

    /**
     * Start Override Methods
     */

	@Override
	protected void onDestroy() {
		
		// The timers are cancelled before super.onDestroy, so no timer thread keeps posting ticks
		// or sending panel messages for a destroyed activity. Removing _timeoutThread drops any
		// pending countdown step.
		cleanGameTickSender();
		
		cleanMessageSender();
		
		_timeoutUIHandler.removeCallbacks(_timeoutThread);
		
		super.onDestroy();
	}
    
    @Override
    protected void initializeLabels() {
        // Labels are filled from string resources in code. Both timeout labels share one string,
        // both set counters share another, and the two score labels take the in and out strings.
        TextView ateneTextViewLocaliTimeoutLabel = (TextView) findViewById(R.id.ateneTextViewLocaliTimeoutLabel);
        ateneTextViewLocaliTimeoutLabel.setText(getResources().getString(R.string.volley_time_out));
    	
        Button ateneButtonLocaliStartTimeout = (Button) findViewById(R.id.ateneButtonLocaliStartTimeout);
        ateneButtonLocaliStartTimeout.setText(getResources().getString(R.string.volley_call_time_out));
    	
        TextView ateneTextViewTempoDiGiocoOraLabel = (TextView) findViewById(R.id.ateneTextViewTempoDiGiocoOraLabel);
        ateneTextViewTempoDiGiocoOraLabel.setText(getResources().getString(R.string.tempo_di_gioco_ora));
        
        TextView ateneTextViewOspitiTimeoutLabel = (TextView) findViewById(R.id.ateneTextViewOspitiTimeoutLabel);
        ateneTextViewOspitiTimeoutLabel.setText(getResources().getString(R.string.volley_time_out));
    	
        Button ateneButtonOspitiStartTimeout = (Button) findViewById(R.id.ateneButtonOspitiStartTimeout);
        ateneButtonOspitiStartTimeout.setText(getResources().getString(R.string.volley_call_time_out));
    	
        TextView ateneTextViewLocaliScoreLabel = (TextView) findViewById(R.id.ateneTextViewLocaliScoreLabel);
        ateneTextViewLocaliScoreLabel.setText(getResources().getString(R.string.in));
        
        TextView ateneTextViewOspitiScoreLabel = (TextView) findViewById(R.id.ateneTextViewOspitiScoreLabel);
        ateneTextViewOspitiScoreLabel.setText(getResources().getString(R.string.out));
        
        TextView ateneTextViewLocaliFalliSetLabel = (TextView) findViewById(R.id.ateneTextViewLocaliFalliSetLabel);
        ateneTextViewLocaliFalliSetLabel.setText(getResources().getString(R.string.volley_sets));
        
        TextView ateneTextViewOspitiFalliSetLabel = (TextView) findViewById(R.id.ateneTextViewOspitiFalliSetLabel);
        ateneTextViewOspitiFalliSetLabel.setText(getResources().getString(R.string.volley_sets));
        
        TextView ateneTextViewPeriodoLabel = (TextView) findViewById(R.id.ateneTextViewPeriodoLabel);
        ateneTextViewPeriodoLabel.setText(getResources().getString(R.string.volley_set));
        
    }

    @Override
    protected void initializeGame() {
    	
        // Built without explicit settings; later resets keep the settings by passing the current
        // ones to the other constructor. Only the clock label is refreshed here.
        _game = new VolleyGame();
        
        updateTime();
        
    }

	@Override
	protected void initializeVisibility() {
		
		// The timeout count widgets are shown only when the settings allow at least one timeout
		// per set; a limit of 0 hides them. Only the home widgets are toggled here, and the period
		// step buttons are hidden in every case. onActivityResult calls this again after a
		// settings change.
		int maxTimeoutsForEachSet = _game.getSettings().getMaxTimeoutsForEachSet();
		if(maxTimeoutsForEachSet == 0)
		{
			hideControl(R.id.ateneTextViewLocaliTimeout);
			hideControl(R.id.ateneTextViewLocaliTimeoutLabel);
			hideControl(R.id.ateneButtonLocaliTimeoutPlus);
			hideControl(R.id.ateneButtonLocaliTimeoutMinus);
		}
		else
		{
			showControl(R.id.ateneTextViewLocaliTimeout);
			showControl(R.id.ateneTextViewLocaliTimeoutLabel);
			showControl(R.id.ateneButtonLocaliTimeoutPlus);
			showControl(R.id.ateneButtonLocaliTimeoutMinus);
		}
		hideControl(R.id.ateneButtonPeriodoMinus);
		hideControl(R.id.ateneButtonPeriodoPlus);

	}

	@Override
	public void onAteneButtonPlay(View view) {
		super.onAteneButtonPlay(view);
		
		// The control changes and timers for a running game are set up in the GameStartedEvent
		// handler, not here.
		_game.start();
		
	}

	@Override
	public void onAteneButtonPause(View view) {
		super.onAteneButtonPause(view);
		
		// Both timers are cancelled before _game.stop, so no further tick or panel message reaches
		// the paused game.
		cleanGameTickSender();
		
		cleanMessageSender();
		
		_game.stop();
		
	}

	@Override
	public void onAteneButtonSettings(View view) {
		super.onAteneButtonSettings(view);
		
		// The edited values come back through onActivityResult under ShowSettingsRequestCode.
		showSettingsActivity();
		
	}

	@Override
	public void onAteneButtonSync(View view) {
		super.onAteneButtonSync(view);

		// Sends the current message once to each panel. The empty catch swallows any failure and
		// also ends the loop, so panels after a failing one get nothing for this press.
		try {
		
			TortadorMessage message = _game.getMessage();
			
			// Each map value is cast to TortadorPanel. A value of another type would throw
			// ClassCastException, which the catch below absorbs.
			@SuppressWarnings("rawtypes")
			Iterator it = Globals.TortadorPanels.entrySet().iterator();
		    while (it.hasNext()) {
		        @SuppressWarnings("rawtypes")
				Map.Entry kv = (Map.Entry) it.next();
		        TortadorPanel panel = (TortadorPanel) kv.getValue();
		        panel.sendMessage(message);
		    }		
		    
		} catch(Exception e) {
		}

	}

	@Override
	public void onAteneButtonReset(View view) {
		super.onAteneButtonReset(view);

		// The reset itself is replacing _game with a new VolleyGame built from the old settings.
		// Every score, set, timeout and clock label is then refreshed from it, and the settings
		// button is re-enabled. A playing game asks for confirmation first and resets only on yes;
		// otherwise the same steps run at once.
		if (_game.isPlaying()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.app_name);
		    builder.setMessage(
		    		getResources().getString(R.string.reset_game_question));
		    builder.setNegativeButton(
		    		getResources().getString(R.string.no), null);
		    builder.setPositiveButton(
		    		getResources().getString(R.string.yes),
		    		new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Read at click time, so the settings of whichever game is current
							// when yes is pressed are kept.
							VolleySettings settings = _game.getSettings();
							
							_game = new VolleyGame(settings);
							
							updateHomeTimeouts();
							
							updateTime();
							
							updateGuestTimeouts();
							
							updateHomeScore();
							updateGuestScore();
							
							updateHomeSets();
							updateSets();
							updateGuestSets();
							
							enableToolbarButton(R.id.ateneButtonSettings);
							
						}
					});
		    builder.create().show();
		}
		else
		{
			VolleySettings settings = _game.getSettings();
			
			_game = new VolleyGame(settings);
			
			updateHomeTimeouts();
			
			updateTime();
			
			updateGuestTimeouts();
			
			updateHomeScore();
			updateGuestScore();
			
			updateHomeSets();
			updateSets();
			updateGuestSets();

			enableToolbarButton(R.id.ateneButtonSettings);
		}
		
	}

	@Override
	public void onAteneButtonAlarm(View view) {
		super.onAteneButtonAlarm(view);

		// When the game is not started, no message timer runs, so the alarm is sent directly. Each
		// panel gets the message with the buzzer duration as its sound three times, 200 ms apart,
		// then three more times with sound 0. With a started game only _alarm is set, and the next
		// MessageSender run sends it.
		if(!_game.isStarted()) {
	
			TortadorMessage message = _game.getMessage();
			// The duration is narrowed to a byte, so values above 127 wrap: 200 becomes -56 and
			// 300 becomes 44.
			message.setSound((byte)_game.getSettings().getBuzzerSoundDuration());
			
			@SuppressWarnings("rawtypes")
			Iterator it = Globals.TortadorPanels.entrySet().iterator();
		    while (it.hasNext()) {
		        @SuppressWarnings("rawtypes")
				Map.Entry kv = (Map.Entry) it.next();
		        TortadorPanel panel = (TortadorPanel) kv.getValue();
		        panel.sendMessage(message);
		        // These sleeps run on the main thread. With two panels, the first loop blocks the
		        // screen for 800 ms and the whole method for 1.6 s.
		        try { Thread.sleep(200); } catch (Exception ex) { }
		        panel.sendMessage(message);
		        try { Thread.sleep(200); } catch (Exception ex) { }
		        panel.sendMessage(message);
		    }
		    
		    // The same message object is reused, so clearing its sound changes every send in the
		    // second loop.
		    message.setSound((byte)0);
		    
		    it = Globals.TortadorPanels.entrySet().iterator();
		    while (it.hasNext()) {
		        @SuppressWarnings("rawtypes")
				Map.Entry kv = (Map.Entry) it.next();
		        TortadorPanel panel = (TortadorPanel) kv.getValue();
		        panel.sendMessage(message);
		        try { Thread.sleep(200); } catch (Exception ex) { } 
		        panel.sendMessage(message);
		        try { Thread.sleep(200); } catch (Exception ex) { } 
		        panel.sendMessage(message);
		    }
		    		
		}
		else
		{
			_alarm = true;
		}		

	}

	@Override
	public void onAteneButtonMinutiPlus(View view) {
		super.onAteneButtonMinutiPlus(view);
		
		// The Minuti buttons step the first clock field (hours in VolleyGame) and the Secondi
		// buttons step the second (minutes). updateTime prints them in that order.
		_game.stepUpHours();
		updateTime();
		
	}

	@Override
	public void onAteneButtonMinutiMinus(View view) {
		super.onAteneButtonMinutiMinus(view);
		
		_game.stepDownHours();
		updateTime();
		
	}

	@Override
	public void onAteneButtonSecondiPlus(View view) {
		super.onAteneButtonSecondiPlus(view);
		
		_game.stepUpMinutes();
		updateTime();
		
	}

	@Override
	public void onAteneButtonSecondiMinus(View view) {
		super.onAteneButtonSecondiMinus(view);
		
		_game.stepDownMinutes();
		updateTime();
		
	}

	@Override
	public void onAteneButtonLocaliTimeoutPlus(View view) {
		super.onAteneButtonLocaliTimeoutPlus(view);

		// Timeout counts can be edited by hand only while these buttons are visible; the
		// GameStartedEvent handler hides them.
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

		// Calling a timeout stops both timers, which pauses the clock and panel updates. It also
		// disables every editing button, including both call-timeout buttons, so a second timeout
		// cannot be called. The TimeoutStopped and TimeoutCanceled handlers enable them again.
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
		disableConsoleButton(R.id.ateneButtonOspitiFalliSetMinus);
		disableConsoleButton(R.id.ateneButtonOspitiFalliSetPlus);

		// true selects the home side. The dialog and countdown are opened by the
		// TimeoutStartedEvent handler.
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

		// Same sequence as the home call, for the guest side (false).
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
		disableConsoleButton(R.id.ateneButtonOspitiFalliSetMinus);
		disableConsoleButton(R.id.ateneButtonOspitiFalliSetPlus);

		_game.startTimeout(false);
	
	}

	@Override
	public void onAteneButtonLocaliScorePlus(View view) {
		super.onAteneButtonLocaliScorePlus(view);

		// Both score labels are refreshed after a change to either score, so the display matches
		// whatever the step changed.
		_game.stepUpScore(true);
		updateHomeScore();
		updateGuestScore();
		
	}

	@Override
	public void onAteneButtonLocaliScoreMinus(View view) {
		super.onAteneButtonLocaliScoreMinus(view);

		_game.stepDownScore(true);
		updateHomeScore();
		updateGuestScore();
		
	}

	@Override
	public void onAteneButtonOspitiScorePlus(View view) {
		super.onAteneButtonOspitiScorePlus(view);

		_game.stepUpScore(false);
		updateHomeScore();
		updateGuestScore();
		
	}

	@Override
	public void onAteneButtonOspitiScoreMinus(View view) {
		super.onAteneButtonOspitiScoreMinus(view);

		_game.stepDownScore(false);
		updateHomeScore();
		updateGuestScore();
		
	}

	@Override
	public void onAteneButtonLocaliFalliSetPlus(View view) {
		super.onAteneButtonLocaliFalliSetPlus(view);

		// A set change also refreshes the current set number and both scores, so any related
		// change the game made is shown as well.
		_game.stepUpSets(true);
		updateHomeSets();
		updateSets();
		updateHomeScore();
		updateGuestScore();
		
	}

	@Override
	public void onAteneButtonLocaliFalliSetMinus(View view) {
		super.onAteneButtonLocaliFalliSetMinus(view);

		_game.stepDownSets(true);
		updateHomeSets();
		updateSets();
		updateHomeScore();
		updateGuestScore();
		
	}

	@Override
	public void onAteneButtonOspitiFalliSetPlus(View view) {
		super.onAteneButtonOspitiFalliSetPlus(view);

		_game.stepUpSets(false);
		updateGuestSets();
		updateSets();
		updateHomeScore();
		updateGuestScore();
		
	}

	@Override
	public void onAteneButtonOspitiFalliSetMinus(View view) {
		super.onAteneButtonOspitiFalliSetMinus(view);

		_game.stepDownSets(false);
		updateGuestSets();
		updateSets();
		updateHomeScore();
		updateGuestScore();
		
	}

	/**
     * End Override Methods
     */
	

	public void onEventMainThread(GameStartedEvent event) {
		
		// Running-game layout: the clock and set buttons are disabled, and the timeout plus/minus
		// buttons give way to the call-timeout buttons. Each call-timeout button is enabled only
		// if canCallTimeout allows that side.
		disableConsoleButton(R.id.ateneButtonMinutiPlus);
		disableConsoleButton(R.id.ateneButtonMinutiMinus);
		disableConsoleButton(R.id.ateneButtonSecondiPlus);
		disableConsoleButton(R.id.ateneButtonSecondiMinus);
		disableConsoleButton(R.id.ateneButtonLocaliFalliSetMinus);
		disableConsoleButton(R.id.ateneButtonLocaliFalliSetPlus);
		disableConsoleButton(R.id.ateneButtonOspitiFalliSetMinus);
		disableConsoleButton(R.id.ateneButtonOspitiFalliSetPlus);

		hideControl(R.id.ateneButtonLocaliTimeoutPlus);
		hideControl(R.id.ateneButtonLocaliTimeoutMinus);
		showControl(R.id.ateneButtonLocaliStartTimeout);
		if(!_game.canCallTimeout(true)) {
			disableConsoleButton(R.id.ateneButtonLocaliStartTimeout);
		}
		else {
			enableConsoleButton(R.id.ateneButtonLocaliStartTimeout);
		}
		
		hideControl(R.id.ateneButtonOspitiTimeoutPlus);
		hideControl(R.id.ateneButtonOspitiTimeoutMinus);
		showControl(R.id.ateneButtonOspitiStartTimeout);
		if(!_game.canCallTimeout(false)) {
			disableConsoleButton(R.id.ateneButtonOspitiStartTimeout);
		}
		else {
			enableConsoleButton(R.id.ateneButtonOspitiStartTimeout);
		}

		// The tick fires first after 1 s and then every 1 s; the panel message fires first after 1
		// s and then every 400 ms. This depends on earlier clean calls having dropped any task
		// that is still scheduled.
		initializeGameTickSender();
		
		initializeMessageSender();
		
	}
	
	public void onEventMainThread(GameStoppedEvent event) {
		
		// Reverses the GameStartedEvent layout. The timers are not touched here.
		enableConsoleButton(R.id.ateneButtonMinutiPlus);
		enableConsoleButton(R.id.ateneButtonMinutiMinus);
		enableConsoleButton(R.id.ateneButtonSecondiPlus);
		enableConsoleButton(R.id.ateneButtonSecondiMinus);
		enableConsoleButton(R.id.ateneButtonLocaliFalliSetMinus);
		enableConsoleButton(R.id.ateneButtonLocaliFalliSetPlus);
		enableConsoleButton(R.id.ateneButtonOspitiFalliSetMinus);
		enableConsoleButton(R.id.ateneButtonOspitiFalliSetPlus);
		
		showControl(R.id.ateneButtonLocaliTimeoutPlus);
		showControl(R.id.ateneButtonLocaliTimeoutMinus);
		hideControl(R.id.ateneButtonLocaliStartTimeout);
		
		showControl(R.id.ateneButtonOspitiTimeoutPlus);
		showControl(R.id.ateneButtonOspitiTimeoutMinus);
		hideControl(R.id.ateneButtonOspitiStartTimeout);

		// The stopped state goes to each panel three times, 200 ms apart, blocking the main thread
		// for 400 ms per panel. The clock label is redrawn afterwards.
		TortadorMessage message = _game.getMessage();
		
		@SuppressWarnings("rawtypes")
		Iterator it = Globals.TortadorPanels.entrySet().iterator();
	    while (it.hasNext()) {
	        @SuppressWarnings("rawtypes")
			Map.Entry kv = (Map.Entry) it.next();
	        TortadorPanel panel = (TortadorPanel) kv.getValue();
	        panel.sendMessage(message);
	        try { Thread.sleep(200); } catch (Exception ex) { }
	        panel.sendMessage(message);
	        try { Thread.sleep(200); } catch (Exception ex) { }
	        panel.sendMessage(message);
	    }
	    
		updateTime();
		
	}
	
	public void onEventMainThread(TimeoutStartedEvent event) {
		
		Resources res = getResources();
		
		String title;
		
		// The title uses the home or guest timeout string, depending on the event's side.
		if(event.isHomeTimeout())
		{
			title = res.getString(R.string.basket_in_timeout);
		}
		else
		{
			title = res.getString(R.string.basket_out_timeout);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so back or outside touches cannot leave the timeout. Each of the two
		// buttons ends the timeout and then calls _game.start.
		builder.setCancelable(false);
		builder.setTitle(title);

        TextView text = new TextView(this);
        // The font is loaded from the app's assets each time a dialog is built; the set-over and
        // game-over dialogs use the same asset.
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/digital-7 (mono italic).ttf");
        text.setTypeface(type);  
        text.setTextSize(160);
        text.setTextColor(Color.RED);
        text.setGravity(Gravity.CENTER);
        _timeoutTextView = text;
		builder.setView(text);
		
		// The starting value is shown before the countdown runnable first runs.
		text.setText(Integer.toString(_game.getTimeout()));
		
		builder.setPositiveButton(res.getString(R.string.basket_ok_teams_on_the_field), 
				new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	dialog.dismiss();  
		    	// The timeout is ended before play resumes. The cancel button below does the same
		    	// with cancelTimeout.
		    	_game.stopTimeout();
		    	_game.start();
		    }
		  });
		
		builder.setNegativeButton(res.getString(R.string.basket_cancel), 
				new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	dialog.dismiss();
		    	_game.cancelTimeout();
		    	_game.start();
		    }
		  });
		
		_timeoutDialog = builder.create();
		_timeoutDialog.show();

		// The first countdown run comes after 500 ms, then one every 1000 ms. For a timeout of 30:
		// 30 shows at once, again at 0.5 s before stepping to 29, then 29 shows at 1.5 s, 28 at
		// 2.5 s, and so on.
		_timeoutUIHandler.postDelayed(_timeoutThread, 500);

		// Panels get the timeout state three times, 200 ms apart, while the dialog is already on
		// screen.
		TortadorMessage message = _game.getMessage();
		
		@SuppressWarnings("rawtypes")
		Iterator it = Globals.TortadorPanels.entrySet().iterator();
	    while (it.hasNext()) {
	        @SuppressWarnings("rawtypes")
			Map.Entry kv = (Map.Entry) it.next();
	        TortadorPanel panel = (TortadorPanel) kv.getValue();
	        panel.sendMessage(message);
	        try { Thread.sleep(200); } catch (Exception ex) { }
	        panel.sendMessage(message);
	        try { Thread.sleep(200); } catch (Exception ex) { }
	        panel.sendMessage(message);
	    }
		
		updateTime();
		
	}
	
	public void onEventMainThread(TimeoutOverEvent event) {
		
		// This stops the runnable and refreshes the timeout count of the event's side. It leaves
		// the dialog and the disabled buttons as they are.
		_timeoutUIHandler.removeCallbacks(_timeoutThread);

		if(event.isHomeTimeout()) {
			updateHomeTimeouts();
		}
		else {
			updateGuestTimeouts();
		}
		
	}
	
	public void onEventMainThread(TimeoutStoppedEvent event) {
		
		// Stops the countdown and refreshes the calling side's timeout count. It then re-enables
		// every button that was disabled when the timeout was called.
		_timeoutUIHandler.removeCallbacks(_timeoutThread);

		if(event.isHomeTimeout()) {
			updateHomeTimeouts();
		}
		else {
			updateGuestTimeouts();
		}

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
		enableConsoleButton(R.id.ateneButtonOspitiFalliSetMinus);
		enableConsoleButton(R.id.ateneButtonOspitiFalliSetPlus);

	}
	
	public void onEventMainThread(TimeoutCanceledEvent event) {
		
		// Re-enables the same buttons as the stopped case but refreshes no timeout count.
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
		enableConsoleButton(R.id.ateneButtonOspitiFalliSetMinus);
		enableConsoleButton(R.id.ateneButtonOspitiFalliSetPlus);

	}

	public void onEventMainThread(SetOverEvent event) {
		
		// The clock stops first. The message timer keeps running through the optional 1 s buzzer
		// wait and is cancelled only afterwards, so panel messages built in that second come from
		// a game whose sound is enabled.
		cleanGameTickSender();
		
		if(event.isBuzzerEnabled()) {
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
			// This sleep blocks the main thread for the full second.
			try { Thread.sleep(1000); } catch (Exception ex) { }
		}
		
		cleanMessageSender();

		// Runs whether or not the buzzer was enabled.
		_game.disableSound();
		
		Resources res = getResources();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(res.getString(R.string.volley_end_set_score));
		builder.setTitle(res.getString(R.string.volley_end_set_question));
		
        TextView text = new TextView(this);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/digital-7 (mono italic).ttf");
        text.setTypeface(type);  
        text.setTextSize(100);
        text.setTextColor(Color.RED);
        text.setGravity(Gravity.CENTER);
        // The scores come from the event and are formatted with _locale: 25 and 23 give 25-23.
        String scores = String.format(_locale, "%d-%d", event.getHomeScore(), event.getGuestScore());
        text.setText(scores);
		builder.setView(text);
		
		builder.setPositiveButton(res.getString(R.string.volley_yes_teams_on_the_field), 
				new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	dialog.dismiss();
		    	// playNewSet is followed by a refresh of every field it may change. The timers are
		    	// not restarted here.
		    	_game.playNewSet();
		    	updateHomeScore();
		    	updateGuestScore();
			    updateHomeSets();
			    updateGuestSets();
			    updateHomeTimeouts();
		    	updateGuestTimeouts();
		    	updateSets();
		    }
		  });
		
		builder.setNegativeButton(res.getString(R.string.basket_no_end_game), 
				new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	dialog.dismiss();
		    	_game.end();
		    }
		  });
		
		builder.create().show();

	}

	public void onEventMainThread(GameOverEvent event) {

		// Both clean methods check for null first, so timers that are already cancelled are simply
		// skipped.
		cleanGameTickSender();
		
		cleanMessageSender();

		endGame(event.getHomeScore(), event.getGuestScore());
		
	}

	public void onEventMainThread(LastSetOverEvent event) {
		
		// Same buzzer and timer sequence as SetOverEvent, but the game ends at once without
		// asking.
		cleanGameTickSender();
		
		if(event.isBuzzerEnabled()) {
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
			try { Thread.sleep(1000); } catch (Exception ex) { }
		}
		
		cleanMessageSender();
		
		_game.disableSound();

		_game.end();
		
	}

    /**
     * Start Helper Methods
     */
	
	private void initializeGameTickSender() {
		
		// Existing objects are reused when present. After a clean both are null, so a fresh task
		// and timer are built. Scheduling a task that is still scheduled throws
		// IllegalStateException, so callers must clean first.
		if(_gameTickSender == null)
		{
			_gameTickSender = new GameTickSender();
		}
		
		if(_gameTickSenderTimer == null)
		{
			_gameTickSenderTimer = new Timer();
		}
		
		_gameTickSenderTimer.schedule(_gameTickSender, 1000, 1000);
		
	}
	
	private void cleanGameTickSender() {
		
		if(_gameTickSenderTimer != null)
		{
			// cancel stops the timer's thread once any running task finishes, and purge drops
			// cancelled tasks from its queue. Nulling both references makes the next initialize
			// build new ones, and a repeated call does nothing beyond the null assignment.
			_gameTickSenderTimer.cancel();
			_gameTickSenderTimer.purge();
			_gameTickSenderTimer = null;
		}
		
		_gameTickSender = null;
		
	}
	
	private void endGame(int homeScore, int guestScore) {
		
		// A non-cancelable dialog shows the final score, formatted like the set-over score. OK is
		// its only button and finishes the activity.
		Resources res = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(res.getString(R.string.volley_end_game_score));
		builder.setTitle(res.getString(R.string.app_name));
		
        TextView text = new TextView(this);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/digital-7 (mono italic).ttf");
        text.setTypeface(type);  
        text.setTextSize(100);
        text.setTextColor(Color.RED);
        text.setGravity(Gravity.CENTER);
        String scores = String.format(_locale, "%d-%d", homeScore, guestScore);
        text.setText(scores);
		builder.setView(text);
		
		builder.setPositiveButton(res.getString(R.string.basket_ok), 
				new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	dialog.dismiss();
		    	finish();
		    }
		  });
		
		builder.create().show();
		
		
	}
	
	private void initializeMessageSender() {
		
		// Same reuse rule and precondition as initializeGameTickSender, with a 400 ms period.
		if(_messageSender == null)
		{
			_messageSender = new MessageSender();
		}
		
		if(_messageSenderTimer == null)
		{
			_messageSenderTimer = new Timer();
		}
		
		_messageSenderTimer.schedule(_messageSender, 1000, 400);
		
	}
	
	private void cleanMessageSender() {
		
		if(_messageSenderTimer != null)
		{
			_messageSenderTimer.cancel();
			_messageSenderTimer.purge();
			_messageSenderTimer = null;
		}
		
		_messageSender = null;
		
	}
	
	private void updateTime() {

		// Prints each clock field with two digits: 5 and 7 show as 05:07. This uses the default
		// locale, while the score dialogs pass _locale.
		TextView tempoDiGiocoOra = (TextView)findViewById(R.id.ateneTextViewTempoDiGiocoOra);
		tempoDiGiocoOra.setText(
				String.format("%02d:%02d", _game.getHours(), _game.getMinutes()));

	}
	
	private void updateGuestTimeouts() {
		// Each update helper reads one value from _game and writes it as decimal text. They touch
		// views, so they must run on the main thread.
		TextView ospitiTimeout = (TextView)findViewById(R.id.ateneTextViewOspitiTimeout);
		ospitiTimeout.setText(Integer.toString(_game.getTimeouts(false)));
	}
	
	private void updateHomeTimeouts() {
		TextView localiTimeout = (TextView)findViewById(R.id.ateneTextViewLocaliTimeout);
		localiTimeout.setText(Integer.toString(_game.getTimeouts(true)));
	}
	
	private void updateHomeScore() {
		TextView localiScore = (TextView)findViewById(R.id.ateneTextViewLocaliScore);
		localiScore.setText(Integer.toString(_game.getScore(true)));
	}
	
	private void updateGuestScore() {
		TextView ospitiScore = (TextView)findViewById(R.id.ateneTextViewOspitiScore);
		ospitiScore.setText(Integer.toString(_game.getScore(false)));
	}
	
	private void updateHomeSets() {
		TextView localiSets = (TextView)findViewById(R.id.ateneTextViewLocaliFalliSet);
		localiSets.setText(Integer.toString(_game.getSets(true)));
	}
	
	private void updateGuestSets() {
		TextView ospitiSets = (TextView)findViewById(R.id.ateneTextViewOspitiFalliSet);
		ospitiSets.setText(Integer.toString(_game.getSets(false)));
	}
	
	private void updateSets() {
		// The current set number, from the no-argument getSets, is shown in the period field.
		TextView sets = (TextView)findViewById(R.id.ateneTextViewPeriodo);
		sets.setText(Integer.toString(_game.getSets()));
	}
	
    /**
     * End Helper Methods
     */

    /**
     * Start Nested Classes
     */
    
    class GameTickSender extends TimerTask {
    	
		@Override
		public void run() {
			// Runs on the timer thread. Sending an empty message hands the clock step to
			// _gameTickSenderHandler on the main thread.
			_gameTickSenderHandler.sendEmptyMessage(0);
		}

	}

    class MessageSender extends TimerTask {
    	
		@Override
		public void run() {
			
			try {
				
				// Runs on the timer thread and reads _game directly. Any exception is swallowed,
				// so one failed run leaves the timer alive; an uncaught exception would end a
				// java.util.Timer's thread.
				TortadorMessage message = _game.getMessage();

				// The flag is cleared before sending, so sound 1 goes out in one run only.
				if(_alarm) {
					_alarm = false;
					message.setSound((byte)1);
				}
				
				@SuppressWarnings("rawtypes")
				Iterator it = Globals.TortadorPanels.entrySet().iterator();
			    while (it.hasNext()) {
			        @SuppressWarnings("rawtypes")
					Map.Entry kv = (Map.Entry) it.next();
			        TortadorPanel panel = (TortadorPanel) kv.getValue();
			        panel.sendMessage(message);
			    }		
			
			} catch(Exception e) {
			}
		}

	}

    /**
     * End Nested Classes
     */
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancel, changes nothing.
        if (requestCode == ShowSettingsRequestCode && resultCode == android.app.Activity.RESULT_OK) {
        	// The saved settings come back under the keys sent by showSettingsActivity.
        	VolleySettings settings = _game.getSettings();
        	// Each extra falls back to the current value, so a key missing from the result keeps
        	// its setting.
        	settings.setSets(data.getIntExtra("VOLLEY_SETS", settings.getSets()));
        	settings.setSetWin(data.getIntExtra("VOLLEY_SET_WIN", settings.getSetWin()));
        	settings.setTwoPointMargin(data.getBooleanExtra("VOLLEY_TWO_POINT_MARGIN", settings.isTwoPointMargin()));
        	settings.setTieBreakWin(data.getIntExtra("VOLLEY_TIE_BREAK_WIN", settings.getTieBreakWin()));
        	settings.setMaxTimeoutsForEachSet(data.getIntExtra("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET", settings.getMaxTimeoutsForEachSet()));
        	settings.setTimeoutDuration(data.getIntExtra("VOLLEY_TIME_OUT_DURATION", settings.getTimeoutDuration()));
        	settings.setTechnicalTimeout(data.getBooleanExtra("VOLLEY_TECHNICAL_TIMEOUT", settings.isTechnicalTimeout()));
        	settings.setTechnicalTimeoutAt(data.getIntExtra("VOLLEY_TECHNICAL_TIMEOUT_AT", settings.getTechnicalTimeoutAt()));
        	settings.setTechnicalTimeoutDuration(data.getIntExtra("VOLLEY_TECHNICAL_TIMEOUT_DURATION", settings.getTechnicalTimeoutDuration()));
        	settings.setEndQuarterBuzzerSound(data.getBooleanExtra("VOLLEY_END_QUARTER_BUZZER_SOUND", settings.isEndQuarterBuzzerSound()));
        	settings.setBuzzerSoundDuration(data.getIntExtra("VOLLEY_BUZZER_SOUND_DURATION", settings.getBuzzerSoundDuration()));
        	// After the setters, reloadSettings is called. Visibility and all labels are then
        	// redrawn, since a new timeout limit may hide or show widgets.
        	_game.reloadSettings();
        	initializeVisibility();
        	updateSets();
        	updateTime();
			updateHomeTimeouts();
			updateGuestTimeouts();
			updateHomeSets();
			updateGuestSets();
			updateHomeScore();
			updateGuestScore();
        	
        }
    }
    
    private void showSettingsActivity() {
    	
    	VolleySettings settings = _game.getSettings();
    	
		Intent intent = new Intent(this, VolleySettingsActivity.class);
		
		// Each current setting is sent under a string key. These keys must match the ones read
		// back in onActivityResult.
		intent.putExtra("VOLLEY_SETS", settings.getSets());
	    intent.putExtra("VOLLEY_SET_WIN", settings.getSetWin());
	    intent.putExtra("VOLLEY_TWO_POINT_MARGIN", settings.isTwoPointMargin());
	    intent.putExtra("VOLLEY_TIE_BREAK_WIN", settings.getTieBreakWin());
	    intent.putExtra("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET", settings.getMaxTimeoutsForEachSet());
		intent.putExtra("VOLLEY_TIME_OUT_DURATION", settings.getTimeoutDuration());
	    
	    intent.putExtra("VOLLEY_TECHNICAL_TIMEOUT", settings.isTechnicalTimeout());
	    intent.putExtra("VOLLEY_TECHNICAL_TIMEOUT_AT", settings.getTechnicalTimeoutAt());
	    intent.putExtra("VOLLEY_TECHNICAL_TIMEOUT_DURATION", settings.getTechnicalTimeoutDuration());

	    intent.putExtra("VOLLEY_END_QUARTER_BUZZER_SOUND", settings.isEndQuarterBuzzerSound());
	    intent.putExtra("VOLLEY_BUZZER_SOUND_DURATION", settings.getBuzzerSoundDuration());

		// The request code is how onActivityResult picks out this result.
		startActivityForResult(intent, ShowSettingsRequestCode); 
    	
    }
    
}
