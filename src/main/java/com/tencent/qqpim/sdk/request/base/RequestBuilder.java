/*
 * Wraps a request object in a UniPacket addressed by servant name and function name. buildRequest
 * fills in the usual defaults, and buildRequestWithParams lets callers choose them.
 */
package com.tencent.qqpim.sdk.request.base;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;

/**
 * 请求
 */
public class RequestBuilder {

    protected String module = null;
    protected String action = null;

    private void setModuleAndAction(String module, String action) {
        this.module = module;
        this.action = action;
    }

    /**
     * Stores module and action in the protected fields before building, so subclasses can read
     * them afterwards. It then uses request id 1, UTF-8 encoding and the key "req".
     */
    protected UniPacket buildRequest(String module, String action, Object replyStruct) {
        setModuleAndAction(module, action);
        return buildRequestWithParams(this.module, this.action, replyStruct, 1, "UTF-8", "req");
    }

    /**
     * The version argument becomes the packet's request id, and the object passed as replyStruct
     * is put under key as the packet body.
     */
    protected UniPacket buildRequestWithParams(String module, String action, Object replyStruct,
            int version, String encoding, String key) {
        final UniPacket request = new UniPacket(true);

        ((UniAttribute) request).setEncodeName(encoding);
        request.setRequestId(version);
        request.setServantName(module);
        request.setFuncName(action);
        request.put(key, replyStruct);

        return request;
    }

}
