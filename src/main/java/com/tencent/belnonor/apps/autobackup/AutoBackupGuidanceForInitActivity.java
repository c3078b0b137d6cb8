/*
 * Shows the auto-backup guidance screen: three frequency rows (every 1, 7 or 14 days), an on/off
 * switch and a start button, all handled by one shared click listener. onCreate starts login when
 * the account is not logged in, turns auto backup on for a logged-in user when the intent carries
 * FROM_INIT, and then paints the rows from AutoBackupManager's stored state through
 * refreshModeSelection. Tapping a row calls enableAutoBackup, stores the interval and repaints; on
 * SDK 21 and above enableAutoBackup also schedules AutoBackupJobService. The start button and the
 * back key both leave through exitGuidance, which asks the user to confirm when backup is off.
 * When backup is on but the AUTO_RUN and PROCESS_PROTECT permissions were missing at the last
 * onResume, the start button requests them first.
 */
package com.tencent.belnonor.apps.autobackup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.newsync.syncprocess.view.CircularReveal;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.postlogin.FinishOkTaskD;
import account.AccountInfo2;
import login.LoginHelper;
import common.display.ScreenUtil;

import java.util.List;

/**
 * 初始化引导页的自动备份页面
 *
 */
public class AutoBackupGuidanceForInitActivity extends PimBaseActivity {
    private static final String TAG = AutoBackupGuidanceForInitActivity.class.getSimpleName();

    /**
     * Request code for the login started in onCreate; onActivityResult matches it to close this
     * screen when that login comes back with result code 0.
     */
    public static final int AUTO_BACKUP_JUMP_TO_LOGIN = 2;


    /**
     * Check icons and texts for the three frequency rows; every show*Mode method sets all nine, so
     * one row appears selected, or none when the switch is off.
     */
    private ImageView crazyCheckImage;
    private ImageView normalCheckImage;
    private ImageView leisureCheckImage;
    private TextView crazyTimeText;
    private TextView normalTimeText;
    private TextView leisureTimeText;
    private TextView crazyText;
    private TextView normalText;
    private TextView leisureText;

    private Button startButton;
    private ImageView switchImage;

    /**
     * Both this and jumpSource are read from the launching intent in initData and default to false
     * and 0 when the extras are absent.
     */
    private boolean fromBelnonorEntry;

    private int jumpSource;

    /**
     * Refreshed on every onResume and read by the start-button handler to decide whether to
     * request permissions; volatile makes each write visible to any thread that reads it.
     */
    private volatile boolean hasPermissions = false;

    /**
     * No-op override of the base class's status-bar colouring; on SDK 19 and above onCreate makes
     * the status bar translucent instead.
     */
    @Override
    protected void applyStatusBarColor() {
        // 不用处理
    }

    /**
     * Set after the first immediate backup request in enableAutoBackup, so later calls on this
     * activity instance switch auto backup on without requesting another backup.
     */
    private boolean ignoreLastDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this and the translucent
        // flag come before super.onCreate and setContentView.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_backup_guidance_for_init);

