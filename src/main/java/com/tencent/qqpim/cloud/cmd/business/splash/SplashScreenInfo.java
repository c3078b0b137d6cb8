/*
 * Plain holder for one parsed splash-screen command. Until it is filled, the defaults mean no
 * splash, zero times and colour, and an empty url.
 */
package com.tencent.qqpim.cloud.cmd.business.splash;

import com.tencent.qqpim.cloud.push.model.PushBaseResult;

public class SplashScreenInfo {
	
	/**
	 * 是否有新的欢迎页
	 */
	public boolean hasSplashScreen = false;
	
	/**
	 * 欢迎页有效起始时间
	 */
	public long startTime = 0;
	
	/**
	 * 欢迎页有效结束时间
	 */
	public long endTime = 0;
	
	public int splashScreenType = 0;
	
	/**
	 * 背景底色
	 */
	public long bgColor = 0;
	
	/**
	 * 图片URL地址
	 */
	public String url = "";
	
	/**
	 * 推送基础信息
	 */
	public PushBaseResult cmdInfo;

}
