/*
 * Checks the path a user takes at launch: the activity behind the package's launch intent shows an
 * intro video, its completion starts Home, and Home's list is filled with the panels row followed
 * by the sport rows. The video cannot play under the Robolectric runner, so the test fires its
 * completion listener by hand.
 */
package it.tortador.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import it.tortador.console.activities.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherPlaysIntroThenOpensHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("it.tortador.console");
        Activity launcher = Robolectric.buildActivity(
                it.tortador.console.activities.BootstrapActivity.class, launch).setup().get();
        assertEquals(launcher.getClass().getName(), launch.getComponent().getClassName());

        VideoView video = launcher.findViewById(R.id.bootstrapVideoView);
        // Firing the listener directly stands for the video reaching its end; the next started
        // activity is then whatever that listener launched, and it must be Home.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Idling the main looper runs any work Home posted during setup, so the list is read only
        // after it has been filled.
        ShadowLooper.idleMainLooper();
        ListView list = home.findViewById(R.id.listViewHome);
        // At least six rows: position 0 is the panels row, 1 the basket row and 5 the rugby row,
        // while the rows in between are not checked here.
        assertTrue(list.getCount() >= 6);
        assertEquals(home.getString(R.string.tortador_panels_list), list.getItemAtPosition(0).toString());
        assertEquals(home.getString(R.string.basket_description), list.getItemAtPosition(1).toString());
        assertEquals(home.getString(R.string.rugby_description), list.getItemAtPosition(5).toString());
        assertEquals("1.0", home.getActionBar().getTitle());
    }
}
