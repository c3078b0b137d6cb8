/*
 * Offers to open a cleaning app and names one of two labels in the message, depending on whether a
 * specific package is installed. jumpToMe starts it from the application context with a FROM
 * value, which onCreate stores in mFrom. A positive tap opens the first installed of two packages,
 * checked in a fixed order. If neither is installed, it starts the install guide with mFrom and
 * reports 34628. Every tap except one on the dialog body finishes the Activity.
 */
package com.tencent.belnonor.apps.obterel.install.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.jumpcontroller.CleanGuideLauncher;

import app.report2.SoftUseUploadController;
import app.AppContext;
import app.pridano.SoftwareUtils;

public class Jump2WechatCleanAppDialogActivity extends Activity implements View.OnClickListener {

    private View mPositiveButton;
    private View mNegativeButton;
    private View mBg;
    private View mDialog;
    private TextView mMsgText;
    /**
     * Starts at 0, but becomes -1 when the intent lacks a FROM extra. Only the lite-clean jump and
     * the install guide read it.
     */
    private int mFrom = 0;

    /**
     * 启动此页面
     */
    public static void jumpToMe(int from) {
        Intent intent = new Intent(AppContext.context, Jump2WechatCleanAppDialogActivity.class);
        intent.putExtra("FROM", from);
        // A new task is required because the start comes from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        AppContext.context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_jump_app_activity);
        mBg = findViewById(R.id.waiting_install_bg);
        mMsgText = (TextView) findViewById(R.id.waiting_install_msg);
        mNegativeButton = findViewById(R.id.waiting_install_negative_btn);
        mPositiveButton = findViewById(R.id.waiting_install_positive_btn);
        mDialog = findViewById(R.id.waiting_install_dialog);
        // The label names the package that is not installed when that check fails, and the other
        // label when it passes.
        if (!SoftwareUtils.isPackageInstalled(AppContext.context, "com.tencent.qqpimsecure")) {
            mMsgText.setText(AppContext.context.getString(R.string.str_opp_third_app, "Example Cleaner"));
        } else {
            mMsgText.setText(AppContext.context.getString(R.string.str_opp_third_app, "Example Phone Guard"));
        }

        mBg.setOnClickListener(this);
        mDialog.setOnClickListener(this);
        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
        if (getIntent() != null) {
            mFrom = getIntent().getIntExtra("FROM", -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // The dialog body falls to default, so tapping it keeps the screen open.
        switch (v.getId()) {
            case R.id.waiting_install_bg:
                finish();
                break;
            case R.id.waiting_install_negative_btn:
                closeDialog();
                break;
            case R.id.waiting_install_positive_btn:
                openCleanApp();
                break;
            default:
                break;
        }
    }

    private void closeDialog() {
        finish();
    }

    private void openCleanApp() {
        // The first package wins whenever it is installed, even if the second one is installed
        // too.
        if (SoftwareUtils.isPackageInstalled(AppContext.context, "com.tencent.qqpimsecure")) {
            JumpEntryController.jumpToQQSecureWechatClean(AppContext.context);
        } else if (SoftwareUtils.isPackageInstalled(AppContext.context, "android.lite.clean")) {
            JumpEntryController.jumpToLiteClean(mFrom, AppContext.context);
        } else {
            // Only when neither package is installed does the install guide open, and only then is
            // 34628 reported.
            CleanGuideLauncher.jumpToCleanInstall(mFrom);
            SoftUseUploadController.reportCount(34628, false);
        }
        // Closes after every branch, whichever target was started.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
