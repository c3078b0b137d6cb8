/*
 * Callback that DynamicLoader invokes once with the load result code, 0 meaning success.
 */
package com.tencent.tmf.push.impl.dynamic;

public interface DynamicReadyListener {
    void onReady(int result);
}
