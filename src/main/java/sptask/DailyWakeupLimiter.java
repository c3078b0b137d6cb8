/*
 * Limits a wakeup callback during two short windows, minutes 0 through 10 after midnight and after
 * noon. Counters are kept in shared preferences under keys prefixed by getKeyPrefix. Outside those
 * windows onProceed always runs. Inside them, it runs only while the stored count is below
 * MAX_ATTEMPTS, and the next-window stamp is written and onComplete called either way. Every run
 * then updates the count against the stamped day.
 */
package sptask;

import java.util.Calendar;

import prefs.SharedPrefsSettings;

public abstract class DailyWakeupLimiter {
    public interface WakeUpCallback{
        void onProceed();
        void onComplete();
    }

    private static final int MAX_ATTEMPTS = 2;
    private static final int SECONDS_PER_DAY = 86400;

    public void runWithCallback(WakeUpCallback callback) {
        if (callback == null) {
            return;
        }

        if (isInNightWindow()) {
            if (!hasReachedLimit()) {
                callback.onProceed();
            }
            markNextWindow(callback);
        } else {
            callback.onProceed();
        }

        // Runs after every call, including calls where onProceed was skipped.
        updateSuccessCount();
    }

    private boolean isInNightWindow() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        return (hour == 0 && min <= 10) ||
                (hour == 12 && min <= 10);
    }

    private void updateSuccessCount(){
        long lastWakeupTime = SharedPrefsSettings.getInstance().getLong(getKeyPrefix() +"W_AKE_U_P_NE_T",0);
        // Until the first in-window run stores a stamp, the count stays untouched.
        if (0 == lastWakeupTime){
            return;
        }

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_YEAR);
        // The stamp is stored in seconds, so it is turned back into milliseconds.
        cal.setTimeInMillis(lastWakeupTime*1000L);
        int lastYear = cal.get(Calendar.YEAR);
        int lastDay = cal.get(Calendar.DAY_OF_YEAR);

        // Year and day-of-year are compared together, so a stored day in the next year counts as later.
        if (year < lastYear || (year == lastYear && day <= lastDay)) {
            // Each run increments while the stamped day is today or later. A run after that day
            // resets to 0; e.g. stamped on day 100 for day 101, a run on day 101 increments and
            // one on day 102 resets.
            int   count = SharedPrefsSettings.getInstance().getInt(getKeyPrefix() + "WA_KE_U_P_SUCC_CN_T", 0);
            SharedPrefsSettings.getInstance().putInt(getKeyPrefix() + "WA_KE_U_P_SUCC_CN_T", count + 1);
        }else {
            SharedPrefsSettings.getInstance().putInt(getKeyPrefix() +"WA_KE_U_P_SUCC_CN_T",0);
        }

    }

    private void markNextWindow(WakeUpCallback callback) {
        SharedPrefsSettings.getInstance().putLong(getKeyPrefix() + "W_AKE_U_P_NE_T",
                (int) (System.currentTimeMillis() / 1000 + SECONDS_PER_DAY));
        if (null != callback) callback.onComplete();
    }

    private boolean hasReachedLimit() {
        // With MAX_ATTEMPTS at 2, a stored count of 2 or more blocks onProceed inside the windows.
        return SharedPrefsSettings.getInstance().getInt(getKeyPrefix() + "WA_KE_U_P_SUCC_CN_T", 0) >= MAX_ATTEMPTS;
    }

    /**
     * Each subclass supplies its own prefix, so separate limiters keep separate counters and
     * stamps.
     */
    public abstract String getKeyPrefix();
}
