/*
 * Robolectric tests play the rugby console (game 5 of Console) through two halves on a clock that
 * counts down from 10:00, ending the game after the second half. They also edit the clock at zero
 * and check the frames sent to LedPanel. Each test builds a fresh Console and asserts on view
 * text, visibility, dialogs and recorded frames.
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
public class RugbyTest {

    @Test
    public void runsTheMatchOverTwoHalvesWithACountdown() {
        Console c = new Console(5, true);
        // Rugby shows neither timeout nor fouls controls.
        assertFalse(c.shown(ateneButtonLocaliTimeoutPlus));
        assertFalse(c.shown(ateneButtonOspitiFalliSetPlus));
        assertEquals("10:00", c.text(ateneTextViewTempoDiGiocoOra));
        // From 10:00, minus on minutes gives 09:00, and minus on seconds then borrows a minute,
        // giving 08:59.
        c.click(ateneButtonMinutiMinus);
        c.click(ateneButtonSecondiMinus);
        assertEquals("08:59", c.text(ateneTextViewTempoDiGiocoOra));
        // Three clicks from period 1 stop at 2, the number of halves, and the minus click below
        // brings it back to 1.
        c.click(ateneButtonPeriodoPlus, 3);
        assertEquals("2", c.text(ateneTextViewPeriodo));
        c.click(ateneButtonPeriodoMinus);
        c.click(ateneButtonLocaliScorePlus, 7);

        c.playLastSecond();
        // The end of the first half opens the interval dialog rather than ending the game, and its
        // text is the score so far, 7-0.
        assertEquals(c.activity.getString(R.string.rugby_interval_score), shadowOf(c.dialog()).getMessage());
        assertEquals("7-0", c.dialogText());
        c.press(BUTTON_POSITIVE);
        c.click(ateneButtonPause);
        // Confirming the interval moves the period on to the second half.
        assertEquals("2", c.text(ateneTextViewPeriodo));
        c.click(ateneButtonOspitiScorePlus, 3);
        c.playLastSecond();
        assertEquals(c.activity.getString(R.string.rugby_end_game_score), shadowOf(c.dialog()).getMessage());
        assertEquals("7-3", c.dialogText());
        c.press(BUTTON_POSITIVE);
        assertTrue(c.backHome());
    }

    @Test
    public void secondsMinusAtZeroKeepsTheClockAtZeroAndPlayEndsTheHalf() {
        Console c = new Console(5, true);
        c.setCountdown(0);
        // At 00:00, seconds minus neither goes below zero nor borrows from minutes.
        c.click(ateneButtonSecondiMinus);
        assertEquals("00:00", c.text(ateneTextViewTempoDiGiocoOra));
        // Playing from a clock already at zero ends the half at once, so the next dialog is the
        // interval.
        c.click(ateneButtonPlay);
        c.nextDialog();
        assertEquals(c.activity.getString(R.string.rugby_interval_score), shadowOf(c.dialog()).getMessage());
    }

    @Test
    public void panelsGetSyncAlarmAndPeriodicFrames() {
        Console c = new Console(5, true);
        c.click(ateneButtonLocaliScorePlus, 5);
        c.click(ateneButtonSync);
        LedPanel.Frame sync = c.panel.getLastFrame();
        // The sync frame carries the whole state at once: 10 minutes, 0 seconds, scores 5 and 0,
        // period 1.
        assertEquals(List.of(10, 0, 5, 0, 1), List.of(sync.minutes, sync.seconds, sync.inScore, sync.outScore, sync.period));
        c.assertAlarmPeriodicAndStoppedFrames();
    }
}
