/*
 * Asks the user to confirm the bound account's password before a security-protection operation,
 * then carries out that operation. initData reads an action code from the intent extras, creates a
 * SecurityProtectModel wired to messageHandler, and builds the form. The next button sends the
 * account and password to the model through onPair. The model and the background runnables report
 * back by posting message codes to messageHandler, which closes the progress dialog and then shows
 * an error dialog, opens the captcha dialog, or on success runs performNextAction to unbind,
 * request bind info or finish. errorMessage and pendingErrorCode are set before showDialog(1), so
 * onCreateDialog can build the dialog text and choose what its OK button does.
 */
package com.tencent.belnonor.ui.securtauthorization;

import app.ui.util.SettingsLauncher;
import app.ui.util.VisibleCharFilter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import network.NetworkChecker;
import executor.BackgroundExecutor;

import accountsecurity.AccountSecurityService;
import accountsecurity.BindInfoStore;
import accountsecurity.SoftwareApiClient;

import app.callback3.ConnectionCallback;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.security.SecurityProtectModel;

import cloud.quavavex.GalroDorItem;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.CaptchaDialog;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

public class IdentityVerifyActivity extends PimBaseActivity {
    /**
     * Action code from the "SECURITY_ACTION" extra. Values 0, 1 and 2 pick the usage-count codes
     * and the step after a successful check, and 1 also switches to the unbind texts. -1, or any
     * other value, gets the default texts and simply finishes with RESULT_OK after verification.
     */
    private int securityAction;
    private TextView tipsView = null;
    private EditText accountInput = null;
    private EditText pwdInput = null;
    private Button nextButton = null;
    private Context appContext = null;
    private Activity activity = null;
    /**
     * Text for dialogs 1 and 2, read inside onCreateDialog. It must be assigned before showDialog
     * is called.
     */
    private String errorMessage;
    /**
     * Chooses what the OK button of dialog 1 does. The value is read when the button is clicked,
     * so the code set by the most recent message is the one that applies.
     */
    private int pendingErrorCode;
    /**
     * Holds only the latest progress dialog. showProgressDialog overwrites this field and
     * dismissProgressDialog closes the dialog it refers to.
     */
    private Dialog progressDialog;
    /**
     * Stays null until the first captcha request. It is read by the background runnables and by
     * the 8222 handler, and each of them checks for null.
     */
    private CaptchaDialog captchaDialog;
    private ImageView accountCleanButton;
    private ImageView pwdCleanButton;
    /**
     * Verification model that posts its replies to messageHandler. It is created in initData and
     * replaced by a fresh instance when the captcha dialog is cancelled.
     */
    private ConnectionCallback verifyPresenter = null;

    public IdentityVerifyActivity() {
        // -1 means "no action" until initData reads the extra, so without the extra the default
        // texts and the plain-finish path apply.
        this.securityAction = -1;
    }

