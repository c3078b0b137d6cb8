/*
 * Creates home-screen shortcuts that start a given activity class directly, using the
 * install-shortcut broadcast. It also adds one launcher settings content URI to the list the base
 * class returns. The icon is decoded into a bitmap from the resources of the shared application
 * context instead of being sent as a resource reference.
 */
package com.tencent.belnonor.sdk.adaptive.dao.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;

import java.util.ArrayList;
import java.util.List;

import dao.DaoContextHolder;

public class IntentShortcutLauncherDao
  extends LauncherDao
{
  public IntentShortcutLauncherDao(Context paramContext)
  {
    super(paramContext);
  }
  
  /**
   * Relies on DaoContextHolder.appContext being set, because both setClass here and the icon
   * decoding read it.
   */
  private static Intent buildLaunchIntent(Class paramClass)
  {
    Intent localIntent = new Intent();
    localIntent.setClass(DaoContextHolder.appContext, paramClass);
    localIntent.putExtra("key_come_from_shortcut", true);
    localIntent.setAction("android.intent.action.MAIN");
    localIntent.addCategory("android.intent.category.DEFAULT");
    // NEW_TASK lets the activity start from the launcher's context. CLEAR_TOP and
    // RESET_TASK_IF_NEEDED bring an existing task to the front instead of stacking another copy.
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    return localIntent;
  }
  
  @Override
  public boolean createShortcutByDao(Context paramContext, Class paramClass, String paramString, int paramInt)
  {
    try
    {
      Intent localIntent = new Intent();
      localIntent.putExtra("android.intent.extra.shortcut.INTENT", buildLaunchIntent(paramClass));
      localIntent.putExtra("android.intent.extra.shortcut.NAME", paramString);
      // decodeResource returns null when the id is not a decodable image, and then the icon extra
      // is null.
      localIntent.putExtra("android.intent.extra.shortcut.ICON", BitmapFactory.decodeResource(DaoContextHolder.appContext.getResources(), paramInt));
      localIntent.putExtra("duplicate", false);
      localIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
      paramContext.sendOrderedBroadcast(localIntent, null);
      return true;
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
    return false;
  }
  
  @Override
  public List getShortcutUri(Context paramContext)
  {
    // The base list may be null, so a new list is made before the provider URI is appended. A
    // non-null list from super is changed in place.
    List localList = super.getShortcutUri(paramContext);
    if (localList == null) {
      localList = new ArrayList();
    }
    localList.add("content://com.oppo.launcher.settings/singledesktopitems?notify=true");
    return localList;
  }
}
