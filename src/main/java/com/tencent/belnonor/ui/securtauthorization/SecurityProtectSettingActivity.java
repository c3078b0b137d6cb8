/*
 * Runs the phone-binding security protection screen. initData reads where the screen was opened
 * from, inflates the layout and wires every button to the shared mClickListener. Each onResume
 * asks mBindChecker.isActive() for the binding state, and refreshUI2 swaps between the bound and
 * unbound views. Buttons lead to verification or binding screens through startVerifyActivity and
 * createBindMobileIntent, and onActivityResult opens the next screen once a verification returns
 * OK. The top-bar back button, the back key and the OK button all leave in the same order of
 * checks: the doctor flow first, then the login source, then the smart-order source.
 */
package com.tencent.belnonor.ui.securtauthorization;

import accountsecurity.BindInfoStore;

import account.AccountInfo2;

import app.callback3.HandlerBinder;

import app.security.SecurityStatusChecker;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.UiTaskManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.dataprotectionguide.views.SetSyncPwdActivity;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.common.profilereport.object.BindMobileObject;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.ui.BindMobileActivity;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.report2.SoftUseUploadController;

import healthcheck.DoctorUtil;

import java.lang.ref.WeakReference;

import prefs.SharedPrefsSettings;

import operation.OperationReporter;

import ui.adapter.SecurityLevelAdapter;

/*
 * 手机安全保护页
 * 
 */
public class SecurityProtectSettingActivity extends PimBaseActivity {

  /**
   * Tag used by every FileLog call in this class.
   */
  private static final String LOG_TAG = "SecurityProtectSettingActivity";

  /**
   * Request codes below are matched in onActivityResult. After an OK result, the bind and
   * modify-bind codes open BindMobileActivity with the matching action code.
   */
  public static final int REQUEST_CODE_SECURITY_PROTECT_BIND = 1287;

  // 进入解除页
  public static final int REQUEST_CODE_SECURITY_PROTECT_UNBIND = 1286;

  public static final int REQUEST_CODE_SECURITY_PROTECT_MDFBIND = 1288;
  /**
   * Both level codes lead to a follow-up screen that receives the current level from
   * SecurityLevelAdapter, cast to a byte.
   */
  public static final int REQUEST_CODE_SECURITY_PROTECT_LEVEL_NOTIFICATION = 1289;
  public static final int REQUEST_CODE_SECURITY_PROTECT_LEVEL_AUTHORIZATION = 1296;
  /**
   * The result of this request is read by handleSetPwdResult.
   */
  public static final int REQUEST_CODE_SECURITY_PROTECT_SET_SYNC_PWD = 20634;

  // 解除页跳转过来
  public static final int SECURITY_PROTECT_UNBIND = 1;

  // 进入绑定页
  public static final int SECURITY_PROTECT_BIND = 0;

  // 进入修改绑定手机页
  public static final int SECURITY_PROTECT_MDFBIND = 2;

  // 进入安全等级修改页
  public static final int SECURITY_PROTECT_NOTIFICATION = 3;

  // 进入授权中介修改页
  public static final int SECURITY_PROTECT_AUTHORIZATION = 4;

  // 有绑定手机,从云账户登录跳过来
  public static final int SECURITY_PROTECT_HAS_BIND_PHONE_FROM_CLOUD = 5;

  public static final int JUMP_TO_PAGE_MORE_DATA_SYNC = 0;

  public static final String INTENT_EXTRA_JUMP_FROM_DATA_PROTECTION =
      "intent_extra_jump_from_data_protection";

  /**
   * Compared with the INTENT_EXTRA_JUMP_SRC value to set mIsJumpFromSmartOrder.
   */
  public static final String INTENT_EXTRA_JUMP_FROM_SMART_ORDER = "intent_extra_jump_from_smart_order";

  public static final String INTENT_EXTRA_JUMP_SRC = "intent_extra_jump_src";

  public static final String INTENT_EXTRA_SECURITY_LEVEL = "SECURITY_LEVEL";

  /**
   * Key for the action code. handleSecurityChange reads it with a default of -1, and -1 makes
   * showActionResult return without a toast.
   */
  public static final String INTENT_EXTRA_SECURITY_ACTION = "SECURITY_ACTION";

