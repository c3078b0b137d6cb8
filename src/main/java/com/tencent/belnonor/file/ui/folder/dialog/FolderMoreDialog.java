/*
 * A full-width action dialog pinned to the bottom of the screen, offering delete and cancel. The
 * constructor's init inflates the layout, wires both buttons, and then styles the window. Cancel
 * only dismisses the dialog. Delete first forwards the click to the listener stored by
 * setDeleteListener and then dismisses. The listener is read at click time, so it can be set or
 * replaced at any point after construction.
 */
package com.tencent.belnonor.file.ui.folder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.belnonor.file.R;

public class FolderMoreDialog
        extends Dialog {
    /**
     * Optional. While it is null, the delete button only closes the dialog.
     */
    private View.OnClickListener mDeleteListener;

    public FolderMoreDialog(Context context) {
        super(context);
        this.init(context);
    }

    public void setDeleteListener(View.OnClickListener listener) {
        this.mDeleteListener = listener;
    }

    private void init(Context context) {
        this.requestWindowFeature(1);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_folder_more, null);
        this.setContentView(view);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FolderMoreDialog.this.dismiss();
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A null check keeps delete usable before any listener is set.
                if (FolderMoreDialog.this.mDeleteListener != null) {
                    FolderMoreDialog.this.mDeleteListener.onClick(view);
                }

                // Runs whether or not a listener exists, and only after the listener returns. The
                // dialog is therefore still showing while the listener runs.
                FolderMoreDialog.this.dismiss();
            }
        });
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Full width combined with bottom gravity makes the dialog span the bottom edge of the
            // screen.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
        }

    }
}
