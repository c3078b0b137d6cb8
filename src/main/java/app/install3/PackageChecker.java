package app.install3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageChecker {
  /**
   * 判断应用是否已经安装
   *
   * @param context     上下文对象
   * @param packageName 包名
   * @return 是否已经安装
   */
  public static boolean isPackageInstalled(Context context, String packageName) {
    // Any exception, including the one getPackageInfo throws for an unknown package name, ends in
    // false rather than reaching the caller.
    try {
      //获取packagemanager
      PackageManager packageManager = context.getPackageManager();
      //查询包信息
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
      return packageInfo != null;
    } catch (Exception e) {
      // 未安装或查询失败
    }
    return false;
  }
}
