/*
 * Builds and posts the single app-update status-bar notification, either from a SoftUpdateGalroDor
 * update description (showUpdateNotification) or from a bare download URL
 * (showDownloadNotification). Both entry points follow the same order: store the update fields,
 * call resetNotification to cancel the old notification and rebuild every PendingIntent from those
 * fields, reset the shared static flags, then build a fresh NotificationCompat.Builder and post
 * it. A forced update posts the notification and also broadcasts the download intent straight
 * away. An optional update only posts the notification and waits for a tap. The static
 * downloadingFlag and isShowing are shared by all instances, while every other field belongs to
 * one instance and is rewritten on each call.
 */
package com.tencent.belnonor.ui.components;

import app.AppContext;
import app.ui.util.MiuiJumpUtil;
import feature.flag.XiaomiDeviceChecker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.belnonor.receiver.IntentPackageHelper;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 软件更新通知
 */
public class AppUpdateNotifier {

    /**
     * LOG TAG
     */
    public static final String logTag = "e";

    /**
     * 应用上下文
     */
    private Context context = AppContext.context;

    /**
     * 通知管理器
     */
    private NotificationManager notificationManager = null;


    /**
     * 下载大小
     */
    private int downloadSize = 0;

    /**
     * 新版本应用号
     */
    private String version = null;

    /**
     * 新版本编译号
     */
    private String buildNo = null;

    /**
     * 下载链接
     */
    private String url = null;

    /**
     * 版本的int值字符串"1,2,0"->"120"
     */
    private String versionIntString = null;

    /**
     * 任务id
     */
    private long taskId = 0;

    /**
     * 状态栏大图标
     */
    private Bitmap largeIcon = null;

    /**
     * 下载中原子锁
     */
    public static final AtomicBoolean downloadingFlag = new AtomicBoolean(false);

    /**
     * 是否在显示至状态栏
     */
    public static boolean isShowing = false;


    /**
     * 通知意图
     */
    private Intent downloadIntent;

    /**
     * 暂停下载意图
     */
    private PendingIntent forceUpdateIntent;

    /**
     * 清除提醒意图
     */
    private PendingIntent clearIntent;

    /**
     * 点击下载意图
     */
    private PendingIntent optionalUpdateIntent;

    /**
     * 浏览器意图
     */
    private PendingIntent browseIntent;

    /**
     * 通知构造
     */
    private NotificationCompat.Builder builder;

    /**
     * 添加更新相应的附加信息
     *
     * @param i
     * @return
     */
    private Intent addUpdateExtras(Intent i) {
        // The extras copy the field values at the moment this runs, so fillParams2 (or the url
        // assignment) must come before resetNotification, or the intents carry the previous
        // values.
        i.putExtra("buildNo", buildNo);
        i.putExtra("url", url);
        i.putExtra("downLoadSize", downloadSize);
        i.putExtra("version", version);
        i.putExtra("versionIntString", versionIntString);
        i.putExtra("fromUpdateNotification", true);
        i.putExtra("taskId", taskId);
        return i;
    }