  public static final String INTENT_EXTRA_SECURITY_BIND_MOBILE = "SECURITY_BIND_MOBILE";

  public static final String INTENT_EXTRA_HAS_BIND = "HAS_BIND";

  public static final String INTENT_EXTRA_IS_JUMP_FROM_LOGIN_ACTIVITY =
      "IS_JUMP_FROM_LOGIN_ACTIVITY";

  /**
   * One-shot flag. handleSecurityChange removes it from the intent after using it, so later
   * onResume calls do not repeat the result toast.
   */
  public static final String INTENT_KEY_SECURITY_CHANGED = "intent_key_security_changed";

  private ImageView mSecurityIcon = null;

  private TextView mBindMobileText = null;

  private TextView mBindTipsText = null;

  /**
   * Created in initData. Its isActive() result drives the views, the result code given to the
   * caller, and the stored "b_p_a" preference.
   */
  private HandlerBinder mBindChecker = null;

  private AndroidLTopbar mTopBar;

  /**
   * True only when the jump source equals INTENT_EXTRA_JUMP_FROM_SMART_ORDER. In that case the
   * back paths set a result for the caller.
   */
  private boolean mIsJumpFromSmartOrder;

  @Override
  protected final void initData() {
    //doctor流程再跳转回Doctor界面不做改动，只上报来源
    jumpToBackUriIfNeeded();
    // Created before the finishing check, so onResume and the back handlers have a checker even if
    // the layout is skipped.
    mBindChecker = new SecurityStatusChecker();
    Intent intent = getIntent();
    if (intent != null) {
      // mIsJumpFromLogin is declared further down in the class. It stays false when the extra is
      // absent.
      mIsJumpFromLogin = intent.getBooleanExtra(INTENT_EXTRA_IS_JUMP_FROM_LOGIN_ACTIVITY, false);
      FileLog.logInfo(LOG_TAG, "initData() mIsJumpFromLogin = " + mIsJumpFromLogin);
      if (mIsJumpFromLogin) {
        // Skipped when the task is 30, because jumpToBackUriIfNeeded has already reported 30899 in
        // that case. This way the count is not added twice.
        if (UiTaskManager.getNormalTask() != 30) {
          SoftUseUploadController.reportCount(30899, false);
        }
      }
      String jumSrc = intent.getStringExtra(INTENT_EXTRA_JUMP_SRC);
      // A null or empty source gives false before equals is reached.
      mIsJumpFromSmartOrder =
          !TextUtils.isEmpty(jumSrc) && jumSrc.equals(INTENT_EXTRA_JUMP_FROM_SMART_ORDER);
    }
    // When the activity is already finishing, the layout is not set and the view fields stay null.
    if (isFinishing())
      return;
    setContentView(R.layout.layout_security_protect_setting);
    initTopBar();
    mSecurityIcon = (ImageView) findViewById(R.id.imageView_security_protect_icon);
    ((Button) findViewById(R.id.button_security_open)).setOnClickListener(mClickListener);
    mBindMobileText = (TextView) findViewById(R.id.tv_security_protect_bindmobile);
    mBindTipsText = (TextView) findViewById(R.id.textview_security_protect_bindtips);
    ((Button) findViewById(R.id.btn_security_unbind)).setOnClickListener(mClickListener);
    ((Button) findViewById(R.id.btn_security_mdfbind)).setOnClickListener(mClickListener);
  }

  /**
   * Only reports two counters when the normal task is 30. It starts no activity.
   */
  private void jumpToBackUriIfNeeded() {
    if (UiTaskManager.getNormalTask() == 30) {
      FileLog.logInfo(LOG_TAG, "report() REQUESTCODE_DOCTOR_DETECT_JUST_ACCOUNT_BIND");
      SoftUseUploadController.reportCount(30858, false);
      SoftUseUploadController.reportCount(30899, false);
    }
  }

