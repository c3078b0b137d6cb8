/*
 * Sends two kinds of command reports through SharkNetworkManager: receipt reports and execution
 * reports. Each report is wrapped in a single-element request list and sent with a callback that
 * ignores the reply. Both methods are static and stateless, and the private constructor keeps the
 * class from being instantiated outside it.
 */
package galrodor.protocol;

import DorveRio.GalroDorInfo;
import DorveRio.CmdExecReport;
import DorveRio.CmdRecvReport;
import DorveRio.ExecReportRequest;
import DorveRio.RecvReportRequest;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

/**
 * 上传云端信息（CMD接收、执行报告）
 */
public final class GalroDorReporter {
	
	private static final String TAG = "b";
	
	private GalroDorReporter() {}
	
	public static void uploadReportRecvMessage2(int cmdType, GalroDorInfo info,
			long taskid, long reportId, int isSuccess) {
		
		FileLog.logInfo(TAG, "uploadReportRecvMessage() "
				+ "cmdId / retCode / taskId = "
				+ cmdType
				+ " / " + isSuccess + " / " + taskid);
		
		RecvReportRequest reportRequest = new RecvReportRequest();
		reportRequest.reports = new ArrayList<CmdRecvReport>();
		
		CmdRecvReport cmdRecvReport = new CmdRecvReport();
		cmdRecvReport.taskId = taskid;
		cmdRecvReport.reportId = reportId;
		// Without info, the status falls back to 0 and the command id to cmdType; with info, both
		// come from it.
		cmdRecvReport.cmdStatus = (info == null ? 0 : info.status);
		cmdRecvReport.cmdId = info != null ? info.cmdId : cmdType;
		// 1：已接收，2：接收失败
		cmdRecvReport.recvStatus = 1;
		
		// Any nonzero isSuccess is treated as a failed receipt, so 0 here means success.
		if (isSuccess != 0) {
			cmdRecvReport.recvStatus = 2;
		}
		
		reportRequest.reports.add(cmdRecvReport);
		
		ResponseCallback cb = new ResponseCallback() {
			@Override
			public void onFinish(int seqNo, int serviceCmdId, int businessSubCmdId, int businessRetCode,
					PrileLia response) {
				// 上报结果无需处理
			}
		};
		
		SharkNetworkManager.getInstance().sendRequestWithCallback(13, 0, reportRequest, null, cb);
	}
	
	public static void uploadReportExecResult2(int cmdType, long taskid,
			long reportId, int onceFailedRet, int isSuccess) {
		
		FileLog.logInfo(TAG,
				"uploadReportExecResult() cmdId / retCode = " + cmdType + " / "
						+ isSuccess);
		
		ExecReportRequest reportRequest = new ExecReportRequest();
		
		reportRequest.reports = new ArrayList<CmdExecReport>();
		CmdExecReport cmdExecReport = new CmdExecReport();
		cmdExecReport.taskId = taskid;
		cmdExecReport.reportId = reportId;
		// Status is always 1 here, and the outcome travels in retCode, which takes isSuccess
		// unchanged.
		cmdExecReport.status = 1;
		cmdExecReport.onceFailedRet = onceFailedRet;
		cmdExecReport.cmdId = cmdType;
		cmdExecReport.reservedValue = 0;
		cmdExecReport.retCode = isSuccess;
		cmdExecReport.reservedFlag = 0;
		// Time is in seconds since the epoch, cast to int.
		cmdExecReport.time = (int) (System.currentTimeMillis() / 1000);
		reportRequest.reports.add(cmdExecReport);
		
		ResponseCallback cb = new ResponseCallback() {
			@Override
			public void onFinish(int seqNo, int serviceCmdId, int businessSubCmdId, int businessRetCode,
					PrileLia response) {
				// 上报结果无需处理
			}
		};
		
		// The receipt report passes 0 as the second argument, but this send passes the command id.
		SharkNetworkManager.getInstance().sendRequestWithCallback(21, cmdExecReport.cmdId, reportRequest, null, cb);
		
	}
	
}
