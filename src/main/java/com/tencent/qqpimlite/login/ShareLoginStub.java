/*
 * Receives ShareLogin calls over Binder and dispatches them to a subclass. Each case checks the
 * descriptor token, reads arguments in a fixed order and converts any incoming binder into a
 * ShareCallback via ShareCallbackStub.asInterface. It then calls the matching method and writes
 * the no-exception marker, while unrecognised codes fall through to Binder. A caller must write
 * arguments in exactly the order each case reads them.
 */
package com.tencent.qqpimlite.login;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.qqpimlite.commom.ShareCallbackStub;

public abstract class ShareLoginStub extends Binder implements ShareLogin {
    /**
     * Attaching the descriptor lets a same-process lookup by that string get this object back.
     */
    public ShareLoginStub() {
        this.attachInterface(this, "com.tencent.qqpimlite.login.IShareLogin");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException 
    {
        switch (code) {
            // Returns the descriptor without checking a token.
            case 1598968902: {
                reply.writeString("com.tencent.qqpimlite.login.IShareLogin");
                return true;
            }

            case 1: {
                data.enforceInterface("com.tencent.qqpimlite.login.IShareLogin");
                ShareCallback _arg0;
                _arg0 = ShareCallbackStub.asInterface(data.readStrongBinder());
                this.register(_arg0);
                reply.writeNoException();
                return true;
            }

            // Expects an int account type, then the user name, then the token, then the callback
            // binder. A different write order misreads every following field.
            case 2: {
                data.enforceInterface("com.tencent.qqpimlite.login.IShareLogin");
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                ShareCallback _arg3;
                // A null binder gives a null callback, which is passed through unchanged.
                _arg3 = ShareCallbackStub.asInterface(data.readStrongBinder());
                this.login(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }

            case 3: {
                data.enforceInterface("com.tencent.qqpimlite.login.IShareLogin");
                ShareCallback _arg0;
                _arg0 = ShareCallbackStub.asInterface(data.readStrongBinder());
                this.unregister(_arg0);
                reply.writeNoException();
                return true;
            }
            
            // Code 4 reads user name, password and callback binder, the same layout that code 6
            // uses for loginWithAccount.
            case 4: {
                data.enforceInterface("com.tencent.qqpimlite.login.IShareLogin");
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                ShareCallback _arg2;
                _arg2 = ShareCallbackStub.asInterface(data.readStrongBinder());
                this.bindAccount(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            
            // Code 5 is refresh, not the fourth interface method, so client codes must follow this
            // switch.
            case 5: {
                data.enforceInterface("com.tencent.qqpimlite.login.IShareLogin");
                ShareCallback _arg0;
                _arg0 = ShareCallbackStub.asInterface(data.readStrongBinder());
                this.refresh(_arg0);
                reply.writeNoException();
                return true;
            }
            
            case 6: {
                data.enforceInterface("com.tencent.qqpimlite.login.IShareLogin");
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                ShareCallback _arg2;
                _arg2 = ShareCallbackStub.asInterface(data.readStrongBinder());
                this.loginWithAccount(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            
            // Code 7 passes only the callback to checkLogin.
            case 7: {
                data.enforceInterface("com.tencent.qqpimlite.login.IShareLogin");
                ShareCallback _arg0;
                _arg0 = ShareCallbackStub.asInterface(data.readStrongBinder());
                this.checkLogin(_arg0);
                reply.writeNoException();
                return true;
            }
        }
        // Any other code is left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
