/*
 * Drives an account security verification step. On start it queries the account's contacts on a
 * background thread and requests a code, then submits what the user types. Results from both the
 * query and the submission arrive as messages on messageHandler, which shows masked contacts,
 * finishes with RESULT_OK, or opens one of three warning dialogs built in onCreateDialog. The
 * logout icon and the back key both report a cancel, clear account data and remove tasks; only the
 * logout path then opens account settings.
 */
package com.tencent.qqpim.ui.securtauthorization;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.authorization.AuthorizationModel;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.apps.AppStateManager;
import com.tencent.qqpim.sdk.apps.security.AccountSecurityInfo;
import com.tencent.qqpim.sdk.apps.security.AccountSecurityQuery;
import com.tencent.qqpim.sdk.helper.stat.StatisticsReporter;
import com.tencent.qqpim.ui.account.AccountSettingActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.utils.TaskHelper;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * Account security authorization activity
 * 
 */
public class AuthorizationActivity extends PimBaseActivity {

	/**
	 * These views are bound in initViews and are null until it runs.
	 */
	private EditText verifyCodeEdit = null;
	private Button okButton = null;
	private View regetButton = null;
	private TextView tipsText = null;
	private View clearButton;

	/**
	 * Holds the last dialog from showProgressDialog so the handler can close it; each submit
	 * replaces it with a new one.
	 */
	private Dialog progressDialog = null;

	/**
	 * Created on the thread that builds the activity, so results posted from the query thread in
	 * queryAuthorization are handled on that thread, where views may be touched.
	 */
	private final Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs before the switch so the progress dialog from submitVerifyCode closes whatever
			// the outcome, including codes with no case of their own.
			dismissProgressDialog();

