/*
 * A card-page header that inflates a fixed-height layout and shows the device maker, model,
 * camera, battery, storage and CPU as text only. Each setter writes straight to one TextView, so
 * calls must run on the UI thread.
 */
package com.tencent.qqpim.apps.news.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;

/**
 * 卡片页面顶部
 */
public class SessionPortalTitleView extends RelativeLayout{
	private Context      context;
	private TextView     manufactorText;
	private TextView     modelText;
	private TextView    romAllText;
	private TextView    romNowText;
	private TextView     cpuText;
	private TextView    batteryText;
	private TextView    cameraText;
	
	private RelativeLayout rootLayout;

	public SessionPortalTitleView(Context context, 
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public SessionPortalTitleView(Context context) {
		super(context);
		initView(context);
	}

	public SessionPortalTitleView(Context context,
			AttributeSet attrs) {
		// Passes a default style of 0 so every constructor reaches the same initView.
		super(context, attrs, 0);
		initView(context);
	}

	//初始化构建显示界面
	private void initView(Context context){
		this.context      = context;
		rootLayout        = (RelativeLayout)LayoutInflater.from( this.context ).inflate(R.layout.news_sessiontitle_view,null);
		manufactorText    = (TextView) rootLayout.findViewById(R.id.manufactor);
		modelText         = (TextView) rootLayout.findViewById(R.id.model);
		cameraText        = (TextView)rootLayout.findViewById(R.id.camera);
		batteryText       = (TextView)rootLayout.findViewById(R.id.battery);
		romAllText        = (TextView)rootLayout.findViewById(R.id.romallsize);
		romNowText        = (TextView)rootLayout.findViewById(R.id.romnowsize);
		cpuText        = (TextView)rootLayout.findViewById(R.id.cpuuse);

		// The header height comes from a dimension resource, not from its content.
		int  hight=context.getResources().getDimensionPixelSize(R.dimen.main_title_hight);

		// 父布局
		RelativeLayout.LayoutParams thisParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				hight);
		addView( rootLayout, thisParams );
	}
	
	/**
	* 设置内存使用情况
	* 
	* @param romNow 内部储存的使用情况
	* @param romAll 内部储存使用总和
	*/
	public void setRomSize(long romAll,long romNow){
		
		// Both sizes are shifted right by 10, which divides them by 1024. The total uses
		// NewsSizeUtil and the used amount uses SizeFormatUtil, so the two strings can be
		// formatted differently.
		String all=com.tencent.qqpim.apps.news.util.NewsSizeUtil.formatSize(romAll>>10);
		String now=com.tencent.qqpim.ui.utils.SizeFormatUtil.formatSize(romNow>>10);
		 
		romAllText.setText(all);
		romNowText.setText(now);
	}
	
	/** 设置CPU显示情况
	* @param cpuNow cpu使用情况 
	*/
	public void setCpu(int cpuNow){
		// The percent sign is appended without checking the range.
		cpuText.setText(cpuNow+"%");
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
		// Shown as given plus a percent sign; for example, 85 shows as 85%.
		batteryText.setText(battery+"%");
	}
	
	/**
	 * 设置厂商
	 */
	public void setManufactor(String value){
		manufactorText.setText(value);
	}
	
	/**
	 * 设置机型
	 */
	public void setModel(String value){
		modelText.setText(value);
	}

}
