/*
 * Shows the caller's customView inside the time-machine layout, with the layout's title and
 * message views hidden. It then sets up the positive and negative buttons and the cancel behaviour
 * from the DialogParams. The constructor builds everything, so the params must be complete before
 * the dialog is created.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.tencent.belnonor.R;

public class TimemachineDialog extends BaseDialog {

	public TimemachineDialog(Context context, DialogParams params) {
		super(context);

		// Both fields have to be set before the next two calls. installContent reads customView,
		// and setupButton reads mContext for the text color.
		this.mDialogParams = params;
		this.mContext = context;

		installContent();
		setupButton();
	}

	private void installContent() {
		// A window feature must be requested before setContentView, so this order is required.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialogBackground);
		mWindow.setContentView(R.layout.timemachineDialog);

		View parent = mWindow.findViewById(R.id.timemachineContent);
		parent.findViewById(R.id.contentTitle).setVisibility(View.GONE);
		parent.findViewById(R.id.contentMessage).setVisibility(View.GONE);

		View custom = parent.findViewById(R.id.customViewPlaceholder);

		// Put the caller's view where the placeholder was
		ViewGroup g = (ViewGroup) parent;
		// Keeps the layout's sibling order. For example, if the placeholder was child 2, the
		// custom view becomes child 2. customView must be non-null and must not already have a
		// parent, or ViewGroup.addView throws.
		int i = g.indexOfChild(custom);
		g.removeView(custom);
		g.addView(mDialogParams.customView, i);
	}

	private void setupButton() {
		CharSequence positiveText = mDialogParams.positiveText;
		// A button is wired only when its text is set. Otherwise the layout's button is left as it
		// is, with no text or listener from here.
		if (positiveText != null) {
			// Handler.obtainMessage stores the button id as what and the listener as obj. The
			// message is kept in the base-class field next to mButtonListener, which is installed
			// on the button below.
			mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
					mDialogParams.positiveListener);

			mButtonPositive = (Button) mWindow.findViewById(R.id.timemachinePositiveButton);
			mButtonPositive.setText(positiveText);
			mButtonPositive.setOnClickListener(mButtonListener);
			// Only the positive button gets this color state list. The negative button keeps its
			// color from the layout.
			mButtonPositive.setTextColor(mContext.getResources().getColorStateList(R.drawable.positiveButtonTextColor));
		}

		CharSequence negativeText = mDialogParams.negativeText;
		if (negativeText != null) {
			mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
					mDialogParams.negativeListener);

			mButtonNegative = (Button) mWindow.findViewById(R.id.timemachineNegativeButton);
			mButtonNegative.setText(negativeText);
			mButtonNegative.setOnClickListener(mButtonListener);
		}


		// Cancelable is applied even when no cancel listener is given. The listener is installed
		// only when it is non-null.
		setCancelable(mDialogParams.cancelable);
		if (mDialogParams.cancelListener != null) {
			setOnCancelListener(mDialogParams.cancelListener);
		}
	}
}
