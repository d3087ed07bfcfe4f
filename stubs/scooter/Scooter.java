// Stand-in for the scooter device on Robolectric's Bluetooth shadows: advertises, takes the GATT link, speaks BLE-PROTOCOL.md.
package scooter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import backend.BackendServer;

/**
 * A scooter near the phone. Tests:
 * <pre>
 *   Scooter s = Scooter.inRange(BackendServer.scooters().get(0)); // before launching any activity
 *   ... drive the app; waitFor(s::isLinked) ...
 *   s.setRiding(true); s.state().battery = 55; s.setInRange(false); ...
 * </pre>
 * Everything it does runs on the main looper (answers are posted there), so AppTestCase.waitFor drives it.
 */
public class Scooter {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISE_MS = 100;
    private static final long RIDE_TICK_MS = 1000;
    private static final long FINGER_STEP_MS = 300;
    private static final int STATUS_TIMEOUT = 8;
    private static final int STATUS_GATT_ERROR = 133;

    /** The scooter's own values, in the protocol's units. Tests read them and may set them. */
    public static class State {
        /** bit 0 lock, 1 unit (miles), 2 zeroStart, 3 constantSpeed, 4 atmosphereLight, 5 startLight, 6 JLCar, 7 endLight0 */
        public int flags;
        public int mode, max1 = 25, max2 = 15, max3 = 20, max4 = 25;
        public int sound, sensetive, angle, twoWheel, lightColor, sportModeSet;
        public int speed;          // km/h x 1000
        public int battery = 80;   // %
        public int voltage = 365;  // 0.1 V
        public int current;        // 1/64 A
        public int temp = 25;      // controller, degrees C
        public int trip;           // 0.1 km
        public int total = 1234;   // 0.1 km
        public int errorCode;
        public int controlX, controlY;   // last A4
        public boolean hasFinger;
        public int fingers;
        public String password;    // the connection password, from the back end's table at first

        public boolean flag(int bit) {
            return (flags & 1 << bit) != 0;
        }
    }

    private static Object resetFor;
    private static int made;

    private final BackendServer.Scooter entry;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final State state = new State();
    private final List<int[]> received = new ArrayList<>();
    private boolean inRange;
    private boolean riding;
    private Link link;

