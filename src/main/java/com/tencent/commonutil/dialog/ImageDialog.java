/*
 * Builds an image-and-text dialog entirely from the DialogParams supplied at construction. It
 * installs the layout, applies the title, message, image and optional replacement view, and then
 * wires the buttons. Every button click goes to the inherited mButtonListener, while a message
 * obtained from mHandler pairs each button constant with the caller's listener. A null text leaves
 * the matching view or button as the layout defines it.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class ImageDialog extends BaseDialog {

	public ImageDialog(Context context, DialogParams params) {
		super(context);
		// Params must be stored before setupView and setupButton run, because both read
		// mDialogParams.
		mDialogParams = params;
		installContent();
		setupView();
		setupButton();
	}

	private void setupButton() {
		// Single-button mode shows one button, and the positive text takes precedence. When both
		// texts are given, the negative one is dropped; when neither is given, the single button
		// stays without text or listener.
		if (mDialogParams.singleButton) {
			// 单按钮模式
			mWindow.findViewById(R.id.single_button_layout).setVisibility(View.VISIBLE);
			mWindow.findViewById(R.id.double_button_layout).setVisibility(View.GONE);
			CharSequence positiveText = mDialogParams.positiveButtonText;
			CharSequence negativeText = mDialogParams.negativeButtonText;
			if (positiveText != null) {
				mButtonPositiveMessage = mHandler.obtainMessage(
						DialogInterface.BUTTON_POSITIVE,
						mDialogParams.positiveButtonListener);
				mButtonPositive = (Button) mWindow
						.findViewById(R.id.single_button);
				mButtonPositive.setText(positiveText);
				mButtonPositive.setOnClickListener(mButtonListener);
			} else if (negativeText != null) {
				mButtonNegativeMessage = mHandler.obtainMessage(
						DialogInterface.BUTTON_NEGATIVE,
						mDialogParams.negativeButtonListener);
				mButtonNegative = (Button) mWindow
						.findViewById(R.id.single_button);
				mButtonNegative.setText(negativeText);
				mButtonNegative.setOnClickListener(mButtonListener);
			}
		} else {
			mWindow.findViewById(R.id.single_button_layout).setVisibility(View.GONE);
			mWindow.findViewById(R.id.double_button_layout).setVisibility(View.VISIBLE);
			CharSequence negativeText = mDialogParams.negativeButtonText;
			CharSequence positiveText = mDialogParams.positiveButtonText;
			// In two-button mode each button is wired independently, and a null text leaves that
			// button without text or listener.
			if (positiveText != null) {
				mButtonPositiveMessage = mHandler.obtainMessage(
						DialogInterface.BUTTON_POSITIVE,
						mDialogParams.positiveButtonListener);
				mButtonPositive = (Button) mWindow
						.findViewById(R.id.positive_button);
				mButtonPositive.setText(positiveText);
				mButtonPositive.setOnClickListener(mButtonListener);
			}
			if (negativeText != null) {
				mButtonNegativeMessage = mHandler.obtainMessage(
						DialogInterface.BUTTON_NEGATIVE,
						mDialogParams.negativeButtonListener);
				mButtonNegative = (Button) mWindow
						.findViewById(R.id.negative_button);
				mButtonNegative.setText(negativeText);
				mButtonNegative.setOnClickListener(mButtonListener);
			}
		}
		if (mDialogParams.onCancelListener != null) {
			setOnCancelListener(mDialogParams.onCancelListener);
		}
	}

	public final void installContent() {
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
		mWindow.setContentView(R.layout.image_dialog);
	}

	private void setupView() {
		CharSequence title = mDialogParams.title;
		if (title != null) {
			TextView titleView = (TextView) mWindow.findViewById(R.id.image_dialog_title);
			titleView.setText(title);
		}
		CharSequence content = mDialogParams.message;
		if (content != null) {
			TextView contentView = (TextView) mWindow.findViewById(R.id.image_dialog_message);
			contentView.setText(content);
			if (mDialogParams.messageClickListener != null) {
				contentView.setOnClickListener(mDialogParams.messageClickListener);
			}
		}
		if (mDialogParams.imageBackgroundResId != 0) {
			ImageView imgView = (ImageView) mWindow.findViewById(R.id.dialog_image);
			imgView.setBackgroundResource(mDialogParams.imageBackgroundResId);
		}
		// This runs after the resource background, so when both are set the drawable is the one
		// that remains.
		if (mDialogParams.imageBackground != null) {
			ImageView imgView = (ImageView) mWindow.findViewById(R.id.dialog_image);
			imgView.setBackgroundDrawable(mDialogParams.imageBackground);
		}
		if (mDialogParams.customView != null) {
			ImageView imgView = (ImageView) mWindow.findViewById(R.id.dialog_image);
			// A custom view hides the image and the message, so the image settings above have no
			// visible effect in this case.
			imgView.setVisibility(View.GONE);
			mWindow.findViewById(R.id.image_dialog_message).setVisibility(View.GONE);
			// 用自定义视图替换原有内容视图，保持其位置
			View warpView = mWindow.findViewById(R.id.content_container);
			View customView = warpView.findViewById(R.id.image_dialog_content);
			ViewGroup parent = (ViewGroup) warpView;
			// The placeholder's index is read before removal so the custom view takes the same
			// slot. If the placeholder were not a direct child, indexOfChild would return -1 and
			// addView would append the view at the end.
			int index = parent.indexOfChild(customView);
			parent.removeView(customView);
			parent.addView(mDialogParams.customView, index);
		}
		// Whether the back key may cancel the dialog comes straight from params.
		setCancelable(mDialogParams.cancelable);
	}
}
