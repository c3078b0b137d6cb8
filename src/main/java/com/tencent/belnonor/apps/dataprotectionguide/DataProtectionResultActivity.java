/*
 * Activity that shows the result of data protection: a header animation, then status rows for
 * device admin, scheduled backup, data restore, phone binding and app lock, each row opening the
 * screen that changes it. initData builds the views and reads the entry source from the intent,
 * and onResume refreshes every row, so changes made in other screens show when the user comes
 * back. Backup and lock-app state are read on BackgroundExecutor and applied through
 * runOnUiThread. The jumpFrom source decides the "jump_src" value passed to the next screens and
 * where back navigation goes. Exiting is blocked while the header animation runs, and the first
 * exit may show the device-admin dialog.
 */
package com.tencent.belnonor.apps.dataprotectionguide;

import app.AppContext;
import app.autobackup.AutoBackupValidity;
import app.autobackup.PermissionFlags;
import app.autorun.AutoRunHelper;
import app.defaults.SoftwareLockModel;
import app.reddot.RedDotManager;
import app.ui.util.MiuiJumpUtil;

import account.AccountApiProvider;
import account.AccountInfo2;
import accountsecurity.BindInfoStore;
import common.display.ScreenUtil;
import alrinix.DataProtectionAccessor;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import executor.BackgroundExecutor;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.ui.GuidanceToast;
import com.tencent.belnonor.apps.autobackup.AutoBackupOpenAffirmActivity;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.pelberen.logic.PelbeRenJumpBridge;
import com.tencent.belnonor.apps.permissionguidance.controller.AutoStartupReporter;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.softlock.ui.SoftLockMainActivity;
import com.tencent.belnonor.apps.softlock.ui.SoftwareManagerVerifyAcitivity;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.permission.utils.ToastController;
import com.tencent.belnonor.receiver.AdminReceiver;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.sdk.utils.DeviceAdminUtil;
import com.tencent.belnonor.sdk.utils.PermissionUtil2;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.belnonor.ui.synccontact.SyncContactResultActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据保护结果界面
 */
public class DataProtectionResultActivity extends PimBaseActivity implements View.OnClickListener {

    public static final String TAG = "DataProtectionResultActivity";

    /**
     * Header animation view; while it runs, handleExit ignores back presses, and its finish
     * callback enables the top bar's back button and starts the row icon animation.
     */
    private DataProtectionAnimBlock animBlock;

    /**
     * Intent extra key read as an int in initData to fill jumpFrom.
     */
    public static final String JUMP_FROM = "jump_from";

    /**
     * Used when the extras bundle exists but has no JUMP_FROM key; handleExit then simply
     * finishes.
     */
    public static final int JUMP_FROM_UNKNOWN = 0x7;

    public static final int JUMP_FROM_SYNC_INIT = 0x1;

    public static final int JUMP_FROM_MORE_DATA_SYNC_ACTIVITY = 0x2;

    /**
     * 从同步结果界面进入
     */
    public static final int JUMP_FROM_SYNC_RESULT = 0x3;

    public static final int JUMP_FROM_DOCTOR_DETECT = 0x4;

    /**
     * 从登录成功后回跳
     */
    public static final int JUMP_FROM_LOGIN = 0x05;

    public static final int JUMP_FROM_DSK_DOCTOR = 0x6;

    /**
     * 标志是从哪个地方进来的
     */
    private int jumpFrom = JUMP_FROM_SYNC_RESULT;

    /**
     * Icon and text of the device-admin row, switched together by updateAdminStatus.
     */
    private ImageView adminStatusIcon;

    private TextView adminStatusText;

    /**
     * Holds one 25dp icon per locked installed app; updateLockAppIcons empties and refills it on
     * each refresh.
     */
    private LinearLayout lockAppIconContainer;

    private ImageView timingBackupIcon;

    private ImageView privacyProtectionIcon;

    private ImageView dataRestoreIcon;

    private TextView bindMobileText;

    private ImageView bindMobileIcon;

    private AndroidLTopbar topbar;

    /**
     * Permission error views for the lock-app and auto-backup rows, shown in place of the normal
     * status when a check fails.
     */
    private View lockAppPermissionErr;

    private View autoBackupPermissionErr;

    /**
     * Value of the "page" extra sent to the home activity when returning to an entry of
     * JUMP_FROM_MORE_DATA_SYNC_ACTIVITY.
     */
    public static final int JUMP_TO_PAGE_MORE_DATA_SYNC = 0;

    private boolean pendingFlag = false;

    private boolean pendingPermissionGuide = false;

