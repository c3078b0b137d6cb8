/*
 * Full-width choice dialog at the bottom of the screen with three action rows (wechatFile,
 * localFile, createFolder) and a cancel label, each action passed to a FolderAddListener. onCreate
 * configures the window before setContentView. initView then binds the four views and registers
 * this dialog as their single click handler. onClick tells the views apart by id, always
 * dismisses, and calls the matching listener method when a listener was supplied.
 */
package com.tencent.belnonor.file.ui.cloud;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.file.R;

public class FolderCloudFileAddDialog extends Dialog implements View.OnClickListener {
    private LinearLayout vWechatFile;
    private LinearLayout vLocalFile;
    private LinearLayout vCreateFolder;
    private TextView vCancel;
    FolderAddListener onClickListener;

    /**
     * Without a listener, every tap only closes the dialog.
     */
    public FolderCloudFileAddDialog(@NonNull Context context) {
        super(context);
    }

    public FolderCloudFileAddDialog(@NonNull Context context, FolderAddListener createFileListener) {
        super(context);
        onClickListener = createFileListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // This must come before setContentView, because the platform rejects feature requests
            // once content exists.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.drawable.dialogWindowBackground);
            window.setWindowAnimations(R.style.dialogWindowAnimation);
            window.setGravity(Gravity.BOTTOM);
        }
        setContentView(R.layout.folderCloudFileAddDialog);
        // Applied after setContentView so the window keeps full width with content height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        initView();
    }

    /**
     * Called from onCreate after setContentView. Each id must exist in folderCloudFileAddDialog,
     * otherwise findViewById returns null and the setOnClickListener calls fail.
     */
    private void initView() {
        vWechatFile = findViewById(R.id.wechatFile);
        vLocalFile = findViewById(R.id.localFile);
        vCreateFolder = findViewById(R.id.createFolder);
        vCancel = findViewById(R.id.cancel);
        vWechatFile.setOnClickListener(this);
        vLocalFile.setOnClickListener(this);
        vCreateFolder.setOnClickListener(this);
        vCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wechatFile) {
            // Dismiss runs first, so the dialog is already closing when the listener reacts.
            dismiss();
            if (onClickListener != null) {
                onClickListener.onWechatFileClick();
            }
        } else if (v.getId() == R.id.localFile) {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onLocalFileClick();
            }
        } else if (v.getId() == R.id.createFolder) {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onCreateFolderClick();
            }
        } else if (v.getId() == R.id.cancel) {
            dismiss();
        }
    }

    /**
     * Implementors get at most one callback per tap. Cancel and outside taps reach none of these
     * methods.
     */
    interface FolderAddListener {
        void onWechatFileClick();

        void onLocalFileClick();

        void onCreateFolderClick();
    }
}
