/*
 * Turns a push command of three strings into an AdaptationInfo in parse, then attaches a config
 * entry in handleResult and logs the three values. The name is taken as is, and the two integer
 * flags become booleans. parse returns null when the list has fewer than three entries or a flag
 * is not an integer. handleResult does nothing for a non-zero type or a null object, and nothing
 * is stored or reported here.
 */
package com.tencent.belnonor.common.galrodor.business.adaptation;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 机型适配云指令观察者
 */
public class GalroDorAdaptationObsv implements PushResultListener {
    private static final String TAG = "GalroDorAdaptationObsv";

    @Override
    public Object parse(List<String> params) {
        FileLog.logInfo(TAG, "GalroDorAdaptationObsv parse");
        try {
            AdaptationInfo cmdInfo = new AdaptationInfo();
            handleAdaptation(cmdInfo, params);
            return cmdInfo;
        } catch (IndexOutOfBoundsException e1) {
            FileLog.logError(TAG, "e1 = " + e1.getMessage());
            e1.printStackTrace();
        } catch (NumberFormatException e2) {
            FileLog.logError(TAG, "e2 = " + e2.getMessage());
            e2.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleResult(int type, GalroDorInfo cmd, Object businessObj, long receiveTime, long updateTime, GalroDorExtra extra) {
        if (type != 0 || businessObj == null) {
            return;
        }
        AdaptationInfo adaptationInfo = (AdaptationInfo) businessObj;
        adaptationInfo.manageObject = new GalroDorConfigEntry();
        // The entry is filled from the command and the receiveTime argument, which is the fourth
        // parameter.
        GalroDorConverter.fillGalroDorObject(adaptationInfo.manageObject, cmd, receiveTime);
        handleResult(adaptationInfo);
    }

    private void handleAdaptation(AdaptationInfo cmdInfo, List<String> params) throws IndexOutOfBoundsException, NumberFormatException {
        cmdInfo.name = params.get(0);
        // Any non-zero integer counts as on, so "1", "2" and "-1" all give true, and only "0"
        // gives false.
        cmdInfo.isOpen = Integer.valueOf(params.get(1)) != 0;
        cmdInfo.isUse = Integer.valueOf(params.get(2)) != 0;
    }

    /**
     * The null check covers direct calls, since the public handleResult already rejects a null
     * object.
     */
    private void handleResult(AdaptationInfo adaptation) {
        if (adaptation != null) {
            FileLog.logInfo(TAG, "adaptation.name = " + adaptation.name);
            FileLog.logInfo(TAG, "adaptation.isOpen = " + adaptation.isOpen);
            FileLog.logInfo(TAG, "adaptation.isUse = " + adaptation.isUse);
        }
    }

}
