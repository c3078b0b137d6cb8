/*
 * Asks the user for the address-book (PIM) password in a dialog-styled page and verifies it away
 * from the UI thread. Submitting shows a progress dialog, locks the input and runs PwdVerifyTask
 * on the background executor. The task first checks the password with AccountValidator, then
 * fetches a guid asynchronously and calls verifyPimPwd with the account, password and guid. Result
 * 0 sets RESULT_OK, carrying back an updated SyncTask when one came in the extras, and closes the
 * page. Any other result, or a failed local check, sends message 1 to the handler, which unlocks
 * input and shows a retry toast. The static isOn flag is set once the views are built and cleared
 * by closeWithResult.
 */
package com.tencent.belnonor.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import account.AccountApiProvider;
import account.AccountValidator;
import account.login2.UserIdentityProcessor;
import executor.BackgroundExecutor;
import app.device.ConfigFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.ui.util.BrowserUtil;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.LoginMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ILoginMgr;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.newsync.syncmain.syncjumptask.SyncTask;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 弹出对话框进行pim密码验证的Activity
 */
public class PimPwdDialogActivity extends PimBaseActivity {
    private static final String TAG = PimPwdDialogActivity.class.getSimpleName();

    /**
     * 标识当前是否正在显示PIM(通讯录)密码输入界面
     */
    public static boolean isOn = false;

    private Button okButton = null;
    private Button cancelButton = null;
    private Button forgetButton = null;

    private EditText pwdEdit = null;

    // 处理进度条的变量
    private Dialog dialog = null;

    // 用来打开openAccountAction的常量
    public static final String ACTION_OPEN_ACCOUNT = "com.tencent.belnonor.action_open_account";
    public static final String CATEGORY_OPEN_ACCOUNT = "com.tencent.belnonor.category_open_account";

    /**
     * Empty override, so whatever the base class does here is replaced by nothing for this page.
     */
    @Override
    protected final void applyStatusBarColor() {
    }

    @Override
    final protected void onUIInitFinished() {
        FileLog.logInfo(TAG, "onUIInitFinished");
    }

    @Override
    final protected void initData() {
        setContentView(R.layout.login_qqpimpwd_dialog);

        okButton = (Button) findViewById(R.id.Button_pimpwd_OK);
        cancelButton = (Button) findViewById(R.id.Button_pimpwd_Cancel);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        pwdEdit = (EditText) findViewById(R.id.EditText_BelnoNorPWD);
        forgetButton = (Button) findViewById(R.id.pimpwd_forgetpwd);
        // fromHtml lets the string resource carry markup, which is rendered as button text.
        forgetButton.setText(Html.fromHtml(getString(R.string.str_forget_mobilepwd)));
        forgetButton.setOnClickListener(clickListener);

        // 设置初始焦点
        pwdEdit.requestFocus();
        // The keyboard is opened 200 ms later rather than at once, after focus was requested
        // above.
        KeyboardUtil.showSoftInputDelayed(this, pwdEdit, 200);

        // Set only after the layout and listeners are in place.
        isOn = true;
    }

