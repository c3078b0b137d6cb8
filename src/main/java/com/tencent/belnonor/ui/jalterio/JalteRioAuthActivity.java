/*
 * Shows an authorization screen whose button starts a WeChat authorization through
 * AccountLoginManager. While the request runs, a cancelable loading dialog is on screen, and each
 * login callback moves to the UI thread to close it. On success the openid is saved, and the two
 * returned tokens are passed to JalteRioMainActivity before this screen finishes. initData
 * registers the app with the WeChat API and listens for background-service messages of type 8213
 * so an update prompt can appear. When the launching intent carries the old-user auth action,
 * extra startup work runs, and leaving the screen opens the home activity instead of only
 * finishing.
 */
package com.tencent.belnonor.ui.jalterio;

import app.ui.util.UpdateHelper;
import app.ui.util.MiuiJumpUtil;

import account.login.AccountLoginManager;
import account.login.WechatLoginCallback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import app.AppContext;
import app.jalterio.JalteRioAccount;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.R;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.belnonor.sdk.adaptive.core.DaoManager;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

/**
 * 微卡授权页面
 *
 */
public class JalteRioAuthActivity extends PimBaseActivity {
    /**
     * Tag for the FileLog entries written by the lifecycle callbacks and the login flow.
     */
    private static final String TAG = JalteRioAuthActivity.class.getSimpleName();

    /**
     * WeChat API handle, created in initData and registered with the same app id.
     */
    private IWXAPI wxApi;

    /**
     * Created lazily by startLogin and reused on later clicks; the loading dialog's cancel
     * listener calls cancel on it, and that dialog is only shown from startLogin after this field
     * is set.
     */
    private AccountLoginManager loginHelper;

    /**
     * Most recent loading dialog; showLoadingDialog will not build a second one while this one is
     * showing.
     */
    private Dialog loadingDialog;

