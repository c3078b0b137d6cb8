/*
 * Dispatcher result: for DATA, data must hold a byte[].
 */
package com.tencent.transfer.services.httpserver;

public class ResponsePackage {
    public HttpDataTypeDef dataType;
    public Object data;
}
