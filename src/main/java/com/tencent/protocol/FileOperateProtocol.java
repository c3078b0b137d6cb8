/*
 * Sends the network request that prepares one cloud file for download and turns the reply into a
 * callback. prepareDownload packs the record's ItemInfo, its shareRequestItem and the download
 * type into a PagedBatch with the account header. It passes a NestedReply instance, the type the
 * response is later cast to. A failed request or a missing reply becomes onError(-1), and a reply
 * code of 0 becomes onSuccess with the returned DownloadRequest. Any other code is passed to
 * onError unchanged.
 */
package com.tencent.protocol;

import android.util.Log;

import com.qq.taf.jce.PrileLia;

import account.AccountApiProvider;
import app.cloud.model.DownloadRequest;
import app.cloud.model.ItemInfo;
import app.cloud.model.NestedReply;
import app.cloud.model.PagedBatch;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import java.util.ArrayList;

public class FileOperateProtocol {
    public static void prepareDownload(int type, CloudFileInfo fileInfo,
                                       DownloadPrepareCallback callback) {
        PagedBatch req = new PagedBatch();
        req.context = fileInfo.shareRequestItem;
        ArrayList<ItemInfo> itemInfos = new ArrayList<>();
        itemInfos.add(fileInfo.toShareItem());
        req.items = itemInfos;
        // The download type from CloudFileManager.downloadFile travels in this field: 1 when the
        // record's belong is 2, else 0.
        req.limit = type;
        req.header = AccountApiProvider.getAccount().toProto();
        SharkNetworkManager.getInstance()
                .sendRequestWithCallback(7208, req,
                        new NestedReply(), new ResponseCallback() {
                            @Override
                            public void onFinish(int seq, int command, int retCode,
                                                 int errCode,
                                                 PrileLia rsp) {
                                Log.i("FileOperateProtocol", "downloadPePare retCode " + retCode);
                                // A non-zero retCode ends here without reading the reply, and
                                // errCode is not passed on.
                                if (retCode != 0) {
                                    if (callback != null) {
                                        callback.onError(-1);
                                        Log.i("FileOperateProtocol", "downloadPePare error shark: ");
                                    }
                                    return;
                                }
                                if (rsp == null) {
                                    if (callback != null) {
                                        callback.onError(-1);
                                        Log.i("FileOperateProtocol", "downloadPePare error resp null: ");
                                    }
                                    return;
                                }
                                // A null callback still lets the request run; the outcome then
                                // shows only in the first log line.
                                if (callback != null) {
                                    NestedReply nestedReply = (NestedReply) rsp;
                                    if (nestedReply.code == 0) {
                                        callback.onSuccess(nestedReply.item);
                                        Log.i("FileOperateProtocol", "downloadPePare success: " + nestedReply.item);
                                    } else {
                                        // A reply code of -1 reaches onError looking the same as a
                                        // failed request.
                                        callback.onError(nestedReply.code);
                                        Log.i("FileOperateProtocol", "downloadPePare error retCode: " + nestedReply.code);
                                    }
                                }
                            }
                        });
    }

    public interface DownloadPrepareCallback {
        void onSuccess(DownloadRequest item);

        void onError(int retCode);
    }
}
