/*
 * Reports whether an app package is installed by asking PackageManager for its PackageInfo. A
 * NameNotFoundException counts as not installed. OFFICE_PACKAGE_NAME holds one package id to pass
 * in.
 */
package app.contact2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 快捷入口助手
 */
public class ShortcutHelper {
    
    public static String OFFICE_PACKAGE_NAME = "com.tencent.belnonor.officecontactshortcut";

    /**
     * 判断包是否下载安装
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
