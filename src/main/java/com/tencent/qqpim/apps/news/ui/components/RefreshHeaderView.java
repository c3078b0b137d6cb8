/*
 * A pull-to-refresh header that switches among three displays: an arrow that flips with a hint
 * text, a spinner with caller text, and plain text alone. arrowState records the arrow's
 * orientation so flips run only on a real change. refreshing is public and set from outside, and
 * it changes which animation and text updateState picks. state is a separate, synchronized value
 * that only this class stores and returns.
 */
package com.tencent.qqpim.apps.news.ui.components;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.news.ui.components.QCustomLoadingView;

public class RefreshHeaderView extends LinearLayout {
	private Context         context;
	
	private TextView        titleView;
	private ImageView       arrowView;
	private QCustomLoadingView  progressView;

	private RotateAnimation rotateUp;
	private RotateAnimation rotateDown;
	
	/**
	 * 0 means the arrow rests at 0°, and 1 means it was turned to -180° by rotateUp.
	 */
	public  int             arrowState = 0;
	public  boolean         refreshing = false;
	
	/**刷新状态*/
	private int state;
	
	public RefreshHeaderView(Context context){
		super(context);
		this.context = context;
		
		LinearLayout rootLayout = (LinearLayout) LayoutInflater.from( this.context ).inflate(
				R.layout.layout_wifi_list_dropdown_refesh_header,
				null);
		
		LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		thisParams.gravity = Gravity.CENTER;
		
		addView( rootLayout, thisParams );
		
		arrowView       = (ImageView)       rootLayout.findViewById( R.id.arrow_view );
		// Minimum size keeps the arrow area at least 70 by 30 px.
		arrowView.setMinimumWidth(  70 );
		arrowView.setMinimumHeight( 30 );
		progressView    = (QCustomLoadingView)  rootLayout.findViewById( R.id.progress_view );
		progressView.setLoadingImgResId( R.drawable.wiif_refresh_loading_img );
		titleView       = (TextView)        rootLayout.findViewById( R.id.title_view );
		titleView.setText( this.context.getString( R.string.wifi_list_push_loading_text_down_refresh ) );
		
		rotateUp = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250);
		// Fill-after keeps the arrow at its end angle, so the flip persists until the next
		// animation or clearAnimation.
		rotateUp.setFillAfter(true);

		// Starts at 180° so the reverse flip looks continuous from the flipped pose.
		rotateDown = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(100);
		rotateDown.setFillAfter(true);
		
		this.arrowState=0;
		this.state=0;
	}
	
	
	/** 更新箭头和文字状态
	 * 
	 * @param isDown 当前是角箭头头朝向上还是朝向下,如果为true,显示为朝向上,反之为朝向下
	 *  */
	public final void updateState(boolean isDown, boolean needRotate){
		
		if (progressView.getVisibility() != View.GONE) {
			progressView.setVisibility(View.GONE);
		}
		// Stops the spinner every time, even when it was already hidden.
		progressView.stopLoading();
		
		if (arrowView.getVisibility() != View.VISIBLE) {
			arrowView.setVisibility(View.VISIBLE);
		}
		
		if( needRotate ){
			
			// While refreshing, any rotating call resets the arrow to rest, whatever isDown says.
			if (refreshing) {
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateDown);
				arrowState = 0;
			}else if (isDown && arrowState == 0) {
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateUp);
				arrowState = 1;
			} else if (!isDown && arrowState == 1) {
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateDown);
				arrowState = 0;
			}
		}
		
		// The down-refresh text appears while refreshing, or for a non-rotating update that is not
		// down; every other case shows the open-refresh text.
		if(!isDown && !needRotate && !refreshing){
			
			titleView.setText( this.context.getString( R.string.wifi_list_push_loading_text_down_refresh ) );
			
		} else if( refreshing ){
			
			titleView.setText( this.context.getString( R.string.wifi_list_push_loading_text_down_refresh ) );
			
		} else {
			
			titleView.setText( this.context.getString( R.string.wifi_list_open_refresh ) );
			
		}
		
	}
	
	/** 显示刷新状态
	 * @param headerText 设置显示的文字
	 */
	public final void showLoadingText( String headerText ){
		
		if (progressView.getVisibility() != View.VISIBLE) {
			progressView.setVisibility(View.VISIBLE);
		}
		progressView.startLoading();
		arrowView.clearAnimation();
		// INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift while
		// loading.
		if( arrowView.getVisibility() != View.INVISIBLE ){
			arrowView.setVisibility( View.INVISIBLE );
		}
		
		titleView.setText(headerText);
	}
	
	public final void reset() {
		arrowView.clearAnimation();
		progressView.stopLoading();
		arrowState = 0;
		// Restores the refresh icon but does not change visibility; showMessage hides the arrow
		// before calling this.
		arrowView.setImageDrawable( context.getResources().getDrawable( R.drawable.icon_refresh ) );
	}
	
	/** 只显示文字信息 */
	public final void showMessage(String info) {
		
		if (progressView.getVisibility() != View.GONE) {
			progressView.setVisibility(View.GONE);
		}
		
		if( arrowView.getVisibility() != View.GONE ){
			arrowView.setVisibility( View.GONE );
		}

		// Runs after hiding, so the arrow's animation and state are cleared while it stays GONE.
		reset();
		
		titleView.setText(info);
	}
	/**
	 * 设置当前刷新状态
	 * @param state
	 */
	public synchronized void setState(int state) {
		// Kept apart from arrowState and refreshing; nothing in this class reads it.
		this.state = state;
	}
	
	/**
	 * 获取当前刷新状态
	 * @return 刷新状态
	 */
	public final synchronized int getState() {
		return this.state;
	}
}
