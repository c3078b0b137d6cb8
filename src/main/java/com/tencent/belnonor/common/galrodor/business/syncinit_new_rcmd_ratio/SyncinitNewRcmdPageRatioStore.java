/*
 * Stores the ratio command as one underscore-joined string under "K_S_N_R_P_R" and reads it back.
 * Ratio and count are returned only while the current time in seconds lies strictly between start
 * and end. loadCmd returns null for an empty or unparseable string, and both getters turn that
 * into 0.
 */
package com.tencent.belnonor.common.galrodor.business.syncinit_new_rcmd_ratio;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

public class SyncinitNewRcmdPageRatioStore {
	private static String SEPARATOR = "_";
	
	public static void save(SyncinitNewRcmdPageRatioCmd cmd) {
		// For example start 100, end 200, ratio 0.5 and count 3 are stored as "100_200_0.5_3".
		String content = cmd.startTime + SEPARATOR + cmd.endTime + SEPARATOR + cmd.ratio + SEPARATOR + cmd.count;
		SharedPrefsSettings.getInstance().putString("K_S_N_R_P_R", content);
	}
	
	public static float getRatio(){
		SyncinitNewRcmdPageRatioCmd cmd = loadCmd();
		if (cmd == null) {
			return 0.0f;
		}
		
		// Seconds are compared, so the stored times must be epoch seconds. Both ends are excluded:
		// when now equals startTime the result is 0.
		long now = System.currentTimeMillis()/1000;
		if (now <= cmd.startTime || now >= cmd.endTime) {
			return 0.0f;
		}
		
		// A ratio outside 0..1 is treated as 0.
		if (cmd.ratio < 0.0f || cmd.ratio > 1.0f) {
			return 0.0f;
		}
		
		final float retRatio = cmd.ratio;
		FileLog.logInfoByObject(SyncinitNewRcmdPageRatioStore.class, "getRatio " + retRatio);
		return cmd.ratio;
	}
	
	public static int getCount(){
		SyncinitNewRcmdPageRatioCmd cmd = loadCmd();
		if (cmd == null) {
			return 0;
		}
		
		long now = System.currentTimeMillis()/1000;
		if (now <= cmd.startTime || now >= cmd.endTime) {
			return 0;
		}
		
		if (cmd.count < 0) {
			return 0;
		}
		
		final float retRatio = cmd.ratio;
		FileLog.logInfoByObject(SyncinitNewRcmdPageRatioStore.class, "getRatio " + retRatio);
		return cmd.count;
	}
	
	private static SyncinitNewRcmdPageRatioCmd loadCmd(){
		String galroDorStr = SharedPrefsSettings.getInstance().getString("K_S_N_R_P_R", "");
		FileLog.logInfoByObject(SyncinitNewRcmdPageRatioStore.class, "galroDor str=" + galroDorStr);
		if (TextUtils.isEmpty(galroDorStr)) {
			FileLog.logInfoByObject(SyncinitNewRcmdPageRatioStore.class, "getRatio default 0.0");
			return null;
		}
		String[] content = galroDorStr.split(SEPARATOR);
		SyncinitNewRcmdPageRatioCmd cmd = null;
		try {
			long startTime = Long.valueOf(content[0]);
			long endTime = Long.valueOf(content[1]);
			float ratio = Float.valueOf(content[2]);
			int count = 0;
			// Strings with only three fields give a count of 0.
			if(content.length >= 4){
				count = Integer.valueOf(content[3]);
			}
			cmd = new SyncinitNewRcmdPageRatioCmd();
			cmd.startTime = startTime;
			cmd.endTime = endTime;
			cmd.ratio = ratio;
			cmd.count = count;
		} catch (Exception e) {
			FileLog.logErrorByObject(SyncinitNewRcmdPageRatioStore.class, e.toString());
		}
		
		return cmd;
	}
	
}
