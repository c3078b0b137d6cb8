/*
 * Receives an integer ID from a cloud command and wraps it in a PrivacyIdResult. handleResult
 * attaches a GalroDorConfigEntry that GalroDorConverter fills from the command and the start time.
 * It then hands the result to PrivacyIdRefreshHandler. Null, empty or non-integer input gives
 * null, and handleResult ignores null.
 */
package com.tencent.qqpim.common.galrodor.business.privacyrefresh;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

import galrodor.observer.PushResultListener;
import galrodor.stat.GalroDorConverter;

/**
 * 接收隐私ID的云控命令字
 */
public class PrivacyIdGalroDorObsv implements PushResultListener {
    private static final String TAG = "PrivacyIdGalroDorObsv";

    @Override
    public Object parse(List<String> param) {
        if (param == null || param.size() == 0) {
            Logger.i(TAG, "parse null");
            return null;
        }
        PrivacyIdResult privacyIdResult = new PrivacyIdResult();
        try {
            // Only the first element is read, and any further parameters are ignored.
            privacyIdResult.id = Integer.parseInt(param.get(0));
            Logger.i(TAG, "parse  id: " + privacyIdResult.id);
            return privacyIdResult;
        } catch (Exception e) {
            Logger.i(TAG, "parse :  null");
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void handleResult(int taskId, GalroDorInfo cmd, Object param, long start, long end, GalroDorExtra result) {
        if (taskId == 0 && param != null) {
            PrivacyIdResult privacyIdResult = (PrivacyIdResult) param;
            // Each call creates a fresh entry, so one result object never reuses another command's
            // data.
            privacyIdResult.galroDorData = new GalroDorConfigEntry();
            // The entry must be filled before handle() so that the handler receives the command
            // details.
            GalroDorConverter.fillGalroDorObject(privacyIdResult.galroDorData, cmd, start);

            PrivacyIdRefreshHandler.handle(privacyIdResult);
        }
    }
}
