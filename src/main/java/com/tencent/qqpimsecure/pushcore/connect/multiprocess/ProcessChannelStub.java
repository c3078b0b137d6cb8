/*
 * Binder endpoint that runs requests arriving from another process. It checks the caller's uid,
 * copies the parameters, creates the named RemoteRequest class, and returns its result bundle.
 */
package com.tencent.qqpimsecure.pushcore.connect.multiprocess;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qqpimsecure.pushcore.ProcessChannel;
import com.tencent.qqpimsecure.pushcore.common.PushCore;

public class ProcessChannelStub extends ProcessChannel.Stub {
    public Bundle sendRequest(ProcessChannel channel, String name, Bundle parameters) throws RemoteException {
        try {
            Bundle result = null;

            int coreUid = PushCore.getUid();
            // When PushCore reports a positive uid, a caller with any other uid gets null. A uid
            // of zero or below turns the check off.
            if (coreUid > 0 && coreUid != getCallingUid()) {
                return result;
            }

            Bundle bundle = new Bundle();
            if (parameters != null) {
                // The Parcel round-trip re-reads the parameters with this class's loader.
                Parcel parcel = Parcel.obtain();
                parcel.writeBundle(parameters);
                parcel.setDataPosition(0);

                ClassLoader loader = getClass().getClassLoader();
                bundle.putAll(parcel.readBundle(loader));

                parcel.recycle();
            }

            // Only classes implementing RemoteRequest run, each through a new no-arg instance. Any
            // exception makes the call return null.
            Class<?> clazz = Class.forName(name, false, getClass().getClassLoader());
            if (!RemoteRequest.class.isAssignableFrom(clazz)) {
                return null;
            }
            RemoteRequest request = (RemoteRequest) clazz.newInstance();

            ChannelWrapper wrapper = new ChannelWrapper(channel);

            result = request.handle(wrapper, bundle);

            return result;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }
}
