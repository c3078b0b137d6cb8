/*
 * Helpers that report on the device for diagnostics. One scans installed packages for apps that
 * request permission to write contacts. The other turns the syncs currently running into readable
 * text. Both read system services on each call, hold no state and log or return their findings.
 */
package com.tencent.qqpim.apps.mergecontact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public final class AppUtil {

    /**
     * Returns one entry per installed package whose requested permissions include WRITE_CONTACTS,
     * each entry ending in "\r\n" so the list can be joined straight into text; it never returns
     * null and is empty when nothing matches.
     */
    public static List<String> getContactWritePackages(Context context) {
        List<String> appList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // GET_PERMISSIONS is what fills requestedPermissions; without the flag that array is not
        // populated and no package would match.
        List<PackageInfo> mPackageinfo = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        if (mPackageinfo != null) {
            int size = mPackageinfo.size();
            Logger.i("AppUtil", "mPackageinfo.size() = " + size);
            for (int i = 0; i < size; i++) {
                PackageInfo info = mPackageinfo.get(i);
                if (info != null) {
                    Logger.i("AppUtil", "packageName[i] = " + info.packageName);
                    String[] permissions = info.requestedPermissions;	//获取程序申请的权限列表
                    if (permissions != null) {
                        for (int j = 0; j < permissions.length; j++) {
                            String permissionList = permissions[j];
                            // Empty entries are skipped before trim, and the comparison ignores
                            // case, so " android.permission.WRITE_CONTACTS " still matches.
                            if (!TextUtils.isEmpty(permissionList)) {
                                permissionList = permissionList.trim();
                                Logger.i("AppUtil", "permissionList = " + permissionList);
                                if (permissionList.equalsIgnoreCase(android.Manifest.permission.WRITE_CONTACTS)) {
                                    appList.add(info.packageName + "\r\n");
                                    // Stop at the first match so a package that lists the
                                    // permission twice is added once.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        Logger.i("AppUtil", "appList = " + appList.toString());
        return appList;
    }

    /**
     * generate a String to log SyncInfo of the phone
     */
    public static String getSyncInfo() {
        // SyncInfo and ContentResolver.getCurrentSyncs arrived in API level 11, so older devices
        // get null rather than an empty string.
        if (Build.VERSION.SDK_INT < 11) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        List<SyncInfo> syncInfoList = ContentResolver.getCurrentSyncs();
        // Each sync gives an authority line plus two account lines when an account is set, for
        // example
        // "syncInfo.authority=x\r\nsyncInfo.account.name=y\r\nsyncInfo.account.type=z\r\n".
        if (syncInfoList != null && syncInfoList.size() > 0) {
            for (SyncInfo syncInfo : syncInfoList) {
                if (syncInfo != null) {
                    builder.append("syncInfo.authority=").append(syncInfo.authority).append("\r\n");
                    if (syncInfo.account != null) {
                        builder.append("syncInfo.account.name=").append(syncInfo.account.name).append("\r\n");
                        builder.append("syncInfo.account.type=").append(syncInfo.account.type).append("\r\n");
                    }
                }
            }
        }
        // When no syncs are running the result is an empty string, not null.
        return builder.toString();
    }

}
