/*
 * Base class for a client listener that ignores the as-receiver info, receiver exit and receiver
 * accept responses. Subclasses handle the remaining callbacks.
 */
package com.tencent.transfer.apps.http;

import com.tencent.transfer.background.httpclient.IConnectHttpClientListener;

import transferhttp.AsReceiverInfoRespone;

public abstract class SenderHttpClientListener
  implements IConnectHttpClientListener
{
  @Override
  public void asReceiverInfoRespone(boolean success, AsReceiverInfoRespone respone)
  {
  }

  @Override
  public void receiverExitRespone(boolean success)
  {
  }

  @Override
  public void receiverIsAcceptRespone(boolean success)
  {
  }
}
