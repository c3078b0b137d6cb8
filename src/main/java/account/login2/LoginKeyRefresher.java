/*
 * Asks the server for a new login key and stores it in one of two account holders, through a
 * single shared instance. refreshLoginKey builds a request from the chosen account and sends it
 * through SharkNetworkManager. The nested RefreshResponseListener handles the reply, stores the
 * key when the server result is 0, and records the result and time under a shared lock. A call
 * that arrives within 3000 ms of the last recorded reply gets the stored result at once and sends
 * no new request.
 */
package account.login2;

import protocol.RefreshLoginKeyRequest;
import protocol.RefreshLoginKeyResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import account.AccountApiProvider;
import account.AccountInfo2;
import account.AccountInfo3;
import account.AccountInfoApi;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import prefs.SharedPrefsSettings;

/**
 * 刷新LoginKey
 */
public class LoginKeyRefresher {
    private static final String TAG = "f";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private volatile static LoginKeyRefresher instance;

    public static LoginKeyRefresher getInstance() {
        if (instance == null) {
            synchronized (LoginKeyRefresher.class) {
                if (instance == null) {
                    instance = new LoginKeyRefresher();
                }
            }
        }
        return instance;
    }

    private LoginKeyRefresher() {
    }

    /**
     * Receives the server's result code, or 5 when the reply fails at transport level, or the
     * recorded result during the replay window.
     */
    public interface RefreshCallback {
        /**
         * 回调
         *
         * @param result : 0:返回成功
         */
        void onResult(int result);
    }

    /**
     * These are written in the response callback and read, both under the lock.
     */
    private long lastRefreshTime;
    /**
     * Starts at 0, but it cannot be replayed before a first reply: lastRefreshTime also starts at
     * 0, so the 3000 ms check fails.
     */
    private int lastResult;
    private static final Object lock = new Object();

    public void refreshLoginKey(RefreshCallback callback) {
        refreshLoginKey(callback, false);
    }

    /**
     * @param isAutoBackInfo
     *         true : account3
     *         false : account
     */
    public void refreshLoginKey(RefreshCallback callback, boolean isAutoBackInfo) {
        FileLog.logInfo(TAG, "doRefreshLoginKey isAutoBackInfo " + isAutoBackInfo);
        synchronized (lock) {
            // Replay window: with a reply recorded at t=10000 ms, a call at t=12500 gives 2500 <
            // 3000 and gets lastResult without a request, while a call at t=13000 sends one. In
            // the replay case the callback runs on the caller's thread while the lock is held.
            // Transport failures never set lastRefreshTime, so they open no window.
            if (System.currentTimeMillis() - lastRefreshTime < 3000) {
                if (callback != null)
                    callback.onResult(lastResult);
                return;
            }

            RefreshLoginKeyRequest req = new RefreshLoginKeyRequest();
            // When the flag is false the request is built from AccountApiProvider.getAccount(),
            // while the reply writes the new key to AccountInfo2.
            AccountInfoApi info = isAutoBackInfo ? AccountInfo3.getInstance() : AccountApiProvider.getAccount();
            req.accountProto = info.toProto();
            req.refreshType = 1;

            // The lock covers only building and handing off the request, not the wait for the
            // reply. Calls made before any reply arrives each send their own request.
            SharkNetworkManager.getInstance().sendRequestWithCallback(
                    7048,
                    0,
                    req,
                    new RefreshLoginKeyResponse(),
                    new RefreshResponseListener(callback, isAutoBackInfo)
            );
        }
    }

    class RefreshResponseListener implements ResponseCallback {

        RefreshCallback callback;
        boolean isAutoBackup;

        RefreshResponseListener(RefreshCallback callback, boolean isAutoBackup) {
            this.callback = callback;
            this.isAutoBackup = isAutoBackup;
        }

        @Override
        public void onFinish(int commandId, int flag, int retCode, int dataRetCode, PrileLia data) {
            // Only a successful transport result carrying a RefreshLoginKeyResponse is read.
            // Anything else reports 5 and leaves lastResult and lastRefreshTime unchanged.
            if (retCode == 0 && data != null && data instanceof RefreshLoginKeyResponse) {
                RefreshLoginKeyResponse r = (RefreshLoginKeyResponse) data;
               AccountInfoApi info = isAutoBackup ?
                        AccountInfo3.getInstance() : AccountInfo2.getInstance();
                FileLog.logInfo(TAG, "refresh result : " + r.result);
                FileLog.logInfo(TAG, "isAutoBackupRefresh : " + r.result);
                if (r.result == 0) {
                    // The new key is stored only when the server result is 0. The refresh key in
                    // the reply is checked just to decide what gets logged.
                    info.setLoginKey(r.data.loginKey);
                    FileLog.logInfo(TAG, "refresh loginKey : " + (StringUtil.isBlank(r.data.loginKey) ? "" : "***"));
                    FileLog.logInfo(TAG, "refresh refreshKey : " + (StringUtil.isBlank(r.data.refreshKey) ? "" : "***"));
                    // 非 account3 的账户刷新完成后，做下面的事情
                    if (!isAutoBackup) {
                        // On the non-account3 path the refresh time is saved under "R_L_K_T",
                        // which UserIdentityProcessor later includes in its expiry report, and a
                        // background task is queued through BgCmdAccessor.
                        SharedPrefsSettings.getInstance().putLong("R_L_K_T", System.currentTimeMillis());
                        BgCmdAccessor.sendTask(86, (BgTaskParam) null);
                    } else {
                        if (AccountInfo3.getInstance().getAccount().equals(
                                AccountInfo2.getInstance().getAccount())) {
                            // 如果两个是同一账号,则同时更新 AccountInfo2 的 loginKey
                            AccountInfo2.getInstance().setLoginKey(r.data.loginKey);
                        }
                    }
                }

                // Every server result, non-zero ones included, is recorded and starts a new
                // window, so a failed refresh is repeated to callers for the next 3000 ms.
                synchronized (lock) {
                    lastResult = r.result;
                    lastRefreshTime = System.currentTimeMillis();
                }
                if (callback != null) {
                    callback.onResult(r.result);
                }
            } else {
                if (callback != null) {
                    callback.onResult(5);
                }
            }
        }

    }

}
