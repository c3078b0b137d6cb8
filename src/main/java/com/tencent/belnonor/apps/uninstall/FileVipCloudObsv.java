/*
 * Receives a pushed cloud command carrying one URL string and saves it in shared preferences.
 * parse turns the raw argument list into an UninstallCmdItem whose message is the first entry.
 * handleResult then gets that item as data, attaches a config entry filled from the command,
 * stores the message under FILE_BACKUP_VIP_URL and reports the command as executed.
 */
package com.tencent.belnonor.apps.uninstall;

import DorveRio.GalroDorInfo;
import BELNONOR.GalroDorExtra;

import android.util.Log;

import galrodor.stat.GalroDorConverter;
import galrodor.observer.PushResultListener;
import galrodor.engine.GalroDorReport;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 下发VipURL指令Listener
 */
public class FileVipCloudObsv implements PushResultListener {

    private static final String TAG = "FileVipCloudObsv";

    @Override
    public Object parse(List<String> parseString) {
        FileLog.logInfo("FileVipCloudObsv", "parse:6267");
        UninstallCmdItem up = new UninstallCmdItem();
        // Exceptions are swallowed, so an item is returned even when no message was set.
        try {
            handleResp(up, parseString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return up;
    }

    /**
     * 处理接收到的指令参数
     */
    private void handleResp(UninstallCmdItem up, List<String> parseString)
            throws Exception {
        // Only the first entry is read and extra entries are ignored; String.valueOf turns a null
        // first entry into the text "null".
        if (parseString != null && parseString.size() >= 1) {
            up.message = String.valueOf(parseString.get(0));
            Log.i(TAG, "收到云指令 vip url: " + up.message);
        }
    }

    @Override
    public void handleResult(int galroDorSyncRet, GalroDorInfo cmd,
                             Object data, long responseCnt, long seq, GalroDorExtra galroDorExtra) {
        // Nothing is stored or reported unless the sync result is 0 and parse produced data; the
        // cast expects data to be the item built by parse.
        if (galroDorSyncRet == 0 && data != null) {
            UninstallCmdItem up = (UninstallCmdItem) data;
            up.cmd = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(up.cmd, cmd, responseCnt);
            SharedPrefsSettings.getInstance().putString("FILE_BACKUP_VIP_URL", up.message);
            GalroDorReport.reportCmdExecResult(cmd.cmdId, 1);

        }
    }

}
