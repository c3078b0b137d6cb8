/*
 * Helpers for finding downloaded APKs, checking install state, icons and free space, listing
 * non-system packages and fetching recommendations. The directory from getApkDir is shared by
 * getLocalApkPath and hasEnoughSpace, and the icon and install-state helpers build on
 * getLocalApkPath.
 */
package app.pridano;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.AppContext;
import app.pelnevio.PelneVioUtil;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.common.galrodor.business.vivoinstaller.VivoInstallerUtil;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.wscl.wslib.platform.ApkIconUtils;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoftwareUtils {

	public static final String apkSubDir = new String(Base64.decode("L3N5c3RlbS9jdXN0b20vYQ==", Base64.DEFAULT));

	/**
	 * Returns a path relative to storage. The extra subdirectory is added when either of the two
	 * checks returns true.
	 */
	public static String getApkDir() {
		if (PelneVioUtil.isOfflineEnabled() || VivoInstallerUtil.isInstallEnabled()) {
			return "belnonor/apks" + apkSubDir;
		}
		return "belnonor/apks";
	}

	/**
	 * 获取非系统软件
	 */
	public static List<PackageInfo> getNonSystemPackages() {

		// Never returns null. Packages that are null, lack applicationInfo, carry FLAG_SYSTEM or
		// throw are skipped. A failed listing is logged and returns what was collected so far,
		// possibly an empty list.
		List<PackageInfo> r = new ArrayList<PackageInfo>();
		try {
			List<PackageInfo> allInstalledPackages = PackageQueryUtil.getInstalledPackages(AppContext.context, 0);
			for (PackageInfo p : allInstalledPackages) {
				if (null == p || null == p.applicationInfo) {
					continue;
				}
				try {
					if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						// 系统软件直接忽略
						continue;
					}
					String n = p.applicationInfo.name;
					FileLog.logInfoByObject(SoftwareUtils.class, "非系统软件 " + n);
					r.add(p);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}

			}
		} catch (Exception e) {
			FileLog.logErrorByObject(SoftwareUtils.class, e.toString());
		}
		return r;
	}

	public interface RcmListCallback {
		void onResult(List<RcmAppInfo> rcmList);
	}

	/**
	 * The GUID is fetched asynchronously. A null or empty GUID passes null to the callback;
	 * otherwise a one-package recommendation request is made and its result is passed on.
	 */
	public static void queryRcmAppInfos(@NonNull String packageName, @NonNull final SoftwareUtils.RcmListCallback callback) {
		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
			@Override
			public void onGuid(String guid) {
				if (TextUtils.isEmpty(guid)) {
					callback.onResult(null);
					return;
				}
				List<String> packageNameList = new ArrayList<String>();
				packageNameList.add(packageName);
				List<RcmAppInfo> rcmApppInfoList = ObterelProtocolManager.requestRecommendList(packageNameList, guid);
				callback.onResult(rcmApppInfoList);
			}
		});
	}

	/**
	 * 获取本地已下载软件的路径
	 */
	public static String getLocalApkPath(String packageName, int version) {
		String res = null;
		// Looks for packageName.version.apk in the APK directory on external storage. For example,
		// com.example.app version 12 gives com.example.app.12.apk. When there is no external path
		// it looks in the app's files directory instead. It returns the full path only if the file
		// exists, otherwise null.
		String sdcardPath = StorageUtil.getExternalStoragePath();
		String localSoftPath = sdcardPath;
		if (sdcardPath == null) {
			localSoftPath = AppContext.context.getFilesDir().getAbsolutePath() + File.separator;
		} else {
			localSoftPath += File.separator + getApkDir() + File.separator;
		}
		String name = packageName + "." + version + ".apk";
		File file = new File(localSoftPath + name);
		if(file.exists()) {
			res = localSoftPath + name;
		}
		return res;
	}
	
	/**
	 * 获取应用的图标
	 */
	public static Drawable getSoftIcon(Context con, LocalAppScanner scanner, String appPkgName, int versionCode) {
		// When the scanner has no icon, falls back to the icon inside a downloaded APK of this
		// version, and returns null if neither is found.
		Drawable softIconDrawable = scanner.getAppIcon(appPkgName);
        if (null == softIconDrawable) {
        	return getLocalApkIcon(con, appPkgName, versionCode);
        }
        return softIconDrawable;
	}
	
	private static Drawable getLocalApkIcon(Context con, String appPkgName, int versionCode) {
		Drawable d = null;
		String localApkPath = getLocalApkPath(appPkgName, versionCode);
		if(localApkPath != null) {
			 Bitmap icon = ApkIconUtils.loadIcon(localApkPath);
			 if (icon != null) {
				 d = new BitmapDrawable(con.getResources(), icon);
			 }
		}
		return d;
	}

	/**
	 *
	 * @return 0:未安装， 1:已下载未安装， 2:已安装，版本相同，3:已安装，版本不同
	 */
	public static int getInstalledType(LocalAppScanner scanner, String packageName, int versionCode) {
		// A missing scanner gives 0 without looking for a downloaded file.
		if (scanner == null) {
			return 0;
		}
		PackageInfo pkgInfo = scanner.getPackageInfo(packageName);
		if (pkgInfo == null) {
			// 没安装该应用
			String apkPath = getLocalApkPath(packageName, versionCode);
			if (apkPath != null && apkPath.length() > 0) {
				return 1;
			}
			return 0;
		}
		int version = pkgInfo.versionCode;
		FileLog.logInfo("SoftwareUtil", "getSoftInstalledType(), versionCode= " + versionCode
				+ " pkgName=" + packageName + " installedVersionCode=" + version);
		// A requested version newer than the installed one also gives 0, and an older one gives 3.
		// For example, requesting 5 over installed 3 gives 0, and requesting 3 over installed 5
		// gives 3.
		if(versionCode == version) {
			// 已安装版本
			return 2;
		} else if (versionCode > version) {
			// 已安装旧版本
			return 0;
		}
		return 3;
	}

	public static boolean isInstalled(LocalAppScanner scanner, String packageName) {
		if (scanner == null) {
			return false;
		}
		PackageInfo packageInfo = scanner.getPackageInfo(packageName);
		return packageInfo != null;
	}

	/**
	 * Asks the package manager directly rather than a scanner. An unknown package throws
	 * NameNotFoundException, which is reported as false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			if (info != null) {
				return true;
			}
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * sizeByteK is in units of 1024 bytes, and the file checked is softUid.apk in the APK
	 * directory. If that file exists, its length is added to free space and the total must
	 * strictly exceed the need; otherwise the need may equal free space. For example, 10 units is
	 * 10,240 bytes, so 10,240 free bytes pass when there is no file.
	 */
	public static boolean hasEnoughSpace(long sizeByteK, String softUid) {
        String sdcardPath = StorageUtil.getExternalStoragePath();
        if (null == sdcardPath) {
            return false;
        }
        long availableBytes = StorageUtil.getAvailableExternalStorage();
        long sizeByteReal = sizeByteK * 1024;
        String filePath = sdcardPath + File.separator + getApkDir() + File.separator;
        String fileName = softUid + ".apk";
        File file = new File(filePath + fileName);
        if (file.exists()) {
            return (file.length() + availableBytes > sizeByteReal);
        } else {
            return (sizeByteReal <= availableBytes);
        }
    }
}
