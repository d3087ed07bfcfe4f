package com.drasalin.hiboy.dialog;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.base.util.DensityUtil;
import com.base.util.ResourceUtil;
import com.drasalin.hiboy.R;

import java.io.File;

/**
 * Avatar source chooser. Camera results come back as request 11001 with the photo at fileName, gallery picks as 11002.
 */
public class Dialog_A_SelectPhoto extends BaseDialog implements View.OnClickListener {

    public static final int REQUEST_CAMERA = 11001;
    public static final int REQUEST_GALLERY = 11002;

    /**
     * Path of the file the camera writes the last photo to.
     */
    public static String fileName;

    LinearLayout buttonLinearLayout;
    Activity mActivity;

    public Dialog_A_SelectPhoto(Activity activity) {
        super(activity, R.layout.dialog_a_text_chooser);
        this.mActivity = activity;
    }

    @Override
    void initDialog() {
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().windowAnimations = R.style.animation;
    }

    @Override
    void initView() {
        buttonLinearLayout = findViewById(R.id.buttonLinearLayout);
        buttonLinearLayout.removeAllViews();
        addRow("Take photo", REQUEST_CAMERA);
        View line = new View(mContext);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 2.0F)));
        line.setBackgroundColor(ResourceUtil.getColor(R.color.baseGray_bg));
        buttonLinearLayout.addView(line);
        addRow("Choose from gallery", REQUEST_GALLERY);

        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    private void addRow(String str, int requestCode) {
        View view = View.inflate(mContext, R.layout.dialog_a_text_chooser_button, null);
        TextView text = view.findViewById(R.id.text);
        text.setText(str);
        view.setTag(requestCode);
        view.setOnClickListener(this);
        buttonLinearLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            this.dismiss();
        } else if (Integer.valueOf(REQUEST_CAMERA).equals(v.getTag())) {
            File file = new File(mActivity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            fileName = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A content Uri from the app's FileProvider: file:// Uris may not leave the app.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivityForResult(intent, REQUEST_CAMERA);
            this.dismiss();
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mActivity.startActivityForResult(intent, REQUEST_GALLERY);
            this.dismiss();
        }
    }

}
