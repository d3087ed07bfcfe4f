/*
 * Static helpers over the shared BaseActivityManager that count or close tracked activities and
 * send the user to login or the home screen.
 */
package com.drasalin.hiboy.main.activity;

import android.content.Context;
import android.content.Intent;

import com.base.main.activity.BaseActivityManager;
import com.drasalin.hiboy.activity.external.Activity_start;
import com.drasalin.hiboy.activity.home.MainActivity;
import com.drasalin.hiboy.main.app.MyBaseApplication;
import com.drasalin.hiboy.main.data.DataManager;

/**
 * 类描述：Activity管理器
 */
public class MyActivityManager {

    public static int getActivitySize() {
        return BaseActivityManager.getInstance().getActivityList().size();
    }

    /**
     * 结束所有Activity
     */
    public static void closeAllActivity() {
        BaseActivityManager.getInstance().closeAllActivity();
    }

    /**
     * 转入登录页面
     */
    public static void goLogin() {
        BaseActivityManager.getInstance().closeOtherActivity(Activity_start.class);
        DataManager.logout();
    }

    public static void goVerify() {

    }

    /**
     * 转进主页面
     */
    public static void startHomeActivity() {
        startHomeActivity(true);
    }

    /**
     * 转进主页面
     */
    public static void startHomeActivity(Boolean needCloseOtherActivity) {
        // The Boolean is unboxed here, so null throws; the no-argument overload passes true.
        if (needCloseOtherActivity) {
            BaseActivityManager.getInstance().closeAllActivity();
        }
        // The application context is used because every activity may just have been closed;
        // starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        Context context = MyBaseApplication.getInstance();
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
