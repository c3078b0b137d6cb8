/*
 * Result of start: the outcome code, SUCC by default, and the port that was tried.
 */
package com.tencent.transfer.services.httpserver;

public class HttpServerStatus {
    public IHttpServerProvider.HTTP_STATUS_CODE status = IHttpServerProvider.HTTP_STATUS_CODE.SUCC;
    public int port;
}
