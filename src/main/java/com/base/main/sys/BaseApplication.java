/*
 * Keeps the application context in a static field for helpers that have no context of their own,
 * starts Universal Image Loader with its default configuration, and shows one toast at a time.
 * init must run before those helpers or alert are used, since they read applicationContext.
 */
package com.base.main.sys;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base application: keeps the application context and sets up the image loader.
 */
public class BaseApplication extends Application {

    public static Context applicationContext;

    private Toast toast;

    public void init(Context context) {
        applicationContext = context;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    public void alert(Integer resId) {
        // Cancels the previous toast first, so quick alerts replace each other instead of
        // queueing.
        removeAlert();
        toast = Toast.makeText(applicationContext, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void alert(String str) {
        removeAlert();
        toast = Toast.makeText(applicationContext, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void removeAlert() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