			switch (msg.what) {

				case 36877: {

					// Shows the masked primary and secondary contacts, one per line when both
					// exist; if both are empty the tips text is left unchanged.
					String name = AccountSecurityInfo.getInstance().getPrimaryContact();
					String address = AccountSecurityInfo.getInstance().getSecondaryContact();

					String processedName = null;
					String processedAddress = null;

					if (!TextUtils.isEmpty(name)) {
						processedName = maskNumber(name);
					}

					if (!TextUtils.isEmpty(address)) {
						processedAddress = maskNumber(address);
					}

					if ((processedName != null) && (processedAddress != null)) {
						tipsText.setText(processedName + "\n" + processedAddress);
					} else if (processedName != null) {
						tipsText.setText(processedName);
					} else if (processedAddress != null) {
						tipsText.setText(processedAddress);
					}

					break;
				}
				case 65543: {
					// Clears the pending flag before finishing; the caller receives RESULT_OK.
					StatisticsReporter.getInstance().reportAuthorizationSuccess();
					AppStateManager.getInstance().setAuthorizationPending(false);

					finishWithOk();
					break;
				}
				case 32780: {
					// Each of these three codes is reported and mapped to dialog id 1, 2 or 3 of
					// onCreateDialog; any other code is only reported.
					StatisticsReporter.getInstance().report(msg.what);
					showDialog(1);
					break;
				}
				case 4098: {
					StatisticsReporter.getInstance().report(msg.what);
					showDialog(2);
					break;
				}
				case 36881: {
					StatisticsReporter.getInstance().report(msg.what);
					showDialog(3);
					break;
				}
				default:
					StatisticsReporter.getInstance().report(msg.what);
					break;
			}
		}

		private void finishWithOk() {
			setResult(Activity.RESULT_OK);
			AuthorizationActivity.this.finish();
		}

		// Masks the middle of a contact string while keeping its length. Null gives null, and
		// under 3 chars the string is returned as is. For 3 to 5 chars only the first and last
		// stay, so length 4 gives first + "**" + last.
		private final String maskNumber(String number) {

			String result = null;
			if (number != null) {

				final int length = number.length();
				if (length < 3) {
					result = number;
				} else {
					String prefix = null;
					if (length < 6) {

						final char first = number.charAt(0);
						final char last = number.charAt(length - 1);

						switch (length) {
							case 3: {
								prefix = "*";
								break;
							}
							case 4: {
								prefix = "**";
								break;
							}
							case 5: {
								prefix = "***";
								break;
							}
							default: {
								break;
							}
						}

						result = first + prefix + last;

					} else {

						// From 6 chars up, exactly four middle chars become "****". For 11 chars,
						// length>>1 is 5 and odd length cuts at 4, giving chars 0-3, "****", chars
						// 8-10.
						final int visibleLength = length >> 1;
						final int secondPart;

						if ((length % 2) == 0) {
							// Even lengths cut one earlier: for 6 chars, 3-2 gives 1, so the
							// result is char 0, "****", char 5.
							secondPart = visibleLength - 2;
						} else {
							secondPart = visibleLength - 1;
						}

						prefix = number.substring(0, secondPart);
						String suffixNumber = number.substring(secondPart + 4);

						result = prefix + "****" + suffixNumber;
					}
				}
			}

			return result;
		}
	};
	/**
	 * One listener serves the reget, OK and clear buttons and the top bar's right-edge icon set in
	 * onDone.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.Button_reget_verifycod: {
					sendVerifyCode();
					break;
				}
				case R.id.Button_dialog_device_limit_OK: {
					submitVerifyCode();
					break;
				}
				case R.id.device_limit_clean: { // 清除
					verifyCodeEdit.setText("");
					verifyCodeEdit.requestFocus();
					break;
				}
				case R.id.right_edge_image_relative: {
					// Logout path: unlike the back key, this clears all account info rather than
					// keeping the account, then opens account settings with
					// FLAG_ACTIVITY_CLEAR_TOP.
					StatisticsReporter.getInstance().reportAuthorizationCancel();
					Logger.e("AuthorizationActivity", "clear removeTask 这里");
					TaskHelper.removeTasks();
					AccountInfoFactory.getAccountInfo().clear();
					openAccountSettings();
					break;
				}
				default: {
					break;
				}
			}
		}
	};

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		// onDone must run after setContentView because it looks up the top bar in this layout.
		setContentView(R.layout.layout_authorization);
		onDone();
		clearButton = findViewById(R.id.device_limit_clean);
		verifyCodeEdit = (EditText) findViewById(R.id.EditText_dialog_device_limit_veritycode);
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear button is visible only while the code field has focus.
				if (hasFocus) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});

		okButton = (Button) findViewById(R.id.Button_dialog_device_limit_OK);
		regetButton = findViewById(R.id.Button_reget_verifycod);
		tipsText = (TextView) findViewById(R.id.tv_device_limit_tips);

		okButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		regetButton.setOnClickListener(clickListener);

	}

	@Override
	protected void onUIInitFinished() {
		// Runs once the UI exists; the query result later writes to tipsText, which initViews must
		// already have bound.
		queryAuthorization();
		sendVerifyCode();
	}

	private final void onDone() {
		AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.layout_device_limit_topbar);

		topBar.setTitleText(R.string.str_authorization_activity);
		topBar.setRightEdgeImageView(true, clickListener, R.drawable.title_icon_logout);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		DialogManager.DialogBuilder builder = null;

		switch (id) {
			case 1: {

				builder = new DialogManager.DialogBuilder(this, AuthorizationActivity.class);
				builder.setTitle(R.string.str_warmtip_title).setMessage(R.string.str_verycode_error).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dismissDialog(1);
							}
						});
				dialog = builder.create(1);
				break;
			}
			case 2: {
				builder = new DialogManager.DialogBuilder(this, AuthorizationActivity.class);
				builder.setMessage(R.string.str_security_protect_net_error).setTitle(R.string.str_warmtip_title)
						.setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				dialog = builder.create(1);
				break;
			}
			case 3: {
				builder = new DialogManager.DialogBuilder(this, AuthorizationActivity.class);
				builder.setMessage(R.string.str_verycode_expire).setTitle(R.string.str_warmtip_title)
						.setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				dialog = builder.create(1);
				break;
			}
		}

		return dialog;
	}

	// ==========================================================================================================

	private void sendVerifyCode() {
		// The toast is shown before the request is issued, not after its result.
		ToastUtil.showToastRes(R.string.str_mobileregister_sms_valide_code_sended, 1);
		AuthorizationModel model = new AuthorizationModel();
		model.requestVerifyCode();
		Logger.i("AuthorizationActivity", "getVerifyCode");
	}

	private void queryAuthorization() {

		// The query runs off the UI thread and is given messageHandler to post its result back.
		new Thread(new Runnable() {

			@Override
			public void run() {
				new AccountSecurityQuery()
						.query(messageHandler);
			}
		}, "AccSecurityQuery").start();
	}

	private void openAccountSettings() {
		Intent intent = new Intent(this, AccountSettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void submitVerifyCode() {

		final String verifyCode = verifyCodeEdit.getText().toString();

		// An empty code only shows a hint toast; no progress dialog opens and nothing is sent.
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.showToastRes(R.string.str_vcode_tip3, 1);
		} else {
			// This dialog stays open until the handler receives the submit result.
			showProgressDialog(getString(R.string.str_security_protect_verifycodeing));
			AuthorizationModel authorizationModel = new AuthorizationModel();
			authorizationModel
					.submitVerifyCode(messageHandler,
							verifyCode);
		}
	}

	private void showProgressDialog(String message) {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, AuthorizationActivity.class);
		builder.setMessage(message).setCancelable(true);
		progressDialog = builder.create(3);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		// Covers both a submit never made, where the field is null, and a dialog the user already
		// cancelled, since it is cancelable.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back keeps the account but clears other account data, unlike the logout icon; the key is
		// still passed on to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			StatisticsReporter.getInstance().reportAuthorizationCancel();
			AccountInfoFactory.getAccountInfo().clearAndRetainAccount();
			Logger.e("AuthorizationActivity", "clear removeTask 这里");
			TaskHelper.removeTasks();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still registered under this class, including an open progress dialog.
		DialogManager.dismissAll(AuthorizationActivity.class);
	}

}
