/*
 * A confirmation dialog, sized to wrap its content, that back and outside touches cannot close,
 * showing one or two text lines and two buttons. Each show overload stores the caller's request
 * code and sets the text before displaying. A button tap hands that code to the listener's
 * onConfirm, with a null value, or to onCancel, and dismiss then clears it.
 */
package com.drasalin.hiboy.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drasalin.hiboy.R;

/**
 * 类描述：确认对话框
 */
public class Dialog_A_Confirmation extends BaseDialog implements View.OnClickListener {

    private TextView textTitle;
    private TextView textTitle2;
    private View btnConfirm;
    private View btnCancel;
    private Integer requestCode;

    public Dialog_A_Confirmation(Context context, DialogListener btnListener) {
        super(context, R.style.LoadingDialog, R.layout.dialog_a_confirm);
        this.setBtnListener(btnListener);
    }

    @Override
    void initDialog() {
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    void initView() {
        textTitle = findViewById(R.id.textTitle);
        textTitle2 = findViewById(R.id.textTitle2);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnCancel = findViewById(R.id.btnCancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void show() {
        // The plain show clears the code and title left by an earlier show, so a tap afterwards
        // reports a null request code.
        requestCode = null;
        textTitle.setText("");
        super.show();
    }

    public void show(String msg, Integer requestCode) {
        this.requestCode = requestCode;
        textTitle.setText(msg);
        super.show();
    }

    public void show(int msg, Integer requestCode) {
        this.requestCode = requestCode;
        textTitle.setText(msg);
        super.show();
    }

    /**
     * Only this overload fills the second line; the other overloads leave textTitle2 holding
     * whatever was last set.
     */
    public void show(int msg, int msg2, Integer requestCode) {
        this.requestCode = requestCode;
        textTitle.setText(msg);
        textTitle2.setText(msg2);
        super.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener runs before dismiss so it still receives the stored code; dismissing first
        // would hand it null.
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

    @Override
    public void dismiss() {
        // Clearing here also covers dismissals made directly from code, so a later plain show
        // cannot report a stale code.
        requestCode = null;
        super.dismiss();
    }
}
