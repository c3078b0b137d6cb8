// Stands in for com.tencent.tmsecurelite.base.ITmsConnection, the client side of the phone-manager
// app's service (no registry serves its SDK). The service is not available here: the helpers never
// hand out a connection (see TmsServiceHelper), so nothing implements this.
package com.tencent.tmsecurelite.base;

import android.os.Bundle;
import android.os.RemoteException;

public interface ITmsConnection {

    int sendTmsRequest(int command, Bundle request, Bundle reply) throws RemoteException;

    int sendTmsCallback(int command, Bundle request, TmsCallbackExStub callback) throws RemoteException;
}
