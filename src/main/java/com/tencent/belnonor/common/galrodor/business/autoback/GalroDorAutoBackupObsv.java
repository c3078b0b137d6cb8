/*
 * Parses a six-value push command into an AutoBackupInfo, and on a successful result saves the
 * settings through AutoBackupManager and reports the command as executed. The values are three
 * integer switches followed by the hour, minute and interval. parse returns an object even if
 * parsing fails, so the save in handleResult can receive false switches and zero times. That
 * happens with fewer than six params, or with whatever a failing parse left unset.
 */
package com.tencent.belnonor.common.galrodor.business.autoback;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

public class GalroDorAutoBackupObsv implements PushResultListener {

    @Override
    public Object parse(List<String> params) {
        AutoBackupInfo autoBackUpInfo = new AutoBackupInfo();

        try {
            handleResp(autoBackUpInfo, params);
        } catch (Exception e) {
            // A bad number stops parsing partway: for example, a non-numeric hour leaves
            // startHour, startMinute and interval at 0 while the three switches are already set.
            e.printStackTrace();
        }
        return autoBackUpInfo;
    }

    private void handleResp(AutoBackupInfo info, List<String> params) throws Exception {

        if (params != null && params.size() >= 6) {

            String strBsmsOn = params.get(0);
            String strBcallOn = params.get(1);
            String strBphotoOn = params.get(2);
            String strHour = params.get(3);
            String strMin = params.get(4);
            String strInterV = params.get(5);

            // Any non-zero value turns a switch on, and "0" turns it off.
            info.smsEnabled = Integer.parseInt(strBsmsOn) != 0;
            info.callLogEnabled = Integer.parseInt(strBcallOn) != 0;
            info.photoEnabled = Integer.parseInt(strBphotoOn) != 0;

            info.startHour = Integer.parseInt(strHour);
            info.startMinute = Integer.parseInt(strMin);
            info.interval = Integer.parseInt(strInterV);
        } else {
            return;
        }
    }

    @Override
    public void handleResult(int type, GalroDorInfo cmdInfo, Object businessObj, long processTime, long receiveTimeInSecond, GalroDorExtra extra) {
        // 处理成功
        if (type == 0 && businessObj != null) {
            AutoBackupInfo info = (AutoBackupInfo) businessObj;
            info.manageObject = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(info.manageObject, cmdInfo, processTime);

            // 保存自动备份的设置
            AutoBackupManager.saveConfig(info.startMinute, info.interval, info.startHour, info.smsEnabled, info.callLogEnabled, info.photoEnabled);

            GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
        }
    }

}
