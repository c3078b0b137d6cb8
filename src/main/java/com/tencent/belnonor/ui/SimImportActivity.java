/*
 * Shows the contacts read from the SIM card and imports them, reporting progress in dialogs. On
 * start it checks contact permissions and opens a permission tips screen if reading or writing
 * contacts is denied. Reading and importing run on a background executor. Results come back as
 * messages to an inner Handler, which updates the list, the progress dialog and the result dialog.
 * The processor, the item list and the handler are fields shared between the UI thread and the
 * background tasks; onDestroy nulls the handler so that late background work sends nothing.
 */
package com.tencent.belnonor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import ui.adapter.SimContactAdapter;
import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionTipsActivity;
import com.tencent.belnonor.sdk.accesslayer.SimImportFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.sim.ISimImportObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.sim.ISimImportProcessor;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogParams;
import com.tencent.belnonor.ui.dialog.ProgressDisplayDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;
import app.sim.SimContact;
import doctor.stats.RunningState;
import app.transfer.BackupItem;
import app.ui.util.ClickThrottle;

import java.lang.ref.WeakReference;
import java.util.List;

public class SimImportActivity extends PimBaseActivity implements ISimImportObserver, ProgressDisplayDialog.ProgressObserver {
	/**
	 * Filled by the background read and used both to populate the list and as the input to the
	 * import; it stays null if the read throws before the first success.
	 */
	private List<SimContact> simItems = null;
	private ListView listView = null;
	private Button importButton = null;
	private SimContactAdapter adapter = null;
	private Dialog loadingDialog = null;
	private SimImportHandler handler;
	private ISimImportProcessor simImportProcessor = null;
	private ProgressDisplayDialog progressDialog;
	/**
	 * Message for the result dialog, set just before showResultDialog; showResultDialog does
	 * nothing while it is null.
	 */
	private String resultTip = null;

	@Override
	protected void initData() {
		// Created before anything else so that background tasks started later find a handler to
		// post to.
		this.handler = new SimImportHandler(this);
		checkContactPermission();

		setContentView(R.layout.layout_sim_import);
		readJumpFromIntent();

		listView = (ListView) findViewById(R.id.listview_sim_contact);
		importButton = (Button) findViewById(R.id.btn_sim_contact);
		importButton.setOnClickListener(importClickListener);
		adapter = new SimContactAdapter(this);
		listView.setAdapter(adapter);
		listView.setDivider(null);
	}

	@Override
	protected void onUIInitFinished() {
		// The loading dialog stays up until the GET_SIM_CONTACT_FINISHED message dismisses it.
		showLoadingDialog(getString(R.string.str_sim_loding));
		jumpToBackUriIfNeeded();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		DialogManager.dismissAll(SimImportActivity.class);
		// Dropping queued messages and nulling the field together stops UI updates after
		// destruction: background tasks read the field and skip sending when it is null.
		this.handler.removeCallbacksAndMessages(null);
		this.handler = null;
		progressDialog = null;
		resultTip = null;
	}

