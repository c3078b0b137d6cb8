// Stand-in for the gallery photo-backup SDK's CallbackDialog (no registry serves it): a dialog
// that keeps its own dismiss and cancel listeners, so a hosting DialogFragment (which takes the
// dialog's listener slots for itself) can relay those events to them.
package com.tencent.gallerymanager.gtssdk.internal.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class CallbackDialog extends Dialog {
    public DialogInterface.OnDismissListener onDismissListener;
    public DialogInterface.OnCancelListener onCancelListener;

    public CallbackDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
