/*
 * Static tips screen built from the activity_tips layout; its only behaviour is closing when the
 * back button is tapped.
 */
package com.drasalin.hiboy.activity.device;

import android.os.Bundle;
import android.view.View;

import com.drasalin.hiboy.R;
import com.drasalin.hiboy.main.activity.MyBaseActivity;

public class Activity_Tips extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this, R.layout.activity_tips);
    }

    @Override
    protected void setActionBar() {
        // The back button listener is attached here in setActionBar; setListener and the other
        // hooks are left empty.
        findViewById(R.id.btnBack).setOnClickListener(mOnclick);
    }

    View.OnClickListener mOnclick = view -> {
        if (view.getId() == R.id.btnBack) finish();
    };

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {


    }

    @Override
    protected void initView() {

    }
}
