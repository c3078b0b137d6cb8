/*
 * Handles clicks on the top dialog's two buttons: either id reports BUTTON_POSITIVE to the wrapped
 * listener, and then the dialog is dismissed if it is still showing.
 */
package com.tencent.transfer.ui.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class TopDialogClickListener implements View.OnClickListener {
    final DialogInterface.OnClickListener clickListener;
    final int bg_buttonId;
    final Dialog dialog;
    final int buttonId;
    
    TopDialogClickListener(DialogInterface.OnClickListener listener, 
            int bg_buttonId,
            Dialog dialog,
            int buttonId) {
        this.clickListener = listener;
        this.bg_buttonId = bg_buttonId;
        this.dialog = dialog;
        this.buttonId = buttonId;
    } 
    
    @Override
    public void onClick(View v) {
        if (this.clickListener != null) {
            int v_id = v.getId();
            // Both branches send the same code, so the listener cannot tell which area was tapped;
            // any other id sends nothing.
            if (v_id==bg_buttonId) {
                this.clickListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
            } else if (v_id==buttonId) {
                this.clickListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
            } 
        }
        // Runs after the callback and even when there is no wrapped listener, so the listener
        // still sees the dialog showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