  private void initTopBar() {
    mTopBar = (AndroidLTopbar) findViewById(R.id.layout_secutity_protect_setting_top_bar);
    mTopBar.setTitleText(R.string.setting_security_protect);

    mTopBar.setStyle(3);

    // The order of checks matters: the doctor flow wins over the login source, and the login
    // source wins over smart order. Every branch ends in finish().
    mTopBar.setBackClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (UiTaskManager.getNormalTask() == 30 || MainUIState.isJumpFromDoctorDetect()) {
          FileLog.logInfo(LOG_TAG, "onKeyDown() come from Doctor");
          jumpToDoctor();
        } else if (mIsJumpFromLogin) {
          jumpToMainPage();
        } else if (mIsJumpFromSmartOrder) {
          boolean ret = mBindChecker.isActive();
          FileLog.logInfo(LOG_TAG, "isBinded = " + ret);
          // The smart-order caller gets RESULT_OK only if binding is active at the moment the user
          // leaves.
          setResult(ret ? RESULT_OK : RESULT_CANCELED);
        }
        finish();
      }

    });
  }

  @Override
  protected void onUIInitFinished() {
    // Reports counter 30974 once the UI is ready, but only when binding is already active.
    if (isFinishing()) {
      return;
    }
    if (mBindChecker != null) {
      if (mBindChecker.isActive()) {
        SoftUseUploadController.reportCount(30974, false);
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // The new intent is handled first and then stored with setIntent. Because handleSecurityChange
    // removed the flag from this intent object, the handleSecurityChange call in onResume finds
    // nothing to repeat.
    if (intent != null) {
      handleSecurityChange(intent);
      setIntent(intent);
    }
    super.onNewIntent(intent);
  }

  private void handleSecurityChange(Intent intent) {
    Bundle b = intent.getExtras();
    // Only a true flag turns the page into its result state. The button row is hidden, the OK
    // button is shown, and the icon is set to the bound image.
    if (b != null && b.getBoolean(INTENT_KEY_SECURITY_CHANGED, false)) {
      intent.removeExtra(INTENT_KEY_SECURITY_CHANGED);
      showActionResult(b.getInt(INTENT_EXTRA_SECURITY_ACTION, -1));
      findViewById(R.id.security_protect_setting_btns).setVisibility(View.GONE);
      View ok_button = findViewById(R.id.btn_security_protect_ok);
      ok_button.setOnClickListener(mClickListener);
      ok_button.setVisibility(View.VISIBLE);

      // 是否展现“设置同步密码”按钮
      if (isSyncPwdEnabled()) {
        TextView tvSetSyncPwd = (TextView) findViewById(R.id.btn_set_sync_pwd);
        tvSetSyncPwd.setOnClickListener(mClickListener);
        tvSetSyncPwd.setVisibility(View.VISIBLE);
        SoftUseUploadController.reportCount(32042, false);
      }
      mSecurityIcon.setImageResource(R.drawable.phone_type_ok);
    }
  }

  /**
   * Holds the activity through a WeakReference, so a pending message does not keep the activity
   * alive. A message that arrives after the activity is collected is dropped.
   */
  private static final class SecurityHandler extends Handler {

    private WeakReference<SecurityProtectSettingActivity> mActivityRef;

    public SecurityHandler(SecurityProtectSettingActivity activity) {
      mActivityRef = new WeakReference<SecurityProtectSettingActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      SecurityProtectSettingActivity activity = mActivityRef.get();
      if (null == activity) {
        return;
      }
      switch (msg.what) {
        // All three message codes take the same path. The path re-reads the binding state, stores
        // it through DoctorUtil, refreshes the views, and returns to the doctor screen when in the
        // doctor flow.
        case 36886:
        case 36877:
        case 36878:
          if (activity.mBindChecker != null) {
            boolean hasBind = activity.mBindChecker.isActive();
            DoctorUtil.setDataProtectResult(hasBind);
            FileLog.logInfo(LOG_TAG, "mHasBind = " + hasBind);
            activity.refreshUI2(hasBind);
            // Doctor流程
            if (UiTaskManager.getNormalTask() == 30 || MainUIState.isJumpFromDoctorDetect()) {
              FileLog.logInfo(LOG_TAG, "REQUESTCODE_DOCTOR_DETECT_JUST_ACCOUNT_BIND");
              activity.jumpToDoctor();
            }
          }
          break;
        default:
          break;
      }
    }
  };

  private final Handler mHandler = new SecurityHandler(this);

  /**
   * Runs on every return to the screen. The one-shot result flag is handled before the views are
   * refreshed from the checker. The refresh therefore uses the latest binding state even after
   * showActionResult has set a different view.
   */
  @Override
  protected void onResume() {
    Intent intent = getIntent();
    if (intent != null) {
      handleSecurityChange(intent);
    }
    if (mBindChecker != null) {
      boolean isBinded = mBindChecker.isActive();
      refreshUI2(isBinded);
      // Stores the current binding state under "b_p_a" on every resume.
      SharedPrefsSettings.getInstance().putBoolean("b_p_a", isBinded);
    }
    super.onResume();
  }

  /**
   * Maps an action code to a toast. For example, action 1 shows the unbind-success text and
   * switches the view to unbound. Actions 3 and 4 share the level-changed text. Actions 0 to 4
   * without a case here, such as 2, leave resid at -1, so no toast is shown.
   */
  private void showActionResult(int action) {
    int resid = -1;
    if (-1 == action) {
      return;
    }
    switch (action) {
      case SECURITY_PROTECT_BIND:
        resid = R.string.str_security_protect_bind_success;
        break;
      case SECURITY_PROTECT_UNBIND:
        resid = R.string.str_security_protect_unbind_success;
        refreshUI2(false);
        break;
      case SECURITY_PROTECT_AUTHORIZATION:
        resid = R.string.str_security_protect_change_level_success;
        break;
      case SECURITY_PROTECT_NOTIFICATION:
        resid = R.string.str_security_protect_change_level_success;
        break;
    }
    if (-1 != resid) {
      ToastUtil.showToastByResId(resid, Toast.LENGTH_LONG);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * The result code follows the binding state at destroy time. Dialogs registered for this class
   * are dismissed.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mBindChecker != null && mBindChecker.isActive()) {
      setResult(RESULT_OK);
    } else {
      setResult(RESULT_CANCELED);
    }
    DialogManager.dismissAll(getClass());
    FileLog.logInfo(LOG_TAG, "onDestroy");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    FileLog.logInfo(LOG_TAG,
        "onActivityResult " + requestCode + " " + resultCode + " " + data);
    super.onActivityResult(requestCode, resultCode, data);
    if (isFinishing())
      return;
    // Cancelled or failed child screens change nothing here.
    if (resultCode != RESULT_OK) {
      return;
    }
    switch (requestCode) {
      case REQUEST_CODE_SECURITY_PROTECT_SET_SYNC_PWD:
        FileLog.logInfo(LOG_TAG, "REQUEST_CODE_SECURITY_PROTECT_SET_SYNC_PWD");
        Intent mIntent = new Intent();
        // A null data intent is replaced with an empty one, so handleSetPwdResult reads false.
        handleSetPwdResult(data != null ? data : mIntent);
        return;
      case REQUEST_CODE_SECURITY_PROTECT_UNBIND:
        FileLog.logInfo(LOG_TAG, "REQUEST_CODE_SECURITY_PROTECT_UNBIND");
        // After a successful unbind verification, the screen closes. In the doctor flow it only
        // logs before closing. When opened from login, it goes home first.
        if (resultCode == RESULT_OK) {
          // Doctor流程
          if (UiTaskManager.getNormalTask() == 30 || MainUIState.isJumpFromDoctorDetect()) {
            FileLog.logInfo(LOG_TAG, "onActivityResult() REQUESTCODE_DOCTOR_DETECT_JUST_ACCOUNT_BIND");
          } else if (mIsJumpFromLogin) {
            jumpToMainPage();
          }
          finish();
        }
        return;
      // Level-authorization verification succeeded: UrgencyPhoneActivity is opened with action 4,
      // the bound number and the current level.
      case REQUEST_CODE_SECURITY_PROTECT_LEVEL_AUTHORIZATION:
        mIntent = new Intent();
        BindInfoStore store = BindInfoStore.getInstance();
        mIntent.setClass(SecurityProtectSettingActivity.this, UrgencyPhoneActivity.class);

        Bundle mBundle = new Bundle();
        mBundle.putInt(INTENT_EXTRA_SECURITY_ACTION, SECURITY_PROTECT_AUTHORIZATION);
        mBundle.putString(INTENT_EXTRA_SECURITY_BIND_MOBILE, store.getAccountNumber());
        mBundle.putByte(INTENT_EXTRA_SECURITY_LEVEL,
            (byte) SecurityLevelAdapter.getCurrentLevel());

        mIntent.putExtras(mBundle);

        startActivity(mIntent);
        return;
      // Level-notification verification succeeded: the code-entry screen is opened with action 3,
      // the bound number and the current level.
      case REQUEST_CODE_SECURITY_PROTECT_LEVEL_NOTIFICATION:
        mIntent = new Intent();
        BindInfoStore store2 = BindInfoStore.getInstance();
        mIntent.setClass(SecurityProtectSettingActivity.this, SecurityProtectVerifyCodeActivity.class);

        mBundle = new Bundle();
        mBundle.putInt(INTENT_EXTRA_SECURITY_ACTION, SECURITY_PROTECT_NOTIFICATION);
        mBundle.putString(INTENT_EXTRA_SECURITY_BIND_MOBILE, store2.getAccountNumber());
        mBundle.putByte(INTENT_EXTRA_SECURITY_LEVEL,
            (byte) SecurityLevelAdapter.getCurrentLevel());

        mIntent.putExtras(mBundle);
        startActivity(mIntent);
        return;
      // After a successful verification, the binding page opens with the matching action and no
      // account extra. The result is not awaited.
      case REQUEST_CODE_SECURITY_PROTECT_MDFBIND:
        mIntent = createBindMobileIntent(SECURITY_PROTECT_MDFBIND, null);
        startActivity(mIntent);
        return;
      case REQUEST_CODE_SECURITY_PROTECT_BIND:
        mIntent = createBindMobileIntent(SECURITY_PROTECT_BIND, null);
        startActivity(mIntent);
        return;
    }
  }

  private void handleSetPwdResult(Intent intent) {
    // A missing extra reads as false and leaves both buttons visible.
    boolean result = intent.getBooleanExtra("set_pwd_result", false);
    if (result) {
      FileLog.logInfo(LOG_TAG, "set pwd result=" + result);
      findViewById(R.id.btn_security_protect_ok).setVisibility(View.GONE);
      findViewById(R.id.btn_set_sync_pwd).setVisibility(View.GONE);
    }
  }

  /**
   * The bound number is reported only when security is enabled and the number is non-null and
   * non-empty. The bind-mobile ADD operation is reported in every case. Because refreshUI2(true)
   * calls this, each resume while bound reports again.
   */
  private void reportBindMobile() {
    BindInfoStore store = BindInfoStore.getInstance();
    if (store.isSecurityEnabled() && store.getAccountNumber() != null
        && !store.getAccountNumber().equals("")) {
      BindMobileObject bindMobileJY = new BindMobileObject();
      bindMobileJY.mobileNumber = store.getAccountNumber();
      OperationReporter.report(2, bindMobileJY);
    }
    BelnoNorOperationObject qo = new BelnoNorOperationObject();
    qo.kind = BelnoNorOperationObject.OperationKind.BIND_MOBILE;
    qo.action = BelnoNorOperationObject.OperationAction.ADD;
    OperationReporter.report(7, qo);
  }

  /**
   * Switches every view that depends on the binding state. It needs the views from initData and
   * the top bar from initTopBar.
   */
  private void refreshUI2(boolean isBinded) {
    FileLog.logInfo(LOG_TAG, "refreshUI() isBinded=" + isBinded);
    if (isBinded) {
      findViewById(R.id.button_security_open).setVisibility(View.GONE);
      findViewById(R.id.tv_tips2).setVisibility(View.GONE);
      findViewById(R.id.security_protect_binded).setVisibility(View.VISIBLE);
      String mobileText = BindInfoStore.getInstance().getAccountNumber();
      // The stored level minus one, cast to a byte. It is used only for logging. For example,
      // getLevel() returning 3 logs 2.
      byte mSecurityLevel =
          (byte) (BindInfoStore.getInstance()
              .getLevel() - 1);
      FileLog.logInfo(LOG_TAG, "mSecurityLevel:" + mSecurityLevel);
      findViewById(R.id.btn_security_mdfbind).setVisibility(View.VISIBLE);
      findViewById(R.id.btn_security_unbind).setVisibility(View.VISIBLE);
      mSecurityIcon.setImageResource(R.drawable.phone_type_ok);
      mBindMobileText.setText(getString(R.string.str_security_phone_text));
      // The bound number is put into the tips format string.
      mBindTipsText.setText(getString(R.string.str_security_binded_tips, mobileText));
      reportBindMobile();
      // 是否展现“设置同步密码”按钮
      if (isSyncPwdEnabled()) {
        mTopBar.setRightEdgeImageView(true, mClickListener, R.drawable.ic_lock_black_copy_c);
        SoftUseUploadController.reportCount(32044, false);
      }
    } else {
      findViewById(R.id.button_security_open).setVisibility(View.VISIBLE);
      findViewById(R.id.tv_tips2).setVisibility(View.VISIBLE);
      findViewById(R.id.btn_security_mdfbind).setVisibility(View.GONE);
      findViewById(R.id.btn_security_unbind).setVisibility(View.GONE);
      mSecurityIcon.setImageResource(R.drawable.no_bangding);
      mBindMobileText.setText(getString(R.string.str_security_protect_switch));
      mBindTipsText.setText(getString(R.string.str_security_protect_tips));
    }
  }

  /**
   * One listener, shared by every clickable view on the page, that branches on the view id.
   */
  private final View.OnClickListener mClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = null;
      switch (v.getId()) {
        case R.id.btn_security_mdfbind:
          SoftUseUploadController.reportCount(30919, false);
          // Routes through startVerifyActivity, which picks the verification screen from the
          // account type.
          startVerifyActivity(REQUEST_CODE_SECURITY_PROTECT_MDFBIND, SECURITY_PROTECT_MDFBIND);
          break;
        case R.id.btn_security_unbind:
          SoftUseUploadController.reportCount(30915, false);
          startVerifyActivity(REQUEST_CODE_SECURITY_PROTECT_UNBIND, SECURITY_PROTECT_UNBIND);
          break;
        case R.id.btn_security_protect_ok:
          // Doctor流程
          if (UiTaskManager.getNormalTask() == 30 || MainUIState.isJumpFromDoctorDetect()) {
            FileLog.logInfo(LOG_TAG, "onKeyDown() come from Doctor");
            jumpToDoctor();
          } else if (mIsJumpFromLogin) {
            jumpToMainPage();
          } else if (mIsJumpFromSmartOrder) {
            // Unlike the back paths, OK gives the smart-order caller RESULT_OK without checking
            // the binding state.
            setResult(RESULT_OK);
          }
          finish();
          break;
        case R.id.right_edge_image_relative:
          jumpToSetSyncPwd();
          break;
        case R.id.button_security_open:
          // A non-empty session key opens binding with action 5 and passes the key as the
          // bind-mobile extra. Otherwise binding opens with action 0 and no extra. Neither waits
          // for a result.
          if (!TextUtils.isEmpty(BindInfoStore.getInstance().getSessionKey())) {
            SoftUseUploadController.reportCount(30982, false);
            intent =
                createBindMobileIntent(SECURITY_PROTECT_HAS_BIND_PHONE_FROM_CLOUD, BindInfoStore
                    .getInstance().getSessionKey());
            startActivity(intent);
          } else {
            SoftUseUploadController.reportCount(30973, false);
            intent =
                createBindMobileIntent(SECURITY_PROTECT_BIND, null);
            startActivity(intent);
          }
          break;
        case R.id.btn_set_sync_pwd:
          SoftUseUploadController.reportCount(32045, false);
          intent = new Intent(SecurityProtectSettingActivity.this, SetSyncPwdActivity.class);
          // Waits for the result, which onActivityResult passes to handleSetPwdResult.
          startActivityForResult(intent, REQUEST_CODE_SECURITY_PROTECT_SET_SYNC_PWD);
        default:
          break;
      }
    }
  };

  /**
   * Chooses the verification screen by account type. Type 7 opens WechatAuthActivity and type 2
   * falls through to the else branch, while other types open NewIdentityVerifyActivity. Both of
   * these wait for a result under requestCode. For type 2, unbind opens the code-entry screen with
   * the bound number, and other actions go straight to BindMobileActivity. For example, a type-2
   * modify-bind opens BindMobileActivity with action 2. Type-2 screens are started without a
   * result, so onActivityResult never sees them.
   */
  private void startVerifyActivity(int requestCode, int actionId) {
    Intent mIntent = new Intent();
    Bundle mBundle = new Bundle();
    mBundle.putInt(INTENT_EXTRA_SECURITY_ACTION, actionId);
    // 微信账号走微信授权验证
    if (AccountInfo2.getInstance().getAccountType() == 7) {
      mIntent.setClass(SecurityProtectSettingActivity.this, WechatAuthActivity.class);
    } else if (AccountInfo2.getInstance().getAccountType() == 2) {
      // 手机号帐号：解绑以发到绑定手机的验证码验证（验证码页的解绑），更换号码以发到新号码的验证码验证
      if (actionId == SECURITY_PROTECT_UNBIND) {
        mBundle.putString(INTENT_EXTRA_SECURITY_BIND_MOBILE, BindInfoStore.getInstance().getAccountNumber());
        mIntent.setClass(SecurityProtectSettingActivity.this, SecurityProtectVerifyCodeActivity.class);
        mIntent.putExtras(mBundle);
      } else {
        // The bundle built above is dropped here. createBindMobileIntent builds its own bundle
        // with the same action.
        mIntent = createBindMobileIntent(actionId, null);
      }
      startActivity(mIntent);
      return;
    } else {
      mIntent.setClass(SecurityProtectSettingActivity.this, NewIdentityVerifyActivity.class);
    }
    mIntent.putExtras(mBundle);
    // The action extra travels with the intent, and the request code brings the OK result back to
    // onActivityResult.
    startActivityForResult(mIntent, requestCode);
  }

  private void jumpToSetSyncPwd() {
    FileLog.logInfo(LOG_TAG, "jumpToSetSyncPwdActivity");
    startActivity(new Intent(SecurityProtectSettingActivity.this, SetSyncPwdActivity.class));
  }

  private Intent createBindMobileIntent(int actionCode, String queryBindAccount) {
    Intent intent = new Intent();
    intent.setClass(SecurityProtectSettingActivity.this, BindMobileActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt(INTENT_EXTRA_SECURITY_ACTION, actionCode);
    // A null account leaves out the bind-mobile extra entirely.
    if (queryBindAccount != null) {
      bundle.putString(INTENT_EXTRA_SECURITY_BIND_MOBILE, queryBindAccount);
    }
    intent.putExtras(bundle);
    return intent;
  }

  private void jumpToMainPage() {
    // Opens the home activity with page 0. CLEAR_TOP removes activities above it if it is already
    // in the task.
    Intent mIntent = new Intent(SecurityProtectSettingActivity.this, MiuiJumpUtil.getHomeActivityClass());
    mIntent.putExtra("page", 0);
    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(mIntent);
  }

  // 从登陆页面跳转过来
  private boolean mIsJumpFromLogin = false;

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Follows the same order of checks as the top-bar back button. It consumes the back key so the
    // default handling does not run.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Doctor流程
      if (UiTaskManager.getNormalTask() == 30 || MainUIState.isJumpFromDoctorDetect()) {
        FileLog.logInfo(LOG_TAG, "onKeyDown() come from Doctor");
        jumpToDoctor();
      } else if (mIsJumpFromLogin) {
        jumpToMainPage();
      } else if (mIsJumpFromSmartOrder) {
        boolean ret = mBindChecker.isActive();
        FileLog.logInfo(LOG_TAG, "isBinded = " + ret);
        setResult(ret ? RESULT_OK : RESULT_CANCELED);
      }
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void jumpToDoctor() {
    // The doctor-detect flag is cleared before the doctor screen starts. Without this, later back
    // or OK presses would keep routing to the doctor screen.
    MainUIState.setJumpFromDoctorDetect(false);
    Intent doctorIntent =
        new Intent(SecurityProtectSettingActivity.this, DoctorDetectNewActivity.class);
    doctorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(doctorIntent);
  }

  /**
   * 是否展现同步密码按钮
   */
  private boolean isSyncPwdEnabled() {
    return false;
  }
}