        // Return transition played when the screen closes through finishAfterTransition: a
        // circular reveal centred 30 dp from the right edge and 55 dp from the top, lasting 400
        // ms.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CircularReveal cr = new CircularReveal();
            cr.setTargetId(R.id.activity_auto_backup_guidance).setCenterX(ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(30.0F))
                    .setCenterY(ScreenUtil.dpToPx(55.0F))
                    .setDuration(400L);
            getWindow().setReturnTransition(cr);
        }

        crazyCheckImage = (ImageView) findViewById(R.id.auto_backup_cb_crazy);
        normalCheckImage = (ImageView) findViewById(R.id.auto_backup_cb_normal);
        leisureCheckImage = (ImageView) findViewById(R.id.auto_backup_cb_leisure);
        crazyTimeText = (TextView) findViewById(R.id.auto_backup_time_crazy);
        normalTimeText = (TextView) findViewById(R.id.auto_backup_time_normal);
        leisureTimeText = (TextView) findViewById(R.id.auto_backup_time_leisure);
        crazyText = (TextView) findViewById(R.id.auto_backup_text_crazy);
        normalText = (TextView) findViewById(R.id.auto_backup_text_normal);
        leisureText = (TextView) findViewById(R.id.auto_backup_text_leisure);
        startButton = (Button) findViewById(R.id.auto_backup_btn);
        switchImage = (ImageView) findViewById(R.id.backup_switch);

        // The three rows, the start button and the switch share clickListener, which branches on
        // the view id.
        findViewById(R.id.auto_backup_mode_crazy).setOnClickListener(clickListener);
        findViewById(R.id.auto_backup_mode_normal).setOnClickListener(clickListener);
        findViewById(R.id.auto_backup_mode_leisure).setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        switchImage.setOnClickListener(clickListener);

        // The switch is first drawn as on; refreshModeSelection at the end of onCreate repaints it
        // from the stored state.
        switchImage.setImageResource(R.drawable.switch_open);

        // Login started with a request code, so onActivityResult can close this screen if it
        // returns result code 0; FinishOkTaskD is handed over as the post-login task.
        if (!AccountInfo2.getInstance().isLogined()) {
            LoginHelper.getInstance().login(this, AUTO_BACKUP_JUMP_TO_LOGIN, new FinishOkTaskD());
        }

        // Entry from init also switches auto backup on immediately. If not logged in, that call
        // is skipped so only the login started above runs.
        fromInit = getIntent().getBooleanExtra(FROM_INIT, false);
        // Reads the same extra that was just stored in fromInit; report 33710 is sent for every
        // FROM_INIT entry, logged in or not.
        if (getIntent().getBooleanExtra(FROM_INIT, false)) {
            SoftUseUploadController.reportCount(33710, false);
            if (AccountInfo2.getInstance().isLogined()) {
                enableAutoBackup();
            }
        }
        // Runs after any change enableAutoBackup made above, so the panel shows the state as
        // stored now.
        refreshModeSelection();
    }

    @Override
    protected void initData() {
        // A null intent leaves both fields at their defaults of false and 0.
        Intent intent = getIntent();
        if (intent != null) {
            fromBelnonorEntry = intent.getBooleanExtra("FROM_QQPIMENTRY", false);
            jumpSource = intent.getIntExtra("jump_src", 0);
        }
    }

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on each resume, so a permission change made while the activity was in the
        // background is seen by the next start-button tap.
        hasPermissions = PermissionChecker.checkPermission("AUTO_RUN", "PROCESS_PROTECT");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs; setIntent is not called, so getIntent() still returns the intent that first
        // launched the activity.
        FileLog.logDebug(TAG, "onNewIntent");
    }

    /**
     * 上报当前的自动备份开关和频率
     */
    private void jumpToBackUriIfNeeded() {
        // Sends one report for each known interval (1, 7 or 14 days) plus 33450 while auto backup
        // is on; any other interval sends only 33450, and when it is off only 33451 is sent.
        if (AutoBackupManager.isInBackupPeriod()) {
            int backupInterval = AutoBackupManager.getBackupInterval();
            switch (backupInterval) {
                case 1:
                    SoftUseUploadController.reportCount(33382, true);
                    break;
                case 7:
                    SoftUseUploadController.reportCount(33421, true);
                    break;
                case 14:
                    SoftUseUploadController.reportCount(33422, true);
                    break;
            }

            SoftUseUploadController.reportCount(33450, true);
        } else {
            SoftUseUploadController.reportCount(33451, true);
        }
    }

    /**
     * 未登录时先登录，否则开启自动备份并安排备份job
     */
    private void enableAutoBackup() {
        // This login has no request code, so onActivityResult's close-on-result-0 does not apply
        // to it, and nothing is switched on in this branch.
        if (!AccountInfo2.getInstance().isLogined()) {
            LoginHelper.getInstance().login(AutoBackupGuidanceForInitActivity.this, new FinishOkTaskD());
        } else {
            AutoBackupManager.setAutoBackup(true);
            // Only the first enable per activity instance asks for an immediate backup with
            // requestBackup(true); repeated row taps afterwards only set the flag and reschedule.
            if (!ignoreLastDone) {
                FileLog.logInfo(TAG + "BACKUP", "openAutoBackup ignoreLast");
                AutoBackupManager.requestBackup(true);
                ignoreLastDone = true;
            }
            // JobScheduler is available from API 21, matching AutoBackupJobService's
            // @TargetApi(21); scheduleJob cancels job 123 before scheduling, so repeated calls
            // leave one pending job.
            if (PlatformInfo.getSdkVersion() >= 21) {
                AutoBackupJobService.scheduleJob(AppContext.context);
            }
        }
    }



    /**
     * 刷新频率选择panel
     */
    private void refreshModeSelection() {
        // isInBackupPeriod is used as the on/off state. A stored interval outside 1, 7 and 14, for
        // example 3, is rewritten to 7 and the weekly row is shown, so while on exactly one row
        // ends up selected.
        if (AutoBackupManager.isInBackupPeriod()) {
            int backupInterval = AutoBackupManager.getBackupInterval();

            switch (backupInterval) {
                case 1:
                    showCrazyMode();
                    break;
                case 7:
                    showNormalMode();
                    break;
                case 14:
                    showLeisureMode();
                    break;
                default:
                    AutoBackupManager.setBackupInterval(7);
                    showNormalMode();
                    break;
            }
        } else {
            showSwitchOffMode();
        }
    }



    /**
     * Each show*Mode method sets the switch and all nine row views, so the result never depends on
     * which mode was drawn before.
     */
    private void showCrazyMode() {
        switchImage.setImageResource(R.drawable.switch_open);
        crazyCheckImage.setImageResource(R.drawable.autobackup_on);
        crazyTimeText.setTextColor(getResources().getColor(R.color.autobackup_selected));
        crazyText.setTextColor(getResources().getColor(R.color.autobackup_selected));
        normalCheckImage.setImageResource(R.drawable.autobackup_off);
        normalTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        normalText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        leisureCheckImage.setImageResource(R.drawable.autobackup_off);
        leisureTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        leisureText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
    }

    private void showNormalMode() {
        switchImage.setImageResource(R.drawable.switch_open);
        crazyCheckImage.setImageResource(R.drawable.autobackup_off);
        crazyTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        crazyText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        normalCheckImage.setImageResource(R.drawable.autobackup_on);
        normalTimeText.setTextColor(getResources().getColor(R.color.autobackup_selected));
        normalText.setTextColor(getResources().getColor(R.color.autobackup_selected));
        leisureCheckImage.setImageResource(R.drawable.autobackup_off);
        leisureTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        leisureText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
    }

    private void showLeisureMode() {
        switchImage.setImageResource(R.drawable.switch_open);
        crazyCheckImage.setImageResource(R.drawable.autobackup_off);
        crazyTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        crazyText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        normalCheckImage.setImageResource(R.drawable.autobackup_off);
        normalTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        normalText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        leisureCheckImage.setImageResource(R.drawable.autobackup_on);
        leisureTimeText.setTextColor(getResources().getColor(R.color.autobackup_selected));
        leisureText.setTextColor(getResources().getColor(R.color.autobackup_selected));
    }

    /**
     * Same layout as the other show methods but with the switch drawn off and no row selected.
     */
    private void showSwitchOffMode() {
        switchImage.setImageResource(R.drawable.more_data_v2_switch);
        crazyCheckImage.setImageResource(R.drawable.autobackup_off);
        crazyTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        crazyText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        normalCheckImage.setImageResource(R.drawable.autobackup_off);
        normalTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        normalText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        leisureCheckImage.setImageResource(R.drawable.autobackup_off);
        leisureTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        leisureText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backup_switch:
                    // Turning off redraws every row as deselected; turning on restores the row for
                    // the stored interval through refreshModeSelection. This branch does not call
                    // enableAutoBackup, so it neither checks login nor requests a backup or
                    // schedules the job.
                    if (AutoBackupManager.isInBackupPeriod()) {
                        AutoBackupManager.setAutoBackup(false);
                        switchImage.setImageResource(R.drawable.more_data_v2_switch);
                        SoftUseUploadController.reportCount(33423, false);
                        FileLog.logInfo(TAG + "EMID", "_EMID_BELNONOR_Auto_Backup_Close_New");
                        showSwitchOffMode();
                    } else {
                        AutoBackupManager.setAutoBackup(true);
                        switchImage.setImageResource(R.drawable.switch_open);
                        refreshModeSelection();
                    }
                    break;
                // Every row tap runs enableAutoBackup first, then stores the interval in days,
                // toasts, repaints and reports. When not logged in, enableAutoBackup only starts
                // login, but the interval is still stored and the row still painted as selected.
                case R.id.auto_backup_mode_crazy:
                    enableAutoBackup();
                    AutoBackupManager.setBackupInterval(1);
                    ToastUtil.showToastByResId(R.string.auto_backup_toast_crazy, Toast.LENGTH_SHORT);
                    showCrazyMode();
                    SoftUseUploadController.reportCount(33382, false);
                    FileLog.logInfo(TAG + "EMID", "_EMID_BELNONOR_Auto_Backup_Open_EveryDay");
                    break;
                case R.id.auto_backup_mode_normal:
                    enableAutoBackup();
                    AutoBackupManager.setBackupInterval(7);
                    ToastUtil.showToastByResId(R.string.auto_backup_toast_normal, Toast.LENGTH_SHORT);
                    showNormalMode();
                    SoftUseUploadController.reportCount(33421, false);
                    FileLog.logInfo(TAG + "EMID", "_EMID_BELNONOR_Auto_Backup_Open_Once_A_Week_New");
                    break;
                case R.id.auto_backup_mode_leisure:
                    enableAutoBackup();
                    AutoBackupManager.setBackupInterval(14);
                    ToastUtil.showToastByResId(R.string.auto_backup_toast_leisure, Toast.LENGTH_SHORT);
                    SoftUseUploadController.reportCount(33422, false);
                    FileLog.logInfo(TAG + "EMID", "_EMID_BELNONOR_Auto_Backup_Open_Half_A_Month_New");
                    showLeisureMode();
                    break;
                case R.id.auto_backup_btn:
                    // Sends the on/off and interval reports before the toast and exit; the toast
                    // is shown on every tap of this button.
                    jumpToBackUriIfNeeded();
                    ToastUtil.showToastByResId(R.string.auto_back_up_open, Toast.LENGTH_SHORT);
                    // Permissions are requested only when backup is on and the last onResume found
                    // them missing; otherwise the screen goes straight to exitGuidance. Allowing
                    // runs enableAutoBackup and then exitGuidance, denying finishes without the
                    // confirmation dialog, and both callbacks post to the UI thread with
                    // runOnUiThread before touching the activity.
                    if (AutoBackupManager.isInBackupPeriod() && !hasPermissions) {
                        new PermissionRequest.PermissionRequestBuilder()
                                .permissions("AUTO_RUN", "PROCESS_PROTECT")
                                .rationaleTips(R.string.str_auto_backup_permission_rationale_for_sync_init)
                                .permissionDetailRationale(new int[]{R.string.str_auto_backup_permission_rationale_for_auto_run, R.string.str_auto_backup_permission_rationale_for_process_run})
                                .with(AutoBackupGuidanceForInitActivity.this)
                                .callback(new PermissionRequest.IPermissionRequestCallback() {
                                    @Override
                                    public void onAllowed() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                enableAutoBackup();
                                                exitGuidance();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        });
                                    }
                                })
                                .build()
                                .request();
                    } else {
                        exitGuidance();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set in onCreate from the FROM_INIT extra; exitGuidance sends report 33711 on each exit
     * attempt while it is true.
     */
    private boolean fromInit = false;

    /**
     * Boolean intent extra key; when true, onCreate reports the entry and switches auto backup on
     * for a logged-in user.
     */
    public static final String FROM_INIT = "FROM_INIT";

    /**
     * 结束流程
     */
    private void exitGuidance() {
        // With backup off, a dialog asks before leaving: the positive button's listener does
        // nothing, so the activity stays open, and the negative one closes it. With backup on the
        // screen closes at once. On API 21 and above finishAfterTransition plays the circular
        // reveal set in onCreate.
        if (fromInit) {
            SoftUseUploadController.reportCount(33711, false);
        }
        if (!AutoBackupManager.isInBackupPeriod()) {
            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
            dialogBuilder.setMessageRes(R.string.str_warmtip_title).setSecondaryMessageRes(R.string.auto_backup_guidance_remain_tips).setPositiveButtonRes(R.string.auto_backup_guidance_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNegativeButtonRes(R.string.auto_backup_guidance_give_up, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        finishAfterTransition();
                    } else {
                        finish();
                    }
                }
            });
            Dialog commonDialog = dialogBuilder.create(2);
            commonDialog.show();
        } else if (Build.VERSION.SDK_INT >= 21) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same exit path as the start button, so leaving with backup off still
        // shows the confirmation dialog.
        exitGuidance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AUTO_BACKUP_JUMP_TO_LOGIN) {
            // Result code 0 is Activity.RESULT_CANCELED; any other result from the login keeps
            // this screen open.
            if (resultCode == 0) {
                //未登录,返回
                finish();
            }
        }
    }
}
