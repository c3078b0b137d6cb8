/*
 * Dialog fragment that builds its dialog from a stored builder and theme when a builder is set,
 * and otherwise falls back to the base fragment's dialog. Dismiss and cancel events from a
 * CallbackDialog are passed on to the listeners that dialog carries, after the base handling has
 * run.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gallerymanager.gtssdk.internal.ui.dialog.base.BaseDialogFragment;
import com.tencent.gallerymanager.gtssdk.internal.ui.dialog.base.CallbackDialog;
import com.tencent.gallerymanager.gtssdk.internal.ui.dialog.base.DialogFactory;

public class CompatDialogFragment extends BaseDialogFragment {

    private DialogFactory.DialogBuilder builder;

    private int themeResId;

    /**
     * Applied only to a builder-made dialog; the fallback dialog keeps the base setting.
     */
    private boolean canceledOnTouchOutside;

    @Override
    public void setupContent(Bundle savedInstanceState) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Other dialog types get only the base handling, and a CallbackDialog without a listener
        // is skipped.
        if (dialog instanceof CallbackDialog) {
            CallbackDialog cd = (CallbackDialog) dialog;
            if (cd.onDismissListener != null) {
                cd.onDismissListener.onDismiss(dialog);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (dialog instanceof CallbackDialog) {
            CallbackDialog cd = (CallbackDialog) dialog;
            if (cd.onCancelListener != null) {
                cd.onCancelListener.onCancel(dialog);
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder creates the dialog with themeResId; without a builder the base fragment
        // supplies the dialog unchanged.
        if (builder != null) {
            Dialog dialog = builder.createDialog(themeResId);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        } else {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
