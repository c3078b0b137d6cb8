/*
 * Gates and reports software recommendation. Each gate allows the feature only while
 * SoftRcmdSwitch.getSoftRcmdSwitch2() returns false. isSoftRcmdAllowed also refuses when
 * ConfigFacade.isDebugSwitch() holds. Each startTaskIfAllowed variant pairs the switch with a
 * different FeatureFlags check and, when both pass, sends background task 83. reportEnabled and
 * reportDisabled send a count for six known channels and then a string report with the channel, on
 * or off, the saved-window state, model and brand.
 */
package com.tencent.belnonor.common.galrodor.business.softrcmd;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

import app.device.ConfigFacade;

import app.device.DeviceInfoFacade;

import feature.flag.FeatureFlags;

import app.report2.SoftUseUploadController;

/**
 * 软件推荐控件
 *
 */
public class SoftRcmdCtrl {
    public final static String TAG = "b";

    public static boolean isSoftRcmdAllowed() {
        // The debug check comes first, so in debug the switch is neither read nor logged.
        if (ConfigFacade.isDebugSwitch()) {
            return false;
        }
        FileLog.logInfo(TAG, "softrcmd，GalroDorSoftRcmdCtrl.getSoftRcmdSwitch()?" + SoftRcmdSwitch.getSoftRcmdSwitch2());
        return !SoftRcmdSwitch.getSoftRcmdSwitch2();
    }

    public static boolean startTaskIfAllowedA() {
        // The log line already reads the switch, so it is read here even when the feature flag is
        // off.
        FileLog.logInfo(TAG, "softrcmd，GalroDorSoftRcmdCtrl.getSoftRcmdSwitch()?" + SoftRcmdSwitch.getSoftRcmdSwitch2());
        // The feature flag is checked first; when it is false, && skips the second switch read.
        boolean allow = FeatureFlags.hasFeatureOne() && !SoftRcmdSwitch.getSoftRcmdSwitch2();
        if (allow) {
            BgCmdAccessor.sendTask(83, null);
        }
        return allow;
    }

    public static boolean startTaskIfAllowedB() {
        // Same gate as A with a different feature flag and no log line.
        boolean allow = FeatureFlags.hasFeatureTwo() && !SoftRcmdSwitch.getSoftRcmdSwitch2();
        if (allow) {
            BgCmdAccessor.sendTask(83, null);
        }
        return allow;
    }

    public static boolean startTaskIfAllowedC() {
        boolean allow = FeatureFlags.hasFeatureThree() && !SoftRcmdSwitch.getSoftRcmdSwitch2();
        if (allow) {
            BgCmdAccessor.sendTask(83, null);
        }
        return allow;
    }

    public static boolean startTaskIfAllowedD() {
        FileLog.logInfo(TAG, "softrcmd，GalroDorSoftRcmdCtrl.getSoftRcmdSwitch()?" + SoftRcmdSwitch.getSoftRcmdSwitch2());
        // Uses hasFeatureFive, not a fourth flag.
        boolean allow = FeatureFlags.hasFeatureFive() && !SoftRcmdSwitch.getSoftRcmdSwitch2();
        if (allow) {
            BgCmdAccessor.sendTask(83, null);
        }
        return allow;
    }

    /**
     * 上报开启软件推荐开关
     * 上传数据为手机实际渠道、开关状态(0为关，1为开)、软件推荐开关状态（1->未曾下发过；2->在时间段内；0->不在时间段内）
     */
    public static void reportEnabled() {
        reportSwitchState(true);
    }

    /**
     * 上报关闭软件推荐开关
     * 上传数据为手机实际渠道、开关状态(0为关，1为开)、软件推荐开关状态（1->未曾下发过；2->在时间段内；0->不在时间段内）
     */
    public static void reportDisabled() {
        reportSwitchState(false);
    }

    private static void reportSwitchState(boolean setEnabled) {
        Long channelId = Long.valueOf(DeviceInfoFacade.getChannel());
        // Each known channel has its own pair of ids, the lower one for enabled and the next for
        // disabled; unknown channels are only logged but still get the string report below.
        if (channelId == 660009) {
            if (setEnabled) {
                SoftUseUploadController.reportCount(33222, true);
            } else {
                SoftUseUploadController.reportCount(33223, true);
            }
        } else if (channelId == 678711) {
            if (setEnabled) {
                SoftUseUploadController.reportCount(33224, true);
            } else {
                SoftUseUploadController.reportCount(33225, true);
            }
        } else if (channelId == 670312) {
            if (setEnabled) {
                SoftUseUploadController.reportCount(33226, true);
            } else {
                SoftUseUploadController.reportCount(33227, true);
            }
        } else if (channelId == 672181) {
            if (setEnabled) {
                SoftUseUploadController.reportCount(33228, true);
            } else {
                SoftUseUploadController.reportCount(33229, true);
            }
        } else if (channelId == 650243) {
            if (setEnabled) {
                SoftUseUploadController.reportCount(33230, true);
            } else {
                SoftUseUploadController.reportCount(33231, true);
            }
        } else if (channelId == 673233) {
            if (setEnabled) {
                SoftUseUploadController.reportCount(33232, true);
            } else {
                SoftUseUploadController.reportCount(33233, true);
            }
        } else {
            FileLog.logInfo(TAG, "其他渠道号：" + channelId);
        }
        //上传数据为手机实际渠道、开关状态(0为关，1为开)、软件推荐开关状态
        int state = getSoftRcmdState();
        // setEnabled is sent as 1 or 0, next to the state from getSoftRcmdState.
        SoftUseUploadController.reportStringParams(33234, true, String.valueOf(channelId), String.valueOf(setEnabled ? 1 : 0), String.valueOf(state), PlatformInfo
                .getModel(), PlatformInfo.getBrand());
    }

    /**
     * 当前软件推荐开关状态（1->未曾下发过；2->已下发，在时间段内；0->已下发，不在时间段内）
     */
    private static int getSoftRcmdState() {
        // Reads the window saved in preferences, not the cached static fields of SoftRcmdSwitch.
        int state = 0;
        long st = SharedPrefsSettings.getInstance().getLong("C_C_S_R_S_S_T", 0);
        long et = SharedPrefsSettings.getInstance().getLong("C_C_S_R_S_E_T", 0);
        // Either bound still at its default 0 means nothing was pushed, giving 1. A pushed window
        // of start 100 and end 50 fails isInTimeRange and gives 0.
        if (st == 0 || et == 0) {
            // 未曾下发过
            state = 1;
        } else {
            if (SoftRcmdSwitch.isInTimeRange(st, et)) {
                // 在时间段内
                state = 2;
            } else {
                // 已下发，未在时间段内
                state = 0;
            }
        }
        FileLog.logInfo(TAG, "state=" + state);
        return state;
    }
}
