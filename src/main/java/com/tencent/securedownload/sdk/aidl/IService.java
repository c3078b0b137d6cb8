/*
 * Defines the binder contract between a client and a download service, and provides both ends of
 * it. A client turns an IBinder into an IService with ServiceStub.asInterface and gets either the
 * local object or a ServiceProxy. Each proxy method packs its arguments into a Parcel, sends a
 * numbered transaction and rethrows any remote exception. On the service side,
 * ServiceStub.onTransact reads the same fields in the same order and calls the abstract method a
 * subclass implements. The transaction numbers and the field order of each call are shared by both
 * sides and must change together.
 */
package com.tencent.securedownload.sdk.aidl;

import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IService extends android.os.IInterface {
	
	/**
	 * params travels through writeMap and comes back as a HashMap read with this class's loader,
	 * so its values must be types a Parcel can write.
	 */
	@SuppressWarnings("rawtypes")
	public void startDownload(String id, Map params, String callbackUrl, boolean jsDownload, int flags, String conn, String url,
			String file, String shortcutTag, boolean autoRetry) throws RemoteException;

	
	/**
	 * cb is sent as its binder and rebuilt on the other end with
	 * DownloadCallback.Stub.asInterface. A null cb arrives as null.
	 */
	public void registerListener(String id,	DownloadCallback cb) throws RemoteException;


	public void unregisterListener(String id, DownloadCallback cb)
			throws RemoteException;

	
	public void addShortcuts(String id, List<ShortcutInfoParcelable> dl, String url,
			boolean downloadApk) throws RemoteException;


	public void notifyStatus(String id, int status, String appId) throws RemoteException;

	public static abstract class ServiceStub extends android.os.Binder implements IService {

		private static class ServiceProxy implements IService {

			private android.os.IBinder remote;

			ServiceProxy(android.os.IBinder remote) {
				this.remote = remote;
			}

			public android.os.IBinder asBinder() {
				return remote;
			}

			@SuppressWarnings("rawtypes")
			@Override
			public void startDownload(String id, Map params, String callbackUrl, boolean jsDownload, int flags, String conn, String url,
					String file, String shortcutTag, boolean autoRetry) throws RemoteException {
				// Parcels come from a shared pool and are returned in the finally block, so they
				// are recycled even when transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();

				try {
					_data.writeInterfaceToken("com.tencent.securedownload.sdk.aidl.IService");
					_data.writeString(id);
					_data.writeMap(params);
					_data.writeString(callbackUrl);
					// Booleans travel as ints, 1 for true and 0 for false. The stub treats any
					// nonzero value as true.
					_data.writeInt(jsDownload ? 1 : 0);
					_data.writeInt(flags);
					_data.writeString(conn);
					_data.writeString(url);
					_data.writeString(file);
					_data.writeString(shortcutTag);
					_data.writeInt(autoRetry ? 1 : 0);

					// Flags 0 makes the call synchronous, so the method returns only after the
					// service has handled it and written its reply.
					remote.transact(ServiceStub.TRANSACTION_startDownload, _data, _reply, 0);

					// Rethrows, on this side, an exception the service recorded in the reply. When
					// there was none, this consumes the marker written by writeNoException.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				
			}

			@Override
			public void registerListener(String id,
					DownloadCallback cb) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();

				try {
					_data.writeInterfaceToken("com.tencent.securedownload.sdk.aidl.IService");
					_data.writeString(id);
					// Passes the callback's binder so the service can call back into this process.
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);

					remote.transact(ServiceStub.TRANSACTION_registerListener, _data,
							_reply, 0);

					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				
			}

			@Override
			public void unregisterListener(String id, DownloadCallback cb)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();

				try {
					_data.writeInterfaceToken("com.tencent.securedownload.sdk.aidl.IService");
					_data.writeString(id);
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);

					remote.transact(ServiceStub.TRANSACTION_unregisterListener, _data,
							_reply, 0);

					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				
			}

			@Override
			public void addShortcuts(String id, List<ShortcutInfoParcelable> dl, String extra,
					boolean downloadApk) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();

				try {
					_data.writeInterfaceToken("com.tencent.securedownload.sdk.aidl.IService");
					_data.writeString(id);
					// writeTypedList writes the list size, then each item through
					// ShortcutInfoParcelable.writeToParcel, and the stub rebuilds the list with
					// the class's CREATOR. A null list is written as size -1 and read back as
					// null.
					_data.writeTypedList(dl);
					_data.writeString(extra);
					_data.writeInt(downloadApk ? 1 : 0);

					remote.transact(ServiceStub.TRANSACTION_addShortcuts, _data, _reply,
							0);

					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void notifyStatus(String id, int status, String appId) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();

				try {
					_data.writeInterfaceToken("com.tencent.securedownload.sdk.aidl.IService");
					_data.writeString(id);
					_data.writeInt(status);
					_data.writeString(appId);

					remote.transact(ServiceStub.TRANSACTION_notifyStatus, _data, _reply,
							0);

					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				
			}
		}

		public ServiceStub() {
			attachInterface(this,
					"com.tencent.securedownload.sdk.aidl.IService");
		}

		public static IService asInterface(android.os.IBinder obj) {
			// A null binder yields a null service rather than a proxy.
			if (obj == null) {
				return null;
			}
			android.os.IInterface iin = obj
					.queryLocalInterface("com.tencent.securedownload.sdk.aidl.IService");
			// When the binder lives in this process, queryLocalInterface returns the stub
			// registered by the constructor, so calls go to it directly without parceling.
			if (((iin != null)) && (iin instanceof IService)) {
				return ((IService) iin);
			}
			return new ServiceProxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers a descriptor query so a caller can check which interface this binder serves.
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.tencent.securedownload.sdk.aidl.IService");
				return true;
			}
			case TRANSACTION_startDownload: {
				data.enforceInterface("com.tencent.securedownload.sdk.aidl.IService");
				String id = data.readString();
				// The map is read with this class's loader, which is used to rebuild any custom
				// types among its values.
				@SuppressWarnings("rawtypes")
				Map params = data.readHashMap(getClass().getClassLoader());
				String callbackUrl = data.readString();
				boolean jsDownload = data.readInt() != 0;
				int downloadFlags = data.readInt();
				String conn = data.readString();
				String url = data.readString();
				String file = data.readString();
				String shortcutTag = data.readString();
				boolean autoRetry = data.readInt() != 0;
				
				this.startDownload(id, params, callbackUrl, jsDownload, downloadFlags, conn, url, file, shortcutTag, autoRetry);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerListener: {
				data.enforceInterface("com.tencent.securedownload.sdk.aidl.IService");
				String id = data.readString();
				DownloadCallback cb = DownloadCallback.Stub.asInterface(data.readStrongBinder());
				this.registerListener(id, cb);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterListener: {
				data.enforceInterface("com.tencent.securedownload.sdk.aidl.IService");
				String id = data.readString();
				DownloadCallback cb = DownloadCallback.Stub.asInterface(data.readStrongBinder());
				this.unregisterListener(id, cb);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addShortcuts: {
				
				data.enforceInterface("com.tencent.securedownload.sdk.aidl.IService");
				String id = data.readString();
				List<ShortcutInfoParcelable> dl = data
						.createTypedArrayList(ShortcutInfoParcelable.CREATOR);

				String extra = data.readString();
				boolean downloadApk = data.readInt() != 0;
				this.addShortcuts(id, dl, extra, downloadApk);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_notifyStatus: {
				data.enforceInterface("com.tencent.securedownload.sdk.aidl.IService");
				String id = data.readString();
				int status = data.readInt();
				String appId = data.readString();
				this.notifyStatus(id, status, appId);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above, including unknown ones, go to Binder's own handling, which
			// returns false for codes it does not recognize.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Numbers start at FIRST_CALL_TRANSACTION and count up in declaration order. The proxy and
		 * the stub share these constants, so renumbering breaks any peer built against the old
		 * values.
		 */
		static final int TRANSACTION_startDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_registerListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_unregisterListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_addShortcuts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_notifyStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

	}

}
