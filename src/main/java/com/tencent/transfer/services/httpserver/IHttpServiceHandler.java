/*
 * Adds no methods to HttpRequestHandler; it only gives this package its own handler type.
 */
package com.tencent.transfer.services.httpserver;

import org.apache.http.protocol.HttpRequestHandler;

interface IHttpServiceHandler extends HttpRequestHandler {

}
