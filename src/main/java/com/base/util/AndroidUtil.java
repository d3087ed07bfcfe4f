package com.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.base.main.sys.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Permission, language, time-pattern and input helpers.
 */
public class AndroidUtil {

    /**
     * Request code used by checkLocation(Activity); the result arrives in
     * onRequestPermissionsResult with 1000.
     */
    private static final int REQUEST_LOCATION = 1000;

    public static boolean checkLocation(Activity activity) {
        return checkLocation(activity, REQUEST_LOCATION);
    }

    /**
     * Location, and from Android 12 the nearby-devices (Bluetooth scan/connect) permissions too.
     */
    public static boolean checkLocation(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Four permissions from Android 12 on; true only when every one is held.
            return check(activity, requestCode, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT);
        }
        return check(activity, requestCode, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean checkCamera(Activity activity, int requestCode) {
        return check(activity, requestCode, Manifest.permission.CAMERA);
    }

    /**
     * From Android 11 the write permission is never granted; shared storage is used without it.
     */
    public static boolean checkStorage(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        return check(activity, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when every permission is held; otherwise asks for the missing ones with requestCode.
     */
    private static boolean check(Activity activity, int requestCode, String... permissions) {
        // Only the missing permissions are requested.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // A false return means the request was started; the answer comes later in
        // onRequestPermissionsResult with requestCode.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static boolean checkLanguageCN(Context context) {
        // Reads the first locale of the context's resources, which can differ from the
        // Locale.getDefault used by getSystemLanguage.
        return "zh".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Time-of-day pattern following the system 12/24-hour setting.
     */
    public static String getPointInTime() {
        // Needs BaseApplication.init to have run. The same moment shows as "14:05" on 24-hour and
        // "02:05 PM" otherwise.
        return DateFormat.is24HourFormat(BaseApplication.applicationContext) ? "HH:mm" : "hh:mm a";
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Puts the cursor after the last character.
     */
    public static void lastEditText(EditText editText) {
        // The index is the text length, so empty text puts the cursor at 0.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Shows the soft keyboard when the activity's window takes focus; adjustMode is a
     * WindowManager.LayoutParams SOFT_INPUT_ADJUST_* value, 0 for none.
     */
    public static void showInput(Context context, int adjustMode) {
        ((Activity) context).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | adjustMode);
    }

}
