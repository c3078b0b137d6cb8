/*
 * Callbacks for a sensitive-information notice dialog; each receives the dialog, and onConfirm
 * also gets a flag for earlier confirmation.
 */
package com.tencent.belnonor.permission.sensitiveinfo;

import android.app.Dialog;

/**
 * 敏感信息告知对话框回调
 */
public interface ISensitiveInfoNotifyDialogListener {
    void onConfirm(boolean confirmBefore, final Dialog dialog);

    void onCancelClick(final Dialog dialog);

    void onCloseClick(final Dialog dialog);
}
