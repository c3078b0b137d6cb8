/*
 * Handles a pushed command carrying one flag: whether syncing continues after the user grants
 * permission. parse reads the flag, and handleResult stores it under key P_G_O_S and reports
 * execution result 1.
 */
package com.tencent.belnonor.common.galrodor.business.permissiongoonsync;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 用户授权后是否继续同步配置云指令结果监听器
 */
public class GalroDorPermissionGoOnSyncObsv implements PushResultListener {

	/**
	 * Returns null if the first entry is not an integer, so handleResult stores nothing.
	 */
	@Override
	public Object parse(List<String> params) {
		try {
			PermissionGoOnSyncData data = new PermissionGoOnSyncData();
			handleResp(data, params);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void handleResult(int result, GalroDorInfo originalCmd, Object data, long cmdReceiveTime, long cmdFinishTime, GalroDorExtra extra) {
		// 执行云指令失败
		if (result != 0 || data == null) {
			return;
		}
		// 客户端遵守后台下发的配置
		PermissionGoOnSyncData dataImp = (PermissionGoOnSyncData) data;
		dataImp.baseResult = new GalroDorConfigEntry();
		GalroDorConverter.fillGalroDorObject(dataImp.baseResult, originalCmd, cmdReceiveTime);
		// Locking on the class makes concurrent handleResult calls on any instance perform this
		// write one at a time.
		synchronized (GalroDorPermissionGoOnSyncObsv.class) {
			// 缓存是否继续同步
			SharedPrefsSettings.getInstance().putBoolean("P_G_O_S", dataImp.goOnSync);
		}
		GalroDorReport.reportCmdExecResult(originalCmd.cmdId, 1);

	}

	/**
	 * 解析云指令参数
	 * 
	 * @param params
	 * @throws Exception
	 */
	private void handleResp(PermissionGoOnSyncData data, List<String> params) throws Exception {
		if (params == null || params.size() < 1) {
			return;
		}

		// Only the value 0 gives false; any other integer such as 2 or -1 gives true. An empty
		// list returns earlier, leaving goOnSync false, and that false is still stored.
		data.goOnSync = Integer.valueOf(params.get(0)) == 0 ? false : true;
		return;
	}

}
