/*
 * Hosts the QQ login flow in an activity with a transparent status bar. jumpToMe starts it and
 * stores the login model, callback and flag in static fields, and onCreate passes them to
 * loginOpenQQ along with this activity. onActivityResult then closes the screen and forwards the
 * QQ result to a QQLoginModel's uiListener. Because this state is static, only one pending login
 * is held, and a second jumpToMe overwrites the first.
 */
package com.tencent.belnonor.apps.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.tauth.Tencent;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.ref.WeakReference;

import login.LoginManager;

import loginmodel.LoginModel;
import loginmodel.QQLoginModel;

import common.display.StatusBarUtil2;

public class OpenQQLoginUIComponent extends PimBaseActivity {
    private static final String TAG = "OpenQQLoginUIComponent";

    private static LoginModel loginModel;

    private static LoginManager.LoginCallback modelCallback;
    private static boolean loginFlag = false;

    /**
     * Weak, so this static field does not keep a closed activity alive; it is set in onCreate and
     * read only by finishMe.
     */
    private static WeakReference<OpenQQLoginUIComponent> instanceRef;

    public static void jumpToMe(@NonNull Context from, LoginModel model, LoginManager.LoginCallback callback, boolean flag) {
        Logger.d(TAG, "TAG: jumpToMe ");
        try {
            Intent intent = new Intent(from, OpenQQLoginUIComponent.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            from.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These fields are set after startActivity, but onCreate still sees them when this runs on
        // the main thread, because the new activity is created only after the current message
        // returns; a failed start is only printed and the fields are set anyway.
        loginModel = model;
        modelCallback = callback;
        loginFlag = flag;
    }

    public static void finishMe() {
        Logger.d(TAG, " finishMe ");
        // Does nothing if no instance exists or it has been collected; loginFlag keeps its value.
        if (null != instanceRef && null != instanceRef.get()) {
            Logger.d(TAG, " sOpenQQLoginUIComponentRef.get().finish(); ");
            instanceRef.get().finish();
            loginModel = null;
            modelCallback = null;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate " + this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_qqlogin);
        instanceRef = new WeakReference<>(this);
        // With no stored model the screen stays open and no login is started.
        if (null != loginModel) {
            Logger.d(TAG, "mLoginModel.loginOpenQQ \uff1a sModelCallback " + modelCallback);
            loginModel.loginOpenQQ(this, modelCallback, loginFlag);
        }
    }

    @Override
    protected void onUIInitFinished() {

    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy " + this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        Logger.d(TAG, "finish " + this);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(OpenQQLoginUIComponent.TAG,
                "requestCode : " + requestCode + "    resultCode : " + resultCode);
        // 11101 is the QQ login request code
        if (11101 == requestCode) {
            Logger.d(OpenQQLoginUIComponent.TAG, "requestCode == Constants.REQUEST_LOGIN ");
            // The result is forwarded below even when the activity is already finishing, because
            // finish does not clear loginModel.
            if (!isFinishing()) {
                Logger.d(OpenQQLoginUIComponent.TAG, "!isFinishing()");
                finish();
            }
            if (loginModel instanceof QQLoginModel) {
                Logger.d(OpenQQLoginUIComponent.TAG, "onActivityResultData");
                Tencent.onActivityResultData(requestCode, resultCode, data, ((QQLoginModel) loginModel).uiListener);
            }
        }
    }

}
