/*
 * Forwards a dialog cancel to an optional wrapped listener and does nothing when none was given;
 * showTopDialog installs it on the top dialog.
 */
package com.tencent.transfer.ui.util;

import android.content.DialogInterface;

final class TopDialogCancelListener implements DialogInterface.OnCancelListener {
    final DialogInterface.OnCancelListener cancelListener;
    
    TopDialogCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    } 
    
    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }
}
