/*
 * Builds a dialog whose icon area can hold an image resource, a drawable or a caller-supplied
 * view, with buttons chosen by DialogParams.singleButton. The constructor runs installContent,
 * setupView and setupButton in order, and each later step finds views inside the layout the first
 * one attaches. In single-button mode, one shared confirm button carries either the positive or
 * the negative action. Otherwise, separate confirm and cancel buttons carry both. Clicks go
 * through the inherited mHandler and mButtonListener, using template Messages tagged with the
 * button constant.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.belnonor.R;

public class OwnViewDialog extends BaseDialog {

    public OwnViewDialog(Context context, DialogParams param) {
    	super(context);
        mDialogParams = param;
        installContent();
        setupView();
        setupButton();
    }

    
    private void setupButton() {
    	 // Single-button mode shows the rel_normal_double_dialog_btn container and hides
    	 // rel_dialog_own_single_button; the two-button branch does the opposite.
    	 if(mDialogParams.singleButton){
    		 mWindow.findViewById(R.id.rel_normal_double_dialog_btn).setVisibility(View.VISIBLE);
    		 mWindow.findViewById(R.id.rel_dialog_own_single_button).setVisibility(View.GONE);
    		 
    		   CharSequence positiveText =mDialogParams.positiveText;
    	        // Positive text wins here: if positiveText is set, the negative text is ignored,
    	        // and the negative action is used only when positiveText is null.
    	        if(null != positiveText){
    	        	
    	            mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
    	                    mDialogParams.positiveListener);

                 
    	            mButtonPositive = (Button) mWindow.findViewById(R.id.btn_normal_double_dialog_confirm);
    	            mButtonPositive.setText(positiveText);
    	            mButtonPositive.setOnClickListener(mButtonListener);
    	            
    	        }else{
    		       CharSequence negativeText =mDialogParams.negativeText;
    		       if (null != negativeText) {
                       mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
                    		   mDialogParams.negativeListener);

                       
                       // The negative action is bound to the same confirm view, so in this mode
                       // mButtonNegative and the confirm button are one widget.
                       mButtonNegative = (Button) mWindow.findViewById(R.id.btn_normal_double_dialog_confirm);
                       mButtonNegative.setText(negativeText);
                       mButtonNegative.setOnClickListener(mButtonListener);
                   }
               }
        	
    	 }else{
	    	mWindow.findViewById(R.id.rel_normal_double_dialog_btn).setVisibility(View.GONE);
	    	mWindow.findViewById(R.id.rel_dialog_own_single_button).setVisibility(View.VISIBLE);
	    	
	    	 CharSequence positiveText =mDialogParams.positiveText;
	         // Each button's text can be null independently, which leaves that button with its
	         // layout text and no handler.
	         if(null != positiveText){
	         	
	             mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
	                     mDialogParams.positiveListener);

             
	             mButtonPositive = (Button) mWindow.findViewById(R.id.btn_dialog_own_confirm);
	             mButtonPositive.setText(positiveText);
	             mButtonPositive.setOnClickListener(mButtonListener);
	             
	         }
	         
	         CharSequence negativeText =mDialogParams.negativeText;
		       if (null != negativeText) {
                  mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
               		   mDialogParams.negativeListener);

                  
                  mButtonNegative = (Button) mWindow.findViewById(R.id.btn_dialog_own_cancle);
                  mButtonNegative.setText(negativeText);
                  mButtonNegative.setOnClickListener(mButtonListener);
              }
    	 }
	        // This is registered in both modes, after the buttons are set.
	        if (mDialogParams.cancelListener != null) {
	            setOnCancelListener(mDialogParams.cancelListener);
	        }
	}


	public final void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.dialog_bg_white_round_shape);
        mWindow.setContentView(R.layout.dialog_use_own_view_layout);
    }

    private void setupView() {   
    	
    	//图片引用
        if (mDialogParams.iconRes != 0) {
            // An iconRes of 0 means none, since 0 is never a valid resource id.
            ImageView iv = (ImageView) mWindow.findViewById(R.id.img_dialog);
            iv.setBackgroundResource(mDialogParams.iconRes);
        }
        
        //代码动态
        if(null != mDialogParams.drawable){
        	 // This is set after any iconRes background on the same view, so a drawable overrides
        	 // the resource when both are given.
        	 ImageView iv = (ImageView) mWindow.findViewById(R.id.img_dialog);
        	iv.setBackground(mDialogParams.drawable);
        }
        
        //自定义View
        if(null != mDialogParams.customView){
        	// The custom view takes the exact slot of the placeholder icon, because the index is
        	// read before removal and reused for the insert. For example, a placeholder at index 1
        	// leaves the custom view at index 1. If the placeholder is not a direct child,
        	// indexOfChild gives -1, removeView does nothing and addView appends at the end. The
        	// custom view must not already have a parent, or addView throws.
        	View layout = mWindow.findViewById(R.id.rel_dialog_icon);
        	View original =layout.findViewById(R.id.img_dialog_own_icon);
        	ViewGroup parent = (ViewGroup) layout;
        	int position = parent.indexOfChild(original);
        	//移除
        	parent.removeView(original);
        	//加入自己的
        	parent.addView(mDialogParams.customView, position);
        }
        

        // This sets only back-key cancellation; the cancel listener is attached afterwards in
        // setupButton.
        setCancelable(mDialogParams.cancelable);


    }

}
