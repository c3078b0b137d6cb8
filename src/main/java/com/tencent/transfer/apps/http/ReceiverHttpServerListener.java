/*
 * Base class for a server listener that ignores four requests by giving them empty bodies:
 * as-receiver info, its rejection, receiver exit and receiver accept. Subclasses override only the
 * callbacks they care about.
 */
package com.tencent.transfer.apps.http;

import com.tencent.transfer.background.httpserver.IHttpServerListener;

import transferhttp.AsReceiverInfoRequest;
import transferhttp.ReceiverEixtRequest;
import transferhttp.ReceiverIsAcceptRequest;

public abstract class ReceiverHttpServerListener
  implements IHttpServerListener
{
  @Override
  public void asReceiverInfoRequest(AsReceiverInfoRequest request)
  {
  }

  @Override
  public void asReceiverInfoRequestReject(AsReceiverInfoRequest request)
  {
  }

  @Override
  public void receiverExitRequest(ReceiverEixtRequest request)
  {
  }

  @Override
  public void receiverIsAcceptRequest(ReceiverIsAcceptRequest request)
  {
  }
}
