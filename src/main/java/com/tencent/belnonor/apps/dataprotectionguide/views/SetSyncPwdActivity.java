/*
 * Screen for setting or removing the sync password. On entry it shows a waiting dialog and asks
 * MeltaBexManager for the sync state. Every MeltaBexManager callback only posts a message code to
 * messageHandler, which runs on the main thread and closes the dialog. It then shows the cancel
 * layout or the set layout, finishes, or sends the user to log in when the login key has expired.
 * Setting needs two matching, non-blank entries and ends by returning SET_PWD_RESULT true.
 * Cancelling sends the entered password to MeltaBexManager.cancelSync.
 */
package com.tencent.belnonor.apps.dataprotectionguide.views;

import app.ui.util.BrowserUtil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import login.LoginHelper;
import app.device.ConfigFacade;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.dataprotectionguide.SetSyncPwdLauncher;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.report2.SoftUseUploadController;
import meltabex.MeltaBexManager;

import java.lang.ref.WeakReference;

public class SetSyncPwdActivity extends PimBaseActivity {

    public static final String TAG = "SetSyncPwdActivity";
    /**
     * Extra key in the result intent; handleSetPwdSuccess puts true under it.
     */
    public final static String SET_PWD_RESULT = "set_pwd_result";
    /**
     * Message codes for messageHandler; each must stay distinct, because SyncPwdHandler dispatches
     * on all of them in one switch.
     */
    public static final int MSG_SET_SYNC_PWD_SUCC = 0;
    public static final int MSG_SET_SYNC_PWD_LOGIN_KEY_EXPIRED = 1;
    public static final int MSG_SET_SYNC_PWD_FAILED = 2;
    public static final int MSG_QUERY_RESULT_NEEDED = 3;
    public static final int MSG_QUERY_RESULT_NOT_NEEDED = 4;
    public static final int MSG_QUERY_FAILED = 5;
    public static final int MSG_CLEAR_PWD_SUCC = 6;
    public static final int MSG_CLEAR_PWD_FAILED = 7;
    public static final int MSG_CLEAR_PWD_LOGINKEY_EXPIRED = 8;
    public static final int MSG_QUERY_LOGIN_KEY_EXPIRED = 9;

    /**
     * The views of the set and cancel layouts are looked up only in showPwdLayout, and only for
     * the layout being shown, so the other layout's fields stay null.
     */
    private EditText pwdEditText1;
    private EditText pwdEditText2;
    private Button setPwdSubmitButton;
    private View clearPwd1Button;
    private View clearPwd2Button;
    private View clearPwd3Button;
    private EditText cancelPwdEditText;
    private Button cancelPwdSubmitButton;
    private TextView forgetPwdTextView;
    private Dialog waitingDialog;

    /**
     * Uses the main looper, so MeltaBexManager callbacks are handled on the UI thread whichever
     * thread they arrive on.
     */
    private SyncPwdHandler messageHandler = new SyncPwdHandler(this, Looper.getMainLooper());

    @Override
    protected void initData() {
        setContentView(R.layout.activity_set_sync_pwd);

        // The dialog is shown before the query so the screen waits behind it; SyncPwdHandler
        // closes it when any message arrives.
        showWaitingDialog();

        querySyncPwd();

        // Needs the content view set above, because it looks up views by id.
        initTopbar();
    }

