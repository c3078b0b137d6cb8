/*
 * Abstract activity base for a dialog-style screen with a title, a message, OK and cancel buttons
 * and a check box. All of them are looked up from one layout before super.onCreate runs. The
 * setters ignore calls when their view is missing; setButtonListener has no such guard.
 */
package com.tencent.qqpim.UI.components;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.qqpim.R;

public abstract class CheckBoxDialog extends Activity {
	protected TextView titleView = null;
	protected TextView messageView = null;
	protected Button okButton = null;
	protected Button cancelButton = null;
	protected CheckBox checkBox = null;
	
	@Override
	protected void onCreate(Bundle bud) {
		initViews();
		super.onCreate(bud);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reports false when the layout has no check box.
	 */
	public boolean isChecked() {
		return checkBox == null ? false : checkBox.isChecked();
	}

	protected void setChecked(boolean isChecked) {
		if (checkBox != null) {
			checkBox.setChecked(isChecked);
		}
	}
	
	protected void setMessageGravity(int gravity) {
		if (messageView != null) {
			messageView.setGravity(gravity);
		}
	}

	@Override
	public void setTitle(int resid) {
		if (titleView != null) {
			titleView.setText(resid);
		}
	}
	
	protected void setMessage(String str) {
		if (messageView != null) {
			messageView.setText(str);
		}
	}
	
	protected void setOkText(int resid) {
		if (okButton != null) {
			okButton.setText(resid);
		}
	}
	
	protected void setCancelText(int resid) {
		if (cancelButton != null) {
			cancelButton.setText(resid);
		}
	}
	
	/**
	 * Has no null checks, so call it only after onCreate has looked the views up. One listener
	 * serves all three views, so it must tell them apart by the clicked view.
	 */
	protected void setButtonListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		checkBox.setOnClickListener(listener);
	}
	
	/**
	 * 初始化界面元素
	 */
	private final void initViews() {
		setContentView(R.layout.checkbox_dialog_content_layout);
		titleView = (TextView) findViewById(R.id.TvTitle);
		messageView = (TextView) findViewById(R.id.TvMessage);
		okButton = (Button) findViewById(R.id.BtnOK);
		cancelButton = (Button) findViewById(R.id.BtnCancel);
		checkBox = (CheckBox) findViewById(R.id.cb_check);
	}
}
