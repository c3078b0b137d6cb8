package com.tencent.qqpim.service.background.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of BelnoNorDownloadService. Every call names the download folder (callerFlag)
 * it works in; pause and cancel take task names as given in LDownloadInfoParcelable.getFileName.
 */
public interface IDownloadService extends IInterface {

    void setFileDir(String dirName) throws RemoteException;

    void register(String callerFlag, IDownloadServiceCallback callback) throws RemoteException;

    void downloadFile(String callerFlag, List<LDownloadInfoParcelable> downloadList) throws RemoteException;

    void pause(String callerFlag, List<String> taskIds) throws RemoteException;

    void cancel(String callerFlag, List<String> taskIds) throws RemoteException;

    /**
     * Base class for the service side, with the proxy used by clients in other processes. The stub
     * and the proxy must agree on transaction codes and argument order.
     */
    abstract class Stub extends Binder implements IDownloadService {

        private static final String DESCRIPTOR = "com.tencent.qqpim.service.background.aidl.IDownloadService";

        static final int TRANSACTION_setFileDir = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_downloadFile = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder is in this process, otherwise a proxy; null for null.
         */
        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadService) {
                return (IDownloadService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setFileDir:
                    data.enforceInterface(DESCRIPTOR);
                    setFileDir(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    String callerFlag = data.readString();
                    IDownloadServiceCallback callback = IDownloadServiceCallback.Stub.asInterface(data.readStrongBinder());
                    register(callerFlag, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_downloadFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String callerFlag = data.readString();
                    List<LDownloadInfoParcelable> downloadList = data.createTypedArrayList(LDownloadInfoParcelable.CREATOR);
                    downloadFile(callerFlag, downloadList);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    String callerFlag = data.readString();
                    List<String> taskIds = data.createStringArrayList();
                    pause(callerFlag, taskIds);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    String callerFlag = data.readString();
                    List<String> taskIds = data.createStringArrayList();
                    cancel(callerFlag, taskIds);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDownloadService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setFileDir(String dirName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dirName);
                    remote.transact(TRANSACTION_setFileDir, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void register(String callerFlag, IDownloadServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerFlag);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_register, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void downloadFile(String callerFlag, List<LDownloadInfoParcelable> downloadList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerFlag);
                    data.writeTypedList(downloadList);
                    remote.transact(TRANSACTION_downloadFile, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause(String callerFlag, List<String> taskIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerFlag);
                    data.writeStringList(taskIds);
                    remote.transact(TRANSACTION_pause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel(String callerFlag, List<String> taskIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callerFlag);
                    data.writeStringList(taskIds);
                    remote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
