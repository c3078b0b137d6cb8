/*
 * Asks the home screen to add shortcuts by sending the legacy install-shortcut broadcast. Both
 * createShortcutByDao overloads wrap a target intent from buildShortcutIntent inside an outer
 * broadcast that carries the shortcut name and icon. The first overload uses a fixed action and an
 * icon resource id and sends a plain broadcast. The second takes the action from the caller, uses
 * a bitmap icon and sends the broadcast ordered. Any throwable is printed and becomes false, so
 * true only means the broadcast was handed to the system.
 */
package com.tencent.belnonor.sdk.adaptive.dao.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;

import com.tencent.wscl.wslib.platform.StringUtil;

public class BroadcastLauncherDao
  extends LauncherDao
{
  public BroadcastLauncherDao(Context paramContext)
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
      // The class argument is not used here; the target is chosen by the fixed action alone.
      Intent localShortcutIntent = buildShortcutIntent("com.tencent.belnonor.action.FROM_DOCTOR_SHORTCUT");
      Intent localIntent = new Intent();
      // fromContext turns paramInt into a drawable resource reference in the caller's package, so
      // the launcher loads the icon itself.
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
      // Here the action comes from the caller, and nullToEmpty keeps a null from reaching the
      // Intent constructor.
      localIntent.putExtra("android.intent.extra.shortcut.INTENT", buildShortcutIntent(StringUtil.nullToEmpty(paramString1)));
      localIntent.putExtra("android.intent.extra.shortcut.NAME", paramString2);
      localIntent.putExtra("android.intent.extra.shortcut.ICON", paramBitmap);
      localIntent.putExtra("duplicate", false);
      localIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
      // Sent as an ordered broadcast with no receiver permission, unlike the plain broadcast in
      // the other overload.
      paramContext.sendOrderedBroadcast(localIntent, null);
      return true;
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
    return false;
  }
}
