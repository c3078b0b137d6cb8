// Stand-in for the secure-download SDK's DownloadCallback, the binder callback through which the
// download service (ui.DownloadService) tells its caller how a download run goes. Stub is the
// receiving side (the caller extends it, e.g. access.SecureSdkCallback); asInterface gives the
// sending side a proxy that marshals each call into a Parcel, as an AIDL-generated interface does.
package com.tencent.securedownload.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface DownloadCallback extends IInterface {

    void onAllBegin() throws RemoteException;

    /** The run ended; errorCode 0 when it went through. */
    void onAllFinsh(int errorCode, String debugMsg) throws RemoteException;

    void onAlreadyHasTaskDownload() throws RemoteException;

    void onFinish(String name, String pkgName, String filePath, boolean isSimple, boolean needInstall,
            boolean isUpgrade, boolean isSuccess, int errorCode) throws RemoteException;

    void onGetCmdBegin() throws RemoteException;

    void onGetCmdEnd(List<String> packageNameList) throws RemoteException;

    void onNotifyGetDownloadList(List<ShortcutInfoParcelable> shortcutList) throws RemoteException;

    void onShortcutFinish(ShortcutInfoParcelable shortcutInfo) throws RemoteException;

    void onSingleBegin(String appName) throws RemoteException;

    void onSingleFail(String pkgName, String name, int errorCode, String msg) throws RemoteException;

    void onStateChange(String name, long currentSize, long totalSize) throws RemoteException;

    abstract class Stub extends Binder implements DownloadCallback {

        private static final String DESCRIPTOR = "com.tencent.securedownload.sdk.aidl.DownloadCallback";

        static final int TRANSACTION_onAllBegin = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onAllFinsh = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onAlreadyHasTaskDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onFinish = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onGetCmdBegin = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onGetCmdEnd = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onNotifyGetDownloadList = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onShortcutFinish = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onSingleBegin = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onSingleFail = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onStateChange = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when obj lives in this process, otherwise a proxy for it. */
        public static DownloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DownloadCallback) {
                return (DownloadCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_onAllBegin || code > TRANSACTION_onStateChange) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onAllBegin:
                    onAllBegin();
                    break;
                case TRANSACTION_onAllFinsh: {
                    int errorCode = data.readInt();
                    String debugMsg = data.readString();
                    onAllFinsh(errorCode, debugMsg);
                    break;
                }
                case TRANSACTION_onAlreadyHasTaskDownload:
                    onAlreadyHasTaskDownload();
                    break;
                case TRANSACTION_onFinish: {
                    String name = data.readString();
                    String pkgName = data.readString();
                    String filePath = data.readString();
                    boolean isSimple = data.readInt() != 0;
                    boolean needInstall = data.readInt() != 0;
                    boolean isUpgrade = data.readInt() != 0;
                    boolean isSuccess = data.readInt() != 0;
                    int errorCode = data.readInt();
                    onFinish(name, pkgName, filePath, isSimple, needInstall, isUpgrade, isSuccess, errorCode);
                    break;
                }
                case TRANSACTION_onGetCmdBegin:
                    onGetCmdBegin();
                    break;
                case TRANSACTION_onGetCmdEnd:
                    onGetCmdEnd(data.createStringArrayList());
                    break;
                case TRANSACTION_onNotifyGetDownloadList:
                    onNotifyGetDownloadList(data.createTypedArrayList(ShortcutInfoParcelable.CREATOR));
                    break;
                case TRANSACTION_onShortcutFinish: {
                    ShortcutInfoParcelable shortcutInfo = null;
                    if (data.readInt() != 0) {
                        shortcutInfo = ShortcutInfoParcelable.CREATOR.createFromParcel(data);
                    }
                    onShortcutFinish(shortcutInfo);
                    break;
                }
                case TRANSACTION_onSingleBegin:
                    onSingleBegin(data.readString());
                    break;
                case TRANSACTION_onSingleFail: {
                    String pkgName = data.readString();
                    String name = data.readString();
                    int errorCode = data.readInt();
                    String msg = data.readString();
                    onSingleFail(pkgName, name, errorCode, msg);
                    break;
                }
                default: {
                    String name = data.readString();
                    long currentSize = data.readLong();
                    long totalSize = data.readLong();
                    onStateChange(name, currentSize, totalSize);
                    break;
                }
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DownloadCallback {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends what fill wrote after the interface token and waits for the reply. */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onAllBegin() throws RemoteException {
                call(TRANSACTION_onAllBegin, start());
            }

            @Override
            public void onAllFinsh(int errorCode, String debugMsg) throws RemoteException {
                Parcel data = start();
                data.writeInt(errorCode);
                data.writeString(debugMsg);
                call(TRANSACTION_onAllFinsh, data);
            }

            @Override
            public void onAlreadyHasTaskDownload() throws RemoteException {
                call(TRANSACTION_onAlreadyHasTaskDownload, start());
            }

            @Override
            public void onFinish(String name, String pkgName, String filePath, boolean isSimple, boolean needInstall,
                    boolean isUpgrade, boolean isSuccess, int errorCode) throws RemoteException {
                Parcel data = start();
                data.writeString(name);
                data.writeString(pkgName);
                data.writeString(filePath);
                data.writeInt(isSimple ? 1 : 0);
                data.writeInt(needInstall ? 1 : 0);
                data.writeInt(isUpgrade ? 1 : 0);
                data.writeInt(isSuccess ? 1 : 0);
                data.writeInt(errorCode);
                call(TRANSACTION_onFinish, data);
            }

            @Override
            public void onGetCmdBegin() throws RemoteException {
                call(TRANSACTION_onGetCmdBegin, start());
            }

            @Override
            public void onGetCmdEnd(List<String> packageNameList) throws RemoteException {
                Parcel data = start();
                data.writeStringList(packageNameList);
                call(TRANSACTION_onGetCmdEnd, data);
            }

            @Override
            public void onNotifyGetDownloadList(List<ShortcutInfoParcelable> shortcutList) throws RemoteException {
                Parcel data = start();
                data.writeTypedList(shortcutList);
                call(TRANSACTION_onNotifyGetDownloadList, data);
            }

            @Override
            public void onShortcutFinish(ShortcutInfoParcelable shortcutInfo) throws RemoteException {
                Parcel data = start();
                if (shortcutInfo != null) {
                    data.writeInt(1);
                    shortcutInfo.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_onShortcutFinish, data);
            }

            @Override
            public void onSingleBegin(String appName) throws RemoteException {
                Parcel data = start();
                data.writeString(appName);
                call(TRANSACTION_onSingleBegin, data);
            }

            @Override
            public void onSingleFail(String pkgName, String name, int errorCode, String msg) throws RemoteException {
                Parcel data = start();
                data.writeString(pkgName);
                data.writeString(name);
                data.writeInt(errorCode);
                data.writeString(msg);
                call(TRANSACTION_onSingleFail, data);
            }

            @Override
            public void onStateChange(String name, long currentSize, long totalSize) throws RemoteException {
                Parcel data = start();
                data.writeString(name);
                data.writeLong(currentSize);
                data.writeLong(totalSize);
                call(TRANSACTION_onStateChange, data);
            }
        }
    }
}
