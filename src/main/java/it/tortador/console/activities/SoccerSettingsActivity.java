/*
 * Lets the user edit six soccer game settings that arrive as extras on the launching intent, and
 * hands the edited values back as the activity result. onCreate first applies the stored or device
 * locale. It then loads the values from the intent, replaces them with any saved instance state,
 * and builds a list with one row per setting. Tapping a row opens a number picker or a yes/no
 * dialog, which writes the choice into a field and rebuilds the list. The save action copies the
 * fields back into the same intent extras and finishes with RESULT_OK; the cancel action goes back
 * without setting that result.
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
import android.view.MenuInflater;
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

public class SoccerSettingsActivity extends Activity {

	/**
	 * Boxed, so these can be null before initializeSettings runs. After it, every field holds a
	 * value, because missing intent extras default to 0 or false. The list and the dialogs rely on
	 * this when they unbox the fields. The quarter and extra time durations are held in seconds,
	 * as the dialogs multiply by 60.
	 */
	private Integer _quarters = null;
	private Integer _quarterDuration = null;
	private Boolean _extraTime = null;
	private Integer _extraTimeDuration = null;
	private Boolean _endQuarterBuzzerSound = null;
	private Integer _buzzerSoundDuration = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_settings);

		// Order matters: the locale is applied before any resource string is read, intent values
		// are loaded before the saved bundle replaces them, and the list is built last from the
		// resulting fields.
		initializeLanguage();
		initializeSettings();
		initializeInstanceState(savedInstanceState);
		initializeListView();
	}

	/**
	 * Locale read from preferences and applied to the resources; it is set in initializeLanguage
	 * and not read anywhere else in this class.
	 */
	private Locale _locale;
	
	// retrieve the selected locale from shared preferences
	protected void initializeLanguage() {
    	
		// Reads the locale string from the app's private preferences file, whose name comes from a
		// string resource, and writes it there on first run.
		SharedPreferences prefs = getSharedPreferences(
				getString(R.string.shared_preferneces),
				MODE_PRIVATE);    	
		
	    // read the selected locale from shared preferences and create it
	    String localeString = prefs.getString(getString(R.string.locale), null);
	    // On a first launch nothing is stored, so the device's current locale is saved and reused
	    // on later launches. The language therefore stays fixed even if the device locale later
	    // changes.
	    if (localeString == null) {
	    	// if no language has been previously selected, then use the device locale and store it
	    	localeString = getResources().getConfiguration().locale.toString();
	    	SharedPreferences.Editor editor = prefs.edit();
	    	editor.putString(getString(R.string.locale),localeString);
	    	editor.commit();
	    }		
				
	    // Locale.toString separates parts with an underscore, for example it_IT, while
	    // forLanguageTag expects a BCP 47 hyphen. The replace turns it_IT into it-IT; without it
	    // the tag would not yield the intended language and region.
	    _locale = Locale.forLanguageTag(localeString.replace('_', '-'));
		// Both the JVM default and the resources configuration are updated, so formatting and
		// getString calls in this activity use the chosen language.
		Locale.setDefault(_locale);
		Configuration config = new Configuration();
		config.locale = _locale;
		getResources().updateConfiguration(config, null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the save and cancel actions that onMenuItemSelected handles.
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.settings_actions, menu);		
		return(super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	    	// Save returns the edited values. Cancel goes back, which finishes the activity
	    	// without calling setResult, so the caller gets the default canceled result.
	    	case R.id.settingsSaveAction:
				saveSettings();
	        	break;
	    	case R.id.settingsCancelAction:
	            onBackPressed();
	        	break;
	    	default:
	        	break;
	    }
		// Returns true for every item, unknown ones included, so the menu event counts as consumed
		// here.
		return(true);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the same keys as initializeInstanceState. The framework calls this after onStart
		// with the same bundle, so restored values are applied a second time with the same result.
		// A key is read only if present; absent keys keep their current value.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("SOCCER_QUARTERS")) {
				_quarters = savedInstanceState.getInt("SOCCER_QUARTERS");
			}
			if (savedInstanceState.containsKey("SOCCER_QUARTER_DURATION")) {
				_quarterDuration = savedInstanceState.getInt("SOCCER_QUARTER_DURATION");
			}
			if (savedInstanceState.containsKey("SOCCER_EXTRA_TIME")) {
				_extraTime = savedInstanceState.getBoolean("SOCCER_EXTRA_TIME");
			}
			if (savedInstanceState.containsKey("SOCCER_EXTRA_TIME_DURATION")) {
				_extraTimeDuration = savedInstanceState.getInt("SOCCER_EXTRA_TIME_DURATION");
			}
			if (savedInstanceState.containsKey("SOCCER_END_QUARTER_BUZZER_SOUND")) {
				_endQuarterBuzzerSound = savedInstanceState.getBoolean("SOCCER_END_QUARTER_BUZZER_SOUND");
			}
			if (savedInstanceState.containsKey("SOCCER_BUZZER_SOUND_DURATION")) {
				_buzzerSoundDuration = savedInstanceState.getInt("SOCCER_BUZZER_SOUND_DURATION");
			}
		}
	}
	
	// onSaveInstanceState
	//
	// Save UI state changes to the savedInstanceState.
	// This bundle will be passed to onCreate if the process is
	// killed and restarted.
	//
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// save settings values if they have been previously initialized 
		if (_quarters != null) {
			// The keys match the intent extra names, so one string identifies a setting in the
			// intent, the bundle and the list rows. After initializeSettings no field is null, so
			// all six are written.
			outState.putInt("SOCCER_QUARTERS", _quarters);
		}
		if (_quarterDuration != null) {
			outState.putInt("SOCCER_QUARTER_DURATION", _quarterDuration);
		}
		if (_extraTime != null) {
			outState.putBoolean("SOCCER_EXTRA_TIME", _extraTime);
		}
		if (_extraTimeDuration != null) {
			outState.putInt("SOCCER_EXTRA_TIME_DURATION", _extraTimeDuration);
		}
		if (_endQuarterBuzzerSound != null) {
			outState.putBoolean("SOCCER_END_QUARTER_BUZZER_SOUND", _endQuarterBuzzerSound);
		}
		if (_buzzerSoundDuration != null) {
			outState.putInt("SOCCER_BUZZER_SOUND_DURATION", _buzzerSoundDuration);
		}
		super.onSaveInstanceState(outState);
	}	
	
	// initializeInstanceState
	//
	// Retrieve properties from Bundle.   Called from onCreate, after the intent settings are read.
	//
	private void initializeInstanceState(Bundle savedInstanceState) {
		
		// On a fresh start the bundle is null and the intent values from initializeSettings stand.
		// After a recreation, such as a rotation, the saved values replace them, including ones
		// edited before the recreation.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("SOCCER_QUARTERS")) {
				_quarters = savedInstanceState.getInt("SOCCER_QUARTERS");
			}
			if (savedInstanceState.containsKey("SOCCER_QUARTER_DURATION")) {
				_quarterDuration = savedInstanceState.getInt("SOCCER_QUARTER_DURATION");
			}
			if (savedInstanceState.containsKey("SOCCER_EXTRA_TIME")) {
				_extraTime = savedInstanceState.getBoolean("SOCCER_EXTRA_TIME");
			}
			if (savedInstanceState.containsKey("SOCCER_EXTRA_TIME_DURATION")) {
				_extraTimeDuration = savedInstanceState.getInt("SOCCER_EXTRA_TIME_DURATION");
			}
			if (savedInstanceState.containsKey("SOCCER_END_QUARTER_BUZZER_SOUND")) {
				_endQuarterBuzzerSound = savedInstanceState.getBoolean("SOCCER_END_QUARTER_BUZZER_SOUND");
			}
			if (savedInstanceState.containsKey("SOCCER_BUZZER_SOUND_DURATION")) {
				_buzzerSoundDuration = savedInstanceState.getInt("SOCCER_BUZZER_SOUND_DURATION");
			}
		}
	}

	
	private void initializeSettings() {
		
		// A missing extra falls back to 0 or false, so a caller that omits one sees 0 or no in its
		// row. Durations are read as seconds because the list divides them by 60.
		Intent i = getIntent();
		_quarters = i.getIntExtra("SOCCER_QUARTERS", 0);
		_quarterDuration = i.getIntExtra("SOCCER_QUARTER_DURATION", 0);
		_extraTime = i.getBooleanExtra("SOCCER_EXTRA_TIME", false);
		_extraTimeDuration = i.getIntExtra("SOCCER_EXTRA_TIME_DURATION", 0);
		_endQuarterBuzzerSound = i.getBooleanExtra("SOCCER_END_QUARTER_BUZZER_SOUND", false);
		_buzzerSoundDuration = i.getIntExtra("SOCCER_BUZZER_SOUND_DURATION", 0);
	}
	
	
	private void saveSettings() {
		
		// Writes into the intent that started this activity and returns it as the result data, so
		// other extras the caller put there come back with it.
		Intent i = getIntent();
		i.putExtra("SOCCER_QUARTERS", _quarters);
		i.putExtra("SOCCER_QUARTER_DURATION", _quarterDuration);
		i.putExtra("SOCCER_EXTRA_TIME", _extraTime);
		i.putExtra("SOCCER_EXTRA_TIME_DURATION", _extraTimeDuration);
		i.putExtra("SOCCER_END_QUARTER_BUZZER_SOUND", _endQuarterBuzzerSound);
		i.putExtra("SOCCER_BUZZER_SOUND_DURATION", _buzzerSoundDuration);
		setResult(RESULT_OK, i);
		// Finishing right after setResult delivers the result to the caller's onActivityResult.
		finish();
	}
	
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
		
	
	// Create list items array and switch on items
	private void initializeListView() {
		
		// Rebuilt from scratch on every call, including after each dialog changes a value, so the
		// rows always reflect the current fields. A new adapter and a new click listener replace
		// the old ones.
		List<SimpleListItem> listItems = new ArrayList<SimpleListItem>();
		Resources res = getResources();

		// Quarters
		SimpleListItem quarters = new DecoratedListItem("SOCCER_QUARTERS", 
										res.getString(R.string.soccer_quarters),
										Integer.toString(_quarters), 
										"images/up_down.png");
		listItems.add(quarters);
		
	
		// Quarter Duration
		SimpleListItem quarterDuration = new DecoratedListItem("SOCCER_QUARTER_DURATION",
										res.getString(R.string.soccer_quarter_duration),
										Integer.toString(_quarterDuration/60), 
										"images/timer.png");
		// Shown in whole minutes: 2700 seconds displays as 45, and 90 seconds displays as 1
		// because integer division drops the remainder.
		listItems.add(quarterDuration);


		// Extra Time
		SimpleListItem extraTime;
		// Each row's id is the setting's key, which onItemSelected matches to choose a dialog. The
		// value text is the localized yes or no string.
		if (_extraTime) {
			extraTime = new DecoratedListItem("SOCCER_EXTRA_TIME",
											res.getString(R.string.soccer_extra_time_on_draw), 
											res.getString(R.string.soccer_yes), 
											"images/extra_time.png");
			
		} else {
			extraTime = new DecoratedListItem("SOCCER_EXTRA_TIME",
											res.getString(R.string.soccer_extra_time_on_draw), 
											res.getString(R.string.soccer_no), 
											"images/extra_time.png");
		}
		listItems.add(extraTime);

		
		// Extra Time Duration
		if (_extraTime) {
			// This row exists only while extra time is on, so the positions of later rows shift.
			// The click handler looks rows up by id, not by position, so it still opens the right
			// dialog.
			SimpleListItem extraTimeDuration = new DecoratedListItem("SOCCER_EXTRA_TIME_DURATION",
											res.getString(R.string.soccer_extra_time_duration),
											Integer.toString(_extraTimeDuration/60), 
											"images/timer.png");
			listItems.add(extraTimeDuration);
		}
		

		// End Quarter Buzzer Sound
		SimpleListItem endQuarterBuzzerSound;
		if (_endQuarterBuzzerSound) {
			endQuarterBuzzerSound = new DecoratedListItem("SOCCER_END_QUARTER_BUZZER_SOUND",
														res.getString(R.string.soccer_end_quarter_buzzer_sound), 
														res.getString(R.string.soccer_yes), 
														"images/alarm.png");
		} else {
			endQuarterBuzzerSound = new DecoratedListItem("SOCCER_END_QUARTER_BUZZER_SOUND",
														res.getString(R.string.soccer_end_quarter_buzzer_sound), 
														res.getString(R.string.soccer_no), 
														"images/alarm.png");
		}
		listItems.add(endQuarterBuzzerSound);


		// Buzzer Sound Duration
		SimpleListItem buzzerSoundDuration = new DecoratedListItem("SOCCER_BUZZER_SOUND_DURATION",
										res.getString(R.string.soccer_buzzer_sound_duration),
										Integer.toString(_buzzerSoundDuration), 
										"images/timer.png");
		// Shown as stored, without the division by 60 used for the quarter and extra time
		// durations.
		listItems.add(buzzerSoundDuration);



		// Create an adapter whose data source is the list of setting items.
		ListItemArrayAdapter adapter = new ListItemArrayAdapter(this, R.layout.decorated_list_item, listItems);
		
		// Get a reference to the ListView, and attach this adapter to it.
		ListView listView;
		listView = (ListView) findViewById(R.id.listViewGameSettings);
		listView.setAdapter(adapter);

		// Set the ListView's OnItemClickListener to an object that receives 
		// a callback when an item in the list is clicked.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Each row is cast to SimpleListItem, and onItemSelected casts its id to String.
				SimpleListItem listItem = (SimpleListItem)parent.getItemAtPosition(position);
				onItemSelected(listItem.getId());
			}
		});
	}

	
	
	private void onItemSelected(Object objectId) {
		
		// Ids are the keys set in initializeListView; an id that matches none of them opens no
		// dialog.
		String id = (String)objectId;
		
		if ("SOCCER_QUARTERS".compareToIgnoreCase(id) == 0) {
			
			showSoccerQuartersDialog();

		} else if ("SOCCER_QUARTER_DURATION".compareToIgnoreCase(id) == 0) {
			
			showSoccerQuarterDurationDialog();

		} else if ("SOCCER_EXTRA_TIME".compareToIgnoreCase(id) == 0) {
			
			showSoccerExtraTimeDialog();

		} else if ("SOCCER_EXTRA_TIME_DURATION".compareToIgnoreCase(id) == 0) {
			
			showSoccerExtraTimeDurationDialog();
				
		} else if ("SOCCER_END_QUARTER_BUZZER_SOUND".compareTo(id) == 0) {
			
			// These last two keys are compared with compareTo, so case must match; the ids built
			// in initializeListView use exactly the same spelling.
			showSoccerEndQuarterBuzzerSoundDialog();
			
		} else if ("SOCCER_BUZZER_SOUND_DURATION".compareTo(id) == 0) {
			
			showSoccerBuzzerSoundDurationDialog();
		}
	}

	
	private void showSoccerQuartersDialog() {

		final Resources res = getResources();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(R.drawable.up_down);
		alertDialogBuilder.setTitle(res.getString(R.string.soccer_select_quarters));

		// Quarters can be 1 or 2, and the picker opens at the current value.
		final NumberPicker numberPicker = new NumberPicker(this);
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(2);
		numberPicker.setValue(_quarters);

		alertDialogBuilder.setView(numberPicker);
		
		alertDialogBuilder.setPositiveButton(res.getString(R.string.soccer_ok), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only the OK button stores the value and rebuilds the list; cancel leaves
				// _quarters unchanged.
				_quarters = numberPicker.getValue();
				initializeListView();
				dialog.dismiss();
			}
		});
		
		alertDialogBuilder.setNegativeButton(res.getString(R.string.soccer_cancel), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	
	
	private void showSoccerQuarterDurationDialog() {

		final Resources res = getResources();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(R.drawable.timer);
		alertDialogBuilder.setTitle(res.getString(R.string.soccer_select_quarters_duration));

		final NumberPicker numberPicker = new NumberPicker(this);
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(60);
		// The picker works in minutes from 1 to 60 while the field holds seconds, so 2700 seconds
		// opens the picker at 45.
		numberPicker.setValue(_quarterDuration/60);

		alertDialogBuilder.setView(numberPicker);
		
		alertDialogBuilder.setPositiveButton(res.getString(R.string.soccer_ok), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Converts back to seconds: picking 45 stores 2700. A stored value that was not a
				// whole number of minutes is rounded down once the user confirms.
				_quarterDuration = numberPicker.getValue()*60;
				initializeListView();
				dialog.dismiss();
			}
		});
		
		alertDialogBuilder.setNegativeButton(res.getString(R.string.soccer_cancel), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void showSoccerExtraTimeDialog() {

		final Resources res = getResources();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(R.drawable.extra_time);
		alertDialogBuilder.setTitle(res.getString(R.string.soccer_select_extra_time));

		// Index 0 is yes and 1 is no, matching the order the items are added below, so the current
		// value is preselected.
		int idx = 1;
		if (_extraTime) {
			idx = 0;
		}
		
		List<String>listItems = new ArrayList<String>();
		listItems.add(res.getString(R.string.soccer_yes));
		listItems.add(res.getString(R.string.soccer_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.select_dialog_singlechoice, listItems);
		
		alertDialogBuilder.setNegativeButton(res.getString(R.string.soccer_cancel), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Tapping a choice applies it at once and closes the dialog. There is no OK button; only
		// cancel leaves the value as it was.
		alertDialogBuilder.setSingleChoiceItems(arrayAdapter, idx, 
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);
				// The choice is recognized by comparing the tapped text with the localized yes
				// string, so any other text counts as no.
				if (res.getString(R.string.soccer_yes).compareToIgnoreCase(strName) == 0) {
					_extraTime = true;
				} else {
					_extraTime = false;
				}
				
				// Rebuilding the list also adds or removes the extra time duration row, depending
				// on the new value.
				initializeListView();
				dialog.dismiss();

			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	
	private void showSoccerExtraTimeDurationDialog() {

		final Resources res = getResources();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(R.drawable.timer);
		alertDialogBuilder.setTitle(res.getString(R.string.soccer_select_extra_time_duration));

		final NumberPicker numberPicker = new NumberPicker(this);
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(60);
		// Same minutes-to-seconds scheme as the quarter duration: 600 seconds opens the picker at
		// 10, and picking 10 stores 600.
		numberPicker.setValue(_extraTimeDuration/60);

		alertDialogBuilder.setView(numberPicker);

		alertDialogBuilder.setPositiveButton(res.getString(R.string.soccer_ok), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_extraTimeDuration = numberPicker.getValue()*60;
				initializeListView();
				dialog.dismiss();
			}
		});
		
		alertDialogBuilder.setNegativeButton(res.getString(R.string.soccer_cancel), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}	
	
	private void showSoccerEndQuarterBuzzerSoundDialog() {

		final Resources res = getResources();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(R.drawable.bonus);
		alertDialogBuilder.setTitle(res.getString(R.string.soccer_select_end_quarter_buzzer_sound));

		// Same yes/no mapping as showSoccerExtraTimeDialog: 0 preselects yes and 1 preselects no.
		int idx = 1;
		if (_endQuarterBuzzerSound) {
			idx = 0;
		}
		
		List<String>listItems = new ArrayList<String>();
		listItems.add(res.getString(R.string.soccer_yes));
		listItems.add(res.getString(R.string.soccer_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.select_dialog_singlechoice, listItems);
		
		alertDialogBuilder.setNegativeButton(res.getString(R.string.soccer_cancel), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialogBuilder.setSingleChoiceItems(arrayAdapter, idx, 
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);
				// Matched against the localized yes text; any other choice turns the
				// end-of-quarter buzzer off.
				if (res.getString(R.string.soccer_yes).compareToIgnoreCase(strName) == 0) {
					_endQuarterBuzzerSound = true;
				} else {
					_endQuarterBuzzerSound = false;
				}
				
				initializeListView();
				dialog.dismiss();

			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	

	private void showSoccerBuzzerSoundDurationDialog() {

		final Resources res = getResources();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(R.drawable.timer);
		alertDialogBuilder.setTitle(res.getString(R.string.soccer_select_buzzer_sound_duration));

		final NumberPicker numberPicker = new NumberPicker(this);
		numberPicker.setMinValue(1);
		// Range 1 to 10, in the same unit the field stores, with no minute conversion.
		numberPicker.setMaxValue(10);
		numberPicker.setValue(_buzzerSoundDuration);

		alertDialogBuilder.setView(numberPicker);
		
		alertDialogBuilder.setPositiveButton(res.getString(R.string.soccer_ok), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Stored exactly as picked and shown unchanged in its list row.
				_buzzerSoundDuration = numberPicker.getValue();
				initializeListView();
				dialog.dismiss();
			}
		});
		
		alertDialogBuilder.setNegativeButton(res.getString(R.string.soccer_cancel), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
