/*
 * Handles one kind of cloud command: parseCmd turns its string fields into an AdaptationInfo, and
 * handleCmd attaches a PushBaseResult copied from the payload and logs it. Each handleCmd call,
 * whether it succeeds or fails, takes one off a counter supplied by the caller, and the call that
 * brings the counter to zero fires the finish callback.
 */
package com.tencent.qqpim.galrodor.adaptation;

import com.tencent.qqpim.galrodor.manager.GalroDorTask.Callback;
import com.tencent.qqpim.cloud.push.handler.CmdHandler;
import com.tencent.qqpim.cloud.push.model.PushBaseResult;
import com.tencent.qqpim.cloud.util.CloudUtil;
import com.tencent.wscl.wslib.platform.Logger;

import app.proto.Payload;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jce.CloudCmdInfo;

public class AdaptationObserver implements CmdHandler {

    private static final String TAG = AdaptationObserver.class.getSimpleName();

    private Callback callback;
    /**
     * Owned by the caller and may be shared with other handlers; each handleCmd call decrements it
     * once.
     */
    private AtomicInteger pendingCount;

    public AdaptationObserver(Callback callback, AtomicInteger count) {
        this.callback = callback;
        this.pendingCount = count;
    }

    @Override
    public Object parseCmd(List<String> list) {
        // Fields must come in the order name, open flag, use flag; fewer than three entries or a
        // non-integer flag returns null instead of throwing.
        try {
            AdaptationInfo adaptation = new AdaptationInfo();
            fillAdaptation(adaptation, list);
            return adaptation;
        } catch (IndexOutOfBoundsException e) {
            Logger.e(TAG, "e1 = " + e.getMessage());
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Logger.e(TAG, "e2 = " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleCmd(int errorCode, Payload payload, Object parseResult,
            long relanceTime, long delayTime, CloudCmdInfo galroDorInfo) {
        // A non-zero error code or a failed parse still counts as done, so the waiting callback
        // can still fire.
        if (errorCode == 0 && parseResult != null) {
            AdaptationInfo adaptation = (AdaptationInfo) parseResult;
            adaptation.result = new PushBaseResult();
            CloudUtil.copyCloudInfo(adaptation.result, payload);
            logAdaptation(adaptation);
            onCommandDone();
        } else {
            onCommandDone();
        }
    }

    private void fillAdaptation(AdaptationInfo adaptation, List<String> list) throws IndexOutOfBoundsException, NumberFormatException {
        adaptation.name = list.get(0);
        // Any non-zero integer counts as true, so "2" or "-1" sets isOpen, while "abc" throws
        // NumberFormatException.
        int isOpen = Integer.valueOf(list.get(1));
        if (isOpen != 0) {
            adaptation.isOpen = true;
        } else {
            adaptation.isOpen = false;
        }
        int isUse = Integer.valueOf(list.get(2));
        if (isUse != 0) {
            adaptation.isUse = true;
        } else {
            adaptation.isUse = false;
        }
    }

    private void logAdaptation(AdaptationInfo adaptation) {
        Logger.i(TAG, "GalroDorAdaptationObsv handleResult()");
        Logger.i(TAG, "SWITCHTYPE._SWITCH_ADAPTATION");
        if (adaptation != null) {
            Logger.i(TAG, "adaptation.name = " + adaptation.name);
            Logger.i(TAG, "adaptation.isOpen = " + adaptation.isOpen);
            Logger.i(TAG, "adaptation.isUse = " + adaptation.isUse);
        }
    }

    private void onCommandDone() {
        int count = pendingCount.decrementAndGet();
        Logger.i(TAG, "leftCommonGalroDorCount = " + count);
        // Fires on exactly zero, so later decrements that go below zero do not call it again.
        if (count == 0 && callback != null) {
            callback.onFinished();
        }
    }
}
