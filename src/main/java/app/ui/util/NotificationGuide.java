/*
 * Shows a dialog that asks the user to enable notifications, with text chosen by GuideType, and
 * reports each outcome through GuideListener. show2 rate-limits the dialog with a timestamp stored
 * under LASTTIME_NOTIFICATION_GUIDE_SHOW, while showForced ignores that timestamp and never
 * updates it. Pressing the positive button starts a PermissionRequest whose result comes back
 * later as onAllowed2 or onDenied2; the negative button only dismisses and reports onDismissed.
 * Usage counts are uploaded when the dialog is shown, when the request button is pressed and when
 * the permission is allowed.
 */
package app.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.dialog.DialogManager;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.List;

public class NotificationGuide {

    /**
     * Rate-limited entry: limit is true, so the 15-day window applies and a shown dialog records a
     * new timestamp.
     */
    public static void show2(final Activity activity, GuideType type, final GuideListener listener) {
        showGuide(activity, type, true, listener);
    }

    /**
     * Forced entry: limit is false, so only a missing string set or an already granted permission
     * can skip the dialog.
     */
    public static void showForced(final Activity activity, GuideType type, final GuideListener listener) {
        showGuide(activity, type, false, listener);
    }

    /**
     * Every call ends in exactly one of onSkipped or onShown. The guide is skipped when the type
     * has no strings, when the NOTIFICATION permission is granted (even if forced), or inside the window.
     */
    private static void showGuide(final Activity activity, GuideType type, boolean limit, final GuideListener listener) {
        // Every GuideType value has a case in getGuideStrings, so null arises only for a value
        // added to the enum without a matching case.
        GuideStrings guideStrings = getGuideStrings(type);
        if (guideStrings == null) {
            if (listener != null) {
                listener.onSkipped();
            }
            return;
        }

        // With the default of zero, a guide never shown before is far outside the window and can
        // be shown.
        long lastTime = SharedPrefsSettings.getInstance().getLong("LASTTIME_NOTIFICATION_GUIDE_SHOW", 0);
        SharedPrefsSettings.getInstance().getLong("LASTTIME_CANOVERDRAW_GUIDE_SHOW", 0);

        // at most once every 15 days, unless the guide is forced
        boolean shouldShow = !PermissionChecker.checkPermission("NOTIFICATION")
                && (((System.currentTimeMillis() - lastTime) > 1000 * 60 * 60 * 24 * 15) || (!limit));

        // The window is 1000*60*60*24*15 = 1,296,000,000 ms, which still fits in an int. Shown 10
        // days ago gives 864,000,000 ms, not greater, so show2 skips while showForced still shows;
        // a granted permission skips both.
        if (shouldShow) {
            // The timestamp is written before the dialog is built and shown, so the window
            // restarts even if the user never presses a button.
            if (limit) {
                // set the new last time
                SharedPrefsSettings.getInstance().putLong("LASTTIME_NOTIFICATION_GUIDE_SHOW", System.currentTimeMillis());
            }
            // The builder is given the activity and its class, and setCancelable(false) below
            // keeps the dialog from closing by cancel, steering the user to one of the two
            // buttons.
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            int msgres = guideStrings.titleRes;
            int deserres = guideStrings.descRes;
            int topicon = guideStrings.iconRes;
            builder.setMessageRes(msgres)
                    .setSecondaryMessageRes(deserres)
                    .setIconRes(topicon)
                    .setCancelable(false)
                    .setPositiveButtonRes(guideStrings.btnRes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The press is counted and onRequested fires before the permission
                            // request is built and issued.
                            SoftUseUploadController.reportCount(37339, false);
                            if (listener != null) {
                                listener.onRequested("NOTIFICATION");
                            }
                            // The request result arrives later through this callback; both
                            // outcomes pass the fixed type NOTIFICATION to the listener.
                            PermissionRequest.PermissionRequestBuilder builder = new PermissionRequest.PermissionRequestBuilder()
                                    .permissions("NOTIFICATION").with(activity)
                                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                                        @Override
                                        public void onAllowed() {
                                            SoftUseUploadController.reportCount(37340, false);
                                            if (listener != null) {
                                                listener.onAllowed2("NOTIFICATION");
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> perms) {
                                            if (listener != null) {
                                                listener.onDenied2("NOTIFICATION");
                                            }
                                        }
                                    });
                            PermissionRequest request = builder.build();
                            request.request();
                            // The dialog is dismissed right after the request is issued, without
                            // waiting for the permission result.
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButtonRes(R.string.str_update_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // No permission request is made on this path; only onDismissed is reported.
                    dialogInterface.dismiss();
                    if (listener != null) {
                        listener.onDismissed("NOTIFICATION");
                    }
                }
            });
            Dialog dialog = builder.create(8);
            dialog.show();

