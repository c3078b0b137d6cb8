/*
 * Sends cloud-file requests through the shark network manager and turns each reply into a callback
 * and usage counters; the operations are upload preparation, upload result query, batch delete and
 * paged file listing. Each operation builds a request object stamped with the account header and
 * sends it under a command id. Its response callback requires the reply command to be that id plus
 * 10000, a zero retCode and a non-null response of the expected type before it reads the reply's
 * own status code. Listing runs page requests into one shared FileOperateMerge. When listing is
 * done, files that need refreshing may be sent through updateData, which marks the merge as
 * merging and lists again, and the merged files and folders then go to the caller.
 */
package com.tencent.protocol;

import android.util.Log;

import account.AccountApiProvider;
import cache.FileCacheManager;
import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import uniqueid.DownloadNotifier;
import app.cloud.model.BatchRequest;
import app.cloud.model.DownloadRequest;
import app.cloud.model.ErrorCode;
import app.cloud.model.FeedPage;
import app.cloud.model.FileExtra;
import app.cloud.model.FlaggedReply;
import app.cloud.model.IntIntLongRecord;
import app.cloud.model.ItemInfo;
import app.cloud.model.LargeRecord;
import app.cloud.model.ListResponse;
import app.cloud.model.TimestampedRecord;
import app.cloud.model.UpdateDataItem;
import app.cloud.model.UpdateDataReq;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.util4.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;

class LocalAppManager {
    /**
     * Static, so it is shared by every instance; it is set to wall-clock milliseconds on each page
     * request and read only to log the elapsed time before a follow-up page request.
     */
    private static long lastListTime;

    /**
     * 组装更新数据请求
     */
    private UpdateDataReq buildUpdateDataReq(ArrayList<CloudFileInfo> fileInfoList, ArrayList<CloudFileInfo> cloudFileInfoList) {
        // Builds one UpdateDataItem per entry of fileInfoList, so an empty list gives a request
        // whose items list is empty. The share item has its author cleared to an empty string. The
        // local item gets a tag built from its title and id as its author.
        UpdateDataReq updateDataReq = new UpdateDataReq();
        updateDataReq.uin = AccountApiProvider.getAccount().getUin();
        updateDataReq.items = new ArrayList<>();
        for (CloudFileInfo fileInfo : fileInfoList) {
            UpdateDataItem updateDataItem = new UpdateDataItem();
            ItemInfo shareItem = fileInfo.toShareItem();
            shareItem.author = "";
            // Calls toShareItem a second time to get the item that will carry local data.
            ItemInfo localItem = fileInfo.toShareItem();
            if (fileInfo.shareRequestItem == null) {
                // Only files without a shareRequestItem have their local item filled from
                // cloudFileInfoList.
                FileCacheManager.applyLocalInfo(localItem, cloudFileInfoList);
            }
            // Must run after applyLocalInfo, because the tag is built from the local item's title
            // and id, which that call may have set.
            localItem.author = DownloadNotifier.getInstance().buildTag(localItem.title, localItem.id);
            updateDataItem.shareItem = shareItem;
            updateDataItem.localItem = localItem;
            updateDataReq.items.add(updateDataItem);
        }
        return updateDataReq;
    }
    
