/*
 * Turns clicks on the custom dialog's buttons into DialogInterface button codes for a wrapped
 * listener, then dismisses the dialog.
 */
package com.tencent.transfer.ui.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class CustomDialogClickListener implements View.OnClickListener {
    final DialogInterface.OnClickListener clickListener;
    final int okId;
    final Dialog dialog;
    final int cancelId;
    final int oneButtonId;
    
    CustomDialogClickListener(DialogInterface.OnClickListener listener,
            int okId,
            Dialog dialog,
            int cancelId, 
            int oneButtonId) {
        this.clickListener = listener;
        this.okId = okId;
        this.dialog = dialog;
        this.cancelId = cancelId;
        this.oneButtonId = oneButtonId;
    } 
    
    @Override
    public void onClick(View v) {
        if (this.clickListener != null) {
            int v_id = v.getId();
            // okId and oneButtonId both map to BUTTON_POSITIVE, and cancelId maps to
            // BUTTON_NEGATIVE. Checks run in that order, so if two ids were equal the first match
            // wins. An unmatched id calls nothing.
            if (v_id==okId) {
                this.clickListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
            } else if (v_id==cancelId) {
                this.clickListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
            } else if (v_id == oneButtonId) {
                this.clickListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
            }
        }
        // Dismissal follows the callback and happens even when no listener was given, so every
        // button closes the dialog.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
