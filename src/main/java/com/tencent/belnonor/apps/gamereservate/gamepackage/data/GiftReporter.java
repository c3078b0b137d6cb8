/*
 * Maps a page source code to a usage counter id and reports it through
 * SoftUseUploadController.reportCount after logging the source.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import app.report2.SoftUseUploadController;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 游戏礼包项目计数上报
 */
public class GiftReporter {
    private static final String TAG = "";

    /**
     * 游戏礼包详情上报
     * @param from                      详情页来源
     */
    public static void reportGiftDetail(int from){
        FileLog.logInfo(TAG, "giftDetailReportFrom : " + from);
        switch (from){
            case 1:
                SoftUseUploadController.reportCount(34121, false);
                break;
            case 2:
                SoftUseUploadController.reportCount(34119, false);
                break;
            default:
        }
    }
    /**
     * 游戏礼包列表上报
     * @param from                      列表页来源
     */
    public static void reportGiftList(int from){
        FileLog.logInfo(TAG, "giftListReportFrom : " + from);
        switch (from){
            case 1:
                SoftUseUploadController.reportCount(34120, false);
                break;
            case 2:
                SoftUseUploadController.reportCount(34118, false);
                break;
            default:
        }
    }
}
