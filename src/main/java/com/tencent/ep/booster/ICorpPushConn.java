package com.tencent.ep.booster;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface over which partner apps hand pushes to PushLeagueService. call gets the caller's
 * package name and a bundle with the JCE bytes of the push list, and returns a result code.
 */
public interface ICorpPushConn extends IInterface {

    int call(String packageName, Bundle data) throws RemoteException;

    public static abstract class Stub extends Binder implements ICorpPushConn {
        /**
         * Written by the caller with writeInterfaceToken and checked by enforceInterface.
         */
        private static final String DESCRIPTOR = "com.tencent.ep.booster.ICorpPushConn";
        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_call: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // A flag int of 0 stands for a null bundle, as the AIDL parcel layout writes it.
                    Bundle bundle = null;
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    int result = this.call(packageName, bundle);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
