/*
 * Forwards each load start, success and failure event from the mosaic loader to the so-load
 * listener held in DKConfiguration, after logging it. Every callback reads the version from the
 * bindable through getVersion and passes the fixed engine value 1, along with the loader's name,
 * its status or reason, and the duration.
 */
package com.tencent.ams.dsdk.core.mosaic;

import com.tencent.ams.dsdk.core.DKConfiguration;
import com.tencent.ams.dsdk.fodder.SoConfigManager;
import com.tencent.ams.dsdk.utils.DLog;
import com.tencent.ams.mosaic.load.AutoDetectViewModel;
import com.tencent.ams.mosaic.load.HeadBindable;

public class DKMosaicSoLoaderExtendListener implements AutoDetectViewModel.LoadCallback {
    private static final String TAG = "DKMosaicSoLoaderExtendListener";

    @Override
    public void onLoadStart(String name, HeadBindable bindable) {
        String version = getVersion(bindable);
        DLog.i(TAG, "onLoadStart, key: " + name + ", version: " + version);
        // The listener is looked up on every event rather than stored, so one registered or
        // cleared later takes effect; when none is set, the event is only logged.
        SoConfigManager.OnSoLoadListener onSoLoadListener = DKConfiguration.getOnSoLoaderListener();
        if (onSoLoadListener != null) {
            onSoLoadListener.onLoadStart(name, 1, version);
        }
    }

    @Override
    public void onLoadSuccess(String name, HeadBindable bindable, int type, long costMs) {
        String version = getVersion(bindable);
        DLog.i(TAG, "onLoadSuccess, key: " + name + ", version: " + version + ", status: " + type + ", duration: " + costMs);
        SoConfigManager.OnSoLoadListener onSoLoadListener = DKConfiguration.getOnSoLoaderListener();
        if (onSoLoadListener != null) {
            onSoLoadListener.onLoadSuccess(name, 1, version, type, costMs);
        }
    }

    @Override
    public void onLoadFailure(String name, HeadBindable bindable, int reason, long costMs) {
        String version = getVersion(bindable);
        DLog.i(TAG, "onLoadFailure, key: " + name + ", version: " + version + ", reason: " + reason + ", duration: " + costMs);
        SoConfigManager.OnSoLoadListener onSoLoadListener = DKConfiguration.getOnSoLoaderListener();
        if (onSoLoadListener != null) {
            onSoLoadListener.onLoadFailure(name, 1, version, reason, costMs);
        }
    }

    private String getVersion(HeadBindable bindable) {
        // A null bindable gives an empty version, so the log line and listener call still run.
        if (bindable == null) {
            return "";
        }
        return bindable.version;
    }
}
