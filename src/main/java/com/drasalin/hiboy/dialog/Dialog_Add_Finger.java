/*
 * A full-screen dialog with a message and a frame animation that back can close but an outside
 * touch cannot. Each show overload stores the request code, sets the message and starts the
 * animation. A confirm or cancel tap forwards the code to the listener, and dismiss clears the
 * code and stops the animation, so each start is paired with a stop.
 */
package com.drasalin.hiboy.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalin.hiboy.R;

/**
 * 类描述：指纹识别
 */
public class Dialog_Add_Finger extends BaseDialog implements View.OnClickListener {

    private Integer requestCode;
    private TextView text;
    AnimationDrawable mAnimationDrawable;

    public Dialog_Add_Finger(Context context, DialogListener btnListener) {
        super(context, R.style.LoadingDialog3, R.layout.dialog_add_finger);
        this.setBtnListener(btnListener);
    }

    @Override
    void initDialog() {
        // Back goes through the overridden dismiss, stopping the animation, but tells the listener
        // neither onConfirm nor onCancel.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    void initView() {
        text = findViewById(R.id.text);
        ImageView image = findViewById(R.id.imageView);
        // The layout must give this image an AnimationDrawable, or the cast throws while the
        // dialog is still being constructed.
        mAnimationDrawable = (AnimationDrawable) image.getDrawable();
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void show() {
        requestCode = null;
        text.setText("");
        mAnimationDrawable.start();
        super.show();
    }

    public void show(String str, Integer requestCode) {
        this.requestCode = requestCode;
        text.setText(str);
        mAnimationDrawable.start();
        super.show();
    }

    public void show(int str, Integer requestCode) {
        this.requestCode = requestCode;
        text.setText(str);
        mAnimationDrawable.start();
        super.show();
    }

    @Override
    public void dismiss() {
        requestCode = null;
        mAnimationDrawable.stop();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener is called before dismiss so it receives the stored code rather than null.
        if (id == R.id.btnConfirm) {
            if (mDialogListener != null) {
                mDialogListener.onConfirm(requestCode, null);
            }
            this.dismiss();
        } else if (id == R.id.btnCancel) {
            if (mDialogListener != null) {
                mDialogListener.onCancel(requestCode);
            }
            this.dismiss();
        }
    }

}
