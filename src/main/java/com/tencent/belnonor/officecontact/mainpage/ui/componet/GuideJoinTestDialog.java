/*
 * Builds a title-less dialog from a layout with a close icon and a copy button. The close icon
 * dismisses the dialog. The copy button puts a fixed plain-text value on the system clipboard,
 * shows a toast, calls the optional CopyListener and reports a usage count.
 */
package com.tencent.belnonor.officecontact.mainpage.ui.componet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.belnonor.ui.dialog.BaseDialog;

import com.tencent.belnonor.R;

import app.util4.ToastHelper;

import app.report2.SoftUseUploadController;

public class GuideJoinTestDialog extends BaseDialog {

    private ImageView mClose;
    private Button mBtn;

    /**
     * Stays null when the one-argument constructor is used, so the copy click then skips the
     * callback.
     */
    private CopyListener listener = null;

    public GuideJoinTestDialog(Context context) {
        super(context);
        initUI();
    }

    public GuideJoinTestDialog(Context context, CopyListener listenerValue) {
        super(context);
        listener = listenerValue;
        initUI();
    }

    private void initUI() {
        // requestFeature has to run before setContentView, because the platform rejects feature
        // requests once content has been set.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.color.dialog_background);
        mWindow.setContentView(R.layout.dialog_guide_join_test);
        mClose = mWindow.findViewById(R.id.iv_close);
        mBtn = mWindow.findViewById(R.id.btn_copy);
        // Touches outside the dialog are ignored, which leaves the close icon as the layout's way
        // to dismiss it.
        setCanceledOnTouchOutside(false);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clipboard is looked up on each click rather than cached, so nothing holds it
                // between clicks.
                android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("guide_join_test", "example_wechat_id");
                clipboardManager.setPrimaryClip(clipData);
                ToastHelper.showToast("复制成功，打开微信即可添加");
                // The listener is read at click time, so whichever constructor ran, the callback
                // reflects the field's value at that moment.
                if (listener != null) {
                    listener.onCopied();
                }
                // The count is reported on every copy click, whether or not a listener is set.
                SoftUseUploadController.reportCount(38092, false);
            }
        });
    }

    /**
     * 复制事件的回调
     */
    public interface CopyListener {
        void onCopied();
    }
}
