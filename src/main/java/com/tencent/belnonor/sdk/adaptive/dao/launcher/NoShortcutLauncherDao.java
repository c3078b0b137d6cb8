/*
 * Reports that shortcuts cannot be created on this launcher and otherwise keeps all base-class
 * behaviour.
 */
package com.tencent.belnonor.sdk.adaptive.dao.launcher;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;

public class NoShortcutLauncherDao
  extends LauncherDao
{
  public NoShortcutLauncherDao(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public boolean canCreateShortcut()
  {
    return false;
  }
}
