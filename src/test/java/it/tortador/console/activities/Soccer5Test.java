/*
 * Robolectric tests play the five-a-side console (game 2): two halves on a countdown from 10:00,
 * score and fouls with their floor and cap, and a reset. They also cover per-half timeouts that
 * count only once confirmed in a dialog, and the frames sent to LedPanel. A draw at the end of the
 * second half ends the game.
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
public class Soccer5Test {

    @Test
    public void runsTheMatchOverTwoHalvesAndADrawEndsIt() {
        Console c = new Console(2, true);
        assertEquals("10:00", c.text(ateneTextViewTempoDiGiocoOra));
        // Three guest fouls are given before the interval; they are cleared when the second half
        // starts.
        c.click(ateneButtonOspitiFalliSetPlus, 3);
        c.click(ateneButtonOspitiScorePlus);
        c.playLastSecond();
        assertEquals(c.activity.getString(R.string.soccer_5_interval_question), shadowOf(c.dialog()).getTitle());
        assertEquals("0-1", c.dialogText());
        // By the end of the first half, some recorded frame has sound 2.
        assertTrue(c.panel.getFrames().stream().anyMatch(f -> f.sound == 2));
        c.press(BUTTON_POSITIVE);
        c.click(ateneButtonPause);
        assertEquals("2", c.text(ateneTextViewPeriodo));
        // Fouls count per half, so the guests' 3 are back to 0 in period 2.
        assertEquals("0", c.text(ateneTextViewOspitiFalliSet));

        c.click(ateneButtonLocaliScorePlus);
        c.playLastSecond();
        assertEquals(c.activity.getString(R.string.soccer_5_end_game_score), shadowOf(c.dialog()).getMessage());
        // 1-1 is a draw, yet the end-game dialog follows, because extra time is not switched on
        // here.
        assertEquals("1-1", c.dialogText());
        c.press(BUTTON_POSITIVE);
        assertTrue(c.backHome());
        Console.assertNoHandlerFailed();
    }

    @Test
    public void keepsScoreAndFoulsAndResetsInDemoMode() {
        Console c = new Console(2, false);
        c.click(ateneButtonLocaliScorePlus, 2);
        c.click(ateneButtonOspitiScorePlus);
        // The guests reach 1, and two minus clicks stop at 0, not -1.
        c.click(ateneButtonOspitiScoreMinus, 2);
        assertEquals("2", c.text(ateneTextViewLocaliScore));
        assertEquals("0", c.text(ateneTextViewOspitiScore));
        // Seven clicks stop at 5 fouls.
        c.click(ateneButtonLocaliFalliSetPlus, 7);
        c.click(ateneButtonOspitiFalliSetPlus);
        c.click(ateneButtonOspitiFalliSetMinus);
        assertEquals("5", c.text(ateneTextViewLocaliFalliSet));
        assertEquals("0", c.text(ateneTextViewOspitiFalliSet));
        // Reset brings score and fouls back to 0.
        c.click(ateneButtonReset);
        assertEquals("0", c.text(ateneTextViewLocaliScore));
        assertEquals("0", c.text(ateneTextViewLocaliFalliSet));
    }

    @Test
    public void timeoutsAreLimitedPerHalfAndCountOnlyWhenTeamsReturn() {
        Console c = new Console(2, true);
        // Two clicks stop at 1: one timeout per team in each half.
        c.click(ateneButtonOspitiTimeoutPlus, 2);
        assertEquals("1", c.text(ateneTextViewOspitiTimeout));
        c.click(ateneButtonOspitiTimeoutMinus);
        assertEquals("0", c.text(ateneTextViewOspitiTimeout));

        c.click(ateneButtonPlay);
        c.click(ateneButtonOspitiStartTimeout);
        assertEquals(c.activity.getString(R.string.soccer_5_out_timeout), shadowOf(c.dialog()).getTitle());
        // Declining the dialog leaves the count at 0, so a timeout counts only once it is
        // confirmed.
        c.press(BUTTON_NEGATIVE);
        assertEquals("0", c.text(ateneTextViewOspitiTimeout));
        c.click(ateneButtonOspitiStartTimeout);
        c.press(BUTTON_POSITIVE);
        assertEquals("1", c.text(ateneTextViewOspitiTimeout));
        // With their one timeout used, the guests' start button is disabled, while the home team's
        // stays enabled.
        assertFalse(c.enabled(ateneButtonOspitiStartTimeout));
        assertTrue(c.enabled(ateneButtonLocaliStartTimeout));
        c.click(ateneButtonPause);
        // The frame sent on pause carries the guests' 1 timeout.
        assertEquals(1, c.panel.getLastFrame().outTimeouts);
    }

    @Test
    public void panelsGetSyncAlarmAndPeriodicFrames() {
        Console c = new Console(2, true);
        c.click(ateneButtonOspitiScorePlus, 2);
        c.click(ateneButtonLocaliFalliSetPlus);
        c.click(ateneButtonSync);
        LedPanel.Frame sync = c.panel.getLastFrame();
        // Sync frame: 10:00, score 0-2, fouls 1 and 0, period 1.
        assertEquals(List.of(10, 0, 0, 2, 1, 0, 1), List.of(sync.minutes, sync.seconds, sync.inScore, sync.outScore,
                sync.inFoulsSets, sync.outFoulsSets, sync.period));
        // The Console helper checks the frames sent after the sync.
        c.assertAlarmPeriodicAndStoppedFrames();
    }
}
