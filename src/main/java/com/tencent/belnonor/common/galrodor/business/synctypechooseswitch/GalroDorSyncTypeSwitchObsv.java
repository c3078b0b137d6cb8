/*
 * Parses a four-field pushed command into a SyncTypeSwitchCmd, stores it in shared preferences
 * under one key as an "@@"-joined string, and reads it back through getCmd. handleResult takes the
 * object from parse, attaches a config entry, stores it via setCmd and then reports execution.
 * Both setCmd and getCmd drop a command whose epoch-second window does not include the current
 * time, clearing the stored string. There is no default object: a blank stored value gives null.
 */
package com.tencent.belnonor.common.galrodor.business.synctypechooseswitch;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import androidx.annotation.NonNull;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import com.tencent.wscl.wslib.platform.FileLog;

import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import prefs.SharedPrefsSettings;

public class GalroDorSyncTypeSwitchObsv implements PushResultListener {
    private static final String TAG = "GalroDorSyncTypeSwitchObsv";

    private static final String SPLIT_LABEL = "@@";

    @Override
    public Object parse(List<String> list) {
        SyncTypeSwitchCmd cmd = new SyncTypeSwitchCmd();
        try {
            handleResp(cmd, list);
        } catch (Exception e) {
            // Failures are logged without the exception, and the partly filled command is still
            // returned.
            FileLog.logInfo(TAG, "parse error!");
        }
        return cmd;
    }

    private void handleResp(SyncTypeSwitchCmd cmd, List<String> list) throws Exception {
        // A null or empty list leaves every field at zero or false; fewer than four entries
        // throws, which parse catches.
        if (list != null && list.size() > 0) {
            cmd.startTime = Long.valueOf(list.get(0));
            cmd.endTime = Long.valueOf(list.get(1));
            cmd.enabled = 0 == Integer.valueOf(list.get(2));
            cmd.mode = Integer.valueOf(list.get(3));
        }
    }

    @Override
    public void handleResult(int i, GalroDorInfo galroDorInfo, Object obj, long l, long l2, GalroDorExtra galroDorExtra) {
        try {
            FileLog.logInfo(TAG, "GalroDorSyncTypeSwitchObsv.handleResult()");
            // A nonzero i or null obj stops before storage and before the execution report.
            if (i != 0 || obj == null) {
                return;
            }
            SyncTypeSwitchCmd cmd = (SyncTypeSwitchCmd) obj;
            cmd.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(cmd.galroDor, galroDorInfo, l);
            // The report below still runs when setCmd discards an expired command, since setCmd
            // returns normally.
            setCmd(cmd);
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setCmd(@NonNull SyncTypeSwitchCmd cmd) {
        long time = System.currentTimeMillis() / 1000;
        // Window check in epoch seconds, inclusive at both ends.
        if (time < cmd.startTime || time > cmd.endTime) {
            FileLog.logInfo(TAG, "CMD expired!");
            SharedPrefsSettings.getInstance().putString("CM_S_T_C", "");
            return;
        }

        // Example: start 100, end 200, flag on, mode 2 gives "100@@200@@1@@2", four fields with no
        // trailing separator.
        StringBuilder scrollGuideParam = new StringBuilder();
        scrollGuideParam.append(cmd.startTime).append(SPLIT_LABEL);
        scrollGuideParam.append(cmd.endTime).append(SPLIT_LABEL);
        scrollGuideParam.append(Integer.toString(cmd.enabled ? 1 : 0)).append(SPLIT_LABEL);
        scrollGuideParam.append(Integer.toString(cmd.mode));


        FileLog.logInfo(TAG, "setCmd gameParam = " + scrollGuideParam.toString());
        SharedPrefsSettings.getInstance().putString("CM_S_T_C", scrollGuideParam.toString());
    }

    public static SyncTypeSwitchCmd getCmd() {
        try {
            String param = SharedPrefsSettings.getInstance().getString("CM_S_T_C", "");
            // A blank value, whether never set or cleared on expiry, yields null.
            if (StringUtil.isBlank(param)) {
                FileLog.logInfo(TAG, "getCmd : NULL");
                return null;
            }
            FileLog.logInfo(TAG, "getCmd : " + param);
            String[] paramArr = param.split(SPLIT_LABEL);

            long startTime = Long.valueOf(paramArr[0]);
            long endTime = Long.valueOf(paramArr[1]);

            long time = System.currentTimeMillis() / 1000;
            // An expired value is cleared on read without rechecking the stored string, and null
            // is returned.
            if (time < startTime || time > endTime) {
                SharedPrefsSettings.getInstance().putString("CM_S_T_C", "");
                return null;
            } else {
                SyncTypeSwitchCmd cmd = new SyncTypeSwitchCmd();
                cmd.startTime = startTime;
                cmd.endTime = endTime;
                cmd.enabled = 1 == Integer.valueOf(paramArr[2]);
                cmd.mode = Integer.valueOf(paramArr[3]);
                return cmd;
            }
        } catch (Exception e) {
            // A malformed stored string, such as one with fewer than four fields, lands here and
            // returns null.
            e.printStackTrace();
        }
        return null;
    }
}
