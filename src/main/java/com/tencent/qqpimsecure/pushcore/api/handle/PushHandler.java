/*
 * Push-handling contract on top of PushService: handle or dispatch a PushData, pass loaded content
 * lists to a callback, and register result callbacks under an integer key.
 */
package com.tencent.qqpimsecure.pushcore.api.handle;

import app.push.service.PushService;

public abstract interface PushHandler
  extends PushService
{
  public abstract void dispatch(int paramInt1, int paramInt2, PushData paramPushData);
  
  public abstract void handlePush(PushData paramPushData);
  
  public abstract void loadContents(ContentListCallback paramContentListCallback);
  
  public abstract void registerCallback(int paramInt, ResultCallback paramResultCallback);
}
