/*
 * Handles file-transfer requests arriving from Flutter. onMessageBack reads each JSON message's
 * head info and dispatches by method name to handlers that start downloads or uploads, list
 * current transfers, read or write the network option, or fetch a pre-download URL. Each handler
 * decodes its request with NativeJsonUtils, turns int-list buffers into FileUpDownloadInfo objects
 * through WxTokenService, hands the work to a transfer manager, and answers through the Reply with
 * a JSON-wrapped callback object. For non-VIP users, a batch holding a file of 30 MiB or more
 * opens a dialog, and the reply then waits for the user's choice. The loading dialog field is
 * shared between showJumpLoading and hideJumpLoading.
 */
package com.tencent.flutter_core.service.filemanage;

import BelnoNorFile.CosUploadCfg;
import BelnoNorFile.FileInfo;
import BelnoNorFile.FileUpDownloadInfo;
import BelnoNorFile.ShareRequestItem;

import bratetec.AppContextHolder;

import clouddownload.AutoDetectViewModel;
import clouddownload.TransferItem;

import filecheck.PerReqViewModel;

import transferservice.WxTokenService;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.idlefish.flutterboost.FlutterBoost;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.flutter_core.channel.GlobalChannel;
import com.tencent.flutter_core.json.NativeJsonUtils;
import com.tencent.flutter_core.out.LocalFileInfoFactoryClone;
import com.tencent.flutter_core.service.IBaseService;
import com.tencent.flutter_core.service.ServiceHeadInfo;
import com.tencent.belnonor.common.http.DataBindable;
import com.tencent.belnonor.common.http.HeadBindable;
import com.tencent.belnonor.file.ui.transfercenter.BigFileLimitVipDialog;
import com.tencent.belnonor.file_transfer.data.local.LocalFileInfo;
import com.tencent.belnonor.file_transfer.data.protocol.CloudDownloadManager;
import com.tencent.belnonor.file_transfer.data.protocol.CloudFileConverter;
import com.tencent.belnonor.file_transfer.data.protocol.CloudFileInfo;
import proxy.core.ServiceLocator;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.common.ByteArrayUtils;
import com.tencent.wscl.wslib.platform.StringUtils;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import localupload.FileTransferManager;
import localupload.TransferDbHelper;
import localupload.TransferTask;

import offline.OfflineUploadService;

import utils.CollectionUtil;
import app.util4.MainThread2;
import com.tencent.wscl.wslib.platform.ToastUtil;

import vip.VipManager;

import vipsource.SourceFrom;
import android.widget.Toast;

/**
 * Its only instance state is the loading dialog shown while jumping to the VIP page; all request
 * data lives in locals and in the anonymous callbacks.
 */
public class FileManageService implements IBaseService {

    public static final String TAG = "FileManageService";
    /**
     * Set by showJumpLoading and dismissed by hideJumpLoading; it holds only the most recent
     * dialog, so a second show replaces the reference to the first.
     */
    private LoadingDialog mProgressDialog;

    /**
     * Pushes a string to Flutter through the GlobalChannel singleton; the handlers below do not
     * use it and answer through the per-message Reply instead.
     */
    @Override
    public void send(String str)
    {
        GlobalChannel.getInstance().sendMessage(str);
    }

    @Override
    public void onMessageBack(String msg, BasicMessageChannel.Reply<String> reply)
    {
        // A message whose head info does not parse gets no reply. The same is true of a method
        // name that matches none of the six names below.
        final ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(msg);
        if(headInfo != null)
        {
            Log.i(TAG, "headInfo: " + headInfo.toString());
            String methodName = headInfo.methodName;
            if(methodName.equals("startUploadFileInfos")) {
                handleStartUpload(msg, reply);
            } else if(methodName.equals("startDownloadFileInfos")) {
                handleStartDownload(msg, reply);
            } else if(methodName.equals("updownloadInfos")) {
                handleGetTransferCenterList(headInfo, msg, reply);
            } else if(methodName.equals("getUpDownloadNetworkOption")) {
                handleGetUpDownloadNetwork(headInfo, msg, reply);
            } else if(methodName.equals("setUpDownloadNetworkOption")) {
                handleSetUpDownloadNetwork(headInfo, msg, reply);
            } else if(methodName.equals("getFilePreDownloadUrl")) {
                handleGetDownloadPreUrl(headInfo, msg, reply);
            }
        }
    }

