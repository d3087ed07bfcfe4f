package com.base.util;

import android.os.Environment;

/**
 * File locations.
 */
public class FileUtils {

    /**
     * The shared storage root, ending with a slash.
     */
    public static String getSDPath() {
        // The trailing slash lets callers append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

}
