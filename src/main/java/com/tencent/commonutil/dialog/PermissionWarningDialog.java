/*
 * Builds a permission warning dialog from DialogParams. setupView fills the title, message, extra
 * info and close icon, and setupButton wires up to two buttons. Each button that is shown stores a
 * Message from mHandler holding its DialogInterface constant and listener, and gets
 * mButtonListener as its click handler. Parts with no text are hidden, and the divider is hidden
 * when either button is. setContent can later overwrite the message text with styled spans.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.BaseDialog;
import com.tencent.belnonor.ui.dialog.DialogParams;

public class PermissionWarningDialog extends BaseDialog {
	/**
	 * This is looked up in setupButton and hidden when either button is absent.
	 */
	private View divider = null;

	public PermissionWarningDialog(Context context, DialogParams params) {
		super(context);
		this.mDialogParams = params;
		installContent();
		setupView();
		setupButton();
	}

	public final void installContent() {
		// The feature request has to come before setContentView, or Android rejects it.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
		mWindow.setContentView(R.layout.permission_warning_dialog);
	}
	public void setContent(SpannableString content) {
		// Null keeps the current message. Unlike setupView, this does not check for empty or
		// whitespace-only text, which would be shown as is.
		if (content == null) {
			return;
		}
		final TextView bodyView = (TextView) mWindow
				.findViewById(R.id.permission_warning_message);
		bodyView.setText(content);
	}

	private void setupView() {
		CharSequence title = mDialogParams.title;
		final TextView titleView = (TextView) mWindow
				.findViewById(R.id.permission_warning_title);
		// A null title hides the title view entirely instead of leaving it empty.
		if (title != null) {
			titleView.setText(title);
		} else {
			mWindow.findViewById(R.id.permission_warning_title).setVisibility(View.GONE);
		}

		CharSequence message = mDialogParams.message;
		final TextView bodyView = (TextView) mWindow
				.findViewById(R.id.permission_warning_message);
		// Whitespace-only text counts as no message. For example, "  " trims to "", so the
		// dialog_message view is hidden and dialog_no_message is shown in its place.
		if (message != null && !message.toString().trim().equals("")) {
			bodyView.setText(message);
			if (mDialogParams.messageClickListener != null) {
				bodyView.setOnClickListener(mDialogParams.messageClickListener);
			}
		} else {
			mWindow.findViewById(R.id.dialog_message).setVisibility(View.GONE);
			mWindow.findViewById(R.id.dialog_no_message).setVisibility(View.VISIBLE);
		}

		CharSequence addinfo = mDialogParams.addInfo;
		final TextView addinfoView = (TextView) mWindow
				.findViewById(R.id.dialog_add_info);
		// The extra-info view is made visible only when there is text to put in it.
		if (addinfo != null){
			addinfoView.setVisibility(View.VISIBLE);
			addinfoView.setText(addinfo);
		}

		setCancelable(mDialogParams.cancelable);

		final ImageView mCloseButton = (ImageView) mWindow
				.findViewById(R.id.permission_warning_close);
		// The close icon appears only when a cancel listener was given, though its click handler
		// is attached either way.
		if( mDialogParams.cancelListener != null ){
			mCloseButton.setVisibility(View.VISIBLE);
		}
			mCloseButton.setOnClickListener(mButtonListener);
	}

	private void setupButton() {
		final CharSequence positiveButtonText = mDialogParams.positiveText;

		divider = mWindow.findViewById(R.id.permission_warning_divider);
		mButtonPositive = (Button) mWindow.findViewById(R.id.permission_warning_positive);
		// TextUtils.isEmpty treats both null and "" as no positive button. The negative check
		// below looks only for null, so an empty negative label still shows a blank button.
		if (!TextUtils.isEmpty(positiveButtonText)) {
			if (mDialogParams.positiveButtonBackground != 0) {
				mButtonPositive.setBackgroundResource(mDialogParams.positiveButtonBackground);
			}

			// The Message's what is BUTTON_POSITIVE and its obj is the positive listener, so it
			// records which button and which callback belong together.
			mButtonPositiveMessage = mHandler.obtainMessage(
					DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);
			mButtonPositive.setText(positiveButtonText);
			mButtonPositive.setOnClickListener(mButtonListener);
		} else {
			mButtonPositive.setVisibility(View.GONE);
			// With only one button left, the divider has nothing to separate.
			divider.setVisibility(View.GONE);
		}
		final CharSequence negativeButtonText = mDialogParams.negativeText;
		mButtonNegative = (Button) mWindow.findViewById(R.id.permission_warning_negative);
		if (negativeButtonText != null) {
			if (mDialogParams.negativeButtonBackground != 0) {
				mButtonNegative.setBackgroundResource(mDialogParams.negativeButtonBackground);
			}

			mButtonNegativeMessage = mHandler.obtainMessage(
					DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeListener);

			mButtonNegative.setText(negativeButtonText);
			mButtonNegative.setOnClickListener(mButtonListener);
		} else {
			mButtonNegative.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	}
}
