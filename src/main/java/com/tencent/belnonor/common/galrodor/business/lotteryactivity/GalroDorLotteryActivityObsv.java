/*
 * Receives the pushed lottery activity command, stores it as one delimited string in shared
 * preferences and rebuilds it on demand. parse maps nine string parameters to a DetailEntry.
 * handleResult attaches the command metadata, calls setCmd to persist the entry and reports
 * execution with code 1. getCmd is the read side: it splits the stored string and returns an entry
 * only while the current time in seconds lies within the stored start and end.
 */
package com.tencent.belnonor.common.galrodor.business.lotteryactivity;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

import prefs.SharedPrefsSettings;

import galrodor.engine.GalroDorReport;

public class GalroDorLotteryActivityObsv implements PushResultListener {
    private static final String TAG = GalroDorLotteryActivityObsv.class.getSimpleName();
    /**
     * Field separator of the stored string. setCmd writes with it and getCmd splits on it, so both
     * must agree on the field order and count.
     */
    private static final String SPLIT = "@@";
    /**
     * Placeholder for a blank optional field; getCmd turns it back into an empty string.
     */
    private static final String EMPTY_LABEL = "-";

    @Override
    public Object parse(List<String> params) {
        DetailEntry entry = new DetailEntry();
        try {
            // Failures are swallowed and give null, so a partly filled entry is never handled.
            handleResp(entry, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return entry;
    }

    @Override
    public void handleResult(int pushId, GalroDorInfo info, Object object, long time, long rcs, GalroDorExtra extra) {
        try {
            FileLog.logInfo(TAG, "GalroDorSyncResultGameObsv.handleResult()");
            if (pushId == 0 && object != null) {
                DetailEntry entry = (DetailEntry) object;
                entry.galroDor = new GalroDorConfigEntry();
                GalroDorConverter.fillGalroDorObject(entry.galroDor, info, time);
                setCmd(entry);
                GalroDorReport.reportCmdExecResult(info.cmdId, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setCmd(@NonNull DetailEntry entry) {
        // Times are compared in seconds. With endTime 1000 and a clock of 1001000 ms, 1001 > 1000,
        // so the command counts as expired and the stored value is cleared, which makes getCmd
        // return null.
        if ((System.currentTimeMillis() / 1000) > entry.endTime) {
            FileLog.logError(TAG, "GalroDorSyncResultGameObsv cmd EXPIRED !!!");
            synchronized (GalroDorLotteryActivityObsv.class) {
                SharedPrefsSettings.getInstance().putString("L_C_C", "");
            }
            return;
        }
        // imageUrl & buttonText & buttonUrl are Optional ,maybe it is "-"
        if (StringUtil.isBlank(entry.imageUrl)) {
            entry.imageUrl = EMPTY_LABEL;
        }
        if (StringUtil.isBlank(entry.buttonText)) {
            entry.buttonText = EMPTY_LABEL;
        }
        if (StringUtil.isBlank(entry.buttonUrl)) {
            entry.buttonUrl = EMPTY_LABEL;
        }
        StringBuilder builder = new StringBuilder();
        // Mandatory Fields
        builder.append(entry.startTime);
        builder.append(SPLIT);
        builder.append(entry.endTime);
        builder.append(SPLIT);
        // A boolean is appended as "true" or "false", which getCmd reads back with
        // Boolean.parseBoolean.
        builder.append(entry.enabled);
        builder.append(SPLIT);
        builder.append(entry.titleText);
        builder.append(SPLIT);
        builder.append(entry.subtitle);
        builder.append(SPLIT);
        // Optional Fields
        builder.append(entry.imageUrl);
        builder.append(SPLIT);
        builder.append(entry.jumpUrl);
        builder.append(SPLIT);
        builder.append(entry.buttonText);
        builder.append(SPLIT);
        builder.append(entry.buttonUrl);
        FileLog.logInfo(TAG, "GalroDorSyncResultGameObsv.setCmd = " + builder);
        synchronized (GalroDorLotteryActivityObsv.class) {
            SharedPrefsSettings.getInstance().putString("L_C_C", builder.toString());
        }
    }

    public static DetailEntry getCmd() {
        try {
            String value = SharedPrefsSettings.getInstance().getString("L_C_C", "");
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            FileLog.logInfo(TAG, "getCmd : " + value);
            String[] split = value.split(SPLIT);
            // Mandatory Fields
            long startTime = Long.valueOf(split[0]);
            long endTime = Long.valueOf(split[1]);
            // check time
            long currentSeconds = System.currentTimeMillis() / 1000;
            // Both bounds are inclusive: with start 100 and end 200, seconds 100 and 200 return an
            // entry, and 201 returns null.
            if (currentSeconds < startTime || currentSeconds > endTime) {
                return null;
            }
            // return detail
            DetailEntry entry = new DetailEntry();
            entry.startTime = startTime;
            entry.endTime = endTime;
            entry.enabled = Boolean.parseBoolean(split[2]);
            entry.titleText = split[3];
            entry.subtitle = split[4];
            // Optional Fields
            entry.imageUrl = EMPTY_LABEL.equals(split[5]) ? "" : split[5];
            entry.jumpUrl = split[6];
            entry.buttonText = EMPTY_LABEL.equals(split[7]) ? "" : split[7];
            entry.buttonUrl = EMPTY_LABEL.equals(split[8]) ? "" : split[8];
            return entry;
        } catch (Exception e) {
            FileLog.logInfo(TAG, e.toString());
            e.printStackTrace();
        }
        return null;
    }

    private void handleResp(DetailEntry entry, List<String> params) throws Exception {
        // Null or empty params leave the entry untouched, and parse still returns it.
        if (params == null || params.size() <= 0) {
            return;
        }
        // Mandatory Fields
        entry.startTime = Long.valueOf(params.get(0));
        entry.endTime = Long.valueOf(params.get(1));
        // Only 1 enables the entry and any other number disables it; a non-number throws, so parse
        // returns null.
        entry.enabled = Integer.parseInt(params.get(2)) == 1;
        entry.titleText = params.get(3);
        entry.subtitle = params.get(4);
        // Optional Fields
        entry.imageUrl = params.get(5);
        entry.jumpUrl = params.get(6);
        entry.buttonText = params.get(7);
        entry.buttonUrl = params.get(8);
    }
}
