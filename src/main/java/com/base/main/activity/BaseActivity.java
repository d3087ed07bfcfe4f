package com.base.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drasalin.hiboy.dialog.Dialog_LoadingDefault;

/**
 * Base of every screen: builds the page through init and keeps BaseActivityManager's list.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    private Dialog_LoadingDefault mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the manager's list holds only screens
        // between those two calls.
        BaseActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed here so closeAllActivity and closeOtherActivity never reach a destroyed screen.
        BaseActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Sets the layout, then runs initView, setActionBar, setListener and initData in that order.
     */
    protected void init(Activity activity, int layoutId) {
        // Set before the hooks run, so initView and the later hooks can use mContext.
        mContext = activity;
        setContentView(layoutId);
        // Built here on the main thread: worker-thread callbacks only dismiss it.
        getLoading();
        initView();
        setActionBar();
        setListener();
        initData();
    }

    protected abstract void initView();

    protected abstract void setActionBar();

    protected abstract void setListener();

    protected abstract void initData();

    public void alert(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void alert(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public Dialog_LoadingDefault getLoading() {
        if (mLoading == null) {
            // Built once per screen; every later call returns the same dialog.
            mLoading = new Dialog_LoadingDefault(this);
        }
        return mLoading;
    }

    public void startNewActivity(Intent intent, Class<?> cls) {
        // The intent's target is replaced by cls; its extras and flags go along unchanged.
        intent.setClass(this, cls);
        startActivity(intent);
    }

    public String getStr(int resId) {
        return getString(resId);
    }

    public Context getContext() {
        return this;
    }

    public Activity getCurrentActivity() {
        return this;
    }

    /**
     * Finishes even where a subclass's finish() holds the screen open.
     */
    public void forceFinish() {
        super.finish();
    }

}
