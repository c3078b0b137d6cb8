/*
 * Shows a fixed-layout permission prompt whose title, message and two buttons are filled in by
 * callers after construction. The constructor inflates the layout and caches the button views, so
 * the setters only change content that is already installed.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tencent.belnonor.R;

public class PermissionRequestDialog extends BaseDialog {
	private TextView mCancelButton;
	private RelativeLayout mCancelLayout;
	private TextView mConfirmButton;
	private RelativeLayout mConfirmLayout;

	public PermissionRequestDialog(Context context) {
		super(context);
		installContent();
		setupView();
	}

	public final void installContent() {
		// The no-title feature must be requested before setContentView, or Android refuses it.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
		mWindow.setContentView(R.layout.permission_request_dialog);
	}

	public void setTitle(String title) {
		// A null title leaves the layout's text in place rather than clearing it. This overload
		// takes a String, so it is a separate method from Dialog's setTitle(CharSequence).
		if (title == null) {
			return;
		}
		final TextView bodyView = (TextView) mWindow
				.findViewById(R.id.permission_request_title);
		bodyView.setText(title);
	}

	public void setMessage(String message) {
		if (message == null) {
			return;
		}
		final TextView bodyView = (TextView) mWindow
				.findViewById(R.id.permission_request_message);
		bodyView.setText(message);
	}

	private void setupView() {
		// These views are cached once here. The button setters rely on these fields and do nothing
		// when the text view was not found.
		mCancelButton = (TextView) mWindow.findViewById(R.id.permission_request_cancel);
		mConfirmButton = (TextView) mWindow.findViewById(R.id.permission_request_confirm);
		mCancelLayout = (RelativeLayout) mWindow.findViewById(R.id.permission_request_cancel_layout);
		mConfirmLayout = (RelativeLayout) mWindow.findViewById(R.id.permission_request_confirm_layout);
	}

	public void setCancelButton(String text, View.OnClickListener onclick) {
		if (mCancelButton != null) {
			mCancelButton.setText(text);
			// The listener goes on the surrounding layout, not on the text, so a tap anywhere in
			// the button area fires it.
			mCancelLayout.setOnClickListener(onclick);
		}
	}
	public void setConfirmButton(String text, View.OnClickListener onclick) {
		if (mConfirmButton != null) {
			mConfirmButton.setText(text);
			mConfirmLayout.setOnClickListener(onclick);
		}
	}
}
