/*
 * A loading dialog that back and outside touches cannot close; show(msg) sets its message and
 * displays it, and closing is left to code calling dismiss.
 */
package com.drasalin.hiboy.dialog;

import android.content.Context;
import android.widget.TextView;

import com.drasalin.hiboy.R;

/**
 * 类描述：加载弹窗
 */
public class Dialog_LoadingDefault extends BaseDialog {

    TextView textMsg;

    public Dialog_LoadingDefault(Context context) {
        super(context, R.style.LoadingDialog, R.layout.loading_layout);
    }

    @Override
    void initDialog() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    void initView() {
        textMsg = findViewById(R.id.textMsg);
    }

    public void show(String msg) {
        this.textMsg.setText(msg);
        super.show();
    }

}
