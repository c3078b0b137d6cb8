/*
 * Receiving side of IShareSecure. This Binder subclass unpacks each incoming transaction and
 * forwards it to the matching abstract method, which a subclass implements. The sender writes the
 * interface token, then the arguments in declaration order, then the callback binder. The stub
 * reads them back in that same order and writes a reply that carries no exception.
 */
package com.tencent.qqpimlite.secure;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallbackStub;

public abstract class ShareSecureStub extends Binder implements IShareSecure {
	/**
	 * These are the transaction codes, and a sender must use the same number for each call. Codes
	 * not listed here fall through to Binder's default handling.
	 */
	static final int TRANSACTION_START_SHARE = 1;
	static final int TRANSACTION_START_SHARE_BY_NAME = 2;
	static final int TRANSACTION_CANCEL_SHARE_BY_NAME = 3;
	static final int TRANSACTION_START_SHARE_WITH_DETAILS = 4;
	static final int TRANSACTION_CANCEL_SHARE_WITH_DETAILS = 5;

	@Override
	public IBinder asBinder() {
		return this;
	}
	
	public ShareSecureStub() {
        // Registering this object under the descriptor lets queryLocalInterface in the same
        // process return it directly instead of a proxy.
        attachInterface(this, "com.tencent.qqpimlite.secure.IShareSecure");
    }
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean result = true;
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("com.tencent.qqpimlite.secure.IShareSecure");
			result = true;
			break;
		case TRANSACTION_START_SHARE:
			// If the sender's interface token differs from this descriptor, enforceInterface
			// throws a SecurityException before any argument is read.
			data.enforceInterface("com.tencent.qqpimlite.secure.IShareSecure");
			this.startShare(data.readInt(), ShareCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			result = true;
			break;
		case TRANSACTION_START_SHARE_BY_NAME:
			data.enforceInterface("com.tencent.qqpimlite.secure.IShareSecure");
			this.startShareByName(data.readInt(), data.readString(), ShareCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			result = true;
			break;
		case TRANSACTION_CANCEL_SHARE_BY_NAME:
			data.enforceInterface("com.tencent.qqpimlite.secure.IShareSecure");
			this.cancelShareByName(data.readInt(), data.readString(), ShareCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			result = true;
			break;
		case TRANSACTION_START_SHARE_WITH_DETAILS:
			data.enforceInterface("com.tencent.qqpimlite.secure.IShareSecure");
			// Arguments are read as what, service, type, packageName, soFile, then the callback.
			// Reading one out of place would shift every later value.
			this.startShareWithDetails(
					data.readInt(),
					data.readString(),
					data.readInt(),
					data.readString(),
					data.readString(),
					ShareCallbackStub
							.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			result = true;
			break;
		case TRANSACTION_CANCEL_SHARE_WITH_DETAILS:
			data.enforceInterface("com.tencent.qqpimlite.secure.IShareSecure");
			this.cancelShareWithDetails(
					data.readInt(),
					data.readString(),
					data.readInt(),
					data.readString(),
					data.readString(),
					ShareCallbackStub
							.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			result = true;
			break;
       default:   
            result = super.onTransact(code, data, reply, flags);
		}
		return result;
	}
	

}
