/*
 * Forwards usage statistics to whichever IObteRelUsageObserver was last passed to reg(). addItem
 * hands all of its fields to that observer unchanged, and uploadImmediately asks it to send at
 * once. Both calls do nothing while no observer is set.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.controllers;

import com.tencent.transferqqpim.sdk.softuseinfoupload.observers.IObteRelUsageObserver;

/**
 * 该类用于软件使用信息的统计
 *
 */
public class ObteRelUsageController {

	/**
	 * One observer is held for the whole process. reg() replaces it, and reg(null) turns both
	 * forwarding calls off.
	 */
	private static IObteRelUsageObserver mObserver = null;
	
	public static void reg(IObteRelUsageObserver observer) {
		mObserver = observer;
	}
	
	/**
	 * 添加要统计的物料	
	 * @param sourceType 来源类型
	 * @param type 软件使用信息的类型
	 * @param topicId 顶部广告物料的ID
	 * @param cmsCategoryId 类别的id
	 * @param cmsTopicId 推荐物料的id
	 */
	public static void addItem(int sourceType, int type, String appName, 
			String packageName, String versionName, int versionCode, String certMd5, boolean isRecommend, 
			boolean isOnlyOnWifiDownload, int position, String topicId, String cmsCategoryId, String cmsTopicId, 
			String businessStream, String cloudExt) {
		if (mObserver != null) {
			mObserver.addItem(sourceType, type, appName, packageName, versionName, versionCode, certMd5, isRecommend, isOnlyOnWifiDownload, position, 
					topicId, cmsCategoryId, cmsTopicId, businessStream, cloudExt);
		}
	}
	
	/**
	 * 要求立即上传信息 
	 */
	public static void uploadImmediately() {
		if (mObserver != null) {
			mObserver.uploadImmediately();
		}	
	}	
}
