// Stand-in for com.tencent.beacon.event.open.BeaconReport of the Beacon analytics SDK (not served
// by any registry): starting it sends nothing.
package com.tencent.beacon.event.open;

import android.content.Context;

public class BeaconReport {

    private static final BeaconReport INSTANCE = new BeaconReport();

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public void start(Context context, String appKey, BeaconConfig config) {
    }

    public void setCollectProcessInfo(boolean collect) {
    }
}