    /**
     * Request code for the soft lock verify screen; a SOFT_LOCK_RESULT_SUCESS result leads on to
     * SoftLockMainActivity in onActivityResult.
     */
    public static final int REQUEST_CODE_SETTING_SOFT_LOCK_PASSWORD = 0x01;

    /**
     * Request code for SoftLockMainActivity; its result only refreshes the lock-app icons.
     */
    public static final int REQUEST_CODE_GO_TO_SOFT_LOCK = 0x02;

    /**
     * Request code for the system add-device-admin screen; on return the admin state is checked
     * and reported if active.
     */
    public static final int REQUEST_CODE_GO_TO_UNINSTALL_PROTECTION = 0x03;

    /**
     * Preferences key; when it holds true, the privacy row sends the user through
     * SoftwareManagerVerifyAcitivity before SoftLockMainActivity.
     */
    public static final String SOFT_LOCK_PROTECT_STATE = "S_L_P_S";

    private boolean isGuided = true;

    /**
     * Leading-zero literals are octal in Java, but 00004 and 00005 still equal 4 and 5.
     */
    public static final int SOFT_LOCK_RESULT_SUCESS = 00004;

    public static final int SOFT_LOCK_RESULT_FAIL = 00005;

    /**
     * Last computed phone-binding state, set in initData, onResume and the header animation
     * callback.
     */
    private boolean isPhoneBinded = false;

    /**
     * Starts the activity with no extras, so initData finds no bundle and jumpFrom keeps its
     * JUMP_FROM_SYNC_RESULT default.
     */
    public static void jumpToMe(Context context) {
        Intent intent = new Intent(context, DataProtectionResultActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs once the header animation ends: it recomputes the binding state, then on the UI thread
     * shows the back button (possibly hidden in initData) and plays the icon animation.
     */
    private DataProtectionAnimBlock.AnimListener animListener = new DataProtectionAnimBlock.AnimListener() {
        @Override
        public void onFinished() {
            FileLog.logInfo(TAG, "onPushUp");
            // Binding may have changed while the animation played, so the state is read again and
            // not taken from initData.
            isPhoneBinded = jumpToBackUriIfNeeded();
            updateBindMobileText(isPhoneBinded);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topbar.setLeftViewEnable(true);
                    topbar.setLeftImageViewVisible(true);
                    runIconAnimation();
                }
            });
        }
    
