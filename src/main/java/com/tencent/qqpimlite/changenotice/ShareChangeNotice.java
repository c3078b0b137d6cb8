/*
 * Declares a Binder interface for registering, unregistering and refreshing ShareCallback
 * listeners, with a nested Stub that receives the calls. Stub.onTransact checks the descriptor
 * token and turns the incoming binder into a ShareCallback via ShareCallbackStub.asInterface. It
 * then forwards to the method a subclass implements, with codes 1, 2 and 3 mapping to register,
 * unregister and refresh.
 */
package com.tencent.qqpimlite.changenotice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.qqpimlite.commom.ShareCallbackStub;

public interface ShareChangeNotice extends IInterface {

    public static abstract class Stub extends Binder implements ShareChangeNotice {

        /**
         * Attaching the descriptor lets a same-process lookup by that string get this object back.
         */
        public Stub() {
            attachInterface(this, "com.tencent.qqpimlite.changenotice.IShareChangeNotice");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers this code with the descriptor string alone, without a token check.
                case 1598968902: {
                    reply.writeString("com.tencent.qqpimlite.changenotice.IShareChangeNotice");
                    return true;
                }

                case 1: {
                    // Throws if the caller's token differs from the descriptor, before any
                    // argument is read.
                    data.enforceInterface("com.tencent.qqpimlite.changenotice.IShareChangeNotice");
                    ShareCallback _arg0;
                    // A null binder yields a null callback, which is passed on unchanged.
                    _arg0 = ShareCallbackStub.asInterface(data.readStrongBinder());
                    this.register(_arg0);
                    // Writes the no-exception marker that a calling proxy reads before any result.
                    reply.writeNoException();
                    return true;
                }

                case 2: {
                    data.enforceInterface("com.tencent.qqpimlite.changenotice.IShareChangeNotice");
                    ShareCallback _arg0;
                    _arg0 = ShareCallbackStub.asInterface(data.readStrongBinder());
                    this.unregister(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case 3: {
                    data.enforceInterface("com.tencent.qqpimlite.changenotice.IShareChangeNotice");
                    ShareCallback _arg0;
                    _arg0 = ShareCallbackStub.asInterface(data.readStrongBinder());
                    this.refresh(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    void register(ShareCallback cb) throws RemoteException;

    void unregister(ShareCallback cb) throws RemoteException;

    void refresh(ShareCallback cb) throws RemoteException;

}
