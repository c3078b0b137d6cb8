/*
 * Drives the health main screen on behalf of a HealthMainActivity. It forwards download status
 * changes to the activity as SoftItems, requests storage permission before starting a mission's
 * download, records install rewards, runs the startup interceptor chain, and handles gold
 * withdrawal and a chain of onboarding guides. Guide, withdrawal and usage state live in
 * SharedPrefsSettings flags and counters, and finishing one guide reads those flags to decide
 * which guide comes next. withdraw and onWithdrawFinished share the withdrawing flag and the
 * balance captured before the withdrawal.
 */
package com.tencent.belnonor.apps.health;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.goldscore.GoldScoreItemStore;
import com.tencent.belnonor.apps.health.missions.DownloadMission;
import com.tencent.belnonor.apps.health.ui.HealthMainActivity;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import healthsync.Interceptor;
import healthsync.InterceptorChain;
import healthsync.LoginInterceptor;
import healthsync.MigrateInterceptor;
import healthsync.SessionRestoreInterceptor;

import app.AppContext;
import app.util4.MainThread2;
import app.report2.SoftUseUploadController;
import belvinix.GoldManager;
import prefs.SharedPrefsSettings;
import obterel.SelnoNoManager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 心率主页交互控制
 */

public class HealthMainController {
    private HealthMainActivity activity;
    private SelnoNoManager downloader;
    /**
     * Set by withdraw and cleared by onWithdrawFinished, which does nothing while it is false, so
     * each withdraw call is evaluated at most once.
     */
    private boolean withdrawing = false;
    /**
     * Gold read immediately before GoldManager.withdraw; onWithdrawFinished compares the later
     * balance against it.
     */
    private int balanceBeforeWithdraw = 0;

    public HealthMainController(HealthMainActivity activity) {
        this.activity = activity;

        downloader = new SelnoNoManager(activity, new SelnoNoManager.DownloadStatusListener() {
            @Override
            public void onStatusChanged(String uniqueKey, DownloadStatus downloadMode, int downloadCount, long createOrUpdateTime, int autoActivationRank, String position, String softId) {
                // A new SoftItem is built per event. A null mode, a rank of -1, or a blank
                // position or softId leaves that field at SoftItem's default, so
                // refreshDownloadItem receives only what the event carried.
                SoftItem item = new SoftItem();
                FileLog.logInfo(HealthMainController.this.toString(), "onGameItemChanged : " + uniqueKey + " " + (downloadMode != null ? downloadMode.name() : null) + "  " + downloadCount + "   " + createOrUpdateTime);
                item.uniqueKey = uniqueKey;
                if (downloadMode != null) {
                    item.downloadMode = downloadMode;
                }
                item.downloadCount = downloadCount;
                item.publishTime = createOrUpdateTime;

                if (autoActivationRank != -1) {
                    item.rank = autoActivationRank;
                }
                if (!StringUtil.isBlank(position)) {
                    item.language = position;
                }

                if (!StringUtil.isBlank(softId)) {
                    item.extraThree = softId;
                }
                HealthMainController.this.activity.refreshDownloadItem(item);
            }
        });
    }

