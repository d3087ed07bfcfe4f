/*
 * Makes both alert overloads of activities built on this class forward to the application, so
 * toasts go through its one shared handler.
 */
package com.drasalin.hiboy.main.activity;

import com.base.main.activity.BaseActivity;
import com.drasalin.hiboy.main.app.MyBaseApplication;

/**
 * 类描述：activity基类
 */
public abstract class MyBaseActivity extends BaseActivity {
    /**
     * toasted提示
     */
    @Override
    public void alert(int resId) {
        MyBaseApplication.getInstance().alert(resId);
    }

    /**
     * toasted提示
     */
    @Override
    public void alert(String str) {
        MyBaseApplication.getInstance().alert(str);
    }

}
