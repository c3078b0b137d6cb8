// Stand-in for com.tencent.ams.dsdk.core.mosaic.DKMosaicEngineHelper of the ads dynamic SDK (not
// served by any registry).
package com.tencent.ams.dsdk.core.mosaic;

import com.tencent.ams.dsdk.data.SoConfig;
import com.tencent.ams.mosaic.load.HeadBindable;

public class DKMosaicEngineHelper {

    private static final DKMosaicEngineHelper INSTANCE = new DKMosaicEngineHelper();

    public static DKMosaicEngineHelper getInstance() {
        return INSTANCE;
    }

    /** The mosaic engine's form of the native library configuration; null for null. */
    public HeadBindable toQuickJSSOConfig(SoConfig config) {
        if (config == null) {
            return null;
        }
        HeadBindable bindable = new HeadBindable();
        bindable.version = config.version;
        return bindable;
    }
}
