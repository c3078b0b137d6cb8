/*
 * Reads installed-app data from the Android PackageManager, turns it into SoftwareItem and ApkInfo
 * objects, and starts APK installs. The listing path getApps first asks ApplicationCache for a
 * copy. On a miss it scans the installed applications, builds one SoftwareItem per package,
 * records packages it could not describe, optionally moves system apps to the end, and stores the
 * result back in the cache. countApps reads the same cache but counts its own scan without storing
 * it. Other methods fill signature and metadata details, read an APK file, and look up single
 * packages or icons, turning failures into null or log output.
 */
package com.tencent.belnonor.sdk.apps.appmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import app.pridano.PridaNoEngine;
import app.util.Md5Utils;
import com.tencent.qqpim.sdk.apps.soft.ApkInfo;
import com.tencent.belnonor.common.software.ApkParser;
import com.tencent.belnonor.common.software.PackageMetaReader;
import com.tencent.wscl.wslib.platform.Logger;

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

/**
 * 
 * 应用软件管理<br>
 * <br>
 */

public class ApplicationManager {

	private PackageManager packageManager = null;
	private ActivityManager activityManager = null;
	private Context context = null;
	/**
	 * Stays null if the platform offers no X.509 factory; the constructor only logs that failure.
	 */
	private CertificateFactory certificateFactory = null;

