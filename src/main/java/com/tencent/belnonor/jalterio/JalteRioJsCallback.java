package com.tencent.belnonor.jalterio;

/**
 * Receives the calls JalteRioJsBridge forwards from page script.
 */
public interface JalteRioJsCallback {
    void onDone();

    void onCollect(String editPos, String openId);

    void onReAuth2();

    void onSend(String editPos, String openId);
}
