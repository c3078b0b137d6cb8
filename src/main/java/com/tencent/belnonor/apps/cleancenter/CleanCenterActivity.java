/*
 * Hosts a screen with four tappable entries that open junk-file cleaning, the WechatCleanSDK
 * scanner, SMS cleanup and the uninstall list, and each tap also reports a usage count. On
 * creation and on each new intent it reports any ids passed in the ids_to_report extra. It may
 * also open one of the first three targets at once, based on the JUMP_TO extra, with an extra
 * count when JUMP_FROM marks the permanent notification. A boolean preference W_C_R_D decides
 * whether a red dot shows on the scanner entry: it is read in onResume and cleared when that entry
 * is opened. Leaving the screen first goes through a notification-permission request.
 */
package com.tencent.belnonor.apps.cleancenter;

import app.ui.util.StatusBarUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.rubbishclean.ui.RubbishCleanActivity;
import com.tencent.belnonor.apps.smscleanup.SmsCleanupFragmentActivity;
import com.tencent.belnonor.apps.obterel.install.ui.Jump2WechatCleanAppDialogActivity;
import com.tencent.belnonor.apps.uninstall.UninstallAppListActivity;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.jumpcontroller.CleanGuideLauncher;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpimsecure.wechatclean.WechatCleanSDK;

import app.filesearch.BackupManager;
import app.launcher.AppLauncher;
import app.AppContext;
import app.notification.NotificationController;
import app.report2.SoftUseUploadController;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 清理中心
 */
public class CleanCenterActivity extends Activity implements View.OnClickListener {

    /**
     * Extra keys read by handleJumpIntent. JUMP_TO picks a target to open right away, and
     * JUMP_FROM only changes which count is reported.
     */
    public static final String JUMP_TO = "JUMP_TO";
    public static final String JUMP_FROM = "JUMP_FROM";
    //来自默认
    public static final int JUMP_FROM_DEFAULT = 0;
    //来自常驻点击
    public static final int JUMP_FROM_PERMANENT_NOTIFICATION = 1;

    /**
     * JUMP_TO values. NONE is the default when the extra is absent, and it opens nothing, like any
     * value not listed below.
     */
    public static final int JUMP_TO_NONE = 0;

    public static final int JUMP_TO_RUBBISH_CLEAN = 1;

    public static final int JUMP_TO_WECHAT_CLEAN = 2;

    public static final int JUMP_TO_SMS_CLEAN = 3;
    //来自push
    public static final int JUMP_FROM_PUSH = 1;
    /**
     * Bound in initViews during onCreate, so they are set before onResume reads wechatRedDot.
     */
    private RelativeLayout rubbishCleanButton;
    private RelativeLayout wechatCleanButton;
    private RelativeLayout smsCleanButton;
    private RelativeLayout softUninstallButton;
    private ImageView wechatRedDot;
    private final int defaultState = 0;
    private final int alternateState = 1;

    public CleanCenterActivity() {
        super();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar mode is applied only on API level 11 and above.
        if (Build.VERSION.SDK_INT >= 11)
            StatusBarUtil.setStatusBarMode(this, true);
        // Ids are reported before the layout is inflated and before any automatic jump in
        // initViews.
        reportIds();
        setContentView(R.layout.layout_clean_center);
        initViews();
    }

    /**
     * 上报 intent 中传入的统计 id
     */
    private void reportIds() {
        ArrayList<Integer> idList = getIntent().getIntegerArrayListExtra("ids_to_report");
        // Each id in the list is reported once with reportCount(id, false); nothing is reported
        // when the collection check finds it empty.
        if (!CollectionUtils.isCollectionEmpty(idList)) {
            for (Integer id : idList) {
                SoftUseUploadController.reportCount(id, false);
            }
        }
    }

