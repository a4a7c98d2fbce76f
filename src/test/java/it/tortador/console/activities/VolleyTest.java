/*
 * Robolectric tests play the volleyball console (game 4). A set ends as soon as a team reaches the
 * set's points, and the game ends once a team wins three sets. Timeouts are limited per set and
 * reset by each new set. The sets-won counters set the period shown, and the panel frames carry
 * clock, sets and score. homeWinsSet relies on the default of ten points a set.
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
public class VolleyTest {

    /** The home team scores the set's ten points: the set's dialog shows at once. */
    static void homeWinsSet(Console c) {
        c.click(ateneButtonLocaliScorePlus, 10);
    }

    @Test
    public void runsTheMatchUntilATeamWinsThreeSets() {
        Console c = new Console(4, true);
        // Volley shows no period buttons, because the period follows the sets won.
        assertFalse(c.shown(ateneButtonPeriodoPlus));
        c.click(ateneButtonMinutiPlus);
        c.click(ateneButtonSecondiPlus, 2);
        c.click(ateneButtonSecondiMinus);
        assertEquals("01:01", c.text(ateneTextViewTempoDiGiocoOra));
        // The fouls/sets counter counts sets here: one set won by the guests makes the period 2,
        // and taking it back returns it to 1.
        c.click(ateneButtonOspitiFalliSetPlus);
        assertEquals("1", c.text(ateneTextViewOspitiFalliSet));
        assertEquals("2", c.text(ateneTextViewPeriodo));
        c.click(ateneButtonOspitiFalliSetMinus);
        assertEquals("0", c.text(ateneTextViewOspitiFalliSet));
        assertEquals("1", c.text(ateneTextViewPeriodo));

        c.click(ateneButtonPlay);
        c.click(ateneButtonOspitiStartTimeout);
        c.press(BUTTON_POSITIVE);
        assertEquals("1", c.text(ateneTextViewOspitiTimeout));
        // Two points with one taken back leave 1.
        c.click(ateneButtonOspitiScorePlus, 2);
        c.click(ateneButtonOspitiScoreMinus);
        assertEquals("1", c.text(ateneTextViewOspitiScore));
        c.run(500); // the periodic sender, which carries the buzzer, starts 1 s after Play
        homeWinsSet(c);
        assertEquals(c.activity.getString(R.string.volley_end_set_question), shadowOf(c.dialog()).getTitle());
        // At the end of a set the dialog text is that set's points, 10-1.
        assertEquals("10-1", c.dialogText());
        assertTrue(c.panel.getFrames().stream().anyMatch(f -> f.sound == 2));
        c.press(BUTTON_POSITIVE);
        // After confirming: period 2, home sets 1, and the scores back to 0.
        assertEquals("2", c.text(ateneTextViewPeriodo));
        assertEquals("1", c.text(ateneTextViewLocaliFalliSet));
        assertEquals("0", c.text(ateneTextViewOspitiScore));
        homeWinsSet(c);
        c.press(BUTTON_POSITIVE);
        homeWinsSet(c);
        assertEquals(c.activity.getString(R.string.volley_end_game_score), shadowOf(c.dialog()).getMessage());
        // At the end of the game the dialog shows the sets won, 3-0.
        assertEquals("3-0", c.dialogText());
        c.press(BUTTON_POSITIVE);
        assertTrue(c.backHome());
    }

    @Test
    public void timeoutsAreLimitedPerSetAndANewSetResetsThem() {
        Console c = new Console(4, true);
        // Three clicks stop at 2 per set; one minus click leaves 1.
        c.click(ateneButtonLocaliTimeoutPlus, 3);
        assertEquals("2", c.text(ateneTextViewLocaliTimeout));
        c.click(ateneButtonLocaliTimeoutMinus);
        assertEquals("1", c.text(ateneTextViewLocaliTimeout));

        c.click(ateneButtonPlay);
        c.click(ateneButtonLocaliStartTimeout);
        assertEquals(c.activity.getString(R.string.basket_in_timeout), shadowOf(c.dialog()).getTitle());
        // After 1.6 s of real time, the timeout dialog's text, read as a number of seconds, is
        // below 30.
        c.run(1600);
        assertTrue(Integer.parseInt(c.dialogText()) < 30);
        c.press(BUTTON_POSITIVE);
        // Confirming adds the timeout: 1 becomes 2, the limit, so the home start button is
        // disabled.
        assertEquals("2", c.text(ateneTextViewLocaliTimeout));
        assertFalse(c.enabled(ateneButtonLocaliStartTimeout));
        c.click(ateneButtonOspitiStartTimeout);
        // The guests decline their timeout, so their count stays 0.
        c.press(BUTTON_NEGATIVE);
        assertEquals("0", c.text(ateneTextViewOspitiTimeout));

        homeWinsSet(c);
        c.press(BUTTON_POSITIVE);
        // A new set resets the home timeouts to 0 and enables the start button again.
        assertEquals("0", c.text(ateneTextViewLocaliTimeout));
        assertTrue(c.enabled(ateneButtonLocaliStartTimeout));
    }

    @Test
    public void panelsGetHoursMinutesAndSetsWon() {
        Console c = new Console(4, true);
        c.click(ateneButtonMinutiPlus);
        c.click(ateneButtonSecondiPlus, 2);
        c.click(ateneButtonLocaliFalliSetPlus);
        c.click(ateneButtonSync);
        LedPanel.Frame sync = c.panel.getLastFrame();
        // The frame's minutes and seconds carry the clock's 1 and 2, and one home set won makes
        // period 2.
        assertEquals(List.of(1, 2, 1, 0, 2), List.of(sync.minutes, sync.seconds, sync.inFoulsSets, sync.outFoulsSets, sync.period));
        c.click(ateneButtonLocaliScorePlus, 4);
        // The four home points are still in the frame the helper returns.
        assertEquals(4, c.assertAlarmPeriodicAndStoppedFrames().inScore);
    }
}
