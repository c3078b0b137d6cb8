/*
 * Turns sync callbacks into counters and reports sent through SoftUseUploadController.
 * onSyncResult pairs each ProtocolConfig with the ConfigHolder at the same index, maps its state
 * to a result code and reports it per holder. onSyncSuccess and onSyncComplete each keep day
 * stamps in SharedPrefsSettings, so their counters fire once per day of year. When any of them
 * fires, they request an immediate upload. onSyncSuccess always ends by calling onSyncComplete.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import app.callback4.SyncCallback;
import app.config4.ConfigHolder;
import app.config4.ProtocolConfig;
import app.report2.SoftUseUploadController;
import app.ui.util.MiuiJumpUtil;
import com.tencent.belnonor.sdk.h.usage.FeatureIdUtil;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UsageStatsReporter implements SyncCallback {

    private final static String TAG = "k";

    @Override
    public void onSyncResult(List<ProtocolConfig> configs, List<ConfigHolder> holders) {

        // Either list being null skips reporting. Otherwise only the first min(configs, holders)
        // pairs are reported; for example, 5 configs and 3 holders report 3.
        if (configs == null || holders == null) {
            return;
        }
        int configSize = configs.size();
        int holderSize = holders.size();
        int size = configSize > holderSize ? holderSize : configSize;

        // an unknown state keeps the result of the previous entry
        int result = 1;
        for (int i = 0; i < size; i++) {
            ProtocolConfig protocolConfig = configs.get(i);
            // State 0 gives result 1; states 1, 2, 3, 5 and 6 give 0; state 4 gives 2.
            switch (protocolConfig.getState()) {
                case 0:
                    result = 1;
                    break;
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                    result = 0;
                    break;
                case 4:
                    result = 2;
                    break;
                default:
                    break;
            }
            reportResult(result, protocolConfig.getRetries(), holders.get(i));
        }
    }

    /**
     * Every non-null holder adds one 30142 count, and the holder's count selects any further
     * report. Counts 4 or 16 with size 213 or 203 send a four-value report under an id chosen by
     * both; for example, count 16 with size 203 uses 30029, and other sizes send nothing more.
     * Count 1 reports result and retries for each primary feature id. Any other count sends only
     * the 30142 count.
     */
    private void reportResult(int result, int retries, ConfigHolder holder) {

        if (holder == null) {
            return;
        }

        SoftUseUploadController.reportCount(30142, false);

        int cmd = holder.getCount();
        int size = holder.getSize();

        switch (cmd) {
            case 4: {
                if (213 == size) {
                    SoftUseUploadController.reportFourValues(30034, result, retries, 4);
                } else if (203 == size) {
                    SoftUseUploadController.reportFourValues(30028, result, retries, 4);
                }
            }
            break;
            case 16: {
                if (213 == size) {
                    SoftUseUploadController.reportFourValues(30035, result, retries, 4);
                } else if (203 == size) {
                    SoftUseUploadController.reportFourValues(30029, result, retries, 4);
                }
            }
            break;
            case 1: {
                SoftUseUploadController.reportArray(FeatureIdUtil.primaryFeatureIds, result, retries, 4);
            }
            break;
            default: {
                // nothing
            }
            break;
        }
    }

    @Override
    public void onSyncStart() {
        // Reports 1 when DATA_CHANGE_CHECK_SWITCH is set and 0 otherwise, defaulting to 0 when the
        // key is absent.
        if (SharedPrefsSettings.getInstance().getBoolean("DATA_CHANGE_CHECK_SWITCH", false)) {
            SoftUseUploadController.reportPair(30006, 1);
        } else {
            SoftUseUploadController.reportPair(30006, 0);
        }
    }

    @Override
    public void onSyncSuccess(boolean isSyncDataChanged) {
        // Days are compared by day of year only, so a stored stamp from the same day of an earlier
        // year counts as today. An unset stamp reads as time 0.
        int currentDay = dayOfYear(System.currentTimeMillis());
        FileLog.logInfo(TAG, "currentDay:" + currentDay);
        boolean powerUserFlag = false;
        int lastTimeUsageDay = dayOfYear(SharedPrefsSettings.getInstance().getLong("ACCONT_LOGIN_STATISTICS_SHOW_VIEW_TIME", 0));
        // On the first success of a new day this counts the sync, plus extra counters when
        // MiuiJumpUtil.isMiuiVersion is true. It stores now as the new stamp before adding the
        // data-changed count.
        if (currentDay != lastTimeUsageDay) {
            if (MiuiJumpUtil.isMiuiVersion()) {
                SoftUseUploadController.reportCount(30205, false);
            }
            SoftUseUploadController.reportCount(39998, false);
            SharedPrefsSettings.getInstance().putLong("ACCONT_LOGIN_STATISTICS_SHOW_VIEW_TIME", System.currentTimeMillis());
            if (isSyncDataChanged) {
                SoftUseUploadController.reportCount(30002, false);
                if (MiuiJumpUtil.isMiuiVersion()) {
                    SoftUseUploadController.reportCount(30206, false);
                }
            }
            powerUserFlag = true;
        }
        int timeLoginUsageDay = dayOfYear(SharedPrefsSettings.getInstance().getLong("ACCONT_LOGIN_STATISTICS_LOGIN_SHOW_VIEW_TIME", 0));
        // This second stamp advances only on a day when the sync changed data. An unchanged sync
        // leaves it alone, so the next changing sync that day still counts.
        if (currentDay != timeLoginUsageDay && isSyncDataChanged) {
            SoftUseUploadController.reportCount(36921, false);
            SharedPrefsSettings.getInstance().putLong("ACCONT_LOGIN_STATISTICS_LOGIN_SHOW_VIEW_TIME", System.currentTimeMillis());
            powerUserFlag = true;
        }
        FileLog.logInfo(TAG, "addActiveUsageStarInfo " + " currentDay:" + currentDay + " lastTimeUsageDay:" + lastTimeUsageDay + " timeLoginUsageDay:" + timeLoginUsageDay);

        if (powerUserFlag) {
            SoftUseUploadManager.uploadImmediately();
        }
        // Passes isSyncDataChanged as onSyncComplete's isCacheEmpty flag, so that method's
        // flag-gated counters follow whether data changed.
        onSyncComplete(isSyncDataChanged);
    }

    /**
     * Same day-stamp pattern with two other keys: 36920 once per day, 36918 along with it when the
     * flag is true, and 36919 once per day on the first call with a true flag.
     */
    @Override
    public void onSyncComplete(boolean isCacheEmpty) {
        int currentDay = dayOfYear(System.currentTimeMillis());
        FileLog.logInfo(TAG, "currentDay:" + currentDay);
        boolean powerUserFlag = false;
        int lastTimeUsageDay = dayOfYear(SharedPrefsSettings.getInstance().getLong("ACCONT_LOGIN_STATISTICS_BG_SHOW", 0));
        if (currentDay != lastTimeUsageDay) {
            SoftUseUploadController.reportCount(36920, false);
            SharedPrefsSettings.getInstance().putLong("ACCONT_LOGIN_STATISTICS_BG_SHOW", System.currentTimeMillis());
            if (isCacheEmpty) {
                SoftUseUploadController.reportCount(36918, false);
            }
            powerUserFlag = true;
        }
        int timeLoginUsageDay = dayOfYear(SharedPrefsSettings.getInstance().getLong("ACCONT_LOGIN_STATISTICS_BG_LOGIN_SHOW", 0));
        if (currentDay != timeLoginUsageDay && isCacheEmpty) {
            SoftUseUploadController.reportCount(36919, false);
            SharedPrefsSettings.getInstance().putLong("ACCONT_LOGIN_STATISTICS_BG_LOGIN_SHOW", System.currentTimeMillis());
            powerUserFlag = true;
        }

        if (powerUserFlag) {
            SoftUseUploadManager.uploadImmediately();
        }
        FileLog.logInfo(TAG, "addBgNetworkStarInfo " + " currentDay:" + currentDay + " lastTimeUsageDay:" + lastTimeUsageDay + " timeLoginUsageDay:" + timeLoginUsageDay);
    }

    /**
     * Calendar.getInstance uses the default time zone and locale, so the returned value of 1 to
     * 366 depends on the device's zone.
     */
    private int dayOfYear(long t) {
        Calendar c = Calendar.getInstance();
        Date d = new Date();
        d.setTime(t);
        c.setTime(d);
        return c.get(Calendar.DAY_OF_YEAR);
    }
}
