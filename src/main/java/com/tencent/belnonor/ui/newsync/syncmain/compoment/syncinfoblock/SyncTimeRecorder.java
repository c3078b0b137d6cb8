/*
 * Keeps a per-account count of syncs in the current calendar month, and the time of the last sync,
 * in SharedPrefsSettings. recordSync and addSyncTimes write: when the month has changed since the
 * last recorded sync, the count is zeroed, then incremented, and the timestamp is updated.
 * getSyncTimes and getSyncTimesForMonth read, and apply the same month reset first. For the
 * logged-in account of type 0x0a, both entry points first run an InfoQueryHelper query and key the
 * count by the returned uid when the result is VIP.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.syncinfoblock;

import account.AccountApiProvider;
import net.brasalor.InfoQuery;
import net.brasalor.InfoQueryHelper;
import prefs.SharedPrefsSettings;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 同步时间记录整理
 */
public class SyncTimeRecorder {

    private static final String TAG = "";

    /**
     * Returns at once for a blank account. For the main account the count is written later, from
     * the query callback. A VIP result records under the uid in decimal, a non-VIP result records
     * nothing, and a query error falls back to the account string. Any other account is recorded
     * synchronously.
     */
    public static void recordSync(final String account) {

        if (StringUtil.isBlank(account)) {
            return;
        }

        final boolean isMainAccount = AccountApiProvider.getAccount().isLogined() &&
                AccountApiProvider.getAccount().getAccount().equals(account) &&
                AccountApiProvider.getAccount().getAccountType() == 0x0a;

        if (isMainAccount) {
            InfoQueryHelper.query(AccountApiProvider.getAccount().getAccount(), new InfoQuery.Callback() {
                @Override
                public void onResult(long uid, boolean isVip) {
                    if (isVip) {
                        addSyncTimes(Long.toString(uid));
                    }
                }

                @Override
                public void onError() {
                    addSyncTimes(account);
                }
            });
        } else {
            addSyncTimes(account);
        }
    }

    /**
     * Example: the last sync was in March and this call is in April. The month fields differ, so
     * the count is zeroed, then incremented to 1, and the timestamp is set to now.
     */
    public static void addSyncTimes(String account) {

        if (StringUtil.isBlank(account)) {
            return;
        }

        FileLog.logInfo(TAG, "addAndGetSyncTimesByAccount account : " + account);

        long lastSyncTime = getLastSyncTime(account);
        long currentTimeMillis = System.currentTimeMillis();

        // The reset has to come before incrementTimes, otherwise it would wipe out the sync being
        // recorded.
        if (getMonth(currentTimeMillis) != getMonth(lastSyncTime)) {
            resetTimes(account);
        }

        incrementTimes(account);
        setLastSyncTime(account, currentTimeMillis);

        FileLog.logInfo(TAG, "TIMES :" + Integer.toString(getTimes(account)));
    }

    /**
     * Reading has a side effect. When the last sync falls in another month, the persisted count is
     * zeroed before it is returned, so a stale month reads 0. The timestamp is left as it was.
     */
    public static int getSyncTimes(final String account) {

        if (StringUtil.isBlank(account)) {
            return 0;
        }

        long currentTimeMillis = System.currentTimeMillis();
        if (getMonth(currentTimeMillis) != getMonth(getLastSyncTime(account))) {
            resetTimes(account);
        }
        return getTimes(account);
    }

    /**
     * Static result slot written by the query callback and returned by getSyncTimesForMonth,
     * shared across all calls.
     */
    private static int monthSyncTimes;

    /**
     * Blocks the caller for at most one second. A VIP result stores the uid's count, an error
     * stores the account's count, and a non-VIP result leaves the field unchanged. Interruption
     * falls back to the account's own count.
     */
    public static int getSyncTimesForMonth(final String account) {

        FileLog.logInfo(TAG, "getSyncTimesByAccountAMonth account : " + account);

        final boolean isMainAccount = AccountApiProvider.getAccount().isLogined() &&
                AccountApiProvider.getAccount().getAccount().equals(account) &&
                AccountApiProvider.getAccount().getAccountType() == 0x0a;

        if (isMainAccount) {
            final CountDownLatch latch = new CountDownLatch(1);
            InfoQueryHelper.query(AccountApiProvider.getAccount().getAccount(), new InfoQuery.Callback() {
                @Override
                public void onResult(long uid, boolean isVip) {
                    if (isVip) {
                        monthSyncTimes = getSyncTimes(Long.toString(uid));
                    }
                    latch.countDown();
                }

                @Override
                public void onError() {
                    monthSyncTimes = getSyncTimes(account);
                    latch.countDown();
                }
            });
            try {
                // The boolean from await is ignored, so on timeout the method returns whatever the
                // static field already holds.
                latch.await(1000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return getSyncTimes(account);
            }
            return monthSyncTimes;
        } else {
            return getSyncTimes(account);
        }
    }

    /**
     * Uses the default Calendar, so the month follows the device time zone. Any exception yields
     * 0, the value for January.
     */
    private static final int getMonth(long t) {
        try {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(t);
            return instance.get(Calendar.MONTH);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Read, add one, write. A missing entry reads 0, so the first sync stores 1.
     */
    public static void incrementTimes(String account) {
        if (StringUtil.isBlank(account)) {
            return;
        }
        int r = getTimes(account) + 1;
        setTimes(account, r);
    }

    private static void resetTimes(String account) {
        setTimes(account, 0);
    }

    private static void setTimes(String account, final int times) {

        if (StringUtil.isBlank(account)) {
            return;
        }

        SharedPrefsSettings.getInstance().putInt(
                account + "",
                times);
        FileLog.logInfo(TAG, "account : " + account + "  setTimes : " + Integer.toString(times));
    }

    private static int getTimes(String account) {

        if (StringUtil.isBlank(account)) {
            return 0;
        }

        FileLog.logInfo(TAG, "getSyncTimesByAccount account : "
                + SharedPrefsSettings.getInstance().getInt(
                account + "",
                0));
        return SharedPrefsSettings.getInstance().getInt(
                account + "",
                0);
    }


    /**
     * 记录上次同步的时间
     */
    public static void setLastSyncTime(String account, long time) {

        if (StringUtil.isBlank(account)) {
            return;
        }

        SharedPrefsSettings.getInstance().putLong(
                account + "",
                time);
        FileLog.logInfo(TAG, "account : " + account + "  setLastSyncTime : " + Long.toString(time));
    }

    /**
     * 上次同步的时间
     */
    private static long getLastSyncTime(String account) {

        if (StringUtil.isBlank(account)) {
            return 0;
        }

        return SharedPrefsSettings.getInstance().getLong(
                account + "",
                0);
    }

}
