package com.tencent.qqpim.common.galrodor.business.viprefund;

import DorveRio.Conch;

import BELNONOR.SyncPushResp;

import prefs.SharedPrefsSettings;

import com.tencent.qqpim.cloudcmd.engine.CloudCmdEngine;
import com.tencent.qqpim.cloudcmd.manager.annotation.CloudCmdObsv;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

import observer.CloudCmdObserver;

@CloudCmdObsv(galroDorId = 6395)
public class VipRefundCmdObsv implements CloudCmdObserver {

    @Override
    public Object parse(List<String> param) {
        // Null or empty input still returns a config holding the values VipRefundConfig starts
        // with, so handleResult always writes all three keys.
        VipRefundConfig vipRefundConfig = new VipRefundConfig();
        if (param != null && !param.isEmpty()) {
            try {
                // Parsing stops at the first failure and keeps the fields already set. With only
                // "1", the switch is set and both times keep their initial values.
                vipRefundConfig.switchValue = Integer.parseInt(param.get(0));
                vipRefundConfig.startTime = param.get(1);
                vipRefundConfig.endTime = param.get(2);
            } catch (Exception e) {
            }
        }
        return vipRefundConfig;
    }

    @Override
    public void handleResult(int taskId, Conch cmd, Object param, long start, long end, SyncPushResp result) {
        Logger.e("VipRefundCmdObsv", "handleResult");
        if (taskId == 0 && param != null) {
            try {
                VipRefundConfig vipRefundConfig = (VipRefundConfig) param;
                Logger.e("VipRefundCmdObsv", "handleResult:" + vipRefundConfig);
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_VIP_REFUND_CLOUD_CMD", vipRefundConfig.switchValue != 0);
                SharedPrefsSettings.getInstance().putString("START_TIME_VIP_REFUND_CLOUD_CMD", vipRefundConfig.startTime);
                SharedPrefsSettings.getInstance().putString("END_TIME_VIP_REFUND_CLOUD_CMD", vipRefundConfig.endTime);
                // The report is sent only after all three values are stored; an exception in any
                // set skips it.
                CloudCmdEngine.report(cmd.cmdId, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
