package com.lannerix.service;

/**
 * Callbacks shared by the scooter link and the firmware update flow: scan results and the state of
 * the connection.
 */
public interface BluetoothLibListener {
	/**
	 * A named device was seen by the scan; each address is reported once until the scan cache is
	 * cleaned.
	 */
	void leScanListener(String address, String name);

	/**
	 * The device is connected and its notifications are on.
	 */
	void connectListener(String address, String name);

	/**
	 * A connected device went away.
	 */
	void disconnectListener(String address, String name);

	/**
	 * A connected device timed out (GATT status 8), for example because it was switched off.
	 */
	void deviceClose(String address, String name);

	/**
	 * The connection could not be made; status is the GATT status.
	 */
	void connectFailListener(int status, String address);

	/**
	 * A frame came in that could not be read.
	 */
	void onUnknownError();
}
