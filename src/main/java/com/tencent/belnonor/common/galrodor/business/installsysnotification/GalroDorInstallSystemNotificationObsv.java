/*
 * Turns a pushed cloud-control command for the install system notification into an
 * InstallSysNotifyConfig and persists it. The framework calls parse with the command's string
 * parameters and then hands the result to handleResult. For pushId 0 with a parsed object,
 * handleResult attaches the command metadata, saves the values through InstallSysNotifyConfigStore
 * and reports the command as executed with code 1.
 */
package com.tencent.belnonor.common.galrodor.business.installsysnotification;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

import galrodor.engine.GalroDorReport;

public class GalroDorInstallSystemNotificationObsv implements PushResultListener {
    private static final String TAG = GalroDorInstallSystemNotificationObsv.class.getSimpleName();

    @Override
    public Object parse(List<String> params) {
        // The config is created before parsing, so it is returned even when parsing throws; fields
        // set before the failure keep their values.
        InstallSysNotifyConfig config = new InstallSysNotifyConfig();
        try {
            handleResp(config, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    private void handleResp(InstallSysNotifyConfig config, List<String> params) throws Exception {
        if (params == null || params.size() < 1) {
            return;
        }

        config.enabled = Integer.valueOf(params.get(0)) == 1;
        // Parameters arrive in seconds and are stored in milliseconds, so "1700000000" becomes
        // 1700000000000.
        config.startTime = Long.valueOf(params.get(1)) * 1000;
        config.endTime = Long.valueOf(params.get(2)) * 1000;
    }

    @Override
    public void handleResult(int pushId, GalroDorInfo info, Object obj, long triggerTime, long rcs, GalroDorExtra extra) {
        FileLog.logInfo(TAG, "handleResult");
        if (pushId == 0 && obj != null) {
            InstallSysNotifyConfig config = (InstallSysNotifyConfig) obj;
            config.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(config.galroDor, info, triggerTime);
            InstallSysNotifyConfigStore.saveConfig(config);
            GalroDorReport.reportCmdExecResult(info.cmdId, 1);
        }
    }

}
