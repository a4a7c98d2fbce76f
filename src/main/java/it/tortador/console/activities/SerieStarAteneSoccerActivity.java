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
import android.widget.TextView;

import it.tortador.console.Globals;
import it.tortador.console.R;
import it.tortador.console.model.TortadorMessage;
import it.tortador.console.model.TortadorPanel;
import it.tortador.console.model.SoccerGame;
import it.tortador.console.model.SoccerSettings;
import it.tortador.console.model.events.ExtraTimeOverEvent;
import it.tortador.console.model.events.GameOverEvent;
import it.tortador.console.model.events.GameStartedEvent;
import it.tortador.console.model.events.GameStoppedEvent;
import it.tortador.console.model.events.LastExtraTimeOverEvent;
import it.tortador.console.model.events.LastQuarterOverEvent;
import it.tortador.console.model.events.QuarterOverEvent;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Classe che gestisce i tempi regolamentari e supplementari di una partita di calcio
 * e ne aggiorna i pannelli.
 *
 */

public class SerieStarAteneSoccerActivity extends GameActivity
{
	private static final int ShowSettingsRequestCode = 100;
	
	// L'istanza della partita
	private SoccerGame _game = null;
	
	// Se impostato il prossimo messaggio verra' inviato con l'allarme on.
	private volatile boolean _alarm = false;
	
	// Gestione timer di gioco
	private Timer _gameTickSenderTimer = null;
	private GameTickSender _gameTickSender = null;
	/**
	 * Built without an explicit Looper, so it binds to the thread that creates the activity. That
	 * makes stepUpTime and updateTime always run on the UI thread, even though GameTickSender
	 * fires on the Timer thread.
	 */
	private final Handler _gameTickSenderHandler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	// Aggiorniamo lo scorrere dei secondi.
			_game.stepUpTime();
			
