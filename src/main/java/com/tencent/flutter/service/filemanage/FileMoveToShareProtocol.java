/*
 * Sends a request to move cloud files into a share space. It fills the request with the current
 * user id, the files and the target space, then dispatches it through the JCE request dispatcher
 * under a fixed command id. The callback shows a toast with the outcome and reports one usage
 * count per file. The callback runs after startMove returns, and FileManageService saves upload
 * tasks without waiting for it.
 */
package com.tencent.flutter.service.filemanage;

import android.util.Log;

import fileprotocol.CloudFileItem;
import fileprotocol.ShareSpaceInfo;
import fileprotocol.TransCloudFileToSpaceReq;
import fileprotocol.TransCloudFileToSpaceRes;

import com.qq.taf.jce.PrileLia;
import com.tencent.flutter.service.shark.FlutterCommonConfig;

import java.util.ArrayList;

import account.AccountInfoProvider;

import jcerequest.JceCallback;
import jcerequest.JceRequestDispatcher;

import commonutil.CollectionUtils;
import commonutil.ToastUtils;

import app.report2.SoftUseUploadController;

public class FileMoveToShareProtocol {

    private static final String TAG = "FileMoveToShareProtocol";

    /**
     * cloudFileInfos is final because the callback reads its size. req.fileItems holds the same
     * list object, so both counts agree.
     */
    public static void startMove(final ArrayList<CloudFileItem> cloudFileInfos, ShareSpaceInfo shareSpaceInfo) {
        TransCloudFileToSpaceReq req = new TransCloudFileToSpaceReq();
        req.userId = AccountInfoProvider.getInstance().getUserId();
        req.fileItems = cloudFileInfos;
        req.shareSpace = shareSpaceInfo;
        TransCloudFileToSpaceRes res = new TransCloudFileToSpaceRes();
        JceRequestDispatcher.getInstance().sendRequest(FlutterCommonConfig.cmdId_transCloudFileToSpaceShark, req, res, new JceCallback() {
            @Override
            public void onFinish(int seqNo, int cmd, int resultCode, int subResultCode, PrileLia jceResponse) {
                TransCloudFileToSpaceRes response = (TransCloudFileToSpaceRes) jceResponse;
                // A resultCode of 0 counts as success, and the toast gives the file count, so
                // three files show "3个文件上传成功". Any non-zero code shows the failure toast.
                if (resultCode == 0) {
                    ToastUtils.show(cloudFileInfos.size() + "个文件上传成功");
                } else {
                    ToastUtils.show("上传失败");
                }
                // The usage report runs once per file whatever the result code, so three files
                // send three reports with the same code.
                if(!CollectionUtils.isEmpty(req.fileItems)) {
                    for (int i = 0; i < req.fileItems.size(); i++) {
                        /** 上传到空间时上报 */
                        SoftUseUploadController.reportCount(37813, false);
                    }
                }
                // Logs the message field of the response object.
                Log.i(TAG, "onFinish: " + response.message);
            }
        });
    }
}
