/*
 * Shows queued app notices one at a time as a floating window across the top of the screen, with a
 * status-bar notification as fallback. showApp3 adds a notice to a static queue and, when nothing
 * is on screen, posts showNextApp to the main looper. showNextApp polls one notice, adds the
 * overlay and schedules a 7-second timeout that turns it into a notification; a tap instead opens
 * NotificationOpenAppActivity. Both timeout and tap end in removeOverlay, which shows the next
 * notice after 3 seconds or, on an empty queue, nulls all the shared static state so the next
 * showApp3 starts fresh. All entry points synchronize on the class.
 */
package app.notice;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.notification.NotificationOpenAppActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

import app.AppContext;
import app.alarm2.NotificationHelper;
import app.device.DeviceInfoFacade;
import app.tinker.manager.VersionHelper;
import app.report2.SoftUseUploadController;

public class AppInstallNotice {

    /**
     * log标记
     */
    private static String logTag = "a";

    /**
     * Main-looper handler that runs every show and dismiss step; showApp3 creates it lazily and it
     * is set to null again once the queue drains.
     */
    private static Handler handler;

    /**
     * True from the moment an overlay is added until removeOverlay runs. showApp3 starts the chain
     * only when it is false, and showNextApp inflates a new view only when it is false.
     */
    private static boolean showing = false;

    /**
     * Pending notices in arrival order; the notice on screen has already been polled out of it.
     */
    private static ConcurrentLinkedQueue<AppNoticeInfo> noticeQueue;

    /**
     * The overlay currently attached to the window manager, kept so removeOverlay can detach it.
     */
    private static View installView;

    /**
     * The single pending dismissal, either the 7-second timeout or the removal posted by a tap. It
     * is cancelled before being replaced, so the timeout does not also fire after a tap.
     */
    private static Runnable dismissRunnable;

