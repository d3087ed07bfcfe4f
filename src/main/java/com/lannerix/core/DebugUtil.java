package com.lannerix.core;

import android.util.Log;

/**
 * Writes the Bluetooth code's trace to the Android log.
 */
public class DebugUtil {

    public static void print(String tag, String msg) {
        // Debug level, used for hex dumps of raw frames; printInfo carries connection states.
        Log.d(tag, msg);
    }

    public static void printInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
