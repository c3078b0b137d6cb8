/*
 * Binder stub and proxy for the sync interface, built on the same pattern as the statistics stub.
 * asInterface returns the local object when caller and service share a process, and a Proxy
 * otherwise. Each Proxy method writes the descriptor token and its arguments into a Parcel, and
 * onTransact reads them back in the same order before calling the subclass's implementation.
 * Integers travel by value; callbacks travel as binders and are turned back into ShareCallback
 * objects on the receiving side.
 */
package com.tencent.qqpimlite.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.qqpimlite.commom.ShareCallbackStub;

public abstract class ShareSyncStub extends Binder implements IShareSync {
	private static final String DESCRIPTOR = "com.tencent.qqpimlite.sync.IShareSync";

	/**
	 * The four codes count up from FIRST_CALL_TRANSACTION in declaration order; both sides must
	 * use the same numbering.
	 */
	static final int TRANSACTION_initSyncSettingsForSDK = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_addSyncTask = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_syncData = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_readSyncLog = IBinder.FIRST_CALL_TRANSACTION + 3;

	public ShareSyncStub() {
		super();
		attachInterface(this, DESCRIPTOR);
	}

	public static IShareSync asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		// Only a binder that had this descriptor attached in this process yields a local
		// interface, so only then is the cast taken; a binder from another process gets a Proxy.
		IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
		if (iInterface != null && iInterface instanceof IShareSync) {
			return (IShareSync) iInterface;
		}
		return new Proxy(binder);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_initSyncSettingsForSDK: {
			data.enforceInterface(DESCRIPTOR);
			this.initSyncSettingsForSDK(data.readInt());
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addSyncTask: {
			data.enforceInterface(DESCRIPTOR);
			// Java evaluates arguments left to right, so the first readInt yields appid and the
			// second yields flag, matching the order in which the Proxy writes them.
			this.addSyncTask(data.readInt(), data.readInt());
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_syncData: {
			data.enforceInterface(DESCRIPTOR);
			ShareCallback arg0 = ShareCallbackStub.asInterface(data.readStrongBinder());
			this.syncData(arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_readSyncLog: {
			data.enforceInterface(DESCRIPTOR);
			ShareCallback cb = ShareCallbackStub.asInterface(data.readStrongBinder());
			this.readSyncLog(cb);
			reply.writeNoException();
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	private static class Proxy implements IShareSync {
		/**
		 * This is the remote binder that every call is sent through; asBinder exposes it so the
		 * proxy can itself be passed over Binder.
		 */
		private IBinder mRemote;

		Proxy(IBinder remote) {
			mRemote = remote;
		}

		@Override
		public IBinder asBinder() {
			return mRemote;
		}

		@Override
		public void initSyncSettingsForSDK(int appid) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(appid);
				mRemote.transact(TRANSACTION_initSyncSettingsForSDK, data, reply, 0);
				// Rethrows an exception if the reply carries one instead of the no-exception
				// marker.
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public void addSyncTask(int appId, int flag) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				// The order must match the two readInt calls in onTransact: appId first, then
				// flag.
				data.writeInt(appId);
				data.writeInt(flag);
				mRemote.transact(TRANSACTION_addSyncTask, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public void syncData(ShareCallback cb) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
				mRemote.transact(TRANSACTION_syncData, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public void readSyncLog(ShareCallback cb) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
				mRemote.transact(TRANSACTION_readSyncLog, data, reply, 0);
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
