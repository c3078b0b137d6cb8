package com.tencent.belnonor.common.galrodor.business.profiling;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 性能监控开关云指令参数
 *
 */
public class ProfilingSwitcherData {

	/**
	 * 主动扫描时间间隔
	 */
	public int srInterval;
	/**
	 * 被动扫描时间间隔
	 */
	public int spInterval;
	
	/**
	 * 云指令结果类
	 */
	public GalroDorConfigEntry baseResult;
	
}
