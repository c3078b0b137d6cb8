/*
 * Pushes file-transfer and space-id change events from native code to the Flutter side. Each
 * method builds a ServiceHeadInfo naming the event and wraps its payload in a response object and
 * a method object. It turns that into JSON on the caller's thread, then hands the send to the
 * background executor. Each call creates its own FileManageService for the send.
 */
package com.tencent.flutter_core.service.filemanage;

import BelnoNorFile.FileUpDownloadInfo;

import com.tencent.flutter_core.json.NativeJsonUtils;
import com.tencent.flutter_core.service.ServiceHeadInfo;
import com.tencent.wscl.wslib.common.ByteArrayUtils;

import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import app.util4.MainThread2;
import executor.BackgroundExecutor;

public class FileEventSendUtils {


    public static final String upDownloadFilesStateDidChangedName = "upDownloadFilesStateDidChanged";


    // sendEvent
    public static void sendEvent(List<FileUpDownloadInfo> arrFileUpDownloadInfo) {
        ServiceHeadInfo head = new ServiceHeadInfo("FileManageService",
                "FileManageService1",
                upDownloadFilesStateDidChangedName);

        List<List<Integer>> eventData = new ArrayList<List<Integer>>();

        // Each entry is serialized via toByteArray with UTF-8 and stored as a list of ints. An
        // entry that throws is skipped silently, so three inputs with one failure yield two lists.
        // An empty input still sends an event with an empty list.
        for (FileUpDownloadInfo obj : arrFileUpDownloadInfo) {
            try {
                eventData.add(ByteArrayUtils.toIntList(obj.toByteArray("UTF-8")));

            } catch (Exception e) {

            }
        }

        FileManageUpDownloadInfosRespInfo callBack =
                new FileManageUpDownloadInfosRespInfo(eventData);
        DownloadEventMethod method = new DownloadEventMethod(head, callBack);
        final String json = (String) JSONUtil.wrap(NativeJsonUtils.toJson(method));
        final FileManageService fileManageService = new FileManageService();
        // Only the send runs off the caller's thread. The JSON string is already built and final,
        // so the task reads no shared state.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                fileManageService.send(json);
            }
        });
    }

    public static final String spaceIdDataDidChangedName = "spaceIdDataDidChanged";
    // sendSpaceIdEventChange
    public static void sendSpaceIdEventChange(String newSpaceId) {
        ServiceHeadInfo head = new ServiceHeadInfo("FileManageService",
                "FileManageService2",
                spaceIdDataDidChangedName);

        FileManageSpaceIdDataRespInfo callBack =
                new FileManageSpaceIdDataRespInfo(newSpaceId);

        SpaceChangedEventMethod method = new SpaceChangedEventMethod(head, callBack);

        final String json = (String) JSONUtil.wrap(NativeJsonUtils.toJson(method));
        final FileManageService fileManageService = new FileManageService();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                fileManageService.send(json);
            }
        });
    }

}
