package com.tencent.belnonor.common.galrodor.business.softupdate;

import DorveRio.CmdTaskInfo;
import DorveRio.TimeCtrl;
import DorveRio.TipsInfo;

/**
 * 软件升级信息
 */
public class SoftUpdateInfo {
	/**
	 * 推送升级返回对象
	 */
	public CmdTaskInfo response = null;
	
	/**
	 * 软件升级询问对象
	 */
	public TimeCtrl timeCtrl = null;
	
	/**
	 * 弹框
	 */
	public TipsInfo tipsInfo = null;
	
	/**
	 * 任务ID
	 */
	public long taskId = 0;	
}
