/*
 * Manages one Bluetooth LE link to a device and runs two firmware uploads over it: a 16-byte block
 * image transfer and a 20-byte packet controller transfer. It also handles version queries and an
 * encrypted password check. A singleton holds the adapter, the single GATT connection and all
 * transfer state, and most public methods delegate to private helpers. Connecting goes through
 * connectP; its callback discovers services, enables indications and notifications one descriptor
 * at a time, and only then reports connectListener. Incoming values are routed to the GET parsers,
 * which move the transfer counters that worker threads and mHandler timeouts read. The listener
 * must be set before any of this, since callbacks call it without a null check.
 */
package com.lannerix.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.base.main.sys.Console;
import com.drasalin.hiboy.main.util.Crc16Utils;
import com.lannerix.core.ByteTool;
import com.lannerix.core.DebugUtil;
import com.lannerix.core.OTAHelp_BK3432;
import com.lannerix.core.XXTEATools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * BK3432 OTA 升级管理类 //************* 本类处理对OTA升级的所有业务**************
 */
@SuppressLint("NewApi")
public class BluetoothOTA {
    /**
     * The image header's length field counts words of this many bytes. ProgInfo.reset divides by
     * it to get the block count, and displayStats multiplies by 4 to get total bytes.
     */
    private static final int HAL_FLASH_WORD_SIZE = 4;
    /**
     * Payload bytes carried by each image block.
     */
    private static final int OAD_BLOCK_SIZE = 16;
    /**
     * Each block packet is a 2-byte block index followed by the 16 payload bytes, 18 bytes in all.
     */
    private static final int OAD_BUFFER_SIZE = OAD_BLOCK_SIZE + 2;

    /**
     * 0x40000 = 262144 bytes, the most loadFile reads. It also bounds the block indexes that
     * GETOTANotifyData accepts (index * 16 must not exceed it).
     */
    private static final int FILE_BUFFER_SIZE = 0x40000;
    /**
     * Offset in mOadBuffer where the payload starts, just after the two index bytes.
     */
    private static final int OAD_BUFFER_HEAD = 2;
    /**
     * Lazily created by getInstance and then shared by every caller.
     */
    private static BluetoothOTA mBluetoothOTA;
    private final String uuidService = "";
    private final String uuidWrite = "";
    private final String uuidNotify = "";
    /**
     * Service holding the identify and block characteristics used by writeOTAIdentfy,
     * writeOTABlock and the notification routing.
     */
    private static final UUID UUID_OTA_SERVICE = UUID
            .fromString("");
    /**
     * The image header and version query are written here; notifications from it are parsed as
     * version data.
     */
    private static final UUID UUID_IDENTFY = UUID
            .fromString("");
    /**
     * Block packets are written here; notifications from it carry the block index the device asks
     * for next.
     */
    private static final UUID UUID_BLOCK = UUID
            .fromString("");

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    /**
     * The one live connection. It is set by connectP and nulled in refreshDeviceCache, and
     * isConnectP treats non-null as connected.
     */
    private BluetoothGatt mBluetoothGatt = null;
    Context mContext;
    /**
     * Nonce from 2 to 252 chosen per password check. It is sent in the frame and compared with the
     * fifth value of the decrypted reply.
     */
    private int random = 0;
    /**
     * Window in milliseconds, counted from the first attempt, within which failed connections are
     * retried.
     */
    private final Long connectTimeOut = 10000L;
    private BluetoothOTAListener mBluetoothOTAListener;
    /**
     * Time of the last controller version query, compared by the ACTION_QUERYSEND timeout.
     */
    private long querSendMile = 0l;

    // //////////////////////////////////////////////================OTA参数===1========//////////////////////////////
    private long mAlreadyReadCount = 0L;
    /**
     * Last block index requested by the device, updated with the other counters under mLock.
     */
    private long lastBlockReq = 0L;
    /**
     * Holds the image bytes for the block upload. It is reused across uploads and never cleared.
     */
    private final byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
    // ==============================
    private boolean connectFlag = false;
    /**
     * Attempt number. connectP sets it from its argument, and each failed state change increments
     * it before deciding whether to retry.
     */
    private int tryConnect = 0;
    private boolean descriptorWrite = true;
    private final String TAG = "";
    // indicates that are we in the middle of programming
    private boolean mProgramming = false;
    /**
     * Pause after each send pass in OadTask. It is raised to 50 when the device re-requests a
     * block and lowered by one after each block sent, never below 2.
     */
    private int blockDelayMillis = 2;
    /**
     * startProgram sets this to 1; OadTask sends blocks only while it is positive.
     */
    private int mReadyToUpdate = 0;
    /**
     * Set when programBlock finds every block sent, reset by startProgram, and reported by isDown.
     */
    private boolean isOTADone = false;
    /**
     * Allows one block write in flight. It is cleared after writeOTABlock is accepted and set
     * again by setBlockIndex when the write completes.
     */
    private boolean canGo = false;

    // System timer for the timer
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    // elapsed time timer interval in milliseconds
    private static final long TIMER_INTERVAL = 1000;
    /**
     * OadTask sends nothing until the device's first request for block 0 sets this.
     */
    private boolean firstBlockRequested = false;
    // lock for communication with callbackks
    private final Lock mLock = new ReentrantLock();
    private byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
    private boolean ifBlockSend = false;
    private static final int SEND_INTERVAL = 10;

