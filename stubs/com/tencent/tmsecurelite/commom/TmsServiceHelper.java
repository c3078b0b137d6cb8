// Stands in for com.tencent.tmsecurelite.commom.TmsServiceHelper of the phone-manager service SDK
// (no registry serves it). The service is not available here: the bind intent names no installed
// component, so bindService answers false and no connection comes, and asInterface hands out
// none.
package com.tencent.tmsecurelite.commom;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.tmsecurelite.base.ITmsConnection;

public class TmsServiceHelper {

    static final ComponentName UNAVAILABLE_SERVICE =
            new ComponentName("com.tencent.tmsecurelite.unavailable", "com.tencent.tmsecurelite.unavailable.Service");

    public static Intent createBindIntent(int serviceType) {
        Intent intent = new Intent();
        intent.setComponent(UNAVAILABLE_SERVICE);
        intent.putExtra("service_type", serviceType);
        return intent;
    }

    public static ITmsConnection asInterface(IBinder binder) {
        return null;
    }
}
