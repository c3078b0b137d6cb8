/*
 * A screen for choosing how often automatic backup runs (intervals 1, 7 and 14, shown as crazy,
 * normal and leisure) and for turning it on or off. initData builds the views and starts login if
 * needed, then refreshModeSelection matches the UI to AutoBackupManager's stored state. A shared
 * click listener stores the chosen interval; the button turns backup on, reports usage, and then
 * either finishes or shows a permission guide. That choice uses a validity flag written
 * asynchronously on each resume. The close item in a top-bar popup turns backup off. Back and the
 * top-bar arrow both go through exitWithConfirm, which warns before leaving while backup is off.
 */
package com.tencent.belnonor.apps.autobackup;

import account.AccountInfo2;
import app.autobackup.AutoBackupValidity;
import app.postlogin.FinishOkTaskD;
import app.ui.util.StatusBarUtil;
import login.LoginHelper;
import common.display.ScreenUtil;
import common.display.StatusBarUtil2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.controller.StartupForAutoBackupPermissionDialog;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.newsync.syncprocess.view.CircularReveal;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.report2.SoftUseUploadController;

public class AutoBackupGuidanceActivity extends PimBaseActivity {
    /**
     * Intent extra keys naming where the screen was opened from; the flags read with them decide
     * which usage counts are reported.
     */
    public final static String FROM_INIT = "FROM_INIT";
    public final static String FROM_SETTING = "FROM_SETTING";
    /**
     * Request code for the login started in initData; a cancelled result finishes this screen.
     */
    public static final int AUTO_BACKUP_JUMP_TO_LOGIN = 2;
    private final static String TAG = AutoBackupGuidanceActivity.class
            .getSimpleName();
    /**
     * Holds AutoBackupValidity's result, not the account's login state; volatile because the async
     * callback writes it and the click handler reads it.
     */
    private volatile boolean loggedIn = false;
    private AndroidLTopbar topbar;
    private ImageView crazyCheckBox;
    private ImageView normalCheckBox;
    private ImageView leisureCheckBox;
    private TextView crazyTimeText;
    private TextView normalTimeText;
    private TextView leisureTimeText;
    private TextView crazyText;
    private TextView normalText;
    private TextView leisureText;
    private Button backupButton;
    private boolean fromInit = false;
    private boolean fromSetting = false;
    /**
     * Makes sure requestBackup(true) fires only on the first successful enable for this activity
     * instance.
     */
    private boolean autoBackupOpened;
    private boolean fromBelnoNorEntry;
    private int jumpSrc;
    /**
     * The popup from the last showMoreMenu call; stays null until the menu is first shown.
     */
    private PopupWindow menuPopup;
    private boolean permissionAllowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void applyStatusBarColor() {
        // Paints the status bar white to match the white topbar.
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_white));
    }

    @Override
    protected void onUIInitFinished() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            fromBelnoNorEntry = intent.getBooleanExtra("FROM_QQPIMENTRY", false);
            jumpSrc = intent.getIntExtra("jump_src", 0);
        }

        setContentView(R.layout.activity_auto_backup_guidance);
        // Window transitions exist only from Lollipop. The reveal centers near the top-right, e.g.
        // on a 1080px-wide screen at 3x density it is x=1080-90=990 and y=165.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CircularReveal cr = new CircularReveal();
            cr.setTargetId(R.id.activity_auto_backup_guidance)
                    .setCenterX(ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(30.0F))
                    .setCenterY(ScreenUtil.dpToPx(55.0F))
                    .setDuration(400L);
            getWindow().setReturnTransition(cr);
        }
        topbar = (AndroidLTopbar) findViewById(R.id.topbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) StatusBarUtil.setStatusBarMode(this, true);
        topbar.setTitleText(R.string.str_data_protection_timing_backup, getResources().getColor(R.color.black));
        topbar.setStyle(1);
        // The arrow goes through the same exit confirmation as the system back key.
        topbar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitWithConfirm();
            }
        });

        crazyCheckBox = (ImageView) findViewById(R.id.auto_backup_cb_crazy);
        normalCheckBox = (ImageView) findViewById(R.id.auto_backup_cb_normal);
        leisureCheckBox = (ImageView) findViewById(R.id.auto_backup_cb_leisure);
        crazyTimeText = (TextView) findViewById(R.id.auto_backup_time_crazy);
        normalTimeText = (TextView) findViewById(R.id.auto_backup_time_normal);
        leisureTimeText = (TextView) findViewById(R.id.auto_backup_time_leisure);
        crazyText = (TextView) findViewById(R.id.auto_backup_text_crazy);
        normalText = (TextView) findViewById(R.id.auto_backup_text_normal);
        leisureText = (TextView) findViewById(R.id.auto_backup_text_leisure);
        backupButton = (Button) findViewById(R.id.auto_backup_btn);

        // The three mode rows and the button share one listener that dispatches on view id.
        this.findViewById(R.id.auto_backup_mode_crazy).setOnClickListener(clickListener);
        this.findViewById(R.id.auto_backup_mode_normal).setOnClickListener(clickListener);
        this.findViewById(R.id.auto_backup_mode_leisure).setOnClickListener(clickListener);
        backupButton.setOnClickListener(clickListener);
        // Login starts at once when no account is signed in; onActivityResult finishes the screen
        // if that login is cancelled.
        if (!AccountInfo2.getInstance().isLogined()) {
            LoginHelper.getInstance().login(this,
                    AUTO_BACKUP_JUMP_TO_LOGIN, new FinishOkTaskD());
        }

        fromInit = getIntent().getBooleanExtra(FROM_INIT, false);
        fromSetting = getIntent().getBooleanExtra(FROM_SETTING, false);
        // Must follow the findViewById calls above, because it writes to those views and to the
        // topbar.
        refreshModeSelection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the flag reflects the latest check before the button is
        // pressed.
        AutoBackupValidity.checkValidityAsync(new AutoBackupValidity.ValidityCallback() {
            @Override
            public void onResult(int validity) {
                // Inside the anonymous callback this is the callback object, so the lock is on it;
                // visibility to the click handler comes from the volatile field.
                synchronized (this) {
                    loggedIn = AutoBackupValidity.isValid(validity);
                }
            }
        }, true);
    }

    private void readJumpFromIntent() {
        // Shows the three-dot icon whose click opens the close-backup popup; refreshModeSelection
        // calls this only while backup is on.
        topbar.setRightEdgeImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        }, R.drawable.triple_dot_black);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent keeps returning the intent the activity was
        // created with.
        FileLog.logDebug(TAG, "onNewIntent");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.auto_backup_mode_crazy:
                    // The toast appears only when backup is already on; with fromSetting it also
                    // reports 34618. The interval is stored either way.
                    if (AutoBackupManager.isInBackupPeriod()) {
                        ToastUtil
                                .showToastByResId(R.string.auto_backup_toast_crazy,
                                        Toast.LENGTH_SHORT);
                        if (fromSetting)
                            SoftUseUploadController.reportCount(34618, false);
                    }
                    // The values 1, 7 and 14 are the only ones the switches in this class map to a
                    // mode.
                    AutoBackupManager.setBackupInterval(1);
                    selectCrazyMode();
                    break;
                case R.id.auto_backup_mode_normal:
                    if (AutoBackupManager.isInBackupPeriod()) {
                        ToastUtil
                                .showToastByResId(R.string.auto_backup_toast_normal,
                                        Toast.LENGTH_SHORT);
                        if (fromSetting)
                            SoftUseUploadController.reportCount(34618, false);
                    }
                    AutoBackupManager.setBackupInterval(7);
                    selectNormalMode();
                    break;
                case R.id.auto_backup_mode_leisure:

                    if (AutoBackupManager.isInBackupPeriod()) {
                        ToastUtil
                                .showToastByResId(R.string.auto_backup_toast_leisure,
                                        Toast.LENGTH_SHORT);
                        if (fromSetting)
                            SoftUseUploadController.reportCount(34618, false);
                    }
                    AutoBackupManager.setBackupInterval(14);
                    selectLeisureMode();
                    break;
                case R.id.auto_backup_btn:
                    // Counted only when the screen was opened from neither init nor settings.
                    if (!fromInit && !fromSetting)
                        SoftUseUploadController.reportCount(34612, false);

                    // Enables backup before the refresh so that the screen repaints the new state.
                    // When not logged in, this only starts login and nothing below runs.
                    openAutoBackup();
                    if (!AccountInfo2.getInstance().isLogined()) {
                        break;
                    }
                    // Re-reads the stored state, so if backup now counts as on, the button hides
                    // and the menu icon appears.
                    refreshModeSelection();

                    // An unknown interval gets the normal toast and count, the same as 7.
                    switch (AutoBackupManager.getBackupInterval()) {
                        case 1:
                            ToastUtil.showToastByResId(R.string.auto_backup_toast_crazy, Toast.LENGTH_SHORT);
                            SoftUseUploadController.reportCount(33382, false);
                            break;
                        case 7:
                            ToastUtil.showToastByResId(R.string.auto_backup_toast_normal, Toast.LENGTH_SHORT);
                            SoftUseUploadController.reportCount(33421, false);
                            break;
                        case 14:
                            ToastUtil.showToastByResId(R.string.auto_backup_toast_leisure, Toast.LENGTH_SHORT);
                            SoftUseUploadController.reportCount(33422, false);
                            break;
                        default:
                            ToastUtil.showToastByResId(R.string.auto_backup_toast_normal, Toast.LENGTH_SHORT);
                            SoftUseUploadController.reportCount(33421, false);
                    }
                    jumpToBackUriIfNeeded();
                    // Finishes directly only when the validity check passed and no protection
                    // guide is needed; otherwise the permission dialog opens and finishes the
                    // screen once permission is allowed.
                    if (loggedIn && !ProcessProtectUtil.shouldProtectGuide()) {
                        finish();
                    } else {
                        if (loggedIn || !ProcessProtectUtil.shouldProtectGuide()) {
                            ProcessProtectUtil.shouldProtectGuide();
                        }
                        // The guide is shown with type 2; its allowed callback finishes, reports
                        // 34613 only outside the init and settings entries, and sets
                        // permissionAllowed.
                        new StartupForAutoBackupPermissionDialog(AutoBackupGuidanceActivity.this).
                                registerPermissionAllowedListener(new StartupForAutoBackupPermissionDialog.PermissionAllowedListener() {
                                                                              @Override
                                                                              public void onPermissionAllowed() {
                                                                                  finish();
                                                                                  if (!fromInit && !fromSetting){
                                                                                      SoftUseUploadController.reportCount(34613, false);
                                                                                  }
                                                                                  permissionAllowed = true;
                                                                              }
                                                                          }
                        ).setGuideType(2).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 上报当前备份模式以及自动备份是否开启
    private void jumpToBackUriIfNeeded() {
        // Example: backup on with interval 7 reports 33421 and 33450. Any other interval reports
        // only 33450, and backup off reports only 33451.
        if (AutoBackupManager.isInBackupPeriod()) {
            switch (AutoBackupManager.getBackupInterval()) {
                case 1:
                    SoftUseUploadController.reportCount(33382, true);
                    break;
                case 7:
                    SoftUseUploadController.reportCount(33421, true);
                    break;
                case 14:
                    SoftUseUploadController.reportCount(33422, true);
                    break;
                default:
                    break;
            }
            SoftUseUploadController.reportCount(33450, true);
        } else {
            SoftUseUploadController.reportCount(33451, true);
        }
    }

    /**
     * In the menu path refreshModeSelection runs right after this and highlights normal again.
     */
    private void closeAutoBackup() {
        AutoBackupManager.setAutoBackup(false);
        deselectAllModes();
    }

    private void openAutoBackup() {
        // When the user is not logged in, nothing is enabled here; only login is started.
        if (AccountInfo2.getInstance().isLogined()) {
            AutoBackupManager.setAutoBackup(true);
            if (!autoBackupOpened) {
                FileLog.logInfo(TAG + "BACKUP", "openAutoBackup ignoreLast");
                // The true argument goes with the "ignoreLast" log line; autoBackupOpened keeps it
                // to the first enable.
                AutoBackupManager.requestBackup(true);
                autoBackupOpened = true;
            }
            if (PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                // The job is scheduled only from Lollipop, the first version with JobScheduler.
                AutoBackupJobService.scheduleJob(AppContext.context);
            }
        } else {
            LoginHelper.getInstance().login(this, new FinishOkTaskD());
        }
    }

    /**
     * When on, it shows the menu, hides the button and mirrors the stored interval, persisting 7
     * if the value is unknown. When off, it hides the menu, shows the button, highlights normal
     * and stores 7 so that enabling uses the interval shown.
     */
    private void refreshModeSelection() {
        if (AutoBackupManager.isInBackupPeriod()) {
            readJumpFromIntent();
            backupButton.setVisibility(View.GONE);
            int mode = AutoBackupManager.getBackupInterval();
            switch (mode) {
                case 1:
                    selectCrazyMode();
                    break;
                case 7:
                    selectNormalMode();
                    break;
                case 14:
                    selectLeisureMode();
                    break;
                default:
                    // Example: a stored 3 is rewritten as 7 and normal is highlighted.
                    AutoBackupManager.setBackupInterval(7);
                    selectNormalMode();
            }
        } else {
            // Hides the menu icon, since closing backup has no meaning while it is off.
            topbar.setRightEdgeImageView(false, null);
            backupButton.setVisibility(View.VISIBLE);
            AutoBackupManager.setBackupInterval(7);
            selectNormalMode();
        }
    }

    /**
     * Each select method turns its own checkbox on and its texts to the selected color, and the
     * other two off, so exactly one mode looks chosen.
     */
    private void selectCrazyMode() {
        crazyCheckBox.setImageResource(R.drawable.autobackup_on);
        crazyTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_selected));
        crazyText.setTextColor(getResources().getColor(
                R.color.autobackup_selected));
        normalCheckBox.setImageResource(R.drawable.autobackup_off);
        normalTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        normalText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        leisureCheckBox.setImageResource(R.drawable.autobackup_off);
        leisureTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        leisureText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
    }

    private void selectNormalMode() {
        crazyCheckBox.setImageResource(R.drawable.autobackup_off);
        crazyTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        crazyText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        normalCheckBox.setImageResource(R.drawable.autobackup_on);
        normalTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_selected));
        normalText.setTextColor(getResources().getColor(
                R.color.autobackup_selected));
        leisureCheckBox.setImageResource(R.drawable.autobackup_off);
        leisureTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        leisureText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
    }

    private void selectLeisureMode() {
        crazyCheckBox.setImageResource(R.drawable.autobackup_off);
        crazyTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        crazyText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        normalCheckBox.setImageResource(R.drawable.autobackup_off);
        normalTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        normalText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        leisureCheckBox.setImageResource(R.drawable.autobackup_on);
        leisureTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_selected));
        leisureText.setTextColor(getResources().getColor(
                R.color.autobackup_selected));
    }

    /**
     * Leaves all three modes in the deselected look.
     */
    private void deselectAllModes() {
        crazyCheckBox.setImageResource(R.drawable.autobackup_off);
        crazyTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        crazyText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        normalCheckBox.setImageResource(R.drawable.autobackup_off);
        normalTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        normalText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        leisureCheckBox.setImageResource(R.drawable.autobackup_off);
        leisureTimeText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
        leisureText.setTextColor(getResources().getColor(
                R.color.autobackup_deselected));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login started with AUTO_BACKUP_JUMP_TO_LOGIN is matched; cancelling it leaves
        // the screen.
        if (requestCode == AUTO_BACKUP_JUMP_TO_LOGIN && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    private void exitWithConfirm() {
        // Counted on every exit attempt from the init entry, even when the user then chooses to
        // continue.
        if (fromInit) {
            SoftUseUploadController.reportCount(33711, false);
        }
        // While backup is off, leaving needs confirmation: continue does nothing in its handler,
        // and give up finishes the screen.
        if (!AutoBackupManager.isInBackupPeriod()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
            builder.setMessageRes(R.string.str_warmtip_title)
                    .setSecondaryMessageRes(R.string.auto_backup_guidance_remain_tips)
                    .setPositiveButtonRes(R.string.auto_backup_guidance_continue,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {}
                            })
                    .setNegativeButtonRes(R.string.auto_backup_guidance_give_up,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // finishAfterTransition plays the circular reveal return
                                    // transition set in initData.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        finishAfterTransition();
                                    } else {
                                        AutoBackupGuidanceActivity.this.finish();
                                    }
                                }
                            });
            builder.create(2).show();
        } else {
            // With backup on, the screen exits without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitWithConfirm();
    }

    private void showMoreMenu(View v) {
        // A new popup view is inflated on every call and replaces the one stored in menuPopup.
        View moreMenuItem = LayoutInflater.from(this).inflate(
                R.layout.layout_for_auto_back_up, null);
        TextView closeAutoBackupBtn = (TextView) moreMenuItem
                .findViewById(R.id.menu_item_for_auto_back_up);
        closeAutoBackupBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the confirmation dialog opens, so the two never
                // overlap.
                dismissMoreMenu();
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(AutoBackupGuidanceActivity.this, getClass());
                builder.setMessageRes(R.string.str_warmtip_title)
                        .setSecondaryMessageRes(R.string.auto_backup_guidance_close_tips)
                        .setPositiveButtonRes(R.string.bizhisavetoloacalyes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming reports 34617, turns backup off and
                                        // refreshes, which shows the button again.
                                        SoftUseUploadController.reportCount(34617, false);
                                        closeAutoBackup();
                                        refreshModeSelection();
                                    }
                                })
                        .setNegativeButtonRes(R.string.str_CANCEL,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                builder.create(18).show();
            }
        });
        menuPopup = new PopupWindow(moreMenuItem, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setTouchable(true);
        // A background drawable is set because PopupWindow relies on one for outside-touch
        // dismissal on older platform versions.
        menuPopup.setBackgroundDrawable(new ColorDrawable());
        menuPopup
                .setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets touches go through the popup's normal handling.
                        return false;
                    }
                });
        // The -100 pixel x offset moves the menu left of the anchor icon.
        menuPopup.showAsDropDown(v, -100, 0);
    }

    private void dismissMoreMenu() {
        // The null check covers calls made before any menu was shown.
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

}
