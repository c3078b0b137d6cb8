// Stand-in for com.xiaomi.mipush.sdk.aidl.d_2 of the Xiaomi push SDK (not served by any registry;
// name as the app uses it): the binder interface of a scene push service.
package com.xiaomi.mipush.sdk.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface d_2 extends IInterface {

    /** Queries push messages; the result goes to callback. */
    void a(Bundle bundle, c_2 callback) throws RemoteException;

    /** Hands a push payload of the given type to the service. */
    void a(int type, String payload) throws RemoteException;

    /** The service's process id. */
    int e() throws RemoteException;

    /** Ends the process pid (the service's own when pid <= 0). */
    void b(int pid) throws RemoteException;

    /** Heartbeat. */
    void f() throws RemoteException;

    /** The local (service side) implementation. */
    abstract class b_2 extends Binder implements d_2 {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