    private void handleStartDownload(String msg, BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleStartDownload json: " +  msg);
        // The request holds one reqBuffer entry per file, each a serialized FileUpDownloadInfo as
        // a list of ints; an empty reqBuffer ends with an empty reply list and nothing started.
        FileManageStartUpDownloadReqInfo info = NativeJsonUtils.fromJson(msg, FileManageStartUpDownloadReqInfo.class);
        List<FileUpDownloadInfo> callBackList = new ArrayList<>();
        List<CloudFileInfo> cloudFileInfos = new ArrayList<>();
        for (List<Integer> transBuffer : info.reqBuffer) {
            FileUpDownloadInfo fileManageUpDownloadInfo = ServiceLocator.getInstance().get(WxTokenService.class).toFileUpDownloadInfo(transBuffer);

            CloudFileInfo cloudFileInfo = new CloudFileInfo(fileManageUpDownloadInfo.fileInfo);
            ShareRequestItem item = new ShareRequestItem();
            item.listType = fileManageUpDownloadInfo.spaceListType;
            item.spaceId = fileManageUpDownloadInfo.spaceId;
            // The space id and list type travel with the CloudFileInfo, so the download is tied to
            // that space.
            cloudFileInfo.shareRequestItem = item;

            // Entries for which shouldSkipDownload returns true are left out of both the download
            // list and the reply, so the reply tells Flutter which files were accepted.
            boolean isEnough = PerReqViewModel.shouldSkipDownload(cloudFileInfo);
            if (!isEnough) {
                callBackList.add(fileManageUpDownloadInfo);
                cloudFileInfos.add(cloudFileInfo);
            }
        }
        Log.i(TAG, "callBackList size : " + callBackList.size());

        // With write-storage permission the files go through AutoDetectViewModel; without it the
        // whole kept list is handed to OfflineUploadService.
        if (PermissionChecker.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // 有管理文件权限
            if (ServiceLocator.getInstance().get(WxTokenService.class).getNetworkOption() == ServiceLocator.getInstance().get(WxTokenService.class).getWifiOnlyOption()
                    && HeadBindable.getNetworkType() != DataBindable.WIFI) {
                // Reached when the stored option equals the Wi-Fi-only value and the current
                // network type is not WIFI. For example, on a mobile network with Wi-Fi-only set,
                // the downloads are queued as waiting instead of started.
                AutoDetectViewModel.getInstance().addWaitingDownloads(cloudFileInfos);
            } else {
                AutoDetectViewModel.getInstance().startDownloads(cloudFileInfos, TransferState.UNKNOWN, false);
            }
        } else {
            // 无管理文件权限
            List<CloudFileInfo> cloudFileList = new ArrayList<>();
            // Copies the kept entries into a new list before handing them over, so the callee gets
            // a list distinct from cloudFileInfos.
            for (int i = 0; i < cloudFileInfos.size(); i++) {
                cloudFileList.add(cloudFileInfos.get(i));
            }
            ServiceLocator.getInstance().get(OfflineUploadService.class).downloadWithoutPermission(cloudFileList);
        }

        List<List<Integer>> callbackBufferList = new ArrayList<>();
        for (FileUpDownloadInfo info1 : callBackList) {
            // Each kept info is encoded as UTF-8 bytes and then as an int list, the same shape as
            // the request buffers.
            List<Integer> buffer = ByteArrayUtils.toIntList(info1.toByteArray("UTF-8"));
            callbackBufferList.add(buffer);
        }

        DownloadUpCallBackMethod callBackMethod = new DownloadUpCallBackMethod(info.headInfo, new FileManageUpDownloadInfosRespInfo(callbackBufferList));

        // JSONUtil.wrap returns Object, and it returns a String argument unchanged, which makes
        // the cast hold.
        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(callBackMethod));
        Log.i(TAG, "handleStartDownload encodeJson: " + encodeJson);

