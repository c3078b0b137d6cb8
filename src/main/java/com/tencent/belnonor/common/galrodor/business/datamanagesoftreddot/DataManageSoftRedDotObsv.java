/*
 * Parses a cloud command that turns a red-dot marker on within a time window, saves it, and reads
 * it back later. parse turns items holding a flag, a start in seconds and an end in seconds into a
 * RedDotData. handleResult stores that object as one semicolon-joined string in shared
 * preferences. The static getCmd rebuilds the object from that string and turns the flag off
 * outside the window.
 */
package com.tencent.belnonor.common.galrodor.business.datamanagesoftreddot;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 云端指令结果监听：查看应用程序集中处理软件小红点
 */
public class DataManageSoftRedDotObsv implements PushResultListener {

    private static final String TAG = DataManageSoftRedDotObsv.class.getSimpleName();

    @Override
    public Object parse(List<String> items) {
        // The object is returned even when handleResp throws, keeping any fields set before the
        // failure; for example a single item "1" sets enabled, then the index lookup throws and
        // both times stay 0.
        RedDotData redDotData = new RedDotData();
        try {
            handleResp(redDotData, items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return redDotData;
    }

    private void handleResp(RedDotData redDotData, List<String> items) throws Exception {
        if (items == null || items.size() <= 0) {
            return;
        }
        // Only the exact string "1" turns the flag on; "true" or " 1" leave it false.
        redDotData.enabled = items.get(0).equals("1") ? true : false;  //是否开启
        // Times arrive in seconds and are stored in milliseconds, so "100" becomes 100000.
        redDotData.startTime = Long.valueOf(items.get(1)) * 1000;   //开始时间
        redDotData.endTime = Long.valueOf(items.get(2)) * 1000; //结束时间
    }


    @Override
    public void handleResult(int retCode, GalroDorInfo galroDorInfo, Object data, long cmdId, long jumpUrlLong, GalroDorExtra jmpUrlParams) {
        try {
            FileLog.logInfo(TAG, TAG + ".handleResult()");
            if (retCode == 0) {
                if (data == null) {
                    return;
                }
                RedDotData redDotData = (RedDotData) data;
                redDotData.cmdObject = new GalroDorConfigEntry();
                GalroDorConverter.fillGalroDorObject(redDotData.cmdObject, galroDorInfo, cmdId);

                GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
                // Saved as, for example, "true;100000;200000;". The trailing semicolon adds no
                // element when getCmd splits, because split drops trailing empty strings.
                StringBuilder sb = new StringBuilder();
                sb.append(redDotData.enabled);
                sb.append(";");
                sb.append(redDotData.startTime);
                sb.append(";");
                sb.append(redDotData.endTime);
                sb.append(";");
                SharedPrefsSettings.getInstance().putString("DATA_MANAGE_USE_RED_DOT", (sb.toString()));
                FileLog.logInfo(TAG, "savetxt:" + sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static RedDotData getCmd() {
        RedDotData redDotData = new RedDotData();
        String string = SharedPrefsSettings.getInstance().getString("DATA_MANAGE_USE_RED_DOT", "");
        FileLog.logInfo(TAG, "readtxt:" + string);
        if (!TextUtils.isEmpty(string)) {
            String[] split = string.split(";");
            if (split != null && split.length >= 3) {
                redDotData.enabled = Boolean.valueOf(split[0]);
                redDotData.startTime = Long.valueOf(split[1]);
                redDotData.endTime = Long.valueOf(split[2]);
                // Outside the window the flag is forced off; for example start 100000 is before
                // now but end 200000 is long past, so enabled becomes false.
                if (redDotData.startTime > System.currentTimeMillis() || redDotData.endTime < System.currentTimeMillis()) {
                    redDotData.enabled = false;
                }
            } else {
                redDotData.enabled = false;
            }
        } else {
            redDotData.enabled = false;
        }
        return redDotData;
    }



}
