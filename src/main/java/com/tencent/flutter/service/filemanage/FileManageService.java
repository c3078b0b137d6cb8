/*
 * Native end of the file-management channel. onMessageBack reads the header from each JSON message
 * and routes it by method name to a handler. The handlers start uploads or downloads, list
 * transfer-center tasks, read or write the network option, or fetch a preview download link.
 * Requests carry file records as integer lists that FileInfoBufferParser turns into
 * TransferItemInfo objects, and replies encode items back through toByteArray and
 * ByteArrayConverter. Every handler answers through the reply callback; the preview link handler
 * answers later, from the fetcher's callback, on the main thread. Network choices read the
 * UpDownloadNetworkConfig singleton, and task lists come from the UploadManager and
 * DownloadManager singletons.
 */
package com.tencent.flutter.service.filemanage;

import android.util.Log;

import fileprotocol.CloudFileItem;
import fileprotocol.PreDownloadUrlReq;
import fileprotocol.ShareSpaceInfo;
import fileprotocol.TransferItemInfo;

import com.idlefish.flutterboost.FlutterBoost;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.flutter.channel.GlobalChannel;
import com.tencent.flutter.json.NativeJsonUtils;
import com.tencent.flutter.router.PageRouter;
import com.tencent.flutter.service.IBaseService;
import com.tencent.flutter.service.ServiceHeadInfo;
import com.tencent.protocol.CloudFileConverter;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.PreDownloadUrlFetcher;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.common.http.NetworkUtils;
import com.tencent.belnonor.file.ui.search.ui.FileInfoBufferParser;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtils;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import upload.UploadManager;
import upload.UploadTask;
import upload.UploadTaskStore;

import filefilter.CloudFileFilter;

import download.DownloadManager;
import download.DownloadTask;

import commonutil.CollectionUtils;
import app.util4.MainThread2;

import transfernetwork.NetworkPolicy;
import transfernetwork.NetworkSource;
import transfernetwork.UpDownloadNetworkConfig;

import localfile.LocalFileInfoFactory;

import byteconvert.ByteArrayConverter;

public class FileManageService implements IBaseService {

    public static final String TAG = "FileManageService";

    @Override
    public void send(String data) {
        // Outgoing messages go through the single global channel; FileEventSendUtils pushes its
        // events this way.
        GlobalChannel.getInstance().sendMessage(data);
    }


    @Override
    public void onMessageBack(String data, BasicMessageChannel.Reply<String> callback) {
        // When getHeadInfo returns null, the message is dropped and the callback is never replied
        // to.
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(data);
        if (headInfo != null) {
            Log.i(TAG, "headInfo: " + headInfo.toString());
            // Names are compared exactly, and a name that matches no branch below gets no reply.
            // The upload and download handlers decode the header again from data, while the others
            // reuse this headInfo.
            final String methodName = headInfo.methodName;
            /*开始上传*/
            if (methodName.equals("startUploadFileInfos")) {
                handleStartUpload(data, callback);
            }
            /*开始下载*/
            else if (methodName.equals("startDownloadFileInfos")) {
                handleStartDownload(data, callback);
            }
            /*获取传输中心列表*/
            else if (methodName.equals("updownloadInfos")) {
                handleGetTransferCenterList(headInfo, data, callback);
            }
            /*获取上传下载网络策略*/
            else if (methodName.equals("getUpDownloadNetworkOption")) {
                handleGetUpDownloadNetwork(headInfo, data, callback);
            }
            /*设置上传下载网络策略*/
            else if (methodName.equals("setUpDownloadNetworkOption")) {
                handleSetUpDownloadNetwork(headInfo, data, callback);
            }
            /*获取下载预览地址*/
            else if (methodName.equals("getFilePreDownloadUrl")) {
                handleGetDownloadPreUrl(headInfo, data, callback);
            }
        }
    }

