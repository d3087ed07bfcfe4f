/*
 * Wraps the firmware-update Bluetooth service behind one lazily created instance, so screens share
 * a single service. Callers pass through checkPermissionsAndOpen, directly or via start, which
 * returns true only when the location check passes and Bluetooth is already on; start then begins
 * a scan, and connect installs the listener before connecting. The remaining methods forward
 * update steps (version queries, sending a firmware file, controller connection, ROM deletion,
 * finish commands) to the service and return its result where there is one.
 */
package com.drasalin.hiboy.main.bluetooth;

import android.app.Activity;
import android.os.Handler;

import com.base.main.sys.BaseApplication;
import com.base.main.sys.Console;
import com.base.util.AndroidUtil;
import com.lannerix.service.BluetoothOTA;
import com.lannerix.service.BluetoothOTAListener;

import java.io.File;

/**
 * 蓝牙通用工具
 */
public class BluetoothOTAUtil extends Handler{
    private final String TAG = BluetoothOTAUtil.class.getName();
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BluetoothOTAUtil mBluetoothOTAUtil;

    /**
     * 请求蓝牙权限
     */
    public static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 9998;
    /**
     * Request codes handed to the location check and to the enable-Bluetooth request: 9999 for
     * location, 9998 for Bluetooth, so the two results can be told apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 9999;

    /**
     * Static and assigned only in getInstance, so it is null until that first call and then shared
     * by every use of this class.
     */
    private static BluetoothOTA mBluetoothService;


    private BluetoothOTAUtil() {

    }

    /**
     * 获取实例
     *
     * @return
     */
    public static BluetoothOTAUtil getInstance() {
        if (mBluetoothOTAUtil == null) {
            mBluetoothOTAUtil = new BluetoothOTAUtil();
            // Uses the application context, which lives as long as the process rather than one
            // Activity.
            mBluetoothService = BluetoothOTA.getInstance(BaseApplication.applicationContext);
        }
        return mBluetoothOTAUtil;
    }


    /**
     * 请求蓝牙权限并打开蓝牙
     *
     * @param activity
     * @return
     */
    public boolean checkPermissionsAndOpen(Activity activity) {

        if (!AndroidUtil.checkLocation(activity, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION)) {
            return false;
        }

        // When Bluetooth is off this only asks for it to be turned on and returns false without
        // waiting, so the caller must check again after the user answers.
        if (!mBluetoothService.isBluetoothOpen()) {
            //开启蓝牙
            mBluetoothService.openBluetooth(activity, MY_PERMISSIONS_REQUEST_BLUETOOTH);
            return false;
        }
        return true;
    }



    /**
     * 开始蓝牙扫描
     *
     * @param activity
     * @param listener
     * @return
     */
    public boolean start(Activity activity, BluetoothOTAListener listener) {
        // The scan starts only when both checks pass; otherwise nothing is started and false is
        // returned.
        if (checkPermissionsAndOpen(activity)) {
            Console.log(TAG, "开始扫描");
            //开始扫描蓝牙
            mBluetoothService.startLeScan(listener);
            return true;
        }
        return false;
    }

    /**
     * 获取当前蓝牙服务
     *
     * @return
     */
    public BluetoothOTA getBluetoothService() {
        return mBluetoothService;
    }


    /**
     * 清除扫描缓存
     */
    public void cleanScanCache() {
        mBluetoothService.cleanScanCache();
    }


    /**
     * 是否已经连接上设备
     *
     * @return
     */
    public boolean isConnect() {
        return mBluetoothService.isConnect();
    }


    /**
     * 连接到某个蓝牙设备
     *
     * @param mac
     * @param listener
     */
    public void connect(String mac, BluetoothOTAListener listener) {
        Console.log(TAG, "请求连接到设备:" + mac);

        // The listener is set before connect is issued, so it is in place for the connection's
        // events; this method returns nothing, unlike BluetoothUtil.connect.
        mBluetoothService.setBtListener(listener);
        mBluetoothService.connect(mac);

    }


    /**
     * 停止蓝牙扫描
     */
    public void stopScan() {
        Console.log(TAG, "请求停止扫描蓝牙");
        mBluetoothService.stopLeScan();
    }

    /**
     * 停止蓝牙扫描并断开连接恢复蓝牙到默认状态
     */
    public void stopScanAndDisconnect() {
        Console.log(TAG, "请求停止蓝牙连接&扫描");
        mBluetoothService.stopScanAndDisconnect();
    }


    /**
     * 启动升級程式
     */
    public void startProgram(File file) {
        Console.log(TAG, "开始下载bin");
        mBluetoothService.startOTA(file);
    }

    /**
     * 是否正在升級
     */
    public boolean isProgramming() {
        return  mBluetoothService.isProgramming();
    }

    /**
     * 查询版本信息
     * @return
     */
    public boolean queryVersion() {
       return mBluetoothService.queryVersion();
    }

    /**
     * 查询主控版本信息
     * @return
     */
    public boolean queryControllerVersion() {
        return mBluetoothService.queryControllerVersion();
    }

    /**
     * 是否下載完成
     * @return
     */
    public  boolean isDown() {
       return mBluetoothService.isDown();
    }


    /**
     * 获取文件版本號
     * @return
     */
    public  String getFileVersion(File file) {
       return mBluetoothService.getFileVersion(file);
    }


    /**
     * 需要输入5位数密码
     *
     * @param connectPassword
     * @return
     */
    public boolean checkConnectPassword(String connectPassword) {
        // The password must have at least five characters or charAt throws
        // StringIndexOutOfBoundsException; extra characters are ignored, so 123456 is sent as 1,
        // 2, 3, 4, 5.
        char one = connectPassword.charAt(0);
        char two = connectPassword.charAt(1);
        char three = connectPassword.charAt(2);
        char four = connectPassword.charAt(3);
        char five = connectPassword.charAt(4);
        return mBluetoothService.checkConnectPassword(one, two, three, four, five);
    }

    /**
     * 连接控制器
     * @return
     */
    public boolean connectController() {
        return mBluetoothService.connectController();
    }

    /**
     * 删除rom
     * @return
     */
    public boolean deleteRom(){
        return mBluetoothService.deleteRom();
    }


    /**
     * 启动升級控制器程式
     */
    public void startControllerProgrammer(File file) {
        Console.log(TAG, "开始下载控制器bin");
        mBluetoothService.startControllerOTA(file);
    }


    /**
     * 升級完成指令
     * @return
     */
    public boolean finishControllerOTA(){
       return mBluetoothService.finishControllerOTA();
    }


    /**
     * 升級完成指令
     * @return
     */
    public boolean finishControllerOTA2(){
        return mBluetoothService.finishControllerOTA2();
    }

}
