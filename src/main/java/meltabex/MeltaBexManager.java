/*
 * Verifies a password, queries a sync state and cancels it through three server commands. Each
 * command carries the current account's proto and, where a password is involved, its MD5 digest as
 * hex. Responses are mapped onto small callback interfaces, and each callback may be null and is
 * checked before use. A blank password returns at once without sending anything or invoking the
 * callback, so the caller gets no reply in that case. The password itself is not logged, only a
 * masked placeholder and result codes.
 */
package meltabex;

import app.util.Md5Utils;

import pwdprotocol.QuerySyncPwdReq;
import pwdprotocol.QuerySyncPwdResp;
import pwdprotocol.VerifyPwdReq;
import pwdprotocol.VerifyPwdResp;
import pwdprotocol.CancelSyncPwdReq;
import pwdprotocol.CancelSyncPwdResp;

import account.AccountApiProvider;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

public class MeltaBexManager {
    public static final String TAG = "a";

    /**
     * Result 0 gives onVerified and 2 gives onExpired. A transport failure, a missing or wrongly
     * typed response, or any other result gives onVerifyFailed.
     */
    public static void verifyPassword(String pwd, final VerifyCallback callback) {
        FileLog.logInfo(TAG, "pwd=***");
        if (StringUtil.isBlank(pwd)) {
            return;
        }
        VerifyPwdReq req = buildVerifyRequest(pwd);
        // buildVerifyRequest returns null only for a blank password, which the check above has
        // already excluded.
        if (req == null) {
            return;
        }
        SharkNetworkManager.getInstance().sendRequestWithCallback(7031, 0, req, new VerifyPwdResp(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retFlag, int respCode, PrileLia resp) {
                FileLog.logInfo(TAG, "retCode=" + retFlag);
                if (retFlag != 0 || resp == null || !(resp instanceof VerifyPwdResp)) {
                    FileLog.logInfo(TAG, "失败了知道吗");
                    if (callback != null) {
                        callback.onVerifyFailed();
                    }
                } else {
                    VerifyPwdResp res = (VerifyPwdResp) resp;
                    if (res.result == 0) {
                        FileLog.logInfo(TAG, "succ");
                        if (callback != null) {
                            callback.onVerified();
                        }
                    } else if (res.result == 2) {
                        FileLog.logInfo(TAG, "loginkey expired");
                        if (callback != null) {
                            callback.onExpired();
                        }
                    } else {
                        FileLog.logInfo(TAG, "not succ,result=" + res.result);
                        if (callback != null) {
                            callback.onVerifyFailed();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null for a blank password. Otherwise the password is sent only as the hex string of
     * its MD5 digest, 32 characters for the 16-byte hash.
     */
    private static VerifyPwdReq buildVerifyRequest(String pwd) {
        if (StringUtil.isBlank(pwd)) {
            return null;
        }
        VerifyPwdReq req = new VerifyPwdReq();
        req.account = AccountApiProvider.getAccount().toProto();
        req.pwdMd5 = Md5Utils.toHex(Md5Utils.md5Bytes(pwd));
        return req;
    }

    /**
     * Takes no password; only the account is sent.
     */
    public static void querySyncState(final SyncStateCallback callback) {
        QuerySyncPwdReq req = new QuerySyncPwdReq();
        req.account = AccountApiProvider.getAccount().toProto();
        SharkNetworkManager.getInstance().sendRequestWithCallback(7032, 0, req, new QuerySyncPwdResp(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retFlag, int respCode, PrileLia resp) {
                FileLog.logInfo(TAG, "retCode=" + retFlag);
                // Any transport or response-type failure is reported as onSynced, the same as an
                // unrecognised result.
                if (retFlag != 0 || resp == null || !(resp instanceof QuerySyncPwdResp)) {
                    if (callback != null) {
                        callback.onSynced();
                    }
                } else {
                    QuerySyncPwdResp res = (QuerySyncPwdResp) resp;
                    // 102 and 103 become onSyncResult(true) and onSyncResult(false), and 2 becomes
                    // onNotSynced. The return after each callback skips the break, which runs only
                    // when the callback is null.
                    switch (res.result) {
                        case 102:
                            if (callback != null) {
                                callback.onSyncResult(true);
                                return;
                            }
                            break;
                        case 103:
                            if (callback != null) {
                                callback.onSyncResult(false);
                                return;
                            }
                            break;
                        case 2:
                            if (callback != null) {
                                callback.onNotSynced();
                                return;
                            }
                            break;
                        default:
                            FileLog.logInfo(TAG, "default result=" + res.result);
                            if (callback != null) {
                                callback.onSynced();
                            }
                    }

                }
            }
        });
    }

    /**
     * Hashes the password the same way as verifyPassword before sending it with command 7071.
     */
    public static void cancelSync(String pwd, final CancelSyncCallback callback) {
        FileLog.logInfo(TAG, "cancelSyncPwd");
        if (StringUtil.isBlank(pwd)) {
            return;
        }
        CancelSyncPwdReq req = new CancelSyncPwdReq();
        req.account = AccountApiProvider.getAccount().toProto();
        req.pwdMd5 = Md5Utils.toHex(Md5Utils.md5Bytes(pwd));
        SharkNetworkManager.getInstance().sendRequestWithCallback(7071, 0, req, new CancelSyncPwdResp(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmd, int retFlag, int respCode, PrileLia resp) {
                FileLog.logInfo(TAG, "retCode=" + retFlag);
                if (retFlag != 0 || resp == null || !(resp instanceof CancelSyncPwdResp)) {
                    if (callback != null) {
                        callback.onCancelFailure();
                    }
                } else {
                    CancelSyncPwdResp res = (CancelSyncPwdResp) resp;
                    // 0 gives onCancelSuccess and 2 gives onCancelError; other results or a failed
                    // transport give onCancelFailure.
                    if (res.result == 0) {
                        if (callback != null) {
                            callback.onCancelSuccess();
                        }
                    } else if (res.result == 2) {
                        if (callback != null) {
                            callback.onCancelError();
                        }
                    } else {
                        if (callback != null) {
                            // The unexpected result is logged only when a callback is present.
                            FileLog.logInfo(TAG, "result=" + res.result);
                            callback.onCancelFailure();
                        }
                    }
                }
            }
        });
    }

    public interface VerifyCallback {
        void onVerified();

        void onVerifyFailed();

        void onExpired();
    }

    /**
     * onSynced is also the fallback for failures and unknown results, so on its own it does not
     * confirm a server state.
     */
    public interface SyncStateCallback {
        void onSynced();

        void onNotSynced();

        void onSyncResult(boolean succ);
    }

    public interface CancelSyncCallback {
        void onCancelSuccess();

        void onCancelFailure();

        void onCancelError();
    }

}