    private void initViews() {
        rubbishCleanButton = (RelativeLayout) findViewById(R.id.btn_rubbish_clean);
        wechatCleanButton = (RelativeLayout) findViewById(R.id.btn_wechat_clean);
        smsCleanButton = (RelativeLayout) findViewById(R.id.btn_sms_clean);
        softUninstallButton = (RelativeLayout) findViewById(R.id.btn_soft_uninstall);
        rubbishCleanButton.setOnClickListener(this);
        wechatCleanButton.setOnClickListener(this);
        smsCleanButton.setOnClickListener(this);
        softUninstallButton.setOnClickListener(this);
        wechatRedDot = (ImageView) findViewById(R.id.iv_wechat_clean_reddot);
        final AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.top_bar);
        topbar.setStyle(4);
        topbar.setTitleText(R.string.more_data_clean_center);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar's back button goes through the overridden onBackPressed, so it gets
                // the same notification-permission step as the system back key.
                onBackPressed();
            }
        });
        // Runs last, so all views and listeners are wired before another screen may be started on
        // top.
        handleJumpIntent();
    }

    private void handleJumpIntent() {
        if (getIntent() != null) {
            // Example: JUMP_TO=2 with JUMP_FROM=1 runs jump2WeChatClean, which reports 34607, and
            // then the block below reports 37696.
            int jumpTo = getIntent().getIntExtra(JUMP_TO, JUMP_TO_NONE);
            switch (jumpTo) {
                case JUMP_TO_RUBBISH_CLEAN:
                    jump2RubbishClean();
                    break;
                case JUMP_TO_WECHAT_CLEAN:
                    jump2WeChatClean();
                    break;
                case JUMP_TO_SMS_CLEAN:
                    jump2SmsClean();
                    break;
                default:
                    break;
            }
            // JUMP_FROM defaults to JUMP_FROM_DEFAULT, so the extra counts are reported only when
            // the value is exactly 1 and JUMP_TO matched a target.
            int jumpFrom = getIntent().getIntExtra(JUMP_FROM, JUMP_FROM_DEFAULT);
            if (jumpFrom == JUMP_FROM_PERMANENT_NOTIFICATION) {
                switch (jumpTo) {
                    case JUMP_TO_RUBBISH_CLEAN:
                        SoftUseUploadController.reportCount(37704, false);
                        break;
                    case JUMP_TO_WECHAT_CLEAN:
                        SoftUseUploadController.reportCount(37696, false);
                        break;
                    case JUMP_TO_SMS_CLEAN:
                        SoftUseUploadController.reportCount(37712, false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that handleJumpIntent and reportIds read the new extras
        // instead of the ones that created the activity. Here the jump runs before the ids are
        // reported, the reverse of onCreate.
        setIntent(intent);
        handleJumpIntent();
        reportIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to true, so the dot shows until jump2WeChatClean stores false. Because this is
        // checked on every resume, the dot disappears when the user comes back from that screen.
        boolean isNeedShowRedDot = SharedPrefsSettings.getInstance().getBoolean("W_C_R_D", true);
        wechatRedDot.setVisibility(isNeedShowRedDot ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each tap opens its target and then reports a click-specific count. The jump method
        // reports its own count too, so one tap yields two counts, e.g. 35276 and 36349 for SMS.
        switch (v.getId()) {
            case R.id.btn_rubbish_clean:
                jump2RubbishClean();
                SoftUseUploadController.reportCount(36347, false);
                break;
            case R.id.btn_wechat_clean:
                jump2WeChatClean();
                SoftUseUploadController.reportCount(36348, false);
                break;
            case R.id.btn_sms_clean:
                jump2SmsClean();
                SoftUseUploadController.reportCount(36349, false);
                break;
            case R.id.btn_soft_uninstall:
                jump2Uninstall();
                SoftUseUploadController.reportCount(36350, false);
                break;
            default:
                break;
        }
    }

    private void jump2SmsClean() {
        SoftUseUploadController.reportCount(35276, false);
        Intent intent = new Intent(CleanCenterActivity.this, SmsCleanupFragmentActivity.class);
        // Tells the SMS cleanup screen it was launched from this tool list.
        intent.putExtra("jump_from_tool", true);
        startActivity(intent);
    }

    public void jump2Uninstall() {
        SoftUseUploadController.reportCount(34345, false);
        Intent intent = new Intent();
        intent.setClass(CleanCenterActivity.this, UninstallAppListActivity.class);
        startActivity(intent);
    }

    public void jump2WeChatClean() {
        // The flag is cleared before the permission result is known, so the red dot stays hidden
        // even if storage access is denied.
        SharedPrefsSettings.getInstance().putBoolean("W_C_R_D", false);
        // The scanner starts only from onAllowed, after both storage read and write permissions
        // are granted.
        new PermissionRequest.PermissionRequestBuilder()
                .permissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .with(this)
                .rationaleTips(R.string.str_wechat_clean_permission_rationale)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        WechatCleanSDK.startWechatScanner(CleanCenterActivity.this, new WechatCleanSDK.OnWechatCleanListener() {
                            @Override
                            public void onScanFinish(long scanSize) {
                                SoftUseUploadController.reportCount(34624, false);
                            }

                            @Override
                            public void onOnekeyClean(long cleanSize) {
                                SoftUseUploadController.reportCount(34625, false);
                                // Each one-key clean stores the current wall-clock time under this
                                // key, overwriting the previous value.
                                SharedPrefsSettings.getInstance().putLong("LAST_TIME_CLEAN_WECHAT_OPERATION_MOMENT", System.currentTimeMillis());
                            }

                            @Override
                            public void onSelmeVioClick() {
                                SoftUseUploadController.reportCount(34626, false);
                                SharedPrefsSettings.getInstance().putLong("LAST_TIME_CLEAN_WECHAT_OPERATION_MOMENT", System.currentTimeMillis());
                                // If either package is installed, the dialog activity opens with
                                // 1. Otherwise the install guide opens with 1 and count 34628 is
                                // reported.
                                if (AppLauncher.isAppInstalled("com.tencent.qqpimsecure")
                                        || AppLauncher.isAppInstalled("android.lite.clean")) {
                                    Jump2WechatCleanAppDialogActivity.jumpToMe(1);
                                } else {
                                    CleanGuideLauncher.jumpToCleanInstall(1);
                                    SoftUseUploadController.reportCount(34628, false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDenied(List<String> permissionList) {
                        // The denial toast is posted through MainThread2 and uses the application
                        // context rather than this activity.
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .build()
                .request();
        // Reported on every call once request() returns, whatever the permission outcome turns out
        // to be.
        SoftUseUploadController.reportCount(34607, false);
    }

    private void jump2RubbishClean() {
        SoftUseUploadController.reportCount(34745, false);
        // The listener receives callbacks from the rubbish-clean screen. onCleanConfirmed passes
        // that screen's activity, so the confirm dialog is built on top of it.
        CleanGuideLauncher.openRubbishClean(this, new RubbishCleanActivity.RubbishCleanListener() {

            @Override
            public void onCleanRequested() {

            }

            @Override
            public void onCleanConfirmed(Activity activity) {
                // The first package is checked first, so if both are installed target 0 wins.
                // Target 1 is used only for the second package, and with neither package installed
                // the install guide opens with 3.
                if (AppLauncher.isAppInstalled("com.tencent.qqpimsecure")) {
                    showConfirmDialog(R.string.str_file_exit_wait_title,
                            R.string.str_manager_dialog_message, 0, activity);
                } else if (AppLauncher.isAppInstalled("android.lite.clean")) {
                    showConfirmDialog(R.string.str_file_exit_wait_title,
                            R.string.str_cleanmaster_dialog_message, 1, activity);
                } else {
                    CleanGuideLauncher.jumpToCleanInstall(3);
                }
            }
        });
    }

    /**
     * messageResId becomes the main message and secondMessageResId the secondary one. target picks
     * the positive action: 0 calls jumpToQuickLoad with this activity, 1 calls
     * jumpToCleanQuickLoad(3) with the application context, and any other value only dismisses.
     */
    private void showConfirmDialog(final int messageResId, final int secondMessageResId, final int target, Context context) {

        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(context, BackupManager.class);
        dialogBuilder.setSecondaryMessageRes(
                secondMessageResId).setMessageRes(messageResId).setPositiveButtonRes(R.string.str_confirm_transmit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before jumping so the dialog does not stay over the launched
                        // screen.
                        dialog.dismiss();
                        switch (target) {
                            case 0:
                                JumpEntryController.jumpToQuickLoad(CleanCenterActivity.this);
                                break;
                            case 1:
                                JumpEntryController.jumpToCleanQuickLoad(3, AppContext.context);
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButtonRes(R.string.str_cancel_transmit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialogBuilder.setCancelable(false);

        Dialog dialog = dialogBuilder.create(2);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The real back action is deferred into the callback. It runs whether or not the request
        // succeeded, and a refresh is requested only on success.
        NotificationController.getInstance().requestPermission(this, 3, new NotificationController.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    NotificationController.getInstance().requestRefresh();
                }
                // Qualified super is required inside the anonymous class, since calling
                // onBackPressed() here would re-enter this override and request permission again.
                CleanCenterActivity.super.onBackPressed();
            }
        });
    }
}