        // For each of four row icons: swap in a loading drawable and spin it, fade it out, put
        // back the original drawable and fade it in.
        private void runIconAnimation() {
            FileLog.logInfo(TAG, "runIconAnimation");
            List<ImageView> imageList = new ArrayList<ImageView>();
            imageList.add(timingBackupIcon);
            imageList.add(dataRestoreIcon);
            imageList.add(bindMobileIcon);
            imageList.add(privacyProtectionIcon);
            for (int i = 0; i < imageList.size(); i++) {
                final ImageView icon = imageList.get(i);
                // The original drawable is saved before the loading image replaces it, so the
                // fade-out listener can restore it.
                final Drawable originIcon = icon.getDrawable();
                icon.setImageResource(R.drawable.loading_g);
                Animation rotateAnimation = AnimationUtils
                        .loadAnimation(DataProtectionResultActivity.this, R.anim.anim_data_protection_icon_rotate);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                // Each icon spins 200 ms longer than the previous one: with a base duration d, the
                // four icons end at d, d+200, d+400 and d+600 ms, so they settle one after
                // another.
                long duration = i * 200 + rotateAnimation.getDuration();
                FileLog.logInfo(TAG, "duration=" + duration);
                rotateAnimation.setDuration(duration);
                final Animation fadeOutAnimation = AnimationUtils
                        .loadAnimation(DataProtectionResultActivity.this, R.anim.anim_data_protection_icon_fadeout);
                final Animation fadeInAnimation = AnimationUtils
                        .loadAnimation(DataProtectionResultActivity.this, R.anim.anim_data_protection_icon_fadein);
                // Keeps the icon in the fade-in end state; without fill-after the view would jump
                // back to its pre-animation look.
                fadeInAnimation.setFillAfter(true);
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
    
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Fade-out only starts when the rotation ends, so each icon's chain
                        // follows its own rotation duration.
                        icon.startAnimation(fadeOutAnimation);
                    }
                });
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
    
                    @Override
                    public void onAnimationStart(Animation animation) {
                        FileLog.logInfo(TAG, "onAnimationStart");
                    }
    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        FileLog.logInfo(TAG, "onAnimationRepeat");
                    }
    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FileLog.logInfo(TAG, "onAnimationEnd");
                        // The original drawable goes back while the view is faded out, so the swap
                        // from the loading image is not visible.
                        icon.setImageDrawable(originIcon);
                        icon.startAnimation(fadeInAnimation);
                    }
                });
                icon.startAnimation(rotateAnimation);
            }
        }
    };

    @Override
    protected void initData() {
        FileLog.logInfo(TAG, "DataProtectionResultActivity.initData()");
        Intent currentIntent = getIntent();
        Bundle bundle = currentIntent.getExtras();
        if (bundle != null) {
            // Example: extras present without JUMP_FROM give JUMP_FROM_UNKNOWN (7); no extras at
            // all leave jumpFrom at JUMP_FROM_SYNC_RESULT (3).
            jumpFrom = bundle.getInt(JUMP_FROM, JUMP_FROM_UNKNOWN);
            FileLog.logInfo(TAG, "mFrom=" + jumpFrom);
        }
    
        // Computed before the layout is set; the row text itself is filled later by onResume and
        // the animation callback.
        isPhoneBinded = jumpToBackUriIfNeeded();
    
        setContentView(R.layout.activity_data_protection_result);
        animBlock = (DataProtectionAnimBlock) findViewById(R.id.anim_top);
        animBlock.setAnimListener(animListener);
        View finishBtn = findViewById(R.id.btn_finish);
        adminStatusIcon = (ImageView) findViewById(R.id.icon_finish_btn);
        adminStatusText = (TextView) findViewById(R.id.text_finish_btn);
        finishBtn.setOnClickListener(this);
        finishBtn.setVisibility(View.GONE);
        // The finish button is hidden here, but its admin text and icon are still kept current for
        // when it is shown.
        updateAdminStatus(DeviceAdminUtil.isAdminActive2(this));
    
        topbar = (AndroidLTopbar) findViewById(R.id.topbar_data_protection_result);
        topbar.setTitleText(R.string.str_data_protection_result_title);
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit(true,true);
            }
        }, R.drawable.pimui_back_def_white);
        // Without a recorded login key, the back button stays disabled and hidden until the header
        // animation finishes and re-enables it.
        if (!DataProtectionAccessor.hasLoginKey()) {
            topbar.setLeftViewEnable(false);
            topbar.setLeftImageViewVisible(false);
        }
    
        topbar.setBackgroundColor(getResources().getColor(R.color.topbar_custome_not_selected));
        topbar.setLeftViewBackground(R.drawable.transparent_background);
        // When MiuiJumpUtil reports its version, the data restore row and its divider are hidden
        // and get no click listener, so onDataRestoreClick can't fire.
        if (MiuiJumpUtil.isMiuiVersion()) {
            findViewById(R.id.data_restore_rlayout).setVisibility(View.GONE);
            findViewById(R.id.data_restore_divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.data_restore_rlayout).setOnClickListener(this);
        }
    
        findViewById(R.id.timing_backup_rlayout).setOnClickListener(this);
        findViewById(R.id.privacy_protection_layout).setOnClickListener(this);
    
        View bindMobile = findViewById(R.id.bind_mobile_rl);
        bindMobileText = (TextView) findViewById(R.id.bind_mobile_wording);
    
        // Account type 2 hides the bind-mobile row; jumpToBackUriIfNeeded also counts this type as
        // bound.
        boolean qqAccounContact = (AccountApiProvider.getAccount().getAccountType() == 2);
        if (qqAccounContact) {
            bindMobile.setVisibility(View.GONE);
        } else {
            bindMobile.setVisibility(View.VISIBLE);
            bindMobile.setOnClickListener(this);
        }
    
        bindMobileIcon = (ImageView) findViewById(R.id.icon_bind_mobile);
    
        FileLog.logInfo(TAG, "isPhoneBinded : " + Boolean.toString(isPhoneBinded));
        FileLog.logInfo(TAG, "isGuided : " + Boolean.toString(isGuided));
    
        FileLog.logInfo(TAG, "btn mFrom=" + jumpFrom);
        // Every source other than JUMP_FROM_SYNC_INIT clears the finish button background.
        if (jumpFrom != JUMP_FROM_SYNC_INIT) {
            finishBtn.setBackgroundResource(0);
            updateAdminStatus(DeviceAdminUtil.isAdminActive2(this));
        }
    
        lockAppIconContainer = (LinearLayout) findViewById(R.id.linearlayout_lock_app);
        lockAppPermissionErr = findViewById(R.id.textview_lock_app_permission_err);
        autoBackupPermissionErr = findViewById(R.id.activity_data_protection_reult_autobackup_permission_err);
    
        timingBackupIcon = (ImageView) findViewById(R.id.icon_timing_backup);
        dataRestoreIcon = (ImageView) findViewById(R.id.icon_data_restore);
        privacyProtectionIcon = (ImageView) findViewById(R.id.ic_privacy_protection);
    
        // The views used by updateLockAppIcons are looked up above, so this call must stay after
        // them.
        updateLockAppIcons();
    }

    private void readJumpFromIntent() {
        int sourceKey = jumpFrom;
        // Stores a login key for the current account tagged with the entry source; hasLoginKey in
        // initData decides whether the back button starts hidden.
        DataProtectionAccessor.recordLoginKey(AccountInfo2.getInstance().getAccount(), sourceKey);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Releases ToastController when the user comes back from another screen.
        ToastController.release();
        if (pendingPermissionGuide) {
            pendingPermissionGuide = false;
            AutoStartupReporter.reportAutoStartupVendorState();
        }
    }

    @Override
    public void onResume() {
        FileLog.logInfo(TAG, "onResume");
        super.onResume();
        // Each resume re-reads admin, binding, lock-app and auto-backup state, because the screens
        // opened from this activity can change any of them.
        updateAdminStatus(DeviceAdminUtil.isAdminActive2(this));
        isPhoneBinded = jumpToBackUriIfNeeded();
        updateBindMobileText(isPhoneBinded);
        updateLockAppIcons();
        updateAutoBackupStatus();
    }

    private boolean jumpToBackUriIfNeeded() {
        // Bound when the stored bind-info account number is not blank, or when the account type is
        // 2, whatever the number.
        boolean isPhoneBinded = !StringUtil.isBlank(BindInfoStore.getInstance().getAccountNumber())
                || AccountApiProvider.getAccount().getAccountType() == 2;
        return isPhoneBinded;
    }

    private void updateBindMobileText(boolean isPhoneBinded) {
        if (isPhoneBinded) {
            bindMobileText.setText(R.string.str_data_protection_mobile_binded);
            bindMobileText.setTextColor(getResources().getColor(R.color.about_blue_text));
        } else {
            // The usage count is only reported on the unbound branch, so it may be sent on every
            // resume while the phone stays unbound.
            SoftUseUploadController.reportCount(31934, false);
            bindMobileText.setText(R.string.str_data_protection_bind_mobile);
            bindMobileText.setTextColor(getResources().getColor(R.color.color_warning));
        }
    }

    private void updateAutoBackupStatus() {
        // The first-run defaults and the validity check run on BackgroundExecutor, and each
        // outcome is applied to the views through runOnUiThread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final TextView autoBackupText = (TextView) findViewById(R.id.activity_data_protection_reult_autobackup);
                // 首次开启
                if (SharedPrefsSettings.getInstance().getBoolean("A_B_D_P_F_I", true)) {
                    // On the first run only, the flag is cleared, auto backup is turned on with a
                    // 7-day interval, and a count is reported; later runs keep the user's choice.
                    SharedPrefsSettings.getInstance().putBoolean("A_B_D_P_F_I", false);
                    AutoBackupManager.setAutoBackup(true);
                    AutoBackupManager.setBackupInterval(7);
                    SoftUseUploadController.reportCount(31710, false);
                }
    
                // The callback receives a bit field: bit 1 set takes the first branch; otherwise,
                // if neither bit 2 nor bit 4 is set the interval is shown, and if either is set
                // the permission error is shown. Example: state 0 shows the interval, state 4
                // shows the error.
                AutoBackupValidity.checkValidityAsync(new AutoBackupValidity.ValidityCallback() {
                    @Override
                    public void onResult(int state) {
                        FileLog.logInfo(TAG, "state=" + state);
                        // Bit 1 takes priority over the other bits; the text is changed only when
                        // auto backup is not in its backup period, otherwise the layout's text
                        // stays.
                        if ((state & 1) == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    autoBackupText.setVisibility(View.VISIBLE);
                                    autoBackupPermissionErr.setVisibility(View.GONE);
                                    // When in the backup period, the text set in the layout or by
                                    // an earlier refresh stays.
                                    if (!AutoBackupManager.isInBackupPeriod()) {
                                        autoBackupText.setText(R.string.auto_backup_not_open);
                                    }
                                }
                            });
                        } else if ((state & 2) != 2 && (state & 4) != 4) {
                            // The interval maps to a label: 1 day, 7 days or 14 days.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    autoBackupText.setVisibility(View.VISIBLE);
                                    autoBackupPermissionErr.setVisibility(View.GONE);
                                    // Any stored interval outside 1, 7 and 14 is written back as 7
                                    // and shown as the 7-day label, so the stored value and the
                                    // text agree again.
                                    int backupInterval = AutoBackupManager.getBackupInterval();
                                    switch (backupInterval) {
                                        case 1:
                                            autoBackupText.setText(getString(R.string.auto_backup_crazy) + "(" + getString(R.string.auto_backup_1day) + ")");
                                            break;
                                        case 7:
                                            autoBackupText.setText(getString(R.string.auto_backup_normal) + "(" + getString(R.string.auto_backup_7day) + ")");
                                            break;
                                        case 14:
                                            autoBackupText.setText(getString(R.string.auto_backup_leisure) + "(" + getString(R.string.auto_backup_14day) + ")");
                                            break;
                                        default:
                                            AutoBackupManager.setBackupInterval(7);
                                            autoBackupText.setText(getString(R.string.auto_backup_normal) + "(" + getString(R.string.auto_backup_7day) + ")");
                                            break;
                                    }
                                }
                            });
                        } else {
                            // Bit 2 or bit 4 is set: the backup text is swapped for the permission
                            // error, with an extra count when entered from JUMP_FROM_SYNC_INIT.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    autoBackupText.setVisibility(View.GONE);
                                    autoBackupPermissionErr.setVisibility(View.VISIBLE);
                                    SoftUseUploadController.reportCount(32845, false);
                                    if (jumpFrom == JUMP_FROM_SYNC_INIT) {
                                        SoftUseUploadController.reportCount(32855, false);
                                    }
                                }
                            });
                        }
                    }
                }, true);
            }
        });
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; the admin text changes and the
     * check icon shows only when admin is active.
     */
    private void updateAdminStatus(final boolean isAdmin) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdmin) {
                    adminStatusText.setText(R.string.str_data_protection_admin_enabled);
                    adminStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    adminStatusText.setText(R.string.str_data_protection_admin_not_enabled);
                    adminStatusIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the rows given this listener in initData reach here; finish button clicks reach it
        // only if the button is made visible, as initData hides it.
        switch (v.getId()) {
            case R.id.timing_backup_rlayout:
                onTimingBackupClick();
                break;
            case R.id.data_restore_rlayout:
                onDataRestoreClick();
                break;
            case R.id.bind_mobile_rl:
                FileLog.logInfo(TAG, "bind mobile clicked");
                onBindMobileClick();
                break;
            case R.id.privacy_protection_layout:
                onPrivacyProtectionClick();
                break;
            case R.id.btn_finish:
                // An inactive admin opens the dialog in first mode, which offers to turn admin on;
                // an active admin opens it in the other mode, which offers to turn it off.
                boolean isAdmin = DeviceAdminUtil.isAdminActive2(this);
                showDeviceAdminDialog(!isAdmin, false);
                break;
            default:
                ;
        }
    }

    private void onTimingBackupClick() {
        // Both auto-run permission and the cached contact permission are needed before the backup
        // setup screen opens; if either is missing, the permission guide opens.
        boolean isInAutoAppGroup = AutoRunHelper.isAutoRunAllowed();
        boolean isAutoBackupValid = !ContactPermissionCheckUtil.checkContactPermisionDenyByCache();
        if (!isAutoBackupValid || !isInAutoAppGroup) {
            SoftUseUploadController.reportCount(32846, false);
            // The guide gets source 16 when entered from JUMP_FROM_SYNC_INIT and 5 otherwise, the
            // same mapping used for "jump_src" in the soft lock screens.
            if (this.jumpFrom == JUMP_FROM_SYNC_INIT) {
                PermissionGuideLauncher.launch(this, 0, 16, null);
            } else {
                PermissionGuideLauncher.launch(this, 0, 5, null);
            }
        } else {
            // Both checks passed, so the auto-backup confirmation screen opens directly with
            // source 5.
            AutoBackupOpenAffirmActivity.jumpToMe(this, 5);
        }
    }

    private void onDataRestoreClick() {
        Intent dataRecoveryIntent = new Intent(this, TimemachineAndRecycleFragmentActivity.class);
        startActivity(dataRecoveryIntent);
    }

    private void onBindMobileClick() {
        Intent bindMobileActivity = new Intent(this, SecurityProtectSettingActivity.class);
        startActivity(bindMobileActivity);
    }

    private void onPrivacyProtectionClick() {
        boolean isInAutoRunAppGroup = AutoRunHelper.isAutoRunAllowed();
        // A missing permission is only reported here; the soft lock flow below opens either way.
        boolean isAllowedSoftUsageStatics = PermissionUtil2.checkSoftUsagePermission();
        if (!isAllowedSoftUsageStatics || !isInAutoRunAppGroup) {
            SoftUseUploadController.reportCount(32851, false);
        }
    
        // With protection on, the verify screen comes first, and onActivityResult opens
        // SoftLockMainActivity after a success result; otherwise SoftLockMainActivity opens at
        // once.
        if (SharedPrefsSettings.getInstance().getBoolean(SOFT_LOCK_PROTECT_STATE, false)) {
            Intent it = new Intent(this, SoftwareManagerVerifyAcitivity.class);
            if (this.jumpFrom == JUMP_FROM_SYNC_INIT) {
                it.putExtra("jump_src", 16);
            } else {
                it.putExtra("jump_src", 5);
            }
            startActivityForResult(it, REQUEST_CODE_SETTING_SOFT_LOCK_PASSWORD);
        } else {
            Intent intent = new Intent(this, SoftLockMainActivity.class);
            if (this.jumpFrom == JUMP_FROM_SYNC_INIT) {
                intent.putExtra("jump_src", 16);
            } else {
                intent.putExtra("jump_src", 5);
            }
            startActivityForResult(intent, REQUEST_CODE_GO_TO_SOFT_LOCK);
        }
    }

    @Override
    protected void onUIInitFinished() {
        // The login key is recorded here, after the UI is built, and the unified red dot is
        // cleared.
        readJumpFromIntent();
        RedDotManager.getInstance().setUniPteRedDot(false);
    }

    @Override
    public void onBackPressed() {
        // System back follows the same path as the top bar back arrow: a back press that counts as
        // a manual exit.
        handleExit(true, true);
    }

    private void handleExit(boolean isBackPress, boolean isManualExit) {
        // Exit is ignored while the header animation runs, so the screen can't be left
        // mid-animation.
        if (animBlock != null && animBlock.isAnimRunning()) {
            return;
        }
        // The preferences flag starts true and is cleared on the first exit attempt, so the
        // first-exit branch runs at most once per stored preferences.
        if (SharedPrefsSettings.getInstance().getBoolean("E_D_PTE_C_A", true)) {
            // 首次退出时需要弹出管理员引导
            SharedPrefsSettings.getInstance().putBoolean("E_D_PTE_C_A", false);
            // On the first exit with admin already active, or when not triggered by back, the flag
            // is cleared and the activity stays open; the next exit takes the else branch.
            boolean isAdmin = DeviceAdminUtil.isAdminActive2(this);
            if (!isAdmin && isBackPress) {
                // On such vendors the recursive call finds the flag already cleared and goes
                // straight to the source-based exit in the else branch.
                if (!DeviceAdminUtil.isNotSpecialVendor()) {
                    // 部分厂商不弹出防卸载界面。
                    handleExit(true, isManualExit);
                } else {
                    // The dialog's negative button calls handleExit(false, isManualExit), which
                    // exits through the else branch because the flag is now false.
                    showDeviceAdminDialog(true, isManualExit);
                }
            }
        } else {
            // 非首次退出直接退出
            FileLog.logInfo(TAG, "mFrom=" + jumpFrom);
            // Only JUMP_FROM_LOGIN and JUMP_FROM_UNKNOWN finish without a manual exit; the other
            // sources stay open when isManualExit is false, as after the finish-button dialog.
            switch (jumpFrom) {
            // Each manual-exit branch starts its target with FLAG_ACTIVITY_CLEAR_TOP and then
            // finishes this activity, so back does not return here.
            case JUMP_FROM_MORE_DATA_SYNC_ACTIVITY:
                if (isManualExit) {
                    Intent goToSyncContact = new Intent();
                    goToSyncContact.setClass(this, MiuiJumpUtil.getHomeActivityClass());
                    goToSyncContact.putExtra("page", JUMP_TO_PAGE_MORE_DATA_SYNC);
                    goToSyncContact.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(goToSyncContact);
                    finish();
                }
                break;
            case JUMP_FROM_SYNC_RESULT:
                if (isManualExit) {
                    Intent goToSyncContact = new Intent();
                    goToSyncContact.setClass(this, SyncContactResultActivity.class);
                    goToSyncContact.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(goToSyncContact);
                    finish();
                }
                break;
            case JUMP_FROM_DOCTOR_DETECT:
                if (isManualExit) {
                    // A result code of 513 is returned to the caller that started this screen for
                    // a result.
                    setResult(513);
                    finish();
                }
                break;
    
            // Login and unknown sources just close this screen and go back to whatever is below
            // it.
            case JUMP_FROM_LOGIN:
                finish();
                break;
    
            case JUMP_FROM_UNKNOWN:
                finish();
                break;
    
    
            case JUMP_FROM_DSK_DOCTOR:
                if (isManualExit) {
                    FileLog.logInfo(TAG, "JUMP_FROM_LOGIN isBackPress true");
                    PelbeRenJumpBridge.jumpToHandleProblem(this, true);
                    finish();
                }
                break;
            // Covers JUMP_FROM_SYNC_INIT and any unlisted value; the SYNC_INIT extra is only added
            // for JUMP_FROM_SYNC_INIT.
            default:
                if (isManualExit) {
                    Intent intent = new Intent();
                    intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    
                    if (jumpFrom == JUMP_FROM_SYNC_INIT) {
                        FileLog.logError(TAG, "JUMP_FROM_FIRST_GUIDE");
                        intent.putExtra("SYNC_INIT", true);
                    }
    
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * isFirst sets both the wording and the button roles: when true the positive button asks for
     * device admin and the negative continues the exit; when false the positive does nothing more
     * and the negative removes admin.
     */
    private void showDeviceAdminDialog(final boolean isFirst, final boolean isManualExit) {
        // Vendors for which isNotSpecialVendor returns false get no dialog, so no report is sent
        // either.
        if (!DeviceAdminUtil.isNotSpecialVendor()) {
            // 部分厂商不弹
            return;
        }
        if (isFirst) {
            SoftUseUploadController.reportCount(31723, false);
        } else {
            SoftUseUploadController.reportCount(31728, false);
        }
        // Shared handler for the admin action: in first mode it shows a guidance toast and opens
        // the system add-admin screen for AdminReceiver; in the other mode it removes the active
        // admin and updates the row.
        DialogInterface.OnClickListener gotoAdminOpenPage = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The component must match AdminReceiver, the receiver checked by isAdminActive2
                // and given to removeActiveAdmin.
                ComponentName mDeviceAdmin = new ComponentName(getApplication(), AdminReceiver.class);
                if (isFirst) {
                    SoftUseUploadController.reportCount(31724, false);
                    GuidanceToast guidanceToast = new GuidanceToast(AppContext.context,
                            AppContext.context.getString(R.string.str_protect_from_uninstall_toast));
                    guidanceToast.setGravity(Gravity.BOTTOM, 0, 200);
                    guidanceToast.show();
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
                    // If the admin screen fails to start, a toast and a log entry are produced and
                    // the activity stays as it is.
                    try {
                        startActivityForResult(intent, REQUEST_CODE_GO_TO_UNINSTALL_PROTECTION);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.uninstall_protection_error), Toast.LENGTH_SHORT).show();
                        FileLog.logError(TAG, "open admin error : " + e.toString());
                    }
                } else {
                    SoftUseUploadController.reportCount(31729, false);
                    // updateAdminStatus(false) is called right after removal, so the row changes
                    // without waiting for the next resume.
                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                    devicePolicyManager.removeActiveAdmin(mDeviceAdmin);
                    updateAdminStatus(false);
                }
            }
        };
    
        // Continues the exit only in first mode; in the other mode this button only closes the
        // dialog.
        DialogInterface.OnClickListener gotoNextPage = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isFirst) {
                    handleExit(false, isManualExit);
                }
            }
        };
    
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
        View customView = LayoutInflater.from(this).inflate(R.layout.data_protection_dialog, null);
        // The first-mode dialog uses its own title, message and icon in the shared
        // data_protection_dialog layout.
        if (isFirst) {
            dialogBuilder.setPositiveButtonRes(R.string.uninstall_protection_positive_first_come, gotoAdminOpenPage)
                    .setNegativeButtonRes(R.string.uninstall_protection_negative_first_come, gotoNextPage);
    
            TextView title = (TextView) customView.findViewById(R.id.data_protection_dialog_title);
            title.setText(R.string.data_protection_first_dialog_title);
    
            TextView msg = (TextView) customView.findViewById(R.id.data_protection_dialog_msg);
            msg.setText(R.string.data_protection_first_dialog_msg);
    
            ImageView icon = (ImageView) customView.findViewById(R.id.data_protection_dialog_icon);
            icon.setImageResource(R.drawable.recover_contact_1);
        } else {
            // Positive and negative handlers are swapped relative to first mode, so here the
            // negative button removes admin.
            dialogBuilder.setPositiveButtonRes(R.string.uninstall_protection_positive, gotoNextPage)
                    .setNegativeButtonRes(R.string.uninstall_protection_negative, gotoAdminOpenPage);
    
            TextView title = (TextView) customView.findViewById(R.id.data_protection_dialog_title);
            title.setText(R.string.data_protection_dialog_title);
    
            TextView msg = (TextView) customView.findViewById(R.id.data_protection_dialog_msg);
            msg.setText(R.string.data_protection_dialog_msg);
    
            ImageView icon = (ImageView) customView.findViewById(R.id.data_protection_dialog_icon);
            icon.setImageResource(R.drawable.data_protection_dialog_white);
        }
    
    
        dialogBuilder.setCustomView(customView);
        // The builder gets the custom view before create, so the dialog shows the text and icon
        // set above.
        dialogBuilder.create(10).show();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only a SOFT_LOCK_RESULT_SUCESS (4) result from the verify screen continues to
        // SoftLockMainActivity; any other result just returns to this screen.
        if (reqCode == REQUEST_CODE_SETTING_SOFT_LOCK_PASSWORD) {
            if (resultCode == SOFT_LOCK_RESULT_SUCESS) {
                // 设置成功
                Intent nextIntent = new Intent(this, SoftLockMainActivity.class);
                if (jumpFrom == JUMP_FROM_SYNC_INIT) {
                    nextIntent.putExtra("jump_src", 16);
                } else {
                    nextIntent.putExtra("jump_src", 5);
                }
                startActivityForResult(nextIntent, REQUEST_CODE_GO_TO_SOFT_LOCK);
            }
        } else if (reqCode == REQUEST_CODE_GO_TO_SOFT_LOCK) {
            // Locked apps may have changed, so the icon row is rebuilt.
            updateLockAppIcons();
        } else if (reqCode == REQUEST_CODE_GO_TO_UNINSTALL_PROTECTION) {
            // The result code from the add-admin screen is not read; the admin state is checked
            // directly, and success is reported only if admin is now active.
            boolean isAdmin = DeviceAdminUtil.isAdminActive2(this);
            if (isAdmin) {
                // 设置成功
                SoftUseUploadController.reportCount(31725, false);
                DeviceAdminUtil.reportAdminActive(this);
            }
        }
    }

    /**
     * Reads the restriction flags on BackgroundExecutor, then rebuilds the lock-app row on the UI
     * thread. Called from initData, onResume and onActivityResult.
     */
    private void updateLockAppIcons() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only bit 1 of these flags is read below.
                final int flags = PermissionFlags.getRestrictionFlags();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Bit 1 clear: the auto-run permission check picks between the icon row
                        // and the permission error.
                        if ((flags & 1) == 0) {
                            // This is the app.permission2 PermissionUtil2, not the sdk.utils one
                            // imported at the top and used for the soft-usage check.
                            if (app.permission2.PermissionUtil2.hasAutoRunPermission()) {
                                lockAppPermissionErr.setVisibility(View.GONE);
                                findViewById(R.id.textview_lock_app).setVisibility(View.GONE);
                                // Views are removed before adding, so repeated refreshes from
                                // initData and onResume don't duplicate icons.
                                lockAppIconContainer.removeAllViews();
                                lockAppIconContainer.setVisibility(View.VISIBLE);
                                List<String> apps = SoftwareLockModel.getLockedInstalledApps();
                                LocalAppScanner mAppScanner = new LocalAppScanner(getApplicationContext());
                                for (String app : apps) {
                                    Drawable iconDrawable = mAppScanner.getAppIcon(app);
                                    ImageView icon = new ImageView(DataProtectionResultActivity.this);
                                    icon.setImageDrawable(iconDrawable);
                                    // Each icon is fixed at 25dp square; with no locked apps the
                                    // container is shown but empty.
                                    icon.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dpToPx(25.0F), ScreenUtil.dpToPx(25.0F)));
                                    lockAppIconContainer.addView(icon);
                                }
                            } else {
                                findViewById(R.id.textview_lock_app).setVisibility(View.GONE);
                                lockAppIconContainer.setVisibility(View.GONE);
                                lockAppPermissionErr.setVisibility(View.VISIBLE);
                                SoftUseUploadController.reportCount(32850, false);
                                if (jumpFrom == JUMP_FROM_SYNC_INIT) {
                                    SoftUseUploadController.reportCount(32859, false);
                                }
                            }
                        } else {
                            // Bit 1 set: the plain lock-app text replaces the icon row, and the
                            // permission error keeps its current visibility.
                            findViewById(R.id.textview_lock_app).setVisibility(View.VISIBLE);
                            lockAppIconContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }
}
