/*
 * Declares the callbacks an upload engine uses to report state changes, plus getUniqueName, along
 * with the Binder plumbing that carries them between processes. Each event callback receives a
 * list of UploadPhotoInfo. A caller gets an implementation through Stub.asInterface: inside the
 * same process it gets the Stub itself, and otherwise a Proxy that packs each call into a Parcel
 * and sends it with a transaction code. On the receiving side, Stub.onTransact checks the
 * interface token, rebuilds the list with UploadPhotoInfo.CREATOR and calls the matching abstract
 * method. Calls are sent with flags 0, so the caller blocks until the receiver returns.
 */
package com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.object.UploadPhotoInfo;

import java.util.List;

public interface ITransmitUploadObserver extends IInterface {

    /**
     * Each event passes a whole list rather than a single item, so one call can report several
     * entries together.
     */
    void onUploadStart(List<UploadPhotoInfo> photoInfoList) throws RemoteException;

    void onUploadProgress(List<UploadPhotoInfo> photoInfoList) throws RemoteException;

    void onUploadComplete(List<UploadPhotoInfo> photoInfoList) throws RemoteException;

    void onUploadPause(List<UploadPhotoInfo> photoInfoList) throws RemoteException;

    void onUploadError(List<UploadPhotoInfo> photoInfoList) throws RemoteException;

    void onUploadRemove(List<UploadPhotoInfo> photoInfoList) throws RemoteException;

    void onUploadResume(List<UploadPhotoInfo> photoInfoList) throws RemoteException;

    /**
     * The only method with a return value. Across processes, the string is read from the reply
     * after any remote exception has been checked.
     */
    String getUniqueName() throws RemoteException;


    /**
     * Subclass this in the receiving process and implement the abstract callbacks. This base class
     * only decodes incoming transactions and dispatches them.
     */
    abstract class Stub extends Binder implements ITransmitUploadObserver {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it.
            // asInterface in the same process then returns it directly instead of building a
            // Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ITransmitUploadObserver interface,
         * generating a proxy if needed.
         */
        public static ITransmitUploadObserver asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process. Calls then go straight to
            // the object, and its lists are passed without going through a Parcel.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ITransmitUploadObserver))) {
                return ((ITransmitUploadObserver) iin);
            }
            // Any other binder is wrapped, and each method called on the wrapper becomes a
            // transaction on that binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface name, so a caller
                // can check which interface the binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onUploadStart: {
                    // Checks the token the Proxy wrote first with writeInterfaceToken. A mismatch
                    // throws before any data is read, so a caller speaking a different interface
                    // is refused.
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds every element through UploadPhotoInfo's Parcel constructor, so the
                    // callback receives new objects rather than the sender's instances.
                    List<UploadPhotoInfo> photoInfoList = data.createTypedArrayList(UploadPhotoInfo.CREATOR);
                    this.onUploadStart(photoInfoList);
                    // Marks the reply as successful. The Proxy's readException reads this marker
                    // before anything else in the reply.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onUploadProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> photoInfoList = data.createTypedArrayList(UploadPhotoInfo.CREATOR);
                    this.onUploadProgress(photoInfoList);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onUploadComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> photoInfoList = data.createTypedArrayList(UploadPhotoInfo.CREATOR);

                    this.onUploadComplete(photoInfoList);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onUploadPause: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> photoInfoList = data.createTypedArrayList(UploadPhotoInfo.CREATOR);

                    this.onUploadPause(photoInfoList);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onUploadError: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> photoInfoList = data.createTypedArrayList(UploadPhotoInfo.CREATOR);

                    this.onUploadError(photoInfoList);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onUploadRemove: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> photoInfoList = data.createTypedArrayList(UploadPhotoInfo.CREATOR);

                    this.onUploadRemove(photoInfoList);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onUploadResume: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> photoInfoList = data.createTypedArrayList(UploadPhotoInfo.CREATOR);

                    this.onUploadResume(photoInfoList);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getUniqueName: {
                    data.enforceInterface(DESCRIPTOR);
                    // The result is written after the no-exception marker. This matches the Proxy,
                    // which calls readException before readString.
                    String result = this.getUniqueName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation that turns each method into a synchronous transaction on the
         * remote binder held in mRemote.
         */
        private static class Proxy implements ITransmitUploadObserver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onUploadStart(List<UploadPhotoInfo> photoInfoList) throws RemoteException {
                // Both parcels come from the system pool and are recycled in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token and then the list are written, the same order in which the
                    // Stub reads them.
                    _data.writeTypedList(photoInfoList);
                    mRemote.transact(Stub.TRANSACTION_onUploadStart, _data, _reply, 0);
                    // Rethrows any exception the receiver reported, so a failure on the far side
                    // surfaces here.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same sequence as onUploadStart; only the transaction code differs. The remaining
             * event methods follow the same pattern.
             */
            public void onUploadProgress(List<UploadPhotoInfo> photoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(photoInfoList);
                    mRemote.transact(Stub.TRANSACTION_onUploadProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onUploadComplete(List<UploadPhotoInfo> photoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(photoInfoList);
                    mRemote.transact(Stub.TRANSACTION_onUploadComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onUploadPause(List<UploadPhotoInfo> photoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(photoInfoList);
                    mRemote.transact(Stub.TRANSACTION_onUploadPause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onUploadError(List<UploadPhotoInfo> photoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(photoInfoList);
                    mRemote.transact(Stub.TRANSACTION_onUploadError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onUploadRemove(List<UploadPhotoInfo> photoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(photoInfoList);
                    mRemote.transact(Stub.TRANSACTION_onUploadRemove, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onUploadResume(List<UploadPhotoInfo> photoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(photoInfoList);
                    mRemote.transact(Stub.TRANSACTION_onUploadResume, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public String getUniqueName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUniqueName, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException returns normally, because the reply holds the
                    // marker first and then the string.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

        /**
         * Must be identical on both sides: the Proxy writes it as the token and the Stub enforces
         * it. Here it is the interface's fully qualified name.
         */
        private static final java.lang.String DESCRIPTOR = "com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.observer.ITransmitUploadObserver";

        /**
         * These codes pair each Proxy method with its case in onTransact, so both sides must use
         * the same numbers. They start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and stay
         * apart from system codes such as INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_onUploadStart = 1;
        static final int TRANSACTION_onUploadProgress = 2;
        static final int TRANSACTION_onUploadComplete = 3;
        static final int TRANSACTION_onUploadPause = 4;
        static final int TRANSACTION_onUploadError = 5;
        static final int TRANSACTION_onUploadRemove = 6;
        static final int TRANSACTION_onUploadResume = 7;
        static final int TRANSACTION_getUniqueName = 8;

    }
}
