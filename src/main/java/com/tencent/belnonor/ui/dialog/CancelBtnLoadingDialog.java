/*
 * Modal loading dialog with a spinning image, a message and a cancel button whose click goes to a
 * caller-supplied listener. The constructor only stores the text and listener. onCreate sets up an
 * untitled, transparent window, fills the views and starts the rotation. Back and outside taps
 * cannot close the dialog, and dismiss stops the animation before closing.
 */
package com.tencent.belnonor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class CancelBtnLoadingDialog extends BaseDialog {

	
	public interface LoadingCancelListener {
		public void onCancelClick(Dialog dialog);
	}
	
	

	private String loadingText;
	private LoadingCancelListener listener;
	
	private ImageView loading;
	
	public CancelBtnLoadingDialog(Context context, String loadingText, LoadingCancelListener listener) {
		super(context);
		
		this.loadingText = loadingText ;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView below adds the content.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setBackgroundDrawableResource(R.color.pimui_transparent);  
        super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_cancel_btn_loading);
		// The listener receives the dialog and decides whether to dismiss it.
		setCancelable(false);
		
		TextView loadingTextView = (TextView)findViewById(R.id.loading_text);		
		loadingTextView.setText(loadingText);
		
		loading = (ImageView)findViewById(R.id.loading);
		startAnimation();
		
		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onCancelClick(CancelBtnLoadingDialog.this);
				}
			}
		});
	}
	
	@Override
	public void dismiss() {
		// loading is still null if dismiss runs before onCreate.
		if(loading != null){
			loading.clearAnimation();
		}
		super.dismiss();
	}





	private void startAnimation(){
		
		// Turns from 0 to 360 degrees about the image's own centre (0.5, 0.5 relative to itself).
		RotateAnimation anim = new RotateAnimation(
										   	0.0f,
										   	360.0f,
										   	Animation.RELATIVE_TO_SELF,
										   	0.5f,
										   	Animation.RELATIVE_TO_SELF,
										   	0.5f);
		// Integer.MAX_VALUE repeats make the spin effectively endless; 1000 * 4/5 evaluates left
		// to right to 800 ms per full turn.
		anim.setRepeatCount(Integer.MAX_VALUE);
		anim.setDuration(1000 * 4/5);
		
		if(loading != null){ 
			loading.startAnimation(anim);
		}
		
	}
}
