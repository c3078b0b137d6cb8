package com.tencent.qqpimlite.autobackup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.qqpimlite.commom.ShareCallbackStub;

/**
 * Binder interface of the auto-backup service (service type 7): a partner app asks whether auto
 * backup is on, asks to open it (the app shows its confirm page) or turns it off.
 */
public interface IShareAutoBackup extends IInterface {

    String DESCRIPTOR = "com.tencent.qqpimlite.autobackup.IShareAutoBackup";

    int TRANSACTION_queryAutoBackup = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_reqOpen = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_reqClose = IBinder.FIRST_CALL_TRANSACTION + 2;

    void queryAutoBackup(ShareCallback cb) throws RemoteException;

    void reqOpen(int loginChannel, String account, String token, long timeStamp) throws RemoteException;

    void reqClose(ShareCallback cb) throws RemoteException;

    public static abstract class Stub extends Binder implements IShareAutoBackup {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local stub for a binder of this process, else a proxy that calls across. */
        public static IShareAutoBackup asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IShareAutoBackup) {
                return (IShareAutoBackup) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_queryAutoBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    this.queryAutoBackup(ShareCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reqOpen: {
                    data.enforceInterface(DESCRIPTOR);
                    int loginChannel = data.readInt();
                    String account = data.readString();
                    String token = data.readString();
                    long timeStamp = data.readLong();
                    this.reqOpen(loginChannel, account, token, timeStamp);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reqClose: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reqClose(ShareCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** Caller side: writes the token and the arguments in the order onTransact reads them. */
        private static class Proxy implements IShareAutoBackup {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void queryAutoBackup(ShareCallback cb) throws RemoteException {
                callWithCallback(TRANSACTION_queryAutoBackup, cb);
            }

            @Override
            public void reqOpen(int loginChannel, String account, String token, long timeStamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(loginChannel);
                    data.writeString(account);
                    data.writeString(token);
                    data.writeLong(timeStamp);
                    remote.transact(TRANSACTION_reqOpen, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reqClose(ShareCallback cb) throws RemoteException {
                callWithCallback(TRANSACTION_reqClose, cb);
            }

            private void callWithCallback(int code, ShareCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
