/*
 * Runs the SMS verification step for a security-protection action (bind, unbind or change) on a
 * bound mobile number: it requests a code, shows a shared countdown, reads the code from the
 * device's SMS inbox when it can, and submits it for checking. Intent extras give the number,
 * level and action before any view is built. initViews creates the model and countdown listener,
 * initListeners builds the views and a background "read_verify_code" thread, and initDelayed sends
 * the first request. Countdown ticks post inbox reads to that thread while a request is
 * outstanding, and a new code found there is filled in and submitted on the UI thread. The model's
 * replies reach messageHandler, which leads to the setting screen, an error dialog or a counter.
 */
package com.tencent.qqpim.ui.securtauthorization;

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
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.account.SecurityProtectModel;
import com.tencent.qqpim.common.report.error.ErrorReporter;
import com.tencent.belnonor.sdk.contract.Notifier;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.account.SmsCountdown;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.obterel.PatchedTextView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityProtectVerifyCodeActivity extends PimBaseActivity
{
  private static final String TAG = SecurityProtectVerifyCodeActivity.class.getSimpleName();
  /**
   * Posts the SMS read and request tasks to the background thread made in initListeners. It stays
   * null if that thread gives no looper, and onDestroy quits its looper.
   */
  private Handler workHandler;

  private String bindMobileNum = null;
  private String urgencyPhone = null;
  /**
   * Read from the extras and passed unchanged to notifyResult.
   */
  private byte securityLevel = 0;

  private EditText verifyCodeEditText = null;
  private PatchedTextView notReceiveSmsText = null;
  private TextView netFindbackTipsView = null;

  private Button finishButton = null;
  private Button getVerifyCodeButton = null;

  private Dialog progressDialog = null;

  /**
   * Set to a SecurityProtectModel in initViews. notifyStatus asks for a code to be sent and
   * notifyResult checks one, and both reply to messageHandler.
   */
  private Notifier protectManager = null;
  // 0: bind, 1: unbind, 2: change
  private int securityAction = 0;

  /**
   * Set true on the worker thread when a request goes out and cleared once a new code is read.
   * While true, every countdown tick posts readVerifyCodeTask.
   */
  private boolean requestingVerifyCode = false;
  /**
   * The code already in the inbox just before a request is sent. A code read later counts as new
   * only if it differs from this; null means any found code counts.
   */
  private String oldSmsVerifyCode = null;

  private final View.OnClickListener clickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      switch(v.getId())
      {
        // The "not received" link toggles the get-code button and sends no request.
        case R.id.tv_lkbtn_not_receive_sms:
          toggleGetCodeButton(R.id.tv_lkbtn_not_receive_sms);
          break;
        case R.id.btn_get_verify_code:
          requestVerifyCode();
          break;
        case R.id.btn_security_protect_finish:
          submitVerifyCode();
          break;
        case R.id.EditText_security_protect_verity_code_clean:
          // Emptying the field makes textWatcher disable the finish button again.
          verifyCodeEditText.setText("");
          verifyCodeEditText.requestFocus();
          break;
      }
    }
  };

  /**
   * Built with the thread that constructs the activity, so replies from protectManager are handled
   * there and may touch views. Every message first closes the progress dialog that
   * submitVerifyCode opened.
   */
  private final Handler messageHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      final int wParam = msg.what;
      dismissProgressDialog();
      switch (wParam)
      {
        case 36865:
          // arg1 carries a view id, and toggleGetCodeButton only acts on the id of the
          // not-received link.
          toggleGetCodeButton(msg.arg1);
          break;
        case 36879:
          // On success the result is counted and the setting screen is opened.
          reportVerifyResult(true, wParam);
          openSettingActivity(securityAction);
          break;
        case 36880:
          // Each failure case shows its dialog only while the activity is not finishing, and
          // reports the message code as the error code.
          if (!isFinishing()) {
            reportVerifyResult(false, wParam);
            showDialog(DLG_VERIFY_CODE_ERROR);
          }
          break;
        case 36881:
          if (!isFinishing()) {
            reportVerifyResult(false, wParam);
            showDialog(DLG_VERIFY_CODE_EXPIRED);
          }
          break;
        case 36882:
          if (!isFinishing()) {
            reportVerifyResult(false, wParam);
            showDialog(DLG_NOT_BIND_SECURITY_PROTECT);
          }
          break;
        case 36883:
          if (!isFinishing()) {
            reportVerifyResult(false, wParam);
            showDialog(DLG_VERIFY_CODE_EXCEED_LIMIT);
          }
          break;
        case 36884:
          if (!isFinishing()) {
            reportVerifyResult(false, wParam);
            showDialog(DLG_VERIFY_CODE_NET_ERROR);
          }
          break;
        case 36885:
          // Nothing happens beyond closing the progress dialog.
          break;
        case 36887:
          // Counted only for the bind action.
          if (securityAction == 0) {
            PerfStatsDelegate.recordCount(30864);
          }
          break;
        default:
          // Any other message code counts as a failure with no dialog.
          reportVerifyResult(false, wParam);
          break;
      }
    }
  };

  private final TextWatcher textWatcher = new TextWatcher()
  {
    public void afterTextChanged(Editable s)
    {
      boolean isEnable = false;
      // Finish is enabled only for a non-empty field, so after the field is cleared its length of
      // 0 disables it.
      if (verifyCodeEditText != null && verifyCodeEditText.getText().length() > 0) {
        isEnable = true;
      }
      if (finishButton != null)
        finishButton.setEnabled(isEnable);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
  };

  /**
   * Posted to the worker thread on each countdown tick while a request is outstanding. Each run
   * looks only at messages from the last five minutes.
   */
  private Runnable readVerifyCodeTask = new Runnable()
  {
    public void run()
    {
      Logger.i(TAG, "mRunableReadVerifyCode");
      long t = System.currentTimeMillis();

      // 5 * 60 * 1000 = 300000 ms, so only messages dated within the last five minutes are read.
      final String verifyCode = readVerifyCodeFromSms(System.currentTimeMillis() - 5 * 60 * 1000);

      // The code itself is never logged, only whether one was found.
      Logger.e(TAG,"cost time:"+(System.currentTimeMillis()-t)+" verifyCode = "+(verifyCode == null ? "null" : "***"));

      // The code must differ, ignoring case, from the one seen before the request. For example, if
      // the inbox already held 1234 and the newest match is still 1234, nothing happens and the
      // next tick tries again.
      if (verifyCode != null && (oldSmsVerifyCode == null || (oldSmsVerifyCode != null && !verifyCode.equalsIgnoreCase(oldSmsVerifyCode))))
      {
        // Clearing the flag stops later ticks from posting this task, and removeCallbacks drops
        // any copy already queued.
        requestingVerifyCode = false;

        workHandler.removeCallbacks(readVerifyCodeTask);


        // Views may only be changed on the UI thread, so filling in the code and submitting it are
        // handed over there.
        runOnUiThread(new Runnable()
        {
          public void run()
          {
            verifyCodeEditText.setText(verifyCode);

            if (securityAction == 0) {
              PerfStatsDelegate.recordCount(30976);
            } else if (securityAction == 2) {
              PerfStatsDelegate.recordCount(30978);
            }
            submitVerifyCode();
          }
        });
      }
    }
  };

  /**
   * The inbox is read before the send so the new SMS can be told apart from an older one. Only
   * after that is the flag set and the model asked to send a code to bindMobileNum.
   */
  private Runnable requestVerifyCodeTask = new Runnable()
  {
    public void run()
    {
      oldSmsVerifyCode = readVerifyCodeFromSms(System.currentTimeMillis() - 5 * 60 * 1000);
      Logger.d(TAG, "mRunnableRequestVerifyCode mOldSmsVerifyCode = " + (oldSmsVerifyCode == null ? "null" : "***"));

      requestingVerifyCode = true;
      protectManager.notifyStatus(messageHandler, bindMobileNum);
    }
  };

  @Override
  protected void initViews()
  {
    // When the platform check asks for it, the activity finishes at once, and the later setup
    // methods return early because isFinishing is then true.
    if (PlatformInfo.shouldFinishActivity())
    {
      if (!isFinishing())
      {
        finish();
      }
      return;
    }

    // Must come first, since the model calls and updateForAction use the number and action read
    // here.
    readIntentExtras();

    protectManager = new SecurityProtectModel();

    // SmsCountdown is reached through getInstance, so a countdown started earlier keeps running
    // here. The listener shows the seconds left on each tick and restores the button text and
    // enabled state when it ends.
    SmsCountdown.getInstance().setListener(new SmsCountdown.CountdownListener()
    {
      public void onFinished() {
        if (isFinishing()) {
          return;
        }
        getVerifyCodeButton.setText(R.string.str_mobileregister_get_verifycode);
        getVerifyCodeButton.setEnabled(true); }

      public void onTick(int leftSeconds) {
        if (isFinishing()) {
          return;
        }
        getVerifyCodeButton.setText(getString(R.string.str_mobileregister_second, new Object[] { Integer.valueOf(SmsCountdown.getInstance().getRemainingSeconds()) }));
        getVerifyCodeButton.setEnabled(false);
        // Each tick is a point to poll the inbox for the requested code, as long as the worker
        // handler exists.
        if ((requestingVerifyCode) && (workHandler != null) && (readVerifyCodeTask != null))
          workHandler.post(readVerifyCodeTask);
      }
    });
  }

  @Override
  protected void initListeners()
  {
    // Skips view setup when initViews has already finished the activity.
    if (isFinishing()) {
      return;
    }

    setContentView(R.layout.layout_security_protect_verify_code);

    verifyCodeEditText = ((EditText)findViewById(R.id.EditText_security_protect_verity_code));

    verifyCodeEditText.addTextChangedListener(textWatcher);

    finishButton = ((Button)findViewById(R.id.btn_security_protect_finish));
    // Starts disabled until textWatcher sees some input.
    finishButton.setEnabled(false);
    finishButton.setOnClickListener(clickListener);

    getVerifyCodeButton = ((Button)findViewById(R.id.btn_get_verify_code));
    getVerifyCodeButton.setOnClickListener(clickListener);

    netFindbackTipsView = ((TextView)findViewById(R.id.textview_verify_code_net_findback_tips));

    clearButtonView = findViewById(R.id.EditText_security_protect_verity_code_clean);
    clearButtonView.setOnClickListener(clickListener);

    // Must run after netFindbackTipsView is found above, because updateForAction changes its
    // visibility.
    updateForAction(securityAction);

    initNotReceiveSmsLink();

    // The clear button is shown only while the code field has focus.
    verifyCodeEditText.setOnFocusChangeListener(
            new View.OnFocusChangeListener() {
              @Override
              public void onFocusChange(View view, boolean b) {
                if(b){
                  clearButtonView.setVisibility(View.VISIBLE);
                }else{
                  clearButtonView.setVisibility(View.GONE);
                }
              }
            });


    // A dedicated thread keeps the inbox queries off the UI thread.
    HandlerThread mReadVericodeThread = new HandlerThread("read_verify_code");
    mReadVericodeThread.start();
    Looper looper = mReadVericodeThread.getLooper();
    if (looper != null)
      workHandler = new Handler(looper);
  }

  private void updateForAction(int action)
  {
    // Action 1 (unbind) shows the unbind title and the find-back tips. Bind, change and any other
    // value show the protection title and hide the tips.
    switch (action) {
      case 1:
        initTopbar(R.string.str_security_unbind_button);
        netFindbackTipsView.setVisibility(View.VISIBLE);
        break;
      default:
        initTopbar(R.string.setting_security_protect);
        netFindbackTipsView.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * The back arrow simply finishes this screen.
   */
  private void initTopbar(int titleStringId) {
    AndroidLTopbar aLTopbar = (AndroidLTopbar)findViewById(R.id.layout_security_protect_verify_code_topbar);
    aLTopbar.setTitleText(titleStringId);
    aLTopbar.setLeftImageView(true, new View.OnClickListener() {
      public void onClick(View v) {
        SecurityProtectVerifyCodeActivity.this.finish();
      }
    }
            , R.drawable.topbar_back_def);
  }

  private void initNotReceiveSmsLink()
  {
    notReceiveSmsText = ((PatchedTextView)findViewById(R.id.tv_lkbtn_not_receive_sms));
    String strNotReceiveSms = getString(R.string.str_mobileregister_not_receive_sms);

    // The whole text, from 0 to its length, is underlined so it looks like a link. Taps go to
    // clickListener.
    SpannableString spannableString = new SpannableString(strNotReceiveSms);

    spannableString.setSpan(new UnderlineSpan(), 0, strNotReceiveSms.length(), 33);
    notReceiveSmsText.setMovementMethod(LinkMovementMethod.getInstance());
    notReceiveSmsText.setText(spannableString);

    notReceiveSmsText.setOnClickListener(clickListener);
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void initDelayed()
  {
    if (isFinishing()) {
      return;
    }

    final IntentFilter filter = new IntentFilter();
    filter.addAction("android.provider.Telephony.SMS_RECEIVED");
    filter.setPriority(Integer.MAX_VALUE);

    if (protectManager != null) {
      // With no mobile number the method returns here, so neither a request nor the entry counters
      // below happen.
      if (bindMobileNum == null)
      {
        return;
      }
      // If the remaining seconds are not 30, a countdown is taken to be running from an earlier
      // send, and the button only shows what is left. For example, reopening 12 seconds after a
      // send shows 18 and stays disabled.
      if (SmsCountdown.getInstance().getRemainingSeconds() != 30) {
        getVerifyCodeButton.setText(getString(R.string.str_mobileregister_second, new Object[] { Integer.valueOf(SmsCountdown.getInstance().getRemainingSeconds()) }));
        getVerifyCodeButton.setEnabled(false);
      } else {
        // A new code is requested only if more than 30000 ms have passed since
        // SecurityProtectModel.lastCodeSentTime, but the countdown restarts either way. At 20 s
        // after the last send, no request goes out and the countdown still starts.
        if (System.currentTimeMillis() - SecurityProtectModel.lastCodeSentTime > 30 * 1000 && workHandler != null) {
          workHandler.post(requestVerifyCodeTask);
        }
        startCountdown();
      }
    }
    // These counters record entry to the screen for the bind or change action.
    if (securityAction == 0) {
      PerfStatsDelegate.recordCount(30863);
    } else if (securityAction == 2) {
      PerfStatsDelegate.recordCount(30925);
    }
  }

  // 读取绑定手机号
  private void readIntentExtras()
  {
    // Without extras the defaults stay: a null number, level 0 and action 0 (bind).
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      bindMobileNum = extras.getString("SECURITY_BIND_MOBILE");
      urgencyPhone = extras.getString("URGENCY_PHONE");
      securityLevel = extras.getByte("SECURITY_LEVEL");
      securityAction = extras.getInt("SECURITY_ACTION", 0);
      Logger.i(TAG, "mBindMobileNum = " + bindMobileNum + " mSecurityLevel = " +  securityLevel + " mSecurityAction = " + securityAction);
    }
  }

  protected void onResume()
  {
    // super.onResume is called on both paths, as Activity requires.
    if (PlatformInfo.shouldFinishActivity()) {
      if (!isFinishing()) {
        finish();
      }
      super.onResume();
      return;
    }

    super.onResume();
  }

  private void startCountdown()
  {
    // Disables the button at once, then resets the countdown before starting its timer so a fresh
    // count begins.
    getVerifyCodeButton.setEnabled(false);
    SmsCountdown.getInstance().resetCountdown();
    SmsCountdown.getInstance().startTimer();
  }

  // 提交验证码进行校验
  private void submitVerifyCode()
  {
    // Empty input does nothing. Otherwise a progress dialog stays open until messageHandler gets
    // the model's reply.
    String verifyCode = verifyCodeEditText.getText().toString();
    if ((verifyCode == null) || (verifyCode.length() <= 0)) {
      return;
    }
    if (protectManager != null) {
      showProgressDialog(getString(R.string.str_security_protect_verifycodeing));
      protectManager.notifyResult(messageHandler, verifyCode, bindMobileNum, securityLevel, this.urgencyPhone, securityAction);
    }
  }

  private void requestVerifyCode()
  {
    // With a null number no request is posted, and startCountdown below still runs.
    if (protectManager != null) {
      if (bindMobileNum == null)
      {
        return;
      }

      workHandler.post(requestVerifyCodeTask);
    }

    startCountdown();
  }

  private void showProgressDialog(String msg)
  {
    // Keying the builder to this class lets onDestroy close the dialog through dismissAll.
    DialogManager.DialogBuilder progressDialogpuilder = new DialogManager.DialogBuilder(this, SecurityProtectVerifyCodeActivity.class);
    progressDialogpuilder.setMessage(msg).setCancelable(true);
    progressDialog = progressDialogpuilder.create(3);
    progressDialog.show();
  }

  private void dismissProgressDialog() {
    // Only a dialog that is showing is dismissed.
    if ((progressDialog != null) && (progressDialog.isShowing()))
      progressDialog.dismiss();
  }

  /**
   * Ids for showDialog and onCreateDialog, where Activity builds each managed dialog once and then
   * reuses it.
   */
  private static final int DLG_VERIFY_CODE_ERROR = 1;
  private static final int DLG_VERIFY_CODE_NET_ERROR = 2;
  private static final int DLG_VERIFY_CODE_EXPIRED = 3;
  private static final int DLG_NOT_BIND_SECURITY_PROTECT = 4;
  private static final int DLG_VERIFY_CODE_EXCEED_LIMIT = 5;

  /**
   * Found in initListeners and shown only while the code field has focus.
   */
  private View clearButtonView;

  //仅供UI线程调用
  protected Dialog onCreateDialog(int id)
  {
    // Unknown ids return null.
    Dialog dialog = null;
    switch (id) {
      case DLG_VERIFY_CODE_ERROR: {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SecurityProtectVerifyCodeActivity.class);
        builder.setTitleRes(R.string.str_warmtip_title).setMessageRes(R.string.str_verycode_error).setIconRes(17301543).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            // Dismisses through the managed-dialog id 1, which is DLG_VERIFY_CODE_ERROR, while the
            // other dialogs dismiss themselves directly.
            SecurityProtectVerifyCodeActivity.this.dismissDialog(1);
          }
        });
        dialog = builder.create(1);
        break;
      }

      case DLG_VERIFY_CODE_NET_ERROR: {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SecurityProtectVerifyCodeActivity.class);
        builder.setMessageRes(R.string.str_security_protect_net_error).setTitleRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        dialog = builder.create(1);
        break;
      }
      case DLG_VERIFY_CODE_EXPIRED: {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SecurityProtectVerifyCodeActivity.class);
        builder.setMessageRes(R.string.str_verycode_expire).setTitleRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        dialog = builder.create(1);
        break;
      }
      case DLG_NOT_BIND_SECURITY_PROTECT: {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SecurityProtectVerifyCodeActivity.class);
        builder.setMessageRes(R.string.str_acc_band).setTitleRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        dialog = builder.create(1);
        break;
      }
      case DLG_VERIFY_CODE_EXCEED_LIMIT:
      {
        // Uses its own message; as the last case it needs no break.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SecurityProtectVerifyCodeActivity.class);
        builder.setMessageRes(R.string.str_acc_unband).setTitleRes(R.string.str_warmtip_title).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        dialog = builder.create(1);
      }
    }

    return dialog;
  }

  private void openSettingActivity(int securityAction)
  {
    // Opens SecurityProtectSettingActivity with intent_key_security_changed set to true.
    Intent intent = new Intent();
    intent.setClass(this, SecurityProtectSettingActivity.class);
    intent.setFlags(67108864);

    Bundle bundle = new Bundle();
    bundle.putBoolean("intent_key_security_changed", true);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  private void toggleGetCodeButton(int viewId)
  {
    // Acts only for the not-received link and only once the button exists. Each call flips the
    // get-code button between its two visibility states.
    if (R.id.tv_lkbtn_not_receive_sms == viewId && getVerifyCodeButton != null)
      if (getVerifyCodeButton.getVisibility() == 8)
        getVerifyCodeButton.setVisibility(0);
      else
        getVerifyCodeButton.setVisibility(8);
  }

  protected void onDestroy()
  {
    // Quitting the looper ends the read thread and drops tasks still queued. Any dialogs built
    // under this class key are then closed.
    super.onDestroy();

    if (workHandler != null) {
      workHandler.getLooper().quit();
    }

    DialogManager.dismissAll(SecurityProtectVerifyCodeActivity.class);
  }

  private String readVerifyCodeFromSms(long timestamp)
  {
    Cursor cursor = null;
    String verifyCode = null;
    try {
      // Queries only the body column of messages dated at or after timestamp, newest first. The
      // scan stops at the first body that contains the keyword and the second marker and has at
      // least seven characters from the keyword's start. Nothing found, no rows or any Throwable
      // give null.
      Uri uri = Uri.parse("content://sms/");

      cursor = getContentResolver().query(uri, new String[] { "body" }, "date >=  " + timestamp, null, "date desc");

      if (cursor != null)
      {
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          do {
            String smsBody = cursor.getString(cursor.getColumnIndex("body"));

            if (smsBody != null) {
              if (smsBody.contains("验证码")) {
                if (smsBody.contains("示例公司")) {
                  int index = smsBody.indexOf("验证码");
                  if (smsBody.length() >= index + 7) {
                    // The code is the four characters after the three-character keyword. For a
                    // keyword at index 10, substring(13, 17) is taken, and the body must be at
                    // least 17 characters long.
                    String targetStr = smsBody.substring(index + 3, index + 7);
                    String pattern = "[0-9]*";
                    Pattern num = Pattern.compile(pattern);
                    Matcher matcher = num.matcher(targetStr);
                    // "[0-9]*" with matches() needs all four characters to be digits, so "1234" is
                    // accepted and "12ab" is not. Either way the scan stops here, so older
                    // messages are never checked.
                    if (matcher.matches())
                    {
                      verifyCode = targetStr;
                      break;
                    }
                    Logger.e(TAG, "readVerifyCode() " + targetStr);
                    break;
                  }
                }
              }
            }
          } while (cursor.moveToNext() && !cursor.isAfterLast());
        }
      }
    } catch (Throwable e1) {
      e1.printStackTrace();
    } finally {
      // The cursor is closed on every path, and an error while closing is ignored.
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Throwable localThrowable3) {
        }
      }
    }

    return verifyCode;
  }

  private void reportVerifyResult(boolean success, int errorCode) {
    // Bind counts success or failure and also reports failures with the message code. Change only
    // counts, and unbind records nothing.
    if (securityAction == 0) {
      if(success){
        PerfStatsDelegate.recordCount(30865);
      }else{
        PerfStatsDelegate.recordCount(30866);
        ErrorReporter.getInstance().reportError("phone_bind", errorCode, "");
      }
    } else if (securityAction == 2) {
      if(success){
        PerfStatsDelegate.recordCount(30926);
      }else{
        PerfStatsDelegate.recordCount(30927);
      }
    }
  }
}
