/*
 * Re-authorizes the signed-in account through AccountLoginManager before a security action and
 * reports the outcome to the calling activity. initData reads SECURITY_ACTION, creates authFlow
 * and the handler, builds the top bar and auth button, and shows the avatar from its cached file
 * or downloads it. Tapping auth shows a loading dialog and calls startWechatAuth; callbacks hand
 * UI work to runOnUiThread, and a success counts only when the returned name matches the stored
 * account. handleAction then either runs an unbind request in the background for action 1, with
 * its result routed through WechatAuthHandler, or lets authFlow supply the final result.
 */
package com.tencent.belnonor.ui.securtauthorization;

import account.login.AccountLoginManager;
import account.login.WechatLoginCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.apps.comment.view.CircleImageView;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.report2.SoftUseUploadController;

import executor.BackgroundExecutor;

import app.AppContext;
import app.callback3.ConnectionCallback;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.security.SecurityProtectModel;
import app.security.SecurityProtectModel.ResultCallback;

import account.AccountApiProvider;
import account.AccountInfo2;

import accountsecurity.AccountSecurityService;
import accountsecurity.AccountSecurityService.SecurityOperationListener;
import accountsecurity.BindInfoStore;
import accountsecurity.SoftwareApiClient;

import cloud.quavavex.GalroDorItem;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class WechatAuthActivity extends PimBaseActivity {

    private final static String TAG = "WechatAuthActivity";

    /**
     * Assigned in initData before loadAvatar can run, since the download thread posts its
     * completion through it; also receives the unbind outcome.
     */
    private WechatAuthHandler handler;

    /**
     * -1 when the intent carries no extras; 1 triggers an unbind after authorization, 2 enables
     * result reporting, and 0 keeps the page open until authFlow answers.
     */
    private int action = -1;

    private CircleImageView headImage;

    /**
     * The one loading dialog; showLoading checks it so repeated taps do not stack dialogs.
     */
    private Dialog progressDialog;

    /**
     * Created once in initData; after a matching authorization it gets onStatus(100) and then an
     * onResult callback that decides the returned result.
     */
    private ConnectionCallback authFlow = null;

    /**
     * Created on the first tap and reused for later attempts.
     */
    private AccountLoginManager authApi;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                action = bundle.getInt("SECURITY_ACTION", -1);
            }
        }
        if (authFlow == null) {
            authFlow = new SecurityProtectModel(this, handler);
        }
        setContentView(R.layout.wechat_auth);

        AndroidLTopbar mTopBar = (AndroidLTopbar) findViewById(R.id.wechat_auth_top_bar);
        mTopBar.setTitleText(R.string.login_wechat_auth_title);
        mTopBar.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);
        findViewById(R.id.auth).setOnClickListener(clickListener);
        headImage = (CircleImageView) findViewById(R.id.head_img);
        handler = new WechatAuthHandler(this);

        // The cached avatar is a file named after the account; when it is missing, getSecret() is
        // used as the download address.
        Bitmap b = BitmapUtils.loadBitmap(AppContext.context, AccountApiProvider.getAccount()
                .getAccount());
        if (b != null) {
            setAvatar(b);
        } else {
            loadAvatar(AccountApiProvider.getAccount().getSecret());
        }

    }

    private void jumpToBackUriIfNeeded() {
        if (authApi == null) {
            authApi = new AccountLoginManager();
        }
        // Every callback below except a matching onAccountInfo dismisses this dialog itself; on a
        // match it stays up until handleAction finishes or the unbind answers.
        showLoading(getString(R.string.quick_login_loading));
        authApi.startWechatAuth(new WechatLoginCallback() {

            // Reject and cancel only close the dialog, leaving the page open for another try.
            @Override
            public void onUserReject() {
                FileLog.logDebug(TAG, "onUserReject");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }

            @Override
            public void onUserCancel() {
                FileLog.logDebug(TAG, "onUserCancel");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }

            @Override
            public void onNotInstall() {
                FileLog.logDebug(TAG, "onNotInstallWechat");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoading();
                        showNotInstalledDialog();
                    }
                });
            }

            @Override
            public void onError(int code) {
                // The error code is not inspected; every failure shows the same retry toast.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoading();
                        Toast.makeText(AppContext.context, getString(R.string.login_err_retry),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onAccountInfo(final String url, final String name, final String id, final String token,
                    final String secret, final String avater, final String deviceId,
                    final String accessToken, final String refreshToken, final long expires) {
                FileLog.logDebug(TAG, "onAuthSuccess");
                // A null name or one differing from the stored account is treated as a mismatch
                // and ends with RESULT_CANCELED. handleAuthSuccess runs directly on the callback's
                // thread, not via runOnUiThread, so handleAction wraps its own UI steps.
                if (name != null && name.equals(AccountInfo2.getInstance().getAccount())) {
                    handleAuthSuccess();
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissLoading();
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onLoggedIn() {
                FileLog.logDebug(TAG, "onLoginSuccess");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }

        });
    }

    private void handleAuthSuccess() {
        // Reports first, then signals status 100 to authFlow before handleAction decides how the
        // page ends.
        reportAuthResult(true);
        authFlow.onStatus(100);
        handleAction();
    }

    private void handleAction() {
        if (action == 1) {
            // 授权成功后发起解绑请求
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // The request item carries the stored account number with flag 1; a GUID is
                    // fetched asynchronously first and passed to unbindAccount along with it.
                    final AccountSecurityService demoService = new SoftwareApiClient();
                    GalroDorItem cmdItem = new GalroDorItem();
                    cmdItem.param = BindInfoStore.getInstance().getAccountNumber();
                    cmdItem.flag = 1;
                    cmdItem.name = null;
                    cmdItem.value = "";
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

                        @Override
                        public void onGuid(String guid) {
                            demoService.unbindAccount(cmdItem, guid, new SecurityOperationListener() {

                                @Override
                                public void onResult(int pResult) {
                                    FileLog.logInfo(TAG, "handleIfNeedRequestBindInfor() unbind resp = "
                                            + pResult);
                                    // The loading dialog stays up until handleUnbindResult runs on
                                    // the UI thread through the handler.
                                    handleUnbindResponse(handler, pResult);
                                }
                            });
                        }
                    });
                }
            });
            // Returning here skips authFlow.onResult, so only the handler's unbind message ends
            // the page.
            return;
        }
        // Any nonzero action other than 1 finishes with RESULT_OK immediately; for action 0 the
        // page waits for authFlow below.
        if (action != 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissLoading();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
        
        // A successful result is returned as RESULT_OK and a failed one as RESULT_CANCELED.
        authFlow.onResult(new ResultCallback() {
            
            @Override
            public void onResult(final boolean success) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (success) {
                            setResult(Activity.RESULT_OK);
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                        }
                        dismissLoading();
                        finish();
                    }
                });
            }
        });
    }

    private void handleUnbindResponse(final Handler handler, int pResult) {
        // Zero means success: stored bind info is reset before the message is sent, so it is
        // cleared by the time the UI reacts; 36884 and 36879 are the codes WechatAuthHandler
        // matches.
        if (pResult != 0) {
            handler.sendEmptyMessage(36884);
        } else {
            BindInfoStore.getInstance().reset();
            handler.sendEmptyMessage(36879);
        }
    }

    /**
     * Only action 2 produces a report; the counter id chosen depends on success.
     */
    private void reportAuthResult(final boolean success) {
        if (action == 2) {
            if (success) {
                SoftUseUploadController.reportCount(30921, false);
            } else {
                SoftUseUploadController.reportCount(30922, false);
            }
        }
    }

    @Override
    protected void onUIInitFinished() {
    }

    private void showNotInstalledDialog() {
        DialogBuilder builder = new DialogBuilder(this, WechatAuthActivity.class);
        builder.setSecondaryMessageRes(R.string.wx_login_first).setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        Dialog dialog = builder.create(1);
        // Shown only if the builder produced a dialog and the page is still alive; its single
        // button just dismisses it.
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.auth:
                jumpToBackUriIfNeeded();
                break;
            case R.id.left_edge_image_relative:
                // Finishing without setResult hands the caller RESULT_CANCELED.
                finish();
                break;
            }
        }
    };

    private void loadAvatar(final String url) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // On success the bitmap is written as PNG (the quality argument does not affect
                // PNG) to the account-named internal file and message 0 is sent; failure sends 1,
                // which the handler ignores, leaving the placeholder image.
                Bitmap b = BitmapUtils.downloadBitmap(url);
                Message msg = handler.obtainMessage();

                if (b == null) {
                    msg.what = 1;
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    FileUtils.writeInternalFile(AppContext.context, AccountApiProvider.getAccount()
                            .getAccount(), baos.toByteArray());
                    msg.what = 0;
                }
                msg.sendToTarget();
            }
        });
    }

    private void setAvatar(Bitmap b) {
        // A null bitmap, such as from a failed reload, leaves the current image untouched.
        if (b == null) {
            return;
        }
        headImage.setImageBitmap(b);
    }

    /**
     * Static with a WeakReference so queued messages do not keep a destroyed activity reachable;
     * messages arriving after it is collected are dropped.
     */
    private static class WechatAuthHandler extends Handler {

        private final WeakReference<WechatAuthActivity> activityRef;

        public WechatAuthHandler(WechatAuthActivity activity) {
            activityRef = new WeakReference<WechatAuthActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WechatAuthActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            case 36884:
                activity.handleUnbindResult(false);
                break;
            case 36879:
                activity.handleUnbindResult(true);
                break;
            case 0:
                // Reloads from the file loadAvatar just wrote rather than carrying the bitmap in
                // the message.
                Bitmap b = BitmapUtils.loadBitmap(AppContext.context, AccountApiProvider
                        .getAccount().getAccount());
                activity.setAvatar(b);
                break;
            default:
                break;
            }
        }
    }

    private void showLoading(String text){
        if (isFinishing()) {
            return;
        }
        // Skipped while finishing or while a dialog is already up; the new one is not cancelable,
        // so back cannot close it mid-request.
        if (progressDialog != null&&progressDialog.isShowing()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(this, getClass());
        builder.setSecondaryMessage(text).setCancelable(false);
        progressDialog = builder.create(3);
        progressDialog.show();
    }
    
    private void dismissLoading(){
        // Does nothing when no dialog exists or it is already hidden, so callbacks may call it
        // freely.
        if (progressDialog != null&&progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void handleUnbindResult(boolean success) {
        dismissLoading();
        FileLog.logInfo(TAG, "handleUnbindResult," + success);
        // Success reports, sets RESULT_OK and finishes; failure reports and shows a toast but
        // keeps the page open for another attempt.
        if (success) {
            SoftUseUploadController.reportCount(30917, false);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            SoftUseUploadController.reportCount(30918, false);
            ToastUtil.showToastByResId(R.string.str_security_unbind_fail,
                    Toast.LENGTH_LONG);
        }
    }
}
