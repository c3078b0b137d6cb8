/*
 * Picks the WeChat app id and mini-program type by build environment: release builds get the
 * release id and type 0, all other builds get the preview id and type 2.
 */
package com.tencent.belnonor.file.ui.local;

import app.device.ConfigFacade;

public class WechatAppConfig {
    public static String getAppId() {
        if (ConfigFacade.isReleaseEnv()) {
            return "WX_APP_ID_RELEASE";
        } else {
            return "WX_APP_ID_PREVIEW";
        }
    }

    // 0: 正式版，2: 体验版
    public static int getMiniProgramType() {
        if (ConfigFacade.isReleaseEnv()) {
            return 0;
        } else {
            return 2;
        }
    }
}
