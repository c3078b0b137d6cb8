// Stands in for com.tencent.tmsecurelite.commom.ConstantsTmsLite of the phone-manager service SDK
// (no registry serves it). The service is not available here: the intent names no installed
// component, so bindService answers false, and asInterface hands out no service.
package com.tencent.tmsecurelite.commom;

import android.content.Intent;
import android.os.IBinder;

import com.tencent.tmsecurelite.service.SecureService;

public class ConstantsTmsLite {

    public static Intent getIntent(int serviceType) {
        return TmsServiceHelper.createBindIntent(serviceType);
    }

    public static SecureService asInterface(IBinder binder) {
        return null;
    }
}
