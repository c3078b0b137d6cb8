/*
 * Base class for a client listener that gives empty bodies to closeApConnectRespone and
 * senderAskToSendRespone. Subclasses then override only the other callbacks they need.
 */
package com.tencent.transfer.apps.http;

import com.tencent.transfer.background.httpclient.IConnectHttpClientListener;

import transferhttp.ReceiverEixtRequest;
import transferhttp.SenderAskToSendRespone;

public abstract class ReceiverHttpClientListener
  implements IConnectHttpClientListener
{
  @Override
  public void closeApConnectRespone(boolean success, ReceiverEixtRequest request)
  {
  }

  @Override
  public void senderAskToSendRespone(boolean success, SenderAskToSendRespone respone)
  {
  }
}
