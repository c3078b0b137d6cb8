/*
 * Reads a refund switch and two time strings from a cloud command. It stores them as
 * SWITCH_VIP_REFUND_CLOUD_CMD, START_TIME_VIP_REFUND_CLOUD_CMD and END_TIME_VIP_REFUND_CLOUD_CMD.
 * handleResult then reports the command as executed. parse never returns null: it returns a config
 * with defaults, or with whatever fields were parsed before an exception.
 */
package com.tencent.qqpim.common.galrodor.business.viprefund;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import prefs.SharedPrefsSettings;

import galrodor.engine.GalroDorReport;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

import galrodor.observer.PushResultListener;

public class VipRefundCmdObsv implements PushResultListener {

    @Override
    public Object parse(List<String> param) {
        VipRefundConfig vipRefundConfig = new VipRefundConfig();
        // A null or empty list returns the default config: switch 0 and empty times.
        if (param != null && !param.isEmpty()) {
            try {
                // Fields are set in order, so a failure keeps the ones already set. For example
                // ["1"] stores switch 1, then get(1) throws, and both times stay "".
                vipRefundConfig.switchValue = Integer.parseInt(param.get(0));
                vipRefundConfig.startTime = param.get(1);
                vipRefundConfig.endTime = param.get(2);
            } catch (Exception e) {
            }
        }
        return vipRefundConfig;
    }

    @Override
    public void handleResult(int taskId, GalroDorInfo cmd, Object param, long start, long end, GalroDorExtra result) {
        Logger.e("VipRefundCmdObsv", "handleResult");
        if (taskId == 0 && param != null) {
            try {
                VipRefundConfig vipRefundConfig = (VipRefundConfig) param;
                Logger.e("VipRefundCmdObsv", "handleResult:" + vipRefundConfig);
                // Any non-zero value stores true.
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_VIP_REFUND_CLOUD_CMD", vipRefundConfig.switchValue != 0);
                SharedPrefsSettings.getInstance().putString("START_TIME_VIP_REFUND_CLOUD_CMD", vipRefundConfig.startTime);
                SharedPrefsSettings.getInstance().putString("END_TIME_VIP_REFUND_CLOUD_CMD", vipRefundConfig.endTime);
                // The report is sent only after all three writes succeed. An exception before this
                // point skips it.
                GalroDorReport.reportCmdExecResult(cmd.cmdId, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * What command 6395 carries: the refund switch (non-zero = on) and the start and end time
     * strings of the refund period; the defaults match what the readers fall back to.
     */
    public static class VipRefundConfig {
        public int switchValue = 0;
        public String startTime = "";
        public String endTime = "";
    }

}
