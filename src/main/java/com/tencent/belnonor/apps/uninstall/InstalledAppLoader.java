/*
 * Lists user-installed apps that have a launcher activity, as AppEntry objects for the uninstall
 * list. It skips this app, system apps, updated system apps and packages under three listed name
 * prefixes. Each kept entry gets the package name in its label, the display name in its version
 * field, the first-install time in totalSize, and the app icon.
 */
package com.tencent.belnonor.apps.uninstall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.tencent.belnonor.common.software.AppEntry;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handle for app icons, package name, filter system apps and pre-install apps
 */
public class InstalledAppLoader {
    public static List<AppEntry> getLaunchableApps(Context context) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only activities that handle MAIN with the LAUNCHER category are returned, so apps
        // without a launcher icon never appear.
        final List<ResolveInfo> launchableApps = PackageQueryUtil.queryIntentActivities(context, mainIntent, 0);
        // A CopyOnWriteArrayList can be iterated while other code changes it without a
        // ConcurrentModificationException.
        final List<AppEntry> data = new CopyOnWriteArrayList<AppEntry>();
        final PackageManager pack = context.getPackageManager();
        // 过滤本软件、系统软件和预安装软件
        for (ResolveInfo info : launchableApps) {
            final String packageName = info.activityInfo.packageName;
            final ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
            // 系统标志位在应用信息上，而不是在Activity信息上
            final int flags = applicationInfo != null ? applicationInfo.flags : 0;
            //过滤本软件
            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            //过滤系统软件
            boolean isSystemApp = ((flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            boolean hasSystemNote = ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
            Drawable icon = null;
            String version = "";
            // Icon and name share one try block, so a failed icon lookup also leaves the name
            // unset; the entry is still added with just its package name.
            try {
                icon = pack.getApplicationIcon(packageName);
                CharSequence appName = pack.getApplicationLabel(applicationInfo);
                version = appName.toString().trim();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            AppEntry temp = new AppEntry();
            temp.setLabel(packageName);
            if (icon != null) {
                temp.setIcon(icon);
            }

            // A blank or missing name is not stored, leaving the entry's default version value.
            if (!StringUtil.isBlank(version)) {
                temp.setVersion(version);
            }

            try {
                // firstInstallTime exists from API 9 and is stored in totalSize in milliseconds;
                // the adapter reads that field as the install time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    PackageInfo packageInfo = pack.getPackageInfo(packageName, 0);
                    temp.setTotalSize(packageInfo.firstInstallTime);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Package names starting with com.android or either of the two other listed prefixes
            // count as preinstalled and are dropped like system apps.
            boolean isPreInstalledApp = temp.getLabel().startsWith("com.android")
                    || temp.getLabel().startsWith("com.google")
                    || temp.getLabel().startsWith("com.miui");
            if (!isSystemApp && !hasSystemNote && !isPreInstalledApp) {
                data.add(temp);
            }
        }
        return data;
    }
}
