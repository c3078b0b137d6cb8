/*
 * Keeps one shared, lazily created counter that callers raise and lower; all reads and changes
 * lock on the class, so updates from different threads are not lost.
 */
package com.tencent.belnonor.common.webview;

/**
 * 控制Webview计数
 */
public class WebViewCounter {
    private static volatile WebViewCounter instance = null;
    /**
     * Has no bounds: a decrement without a matching increment makes it negative.
     */
    private int count = 0;

    private WebViewCounter() {

    }

    public static WebViewCounter getInstance() {
        if (instance == null) {
            synchronized (WebViewCounter.class) {
                if (instance == null) {
                    instance = new WebViewCounter();
                }
            }
        }
        return instance;
    }

    /**
     * 增加计数
     */
    public void increment() {
        synchronized (WebViewCounter.class) {
            this.count++;
        }
    }

    /**
     * 减少计数
     */
    public void decrement() {
        synchronized (WebViewCounter.class) {
            this.count--;
        }
    }

    public int getCount() {
        synchronized (WebViewCounter.class) {
            return this.count;
        }
    }

}
