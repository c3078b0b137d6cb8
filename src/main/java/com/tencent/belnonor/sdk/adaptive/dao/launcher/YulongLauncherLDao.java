/*
 * Sends install-shortcut broadcasts and appends the launcher's compound-provider URI to the
 * shortcut URI list. The first overload uses a fixed action with an icon resource reference, and
 * the second uses a caller-supplied action with a bitmap icon. Both send plain broadcasts, and any
 * throwable is printed and turned into false. A true result only means the broadcast was sent.
 */
package com.tencent.belnonor.sdk.adaptive.dao.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;

import java.util.ArrayList;
import java.util.List;

import com.tencent.wscl.wslib.platform.StringUtil;

public class YulongLauncherLDao
  extends LauncherDao
{
  public YulongLauncherLDao(Context paramContext)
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
      // The class argument is not used; the shortcut is routed by the fixed action.
      Intent localShortcutIntent = buildShortcutIntent("com.tencent.belnonor.action.FROM_DOCTOR_SHORTCUT");
      Intent localIntent = new Intent();
      // The icon is sent as a resource reference in the caller's package for the launcher to load.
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
      // The null permission makes this a plain broadcast, unlike the ordered one some other
      // variants send.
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
  public List getShortcutUri(Context paramContext)
  {
    // A null base list is replaced so the URI can always be appended; otherwise the base list is
    // changed in place.
    List localList = super.getShortcutUri(paramContext);
    if (localList == null) {
      localList = new ArrayList();
    }
    localList.add("content://com.yulong.android.launcherL.compound/compound?notify=true");
    return localList;
  }
}
