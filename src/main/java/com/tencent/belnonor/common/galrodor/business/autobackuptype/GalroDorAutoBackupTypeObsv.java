/*
 * Handles a push command whose first item is a backup type. parse turns it into an
 * AutoBackupTypeData. On code 0 with an attachment, handleResult fills the header, stores the type
 * under preference key "A_B_D_A_T" and reports the command as executed.
 */
package com.tencent.belnonor.common.galrodor.business.autobackuptype;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

import prefs.SharedPrefsSettings;

public class GalroDorAutoBackupTypeObsv implements PushResultListener {
    @Override
    public Object parse(List<String> cmdList) {
        // A non-numeric first item makes parseInt throw and yields null; a null or empty list
        // yields an object with backupType 0, which is then saved like any other value.
        try {
            AutoBackupTypeData data = new AutoBackupTypeData();
            handleResp(data, cmdList);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void handleResp(AutoBackupTypeData data, List<String> cmdList) throws Exception {
        if (cmdList == null || cmdList.size() < 1) {
            return;
        }

        data.backupType = Integer.parseInt(cmdList.get(0));
    }

    @Override
    public void handleResult(int code, GalroDorInfo cmdInfo, Object attachment, long classId, long cmdIdSvr, GalroDorExtra extra) {
        if (code == 0 && attachment != null) {
            AutoBackupTypeData data = (AutoBackupTypeData) attachment;
            data.header = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(data.header, cmdInfo, classId);

            // The write holds this class's monitor, ordering it against any other block
            // synchronized on the same class.
            synchronized (GalroDorAutoBackupTypeObsv.class) {
                SharedPrefsSettings.getInstance().putInt("A_B_D_A_T", data.backupType);
            }

            GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
        }
    }
}
