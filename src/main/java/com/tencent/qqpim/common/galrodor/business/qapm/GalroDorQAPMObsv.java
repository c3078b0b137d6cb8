/*
 * Reads a QAPM on/off value and a sampling percentage from a cloud command. It stores them as
 * QAPM_SWITCH and as QAPM_SAMPLING_RATE, a fraction. parse always builds a QapmConfig, even when a
 * number fails to parse.
 */
package com.tencent.qqpim.common.galrodor.business.qapm;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import prefs.SharedPrefsSettings;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

import galrodor.observer.PushResultListener;

public class GalroDorQAPMObsv implements PushResultListener {

    private static final String TAG = "com.tencent.qqpim.common.galrodor.business.qapm.GalroDorQAPMObsv";

    @Override
    public Object parse(List<String> param) {
        Logger.i(TAG, "parse\uFF1A" + param);
        // The config is created outside the try block, so a NumberFormatException still returns
        // it. Fields not yet parsed stay 0, which stores the switch as off and the rate as 0.
        QapmConfig qapmConfig = new QapmConfig();
        try {
            qapmConfig.switchValue = Integer.parseInt(param.get(0));
            qapmConfig.samplingRate = Integer.parseInt(param.get(1));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return qapmConfig;
    }


    @Override
    public void handleResult(int taskId, GalroDorInfo cmd, Object param, long start, long end, GalroDorExtra result) {
        Logger.i(TAG, "handleResult");
        if (taskId == 0 && param != null) {
            try {
                QapmConfig qapmConfig = (QapmConfig) param;
                // Only a value of exactly 1 stores true, and any other number stores false.
                SharedPrefsSettings.getInstance().putBoolean("QAPM_SWITCH", qapmConfig.switchValue == 1);
                // The percentage becomes a fraction. For example 25 becomes 0.25, and 100 becomes
                // 1.0.
                float samplingRate = qapmConfig.samplingRate / 100f;
                SharedPrefsSettings.getInstance().putFloat("QAPM_SAMPLING_RATE", samplingRate);
                Logger.i(TAG, "handleResult\uFF1A" + qapmConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * What command 6397 carries: the QAPM switch (1 = on) and the sampling rate in percent.
     */
    public static class QapmConfig {
        public int switchValue;
        public int samplingRate;
    }
}
