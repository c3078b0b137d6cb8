/*
 * Static checks on account and password strings before registration, plus a helper that records
 * the current IMSI in a given settings store.
 */
package account;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import prefs.SettingsStore;

/**
 * 注册帐号时检查合法性
 */
public class AccountValidator {

  /**
   * 检查密码是否合法
   *
   * @param password 密码
   * @return true值表示合法，false值表示不合法
   */
  public static boolean isValidPassword(String password) {
    if (TextUtils.isEmpty(password)) {
      return false;
    }

    // Length is counted in chars, 6 to 16 inclusive, and no space is allowed. Example: "abc12" (5)
    // fails, "abc123" passes, "abc 123" fails. Only the ASCII space is checked.
    if (password.length() < 6 || password.length() > 16 || (-1 != password.indexOf(" "))) {
      return false;
    }

    return true;
  }

  /**
   * 检查账号是否合法
   *
   * @param account 帐号
   * @return true值表示合法，false值表示不合法
   */
  public static boolean isValidAccount(String account) {
    if (TextUtils.isEmpty(account)) {
      return false;
    }

    if (-1 != account.indexOf(" ")) {
      return false;
    }

    return true;
  }

  public static void saveLastLoginImsi(SettingsStore settings) {
    // Overwrites any earlier value under LAST_LOGIN_IMSI in the store the caller passes.
    settings.putString("LAST_LOGIN_IMSI", PlatformInfo.getImsi());
  }
}
