/*
 * Lists installed applications through PackageManager and turns each one into an AppInfo2.
 * collectApps fetches the ApplicationInfo entries and builds a bean for each, with or without an
 * icon. It tags each bean from FLAG_SYSTEM, then in a second pass appends it to the caller's
 * system or third-party list. The caller's lists are only appended to, never cleared, and if the
 * package query fails both stay untouched.
 */
package com.tencent.securedownload.sdk.logic.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

public class ApplicationManager {

    private PackageManager packageManager = null;
    /**
     * Stays null when X.509 is unavailable; the exception is only logged and construction goes on.
     */
    private CertificateFactory certFactory = null;
    private Context context = null;

    public ApplicationManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        try {
            certFactory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException exception) {
            Log.i("ApplicationManager", exception.getLocalizedMessage());
        }
    }

    /**
     * queryBuiltinSelf false skips this app's own package, and queryAppIcon picks the icon-loading
     * builder. A list is touched only when its query flag is true, so the other list may be null.
     */
    public void collectApps(boolean queryBuiltinApp, boolean queryThirdPartyApp,
                            List<AppInfo2> thirdPartyApps, List<AppInfo2> builtinApps, boolean queryBuiltinSelf, boolean queryAppIcon) {
        List<ApplicationInfo> result = null;
        try {
            // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but kept their
            // data; those can fail the later getPackageInfo lookup and be dropped.
            result = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (result != null) {
            List<AppInfo2> cache = new ArrayList<AppInfo2>();
            AppInfo2 bean = null;
            for (ApplicationInfo info : result) {
                if (!queryBuiltinSelf && info.packageName.equals(context.getPackageName())) {
                    continue;
                }
                if (queryAppIcon) {
                    bean = buildAppInfoWithIcon(info);
                } else {
                    bean = buildAppInfo(info);
                }
                // A null bean means getPackageInfo threw for that package (for example, it was
                // removed between the two calls), so the package is skipped.
                if (bean != null) {
                    // Tests bit 0x1 alone: flags 0x81 count as system, while flags 0x80 alone do
                    // not.
                    bean.setSystemApp((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                    cache.add(bean);
                }
            }

            // Distribution happens only after every bean is built, and it keeps the order returned
            // by the package manager.
            for (AppInfo2 appInfo : cache) {
                if (appInfo.isSystemApp()) {
                    if (queryBuiltinApp) {
                        builtinApps.add(appInfo);
                    }
                } else {
                    if (queryThirdPartyApp) {
                        thirdPartyApps.add(appInfo);
                    }
                }

            }
        }
    }

    /**
     * Returns null when the package info lookup throws. Otherwise it fills every field except the
     * icon, and it trims only whitespace from the label.
     */
    public AppInfo2 buildAppInfo(ApplicationInfo info) {
        AppInfo2 appInfo = null;
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(info.packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            Log.i("ApplicationManager", e.getMessage());
        }
        if (packInfo != null) {
            appInfo = new AppInfo2();
            appInfo.setAppName(packageManager.getApplicationLabel(info).toString().trim());
            appInfo.setPackageName(packInfo.packageName);
            appInfo.setSourceDir(info.sourceDir);
            appInfo.setVersionName(packInfo.versionName);
            appInfo.setVersionCode(packInfo.versionCode);

            // File.length yields 0 instead of throwing when sourceDir does not exist, so a missing
            // APK shows as size 0.
            File sourceFile = new File(info.sourceDir);
            appInfo.setFileSize(sourceFile.length());
        }
        return appInfo;
    }

    /**
     * Same lookup and null-on-failure rule as buildAppInfo. It also loads the icon Drawable, which
     * costs more per app.
     */
    public AppInfo2 buildAppInfoWithIcon(ApplicationInfo info) {
        AppInfo2 appInfo = null;
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(info.packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            Log.i("ApplicationManager", e.getMessage());
        }
        if (packInfo != null) {
            appInfo = new AppInfo2();
            appInfo.setIcon(packageManager.getApplicationIcon(info));
            // The icon variant also strips leading non-letter characters that have no numeric value
            // from the label.
            appInfo.setAppName(trimLeadingNonDigits(packageManager.getApplicationLabel(info)));
            appInfo.setPackageName(packInfo.packageName);
            appInfo.setSourceDir(info.sourceDir);
            appInfo.setVersionName(packInfo.versionName);
            appInfo.setVersionCode(packInfo.versionCode);

            File sourceFile = new File(info.sourceDir);
            appInfo.setFileSize(sourceFile.length());
        }
        return appInfo;
    }


    // Drops leading characters that are not letters and have no numeric value
    private String trimLeadingNonDigits(CharSequence cs) {
        // Returns "" for null. Otherwise it trims whitespace and cuts everything before the first
        // letter or the first character whose getNumericValue is not -1. For example, "★ 12Mail"
        // becomes "12Mail", since '★' and ' ' give -1 and '1' gives 1. A character like '½' gives
        // -2, so it also stops the cut. If no character qualifies, the trimmed string is returned
        // whole.
        String nameOri = "";
        if (cs != null) {
            nameOri = cs.toString();
            nameOri = nameOri.trim();
            for (int i = 0; i < nameOri.length(); i++) {
                int num = Character.getNumericValue(nameOri.charAt(i));
                if (num != -1 || Character.isLetter(nameOri.charAt(i))) {
                    // When index 0 already qualifies, no substring is taken.
                    if (i != 0)
                        nameOri = nameOri.substring(i);
                    break;
                }
            }
        }
        return nameOri;
    }
}
