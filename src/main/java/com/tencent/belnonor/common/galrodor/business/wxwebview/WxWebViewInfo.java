/*
 * Holds one parsed web view push: its time range, page text, the three parts of the sixth tag, and
 * the filled config entry.
 */
package com.tencent.belnonor.common.galrodor.business.wxwebview;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class WxWebViewInfo {
    public long startTime;
    public long endTime;
    public String pageUrl;
    public String pageTitle;
    public String pageDesc;

    // tag field format: appName@@appId@@expireTime
    public String appName = "";
    public String appId = "";
    public Long expireTime = 0L;

    public GalroDorConfigEntry cloudObject;
}
