/*
 * Shows a full-width update prompt built from DialogParams, with an optional title, message, extra
 * info and up to two buttons. installContent sets the layout and widens the window, and setupView
 * fills the texts and can centre them. setupButton attaches mButtonListener to each button whose
 * text is non-null and stores a Message pairing that button's constant with its listener. Views
 * whose field is null keep the layout's defaults.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import com.tencent.belnonor.R;

public class UpdateDialog extends BaseDialog
{
	public UpdateDialog(Context context, DialogParams params)
	{
		super(context);

		this.mDialogParams = params;

		installContent();

		setupView();
		setupButton();
	}

	private void setupButton()
	{
		final CharSequence positiveButtonText = mDialogParams.positiveButtonText;

		if(positiveButtonText != null)
		{
			mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveButtonListener);
			mButtonPositive = (Button) mWindow.findViewById(R.id.update_positive);
			mButtonPositive.setText(positiveButtonText);
			mButtonPositive.setOnClickListener(mButtonListener);
		}
		
		// The negative label is checked only to decide whether to wire the button. Its text is not
		// set here, so the layout's own label is kept.
		if(mDialogParams.negativeButtonText != null){
			mButtonNegativeMessage  = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeButtonListener);
			mButtonNegative = (Button) mWindow.findViewById(R.id.update_negative);
		    mButtonNegative.setOnClickListener(mButtonListener);		
		}
		
		if (mDialogParams.onCancelListener != null) {
			setOnCancelListener(mDialogParams.onCancelListener);
		}
	}

	public final void installContent()
	{
		// The feature request has to precede setContentView, or Android refuses it.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);

		mWindow.setContentView(R.layout.update_dialog);
		// The attributes are read after setContentView and written back with width MATCH_PARENT,
		// so the dialog spans the screen width instead of wrapping its content.
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		mWindow.setAttributes(lp);
	}

	private void setupView()
	{
		CharSequence mainMessage = mDialogParams.title;
		if (mainMessage != null)
		{
			TextView mainMessageView = (TextView) mWindow.findViewById(R.id.update_title);
			// centerText applies to both the title and the message; when it is false, the layout's
			// gravity is kept.
			if (mDialogParams.centerText) {
				try {
					mainMessageView.setGravity(Gravity.CENTER);
				} catch (Exception e) {
					e.printStackTrace();					
				}
			}
			mainMessageView.setText(mainMessage);
		}

		CharSequence message = mDialogParams.message;
		// A blank or whitespace-only message leaves the message view untouched, so whatever the
		// layout holds stays visible.
		if (message != null && !message.toString().trim().equals(""))
		{
			TextView bodyView = (TextView) mWindow.findViewById(R.id.update_message);
			if (mDialogParams.centerText) {
				try {
					bodyView.setGravity(Gravity.CENTER);
				} catch (Exception e) {
					e.printStackTrace();					
				}
			}
			bodyView.setText(message);
			if(mDialogParams.messageClickListener != null)
			{
				bodyView.setOnClickListener(mDialogParams.messageClickListener);
			}
		}

		CharSequence addinfo = mDialogParams.addInfo;
		if (addinfo != null)
		{
			TextView addinfoView = (TextView) mWindow.findViewById(R.id.update_add_info);
			addinfoView.setText(addinfo);
		}

		// Cancelability is applied last, independent of which texts were present.
		setCancelable(mDialogParams.cancelable);
	}
}
