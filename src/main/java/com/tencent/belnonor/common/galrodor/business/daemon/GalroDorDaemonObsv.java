/*
 * Reads a cloud command result that carries two integer times and saves them to shared
 * preferences. The push framework first calls parse with the raw items, which builds a DaemonData.
 * It then hands that object back to handleResult as data. On retCode 0, handleResult fills the
 * object's command entry, stores both times and reports the command as executed.
 */
package com.tencent.belnonor.common.galrodor.business.daemon;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 云端指令结果监听：进程守护参数配置
 */

public class GalroDorDaemonObsv implements PushResultListener {

    @Override
    public Object parse(List<String> items) {
        // A non-numeric item makes Integer.valueOf throw, so parse returns null and handleResult
        // stops early.
        try {
            DaemonData daemonData = new DaemonData();
            handleResp(daemonData, items);
            return daemonData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void handleResp(DaemonData daemonData, List<String> items) {
        // With fewer than two items both times stay 0, and handleResult still saves those zeros.
        if (items == null || items.size() < 2) {
            return;
        }

        daemonData.startTime = Integer.valueOf(items.get(0));
        daemonData.endTime = Integer.valueOf(items.get(1));

    }

    @Override
    public void handleResult(int retCode, GalroDorInfo galroDorInfo, Object data, long cmdId, long jumpUrlLong, GalroDorExtra jmpUrlParams) {

        if (retCode == 0) {
            if (data == null) {
                return;
            }
            final DaemonData daemonData = (DaemonData) data;
            daemonData.cmdObject = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(daemonData.cmdObject, galroDorInfo, cmdId);

            // Locking on the class keeps a concurrent call from interleaving its start and end
            // writes with these.
            synchronized (GalroDorDaemonObsv.class) {
                SharedPrefsSettings.getInstance().putInt("C_C_N_D_S_T", daemonData.startTime);
                SharedPrefsSettings.getInstance().putInt("C_C_N_D_E_T", daemonData.endTime);
            }

            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        }
    }

}
