/*
 * A full-width sheet anchored to the bottom that lists strings as tappable rows and can mark one
 * as the current choice. Each show call rebuilds the rows, tags each with its index and separates
 * rows with gray dividers. Tapping a row sends its index to onConfirm as the value with a null
 * request id. The cancel button, back or an outside touch only dismiss.
 */
package com.drasalin.hiboy.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.DensityUtil;
import com.base.util.ResourceUtil;
import com.drasalin.hiboy.R;

import java.util.List;

/**
 * 类描述：文本选择器
 */
public class Dialog_A_TextChooser extends BaseDialog implements View.OnClickListener {

    LinearLayout buttonLinearLayout;
    /**
     * Shadows the base class field of the same name; onClick reads this one, which only the
     * constructor sets, and calls it without a null check, so the listener passed in must not be
     * null.
     */
    DialogListener mDialogListener;

    public Dialog_A_TextChooser(Context context, DialogListener mDialogListener) {
        super(context, R.layout.dialog_a_text_chooser);
        this.mDialogListener = mDialogListener;
    }

    @Override
    void initDialog() {
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Zeroing the decor padding lets the MATCH_PARENT width reach both screen edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);    //此处可以设置dialog显示的位置
        getWindow().getAttributes().windowAnimations = R.style.animation;
    }

    @Override
    void initView() {
        buttonLinearLayout = findViewById(R.id.buttonLinearLayout);

        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    public void show(List<String> strList, Integer defaultPosition) {
        // Rows from the previous show are removed first, so reopening does not append a second
        // copy.
        buttonLinearLayout.removeAllViews();
        int size = strList.size();
        for (int i = 0; i < size; i++) {
            String str = strList.get(i);
            View view = View.inflate(mContext, R.layout.dialog_a_text_chooser_button, null);

            TextView text = view.findViewById(R.id.text);
            text.setText(str);

            // defaultPosition is unboxed, so it must not be null; a value outside 0..size-1 marks
            // no row. With three strings and 1, only the middle row shows its opened image.
            if (defaultPosition.intValue() == i) {
                ImageView opened = view.findViewById(R.id.opened);
                opened.setVisibility(View.VISIBLE);
            }

            view.setTag(i);
            view.setOnClickListener(this);
            buttonLinearLayout.addView(view);

            // Dividers go only between rows: three strings give rows 0 and 1 a divider after them
            // and row 2 none, five children in all. Height is 2 passed through DensityUtil.dip2px.
            if (i != size - 1) {
                View line = new View(mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 2.0F));
                line.setLayoutParams(params);
                line.setBackgroundColor(ResourceUtil.getColor(R.color
                        .baseGray_bg));
                buttonLinearLayout.addView(line);
            }
        }
        super.show();
    }

    /**
     * Same as the two-argument show, but no row is marked as chosen.
     */
    public void show(List<String> strList) {
        buttonLinearLayout.removeAllViews();
        int size = strList.size();
        for (int i = 0; i < size; i++) {
            String str = strList.get(i);
            View view = View.inflate(mContext, R.layout.dialog_a_text_chooser_button, null);

            TextView text = view.findViewById(R.id.text);
            text.setText(str);

            view.setTag(i);
            view.setOnClickListener(this);
            buttonLinearLayout.addView(view);

            if (i != size - 1) {
                View line = new View(mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 2.0F));
                line.setLayoutParams(params);
                line.setBackgroundColor(ResourceUtil.getColor(R.color
                        .baseGray_bg));
                buttonLinearLayout.addView(line);
            }
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is a row, because only rows and the cancel button use this
        // listener; its Integer tag becomes the confirmed value.
        if (v.getId() == R.id.btnCancel) {
            this.dismiss();
        } else {
            mDialogListener.onConfirm(null, v.getTag());
            this.dismiss();
        }
    }

}
