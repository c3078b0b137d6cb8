/*
 * Wraps the background HTTP server, fetched from WsBackground as client 8197, so callers can set
 * it up and run it. Setters for the device name, confirm flag, transfer state and receiver limits
 * pass straight through. beginHttpServerListen runs init(port, address) and then start, the same
 * pair that the protected init and start expose one at a time. With no server, each call logs a
 * warning and returns. stop differs because it never retries the lookup, so it acts only on a
 * server already held.
 */
package com.tencent.transfer.apps.http;

import com.tencent.transfer.background.httpserver.IHttpServer;
import com.tencent.transfer.background.httpserver.IHttpServerListener;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

public class ConnectHttpServer
{
  protected static final String TAG = "ConnectHttpServer";
  /**
   * Volatile so a server fetched on one thread is seen by the others; stays null while the service
   * has none.
   */
  private volatile IHttpServer httpServer = null;

  public ConnectHttpServer()
  {
    this.httpServer = ((IHttpServer)((WsBackground)WsServiceContext.getService("WsBackground")).getClient(8197));
  }

  /**
   * Re-checks inside the class-wide lock so concurrent callers that both saw null do not both
   * fetch; may still return null.
   */
  private IHttpServer getBackgroundHttpServerApp()
  {
    if (this.httpServer == null)
    {
      synchronized (ConnectHttpServer.class)
      {
        if (this.httpServer == null)
          this.httpServer = ((IHttpServer)((WsBackground)WsServiceContext.getService("WsBackground")).getClient(8197));
      }
    }
    return this.httpServer;
  }

  public void setListener(IHttpServerListener listener)
  {
    this.httpServer = getBackgroundHttpServerApp();
    if (this.httpServer != null)
    {
      this.httpServer.setHttpServerListener(listener);
      return;
    }
    Logger.w("ConnectHttpServer", "setListener httpServer = null ");
  }

  public void setDeviceName(String deviceName)
  {
    this.httpServer = getBackgroundHttpServerApp();
    if (this.httpServer != null)
    {
      this.httpServer.setDeviceName(deviceName);
      return;
    }
    Logger.w("ConnectHttpServer", "setDeviceName httpServer = null ");
  }

  public void setIsNeedComfirm(boolean needConfirm)
  {
    this.httpServer = getBackgroundHttpServerApp();
    if (this.httpServer != null)
    {
      this.httpServer.setIsNeedComfirm(needConfirm);
      return;
    }
    Logger.w("ConnectHttpServer", "setIsNeedComfirm httpServer = null ");
  }

  /**
   * Both flags go to setIsTransfering unchanged, for example (true, false) or (true, true).
   */
  public void setTransfering(boolean transfering, boolean sending)
  {
    this.httpServer = getBackgroundHttpServerApp();
    if (this.httpServer != null)
    {
      this.httpServer.setIsTransfering(transfering, sending);
      return;
    }
    Logger.w("ConnectHttpServer", "setTransfering httpServer = null ");
  }

  /**
   * The enabled flag and maxNum are passed together; no range check is made on maxNum here.
   */
  public void setMaxReceiverNum(boolean enabled, int maxNum)
  {
    this.httpServer = getBackgroundHttpServerApp();
    if (this.httpServer != null)
    {
      this.httpServer.setMaxReceiverNum(enabled, maxNum);
      return;
    }
    Logger.w("ConnectHttpServer", "setMaxReceiverNum httpServer = null ");
  }

  public void setReceiverNum(int num)
  {
    this.httpServer = getBackgroundHttpServerApp();
    if (this.httpServer != null)
    {
      this.httpServer.setReceiverNum(num);
      return;
    }
    Logger.w("ConnectHttpServer", "setReceiverNum httpServer = null ");
  }

  protected void init(int port, String address)
  {
    this.httpServer = getBackgroundHttpServerApp();
    if (this.httpServer != null)
    {
      this.httpServer.init(port, address);
      return;
    }
    Logger.w("ConnectHttpServer", "init httpServer = null ");
  }

  protected void start()
  {
    this.httpServer = getBackgroundHttpServerApp();
    if (this.httpServer != null)
    {
      this.httpServer.start();
      return;
    }
    Logger.w("ConnectHttpServer", "start httpServer = null ");
  }

  /**
   * Runs init before start on the same server reference, logging just before start is called.
   */
  public void beginHttpServerListen(int port, String address)
  {
    this.httpServer = getBackgroundHttpServerApp();
    if (this.httpServer != null)
    {
      this.httpServer.init(port, address);
      Logger.i("ConnectHttpServer", "httpServer.start()");
      this.httpServer.start();
      return;
    }
    Logger.w("ConnectHttpServer", "beginHttpServerListen httpServer = null ");
  }

  /**
   * Reads the field directly without the lazy lookup, so if no server was ever obtained it only
   * logs and nothing is stopped.
   */
  public void stop()
  {
    if (this.httpServer != null)
    {
      Logger.v("ConnectHttpServer", "stop() httpServer != null");
      this.httpServer.stop();
      return;
    }
    Logger.v("ConnectHttpServer", "stop() httpServer = null");
  }
}
