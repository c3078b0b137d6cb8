/*
 * Receives ShareContactMerge calls over Binder. Each of codes 1 to 3 checks the descriptor token
 * and turns the single binder argument into a ShareCallback via ShareCallbackStub.asInterface. It
 * then calls register, unregister or merge on the subclass and writes the no-exception marker.
 */
package com.tencent.qqpimlite.mergecontact;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.qqpimlite.commom.ShareCallbackStub;

public abstract class ShareContactMergeStub extends Binder implements ShareContactMerge  {

    public ShareContactMergeStub() {
        // Registers this object under the descriptor so that same-process lookups by that string
        // return it.
        this.attachInterface(this, "com.tencent.qqpimlite.mergecontact.IShareContactMerge");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Returns the descriptor without a token check.
            case 1598968902: {
                reply.writeString("com.tencent.qqpimlite.mergecontact.IShareContactMerge");
                return true;
            }

            case 1: {
                data.enforceInterface("com.tencent.qqpimlite.mergecontact.IShareContactMerge");
                ShareCallback _arg0;
                // A null binder reaches the method as a null callback.
                _arg0 = ShareCallbackStub.asInterface(data.readStrongBinder());
                this.register(_arg0);
                reply.writeNoException();
                return true;
            }

            case 2: {
                data.enforceInterface("com.tencent.qqpimlite.mergecontact.IShareContactMerge");
                ShareCallback _arg0;
                _arg0 = ShareCallbackStub.asInterface(data.readStrongBinder());
                this.unregister(_arg0);
                reply.writeNoException();
                return true;
            }
            
            case 3: {
                data.enforceInterface("com.tencent.qqpimlite.mergecontact.IShareContactMerge");
                ShareCallback _arg0;
                _arg0 = ShareCallbackStub.asInterface(data.readStrongBinder());
                this.merge(_arg0);
                reply.writeNoException();
                return true;
            }
        }
        // Other codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
