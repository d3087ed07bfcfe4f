/*
 * Reports a dialog's confirm, with an optional value, or its cancel, keyed by request id.
 */
package com.drasalin.hiboy.dialog;

/**
 * 类描述：点击监听器
 */
public interface DialogListener {

    void onConfirm(Integer requestId, Object value);

    void onCancel(Integer requestId);

}
