/*
 * Shows a splash layout and, after a two-second delay posted in initData, opens Activity_Login and
 * finishes itself so the splash is not kept behind the login screen.
 */
package com.drasalin.hiboy.activity.external;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drasalin.hiboy.R;
import com.drasalin.hiboy.main.activity.MyBaseActivity;

public class Activity_start extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this,R.layout.activity_start);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // After 2000 ms ACTION_END opens Activity_Login; leaving this screen early removes it.
        mHandler.sendEmptyMessageDelayed(ACTION_END, 2000);
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    protected void setListener() {

    }

    private final int ACTION_END=0;

    /**
     * Reacts only to ACTION_END; any other message is handed to the superclass and otherwise
     * ignored.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==ACTION_END){
                startNewActivity(new Intent(), Activity_Login.class);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(ACTION_END);
    }

}
