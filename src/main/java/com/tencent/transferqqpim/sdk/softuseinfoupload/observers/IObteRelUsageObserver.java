package com.tencent.transferqqpim.sdk.softuseinfoupload.observers;

/**
 * 该接口用于维护软件使用信息
 *
 */
public interface IObteRelUsageObserver {
	
	/**
	 * 添加要统计的物料
	 */	
	public void addItem(int sourceType, int type, String appName, String packageName, String versionName, 
			int versionCode, String certMd5, boolean isRecommend, boolean isOnlyOnWifiDownload, int position, 
			String topicId, String cmsCategoryId, String cmsTopicId, String businessStream, String cloudExt);
		
	/**
	 * 添加要统计的带扩展字段的物料
	 */	
	public void addExtendItem(int sourceType, int type, String appName, String packageName, String versionName, int versionCode, String certMd5, 
			boolean isRecommend, boolean isOnlyOnWifiDownload, int position, String extend, String extendValue);
	
	/**
	 * 要求立即上传信息
	 */
	public void uploadImmediately();
	
}
