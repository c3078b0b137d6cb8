/*
 * Drives the screen where the user enters an SMS verification code to bind or unbind a phone for
 * security protection. The code can be sent on open or on tap, which starts a shared countdown.
 * The code is submitted by hand or filled in by polling the SMS inbox on a worker thread. Requests
 * and submissions go through a model object, which posts result codes back to a main-thread
 * handler. That handler closes the progress dialog and then shows an error dialog or toast, or
 * moves to a result or settings screen. Inbox reads and code requests run on the worker thread,
 * while edits, submission and navigation run on the UI thread.
 */
package com.tencent.belnonor.ui.securtauthorization;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.belnonor.ui.account.VerifyCountdown;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

import sytabex.ErrorReporter;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import app.callback3.MessageSink;

import app.report2.SoftUseUploadController;

import app.security.SecurityProtectVerifyCodeModel;

public class SecurityProtectVerifyCodeActivity extends PimBaseActivity {
    /**
     * Mobile number from the intent extras. When it is null, both the automatic and the manual
     * code request return before anything is sent.
     */
    private String bindMobile = null;

    private String urgencyPhone = null;

    /**
     * Read from the intent, where it defaults to 0 if absent, and only passed through to the model
     * when the code is submitted.
     */
    private byte securityLevel = 0;

    private EditText verifyCodeEdit = null;

    private TextView netFindbackTips = null;

    private Button finishButton = null;

    private Button sendSmsButton = null;

    private Dialog progressDialog = null;

    /**
     * Handler on the "read_verify_code" worker thread, used for inbox queries and code requests.
     * It stays null if that thread's looper could not be obtained.
     */
    private Handler verifyCodeHandler;

    /**
     * Model used two ways: postText asks for an SMS code for bindMobile, and postPacket submits
     * the typed code. Both report back by messages to callbackHandler.
     */
    private MessageSink verifyCodeManager = null;

    /**
     * Action 1 switches the title to unbind and shows the network tips. Actions 0 and 2 choose
     * which usage counters are reported. The value is also sent with the code and forwarded to the
     * settings screen.
     */
    private int securityAction = 0;

    /**
     * Origin screen from the "jump_from" extra, -1 when missing. It decides where a successful
     * bind leads.
     */
    private int jumpFrom;

    /**
     * Set by the request task after a code is requested, and cleared once a new code is found in
     * the inbox. While it is true, each countdown tick starts another inbox read.
     */
    private boolean waitingForSms = false;

    private View clearView;

    // 验证码结束位置相对于关键字的偏移
    private static final int SMS_MAX_SIZE = 7;

    /**
     * Newest code found in the inbox just before a request is sent. It serves as a baseline, so a
     * code left over from an earlier message is not taken as the new one.
     */
    private String oldSmsVerifyCode = null;

    public static final int DIALOG_SHOW_VERIFYCODE_ERROR = 1;
    public static final int DIALOG_NET_ERR = 2;
    public static final int DIALOG_VERIFYCODE_EXPIRE = 3;
    public static final int DIALOG_ACC_BAND = 4;
    public static final int DIALOG_ACC_UNBAND = 5;

