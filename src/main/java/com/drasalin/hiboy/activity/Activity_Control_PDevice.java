/*
 * Drives a Bluetooth-connected device from on-screen direction pads by sending phControl value
 * pairs through a Handler on the main thread. A press on a direction image queues that direction's
 * message, and the handler resends its pair every 50 ms. Lifting off, the stop image, the back
 * button, the back key or destroying the screen queues the stop message instead, which sends the
 * centred pair until enough sends succeed. Each handled message first clears every pending
 * message, so the newest command replaces whatever repeat or stop was waiting.
 */
package com.drasalin.hiboy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.drasalin.hiboy.R;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.bluetooth.BluetoothUtil;

public class Activity_Control_PDevice extends MyBaseActivity {

    View btnBack;
    ImageView imageForward, imageBack, imageLeft, imageRight, imageStop;
    /**
     * Shared singleton; every command and the connection check go through it.
     */
    BluetoothUtil mBluetoothUtil = BluetoothUtil.getInstance();
    private final int ACTION_FORWARD = 1;
    private final int ACTION_BACK = (ACTION_FORWARD + 1);
    private final int ACTION_LEFT = (ACTION_FORWARD + 2);
    private final int ACTION_RIGHT = (ACTION_FORWARD + 3);
    private final int ACTION_FINISH = (ACTION_FORWARD + 4);
    /**
     * Runs on the main thread; the stop repeats through its own messages, so nothing here blocks
     * the UI.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //前
                case ACTION_FORWARD:
                    // Clearing first means a new direction replaces the old repeat and abandons a
                    // stop under way, so only the latest command keeps repeating.
                    mHandler.removeCallbacksAndMessages(null);
                    // The pairs are offsets from the centred 127,127 that the stop sends. Forward
                    // and back move the first value by plus or minus 50 (177, 77), and left and
                    // right move the second (77, 177).
                    mBluetoothUtil.phControl(177, 127);
                    // Re-posting itself keeps the command flowing while the finger stays down;
                    // only another message's clearing ends it.
                    mHandler.sendEmptyMessageDelayed(ACTION_FORWARD, 50);
                    break;
                //后
                case ACTION_BACK:
                    mHandler.removeCallbacksAndMessages(null);
                    mBluetoothUtil.phControl(77, 127);
                    mHandler.sendEmptyMessageDelayed(ACTION_BACK, 50);
                    break;
                //左
                case ACTION_LEFT:
                    mHandler.removeCallbacksAndMessages(null);
                    mBluetoothUtil.phControl(127, 77);
                    mHandler.sendEmptyMessageDelayed(ACTION_LEFT, 50);
                    break;
                //右
                case ACTION_RIGHT:
                    mHandler.removeCallbacksAndMessages(null);
                    mBluetoothUtil.phControl(127, 177);
                    mHandler.sendEmptyMessageDelayed(ACTION_RIGHT, 50);
                    break;
                //终止
                case ACTION_FINISH:
                    mHandler.removeCallbacksAndMessages(null);
                    // Sends 127,127 every 100 ms until 11 sends report success, about 1.1 s at best,
                    // or until the link is down. arg1 counts the successes; a new stop starts at 0.
                    int successCount = msg.arg1 + (mBluetoothUtil.phControl(127, 127) ? 1 : 0);
                    if (successCount < 11 && mBluetoothUtil.isConnect()) {
                        // The count rides in arg1 of the next message, so the loop keeps no field
                        // of its own; on a disconnect it ends at once without retrying.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(ACTION_FINISH, successCount, 0), 100);
                    }
                    break;
            }
        }
    };
    View.OnClickListener mOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnBack) {
                // The stop sequence runs from the handler after this returns, as with the back key.
                mHandler.sendEmptyMessage(ACTION_FINISH);
                finish();
            }
        }
    };
    /**
     * A press on a direction starts its repeat; lifting the finger from it, or a cancelled touch,
     * stops it as the stop image does.
     */
    View.OnTouchListener mOntouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if (v == imageForward) {
                        mHandler.sendEmptyMessage(ACTION_FORWARD);
                    } else if (v == imageBack) {
                        mHandler.sendEmptyMessage(ACTION_BACK);
                    } else if (v == imageLeft) {
                        mHandler.sendEmptyMessage(ACTION_LEFT);
                    } else if (v == imageRight) {
                        mHandler.sendEmptyMessage(ACTION_RIGHT);
                    } else if (v == imageStop) {
                        // Pressing the stop image starts the stop at once, with a fresh count.
                        mHandler.sendEmptyMessage(ACTION_FINISH);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The stop image is left out so that lifting off it does not restart the stop
                    // already running, which would reset its count to 0.
                    if (v != imageStop) {
                        mHandler.sendEmptyMessage(ACTION_FINISH);
                    }
                    break;
            }
            // Returning false leaves the event to the image's own touch handling.
            return false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(Activity_Control_PDevice.this, R.layout.activity_control_pdevice);
    }

    @Override
    protected void setActionBar() {
    }

    @Override
    protected void initView() {
        imageForward = findViewById(R.id.imageForward);
        imageLeft = findViewById(R.id.imageLeft);
        imageRight = findViewById(R.id.imageRight);
        imageBack = findViewById(R.id.imageBack);
        imageStop = findViewById(R.id.imageStop);
        btnBack = findViewById(R.id.btnBack);
    }

    @Override
    protected void setListener() {
        imageForward.setOnTouchListener(mOntouch);
        imageLeft.setOnTouchListener(mOntouch);
        imageRight.setOnTouchListener(mOntouch);
        imageBack.setOnTouchListener(mOntouch);
        imageStop.setOnTouchListener(mOntouch);
        btnBack.setOnClickListener(mOnclick);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The stop is queued after the base class has handled the key. The main looper still
        // delivers it after finish, so the device receives the stop pairs once the screen is gone.
        mHandler.sendEmptyMessage(ACTION_FINISH);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A direction still repeating when the screen goes is stopped; a stop under way goes on.
        if (!mHandler.hasMessages(ACTION_FINISH)) {
            mHandler.sendEmptyMessage(ACTION_FINISH);
        }
    }

}
