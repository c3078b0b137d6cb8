// Stand-in for com.qq.e.tg.nativ.VideoPreloadListener of the GDT ads SDK (not served by any
// registry).
package com.qq.e.tg.nativ;

public interface VideoPreloadListener {

    void onVideoCached();

    void onVideoCacheFailed(int errorCode, String errorMsg);
}
