/*
 * Runs outgoing protocol requests on the background side. It takes a queued
 * HttpClientRequestParam, encrypts its package and posts it through the framework's HttpService.
 * It then forwards the service's result message back to HttpClientBackClient.
 */
package com.tencent.transfer.background.httpclient;

import android.os.Message;

import com.tencent.transfer.background.httpserver.HttpPackageUtil;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.http.HttpService;
import com.tencent.wscl.wsframework.services.sys.http.HttpServiceListener;

/**
 * @ClassName : HttpClientBackServer
 * @Description : 后台运行http client
 */
public class HttpClientBackServer extends BackgroundServer implements HttpServiceListener {
    private static final String TAG = "HttpClientBackServer";
    /**
     * Passed to every sendRequest call as the retry count.
     */
    private static final int RETRY_TIMES = 2;
    private HttpService httpService = null;

    HttpClientBackServer() {
        this.httpService = (HttpService) WsServiceContext.getService("WsHTTP");
    }

    /**
     * Expects msg.obj to be the HttpClientRequestParam queued by HttpClientBackClient.request. A
     * null obj is skipped, and any throwable, such as a failed cast, is only printed.
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            HttpClientRequestParam request = (HttpClientRequestParam) msg.obj;
            if (request != null) {
                LogUtil.d(TAG, "http req url " + request.url + " type is " + request.type);
                this.httpService.sendRequest(request.url, HttpPackageUtil.pack(request.struct), this, request.type, RETRY_TIMES);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void httpServiceMsg(Message serviceMsg) {
        LogUtil.d(TAG, "httpServiceMsg arg1 " + serviceMsg.arg1);
        // The client switches on arg1 for success or failure, so the service's what value is
        // copied there before forwarding.
        serviceMsg.arg1 = serviceMsg.what;
        sendToClient(serviceMsg);
    }
}
