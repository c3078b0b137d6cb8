/*
 * Makes no system query. Every call stores a true flag under a fixed key in shared preferences and
 * reports granted, whatever permissions are passed.
 */
package com.tencent.belnonor.permission.permissionchecker.checker;

import android.content.Context;

import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;

import java.util.Arrays;
import java.util.List;

import prefs.SharedPrefsSettings;

@SuppressWarnings({"unused", "WeakerAccess"})
public class GetInstalledAppsPermissionChecker implements IPermissionChecker {

    private static final String TAG = "GetInstalledAppsPermissionChecker";

    @Override
    public boolean hasPermission(Context contextIn, String... permissionsIn) {
        return hasPermission(contextIn, Arrays.asList(permissionsIn));
    }

    @Override
    public boolean hasPermission(Context contextIn, List<String> permissionsIn) {
        // The flag is written on every call, even for a null or empty list, before returning true.
        SharedPrefsSettings.getInstance().putBoolean("H_G_I_A_P", true);
        return true;
    }
}
