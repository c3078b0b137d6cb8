/*
 * Shows a one-off guide screen for users who upgraded, with a translucent status bar and two
 * buttons. "go" reports a count, opens the answer assistant and closes this screen. "ignore"
 * reports a count, writes the first-run state and starts the home activity with update=true.
 * Entering the screen also reports a count.
 */
package com.tencent.belnonor.ui.firstguid;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.tencent.belnonor.R;
import app.answerassistant.AnswerAssistant;
import app.ui.util.MiuiJumpUtil;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

/**
 * 功能描述：旧版新功能引导界面
 */
public class UpdateVersionActivity extends PimBaseActivity {

    /**
     * Adds the translucent-status flag to the window attributes, only on API 19 (KITKAT) or later;
     * older versions keep the default status bar.
     */
    @Override
    protected void applyStatusBarColor() {
        // 设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    @Override
    protected void initData() {
        // Sets the layout first, because the findViewById calls below need the inflated view tree.
        setContentView(R.layout.updateversion);

        // 前往试用
        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This path neither writes SOFT_IS_FIRST_RUN nor starts the home activity; it only
                // opens the assistant and finishes.
                SoftUseUploadController.reportCount(37791, false);
                AnswerAssistant.openAnswerAssistant(UpdateVersionActivity.this);
                finish();
            }

        });

        // 跳过引导
        findViewById(R.id.ignore).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(37792, false);
                gotoMainUI();
            }

        });

        // 统计升级用户进入独立引导界面
        SoftUseUploadController.reportCount(37790, false);
    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * Mirrors FirstGuideActivity.gotoMainUI, but always passes first-run false and update true,
     * and does no login routing.
     */
    public void gotoMainUI() {
        // 记录首次运行状态
        SharedPrefsSettings.getInstance().putInt("SOFT_IS_FIRST_RUN", 2);

        // 跳转
        Intent intent = new Intent(this, MiuiJumpUtil.getHomeActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(FirstGuideActivity.FIRST_RUN_FIRST_GUIDE, false);
        intent.putExtra(FirstGuideActivity.IS_UPDATE_FROM_OLD_VERSION, true);

        try {
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

}
