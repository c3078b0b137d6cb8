/*
 * Decides whether shortcuts may be created from the ROM version string, and reads the launcher's
 * per-app shortcut flag from a secure setting. It also opens the launcher's shortcut settings
 * screen. The version check and the permission read both fall back to true on any exception, so
 * only a successfully parsed value can block. It appends the desktop-items provider URI to the
 * base shortcut URI list.
 */
package com.tencent.belnonor.sdk.adaptive.dao.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

public class OppoPermissionLauncherDao
  extends LauncherDao
{
  public OppoPermissionLauncherDao(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public boolean canCreateShortcut()
  {
    try
    {
      // Text after the first "v" is split on dots. For example, "V2.1.0" becomes "v2.1.0", then
      // "2.1.0", then ["2","1","0"], so major is 2 and minor is 1. With no "v", indexOf is -1 and
      // the whole string is used.
      String str = PlatformInfo.getRomVersion();
      if (!TextUtils.isEmpty(str))
      {
        String[] arrayOfString = str.toLowerCase().substring(str.toLowerCase().indexOf("v") + 1).split("\\.");
        if ((arrayOfString != null) && (arrayOfString.length > 0))
        {
          int j = Integer.valueOf(arrayOfString[0]).intValue();
          // Only the first character of the second part is read, so "15" gives minor 1. A version
          // with no second part gets minor 0.
          int i = arrayOfString.length > 1 ? Integer.valueOf(arrayOfString[1].substring(0, 1)).intValue() : 0;
          // version 2.1 and later of the 2.x line cannot create shortcuts
          if ((j == 2) && (i >= 1)) {
            return false;
          }
        }
      }
    }
    catch (Throwable localThrowable) {}
    // A blank version, a parse failure or any version outside the 2.x case with minor 1 or more
    // reaches this line and allows shortcuts.
    return true;
  }
  
  @Override
  public List getShortcutUri(Context paramContext)
  {
    List localList = super.getShortcutUri(paramContext);
    if (localList == null) {
      localList = new ArrayList();
    }
    localList.add("content://com.oppo.launcher.settings/singledesktopitems?notify=true");
    return localList;
  }
  
  @Override
  public boolean isCreateShortcutPermission(Context paramContext)
  {
    try
    {
      // entries look like "package,flag" and are separated by "/"
      String[] arrayOfString2 = Settings.Secure.getString(paramContext.getContentResolver(), "launcher_shortcut_permission_settings").split("/");
      if (arrayOfString2 != null) {
        for (int i = 0; i < arrayOfString2.length; i++)
        {
          String[] arrayOfString1 = arrayOfString2[i].split(",");
          // Only the first entry whose package name matches decides the result. Its flag must
          // parse to exactly 1 to grant.
          if (arrayOfString1[0].trim().equals("com.tencent.belnonor")) {
            return (arrayOfString1 != null) && (Integer.parseInt(arrayOfString1[1].trim()) == 1);
          }
        }
      }
    }
    catch (Exception localException) {}
    // A missing setting, no matching entry or a malformed flag throws or falls through to here,
    // and all count as permitted.
    return true;
  }
  
  @Override
  public void jump2PermissionManagerPage(Activity paramActivity, int paramInt)
  {
    try
    {
      Intent localIntent = new Intent();
      // Opens the launcher's shortcut settings activity by explicit component. If the activity is
      // absent, the error is printed and nothing else happens. paramInt comes back as the request
      // code in onActivityResult.
      localIntent.setComponent(new ComponentName("com.oppo.launcher", "com.oppo.launcher.shortcut.ShortcutSettingsActivity"));
      paramActivity.startActivityForResult(localIntent, paramInt);
      return;
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }
}
