/*
 * Dialog for entering a code read from an image, with OK and Cancel buttons and a reload link. It
 * opens with two loading animations running and the image view as the layout leaves it. Any of the
 * setVcodeImage methods stops the animations and shows the image, while showLoadingImage returns
 * to the loading state, so callers alternate the two as new images load. Button clicks go through
 * BaseDialog's message handling.
 */
package com.tencent.commonutil.dialog;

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

    Button mOkButton;
    Button mCancelButton;
    ImageView mVcodeImageView;
    EditText mVcodeEditText;
    TextView mNextVcodeTextView;
    ImageView mLoading1;
    ImageView mLoading2;
    
    Animation hyperspaceJumpAnimation1;
    Animation hyperspaceJumpAnimation2;
    
    public CaptchaDialog(Context context, DialogParams dialogParams) {
        super(context);
        mDialogParams = dialogParams;
        // Order matters: setupView looks up views in the layout set here, and setupButton reuses
        // the same two buttons.
        installContent();
        setupView();
        setupButton();
    }

    private void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.dialogBackground);
        mWindow.setContentView(R.layout.captchaDialog);
    }

    private void setupView() {
        mVcodeEditText = (EditText) mWindow.findViewById(R.id.vcodeEditText);
        mVcodeImageView = (ImageView) mWindow.findViewById(R.id.vcodeImage);
        mNextVcodeTextView = (TextView) mWindow.findViewById(R.id.nextVcodeText);
        mOkButton = (Button) mWindow.findViewById(R.id.vcodeOkButton);
        mCancelButton = (Button) mWindow.findViewById(R.id.vcodeCancelButton);
        mLoading1 = (ImageView) mWindow.findViewById(R.id.loading1);
        mLoading2 = (ImageView) mWindow.findViewById(R.id.loading2);
        
        // mContext is already set by the BaseDialog constructor, so the animations can be loaded
        // here.
        hyperspaceJumpAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.loadingAnimation1);
        hyperspaceJumpAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.loadingAnimation2);
        
        // Focus plus select-all lets the user overwrite an old entry in one go, and the empty text
        // starts each dialog blank.
        mVcodeEditText.setSelectAllOnFocus(true);
        mVcodeEditText.requestFocus();
        mVcodeEditText.setText("");
        
        // The animations start at creation, so the dialog opens in the loading state.
        mLoading1.startAnimation(hyperspaceJumpAnimation1);
        mLoading2.startAnimation(hyperspaceJumpAnimation2);
    }

    private void setupButton() {
        CharSequence p = mDialogParams.positiveText;
        if (p != null) {
            mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
                    mDialogParams.positiveListener);
            // This is the same view as mOkButton; this call only adds the text and the click
            // routing.
            mButtonPositive = (Button) mWindow.findViewById(R.id.vcodeOkButton);
            mButtonPositive.setText(p);
            mButtonPositive.setOnClickListener(mButtonListener);
        }

        CharSequence negative = mDialogParams.negativeText;
        if (negative != null) {
            mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
                    mDialogParams.negativeListener);
            mButtonNegative = (Button) mWindow.findViewById(R.id.vcodeCancelButton);
            mButtonNegative.setText(negative);
            mButtonNegative.setOnClickListener(mButtonListener);
        }
    }
    
    /**
     * Clearing the animations stops them; hiding the views alone would leave the animations
     * attached.
     */
    private void hideLoadingImage () {
        mLoading1.clearAnimation();
        mLoading2.clearAnimation();
        mLoading1.setVisibility(View.GONE);
        mLoading2.setVisibility(View.GONE);
    }
    
    /**
     * Restarts both animations from the objects loaded once in setupView and hides the image until
     * the next setVcodeImage call.
     */
    public void showLoadingImage() {
        mLoading1.startAnimation(hyperspaceJumpAnimation1);
        mLoading2.startAnimation(hyperspaceJumpAnimation2);
        mLoading1.setVisibility(View.VISIBLE);
        mLoading2.setVisibility(View.VISIBLE);
        mVcodeImageView.setVisibility(View.GONE);
    }
    
    public void setNextVcodeListener(View.OnClickListener l) {
        mNextVcodeTextView.setOnClickListener(l);
    }

    /**
     * Replaces any filters already on the input, for example to limit its length.
     */
    public void setVcodeInputFilter(InputFilter[] inputFilters) {
        mVcodeEditText.setFilters(inputFilters);
    }

    public void clearInputText() {
        mVcodeEditText.setText("");
    }
    
    public void requestInputFocus() {
        mVcodeEditText.requestFocus();
    }
    
    /**
     * Returns the raw text without trimming.
     */
    public String getInputText() {
        return mVcodeEditText.getText().toString();
    }

    public void setVcodeImageResource(int resId) { 
        hideLoadingImage();
        mVcodeImageView.setImageResource(resId);
        mVcodeImageView.setVisibility(View.VISIBLE);
    }

    public void setVcodeImageBitmap(Bitmap bitmap) {
        hideLoadingImage();
        mVcodeImageView.setImageBitmap(bitmap);
        mVcodeImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name this overload takes a Drawable; like the other two image setters, it first
     * leaves the loading state.
     */
    public void setVcodeImageResource(Drawable drawable) {
        hideLoadingImage();
        mVcodeImageView.setImageDrawable(drawable);
        mVcodeImageView.setVisibility(View.VISIBLE);
    }
   
    /**
     * mOkButton and mCancelButton are set in every case, unlike mButtonPositive and
     * mButtonNegative, which are only set when their text was given.
     */
    public void setOkButtonEnable(boolean enable) {
        mOkButton.setEnabled(enable);
    }
    
    /**
     * Enabling adds no click routing; that exists only if negativeText was given.
     */
    public void setCancelButtonEnable(boolean enable) {
        mCancelButton.setEnabled(enable);
    }
}
