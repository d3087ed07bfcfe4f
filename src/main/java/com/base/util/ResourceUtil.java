/*
 * Reads colours and drawables through the context stored by BaseApplication.init and launches the
 * system crop screen for a photo. startPhotoZoom returns the output path at once, but the cropped
 * file exists only after the result for requestCode comes back, so callers keep the path until
 * then.
 */
package com.base.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.base.main.sys.BaseApplication;

import java.io.File;

/**
 * Resource look-ups and the photo crop step.
 */
public class ResourceUtil {

    public static int getColor(int resId) {
        // Needs BaseApplication.init to have run first; with a null applicationContext this call
        // throws.
        return ContextCompat.getColor(BaseApplication.applicationContext, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(BaseApplication.applicationContext, resId);
    }

    public static Uri filePath2Uri(String filePath) {
        return Uri.fromFile(new File(filePath));
    }

    /**
     * Starts the system crop screen on uri (square, 300 x 300) for requestCode and returns the
     * path of the file the cropped picture is written to.
     */
    public static String startPhotoZoom(Activity activity, Uri uri, int requestCode) {
        // A millisecond timestamp in the name keeps successive crops from overwriting each other
        // in the app's external cache.
        File file = new File(activity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data false the crop screen writes the picture to EXTRA_OUTPUT instead of
        // putting a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, filePath2Uri(file.getAbsolutePath()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
        return file.getAbsolutePath();
    }

}
