/*
 * Binder interface for an event manager that may live in another process, following the standard
 * AIDL Stub and Proxy pattern. Stub is the receiving side: an implementation extends it, and
 * onTransact unpacks each incoming call by its code and invokes the matching method. asInterface
 * gives callers the object itself when the binder is local, or otherwise a Proxy2 that packs each
 * call into a Parcel and sends it through transact. The two sides must agree on the descriptor, on
 * each method's code and on the order in which values are written and read.
 */
package dralerex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEventManager extends IInterface {

    int getState() throws RemoteException;

    void setActive(boolean active) throws RemoteException;

    void flush() throws RemoteException;

    void clear() throws RemoteException;

    String getSessionId() throws RemoteException;

    void notifyExtraActive() throws RemoteException;

    public static abstract class Stub extends Binder implements IEventManager {
        /**
         * Proxies write this as the interface token and onTransact checks it with
         * enforceInterface, so changing it on one side only makes every call fail.
         */
        private static final String DESCRIPTOR = "com.tencent.ep.eventreporter.impl.IEventManager";
        /**
         * onTransact matches these codes as literal case labels, so renumbering one of them needs
         * the same change there.
         */
        static final int TRANSACTION_getSessionId = 1;
        static final int TRANSACTION_getState = 2;
        static final int TRANSACTION_setActive = 3;
        static final int TRANSACTION_notifyExtraActive = 4;
        static final int TRANSACTION_flush = 5;
        static final int TRANSACTION_clear = 6;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it and asInterface can skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IEventManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface storage = binder.queryLocalInterface(DESCRIPTOR);
                // A local match is returned as is, and its calls run directly without parcels;
                // otherwise each call to asInterface wraps the binder in a new Proxy2.
                return (storage != null && storage instanceof IEventManager) ? (IEventManager) storage : new Proxy2(binder);
            }
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface rejects a parcel whose token does not match DESCRIPTOR
                    // before any method runs; writeNoException marks the reply as successful so
                    // that the proxy's readException passes.
                    data.enforceInterface(DESCRIPTOR);
                    String sessionId = this.getSessionId();
                    reply.writeNoException();
                    reply.writeString(sessionId);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    int state = this.getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, and any non-zero value reads as true, which
                    // matches the proxy's 1 or 0.
                    this.setActive(0 != data.readInt());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    this.notifyExtraActive();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    this.flush();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    this.clear();
                    reply.writeNoException();
                    return true;
                // This code equals IBinder.INTERFACE_TRANSACTION, the platform's query for a
                // binder's descriptor, and it is answered without checking a token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the platform's other
                    // built-in codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side for a remote binder; it holds only the IBinder and keeps no state between
         * calls, so each method is one full round trip.
         */
        private static class Proxy2 implements IEventManager {
            private IBinder remote;

            Proxy2(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getSessionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                String value;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a synchronous call that waits for the reply, and
                    // readException rethrows any exception the remote side wrote before the result
                    // is read.
                    this.remote.transact(Stub.TRANSACTION_getSessionId, data, reply, 0);
                    reply.readException();
                    value = reply.readString();
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
                return value;
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                int value;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    value = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return value;
            }

            @Override
            public void setActive(boolean active) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as 1 or 0 to match onTransact's 0 != readInt check.
                    data.writeInt(active ? 1 : 0);
                    this.remote.transact(Stub.TRANSACTION_setActive, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void notifyExtraActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Void methods still wait for a reply so that readException can report a
                    // remote failure.
                    this.remote.transact(Stub.TRANSACTION_notifyExtraActive, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_flush, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clear() throws RemoteException {
                Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_clear, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
