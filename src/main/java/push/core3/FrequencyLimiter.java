/*
 * Enforces a cap of 99 shows per day and a 15-second minimum gap between shows. Both come from one
 * preference string under KY_PH_RD in the form 'lastShowMillis,todayCount'. recordShow writes it
 * after a show, and shouldShow reads it through getTodayCount and getLastShowTime.
 */
package push.core3;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.DateUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

/**
 * 频控：限制每日展示次数和两次展示的最小间隔
 */
class FrequencyLimiter {
    final String TAG = "Push " + FrequencyLimiter.class.getSimpleName();

    private int maxDailyCount = 99;
    private long minIntervalMillis = 15 * 1000L;
    private final String SEPARATOR = ",";

    /**
     * Passes only when the daily limit and the interval both allow a show; the daily limit is
     * checked first.
     */
    boolean shouldShow(int pushType) {
        if (!isWithinDailyLimit()) {
            return false;
        }
        if (!isFrequencyAllowed()) {
            return false;
        }
        return true;
    }

    /**
     * On the same calendar day as the stored time the count goes up by one, otherwise it restarts
     * at 1. The time is overwritten either way, so 'earlier,4' on the same day becomes 'now,5'.
     */
    void recordShow() {
        String pushRecordDatas = SharedPrefsSettings.getInstance().getString("KY_PH_RD", "");
        long currentMillis = System.currentTimeMillis();
        // 首次记录
        if (TextUtils.isEmpty(pushRecordDatas)) {
            SharedPrefsSettings.getInstance().putString("KY_PH_RD", currentMillis + ",1");
            return;
        }
        // Expects the 'millis,count' form written above; a value without a comma would make
        // split[1] throw.
        String[] split = pushRecordDatas.split(",");
        long pushTimeMillis = Long.parseLong(split[0]);
        int pushCount = Integer.parseInt(split[1]);
        if (DateUtil.isSameDay(currentMillis, pushTimeMillis)) {
            SharedPrefsSettings.getInstance().putString("KY_PH_RD", currentMillis + "," + (pushCount + 1));
        } else {
            SharedPrefsSettings.getInstance().putString("KY_PH_RD", currentMillis + ",1");
        }
    }

    private boolean isWithinDailyLimit() {
        int todayCount = getTodayCount();
        boolean res = todayCount < maxDailyCount;
        FileLog.logInfo(TAG, "judgeCount res=" + res + " todayCount=" + todayCount);
        return res;
    }

    private boolean isFrequencyAllowed() {
        long lastTime = getLastShowTime();
        // For example, a last show 10 s ago gives 10000 < 15000 and is refused. With no record,
        // lastTime is 0 and the check passes.
        boolean res = (System.currentTimeMillis() - lastTime) >= minIntervalMillis;
        FileLog.logInfo(TAG, "judgeFrequency res=" + res);
        return res;
    }

    private int getTodayCount() {
        String pushRecordDatas = SharedPrefsSettings.getInstance().getString("KY_PH_RD", "");
        if (TextUtils.isEmpty(pushRecordDatas)) {
            return 0;
        }
        // pushTimeMillis + "," + pushCount
        String[] split = pushRecordDatas.split(",");
        long pushTimeMillis = Long.parseLong(split[0]);
        long currentTimeMillis = System.currentTimeMillis();
        int pushCount = Integer.parseInt(split[1]);
        // A record from an earlier day counts as 0, so the cap resets at the day change without
        // any write.
        return DateUtil.isSameDay(pushTimeMillis, currentTimeMillis) ? pushCount : 0;
    }

    private long getLastShowTime() {
        String pushRecordDatas = SharedPrefsSettings.getInstance().getString("KY_PH_RD", "");
        if (TextUtils.isEmpty(pushRecordDatas)) {
            return 0L;
        }
        String[] split = pushRecordDatas.split(",");
        return Long.parseLong(split[0]);
    }
}
