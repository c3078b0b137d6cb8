/*
 * Turns a pushed command of three integer strings into a VivoInstallerCmd. When handleResult then
 * gets flag 0 and that object, it saves the type and window through VivoInstallerUtil and reports
 * the command as executed.
 */
package com.tencent.belnonor.common.galrodor.business.vivoinstaller;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

import galrodor.observer.PushResultListener;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

public class GalroDorVivoInstallerObsv implements PushResultListener {
    @Override
    public Object parse(List<String> list) {
        try {
            VivoInstallerCmd cmdObj = new VivoInstallerCmd();
            // A null list, fewer than three entries or non-integer text throws here, so parse
            // returns null and handleResult does nothing.
            handleCmd(cmdObj, list);
            return cmdObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void handleCmd(VivoInstallerCmd cmdObj, List<String> list) {
        // Values must fit an int: text above 2147483647 throws.
        cmdObj.startTime = Integer.valueOf(list.get(0));
        cmdObj.endTime = Integer.valueOf(list.get(1));
        cmdObj.type = Integer.valueOf(list.get(2));
    }

    @Override
    public void handleResult(int flag, GalroDorInfo info, Object parsedObj, long id, long parseDataTime, GalroDorExtra ext) {
        if (flag == 0) {
            if (parsedObj == null) return;
            VivoInstallerCmd cmdObj = (VivoInstallerCmd) parsedObj;
            cmdObj.cmd = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(cmdObj.cmd, info, id);
            // Saving replaces any earlier type and window.
            VivoInstallerUtil.saveInstallState(cmdObj.type, cmdObj.startTime, cmdObj.endTime);
            GalroDorReport.reportCmdExecResult(info.cmdId, 1);
        }
    }
}
