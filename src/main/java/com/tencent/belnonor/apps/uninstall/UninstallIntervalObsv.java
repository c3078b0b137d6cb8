package com.tencent.belnonor.apps.uninstall;

import BELNONOR.GalroDorExtra;
import DorveRio.GalroDorInfo;

import android.util.Log;

import galrodor.observer.PushResultListener;
import galrodor.engine.GalroDorReport;
import galrodor.stat.GalroDorConverter;
import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.List;

/**
 * Cloud command handler carrying five uninstall settings, stored as ints in preferences.
 */
public class UninstallIntervalObsv implements PushResultListener {

    private static final String TAG = "UninstallIntervalObsv";

    @Override
    public Object parse(List<String> cmdExtra) {
        FileLog.logInfo(TAG, "parse:2178");
        UninstallStatItem uninstallStatItem = new UninstallStatItem();
        try {
            handleResp(uninstallStatItem, cmdExtra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uninstallStatItem;
    }

    private void handleResp(UninstallStatItem uninstallStatItem, List<String> cmdExtra) throws Exception {
        // All five values are required. Fewer leaves the item as constructed, and that is still
        // stored.
        if (cmdExtra == null || cmdExtra.size() < 5) {
            return;
        }

        int installTime = Integer.parseInt(cmdExtra.get(0));
        int interval = Integer.parseInt(cmdExtra.get(1));
        int showTimes = Integer.parseInt(cmdExtra.get(2));
        int appearRate = Integer.parseInt(cmdExtra.get(3));
        int reportRate = Integer.parseInt(cmdExtra.get(4));

        // Fields are assigned only after all five values parse, so one bad value leaves none of
        // them set. The field names do not match the values: type holds installTime, state
        // interval, level showTimes, rank appearRate and score reportRate.
        uninstallStatItem.type = installTime;
        uninstallStatItem.state = interval;
        uninstallStatItem.level = showTimes;
        uninstallStatItem.rank = appearRate;
        uninstallStatItem.score = reportRate;

        Log.i(TAG, "收到云指令 ID: " + 2178);
        Log.i(TAG, "收到云指令 安装时间: " + uninstallStatItem.type);
        Log.i(TAG, "收到云指令 间隔频率: " + uninstallStatItem.state);
        Log.i(TAG, "收到云指令 展示次数: " + uninstallStatItem.level);
        Log.i(TAG, "收到云指令 出现概率: " + uninstallStatItem.rank);
        Log.i(TAG, "收到云指令 上报概率: " + uninstallStatItem.score);

    }

    @Override
    public void handleResult(final int errorCode, GalroDorInfo cmdInfo, Object obj, final long createTime, long isBussnesspush, GalroDorExtra cmdExtra) {
        if (errorCode != 0 || obj == null) {
            return;
        }

        final UninstallStatItem uninstallStatItem = (UninstallStatItem) obj;

        uninstallStatItem.cmd = new GalroDorConfigEntry();

        GalroDorConverter.fillGalroDorObject(uninstallStatItem.cmd, cmdInfo, createTime);

        // Each preference key receives the value named in its key, following the field mapping set
        // in handleResp.
        SharedPrefsSettings.getInstance().putInt("UNINSTALL_CLOUD_INSTALL_OVERTIME", uninstallStatItem.type);
        SharedPrefsSettings.getInstance().putInt("UNINSTALL_CLOUD_INTERVAL", uninstallStatItem.state);
        SharedPrefsSettings.getInstance().putInt("UNINSTALL_CLOUD_ALL_TIMES", uninstallStatItem.level);
        SharedPrefsSettings.getInstance().putInt("UNINSTALL_CLOUD_PROBABILITY", uninstallStatItem.rank);
        SharedPrefsSettings.getInstance().putInt("UNINSTALL_CLOUD_REPORT_PROBABILITY", uninstallStatItem.score);

        GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);

    }
}
