/*
 * Forwards to the activity class passed in EXTRA_TARGET, logging in first when the account is not
 * logged in. onCreate first reports each id from the "ids_to_report" extra. It then either starts
 * the target at once or hands LoginHelper a callback that starts it when run. The proxy itself
 * finishes at the end of onCreate in both branches.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import account.AccountApiProvider;
import callback.ActivityCallback;
import app.report2.SoftUseUploadController;
import login.LoginHelper;
import app.util4.CollectionUtils;

/**
 * activity跳转代理，未登录时先登录再跳转
 * 用法，携带EXTRA_TARGET，值为需要跳转Activity的Class
 *
 */
public class LoginProxyActivity extends Activity {

    public static final String EXTRA_TARGET = "login_proxy_target";
    private Class targetClass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target travels as a Class object, which is Serializable, so it is read back with
        // getSerializableExtra.
        targetClass = (Class) getIntent().getSerializableExtra(EXTRA_TARGET);
        ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra("ids_to_report");
        if(!CollectionUtils.isCollectionEmpty(ids)) {
            for (Integer id: ids) {
                SoftUseUploadController.reportCount(id, false);
            }
        }
        if (!AccountApiProvider.getAccount().isLogined()) {
            LoginHelper.getInstance().login(this, new ActivityCallback() {
                @Override
                public void run(Activity callbackActivity) {
                    launchTargetActivity();
                    // Closes the activity the login flow passes back, unless it is null or already
                    // finishing.
                    if (callbackActivity != null && !callbackActivity.isFinishing()) {
                        callbackActivity.finish();
                    }
                }
            });
        } else {
            launchTargetActivity();
        }
        finish();
    }

    private void launchTargetActivity() {
        Intent intent = new Intent(this, targetClass);
        // Every incoming extra is copied, so EXTRA_TARGET and "ids_to_report" reach the target
        // too.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }
}
