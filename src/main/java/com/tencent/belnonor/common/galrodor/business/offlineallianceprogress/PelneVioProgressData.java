package com.tencent.belnonor.common.galrodor.business.offlineallianceprogress;

/**
 * 离线联盟进度显示云指令解析后内容汇总类
 */
public class PelneVioProgressData {

	/**
	 * 第一天显示时间
	 */
	public String firstDayTime;
	/**
	 * 第一天显示日期
	 */
	public String firstDayDate;
	/**
	 * 第2天显示时间
	 */
	public String otherDayTime;
	/**
	 * 第2天显示日期
	 */
	public String otherDayDate;
	/**
	 * 离线联盟进度显示开始时间
	 */
	public long startTime;
	/**
	 * 离线联盟进度显示结束时间
	 */
	public long endTime;
	/**
	 * 云指令结果类
	 */
	public com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry baseResult;
}
