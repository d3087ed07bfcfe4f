/*
 * Shows the app's about screen. The version line joins the localized version label, a colon and
 * the numeric build version code, and the back button closes the screen.
 */
package com.drasalin.hiboy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drasalin.hiboy.BuildConfig;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.main.activity.MyBaseActivity;

public class Activity_About extends MyBaseActivity {
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnBack) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(Activity_About.this, R.layout.activity_about_us);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.version)).setText(getText(R.string.version) + ":" + BuildConfig.VERSION_CODE);
    }

    @Override
    protected void setListener() {
        // Only the back button is given the click listener, so the id check in mOnClick matches
        // just that view.
        findViewById(R.id.btnBack).setOnClickListener(mOnClick);
    }

    @Override
    protected void setActionBar() {
    }

    @Override
    protected void initData() {
    }
}
