package com.lannerix.core;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lannerix.bean.HiboyDeviceState;
import com.lannerix.service.BluetoothResponsesListener;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth LE link to the scooter: scan, connect, and the command frames
 * FE, cmd, 02, len, payload, sum, EF (sum = len + payload bytes, low byte).
 * Multi-byte values travel high byte first. Listener callbacks are delivered on the main thread, except the
 * close that disconnect() reports to its caller.
 */
@SuppressWarnings("deprecation")
public class JYDBluetoothCore {
    private static final String TAG = "JYDBluetoothCore";
    /**
     * Frames go out on UUID_WRITE and come back as notifications on UUID_NOTIFY, both under
     * UUID_SERVICE.
     */
    private static final UUID UUID_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UUID_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UUID_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard client configuration descriptor: writing ENABLE_NOTIFICATION_VALUE to it makes
     * the device send notifications.
     */
    private static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Third byte of every outgoing frame; isFrame does not check it on incoming frames.
     */
    private static final int SUB = 0x02;
    private static final int CMD_LIVE = 0xF0;
    private static final int CMD_SETTINGS = 0xF1;
    private static final int CMD_CHECK_PASSWORD = 0xF5;
    private static final int CMD_SET_PASSWORD = 0xF6;
    private static final int CMD_RESET_PASSWORD = 0xF7;
    private static final int CMD_SET_BUTTON = 0xA0;
    private static final int CMD_SET_BUTTON2 = 0xA1;
    private static final int CMD_FINGER_LOCK = 0xA2;
    private static final int CMD_PING = 0xA3;
    private static final int CMD_PH_CONTROL = 0xA4;
    private static final int CMD_RESET_DEVICE = 0xA5;
    private static final int CMD_TEST = 0xA6;
    private static final int CMD_MAC = 0xA7;
    private static final int CMD_FINGER_PROGRESS = 0xB0;
    private static final int CMD_FINGER_SET = 0xB1;

    /**
     * Built on first call and never replaced, so the first caller's context is kept for
     * connectGatt; later contexts are ignored.
     */
    private static JYDBluetoothCore mJYDBluetoothCore;
    private final Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothResponsesListener mListener;
    private HiboyDeviceState mHiboyDeviceState;
    /**
     * Scan and GATT callbacks arrive on binder threads and are handed to the listener through this
     * main-looper handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isConnect = false;
    /**
     * Nonce sent by the last checkPassword; the reply's first payload byte must echo it.
     */
    private int random = 0;

    private boolean isScanFlag = false;
    /**
     * Addresses already reported; cleared only by cleanScanCache, not by startLeScan.
     */
    private final Set<String> scanMap = new HashSet<String>();

    private JYDBluetoothCore(Context context) {
        mContext = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a BluetoothManager the adapter stays null and isBluetoothOpen stays false.
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    public static JYDBluetoothCore getInstance(Context context) {
        if (mJYDBluetoothCore == null) {
            mJYDBluetoothCore = new JYDBluetoothCore(context);
        }
        return mJYDBluetoothCore;
    }

    public boolean isBluetoothOpen() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public void openBluetooth(Activity activity, int requestCode) {
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // The answer reaches the activity's onActivityResult with requestCode. Nothing happens
            // when Bluetooth is already on or there is no adapter.
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        }
    }

    public void setBtListener(BluetoothResponsesListener listener) {
        mListener = listener;
    }

