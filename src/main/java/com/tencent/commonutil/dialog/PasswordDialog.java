/*
 * Prompts for a password with a title, positive and negative buttons, a clear icon and a forget
 * text whose visibility and wording callers control. The constructor installs the layout, then
 * caches and prepares the input views, then wires the buttons, because button setup uses the views
 * cached in setupView. getInputText reads whatever the field holds at the moment it is called.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class PasswordDialog extends BaseDialog {

	EditText mInputEditText;
	ImageView mCleanImageView;
	TextView mForgetTextView;

	public PasswordDialog(Context context, DialogParams params) {
		super(context);
		mDialogParams = params;
		installContent();
		setupView();
		setupButton();
	}

	private void installContent() {
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
		mWindow.setContentView(R.layout.password_dialog);
	}

	private void setupView() {
		mInputEditText = (EditText) mWindow.findViewById(R.id.password_input);
		mCleanImageView = (ImageView) mWindow.findViewById(R.id.password_clean);
		mForgetTextView = (TextView) mWindow.findViewById(R.id.password_forget);

		// With select-all on focus, returning to the field highlights the existing text so new
		// typing replaces it. The field starts empty and focused.
		mInputEditText.setSelectAllOnFocus(true);
		mInputEditText.requestFocus();
		mInputEditText.setText("");
		CharSequence title = mDialogParams.title;
		if (title != null) {
			TextView titleView = (TextView) mWindow.findViewById(R.id.password_title);
			titleView.setText(title);
		}

	}

	private void setupButton() {
		CharSequence positiveText = mDialogParams.positiveButtonText;
		if (positiveText != null) {
			mButtonPositiveMessage = mHandler.obtainMessage(
					DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveButtonListener);
			mButtonPositive = (Button) mWindow.findViewById(R.id.password_positive_button);
			mButtonPositive.setText(positiveText);
			mButtonPositive.setOnClickListener(mButtonListener);
		}
		CharSequence negativeText = mDialogParams.negativeButtonText;
		// Each button is wired only when its text is given; a missing text leaves that button with
		// its layout text and no listener.
		if (negativeText != null) {
			mButtonNegativeMessage = mHandler.obtainMessage(
					DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeButtonListener);
			mButtonNegative = (Button) mWindow.findViewById(R.id.password_negative_button);
			mButtonNegative.setText(negativeText);
			mButtonNegative.setOnClickListener(mButtonListener);
		}
		// The clear icon empties the field and gives it focus again.
		mCleanImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputEditText.setText("");
				mInputEditText.requestFocus();
			}
		});
	}

	public String getInputText() {
		return mInputEditText.getText().toString();
	}

	/**
	 * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setForgetTextViewVisible(int visible) {
		mForgetTextView.setVisibility(visible);
	}

	public void setForgetText(int resourceId) {
		mForgetTextView.setText(resourceId);
	}

	public void setForgetText(String text) {
		mForgetTextView.setText(text);
	}

	/**
	 * The hint overloads accept either a string resource id or a literal string.
	 */
	public void setInputHint(int resourceId) {
		mInputEditText.setHint(resourceId);
	}

	public void setInputHint(String hint) {
		mInputEditText.setHint(hint);
	}

}
