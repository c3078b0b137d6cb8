/*
 * Returns fixed integer channel ids. The primary and secondary ids switch to other constants when
 * ConfigFacade reports a test environment, while the default id never changes.
 */
package com.tencent.belnonor.apps.news.ui;

import app.device.ConfigFacade;

public class NewsChannelIds {
    public static int getPrimaryId() {
        int ch = 100000056;
        if(ConfigFacade.isTestEnvironment()) {
            ch = 100000063;
        }
        return ch;
    }
    public static int getSecondaryId() {
        int ch = 100000060;
        if(ConfigFacade.isTestEnvironment()) {
            ch = 100000097;
        }
        return ch;
    }
    public static int getDefaultId() {
        return 100001;
    }
}
