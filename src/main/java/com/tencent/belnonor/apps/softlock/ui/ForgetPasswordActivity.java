/*
 * Verifies the soft-lock owner's account before letting them set a new lock password. initData
 * reads the stored account and an integer account type from shared preferences, and that type
 * picks the layout and, on click, the login flow: type 7 runs verifyWechat, types 1 and 10 run
 * startLoginWithMode, type 2 runs startQqLogin with the typed password, and any other type only
 * shows an error toast. Login callbacks dismiss the shared progress dialog, and success paths call
 * navigateToSetPassword, which opens SetLockPasswordActivity; its result code 1 makes this
 * activity finish with result 3.
 */
package com.tencent.belnonor.apps.softlock.ui;

import account.AccountApiProvider;

import account.login.AccountLoginManager;
import account.login.WechatLoginCallback;
import account.login.LoginResultCallback;
import account.login.QqLoginCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginManager;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

/**
 * 
 * 找回密码-> 账号验证界面
 * 
 */
public class ForgetPasswordActivity extends PimBaseActivity {

	private static final String TAG = "ForgetPasswordActivity";

	private TextView passwordEdit;
	private Button verifyButton;
	private TextView tipsView;
	private AndroidLTopbar topBar;
	/**
	 * Single progress dialog for all login flows; showProgressDialog replaces it and
	 * dismissProgress hides it.
	 */
	private Dialog progressDialog;
	
	/**
	 * Stored lock account, shown in the tips and compared with identities returned by login; for
	 * type 2 its three-character country prefix is stripped off in initData.
	 */
	private String account;
	/**
	 * Default prefix, replaced by the first three characters of the stored account for type 2.
	 */
	private String countryCode = "+86";
	/**
	 * Login session kept as a field so the progress dialog's cancel listener can stop the running
	 * login.
	 */
	private AccountLoginManager loginSession;

	/**
	 * Preference keys: the first holds the account bound to the lock, the second its integer type
	 * that drives every branch in this activity.
	 */
	public static final String SOFT_LOCK_SET_ACCOUNT = "S_L_S_A";

	public static final String SOFT_LOCK_ACCOUNT_TYPE = "S_L_A_T";

	@Override
	protected void onUIInitFinished() {

	}

