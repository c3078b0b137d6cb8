/*
 * Callbacks a BannerView uses to fetch its banners, report clicks and page changes, and read VIP
 * state.
 */
package com.tencent.ep.vipui.api.banner;

import app.banner.BannerModel;

public interface BannerListener {
    int getPosition();

    void onBannerClick(int pos, BannerModel model);

    void onPageSelected(int pos);

    boolean isVip();

    /**
     * banner 展示来源，用于拉取数据和上报
     */
    int getSource();

}
