/*
 * Lets a signed-in user pick the light colour of a connected device over Bluetooth. onCreate reads
 * the product id and device state from the intent, and initData hands that state to the shared
 * BluetoothUtil. Each colour button copies the state, sets a colour code and sends it with
 * setButton. Leaving the page, by its back button or the system back key, broadcasts
 * ACTION_STOP_THIRD_PAGE before finishing.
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

public class Activity_SetColor extends MyBaseActivity {
	
	TextView btnYellow;
	TextView btnPurple;
	TextView btnBlue;
	TextView btnGreen;
	
	/**
	 * Base state from the "data" extra; clicks never change it, so each pick starts from the
	 * received state rather than the previous pick.
	 */
	HiboyDeviceState mHiboyDeviceState;
	int productId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(this, R.layout.activity_device_color);
		// Falls back to product id 1 when the extra is missing.
		productId = getIntent().getIntExtra("productId", 1);
		mHiboyDeviceState = JSONObject.parseObject(getIntent().getStringExtra("data"), HiboyDeviceState.class);
	}
	
	@Override
	protected void initView() {
		btnYellow = findViewById(R.id.btnYellow);
		btnPurple = findViewById(R.id.btnPurple);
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
		btnYellow.setOnClickListener(mOnClick);
		btnPurple.setOnClickListener(mOnClick);
		btnBlue.setOnClickListener(mOnClick);
		btnGreen.setOnClickListener(mOnClick);
		findViewById(R.id.btnBack).setOnClickListener(mOnClick);
	}
	
	View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Login is checked before the view is, so a signed-out user who taps the back button
			// is sent to login instead of leaving.
			if (DataManager.isLogin()) {
				if (view == findViewById(R.id.btnBack)) {
					sendBoardcastAndFinish();
				} else if (view == btnYellow) {
					if (mBluetoothUtil.isConnect()) {
						// The copy keeps mHiboyDeviceState as received; codes used here: yellow 1,
						// green 2, blue 3, purple 4.
						HiboyDeviceState hiboyDeviceState = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
						hiboyDeviceState.setLightColor(1);
						mBluetoothUtil.setButton(hiboyDeviceState, productId);
						alert(getStr(R.string.changeTo) + " " + getStr(R.string.color));
					} else {
						// Without a connection the page closes without sending and without the
						// stop broadcast.
						finish();
					}
				} else if (view == btnGreen) {
					if (mBluetoothUtil.isConnect()) {
						HiboyDeviceState hiboyDeviceState = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
						hiboyDeviceState.setLightColor(2);
						mBluetoothUtil.setButton(hiboyDeviceState, productId);
						alert(getStr(R.string.changeTo) + " " + getStr(R.string.color4));
					} else {
						finish();
					}
				} else if (view == btnBlue) {
					if (mBluetoothUtil.isConnect()) {
						HiboyDeviceState hiboyDeviceState = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
						hiboyDeviceState.setLightColor(3);
						mBluetoothUtil.setButton(hiboyDeviceState, productId);
						alert(getStr(R.string.changeTo) + " " + getStr(R.string.color3));
					} else {
						finish();
					}
				} else if (view == btnPurple) {
					if (mBluetoothUtil.isConnect()) {
						HiboyDeviceState hiboyDeviceState = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
						hiboyDeviceState.setLightColor(4);
						mBluetoothUtil.setButton(hiboyDeviceState, productId);
						alert(getStr(R.string.changeTo) + " " + getStr(R.string.color2));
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
	 * A field initializer, so the singleton is already set when initData runs during onCreate.
	 */
	BluetoothUtil mBluetoothUtil = BluetoothUtil.getInstance();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The system back key also broadcasts, so both exits notify receivers of
		// ACTION_STOP_THIRD_PAGE.
		sendBoardcastAndFinish();
	}

	void sendBoardcastAndFinish() {
		// Receivers registered for this action string learn that this page is closing.
		sendBroadcast(new Intent("ACTION_STOP_THIRD_PAGE"));
		finish();
	}

}
