/*
 * Pushes events from native code to Flutter without a request: either a list of transfer items or
 * a changed space ID. Each call builds a header that names the Flutter method and wraps the
 * payload in an envelope. It then serializes the envelope to JSON on the calling thread and posts
 * the send to the main thread through a new FileManageService, which writes to the shared global
 * channel.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import app.cloud.model.ItemDetail;

import com.tencent.belnonor.flutter.json.NativeJsonUtils;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import app.util4.MainThread2;

import fragments.ByteArrayUtil;

public class FileEventSendUtils {

    public static void sendEvent(List<ItemDetail> callBackList) {

        ServiceHeadInfo headInfo = new ServiceHeadInfo("FileManageService", "FileManageService1", "upDownloadFilesStateDidChanged");

        // One int list per item. An item whose serialization throws is skipped, so the buffer can
        // be shorter than callBackList.
        List<List<Integer>> callbackBuffer=new ArrayList<>();
        for (ItemDetail info : callBackList) {
            try {
                List<Integer> intInfo = ByteArrayUtil.toIntList(info.toByteArray("UTF-8"));
                callbackBuffer.add(intInfo);
            } catch (Exception e) {
            }
        }
        FileManageUpDownloadInfosRespInfo callbackInfo = new FileManageUpDownloadInfosRespInfo(callbackBuffer);
        final  DownloadEventMethod downloadRequestMethod = new DownloadEventMethod(headInfo, callbackInfo);

        // JSONUtil.wrap returns a String argument unchanged, so the cast holds.
        final String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(downloadRequestMethod));
        final FileManageService fileManageService = new FileManageService();
        // Only the channel send is posted to the main thread; the encoding has already run on the
        // caller's thread.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                fileManageService.send(encodeJson);
            }
        });

    }
    public static final String spaceIdDataDidChangedName = "spaceIdDataDidChanged";
    public static final String upDownloadFilesStateDidChangedName = "upDownloadFilesStateDidChanged";

    public static void sendSpaceIdEventChange(String spaceId) {
        // Uses the same service name as sendEvent but its own second header value and method name.
        ServiceHeadInfo headInfo = new ServiceHeadInfo("FileManageService", "FileManageService2", "spaceIdDataDidChanged");

        FileManageSpaceIdDataRespInfo callbackInfo = new FileManageSpaceIdDataRespInfo(spaceId);
        final  SpaceChangedEventMethod downloadRequestMethod = new SpaceChangedEventMethod(headInfo, callbackInfo);

        final String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(downloadRequestMethod));
        final FileManageService fileManageService = new FileManageService();
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                fileManageService.send(encodeJson);
            }
        });
    }
}
