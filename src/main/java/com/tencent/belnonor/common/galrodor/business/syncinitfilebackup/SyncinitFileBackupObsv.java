/*
 * Receives a pushed server command that turns file backup on or off within a time window, and
 * turns its string parameters into a SyncinitFileBackupParams. It keeps the result in shared
 * preferences so other code can read it later through getCmd. The push framework calls parse first
 * and then handleResult with the parsed object; handleResult stamps the command entry, logs it,
 * stores it and reports it. Storage is a single "@@"-joined string under one preference key:
 * setCmd writes it, and getCmd reads it back, checks it against the current time and clears it
 * once expired. When nothing valid is stored, getCmd answers with a default whose switch is open.
 */
package com.tencent.belnonor.common.galrodor.business.syncinitfilebackup;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.belnonor.common.galrodor.business.syncinittransfer.SyncinitTransferPercentObsv;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 服务端参数设置数据收集
 */

public class SyncinitFileBackupObsv implements PushResultListener {
    private static final String TAG = SyncinitFileBackupObsv.class.getSimpleName();

    /**
     * Any exception from parsing the parameters, such as a non-numeric time, makes this return
     * null, which handleResult then ignores.
     */
    @Override
    public Object parse(List<String> params) {
        SyncinitFileBackupParams dataPush = null;
        try {
            dataPush = new SyncinitFileBackupParams();
            handleResp(dataPush, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dataPush;
    }

    @Override
    public void handleResult(int result, GalroDorInfo galroDorInfo, Object obj, long timestampMills,
            long timestampSeq, GalroDorExtra extra) {
        // Only a successful parse (result 0) with a non-null object is stored and reported; any
        // other result is dropped without a log line.
        if (result == 0) {//解析数据成功
            if (obj != null) {
                SyncinitFileBackupParams cmd = (SyncinitFileBackupParams) obj;
                // The config entry is filled from the push info and its receive time, but the
                // string stored by setCmd does not include it.
                cmd.cmdObject = new GalroDorConfigEntry();
                GalroDorConverter.fillGalroDorObject(cmd.cmdObject, galroDorInfo, timestampMills);
                handleResult(cmd);
                setCmd(cmd);
                // Reported as executed (1) even when setCmd discards the command as expired.
                GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
            }
        }
    }

    /**
     * Expects at least three params: start and end in seconds, then a switch flag; with fewer than
     * three the switch stays closed and both times stay at zero.
     */
    private void handleResp(SyncinitFileBackupParams dataPush, List<String> params) throws Exception {
        if (params != null && params.size() >= 3) {
            FileLog.logInfo(TAG, "params.get(0):" + params.get(0));
            FileLog.logInfo(TAG, "params.get(1):" + params.get(1));
            FileLog.logInfo(TAG, "params.get(2):" + params.get(2));

            // Seconds are scaled to milliseconds so they compare directly with
            // System.currentTimeMillis(); for example params "100", "200", "1" give 100000 and
            // 200000 ms, a window long past, so open ends up false.
            long startTime = Long.valueOf(params.get(0)) * 1000;
            long endTime = Long.valueOf(params.get(1)) * 1000;
            dataPush.startTime = startTime;
            dataPush.endTime = endTime;
            if (System.currentTimeMillis() > startTime && System.currentTimeMillis() < endTime) {
                // The switch opens only when now lies strictly inside the window and the third
                // param is exactly "1".
                dataPush.open = params.get(2).equals("1") ? true : false;//控制逻辑
            } else {
                dataPush.open = false;
            }

        } else {
            dataPush.open = false;
            FileLog.logInfo(TAG, "params size 0");
        }
    }

    /**
     * 处理下发命令
     *
     * @param dataPush 解析结果对象
     */
    private void handleResult(SyncinitFileBackupParams dataPush) {
        synchronized (SyncinitFileBackupObsv.class) {
            FileLog.logInfo(TAG, "dataUpload.open:" + dataPush.open);
        }
    }

    private static final String SPLITE = "@@";

    /**
     * Writes the command only while now lies within startTime..endTime, both ends inclusive;
     * otherwise the key is emptied so getCmd falls back to the default.
     */
    private static void setCmd(@NonNull SyncinitFileBackupParams cmd) {
        long current = System.currentTimeMillis();
        if (current < cmd.startTime || current > cmd.endTime) {
            FileLog.logError(TAG, "SyncinitTransferPercentObsv cmd EXPIRED !!!");
            synchronized (SyncinitFileBackupObsv.class) {
                SharedPrefsSettings.getInstance().putString("SYNCINIT_FILE_BACKUP_PARAMS", "");
            }
            return;
        }

        // Layout is start@@end@@open@@ with a trailing separator, and open is written as the text
        // "true" or "false".
        StringBuilder sb = new StringBuilder();
        sb.append(cmd.startTime).append(SPLITE);
        sb.append(cmd.endTime).append(SPLITE);
        sb.append(cmd.open).append(SPLITE);
        FileLog.logInfo(TAG, "SyncinitFileBackupObsv.setCmd = " + sb);
        synchronized (SyncinitTransferPercentObsv.class) {
            SharedPrefsSettings.getInstance().putString("SYNCINIT_FILE_BACKUP_PARAMS", sb.toString());
        }
    }

    /**
     * Returns the stored command while its window still contains now, otherwise the default; a
     * parse error also yields the default, so this never returns null.
     */
    public static SyncinitFileBackupParams getCmd() {
        try {
            String command;
            synchronized (SyncinitFileBackupObsv.class) {
                command = SharedPrefsSettings.getInstance().getString("SYNCINIT_FILE_BACKUP_PARAMS", "");
            }

            if (TextUtils.isEmpty(command)) {
                return getDefault();
            }
            FileLog.logInfo(TAG, "SyncinitTransferPercentObsv.getCmd = " + command);

            // Split without a limit drops the empty field after the final "@@", leaving three
            // entries.
            String[] cmds = command.split(SPLITE);
            long startTime = Long.valueOf(cmds[0]);
            long endTime = Long.valueOf(cmds[1]);

            long current = System.currentTimeMillis();
            // Prevent the user change the time.
            if (current < startTime || current > endTime) {
                // Clears the key only if it still holds the string read above, so a newer command
                // written in between under the same lock is left in place.
                synchronized (SyncinitTransferPercentObsv.class) {
                    if (command.equals(SharedPrefsSettings.getInstance().getString("SYNCINIT_FILE_BACKUP_PARAMS", ""))) {
                        SharedPrefsSettings.getInstance().putString("SYNCINIT_FILE_BACKUP_PARAMS", "");
                    }
                }
                return getDefault();
            }

            SyncinitFileBackupParams param = new SyncinitFileBackupParams();
            param.startTime = startTime;
            param.endTime = endTime;
            // Boolean.valueOf gives true only for "true", ignoring case, so any other text reads
            // as closed.
            param.open = Boolean.valueOf(cmds[2]);
            return param;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return getDefault();
    }

    /**
     * A window from zero to now with the switch open, used whenever nothing valid is stored.
     */
    private static SyncinitFileBackupParams getDefault() {
        SyncinitFileBackupParams param = new SyncinitFileBackupParams();
        param.startTime = 0;
        param.endTime = System.currentTimeMillis();
        param.open = true;
        return param;
    }
}
