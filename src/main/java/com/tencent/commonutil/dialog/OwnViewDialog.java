/*
 * Hosts a caller-supplied view inside a fixed dialog frame with an optional background image and
 * one or two buttons, all configured from the DialogParams passed at construction. The custom view
 * takes the placeholder's slot in the content container, while the image stays visible. In
 * single-button mode the positive text takes precedence over the negative. Clicks go to the
 * inherited mButtonListener, and handler messages pair each button constant with its listener.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.belnonor.R;

public class OwnViewDialog extends BaseDialog {

	public OwnViewDialog(Context context, DialogParams params) {
		super(context);
		mDialogParams = params;
		installContent();
		setupView();
		setupButton();
	}

	private void setupButton() {
		// Single mode uses only one of the two texts, positive first. With neither set, the single
		// button has no text or listener.
		if (mDialogParams.singleButton) {
			// 单按钮模式
			mWindow.findViewById(R.id.single_button_layout).setVisibility(View.VISIBLE);
			mWindow.findViewById(R.id.double_button_layout).setVisibility(View.GONE);
			CharSequence positiveText = mDialogParams.positiveButtonText;
			CharSequence negativeText = mDialogParams.negativeButtonText;
			if (positiveText != null) {
				mButtonPositiveMessage = mHandler.obtainMessage(
						DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveButtonListener);
				mButtonPositive = (Button) mWindow.findViewById(R.id.single_button);
				mButtonPositive.setText(positiveText);
				mButtonPositive.setOnClickListener(mButtonListener);
			} else if (negativeText != null) {
				mButtonNegativeMessage = mHandler.obtainMessage(
						DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeButtonListener);
				mButtonNegative = (Button) mWindow.findViewById(R.id.single_button);
				mButtonNegative.setText(negativeText);
				mButtonNegative.setOnClickListener(mButtonListener);
			}
		} else {
			mWindow.findViewById(R.id.single_button_layout).setVisibility(View.GONE);
			mWindow.findViewById(R.id.double_button_layout).setVisibility(View.VISIBLE);
			CharSequence negativeText = mDialogParams.negativeButtonText;
			CharSequence positiveText = mDialogParams.positiveButtonText;
			// In two-button mode a null text leaves that button unwired.
			if (positiveText != null) {
				mButtonPositiveMessage = mHandler.obtainMessage(
						DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveButtonListener);
				mButtonPositive = (Button) mWindow.findViewById(R.id.positive_button);
				mButtonPositive.setText(positiveText);
				mButtonPositive.setOnClickListener(mButtonListener);
			}
			if (negativeText != null) {
				mButtonNegativeMessage = mHandler.obtainMessage(
						DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeButtonListener);
				mButtonNegative = (Button) mWindow.findViewById(R.id.negative_button);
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
		mWindow.setContentView(R.layout.own_view_dialog);
	}

	private void setupView() {
		if (mDialogParams.imageBackgroundResId != 0) {
			ImageView imgView = (ImageView) mWindow.findViewById(R.id.dialog_image);
			imgView.setBackgroundResource(mDialogParams.imageBackgroundResId);
		}
		if (mDialogParams.imageBackground != null) {
			ImageView imgView = (ImageView) mWindow.findViewById(R.id.dialog_image);
			// This runs after the resource background, so a drawable overrides a resource id when
			// both are given. setBackground needs API level 16 or later.
			imgView.setBackground(mDialogParams.imageBackground);
		}
		if (mDialogParams.customView != null) {
			// 用自定义视图替换占位视图，保持其位置
			View warpView = mWindow.findViewById(R.id.content_container);
			View customView = warpView.findViewById(R.id.own_view_content);
			ViewGroup parent = (ViewGroup) warpView;
			// The index is read before removal so the custom view lands in the same position. If
			// the placeholder were not a direct child, the index would be -1 and the view would be
			// appended.
			int index = parent.indexOfChild(customView);
			parent.removeView(customView);
			parent.addView(mDialogParams.customView, index);
		}
		// Whether the back key may cancel the dialog comes straight from params.
		setCancelable(mDialogParams.cancelable);
	}
}
