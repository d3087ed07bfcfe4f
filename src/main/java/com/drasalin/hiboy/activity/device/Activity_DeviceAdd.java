/*
 * Shows a form where the user types a device code, and returns that code to the calling activity.
 * Back closes the screen with no result. Submit accepts only a code of exactly 15 characters and
 * sends it back in the "snCode" extra.
 */
package com.drasalin.hiboy.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drasalin.hiboy.R;
import com.drasalin.hiboy.main.activity.MyBaseActivity;

public class Activity_DeviceAdd extends MyBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this, R.layout.activity_device_add);
    }

    @Override
    protected void initData() {

    }

    /**
     * Holds the typed code. It is found in initView and read only when Submit is pressed.
     */
    EditText editSnCode;

    @Override
    protected void initView() {
        editSnCode = findViewById(R.id.editSnCode);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btnBack).setOnClickListener(mOnClick);
        findViewById(R.id.btnSubmit).setOnClickListener(mOnClick);
    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int v_id = v.getId();
            if (v_id == R.id.btnBack) {
                finish();
            } else if (v_id == R.id.btnSubmit) {
                String snCode = editSnCode.getText().toString();
                // The length check counts characters only, so any 15 characters pass, letters
                // included. A 14-character entry shows the alert and leaves the screen open.
                if (snCode.length() != 15) {
                    alert("15 bit snCode");
                    return;
                }
                // The caller receives RESULT_OK and reads the code from the "snCode" extra; Back
                // never reaches this line.
                setResult(RESULT_OK, new Intent().putExtra("snCode", snCode));
                finish();

            }
        }
    };

    @Override
    protected void setActionBar() {

    }
}
