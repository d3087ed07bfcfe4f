/*
 * Screen opened from a riding record row with lon and lat extras; none of its hooks do anything,
 * and the extras go unread.
 */
package com.drasalin.hiboy.activity.device;

import com.drasalin.hiboy.main.activity.MyBaseActivity;

public class Activity_Riding_Record_2 extends MyBaseActivity {
    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setActionBar() {

    }
}