	@Override
	protected void initData() {
		// Falls back to the current account from AccountApiProvider when no lock account was
		// stored.
		account = SharedPrefsSettings.getInstance().getString(SOFT_LOCK_SET_ACCOUNT, AccountApiProvider.getAccount().getAccount());
		// account type 2 keeps the country code in front of the number
		if (SharedPrefsSettings.getInstance().getInt(SOFT_LOCK_ACCOUNT_TYPE, 0) == 2) {
			// Example: a stored value "+861234" gives countryCode "+86" and account "1234".
			countryCode = account.substring(0, 3);
			account = account.substring(3);
		}
		loginSession = new AccountLoginManager();
		setContentView(R.layout.activity_forget_password);
		tipsView = (TextView) findViewById(R.id.forget_password_verisf_tips);
		passwordEdit = (EditText) findViewById(R.id.forget_password_account_PWD);
		// Appends the account to the layout's tip text; type 7 overwrites this tip just below.
		tipsView.setText(tipsView.getText().toString() + account);

		verifyButton = (Button) findViewById(R.id.btn_forget_password_verify_btn);
		// Type 7 hides the password field because verification goes through verifyWechat rather
		// than a typed password.
		if (SharedPrefsSettings.getInstance().getInt(SOFT_LOCK_ACCOUNT_TYPE, 0) == 7) {
			findViewById(R.id.pwd_relative).setVisibility(View.GONE);
			passwordEdit.setVisibility(View.GONE);
			verifyButton.setText(R.string.soft_lock_forget_password_verify_wx_btn);
			tipsView.setText(R.string.soft_lock_forget_password_verify_wx_tips);
		}
		// Types 10 and 1 also hide the password field, since startLoginWithMode in verify takes no
		// password.
		if (SharedPrefsSettings.getInstance().getInt(SOFT_LOCK_ACCOUNT_TYPE, 0) == 10
				|| SharedPrefsSettings.getInstance().getInt(SOFT_LOCK_ACCOUNT_TYPE, 0) == 1) {
			findViewById(R.id.pwd_relative).setVisibility(View.GONE);
			passwordEdit.setVisibility(View.GONE);
			verifyButton.setText(R.string.soft_lock_forget_password_verify_qq_btn);
		}
		// The type is read again at click time, so the flow follows the current preference value
		// rather than the one seen in initData.
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SharedPrefsSettings.getInstance().getInt(SOFT_LOCK_ACCOUNT_TYPE, 0) == 7) {
					verifyWechat();
				} else {
					verify();
				}
			}
		});
		jumpToBackUriIfNeeded();
	}

	/**
	 * Despite its name, only sets up the top bar; its back button finishes with RESULT_CANCELED.
	 */
	private void jumpToBackUriIfNeeded() {
		topBar = (AndroidLTopbar) findViewById(R.id.forget_password_top_bar);
		topBar.setStyle(4);
		topBar.setTitleText(R.string.soft_lock_menu_forget_password);
		topBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Starts the login for the stored type and only then shows the progress dialog; the
	 * unsupported-type branch returns before the dialog, so none is left showing.
	 */
	private void verify() {
		if (SharedPrefsSettings.getInstance().getInt(SOFT_LOCK_ACCOUNT_TYPE, 0) == 10
				|| SharedPrefsSettings.getInstance().getInt(SOFT_LOCK_ACCOUNT_TYPE, 0) == 1) {
			loginSession.startLoginWithMode(new LoginResultCallback() {
				@Override
				public void onLoggedIn() {
					dismissProgress();
				}

				@Override
				public void onCancel() {
					dismissProgress();
				}

				@Override
				public void onError(int errorCode) {
					dismissProgress();
					showErrorCodeToast(errorCode);
				}

				@Override
				public void onAccountInfo(String qq, final String nick, final String icon, final String openId, final String at,
						final String rt, final String encryptToken, final long expired) {
					dismissProgress();
					// Passes icon and expired as the two identities navigateToSetPassword compares
					// with the stored account; a non-null icon matching neither stops navigation
					// with a toast.
					navigateToSetPassword(icon, Long.toString(expired));
				}

				@Override
				public void onComplete() {
					dismissProgress();
				}
			}, false);
		} else if (SharedPrefsSettings.getInstance().getInt(SOFT_LOCK_ACCOUNT_TYPE, 0) == 2) {
			// Type 2 logs in with the stripped country code, the account and the typed password;
			// only onSuccess moves on, and onNeedMobileVerify is reported to the user as a wrong
			// password.
			loginSession.startQqLogin(countryCode, account, passwordEdit.getText().toString(), new QqLoginCallback() {
				@Override
				public void onNeedMobileVerify() {
					FileLog.logError(TAG, "onLoginPwdIncorrect " + Thread.currentThread().getId());
					dismissProgress();
					showToast(R.string.soft_lock_login_wrong_password);
				}

				@Override
				public void onCancel() {
					FileLog.logError(TAG, "onLoginNumNotExist");
					dismissProgress();
				}

				@Override
				public void onError(int errorCode) {
					FileLog.logError(TAG, "onLoginFailure");
					dismissProgress();
				}

				@Override
				public void onSuccess() {
					FileLog.logError(TAG, "onLoginSuccess");
					dismissProgress();
					// Null arguments skip the identity check in navigateToSetPassword.
					navigateToSetPassword(null, null);
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog(getString(R.string.soft_lock_forget_password_verify_dialog));
	}

	/**
	 * Posts through runOnUiThread so it can be called from any thread, including login callbacks.
	 */
	private void showToast(final int strId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplication(), getResources().getText(strId), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same as showToast but formats errorCode into the login_err_code string.
	 */
	private void showErrorCodeToast(final int errorCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplication(), getResources().getString(R.string.login_err_code, errorCode), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void verifyWechat() {
		// Unlike verify, the dialog is shown before the auth request starts.
		showProgressDialog(getString(R.string.soft_lock_forget_password_verify_dialog));
		loginSession.startWechatAuth(new WechatLoginCallback() {
			@Override
			public void onNotInstall() {
				FileLog.logError(TAG, "onNotInstallWechat");
				dismissProgress();
			}

			@Override
			public void onUserReject() {
				FileLog.logError(TAG, "onUserReject");
				dismissProgress();
			}

			@Override
			public void onUserCancel() {
				FileLog.logError(TAG, "onUserCancel");
				dismissProgress();
			}

			@Override
			public void onAccountInfo(final String loginKey, final String unionId, final String nickName, final String userToken, final String openid,
					final String atoken, final String rtoken, final String AuCode, final String avatarUrl, final long uin) {
				FileLog.logError(TAG, "onAuthSuccess");
				// Only the WeChat identity stored for the lock may reset the password. A different
				// unionId gets a toast instead of navigation.
				if (unionId != null && unionId.equals(account)) {
					dismissProgress();
					navigateToSetPassword(null, null);
				} else {
					// The progress dialog stays up here; cancelling it cancels the login session.
					showToast(R.string.soft_lock_different_wx);
				}
			}

			@Override
			public void onLoggedIn() {
				FileLog.logError(TAG, "onLoginSuccess");
				dismissProgress();
			}

			@Override
			public void onError(final int errorCode) {
				FileLog.logError(TAG, "onLoginFail");
				dismissProgress();
				showErrorCodeToast(errorCode);
			}
		});
	}

	/**
	 * Builds a cancelable dialog whose cancel calls loginSession.cancel, so backing out of the
	 * dialog also stops the login in progress.
	 */
	private void showProgressDialog(String hint) {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ForgetPasswordActivity.class);
		builder.setSecondaryMessage(hint).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loginSession.cancel();
			}
		});
		progressDialog = builder.create(3);
		progressDialog.show();
	}

	/**
	 * Skips the dismiss while the activity is finishing, when no dialog was created, or when it is
	 * already hidden, so callbacks can call it repeatedly.
	 */
	private void dismissProgress() {
		if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * With a null first argument it navigates directly; otherwise at least one of the two values
	 * must equal the stored account or a login_err_account toast ends the call.
	 */
	private void navigateToSetPassword(String otherOpenId, String ltUin) {
		if (otherOpenId != null) {
			if (!otherOpenId.equals(account) && !ltUin.equals(account)) {
				showToast(R.string.login_err_account);
				return;
			}
		}
		Intent i = new Intent();
		i.setClass(ForgetPasswordActivity.this, SetLockPasswordActivity.class);
		// Forwards the caller's "from" extra only for values 7 and 8; any other value is just
		// logged and the extra is left out.
		if (ForgetPasswordActivity.this.getIntent().getIntExtra("from", 0) == 7) {
			i.putExtra("from", 7);
		} else if (ForgetPasswordActivity.this.getIntent().getIntExtra("from", 0) == 8) {
			i.putExtra("from", 8);
		} else {
			FileLog.logInfo(TAG, "failed to find origin");
		}
		// Uses request code 1; the password screen's result comes back through onActivityResult.
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 256 hands the returned data to QQLoginManager.wloginInstance; any return other
		// than -1001 dismisses the dialog and shows a retry toast, and this request never reaches
		// the result switch.
		if (requestCode == 256) {
			QQLoginManager.getInstance();
			int ret = QQLoginManager.wloginInstance.a(QQLoginManager.createLoginConfig(), data);
			if (-1001 != ret) {
				dismissProgress();
				showToast(R.string.login_err_retry);
			}
			return;
		}
		// For any other request the dialog is dismissed; only result code 1 finishes this
		// activity, passing result 3 back to its caller.
		dismissProgress();
		switch(resultCode) {
		case 1:
			setResult(3);
			finish();
			break;
		}
	}

}
