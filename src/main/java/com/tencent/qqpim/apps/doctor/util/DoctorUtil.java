package com.tencent.qqpim.apps.doctor.util;

import android.os.Build;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.mergecontact.model.MergeListener;
import com.tencent.belnonor.apps.mergecontact.vcard.MergeCountUtil;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.ui.util.DesktopShortcutUtil;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 联系人体检的辅助类
 *
 */
public class DoctorUtil {

    /**
     * 计算上次同步离现在多久
     */
    public static int daysSinceLastSync() {
        // Integer.MAX_VALUE is returned when no sync time is stored, so it exceeds any day
        // threshold.
        int days = Integer.MAX_VALUE;
        long lastSyncTime = PreferenceStore.getInstance().getLong("L_C_S_T", 0L);
        if (lastSyncTime != 0) {
            long nowDate = System.currentTimeMillis();
            // 86400000 ms per day; division truncates, so 47 hours gives 1.
            days = (int) ((nowDate - lastSyncTime) / 86400000L);
            // Keeps the result non-negative if the clock is now earlier than the stored time.
            days = Math.abs(days);
        }
        return days;
    }

    public static void mergeContacts(MergeListener listener) {
        MergeCountUtil.setListener(listener);
        MergeCountUtil.startLoading();
    }

    /**
     * 计算联系人数据的差异值
     */
    public static int getContactCountDelta() {
        int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(ContextHolder.context);
        int lastSyncContactNum = PreferenceStore.getInstance().getInt("LAST_SYNC_CONTACT_NUM", 0);
        Logger.i("DoctorUtil", "localContactNum / lastSyncContactNum = " + localContactNum + " / " + lastSyncContactNum);
        // Additions and deletions count alike: 95 local against 100 synced gives 5.
        return Math.abs(localContactNum - lastSyncContactNum);
    }

    public static void setRecentCheckDone(boolean recentCheckFlag) {
        PreferenceStore.getInstance().putBoolean("D_D_H_R_C_F", recentCheckFlag);
    }

    public static boolean isRecentCheckDone() {
        return PreferenceStore.getInstance().getBoolean("D_D_H_R_C_F", false);
    }

    public static void setLastDoctorTime(long time) {
        PreferenceStore.getInstance().putLong("D_T_L_T", time);
    }

    public static long getLastDoctorTime() {
        return PreferenceStore.getInstance().getLong("D_T_L_T", 0L);
    }

    public static boolean hasShortcut() {
        try {
            String shortcutName = ContextHolder.context.getString(R.string.doctor_shortcut_name);
            return DesktopShortcutUtil.hasLauncherShortcutTitle(ContextHolder.context, shortcutName);
        } catch (Exception e) {
            // Fallback title used when the string resource lookup throws, picked by device
            // language.
            String shortcutName = PlatformInfo.isChineseLanguage() ? "通讯录医生" : "Contacts Doctor";
            return DesktopShortcutUtil.hasLauncherShortcutTitle(ContextHolder.context, shortcutName);
        }
    }

    public static void ensureShortcut() {
        // Runs on the pool because the loop can sleep for about 30 seconds.
        ThreadPoolManager.getInstance().postNormal(new Runnable() {
            public void run() {
                boolean found = false;
                // 最多检查 3 次，每次间隔 10 秒
                for (int i = 0; i < 3; i += 1) {
                    // Without launcher favorites a retry cannot help, so device info is recorded
                    // and the check stops.
                    if (!DesktopShortcutUtil.hasLauncherFavorites(ContextHolder.context)) {
                        PerfStatsDelegate.recordNamed(30627, getDeviceInfo());
                        return;
                    }
                    found = DesktopShortcutUtil.hasLauncherShortcutTitle(ContextHolder.context,
                            ContextHolder.context.getString(R.string.doctor_shortcut_name));
                    if (found) {
                        PerfStatsDelegate.recordCount(30535);
                        break;
                    }
                    // A sleep also follows the third miss, so giving up takes about 30 seconds; an
                    // interrupt is only logged and the loop goes on.
                    try {
                        Thread.sleep(10000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!found) {
                    PerfStatsDelegate.recordNamed(30628, getDeviceInfo());
                }
            }
        });
    }

    public static String getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        // Output order is model;manufacturer;default launcher package;display.
        sb.append(Build.MODEL).append(";").append(Build.MANUFACTURER);
        sb.append(";").append(DesktopShortcutUtil.getDefaultLauncherPackage(ContextHolder.context));
        sb.append(";").append(Build.DISPLAY);
        return sb.toString();
    }

    /**
     * 获取手机联系人总数
     */
    public static int getLocalContactCount() {
        return StatisticsFactory.getStatisticsUtil().getLocalContactNum(ContextHolder.context);
    }

    /**
     * 是否已经提示过云备份提醒
     */
    public synchronized static void setBackupAlertShown(boolean backupAlertShownFlag) {
        PreferenceStore.getInstance().putBoolean("D_D_A_B_R", backupAlertShownFlag);
    }

    public synchronized static boolean isBackupAlertShown() {
        return PreferenceStore.getInstance().getBoolean("D_D_A_B_R", false);
    }
}
