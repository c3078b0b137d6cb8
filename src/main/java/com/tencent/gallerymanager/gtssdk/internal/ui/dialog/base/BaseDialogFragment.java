/*
 * Base for dialog fragments: onCreate reads the title, message, button texts and outside-touch
 * flag from the arguments bundle, then passes the same bundle to the subclass's setupContent.
 * Because onCreate runs before onCreateDialog, the outside-touch flag is already read when
 * onCreateDialog builds a titleless dialog with a transparent window background. Dismiss and
 * cancel events are forwarded to optional listeners after the framework has handled them. Without
 * arguments, neither readArguments nor setupContent runs.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.dialog.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.Window;

/**
 * 基础对话框
 */

public abstract class BaseDialogFragment extends DialogFragment {

    // 对话框初始化参数
    protected String title;
    protected String message;
    protected String positiveText;
    protected String negativeText;
    /**
     * Stays false when there are no arguments or the key is absent, since getBoolean defaults to
     * false.
     */
    protected boolean canceledOnTouchOutside;


    // 监听器
    protected DialogInterface.OnDismissListener dismissListener;
    /**
     * No setter exists here; subclasses or callers assign these fields directly, and a null
     * listener is skipped.
     */
    protected DialogInterface.OnCancelListener cancelListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The fields are read first, so setupContent can rely on them.
            readArguments(bundle);
            setupContent(bundle);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            // A window feature must be requested before the dialog's content is set, which is why
            // this is done on the fresh dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setStyle(STYLE_NO_FRAME, android.R.style.Theme);
        }
        return dialog;
    }

    /**
     * Any missing key leaves the matching string null.
     */
    protected void readArguments(Bundle bundle) {
        if (bundle != null) {
            this.title = bundle.getString("extra_dialog_title_key");
            this.message = bundle.getString("extra_dialog_message_key");
            this.canceledOnTouchOutside = bundle.getBoolean("extra_dialog_outside_cancelable");
            this.message = bundle.getString("extra_dialog_message_key");
            this.positiveText = bundle.getString("extra_dialog_positive");
            this.negativeText = bundle.getString("extra_dialog_negavite");
        }
    }

    public abstract void setupContent(Bundle bundle);
}
