/*
 * Shows a guide dialog asking the user to turn on notifications, with text chosen per calling
 * scene. Both public entry points go through one method and differ only in whether a 15-day
 * throttle applies. That throttle is kept as a timestamp in shared preferences. When the
 * notification permission is missing and the throttle allows it, a non-cancelable dialog is shown;
 * its positive button starts a "NOTIFICATION" permission request. Each step is reported to the
 * optional listener, and every path that shows no dialog calls noNeedNotificationGuide instead.
 */
package com.tencent.belnonor.permission.utils;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import android.app.Activity;
import android.content.DialogInterface;

import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.R;
import com.tencent.belnonor.sdk.utils.PermissionUtil2;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.util.List;

public class NotificationGuideUtil {
    private final static String TAG = "NotificationGuideUtil";
    /**
     * 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms, the minimum gap between time-limited guide
     * dialogs.
     */
    private static final long NOTIFICATION_15_DAY_INTERNEL = 15 * 24 * 60 * 60 * 1000L;
    private static final long test = 0L;

    /**
     * Time-limited variant: shows the dialog only if at least 15 days have passed since it was
     * last shown this way, and records the new show time.
     */
    public static void handleNotificationOrCanOverDrawPermissionIfNeed(Activity activity, NotificationScene notificationScene, HandleClickListener listener) {
        realHandleNotificationOrCanOverDrawPermission(activity, notificationScene, true, listener);
    }

    /**
     * Shows the dialog whenever the permission is missing; it neither checks nor updates the
     * stored timestamp.
     */
    public static void handleNotificationOrCanOverDrawPermissionNotTimeLimit(Activity activity,NotificationScene notificationScene ,HandleClickListener listener){
        realHandleNotificationOrCanOverDrawPermission(activity, notificationScene, false, listener);
    }


