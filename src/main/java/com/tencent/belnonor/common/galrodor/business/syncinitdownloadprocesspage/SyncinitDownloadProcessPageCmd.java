/*
 * Holds the progress-page command: an enabled flag, a start/end window, and the entry filled from
 * the command info.
 */
package com.tencent.belnonor.common.galrodor.business.syncinitdownloadprocesspage;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 进度条界面云命令
 * 
 */
public class SyncinitDownloadProcessPageCmd {
	public GalroDorConfigEntry galroDor;
	public boolean enabled = false;
	public long startTime;
	public long endTime;
}
