/*
 * Shows game-reservation reminders one at a time as a top-of-screen overlay that counts down from
 * 10 and is dismissed after 10 seconds, which turns the reminder into a system notification.
 * showApp2 skips items it has already shown, using a preference key, and queues the rest. showNext
 * runs on the main looper, takes one item and binds the overlay. The timed dismiss task, a click
 * or a failed overlay ends the reminder and schedules the next item 3 seconds later. The queue,
 * showing flag, popup view, handler and dismiss task are shared across these methods under the
 * instance lock. When a dismissal finds the queue empty, all of them are reset.
 */
package app.normeria;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppContext;
import app.alarm2.NotificationHelper;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.GameCallbackClickNotificationActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import prefs.SharedPrefsSettings;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A singleton created lazily; its state lives in memory only, apart from the shown-key and
 * notification-id preferences.
 */
public class NormeRiaManager {
    private static String logTag = "e";
    private static NormeRiaManager instance;
    /**
     * Pending reminders; created lazily in showApp2 and set back to null by dismissView once it is
     * empty.
     */
    private ConcurrentLinkedQueue<NormeRiaItem> pendingQueue = null;
    /**
     * True from the end of a successful showNext until a dismissal or a notification fallback;
     * showApp2 only schedules showNext while it is false.
     */
    private boolean showing = false;
    private View popupView = null;
    private Handler handler;
    /**
     * Holds either the timed task from buildDismissTask or, after a click, a plain dismissView
     * task; it is removed before being replaced so only one is pending.
     */
    private Runnable dismissRunnable;

    private NormeRiaManager() {
    }

    public static NormeRiaManager getInstance() {
        if (instance == null) {
            synchronized (NormeRiaManager.class) {
                if (instance == null) {
                    instance = new NormeRiaManager();
                }
            }
        }
        return instance;
    }

