package it.tortador.console.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import it.tortador.console.stubs.Host;
import it.tortador.console.stubs.LedPanel;

import java.util.ArrayList;
import java.util.List;

/** A game console as a user runs it: its sport row tapped on Home, with one stand-in panel kept or in demo mode. */
class Console {
    final Host host = new Host();
    final LedPanel panel = host.addPanel(new LedPanel("C8:FD:19:00:00:01"));
    final HomeActivity home;
    final Activity activity;
    private final Intent intent;
    private Intent settingsRequest;
    Activity settings;

    Console(int homeRow, boolean withPanel) {
        home = host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        tapRow(home, it.tortador.console.R.id.listViewHome, homeRow);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (withPanel) {
            dialog.getListView().performItemClick(null, 0, 1);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        }
        host.run();
        intent = shadowOf(home).getNextStartedActivityForResult().intent;
        activity = host.start(intent);
    }

    /** Taps a row of a list, as a user does. */
    static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /** Sets a stopped countdown clock to 0:ss. */
    void setCountdown(int seconds) {
        click(it.tortador.console.R.id.ateneButtonMinutiMinus, 10);
        click(it.tortador.console.R.id.ateneButtonSecondiPlus, seconds);
    }

    /** Plays a stopped countdown's last second, until the dialog at its end shows. */
    void playLastSecond() {
        setCountdown(1);
        click(it.tortador.console.R.id.ateneButtonPlay);
        nextDialog();
    }

    void click(int id, int times) {
        host.run(); // a tick already posted is handled before the tap, as on a device
        for (int i = 0; i < times; i++) activity.findViewById(id).performClick();
        host.run();
    }

    void click(int id) {
        click(id, 1);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog. */
    void press(int button) {
        dialog().getButton(button).performClick();
        host.run();
    }

    /** The big text of a score or countdown dialog. */
    String dialogText() {
        return ((TextView) shadowOf(dialog()).getView()).getText().toString();
    }

    void run(long millis) {
        host.runFor(millis);
    }

    /** Runs until a new dialog shows, for 10 s at the most. */
    AlertDialog nextDialog() {
        AlertDialog before = dialog();
        for (int i = 0; i < 200 && dialog() == before; i++) host.runFor(50);
        return dialog();
    }

    /** The console has closed and Home is shown again. */
    boolean backHome() {
        if (!activity.isFinishing()) return false;
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
        host.run();
        return !home.isFinishing();
    }

    /** The settings screen that the console's Settings button opens. */
    Activity openSettings() {
        click(it.tortador.console.R.id.ateneButtonSettings);
        settingsRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        settings = host.start(settingsRequest);
        return settings;
    }

    /** Each row of the settings screen: its key, then what it shows. */
    List<String> settingRows() {
        ListView list = settings.findViewById(it.tortador.console.R.id.listViewGameSettings);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            SimpleListItem item = (SimpleListItem) list.getItemAtPosition(i);
            rows.add(item.getId() + "=" + item.getLineTwo());
        }
        return rows;
    }

    /** Taps the row of a setting and returns the editor it opens. */
    AlertDialog edit(String key) {
        ListView list = settings.findViewById(it.tortador.console.R.id.listViewGameSettings);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((SimpleListItem) list.getItemAtPosition(i)).getId())) {
                AlertDialog before = dialog();
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                host.run();
                assertNotSame(key, before, dialog());
                return dialog();
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Sets a number setting through its picker. */
    void pick(String key, int value) {
        AlertDialog editor = edit(key);
        ((NumberPicker) shadowOf(editor).getView()).setValue(value);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Sets a yes (0) or no (1) setting. */
    void choose(String key, int item) {
        shadowOf(edit(key)).clickOnItem(item);
        host.run();
    }

    void recreateSettings() {
        settings = host.recreate(settings);
    }

    /** Leaves the settings screen through a menu item, or Back for 0; the console gets the result. */
    void leaveSettings(int menuItem) {
        if (menuItem == 0) settings.onBackPressed();
        else shadowOf(settings).clickMenuItem(menuItem);
        host.run();
        assertTrue(settings.isFinishing());
        shadowOf(activity).receiveResult(settingsRequest, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        host.run();
    }

    /**
     * After one Sync frame: Alarm while stopped sends three frames with the buzzer duration, then
     * three without; in play it rides on the next periodic frame; Pause leaves the stopped state.
     * Returns that last frame.
     */
    LedPanel.Frame assertAlarmPeriodicAndStoppedFrames() {
        click(it.tortador.console.R.id.ateneButtonAlarm);
        assertEquals(List.of(2, 2, 2, 0, 0, 0), panel.getFrames().subList(1, 7).stream().map(f -> f.sound).toList());
        click(it.tortador.console.R.id.ateneButtonPlay);
        run(1500);
        click(it.tortador.console.R.id.ateneButtonAlarm);
        run(1200); // the pause falls between two clock ticks
        List<LedPanel.Frame> frames = panel.getFrames();
        assertTrue(frames.subList(7, frames.size()).stream().anyMatch(f -> f.sound == 1));
        host.run();
        activity.findViewById(it.tortador.console.R.id.ateneButtonPause).performClick();
        LedPanel.Frame stopped = panel.getLastFrame(); // read before a late tick can change the clock
        assertEquals(text(it.tortador.console.R.id.ateneTextViewTempoDiGiocoOra),
                String.format("%02d:%02d", stopped.minutes, stopped.seconds));
        assertEquals(0, stopped.sound);
        return stopped;
    }

    /** EventBus logs, and so hides, an exception thrown in an event handler. */
    static void assertNoHandlerFailed() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, "Event".equals(item.tag) && item.type >= Log.ERROR);
        }
    }
}
