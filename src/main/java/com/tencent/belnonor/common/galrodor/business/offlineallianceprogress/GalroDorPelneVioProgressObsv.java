/*
 * Turns a pushed command's string parameters into a PelneVioProgressData. When the command
 * succeeded, it stamps that object with command metadata and hands it to PelneVioProgressCache for
 * storage. The object returned by parse arrives as the data argument of handleResult, which then
 * reports execution result 1 for the command id.
 */
package com.tencent.belnonor.common.galrodor.business.offlineallianceprogress;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 离线联盟日期提示云指令结果监听器
 */
public class GalroDorPelneVioProgressObsv implements PushResultListener {

	private static final String TAG = "GalroDorPelneVioProgressObsv";

	/**
	 * Always returns the data object, even when handleResp throws, so a malformed command is still
	 * saved with its unset fields at null or 0 rather than rejected.
	 */
	@Override
	public Object parse(List<String> params) {
		PelneVioProgressData data = new PelneVioProgressData();
		// 解析
		try {
			handleResp(data, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 解析云指令参数，出错时已解析的字段保持已赋的值
	 */
	private void handleResp(PelneVioProgressData data, List<String> params) throws Exception {
		// A null or empty list yields an all-default object, which handleResult will still save.
		if (params == null || params.size() < 1) {
			return;
		}
		String firstDayTime = params.get(0);
		data.firstDayTime = firstDayTime;
		String firstDayDate = params.get(1);
		data.firstDayDate = firstDayDate;
		String otherDayTime = params.get(2);
		data.otherDayTime = otherDayTime;
		String otherDayDate = params.get(3);
		data.otherDayDate = otherDayDate;
		String startTimeStr = params.get(4);
		data.startTime = Long.valueOf(startTimeStr).longValue();
		String endTimeStr = params.get(5);
		data.endTime = Long.valueOf(endTimeStr).longValue();

	}

	@Override
	public void handleResult(int result, GalroDorInfo originalCmd, Object data, long cmdReceiveTime, long cmdFinishTime, GalroDorExtra extra) {
		FileLog.logInfo(TAG, "handleResult");
		// 执行云指令失败
		if (result != 0 || data == null) {
			return;
		}
		// 客户端遵守后台下发的配置
		PelneVioProgressData dataImp = (PelneVioProgressData) data;
		// baseResult starts as a fresh entry each time, filled from the original command and its
		// receive time before the object is cached.
		dataImp.baseResult = new GalroDorConfigEntry();
		GalroDorConverter.fillGalroDorObject(dataImp.baseResult, originalCmd, cmdReceiveTime);

		// 缓存配置
		PelneVioProgressCache.save(dataImp);
		// 上报执行结果
		GalroDorReport.reportCmdExecResult(originalCmd.cmdId, 1);

	}

}
