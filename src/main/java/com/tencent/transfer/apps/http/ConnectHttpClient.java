/*
 * Wraps the background HTTP client so callers can send connection requests without handling its
 * lookup. The client is fetched from the WsBackground service as client 8198 in the constructor.
 * If that lookup gave null, each later call tries again through getBackgroundHttpClientApp. Every
 * public method follows the same path: it refreshes the field, forwards to the client if there is
 * one, and otherwise only logs an error, so a missing client never throws here.
 */
package com.tencent.transfer.apps.http;

import com.tencent.transfer.background.httpclient.IConnectHttpClientListener;
import com.tencent.transfer.background.httpclient.IHttpClient;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

import java.util.ArrayList;

import transferhttp.SdcardInfo;

public class ConnectHttpClient
{
  private static final String TAG = "ConnectHttpClient";
  /**
   * Volatile so a client stored by one thread is seen by others; stays null until the service
   * hands one out.
   */
  private volatile IHttpClient httpClient = null;

  public ConnectHttpClient()
  {
    this.httpClient = ((IHttpClient)((WsBackground)WsServiceContext.getService("WsBackground")).getClient(8198));
  }

  /**
   * Double-checked lookup: the outer test skips the lock once a client is held, and the inner test
   * keeps two threads that both saw null from both fetching. Returns null if the service still has
   * no client, which each caller checks.
   */
  private IHttpClient getBackgroundHttpClientApp()
  {
    if (this.httpClient == null)
    {
      synchronized (ConnectHttpClient.class)
      {
        if (this.httpClient == null)
          this.httpClient = ((IHttpClient)((WsBackground)WsServiceContext.getService("WsBackground")).getClient(8198));
      }
    }
    return this.httpClient;
  }

  /**
   * Without a client the listener is dropped and only an error is logged, so it must be set again
   * once a client exists.
   */
  public void setListener(IConnectHttpClientListener listener)
  {
    this.httpClient = getBackgroundHttpClientApp();
    if (this.httpClient != null)
    {
      this.httpClient.setListener(listener);
      return;
    }
    Logger.e("ConnectHttpClient", "setListener httpClient = null ");
  }

  public void setHttpUrl(String url)
  {
    this.httpClient = getBackgroundHttpClientApp();
    if (this.httpClient != null)
    {
      this.httpClient.setUrl(url);
      return;
    }
    Logger.e("ConnectHttpClient", "setHttpUrl httpClient = null ");
  }

  public void asReceiverInfoRequest(String deviceName, String ip, int port, SdcardInfo sdcardInfo, int extra)
  {
    // A null name or ip is only logged; the request is still forwarded with those null values.
    if ((deviceName == null) || (ip == null))
      Logger.e("ConnectHttpClient", "deviceName = " + deviceName + " ip = " + ip);
    this.httpClient = getBackgroundHttpClientApp();
    if (this.httpClient != null)
    {
      this.httpClient.asReceiverInfoRequest(deviceName, ip, port, sdcardInfo, extra);
      return;
    }
    Logger.e("ConnectHttpClient", "asReceiverInfoRequest httpClient = null ");
  }

  public void receiverExitRequest(String deviceName, String ip)
  {
    if ((deviceName == null) || (ip == null))
      Logger.e("ConnectHttpClient", "deviceName = " + deviceName + " ip = " + ip);
    this.httpClient = getBackgroundHttpClientApp();
    if (this.httpClient != null)
    {
      this.httpClient.receiverExitRequest(deviceName, ip);
      return;
    }
    Logger.e("ConnectHttpClient", "receiverExitRequest httpClient = null ");
  }

  /**
   * Only deviceName is checked; address, dataList and count go through as given, even when null.
   */
  public void senderAskToSendRequest(String deviceName, String address, ArrayList dataList, int count)
  {
    if (deviceName == null)
      Logger.e("ConnectHttpClient", "deviceName = null");
    this.httpClient = getBackgroundHttpClientApp();
    if (this.httpClient != null)
    {
      this.httpClient.senderAskToSendRequest(deviceName, address, dataList, count);
      return;
    }
    Logger.e("ConnectHttpClient", "senderAskToSendRequest httpClient = null ");
  }

  /**
   * Forwards to the client's optionalRequest; the option value is passed through unchanged.
   */
  public void opionalRequest(int option)
  {
    this.httpClient = getBackgroundHttpClientApp();
    if (this.httpClient != null)
    {
      this.httpClient.optionalRequest(option);
      return;
    }
    Logger.e("ConnectHttpClient", "opionalRequest httpClient = null ");
  }

  public void receiverIsAcceptRequest(boolean accept, String socketListenerIp, int port, int extra)
  {
    // A null listener ip is logged but still forwarded together with the accept flag, port and
    // extra.
    if (socketListenerIp == null)
      Logger.e("ConnectHttpClient", "socketListenerIp = null");
    this.httpClient = getBackgroundHttpClientApp();
    if (this.httpClient != null)
    {
      this.httpClient.receiverIsAcceptRequest(accept, socketListenerIp, port, extra);
      return;
    }
    Logger.e("ConnectHttpClient", "receiverIsAcceptRequest httpClient = null ");
  }

  /**
   * Same checks as receiverExitRequest, but forwards to the client's closeApConnectRequest
   * instead.
   */
  public void closeApConnectRequest(String deviceName, String ip)
  {
    if ((deviceName == null) || (ip == null))
      Logger.e("ConnectHttpClient", "deviceName = " + deviceName + " ip = " + ip);
    this.httpClient = getBackgroundHttpClientApp();
    if (this.httpClient != null)
    {
      this.httpClient.closeApConnectRequest(deviceName, ip);
      return;
    }
    Logger.e("ConnectHttpClient", "closeApConnectRequest httpClient = null ");
  }
}
