/*
 * Creates an account from an email, a verification code and a password typed twice. The code
 * button validates the email, starts a ten-second countdown and asks getRegCode for a code,
 * undoing the countdown if the request fails. The register button checks email format, a non-empty
 * code and matching passwords in that order before calling register. Success alerts, disables the
 * button, waits two seconds and closes the screen. The timer and the clickAble flag are shared by
 * the click handler and the timer callbacks, and onDestroy cancels the timer.
 */
package com.drasalin.hiboy.activity.external;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;

public class Activity_Register extends MyBaseActivity {
    /**
     * Kept as fields because setListener attaches handlers to both and the register success
     * callback disables btnRegister.
     */
    TextView btnRegister,btnVerifyCode;
    EditText editUsername,editPassword,editPassword2,editVerifyCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this,R.layout.activity_register);
    }

    @Override
    protected void initView() {
        btnRegister=findViewById(R.id.btnRegister);
        btnVerifyCode=findViewById(R.id.btnVerifyCode);
        editUsername=findViewById(R.id.editUsername);
        editPassword=findViewById(R.id.editPassword);
        editPassword2=findViewById(R.id.editPassword2);
        editVerifyCode=findViewById(R.id.editVerifyCode);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setActionBar() {

    }

    @Override
    protected void setListener() {
        btnRegister.setOnClickListener(mOnClick);
        findViewById(R.id.btnBack).setOnClickListener(mOnClick);
        btnVerifyCode.setOnClickListener(mOnClick);
    }
    /**
     * False only while the countdown is running: each tick clears it and onFinish sets it again.
     */
    boolean clickAble=true;
    View.OnClickListener mOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            if (id==R.id.btnRegister){
                final String account=editUsername.getText().toString().trim();
                String vCode=editVerifyCode.getText().toString().trim();
                if (!StringUtil.isEmail(account)){
                    alert(R.string.useAEmail);
                }else if (StringUtil.isEmptyString(vCode)){
                    alert(R.string.enterCode);
                } else{
                    String pw=editPassword.getText().toString().trim();
                    String cPW=editPassword2.getText().toString().trim();
                    // The trimmed confirmation must be non-empty and equal the password, e.g.
                    // "pass1" and " pass1 " match, while "pass1" and "" do not.
                    if (cPW.isEmpty()||!cPW.equals(pw)){
                        alert(R.string.pleaseConfirm);
                    }else{
                        // An empty string is passed where the other screens pass
                        // DataManager.getDefaultArea().
                        HttpAction.getInstance().register(new HttpResponseListener() {
                            @Override
                            public void doResponseSuccess(int msgCmd, Object obj) throws InterruptedException {
                                alert(R.string.success);
                                // The button is made unclickable before the two-second sleep so a
                                // repeat tap cannot register again before finish().
                                btnRegister.setClickable(false);
                                Thread.sleep(2000);
                                finish();
                            }

                            @Override
                            public void doResponseFalse(int requestCode, String msg) {
                                HttpAction.decode(msg);
                            }
                        }, 1, "", account, pw,vCode);
                    }
                }
            }else if (id==R.id.btnVerifyCode){
                // While the countdown runs, a tap only shows alertCodeSent and no new code is
                // requested.
                if (clickAble){
                    final String account=editUsername.getText().toString().trim();
                    if (!StringUtil.isEmail(account)){
                        alert(R.string.useAEmail);
                    }else{
                        ct.start();
                        HttpAction.getInstance().getRegCode(new HttpResponseListener() {
                            @Override
                            public void doResponseSuccess(int msgCmd, Object obj) throws InterruptedException {
                                alert(R.string.verifyCodeSend);
                            }

                            @Override
                            public void doResponseFalse(int requestCode, String msg) {
                                HttpAction.decode(msg);
                                // cancel() does not run onFinish, so onFinish is called directly
                                // to restore the obtain label and clickAble; runOnUiThread keeps
                                // that view work on the main thread.
                                runOnUiThread(() -> {
                                    ct.cancel();
                                    ct.onFinish();
                                });

                            }
                        }, account, 1);
                    }
                }else{
                    alert(R.string.alertCodeSent);
                }
            }else if (id==R.id.btnBack){
                finish();
            }
        }
    };

    /**
     * 10000 ms in 1000 ms steps gives a cooldown of about ten seconds; with 3200 ms left the label
     * reads 3200/1000 = 3, shown as "3s".
     */
    CountDownTimer ct=new CountDownTimer(10000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            clickAble=false;
            TextView btn=findViewById(R.id.btnVerifyCode);
            if (btn!=null){
                btn.setText(millisUntilFinished/1000+"s");
            }
        }

        @Override
        public void onFinish() {
            TextView btn=findViewById(R.id.btnVerifyCode);
            clickAble=true;
            if (btn!=null){
                btn.setText(R.string.obtain);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks after destruction so they no longer look up views of this
        // activity.
        ct.cancel();
    }

}
