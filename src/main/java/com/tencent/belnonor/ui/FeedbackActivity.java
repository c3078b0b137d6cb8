/*
 * Collects a feedback title and body and submits them off the main thread. The submit button is
 * enabled only while both fields are non-empty; tapping it checks the network, shows a
 * non-cancelable progress dialog and runs SoftUseUploadManager.checkFeature on BackgroundExecutor.
 * The result code is turned into a message for WeakHandler, which dismisses the progress dialog on
 * the main thread and then shows a success toast, a failure dialog or the login flow. If the
 * account is not logged in at start or on a new intent, login is launched with request code 29,
 * and returning from it still logged out closes the screen.
 */
package com.tencent.belnonor.ui;

import app.AppContext;
import app.postlogin.FinishOkTaskO;
import app.ui.util.UiTaskManager;
import app.ui.util.SettingsLauncher;

import account.AccountApiProvider;
import account.AccountInfoApi;

import network.NetworkChecker;
import executor.BackgroundExecutor;
import login.LoginHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;

public class FeedbackActivity extends PimBaseActivity {

	private static final String logTag = FeedbackActivity.class.getSimpleName();

	private EditText titleEdit;
	private EditText contentEdit;
	private Button submitBtn;
	private Dialog progressDialog;

	/**
	 * Both fields register this same watcher, so any edit to either one re-evaluates the button; a
	 * single empty field is enough to disable it.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean shouldEnable = true;
			if (null == titleEdit || titleEdit.getText().length() <= 0) {
				shouldEnable = false;
			}
			if (null == contentEdit || contentEdit.getText().length() <= 0) {
				shouldEnable = false;
			}

			if (null != submitBtn) {
				submitBtn.setEnabled(shouldEnable);
			}
		}
	};

	/**
	 * The handler holds the activity only weakly, so messages posted by the background task do not
	 * keep a finished activity alive; they are dropped once it is collected.
	 */
	private final Handler handler = new WeakHandler(this);

	/**
	 * One listener serves both the submit button and the top-bar back icon, and it dispatches on
	 * the view id.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.feedback_upload) {
				// Without a network connection nothing is sent; the dialog offers a shortcut to
				// the system settings instead.
				if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
					showProgress(getString(R.string.feedback_loading));
					submitFeedback();
				} else {
					showNetErrorDialog();
				}
			} else if (id == R.id.left_edge_image_relative) {
				finish();
			}
		}
	};

	@Override
	protected void initData() {

		setContentView(R.layout.feedback);

		AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.about_top_bar);
		topbar.setTitleText(R.string.setting_feedback);
		topbar.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);

		titleEdit = (EditText) findViewById(R.id.feedback_title);
		titleEdit.addTextChangedListener(textWatcher);
		contentEdit = (EditText) findViewById(R.id.feedback_content);
		contentEdit.addTextChangedListener(textWatcher);

		submitBtn = (Button) findViewById(R.id.feedback_upload);
		submitBtn.setOnClickListener(clickListener);
		
		AccountInfoApi account = AccountApiProvider.getAccount();
		// When logged out, the login flow starts immediately with request code 29, which
		// onActivityResult checks for.
		if(!account.isLogined()){
			readJumpFromIntent();
		}
	}

	private void readJumpFromIntent() {
		// The task id set here is cleared again by removeTask() in onActivityResult and
		// onNewIntent, so each login launch is matched by one removal.
		UiTaskManager.setTask(29);
		LoginHelper.getInstance().login(this, 29,
				new FinishOkTaskO());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the login request is handled. If the account is still logged out after login
		// returns, the form is closed; a null account leaves the activity open.
		if(requestCode == 29){
			UiTaskManager.removeTask();
			AccountInfoApi account = AccountApiProvider.getAccount();
			if(account != null && !account.isLogined()){
				finish();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The pending task is cleared first, and login is relaunched only if the account is still
		// logged out, before the intent is passed to the superclass.
		UiTaskManager.removeTask();
		AccountInfoApi account = AccountApiProvider.getAccount();
		if(!account.isLogined()){
			readJumpFromIntent();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onUIInitFinished() {
		FileLog.logInfo(logTag, "onUIInitFinished()");
	}

	/**
	 * The do/while(false) works as a breakable block: if a progress dialog is already showing, the
	 * call does nothing, so repeated taps do not stack dialogs. Nothing is shown once the activity
	 * is finishing.
	 */
	private void showProgress(String msg) {
		if (!isFinishing()) {
			do {
				if (null != progressDialog && progressDialog.isShowing()) {
					break;
				}

				final DialogBuilder builder = new DialogBuilder(this, FeedbackActivity.class);
				builder.setSecondaryMessage(msg).setCancelable(false);
				progressDialog = builder.create(3);
				progressDialog.show();
			} while (false);
		}
	}

	/**
	 * Dismisses and clears progressDialog only when it is showing; otherwise it leaves the field
	 * as it is. The handler calls this before handling every message.
	 */
	private void jumpToBackUriIfNeeded() {
		do {
			if (null == progressDialog || !progressDialog.isShowing()) {
				break;
			}
			progressDialog.dismiss();
			progressDialog = null;
		} while (false);
	}

	private void showFailDialog() {
		DialogBuilder builder = new DialogBuilder(this, FeedbackActivity.class);
		builder.setSecondaryMessageRes(R.string.feedback_fail).setMessageRes(R.string.str_warmtip_title)
				.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create(1).show();
	}

	/**
	 * Reads both fields and calls checkFeature on the executor thread, then maps its code to a
	 * handler message: 1 posts 2 (success), 2 posts 3 (failure dialog), and 3 posts 1 (login
	 * flow).
	 */
	private void submitFeedback() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final String title = titleEdit.getText().toString();
				final String content = contentEdit.getText().toString();
				final int ret = SoftUseUploadManager.checkFeature(title, content);
				switch (ret) {
				case 1: {
					handler.sendEmptyMessage(2);
				}
					break;
				case 2: {
					handler.sendEmptyMessage(3);
				}
					break;
				case 3: {
					handler.sendEmptyMessage(1);
				}
					break;
				}
			}
		});
	}

	private void showNetErrorDialog() {
		DialogBuilder builder = new DialogBuilder(this, FeedbackActivity.class);
		builder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title)
				.setIconRes(android.R.drawable.ic_dialog_alert)
				.setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsLauncher.openSettings(FeedbackActivity.this);
					}
				});
		builder.create(1).show();
	}

	private void showSuccess() {
		Toast.makeText(this, getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
		finish();
	}

	private static final class WeakHandler extends Handler {

		private WeakReference<FeedbackActivity> activityRef;

		WeakHandler(FeedbackActivity activity) {
			activityRef = new WeakReference<FeedbackActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A null message or an activity that has already been collected is ignored, so no
			// dialog is ever shown on a dead activity.
			if (null == msg) {
				return;
			}

			final FeedbackActivity activity = activityRef.get();
			if (null == activity) {
				return;
			}

			// The progress dialog is dismissed before the switch, so it is gone for every message,
			// including unknown ones.
			activity.jumpToBackUriIfNeeded();
			switch (msg.what) {
			case 1:// readJumpFromIntent
				activity.readJumpFromIntent();
				break;
			case 2:// 反馈成功
				activity.showSuccess();
				break;
			case 3:// 反馈失败
				activity.showFailDialog();
				break;

			default:
				break;

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses every dialog the DialogManager registered under this class key, including the
		// progress and error dialogs built above.
		DialogManager.dismissAll(FeedbackActivity.class);
	}
}
