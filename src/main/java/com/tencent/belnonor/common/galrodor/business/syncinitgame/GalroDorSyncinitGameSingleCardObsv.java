/*
 * Receives a pushed single-app game-bar command and persists it in shared preferences under its
 * own key. The command carries a time window in seconds, a switch value, a sort index, a package
 * name and four recommended package names. The push framework calls parse, then handleResult,
 * which stamps the config entry and hands the object to setCmd; getCmd reads the string back and
 * rebuilds a SyncinitGameData while the window still holds. Missing package names are stored as
 * the text "null" and mapped back to null on read. Every preference access here locks
 * GalroDorSyncinitGameObsv.class, so it is serialized with the other game observer.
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
 * 单应用游戏条
 */
public class GalroDorSyncinitGameSingleCardObsv implements PushResultListener {

    private static final String TAG = "GalroDorSyncinitGameSingleCardObsv";

    @Override
    public Object parse(List<String> params) {
        // The object is returned even when handleResp throws, so the fields read before the
        // failure are kept and later ones stay unset.
        SyncinitGameData dataPush = new SyncinitGameData();
        try {
            handleResp(dataPush, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataPush;
    }

    private void handleResp(SyncinitGameData dataPush, List<String> params) throws Exception {
        // Nine params by position: start, end, switch text, sort index, package name, first-use
        // and reflow packages, then the single-card first-use and reflow packages; a shorter list
        // throws after the fields it does hold.
        if (params != null && params.size() > 0) {
            dataPush.startTime = Long.valueOf(params.get(0));
            dataPush.endTime = Long.valueOf(params.get(1));
            // The switch state is kept as raw text here, while GalroDorSyncinitGameObsv parses it
            // as an integer.
            dataPush.switchState = params.get(2);// 推荐开关
            // A non-numeric sort index throws here, before any package name is read.
            dataPush.sortIndex = Integer.valueOf(params.get(3));
            dataPush.packageName = params.get(4);

            dataPush.newGamePkg = params.get(5);
            dataPush.reflowGamePkg = params.get(6);

            dataPush.singleCardNewPkg = params.get(7);
            dataPush.singleCardReflowPkg = params.get(8);

        }
    }

    @Override
    public void handleResult(int result, GalroDorInfo galroDorInfo, Object obj, long timestampMills,
                             long timestampSeq, GalroDorExtra extra) {
        try {
            FileLog.logInfo(TAG, "GalroDorSyncinitGameObsv.handleResult()");
            if (result == 0) {// 解析数据成功
                if (obj != null) {
                    SyncinitGameData cmd = (SyncinitGameData) obj;
                    cmd.cmdObject = new GalroDorConfigEntry();
                    GalroDorConverter.fillGalroDorObject(cmd.cmdObject, galroDorInfo, timestampMills);
                    setCmd(cmd);
                    GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String SPLITE = "@@";

    private static void setCmd(@NonNull SyncinitGameData cmd) {
        long current = System.currentTimeMillis() / 1000;
        // Window check in seconds, inclusive at both ends; an expired command empties the key
        // instead of being written.
        if (current < cmd.startTime || current > cmd.endTime) {
            FileLog.logError(TAG, "GalroDorSyncinitGameObsv cmd EXPIRED !!!");
            synchronized (GalroDorSyncinitGameObsv.class) {
                SharedPrefsSettings.getInstance().putString("sy_in_sin_pas", "");
            }
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(cmd.startTime).append(SPLITE);
        sb.append(cmd.endTime).append(SPLITE);
        sb.append(cmd.switchState).append(SPLITE);
        sb.append(cmd.sortIndex).append(SPLITE);
        sb.append(cmd.packageName).append(SPLITE);
        // The single-card names below have no explicit null check, but StringBuilder appends a
        // null String as "null" as well, so getCmd maps either case back to null.
        sb.append(cmd.newGamePkg == null ? INVALIDATE : cmd.newGamePkg).append(SPLITE);
        sb.append(cmd.reflowGamePkg == null ? INVALIDATE : cmd.reflowGamePkg).append(SPLITE);
        sb.append(cmd.singleCardNewPkg).append(SPLITE);
        // No separator after the last field, so a string whose fields are all non-empty splits
        // into exactly nine entries.
        sb.append(cmd.singleCardReflowPkg);

        FileLog.logInfo(TAG, "setCmd gameParam = " + sb);
        synchronized (GalroDorSyncinitGameObsv.class) {
            SharedPrefsSettings.getInstance().putString("sy_in_sin_pas", sb.toString());
        }
    }

    // Placeholder stored for a missing package name
    private static final String INVALIDATE = "null";

    public static SyncinitGameData getCmd() {
        try {
            String command;
            synchronized (GalroDorSyncinitGameObsv.class) {
                command = SharedPrefsSettings.getInstance().getString("sy_in_sin_pas", "");
            }
            if (TextUtils.isEmpty(command))
                return null;

            FileLog.logInfo(TAG, "getCmd getCmd = " + command);

            // Split without a limit drops trailing empty entries, so an empty last package name
            // shortens the array; cmds[8] then throws into the outer catch and null is returned.
            String[] cmds = command.split(SPLITE);
            long startTime = Long.valueOf(cmds[0]);
            long endTime = Long.valueOf(cmds[1]);

            long current = System.currentTimeMillis() / 1000;
            // Prevent the user change the time.
            if (current < startTime || current > endTime) {
                synchronized (GalroDorSyncinitGameObsv.class) {
                    // Clears the key only if it still holds the string read above, so a command
                    // written by setCmd in between is left in place.
                    if (command.equals(SharedPrefsSettings.getInstance().getString("sy_in_sin_pas", ""))) {
                        SharedPrefsSettings.getInstance().putString("sy_in_sin_pas", "");
                    }
                }
                return null;
            }

            SyncinitGameData param = new SyncinitGameData();
            param.startTime = startTime;
            param.endTime = endTime;
            param.switchState = cmds[2];// 推荐开关
            // A non-numeric sort index throws here, and the outer catch returns null.
            param.sortIndex = Integer.valueOf(cmds[3]);
            param.packageName = cmds[4];

            // These two reads fall back to null on their own when the entry is missing, instead of
            // failing the whole read.
            try {
                param.newGamePkg = cmds[5].equals(INVALIDATE) ? null : cmds[5];
            } catch (Exception e) {
                param.newGamePkg = null;
            }
            try {
                param.reflowGamePkg = cmds[6].equals(INVALIDATE) ? null : cmds[6];
            } catch (Exception e) {
                param.reflowGamePkg = null;
            }
            // These two map the stored "null" text back to null.
            param.singleCardNewPkg = cmds[7].equals(INVALIDATE) ? null : cmds[7];
            param.singleCardReflowPkg = cmds[8].equals(INVALIDATE) ? null : cmds[8];
            return param;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
