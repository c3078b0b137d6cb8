/*
 * Activity with no screen of its own, started from a game callback notification. It reports a
 * count, forwards its launching intent to ObterelSoftwareDetailActivity, and finishes straight
 * away.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.report2.SoftUseUploadController;

/**
 * 点击游戏回调通知入口
 */

public class GameCallbackClickNotificationActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported before forwarding, so the click is counted even if the forward fails.
        SoftUseUploadController.reportCount(33482, false);
        try {
            Intent intent = getIntent();
            // Reusing the incoming intent keeps its extras and data but retargets it to the detail
            // activity.
            intent.setClass(getApplicationContext(), ObterelSoftwareDetailActivity.class);
            startActivity(intent);
        } catch (Exception e) {

        }
        // Runs whether or not the forward succeeded, since any exception above is swallowed.
        finish(); //关闭当前页面
    }
}
