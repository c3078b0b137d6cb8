/*
 * Sends a request that transfers cloud files into the share space named by a ShareRequestItem.
 * startMove drops repeated files by uniqueID, then fills the request with the current account's
 * proto and the deduplicated list. It sends that request through EventBus together with a fresh
 * response object. The callback shows a success or failure toast and reports a usage count once
 * per file sent.
 */
package com.tencent.flutter_core.service.filemanage;

import BelnoNorFile.FileInfo;
import BelnoNorFile.ShareRequestItem;
import BelnoNorFile.TransCloudFileToSpaceResp;
import BelnoNorFile.TransCloudFileToSpaceSharkReq;

import app.report2.SoftUseUploadController;

import android.util.Log;

import com.qq.taf.jce.PrileLia;
import com.tencent.flutter_core.service.shark.jce.JceBinderDef;

import java.util.ArrayList;
import java.util.HashSet;

import account.AccountApiProvider;

import sharknet.EventBus;
import sharknet.JceResponseCallback;

import com.tencent.wscl.wslib.platform.ToastUtil;
import utils.CollectionUtil;
import android.widget.Toast;

public class FileMoveToShareProtocol {

    private static final String TAG = "FileMoveToShareProtocol";
    /**
     * Returns right after sending; the outcome arrives only through onFinish.
     */
    public static void startMove(final ArrayList<FileInfo> cloudFileInfos, ShareRequestItem in) {
        HashSet<String> set = new HashSet<>();
        final ArrayList<FileInfo> result = new ArrayList<>();
        for (FileInfo file : cloudFileInfos) {
            // A later file whose uniqueID was already seen is skipped, so the first one is kept;
            // for example, ids A, B, A send two files.
            if (!set.contains(file.uniqueID)) {
                set.add(file.uniqueID);
                result.add(file);
            }
            Log.i(TAG, "name : " + file.filename + " id: " + file.uniqueID);
        }
        final TransCloudFileToSpaceSharkReq request = new TransCloudFileToSpaceSharkReq();
        request.userInfo = AccountApiProvider.getAccount().toProto();
        request.cloudFileInfos = result;
        request.shareRequestItem = in;

        final TransCloudFileToSpaceResp _response = new TransCloudFileToSpaceResp();
        EventBus.getInstance().send(JceBinderDef.cmdId_transCloudFileToSpaceSharkV2, request, _response, new JceResponseCallback() {

            @Override
            public void onFinish(int errorCode, int requestCmd, int responseCmd, int subCmdId, PrileLia resp) {

                TransCloudFileToSpaceResp response = (TransCloudFileToSpaceResp) resp;
                // A null response or any non-zero retCode counts as failure; errorCode is not
                // consulted.
                if (response != null && response.retCode == 0) {
                    // The success count uses the deduplicated list that was sent.
                    ToastUtil.showToast(result.size() + "个文件上传成功", Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast("上传失败", Toast.LENGTH_SHORT);
                }

                // Reports once per deduplicated file, whether or not the move succeeded.
                if (!CollectionUtil.isEmpty(request.cloudFileInfos)) {
                    for (int i = 0; i < request.cloudFileInfos.size(); i++) {
                        SoftUseUploadController.reportCount(37813, false);
                    }
                }
            }
        });
    }
}
