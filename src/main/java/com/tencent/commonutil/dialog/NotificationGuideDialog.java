/*
 * Builds a full-width notification guide dialog from DialogParams, with an optional title, message
 * and image, an optional positive button and an always-wired negative button. Title and message
 * are centred when centerText is set, and whether the dialog can be cancelled comes from the
 * params.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class NotificationGuideDialog extends BaseDialog {

	public NotificationGuideDialog(Context context, DialogParams params) {
		super(context);
		mDialogParams = params;
		installContent();
		setupView();
		setupButton();
	}

	private void setupButton() {
		CharSequence positiveText = mDialogParams.positiveButtonText;
		if (positiveText != null) {
			mButtonPositiveMessage = mHandler.obtainMessage(
					DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveButtonListener);
			mButtonPositive = (Button) mWindow.findViewById(R.id.notification_positive_button);
			mButtonPositive.setText(positiveText);
			mButtonPositive.setOnClickListener(mButtonListener);
		}
		// Unlike the positive button, the negative one is wired even without a text. Its label
		// stays as the layout defines it, and the listener comes from params as given.
		mButtonNegativeMessage = mHandler.obtainMessage(
				DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeButtonListener);
		mButtonNegative = (Button) mWindow.findViewById(R.id.notification_negative_button);
		mButtonNegative.setOnClickListener(mButtonListener);
		if (mDialogParams.onCancelListener != null) {
			setOnCancelListener(mDialogParams.onCancelListener);
		}
	}

	public final void installContent() {
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
		mWindow.setContentView(R.layout.notification_guide_dialog);
		WindowManager.LayoutParams attr = mWindow.getAttributes();
		// Widens the window to its parent's width; the attributes are read, changed and written
		// back so that the change applies.
		attr.width = ViewGroup.LayoutParams.FILL_PARENT;
		mWindow.setAttributes(attr);
	}

	private void setupView() {
		CharSequence title = mDialogParams.title;
		if (title != null) {
			TextView titleView = (TextView) mWindow
					.findViewById(R.id.notification_title);
			if (mDialogParams.centerText) {
				try {
					titleView.setGravity(Gravity.CENTER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			titleView.setText(title);
		}
		CharSequence content = mDialogParams.message;
		// A message that is null, empty or only whitespace leaves the message view untouched.
		if (content != null && !content.toString().trim().equals("")) {
			TextView contentView = (TextView) mWindow.findViewById(
					R.id.notification_message);
			if (mDialogParams.centerText) {
				try {
					contentView.setGravity(Gravity.CENTER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			contentView.setText(content);
		}
		// A zero resource id means no image is set, so the layout's own image stays.
		if (mDialogParams.imageResId != 0) {
			ImageView component = (ImageView) mWindow
					.findViewById(R.id.notification_image);
			component.setImageResource(mDialogParams.imageResId);
		}
		setCancelable(mDialogParams.cancelable);
	}
}
