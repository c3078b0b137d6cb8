/*
 * Automatic contact merge screen that hands the work to a MergeAutoController. initData copies
 * jumpFromOut into autoMerge and reads the caller tag through onDone. initViews creates the
 * controller once, passes it that tag and starts the merge. The back key is passed to the
 * controller, and onDestroy closes this class's dialogs and clears the RunningStateChecker flag.
 */
package com.tencent.qqpim.apps.mergecontact;

import android.content.Intent;
import android.view.KeyEvent;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 自动合并联系人页面
 *
 */
public class MergeContactAutoActivity extends PimBaseActivity {

    /**
     * MergeAutoController
     */
    private MergeAutoController controller;

    /**
     * Set in initData as a copy of jumpFromOut.
     */
    protected boolean autoMerge;

    // 跳转来源
    private String jumpFrom = null;

    @Override
    protected void initData() {
        if (jumpFromOut) {
            autoMerge = true;
        } else {
            autoMerge = false;
        }
        onDone();
    }

    @Override
    protected void initViews() {
        this.setContentView(R.layout.merge_contact_auto);
        // Created only when absent, so a repeated initViews reuses the same controller, though
        // startMerge is still called each time.
        if (controller == null) {
            Logger.i("MergeContactActivity", "initUI,timeMachineController is null");
            controller = new MergeAutoController(this);
        }
        controller.setJumpFrom(jumpFrom);
        controller.startMerge();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns true, so the default back handling never runs. Instead handleBack is
        // called, and then the merge task is cancelled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controller != null) {
                controller.handleBack();
                controller.cancelMergeTask();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUIInitFinished() {
        PerfStatsDelegate.recordCount(30360);
    }

    @Override
    protected void onDestroy() {
        // 销毁时关闭弹出框
        DialogManager.dismissAll(MergeContactAutoActivity.class);
        // 正在运行标示
        RunningStateChecker.setRunning(false);
        super.onDestroy();
    }

    private void onDone() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                jumpFrom = intent.getStringExtra("INTENT_EXTRA_JUMPFROM");
                // The counter is recorded only for this caller tag; a missing or different tag
                // records nothing.
                if (jumpFrom != null && jumpFrom.equals("com.tencent.qqpimsecure")) {
                        PerfStatsDelegate
                                .recordCount(
                                        30785);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
