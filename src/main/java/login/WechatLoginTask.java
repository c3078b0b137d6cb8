/*
 * Starts a WeChat login through a lazily created AccountLoginManager and maps each result event
 * onto the supplied GameAccountManager.WxLoginCallback. The not-installed, reject, cancel and
 * error events all end in onLoginFailed with an empty message, while account info goes to
 * onLoginSuccess. A usage counter is reported for each event only when mode equals DEFAULT_MODE.
 * Two of the events also post a toast to the main thread.
 */
package login;

import account.login.AccountLoginManager;
import account.login.WechatLoginCallback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.report2.SoftUseUploadController;

public class WechatLoginTask extends LoginTask2 {

    private Context context;
    private Handler handler;
    private GameAccountManager.WxLoginCallback callback;

    /**
     * Defaults to 0, which differs from DEFAULT_MODE (1), so a task built with the two-argument
     * constructor reports no usage counters.
     */
    private int mode = 0;
    /**
     * Public, static and not final; each callback reads its current value at the moment the event
     * arrives.
     */
    public static int DEFAULT_MODE = 1;
    /**
     * Created on the first run3 and then reused, so calling run3 again on the same task goes
     * through the same manager.
     */
    private AccountLoginManager loginManager;

    public WechatLoginTask(Context context, GameAccountManager.WxLoginCallback callback) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    /**
     * mode decides whether usage counters are reported; passing DEFAULT_MODE turns them on.
     */
    public WechatLoginTask(Context context, int mode, GameAccountManager.WxLoginCallback callback) {
        this(context, callback);
        this.mode = mode;
    }

    @Override
    public void run3() {
        if (loginManager == null) {
            loginManager = new AccountLoginManager();
        }
        loginManager.startWechatLoginAlt(new WechatLoginCallback() {
            @Override
            public void onNotInstall() {
                FileLog.logErrorByObject(this, "onNotInstallWechat");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToastByResId(R.string.login_wechat_not_install, Toast.LENGTH_SHORT);
                    }
                });
                if (mode == DEFAULT_MODE) {
                    SoftUseUploadController.reportCount(35667, false);
                }
                // callback may be null; each failure path checks it before calling
                // onLoginFailed("").
                if (callback != null)
                    callback.onLoginFailed("");
            }

            @Override
            public void onUserReject() {
                FileLog.logErrorByObject(this, "onUserReject");
                if (mode == DEFAULT_MODE) {
                    SoftUseUploadController.reportCount(35668, false);
                }
                if (callback != null)
                    callback.onLoginFailed("");
            }

            @Override
            public void onUserCancel() {
                FileLog.logErrorByObject(this, "onUserCancel");
                if (mode == DEFAULT_MODE) {
                    SoftUseUploadController.reportCount(35669, false);
                }
                if (callback != null)
                    callback.onLoginFailed("");
            }

            @Override
            public void onAccountInfo(String openId, String accessToken, String expiresIn, String scope, String refreshToken, String code, String unionId, String thirdpartyKey, String nickName, long expiresOnly) {
                FileLog.logErrorByObject(this, "onAuthSuccess");

                // Success is forwarded before the counter is reported, the reverse of the order
                // used on the failure paths.
                if (callback != null)
                    callback.onLoginSuccess(openId, accessToken, expiresIn, scope, refreshToken, code, unionId, thirdpartyKey, nickName, expiresOnly);
                if (mode == DEFAULT_MODE) {
                    SoftUseUploadController.reportCount(35670, false);
                }
            }

            // Only logs; the caller learns of success through onAccountInfo instead.
            @Override
            public void onLoggedIn() {
                FileLog.logErrorByObject(this, "onLoginSuccess");
            }

            @Override
            public void onError(int errorCode) {
                // errorCode is not passed on; the caller gets the same empty failure message as
                // for cancel or reject.
                FileLog.logErrorByObject(this, "onLoginFail");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToastByResId(R.string.str_login_failed_please_retry, Toast.LENGTH_SHORT);
                    }
                });
                if (mode == DEFAULT_MODE) {
                    SoftUseUploadController.reportCount(35671, false);
                }
                if (callback != null)
                    callback.onLoginFailed("");
            }
        });
    }
}
