/*
 * Background task that either stores one ReportInfo through ObteRelUsageInfoDao (ADD) or sends
 * pending usage data with ObteRelUsageUploader (UPLOAD). The choice depends on the action the
 * caller sets before run2; no action means no work, and ADD with no report info stores nothing.
 */
package com.tencent.qqpim.service.background.task;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.h.usage.ReportInfo;
import com.tencent.qqpim.sdk.h.usage.ObteRelUsageInfoDao;
import com.tencent.qqpim.sdk.h.usage.ObteRelUsageUploader;

public class SoftReportTask extends BackgroundTask {
	public enum ReportAction
	{
		ADD, UPLOAD;
		
		/**
		 * Copy constants
		 */
		public static ReportAction[] copyValues()
		{
			return values().clone();
		}
	}
	
	/**
	 * Only the ADD path reads this field; UPLOAD works without it.
	 */
	private ReportInfo reportInfo;
	private ReportAction action;
	
	public void setReportInfo(ReportInfo reportInfo)
	{
		this.reportInfo = reportInfo;
	}
	
	private ReportInfo getReportInfo()
	{
		return this.reportInfo;
	}
	
	@Override
	public void run2() {
		ReportAction action = getAction();
		if (action != null)
		{
			switch (action)
			{
				case ADD:
					// ADD goes to reportInstall, which only inserts the report locally and leaves
					// sending to a later UPLOAD.
					reportInstall();
					break;
				case UPLOAD:
					uploadLog();
					break;
				default:
					break;
			}
		}
	}

	private void reportInstall() {
		ObteRelUsageInfoDao dao = new ObteRelUsageInfoDao(ContextHolder.context);
		ReportInfo task = getReportInfo();
		if (task != null) {
			dao.insertLog(task);
		}
	}

	/**
	 * send report
	 */
	private void uploadLog() {
		ObteRelUsageUploader usageUploader = new ObteRelUsageUploader();
		usageUploader.upload();
	}

	@Override
	public void onCancel() {

	}

	@Override
	public boolean isRepeatable()
	{
		return false;
	}
	
	public ReportAction getAction()
	{
		return action;
	}
	
	public void setAction(ReportAction action)
	{
		this.action = action;
	}
}
