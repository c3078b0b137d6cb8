package com.tencent.wscl.wsframework.services.sys.background;

/**
 * Told whether WsBackground.attach reached the background.
 */
public interface BackgroundAttachListener {
    void onBackgroundAttached(boolean attachSuccess);
}
