/*
 * Sends command outcomes upstream and keeps per-cmdId report parameters in shared preferences, so
 * that a later execution result can be uploaded together with them. saveReportParams stores
 * taskId, seqno and a fourth value as one delimited string. reportCmdExecResult reads that string
 * back and does nothing when nothing was saved for the id. So saveReportParams must have run for a
 * cmdId before reportCmdExecResult can upload anything for it.
 */
package galrodor.engine;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import DorveRio.GalroDorInfo;

import galrodor.protocol.GalroDorReporter;
import prefs.SharedPrefsSettings;

public class GalroDorReport {

	private static final String TAG = "GalroDorReport";

	private GalroDorReport() {
	}

	public static synchronized void reportGalroDorResult(int cmdId, GalroDorInfo galroDorInfo, long taskId, long taskSeqno, 
			int result) {
		// Error paths without a task pass taskId 0, so they are not uploaded.
		if (taskId > 0) {
			GalroDorReporter.uploadReportRecvMessage2(cmdId, galroDorInfo, taskId, taskSeqno, result);
		}
	} 

	public static synchronized void reportCmdExecResult(int cmdId, int retCode) {
		FileLog.logInfo(TAG, 
				"reportGalroDorExecResult cmdId / retCode = " + cmdId + " / " + retCode);
		ReportParams params = loadReportParams(cmdId);
		if (params == null) {
			FileLog.logError(TAG, "params == null");
			return;
		}
		// The stored fourth value goes out next to the new execution code.
		GalroDorReporter.uploadReportExecResult2(params.cmdId, params.taskId, params.seqNo, params.retCode, retCode);
	}
	
	synchronized static void saveReportParams(int cmdId, long taskId, long taskSeqNo, int retCode) {
		StringBuilder sb = new StringBuilder();
		sb.append(taskId);
		sb.append("@@");
		sb.append(taskSeqNo);
		sb.append("@@");
		sb.append(retCode);
		String key = "CL_CM_RE_PA_" + cmdId;
		synchronized (GalroDorReport.class) {
			SharedPrefsSettings.getInstance().putString(key, sb.toString());
		}
	}
	
	private static ReportParams loadReportParams(int cmdId) {
		String key = "CL_CM_RE_PA_" + cmdId;
		String str = null;
		synchronized (GalroDorReport.class) {
			str = SharedPrefsSettings.getInstance().getString(key, null);
		}
		
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		
		String [] arr = str.split("@@");
		// The stored string must split into exactly three parts. Any other count, or a part that
		// is not a number, yields null.
		if (arr.length <= 0 || arr.length != 3) {
			return null;
		}
		try {
			ReportParams params = new ReportParams();
			params.cmdId = cmdId;
			params.taskId = Long.valueOf(arr[0]);
			params.seqNo = Long.valueOf(arr[1]);
			params.retCode = Integer.valueOf(arr[2]);
			return params;
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private static class ReportParams {
		public int cmdId;
		public long taskId;
		public long seqNo;
		public int retCode;
	}
	
}
