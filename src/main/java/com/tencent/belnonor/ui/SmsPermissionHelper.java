/*
 * Answers whether the app may read or write SMS. Below Android 6.0 both checks use the result of
 * SYSSmsDaoV2's addAndDel on the app context. From 6.0 on they go through checkPermission, which
 * picks the runtime check by the app's target SDK.
 */
package com.tencent.belnonor.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import app.AppContext;
import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信权限检测
 */
public class SmsPermissionHelper {

  public static boolean hasReadSmsPermission() {
    boolean hasPermission = false;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      hasPermission = SYSSmsDaoV2.getIDao(AppContext.context).addAndDel();
    } else {
      hasPermission = checkPermission(AppContext.context,
          android.Manifest.permission.READ_SMS);
    }
    return hasPermission;
  }

  public static boolean hasWriteSmsPermission() {
    boolean hasPermission = false;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      hasPermission = SYSSmsDaoV2.getIDao(AppContext.context).addAndDel();
    } else {
      hasPermission = checkPermission(AppContext.context,
          "android.permission.WRITE_SMS");
    }
    return hasPermission;
  }

  /**
   * Returns true below API 23. On newer systems, an app targeting 23 or higher uses
   * Context.checkSelfPermission, while a lower target uses PermissionChecker, which also consults
   * app-op state.
   */
  public static boolean checkPermission(@NonNull Context context, @NonNull String permission) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
      return context.checkSelfPermission(permission)
          == PackageManager.PERMISSION_GRANTED;
    } else {
      return PermissionChecker.checkSelfPermission(context, permission)
          == PermissionChecker.PERMISSION_GRANTED;
    }
  }

  /**
   * Reads targetSdkVersion from the app's own package info. If the package is not found, it prints
   * the exception and returns 0, which sends checkPermission to the PermissionChecker branch.
   */
  private static int getTargetSdkVersion(@NonNull Context appContext) {
    int targetSdkVersion = 0;
    try {
      final PackageInfo info = appContext.getPackageManager().getPackageInfo(
          appContext.getPackageName(), 0);
      targetSdkVersion = info.applicationInfo.targetSdkVersion;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return targetSdkVersion;
  }
}
