/*
 * Binder interface with one call, report(boolean, Bundle) returning a Bundle. Stub is the
 * receiving side: onTransact unpacks a parcel and calls the subclass's report. Proxy is the
 * calling side: it packs the arguments, transacts, and unpacks the reply. asInterface returns the
 * local object when one is registered under the descriptor, and otherwise wraps the binder in a
 * Proxy. Both sides must use the same parcel order. The request holds the interface token, the
 * boolean as an int, then a presence int followed by the bundle; the reply holds the exception
 * header, then a presence int followed by the bundle.
 */
package com.tencent.belnonor.apps.birthdayremind.aidl;

public interface IBirthdayCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    static abstract class Stub extends android.os.Binder implements com.tencent.belnonor.apps.birthdayremind.aidl.IBirthdayCallback {
        private static final java.lang.String DESCRIPTOR = "com.tencent.belnonor.apps.birthdayremind.aidl.IBirthdayCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object directly, so same-process callers skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tencent.belnonor.apps.birthdayremind.aidl.IBirthdayCallback interface,
         * generating a proxy if needed.
         */
        public static com.tencent.belnonor.apps.birthdayremind.aidl.IBirthdayCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null match means the stub lives in this process; otherwise the binder is
            // remote and is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.tencent.belnonor.apps.birthdayremind.aidl.IBirthdayCallback))) {
                return ((com.tencent.belnonor.apps.birthdayremind.aidl.IBirthdayCallback) iin);
            }
            return new com.tencent.belnonor.apps.birthdayremind.aidl.IBirthdayCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Proxy.report sends this same code, and onTransact dispatches on it.
         */
        static final int TRANSACTION_report = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers a descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_report: {
                    // enforceInterface checks the token that Proxy wrote with writeInterfaceToken;
                    // the reads below must follow Proxy's write order exactly.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The boolean travels as an int: 0 is false and any other value is true.
                    _arg0 = (0 != data.readInt());

                    android.os.Bundle _arg1;
                    // A presence int of 0 means the caller passed a null Bundle, and no bundle
                    // data follows.
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    android.os.Bundle _result = this.report(_arg0, _arg1);
                    // writeNoException comes before the result so that Proxy's readException finds
                    // the header it expects.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.tencent.belnonor.apps.birthdayremind.aidl.IBirthdayCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public android.os.Bundle report(boolean isEnable, android.os.Bundle in) throws android.os.RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((isEnable) ? (1) : (0)));
                    if ((in != null)) {
                        _data.writeInt(1);
                        in.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A flags value of 0 makes this a two-way call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_report, _data, _reply, 0);
                    // readException rethrows here any exception the remote side wrote into the
                    // reply.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public android.os.Bundle report(boolean isEnable, android.os.Bundle in) throws android.os.RemoteException;
}
