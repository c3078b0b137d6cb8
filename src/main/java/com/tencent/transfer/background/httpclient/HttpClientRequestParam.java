/*
 * Carries one queued request from HttpClientBackClient to HttpClientBackServer: the protocol type
 * code, the target url and the HttpPackage to post.
 */
package com.tencent.transfer.background.httpclient;

import com.qq.taf.jce.PrileLia;

class HttpClientRequestParam {
    int type;
    String url;
    PrileLia struct;

    HttpClientRequestParam(int type, String url, PrileLia struct) {
        this.type = type;
        this.url = url;
        this.struct = struct;
    }
}
