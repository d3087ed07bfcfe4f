/*
 * Edits a single name, either a device's name or the user's nickname, chosen by the "action"
 * intent extra. initData fills the field and icon for that action, and submit sends the new text
 * to the server, closing the screen only on success. With any other action the field starts empty
 * and submit does nothing.
 */
package com.drasalin.hiboy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.base.util.AndroidUtil;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.bean.HiboyDeviceBean;
import com.drasalin.hiboy.bean.Product;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.data.DeviceManager;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;

public class Activity_EditText extends MyBaseActivity {
	
	/**
	 * Callers must pass exactly these strings as the "action" extra; any other value matches
	 * neither branch.
	 */
	final String MODIFY_DEVICE_NAME = "modifyDeviceName";//修改device昵称
	final String MODIFY_USER_NAME = "modifyUserName";//修改user昵称
	
	/**
	 * Parsed only for the device-name action; it stays null for the nickname action and is not
	 * read there.
	 */
	HiboyDeviceBean mHiboyDeviceBean;
	
	EditText editText;
	ImageView viewEdit;
	
	/**
	 * Set in initData and read again on submit, so both steps follow the same branch.
	 */
	String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(this, R.layout.activity_edittext);
	}
	
	@Override
	protected void initView() {
		editText = findViewById(R.id.editText);
		viewEdit = findViewById(R.id.viewEdit);
	}
	
	@Override
	protected void setActionBar() {
		
	}

	@Override
	protected void initData() {
		String text = "";
		action = getIntent().getStringExtra("action");
		if (MODIFY_DEVICE_NAME.equals(action)) {
			mHiboyDeviceBean = JSONObject.parseObject(getIntent().getStringExtra("device"), HiboyDeviceBean.class);
			// The product found for the device supplies the icon shown beside the field.
			Product product = DeviceManager.getProduct(mHiboyDeviceBean);
			viewEdit.setImageResource(product.getImageRecourseId());
			text = mHiboyDeviceBean.getDeviceName();
		} else if (MODIFY_USER_NAME.equals(action)) {
			text = DataManager.getCurrentUser().getNickName();
			viewEdit.setImageResource(R.drawable.icon5);
		}
		// Stays empty when the action matches neither constant.
		editText.setText(text);
		AndroidUtil.lastEditText(editText);
	}
	
	@Override
	protected void setListener() {
		findViewById(R.id.btnBack).setOnClickListener(mOnClick);
		findViewById(R.id.btnSubmit).setOnClickListener(mOnClick);
	}
	
	View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnBack:
				Activity_EditText.this.finish();
				break;
			case R.id.btnSubmit:
				// Sent exactly as typed, including an empty or unchanged name.
				final String text = editText.getText().toString();
				if (MODIFY_DEVICE_NAME.equals(action)) {
					getLoading().show("");
					// The request bean carries only id, type and the new name, not the other
					// fields of the parsed device.
					HiboyDeviceBean hbr = new HiboyDeviceBean();
					hbr.setDeviceId(mHiboyDeviceBean.getDeviceId());
					hbr.setDeviceType(mHiboyDeviceBean.getDeviceType());
					hbr.setDeviceName(text);
					HttpAction.getInstance().changeDeviceInfo(new HttpResponseListener() {
						@Override
						public void doResponseSuccess(int requestTag, Object data) {
							getLoading().dismiss();
							Activity_EditText.this.finish();
						}
						@Override
						public void doResponseFalse(int requestTag, String jsonResult) {
							getLoading().dismiss();
							HttpAction.decode(jsonResult);
						}
					}, 0, hbr);
				} else if (MODIFY_USER_NAME.equals(action)) {
					getLoading().show("");
					HttpAction.getInstance().changeUserInfo(new HttpResponseListener() {
						@Override
						public void doResponseSuccess(int requestTag, Object data) {
							getLoading().dismiss();
							// The local user and the saved app state change only after the server
							// accepts the name, so a failed request leaves the old nickname in
							// place.
							DataManager.getCurrentUser().setNickName(text);
							DataManager.saveAppState();
							Activity_EditText.this.finish();
						}
						@Override
						public void doResponseFalse(int requestTag, String jsonResult) {
							getLoading().dismiss();
							HttpAction.decode(jsonResult);
						}
					}, 0, text, null, null);
				}
				break;
			}
		}
	};
	
}