    /**
     * The constructor is package-private so other classes go through getInstance. It builds the
     * API 21 scan callback and fetches the adapter.
     */
    BluetoothOTA(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Results are de-duplicated by address in scanMap and only named devices reach the
            // listener, and only while isScanFlag is set.
            leScanCallback2 = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (isScanFlag) {
                        // The set is locked because cleanScanCacheP clears it from other threads
                        // while results arrive on the Bluetooth callback thread.
                        synchronized (scanMap) {
                            BluetoothDevice device = result.getDevice();
                            if (scanMap.contains(device.getAddress())) {

                            } else if (device != null) {

                                scanMap.add(device.getAddress());
                                if (null != device.getName()) {
                                    mBluetoothOTAListener.leScanListener(
                                            device.getAddress(), device.getName());
                                }

                            }
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }
            };
        }
        this.mContext = mContext;
        initBLE(mContext);
    }

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static BluetoothOTA getInstance(Context mContext) {
        if (mBluetoothOTA == null) {
            mBluetoothOTA = new BluetoothOTA(mContext);
        }
        return mBluetoothOTA;
    }

    /**
     * Header fields parsed from the loaded image by loadFile; -1 until a file is loaded.
     */
    private class ImgHdr {
        public long ver = -1L;
        public long len = -1L;
        public long rom_ver = -1L;
        public byte[] uid = new byte[4];
    }

    /**
     * Upload position. iBytes is the mFileBuffer offset of the next block, iBlocks its index,
     * nBlocks the total, and iTimeElapsed the milliseconds counted by ProgTimerTask.
     */
    private class ProgInfo {
        long iBytes;
        long iBlocks;
        long nBlocks;
        int iTimeElapsed;

        public ProgInfo() {
            iBytes = 0l;
            iBlocks = 0l;
            nBlocks = 0l;
            iTimeElapsed = 0;
        }

        /**
         * Must run after loadFile, since nBlocks comes from the parsed header length. Example: len
         * 0x1000 words means 16384 bytes and 1024 blocks; any 16-bit len divided by 4 fits the
         * short cast.
         */
        void reset() {
            iBytes = 0l;
            iBlocks = 0l;
            iTimeElapsed = 0;
            nBlocks = (short) (mFileImgHdr.len / HAL_FLASH_WORD_SIZE);

        }
    }
    // 文件头信息
    private ProgInfo mProgInfo = new ProgInfo();
    private ImgHdr mFileImgHdr = new ImgHdr();

    // //////////////////////////////////////////////================OTA参数===2========//////////////////////////////

    private int packNum = 0;
    /**
     * Whole controller firmware file as read by loadFileController.
     */
    private byte[] mbuffer = null;
    /**
     * Time the current controller packet was written, used for the 2-second acknowledgement
     * timeout.
     */
    private Long codeSendTimeNow = 0l;
    /**
     * True while a controller packet awaits its reply; ControllerOadTask sends only when it is
     * false.
     */
    private boolean isSend = false;
    /**
     * Controller packet count, the file length divided by 16 and rounded up.
     */
    private int total = 0;
    /**
     * Timeouts of the current packet, used by the ACTION_CODESEND handler.
     */
    private int tryTime = 0;
    /**
     * Negative acknowledgements since the last accepted packet.
     */
    private int errorTime = 0;
    /**
     * Counts 0xE0 replies; the listener hears of every second one.
     */
    private int successTime = 0;

    // ///////////////////////////================扫描参数===========////////////////////////////////////////
    private boolean isScanFlag = false;
    private Set<String> scanMap = new HashSet<String>();

    /**
     * The adapter stays null on hardware without Bluetooth, which isSupperBluetoothP then reports.
     */
    @SuppressWarnings("deprecation")
    private void initBLE(Context mContext) {
        mBluetoothManager = (BluetoothManager) mContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
    }

    /**
     * 获取文件版本
     *
     * @param file OTA升级文件
     * @return 文件版本号
     */
    public String getFileVersion(File file) {
        return OTAHelp_BK3432.getFileVerion(file);
    }

    public boolean isBluetoothOpen() {
        return isBluetoothOpenP();
    }

    public boolean openBluetooth(Activity activity, int requestCode) {
        return openBluetoothP(activity, requestCode);
    }

    public boolean startLeScan(BluetoothOTAListener bluetoothListener) {
        return startLescanP(bluetoothListener);
    }

    public void setBtListener(BluetoothOTAListener bluetoothListener) {
        setBluetoothOTAListener(bluetoothListener);
    }

    public void cleanScanCache() {
        cleanScanCacheP();
    }

    public boolean stopLeScan() {
        return stopLeScanP();
    }

    /**
     * 启动OTA升级流程
     *
     * @param file OTA升级文件
     */
    public void startOTA(File file) {
        // Needs an established connection with services discovered and a listener set; otherwise
        // the header write fails.
        startProgram(file);
    }

    public boolean isConnect() {
        return isConnectP();
    }

    /**
     * Starts attempt 0, which records the start of the retry window.
     */
    public boolean connect(String address) {
        return connectP(address, 0);
    }

    public void disconnect() {
        disconnectP();
    }

    public void stopScanAndDisconnect() {
        stopScanAndDisconnectP();
    }

    /**
     * A new instance is made for each connectP call, so its descriptorWrite flag and queue start
     * fresh for every connection.
     */
    private class MBluetoothGattCallback extends BluetoothGattCallback {
        /**
         * Becomes true only after every queued descriptor is written. It decides whether a later
         * drop is reported as a disconnect or as a connect failure.
         */
        boolean descriptorWrite = false;
        /**
         * Android runs one GATT operation at a time, so the descriptors are written one after
         * another: the first in onServicesDiscovered, each next one in onDescriptorWrite.
         */
        final Queue<BluetoothGattDescriptor> descriptorQueue = new LinkedList<>();

        /**
         * Synchronized so state changes for this connection are handled one at a time.
         */
        @Override
        public synchronized void onConnectionStateChange(BluetoothGatt gatt,
                                                         int status, int newState) {
            DebugUtil.printInfo(TAG, "=================================================");
            DebugUtil.printInfo(TAG, "connect status :status:"+status+";newState:"+newState);
            DebugUtil.printInfo(TAG, "=================================================");
            String address = gatt.getDevice().getAddress();
            String name = gatt.getDevice().getName();
            // Success status with a connected state goes on to service discovery; the connection
            // is not reported until the descriptors are written.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // 连接成功
                    gatt.discoverServices();
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    // Closes both GATT handles and also stops any running image upload.
                    refreshDeviceCache(gatt);
                    if (descriptorWrite) {
                        mBluetoothOTAListener.disconnectListener(address, name);
                    } else {
                        mBluetoothOTAListener.connectFailListener(
                                0, address);
                    }
                }
            } else if (status == 8) {
                // ECODE_CONN_TIMEOUT = 8;
                // 关闭蓝牙
                refreshDeviceCache(gatt);
                // Timeout status: a link that was fully set up is reported as a device close,
                // otherwise as a failed connect.
                if (descriptorWrite) {
                    mBluetoothOTAListener.deviceClose(address, name);
                } else {
                    mBluetoothOTAListener.connectFailListener(
                            0, address);
                }
            } else {
                // 连接失败
                // 在超时时间内最多重试3次
                tryConnect++;
                // Example: the first failure makes tryConnect 1 and reconnects with attempt 1,
                // then 2 and 3. The fourth failure makes it 4 and reports -11, as does any failure
                // more than 10 s after firstConnect.
                Long tryNow = System.currentTimeMillis();
                refreshDeviceCache(gatt);
                if (tryConnect < 4
                        && tryNow - firstConnect < connectTimeOut) {
                    if (!connectP(address, tryConnect)) {
                        mBluetoothOTAListener.connectFailListener(
                                0, address);
                    }
                } else {
                    mBluetoothOTAListener.connectFailListener(-11, address);
                }
            }

        }

        /**
         * Collects every descriptor to enable, writes only the first, and lets onDescriptorWrite
         * chain the rest. If the service is missing it returns without any listener call, so the
         * connection is never reported.
         */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // /本方法接管连接已经成功,只有接管成功才回调相应方法
            DebugUtil.print(TAG, "");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = gatt.getService(UUID.fromString(""));
                if (service == null) {
                    return;
                }
                BluetoothGattCharacteristic characteristic = service
                        .getCharacteristic(UUID_IDENTFY);
                if (characteristic != null) {
                    // This enables delivery only on the phone side; the device starts sending only
                    // after the descriptor below is written.
                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic
                            .getDescriptor(UUID
                                    .fromString(""));
                    descriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    // 描述设置线程
                    descriptorQueue.offer(descriptor);

                }

                characteristic = service.getCharacteristic(UUID_BLOCK);
                if (characteristic != null) {

                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic
                            .getDescriptor(UUID
                                    .fromString(""));
                    descriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    // 描述设置线程
                    descriptorQueue.offer(descriptor);

                }


                BluetoothGattService commandService = gatt.getService(
                        UUID.fromString(""));
                if (commandService != null) {
                    BluetoothGattCharacteristic commandCharacteristic = commandService.getCharacteristic(
                            UUID.fromString(""));
                    if (commandCharacteristic != null) {
                        gatt.setCharacteristicNotification(commandCharacteristic,
                                true);
                        // Every descriptor of the command characteristic is queued with the
                        // notification value, not the indication value used above.
                        for (BluetoothGattDescriptor descriptor : commandCharacteristic
                                .getDescriptors()) {
                            descriptor
                                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            descriptorQueue.offer(descriptor);
                        }
                    }
                }
                // Starts the descriptor chain; an empty queue means onDescriptorWrite never runs
                // and no connect is reported.
                if (!descriptorQueue.isEmpty()) {
                    gatt.writeDescriptor(descriptorQueue.poll());
                }

            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
        }

        /**
         * A completed no-response write to the block characteristic counts as delivery of that
         * block. setBlockIndex(1) then advances the counters and reopens canGo; writes elsewhere
         * are ignored.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            if (UUID_BLOCK.toString().equals(characteristic.getUuid().toString())) {
                if (characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        setBlockIndex(1);
                    }

                }
            }

        }

        /**
         * Routes by characteristic: identify values are version data and block values are block
         * requests. Any other value whose hex form has the prefix goes to the controller parser,
         * and the rest are taken as password replies.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            DebugUtil.print(TAG,  ByteTool.bytesArray2HexStr(characteristic.getValue()));
            if (UUID_IDENTFY.toString().equals(characteristic.getUuid().toString())) {
                // 版本
                GETVersionData(characteristic.getValue());
            } else if (UUID_BLOCK.toString().equals(characteristic.getUuid().toString())) {
                // OTA刷写数据
                // 返回包
                GETOTANotifyData(characteristic.getValue());
                DebugUtil.print(TAG, "22");
            }else if (ByteTool.bytesArray2HexStr(characteristic.getValue()).startsWith("")){
                GETControllerOTAData(characteristic.getValue());
            }else{
                GETConnectPasswordData(characteristic.getValue());
            }
        }

        /**
         * Each successful write sends the next queued descriptor. Only after the last one is the
         * link marked connected and connectListener called. Status 133 just clears isConnect, with
         * no callback.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (!descriptorQueue.isEmpty()) {
                    gatt.writeDescriptor(descriptorQueue.poll());
                    return;
                }
                isConnect = true;
                descriptorWrite = true;
                mBluetoothOTAListener.connectListener(gatt.getDevice()
                        .getAddress(), gatt.getDevice().getName());
            } else if (status == 133) {
                isConnect = false;

            }
        }

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
		}

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int status) {
        }

    }

    /**
     * Written by the descriptor chain; isConnectP looks at mBluetoothGatt instead.
     */
    boolean isConnect = false;

    /**
     * Legacy scan callback, the one startLescanP and stopLeScanP actually register, with the same
     * de-duplication as the API 21 callback.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            if (isScanFlag) {
                synchronized (scanMap) {
                    if (scanMap.contains(device.getAddress())) {

                    } else if (device != null) {

                        scanMap.add(device.getAddress());
                        if (null != device.getName()) {
                            mBluetoothOTAListener.leScanListener(
                                    device.getAddress(), device.getName());
                        }

                    }
                }
            }

        }
    };
    /**
     * Start time of attempt 0, the base of the retry window.
     */
    private Long firstConnect;
    private ScanCallback leScanCallback2;

    // 启动扫描
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean startLescanP(BluetoothOTAListener bluetoothListener) {
        if (!isBluetoothOpenP()) {
            return false;
        }
        stopLeScanP();
        isScanFlag = true;
        setBluetoothOTAListener(bluetoothListener);
        mBluetoothAdapter.startLeScan(leScanCallback);
        return true;
    }

    private void cleanScanCacheP() {
        synchronized (scanMap) {
            scanMap.clear();
        }
    }

    // 关闭扫描
    private boolean stopLeScanP() {
        cleanScanCacheP();
        if (!isBluetoothOpenP()) {
            return false;
        }
        if (isScanFlag) {
            isScanFlag = false;
            mBluetoothAdapter.stopLeScan(leScanCallback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否支持蓝牙
     */
    private boolean isSupperBluetoothP() {
        return (mBluetoothAdapter != null);
    }

    /**
     * 蓝牙是否打开
     */
    private boolean isBluetoothOpenP() {
        return isSupperBluetoothP() ? mBluetoothAdapter.isEnabled() : false;
    }

    /**
     * 打开蓝牙设备
     */
    private boolean openBluetoothP(Activity activity, int requestCode) {
        if (!isSupperBluetoothP()) {
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, requestCode);
            return true;
        }
        return false;

    }

    /**
     * 刷新缓冲区
     *
     * @param gatt
     */
    private void refreshDeviceCache(BluetoothGatt gatt) {
        stopProgram();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        if (gatt != null) {
            try {
                gatt.close();
                // refresh is not public API, so it is looked up by name. getMethod throws
                // NoSuchMethodException instead of returning null, and the catch below absorbs it.
                Method refresh = gatt.getClass().getMethod(
                        "refresh");
                if (refresh != null) {
                    boolean bool = ((Boolean) refresh
                            .invoke(gatt)).booleanValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                Method refresh = mBluetoothGatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    boolean bool = ((Boolean) refresh.invoke(mBluetoothGatt))
                            .booleanValue();
                }
                mBluetoothGatt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断当前蓝牙是否已经连接设备
     *
     * @return true 已经连接；false 未连接
     */
    private boolean isConnectP() {
        if (!isBluetoothOpenP()) {
            return false;
        }
        return (mBluetoothGatt != null);
    }

    /**
     * 断开设备的连接
     */
    private void disconnectP() {
        if (mBluetoothGatt != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * 断开设备的连接,并且停止扫描
     */
    private void stopScanAndDisconnectP() {
        stopLeScanP();
        disconnectP();
    }

    // GATT回调方法结束//////////////////////////////////////////

    // 有关OTA结束//////////////////////////////////////////

    private class OadTask implements Runnable {
        int msSinceStats = 0;

        public void run() {
            while (mProgramming) {
                try {
                    msSinceStats += SEND_INTERVAL;
                    Thread.sleep(SEND_INTERVAL);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // try to program a few blocks as fast as we can
                int i = 0;
                // Non-short-circuit &, but every operand is a plain field read, so the result
                // matches &&.
                while (i < 4 & mProgramming & firstBlockRequested) {

                    if (mReadyToUpdate > 0) {
                        mLock.lock();

                        programBlock();

                        mLock.unlock();
                        i++;

                        if (blockDelayMillis > 2) { // 如果延时大于2ms可以适当减小
                            --blockDelayMillis; // try again at a faster pace
                        }

                    }
                    try {
                        msSinceStats += blockDelayMillis;
                        Thread.sleep(blockDelayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (msSinceStats >= 500) {
                    // Keeps the remainder so stats stay near a 500 ms rhythm; 504 carries 4 ms
                    // into the next period.
                    msSinceStats = msSinceStats % 500;
                    // update programming stats
                    displayStats();
                }

            }
        }
    }

    /**
     * Scheduled with no initial delay, so one second is counted at start. After 2.5 s iTimeElapsed
     * is 3000.
     */
    private class ProgTimerTask extends TimerTask {
        public void run() {
            mProgInfo.iTimeElapsed += TIMER_INTERVAL;
        }
    }

    /**
     * 加载升级文件
     */
    private boolean loadFile(File file) {
        // 开始加载
        try (InputStream inputStream = new FileInputStream(file)) {
            inputStream.read(mFileBuffer, 0, mFileBuffer.length);

        } catch (java.io.IOException e) {
            return false;
        }
        mFileImgHdr.ver = OTAHelp_BK3432.buildUint16(mFileBuffer[5],
                mFileBuffer[4]);
        mFileImgHdr.len = OTAHelp_BK3432.buildUint16(mFileBuffer[7],
                mFileBuffer[6]);
        mFileImgHdr.rom_ver = OTAHelp_BK3432.buildUint16(mFileBuffer[15],
                mFileBuffer[14]);
        System.arraycopy(mFileBuffer, 8, mFileImgHdr.uid, 0, 4);
        displayStats();
        return true;
    }

    /**
     * Reads the whole file in 1000-byte chunks into mbuffer and derives the packet count. Example:
     * a 1000-byte file gives 62 full packets plus 8 leftover bytes, so total is 63. Any read error
     * returns false.
     */
    private boolean loadFileController(File file) {
        // 开始加载
        try (InputStream inputStream = new FileInputStream(file)) {
            // 新建一个字符数组输出流，其底层字符数组的初始大小为 1000 个字符
            ByteArrayOutputStream sink = new ByteArrayOutputStream(1000);
            // 创建 1000字节 的缓存字节数组，用于暂时保存 输入流 读取到的数据
            byte[] buffer = new byte[1000];
            // 记录每次 输入流 读取的数据的长度
            int len;
            // 循环 读取输入流 的数据，每一次读取结束之后，都自动把这次读取的数据添加到缓存数组buffer中去
            while ((len = inputStream.read(buffer)) != -1) {
                // 每次读取之后都将位于buffer中的0至len的数据，写入到 输出流 中
                sink.write(buffer, 0, len);
            }

            mbuffer = sink.toByteArray();
            // The output stream is closed here, the input stream by the try.
            sink.close();

            total = mbuffer.length / 16;
            if (mbuffer.length % 16 != 0) {
                total++;
            }
        } catch (java.io.IOException e) {
            return false;
        }
        return true;
    }

    // 显示OTA之进度
    private void displayStats() {
        try {
            int elapsed = mProgInfo.iTimeElapsed / 1000;
            if (elapsed <= 0)
                return;

            int bps = (int) (mProgInfo.iBytes / elapsed);
            // 如果接收0则是正常情况 显示0%
            float time = ((float) mFileImgHdr.len * 4 / (float) mProgInfo.iBytes)
                    * elapsed;
            int remain = (int) time;
            // 告诉主界面 耗时/剩余/已发送字节数/平均速率
            mBluetoothOTAListener.displayStats(elapsed, remain,
                    mProgInfo.iBytes, bps);

        } catch (Exception e) {
            DebugUtil.print("ERROR", e.getMessage());
        }
    }
    /**
     * Reuses the byte and rate slots of displayStats for the packet total and the one-based packet
     * number.
     */
    private void displayControllerStats() {

        // 告诉主界面 总包数/当前包序号

        mBluetoothOTAListener.displayStats(0, 0,
                total, packNum + 1);

    }


    // 显示OTA之进度条
    private void displayProgress() {
        // Example: packNum 31 of 63 gives 32 / 63 × 100 = 50.79, sent as 50.
        double current = packNum + 1;
        double all = total;
        mBluetoothOTAListener
                .progress((short) (current / all * 100.0));
    }

    /**
     * Order matters: loadFile must fill the header before mProgInfo.reset uses its length, and the
     * first 16 file bytes go to the identify characteristic before the worker starts. A failed
     * load stops silently with no listener call.
     */
    private void startProgram(File file) {
        isOTADone = false;
        if (!loadFile(file)) {
            stopProgram();
            return;
        }
        mProgramming = true;
        mBluetoothOTAListener.progress((short) 0);
        blockDelayMillis = 2;
        byte[] command = new byte[OAD_BLOCK_SIZE];

        System.arraycopy(mFileBuffer, 0, command, 0, OAD_BLOCK_SIZE);
        for (int i = 0; i < command.length; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("", command[i]));
        }

        writeOTAIdentfy(command);
        mProgInfo.reset();

        // With both set, the first block goes out as soon as the device requests block 0.
        mReadyToUpdate = 1;
        canGo = true;

        // 循环向从机发送命令
        new Thread(new OadTask()).start();
        mTimer = new Timer();
        mTimerTask = new ProgTimerTask();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, TIMER_INTERVAL);

    }


    /**
     * write characteristic
     */
    private void programBlock() {
        if (!mProgramming)
            return;
        ifBlockSend = true;
        if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
            // setup image data to send to target
            mOadBuffer = new byte[OAD_BUFFER_SIZE];
            mOadBuffer[0] = OTAHelp_BK3432.loUint16(mProgInfo.iBlocks);
            mOadBuffer[1] = OTAHelp_BK3432.hiUint16(mProgInfo.iBlocks);
            System.arraycopy(mFileBuffer, (int) mProgInfo.iBytes, mOadBuffer,
                    OAD_BUFFER_HEAD, OAD_BLOCK_SIZE);
            try {
                if (canGo) {
                    if (writeOTABlock(mOadBuffer)) {
                        canGo = false;
                    }
                }
            } catch (Exception e) {
                mProgramming = false;
            }
        } else {

            isOTADone = true;
            mProgramming = false;
        }
        ifBlockSend = false;
        // Reached after the last block, or after a write throws. Either way the listener gets
        // final stats and otaFinish.
        if (!mProgramming) {
            DebugUtil.print(TAG, "11111111111111111");
            // OTA升级完成 更新最后状态
            displayStats();

            // 告知UI已经结束
            mBluetoothOTAListener.otaFinish();
        }

    }


    /**
     * Cancels the elapsed-time timer and clears mProgramming, which makes OadTask leave its loop.
     * It makes no listener call itself.
     */
    private void stopProgram() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
        }

        if (null != mTimerTask) {
            mTimerTask.cancel();
        }
        mTimerTask = null;
        mProgramming = false;
    }


    /**
     * Unlike the image upload, a failed load is reported through otaFail. Counters are reset
     * before the worker starts.
     */
    private void startControllerOTAProgram(File file) {
        if (!loadFileController(file)) {
            mBluetoothOTAListener.otaFail("不是控制器升级文件");
            return;
        }
        cleanControllerOTAcache();
        mBluetoothOTAListener.progress((short) 0);
        mProgramming = true;
        new Thread(new ControllerOadTask()).start();

    }

    /**
     * Spins without sleeping while a packet awaits its reply. isSend keeps exactly one packet
     * outstanding, and the loop ends when mProgramming is cleared.
     */
    private class ControllerOadTask implements Runnable {

        public void run() {
            while (mProgramming) {
                if (!isSend) {
                    controllerProgramBlock();
                }

            }
        }
    }


    /**
     * Frame layout: 0xFE, packet index high byte, index low byte, 16 data bytes, then a checksum
     * at byte 19. A short last packet is padded with 0xFF up to byte 18. Example: in a 1000-byte
     * file, packet 62 puts bytes 992 to 999 into 3 to 10 and pads 11 to 18.
     */
    private void controllerProgramBlock() {
        if (packNum < total) {
            byte[] command = new byte[20];
            command[0] = (byte) 0xFE;
            command[1] = (byte) (packNum / 256);
            command[2] = (byte) (packNum % 256);
            int off = 3;
            if (packNum == total - 1 && (mbuffer.length % 16 != 0)) {

                for (int i = packNum * 16; i < mbuffer.length; i++) {
                    command[off++] = mbuffer[i];
                }
                while (off < 19) {
                    command[off++] = (byte) 0xFF;
                }
            } else {
                System.arraycopy(mbuffer, packNum * 16, command, off,
                        16);
            }
            int count = 0;
            // Sums the signed bytes 0 to 18. Because count % 256 matches count modulo 256 even
            // when negative, the byte cast keeps the low 8 bits; -2 becomes 0xFE.
            for (int i = 0; i < 19; i++) {
                count = (count + command[i]);

            }

            command[19] = (byte) (count % 256);
            try {
                if (writeControllerOTAIdentfy(command)) {
                    // A refused write leaves isSend false, so the worker tries the same packet
                    // again at once.
                    codeSendTimeNow = System.currentTimeMillis();
                    isSend = true;
                    // Starts the acknowledgement timeout, which the handler keeps checking until a
                    // reply removes it.
                    mHandler.sendEmptyMessage(ACTION_CODESEND);
                }

            } catch (Exception e) {
                mProgramming = false;
                isSend = true;
                mHandler.removeCallbacksAndMessages(null);
                mBluetoothOTAListener.otaFail("写入发生错误");
            }


        } else {
            // 升级结束就回调
            mHandler.removeCallbacksAndMessages(null);
            isSend = true;
            mProgramming = false;
            // 告知UI已经结束
            mBluetoothOTAListener.otaFinish();
        }
    }

    /**
     * Encrypts the frame with the nonce as the second argument, prefixes the nonce's hex, and
     * writes the bytes without response. True only means the stack accepted the write, not that
     * the device received it.
     */
    private boolean writeCheckConnectPassword(byte[] command) {
        /**
         * 对刷写命令加密，并且构建加密后的命令
         */
        String hexStrCommand = XXTEATools.encrypt(command, (byte) random);
        byte[] encodeCommand = ByteTool.hexStr2BytesArray(ByteTool.intToHex(random) + hexStrCommand);

        DebugUtil.print(TAG, "连接密码加密后:" + ByteTool.bytesArray2HexStr(encodeCommand));

        if (mBluetoothGatt != null) {

            BluetoothGattService gattService = mBluetoothGatt
                    .getService(UUID.fromString(""));
            if (gattService != null) {
                BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(
                        UUID.fromString(""));
                if (gattCharacteristic != null) {
                    gattCharacteristic
                            .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    gattCharacteristic.setValue(encodeCommand);
                    if (mBluetoothGatt.writeCharacteristic(gattCharacteristic)) {
                        return true;
                    }
                }
            }
        }
        return false;

    }


    /**
     * Returns false when not connected, when the service or characteristic is absent, or when the
     * stack refuses the write, for example while another GATT operation is still pending.
     */
    private boolean writeOTAIdentfy(byte[] command) {
        DebugUtil.print(TAG, "" + ByteTool.bytesArray2HexStr(command));
        if (mBluetoothGatt != null) {
            BluetoothGattService gattService = mBluetoothGatt
                    .getService(UUID_OTA_SERVICE);
            if (gattService != null) {
                BluetoothGattCharacteristic gattCharacteristic = gattService
                        .getCharacteristic(UUID_IDENTFY);
                if (gattCharacteristic != null) {
                    gattCharacteristic
                            .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    gattCharacteristic.setValue(command);
                    if (mBluetoothGatt.writeCharacteristic(gattCharacteristic)) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * Same pattern as writeOTAIdentfy, aimed at the controller characteristic and used by every
     * controller command.
     */
    private boolean writeControllerOTAIdentfy(byte[] command) {
        DebugUtil.print(TAG, "" + ByteTool.bytesArray2HexStr(command));
        if (mBluetoothGatt != null) {
            BluetoothGattService gattService = mBluetoothGatt
                    .getService(UUID.fromString(""));
            if (gattService != null) {
                BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(
                        UUID.fromString(""));
                if (gattCharacteristic != null) {
                    gattCharacteristic
                            .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    gattCharacteristic.setValue(command);
                    if (mBluetoothGatt.writeCharacteristic(gattCharacteristic)) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * 向块传送
     *
     * @param command
     * @return
     */
    private boolean writeOTABlock(byte[] command) {
        DebugUtil.print(TAG, "" + ByteTool.bytesArray2HexStr(command));
        if (mBluetoothGatt != null) {
            BluetoothGattService gattService = mBluetoothGatt
                    .getService(UUID_OTA_SERVICE);
            if (gattService != null) {
                BluetoothGattCharacteristic gattCharacteristic = gattService
                        .getCharacteristic(UUID_BLOCK);
                if (gattCharacteristic != null) {
                    gattCharacteristic
                            .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    gattCharacteristic.setValue(command);
                    if (mBluetoothGatt.writeCharacteristic(gattCharacteristic)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * flag 1 means the last block write completed: canGo reopens and the position moves one block
     * on. Example: iBlocks 511 to 512 of 1024 gives iBytes 8192 and progress 100 × 512 / 1024 =
     * 50. Other flags only reopen canGo. Nothing happens when no upload is running.
     */
    private void setBlockIndex(int flag) {
        // 如果正在传输数据

        if (mProgramming) {
            try {
                if (flag == 1) {
                    mLock.lock();
                    canGo = true;

                    mAlreadyReadCount = mProgInfo.iBlocks + 1;
                    /*
                     * update progress and requested block number variables for
                     * use in the timer update task
                     */
                    mProgInfo.iBlocks++;
                    mProgInfo.iBytes += OAD_BLOCK_SIZE;
                    mLock.unlock();
                    /** ******更新升级进度************ */

                    mBluetoothOTAListener
                            .progress((short) (100 * mProgInfo.iBlocks / mProgInfo.nBlocks));
                } else {
                    mLock.lock();
                    canGo = true;
                    mLock.unlock();
                }

            } catch (NullPointerException e) {

            }

        }

    }

    /**
     * Handler message codes: packet acknowledgement timeout, controller version query timeout, and
     * password reply timeout.
     */
    private final int ACTION_CODESEND = 1;
    private final int ACTION_QUERYSEND = 2;
    private final int ACTION_CHECK = 3;
    /**
     * Time the last password frame was sent, compared by ACTION_CHECK.
     */
    private long checkConnectPasswordTime;

    /**
     * Uses the Looper of the thread that created the singleton. The code-send check reposts itself
     * without delay until 2 s pass unanswered, then clears isSend to resend the same packet.
     * Timeouts at tryTime 0 to 3 retry, and the fifth fails. Replies stop the loop by removing the
     * message.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == ACTION_CODESEND) {
                if (System.currentTimeMillis() - codeSendTimeNow > 2000
                        && isSend && mProgramming) {
                    if (tryTime > 3) {
                        mProgramming = false;
                        mBluetoothOTAListener.otaFail("");
                    } else {
                        Console.log("", tryTime + 1 + "");
                        tryTime++;
                        isSend = false;
                    }

                } else {

                    mHandler.sendEmptyMessage(ACTION_CODESEND);
                }
            } else if (msg.what == ACTION_QUERYSEND) {
                // Checked at once and then every 4 s, so failure comes on the first check more
                // than 4000 ms after the query, which can be about 8 s in.
                if (System.currentTimeMillis() - querSendMile > 4000) {
                    mProgramming = false;
                    mBluetoothOTAListener.otaFail("");
                } else {
                    mHandler.sendEmptyMessageDelayed(ACTION_QUERYSEND, 4000);
                }
            } else if (msg.what == ACTION_CHECK) {
                if (System.currentTimeMillis() - checkConnectPasswordTime > 4000) {
                    mHandler.removeMessages(ACTION_CHECK);
                    mBluetoothOTAListener.onCheckPassword(1, false);
                } else {
                    mHandler.sendEmptyMessageDelayed(ACTION_CHECK, 4000);
                }
            }
        }
    };

    /**
     * Device block request, with the index built from bytes 1 and 0. Out-of-range indexes are
     * ignored. Index nBlocks while programming means every block arrived and the upload stops. The
     * first block-0 request releases OadTask. Any other request moves the counters to that block
     * and slows sending.
     */
    private void GETOTANotifyData(byte[] value) {
        if (value == null || value.length < 2) {
            return;
        }
        long Current_Block_index = OTAHelp_BK3432.buildUint16(value[1],value[0]);
        if (Current_Block_index < 0 || Current_Block_index > mProgInfo.nBlocks
                || Current_Block_index * OAD_BLOCK_SIZE > mFileBuffer.length) {
            return;
        }
        if (mProgInfo.nBlocks == Current_Block_index && mProgramming){
            stopProgram();

        }else if(Current_Block_index == 0 && firstBlockRequested == false){
            firstBlockRequested = true;
            mLock.lock();
            lastBlockReq = Current_Block_index;
            mAlreadyReadCount = Current_Block_index;
            mProgInfo.iBlocks = Current_Block_index;
            mProgInfo.iBytes = Current_Block_index * OAD_BLOCK_SIZE;
            mLock.unlock();

        } else {
            mLock.lock();
            lastBlockReq = Current_Block_index;
            mAlreadyReadCount = Current_Block_index;
            mProgInfo.iBlocks = Current_Block_index;
            mProgInfo.iBytes = Current_Block_index * OAD_BLOCK_SIZE;


            // Backs off to at least 50 ms between passes; OadTask lowers it by 1 ms per block
            // sent, so 48 sends bring it back to 2.
            if(blockDelayMillis <50){
                blockDelayMillis = 50;
            }
            mLock.unlock();
        }
    }


    /**
     * Firmware version comes from bytes 1 then 0. A 10-byte value adds bytes 9 then 8 as the
     * second string; any other length reports FFFF.
     */
    private void GETVersionData(byte[] value) {
        if (value == null || value.length < 2) {
            return;
        }
        StringBuilder firmwareString = new StringBuilder(value.length)
                .append(String.format("", value[1])).append(
                        String.format("", value[0]));
        StringBuilder fpgaString = new StringBuilder(value.length);
        if (value.length == 10) {
            fpgaString.append(String.format("", value[9]));
            fpgaString.append(String.format("", value[8]));

        } else {
            fpgaString.append("FFFF");
        }
        mBluetoothOTAListener.queryVersion(firmwareString.toString(),
                fpgaString.toString());
    }

    /**
     * Cancels the password timeout, decrypts the reply, and checks its frame. Values 1 and 2 must
     * be 0xF5 and 0x02, matching the request frame. Value 4, the same slot as the nonce in
     * checkConnectPassword, decides the result: a match gives (0, true) and a mismatch (1, false).
     */
    private void GETConnectPasswordData(byte[] value){
        mHandler.removeMessages(ACTION_CHECK);
        byte [] dataBy = ByteTool.hexStr2BytesArray(ByteTool.bytesArray2HexStr(value));
        String decrypt = XXTEATools.decrypt(dataBy, (byte) 0);
        DebugUtil.print("decrypt",decrypt);
        if (decrypt.length() >= 4 && decrypt.startsWith("") && decrypt.endsWith("")){
            int[] ints = ByteTool.hexStr2IntArray(decrypt);
            if (ints[1] == 0xf5 && ints[2] == 0x02){
                mBluetoothOTAListener.onCheckPassword(random == ints[4] ? 0 : 1,random == ints[4] ? true : false);
            }
        }
    }

    /**
     * Dispatches on byte 1. 0xE0 counts connect replies, 0xE2 and 0xE1 report the delete result,
     * and 0xE3 carries a version string from byte 5 on. Bytes 1 and 2 both zero mark a packet
     * acknowledgement, and 0xE4 aborts the upload.
     */
    private void GETControllerOTAData(byte[] value) {
        Console.log("控制器有回调");
        if (value == null || value.length < 2) {
            return;
        }
        if (value[1] == (byte) 0xE0) {
            successTime++;
            if(successTime == 2){
                successTime = 0;
                mBluetoothOTAListener.onConnectControllerSuccess();
            }
        } else if (value[1] == (byte) 0xE2) {
            mBluetoothOTAListener.onDeleteRom(0, true);
        } else if (value[1] == (byte) 0xE1) {
            mBluetoothOTAListener.onDeleteRom(1, false);
        } else if (value[1] == (byte) 0xE3) {
            mHandler.removeMessages(ACTION_QUERYSEND);
            StringBuilder sb = new StringBuilder(value.length);
            for (int i = 5; i < value.length; i++) {
                sb.append((char) value[i]);
            }
            mBluetoothOTAListener.queryVersion(sb.toString(), "");

        } else if (value.length >= 4 && value[1] == 0x0 && value[2] == 0x00) {
            mHandler.removeMessages(ACTION_CODESEND);
            // Accepted packet: progress goes out for the current packet before packNum moves on,
            // and the retry counts reset.
            if (value[3] == 0x00 && isSend && mProgramming) {
                displayControllerStats();
                // 更新进度条
                displayProgress();
                errorTime = 0;
                tryTime = 0;
                packNum++;
                isSend = false;
            } else if (value[3] == 0x01 && isSend && mProgramming) {
                // Rejections with errorTime 0 to 4 retry, and the sixth in a row fails. Stepping
                // packNum back means the previous packet is resent before the rejected one.
                if (errorTime > 4) {
                    mProgramming = false;
                    mBluetoothOTAListener.otaFail("多次尝试写入某包数据时错误");
                } else {
                    errorTime++;
                    if (packNum != 0) {
                        packNum--;
                    }
                    isSend = false;
                }
            }
        } else if (value[1] == (byte) 0xE4) {
            // 文件类型错误
            mProgramming = false;
            mHandler.removeCallbacksAndMessages(null);
            mBluetoothOTAListener.otaFail("");
        }
    }

    /**
     * Attempt 0 starts the 10 s retry window. Scanning stops first, and each call gets a fresh
     * callback. API 26 and later use the public overload with LE transport and 1M PHY; older
     * builds call the transport overload through reflection. True only means the attempt started.
     */
    @SuppressLint("NewApi")
    private boolean connectP(String address, int attempt) {
        if (!isBluetoothOpenP()) {
            return false;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            mBluetoothOTAListener.connectFailListener(0, address);
            return false;
        }
        stopLeScanP();

        // 防止不支持自身connect
        tryConnect = attempt;
        descriptorWrite = false;

        if (tryConnect == 0) {
            firstConnect = System.currentTimeMillis();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBluetoothGatt = device.connectGatt(mContext, connectFlag,
                    new MBluetoothGattCallback(),
                    BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
        } else {
            Method connectGatt = null;
            try {
                connectGatt = device.getClass().getDeclaredMethod(
                        "connectGatt", Context.class, boolean.class,
                        BluetoothGattCallback.class, int.class);
                mBluetoothGatt = (BluetoothGatt) connectGatt.invoke(device,
                        mContext, connectFlag, new MBluetoothGattCallback(),
                        BluetoothDevice.TRANSPORT_LE);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * A single 0x00 byte to the identify characteristic; the reply is parsed by GETVersionData.
     */
    public boolean queryVersion() {
        return writeOTAIdentfy(new byte[]{0x00});

    }

    /**
     * Sends its fixed command on the controller characteristic without waiting for any reply.
     */
    public boolean finishControllerOTA() {
        return writeControllerOTAIdentfy(new byte[]{});
    }

    /**
     * Frame: FE E4, file length as three bytes high first (1000 gives 00 03 E8), two CRC bytes
     * taken in reverse from the end of Crc16Utils.getData, then the low byte of the signed sum of
     * bytes 0 to 6. Any exception while building returns false with nothing written.
     */
    public boolean finishControllerOTA2() {
        // 命令格式: FE E4 + 文件长度(3字节) + CRC16 + 校验和
        byte[] command = new byte[8];


        try {
            int[] byteAToIntA = Crc16Utils.byteAToIntA(mbuffer);
            int crc16 = Crc16Utils.crc16(byteAToIntA);
            byte[] data = Crc16Utils.getData(mbuffer);
            byte[] crc = {data[data.length - 1], data[data.length - 2]};
            command[0] = (byte) 0xFE;
            command[1] = (byte) 0xE4;
            command[2] = (byte) (mbuffer.length >> 16) ;
            command[3] = (byte) (mbuffer.length >> 8) ;
            command[4] = (byte) (mbuffer.length & 0xFF) ;
            command[5] = crc[0];
            command[6] = crc[1];
            int sum = command[0] + command[1] + command[2] + command[3]
                    + command[4] + command[5]+ command[6];
            command[7] = (byte) (sum & 0xFF);


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return writeControllerOTAIdentfy(command);

    }

    /**
     * The 4-second reply timeout starts even when the write was refused.
     */
    public boolean queryControllerVersion() {
        boolean written = writeControllerOTAIdentfy(new byte[]{});
        querSendMile = System.currentTimeMillis();
        mHandler.sendEmptyMessage(ACTION_QUERYSEND);
        return written;

    }

    /**
     * Replies come back as 0xE0 frames, of which every second one reaches
     * onConnectControllerSuccess.
     */
    public boolean connectController() {
        return writeControllerOTAIdentfy(new byte[]{});
    }

    /**
     * The result arrives as an 0xE2 or 0xE1 frame and reaches onDeleteRom.
     */
    public boolean deleteRom() {
        return writeControllerOTAIdentfy(new byte[]{});
    }

    /**
     * 启动控制器OTA升级流程
     *
     * @param file OTA升级文件
     */
    public void startControllerOTA(File file) {
        // Needs the connection to be up; packets then go out one at a time as replies arrive.
        startControllerOTAProgram(file);
    }

    /**
     * 检测连接密码
     *
     * @param c1 密码位
     * @param c2 密码位
     * @param c3 密码位
     * @param c4 密码位
     * @param c5 密码位
     * @return 命令是否写入成功
     */
    public boolean checkConnectPassword(char c1, char c2, char c3, char c4, char c5) {
        random = new Random().nextInt(251) + 2;// 2-252 随机写入
        byte[] command = new byte[7];
        command[0] = 6;
        command[1] = (byte) random;
        command[2] = (byte) c1;
        command[3] = (byte) c2;
        command[4] = (byte) c3;
        command[5] = (byte) c4;
        command[6] = (byte) c5;
        byte[] frame = {(byte) 0xFE, (byte) 0xF5, 02, 06, (byte) random, command[2], command[3], command[4], command[5], command[6], check(command), (byte) 0xEF};
        // The timeout is armed before the write, so a refused write still ends in
        // onCheckPassword(1, false) after about 4 to 8 s.
        checkConnectPasswordTime = System.currentTimeMillis();
        mHandler.sendEmptyMessage(ACTION_CHECK);
        return writeCheckConnectPassword(frame);
    }


    /**
     * Byte addition wraps modulo 256, so the result is the low 8 bits of the sum.
     */
    byte check(byte... bytes) {
        byte sum = 0;
        for (int index = 0; index < bytes.length; index++) {
            sum += bytes[index];
        }
        return sum;
    }


    /**
     * 监听器接口
     *
     * @param listener
     */
    public void setBluetoothOTAListener(BluetoothOTAListener listener) {
        this.mBluetoothOTAListener = listener;
    }

    /**
     * 是否正在进行OTA升级
     *
     * @return true升级中 false正常状态
     */
    public boolean isProgramming() {
        return mProgramming;
    }

    public boolean isDown() {
        return isOTADone;
    }

    /**
     * 清理控制器OTA缓存
     */
    public void cleanControllerOTAcache() {
        errorTime = 0;
        tryTime = 0;
        isSend = false;
        packNum = 0;
    }

}
