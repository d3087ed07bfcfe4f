/*
 * Signs a user in with an email and password. If DataManager already reports a login, initData
 * goes straight to MainActivity and closes this screen. Otherwise the login button checks the
 * email format, shows a loading dialog and calls login2. Success stores the email in the app
 * state, saves it and opens MainActivity, while failure decodes the server message. The other two
 * buttons open the register and forgot-password screens on top of this one.
 */
package com.drasalin.hiboy.activity.external;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.base.util.StringUtil;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.activity.home.MainActivity;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;

public class Activity_Login extends MyBaseActivity {
    EditText editUsername,editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this,R.layout.activity_login);
    }

    @Override
    protected void initView() {
        editUsername=findViewById(R.id.editUsername);
        editPassword=findViewById(R.id.editPassword);
    }

    @Override
    protected void initData() {
        // finish() after starting MainActivity removes the login screen, so Back from the main
        // screen does not return here.
        if (DataManager.isLogin()){
            startNewActivity(new Intent(), MainActivity.class);
            finish();
        }
    }


    @Override
    protected void setActionBar() {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.btnLogin).setOnClickListener(mOnClick);
        findViewById(R.id.btnRegister).setOnClickListener(mOnClick);
        findViewById(R.id.btnForgetPassword).setOnClickListener(mOnClick);
    }

    View.OnClickListener mOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            if (id==R.id.btnLogin){
                final String userName=editUsername.getText().toString().trim();
                if (!StringUtil.isEmail(userName)){
                    alert(R.string.useAEmail);
                }else{
                    // The password is trimmed, so leading and trailing spaces are not sent.
                    String pw=editPassword.getText().toString().trim();
                    getLoading().show("");
                    HttpAction.getInstance().login2(new HttpResponseListener() {
                        @Override
                        public void doResponseSuccess(int msgCmd, Object obj) {

                            // The typed email is stored and persisted only after the server
                            // accepts the login.
                            DataManager.getApp().setEmail(userName);
                            DataManager.saveAppState();
                            getLoading().dismiss();
                            startNewActivity(new Intent(), MainActivity.class);
                            finish();
                        }

                        @Override
                        public void doResponseFalse(int requestCode, String msg) {
                            HttpAction.decode(msg);
                            getLoading().dismiss();
                        }
                    }, 1, DataManager.getDefaultArea(), userName, pw);
                }
            }else if (id==R.id.btnRegister){
                // Register and forgot-password open without finish(), so Back returns to this
                // login screen.
                startNewActivity(new Intent(), Activity_Register.class);
            }else if (id==R.id.btnForgetPassword){
                startNewActivity(new Intent(), Activity_ForgetPassword.class);
            }
        }
    };
}