    public synchronized void showApp2(final NormeRiaItem app) {
        if (app == null) {
            return;
        }
        // One-shot key: an appId with the same reserveId and reserveTime is shown at most once,
        // even across restarts, because the flag is persisted.
        String key = app.appId + app.reserveId + app.reserveTime;
        boolean hasShown = SharedPrefsSettings.getInstance().getBoolean(key, false);
        if (hasShown) {
            return;
        }
        // The flag is written before anything is displayed, so an item counts as shown even if the
        // overlay fails and falls back to a notification.
        SharedPrefsSettings.getInstance().putBoolean(key, true);
        FileLog.logInfo(logTag, "showApp()");
        if (pendingQueue == null) {
            pendingQueue = new ConcurrentLinkedQueue<>();
        }
        pendingQueue.offer(app);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Only the first item added to an empty, idle queue starts the chain, and later items wait
        // for a dismissal to schedule showNext. Example: two calls in a row see size 1 and then 2,
        // so only the first posts.
        if (pendingQueue.size() == 1 && !showing) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Exceptions from showNext are printed instead of reaching the main looper.
                    try {
                        showNext();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private synchronized void showNext() {
        if (pendingQueue == null) {
            return;
        }

        // Removes the head item, which this overlay will show.
        final NormeRiaItem item = pendingQueue.poll();
        // 获取WindowManager
        WindowManager windowManager = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
        // 设置LayoutParams相关参数
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // The window type depends on SDK level: 26 and up use TYPE_APPLICATION_OVERLAY and older
        // levels TYPE_TOAST, and the later check switches SDK 25 to TYPE_PHONE. So SDK 24 gets
        // TYPE_TOAST, SDK 25 TYPE_PHONE and SDK 28 TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        wmParams.x = 0; // x坐标
        wmParams.y = 0; // y坐标

        wmParams.format = 1;
        // Not focusable and not touch-modal, so touches outside the full-width strip still reach
        // the window beneath, and focus stays there too.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Android 7.1（O 以下）改用 TYPE_PHONE
        if (Build.VERSION.SDK_INT > 24 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // A new view is inflated and attached only when nothing is showing; otherwise the existing
        // view is reused and rebound.
        if (!showing) {
            LayoutInflater inflater = LayoutInflater.from(AppContext.context);
            popupView = inflater.inflate(R.layout.item_game_callback_notic, null);
            try {
                // addView can throw. Any failure sends the item straight to a system notification,
                // which leaves showing false with no dismiss timer scheduled.
                windowManager.addView(popupView, wmParams);
            } catch (Throwable e) {
                e.printStackTrace();
                // 悬浮窗无法添加时，降级为系统通知
                showSystemNotice(item);
                return;
            }
        }
        if (popupView != null) {
            // The first tick runs 1 s later, so the label set to 10 below is in place before the
            // first decrement.
            startCountdown();

            ((TextView) popupView.findViewById(R.id.game_callback_dismiss_time)).setText(String.valueOf(10L));
            SoftUseUploadController.reportCount(33479, false);
            ImageView image = popupView.findViewById(R.id.notic_install_app_img);
            if (item.icon != null) {
                image.setImageDrawable(item.icon);
            }
            TextView title = popupView.findViewById(R.id.notic_install_app_title);
            TextView message = popupView.findViewById(R.id.notic_install_app_desc);
            // Title and message fall back to string resources when notifyInfo is absent or a field
            // is empty; item.notice itself must not be null.
            title.setText(item.notice.notifyInfo != null && !StringUtil.isEmpty(item.notice.notifyInfo.title) ? item.notice.notifyInfo.title : AppContext.context.getString(R.string.game_notify_title, item.gameId));
            message.setText(item.notice.notifyInfo != null && !StringUtil.isEmpty(item.notice.notifyInfo.message) ? item.notice.notifyInfo.message : AppContext.context.getString(R.string.game_notify_message));


            // A click cancels the timed dismiss, so no notification is posted for this reminder.
            // It then queues removal of the overlay before acting on the item.
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dismissRunnable != null) {
                            handler.removeCallbacks(dismissRunnable);
                        }
                        dismissRunnable = new Runnable() {
                            @Override
                            public void run() {
                                dismissView();
                            }
                        };
                        handler.post(dismissRunnable);

                        // With a pending download it installs if the task has already finished,
                        // and otherwise reserves via Wi-Fi or the dialog; with no pending download
                        // it installs directly.
                        if (item.downloadPending) {
                            SoftUseUploadController.reportCount(33481, false);
                            if (GameReservationHelper.isDownloadFinished(item)) {
                                GameReservationHelper.installDownloadedGame(item);
                            } else {
                                GameReservationHelper.jumpToGameDialog(item);
                            }
                        } else {
                            GameReservationHelper.installDownloadedGame(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Any queued dismiss task is cancelled before the new one is built, so only one 10-second
        // timer is pending.
        if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
        }
        buildDismissTask(item);
        // The 10000 ms delay matches the 10-second countdown shown in the view.
        handler.postDelayed(dismissRunnable, 10000L);
        // Set last, so the return after a failed addView leaves showing false.
        showing = true;
    }

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once showing is false or the view is gone.
            if (showing && popupView != null) {
                TextView tv = popupView.findViewById(R.id.game_callback_dismiss_time);
                // Reads the remaining seconds back from the label and stops once the next value
                // would be 0, so the label runs 10, 9 … 1 before the 10 s dismiss.
                int timeLeft = Integer.valueOf(tv.getText().toString()) - 1;
                if (timeLeft > 0) {
                    tv.setText(String.valueOf(timeLeft));
                    startCountdown();
                }
            }
        }
    };

    private void startCountdown() {
        handler.postDelayed(countdownRunnable, 1000l);
    }

    // 悬浮窗无法显示时，直接发系统通知
    private void showSystemNotice(NormeRiaItem item) {
        // Same follow-up as the timed dismiss: a finished download clears downloadPending, and
        // otherwise a pre-download is tried, which the helper ignores unless preDownload is set.
        if (GameReservationHelper.isDownloadFinished(item)) {
            item.downloadPending = false;
        } else {
            GameReservationHelper.startPreDownload(item);
        }

        String title = item.notice.notifyInfo != null && !StringUtil.isEmpty(item.notice.notifyInfo.title) ? item.notice.notifyInfo.title : AppContext.context.getString(R.string.game_notify_title, item.gameId);
        String content = item.notice.notifyInfo != null && !StringUtil.isEmpty(item.notice.notifyInfo.message) ? item.notice.notifyInfo.message : AppContext.context.getString(R.string.game_notify_message);
        // The ticker falls back to the title, and this path passes an empty button text.
        String tickerText = item.notice.notifyInfo != null && !StringUtil.isEmpty(item.notice.notifyInfo.ticker) ? item.notice.notifyInfo.ticker : title;
        //直接发后续的通知
        postNotificationThenNext(item.pkgName,item.icon, title,content, tickerText, "", createJumpIntent(item.pkgName));
    }

    /**
     * 消息消失回调 就是通知消失的后续操作
     */
    private void buildDismissTask(final NormeRiaItem item) {
        // Runs when the 10-second timer fires. It settles the download state, builds the texts,
        // and posts a notification whose button depends on downloadPending; that call also removes
        // the overlay.
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (GameReservationHelper.isDownloadFinished(item)) {
                    //true表示已经下载完成
                    item.downloadPending = false;
                } else {
                    GameReservationHelper.startPreDownload(item);
                }

                String title = item.notice.notifyInfo != null && !StringUtil.isEmpty(item.notice.notifyInfo.title) ? item.notice.notifyInfo.title : AppContext.context.getString(R.string.game_notify_title, item.gameId);
                String content = item.notice.notifyInfo != null && !StringUtil.isEmpty(item.notice.notifyInfo.message) ? item.notice.notifyInfo.message : AppContext.context.getString(R.string.game_notify_message);
                // While a download is pending the button uses the custom buttonText or the default
                // button string, and otherwise the download-success string. Because a finished
                // task clears downloadPending just above, a finished download always gets the
                // success label.
                String button = item.downloadPending ? (item.notice.notifyInfo != null && !StringUtil.isEmpty(item.notice.notifyInfo.buttonText) ? item.notice.notifyInfo.buttonText : AppContext.context.getString(R.string.game_notify_btn)) : AppContext.context.getString(R.string.obterel_download_success);
                String tickerText = item.notice.notifyInfo != null && !StringUtil.isEmpty(item.notice.notifyInfo.ticker) ? item.notice.notifyInfo.ticker : title;
                postNotificationAndRelease(item.pkgName,item.icon, title,content, tickerText, button, createJumpIntent(item.pkgName));
            }
        };
    }

