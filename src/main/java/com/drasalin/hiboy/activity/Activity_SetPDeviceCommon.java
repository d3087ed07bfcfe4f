/*
 * Lets the user step or slide one numeric setting of a device state between 0 and 255 and sends
 * each change over Bluetooth. updatePage reads a product id, a mode (0 to 3, choosing the angle,
 * two-wheel, sensitivity or sport-mode-set field by setter name) and a JSON copy of the state from
 * the launching intent. It then seeds numberNow, the label and the seek bar. The step buttons and
 * the seek bar both write numberNow, put it into a copy of that state and pass the copy to
 * setButton. Every action first needs a login, and every change also needs a live connection;
 * without one the screen closes.
 */
package com.drasalin.hiboy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.activity.external.Activity_Login;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.bluetooth.BluetoothUtil;
import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.util.BeanUtil;
import com.lannerix.bean.HiboyDeviceState;

public class Activity_SetPDeviceCommon extends MyBaseActivity {

    TextView textShown;
    ImageView imageDecrease;
    ImageView imageIncrease;
    SeekBar seekBarCommon;
    View btnBack;
    /**
     * Selects the single field this screen edits: 0 angle, 1 two-wheel, 2 sensitivity, 3
     * sport-mode-set. With any other value every switch below matches no case, so nothing is drawn
     * or sent, although the step buttons still move numberNow.
     */
    int usesMode;
    BluetoothUtil mBluetoothUtil = BluetoothUtil.getInstance();
    /**
     * State parsed from the intent's "data" extra. This class never calls a setter on it, only on
     * the objects returned by BeanUtil.copyBean.
     */
    HiboyDeviceState mHiboyDeviceState;
    int productId;
    /**
     * Current value of the edited field. The step buttons keep it within 0..255, and the seek bar
     * maps its progress back into the same range.
     */
    int numberNow;

