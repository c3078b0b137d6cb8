/*
 * Holds one parsed ratio command: a time window, a ratio, a count, and the entry filled from the
 * command info.
 */
package com.tencent.belnonor.common.galrodor.business.syncinit_new_rcmd_ratio;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 检查新项推荐解决方案 ，命令的数据结构
 * 
 */
public class SyncinitNewRcmdPageRatioCmd {
	public GalroDorConfigEntry galroDor;
	public long startTime;
	public long endTime;
	public float ratio = 0.0f;
	public int count = 0;
}
