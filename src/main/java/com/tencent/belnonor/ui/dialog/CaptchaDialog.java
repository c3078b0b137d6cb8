/*
 * Shows an image code prompt: an input field, an image area with two loading animations, a link
 * for another image, and OK and Cancel buttons from DialogParams. Construction starts the loading
 * animations; the caller later swaps them for the image through a setVcodeImage method and can
 * call showLoadingImage to go back while fetching a new one. OK and Cancel clicks go through
 * BaseDialog's handler, calling the params listener and then dismissing, and getInputText reads
 * what was typed.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class CaptchaDialog extends BaseDialog {
	ImageView mVcodeImageView;
	Button mOkButton;
	Button mCancelButton;
	EditText mVcodeEditText;
	Animation hyperspaceJumpAnimation1;
	Animation hyperspaceJumpAnimation2;
	ImageView mLoading1;
	ImageView mLoading2;
	TextView mNextVcodeTextView;
	
	
	public CaptchaDialog(Context context, DialogParams params) {
		super(context);
		this.mDialogParams = params;
		
		installContent();
		setupView();
		setupButton();
	}
	
	/**
	 * requestFeature must precede setContentView.
	 */
	private void installContent() {
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialogBackground);
		mWindow.setContentView(R.layout.captchaDialog);
	}
	
	private void setupView() {
		mVcodeEditText = (EditText)mWindow.findViewById(R.id.captchaInput);
		mVcodeImageView = (ImageView)mWindow.findViewById(R.id.captchaImage);
		mNextVcodeTextView = (TextView)mWindow.findViewById(R.id.captchaNext);
		mOkButton = (Button)mWindow.findViewById(R.id.captchaOk);
		mCancelButton = (Button)mWindow.findViewById(R.id.captchaCancel);
		mLoading1 = (ImageView)mWindow.findViewById(R.id.captchaLoadingPrimary);
		mLoading2 = (ImageView)mWindow.findViewById(R.id.captchaLoadingSecondary);

		// mContext is still set here, since dismiss has not run yet.
		hyperspaceJumpAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.captchaLoadingPrimary);
		hyperspaceJumpAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.captchaLoadingSecondary);

		// With select-all-on-focus, refocusing highlights the old entry so typing replaces it.
		mVcodeEditText.setSelectAllOnFocus(true);
		mVcodeEditText.requestFocus();
		mVcodeEditText.setText("");
		// start loading anim
		mLoading1.startAnimation(hyperspaceJumpAnimation1);
		mLoading2.startAnimation(hyperspaceJumpAnimation2);
	}
	
	
	private void setupButton() {
		CharSequence positiveText = mDialogParams.positiveText;
		if (positiveText != null) {
			mButtonPositiveMessage = mHandler.obtainMessage(
			        DialogInterface.BUTTON_POSITIVE,
			        mDialogParams.positiveListener);
			// The same view as mOkButton, so setOkButtonEnable affects the button wired here.
			mButtonPositive = (Button) mWindow.findViewById(R.id.captchaOk);
			mButtonPositive.setText(positiveText);
			mButtonPositive.setOnClickListener(mButtonListener);
		}
		CharSequence negativeText = mDialogParams.negativeText;
		if (negativeText != null) {
			mButtonNegativeMessage = mHandler.obtainMessage(
			        DialogInterface.BUTTON_NEGATIVE,
			        mDialogParams.negativeListener);
			// The same view as mCancelButton, which setCancelButtonEnable controls.
			mButtonNegative = (Button) mWindow.findViewById(R.id.captchaCancel);
			mButtonNegative.setText(negativeText);
			mButtonNegative.setOnClickListener(mButtonListener);
		}
	}
	
	// invoke before show image
	private void hideLoadingImage() {
		// Animations are cleared before hiding, so the views stop animating while gone.
		mLoading1.clearAnimation();
		mLoading2.clearAnimation();

		mLoading1.setVisibility(View.GONE);
		mLoading2.setVisibility(View.GONE);
	}
	
	// shows the loading animation in place of the image
	public void showLoadingImage() {
		// Restarting both animations begins them again from their start.
		mLoading1.startAnimation(hyperspaceJumpAnimation1);
		mLoading2.startAnimation(hyperspaceJumpAnimation2);
		mLoading1.setVisibility(View.VISIBLE);
		mLoading2.setVisibility(View.VISIBLE);
		// The image stays hidden until a setVcodeImage method shows it again.
		mVcodeImageView.setVisibility(View.GONE);
	}
	
	/**
	 * Replaces any earlier listener, and the dialog stays open when it fires.
	 */
	public void setNextVcodeListener(android.view.View.OnClickListener listener) {
		mNextVcodeTextView.setOnClickListener(listener);
	}
	public void setVcodeInputFilter(InputFilter[] filter) {
		// Replaces the field's whole filter set, for example with an InputFilter.LengthFilter to
		// cap the code length.
		mVcodeEditText.setFilters(filter);
	}
	
	public void clearInputText() {
		mVcodeEditText.setText("");
	}
	
	public void requestInputFocus() {
		mVcodeEditText.requestFocus();
	}
	
	public String getInputText() {
		// Returns the typed text untrimmed; empty when nothing was entered.
		return mVcodeEditText.getText().toString();
	}
	
	public void setVcodeImageResource(int resId) {
		// Each image setter hides the loading views first, then shows the image.
		hideLoadingImage();
		mVcodeImageView.setImageResource(resId);
		mVcodeImageView.setVisibility(View.VISIBLE);
	}
	
	public void setVcodeImageBitmap(Bitmap bitmap) {
		hideLoadingImage();
		mVcodeImageView.setImageBitmap(bitmap);
		mVcodeImageView.setVisibility(View.VISIBLE);
	}
	
	public void setVcodeImageResource(Drawable drawable) {
		hideLoadingImage();
		mVcodeImageView.setImageDrawable(drawable);
		mVcodeImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * mOkButton and mCancelButton are set in every case, unlike mButtonPositive and
	 * mButtonNegative, which are assigned only when their text was given.
	 */
	public void setOkButtonEnable(boolean enabled) {
		mOkButton.setEnabled(enabled);
	}
	
	public void setCancelButtonEnable(boolean enabled) {
		mCancelButton.setEnabled(enabled);
	}
}
