/*
 * Full-width choice dialog at the bottom of the screen with four action rows (wechatFile,
 * localFile, otherAppFile, createFolder) and a cancel label, each action passed to a
 * RootAddListener. It has the same window setup and click flow as FolderCloudFileAddDialog, plus
 * the otherAppFile row, and it uses its own layout and listener type. onCreate styles the window,
 * then sets content, then binds views. onClick dismisses on every recognised id before it calls
 * the matching listener method.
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

public class RootCloudFileAddDialog extends Dialog implements View.OnClickListener {
    private LinearLayout vWechatFile;
    private LinearLayout vLocalFile;
    private LinearLayout vOtherAppFile;
    private LinearLayout vCreateFolder;
    private TextView vCancel;
    RootAddListener onClickListener;

    public RootCloudFileAddDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor stores a listener. The one-argument form leaves it null, so the dialog
     * just closes on each tap.
     */
    public RootCloudFileAddDialog(@NonNull Context context, RootAddListener createFileListener) {
        super(context);
        onClickListener = createFileListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // requestFeature is only accepted before content is added, which is why window styling
            // precedes setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.drawable.dialogWindowBackground);
            window.setWindowAnimations(R.style.dialogWindowAnimation);
            window.setGravity(Gravity.BOTTOM);
        }
        setContentView(R.layout.rootCloudFileAddDialog);
        // Width MATCH_PARENT and height WRAP_CONTENT, combined with bottom gravity, pin the dialog
        // across the bottom edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        // Touching outside cancels the dialog without calling any listener method.
        setCanceledOnTouchOutside(true);

        initView();
    }

    /**
     * Every id looked up here must exist in rootCloudFileAddDialog, or the following
     * setOnClickListener calls fail on null.
     */
    private void initView() {
        vWechatFile = findViewById(R.id.wechatFile);
        vLocalFile = findViewById(R.id.localFile);
        vOtherAppFile = findViewById(R.id.otherAppFile);
        vCreateFolder = findViewById(R.id.createFolder);
        vCancel = findViewById(R.id.cancel);
        vWechatFile.setOnClickListener(this);
        vLocalFile.setOnClickListener(this);
        vOtherAppFile.setOnClickListener(this);
        vCreateFolder.setOnClickListener(this);
        vCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses before it calls back, so the dialog is closing before the chosen
        // action starts. An unknown id does nothing.
        if (v.getId() == R.id.wechatFile) {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onWechatFileClick();
            }
        } else if (v.getId() == R.id.localFile) {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onLocalFileClick();
            }
        } else if (v.getId() == R.id.otherAppFile) {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onOtherAppFileClick();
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
     * One method per action row. Cancel has no callback, because dismissing is its whole effect.
     */
    interface RootAddListener {
        void onWechatFileClick();

        void onLocalFileClick();

        void onOtherAppFileClick();

        void onCreateFolderClick();
    }
}
