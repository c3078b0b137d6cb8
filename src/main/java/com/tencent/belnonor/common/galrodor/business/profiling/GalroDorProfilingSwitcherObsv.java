/*
 * Handles a pushed command with two scan intervals: parse reads them into a ProfilingSwitcherData.
 * handleResult stamps that object with command metadata, writes both intervals to
 * SharedPrefsSettings under P_T_U_SR_T and P_T_U_SP_T, and reports execution result 1.
 */
package com.tencent.belnonor.common.galrodor.business.profiling;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 性能监控开关云指令结果监听器
 *
 */
public class GalroDorProfilingSwitcherObsv implements PushResultListener {

	/**
	 * A non-integer entry makes parse return null, so the outer handleResult returns without
	 * storing.
	 */
	@Override
	public Object parse(List<String> params) {
		try {
			ProfilingSwitcherData data = new ProfilingSwitcherData();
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
		ProfilingSwitcherData dataImp = (ProfilingSwitcherData) data;
		dataImp.baseResult = new GalroDorConfigEntry();
		GalroDorConverter.fillGalroDorObject(dataImp.baseResult, originalCmd, cmdReceiveTime);
		// 处理结果
		handleResult(dataImp);
		GalroDorReport.reportCmdExecResult(originalCmd.cmdId, 1);
	}

	/**
	 * 解析云指令参数
	 * 
	 * @param params
	 * @throws Exception
	 */
	private void handleResp(ProfilingSwitcherData data, List<String> params) throws Exception {
		// Fewer than two entries return before parsing, leaving both intervals 0, and those zeros
		// are still written by handleResult.
		if (params == null || params.size() < 2) {
			return;
		}
		String switcherStr = params.get(0);
		String switcherStr1 = params.get(1);

		// 主动扫描时间间隔
		data.srInterval = Integer.parseInt(switcherStr);
		// 被动扫描时间间隔
		data.spInterval = Integer.parseInt(switcherStr1);
		return;
	}

	/**
	 * 处理解析后的配置数据
	 */
	private void handleResult(ProfilingSwitcherData data) {
		// Locking on the class keeps the two writes of one call from interleaving with another
		// call's writes on any instance.
		synchronized (GalroDorProfilingSwitcherObsv.class) {
			// 主动扫描时间间隔
			SharedPrefsSettings.getInstance().putInt("P_T_U_SR_T", data.srInterval);
			// 被动扫描时间间隔
			SharedPrefsSettings.getInstance().putInt("P_T_U_SP_T", data.spInterval);
		}
		return;
	}

}
