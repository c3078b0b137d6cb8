/*
 * Decides when to prompt about downloaded apps waiting to be installed, and builds the dialogs for
 * that prompt. Each check reads the visible task list from DownloadCenter and looks for items
 * whose status is FINISH. shouldShowInstallDialog adds a rate limit over two stored timestamps,
 * and recordInstallDialogShown shifts those timestamps whenever the install dialog is shown.
 * showDownloadReminder asks an AppPackageSyncer for recommended and download items, then picks one
 * dialog in priority order: recommendations, then the install dialog, then a one-time
 * paused-download reminder. showInstallDialog builds the install dialog; with isExit true, its
 * cancel button also finishes the calling Activity.
 */
package com.tencent.belnonor.apps.obterel.install.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import download2.BigFileDownloadManager;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import app.download.notify.AppPresentCallback;
import app.download.notify.PresentItem;
import obterel.sync.AppPackageSyncer;

public class InstallDialogHelper {
    private static final String TAG = "a";

    /**
     * 是否需要提醒安装
     */
    public static boolean shouldShowInstallDialog() {

        //限制提醒安装的频率
        final long LAST_TIME_SHOW_INSTALL_DIALOG = SharedPrefsSettings.getInstance().getLong("LAST_TIME_SHOW_INSTALL_DIALOG", 0L);
        final long LAST_LAST_TIME_SHOW_INSTALL_DIALOG = SharedPrefsSettings.getInstance().getLong("LAST_LAST_TIME_SHOW_INSTALL_DIALOG", 0L);
        final long NOW_TIME = System.currentTimeMillis();
        // LAST_LAST is never later than LAST when written by recordInstallDialogShown, so in
        // effect the second-most-recent showing must be over 24 hours (86,400,000 ms) old, which
        // allows two showings per day. For example, after showings at hour 0 and hour 1, the next
        // pass comes only after hour 24. A missing key reads as 0, which passes at once.
        if ((NOW_TIME - LAST_TIME_SHOW_INSTALL_DIALOG > 24 * 60 * 60 * 1000L) || (NOW_TIME - LAST_LAST_TIME_SHOW_INSTALL_DIALOG > 24 * 60 * 60 * 1000L)) {

            //是否有正在等待安装的应用
            List<DownloadItem> items = DownloadCenter.getInstance().getVisibleTasks();

            // A null or empty task list, or a list with no FINISH item, returns false even when
            // the rate limit would allow a showing.
            if (items != null && items.size() > 0) {
                for (DownloadItem downloadItem : items) {
                    if (downloadItem.status == DownloadStatus.FINISH) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Moves the previous "last shown" time into LAST_LAST, then stamps LAST with the current time.
     * The read must come before the write, or both keys would end up holding the current time.
     */
    private static void recordInstallDialogShown() {
        SharedPrefsSettings.getInstance()
                .putLong("LAST_LAST_TIME_SHOW_INSTALL_DIALOG", SharedPrefsSettings.getInstance().getLong("LAST_TIME_SHOW_INSTALL_DIALOG", 0L));
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_SHOW_INSTALL_DIALOG", System.currentTimeMillis());
    }

    /**
     * 有等待安装的应用时显示安装对话框
     */
    public static void showInstallDialogIfFinished(Context context) {

        List<DownloadItem> items = DownloadCenter.getInstance().getVisibleTasks();

        if (items != null && items.size() > 0) {

            boolean hasFinishedItems = false;
            for (DownloadItem downloadItem : items) {
                if (downloadItem.status == DownloadStatus.FINISH) {
                    hasFinishedItems = true;
                    break;
                }
            }

            // The showing is recorded without calling shouldShowInstallDialog, so this path is not
            // rate limited, yet it still counts toward the limit for later checks. isExit is true
            // here, so cancelling finishes the context when it is an Activity.
            if (hasFinishedItems) {
                recordInstallDialogShown();
                showInstallDialog(context, true);
            }
        }
    }

    /**
     * Creates empty lists for AppPackageSyncer.onItemsFiltered to fill. Any recommended item takes
     * precedence, and download items are examined only when there are no recommendations.
     */
    public static void showDownloadReminder(Context context) {

        //软件安装提醒对话框
        AppPresentCallback appPackageSyncer = new AppPackageSyncer();
        List<DownloadItem> syncDownloadItems = new ArrayList<DownloadItem>();
        List<PresentItem> syncPresentItems = new ArrayList<PresentItem>();
        appPackageSyncer.onItemsFiltered(syncDownloadItems, syncPresentItems);//得到推荐资源列表syncPresentItems

        if (syncPresentItems.size() > 0) {
            // No time or preference gate applies on the recommendation branch.
            showAppPresentDialog(context);
        } else {
            boolean isFinished = false;
            boolean isNormal = false;
            int unFinishedCount = 0;
            for (DownloadItem item : syncDownloadItems) {
                // An item with a positive installTime whose big-file download state is COMPLETED
                // has its status changed to FINISH on the item itself, before it is counted below.
                if (item.installTime > 0L && BigFileDownloadManager.getInstance().getState(item.packageName) == BigFileDownloadManager.DownloadState.COMPLETED) {
                    //回归到等待安装状态
                    item.status = DownloadStatus.FINISH;
                }
                // Every item that is not FINISH counts as unfinished, including PAUSE items. For
                // example, items FINISH, PAUSE, PAUSE give isFinished=true, isNormal=true and
                // unFinishedCount=2.
                if (item.status == DownloadStatus.FINISH) {
                    isFinished = true;
                } else {
                    unFinishedCount++;
                }
                if (item.status == DownloadStatus.PAUSE) {
                    isNormal = true;
                }
            }

            //等待安装的优先级最高
            if (isFinished && shouldShowInstallDialog()) {
                // Several preference keys are stamped before showing. This install dialog uses
                // isExit=false, so its cancel button only dismisses.
                SharedPrefsSettings.getInstance().putLong("LAT_TIME_SHW_SOTWAE_DIOG",
                        System.currentTimeMillis());
                SharedPrefsSettings.getInstance().putBoolean("bo_h_n_s_d_f", false);
                SharedPrefsSettings.getInstance().putLong("h_n_s_d_f",
                        System.currentTimeMillis());
                recordInstallDialogShown();
                showInstallDialog(context, false);
            } else if (isNormal && SharedPrefsSettings.getInstance().getBoolean("h_n_s_pa", true)) {
                //有暂停的下载任务时提醒，只提醒一次
                SharedPrefsSettings.getInstance().putLong("LAT_TIME_SHW_SOTWAE_DIOG",
                        System.currentTimeMillis());
                SharedPrefsSettings.getInstance().putBoolean("h_n_s_pa", false);
                // unFinishedCount fills the message template. samePackage 0 selects the first set
                // of report ids in showReminderDialog.
                showReminderDialog(context, context.
                        getString(R.string.software_dialog_tips_download, unFinishedCount),
                        context.getString(R.string.software_dialog_tips_download_posi_btn), 0);
            }

        }
    }

    /**
     * 展示软件推荐对话框
     */
    private static void showAppPresentDialog(Context context) {
        AppPresentDialog appPresentDialog = new AppPresentDialog(context);
        appPresentDialog.show();
    }

    /**
     * 显示等待安装对话框
     *
     * @param isExit 是否在退出时展示，取消时结束当前Activity
     */
    public static void showInstallDialog(final Context context, final boolean isExit) {

        if (context != null) {
            if (context != null && context instanceof Activity) {
                Activity activity = (Activity) context;
                // Returns without showing when the Activity is finishing or destroyed, so no
                // dialog is attached to a dying window. isDestroyed is checked only on API 17 and
                // later.
                if ((activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()))) {
                    return;
                }
            }

            SoftUseUploadController.reportCount(33464, false);
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                    context, context.getClass());
            View layout = LayoutInflater.from(context).inflate(R.layout.install_dialog_activity_dialog, null, false);
            builder.setCustomView(layout);
            // In exit mode the title text is replaced with the exit-install string, and an extra
            // count is reported.
            if (isExit) {
                ((TextView) layout.findViewById(R.id.install_dialog_title)).setText(R.string.software_dialog_tips_exist_install);
                SoftUseUploadController.reportCount(35316, false);
            }
            TextView tv = (TextView) layout.findViewById(R.id.waiting_install_msg);
            ImageView iv1 = (ImageView) layout.findViewById(R.id.waiting_install_img1);
            ImageView iv2 = (ImageView) layout.findViewById(R.id.waiting_install_img2);
            ImageView iv3 = (ImageView) layout.findViewById(R.id.waiting_install_img3);
            ImageView iv4 = (ImageView) layout.findViewById(R.id.waiting_install_img4);
            ImageView iv5 = (ImageView) layout.findViewById(R.id.waiting_install_img5);

            List<DownloadItem> items = DownloadCenter.getInstance().getVisibleTasks();

            // With no visible tasks the method returns without a dialog and without finishing the
            // Activity, unlike the no-FINISH branch below.
            if (items == null || items.size() <= 0) {
                return;
            }
            ArrayList<String> urlList = new ArrayList<String>();
            String firstAppName = "";
            int finishedCount = 0;
            // Collects the downloadUrl of each FINISH item in list order. The first non-empty
            // appName among those items is kept for the message text.
            for (DownloadItem item : items) {
                if (item.status == DownloadStatus.FINISH) {
                    finishedCount++;
                    urlList.add(item.downloadUrl);
                    if (TextUtils.isEmpty(firstAppName)) {
                        firstAppName = item.appName;
                    }
                }
            }

            if (finishedCount > 0) {
                //封面
                if (urlList.size() > 0) {
                    // Image slots are 1-based: the i-th URL goes into the i-th ImageView, and only
                    // the first five slots exist. For example, seven finished items show five
                    // icons while the text still reports seven.
                    for (int i = 1; i <= urlList.size(); i++) {
                        if (i == 1) {
                            iv1.setVisibility(View.VISIBLE);
                            Glide.with(context).load(urlList.get(i - 1)).into(iv1);
                        }
                        if (i == 2) {
                            iv2.setVisibility(View.VISIBLE);
                            Glide.with(context).load(urlList.get(i - 1)).into(iv2);
                        }
                        if (i == 3) {
                            iv3.setVisibility(View.VISIBLE);
                            Glide.with(context).load(urlList.get(i - 1)).into(iv3);
                        }
                        if (i == 4) {
                            iv4.setVisibility(View.VISIBLE);
                            Glide.with(context).load(urlList.get(i - 1)).into(iv4);
                        }
                        if (i == 5) {
                            iv5.setVisibility(View.VISIBLE);
                            Glide.with(context).load(urlList.get(i - 1)).into(iv5);
                        }
                    }
                }

                //文字
                if (finishedCount == 1) {
                    tv.setText(Html.fromHtml(AppContext.context.getString(R.string.software_dialog_tips_install_single, firstAppName)));
                } else {
                    tv.setText(Html.fromHtml(Html.fromHtml(AppContext.context.getString(R.string.software_dialog_tips_install, firstAppName, finishedCount)).toString()));
                }

                //按钮
                builder.setNegativeButtonRes(R.string.str_cancel,
                        (dialog, which) -> {
                            // Any exception from dismissing or finishing is logged and swallowed,
                            // so a failure here does not propagate out of the click.
                            try {
                                dialog.dismiss();
                                if (isExit) {
                                    SoftUseUploadController.reportCount(35321, false);
                                    if (context != null && context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                }
                            } catch (Exception e) {
                                FileLog.logError(TAG, "getDialog():" + e.toString());
                            }
                        });
                builder.setPositiveButtonRes(
                        R.string.software_dialog_tips_install_posi_btn,
                        (dialog, which) -> {

                            if (isExit) {
                                SoftUseUploadController.reportCount(35317, false);
                            }

                            SoftUseUploadController.reportCount(33465, false);
                            // getFinishedTasksForNotify is queried again at click time instead of
                            // reusing the list above. Exactly one task is installed directly by
                            // its versionName, while zero or several tasks open the transfer
                            // center instead.
                            List<DownloadItem> finishedItems = DownloadCenter.getInstance().getFinishedTasksForNotify();
                            if (finishedItems.size() == 1) {
                                InstallCenter.install(AppContext.context, finishedItems.get(0).versionName);
                            } else {
                                TransferCenterJumpUtils.start(context, ObterelEntryScene.MAINUI);
                            }
                        });

                builder.create(10).show();
            } else {
                // With no FINISH item, no dialog is shown and an Activity context is finished
                // whatever isExit is.
                if (context != null && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

        }
    }

    /**
     * 显示有未完成的下载任务提醒对话框
     */
    private static void showReminderDialog(Context context, String strDialogTips, String strPosiBtnText, final int samePackage) {

        // samePackage only chooses between two sets of report ids for the show, confirm and ignore
        // events. The caller in this class passes 0.
        if (samePackage == 0) {
            SoftUseUploadController.reportCount(33300, false);
        } else {
            SoftUseUploadController.reportCount(33290, false);
        }

        final Context myContext = context;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, context.getClass());

        builder.setMessageRes(R.string.str_warmtip_title).setSecondaryMessage(Html.fromHtml(strDialogTips)).setPositiveButton(strPosiBtnText,
                (dialog, which) -> {
                    TransferCenterJumpUtils.start(myContext, ObterelEntryScene.MAINUI);
                    if (samePackage == 0) {
                        SoftUseUploadController.reportCount(33301, false);
                    } else {
                        SoftUseUploadController.reportCount(33291, false);
                    }
                });

        builder.setNegativeButtonRes(R.string.str_syncinit_soft_ignore_restore,
                (dialog, which) -> {

                    if (samePackage == 0) {
                        SoftUseUploadController.reportCount(33302, false);
                    } else {
                        SoftUseUploadController.reportCount(33292, false);
                    }
                    dialog.dismiss();
                });

        // The dialog is created before it is shown so that its cancel button and message view can
        // be restyled. This requires the layout used by create(2) to contain dialog_button_button2
        // and dialog_button_message.
        Dialog dialog = builder.create(2);
        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_button_button2);
        btnCancel.setTextColor(context.getResources().getColor(R.color.dialog_message_color));
        TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_button_message);
        dialog_message.setTextColor(Color.BLACK);
        dialog_message.setGravity(Gravity.CENTER);
        dialog.show();
    }
}
