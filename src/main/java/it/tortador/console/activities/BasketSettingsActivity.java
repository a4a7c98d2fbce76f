/*
 * Lets the user edit the rules of a basketball game that arrive as extras of the launching Intent,
 * and hands the edited values back as the activity result. onCreate applies a stored locale and
 * copies every extra into the fields. It then overrides them with any values from a saved Bundle
 * and builds the list of rows. Tapping a row routes its id through onItemSelected to a dialog, and
 * each dialog's confirm writes one field and rebuilds the whole list, so the fields are the state
 * every method shares. Save copies the fields back into the same Intent with RESULT_OK and
 * finishes; cancel or back finishes without setting a result.
 */
package it.tortador.console.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import it.tortador.console.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every setting is a boxed field so that onSaveInstanceState can tell "not set yet" (null) from a
 * real value. Once initializeSettings has run, no setting field is null, because every dialog
 * assigns a non-null value.
 */
public class BasketSettingsActivity extends Activity {

	/**
	 * Assigned by initializeLanguage and used as the Locale of every String.format that builds a
	 * per-quarter key or label. It must be set before initializeSettings formats the keys, so that
	 * save, restore and list code all produce the same key strings.
	 */
	private Locale _locale = null;

	/**
	 * The quarters dialog bounds it to 1–4, but a missing extra yields 0, which gives no
	 * per-quarter rows. It is also the upper bound of every loop over the per-quarter map.
	 */
	private Integer _quarters = null;			 // numero di quarti
	/**
	 * Kept at 60 times the picker value. The list and the picker divide it by 60 with integer
	 * division, so 600 shows as 10 and 90 would show as 1.
	 */
	private Integer _quarterDuration = null;
	/**
	 * When false, the extra-time duration row and the extra-time timeouts row are left out of the
	 * list.
	 */
	private Boolean _extraTime = null;			 // terminologia inglese: supplementar, oppure over time
	private Integer _extraTimeDuration = null;
	/**
	 * Keys are quarter numbers starting at 1, not 0. Entries above _quarters can stay behind after
	 * the count is lowered; every loop stops at _quarters, so they are ignored until the count
	 * rises again.
	 */
	private HashMap<Integer, Integer> _maxTimeoutsForEachQuarter = null;
	/**
	 * Added to the timeout total in initializeListView only while extra time is on.
	 */
	private Integer _maxTimeoutsInExtraTime = null;
	/**
	 * Stored exactly as picked, with no scaling by 60, unlike the quarter and extra-time
	 * durations.
	 */
	private Integer _timeoutDuration = null;
	/**
	 * When false, the per-quarter fouls row is hidden.
	 */
	private Boolean _foulsBonus = null;
	private Integer _foulsBonusForEachQuarter = null;
	private Boolean _showDecimalsOnLastMinute = null;
	private Boolean _endQuarterBuzzerSound = null;
	/**
	 * Stored as picked, in the picker's 1–10 range, with no scaling.
	 */
	private Integer _buzzerSoundDuration = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.game_settings);

		// The locale comes first because the next two steps format keys with _locale. Intent
		// values are read before the saved Bundle, so values saved across a recreation win over
		// the launch extras. The list is built last, from the final field values.
		initializeLanguage();
		initializeSettings();
		initializeInstanceState(savedInstanceState);
		initializeListView();
	}

	protected void initializeLanguage() {

		// Mode 0 is the private mode, so the stored locale is readable only by this app.
		SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_preferneces), 0);
		String localeValue = preferences.getString(getString(R.string.locale), null);
		// First run: nothing is stored yet, so the current configuration's locale string is saved,
		// and later launches reuse it even if the device setting changes.
		if (localeValue == null) {
			localeValue = getResources().getConfiguration().locale.toString();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(getString(R.string.locale), localeValue);
			editor.commit();
		}
		// Locale.toString uses underscores, for example "it_IT", while forLanguageTag expects
		// hyphens, so the string is turned into "it-IT" first.
		_locale = Locale.forLanguageTag(localeValue.replace('_', '-'));
		// Setting both the JVM default and the resources configuration makes later getString calls
		// and String.format calls use this locale.
		Locale.setDefault(_locale);
		Configuration config = new Configuration();
		config.locale = _locale;
		getResources().updateConfiguration(config, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Adds the save and cancel actions handled below.
		getMenuInflater().inflate(R.menu.settings_actions, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Handles save and cancel itself and returns true for every item, known or unknown,
		// without calling the superclass.
		switch (item.getItemId()) {

			case R.id.settingsSaveAction: {
				saveSettings();
				break;
			}

			case R.id.settingsCancelAction: {
				onBackPressed();
				break;
			}

			default: {
				break;
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean resultValue = true;
		// Unlike onMenuItemSelected, unknown items go to the superclass, and its answer is
		// returned.
		switch (item.getItemId()) {

			case R.id.settingsSaveAction: {
				saveSettings();
				break;
			}

			case R.id.settingsCancelAction: {
				onBackPressed();
				break;
			}

			default: {
				resultValue = super.onOptionsItemSelected(item);				
				break;
			}
		}

		return resultValue;
	}

	@Override
	public void onBackPressed() {

		// Finishes without calling setResult, so the caller gets the default canceled result and
		// none of the edits. The cancel action ends here too.
		finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// The framework calls this after onCreate, whose initializeInstanceState has already read
		// this same Bundle with the same keys. The fields therefore end up with the same values,
		// and the list built in onCreate is left as it is.
		super.onRestoreInstanceState(savedInstanceState); 

		if (savedInstanceState != null) {

			// Per-quarter keys are looked for only when the quarter count was saved, because the
			// loop bound comes from it. A missing per-quarter key leaves that quarter's map entry
			// unchanged.
			if (savedInstanceState.containsKey("BASKET_QUARTERS")) {
				_quarters = savedInstanceState.getInt("BASKET_QUARTERS");
				for (int i = 0 ;  i < _quarters ;  i++) {
					// For i = 0 this gives "BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER_1". The map key
					// is i + 1, so the numbering stays 1-based.
					String propertyName = String.format(_locale,"%s_%d","BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER", i + 1);
					if (savedInstanceState.containsKey(propertyName)) {
						Integer maxTimeoutsForThisQuarter = savedInstanceState.getInt(propertyName);
						// The map is created here only if it does not exist yet, which happens
						// only when at least one per-quarter key is present.
						if (_maxTimeoutsForEachQuarter == null) {
							_maxTimeoutsForEachQuarter = new HashMap<Integer, Integer>();
						}
						_maxTimeoutsForEachQuarter.put(i + 1, maxTimeoutsForThisQuarter);
					}
				}
			}
			if (savedInstanceState.containsKey("BASKET_QUARTER_DURATION")) {
				_quarterDuration = savedInstanceState.getInt("BASKET_QUARTER_DURATION");
			}
			if (savedInstanceState.containsKey("BASKET_EXTRA_TIME")) {
				_extraTime = savedInstanceState.getBoolean("BASKET_EXTRA_TIME");
			}
			if (savedInstanceState.containsKey("BASKET_EXTRA_TIME_DURATION")) {
				_extraTimeDuration = savedInstanceState.getInt("BASKET_EXTRA_TIME_DURATION");
			}
			if (savedInstanceState.containsKey("BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME")) {
				_maxTimeoutsInExtraTime = savedInstanceState.getInt("BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME");
			}
			if (savedInstanceState.containsKey("BASKET_TIMEOUT_DURATION")) {
				_timeoutDuration = savedInstanceState.getInt("BASKET_TIMEOUT_DURATION");
			}
			if (savedInstanceState.containsKey("BASKET_FOULS_BONUS")) {
				_foulsBonus = savedInstanceState.getBoolean("BASKET_FOULS_BONUS");
			}
			if (savedInstanceState.containsKey("BASKET_FOULS_BONUS_FOR_EACH_QUARTER")) {
				_foulsBonusForEachQuarter = savedInstanceState.getInt("BASKET_FOULS_BONUS_FOR_EACH_QUARTER");
			}
			if (savedInstanceState.containsKey("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE")) {
				_showDecimalsOnLastMinute = savedInstanceState.getBoolean("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE");
			}
			if (savedInstanceState.containsKey("BASKET_END_QUARTER_BUZZER_SOUND")) {
				_endQuarterBuzzerSound = savedInstanceState.getBoolean("BASKET_END_QUARTER_BUZZER_SOUND");
			}
			if (savedInstanceState.containsKey("BASKET_BUZZER_SOUND_DURATION")) {
				_buzzerSoundDuration = savedInstanceState.getInt("BASKET_BUZZER_SOUND_DURATION");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Each field is written only when non-null, which matches the containsKey checks on
		// restore. One per-quarter key is written for each quarter from 1 to _quarters.
		if (_quarters != null) {
			outState.putInt("BASKET_QUARTERS", _quarters);
			for (int i = 0 ;  i < _quarters ;  i++) {
				String propertyName = String.format(_locale,"%s_%d","BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER", i + 1);
				outState.putInt(propertyName, _maxTimeoutsForEachQuarter.get(i + 1));		
			}
		}
		if (_quarterDuration != null) {
			outState.putInt("BASKET_QUARTER_DURATION", _quarterDuration);
		}
		if (_extraTime != null) {
			outState.putBoolean("BASKET_EXTRA_TIME", _extraTime);
		}
		if (_extraTimeDuration != null) {
			outState.putInt("BASKET_EXTRA_TIME_DURATION", _extraTimeDuration);
		}
		if (_maxTimeoutsInExtraTime != null) {
			outState.putInt("BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME", _maxTimeoutsInExtraTime);
		}
		if (_timeoutDuration != null) {
			outState.putInt("BASKET_TIMEOUT_DURATION", _timeoutDuration);
		}
		if (_foulsBonus != null) {
			outState.putBoolean("BASKET_FOULS_BONUS", _foulsBonus);
		}
		if (_foulsBonusForEachQuarter != null) {
			outState.putInt("BASKET_FOULS_BONUS_FOR_EACH_QUARTER", _foulsBonusForEachQuarter);
		}
		if (_showDecimalsOnLastMinute != null) {
			outState.putBoolean("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE", _showDecimalsOnLastMinute);
		}
		if (_endQuarterBuzzerSound != null) {
			outState.putBoolean("BASKET_END_QUARTER_BUZZER_SOUND", _endQuarterBuzzerSound);
		}
		if (_buzzerSoundDuration != null) {
			outState.putInt("BASKET_BUZZER_SOUND_DURATION", _buzzerSoundDuration);
		}

		super.onSaveInstanceState(outState);
	}

	private void initializeInstanceState(Bundle savedInstanceState) {
		
		// A fresh start passes null, so the values read from the Intent are kept. On recreation
		// this runs inside onCreate before the list is built, so the first list already shows the
		// restored values.
		if (savedInstanceState != null) {

			// Same key scheme and order as onRestoreInstanceState: the count is read first because
			// it bounds the per-quarter loop.
			if (savedInstanceState.containsKey("BASKET_QUARTERS")) {
				_quarters = savedInstanceState.getInt("BASKET_QUARTERS");
				for (int i = 0 ;  i < _quarters ;  i++) {
					String propertyName = String.format(_locale,"%s_%d","BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER", i + 1);
					if (savedInstanceState.containsKey(propertyName)) {
						Integer maxTimeoutsForThisQuarter = savedInstanceState.getInt(propertyName);
						if (_maxTimeoutsForEachQuarter == null) {
							_maxTimeoutsForEachQuarter = new HashMap<Integer, Integer>();
						}
						_maxTimeoutsForEachQuarter.put(i + 1, maxTimeoutsForThisQuarter);
					}
				}
			}
			if (savedInstanceState.containsKey("BASKET_QUARTER_DURATION")) {
				_quarterDuration = savedInstanceState.getInt("BASKET_QUARTER_DURATION");
			}
			if (savedInstanceState.containsKey("BASKET_EXTRA_TIME")) {
				_extraTime = savedInstanceState.getBoolean("BASKET_EXTRA_TIME");
			}
			if (savedInstanceState.containsKey("BASKET_EXTRA_TIME_DURATION")) {
				_extraTimeDuration = savedInstanceState.getInt("BASKET_EXTRA_TIME_DURATION");
			}
			if (savedInstanceState.containsKey("BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME")) {
				_maxTimeoutsInExtraTime = savedInstanceState.getInt("BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME");
			}
			if (savedInstanceState.containsKey("BASKET_TIMEOUT_DURATION")) {
				_timeoutDuration = savedInstanceState.getInt("BASKET_TIMEOUT_DURATION");
			}
			if (savedInstanceState.containsKey("BASKET_FOULS_BONUS")) {
				_foulsBonus = savedInstanceState.getBoolean("BASKET_FOULS_BONUS");
			}
			if (savedInstanceState.containsKey("BASKET_FOULS_BONUS_FOR_EACH_QUARTER")) {
				_foulsBonusForEachQuarter = savedInstanceState.getInt("BASKET_FOULS_BONUS_FOR_EACH_QUARTER");
			}
			if (savedInstanceState.containsKey("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE")) {
				_showDecimalsOnLastMinute = savedInstanceState.getBoolean("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE");
			}
			if (savedInstanceState.containsKey("BASKET_END_QUARTER_BUZZER_SOUND")) {
				_endQuarterBuzzerSound = savedInstanceState.getBoolean("BASKET_END_QUARTER_BUZZER_SOUND");
			}
			if (savedInstanceState.containsKey("BASKET_BUZZER_SOUND_DURATION")) {
				_buzzerSoundDuration = savedInstanceState.getInt("BASKET_BUZZER_SOUND_DURATION");
			}
		}
	}

	private void initializeSettings() {

		// Every field gets a value here. A missing extra becomes 0 or false.
		Intent intent = getIntent();
		// Read first because it bounds the per-quarter loop below.
		_quarters = intent.getIntExtra("BASKET_QUARTERS", 0);
		_quarterDuration = intent.getIntExtra("BASKET_QUARTER_DURATION", 0);
		_extraTime = intent.getBooleanExtra("BASKET_EXTRA_TIME", false);
		_extraTimeDuration = intent.getIntExtra("BASKET_EXTRA_TIME_DURATION", 0);
		// A fresh map with one entry for each quarter from 1 to _quarters, so the list and save
		// loops find every key they ask for. For example, 4 quarters with no per-quarter extras
		// give {1=0, 2=0, 3=0, 4=0}.
		_maxTimeoutsForEachQuarter = new HashMap<Integer, Integer>();
		for (int i = 0 ;  i < _quarters ;  i++) {
			// Uses the same format and the same _locale as the save, restore and list code, so the
			// key strings match across them.
			String propertyName = String.format(_locale,"%s_%d","BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER", i + 1);
			Integer maxTimeoutsForThisQuarter = intent.getIntExtra(propertyName, 0);
			_maxTimeoutsForEachQuarter.put(i + 1, maxTimeoutsForThisQuarter);
		}
		_maxTimeoutsInExtraTime = intent.getIntExtra("BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME", 0);
		_timeoutDuration = intent.getIntExtra("BASKET_TIMEOUT_DURATION", 0);
		_foulsBonus = intent.getBooleanExtra("BASKET_FOULS_BONUS", false);
		_foulsBonusForEachQuarter = intent.getIntExtra("BASKET_FOULS_BONUS_FOR_EACH_QUARTER", 0);
		_showDecimalsOnLastMinute = intent.getBooleanExtra("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE", false);
		_endQuarterBuzzerSound = intent.getBooleanExtra("BASKET_END_QUARTER_BUZZER_SOUND", false);
		_buzzerSoundDuration = intent.getIntExtra("BASKET_BUZZER_SOUND_DURATION", 0);
	}

	/**
	 * Questa funzione viene lanciata quando viene premuto il tasto di salvataggio del menu.
	 */
	private void saveSettings() {
		
		// Writes into the Intent this activity was started with and sends it back. Extras the
		// caller put there that are not overwritten below go back unchanged.
		Intent intent = getIntent();
		intent.putExtra("BASKET_QUARTERS", _quarters);
		intent.putExtra("BASKET_QUARTER_DURATION", _quarterDuration);
		intent.putExtra("BASKET_EXTRA_TIME", _extraTime);
		intent.putExtra("BASKET_EXTRA_TIME_DURATION", _extraTimeDuration);
		intent.putExtra("BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME", _maxTimeoutsInExtraTime);
		intent.putExtra("BASKET_TIMEOUT_DURATION", _timeoutDuration);
		intent.putExtra("BASKET_FOULS_BONUS", _foulsBonus);
		intent.putExtra("BASKET_FOULS_BONUS_FOR_EACH_QUARTER", _foulsBonusForEachQuarter);
		intent.putExtra("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE", _showDecimalsOnLastMinute);
		intent.putExtra("BASKET_END_QUARTER_BUZZER_SOUND", _endQuarterBuzzerSound);
		intent.putExtra("BASKET_BUZZER_SOUND_DURATION", _buzzerSoundDuration);
		// Only quarters 1 to _quarters are written. Leftover map entries above the current count
		// are not sent, but any such key already in the launch Intent stays as it came.
		for (int i = 0 ;  i < _quarters ;  i++) {
			String propertyName = String.format(_locale,"%s_%d","BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER", i + 1);
			Integer maxTimeoutsForThisQuarter = _maxTimeoutsForEachQuarter.get(i + 1);
			intent.putExtra(propertyName, maxTimeoutsForThisQuarter);			
		}
		// The result must be set before finish so that the caller receives RESULT_OK with this
		// Intent.
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	private void initializeListView() {

		// Builds the rows from scratch on every call. Each dialog calls this after changing a
		// field, so rows shown or hidden by a flag follow the change at once. Each row's id is the
		// same key string used for extras, and onItemSelected matches on it.
		List<SimpleListItem> data = new ArrayList<SimpleListItem> ();
		
		Resources resources = getResources();
		SimpleListItem item = null;
		
		item = new DecoratedListItem("BASKET_QUARTERS", resources.getString(R.string.basket_quarters), Integer.toString(_quarters), "images/up_down.png");
		data.add(item);

		// The stored duration is divided by 60 for display: 600 shows as "10".
		item = new DecoratedListItem("BASKET_QUARTER_DURATION", resources.getString(R.string.basket_quarter_duration), Integer.toString(_quarterDuration / 60), "images/timer.png");
		data.add(item);
		
		// The value column shows the localized yes or no text, and the row id stays the same
		// either way.
		if (_extraTime) {
			item = new DecoratedListItem("BASKET_EXTRA_TIME", resources.getString(R.string.basket_extra_time_on_draw), resources.getString(R.string.basket_yes), "images/extra_time.png");
		} else {
			item = new DecoratedListItem("BASKET_EXTRA_TIME", resources.getString(R.string.basket_extra_time_on_draw), resources.getString(R.string.basket_no), "images/extra_time.png");
		}
		data.add(item);
		
		// Present only while extra time is on, so turning it off removes the row.
		if (_extraTime) {
			item = new DecoratedListItem("BASKET_EXTRA_TIME_DURATION", resources.getString(R.string.basket_extra_time_duration), Integer.toString(_extraTimeDuration / 60), "images/timer.png");
			data.add(item);
		}
		
		// Adds up each quarter's limit, plus the extra-time limit when extra time is on. The
		// timeout duration row appears only when this total is above zero. For example, every
		// quarter at 0 with extra time off hides it.
		int numberOfTimeOuts = 0;
		// Runs from 1 to _quarters and needs a map entry for each of them. initializeSettings and
		// the quarters dialog put one there. The row id ends in the quarter number, which
		// onItemSelected parses back.
		for (int i = 1 ;  i <= _quarters ;  i++) {
			String propertyName = String.format(_locale,"%s_%d","BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER", i);
			// For quarter 2 the label is the localized text followed by " 2".
			String label = String.format(_locale, "%s %d", resources.getString(R.string.basket_max_timeouts_for_each_quarter), i);
			item = new DecoratedListItem(propertyName, label, Integer.toString(_maxTimeoutsForEachQuarter.get(i)), "images/up_down.png");
			data.add(item);
			numberOfTimeOuts += _maxTimeoutsForEachQuarter.get(i);
		}
		
		if (_extraTime) {
			item = new DecoratedListItem("BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME", resources.getString(R.string.basket_max_timeouts_in_extra_time), Integer.toString(_maxTimeoutsInExtraTime), "images/up_down.png");
			data.add(item);
			numberOfTimeOuts += _maxTimeoutsInExtraTime;
		}
		
		if (numberOfTimeOuts > 0) {
			// Shows the stored value unscaled, unlike the two durations divided by 60 above.
			item = new DecoratedListItem("BASKET_TIMEOUT_DURATION", resources.getString(R.string.basket_timeout_duration), Integer.toString(_timeoutDuration), "images/timer.png");
			data.add(item);
		}

		if (_foulsBonus) {
			item = new DecoratedListItem("BASKET_FOULS_BONUS", resources.getString(R.string.basket_fouls_bonus),resources.getString(R.string.basket_yes), "images/bonus.png");
		} else {
			item = new DecoratedListItem("BASKET_FOULS_BONUS", resources.getString(R.string.basket_fouls_bonus), resources.getString(R.string.basket_no), "images/bonus.png");
		}
		data.add(item);
		
		// Present only while the fouls bonus is on.
		if (_foulsBonus) {
			item = new DecoratedListItem("BASKET_FOULS_BONUS_FOR_EACH_QUARTER", resources.getString(R.string.basket_fouls_bonus_for_each_quarter), Integer.toString(_foulsBonusForEachQuarter), "images/up_down.png");
			data.add(item);
		}

		if (_showDecimalsOnLastMinute) {
			item = new DecoratedListItem("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE", resources.getString(R.string.basket_show_decimals_on_last_minute), resources.getString(R.string.basket_yes), "images/timer.png");
		} else {
			item = new DecoratedListItem("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE", resources.getString(R.string.basket_show_decimals_on_last_minute), resources.getString(R.string.basket_no), "images/timer.png");
		}
		data.add(item);

		if (_endQuarterBuzzerSound) {
			item = new DecoratedListItem("BASKET_END_QUARTER_BUZZER_SOUND", resources.getString(R.string.basket_end_quarter_buzzer_sound), resources.getString(R.string.basket_yes), "images/alarm.png");
		} else {
			item = new DecoratedListItem("BASKET_END_QUARTER_BUZZER_SOUND", resources.getString(R.string.basket_end_quarter_buzzer_sound), resources.getString(R.string.basket_no), "images/alarm.png");
		}
		data.add(item);

		// Always shown, whatever the end-of-quarter sound flag says.
		item = new DecoratedListItem("BASKET_BUZZER_SOUND_DURATION", resources.getString(R.string.basket_buzzer_sound_duration), Integer.toString(_buzzerSoundDuration), "images/timer.png");
		data.add(item);
		
		// A new adapter replaces the previous one on each call, and the click listener is set
		// again on the same ListView.
		ListItemArrayAdapter adapter = new ListItemArrayAdapter(this, R.layout.decorated_list_item, data);
		ListView listView = (ListView) findViewById(R.id.listViewGameSettings);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is the key string given to DecoratedListItem above.
				SimpleListItem listItem = (SimpleListItem) parent.getItemAtPosition(position);
				onItemSelected(listItem.getId());
			}
		});		
	}
	
	/**
	 * Questa funzione viene invocata quando viene selezionato un elemento della lista.
	 */
	private void onItemSelected(Object o) {
		
		// The ids are the key strings set in initializeListView. Most branches compare them
		// ignoring case, and the last two compare them exactly.
		String itemId = (String)o;

		if ("BASKET_QUARTERS".compareToIgnoreCase(itemId) == 0) {
			showBasketQuartersDialog();
		} else if ("BASKET_QUARTER_DURATION".compareToIgnoreCase(itemId) == 0) {
			showBasketQuarterDurationDialog();
		} else if ("BASKET_EXTRA_TIME".compareToIgnoreCase(itemId) == 0) {
			showBasketExtraTimeDialog();
		} else if ("BASKET_EXTRA_TIME_DURATION".compareToIgnoreCase(itemId) == 0) {
			showBasketExtraTimeDurationDialog();
		} else if ("BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME".compareToIgnoreCase(itemId) == 0) {
			showBasketMaxTimeoutsInExtraTimeDialog();
		} else if ("BASKET_TIMEOUT_DURATION".compareToIgnoreCase(itemId) == 0) {
			showBasketTimeoutDurationDialog();
		} else if ("BASKET_FOULS_BONUS".compareToIgnoreCase(itemId) == 0) {
			showBasketFoulsBonusDialog();
		} else if ("BASKET_FOULS_BONUS_FOR_EACH_QUARTER".compareToIgnoreCase(itemId) == 0) {
			showBasketFoulsBonusForEachQuarterDialog();
		} else if ("BASKET_SHOW_DECIMALS_ON_LAST_MINUTE".compareToIgnoreCase(itemId) == 0) {
			showBasketShowDecimalsOnLastMinuteDialog();
		} else if ("BASKET_END_QUARTER_BUZZER_SOUND".compareTo(itemId) == 0) {
			showBasketEndQuarterBuzzerSoundDialog();
		} else if ("BASKET_BUZZER_SOUND_DURATION".compareTo(itemId) == 0) {
			showBasketBuzzerSoundDurationDialog();
		}

		// Per-quarter ids end in the quarter number: "BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER_3"
		// splits on '_' to a last part "3" and opens the dialog for quarter 3. None of the fixed
		// ids above contains this text, so one tap never opens two dialogs. A last part that is
		// not an integer is silently dropped by the catch.
		if (itemId != null && itemId.contains("BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER")) {
			String [] parts = itemId.split("_");
			try {
				int quarter = Integer.parseInt(parts[parts.length - 1]);
				showBasketMaxTimeoutsForEachQuarter(quarter);
			} catch(Exception ex) {
				;
			}
		}

		return;
	}

	private void showBasketQuartersDialog() {

		Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.up_down);
		builder.setTitle(resources.getString(R.string.basket_select_quarters));
		final NumberPicker numberPicker = new NumberPicker(this);
		// The count is limited to 1–4, and the picker opens at the current count.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(4);
		numberPicker.setValue(_quarters);
		builder.setView(numberPicker);			
		builder.setPositiveButton(resources.getString(R.string.basket_ok), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int whichButton) {
				// Worked example: lowering 4 quarters to 2 keeps entries 3 and 4 in the map, and
				// raising back to 4 reuses their old values. Raising from 2 to 3 when 3 was never
				// set puts 0 for quarter 3.
				BasketSettingsActivity.this._quarters = numberPicker.getValue();
				// i quarti aggiunti partono senza timeout, come nelle impostazioni iniziali
				for (int i = 1 ;  i <= BasketSettingsActivity.this._quarters ;  i++) {
					if (!BasketSettingsActivity.this._maxTimeoutsForEachQuarter.containsKey(i)) {
						BasketSettingsActivity.this._maxTimeoutsForEachQuarter.put(i, 0);
					}
				}
				// The list is rebuilt so that per-quarter rows appear or disappear for the new
				// count.
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel leaves the field unchanged.
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	private void showBasketQuarterDurationDialog() {

		Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.timer);
		builder.setTitle(resources.getString(R.string.basket_select_quarters_duration));
		final NumberPicker numberPicker = new NumberPicker(this);
		// The picker works in the displayed unit, 1–60. A stored 600 opens at 10.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(60);
		numberPicker.setValue(_quarterDuration / 60);
		builder.setView(numberPicker);			
		builder.setPositiveButton(resources.getString(R.string.basket_ok), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int whichButton) {
				// Scaled back up: a pick of 12 is stored as 720.
				BasketSettingsActivity.this._quarterDuration = 60 * numberPicker.getValue();
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void showBasketExtraTimeDialog() {

		final Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.extra_time);
		builder.setTitle(resources.getString(R.string.basket_select_extra_time));
		
		// Index 0 is yes and index 1 is no, matching the item order below, so the current flag is
		// preselected.
		int value = 1;
		if (_extraTime) {
			value = 0;
		}
		List<String> items = new ArrayList<String>();
		items.add(resources.getString(R.string.basket_yes));
		items.add(resources.getString(R.string.basket_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, items);
		// This dialog has no OK button. The cancel button only closes it.
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Tapping a choice applies it right away and closes the dialog.
		builder.setSingleChoiceItems(arrayAdapter, value, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String id = arrayAdapter.getItem(which);
				// The choice is decided by comparing its text with the yes string, ignoring case,
				// not by its index.
				if (resources.getString(R.string.basket_yes).compareToIgnoreCase(id) == 0) {
					_extraTime = true;
				} else {
					_extraTime = false;
				}
				// Rebuilding shows or hides the extra-time duration and extra-time timeouts rows
				// and changes the timeout total.
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();		
	}

	private void showBasketExtraTimeDurationDialog() {

		Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.timer);
		builder.setTitle(resources.getString(R.string.basket_select_extra_time_duration));
		final NumberPicker numberPicker = new NumberPicker(this);
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(60);
		// Same scaling by 60 as the quarter duration: a stored 300 opens at 5.
		numberPicker.setValue(_extraTimeDuration / 60);
		builder.setView(numberPicker);			
		builder.setPositiveButton(resources.getString(R.string.basket_ok), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int whichButton) {
				// A pick of 5 is stored as 300.
				BasketSettingsActivity.this._extraTimeDuration = 60 * numberPicker.getValue();
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	private void showBasketMaxTimeoutsInExtraTimeDialog() {

		Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.up_down);
		builder.setTitle(resources.getString(R.string.basket_select_max_time_out_in_extra_time));
		final NumberPicker numberPicker = new NumberPicker(this);
		// The range is 1–10 and the value is stored as picked. It counts toward the timeout total
		// only while extra time is on.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(10);
		numberPicker.setValue(_maxTimeoutsInExtraTime);
		builder.setView(numberPicker);			
		builder.setPositiveButton(resources.getString(R.string.basket_ok), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int whichButton) {
				BasketSettingsActivity.this._maxTimeoutsInExtraTime = numberPicker.getValue();
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	private void showBasketTimeoutDurationDialog() {

		Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.timer);
		builder.setTitle(resources.getString(R.string.basket_select_time_out_duration));
		final NumberPicker numberPicker = new NumberPicker(this);
		// The range is 1–60 and the value is stored unscaled. This row is reachable only while the
		// timeout total is above zero.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(60);
		numberPicker.setValue(_timeoutDuration);
		builder.setView(numberPicker);			
		builder.setPositiveButton(resources.getString(R.string.basket_ok), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int whichButton) {
				BasketSettingsActivity.this._timeoutDuration = numberPicker.getValue();
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	private void showBasketFoulsBonusDialog() {

		final Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.bonus);
		builder.setTitle(resources.getString(R.string.basket_select_fouls_bonus));
				
		// Same yes/no pattern as the extra-time dialog: index 0 is yes, and tapping applies and
		// closes.
		int value = 1;
		if (_foulsBonus) {
			value = 0;
		}
		List<String> items = new ArrayList<String>();
		items.add(resources.getString(R.string.basket_yes));
		items.add(resources.getString(R.string.basket_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, items);
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setSingleChoiceItems(arrayAdapter, value, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String id = arrayAdapter.getItem(which);
				if (resources.getString(R.string.basket_yes).compareToIgnoreCase(id) == 0) {
					_foulsBonus= true;
				} else {
					_foulsBonus = false;
				}
				// Rebuilding shows or hides the per-quarter fouls row.
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();		
		
	}
	
	private void showBasketFoulsBonusForEachQuarterDialog() {

		Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.up_down);
		builder.setTitle(resources.getString(R.string.basket_select_bonus_fouls_for_each_quarter));
		final NumberPicker numberPicker = new NumberPicker(this);
		// The range is 1–10 and the value is stored as picked.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(10);
		numberPicker.setValue(_foulsBonusForEachQuarter);
		builder.setView(numberPicker);			
		builder.setPositiveButton(resources.getString(R.string.basket_ok), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int whichButton) {
				BasketSettingsActivity.this._foulsBonusForEachQuarter = numberPicker.getValue();
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	private void showBasketShowDecimalsOnLastMinuteDialog() {

		final Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.timer);
		builder.setTitle(resources.getString(R.string.basket_select_show_decimals_on_last_minute));

		// Same yes/no pattern. The flag changes only this row's text.
		int value = 1;
		if (_showDecimalsOnLastMinute) {
			value = 0;
		}
		List<String> items = new ArrayList<String>();
		items.add(resources.getString(R.string.basket_yes));
		items.add(resources.getString(R.string.basket_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, items);
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setSingleChoiceItems(arrayAdapter, value, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String id = arrayAdapter.getItem(which);
				if (resources.getString(R.string.basket_yes).compareToIgnoreCase(id) == 0) {
					_showDecimalsOnLastMinute= true;
				} else {
					_showDecimalsOnLastMinute = false;
				}
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();		
	}

	private void showBasketEndQuarterBuzzerSoundDialog() {

		final Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.bonus);
		builder.setTitle(resources.getString(R.string.basket_select_end_quarter_buzzer_sound));
				
		// Same yes/no pattern. The buzzer duration row stays visible either way.
		int value = 1;
		if (_endQuarterBuzzerSound) {
			value = 0;
		}
		List<String> items = new ArrayList<String>();
		items.add(resources.getString(R.string.basket_yes));
		items.add(resources.getString(R.string.basket_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, items);
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setSingleChoiceItems(arrayAdapter, value, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String id = arrayAdapter.getItem(which);
				if (resources.getString(R.string.basket_yes).compareToIgnoreCase(id) == 0) {
					_endQuarterBuzzerSound= true;
				} else {
					_endQuarterBuzzerSound = false;
				}
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();		
	}

	private void showBasketBuzzerSoundDurationDialog() {

		Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.timer);
		builder.setTitle(resources.getString(R.string.basket_select_buzzer_sound_duration));
		final NumberPicker numberPicker = new NumberPicker(this);
		// The range is 1–10 and the value is stored unscaled.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(10);
		numberPicker.setValue(_buzzerSoundDuration);
		builder.setView(numberPicker);			
		builder.setPositiveButton(resources.getString(R.string.basket_ok), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int whichButton) {
				BasketSettingsActivity.this._buzzerSoundDuration = numberPicker.getValue();
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * The quarter is 1-based and parsed from the row id. It is final so that the OK listener can
	 * write to the same map key.
	 */
	private void showBasketMaxTimeoutsForEachQuarter(final int quarter) {

		Resources resources = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.up_down);
		String label = String.format(_locale, "%s %d", resources.getString(R.string.basket_select_max_time_out_for_each_quarter), quarter);
		builder.setTitle(label);
		final NumberPicker numberPicker = new NumberPicker(this);
		// This is the only counter whose range starts at 0, so a quarter can allow no timeouts.
		// With 0 in every quarter and extra time off, the timeout duration row disappears.
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(10);
		// Opens at the current limit for this quarter, which needs a map entry for it.
		numberPicker.setValue(_maxTimeoutsForEachQuarter.get(quarter));
		builder.setView(numberPicker);			
		builder.setPositiveButton(resources.getString(R.string.basket_ok), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int whichButton) {
				// Replaces only this quarter's entry. The rebuilt list then shows the new value
				// and recomputes the timeout total.
				BasketSettingsActivity.this._maxTimeoutsForEachQuarter.put(quarter, numberPicker.getValue());
				BasketSettingsActivity.this.initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.basket_cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	
}
