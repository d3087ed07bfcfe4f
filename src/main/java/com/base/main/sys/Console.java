/*
 * Debug and warning logging through android.util.Log; String.valueOf turns a null message into the
 * text "null" before it reaches Log.
 */
package com.base.main.sys;

import android.util.Log;

/**
 * Log helper over android.util.Log.
 */
public class Console {

    private static final String TAG = "Console";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logSplit() {
        // Prints a divider under the default tag to set groups of output apart.
        Log.d(TAG, "------------------------------------------------------------");
    }

}
