/*
 * Parses a five-value cloud command into an ImageAdInfo. On a successful reply it completes the
 * object with the end time from the payload and saves it through CloudParamUrlBuilder. Each
 * handleCmd call decrements the shared AtomicInteger once, on success or failure, and the call
 * that reaches zero invokes the shared callback.
 */
package com.tencent.qqpim.galrodor.imagead;

import com.tencent.qqpim.galrodor.manager.GalroDorTask;
import com.tencent.qqpim.cloud.push.handler.CmdHandler;
import com.tencent.qqpim.cloud.push.model.PushBaseResult;
import com.tencent.qqpim.cloud.util.CloudUtil;
import com.tencent.qqpim.cloud.command.CloudParamUrlBuilder;
import com.tencent.wscl.wslib.platform.Logger;

import jce.SyncPushResp;
import app.proto.Payload;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能：标签广告
 * 
 */

public class ImageAdCmd implements CmdHandler {
    private static final String TAG = ImageAdCmd.class.getSimpleName();

    private AtomicInteger pendingCount;
    private GalroDorTask.Callback callback;

    public ImageAdCmd(GalroDorTask.Callback callback, AtomicInteger pendingCount) {
        this.pendingCount = pendingCount;
        this.callback = callback;
    }

    /**
     * Returns null after logging when the list has fewer than five entries or when the sort index
     * or start time is not numeric; handleCmd treats null as a failed command.
     */
    @Override
    public Object parseCmd(List<String> paramList) {
        try {
            ImageAdInfo imageAds = new ImageAdInfo();
            fillImageAdInfo(imageAds, paramList);
            return imageAds;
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
    public void handleCmd(int retCode, Payload payload, Object imageAdCmd, long localCmdId, long userData, SyncPushResp retStruct) {
        // Counting failures as done keeps the batch counter able to reach zero.
        if (retCode != 0 || imageAdCmd == null) {
            onCmdDone();
            return;
        }
        ImageAdInfo image = (ImageAdInfo) imageAdCmd;
        image.baseResult = new PushBaseResult();
        CloudUtil.copyCloudInfo(image.baseResult, payload);
        // The end time comes from the payload's valid end time, not from the parameters, so this
        // line must follow copyCloudInfo.
        image.endTime = image.baseResult.validEndTime;
        saveImageAd(image);
        onCmdDone();
    }

    /**
     * 填充标签广告
     */
    private void fillImageAdInfo(ImageAdInfo imageAds, List<String> param) throws IndexOutOfBoundsException, NumberFormatException {
        CloudUtil.logParams(param);
        // The order is fixed: 0 picture URL, 1 link URL, 2 sort index, 3 start time, 4 title. For
        // example, a sort index of "3" and a start time of "1000" give sortIndex 3 and startTime
        // 1000L, while a non-numeric index rejects the whole command.
        int index = 0;
        imageAds.picUrl = param.get(index++);
        imageAds.linkUrl = param.get(index++);
        imageAds.sortIndex = Integer.valueOf(param.get(index++));
        imageAds.startTime = Long.valueOf(param.get(index++));
        imageAds.title = param.get(index++);
    }

    /**
     * 保存标签广告
     */
    private void saveImageAd(ImageAdInfo imageAds) {
        Logger.i(TAG, "imageAds.startTime = " + imageAds.startTime);
        Logger.i(TAG, "imageAds.endTime = " + imageAds.endTime);
        Logger.i(TAG, "imageAds.title = " + imageAds.title);
        Logger.i(TAG, "imageAds.picUrl = " + imageAds.picUrl);
        Logger.i(TAG, "imageAds.linkUrl = " + imageAds.linkUrl);
        Logger.i(TAG, "imageAds.endTime = " + imageAds.baseResult.validEndTime);
        // Persists the start and end time, title, picture URL and link URL, in that argument
        // order.
        CloudParamUrlBuilder.getInstance().saveImageAdCmd(imageAds.startTime, imageAds.endTime,
                imageAds.title, imageAds.picUrl, imageAds.linkUrl);
    }

    /**
     * Only the call whose decrement yields zero runs onFinished; decrementAndGet makes the
     * decrement and the read a single atomic step.
     */
    private void onCmdDone() {
        int leftCommonGalroDorCount = pendingCount.decrementAndGet();
        Logger.i(TAG, "leftCommonGalroDorCount = " + leftCommonGalroDorCount);
        if (leftCommonGalroDorCount == 0 && callback != null) {
            callback.onFinished();
        }
    }
}
