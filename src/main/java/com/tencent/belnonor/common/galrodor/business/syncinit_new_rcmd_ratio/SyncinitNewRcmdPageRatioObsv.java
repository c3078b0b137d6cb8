/*
 * Parses a pushed ratio command and, on success, saves it through SyncinitNewRcmdPageRatioStore
 * and reports result 1 for the command id. parse reads the start time, end time and ratio from the
 * first three entries, and a count from an optional fourth.
 */
package com.tencent.belnonor.common.galrodor.business.syncinit_new_rcmd_ratio;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;
import galrodor.observer.PushResultListener;
import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 检查新项推荐解决方案 ，命令的回调
 * 
 */
public class SyncinitNewRcmdPageRatioObsv implements PushResultListener {

	@Override
	public Object parse(List<String> response) {
		FileLog.logInfo(toString(), "parse " + response);
		SyncinitNewRcmdPageRatioCmd cmd = new SyncinitNewRcmdPageRatioCmd();
		// Nothing here catches errors, so a list shorter than three entries or a bad number throws
		// out of parse.
		cmd.startTime = Long.valueOf(response.get(0));
		cmd.endTime = Long.valueOf(response.get(1));
		cmd.ratio = Float.valueOf(response.get(2));
		// The count stays 0 when the response has only three entries.
		if(response.size() >= 4){
			cmd.count = Integer.valueOf(response.get(3));
		}
		return cmd;
	}
	
	@Override
	public void handleResult(int retCode, GalroDorInfo cmd, Object data, long parseDuration, long totalDuration, GalroDorExtra extra) {
		
		FileLog.logInfo(toString(), "handleResult");
		
		if (retCode != 0 || data == null) {
			return;
		}
		
		SyncinitNewRcmdPageRatioCmd cmdData = (SyncinitNewRcmdPageRatioCmd) data;
		
		cmdData.galroDor = new GalroDorConfigEntry();
		GalroDorConverter.fillGalroDorObject(cmdData.galroDor, cmd, parseDuration);
		
		SyncinitNewRcmdPageRatioStore.save(cmdData);
		
		// The report comes only after saving, and is skipped on a non-zero retCode or null data.
		GalroDorReport.reportCmdExecResult(cmd.cmdId, 1);
	}
	
	
}
