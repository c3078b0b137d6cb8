/*
 * Base for activities that show a title, message, OK and Cancel buttons and a checkbox from one
 * shared layout. onCreate binds those views in initViews, and the protected setters let subclasses
 * fill them in, doing nothing when a view was not found. One click listener serves all three
 * clickable views, so it has to tell them apart by the view it receives.
 */
package com.tencent.belnonor.ui.components;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.belnonor.R;

public abstract class CheckBoxDialog extends Activity {
	protected TextView titleView = null;
	protected TextView messageView = null;
	protected Button okButton = null;
	protected Button cancelButton = null;
	protected CheckBox checkBox = null;

	@Override protected void onCreate(final Bundle savedInstanceState) {
		initViews();

		super.onCreate(savedInstanceState);
	}

	@Override protected void onResume() {
		super.onResume();
	}

	protected boolean isChecked() {
		// A missing checkbox reads as unchecked.
		if (checkBox == null) {
			return false;
		}

		return checkBox.isChecked();
	}

	protected void setChecked(final boolean checked) {
		if (checkBox == null) {
			return;
		}

		checkBox.setChecked(checked);
	}

	/**
	 * Writes to the layout's title view; super is not called, so the activity's own title is left
	 * unchanged.
	 */
	@Override public void setTitle(final int title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	protected void setMessage(final String message) {
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	protected void setOkText(final int textResID) {
		if (okButton != null) {
			okButton.setText(textResID);
		}
	}

	protected void setCancelText(final int textResID) {
		if (cancelButton != null) {
			cancelButton.setText(textResID);
		}
	}

	/**
	 * Unlike the other setters there are no null checks here, so all three views must have been
	 * found.
	 */
	protected void setButtonListener(final View.OnClickListener l) {
		okButton.setOnClickListener(l);
		cancelButton.setOnClickListener(l);
		checkBox.setOnClickListener(l);
	}

	/**
	 * Binds every view field from the layout that this activity sets as its content.
	 */
	private final void initViews() {
		setContentView(R.layout.checkbox_dialog_content_layout_new);

		titleView = (TextView)findViewById(R.id.TvTitle);
		messageView = (TextView)findViewById(R.id.TvMessage);
		okButton = (Button)findViewById(R.id.BtnOK);
		cancelButton = (Button)findViewById(R.id.BtnCancel);
		checkBox = (CheckBox)findViewById(R.id.cb_check);
	}
}
