// Stand-in for com.tencent.ams.mosaic.PerReqViewModel of the ads mosaic engine (not served by any
// registry; name as the app uses it): keeps the native library configurations handed to the
// engine; the stand-in engine loads no library.
package com.tencent.ams.mosaic;

import android.content.Context;

import com.tencent.ams.mosaic.load.HeadBindable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PerReqViewModel {

    private static final PerReqViewModel INSTANCE = new PerReqViewModel();

    private volatile boolean useNewSoLoader;
    private volatile List<HeadBindable> soConfigs = Collections.emptyList();

    public static PerReqViewModel getInstance() {
        return INSTANCE;
    }

    public void setUseNewSoLoader(boolean useNewSoLoader) {
        this.useNewSoLoader = useNewSoLoader;
    }

    public void updateSoConfigs(Context context, List<HeadBindable> configs) {
        soConfigs = configs == null ? Collections.<HeadBindable>emptyList() : new ArrayList<>(configs);
    }
}
