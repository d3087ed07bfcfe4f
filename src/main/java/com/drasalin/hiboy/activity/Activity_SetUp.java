/*
 * Settings screen that shows the current user's avatar and nickname and sends taps to the
 * sign-out, password reset, nickname editing, account info and feedback screens. Tapping the
 * avatar opens a photo picker dialog once the camera check passes. Its results come back through
 * onActivityResult: a camera shot is uploaded directly, while a gallery pick first goes through a
 * crop step. selectPicFinish uploads the file, stores the returned value as the user's avatar,
 * saves app state and reloads the icon.
 */
package com.drasalin.hiboy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.base.util.ResourceUtil;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.activity.external.Activity_ForgetPassword;
import com.drasalin.hiboy.activity.external.Activity_Login;
import com.drasalin.hiboy.dialog.Dialog_A_SelectPhoto;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;
import com.drasalin.hiboy.main.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class Activity_SetUp extends MyBaseActivity {

    ImageView imgUserIcon;
    TextView textUserName;

    /**
     * Output path returned by startPhotoZoom; it is set on the gallery result and read when the
     * crop result arrives.
     */
    public static String filename;
    /**
     * Request code for the crop step; it must differ from Dialog_A_SelectPhoto.REQUEST_CAMERA and
     * REQUEST_GALLERY, which are checked in the same method.
     */
    public static final int PHOTORESOULT = 7575;

    View.OnClickListener mOnClick = v -> {
        int id = v.getId();
        if (id == R.id.btnBack) {
            Activity_SetUp.this.finish();
        } else if (id == R.id.btnSignOut) {
            // The login screen is started before DataManager.logout runs, and this screen then
            // closes.
            Activity_SetUp.this.startNewActivity(new Intent(), Activity_Login.class);
            DataManager.logout();
            Activity_SetUp.this.finish();
        } else if (id == R.id.btnForgetPassword) {
            Activity_SetUp.this.startNewActivity(new Intent().putExtra("account", DataManager.getApp().getEmail()), Activity_ForgetPassword.class);
        } else if (id == R.id.btnChangeUsername) {
            Activity_SetUp.this.startNewActivity(new Intent().putExtra("action", "modifyUserName"), Activity_EditText.class);
        } else if (id == R.id.accountInfo) {
            Activity_SetUp.this.startNewActivity(new Intent(), Activity_User_Info.class);

        } else if (id == R.id.userFeedback) {
            Activity_SetUp.this.startNewActivity(new Intent(), Activity_CustomerService_Add.class);

        } else if (id == R.id.userFeedbackList) {
            Activity_SetUp.this.startNewActivity(new Intent(), Activity_CustomerService.class);

        } else if (id == R.id.imgUserIcon) {
            // The photo dialog opens only when checkCamera returns true; 1111 is the request code
            // passed to that check.
            if (AndroidUtil.checkCamera(Activity_SetUp.this, 1111)) new Dialog_A_SelectPhoto(Activity_SetUp.this).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(Activity_SetUp.this, R.layout.activity_setup);
    }

    @Override
    protected void initView() {
        imgUserIcon = findViewById(R.id.imgUserIcon);
        textUserName = findViewById(R.id.textUserName);
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.btnBack).setOnClickListener(mOnClick);
        findViewById(R.id.btnSignOut).setOnClickListener(mOnClick);
        findViewById(R.id.btnForgetPassword).setOnClickListener(mOnClick);
        findViewById(R.id.btnChangeUsername).setOnClickListener(mOnClick);

        findViewById(R.id.accountInfo).setOnClickListener(mOnClick);
        findViewById(R.id.userFeedback).setOnClickListener(mOnClick);
        findViewById(R.id.userFeedbackList).setOnClickListener(mOnClick);

        imgUserIcon.setOnClickListener(mOnClick);
    }

    @Override
    protected void initData() {
        ImageLoaderUtils.loadUserIcon(DataManager.getCurrentUser().getAvater(), imgUserIcon);
        textUserName.setText(DataManager.getCurrentUser().getNickName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // 拍照结果
        if (requestCode == Dialog_A_SelectPhoto.REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            ResourceUtil.filePath2Uri(Dialog_A_SelectPhoto.fileName);
            // A camera shot is uploaded straight from the dialog's file path, with no crop step.
            selectPicFinish(new File(Dialog_A_SelectPhoto.fileName));
        }
        // 图库选择返回
        if (requestCode == Dialog_A_SelectPhoto.REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            // A gallery pick is not uploaded yet: it starts a crop under PHOTORESOULT and keeps
            // the crop output path in filename.
            filename = ResourceUtil.startPhotoZoom(getCurrentActivity(), data.getData(), PHOTORESOULT);
        }
        // 修裁剪结果
        if (requestCode == PHOTORESOULT && resultCode == Activity.RESULT_OK) {
            // Crop finished: uploads the file whose path was saved on the gallery result.
            selectPicFinish(new File(filename));
        }
    }

    void selectPicFinish(File file) {
        // The loading dialog is dismissed in both the success and the failure callback.
        getLoading().show("");
        HttpAction.getInstance().changeUserInfo(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int requestCode, Object data) {
                getLoading().dismiss();
                // The string form of the response becomes the new avatar value and is saved before
                // the icon is reloaded.
                DataManager.getCurrentUser().setAvater(data.toString());
                DataManager.saveAppState();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Both image caches are cleared so that loadUserIcon fetches the image
                        // again instead of reusing a cached copy.
                        ImageLoader.getInstance().clearDiskCache();
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoaderUtils.loadUserIcon(DataManager.getCurrentUser().getAvater(), imgUserIcon);
                    }
                });
            }

            @Override
            public void doResponseFalse(int requestCode, String errCode) {
                HttpAction.decode(errCode);
                getLoading().dismiss();
            }
        }, 0, null, null, file);
    }

}
