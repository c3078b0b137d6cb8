/*
 * Submits cancellation of the logged-in account as request 7230. After a login check it fetches a
 * guid asynchronously, then builds the request from the current account, its login key and that
 * guid. onSuccess is called only when the transport code is 0, the reply is an AccountCancelResp
 * and its ret is 0; every other outcome after the login check calls onFailure.
 */
package com.tencent.belnonor.apps.acccancellation;

import BELNONOR.AccountCancelReq;
import BELNONOR.AccountCancelResp;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import account.AccountApiProvider;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 提交注销
 */

public class AccountCancelSubmit {
    private static final String logTag = "c";

    public static void requestCancel(CancelSubmitCallback callback) {
        // With no callback there is nobody to tell, so nothing is sent and no guid is fetched.
        if (callback == null) {
            return;
        }

        // A logged-out account fails synchronously on the caller's thread, before any network
        // call.
        if (!AccountApiProvider.getAccount().isLogined()) {
            callback.onFailure();
            return;
        }

        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                AccountCancelReq req = buildRequest(guid);
                SharkNetworkManager.getInstance().sendRequestWithCallback(7230, req, new AccountCancelResp(), new ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia prileLia) {
                        FileLog.logInfo(logTag, "cmdId : " + cmdId + "  retCode : " + retCode);
                        // instanceof is also false for null, so this check covers a missing reply
                        // without a separate null test.
                        if (retCode != 0 || !(prileLia instanceof AccountCancelResp)) {
                            callback.onFailure();
                        } else {
                            AccountCancelResp rsp = (AccountCancelResp) prileLia;
                            if (rsp.ret == 0) {
                                FileLog.logInfo(logTag, "ret : " + rsp.ret);
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * accountType is fixed at 1. account and credential are read when this runs, which is after
     * the guid arrives, so they reflect the login state at that moment rather than at
     * requestCancel.
     */
    private static AccountCancelReq buildRequest(String guid) {
        AccountCancelReq cancelReq = new AccountCancelReq();
        cancelReq.accountType = 1;
        cancelReq.account = AccountApiProvider.getAccount().getAccount();
        cancelReq.credential = AccountApiProvider.getAccount().getLoginKey();
        cancelReq.guid = guid;
        return cancelReq;
    }

    public interface CancelSubmitCallback {
        void onSuccess();
        void onFailure();
    }
}
