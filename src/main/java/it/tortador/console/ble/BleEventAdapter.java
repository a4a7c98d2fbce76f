/*
 * Turns console commands into Intents for DeviceDiscoveryService. Each command method builds an
 * Intent aimed at that service, tags it with an action string under the "SART_ACTION" extra, and
 * hands it to Context.startService, so the service receives the command whether or not it is
 * already running. Whitelist commands also carry the panel address, and the set commands add their
 * value under an extra named after the action. stopService takes a different route: it asks
 * Android to stop the service instead of sending it a command.
 */
package it.tortador.console.ble;

import android.content.Context;
import android.content.Intent;

import it.tortador.console.services.DeviceDiscoveryService;

public class BleEventAdapter {

    /**
     * Single shared instance, created eagerly when the class loads; the adapter keeps no state, so
     * every caller shares it safely across Contexts.
     */
    private static BleEventAdapter ourInstance = new BleEventAdapter();

    public static BleEventAdapter getInstance() {
        return ourInstance;
    }

    /**
     * Sends START_SCANNING; a running service just receives the new Intent, otherwise Android
     * creates the service first.
     */
    public void startScanning(Context context) {

        Intent intent = new Intent(context, DeviceDiscoveryService.class);
        intent.putExtra("SART_ACTION", "START_SCANNING");
        context.startService(intent);
    }

    public void stopScanning(Context context) {

        Intent intent = new Intent(context, DeviceDiscoveryService.class);
        intent.putExtra("SART_ACTION", "STOP_SCANNING");
        context.startService(intent);
    }

    /**
     * Unlike the scanning calls, this sends no action and stops the service itself; a later
     * command sent through startService will create it anew.
     */
    public void stopService(Context context) {

        Intent intent = new Intent(context, DeviceDiscoveryService.class);
        context.stopService(intent);
    }

    /**
     * The panel is chosen by the "TORTADOR_PANEL_KEY" extra. The query and set commands below all
     * need it.
     */
    public void queryWhiteListState(Context context, String address) {

        Intent intent = new Intent(context, DeviceDiscoveryService.class);
        intent.putExtra("SART_ACTION", "QUERY_WHITE_LIST_STATE");
        intent.putExtra("TORTADOR_PANEL_KEY", address);
        context.startService(intent);
    }

    /**
     * The entry queries differ only in the action string, and the entry number is fixed by the
     * method rather than passed in.
     */
    public void queryWhiteListEntry1(Context context, String address) {

        Intent intent = new Intent(context, DeviceDiscoveryService.class);
        intent.putExtra("SART_ACTION", "QUERY_WHITE_LIST_ENTRY_1");
        intent.putExtra("TORTADOR_PANEL_KEY", address);
        context.startService(intent);
    }

    public void queryWhiteListEntry2(Context context, String address) {

        Intent intent = new Intent(context, DeviceDiscoveryService.class);
        intent.putExtra("SART_ACTION", "QUERY_WHITE_LIST_ENTRY_2");
        intent.putExtra("TORTADOR_PANEL_KEY", address);
        context.startService(intent);
    }

    public void queryWhiteListEntry3(Context context, String address) {

        Intent intent = new Intent(context, DeviceDiscoveryService.class);
        intent.putExtra("SART_ACTION", "QUERY_WHITE_LIST_ENTRY_3");
        intent.putExtra("TORTADOR_PANEL_KEY", address);
        context.startService(intent);
    }

    /**
     * The new state travels under an extra whose key is the same string as the action value.
     */
    public void setWhiteListState(Context context, String address, boolean state) {

        Intent intent = new Intent(context, DeviceDiscoveryService.class);
        intent.putExtra("SART_ACTION", "SET_WHITE_LIST_STATE");
        intent.putExtra("TORTADOR_PANEL_KEY", address);
        intent.putExtra("SET_WHITE_LIST_STATE", state);
        context.startService(intent);
    }

    /**
     * The address for slot 1 goes under the "SET_WHITE_LIST_ENTRY_1" key, and entries 2 and 3
     * follow the same pattern, so each method pairs its action with the matching key.
     */
    public void setWhiteListEntry1(Context context, String address, String entryAddress) {

        Intent intent = new Intent(context, DeviceDiscoveryService.class);
        intent.putExtra("SART_ACTION", "SET_WHITE_LIST_ENTRY_1");
        intent.putExtra("TORTADOR_PANEL_KEY", address);
        intent.putExtra("SET_WHITE_LIST_ENTRY_1", entryAddress);
        context.startService(intent);
    }

    public void setWhiteListEntry2(Context context, String address, String entryAddress) {

        Intent intent = new Intent(context, DeviceDiscoveryService.class);
        intent.putExtra("SART_ACTION", "SET_WHITE_LIST_ENTRY_2");
        intent.putExtra("TORTADOR_PANEL_KEY", address);
        intent.putExtra("SET_WHITE_LIST_ENTRY_2", entryAddress);
        context.startService(intent);
    }

    public void setWhiteListEntry3(Context context, String address, String entryAddress) {

        Intent intent = new Intent(context, DeviceDiscoveryService.class);
        intent.putExtra("SART_ACTION", "SET_WHITE_LIST_ENTRY_3");
        intent.putExtra("TORTADOR_PANEL_KEY", address);
        intent.putExtra("SET_WHITE_LIST_ENTRY_3", entryAddress);
        context.startService(intent);
    }


}
