/*
 * Parses a three-field pushed command (start, end, switch value). handleResult reports execution,
 * then stores only the switch value in shared preferences while the epoch-second window covers the
 * current time, and clears the stored value otherwise.
 */
package com.tencent.belnonor.common.galrodor.business.tencentfile;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import prefs.SharedPrefsSettings;

public class GalroDorTencentFileObsv implements PushResultListener {


    @Override
    public Object parse(List<String> list) {
        TencentFileCmd cmd = new TencentFileCmd();
        try {
            // A null or short list throws inside the try, so unread fields stay zero; with endTime
            // 0 the command is treated as expired in handleResult.
            cmd.startTime = Long.valueOf(list.get(0));
            cmd.endTime = Long.valueOf(list.get(1));
            cmd.switchValue = Integer.valueOf(list.get(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmd;
    }

    @Override
    public void handleResult(int i, GalroDorInfo galroDorInfo, Object obj, long l, long l1, GalroDorExtra galroDorExtra) {
        if (i != 0 || obj == null) {
            return;
        }
        try {
            TencentFileCmd cmd = (TencentFileCmd) obj;

            // Reporting comes before the window check, so expired commands are still reported as
            // executed.
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);

            long time = System.currentTimeMillis() / 1000;
            if (time < cmd.startTime || time > cmd.endTime) {
                FileLog.logError(this.toString(), "GalroDorToolBannerObsv cmd EXPIRED !!!");
                synchronized (GalroDorTencentFileObsv.class) {
                    SharedPrefsSettings.getInstance().putString
                            ("SWITCH_OF_TENCENT_FILE_EDIT", "");
                }
                return;
            }

            StringBuilder tencentFileParam = new StringBuilder();
            // The stored value is the switch followed by "@@", so 3 becomes "3@@".
            tencentFileParam.append(cmd.switchValue).append("@@");

            FileLog.logInfo(this.toString(), "GalroDorToolBannerObsv.拉取到的云指令" + cmd);
            synchronized (GalroDorTencentFileObsv.class) {
                SharedPrefsSettings.getInstance().putString
                        ("SWITCH_OF_TENCENT_FILE_EDIT", tencentFileParam.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