    View.OnClickListener mOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a login, a tap on any of the three views opens the login screen instead of
            // acting.
            if (DataManager.isLogin()) {// 登录
                if (v == btnBack) {
                    sendBoardcastAndFinish();
                } else if (v == imageDecrease) {
                    if (mBluetoothUtil.isConnect()) {
                        // Lower clamp: at 0 the click returns before anything is redrawn or sent,
                        // so numberNow never goes below zero.
                        if (numberNow <= 0)
                            return;
                        numberNow--;
                        // Each send starts from a copy of the state parsed from the intent with
                        // only the edited field replaced, so earlier steps carry over only through
                        // numberNow.
                        HiboyDeviceState copyBean = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
                        switch (usesMode) {
                            case 0://倾角
                                // Progress is numberNow as a rounded percentage of 255. For
                                // example, 128 gives 50.2 and so 50, and 127 gives 49.8 and also
                                // 50, so neighbouring values can share one position.
                                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                                textShown.setText(getStr(R.string.tiltAngle) + ":" + numberNow);
                                copyBean.setAngle(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                            case 1://双轮
                                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                                textShown.setText(getStr(R.string.twoWheel) + ":" + numberNow);
                                copyBean.setTwoWheel(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                            case 2://灵敏度
                                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                                textShown.setText(getStr(R.string.sensetive) + ":" + numberNow);
                                copyBean.setSensetive(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                            case 3://运动模式
                                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                                textShown.setText(getStr(R.string.sportSetting) + ":" + numberNow);
                                copyBean.setSportModeSet(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                        }
                    } else {
                        // Without a Bluetooth connection the click closes the screen and nothing
                        // is sent.
                        finish();
                    }
                } else if (v == imageIncrease) {
                    if (mBluetoothUtil.isConnect()) {
                        // Upper clamp at 255, the same value used as the divisor in the seek bar
                        // mapping.
                        if (numberNow >= 255)
                            return;
                        numberNow++;
                        // Same copy-and-replace as the decrement path, so the other fields keep
                        // their values from the intent.
                        HiboyDeviceState copyBean = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
                        switch (usesMode) {
                            case 0://倾角
                                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                                textShown.setText(getStr(R.string.tiltAngle) + ":" + numberNow);
                                copyBean.setAngle(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                            case 1://双轮
                                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                                textShown.setText(getStr(R.string.twoWheel) + ":" + numberNow);
                                copyBean.setTwoWheel(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                            case 2://灵敏度
                                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                                textShown.setText(getStr(R.string.sensetive) + ":" + numberNow);
                                copyBean.setSensetive(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                            case 3://运动模式
                                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                                textShown.setText(getStr(R.string.sportSetting) + ":" + numberNow);
                                copyBean.setSportModeSet(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                        }

                    } else {
                        finish();
                    }
                }
            } else {
                startNewActivity(new Intent(), Activity_Login.class);
            }

        }
    };

    /**
     * Acts only when the user releases the seek bar, so a whole drag results in a single setButton
     * call.
     */
    SeekBar.OnSeekBarChangeListener mSeekBarChanged = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (DataManager.isLogin()) {// 登录
                if (seekBar == seekBarCommon) {
                    if (mBluetoothUtil.isConnect()) {
                        HiboyDeviceState copyBean = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
                        // Progress is read as a percentage and scaled to 0..255; for example, 50
                        // gives 0.5, then 127.5, which rounds to 128. Unlike the buttons, this
                        // path does not set the seek bar progress again.
                        float percent = seekBarCommon.getProgress() / 100f;
                        numberNow = Math.round(255f * percent);
                        switch (usesMode) {
                            case 0://倾角
                                textShown.setText(getStr(R.string.tiltAngle) + ":" + numberNow);
                                copyBean.setAngle(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                            case 1://双轮
                                textShown.setText(getStr(R.string.twoWheel) + ":" + numberNow);
                                copyBean.setTwoWheel(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                            case 2://灵敏度
                                textShown.setText(getStr(R.string.sensetive) + ":" + numberNow);
                                copyBean.setSensetive(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                            case 3://运动模式
                                textShown.setText(getStr(R.string.sportSetting) + ":" + numberNow);
                                copyBean.setSportModeSet(numberNow);
                                mBluetoothUtil.setButton(copyBean, productId);
                                break;
                        }
                    } else {
                        // Same rule as the buttons: a lost connection closes the screen.
                        finish();
                    }
                }
            } else {
                startNewActivity(new Intent(), Activity_Login.class);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Left empty, so intermediate values during a drag are neither shown in the label nor
        // sent.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(Activity_SetPDeviceCommon.this, R.layout.activity_set_p_device_common);
    }

    @Override
    protected void initView() {
        textShown = findViewById(R.id.textShown);
        imageDecrease = findViewById(R.id.imageDecrease);
        imageIncrease = findViewById(R.id.imageIncrease);
        seekBarCommon = findViewById(R.id.seekBarCommon);
        btnBack = findViewById(R.id.btnBack);

        // updatePage writes the label and seek bar, so it needs the views found above.
        updatePage();
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    protected void setListener() {
        imageIncrease.setOnClickListener(mOnClick);
        imageDecrease.setOnClickListener(mOnClick);
        btnBack.setOnClickListener(mOnClick);
        seekBarCommon.setOnSeekBarChangeListener(mSeekBarChanged);

    }

    @Override
    protected void initData() {
        // Gives the parsed state to the shared BluetoothUtil. This relies on updatePage having
        // already set mHiboyDeviceState; otherwise null is passed.
        mBluetoothUtil.setHiboyDeviceState(mHiboyDeviceState);
    }

    void updatePage() {
        //0:倾角 1:双轮 2:灵敏度 3:运动模式
        productId = getIntent().getIntExtra("productId", 1);
        usesMode = getIntent().getIntExtra("usesMode", 3);
        // The "data" extra must hold a HiboyDeviceState as JSON, because the switch below reads
        // the parsed object without a null check.
        mHiboyDeviceState = JSONObject.parseObject(getIntent().getStringExtra("data"), HiboyDeviceState.class);
        switch (usesMode) {
            case 0://倾角
                // Each case seeds numberNow from the matching getter and draws it with the same
                // percentage mapping the buttons use.
                numberNow = mHiboyDeviceState.getAngle();
                textShown.setText(getStr(R.string.tiltAngle) + ":" + numberNow);
                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                break;
            case 1://双轮
                numberNow = mHiboyDeviceState.getTwoWheel();
                textShown.setText(getStr(R.string.twoWheel) + ":" + numberNow);
                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                break;
            case 2://灵敏度
                numberNow = mHiboyDeviceState.getSensetive();
                textShown.setText(getStr(R.string.sensetive) + ":" + numberNow);
                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                break;
            case 3://运动模式
                numberNow = mHiboyDeviceState.getSportModeSet();
                textShown.setText(getStr(R.string.sportSetting) + ":" + numberNow);
                seekBarCommon.setProgress(Math.round(numberNow / 255f * 100));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, this sends the same stop broadcast as the on-screen
        // back button.
        super.onBackPressed();
        sendBoardcastAndFinish();
    }

    /**
     * Sends the "ACTION_STOP_THIRD_PAGE" broadcast for any receivers registered for that action,
     * then closes this screen.
     */
    void sendBoardcastAndFinish() {
        sendBroadcast(new Intent("ACTION_STOP_THIRD_PAGE"));
        finish();
    }
}
