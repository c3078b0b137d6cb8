/*
 * Base class for a server listener that ignores close-AP and ask-to-send requests. Subclasses
 * override what they need.
 */
package com.tencent.transfer.apps.http;

import com.tencent.transfer.background.httpserver.IHttpServerListener;

import transferhttp.CloseApConnectRequest;
import transferhttp.SenderAskToSendRequest;

public abstract class SenderHttpServerListener
  implements IHttpServerListener
{
  @Override
  public void closeApConnectRequest(CloseApConnectRequest request)
  {
  }

  @Override
  public void senderAskToSendRequest(SenderAskToSendRequest request)
  {
  }
}
