/*
 * Runs the first contact sync and shows its progress. The sync type and the two counts come from
 * the launching intent. startSyncByType either leaves for another screen or, when the network is
 * up, posts message 2 and starts SyncInitRunnable on a worker thread. handleInitResult maps an
 * init result code to syncing, a password or authorization prompt, a login screen or an error
 * dialog, and onActivityResult resumes the flow when those screens return. Sync states are
 * re-posted to the handler as message 1, and handleSyncMessage applies them to the ProgressView.
 * After the all-finished state, handleSyncResult stores the next syncType, which the next
 * startSyncByType call acts on.
 */
package com.tencent.qqpim.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.account.AccountSettingActivity;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.UI.utils.AccountHelper;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.qqpim.UI.utils.ErrorDialogHelper;
import com.tencent.qqpim.UI.utils.IntentHelper;
import com.tencent.qqpim.UI.widget.ProgressView;
import com.tencent.qqpim.data.store.ContSummaryStore;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.qqpim.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.qqpim.sdk.accesslayer.def.SyncLogEntity;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IGetUserIdentityObserver;
import com.tencent.qqpim.sdk.accesslayer.interfaces.ISyncLogMgr;
import com.tencent.qqpim.sdk.accesslayer.interfaces.ISyncProcessorObsv;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.sdk.core.config.PreferenceManager;
import com.tencent.qqpim.sdk.defines.ErrorInfo;
import com.tencent.qqpim.sdk.interfaces.PrefKey;
import com.tencent.qqpim.sdk.login.LoginManager;
import com.tencent.qqpim.sdk.stats.NetSyncInfo;
import com.tencent.qqpim.sdk.stats.SyncStatsStore;
import com.tencent.qqpim.sdk.sync.contact.ContactSyncManager;
import app.report2.SoftUseUploadController;
import com.tencent.qqpim.sdk.utils.SyncPrefs;
import com.tencent.qqpim.sdk.utils.SyncRecorder;
import com.tencent.tccsync.ITccSyncDbAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncinitSyncActivity extends PimBaseActivity implements
		IGetUserIdentityObserver, ISyncProcessorObsv {

	/**
	 * Drives both startSyncByType and the back key: 5, 9, 11 and 12 select a follow-up action, 8
	 * is set while syncing, and any other value starts a fresh init.
	 */
	int syncType;
	/**
	 * Holds the type that was in effect before startSyncing switched syncType to 8; retrySync
	 * restores it.
	 */
	int previousSyncType;

	int localContactNum = 0;

	int netContactNum = 0;

	ProgressView progressView = null;

	ISyncProcessorObsv syncProcessorObserver = null;

	Context context = null;

	/**
	 * True from startSyncing until retryInit or handleSyncResult clears it; it blocks a second
	 * SyncingThread and makes onKeyDown swallow every key.
	 */
	private boolean syncStarted = false;

	/**
	 * While true, handleSyncMessage ignores progress updates with id 8195; startSyncing clears it.
	 */
	private boolean progressFrozen = false;

	NetSyncInfo netSyncInfo = null;

	private TopBar topBar = null;

	/**
	 * Allows one retry: retrySync increments it once, and any later retry opens the main screen
	 * instead.
	 */
	private int retryCount = 0;

	/**
	 * Recomputed by handleSyncResult from each error code; when true, a retry shows a bundled
	 * error page instead of syncing again.
	 */
	private boolean commandFailed = false;

	private View.OnClickListener clickListener = new ButtonClickListener(this);

	private Handler handler = new SyncHandler(this);

	@Override
	protected void initData2() {
		readIntentExtras();

		context = this;
		syncProcessorObserver = this;

		AccountHelper.refresh();
	}

	@Override
	protected void initUI2() {
		Logger.i("SyncinitSyncActivity", "initUI");

		setContentView(R.layout.layout_syncinit_sync);

		// The back button is hidden and the skip button is shown until syncing begins.
		updateTopBar(false, true);

		progressView = new ProgressView(this, this);
		progressView.setContactNum(localContactNum, netContactNum);
		progressView.showState(syncType);
		progressView.setSyncType(syncType);

		findViewById(R.id.btn_syncinit_sync1).setOnClickListener(clickListener);
		findViewById(R.id.btn_syncinit_sync2).setOnClickListener(clickListener);

		findViewById(R.id.textView_syncinit_sync_link).setOnClickListener(
				clickListener);
		findViewById(R.id.textview_check_net).setOnClickListener(clickListener);
	}

	@Override
	protected void onUIInitFinished2() {
		SoftUseUploadController.reportCount(30091, false);
	}

	/**
	 * The bar is looked up once and cached; each call applies the texts and the listener again,
	 * and the two flags only toggle the back and skip buttons.
	 */
	final void updateTopBar(boolean showLeft, boolean showRight) {

		if (topBar == null) {
			topBar = (TopBar) findViewById(R.id.syncinit_sync_top_bar);
		}

		topBar.setLeftButtonText(R.string.str_back);
		topBar.setLeftButton(showLeft, clickListener, R.drawable.bg_btn_back);

		topBar.setRightButtonText(R.string.str_skip_merge);
		topBar.setRightButton(showRight, clickListener);
		topBar.setTitleText(R.string.str_syncinit_exe_first_sync);
	}


	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();

			if (extras != null) {
				syncType = extras.getInt("SYNCINIT_TYPE", 0);
				localContactNum = extras.getInt("LOCAL_CONTACT_NUM", 0);
				netContactNum = extras.getInt("NET_CONTACT_NUM", 0);
			}
		}
	}


	/**
	 * Called again after the login screen returns, so whatever syncType holds at that point
	 * decides the next step.
	 */
	final void startSyncByType() {
		switch (syncType) {

			case 5 : {
				openSimImport();
				break;
			}

			// 9 is set after a successful sync, so the cached summary is reset before the main
			// screen opens.
			case 9 : {
				ContSummaryStore.reset();

				openMainUI();

				break;
			}

			case 11 : {
				retrySync();

				break;
			}

			case 12 : {
				openAccountSetting();
				break;
			}

			default : {
				SoftUseUploadController.reportCount(30092, false);
				if (NetworkUtil.isNetworkAvailable()) {
					// Message 2 is queued before the worker thread starts.
					handler.sendEmptyMessage(2);
					new Thread(new SyncInitRunnable(this)).start();
				} else {
					// With no network, only the network-error dialog is shown and no thread
					// starts.
					showInitErrorDialog(1);
				}
			}
		}
	}


	/**
	 * Reports a counter only for types 0, 2 and 8; startSyncing always passes 8.
	 */
	private void reportSyncStat(int type_) {

		if (type_ == 0) {
			SoftUseUploadController.reportCount(30044, false);
		} else if (type_ == 2) {
			SoftUseUploadController.reportCount(30043, false);
		} else if (type_ == 8) {
			SoftUseUploadController.reportQuad(30047, 0, 0, 0);
		}
	}


	/**
	 * On the first call (retryCount 0) a command failure opens a bundled error page, and otherwise
	 * the bar is reset, message 2 is posted with arg1 11 and arg2 the previous type, and
	 * RetrySyncRunnable starts. Every later call opens the main screen.
	 */
	private void retrySync() {
		if (retryCount > 0) {
			openMainUI();
		} else {
			retryCount++;
			if (commandFailed) {
				Intent intent = new Intent();
				intent.setClass(this, WebUI.class);
				intent.putExtra("url", "file:///android_asset/33003error.html");
				startActivity(intent);

			} else {

				progressView.setProgress(0);

				Message message = new Message();
				message.what = 2;
				message.arg1 = 11;
				message.arg2 = previousSyncType;
				handler.sendMessage(message);

				// Restored before the worker runs so that a later startSyncing saves the original
				// type, not 11, as previousSyncType.
				syncType = previousSyncType;
				handler.sendEmptyMessage(2);

				new Thread(new RetrySyncRunnable(this)).start();

			}
		}
	}


	/**
	 * Works the same way as the page opener on the type-select screen: failures are logged and
	 * answered with a notice dialog.
	 */
	final void openWap3() {
		IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();

		String account = accountInfo.getAccount();
		String loginKey = accountInfo.getLoginKey();

		String url = PreferenceManager.buildWapUrl(account, loginKey);

		try {
			IntentHelper.openWap(url, this, "com.tencent.qqpim.action_open_mainui",
					"com.tencent.qqpim.category_open_mainui");
		} catch (Throwable t) {
			Logger.e("SyncinitSyncActivity", "openWap():" + t.toString());
			showWapUnsupportedDialog();
		}
	}

	private void showWapUnsupportedDialog() {
		Dialog dialog = DialogFactory.createDialog(this,
				getString(R.string.str_warmtip_title),
				getString(R.string.str_unsupport_wap), null, null, true);

		if (!isFinishing()) {
			dialog.show();
		}
	}


	private void openAccountSetting() {
		startActivity(AccountSettingActivity.createIntent(this));
	}


	/**
	 * Progress is always unfrozen, but at most one SyncingThread starts until syncStarted is
	 * cleared. For example, syncType 0 becomes previousSyncType 0 and syncType becomes 8.
	 */
	private void startSyncing() {
		progressFrozen = false;

		if (!syncStarted) {
			updateTopBar(false, false);

			syncStarted = true;
			previousSyncType = syncType;
			syncType = 8;

			reportSyncStat(syncType);

			Thread thread = new SyncingThread(this, "thread_syncinit_syncing");
			thread.start();
		}
	}


	@Override
	public void onSyncStateChanged(PMessage syncMessage) {
		if (handler != null) {
			Message message = new Message();
			message.what = 1;

			message.obj = syncMessage;

			if (syncMessage.msgId == 8216) {
				int localContactCount = StatisticsFactory.getStatisticsUtil()
						.getLocalContactNum(context);
				ContactSyncManager mgr = ContactSyncManager.getInstance(context);
				int netContactCount = mgr.getNetContactNum();
				SyncStatsStore.setLocalContactNum(localContactCount);
				SyncStatsStore.setNetContactNum(netContactCount);
			}

			handler.sendMessage(message);
		}
	}

	@Override
	public byte[] onPostSyncData(String methodName, byte[] data,
			AtomicInteger ret) {
		return null;
	}

	/**
	 * Result 0 syncs at once unless a password is needed. Results 3 to 7 map to error dialog types
	 * 4, 6, 1, 8 and 7. Any other value does nothing.
	 */
	public void handleInitResult(int initResult_) {
		Logger.d("SyncinitSyncActivity", "initResultHandle:result = "
				+ initResult_);

		switch (initResult_) {
			case 0 : {
				Logger.i("SyncinitSyncActivity", "MSG_INIT_PROTOCOL_SUCC");

				LoginManager pwdMgr = LoginManager.getInstance();

				if (pwdMgr.isNeedPwd()) { // 需要输入密码
					SoftUseUploadController.reportCount(30093, false);
					showInitErrorDialog(2);
				} else {
					startSyncing();
				}

				break;
			}

			case 1 : {
				Logger.i("SyncinitSyncActivity", "MSG_INIT_RESULT_DEVICE_LIMIT");
				SoftUseUploadController.reportCount(30095, false);
				openAuthorization();
				break;
			}
			case 2 : {
				Logger.i("SyncinitSyncActivity",
						"MSG_INIT_RESULT_LOGINKEY_EXPIRED");

				// After the login screen returns RESULT_OK for request 3, onActivityResult
				// refreshes the account and calls startSyncByType again.
				progressView.showState(13);

				openAccountSettingForLogin();

				break;
			}

			case 3 : {
				Logger.i("SyncinitSyncActivity",
						"MSG_INIT_RESULT_SERVER_MAINTANCE");
				showInitErrorDialog(4);

				break;
			}

			case 4 : {
				Logger.i("SyncinitSyncActivity", "MSG_INIT_RESULT_VERSION_LIMIT");
				showInitErrorDialog(6);

				break;
			}

			case 5 : {
				Logger.i("SyncinitSyncActivity", "MSG_INIT_RESULT_ERR_NET");
				showInitErrorDialog(1);
				break;
			}

			case 6 : {
				Logger.i("SyncinitSyncActivity",
						"MSG_INIT_RESULT_INIT_UNKNOW");

				showInitErrorDialog(8);

				break;
			}

			case 7 : {
				Logger.i("SyncinitSyncActivity",
						"MSG_INIT_RESULT_ERR_NET");

				showInitErrorDialog(7);

				break;
			}
		}
	}


	/**
	 * Marks the login page as showing; onActivityResult for request 1 clears the mark whatever the
	 * result.
	 */
	private void showPwdDialog() {
		Logger.i("SyncinitSyncActivity", "createPwdDialog()");

		if (!isFinishing()) {
			SyncPrefs.setLoginPageShowing(true);

			Intent intent = new Intent();
			intent.setClass(SyncinitSyncActivity.this,
					PimPwdDialogActivity.class);
			startActivityForResult(intent, 1);
		}
	}


	/**
	 * Types 1 and 2 are handled here, types 4, 6, 7 and 8 go to ErrorDialogHelper, and any other
	 * value shows nothing.
	 */
	private void showInitErrorDialog(int type_) {

		switch (type_) {
			case 1 : // 显示网络错误提示
			{
				Dialog dialog = DialogFactory.createMessageDialog(this,
						getString(R.string.dialog_net_access_err));

				// Requires both a non-null dialog and an activity that is not finishing before
				// showing.
				if (dialog != null && !isFinishing()) {
					dialog.show();
				}

				break;
			}

			case 2 : {
				showPwdDialog();
				break;
			}

                case 4:
                    ErrorDialogHelper.showServerMaintenanceDialog(this);

                    break;

                case 6:
                    ErrorDialogHelper.showVersionLimitDialog(this);

                    break;

                case 7:
                    ErrorDialogHelper.showNetErrorDialog(this);

                    break;

                case 8:
                    ErrorDialogHelper.showUnknownErrorDialog(this);

                    break;
            }
	}


	/**
	 * Uses request 0: on RESULT_OK, onActivityResult posts message 2 and calls startSyncing.
	 */
	private void openAuthorization() {
		Intent intent = new Intent(this, AuthorizationActivity.class);
		startActivityForResult(intent, 0);
	}

	private void openAccountSettingForLogin() {
		SyncPrefs.setLoginPageShowing(true);

		Intent intent = AccountSettingActivity.createIntent(this);
		// The login source is set before the screen starts; request 3 brings control back to
		// onActivityResult.
		AccountHelper.setLoginSource(16);
		startActivityForResult(intent, 3);
	}

	/**
	 * Maps sync state ids to screen changes; ids not listed here are ignored.
	 */
	private void handleSyncMessage(PMessage message) {

		switch (message.msgId) {

			case 8192 : {
				Logger.i("SyncinitSyncActivity", "ESTATE_SYNC_ALL_BEGIN");

				// The screen stays on from this state until onSyncAllFinished clears the flag.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				SyncRecorder.getInstance().record((byte) 1);
				break;
			}

			case 8200 : {
				Logger.i("SyncinitSyncActivity", "ESTATE_SYNC_CLEAR_DATA_END");
				break;
			}

			case 8195 : {
				int progress_ = message.arg1;

				// Only positive values are applied, and only while progress is not frozen.
				if (progressView != null && !progressFrozen && progress_ > 0) {
					progressView.setProgress(progress_);
					progressView.setTips(getString(R.string.str_syncinit_sync_tips));
				}
				break;
			}

			case 8196 : {
				if (progressView != null) {
					progressView.setTips(getString(R.string.str_syncinit_sync_tips));
				}
				break;
			}

			case 8216 : {
				Logger.i("SyncinitSyncActivity", "ESTATE_SYNC_ALL_FINISHED");
				onSyncAllFinished(message.obj1);
				break;
			}

			case 100 : {
				if (progressView != null) {
					progressView.setProgress(0);
					progressView
							.setTips(getString(R.string.str_syncinit_creat_local_image));
				}
				break;
			}

			case 101 : {
				// 101 ends this attempt and switches the screen to retry mode.
				retryInit();
				break;
			}
			case 8198 : {
				if (progressView != null) {
					progressView
							.setTips(getString(R.string.progressSyncCleanContact_Begin));
				}
				break;
			}
			case 8199 : {
				if (progressView != null) {
					int current = message.arg1;
					int total = message.arg2;
					// With arg1 3 and arg2 10, the tip is the begin text, two ellipsis characters,
					// then 3/10.
					progressView
							.setTips(getString(R.string.progressSyncCleanContact_Begin)
									+ "\u2026\u2026" + current + "/" + total);
				}
				break;
			}
			case 8210 : {
				if (progressView != null) {
					progressView.setProgress(message.arg1);
					progressView
							.setTips(getString(R.string.progressSyncphotoSync));
				}
				break;
			}

		}
	}

	/**
	 * obj1 is cast to a list of ErrorInfo, and only its first entry decides the result. Nothing
	 * happens while the activity is finishing, and the log is marked only when the list is
	 * non-null.
	 */
	private void onSyncAllFinished(Object object) {
		Logger.i("SyncinitSyncActivity",
				"initSync ESTATE_SYNC_ALL_FINISHED");

		if (!isFinishing()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			updateTopBar(false, true);

			if (object != null) {
				List<ErrorInfo> errorInfoList_ = (List<ErrorInfo>) object;
				handleSyncResult(errorInfoList_.get(0));

				markNewestLogAsSynced();
			}
		}
	}


	/**
	 * Sets operation type 3 on the current account's newest log and writes it back; if there is no
	 * log, nothing changes.
	 */
	private void markNewestLogAsSynced() {
		ISyncLogMgr mgr = SyncLogMgrFactory.getSyncLogMgr();
		SyncLogEntity entity = mgr.getNewestLog(AccountInfoFactory
				.getAccountInfo().getAccount());

		if (entity != null) {
			entity.setOperationType(3);
			mgr.updateSyncLog(entity);
		}
	}


	/**
	 * syncType 11 routes the next startSyncByType call through retrySync; result 101 is shown with
	 * the current retryCount.
	 */
	private void retryInit() {
		syncStarted = false;
		updateTopBar(false, true);
		syncType = 11;
		progressView.showResult(101, 0, retryCount);
	}


	/**
	 * Result 0 means success: it clears the need-init preference, hides the skip button again and
	 * sets 9 (main screen). Result 1 sets 12 (account settings), and every other result sets 11
	 * (retry). The counts and the result then go to the progress view.
	 */
	private void handleSyncResult(ErrorInfo errorInfo) {

		syncStarted = false;

		updateTopBar(false, true);

		if (errorInfo != null && progressView != null) {

			if (errorInfo.getErrorCode() == ITccSyncDbAdapter.OperationReturnValue.TCC_ERR_DATA_COMMAND_FAILED
					.toInt()) {
				commandFailed = true;
			} else {
				commandFailed = false;
			}

			switch (errorInfo.getResultType()) {

				case -1 : {
					syncType = 11;
					break;
				}

				case 0 : {
					SoftUseUploadController.reportCount(30097, false);

					updateTopBar(false, false);

					PreferenceManager.getInstance().setBoolean(
							PrefKey.IS_NEED_SYNC_INIT_DHW, false);

					syncType = 9;
					break;
				}

				case 1 : {
					syncType = 12;
					break;
				}

				case 2 : {
					syncType = 11;
					break;
				}

				case 3 : {
					syncType = 11;
					break;
				}

				case 5 : {
					syncType = 11;
					break;
				}

				case 6 : {
					syncType = 11;
					break;
				}

				case 7 : {
					syncType = 11;
					break;
				}

				default : {
					syncType = 11;
				}
			}

			progressView.setContactNum(errorInfo.getLocalContactNum(),
					errorInfo.getNetContactNum());
			progressView.showResult(errorInfo.getResultType(), errorInfo.getErrorCode(), retryCount);
		}
	}

	/**
	 * Request codes: 0 is authorization, 1 is the password screen, 2 returns contact counts, and 3
	 * is login.
	 */
	@Override
	protected void onActivityResult(int requestCode_, int resultCode_,
			Intent data_) {
		Logger.i("SyncinitSyncActivity", "onActivityResult");

		switch (requestCode_) {
			case 0 : {
				if (resultCode_ == RESULT_OK) {
					handler.sendEmptyMessage(2);
					SoftUseUploadController.reportCount(30096, false);
					startSyncing();
				}

				break;
			}

			case 1 : {
				SyncPrefs.setLoginPageShowing(false);
				if (resultCode_ == RESULT_OK) // 成功输入密码
				{
					SoftUseUploadController.reportCount(30094, false);

					LoginManager pwdMgr = LoginManager.getInstance();
					pwdMgr.setNeedPwd(false);
					startSyncing();
				} else if (resultCode_ == RESULT_CANCELED) {
					Logger
							.i(
									"SyncinitSyncActivity",
									"onActivityResult():REQUEST_CODE_FOR_PIM_PWD,RESULT_CANCELED");

					progressView.showState(13);
				}

				break;
			}

			case 2 : {
				if (resultCode_ == RESULT_OK) {
					if (data_ != null) {
						// The array holds the local count, then the network count; a missing array
						// leaves the screen as it is.
						int[] count = data_.getIntArrayExtra("count");
						if (count != null) {
							handleCountResult(count);
						} else {
							handleCountResult(null);
						}
					}
				}
				break;
			}

			case 3 : {
				if (resultCode_ == RESULT_OK) {
					AccountHelper.refresh();
					startSyncByType();
				}

				break;
			}

			default : {
				break;
			}
		}
	}


	private void handleCountResult(int[] count) {

		if (count != null) {
			progressView.setContactNum(count[0], count[1]);
			progressView.showState(10);
		}
	}

	/**
	 * Back is consumed in every branch except one: when syncType is 8 and no sync is running,
	 * false is returned without calling super. While a sync runs, every key is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (syncStarted) {
			return true;
		} else if (syncType == 8) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	private void openMainUI() {
		Intent intent = new Intent();

		intent.setClass(this, MainUI3.class);

		// CLEAR_TOP finishes the activities above an existing main screen in the task and returns
		// to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
	}


	private void openSimImport() {
		// The need-init preference is cleared before this screen finishes, just as after a
		// successful sync.
		PreferenceManager.getInstance().setBoolean(PrefKey.IS_NEED_SYNC_INIT_DHW, false);

		Intent intent = new Intent();

		intent.setClass(this, SimImportActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);

		finish();
	}

	@Override
	public void notifyGetUserIdFinished(int errorCode) {
		// Forwards the error code to the handler as arg1 of message 65537.
		Message msg = handler.obtainMessage(65537, errorCode, 0);
		handler.sendMessage(msg);
	}
}
