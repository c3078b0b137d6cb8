/*
 * Handles one pushed command. parse turns the fields into a start time, an end time (both in
 * seconds) and an enabled flag. handleResult, on success, fills in the command entry, reports
 * execution and stores the window in shared preferences as "start@@end@@enabled", or clears it if
 * the window has already passed. getCmd reads the value back, returns it only inside the window,
 * and clears it once it has expired. Every preference access runs under a class-level lock, so the
 * expiry clear in getCmd cannot erase a value that setCmd has just written.
 */
package com.tencent.belnonor.common.galrodor.business.ObteRelRecommend;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

import prefs.SharedPrefsSettings;

public class ObteRelRecommendForEndObvs implements PushResultListener {

    private static final String SPLIT_LABEL = "@@";

    private static final String TAG = ObteRelRecommendForEndObvs.class.getSimpleName();

    @Override
    public Object parse(List<String> parsedParam) {

        ObteRelRecommendParam param = new ObteRelRecommendParam();
        // Parse errors are swallowed. The returned param keeps any fields set before the failing
        // one, and the rest stay at their defaults.
        try {
            handleResp(param, parsedParam);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return param;
    }

    @Override
    public void handleResult(int ret, GalroDorInfo cmdinfo, Object pv, long fst, long fai,
            GalroDorExtra extra) {

        // Any non-zero ret, or a null parse result, is ignored and nothing is stored.
        if (ret == 0 && pv != null) {
            try {
                ObteRelRecommendParam param = (ObteRelRecommendParam) pv;
                param.cmd = new GalroDorConfigEntry();
                GalroDorConverter.fillGalroDorObject(param.cmd, cmdinfo, fst);
                GalroDorReport.reportCmdExecResult(cmdinfo.cmdId, 1);

                setCmd(param);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    private void handleResp(ObteRelRecommendParam param, List<String> fields) throws Exception {

        // Needs at least three fields. One or two fields throw IndexOutOfBoundsException, which
        // parse catches. Times are epoch seconds, and any non-zero integer counts as enabled.
        if (fields != null && fields.size() > 0) {
            param.startTime = Long.valueOf(fields.get(0));
            param.endTime = Long.valueOf(fields.get(1));
            param.enabled = Integer.parseInt(fields.get(2)) != 0;
        } else {
            FileLog.logInfo(TAG, "ObteRelRecommendForEndObvs : NULL");
        }
    }

    private static void setCmd(ObteRelRecommendParam gameParam) {
        long time = System.currentTimeMillis() / 1000;
        // The window is inclusive at both ends. For example, start 100, end 200 and now 150 store
        // "100@@200@@true".
        if (time >= gameParam.startTime && time <= gameParam.endTime) {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(gameParam.startTime);
            sBuilder.append(SPLIT_LABEL);
            sBuilder.append(gameParam.endTime);
            sBuilder.append(SPLIT_LABEL);
            // The boolean is appended as "true" or "false", which getCmd reads back with
            // Boolean.parseBoolean.
            sBuilder.append(gameParam.enabled);

            FileLog.logInfo(TAG, "setCmd gameParam = " + sBuilder.toString());

            synchronized (ObteRelRecommendForEndObvs.class) {
                SharedPrefsSettings.getInstance().putString("S_B_R_F_E_P", sBuilder.toString());
            }
        } else {
            FileLog.logError(TAG, "ObterelRecommendForEndParam cmd EXPIRED !!!");
            synchronized (ObteRelRecommendForEndObvs.class) {
                // An empty string is the marker for no command, which getCmd checks first.
                SharedPrefsSettings.getInstance().putString("S_B_R_F_E_P", "");
            }
        }
    }

    public static ObteRelRecommendParam getCmd() {
        try {
            String cmd;
            synchronized (ObteRelRecommendForEndObvs.class) {
                cmd = SharedPrefsSettings.getInstance().getString("S_B_R_F_E_P", "");
            }

            if (TextUtils.isEmpty(cmd)) {
                return null;
            }
            FileLog.logInfo(TAG, "getCmd getCmd = " + cmd);
            // "@@" has no regex metacharacters, so split treats it as a literal separator.
            String[] cmdArray = cmd.split(SPLIT_LABEL);
            long startTime = Long.valueOf(cmdArray[0]);
            long endTime = Long.valueOf(cmdArray[1]);

            long time = System.currentTimeMillis() / 1000;
            if (time >= startTime && time <= endTime) {
                ObteRelRecommendParam param = new ObteRelRecommendParam();
                param.startTime = startTime;
                param.endTime = endTime;
                // parseBoolean returns false for anything but "true", ignoring case.
                param.enabled = Boolean.parseBoolean(cmdArray[2]);
                return param;
            } else {
                synchronized (ObteRelRecommendForEndObvs.class) {
                    // Re-reads under the lock and clears only if the value is unchanged, so a
                    // newer command stored after the first read is kept.
                    if (cmd.equals(SharedPrefsSettings.getInstance().getString("S_B_R_F_E_P", ""))) {
                        SharedPrefsSettings.getInstance().putString("S_B_R_F_E_P", "");
                    }
                }
                return null;
            }
        } catch (Exception e) {
            FileLog.logError(TAG, "parse FAIL");
            e.printStackTrace();

            return null;
        }

    }

}
