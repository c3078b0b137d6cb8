package com.tencent.belnonor.common.galrodor.business.permissiongoonsync;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 用户授权后是否继续同步配置云指令参数
 */
public class PermissionGoOnSyncData {

	/**
	 * 是否允许继续同步
	 */
	public boolean goOnSync;
	
	/**
	 * 云指令结果类
	 */
	public GalroDorConfigEntry baseResult;
	
}
