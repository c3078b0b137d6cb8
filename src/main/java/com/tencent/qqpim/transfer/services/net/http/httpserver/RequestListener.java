/*
 * Handles one incoming request, given a buffer through which the response is written.
 */
package com.tencent.qqpim.transfer.services.net.http.httpserver;

import java.io.IOException;

import org.apache.http.HttpException;

public interface RequestListener {
    void onRequest(ResponseBuffer c) throws HttpException, IOException;
}
