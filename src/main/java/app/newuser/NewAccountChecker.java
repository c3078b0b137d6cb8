/*
 * Asks the server whether the given account is new, in two asynchronous steps. It first obtains a
 * guid, then sends an AuthRequest holding the account and the request info built from that guid.
 * The reply's resultCode goes to the callback unchanged, while a non-zero retCode or a missing
 * body is reported as -1. Nothing is returned directly; the callback is called only from inside
 * the network callbacks.
 */
package app.newuser;

import androidx.annotation.NonNull;

import protocol.MachineCheckResponse;
import protocol.AccountInfo2;
import protocol.AuthRequest;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report3.RequestInfoFactory;

/**
 * 判断当前账号是否为新账号
 */
public class NewAccountChecker {

    /**
     * 检测账号是新账号或者老账号
     *
     * @param accountInfo
     * @param callback    返回结果为老或者新账号
     */
    public void checkAccount(final AccountInfo2 accountInfo, @NonNull final AccountCallback callback) {
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                AuthRequest authReq = new AuthRequest();
                authReq.accountInfo = accountInfo;
                authReq.requestInfo = RequestInfoFactory.createInfo(guid);
                // Command 7168, with the reply decoded into MachineCheckResponse (one int resultCode).
                SharkNetworkManager.getInstance().sendRequestWithCallback(7168, authReq, new MachineCheckResponse(),
                        new ResponseCallback() {
                            @Override
                            public void onFinish(int seq, int cmd, int retCode, int dataRetCode, PrileLia prileLia) {
                                FileLog.logInfoByObject(this, "onFinish " + retCode);
                                // Any non-null body is cast to MachineCheckResponse, the object
                                // passed in as the decode target.
                                if (retCode == 0 && prileLia != null) {
                                    int resultCode = ((MachineCheckResponse) prileLia).resultCode;
                                    // Passed through unchecked; DailyUsageIdentifier leaves its
                                    // answer unset for codes other than 0, 1, -1 and -2.
                                    callback.onResult(resultCode);
                                } else {
                                    callback.onResult(-1);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 账号状态回调
     */
    public interface AccountCallback {
        /**
         * 返回是新账号还是老账号
         *
         * @param result 0（旧账号），1（新账号）, -1 (网络错误)，-2（登录态失效）
         */
        void onResult(int result);
    }
}
