/*
 * Result listener: says whether it supports an integer code, and receives results carrying two
 * codes, or an error, with their PushData.
 */
package com.tencent.qqpimsecure.pushcore.api.handle;

public abstract interface ResultCallback
{
  public abstract boolean isSupported(int paramInt);
  
  public abstract void onError(PushData paramPushData);
  
  public abstract void onResult(int paramInt1, int paramInt2, PushData paramPushData);
}