    private void showWaitingDialog() {
        FileLog.logInfo(TAG, "showWaitingDialog");
        // The dialog is built once and reused by later calls. Cancelling it, for example with
        // back, finishes the activity; touches outside it don't cancel it.
        if (this.waitingDialog == null) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
            builder.setSecondaryMessageRes(R.string.syncinit_loading).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            waitingDialog = builder.create(3);
            this.waitingDialog.setCanceledOnTouchOutside(false);
        }
        waitingDialog.show();
    }

    private void dismissWaitingDialog() {
        FileLog.logInfo(TAG, "dismissWaitingDialog");
        // Does nothing when the dialog was never built or is already hidden, so every message can
        // call it.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    private void querySyncPwd() {
        FileLog.logInfo(TAG, "querySyncPwd");
        // onSyncResult(true) leads to the cancel layout and false leads to the set layout;
        // onSynced is handled as a failed query and onNotSynced as an expired login key.
        MeltaBexManager.querySyncState(new MeltaBexManager.SyncStateCallback() {
            @Override
            public void onSyncResult(boolean isSynced) {
                FileLog.logInfo(TAG, "query succ!result=" + isSynced);
                if (isSynced) {
                    messageHandler.sendEmptyMessage(MSG_QUERY_RESULT_NEEDED);
                } else {
                    messageHandler.sendEmptyMessage(MSG_QUERY_RESULT_NOT_NEEDED);
                }
            }

            @Override
            public void onSynced() {
                FileLog.logInfo(TAG, "query failed!");
                messageHandler.sendEmptyMessage(MSG_QUERY_FAILED);
            }

            @Override
            public void onNotSynced() {
                FileLog.logInfo(TAG, "query loginkey expired");
                messageHandler.sendEmptyMessage(MSG_QUERY_LOGIN_KEY_EXPIRED);
            }
        });
    }

    private void initTopbar() {
        AndroidLTopbar topbar =  (AndroidLTopbar)findViewById(R.id.set_sync_pwd_topbar);
        topbar.setTitleText(R.string.set_sync_pwd_title);
        // The back arrow goes through clickListener and closes the screen.
        topbar.setLeftImageView(true,clickListener, R.drawable.pimui_back_def_white);
    }

    @Override
    protected void onUIInitFinished() {
    }

    private void closeActivity() {
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button is wired only when its layout is shown, so only cases for views of the
            // visible layout can fire.
            switch (v.getId()) {
                case R.id.left_edge_image_relative:
                    closeActivity();
                    break;
                case R.id.set_sync_pwd_submit_btn:
                    submitSetPwd();
                    break;
                // Each clear button empties its field and returns focus to it, which keeps the
                // button visible through focusChangeListener.
                case R.id.clear_pwd_1:
                    FileLog.logInfo(TAG, "clear_pwd_1");
                    pwdEditText1.setText("");
                    pwdEditText1.requestFocus();
                    break;
                case R.id.clear_pwd_2:
                    FileLog.logInfo(TAG, "clear_pwd_2");
                    pwdEditText2.setText("");
                    pwdEditText2.requestFocus();
                    break;
                case R.id.clear_pwd_3:
                    FileLog.logInfo(TAG, "clear_pwd_3");
                    cancelPwdEditText.setText("");
                    cancelPwdEditText.requestFocus();
                    break;
                case R.id.cancel_sync_pwd_submit_btn:
                    submitCancelPwd();
                    break;
                case R.id.forget_sync_pwd_tv:
                    // Opens the password page from ConfigFacade in a browser with the given action
                    // and category strings.
                    BrowserUtil.openUrl(ConfigFacade.getPasswordUrl(), SetSyncPwdActivity.this,
                            "com.tencent.belnonor.action_open_account","com.tencent.belnonor.category_open_account");
                    break;
            }
        }
    };

    private void submitSetPwd() {
        // Only the first field's text is sent, because validation has already made both fields
        // equal; the dialog stays up until setPwdCallback's message is handled.
        if (validateSetPwdInput()) {
            String pwd = pwdEditText1.getText().toString();
            showWaitingDialog();
            MeltaBexManager.verifyPassword(pwd, setPwdCallback);
        }
    }

    /**
     * Each outcome becomes one message: success finishes with a result, expiry starts login, and
     * failure shows a toast and leaves the form open.
     */
    private MeltaBexManager.VerifyCallback setPwdCallback = new MeltaBexManager.VerifyCallback() {

        @Override
        public void onVerified() {
            FileLog.logInfo(TAG, "set pwd successful");
            Message message = messageHandler.obtainMessage(MSG_SET_SYNC_PWD_SUCC);
            messageHandler.sendMessage(message);
        }

        @Override
        public void onExpired() {
            messageHandler.sendEmptyMessage(MSG_SET_SYNC_PWD_LOGIN_KEY_EXPIRED);
        }

        @Override
        public void onVerifyFailed() {
            messageHandler.sendEmptyMessage(MSG_SET_SYNC_PWD_FAILED);
        }
    };

    /**
     * A clear button is shown only while its own field has focus.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.set_sync_pwd_edit_text_1:
                    if (hasFocus) {
                        clearPwd1Button.setVisibility(View.VISIBLE);
                    } else {
                        clearPwd1Button.setVisibility(View.GONE);
                    }
                    break;

                case R.id.set_sync_pwd_edit_text_2:
                    if (hasFocus) {
                        clearPwd2Button.setVisibility(View.VISIBLE);
                    } else {
                        clearPwd2Button.setVisibility(View.GONE);
                    }
                    break;

                case R.id.cancel_sync_pwd_edit_text:
                    if (hasFocus) {
                        clearPwd3Button.setVisibility(View.VISIBLE);
                    } else {
                        clearPwd3Button.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private void submitCancelPwd() {
        FileLog.logInfo(TAG, "handleCancelPwd");
        if (validateCancelPwdInput()) {
            String pwd = cancelPwdEditText.getText().toString();
            showWaitingDialog();
            // Success reports a count, shows a toast and finishes; a wrong password shows a toast
            // and keeps the screen; an expired login key starts login.
            MeltaBexManager.cancelSync(pwd, new MeltaBexManager.CancelSyncCallback() {

                @Override
                public void onCancelSuccess() {
                    FileLog.logInfo(TAG, "cancel pwd succ");
                    messageHandler.sendEmptyMessage(MSG_CLEAR_PWD_SUCC);
                }

                @Override
                public void onCancelFailure() {
                    FileLog.logInfo(TAG, "cancel pwd failed!!");
                    messageHandler.sendEmptyMessage(MSG_CLEAR_PWD_FAILED);
                }

                @Override
                public void onCancelError() {
                    FileLog.logInfo(TAG, "cancel pwd loginkey expired");
                    messageHandler.sendEmptyMessage(MSG_CLEAR_PWD_LOGINKEY_EXPIRED);
                }
            });
        }
    }

    /**
     * The blank checks come first and return false with no message; only a mismatch shows a toast,
     * for example "abc" against "abd".
     */
    private boolean validateSetPwdInput() {
        String inputPwd1 = pwdEditText1.getText().toString();
        String inputPwd2 = pwdEditText2.getText().toString();
        if (StringUtil.isBlank(inputPwd1)
                || StringUtil.isBlank(inputPwd2)) {
            return false;
        }
        if (!inputPwd1.equals(inputPwd2)) {
            ToastUtil.showToastByResId(R.string.set_sync_pwd_toast_different_input,Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Rejects a blank entry without showing any message.
     */
    private boolean validateCancelPwdInput() {
        String inputPwd = cancelPwdEditText.getText().toString();
        if (StringUtil.isBlank(inputPwd)) {
            return false;
        }

        return true;
    }

    /**
     * The result intent carries SET_PWD_RESULT true under code 20634 for whichever activity
     * started this one for a result.
     */
    private void handleSetPwdSuccess() {
        FileLog.logInfo(TAG, "handleSetSyncPwdSucc");
        ToastUtil.showToastByResId(R.string.set_sync_pwd_toast_successful,Toast.LENGTH_SHORT);
        Intent intent = new Intent();
        intent.putExtra(SET_PWD_RESULT, true);
        setResult(20634, intent);
        finish();
    }

    /**
     * Cancel mode shows the remove-password form with its forget-password link; otherwise it shows
     * the two-field set form. Each call wires only the chosen form's views and also closes the
     * waiting dialog.
     */
    private void showPwdLayout(boolean isCancel) {
        dismissWaitingDialog();
        if (isCancel) {
            findViewById(R.id.cancel_sync_pwd_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.set_sync_pwd_layout).setVisibility(View.GONE);
            cancelPwdEditText = (EditText) findViewById(R.id.cancel_sync_pwd_edit_text);
            cancelPwdEditText.setOnFocusChangeListener(focusChangeListener);
            cancelPwdSubmitButton = (Button) findViewById(R.id.cancel_sync_pwd_submit_btn);
            cancelPwdSubmitButton.setOnClickListener(clickListener);
            forgetPwdTextView = (TextView) findViewById(R.id.forget_sync_pwd_tv);
            forgetPwdTextView.setOnClickListener(clickListener);
            clearPwd3Button = findViewById(R.id.clear_pwd_3);
            clearPwd3Button.setOnClickListener(clickListener);
        } else {
            findViewById(R.id.cancel_sync_pwd_layout).setVisibility(View.GONE);
            findViewById(R.id.set_sync_pwd_layout).setVisibility(View.VISIBLE);
            pwdEditText1 = (EditText) findViewById(R.id.set_sync_pwd_edit_text_1);
            pwdEditText1.setOnFocusChangeListener(focusChangeListener);
            pwdEditText2 = (EditText) findViewById(R.id.set_sync_pwd_edit_text_2);
            pwdEditText2.setOnFocusChangeListener(focusChangeListener);
            setPwdSubmitButton = (Button) findViewById(R.id.set_sync_pwd_submit_btn);
            setPwdSubmitButton.setOnClickListener(clickListener);
            clearPwd1Button = findViewById(R.id.clear_pwd_1);
            clearPwd1Button.setOnClickListener(clickListener);
            clearPwd2Button = findViewById(R.id.clear_pwd_2);
            clearPwd2Button.setOnClickListener(clickListener);
        }
    }

    /**
     * Closes the screen after a toast when the state query fails.
     */
    private void onQueryFailed() {
        FileLog.logInfo(TAG, "onQueryFailed");
        ToastUtil.showToastByResId(R.string.query_pwd_try_later,Toast.LENGTH_SHORT);
        dismissWaitingDialog();
        finish();
    }

    /**
     * Reads the activity through a WeakReference and drops messages once it is null or finishing,
     * so late callbacks don't act on a closing screen.
     */
    private final class SyncPwdHandler extends Handler {
        WeakReference<SetSyncPwdActivity> activityRef;

        public SyncPwdHandler(SetSyncPwdActivity mActivity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetSyncPwdActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Every message ends a pending wait, so the dialog is closed before dispatch.
            activity.dismissWaitingDialog();

            switch (msg.what) {
                case MSG_SET_SYNC_PWD_SUCC:
                    // finish() only schedules the close, so the usage count below is still
                    // reported.
                    activity.handleSetPwdSuccess();
                    SoftUseUploadController.reportCount(32043, false);
                    break;
                // All three login-key expiries share one path to login.
                case MSG_SET_SYNC_PWD_LOGIN_KEY_EXPIRED:
                case MSG_CLEAR_PWD_LOGINKEY_EXPIRED:
                case MSG_QUERY_LOGIN_KEY_EXPIRED:
                    activity.showSetPwdGuide();
                    break;
                case MSG_SET_SYNC_PWD_FAILED:
                    // The set form stays open so the user can try again.
                    ToastUtil.showToastByResId(R.string.set_sync_pwd_toast_failed,Toast.LENGTH_SHORT);
                    break;
                case MSG_QUERY_RESULT_NEEDED:
                    activity.showPwdLayout(true);
                    break;
                case MSG_QUERY_RESULT_NOT_NEEDED:
                    activity.showPwdLayout(false);
                    break;
                case MSG_QUERY_FAILED:
                    activity.onQueryFailed();
                    break;
                case MSG_CLEAR_PWD_FAILED:
                    // A failed cancel leaves the form open for another try.
                    ToastUtil.showToastByResId(R.string.cancel_sync_pwd_wrong_pwd,Toast.LENGTH_SHORT);
                    break;
                case MSG_CLEAR_PWD_SUCC:
                    SoftUseUploadController.reportCount(32046, false);
                    ToastUtil.showToastByResId(R.string.cancel_sync_pwd_succ,Toast.LENGTH_SHORT);
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts login with SetSyncPwdLauncher as the callback; its run opens this screen afresh with
     * CLEAR_TOP and finishes the activity it is given.
     */
    private void showSetPwdGuide() {
        LoginHelper.getInstance().login(SetSyncPwdActivity.this, new SetSyncPwdLauncher());
    }
}
