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
 * Cloud command handler that stores the UNINSTALL_JUMPTO_SECURE flag.
 */
public class UninstallJumpToSecureObsv implements PushResultListener {

    private static final String TAG = "UninstallJumpToSecureObsv";

    @Override
    public Object parse(List<String> cmdExtra) {
        FileLog.logInfo(TAG, "parse:2173");
        UninstallToggleItem uninstallFlagItem = new UninstallToggleItem();
        // On a parse failure no item is passed on to handleResult.
        try {
            handleResp(uninstallFlagItem, cmdExtra);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return uninstallFlagItem;
    }

    private void handleResp(UninstallToggleItem uninstallFlagItem, List<String> cmdExtra) throws Exception {
        if (cmdExtra == null || cmdExtra.size() < 1) {
            return;
        }
        int enabled = Integer.parseInt(cmdExtra.get(0));
        // Any nonzero value turns it on.
        uninstallFlagItem.enabled = enabled == 0 ? false : true;

        // The first count covers every parsed command and the second only the enabled ones. Both
        // happen before handleResult checks errorCode.
        SoftUseUploadController.reportCount(35660, false);

        if (uninstallFlagItem.enabled) {
            SoftUseUploadController.reportCount(35661, false);
        }

    }

    @Override
    public void handleResult(final int errorCode, GalroDorInfo cmdInfo, Object obj, final long createTime, long isBussnesspush, GalroDorExtra cmdExtra) {
        if (errorCode != 0 || obj == null) {
            return;
        }
        final UninstallToggleItem uninstallFlagItem = (UninstallToggleItem) obj;

        uninstallFlagItem.cmd = new GalroDorConfigEntry();

        GalroDorConverter.fillGalroDorObject(uninstallFlagItem.cmd, cmdInfo, createTime);

        Log.i("UninstallJumpTo", "handleResult open: " + uninstallFlagItem.enabled);

        SharedPrefsSettings.getInstance().putBoolean("UNINSTALL_JUMPTO_SECURE", uninstallFlagItem.enabled);

        GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
    }

}
