/*
 * Decides once, in the constructor, whether the device maker matches one of three vendor
 * substrings while running API level 23 (M) or later. Separately, it reports whether a given
 * package was granted external-storage write. Callers read the vendor flag through
 * isRestrictedVendor and pass a PackageInfo to hasStoragePermission; the two results are
 * independent of each other.
 */
package permission;

import app.util.AppInfo;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoragePermissionChecker {

    private boolean restrictedVendor = false;

    public StoragePermissionChecker() {
        try {
            // The name is lowercased with Locale.ROOT so the substring test does not depend on the
            // device locale; any exception leaves restrictedVendor false.
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            if (manufacturer.contains("huawei") || manufacturer.contains("xiaomi")
                    || manufacturer.contains("samsung")) {
                if (AppInfo.getSdkVersion() >= Build.VERSION_CODES.M) {
                    restrictedVendor = true;
                } else {
                    restrictedVendor = false;
                }
            } else {
                // 此类接口只对上面提到的三家vender进行权限校验
                restrictedVendor = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isRestrictedVendor() {
        return restrictedVendor;
    }

    public boolean hasStoragePermission(PackageInfo pkgInfo) {
        if (pkgInfo == null) {
            return false;
        }
        if (pkgInfo.requestedPermissions == null || pkgInfo.requestedPermissions.length == 0) {
            return false;
        }
        List<String> requiredPermissions = new ArrayList<>();
        for (int i = 0; i < pkgInfo.requestedPermissions.length; i++) {
            // requestedPermissions and requestedPermissionsFlags are parallel arrays, so the flag
            // at the same index holds the grant bit. The first matching entry decides the result.
            if (pkgInfo.requestedPermissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                int flag = pkgInfo.requestedPermissionsFlags[i];
                return (flag & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
            }
        }

        return false;
    }

}
