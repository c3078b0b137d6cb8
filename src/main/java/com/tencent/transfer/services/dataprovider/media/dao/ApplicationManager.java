package com.tencent.transfer.services.dataprovider.media.dao;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.tencent.transfer.services.dataprovider.object.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps installed on this phone, as the transfer lists and sends them: package, name, version,
 * apk path and size, whether it is a system app, and when it was first installed.
 */
public class ApplicationManager {

    private final Context context;
    private final PackageManager packageManager;

    public ApplicationManager(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Null when the package is not installed.
     */
    public ApplicationInfo getApplicationInfo(String packageName) {
        try {
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public AppInfo getBasicAppInfo(ApplicationInfo app) {
        AppInfo info = new AppInfo();
        info.setPkgName(app.packageName);
        CharSequence label = packageManager.getApplicationLabel(app);
        info.setAppName(label == null ? app.packageName : label.toString());
        info.setApkPath(app.sourceDir);
        info.setSize(app.sourceDir == null ? 0 : new File(app.sourceDir).length());
        info.setSysApp((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        try {
            PackageInfo pkg = packageManager.getPackageInfo(app.packageName, 0);
            info.setVersion(pkg.versionName);
            info.setVersionCode(pkg.versionCode);
            info.setFirstInstallTime(pkg.firstInstallTime);
        } catch (Exception e) {
            // uninstalled meanwhile: the version stays empty
        }
        return info;
    }

    /**
     * Null when the package is not installed.
     */
    public Drawable getAppIcon(String packageName) {
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every installed app but this one; with userOnly the system apps are left out.
     */
    public List<AppInfo> load(boolean userOnly) {
        return getAllInstalledApp(!userOnly, false, true, false, null);
    }

    /**
     * The installed apps. Without includeSystem, system apps are left out, and so are updated
     * system apps unless includeUpdatedSystem; excludeSelf leaves this app out. Apps left out go to
     * filterOut when it is given. loadIcon fills in the icons.
     */
    public List<AppInfo> getAllInstalledApp(boolean includeSystem, boolean loadIcon, boolean excludeSelf,
            boolean includeUpdatedSystem, List<AppInfo> filterOut) {
        List<AppInfo> result = new ArrayList<AppInfo>();
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
        if (apps == null) {
            return result;
        }
        for (ApplicationInfo app : apps) {
            if (excludeSelf && context.getPackageName().equals(app.packageName)) {
                continue;
            }
            AppInfo info = getBasicAppInfo(app);
            boolean system = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            boolean updatedSystem = (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            boolean keep = includeSystem || !system || (includeUpdatedSystem && updatedSystem);
            if (!keep) {
                if (filterOut != null) {
                    filterOut.add(info);
                }
                continue;
            }
            if (loadIcon) {
                info.setAppIcon(getAppIcon(app.packageName));
            }
            result.add(info);
        }
        return result;
    }
}
