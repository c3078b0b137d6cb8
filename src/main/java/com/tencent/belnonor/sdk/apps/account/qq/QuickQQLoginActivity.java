/*
 * Short-lived activity that starts quick login as soon as it is created and passes the result it
 * gets straight back to its caller. A result code of 0 counts as failure: it reports usage
 * counters and passes null to the login client before finishing.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import oicq.wlogin_sdk.request.ab_2;

import app.AppContext;
import com.tencent.belnonor.common.software.LocalAppScanner;
import app.report2.SoftUseUploadController;

/**
 * Quick login QQ Activity。
 * 
 * <p>
 * This activity will be loaded on QQLoginManager
 * </p>
 * 
 */
public class QuickQQLoginActivity extends Activity {
    
    private QQLoginManager loginManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginManager = QQLoginManager.getInstance();
        // Uses the handler stored earlier by loginWithIntent, so that call must come first.
        loginManager.quickLogin(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0) {// 登录失败
            SoftUseUploadController.reportCount(32402, false);
            // Each failure is counted under 32402, then under 32403 or 32404 depending on whether
            // the fixed package is installed.
            if (isQQInstalled()) {
                SoftUseUploadController.reportCount(32403, false);
            } else {
                SoftUseUploadController.reportCount(32404, false);
            }
            QQLoginManager.wloginInstance.a((ab_2) null);
        }
        // The result code and data are forwarded unchanged in every case.
        setResult(resultCode, data);
        finish();
    }
    
    private boolean isQQInstalled() {
        LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
        return localAppScanner.isPackageInstalled("com.tencent.mobileqq");
    }
    
}
