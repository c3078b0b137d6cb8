package com.tencent.wscl.wsframework.services.sys.http;

import android.os.Message;

/**
 * Hears the outcome of an HttpService request: what 1 answered (obj the body) or 2 failed, arg2
 * the caller's request type.
 */
public interface HttpServiceListener {
    void httpServiceMsg(Message serviceMsg);
}
