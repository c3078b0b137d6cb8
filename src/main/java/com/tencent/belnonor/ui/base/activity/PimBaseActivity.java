/*
 * Base activity that fixes a shared startup order. Each step runs before super.onCreate: hide the
 * title, read the external-jump flag, let the subclass load data, send a daily startup report
 * using reportScene, color the status bar, and build views. onUIInitFinished is posted to run
 * afterwards. Between onResume and onPause it listens for the close-system-dialogs broadcast, and
 * the next resume reports how long the user was away. finish also tries to return to a calling
 * business.
 */
package com.tencent.belnonor.ui.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.DrawableRes;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.common.galrodor.business.generalnotification.GeneralNotification;
import com.tencent.belnonor.jumpcontroller.JumpFuncModel;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.NetTypeUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import common.display.StatusBarUtil2;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;

/**
 * QQ同步助手界面基类。 公共初始化操作。
 */

public abstract class PimBaseActivity extends Activity {
    // 自定义Extra字段
    public static final String INTENT_EXTRA_IS_SHOW_BACK_BTN = "IS_SHOW_BACK_BTN";

    /**
     * Sent with the daily startup report. initData runs before that report, so a subclass can
     * change the scene there.
     */
    protected int reportScene = 3;


    // 是否是从外部页面跳转的
    protected boolean jumpFromOut = false;

    private boolean isHomePressed = false;
    /**
     * Holds the time the close-system-dialogs broadcast arrived, not the time of onPause.
     */
    private long lastPauseTime;
    /**
     * Window in which an onPause still counts as caused by the broadcast.
     */
    private final static Long HOME_TIMEOUT_MS = 500L;

    private void readJumpFromIntent() {
        final String CMD_KEY = "jump_from_out_key";
        final String CMD_VAL = "jump_from_out_val";
        Intent i = getIntent();
        if (i != null) {
            try {
                String key = i.getStringExtra(CMD_KEY);
                // This is true only when the extra exactly equals the expected value; a missing or
                // empty extra gives false.
                jumpFromOut = !TextUtils.isEmpty(key) && key.equals(CMD_VAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // It comes first because requestWindowFeature must precede setContentView, which a
        // subclass may call in initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        readJumpFromIntent();
        initData();
        // reportScene already holds any value initData set.
        BgCmdAccessor.onDailyStartup(28311552, reportScene);
        applyStatusBarColor();
        initViews();
        super.onCreate(savedInstanceState);
        // Posting to the decor view runs onUIInitFinished in a later main-thread message, after
        // onCreate has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onUIInitFinished();
            }
        });
    }

    /**
     * 子类根据需要覆盖
     */
    protected void initViews() {
    }

    /**
     * 界面初始化完成后执行。
     */
    protected abstract void onUIInitFinished();

    /**
     * 在onCreate中调用，用于初始化数据。
     */
    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetTypeUtil.resetCache();
        ObteRelUsageReporter.clearObteRel();
    }

    /**
     * Not calling super means nothing is saved, not even view hierarchy state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 没有需要保存的。
    }

    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
    }

    public void setStatusDrawable(@DrawableRes int drawableRes) {
        StatusBarUtil2.setStatusBarBackground(this, drawableRes);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after the activity is marked finishing, so the jump back opens over a closing
        // screen.
        jumpToBackUriIfNeeded();
    }

    @Override
    protected void onResume() {
        FileLog.logInfo("HOME", "onResume");
        // The away time is measured from the broadcast. For example, a broadcast at 1000 ms and a
        // resume at 4000 ms report "3000" under event 35022.
        if (isHomePressed) {
            FileLog.logInfo("HOME", "PERIOD BETWEEN HOME OUT AND BACK : " + Long.toString(System.currentTimeMillis() - lastPauseTime));
            SoftUseUploadController.reportStringParams(35022, false,
                    new String[]{Long.toString(System.currentTimeMillis() - lastPauseTime)});
        }

        super.onResume();
        registerHomeReceiver(this);
    }

    @Override
    protected void onPause() {
        FileLog.logInfo("HOME", "onPause");
        // The flag survives only a pause within 500 ms of the broadcast. A pause at 1300 ms after
        // a broadcast at 1000 ms keeps it, while any later pause more than 500 ms on clears it.
        if (System.currentTimeMillis() - lastPauseTime > HOME_TIMEOUT_MS) {
            isHomePressed = false;
        }
        super.onPause();
        unregisterHomeReceiver(this);
    }

    private void jumpToBackUriIfNeeded() {

        // Business names are looked up by the canonical class name. Empty names are skipped, and
        // the loop stops at the first successful return.
        final List<String> businessNames = JumpFuncModel.getBusinessNames(this.getClass().getCanonicalName());
        if (businessNames == null || businessNames.isEmpty()) {
            return;
        }

        for (final String businessName : businessNames) {
            if (TextUtils.isEmpty(businessName)) {
                continue;
            }

            final boolean jumpToBackUriSucceed = GeneralNotification.backToBusiness(businessName);
            if (jumpToBackUriSucceed) {
                break;
            }

        }

    }

    // home键退下
    private class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            FileLog.logInfo("HOME", "HOME DETECT");
            // The receiver shares these two fields with onPause and onResume through the enclosing
            // activity.
            isHomePressed = true;
            lastPauseTime = System.currentTimeMillis();
        }

    }

    // home键
    private HomeReceiver homeReceiver = new HomeReceiver();

    // 注册Home键监听广播
    private void registerHomeReceiver(final Context context) {
        // The field is initialised at construction, so this only matters if it has been cleared.
        if (homeReceiver == null) {
            homeReceiver = new HomeReceiver();
        }
        try {
            // The framework sends ACTION_CLOSE_SYSTEM_DIALOGS when, for example, Home is pressed.
            // Registration errors are only printed.
            final IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeReceiver, localIntentFilter);
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    // 注销Home键监听广播
    private void unregisterHomeReceiver(final Context context) {
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is caught here.
        try {
            if (homeReceiver != null) {
                context.unregisterReceiver(homeReceiver);
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }


}
