/*
 * Inflates a caller-chosen layout containing a progress bar and a text label, then passes
 * progress, maximum and indeterminate settings on to that bar. The constructors inflate nothing,
 * so initDefaultLayout or initLayout must run first. Until then the view fields stay null, and
 * every setter and animation method silently does nothing. When the bar's progress drawable is a
 * layer list whose progress layer is a frame animation, startAnimation, stopAnimation and
 * isAnimating control that animation.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.wscl.wslib.platform.Logger;

public class ProgressBarView extends LinearLayout {
  private ProgressBar progressBar = null;
  private TextView progressText = null;
  private Context context = null;
  private LayerDrawable layerDrawable = null;
  private AnimationDrawable animationDrawable = null;
  
  public ProgressBarView(Context context) {
    super(context);
    this.context = context;
  }
  
  public ProgressBarView(Context context, AttributeSet attr) {
    super(context, attr);
    this.context = context;
  }
  
  public void initDefaultLayout() {
    initProgressBar2(context, R.layout.layout_progressbar);
  }
  
  public void initLayout(int id_layout) {
    initProgressBar2(context, id_layout);
  }
  
  /**
   * Primary and secondary progress get the same value so both layers line up. The label prints the
   * raw value with a percent sign, for example 40 shows "40%", so it reads as a percentage only
   * when max is 100.
   */
  public void setProgress(int progress) {
    if (progressBar != null) {
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(progress);
        progressText.setText(progress + "%");
    }
  }
  
  /**
   * The label shows what remains rather than what is done. With max 100 and progress 30, left is
   * 70 and the label reads the resId string followed by "70%". Every call also restyles the label
   * to a fixed color and a text size of 12.
   */
  public void setProgress(int progress, int resId) {
    if (progressBar != null) {
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(progress);
        int left = progressBar.getMax() - progress;
        progressText.setTextColor(getResources().getColor(
                R.color.soft_volume_progress_text));
        progressText.setTextSize(12);
        progressText.setText(context.getString(resId) + left + "%");
    }
  }
  
  /**
   * setOneShot(false) makes the frames loop until stopAnimation is called. Nothing happens unless
   * initProgressBar2 found both the layer list and its animation layer.
   */
  public void startAnimation() {
    if (layerDrawable != null && animationDrawable != null) {
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }
  }
  
  public void stopAnimation() {
    if (layerDrawable != null && animationDrawable != null) {
        animationDrawable.stop();
    }
  }
  
  /**
   * Returns false when initialization did not find a layer drawable or its progress animation
   * layer.
   */
  public boolean isAnimating() {
    if (layerDrawable == null) {
        return false;
    }
    if (animationDrawable == null) {
        return false;
    }
    return animationDrawable.isRunning();
  }
  
  public void setIndeterminate(boolean indeterminate) {
    if (progressBar != null) {
        progressBar.setIndeterminate(indeterminate);
    }
  }
  
  public void setMax(int max) {
    if (progressBar != null) {
        progressBar.setMax(max);
    }
  }
  
  /**
   * Any layout passed in must contain the ids progressbar and progress_text, because the children
   * are found by those ids. Any exception is only logged, including a ClassCastException when the
   * drawables have other types. Fields assigned before the failure keep their values, so progress
   * updates can still work without the animation.
   */
  private void initProgressBar2(Context tContext, int id_layout) {
    try {
        View view = LayoutInflater.from(tContext).inflate(id_layout, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        
        layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        animationDrawable = (AnimationDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress);
    } catch (Exception e) {
        Logger.e("ProgressBarView", "initProgressBar(), " + e.toString());
    }
  
  }
}
