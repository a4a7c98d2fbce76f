package it.tortador.console.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import de.greenrobot.event.EventBus;
import it.tortador.console.Globals;
import it.tortador.console.services.DeviceDiscoveryService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * STAND-IN for the part of the Android host that Robolectric does not play: Bluetooth on with an
 * adapter address, the advertisements of the panels in range delivered to the LeScanCallback that
 * the app registers (once per scan, and again on {@link #advertiseAgain}), and the
 * started-service intents delivered to ONE DeviceDiscoveryService instance, as Android does, with
 * stopService and stopSelf ending it.
 * One Host is one fresh app process: it ends the previous one (its activities are destroyed, so
 * their timers stop) and empties the process-wide panel map and event bus.
 */
public class Host {
    private static Host current;
    public static final String PHONE_ADDRESS = "00:11:22:AA:BB:CC";

    private final Application _application = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter _adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<LedPanel> _inRange = new ArrayList<>();
    private final Set<LedPanel> _advertised = new HashSet<>();
    private ServiceController<DeviceDiscoveryService> _service;
    private int _startId = 0;
    private boolean _serviceStopped = false;
    private final List<ActivityController<?>> _activities = new ArrayList<>();

    public Host() {
        if (current != null) current.end();
        current = this;
        Globals.TortadorPanels.clear();
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(_adapter).setAddress(PHONE_ADDRESS);
        setBluetooth(true);
    }

    public void setBluetooth(boolean enabled) {
        shadowOf(_adapter).setEnabled(enabled);
    }

    public LedPanel addPanel(LedPanel panel) {
        _inRange.add(panel);
        return panel;
    }

    /** The panels in range advertise again during the scan, as devices do many times. */
    public void advertiseAgain() {
        _advertised.clear();
    }

    /** Starts the activity that an intent names, as Android does, and runs the host. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            _activities.add(controller);
            run();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Recreates a started activity, as Android does on a configuration change. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : _activities) {
            if (controller.get() == activity) {
                controller.recreate();
                run();
                return (T) controller.get();
            }
        }
        throw new IllegalArgumentException("not started by this host");
    }

    /** The running service, or null. */
    public DeviceDiscoveryService getService() {
        return _service == null ? null : _service.get();
    }

    /** True once the service was ended since the last call. */
    public boolean takeServiceStopped() {
        boolean stopped = _serviceStopped;
        _serviceStopped = false;
        return stopped;
    }

    /** Runs the host until nothing is left to do: services, advertisements, the main looper. */
    public void run() {
        ShadowApplication shadowApplication = shadowOf(_application);
        boolean busy = true;
        while (busy) {
            busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            while (shadowApplication.getNextStoppedService() != null) {
                destroyService();
                busy = true;
            }
            Intent intent;
            while ((intent = shadowApplication.getNextStartedService()) != null) {
                if (_service == null) {
                    _service = Robolectric.buildService(DeviceDiscoveryService.class, intent).create();
                }
                _service.withIntent(intent).startCommand(0, ++_startId);
                if (shadowOf(_service.get()).isStoppedBySelf()) {
                    destroyService();
                }
                busy = true;
            }
            busy |= advertise();
        }
    }

    /**
     * Runs the host for real time: the games' Timer threads post to the main looper, whose clock
     * moves on with the real one.
     */
    public void runFor(long millis) {
        long start = System.currentTimeMillis();
        long last = start;
        while (last - start < millis) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            run();
        }
    }

    private void end() {
        for (ActivityController<?> controller : _activities) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // Already past that state.
            }
        }
        destroyService();
    }

    private void destroyService() {
        if (_service != null) {
            _service.destroy();
            _service = null;
            _serviceStopped = true;
        }
    }

    private boolean advertise() {
        Set<BluetoothAdapter.LeScanCallback> callbacks = shadowOf(_adapter).getLeScanCallbacks();
        if (callbacks.isEmpty()) {
            _advertised.clear();
            return false;
        }
        boolean advertised = false;
        for (LedPanel panel : _inRange) {
            if (_advertised.add(panel)) {
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(callbacks)) {
                    callback.onLeScan(panel.getDevice(), -60, new byte[0]);
                }
                advertised = true;
            }
        }
        return advertised;
    }
}
