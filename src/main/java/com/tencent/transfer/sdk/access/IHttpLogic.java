/*
 * HTTP service lifecycle: init with port, version name and dispatcher, then start and stop; also
 * AP control and observer.
 */
package com.tencent.transfer.sdk.access;

import com.tencent.transfer.services.httpserver.IHTTPRequestDispatcher;

public interface IHttpLogic {

    public void init(int port, String versionName, IHTTPRequestDispatcher hRequestHandler);

    public void start();

    public void stop();

    void openAP();

    void closeAP();

    public void setObserver(ILogicObsv obsv);

}
