package com.tencent.transfer.background.httpclient;

import com.c.b.a.h_2;

/**
 * One queued request: its packet type, the target URL and the package to send.
 */
class HttpClientRequestParam {
    int type;
    String url;
    h_2 struct;

    HttpClientRequestParam(int type, String url, h_2 struct) {
        this.type = type;
        this.url = url;
        this.struct = struct;
    }
}
