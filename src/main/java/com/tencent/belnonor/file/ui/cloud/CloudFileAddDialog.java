/*
 * Shows a full-width dialog at the bottom of the screen with a create-folder row, an add-file
 * image and a cancel label, and passes the tapped choice to a CreateFileListener. onCreate styles
 * the window and sets the content view before it calls initView, because the views initView looks
 * up exist only after setContentView. Every tap dismisses the dialog first. The listener is then
 * called for the two non-cancel choices; it stays null when the one-argument constructor is used.
 */
package com.tencent.belnonor.file.ui.cloud;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.file.R;

public class CloudFileAddDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout rlCreateFolder;
    private ImageView ivFileAdd;
    private TextView tvCancelUpload;
    CreateFileListener onClickListener;

    /**
     * Leaves onClickListener null, so taps still dismiss the dialog but notify nobody.
     */
    public CloudFileAddDialog(@NonNull Context context) {
        super(context);
    }

    public CloudFileAddDialog(@NonNull Context context, CreateFileListener createFileListener) {
        super(context);
        onClickListener = createFileListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Android requires requestFeature before any content is added, so this call must stay
            // ahead of setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.drawable.dialogWindowBackground);
            window.setWindowAnimations(R.style.dialogWindowAnimation);
            window.setGravity(Gravity.BOTTOM);
        }
        setContentView(R.layout.cloudFileAddDialog);
        // MATCH_PARENT width and WRAP_CONTENT height, together with bottom gravity, make the
        // dialog span the full screen width at the bottom edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        initView();
    }

    private void initView() {
        rlCreateFolder = findViewById(R.id.rlCreateFolder);
        ivFileAdd = findViewById(R.id.ivFileAdd);
        tvCancelUpload = findViewById(R.id.tvCancelUpload);
        rlCreateFolder.setOnClickListener(this);
        ivFileAdd.setOnClickListener(this);
        tvCancelUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback closes this dialog before anything the listener opens
        // next. An id that matches no branch does nothing.
        if (v.getId() == R.id.rlCreateFolder) {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onCreateFolder();
            }
        } else if (v.getId() == R.id.ivFileAdd) {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onUploadFile();
            }
        } else if (v.getId() == R.id.tvCancelUpload) {
            dismiss();
        }
    }

    interface CreateFileListener {
        void onCreateFolder();

        void onUploadFile();
    }
}
