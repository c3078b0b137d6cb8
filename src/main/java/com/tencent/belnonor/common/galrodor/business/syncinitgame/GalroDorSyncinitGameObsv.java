/*
 * Receives a pushed game-recommendation command carrying a time window in seconds, a switch state
 * and two package names, and keeps it in shared preferences under one key. parse builds a
 * SyncinitGameParams from the params, and handleResult stamps it and stores it through setCmd.
 * getCmd reads the string back, rebuilding the object while the current time is inside the window
 * and clearing the key once it is not. Readers get null when nothing valid is stored.
 */
package com.tencent.belnonor.common.galrodor.business.syncinitgame;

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

/**
 * 云名片 游戏条
 */
public class GalroDorSyncinitGameObsv implements PushResultListener {

    private static final String TAG = "GalroDorSyncinitGameObsv";

    @Override
    public Object parse(List<String> params) {
        // The object is returned even when handleResp throws, so handleResult may store a partly
        // filled command whose remaining fields keep their defaults.
        SyncinitGameParams dataPush = new SyncinitGameParams();
        try {
            handleResp(dataPush, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataPush;
    }

    private void handleResp(SyncinitGameParams dataPush, List<String> params) throws Exception {
        // Reads five params by position: start and end in seconds, an integer switch state, the
        // first-use package and the reflow package; a list with fewer than five throws part way,
        // which parse catches.
        if (params != null && params.size() > 0) {
            dataPush.startTime = Long.valueOf(params.get(0));
            dataPush.endTime = Long.valueOf(params.get(1));
            // A non-numeric switch state throws here, leaving both package names at their empty
            // defaults.
            dataPush.switchState = Integer.valueOf(params.get(2));//推荐开关
            dataPush.newGamePkg = params.get(3);
            dataPush.reflowGamePkg = params.get(4);

        }
    }

    @Override
    public void handleResult(int result, GalroDorInfo galroDorInfo, Object obj, long timestampMills,
                             long timestampSeq, GalroDorExtra extra) {
        try {
            FileLog.logInfo(TAG, "GalroDorSyncinitGameObsv.handleResult()");
            if (result == 0) {// 解析数据成功
                if (obj != null) {
                    SyncinitGameParams cmd = (SyncinitGameParams) obj;
                    cmd.cmdObject = new GalroDorConfigEntry();
                    GalroDorConverter.fillGalroDorObject(cmd.cmdObject, galroDorInfo, timestampMills);
                    setCmd(cmd);
                    // Reported as executed (1) even when setCmd drops the command as expired.
                    GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String SPLITE = "@@";
    private static final String INVALIDATE = "null";

    /**
     * Times are compared in seconds here, both ends inclusive; an expired window empties the key
     * instead of writing the command.
     */
    private static void setCmd(@NonNull SyncinitGameParams cmd) {
        long current = System.currentTimeMillis() / 1000;
        if (current < cmd.startTime || current > cmd.endTime) {
            FileLog.logError(TAG, "GalroDorSyncinitGameObsv cmd EXPIRED !!!");
            synchronized (GalroDorSyncinitGameObsv.class) {
                SharedPrefsSettings.getInstance().putString("sy_in_pas", "");
            }
            return;
        }

        // Each of the five fields is followed by "@@"; a null package name is appended as the text
        // "null" and reads back as that text.
        StringBuilder sb = new StringBuilder();
        sb.append(cmd.startTime).append(SPLITE);
        sb.append(cmd.endTime).append(SPLITE);
        sb.append(cmd.switchState).append(SPLITE);
        sb.append(cmd.newGamePkg).append(SPLITE);
        sb.append(cmd.reflowGamePkg).append(SPLITE);

        FileLog.logInfo(TAG, "setCmd gameParam = " + sb);
        synchronized (GalroDorSyncinitGameObsv.class) {
            SharedPrefsSettings.getInstance().putString("sy_in_pas", sb.toString());
        }
    }

    public static SyncinitGameParams getCmd() {
        try {
            String command;
            synchronized (GalroDorSyncinitGameObsv.class) {
                command = SharedPrefsSettings.getInstance().getString("sy_in_pas", "");
            }
            if (TextUtils.isEmpty(command))
                return null;

            FileLog.logInfo(TAG, "getCmd getCmd = " + command);

            // The -1 limit keeps the trailing empty field, so a stored string splits into six
            // entries, the last one empty.
            String[] cmds = command.split(SPLITE, -1);
            // cmds.length >= 5
            long startTime = Long.valueOf(cmds[0]);
            long endTime = Long.valueOf(cmds[1]);

            long current = System.currentTimeMillis() / 1000;
            // Prevent the user change the time.
            if (current < startTime || current > endTime) {
                // This clear does not first check that the key still holds the string read above.
                synchronized (GalroDorSyncinitGameObsv.class) {
                    SharedPrefsSettings.getInstance().putString("sy_in_pas", "");
                }
                return null;
            }

            SyncinitGameParams param = new SyncinitGameParams();
            param.startTime = startTime;
            param.endTime = endTime;
            // A non-numeric switch state throws here, and getCmd returns null through the catch.
            param.switchState = Integer.valueOf(cmds[2]);


            // The split keeps trailing empty fields, so an empty reflow package still
            // reads back as cmds[4].
            param.newGamePkg = cmds[3];
            param.reflowGamePkg = cmds[4];
            return param;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


}
