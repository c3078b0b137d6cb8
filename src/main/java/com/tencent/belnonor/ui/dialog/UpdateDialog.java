/*
 * Shows an update prompt at full screen width, filling in the title, the message and an optional
 * secondary message from the DialogParams. It then wires the positive and negative buttons in the
 * same way as the other dialogs built on BaseDialog. installContent has to run first, because
 * setupView and setupButton look up their views in the content it sets.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class UpdateDialog extends BaseDialog {

	public UpdateDialog(Context context, DialogParams params) {
		super(context);

		this.mDialogParams = params;

		// The content has to exist before the two setup steps, because both look up views inside
		// the window.
		installContent();

		setupView();
		setupButton();
	}

	private void setupButton() {
		CharSequence positiveText = mDialogParams.positiveText;
		if (positiveText != null) {
			mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
					mDialogParams.positiveListener);

			mButtonPositive = (Button) mWindow.findViewById(R.id.updatePositiveButton);
			mButtonPositive.setText(positiveText);
			mButtonPositive.setOnClickListener(mButtonListener);
		}

		CharSequence negativeText = mDialogParams.negativeText;
		if (negativeText != null) {
			mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
					mDialogParams.negativeListener);

			mButtonNegative = (Button) mWindow.findViewById(R.id.updateNegativeButton);
			mButtonNegative.setText(negativeText);
			mButtonNegative.setOnClickListener(mButtonListener);
		}
		// This is the only place the cancel listener is set. The cancelable flag is applied at the
		// end of setupView instead.
		if (mDialogParams.cancelListener != null) {
			setOnCancelListener(mDialogParams.cancelListener);
		}
	}

	public final void installContent() {
		// requestFeature must come before setContentView, so the order of these lines is required.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialogBackground);
		mWindow.setContentView(R.layout.updateDialog);

		// The width is changed on the window's current attributes and then written back with
		// setAttributes; the change takes effect only when written back.
		final WindowManager.LayoutParams windowParams = mWindow.getAttributes();
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;

		mWindow.setAttributes(windowParams);
	}

	private void setupView() {
		CharSequence message = mDialogParams.message;
		if (message != null) {
			TextView tv = (TextView) mWindow.findViewById(R.id.updateMessage);
			// The centered flag applies to both message views but not to the title.
			if (mDialogParams.centered) {
				try {
					tv.setGravity(Gravity.CENTER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			tv.setText(message);
		}

		CharSequence secondaryMessage = mDialogParams.secondaryMessage;
		// Text made up only of whitespace counts as missing. For example, "  " trims to "" and
		// leaves the secondary message view untouched.
		if (secondaryMessage != null && !secondaryMessage.toString().trim().equals("")) {
			TextView tv = (TextView) mWindow.findViewById(R.id.updateSecondaryMessage);
			if (mDialogParams.centered) {
				try {
					tv.setGravity(Gravity.CENTER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			tv.setText(secondaryMessage);
			// params.clickListener is attached only to the secondary message, and only when that
			// message is shown.
			if (mDialogParams.clickListener != null) {
				tv.setOnClickListener(mDialogParams.clickListener);
			}
		}

		CharSequence title = mDialogParams.title;
		if (title != null) {
			TextView tv = (TextView) mWindow.findViewById(R.id.updateTitle);
			tv.setText(title);
		}

		// Applied whether or not any text field was set.
		setCancelable(mDialogParams.cancelable);
	}
}
