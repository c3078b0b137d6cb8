/*
 * Keeps today's article count in a preference string of the form millis,count, plus a set of URLs
 * already read in this process. getReadCount and incrementReadCount parse that string and treat a
 * malformed value or a different day as zero, and incrementReadCount caps the count at 2. The URL
 * set is static and held only in memory, so it starts empty in each new process, while the count
 * survives restarts.
 */
package com.tencent.qqpim.apps.health.news;

import android.text.TextUtils;

import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashSet;
import java.util.Set;

import prefs.SharedPrefsSettings;

/**
 * 阅读次数记录类
 */
public class ReadCountHelper {

    // 存储已阅读文章url
    private static Set<String> readUrls = new HashSet<>();

    /**
     * 获取当天已阅读篇数
     */
    public static int getReadCount() {
        // Example: a stored value of T,1, where T is a time earlier today, returns 1; the same
        // value from a previous day is cleared and 0 is returned.
        String record = SharedPrefsSettings.getInstance().getString("KY_HE_NE_MN_PG", "");
        if (TextUtils.isEmpty(record)) {
            return 0;
        } else {
            String[] records = record.split(",");
            // Anything other than exactly two fields, e.g. a value with no comma, is wiped so
            // later calls start fresh.
            if (records.length != 2) {
                // 存储错误，都重置
                resetReadCount();
                return 0;
            }
            int count = Integer.valueOf(records[1]);
            long dayTime = Long.valueOf(records[0]);
            if (WechatStepsHelper.isSameDay(dayTime)) {
                // 当天
                return count;
            } else {
                // 否则清零
                resetReadCount();
                return 0;
            }
        }
    }

    /**
     * 判断文章之前是否阅读过
     */
    public static boolean isRead(String url) {
        // Reads and writes of the set share the class lock.
        synchronized (ReadCountHelper.class) {
            // An empty or null URL is never treated as read.
            return !TextUtils.isEmpty(url) && readUrls.contains(url);
        }
    }

    /**
     * 记录该文章已读
     */
    public static void markRead(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (ReadCountHelper.class) {
            readUrls.add(url);
        }
    }

    public static void incrementReadCount() {
        // Each save stamps the current time, so the day is judged from the latest increment.
        String record = SharedPrefsSettings.getInstance().getString("KY_HE_NE_MN_PG", "");
        if (TextUtils.isEmpty(record)) {
            // 第一次记录
            saveReadCount(System.currentTimeMillis(), 1);
        } else {
            String[] records = record.split(",");
            if (records.length != 2) {
                // 存储错误，都重置
                resetReadCount();
                saveReadCount(System.currentTimeMillis(), 1);
            } else {
                try {
                    int count = Integer.valueOf(records[1]);
                    long dayTime = Long.valueOf(records[0]);
                    if (WechatStepsHelper.isSameDay(dayTime)) {
                        // 当天
                        // 最多两次
                        if (count < 2) {
                            // Capped at 2: T,1 from today becomes now,2, and T,2 stays now,2.
                            count++;
                        } else {
                            count = 2;
                        }
                        saveReadCount(System.currentTimeMillis(), count);
                    } else {
                        // 否则清零
                        resetReadCount();
                        saveReadCount(System.currentTimeMillis(), 1);
                    }
                } catch (Exception e) {
                    // A field that is not a number restarts the record at 1 instead of failing.
                    FileLog.logErrorByObject(ReadCountHelper.class, e.toString());
                    // 否则清零
                    resetReadCount();
                    saveReadCount(System.currentTimeMillis(), 1);
                }
            }
        }
    }

    public static void resetReadCount() {
        // getReadCount reads an empty string as zero.
        SharedPrefsSettings.getInstance().putString("KY_HE_NE_MN_PG", "");
    }

    private static void saveReadCount(long dayTime, int count) {
        // The time goes first and the count second, the order both readers split on.
        SharedPrefsSettings.getInstance().putString("KY_HE_NE_MN_PG", String.valueOf(dayTime)
                + "," + String.valueOf(count));
    }

}
