/*
 * Builds a permission prompt with a title, a message and two labelled actions, without using
 * DialogParams. The constructor attaches the layout and looks up the button text views and their
 * surrounding layouts. Callers then set texts and click listeners through the setters. Clicks go
 * straight to the caller's View.OnClickListener, and nothing in this class dismisses the dialog.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 权限申请对话框
 *
 */
public class PermissionRequestDialog extends BaseDialog {
    private TextView mCancelButton;
    private TextView mConfirmButton;
    private RelativeLayout mCancelLayout;
    private RelativeLayout mConfirmLayout;
    
    public PermissionRequestDialog(Context context) {
        super(context);
        installContent();
        setupView();
    }

    /**
     * 安装插件显示内容
     */
    public final void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.dialog_bg_white_round_shape);
        mWindow.setContentView(R.layout.dialog_for_permission_request_layout);
    }

    public void setTitle(String title){
    	// A null title is ignored, leaving the current title text unchanged.
    	if (null == title){
    		return;
    	}
        TextView t = (TextView) mWindow.findViewById(R.id.txt_dialog_title);
        t.setText(title);
    }
    
    public void setMessage(String message){
    	if (null == message){
    		return;
    	}
		final TextView messageTxtView = (TextView) mWindow.findViewById(R.id.txt_dialog_message);
		messageTxtView.setText(message);
    }

    /**
     * 获取按钮控件
     */
    private void setupView() {
    	mCancelButton = (TextView) mWindow.findViewById(R.id.dailog_for_permission_cancle);
    	mConfirmButton = (TextView) mWindow.findViewById(R.id.dailog_for_permission_confim);
    	mCancelLayout = (RelativeLayout) mWindow.findViewById(R.id.layout_for_permission_cancle);
    	mConfirmLayout = (RelativeLayout) mWindow.findViewById(R.id.layout_for_permission_confim);

    }
	
	public void setCancelButton(String text, View.OnClickListener onClickListener){
			if(mCancelButton != null){
				mCancelButton.setText(text);
				// The listener goes on the surrounding layout, so the whole area responds to taps,
				// while the text is set on the inner view. If the text view was not found, neither
				// is set.
				mCancelLayout.setOnClickListener(onClickListener);
			}
	}
	
	public void setConfirmButton(String text, View.OnClickListener onClickListener){
			if(mConfirmButton != null){
				mConfirmButton.setText(text);
				// This follows the same split as the cancel button: text on the inner view,
				// listener on the enclosing layout.
				mConfirmLayout.setOnClickListener(onClickListener);
			}
	}
}
