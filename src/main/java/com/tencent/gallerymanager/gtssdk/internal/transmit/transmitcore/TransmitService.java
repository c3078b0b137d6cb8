/*
 * Runs the upload work behind a single TransmitManager that is created in onCreate and released in
 * onDestroy. Clients reach the manager through the AIDL binder stub, start intents carrying a
 * "what" extra, and PhotoUploadEvent posts on the default EventBus. Each path forwards to the
 * manager only when it exists, and most calls that change upload or login state also require
 * AccountManager to report a logged-in user. The static helpers start or bind the service through
 * the application context.
 */
package com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.observer.ITransmitUploadObserver;

import com.tencent.gallerymanager.gtssdk.internal.account.AccountManager;
import event.PhotoUploadEvent;
import upload.TransmitManager;
import cleanup.TransmitCleaner;
import store.TransmitStore;
import com.tencent.gallerymanager.gtssdk.internal.util.NetworkUtil;
import util.PLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务处理service
 */
public class TransmitService extends Service {
    private static final String LOG_TAG = "TransmitService";
    /**
     * Set in onCreate. Every binder, event and start path checks it for null, so calls that arrive
     * before creation do nothing. After onDestroy it still points to the released manager.
     */
    private TransmitManager uploadManager;


    /**
     * Observer, status and query calls need only the manager. Upload, pause, resume, remove,
     * recover, login and logout calls also need a logged-in AccountManager, and are otherwise
     * dropped without any error reaching the caller.
     */
    private final TransmitServiceBinder.Stub binder = new TransmitServiceBinder.Stub() {

        // Not gated on login, so a client can subscribe before signing in.
        @Override
        public void addCommonUploadObserver(ITransmitUploadObserver observer) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx TransmitService addUploadObserver");
            if (uploadManager != null) {
                uploadManager.addCommonUploadObserver(observer);
            }
        }

