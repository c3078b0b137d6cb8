/*
 * Binder interface for three lifecycle notices from the accessibility click service (connected,
 * unbound, destroyed), in the standard AIDL layout. Stub is the receiving side: a subclass
 * implements the three methods, and onTransact sends each incoming transaction code to the
 * matching method. asInterface gives a caller either the local Stub or a Proxy that writes each
 * call into a Parcel and sends it through transact. Both sides must agree on DESCRIPTOR and on the
 * three TRANSACTION codes, which run in declaration order from FIRST_CALL_TRANSACTION.
 */
package com.tencent.belnonor.apps.accessibilityclick.aidl;

public interface IAccessibilityCallBack extends android.os.IInterface {
    /**
     * 无障碍点击服务初始化
     *
     * @throws android.os.RemoteException
     */
    public void onServiceConnected() throws android.os.RemoteException;

    /**
     * 无障碍点击服务卸载
     *
     * @throws android.os.RemoteException
     */
    public void onServiceUnbind() throws android.os.RemoteException;


    /**
     * 无障碍点击服务销毁
     *
     * @throws android.os.RemoteException
     */
    public void onServiceDestroyed() throws android.os.RemoteException;


    /**
     * Extend this in the process that receives the notices; the instance is its own Binder, so
     * asBinder returns this.
     */
    public abstract static class Stub extends android.os.Binder implements com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack {
        private static final java.lang.String DESCRIPTOR = "com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it and asInterface can skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack interface,
         * generating a proxy if needed.
         */
        public static com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the Stub itself and calls are direct. Across
            // processes it returns null, and a Proxy wraps the remote binder instead.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack))) {
                return ((com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack) iin);
            }
            return new com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the system's descriptor query; no interface token is checked for this
                // code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onServiceConnected: {
                    // Checks the token that Proxy wrote with writeInterfaceToken; a mismatch
                    // throws, so a call for another interface never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    this.onServiceConnected();
                    // Writes a normal status into the reply, which Proxy's readException reads
                    // back.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceUnbind: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onServiceUnbind();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceDestroyed: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onServiceDestroyed();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes that are not listed fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack {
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
            public void onServiceConnected() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call: the caller waits until the remote
                    // onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_onServiceConnected, _data, _reply, 0);
                    // Re-throws on this side any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServiceUnbind() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onServiceUnbind, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServiceDestroyed() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onServiceDestroyed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Both ends must keep these codes in this order; adding a method in between would shift
         * the codes that follow it.
         */
        static final int TRANSACTION_onServiceConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onServiceUnbind = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onServiceDestroyed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
