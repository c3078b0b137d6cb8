/*
 * This activity lets a logged-in user choose an automatic backup interval of 1, 7 or 14 days,
 * switch automatic backup on, and later turn its notice or the whole feature off. initData reads
 * the launch extras and binds the views, then refreshBackupStatus, selectCurrentMode and
 * setupTopBar draw the current state from AutoBackupManager. Tapping the open button runs the
 * permission guide unless the check in onResume has set permissionGuided; after that,
 * enableAutoBackup turns backup on, shows a blocking dialog and posts a delayed message.
 * DismissHandler handles that message: it closes the dialog, redraws the panel and top bar, and
 * calls openAutoBackup, which requests at most one backup per activity instance and schedules a
 * job on API 21+.
 */
package com.tencent.belnonor.apps.autobackup;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.controller.AutoStartupReporter;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionResultCallback;
import com.tencent.belnonor.permission.utils.ToastController;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.ToastUtil;

import account.AccountApiProvider;
import account.AccountInfo2;
import app.AppContext;
import app.alarm2.AlarmController;
import app.autobackup.AutoBackupValidity;
import app.postlogin.FinishOkTaskD;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import login.LoginHelper;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * 自动备份的开启确认界面
 */
@Deprecated
public class AutoBackupOpenAffirmActivity extends PimBaseActivity {

    /**
     * Intent extra key for a boolean flag. When the flag is true, every report call in this class
     * sends the first of its two count codes instead of the second.
     */
    public static final String FROM_QQPIMENTRY = "FROM_QQPIMENTRY";
    /**
     * Read once in initData from the FROM_QQPIMENTRY extra and false when absent; jumpToMe never
     * sets it, so launches through jumpToMe report with the second code of each pair.
     */
    private boolean fromBelnonorEntry;
    private static final String logTag = "AutoBackupOpenAffirmActivity";
    /**
     * Source code from the "jump_src" extra, 0 when absent; it is only passed on to
     * PermissionGuideLauncher.launch.
     */
    private int jumpSrc;

    /**
     * The single progress dialog. showDialog keeps it while it is showing, and dismissDialog sets
     * it back to null after closing it.
     */
    private Dialog dialog;
    public static final int DISMISS_DIALOG = 1;
    /**
     * Delay in milliseconds before DismissHandler runs after enableAutoBackup(true).
     * enableAutoBackup(false) uses 0, so the message is handled on the next pass of the main
     * looper.
     */
    public static final long TIME_INTERVAL = 2000L;
    /**
     * Becomes true after the first openAutoBackup that requests a backup. Later calls from mode
     * taps or the handler then only re-enable backup and reschedule, without asking for another
     * backup.
     */
    private boolean ignoreLastDone;

    private Handler handler = new DismissHandler(this);
    /**
     * When this is true on API 22+ and the app is an enabled notification listener, onResume shows
     * the success toast, reports once and clears the flag.
     */
    private boolean softLockPending = false;
    // 标志：自动备份权限是否已就绪，为 true 时无需引导
    private boolean permissionGuided = false;
    // 标志：是否已启动引导流程
    private boolean permissionGuidanceStarted = false;

    /**
     * Holds the activity only weakly, so a delayed DISMISS_DIALOG message does not keep a
     * destroyed activity in memory. If the activity has already been collected, the message is
     * dropped.
     */
    private static class DismissHandler extends Handler {
        private WeakReference<AutoBackupOpenAffirmActivity> activityRef;

        DismissHandler(AutoBackupOpenAffirmActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            AutoBackupOpenAffirmActivity stongRef = activityRef.get();
            if (stongRef == null) {
                return;
            }
            switch (msg.what) {
                case DISMISS_DIALOG:
                    // The order matters: the dialog closes first, then the panel is redrawn (it
                    // now shows the backup log), then the top bar is rebuilt so its more menu
                    // appears, and only then is the backup requested and scheduled.
                    stongRef.dismissDialog();
                    stongRef.refreshBackupStatus();
                    stongRef.setupTopBar();
                    stongRef.openAutoBackup();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses FLAG_ACTIVITY_NEW_TASK so the call also works from a non-activity context. A null
     * context, or any exception thrown by startActivity, is only logged, and nothing else happens.
     */
    public static void jumpToMe(Context context, int jumpSrc) {
        if (null == context) {
            FileLog.logError(logTag, "null==context");
            return;
        }
        Intent intent = new Intent(context, AutoBackupOpenAffirmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jump_src", jumpSrc);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLog.logError(logTag, e.toString());
        }
    }

    @Override
    protected void initData() {
        // A null intent leaves fromBelnonorEntry false and jumpSrc 0.
        Intent recLaunchingIntent = getIntent();
        if (null != recLaunchingIntent) {
            fromBelnonorEntry = recLaunchingIntent.getBooleanExtra(FROM_QQPIMENTRY, false);
            jumpSrc = recLaunchingIntent.getIntExtra("jump_src", 0);
        }

        // The views must be bound here, before refreshBackupStatus, selectCurrentMode and
        // setupTopBar run, because all three use these fields.
        setContentView(R.layout.activity_auto_backup);
        tipsText = (TextView) findViewById(R.id.activity_auto_backup_tips);
        crazyCheckBox = (ImageView) findViewById(R.id.activity_auto_backup_cb_crazy);
        normalCheckBox = (ImageView) findViewById(R.id.activity_auto_backup_cb_normal);
        leisureCheckBox = (ImageView) findViewById(R.id.activity_auto_backup_cb_leisure);
        crazyTimeText = (TextView) findViewById(R.id.activity_auto_backup_time_crazy);
        normalTimeText = (TextView) findViewById(R.id.activity_auto_backup_time_normal);
        leisureTimeText = (TextView) findViewById(R.id.activity_auto_backup_time_leisure);
        crazyText = (TextView) findViewById(R.id.activity_auto_backup_text_crazy);
        normalText = (TextView) findViewById(R.id.activity_auto_backup_text_normal);
        leisureText = (TextView) findViewById(R.id.activity_auto_backup_text_leisure);

        findViewById(R.id.activity_auto_backup_mode_crazy).setOnClickListener(clickListener);
        findViewById(R.id.activity_auto_backup_mode_normal).setOnClickListener(clickListener);
        findViewById(R.id.activity_auto_backup_mode_leisure).setOnClickListener(clickListener);

        // The panel and top bar are drawn before any login check, so an account that is not logged
        // in still sees the screen behind the login flow.
        refreshBackupStatus();
        selectCurrentMode();
        setupTopBar();
        // 检测是否已登录
        if (!AccountInfo2.getInstance().isLogined()) {
            LoginHelper.getInstance().login(this, 0x2d, new FinishOkTaskD());
        }
    }

    /**
     * These fields are declared after initData but assigned inside it, and they stay null until it
     * has run.
     */
    private TextView tipsText, crazyTimeText, normalTimeText, leisureTimeText, crazyText, normalText, leisureText;
    private ImageView crazyCheckBox, normalCheckBox, leisureCheckBox;

    /**
     * 刷新资料备份面板的状态，如果已经开启自动备份，则展示备份记录，否则显示开启自动备份的按钮
     */
    private void refreshBackupStatus() {
        // The on/off state is read again on every call. Example: after enableAutoBackup,
        // DismissHandler calls this method and the open button is swapped for the backup log line.
        if (AutoBackupManager.isInBackupPeriod()) {
            tipsText.setText("已开启自动备份，资料安全");
            TextView backupTime = (TextView) findViewById(R.id.activity_auto_backup_log);
            findViewById(R.id.activity_auto_backup_btn_open).setVisibility(View.GONE);
            backupTime.setVisibility(View.VISIBLE);
            // The stored integer, 0 when the key is absent, is passed as the argument of the
            // auto_backup_time format string.
            int days = SharedPrefsSettings.getInstance().getInt("A_B_CO_T", 0);
            backupTime.setText(getString(R.string.auto_backup_time, days));
        } else {
            tipsText.setText("请选择备份模式");
            findViewById(R.id.activity_auto_backup_log).setVisibility(View.GONE);
            Button button = (Button) findViewById(R.id.activity_auto_backup_btn_open);
            button.setVisibility(View.VISIBLE);
            // Each refresh sets the same shared clickListener again, so repeated refreshes never
            // stack handlers.
            button.setOnClickListener(clickListener);
        }
    }

    /**
     * 配置上方标题栏
     */
    private void setupTopBar() {
        // Rebuilt after each state change, from initData, from the close branch of the popup and
        // from DismissHandler, so the right-side menu follows the current on/off state.
        final AndroidLTopbar mTopBar = (AndroidLTopbar) findViewById(R.id.activity_auto_backup_top_bar);
        mTopBar.setBackgroundColor(getResources().getColor(R.color.autobackup_background));
        mTopBar.setTitleText(R.string.str_sync_auto_backup);

        if (AutoBackupManager.isInBackupPeriod()) {
            // A new popup is created on each call, and its listener reads fromBelnonorEntry and
            // tipsText when it is clicked.
            final AutoBackupPopupWindow popupWindow = new AutoBackupPopupWindow(this, new AutoBackupPopupWindow.PopupClickListener() {
                @Override
                public void onClick(int id) {
                    switch (id) {
                        case R.id.auto_backup_popwindow_1_text:
                            // "A_B_N" defaults to true when it is unset, and each tap flips it.
                            // Example: on the first tap the stored value is absent, so it reads
                            // true, the close branch runs and false is stored.
                            boolean showingNotify = SharedPrefsSettings.getInstance().getBoolean("A_B_N", true);
                            if (showingNotify) {
                                if (fromBelnonorEntry) {
                                    SoftUseUploadController.reportCount(31738, false);
                                } else {
                                    SoftUseUploadController.reportCount(31712, false);
                                }
                                tipsText.setText(R.string.auto_backup_close_notice);
                                SharedPrefsSettings.getInstance().putBoolean("A_B_N", false);
                                ToastUtil.showToastByResId(R.string.auto_backup_notice_close_complete, Toast.LENGTH_SHORT);
                            } else {
                                if (fromBelnonorEntry) {
                                    SoftUseUploadController.reportCount(31739, false);
                                } else {
                                    SoftUseUploadController.reportCount(31733, false);
                                }
                                tipsText.setText("已开启自动备份，资料安全");
                                SharedPrefsSettings.getInstance().putBoolean("A_B_N", true);
                                ToastUtil.showToastByResId(R.string.auto_backup_notice_open_complete, Toast.LENGTH_SHORT);
                            }
                            break;
                        // Turning backup off resets "A_B_N" to true, so the notice starts enabled
                        // the next time backup is opened. It also cancels the alarm registered
                        // under that action string and then redraws from the new state.
                        case R.id.auto_backup_popwindow_2_text:
                            if (fromBelnonorEntry) {
                                SoftUseUploadController.reportCount(31740, false);
                            } else {
                                SoftUseUploadController.reportCount(31713, false);
                            }
                            AutoBackupManager.setAutoBackup(false);
                            SharedPrefsSettings.getInstance().putBoolean("A_B_N", true);
                            AlarmController.getInstance().cancelAlarm("com.tencent.belnonor.action.AUTO_BACKUP");
                            ToastUtil.showToastByResId(R.string.auto_backup_close_complete, Toast.LENGTH_SHORT);
                            refreshBackupStatus();
                            setupTopBar();
                            break;
                        default:
                            break;
                    }
                }
            });

            mTopBar.setRightEdgeImageView(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.showAsDropDown(mTopBar.findViewById(R.id.right_edge_image_relative));
                }
            }, R.drawable.title_more);
        } else {
            // When backup is off, the right-side button is hidden and no popup is built.
            mTopBar.setRightEdgeImageView(false, null);
        }

        // The back arrow only finishes the activity. Any pending DISMISS_DIALOG message is then
        // handled against a finishing activity.
        mTopBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.pimui_back_def_white);
    }

