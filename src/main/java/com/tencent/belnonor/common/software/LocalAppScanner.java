/*
 * Reads the device's installed-package data through the Android PackageManager and turns it into
 * LocalAppInfo, ApkInfo or AppEntry records. Listing and counting first ask the shared
 * AppListCache singleton for a stored list and scan the package manager only on a miss; a scan
 * then writes its full result back into that cache. Other methods resolve a single package's
 * label, icon, certificate digest or meta-data, read an uninstalled APK file, or start the system
 * installer. The constructor's PackageManager and X.509 CertificateFactory are reused by every
 * later call on the same instance.
 */
package com.tencent.belnonor.common.software;

import app.AppContext;
import app.util.Md5Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.qqpim.sdk.apps.soft.ApkInfo;

public final class LocalAppScanner {
	/**
	 * Taken from the constructor's Context, so lookups see the same package set as that context.
	 */
	private PackageManager packageManager = null;
	private Context context = null;
	/**
	 * Stays null when the platform cannot create an X.509 factory; the constructor only logs that
	 * failure.
	 */
	private CertificateFactory certificateFactory = null;

	public LocalAppScanner(Context ctx) {
		context = ctx;
		packageManager = context.getPackageManager();
		try {
			certificateFactory = CertificateFactory.getInstance("X.509");
		} catch (CertificateException e) {
			FileLog.logInfo("ApplicationManager", e.getLocalizedMessage());
		}
	}

	/**
	 * Builds a throwaway scanner and counts apps that are neither system apps nor this app itself.
	 */
	public static int countApps(Context ctx) {
		LocalAppScanner am = new LocalAppScanner(ctx);

		return am.countPackages(false, false);
	}

	/**
	 * The cached list wins when present. Otherwise the package manager is scanned only once the
	 * privacy consent is given, and 0 is returned without it.
	 */
	private int countPackages(boolean containSystemApps, boolean containSelf) {
		// The last two flags ask the cache for a list without icons or labels, since only the size
		// is used.
		List<LocalAppInfo> apps = AppListCache.getInstance().getAppList(containSystemApps, containSelf, false, false, this);
		if (apps != null) {
			return apps.size();
		}
		List<ApplicationInfo> packages = null;
		int count = 0;
		try {
			// Without consent the scan is skipped, packages stays null and the method falls
			// through to return 0.
			if (PrivacyDialogActivity.hasAllowed()) {
				FileLog.logInfo("ApplicationManager", "allowed");
				// GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept
				// their data, so each one is re-checked below.
				packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			} else {
				FileLog.logInfo("ApplicationManager", "not allowed");
			}

		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure here, consent check included, is reported and treated like an empty
			// result.
			CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
		}
		if (packages == null)
			return 0;
		for (ApplicationInfo appInfo : packages) {
			// Drops this app's own package when containSelf is false.
			if (!containSelf && appInfo.packageName.equals(context.getPackageName()))
				continue;

			// A package with FLAG_SYSTEM set is skipped unless containSystemApps is true.
			if (!containSystemApps && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				continue;

			try {
				// Only packages that still resolve to full PackageInfo are counted; a lookup that
				// throws is logged and not counted.
				PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_ACTIVITIES);
				if (packageInfo == null) {
					continue;
				}

				++count;
			} catch (Exception e) {
				FileLog.logInfo("ApplicationManager", e.getMessage());
			}
		}
		packages.clear();
		return count;
	}

	/**
	 * System and external-storage apps are set aside by getFilteredApps regardless of the true
	 * passed here, because loadLocalApps marks both kinds as on the SD card.
	 */
	public List<LocalAppInfo> getLocalAppList() {
		return getFilteredApps(true, false, true, false, false, null);
	}

