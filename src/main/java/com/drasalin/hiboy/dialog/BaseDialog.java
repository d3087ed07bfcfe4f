/*
 * Gives each app dialog a shared setup: construction inflates the layout, runs the subclass hooks
 * initDialog and initView, and only then sets the inflated view as content. The overridden
 * findViewById searches that inflated view, so lookups inside initView work before setContentView.
 */
package com.drasalin.hiboy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.drasalin.hiboy.R;

/**
 * 类描述：基础弹窗
 */
public abstract class BaseDialog extends Dialog {

    DialogListener mDialogListener;

    Context mContext;
    View mDialogView;

    public BaseDialog(Context context, int resLayout) {
        super(context, R.style.LoadingDialog);
        this.init(context, resLayout);
    }

    public BaseDialog(Context context, int theme, int resLayout) {
        super(context, theme);
        this.init(context, resLayout);
    }

    /**
     * These hooks run inside the superclass constructor, so subclass fields they assign must carry
     * no initializers, since those would run afterwards and overwrite the values.
     */
    private void init(Context context, int resLayout) {
        this.mContext = context;
        this.mDialogView = LayoutInflater.from(context).inflate(resLayout, null);
        this.initDialog();
        this.initView();
        this.setContentView(mDialogView);
    }

    abstract void initDialog();

    abstract void initView();

    @Override
    public final <T extends View> T findViewById(int id) {
        // The caller's target type must match the view behind the id, or a ClassCastException
        // follows at the assignment.
        return mDialogView.findViewById(id);
    }

    public void setBtnListener(DialogListener btnListener) {
        this.mDialogListener = btnListener;
    }

}
