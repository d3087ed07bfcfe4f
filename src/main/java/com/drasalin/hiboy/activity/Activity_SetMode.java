/*
 * Lets a signed-in user switch the device mode over Bluetooth in the same way as the colour page.
 * Each button copies the received state, sets a mode code (green 0, blue 1, red 2) and sends it
 * with setButton. The page closes if the device is not connected and opens login if the user is
 * signed out.
 */
package com.drasalin.hiboy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.activity.external.Activity_Login;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.bluetooth.BluetoothUtil;
import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.util.BeanUtil;
import com.lannerix.bean.HiboyDeviceState;

public class Activity_SetMode extends MyBaseActivity {

	TextView btnRed;
	TextView btnBlue;
	TextView btnGreen;

	/**
	 * Never modified here; each click works on a fresh copy.
	 */
	HiboyDeviceState mHiboyDeviceState;
	int productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(this, R.layout.activity_device_mode);
		// Product id defaults to 1 when the extra is absent.
		productId = getIntent().getIntExtra("productId", 1);
		mHiboyDeviceState = JSONObject.parseObject(getIntent().getStringExtra("data"), HiboyDeviceState.class);
	}
	
	@Override
	protected void initView() {
		btnRed = findViewById(R.id.btnRed);
		btnBlue = findViewById(R.id.btnBlue);
		btnGreen = findViewById(R.id.btnGreen);
	}
	
	@Override
	protected void setActionBar() {
		
	}
	
	@Override
	protected void initData() {
		mBluetoothUtil.setHiboyDeviceState(mHiboyDeviceState);
	}
	
	@Override
	protected void setListener() {
		btnRed.setOnClickListener(mOnClick);
		btnBlue.setOnClickListener(mOnClick);
		btnGreen.setOnClickListener(mOnClick);
		findViewById(R.id.btnBack).setOnClickListener(mOnClick);
	}
	
	View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The login check wraps the back button too, so a signed-out user cannot leave by that
			// button.
			if (DataManager.isLogin()) {
				if (view == findViewById(R.id.btnBack)) {
					sendBoardcastAndFinish();
				} else if (view == btnRed) {
					if (mBluetoothUtil.isConnect()) {
						// Copying keeps the original state, so switching modes repeatedly never
						// builds on an earlier choice.
						HiboyDeviceState hiboyDeviceState = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
						hiboyDeviceState.setMode(2);
						mBluetoothUtil.setButton(hiboyDeviceState, productId);
						alert(getStr(R.string.changeTo) + " " + getStr(R.string.mode2));
					} else {
						// Closes without sending a command or the stop broadcast.
						finish();
					}
				} else if (view == btnGreen) {
					if (mBluetoothUtil.isConnect()) {
						HiboyDeviceState hiboyDeviceState = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
						hiboyDeviceState.setMode(0);
						mBluetoothUtil.setButton(hiboyDeviceState, productId);
						alert(getStr(R.string.changeTo) + " " + getStr(R.string.mode0));
					} else {
						finish();
					}
				} else if (view == btnBlue) {
					if (mBluetoothUtil.isConnect()) {
						HiboyDeviceState hiboyDeviceState = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
						hiboyDeviceState.setMode(1);
						mBluetoothUtil.setButton(hiboyDeviceState, productId);
						alert(getStr(R.string.changeTo) + " " + getStr(R.string.mode1));
					} else {
						finish();
					}
				}
			} else {
				startNewActivity(new Intent(), Activity_Login.class);
			}
		}
	};

	BluetoothUtil mBluetoothUtil = BluetoothUtil.getInstance();
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Broadcasts on the system back key too, matching the page's own back button.
		sendBoardcastAndFinish();
	}

	void sendBoardcastAndFinish() {
		sendBroadcast(new Intent("ACTION_STOP_THIRD_PAGE"));
		finish();
	}

}
