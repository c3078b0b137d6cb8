package com.tencent.qqpim.service.background.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which BelnoNorDownloadService reports download events to the process
 * that registered it. notice is one-way, so the service never waits for the client.
 */
public interface IDownloadServiceCallback extends IInterface {

    void notice(LDownloadMsgParcelable msg) throws RemoteException;

    /**
     * Base class for the receiving side, with the proxy used when the binder lives in another
     * process. The stub and the proxy must agree on the transaction code and the argument order.
     */
    abstract class Stub extends Binder implements IDownloadServiceCallback {

        private static final String DESCRIPTOR = "com.tencent.qqpim.service.background.aidl.IDownloadServiceCallback";

        static final int TRANSACTION_notice = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder is in this process, otherwise a proxy; null for null.
         */
        public static IDownloadServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadServiceCallback) {
                return (IDownloadServiceCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notice: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 marks a null message.
                    LDownloadMsgParcelable msg = data.readInt() != 0
                            ? LDownloadMsgParcelable.CREATOR.createFromParcel(data) : null;
                    notice(msg);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDownloadServiceCallback {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notice(LDownloadMsgParcelable msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (msg != null) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_notice, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
