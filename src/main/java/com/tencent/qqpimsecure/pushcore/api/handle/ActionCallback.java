/*
 * Callback told of an action through two integer codes and its PushData.
 */
package com.tencent.qqpimsecure.pushcore.api.handle;

public abstract interface ActionCallback
{
  public abstract void onAction(int paramInt1, int paramInt2, PushData paramPushData);
}
