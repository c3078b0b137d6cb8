/*
 * Sends a batch of items to the server to move them into the share space, then shows a toast with
 * the result and reports a usage count. Items are deduplicated by their author field before
 * sending. The request carries the current account and the shared extra.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import android.util.Log;

import app.cloud.model.FileExtra;
import app.cloud.model.ItemInfo;
import model.PacketEntry;
import model.RequestPacket;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.flutter.service.shark.FlutterCommonConfig;

import java.util.ArrayList;
import java.util.HashSet;

import account.AccountApiProvider;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.util4.CollectionUtils;
import app.util4.ToastHelper;

import app.report2.SoftUseUploadController;

public class FileMoveToShareProtocol {

    private static final String TAG = "FileMoveToShareProtocol";

    public static void startMove(final ArrayList<ItemInfo> cloudFileInfos, final FileExtra fileExtra) {
        // The first item for each author value is kept and later ones are dropped. For example,
        // authors a, b, a send two items.
        HashSet<String> set = new HashSet<>();
        final ArrayList<ItemInfo> cloudShareFileInfoList = new ArrayList<>();
        for (ItemInfo item : cloudFileInfos) {
            if (!set.contains(item.author)) {
                set.add(item.author);
                cloudShareFileInfoList.add(item);
            }
            // Every input item is logged, whether it is kept or not.
            Log.i(TAG, "name : " + item.id + " id: " + item.author);
        }

        final RequestPacket req = new RequestPacket();
        req.accountId = AccountApiProvider.getAccount().getAccount();
        req.fileList = cloudShareFileInfoList;
        req.extra = fileExtra;
        PacketEntry packet = new PacketEntry();

        SharkNetworkManager.getInstance().sendRequestWithCallback(
                FlutterCommonConfig.cmdId_transCloudFileToSpaceShark,
                req,
                packet,
                new ResponseCallback() {
                    @Override
                    public void onFinish(int cmd, int requestID, int errorCode, int returnCode, PrileLia prileLia) {
                        // A null response, or one with a non-zero retCode, gets the failure toast.
                        PacketEntry resp = (PacketEntry) prileLia;
                        if (resp == null || resp.retCode != 0) {
                            ToastHelper.showToast("上传失败");
                        } else {
                            // The count shown is the deduplicated list's size, the files sent.
                            ToastHelper.showToast(cloudShareFileInfoList.size() + "个文件上传成功");
                        }
                        // req.fileList is the deduplicated list, so the count is reported once per
                        // sent item: twice for the a, b, a example.
                        if (!CollectionUtils.isCollectionEmpty(req.fileList)) {
                            for (int i = 0; i < req.fileList.size(); i++) {
                                SoftUseUploadController.reportCount(37813, false);
                            }
                        }
                    }
                });
    }

}
