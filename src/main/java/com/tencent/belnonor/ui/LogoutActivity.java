/*
 * Shows the signed-in account's name, icon and phone-binding state, and offers logout, the sync
 * log, a scan-login entry and a security settings entry. onCreate fills the views from launch
 * extras, wires one shared click listener and starts a SecurityStatusChecker whose results arrive
 * on SecurityHandler. That handler sets securityReady and either writes the binding text or, when
 * the user tapped the security entry before any result arrived (pendingSecurityJump), closes the
 * loading dialog and opens the settings screen. Confirming logout saves the account name to
 * preferences and then calls the static doLogout, which resets the per-account stores and caches
 * and can return to the home screen.
 */
package com.tencent.belnonor.ui;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.SyncInitUtil;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.login2.ContactRecordCounter;
import account.login2.UserIdentityProcessor;
import accountsecurity.BindInfoStore;
import app.AppContext;
import app.filesearch.BackupManager;
import app.store.BirthdayDao;
import app.obterel.recommend.RecommendCache;
import app.callback3.HandlerBinder;
import app.util.Md5Utils;
import app.contacts2.ContactCache;
import app.security.SecurityStatusChecker;
import app.obterel.loader.RecoverDataManager;
import app.sync.pack.MapModel;
import app.task.TaskManager;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import storage.StorageManager2;
import common.display.StatusBarUtil;
import common.display.StatusBarUtil2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.belnonor.apps.importandexport.image2doc.ImageToDocConverter;
import com.tencent.belnonor.qqyunlogin.ui.BeginScanActivity;
import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import com.tencent.belnonor.service.background.RecommendAppManager;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.belnonor.ui.syncinit.soft.GiftRecommendLoader;
import com.tencent.belnonor.ui.account.LogActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 我的界面,显示账户信息,提供退出登录选项
 */
