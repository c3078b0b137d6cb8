/*
 * Plays a fade-and-grow entrance on chosen views from a shared list, and a fade-and-shrink exit on
 * the visible ones that ends with every view in the list gone and unclickable. showButton reveals
 * views by index. hideButton animates the visible views and, through its own listener, hides the
 * whole list and forwards start, repeat and end events to the optional listener from
 * setAnimationListener. That field is read when each event fires. When nothing is visible,
 * hideButton hides the list at once and reports the end with a null animation.
 */
package com.tencent.transfer.ui.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import java.util.List;

public class ImageAnimation {

	/**
	 * Raw list; both methods cast each element to View, so every element must be a View.
	 */
	List	        viewList;
	Animation.AnimationListener animationListener;
	
	public ImageAnimation(List viewList) {
		this.viewList = viewList;
	}

	public void showButton(int[] indexes) {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
		        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);

		animationSet.setDuration(350);
		animationSet.setFillAfter(true);

		// Indexes at or past the list size are skipped silently.
		for (int i : indexes) {
			    if (viewList.size() > i) {
			    	View view = (View)viewList.get(i);
			    	view.setVisibility(View.VISIBLE);
			    	view.setClickable(true);
			    	// One AnimationSet is shared by every view started here, so they all grow from
			    	// 30% to full size about their centers in step over 350 ms.
			    	view.startAnimation(animationSet);
			    }
		}
	}

	public void hideButton() {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

		// The vertical pivot is 0.6 of the height, so views shrink toward a point a little below
		// their centers.
		ScaleAnimation scaleanimation = new ScaleAnimation(1.0f, 0.3f, 1.0f,
		        0.3f, Animation.RELATIVE_TO_SELF, 0.5f,
		        Animation.RELATIVE_TO_SELF, 0.6f);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			   
                   public void onAnimationEnd(Animation animation) {
                	   // Hides every view in the list, including ones that were not animated.
                	   for(View view : (List<View>) viewList){
                   		   view.setVisibility(View.GONE);
                    	   view.setClickable(false);
                    	   view.invalidate();
                   	   }
                	   if(animationListener != null){
                		   animationListener.onAnimationEnd(animation);
                	   }
                   }

                   public void onAnimationRepeat(Animation animation) {
                	   if(animationListener != null){
                		   animationListener.onAnimationRepeat(animation);
                	   }
                   }
                   
                   public void onAnimationStart(Animation animation) {
                	   if(animationListener != null){
                		   animationListener.onAnimationStart(animation);
                	   }
                   }
                   
               });
		
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleanimation);

		animationSet.setDuration(350);
		animationSet.setFillAfter(true);
		boolean hasVisible = false;
		   // Only VISIBLE views get the exit animation; INVISIBLE or GONE ones are left as they
		   // are.
		   for(View view : (List<View>) viewList){
			   if(view.getVisibility() == View.VISIBLE){
				   view.startAnimation(animationSet);
				   hasVisible = true;
			   }
		   }
		   // With nothing to animate, no end callback would ever fire, so the hiding and the end
		   // notification are done here directly.
		   if(!hasVisible){
			   for(View view : (List<View>) viewList){
           		   view.setVisibility(View.GONE);
            	   view.setClickable(false);
            	   view.invalidate();
           	   }
        	   if(animationListener != null){
        		   animationListener.onAnimationEnd(null);
        	   }
		   }
	}
	
	public void setAnimationListener(Animation.AnimationListener animationListener){
		this.animationListener = animationListener;
	}
}
