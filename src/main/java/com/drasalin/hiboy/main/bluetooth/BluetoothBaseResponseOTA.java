/*
 * Logs each event of the firmware-update listener: scanning and connection changes, transfer
 * statistics, progress, completion or failure, version replies, password checks, controller
 * connection and ROM deletion. Each callback writes one warning line and changes no state.
 */
package com.drasalin.hiboy.main.bluetooth;

import com.base.main.sys.Console;
import com.lannerix.service.BluetoothOTAListener;

/**
 * 蓝牙信息回调
 */
public class BluetoothBaseResponseOTA implements BluetoothOTAListener {
    private final String TAG = "蓝牙回调";
    /**
     * Here the name comes before the address, whereas BluetoothBaseResponse receives the address
     * first.
     */
    @Override
    public void leScanListener(final String deviceName, final String address) {
        Console.logWarn(TAG,"leScanListener:" + deviceName + " | " + address);

    }


    @Override
    public void disconnectListener(String device_name, String address) {
        Console.logWarn(TAG,"disconnectListener:" + device_name + " | " + address);
    }

    @Override
    public void deviceClose(String deviceName, String address) {
        Console.logWarn(TAG,"deviceClose:" + deviceName + " | " + address);
    }

    /**
     * Unlike the other connection callbacks in this class, this one receives the address first.
     */
    @Override
    public void connectListener(String address, String name) {
        Console.logWarn(TAG,"connectListener:" + address + " | " + name);
    }

    @Override
    public void connectFailListener(int status, String address) {
        Console.logWarn(TAG,"connectFailListener:" + address + " | " + status);
    }


    @Override
    public void onUnknownError() {
        Console.logWarn(TAG,"onUnknownError");
    }

    @Override
    public void displayStats(int totalSize, int currentSize, long percent, int speed) {
        // The four values are logged without labels in parameter order, so 1000 total, 250
        // current, 25 percent and speed 12 appear as 1000 | 250 | 25 | 12.
        Console.logWarn(TAG,totalSize + " | " + currentSize + " | " + percent + " | " + speed);
    }

    @Override
    public void otaFinish() {
        Console.logWarn(TAG,"otaFinish");
    }

    @Override
    public void otaFail(String message) {
        Console.logWarn(TAG,"otaFail:" + message);
    }

    @Override
    public void progress(short progress) {
        Console.logWarn(TAG,"progress: " + progress);
    }



    @Override
    public void queryVersion(String deviceVersion,String productVersion) {
        // The two versions are joined with no separator, so A1 and B2 log as version: A1B2.
        Console.logWarn(TAG,"version: " + deviceVersion + productVersion);
    }


    @Override
    public void onCheckPassword(int result,boolean isValidate) {
        Console.logWarn(TAG,"checkPassword: " + result + "|" + isValidate);
    }

    @Override
    public void onConnectControllerSuccess() {
        Console.logWarn(TAG,"onConnectControllerSuccess: success");
    }

    @Override
    public void onDeleteRom(int result, boolean isDeleted) {
        Console.logWarn(TAG,"onDeleteRom: " + result + "|" + isDeleted);
    }

}
