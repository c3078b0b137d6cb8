/*
 * Keeps the base-class behaviour but appends one launcher workspace content URI to the shortcut
 * URI list. The list is created when the base returns null, so callers always get a list that
 * contains this URI.
 */
package com.tencent.belnonor.sdk.adaptive.dao.launcher;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;

import java.util.ArrayList;
import java.util.List;

public class YulongLauncher3Dao
  extends LauncherDao
{
  public YulongLauncher3Dao(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public List getShortcutUri(Context paramContext)
  {
    List localList = super.getShortcutUri(paramContext);
    if (localList == null) {
      localList = new ArrayList();
    }
    localList.add("content://com.yulong.android.launcher3.compound/compoundworkspace?notify=true");
    return localList;
  }
}
