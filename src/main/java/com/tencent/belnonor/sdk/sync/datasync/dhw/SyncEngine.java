package com.tencent.belnonor.sdk.sync.datasync.dhw;

import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.belnonor.sdk.defines.SyncCategory;
import com.tencent.qqpim.sdk.sync.datasync.SyncSettings;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;

/**
 * 慧传同步协议引擎
 *
 */
public interface SyncEngine {
	
	/**
	 * 设置网络适配器
	 * @param netAdapter
	 */
	public void useNetAdapter(INetAdapter netAdapter);
	
	/**
	 * 设置同步配置
	 * @param settings
	 */
	public void setSyncCallback(SyncSettings settings);
	
	/**
	 * 打开同步连接，返回状态
	 * @return
	 */
	public int connect();
	
	/**
	 * 自动加入同步协议栈
	 * @param opSyncType 操作类型
	 * @param opSyncSubType 操作子类型
	 * @param userId 用户ID
	 */
	public void enqueueTypedOperations(int opSyncType, int opSyncSubType, String userId);
	
	/**
	 * 加入同步协议栈
	 * @param opSyncType 操作类型
	 * @param opSyncSubType 操作子类型
	 * @param opCtrl 操作对象
	 * @param category 同步分类
	 */
	public void enqueueOperation(int opSyncType, int opSyncSubType, DataSyncCtrl opCtrl, SyncCategory category);
	
	/**
	 * 取消同步，关闭连接
	 */
	public void cancelSync();
}