            // onShown fires as soon as show() returns, before the user has chosen, so any button
            // callbacks arrive after it.
            if (listener != null) {
                listener.onShown("NOTIFICATION");
            }

            SoftUseUploadController.reportCount(37338, false);
            // Returning here keeps the onSkipped call below from firing as well.
            return;
        }
        if (listener != null) {
            listener.onSkipped();
        }
    }

    /**
     * Builds a fresh object on each call; SYNC_INIT and SYNC_RESULT share one set of resources, as
     * do NEWS_CONTENT and NEWS_SWITCH, and every type uses the same icon.
     */
    private static GuideStrings getGuideStrings(GuideType type) {
        GuideStrings guideStrings = null;
        switch (type) {
            case SYNC_INIT:
            case SYNC_RESULT:
                guideStrings = new GuideStrings();
                guideStrings.titleRes = R.string.notification_guide_sync_title;
                guideStrings.descRes = R.string.notification_guide_sync_desc;
                guideStrings.btnRes = R.string.notification_guide_sync_btn;
                guideStrings.iconRes = R.drawable.pimui_update_icon;
                guideStrings.canTitleRes = R.string.canoverdraw_guide_sync_title;
                guideStrings.canDescRes = R.string.canoverdraw_guide_sync_desc;
                guideStrings.canBtnRes = R.string.canoverdraw_guide_sync_btn;
                break;
            case GAME_PKG:
                guideStrings = new GuideStrings();
                guideStrings.titleRes = R.string.notification_guide_gamepkg_title;
                guideStrings.descRes = R.string.notification_guide_gamepkg_desc;
                guideStrings.btnRes = R.string.notification_guide_gamepkg_btn;
                guideStrings.iconRes = R.drawable.pimui_update_icon;
                guideStrings.canTitleRes = R.string.canoverdraw_guide_gamepkg_title;
                guideStrings.canDescRes = R.string.canoverdraw_guide_gamepkg_desc;
                guideStrings.canBtnRes = R.string.canoverdraw_guide_gamepkg_btn;
                break;
            case GAME_PKG_LIST:
                guideStrings = new GuideStrings();
                guideStrings.titleRes = R.string.notification_guide_gamepkg_get_title;
                guideStrings.descRes = R.string.notification_guide_gamepkg_get_desc;
                guideStrings.btnRes = R.string.notification_guide_gamepkg_get_btn;
                guideStrings.iconRes = R.drawable.pimui_update_icon;
                guideStrings.canTitleRes = R.string.canoverdraw_guide_gamepkg_get_title;
                guideStrings.canDescRes = R.string.canoverdraw_guide_gamepkg_get_desc;
                guideStrings.canBtnRes = R.string.canoverdraw_guide_gamepkg_get_btn;
                break;
            case NEWS_CONTENT:
            case NEWS_SWITCH:
                guideStrings = new GuideStrings();
                guideStrings.titleRes = R.string.notification_guide_news_title;
                guideStrings.descRes = R.string.notification_guide_news_desc;
                guideStrings.btnRes = R.string.notification_guide_news_btn;
                guideStrings.iconRes = R.drawable.pimui_update_icon;
                guideStrings.canTitleRes = R.string.canoverdraw_guide_news_title;
                guideStrings.canDescRes = R.string.canoverdraw_guide_news_desc;
                guideStrings.canBtnRes = R.string.canoverdraw_guide_news_btn;
                break;
        }
        return guideStrings;
    }

    /**
     * Resource ids for one guide; showGuide reads titleRes, descRes, btnRes and iconRes from it.
     */
    static class GuideStrings {
        public int titleRes;
        public int descRes;
        public int btnRes;
        public int canTitleRes;
        public int canDescRes;
        public int canBtnRes;
        public int iconRes;
    }

    /**
     * The chosen type decides only the dialog's resources; every listener call receives the string
     * NOTIFICATION regardless of the type.
     */
    public enum GuideType {
        SYNC_INIT,
        SYNC_RESULT,
        GAME_PKG,
        GAME_PKG_LIST,
        NEWS_CONTENT,
        NEWS_SWITCH,
    }

    /**
     * When a guide is shown, onShown comes first; then either onRequested followed later by
     * onAllowed2 or onDenied2 (positive button), or onDismissed (negative button). When nothing is
     * shown, only onSkipped is called.
     */
    public interface GuideListener {
        void onSkipped();

        void onShown(String type);

        void onRequested(String type);

        void onAllowed2(String type);

        void onDenied2(String type);

        void onDismissed(String type);
    }
}
