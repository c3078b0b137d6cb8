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
 * Cloud command handler carrying six settings for the expired WeChat file prompt, stored in
 * preferences.
 */
public class WechatExpiredFileObsv implements PushResultListener {

    private static final String TAG = "WechatExpiredFileObsv";

    @Override
    public Object parse(List<String> cmdExtra) {
        FileLog.logInfo(TAG, "parse:2192");
        UninstallTaskItem uninstallTaskItem = new UninstallTaskItem();
        try {
            handleResp(uninstallTaskItem, cmdExtra);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return uninstallTaskItem;
    }

    private void handleResp(UninstallTaskItem uninstallTaskItem, List<String> cmdExtra) throws Exception {
        // All six values are required. With fewer, the item is stored as constructed.
        if (cmdExtra == null || cmdExtra.size() < 6) {
            return;
        }

        // Integer.valueOf is unboxed to int, so a non-numeric value throws here and parse swallows
        // it. Fields are assigned only after all six values are read.
        int needShow = Integer.valueOf(cmdExtra.get(0));
        // String.valueOf turns a null element into the text "null" rather than null.
        String title = String.valueOf(cmdExtra.get(1));
        String tips = String.valueOf(cmdExtra.get(2));
        String btnString = String.valueOf(cmdExtra.get(3));
        int expiredTime = Integer.valueOf(cmdExtra.get(4));
        int intervalTime = Integer.valueOf(cmdExtra.get(5));


        // The field names do not match the values: kind holds needShow, subtitle tips, link
        // btnString, width expiredTime and height intervalTime.
        uninstallTaskItem.kind = needShow;
        uninstallTaskItem.title = title;
        uninstallTaskItem.subtitle = tips;
        uninstallTaskItem.link = btnString;
        uninstallTaskItem.width = expiredTime;
        uninstallTaskItem.height = intervalTime;

        Log.i(TAG, "收到云指令 needShow: " + uninstallTaskItem.kind);
        Log.i(TAG, "收到云指令 title: " + uninstallTaskItem.title);
        Log.i(TAG, "收到云指令 tips: " + uninstallTaskItem.subtitle);
        Log.i(TAG, "收到云指令 btnString: " + uninstallTaskItem.link);
        Log.i(TAG, "收到云指令 expiredTime: " + uninstallTaskItem.width);
        Log.i(TAG, "收到云指令 intervalTime: " + uninstallTaskItem.height);

    }


    @Override
    public void handleResult(final int errorCode, GalroDorInfo cmdInfo, Object obj, final long createTime, long isBussnesspush, GalroDorExtra cmdExtra) {
        if (errorCode != 0 || obj == null) {
            return;
        }

        final UninstallTaskItem uninstallTaskItem = (UninstallTaskItem) obj;

        uninstallTaskItem.cmd = new GalroDorConfigEntry();

        GalroDorConverter.fillGalroDorObject(uninstallTaskItem.cmd, cmdInfo, createTime);

        // Only exactly 1 counts as showing. A value of 2 is stored as false, unlike the other
        // handlers, which treat any nonzero value as on.
        SharedPrefsSettings.getInstance().putBoolean("FILE_WECHAT_FILE_EXPIRED_NEED_SHOW", uninstallTaskItem.kind == 1);
        SharedPrefsSettings.getInstance().putString("FILE_WECHAT_FILE_EXPIRED_TITLE", uninstallTaskItem.title);
        SharedPrefsSettings.getInstance().putString("FILE_WECHAT_FILE_EXPIRED_TIPS", uninstallTaskItem.subtitle);
        SharedPrefsSettings.getInstance().putString("FILE_WECHAT_FILE_EXPIRED_BTN", uninstallTaskItem.link);
        SharedPrefsSettings.getInstance().putInt("FILE_WECHAT_FILE_EXPIRED_TIME", uninstallTaskItem.width);
        SharedPrefsSettings.getInstance().putInt("FILE_WECHAT_FILE_EXPIRED_INTERVAL", uninstallTaskItem.height);

        GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
    }
}
