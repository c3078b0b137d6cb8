package com.tencent.belnonor.apps.uninstall;

import BELNONOR.GalroDorExtra;
import DorveRio.GalroDorInfo;

import android.util.Log;

import galrodor.observer.PushResultListener;
import galrodor.engine.GalroDorReport;
import galrodor.stat.GalroDorConverter;
import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.List;

/**
 * Cloud command handler that stores whether the uninstall home dialog should show. parse builds
 * the item and handleResult persists it.
 */
public class UninstallHomeDialogNeedShowObsv implements PushResultListener {

    private static final String TAG = "UninstallHomeDialogNeedShowObsv";

    @Override
    public Object parse(List<String> cmdExtra) {
        UninstallFlagItem uninstallFlagItem = new UninstallFlagItem();
        FileLog.logInfo(TAG, "parse:2174");
        // A parse failure is swallowed. The item is returned as constructed, and handleResult
        // still stores it.
        try {
            handleResp(uninstallFlagItem, cmdExtra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uninstallFlagItem;
    }

    private void handleResp(UninstallFlagItem uninstallFlagItem, List<String> cmdExtra) throws Exception {
        if (cmdExtra == null || cmdExtra.size() < 1) {
            return;
        }
        int needShow = Integer.parseInt( cmdExtra.get(0));
        // Any nonzero value enables the dialog.
        uninstallFlagItem.enabled = needShow == 0 ? false : true;

        // These counts are sent during parse, before handleResult checks errorCode.
        SoftUseUploadController.reportCount(35662, false);

        if (uninstallFlagItem.enabled) {
            SoftUseUploadController.reportCount(35663, false);
        }

    }


    @Override
    public void handleResult(final int errorCode, GalroDorInfo cmdInfo, Object obj, final long createTime, long isBussnesspush, GalroDorExtra cmdExtra) {
        // On an error code or a missing item, the stored flag stays unchanged.
        if (errorCode != 0 || obj == null) {
            return;
        }

        final UninstallFlagItem uninstallFlagItem = (UninstallFlagItem) obj;

        uninstallFlagItem.cmd = new GalroDorConfigEntry();

        GalroDorConverter.fillGalroDorObject(uninstallFlagItem.cmd, cmdInfo, createTime);

        Log.i("UninstallJumpTo", "handleResult show: " + uninstallFlagItem.enabled);

        SharedPrefsSettings.getInstance().putBoolean("UNINSTALL_HOME_DIALOG_NEED_SHOW", uninstallFlagItem.enabled);

        GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);


    }
}