        @Override
        public void addPrivacyUploadObserver(ITransmitUploadObserver observer) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx addPrivacyUploadObserver");
            if (uploadManager != null) {
                uploadManager.addPrivacyUploadObserver(observer);
            }
        }

        @Override
        public void removeCommonUploadObserver(ITransmitUploadObserver observer) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx removeUploadObserver");
            if (uploadManager != null) {
                uploadManager.removeCommonUploadObserver(observer);
            }
        }

        @Override
        public void removePrivacyUploadObserver(ITransmitUploadObserver observer) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx removePrivacyUploadObserver");
            if (uploadManager != null) {
                uploadManager.removePrivacyUploadObserver(observer);
            }
        }

        @Override
        public void addTransferStationUploadObserver(ITransmitUploadObserver observer) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx addTransferStationUploadObserver");
            if (uploadManager != null) {
                uploadManager.addTransferStationUploadObserver(observer);
            }
        }

        @Override
        public void removeTransferStationUploadObserver(ITransmitUploadObserver observer) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx removeTransferStationUploadObserver");
            if (uploadManager != null) {
                uploadManager.removeTransferStationUploadObserver(observer);
            }
        }

        @Override
        public void uploadPhotos(List<UploadPhotoInfo> list) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx uploadPhotos");
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                uploadManager.uploadPhotos(list);
            }
        }

        // Wraps the single item in a one-element list, because the manager's pause method takes a
        // list.
        @Override
        public void pauseUploadPhotos(UploadPhotoInfo uploadPhotoInfo) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx pauseUploadPhoto");
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                List<UploadPhotoInfo> list = new ArrayList<>();
                list.add(uploadPhotoInfo);
                uploadManager.pauseUploadPhotos(list);
            }
        }

        @Override
        public void resumeUploadPhotos(List<UploadPhotoInfo> list) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx resumeUploadPhotos");
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                uploadManager.resumeUploadPhotos(list);
            }
        }

        @Override
        public void pauseAllUploadPhotos() throws RemoteException {
            PLogger.info(LOG_TAG, "xxx pauseAllUploadPhotos");
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                List<UploadPhotoInfo> list = new ArrayList<>();
                uploadManager.pauseAllUploadPhotos();
            }
        }

        @Override
        public void resumeAllUploadPhotos() throws RemoteException {
            PLogger.info(LOG_TAG, "xxx resumeAllUploadPhotos");
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                uploadManager.resumeAllUploadPhotos();
            }
        }

        @Override
        public void removeUploadPhotos(List<UploadPhotoInfo> list) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx removeUploadPhoto");
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                uploadManager.removeUploadPhotos(list);
            }
        }

        @Override
        public void removeAllUploadingPhotos() throws RemoteException {
            PLogger.info(LOG_TAG, "xxx removeAllUploadingPhotos");
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                uploadManager.removeAllUploadingPhotos();
            }
        }

        @Override
        public void removeAllAutoUploadingPhotos() throws RemoteException {
            PLogger.info(LOG_TAG, "xxx removeAllAutoUploadingPhotos");
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                uploadManager.removeAllAutoUploadingPhotos();
            }
        }

        @Override
        public void removeAllUploadedPhotos() throws RemoteException {
            PLogger.info(LOG_TAG, "xxx removeAllUploadedPhotos");
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                uploadManager.removeAllUploadedPhotos();
            }
        }

        // Returns false when the manager is absent, with no login check.
        @Override
        public boolean isUploadPrepareing() throws RemoteException {
            if (uploadManager != null) {
                return uploadManager.isUploadPreparing();
            }
            return false;
        }

        @Override
        public void recoverUpload() throws RemoteException {
            PLogger.info(LOG_TAG, "xxx recoverUpload");
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                uploadManager.recoverUpload();
            }
        }

        // Returns null rather than an empty list when the manager is absent, so clients must check
        // for null. pageIndex and type are passed through unchanged.
        @Override
        public List<UploadPhotoInfo> getUploadPhotos(int pageIndex, int type) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx getUploadPhotos");
            if (uploadManager != null) {
                return uploadManager.getUploadPhotos(pageIndex, type);
            }
            return null;
        }

        // Reports 0 pages when the manager is absent.
        @Override
        public int getUploadPhotosPage(int type) throws RemoteException {
            if (uploadManager != null) {
                return uploadManager.getUploadPhotosPage(type);
            }
            return 0;
        }


        // Forwarded only if AccountManager already reports a login. That login must complete
        // before this call, or the account is never handed to the manager.
        @Override
        public void transmitLogin(String account, PMobileInfo info) throws RemoteException {
            PLogger.info(LOG_TAG, "xxx transmitLogin accountName = " + account);
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                uploadManager.login(account,info);
            }
        }

        // Uses the same gate, so if AccountManager has already logged out, the manager's logout is
        // not called.
        @Override
        public void transmitLogout() throws RemoteException {
            PLogger.info(LOG_TAG, "xxx transmitLogout");
            if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                uploadManager.logout();
            }
        }

        // Reports the manager's own login state, which is separate from the AccountManager check
        // used by the other calls.
        @Override
        public boolean isLogin() throws RemoteException {
            if (uploadManager != null) {
                return uploadManager.isLogin();
            }
            return false;
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        initManager();
    }

    private void initManager() {
        PLogger.info(LOG_TAG, "xxx TransmitService init");
        uploadManager = new TransmitManager(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Only logs. Nothing is released on trim or low-memory callbacks.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        PLogger.info(LOG_TAG, "xxx TransmitService onTrimMemory level = " + level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        PLogger.info(LOG_TAG, "xxx TransmitService onLowMemory ");
    }

    /**
     * Releases the manager, then runs the cleaner and closes the store, and unregisters from
     * EventBus last. Without the unregister, the default bus would keep a reference to this
     * destroyed service.
     */
    @Override
    public void onDestroy() {
        PLogger.info(LOG_TAG, "xxx TransmitService onDestroy");
        super.onDestroy();
        if (uploadManager != null) { uploadManager.release(); }
        TransmitCleaner.clean();
        TransmitStore.close();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only what == 1 does any work: it reads the current network type and passes it to the manager
     * when a user is logged in. A missing extra defaults to 0 and is ignored. START_STICKY asks
     * the system to recreate the service after it is killed, and that restart may pass a null
     * intent, which the null check covers. Any Throwable is printed instead of crashing the
     * service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PLogger.info(LOG_TAG, "xxx TransmitService onStartCommand");
       try {
           if (intent != null) {
               int what = intent.getIntExtra("what", 0);
               if (what == 1) {
                   // 网络变化，通知上传管理
                   NetworkUtil.NetworkType networkType = NetworkUtil.getNetworkType(this);
                   if (uploadManager != null && AccountManager.getInstance().isLogin()) {
                       uploadManager.onNetworkChanged(networkType);
                   }
               }
           }
       } catch (Throwable e) {
           e.printStackTrace();
       }

        return START_STICKY;
    }


    //---------service binder 和一些回调--------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhotoUploadEvent uploadEvent) {
        // 用户登录后才会进行备份
        if (uploadManager != null && AccountManager.getInstance().isLogin()) {
            // ThreadMode.MAIN makes EventBus call this method on the main thread. Events posted
            // while no user is logged in are dropped, not queued.
            uploadManager.onUploadEvent(uploadEvent.data);
        }
    }


    /**
     * Every bind receives the same binder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        PLogger.info(LOG_TAG, "xxx TransmitService onBind");
        return binder;
    }


//------------------客户端直接调用----------------------------------------------------------------

    /**
     * 绑定服务
     */
    public static void bindTransmit(Context context, ServiceConnection serviceConnection) {
        // Binds through the application context, so the binding is not tied to the caller's
        // Activity, and it must later be unbound through the application context too.
        // BIND_AUTO_CREATE creates the service if it is not already running. A null context does
        // nothing.
        if (context != null) {
            PLogger.info(LOG_TAG, "xxx bindService");
            Intent intent = new Intent(context.getApplicationContext(), TransmitService.class);
            context.getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * 启动服务
     */
    public static void startTransmit(Context context) {
        // Starts the service without a what extra, so onStartCommand does nothing beyond logging.
        if (context != null) {
            PLogger.info(LOG_TAG, "xxx startService");
            Intent intent = new Intent(context.getApplicationContext(), TransmitService.class);
            context.getApplicationContext().startService(intent);
        }
    }

    /**
     * onStartCommand reads what back. The value 1 is handled as a network change, and
     * ConnectivityReceiver sends that value.
     */
    public static void startTransmitWithWhat(Context context, int what) {
        if (context != null) {
            PLogger.info(LOG_TAG, "xxx startService");
            Intent intent = new Intent(context.getApplicationContext(), TransmitService.class);
            intent.putExtra("what",what);
            context.getApplicationContext().startService(intent);
        }
    }
}
