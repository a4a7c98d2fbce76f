/*
 * A settings screen for a rugby game that edits four values: number of quarters, quarter length,
 * whether a buzzer sounds at the end of a quarter, and buzzer length. The values arrive as extras
 * on the launching intent and can be overridden by saved instance state. They are shown as rows in
 * a list, and each row opens a dialog that changes one field and rebuilds the list. Saving writes
 * the fields back onto the same intent under the same keys and returns it with RESULT_OK.
 * Cancelling goes through onBackPressed and sets no result.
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

public class RugbySettingsActivity extends Activity {

    /**
     * Locale applied by initializeLanguage, built from the stored preference string.
     */
    private Locale _locale;

    /**
     * The four edited values use the same keys for intent extras, saved state and the result
     * intent. They are boxed so null can mean "not set", but initializeSettings fills all four
     * before anything reads them.
     */
    private Integer _quarters = null;
    /**
     * Quarter length in seconds; the list and dialog show it in minutes.
     */
    private Integer _quarterDuration = null;
    private Boolean _endQuarterBuzzerSound = null;
    private Integer _buzzerSoundDuration = null;

    /**
     * The order matters. Intent values are loaded first so that saved-state values, read next,
     * replace them. The list is built last because it unboxes all four fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_settings);

        initializeLanguage();
        initializeSettings();
        initializeInstanceState(savedInstanceState);
        initializeListView();
    }

    /**
     * Reads the stored locale and applies it as the default and to the resources configuration. On
     * first run, with nothing stored, the current configuration's locale is saved so later
     * launches reuse it.
     */
    protected void initializeLanguage() {

        SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_preferneces),
                0);
        String locale = preferences.getString(getString(R.string.locale), null);
        if (locale == null) {

            locale = getResources().getConfiguration().locale.toString();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getString(R.string.locale), locale);
            editor.commit();
        }

        // Locale.toString uses underscores, for example "it_IT", while forLanguageTag expects
        // hyphens, so "it_IT" becomes "it-IT" before parsing.
        _locale = Locale.forLanguageTag(locale.replace('_', '-'));
        Locale.setDefault(_locale);
        Configuration config = new Configuration();
        config.locale = _locale;
        getResources().updateConfiguration(config, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save returns the edited values; cancel behaves like the back key. True is returned for every
     * item, including ones not handled here.
     */
    @Override
    public boolean onMenuItemSelected(int featureId,
            MenuItem item) {

        switch (item.getItemId()) {
            case R.id.settingsSaveAction: {
                saveSettings();
                break;
            }

            case R.id.settingsCancelAction: {
                onBackPressed();
                break;
            }

            default:
                break;
        }

        return true;
    }

    /**
     * Reads the same keys as initializeInstanceState from the same bundle. A missing key leaves
     * the current value, so the intent's value stays in place.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("RUGBY_QUARTERS"))
                _quarters = savedInstanceState.getInt("RUGBY_QUARTERS");

            if (savedInstanceState.containsKey("RUGBY_QUARTER_DURATION"))
                _quarterDuration = savedInstanceState.getInt("RUGBY_QUARTER_DURATION");

            if (savedInstanceState.containsKey("RUGBY_END_QUARTER_BUZZER_SOUND"))
                _endQuarterBuzzerSound = savedInstanceState
                        .getBoolean("RUGBY_END_QUARTER_BUZZER_SOUND");

            if (savedInstanceState.containsKey("RUGBY_BUZZER_SOUND_DURATION"))
                _buzzerSoundDuration = savedInstanceState.getInt("RUGBY_BUZZER_SOUND_DURATION");
        }
    }

    /**
     * Only non-null fields are written, and missing keys are skipped on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (_quarters != null) {
            outState.putInt("RUGBY_QUARTERS", _quarters);
        }
        if (_quarterDuration != null) {
            outState.putInt("RUGBY_QUARTER_DURATION", _quarterDuration);
        }
        if (_endQuarterBuzzerSound != null) {
            outState.putBoolean("RUGBY_END_QUARTER_BUZZER_SOUND", _endQuarterBuzzerSound);
        }
        if (_buzzerSoundDuration != null) {
            outState.putInt("RUGBY_BUZZER_SOUND_DURATION", _buzzerSoundDuration);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Called after initializeSettings in onCreate, so any value present in the bundle replaces the
     * value from the intent.
     */
    private void initializeInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("RUGBY_QUARTERS"))
                _quarters = savedInstanceState.getInt("RUGBY_QUARTERS");

            if (savedInstanceState.containsKey("RUGBY_QUARTER_DURATION"))
                _quarterDuration = savedInstanceState.getInt("RUGBY_QUARTER_DURATION");

            if (savedInstanceState.containsKey("RUGBY_END_QUARTER_BUZZER_SOUND"))
                _endQuarterBuzzerSound = savedInstanceState
                        .getBoolean("RUGBY_END_QUARTER_BUZZER_SOUND");

            if (savedInstanceState.containsKey("RUGBY_BUZZER_SOUND_DURATION"))
                _buzzerSoundDuration = savedInstanceState.getInt("RUGBY_BUZZER_SOUND_DURATION");
        }
    }

    /**
     * Missing extras default to 0 or false, which guarantees that no field is null when
     * initializeListView unboxes them.
     */
    private void initializeSettings() {

        Intent intent = getIntent();
        _quarters = intent.getIntExtra("RUGBY_QUARTERS", 0);
        _quarterDuration = intent.getIntExtra("RUGBY_QUARTER_DURATION", 0);
        _endQuarterBuzzerSound = intent.getBooleanExtra("RUGBY_END_QUARTER_BUZZER_SOUND", false);
        _buzzerSoundDuration = intent.getIntExtra("RUGBY_BUZZER_SOUND_DURATION", 0);
    }

    /**
     * Reuses the launching intent instead of creating a new one. The caller therefore gets back
     * its own extras with the edited values written over them, using the same keys.
     */
    private void saveSettings() {

        Intent intent = getIntent();

        intent.putExtra("RUGBY_QUARTERS", _quarters);
        intent.putExtra("RUGBY_QUARTER_DURATION", _quarterDuration);
        intent.putExtra("RUGBY_END_QUARTER_BUZZER_SOUND", _endQuarterBuzzerSound);
        intent.putExtra("RUGBY_BUZZER_SOUND_DURATION", _buzzerSoundDuration);

        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates a new list and adapter on every call. The dialogs call it after each accepted change
     * so the rows show the new values. Each row's id is the setting key that onItemSelected
     * dispatches on.
     */
    private void initializeListView() {
        final ArrayList<SimpleListItem> listItems = new ArrayList<SimpleListItem>();
        Resources resources = getResources();

        SimpleListItem listItem = new DecoratedListItem("RUGBY_QUARTERS",
                resources.getString(R.string.rugby_quarters), Integer.toString(_quarters),
                "images/up_down.png");
        listItems.add(listItem);

        // Shown in minutes using integer division, so 900 seconds displays as "15" and 930 would
        // also show "15".
        SimpleListItem quarterDurationItem = new DecoratedListItem("RUGBY_QUARTER_DURATION",
                resources.getString(R.string.rugby_quarter_duration),
                Integer.toString(_quarterDuration / 60), "images/timer.png");

        listItems.add(quarterDurationItem);

        SimpleListItem buzzerItem;

        // The boolean is shown as the localized yes or no string, not as true or false.
        if (_endQuarterBuzzerSound)
            buzzerItem = new DecoratedListItem("RUGBY_END_QUARTER_BUZZER_SOUND",
                    resources.getString(R.string.rugby_end_quarter_buzzer_sound),
                    resources.getString(R.string.rugby_yes), "images/alarm.png");
        else
            buzzerItem = new DecoratedListItem("RUGBY_END_QUARTER_BUZZER_SOUND",
                    resources.getString(R.string.rugby_end_quarter_buzzer_sound),
                    resources.getString(R.string.rugby_no), "images/alarm.png");

        listItems.add(buzzerItem);

        SimpleListItem buzzerDurationItem = new DecoratedListItem("RUGBY_BUZZER_SOUND_DURATION",
                resources.getString(R.string.rugby_buzzer_sound_duration),
                Integer.toString(_buzzerSoundDuration), "images/timer.png");

        listItems.add(buzzerDurationItem);

        final ListItemArrayAdapter adapter = new ListItemArrayAdapter(this,
                R.layout.decorated_list_item, listItems);

        ListView listView = (ListView) findViewById(R.id.listViewGameSettings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id is the key string passed to the DecoratedListItem constructor above.
                SimpleListItem listItem = (SimpleListItem) parent.getItemAtPosition(position);
                onItemSelected(listItem.getId());
            }
        });
    }

    /**
     * Matches the row key to the dialog that edits it. The first two keys are compared ignoring
     * case and the last two exactly. Because the ids come from the same literals, every row finds
     * its dialog, and any other id does nothing.
     */
    private void onItemSelected(Object parameter) {

        String settingsId = (String) parameter;

        if (("RUGBY_QUARTERS").compareToIgnoreCase(settingsId) == 0) {

            showRugbyQuartersDialog();
        } else if (("RUGBY_QUARTER_DURATION").compareToIgnoreCase(settingsId) == 0) {

            showRugbyQuarterDurationDialog();
        } else if (("RUGBY_END_QUARTER_BUZZER_SOUND").compareTo(settingsId) == 0) {

            showRugbyEndQuarterBuzzerSoundDialog();
        } else if (("RUGBY_BUZZER_SOUND_DURATION").compareTo(settingsId) == 0) {

            showRugbyBuzzerSoundDurationDialog();
        }
    }

    /**
     * The picker allows one or two quarters. OK stores the choice and refreshes the list; cancel
     * leaves the field as it was.
     */
    private void showRugbyQuartersDialog() {

        Resources resources = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.up_down);
        builder.setTitle(resources.getString(R.string.rugby_select_quarters));

        final NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(2);
        // Starts the picker on the current value.
        numberPicker.setValue(_quarters);

        builder.setView(numberPicker);

        builder.setPositiveButton(resources.getString(R.string.rugby_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the positive button writes the field, so dismissing the dialog
                        // another way changes nothing.
                        _quarters = numberPicker.getValue();
                        initializeListView();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(resources.getString(R.string.rugby_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The picker works in whole minutes from 1 to 60, but the field stores seconds.
     */
    private void showRugbyQuarterDurationDialog() {

        Resources resources = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.timer);
        builder.setTitle(resources.getString(R.string.rugby_select_quarters_duration));

        final NumberPicker numberPicker = new NumberPicker(this);

        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(60);
        // Converts seconds to minutes for the picker: 1200 seconds starts it at 20.
        numberPicker.setValue(_quarterDuration / 60);

        builder.setView(numberPicker);

        builder.setPositiveButton(resources.getString(R.string.rugby_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Converts back to seconds: picking 25 stores 1500.
                        _quarterDuration = numberPicker.getValue() * 60;
                        initializeListView();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(resources.getString(R.string.rugby_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A single-choice list with no OK button. Tapping an entry saves it and closes the dialog at
     * once, while cancel closes without changing anything.
     */
    private void showRugbyEndQuarterBuzzerSoundDialog() {

        final Resources resources = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.bonus);
        builder.setTitle(resources.getString(R.string.rugby_select_end_quarter_buzzer_sound));

        // Index of the checked entry: 0 is yes and 1 is no, matching the order the items are added
        // below.
        int item = 1;
        if (_endQuarterBuzzerSound)
            item = 0;

        final ArrayAdapter<String> arrayAdapter;
        List<String> items = new ArrayList<String>();
        items.add(resources.getString(R.string.rugby_yes));
        items.add(resources.getString(R.string.rugby_no));

        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice,
                items);

        builder.setNegativeButton(resources.getString(R.string.rugby_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setSingleChoiceItems(arrayAdapter, item,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen label is turned back into a boolean by comparing it, ignoring
                        // case, with the localized yes string; anything else means false.
                        String value = arrayAdapter.getItem(which);
                        if (resources.getString(R.string.rugby_yes).compareToIgnoreCase(value) == 0)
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

    /**
     * The picker runs from 1 to 10, and the value is stored without any unit conversion, unlike
     * the quarter length.
     */
    private void showRugbyBuzzerSoundDurationDialog() {

        Resources resources = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.timer);
        builder.setTitle(resources.getString(R.string.rugby_select_buzzer_sound_duration));

        final NumberPicker numberPicker = new NumberPicker(this);

        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(10);
        numberPicker.setValue(_buzzerSoundDuration);

        builder.setView(numberPicker);

        builder.setPositiveButton(resources.getString(R.string.rugby_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        _buzzerSoundDuration = numberPicker.getValue();
                        initializeListView();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(resources.getString(R.string.rugby_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
