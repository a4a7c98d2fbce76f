/*
 * Lets the user edit the settings of a five-a-side game that arrive as intent extras, and returns
 * them as the activity result. On creation it applies the stored locale. It then fills the fields
 * from the extras, using zero or false defaults, lets any saved instance bundle overwrite them,
 * and builds the list of rows. Each row's id is the same string key used for the extras and the
 * bundle, so a tap routes through onItemSelected to one dialog, whose confirm changes a field and
 * rebuilds the whole list. The save action writes every field back into the launching intent and
 * finishes with RESULT_OK; per-quarter timeout limits travel under keys ending in the quarter
 * number.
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
 * All settings live in the boxed fields below; a null field means no value has been loaded, and
 * onSaveInstanceState uses that to skip the key.
 */
public class Soccer5SettingsActivity extends Activity 
{
	/**
	 * Set once by initializeLanguage from the stored or device locale string.
	 */
	private Locale _locale;
	private Integer _quarters = null;
	/**
	 * Stored in seconds; the list and its dialog show whole minutes, so 600 shows as 10.
	 */
	private Integer _quarterDuration = null;
	private Boolean _extraTime = null;
	/**
	 * Also in seconds, and converted to minutes for display and picking in the same way as the
	 * quarter duration.
	 */
	private Integer _extraTimeDuration = null;
	/**
	 * Keyed by the 1-based quarter number, matching the _N suffix of the per-quarter extra and
	 * bundle keys; each quarter from 1 to _quarters needs an entry before the list is built.
	 */
	private HashMap<Integer, Integer> _maxTimeoutsForEachQuarter = null;
	private Integer _maxTimeoutsInExtraTime = null;
	/**
	 * Shown and picked as the raw stored number, with no minute conversion.
	 */
	private Integer _timeoutDuration = null;
	private Boolean _foulsBonus = null;
	/**
	 * Shown as a row only while _foulsBonus is true.
	 */
	private Integer _foulsBonusForEachQuarter  = null;
	private Boolean _endQuarterBuzzerSound = null;
	/**
	 * Stored and shown as picked, with no unit conversion; its row appears whatever the buzzer
	 * toggle is.
	 */
	private Integer _buzzerSoundDuration = null;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initializeListView looks up the list view by id.
		setContentView(R.layout.game_settings);
		
