// Stand-in for the gallery photo-backup SDK's TransmitServiceBinder (no registry serves it): the
// binder interface of the tree's TransmitService (the SDK's upload queue). The service runs in
// the app's own process, so a Stub is handed to its clients as it is (no cross-process proxy).
package com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.observer.ITransmitUploadObserver;

import java.util.List;

public interface TransmitServiceBinder extends IInterface {

    void addCommonUploadObserver(ITransmitUploadObserver observer) throws RemoteException;

    void addPrivacyUploadObserver(ITransmitUploadObserver observer) throws RemoteException;

    void removeCommonUploadObserver(ITransmitUploadObserver observer) throws RemoteException;

    void removePrivacyUploadObserver(ITransmitUploadObserver observer) throws RemoteException;

    void addTransferStationUploadObserver(ITransmitUploadObserver observer) throws RemoteException;

    void removeTransferStationUploadObserver(ITransmitUploadObserver observer) throws RemoteException;

    void uploadPhotos(List<UploadPhotoInfo> list) throws RemoteException;

    void pauseUploadPhotos(UploadPhotoInfo uploadPhotoInfo) throws RemoteException;

    void resumeUploadPhotos(List<UploadPhotoInfo> list) throws RemoteException;

    void pauseAllUploadPhotos() throws RemoteException;

    void resumeAllUploadPhotos() throws RemoteException;

    void removeUploadPhotos(List<UploadPhotoInfo> list) throws RemoteException;

    void removeAllUploadingPhotos() throws RemoteException;

    void removeAllAutoUploadingPhotos() throws RemoteException;

    void removeAllUploadedPhotos() throws RemoteException;

    boolean isUploadPrepareing() throws RemoteException;

    void recoverUpload() throws RemoteException;

    List<UploadPhotoInfo> getUploadPhotos(int pageIndex, int type) throws RemoteException;

    int getUploadPhotosPage(int type) throws RemoteException;

    void transmitLogin(String account, PMobileInfo info) throws RemoteException;

    void transmitLogout() throws RemoteException;

    boolean isLogin() throws RemoteException;

    /** The service side. */
    abstract class Stub extends Binder implements TransmitServiceBinder {
        private static final String DESCRIPTOR =
                "com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.TransmitServiceBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's binder as the interface; null for a binder of another interface. */
        public static TransmitServiceBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof TransmitServiceBinder ? (TransmitServiceBinder) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
