/*
 * Tests Home's scanning, panel connections, list rows, and the dialog that opens a sport, each on
 * a fresh Host. Panels are added to the host before Home starts, so the scan Home begins on start
 * can find them. The shared Globals.TortadorPanels collection, keyed by address, is read to see
 * which panels are kept. The helpers rebuild the options menu and read list row 0, so assertions
 * see the state Home holds after each host.run.
 */
package it.tortador.console.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.tortador.console.Globals;
import it.tortador.console.R;
import it.tortador.console.stubs.Host;
import it.tortador.console.stubs.LedPanel;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String FIRST = "C8:FD:19:00:00:01";
    private static final String SECOND = "C8:FD:19:00:00:02";
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    private HomeActivity startHome() {
        return host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /** The action-bar menu as the framework builds it after invalidateOptionsMenu. */
    private static Menu menu(HomeActivity home) {
        // RoboMenu lets Home's own onCreateOptionsMenu fill a new menu, so the enabled states show
        // Home's state at this moment.
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String panelsRow(HomeActivity home) {
        // Row 0 is the panels row, and its two lines are joined with | so one string can be
        // compared.
        SimpleListItem row = (SimpleListItem) ((ListView) home.findViewById(R.id.listViewHome)).getItemAtPosition(0);
        return row.getLineOne() + "|" + row.getLineTwo();
    }

    @Test
    public void scanFindsPanelsDropsOtherDevicesAndFollowsTheMenu() {
        host.addPanel(new LedPanel(FIRST));
        host.addPanel(new LedPanel(SECOND));
        // This device advertises a random service UUID, so the scan must not keep it and must
        // close the GATT it opened to inspect it.
        LedPanel other = host.addPanel(new LedPanel("C8:FD:19:00:00:09", UUID.randomUUID()));
        HomeActivity home = startHome();

        assertEquals(2, Globals.TortadorPanels.size());
        assertFalse(Globals.TortadorPanels.containsKey(other.getDevice().getAddress()));
        assertTrue(shadowOf(shadowOf(other.getDevice()).getBluetoothGatts().get(0)).isClosed());
        assertEquals(home.getString(R.string.new_tortador_panel_found) + "\nAtene Serie Star", ShadowToast.getTextOfLatestToast());
        // While scanning, row 0 shows the searching title with the panel count, and the Start item
        // is disabled.
        assertEquals(home.getString(R.string.search_tortador_panels) + "|2 panels found", panelsRow(home));
        Menu menu = menu(home);
        assertFalse(menu.findItem(R.id.action_start_scan).isEnabled());

        // Stop scan keeps the found panels, changes the title to the panel list, and swaps which
        // of the two menu items is enabled.
        shadowOf(home).clickMenuItem(R.id.action_stop_scan);
        host.run();
        assertEquals(home.getString(R.string.tortador_panels_list) + "|2 panels found", panelsRow(home));
        menu = menu(home);
        assertTrue(menu.findItem(R.id.action_start_scan).isEnabled());
        assertFalse(menu.findItem(R.id.action_stop_scan).isEnabled());

        // Start restarts the service: the panels are found again.
        shadowOf(home).clickMenuItem(R.id.action_start_scan);
        host.run();
        assertEquals(2, Globals.TortadorPanels.size());
        assertTrue(menu(home).findItem(R.id.action_stop_scan).isEnabled());
    }

    @Test
    public void aPanelKeepsOneConnectionAndLeavesTheMapWhenItsLinkEnds() {
        LedPanel panel = host.addPanel(new LedPanel(FIRST));
        startHome();
        // A second advertisement from the same panel must not open a second connection, so exactly
        // one GATT exists.
        host.advertiseAgain();
        host.run();
        List<BluetoothGatt> gatts = shadowOf(panel.getDevice()).getBluetoothGatts();
        assertEquals(1, gatts.size());

        // Out of range: the link ends with a timeout status.
        shadowOf(panel.getDevice()).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
        host.run();
        // After the disconnect, the panel's GATT is closed and its address is gone from the
        // collection.
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        assertFalse(Globals.TortadorPanels.containsKey(FIRST));
    }

    @Test
    public void aRecycledRowTakesTheLayoutOfItsItem() {
        ListView list = startHome().findViewById(R.id.listViewHome);
        // Views of the other row kind are passed in as recycled views: a sport row built from a
        // panels-row view must gain the icon, and a panels row built from a sport-row view must
        // have none.
        View panelsRow = list.getAdapter().getView(0, null, list);
        View sportRow = list.getAdapter().getView(1, panelsRow, list);
        assertNotNull(sportRow.findViewById(R.id.list_item_icon));
        assertNull(list.getAdapter().getView(0, sportRow, list).findViewById(R.id.list_item_icon));
    }

    @Test
    public void okKeepsTheTickedPanelAndOpensTheConsole() {
        host.addPanel(new LedPanel(FIRST));
        host.addPanel(new LedPanel(SECOND));
        HomeActivity home = startHome();

        // Only the second panel of the dialog is ticked: the first one is dropped.
        Console.tapRow(home, R.id.listViewHome, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        // The dialog's rows are cursor-backed, and the description column holds two lines split by
        // CRLF; the second line is the address that is expected to stay.
        android.database.Cursor row = (android.database.Cursor) choices.getItemAtPosition(1);
        String kept = row.getString(row.getColumnIndex("description")).split("\r\n")[1];
        // Ticking position 1 with id 2 selects only the second panel before OK is pressed.
        choices.performItemClick(null, 1, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();

        assertEquals(1, Globals.TortadorPanels.size());
        assertTrue(Globals.TortadorPanels.containsKey(kept));
        assertEquals(SerieStarAteneBasketActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void cancelStartsNothingAndDemoModeStopsTheService() {
        host.addPanel(new LedPanel(FIRST));
        HomeActivity home = startHome();

        // Row 5 is rugby; Cancel starts no activity and leaves the one panel in the collection.
        Console.tapRow(home, R.id.listViewHome, 5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(1, Globals.TortadorPanels.size());

        Console.tapRow(home, R.id.listViewHome, 5);
        // Neutral is demo mode: the service is stopped, the collection emptied, and the rugby
        // console started with no panel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.run();
        assertTrue(host.takeServiceStopped());
        assertEquals(0, Globals.TortadorPanels.size());
        Intent game = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SerieStarAteneRugbyActivity.class.getName(), game.getComponent().getClassName());

        // Back from the game with no panel left: the list is rebuilt and a new scan finds it.
        shadowOf(home).receiveResult(game, Activity.RESULT_CANCELED, null);
        host.run();
        assertEquals(1, Globals.TortadorPanels.size());
        assertEquals(home.getString(R.string.search_tortador_panels) + "|One panel found", panelsRow(home));
    }

    @Test
    public void withNoPanelTheDialogOffersDemoMode() {
        HomeActivity home = startHome();
        // Row 3 is soccer; with no panel the dialog shows the no-panel message, and Neutral starts
        // the game in demo mode.
        Console.tapRow(home, R.id.listViewHome, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.no_panel_found), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.run();
        assertEquals(SerieStarAteneSoccerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bluetoothOffAsksToEnableAndRefusalClosesHome() {
        // With Bluetooth off, Home asks first; positive sends the system enable request, and a
        // cancelled result finishes Home.
        host.setBluetooth(false);
        HomeActivity home = startHome();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());

        HomeActivity again = startHome();
        // A second Home refused at the prompt itself also finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run();
        assertTrue(again.isFinishing());
    }
}
