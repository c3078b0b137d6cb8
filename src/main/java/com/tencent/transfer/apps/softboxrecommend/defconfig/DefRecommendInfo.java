/*
 * Holds three serializable recommendation lists (single-app, base and topic) as untyped public
 * lists, so one object can be saved and restored.
 */
package com.tencent.transfer.apps.softboxrecommend.defconfig;

import java.io.Serializable;
import java.util.ArrayList;

public class DefRecommendInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 单品推荐列表
	 */
	public ArrayList singlAppList;
	/**
	 * 基础推荐列表
	 */
	public ArrayList baseAppList;
	/**
	 * 专题推荐列表
	 */
	public ArrayList topicAppList;
}
