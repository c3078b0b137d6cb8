/*
 * Stores the harassment-interception switch as one underscore-joined preference string and answers
 * queries from it. Each getter parses the stored string again. It uses the stored value only while
 * the current time in seconds lies strictly between startTime and endTime. Otherwise, or when
 * nothing valid is stored, it returns the same defaults HarassmentInterceptionSwitch starts with:
 * 30 days, switch off, 2 syncs.
 */
package com.tencent.belnonor.common.galrodor.business.harassmentinterception;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import prefs.SharedPrefsSettings;

public class HarassmentInterceptionConfig {
    private static final String TAG = "a";
    private static String SEPARATOR = "_";

    public static void saveSwitch(HarassmentInterceptionSwitch userData) {
        if(userData == null){
            return;
        }

        // The field order here must match the indices readSwitch parses. For example, start 100,
        // end 200, on, 3 syncs and 7 days saves as "100_200_true_3_7".
        StringBuilder sb = new StringBuilder();
        sb.append(userData.startTime);
        sb.append(SEPARATOR);
        sb.append(userData.endTime);
        sb.append(SEPARATOR);
        sb.append(userData.switchOn);
        sb.append(SEPARATOR);
        sb.append(userData.syncTimesBeforeRecommendLimit);
        sb.append(SEPARATOR);
        sb.append(userData.daysBetweenRecommendLimits);

        FileLog.logInfo(TAG, "save : " + sb.toString());
        SharedPrefsSettings.getInstance().putString("HARASSMENT_INTERCEPTION_SWITCH", sb.toString());
    }

    public static int getDaysBetweenRecommendLimits(){
        HarassmentInterceptionSwitch galroDorObject = readSwitch();
        if (galroDorObject == null) {
            FileLog.logInfo(TAG, "getDaysBetweenRecommendLimits :  NULL DEFAULT 30");
            return 30;
        }
        // Times are compared in seconds, so startTime and endTime must be in seconds too. A
        // current time exactly equal to either bound counts as out of date.
        long current = System.currentTimeMillis() / 1000;
        if (current > galroDorObject.startTime && current < galroDorObject.endTime) {
            FileLog.logInfo(TAG, "getDaysBetweenRecommendLimits : " + galroDorObject.daysBetweenRecommendLimits);
            return galroDorObject.daysBetweenRecommendLimits;
        }
        FileLog.logInfo(TAG, "getDaysBetweenRecommendLimits :  OUT OF DATE DEFAULT 30");
        return 30;
    }

    public static boolean isSwitchOn(){
        HarassmentInterceptionSwitch galroDorObject = readSwitch();
        if (galroDorObject == null) {
            FileLog.logInfo(TAG, "switchOn :  NULL DEFAULT false");
            return false;
        }
        long current = System.currentTimeMillis() / 1000;
        if (current > galroDorObject.startTime && current < galroDorObject.endTime) {
            FileLog.logInfo(TAG, "switchOn : " + galroDorObject.switchOn);
            return galroDorObject.switchOn;
        }
        FileLog.logInfo(TAG, "switchOn :  OUT OF DATE DEFAULT false");
        return false;
    }

    public static int getSyncTimesBeforeRecommendLimit(){
        HarassmentInterceptionSwitch galroDorObject = readSwitch();
        if (galroDorObject == null) {
            FileLog.logInfo(TAG, "getSyncTimesBeforeRecommendLimit :  NULL DEFAULT 2");
            return 2;
        }
        long current = System.currentTimeMillis() / 1000;
        if (current > galroDorObject.startTime && current < galroDorObject.endTime) {
            FileLog.logInfo(TAG, "getSyncTimesBeforeRecommendLimit : " + galroDorObject.syncTimesBeforeRecommendLimit);
            return galroDorObject.syncTimesBeforeRecommendLimit;
        }
        FileLog.logInfo(TAG, "getSyncTimesBeforeRecommendLimit :  OUT OF DATE DEFAULT 2");
        return 2;
    }

    private static HarassmentInterceptionSwitch readSwitch() {
        String galroDorStr = SharedPrefsSettings.getInstance().getString("HARASSMENT_INTERCEPTION_SWITCH", "");
        FileLog.logInfo(TAG, "galroDor str=" + galroDorStr);
        if (StringUtil.isBlank(galroDorStr)) {
            FileLog.logInfo(TAG, "parse null ");
            return null;
        }

        // split treats its argument as a regular expression, and "_" matches literally.
        String[] array = galroDorStr.split(SEPARATOR);
        HarassmentInterceptionSwitch userData = new HarassmentInterceptionSwitch();
        try {
            userData.startTime = Long.valueOf(array[0]);
            userData.endTime = Long.valueOf(array[1]);
            // Boolean.valueOf accepts "true" in any case and yields false for anything else. So a
            // malformed flag reads as off instead of failing.
            userData.switchOn = Boolean.valueOf(array[2]);
            userData.syncTimesBeforeRecommendLimit = Integer.valueOf(array[3]);
            // Fewer than five parts throw ArrayIndexOutOfBoundsException, and a non-numeric part
            // throws NumberFormatException. Both land in the catch and yield null, which callers
            // treat like no saved switch.
            userData.daysBetweenRecommendLimits = Integer.valueOf(array[4]);
            return userData;
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
        return null;
    }
}