    protected void initData() {
        this.appContext = this;
        this.activity = this;
        final Intent intent = this.getIntent();
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.securityAction = bundle.getInt("SECURITY_ACTION", -1);
            }
        }
        // The field initializers have already run at this point, so messageHandler exists and can
        // be passed in. The model is created before the isFinishing check.
        if (this.verifyPresenter == null) {
            this.verifyPresenter = new SecurityProtectModel(this.appContext, this.messageHandler);
        }
        // Returns before setContentView. When the activity is already finishing, no layout is
        // inflated and every view field stays null.
        if (this.isFinishing()) {
            return;
        }
        this.setContentView(R.layout.layout_identity_verify);
        this.tipsView = (TextView) this.findViewById(R.id.textview_identity_verisf_tips);
        this.accountInput = (EditText) this.findViewById(R.id.EditText_identity_verify_Account);
        this.pwdInput = (EditText) this.findViewById(R.id.EditText__identity_verify_PWD);
        this.accountCleanButton = (ImageView) this.findViewById(R.id.identity_account_clean);
        this.pwdCleanButton = (ImageView) this.findViewById(R.id.identity_pwd_clean);
        // Only the password field has the watcher, so the next button depends on the password
        // alone. A typed or prefilled account does not affect it.
        this.pwdInput.addTextChangedListener(this.inputWatcher);
        this.nextButton = (Button) this.findViewById(R.id.btn_identity_verify_nextstep);
        // Starts disabled because the password is empty. inputWatcher enables it after the first
        // character is typed.
        this.nextButton.setEnabled(false);
        this.nextButton.setOnClickListener(this.clickListener);
        this.accountCleanButton.setOnClickListener(this.clickListener);
        this.pwdCleanButton.setOnClickListener(this.clickListener);
        // The password clear button is shown only while the password field has focus and is hidden
        // again when focus leaves.
        this.pwdInput.setOnFocusChangeListener((View.OnFocusChangeListener) new View.OnFocusChangeListener() {
            public void onFocusChange(final View view, final boolean b) {
                if (b) {
                    IdentityVerifyActivity.this.pwdCleanButton.setVisibility(View.VISIBLE);
                } else {
                    IdentityVerifyActivity.this.pwdCleanButton.setVisibility(View.GONE);
                }
            }
        });
        this.applyActionTexts(this.securityAction);
        // When the model has a session id, it is used as the account and the field can no longer
        // be focused by touch. When it returns null, the user types the account.
        final String sessionId = this.verifyPresenter.getSessionId();
        if (sessionId != null) {
            this.accountInput.setText((CharSequence) sessionId);
            this.accountInput.setFocusableInTouchMode(false);
        }
        this.pwdInput.requestFocus();
    }

    /**
     * Action 1 shows the unbind title and tips. Every other value, including -1, shows the
     * security-protect texts.
     */
    private void applyActionTexts(final int securityAction) {
        if (securityAction == 1) {
            this.setupTopBar(R.string.str_security_unbind_button);
            this.tipsView.setText(R.string.str_identity_verify_unbind_tips);
        } else {
            this.setupTopBar(R.string.setting_security_protect);
            this.tipsView.setText(R.string.str_identity_verify_tips);
        }
    }

    private void setupTopBar(final int titleText) {
        final AndroidLTopbar androidLTopbar = (AndroidLTopbar) this.findViewById(R.id.layout_identity_verify_top_bar);
        androidLTopbar.setTitleText(titleText);
        androidLTopbar.setStyle(4);
        // The top-bar back button finishes without setting a result, so the caller gets the
        // default cancelled result.
        androidLTopbar.setBackClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(final View view) {
                IdentityVerifyActivity.this.finish();
            }
        });
    }

    /**
     * Sends one usage count for actions 0, 2 and 1, each with its own code. Other values send
     * nothing.
     */
    protected void onUIInitFinished() {
        if (this.securityAction == 0) {
            SoftUseUploadController.reportCount(30975, false);
        } else if (this.securityAction == 2) {
            SoftUseUploadController.reportCount(30920, false);
        } else if (this.securityAction == 1) {
            SoftUseUploadController.reportCount(30979, false);
        }
    }

    /**
     * Starts password verification when the next button is clicked. It returns silently if the
     * password is empty, then records a usage count for the action. With no network it shows a
     * dialog that can open the settings screen and does not contact the model. Otherwise it shows
     * a progress dialog and calls onPair, and the outcome arrives later as a message.
     */
    private void jumpToBackUriIfNeeded() {
        if (this.pwdInput == null || this.pwdInput.length() <= 0) {
            return;
        }
        if (this.securityAction == 0) {
            SoftUseUploadController.reportCount(30986, false);
        } else if (this.securityAction == 2) {
            SoftUseUploadController.reportCount(30977, false);
        } else if (this.securityAction == 1) {
            SoftUseUploadController.reportCount(30980, false);
        }
        if (!NetworkChecker.isNetworkAvailable(this.appContext)) {
            final DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder((Context) this,
                    (Class) IdentityVerifyActivity.class);
            dialogBuilder.setMessageRes(R.string.dialog_net_access_err)
                            .setTitleRes(R.string.str_warmtip_title)
                            .setIconRes(17301543).setPositiveButtonRes(R.string.str_view_net_setting,
                    (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            SettingsLauncher.openSettings(IdentityVerifyActivity.this);
                        }
                    });
            // This dialog is built and shown directly instead of through showDialog, so
            // onCreateDialog never handles it.
            dialogBuilder.create(1).show();
        } else {
            this.showProgressDialog(this.getString(R.string.str_identity_verify));
            // The account text is the session id whenever initData prefilled it.
            this.verifyPresenter.onPair(this.accountInput.getText().toString(), this.pwdInput.getText().toString());
        }
    }

    /**
     * Called with true from message 36879 and with false from 36884. On success it returns
     * RESULT_OK (-1) and closes. On failure it shows a long toast and stays open so the user can
     * try again.
     */
    private void handleUnbindResult(final boolean b) {
        FileLog.logInfo("IdentityVerifyActivity", "handleUnbindResult," + b);
        if (b) {
            SoftUseUploadController.reportCount(30917, false);
            this.setResult(-1);
            this.finish();
        } else {
            SoftUseUploadController.reportCount(30918, false);
            ToastUtil.showToastByResId(R.string.str_security_unbind_fail, 1);
        }
    }

    /**
     * Records success or failure counts only for action 2. For every other action it does nothing.
     */
    private void reportUnbindStat(final boolean b) {
        if (this.securityAction == 2) {
            if (b) {
                SoftUseUploadController.reportCount(30921, false);
            } else {
                SoftUseUploadController.reportCount(30922, false);
            }
        }
    }

    /**
     * Sets pendingErrorCode to 8224, so the OK button of dialog 1 only closes the dialog. It does
     * not read the intent.
     */
    protected void readJumpFromIntent() {
        this.pendingErrorCode = 8224;
    }

    /**
     * Builds the managed dialogs: id 1 is an error with an OK button, id 2 is a network error with
     * a settings button, and any other id yields null. The handler calls removeDialog before each
     * showDialog. Without that, Activity would reuse the dialog it built first, along with that
     * dialog's old errorMessage.
     */
    protected Dialog onCreateDialog(final int n) {
        if (n == 1) {
            final DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder((Context) this,
                    (Class) IdentityVerifyActivity.class);
            dialogBuilder.setTitleRes(R.string.str_warmtip_title)
                            .setMessage(this.errorMessage).setIconRes(17301543).setPositiveButtonRes(R.string.str_OK,
                    (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            // For example, after a wrong-password message (8205) the OK button
                            // selects the whole password so the next keystrokes replace it. Codes
                            // not listed here, such as 8194, take no extra step.
                            switch (IdentityVerifyActivity.this.pendingErrorCode) {
                                case 8208:
                                    IdentityVerifyActivity.this.verifyPresenter.onReset();
                                    break;
                                case 8205:
                                    IdentityVerifyActivity.this.pwdInput.selectAll();
                                    IdentityVerifyActivity.this.pwdInput.requestFocusFromTouch();
                                    IdentityVerifyActivity.this.pwdInput.requestFocus();
                                    break;
                                case 8206:
                                    IdentityVerifyActivity.this.refreshCaptchaImage();
                                    break;
                                case 8224:
                                    return;
                            }
                        }
                    });
            return dialogBuilder.create(1);
        }
        if (n != 2) {
            return null;
        }
        final DialogManager.DialogBuilder dialogBuilder2 = new DialogManager.DialogBuilder((Context) this,
                (Class) IdentityVerifyActivity.class);
        dialogBuilder2.setMessage(this.errorMessage)
                        .setTitleRes(R.string.str_warmtip_title).setIconRes(17301543).setPositiveButtonRes(R.string.str_view_net_setting,
                (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        SettingsLauncher.openSettings(IdentityVerifyActivity.this);
                    }
                });
        return dialogBuilder2.create(1);
    }

    /**
     * The progress dialog can be cancelled. Cancelling it calls onReset on the current model,
     * while the activity itself stays open.
     */
    private void showProgressDialog(final String s) {
        final DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder((Context) this,
                (Class) IdentityVerifyActivity.class);
        dialogBuilder.setMessage(s)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(final DialogInterface dialogInterface) {
                        IdentityVerifyActivity.this.verifyPresenter.onReset();
                    }
                });
        (this.progressDialog = dialogBuilder.create(3)).show();
    }

    /**
     * Safe to call at any time: it does nothing if there is no dialog or the dialog is hidden.
     * handleMessage calls it for every message, so each reply closes the spinner.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Runs off the main thread. It reads the captcha bytes from the model and decodes them into a
     * Bitmap. A null payload, or bytes that BitmapFactory cannot decode, post 8223. A successful
     * decode posts 8222 with the bitmap in obj, and handleMessage then puts it into the captcha
     * dialog.
     */
    private void loadCaptchaImage() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                final Message obtainMessage = IdentityVerifyActivity.this.messageHandler.obtainMessage();
                final byte[] payload = IdentityVerifyActivity.this.verifyPresenter.getPayload();
                if (payload == null) {
                    if (IdentityVerifyActivity.this.captchaDialog != null
                            && IdentityVerifyActivity.this.captchaDialog.isShowing()) {
                        IdentityVerifyActivity.this.captchaDialog.dismiss();
                    }
                    obtainMessage.what = 8223;
                    IdentityVerifyActivity.this.messageHandler.sendMessage(obtainMessage);
                    return;
                }
                final Bitmap decodeByteArray;
                // decodeByteArray returns null when the bytes are not a decodable image. That case
                // is treated the same as a missing payload.
                if ((decodeByteArray = BitmapFactory.decodeByteArray(payload, 0, payload.length)) == null) {
                    if (IdentityVerifyActivity.this.captchaDialog != null
                            && IdentityVerifyActivity.this.captchaDialog.isShowing()) {
                        IdentityVerifyActivity.this.captchaDialog.dismiss();
                    }
                    obtainMessage.what = 8223;
                    IdentityVerifyActivity.this.messageHandler.sendMessage(obtainMessage);
                    return;
                }
                obtainMessage.what = 8222;
                obtainMessage.obj = decodeByteArray;
                IdentityVerifyActivity.this.messageHandler.sendMessage(obtainMessage);
            }
        });
    }

    /**
     * Checks in the background whether the model is ready. When it is not, the captcha dialog is
     * closed and 8223 is posted. When it is ready, this method posts nothing itself.
     */
    private void refreshCaptchaImage() {
        FileLog.logInfo("IdentityVerifyActivity", "getVCodeBitmap");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                final Message obtainMessage = IdentityVerifyActivity.this.messageHandler.obtainMessage();
                if (!IdentityVerifyActivity.this.verifyPresenter.isReady()) {
                    if (IdentityVerifyActivity.this.captchaDialog != null
                            && IdentityVerifyActivity.this.captchaDialog.isShowing()) {
                        IdentityVerifyActivity.this.captchaDialog.dismiss();
                    }
                    obtainMessage.what = 8223;
                    IdentityVerifyActivity.this.messageHandler.sendMessage(obtainMessage);
                }
            }
        });
    }

    /**
     * Opens the captcha dialog at most once at a time. It does nothing while the activity is
     * finishing or while a captcha dialog is already showing.
     */
    private void showCaptchaDialog() {
        if (this.isFinishing()) {
            return;
        }
        if (this.captchaDialog != null && this.captchaDialog.isShowing()) {
            return;
        }
        final DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder((Context) this,
                (Class) IdentityVerifyActivity.class);
        dialogBuilder.setTitleRes(R.string.str_vcode_tip3);
        // Cancel resets the current model and swaps in a new SecurityProtectModel bound to the
        // same handler. Later clicks on next then start from a fresh model.
        dialogBuilder.setNegativeButtonRes(R.string.str_CANCEL, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                IdentityVerifyActivity.this.verifyPresenter.onReset();
                IdentityVerifyActivity.this.verifyPresenter = new SecurityProtectModel(IdentityVerifyActivity.this.appContext, IdentityVerifyActivity.this.messageHandler);
            }
        });
        dialogBuilder.setPositiveButtonRes(R.string.str_OK, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                final String inputText = IdentityVerifyActivity.this.captchaDialog.getInputText();
                // An empty code is not sent. Focus goes back to the input box instead.
                if ("".equals(inputText)) {
                    IdentityVerifyActivity.this.captchaDialog.requestInputFocus();
                    return;
                }
                // Sends the typed code to the model, hides the dialog and the keyboard, and shows
                // progress until the model's reply message arrives.
                IdentityVerifyActivity.this.verifyPresenter.onMessage(inputText);
                IdentityVerifyActivity.this.captchaDialog.dismiss();
                KeyboardUtil.hideSoftInput(IdentityVerifyActivity.this.activity);
                IdentityVerifyActivity.this.showProgressDialog(IdentityVerifyActivity.this.getString(R.string.str_vcode_ing));
            }
        });
        this.captchaDialog = (CaptchaDialog) dialogBuilder.create(6);
        // The "next code" control clears the input, shows a loading image and asks for a new
        // captcha through refreshCaptchaImage.
        this.captchaDialog.setNextVcodeListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(final View view) {
                IdentityVerifyActivity.this.captchaDialog.clearInputText();
                IdentityVerifyActivity.this.captchaDialog.showLoadingImage();
                IdentityVerifyActivity.this.refreshCaptchaImage();
            }
        });
        this.captchaDialog.requestInputFocus();
        // Input passes VisibleCharFilter and is capped at 16 characters; pasting a 20-character
        // string, for example, keeps only the first 16.
        final InputFilter[] array = {new VisibleCharFilter(), new InputFilter.LengthFilter(16)};
        this.captchaDialog.setVcodeInputFilter(array);
        this.captchaDialog.show();
        KeyboardUtil.showSoftInput(this, this.captchaDialog.getWindow());
    }

    /**
     * Runs after a success message (8201 or 8203). Action 1 unbinds in the background, action 0
     * asks the model for bind info, and any other value finishes at once with RESULT_OK.
     */
    private void performNextAction() {
        if (this.securityAction == 1) {
            // Unbind: request the GUID first, then send the unbind command with it
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The request item carries the bound account number from BindInfoStore, flag
                    // 1, a null name and an empty value.
                    final AccountSecurityService accountSecurityService = new SoftwareApiClient();
                    final GalroDorItem galroDorItem = new GalroDorItem();
                    galroDorItem.param = BindInfoStore.getInstance().getAccountNumber();
                    galroDorItem.flag = 1;
                    galroDorItem.name = null;
                    galroDorItem.value = "";
                    // The GUID arrives asynchronously, and the unbind request is sent from inside
                    // its callback. The unbind result is then handed to handleUnbindResponse,
                    // which posts a message so the UI work happens in handleMessage.
                    SharkNetworkManager.getInstance().getGuidAsync((GuidCallback) new GuidCallback() {
                        public void onGuid(final String s) {
                            accountSecurityService.unbindAccount(galroDorItem, s, new AccountSecurityService.SecurityOperationListener() {
                                public void onResult(final int n) {
                                    FileLog.logInfo("IdentityVerifyActivity", "handleIfNeedRequestBindInfo() unbind resp = " + n);
                                    IdentityVerifyActivity.this.handleUnbindResponse(IdentityVerifyActivity.this.messageHandler, n);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Covers action 2, -1 and any unknown value: the activity returns RESULT_OK without
            // any further request.
            if (this.securityAction != 0) {
                this.setResult(-1);
                this.finish();
                return;
            }
            this.showProgressDialog(this.getString(R.string.str_request_security_bind_infor));
            // The model's answer sets the result code: true gives 0 and false gives -1. In both
            // cases the progress dialog closes and the activity finishes.
            this.verifyPresenter.onResult(new SecurityProtectModel.ResultCallback() {
                public void onResult(final boolean b) {
                    if (b) {
                        IdentityVerifyActivity.this.setResult(0);
                    } else {
                        IdentityVerifyActivity.this.setResult(-1);
                    }
                    IdentityVerifyActivity.this.dismissProgressDialog();
                    IdentityVerifyActivity.this.finish();
                }
            });
        }
    }

    /**
     * Turns the unbind result into a message. 0 clears BindInfoStore and posts 36879, and any
     * other value (for example 5) posts 36884.
     */
    private void handleUnbindResponse(final Handler handler, final int n) {
        if (n != 0) {
            handler.sendEmptyMessage(36884);
        } else {
            BindInfoStore.getInstance().reset();
            handler.sendEmptyMessage(36879);
        }
    }

    /**
     * One listener is shared by the next button and both clear buttons, and it tells them apart by
     * view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.btn_identity_verify_nextstep:
                    IdentityVerifyActivity.this.jumpToBackUriIfNeeded();
                    break;
                case R.id.identity_account_clean:
                    IdentityVerifyActivity.this.accountInput.setText("");
                    IdentityVerifyActivity.this.accountInput.requestFocus();
                    break;
                case R.id.identity_pwd_clean:
                    IdentityVerifyActivity.this.pwdInput.setText("");
                    IdentityVerifyActivity.this.pwdInput.requestFocus();
                    break;
                default:
                    break;
            }
        }
    };
    // Handles results posted by the verification model and the background tasks
    private final Handler messageHandler = new Handler() {
        // Every message closes the progress dialog first, because each code here ends the request
        // that dialog was waiting on.
        public void handleMessage(final Message message) {
            IdentityVerifyActivity.this.dismissProgressDialog();
            FileLog.logInfo("IdentityVerifyActivity", "MSG_LOGIN_WRONG_PWD:" + message.what);
            switch (message.what) {
                case 8194:
                    IdentityVerifyActivity.this.reportUnbindStat(false);
                    IdentityVerifyActivity.this.errorMessage = IdentityVerifyActivity.this.getString(R.string.str_login_failed_please_retry);
                    IdentityVerifyActivity.this.pendingErrorCode = 8194;
                    // The dialog is shown only while the activity is not finishing. removeDialog
                    // forces it to be rebuilt with the new errorMessage.
                    if (!IdentityVerifyActivity.this.isFinishing()) {
                        IdentityVerifyActivity.this.removeDialog(1);
                        IdentityVerifyActivity.this.showDialog(1);
                        break;
                    }
                    break;
                // Both codes count as verified. The model is given status 100 before the follow-up
                // action runs.
                case 8201:
                case 8203:
                    IdentityVerifyActivity.this.reportUnbindStat(true);
                    IdentityVerifyActivity.this.verifyPresenter.onStatus(100);
                    IdentityVerifyActivity.this.performNextAction();
                    break;
                case 36879:
                    IdentityVerifyActivity.this.handleUnbindResult(true);
                    break;
                case 8205:
                    IdentityVerifyActivity.this.errorMessage = IdentityVerifyActivity.this.getString(R.string.str_login_error_pwd);
                    IdentityVerifyActivity.this.pendingErrorCode = 8205;
                    if (!IdentityVerifyActivity.this.isFinishing()) {
                        IdentityVerifyActivity.this.removeDialog(1);
                        IdentityVerifyActivity.this.showDialog(1);
                        break;
                    }
                    break;
                // Network failure: the model is reset and dialog 2 offers the settings screen.
                // pendingErrorCode is left unchanged, because dialog 2 never reads it.
                case 8208:
                case 12291:
                    IdentityVerifyActivity.this.reportUnbindStat(false);
                    IdentityVerifyActivity.this.verifyPresenter.onReset();
                    IdentityVerifyActivity.this.errorMessage = IdentityVerifyActivity.this.getString(R.string.str_login_error_network_fail);
                    if (!IdentityVerifyActivity.this.isFinishing()) {
                        IdentityVerifyActivity.this.removeDialog(2);
                        IdentityVerifyActivity.this.showDialog(2);
                        break;
                    }
                    break;
                // Bitmap decoded by loadCaptchaImage. It is dropped if no captcha dialog exists.
                case 8222:
                    if (IdentityVerifyActivity.this.captchaDialog != null) {
                        IdentityVerifyActivity.this.captchaDialog.setVcodeImageBitmap((Bitmap) message.obj);
                        break;
                    }
                    break;
                // The dialog is shown before the image is loaded. The 8222 reply is handled later
                // on this same handler, so captchaDialog already exists when the bitmap arrives.
                case 8200:
                    IdentityVerifyActivity.this.showCaptchaDialog();
                    IdentityVerifyActivity.this.loadCaptchaImage();
                    break;
                // Captcha fetch failed. This dialog is built directly, and its OK button only
                // dismisses it.
                case 8223:
                    IdentityVerifyActivity.this.reportUnbindStat(false);
                    final DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder((Context) IdentityVerifyActivity.this, (Class) IdentityVerifyActivity.class);
                    dialogBuilder.setMessageRes(R.string.str_error_get_vcode_protect)
                                    .setTitleRes(R.string.str_warmtip_title).setIconRes(17301543).setPositiveButtonRes(R.string.str_OK,
                            (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, final int n) {
                                    dialogInterface.dismiss();
                                }
                            });
                    dialogBuilder.create(1).show();
                    break;
                // The error text comes in message.obj. readJumpFromIntent sets pendingErrorCode to
                // 8224, so OK just closes dialog 1.
                case 8224:
                    IdentityVerifyActivity.this.reportUnbindStat(false);
                    IdentityVerifyActivity.this.readJumpFromIntent();
                    IdentityVerifyActivity.this.dismissProgressDialog();
                    IdentityVerifyActivity.this.errorMessage = (String) message.obj;
                    if (!IdentityVerifyActivity.this.isFinishing()) {
                        IdentityVerifyActivity.this.removeDialog(1);
                        IdentityVerifyActivity.this.showDialog(1);
                        break;
                    }
                    break;
                // Wrong captcha: the OK button of dialog 1 then requests a new captcha image
                // through refreshCaptchaImage.
                case 8206:
                    IdentityVerifyActivity.this.reportUnbindStat(false);
                    IdentityVerifyActivity.this.errorMessage = IdentityVerifyActivity.this.getString(R.string.str_vcode_failed);
                    IdentityVerifyActivity.this.pendingErrorCode = 8206;
                    if (!IdentityVerifyActivity.this.isFinishing()) {
                        IdentityVerifyActivity.this.removeDialog(1);
                        IdentityVerifyActivity.this.showDialog(1);
                        break;
                    }
                    break;
                case 36884:
                    IdentityVerifyActivity.this.handleUnbindResult(false);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Attached only to the password field. The next button is enabled exactly when the password
     * has at least one character, so deleting the last character disables it again.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        public void afterTextChanged(final Editable editable) {
            boolean b = false;
            if (IdentityVerifyActivity.this.pwdInput != null && IdentityVerifyActivity.this.pwdInput.getText().length() > 0) {
                b = true;
            }
            if (IdentityVerifyActivity.this.nextButton != null) {
                IdentityVerifyActivity.this.nextButton.setEnabled(b);
            }
        }

        public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        }

        public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        }
    };

    /**
     * Asks DialogManager to dismiss the dialogs it holds for this class. Every builder in this
     * activity is created with IdentityVerifyActivity.class.
     */
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissAll(IdentityVerifyActivity.class);
    }
}
