/*
 * Simulates a Bluetooth LE device on Robolectric's shadows: it intercepts each GATT connection to
 * its address, offers one service with one characteristic, and wraps the app's callback so that
 * every write reaches the app first and is then read by the panel. A 14-byte write starting with
 * the start byte counts as a frame and is kept only if its last byte equals the byte sum of the
 * first 13. Any other write is read as an ASCII AT command, which reads or sets an enabled flag
 * and three entries. A known command's reply, unless the panel is silent, is posted to the main
 * looper as a characteristic change, as is the connection notice.
 */
package it.tortador.console.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * STAND-IN for the LED scoreboard panel, a Bluetooth LE peripheral, played on Robolectric's
 * Bluetooth shadows. It advertises (through {@link Host}), accepts the GATT connection, offers
 * service 0000ffe0 with one model characteristic, answers the whitelist AT commands from the
 * state and three entries that it keeps, as notifications on that characteristic, and decodes
 * and keeps each 14-byte scoreboard frame that it receives.
 */
public class LedPanel implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID ATENE = UUID.fromString("0000ABA1-0000-1000-8000-00805f9b34fb");
    private static final byte SOT = (byte) 0xB4;
    private static final String NO_ENTRY = "000000000000";

    /** One decoded scoreboard frame, fields in the order the frame carries them. */
    public static final class Frame {
        public final int minutes, seconds, inScore, outScore, inTimeouts, outTimeouts, period,
                inFoulsSets, outFoulsSets, sport, sound;

        Frame(byte[] b) {
            minutes = b[1]; seconds = b[2]; inScore = b[3]; outScore = b[4];
            inTimeouts = b[5]; outTimeouts = b[6]; period = b[7];
            inFoulsSets = b[8]; outFoulsSets = b[9]; sport = b[10]; sound = b[11];
        }

        @Override
        public String toString() {
            return String.format("%02d:%02d %d-%d to %d-%d p%d f/s %d-%d sport %d sound %d", minutes, seconds,
                    inScore, outScore, inTimeouts, outTimeouts, period, inFoulsSets, outFoulsSets, sport, sound);
        }
    }

    private final BluetoothDevice _device;
    private final UUID _model;
    private final Handler _main = new Handler(Looper.getMainLooper());
    private final List<Frame> _frames = new ArrayList<>();
    private boolean _whiteListEnabled = false;
    private final String[] _entries = {NO_ENTRY, NO_ENTRY, NO_ENTRY};
    private boolean _silent = false;

    public LedPanel(String address) {
        this(address, ATENE);
    }

    /** A model other than a panel's makes a device that is no panel. */
    public LedPanel(String address, UUID model) {
        _model = model;
        _device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(_device).setGattConnectionInterceptor(this);
    }

    public BluetoothDevice getDevice() {
        return _device;
    }

    /** A silent panel takes commands and frames but answers nothing. */
    public void setSilent(boolean silent) {
        _silent = silent;
    }

    public synchronized boolean isWhiteListEnabled() {
        return _whiteListEnabled;
    }

    /** Entry n (1 to 3), 12 characters without colons. */
    public synchronized String getEntry(int n) {
        return _entries[n - 1];
    }

    public synchronized void setWhiteList(boolean enabled, String entry1, String entry2, String entry3) {
        _whiteListEnabled = enabled;
        _entries[0] = entry1;
        _entries[1] = entry2;
        _entries[2] = entry3;
    }

    public synchronized List<Frame> getFrames() {
        return new ArrayList<>(_frames);
    }

    public synchronized Frame getLastFrame() {
        return _frames.isEmpty() ? null : _frames.get(_frames.size() - 1);
    }

    @Override
    public void onNewGattConnection(final BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(_model,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(characteristic);
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        // The app's callback stays in place; the panel only listens to what is written.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] written = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                receive(g, app, c, written);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }
        });
        _main.post(() -> shadowGatt.notifyConnection(_device.getAddress()));
    }

    private void receive(final BluetoothGatt gatt, final BluetoothGattCallback app,
                         final BluetoothGattCharacteristic characteristic, byte[] bytes) {
        if (bytes.length == 14 && bytes[0] == SOT) {
            byte sum = 0;
            for (int i = 0; i < 13; i++) sum += bytes[i];
            if (sum == bytes[13]) {
                synchronized (this) {
                    _frames.add(new Frame(bytes));
                }
            }
            return;
        }
        final String reply = answer(new String(bytes, StandardCharsets.US_ASCII));
        if (reply == null || _silent) return;
        _main.post(() -> {
            characteristic.setValue(reply);
            app.onCharacteristicChanged(gatt, characteristic);
        });
    }

    /** The reply to one whitelist AT command, or null for a command the panel does not know. */
    private synchronized String answer(String command) {
        if (command.equals("AT+ALLO?")) {
            return "OK+Get:" + (_whiteListEnabled ? 1 : 0);
        }
        if (command.equals("AT+ALLO0") || command.equals("AT+ALLO1")) {
            _whiteListEnabled = command.endsWith("1");
            return "OK+Set:" + (_whiteListEnabled ? 1 : 0);
        }
        if (command.matches("AT\\+AD[1-3].*")) {
            int n = command.charAt(5) - '0';
            String argument = command.substring(6);
            if (argument.equals("??")) {
                return "OK+AD" + n + "?:" + _entries[n - 1];
            }
            _entries[n - 1] = argument;
            return "OK+AD" + n + argument;
        }
        return null;
    }
}