	public ApplicationManager(Context c) {
		this.context = c;
		packageManager = context.getPackageManager();
		try {
			certificateFactory = CertificateFactory.getInstance("X.509");
		} catch (CertificateException ce) {
			Logger.w("ApplicationManager", ce.getLocalizedMessage());
		}
		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Counts installed apps without system apps and without this app, using a throwaway instance.
	 */
	public static int countInstalledApps(Context c) {
		ApplicationManager appM = new ApplicationManager(c);
		return appM.countApps(false, false);
	}
		
	/**
	 * 获取已安装应用总数
	 * 
	 * @return
	 */
	public static int getAppCount() {
		// Returns PridaNoEngine.getCheckNum() as is, without consulting PackageManager or the
		// cache.
		return PridaNoEngine.getCheckNum();
	}

	/***
	 * 获取已安装应用的数量<br>
	 * <br>
	 * 优先使用缓存 *
	 * 
	 * @param isIncluedSystemSoftware
	 *            是否包括系统软件
	 * @param isIncluedCurrentSoftware
	 *            是否包括当前软件
	 * @return
	 */
	public int countApps(boolean isIncluedSystemSoftware,
			boolean isIncluedCurrentSoftware) {
		int appNum = 0;
		List<ApplicationInfo> installedPackages = null;
		// The cache is asked without icons, since only the size is needed.
		List<SoftwareItem> cachedApps = ApplicationCache.getInstance()
				.getAppList(isIncluedSystemSoftware, isIncluedCurrentSoftware,
						false, this); // 不需要图标
		if (cachedApps != null) {
			appNum = cachedApps.size();
		} else {
			try {
				// GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their
				// data.
				installedPackages = packageManager
						.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (java.lang.RuntimeException e) {
				e.printStackTrace();
				com.tencent.feedback.eup.b_2.a(Thread.currentThread(), e, null, null);
			}
			if (installedPackages != null) {
				for (ApplicationInfo appInfo : installedPackages) {
					// 不包括本软件
					if (!isIncluedCurrentSoftware
							&& appInfo.packageName.equals(context
									.getPackageName())) {
						continue;
					}
					// 不包括系统软件
					if (!isIncluedSystemSoftware
							&& (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						continue;
					}
					// A package is counted only if getPackageInfo succeeds, so packages that
					// vanish or fail to load during the scan are left out; this scan is not
					// written to the cache.
					PackageInfo packageInfo = null;
					try {
						packageInfo = packageManager.getPackageInfo(
								appInfo.packageName,
								PackageManager.GET_ACTIVITIES);
					} catch (Exception ex) {
						Logger.w("ApplicationManager", ex.getMessage());
					}
					if (packageInfo != null) {
						appNum++;
					}
				}
				installedPackages.clear();
			}
		}
		return appNum;
	}

	/**
	 * 遍历设备安装的应用程序
	 * 
	 * @param isIncluedSystemSoftware
	 *            是否包括系统软件
	 * @param isFlagSystemSoftware
	 *            是否将系统软件置底
	 * @param isIncluedCurrentSoftware
	 *            是否包括当前软件
	 * @param isIncluedIcon
	 *            是否包括图标
	 * @return
	 */
	public List<SoftwareItem> getApps(boolean isIncluedSystemSoftware,
			boolean isFlagSystemSoftware, boolean isIncluedCurrentSoftware,
			boolean isIncluedIcon) {
		// Same as the five-argument form, with no list for undescribable packages.
		return getApps(isIncluedSystemSoftware, isFlagSystemSoftware,
				isIncluedCurrentSoftware, isIncluedIcon, null);
	}

	/**
	 * 遍历设备安装的应用程序
	 * 
	 * @param isIncluedSystemSoftware
	 *            是否包括系统软件
	 * @param isFlagSystemSoftware
	 *            是否将系统软件置底
	 * @param isIncluedCurrentSoftware
	 *            是否包括当前软件
	 * @param isIncluedIcon
	 *            是否包括图标
	 * @param invalidApps
	 *            无效的应用程序
	 * @return
	 */
	public List<SoftwareItem> getApps(boolean isIncluedSystemSoftware,
			boolean isFlagSystemSoftware, boolean isIncluedCurrentSoftware,
			boolean isIncluedIcon, List<SoftwareItem> invalidApps) {
		// Locks on the class, so scans from separate ApplicationManager instances run one at a
		// time and do not race to fill the shared cache.
		synchronized (ApplicationManager.class) {
			List<ApplicationInfo> installedPackages = null;
			List<SoftwareItem> appList = null;
			List<SoftwareItem> cachedApps = ApplicationCache.getInstance()
					.getAppList(isIncluedSystemSoftware,
							isIncluedCurrentSoftware, isIncluedIcon, this);
			if (cachedApps != null) {
				appList = cachedApps;
				// 附加无效的软件
				if (invalidApps != null) {
					List<SoftwareItem> cachedUnsupportApps = ApplicationCache
							.getInstance().getCachedAppsCopy();
					if (cachedUnsupportApps != null
							&& cachedUnsupportApps.size() > 0) {
						invalidApps.addAll(cachedUnsupportApps);
					}
				}
			} else {
				try {
					installedPackages = packageManager
							.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				} catch (Exception ee) {
					ee.printStackTrace();
				}

				// If the scan itself fails, the caller gets an empty list and nothing is cached,
				// so the next call scans again.
				if (installedPackages == null) {
					appList = new ArrayList<SoftwareItem>();
					return appList;
				}

				appList = new ArrayList<SoftwareItem>();
				for (ApplicationInfo appInfo : installedPackages) {
					// 不包括本软件
					if (!isIncluedCurrentSoftware
							&& appInfo.packageName.equals(context
									.getPackageName())) {
						continue;
					}
					// 不包括系统软件
					if (!isIncluedSystemSoftware
							&& (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						continue;
					}

					SoftwareItem appEntry = null;
					// 支持图标
					if (isIncluedIcon) {
						appEntry = buildAppEntryWithIcon(appInfo);
					}
					// 不支持图标
					else {
						appEntry = buildAppEntry(appInfo);
					}

					if (appEntry != null) {
						// 设定系统软件标记
						appEntry.setSystemApp((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
						appList.add(appEntry);
					} else {
						// A package whose PackageInfo cannot be read becomes an item holding only
						// its package name.
						if (invalidApps != null) {
							SoftwareItem unsupportApp = new SoftwareItem();
							unsupportApp.setPackageName(appInfo.packageName);
							invalidApps.add(unsupportApp);
						}
					}
				}
				// 将系统应用置底
				if (isFlagSystemSoftware && isIncluedSystemSoftware) {
					// Runs only when both flags are set, and keeps the relative order within each
					// group; for example, [S1, U1, S2, U2] becomes [U1, U2, S1, S2].
					List<SoftwareItem> systemAppList = new ArrayList<SoftwareItem>();
					List<SoftwareItem> userAppList = new ArrayList<SoftwareItem>();
					for (SoftwareItem item : appList) {
						if (item.isSystemApp()) {
							systemAppList.add(item);

						} else {
							userAppList.add(item);
						}
					}
					appList.clear();
					appList.addAll(userAppList);
					appList.addAll(systemAppList);
				}

				// 本地添加缓存
				ApplicationCache.getInstance().updateSystemApps(appList);
				if (invalidApps != null) {
					// Anything the list already held before this call is cached along with the
					// packages added here.
					ApplicationCache.getInstance().updateCachedApps(invalidApps);
				}
			}
			return appList;
		}
	}

	/***
	 * 获得PackageManager管理的ApplicationInfo实例 *
	 * 
	 * @param packageName
	 *            包名
	 * @return
	 */
	public ApplicationInfo getApplicationInfo(String packageName) {
		// Returns null for a package that is not installed; the exception's stack trace is
		// printed, not rethrown.
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationInfo;
	}

	/**
	 * 安装应用程序的Apk
	 * 
	 * @param filePath
	 *            Apk文件路径
	 * @param activity
	 *            启动型Activity
	 * @param isActivityResult
	 *            是否带结果型返回
	 * 
	 */
	public void installApk(String filePath, Activity activity,
			boolean isActivityResult) {
		Uri uri = Uri.fromFile(new File(filePath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// This overload uses a fixed request code and does not catch start failures, unlike the
		// four-argument overload.
		if (isActivityResult) {
			activity.startActivityForResult(intent, 8194);
		} else {
			activity.startActivity(intent);
		}
	}

	/**
	 * 安装应用程序的Apk
	 * 
	 * @param filePath
	 *            Apk文件路径
	 * @param activity
	 *            启动型Activity
	 * @param isActivityResult
	 *            是否带结果型返回
	 * @param requestCode
	 *            结果型返回时的请求码
	 */
	public void installApk(String filePath, Activity activity,
			boolean isActivityResult, int requestCode) {
		Uri uri = Uri.fromFile(new File(filePath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		if (isActivityResult) {
			// Start failures, such as no activity handling the intent, are logged instead of
			// thrown.
			try {
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				Logger.e("ApplicationManager", "installApp():" + e.toString());
			}
		} else {
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				Logger.e("ApplicationManager", "installApp():" + e.toString());
			}
		}
	}

	/***
	 * 构造应用实体
	 * 
	 * @param app
	 *            应用
	 * @return
	 */
	public SoftwareItem buildAppEntry(ApplicationInfo app) {
		// The result stays null when getPackageInfo fails, for example when the package was
		// removed after listing; getApps then treats it as undescribable.
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(app.packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception ex) {
			Logger.w("ApplicationManager", ex.getMessage());
		}
		SoftwareItem appEntry = null;
		if (packageInfo != null) {
			appEntry = new SoftwareItem();

			CharSequence label = packageManager.getApplicationLabel(app);
			if (label != null) {
//				app名称去除前导不可见字符
				appEntry.setName(label.toString().trim());
			} else {
				appEntry.setName("");
			}
			appEntry.setPackageName(packageInfo.packageName);
			appEntry.setApkPath(app.sourceDir);
			appEntry.setVersionName(packageInfo.versionName);
			appEntry.setVersionCode(packageInfo.versionCode);
			// Size is stored in KB by integer division, so a 2,500,000-byte APK gives 2441; it is
			// not set when sourceDir is empty or the file is missing.
			if(!TextUtils.isEmpty(app.sourceDir)){
				File f = new File(app.sourceDir);
				if(f.exists()){
					appEntry.setSize(f.length()/1024);
				}
			}
		}
		return appEntry;
	}

	/***
	 * 构造应用实体（带图标）
	 * 
	 * @param app
	 *            应用
	 * @return
	 */
	public SoftwareItem buildAppEntryWithIcon(ApplicationInfo app) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(app.packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception ex) {
			Logger.w("ApplicationManager", ex.getMessage());
		}
		SoftwareItem appEntry = null;
		if (packageInfo != null) {
			appEntry = new SoftwareItem();
			// Icon load errors of any kind are ignored, leaving the icon unset, and
			// ApplicationCache getters try again through getAppIcon.
			try {
				appEntry.setIcon(packageManager.getApplicationIcon(app));
			} catch (Throwable ex) {
			}
			// Unlike buildAppEntry, the label also goes through trimLabel.
			appEntry.setName(trimLabel(packageManager.getApplicationLabel(app)));
			appEntry.setPackageName(packageInfo.packageName);
			appEntry.setApkPath(app.sourceDir);
			appEntry.setVersionName(packageInfo.versionName);
			appEntry.setVersionCode(packageInfo.versionCode);
			if(!TextUtils.isEmpty(app.sourceDir)){
				File f = new File(app.sourceDir);
				if(f.exists()){
					appEntry.setSize(f.length()/1024);
				}
			}
		}
		return appEntry;
	}
	
	/**
	 * Trims whitespace, then drops leading characters for which Character.getNumericValue returns
	 * -1; Latin letters and digits do have a value, so "*Notes" becomes "Notes". A label with no
	 * such character is returned trimmed but otherwise whole, and null gives "".
	 */
	private String trimLabel(CharSequence label){
		if(label != null){
			String labelStr = label.toString().trim();
			for (int i = 0 ; i < labelStr.length(); i++) {
				int v = Character.getNumericValue(labelStr.charAt(i));
				// 跳过没有数值的前导字符，getNumericValue返回-1表示该字符没有数值
				if(v != -1){
					if(i != 0){
						return labelStr.substring(i);
					}else{
						return labelStr;
					}
				}
			}
			return labelStr;
		}
		return "";
	}

	/**
	 * Fills only signature info (flag 1) into the given items in place and returns the same list.
	 */
	public List<SoftwareItem> fillAppDetails(List<SoftwareItem> appList) {
		for (SoftwareItem appItem : appList) {
			fillAppDetail(appItem, 1);
		}
		return appList;
	}

	/**
	 * 根据flag选项填充app详细信息
	 * 
	 * @param appItem
	 * @param flag
	 *            1：签名信息，2：元数据
	 * @return
	 */
	public SoftwareItem fillAppDetail(SoftwareItem appItem, int flag) {
		// flag is a bit mask: 1 reads the signature, 2 reads metadata, and 3 does both. Any
		// exception is logged, and the item is returned with whatever was filled before the
		// failure.
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = packageManager.getPackageInfo(appItem.getPackageName(),
					PackageManager.GET_PERMISSIONS
							| PackageManager.GET_SIGNATURES);
			if (pkgInfo != null) {
				// 获取签名信息
				if ((flag & 1) != 0) {
					// Only the first signing certificate is used; the stored signature is the MD5
					// hex of its encoded form.
					Certificate cert = parseCertificate(pkgInfo.signatures[0]);
					X509Certificate x509cert = (X509Certificate) cert;
					if (cert != null) {
						appItem.setSignature(Md5Utils.md5HexOfBytes(x509cert.getEncoded()));
					}
				}
				// 获取元数据
				if ((flag & 2) != 0) {
					PackageMetaReader packageMetaReader = new PackageMetaReader(
							context, appItem.getPackageName());
					Map<String, String> metaDataMap = packageMetaReader.readMetaData(true);
					HashMap<String, String> newMetaDataMap = new HashMap<String, String>();
					// Each key is passed through convertKey, and its value is kept unchanged.
					for (String key : metaDataMap.keySet()) {
						newMetaDataMap.put(packageMetaReader.convertKey(key),
								metaDataMap.get(key));
					}
					appItem.setMetaData(newMetaDataMap);
				}
			}
		} catch (Exception ex) {
			Logger.w("ApplicationManager", ex.getMessage());
		}
		return appItem;
	}

	/**
	 * 获取指定应用Apk的信息
	 * 
	 * @param filePath
	 *            指定应用Apk的路径
	 * @return
	 */
	public ApkInfo getApkInfo(String filePath) {
		ApkInfo apkInfo = null;
		try {
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
					filePath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				apkInfo = new ApkInfo();
				// Index 0 of the parser result is taken as the label and index 1 as the icon; a
				// null label falls back to the PackageManager label.
				List<?> nameAndIcon = ApkParser.getLabelAndIcon(context, filePath);
				if ((nameAndIcon != null) && (nameAndIcon.size() != 0)) {
					// 获取应用名
					if (nameAndIcon.get(0) == null) {
						apkInfo.setAppName(""
								+ packageManager
										.getApplicationLabel(packageInfo.applicationInfo));
					} else {
						apkInfo.setAppName("" + nameAndIcon.get(0));
					}
					// 获取图标信息
					if (nameAndIcon.get(1) == null) {
						apkInfo.setIcon((Drawable) null);
					} else {
						apkInfo.setIcon((Drawable) nameAndIcon.get(1));
					}
				} else {
					// When the parser returns nothing, label and icon both come from the archive's
					// applicationInfo through PackageManager.
					apkInfo.setAppName(""
							+ packageManager
									.getApplicationLabel(packageInfo.applicationInfo));
					apkInfo.setIcon(packageManager
							.getApplicationIcon(packageInfo.applicationInfo));
				}
				apkInfo.setPackageName(packageInfo.packageName);
				apkInfo.setApkPath(filePath);
				apkInfo.setSignature(packageInfo.versionName);
				apkInfo.setUid(packageInfo.versionCode);
				File appFile = new File(filePath);
				// Size in KB by integer division, as in buildAppEntry.
				apkInfo.setSize(appFile.length() / 1024);
			}
		} catch (Exception ex) {
			// Any failure returns null rather than a partly filled ApkInfo.
			apkInfo = null;
		}
		return apkInfo;
	}

	// 生成证书
	private Certificate parseCertificate(Signature sig) {
		// Returns null when parsing fails; fillAppDetail stores a signature only for a non-null
		// result.
		ByteArrayInputStream in = new ByteArrayInputStream(sig.toByteArray());
		X509Certificate cert = null;
		try {
			cert = (X509Certificate) certificateFactory
					.generateCertificate(in);
		} catch (CertificateException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cert;
	}

	/**
	 * 获取PackageInfo实例
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo(String packageName) {
		PackageInfo mPkgInfo = null;
		try {
			// Exceptions are swallowed, so null covers both "not installed" and any other lookup
			// failure.
			mPkgInfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
		}
		return mPkgInfo;
	}
	
	/***
	 * 获得指定包名的图标<br>
	 * <br>
	 * 支持空判断<br>
	 * 
	 * @param pkgName
	 *            传入包名
	 * @return 返回图标
	 */
	public Drawable getAppIcon(String pkgName) {
		Drawable appIcon = null;
		try {
			// Any Throwable becomes null, so ApplicationCache callers leave the icon unset and try
			// again on their next request.
			appIcon = packageManager.getApplicationIcon(pkgName);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return appIcon;
	}

}
