/*
 * Receives every event of the Bluetooth responses listener (scan hits, connection changes,
 * failures, fingerprint and password results) and only writes each one to the warning log under
 * one shared tag, taking no other action. BluetoothUtil has a start overload that accepts this
 * type directly, so it can serve as a listener when nothing beyond logging is needed.
 */
package com.drasalin.hiboy.main.bluetooth;

import com.base.main.sys.Console;
import com.lannerix.service.BluetoothResponsesListener;

/**
 * 蓝牙信息回调
 */
public class BluetoothBaseResponse implements BluetoothResponsesListener {
    /**
     * Shared by all callbacks, so every line from this listener can be filtered by one tag; the
     * OTA listener uses the same text.
     */
    private final String TAG = "蓝牙回调";
    @Override
    public void leScanListener(String address, String name) {
        Console.logWarn(TAG,"leScanListener:" + address + " | " + name);
    }


    @Override
    public void disconnectListener(String address, String name) {
        Console.logWarn(TAG,"disconnectListener:" + address + " | " + name);
    }

    @Override
    public void deviceClose(String address, String name) {
        Console.logWarn(TAG,"deviceClose:" + address + " | " + name);
    }

    @Override
    public void connectListener(String address, String name) {
        Console.logWarn(TAG,"connectListener:" + address + " | " + name);
    }

    /**
     * Logs the address before the status, the reverse of the parameter order.
     */
    @Override
    public void connectFailListener(int status, String address) {
        Console.logWarn(TAG,"connectFailListener:" + address + " | " + status);
    }


    @Override
    public void onUnknownError() {
        Console.logWarn(TAG,"onUnknownError");
    }

    @Override
    public void onDeleteFingerprint(int channelFlag) {
        Console.logWarn(TAG,"onDeleteFingerprint:" + channelFlag);
    }

    @Override
    public void onQueryFingerprint(int channelFlag, int[] data) {
        Console.logWarn(TAG,"onQueryFingerprint:" + channelFlag + " | " + data);
    }

    @Override
    public void onDeviceState(int[] datas) {
        Console.logWarn(TAG,"onDeviceState:");
    }

    @Override
    public void onPassword(int type, String value) {
        Console.logWarn(TAG,"onPassword:" + type + " | " + value);
    }

    @Override
    public void onResetPassword(int type, String value) {
        Console.logWarn(TAG,"onResetPassword:" + type + " | " + value);
    }

    @Override
    public void onCheckPassword(int type, boolean isSuccess) {
        Console.logWarn(TAG,"onCheckPassword:" + type + " | " + isSuccess);
    }

    @Override
    public void onHasFinger(int type, boolean hasFinger) {
        Console.logWarn(TAG,"onHasFinger:" + type + " | " + hasFinger);
    }


    /**
     * finishType is a boxed Integer; if it is null, string concatenation writes the word null
     * rather than failing.
     */
    @Override
    public void onSetFingerprint(int type, Integer finishType) {
        Console.logWarn(TAG,"onSetFingerprint:" + type + " | " + finishType);
    }

    /**
     * Logged as channelFlag==>isFirstFrame/count, for example "3==>true/5".
     */
    @Override
    public void onProgressFingerprint(int channelFlag, boolean isFirstFrame, int count) {
        Console.logWarn(TAG,"onProgressFingerprint:" + channelFlag + "==>" + isFirstFrame + "/" + count);
    }


}
