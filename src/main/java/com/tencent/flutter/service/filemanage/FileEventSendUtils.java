/*
 * Pushes native events to Flutter without a prior request: transfer-item state changes, and
 * share-space id changes. Each method builds a header from the service tag and an event name, then
 * wraps a payload object and serializes it to JSON. It then posts the send to the main thread
 * through a new FileManageService, whose send forwards to the global channel.
 */
package com.tencent.flutter.service.filemanage;

import fileprotocol.TransferItemInfo;

import com.tencent.flutter.json.NativeJsonUtils;
import com.tencent.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import app.util4.MainThread2;

import byteconvert.ByteArrayConverter;

public class FileEventSendUtils {

    public static final String upDownloadFilesStateDidChangedName = "upDownloadFilesStateDidChanged";

    public static final String spaceIdDataDidChangedName = "spaceIdDataDidChanged";

    /**
     * 文件状态改变通知
     *
     * @param transferItemInfos items
     */
    public static void sendEvent(List<TransferItemInfo> transferItemInfos) {
        // FileManageService.TAG goes into the header, the same tag the service uses in its logs.
        final ServiceHeadInfo headInfo = new ServiceHeadInfo(FileManageService.TAG, "FileManageService1", upDownloadFilesStateDidChangedName);
        final List<List<Integer>> respBuffer = new ArrayList<>();
        for (TransferItemInfo item : transferItemInfos) {
            try {
                // Each item becomes UTF-8 bytes and then a list of Integers, because the JSON
                // payload carries bytes as number arrays. An item that throws while encoding is
                // silently skipped, so three items with one failure give a respBuffer of two
                // lists.
                List<Integer> buffer = ByteArrayConverter.toIntegerList(item.toByteArray("UTF-8"));
                respBuffer.add(buffer);
            } catch (Exception ignore) {
            }
        }
        FileManageUpDownloadInfosRespInfo respInfo = new FileManageUpDownloadInfosRespInfo(respBuffer);
        // toJson yields a String and JSONUtil.wrap returns a String unchanged, so the cast holds.
        final String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(new DownloadEventMethod(headInfo, respInfo)));
        final FileManageService fileManageService = new FileManageService();
        // The JSON is built on the caller's thread before this returns, and only the send itself
        // waits for the main thread.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                fileManageService.send(encodeJson);
            }
        });
    }

    public static void sendSpaceIdEventChange(String spaceId) {
        // Same flow as sendEvent, but the payload is just the space id, wrapped in
        // FileManageSpaceIdDataRespInfo and SpaceChangedEventMethod.
        final ServiceHeadInfo headInfo = new ServiceHeadInfo(FileManageService.TAG, "FileManageService2", spaceIdDataDidChangedName);
        FileManageSpaceIdDataRespInfo respInfo = new FileManageSpaceIdDataRespInfo(spaceId);
        final String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(new SpaceChangedEventMethod(headInfo, respInfo)));
        final FileManageService fileManageService = new FileManageService();
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                fileManageService.send(encodeJson);
            }
        });
    }
}
