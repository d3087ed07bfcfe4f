/*
 * Wraps the main Bluetooth service behind one lazily created instance for scanning, connecting,
 * password checks and device commands such as button settings, fingerprint lock, ping, control
 * input, reset and MAC sending. Access follows the same gate as BluetoothOTAUtil:
 * checkPermissionsAndOpen must return true before start begins a scan. Scanning and connection
 * state are plain fields that callers set themselves rather than values read from the service, and
 * setButton keeps a timestamp to drop repeated presses. Most command methods return the service's
 * boolean unchanged.
 */
package com.drasalin.hiboy.main.bluetooth;

import android.app.Activity;
import android.os.Handler;

import com.base.main.sys.BaseApplication;
import com.base.main.sys.Console;
import com.base.util.AndroidUtil;
import com.lannerix.bean.HiboyDeviceState;
import com.lannerix.service.BluetoothResponsesListener;
import com.lannerix.service.BluetoothService;

/**
 * 蓝牙通用工具
 */
public class BluetoothUtil extends Handler {
    private final String TAG = BluetoothUtil.class.getName();
    private static BluetoothUtil mBluetoothUtil;

    /**
     * 請求藍牙權限
     */
    public static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 9998;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 9999;

    /**
     * Static and assigned only in getInstance, so it is null until the first call.
     */
    private static BluetoothService mBluetoothService;

    private BluetoothUtil() {
    }

    /**
     * 獲取實例
     *
     * @return
     */
    public static BluetoothUtil getInstance() {
        if (mBluetoothUtil == null) {
            mBluetoothUtil = new BluetoothUtil();
            mBluetoothService = BluetoothService.getInstance(BaseApplication.applicationContext);
        }
        return mBluetoothUtil;
    }


    /**
     * 請求藍牙權限並打開藍牙
     *
     * @param activity
     * @return
     */
    public boolean checkPermissionsAndOpen(Activity activity) {

        if (!AndroidUtil.checkLocation(activity, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION)) {
            return false;
        }

        // Returns false after only requesting that Bluetooth be turned on; the caller must retry
        // once it is on.
        if (!mBluetoothService.isBluetoothOpen()) {
            //開啟藍牙
            mBluetoothService.openBluetooth(activity, MY_PERMISSIONS_REQUEST_BLUETOOTH);
            return false;
        }
        return true;
    }

    /**
     * 開始藍牙掃描
     *
     * @param activity
     * @param listener
     * @return
     */
    public boolean start(Activity activity, BluetoothBaseResponse listener) {
        // A BluetoothBaseResponse argument selects this overload as the more specific type, so
        // such calls do not go through the synchronized version below.
        if (checkPermissionsAndOpen(activity)) {
            Console.log(TAG, "开始扫描");
            //開始掃描藍牙
            mBluetoothService.startLeScan(listener);
            return true;
        }
        return false;
    }

    /**
     * 開始藍牙掃描
     *
     * @param activity
     * @param listener
     * @return
     */
    public synchronized boolean start(Activity activity, BluetoothResponsesListener listener) {
        // Synchronized on the instance, so two calls through this overload cannot run the checks
        // and start scans at the same time.
        if (checkPermissionsAndOpen(activity)) {
            Console.log(TAG, "开始扫描");
            //開始掃描藍牙
            mBluetoothService.startLeScan(listener);
            return true;
        }
        return false;
    }

    /**
     * 獲取當前藍牙服務
     *
     * @return
     */
    public BluetoothService getBluetoothService() {
        return mBluetoothService;
    }


    /**
     * 清除掃描緩存
     */
    public void cleanScanCache() {
        mBluetoothService.cleanScanCache();
    }


    /**
     * 連接到某個藍牙設備
     *
     * @param mac
     * @param listener
     * @return
     */
    public boolean connect(String mac, BluetoothResponsesListener listener) {
        Console.log(TAG, "请求连接到设备:" + mac);

        // The listener is set before connecting so it is in place for the connection's events; the
        // service's connect result is returned.
        mBluetoothService.setBtListener(listener);
        return mBluetoothService.connect(mac);

    }


    /**
     * 停止藍牙掃描
     */
    public void stopScan() {
        Console.log(TAG, "请求停止扫描蓝牙");
        mBluetoothService.stopLeScan();
    }

    /**
     * 停止藍牙掃描並斷開連接恢復藍牙到默認狀態
     */
    public void stopScanAndDisconnect() {
        Console.log(TAG, "请求停止蓝牙连接&扫描");
        //斷開連接恢復藍牙到默認狀態
        mBluetoothService.stopScanAndDisconnect();
    }

    /**
     * 是否正在掃描
     */
    private boolean isScan;