    private Scooter(BackendServer.Scooter entry) {
        this.entry = entry;
        adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(entry.mac);
        shadowOf(device).setName(entry.boardcast);
        state.password = entry.password;
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    /**
     * Puts the scooter of that back end entry next to the phone and starts advertising. Also readies the phone
     * (resetApp once per test, Bluetooth on, permissions granted). Call it before launching any activity.
     */
    public static Scooter inRange(BackendServer.Scooter entry) {
        resetApp();
        phoneReady();
        Scooter s = new Scooter(entry);
        s.setInRange(true);
        return s;
    }

    /**
     * A new entry in the back end's scooter table (own mac, name prefix + serial number, password "12345"): a scooter
     * once bound to an account stays bound (10023), so each test that binds one needs its own.
     */
    public static BackendServer.Scooter newEntry(String namePrefix) {
        made++;
        int serial = (int) (System.nanoTime() % 9000000) + 1000000;
        return BackendServer.addScooter(String.format("D0:%02X:%02X:%02X:%02X:%02X", made & 0xFF, serial >> 24 & 0xFF,
                serial >> 16 & 0xFF, serial >> 8 & 0xFF, serial & 0xFF), namePrefix + serial, "12345");
    }

    /**
     * Drops the app's Bluetooth singletons (BluetoothUtil, BluetoothService, JYDBluetoothCore) left by an earlier
     * test, which would hold that test's BluetoothAdapter. Runs once per test application; call it before launching
     * any activity in tests that use Bluetooth without a scooter.
     */
    public static void resetApp() {
        Object app = RuntimeEnvironment.getApplication();
        if (resetFor == app) {
            return;
        }
        resetFor = app;
        clear("com.lannerix.core.JYDBluetoothCore", "mJYDBluetoothCore");
        clear("com.lannerix.service.BluetoothService", "bluetoothService");
        clear("com.drasalin.hiboy.main.bluetooth.BluetoothUtil", "mBluetoothUtil");
        clear("com.drasalin.hiboy.main.bluetooth.BluetoothUtil", "mBluetoothService");
    }

    private static void clear(String type, String name) {
        try {
            Field f = Class.forName(type).getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bluetooth on and the location / nearby-devices permissions granted, as after the user allowed them. */
    public static void phoneReady() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The user accepts the app's "turn Bluetooth on" prompt: Bluetooth goes on and the activity gets RESULT_OK. */
    public static void acceptEnableRequest(Activity activity) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // fails when the activity never asked (no request code for that intent)
        shadowOf(activity).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
    }

    /** The user allows the permissions the activity last asked for; the activity gets the result. */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new AssertionError("the app asked for no permission");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public State state() {
        return state;
    }

    public String name() {
        return device.getName();
    }

    public String mac() {
        return entry.mac;
    }

    /** GATT link up and the app has turned notifications on. */
    public boolean isLinked() {
        return link != null && link.notifying;
    }

    /** Every well-formed frame the app wrote, oldest first, as unsigned ints. */
    public List<int[]> received() {
        return received;
    }

    /** How many frames with that command the app wrote. */
    public int count(int cmd) {
        int n = 0;
        for (int[] frame : received) {
            if (frame[1] == cmd) n++;
        }
        return n;
    }

    /** Advertises (in range) or goes away; going away drops an open link as a link timeout (status 8). */
    public void setInRange(boolean inRange) {
        boolean was = this.inRange;
        this.inRange = inRange;
        if (inRange && !was) {
            main.post(advertiser);
        } else if (!inRange && link != null) {
            // The link drops at once with status 8. A real link loss reaches the app only after
            // the connection's supervision timeout has run out.
            shadowOf(device).simulateGattConnectionChange(STATUS_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** While ridden, speed, current, trip and total move each second. */
    public void setRiding(boolean riding) {
        boolean was = this.riding;
        this.riding = riding;
        if (riding && !was) {
            main.post(ride);
        } else if (!riding) {
            state.speed = 0;
            state.current = 0;
        }
    }

    /** Sends raw bytes on the notify characteristic, as a scooter with a fault would. */
    public void sendRaw(byte[] frame) {
        notifyApp(frame);
    }

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (!inRange) {
                return;
            }
            if (link == null && adapter.isEnabled()) {
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    // The signal strength is always -60 here, whereas a real advertiser's RSSI
                    // changes from one scan to the next, so app code that sorts or filters by
                    // strength sees no variation.
                    callback.onLeScan(device, -60, scanRecord());
                }
            }
            main.postDelayed(this, ADVERTISE_MS);
        }
    };

    private byte[] scanRecord() {
        byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 2 + name.length];
        record[0] = 2;
        record[1] = 0x01;          // flags
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;          // complete local name
        System.arraycopy(name, 0, record, 5, name.length);
        return record;
    }

    private int rideTicks;
    private final Runnable ride = new Runnable() {
        @Override
        public void run() {
            if (!riding) {
                return;
            }
            rideTicks++;
            state.speed = 15000 + rideTicks % 5 * 500;
            state.current = 640 + rideTicks % 3 * 64;
            state.trip++;
            state.total++;
            if (rideTicks % 60 == 0 && state.battery > 0) state.battery--;
            main.postDelayed(this, RIDE_TICK_MS);
        }
    };

    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Link l = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(l);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        l.notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        l.notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(l.notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(l.notify);
        if (inRange && adapter.isEnabled()) {
            main.post(() -> {
                if (!shadow.isClosed()) {
                    link = l;
                    shadow.notifyConnection(entry.mac);
                }
            });
        } else {
            // nobody answers: the stack gives up with a GATT error
            main.postDelayed(() -> {
                if (!shadow.isClosed()) l.onConnectionStateChange(gatt, STATUS_GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
            }, 5000);
        }
    }

    /** Sits between the shadow GATT and the app's callback: sees what the app writes, forwards everything. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        BluetoothGattCharacteristic notify;
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        boolean closed() {
            return ((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (closed()) {
                return;
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying = false;
                if (link == this) link = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CONFIG.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (WRITE.equals(characteristic.getUuid()) && characteristic.getValue() != null) {
                receive(characteristic.getValue().clone());
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }
    }

    private void notifyApp(byte[] value) {
        Link l = link;
        main.post(() -> {
            if (l != null && l == link && l.notifying) {
                l.notify.setValue(value);
                l.app.onCharacteristicChanged(l.gatt, l.notify, value);
            }
        });
    }

    private void send(int cmd, int... payload) {
        notifyApp(frame(cmd, payload));
    }

    /** FE cmd 02 len payload sum EF, sum = len + payload bytes. */
    public static byte[] frame(int cmd, int... payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) cmd;
        frame[2] = 0x02;
        frame[3] = (byte) payload.length;
        int sum = payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        frame[frame.length - 2] = (byte) sum;
        frame[frame.length - 1] = (byte) 0xEF;
        return frame;
    }

    private void sendLive() {
        State s = state;
        // Speed and trip go out in the selected unit (miles with the unit bit); the state keeps km.
        double kmPerUnit = s.flag(1) ? 1.609344 : 1;
        int speed = (int) Math.round(s.speed / kmPerUnit), trip = (int) Math.round(s.trip / kmPerUnit);
        send(0xF0, speed >> 8, speed, s.battery, s.voltage >> 8, s.voltage, s.current >> 8, s.current, s.temp,
                trip >> 8, trip, s.total >> 16, s.total >> 8, s.total, s.errorCode);
    }

    private void sendSettings() {
        State s = state;
        send(0xF1, s.flags, s.mode, s.max1, s.max2, s.max3, s.max4, s.sound, s.sensetive, s.angle, s.twoWheel,
                s.lightColor, s.sportModeSet);
    }

    private void setFlag(int bit, boolean on) {
        state.flags = on ? state.flags | 1 << bit : state.flags & ~(1 << bit);
    }

    private void receive(byte[] value) {
        int[] f = new int[value.length];
        for (int i = 0; i < value.length; i++) f[i] = value[i] & 0xFF;
        int n = f.length;
        if (n < 6 || f[0] != 0xFE || f[2] != 0x02 || f[3] != n - 6 || f[n - 1] != 0xEF) {
            return;
        }
        int sum = 0;
        for (int i = 3; i < n - 2; i++) sum += f[i];
        if ((sum & 0xFF) != f[n - 2]) {
            return;
        }
        received.add(f);
        int[] p = Arrays.copyOfRange(f, 4, n - 2);
        State s = state;
        switch (f[1]) {
            case 0xF5:
                if (p.length < 6) return;
                String given = new String(new char[]{(char) p[1], (char) p[2], (char) p[3], (char) p[4], (char) p[5]});
                send(0xF5, given.equals(s.password) ? p[0] : 0, s.hasFinger ? 1 : 0);
                break;
            case 0xF6:
                if (p.length < 6) return;
                s.password = "" + p[1] + p[2] + p[3] + p[4] + p[5];
                send(0xF6, p);
                break;
            case 0xF7: {
                byte[] chars = s.password.getBytes(StandardCharsets.US_ASCII);
                int[] out = new int[5];
                for (int i = 0; i < 5 && i < chars.length; i++) out[i] = chars[i];
                send(0xF7, out);
                break;
            }
            case 0xA0:
                if (p.length < 6) return;
                s.flags = s.flags & 0x80 | p[0] & 0x7F;
                s.mode = p[1];
                s.max1 = p[2];
                s.max2 = p[3];
                s.max3 = p[4];
                s.max4 = p[5];
                sendSettings();
                break;
            case 0xA1:
                if (p.length < 8) return;
                s.flags = s.flags & ~0xA3 | p[0] & 0xA3;   // lock, unit, startLight, endLight0 only
                s.sound = p[1];
                s.mode = p[2];
                s.sensetive = p[3];
                s.angle = p[4];
                s.twoWheel = p[5];
                s.lightColor = p[6];
                s.sportModeSet = p[7];
                sendSettings();
                break;
            case 0xA2:
                if (p.length < 1) return;
                setFlag(0, p[0] == 1);
                sendSettings();
                break;
            case 0xA3:
                sendLive();
                sendSettings();
                break;
            case 0xA4:
                if (p.length < 2) return;
                s.controlX = p[0];
                s.controlY = p[1];
                sendSettings();
                break;
            case 0xA5: {
                State fresh = new State();
                s.flags = fresh.flags;
                s.mode = fresh.mode;
                s.max1 = fresh.max1;
                s.max2 = fresh.max2;
                s.max3 = fresh.max3;
                s.max4 = fresh.max4;
                s.sound = fresh.sound;
                s.sensetive = fresh.sensetive;
                s.angle = fresh.angle;
                s.twoWheel = fresh.twoWheel;
                s.lightColor = fresh.lightColor;
                s.sportModeSet = fresh.sportModeSet;
                sendSettings();
                break;
            }
            case 0xA6:
                for (int i = 1; i <= 3; i++) {
                    int count = i;
                    main.postDelayed(() -> send(0xB0, count, count == 1 ? 1 : 0), FINGER_STEP_MS * i);
                }
                main.postDelayed(() -> {
                    s.fingers++;
                    s.hasFinger = true;
                    send(0xB1, s.fingers);
                }, FINGER_STEP_MS * 4);
                break;
            case 0xA7: {
                if (p.length < 5) return;
                long number = ((long) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]) & 0xFFFFFFFFL;
                String name = String.format("Hi_%02X_%d", p[4], number);
                entry.boardcast = name;
                shadowOf(device).setName(name);
                break;
            }
            default:
                break;
        }
    }
}
