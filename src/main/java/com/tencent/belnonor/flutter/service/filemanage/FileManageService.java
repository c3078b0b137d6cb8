/*
 * Serves file-transfer requests from Flutter over a message channel and sends native events back
 * through the global channel. onMessageBack decodes the header and picks a handler by method name.
 * The handlers start uploads or downloads, list current transfers, read or write network policies,
 * or fetch a pre-signed download URL. Item data travels as one int list per item:
 * PrileLiaConverter decodes it on the way in, and it is re-encoded from UTF-8 bytes on the way
 * out. Most handlers reply before returning; the URL handler replies later, from a callback posted
 * to the main thread.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import android.Manifest;
import android.util.Log;

import app.cloud.model.FileExtra;
import app.cloud.model.ItemInfo;
import app.cloud.model.ItemDetail;
import app.cloud.model.DownloadRequest;

import com.idlefish.flutterboost.FlutterBoost;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFileManager;
import com.tencent.protocol.FileRecordMapper;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.file.ui.search.ui.PrileLiaConverter;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.flutter.channel.GlobalChannel;
import com.tencent.belnonor.flutter.json.NativeJsonUtils;
import com.tencent.belnonor.flutter.router.PageRouter;
import com.tencent.belnonor.flutter.service.IBaseService;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.wscl.wslib.platform.StringUtil;

import download.DownloadItem2;
import download.FileDownloadCenter;

import file.localpath.LocalFileFactory;

import com.tencent.belnonor.file.FileNeedDownloadUtils;

import fragments.ByteArrayUtil;

import app.filesearch.NetworkPolicy;
import app.filesearch.TransferDialogManager;
import app.filesearch.TransferMode;

import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;
import app.upload.UploadListUtils;

import app.util4.CollectionUtils;
import app.util4.MainThread2;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileManageService implements IBaseService {

    public static final String TAG = "FileManageService";

    @Override
    public void send(String json) {
        // Outgoing events go through the singleton channel rather than a reply, so any instance of
        // this service can send them.
        GlobalChannel.getInstance().sendMessage(json);
    }

    @Override
    public void onMessageBack(String json, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        // An undecodable header ends handling without a reply.
        if (headInfo == null) {
            return;
        }
        Log.i(TAG, "headInfo: " + headInfo.toString());
        String methodName = headInfo.methodName;
        // Method names are matched exactly; a name not listed here is dropped without a reply.
        if (methodName.equals("startUploadFileInfos")) {
            handleStartUpload(json, reply);
        } else if (methodName.equals("startDownloadFileInfos")) {
            handleStartDownload(json, reply);
        } else if (methodName.equals("updownloadInfos")) {
            handleGetTransferCenterList(headInfo, json, reply);
        } else if (methodName.equals("getUpDownloadNetworkOption")) {
            handleGetUpDownloadNetwork(headInfo, json, reply);
        } else if (methodName.equals("setUpDownloadNetworkOption")) {
            handleSetUpDownloadNetwork(headInfo, json, reply);
        } else if (methodName.equals("getFilePreDownloadUrl")) {
            handleGetDownloadPreUrl(headInfo, json, reply);
        }
    }

    /**
     * Decodes each request buffer into an item and keeps only those FileNeedDownloadUtils says
     * still need downloading. It then starts or queues those items and replies with them. For
     * example, three requested items of which one needs no download give a two-entry download list
     * and a two-entry reply.
     */
    private void handleStartDownload(String json, BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleStartDownload json: " + json);

        FileManageStartUpDownloadReqInfo reqInfo = NativeJsonUtils.fromJson(json, FileManageStartUpDownloadReqInfo.class);
        //构造模型类
        List<ItemDetail> callBackList = new ArrayList<>();
        List<CloudFileInfo> downloadList = new ArrayList<>();
        for (List<Integer> byteInt : reqInfo.reqBuffer) {
            ItemDetail item = PrileLiaConverter.buildUStruct(byteInt);
            CloudFileInfo itemInfo = new CloudFileInfo(item.item);


            // The item's count and label travel on the cloud file info as its share extra.
            // getTransferList later reads them back from shareRequestItem to fill label, count and
            // kind.
            FileExtra fileExtra = new FileExtra();
            fileExtra.count = item.count;
            fileExtra.label = item.label;
            itemInfo.shareRequestItem = fileExtra;
            if (FileNeedDownloadUtils.isNeedToDownload(itemInfo)) {
                callBackList.add(item);
                downloadList.add(itemInfo);
            }
        }

        Log.i(TAG, "callBackList size : " + callBackList.size());

            // Without write-storage permission no download call is made and the list is handed to
            // PageRouter instead. The reply below is sent either way and lists the same filtered
            // items.
            if (PermissionChecker.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                int mobileNetworkPolicy = TransferDialogManager.getInstance().getMobileNetworkPolicy();
                // Under the Wi-Fi-only policy while off Wi-Fi, the list goes to prepareDownloads.
                // Under any other policy or network it goes to startDownload with state UNKNOWN.
                if (mobileNetworkPolicy == NetworkPolicy.onlyWifi.toInt() && NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                    FileDownloadCenter.getInstance().prepareDownloads(downloadList);
                } else {
                    FileDownloadCenter.getInstance().startDownload(downloadList, TransferState.UNKNOWN, false);
                }
            } else {
                PageRouter.setDownloadItems(downloadList);
            }

        List<List<Integer>> callbackBuffer=new ArrayList<>();
        for (ItemDetail info : callBackList) {
            List<Integer> intInfo = ByteArrayUtil.toIntList(info.toByteArray("UTF-8"));
            callbackBuffer.add(intInfo);
        }
        FileManageUpDownloadInfosRespInfo callbackInfo = new FileManageUpDownloadInfosRespInfo(callbackBuffer);
        // The reply reuses the header of the incoming request.
        DownloadUpCallBackMethod downloadRequestMethod = new DownloadUpCallBackMethod(reqInfo.headInfo, callbackInfo);

        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(downloadRequestMethod));
        Log.i(TAG, "handleStartDownload encodeJson: " + encodeJson);
        reply.reply(encodeJson);

    }

    /**
     * Decodes each buffer into a local file record carrying its own count and label. It then
     * either moves the whole batch to the share space or starts or queues uploads, and replies
     * with every decoded item; unlike downloads, nothing is filtered out.
     */
    private void handleStartUpload(String json, BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleStartUpload json: " + json);

        FileManageStartUpDownloadReqInfo reqInfo = NativeJsonUtils.fromJson(json, FileManageStartUpDownloadReqInfo.class);

        //构造模型类
        List<ItemDetail> callBackList = new ArrayList<>();
        ArrayList<ItemInfo> items = new ArrayList<>();
        // Initialized so that an empty request still has a non-null extra. After the loop it holds
        // the last item's extra, which moveToShareSpace applies to the whole batch.
        FileExtra fileExtra = new FileExtra();
        List<LocalFileInfo> uploadFiles = new ArrayList<>();
        // Overwritten for each item, so the upload call uses the last item's subtitle; for an
        // empty request it stays empty.
        String subtitle = "";
        boolean isShareMove = false;
        for (List<Integer> byteInt : reqInfo.reqBuffer) {
            ItemDetail item = PrileLiaConverter.buildUStruct(byteInt);
            LocalFileInfo localFileInfo = LocalFileFactory.createLocalFileInfoFromRecord(item.item);

            fileExtra = new FileExtra();
            fileExtra.count = item.count;
            fileExtra.label = item.label;
            localFileInfo.extra = fileExtra;
            items.add(item.item);
            subtitle = item.item.subtitle;
            uploadFiles.add(localFileInfo);
            callBackList.add(item);

            // only the last item decides whether the batch is moved to the share space
            isShareMove = !StringUtil.isBlank(item.item.cover);
        }

        // The share move replaces the upload: when it runs, FileUploadCenter gets no new tasks
        // from this request.
        if (isShareMove) {
            moveToShareSpace(items, fileExtra);
        } else {
            int mobileNetworkPolicy = TransferDialogManager.getInstance().getMobileNetworkPolicy();
            // Same Wi-Fi-only test as for downloads. Off Wi-Fi the files go to addTasks; otherwise
            // they go to startUpload with state UNKNOWN.
            if (mobileNetworkPolicy == NetworkPolicy.onlyWifi.toInt() && NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                FileUploadCenter.getInstance().addTasks(uploadFiles, subtitle);
            } else {
                FileUploadCenter.getInstance().startUpload(uploadFiles, subtitle, TransferState.UNKNOWN, false);
            }
        }

        List<List<Integer>> callbackBuffer=new ArrayList<>();
        for (ItemDetail info : callBackList) {
            List<Integer> intInfo = ByteArrayUtil.toIntList(info.toByteArray("UTF-8"));
            callbackBuffer.add(intInfo);
        }

        FileManageUpDownloadInfosRespInfo callbackInfo = new FileManageUpDownloadInfosRespInfo(callbackBuffer);
        DownloadUpCallBackMethod downloadRequestMethod = new DownloadUpCallBackMethod(reqInfo.headInfo, callbackInfo);

        reply.reply((String) JSONUtil.wrap(NativeJsonUtils.toJson(downloadRequestMethod)));
    }

    /**
     * Sends the batch to the share-space protocol, then records each item as a finished upload
     * task in the upload center's finished list. It does this without waiting for the protocol's
     * response.
     */
    private void moveToShareSpace( ArrayList<ItemInfo> items, FileExtra fileExtra ) {
        FileMoveToShareProtocol.startMove(items, fileExtra);
        for (ItemInfo info : items) {
            UploadFileItem uploadFileItem = FileRecordMapper.toLocalTask(info, fileExtra);
            // The finished list is fetched again for each item.
            CopyOnWriteArrayList<UploadFileItem> uploadFinishedList = FileUploadCenter.getInstance().loadFinishedTasks();
            UploadListUtils.addFinishedTask(uploadFinishedList, uploadFileItem);
        }
    }

    /**
     * Replies with every current upload and download as encoded items. The request json is not
     * read, and an empty transfer list gives an empty buffer.
     */
    private void handleGetTransferCenterList(ServiceHeadInfo headInfo, String json, BasicMessageChannel.Reply<String> reply) {
        List<List<Integer>> callbackBuffer = new ArrayList<>();
        List<ItemDetail> transList = getTransferList();
        if (transList.size() > 0) {
            for (ItemDetail info : transList) {
                List<Integer> intInfo = ByteArrayUtil.toIntList(info.toByteArray("UTF-8"));
                callbackBuffer.add(intInfo);
            }
        }

        DownloadUpCallBackMethod downloadRequestMethod = new DownloadUpCallBackMethod(headInfo, new FileManageUpDownloadInfosRespInfo(callbackBuffer));
        reply.reply((String) JSONUtil.wrap(NativeJsonUtils.toJson(downloadRequestMethod)));
    }



    /**
     * Builds one combined snapshot, uploads first and then downloads, tagging each item by rank
     * and taking its level from getState. kind is 1 when the task carries an extra with label and
     * count, otherwise 0.
     */
    public List<ItemDetail> getTransferList() {
        List<UploadFileItem> uploadListSafe = FileUploadCenter.getInstance().getUploadingTasks();
        List<DownloadItem2> downloadListSafe = FileDownloadCenter.getInstance().getDownloadList();
        List<ItemDetail> transferList = new ArrayList<>();

        if (!CollectionUtils.isCollectionEmpty(uploadListSafe)) {
            for (UploadFileItem task : uploadListSafe) {
                ItemDetail transferItem = new ItemDetail();
                transferItem.item = FileRecordMapper.toRecordFromTask(task);
                if (task.fileInfo.extra != null) {
                    transferItem.label = task.fileInfo.extra.label;
                    transferItem.count = task.fileInfo.extra.count;
                    transferItem.kind = 1;
                } else {
                    transferItem.kind = 0;
                }
                // 1 marks an upload
                transferItem.rank = 1;
                transferItem.level = getState(task.state);
                transferList.add(transferItem);
            }
        }

        if (!CollectionUtils.isCollectionEmpty(downloadListSafe)) {
            for (DownloadItem2 downloadItem : downloadListSafe) {
                ItemDetail transferItem = new ItemDetail();
                // A download without file info is still added with rank and level set, but its
                // item, label, count and kind stay as constructed.
                if (downloadItem.fileInfo != null) {
                    transferItem.item = downloadItem.fileInfo.toShareItem();
                    if (downloadItem.fileInfo.shareRequestItem != null) {
                        transferItem.label = downloadItem.fileInfo.shareRequestItem.label;
                        transferItem.count = downloadItem.fileInfo.shareRequestItem.count;
                        transferItem.kind = 1;
                    } else {
                        transferItem.kind = 0;
                    }
                }
                // 2 marks a download
                transferItem.rank = 2;
                transferItem.level = getState(downloadItem.state);
                transferList.add(transferItem);
            }
        }
        return transferList;
    }

    // maps the transfer state to the code the Flutter side expects
    private int getState(TransferState state) {
        // Example: PAUSED gives 2 and COMPLETED gives 3; WAITING, RESUMED_WAITING and any state
        // not listed all give 0.
        if (state == TransferState.IN_PROGRESS) {
            return 1;
        } else if (state == TransferState.WAITING || state == TransferState.RESUMED_WAITING) {
            return 0;
        } else if (state == TransferState.FAILED) {
            return 4;
        } else if (state == TransferState.PAUSED) {
            return 2;
        } else if (state == TransferState.COMPLETED) {
            return 3;
        } else {
            return 0;
        }
    }


    /**
     * Reads the large-file policy when source equals the share mode, and the mobile-network policy
     * for any other source, then replies with that value.
     */
    private void handleGetUpDownloadNetwork(ServiceHeadInfo headInfo, String json, BasicMessageChannel.Reply<String> reply) {
        FileManageGetUpDownloadNetworkOptionReqInfo reqInfo = NativeJsonUtils.fromJson(json, FileManageGetUpDownloadNetworkOptionReqInfo.class);
        int optionTag = 0;
        if (reqInfo.source == TransferMode.share.toInt()) {
            optionTag = TransferDialogManager.getInstance().getLargeFileNetworkPolicy();
        } else {
            optionTag = TransferDialogManager.getInstance().getMobileNetworkPolicy();
        }
        FileManageGetUpDownloadNetworkOptionRespInfo respInfo = new FileManageGetUpDownloadNetworkOptionRespInfo(optionTag);
        GetNetWorkOptionCallBackMethod downloadRequestMethod = new GetNetWorkOptionCallBackMethod(headInfo, respInfo);


        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(downloadRequestMethod));
        Log.i(TAG, "handleGetUpDownloadNetwork encodeJson: " + encodeJson);
        reply.reply(encodeJson);
    }

    /**
     * Writes option to the policy chosen by source in the same way, and replies with success set
     * to true in every case.
     */
    private void handleSetUpDownloadNetwork(ServiceHeadInfo headInfo, String json, BasicMessageChannel.Reply<String> reply) {
        FileManageSetUpDownloadNetworkOptionReqInfo reqInfo = NativeJsonUtils.fromJson(json, FileManageSetUpDownloadNetworkOptionReqInfo.class);
        if (reqInfo.source == TransferMode.share.toInt()) {
            TransferDialogManager.getInstance().setLargeFileNetworkPolicy(reqInfo.option);
        } else {
            TransferDialogManager.getInstance().setMobileNetworkPolicy(reqInfo.option);
        }

        FileManageSetUpDownloadNetworkOptionRespInfo respInfo = new FileManageSetUpDownloadNetworkOptionRespInfo(true);
        SetNetWorkOptionCallBackMethod downloadRequestMethod = new SetNetWorkOptionCallBackMethod(headInfo, respInfo);

        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(downloadRequestMethod));
        Log.i(TAG, "handleSetUpDownloadNetwork encodeJson: " + encodeJson);
        reply.reply(encodeJson);
    }

    /**
     * Asynchronous: this returns at once, and the reply is sent later from the URL callback on
     * success or failure.
     */
    private void handleGetDownloadPreUrl(ServiceHeadInfo headInfo, String json, BasicMessageChannel.Reply<String> reply) {
        FileManageGetPreDownloadUrlReqInfo reqInfo = NativeJsonUtils.fromJson(json, FileManageGetPreDownloadUrlReqInfo.class);
        DownloadRequest request = PrileLiaConverter.buildDStruct(reqInfo.buffer);

        // The current Flutter activity is passed to the URL request along with the decoded
        // request.
        CloudFileManager.getInstance().getDownloadUrl(FlutterBoost.instance().currentActivity(), request, new CloudFileManager.UrlCallback() {
            @Override
            public void onSuccess(String url) {
                replyJsonDownloadPreUrl(headInfo, true, url, reply);
            }

            @Override
            public void onFail(int code) {
                // The failure code is dropped; Flutter receives success false and an empty URL.
                replyJsonDownloadPreUrl(headInfo, false, "", reply);
            }
        });
    }

    private void replyJsonDownloadPreUrl(ServiceHeadInfo headInfo, boolean success, String downloadUrl, BasicMessageChannel.Reply<String> reply) {
        // The reply is built and sent on the main thread, whatever thread the callback runs on.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FileManageGetPreDownloadUrlRespInfo respInfo = new FileManageGetPreDownloadUrlRespInfo(success, downloadUrl);
                GetPreDownloadUrlCallBackMethod downloadRequestMethod = new GetPreDownloadUrlCallBackMethod(headInfo, respInfo);

                String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(downloadRequestMethod));
                Log.i(TAG, "handleGetDownloadPreUrl encodeJson: " + encodeJson);
                reply.reply(encodeJson);
            }
        });
    }
}
