/*
 * A phone-info header that inflates one layout and adds it full width. It shows storage and CPU
 * usage as text and as two arc progress bars on a 0–100 scale, and shows battery, camera, and
 * title as text. Setters write straight to the views, so they must run on the UI thread.
 */
package com.tencent.qqpim.apps.news.ui.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;

/**
 * 手机信息页面顶部
 */
public class MainchieInfoPortalTitleView extends LinearLayout{
	private Context      context;
	
	private TextView     cpuText;
	private TextView    storageText;
	private TextView     titleText;
	private TextView    batteryText;
	private TextView    cameraText;
	
	private XCArcProgressBar cpuProgress;
	private XCArcProgressBar storageProgress;
	
	private LinearLayout rootLayout;

	public MainchieInfoPortalTitleView(Context context) {
		super(context);
		initView(context);
	}

	public MainchieInfoPortalTitleView(Context context, 
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public MainchieInfoPortalTitleView(Context context, 
			AttributeSet attrs, int defStyle, int deStylefRes) {
		// The four-argument LinearLayout constructor exists only from API 21.
		super(context, attrs, defStyle, deStylefRes);
		initView(context);
	}

	public MainchieInfoPortalTitleView(Context context,
			AttributeSet attrs) {
		super(context, attrs, 0);
		initView(context);
	}

	//初始化构建显示界面
	private void initView(Context context){
		this.context      = context;
		rootLayout        = (LinearLayout)LayoutInflater.from( this.context ).inflate(R.layout.news_header_layout,null);
		cpuText           = (TextView) rootLayout.findViewById(R.id.cpusize);
		storageText        = (TextView) rootLayout.findViewById(R.id.cunchusize);
		titleText         = (TextView) rootLayout.findViewById(R.id.title);
		batteryText       = (TextView)rootLayout.findViewById(R.id.batterysize);
		cameraText        = (TextView)rootLayout.findViewById(R.id.camerasize);
		cpuProgress       = (XCArcProgressBar)rootLayout.findViewById(R.id.cpuprogressbar);
		storageProgress   = (XCArcProgressBar)rootLayout.findViewById(R.id.cunchuprogressbar);
		//储存布局
		{
			// Both bars use the same background image with different foreground images; each
			// resource must be a BitmapDrawable or the cast throws ClassCastException.
			storageProgress.setBitmap( ( (BitmapDrawable)this.context.getResources().getDrawable( R.drawable.news_circle_bg)).getBitmap() , ( (BitmapDrawable)this.context.getResources().getDrawable( R.drawable.news_circle_cpu)).getBitmap());
		}
		//CPU布局
		{
			cpuProgress.setBitmap( ( (BitmapDrawable)this.context.getResources().getDrawable( R.drawable.news_circle_bg)).getBitmap() , ( (BitmapDrawable)this.context.getResources().getDrawable( R.drawable.news_bg_memory)).getBitmap());
		}

		// A maximum of 100 lets the setters pass percentages directly.
		storageProgress.setMax(100);
		cpuProgress.setMax(100);
		// 父布局
		LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView( rootLayout, thisParams );
	}
	
	/**
	* 设置内存使用情况
	* 
	* @param romNow 内部储存的使用情况
	* @param romAll 内部储存使用总和
	*/
	public void setRomSize(long romAll,long romNow){
		// The value is shifted right by 10, dividing it by 1024, before formatting.
		storageText.setText(com.tencent.qqpim.ui.utils.SizeFormatUtil.formatSize(romNow>>10));
		// The storage share is rounded; romAll must be positive. For romAll 64 and romNow 16 it
		// gives 25, so the bar shows 75.
		int percent=(int) Math.round(romNow*100.0/romAll);
		storageProgress.setProgress(100-percent);
	}
	
	/** 设置CPU显示情况
	* @param  cpuNow cpu使用情况 
	*/
	public void setCpu(int cpuNow){
		cpuText.setText(cpuNow+"%");
		// The value goes to the bar unscaled, so it should lie between 0 and 100.
		cpuProgress.setProgress(cpuNow);
	}
	
	/**
	* 设置相机像素信息
	*
	* @param c 相机像素信息
	*/
	public void setCamera(String c){
		cameraText.setText(c);
	}
	
	/**电池显示
	 * @param battery 设置电池信息
	 * */
	public void setBattery(int battery){
		batteryText.setText(battery+"%");
	}
	
	/**
	* 设置标签名标题
	*/
	public void setTitle(String text){
		titleText.setText(text);
	}
	
    /**
     * 设置返回按钮点击响应
     * 
     * @param listener 点击响应事件
     */
    public void setLeftListener(OnClickListener listener) {
    	// The back view is looked up again on each call.
    	View leftView=(View) rootLayout.findViewById(R.id.back);
		leftView.setOnClickListener(listener);
    }
}
