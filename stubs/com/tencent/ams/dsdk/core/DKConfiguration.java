// Stand-in for com.tencent.ams.dsdk.core.DKConfiguration of the ads dynamic SDK (not served by any
// registry): the SDK-wide settings.
package com.tencent.ams.dsdk.core;

import com.tencent.ams.dsdk.fodder.SoConfigManager;

public class DKConfiguration {

    private static volatile SoConfigManager.OnSoLoadListener onSoLoadListener;
    private static volatile boolean useNewSoLoader;

    public static SoConfigManager.OnSoLoadListener getOnSoLoaderListener() {
        return onSoLoadListener;
    }

    public static void setOnSoLoaderListener(SoConfigManager.OnSoLoadListener listener) {
        onSoLoadListener = listener;
    }

    public static boolean isUseNewSoLoader() {
        return useNewSoLoader;
    }

    public static void setUseNewSoLoader(boolean value) {
        useNewSoLoader = value;
    }
}
