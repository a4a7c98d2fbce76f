/*
 * Tests the screen that reads, edits and writes the whitelist of device addresses a panel allows.
 * openPanel goes Home, then the panels row, then the one panel, starting each screen from the
 * intent the previous one requested. The panel stores each entry as twelve hex digits, and the
 * screen shows it with colons between the pairs. A silent panel lets tests reach the load's error
 * path.
 */
package it.tortador.console.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import it.tortador.console.R;
import it.tortador.console.stubs.Host;
import it.tortador.console.stubs.LedPanel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelConfigTest {
    private static final String ADDRESS = "C8:FD:19:00:00:01";
    private final Host host = new Host();
    /**
     * The panel is added while the test instance is built, before any Home starts its scan.
     */
    private final LedPanel panel = host.addPanel(new LedPanel(ADDRESS));

    private static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            SimpleListItem item = (SimpleListItem) list.getItemAtPosition(i);
            rows.add(item.getLineOne() + "|" + item.getLineTwo());
        }
        return rows;
    }

    /** Home's panels row, then the panel in the list: the whitelist screen, read from the panel. */
    private BleDeviceActivity openPanel() {
        HomeActivity home = host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Console.tapRow(home, R.id.listViewHome, 0);
        Activity config = host.start(shadowOf(home).getNextStartedActivityForResult().intent);
        // The config list must hold exactly one panel row, showing its name and the address added
        // above.
        assertEquals(List.of("Atene Serie Star|" + ADDRESS), rows(config, R.id.listViewConfig));
        Console.tapRow(config, R.id.listViewConfig, 0);
        return host.start(shadowOf(config).getNextStartedActivityForResult().intent);
    }

    private void enterAddress(BleDeviceActivity device, int row, String address) {
        Console.tapRow(device, R.id.listViewBleDevice, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.macAddressEditText)).setText(address);
        dialog.findViewById(R.id.macButtonOk).performClick();
        host.run();
    }

    @Test
    public void readsTheWhitelistThePanelHolds() {
        // Enabled with three entries in plain hex, so the rows show the switch row first and then
        // each entry split into colon pairs.
        panel.setWhiteList(true, "AABBCCDDEEFF", "001122334455", "000000000000");
        BleDeviceActivity device = openPanel();
        assertEquals(List.of("Whitelist enabled|Panel access locked", "Device with access|AA:BB:CC:DD:EE:FF",
                "Device with access|00:11:22:33:44:55", "Device with access|00:00:00:00:00:00"),
                rows(device, R.id.listViewBleDevice));
    }

    @Test
    public void aSilentPanelEndsInAnError() {
        panel.setSilent(true);
        BleDeviceActivity device = openPanel();
        // The main looper is idled for 6 s so the load gives up waiting for the silent panel and
        // shows the error; OK then finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(device.getString(R.string.error_loading_config), shadowOf(error).getMessage());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertTrue(device.isFinishing());
    }

    @Test
    public void aScreenTurnedWhileLoadingLeavesNoErrorBehind() {
        panel.setSilent(true);
        BleDeviceActivity device = openPanel();
        panel.setSilent(false);
        // The screen is recreated with the panel answering again, so the old load's timeout must
        // not show the error on the new screen, and the reload gives the single row of a disabled
        // whitelist.
        device = host.recreate(device);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotEquals(device.getString(R.string.error_loading_config),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, rows(device, R.id.listViewBleDevice).size());
    }

    @Test
    public void editsAndSavesTheWhitelist() {
        BleDeviceActivity device = openPanel();
        assertEquals(List.of("Whitelist disabled|Panel access unlocked"), rows(device, R.id.listViewBleDevice));

        Console.tapRow(device, R.id.listViewBleDevice, 0);
        // Item 0 enables the whitelist, adding three entry rows for four rows in all.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(4, rows(device, R.id.listViewBleDevice).size());

        // An address of only three pairs is refused: row 1 keeps its zeros and the dialog stays
        // open, so it is cancelled before the full address is entered.
        enterAddress(device, 1, "11:22:33");
        assertEquals("Device with access|00:00:00:00:00:00", rows(device, R.id.listViewBleDevice).get(1));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.macButtonCancel).performClick();
        enterAddress(device, 1, "11:22:33:44:55:66");
        assertEquals("Device with access|11:22:33:44:55:66", rows(device, R.id.listViewBleDevice).get(1));

        // Saving with this phone not listed warns first; No writes nothing.
        shadowOf(device).clickMenuItem(R.id.settingsSaveAction);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(device.getString(R.string.device_not_in_whitelist), shadowOf(warning).getMessage());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run();
        assertFalse(panel.isWhiteListEnabled());

        // Add this device fills row 3 and Delete leaves row 2 at twelve zeros; with the phone now
        // listed, the save goes straight to the saved message.
        Console.tapRow(device, R.id.listViewBleDevice, 3);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.macButtonAddThisDevice).performClick();
        host.run();
        Console.tapRow(device, R.id.listViewBleDevice, 2);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.macButtonDelete).performClick();
        host.run();
        shadowOf(device).clickMenuItem(R.id.settingsSaveAction);
        host.run();
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(device.getString(R.string.config_saved), shadowOf(saved).getMessage());
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertTrue(device.isFinishing());

        // The panel's entries are numbered from 1, and reopening the screen reads the saved list
        // back in colon form.
        assertTrue(panel.isWhiteListEnabled());
        assertEquals("112233445566", panel.getEntry(1));
        assertEquals("000000000000", panel.getEntry(2));
        assertEquals("001122AABBCC", panel.getEntry(3));
        BleDeviceActivity again = openPanel();
        assertEquals(List.of("Whitelist enabled|Panel access locked", "Device with access|11:22:33:44:55:66",
                "Device with access|00:00:00:00:00:00", "Device with access|00:11:22:AA:BB:CC"),
                rows(again, R.id.listViewBleDevice));
    }

    @Test
    public void cancelLeavesWithoutWriting() {
        BleDeviceActivity device = openPanel();
        // Cancel finishes the screen, and the enable choice made before it never reaches the
        // panel.
        Console.tapRow(device, R.id.listViewBleDevice, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(device).clickMenuItem(R.id.settingsCancelAction);
        host.run();
        assertTrue(device.isFinishing());
        assertFalse(panel.isWhiteListEnabled());
    }
}