    private synchronized Intent createJumpIntent(String packageName) {
        SoftItem softItem = new SoftItem();
        softItem.name = packageName;
        // Builds the software-detail intent for the package, then setClass retargets its component
        // to GameCallbackClickNotificationActivity and keeps the extras getJumpIntent set.
        Intent intent = ObterelSoftwareDetailActivity.getJumpIntent(AppContext.context, softItem, ObterelEntryScene.GAME_NOTIFICATION, 0, false);
        intent.setClass(AppContext.context, GameCallbackClickNotificationActivity.class);
        return intent;
    }

    /**
     * 消息提示后处理 就是不论提示与否都要去消息队列里面看有没有后续通知
     */
    private synchronized void postNotificationThenNext(final String softname,Drawable icon, String title, String msg, String ticker, String button, Intent intent) {
        FileLog.logInfo(logTag, "dismissApp()");

        // The id is the package hash plus an offset, so reminders for the same package replace
        // each other; a hash of 100 gives 9999100. If the int sum wraps, the id is still stable.
        int notificationId = softname.hashCode() + 9999000;
        FileLog.logInfo(logTag, "id:" + notificationId);
        NotificationHelper.showInstallAppNotice(notificationId, ticker, title, msg, icon, button, intent);

        // 上报显示数量
        SoftUseUploadController.reportCount(33480, false);
        // Persists the most recent notification id under this key, overwriting the previous one.
        SharedPrefsSettings.getInstance().putInt("L_A_T_T_I_M_E_G_A_M_E_N_O_T_F+ICAT_ION_ID", notificationId);
        // Clears showing directly because no overlay was attached on this path. The next item
        // follows after 3 seconds, and an empty queue leaves the state in place here.
        showing = false;

        if (pendingQueue.size() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNext();
                }
            }, 3000L);
        }
    }

    /**
     * 消息提示后处理 就是不论提示与否都要去消息队列里面看有没有后续通知
     */
    private synchronized void postNotificationAndRelease(final String softname,Drawable icon, String title, String msg, String ticker, String button, Intent intent) {
        FileLog.logInfo(logTag, "dismissApp()");

        int notificationId = softname.hashCode() + 9999000;
        FileLog.logInfo(logTag, "id:" + notificationId);
        NotificationHelper.showInstallAppNotice(notificationId, ticker, title, msg, icon, button, intent);

        // 上报显示数量
        SoftUseUploadController.reportCount(33480, false);
        SharedPrefsSettings.getInstance().putInt("L_A_T_T_I_M_E_G_A_M_E_N_O_T_F+ICAT_ION_ID", notificationId);

        // This path had an attached overlay, so dismissView removes it and then schedules the next
        // item or resets the state.
        dismissView();
    }

    private synchronized void dismissView() {
        showing = false;
        WindowManager windowManager = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
        // A click and the timer each reach this only once per reminder, because the click removes
        // the timed task before posting its own.
        windowManager.removeView(popupView);

        // Remaining items are shown 3 seconds apart; when none remain, all shared state is dropped
        // so the next showApp2 starts afresh.
        if (pendingQueue.size() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNext();
                }
            }, 3000L);
        } else {
            popupView = null;
            handler = null;
            dismissRunnable = null;
            pendingQueue = null;
        }
    }
}
