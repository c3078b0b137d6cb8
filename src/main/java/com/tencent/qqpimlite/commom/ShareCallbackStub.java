/*
 * Carries ShareCallback calls across Binder. asInterface gives a caller either a local
 * ShareCallback or a ShareCallbackProxy, which packs arguments into a Parcel and transacts.
 * onTransact on the receiving stub unpacks them in the same order and calls the subclass's
 * implementation. Both sides must agree on the token string, the codes 1 and 2, and the field
 * order.
 */
package com.tencent.qqpimlite.commom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class ShareCallbackStub extends Binder implements ShareCallback {
    /**
     * Returns null for a null binder. It returns a local ShareCallback when the binder reports one
     * for this descriptor, and otherwise wraps the binder in a proxy.
     */
    public static ShareCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }

        IInterface iin = obj.queryLocalInterface("com.tencent.qqpimlite.commom.IQQPimShareCallback");
        if (iin != null && iin instanceof ShareCallback) {
            return ((ShareCallback) iin);
        } else {
            return new ShareCallbackProxy(obj);
        }
    }

    static private class ShareCallbackProxy implements ShareCallback {

        /**
         * The remote binder every call is transacted on; asBinder also returns it.
         */
        private IBinder remote;

        ShareCallbackProxy(IBinder rem) {
            remote = rem;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onResultGot(int entityid, DataEntity entity) throws RemoteException {
            // Both parcels are recycled in finally, so they go back to the pool even when transact
            // throws.
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.tencent.qqpimlite.commom.IQQPimShareCallback");
                _data.writeInt(entityid);
                // The 1/0 flag tells the receiver whether an entity follows, which lets null cross
                // the wire.
                if (entity != null) {
                    _data.writeInt(1);
                    entity.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                remote.transact(1, _data, _reply, 0);
                // Rethrows an exception that the remote side wrote into the reply.
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }
        
        @Override
        public void notifyEntities(int entityid, List<DataEntity> entities) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.tencent.qqpimlite.commom.IQQPimShareCallback");
                _data.writeInt(entityid);
                _data.writeTypedList(entities);
                remote.transact(2, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Answers with the descriptor alone, with no token check.
            case 1598968902: {
                reply.writeString("com.tencent.qqpimlite.commom.IQQPimShareCallback");
                return true;
            }

            case 1: {
                data.enforceInterface("com.tencent.qqpimlite.commom.IQQPimShareCallback");
                int _arg0 = data.readInt();
                DataEntity _arg1;
                // Mirrors the proxy's presence flag. A flagged entity whose JSON fails to parse
                // still arrives as null.
                if (0 != data.readInt()) {
                    _arg1 = DataEntity.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                this.onResultGot(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            
            case 2: {
                data.enforceInterface("com.tencent.qqpimlite.commom.IQQPimShareCallback");
                int _arg0 = data.readInt();
                List<DataEntity> _arg1 = data.createTypedArrayList(DataEntity.CREATOR);
                this.notifyEntities(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

}
