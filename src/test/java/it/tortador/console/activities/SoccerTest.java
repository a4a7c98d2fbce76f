/*
 * Robolectric tests play the soccer console (game 3) through two halves to a draw that ends the
 * game. Its clock counts up from 00:00, and it shows no timeout or fouls controls. A second test
 * checks the sync frame sent to LedPanel. nearHalfEnd is shared with SettingsTest, which uses it
 * to reach the end of the second half before extra time.
 */
package it.tortador.console.activities;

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
public class SoccerTest {

    /** The clock counts up: one second before the end of the 10-minute half. */
    static void nearHalfEnd(Console c) {
        c.click(ateneButtonMinutiPlus, 10);
        c.click(ateneButtonSecondiMinus);
    }

    @Test
    public void runsTheMatchOverTwoHalves() {
        Console c = new Console(3, true);
        // Neither the timeout nor the fouls buttons and counters are shown for soccer.
        for (int id : new int[] {ateneButtonLocaliTimeoutPlus, ateneButtonOspitiStartTimeout, ateneTextViewLocaliTimeout,
                ateneButtonLocaliFalliSetPlus, ateneTextViewOspitiFalliSet}) {
            assertFalse(c.shown(id));
        }
        assertEquals("00:00", c.text(ateneTextViewTempoDiGiocoOra));
        c.click(ateneButtonMinutiPlus);
        // 01:00 becomes 01:02 after two clicks, then 01:01.
        c.click(ateneButtonSecondiPlus, 2);
        c.click(ateneButtonSecondiMinus);
        assertEquals("01:01", c.text(ateneTextViewTempoDiGiocoOra));
        // Two clicks stop at 2, the number of halves.
        c.click(ateneButtonPeriodoPlus, 2);
        assertEquals("2", c.text(ateneTextViewPeriodo));
        c.click(ateneButtonPeriodoMinus);
        // Two goals with one taken back leave 1.
        c.click(ateneButtonLocaliScorePlus, 2);
        c.click(ateneButtonLocaliScoreMinus);
        assertEquals("1", c.text(ateneTextViewLocaliScore));

        nearHalfEnd(c);
        c.click(ateneButtonPlay);
        // The half ends only once Play has run the last second, so the dialog comes after Play.
        c.nextDialog();
        assertEquals(c.activity.getString(R.string.soccer_interval_question), shadowOf(c.dialog()).getTitle());
        assertEquals("1-0", c.dialogText());
        c.press(BUTTON_POSITIVE);
        c.click(ateneButtonPause);
        assertEquals("2", c.text(ateneTextViewPeriodo));
        c.click(ateneButtonOspitiScorePlus);
        nearHalfEnd(c);
        c.click(ateneButtonPlay);
        c.nextDialog();
        // A 1-1 draw ends the game under the default settings.
        assertEquals(c.activity.getString(R.string.soccer_end_game_score), shadowOf(c.dialog()).getMessage());
        assertEquals("1-1", c.dialogText());
        c.press(BUTTON_POSITIVE);
        assertTrue(c.backHome());
    }

    @Test
    public void panelsGetSyncAlarmAndPeriodicFrames() {
        Console c = new Console(3, true);
        c.click(ateneButtonOspitiScorePlus, 2);
        c.click(ateneButtonMinutiPlus, 3);
        c.click(ateneButtonSync);
        LedPanel.Frame sync = c.panel.getLastFrame();
        // Sync frame: 3 minutes, 0 seconds, score 0-2, period 1.
        assertEquals(List.of(3, 0, 0, 2, 1), List.of(sync.minutes, sync.seconds, sync.inScore, sync.outScore, sync.period));
        // The frame the helper returns still carries the guests' 2 goals.
        assertEquals(2, c.assertAlarmPeriodicAndStoppedFrames().outScore);
    }
}
