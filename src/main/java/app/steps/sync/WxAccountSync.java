/*
 * Sends an account sync request that wraps the caller's AppInfo, a WeChat nickname and an
 * environment-dependent timeout value. The timeout is fixed once in a static initializer: 0 in
 * release and 12 otherwise. The reply's two codes are collapsed into a success flag plus a result
 * code for the listener. -1 stands for any transport failure or non-zero retCode.
 */
package app.steps.sync;

import androidx.annotation.NonNull;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import app.device.ConfigFacade;
import app.jce3.AppInfo;
import app.jce3.AppInfoWrapper;
import app.jce3.PairInts;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class WxAccountSync {
    /**
     * Shared by every request; it is set once at class load and not changed anywhere afterwards.
     */
    private static int timeoutSeconds;

    static {
        if (ConfigFacade.isReleaseEnv()) {
            timeoutSeconds = 0;
        } else {
            // 3 * 4 evaluates to 12 for non-release builds.
            timeoutSeconds = 3 * 4;
        }
    }

    public interface SyncResultListener {
        /**
         * 同步结果
         *
         * @param result  是否同步成功
         * @param retcode 服务器返回的结果码；请求失败或服务器返回错误时为-1
         */
        void onSyncResult(boolean result, int retcode);
    }

    /**
     * 请求账号同步
     *
     * @param appInfo    账号信息
     * @param wxNickname 微信账号
     * @param listener   同步结果回调
     */
    public static void syncAccount(AppInfo appInfo,
                                   String wxNickname, @NonNull final SyncResultListener listener) {
        // appInfo must be non-null because its account is read for logging; it is then sent
        // unchanged as the request's account info.
        String userId = appInfo.account;
        FileLog.logInfoByObject(WxAccountSync.class, "acc=" + userId + " wxAcc=" + wxNickname);
        AppInfoWrapper info = new AppInfoWrapper();
        info.accountInfo = appInfo;
        info.wxAccount = wxNickname;
        info.timeoutSeconds = timeoutSeconds;
        SharkNetworkManager.getInstance()
                .sendRequestWithCallback(7194, info,
                        new PairInts(),
                        new ResponseCallback() {
                            @Override
                            public void onFinish(int seq, int cmd, int errCode, int errType,
                                                 PrileLia resp) {
                                FileLog.logInfoByObject(WxAccountSync.class,
                                        "onFinish " + errCode);
                                // Example: retCode 0 with resultCode 0 gives (true, 0). retCode 0
                                // with resultCode 5 gives (false, 5). retCode 3 gives (false, -1).
                                if (errCode == 0 && resp != null) {
                                    PairInts data = (PairInts) resp;
                                    FileLog.logInfo(this.toString(),
                                            data.retCode + " " + data.resultCode);
                                    if (data.retCode == 0) {
                                        // A non-zero resultCode is passed through, so the caller
                                        // can tell server-side rejections apart from transport
                                        // failures.
                                        if (data.resultCode != 0) {
                                            listener.onSyncResult(false, data.resultCode);
                                        } else {
                                            listener.onSyncResult(true, data.resultCode);
                                        }
                                    } else {
                                        listener.onSyncResult(false, -1);
                                    }
                                } else {
                                    listener.onSyncResult(false, -1);
                                }
                            }
                        });
    }
}