    /**
     * 上传准备
     *
     * @param fileInfoCallback      结果回调
     */
    public void uploadPrepare(int video, ItemInfo compressedShareStruct, FileExtra cacheFile, FileInfoCallback fileInfoCallback) {
        Log.i("TTTTT", "uploadPrepare " + compressedShareStruct.url + ", " + compressedShareStruct.id + ", "
                + compressedShareStruct.subtitle + ", " + compressedShareStruct.duration + ", "
                + compressedShareStruct.title + ", " + compressedShareStruct.author);
        // Command 7184 is sent with an empty FlaggedReply as the response template; the callback
        // accepts only reply command 17184.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7184, buildUploadPrepareReq(video, compressedShareStruct, cacheFile), new FlaggedReply(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retCode, int ver, PrileLia resp) {
                Log.i("FileOperateProtocol", "uploadPrepare retCode " + retCode);
                // The checks run in order (command, transport retCode, null, type), and the first
                // that fails picks the message. onUploadPrepareFail reports it under counter 36118
                // and passes it to the callback.
                if (cmd != 17184) {
                    onUploadPrepareFail("FILE_UPLOAD_PREPARE");
                } else if (retCode != 0) {
                    onUploadPrepareFail("ERR_NONE");
                } else if (resp == null) {
                    onUploadPrepareFail("null");
                } else if (!(resp instanceof FlaggedReply)) {
                    onUploadPrepareFail("instanceof");
                } else {
                    FlaggedReply reply = (FlaggedReply) resp;
                    Log.i("FileOperateProtocol", "PREPARE RET_CODE: " + reply.code);
                    // Codes not listed here are reported to the callback as a failure.
                    switch (reply.code) {
                        // Each known error code first reports its own counter (36133 to 36136) and
                        // then the general failure counter; for example, reply.code -3 reports
                        // 36135, then 36118 with "_RT_NOT_ENOUGH_SPACE".
                        case -4:
                            SoftUseUploadController.reportCount(36133, false);
                            onUploadPrepareFail("_RT_CLOUD_FILE_EXIST");
                            break;
                        case -1:
                            SoftUseUploadController.reportCount(36136, false);
                            onUploadPrepareFail("_RT_SYSTEM_ERROR");
                            break;
                        case -3:
                            SoftUseUploadController.reportCount(36135, false);
                            onUploadPrepareFail("_RT_NOT_ENOUGH_SPACE");
                            break;
                        case -2:
                            SoftUseUploadController.reportCount(36134, false);
                            onUploadPrepareFail("_RT_LOGIN_EXPIRE");
                            break;
                        case 0:
                            // Only status 0 succeeds, handing the reply's DownloadRequest and flag
                            // to the caller.
                            onUploadPrepareSuccess(reply.item, reply.flagged);
                            break;
                        default:
                            onUploadPrepareFail("_Other_Error");
                            break;
                    }
                }
            }

            // A null fileInfoCallback is allowed; the failure is still counted and logged.
            private void onUploadPrepareFail(String errmsg) {
                SoftUseUploadController.reportCountWithParam(36118, errmsg, false);
                Log.i("FileOperateProtocol", "uploadPrepare onFail " + errmsg);
                if (fileInfoCallback != null) {
                    fileInfoCallback.onFail(errmsg);
                }
            }

