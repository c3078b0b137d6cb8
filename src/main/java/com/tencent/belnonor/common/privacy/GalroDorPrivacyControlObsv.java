/*
 * Acts as a push result listener. parse turns a pushed list of numeric strings into SettingFlags,
 * and handleResult then saves those flags, passes them to GalroDorHandler and reports the command
 * as executed.
 */
package com.tencent.belnonor.common.privacy;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.observer.PushResultListener;

import galrodor.engine.GalroDorReport;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import settings.SettingFlags;

public class GalroDorPrivacyControlObsv implements PushResultListener {
    @Override
    public Object parse(List<String> list) {
        FileLog.logInfo(toString(), "parse " + list);
        try {
            SettingFlags settingFlags = new SettingFlags();
            // Each of the first four entries is parsed as an int, and any nonzero value means
            // true; for example ["1","0","0","2"] sets flagOne and flagFour. A list shorter than
            // four, or a non-numeric entry, throws here and parse returns null.
            settingFlags.flagOne = Integer.parseInt(list.get(0)) != 0;
            settingFlags.flagTwo = Integer.parseInt(list.get(1)) != 0;
            settingFlags.flagThree = Integer.parseInt(list.get(2)) != 0;
            settingFlags.flagFour = Integer.parseInt(list.get(3)) != 0;
            return settingFlags;
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
            return null;
        }
    }

    @Override
    public void handleResult(int code, GalroDorInfo galroDorInfo, Object obj, long first, long second, GalroDorExtra galroDorExtra) {
        FileLog.logInfo(toString(), "handleResult " + obj);
        SettingFlags settingFlags = (SettingFlags) obj;
        // When parse returned null, saving, handling and reporting are all skipped.
        if (settingFlags != null) {
            settingFlags.save();
            new GalroDorHandler().handleGalroDor(settingFlags);
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        }
    }
}
