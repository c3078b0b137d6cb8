/*
 * Holds the display window and sharing details for an activity's web page.
 */
package com.tencent.qqpim.a.d.e.activity;

/**
 * 活动落地页和分享相关信息
 */
public class ActivityPage {
	public long startTime;
	public long endTime;
	public String title;
	public String description;
	public String shareUrl;
	public String shareIcon;
}
