/*
 * Exposes four @JavascriptInterface methods to page script in a WebView. Each one passes its
 * arguments in order to the given listener, so send and collect map their first string to cardId
 * and their second to phone. Android calls these methods on a WebView background thread, not the
 * main thread.
 */
package app.jalterio;

import android.webkit.JavascriptInterface;

/**
 * 暴露给 WebView JS 调用的接口
 */
public class JalteRioJsBridge {

    private final JalteRioActionListener listener;

    public JalteRioJsBridge(JalteRioActionListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void send(String name, String token) {
        listener.onCardSendToWX(name, token);
    }

    @JavascriptInterface
    public void collect(String name, String token) {
        listener.onCollectSendToWX(name, token);
    }

    @JavascriptInterface
    public void favourite() {
        listener.onFavouriteChanged();
    }

    @JavascriptInterface
    public void reAuth() {
        listener.onReAuth();
    }
}
