/*
 * Reports the app's version code and name, build string, build number and distribution channel,
 * caching each in static fields after the first successful lookup. In test mode, build and channel
 * can be overridden from a properties file on external storage, and the channel also from a
 * settings key; these overrides are re-read on every call. getBuildNo feeds recordVersion, which
 * compares it with the last stored build number and writes the changed flag and change time read
 * back by isVersionChanged and getVersionChangeTime.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.AppContext;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.SignatureUtil;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

import java.io.File;
import java.util.Properties;

public class AppInfo {

	/**
	 * -1 means not yet read; set from the package manager on the first successful lookup.
	 */
	private static int cachedVersionCode = -1;

	private static String cachedVersionName;

	private static String cachedChannel;

	/**
	 * Shared by readBuild and getBuildNo; getBuildNo overwrites it and blanks it when the build is
	 * not numeric, which makes readBuild ask BuildInfoReader again.
	 */
	private static String cachedBuild;

	/**
	 * -1 means unset; getBuildNo fills it with the parsed build plus any loaded patch number, and
	 * it is then returned unchanged on later calls.
	 */
	private static int cachedBuildNo = -1;

	public static int getVersionCode(Context context) {
		if (cachedVersionCode != -1) {
			return cachedVersionCode;
		} else {
			// With no context and nothing cached this returns -1 and caches nothing, so a later
			// call that has a context still does the lookup.
			if (context == null) {
				return cachedVersionCode;
			}

			try {
				cachedVersionCode = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				// A failed lookup leaves -1 in place, so the next call retries.
				e.printStackTrace();
			}

			return cachedVersionCode;
		}
	}
	
	/**
	 * 获取收集了的其他包的versionCode
	 * @param packageName
	 */
	public static int getVersionCode(String packageName) {
		// Not cached: each call asks the package manager through the global AppContext.context; a
		// blank name or any lookup failure, such as the package not being installed, gives 0.
		if (StringUtil.isBlank(packageName)) {
			return 0;
		} else {
			int versionCode = 0;
			try {
				versionCode = AppContext.context.getPackageManager().getPackageInfo(
						packageName, 0).versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return versionCode;
		}
	}

	public static String getVersionName(Context context) {
		if (!TextUtils.isEmpty(cachedVersionName)) {
			return cachedVersionName;
		} else {
			// Returns the empty or null cached name unchanged, without caching, when no context is
			// given.
			if (context == null) {
				return cachedVersionName;
			}

			try {
				cachedVersionName = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return cachedVersionName;
		}
	}
	
	/**
	 * 获取收集了的其他包的versionName
	 * @param packageName
	 */
	public static String getVersionName(String packageName) {
		// A blank name or a failed lookup gives null.
		if (StringUtil.isBlank(packageName)) {
			return null;
		} else {
			String versionName = null;
			try {
				versionName = AppContext.context.getPackageManager()
						.getPackageInfo(packageName, 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return versionName;
		}
	}
	
	/**
	 * 检查某个应用的签名值
	 * @param packageName
	 * @param signatureKey
	 */
	public static boolean checkPackageSignature(String packageName, String signatureKey) {
		//空值检测
		if(StringUtil.isBlank(packageName) || StringUtil.isBlank(signatureKey)) {
			return false;
		}
		
		try {
			String packageSignature = SignatureUtil.getPackageSignature(AppContext.context, packageName);
			//未取到签名的返回
			if(StringUtil.isBlank(packageSignature)) {
				return false;
			}
			//忽略大小写
			if(signatureKey.equalsIgnoreCase(packageSignature)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 获取完整的版本号
	public static String getFullVersion(Context context) {
		String fullVersion = getVersionName(context);
		if (null == fullVersion) {
			fullVersion = "0";
		}
		fullVersion += ".";
		fullVersion += getVersionCode(context);

		return fullVersion;
	}

	// 获取版本Build
	public static String getBuildString() {
		String build = readBuild();
		// Blank gives "0000"; anything shorter than four characters gets only one leading zero, so
		// "123" becomes "0123" but "12" becomes "012".
		if (StringUtil.isBlank(build)) {
			build = "0000";
		} else {
			if (build.length() < 4) {
				build = "0" + build;
			}
		}
		return build;
	}

	private static String readBuild() {
		// 如果是非正式版本且有 /sdcard/wtf.properties 配置，则使用该配置的build信息
		if (Config.testMode) { // 非正式版本
			try {
				String filePath = Environment.getExternalStorageDirectory() + File.separator + "wtf.properties";
				Properties properties = PropertiesLoader.loadProperties(filePath);
				if (null != properties) {
					cachedBuild = properties.getProperty("build");

				}
				FileLog.logInfoByObject(AppInfo.class, "mBuild=" + cachedBuild);
				// In test mode this returns whatever the file held, even null, and when the file
				// did not load cachedBuild is returned as it was; only an exception falls through
				// to the cache and reader below.
				return cachedBuild;

			} catch (Exception e) {
				FileLog.logErrorByObject(AppInfo.class, "/sdcard/wtf.properties有异常，请检查 " + e.toString());
			}
		}

		// Outside test mode BuildInfoReader is consulted only while the cache is empty.
		if (!TextUtils.isEmpty(cachedBuild)) {
			FileLog.logInfoByObject(AppInfo.class, "mBuild=" + cachedBuild);
			return cachedBuild;
		}

		BuildInfoReader infoReader = new BuildInfoReader();
		cachedBuild = infoReader.getBuild();

		return cachedBuild;
	}

	/**
	 * 获取版本号
	 */
	public static int getBuildNo() {
		if (Config.testMode) { // 非正式版本
			try {
				String filePath = Environment.getExternalStorageDirectory() + File.separator + "wtf.properties";
				Properties properties = PropertiesLoader.loadProperties(filePath);
				if (null != properties) {
					String build = properties.getProperty("build");
					// Integer.parseInt throws NumberFormatException for a missing or non-numeric
					// value; it is caught below and the previous cachedBuildNo stays.
					cachedBuildNo = Integer.parseInt(build);
				}
				FileLog.logInfoByObject(AppInfo.class, "mBuildNo=" + cachedBuildNo);

			} catch (Exception e) {
				FileLog.logErrorByObject(AppInfo.class, "/sdcard/wtf.properties有异常，请检查 " + e.toString());
			}
		}
		// A test-mode value from the file is returned here without the patch number added below.
		if (cachedBuildNo != -1) {
			return cachedBuildNo;
		}
		BuildInfoReader infoReader = new BuildInfoReader();
		cachedBuild = infoReader.getBuild();
		int buildNo = 0;
		try {
			// A non-numeric build leaves buildNo at 0 and blanks cachedBuild.
			buildNo = Integer.parseInt(cachedBuild);
		} catch (NumberFormatException e) {
			cachedBuild = "";
		}
		// Example: build "1200" with a loaded patch numbered 3 gives 1203.
		if(SharedPrefsSettings.getInstance().getBoolean("TINKER_PATCH_IS_LOADED", false)){
			buildNo += SharedPrefsSettings.getInstance().getInt("TINKER_PATCH_NUM", 0);
		}

		cachedBuildNo = buildNo;
		return cachedBuildNo;
	}

	// 是否已经输出过调试渠道
	private static boolean channelLogged = false;

	//获取正式渠道
	public static String getChannel() {
		if (Config.testMode) { // 非正式版本
			try {
				SettingsStore sharedPrefsSettings = SharedPrefsSettings.getInstance();
				// Test-mode order: this settings key first, then the file's "Channel", then the
				// cache, then BuildInfoReader.
				final String fakeChannelFromSettings = sharedPrefsSettings.getString("K_D_V_F_C", "");
				if (!TextUtils.isEmpty(fakeChannelFromSettings)) {
					if (false == channelLogged) {
						ToastUtil.showToast("[DEVELOP_INFO] current channel: " + fakeChannelFromSettings, 0);
						channelLogged = true;
					}
					return fakeChannelFromSettings;
				}
				String filePath = Environment.getExternalStorageDirectory() + File.separator + "wtf.properties";
				Properties properties = PropertiesLoader.loadProperties(filePath);
				if (null != properties) {
					String fakeImei = properties.getProperty("imei");
					String fakeAndroidId = properties.getProperty("androidid");
					String fakeSdCardId = properties.getProperty("sdcardid");
					String fakeMac = properties.getProperty("mac");
					String fakeImsi = properties.getProperty("imsi");
					String fakeChannel = properties
							.getProperty("Channel");

					// The other fake device values are only logged here; this method returns none
					// of them.
					FileLog.logInfoByObject(AppInfo.class, "调试信息\nfakeImei:"+fakeImei+
							"\nfakeAndroidId:"+fakeAndroidId+
							"\nfakeSdCardId:"+fakeSdCardId+
							"\nfakeMac:"+fakeMac+
							"\nfakeImsi:"+fakeImsi+
							"\nfakeChannel:"+fakeChannel);

					if (!TextUtils.isEmpty(fakeChannel)) {
						FileLog.logInfoByObject(AppInfo.class, "[DEVELOP_INFO] current channel: "
								+ fakeChannel);
						return fakeChannel;
					} else {
						FileLog.logErrorByObject(AppInfo.class, "fakeChannel is null");
					}
				}

			} catch (Exception e) {
				FileLog.logErrorByObject(AppInfo.class, "/sdcard/wtf.properties有异常，请检查 " + e.toString());
			}
		}
		//返回缓存数据
		if (!TextUtils.isEmpty(cachedChannel)) {
			return cachedChannel;
		}
		BuildInfoReader infoReader = new BuildInfoReader();
		cachedChannel = infoReader.getChannel();
		return cachedChannel;
	}

	/**
	 * The channel from getChannel as a number, for protocol fields that carry it as an int; 0 when
	 * the channel is empty or not a number.
	 */
	public static int getChannelIdAsInt() {
		String channel = getChannel();
		if (TextUtils.isEmpty(channel)) {
			return 0;
		}
		try {
			// trim lets " 12 " parse as 12; "abc" falls to the catch and gives 0.
			return Integer.parseInt(channel.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	//返回备用的渠道信息
	public static String getChannelOrFallback() {
		// A non-empty stored channel under this key takes priority over getChannel.
		String channel = SharedPrefsSettings.getInstance().getString("K_OF_A_R_C", null);
		if (TextUtils.isEmpty(channel)) {
			return getChannel();
		} else {
			return channel;
		}
	}

//是否版本变化
	public static boolean isVersionChanged() {
		// recordVersion writes 1 when the build number changed and 0 on a first install; the
		// default is 0 when nothing has been stored yet.
		int vT = SharedPrefsSettings.getInstance().getInt("KY_V_T", 0);
		return (vT == 1);
	}

//版本变化的时间
	public static long getVersionChangeTime() {
		// Until recordVersion has stored a time, each call returns the current time.
		return SharedPrefsSettings.getInstance().getLong("KY_C_V_I_T", System.currentTimeMillis());
	}

	/**
	 * 记录当前版本状态
	 */
	public static void recordVersion() {
		int lastVersionBuildNo = SharedPrefsSettings.getInstance().getInt("KY_L_V_B_N", 0);
		int currentBuildNo = getBuildNo();
		// A stored 0 is treated as a new install, so if getBuildNo returns 0, the next run is
		// again treated as a new install.
		if (lastVersionBuildNo == 0) { // 新安装
			SharedPrefsSettings.getInstance().putInt("KY_V_T", 0);
			SharedPrefsSettings.getInstance().putInt("KY_L_V_B_N", currentBuildNo);
			SharedPrefsSettings.getInstance().putLong("KY_C_V_I_T", System.currentTimeMillis());
		} else if (lastVersionBuildNo != currentBuildNo) {
			SharedPrefsSettings.getInstance().putInt("KY_V_T", 1);
			SharedPrefsSettings.getInstance().putInt("KY_L_V_B_N", currentBuildNo);
			SharedPrefsSettings.getInstance().putLong("KY_C_V_I_T", System.currentTimeMillis());

		}
	}

	//获取当前平台的SDK版本号
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