    /**
     * Registered for type 8213 in initData. Only messages whose arg1 is 1001 are handled, and for
     * those obj must be a SoftUpdateGalroDor. All other arg1 values are ignored.
     */
    private final MessageListener messageHandler = new MessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (msg.arg1 == 1001) {
                new UpdateHelper().showUpdate(JalteRioAuthActivity.this, (SoftUpdateGalroDor) msg.obj);
            }
        }
    };

    @Override
    protected void initData() {

        wxApi = WXAPIFactory.createWXAPI(this, WeChatAppIds.getAppId());

        // A failure in registerApp is caught and printed, so the listener registration and layout
        // setup below still run.
        try {
            wxApi.registerApp(WeChatAppIds.getAppId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registers the listener before any layout is set, so an update message can arrive while
        // the screen is still being built.
        BackgroundServiceClient.getInstance().addListenerForType(messageHandler, 8213);

        // 初始化UI
        setContentView(R.layout.layout_lanvevan_authorize);
        // 设置顶部标题栏
        AndroidLTopbar androidLTopBar_pr = (AndroidLTopbar) findViewById(R.id.layout_lanvevan_authorize_topbar);
        androidLTopBar_pr.setTitleText(R.string.wx_card);
        // The back arrow shares mClickListener, so its clicks go through the same onClick routing
        // as the authorize button.
        androidLTopBar_pr.setLeftImageView(true, mClickListener, R.drawable.pimui_back_def_white);
        // 设置按钮事件
        findViewById(R.id.cardass_button).setOnClickListener(mClickListener);
    }

    @Override
    protected void onUIInitFinished() {
        // Runs only for intents with the old-user auth action: it calls updateManualV32, obtains
        // the DaoManager singleton, and on non-MIUI devices starts the background contact
        // permission check.
        if (isOldUserAuthIntent()) {
            BackgroundServiceClient.getInstance().updateManualV32();
            DaoManager.getInstance();

            if (!MiuiJumpUtil.isMiuiVersion()) {
                ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(null, false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FileLog.logInfo(TAG, "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FileLog.logInfo(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.logInfo(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileLog.logInfo(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLog.logInfo(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileLog.logInfo(TAG, "onDestroy");

        BackgroundServiceClient.getInstance().addListener(messageHandler);

        // Dismisses the dialogs registered under this activity class, so neither the loading
        // dialog nor the login-first prompt stays attached after the window is gone.
        DialogManager.dismissAll(JalteRioAuthActivity.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLog.logInfo(TAG, "onNewIntent");
    }

    /**
     * 点击事件listener
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The authorize button reports counter 30426 and then starts login; every click calls
            // startWechatAuth again, even though a dialog already on screen is not duplicated.
            if (id == R.id.cardass_button) {
                SoftUseUploadController.reportCount(30426, false);
                startLogin();
            } else if (id == R.id.left_edge_image_relative) {
                jumpToBackUriIfNeeded();
            }
        }
    };

    /**
     * 按键功能
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back runs the same routing as the top-bar arrow, and then still falls through to
            // super.onKeyDown, so the default back handling also runs.
            case KeyEvent.KEYCODE_BACK:
                jumpToBackUriIfNeeded();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void jumpToBackUriIfNeeded() {
        // Example: launched with ACTION_OLD_USER_AUTH_REQ, the home activity starts with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing home instance, and
        // then this screen finishes; any other launch only finishes.
        if (isOldUserAuthIntent()) {
            Intent homeIntent = new Intent();
            homeIntent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(homeIntent);
            finish();
        } else {
            finish();
        }
    }

    private boolean isOldUserAuthIntent() {
        // True only for a non-null intent whose action equals the exact old-user string; a null
        // intent or a null action gives false.
        if (getIntent() != null) {
            String action = getIntent().getAction();
            if ((action != null) && action.equals("com.tencent.belnonor.ACTION_OLD_USER_AUTH_REQ")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 提示用户绑定通行证
     */
    private void showLoginFirstDialog() {
        DialogBuilder builder = new DialogBuilder(this, JalteRioAuthActivity.class);

        builder.setMessageRes(R.string.wx_login_first).setTitleRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog alert = builder.create(1);
        // create(1) may return null here, and the dialog is only shown when it exists and this
        // activity is not finishing.
        if (alert != null && !isFinishing()) {
            alert.show();
        }
    }

    private void startLogin() {
        if (loginHelper == null) {
            loginHelper = new AccountLoginManager();
        }

        // The dialog is shown before the auth starts so that cancelling it can abort the request
        // through loginHelper.
        showLoadingDialog(getString(R.string.quick_login_loading));

        // Each callback wraps its dialog and UI work in runOnUiThread, so the callbacks may arrive
        // on any thread.
        loginHelper.startWechatAuth(new WechatLoginCallback() {

            @Override
            public void onUserReject() {
                FileLog.logDebug(TAG, "onUserReject");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onUserCancel() {
                FileLog.logDebug(TAG, "onUserCancel");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onNotInstall() {
                // When WeChat is not installed, the loading dialog closes and the user sees the
                // login-first prompt instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        showLoginFirstDialog();
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                // 授权失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // The toast uses the application context, so it can still show after this
                        // activity has gone.
                        Toast.makeText(AppContext.context, getString(R.string.login_err_retry), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onAccountInfo(String access_token, String refresh_token, String expires, String expires_in, String openid,
                    final String accessionToken, final String refreshToken, String code, String scope, long refreshTime) {

                FileLog.logDebug(TAG, "onAuthSuccess");

                // Only openid is persisted, and this happens before the hop to the UI thread.
                // accessionToken and refreshToken are only passed on to JalteRioMainActivity.
                JalteRioAccount.saveOpenId(openid);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        dismissLoadingDialog();

                        // Runs after the dialog is dismissed, because jumpToWechatMain finishes
                        // this activity.
                        jumpToWechatMain(accessionToken, refreshToken);
                    }
                });
            }

            @Override
            public void onLoggedIn() {
                // This path only closes the dialog; it does not navigate.
                FileLog.logDebug(TAG, "onLoginSuccess");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        });
    }

    private void jumpToWechatMain(String accessionToken, String refreshToken) {
        FileLog.logInfo(TAG, "jumpToWechatMainActivity");
        Intent wechatIntent = new Intent(this, JalteRioMainActivity.class);
        wechatIntent.setAction("com.tencent.belnonor.ACTION_WECHAT_LOGIN");
        // Tokens travel as string extras under ACCESSION_TOKEN and REFRESH_TOKEN; finishing
        // afterwards keeps back navigation from returning to this page.
        wechatIntent.putExtra("ACCESSION_TOKEN", accessionToken);
        wechatIntent.putExtra("REFRESH_TOKEN", refreshToken);
        startActivity(wechatIntent);
        finish();
    }

    private void showLoadingDialog(String msg) {
        // A late call on a closing activity returns early, so no dialog is attached to a window
        // that is going away.
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        DialogBuilder builder = new DialogBuilder(this, this.getClass());
        // Cancelling the dialog, for example with back while loading, aborts the pending WeChat
        // auth.
        builder.setSecondaryMessage(msg).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginHelper.cancel();
            }
        });

        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {

        // Does nothing when no dialog was built or it is already hidden, so several callbacks may
        // call it in turn.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
