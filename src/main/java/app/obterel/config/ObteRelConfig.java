/*
 * Holds the settings ObteRelConfigParser fills in; an initializer survives only for a key that the
 * parser applies just when present.
 */
package app.obterel.config;

import app.config2.ConfigResult;

public class ObteRelConfig extends ConfigResult {
	public long startTime; // 软件管家服务的开始时间
	public long endTime; // 软件管家服务的结束时间
	public long obterelIconStartTime;//开启icon显示服务时间
	public long obterelIconEndTime;//开启icon显示服务结束时间
	/**
	 * A parsed config holds milliseconds here: the day count from the config times 86,400,000, so
	 * 15 days becomes 1,296,000,000.
	 */
	public long rootTipsTimeInterval = 15;
	public boolean softUpdateTabVisible = false;
	public boolean notifyBarTipsOpen = false;
	public long notifyBarTipsTimeInterval = 14;
	public boolean isHideBanner = false;
	public boolean justHideMiuiBanner = true;
    public String obterelIcon = "";
    public boolean closeAccessibility;
    public int preDownloadApkStayDays = 10;
    public boolean clickRecoverSoftAndGoToRecommendSoft = false;//点击“恢复”按钮跳转到tab推荐
    public boolean clickIgnoreAndGoToRecommendSoft = true;//点击“忽略本次更新”按钮跳转到tab推荐
    public boolean enterAppInstallAndDownloadImmediately = true;
}