        reply.reply(encodeJson);
    }

    /**
     * Picks a path by cosPath: files with one are moved into a share space on the server, and
     * files without one are uploaded from the device. Both paths apply the same big-file rule for
     * non-VIP users.
     */
    private void handleStartUpload(String msg, BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleStartUpload json: " +  msg);
        final FileManageStartUpDownloadReqInfo info = NativeJsonUtils.fromJson(msg, FileManageStartUpDownloadReqInfo.class);
        final List<FileUpDownloadInfo> callBackList = new ArrayList<>();
        ArrayList<FileInfo> moveFileInfos = new ArrayList<>();
        boolean isPrivate = true;
        ShareRequestItem item = new ShareRequestItem();
        final List<LocalFileInfo> localFileInfos = new ArrayList<>();
        String cloudDir = "";
        // item, cloudDir and isPrivate are overwritten on every pass, so after the loop they hold
        // the last entry's values only; callBackList, moveFileInfos and localFileInfos keep every
        // entry.
        for (List<Integer> transBuffer : info.reqBuffer) {
            FileUpDownloadInfo fileManageUpDownloadInfo = ServiceLocator.getInstance().get(WxTokenService.class).toFileUpDownloadInfo(transBuffer);

            LocalFileInfo localFileInfo = LocalFileInfoFactoryClone.getWithFileInfo(fileManageUpDownloadInfo.fileInfo);
            item = new ShareRequestItem();
            item.listType = fileManageUpDownloadInfo.spaceListType;
            item.spaceId = fileManageUpDownloadInfo.spaceId;
            localFileInfo.shareRequestItem = item;
            moveFileInfos.add(fileManageUpDownloadInfo.fileInfo);
            cloudDir = fileManageUpDownloadInfo.fileInfo.prefix;
            localFileInfos.add(localFileInfo);

            callBackList.add(fileManageUpDownloadInfo);
            // An empty cosPath on the last entry selects the local-upload branch below; a
            // non-empty one sends the whole batch down the move-to-share branch.
            isPrivate = StringUtils.isEmpty(fileManageUpDownloadInfo.fileInfo.cosPath);
        }

        int handleRet = 0; // 0-直接操作；1-需要等待用户操作，不直接操作
        // Copied into an effectively final local so the anonymous listener can capture it, since
        // item itself is reassigned in the loop.
        ShareRequestItem finalItem = item;
        if (!isPrivate) {
            // 判断大文件限制
            boolean isJustBigFile = true;
            int bigFileCount = 0;
            for (FileInfo info1 : moveFileInfos) {
                // A file counts as big at 30 * 1024 * 1024 = 31,457,280 bytes or more.
                // isJustBigFile stays true only when every file is big; for example, sizes of 10
                // MB and 40 MB give bigFileCount 1 and isJustBigFile false.
                if (info1.fileSize < (long) (30 * 1024 * 1024)) isJustBigFile = false;
                else bigFileCount++;
            }
            // VIP users move at once, and so do batches without a big file, including an empty
            // batch. Otherwise the dialog decides what happens.
            if (VipManager.isVip() || bigFileCount <= 0) {
                moveToShareSpace(moveFileInfos, finalItem);
            } else {
                handleRet = 1;
                showBigFileLimitVipDialog(isJustBigFile, bigFileCount, new  OnVipDialogClickListener() {

                    @Override
                    public void onClickIngoreBigFileBackup() {
                        // Only files under the limit are moved. If none remain, a toast is shown
                        // and the method returns without ever replying to Flutter.
                        ArrayList<FileInfo> smallFiles = new ArrayList<>();
                        for (FileInfo info1 : moveFileInfos) {
                            if (info1.fileSize < (long) (30 * 1024 * 1024)) {
                                smallFiles.add(info1);
                            }
                        }
                        if (CollectionUtil.isEmpty(smallFiles)) {
                            ToastUtil.showToast(AppContextHolder.context.getString(com.tencent.belnonor.R.string.no_small_file_to_move), Toast.LENGTH_SHORT);
                            return;
                        }
                        moveToShareSpace(smallFiles, finalItem);
                        // The reply still lists every requested entry from callBackList, including
                        // the big files that were skipped.
                        handleStartUploadReply(callBackList, info, reply);
                    }

                });
            }
        } else {
            // 判断大文件限制
            boolean isJustBigFile = true;
            int bigFileCount = 0;
            for (LocalFileInfo info1 : localFileInfos) {
                // The local path measures LocalFileInfo.size against the same 30 MiB limit used
                // for FileInfo.fileSize above.
                if (info1.size < (long) (30 * 1024 * 1024)) isJustBigFile = false;
                else bigFileCount++;
            }

            // With the Wi-Fi-only option and no Wi-Fi, uploads are queued as waiting; otherwise
            // they start at once in the else branch.
            if (ServiceLocator.getInstance().get(WxTokenService.class).getNetworkOption() == ServiceLocator.getInstance().get(WxTokenService.class).getWifiOnlyOption()
                    && HeadBindable.getNetworkType() != DataBindable.WIFI) {
                if (VipManager.isVip() || bigFileCount <= 0) {
                    FileTransferManager.getInstance().addWaitingUploads(localFileInfos, cloudDir);
                } else {
                    handleRet = 1;
                    // A separate effectively final copy is needed because cloudDir is reassigned
                    // in the loop; it holds the last entry's prefix.
                    String finalCloudDir1 = cloudDir;
                    showBigFileLimitVipDialog(isJustBigFile, bigFileCount, new  OnVipDialogClickListener() {

                        @Override
                        public void onClickIngoreBigFileBackup() {
                            ArrayList<LocalFileInfo> smallFiles = new ArrayList<>();
                            for (LocalFileInfo info1 : localFileInfos) {
                                if (info1.size < (long) (30 * 1024 * 1024)) {
                                    smallFiles.add(info1);
                                }
                            }
                            if (CollectionUtil.isEmpty(smallFiles)) {
                                ToastUtil.showToast(AppContextHolder.context.getString(com.tencent.belnonor.file.R.string.no_small_file_to_upload), Toast.LENGTH_SHORT);
                                return;
                            }
                            // Queues only the small files, still as waiting uploads, into the same
                            // cloud directory.
                            FileTransferManager.getInstance().addWaitingUploads(smallFiles, finalCloudDir1);
                            handleStartUploadReply(callBackList, info, reply);
                        }

                    });
                }


            } else {
                if (VipManager.isVip() || bigFileCount <= 0) {
                    FileTransferManager.getInstance().startUploads(localFileInfos, cloudDir, TransferState.UNKNOWN, false);
                } else {
                    handleRet = 1;
                    String finalCloudDir = cloudDir;
                    showBigFileLimitVipDialog(isJustBigFile, bigFileCount, new  OnVipDialogClickListener() {

                        @Override
                        public void onClickIngoreBigFileBackup() {
                            ArrayList<LocalFileInfo> smallFiles = new ArrayList<>();
                            for (LocalFileInfo info1 : localFileInfos) {
                                if (info1.size < (long) (30 * 1024 * 1024)) {
                                    smallFiles.add(info1);
                                }
                            }
                            if (CollectionUtil.isEmpty(smallFiles)) {
                                ToastUtil.showToast(AppContextHolder.context.getString(com.tencent.belnonor.file.R.string.no_small_file_to_upload), Toast.LENGTH_SHORT);
                                return;
                            }
                            // Starts only the small files, with the same state and flag the direct
                            // path passes to startUploads.
                            FileTransferManager.getInstance().startUploads(smallFiles, finalCloudDir, TransferState.UNKNOWN, false);
                            handleStartUploadReply(callBackList, info, reply);
                        }

                    });
                }
            }

        }
        // Sent here only when no dialog was shown. Otherwise the dialog callback sends it, or
        // nothing is sent if the user never takes the ignore action or no small file remains.
        if (handleRet == 0) handleStartUploadReply(callBackList, info, reply);
    }

    /**
     * Sends the server move request and then, without waiting for its result, stores one
     * TransferTask per file in the transfer database. startMove drops repeated uniqueIDs, but this
     * loop stores a task for every entry it is given.
     */
    private void moveToShareSpace(ArrayList<FileInfo> moveFileInfos, ShareRequestItem item) {
        FileMoveToShareProtocol.startMove(moveFileInfos, item);

        for (FileInfo info : moveFileInfos) {
            TransferTask task = CloudFileConverter.toTransferTask(info, item);
            TransferDbHelper.addTask(FileTransferManager.getInstance().getDatabase(), task);
        }
    }

    /**
     * Serializes every entry in callBackList to an int list and replies once; this is shared by
     * the direct path and all three dialog callbacks.
     */
    private void handleStartUploadReply(List<FileUpDownloadInfo> callBackList, FileManageStartUpDownloadReqInfo info, BasicMessageChannel.Reply<String> reply) {
        List<List<Integer>> callbackBufferList = new ArrayList<>();
        for (FileUpDownloadInfo info1 : callBackList) {
            List<Integer> buffer = ByteArrayUtils.toIntList(info1.toByteArray("UTF-8"));
            callbackBufferList.add(buffer);
        }
        DownloadUpCallBackMethod callBackMethod = new DownloadUpCallBackMethod(info.headInfo, new FileManageUpDownloadInfosRespInfo(callbackBufferList));

        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(callBackMethod));
        reply.reply(encodeJson);
    }

    /**
     * Builds the dialog on FlutterBoost's current activity. The jump-to-VIP actions show and hide
     * the loading dialog, and the ignore action forwards to the caller's listener when one was
     * given.
     */
    private void showBigFileLimitVipDialog(boolean isJustBigFile, int bigFileCount, OnVipDialogClickListener listener) {
        BigFileLimitVipDialog dialog = new BigFileLimitVipDialog(FlutterBoost.instance().currentActivity(), new BigFileLimitVipDialog.ActionListener() {

            @Override
            public void onClickJumpToVip() {
                showJumpLoading(FlutterBoost.instance().currentActivity());
            }

            @Override
            public void onClickJumpToVipFinish() {
                hideJumpLoading();
            }

            @Override
            public void onClickIngoreBigFileBackup() {
                if (listener != null) listener.onClickIngoreBigFileBackup();
            }

        }, isJustBigFile, bigFileCount);
        // Tags the dialog with the big-file file-manage source, which the dialog carries with it.
        dialog.setSourceFrom(SourceFrom.BIG_FILE_FILE_MANAGE);
        dialog.show();
    }

    private void showJumpLoading(Context context) {
        // The context is cast to Activity both here and below, so the caller must pass an
        // Activity.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, ((Activity) context).getClass());
        builder.setMessage(context.getString(com.tencent.belnonor.file.R.string.jump_to_vip_loading)).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

        });
        mProgressDialog = (LoadingDialog) builder.create(3);
        // The dialog is shown only while the activity is not finishing, yet mProgressDialog keeps
        // the reference either way.
        if (!((Activity) context).isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Dismisses on the main thread after 1000 ms. The null and isShowing checks make it do nothing
     * when no dialog was created, when it was never shown, or when it is already closed.
     */
    public void hideJumpLoading() {
        MainThread2.runOnMainThreadDelayed(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

        }, 1000L);
    }

    /**
     * Lets each upload branch supply its own small-files action to showBigFileLimitVipDialog.
     */
    private interface OnVipDialogClickListener {
        void onClickIngoreBigFileBackup();
    }

    /**
     * Replies with every current upload and download task, each serialized to an int list; with no
     * tasks the respBuffer is empty.
     */
    private void handleGetTransferCenterList(ServiceHeadInfo headInfo, String msg, BasicMessageChannel.Reply<String> reply) {
        List<List<Integer>> callbackBufferList = new ArrayList<>();
        List<FileUpDownloadInfo> transList = getTransferList();
        if (transList.size() > 0) {
            for (FileUpDownloadInfo tran : transList) {
                List<Integer> buffer = ByteArrayUtils.toIntList(tran.toByteArray("UTF-8"));
                callbackBufferList.add(buffer);
            }
        }
        DownloadUpCallBackMethod callBackMethod = new DownloadUpCallBackMethod(headInfo, new FileManageUpDownloadInfosRespInfo(callbackBufferList));
        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(callBackMethod));
        reply.reply(encodeJson);
    }

    /**
     * Merges upload tasks from FileTransferManager and download items from AutoDetectViewModel
     * into one list, uploads first. infoType is 1 for upload entries and 2 for download entries,
     * and status comes from getState.
     */
    public List<FileUpDownloadInfo> getTransferList() {
        List<TransferTask> transferAllData = FileTransferManager.getInstance().getUploadTasks();
        List<TransferItem> transferAllData2 = AutoDetectViewModel.getInstance().getDownloadItems();
        List<FileUpDownloadInfo> fileUpDownloadInfoList = new ArrayList<>();
        if (!CollectionUtil.isEmpty(transferAllData)) {
            for (TransferTask data : transferAllData) {
                FileUpDownloadInfo fileUpDownloadInfo = new FileUpDownloadInfo();
                fileUpDownloadInfo.fileInfo = CloudFileConverter.toFileInfo(data);
                // dest is 1 when the task carries a ShareRequestItem, whose space id and list type
                // are copied over, and 0 otherwise.
                if (data.localFileInfo.shareRequestItem != null) {
                    fileUpDownloadInfo.spaceId = data.localFileInfo.shareRequestItem.spaceId;
                    fileUpDownloadInfo.spaceListType = data.localFileInfo.shareRequestItem.listType;
                    fileUpDownloadInfo.dest = 1;
                } else {
                    fileUpDownloadInfo.dest = 0;
                }
                fileUpDownloadInfo.infoType = 1;
                fileUpDownloadInfo.status = getState(data.state);
                fileUpDownloadInfoList.add(fileUpDownloadInfo);
            }
        }

        if (!CollectionUtil.isEmpty(transferAllData2)) {
            for(TransferItem data2 : transferAllData2) {
                FileUpDownloadInfo fileUpDownloadInfo = new FileUpDownloadInfo();
                // A download item without cloudFileInfo is still added, but this code sets none of
                // its fileInfo, space fields or dest.
                if (data2.cloudFileInfo != null) {
                    fileUpDownloadInfo.fileInfo = data2.cloudFileInfo.toFileInfo();
                    if (data2.cloudFileInfo.shareRequestItem != null) {
                        fileUpDownloadInfo.spaceId = data2.cloudFileInfo.shareRequestItem.spaceId;
                        fileUpDownloadInfo.spaceListType = data2.cloudFileInfo.shareRequestItem.listType;
                        fileUpDownloadInfo.dest = 1;
                    } else {
                        fileUpDownloadInfo.dest = 0;
                    }
                }
                fileUpDownloadInfo.infoType = 2;
                fileUpDownloadInfo.status = getState(data2.state);
                fileUpDownloadInfoList.add(fileUpDownloadInfo);
            }
        }
        return fileUpDownloadInfoList;
    }

    private void handleGetUpDownloadNetwork(ServiceHeadInfo headInfo, String msg, BasicMessageChannel.Reply<String> reply) {
        FileManageGetUpDownloadNetworkOptionReqInfo info = NativeJsonUtils.fromJson(msg, FileManageGetUpDownloadNetworkOptionReqInfo.class);
        int option;
        // A source equal to WxTokenService's main source reads the main-source option; any other
        // source reads the general option.
        if (info.source == ServiceLocator.getInstance().get(WxTokenService.class).getMainSource()) {
            option = ServiceLocator.getInstance().get(WxTokenService.class).getMainSourceNetworkOption();
        } else {
            option = ServiceLocator.getInstance().get(WxTokenService.class).getNetworkOption();
        }
        GetNetWorkOptionCallBackMethod callBackMethod = new GetNetWorkOptionCallBackMethod(headInfo, new FileManageGetUpDownloadNetworkOptionRespInfo(option));
        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(callBackMethod));
        Log.i(TAG, "handleGetUpDownloadNetwork encodeJson: " + encodeJson);
        reply.reply(encodeJson);
    }

    private void handleSetUpDownloadNetwork(ServiceHeadInfo headInfo, String msg, BasicMessageChannel.Reply<String> reply) {
        FileManageSetUpDownloadNetworkOptionReqInfo info = NativeJsonUtils.fromJson(msg, FileManageSetUpDownloadNetworkOptionReqInfo.class);
        // The same source test as the getter decides which option is written, so a get and a set
        // with the same source touch the same value.
        if (info.source == ServiceLocator.getInstance().get(WxTokenService.class).getMainSource()) {
            ServiceLocator.getInstance().get(WxTokenService.class).setMainSourceNetworkOption(info.option);
        } else {
            ServiceLocator.getInstance().get(WxTokenService.class).setNetworkOption(info.option);
        }
        // Replies with success set to true whichever setter ran, since neither setter's outcome is
        // checked here.
        SetNetWorkOptionCallBackMethod callBackMethod = new SetNetWorkOptionCallBackMethod(headInfo, new FileManageSetUpDownloadNetworkOptionRespInfo(true));
        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(callBackMethod));
        Log.i(TAG, "handleSetUpDownloadNetwork encodeJson: " + encodeJson);
        reply.reply(encodeJson);
    }

    private void handleGetDownloadPreUrl(ServiceHeadInfo headInfo, String msg, BasicMessageChannel.Reply<String> reply) {
        FileManageGetPreDownloadUrlReqInfo info = NativeJsonUtils.fromJson(msg, FileManageGetPreDownloadUrlReqInfo.class);
        // Converts the buffer to a CosUploadCfg and asks CloudDownloadManager for a URL. The reply
        // is sent only from the callback: success with the URL, or failure with an empty string.
        CosUploadCfg cosUploadCfg = ServiceLocator.getInstance().get(WxTokenService.class).toCosUploadCfg(info.buffer);
        CloudDownloadManager.getInstance().getPreDownloadUrl(FlutterBoost.instance().currentActivity(), cosUploadCfg, new CloudDownloadManager.DownloadCallback() {
            @Override
            public void onSuccess(String downloadUrl) {
                replyJsonDownloadPreUrl(headInfo, true, downloadUrl, reply);
            }

            public void onFail(int error) {
                replyJsonDownloadPreUrl(headInfo, false, "", reply);
            }
        });
    }

    private void replyJsonDownloadPreUrl(ServiceHeadInfo headInfo, boolean isSuccess, String downloadUrl, BasicMessageChannel.Reply<String> reply) {
        // Builds and sends the reply on the main thread through MainThread2.post, whichever thread
        // the download callback ran on.
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                FileManageGetPreDownloadUrlRespInfo fileManageGetPreDownloadUrlRespInfo = new FileManageGetPreDownloadUrlRespInfo(isSuccess, downloadUrl);
                GetPreDownloadUrlCallBackMethod callBackMethod = new GetPreDownloadUrlCallBackMethod(headInfo, fileManageGetPreDownloadUrlRespInfo);
                String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(callBackMethod));
                Log.i(TAG, "handleGetDownloadPreUrl encodeJson: " + encodeJson);
                reply.reply(encodeJson);
            }
        });
    }

    /**
     * Maps TransferState to the int codes sent to Flutter: WAITING and RESUMED_WAITING give 0,
     * IN_PROGRESS 1, PAUSED 2, COMPLETED 3 and FAILED 4. Any other state, such as UNKNOWN, also
     * gives 0.
     */
    private int getState(TransferState state) {
        int result = 0;
        if (state == TransferState.IN_PROGRESS) {
            result =  1;
        } else if (state == TransferState.WAITING || state == TransferState.RESUMED_WAITING) {
            result =  0;
        } else if (state == TransferState.FAILED) {
            result =  4;
        } else if (state == TransferState.PAUSED) {
            result =  2;
        } else if (state == TransferState.COMPLETED) {
            result =  3;
        }
        return result;
    }
}
