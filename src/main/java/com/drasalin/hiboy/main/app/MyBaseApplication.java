/*
 * Holds the app-wide singleton, records the activity started most recently and shows alerts
 * through one reused custom toast view. alert and removeAlert only post messages to mHandler. Its
 * handleMessage builds and shows a bottom-placed toast for what 1, replacing any visible one, and
 * cancels it for what 2. The toast view lives in the nested AppHelp class.
 */
package com.drasalin.hiboy.main.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.main.sys.BaseApplication;
import com.base.util.AndroidUtil;
import com.base.util.DensityUtil;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.main.data.DataManager;

import java.util.Date;

/**
 * 类描述：全局的application
 */
public class MyBaseApplication extends BaseApplication {

    private static MyBaseApplication myBaseApplication;
    private Activity activityOld;
    int leftTime = 10;
    Date leftDate = null;

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
        // Must be set before any toast is built, since AppHelp's static initializers read this
        // field.
        myBaseApplication = this;
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        DataManager.init();
    }

    public static MyBaseApplication getInstance() {
        return myBaseApplication;
    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        super.onTerminate();
    }

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks
            = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Both branches just store the activity, so activityOld always ends up as the one
            // started last.
            if (activityOld == null) {
                activityOld = activity;
            } else if (activityOld != activity) {
                activityOld = activity;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * toasted提示
     */
    @Override
    public synchronized void alert(Integer resId) {
        // Posting lets alerts come from any thread: mHandler was built without a Looper argument
        // while the application was created, so handleMessage runs on the main thread.
        Message msg = new Message();
        msg.obj = resId;
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * toasted提示
     */
    @Override
    public synchronized void alert(String str) {
        Message msg = new Message();
        msg.obj = str;
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    @Override
    public synchronized void removeAlert() {
        Message msg = new Message();
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // An alert(Integer) given null arrives here and is dropped without a toast.
                if (msg.obj == null)
                    return;
                // Cancelling the old toast first makes a new alert replace the one on screen
                // instead of queuing behind it.
                if (AppHelp.toastStart != null)
                    AppHelp.toastStart.cancel();
                AppHelp.toastStart = new Toast(myBaseApplication);
                AppHelp.toastStart.setGravity(Gravity.BOTTOM, 0, DensityUtil.dip2px(myBaseApplication, 60));
                AppHelp.toastStart.setDuration(Toast.LENGTH_SHORT);
                // Every toast shares the single rootView and mTextView, so the text set below is
                // what this toast shows.
                AppHelp.toastStart.setView(AppHelp.rootView);
                if (msg.obj instanceof Integer)
                    AppHelp.mTextView.setText((Integer) msg.obj);
                if (msg.obj instanceof String)
                    AppHelp.mTextView.setText(msg.obj.toString());

                AppHelp.toastStart.show();
            } else if (msg.what == 2) {
                if (AppHelp.toastStart != null)
                    AppHelp.toastStart.cancel();
            }
        }
    };

    /**
     * These static fields initialise on first access, in handleMessage, so myBaseApplication must
     * already be set then.
     */
    static class AppHelp {
        static Toast toastStart;
        static View rootView = LayoutInflater.from(myBaseApplication).inflate(R.layout.toast_layout, null);
        static TextView mTextView = rootView.findViewById(R.id.message);
        static boolean able = AndroidUtil.isNotificationEnabled(myBaseApplication);
    }

}
