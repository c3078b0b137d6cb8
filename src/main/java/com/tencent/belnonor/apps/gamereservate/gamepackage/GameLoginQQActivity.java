/*
 * Runs one QQ login through QQLoginManager. If the manager asks for an external login screen, it
 * launches it for a result and passes that result back to the SDK. On a successful quick login it
 * saves the account, a user number and the ticket through GameAccountManager.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tencent.belnonor.sdk.apps.account.qq.QQLoginIntentHandler;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginManager;
import com.tencent.wscl.wslib.platform.FileLog;

import oicq.wlogin_sdk.request.i_2;
import oicq.wlogin_sdk.tools.ErrMsg;

@Deprecated
public class GameLoginQQActivity extends Activity {

    public static final String TAG = "GameLoginQQActivity";

    /**
     * Request code that marks the external login screen's result in onActivityResult.
     */
    public static final int REQ_QLOGIN = 256;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login starts as soon as the activity is created; the handler either gets a direct result
        // or an intent to launch.
        QQLoginManager.getInstance().loginWithIntent(new QQLoginIntentHandler() {
            @Override
            public void onQuickLogin(String userAccount, i_2.b_2 info, int ret, ErrMsg extra) {
                FileLog.logInfo(TAG, "onQuickLogin userAccount=" + userAccount
                        + " ret=" + ret + " errMsg=" + extra);
                // On failure only an error is logged; nothing is saved.
                if (ret != 0) {
                    FileLog.logError(TAG, "QQ Login fail");
                } else {
                    String uin = String.valueOf(info.a);
                    byte[] data = QQLoginManager.getInstance().getTicketFor(userAccount);
                    FileLog.logInfo(TAG, "QQ Login succeed");

                    // Fills saveQqLoginInfo by position: the account as uin, info.a as avatar_url,
                    // and the ticket bytes, decoded with the default charset, as nickName; the
                    // other three are null.
                    GameAccountManager.getInstance().saveQqLoginInfo(userAccount, uin, new String(data), null, null, null);
                }

            }

            @Override
            public void onLaunchIntent(Intent intent) {
                FileLog.logInfo(TAG, "onLoginIntent");
                // A failed launch is logged and the activity finishes.
                try {
                    // If the login screen cannot be launched, the activity finishes, so it is not
                    // left open with nothing showing.
                    startActivityForResult(intent, REQ_QLOGIN);
                } catch (Exception e) {
                    FileLog.logError(TAG, e.toString());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this activity's own request with returned data goes to the SDK; the return value is
        // used only for logging.
        if (requestCode == REQ_QLOGIN && data != null) {

            try {
                int ret = QQLoginManager.wloginInstance.a(QQLoginManager.createLoginConfig(), data);
                if (-1001 != ret) {
                    FileLog.logError(TAG, "ret" + ret);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The caller always gets back the result code and data, and the activity always closes.
        setResult(resultCode, data);
        finish();
    }
}
