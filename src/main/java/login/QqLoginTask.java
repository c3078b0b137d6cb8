/*
 * Starts a QQ account login through AccountLoginManager and reacts to each callback event. Only
 * the account-info event reaches the supplied GameAccountManager.QqLoginCallback. The other events
 * are logged, and two of them also show a toast on the main thread.
 */
package login;

import account.login.AccountLoginManager;
import account.login.LoginResultCallback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

public class QqLoginTask extends LoginTask2 {

    private Context context;
    private Handler handler;
    private GameAccountManager.QqLoginCallback callback;

    public QqLoginTask(@NonNull Context context, GameAccountManager.QqLoginCallback callback) {
        this.context = context;
        // Bound to the main looper so the toasts posted from login callbacks run on the UI thread,
        // whatever thread delivers the callback.
        this.handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }


    @Override
    public void run3() {
        try {
            new AccountLoginManager().startLogin(new LoginResultCallback() {

                // Handled as the not-installed case: it logs and posts the not-installed toast,
                // and the caller's callback receives nothing.
                @Override
                public void onComplete() {
                    FileLog.logInfoByObject(this, "onNotInstall");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastByResId(R.string.login_qq_not_install, Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    FileLog.logInfoByObject(this, "onUserCancel");
                }

                @Override
                public void onLoggedIn() {
                    FileLog.logInfoByObject(this, "onLoginSuccess");
                }

                @Override
                public void onAccountInfo(String openidQQ, String accessToken, String expiresIn, String oauthConsumerKey, String codeQQ, String nickName, String loginType, long expiresOnly) {
                    FileLog.logInfoByObject(this, "onAuthSuccess");
                    callback.onLoginSuccess(openidQQ, accessToken, expiresIn, oauthConsumerKey, codeQQ, nickName, loginType, expiresOnly);
                }

                // A failure only shows the retry toast; errorCode is not used and the caller's
                // callback is not notified.
                @Override
                public void onError(int errorCode) {
                    FileLog.logInfoByObject(this, "onLoginFail");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastByResId(R.string.str_login_failed_please_retry, Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the login lands here; it is logged and swallowed,
            // so run3 does not propagate it.
            FileLog.logErrorByObject(this, e.toString());
        }
    }


}
