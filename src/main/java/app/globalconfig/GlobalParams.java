package app.globalconfig;

import app.config2.ConfigResult;
import app.syvatra.AppMarketUtils;

/**
 * The initial values survive parsing only for syvaTra, scoreMarketApp and syncAccountInterval,
 * because the parser skips those keys when they are empty.
 */
public class GlobalParams extends ConfigResult
{
	public String galroDorVersion = "cloud_quavavex_3_0";
	
	/** 短链长联 */
	public boolean sharkHalfLongConnection = true;
	
	/** 卸载守护 */
	public boolean uninstallDaemon = true;
	
	/** 多机小流量选择开关 */
	public boolean multiPhoneSmallSelect = true;

	/** 是否支持后台随机任务 */
	public boolean bgRandomTask = false;

	/** 评分引导使用的应用市场 */
	public String scoreMarketApp = AppMarketUtils.getQqDownloaderPackage();

	/** 后台随机任务延迟时间 */
	public int bgRandomTaskDelay = 600;

	/** 评分引导开关 */
	public boolean syvaTra = true;

	/** 同步初始评分引导比例 */
	public int syncSyvaTraRate=100;

	/** 自动同步帐号间隔时间 */
	public long syncAccountInterval = 60 * 60L;

}
