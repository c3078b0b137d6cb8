/*
 * Decides whether to show a toast recommending a separate security app and, when it is clicked,
 * opens an install page for that app. showIfEligible runs a chain of checks and any one of them
 * blocks the toast. The checks read a switch and limits from HarassmentInterceptionConfig, a sync
 * counter and last-exposure time held in SharedPrefsSettings, DownloadCenter's active tasks, and
 * the installed-package list. incrementSyncTimes raises the counter. Showing the toast stamps the
 * exposure time, which starts the cooldown period.
 */
package app.recommend4;

import android.text.format.DateUtils;
import android.widget.Toast;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.common.galrodor.business.harassmentinterception.HarassmentInterceptionConfig;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.ui.synccontact.AppInstallBaseActivity;
import com.tencent.belnonor.ui.synccontact.InstallItemInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

import java.util.ArrayList;

import app.AppContext;

import app.report2.SoftUseUploadController;

/**
 * 手机骚扰拦截推荐
 */
public class HarassmentRecommend {
    /**
     * 显示需要Toast的推荐,如果在限制期间内,不显示
     */
    public static void showIfEligible() {
        if (shouldSkipRecommend()) {
            FileLog.logInfo(TAG, "IN LIMITS ");
            return;
        }

        FileLog.logInfo(TAG, "WITHOUT LIMITS  SHOWS");
        showRecommendToast();
    }

    /**
     * 一、检查是否应该不推荐对应的应用
     *
     * @return true: 在推荐限制范围内，应该不推荐对应应用  false: 在推荐限制范围之外,应该推荐对应应用
     */
    private static boolean shouldSkipRecommend() {
        // The checks short-circuit left to right, so each later check, and its log line, runs only
        // when every earlier one has let the toast through.
        return !isSwitchOn() || isSyncTimesExceeded() || isPeriodLimitReached() || hasDownloadingTasks() || isAppInstalled();
    }

    /**
     * 二、展示Toast
     */
    private static void showRecommendToast() {
        //上报曝光
        SoftUseUploadController.reportCount(35979, false);
        //记录最近一次推荐时间
        recordRecommendExposed();

        // The exposure time is recorded before the toast appears and whether or not it is clicked,
        // so simply showing it starts the cooldown.
        SecureRecommendToast.ToastClickListener funnel = new SecureRecommendToast.ToastClickListener() {
            @Override
            public void onClick(Toast toast) {
                //取消Toast
                if (toast != null) {
                    toast.cancel();
                }

                //上报点击
                SoftUseUploadController.reportCount(35980, false);

                //进入落地页下载页
                final String icon = "http://icons.example/icon/256";
                final String title = "安全助手";
                final String description = "远离诈骗清静无忧";
                final String downloadUrl = "http://download.example/s?aid=index&p=1&c=102888&vt=1&pf=0";
                final String packageName = "com.tencent.qqpimsecure";
                final String downloadBtnName = "立即下载使用";
                final String versionName = "7.15.1";
                ArrayList<InstallItemInfo> installItemInfoList = new ArrayList<>();
                installItemInfoList.add(
                        new InstallItemInfo("http://images.example/pic/harass.png", "精准拦截电话短信骚扰", "远离诈骗清静无忧"));

                // The install page is opened from the application context, not an activity. The
                // package name passed here is the same one isAppInstalled looks for.
                AppInstallBaseActivity.jumpToMe(AppContext.context, title, description, icon, downloadUrl, packageName,
                        downloadBtnName, ObterelEntryScene.NEWS,
                        versionName,
                        "安全助手",
                        "http://icons.example/icon/256", "5000190", "", installItemInfoList);
            }
        };

        SecureRecommendToast.show(funnel);
    }

    /**
     * 三、检查同步次数限制，同步次数未达到配置的次数时不推荐。
     */
    private static boolean isSyncTimesExceeded() {
        // This returns true while the count is still below the configured number, which blocks the
        // toast. With a limit of 3, a count of 2 skips the recommendation and a count of 3 allows
        // it.
        boolean result = getSyncTimes() < HarassmentInterceptionConfig.getSyncTimesBeforeRecommendLimit();
        FileLog.logInfo(TAG, "syncTimesLimitBeforeRecommend limit : " + result);
        return result;
    }

    private static boolean isSwitchOn() {
        final boolean switchOn = HarassmentInterceptionConfig.isSwitchOn();

        FileLog.logInfo(TAG, "switchOn result : " + switchOn);
        return switchOn;
    }

    private static boolean isPeriodLimitReached() {
        long curTime = System.currentTimeMillis();
        long lastTime = getLastRecommendTime();

        // When no time is stored the default is -1, so the first recommendation is never limited
        // by the period.
        if (lastTime <= 0) {
            FileLog.logInfo(TAG, "  periodLimitBeforeRecommends:  FIRST TIME false");
            return false;
        }

        // With a limit of 7 days the window is 7 × 86,400,000 = 604,800,000 ms. A toast shown 3
        // days ago gives 259,200,000, which is below the window, so the result is true and the
        // toast is skipped.
        boolean result = (curTime - lastTime) < (HarassmentInterceptionConfig.getDaysBetweenRecommendLimits() * DateUtils.DAY_IN_MILLIS);

        FileLog.logInfo(TAG, "periodLimitBeforeRecommends limit : " + result);
        return result;
    }

    public static void incrementSyncTimes() {
        // The counter starts from 0 when nothing is stored, and the new value is written back
        // under the same key that getSyncTimes reads.
        int times = SharedPrefsSettings.getInstance().getInt("HARASSMENT_INTERCEPTION_CURRENT_SYNC_TIMES_FOR_MAIN_PAGE", 0);
        FileLog.logInfo(TAG, "SYNC TIMES ++ : " + (times + 1));
        SharedPrefsSettings.getInstance().putInt("HARASSMENT_INTERCEPTION_CURRENT_SYNC_TIMES_FOR_MAIN_PAGE", times + 1);
    }


    public static int getSyncTimes() {
        int times = SharedPrefsSettings.getInstance().getInt("HARASSMENT_INTERCEPTION_CURRENT_SYNC_TIMES_FOR_MAIN_PAGE", 0);
        FileLog.logInfo(TAG, "getSyncTimes : " + times);
        return times;
    }

    public static long getLastRecommendTime() {
        long time = SharedPrefsSettings.getInstance().getLong("HARASSMENT_INTERCEPTION_LAST_RECOMMEND_TIME", -1L);
        FileLog.logInfo(TAG, "getTimeForLastRecommendExposed :  " + time);
        return time;
    }

    public static void recordRecommendExposed() {
        FileLog.logInfo(TAG, "setTimeForLastRecommendExposed ");
        SharedPrefsSettings.getInstance().putLong("HARASSMENT_INTERCEPTION_LAST_RECOMMEND_TIME", System.currentTimeMillis());

    }

    /**
     * 5. 检查有无下载任务，如果有不推荐
     */
    private static boolean hasDownloadingTasks() {
        // A null task list is treated as having no downloads.
        return DownloadCenter.getInstance().getActiveTasks() != null && DownloadCenter.getInstance().getActiveTasks().size() > 0;
    }

    /**
     * 6. 检查对应的应用是否安装，装了不推荐
     */
    private static boolean isAppInstalled() {
        return new LocalAppScanner(AppContext.context).isPackageInstalled("com.tencent.qqpimsecure");
    }

    private static final String TAG = "b";
}
