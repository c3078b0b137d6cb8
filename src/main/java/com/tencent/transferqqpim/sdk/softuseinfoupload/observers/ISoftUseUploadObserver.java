package com.tencent.transferqqpim.sdk.softuseinfoupload.observers;

/**
 * 该接口用于维护软件使用信息
 *
 */
public interface ISoftUseUploadObserver {
	
	/**
	 * Result codes shared by implementers of this interface. They start at 1, so 0 matches none of
	 * them. uploadFeedback is the only method here that returns an int.
	 */
	public static final int SUCCESS = 1;
	
	public static final int FAIL = 2;
	
	/**
	 * Kept apart from FAIL so a caller can tell an expired login key from other failures.
	 */
	public static final int LOGINKEY_EXPIRE = 3;
	
	/**
	 * 添加要统计的物料
	 * @param itemId
	 */	
	public void addItem(int itemId);
	
	/**
	 * 添加要统计的物料
	 * @param itemId
	 * @param addValue
	 */	
	public void addItem(int itemId, int addValue);
	
	/**
	 * 添加要统计的物料
	 * @param itemId
	 * @param key
	 * @param addValue
	 */	
	public void addItem(int itemId, int key, int addValue);
	
	/**
	 * 添加要统计的物料
	 * @param itemId
	 * @param key
	 * @param addValue
	 * @param updateValue 0:add 1:set 2:_nonshared 
	 */	
	public void addItem(int itemId, int key, int addValue, int updateValue);
	
	/**
	 * 添加要统计的物料
	 * @param itemId
	 * @param addValue
	 */	
	public void addItemContainTimes(int itemId, int addValue);
	
	/**
	 * 添加要统计的物料
	 * @param itemId
	 * @param key
	 * @param addValue
	 */	
	public void addItemContainTimes(int itemId, int key, int addValue);
	
	
	/**
	 * 添加要统计的物料
	 * @param itemId
	 * @param paramValues
	 */	
	public void addParamvalues(int itemId, String paramValues);
	
	/**
	 * 添加要统计的物料的相关属性和时间戳
	 * @param itemId
	 * @param key
	 * @param addValue
	 * @param updateValue 0:add 1:set 2:_nonshared
	 * @param paramValues
	 */	
	public void addParamvalues(int itemId, int key, int addValue, int updateValue, String paramValues);

	/**
	 * 更新物料已保存的相关信息
	 * @param itemId
	 * @param key
	 * @param optype 0:add 1:set 2:_nonshared
	 * @param addValue
	 */	
	public void updateItem(int itemId, int key, int optype, int addValue);
	
	/**
	 * 更新物料已保存的相关信息
	 * @param itemIds
	 * @param extendKey
	 * @param optype 0:add 1:set 2:_nonshared
	 * @param addValue
	 */	
	public void updateItem(int[] itemIds, int extendKey, int optype, int addValue);
	
	/**
	 * 要求立即上传信息
	 */
	public void uploadImmediately();
	
	/**
	 * 要求每日上传信息
	 */
	public void uploadEveryDay();
	
	/**
	 * 通知上传服务应用退出
	 */
	public void noticeUploadServerAppExit();
	
	/**
	 * 通知上传服务应用启动
	 */
	public void noticeUploadServerAppStart();
	
	/**
	 * 上传用户反馈信息
	 * @param feedbackContent
	 * @param contact
	 * @param stackStr
	 */
	public int uploadFeedback(String feedbackContent, String contact, String stackStr);

	/**
	 * 添加客户端使用信息版上传离线UPLOAD_IMMEDIATELY的数据
	 */
	public void uploadOldVersionData();
	
	/**
	 * 添加要统计的物料的相关属性和时间戳
	 * @param itemId
	 * @param key
	 * @param addValue
	 * @param paramValues
	 */	
	public void addParamvaluesClientInfoUpload(int itemId, int key, int addValue, String paramValues);
}
