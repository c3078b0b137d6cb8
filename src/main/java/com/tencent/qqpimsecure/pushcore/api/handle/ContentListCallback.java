/*
 * Callback handed the list of ContentInfoForPush entries once a content load finishes.
 */
package com.tencent.qqpimsecure.pushcore.api.handle;

import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;

import java.util.List;

public abstract interface ContentListCallback
{
  public abstract void onContentsLoaded(List<ContentInfoForPush> paramList);
}
