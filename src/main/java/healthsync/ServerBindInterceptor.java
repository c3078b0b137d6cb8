/*
 * Asks the server to sync the logged-in account's wxUnionId against this device's account, and
 * passes the chain only when the sync succeeds. The guid is fetched first and turned into the
 * account object by StepSyncHelper, and on failure the error code picks which toast is shown.
 */
package healthsync;

import android.widget.Toast;

import com.tencent.belnonor.apps.gamereservate.gamepackage.data.WxLoginInfo;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.jce3.AppInfo;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.steps.sync.StepSyncHelper;
import app.steps.sync.WxAccountSync;
import app.util4.MainThread2;

public class ServerBindInterceptor implements Interceptor {
    @Override
    public void intercept(final Next next) {
        FileLog.logInfo(toString(), "checkServerBindedAccount");
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                AppInfo trackingId = StepSyncHelper.buildAccount(guid);
                // getLoginInfo must return non-null, since wxUnionId is read from it directly.
                WxLoginInfo wxLoginInfo = HealthLoginManager.getInstance().getLoginInfo();
                WxAccountSync.syncAccount(trackingId, wxLoginInfo.wxUnionId, new WxAccountSync.SyncResultListener() {
                    @Override
                    public void onSyncResult(boolean result, int errCode) {
                        final int err = errCode;
                        FileLog.logInfo(ServerBindInterceptor.this.toString(), "checkServerAccount " + result);
                        // Failure always ends the step with false; errCode only picks the toast:
                        // -1 or -3 shows the network message, -2 shows the already-bound message,
                        // and any other code fails without a toast.
                        if (result) {
                            next.onResult(true);
                        } else {
                            if (err == -1 || err == -3) {
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AppContext.context, "请检查网络", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else if (err == -2) {
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AppContext.context, "本机微信已绑定其他QQ同步助手账号", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            // The toast is posted to the main thread and does not delay this
                            // result.
                            next.onResult(false);
                        }
                    }
                });
            }
        });
    }
}
