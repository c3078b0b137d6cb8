/*
 * Handles the pushed lab switch command. parse turns the first two string parameters into integer
 * start and end values. For pushId 0 with a parsed object, handleResult attaches the command
 * metadata, stores both values in shared preferences and reports the command as executed with code
 * 1. Only a thrown exception makes parse return null.
 */
package com.tencent.belnonor.common.galrodor.business.lab;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

import prefs.SharedPrefsSettings;

import galrodor.engine.GalroDorReport;

/**
 * 实验室主开关
 */
public class GalroDorLabSwitcherObsv implements PushResultListener {

    @Override
    public Object parse(List<String> params) {
        try {
            LabSwitcherConfig config = new LabSwitcherConfig();
            handleResp(config, params);
            return config;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleResult(int pushId, GalroDorInfo info, Object obj, long triggerTime, long rcs, GalroDorExtra extra) {
        if (pushId == 0 && obj != null) {
            LabSwitcherConfig config = (LabSwitcherConfig) obj;
            config.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(config.galroDor, info, triggerTime);
            handleResult(config);
            GalroDorReport.reportCmdExecResult(info.cmdId, 1);
        }
    }

    private void handleResp(LabSwitcherConfig config, List<String> params) throws Exception {
        // With fewer than two parameters, the config is returned with both times left at 0.
        if (params == null || params.size() < 2) {
            return;
        }

        String start = params.get(0);
        String end = params.get(1);

        config.startTime = Integer.parseInt(start);
        config.endTime = Integer.parseInt(end);
    }

    private void handleResult(LabSwitcherConfig config) {
        // The class-wide lock keeps the two writes from one command together, so concurrent
        // results cannot interleave a start from one command with an end from another.
        synchronized (GalroDorLabSwitcherObsv.class) {
            SharedPrefsSettings.getInstance().putInt("C_C_T_C_S_T", config.startTime);
            SharedPrefsSettings.getInstance().putInt("C_C_T_C_E_T", config.endTime);
        }
    }
}