    /**
     * @param downloadImmediate 是否立即下载
     */
    public void showUpdateNotification(SoftUpdateGalroDor softUpdateGalroDor, boolean downloadImmediate, boolean showInNotification) {
        FileLog.logInfo(logTag, "showNotificationAndDownload() " + "downloadImmediate:showInNotification = " + downloadImmediate + ":" + showInNotification);
        // Returning here happens before any field or static flag changes, so nothing is cancelled
        // or posted for a null update.
        if (softUpdateGalroDor == null) {
            FileLog.logError(logTag, "showNotificationAndDownload " + "sui is null");
            return;
        }

        //填充参数
        fillParams2(softUpdateGalroDor);

        //重置通知内容
        resetNotification();

        //停止静默下载台消息
        downloadingFlag.set(false);
        //显示升级通知（无论静默还是非静默）
        isShowing = true;

        // A new builder on every call keeps a content intent, auto-cancel or text from an earlier
        // call from leaking into this notification.
        builder = new NotificationCompat.Builder(context, "CHANEL_DATA_CHANGE_REMINDER");
        //设置只提醒一次
        builder.setOnlyAlertOnce(true);

        //是否是强制更新
        if (downloadImmediate) {
            // On the forced path, a tap fires forceUpdateIntent (the pause broadcast) and a swipe
            // fires clearIntent. A non-null tipsInfo supplies the title and text; otherwise the
            // fixed update strings are used.
            FileLog.logInfo(logTag, "force update");

            //提醒样式
            if (softUpdateGalroDor.tipsInfo != null) {
                FileLog.logInfo(logTag, "sui.tipsInfo != null");
                builder.setContentIntent(forceUpdateIntent)
                        .setDeleteIntent(clearIntent)
                        .setContentTitle(softUpdateGalroDor.tipsInfo.title)
                        .setContentText(softUpdateGalroDor.tipsInfo.content)
                        .setSmallIcon(R.drawable.icon_notification_common)
                        .setLargeIcon(largeIcon)
                        .setAutoCancel(true)
                        .setTicker(context.getString(R.string.str_topbar_begin_downloading));
            } else {
                builder.setContentIntent(forceUpdateIntent)
                        .setDeleteIntent(clearIntent)
                        .setContentTitle(context.getString(R.string.str_update_title))
                        .setContentText(context.getString(R.string.str_update_download))
                        .setSmallIcon(R.drawable.icon_notification_common)
                        .setLargeIcon(largeIcon)
                        .setAutoCancel(true)
                        .setTicker(context.getString(R.string.str_topbar_begin_downloading));
            }

            //显示进行中的状态
            try {
                // The id 8213 is the same one resetNotification cancels, so there is only ever one
                // update notification, replaced in place. Any exception from notify, including one
                // from a manager that came back null, is only printed.
                notificationManager.notify(8213, builder.build());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The download intent is broadcast right after posting, so the forced path does not
            // wait for the user to tap. On the Xiaomi-market branch this is the market intent
            // built in resetNotification.
            context.sendBroadcast(IntentPackageHelper.setOwnPackage(downloadIntent));
        } else {
            FileLog.logInfo(logTag, "optional update");
            // showInNotification only picks the tap target: optionalUpdateIntent (download
            // broadcast or market activity) when true, browseIntent (browser broadcast) when
            // false. Without tipsInfo, the title is the version string formatted into a resource,
            // for example "1.2.0".
            if (showInNotification) {
                if (softUpdateGalroDor.tipsInfo != null) {
                    FileLog.logInfo(logTag, "softUpdateGalroDor.tipsInfo.title = " + softUpdateGalroDor.tipsInfo.title);
                    builder.setContentIntent(optionalUpdateIntent)
                            .setDeleteIntent(clearIntent)
                            .setContentTitle(softUpdateGalroDor.tipsInfo.title)
                            .setContentText(softUpdateGalroDor.tipsInfo.content)
                            .setSmallIcon(R.drawable.icon_notification_common)
                            .setLargeIcon(largeIcon)
                            .setAutoCancel(true)
                            .setTicker(context.getString(R.string.str_topbar_belnonor_update_version, version));
                } else {
                    builder.setContentIntent(optionalUpdateIntent)
                            .setDeleteIntent(clearIntent)
                            .setContentTitle(context.getString(R.string.str_topbar_belnonor_update_version, version))
                            .setContentText(context.getString(R.string.str_topbar_click_download))
                            .setSmallIcon(R.drawable.icon_notification_common)
                            .setLargeIcon(largeIcon)
                            .setAutoCancel(true)
                            .setTicker(context.getString(R.string.str_topbar_belnonor_update_version, version));
                }
            } else {
                if (softUpdateGalroDor.tipsInfo != null) {
                    builder.setContentIntent(browseIntent)
                            .setDeleteIntent(clearIntent)
                            .setContentTitle(softUpdateGalroDor.tipsInfo.title)
                            .setContentText(softUpdateGalroDor.tipsInfo.content)
                            .setSmallIcon(R.drawable.icon_notification_common)
                            .setLargeIcon(largeIcon)
                            .setAutoCancel(true)
                            .setTicker(context.getString(R.string.str_topbar_belnonor_update_version, version));
                } else {
                    builder.setContentIntent(browseIntent)
                            .setDeleteIntent(clearIntent)
                            .setContentTitle(context.getString(R.string.str_topbar_belnonor_update_version, version))
                            .setContentText(context.getString(R.string.str_topbar_click_download))
                            .setSmallIcon(R.drawable.icon_notification_common)
                            .setLargeIcon(largeIcon)
                            .setAutoCancel(true)
                            .setTicker(context.getString(R.string.str_topbar_belnonor_update_version, version));
                }
            }


            //显示进行中的状态
            try {
                notificationManager.notify(8213, builder.build());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Only url is set here; fillParams2 is not called. The version, buildNo, size and taskId
     * extras therefore keep whatever an earlier showUpdateNotification stored on this instance, or
     * null and 0 on a fresh one. A null or empty URL is logged and nothing else changes.
     */
    public void showDownloadNotification(String downloadUrl, boolean downloadImmediate) {
        if (TextUtils.isEmpty(downloadUrl)) {
            FileLog.logError(logTag, "downloadUrl == null");
            return;
        }
        this.url = downloadUrl;
        //重置通知内容
        resetNotification();

        //停止静默下载台消息
        downloadingFlag.set(false);
        //显示升级通知（无论静默还是非静默）
        isShowing = true;

        builder = new NotificationCompat.Builder(context, "CHANEL_DATA_CHANGE_REMINDER");
        //设置只提示一次
        builder.setOnlyAlertOnce(true);

        //开始静默下载
        if (downloadImmediate) {


            // No setAutoCancel here, unlike showUpdateNotification, so a tap leaves the
            // notification in place until it is swiped away (clearIntent) or cancelled by id.
            builder.setContentIntent(forceUpdateIntent)
                    .setDeleteIntent(clearIntent)
                    .setContentTitle(context.getString(R.string.str_update_title))
                    .setContentText(context.getString(R.string.str_update_download))
                    .setSmallIcon(R.drawable.icon_notification_common)
                    .setLargeIcon(largeIcon)
                    .setTicker(context.getString(R.string.str_topbar_begin_downloading));

            //显示进行中的状态
            try {
                notificationManager.notify(8213, builder.build());
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            context.sendBroadcast(IntentPackageHelper.setOwnPackage(downloadIntent));
        } else {

            // The title and ticker are literal strings, not resources, so they do not follow the
            // device language.
            builder.setContentIntent(optionalUpdateIntent)
                    .setDeleteIntent(clearIntent)
                    .setContentTitle("同步助手已经有更新了")
                    .setContentText(context.getString(R.string.str_topbar_click_download))
                    .setSmallIcon(R.drawable.icon_notification_common)
                    .setLargeIcon(largeIcon)
                    .setTicker("同步助手更新成功");

            //显示进行中的状态
            try {
                notificationManager.notify(8213, builder.build());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 填充参数
     */
    private void fillParams2(SoftUpdateGalroDor sui) {
        // Example: pversion 1, cversion 2, hotfix 0 gives version "1.2.0" and versionIntString
        // "120". downloadSize comes from uiStyle, url from softUpdateId and taskId from timeStamp.
        // sui.newVersion must be non-null.
        downloadSize = sui.uiStyle;
        version = sui.newVersion.pversion + "." + sui.newVersion.cversion + "." + sui.newVersion.hotfix;
        FileLog.logInfo(logTag, "version = " + version);

        // Starting the expression with a string literal makes every + a concatenation, so the
        // parts are joined rather than added numerically.
        versionIntString = "" + sui.newVersion.pversion + sui.newVersion.cversion + sui.newVersion.hotfix;
        FileLog.logInfo(logTag, "versionIntString = " + versionIntString);

        buildNo = String.valueOf(sui.newBuildNo);

        url = sui.softUpdateId;
        FileLog.logInfo(logTag, "sui.url = " + sui.softUpdateId);

        taskId = sui.timeStamp;
        FileLog.logInfo(logTag, "fillParams() taskId = " + taskId);
    }

    /**
     * 重置通知
     */
    private void resetNotification() {
        // The large icon is decoded again on every reset and reused by whichever builder branch
        // runs next.
        largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        try {
            // Cancelling first means the following notify posts a new notification rather than
            // updating a live one. setOnlyAlertOnce therefore does not suppress the sound or
            // ticker on a repeated call.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(8213);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This pause-action broadcast becomes forceUpdateIntent, which is what tapping a
        // forced-update notification sends.
        Intent pauseIntent = new Intent("com.tencent.belnonor.notification.pause");
        pauseIntent = addUpdateExtras(pauseIntent);

        // 小米市场可用时，点击后直接跳转至小米市场
        if (XiaomiDeviceChecker.isXiaomiCompatible() && MiuiJumpUtil.isMiuiMarketInstalled(AppContext.context)) {
            downloadIntent = MiuiJumpUtil.buildMarketIntent("com.tencent.belnonor");
            optionalUpdateIntent = PendingIntent.getActivity(AppContext.context, 0, IntentPackageHelper.setOwnPackage(downloadIntent), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            downloadIntent = new Intent("com.tencent.belnonor.notification.download");
            downloadIntent = addUpdateExtras(downloadIntent);
            optionalUpdateIntent = PendingIntent.getBroadcast(context, 0, IntentPackageHelper.setOwnPackage(downloadIntent), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Intent browserIntent = new Intent("com.tencent.belnonor.notification.browser");
        browserIntent = addUpdateExtras(browserIntent);

        // The clear intent carries no update extras; only its action matters.
        Intent clearIntent0 = new Intent("com.tencent.belnonor.notification.clear");

        // All PendingIntents use request code 0. They stay distinct because their actions differ
        // and the market one is an activity. FLAG_UPDATE_CURRENT makes an existing matching
        // PendingIntent take the newly attached extras, and FLAG_IMMUTABLE keeps a sender from
        // filling in the intent.
        forceUpdateIntent = PendingIntent.getBroadcast(context, 0, IntentPackageHelper.setOwnPackage(pauseIntent), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        clearIntent = PendingIntent.getBroadcast(context, 0, IntentPackageHelper.setOwnPackage(clearIntent0), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        browseIntent = PendingIntent.getBroadcast(context, 0, IntentPackageHelper.setOwnPackage(browserIntent), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
