/*
 * Receives the install-magic switch command, parses it into an InstallMagicInfo and, on success,
 * saves it through InstallMagicStore and reports the command as executed. parse never returns
 * null. Any error is caught and the partly filled info is returned, so handleResult still stores
 * whatever fields were set before the failure.
 */
package com.tencent.belnonor.common.galrodor.business.installmagic;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 监听InstallMagic功能开关
 *
 */
public class GalroDorInstallMagicSwitchObsv implements PushResultListener {

    private static final String TAG = "GalroDorInstallMagicSwitchObsv";

    /**
     * 定义参数结构
     *
     * 依次读取以下参数
     * 参数1：功能开关（int）
     * 参数2：startTime（秒）
     * 参数3：endTime（秒）
     */
    @Override
    public Object parse(List<String> value) {
        // Starts as disabled with both times 0, which is what a null or empty list leaves in
        // place.
        InstallMagicInfo info = new InstallMagicInfo();
        try {
            handleResp(info, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The order matters. The flag is set first, then start, then end. A one-item list ["1"] sets
     * enabled, then throws at get(1), leaving the window at 0 to 0. isInstallMagicEnabled then
     * returns false for it. Only exactly 1 enables, so "2" means off. Times arrive in seconds and
     * are scaled to milliseconds.
     */
    private void handleResp(InstallMagicInfo info, List<String> respBodyList) throws Exception {
        if (respBodyList == null || respBodyList.size() < 1) {
            return;
        }

        // 参数1：功能开关（int）
        info.enabled = (Integer.valueOf(respBodyList.get(0)) == 1);

        // 参数2：startTime（秒）
        info.startTime = Long.valueOf(respBodyList.get(1)) * 1000;

        // 参数3：endTime（秒）
        info.endTime = Long.valueOf(respBodyList.get(2)) * 1000;

    }

    /**
     * @param cmdInfo 下发的指令信息
     */
    @Override
    public void handleResult(int errCode, GalroDorInfo cmdInfo, Object param, long oldModTime, long newModTime, GalroDorExtra extraInfo) {
        FileLog.logInfo(TAG, "handleResult");
        // A nonzero errCode stores and reports nothing. param is never null when it comes from
        // this class's parse.
        if (errCode == 0 && param != null) {
            InstallMagicInfo info = (InstallMagicInfo) param;
            info.cmdInfo = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(info.cmdInfo, cmdInfo, oldModTime);

            // The info is saved even when parsing stopped early, overwriting any earlier flag and
            // window.
            InstallMagicStore.saveInstallMagicInfo(info);

            /*
             * 上报操作结果
             */
            GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
        }
    }
}