    /**
     * Decodes each buffer into a transfer item and builds a CloudFileInfo carrying that item's
     * share space, dropping items that CloudFileFilter rejects. It then starts, queues or hands
     * off the downloads, and replies with the kept items re-encoded.
     */
    private void handleStartDownload(String data, BasicMessageChannel.Reply<String> callback) {
        Log.i(TAG, "handleStartDownload json: " + data);
        FileManageStartUpDownloadReqInfo reqInfo = NativeJsonUtils.fromJson(data, FileManageStartUpDownloadReqInfo.class);
        List<TransferItemInfo> callBackList = new ArrayList<>();
        List<CloudFileInfo> cloudFileInfoList = new ArrayList<>();
        // The loop reads reqInfo.reqBuffer directly, so the request must include that field.
        for (List<Integer> buffer : reqInfo.reqBuffer) {
            TransferItemInfo transferInfo = FileInfoBufferParser.parseTransferItem(buffer);
            CloudFileInfo cloudFileInfo = new CloudFileInfo(transferInfo.cloudFileItem);
            ShareSpaceInfo space = new ShareSpaceInfo();
            // The space is copied onto the cloud file so the download task keeps it;
            // getTransferList later reads it back from cloudFileInfo.shareSpace.
            space.spaceId = transferInfo.spaceId;
            space.spaceName = transferInfo.spaceName;
            cloudFileInfo.shareSpace = space;

            // Filtered items leave both lists, so the reply lists only the items passed on; five
            // requested with two filtered give a reply of three.
            if (!CloudFileFilter.shouldFilter(cloudFileInfo)) {
                callBackList.add(transferInfo);
                cloudFileInfoList.add(cloudFileInfo);
            }
        }
        Log.i(TAG, "callBackList size : " + callBackList.size());

        /*检查文件读写权限*/
        if (PermissionChecker.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // The network check runs once per batch, so every file in the request takes the same
            // path. With the wifi-only option and no wifi, the files are only queued; otherwise
            // they start now with state UNKNOWN.
            int downloadStrategy = UpDownloadNetworkConfig.getInstance().getOption();
            if (downloadStrategy == NetworkPolicy.onlyWifi.toInt() && NetworkUtils.getNetworkType() != NetworkType.WIFI) {
                DownloadManager.getInstance().enqueue(cloudFileInfoList);
            } else {
                DownloadManager.getInstance().start(cloudFileInfoList, TransferState.UNKNOWN, false);
            }
        } else {
            // Without write permission the list goes to PageRouter, and no download is started
            // here.
            PageRouter.setDownloadItems(cloudFileInfoList);
        }

        final List<List<Integer>> buffer = new ArrayList<>();
        // Kept items are re-encoded in input order, the same way FileEventSendUtils encodes its
        // events.
        for (TransferItemInfo item : callBackList) {
            buffer.add(ByteArrayConverter.toIntegerList(item.toByteArray("UTF-8")));
        }

        // The reply echoes the header decoded into reqInfo.
        DownloadUpCallBackMethod method = new DownloadUpCallBackMethod(reqInfo.headInfo, new FileManageUpDownloadInfosRespInfo(buffer));
        final String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(method));
        Log.i(TAG, "handleStartDownload encodeJson: " + encodeJson);
        callback.reply(encodeJson);
    }

    /**
     * Decodes each buffer into a transfer item and a LocalFileInfo tagged with that item's share
     * space. It then either moves the files into a share space or uploads them to a directory, and
     * replies with every decoded item; no filter is applied here.
     */
    private void handleStartUpload(String data, BasicMessageChannel.Reply<String> callback) {
        Log.i(TAG, "handleStartUpload json: " + data);
        FileManageStartUpDownloadReqInfo reqInfo = NativeJsonUtils.fromJson(data, FileManageStartUpDownloadReqInfo.class);
        List<TransferItemInfo> callBackList = new ArrayList<>();
        ArrayList<CloudFileItem> cloudFileItems = new ArrayList<>();
        ShareSpaceInfo shareSpaceInfo = new ShareSpaceInfo();
        List<LocalFileInfo> localFileInfos = new ArrayList<>();
        // dirId and shareSpaceInfo are overwritten on each pass, so only the last item's values
        // apply to the whole batch. Items in dirs A then B all upload to B. An empty request
        // leaves dirId as "" and takes the upload path with an empty list.
        String dirId = "";

        boolean isMoveToSpace = false;
        for (List<Integer> buffer : reqInfo.reqBuffer) {
            TransferItemInfo transferInfo = FileInfoBufferParser.parseTransferItem(buffer);
            LocalFileInfo localFileInfo = LocalFileInfoFactory.create(transferInfo.cloudFileItem);
            shareSpaceInfo = new ShareSpaceInfo();
            shareSpaceInfo.spaceId = transferInfo.spaceId;
            shareSpaceInfo.spaceName = transferInfo.spaceName;
            localFileInfo.shareSpace = shareSpaceInfo;

            cloudFileItems.add(transferInfo.cloudFileItem);
            dirId = transferInfo.cloudFileItem.dirId;
            localFileInfos.add(localFileInfo);
            callBackList.add(transferInfo);

            // This is also reassigned on each pass, so the batch moves to a share space only when
            // the last item's cloudFileItem.spaceId is non-empty. The space sent comes from the
            // item's own spaceId and spaceName fields.
            isMoveToSpace = !StringUtils.isEmpty(transferInfo.cloudFileItem.spaceId);
        }

        // The share-space path skips the wifi-only check that the plain upload path applies.
        if (isMoveToSpace) {
            moveToShareSpace(cloudFileItems, shareSpaceInfo);
        } else {
            int uploadStrategy = UpDownloadNetworkConfig.getInstance().getOption();
            if (uploadStrategy == NetworkPolicy.onlyWifi.toInt() && NetworkUtils.getNetworkType() != NetworkType.WIFI) {
                // With the wifi-only option and no wifi, the tasks are queued for dirId instead of
                // started.
                UploadManager.getInstance().enqueue(localFileInfos, dirId);
            } else {
                UploadManager.getInstance().start(localFileInfos, dirId, TransferState.UNKNOWN, false);
            }
        }

        final List<List<Integer>> buffer = new ArrayList<>();
        for (TransferItemInfo item : callBackList) {
            buffer.add(ByteArrayConverter.toIntegerList(item.toByteArray("UTF-8")));
        }

        DownloadUpCallBackMethod method = new DownloadUpCallBackMethod(reqInfo.headInfo, new FileManageUpDownloadInfosRespInfo(buffer));
        callback.reply((String) JSONUtil.wrap(NativeJsonUtils.toJson(method)));
    }

    /**
     * 上传到共享空间
     */
    private void moveToShareSpace(ArrayList<CloudFileItem> cloudFileItems, ShareSpaceInfo shareSpaceInfo) {
        // Sends the move request, then saves one upload task per item in the upload manager's
        // store right away. It does not wait for the request's result.
        FileMoveToShareProtocol.startMove(cloudFileItems, shareSpaceInfo);
        for (CloudFileItem item : cloudFileItems) {
            UploadTask task = CloudFileConverter.toUploadTask(item, shareSpaceInfo);
            UploadTaskStore.save(UploadManager.getInstance().getTaskStore(), task);
        }
    }

    /**
     * 获取传输中心列表
     */
    private void handleGetTransferCenterList(ServiceHeadInfo headInfo, String data, BasicMessageChannel.Reply<String> callback) {
        // data is not read. The reply lists upload tasks first, then download tasks, and no tasks
        // give an empty respBuffer rather than null.
        final List<List<Integer>> buffer = new ArrayList<>();
        List<TransferItemInfo> items = getTransferList();
        if (items.size() > 0) {
            for (TransferItemInfo item : items) {
                buffer.add(ByteArrayConverter.toIntegerList(item.toByteArray("UTF-8")));
            }
        }

        DownloadUpCallBackMethod method = new DownloadUpCallBackMethod(headInfo, new FileManageUpDownloadInfosRespInfo(buffer));
        callback.reply((String) JSONUtil.wrap(NativeJsonUtils.toJson(method)));

    }

    /**
     * Builds a snapshot from both managers. Uploads get transferType 1 and downloads 2. spaceFlag
     * is 1 when a share space is attached and 0 otherwise, and the state comes from getState.
     */
    public List<TransferItemInfo> getTransferList() {
        List<UploadTask> uploadTasks = UploadManager.getInstance().getTasks();
        List<DownloadTask> downloadTasks = DownloadManager.getInstance().getTasks();
        List<TransferItemInfo> list = new ArrayList<>();

        /** 添加上传到传输中心的任务 */
        if (!CollectionUtils.isEmpty(uploadTasks)) {
            for (UploadTask task : uploadTasks) {
                TransferItemInfo info = new TransferItemInfo();
                info.cloudFileItem = CloudFileConverter.toCloudFileItem(task);
                LocalFileInfo localFileInfo = task.localFileInfo;
                // This reads back the share space that handleStartUpload set on the LocalFileInfo.
                if (localFileInfo.shareSpace != null) {
                    info.spaceName = localFileInfo.shareSpace.spaceName;
                    info.spaceId = localFileInfo.shareSpace.spaceId;
                    info.spaceFlag = 1;
                } else {
                    info.spaceFlag = 0;
                }
                info.transferType = 1;
                info.state = getState(task.state);
                list.add(info);
            }
        }

        /** 添加下载到传输中心的任务 */
        if (!CollectionUtils.isEmpty(downloadTasks)) {
            for (DownloadTask item : downloadTasks) {
                TransferItemInfo info = new TransferItemInfo();
                // A download task with no cloudFileInfo is still listed, with only transferType
                // and state set here.
                if (item.cloudFileInfo != null) {
                    info.cloudFileItem = item.cloudFileInfo.toCloudFileItem();
                    if (item.cloudFileInfo.shareSpace != null) {
                        info.spaceName = item.cloudFileInfo.shareSpace.spaceName;
                        info.spaceId = item.cloudFileInfo.shareSpace.spaceId;
                        info.spaceFlag = 1;
                    } else {
                        info.spaceFlag = 0;
                    }
                }
                info.transferType = 2;
                info.state = getState(item.state);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * state
     * 传输状态： 0-transferStateWaiting 1-transferStateActive 2-transferStatePaused 3-Complete 4-Failed
     *
     * @param state TransferState
     */
    private int getState(TransferState state) {
        // Maps TransferState to the codes listed above. PAUSED gives 2 and COMPLETED gives 3. Any
        // state not named, such as UNKNOWN or null, falls to 0, the same code as waiting.
        int stateInt = 0;
        if (state == TransferState.IN_PROGRESS) {
            stateInt = 1;
        } else if (state == TransferState.WAITING || state == TransferState.RESUMED_WAITING) {
            stateInt = 0;
        } else if (state == TransferState.FAILED) {
            stateInt = 4;
        } else if (state == TransferState.PAUSED) {
            stateInt = 2;
        } else if (state == TransferState.COMPLETED) {
            stateInt = 3;
        }
        return stateInt;

    }


    /**
     * 获取网络策略
     */
    private void handleGetUpDownloadNetwork(ServiceHeadInfo headInfo, String data, BasicMessageChannel.Reply<String> callback) {
        FileManageGetUpDownloadNetworkOptionReqInfo reqInfo = NativeJsonUtils.fromJson(data, FileManageGetUpDownloadNetworkOptionReqInfo.class);
        int option;
        // A source equal to NetworkSource.share reads the share-space option, and any other value
        // reads the general option.
        if (reqInfo.source == NetworkSource.share.toInt()) {
            option = UpDownloadNetworkConfig.getInstance().getShareOption();
        } else {
            option = UpDownloadNetworkConfig.getInstance().getOption();
        }
        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(new GetNetWorkOptionCallBackMethod(headInfo,
                new FileManageGetUpDownloadNetworkOptionRespInfo(option))));
        Log.i(TAG, "handleGetUpDownloadNetwork encodeJson: " + encodeJson);
        callback.reply(encodeJson);

    }

    /**
     * 设置网络策略
     */
    private void handleSetUpDownloadNetwork(ServiceHeadInfo headInfo, String data, BasicMessageChannel.Reply<String> callback) {
        FileManageSetUpDownloadNetworkOptionReqInfo reqInfo = NativeJsonUtils.fromJson(data, FileManageSetUpDownloadNetworkOptionReqInfo.class);
        // The option is written to the store picked by source, as in the getter. The reply reports
        // success true whatever value was written.
        if (reqInfo.source == NetworkSource.share.toInt()) {
            UpDownloadNetworkConfig.getInstance().setShareOption(reqInfo.option);
        } else {
            UpDownloadNetworkConfig.getInstance().setOption(reqInfo.option);
        }
        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(new SetNetWorkOptionCallBackMethod(headInfo,
                new FileManageSetUpDownloadNetworkOptionRespInfo(true))));
        Log.i(TAG, "handleSetUpDownloadNetwork encodeJson: " + encodeJson);
        callback.reply(encodeJson);

    }

    /**
     * 获取预览下载链接
     */
    private void handleGetDownloadPreUrl(final ServiceHeadInfo headInfo, String data, final BasicMessageChannel.Reply<String> reply) {
        FileManageGetPreDownloadUrlReqInfo reqInfo = NativeJsonUtils.fromJson(data, FileManageGetPreDownloadUrlReqInfo.class);
        PreDownloadUrlReq urlReq = FileInfoBufferParser.parsePreDownloadUrlReq(reqInfo.buffer);

        // The reply comes later from the fetcher's callback, so this handler returns without
        // replying.
        PreDownloadUrlFetcher.getInstance().fetch(FlutterBoost.instance().currentActivity(), urlReq, new PreDownloadUrlFetcher.PreDownloadCallback() {
            @Override
            public void onSuccess(String preUrl) {
                replyJsonDownloadPreUrl(headInfo, true, preUrl, reply);
            }

            public void onFail(int code) {
                // On failure the code is discarded, and the reply carries success false with an
                // empty link.
                replyJsonDownloadPreUrl(headInfo, false, "", reply);
            }
        });
    }

    /**
     * @param preUrl 预览下载链接
     */
    private void replyJsonDownloadPreUrl(final ServiceHeadInfo headInfo, final boolean success, final String preUrl, final BasicMessageChannel.Reply<String> reply) {
        // The reply is built and sent on the main thread, whichever thread the fetcher calls back
        // on.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(new GetPreDownloadUrlCallBackMethod(headInfo,
                        new FileManageGetPreDownloadUrlRespInfo(success, preUrl))));
                Log.i(TAG, "handleGetDownloadPreUrl encodeJson: " + encodeJson);
                reply.reply(encodeJson);
            }
        });
    }
}
