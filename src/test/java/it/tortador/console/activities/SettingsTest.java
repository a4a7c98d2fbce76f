/*
 * Robolectric tests for the settings screen of each sport, using Console game numbers 1 to 5:
 * basket, five-a-side, soccer, volley and rugby. One group edits rows and checks the rows that a
 * switch shows or hides, both as edited and after the screen is recreated. Another saves settings
 * and plays a match by them. The last leaves by cancel, or with 0 in place of an action id, and
 * checks that the defaults still rule the game. Rows read as "KEY=value" strings, and pick and
 * choose set one row by its key.
 */
package it.tortador.console.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static it.tortador.console.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.tortador.console.R;
import it.tortador.console.stubs.LedPanel;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Every row opens its editor; each is cancelled. */
    private static void everyRowOpensItsEditor(Console c) {
        // The rows are read once, before the loop, so every row listed on entry gets its editor
        // opened.
        for (String row : c.settingRows()) {
            // The key is the text before the first '=': "BASKET_QUARTERS=2" gives
            // "BASKET_QUARTERS". A row without '=' would make indexOf return -1, and substring
            // would throw.
            c.edit(row.substring(0, row.indexOf('=')));
            // The negative button closes each editor unchanged, so the rows checked later hold
            // only the values that the test picks or chooses.
            c.press(BUTTON_NEGATIVE);
        }
    }

    /** The screen shows the expected rows, and shows them again once recreated. */
    private static void assertRowsStayOnRecreation(Console c, List<String> expected) {
        // List equality checks order too, so the rows must come in screen order, not in the order
        // the test edited them.
        assertEquals(expected, c.settingRows());
        // The recreated screen must rebuild the same rows from the edited values.
        c.recreateSettings();
        assertEquals(expected, c.settingRows());
    }

    private static long buzzerFrames(LedPanel panel) {
        // Counts the recorded frames whose sound field is 2. Callers take the count before Play
        // and compare it afterwards, to see whether such a frame was sent.
        return panel.getFrames().stream().filter(f -> f.sound == 2).count();
    }

    @Test
    public void basketEditsRowsWithTheirDependentsAndKeepsThemOnRecreation() {
        Console c = new Console(1, false);
        c.openSettings();
        everyRowOpensItsEditor(c);
        // pick sets a numeric row; here it gives 2 quarters, each lasting 2 minutes.
        c.pick("BASKET_QUARTERS", 2);
        c.pick("BASKET_QUARTER_DURATION", 2);
        c.pick("BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER_1", 3);
        // choose takes an option index: 1 gives "No" and 0 gives "Yes", as the expected rows show.
        c.choose("BASKET_EXTRA_TIME", 1);
        c.choose("BASKET_FOULS_BONUS", 1);
        // EXTRA_TIME sits above the timeout rows although it was edited after them. The second
        // quarter's timeout row keeps 2, while the first quarter's became 3.
        List<String> expected = List.of("BASKET_QUARTERS=2", "BASKET_QUARTER_DURATION=2", "BASKET_EXTRA_TIME=No",
                "BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER_1=3", "BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER_2=2",
                "BASKET_TIMEOUT_DURATION=30", "BASKET_FOULS_BONUS=No", "BASKET_SHOW_DECIMALS_ON_LAST_MINUTE=Yes",
                "BASKET_END_QUARTER_BUZZER_SOUND=Yes", "BASKET_BUZZER_SOUND_DURATION=2");
        assertRowsStayOnRecreation(c, expected);
    }

    @Test
    public void basketPlaysBySavedSettings() {
        Console c = new Console(1, true);
        c.openSettings();
        c.pick("BASKET_QUARTERS", 2);
        c.pick("BASKET_QUARTER_DURATION", 2);
        c.choose("BASKET_EXTRA_TIME", 1);
        // Zero timeouts in both quarters is what hides the home timeout plus button after saving.
        c.pick("BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER_1", 0);
        c.pick("BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER_2", 0);
        c.leaveSettings(settingsSaveAction);
        // The saved duration of 2 minutes is shown as 02:00.
        assertEquals("02:00", c.text(ateneTextViewTempoDiGiocoOra));
        assertFalse(c.shown(ateneButtonLocaliTimeoutPlus));
        // Three clicks stop at period 2, the saved number of quarters.
        c.click(ateneButtonPeriodoPlus, 3);
        assertEquals("2", c.text(ateneTextViewPeriodo));

        // The second quarter is the last: a tie ends the game, with no extra time.
        c.playLastSecond();
        assertEquals("0-0", c.dialogText());
        assertEquals(c.activity.getString(R.string.basket_end_game_score), shadowOf(c.dialog()).getMessage());
        c.press(BUTTON_POSITIVE);
        // Confirming the final score takes the app back to the home screen.
        assertTrue(c.backHome());
    }

    @Test
    public void basketCancelChangesNothing() {
        Console c = new Console(1, false);
        c.openSettings();
        c.pick("BASKET_QUARTERS", 2);
        c.pick("BASKET_QUARTER_DURATION", 2);
        // Cancel keeps the defaults: the clock still shows 05:00, and five period clicks stop at
        // 4, not at the 2 quarters picked.
        c.leaveSettings(settingsCancelAction);
        assertEquals("05:00", c.text(ateneTextViewTempoDiGiocoOra));
        c.click(ateneButtonPeriodoPlus, 5);
        assertEquals("4", c.text(ateneTextViewPeriodo));
    }

    @Test
    public void soccer5ExtraTimeRowsFollowTheirSwitch() {
        Console c = new Console(2, false);
        c.openSettings();
        everyRowOpensItsEditor(c);
        // Before the switch is turned on, the extra-time duration row is not listed.
        assertFalse(c.settingRows().contains("SOCCER_5_EXTRA_TIME_DURATION=2"));
        // Index 0 turns extra time on, and its duration row then appears with the value 2.
        c.choose("SOCCER_5_EXTRA_TIME", 0);
        c.pick("SOCCER_5_QUARTERS", 1);
        c.choose("SOCCER_5_FOULS_BONUS", 1);
        // With one quarter, the only per-quarter timeout row listed is the one for quarter 1.
        List<String> expected = List.of("SOCCER_5_QUARTERS=1", "SOCCER_5_QUARTER_DURATION=10", "SOCCER_5_EXTRA_TIME=Yes",
                "SOCCER_5_EXTRA_TIME_DURATION=2", "SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER_1=1",
                "SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME=0", "SOCCER_5_TIMEOUT_DURATION=30", "SOCCER_5_FOULS_BONUS=No",
                "SOCCER_5_END_QUARTER_BUZZER_SOUND=Yes", "SOCCER_5_BUZZER_SOUND_DURATION=2");
        assertRowsStayOnRecreation(c, expected);
    }

    @Test
    public void soccer5WithExtraTimeOffersItOnADraw() {
        Console c = new Console(2, true);
        c.openSettings();
        c.choose("SOCCER_5_EXTRA_TIME", 0);
        // Up to 2 timeouts per team in extra time; the limit is checked below, at period 3.
        c.pick("SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME", 2);
        c.leaveSettings(settingsSaveAction);
        c.click(ateneButtonPeriodoPlus);
        // The second half ends 0-0. With extra time switched on, the dialog offers extra time
        // instead of ending the game, and positive accepts it.
        c.playLastSecond();
        c.press(BUTTON_POSITIVE);
        c.click(ateneButtonPause);
        // Extra times are numbered after the halves: the first is period 3.
        assertEquals("3", c.text(ateneTextViewPeriodo));
        // Three clicks stop at 2, the extra-time limit just saved.
        c.click(ateneButtonLocaliTimeoutPlus, 3);
        assertEquals("2", c.text(ateneTextViewLocaliTimeout));
        c.click(ateneButtonLocaliTimeoutMinus);
        assertEquals("1", c.text(ateneTextViewLocaliTimeout));

        c.playLastSecond();
        c.press(BUTTON_POSITIVE);
        c.click(ateneButtonPause);
        assertEquals("4", c.text(ateneTextViewPeriodo));
        // The panel's last frame carries period 4 as well.
        assertEquals(4, c.panel.getLastFrame().period);
        c.click(ateneButtonOspitiScorePlus);
        c.playLastSecond();
        // The guests' goal in the second extra time decides the game: 0-1 ends it.
        assertEquals("0-1", c.dialogText());
        c.press(BUTTON_POSITIVE);
        assertTrue(c.backHome());
    }

    @Test
    public void soccer5BackChangesNothing() {
        Console c = new Console(2, false);
        c.openSettings();
        c.pick("SOCCER_5_QUARTER_DURATION", 3);
        // With 0 in place of either action id, the clock keeps the default 10:00, so the 3-minute
        // pick was not applied.
        c.leaveSettings(0);
        assertEquals("10:00", c.text(ateneTextViewTempoDiGiocoOra));
    }

    @Test
    public void soccerExtraTimeRowFollowsItsSwitch() {
        Console c = new Console(3, false);
        c.openSettings();
        everyRowOpensItsEditor(c);
        c.choose("SOCCER_EXTRA_TIME", 0);
        // Soccer's duration is picked in minutes as shown: 45 gives SOCCER_QUARTER_DURATION=45.
        c.pick("SOCCER_QUARTER_DURATION", 45);
        c.choose("SOCCER_END_QUARTER_BUZZER_SOUND", 1);
        // Soccer lists no timeout or fouls rows. EXTRA_TIME_DURATION is listed because extra time
        // is on.
        List<String> expected = List.of("SOCCER_QUARTERS=2", "SOCCER_QUARTER_DURATION=45", "SOCCER_EXTRA_TIME=Yes",
                "SOCCER_EXTRA_TIME_DURATION=2", "SOCCER_END_QUARTER_BUZZER_SOUND=No", "SOCCER_BUZZER_SOUND_DURATION=2");
        assertRowsStayOnRecreation(c, expected);
    }

    @Test
    public void soccerWithExtraTimePlaysBothExtraTimesWithTheirBuzzers() {
        Console c = new Console(3, true);
        c.openSettings();
        c.choose("SOCCER_EXTRA_TIME", 0);
        c.leaveSettings(settingsSaveAction);
        c.click(ateneButtonPeriodoPlus);
        // The helper from SoccerTest puts the counting-up clock just short of the end of the half.
        SoccerTest.nearHalfEnd(c);
        c.click(ateneButtonPlay);
        // The second half ends 0-0, so the dialog offers extra time, which the positive button
        // accepts.
        c.nextDialog();
        c.press(BUTTON_POSITIVE);
        c.click(ateneButtonPause);
        assertEquals("3", c.text(ateneTextViewPeriodo));

        // Extra times last 2 minutes: one second before the end.
        c.click(ateneButtonMinutiPlus, 2);
        c.click(ateneButtonSecondiMinus);
        // The count is taken before Play, so only frames sent while this extra time ends are
        // compared.
        long buzzers = buzzerFrames(c.panel);
        c.click(ateneButtonPlay);
        c.nextDialog();
        assertTrue("end-of-extra-time buzzer frame", buzzerFrames(c.panel) > buzzers);
        c.press(BUTTON_POSITIVE);
        c.click(ateneButtonPause);
        assertEquals("4", c.text(ateneTextViewPeriodo));
        // A home goal in the second extra time breaks the tie, checked as 1-0 below.
        c.click(ateneButtonLocaliScorePlus);
        c.click(ateneButtonMinutiPlus, 2);
        c.click(ateneButtonSecondiMinus);
        buzzers = buzzerFrames(c.panel);
        c.click(ateneButtonPlay);
        c.nextDialog();
        assertTrue("last extra time's buzzer frame", buzzerFrames(c.panel) > buzzers);
        assertEquals("1-0", c.dialogText());
        c.press(BUTTON_POSITIVE);
        assertTrue(c.backHome());
        Console.assertNoHandlerFailed();
    }

    @Test
    public void soccerCancelChangesNothing() {
        Console c = new Console(3, false);
        c.openSettings();
        c.pick("SOCCER_QUARTERS", 1);
        c.leaveSettings(settingsCancelAction);
        // Cancel keeps the default of two halves: two clicks reach 2, not stopping at the 1
        // picked.
        c.click(ateneButtonPeriodoPlus, 2);
        assertEquals("2", c.text(ateneTextViewPeriodo));
    }

    @Test
    public void volleyTechnicalTimeoutRowsFollowTheirSwitch() {
        Console c = new Console(4, false);
        c.openSettings();
        everyRowOpensItsEditor(c);
        c.pick("VOLLEY_TECHNICAL_TIMEOUT_DURATION", 45);
        // The duration row is listed while technical timeouts are on. Choosing index 1 (No) below
        // removes it, since the expected list lacks it.
        assertTrue(c.settingRows().contains("VOLLEY_TECHNICAL_TIMEOUT_DURATION=45"));
        c.choose("VOLLEY_TECHNICAL_TIMEOUT", 1);
        // The value given to pick is not always the row's value: 1 here yields VOLLEY_SETS=3.
        c.pick("VOLLEY_SETS", 1);
        c.choose("VOLLEY_TWO_POINT_MARGIN", 1);
        // Defaults for the rows left alone: sets are won at 10 points, the tie break at 7, with 2
        // timeouts per set.
        List<String> expected = List.of("VOLLEY_SETS=3", "VOLLEY_SET_WIN=10", "VOLLEY_TIE_BREAK_WIN=7",
                "VOLLEY_TWO_POINT_MARGIN=No", "VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET=2", "VOLLEY_TIME_OUT_DURATION=30",
                "VOLLEY_TECHNICAL_TIMEOUT=No", "VOLLEY_END_QUARTER_BUZZER_SOUND=Yes", "VOLLEY_BUZZER_SOUND_DURATION=2");
        assertRowsStayOnRecreation(c, expected);
    }

    @Test
    public void volleyWithThreeSetsToFifteenEndsAfterTwoSetsWon() {
        Console c = new Console(4, true);
        c.openSettings();
        // With three sets, two sets won end the game, as checked below.
        c.pick("VOLLEY_SETS", 1);
        c.pick("VOLLEY_SET_WIN", 15);
        c.pick("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET", 1);
        c.leaveSettings(settingsSaveAction);
        // Two clicks stop at 1, the saved limit per set.
        c.click(ateneButtonLocaliTimeoutPlus, 2);
        assertEquals("1", c.text(ateneTextViewLocaliTimeout));
        c.click(ateneButtonPlay);
        // 14 points open no dialog. The 15th point reaches the saved set win and opens the set
        // dialog at once.
        c.click(ateneButtonOspitiScorePlus, 14);
        assertEquals("14", c.text(ateneTextViewOspitiScore));
        c.click(ateneButtonOspitiScorePlus);
        assertEquals("0-15", c.dialogText());
        c.press(BUTTON_POSITIVE);
        c.click(ateneButtonOspitiScorePlus, 15);
        // After a second set won, the end-game dialog shows the sets won, 0-2, not the points.
        assertEquals(c.activity.getString(R.string.volley_end_game_score), shadowOf(c.dialog()).getMessage());
        assertEquals("0-2", c.dialogText());
        c.press(BUTTON_POSITIVE);
        assertTrue(c.backHome());
    }

    @Test
    public void volleyCancelChangesNothing() {
        Console c = new Console(4, false);
        c.openSettings();
        c.pick("VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET", 0);
        c.leaveSettings(settingsCancelAction);
        // Cancel leaves the timeout controls shown with the default limit of 2, so three clicks
        // stop at 2.
        assertTrue(c.shown(ateneButtonLocaliTimeoutPlus));
        c.click(ateneButtonLocaliTimeoutPlus, 3);
        assertEquals("2", c.text(ateneTextViewLocaliTimeout));
    }

    @Test
    public void rugbyEditsRowsAndKeepsThemOnRecreation() {
        Console c = new Console(5, false);
        c.openSettings();
        everyRowOpensItsEditor(c);
        c.pick("RUGBY_QUARTERS", 1);
        c.pick("RUGBY_QUARTER_DURATION", 5);
        c.choose("RUGBY_END_QUARTER_BUZZER_SOUND", 1);
        c.pick("RUGBY_BUZZER_SOUND_DURATION", 4);
        // Rugby has just these four rows.
        List<String> expected = List.of("RUGBY_QUARTERS=1", "RUGBY_QUARTER_DURATION=5",
                "RUGBY_END_QUARTER_BUZZER_SOUND=No", "RUGBY_BUZZER_SOUND_DURATION=4");
        assertRowsStayOnRecreation(c, expected);
    }

    @Test
    public void rugbyWithOneHalfOfFiveMinutesEndsAfterIt() {
        Console c = new Console(5, true);
        c.openSettings();
        c.pick("RUGBY_QUARTERS", 1);
        c.pick("RUGBY_QUARTER_DURATION", 5);
        c.leaveSettings(settingsSaveAction);
        // One half of five minutes, so the clock starts at 05:00.
        assertEquals("05:00", c.text(ateneTextViewTempoDiGiocoOra));
        c.click(ateneButtonLocaliScorePlus, 3);
        c.playLastSecond();
        // With one half, its end is the end of the game, so the end-game dialog follows instead of
        // the interval.
        assertEquals(c.activity.getString(R.string.rugby_end_game_score), shadowOf(c.dialog()).getMessage());
        assertEquals("3-0", c.dialogText());
        c.press(BUTTON_POSITIVE);
        assertTrue(c.backHome());
    }

    @Test
    public void rugbyBackChangesNothing() {
        Console c = new Console(5, false);
        c.openSettings();
        c.pick("RUGBY_QUARTER_DURATION", 5);
        c.leaveSettings(0);
        // With 0 as the action, the clock keeps the rugby default of 10:00.
        assertEquals("10:00", c.text(ateneTextViewTempoDiGiocoOra));
    }
}
