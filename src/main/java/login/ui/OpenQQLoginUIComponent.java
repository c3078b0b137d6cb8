/*
 * Runs a QQ authorization inside its own activity. jumpToMe starts the activity and puts the
 * provider, the listener and the force flag into static fields. onCreate hands those to
 * LoginProvider.authorize, and onActivityResult finishes the activity and forwards the login
 * result to the Tencent SDK through the QQ provider's listener. finishMe lets outside code close
 * the live instance through a weak reference.
 */
package login.ui;

import account.login.AccountLoginManager;

import common.display.StatusBarUtil2;

import login.provider.LoginProvider;
import login.provider.QqLoginProvider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tencent.tauth.Tencent;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;

public class OpenQQLoginUIComponent extends Activity {

    private static final String logTag = "OpenQQLoginUIComponent";

    /**
     * Static hand-off fields that onCreate reads. The provider and listener stay set until
     * finishMe clears them.
     */
    private static LoginProvider loginModel;
    private static AccountLoginManager.LoginUiListener loginCallback;

    private static boolean forceLogin;


    /**
     * Weak so the static field does not keep a finished activity alive; each onCreate sets it
     * again.
     */
    private static WeakReference<OpenQQLoginUIComponent> sOpenQQLoginUIComponentRef;

    public static void jumpToMe(@NonNull Context packageContext, LoginProvider model, AccountLoginManager.LoginUiListener modelCallback, boolean isforceLogin) {
        FileLog.logInfo(logTag,"TAG: jumpToMe ");
        try {
            Intent activityIntent = new Intent(packageContext, OpenQQLoginUIComponent.class);
            // packageContext may not be an Activity, and starting an activity from any other
            // context needs a new task.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            packageContext.startActivity(activityIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These are stored even if startActivity threw. onCreate reads them, so they must be set
        // before it runs.
        loginModel = model;
        loginCallback = modelCallback;
        forceLogin = isforceLogin;

    }

    public static void finishMe() {
        FileLog.logInfo(logTag," finishMe ");
        // Does nothing, and keeps the static fields set, when no live instance is referenced.
        if (sOpenQQLoginUIComponentRef != null && sOpenQQLoginUIComponentRef.get() != null) {
            FileLog.logInfo(logTag," sOpenQQLoginUIComponentRef.get().finish(); ");
            sOpenQQLoginUIComponentRef.get().finish();
            loginModel = null;
            loginCallback = null;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLog.logInfo(logTag, "onCreate " + this);
        super.onCreate(savedInstanceState);
        setContentView(com.tencent.belnonor.R.layout.activity_open_qq_login);
        StatusBarUtil2.setStatusBarColor(this,0xFFFFFFFF);//白底底色状态栏
        sOpenQQLoginUIComponentRef = new WeakReference<OpenQQLoginUIComponent>(this);
        // Without a provider, the activity only shows its layout.
        if (loginModel != null) {
            FileLog.logInfo(logTag, "mLoginModel.loginOpenQQ ： sModelCallback " + loginCallback);
            loginModel.authorize(this, loginCallback, forceLogin);

        }
    }

    @Override
    protected void onDestroy() {
        FileLog.logInfo(logTag, "onDestroy " + this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        FileLog.logInfo(logTag, "finish " + this);
        super.finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logInfo(logTag, "requestCode : " + requestCode + "    resultCode : " + resultCode);
        // Only this request code is handled; other results are only logged.
        if (requestCode == 11101) {
            FileLog.logInfo(logTag, "requestCode == Constants.REQUEST_LOGIN ");
            // The activity finishes before the result is forwarded, and the check avoids a second
            // finish.
            if (!this.isFinishing()) {
                FileLog.logInfo(logTag, "!isFinishing()");
                this.finish();
            }
            // Only a QqLoginProvider has the listener that receives the SDK result.
            if (loginModel instanceof QqLoginProvider) {
                FileLog.logInfo(logTag, "onActivityResultData");
               Tencent.onActivityResultData(requestCode, resultCode, data, ((QqLoginProvider)loginModel).loginListener);
            }
        }
    }
}