	private final void readJumpFromIntent() {
		final AndroidLTopbar topbarLayout = (AndroidLTopbar) findViewById(R.id.sim_backup_top_bar);
		topbarLayout.setTitleText(R.string.str_sim_import_title);
		topbarLayout.setStyle(4);
		topbarLayout.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimImportActivity.this.finish();
			}
		});
	}

	/**
	 * Reads the SIM contacts off the UI thread and always reports completion, even on failure, so
	 * the loading dialog is dismissed and the empty-list text can be shown.
	 */
	private void jumpToBackUriIfNeeded() {
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				//从sim卡得到联系人列表
				try {
					if (null == simImportProcessor) {
						// Created lazily here and in importSimContacts, whichever runs first.
						simImportProcessor = SimImportFactory.getSimImportProcessor(SimImportActivity.this);
					}

					simItems = simImportProcessor.getSimItem();
				} catch (Exception e) {
					// On failure simItems keeps its previous value, which may be null.
					FileLog.logInfo("SimImportActivity", "getAllSimContacts " + e.toString());
				}
				//发送消息更新列表
				SimImportHandler currentHandler = SimImportActivity.this.handler;
				if (currentHandler != null) {
					currentHandler.sendEmptyMessage(SimImportHandler.GET_SIM_CONTACT_FINISHED);
				}

			}
		});

	}

	/**
	 * Click import sim contact button
	 */
	private void importSimContacts() {
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// The processor may not exist yet if the read failed before creating it.
				if (null == simImportProcessor) {
					simImportProcessor = SimImportFactory.getSimImportProcessor(SimImportActivity.this);
				}
				// Converts the SimContact list read earlier into BackupItem entities before
				// handing them to the import.
				List<BackupItem> list = simImportProcessor.SimItemToEntity(simItems);
				simImportProcessor.importFromSim(list);
			}
		});

	}

	/**
	 * Translates each import state into a handler message whose what equals the state number (0
	 * start, 1 progress, 2 finished, 3 fail, 4 cancel), so dialog work runs on the handler's
	 * thread instead of the caller's. Unknown states are ignored.
	 */
	@Override
	public void simImportChange(int currValue, int totalValue, int errorCode, int importState) {
		SimImportHandler currentHandler = this.handler;
		Message message = null;
		switch (importState) {
		case 0:
			if (currentHandler != null) {
				currentHandler.sendEmptyMessage(SimImportHandler.SIM_IMPORT_START);
			}

			break;

		case 1:
			if (currentHandler != null) {
				message = new Message();
				message.what = SimImportHandler.SIM_IMPORT_PROCESS;
				message.arg1 = currValue;
				message.arg2 = totalValue;
				currentHandler.sendMessage(message);
			}
			break;

		case 2:
			if (currentHandler != null) {
				message = new Message();
				message.what = SimImportHandler.SIM_IMPORT_FINISHED;
				// The error code is boxed into obj because arg1 and arg2 are only used for
				// progress counts.
				message.obj = Integer.valueOf(errorCode);
				currentHandler.sendMessage(message);
			}
			break;
		case 3:
			if (currentHandler != null) {
				message = new Message();
				message.what = SimImportHandler.SIM_IMPORT_FAIL;
				currentHandler.sendMessage(message);
			}
			break;
		case 4:
			if (currentHandler != null) {
				message = new Message();
				message.what = SimImportHandler.SIM_IMPORT_CANCEL;
				message.obj = Integer.valueOf(errorCode);
				currentHandler.sendMessage(message);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Dispatches import and read events to UI updates. It holds the activity weakly and ignores
	 * every message once the activity is gone or finishing.
	 */
	public class SimImportHandler extends Handler {
		public static final int SIM_IMPORT_START = 0;
		public static final int SIM_IMPORT_PROCESS = 1;
		public static final int SIM_IMPORT_FINISHED = 2;
		public static final int SIM_IMPORT_FAIL = 3;
		public static final int SIM_IMPORT_CANCEL = 4;
		/**
		 * Kept apart from the import state values 0 to 4 so the completed read never collides with
		 * an import state.
		 */
		public static final int GET_SIM_CONTACT_FINISHED = 16;

		private final WeakReference<SimImportActivity> activityRef;

		public SimImportHandler(SimImportActivity importActivity) {
			this.activityRef = new WeakReference<SimImportActivity>(importActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			SimImportActivity activityContext = this.activityRef.get();
			if (activityContext == null || activityContext.isFinishing()) {
				return;
			}

			switch (msg.what) {
			case SIM_IMPORT_START:
				// The running flag is set here and cleared by each of the finished, fail and
				// cancel cases.
				RunningState.setRunning(true);
				showProgressDialog();
				break;

			case GET_SIM_CONTACT_FINISHED:
				// A null adapter or null list is handled the same as an empty list: the button and
				// list are hidden and the no-contact text is shown.
				if (adapter != null && simItems != null) {
					int simItemsSize = simItems.size();
					if (simItemsSize > 0) {
						//显示联系人列表
						listView.setVisibility(View.VISIBLE);
						adapter.setItems(simItems);
						adapter.notifyDataSetChanged();
						importButton.setVisibility(View.VISIBLE);
						// With 5 contacts the button reads as the import label followed by "(5)".
						importButton.setText(getString(R.string.str_sim_import_button) + "(" + simItemsSize + ")");
						findViewById(R.id.sim_import_no_contact_text_view).setVisibility(View.GONE);
					} else {
						//没有联系人时显示提示
						importButton.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						findViewById(R.id.sim_import_no_contact_text_view).setVisibility(View.VISIBLE);
					}
				} else {
					importButton.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					findViewById(R.id.sim_import_no_contact_text_view).setVisibility(View.VISIBLE);
				}
				dismissLoadingDialog();
				break;

			case SIM_IMPORT_PROCESS:
				if (null != progressDialog && progressDialog.isShowing()) {
					// Integer percentage, for example 3 of 8 items gives 300 / 8 = 37.
					progressDialog.setProgress((msg.arg1 * 100) / msg.arg2);
				}
				break;

			case SIM_IMPORT_FINISHED:
				RunningState.setRunning(false);
				dismissProgressDialog();

				resultTip = getString(R.string.str_sim_import_result);
				//不再弹出sim卡导入提示
				SharedPrefsSettings.getInstance().putBoolean("IS_SHOW_SIM_IMPORT_TIPS", false);
				showResultDialog();
				break;

			case SIM_IMPORT_FAIL:
				RunningState.setRunning(false);
				dismissProgressDialog();

				resultTip = getString(R.string.str_sim_import_fail);
				showResultDialog();
				break;

			case SIM_IMPORT_CANCEL:
				RunningState.setRunning(false);
				dismissProgressDialog();
				// Also dismisses the cancelling loading dialog that onUserStop shows.
				dismissLoadingDialog();

				//不再弹出sim卡导入提示
				SharedPrefsSettings.getInstance().putBoolean("IS_SHOW_SIM_IMPORT_TIPS", false);
				resultTip = getString(R.string.str_sim_import_cancel);
				showResultDialog();
				break;

			default:
				break;
			}

		}

	}

	private final View.OnClickListener importClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//防止1000ms内连续点击
			if (!ClickThrottle.checkThrottle(1000)) {
				importSimContacts();
			}

		}
	};

	/**
	 * Called when the user stops the import from the progress dialog. It swaps the progress dialog
	 * for a cancelling loading dialog, then asks the processor to cancel; the SIM_IMPORT_CANCEL
	 * message is where that loading dialog is dismissed.
	 */
	@Override
	public void onUserStop(int item) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			showLoadingDialog(getString(R.string.str_sim_cancel));
			simImportProcessor.userCancel();
		}
	}

	@Override
	public void onUserCancel(int item, boolean onCheck) {

	}

	@Override
	public void onResume() {
		//返回回来重新读取sim卡
		jumpToBackUriIfNeeded();
		super.onResume();
	}

	private void showProgressDialog() {
		// The screen is kept on only while the progress dialog is showing; dismissProgressDialog
		// clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Any progress dialog still showing is replaced, so only one is on screen at a time.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = new ProgressDisplayDialog(SimImportActivity.this, new DialogParams());
		progressDialog.setObserverAndType(this, 0);
		progressDialog.setTitleRes(R.string.str_sim_import_title, R.string.str_sim_import_title);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showLoadingDialog(String msg) {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SimImportActivity.this, SimImportActivity.class);
		builder.setMessage(msg).setCancelable(false).setOnCancelListener((DialogInterface.OnCancelListener) null);
		// Each call overwrites loadingDialog, so dismissLoadingDialog only reaches the most recent
		// loading dialog.
		loadingDialog = builder.create(3);
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void showResultDialog() {
		if (null != resultTip) {
			DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(SimImportActivity.this,
					SimImportActivity.class);
			dialogBuilder.setMessageRes(R.string.str_warmtip_title).setMessage(resultTip).setIconRes(0)
					.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Pressing OK on any result dialog closes the activity.
							finish();
						}
					});
			dialogBuilder.create(1).show();
		}
	}

	private void checkContactPermission() {

		// When started from the contact arrangement screen, the cached permission results are used
		// directly; otherwise a background check runs first and its callback then reads the cache.
		if (getIntent().getBooleanExtra("IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY", false)) {
			FileLog.logInfo("SimImportActivity", "ContactPermissionCheckUtil : handlePermissionResultFromCache");
			handlePermissionResultFromCache();

		} else {

			//异步检查现有权限情况
			PermissionResultCallback callback = new PermissionResultCallback();
			//异步获取通讯录权限是否被拒绝
			ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(callback, false);
		}

	}

	private class PermissionResultCallback implements ContactPermissionCheckUtil.ContactDenyCallback {

		@Override
		public void onResult(boolean isPermissionDeny) {
			// The callback's flag is ignored; the cached read and write/delete flags decide
			// instead.
			handlePermissionResultFromCache();
		}
	}

	// 通讯录读写删权限有拒绝时跳转到权限引导页
	private void handlePermissionResultFromCache() {
		// Both flags are read on the calling thread, which may be a background thread; only the
		// screen jump is posted to the UI thread.
		final boolean isContactWriteAndDeleteDeny = ContactPermissionCheckUtil.isContactWriteAndDeleteDeny();
		final boolean isContactReadDeny = ContactPermissionCheckUtil.isContactReadDeny();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (isContactWriteAndDeleteDeny || isContactReadDeny) {
					jumpToPermissionTips();
				}
			}
		});

	}

	private void jumpToPermissionTips() {
		String title = AppContext.context.getString(R.string.str_sim_import_title);
		PermissionTipsActivity.jump2Me(this, title, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 43) {
			// Request code 43 returning result code 0 (Activity.RESULT_CANCELED) closes this
			// screen.
			if (resultCode == 0) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