    /**
     * 根据当前备份模式，配置相应的UI
     */
    private void selectCurrentMode() {
        // Normalizes the stored interval. The values 1, 7 and 14 are written back unchanged, and
        // any other value, for example 0 or 30, is stored as 7 and shown as the normal mode.
        int backupInterval = AutoBackupManager.getBackupInterval();
        switch (backupInterval) {
            case 1:
                AutoBackupManager.setBackupInterval(1);
                selectCrazyMode();
                break;
            case 7:
                AutoBackupManager.setBackupInterval(7);
                selectNormalMode();
                break;
            case 14:
                AutoBackupManager.setBackupInterval(14);
                selectLeisureMode();
                break;
            default:
                AutoBackupManager.setBackupInterval(7);
                selectNormalMode();
                break;
        }
    }

    /**
     * Shared by the three mode rows and the open button; an unknown id matches no case and does
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_auto_backup_mode_crazy:
                    // The new interval is stored before openAutoBackup runs. While backup is off,
                    // only the choice is saved and the UI updated, and the interval takes effect
                    // when backup is opened later.
                    AutoBackupManager.setBackupInterval(1);
                    if (AutoBackupManager.isInBackupPeriod()) {
                        openAutoBackup();
                        ToastUtil.showToastByResId(R.string.auto_backup_toast_crazy, Toast.LENGTH_SHORT);
                    }
                    selectCrazyMode();
                    if (fromBelnonorEntry) {
                        SoftUseUploadController.reportCount(31735, false);
                    } else {
                        SoftUseUploadController.reportCount(31702, false);
                    }
                    break;
                case R.id.activity_auto_backup_mode_normal:
                    AutoBackupManager.setBackupInterval(7);
                    if (AutoBackupManager.isInBackupPeriod()) {
                        openAutoBackup();
                        ToastUtil.showToastByResId(R.string.auto_backup_toast_normal, Toast.LENGTH_SHORT);
                    }
                    selectNormalMode();
                    if (fromBelnonorEntry) {
                        SoftUseUploadController.reportCount(31736, false);
                    } else {
                        SoftUseUploadController.reportCount(31703, false);
                    }
                    break;
                case R.id.activity_auto_backup_mode_leisure:
                    AutoBackupManager.setBackupInterval(14);
                    if (AutoBackupManager.isInBackupPeriod()) {
                        openAutoBackup();
                        ToastUtil.showToastByResId(R.string.auto_backup_toast_leisure, Toast.LENGTH_SHORT);
                    }
                    selectLeisureMode();
                    if (fromBelnonorEntry) {
                        SoftUseUploadController.reportCount(31737, false);
                    } else {
                        SoftUseUploadController.reportCount(31704, false);
                    }
                    break;
                case R.id.activity_auto_backup_btn_open:
                    // 如果未引导过，先引导再开启自动备份
                    if (!permissionGuided) {
                        // 标记已启动引导流程
                        permissionGuidanceStarted = true;
                        // The callback is not assumed to arrive on the UI thread, so the enable
                        // step is posted with runOnUiThread. If any permission is not granted,
                        // nothing happens and the user can tap the button again.
                        PermissionGuideLauncher.launch(getApplicationContext(), 0, jumpSrc, new PermissionResultCallback() {
                            @Override
                            public void onResult(boolean isAllGranted, SparseIntArray typeGroups) {
                                if (isAllGranted) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // needToast true means the dialog stays open for
                                            // TIME_INTERVAL, 2000 ms, before DismissHandler
                                            // refreshes the screen.
                                            enableAutoBackup(true);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // 已经引导，直接开启自动备份
                        enableAutoBackup(true);
                    }
                    break;
            }
        }
    };

    /**
     * Pulses the 14-day icon from 1 to 1.1 and back to 1 over 500 ms with a decelerating curve. A
     * hardware layer is set on the view while it scales.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void animateLeisureIcon() {
        if (Build.VERSION.SDK_INT >= 14) {
            ImageView image = (ImageView) findViewById(R.id.activity_auto_backup_14);

            image.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f, 1f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f, 1f);

            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(image, scaleX, scaleY);

            anim.setDuration(500);
            anim.setInterpolator(new DecelerateInterpolator(1));
            anim.start();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void animateNormalIcon() {
        if (Build.VERSION.SDK_INT >= 14) {
            ImageView image = (ImageView) findViewById(R.id.activity_auto_backup_7);

            image.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1.2f, 1f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1.2f, 1f);

            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(image, scaleX, scaleY);

            anim.setDuration(500);
            anim.setInterpolator(new DecelerateInterpolator(1));
            anim.start();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void animateCrazyIcon() {
        if (Build.VERSION.SDK_INT >= 14) {
            ImageView image = (ImageView) findViewById(R.id.activity_auto_backup_1);

            image.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 1.3f, 1f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 1.3f, 1f);

            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(image, scaleX, scaleY);

            anim.setDuration(500);
            anim.setInterpolator(new DecelerateInterpolator(1));
            anim.start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new launch into the existing instance enables backup at once, with a 0 delay. If the
        // account is not logged in, it starts login instead.
        super.onNewIntent(intent);
        FileLog.logDebug(logTag, "onNewIntent");
        enableAutoBackup(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logInfo(logTag, "onActivityResult");
        // Only this request code combined with a cancelled result closes the screen; every other
        // result is ignored.
        if (requestCode == 43 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * 显示弹出框
     */
    private void showDialog(String msg) {
        // Skipped while the activity is finishing. A second call while the dialog is showing
        // returns early, so enableAutoBackup never stacks two dialogs.
        if (!isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
            // Not cancelable, so the user waits until DismissHandler closes the dialog.
            builder.setMessage(msg).setCancelable(false);
            dialog = builder.create(3);
            dialog.show();
        }
    }