public class LogoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_logout);

        // Looked up first because onResume and SecurityHandler both write to this view, and either
        // can run only after onCreate.
        bindMobilePhoneText = (TextView) findViewById(R.id.logout_bind_mobile_phone);

        Intent recv = getIntent();
        if (recv != null) {
            // A missing ACCOUNT_TYPE extra counts as type 10, so the nickname is shown below.
            int accountType = recv.getIntExtra("ACCOUNT_TYPE", 10);
            // The name extra is shown only when present; types 7 and 10 then overwrite it below
            // with the nickname.
            String acount = recv.getStringExtra("ACCOUNT_NAME");
            if (acount != null) {
                TextView acountText = (TextView) findViewById(R.id.logout_account_name);
                acountText.setText(acount);
            }
            
            // These branches run after the name was set above, so types 7 and 10 show the nickname
            // the login stored instead of the account id.
            if (accountType == 2) {
                ImageView icon = (ImageView) findViewById(R.id.login_account);
                icon.setImageResource(R.drawable.set_icon_phone);
                findViewById(R.id.sync_monitor).setVisibility(View.GONE);
            } else if (accountType == 7) {
                ImageView icon = (ImageView) findViewById(R.id.login_account);
                icon.setImageResource(R.drawable.set_icon_wechat);
                TextView acountText = (TextView) findViewById(R.id.logout_account_name);
                acountText.setText(AccountInfo2.getInstance().getNickname());
            }else if(accountType == 10){
                TextView acountText = (TextView) findViewById(R.id.logout_account_name);
                acountText.setText(AccountInfo2.getInstance().getNickname());
            }
            
            // Passed to doLogout as gotoFirstScreen, so only a launch with FROM_CLOUD_HEAD set to
            // true returns to the home screen after logout.
            fromCloudHead = recv.getBooleanExtra("FROM_CLOUD_HEAD", false);
        }

        // All four entries and the top bar back button share clickListener, which dispatches on
        // the clicked view's id.
        findViewById(R.id.logout_show_account).setOnClickListener(clickListener);
        findViewById(R.id.logout_button).setOnClickListener(clickListener);
        findViewById(R.id.sync_log_btn).setOnClickListener(clickListener);
        findViewById(R.id.talvaza).setOnClickListener(clickListener);

        if (AccountApiProvider.getAccount().getAccountType() == 2) {
            findViewById(R.id.sync_monitor).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sync_monitor).setOnClickListener(clickListener);
        }

        //设置魅族低版本状态栏
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
        //设置状态栏字体颜色
        StatusBarUtil.setStatusBarDarkMode(this, true);

        initTopBar();

        // Starting the check here means a result may already be in when the security entry is
        // tapped, in which case the settings open with no loading dialog.
        queryPhoneBindStatus();
    }

    /**
     * Any checker from an earlier call is released before a new one is created and bound to a
     * fresh SecurityHandler; this runs from onCreate and again for each security tap made while
     * securityReady is still false.
     */
    private void queryPhoneBindStatus() {
        FileLog.logInfo(TAG, "getPhoneBindStatus()");

        if (bindStatusTask != null) {
            bindStatusTask.release();
        }
        bindStatusTask = new SecurityStatusChecker();
        Handler commonHandler = new SecurityHandler(LogoutActivity.this);
        bindStatusTask.bind(commonHandler);

    }
    
    /**
     * A dialog is created only when none is held, so repeated taps show one; it cannot be
     * cancelled by the user and is closed by SecurityHandler on a result, on the 36886 code or an
     * unknown code, or by onDestroy.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            DialogBuilder builder = new DialogBuilder(LogoutActivity.this, SecurityProtectSettingActivity.class);
            builder.setCancelable(false);
            loadingDialog = builder.create(3);
            loadingDialog.show();
        }
    }

    /**
     * The back listener is the shared clickListener, whose left_edge_image_relative case finishes
     * the screen.
     */
    private void initTopBar() {
        AndroidLTopbar mLeftEdgeRelative = (AndroidLTopbar) findViewById(R.id.logout_top_bar);
        mLeftEdgeRelative.setTitleText(R.string.my_account);
        mLeftEdgeRelative.setStyle(4);
        mLeftEdgeRelative.setBackClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_edge_image_relative:
                    finish();
                    break;
                case R.id.logout_show_account:

                    // Copying is offered only for types 10 and 7, the types whose row shows a
                    // nickname instead of the account id; for any other type the click does
                    // nothing.
                    if (AccountInfo2.getInstance().getAccountType() != 10 && AccountInfo2.getInstance().getAccountType() != 7) {
                        break;
                    }

                    // Built under LogoutActivity.class, the same class onDestroy passes to
                    // DialogManager.dismissAll.
                    DialogBuilder builder = new DialogBuilder(LogoutActivity.this, LogoutActivity.class);
                    builder.setMessageRes(R.string.my_account);
                    builder.setSecondaryMessage(AccountInfo2.getInstance().getAccount());
                    builder.setPositiveButtonRes(R.string.login_account_see_ok, new DialogInterface.OnClickListener() {

                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A failing setPrimaryClip shows the clip_err toast instead of
                            // crashing, and a null clipboard service skips the copy without any
                            // message.
                            ClipData clipData = ClipData.newPlainText("text", AccountInfo2.getInstance().getAccount());
                            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            if (cmb != null) {
                                try {
                                    cmb.setPrimaryClip(clipData);
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.clip_err),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    builder.create(1).show();
                    break;
                case R.id.logout_button:
                    FileLog.logInfo(TAG, "R.id.logout_button");
                    showLogoutDialog();
                    break;
                case R.id.sync_log_btn:
                    SoftUseUploadController.reportCount(30114, false);
                	Intent intent = new Intent();
                	intent.setClass(LogoutActivity.this, LogActivity.class);
                    startActivity(intent);
                    break;
				case R.id.sync_monitor:
					SoftUseUploadController.reportCount(30113, false);
                    // With a result already received the settings open at once; otherwise the tap
                    // is remembered in pendingSecurityJump, a loading dialog appears and a new
                    // check starts, and SecurityHandler opens the screen when a result arrives.
                    if (securityReady) {
                        openSecurityProtectSettings();

                    } else {
                        pendingSecurityJump = true;
                        showLoadingDialog();
                        queryPhoneBindStatus();
                    }
					
					break;
				case R.id.talvaza:{
					SoftUseUploadController.reportCount(33979, false);
					Intent loginIntent = new Intent();
					loginIntent.setClass(LogoutActivity.this, BeginScanActivity.class);
					startActivity(loginIntent);
					break;
				}
				default:
					break;
               
            }

        }
    };

    private void showLogoutDialog() {
        DialogBuilder builder = new DialogBuilder(LogoutActivity.this, LogoutActivity.class);
        builder.setMessageRes(R.string.str_warmtip_title).setSecondaryMessageRes(R.string.logout_msg)
                .setPositiveButtonRes(R.string.str_logout_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 这里保存帐号信息
                        String accCurrent = AccountApiProvider.getAccount().getAccount();
                        FileLog.logInfo(TAG, "accCurrent=" + accCurrent);
                        String accCurrentEn = Md5Utils.toHex(EncryptTool.encryptStringWithDefaultKey(accCurrent));
                        SharedPrefsSettings.getInstance().putString("KE_L_AC_EN", accCurrentEn);
                        SharedPrefsSettings.getInstance().putString("L_A",
                                AccountApiProvider.getAccount().getAccount());

                        doLogout(fromCloudHead);
                        // The static doLogout does not touch this activity, so the screen closes
                        // itself afterwards.
                        finish();
                    }

                }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (logoutDialog != null) {
                            logoutDialog.dismiss();
                        }
                    }
                });
        logoutDialog = builder.create(2);
        logoutDialog.show();
    }

    /**
     * The report is sent only when no bound number is stored; the screen opens with HAS_BIND false
     * in every case, the same extra SecurityHandler's pending path uses, which sends no report.
     */
    private void openSecurityProtectSettings() {
        if (TextUtils.isEmpty(BindInfoStore.getInstance().getAccountNumber())) {
            SoftUseUploadController.reportCount(31158, false);
        }
        Intent intent = new Intent();
        intent.setClass(LogoutActivity.this, SecurityProtectSettingActivity.class);
        intent.putExtra("HAS_BIND", false);
        startActivity(intent);
    }


    private TextView bindMobilePhoneText;
    private boolean fromCloudHead;
    private Dialog logoutDialog;
    private Dialog loadingDialog;
    private static final String TAG = "LogoutActivity";
    private HandlerBinder bindStatusTask = null;
    /**
     * securityReady turns true on the first result of either success code; pendingSecurityJump
     * records that a security tap is waiting for that result.
     */
    private boolean pendingSecurityJump;
    private boolean securityReady;

    /**
     * Holds the activity weakly so a late checker result does not keep a destroyed activity alive;
     * once it is collected every message is ignored. Created on the thread running
     * queryPhoneBindStatus, so it handles messages on that thread's looper.
     */
    private static class SecurityHandler extends Handler {

        // 弱引用处理
        private final WeakReference<LogoutActivity> activityRef;

        SecurityHandler(LogoutActivity activity){
            activityRef = new WeakReference<LogoutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            LogoutActivity activity = activityRef.get();
            if(activity == null){
                return;
            }

            FileLog.logInfo(TAG, "SecurityHandler() msg.what = " + msg.what);
            switch (msg.what) {
                // Both codes count as a finished check: with a tap waiting the settings screen
                // opens, otherwise the row shows the bound number in blue or the unprotected text
                // in gray, as onResume does.
                case 36877:
                case 36878: {
                    activity.securityReady = true;
                    if (activity.pendingSecurityJump) {
                        activity.dismissLoadingDialog();
                        Intent intent = new Intent();
                        intent.setClass(activity, SecurityProtectSettingActivity.class);
                        intent.putExtra("HAS_BIND", false);
                        activity.startActivity(intent);
                    }else {
                        if (TextUtils.isEmpty(BindInfoStore.getInstance().getAccountNumber())) {
                            activity.bindMobilePhoneText.setText(activity.getString(R.string.logout_activity_account_unprotect));
                            activity.bindMobilePhoneText.setTextColor(AppContext.context.getResources().getColor(R.color.list_text_gray));
                        } else {
                            activity.bindMobilePhoneText.setText(BindInfoStore.getInstance().getAccountNumber());
                            activity.bindMobilePhoneText.setTextColor(AppContext.context.getResources().getColor(R.color.btn_blue_normal));
                        }
                    }
                    break;
                }
                // securityReady stays false here, so the next security tap shows the loading
                // dialog and checks again.
                case 36886: {
                    activity.dismissLoadingDialog();
                    ToastUtil.showToastByResId(R.string.str_sync_timeout_suggess, Toast.LENGTH_SHORT);
                    break;
                }
                case 36888: {
                    // This code ends the session through handleLoginKeyTimeout rather than
                    // updating the row.
                    activity.handleLoginKeyTimeout();
                    break;
                }
                default:
                    // Any other code only closes the loading dialog and leaves securityReady as it
                    // was.
                    activity.dismissLoadingDialog();
                    break;
            }
        }
    }

    public void dismissLoadingDialog() {
        // Nothing happens while the activity is finishing, and the field is cleared only when a
        // showing dialog is dismissed, so showLoadingDialog builds a new dialog only after such a
        // dismissal.
        if (loadingDialog != null && !isFinishing()) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    
    private void handleLoginKeyTimeout() {
        // Logs out through the account API and closes the screen without running doLogout's
        // cleanup of caches and stores.
        ToastUtil.showToast(getString(R.string.new_engine_loginkey_timeout), Toast.LENGTH_LONG);
        AccountApiProvider.getAccount().logout();
        finish();
    }

    /**
     * 注销执行的工作
     */
    public static void doLogout(boolean gotoFirstScreen) {

        // Runs before clear() below, so the name it receives is the account being logged out.
        new MapModel(AccountApiProvider.getAccount().getAccount()).isComplete();

        AccountApiProvider.getAccount().clear();
        BindInfoStore.getInstance().reset();
        UserIdentityProcessor.getInstance().reset();
        
        SyncLogMgrFactory.getSyncLogMgr().deleteAllSyncLog();
        
        // The success toast is shown before most stores are reset, not after the whole sequence.
        ToastUtil.showToastByResId(R.string.str_logout_success, Toast.LENGTH_LONG);
        TimeMachineFactory.getTimeMachineProcessor(AppContext.context, null).deleteLocalTimeMachine();
        
        SoftUseUploadController.reportCount(30003, false);
        FileLog.logInfo(TAG, "doLogout() setNeedRunInitSync true");
        // Makes the next login run init sync again; MiuiHelpGuideActivity.handleBackFromFirstGuide
        // reads this flag through isNeedRunInitSync.
        SyncInitUtil.setNeedRunInitSync(true);
        com.tencent.belnonor.service.background.BackgroundServiceClient.getInstance().requestReleaseSoftInitCache2();
        RecoverDataManager.getInstance().reset();
        SoftBackupManager.getInstance().clear();
        RecommendAppManager.getInstance().clearRecommendApps();
        GiftRecommendLoader.getInstance().reset();
        RecommendCache.getInstance().clear();
        
        BirthdayDao birthdayDao = new BirthdayDao(AppContext.context);
        // The birthday store is cleared by recreating its database rather than deleting rows.
        birthdayDao.recreateDatabase();
        
        SharedPrefsSettings.getInstance().putBoolean("B_H_D", false);
        
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
        // not an activity; CLEAR_TOP removes screens above an existing home instance.
        if (gotoFirstScreen) {
            Intent main = new Intent();
            main.setClass(AppContext.context, MiuiJumpUtil.getHomeActivityClass());
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.context.startActivity(main);
        }
        
        ContactRecordCounter.clearCache();
        ContactCache.getInstance().reset();

        TaskManager.getInstance().clear();

        HealthLoginManager.getInstance().logout();

        GoldScoreManager.getInstance().reset();

        StorageManager2.getInstance().clear();

        com.tencent.belnonor.file.ui.search.init.ScanSettings.getInstance().clear();
        BackupManager.getInstance().releaseBackup();
        // These preference resets put the cloud-file warning text, the any-file flag and the
        // blue-dot count back to empty, false and 0.
        PreferenceStore.getInstance().putString("FILE_LIMIT_WARNING_WORDING", "");
        PreferenceStore.getInstance().putBoolean("CLOUD_HAS_ANY_FILE", false);
        SharedPrefsSettings.getInstance().putInt("ADVANCED_BACKUP_CLOUD_BLUE_POINT_NUM", 0);

        ImageToDocConverter.clearCache();
    }

    @Override
    protected void onResume() {
        // The binding row is refreshed on every resume, so a change made in the security settings
        // shows on return; only the unbound case is reported.
        super.onResume();

        if (TextUtils.isEmpty(BindInfoStore.getInstance().getAccountNumber())) {
            SoftUseUploadController.reportCount(31157, false);
            bindMobilePhoneText.setText(getString(R.string.logout_activity_account_unprotect));
            bindMobilePhoneText.setTextColor(AppContext.context.getResources().getColor(R.color.list_text_gray));
        } else {
            bindMobilePhoneText.setTextColor(AppContext.context.getResources().getColor(R.color.btn_blue_normal));
            bindMobilePhoneText.setText(BindInfoStore.getInstance().getAccountNumber());
        }
    }

    @Override
    protected void onDestroy() {
        // loadingDialog was built under SecurityProtectSettingActivity.class, not this class, so
        // it is dismissed here directly and the field cleared.
        super.onDestroy();
        // 销毁时,销毁当前页面已打开的对话框
        DialogManager.dismissAll(LogoutActivity.class);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
