/*
 * Lets the user edit a set of volleyball match settings that arrive as extras on the launching
 * Intent, and returns them as the activity result. Each value is copied from the extras into a
 * field, may be overridden by saved instance state, and is shown as a row in a ListView. Tapping a
 * row opens a number picker or a yes/no dialog; confirming it writes the field and rebuilds the
 * list. The save menu action copies every field back into the same Intent, sets RESULT_OK and
 * finishes. The cancel action goes back without calling setResult. The UI language comes from a
 * locale string kept in shared preferences, which is seeded from the system locale the first time.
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
import java.util.List;
import java.util.Locale;

/**
 * Holds the settings in fields rather than in the views, so the fields are the single source for
 * the list rows, the dialogs' preselected values, the saved instance state and the returned
 * Intent.
 */
public class VolleySettingsActivity extends Activity {
	/**
	 * Set by initializeLanguage and applied both as the JVM default and as the resources locale,
	 * so later getString calls in this activity resolve to it.
	 */
	private Locale _locale;
	/**
	 * Each setting is boxed so that null can mean "not set", and onSaveInstanceState skips null
	 * fields. initializeSettings assigns every one of them in onCreate, so none is null by the
	 * time initializeListView unboxes them for display or a picker reads them.
	 */
	private Integer _sets = null;
	private Integer _setWin = null;
	private Boolean _twoPointMargin = null;
	private Integer _tieBreakWin = null;
	private Integer _maxTimeoutsForEachSet = null;
	private Integer _timeoutDuration = null;
	private Boolean _technicalTimeout = null;
	private Integer _technicalTimeoutAt = null;
	private Integer _technicalTimeoutDuration = null;
	private Boolean _endQuarterBuzzerSound = null;
	private Integer _buzzerSoundDuration = null;
	
