// Stand-in for com.xiaomi.mipush.sdk.aidl.c_2 of the Xiaomi push SDK (not served by any registry;
// name as the app uses it): the binder callback that gets a scene push query's result.
package com.xiaomi.mipush.sdk.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface c_2 extends IInterface {

    /** Delivers the result and its data. */
    void a(int result, Bundle bundle) throws RemoteException;

    /** The local (service side) implementation. */
    abstract class b_2 extends Binder implements c_2 {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
