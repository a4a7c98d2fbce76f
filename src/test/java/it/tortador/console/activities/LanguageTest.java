/*
 * Checks that the language picked from Home's row 6 applies to Home's rows, to a console and its
 * settings screen, and to a Home started later, and that picking again switches back. In the
 * chooser, item 0 gives Italian and item 1 English.
 */
package it.tortador.console.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import it.tortador.console.R;
import it.tortador.console.stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private final Host host = new Host();

    private HomeActivity startHome() {
        return host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    private static String row(HomeActivity home, int position) {
        SimpleListItem item = (SimpleListItem) ((ListView) home.findViewById(R.id.listViewHome)).getItemAtPosition(position);
        return item.getLineOne() + "|" + item.getLineTwo();
    }

    private void choose(HomeActivity home, int language) {
        // Row 6 opens the language chooser; the host is run after the click so the rows are
        // rebuilt before they are read.
        Console.tapRow(home, R.id.listViewHome, 6);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(language);
        host.run();
    }

    @Test
    public void choosingItalianChangesEveryScreenAndIsKept() {
        HomeActivity home = startHome();
        assertEquals("Basket|Play a new game", row(home, 1));
        assertEquals("Language|English", row(home, 6));

        choose(home, 0);
        assertEquals("Basket|Gioca una nuova partita", row(home, 1));
        assertEquals("Lingua|Italiano", row(home, 6));

        // The console is started directly, not through a sport dialog, so no panel is needed; its
        // home label and the first settings row must show the Italian texts.
        Activity console = host.start(new Intent(home, SerieStarAteneBasketActivity.class));
        assertEquals("Locali", ((TextView) console.findViewById(R.id.ateneTextViewLocaliScoreLabel)).getText().toString());
        console.findViewById(R.id.ateneButtonSettings).performClick();
        Activity settings = host.start(shadowOf(console).getNextStartedActivityForResult().intent);
        SimpleListItem quarters = (SimpleListItem) ((ListView) settings.findViewById(R.id.listViewGameSettings)).getItemAtPosition(0);
        assertEquals("Quarti", quarters.getLineOne());

        // A new Home still shows Italian, so the choice outlives the activity that made it.
        HomeActivity again = startHome();
        assertEquals("Basket|Gioca una nuova partita", row(again, 1));

        choose(again, 1);
        assertEquals("Basket|Play a new game", row(again, 1));
        assertEquals("Language|English", row(again, 6));
    }
}
