/*
 * Gives the app one shared object that forwards Bluetooth adapter, scan, connection, password,
 * device-setting and control requests to a JYDBluetoothCore. Each public method after getInstance
 * passes its arguments straight to the core and returns the core's result, so the meaning of each
 * call and return value comes from that class. The first getInstance call creates the facade and
 * its core, and later calls reuse them.
 */
package com.lannerix.service;

import android.app.Activity;
import android.content.Context;

import com.lannerix.bean.HiboyDeviceState;
import com.lannerix.core.JYDBluetoothCore;

public class BluetoothService {

    /**
     * Set lazily by getInstance and never reset here.
     */
    private static BluetoothService bluetoothService = null;
	private JYDBluetoothCore bluetoothCore = null;
	private BluetoothService(Context context ){
		super();
		// Only the context passed on the first getInstance call reaches the core; contexts passed
		// on later calls are ignored.
		bluetoothCore = JYDBluetoothCore.getInstance(context);
	}
	public static BluetoothService getInstance(Context context){
		if(bluetoothService==null){
			bluetoothService = new BluetoothService(context );
		}
		return bluetoothService;
	}
	
    public boolean isBluetoothOpen() {
    	return bluetoothCore.isBluetoothOpen();
    }

    public void openBluetooth(Activity activity,int requestCode) {
    	bluetoothCore.openBluetooth(activity,requestCode);
    }
    
    public void startLeScan(BluetoothResponsesListener listener) {
    	// Unlike the separate cleanScanCache method, this clears the cache right after the scan is
    	// started, each time a scan begins.
    	bluetoothCore.startLeScan(listener);
		bluetoothCore.cleanScanCache();
    }
    public void setBtListener(BluetoothResponsesListener listener) {
		bluetoothCore.setBtListener(listener);
	}

	public void cleanScanCache(){
		bluetoothCore.cleanScanCache();

	}
    public void stopLeScan() {
     	 bluetoothCore.stopLeScan();
     }
     
     public void disconnect() {
    	 bluetoothCore.disconnect();
     }
     
     public void stopScanAndDisconnect() {
    	 bluetoothCore.stopScanAndDisconnect();
     }
     
     public boolean isConnect() {
    	return bluetoothCore.isConnect();
     }
     
     public boolean connect(String macAddress) {
    	 return bluetoothCore.connect(macAddress);
     }     

	 public void setHiboyDeviceState(HiboyDeviceState deviceSate)
	 {
		 bluetoothCore.setHiboyDeviceState(deviceSate);
	 }

    public boolean checkPassword(char c1, char c2, char c3, char c4, char c5) {
    	return bluetoothCore.checkPassword(c1,c2,c3,c4,c5);
    }
    
    public boolean setPassword(int channelFlag,int password1, int password2, int password3,
			int password4,int password5) {
    	// channelFlag goes first, ahead of the five password values, in the same order as this
    	// method's parameters.
    	return bluetoothCore.setPassword(channelFlag,password1, password2, password3, password4, password5);
    }
    
	public boolean resetPassword() {
		return bluetoothCore.resetPassword();
	}

    public boolean setButton(boolean lock, boolean unit, boolean zeroStart,
                             boolean constantSpeed, boolean atmosphereLight, boolean startLight, int mode,
                             int maxSpeed1, int maxSpeed2, int maxSpeed3, int maxSpeed4, boolean JLCar) {
        // Arguments are passed to the core in exactly the declared order, so a change to the
        // parameter order here or in the core must be made in both.
        return bluetoothCore.setButton(lock, unit, zeroStart, constantSpeed, atmosphereLight, startLight, mode,maxSpeed1,maxSpeed2,maxSpeed3,maxSpeed4,JLCar);
    }

    public boolean setButton2(boolean lock, boolean unit, int sound, boolean endLight0, boolean startLight, int mode, int unused1, int unused2, int unused3, int sensetive, int angle, int twoWheel, int lightColor, int sportModeSet) {
        return bluetoothCore.setButton2(lock,unit,sound,endLight0,startLight,mode,unused1,unused2, unused3, sensetive, angle,  twoWheel, lightColor,  sportModeSet);
    }

    public boolean fingerLock(boolean isLock) {
    	return bluetoothCore.fingerLock(isLock);
    }
    
    public boolean sendPing() {
		return bluetoothCore.sendPing();
	}
    
    public boolean phControl(int x,int y) {
    	return bluetoothCore.phControl(x,y);
    }
    
	public boolean resetDevice() {
		return bluetoothCore.resetDevice();
	}

	public boolean test() {
		return bluetoothCore.test();
	}

	public boolean sendMac( int number, int type){

		return bluetoothCore.sendMac(number,type);
	}
}