            private void onUploadPrepareSuccess(DownloadRequest item, boolean flagged) {
                // Success is counted under 36117 before the callback runs.
                SoftUseUploadController.reportCount(36117, false);
                Log.i("TTTT", "uploadPrepare onSuccess " + flagged + ", "
                        + item.bucket + ", " + item.cosPath + ", " + item.region + ", "
                        + item.startTime + ", " + item.expiredTime);
                if (fileInfoCallback != null) {
                    fileInfoCallback.onSuccess(item, flagged);
                }
            }
        });
    }

    /**
     * Request Build
     */
    private ListResponse buildUploadPrepareReq(int type, ItemInfo curFileInfo, FileExtra cacheFile) {
        // Maps the arguments onto the ListResponse fields, with the upload type stored in limit
        // and the FileExtra in context.
        ListResponse req = new ListResponse();
        req.header = AccountApiProvider.getAccount().toProto();
        req.item = curFileInfo;
        req.context = cacheFile;
        req.limit = type;
        return req;
    }

    /**
     * 查询上传结果
     */
    public void getUploadResult(final int mod, ItemInfo shareKey, ItemInfo shareVal, FileExtra progress, final IdCallback idCallback) {
        Log.i("TTTT", "getUploadResult " + shareKey.url + ", " + shareKey.id + ", "
                + shareKey.subtitle + ", " + shareKey.duration + ", "
                + shareKey.title + ", " + shareKey.author);
        // Command 7185 is sent with an IntIntLongRecord template; only reply command 17185 is
        // accepted.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7185, buildGetUploadResultReq(mod, shareKey, shareVal, progress), new IntIntLongRecord(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retCode, int ver, PrileLia resp) {
                Log.i("FileOperateProtocol", "getUploadResult retCode " + retCode);
                if (cmd != 17185) {
                    onUploadResultFail("cmdId error");
                } else if (retCode != 0) {
                    onUploadResultFail("retCode != ESharkCode.ERR_NONE");
                } else if (resp == null) {
                    onUploadResultFail("resp == null");
                } else if (!(resp instanceof IntIntLongRecord)) {
                    onUploadResultFail("resp not GetUploadResultResp");
                } else {
                    IntIntLongRecord result = (IntIntLongRecord) resp;
                    Log.i("FileOperateProtocol", "RESULT RET_CODE: " + result.startX);
                    // startX holds the server status. With status 0, startY tells whether the
                    // upload is done: -1 means not finished and is reported as the failure
                    // "_S_NotFinish", and 0 means finished.
                    switch (result.startX) {
                        case 0:
                            if (result.startY == -1) {
                                onUploadResultFail("_S_NotFinish");
                            } else if (result.startY == 0) {
                                // The value delivered as the result is taken from the record's
                                // timestamp field. For example, startX 0, startY 0 and timestamp
                                // 2048 give idCallback.onSuccess(2048).
                                onUploadResultSize(result.timestamp);
                            }
                            break;
                        case -1:
                            // Known error statuses report their own counter (36137 to 36140)
                            // before the general failure counter 36116.
                            SoftUseUploadController.reportCount(36137, false);
                            onUploadResultFail("_RT_SYSTEM_ERROR");
                            break;
                        case -5:
                            SoftUseUploadController.reportCount(36140, false);
                            onUploadResultFail("_RT_LOCKED");
                            break;
                        case -3:
                            SoftUseUploadController.reportCount(36139, false);
                            onUploadResultFail("_RT_NOT_ENOUGH_SPACE");
                            break;
                        case -2:
                            SoftUseUploadController.reportCount(36138, false);
                            onUploadResultFail("_RT_LOGIN_EXPIRE");
                            break;
                        default:
                            onUploadResultFail("_Other_Error");
                            break;
                    }
                }
            }

            // Counts success under 36115 and skips the callback when idCallback is null.
            private void onUploadResultSize(long size) {
                SoftUseUploadController.reportCount(36115, false);
                if (idCallback != null) {
                    idCallback.onSuccess(size);
                }
            }

            private void onUploadResultFail(String retmsg) {
                SoftUseUploadController.reportCountWithParam(36116, retmsg, false);
                if (idCallback != null) {
                    idCallback.onFail(retmsg);
                }
            }
        });
    }

    /**
     * Request Build
     */
    private static LargeRecord buildGetUploadResultReq(int mod, ItemInfo shareKey, ItemInfo shareVal, FileExtra progress) {
        // active records whether a second item was supplied. When shareVal is null, right is not
        // assigned and active is false.
        LargeRecord req = new LargeRecord();
        req.header = AccountApiProvider.getAccount().toProto();
        req.left = shareKey;
        req.level = mod;
        req.detail = progress;
        if (shareVal != null) {
            req.right = shareVal;
            req.active = true;
        } else {
            req.active = false;
        }
        return req;
    }

    /**
     * 删一批文件
     *
     * @param opListType 要删除的文件列表类型
     * @param fileInfo   要删除的文件列表
     * @param resultCb   删除结果回调
     */
    void delFile(final int opListType, final ArrayList<ItemInfo> fileInfo, final ResultCallback resultCb) {
        // fileInfo is iterated here before the request is built, so it must be non-null.
        for (ItemInfo item : fileInfo) {
            Log.i("FileOperateProtocol", "delFile " + item.url + ", " + item.id+", "
                    + item.subtitle + ", " + item.duration + ", "
                    + item.title + ", " + item.author + ",oplisttype:" + opListType);
        }
        // Command 7187 is sent with an ErrorCode template; only reply command 17187 is accepted.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7187, buildDelFileReq(opListType, fileInfo), new ErrorCode(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retCode, int ver, PrileLia resp) {
                Log.i("FileOperateProtocol", "delFile retCode " + retCode);
                if (cmd != 17187) {
                    onDelFileFail("cmdId != DEL_FILE + RESP");
                } else if (retCode != 0) {
                    onDelFileFail("retCode != ESharkCode.ERR_NONE");
                } else if (resp == null) {
                    onDelFileFail("resp == null");
                } else if (!(resp instanceof ErrorCode)) {
                    onDelFileFail("!(resp instanceof DelFileResp)");
                } else {
                    ErrorCode result = (ErrorCode) resp;
                    // Status 0 counts success under 36119. Statuses -1, -3 and -2 map to failure
                    // messages, which are counted under 36120.
                    switch (result.code) {
                        case 0:
                            onDelFileSuccess();
                            break;
                        case -1:
                            onDelFileFail("RT_SYSTEM_ERROR");
                            break;
                        case -3:
                            onDelFileFail("RT_NOT_ENOUGH_SPACE");
                            break;
                        case -2:
                            onDelFileFail("RT_LOGIN_EXPIRE");
                            break;
                    }
                }
            }

            void onDelFileSuccess() {
                SoftUseUploadController.reportCount(36119, false);
                if (resultCb != null) {
                    resultCb.onSuccess();
                }
            }

            void onDelFileFail(String errmsg) {
                SoftUseUploadController.reportCountWithParam(36120, errmsg, false);
                if (resultCb != null) {
                    resultCb.onFail(errmsg);
                }
            }
        });
    }

    /**
     * Request Build
     */
    private BatchRequest buildDelFileReq(int opListType, ArrayList<ItemInfo> fileInfos) {
        BatchRequest req = new BatchRequest();
        // Assigns the caller's list reference to the request; the type of list to delete from goes
        // in count.
        req.items = fileInfos;
        req.header = AccountApiProvider.getAccount().toProto();
        req.count = opListType;
        return req;
    }

    /**
     * 上报需要刷新的文件信息，成功后重新拉取文件列表
     *
     * @param listFilesCb  结果回调
     */
    private void updateData(ArrayList<CloudFileInfo> fileInfoList, ArrayList<CloudFileInfo> fileInfoReal,
                            final long start, final FileOperateMerge fileOperateMerge, final ListFilesCallback listFilesCb) {
        // Command 7210 carries the files that need refreshing together with the merged file list,
        // which becomes the lookup list in buildUpdateDataReq. listFilesCb is called without a
        // null check here.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7210, buildUpdateDataReq(fileInfoList, fileInfoReal), new ErrorCode(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retCode, int ver, PrileLia resp) {
                // On a wrong command, a nonzero retCode or a missing or mistyped response,
                // listFilesCb is told of the failure.
                if (cmd != 17210) {
                    listFilesCb.onFail("cmdId != UPDATE_DATA + RESP");
                } else if (retCode != 0) {
                    listFilesCb.onFail("retCode " + retCode);
                } else if (resp == null) {
                    listFilesCb.onFail("resp == null");
                } else if (!(resp instanceof ErrorCode)) {
                    listFilesCb.onFail("!(resp instanceof ErrorCode)");
                } else {
                    // On status 0, merging is set before listing again from type 0. This makes the
                    // next notifyFileListResult answer through onSuccess instead of sending
                    // another update, so updateData runs at most once per merge object.
                    if (((ErrorCode) resp).code == 0) {
                        Log.i("FileOperateProtocol", "updateData Success: ");
                        fileOperateMerge.setMerging(true);
                        requestFileListPage(0, start, fileOperateMerge,
                                listFilesCb);
                    } else {
                        listFilesCb.onFail("retCode " + retCode);
                    }
                }
            }
        });
    }

    /**
     * @param opListType  要查询的文件列表
     * @param fileInfoCb  结果回调
     */
    public void getFileListPage2(final int opListType, final ListFilesCallback fileInfoCb) {
        // Starts at offset 0 with a fresh FileOperateMerge, so separate calls never share
        // accumulated pages.
        requestFileListPage(opListType, 0, new FileOperateMerge(), fileInfoCb);
    }
    private void requestFileListPage(final int opListType, final long start, final FileOperateMerge oldOut, final ListFilesCallback listFilesCb) {
        FileLog.logInfo("cloudfile", "getFileListPage()");
        // Records the request time so a later page request can log how long ago the previous one
        // started.
        lastListTime = System.currentTimeMillis();
        // Command 7186 is sent with a FeedPage template; only reply command 17186 is accepted.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7186, buildGetFileListPageReq(opListType, start), new FeedPage(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retCode, int ver, PrileLia resp) {
                Log.i("cloudfile", "getFileListPage:retCode: " + retCode);
                if (cmd != 17186) {
                    onFileListPageFail("cmdId != GET_FILE_LIST_PAGE + RESP:"+cmd);
                } else if (retCode != 0) {
                    onFileListPageFail("retCode != ESharkCode.ERR_NONE");
                } else if (resp == null) {
                    onFileListPageFail("resp == null");
                } else if (!(resp instanceof FeedPage)) {
                    onFileListPageFail("!(resp instanceof GetFileListPageResp)");
                } else {
                    FeedPage result = (FeedPage) resp;
                    // In this reply, offset holds the status: 0 hands the page to
                    // handleFileListPage, and -1, -3 and -2 become named failures.
                    switch (result.offset) {
                        case 0:
                            handleFileListPage(opListType,result, listFilesCb);
                            break;
                        case -1:
                            onFileListPageFail("_RT_SYSTEM_ERROR");
                            break;
                        case -3:
                            onFileListPageFail("_RT_NOT_ENOUGH_SPACE");
                            break;
                        case -2:
                            onFileListPageFail("_RT_LOGIN_EXPIRE");
                            break;
                    }
                }
            }

            // Every failure is counted under 36122, but it is logged only when a callback is
            // present.
            private void onFileListPageFail(String errMsg) {
                SoftUseUploadController.reportCountWithParam(36122, errMsg, false);
                if (listFilesCb != null) {
                    Log.i("FileOperateProtocol", "onFail: " + errMsg);
                    listFilesCb.onFail(errMsg);
                }
            }

            private void handleFileListPage(int opListType, FeedPage resp, ListFilesCallback listFilesCb) {
                // Each successful page is counted under 36121.
                SoftUseUploadController.reportCount(36121, false);
                // A null or empty page is counted under 36123 and ends the listing with start 0,
                // delivering whatever the merge object has gathered so far.
                if (resp.items == null || resp.items.isEmpty()) {
                    Log.i("FileOperateProtocol", "onFail resp.oplist empty: ");
                    SoftUseUploadController.reportCount(36123, false);
                    notifyFileListResult(opListType, 0L, resp.maxTime, resp.updateTime, oldOut, listFilesCb);
                } else {
                    // A refreshed page is not merged. It is counted under 36124 and listing
                    // restarts from offset 0 with the same merge object.
                    if (resp.refreshed) {
                        SoftUseUploadController.reportCount(36124, false);
                        requestFileListPage(opListType, 0, oldOut, listFilesCb);
                    } else {
                        Log.i("FileOperateProtocol", "getFilelist before merge oplist: " + resp.items.size());
                        // The page's items are added to the shared merge object, which gathers
                        // results across all page requests of one listing.
                        oldOut.merge(resp.items);
                        Log.i("FileOperateProtocol", "merge: " + resp.hasMore);
                        // When hasMore is true, the result is delivered with resp.start. Otherwise
                        // counter 36125 is reported and another page is requested from resp.start.
                        if (resp.hasMore) {
                            notifyFileListResult(opListType, resp.start, resp.maxTime, resp.updateTime, oldOut, listFilesCb);
                        } else {
                            Log.i("FileOperateProtocol", "nextAdd: " + (System.currentTimeMillis() - lastListTime));
                            Log.i("FileOperateProtocol", "nextAddSize: " + resp.items.size());
                            SoftUseUploadController.reportCount(36125, false);
                            requestFileListPage(opListType, resp.start, oldOut, listFilesCb);
                        }
                    }
                }
            }

            private void notifyFileListResult(final int opListType, final long start, final long maxTime, final long updateTime,
                                              final FileOperateMerge fileOperateMerge, final ListFilesCallback listFilesCb) {
                if (listFilesCb != null) {
                    // The file list, folder list and refresh list all come from the merge object
                    // that gathered the pages.
                    ArrayList<CloudFileInfo> fileList = fileOperateMerge.getCloudFiles();
                    ArrayList<CloudFolderInfo> folderList = fileOperateMerge.getFolderOps();
                    ArrayList<CloudFileInfo> fileInfoReal = fileOperateMerge.getNeedRefreshData();
                    Log.i("FileOperateProtocol", "successCallback fileList: " + fileList);
                    Log.i("FileOperateProtocol", "successCallback folderList: " + folderList);
                    Log.i("FileOperateProtocol", "updateFileInfo size: " + fileInfoReal.size());
                    // Removes folder entries whose newFolderName is blank while keeping null
                    // entries. Removing through the iterator avoids a
                    // ConcurrentModificationException during the loop.
                    Iterator<CloudFolderInfo> iterator = folderList.iterator();
                    while (iterator.hasNext()) {
                        CloudFolderInfo unit = iterator.next();
                        if (unit != null && StringUtil.isBlank(unit.newFolderName)) {
                            iterator.remove();
                        }
                    }
                    // The result is delivered directly when no file needs refreshing, when an
                    // update already ran (merging is set), or when the list type is nonzero. For
                    // example, type 0 with two files to refresh and merging false goes to
                    // updateData. After that update succeeds, merging is true and the next pass
                    // calls onSuccess.
                    if (CollectionUtils.isCollectionEmpty(fileInfoReal) || fileOperateMerge.isMerging() || opListType != 0) {
                        listFilesCb.onSuccess(fileList, folderList, maxTime, updateTime);
                    } else {
                        updateData(fileInfoReal, fileList, start, fileOperateMerge,
                                listFilesCb);
                    }
                }
            }
        });
    }

    /**
     * Request Build
     */
    private TimestampedRecord buildGetFileListPageReq(final int opListType, final long start) {
        // The start offset travels in the timestamp field and the list type in count.
        TimestampedRecord req = new TimestampedRecord();
        req.header = AccountApiProvider.getAccount().toProto();
        req.timestamp = start;
        req.count = opListType;
        return req;
    }
}
