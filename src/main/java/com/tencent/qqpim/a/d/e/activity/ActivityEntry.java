package com.tencent.qqpim.a.d.e.activity;

import java.util.Map;

/**
 * 活动实体入口
 */
public class ActivityEntry {
	/** 是否online */
	public boolean enabled;
	/** 入口类型 */
	public int type;
	/** 入口图标 */
	public String entryIcon;
	/** 入口名称 */
	public  String entryName;
	/** activity的入口 */
	public  String host;
	/** URI中activity的参数, 已去掉外层花括号 */
	public String activityParam;
	/** host解析后的参数 */
	public Map<String, String> activityParams; 
	/** 活动的webview落地页 */
	public String activityPage = null;
	/** 活动的webview落地页展示和分享用的一些信息 */
	public ActivityPage page = null;
}
