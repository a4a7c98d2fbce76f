/*
 * Drives the basket console through the Console helper one user action at a time, then checks
 * on-screen texts, dialogs and the frames the panel received. Each test builds a fresh Console
 * from Home's row 1, with the panel kept (true) or in demo mode (false). Console's clicks run the
 * host's pending work before and after each tap, so every asserted text already reflects the ticks
 * that were posted. The tests cover periods and extra time, score and foul counters, timeouts,
 * Sync and Alarm frames, reset and close confirmations, and the last-minute clock.
 */
package it.tortador.console.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static it.tortador.console.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.tortador.console.R;
import it.tortador.console.stubs.LedPanel;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    @Test
    public void runsTheMatchThroughPeriodsAndExtraTimeToTheFinalScore() {
        Console c = new Console(1, true);
        assertEquals("05:00", c.text(ateneTextViewTempoDiGiocoOra));
        c.click(ateneButtonPeriodoPlus);
        assertEquals("2", c.text(ateneTextViewPeriodo));
        c.click(ateneButtonPeriodoMinus);
        // The default clock reads 05:00; setCountdown(1) presses minutes minus ten times and
        // seconds plus once, so the clock reads 00:01.
        c.setCountdown(1);
        assertEquals("00:01", c.text(ateneTextViewTempoDiGiocoOra));
        c.click(ateneButtonLocaliFalliSetPlus, 2);

        c.click(ateneButtonPlay);
        // nextDialog runs the clock in 50 ms steps until the interval dialog replaces the previous
        // one, waiting 10 s at the most.
        c.nextDialog();
        assertEquals(c.activity.getString(R.string.basket_interval_question), shadowOf(c.dialog()).getTitle());
        assertEquals("0-0", c.dialogText());
        // Sound 2 marks the end-of-period buzzer, the same value Alarm sends while the clock is
        // stopped.
        assertTrue("end-of-period buzzer frame", c.panel.getFrames().stream().anyMatch(f -> f.sound == 2));
        c.press(BUTTON_POSITIVE);
        c.click(ateneButtonPause);
        assertEquals("2", c.text(ateneTextViewPeriodo));
        assertEquals("0", c.text(ateneTextViewLocaliFalliSet));

        // The last quarter ends in a tie: extra time, twice, then the final score.
        c.click(ateneButtonPeriodoPlus, 2);
        // Two presses from period 2 lead to period 4, which ends 0-0; with the match tied,
        // positive moves to extra time, first period 5 and then period 6.
        c.playLastSecond();
        c.press(BUTTON_POSITIVE);
        c.click(ateneButtonPause);
        assertEquals("5", c.text(ateneTextViewPeriodo));
        c.playLastSecond();
        c.press(BUTTON_POSITIVE);
        c.click(ateneButtonPause);
        assertEquals("6", c.text(ateneTextViewPeriodo));
        // The panel's last frame carries period 6 too, so extra-time periods are sent as numbers
        // beyond 4.
        assertEquals(6, c.panel.getLastFrame().period);

        // One home basket breaks the tie, so the end of period 6 shows the final score 1-0 instead
        // of offering more extra time, and positive closes the console.
        c.click(ateneButtonLocaliScorePlus);
        c.playLastSecond();
        assertEquals("1-0", c.dialogText());
        c.press(BUTTON_POSITIVE);
        assertTrue(c.backHome());
        // This check runs at the very end, so a handler failure at any point in the match fails
        // the test.
        Console.assertNoHandlerFailed();
    }

    @Test
    public void keepsScoreAndFoulsPerTeamInDemoMode() {
        Console c = new Console(1, false);
        c.click(ateneButtonLocaliScorePlus, 3);
        c.click(ateneButtonLocaliScoreMinus);
        // Three plus and one minus give 2 for the home team; for the visitors, minus at 0 leaves 0
        // and plus then gives 1, so scores never go below zero.
        c.click(ateneButtonOspitiScoreMinus);
        c.click(ateneButtonOspitiScorePlus);
        assertEquals("2", c.text(ateneTextViewLocaliScore));
        assertEquals("1", c.text(ateneTextViewOspitiScore));
        // Five presses show 4, so fouls stop at 4, and one minus then gives 3.
        c.click(ateneButtonLocaliFalliSetPlus, 5);
        assertEquals("4", c.text(ateneTextViewLocaliFalliSet));
        c.click(ateneButtonLocaliFalliSetMinus);
        c.click(ateneButtonOspitiFalliSetPlus);
        assertEquals("3", c.text(ateneTextViewLocaliFalliSet));
        assertEquals("1", c.text(ateneTextViewOspitiFalliSet));
        assertTrue(c.panel.getFrames().isEmpty());
    }

    @Test
    public void timeoutsAdjustWhileStoppedAndCountOnlyWhenTeamsReturn() {
        Console c = new Console(1, true);
        // Three presses show 2, so timeouts stop at 2 while the clock is stopped.
        c.click(ateneButtonLocaliTimeoutPlus, 3);
        assertEquals("2", c.text(ateneTextViewLocaliTimeout));
        c.click(ateneButtonLocaliTimeoutMinus);
        assertEquals("1", c.text(ateneTextViewLocaliTimeout));

        c.click(ateneButtonPlay);
        // Once play starts, the timeout adjusters hide and a start-timeout button shows instead.
        assertFalse(c.shown(ateneButtonLocaliTimeoutPlus));
        assertTrue(c.shown(ateneButtonLocaliStartTimeout) && c.enabled(ateneButtonLocaliStartTimeout));
        c.click(ateneButtonLocaliStartTimeout);
        assertEquals(c.activity.getString(R.string.basket_in_timeout), shadowOf(c.dialog()).getTitle());
        String clock = c.text(ateneTextViewTempoDiGiocoOra);
        // During the timeout the game clock stands still for 1.6 s while the dialog counts down
        // from a value below 30.
        c.run(1600);
        assertEquals(clock, c.text(ateneTextViewTempoDiGiocoOra));
        assertTrue(Integer.parseInt(c.dialogText()) < 30);
        // Positive counts the timeout, taking it from 1 to 2, and at that limit the team's start
        // button is disabled.
        c.press(BUTTON_POSITIVE);
        assertEquals("2", c.text(ateneTextViewLocaliTimeout));
        assertFalse(c.enabled(ateneButtonLocaliStartTimeout));

        c.click(ateneButtonOspitiStartTimeout);
        // Negative cancels the timeout: the visitors' count stays 0, their button stays enabled,
        // and the game clock moves again.
        c.press(BUTTON_NEGATIVE);
        assertEquals("0", c.text(ateneTextViewOspitiTimeout));
        assertTrue(c.enabled(ateneButtonOspitiStartTimeout));
        c.run(1200);
        assertNotEquals(clock, c.text(ateneTextViewTempoDiGiocoOra));
        c.click(ateneButtonPause);
    }

    @Test
    public void panelsGetSyncAlarmPeriodicAndStoppedFrames() {
        Console c = new Console(1, true);
        // Sync sends exactly one frame: minutes 5, seconds 0, home score 3, visitor score 0,
        // period 1 and sport 1.
        c.click(ateneButtonLocaliScorePlus, 3);
        c.click(ateneButtonSync);
        List<LedPanel.Frame> frames = c.panel.getFrames();
        assertEquals(1, frames.size());
        LedPanel.Frame sync = frames.get(0);
        assertEquals(List.of(5, 0, 3, 0, 1, 1), List.of(sync.minutes, sync.seconds, sync.inScore, sync.outScore, sync.period, sync.sport));

        // The Alarm, play and Pause frames that follow keep the same home score, 3.
        assertEquals(3, c.assertAlarmPeriodicAndStoppedFrames().inScore);
    }

    @Test
    public void resetAsksWhileInPlayAndCloseAsksBeforeLeaving() {
        Console c = new Console(1, true);
        c.click(ateneButtonLocaliScorePlus);
        // The game has not started yet, so Reset clears the score at once; after play and pause,
        // Reset asks first.
        c.click(ateneButtonReset);
        assertEquals("0", c.text(ateneTextViewLocaliScore));

        c.click(ateneButtonPlay);
        c.click(ateneButtonPause);
        c.click(ateneButtonLocaliScorePlus);
        c.click(ateneButtonReset);
        assertEquals(c.activity.getString(R.string.reset_game_question), shadowOf(c.dialog()).getMessage());
        c.press(BUTTON_NEGATIVE);
        assertEquals("1", c.text(ateneTextViewLocaliScore));
        c.click(ateneButtonReset);
        c.press(BUTTON_POSITIVE);
        // A confirmed reset also brings the clock back to 05:00 and leaves Settings enabled.
        assertEquals("0", c.text(ateneTextViewLocaliScore));
        assertEquals("05:00", c.text(ateneTextViewTempoDiGiocoOra));
        assertTrue(c.enabled(ateneButtonSettings));

        c.click(ateneButtonClose);
        assertEquals(c.activity.getString(R.string.exit_game_question), shadowOf(c.dialog()).getMessage());
        c.press(BUTTON_NEGATIVE);
        assertFalse(c.activity.isFinishing());
        // Back asks the same exit question as Close, and positive finishes the console so Home is
        // shown.
        c.activity.onBackPressed();
        c.press(BUTTON_POSITIVE);
        assertTrue(c.backHome());
    }

    @Test
    public void lastMinuteShowsHundredthsAndTicksEveryTenMilliseconds() {
        Console c = new Console(1, true);
        // Period 4, with minutes pressed down four times from 5 and one second added, gives 01:01.
        c.click(ateneButtonPeriodoPlus, 3);
        c.click(ateneButtonMinutiMinus, 4);
        c.click(ateneButtonSecondiPlus);
        assertEquals("01:01", c.text(ateneTextViewTempoDiGiocoOra));
        c.click(ateneButtonPlay);
        c.run(500);
        String first = c.text(ateneTextViewTempoDiGiocoOra);
        c.run(200);
        String second = c.text(ateneTextViewTempoDiGiocoOra);
        // In play the clock is expected in a form starting 59:, and two readings 200 ms apart must
        // differ and cannot both end in :00, so digits below whole seconds move.
        assertTrue(first, first.matches("59:\\d\\d"));
        assertNotEquals(first, second);
        assertFalse(first.endsWith(":00") && second.endsWith(":00"));
        c.click(ateneButtonPause);
        LedPanel.Frame stopped = c.panel.getLastFrame();
        // The frame sent on Pause holds the same two numbers the screen shows, formatted as
        // %02d:%02d.
        assertEquals(c.text(ateneTextViewTempoDiGiocoOra), String.format("%02d:%02d", stopped.minutes, stopped.seconds));
        Console.assertNoHandlerFailed();
    }
}
