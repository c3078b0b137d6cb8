/*
 * Wraps a caller-supplied content view in the timemachine dialog frame. It hides the layout's
 * header and subheader and puts the custom view where the layout's placeholder was. Up to two
 * buttons are shown, each only when its text is non-null, and each stores a Message from mHandler
 * pairing its DialogInterface constant with its listener. installContent must run before
 * setupButton, because the buttons are looked up in the inflated layout.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import com.tencent.belnonor.R;

public class TimemachineDialog extends BaseDialog {
	/**
	 * The shown soft dialog
	 */
	public TimemachineDialog(Context context, DialogParams params) {
		super(context);
		// initialize the dialog parameters
		this.mDialogParams = params;
		// initialize the Context
		mContext = context;
		// fill the content by inflating the .xml file
		installContent();
		setupButton();
	}

	private void installContent() {
		// The no-title request must come before setContentView, or Android rejects it.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
		mWindow.setContentView(R.layout.timemachine_dialog);

		// Get the original view structure in xml
		View parentview = mWindow.findViewById(R.id.dialog_content_container);
		// Both headers are hidden, so the custom view is the only content above the buttons.
		parentview.findViewById(R.id.timemachine_header)
				.setVisibility(View.GONE);
		parentview.findViewById(R.id.timemachine_subheader)
				.setVisibility(View.GONE);

		// Get the placeholder view and its position
		View oldview = parentview.findViewById(R.id.timemachine_content);
		ViewGroup parent = (ViewGroup) parentview;
		// Recording the index before removal lets the custom view take the placeholder's exact
		// slot.
		int index = parent.indexOfChild(oldview);
		parent.removeView(oldview);

		// Put the custom content view in the placeholder's position
		parent.addView(mDialogParams.contentView, index);
	}

	private void setupButton() {
		final CharSequence positiveButtonText = mDialogParams.positiveButtonText;
		if (positiveButtonText != null) {
			mButtonPositiveMessage = mHandler.obtainMessage(
					DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveButtonListener);
			mButtonPositive = (Button) mWindow.findViewById(R.id.timemachine_positive);
			mButtonPositive.setText(positiveButtonText);
			mButtonPositive.setOnClickListener(mButtonListener);
			// A colour state list lets the label's colour follow the button's state, such as
			// pressed or disabled.
			mButtonPositive.setTextColor(mContext.getResources().getColorStateList(R.drawable.timemachine_button_text));
		}

		final CharSequence negativeButtonText = mDialogParams.negativeButtonText;
		if (negativeButtonText != null) {
			mButtonNegativeMessage = mHandler.obtainMessage(
					DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeButtonListener);
			mButtonNegative = (Button) mWindow.findViewById(R.id.timemachine_negative);
			mButtonNegative.setText(negativeButtonText);
			mButtonNegative.setOnClickListener(mButtonListener);
		}
		// Cancelability and the cancel listener are applied whether or not any button is shown.
		setCancelable(mDialogParams.cancelable);
		if (mDialogParams.onCancelListener != null) {
			setOnCancelListener(mDialogParams.onCancelListener);
		}
	}
}
