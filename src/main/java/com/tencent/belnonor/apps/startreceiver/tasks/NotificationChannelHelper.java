/*
 * Creates three notification channels on Android 8.0 (API 26) and later, and reports through
 * UserAction whether notifications are allowed. createNotificationChannels registers each channel
 * with a name and description from string resources, with lights and vibration off.
 * reportNotificationPermissions combines the app-wide NOTIFICATION permission check with each
 * channel's importance and sends one event per channel. On older versions it sends a single event
 * with category "NONE(BELOW 26)". Each event is sent only after SharkNetworkManager delivers a
 * guid to its callback.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.StringRes;

import com.tencent.beacon.event.UserAction;
import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.HashMap;
import java.util.Map;

import app.AppContext;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 通知渠道辅助类
 *
 */
public class NotificationChannelHelper {

    private static final String TAG = "b";

    /**
     * 初始化通知渠道
     */
    public static void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The activity and welfare channel gets low importance, while the data-change and
        // importance channels get high importance.
        createChannel("CHANEL_ACTIVITY_AND_WELFARE", R.string.str_activity_and_welfare_notification_name, R.string.str_activity_and_welfare_notification_desc, NotificationManager.IMPORTANCE_LOW);
        createChannel("CHANEL_DATA_CHANGE_REMINDER", R.string.str_data_change_notification_name, R.string.str_data_change_notification_desc, NotificationManager.IMPORTANCE_HIGH);
        createChannel("CHANEL_IMPORTANCE", R.string.str_importance_notification_name, R.string.str_importance_notification_desc, NotificationManager.IMPORTANCE_HIGH);
    }

    private static void createChannel(String channelId, @StringRes int nameResId, @StringRes int descResId, int importance) {
        // This check is repeated here because NotificationChannel only exists from API 26, so the
        // helper stays guarded even if it is called on its own.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel notificationChannel = new NotificationChannel(StringUtil.nullToEmpty(
                channelId), AppContext.context.getString(nameResId), importance);
        notificationChannel.setDescription(AppContext.context.getString(descResId));
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, and in that case the channel is not created and no
        // error is raised.
        if (notificationManager != null) {
            // Creating a channel with an id that already exists updates its name and description,
            // but any importance the user has changed is kept.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * 打点上报权限
     */
    public static void reportNotificationPermissions() {
        // Any exception is only logged with its message, so a failure partway through stops the
        // remaining channel reports.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (PermissionChecker.checkPermission("NOTIFICATION")) {
                    uploadChannelPermission(true, "NONE(BELOW 26)");
                } else {
                    uploadChannelPermission(false, "NONE(BELOW 26)");
                }
            } else {
                // A channel counts as allowed only if the permission check passes and
                // isChannelAllowed agrees; when the permission is denied, && skips the channel
                // lookup.
                uploadChannelPermission(PermissionChecker.checkPermission("NOTIFICATION") && isChannelAllowed("CHANEL_IMPORTANCE"), "CHANEL_IMPORTANCE");
                uploadChannelPermission(PermissionChecker.checkPermission("NOTIFICATION") && isChannelAllowed("CHANEL_ACTIVITY_AND_WELFARE"), "CHANEL_ACTIVITY_AND_WELFARE");
                uploadChannelPermission(PermissionChecker.checkPermission("NOTIFICATION") && isChannelAllowed("CHANEL_DATA_CHANGE_REMINDER"), "CHANEL_DATA_CHANGE_REMINDER");
            }
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
    }

    /**
     * Returns false only when the channel exists with importance NONE, which means it is blocked.
     * A missing channel or a null NotificationManager falls through to true.
     */
    private static boolean isChannelAllowed(String channel) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = null;
        if (notificationManager != null) {
            notificationChannel = notificationManager.getNotificationChannel(channel);
            if (notificationChannel != null) {
                int importance = notificationChannel.getImportance();
                FileLog.logInfo(TAG, "chanel " + channel + "   importance : " + importance);
                if (importance == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
        }
        FileLog.logInfo(TAG, "isChannelAllowed " + channel + "   default  :  " + "true");
        return true;
    }

    /**
     * allowed and category are final because the anonymous callback reads them later, when the
     * guid arrives.
     */
    private static void uploadChannelPermission(final boolean allowed, final String category) {
        FileLog.logInfo(TAG, "uploadByChanel  " + category + (allowed ? "    ALLOWED " : "   DENIED  "));

        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                Map<String, String> additional = new HashMap<>();
                additional.put("manufactor", PlatformInfo.getManufacturer());
                additional.put("category", StringUtil.nullToEmpty(category));
                // The guid is stored under allowed_guid or denied_guid, so the key itself shows
                // the state. For example, a denied CHANEL_IMPORTANCE channel sends
                // category=CHANEL_IMPORTANCE and denied_guid=guid.
                if (allowed) {
                    additional.put("allowed_guid", guid);
                } else {
                    additional.put("denied_guid", guid);
                }

                UserAction.onUserAction(
                        "BelnoNor_Sync_Notification_Permission",
                        true, -1L, -1L, additional, true);
            }
        });
    }

}
