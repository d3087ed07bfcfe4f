/*
 * Loads the current user's profile from the server and shows the e-mail, nickname, total distance
 * and total riding time. initData shows a loading dialog and calls getUserInfo. The success
 * callback fills the views on the UI thread and then dismisses the dialog. The failure callback
 * decodes the error code and dismisses the dialog.
 */
package com.drasalin.hiboy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.data.bean.User;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;

import java.math.BigDecimal;

public class Activity_User_Info extends MyBaseActivity {

    TextView textEmail;
    TextView textUserName;
    TextView textTotal;
    TextView textRidingTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(Activity_User_Info.this, R.layout.activity_user_info);
    }

    @Override
    protected void initView() {
        textUserName = findViewById(R.id.textUserName);
        textEmail = findViewById(R.id.textEmail);
        textTotal = findViewById(R.id.textTotal);
        textRidingTime = findViewById(R.id.textRidingTime);
    }

    @Override
    protected void setActionBar() {
        // The back listener is attached here rather than in setListener; mOnclick is a field
        // initializer, so it already exists when this runs.
        findViewById(R.id.btnBack).setOnClickListener(mOnclick);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        Activity_User_Info.this.getLoading().show();
        setPageInfo();
    }

    void setPageInfo() {
        HttpAction.getInstance().getUserInfo(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int requestCode, Object data) {
                runOnUiThread(() -> {
                    // The result is cast to User without a check, so getUserInfo must deliver a
                    // User on success.
                    User user = (User) data;
                    // The e-mail comes from the locally stored app data, not from the fetched
                    // user.
                    textEmail.setText(DataManager.getApp().getEmail());
                    textUserName.setText(user.getNickName());
                    // When the system language string contains "en", the total is treated as
                    // kilometres, converted to miles and rounded half-up to one decimal: 10 km
                    // gives 6.2137, shown as 6.2. Otherwise the raw value is shown with the km
                    // unit. A null total shows "0" with no unit in both branches.
                    if (AndroidUtil.getSystemLanguage().contains("en")) {
                        textTotal.setText(user.getTotalMile() != null ? new BigDecimal(user.getTotalMile().doubleValue() * 0.6213712096214294d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + " " + getStr(R.string.unitMile) : "0");
                    } else {
                        textTotal.setText(user.getTotalMile() != null ? user.getTotalMile() + " " + getStr(R.string.unitKm) : "0");
                    }
                    // A missing total riding time shows as 00:00:00.
                    textRidingTime.setText(computeTime(user.getTotalRidingTime() != null ? user.getTotalRidingTime().longValue() : 0));
                    getLoading().dismiss();
                });
            }

            @Override
            public void doResponseFalse(int requestCode, String errCode) {
                HttpAction.decode(errCode);
                getLoading().dismiss();
            }
        }, 1);
    }

    /**
     * Formats milliseconds as HH:mm:ss. Hours go past a day, so 90,061,000 ms (1 day, 1 h, 1 min,
     * 1 s) shows as 25:01:01.
     */
    String computeTime(long timeInterval) {
        // Hours are the milliseconds divided by 3,600,000, minutes are the remainder within the
        // hour divided by 60,000, and seconds are the remainder within the minute divided by
        // 1,000, so leftover milliseconds are dropped. For example, 3,725,000 ms gives 1, 2 and 5,
        // shown as 01:02:05.
        String formatted = "";
        Long h = timeInterval / 3600000;
        // The quotients are already whole numbers, so Math.floor leaves them unchanged.
        int hour = Double.valueOf(Math.floor(h)).intValue();
        Long m = timeInterval % 3600000 / 60000;
        int minutes = Double.valueOf(Math.floor(m)).intValue();
        Long s = (timeInterval % 60000) / 1000;
        int seconds = Double.valueOf(Math.floor(s)).intValue();
        // Each part under 10 gets a leading zero; hours of 100 or more print with three or more
        // digits.
        if (hour < 10) {
            formatted += "0" + hour;
        } else {
            formatted += hour;
        }
        if (minutes < 10) {
            formatted += ":" + "0" + minutes;
        } else {
            formatted+=":"+minutes;
        }
        if (seconds < 10) {
            formatted += ":" + "0" + seconds;
        } else {
            formatted+=":"+seconds;
        }
        return formatted;
    }

    View.OnClickListener mOnclick = view -> {
        int id = view.getId();
        if (id == R.id.btnBack) {
            Activity_User_Info.this.finish();
        }

    };
}
