/*
 * Sends command reports through GalroDorReporter and caches per-command timing in PreferenceStore,
 * so that a later execution report can reuse it. saveReportParams writes the start time, end time
 * and version as one string under a key built from the command id. reportFromCache reads that
 * string back into a ReportParams and sends it together with a client return code. reportResult
 * forwards directly and does not touch the cache.
 */
package com.tencent.qqpim.cloud.cmd.dispatch;

import android.text.TextUtils;

import com.tencent.qqpim.galrodor2.GalroDorReporter;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;

import app.proto.Payload;

public class GalroDorReportUtil {
	
	private static final String TAG = GalroDorReportUtil.class.getSimpleName();
	
	
	private GalroDorReportUtil() {}
	
	
	/**************************************************************************************************************************************************
	* 上报数据结构                                                                                                                                            *
	**************************************************************************************************************************************************/
	
	/**
	 * 上报数据结构
	 */
	public static class ReportParams {
		
		/**
		 * 云命令ID
		 */
		public int cmdId;
		
		/**
		 * 执行开始时间戳
		 */
		public long startTime;
		
		/**
		 * 执行完毕时间戳
		 */
		public long endTime;
		
		/**
		 * 版本号
		 */
		public int resultCode;
		
	}
	
	
	/**************************************************************************************************************************************************
	* 接口方法                                                                                                                                              *
	**************************************************************************************************************************************************/
	
	/**
	 * reportResult
	 * 
	 * @param cmdId 云命令ID
	 * @param payload 命令包体
	 * @param startTime 开始执行时间戳
	 * @param endTime 执行完毕时间戳
	 * @param resultCode 命令执行结果
	 */
	public static void reportResult(int cmdId, Payload payload, long startTime, long endTime, int resultCode) {
		GalroDorReporter.reportRecvMessage(cmdId, payload, startTime, endTime, resultCode);
	}
	
	/**
	 * reportFromCache
	 * 
	 * @param cmdId 云命令ID
	 * @param clientRetCode 客户端返回值
	 */
	public static void reportFromCache(int cmdId, int clientRetCode) {
		// Sends nothing when no entry was saved for this id or when the stored text does not
		// parse.
		ReportParams params = loadReportParams(cmdId);
		if (params == null) {
			Logger.e(TAG, "params == null");
			return;
		}
		// The third stored value, the version, goes out in the resultCode slot.
		GalroDorReporter.reportExecResult(params.cmdId, params.startTime, params.endTime, params.resultCode, clientRetCode);
	}
	
	/**
	 * saveReportParams
	 * 
	 * @param cmdId 云命令ID
	 * @param startTime 开始执行时间戳
	 * @param endTime 执行完毕时间戳
	 * @param version 版本号
	 */
	public static void saveReportParams(int cmdId, long startTime, long endTime, int version) {
		StringBuilder sb = new StringBuilder();
		// Example: id 5 with times 100 and 250 and version 3 stores "100@@250@@3" under
		// "CL_CM_RE_PA_5". A later save for the same id overwrites it.
		sb.append(startTime).append("@@").append(endTime).append("@@").append(version);
		
		String key = "CL_CM_RE_PA_" + cmdId;
		PreferenceStore.getInstance().putString(key, sb.toString());
	}
	
	/**
	 * loadReportParams
	 * 
	 * @param cmdId 云命令ID
	 * @return 上报参数
	 */
	private static ReportParams loadReportParams(int cmdId) {
		ReportParams reportParams = null;
		String key = "CL_CM_RE_PA_" + cmdId;
		String str = PreferenceStore.getInstance().getString(key, null);
		// A missing or empty entry returns null without parsing.
		if (!TextUtils.isEmpty(str)) {
			try {
				String[] params = str.split("@@");
				// Only exactly three parts are accepted, so "100@@250@@3" gives start 100, end 250
				// and 3 in resultCode. Any other part count returns null.
				if (params.length > 0 &&  params.length == 3) {
					ReportParams parsed = new ReportParams();
					parsed.cmdId = cmdId;
					parsed.startTime = Long.valueOf(params[0]);
					parsed.endTime = Long.valueOf(params[1]);
					parsed.resultCode = Integer.valueOf(params[2]);
					reportParams = parsed;
				}
			} catch (IndexOutOfBoundsException e) {
				// A non-numeric part lands here and the method returns null, so reportFromCache
				// skips sending.
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return reportParams;
	}
	
}
