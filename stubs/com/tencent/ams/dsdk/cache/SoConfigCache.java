// Stand-in for com.tencent.ams.dsdk.cache.SoConfigCache of the ads dynamic SDK (not served by any
// registry): the cached native library configurations; the stand-in downloads none, so it holds
// none.
package com.tencent.ams.dsdk.cache;

import com.tencent.ams.dsdk.data.SoConfig;

public class SoConfigCache {

    private static final SoConfigCache INSTANCE = new SoConfigCache();

    public static SoConfigCache getInstance() {
        return INSTANCE;
    }

    /** The cached configuration of the engine type; null, as none is cached. */
    public SoConfig getSoConfig(int engineType) {
        return null;
    }
}