    /**
     * Below Android 10 (API 29), READ_PHONE_STATE is requested as well and a different rationale
     * string is used. The download starts only from onAllowed; a denial just reports it and posts
     * a toast to the main thread.
     */
    public void requestStoragePermission(Activity activity, final DownloadMission downloadMission) {
        String[] needPermissions;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            needPermissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };
        } else {
            needPermissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }

        PermissionRequest permissionRequest = new PermissionRequest.PermissionRequestBuilder()
                .with(activity)
                .permissions(needPermissions)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_TOPIC);

                        FileLog.logInfo(HealthMainController.this.toString() + "    PERMISSION", "onAllowed");


                        // 将无障碍引导的上次展示时间设为约一周前（再加5秒）
                        long lastShowTime =
                                SharedPrefsSettings.getInstance().getLong("OBTEREL_LAST_SHOW_ACCESIBILITY_GUIDE_TIME", 0);
                        // Resets the stored time when it is unset or at least a week (604800000
                        // ms) old. For example, with now = 1,000,000,000 ms it becomes
                        // 1,000,000,000 − 604,800,000 + 5,000 = 395,205,000. A time less than a
                        // week old is kept.
                        if (lastShowTime == 0) {
                            long shouldShowTime = System.currentTimeMillis() - 604800000L + 5000L;
                            SharedPrefsSettings.getInstance().putLong("OBTEREL_LAST_SHOW_ACCESIBILITY_GUIDE_TIME",
                                    shouldShowTime);
                        } else if (System.currentTimeMillis() - lastShowTime >= 604800000L) {
                            long shouldShowTime = System.currentTimeMillis() - 604800000L + 5000L;
                            SharedPrefsSettings.getInstance().putLong("OBTEREL_LAST_SHOW_ACCESIBILITY_GUIDE_TIME",
                                    shouldShowTime);
                        }


                        downloader.downloadItem(downloadMission.goldScoreInfo.softItem);
                    }

                    @Override
                    public void onDenied(List<String> denied) {
                        ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_TOPIC, denied);
                        FileLog.logInfo(HealthMainController.this.toString() + "    PERMISSION", "onDenied : " + denied);
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.str_obterel_download_permission_rationale : R.string.str_obterel_download_permission_rationale_without_imei)
                .build();

        permissionRequest.request();
    }

    /**
     * Returns silently when the mission, its goldScoreInfo or its softItem is null. Only
     * INSTALL_SUCCESS saves a binding, with status RECEIVR under missionDetail.value; every other
     * mode does nothing.
     */
    public void rewardForInstall(DownloadMission downloadMission) {
        if (downloadMission == null || downloadMission.goldScoreInfo == null || downloadMission.goldScoreInfo.softItem == null) {
            return;
        }
        SoftItem softItem = downloadMission.goldScoreInfo.softItem;
        switch (softItem.downloadMode) {
            case INSTALL_SUCCESS:
                GoldScoreItemStore.saveBinding(downloadMission.goldScoreInfo.missionDetail.value, softItem.name, softItem.summary,
                        softItem.packageName, GoldScoreItemStore.BoundItem.BindStatus.RECEIVR,
                        softItem.uniqueKey, downloadMission.goldScoreInfo.missionDetail.reportedCount, softItem.authorName, softItem.authorUrl);
                break;
            default:
        }
    }

    /**
     * Runs LoginInterceptor, SessionRestoreInterceptor and MigrateInterceptor through one
     * InterceptorChain, which delivers its result to callback.
     */
    public void prepare(@NonNull Context context, @NonNull final CheckCallback callback) {
        FileLog.logInfo(toString(), "prepare");
        List<Interceptor> interceptorList = new ArrayList<>();
        interceptorList.add(new LoginInterceptor());
        interceptorList.add(new SessionRestoreInterceptor());
        interceptorList.add(new MigrateInterceptor());

        new InterceptorChain(interceptorList, callback).process();
    }

    /**
     * The loading view is dismissed after 3000 ms on the main thread whatever the outcome.
     * K_HE_HA_SO_WD_E is read before it is set, so the repeat report 36037 fires only when an
     * earlier call already set it. The withdraw guide is marked done at the end.
     */
    public void withdraw(boolean isEntryShow) {
        SoftUseUploadController.reportCount(35539, false);

        activity.showWithdrawLoading();

        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                activity.dismissWithdrawLoading();
            }
        }, 3000);

        SoftUseUploadController.reportCount(36036, false);
        if (SharedPrefsSettings.getInstance().getBoolean("K_HE_HA_SO_WD_E", false)) {
            SoftUseUploadController.reportCount(36037, false);
        }
        SharedPrefsSettings.getInstance().putBoolean("K_HE_HA_SO_WD_E", true);
        if (isEntryShow) {
            SoftUseUploadController.reportCount(36032, false);
        }
        // Under 50 gold only a toast is shown; the withdrawal below still runs.
        if (GoldManager.getInstance().getGold() < 50) {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.context, "金币不足50，去做任务获取吧！", Toast.LENGTH_LONG).show();
                }
            });
        }

        withdrawing = true;
        balanceBeforeWithdraw = GoldManager.getInstance().getGold();
        GoldManager.getInstance().withdraw(activity);

        markWithdrawGuideDone();
    }

    /**
     * Success is inferred only from a lower balance, e.g. 120 before and 20 after; an equal or
     * higher balance sends no reports. KY_HE_HA_V_WD is checked before being set, so 36039 fires
     * only from the second success on.
     */
    public void onWithdrawFinished(boolean isEntryShow) {
        if (!withdrawing) {
            return;
        }
        withdrawing = false;
        if (GoldManager.getInstance().getGold() < balanceBeforeWithdraw) {
            // 提现成功
            SoftUseUploadController.reportCount(36038, false);
            if (SharedPrefsSettings.getInstance().getBoolean("KY_HE_HA_V_WD", false)) {
                SoftUseUploadController.reportCount(36039, false);
            }
            if (isEntryShow) {
                SoftUseUploadController.reportCount(36033, false);
            }

            SharedPrefsSettings.getInstance().putBoolean("KY_HE_HA_V_WD", true);
        }

    }

    /**
     * Its sole action is unregistering the status listener the constructor gave the
     * SelnoNoManager.
     */
    public void resumeDownloads() {
        downloader.unregisterListener();
    }

    public interface CheckCallback {
        void onResult(boolean success);
    }

    /**
     * Keeps two counters: K_HT_TT_U_DA counts days this ran and K_HT_TD_U_TE counts runs today. On
     * a new day, judged by WechatStepsHelper.isSameDay on the stored time, days rises by one, the
     * time is refreshed and today's count restarts at 1; otherwise only today's count rises. For
     * example, the third open on the fourth active day reports days 4 and times 3.
     */
    public void recordTaskOpen(){
        if (!WechatStepsHelper.isSameDay(SharedPrefsSettings.getInstance().getLong("K_HT_LT_TM_U_HL", 0))) {
            int days = SharedPrefsSettings.getInstance().getInt("K_HT_TT_U_DA", 0) + 1;
            SharedPrefsSettings.getInstance().putInt("K_HT_TT_U_DA", days);
            SharedPrefsSettings.getInstance().putLong("K_HT_LT_TM_U_HL", System.currentTimeMillis());
            SharedPrefsSettings.getInstance().putInt("K_HT_TD_U_TE", 1);
        } else {
            int times = SharedPrefsSettings.getInstance().getInt("K_HT_TD_U_TE", 1) + 1;
            SharedPrefsSettings.getInstance().putInt("K_HT_TD_U_TE", times);
        }

        int days = SharedPrefsSettings.getInstance().getInt("K_HT_TT_U_DA", 0);
        int todayTimes = SharedPrefsSettings.getInstance().getInt("K_HT_TD_U_TE", 1);
        SoftUseUploadController.reportStringParams(35908, false, String.valueOf(days), String.valueOf(todayTimes));
    }

    /**
     * The withdraw guide has priority; otherwise the download guide is shown when it was never
     * completed or the receive guide is due.
     */
    public void showNextGuide() {
        if (needShowWithdrawGuide()) {
            activity.showWithdrawGuide();
        } else if (!SharedPrefsSettings.getInstance().getBoolean("K_HT_GI_DO_D", false)
                || needShowReceiveGuide()) {
            activity.showDownloadGuide(false);
        }
    }

    /**
     * Due with 50 or more gold while the withdraw guide is unmarked; 50 is the same threshold
     * below which withdraw shows its warning.
     */
    private boolean needShowWithdrawGuide() {
        FileLog.logInfo(toString(), "needShowWithdrawGuide");
        boolean opened = SharedPrefsSettings.getInstance().getBoolean("K_HT_GI_WD_D", false);
        boolean enoughGold = GoldManager.getInstance().getGold() >= 50;

        return (!opened && enoughGold);
    }

    /**
     * Due when K_HT_GI_RE_R is true and K_HT_GI_RE_D is false.
     */
    private boolean needShowReceiveGuide() {
        FileLog.logInfo(toString(), "needShowReceiveGuide");
        boolean opened = SharedPrefsSettings.getInstance().getBoolean("K_HT_GI_RE_D", false);
        boolean ready = SharedPrefsSettings.getInstance().getBoolean("K_HT_GI_RE_R", false);
        return (!opened && ready);
    }

    /**
     * After marking and closing the download guide, it chains to the withdraw guide if due, else
     * to the receive guide.
     */
    public void markDownloadGuideDone() {
        FileLog.logInfo(toString(), "markDownloadGuideDone");
        SharedPrefsSettings.getInstance().putBoolean("K_HT_GI_DO_D", true);
        activity.dismissDownloadGuide();
        if (needShowWithdrawGuide()) {
            activity.showWithdrawGuide();
        } else if (needShowReceiveGuide()) {
            activity.showReceiveGuide();
        }

    }

    public void showReceiveGuideIfNeeded() {
        if (needShowReceiveGuide()) {
            activity.showReceiveGuide();
        }
    }

    /**
     * withdraw calls this too, so any withdrawal attempt counts as finishing the guide.
     * needGuideDownload is only logged and does not affect what is shown.
     */
    public void markWithdrawGuideDone() {
        FileLog.logInfo(toString(), "markWithdrawGuideDone");
        SharedPrefsSettings.getInstance().putBoolean("K_HT_GI_WD_D", true);
        activity.dismissWithdrawGuide();

        boolean needGuideDownload = !SharedPrefsSettings.getInstance().getBoolean("K_HT_GI_DO_D", false);
        FileLog.logInfo(toString(), "needGuideDownload " + needGuideDownload);
    }

    /**
     * Also marks the download guide done, so afterwards needDownloadGuide and showNextGuide depend
     * only on the withdraw guide.
     */
    public void markReceiveGuideDone() {
        FileLog.logInfo(toString(), "markReceiveGuideDone");
        SharedPrefsSettings.getInstance().putBoolean("K_HT_GI_RE_D", true);
        SharedPrefsSettings.getInstance().putBoolean("K_HT_GI_DO_D", true);
        activity.dismissReceiveGuide();

        if (needShowWithdrawGuide()) {
            activity.showWithdrawGuide();
        }
    }

    /**
     * True if any guide is pending. For example, 60 gold with the withdraw guide unmarked makes it
     * true even after the download and receive guides are done.
     */
    public boolean needDownloadGuide() {
        boolean downloadGuideDone = SharedPrefsSettings.getInstance().getBoolean("K_HT_GI_DO_D", false);
        boolean receiveGuide = needShowReceiveGuide();
        return !downloadGuideDone || receiveGuide ||
                needShowWithdrawGuide();
    }
}
