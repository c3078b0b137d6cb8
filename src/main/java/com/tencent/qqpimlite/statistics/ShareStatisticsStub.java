/*
 * Binder plumbing for the statistics interface: a service subclasses this stub and implements the
 * three queries, while a client calls asInterface on the binder it receives. In the service's own
 * process asInterface returns the stub itself, so calls are plain method calls. In any other
 * process it wraps the binder in Proxy, which packs the callback into a Parcel and sends it under
 * a numbered transaction code; onTransact unpacks it and calls the implementation. Proxy and
 * onTransact must agree on codes, descriptor and argument order.
 */
package com.tencent.qqpimlite.statistics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.qqpimlite.commom.ShareCallbackStub;

public abstract class ShareStatisticsStub extends Binder implements IShareStatistics {

	private static final String DESCRIPTOR = "com.tencent.qqpimlite.statistics.IShareStatistics";
	/**
	 * Codes are assigned by position from FIRST_CALL_TRANSACTION, and Proxy sends and onTransact
	 * dispatches on the same constants, so renumbering breaks any client built with the old
	 * values.
	 */
	static final int TRANSACTION_getLocalContactNum = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_getNetContactNum = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_getContactChange = IBinder.FIRST_CALL_TRANSACTION + 2;

	public ShareStatisticsStub() {
		super();
		// Registering the descriptor here is what lets queryLocalInterface in asInterface find
		// this object when caller and service share a process.
		attachInterface(this, DESCRIPTOR);
	}

	public static IShareStatistics asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
		if (iInterface != null && iInterface instanceof IShareStatistics) {
			return (IShareStatistics) iInterface;
		}
		return new  Proxy(binder);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// INTERFACE_TRANSACTION asks which interface this binder serves; the answer is the
		// descriptor string.
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_getLocalContactNum: {
			// Rejects the parcel unless it starts with the token that Proxy writes through
			// writeInterfaceToken.
			data.enforceInterface(DESCRIPTOR);
			ShareCallback arg0 = ShareCallbackStub.asInterface(data
					.readStrongBinder());
			this.getLocalContactNum(arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getNetContactNum: {
			data.enforceInterface(DESCRIPTOR);
			ShareCallback arg0 = ShareCallbackStub.asInterface(data
					.readStrongBinder());
			this.getNetContactNum(arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getContactChange: {
			data.enforceInterface(DESCRIPTOR);
			ShareCallback arg0 = ShareCallbackStub.asInterface(data
					.readStrongBinder());
			this.getContactChange(arg0);
			reply.writeNoException();
			return true;
		}
		}
		// Codes not handled above go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	private static class Proxy implements IShareStatistics {

		private IBinder mRemote;

		Proxy(IBinder remote) {
			mRemote = remote;
		}

		@Override
		public IBinder asBinder() {
			return mRemote;
		}

		@Override
		public void getLocalContactNum(ShareCallback cb) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
				mRemote.transact(TRANSACTION_getLocalContactNum, data, reply,
						0);
				// Rethrows an exception if the reply carries one; the query's actual result
				// arrives later through the callback.
				reply.readException();
			} finally {
				// Both parcels go back to the pool even if transact throws, so they must not be
				// touched afterwards.
				reply.recycle();
				data.recycle();
			}

		}

		@Override
		public void getNetContactNum(ShareCallback cb) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
				mRemote.transact(TRANSACTION_getNetContactNum, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public void getContactChange(ShareCallback cb) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
				mRemote.transact(TRANSACTION_getContactChange, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}

		}

		public String getInterfaceDescriptor() {
			return DESCRIPTOR;
		}

	}
}
