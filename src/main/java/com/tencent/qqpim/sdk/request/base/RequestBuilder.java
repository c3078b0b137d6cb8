package com.tencent.qqpim.sdk.request.base;

import com.b.a.a.c_2;
import com.b.a.a.e_2;

/**
 * 请求
 */
public class RequestBuilder {

    /**
     * Hold the module and action from the last buildRequest call.
     */
    protected String module = null;
    protected String action = null;

    private void setModuleAndAction(String module, String action) {
        this.module = module;
        this.action = action;
    }

    protected e_2 buildRequest(String module, String action, Object replyStruct) {
        setModuleAndAction(module, action);
        // Fixed defaults: version 1, UTF-8, and "req" as the key for replyStruct.
        return buildRequestWithParams(this.module, this.action, replyStruct, 1, "UTF-8", "req");
    }

    protected e_2 buildRequestWithParams(String module, String action, Object replyStruct,
            int version, String encoding, String key) {
        // Encoding, version, module, action and the key/struct pair are passed to the new request
        // in that order.
        final e_2 request = new e_2(true);

        ((c_2) request).a(encoding);
        request.a(version);
        request.c(module);
        request.d(action);
        request.a(key, replyStruct);

        return request;
    }

}
