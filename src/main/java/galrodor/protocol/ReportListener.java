package galrodor.protocol;

import DorveRio.GalroDorInfo;
import DorveRio.CmdTaskInfo;

import BELNONOR.GalroDorExtra;

import java.util.List;

/**
 * （接收、执行）上报结果监听
 */
public interface ReportListener {
	
	/**
	 * 上传接收、或执行报告结果回调
	 */
	void onReportResult(int cmdType, GalroDorInfo info, int onceFailedRet, CmdTaskInfo model, long reportId,
							   long taskid, boolean isSuccess);
	
	/**
	 * 上传包含文件的接收、或执行报告结果回调
	 */
	void onReportResultWithFiles(int cmdType, GalroDorInfo info, int onceFailedRet, List<String> files, long reportId,
									 long taskid, GalroDorExtra extra, boolean isSuccess);
	
}
