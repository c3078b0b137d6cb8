/*
 * Builds one share request from the first given item and the signed-in account's id, nickname and
 * open id, sends it through SharkNetworkManager and reports the outcome to a ShareCallback.
 * Success needs a zero transport result, a non-null response and a zero retCode inside that
 * response. The share code from that response is what ShareManager.shareToWeChat puts into the
 * mini-program path.
 */
package com.tencent.belnonor.file.ui.share;

import android.util.Log;

import app.cloud.model.ItemInfo;
import app.cloud.model.ShareRequest;
import app.cloud.model.ShareResponse;

import com.qq.taf.jce.PrileLia;

import java.util.List;

import account.AccountApiProvider;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class ShareProtocolSender {
    public static void shareFilesToWechat(List<ItemInfo> files,final ShareCallback callback) {
        ShareRequest request = new ShareRequest();
        request.userId = AccountApiProvider.getAccount().getAccount();
        // Only the first item goes into the request; later items in the list are not sent.
        request.item = files.get(0);
        request.nickname = AccountApiProvider.getAccount().getNickname();
        request.openId = AccountApiProvider.getAccount().getOpenId();
        SharkNetworkManager.getInstance().sendRequestWithCallback(7216, request, new ShareResponse(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int ret, int errorCode, PrileLia response) {
                Log.i("FileWechatProtocol", "file_share retCode " + ret);
                // A transport error and a null response both report -1. Only an error from inside
                // the response passes its own retCode.
                if (ret != 0) {
                    if (callback!=null){
                        callback.onFailure(-1);
                    }
                    return;
                }
                if (response == null) {
                    if (callback!=null){
                        callback.onFailure(-1);
                    }
                    return;
                }
                // With a null callback the response is neither cast nor logged.
                if (callback!=null){
                    ShareResponse resp = (ShareResponse) response;
                    if (resp.retCode == 0) {
                        callback.onSuccess(resp.shareCode);
                        Log.i("FileWechatProtocol", "file_share success: " + resp.shareCode);
                    } else {
                        callback.onFailure(resp.retCode);
                        Log.i("FileWechatProtocol", "file_share error retCode: " + resp.retCode);
                    }
                }
            }
        });
    }

    public interface ShareCallback{
        void onSuccess(String shareCode);
        void onFailure(int retCode);
    }
}
