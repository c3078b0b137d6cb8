// Stand-in for com.tencent.ams.mosaic.load.AutoDetectViewModel of the ads mosaic engine (not served
// by any registry; name as the app uses it): the native library loader; only its callback type is
// used.
package com.tencent.ams.mosaic.load;

public class AutoDetectViewModel {

    public interface LoadCallback {
        void onLoadStart(String name, HeadBindable bindable);

        void onLoadSuccess(String name, HeadBindable bindable, int type, long costMs);

        void onLoadFailure(String name, HeadBindable bindable, int reason, long costMs);
    }
}
