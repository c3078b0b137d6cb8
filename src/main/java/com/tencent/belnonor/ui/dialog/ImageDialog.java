/*
 * Builds a dialog that shows an image, a tip line, an optional clickable secondary text and one or
 * two buttons, all set from a DialogParams object. The constructor stores the params, then runs
 * installContent, setupView and setupButton in that order. Both setup steps look up views in the
 * layout that installContent attaches, so they rely on it running first. Button clicks go through
 * the inherited mHandler and mButtonListener, and each button's listener travels inside a prepared
 * Message.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 显示图片的对话框
 *
 */
public class ImageDialog extends BaseDialog {

    public ImageDialog(Context context, DialogParams param) {
        super(context);
        
        mDialogParams = param;
        
        // Window features must be requested before content is set, and the later findViewById
        // calls only find views once setContentView has run, so this call comes first.
        installContent();
        setupView();
        setupButton();
    }
    
    private void setupButton(){
    	
    	// The button row is always made visible; only the cancel button inside it is toggled
    	// below.
    	mWindow.findViewById(R.id.rel_normal_double_dialog_btn).setVisibility(View.VISIBLE);
    	
    	CharSequence positiveText =mDialogParams.positiveText;
    	
    	// With no positive text, the confirm button keeps its layout text and gets no click
    	// handler.
    	if(null != positiveText){
    		// The message is a template: its what is BUTTON_POSITIVE and its obj is the positive
    		// listener, which may be null.
    		mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
                    mDialogParams.positiveListener);

            
            mButtonPositive = (Button) mWindow.findViewById(R.id.btn_normal_double_dialog_confirm);
            mButtonPositive.setText(positiveText);
            mButtonPositive.setOnClickListener(mButtonListener);
    	}
    	
    	
    	// The cancel button shows only when two buttons are wanted and negative text exists. For
    	// example, singleButton false with negativeText null still hides it.
    	if( !mDialogParams.singleButton && null != mDialogParams.negativeText){
    		
    		mWindow.findViewById(R.id.btn_normal_double_dialog_cancel).setVisibility(View.VISIBLE);
    		
    		CharSequence negativeText = mDialogParams.negativeText;
            if (negativeText != null) {
                mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
                		mDialogParams.negativeListener);

                
                mButtonNegative = (Button) mWindow.findViewById(R.id.btn_normal_double_dialog_cancel);
                mButtonNegative.setText(negativeText);
                mButtonNegative.setOnClickListener(mButtonListener);
            }
    	}else{
    		mWindow.findViewById(R.id.btn_normal_double_dialog_cancel).setVisibility(View.GONE);
    	}
    	
    	  if (mDialogParams.cancelListener != null) {

              setOnCancelListener(mDialogParams.cancelListener);

          }
    }

    public final void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.dialog_bg_white_round_shape);
        mWindow.setContentView(R.layout.img_dialog_layout);
    }

    private void setupView() {

        CharSequence message = mDialogParams.message;
        if (message != null) {
            TextView t = (TextView) mWindow.findViewById(R.id.txt_img_dialog_tips);
            t.setText(message);
        }

        CharSequence secmessage = mDialogParams.secondaryMessage;
        if (null != secmessage) {
            TextView t = (TextView) mWindow.findViewById(R.id.txt_img_btn);
            t.setText(secmessage);
            
            if(null != mDialogParams.clickListener){
            	t.setOnClickListener(mDialogParams.clickListener);
            }
        }
        
        // An iconRes of 0 means no resource, since 0 is never a valid resource id.
        if (mDialogParams.iconRes != 0) {
            ImageView iv = (ImageView) mWindow.findViewById(R.id.img_dialog);
            iv.setBackgroundResource(mDialogParams.iconRes);
        }
        
        // This is applied after iconRes on the same ImageView, so when both are given the drawable
        // replaces the resource background.
        if(null != mDialogParams.drawable){
        	 ImageView iv = (ImageView) mWindow.findViewById(R.id.img_dialog);
        	iv.setBackgroundDrawable(mDialogParams.drawable);
        }

        setCancelable(mDialogParams.cancelable);

        // The close button's visibility follows cancelable, so a non-cancelable dialog offers no
        // close control. Its cancel() also fires any cancel listener that setupButton registers.
        if (mDialogParams.cancelable) {
            mWindow.findViewById(R.id.btn_bubble_dialog_close).setVisibility(View.VISIBLE);
            mWindow.findViewById(R.id.btn_bubble_dialog_close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    cancel();
                }
            });
        } else {
            mWindow.findViewById(R.id.btn_bubble_dialog_close).setVisibility(View.GONE);
        }

    }

}
