/*
 * Handles a pushed Wi-Fi recommendation of five strings: start and end times in seconds and three
 * 1/0 switches. parse builds a WifiRecommendCmd. On flag 0, handleResult stores it in shared
 * preferences as one @@-joined string if the current time lies in its window, clears that string
 * otherwise, and reports execution. getCmd later rebuilds the command from that string and returns
 * it only while the window still holds, clearing it once expired.
 */
package com.tencent.belnonor.common.galrodor.business.wifirecommend;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.observer.PushResultListener;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

import prefs.SharedPrefsSettings;

public class GalroDorWifiRecommendObsv implements PushResultListener {
    private static final String TAG = GalroDorWifiRecommendObsv.class.getSimpleName();

    @Override
    public Object parse(List<String> list) {
        WifiRecommendCmd cmdObj = new WifiRecommendCmd();
        try {
            // The exception is only logged and the object is still returned, so unset fields keep
            // their defaults; a window left at 0 to 0 is treated as expired by setCmd.
            handleResp(cmdObj, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmdObj;
    }

    @Override
    public void handleResult(int flag, GalroDorInfo info, Object parsedObj, long id, long parseDataTime, GalroDorExtra ext) {
        try {
            FileLog.logInfo(TAG, "handleResult");
            if (flag == 0) {
                if (parsedObj == null) return;
                WifiRecommendCmd cmdObj = (WifiRecommendCmd) parsedObj;
                cmdObj.cmd = new GalroDorConfigEntry();
                GalroDorConverter.fillGalroDorObject(cmdObj.cmd, info, id);
                setCmd(cmdObj);
                GalroDorReport.reportCmdExecResult(info.cmdId, 1);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResp(WifiRecommendCmd cmdObj, List<String> list) throws Exception {
        // A null or empty list keeps every default; a list of one to four entries throws at the
        // first missing index, and parse catches that.
        if (list == null || list.size() <= 0) return;
        cmdObj.startTime = Long.valueOf(list.get(0));
        cmdObj.endTime = Long.valueOf(list.get(1));
        // Only the integer 1 turns a switch on; non-numeric text throws.
        cmdObj.recommendEnabled = Integer.parseInt(list.get(2)) == 1;
        cmdObj.showDialog = Integer.parseInt(list.get(3)) == 1;
        cmdObj.autoJoin = Integer.parseInt(list.get(4)) == 1;
    }

    private static void setCmd(@NonNull WifiRecommendCmd cmdObj) {
        long currentTime = System.currentTimeMillis() / 1000;
        // The window is inclusive: with start 100 and end 200, a current time from 100 to 200
        // stores the command.
        if (currentTime >= cmdObj.startTime && currentTime <= cmdObj.endTime) {
            StringBuilder builder = new StringBuilder();
            // Booleans are written as true or false, which getCmd reads with Boolean.parseBoolean,
            // for example 100@@200@@true@@false@@true.
            builder.append(cmdObj.startTime)
                    .append(SPLIT_TAG)
                    .append(cmdObj.endTime)
                    .append(SPLIT_TAG)
                    .append(cmdObj.recommendEnabled)
                    .append(SPLIT_TAG)
                    .append(cmdObj.showDialog)
                    .append(SPLIT_TAG)
                    .append(cmdObj.autoJoin);
            FileLog.logInfo(TAG, builder.toString());
            SharedPrefsSettings.getInstance().putString("C_W_R",
                    builder.toString());
        } else {
            FileLog.logInfo(TAG, "GalroDorWifiRecommend : cmd expired");
            // An expired push also removes any earlier stored command.
            SharedPrefsSettings.getInstance().putString("C_W_R", "");
        }
    }


    private static final String SPLIT_TAG = "@@";

    public static WifiRecommendCmd getCmd() {
        try {
            String cmd = SharedPrefsSettings.getInstance().getString("C_W_R", "");
            if (TextUtils.isEmpty(cmd)) return null;
            FileLog.logInfo(TAG, "getCmd : " + cmd);
            // setCmd writes only numbers and boolean words, none of them empty, so its strings
            // split into exactly five parts.
            String[] arr = cmd.split(SPLIT_TAG);
            long startTime = Long.valueOf(arr[0]);
            long endTime = Long.valueOf(arr[1]);
            long currentTime = System.currentTimeMillis() / 1000;
            // Checked again on read because time has passed since the command was stored.
            if (currentTime >= startTime && currentTime <= endTime) {
                WifiRecommendCmd cmdObj = new WifiRecommendCmd();
                cmdObj.startTime = startTime;
                cmdObj.endTime = endTime;
                cmdObj.recommendEnabled = Boolean.parseBoolean(arr[2]);
                cmdObj.showDialog = Boolean.parseBoolean(arr[3]);
                cmdObj.autoJoin = Boolean.parseBoolean(arr[4]);
                return cmdObj;
            } else {
                // 中断返回，并清理下过期数据
                SharedPrefsSettings.getInstance().putString("C_W_R", "");
            }
        } catch (Exception e) {
            // Unparsable stored text is logged and left in place, and null is returned.
            e.printStackTrace();
        }
        return null;
    }
}