    /**
     * Only setScan changes this flag; it starts false and reflects whatever the caller last
     * reported.
     */
    public boolean isScan() {
        return isScan;
    }

    public void setScan(boolean scan) {
        isScan = scan;
    }


    /**
     * 需要輸入5位數密碼
     *
     * @param connectPassword
     * @return
     */
    public boolean checkPassword(String connectPassword) {
        // Needs at least five characters or charAt throws StringIndexOutOfBoundsException; 12345
        // is sent as the characters 1 through 5, and anything after the fifth is ignored.
        char one = connectPassword.charAt(0);
        char two = connectPassword.charAt(1);
        char three = connectPassword.charAt(2);
        char four = connectPassword.charAt(3);
        char five = connectPassword.charAt(4);
        return mBluetoothService.checkPassword(one, two, three, four, five);
    }

    /**
     * 設置密碼
     *
     * @param password 6位數密碼
     * @return
     */
    @Deprecated
    public boolean setPassword(String password) {
        // Each of the first six characters is parsed as its own digit, so 123456 becomes 1, 2, 3,
        // 4, 5, 6; fewer than six characters throws StringIndexOutOfBoundsException and a
        // non-digit throws NumberFormatException.
        return mBluetoothService.setPassword(Integer.parseInt(password.substring(0, 1)), Integer.parseInt(password.substring(1, 2)), Integer.parseInt(password.substring(2, 3)), Integer.parseInt(password.substring(3, 4)), Integer.parseInt(password.substring(4, 5)), Integer.parseInt(password.substring(5, 6)));
    }

    /**
     * 重置密碼
     *
     * @return
     */
    @Deprecated
    public boolean resetPassword() {
        return mBluetoothService.resetPassword();
    }

    /**
     * 是否已經連接上設備
     *
     * @return
     */
    private boolean isConnect;

    /**
     * Reads the local flag, unlike BluetoothOTAUtil.isConnect which asks the service; it stays
     * false until setConnect(true) is called.
     */
    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    /**
     * 設置當前状態
     *
     * @param deviceState
     * @return
     */
    public void setHiboyDeviceState(HiboyDeviceState deviceState) {
        mBluetoothService.setHiboyDeviceState(deviceState);
    }

    /**
     * 按鈕防抖
     */
    long lastClickTime;

    /**
     * 設置按鈕
     *
     * @param hdp
     * @param type  1=使用setButton2，其他=使用setButton
     * @return
     */
    public boolean setButton(HiboyDeviceState hdp, int type) {
        // Calls less than 300 ms after the last accepted one return false without sending and
        // without moving the timestamp: after one accepted at 1000 ms, a call at 1200 ms is
        // dropped and one at 1300 ms goes through. The field starts at 0, so the first call always
        // passes.
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 300) {
            return false;
        }
        lastClickTime = curClickTime;

        if (type == 1) {
            // Type 1 sends the setButton2 field set, with 0 in the three positions between mode
            // and sensitivity; any other type sends the setButton set, which includes the four
            // max-speed values.
            return mBluetoothService.setButton2(hdp.getElectronicMachineryLock(), hdp.getUnit(), hdp.getSound(), hdp.getEndLight0(), hdp.getStartLight(), hdp.getMode(), 0,0,0,hdp.getSensetive(),hdp.getAngle(),hdp.getTwoWheel(),hdp.getLightColor(),hdp.getSportModeSet());
        } else {
            return mBluetoothService.setButton(hdp.getElectronicMachineryLock(), hdp.getUnit(), hdp.getZeroStart(), hdp.getConstantSpeed(), hdp.getAtmosphereLight(), hdp.getStartLight(), hdp.getMode(), hdp.getMaxSpeed1(), hdp.getMaxSpeed2(), hdp.getMaxSpeed3(), hdp.getMaxSpeed4(),hdp.getJLCar());
        }
    }


    /**
     * 指紋解鎖開鎖
     *
     * @param isLock
     * @return
     */
    public boolean fingerLock(boolean isLock) {
        return mBluetoothService.fingerLock(isLock);
    }


    /**
     * 發送ping指令
     *
     * @return
     */
    public boolean sendPing() {
        return mBluetoothService.sendPing();

    }

    /**
     * 發送phControl指令
     *
     * @return
     */
    public boolean phControl(int x, int y) {
        return mBluetoothService.phControl(x, y);
    }


    /**
     * 重置設備
     *
     * @return
     */
    public boolean resetDevice() {
        return mBluetoothService.resetDevice();
    }

    /**
     * 發送測試指令
     *
     * @return
     */
    public boolean test() {
        return mBluetoothService.test();
    }

    /**
     * 發送mac
     *
     * @return
     */
    public boolean sendMac(int number,int type) {
        return mBluetoothService.sendMac(number, type);
    }


}