			// Aggiorniamo la visualizzazione del tempo di gioco.
			updateTime();
	    }
	};

	// Gestione operazioni da eseguire in parallelo per evitare 
	// che il thread dell'interfaccia grafica si blocchi.
	private Timer _messageSenderTimer = null;
	private MessageSender _messageSender = null;
	
	/**
	 * Both timers are cancelled before super.onDestroy(), otherwise their tasks would keep
	 * touching _game and views of a destroyed activity.
	 */
	@Override
	protected void onDestroy() 
	{
		// Prima di salutarci elimino i timer schedulati
		// per questo Task altrimenti vengono poi invocati
		// su istanze a loro volta distrutte.
		cleanGameTickSender();
		cleanMessageSender();
		
		// Continuo la gerarchia...
		super.onDestroy();
	}
	
	//
	// GAMEACTIVITY IMPLEMENTATION
	//

	@Override
	protected void initializeLabels() 
	{
		// Settiamo i tag.
		TextView label = null;
		
		label =  (TextView)findViewById(R.id.ateneTextViewTempoDiGiocoOraLabel);
		label.setText(getResources().getString(R.string.tempo_di_gioco_ora));
		
		label =  (TextView)findViewById(R.id.ateneTextViewLocaliScoreLabel);
		label.setText(getResources().getString(R.string.in));
		
		label =  (TextView)findViewById(R.id.ateneTextViewOspitiScoreLabel);
		label.setText(getResources().getString(R.string.out));
		
		label =  (TextView)findViewById(R.id.ateneTextViewPeriodoLabel);
		label.setText(getResources().getString(R.string.soccer_quarter));
	}
	
	@Override
	protected void initializeGame() 
	{
		_game = new SoccerGame();
		
		// Aggiorniamo il tempo visualizzato.
		updateTime();
	}

	/**
	 * Timeout and foul controls are hidden for this soccer console.
	 */
	@Override
	protected void initializeVisibility() 
	{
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
	
	//
	// TOOLBAR EVENT HANDLERS
	//
	
	@Override
	public void onAteneButtonPlay(View v)
	{
		super.onAteneButtonPlay(v);
		
		_game.start();
	}
	
	@Override
	public void onAteneButtonPause(View v)
	{
		super.onAteneButtonPause(v);
		
		// Cancello i timer schedulati per evitare disastri.
		cleanGameTickSender();
		cleanMessageSender();
		
		_game.stop();
	}
	
	@Override
	public void onAteneButtonSettings(View v)
	{
		super.onAteneButtonSettings(v);
		
		showSettingsActivity();
	}
	
	@Override
	public void onAteneButtonSync(View v)
	{
		super.onAteneButtonSync(v);
		
		try
		{
			// Creiamo il messaggio da visualizzare sui pannelli
			TortadorMessage message = _game.getMessage();
		
			// Aggiorniamo i pannelli
			Iterator<?> iterPanel = Globals.TortadorPanels.entrySet().iterator();
			// The message is built once and shared by all panels. An exception from any panel is
			// swallowed and ends the loop, so later panels skip this sync.
			while (iterPanel.hasNext())
			{
				Map.Entry<?, ?> kv = (Map.Entry<?, ?>) iterPanel.next();
				TortadorPanel panel = (TortadorPanel)kv.getValue();
				
				panel.sendMessage(message);
			}
		}
		catch(Exception ex) {}
	}
	
	@Override
	public void onAteneButtonReset(View v)
	{
		super.onAteneButtonReset(v);
		
		// Reset while playing needs confirmation. Otherwise it resets at once. Both paths keep the
		// current settings and rebuild the game, so scores, time and period start over.
		if (_game.isPlaying())
		{
			// Quando si sta giocando ripristinare la partita
			// e' un azione critica che richiede conferma.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(getResources().getString(R.string.reset_game_question));
			builder.setNegativeButton(getResources().getString(R.string.no), null);
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					SoccerSettings settings = _game.getSettings();

					_game = new SoccerGame(settings);
					
					updateTime();
					updateHomeScore();
					updateGuestScore();
					updateQuarters();
					
					enableToolbarButton(R.id.ateneButtonSettings);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			SoccerSettings settings = _game.getSettings();
			
			_game = new SoccerGame(settings);
			
			updateTime();
			updateHomeScore();
			updateGuestScore();
			updateQuarters();
			
			enableToolbarButton(R.id.ateneButtonSettings);
		}
	}
	
	@Override
	public void onAteneButtonAlarm(View v)
	{
		super.onAteneButtonAlarm(v);
		
		// When not started there is no periodic sender, so the buzzer message is sent here
		// directly. When started, the flag is instead picked up by the next MessageSender run,
		// within about 400 ms.
		if (!_game.isStarted())
		{
			// Creiamo il messaggio da visualizzare sui pannelli
			TortadorMessage message = _game.getMessage();
			// The buzzer duration setting is narrowed to a byte for the message.
			message.setSound((byte)_game.getSettings().getBuzzerSoundDuration());
	
			// Aggiorniamo i pannelli
			Iterator<?> iterPanel = Globals.TortadorPanels.entrySet().iterator();
			while (iterPanel.hasNext())
			{
				Map.Entry<?, ?> kv = (Map.Entry<?, ?>) iterPanel.next();
				TortadorPanel panel = (TortadorPanel)kv.getValue();
				
				// Each panel gets the same message three times, 200 ms apart. A panel that misses
				// one send still receives the message.
				panel.sendMessage(message);
				
				try { Thread.sleep(200); } catch(Exception ex) {}
				
				panel.sendMessage(message);
				
				try { Thread.sleep(200); } catch(Exception ex) {}
				
				panel.sendMessage(message);
			}
	
			// Riportiamo il messaggio nel corretto stato 
			// (altrimenti ogni volta che si aggiorna qualcosa
			// si farebbe nuovamente suonare il buzzer).
			message.setSound((byte)0);
			
			// Aggiorniamo i pannelli
			iterPanel = Globals.TortadorPanels.entrySet().iterator();
			while (iterPanel.hasNext())
			{
				Map.Entry<?, ?> kv = (Map.Entry<?, ?>) iterPanel.next();
				TortadorPanel panel = (TortadorPanel)kv.getValue();
				
				panel.sendMessage(message);
				
				try { Thread.sleep(200); } catch(Exception ex) {}
				
				panel.sendMessage(message);
				
				try { Thread.sleep(200); } catch(Exception ex) {}
				
				panel.sendMessage(message);
			}
		}
		else
		{
			// Se invece la partita 
			// e' in corso allora facciamo
			// suonare il buzzer al prossimo turno.
			_alarm = true;
		}
	}
	
	@Override
	public void onAteneButtonMinutiPlus(View v)
	{
		super.onAteneButtonMinutiPlus(v);
		
		_game.stepUpMinutes();
		
		updateTime();
	}
	
	@Override
	public void onAteneButtonMinutiMinus(View v)
	{
		super.onAteneButtonMinutiMinus(v);
		
		_game.stepDownMinutes();
		
		updateTime();
	}
	
	@Override
	public void onAteneButtonSecondiPlus(View v)
	{
		super.onAteneButtonSecondiPlus(v);
		
		_game.stepUpSeconds();
		
		updateTime();
	}
	
	@Override
	public void onAteneButtonSecondiMinus(View v)
	{
		super.onAteneButtonSecondiMinus(v);
		
		_game.stepDownSeconds();
		
		updateTime();
	}
	
	@Override
	public void onAteneButtonLocaliScorePlus(View v)
	{
		super.onAteneButtonLocaliScorePlus(v);
		
		_game.stepUpScore(true);
		
		updateHomeScore();
	}
	
	@Override
	public void onAteneButtonLocaliScoreMinus(View v)
	{
		super.onAteneButtonLocaliScoreMinus(v);

		_game.stepDownScore(true);
		
		updateHomeScore();
	}

	@Override
	public void onAteneButtonOspitiScorePlus(View v)
	{
		super.onAteneButtonOspitiScorePlus(v);
		
		_game.stepUpScore(false);
		
		updateGuestScore();
	}
	
	@Override
	public void onAteneButtonOspitiScoreMinus(View v)
	{
		super.onAteneButtonOspitiScoreMinus(v);
		
		_game.stepDownScore(false);
		
		updateGuestScore();
	}
	
	@Override
	public void onAteneButtonPeriodoPlus(View v)
	{
		super.onAteneButtonPeriodoPlus(v);
		
		_game.stepUpQuarter();
		
		updateQuarters();
	}
	
	@Override
	public void onAteneButtonPeriodoMinus(View v)
	{
		super.onAteneButtonPeriodoMinus(v);

		_game.stepDownQuarter();
		
		updateQuarters();
	}
	
	//
	// GESTIONE EVENTI
	//
	
	public void onEventMainThread(GameStartedEvent evt)
	{
		// Disabilitiamo alcuni pulsanti
		// per evitare schifezze.
		disableConsoleButton(R.id.ateneButtonMinutiPlus);
		// While the clock runs, time and period cannot be edited by hand.
		disableConsoleButton(R.id.ateneButtonMinutiMinus);
		disableConsoleButton(R.id.ateneButtonSecondiPlus);
		disableConsoleButton(R.id.ateneButtonSecondiMinus);
		disableConsoleButton(R.id.ateneButtonPeriodoPlus);
		disableConsoleButton(R.id.ateneButtonPeriodoMinus);
		
		
		// Startiamo i timer per lo scorrimento del tempo di gioco
		// e per l'aggiornamento dei pannelli.
		initializeGameTickSender();
		initializeMessageSender();
	}
	
	public void onEventMainThread(GameStoppedEvent evt)
	{
		// Riabilitiamo i pulsanti
		enableConsoleButton(R.id.ateneButtonMinutiPlus);
		enableConsoleButton(R.id.ateneButtonMinutiMinus);
		enableConsoleButton(R.id.ateneButtonSecondiPlus);
		enableConsoleButton(R.id.ateneButtonSecondiMinus);
		
		// Se siamo in tempo supplementare il bottone dei periodi 
		// deve rimanere bloccato perche' non possiamo tornare indietro.
		if (_game.isInExtraTime())
		{
			// In extra time both period buttons stay disabled, so the period cannot be stepped
			// back into regular time.
			disableConsoleButton(R.id.ateneButtonPeriodoPlus);
			disableConsoleButton(R.id.ateneButtonPeriodoMinus);
		}
		else
		{
			enableConsoleButton(R.id.ateneButtonPeriodoPlus);
			enableConsoleButton(R.id.ateneButtonPeriodoMinus);
		}
		
		// Creiamo il messaggio da visualizzare sui pannelli
		TortadorMessage message = _game.getMessage();

		// Aggiorniamo i pannelli
		Iterator<?> iterPanel = Globals.TortadorPanels.entrySet().iterator();
		// Sent three times per panel, 200 ms apart, because the periodic sender is no longer
		// running after a stop.
		while (iterPanel.hasNext())
		{
			Map.Entry<?, ?> kv = (Map.Entry<?, ?>) iterPanel.next();
			TortadorPanel panel = (TortadorPanel)kv.getValue();
			
			panel.sendMessage(message);
			
			try { Thread.sleep(200); } catch(Exception ex) {}
			
			panel.sendMessage(message);
			
			try { Thread.sleep(200); } catch(Exception ex) {}
			
			panel.sendMessage(message);
		}
		
		updateTime();
	}

	
	public void onEventMainThread(QuarterOverEvent evt)
	{
		// Il tempo di gioco si è fermato
		cleanGameTickSender();
		
		// Suoniamo il buzzer
		if (evt.isBuzzerEnabled())
		{
			// The message sender is stopped only after this pause, so its sends every 400 ms keep
			// going out while panel sound is enabled. Turning sound off afterwards keeps the
			// following updates silent.
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
	
			// Introduciamo un piccolo delay per fare in modo che 
			// il suono si senta completamente.
			try { Thread.sleep(1000); } catch(Exception ex) {}
		}
		
		// Smettiamo di aggiornare i pannelli
		cleanMessageSender();
		
		// Disabilitiamo il suono del pannello.
		_game.disableSound();
		
		Resources res = getResources();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog can only close through one of its buttons: next period or
		// end of game.
		builder.setCancelable(false);
		builder.setMessage(res.getString(R.string.soccer_interval_score));
		builder.setTitle(res.getString(R.string.soccer_interval_question));
		
		TextView textScore = new TextView(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
		textScore.setTypeface(font);
		textScore.setTextSize(100.0f);
		textScore.setTextColor(Color.RED);
		textScore.setGravity(Gravity.CENTER);
		
		// Shows the score as home-guest, for example 2-1.
		String score = String.format(_locale, "%d-%d", evt.getHomeScore(), evt.getGuestScore());
		textScore.setText(score);
		
		// Settiamo la vista con il punteggio.
		builder.setView(textScore);
		
		// Imposto il pulsante per giocare
		// il periodo successivo.
		builder.setPositiveButton(res.getString(R.string.soccer_yes_teams_on_the_field), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				
				// The period display is refreshed along with the time.
				_game.playNextQuarter();
				
				updateTime();
				updateQuarters();
			}
		});
		
		
		// Imposto il pulsante per interrompere la partita
		// dopo un tempo di intervallo.
		builder.setNegativeButton(res.getString(R.string.soccer_no_end_game), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				
				_game.end();
			}
		});
		
		builder.create().show();
	}
	
	public void onEventMainThread(GameOverEvent evt)
	{
		// Il tempo di gioco si e' fermato
		cleanGameTickSender();
		
		// Smettiamo di aggiornare i pannelli
		cleanMessageSender();
		
		// Mostriamo il punteggio.
		endGame(evt.getHomeScore(), evt.getGuestScore());
	}
	
	/**
	 * Extra time is offered only when supported and the score is tied. For example, 1-1 asks the
	 * user and 2-1 ends the game at once.
	 */
	public void onEventMainThread(LastQuarterOverEvent evt)
	{
		// Il tempo di gioco si è fermato
		cleanGameTickSender();
		
		// Suoniamo il buzzer
		if (evt.isBuzzerEnabled())
		{
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
	
			// Introduciamo un piccolo delay per fare in modo che 
			// il suono si senta completamente.
			try { Thread.sleep(1000); } catch(Exception ex) {}
		}
		
		// Smettiamo di aggiornare i pannelli
		cleanMessageSender();
		
		// Disabilitiamo il suono del pannello.
		_game.disableSound();

		// Se i tempi supplementari sono previsti e il punteggio è in parità
		// allora invitiamo l'utente a gestire i tempi supplementari.
		if (evt.isExtraTimeSupported() && evt.getHomeScore() == evt.getGuestScore())
		{
			Resources res = getResources();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			String message = String.format("%s\n%s", res.getString(R.string.soccer_regular_time_score), res.getString(R.string.soccer_1st_extra_time_question));
			builder.setMessage(message);
			builder.setTitle(res.getString(R.string.app_name));
			
			TextView textScore = new TextView(this);
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
			textScore.setTypeface(font);
			textScore.setTextSize(100.0f);
			textScore.setTextColor(Color.RED);
			textScore.setGravity(Gravity.CENTER);
			
			String score = String.format(_locale, "%d-%d", evt.getHomeScore(), evt.getGuestScore());
			textScore.setText(score);
			
			// Settiamo la vista con il punteggio.
			builder.setView(textScore);
			
			// Imposto il pulsante per giocare
			// il tempo supplementare.
			builder.setPositiveButton(res.getString(R.string.soccer_yes_teams_on_the_field), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					
					_game.playExtraTime();
					
					updateTime();
					updateQuarters();
				}
			});
			
			
			// Imposto il pulsante per interrompere la partita.
			builder.setNegativeButton(res.getString(R.string.soccer_no_end_game), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					
					_game.end();
				}
			});
			builder.create().show();
		}
		else
		{
			_game.end();
		}
	}
	
	/**
	 * As at a quarter end, the message sender is stopped after the buzzer pause, so the panels
	 * receive the sound.
	 */
	public void onEventMainThread(ExtraTimeOverEvent evt)
	{
		// Il tempo di gioco si è fermato
		cleanGameTickSender();

		// Suoniamo il buzzer
		if (evt.isBuzzerEnabled())
		{
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
			
			// Introduciamo un piccolo delay per fare in modo che 
			// il suono si senta completamente.
			try { Thread.sleep(750); } catch(Exception ex) {}
			
			// Disabilitiamo il suono del pannello.
			_game.disableSound();
		}
		
		// Smettiamo di aggiornare i pannelli, dopo che hanno ricevuto il buzzer
		cleanMessageSender();
		
		// Se il punteggio non è in parità la partita finisce,
		// altrimenti proponiamo il secondo tempo supplementare.
		if (evt.getHomeScore() != evt.getGuestScore())
		{
			// For example, 2-1 after the first extra time ends the game. A tie offers a second
			// extra time.
			_game.end();
		}
		else
		{
			Resources res = getResources();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			String message = String.format("%s\n%s", res.getString(R.string.soccer_1st_extra_time_score), res.getString(R.string.soccer_2nd_extra_time_question));
			builder.setMessage(message);
			builder.setTitle(res.getString(R.string.app_name));
			
			TextView textScore = new TextView(this);
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
			textScore.setTypeface(font);
			textScore.setTextSize(100.0f);
			textScore.setTextColor(Color.RED);
			textScore.setGravity(Gravity.CENTER);
			
			String score = String.format(_locale, "%d-%d", evt.getHomeScore(), evt.getGuestScore());
			textScore.setText(score);
			
			// Settiamo la vista con il punteggio.
			builder.setView(textScore);
			
			// Imposto il pulsante per giocare
			// il tempo supplementare.
			builder.setPositiveButton(res.getString(R.string.soccer_yes_teams_on_the_field), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					
					_game.playExtraTime();
					
					updateTime();
					updateQuarters();
				}
			});
			
			
			// Imposto il pulsante per interrompere la partita.
			builder.setNegativeButton(res.getString(R.string.soccer_no_end_game), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					
					_game.end();
				}
			});
			
			builder.create().show();
		}
	}
	
	/**
	 * After the last extra time the game always ends, tied or not.
	 */
	public void onEventMainThread(LastExtraTimeOverEvent evt)
	{
		// Il tempo di gioco si è fermato
		cleanGameTickSender();

		// Suoniamo il buzzer
		if (evt.isBuzzerEnabled())
		{
			_game.enableSound();
			_soundManager.play(_soundBuzzer);
			
			// Introduciamo un piccolo delay per fare in modo che 
			// il suono si senta completamente.
			try { Thread.sleep(750); } catch(Exception ex) {}
			
			// Disabilitiamo il suono del pannello.
			_game.disableSound();
		}
		
		// Smettiamo di aggiornare i pannelli, dopo che hanno ricevuto il buzzer
		cleanMessageSender();
		
		// Finito il tempo supplementare si chiude la partita.
		_game.end();
	}
	
	//
	// GESTIONE TEMPO DI GIOCO
	//
	
	private void initializeGameTickSender()
	{
		// Reuses the existing task and timer if present. After cleanGameTickSender both are null,
		// so fresh ones are built.
		if (_gameTickSender == null)
			_gameTickSender = new GameTickSender();
		
		if (_gameTickSenderTimer == null)
			_gameTickSenderTimer = new Timer();
		
		// The first tick comes after 1 s, then one every 1 s with fixed delay. Each tick advances
		// the game clock by one second on the UI thread.
		_gameTickSenderTimer.schedule(_gameTickSender, 1000, 1000);		
	}
	
	/**
	 * A cancelled Timer cannot schedule again, and a TimerTask cannot be scheduled twice. Nulling
	 * both lets the next initializeGameTickSender build fresh ones. Calling this when nothing is
	 * running is harmless.
	 */
	private void cleanGameTickSender()
	{
		if (_gameTickSenderTimer != null)
		{
			_gameTickSenderTimer.cancel();
			_gameTickSenderTimer.purge();
			_gameTickSenderTimer = null;
		}
			
		_gameTickSender = null;
	}

	
	//
	// GESTIONE FINE PARTITA
	//
	
	private void endGame(int homeScore, int guestScore)
	{
		Resources res = getResources();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(res.getString(R.string.soccer_end_game_score));
		builder.setTitle(res.getString(R.string.app_name));
		
		TextView textScore = new TextView(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (mono italic).ttf");
		textScore.setTypeface(font);
		textScore.setTextSize(100.0f);
		textScore.setTextColor(Color.RED);
		textScore.setGravity(Gravity.CENTER);
		
		String score = String.format(_locale, "%d-%d", homeScore, guestScore);
		textScore.setText(score);
		
		// Settiamo la vista con il punteggio.
		builder.setView(textScore);
		
		// Preparo il pulsante per chiudere la partita.
		builder.setPositiveButton(res.getString(R.string.soccer_ok), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Chiudo la finestra di dialogo
				dialog.dismiss();
				
				// Usciamo!!!
				finish();
			}
		});
		
		builder.create().show();
	}
	
	//
	// GESTIONE OPERAZIONI ASINCRONE
	//
	
	private void initializeMessageSender()
	{
		if (_messageSender == null)
			_messageSender = new MessageSender();
		
		if (_messageSenderTimer == null)
			_messageSenderTimer = new Timer();
		
		// Panels are refreshed every 400 ms, starting 1 s after play. This runs on the Timer
		// thread, not the UI thread.
		_messageSenderTimer.schedule(_messageSender, 1000, 400);		
	}
	
	/**
	 * Same rule as cleanGameTickSender: a cancelled Timer and a used task are dropped, so the next
	 * start builds new ones.
	 */
	private void cleanMessageSender()
	{
		if (_messageSenderTimer != null)
		{
			_messageSenderTimer.cancel();
			_messageSenderTimer.purge();
			_messageSenderTimer = null;
		}
			
		_messageSender = null;
	}
	
	//
	// GESTIONE IMPOSTAZIONI
	//
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Vuol dire che l'utente ha dato l'ok alle nuove impostazioni.
		if (requestCode == ShowSettingsRequestCode && resultCode == RESULT_OK)
		{
			// Runs only when request code 100 comes back with RESULT_OK: the saved settings come
			// back under the keys sent. The score is not refreshed here.
			SoccerSettings settings = _game.getSettings();
			settings.setQuarters(data.getIntExtra("SOCCER_QUARTERS", settings.getQuarters()));
			settings.setQuarterDuration(data.getIntExtra("SOCCER_QUARTER_DURATION", settings.getQuarterDuration()));
			settings.setExtraTime(data.getBooleanExtra("SOCCER_EXTRA_TIME", settings.isExtraTime()));
			settings.setExtraTimeDuration(data.getIntExtra("SOCCER_EXTRA_TIME_DURATION", settings.getExtraTimeDuration()));
			settings.setEndQuarterBuzzerSound(data.getBooleanExtra("SOCCER_END_QUARTER_BUZZER_SOUND", settings.isEndQuarterBuzzerSound()));
			settings.setBuzzerSoundDuration(data.getIntExtra("SOCCER_BUZZER_SOUND_DURATION", settings.getBuzzerSoundDuration()));
			_game.reloadSettings();
			updateTime();
			updateQuarters();
		}
	}
	
	private void showSettingsActivity()
	{
		// Preleviamo le impostazioni della partita
		SoccerSettings settings = _game.getSettings();
		
		// Passiamo le impostazioni correnti alla schermata di configurazione.
		Intent intent = new Intent(this, SoccerSettingsActivity.class);
		// The receiving activity must read these same extra keys.
		intent.putExtra("SOCCER_QUARTERS", settings.getQuarters());
		intent.putExtra("SOCCER_QUARTER_DURATION", settings.getQuarterDuration());
		
		intent.putExtra("SOCCER_EXTRA_TIME", settings.isExtraTime());
		intent.putExtra("SOCCER_EXTRA_TIME_DURATION", settings.getExtraTimeDuration());
		
		intent.putExtra("SOCCER_END_QUARTER_BUZZER_SOUND", settings.isEndQuarterBuzzerSound());
		intent.putExtra("SOCCER_BUZZER_SOUND_DURATION", settings.getBuzzerSoundDuration());
		
		startActivityForResult(intent, ShowSettingsRequestCode);
	}
	
	//
	// AGGIORNAMENTI
	//
	
	private void updateTime()
	{
		// Settiamo il tempo di gioco.
		TextView tvGameTime = (TextView)findViewById(R.id.ateneTextViewTempoDiGiocoOra);
		// Zero-padded, for example 5 minutes and 7 seconds show as 05:07. This uses the default
		// locale, not _locale.
		String gameTime = String.format("%02d:%02d", _game.getMinutes(), _game.getSeconds());
		tvGameTime.setText(gameTime);
	}
	
	private void updateHomeScore()
	{
		// Settiamo il punteggio della squadra in casa
		TextView tvHomeScore = (TextView)findViewById(R.id.ateneTextViewLocaliScore);
		tvHomeScore.setText(Integer.toString(_game.getScore(true)));
	}
	
	private void updateGuestScore()
	{
		// Settiamo il punteggio  della squadra ospite
		TextView tvGuestScore = (TextView)findViewById(R.id.ateneTextViewOspitiScore);
		tvGuestScore.setText(Integer.toString(_game.getScore(false)));
	}

	private void updateQuarters()
	{
		// Settiamo il periodo di gioco
		TextView tvQuarter = (TextView)findViewById(R.id.ateneTextViewPeriodo);
		tvQuarter.setText(Integer.toString(_game.getQuarter()));		
	}
	
	//
	// TASK CLASSES
	//
	
	class GameTickSender extends TimerTask
	{
		public GameTickSender()
		{
		}

		@Override
		public void run() 
		{
			// Only posts an empty message. All game and view work happens in the handler on the UI
			// thread.
			_gameTickSenderHandler.sendEmptyMessage(0);
		}
	}
	
	class MessageSender extends TimerTask
	{
		public MessageSender()
		{
		}

		@Override
		public void run() 
		{
			try
			{
				// Creiamo il messaggio da visualizzare sui pannelli
				TortadorMessage message = _game.getMessage();
			
				// Se il flag e' abilitato spariamo il buzzer.
				if (_alarm)
				{
					// The flag is cleared before sending, so only one refresh carries sound 1. Any
					// later refresh goes out with the sound value getMessage returns.
					_alarm = false;
					
					message.setSound((byte)1);
				}
				
				// Aggiorniamo i pannelli
				Iterator<?> iterPanel = Globals.TortadorPanels.entrySet().iterator();
				while (iterPanel.hasNext())
				{
					Map.Entry<?, ?> kv = (Map.Entry<?, ?>) iterPanel.next();
					TortadorPanel panel = (TortadorPanel)kv.getValue();
					
					panel.sendMessage(message);
				}
			}
			catch(Exception ex)	{}
		}
	}	
}