	/**
	 * Order matters here. Intent extras are loaded first, then any saved instance state overwrites
	 * them so that unsaved edits survive recreation. The list is built last because it reads every
	 * field and the localized strings that initializeLanguage has just selected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_settings);
		initializeSettings();
		initializeLanguage();
		initializeInstanceState(savedInstanceState);
		initializeListView();
	}
    
    protected void initializeLanguage() {
    	// The preference file name and the key are both looked up from string resources; the
    	// stored value is a locale in Locale.toString form.
    	SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_preferneces), Activity.MODE_PRIVATE);
    	String localeString = preferences.getString(getString(R.string.locale), null);
    	// On first run no locale is stored, so the current system locale is written and reused on
    	// every later start; commit writes synchronously before the locale is applied.
    	if (localeString == null) {
    		Configuration systemConfig = this.getResources().getConfiguration();
    		localeString = systemConfig.locale.toString();
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putString(getString(R.string.locale), localeString);
            editor.commit();
    	}
    	// Locale.toString separates parts with underscores while forLanguageTag expects hyphens,
    	// so a stored it_IT becomes it-IT and parses to Italian for Italy.
    	_locale = Locale.forLanguageTag(localeString.replace('_', '-'));
    	// Making it the default and pushing a Configuration carrying only this locale into the
    	// resources is what makes the later resource string lookups use the chosen language; the
    	// null argument leaves display metrics as they are.
    	Locale.setDefault(_locale);
    	Configuration config = new Configuration();
    	config.locale = _locale;
    	getResources().updateConfiguration(config, null);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The save and cancel actions declared in this menu resource are dispatched in
    	// onMenuItemSelected.
    	getMenuInflater().inflate(R.menu.settings_actions, menu);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// Save returns the edited values. Cancel goes through onBackPressed, which finishes
    	// without setResult, so the caller gets the default cancelled result and its values stay
    	// as they were. True is returned for every item, handled or not.
    	switch (item.getItemId()) {
    	case R.id.settingsSaveAction:
    		saveSettings();
    		break;
    	case R.id.settingsCancelAction:
    		onBackPressed();
    		break;
    	}
    	return true;
    }
    
	/**
	 * Reads the same keys as initializeInstanceState. The platform calls this after onStart, so
	 * values already applied in onCreate are applied again with the same outcome. A key is present
	 * only if its field was non-null when saved; otherwise the field keeps its current value.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("VOLLEY_SETS"))
				_sets = savedInstanceState.getInt("VOLLEY_SETS");
			if (savedInstanceState.containsKey("VOLLEY_SET_WIN"))
				_setWin = savedInstanceState.getInt("VOLLEY_SET_WIN");
			if (savedInstanceState.containsKey("VOLLEY_TIE_BREAK_WIN"))
				_tieBreakWin = savedInstanceState.getInt("VOLLEY_TIE_BREAK_WIN");
			if (savedInstanceState.containsKey("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET"))
				_maxTimeoutsForEachSet = savedInstanceState.getInt("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET");
			if (savedInstanceState.containsKey("VOLLEY_TIME_OUT_DURATION"))
				_timeoutDuration = savedInstanceState.getInt("VOLLEY_TIME_OUT_DURATION");
			if (savedInstanceState.containsKey("VOLLEY_TECHNICAL_TIMEOUT_AT"))
				_technicalTimeoutAt = savedInstanceState.getInt("VOLLEY_TECHNICAL_TIMEOUT_AT");
			if (savedInstanceState.containsKey("VOLLEY_TECHNICAL_TIMEOUT_DURATION"))
				_technicalTimeoutDuration = savedInstanceState.getInt("VOLLEY_TECHNICAL_TIMEOUT_DURATION");
			if (savedInstanceState.containsKey("VOLLEY_TWO_POINT_MARGIN"))
				_twoPointMargin = savedInstanceState.getBoolean("VOLLEY_TWO_POINT_MARGIN");
			if (savedInstanceState.containsKey("VOLLEY_TECHNICAL_TIMEOUT"))
				_technicalTimeout = savedInstanceState.getBoolean("VOLLEY_TECHNICAL_TIMEOUT");
			if (savedInstanceState.containsKey("VOLLEY_END_QUARTER_BUZZER_SOUND"))
				_endQuarterBuzzerSound = savedInstanceState.getBoolean("VOLLEY_END_QUARTER_BUZZER_SOUND");
			if (savedInstanceState.containsKey("VOLLEY_BUZZER_SOUND_DURATION"))
				_buzzerSoundDuration = savedInstanceState.getInt("VOLLEY_BUZZER_SOUND_DURATION");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys match the intent extra names. Null fields are skipped, which pairs with the
		// containsKey checks done on restore.
		if (_sets != null)
			outState.putInt("VOLLEY_SETS", _sets);
		if (_setWin != null)
			outState.putInt("VOLLEY_SET_WIN", _setWin);
		if (_tieBreakWin != null)
			outState.putInt("VOLLEY_TIE_BREAK_WIN", _tieBreakWin);
		if (_maxTimeoutsForEachSet != null)
			outState.putInt("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET", _maxTimeoutsForEachSet);
		if (_timeoutDuration != null)
			outState.putInt("VOLLEY_TIME_OUT_DURATION", _timeoutDuration);
		if (_technicalTimeoutAt != null)
			outState.putInt("VOLLEY_TECHNICAL_TIMEOUT_AT", _technicalTimeoutAt);
		if (_technicalTimeoutDuration != null)
			outState.putInt("VOLLEY_TECHNICAL_TIMEOUT_DURATION", _technicalTimeoutDuration);
		if (_twoPointMargin != null)
			outState.putBoolean("VOLLEY_TWO_POINT_MARGIN", _twoPointMargin);
		if (_technicalTimeout != null)
			outState.putBoolean("VOLLEY_TECHNICAL_TIMEOUT", _technicalTimeout);
		if (_endQuarterBuzzerSound != null)
			outState.putBoolean("VOLLEY_END_QUARTER_BUZZER_SOUND", _endQuarterBuzzerSound);
		if (_buzzerSoundDuration != null)
			outState.putInt("VOLLEY_BUZZER_SOUND_DURATION", _buzzerSoundDuration);
		// The superclass call comes after the puts and adds the platform's own view state to the
		// same bundle.
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs from onCreate after initializeSettings, so a value saved before recreation replaces the
	 * one from the launching intent. A null bundle means a fresh start and keeps the intent
	 * values.
	 */
	private void initializeInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("VOLLEY_SETS"))
				_sets = savedInstanceState.getInt("VOLLEY_SETS");
			if (savedInstanceState.containsKey("VOLLEY_SET_WIN"))
				_setWin = savedInstanceState.getInt("VOLLEY_SET_WIN");
			if (savedInstanceState.containsKey("VOLLEY_TIE_BREAK_WIN"))
				_tieBreakWin = savedInstanceState.getInt("VOLLEY_TIE_BREAK_WIN");
			if (savedInstanceState.containsKey("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET"))
				_maxTimeoutsForEachSet = savedInstanceState.getInt("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET");
			if (savedInstanceState.containsKey("VOLLEY_TIME_OUT_DURATION"))
				_timeoutDuration = savedInstanceState.getInt("VOLLEY_TIME_OUT_DURATION");
			if (savedInstanceState.containsKey("VOLLEY_TECHNICAL_TIMEOUT_AT"))
				_technicalTimeoutAt = savedInstanceState.getInt("VOLLEY_TECHNICAL_TIMEOUT_AT");
			if (savedInstanceState.containsKey("VOLLEY_TECHNICAL_TIMEOUT_DURATION"))
				_technicalTimeoutDuration = savedInstanceState.getInt("VOLLEY_TECHNICAL_TIMEOUT_DURATION");
			if (savedInstanceState.containsKey("VOLLEY_TWO_POINT_MARGIN"))
				_twoPointMargin = savedInstanceState.getBoolean("VOLLEY_TWO_POINT_MARGIN");
			if (savedInstanceState.containsKey("VOLLEY_TECHNICAL_TIMEOUT"))
				_technicalTimeout = savedInstanceState.getBoolean("VOLLEY_TECHNICAL_TIMEOUT");
			if (savedInstanceState.containsKey("VOLLEY_END_QUARTER_BUZZER_SOUND"))
				_endQuarterBuzzerSound = savedInstanceState.getBoolean("VOLLEY_END_QUARTER_BUZZER_SOUND");
			if (savedInstanceState.containsKey("VOLLEY_BUZZER_SOUND_DURATION"))
				_buzzerSoundDuration = savedInstanceState.getInt("VOLLEY_BUZZER_SOUND_DURATION");
		}
	}

	private void initializeSettings() {
		// Missing extras default to 0 or false. 0 lies below the minimum of 1 used by every
		// numeric picker, and for sets it matches none of 1, 3 or 5, so the sets picker then
		// starts on 1.
		Intent intent = getIntent();
		_sets = intent.getIntExtra("VOLLEY_SETS", 0);
		_setWin = intent.getIntExtra("VOLLEY_SET_WIN", 0);
		_twoPointMargin = intent.getBooleanExtra("VOLLEY_TWO_POINT_MARGIN", false);
		_tieBreakWin = intent.getIntExtra("VOLLEY_TIE_BREAK_WIN", 0);
		_maxTimeoutsForEachSet = intent.getIntExtra("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET", 0);
		_timeoutDuration = intent.getIntExtra("VOLLEY_TIME_OUT_DURATION", 0);
		_technicalTimeout = intent.getBooleanExtra("VOLLEY_TECHNICAL_TIMEOUT", false);
		_technicalTimeoutAt = intent.getIntExtra("VOLLEY_TECHNICAL_TIMEOUT_AT", 0);
		_technicalTimeoutDuration = intent.getIntExtra("VOLLEY_TECHNICAL_TIMEOUT_DURATION", 0);
		_endQuarterBuzzerSound = intent.getBooleanExtra("VOLLEY_END_QUARTER_BUZZER_SOUND", false);
		_buzzerSoundDuration = intent.getIntExtra("VOLLEY_BUZZER_SOUND_DURATION", 0);
	}

	private void saveSettings() {
		// The Intent that started this activity is reused as the result, so any other extras the
		// caller put on it go back with it alongside the values written here.
		Intent intent = getIntent();
		intent.putExtra("VOLLEY_SETS", _sets);
		intent.putExtra("VOLLEY_SET_WIN", _setWin);
		intent.putExtra("VOLLEY_TWO_POINT_MARGIN", _twoPointMargin);
		intent.putExtra("VOLLEY_TIE_BREAK_WIN", _tieBreakWin);
		intent.putExtra("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET", _maxTimeoutsForEachSet);
		intent.putExtra("VOLLEY_TIME_OUT_DURATION", _timeoutDuration);
		intent.putExtra("VOLLEY_TECHNICAL_TIMEOUT", _technicalTimeout);
		intent.putExtra("VOLLEY_TECHNICAL_TIMEOUT_AT", _technicalTimeoutAt);
		intent.putExtra("VOLLEY_TECHNICAL_TIMEOUT_DURATION", _technicalTimeoutDuration);
		intent.putExtra("VOLLEY_END_QUARTER_BUZZER_SOUND", _endQuarterBuzzerSound);
		intent.putExtra("VOLLEY_BUZZER_SOUND_DURATION", _buzzerSoundDuration);
		// setResult must come before finish so that the caller's onActivityResult receives
		// RESULT_OK together with these extras.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Only defers to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Rebuilds the whole list from the fields. Every dialog calls this after a change, so a new
	 * adapter replaces the old one instead of single rows being updated. Each row's id is the same
	 * key string used for the extras, and onItemSelected matches on it to choose a dialog.
	 */
	private void initializeListView() {
		Resources resources = getResources();
		List<SimpleListItem> listItems = new ArrayList<SimpleListItem>();
		SimpleListItem listItem = new DecoratedListItem("VOLLEY_SETS", resources.getString(R.string.volley_sets), Integer.toString(_sets), "images/up_down.png");
		listItems.add(listItem);
		listItem = new DecoratedListItem("VOLLEY_SET_WIN", resources.getString(R.string.volley_set_win), Integer.toString(_setWin), "images/up_down.png");
		listItems.add(listItem);
		listItem = new DecoratedListItem("VOLLEY_TIE_BREAK_WIN", resources.getString(R.string.volley_tie_break_win), Integer.toString(_tieBreakWin), "images/up_down.png");
		listItems.add(listItem);
		// Boolean settings are shown as the localized yes or no text rather than as a raw value.
		if (_twoPointMargin)
			listItem = new DecoratedListItem("VOLLEY_TWO_POINT_MARGIN", resources.getString(R.string.volley_two_point_margin), resources.getString(R.string.volley_yes), "images/question.png");
		else 
			listItem = new DecoratedListItem("VOLLEY_TWO_POINT_MARGIN", resources.getString(R.string.volley_two_point_margin), resources.getString(R.string.volley_no), "images/question.png");
		listItems.add(listItem);
		listItem = new DecoratedListItem("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET", resources.getString(R.string.volley_max_timeouts_for_each_set), Integer.toString(_maxTimeoutsForEachSet), "images/up_down.png");
		listItems.add(listItem);
		listItem = new DecoratedListItem("VOLLEY_TIME_OUT_DURATION", resources.getString(R.string.volley_timeout_duration), Integer.toString(_timeoutDuration), "images/timer.png");
		listItems.add(listItem);
		if (_technicalTimeout)
			listItem = new DecoratedListItem("VOLLEY_TECHNICAL_TIMEOUT", resources.getString(R.string.volley_technical_timeout), resources.getString(R.string.volley_yes), "images/question.png");
		else
			listItem = new DecoratedListItem("VOLLEY_TECHNICAL_TIMEOUT", resources.getString(R.string.volley_technical_timeout), resources.getString(R.string.volley_no), "images/question.png");
		listItems.add(listItem);
		// The technical timeout point and duration rows exist only while technical timeouts are
		// on. Toggling that setting adds or removes two rows and shifts the positions of the rows
		// below them. Their values are still kept, saved and returned while hidden.
		if (_technicalTimeout) {
			listItem = new DecoratedListItem("VOLLEY_TECHNICAL_TIMEOUT_AT", resources.getString(R.string.volley_technical_timeout_at), Integer.toString(_technicalTimeoutAt), "images/up_down.png");
			listItems.add(listItem);
		}
		if (_technicalTimeout) {
			listItem = new DecoratedListItem("VOLLEY_TECHNICAL_TIMEOUT_DURATION", resources.getString(R.string.volley_technical_timeout_duration), Integer.toString(_technicalTimeoutDuration), "images/timer.png");
			listItems.add(listItem);
		}
		if (_endQuarterBuzzerSound)
			listItem = new DecoratedListItem("VOLLEY_END_QUARTER_BUZZER_SOUND", resources.getString(R.string.volley_end_quarter_buzzer_sound), resources.getString(R.string.volley_yes), "images/alarm.png");
		else 
			listItem = new DecoratedListItem("VOLLEY_END_QUARTER_BUZZER_SOUND", resources.getString(R.string.volley_end_quarter_buzzer_sound), resources.getString(R.string.volley_no), "images/alarm.png");
		listItems.add(listItem);
		listItem = new DecoratedListItem("VOLLEY_BUZZER_SOUND_DURATION", resources.getString(R.string.basket_buzzer_sound_duration), Integer.toString(_buzzerSoundDuration), "images/timer.png");
		listItems.add(listItem);		
		// The adapter receives the rows in the order they were added above, and that is the order
		// the list displays.
		ListItemArrayAdapter adapter = new ListItemArrayAdapter(this, R.layout.decorated_list_item, listItems);
		ListView listView = (ListView) findViewById(R.id.listViewGameSettings);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row is looked up by position in the current adapter, so the optional
				// technical timeout rows cannot misalign it; only the row's id is passed on.
				SimpleListItem listItem = (SimpleListItem) parent.getItemAtPosition(position);
				onItemSelected(listItem.getId());
			}
		});
	}

	private void onItemSelected(Object o) {
		// Ids are the key strings set in initializeListView. Most comparisons ignore case while
		// the last two are exact, which gives the same result for those fixed keys. An id that
		// matches none of them opens nothing.
		String id = (String) o;
		if ("VOLLEY_SETS".compareToIgnoreCase(id) == 0)
			showVolleySetsDialog();
		else if ("VOLLEY_SET_WIN".compareToIgnoreCase(id) == 0)
			showVolleySetWinDialog();
		else if ("VOLLEY_TWO_POINT_MARGIN".compareToIgnoreCase(id) == 0)
			showVolleyTwoPointMarginDialog();
		else if ("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET".compareToIgnoreCase(id) == 0)
			showVolleyMaxTimeoutsForEachSetDialog();
		else if ("VOLLEY_TIE_BREAK_WIN".compareToIgnoreCase(id) == 0)
			showVolleyTieBreakWinDialog();
		else if ("VOLLEY_TIME_OUT_DURATION".compareToIgnoreCase(id) == 0)
			showVolleyTimeoutDurationDialog();
		else if ("VOLLEY_TECHNICAL_TIMEOUT".compareToIgnoreCase(id) == 0)
			showVolleyTechnicalTimeoutDialog();
		else if ("VOLLEY_TECHNICAL_TIMEOUT_AT".compareToIgnoreCase(id) == 0)
			showVolleyTechnicalTimeoutAtDialog();
		else if ("VOLLEY_TECHNICAL_TIMEOUT_DURATION".compareToIgnoreCase(id) == 0)
			showVolleyTechnicalTimeoutDurationDialog();
		else if ("VOLLEY_END_QUARTER_BUZZER_SOUND".compareTo(id) == 0)
			showVolleyEndQuarterBuzzerSoundDialog();
		else if ("VOLLEY_BUZZER_SOUND_DURATION".compareTo(id) == 0)
			showVolleyBuzzerSoundDurationDialog();
	}

	private void showVolleySetsDialog() {
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.up_down);
		builder.setTitle(resources.getString(R.string.volley_select_sets));
		final NumberPicker numberPicker = new NumberPicker(this);
		// The picker works on indices 0 to 2 and displays the strings 1, 3 and 5, so the current
		// count must be mapped to an index here, and the chosen index mapped back to a count on
		// OK.
		final String[] values = new String[] { "1", "3", "5" };
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(values.length - 1);
		int selectedIndex = 0;
		String s = Integer.toString(_sets);
		// Finds the index whose text equals the current count. A _sets of 5 gives "5", which
		// matches values[2]. A count not in the list, such as the default 0, leaves the index at
		// 0, so 1 is shown. The bound 3 equals values.length.
		for (int i = 0; i < 3; i++)
			if (s.compareTo(values[i]) == 0) {
				selectedIndex = i;
				break;
			}
		numberPicker.setValue(selectedIndex);
		// setDisplayedValues needs at least max minus min plus one entries. The 0..2 range set
		// above needs three, which values supplies.
		numberPicker.setDisplayedValues(values);
		builder.setView(numberPicker);
		builder.setPositiveButton(resources.getString(R.string.volley_ok), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Maps the index back to a count: picking index 1 stores 3. The list is then
					// rebuilt so the row shows the new number.
					_sets = Integer.parseInt(values[numberPicker.getValue()]);
					initializeListView();
					dialog.dismiss();
				}
		});
		builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel leaves _sets as it was; only the positive button writes the field.
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showVolleySetWinDialog() {
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.up_down);
		builder.setTitle(resources.getString(R.string.volley_select_set_win));
		final NumberPicker numberPicker = new NumberPicker(this);
		// Points needed to win a regular set can be chosen from 1 to 25.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(25);
		numberPicker.setValue(_setWin);
		builder.setView(numberPicker);
		builder.setPositiveButton(resources.getString(R.string.volley_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Stores the picked value directly and rebuilds the list so the row shows it.
				_setWin = numberPicker.getValue();
				initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showVolleyTieBreakWinDialog() {
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.up_down);
		builder.setTitle(resources.getString(R.string.volley_select_tie_break_win));
		final NumberPicker numberPicker = new NumberPicker(this);
		// The tie-break target uses the same 1 to 25 range as a regular set.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(25);
		numberPicker.setValue(_tieBreakWin);
		builder.setView(numberPicker);
		builder.setPositiveButton(resources.getString(R.string.volley_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				_tieBreakWin = numberPicker.getValue();
				initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showVolleyTwoPointMarginDialog() {
		final Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.question);
		builder.setTitle(resources.getString(R.string.volley_select_two_point_margin));
		// Yes sits at index 0 and no at index 1, so true preselects 0 and false preselects 1.
		int selectedIndex = 1;
		if (_twoPointMargin)
			selectedIndex = 0;
		final List<String> choices = new ArrayList<String>();
		choices.add(resources.getString(R.string.volley_yes));
		choices.add(resources.getString(R.string.volley_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, choices);
		builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// There is no OK button. Tapping a choice applies it at once and closes the dialog; only
		// the negative button leaves the value unchanged.
		builder.setSingleChoiceItems(arrayAdapter, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = arrayAdapter.getItem(which);
				// The tapped text is compared with the yes string ignoring case, so tapping index
				// 0 gives true and index 1 gives false.
				if (resources.getString(R.string.volley_yes).compareToIgnoreCase(value) == 0)
					_twoPointMargin = true;
				else
					_twoPointMargin = false;
				initializeListView();
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showVolleyMaxTimeoutsForEachSetDialog() {
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.up_down);
		builder.setTitle(resources.getString(R.string.volley_select_max_timeouts_for_each_set));
		final NumberPicker numberPicker = new NumberPicker(this);
		// Timeouts per set can be chosen from 1 to 5.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(5);
		numberPicker.setValue(_maxTimeoutsForEachSet);
		builder.setView(numberPicker);
		builder.setPositiveButton(resources.getString(R.string.volley_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				_maxTimeoutsForEachSet = numberPicker.getValue();
				initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showVolleyTimeoutDurationDialog() {
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.timer);
		builder.setTitle(resources.getString(R.string.volley_select_time_out_duration));
		final NumberPicker numberPicker = new NumberPicker(this);
		// Timeout duration can be chosen from 1 to 60.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(60);
		numberPicker.setValue(_timeoutDuration);
		builder.setView(numberPicker);
		builder.setPositiveButton(resources.getString(R.string.volley_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				_timeoutDuration = numberPicker.getValue();
				initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showVolleyTechnicalTimeoutDialog() {
		final Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.question);
		builder.setTitle(resources.getString(R.string.volley_select_technical_timeout));
		// Same yes/no layout as the two-point margin dialog: index 0 is yes and index 1 is no.
		int selectedIndex = 1;
		if (_technicalTimeout)
			selectedIndex = 0;
		final List<String> choices = new ArrayList<String>();
		choices.add(resources.getString(R.string.volley_yes));
		choices.add(resources.getString(R.string.volley_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, choices);
		builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setSingleChoiceItems(arrayAdapter, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = arrayAdapter.getItem(which);
				if (resources.getString(R.string.volley_yes).compareToIgnoreCase(value) == 0)
					_technicalTimeout = true;
				else
					_technicalTimeout = false;
				// Rebuilding matters more here than for other settings, because the new value
				// decides whether the two dependent technical timeout rows appear.
				initializeListView();
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showVolleyTechnicalTimeoutAtDialog() {
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.up_down);
		builder.setTitle(resources.getString(R.string.volley_select_technical_timeout_at));
		final NumberPicker numberPicker = new NumberPicker(this);
		// The point at which the technical timeout is called can be chosen from 1 to 25.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(25);
		numberPicker.setValue(_technicalTimeoutAt);
		builder.setView(numberPicker);
		builder.setPositiveButton(resources.getString(R.string.volley_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				_technicalTimeoutAt = numberPicker.getValue();
				initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showVolleyTechnicalTimeoutDurationDialog() {
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.timer);
		builder.setTitle(resources.getString(R.string.volley_technical_timeout_duration));
		final NumberPicker numberPicker = new NumberPicker(this);
		// Range 1..60, the same as the time out duration picker.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(60);
		// Preselects the stored duration. OK replaces it and rebuilds the list, while cancel keeps
		// it.
		numberPicker.setValue(_technicalTimeoutDuration);
		builder.setView(numberPicker);
		builder.setPositiveButton(resources.getString(R.string.volley_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				_technicalTimeoutDuration = numberPicker.getValue();
				initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showVolleyEndQuarterBuzzerSoundDialog() {
		final Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.bonus);
		builder.setTitle(resources.getString(R.string.volley_select_end_quarter_buzzer_sound));
		// Same yes/no pattern as the other boolean dialogs; the current value preselects index 0
		// when true.
		int selectedIndex = 1;
		if (_endQuarterBuzzerSound)
			selectedIndex = 0;
		final List<String> choices = new ArrayList<String>();
		choices.add(resources.getString(R.string.volley_yes));
		choices.add(resources.getString(R.string.volley_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, choices);
		builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setSingleChoiceItems(arrayAdapter, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = arrayAdapter.getItem(which);
				// A tap on yes sets the flag and a tap on no clears it, then the list is rebuilt
				// so the row's text follows.
				if (resources.getString(R.string.volley_yes).compareToIgnoreCase(value) == 0)
					_endQuarterBuzzerSound = true;
				else
					_endQuarterBuzzerSound = false;
				initializeListView();
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showVolleyBuzzerSoundDurationDialog() {
		Resources resources = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.timer);
		builder.setTitle(resources.getString(R.string.volley_select_buzzer_sound_duration));
		final NumberPicker numberPicker = new NumberPicker(this);
		// Buzzer duration can be chosen from 1 to 10.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(10);
		numberPicker.setValue(_buzzerSoundDuration);
		builder.setView(numberPicker);
		builder.setPositiveButton(resources.getString(R.string.volley_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Stores the picked duration; this is the last row, so rebuilding the list leaves
				// the row positions above it unchanged.
				_buzzerSoundDuration = numberPicker.getValue();
				initializeListView();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
    
}
