/*
 * Holds settings for seven scheduled jobs, each with a start hour, an end hour, an interval and an
 * on/off switch. The initializers apply when the object is built, and ScheduleConfigParser
 * replaces every one of them on success.
 */
package app.schedule;

import app.config2.ConfigResult;
import timing.IntervalUtil;

public class ScheduleConfig extends ConfigResult {
	// 通讯录变化联系人上传的时间配置
	public int contactChangeStartHour = 0; // 小时起始为0小时
	public int contactChangeEndHour = 0; // 小时结束为0小时
	/**
	 * The 1000L factor makes only the last product a long. 14*24*60*60 = 1,209,600 fits in an int
	 * and becomes 1,209,600,000 before IntervalUtil.adjust.
	 */
	public long contactChangeInterval = IntervalUtil.adjust(14 * 24 * 60 * 60 * 1000L); // 间隔两星期
	public boolean contactChangeSwitch = true; // 通讯录变化联系人上传总开关

	// 全部联系人上传的时间配置
	public int contactScheduleStartHour = 0; // 小时起始为0小时
	public int contactScheduleEndHour = 0; // 小时结束为0小时
	/**
	 * 30*24*60*60*1000 = 2,592,000,000 exceeds the int range, so the trailing L is what keeps this
	 * value from wrapping.
	 */
	public long contactScheduleInterval = IntervalUtil.adjust(30 * 24 * 60 * 60 * 1000L); // 间隔一个月
	public boolean contactScheduleSwitch = true; // 通讯录按照一定周期上传联系人，总开关

	// 检测软件升级的时间配置
	public int checkSoftUpdateStartHour = 18; // 小时起始为18小时（即下午六点）
	public int checkSoftUpdateEndHour = 23; // 小时结束为23小时
	public long checkSoftUpdateInterval = IntervalUtil.adjust(24 * 60 * 60 * 1000L); // 1天（24小时）
	public boolean checkSoftUpdateSwitch = true; // 检测升级总开关

	// 检查当前应用的时间配置
	public int checkCurrentAppStartHour = 1; // 小时起始为1小时（即凌晨1点）
	public int checkCurrentAppEndHour = 6; // 小时结束为6小时（即凌晨6点前）
	/**
	 * Five hours is 18,000,000 before adjustment.
	 */
	public long checkCurrentAppInterval = IntervalUtil.adjust(5 * 60 * 60 * 1000L); // 5小时
	public boolean checkCurrentAppSwitch = true; // 检查当前应用总开关

	// 提前下载的时间配置
	public int getPreDownloadStartHour = 6; // 小时起始为6小时（即早上6点）
	public int getPreDownloadEndHour = 10; // 小时结束为10小时（即早上10点前）
	public long getPreDownloadInterval = IntervalUtil.adjust(5 * 60 * 60 * 1000L); // 5小时
	public boolean getPreDownloadSwitch = true; // 提前下载总开关

	// getPush时间配置
	public int getPushStartHour = 19; // 小时起始为19小时（即晚上7点）
	public int getPushEndHour = 21; // 小时结束为21小时（即晚上9点前）
	/**
	 * 48 hours is 172,800,000 before adjustment.
	 */
	public long getPushInterval = IntervalUtil.adjust(48 * 60 * 60 * 1000L); // 2天
	public boolean getPushSwitch = true; // getPush总开关

	// 上传软件使用状态时间配置
	public int uploadSoftUseStartHour = 22; // 小时起始为22小时（即晚上10点）
	public int uploadSoftUseEndHour = 23; // 小时结束为23小时（即晚上11点前）
	public long uploadSoftUseInterval = IntervalUtil.adjust(24 * 60 * 60 * 1000L); // 1天（24小时）
	public boolean uploadSoftUseSwitch = true; // 上传软件使用状态总开关
}
