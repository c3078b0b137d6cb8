/*
 * Decides when to show the checkup shortcut's red dot, allowing at most one show per calendar day.
 * The last show time in milliseconds and a last-result flag are kept in preferences; isNotSameDay
 * compares the stored time with now by year and day of year. Showing and hiding hand the shortcut
 * toggle to a background executor, so the toggle completes after the synchronized method returns.
 */
package com.tencent.qqpim.apps.pelberen.logic;

import android.content.Context;

import com.tencent.wscl.wslib.platform.FileLog;
import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;
import app.shortcut.DoctorShortcutHelper;

import java.util.Calendar;

/**
 * 红点的处理器, 同一天内最多刷新一次
 *
 */
public final class PelbeRenRedDotHandler {
    /**
     * Shows the dot if no show has happened today, then sets the last-result flag even when the
     * show was skipped.
     */
    public synchronized static void executeOneTimeAtOneDay(final Context context) {
        if (isNotSameDay()) {
            FileLog.logInfo("PelbeRenRedDotHandler", "executeOneTimeAtOneDay true");
            showRedDot(context);
            // The time is recorded right after the toggle is queued, before it has run.
            SharedPrefsSettings.getInstance().putLong("D_d_U_c_s_S_L_t", System.currentTimeMillis());
        } else {
            FileLog.logInfo("PelbeRenRedDotHandler", "executeOneTimeAtOneDay false");
        }
        SharedPrefsSettings.getInstance().putBoolean("d_d_re_lst_res", true);
    }

    private static void showRedDot(final Context context) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                DoctorShortcutHelper.toggleDoctorShortcut(context, 1);
            }
        });
    }

    private static boolean isNotSameDay() {
        // A missing time reads as 0, the 1970 epoch, which is never today, so the first call
        // returns true.
        final long lastShowTime = SharedPrefsSettings.getInstance().getLong("D_d_U_c_s_S_L_t", 0);
        boolean returnValue = false;
        try {
            Calendar lastShowCalendar = Calendar.getInstance();
            lastShowCalendar.setTimeInMillis(lastShowTime);
            final int lastDay = lastShowCalendar.get(Calendar.DAY_OF_YEAR);
            FileLog.logInfo("PelbeRenRedDotHandler", "lastDay = " + lastDay);
            Calendar currentTime = Calendar.getInstance();
            final int nowDay = currentTime.get(Calendar.DAY_OF_YEAR);
            FileLog.logInfo("PelbeRenRedDotHandler", "nowDay = " + nowDay);
            returnValue = !(lastDay == nowDay && lastShowCalendar.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        FileLog.logInfo("PelbeRenRedDotHandler", "isNotSameDay = " + returnValue);
        return returnValue;
    }

    /**
     * On a new day, replays the dot only if the last-result flag is true; unlike
     * executeOneTimeAtOneDay, it does not set the flag.
     */
    public synchronized static void setRedDotFromLocalRecord(final Context context) {
        if (isNotSameDay()) {
            FileLog.logInfo("PelbeRenRedDotHandler", "setPelbeRenRedDotFromLocalRecord true");
            final boolean lastRedDotResult = SharedPrefsSettings.getInstance().getBoolean("d_d_re_lst_res", false);
            if (lastRedDotResult) {
                FileLog.logInfo("PelbeRenRedDotHandler", "lastRedDotResult true");
                showRedDot(context);
                SharedPrefsSettings.getInstance().putLong("D_d_U_c_s_S_L_t", System.currentTimeMillis());
            }
        } else {
            FileLog.logInfo("PelbeRenRedDotHandler", "setPelbeRenRedDotFromLocalRecord false");
        }
    }

    public synchronized static void hideRedDot(final Context context) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                DoctorShortcutHelper.toggleDoctorShortcut(context, 0);
            }
        });
    }

    /**
     * Clearing the flag stops setRedDotFromLocalRecord from showing the dot until the flag is set
     * again.
     */
    public synchronized static void resetLastRedDotResult() {
        SharedPrefsSettings.getInstance().putBoolean("d_d_re_lst_res", false);
    }

    public synchronized static void setLastRedDotResult() {
        SharedPrefsSettings.getInstance().putBoolean("d_d_re_lst_res", true);
    }

}
