/*
 * Splash listener that extends the TG splash callbacks with setters through which the ad views
 * pass click targets: a view id, a jump URL, a click URL and the parsed config.
 */
package com.tencent.ep.splashAD.adpublic;

import com.qq.e.tg.splash.TGSplashAdListener;

/**
 * 开屏广告的监听器
 */
public interface SplashAdActionListener extends TGSplashAdListener {

    int getViewId();

    void setViewId(int viewId);

    void setViewConfig(AdViewConfig viewConfig);

    void setJumpUrl(String jumpUrl);

    void setDisplayViewId(int displayViewId);

    void setClickUrl(String url);
}