    public void setHiboyDeviceState(HiboyDeviceState deviceState) {
        mHiboyDeviceState = deviceState;
    }

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            final String address = device.getAddress();
            final String name = device.getName();
            // Callbacks arriving after stopLeScan, and devices with no name, are dropped.
            if (!isScanFlag || name == null) {
                return;
            }
            synchronized (scanMap) {
                // add returns false for an address already seen, so each device is reported once
                // until cleanScanCache.
                if (!scanMap.add(address)) {
                    return;
                }
            }
            mHandler.post(() -> mListener.leScanListener(address, name));
        }
    };

    public void startLeScan(BluetoothResponsesListener listener) {
        if (!isBluetoothOpen()) {
            return;
        }
        // Stops any running scan first, so only one scan uses leScanCallback.
        stopLeScan();
        mListener = listener;
        isScanFlag = true;
        mBluetoothAdapter.startLeScan(leScanCallback);
    }

    public void cleanScanCache() {
        synchronized (scanMap) {
            scanMap.clear();
        }
    }

    public void stopLeScan() {
        if (isScanFlag && isBluetoothOpen()) {
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
        isScanFlag = false;
    }

    public boolean connect(String address) {
        if (!isBluetoothOpen()) {
            return false;
        }
        stopLeScan();
        if (mBluetoothGatt != null) {
            // The old GATT is closed outright and delivers no more callbacks, so the end of its
            // link is never reported.
            mBluetoothGatt.close();
        }
        isConnect = false;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // A new callback object per attempt, so descriptorWrite starts false. autoConnect false
        // makes a single direct attempt.
        mBluetoothGatt = device.connectGatt(mContext, false, new MBluetoothGattCallback(), BluetoothDevice.TRANSPORT_LE);
        // True only means the attempt started; the outcome comes through connectListener or
        // connectFailListener.
        return mBluetoothGatt != null;
    }

    public boolean isConnect() {
        // True only once notifications are enabled, not when the link first comes up.
        return isConnect;
    }

    /**
     * When the app drops a link, the close is reported to the listener before this returns, and not
     * again when the GATT callback arrives.
     */
    public void disconnect() {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        boolean linked = isConnect;
        // mBluetoothGatt is cleared first, so the GATT callback sees a ready but no longer current
        // GATT and returns. The close is then reported once, here.
        if (linked) {
            mBluetoothGatt = null;
            isConnect = false;
        }
        // While still connecting, only disconnect is sent; the GATT callback then closes the GATT
        // and reports connectFailListener.
        gatt.disconnect();
        if (linked) {
            gatt.close();
            // Called on the caller's thread, not posted to the handler.
            mListener.disconnectListener(gatt.getDevice().getAddress(), gatt.getDevice().getName());
        }
    }

    public void stopScanAndDisconnect() {
        stopLeScan();
        disconnect();
    }

    private class MBluetoothGattCallback extends BluetoothGattCallback {
        /**
         * Set once notifications are on; it separates a dropped working link from a failed
         * connect.
         */
        boolean descriptorWrite = false;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            DebugUtil.printInfo(TAG, "connect status :status:" + status + ";newState:" + newState);
            final String address = gatt.getDevice().getAddress();
            final String name = gatt.getDevice().getName();
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                // A link that is up does not count as connected yet: services and notifications
                // come first, then connectListener.
                gatt.discoverServices();
                return;
            }
            // Successful in-between states are ignored, and so is any event for a ready GATT that
            // is no longer current.
            if (status == BluetoothGatt.GATT_SUCCESS && newState != BluetoothGatt.STATE_DISCONNECTED
                    || descriptorWrite && mBluetoothGatt != gatt) {
                return;
            }
            close(gatt);
            // After setup, status 0 is an ordinary link end, and status 8 goes to deviceClose.
            // Anything else, including any failure before setup, goes to connectFailListener.
            if (descriptorWrite && status == BluetoothGatt.GATT_SUCCESS) {
                mHandler.post(() -> mListener.disconnectListener(address, name));
            } else if (descriptorWrite && status == 8) {
                // ECODE_CONN_TIMEOUT = 8
                mHandler.post(() -> mListener.deviceClose(address, name));
            } else {
                mHandler.post(() -> mListener.connectFailListener(status, address));
            }
            descriptorWrite = false;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID_SERVICE);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID_NOTIFY);
            BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(UUID_CLIENT_CONFIG);
            // A missing service, characteristic or descriptor counts as a failed connect.
            if (status != BluetoothGatt.GATT_SUCCESS || descriptor == null) {
                fail(gatt, status);
                return;
            }
            // This only sets local delivery; the descriptor write below makes the device send
            // notifications.
            gatt.setCharacteristicNotification(characteristic, true);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // False means the write was not started and no onDescriptorWrite will follow, so the
            // failure is reported now.
            if (!gatt.writeDescriptor(descriptor)) {
                fail(gatt, BluetoothGatt.GATT_FAILURE);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(gatt, status);
                return;
            }
            final String address = gatt.getDevice().getAddress();
            final String name = gatt.getDevice().getName();
            // From here a dropped link is reported as a disconnect, not as a failed connect.
            descriptorWrite = true;
            isConnect = true;
            mHandler.post(() -> mListener.connectListener(address, name));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Before Android 13 this overload delivers notifications; from Android 13 the overload
            // below does. Both feed onNotify.
            onNotify(characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onNotify(value);
        }

        /**
         * Always closes the GATT and reports connectFailListener with the given status.
         */
        private void fail(BluetoothGatt gatt, int status) {
            final String address = gatt.getDevice().getAddress();
            close(gatt);
            mHandler.post(() -> mListener.connectFailListener(status, address));
        }

        private void close(BluetoothGatt gatt) {
            gatt.close();
            // Only the current GATT clears the state, so a stale GATT closing cannot drop a newer
            // connection.
            if (mBluetoothGatt == gatt) {
                mBluetoothGatt = null;
                isConnect = false;
            }
        }
    }

    private void onNotify(byte[] value) {
        if (value == null) {
            return;
        }
        DebugUtil.print(TAG, ByteTool.bytesArray2HexStr(value));
        final int[] data = new int[value.length];
        for (int i = 0; i < value.length; i++) {
            // Java bytes are signed; masking gives 0-255 so comparisons with 0xFE and 0xEF work.
            data[i] = value[i] & 0xFF;
        }
        // Frames are parsed on the main thread, from a copy made here.
        mHandler.post(() -> onFrame(data));
    }

    /**
     * The payload length each incoming frame needs, -1 for frames this app does not read.
     */
    private int payloadLength(int cmd) {
        // These are minimums; a longer payload passes and its extra bytes are ignored. CMD_LIVE
        // reads data[4] to data[17], 14 bytes.
        switch (cmd) {
            case CMD_LIVE:
                return 14;
            case CMD_SETTINGS:
                return 12;
            case CMD_CHECK_PASSWORD:
            case CMD_FINGER_PROGRESS:
                return 2;
            case CMD_SET_PASSWORD:
                return 6;
            case CMD_RESET_PASSWORD:
                return 5;
            case CMD_FINGER_SET:
                return 1;
            default:
                return -1;
        }
    }

    private boolean isFrame(int[] data) {
        int length = data.length;
        // The length byte must equal the total minus the 6 framing bytes: a 14-byte payload makes
        // a 20-byte frame.
        if (length < 6 || data[0] != 0xFE || data[length - 1] != 0xEF || data[3] != length - 6) {
            return false;
        }
        int sum = 0;
        for (int i = 3; i < length - 2; i++) {
            // The sum runs from the length byte through the last payload byte: len 02 with payload
            // 05 01 gives 08.
            sum += data[i];
        }
        // An unknown cmd gets -1, so any payload length passes and onFrame ignores the frame.
        return (sum & 0xFF) == data[length - 2] && data[3] >= payloadLength(data[1]);
    }

    private void onFrame(int[] data) {
        if (!isFrame(data)) {
            // A short, misframed or bad-sum frame goes to onUnknownError.
            mListener.onUnknownError();
            return;
        }
        HiboyDeviceState state = mHiboyDeviceState;
        switch (data[1]) {
            case CMD_LIVE:
                if (state != null) {
                    // Unsigned 16 bits, high byte first: 01 2C gives 300.
                    state.setSpeed(data[4] << 8 | data[5]);
                    state.setPower(data[6]);
                    state.setVoltage(data[7] << 8 | data[8]);
                    // The short cast makes the value signed: FF 38 gives -200.
                    state.setElectricity((int) (short) (data[9] << 8 | data[10]));
                    // The byte cast makes the value signed: F6 gives -10.
                    state.setElectronicSpeedControllerTemp((int) (byte) data[11]);
                    state.setSubtotalMileage(data[12] << 8 | data[13]);
                    // 24 bits, high byte first: 01 00 00 gives 65536.
                    state.setTotalMileage((long) (data[14] << 16 | data[15] << 8 | data[16]));
                    // 0 means no error code; any other byte becomes its decimal text.
                    state.setErrorCode(data[17] == 0 ? null : String.valueOf(data[17]));
                }
                // The raw frame goes to the listener even when no state object is set.
                mListener.onDeviceState(data);
                break;
            case CMD_SETTINGS:
                if (state != null) {
                    // Same bit order as flags() uses for outgoing frames.
                    int flags = data[4];
                    state.setElectronicMachineryLock((flags & 0x01) != 0);
                    state.setUnit((flags & 0x02) != 0);
                    state.setZeroStart((flags & 0x04) != 0);
                    state.setConstantSpeed((flags & 0x08) != 0);
                    state.setAtmosphereLight((flags & 0x10) != 0);
                    state.setStartLight((flags & 0x20) != 0);
                    state.setJLCar((flags & 0x40) != 0);
                    state.setEndLight0((flags & 0x80) != 0);
                    state.setMode(data[5]);
                    state.setMaxSpeed1(data[6]);
                    state.setMaxSpeed2(data[7]);
                    state.setMaxSpeed3(data[8]);
                    state.setMaxSpeed4(data[9]);
                    state.setSound(data[10]);
                    state.setSensetive(data[11]);
                    state.setAngle(data[12]);
                    state.setTwoWheel(data[13]);
                    state.setLightColor(data[14]);
                    state.setSportModeSet(data[15]);
                }
                mListener.onDeviceState(data);
                break;
            case CMD_CHECK_PASSWORD:
                // Reported before the password result.
                mListener.onHasFinger(0, data[5] == 1);
                // A reply that does not echo the last nonce reports code 1 and false.
                if (data[4] == random) {
                    mListener.onCheckPassword(0, true);
                } else {
                    mListener.onCheckPassword(1, false);
                }
                break;
            case CMD_SET_PASSWORD:
                // data[4] goes as the first argument; the next five values are joined as decimal
                // text, so 1,2,3,4,5 gives "12345" and a value above 9 makes the text longer.
                mListener.onResetPassword(data[4], "" + data[5] + data[6] + data[7] + data[8] + data[9]);
                break;
            case CMD_RESET_PASSWORD:
                StringBuilder password = new StringBuilder();
                for (int i = 4; i < 9; i++) {
                    // Each byte becomes one character: 0x31 gives '1'.
                    password.append((char) data[i]);
                }
                mListener.onPassword(0, password.toString());
                break;
            case CMD_FINGER_PROGRESS:
                mListener.onProgressFingerprint(0, data[5] == 1, data[4]);
                break;
            case CMD_FINGER_SET:
                mListener.onSetFingerprint(0, data[4]);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the frame and starts writing it without response.
     *
     * @return whether the write was started
     */
    private boolean write(int cmd, int... payload) {
        // The frame is the payload plus 6 framing bytes.
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) cmd;
        frame[2] = (byte) SUB;
        // Only the low byte of the length is kept, so payloads must stay under 256 values.
        frame[3] = (byte) payload.length;
        // The sum starts at the length byte, as isFrame checks it; each value keeps only its low
        // byte. fingerLock(true) gives FE A2 02 01 01 02 EF.
        int sum = payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
            sum += payload[i];
        }
        frame[frame.length - 2] = (byte) sum;
        frame[frame.length - 1] = (byte) 0xEF;
        DebugUtil.print(TAG, ByteTool.bytesArray2HexStr(frame));

        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID_SERVICE);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID_WRITE);
        // Before service discovery, or with no GATT, returns false and nothing is sent.
        if (characteristic == null) {
            return false;
        }
        // Without response: the device sends no acknowledgement for the frame.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(frame);
        // False can mean another GATT operation is still in flight; the frame is not queued for a
        // retry.
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Bit 0 first: lock, unit, zeroStart, constantSpeed, atmosphereLight, startLight, JLCar, endLight0.
     */
    private int flags(boolean... bits) {
        int flags = 0;
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                // flags(true, false, true) gives 0x05.
                flags |= 1 << i;
            }
        }
        return flags;
    }

    public boolean checkPassword(char c1, char c2, char c3, char c4, char c5) {
        // A second call before the reply replaces the nonce, so only the latest reply can match.
        random = new Random().nextInt(251) + 2;// 2-252
        // Each char is sent as its code value, low byte only.
        return write(CMD_CHECK_PASSWORD, random, c1, c2, c3, c4, c5);
    }

    public boolean setPassword(int channelFlag, int password1, int password2, int password3,
                               int password4, int password5) {
        return write(CMD_SET_PASSWORD, channelFlag, password1, password2, password3, password4, password5);
    }

    public boolean resetPassword() {
        return write(CMD_RESET_PASSWORD);
    }

    public boolean setButton(boolean lock, boolean unit, boolean zeroStart, boolean constantSpeed,
                             boolean atmosphereLight, boolean startLight, int mode,
                             int maxSpeed1, int maxSpeed2, int maxSpeed3, int maxSpeed4, boolean JLCar) {
        // JLCar goes to bit 6, and bit 7 is always clear in this frame.
        int flags = flags(lock, unit, zeroStart, constantSpeed, atmosphereLight, startLight, JLCar, false);
        return write(CMD_SET_BUTTON, flags, mode, maxSpeed1, maxSpeed2, maxSpeed3, maxSpeed4);
    }

    /**
     * The three ints after mode are not sent.
     */
    public boolean setButton2(boolean lock, boolean unit, int sound, boolean endLight0, boolean startLight,
                              int mode, int unused1, int unused2, int unused3, int sensetive, int angle,
                              int twoWheel, int lightColor, int sportModeSet) {
        // Bits 2, 3, 4 and 6 are always clear in this frame.
        int flags = flags(lock, unit, false, false, false, startLight, false, endLight0);
        // The payload order differs from the argument order: sound goes before mode.
        return write(CMD_SET_BUTTON2, flags, sound, mode, sensetive, angle, twoWheel, lightColor, sportModeSet);
    }

    public boolean fingerLock(boolean isLock) {
        return write(CMD_FINGER_LOCK, isLock ? 1 : 0);
    }

    public boolean sendPing() {
        // An empty payload gives the frame FE A3 02 00 00 EF.
        return write(CMD_PING);
    }

    public boolean phControl(int x, int y) {
        return write(CMD_PH_CONTROL, x, y);
    }

    public boolean resetDevice() {
        return write(CMD_RESET_DEVICE);
    }

    public boolean test() {
        return write(CMD_TEST);
    }

    public boolean sendMac(int number, int type) {
        // The 32-bit number goes high byte first: 0x01020304 sends 01 02 03 04, then type.
        return write(CMD_MAC, number >>> 24, number >>> 16, number >>> 8, number, type);
    }
}
