/*
 * Shows the signed-in account and offers logout, the sync log, the cloud sync security settings, a
 * scan entry and a JalteRio deauthorise entry. onCreate reads the account extras, hides entries
 * that do not apply, and starts a LocalDataModel worker that reports back through SecurityHandler.
 * The handler either fills the bound phone label or, if the user tapped the security entry while
 * the check was pending, closes the wait dialog and opens the settings page. Confirming the logout
 * dialog runs performLogout, which clears local data linked to the account and then finishes.
 */
package com.tencent.qqpim.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.account.LocalDataModel;
import com.tencent.qqpim.qqyunlogin.ui.BeginScanActivity;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import com.tencent.qqpim.sdk.apps.UserIdentityProcessor;
import com.tencent.qqpim.sdk.apps.security.BindInfo;
import com.tencent.belnonor.sdk.contract.Worker;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.sync.datasync.dhw.map.SyncMapModel;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.account.LogActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.util.SyncEntryHelper;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioDeauthorizeActivity;
import com.tencent.belnonor.jalterio.JalteRioAccount;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.ref.WeakReference;

/**
 * 账号注销
 *
 */
public class LogoutActivity extends Activity {
    /**
     * Holds the blocking wait dialog from showSecurityDialog; a non-null value means one is
     * already up, and dismissDialog and onDestroy reset it.
     */
    private Dialog dialog;

    private TextView bindPhoneText;

