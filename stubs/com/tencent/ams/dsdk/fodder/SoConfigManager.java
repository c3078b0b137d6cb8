// Stand-in for com.tencent.ams.dsdk.fodder.SoConfigManager of the ads dynamic SDK (not served by
// any registry); only its listener types are used.
package com.tencent.ams.dsdk.fodder;

import com.tencent.ams.dsdk.data.SoConfig;

import java.util.List;

public class SoConfigManager {

    /** Told when new native library configurations arrive. */
    public interface OnSoConfigUpdateListener {
        void onUpdated(List<SoConfig> configs);
    }

    /** Told how loading an engine's native library goes. */
    public interface OnSoLoadListener {
        void onLoadStart(String name, int engineType, String version);

        void onLoadSuccess(String name, int engineType, String version, int status, long costMs);

        void onLoadFailure(String name, int engineType, String version, int reason, long costMs);
    }
}
