/*
 * Takes a pushed file-tool banner with a validity window in seconds and keeps its picture URL and
 * free switch in shared preferences while the window is open. parse fills a GalroDorToolBanner
 * from four entries. handleResult passes it to setCmd and reports execution only if setCmd
 * finishes. Writes to the stored value hold a lock on the class.
 */
package com.tencent.belnonor.common.galrodor.business.filetoolbanner;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import androidx.annotation.NonNull;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.observer.PushResultListener;

public class GalroDorToolBannerObsv implements PushResultListener {

    public final static String TAG = GalroDorToolBannerObsv.class.getSimpleName();


    @Override
    public Object parse(List<String> list) {
        GalroDorToolBanner result = new GalroDorToolBanner();
        try {
            handleResp(result, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An empty list leaves both times zero, so setCmd sees the banner as expired and clears the
     * stored value.
     */
    private void handleResp(GalroDorToolBanner result, List<String> list) throws Exception {
        if (list == null || list.size() <= 0) {
            return;
        }
        result.startTime = Long.valueOf(list.get(0));
        result.endTime = Long.valueOf(list.get(1));
        result.freeSwitch = Integer.valueOf(list.get(2));
        // With fewer than four entries the index throws after the earlier fields are set, and
        // parse swallows it. The URL then stays null and, if stored, is appended as the text
        // "null".
        result.bannerPictureUrl = list.get(3);
    }

    @Override
    public void handleResult(int resultCode,
                             GalroDorInfo galroDorInfo,
                             Object object,
                             long cmdidLong,
                             long timeLong,
                             GalroDorExtra extra) {

        if (resultCode != 0 || object == null) {
            return;
        }
        try {
            final GalroDorToolBanner galroDor = (GalroDorToolBanner) object;

            //暂存逻辑
            setCmd(galroDor);

            galrodor.engine.GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        } catch (Exception e) {
            //不需要上抛，吞掉就可以了
            e.printStackTrace();
        }
    }


    private static void setCmd(@NonNull GalroDorToolBanner result) {
        long now = System.currentTimeMillis() / 1000;
        // Both ends are inclusive: with start 100 and end 200, now = 200 still stores text such as
        // pic.png@@1.
        if (now >= result.startTime && now <= result.endTime) {
            StringBuffer s = new StringBuffer().append(result.bannerPictureUrl).append("@@").append(result.freeSwitch);
            FileLog.logInfo(TAG, "GalroDorToolBannerObsv.拉取到的云指令" + result);
            synchronized (GalroDorToolBannerObsv.class){
                prefs.SharedPrefsSettings.getInstance().putString("CLOUD_CMD_FILE_TOOL_BANNER", s.toString());
            }
        } else {
            FileLog.logError(TAG, "GalroDorToolBannerObsv cmd EXPIRED !!!");
            synchronized (GalroDorToolBannerObsv.class){
                prefs.SharedPrefsSettings.getInstance().putString("CLOUD_CMD_FILE_TOOL_BANNER", "");
            }
        }
    }
}
