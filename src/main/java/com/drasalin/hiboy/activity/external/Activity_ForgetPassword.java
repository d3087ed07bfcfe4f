/*
 * Resets or changes an account password in one of two modes chosen by DataManager.isLogin().
 * Signed out, the user enters an email, requests a verification code, then submits the code with a
 * new password typed twice. Signed in, the account and code inputs are hidden and only the new
 * password and its confirmation are sent. A shared CountDownTimer and the clickAble flag throttle
 * code requests, and onDestroy cancels the timer. Both success paths show an alert, disable the
 * submit button, wait one second and close the screen.
 */
package com.drasalin.hiboy.activity.external;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;

public class Activity_ForgetPassword extends MyBaseActivity {
    /**
     * editPassword2 is the confirmation field; after trimming it must equal editPassword before
     * any change request is sent.
     */
    EditText editUsername,editVerifyCode,editPassword,editPassword2;
    View layoutUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this,R.layout.activity_forget_password);
    }

    @Override
    protected void initView() {
        editUsername=findViewById(R.id.editUsername);
        editVerifyCode=findViewById(R.id.editVerifyCode);
        editPassword=findViewById(R.id.editPassword);
        editPassword2=findViewById(R.id.editPassword2);
        // The default hint is set first so the signed-in branch below can replace it with
        // password2.
        editPassword.setHint(R.string.password);

        // Signed-in users change their password without an email or code, so those inputs, the
        // code button and the username row are removed from the layout with GONE.
        if (DataManager.isLogin()){
            editUsername.setVisibility(View.GONE);
            editVerifyCode.setVisibility(View.GONE);
            findViewById(R.id.btnVerifyCode).setVisibility(View.GONE);
            findViewById(R.id.layoutUserName).setVisibility(View.GONE);
            editPassword.setHint(R.string.password2);
        }

    }

    @Override
    protected void initData() {
        // An optional "account" extra prefills the email field; without the extra the field keeps
        // its layout text.
        String account=getIntent().getStringExtra("account");
        if (account!=null)editUsername.setText(account);
        AndroidUtil.lastEditText(editUsername);
    }

    @Override
    protected void setActionBar() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btnBack).setOnClickListener(mOnClick);
        findViewById(R.id.btnVerifyCode).setOnClickListener(mOnClick);
        findViewById(R.id.btnChangePassword).setOnClickListener(mOnClick);
    }

    /**
     * Cleared on every timer tick and set again in onFinish, so it is false only while the
     * countdown is running.
     */
    boolean clickAble=true;
    View.OnClickListener mOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            if (id==R.id.btnBack){
                finish();
            }else if (id==R.id.btnVerifyCode){
                // A tap during the countdown only shows alertCodeSent and sends no request.
                if (clickAble){
                    final String account=editUsername.getText().toString().trim();
                    if (!StringUtil.isEmail(account)){
                        alert(R.string.useAEmail);
                    }else{
                        // The countdown starts before the request is sent, and the failure
                        // callback below undoes it.
                        ct.start();
                        HttpAction.getInstance().getVerifyCode(new HttpResponseListener() {
                            @Override
                            public void doResponseSuccess(int msgCmd, Object obj) {
                                alert(R.string.verifyCodeSend);
                            }

                            @Override
                            public void doResponseFalse(int requestCode, String msg) {
                                HttpAction.decode(msg);
                                // cancel() alone does not call onFinish, so onFinish is called by
                                // hand to restore the obtain label and set clickAble back to true,
                                // letting the user retry at once; runOnUiThread keeps this button
                                // work on the main thread.
                                runOnUiThread(() -> {
                                    ct.cancel();
                                    ct.onFinish();
                                });

                            }
                        }, 1, DataManager.getDefaultArea(), account);
                    }
                }else{
                    alert(R.string.alertCodeSent);
                }
            }else if (id==R.id.btnChangePassword){
                if (DataManager.isLogin()){
                    final String password=editPassword.getText().toString().trim();
                    final String cPW=editPassword2.getText().toString().trim();
                    // Trimmed values are compared, and an empty confirmation fails even when the
                    // password is also empty, so a blank password is never sent.
                    if (cPW.isEmpty()||!cPW.equals(password)){
                        alert(R.string.pleaseConfirm);
                    }else{
                        getLoading().show("");
                        // Signed in, only the new password is passed to changeUserInfo, with null
                        // in the other two value slots.
                        HttpAction.getInstance().changeUserInfo(new HttpResponseListener() {
                            @Override
                            public void doResponseSuccess(int msgCmd, Object obj) throws InterruptedException {
                                getLoading().dismiss();
                                alert(R.string.changePasswordSuccess);
                                // Disabling the button before the one-second sleep stops a second
                                // submission before finish() closes the screen.
                                findViewById(R.id.btnChangePassword).setClickable(false);
                                Thread.sleep(1000);
                                finish();
                            }

                            @Override
                            public void doResponseFalse(int requestCode, String msg) {
                                getLoading().dismiss();
                                HttpAction.decode(msg);
                            }
                        }, 1, null, password,null);
                    }
                }else{
                    // Signed out, the checks run in order: email format, then password match; the
                    // verification code is sent as typed.
                    final String account=editUsername.getText().toString().trim();
                    if (!StringUtil.isEmail(account)){
                        alert(R.string.useAEmail);
                    }else{
                        final String password=editPassword.getText().toString().trim();
                        final String cPW=editPassword2.getText().toString().trim();
                        if (cPW.isEmpty()||!cPW.equals(password)){
                            alert(R.string.pleaseConfirm);
                        }else{
                            String vCode=editVerifyCode.getText().toString().trim();
                            getLoading().show("");
                            HttpAction.getInstance().changePassword(new HttpResponseListener() {
                                @Override
                                public void doResponseSuccess(int msgCmd, Object obj) throws InterruptedException {
                                    getLoading().dismiss();
                                    alert(R.string.changePasswordSuccess);
                                    findViewById(R.id.btnChangePassword).setClickable(false);
                                    Thread.sleep(1000);
                                    finish();
                                }

                                @Override
                                public void doResponseFalse(int requestCode, String msg) {
                                    getLoading().dismiss();
                                    HttpAction.decode(msg);
                                }
                            }, 1, DataManager.getDefaultArea(), account,vCode,password);
                        }
                    }
                }
            }
        }
    };

    /**
     * 60000 ms with 1000 ms ticks: the code button shows whole seconds left, e.g. 45500 ms
     * remaining gives 45500/1000 = 45 and the label "45s", and the obtain text returns when the
     * minute ends.
     */
    CountDownTimer ct=new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            clickAble=false;
            TextView btn=findViewById(R.id.btnVerifyCode);
            // The null check skips the label update when the button view is not found.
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
        // Cancelling stops further ticks and the final onFinish from touching views after the
        // screen is destroyed.
        ct.cancel();
    }

}
