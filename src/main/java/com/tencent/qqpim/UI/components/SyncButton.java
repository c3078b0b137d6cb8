/*
 * A compound sync button made of four views inflated from a layout: a glow image, a
 * RotateImageView, a background button and a center image. setSyncing makes it spin, hides the
 * background and clears the glow. setExchangeState and setStarState stop the spin, show the
 * background, set their icon and pulse the glow. The views are found only by the constructor that
 * takes an AttributeSet, and only outside edit mode; the state methods depend on those views.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qqpim.R;
import com.tencent.wscl.wslib.platform.Logger;

public class SyncButton extends LinearLayout {
	
	
	private Context context = null;
	
	private RotateImageView rotateButton = null;
	
	private CustomButton bgButton = null; //背景面板
	
	private ImageView switchImage = null; //中间切换图片
	
	private ImageView lightImage = null; //外扩发光层	

	public SyncButton(Context context) {
		super(context);
	}
	
	public SyncButton(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		if(!isInEditMode()){
			initViews();
		}
	}
	
	private final void initViews(){
		try {
			// findViewById on this layout runs after addView, so the ids resolve inside the
			// inflated child.
			View view = LayoutInflater.from(context).inflate(R.layout.button_sync, null);
			addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			if ( view != null ) {
				lightImage = (ImageView) findViewById(R.id.syncOutsideLight);
				rotateButton = (RotateImageView) findViewById(R.id.syncButtonAnimate);
				bgButton = (CustomButton) findViewById(R.id.syncButtonBg);
				switchImage = (ImageView) findViewById(R.id.syncButtonSwitch);
			}
		} catch (Exception e) {
			Logger.e("SyncButton", "initUI:" + e.toString());
		}
	}
	
	/**
	 * The center image is swapped only when the background is still visible, so repeated calls
	 * during one sync do not set it again.
	 */
	public void setSyncing(){
		rotateButton.startRotating(10);
		if(bgButton.getVisibility() == View.VISIBLE){
			bgButton.setVisibility(View.INVISIBLE);
			switchImage.setImageResource(R.drawable.btn_sync_bg_sync);
		}
		// Removing the glow animation leaves getAnimation null, so the next idle state builds a
		// fresh pulse.
		lightImage.clearAnimation();
	}
	
	public void setExchangeState(){
		rotateButton.stopRotating();
		bgButton.setVisibility(View.VISIBLE);
		switchImage.setImageResource(R.drawable.btn_sync_exchange_grey);
		startLightAnimation();
	}
	
	public void setStarState(){
		rotateButton.stopRotating();
		bgButton.setVisibility(View.VISIBLE);
		switchImage.setImageResource(R.drawable.btn_sync_star);
		startLightAnimation();
	}
	
	/**
	 * Builds a fade from 0 to 1 over 1000 ms that repeats forever and reverses, so the glow
	 * pulses. The check for an existing animation stops repeated idle calls from replacing a
	 * running pulse.
	 */
	private final void startLightAnimation(){
		if( lightImage.getAnimation() == null){
			AlphaAnimation animi = new AlphaAnimation(0.0f,1.0f);		
			animi.setDuration(1000);
			animi.setRepeatCount(Animation.INFINITE);
			animi.setRepeatMode(Animation.REVERSE);
			lightImage.setAnimation(animi);
		}
	    
	}

}
