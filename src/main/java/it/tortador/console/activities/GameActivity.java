/*
 * Base screen for a game console: subclasses supply initializeGame, initializeLabels and
 * initializeVisibility, and this class inflates R.layout.atene, applies the saved locale, fonts
 * and sounds, and styles the toolbar buttons. A self-reposting Runnable on a Handler alternates
 * the text colour of the visible counters once a second from creation until Play is pressed, and
 * again after Pause; Play cancels it and fixes them at red. The public onAteneButton…(View)
 * handlers play a sound through SoundManager, and the activity stays registered on the default
 * EventBus from onCreate to onDestroy.
 */
package it.tortador.console.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.tortador.console.R;
import it.tortador.console.SoundManager;

import java.util.Locale;

public abstract class GameActivity extends Activity {
	/**
	 * Created in initializeSoundManager during onCreate, so any handler running before that would
	 * hit null here.
	 */
	protected SoundManager _soundManager = null;
	/**
	 * Sound id returned by SoundManager.load; the handlers pass it back to play. Zero until
	 * initializeSoundManager runs.
	 */
	protected int _soundClick = 0;
	protected int _soundBuzzer = 0;
    protected Locale _locale = null;
    
    /**
     * Phase flag read and flipped by blinkUITimerThread; true means the last tick painted the
     * #450000 colour, so the next tick paints red.
     */
    private boolean _blinkToRed = false;
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread and
	 * may touch views directly.
	 */
	private Handler _blinkUIHandler = new Handler();

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.atene);
        
		// A tap then makes no framework click; the handlers play _soundClick or _soundBuzzer
		// through SoundManager instead.
		disableButtonsSoundEffects();
		
        initializeSoundManager();
        // Runs before the abstract hooks so resource strings they read resolve against the locale
        // chosen here.
        initializeLanguage();
		initializeFonts();
		// The three abstract hooks run once each, in this order, after fonts are set and before
		// the blink timer starts.
		initializeGame();
        initializeLabels();
        initializeVisibility();
        initializeBlinkUITimer();
		
		// Paired with the unregister in onDestroy so the bus stops delivering to this instance
		// once it is destroyed.
		EventBus.getDefault().register(this);
    }
    
    @Override
    protected void onDestroy() {
    	EventBus.getDefault().unregister(this);
    	
    	// Callbacks are removed before the handler is nulled; a tick left queued would otherwise
    	// call postDelayed on null.
    	cleanBlinkUITimer();
    	_blinkUIHandler = null;
	    blinkUITimerThread = null;
    	
    	super.onDestroy();
    }
    
	/**
	 * Covers every console and toolbar button of the shared layout; a button added to the layout
	 * keeps its framework click until listed here.
	 */
	protected void disableButtonsSoundEffects() {
        Button localiTimeoutMinus = (Button)findViewById(R.id.ateneButtonLocaliTimeoutMinus);
        localiTimeoutMinus.setSoundEffectsEnabled(false);
        
        Button localiTimeoutPlus = (Button)findViewById(R.id.ateneButtonLocaliTimeoutPlus);
        localiTimeoutPlus.setSoundEffectsEnabled(false);
		
		Button localiStartTimeout = (Button)findViewById(R.id.ateneButtonLocaliStartTimeout);
		localiStartTimeout.setSoundEffectsEnabled(false);


        Button ospitiTimeoutMinus = (Button)findViewById(R.id.ateneButtonOspitiTimeoutMinus);
        ospitiTimeoutMinus.setSoundEffectsEnabled(false);
        
        Button ospitiTimeoutPlus = (Button)findViewById(R.id.ateneButtonOspitiTimeoutPlus);
        ospitiTimeoutPlus.setSoundEffectsEnabled(false);

		Button ospitiStartTimeout = (Button)findViewById(R.id.ateneButtonOspitiStartTimeout);
		ospitiStartTimeout.setSoundEffectsEnabled(false);
        
        
        Button localiScoreMinus = (Button)findViewById(R.id.ateneButtonLocaliScoreMinus);
        localiScoreMinus.setSoundEffectsEnabled(false);
        
        Button localiScorePlus = (Button)findViewById(R.id.ateneButtonLocaliScorePlus);
        localiScorePlus.setSoundEffectsEnabled(false);
        

        Button ospitiScoreMinus = (Button)findViewById(R.id.ateneButtonOspitiScoreMinus);
        ospitiScoreMinus.setSoundEffectsEnabled(false);
        
        Button ospitiScorePlus = (Button)findViewById(R.id.ateneButtonOspitiScorePlus);
        ospitiScorePlus.setSoundEffectsEnabled(false);

        
        Button localiFalliSetMinus = (Button)findViewById(R.id.ateneButtonLocaliFalliSetMinus);
        localiFalliSetMinus.setSoundEffectsEnabled(false);
        
        Button localiFalliSetPlus = (Button)findViewById(R.id.ateneButtonLocaliFalliSetPlus);
        localiFalliSetPlus.setSoundEffectsEnabled(false);

        
        Button ospitiFalliSetMinus = (Button)findViewById(R.id.ateneButtonOspitiFalliSetMinus);
        ospitiFalliSetMinus.setSoundEffectsEnabled(false);
        
        Button ospitiFalliSetPlus = (Button)findViewById(R.id.ateneButtonOspitiFalliSetPlus);
        ospitiFalliSetPlus.setSoundEffectsEnabled(false);
        

        Button minutiMinus = (Button)findViewById(R.id.ateneButtonMinutiMinus);
        minutiMinus.setSoundEffectsEnabled(false);
        
        Button minutiPlus = (Button)findViewById(R.id.ateneButtonMinutiPlus);
        minutiPlus.setSoundEffectsEnabled(false);
        

        Button secondiMinus = (Button)findViewById(R.id.ateneButtonSecondiMinus);
        secondiMinus.setSoundEffectsEnabled(false);
        
        Button secondiPlus = (Button)findViewById(R.id.ateneButtonSecondiPlus);
        secondiPlus.setSoundEffectsEnabled(false);

        
        Button periodoMinus = (Button)findViewById(R.id.ateneButtonPeriodoMinus);
        periodoMinus.setSoundEffectsEnabled(false);
        
        Button periodoPlus = (Button)findViewById(R.id.ateneButtonPeriodoPlus);
        periodoPlus.setSoundEffectsEnabled(false);
		
		
		Button playButton = (Button)findViewById(R.id.ateneButtonPlay);
		playButton.setSoundEffectsEnabled(false);

		Button pauseButton = (Button)findViewById(R.id.ateneButtonPause);
		pauseButton.setSoundEffectsEnabled(false);
		        

		Button settingsButton = (Button)findViewById(R.id.ateneButtonSettings);
		settingsButton.setSoundEffectsEnabled(false);

        
        Button closeButton = (Button)findViewById(R.id.ateneButtonClose);
        closeButton.setSoundEffectsEnabled(false);

        
		Button syncButton = (Button)findViewById(R.id.ateneButtonSync);
		syncButton.setSoundEffectsEnabled(false);

		
		Button resetButton = (Button)findViewById(R.id.ateneButtonReset);
		resetButton.setSoundEffectsEnabled(false);

		
		Button alarmButton = (Button)findViewById(R.id.ateneButtonAlarm);
		alarmButton.setSoundEffectsEnabled(false);
	}
    
	protected void initializeSoundManager() {
		_soundManager = new SoundManager(this);
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		_soundClick = _soundManager.load(R.raw.pickup);
		_soundBuzzer = _soundManager.load(R.raw.buzzer);
	}
    
    /**
     * The locale is stored once, from the device configuration on first launch, and later read
     * back unchanged. For a stored "it_IT", the underscore is replaced to give "it-IT", which
     * forLanguageTag accepts as a language tag.
     */
    protected void initializeLanguage() {
	    SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_preferneces), 0);
		String localeString = preferences.getString(getString(R.string.locale), null);
		if (localeString == null) {
			// Locale not defined, set current one as Locale
			Locale locale = getResources().getConfiguration().locale;
			localeString = locale.toString();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(getString(R.string.locale), localeString);
			editor.commit();
		}
	    _locale = Locale.forLanguageTag(localeString.replace('_', '-'));
		Locale.setDefault(_locale);
		Configuration config = new Configuration();
		config.locale = _locale;
		getResources().updateConfiguration(config, null);
    }

	protected void initializeFonts() {
		// Both typefaces load from the assets folder; the first goes on the numeric counters, the
		// second on the toolbar buttons.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
        TextView localiTimeoutText = (TextView)findViewById(R.id.ateneTextViewLocaliTimeout);
		localiTimeoutText.setTypeface(font);
        TextView tempoDiGiocoOraText = (TextView)findViewById(R.id.ateneTextViewTempoDiGiocoOra);
		tempoDiGiocoOraText.setTypeface(font);
        TextView ospitiTimeoutText = (TextView)findViewById(R.id.ateneTextViewOspitiTimeout);
		ospitiTimeoutText.setTypeface(font);
        TextView localiScoreText = (TextView)findViewById(R.id.ateneTextViewLocaliScore);
		localiScoreText.setTypeface(font);
        TextView ospitiScoreText = (TextView)findViewById(R.id.ateneTextViewOspitiScore);
        ospitiScoreText.setTypeface(font);
        TextView localiFalliSetText = (TextView)findViewById(R.id.ateneTextViewLocaliFalliSet);
        localiFalliSetText.setTypeface(font);
        TextView periodoText = (TextView)findViewById(R.id.ateneTextViewPeriodo);
		periodoText.setTypeface(font);
        TextView ospitiFalliSetText = (TextView)findViewById(R.id.ateneTextViewOspitiFalliSet);
        ospitiFalliSetText.setTypeface(font);
        
		font = Typeface.createFromAsset(getAssets(), "fonts/Guifx v2 Transports.ttf");
		Button playButton = (Button)findViewById(R.id.ateneButtonPlay);
		playButton.setTypeface(font);
		Button pauseButton = (Button)findViewById(R.id.ateneButtonPause);
		pauseButton.setTypeface(font);
		Button alarmButton = (Button)findViewById(R.id.ateneButtonAlarm);
		alarmButton.setTypeface(font);
		Button settingsButton = (Button)findViewById(R.id.ateneButtonSettings);
		settingsButton.setTypeface(font);
		Button closeButton = (Button)findViewById(R.id.ateneButtonClose);
		closeButton.setTypeface(font);
		Button syncButton = (Button)findViewById(R.id.ateneButtonSync);
		syncButton.setTypeface(font);
		Button resetButton = (Button)findViewById(R.id.ateneButtonReset);
		resetButton.setTypeface(font);
    }

    /**
     * Cancelling the timer before blinkTo(Color.RED) leaves every visible counter solid red
     * instead of in whichever phase the last tick painted.
     */
    public void onAteneButtonPlay(View v) {
		_soundManager.play(_soundClick);
		
        cleanBlinkUITimer();

		// Disabling toolbar button
		disableToolbarButton(R.id.ateneButtonPlay);
		enableToolbarButton(R.id.ateneButtonPause);
		disableToolbarButton(R.id.ateneButtonSettings);
		disableToolbarButton(R.id.ateneButtonSync);
		disableToolbarButton(R.id.ateneButtonReset);
		
		blinkTo(Color.RED);
    }
    
    public void onAteneButtonPause(View v) {
		_soundManager.play(_soundClick);
		
		// Starts the blink cycle again; its first tick comes after 1000 ms and paints #450000
		// because _blinkToRed is reset to false.
		initializeBlinkUITimer();

		Resources resources = getResources();
		
		// Enabling toolbar button
		Button playButton = (Button)findViewById(R.id.ateneButtonPlay);
		playButton.setEnabled(true);
		playButton.setBackground(resources.getDrawable(R.drawable.toolbar_enabled_colored_border));
		playButton.setTextColor(resources.getColor(R.color.toolbar_enabled_color));

		Button pauseButton = (Button)findViewById(R.id.ateneButtonPause);
		pauseButton.setEnabled(false);
		pauseButton.setBackground(resources.getDrawable(R.drawable.toolbar_disabled_colored_border));
		pauseButton.setTextColor(resources.getColor(R.color.toolbar_disabled_color));
		
		Button syncButton = (Button)findViewById(R.id.ateneButtonSync);
		syncButton.setEnabled(true);
		syncButton.setBackground(resources.getDrawable(R.drawable.toolbar_enabled_colored_border));
		syncButton.setTextColor(resources.getColor(R.color.toolbar_enabled_color));

		Button resetButton = (Button)findViewById(R.id.ateneButtonReset);
		resetButton.setEnabled(true);
		resetButton.setBackground(resources.getDrawable(R.drawable.toolbar_enabled_colored_border));
		resetButton.setTextColor(resources.getColor(R.color.toolbar_enabled_color));
    }
    
    public void onAteneButtonClose(View v) {
		_soundManager.play(_soundClick);
		// Routes through the overridden onBackPressed, so closing also asks for confirmation.
		onBackPressed();
    }
    
    public void onAteneButtonSettings(View v) {
		_soundManager.play(_soundClick);
    }
    
    public void onAteneButtonSync(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonReset(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonAlarm(View v) {
		_soundManager.play(_soundBuzzer);
    }
    
	/**
	 * Shows a yes/no dialog instead of leaving at once; the null listener on No only dismisses the
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
        // Ask for confirmation before leaving the game
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.app_name)
        .setMessage(getResources().getString(R.string.exit_game_question))
        .setNegativeButton(getResources().getString(R.string.no), null)
        .setPositiveButton(getResources().getString(R.string.yes),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                	// Qualified super call reaches Activity.onBackPressed, skipping this override
                	// and so the dialog, which finishes the activity.
                	GameActivity.super.onBackPressed();
                }
            });
        exitDialog.create().show();
    }
    
    /**
     * Each counter handler from here on only plays _soundClick; none of them changes a counter or
     * calls into the subclass.
     */
    public void onAteneButtonMinutiPlus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonMinutiMinus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonSecondiPlus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonSecondiMinus(View v) {
		_soundManager.play(_soundClick);
    }
    
    public void onAteneButtonLocaliTimeoutPlus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonLocaliTimeoutMinus(View v) {
		_soundManager.play(_soundClick);
    }
	
	public void onAteneButtonLocaliStartTimeout(View v) {
		_soundManager.play(_soundClick);
    }
	
    public void onAteneButtonOspitiTimeoutPlus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonOspitiTimeoutMinus(View v) {
		_soundManager.play(_soundClick);
    }
	
	public void onAteneButtonOspitiStartTimeout(View v) {
		_soundManager.play(_soundClick);
    }
	
    public void onAteneButtonLocaliScorePlus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonLocaliScoreMinus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonOspitiScorePlus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonOspitiScoreMinus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonLocaliFalliSetPlus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonLocaliFalliSetMinus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonOspitiFalliSetPlus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonOspitiFalliSetMinus(View v) {
		_soundManager.play(_soundClick);
    }
    
    public void onAteneButtonPeriodoPlus(View v) {
		_soundManager.play(_soundClick);
    }

    public void onAteneButtonPeriodoMinus(View v) {
		_soundManager.play(_soundClick);
    }
    
    /**
     * Alternates two colours and reposts itself every 1000 ms, so it keeps running until
     * cleanBlinkUITimer removes it. Trace: _blinkToRed false paints #450000 and sets true; the
     * next tick sees true, keeps Color.RED and sets false.
     */
    private Runnable blinkUITimerThread = new Runnable() {
		@Override
		public void run() {
			int color = Color.RED;
			
			if (_blinkToRed) {
				_blinkToRed = false;
			} else {
				_blinkToRed = true;
				color = Color.parseColor("#450000");
			}

			blinkTo(color);
			_blinkUIHandler.postDelayed(this, 1000);
		}
    };
    
    /**
     * Does not remove an earlier post first, so each call adds one more pending run of
     * blinkUITimerThread.
     */
    private void initializeBlinkUITimer() {
		_blinkToRed = false;
		_blinkUIHandler.postDelayed(blinkUITimerThread, 1000);
    }
    
    protected void cleanBlinkUITimer() {
    	// Null after onDestroy, so a subclass call made later does nothing instead of throwing.
    	if (_blinkUIHandler != null) {
    		_blinkUIHandler.removeCallbacks(blinkUITimerThread);
    	}
    }
    
    /**
     * Only views currently VISIBLE are recoloured; a counter hidden with hideControl keeps its old
     * colour and is not repainted when shown again.
     */
    protected void blinkTo(int color) {
        TextView tempoDiGiocoOraText = (TextView)findViewById(R.id.ateneTextViewTempoDiGiocoOra);
		if (tempoDiGiocoOraText.getVisibility() == View.VISIBLE) {
			tempoDiGiocoOraText.setTextColor(color);
		}
        TextView localiTimeoutText = (TextView)findViewById(R.id.ateneTextViewLocaliTimeout);
		if (localiTimeoutText.getVisibility() == View.VISIBLE) {
			localiTimeoutText.setTextColor(color);
		}
        TextView ospitiTimeoutText = (TextView)findViewById(R.id.ateneTextViewOspitiTimeout);
		if (ospitiTimeoutText.getVisibility() == View.VISIBLE) {
			ospitiTimeoutText.setTextColor(color);
		}
        TextView localiScoreText = (TextView)findViewById(R.id.ateneTextViewLocaliScore);
		if (localiScoreText.getVisibility() == View.VISIBLE) {
			localiScoreText.setTextColor(color);
		}
        TextView ospitiScoreText = (TextView)findViewById(R.id.ateneTextViewOspitiScore);
		if (ospitiScoreText.getVisibility() == View.VISIBLE) {
			ospitiScoreText.setTextColor(color);
		}
        TextView localiFalliSetText = (TextView)findViewById(R.id.ateneTextViewLocaliFalliSet);
		if (localiFalliSetText.getVisibility() == View.VISIBLE) {
			localiFalliSetText.setTextColor(color);
		}
        TextView ospitiFalliSetText = (TextView)findViewById(R.id.ateneTextViewOspitiFalliSet);
		if (ospitiFalliSetText.getVisibility() == View.VISIBLE) {
			ospitiFalliSetText.setTextColor(color);
		}
        TextView periodoText = (TextView)findViewById(R.id.ateneTextViewPeriodo);
		if (periodoText.getVisibility() == View.VISIBLE) {
			periodoText.setTextColor(color);
		}
    }

    /**
     * Console buttons and toolbar buttons use separate border drawables and text colours; each
     * enable/disable pair sets the enabled flag and both styles together so look and state match.
     */
    protected void enableConsoleButton(int buttonId) {
		Button button = (Button)findViewById(buttonId);
		button.setEnabled(true);
		button.setBackground(getResources().getDrawable(R.drawable.console_enabled_colored_border));
		button.setTextColor(getResources().getColor(R.color.console_enabled_color));
    }
    
    protected void disableConsoleButton(int buttonId) {
		Button button = (Button)findViewById(buttonId);
		button.setEnabled(false);
		button.setBackground(getResources().getDrawable(R.drawable.console_disabled_colored_border));
		button.setTextColor(getResources().getColor(R.color.console_disabled_color));
    }
    
    protected void enableToolbarButton(int buttonId) {
		Button button = (Button)findViewById(buttonId);
		button.setEnabled(true);
		button.setBackground(getResources().getDrawable(R.drawable.toolbar_enabled_colored_border));
		button.setTextColor(getResources().getColor(R.color.toolbar_enabled_color));
    }
    
    protected void disableToolbarButton(int buttonId) {
		Button button = (Button)findViewById(buttonId);
		button.setEnabled(false);
		button.setBackground(getResources().getDrawable(R.drawable.toolbar_disabled_colored_border));
		button.setTextColor(getResources().getColor(R.color.toolbar_disabled_color));
    }

    /**
     * GONE rather than INVISIBLE, so a hidden control takes no layout space and blinkTo skips it.
     */
    protected void showControl(int controlId) {
		findViewById(controlId).setVisibility(View.VISIBLE);
    }

    protected void hideControl(int controlId) {
		findViewById(controlId).setVisibility(View.GONE);
    }
    
    /**
     * Subclass hooks; findViewById works inside them because the layout is already set when
     * onCreate calls them.
     */
    protected abstract void initializeGame();
    protected abstract void initializeLabels();
    protected abstract void initializeVisibility();
}
