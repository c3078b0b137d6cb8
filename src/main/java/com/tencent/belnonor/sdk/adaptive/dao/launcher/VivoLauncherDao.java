/*
 * Detects launcher OS versions on which shortcuts cannot be created. It reads this app's shortcut
 * permission from the launcher content providers and opens the launcher's shortcut permission
 * screen. The OS version comes from system properties read by reflection, and only when the
 * manufacturer matches one of two fixed names. Permission is denied only when a provider row holds
 * a blocking value; every other result, including errors, allows it.
 */
package com.tencent.belnonor.sdk.adaptive.dao.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;

import java.util.List;

import dao.DaoContextHolder;
import com.tencent.wscl.wslib.platform.StringUtil;

public class VivoLauncherDao
  extends LauncherDao
{
  private static final String TAG = "VivoLauncherPermissionDao";
  
  public VivoLauncherDao(Context paramContext)
  {
    super(paramContext);
  }
  
  /**
   * Returns null for other manufacturers, so canCreateShortcut allows them. The second property is
   * read only when the first is blank.
   */
  private String getSystemDisplayVersion()
  {
    String str2 = Build.MANUFACTURER;
    String str1;
    if ((!str2.equalsIgnoreCase("vivo")) && (!str2.equalsIgnoreCase("bbk")))
    {
      str1 = null;
    }
    else
    {
      str1 = getSystemProperty(DaoContextHolder.appContext, "ro.vivo.os.build.display.id");
      if (StringUtil.isBlank(str1)) {
        str1 = getSystemProperty(DaoContextHolder.appContext, "ro.vivo.os.version");
      }
    }
    return str1;
  }
  
  /**
   * SystemProperties is a hidden class, so it is loaded by name and its static get(String) is
   * invoked. The receiver argument is ignored because get is static. Any failure returns an empty
   * string, which the callers treat as blank.
   */
  private String getSystemProperty(Context paramContext, String paramString)
  {
    try
    {
      Class localClass = paramContext.getClassLoader().loadClass("android.os.SystemProperties");
      return (String)localClass.getMethod("get", new Class[] { String.class }).invoke(localClass, new Object[] { new String(paramString) });
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      localIllegalArgumentException.printStackTrace();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return "";
  }
  
  @Override
  public boolean canCreateShortcut()
  {
    String str = getSystemDisplayVersion();
    if (StringUtil.isBlank(str)) {
      return true;
    }
    // The version is split on underscores and each part is compared exactly. For example,
    // "abc_1.5" gives ["abc","1.5"], and "1.5" matches, so the result is false. "1.50" would not
    // match.
    String[] arrayOfString = str.split("_");
    int i = 0;
    while (i < arrayOfString.length)
    {
      if ((arrayOfString[i].equals("1.0")) || (arrayOfString[i].equals("1.2")) || (arrayOfString[i].equals("1.5"))) {
        return false;
      }
      i += 1;
    }
    return true;
  }
  
  @Override
  public List getShortcutUri(Context paramContext)
  {
    return super.getShortcutUri(paramContext);
  }
  
  @Override
  public boolean isCreateShortcutPermission(Context paramContext)
  {
    // Uses the base class list unchanged, because this class's getShortcutUri adds nothing.
    List localList = getShortcutUri(paramContext);
    ContentResolver localContentResolver = paramContext.getContentResolver();
    if ((localList != null) && (localList.size() > 0)) {
      for (String str : (List<String>)localList)
      {
        Cursor localCursor = null;
        try
        {
          // Selects the rows whose title equals the fixed app label string.
          localCursor = localContentResolver.query(Uri.parse(str), null, "title=?", new String[] { "QQ\u540c\u6b65\u52a9\u624b" }, null);
          if ((localCursor != null) && (localCursor.getCount() > 0)) {
            while (localCursor.moveToNext())
            {
              // A missing column or a null value throws here. The exception is caught below, and
              // the loop moves on to the next URI.
              String localPermission = localCursor.getString(localCursor.getColumnIndex("shortcutPermission"));
              // a shortcutPermission of 1 or 17 counts as not permitted
              if ((localPermission.equals("1")) || (localPermission.equals("17"))) {
                return false;
              }
            }
          }
        }
        catch (Exception localException)
        {
          // A failing URI is logged and the loop continues with the next one.
          localException.printStackTrace();
        }
        finally
        {
          // Runs on the early return false too, so every opened cursor is closed.
          if (localCursor != null) {
            localCursor.close();
          }
        }
      }
    }
    // No URIs, no matching rows or no blocking value all give true.
    return true;
  }
  
  @Override
  public int isJump2PermissionPage()
  {
    return 1;
  }
  
  @Override
  public void jump2PermissionManagerPage(Activity paramActivity, int paramInt)
  {
    try
    {
      Intent localIntent = new Intent();
      // Opens the launcher's shortcut permission activity by explicit component. paramInt returns
      // as the request code, and if the activity is absent only the error is printed.
      localIntent.setComponent(new ComponentName("com.bbk.launcher2", "com.bbk.launcher2.installshortcut.PurviewActivity"));
      paramActivity.startActivityForResult(localIntent, paramInt);
      return;
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }
}
