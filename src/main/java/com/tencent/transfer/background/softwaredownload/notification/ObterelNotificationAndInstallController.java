/*
 * Keeps one status-bar notification that sums up the downloads allowed to show it, and starts
 * installing finished downloads. handleDownloading rebuilds that notification from the downloading
 * list on every call, and cancels it when no item qualifies. handleDownloadSuccess installs the
 * finished item if its file exists, then refreshes the notification from the list. With root,
 * install goes silently through the InstallCenter instance; without root, it uses the normal
 * install. Both paths first report through SoftInstallReportController. Text, icons and the system
 * service all come from the shared context in AppContextHolder, with resources looked up by name.
 */
package com.tencent.transfer.background.softwaredownload.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import bratetec.AppContextHolder;
import com.tencent.transfer.background.softwaredownload.download.DownloadCenter;
import com.tencent.transfer.background.softwaredownload.download.object.DOWNLOAD_STATE;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.transfer.background.softwaredownload.install.IInstallCenterObserver;
import com.tencent.transfer.background.softwaredownload.install.InstallCenter;
import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transfer.ui.ObterelManageCenterActivity;
import com.tencent.transferqqpim.sdk.softuseinfoupload.controllers.SoftInstallReportController;
import com.tencent.wscl.common.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ObterelNotificationAndInstallController {
    static final String TAG = ObterelNotificationAndInstallController.class.getSimpleName();
    public static final int TYPE_UPDATE = 2;
    public static final String JUMP_FROM_UPDATE_NOTIFICATION = "JUMP_FROM_UPDATE_NOTIFICATION";
    /**
     * A fixed id, so each new notification replaces the previous one and clearNotification cancels
     * that same one.
     */
    private static final int OBTEREL_NOTIFICATION_ID = 8213;
    private static final String JUMP_FROM_NOTIFICATION = "JUMP_FROM_NOTIFICATION";
    
    /**
     * volatile so that getInstance's unlocked first check never sees a reference to a half-built
     * instance.
     */
    private static volatile ObterelNotificationAndInstallController mInstance;
    
    private InstallCenter mInstallCenter;
    
    private long mLastTimeSend;
    
    private ObterelNotificationAndInstallController() {
        // Instance field initializers run before this body, whatever their place in the class, so
        // mInstallCenterObserver is already set when it is passed here.
        mInstallCenter = new InstallCenter(mInstallCenterObserver);
    }
    
    public static ObterelNotificationAndInstallController getInstance() {
        if (mInstance == null) {
            synchronized (ObterelNotificationAndInstallController.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (mInstance == null) {
                    mInstance = new ObterelNotificationAndInstallController();
                }
            }
        }
        return mInstance;
    }
    
    public void handleDownloading(List<DownloadItem> downloadingList) {
        // A null or empty list means nothing is downloading, so the notification is removed.
        if (downloadingList == null || downloadingList.size() <= 0) {
            clearNotification();
            return;
        }
        
        List<String> softNameList = new ArrayList<String>();
        for (DownloadItem item : downloadingList) {
            // Only items with canShowNotification count. For [A(show), B(hidden), C(show)],
            // softNameList becomes [A, C].
            if (item.canShowNotification) {
                softNameList.add(item.appName);
            }
        }
        
        if (softNameList.size() > 0) {
            int clickToSeeResID = ResourceIdUtils.getStringResIDByName(
                    AppContextHolder.context, "transfer_obterel_notification_click_to_see");
            String contentSubTitle = AppContextHolder.context.getString(clickToSeeResID);
            String contentTitle = "";
            // One name uses the single-download text with that name. Otherwise the batch text gets
            // the first name and the count, so [A, C] gives A and 2.
            if (softNameList.size() == 1) {
                int singleDownloadingResID = ResourceIdUtils.getStringResIDByName(
                        AppContextHolder.context,
                        "transfer_obterel_notification_download_single_downloading");
                contentTitle = AppContextHolder.context.getString(singleDownloadingResID,
                        softNameList.get(0));
            } else {
                int batchDowningResID = ResourceIdUtils
                        .getStringResIDByName(
                                AppContextHolder.context,
                                "transfer_obterel_notification_download_batch_downloading");
                contentTitle = AppContextHolder.context.getString(batchDowningResID,
                        softNameList.get(0), softNameList.size());
            }
            Intent intent = new Intent(AppContextHolder.context,
                    ObterelManageCenterActivity.class);
            // Lets ObterelManageCenterActivity tell that it was opened from this notification.
            intent.putExtra(JUMP_FROM_NOTIFICATION, true);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    AppContextHolder.context,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // The title serves both as the ticker and as the title.
            sendNotification(contentTitle, contentTitle, contentSubTitle, pendingIntent,
                    OBTEREL_NOTIFICATION_ID);
        } else {
            // The list was non-empty but every item was hidden, so the notification is removed as
            // for an empty list.
            clearNotification();
        }
    }

    public void handleDownloadSuccess(DownloadItem item, List<DownloadItem> downloadingList) {
        // Installs only if the item may be shown and its path is non-empty and points to an
        // existing file. The refresh below runs in every case.
        if (item.canShowNotification
                && !TextUtils.isEmpty(item.filePath)
                && new File(item.filePath).exists()) {

            beginInstall(item);
        }
        handleDownloading(downloadingList);
    }
    
    private void clearNotification() {
        // Any failure in the service lookup or the cancel is caught and printed, so callers never
        // see it.
        try {
            NotificationManager notificationManager = (NotificationManager) AppContextHolder.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(OBTEREL_NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void sendNotification(String ticker, String title, String text,
            PendingIntent contentIntent, int notificationID) {
        int bigIconRes = ResourceIdUtils.getDrawableResIDByName(AppContextHolder.context,
                "transfer_ic_launcher");
        int smallIconRes = ResourceIdUtils.getDrawableResIDByName(AppContextHolder.context,
                "transfer_icon_notification");
        
        Bitmap bigIcon = BitmapFactory.decodeResource(AppContextHolder.context.getResources(),
                bigIconRes);
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(
                AppContextHolder.context);
        // setAutoCancel removes the notification when the user taps it.
        builder.setContentIntent(contentIntent).setTicker(ticker).setContentTitle(title).setContentText(text)
                .setSmallIcon(smallIconRes)                            
        .setLargeIcon(bigIcon)
                .setAutoCancel(true);
        try {
            NotificationManager notificationManager = (NotificationManager) AppContextHolder.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under an id already in use replaces that notification rather than adding
            // another.
            notificationManager.notify(notificationID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private final static int INSTALL_APP = 1;
    /**
     * Two seconds in milliseconds.
     */
    private final static int DELAY_TIME = 2 * 1000;
    /**
     * Bound to the main looper, so handleMessage runs on the main thread whatever thread sends the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INSTALL_APP: {
                    List<String> args = (List<String>) msg.obj;
                    // INSTALL_APP expects msg.obj to be a list of exactly two strings. Entry 0 is
                    // only logged; entry 1 is the path passed to installNormal. Any other size is
                    // ignored.
                    if (args != null && args.size() == 2) {
                        LogUtil.e(TAG,
                                "安装："
                                        + System.currentTimeMillis()
                                        + " "
                                        + args.get(0));
                        InstallCenter.installNormal(AppContextHolder.context, args.get(1));
                    }
                    break;
                }
            }
        };
    };
    
    /**
     * 安装回调
     */
    private final IInstallCenterObserver mInstallCenterObserver = new IInstallCenterObserver() {
        @Override
        public void notifyRootInstallSuccess(String fileName) {
        }
        
        @Override
        public void notifyRootInstallFail(String fileName) {
            DownloadCenter.getInstance().notifyRootInstallFail(fileName);
        }
        
        @Override
        public void notifyHaveRootPermission() {
        }
        
        @Override
        public void notifyGetRootPermissionSuccess() {
        }
        
        @Override
        public void notifyGetRootPermissionFail() {
        }
        
        @Override
        public void notifyDontHavaRootPermission() {
        }
    };

    private void beginInstall(DownloadItem item) {
        // 0 when the item is not recommended. When it is, 1 for recommendMode 0 and 2 for any
        // other mode, so isRecommend true with mode 3 gives 2.
        int recommendType = 0;
        if (item.isRecommend) {
            if (item.recommendMode == 0) {
                recommendType = 1;
            } else {
                recommendType = 2;
            }
        }
        if (InstallCenter.isAppHasRootPermission()) {
            // The state is set to INSTALLING only on the root path. The normal install below
            // leaves item.state unchanged.
            item.state = DOWNLOAD_STATE.INSTALLING;
            // The seventh argument is 1 on this root path and 0 on the other path. All other
            // arguments are the same.
            SoftInstallReportController.beginInstall(item.packageName, item.versionName,
                    item.versionCode,
                    item.filePath, item.fromWhich, recommendType, 1, item.position,
                    item.template,
                    item.sourceFrom,
                    item.topicId,
                    item.cmsCategoryId,
                    item.cmsTopicId,
                    item.businessStream,
                    item.cloudExt);
            mInstallCenter.installSilence(item.packageName, item.filePath);
            // DownloadCenter is told by fileName here, while the silent install above is given
            // packageName and filePath.
            DownloadCenter.getInstance().notifyRootInstall(item.fileName);
        } else {
            LogUtil.i(TAG, "here");
            SoftInstallReportController.beginInstall(item.packageName, item.versionName,
                    item.versionCode,
                    item.filePath, item.fromWhich, recommendType, 0, item.position,
                    item.template,
                    item.sourceFrom,
                    item.topicId,
                    item.cmsCategoryId,
                    item.cmsTopicId,
                    item.businessStream,
                    item.cloudExt);
            // The static installNormal is used here, not the mInstallCenter instance.
            InstallCenter.installNormal(AppContextHolder.context, item.filePath);
        }
    }

}