	/**
	 * Wraps loadLocalApps and keeps only entries whose onSdCard flag is false; returns an empty
	 * list, never null, when nothing is found.
	 */
	public List<LocalAppInfo> getFilteredApps(boolean containSystemApps, boolean containDisabled, boolean containSelf, boolean loadIcons, boolean loadLabels, List<LocalAppInfo> allApps) {
		List<LocalAppInfo> onphoneApps = new ArrayList<LocalAppInfo>();

		List<LocalAppInfo> apps = loadLocalApps(containSystemApps, containDisabled, containSelf, loadIcons, loadLabels, allApps);
		if (apps != null && apps.size() > 0) {
			for (LocalAppInfo info : apps) {
				// 跳过标记为外部存储或系统的应用
				if (!info.getOnSdCard()) {
					onphoneApps.add(info);
				}
			}
		}

		return onphoneApps;
	}

	/**
	 * 根据pkg获取package的详细信息
	 */
	public AppEntry getAppInfoByPackage(String pkg) {
		AppEntry entry = null;
		List<PackageInfo> packageInfos = null;
		try {
			packageInfos = packageManager.getInstalledPackages(0);// 得到手机上所有安装的应用包的信息
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (packageInfos == null)
			return null;

		// Scans every installed package; system packages never match, and when nothing matches the
		// method returns null.
		for (PackageInfo pkginfo : packageInfos) {
			if (pkginfo == null)
				continue;

			boolean isSystem = false;
			if (pkginfo.applicationInfo != null)
				isSystem = (pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

			if (pkginfo.packageName != null && pkginfo.packageName.equals(pkg) && !isSystem) {
				entry = new AppEntry();
				entry.setLabel(pkginfo.packageName);
				entry.setIcon(getAppIcon(pkginfo.packageName));
				entry.setVersion(getAppLabel(pkginfo.packageName));
				try {
					if (Build.VERSION.SDK_INT >= 9) {
						entry.setTotalSize(Long.valueOf(pkginfo.firstInstallTime));
					}
				} catch (Throwable t) {
					FileLog.logInfo("ApplicationManager", t.getMessage());
					t.printStackTrace();
				}
			}
		}
		return entry;
	}

	/**
	 * Note the parameter order differs from loadLocalApps: labels come before icons here and are
	 * swapped back in the call.
	 */
	public List<LocalAppInfo> getAppList(boolean containSystemApps, boolean containDisabledApps, boolean containSelf, boolean loadLabels, boolean loadIcons) {
		List<LocalAppInfo> apps = loadLocalApps(containSystemApps, containDisabledApps, containSelf, loadIcons, loadLabels, null);
		if (apps == null) {
			return new ArrayList<LocalAppInfo>();
		} else {
			return apps;
		}
	}

	public List<LocalAppInfo> loadLocalApps(boolean containSystemApps, boolean containDisabledApps, boolean containSelf, boolean loadIcons, boolean loadLabels, List<LocalAppInfo> allApps) {
		// Holds a class-wide lock so two scanners cannot scan and write the shared cache at the
		// same time.
		synchronized (LocalAppScanner.class) {
			List<LocalAppInfo> apps = AppListCache.getInstance().getAppList(containSystemApps, containSelf, loadIcons, loadLabels, this);
			if (apps != null) {
				// On a cache hit the caller's allApps still receives the cached full list, so it
				// is filled the same way as after a fresh scan.
				if (allApps != null) {
					List<LocalAppInfo> tmp = AppListCache.getInstance().getAllApps();
					if (tmp != null && tmp.size() > 0) {
						allApps.addAll(tmp);
					}
				}
				return apps;
			}

			ArrayList<LocalAppInfo> filteredApps = new ArrayList<LocalAppInfo>();
			ArrayList<LocalAppInfo> scannedApps = new ArrayList<LocalAppInfo>();
			List<PackageInfo> packageInfos = null;

			try {
				packageInfos = packageManager.getInstalledPackages(0);// 得到手机上所有安装的应用包的信息
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (packageInfos != null && packageInfos.size() > 0) {
				for (PackageInfo pkginfo : packageInfos) {
					// Only the own-package filter runs before the record is built, so scannedApps
					// still holds system apps.
					if (!containSelf && pkginfo.packageName.equals(context.getPackageName()))
						continue;

					LocalAppInfo app = new LocalAppInfo();
					app.setPackageName(pkginfo.packageName);
					boolean isInstalled = false;
					if (pkginfo.applicationInfo != null) {
						int excludExternal = pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE;
						boolean isExternal = (excludExternal != 0) ? true : false;
						boolean isSystem = (pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
						// An app on external storage or with FLAG_SYSTEM ends up with onSdCard
						// true; an entry without applicationInfo keeps false.
						isInstalled = isExternal || isSystem;
						app.setOnSdCard(isInstalled);
					}
					app.setUid(pkginfo.versionCode);
					app.setSignature(pkginfo.versionName);

					if (loadIcons) {
						app.setIcon(getAppIcon(pkginfo.packageName));
					}

					if (loadLabels) {
						app.setAppName(getAppLabel(pkginfo.packageName));
					}

					// Every scanned package goes into scannedApps before the system filter, which
					// only trims filteredApps.
					scannedApps.add(app);

					// Example: with containSystemApps false, a FLAG_SYSTEM app is in scannedApps
					// but not in the returned list.
					if (!containSystemApps && isInstalled)
						continue;
					filteredApps.add(app);
				}

				// 缓存全部应用
				AppListCache.getInstance().setInstalledApps(scannedApps);
				// The cache receives the caller's allApps itself, including anything the caller
				// put in it before the call.
				if (allApps != null) {
					allApps.addAll(scannedApps);
					AppListCache.getInstance().setAllApps(allApps);
				}

				return filteredApps;
			} else {
				// An empty or failed package query returns a new empty list and leaves the cache
				// untouched.
				return new ArrayList<LocalAppInfo>();
			}
		}
	}

	/**
	 * Builds the record from the live package manager and passes it to the cache's refreshAppInfo;
	 * a package that cannot be resolved leaves the cache unchanged.
	 */
	public void removeAppInfo(String pkg) {
		LocalAppInfo app = getLocalAppInfo(pkg);
		if (app != null) {
			AppListCache.getInstance().refreshAppInfo(app);
		}
	}

	/**
	 * Passes a stub that carries only the package name to the cache's removeApp.
	 */
	public void addAppInfo(String pkg) {
		LocalAppInfo app = new LocalAppInfo();
		app.setPackageName(pkg);
		AppListCache.getInstance().removeApp(app);
	}

	/**
	 * Returns null when the package is not installed; the NameNotFoundException is only printed.
	 */
	public ApplicationInfo getApplicationInfo(String pkg) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = packageManager.getApplicationInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * Returns an empty string when the package is unknown or the label lookup fails; otherwise the
	 * label with surrounding whitespace trimmed.
	 */
	public String getAppLabel(String pkg) {
		CharSequence cs = "";
		ApplicationInfo appInfo = getApplicationInfo(pkg);
		if (appInfo != null) {
			try {
				cs = packageManager.getApplicationLabel(appInfo);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return cs != null ? cs.toString().trim() : "";
	}

	/**
	 * 用于向系统安装应用设置应用安装路径、文件名等参数 设置了文件类型，系统会根据文件类型查找具有这种功能的组件来打开这个应用
	 * 
	 * @param filePath
	 *            要安装的应用文件名
	 */
	public void installApk(String filePath, final Activity activity, boolean waitResult) {

		Intent intent = new Intent(Intent.ACTION_VIEW);// 用于启动android系统安装应用程序
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");// 设置应用安装路径
		if (waitResult) {
			// Unlike installApkWithRequest, no exception is caught here, so a missing installer
			// activity reaches the caller; a result-waiting caller must match request code 8194.
			activity.startActivityForResult(intent, 8194);
		} else {
			activity.startActivity(intent);
		}

	}

	/**
	 * 用于向系统安装应用设置应用安装路径、文件名等参数 设置了文件类型，系统会根据文件类型查找具有这种功能的组件来打开这个应用
	 * 
	 * @param filePath
	 *            要安装的应用文件名
	 */
	public void installApkWithRequest(String filePath, final Activity activity, boolean waitResult, int reqCode) {

		Intent intent = new Intent(Intent.ACTION_VIEW);// 用于启动android系统安装应用程序
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");// 设置应用安装路径

		if (waitResult) {
			try {
				// Failures to start the installer are logged and swallowed, so the caller gets no
				// signal that nothing was launched.
				activity.startActivityForResult(intent, reqCode);
			} catch (Exception e) {
				FileLog.logError("ApplicationManager", "installApp():" + e.toString());
			}

		} else {
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				FileLog.logError("ApplicationManager", "installApp():" + e.toString());
			}
		}

	}

	public LocalAppInfo buildLocalAppInfo(ApplicationInfo info) {
		LocalAppInfo app = null;
		PackageInfo pinfo = null;
		try {
			// 部分机型改用GET_META_DATA获取包信息
			if (PlatformInfo.getModel().equalsIgnoreCase("DIG-AL00") || PlatformInfo.getModel().equalsIgnoreCase("OPPO A33")||PlatformInfo.getModel().equalsIgnoreCase("HUAWEI GRA-UL10")) {
				pinfo = packageManager.getPackageInfo(info.packageName, PackageManager.GET_META_DATA);
			} else {
				// Both branches only need a non-null PackageInfo for the version fields; the flag
				// differs for the listed device models.
				pinfo = packageManager.getPackageInfo(info.packageName, PackageManager.GET_ACTIVITIES);
			}
		} catch (Exception e) {
			// A null info makes info.packageName throw inside this try, so pinfo stays null and
			// the method returns null.
			FileLog.logInfo("ApplicationManager", e.getMessage());
		}

		if (pinfo != null) {
			app = new LocalAppInfo();
			try {
				// A missing icon is ignored and the record is still built without one.
				Drawable d = packageManager.getApplicationIcon(info);
				app.setIcon(d);
			} catch (Throwable t) {

			}
			app.setAppName(trimLeadingSymbols(packageManager.getApplicationLabel(info)));
			app.setPackageName(pinfo.packageName);
			app.setApkPath(info.sourceDir);
			app.setSignature(pinfo.versionName);
			app.setUid(pinfo.versionCode);
			if (!TextUtils.isEmpty(info.sourceDir)) {
				File file = new File(info.sourceDir);
				if (file.exists()) {
					// Size is in whole kilobytes, truncated: a 5,000,000-byte APK gives 4882.
					app.setSize(file.length() / 1024);
				}
			}
		}
		return app;
	}

	/**
	 * Returns null when the package is not installed, because the null info flows into
	 * buildLocalAppInfo.
	 */
	public LocalAppInfo getLocalAppInfo(String packageName) {
		ApplicationInfo info = null;
		try {
			info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buildLocalAppInfo(info);
	}

	/**
	 * Skips leading characters that are not letters and whose getNumericValue is -1, so "**Mail"
	 * becomes "Mail".
	 */
	private String trimLeadingSymbols(CharSequence name) {
		if (name == null)
			return "";

		String s = name.toString().trim();
		int i = 0;
		for (; i < s.length();) {
			// Example: "#1Go" stops at '1', whose numeric value is 1, giving "1Go"; a name with
			// nothing but such symbols is left as it was.
			if (Character.getNumericValue(s.charAt(i)) == -1 && !Character.isLetter(s.charAt(i))) {
				i++;
				continue;
			}
			// 名称全部由此类字符组成时保持原样
			if (i != 0)
				s = s.substring(i);
			break;
		}
		return s;
	}

	/**
	 * Runs fillAppDetails with type 1 on every element in place and returns the same list.
	 */
	public List<LocalAppInfo> fillSignatures(List<LocalAppInfo> apps) {
		for (LocalAppInfo app : apps) {
			fillAppDetails(app, 1);
		}
		return apps;
	}

	/**
	 * type is a bit mask: bit 1 fills the certificate digest, bit 2 fills the meta-data extras, so
	 * 3 does both.
	 */
	public LocalAppInfo fillAppDetails(LocalAppInfo app, int type) {
		try {
			// 获取应用的详细信息
			PackageInfo pkgInfo = packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS);

			if (pkgInfo != null) {
				// 应用签名
				if ((type & 1) != 0) {
					// Only the first signer certificate is used; its DER encoding is MD5-hashed
					// into a hex string.
					java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) parseCertificate(pkgInfo.signatures[0]);
					if (cert != null) {
						String sign = Md5Utils.md5HexOfBytes(cert.getEncoded());
						app.setVersionName(sign);
					}

				}

				// 应用额外信息
				if ((type & 2) != 0) {
					PackageMetaReader itemDetail = new PackageMetaReader(context, app.getPackageName());
					Map<String, String> detail = itemDetail.readMetaData(true);

					Map<String, String> extras = new HashMap<String, String>();

					for (String key : detail.keySet()) {
						// Each meta-data key is renamed through convertKey; two keys that convert
						// alike keep only the later value.
						extras.put(itemDetail.convertKey(key), detail.get(key));
					}

					app.setExtras((HashMap<String, String>) extras);
				}

			}
		} catch (Exception e) {
			// Any failure is logged and the partly filled record is still returned, not null.
			FileLog.logInfo("ApplicationManager", e.getMessage());
		}
		return app;
	}

	/**
	 * 获取未安装apk的信息
	 * 
	 * @param apkPath
	 *            未安装apk的路径
	 * @return apk信息
	 */
	public ApkInfo getApkInfo(String apkPath) {
		ApkInfo app = null;

		try {
			// Reads the archive without installing it; a file that cannot be parsed yields null
			// from this method.
			PackageInfo pinfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (pinfo != null) {
				ApkInfo apk = new ApkInfo();
				// The parser's list is read as label at index 0 and icon at index 1, with the
				// package manager label as fallback.
				List<Object> labelAndIcon = ApkParser.getLabelAndIcon(context, apkPath);
				if (labelAndIcon == null || labelAndIcon.size() == 0) {
					apk.setAppName("" + packageManager.getApplicationLabel(pinfo.applicationInfo));
					apk.setIcon(packageManager.getApplicationIcon(pinfo.applicationInfo));
				} else {
					if (labelAndIcon.get(0) == null)
						apk.setAppName("" + packageManager.getApplicationLabel(pinfo.applicationInfo));
					else
						apk.setAppName("" + labelAndIcon.get(0));
					if (labelAndIcon.get(1) == null)
						apk.setIcon((Drawable) null);
					else
						apk.setIcon((Drawable) labelAndIcon.get(1));
				}
				apk.setPackageName(pinfo.packageName);
				apk.setApkPath(apkPath);
				apk.setSignature(pinfo.versionName);
				apk.setUid(pinfo.versionCode);
				// Stored as truncated kilobytes, so a 2,500,000-byte file gives 2441.
				apk.setSize(new File(apkPath).length() / 1024);
				app = apk;
			}
		} catch (Exception e) {
		}

		return app;
	}

	/**
	 * 解析apk包的证书
	 * 
	 * @param sign
	 *            apk包的Signature
	 * @return apk包的证书对象
	 */
	private Certificate parseCertificate(Signature sign) {
		Certificate cert = null;
		ByteArrayInputStream stream = new ByteArrayInputStream(sign.toByteArray());
		try {
			// A malformed certificate is printed and null is returned, which fillAppDetails treats
			// as no digest.
			cert = (X509Certificate) certificateFactory.generateCertificate(stream);
		} catch (CertificateException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cert;
	}

	/**
	 * 获取已安装app的包信息
	 * 
	 * @param packageName
	 *            app的包名
	 * @return app包信息
	 */
	public PackageInfo getPackageInfo(String packageName) {
		PackageInfo pkgInfo = null;

		try {
			// Returns null for an unknown package or any lookup failure, with nothing logged.
			pkgInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
		}

		return pkgInfo;
	}

	/**
	 * 判断应用是否已安装
	 * 
	 * @param packageName
	 *            应用的包名
	 * @return true:已安装;false:未安装
	 */
	public boolean isPackageInstalled(String packageName) {
		boolean installed = false;
		try {
			// Any exception, usually NameNotFoundException for an absent package, counts as not
			// installed.
			PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
			if (pkgInfo != null) {
				installed = true;
			}
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}

	public Drawable getAppIcon(final String pkg) {
		Drawable d = null;
		try {
			// Returns null when the package is not found or its icon cannot be loaded.
			d = packageManager.getApplicationIcon(pkg);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return d;
	}
}