    /**
     * Ends the usage recording, hides the keyboard, then after 100 ms sets RESULT_CANCELED and
     * closes; despite the name it always closes the page.
     */
    private void jumpToBackUriIfNeeded() {
        UseStateTracker.getInstance().finishRecording();
        KeyboardUtil.hideSoftInputInWindow(this, getWindow());
        // 收起键盘后稍作延迟再关闭页面
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_CANCELED);
                closeWithResult();
            }
        }, 100);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Button_pimpwd_OK:
                    submitPwd();
                    break;
                case R.id.Button_pimpwd_Cancel:
                    jumpToBackUriIfNeeded();
                    break;
                case R.id.pimpwd_forgetpwd:
                    openAccountPage();
                    break;
                default:
            }
        }

        private void openAccountPage() {
            BrowserUtil.openUrl(ConfigFacade.getPasswordUrl(), PimPwdDialogActivity.this, ACTION_OPEN_ACCOUNT, CATEGORY_OPEN_ACCOUNT);
        }

        // The progress dialog is shown first and every branch below must either dismiss it or
        // leave it to the verification result. With no account the page cancels and closes; with
        // empty text it warns and reselects the field; otherwise it verifies.
        private void submitPwd() {
            showProgressDialog(getString(R.string.address_book_password));
            if (AccountApiProvider.getAccount().getAccount() == null) {
                dismissProgressDialog();
                FileLog.logError(TAG, "verifyPwd(): account == null");
                setResult(RESULT_CANCELED);
                closeWithResult();
            } else {
                KeyboardUtil.hideSoftInputInWindow(PimPwdDialogActivity.this, PimPwdDialogActivity.this.getWindow());
                String pwd = pwdEdit.getText().toString();
                if (pwd == null || "".equals(pwd)) {
                    dismissProgressDialog();
                    ToastUtil.showToast(getString(R.string.str_warmtip_pwdInvalidate), Toast.LENGTH_LONG);
                    pwdEdit.requestFocus();
                    pwdEdit.selectAll();
                } else {
                    // Disabling both stops a second submit while the task runs; handler message 1
                    // re-enables them on failure.
                    pwdEdit.setEnabled(false);
                    okButton.setEnabled(false);
                    verifyPwd2(pwd);
                }
            }
        }
    };

    private void verifyPwd2(String pwd) {
        // The task runs on the background executor, so neither the local check nor the network
        // call blocks the UI thread.
        BackgroundExecutor.getInstance().execute(new PwdVerifyTask(pwd));
    }

    private final class PwdVerifyTask implements Runnable {
        /**
         * Not final because the result callback clears it once the verification has finished.
         */
        private String pwd = null;

        PwdVerifyTask(String x) {
            this.pwd = x;
        }

        @Override
        public void run() {
            boolean ret = AccountValidator.isValidAccount(pwd);
            // A password rejected locally goes straight to the retry path without any network
            // call.
            if (!ret) {
                handler.sendEmptyMessage(1);
                return;
            }
            // Verification starts only inside this callback, once a guid is available.
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

                @Override
                public void onGuid(String guid) {
                    FileLog.logInfo(TAG, "PimPwdVerifyThread guid = " + guid);
                    LoginMgrFactory.getLoginMgr(PimPwdDialogActivity.this, 10).verifyPimPwd(AccountApiProvider.getAccount().getAccount(), pwd, guid, new ILoginMgr.ICheckPimListerer() {
                        @Override
                        public void result(int resultId) {
                            handleResult(resultId);
                            // Drops the task's reference to the password after the result has been
                            // handled.
                            pwd = null;
                        }
                    });
                }

                private void handleResult(int resultId) {
                    dismissProgressDialog();
                    switch (resultId) {
                        // 0 is the success code; everything else goes to the retry path.
                        case 0:
                            UseStateTracker.getInstance().stopRecording();
                            // When the launching extras hold a SyncTask under
                            // "EXTRA_SERIALIZABLE", its state is set to 1 and all extras are
                            // returned with RESULT_OK. If extras exist but hold no task, no result
                            // is set in this branch.
                            Bundle extras = getIntent().getExtras();
                            if (extras != null) {
                                try {
                                    SyncTask syncTask = (SyncTask) extras
                                            .getParcelable("EXTRA_SERIALIZABLE");
                                    if (syncTask != null) {
                                        syncTask.setState(1);
                                        extras.putParcelable("EXTRA_SERIALIZABLE",
                                                syncTask);
                                        Intent data = new Intent();
                                        data.putExtras(extras);
                                        setResult(RESULT_OK, data);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    setResult(RESULT_OK);
                                }
                            } else {
                                setResult(RESULT_OK);
                            }

                            // After success the PIM check flag is cleared and a usage count is
                            // reported before the page closes.
                            UserIdentityProcessor.getInstance().setCheckPim(false);
                            SoftUseUploadController.reportCount(30094, false);
                            closeWithResult();
                            break;
                        // 1004 is handled exactly like the default case: the code is recorded and
                        // input is unlocked for a retry.
                        case 1004:
                            UseStateTracker.getInstance().recordWithCode(resultId);
                            handler.sendEmptyMessage(1);
                            break;
                        default:
                            UseStateTracker.getInstance().recordWithCode(resultId);
                            handler.sendEmptyMessage(1);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Created during construction, so it runs on the looper of the thread that builds the
     * activity.
     */
    private final Handler handler = new ActivityHandler(this);

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity reachable.
     */
    private static final class ActivityHandler extends Handler {
        private WeakReference<PimPwdDialogActivity> activityRef;

        ActivityHandler(PimPwdDialogActivity activity) {
            this.activityRef = new WeakReference<PimPwdDialogActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message paramMessage) {
            PimPwdDialogActivity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped.
            if (activity == null) {
                return;
            }
            switch (paramMessage.what) {
                // Failure path: dismisses progress, shows the retry toast and restores the field
                // with its text selected for retyping.
                case 1:
                    activity.dismissProgressDialog();
                    ToastUtil.showToast(activity.getResources()
                            .getString(R.string.str_qqpimpwd_failed_retry), Toast.LENGTH_LONG);

                    activity.okButton.setEnabled(true);
                    activity.pwdEdit.setEnabled(true);
                    // 设置初始焦点
                    activity.pwdEdit.requestFocus();
                    activity.pwdEdit.selectAll();
                    KeyboardUtil.showSoftInputDelayed(activity, activity.pwdEdit, 200);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Back closes without calling setResult itself, so the caller gets whatever result was set
     * earlier, or RESULT_CANCELED by default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeWithResult();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Clears isOn before finishing; the result must be set by the caller beforehand.
     */
    private void closeWithResult() {
        isOn = false;
        finish();
    }

    /**
     * Returns early when the page is finishing or a dialog is already showing, so repeated calls
     * never stack dialogs.
     */
    private void showProgressDialog(String prompt) {
        if (isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, PimPwdDialogActivity.class);
        dialogBuilder.setSecondaryMessage(prompt).setCancelable(false);
        dialog = dialogBuilder.create(3);
        dialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is hidden, so the failure paths may call it freely.
     */
    private void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses every dialog that DialogManager holds under this class, matching the class
        // passed to the builder in showProgressDialog.
        DialogManager.dismissAll(PimPwdDialogActivity.class);
    }

}
