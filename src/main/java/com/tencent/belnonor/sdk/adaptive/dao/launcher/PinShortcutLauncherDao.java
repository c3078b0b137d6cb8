/*
 * Creates shortcuts through the pinned-shortcut API on API 26 and above, and through the
 * install-shortcut broadcast below that. isCreateShortcutPermission checks the install-shortcut
 * app op by reflection and treats any failure as granted. jump2PermissionManagerPage tries two
 * permission-editor activities in turn, then falls back to the app's details settings page.
 * isJump2PermissionPage returns a fixed 1.
 */
package com.tencent.belnonor.sdk.adaptive.dao.launcher;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;

import java.util.Iterator;

import com.tencent.wscl.wslib.platform.StringUtil;

public class PinShortcutLauncherDao
  extends LauncherDao
{
  public PinShortcutLauncherDao(Context paramContext)
  {
    super(paramContext);
  }
  
  private Intent buildShortcutIntent(String paramString)
  {
    Intent localIntent = new Intent(paramString, Uri.parse("shortcut://"));
    localIntent.putExtra("key_come_from_shortcut", true);
    localIntent.putExtra("duplicate", false);
    localIntent.addCategory("android.intent.category.DEFAULT");
    return localIntent;
  }
  
  @Override
  public boolean createShortcutByDao(Context paramContext, Class paramClass, String paramString, int paramInt)
  {
    try
    {
      // ShortcutManager.requestPinShortcut exists only from API 26, so older devices take the
      // broadcast path below.
      if (Build.VERSION.SDK_INT >= 26)
      {
        // "shortcut" is the system service name for ShortcutManager.
        ShortcutManager localShortcutManager = (ShortcutManager)paramContext.getSystemService("shortcut");
        Iterator<ShortcutInfo> localIterator = localShortcutManager.getPinnedShortcuts().iterator();
        // an already pinned shortcut is not requested again
        if (localIterator.hasNext())
        {
          localIterator.next().getId();
          // Any pinned shortcut of this app stops the request, whatever its id; the id read above
          // is discarded.
          return false;
        }
        // A copy of the target intent is made, and the duplicate extra is set on the copy as well.
        Intent localPinIntent = new Intent(buildShortcutIntent("com.tencent.belnonor.action.FROM_DOCTOR_SHORTCUT"));
        localPinIntent.putExtra("duplicate", false);
        // The fixed id "dataroam" makes repeated requests refer to the same shortcut.
        ShortcutInfo.Builder localBuilder = new ShortcutInfo.Builder(paramContext, "dataroam");
        localBuilder.setIcon(Icon.createWithResource(paramContext, paramInt)).setShortLabel(paramString).setIntent(localPinIntent);
        // This only asks the launcher to pin the shortcut, and the user may be asked to confirm.
        // Passing no callback intent means the outcome is not reported back.
        localShortcutManager.requestPinShortcut(localBuilder.build(), null);
        // On API 26 and above this overload returns false on both branches, even after the request
        // is made.
        return false;
      }
      // Pre-26 path: the legacy broadcast with a resource icon and a plain sendBroadcast; only
      // this path returns true.
      Intent localShortcutIntent = buildShortcutIntent("com.tencent.belnonor.action.FROM_DOCTOR_SHORTCUT");
      Intent localIntent = new Intent();
      localIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(paramContext, paramInt));
      localIntent.putExtra("android.intent.extra.shortcut.INTENT", localShortcutIntent);
      localIntent.putExtra("android.intent.extra.shortcut.NAME", paramString);
      localIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
      paramContext.sendBroadcast(localIntent);
      return true;
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
    return false;
  }
  
  @Override
  public boolean createShortcutByDao(Context paramContext, Class paramClass, String paramString1, String paramString2, Bitmap paramBitmap)
  {
    try
    {
      Intent localIntent = new Intent();
      // nullToEmpty keeps a null caller action from reaching the Intent constructor.
      localIntent.putExtra("android.intent.extra.shortcut.INTENT", buildShortcutIntent(StringUtil.nullToEmpty(paramString1)));
      localIntent.putExtra("android.intent.extra.shortcut.NAME", paramString2);
      localIntent.putExtra("android.intent.extra.shortcut.ICON", paramBitmap);
      localIntent.putExtra("duplicate", false);
      localIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
      // With a null permission this is an ordinary unordered broadcast, with no version branch and
      // no pinned-shortcut API.
      paramContext.sendBroadcast(localIntent, null);
      return true;
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
    return false;
  }
  
  @Override
  public boolean isCreateShortcutPermission(Context paramContext)
  {
    try
    {
      // "appops" is the service name for AppOpsManager. The op is checked for this app's uid and
      // package name.
      AppOpsManager localAppOpsManager = (AppOpsManager)paramContext.getSystemService("appops");
      ApplicationInfo localApplicationInfo = paramContext.getApplicationInfo();
      String str = paramContext.getApplicationContext().getPackageName();
      int i = localApplicationInfo.uid;
      Class localClass = Class.forName(AppOpsManager.class.getName());
      // checkOpNoThrow and OP_INSTALL_SHORTCUT are hidden, so they are reached by reflection
      int j = ((Integer)localClass.getMethod("checkOpNoThrow", new Class[] { Integer.TYPE, Integer.TYPE, String.class }).invoke(localAppOpsManager, new Object[] { Integer.valueOf(((Integer)localClass.getDeclaredField("OP_INSTALL_SHORTCUT").get(Integer.class)).intValue()), Integer.valueOf(i), str })).intValue();
      // 0 is AppOpsManager.MODE_ALLOWED, and any other returned mode gives false.
      if (j == 0) {
        return true;
      }
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
      // Any failure in the reflective lookup or the call counts as granted.
      return true;
    }
    return false;
  }
  
  @Override
  public int isJump2PermissionPage()
  {
    return 1;
  }
  
  @Override
  public void jump2PermissionManagerPage(Activity paramActivity, int paramInt)
  {
    // bool1 records whether either permission-editor activity started; bool2 only supplies its
    // false value.
    boolean bool2 = false;
    boolean bool1;
    try
    {
      // First tries the permission editor activity by explicit class name for this package. If it
      // cannot be started, the second activity class is tried.
      Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
      localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
      localIntent.putExtra("extra_pkgname", "com.tencent.belnonor");
      paramActivity.startActivityForResult(localIntent, paramInt);
      bool1 = true;
    }
    catch (Throwable localThrowable1)
    {
      try
      {
        Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        localIntent.putExtra("extra_pkgname", "com.tencent.belnonor");
        paramActivity.startActivityForResult(localIntent, paramInt);
        bool1 = true;
      }
      catch (Throwable localThrowable2)
      {
        localThrowable2.printStackTrace();
        bool1 = bool2;
      }
    }
    // fall back to the app details settings page
    if (!bool1) {
      try
      {
        // Uses the running activity's own package, unlike the fixed package name sent to the
        // editor screens.
        Uri localUri = Uri.fromParts("package", paramActivity.getPackageName(), null);
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(localUri);
        paramActivity.startActivityForResult(localIntent, paramInt);
        return;
      }
      catch (Throwable localThrowable3)
      {
        localThrowable3.printStackTrace();
      }
    }
  }
}
