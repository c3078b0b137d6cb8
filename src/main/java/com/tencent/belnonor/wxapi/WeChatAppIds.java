/*
 * Returns one fixed WeChat app ID when ConfigFacade.isGooglePlay() is true and another otherwise.
 */
package com.tencent.belnonor.wxapi;

import app.device.ConfigFacade;

/**
 * WeChat 适配类 ids
 *
 */
public class WeChatAppIds {
    public static String getAppId() {
        if (ConfigFacade.isGooglePlay()) {
            return "wx63d0d5fd8601508d";
        } else {
            return "wx8cb575a962ee070f";
        }

    }
}