    /**
     * Only one worker runs at a time, because queryPhoneBindStatus stops the previous one before
     * replacing it.
     */
    private Worker phoneBindManager = null;
    public boolean hasBind;
    /**
     * Set when the user taps the security entry before verification has finished, so the handler
     * opens the settings page instead of only filling the label.
     */
    private boolean waitingForSecurity;
    /**
     * Once this is true, later taps on the security entry open the settings page at once without
     * another query.
     */
    private boolean securityVerified;
    /**
     * When true, performLogout also brings the home activity to the front.
     */
    private boolean fromCloudHead;
    private SecurityHandler securityHandler;
    private View deauthWxButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_logout);

        bindPhoneText = (TextView) findViewById(R.id.logout_bind_mobilephone);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra counts as type 1; type 2 swaps the icon and hides the security
            // entry.
            int accountType = intent.getIntExtra("ACCOUNT_TYPE", 1);
            String accountName = intent.getStringExtra("ACCOUNT_NAME");
            if (accountType == 2) {
                ((ImageView) findViewById(R.id.login_account)).setImageResource(R.drawable.set_icon_phone);
                findViewById(R.id.sync_monitor).setVisibility(View.GONE);
            }
            if (accountName != null) {
                TextView accountNameText = (TextView) findViewById(R.id.logout_account_name);
                accountNameText.setText(accountName);
            }
            fromCloudHead  = intent.getBooleanExtra("FROM_CLOUD_HEAD", false);
        }

        deauthWxButton = findViewById(R.id.deauth_wx_btn);

        findViewById(R.id.logout_button).setOnClickListener(clickListener);
        findViewById(R.id.sync_log_btn).setOnClickListener(clickListener);
        findViewById(R.id.talvaza).setOnClickListener(clickListener);
        // 如果是手机账号登陆成功，不显示云同步安全设置
        if (AccountInfoFactory.getAccountInfo().getAccountType() == 2) {
            findViewById(R.id.sync_monitor).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sync_monitor).setOnClickListener(clickListener);
        }

        //微信授权失效则不展示解除授权页面
        if(!PlatformInfo.isFeatureRestricted() && JalteRioAccount.isLoggedIn()) {
            Logger.i("LogoutActivity", "授权有效");
            deauthWxButton .setVisibility(View.VISIBLE);
            deauthWxButton .setOnClickListener(clickListener);
        } else {
            Logger.i("LogoutActivity", "授权无效");
            deauthWxButton .setVisibility(View.GONE);
        }

        initTopBar();
        // Runs after the account checks, so an unsupported platform hides the security entry even
        // where it was given a listener.
        hideSyncMonitorIfUnsupported();

        queryPhoneBindStatus();
    }

    /**
     * 查询手机绑定状态
     *
     */
    private void queryPhoneBindStatus() {
        Logger.d("LogoutActivity", "getPhoneBindStatus()");
        if (phoneBindManager != null) {
            phoneBindManager.stop();
        }
        // Each worker gets a new handler, and the worker reports its results to it.
        phoneBindManager = new LocalDataModel(this);
        securityHandler = new SecurityHandler(this);
        phoneBindManager.start(securityHandler);
    }

    /**
     * Holds the activity weakly, so a result that arrives after the activity is gone is dropped
     * instead of keeping the activity alive.
     */
    private static class SecurityHandler extends Handler {
        private final WeakReference<LogoutActivity> activityRef;

        public SecurityHandler(final LogoutActivity activity) {
            super();
            this.activityRef = new WeakReference<LogoutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }

            LogoutActivity activity = activityRef.get();
            if (activity != null) {
                Logger.d("LogoutActivity", "SecurityHandler() msg.what = " + msg.what);
                switch (msg.what) {
                    // Both codes count as a successful check and are handled the same way.
                    case 36877:
                    case 36878:
                        activity.securityVerified = true;
                        if (activity.waitingForSecurity) {
                            activity.dismissDialog();
                            Intent intent = new Intent();
                            intent.setClass(activity, SecurityProtectSettingActivity.class);
                            intent.putExtra("HAS_BIND", activity.hasBind);
                            activity.startActivity(intent);
                        } else {
                            // 获取绑定账号
                            BindInfo bindInfo = BindInfo.getInstance();
                            // This branch runs when no tap on the security entry is pending, as
                            // with the query started from onCreate.
                            activity.bindPhoneText.setText(bindInfo.getBindKey());
                        }
                        break;
                    case 36888:
                        //loginkey过期
                        activity.handleLoginKeyTimeout();
                        break;
                    case 36886:
                        activity.dismissDialog();
                        ToastUtil.showToastRes(R.string.str_sync_timeout_suggess, Toast.LENGTH_SHORT);
                        break;
                    // Any other code only closes the wait dialog, if one is showing.
                    default:
                        activity.dismissDialog();
                        break;
                }
            }
        }
    }

    private final void hideSyncMonitorIfUnsupported() {
        if (!PlatformInfo.isSyncMonitorSupported()) {
            findViewById(R.id.sync_monitor).setVisibility(View.GONE);
        }
    }

    private void showSecurityDialog() {
        // The null check stops repeated taps from stacking dialogs; the user cannot cancel this
        // dialog, so it stays until the handler dismisses it or the page is destroyed.
        if (dialog == null) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, LogoutActivity.class);
            builder.setCancelable(false);
            dialog = builder.create(3);
            dialog.show();
        }
    }

    private final void initTopBar() {
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.logout_top_bar);
        topbar.setTitleText(R.string.my_account);
        // Gives the top bar's left image the page's shared clickListener rather than a separate
        // handler.
        topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sync_monitor:
                    PerfStatsDelegate.recordCount(30113);
                    // A verification from an earlier query is reused; otherwise the tap shows the
                    // wait dialog and starts a new query, and the handler opens the settings page
                    // when it answers.
                    if (securityVerified) {
                        openSecurityProtectSettings();
                    } else {
                        waitingForSecurity = true;
                        showSecurityDialog();
                        queryPhoneBindStatus();
                    }
                    break;
                case R.id.talvaza:
                    Intent intent = new Intent();
                    intent.setClass(LogoutActivity.this, BeginScanActivity.class);
                    startActivity(intent);
                    break;
                case R.id.sync_log_btn:
                    PerfStatsDelegate.recordCount(30114);
                    Intent intent1 = new Intent();
                    intent1.setClass(LogoutActivity.this, LogActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.logout_button:
                    // Android's managed dialog call, which invokes onCreateDialog with id 1 the
                    // first time and reuses that dialog afterwards.
                    showDialog(1);
                    break;
                case R.id.deauth_wx_btn:
                        openWeChatDeauthorize();
                    break;
                case R.id.left_edge_image_relative:
                    finish();
                    break;
            }
        }

        private final void openWeChatDeauthorize() {
            startActivity(new Intent(LogoutActivity.this, JalteRioDeauthorizeActivity.class));
            // Finishing here removes this page, so leaving the deauthorise page does not return to
            // it.
            finish();
        }

    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // A local variable, so the logout confirmation is never stored in the dialog field used by
        // the wait dialog.
        Dialog dialog = null;
        switch (id) {
            // 提示退出
            case 1:
                DialogManager.DialogBuilder dialogManager = new DialogManager.DialogBuilder(this, LogoutActivity.class);
                dialogManager
                .setTitleRes(R.string.str_warmtip_title)
                .setMessageRes(R.string.logout_msg)
                .setPositiveButtonRes(R.string.str_logout_yes,
                        new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        performLogout();
                    }
                })
                .setNegativeButtonRes(R.string.str_CANCEL, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                            int i) {
                        dialogInterface.cancel();
                    }
                });
                dialog = dialogManager.create(2);
                break;
            // Any other id returns null.
            default:
                break;
        }
        return dialog;
    }

    private void openSecurityProtectSettings() {
        Intent intent = new Intent();
        intent.setClass(LogoutActivity.this, SecurityProtectSettingActivity.class);
        intent.putExtra("HAS_BIND", hasBind);
        startActivity(intent);
    }

    /**
     * Reached on the login-key expiry code: the stored account is cleared and the page closes.
     */
    private void handleLoginKeyTimeout() {
        ToastUtil.showToast(getString(R.string.new_engine_loginkey_timeout), Toast.LENGTH_LONG);
        AccountInfoFactory.getAccountInfo().clear();
        finish();
    }

    /**
     * 清除退出账号相关的数据信息
     */
    private void performLogout() {
        // 删除数据同步映射文件
        SyncMapModel syncMapModel = new SyncMapModel(AccountInfoFactory.getAccountInfo().getAccount());
        // The map is built from the current account, so it must be created before the account info
        // is cleared below.
        syncMapModel.deleteAllFiles();

        // 清除登录参数
        AccountInfoFactory.getAccountInfo().clear();

        BindInfo.getInstance().reset();
        UserIdentityProcessor.getInstance().reset();
        // 删除所有同步日志条目
        SyncLogMgrFactory.getSyncLogMgr().deleteAllSyncLog();

        ToastUtil.showToastRes(R.string.str_logout_success, Toast.LENGTH_LONG);

        // 删除本地时光机数据
        TimeMachineFactory.getTimeMachineProcessor(this, null).deleteLocalTimeMachine();

        PerfStatsDelegate.recordCount(30003);
        SyncEntryHelper.setSyncInitShown(true);
        BackgroundServiceClient.getInstance().startUploadCheck();

        if (fromCloudHead) {
            Intent intent = new Intent();
            intent.setClass(LogoutActivity.this, MiuiJumpUtil.getHomeActivityClass());
            // CLEAR_TOP finishes any activities above an existing home instance in the task, so
            // that instance comes to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Finishes in both cases, so without fromCloudHead the user returns to whatever page
        // opened this one.
        finish();
    }

    public void dismissDialog() {
        if (dialog != null) {
            // The reference is cleared only after a real dismiss; if the page is finishing or the
            // dialog is hidden, the reference stays and onDestroy handles it.
            if (!isFinishing() && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    protected void onResume() {
        super.onResume();
        BindInfo bindInfo = BindInfo.getInstance();
        // Refreshed on each resume so a binding changed on another page shows here; when nothing
        // is bound, the label is emptied.
        if (bindInfo.isBound()) {
            // 获取绑定账号
            bindPhoneText.setText(bindInfo.getBindKey());
        } else {
            bindPhoneText.setText("");
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks DialogManager to close dialogs registered under this class, the key both builders
		// here were given, then also closes the wait dialog directly.
		DialogManager.dismissAll(LogoutActivity.class);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
