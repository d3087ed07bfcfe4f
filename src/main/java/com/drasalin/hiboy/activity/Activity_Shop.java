/*
 * Empty screen: its four MyBaseActivity hooks do nothing, and it sets no onCreate or layout of its
 * own.
 */
package com.drasalin.hiboy.activity;

import com.drasalin.hiboy.main.activity.MyBaseActivity;

public class Activity_Shop extends MyBaseActivity {


    @Override
    protected void initView() {

    }

    @Override
    protected void setActionBar() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }


}