    /**
     * Created while the activity is constructed on the main thread, so model replies are handled
     * on the UI thread.
     */
    private final Handler callbackHandler = new ActivityHandler(this);

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.EditText_security_protect_verity_code_clean:
                    verifyCodeEdit.setText("");
                    verifyCodeEdit.requestFocus();
                    break;
                case R.id.btn_security_protect_finish:
                    submitVerifyCode();
                    break;
                case R.id.btn_security_protect_verity_send_sms:
                    requestVerifyCode();
                    break;
                case R.id.tv_lkbtn_not_receive_sms:
                    onNotReceiveSmsClick(R.id.tv_lkbtn_not_receive_sms);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Keeps the finish button enabled only while the code field holds at least one character. An
     * empty field can therefore not be submitted by the button.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean isVailedText = (verifyCodeEdit != null && verifyCodeEdit.getText().length() > 0);
            if (finishButton != null) {
                finishButton.setEnabled(isVailedText);
            }
        }
    };

    /**
     * Loads the extras, creates the model, registers for countdown events, builds the views and
     * starts the worker thread. The countdown listener is set before the finishing check, and
     * onDestroy clears it again.
     */
    @Override
    protected void initData() {
        readIntentExtras();

        verifyCodeManager = new SecurityProtectVerifyCodeModel();

        // The countdown is a process-wide singleton, so a countdown already running survives a new
        // instance of this screen. onUIInitFinished picks up its remaining value.
        VerifyCountdown.getInstance().setListener(new VerifyCountdown.CountdownListener() {

            @Override
            public void onTick(int tick) {
                if (isFinishing()) {
                    return;
                }
                int countdownRemaining = VerifyCountdown.getInstance().getRemaining();
                sendSmsButton.setText(getResources().getString(R.string.countdown, countdownRemaining));
                sendSmsButton.setEnabled(false);
                // Polling happens here. Each tick posts one inbox read while a code is awaited, so
                // the read rate follows the tick rate until the code arrives or the countdown
                // ends.
                if (waitingForSms && verifyCodeHandler != null && readVerifyCodeTask != null) {
                    verifyCodeHandler.post(readVerifyCodeTask);
                }
            }

            @Override
            public void onFinished() {
                if (isFinishing()) {
                    return;
                }
                sendSmsButton.setText(R.string.str_mobileregister_get_verifycode_new);
                sendSmsButton.setEnabled(true);
            }

        });

        // Any later view setup and the worker thread are skipped when the activity is already
        // closing.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.layout_security_protect_verify_code);

        verifyCodeEdit = (EditText) findViewById(R.id.EditText_security_protect_verity_code);
        verifyCodeEdit.addTextChangedListener(textWatcher);

        finishButton = (Button) findViewById(R.id.btn_security_protect_finish);
        finishButton.setEnabled(false);
        finishButton.setOnClickListener(clickListener);

        sendSmsButton = (Button) findViewById(R.id.btn_security_protect_verity_send_sms);
        sendSmsButton.setOnClickListener(clickListener);
        netFindbackTips = (TextView) findViewById(R.id.textview_verify_code_net_findback_tips);
        clearView = findViewById(R.id.EditText_security_protect_verity_code_clean);
        clearView.setOnClickListener(clickListener);
        // Must run after findViewById, because it changes the visibility of netFindbackTips.
        updateLayoutForAction(securityAction);

        setupNotReceiveSmsLink();
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }

            }
        });
        // Background thread that serves both Runnables below, which query the SMS content provider
        // off the UI thread. onDestroy quits its looper.
        HandlerThread workThread = new HandlerThread("read_verify_code");
        workThread.start();
        Looper looper = workThread.getLooper();
        // If no looper is returned, verifyCodeHandler stays null. The tick and open-time paths
        // check for that before posting.
        if (looper == null) {
            return;
        }

        verifyCodeHandler = new Handler(looper);

    }

    /**
     * Only action 1 gets the unbind title and the visible tips. Every other value, including 0 and
     * 2, gets the default title with the tips hidden.
     */
    private void updateLayoutForAction(int action) {
        if (action == 1) {
            setupTopbar(R.string.str_security_unbind_button);
            netFindbackTips.setVisibility(View.VISIBLE);
        } else {
            setupTopbar(R.string.setting_security_protect);
            netFindbackTips.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the top bar title and style, and makes the back button close only this screen.
     */
    private void setupTopbar(int titleID) {
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.layout_security_protect_verify_code_topbar);
        topbar.setTitleText(titleID);
        topbar.setStyle(4);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Underlines the whole "not received" text so it looks like a link, and sends taps to the
     * shared click listener.
     */
    private void setupNotReceiveSmsLink() {
        PatchedTextView notReceiveSmsBtn = (PatchedTextView) findViewById(R.id.tv_lkbtn_not_receive_sms);
        String notReceiveSmsString = getString(R.string.str_mobileregister_not_receive_sms);
        SpannableString ss = new SpannableString(notReceiveSmsString);
        ss.setSpan(new UnderlineSpan(), 0, notReceiveSmsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notReceiveSmsBtn.setMovementMethod(LinkMovementMethod.getInstance());
        notReceiveSmsBtn.setText(ss);
        notReceiveSmsBtn.setOnClickListener(clickListener);

    }

    /**
     * Runs after the UI is built. It either resumes a running countdown or starts a new request
     * and countdown, then reports a per-action usage count.
     */
    @Override
    protected void onUIInitFinished() {
        if (isFinishing()) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(Integer.MAX_VALUE);

        if (verifyCodeManager != null) {
            // A missing bind number returns here, so the usage report at the end is skipped as
            // well.
            if (bindMobile == null) {
                return;
            }

            // Any remaining value other than 60 is treated as a countdown in progress. The button
            // label is restored and no new SMS is requested.
            if (VerifyCountdown.getInstance().getRemaining() != 60) {
                int countdownRemaining = VerifyCountdown.getInstance().getRemaining();
                sendSmsButton.setText(getResources().getString(R.string.countdown, countdownRemaining));
                sendSmsButton.setEnabled(false);

            } else {
                long currentTime = System.currentTimeMillis();
                // A new request is sent only when the last verification was over 30 s ago. For
                // example, at 20 s no SMS is requested, but the countdown below still restarts.
                if (currentTime - SecurityProtectVerifyCodeModel.lastVerifyTime > 30 * 1000) {
                    if (verifyCodeHandler != null) {
                        verifyCodeHandler.post(requestVerifyCodeTask);
                    }
                }
                startCountdown();
            }
        }

        if (securityAction == 0) {
            SoftUseUploadController.reportCount(30863, false);
        } else if (securityAction == 2) {
            SoftUseUploadController.reportCount(30925, false);
        }
    }

    /**
     * Bundle.getByte gives 0 when SECURITY_LEVEL is absent. Without any extras, every field keeps
     * its default, including jumpFrom at 0 instead of -1.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bindMobile = bundle.getString("SECURITY_BIND_MOBILE");
            urgencyPhone = bundle.getString("URGENCY_PHONE");
            securityLevel = bundle.getByte("SECURITY_LEVEL");
            securityAction = bundle.getInt("SECURITY_ACTION", 0);
            jumpFrom = bundle.getInt("jump_from", -1);
            FileLog.logInfo("SecurityProtectVerifyCodeActivity", "mBindMobileNum = " + bindMobile + " mSecurityLevel = " + securityLevel + " mSecurityAction = " + securityAction);
        }

    }

    /**
     * Disables the send button, then resets and starts the shared ticker. Ticks and the end come
     * back through the listener set in initData.
     */
    private void startCountdown() {
        sendSmsButton.setEnabled(false);
        VerifyCountdown.getInstance().resetRemaining();
        VerifyCountdown.getInstance().startTicker();
    }

    /**
     * Ignores an empty field. Otherwise it shows a cancelable progress dialog and hands the code
     * and all the bind parameters to the model, and the reply lands in ActivityHandler.
     */
    private void submitVerifyCode() {
        String verifyCode = verifyCodeEdit.getText().toString();
        if (verifyCode == null || verifyCode.length() <= 0) {
            return;
        }
        if (verifyCodeManager != null) {
            showProgressDialog(getString(R.string.str_security_protect_verifycodeing));
            // The progress dialog stays until any message reaches callbackHandler, because every
            // result first dismisses it.
            verifyCodeManager.postPacket(callbackHandler, verifyCode, bindMobile, securityLevel, urgencyPhone, securityAction);
        }
    }

    /**
     * The SMS request runs on the worker thread, so the inbox baseline is read first. The
     * countdown starts even if the model is null, but not when bindMobile is null.
     */
    private void requestVerifyCode() {
        if (verifyCodeManager != null) {
            if (bindMobile == null) {
                return;
            }
            verifyCodeHandler.post(requestVerifyCodeTask);
        }
        startCountdown();

    }

    /**
     * Holds the activity only weakly, so a late reply does not keep a destroyed screen alive. It
     * drops messages once the activity is gone.
     */
    private static final class ActivityHandler extends Handler {
        private WeakReference<SecurityProtectVerifyCodeActivity> activityRef;

        ActivityHandler(SecurityProtectVerifyCodeActivity activity) {
            activityRef = new WeakReference<SecurityProtectVerifyCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SecurityProtectVerifyCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            int resultId = msg.what;
            // Runs before the switch, so every result, including toasts and unknown codes, closes
            // the progress dialog.
            activity.dismissProgressDialog();

            switch (resultId) {
                // Result treated as success, and logged as BIND_SUCCESS. It is counted, then the
                // user goes to the result screen or the settings screen, and this screen closes.
                case 36879:
                    FileLog.logInfo("SecurityProtectVerifyCodeActivity", "BIND_SUCCESS");
                    activity.reportBindResult(true, resultId);

                    // Origins 1, 2, 3, 4 and 6 lead to the data-protection result screen. Any
                    // other value, including -1, returns to the settings screen.
                    if (activity.jumpFrom == 1 || activity.jumpFrom == 2
                            || activity.jumpFrom == 3 || activity.jumpFrom == 6
                            || activity.jumpFrom == 4) {
                        activity.jumpToResult();
                    } else {
                        activity.jumpToSettings(activity.securityAction);
                    }
                    activity.finish();
                    break;
                case 36880:
                    // The error results check isFinishing before showDialog, so no dialog is
                    // attached to a closing activity.
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.reportBindResult(false, resultId);
                    activity.showDialog(DIALOG_SHOW_VERIFYCODE_ERROR);
                    break;
                case 36881:
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.reportBindResult(false, resultId);
                    activity.showDialog(DIALOG_VERIFYCODE_EXPIRE);
                    break;
                case 36884:
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.reportBindResult(false, resultId);
                    activity.showDialog(DIALOG_NET_ERR);
                    break;
                // A send error shows only a toast, with no failure report.
                case 36885:
                    Toast.makeText(activity, activity.getString(R.string.secutity_bind_send_error), Toast.LENGTH_SHORT).show();
                    break;
                // Reports a usage count only for action 0, and has no visible effect.
                case 36887:
                    if (activity.securityAction == 0) {
                        SoftUseUploadController.reportCount(30864, false);
                    }
                    break;
                case 36889:
                    Toast.makeText(activity, activity.getString(R.string.secutity_bind_limit_error), Toast.LENGTH_SHORT).show();
                    break;
                case 36882:
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.reportBindResult(false, resultId);
                    activity.showDialog(DIALOG_ACC_BAND);
                    break;
                case 36883:
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.reportBindResult(false, resultId);
                    activity.showDialog(DIALOG_ACC_UNBAND);
                    break;
                // Forwards arg1 as the view id to the same handler the "not received" link uses.
                case 36865:
                    activity.onNotReceiveSmsClick(msg.arg1);
                    break;
                // Any result not listed above is reported as a failed bind, with its value as the
                // error type.
                default:
                    activity.reportBindResult(false, resultId);
                    break;
            }
        }
    }

    /**
     * Builds a new cancelable dialog on each call and overwrites the earlier reference. Only the
     * latest one can be dismissed through dismissProgressDialog.
     */
    private void showProgressDialog(String messageText) {
        final DialogBuilder dlgBuilder = new DialogBuilder(SecurityProtectVerifyCodeActivity.this, SecurityProtectVerifyCodeActivity.class);
        dlgBuilder.setSecondaryMessage(messageText).setCancelable(true);

        progressDialog = dlgBuilder.create(3);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called through showDialog. The Activity keeps the dialog for each id, so each one is built
     * once and reused on later calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog pDialog = null;
        switch (id) {
            case DIALOG_SHOW_VERIFYCODE_ERROR: {
                final DialogBuilder dlgBuilder = new DialogBuilder(this, SecurityProtectVerifyCodeActivity.class);
                dlgBuilder.setMessageRes(R.string.str_warmtip_title)
                        .setSecondaryMessageRes(R.string.str_verycode_error)
                        .setIconRes(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int arg1) {
                                // This dialog is closed through the activity's managed
                                // dismissDialog by id, while the others call dismiss on the dialog
                                // object.
                                dismissDialog(DIALOG_SHOW_VERIFYCODE_ERROR);
                            }
                        });

                pDialog = dlgBuilder.create(1);

                break;
            }
            case DIALOG_NET_ERR: {
                final DialogBuilder dlgBuilder = new DialogBuilder(this, SecurityProtectVerifyCodeActivity.class);
                dlgBuilder.setSecondaryMessageRes(R.string.str_security_protect_net_error).setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int arg1) {
                                d.dismiss();
                            }
                        });
                pDialog = dlgBuilder.create(1);
                break;
            }
            case DIALOG_VERIFYCODE_EXPIRE: {
                final DialogBuilder dlgBuilder = new DialogBuilder(this, SecurityProtectVerifyCodeActivity.class);
                dlgBuilder.setSecondaryMessageRes(R.string.str_verycode_expire).setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int arg1) {
                                d.dismiss();
                            }
                        });

                pDialog = dlgBuilder.create(1);

                break;
            }
            case DIALOG_ACC_BAND: {
                final DialogBuilder dlgBuilder = new DialogBuilder(this, SecurityProtectVerifyCodeActivity.class);
                dlgBuilder.setSecondaryMessageRes(R.string.str_acc_band).setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int arg1) {
                                d.dismiss();
                            }
                        });

                pDialog = dlgBuilder.create(1);

                break;

            }
            case DIALOG_ACC_UNBAND: {
                final DialogBuilder dlgBuilder = new DialogBuilder(this, SecurityProtectVerifyCodeActivity.class);
                dlgBuilder.setSecondaryMessageRes(R.string.str_acc_unband).setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int arg1) {
                                d.dismiss();
                            }
                        });

                pDialog = dlgBuilder.create(1);

                break;
            }

            default:
                break;
        }
        return pDialog;
    }

    /**
     * Returns to the settings activity with CLEAR_TOP, which removes screens stacked above it. It
     * also sends a changed flag and the action performed.
     */
    private void jumpToSettings(int action) {
        final Intent resultIntent = new Intent();
        resultIntent.setClass(this, SecurityProtectSettingActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_key_security_changed", true);
        bundle.putInt("SECURITY_ACTION", action);
        resultIntent.putExtras(bundle);
        this.startActivity(resultIntent);
    }

    /**
     * Counts a usage event only for origin 1, opens the result screen with the origin, and closes
     * this screen.
     */
    private void jumpToResult() {
        if (jumpFrom == 1) {
            SoftUseUploadController.reportCount(31693, false);
        }

        Intent resultIntent = new Intent();
        resultIntent.setClass(this, DataProtectionResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("jump_from", jumpFrom);
        resultIntent.putExtras(bundle);
        startActivity(resultIntent);

        this.finish();
    }

    /**
     * Stops the worker looper, so queued inbox reads are dropped. It also closes every dialog
     * built for this class and detaches the countdown listener so ticks stop touching these views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (verifyCodeHandler != null) {
            verifyCodeHandler.getLooper().quit();
        }
        DialogManager.dismissAll(SecurityProtectVerifyCodeActivity.class);
        VerifyCountdown.getInstance().setListener(null);
    }

    /* 获取系统短信中的验证码 */
    private String readVerifyCodeFromSms(long date) {
        // Looks through SMS received at or after the given time, newest first. It returns the code
        // from the first message that contains both keyword strings and is long enough, or null.
        Cursor cursor = null;
        try {
            Uri smsUri = Uri.parse("content://sms/");
            // The selection compares the provider's date column, in milliseconds, with the given
            // lower bound. Sorting by date desc makes the newest message win.
            cursor = this.getContentResolver().query(smsUri, new String[] { "body" }, "date" + " >=  " + date, null, "date desc");
            if (cursor == null) {
                return null;
            }
            // No matching messages gives null without reading any rows.
            if (cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToFirst();
            do {
                String smsBody = cursor.getString(cursor.getColumnIndex("body"));
                // 判断短信是否为验证码短信
                if (smsBody != null && smsBody.contains("验证码") && smsBody.contains("示例网络")) {
                    // 获取验证码
                    int verifyIndex = smsBody.indexOf("验证码");

                    // The code is read from the 4 characters after the 3-character keyword. For
                    // example, keyword at index 10 gives substring(13, 17), which needs a body
                    // length of at least 17. Shorter messages are skipped and the search goes on.
                    if (smsBody.length() >= verifyIndex + SMS_MAX_SIZE) {
                        String verifyCode = smsBody.substring(verifyIndex + 3, verifyIndex + SMS_MAX_SIZE);

                        // The 4 characters must all be digits. A non-digit match returns null at
                        // once and ends the search without trying older messages.
                        if (Pattern.compile("[0-9]*").matcher(verifyCode).matches()) {
                            return verifyCode;
                        } else {
                            FileLog.logError("SecurityProtectVerifyCodeActivity", "readVerifyCode() " + verifyCode);
                            return null;
                        }
                    }
                }

            } while (cursor.moveToNext() && (!cursor.isAfterLast()));
        } catch (Throwable ex) {
            // Any failure, such as a denied SMS permission or a query error, is logged and ends up
            // as null. The cursor is closed in the finally block either way.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Polling step run on the worker thread for each tick while a code is awaited. It looks back 5
     * minutes (300 * 1000 ms) for a code.
     */
    private Runnable readVerifyCodeTask = new Runnable() {
        @Override
        public void run() {
            FileLog.logInfo("SecurityProtectVerifyCodeActivity", "mRunableReadVerifyCode");
            long startTime = System.currentTimeMillis();
            final String verifyCode = readVerifyCodeFromSms(System.currentTimeMillis() - 300 * 1000);
            long costTime = System.currentTimeMillis() - startTime;
            FileLog.logError("SecurityProtectVerifyCodeActivity", "cost time:" + costTime + " verifyCode = " + verifyCode);

            if (verifyCode != null) {

                // A code counts only when there was no baseline or it differs from the baseline.
                // For example, with baseline 1234 a found 1234 is ignored, while 5678 is filled in
                // and submitted.
                if (oldSmsVerifyCode == null || (oldSmsVerifyCode != null && !verifyCode.equalsIgnoreCase(oldSmsVerifyCode))) {
                    waitingForSms = false;
                    // Clears waitingForSms and removes queued reads, so later ticks and pending
                    // posts don't submit the same code again.
                    verifyCodeHandler.removeCallbacks(readVerifyCodeTask);
                    // Filling the field and submitting touch views and show a dialog, so they run
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyCodeEdit.setText(verifyCode);

                            if (securityAction == 0) {
                                SoftUseUploadController.reportCount(30976, false);
                            } else if (securityAction == 2) {
                                SoftUseUploadController.reportCount(30978, false);
                            }

                            submitVerifyCode();
                        }
                    });
                }

            }

        }
    };

    /**
     * The order matters. The baseline is captured before the request is sent, so the new SMS
     * cannot be mistaken for the old one. waitingForSms is also set before the request, so ticks
     * start polling right away.
     */
    private Runnable requestVerifyCodeTask = new Runnable() {
        @Override
        public void run() {
            oldSmsVerifyCode = readVerifyCodeFromSms(System.currentTimeMillis() - 300 * 1000);
            FileLog.logDebug("SecurityProtectVerifyCodeActivity", "mRunnableRequestVerifyCode mOldSmsVerifyCode = " + oldSmsVerifyCode);
            waitingForSms = true;
            verifyCodeManager.postText(callbackHandler, bindMobile);

        }
    };

    /**
     * Only actions 0 and 2 are counted, each with its own success and failure counters. Action 0
     * failures also send the error type to ErrorReporter, and any other action reports nothing.
     */
    private void reportBindResult(boolean isSucc, int errType) {

        if (securityAction == 0) {
            if (isSucc) {
                SoftUseUploadController.reportCount(30865, false);
            } else {
                SoftUseUploadController.reportCount(30866, false);
                ErrorReporter.getInstance().report("phone_bind", errType, "");
            }
        } else if (securityAction == 2) {
            if (isSucc) {
                SoftUseUploadController.reportCount(30926, false);
            } else {
                SoftUseUploadController.reportCount(30927, false);
            }
        }

    }

    private void onNotReceiveSmsClick(int viewId) {
    }
}