    /**
     * 关闭弹出框
     */
    private void dismissDialog() {
        // Any Throwable from dismiss is caught and printed instead of crashing the activity. The
        // dialog reference is cleared only when it was actually dismissed.
        try {
            if (dialog != null && dialog.isShowing() && !isFinishing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 已登录时开启自动备份并显示进度框，延迟后刷新界面；未登录则先去登录
     */
    private void enableAutoBackup(boolean needToast) {
        // Login is checked through AccountApiProvider here, while initData and openAutoBackup ask
        // AccountInfo2.
        if (AccountApiProvider.getAccount().isLogined()) {
            AutoBackupManager.setAutoBackup(true);
            // Writes the interval read from AutoBackupManager back to it unchanged.
            AutoBackupManager.setBackupInterval(AutoBackupManager.getBackupInterval());
            if (fromBelnonorEntry) {
                SoftUseUploadController.reportCount(31734, false);
            } else {
                SoftUseUploadController.reportCount(31732, false);
            }
            // 弹出一个Dialog，稍后由handler关闭并刷新界面
            showDialog(getString(R.string.str_protect_opening));
            // Control continues in DismissHandler, which calls openAutoBackup to request the
            // backup and schedule the job.
            handler.sendEmptyMessageDelayed(DISMISS_DIALOG, needToast ? TIME_INTERVAL : 0);
        } else {
            LoginHelper.getInstance().login(this, 0x2d, new FinishOkTaskD());
        }
    }

    /**
     * Called from DismissHandler after enabling, and from the mode taps while backup is on. It
     * turns backup on again each time, but requests a backup only once, guarded by ignoreLastDone.
     */
    private void openAutoBackup() {
        if (AccountInfo2.getInstance().isLogined()) {
            AutoBackupManager.setAutoBackup(true);
            if (!ignoreLastDone) {
                FileLog.logInfo(logTag + "BACKUP", "openAutoBackup ignoreLast");
                AutoBackupManager.requestBackup(true);
                ignoreLastDone = true;
            }

            // The job is scheduled through AutoBackupJobService only on API 21 and above. On older
            // versions only the on flag and the one-time request take effect.
            if (PlatformInfo.getSdkVersion() >= 21) {
                AutoBackupJobService.scheduleJob(AppContext.context);
            }
        } else {
            LoginHelper.getInstance().login(this, new FinishOkTaskD());
        }
    }

    /**
     * Marks the 1-day row as selected and shows all three icons (14, 7 and 1). Each visible icon
     * is pulsed, so shorter intervals show more animated icons.
     */
    private void selectCrazyMode() {
        crazyCheckBox.setImageResource(R.drawable.autobackup_on);
        crazyTimeText.setTextColor(getResources().getColor(R.color.autobackup_selected));
        crazyText.setTextColor(getResources().getColor(R.color.autobackup_selected));

        normalCheckBox.setImageResource(R.drawable.autobackup_off);
        normalTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        normalText.setTextColor(getResources().getColor(R.color.autobackup_deselected));

        leisureCheckBox.setImageResource(R.drawable.autobackup_off);
        leisureTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        leisureText.setTextColor(getResources().getColor(R.color.autobackup_deselected));

        findViewById(R.id.activity_auto_backup_14).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_auto_backup_7).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_auto_backup_1).setVisibility(View.VISIBLE);
        animateLeisureIcon();
        animateNormalIcon();
        animateCrazyIcon();
    }

    /**
     * Marks the 7-day row as selected, shows the 14 and 7 icons, hides the 1-day icon and pulses
     * the two that are visible.
     */
    private void selectNormalMode() {
        crazyCheckBox.setImageResource(R.drawable.autobackup_off);
        crazyTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        crazyText.setTextColor(getResources().getColor(R.color.autobackup_deselected));

        normalCheckBox.setImageResource(R.drawable.autobackup_on);
        normalTimeText.setTextColor(getResources().getColor(R.color.autobackup_selected));
        normalText.setTextColor(getResources().getColor(R.color.autobackup_selected));

        leisureCheckBox.setImageResource(R.drawable.autobackup_off);
        leisureTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        leisureText.setTextColor(getResources().getColor(R.color.autobackup_deselected));

        findViewById(R.id.activity_auto_backup_14).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_auto_backup_7).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_auto_backup_1).setVisibility(View.GONE);
        animateLeisureIcon();
        animateNormalIcon();
    }

    /**
     * Marks the 14-day row as selected, leaves only the 14-day icon visible and pulses just that
     * one.
     */
    private void selectLeisureMode() {
        crazyCheckBox.setImageResource(R.drawable.autobackup_off);
        crazyTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        crazyText.setTextColor(getResources().getColor(R.color.autobackup_deselected));

        normalCheckBox.setImageResource(R.drawable.autobackup_off);
        normalTimeText.setTextColor(getResources().getColor(R.color.autobackup_deselected));
        normalText.setTextColor(getResources().getColor(R.color.autobackup_deselected));

        leisureCheckBox.setImageResource(R.drawable.autobackup_on);
        leisureTimeText.setTextColor(getResources().getColor(R.color.autobackup_selected));
        leisureText.setTextColor(getResources().getColor(R.color.autobackup_selected));

        findViewById(R.id.activity_auto_backup_14).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_auto_backup_7).setVisibility(View.GONE);
        findViewById(R.id.activity_auto_backup_1).setVisibility(View.GONE);
        animateLeisureIcon();
    }

    /**
     * Returns true when this app's package is in the set of enabled notification listener
     * packages. The boxed Boolean is unboxed in the condition in onResume.
     */
    private Boolean isNotificationListenerEnabled() {

        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext());
        if (packageNames.contains(getApplicationContext().getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * When this is true, onRestart clears it, releases ToastController and reports the
     * auto-startup vendor state, once per true value.
     */
    private boolean returnFromPermissionSettings = false;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (returnFromPermissionSettings) {
            returnFromPermissionSettings = false;
            ToastController.release();
            AutoStartupReporter.reportAutoStartupVendorState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener check is made only on API 22 and above.
        if (PlatformInfo.getSdkVersion() >= 22) {
            if (isNotificationListenerEnabled() && softLockPending) {
                Toast.makeText(getApplicationContext(), R.string.soft_lock_open_permission_success, Toast.LENGTH_SHORT).show();
                SoftUseUploadController.reportCount(31861, false);
                softLockPending = false;
            }
        }
        // 检查自动备份权限状态
        AutoBackupValidity.checkValidityAsync(new AutoBackupValidity.ValidityCallback() {
            @Override
            public void onResult(int validity) {
                // permissionGuided is set from the result on each check, so it can go back to
                // false, and then the next open tap runs the guide again.
                permissionGuided = AutoBackupValidity.isValid(validity);
            }
        }, true);
    }
}
