/*
 * Turns the pushed main-background command into MainBgParams and passes it to MainBgParamsStore,
 * which persists it and downloads the image. parse expects the start and end in seconds, with the
 * image address as the third parameter.
 */
package com.tencent.belnonor.common.galrodor.business.mainbg;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

/**
 * 主背景云控结果处理
 */
public class GalroDorMainBgObsv implements PushResultListener {
    private static final String TAG = "GalroDorMainBgObsv";

    @Override
    public Object parse(List<String> params) {
        try {
            MainBgParams mainBg = new MainBgParams();
            // Seconds become milliseconds, so "60" becomes 60000, matching the millisecond clock
            // that getMainBgParams compares against.
            mainBg.startTime = Long.valueOf(params.get(0)) * 1000;
            mainBg.endTime = Long.valueOf(params.get(1)) * 1000;
            mainBg.bgUrl = params.get(2);

            FileLog.logInfo("GalroDorMainBgObsv", "mainBg.bgUrl = " + mainBg.bgUrl);

            return mainBg;
        } catch (IndexOutOfBoundsException e1) {
            FileLog.logError("GalroDorMainBgObsv", "e1 = " + e1.getMessage());
            e1.printStackTrace();
        } catch (NumberFormatException e2) {
            FileLog.logError("GalroDorMainBgObsv", "e2 = " + e2.getMessage());
            e2.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleResult(int pushId, GalroDorInfo info, Object object, long time, long rcs, GalroDorExtra extra) {
        FileLog.logInfo("GalroDorMainBgObsv", "retCode = " + pushId);

        // No execution result is reported here; getMainBgParams reports one each time the stored
        // config is read.
        if (pushId == 0 && (null != object) && (null != info)) {
            MainBgParams mainBg = (MainBgParams) object;
            mainBg.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(mainBg.galroDor, info, time);
            MainBgParamsStore.setMainBgParams2(mainBg);
        }
    }
}
