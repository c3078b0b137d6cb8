/*
 * Builds a dialog from a DialogParams value using the base dialog's window, handler and button
 * fields. The constructor stores the params, installs a layout with no title and a transparent
 * background, fills in text, image or a custom view, then wires one or two buttons. Each wired
 * button gets a message from mHandler that carries its button kind and the caller's listener. All
 * buttons share mButtonListener, and the click handling is left to the base dialog.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.OldBaseDialog;

public class ImageDialog extends OldBaseDialog {
	public ImageDialog(Context context, DialogParams dialogParams) {
		super(context);
		mDialogParams = dialogParams;
		// installContent must come before the setup calls, which look up views in the content it
		// installs.
		installContent();
		setupView();
		setupButton();
	}

	private void setupButton() {
		// 单按钮模式下只显示一个按钮，优先使用确定按钮的设置
		if (mDialogParams.hideNegativeButton) {
			mWindow.findViewById(R.id.dialog_one_button_layout).setVisibility(View.VISIBLE);
			mWindow.findViewById(R.id.dialog_two_button_layout).setVisibility(View.GONE);
			CharSequence positiveText = mDialogParams.positiveButtonText;
			if (positiveText != null) {
				// The message pairs BUTTON_POSITIVE with the caller's listener and is kept in
				// mButtonPositiveMessage for the base dialog's click handling.
				mButtonPositiveMessage = mHandler.obtainMessage(
						DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveButtonListener);
				mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_image_button);
				mButtonPositive.setText(positiveText);
				mButtonPositive.setOnClickListener(mButtonListener);
			} else {
				CharSequence negativeText = mDialogParams.negativeButtonText;
				if (negativeText != null) {
					mButtonNegativeMessage = mHandler.obtainMessage(
							DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeButtonListener);
					mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_image_button);
					mButtonNegative.setText(negativeText);
					mButtonNegative.setOnClickListener(mButtonListener);
				}
			}
		} else {
			// In two-button mode, button1 is positive and button2 negative; each is bound only if
			// its text is non-null, otherwise it keeps its layout defaults and gets no click
			// listener here.
			mWindow.findViewById(R.id.dialog_one_button_layout).setVisibility(View.GONE);
			mWindow.findViewById(R.id.dialog_two_button_layout).setVisibility(View.VISIBLE);
			CharSequence positiveText = mDialogParams.positiveButtonText;
			if (positiveText != null) {
				mButtonPositiveMessage = mHandler.obtainMessage(
						DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveButtonListener);
				mButtonPositive = (Button) mWindow.findViewById(R.id.dialog_image_button1);
				mButtonPositive.setText(positiveText);
				mButtonPositive.setOnClickListener(mButtonListener);
			}
			CharSequence negativeText = mDialogParams.negativeButtonText;
			if (negativeText != null) {
				mButtonNegativeMessage = mHandler.obtainMessage(
						DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeButtonListener);
				mButtonNegative = (Button) mWindow.findViewById(R.id.dialog_image_button2);
				mButtonNegative.setText(negativeText);
				mButtonNegative.setOnClickListener(mButtonListener);
			}

		}
		if (mDialogParams.onCancelListener != null) {
			setOnCancelListener(mDialogParams.onCancelListener);
		}
	}

	public final void installContent() {
		// The feature must be requested before setContentView, because the window rejects feature
		// requests once content is set.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.color.transparent);
		mWindow.setContentView(R.layout.pimui_dialog_image_text);
	}

	private final void setupView() {

		// 设置标题
		CharSequence title = mDialogParams.title;
		// A null title or message leaves the layout's own text in place.
		if (title != null) {
			final TextView titleTv = (TextView) mWindow.findViewById(R.id.dialog_image_title);
			titleTv.setText(title);
		}

		// 设置提示文本
		CharSequence message = mDialogParams.message;
		if (message != null) {
			final TextView titleTv = (TextView) mWindow.findViewById(R.id.dialog_image_message);
			titleTv.setText(message);
			if (mDialogParams.messageOnClickListener != null) {
				titleTv.setOnClickListener(mDialogParams.messageOnClickListener);
			}
		}

		// 设置背景图
		if (mDialogParams.backgroundResource != 0) {
			mWindow.findViewById(R.id.dialog_image).setBackgroundResource(
					mDialogParams.backgroundResource);
		}

		// 如果有自定义view，则使用自定义view
		if (mDialogParams.view != null) {
			mWindow.findViewById(R.id.dialog_image).setVisibility(View.GONE);
			mWindow.findViewById(R.id.dialog_image_message).setVisibility(View.GONE);
			View custom = mWindow.findViewById(R.id.parentPanel);
			View customPanel = custom.findViewById(R.id.dialog_image_view);
			ViewGroup parent = (ViewGroup) custom;
			int pos = parent.indexOfChild(customPanel);
			parent.removeView(customPanel);
			parent.addView(mDialogParams.view, pos);
		}
		// Cancelable comes straight from the params.
		setCancelable(mDialogParams.cancelable);

	}
}
