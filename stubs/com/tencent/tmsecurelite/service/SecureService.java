// Stands in for com.tencent.tmsecurelite.service.SecureService, the phone-manager app's service
// interface (no registry serves its SDK). The service is not available here, so nothing hands one
// out (see ConstantsTmsLite).
package com.tencent.tmsecurelite.service;

import android.os.Bundle;
import android.os.RemoteException;

public interface SecureService {

    int sendMessage(int command, Bundle request, Bundle reply) throws RemoteException;
}
