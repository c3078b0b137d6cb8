/*
 * Base broadcast receiver whose onReceive runs the subclass's handleReceive inside a catch of
 * Throwable. Any failure goes to PushCore's crash handler with the message "broadcast receiver
 * failed" and does not escape.
 */
package com.tencent.qqpimsecure.pushcore.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseReceiver
  extends BroadcastReceiver
{
  public abstract void handleReceive(Context paramContext, Intent paramIntent);
  
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    try
    {
      handleReceive(paramContext, paramIntent);
      return;
    }
    catch (Throwable localThrowable)
    {
      PushCore.getCrashHandler().onCrash(new Thread(), localThrowable, "broadcast receiver failed", null);
    }
  }
}
