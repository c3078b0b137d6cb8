// Stands in for com.tencent.tmsecurelite.base.TmsCallbackExStub of the phone-manager service SDK
// (no registry serves it): the callback the service answers a request through.
package com.tencent.tmsecurelite.base;

import android.os.Message;
import android.os.RemoteException;

public abstract class TmsCallbackExStub {

    public abstract void onCallback(Message msg) throws RemoteException;
}
