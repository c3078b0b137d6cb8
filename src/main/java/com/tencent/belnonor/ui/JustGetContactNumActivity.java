/*
 * Routes the user onward by account and initial-sync state, keeping its own screen only while a
 * contact count is fetched. onCreate reads ACTION_TYPE: 1 hands off through SyncInitUtil with
 * CLEAR_TOP and finishes, while 2 or a null intent runs handleIntentAction. A network failure
 * shows inline text plus a dialog that opens system settings. The next onResume after that button
 * restarts the hand-off and finishes. onDestroy dismisses every dialog registered under this
 * class.
 */
package com.tencent.belnonor.ui;

import login.LoginHelper;
import app.postlogin.ContactCountCompareTask;
import app.ui.util.SettingsLauncher;
import app.ui.util.SyncInitUtil;
import app.ui.util.UiTaskManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.BaseGetContactNumActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

/**
 * 只为了取得结果的Activity
 *
 */
public class JustGetContactNumActivity extends BaseGetContactNumActivity {

    /**
     * Set only by the dialog's settings button, so onResume acts on the return from settings and
     * not on every resume.
     */
    private boolean returnFromNetSettings = false;

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void initData() {
        setContentView(R.layout.just_get_contact_numbe);
        AndroidLTopbar mAndroidLTopbar = (AndroidLTopbar) findViewById(R.id.just_get_cont_num_top_bar);
        mAndroidLTopbar.setTitleText(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1. That value, like any other besides 1 and 2, runs nothing
            // more and leaves the screen open.
            int actionType = intent.getIntExtra("ACTION_TYPE", -1);
            if (actionType == 1) {
                SyncInitUtil.startActivityWithFlags(JustGetContactNumActivity.this, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                JustGetContactNumActivity.this.finish();
            } else if (actionType == 2) {
                handleIntentAction();
            }
        } else {
            handleIntentAction();
        }
    }

    @Override
    protected void showNetErrorDialog(int searchColdVer) {
        // 显示网络错误文本
        findViewById(R.id.just_get_contact_network_fail_text_view).setVisibility(View.VISIBLE);
        // 显示网络错误对话框
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(JustGetContactNumActivity.this, JustGetContactNumActivity.class);
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        returnFromNetSettings = true;
                        SettingsLauncher.openSettings(JustGetContactNumActivity.this);
                    }
                });

        builder.create(1).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (returnFromNetSettings) {
            // Cleared before the hand-off so that a later resume cannot repeat it.
            returnFromNetSettings = false;
            SyncInitUtil.startActivityWithFlags(JustGetContactNumActivity.this, false, 0);
            JustGetContactNumActivity.this.finish();
        }
    }

    /**
     * A ready account that still needs initial sync starts the count fetch from the base class. A
     * ready account without that need hands off and finishes. Without an account, task 17 is
     * stored and login starts with a ContactCountCompareTask, and this activity finishes at once
     * without waiting for the login.
     */
    private void handleIntentAction() {
        if (SyncInitUtil.isAccountReady()) {
            if (SyncInitUtil.isNeedRunInitSync()) {
                startGetContactNum(true);
            } else {
                SyncInitUtil.startActivityWithFlags(JustGetContactNumActivity.this, false, 0);
                JustGetContactNumActivity.this.finish();
            }
        } else {
            // 进入登录界面进行登录
            UiTaskManager.setTask(17);
            LoginHelper.getInstance()
                    .login(JustGetContactNumActivity.this, new ContactCountCompareTask());
            JustGetContactNumActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed by class key, so dialogs built with JustGetContactNumActivity.class do not
        // outlive the activity.
        DialogManager.dismissAll(JustGetContactNumActivity.class);
    }

}
