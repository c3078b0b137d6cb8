/*
 * Parses a pushed progress-page command, stores it as "enabled;start;end;" under
 * SYNCINIT_DOWNLOAD_PROCESS_USE_NEW_PAGE, and reads it back through getCmd. parse returns a
 * command object even when parsing stops partway, so handleResult may store defaults or fields
 * that are only partly filled. getCmd reports enabled only while the current time in milliseconds
 * lies between start and end, both ends included; otherwise it returns a command with enabled
 * false.
 */
package com.tencent.belnonor.common.galrodor.business.syncinitdownloadprocesspage;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import galrodor.engine.GalroDorReport;
import galrodor.observer.PushResultListener;
import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

import java.util.List;

public class SyncinitDownloadProcessPageObsv implements PushResultListener {

	private static final String TAG = "SyncinitDownloadProcessPageObsv";
	
	@Override
	public Object parse(List<String> response) {
		
		SyncinitDownloadProcessPageCmd cmdData = new SyncinitDownloadProcessPageCmd();
		
		try {
			// Exceptions are swallowed, and fields set before the failure keep their values: a bad
			// start time leaves enabled set and both times at 0.
			handleResp(cmdData, response);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return cmdData;
	}

	private void handleResp(SyncinitDownloadProcessPageCmd cmdData, List<String> response) throws Exception {
		if (response == null || response.size() <= 0) {
			return;
		}
		// Only "true", in any letter case, gives true; "1" gives false.
		cmdData.enabled = Boolean.valueOf(response.get(0));
		// Seconds are turned into milliseconds, for example 1000 becomes 1000000, to match the
		// System.currentTimeMillis check in getCmd.
		cmdData.startTime = Long.valueOf(response.get(1)).longValue() * 1000;
		cmdData.endTime = Long.valueOf(response.get(2)).longValue() * 1000;
	}

	@Override
	public void handleResult(int retCode, GalroDorInfo cmd, Object data, long parseDuration, long totalDuration, GalroDorExtra extra) {
		
		try {
			FileLog.logInfo(TAG, "SyncinitDownloadProcessPageObsv.handleResult()");
			if (retCode != 0 || data == null) {
				return;
			}
			SyncinitDownloadProcessPageCmd cmdData = (SyncinitDownloadProcessPageCmd) data;
			cmdData.galroDor = new GalroDorConfigEntry();
			
			GalroDorConverter.fillGalroDorObject(cmdData.galroDor, cmd, parseDuration);
			
			// The report is sent before the value is stored.
			GalroDorReport.reportCmdExecResult(cmd.cmdId, 1);
			
			// The trailing ";" is harmless: split drops the empty last piece, so "true;5000;9000;"
			// reads back as three parts.
			StringBuilder tmp = new StringBuilder();
			tmp.append(cmdData.enabled);
			tmp.append(";");
			tmp.append(cmdData.startTime);
			tmp.append(";");
			tmp.append(cmdData.endTime);
			tmp.append(";");
			
			SharedPrefsSettings.getInstance().putString("SYNCINIT_DOWNLOAD_PROCESS_USE_NEW_PAGE", tmp.toString());
			FileLog.logInfo(TAG, "savetxt:" + tmp.toString());
		
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * static 直接命令同步得到命令结果，不需要再观察者处理。
	 */
	public static SyncinitDownloadProcessPageCmd getCmd() {
		SyncinitDownloadProcessPageCmd cmdData = new SyncinitDownloadProcessPageCmd();
		SettingsStore stStore = SharedPrefsSettings.getInstance();
		String cmd = stStore.getString("SYNCINIT_DOWNLOAD_PROCESS_USE_NEW_PAGE", "");

		FileLog.logInfo(TAG, "readtxt:" + cmd);

		if (!TextUtils.isEmpty(cmd)) {
			String[] strs = cmd.split(";");
			// Fewer than three parts means the stored text is unusable, so the command comes back
			// disabled.
			if (strs != null && strs.length >= 3) {
				cmdData.enabled = Boolean.valueOf(strs[0]);
				// Nothing here catches errors, so a malformed number throws NumberFormatException
				// out of getCmd.
				cmdData.startTime = Long.valueOf(strs[1]).longValue();
				cmdData.endTime = Long.valueOf(strs[2]).longValue();
				
				if (cmdData.startTime <= System.currentTimeMillis() && cmdData.endTime >= System.currentTimeMillis()) {
					return cmdData;
				} else {
					// 不在使用时间以内,使用老界面
					cmdData.enabled = false;
					return cmdData;
				}
			}else{
				// 数据错误,使用旧界面
				cmdData.enabled = false;
				return cmdData;
			}
		}else{
			// 数据错误,使用旧界面
			cmdData.enabled = false;
			return cmdData;
		}
	}
	
	
}
