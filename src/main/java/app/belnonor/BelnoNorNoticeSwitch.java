/*
 * Stores the notice flag in shared preferences, but reads it as on only when a specific package is
 * installed at version code 1171 or higher. In every other case the stored value is ignored and
 * false is returned.
 */
package app.belnonor;

import app.AppContext;

import app.pridano.SoftwareUtils;

import prefs.SharedPrefsSettings;

// 通知开关的记录，只有安装了 com.tencent.qqpimsecure 且版本不低于1171时才生效。
public class BelnoNorNoticeSwitch {
  public void setNoticeEnabled(boolean on) {
    SharedPrefsSettings.getInstance().putBoolean("B_N_O", on);
  }

  public boolean isNoticeEnabled() {
    boolean installed = SoftwareUtils.isPackageInstalled(AppContext.context,
        "com.tencent.qqpimsecure");
    if (!installed) {
      return false;
    }
    // Any lookup failure, such as the package being removed after the install check, is caught and
    // read as off.
    try {
      int versionCode = AppContext.context.getPackageManager().getPackageInfo(
          "com.tencent.qqpimsecure", 1).versionCode;
      if (versionCode < 1171) {
        return false;
      }

      return SharedPrefsSettings.getInstance().getBoolean("B_N_O", false);
    } catch (Exception e) {
      e.printStackTrace();

      return false;
    }
  }
}
