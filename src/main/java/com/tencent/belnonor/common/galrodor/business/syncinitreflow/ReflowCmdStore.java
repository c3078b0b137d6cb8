/*
 * Persists a reflow recommendation command in shared preferences as one underscore-joined string
 * and reads it back on demand. save writes the begin time, end time, select number and
 * just-recommend flag in that order, and loadCmd splits the string in the same order. The two
 * public getters use the loaded command only while the current time in seconds lies strictly
 * between begin and end; otherwise they return a default.
 */
package com.tencent.belnonor.common.galrodor.business.syncinitreflow;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

public class ReflowCmdStore {
    private static final String TAG = "a";

    private static String SEPARATOR = "_";

    /**
     * Example: begin 100, end 200, select 3 and flag true are stored as "100_200_3_true",
     * replacing any earlier command under the same key.
     */
    public static void save(ReflowRcmdParam param) {
        String s = param.beginTime + SEPARATOR + param.endTime + SEPARATOR + param.selectNum
                   + SEPARATOR + param.justRecommend;
        FileLog.logInfo(TAG, "save  : " + s);
        SharedPrefsSettings.getInstance().putString("K_S_R_R_C_C", s);
    }

    public static int getAutoSelectNum() {
        FileLog.logInfo(TAG, "getAutoSelectNum");
        ReflowRcmdParam ratioSet = loadCmd();
        if (ratioSet == null) {
            FileLog.logInfo(TAG, "getAutoSelectNum == null : DEFAULT_SELECT_NUM   -1");
            return -1;
        }
        long current = System.currentTimeMillis() / 1000L;
        // With begin 100 and end 200, a current second of 150 returns selectNum. A second of 100
        // or 200, or a negative selectNum, falls through to -1.
        if (current > ratioSet.beginTime && current < ratioSet.endTime && ratioSet.selectNum >= 0) {
            FileLog.logInfo(TAG, "getAutoSelectNum " + ratioSet.selectNum);
            FileLog.logInfo(TAG, "getAutoSelectNum == null :    " + ratioSet.selectNum);
            return ratioSet.selectNum;
        }
        FileLog.logInfo(TAG, "getAutoSelectNum :  DEFAULT_SELECT_NUM   -1");
        return -1;
    }

    /**
     * @return ture   仅仅推荐阶段，执行正常推荐终止阶段
     *         false  正常或出错
     */
    public static boolean isJustRecommendAndNoIncome() {
        FileLog.logInfo(TAG, "getAutoSelectNum");
        ReflowRcmdParam ratioSet = loadCmd();
        if (ratioSet == null) {
            FileLog.logInfo(TAG, "justRecommendAndNoIncome == null : DEFAULT FALSE   ");
            return false;
        }

        long current = System.currentTimeMillis() / 1000L;
        // This uses the same strict window as getAutoSelectNum but does not check selectNum.
        // Outside the window, or with nothing stored, the answer is false.
        if (current > ratioSet.beginTime && current < ratioSet.endTime) {
            FileLog.logInfo(TAG, "justRecommendAndNoIncome " + ratioSet.justRecommend);
            return ratioSet.justRecommend;
        }

        FileLog.logInfo(TAG, "justRecommendAndNoIncome :  OUT_OF_DATE  DEFAULT : FALSE");
        return false;
    }

    private static ReflowRcmdParam loadCmd() {
        String s = SharedPrefsSettings.getInstance().getString("K_S_R_R_C_C", "");
        FileLog.logInfo(TAG, "galroDor str=" + s);

        if (TextUtils.isEmpty(s)) {
            FileLog.logInfo(TAG, "getRatio default -1");
            return null;
        }
        String[] split = s.split(ReflowCmdStore.SEPARATOR);
        ReflowRcmdParam m = null;
        // If any of the first three parts fails to parse, m is still null and null is returned. If
        // only the flag part is missing, the caught exception leaves m filled in, with
        // justRecommend at its default of false.
        try {
            long begin = Long.valueOf(split[0]);
            long end = Long.valueOf(split[1]);
            int nr = Integer.valueOf(split[2]);
            m = new ReflowRcmdParam();
            m.beginTime = begin;
            m.endTime = end;
            m.selectNum = nr;
            if (split.length >= 3) {
                m.justRecommend = Boolean.valueOf(split[3]);
            }
        } catch (Exception e) {
            FileLog.logErrorByObject(ReflowCmdStore.class, e.toString());
        }
        return m;
    }


}