    /**
     * Queues a notice and starts the display chain only when this call left the queue holding
     * exactly one item and nothing is showing. For example, with three quick calls the first sees
     * size 1 and posts showNextApp. The next two see sizes 2 and 3 and only enqueue; removeOverlay
     * picks them up later.
     */
    public synchronized static void showApp3(AppNoticeInfo appNoticeInfo) {
        FileLog.logInfo(logTag, "showApp()");
        if (noticeQueue == null) {
            noticeQueue = new ConcurrentLinkedQueue<AppNoticeInfo>();
        }
        noticeQueue.offer(appNoticeInfo);

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (noticeQueue.size() == 1 && !showing) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showNextApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Takes the next queued notice and puts it on screen. It must run on the main looper, since it
     * touches views and posts its follow-ups through the main-looper handler.
     */
    private synchronized static void showNextApp() {
        if (noticeQueue == null) {
            return;
        }
        final AppNoticeInfo appNoticeInfo = noticeQueue.poll();
        WindowManager mWindowManager = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Toast-type window anchored top-left, spanning the full width and only as tall as its
        // content, that neither takes focus nor blocks touches outside it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.format = 0x1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The report parameter joins full app version, patched version and package name as
        // version:patch|package.
        if (appNoticeInfo != null && appNoticeInfo.packageName != null) {
            SoftUseUploadController.reportCountWithParam(32796, DeviceInfoFacade.getFullVersion(AppContext.context) + ":" + VersionHelper.getPatchedVersion() + "|" + appNoticeInfo.packageName, false);
            SoftUseUploadController.reportCount(32377, false);
        }

        // On API levels above 24 the window type becomes TYPE_PHONE instead of TYPE_TOAST.
        if (Build.VERSION.SDK_INT > 24) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // A fresh view is inflated only when no overlay is up; otherwise the existing installView
        // is refilled.
        if (!showing) {
            installView = LayoutInflater.from(AppContext.context).inflate(R.layout.item_notic_install_app, null);
            try {
                // Adding the window can throw when the system refuses this window type. Every
                // Throwable is caught, and the notice goes to the notification bar instead.
                mWindowManager.addView(installView, layoutParams);
            } catch (Throwable e) {
                e.printStackTrace();
                // 不能在系统浮窗里面显示，则弹出通知
                Intent openAppIntent = new Intent();
                openAppIntent.setClassName(AppContext.context.getPackageName(), NotificationOpenAppActivity.class.getCanonicalName());
                openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // In this fallback only the package name is passed to the activity, without jump
                // type or URL.
                openAppIntent.putExtra("n_a", appNoticeInfo.packageName);
                postNotification(appNoticeInfo.icon,
                        appNoticeInfo.title,
                        appNoticeInfo.description,
                        appNoticeInfo.buttonText,
                        openAppIntent);

                // Same continuation as removeOverlay: the next notice after 3 seconds, or a full
                // reset of the static state when the queue is empty.
                showing = false;
                if (noticeQueue.size() > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showNextApp();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);
                } else {
                    installView = null;
                    handler = null;
                    dismissRunnable = null;
                    noticeQueue = null;
                }
                return;
            }
        }

        // Fills the layout; description and button text that are blank in the notice keep the text
        // defined in the layout.
        if (installView != null) {
            ImageView mAppImage = (ImageView) installView.findViewById(R.id.notic_install_app_img);
            if (appNoticeInfo != null && appNoticeInfo.icon != null) {
                mAppImage.setImageDrawable(appNoticeInfo.icon);
            }
            TextView mAppTitle = (TextView) installView.findViewById(R.id.notic_install_app_title);
            TextView mAppDesc = (TextView) installView.findViewById(R.id.notic_install_app_desc);
            TextView mAppBtn = (TextView) installView.findViewById(R.id.notic_install_app_btn);
            if (!StringUtil.isBlank(appNoticeInfo.title)) {
                mAppTitle.setText(appNoticeInfo.title);
            } else {
                // With no title, the label is prepended to the layout's own title text; for
                // example, label L before layout text T gives LT.
                String str = mAppTitle.getText().toString();
                mAppTitle.setText(appNoticeInfo.label + str);
            }
            if (!StringUtil.isBlank(appNoticeInfo.description)) {
                mAppDesc.setText(appNoticeInfo.description);
            }
            if (!StringUtil.isBlank(appNoticeInfo.buttonText)) {
                mAppBtn.setText(appNoticeInfo.buttonText);
            }

            // A tap cancels the 7-second timeout, posts removal of the overlay and opens
            // NotificationOpenAppActivity with jump type, jump URL and package name.
            installView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftUseUploadController.reportCount(32378, false);
                    if (appNoticeInfo.packageName != null) {
                        SoftUseUploadController.reportCountWithParam(32794, DeviceInfoFacade.getFullVersion(AppContext.context) + ":" + VersionHelper.getPatchedVersion() + "|" + appNoticeInfo.packageName, false);
                    }
                    try {
                        // 清理
                        if (dismissRunnable != null) {
                            // Dropping the pending timeout keeps it from also turning this notice
                            // into a notification after the tap.
                            handler.removeCallbacks(dismissRunnable);
                        }

                        // 消失浮窗
                        dismissRunnable = new Runnable() {
                            @Override
                            public void run() {
                                removeOverlay();
                            }
                        };

                        // Removal is posted rather than called directly, so it runs after this
                        // click handler returns.
                        handler.post(dismissRunnable);

                        Intent openAppIntent = new Intent();
                        openAppIntent.setClassName(AppContext.context.getPackageName(), NotificationOpenAppActivity.class.getCanonicalName());
                        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        openAppIntent.putExtra("EXTRA_JUMP_TYPE", appNoticeInfo.jumpType);
                        openAppIntent.putExtra("EXTRA_JUMP_URL", appNoticeInfo.jumpUrl);
                        openAppIntent.putExtra("n_a", appNoticeInfo.packageName);
                        AppContext.context.startActivity(openAppIntent);

                        SoftUseUploadController.reportCount(32379, false);
                    } catch (Exception e) {
                        // Any exception while starting the activity or in the steps before it ends
                        // in a short toast instead of a crash.
                        Toast.makeText(AppContext.context, "软件已删除", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // 7s过后消失
        if (dismissRunnable != null) {
            // Any earlier pending dismissal is replaced before this notice's own 7-second timeout
            // is scheduled.
            handler.removeCallbacks(dismissRunnable);
        }
        // On timeout the notice is reported and reposted as a notification carrying the same
        // intent extras a tap would send; dismissApp2 then removes the overlay.
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                Intent openAppIntent = new Intent();
                openAppIntent.setClassName(AppContext.context.getPackageName(), NotificationOpenAppActivity.class.getCanonicalName());
                openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openAppIntent.putExtra("EXTRA_JUMP_TYPE", appNoticeInfo.jumpType);
                openAppIntent.putExtra("EXTRA_JUMP_URL", appNoticeInfo.jumpUrl);
                openAppIntent.putExtra("n_a", appNoticeInfo.packageName);

                SoftUseUploadController.reportCountWithParam(32795, DeviceInfoFacade.getFullVersion(AppContext.context) + ":" + VersionHelper.getPatchedVersion() + "|" + appNoticeInfo.packageName, false);
                dismissApp2(appNoticeInfo.icon,
                        appNoticeInfo.title,
                        appNoticeInfo.description,
                        appNoticeInfo.buttonText,
                        openAppIntent);
            }
        };
        handler.postDelayed(dismissRunnable, 7000);
        // Set last, once the timeout is scheduled. A showApp3 call waiting on the class lock
        // therefore sees the overlay as up and only enqueues.
        showing = true;
    }


    /**
     * Posts a status-bar notice, replacing each empty title, description or button text with its
     * default string resource; the title is passed twice to NotificationHelper.
     */
    private synchronized static void postNotification(Drawable icon, String title, String description, String buttonText, Intent openIntent) {
        Resources resources = AppContext.context.getResources();
        title = TextUtils.isEmpty(title) ? resources.getString(R.string.notic_default_title) : title;
        description = TextUtils.isEmpty(description) ? resources.getString(R.string.notic_default_desc) : description;
        buttonText = TextUtils.isEmpty(buttonText) ? AppContext.context
                .getString(R.string.notic_default_btn) : buttonText;

        NotificationHelper.showInstallAppNotice(0,
                title, title, description, icon, buttonText,
                openIntent);
    }


    /**
     * Timeout path: applies the same defaults and notification call as postNotification, then
     * removes the overlay so the queue moves on.
     */
    private synchronized static void dismissApp2(Drawable icon, String title, String description, String buttonText, Intent openIntent) {
        FileLog.logInfo(logTag, "dismissApp()");
        SoftUseUploadController.reportCount(32381, false);

        // 在通知栏中显示通知
        Resources resources = AppContext.context.getResources();
        title = TextUtils.isEmpty(title) ? resources.getString(R.string.notic_default_title) : title;
        description = TextUtils.isEmpty(description) ? resources.getString(R.string.notic_default_desc) : description;
        buttonText = TextUtils.isEmpty(buttonText) ? AppContext.context
                .getString(R.string.notic_default_btn) : buttonText;

        NotificationHelper.showInstallAppNotice(0,
                title, title, description, icon, buttonText,
                openIntent);

        // 隐藏浮窗
        removeOverlay();

    }

    /**
     * Single exit for every overlay, whether it was dismissed by timeout or by tap.
     */
    private synchronized static void removeOverlay() {
        // Cleared first so the flag is false even if detaching fails.
        showing = false;
        try {
            WindowManager mWindowManager = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
            // Any exception from removeView, such as the view not being attached, is swallowed.
            mWindowManager.removeView(installView);
        } catch (Exception e) {

        }

        // The 3-second delay spaces consecutive notices apart.
        if (noticeQueue.size() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showNextApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
        } else {
            // All shared state is dropped once no notice is waiting; showApp3 recreates the queue
            // and handler on its next call.
            installView = null;
            handler = null;
            dismissRunnable = null;
            noticeQueue = null;
        }
    }
}
