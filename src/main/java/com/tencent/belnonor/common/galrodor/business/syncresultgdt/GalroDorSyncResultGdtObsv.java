/*
 * Turns a pushed command's string fields into a SyncResultGdtCmd and keeps it in shared
 * preferences under one key as an "@@"-joined string. handleResult expects the object built by
 * parse: it attaches a config entry, stores the command through setCmd, then reports it as
 * executed. getCmd reads the string back, returns fixed defaults when nothing is stored, and
 * clears the value once the current time falls outside its start–end window. Every read and write
 * of the key locks on the class object, so the compare-and-clear in getCmd sees a consistent
 * value.
 */
package com.tencent.belnonor.common.galrodor.business.syncresultgdt;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import prefs.SharedPrefsSettings;

public class GalroDorSyncResultGdtObsv implements PushResultListener {
    private static final String TAG = "GalroDorSyncResultGdtObsv";

    @Override
    public Object parse(List<String> list) {
        // The command is created before parsing, so a field that fails to parse still leaves a
        // returned object, with later fields kept at their zero defaults.
        SyncResultGdtCmd syncResultGdtCmd = new SyncResultGdtCmd();
        try {
            handleResp(syncResultGdtCmd, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncResultGdtCmd;
    }

    @Override
    public void handleResult(int i2, GalroDorInfo galroDorInfo, Object obj, long j2, long j3, GalroDorExtra galroDorExtra) {
        try {
            FileLog.logInfo(TAG, "GalroDorSyncResultGameObsv.handleResult()");
            // A nonzero i2 or a missing parsed object ends handling with nothing stored and
            // nothing reported.
            if (i2 != 0 || obj == null) {
                return;
            }
            SyncResultGdtCmd syncResultGdtCmd = (SyncResultGdtCmd) obj;
            syncResultGdtCmd.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(syncResultGdtCmd.galroDor, galroDorInfo, j2);
            // setCmd returns normally even when it discards an expired command, so the report
            // below is still sent in that case.
            setCmd(syncResultGdtCmd);
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResp(SyncResultGdtCmd syncResultGdtCmd, List<String> list) throws Exception {
        // A null or empty list leaves a zero window with the flag off; a list shorter than five
        // entries throws IndexOutOfBoundsException, which parse catches.
        if (list == null || list.size() <= 0) {
            return;
        }
        syncResultGdtCmd.startTime = Long.valueOf(list.get(0)).longValue();
        syncResultGdtCmd.endTime = Long.valueOf(list.get(1)).longValue();
        // Only the value 1 turns the flag on; any other integer means off.
        syncResultGdtCmd.enabled = Integer.valueOf(list.get(2)).intValue() == 1;
        syncResultGdtCmd.mode = Integer.valueOf(list.get(3)).intValue();
        syncResultGdtCmd.limit = Integer.valueOf(list.get(4)).intValue();
    }

    private static final String SPLITE = "@@";

    private static void setCmd(@NonNull SyncResultGdtCmd syncResultGdtCmd) {
        // Times are whole epoch seconds and the window is inclusive, so time == endTime still
        // counts as valid.
        long time = System.currentTimeMillis() / 1000;
        // An expired command erases whatever command was stored before rather than leaving it in
        // place.
        if (time < syncResultGdtCmd.startTime || time > syncResultGdtCmd.endTime) {
            FileLog.logError(TAG, "GalroDorSyncResultGameObsv cmd EXPIRED !!!");
            synchronized (GalroDorSyncResultGdtObsv.class) {
                SharedPrefsSettings.getInstance().putString
                        ("sy_resu_GDTAD_pas", "");
            }
            return;
        }

        // Example: start 100, end 200, flag on, mode 3, limit 5 gives "100@@200@@1@@3@@5@@"; the
        // trailing separator is harmless because String.split drops trailing empty strings.
        StringBuilder sb = new StringBuilder();
        sb.append(syncResultGdtCmd.startTime).append(SPLITE);
        sb.append(syncResultGdtCmd.endTime).append(SPLITE);
        sb.append(syncResultGdtCmd.enabled ? 1 : 0).append(SPLITE);
        sb.append(syncResultGdtCmd.mode).append(SPLITE);
        sb.append(syncResultGdtCmd.limit).append(SPLITE);

        FileLog.logInfo(TAG, "GalroDorSyncResultGameObsv.setCmd = " + sb);
        synchronized (GalroDorSyncResultGdtObsv.class) {
            SharedPrefsSettings.getInstance().putString("sy_resu_GDTAD_pas", sb.toString());
        }
    }

    private static final String INVALIDATE = "null";

    public static SyncResultGdtCmd getCmd() {
        String obtainString;
        try {
            synchronized (GalroDorSyncResultGdtObsv.class) {
                obtainString = SharedPrefsSettings.getInstance().getString
                        ("sy_resu_GDTAD_pas", "");
            }
            // Nothing is stored before the first command and after an expiry clear, so the call
            // that clears returns null but later calls get the defaults.
            if (TextUtils.isEmpty(obtainString)) {
                return getDefault();
            }
            FileLog.logInfo(TAG, "GalroDorSyncResultGameObsv.getCmd = " + obtainString);
            String[] split = obtainString.split(SPLITE);
            long startTime = Long.valueOf(split[0]).longValue();
            long endTime = Long.valueOf(split[1]).longValue();
            long time = System.currentTimeMillis() / 1000;
            if (time < startTime || time > endTime) {
                synchronized (GalroDorSyncResultGdtObsv.class) {
                    // The value is cleared only if it still equals what was read, so a newer
                    // command written by setCmd between the read and this lock survives.
                    if (obtainString.equals(SharedPrefsSettings.getInstance().getString("sy_resu_GDTAD_pas", ""))) {
                        SharedPrefsSettings.getInstance().putString
                                ("sy_resu_GDTAD_pas", "");
                    }
                }
                return null;
            } else {
                SyncResultGdtCmd syncResultGdtCmd = new SyncResultGdtCmd();
                syncResultGdtCmd.startTime = startTime;
                syncResultGdtCmd.endTime = endTime;
                syncResultGdtCmd.enabled = Integer.valueOf(split[2]).intValue() == 1;
                syncResultGdtCmd.mode = Integer.valueOf(split[3]).intValue();
                syncResultGdtCmd.limit = Integer.valueOf(split[4]).intValue();
                return syncResultGdtCmd;
            }
        } catch (Exception e) {
            // A malformed stored string, such as a non-numeric or missing field, ends here and
            // yields null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults leave startTime and endTime at 0, a window already in the past, but this object is
     * returned without any clock check.
     */
    private static SyncResultGdtCmd getDefault() {
        SyncResultGdtCmd syncResultGdtCmd = new SyncResultGdtCmd();
        syncResultGdtCmd.enabled = true;
        syncResultGdtCmd.mode = 1;
        syncResultGdtCmd.limit = 2;
        return syncResultGdtCmd;
    }
}