    /**
     * 通知栏 & 悬浮窗
     */
    private static void realHandleNotificationOrCanOverDrawPermission(Activity activity, NotificationScene notificationScene, boolean isNeedTimeLimit, final HandleClickListener listener) {
        // A null result means the scene has no guide text; the listener is told no guide is needed
        // and nothing else runs.
        final InfoObject infoObject = getInfoByScene(notificationScene);
        if (infoObject == null) {
            if (listener != null) {
                listener.noNeedNotificationGuide();
            }
            return;
        }
        // Default 0 makes the first call after install pass the interval check, since current time
        // minus 0 is far above 15 days.
        long lastNotificationTime = SharedPrefsSettings.getInstance().getLong("LASTTIME_NOTIFICATION_GUIDE_SHOW", 0L);
        long lastCanOverDrawTime = SharedPrefsSettings.getInstance().getLong("LASTTIME_CANOVERDRAW_GUIDE_SHOW", 0L);
        if (!PermissionUtil2.checkPermissionOfNotification()) {
            // Example: last shown 16 days ago gives 1,382,400,000 ms, above 1,296,000,000, so the
            // dialog shows; at 10 days it does not. With isNeedTimeLimit false the test passes
            // regardless of the stored time.
            if (System.currentTimeMillis() - lastNotificationTime > NOTIFICATION_15_DAY_INTERNEL || !isNeedTimeLimit) {
                if (isNeedTimeLimit) {
                    // The timestamp is written before the dialog is shown, and only in
                    // time-limited mode, so untimed calls never push back the next timed one.
                    SharedPrefsSettings.getInstance().putLong("LASTTIME_NOTIFICATION_GUIDE_SHOW", System.currentTimeMillis());
                }
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                builder.setTitleRes(infoObject.notificationTitle)
                        .setMessageRes(infoObject.notificationDesc)
                        .setIconRes(infoObject.notificationDrawableResource)
                        .setCancelable(false)
                        .setPositiveButtonRes(infoObject.notificationBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Counts the open click before the permission request starts.
                                SoftUseUploadController.reportCount(37339, false);
                                if (listener != null) {
                                    listener.clickOpen("NOTIFICATION");
                                }
                                // The request result arrives asynchronously through the callback,
                                // which maps it to openSuccess or openFail on the listener.
                                new PermissionRequest.PermissionRequestBuilder()
                                        .permissions("NOTIFICATION")
                                        .with(activity)
                                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                                            @Override
                                            public void onAllowed() {
                                                SoftUseUploadController.reportCount(37340, false);
                                                if (listener != null) {
                                                    listener.openSuccess("NOTIFICATION");
                                                }
                                            }

                                            @Override
                                            public void onDenied(List<String> list) {
                                                if (listener != null) {
                                                    listener.openFail("NOTIFICATION");
                                                }
                                            }
                                        })
                                        .build()
                                        .request();
                                // The dialog is dismissed right after the request is started, not
                                // after its result.
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButtonRes(R.string.str_update_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (listener != null) {
                                    listener.clickCancel("NOTIFICATION");
                                }
                            }
                        });
                // Once the dialog is shown, the listener gets dialogShow and the display is
                // counted.
                builder.create(8).show();
                if (listener != null) {
                    listener.dialogShow("NOTIFICATION");
                }
                SoftUseUploadController.reportCount(37338, false);
                // Returning here keeps noNeedNotificationGuide from also firing after a dialog was
                // shown.
                return;
            }
        }
        // Reached when notification permission is already granted or the 15-day interval has not
        // passed.
        if (listener != null) {
            listener.noNeedNotificationGuide();
        }
    }

    /**
     * Calling contexts for the guide; SYNC_INIT/SYNC_RESULT and NEWS_CONTENT/NEWS_SWITCH share the
     * same texts.
     */
    public static enum NotificationScene {
        SYNC_INIT,
        SYNC_RESULT,
        GAME_PKG,
        GAME_PKG_LIST,
        NEWS_CONTENT,
        NEWS_SWITCH
    }

    /**
     * Callbacks for the guide flow; in this class permissionKey is always "NOTIFICATION".
     */
    public interface HandleClickListener {
        void dialogShow(String permissionKey);

        void clickOpen(String permissionKey);

        void clickCancel(String permissionKey);

        void openSuccess(String permissionKey);

        void openFail(String permissionKey);

        void noNeedNotificationGuide();
    }


    /**
     * Resource ids for one scene: an icon and title, message and button strings for the
     * notification and overdraw guides.
     */
    static class InfoObject {

        public int notificationDrawableResource;

        public int notificationTitle;
        public int notificationDesc;
        public int notificationBtn;

        public int canOverDrawTitle;
        public int canOverDrawDesc;
        public int canOverDrawBtn;
    }

    /**
     * Builds a new InfoObject per call; every scene uses the same icon, and each pair of sharing
     * scenes falls through to one case.
     */
    private static InfoObject getInfoByScene(NotificationScene scene) {
        InfoObject infoObject = null;
        switch (scene) {
            case SYNC_INIT:
            case SYNC_RESULT:
                infoObject = new InfoObject();
                infoObject.notificationTitle = R.string.notification_guide_sync_title;
                infoObject.notificationDesc = R.string.notification_guide_sync_desc;
                infoObject.notificationBtn = R.string.notification_guide_sync_btn;
                infoObject.notificationDrawableResource = R.drawable.pimui_update_icon;

                infoObject.canOverDrawTitle = R.string.canoverdraw_guide_sync_title;
                infoObject.canOverDrawDesc = R.string.canoverdraw_guide_sync_desc;
                infoObject.canOverDrawBtn = R.string.canoverdraw_guide_sync_btn;
                break;
            case GAME_PKG:
                infoObject = new InfoObject();
                infoObject.notificationTitle = R.string.notification_guide_gamepkg_title;
                infoObject.notificationDesc = R.string.notification_guide_gamepkg_desc;
                infoObject.notificationBtn = R.string.notification_guide_gamepkg_btn;
                infoObject.notificationDrawableResource = R.drawable.pimui_update_icon;

                infoObject.canOverDrawTitle = R.string.canoverdraw_guide_gamepkg_title;
                infoObject.canOverDrawDesc = R.string.canoverdraw_guide_gamepkg_desc;
                infoObject.canOverDrawBtn = R.string.canoverdraw_guide_gamepkg_btn;
                break;
            case GAME_PKG_LIST:
                infoObject = new InfoObject();
                infoObject.notificationTitle = R.string.notification_guide_gamepkg_get_title;
                infoObject.notificationDesc = R.string.notification_guide_gamepkg_get_desc;
                infoObject.notificationBtn = R.string.notification_guide_gamepkg_get_btn;
                infoObject.notificationDrawableResource = R.drawable.pimui_update_icon;

                infoObject.canOverDrawTitle = R.string.canoverdraw_guide_gamepkg_get_title;
                infoObject.canOverDrawDesc = R.string.canoverdraw_guide_gamepkg_get_desc;
                infoObject.canOverDrawBtn = R.string.canoverdraw_guide_gamepkg_get_btn;
                break;
            case NEWS_CONTENT:
            case NEWS_SWITCH:
                infoObject = new InfoObject();
                infoObject.notificationTitle = R.string.notification_guide_news_title;
                infoObject.notificationDesc = R.string.notification_guide_news_desc;
                infoObject.notificationBtn = R.string.notification_guide_news_btn;
                infoObject.notificationDrawableResource = R.drawable.pimui_update_icon;

                infoObject.canOverDrawTitle = R.string.canoverdraw_guide_news_title;
                infoObject.canOverDrawDesc = R.string.canoverdraw_guide_news_desc;
                infoObject.canOverDrawBtn = R.string.canoverdraw_guide_news_btn;
                break;
        }
        return infoObject;
    }
}
