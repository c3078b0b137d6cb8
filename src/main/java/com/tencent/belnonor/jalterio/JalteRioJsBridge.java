/*
 * Exposes four methods to page JavaScript in a WebView and passes each call straight to the
 * callback. favourite maps to onDone and reAuth maps to onReAuth2. The calls run on a
 * WebView-owned thread, not the main thread.
 */
package com.tencent.belnonor.jalterio;

import android.webkit.JavascriptInterface;

public class JalteRioJsBridge {
    private final JalteRioJsCallback callback;

    public JalteRioJsBridge(JalteRioJsCallback cb) {
        this.callback = cb;
    }

    @JavascriptInterface
    public void send(String editPos, String openID) {
        this.callback.onSend(editPos, openID);
    }

    @JavascriptInterface
    public void collect(String editPos, String openID) {
        this.callback.onCollect(editPos, openID);
    }

    @JavascriptInterface
    public void favourite() {
        this.callback.onDone();
    }

    @JavascriptInterface
    public void reAuth() {
        this.callback.onReAuth2();
    }
}