		// Language comes first, so every string the list reads from resources comes out in the
		// chosen locale.
		initializeLanguage();		
		// Intent extras are read before the saved bundle, so values kept across a restart
		// overwrite the ones first sent in.
		initializeSettings();
		initializeInstanceState(savedInstanceState);
		// Built last because it unboxes the fields; by this point initializeSettings has given
		// each one a value.
		initializeListView();
	}

	protected void initializeLanguage()
	{
		// configure the application to the correct language according to the previous user action
		SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_preferneces), MODE_PRIVATE);
		// Null only while no locale has yet been stored under this key.
		String localeString = preferences.getString(getString(R.string.locale), null);
		if (localeString == null)
		{
			// On first run, take the device locale in its underscore form, such as it_IT, and
			// store it so later starts reuse it.
			localeString = getResources().getConfiguration().locale.toString();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(getString(R.string.locale), localeString);
			// commit writes synchronously, so the value is stored before the activity goes on.
			editor.commit();
		}
		// forLanguageTag expects hyphens, so it_IT becomes the tag it-IT.
		_locale = Locale.forLanguageTag(localeString.replace('_', '-'));
		// The default locale also drives String.format, which builds row labels and keys further
		// down.
		Locale.setDefault(_locale);
		Configuration config = new Configuration();
		config.locale = _locale;
		// Pushes the locale into the resources so that getString returns the matching
		// translations.
		getResources().updateConfiguration(config, null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//
	    // inflate the menu; this adds items to the action bar if it is present. 
	    //
		getMenuInflater().inflate(R.menu.settings_actions, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		// Every item, matched or not, is reported as handled by the final return of true.
		int id = item.getItemId();
		switch (id)
		{
		case R.id.settingsSaveAction:
			// Writes all fields into the result and finishes the activity.
			saveSettings();
			break;
		case R.id.settingsCancelAction:
			// Leaves without setResult, so the result is the default RESULT_CANCELED and none of
			// the edits go back.
			onBackPressed();
			break;
		}
		return true;
	}


	/**
	 * The framework calls this after onStart only when a saved bundle exists; it reads the same
	 * keys under the same rules as initializeInstanceState and does not rebuild the list.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		//
		// check if the activity is restarting after its process was killed
		//
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Per-quarter keys are read only when the quarter count was saved, because the count
			// bounds the loop.
			if (savedInstanceState.containsKey("SOCCER_5_QUARTERS"))
			{
				_quarters = savedInstanceState.getInt("SOCCER_5_QUARTERS");
				
				for (int i = 0; i < _quarters; ++i)
				{
					// For quarter 2 this builds SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER_2.
					String key = String.format("%s_%d", "SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER", i + 1);
					// A missing per-quarter key leaves any existing map entry for that quarter as
					// it was.
					if (savedInstanceState.containsKey(key))
					{
						Integer maxTimeoutsForThisQuarter = savedInstanceState.getInt(key);
						// The map is created here only if no earlier step has made it.
						if (_maxTimeoutsForEachQuarter == null)
						{
							_maxTimeoutsForEachQuarter = new HashMap<Integer, Integer>();
						}
						_maxTimeoutsForEachQuarter.put(i + 1, maxTimeoutsForThisQuarter);
					}
				}
			}
			// Each remaining setting is copied only when its key is present, so an absent key
			// keeps the value the field already had.
			if (savedInstanceState.containsKey("SOCCER_5_QUARTER_DURATION"))
			{
				_quarterDuration = savedInstanceState.getInt("SOCCER_5_QUARTER_DURATION");
			}
			if (savedInstanceState.containsKey("SOCCER_5_EXTRA_TIME"))
			{
				_extraTime = savedInstanceState.getBoolean("SOCCER_5_EXTRA_TIME");
			}
			if (savedInstanceState.containsKey("SOCCER_5_EXTRA_TIME_DURATION"))
			{
				_extraTimeDuration = savedInstanceState.getInt("SOCCER_5_EXTRA_TIME_DURATION");
			}
			if (savedInstanceState.containsKey("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME"))
			{
				_maxTimeoutsInExtraTime = savedInstanceState.getInt("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME");
			}
			if (savedInstanceState.containsKey("SOCCER_5_TIMEOUT_DURATION"))
			{
				_timeoutDuration = savedInstanceState.getInt("SOCCER_5_TIMEOUT_DURATION");
			}
			if (savedInstanceState.containsKey("SOCCER_5_FOULS_BONUS"))
			{
				_foulsBonus = savedInstanceState.getBoolean("SOCCER_5_FOULS_BONUS");
			}
			if (savedInstanceState.containsKey("SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER"))
			{
				_foulsBonusForEachQuarter = savedInstanceState.getInt("SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER");
			}
			if (savedInstanceState.containsKey("SOCCER_5_END_QUARTER_BUZZER_SOUND"))
			{
				_endQuarterBuzzerSound = savedInstanceState.getBoolean("SOCCER_5_END_QUARTER_BUZZER_SOUND");
			}
			if (savedInstanceState.containsKey("SOCCER_5_BUZZER_SOUND_DURATION"))
			{
				_buzzerSoundDuration = savedInstanceState.getInt("SOCCER_5_BUZZER_SOUND_DURATION");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		//
		// save the application settings in the instance bundle, so that if the activity is restored after its process was killed,
		// it can retrieve them
		//
		if (_quarters != null)
		{
			outState.putInt("SOCCER_5_QUARTERS", _quarters);
			
			// Writes one key per quarter from 1 to _quarters; the map must hold each of those
			// entries, because get returns null for a missing key and putInt unboxes it.
			for (int i = 0; i < _quarters; ++i)
			{
				String key = String.format("%s_%d", "SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER", i + 1);		
				outState.putInt(key, _maxTimeoutsForEachQuarter.get(i + 1));
			}
		}
		if (_quarterDuration != null)
		{
			outState.putInt("SOCCER_5_QUARTER_DURATION", _quarterDuration);
		}
		if (_extraTime != null)
		{
			outState.putBoolean("SOCCER_5_EXTRA_TIME", _extraTime);
		}
		if (_extraTimeDuration != null)
		{
			outState.putInt("SOCCER_5_EXTRA_TIME_DURATION", _extraTimeDuration);
		}
		if (_maxTimeoutsInExtraTime != null)
		{
			outState.putInt("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME", _maxTimeoutsInExtraTime);
		}
		if (_timeoutDuration != null)
		{
			outState.putInt("SOCCER_5_TIMEOUT_DURATION", _timeoutDuration);
		}
		if (_foulsBonus != null)
		{
			outState.putBoolean("SOCCER_5_FOULS_BONUS", _foulsBonus);
		}
		if (_foulsBonusForEachQuarter != null)
		{
			outState.putInt("SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER", _foulsBonusForEachQuarter);
		}
		if (_endQuarterBuzzerSound != null)
		{
			outState.putBoolean("SOCCER_5_END_QUARTER_BUZZER_SOUND", _endQuarterBuzzerSound);
		}
		if (_buzzerSoundDuration != null)
		{
			outState.putInt("SOCCER_5_BUZZER_SOUND_DURATION", _buzzerSoundDuration);
		}
		// Lets the base class add its view hierarchy state to the same bundle.
		super.onSaveInstanceState(outState);
	}

	private void initializeInstanceState(final Bundle savedInstanceState)
	{
		//
		// retrieve the application settings from the instance bundle
		//
		if (savedInstanceState != null)
		{
			// In onCreate this runs after initializeSettings, so any key found here replaces the
			// value taken from the intent.
			if (savedInstanceState.containsKey("SOCCER_5_QUARTERS"))
			{
				_quarters = savedInstanceState.getInt("SOCCER_5_QUARTERS");
				
				// Only entries up to the saved quarter count are read; entries for other quarters
				// stay as the intent loading left them.
				for (int i = 0; i < _quarters; ++i)
				{
					String key = String.format("%s_%d", "SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER", i + 1);
					if (savedInstanceState.containsKey(key))
					{
						Integer maxTimeoutsForThisQuarter = savedInstanceState.getInt(key);
						if (_maxTimeoutsForEachQuarter == null)
						{
							_maxTimeoutsForEachQuarter = new HashMap<Integer, Integer>();
						}
						_maxTimeoutsForEachQuarter.put(i + 1, maxTimeoutsForThisQuarter);
					}
				}
			}
			// As in onRestoreInstanceState, a missing key keeps the field's current value.
			if (savedInstanceState.containsKey("SOCCER_5_QUARTER_DURATION"))
			{
				_quarterDuration = savedInstanceState.getInt("SOCCER_5_QUARTER_DURATION");
			}
			if (savedInstanceState.containsKey("SOCCER_5_EXTRA_TIME"))
			{
				_extraTime = savedInstanceState.getBoolean("SOCCER_5_EXTRA_TIME");
			}
			if (savedInstanceState.containsKey("SOCCER_5_EXTRA_TIME_DURATION"))
			{
				_extraTimeDuration = savedInstanceState.getInt("SOCCER_5_EXTRA_TIME_DURATION");
			}
			if (savedInstanceState.containsKey("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME"))
			{
				_maxTimeoutsInExtraTime = savedInstanceState.getInt("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME");
			}
			if (savedInstanceState.containsKey("SOCCER_5_TIMEOUT_DURATION"))
			{
				_timeoutDuration = savedInstanceState.getInt("SOCCER_5_TIMEOUT_DURATION");
			}
			if (savedInstanceState.containsKey("SOCCER_5_FOULS_BONUS"))
			{
				_foulsBonus = savedInstanceState.getBoolean("SOCCER_5_FOULS_BONUS");
			}
			if (savedInstanceState.containsKey("SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER"))
			{
				_foulsBonusForEachQuarter = savedInstanceState.getInt("SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER");
			}
			if (savedInstanceState.containsKey("SOCCER_5_END_QUARTER_BUZZER_SOUND"))
			{
				_endQuarterBuzzerSound = savedInstanceState.getBoolean("SOCCER_5_END_QUARTER_BUZZER_SOUND");
			}
			if (savedInstanceState.containsKey("SOCCER_5_BUZZER_SOUND_DURATION"))
			{
				_buzzerSoundDuration = savedInstanceState.getInt("SOCCER_5_BUZZER_SOUND_DURATION");
			}
		}
	}	

	private void initializeSettings()
	{
		//
		// retrieve, if possibile, the settings data from the intent
		//
		Intent intent = getIntent();
		// Absent extras fall back to 0 or false, so every field is non-null after this method.
		_quarters = intent.getIntExtra("SOCCER_5_QUARTERS", 0);
		_quarterDuration = intent.getIntExtra("SOCCER_5_QUARTER_DURATION", 0);
		_extraTime = intent.getBooleanExtra("SOCCER_5_EXTRA_TIME", false);
		_extraTimeDuration = intent.getIntExtra("SOCCER_5_EXTRA_TIME_DURATION", 0);
		// A fresh map each time, replacing anything held before.
		_maxTimeoutsForEachQuarter = new HashMap<Integer, Integer>();
		// Fills an entry for every quarter from 1 to _quarters with a default of 0, so the list
		// can unbox each one; with 0 quarters the map stays empty and no per-quarter rows appear.
		for (int i = 0; i < _quarters; ++i)
		{
			String key = String.format("%s_%d", "SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER", i + 1);
			Integer maxTimeoutsForThisQuarter = intent.getIntExtra(key, 0);
			_maxTimeoutsForEachQuarter.put(i + 1, maxTimeoutsForThisQuarter);
		}
		_maxTimeoutsInExtraTime = intent.getIntExtra("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME", 0);
		_timeoutDuration = intent.getIntExtra("SOCCER_5_TIMEOUT_DURATION", 0);
		_foulsBonus = intent.getBooleanExtra("SOCCER_5_FOULS_BONUS", false);
		_foulsBonusForEachQuarter = intent.getIntExtra("SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER", 0);		
		_endQuarterBuzzerSound = intent.getBooleanExtra("SOCCER_5_END_QUARTER_BUZZER_SOUND", false);
		_buzzerSoundDuration = intent.getIntExtra("SOCCER_5_BUZZER_SOUND_DURATION", 0);
	}
	
	private void saveSettings()
	{
        //
		// save the settings data in the activity return intent
		//
		Intent intent = getIntent();		
		intent.putExtra("SOCCER_5_QUARTERS", _quarters);
		intent.putExtra("SOCCER_5_QUARTER_DURATION", _quarterDuration);
		intent.putExtra("SOCCER_5_EXTRA_TIME", _extraTime);
		intent.putExtra("SOCCER_5_EXTRA_TIME_DURATION", _extraTimeDuration);
		intent.putExtra("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME", _maxTimeoutsInExtraTime);
		intent.putExtra("SOCCER_5_TIMEOUT_DURATION", _timeoutDuration);
		intent.putExtra("SOCCER_5_FOULS_BONUS", _foulsBonus);
		intent.putExtra("SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER", _foulsBonusForEachQuarter);		
		intent.putExtra("SOCCER_5_END_QUARTER_BUZZER_SOUND", _endQuarterBuzzerSound);
		intent.putExtra("SOCCER_5_BUZZER_SOUND_DURATION", _buzzerSoundDuration);
		// Per-quarter limits go out under the same _N keys for quarters 1 to _quarters.
		for (int i = 0; i < _quarters; ++i)
		{
			String key = String.format("%s_%d", "SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER", i + 1);
			Integer maxTimeoutsForThisQuarter = _maxTimeoutsForEachQuarter.get(i + 1);
			intent.putExtra(key, maxTimeoutsForThisQuarter);
		}
		// setResult has to come before finish for RESULT_OK and these extras to be delivered.
		setResult(RESULT_OK, intent);
		finish();		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Rebuilds every row from the current fields and installs a new adapter; each dialog calls it
	 * after a change so that dependent rows appear or vanish.
	 */
	private void initializeListView()
	{
		// The order in which rows are added here is the order shown on screen.
		List<SimpleListItem> listItems = new ArrayList<SimpleListItem>();

 
        Resources resources = getResources();
		SimpleListItem listItem;
		
		// The arguments are the row id, the label, the value text and an image path; the id must
		// equal a key tested in onItemSelected.
		listItem = new DecoratedListItem("SOCCER_5_QUARTERS", resources.getString(R.string.soccer_5_quarters), Integer.toString(_quarters), "images/up_down.png");
		listItems.add(listItem);
		
		// Integer division shows whole minutes: 600 seconds gives 10, and 90 seconds gives 1.
		listItem = new DecoratedListItem("SOCCER_5_QUARTER_DURATION", resources.getString(R.string.soccer_5_quarter_duration), Integer.toString(_quarterDuration / 60), "images/timer.png");
		listItems.add(listItem);

		// The row shows a localized yes or no word rather than the boolean itself.
		if (_extraTime)
		{
			listItem = new DecoratedListItem("SOCCER_5_EXTRA_TIME", resources.getString(R.string.soccer_5_extra_time_on_draw), resources.getString(R.string.soccer_5_yes), "images/extra_time.png");
		}
		else
		{
			listItem = new DecoratedListItem("SOCCER_5_EXTRA_TIME", resources.getString(R.string.soccer_5_extra_time_on_draw), resources.getString(R.string.soccer_5_no), "images/extra_time.png");
		}
		listItems.add(listItem);
		
		// The extra time duration row exists only while extra time is on.
		if (_extraTime)
		{
			listItem = new DecoratedListItem("SOCCER_5_EXTRA_TIME_DURATION", resources.getString(R.string.soccer_5_extra_time_duration), Integer.toString(_extraTimeDuration / 60), "images/timer.png");
			listItems.add(listItem);
		}
		
		int timeouts = 0;
		// Per-quarter rows use 1-based numbers that match the map keys and the _N suffix of their
		// ids. timeouts grows by each quarter's maximum. For example, two quarters both at 0 with
		// extra time off give timeouts = 0, so the timeout duration row is hidden.
		for (int i = 1; i <= _quarters; ++i)
		{
			String key = String.format("%s_%d", "SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER", i);
			String lineOne = String.format("%s %d", resources.getString(R.string.soccer_5_max_timeouts_for_each_quarter), i);
			// get(i) is unboxed for display, so the map needs an entry for this quarter.
			listItem = new DecoratedListItem(key, lineOne, Integer.toString(_maxTimeoutsForEachQuarter.get(i)), "images/up_down.png");
			listItems.add(listItem);
			timeouts += _maxTimeoutsForEachQuarter.get(i);
		}
		
		// The extra time limit counts toward timeouts only while extra time is on; with it off, a
		// nonzero extra time limit alone does not bring back the duration row.
		if (_extraTime)
		{
			listItem = new DecoratedListItem("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME", resources.getString(R.string.soccer_5_max_timeouts_in_extra_time), Integer.toString(_maxTimeoutsInExtraTime), "images/up_down.png");
			listItems.add(listItem);
			timeouts += _maxTimeoutsInExtraTime;
		}
	
		// The duration row appears only if some quarter or the extra time allows timeouts.
		if (timeouts > 0)
		{
			// The duration is shown as stored, with no division by 60.
			listItem = new DecoratedListItem("SOCCER_5_TIMEOUT_DURATION", resources.getString(R.string.soccer_5_timeout_duration), Integer.toString(_timeoutDuration), "images/timer.png");
			listItems.add(listItem);
		}
		
		if (_foulsBonus)
		{
			listItem = new DecoratedListItem("SOCCER_5_FOULS_BONUS", resources.getString(R.string.soccer_5_fouls_bonus), resources.getString(R.string.soccer_5_yes), "images/bonus.png");
		}
		else
		{
			listItem = new DecoratedListItem("SOCCER_5_FOULS_BONUS", resources.getString(R.string.soccer_5_fouls_bonus), resources.getString(R.string.soccer_5_no), "images/bonus.png");
		}
		listItems.add(listItem);

		// The bonus-per-quarter row appears only while the fouls bonus is on.
		if (_foulsBonus)
		{
			listItem = new DecoratedListItem("SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER", resources.getString(R.string.soccer_5_fouls_bonus_for_each_quarter), Integer.toString(_foulsBonusForEachQuarter), "images/up_down.png");
			listItems.add(listItem);
		}
				
		if (_endQuarterBuzzerSound)
		{
			listItem = new DecoratedListItem("SOCCER_5_END_QUARTER_BUZZER_SOUND", resources.getString(R.string.soccer_5_end_quarter_buzzer_sound), resources.getString(R.string.soccer_5_yes), "images/alarm.png");
		}
		else
		{
			listItem = new DecoratedListItem("SOCCER_5_END_QUARTER_BUZZER_SOUND", resources.getString(R.string.soccer_5_end_quarter_buzzer_sound), resources.getString(R.string.soccer_5_no), "images/alarm.png");
		}
		listItems.add(listItem);

		// Always added, whether the end-of-quarter buzzer is on or off.
		listItem = new DecoratedListItem("SOCCER_5_BUZZER_SOUND_DURATION", resources.getString(R.string.soccer_5_buzzer_sound_duration), Integer.toString(_buzzerSoundDuration), "images/timer.png");
		listItems.add(listItem);

        // Each rebuild makes a new adapter, so the list reflects the fields as they are at this
        // moment.
        ListItemArrayAdapter adapter = new ListItemArrayAdapter(this, R.layout.decorated_list_item, listItems);
        ListView listView = (ListView)findViewById(R.id.listViewGameSettings);
        listView.setAdapter(adapter);

        // The click listener is set again on each rebuild; a tap hands the tapped row's id to
        // onItemSelected.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                SimpleListItem listItem = (SimpleListItem)parent.getItemAtPosition(position);
                // The id is the string given when the row was built.
                onItemSelected(listItem.getId());
            }
        });
	}
	
	/**
	 * Maps a row id to its dialog: fixed ids go through the if-else chain, and per-quarter ids go
	 * by their numeric suffix.
	 */
	private void onItemSelected(final Object o)
	{
		// Every row built in initializeListView carries a string id, so the cast holds for them.
		String id = (String)o;
		// Most ids match ignoring case; the two buzzer ids further down need an exact match.
		if ("SOCCER_5_QUARTERS".compareToIgnoreCase(id) == 0)
		{
			showSoccer5QuartersDialog();
		}
		else if ("SOCCER_5_QUARTER_DURATION".compareToIgnoreCase(id) == 0)
		{
			showSoccer5QuarterDurationDialog();
		}
		else if ("SOCCER_5_EXTRA_TIME".compareToIgnoreCase(id) == 0)
		{
			showSoccer5ExtraTimeDialog();
		}
		else if ("SOCCER_5_EXTRA_TIME_DURATION".compareToIgnoreCase(id) == 0)
		{
			showSoccer5ExtraTimeDurationDialog();
		}
		else if ("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME".compareToIgnoreCase(id) == 0)
		{
			showSoccer5MaxTimeoutsInExtraTimeDialog();
		}
		else if ("SOCCER_5_TIMEOUT_DURATION".compareToIgnoreCase(id) == 0)
		{
			showSoccer5TimeoutDurationDialog();
		}
		else if ("SOCCER_5_FOULS_BONUS".compareToIgnoreCase(id) == 0)
		{
			showSoccer5FoulsBonusDialog();
		}
		else if ("SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER".compareToIgnoreCase(id) == 0)
		{
			showSoccer5FoulsBonusForEachQuarterDialog();
		}
		else if ("SOCCER_5_END_QUARTER_BUZZER_SOUND".compareTo(id) == 0)
		{
			showSoccer5EndQuarterBuzzerSoundDialog();
		}
		else if ("SOCCER_5_BUZZER_SOUND_DURATION".compareTo(id) == 0)
		{
			showSoccer5BuzzerSoundDurationDialog();
		}
		
		// None of the fixed ids contains this text, so a tap opens at most one dialog.
		if (id != null && id.contains("SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER"))
		{			
			// Splitting SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER_3 on underscores leaves 3 as the
			// last piece, which is the quarter number.
			String[] split = id.split("_");
			try
			{
				// If the suffix is not a number, parseInt throws, the empty catch absorbs it and
				// no dialog opens.
				int quarter = Integer.parseInt(split[split.length - 1]);
				showSoccer5MaxTimeoutsForEachQuarter(quarter);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Lets the user pick 1 or 2 quarters and makes sure the timeout map covers every chosen
	 * quarter.
	 */
	private void showSoccer5QuartersDialog()
	{
		final Resources resources = this.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.up_down);
		String title = resources.getString(R.string.soccer_5_select_quarters);
        builder.setTitle(title);

        // set up the input
        final NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(2);
        numberPicker.setValue(_quarters);     
        builder.setView(numberPicker);

        // set up the buttons
        builder.setPositiveButton(resources.getString(R.string.soccer_5_ok), new DialogInterface.OnClickListener()
        { 
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                // Entries for quarters above the new count are kept. For example, going from 2
                // quarters to 1 and back to 2 brings back quarter 2's earlier limit, such as 3.
                _quarters = numberPicker.getValue();
                // every quarter needs a max timeouts entry for the list
                for (int i = 1; i <= _quarters; ++i)
                {
                    // Only missing quarters get 0; existing limits are left alone.
                    if (!_maxTimeoutsForEachQuarter.containsKey(i))
                    {
                        _maxTimeoutsForEachQuarter.put(i, 0);
                    }
                }
                // The rebuild makes the per-quarter rows match the new count.
                initializeListView();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                // Cancel leaves _quarters as it was and skips the rebuild.
                dialog.cancel();
            }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Picks the quarter length in minutes, from 1 to 60, and stores it in seconds.
	 */
	private void showSoccer5QuarterDurationDialog()
	{
		final Resources resources = this.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.timer);
		String title = resources.getString(R.string.soccer_5_select_quarters_duration);
        builder.setTitle(title);

        // set up the input
        final NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(60);
        // Stored seconds become minutes for the picker, so 720 shows as 12.
        numberPicker.setValue(_quarterDuration / 60);     
        builder.setView(numberPicker);

        // set up the buttons
        builder.setPositiveButton(resources.getString(R.string.soccer_5_ok), new DialogInterface.OnClickListener()
        { 
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                // Converts back to seconds: picking 12 stores 720.
                _quarterDuration = numberPicker.getValue() * 60;
                initializeListView();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                dialog.cancel();
            }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * A two-choice dialog that turns extra time on or off as soon as a choice is tapped, with no
	 * OK button.
	 */
	private void showSoccer5ExtraTimeDialog()
	{
		final Resources resources = this.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.extra_time);
		String title = resources.getString(R.string.soccer_5_select_extra_time);
        builder.setTitle(title);
        // Index 0 is yes and 1 is no, matching the order in which the choices are added below, so
        // the current value is preselected.
        int selectedIndex = 1;
        if (_extraTime)
        {
        	selectedIndex = 0;
        }
        List<String> choices = new ArrayList<String>();
		choices.add(resources.getString(R.string.soccer_5_yes));
		choices.add(resources.getString(R.string.soccer_5_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, choices);
		// The only button; it closes the dialog without changing _extraTime.
		builder.setNegativeButton(resources.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				dialog.dismiss();
			}
		});
		builder.setSingleChoiceItems(arrayAdapter, selectedIndex, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				String value = arrayAdapter.getItem(which);
				// The tapped label is compared to the yes string ignoring case; anything else
				// means off.
				if (resources.getString(R.string.soccer_5_yes).compareToIgnoreCase(value) == 0)
				{
					_extraTime = true;
				}
				else
				{
					_extraTime = false;
				}
		        // The rebuild adds or removes the extra time duration and extra time timeout rows.
		        initializeListView();
				dialog.dismiss();
			}

		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Uses the same minute-based picking as the quarter duration, applied to extra time.
	 */
	private void showSoccer5ExtraTimeDurationDialog()
	{
		final Resources resources = this.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.timer);
		String title = resources.getString(R.string.soccer_5_select_extra_time_duration);
        builder.setTitle(title);

        // set up the input
        final NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(60);
        numberPicker.setValue(_extraTimeDuration / 60);     
        builder.setView(numberPicker);

        // set up the buttons
        builder.setPositiveButton(resources.getString(R.string.soccer_5_ok), new DialogInterface.OnClickListener()
        { 
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                // Stored in seconds: picking 5 stores 300.
                _extraTimeDuration = numberPicker.getValue() * 60;
                initializeListView();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                dialog.cancel();
            }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Picks 1 to 10 timeouts for extra time; the value is stored as picked.
	 */
	private void showSoccer5MaxTimeoutsInExtraTimeDialog()
	{
		final Resources resources = this.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.up_down);
		String title = resources.getString(R.string.soccer_5_select_max_time_out_in_extra_time);
        builder.setTitle(title);

        // set up the input
        final NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(10);
        numberPicker.setValue(_maxTimeoutsInExtraTime);     
        builder.setView(numberPicker);

        // set up the buttons
        builder.setPositiveButton(resources.getString(R.string.soccer_5_ok), new DialogInterface.OnClickListener()
        { 
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                // While extra time is on, this value counts toward the sum that decides whether
                // the timeout duration row is shown.
                _maxTimeoutsInExtraTime = numberPicker.getValue();
                initializeListView();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                dialog.cancel();
            }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Picks the timeout duration from 1 to 60 and stores it unconverted, unlike the quarter and
	 * extra time durations.
	 */
	private void showSoccer5TimeoutDurationDialog()
	{
		final Resources resources = this.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.timer);
		String title = resources.getString(R.string.soccer_5_select_time_out_duration);
        builder.setTitle(title);

        // set up the input
        final NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(60);
        numberPicker.setValue(_timeoutDuration);     
        builder.setView(numberPicker);

        // set up the buttons
        builder.setPositiveButton(resources.getString(R.string.soccer_5_ok), new DialogInterface.OnClickListener()
        { 
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                _timeoutDuration = numberPicker.getValue();
                initializeListView();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                dialog.cancel();
            }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Turns the fouls bonus on or off on tap, in the same way as the extra time dialog.
	 */
	private void showSoccer5FoulsBonusDialog()
	{
		final Resources resources = this.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.bonus);
		String title = resources.getString(R.string.soccer_5_select_fouls_bonus);
        builder.setTitle(title);
        // Index 0 is yes and 1 is no, which preselects the current value.
        int selectedIndex = 1;
        if (_foulsBonus)
        {
        	selectedIndex = 0;
        }
        List<String> choices = new ArrayList<String>();
		choices.add(resources.getString(R.string.soccer_5_yes));
		choices.add(resources.getString(R.string.soccer_5_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, choices);
		builder.setNegativeButton(resources.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				dialog.dismiss();
			}
		});
		builder.setSingleChoiceItems(arrayAdapter, selectedIndex, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				String value = arrayAdapter.getItem(which);
				if (resources.getString(R.string.soccer_5_yes).compareToIgnoreCase(value) == 0)
				{
					_foulsBonus = true;
				}
				else
				{
					_foulsBonus = false;
				}
		        // The rebuild shows or hides the bonus-per-quarter row.
		        initializeListView();
				dialog.dismiss();
			}

		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Picks the per-quarter fouls bonus value from 1 to 10 and stores it as picked.
	 */
	private void showSoccer5FoulsBonusForEachQuarterDialog()
	{
		final Resources resources = this.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.up_down);
		String title = resources.getString(R.string.soccer_5_select_bonus_fouls_for_each_quarter);
        builder.setTitle(title);

        // set up the input
        final NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(10);
        numberPicker.setValue(_foulsBonusForEachQuarter);     
        builder.setView(numberPicker);

        // set up the buttons
        builder.setPositiveButton(resources.getString(R.string.soccer_5_ok), new DialogInterface.OnClickListener()
        { 
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                _foulsBonusForEachQuarter = numberPicker.getValue();
                initializeListView();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                dialog.cancel();
            }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Turns the end-of-quarter buzzer on or off on tap; only this row's yes or no text changes,
	 * since the buzzer duration row is always shown.
	 */
	private void showSoccer5EndQuarterBuzzerSoundDialog()
	{
		final Resources resources = this.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.bonus);
		String title = resources.getString(R.string.soccer_5_select_end_quarter_buzzer_sound);
        builder.setTitle(title);
        int selectedIndex = 1;
        if (_endQuarterBuzzerSound)
        {
        	selectedIndex = 0;
        }
        List<String> choices = new ArrayList<String>();
		choices.add(resources.getString(R.string.soccer_5_yes));
		choices.add(resources.getString(R.string.soccer_5_no));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, choices);
		builder.setNegativeButton(resources.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				dialog.dismiss();
			}
		});
		builder.setSingleChoiceItems(arrayAdapter, selectedIndex, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				String value = arrayAdapter.getItem(which);
				if (resources.getString(R.string.soccer_5_yes).compareToIgnoreCase(value) == 0)
				{
					_endQuarterBuzzerSound = true;
				}
				else
				{
					_endQuarterBuzzerSound = false;
				}
		        initializeListView();
				dialog.dismiss();
			}

		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Edits the timeout limit of one quarter, using the 1-based number parsed from the row id.
	 */
	private void showSoccer5MaxTimeoutsForEachQuarter(final int quarter)
	{
		final Resources resources = this.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.up_down);
		// The title is the prompt followed by the quarter number.
		String title = String.format("%s %d", resources.getString(R.string.soccer_5_select_max_time_out_for_each_quarter), quarter);
        builder.setTitle(title);

        // set up the input
        final NumberPicker numberPicker = new NumberPicker(this);
        // Only this picker starts at 0, so a quarter can allow no timeouts; with every quarter at
        // 0 and extra time off, the timeout duration row disappears.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(10);
        // The map must already hold this quarter, because its value is unboxed for setValue.
        numberPicker.setValue(_maxTimeoutsForEachQuarter.get(quarter));     
        builder.setView(numberPicker);

        // set up the buttons
        builder.setPositiveButton(resources.getString(R.string.soccer_5_ok), new DialogInterface.OnClickListener()
        { 
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                // Replaces only this quarter's entry; the other quarters keep their limits.
                _maxTimeoutsForEachQuarter.put(quarter, numberPicker.getValue());
                initializeListView();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                dialog.cancel();
            }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Picks the buzzer duration from 1 to 10 and stores it as picked.
	 */
	private void showSoccer5BuzzerSoundDurationDialog()
	{
		final Resources resources = this.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.timer);
		String title = resources.getString(R.string.soccer_5_select_buzzer_sound_duration);
        builder.setTitle(title);

        // set up the input
        final NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(10);
        numberPicker.setValue(_buzzerSoundDuration);     
        builder.setView(numberPicker);

        // set up the buttons
        builder.setPositiveButton(resources.getString(R.string.soccer_5_ok), new DialogInterface.OnClickListener()
        { 
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                _buzzerSoundDuration = numberPicker.getValue();
                initializeListView();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.soccer_5_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                dialog.cancel();
            }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
