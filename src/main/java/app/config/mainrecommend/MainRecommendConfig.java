/*
 * Holds one main-entry recommendation: its time window, entry text, icon and download page, and
 * the recommended package. It also holds an optional set of native-download fields, plus two
 * counters that default to 10 and 5.
 */
package app.config.mainrecommend;

import app.config2.ConfigResult;

/**
 * 主入口推荐装到被推荐的app时的app包信息
 * 
 */
public class MainRecommendConfig extends ConfigResult
{
	/**
	 * Filled from the file's startTime text by a date-time parser; validation requires it to be
	 * below endTime.
	 */
	public long startTime; //单位ms
	public long endTime;//单位ms
	public boolean isDownloadNow = false; //是否立刻下载该被推荐的服务
	public int position; // 被推荐服务的位置
	public String entryWording; //当前推荐的文字
	public String entryIcon; //推荐应用图标
	public boolean isRedDotNeeded; //主入口是否需要红点提示
	public String entryDownloadPage; //如果是通过主入口安装此被推荐的应用，会跳转到的页面
	public boolean isValid; //是否可用
	public String packageName; //推荐的app包名
	
	public boolean nativeDownload; //是否是native下载
	/**
	 * These native fields, along with certMd5 and businessStream, come from the unvalidated parse
	 * pass, so any of them may be null.
	 */
	public String nativeTitle;
	public String nativeDesc;
	public String nativeIcon;
	public String nativeDownloadUrl;
	public String nativeDownloadRetryUrl;
	public String nativeBtnTitle;
	public String nativeVersionName;
	public String nativeAppLogo;
	public String nativeAppName;
	public String certMd5;
	public String businessStream;
	
	/**
	 * These stay at 10 and 5 when the file omits localPhotoNums or galleryShowTimes, because the
	 * parser only assigns keys it finds.
	 */
	public int localPhotoNums = 10;
	public int galleryShowTimes = 5;

	@Override
	public String toString()
	{
		// Renders every field for logging, quoting string values and printing absent ones as null.
		return "MainRecommendConfigParam{"
                + "startTime=" + startTime + ", endTime=" + endTime
                + ", isDownloadNow=" + isDownloadNow + ", position=" + position
                + ", entryWording='" + entryWording + '\'' + ", entryIcon='"
                + entryIcon + '\'' + ", isRedDotNeeded=" + isRedDotNeeded
                + ", entryDownloadPage='" + entryDownloadPage + '\''
                + ", isValid=" + isValid + ", packageName='" + packageName
                + '\'' + ", nativeDownload=" + nativeDownload + ", nativeTitle='" + nativeTitle + '\''
                + ", nativeDesc='" + nativeDesc + '\'' + ", nativeIcon='" + nativeIcon + '\''
                + ", nativeDownloadUrl='" + nativeDownloadUrl + '\''
                + ", nativeDownloadRetryUrl='" + nativeDownloadRetryUrl + '\''
                + ", nativeBtnTitle='" + nativeBtnTitle + '\''
                + ", nativeVersionName='" + nativeVersionName + '\''
                + ", nativeAppLogo='" + nativeAppLogo + '\''
                + ", nativeAppName='" + nativeAppName + '\''
                + ", certMd5='" + certMd5 + '\''
                + ", businessStream='" + businessStream + '\''
                + ", localPhotoNums=" + localPhotoNums
                + ", galleryShowTimes=" + galleryShowTimes
                + '}';
	}
}
