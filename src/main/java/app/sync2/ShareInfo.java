package app.sync2;

/**
 * 分享类条目的分享信息
 */
public class ShareInfo {
	/**
	 * 生效开始时间
	 */
	public long startTime;
	/**
	 * 结束时间
	 */
	public long endTime;
	/**
	 * 分享标题
	 */
	public String shareTitle;
	/**
	 * 分享描述
	 */
	public String shareDesc;
	/**
	 * 分享URL
	 */
	public String shareUrl;
	/**
	 * 分享图标URL
	 */
	public String shareIcon;
}
