/*
 * Entry screen for choosing the new-phone or old-phone side of a transfer. onCreate starts the
 * shared transfer environment only once, guarded by the static mIsStart, and attaches the SDK
 * background logic. It enables the two entry layouts only after WifiStateManager reports ready,
 * and turns Wi-Fi on first when asked to. A tap on the new side goes through a permission check
 * before the QR page opens; the old side opens the scan page directly. Back tears the environment
 * down and restores Wi-Fi state, and clears mIsStart so the next launch starts the environment
 * again. A one-time tip dialog is gated by the same preference key that NewVersionRemindDialog
 * sets.
 */
package com.tencent.t4p;

import wifistate.WifiStateManager;

import uiutil.TransferPermission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.AppContext;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.R;
import com.tencent.t4p.newphone.NewQRActivity;
import com.tencent.t4p.oldphone.OldScanActivity;
import com.tencent.transfer.sdk.access.IBackgroundServiceLogic;
import com.tencent.transfer.tool.TransferEnvironment;
import com.tencent.transfer.ui.component.TopBar;

import com.tencent.transfer.sdk.logic.BackgroundServiceLogic;

import prefs.SettingsStore;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

public class ChooseActivity extends Activity {
    /**
     * Static, so it spans instances: it is true from the first onCreate that starts
     * TransferEnvironment until onBackPressed, which stops a second init and start while the
     * environment is already running.
     */
    public static boolean mIsStart = false;
    
    /**
     * Taken from the OPEN_WIFI extra; it stays false when the intent or the extra is missing.
     */
    private boolean openWifi = false;
    private TopBar topBar = null;
    private RelativeLayout oldPhoneLayout = null;
    private RelativeLayout newPhoneLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mIsStart) {
            mIsStart = true;

            TransferEnvironment.init();
            TransferEnvironment.start();
        }

        setContentView(R.layout.activity_new_choose);
        
        IBackgroundServiceLogic sdkLogic = new BackgroundServiceLogic();
        sdkLogic.initForSdk(AppContext.context, true);
        sdkLogic.attachBackground(AppContext.context, null);

        Intent intent = this.getIntent();
        if (intent != null) {
            openWifi = intent.getBooleanExtra("OPEN_WIFI", false);
        }

        newPhoneLayout = (RelativeLayout) findViewById(R.id.new_phone_layout);
        oldPhoneLayout = (RelativeLayout) findViewById(R.id.old_phone_layout);

        topBar = (TopBar) findViewById(R.id.choose_top_bar);       
        topBar.setTitleTextId(R.string.transfer_title, R.color.black);
        topBar.setTitleMid();        
        topBar.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, R.drawable.bg_btn_back);
        // clickListener is assigned by a field initializer during construction, so it is already
        // non-null here even though it is declared further down.
        topBar.setRightButton(false, clickListener, R.drawable.bg_btn_more);
        
        final WifiStateManager dataManager = WifiStateManager.getInstance(AppContext.context);
        
        // 就绪后才允许点击新旧手机入口
        dataManager.prepare(new WifiStateManager.ReadyListener() {
            @Override
            public void onReady() {
                if (openWifi) {
                    dataManager.openWifi();
                }
                
                newPhoneLayout.setOnClickListener(clickListener);
                oldPhoneLayout.setOnClickListener(clickListener);
            }
        });
        
        // Runs on every create, but returns at once when the tip has already been confirmed or
        // cancelled.
        showVersionTipDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is reset after super so that a later ChooseActivity starts the environment
        // again; stop comes before release, and WifiStateManager is then asked to restore its
        // state.
        mIsStart = false;
        TransferEnvironment.stop();
        TransferEnvironment.release();
        WifiStateManager.getInstance(AppContext.context).restore();
    }
    
    private void showVersionTipDialog() {
        // NewVersionRemindDialog.onStart sets the same flag, so showing that dialog also
        // suppresses this tip.
        boolean hadNewVersionTipBeenShown = SharedPrefsSettings.getInstance().getBoolean("K_H_N_N_V_T", false);

        //新版本提示只弹出一次
        if (hadNewVersionTipBeenShown) {
            return;
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ChooseActivity.class);
        builder.setTitle("温馨提示");
        builder.setMessage("新版本“照片快传”功能与旧版本“影音秒传”功能不兼容；请将发送手机和接收手机的QQ同步助手升级到最新版本使用。");
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm and cancel both store the flag; the tip comes back on a later create
                // only if neither of them happened.
                SharedPrefsSettings.getInstance().putBoolean("K_H_N_N_V_T", true);
                dialog.dismiss();
            }

        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPrefsSettings.getInstance().putBoolean("K_H_N_N_V_T", true);
                dialog.dismiss();
            }
        });
        builder.create(1).show();
    }

    /**
     * 打开二维码或扫描页面
     */
    private void openScanPage(boolean isNew) {
        // isNew picks the target: true opens NewQRActivity and false opens OldScanActivity, and
        // each path reports its own usage count before starting the activity.
        if (isNew) {
            Intent intent = new Intent();
            intent.setClass(ChooseActivity.this, NewQRActivity.class);
            SoftUseUploadController.reportCount(34428, false);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(ChooseActivity.this, OldScanActivity.class);
            SoftUseUploadController.reportCount(34407, false);
            startActivity(intent);
        }
    }
    
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.new_phone_layout:
                // Only the new-phone entry is gated: if a check is required and permission is not
                // granted, the request is made and the page does not open, so the user has to tap
                // again after granting.
                if (TransferPermission.isCheckRequired() && !TransferPermission.isGranted(AppContext.context)) {
                    TransferPermission.request(ChooseActivity.this);
                } else {
                    openScanPage(true);
                }
                break;
            case R.id.old_phone_layout:
                openScanPage(false);
                break;
            default:
                break;
            }
        }
    };
}
