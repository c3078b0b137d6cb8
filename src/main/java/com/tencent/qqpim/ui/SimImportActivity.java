/*
 * Lists the contacts read from the SIM card and imports them on request, with a progress dialog
 * during the import and a result dialog at the end. Loading runs on a pool thread and importing on
 * a new thread. Both report to the UI only through messageHandler, which is created with the
 * activity and so handles messages on the main thread. The observer callback simImportChange turns
 * processor statuses 0 to 4 into handler messages with the same codes, and the loader sends
 * message 16 when it ends. onDestroy nulls the handler, and every sender copies it to a local and
 * checks for null first, so messages that arrive after destruction are dropped.
 */
package com.tencent.qqpim.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.SimImportFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.sim.ISimImportObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.sim.ISimImportProcessor;
import com.tencent.belnonor.sdk.apps.sim.ContactEntry;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.ui.adapter.SimContactAdapter;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.util.ActionThrottle;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.ProgressDialog;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class SimImportActivity extends PimBaseActivity implements ISimImportObserver, ProgressDialog.ProgressCallback {

	/**
	 * 从SIM卡中读取的联系人列表
	 */

	private List<ContactEntry> simContacts = null;

	/**
	 * 显示SIM联系人列表
	 */

	private ListView simListView = null;

	private Button importButton = null; // sim卡号码导入按钮

	private SimContactAdapter simAdapter = null;
	private ProgressDialog progressDialog;
	private Dialog loadingDialog = null;
	/**
	 * Created lazily by whichever background task needs it first; the loader and the importer each
	 * check for null before calling the factory.
	 */
	private ISimImportProcessor simImportProcessor = null;

	// 离开本提示导入结果
	private String resultMessage = null;

	// 导入SIM卡联系人按钮的事件监听
	private final OnClickListener importClickListener = new OnClickListener() {

		public void onClick(View v) {

			// The import starts only when the throttle check with a one-second window returns
			// false.
			if (!ActionThrottle.isThrottled(1*1000)) {
				importSimContacts();
			}
		}
	};

	/**
	 * Codes 2, 3 and 4 all clear the running flag, close the progress dialog and show a result
	 * dialog with the result, fail or cancel text. Codes 2 and 4 also set IS_SHOW_SIM_IMPORT_TIPS
	 * to false. Code 16 ends loading.
	 */
	Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 0 :
					// Sets the running flag for the length of the import; codes 2, 3 and 4 set it
					// false again.
					RunningStateChecker.setRunning(true);
					showProgressDialog();
					break;
				case 1 :

					if (progressDialog != null && progressDialog.isShowing()) {
						// Percent done in whole numbers, using integer division. For example, 37
						// of 150 gives 3700 / 150 = 24. It is applied only while the dialog is
						// showing.
						progressDialog.setProgress((msg.arg1 * 100) / msg.arg2);
					}

					break;
				case 2 : {

					RunningStateChecker.setRunning(false);

					dismissProgressDialog();

					resultMessage = getString(R.string.str_sim_import_result);

					PreferenceStore.getInstance().putBoolean("IS_SHOW_SIM_IMPORT_TIPS", false);

					showResultDialog();

					break;
				}

				case 3 : {

					RunningStateChecker.setRunning(false);

					dismissProgressDialog();

					resultMessage = getString(R.string.str_sim_import_fail);

					showResultDialog();

					break;
				}
				case 4 : {

					RunningStateChecker.setRunning(false);

					dismissProgressDialog();

					// Only the cancel path also closes the loading dialog that onUserCancel
					// opened.
					dismissLoadingDialog();

					PreferenceStore.getInstance().putBoolean("IS_SHOW_SIM_IMPORT_TIPS", false);

					resultMessage = getString(R.string.str_sim_import_cancel);

					showResultDialog();

					break;
				}

				// SIM卡联系人加载完成
				case 16 : {

					// With one or more contacts, the list and the import button are shown. With an
					// empty list, or when loading left simContacts null, both are hidden and the
					// no-contact text is shown instead.
					if (simAdapter != null && simContacts != null) {

						int allSimSize = simContacts.size();

						if (allSimSize > 0) {
							// 把SIM卡中联系人添加到列表视图中，显示出来
							simListView.setVisibility(View.VISIBLE);
							simAdapter.setSims(simContacts);
							simAdapter.notifyDataSetChanged();

							importButton.setVisibility(View.VISIBLE);

							// The label gets the count in brackets, so 12 contacts show the import
							// text followed by "(12)".
							importButton.setText(getString(R.string.str_sim_import_button) + "(" + allSimSize + ")");

							findViewById(R.id.sim_import_no_contact_text_view).setVisibility(View.GONE);

						} else {

							importButton.setVisibility(View.GONE);

							simListView.setVisibility(View.GONE);

							findViewById(R.id.sim_import_no_contact_text_view).setVisibility(View.VISIBLE);
						}
					} else {

						importButton.setVisibility(View.GONE);
						simListView.setVisibility(View.GONE);

						findViewById(R.id.sim_import_no_contact_text_view).setVisibility(View.VISIBLE);
					}

					// Runs in every branch, so the loading dialog from onUIInitFinished always
					// closes once loading ends.
					dismissLoadingDialog();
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

		setContentView(R.layout.layout_sim_import);

		initTopbar();

		simListView = (ListView) findViewById(R.id.listview_sim_contact);
		importButton = (Button) findViewById(R.id.btn_sim_contact);

		// 导入SIM联系人按钮的事件监听
		importButton.setOnClickListener(importClickListener);

		// 初始化SIM联系人列表的适配器
		simAdapter = new SimContactAdapter(SimImportActivity.this);
		simListView.setAdapter(simAdapter);
		simListView.setDivider(null);
	}

	@Override
	protected void onUIInitFinished() {

		// 启动加载提示
		showLoadingDialog(getString(R.string.str_sim_loding));

		// 加载SIM卡联系人
		loadSimContacts();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		DialogManager.dismissAll(SimImportActivity.class);

		// Background tasks read this field and skip sending when it is null, so clearing it stops
		// late posts to a destroyed activity.
		messageHandler = null;

		progressDialog = null;

		resultMessage = null;

	}

	private final void initTopbar() {

		AndroidLTopbar mTopbar = (AndroidLTopbar) findViewById(R.id.sim_backup_top_bar);

		mTopbar.setTitleText(R.string.str_sim_import_title);

		mTopbar.setLeftImageView(true, new OnClickListener() {

			public void onClick(View view) {

				finish();

			}
		}, R.drawable.topbar_back_def);

	}

	private void loadSimContacts() {

		// Runs on a pool thread. Any exception from the factory or from getSimItem is only logged,
		// and message 16 is still sent, so the loading dialog closes and the empty state shows.
		ThreadPoolManager.getInstance().postNormal(new Runnable() {

			public void run() {

				try {
					// 创建导入实例
					if (simImportProcessor == null) {
						simImportProcessor = SimImportFactory.getSimImportProcessor(SimImportActivity.this);
					}

					// 加载SIM联系人
					simContacts = simImportProcessor.getSimItem();
				} catch (Exception e) {
					Logger.i("SimImportActivity", "getAllSimContacts " + e.toString());
				}

				// 通知界面SIM联系人已加载
				Handler handler = messageHandler;
				if (handler != null) {
					handler.sendEmptyMessage(16);
				}
			}
		});
	}

	private void importSimContacts() {

		// This thread only converts the list and hands it to the processor. The dialogs are driven
		// separately by the simImportChange messages.
		new Thread(new Runnable() {

			public void run() {

				if (simImportProcessor == null) {
					simImportProcessor = SimImportFactory.getSimImportProcessor(SimImportActivity.this);
				}
				// The SIM entries are converted to SyncItem entities before the import call.
				List<SyncItem> list = simImportProcessor.SimItemToEntity(simContacts);
				simImportProcessor.importFromSim(list);

			}
		}).start();
	}

	@Override
	public void simImportChange(int currentSimCount, int totalSimCount, int errType, int status) {

		Handler handler = messageHandler;
		// Status 1 carries current and total counts in arg1 and arg2 for the percent math.
		// Statuses 2 and 4 put errType in obj. Any status outside 0 to 4 is ignored.
		switch (status) {

			case 0 : {

				if (handler != null) {
					handler.sendEmptyMessage(0);
				}

				break;

			}
			case 1 : {

				if (handler != null) {

					Message m = new Message();
					m.what = 1;
					m.arg1 = currentSimCount;
					m.arg2 = totalSimCount;
					handler.sendMessage(m);
				}

				break;
			}

			case 2 : {

				if (handler != null) {

					Message m = new Message();

					m.what = 2;
					m.obj = errType;
					handler.sendMessage(m);
				}

				break;

			}
			case 3 : {
				if (handler != null) {

					Message m = new Message();

					m.what = 3;

					handler.sendMessage(m);
				}

				break;
			}
			case 4 : {
				if (handler != null) {

					Message m = new Message();

					m.what = 4;
					m.obj = errType;
					handler.sendMessage(m);
				}
				break;
			}

		}

	}

	private void showProgressDialog() {
		// Keeps the screen on while the import runs; dismissProgressDialog clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Any progress dialog still showing is closed first, so only one is up at a time.
		if (progressDialog != null && progressDialog.isShowing()) {

			progressDialog.dismiss();
			progressDialog = null;
		}
		// Built through DialogManager under this activity class, the same class that onDestroy
		// passes to dismissAll.
		progressDialog = (ProgressDialog) new DialogManager.DialogBuilder(this, SimImportActivity.class).create(4);
		progressDialog.setCallback(this, 0);

		progressDialog.setTitleResIds(R.string.str_sim_import_title, R.string.str_sim_import_title);

		// Not cancelable with the back key, so the only stop path is onUserCancel.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.show();

	}

	private void dismissProgressDialog() {

		// The screen-on flag is cleared even when no dialog is showing.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (progressDialog != null && progressDialog.isShowing()) {

			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The dialog cannot be cancelled. Each call replaces the loadingDialog reference, and message
	 * 16 or message 4 closes the current one.
	 */
	private void showLoadingDialog(String prompt) {

		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SimImportActivity.class);

		builder.setMessage(prompt).setCancelable(false).setOnCancelListener((DialogInterface.OnCancelListener) null);

		loadingDialog = builder.create(3);

		loadingDialog.show();
	}

	private void dismissLoadingDialog() {

		if (loadingDialog != null && loadingDialog.isShowing()) {

			loadingDialog.dismiss();
		}
	}

	/**
	 * Shows nothing while resultMessage is null, as it is after onDestroy. The OK button finishes
	 * the activity.
	 */
	private void showResultDialog() {
		if (resultMessage != null) {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SimImportActivity.class);

		builder.setTitleRes(R.string.str_warmtip_title).setMessage(resultMessage).setIconRes(0)
				.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		Dialog resultDialog = builder.create(1);
		resultDialog.show();
		}
	}

	@Override
	public void onImportStatusChanged(int whichConfirmImportRule, boolean isSame) {

	}

	@Override
	public void onUserCancel(int whichProgress) {

		// Acts only while the progress dialog is showing. It closes that dialog, shows a
		// cancelling dialog and asks the processor to stop. The field is not nulled here, so the
		// later dismissProgressDialog finds the dialog no longer showing.
		if (progressDialog != null) {

			if (progressDialog.isShowing()) {

				progressDialog.dismiss();
				showLoadingDialog(getString(R.string.str_sim_cancel));
                simImportProcessor.userCancel();

			}

		}

	}

	@Override
	public void onResume() {
		// Reloads the SIM contacts on every resume, before the superclass call.
		loadSimContacts();
		super.onResume();
	}

}
