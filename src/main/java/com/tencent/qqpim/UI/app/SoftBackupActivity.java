/*
 * Shows the device's installed software for backup and runs the backup in two stages. startQuery
 * checks the network and starts a query thread. onQueryResult splits the processor's installed
 * list into a cloud list (items not in the processor's need-upload index list) and an upload list
 * (items that are in it), then fills the adapter. The adapter's mode is the shared state:
 * refreshUI, handleBack, updateButtonText and onBackupButtonClick all branch on it, and button
 * labels also act as state, since click handlers compare them to string resources. The
 * ISoftBackupObserver callbacks update row states, the done count and the final report and dialog.
 */
package com.tencent.qqpim.UI.app;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.utils.ToastUtils;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.SoftProcessorFactory;
import com.tencent.qqpim.sdk.accesslayer.def.SoftwareIndexId;
import com.tencent.qqpim.sdk.accesslayer.interfaces.soft.ISoftBackupObserver;
import com.tencent.qqpim.sdk.accesslayer.interfaces.soft.ISoftBackupProcessor;
import com.tencent.qqpim.sdk.utils.NetworkState;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.sdk.core.config.PreferenceManager;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.software.util.SizeFormatter;
import com.tencent.qqpim.sdk.interfaces.PrefKey;
import com.tencent.qqpim.sdk.sync.report.SyncLogReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import add.LoadingDialogs;

/**
 * 软件备份主Activity
 */
public class SoftBackupActivity extends ListActivity
		implements AdapterView.OnItemClickListener, ISoftBackupObserver {
	/**
	 * 软件列表
	 */
	private ListView listView;
	/**
	 * 备份列表的Adapter
	 */
	SoftBackupAdapter adapter = null;
	/**
	 * 操作按钮区，“备份”，“全选”和“取消”
	 */
	private Button backupButton = null, selectAllButton = null;
	Button cancelButton = null;
	/**
	 * 提示栏文字及标题文字
	 */
	private TextView sizeText = null, wifiTipText = null, titleText = null;
	/**
	 * sizeText和wifiTipText所在提示栏的ViewStub
	 */
	private ViewStub tipsBarStub = null;
	/**
	 * 数量显示区
	 */
	private TextView localCountText = null, cloudCountText = null,
			uploadCountText = null;
	/**
	 * 步骤提示栏
	 */
	private LinearLayout firstStepBar = null, secondStepBar = null,
			cloudStepBar = null, uploadStepBar = null;
	/**
	 * 备份列表，第一个为可云备份的软件列表，第二个为需要上传安装包的软件列表
	 */
	private ArrayList cloudList = new ArrayList();
	/**
	 * Both lists are cleared and refilled by buildLists on each successful query. The size of
	 * uploadList decides which step bar and which backup-button label are shown.
	 */
	ArrayList uploadList = new ArrayList();
	/**
	 * 完成提示字符串
	 */
	private String finishMessage = null;
	/**
	 * 已完成备份的软件计数
	 */
	private int doneCount = 0;

	/**
	 * 备份结果上报
	 */
	private SyncLogReporter reporter;

	/**
	 * 软件备份处理器
	 */
	ISoftBackupProcessor processor = null;
	/**
	 * 界面消息处理器
	 */
	private Handler handler = new SoftBackupHandler(this);
	/**
	 * 底部按钮的的事件监听处理器
	 */
	private View.OnClickListener clickListener = new ButtonClickListener(this);
	/**
	 * 对话框进度条
	 */
	private ProgressDialog progressDialog;

	/**
	 * 备份开始时间，0表示尚未开始备份
	 */
	private long startTime;

	/**
	 * 未上传的软件数量，用于上报
	 */
	private int notUploadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews, because every findViewById call there depends
		// on it.
		setContentView(R.layout.software_backup);
		// Created before any backup can start, because onBackupResult passes its numbers to
		// reportBackup, which uses this reporter.
		reporter = new SyncLogReporter();

		// The order matters: initViews creates the adapter in not-ready mode, so refreshUI draws
		// the not-ready state before startQuery begins the query.
		initViews();
		refreshUI();
		startQuery();

		final PreferenceManager pref = PreferenceManager.getInstance();

		// The flag defaults to 0 and is set to 1 by onBackupResult after a successful backup, so
		// this warning appears only on launches after that success.
		if (pref.getInt(PrefKey.NEED_SHOW_BACKUP_WARNING_TIP, 0) == 1) {
			DialogFactory.createMessageDialog(this,
					getString(R.string.str_soft_backup_warning_tip)).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Maps the ids passed to showDialog onto dialogs. Android calls this once per id and
		// reuses the dialog afterwards, so finishMessage is read when DIALOG_FINISHED is first
		// shown; onBackupResult sets it before calling showDialog.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NO_NET:
			// 无网提示
			dialog = DialogFactory.createDialog(this,
					getString(R.string.str_login_error_network_fail),
					getString(R.string.dialog_net_access_err),
					new NetErrorConfirmListener(this), null, true);
			break;
		case DIALOG_FINISHED:
			// finish提示
			dialog = DialogFactory.createDialog(this,
					getString(R.string.str_soft_backup_finished_title),
					finishMessage, new FinishedConfirmListener(this), null,
					true);
			break;
		case DIALOG_CANCEL:
			// 取消确认
			dialog = DialogFactory.createDialog(this,
					getString(R.string.str_warmtip_title),
					getString(R.string.str_soft_backup_cancel_confirme),
					new CancelConfirmListener(this), null, false);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * 初始化各个需要的View
	 */
	private void initViews() {
		listView = getListView();
		// The adapter gets the same handler that sendUiMessage posts to.
		adapter = new SoftBackupAdapter(this, handler);
		// The mode is set before the adapter is attached, so getState reports
		// STATE_ADAPTER_NOT_READY from the first layout pass.
		setAdapterMode(STATE_ADAPTER_NOT_READY);
		listView.setAdapter(adapter);
		// With saving disabled, the ListView does not restore its scroll or selection state when
		// the activity is recreated.
		listView.setSaveEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setOnItemClickListener(this);

		backupButton = (Button) this.findViewById(R.id.Button_Backup);
		selectAllButton = (Button) this.findViewById(R.id.Button_Select_All);
		cancelButton = (Button) this.findViewById(R.id.Button_Cancel);
		backupButton.setOnClickListener(clickListener);
		selectAllButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		// The stub reference is kept in a field because, once a ViewStub is inflated, it is
		// removed from the hierarchy and findViewById on its id no longer finds it.
		if (null == tipsBarStub) {
			tipsBarStub = (ViewStub) findViewById(R.id.stub_tips_bar);
		}

		// Code further down looks up sizeText and wifiTipText again whenever they are still null
		// here.
		sizeText = (TextView) findViewById(R.id.tv_tips_size);
		wifiTipText = (TextView) findViewById(R.id.tv_tips_wifi);
		titleText = (TextView) findViewById(R.id.title_text);
		localCountText = (TextView) findViewById(R.id.tv_local_count);
		cloudCountText = (TextView) findViewById(R.id.tv_clound_count);
		uploadCountText = (TextView) findViewById(R.id.tv_upload_count);
		firstStepBar = (LinearLayout) findViewById(R.id.soft_step_bar_first);
		secondStepBar = (LinearLayout) findViewById(R.id.soft_step_bar_second);
		cloudStepBar = (LinearLayout) findViewById(R.id.soft_step_bar_clound);
		uploadStepBar = (LinearLayout) findViewById(R.id.soft_step_bar_upload);

		initTopBar();
	}

	/**
	 * 初始化头部按钮
	 */
	private final void initTopBar() {
		// set title
		TopBar topBar = (TopBar) this.findViewById(R.id.software_backup_top_bar);
		topBar.setTitleText(R.string.str_soft_select);
		topBar.setLeftButton(true, new BackClickListener(this),R.drawable.bg_btn_back);
		topBar.setLeftButtonText(R.string.str_back);
	}

	/**
	 * 根据Adapter的状态刷新界面显示，尽量减少界面刷新
	 */
	final void refreshUI() {
		// The title is reset on every call. Only the two branches below change anything else, so
		// in STATE_FINISHED the rest of the screen is left as it was.
		int state = this.getState();
		titleText.setText(R.string.str_soft_select);
		if (STATE_ADAPTER_NOT_READY == state || STATE_USER == state) {
			// 未就绪或选择云备份
			if (null == tipsBarStub) {
				tipsBarStub = (ViewStub) findViewById(R.id.stub_tips_bar);
			}
			if (null != tipsBarStub) {
				try {
					// ViewStub inflates on the first setVisibility call and throws
					// IllegalStateException if it has no parent. That exception is logged rather
					// than ending the refresh.
					tipsBarStub.setVisibility(View.GONE);
				} catch (IllegalStateException e) {
					Logger.e(TAG, "refreshUI(), " + e.toString());
				}
			}
			setViewVisibility(wifiTipText, View.INVISIBLE);

			int cloudInt = cloudList.size();
			int uploadInt = uploadList.size();
			// Example: 5 cloud items and 2 upload items show 5, 2 and a local total of 7.
			int localInt = cloudInt + uploadInt;
			localCountText.setText(getString(R.string.str_soft_backup_local_count,
					localInt));
			cloudCountText.setText(getString(
					R.string.str_soft_backup_clound_count, cloudInt));
			uploadCountText.setText(getString(
					R.string.str_soft_backup_upload_count, uploadInt));
			if (STATE_ADAPTER_NOT_READY == state) {
				// 尚未就绪
				setViewVisibility(firstStepBar, View.GONE);
				setViewVisibility(secondStepBar, View.GONE);
				setViewVisibility(cloudStepBar, View.GONE);
				setViewVisibility(uploadStepBar, View.GONE);
			} else {
				// In selection mode at most one step bar is visible. With no upload items the
				// cloud bar shows; this includes the case where both lists are empty. With upload
				// items but no cloud items the upload bar shows. With both non-empty the
				// first-step bar shows.
				if (uploadInt <= 0) {
					setViewVisibility(firstStepBar, View.GONE);
					setViewVisibility(secondStepBar, View.GONE);
					setViewVisibility(cloudStepBar, View.VISIBLE);
					setViewVisibility(uploadStepBar, View.GONE);
				} else if (cloudInt <= 0) {
					setViewVisibility(firstStepBar, View.GONE);
					setViewVisibility(secondStepBar, View.GONE);
					setViewVisibility(cloudStepBar, View.GONE);
					setViewVisibility(uploadStepBar, View.VISIBLE);
				} else {
					setViewVisibility(firstStepBar, View.VISIBLE);
					setViewVisibility(secondStepBar, View.GONE);
					setViewVisibility(cloudStepBar, View.GONE);
					setViewVisibility(uploadStepBar, View.GONE);
				}
			}
		} else if (STATE_USER_2 == state || STATE_BACKUPING == state) {
			// 选择上传备份或备份中
			backupButton.setText(R.string.str_backup);
			// Reached when entering the upload stage or while backing up. The labels are reset
			// here, and updateButtonText later appends a count or replaces the label.
			selectAllButton.setText(R.string.str_soft_select_all);
			int cloudInt = cloudList.size();
			int uploadInt = uploadList.size();
			if (null == tipsBarStub) {
				tipsBarStub = (ViewStub) findViewById(R.id.stub_tips_bar);
			}
			if (null != tipsBarStub) {
				try {
					tipsBarStub.setVisibility(View.VISIBLE);
				} catch (IllegalStateException e) {
					Logger.e(TAG, "refreshUI(), " + e.toString());
				}
			}
			if (uploadInt <= 0) {
				setViewVisibility(firstStepBar, View.GONE);
				setViewVisibility(secondStepBar, View.GONE);
				setViewVisibility(cloudStepBar, View.VISIBLE);
				setViewVisibility(uploadStepBar, View.GONE);
			} else if (cloudInt <= 0) {
				setViewVisibility(firstStepBar, View.GONE);
				setViewVisibility(secondStepBar, View.GONE);
				setViewVisibility(cloudStepBar, View.GONE);
				setViewVisibility(uploadStepBar, View.VISIBLE);
			} else {
				setViewVisibility(firstStepBar, View.GONE);
				setViewVisibility(secondStepBar, View.VISIBLE);
				setViewVisibility(cloudStepBar, View.GONE);
				setViewVisibility(uploadStepBar, View.GONE);
			}
			if (STATE_BACKUPING == state && null != titleText) {
				titleText.setText(R.string.str_soft_title_backuping);
			}
		}
	}

	/**
	 * 开始备份查询，同时显示等待对话框
	 */
	private void startQuery() {
		// 判断是否有网络，没有则提示信息，有则开始查询
		if (!NetworkState.isNetworkAvailable()) {
			// Without a network only the dialog is shown. The processor is not created, so
			// onBackupButtonClick does nothing afterwards.
			showDialog(DIALOG_NO_NET);
		} else {
			// The processor is created once and receives this activity both as context and as the
			// observer for the callbacks below.
			if (null == processor) {
				processor = SoftProcessorFactory.getSoftBackupProcessor(this,
						this);
			}
			// Zero means that no backup has started. onBackupResult checks this and finishes the
			// screen instead of reporting.
			startTime = 0;
			showWaitDialog(getString(R.string.dialog_please_wait));
			setAdapterMode(STATE_ADAPTER_NOT_READY);
			refreshUI();
			// The query runs off the UI thread. The runnable gets this activity so its results can
			// be handed back.
			new Thread(new SoftQueryRunnable(this), "thread_soft_backup_query")
					.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of BACK can reach super, and only when handleBack declines it.
		// Repeated presses and every other key return true and are consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (!handleBack()) {
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		dismissWaitDialog();
		super.onStop();
	}

	/***
	 * 处理返回按钮
	 * 
	 * @return true表示返回按钮事件已经在这里处理完毕则无需由系统继续处理
	 */
	private boolean handleBack() {
		// Returning false lets the system handle BACK, which normally closes the activity. In
		// STATE_USER_2 the screen is rebuilt and a successful query result is replayed from the
		// processor's lists, which returns to cloud selection when the cloud list is non-empty.
		// While backing up, BACK asks for confirmation instead.
		int state = getState();
		switch (state) {
		case STATE_ADAPTER_NOT_READY:
			return false;
		case STATE_USER:
			// 还没开始云备份
			return false;
		case STATE_USER_2:
			initViews();
			refreshUI();
			this.onQueryResult(RESULT_SUCC);
			break;
		case STATE_BACKUPING:
			showCancelConfirm();
			break;
		case STATE_FINISHED:
			// 备份完毕
			return false;
		default:
			return false;
		}
		return true;
	}

	/**
	 * 更新已选择的软件大小显示
	 */
	private void updateChosenSize(Object data) {
		// The data is expected to be a Long byte count. A null value, or a value of another type
		// (the cast fails and is logged), leaves the size text unchanged.
		if (null == data) {
			return;
		}
		Long size;
		try {
			size = (Long) data;
		} catch (Exception e) {
			Logger.e(TAG, "handleBackupChosedSizeChange(), " + e.toString());
			return;
		}
		Logger.i(TAG, "handleBackupChosedSizeChange " + size);
		if (null == sizeText) {
			sizeText = (TextView) findViewById(R.id.tv_tips_size);
			if (null == sizeText) {
				return;
			}
		}
		String sizeString = SizeFormatter.format(size
				.longValue());
		sizeText.setText(sizeString);
	}

	/**
	 * 更新备份进度
	 * 
	 * @param progress
	 *            当前进度
	 */
	private void updateProgress(long progress) {
		Logger.i(TAG, "handleBackupProgressChange " + progress);
		if (null != adapter) {
			adapter.setProgress(progress);
		}

	}

	/**
	 * 处理Task的完成，根据备份结果更新界面
	 * 
	 * @param index
	 *            任务索引
	 * @param result
	 *            备份结果
	 */
	private void handleTaskFinished(int index, int result) {
		// Only successful tasks increase doneCount, which onBackupResult uses for the finish
		// message and the report. Failed tasks just mark their row.
		if (null != adapter) {
			if (RESULT_SUCC == result) {
				setDoneCount(getDoneCount() + 1);
				adapter.setItemState(index, ITEM_STATE_DONE);
			} else {
				adapter.setItemState(index, ITEM_STATE_FAILED);
			}
		}
	}

	/**
	 * 云备份完成处理
	 * 
	 * @param result
	 *            备份结果
	 */
	final void onCloudBackupFinished(int result) {
		Logger.i(TAG, "handleBackupListFinished " + result);
		// Every row gets the same state, whatever the per-task callbacks set before.
		int state = ITEM_STATE_DONE;
		if (RESULT_FAILED == result) {
			state = ITEM_STATE_FAILED;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			adapter.setItemState(i, state);
		}
		adapter.notifyDataSetChanged();
		if (RESULT_FAILED == result) {
			this.sendUiMessage(UI_CMD_BACKUP_DIALOG_FINISH,
					RESULT_FAILED, 0);
			// 提示失败
			ToastUtils.show(R.string.str_soft_backup_failed_tip, Toast.LENGTH_SHORT);
		} else {
			// On success the done count becomes the number of rows. After startCloudBackup these
			// rows are the selected items. Example: 4 items succeed and uploadList has 2 entries,
			// so the dialog reports 4 and offers the next step; with an empty uploadList the
			// finish message is posted instead.
			setDoneCount(count);
			if (uploadList.size() <= 0) {
				this.sendUiMessage(UI_CMD_BACKUP_DIALOG_FINISH,
						RESULT_SUCC, 0);
			} else {
				String info = getString(R.string.str_soft_backup_clound_finished_tip, count);
				createCancelDialog(this, info).show();
			}
		}
	}

	/**
	 * 通知列表当前正在备份的任务Index
	 * 
	 * @param index
	 *            从0开始的Index索引
	 */
	final void onCurrentIndexChanged(int index) {
		Logger.i(TAG, "handleCurrentTaskIndexChanged " + index);
		adapter.setCurrentIndex(index);
	}

	/**
	 * 备份完成处理
	 * 
	 * @param result
	 *            备份结果
	 */
	final void onBackupResult(int result) {
		// 尚未开始备份时直接关闭界面
		if (0 == startTime) {
			finish();
		} else {
			// A backup did start here, so the screen moves to the finished mode and a report is
			// sent.
			setAdapterMode(STATE_FINISHED);
			// Relabelling the cancel button to back makes onCancelButtonClick close the screen
			// instead of asking for cancel confirmation.
			String cancel = cancelButton.getText().toString();
			if (cancel.equalsIgnoreCase(getString(R.string.str_CANCEL))) {
				cancelButton.setText(R.string.str_back);
			}
			int resultInt = 0;
			if (RESULT_SUCC == result) {
				PreferenceManager pref = PreferenceManager.getInstance();
				pref.setInt(PrefKey.NEED_SHOW_BACKUP_WARNING_TIP, 1);
				resultInt = 1;
			}
			// The processor's total upload size goes both into the report's last field and into
			// the formatted size shown in the finish message.
			long realUpdate = processor.getTotalUploadSize();
			this.reportBackup(resultInt, startTime, -1, 0, getDoneCount(), 0,
					0, 0L, realUpdate);
			finishMessage = getString(R.string.str_soft_backup_finished_msg,
					getDoneCount(), SizeFormatter.format(realUpdate));
			// showDialog is skipped while the activity is closing.
			if (!this.isFinishing()) {
				showDialog(DIALOG_FINISHED);
			}
		}
	}

	/**
	 * 处理查询结果
	 * 
	 * @param result
	 *            查询结果
	 */
	final void onQueryResult(int result) {
		// A cancelled query is handled the same way as a cancelled backup. Any other non-success
		// value only shows a toast and leaves the lists and mode as they were.
		if (RESULT_CANCELLED == result) {
			this.onBackupCancelled();
		} else if (RESULT_SUCC != result) {
			// 提示失败
			ToastUtils.show(R.string.str_soft_query_failed_tip, Toast.LENGTH_LONG);
		} else {
			// 处理查询结果
			List list = processor.getAllInstalledSoftwares();
			ArrayList uploadIndexList = processor.getNeedUploadFileList();
			buildLists(list, uploadIndexList, cloudList, uploadList);
			// When nothing can be cloud-backed, cloud selection is skipped and the screen goes
			// straight to choosing upload items. Otherwise every cloud item starts out selected.
			if (cloudList.size() <= 0) {
				this.setAdapterMode(STATE_USER_2);
				adapter.setData(uploadList);
			} else {
				this.setAdapterMode(STATE_USER);
				adapter.setData(cloudList);
				selectAll(true);
			}
			this.refreshUI();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 备份被取消的结果处理
	 */
	final void onBackupCancelled() {
		// The back label set here makes the cancel button close the screen on its next press.
		if (null != adapter) {
			adapter.cancelBackup();
		}
		cancelButton.setText(R.string.str_back);
		sendUiMessage(UI_CMD_BACKUP_DIALOG_FINISH,
				RESULT_FAILED, 0);
		ToastUtils.show(R.string.str_mobileregister_err_cancel, Toast.LENGTH_SHORT);
	}

	/**
	 * 更新备份按钮上的文字显示
	 * 
	 * @param count
	 *            已选择的数量
	 */
	final void updateButtonText(int count) {
		// Example: 3 items are selected in STATE_USER, so the label becomes the cloud-backup text
		// plus "(3)". With 0 selected, the label becomes the finish, cancel or skip text.
		// onBackupButtonClick compares the label against exactly those strings to choose its
		// action, so these labels and that method must change together.
		if (null != backupButton) {
			int state = getState();
			String text = getString(STATE_USER == state ? R.string.str_soft_clound_backup
					: R.string.str_backup);
			if (count > 0) {
				// The wifi tip is shown only while items are selected in the upload stage, and it
				// is hidden whenever the count is zero.
				if (STATE_USER_2 == getState()) {
					if (null == wifiTipText) {
						wifiTipText = (TextView) findViewById(R.id.tv_tips_wifi);
					}
					setViewVisibility(wifiTipText, View.VISIBLE);
				}
				text += ("(" + count + ")");
				backupButton.setText(text);
			} else {
				if (null == wifiTipText) {
					wifiTipText = (TextView) findViewById(R.id.tv_tips_wifi);
				}
				setViewVisibility(wifiTipText, View.INVISIBLE);
				if (STATE_USER_2 == getState()) {
					backupButton.setText(R.string.str_finish);
				} else if (null == uploadList || uploadList.size() <= 0) {
					backupButton.setText(R.string.str_soft_backup_backup_cancel);
				} else {
					backupButton.setText(R.string.str_soft_clound_backup_skip);
				}
			}
		}
	}

	/**
	 * 将原始的List构造成备份所需，及UI显示需要的List
	 * 
	 * @param installed
	 *            所有安装到设备上的软件信息列表
	 * @param updateList
	 *            需要上传安装包的软件索引列表
	 * @param cloudList
	 *            输出：可云备份的软件列表
	 * @param uploadList
	 *            输出：需要上传安装包的软件列表
	 * @return 可云备份软件的总大小
	 */
	private long buildLists(List installed, ArrayList updateList,
			ArrayList cloudList, ArrayList uploadList) {
		// The first pass puts every installed index that is not in updateList into cloudList and
		// adds up their sizes. The second pass follows updateList's order, and out-of-range
		// indices are logged and skipped. Example: 5 installed items with updateList indices {1,
		// 3} give cloudList 0, 2, 4 and uploadList 1, 3. If any argument is null, it returns 0
		// before clearing, so the earlier list contents remain.
		long totalSize = 0;
		if (null == installed || null == updateList || null == cloudList
				|| null == uploadList) {
			return 0;
		}
		SoftwareItem item = null;
		cloudList.clear();
		uploadList.clear();
		int size = installed.size();
		for (int i = 0; i < size; i++) {
			// containsIndex scans all of updateList for each installed item, so the cost grows
			// with the product of the two sizes.
			if (!containsIndex(i, updateList)) {
				item = (SoftwareItem) installed.get(i);
				if (null != item) {
					totalSize += item.getSize();
					addItem(item, cloudList,
							UPLOAD_TYPE_DEFAULT, i);
				}
			}
		}

		final int uploadSize = updateList.size();
		SoftwareIndexId indexId = null;
		for (int i = 0; i < uploadSize; i++) {
			indexId = (SoftwareIndexId) updateList.get(i);
			if (null != indexId) {
				final int index = indexId.index;
				try {
					item = (SoftwareItem) installed.get(index);
				} catch (IndexOutOfBoundsException e) {
					Logger.e(TAG,
							"constructBckupUIDataList(), " + e.toString());
					item = null;
				}
				if (null != item) {
					// A repeated index in updateList adds the same software to uploadList once per
					// occurrence.
					addItem(item, uploadList,
							UPLOAD_TYPE_MODIFIED, index);
				}
			}
		}
		return totalSize;
	}

	private boolean addItem(SoftwareItem item, ArrayList list, int upload,
			int index) {
		// Wraps a SoftwareItem in the row data the adapter shows. It records the upload type and
		// the item's position in the installed list, and returns the list's add result, or false
		// when the item or list is null.
		boolean result = false;
		if (null != item && null != list) {
			String pkgPath = "";
			SoftItemData data = new SoftItemData(item.getName(),
					item.getPackageName(), item.getPackageName(),
					item.getVersionName(), item.getVersionCode(), item.getApkPath(), item.getMd5(),
					item.getSize(), (byte) 1, item.getSignature(),
					item.getSoftId(), item.getSource(), item.getCategory(),
					pkgPath);
			data.setUploadType(upload);
			data.setIndex(index);
			result = list.add(data);
		}
		return result;
	}

	/**
	 * 查询指定Index值是否在备份列表中
	 * 
	 * @param i
	 *            软件索引
	 * @param updateList
	 *            索引列表
	 * @return 是否包含
	 */
	private boolean containsIndex(int i, ArrayList updateList) {
		// Null entries in the list are skipped rather than matched.
		if (null != updateList) {
			SoftwareIndexId indexId = null;
			Iterator iterator = updateList.iterator();
			while (iterator.hasNext()) {
				indexId = (SoftwareIndexId) iterator.next();
				if (null != indexId && indexId.index == i) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 显示等待对话框
	 * 
	 * @param message
	 *            提示文字
	 */
	private void showWaitDialog(String message) {
		// No dialog is shown while finishing. Each call replaces the field, so dismissWaitDialog
		// only reaches the most recently shown dialog.
		if (!this.isFinishing()) {
			progressDialog = LoadingDialogs.showLoadingDialogSafe(this, message,
					true, true,
					new ProgressCancelListener(this));
		}
	}

	/**
	 * 关闭等待对话框
	 */
	final void dismissWaitDialog() {
		if (null != progressDialog) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 底部按钮点击事件处理器
	 */
	final void onBackupButtonClick() {
		// Checks run in order: first the skip, cancel and finish labels (compared ignoring case),
		// then the adapter mode for a label with a count. Nothing happens before the processor
		// exists.
		if (null == processor) {
			return;
		}
		if (getString(R.string.str_soft_clound_backup_skip)
				.equalsIgnoreCase(backupButton.getText().toString())) {
			skipCloudBackup();
		} else if (getString(R.string.str_soft_backup_backup_cancel)
				.equalsIgnoreCase(backupButton.getText().toString())) {
			finish();
		} else if (getString(R.string.str_finish)
				.equalsIgnoreCase(backupButton.getText().toString())) {
			this.sendUiMessage(UI_CMD_BACKUP_DIALOG_FINISH,
					RESULT_SUCC, 0);
		} else if (STATE_USER == getState()) {
			startCloudBackup();
		} else if (STATE_USER_2 == getState()) {
			startNeedFlowBackup();
		}

	}

	private void skipCloudBackup() {
		// Moves to the upload stage without backing anything up. The done count and selection are
		// cleared, and a refresh-button message is posted so the button label is updated again
		// after this call.
		this.setDoneCount(0);
		this.setAdapterMode(STATE_USER_2);
		adapter.resetSelection();
		updateButtonText(0);
		sendUiMessage(UI_CMD_BACKUP_REFRESH_BUTTON_RESULT, 0, 0);
		this.refreshUI();
		if (null == wifiTipText) {
			wifiTipText = (TextView) findViewById(R.id.tv_tips_wifi);
		}
		setViewVisibility(wifiTipText, View.INVISIBLE);
		adapter.setData(uploadList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 开始云备份
	 */
	private void startCloudBackup() {
		// The wait dialog appears and startTime is recorded before any selection is checked.
		// collectSelected fills list with the rows to show and returns the items to back up. No
		// thread starts when that selection is empty.
		showWaitDialog(getString(R.string.str_soft_clound_backup_waiting));
		this.setDoneCount(0);
		startTime = System.currentTimeMillis();
		ArrayList list = new ArrayList();
		ArrayList backupList = adapter.collectSelected(list);
		if (null != backupList && backupList.size() > 0) {
			adapter.setData(list);
			adapter.notifyDataSetChanged();
			new Thread(new CloudBackupRunnable(this, backupList),
					"thread_soft_cloud_backup").start();
		}
	}

	/**
	 * 开始需要上传安装包的备份
	 */
	private void startNeedFlowBackup() {
		// startTime is kept if the cloud stage already set it, so the report spans both stages.
		// Only the cancel button remains while uploading, and an empty selection just shows a
		// toast.
		ArrayList list = new ArrayList();
		ArrayList backupList = adapter.collectSelected(list);
		if (null != backupList && backupList.size() > 0) {
			if (0 == startTime) {
				startTime = System.currentTimeMillis();
			}
			setViewVisibility(firstStepBar, View.GONE);
			setViewVisibility(secondStepBar, View.VISIBLE);
			setViewVisibility(cloudStepBar, View.GONE);
			setViewVisibility(uploadStepBar, View.GONE);
			setViewVisibility(backupButton, View.GONE);
			setViewVisibility(selectAllButton, View.GONE);
			setViewVisibility(cancelButton, View.VISIBLE);
			adapter.setData(list);
			setAdapterState(2);
			setAdapterMode(STATE_BACKUPING);
			adapter.notifyDataSetChanged();
			new Thread(new NeedFlowBackupRunnable(this, backupList),
					"thread_soft_need_flow_backup").start();
		} else {
			ToastUtils.show(R.string.str_soft_select, Toast.LENGTH_SHORT);
		}
	}

	/***
	 * Cancel按钮点击事件处理
	 */
	final void onCancelButtonClick() {
		// The label decides the action: back closes the screen, and any other label asks for
		// cancel confirmation.
		String cancel = cancelButton.getText().toString();
		if (cancel.equalsIgnoreCase(getString(R.string.str_back))) {
			finish();
		} else {
			showCancelConfirm();
		}
	}

	/**
	 * 全选按钮点击事件处理
	 */
	final void onSelectAllClick() {
		if (null != selectAllButton) {
			// The button's own label tracks the toggle: the deselect label clears every row, and
			// any other label selects every row and swaps the label.
			String selectAll = selectAllButton.getText().toString();
			if (selectAll.equalsIgnoreCase(getString(R.string.str_soft_deselect_all))) {
				selectAllButton.setText(R.string.str_soft_select_all);
				selectAll(false);
			} else {
				selectAllButton.setText(R.string.str_soft_deselect_all);
				selectAll(true);
			}
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 列表项点击，不做处理
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
	}

	/**
	 * 设置选择全部/不选择全部
	 * 
	 * @param select
	 *            是否全选
	 */
	private void selectAll(boolean select) {
		if (null != adapter) {
			adapter.selectAll(select);
		}
	}

	/**
	 * 发送UI消息
	 * 
	 * @param uiCmd
	 *            消息类型
	 * @param param1
	 *            参数1
	 * @param param2
	 *            参数2
	 */
	final void sendUiMessage(int uiCmd, int param1, int param2) {
		// The message is queued on the handler and processed later, not during this call. Nothing
		// is sent if the handler is null.
		if (null != handler) {
			Message msg = handler.obtainMessage(uiCmd, param1, param2);
			handler.sendMessage(msg);
		}
	}

	/***
	 * 设置列表状态
	 * 
	 * @param s
	 *            状态值
	 */
	private void setAdapterState(int s) {
		if (null != adapter) {
			adapter.setState(s);
		}
	}

	/**
	 * 设置列表显示模式
	 * 
	 * @param mode
	 *            显示模式
	 */
	final void setAdapterMode(int mode) {
		if (null != adapter) {
			adapter.setMode(mode);
		}
	}

	/**
	 * 从Adapter中获取状态
	 * 
	 * @return 当前状态
	 */
	private int getState() {
		// Before initViews creates the adapter, this reports STATE_USER, not the not-ready state.
		return adapter != null ? adapter.getMode() : STATE_USER;
	}

	/**
	 * 修改View的显示状态
	 * 
	 * @param view
	 *            目标View
	 * @param visibility
	 *            显示状态
	 */
	private void setViewVisibility(View view, int visibility) {
		// Skips null views and does not reset a visibility that is already current.
		if (null != view && view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * 创建云备份完成对话框
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            提示文字
	 * @return 对话框
	 */
	private Dialog createCancelDialog(Context context, String message) {
		// Builds the dialog shown after a successful cloud stage when upload items remain. Its
		// single button is handled by NextStepClickListener.
		return DialogFactory
				.createDialog(
						context,
						getString(R.string.str_soft_backup_clound_finished),
						message,
						0,
						getString(R.string.str_soft_nextstep),
						null,
						new NextStepClickListener(this),
						true,
						Gravity.CENTER);
	}

	/**
	 * 显示取消确认对话框
	 */
	private void showCancelConfirm() {
		// The processor is suspended before the confirmation appears, so the backup pauses while
		// the user decides.
		if (!this.isFinishing()) {
			if (null != processor) {
				processor.suspendBackup();
			}
			showDialog(DIALOG_CANCEL);
		}
	}

	/**
	 * 上报备份结果
	 * 
	 * @param failed
	 *            备份结果，1为成功
	 * @param startTime
	 *            备份开始时间
	 * @param bytesBeforeTrans
	 *            未上报
	 * @param bytesTrans
	 *            传输字节数
	 * @param addedRecds
	 *            新增数量
	 * @param updateRecds
	 *            更新数量
	 * @param delRecds
	 *            删除数量
	 * @param pbLocalOrg
	 *            本地数据量
	 * @param pbCloudOrg
	 *            上传大小
	 */
	private synchronized void reportBackup(final int failed,
			final long startTime, final int bytesBeforeTrans,
			final int bytesTrans, final int addedRecds, final int updateRecds,
			final int delRecds, final long pbLocalOrg, final long pbCloudOrg) {
		// The failed argument receives 1 on success and 0 otherwise. The startTime parameter hides
		// the field of the same name, and the account comes from AccountInfoFactory. The
		// accumulated notUploadCount goes into the report.
		long endTime = System.currentTimeMillis();
		reporter.report(AccountInfoFactory.getAccountInfo()
				.getAccount(), 4, startTime, endTime, addedRecds,
				updateRecds, delRecds, bytesTrans, pbLocalOrg, pbCloudOrg,
				failed, 0, 0, 0, notUploadCount, 0, 0);
	}

	/**
	 * 设置当前备份进度的最新值
	 * 
	 * @param count
	 *            已完成数量
	 */
	public void setDoneCount(int count) {
		// Set by the cloud stage and by each successful task, and read for the finish message and
		// the report.
		doneCount = count;
	}

	/**
	 * 获取当前备份进度
	 * 
	 * @return 已完成数量
	 */
	public int getDoneCount() {
		return doneCount;
	}

	/**
	 * 备份完成接口
	 * 
	 * @param result
	 *            备份结果
	 * @param notUploadCount
	 *            未上传数量
	 */
	@Override
	public void softBackupFinished(final int result, final int notUploadCount) {
		Logger.i(TAG, "softBackupFinished():result = " + result);
		// The final count is added to the value stored by softCloudBackupFinished, which assigns
		// instead. Example: the cloud stage reports 2 and the final callback reports 1, so 3 is
		// reported.
		this.notUploadCount += notUploadCount;
		this.onBackupResult(result);
	}

	@Override
	public void softBackupProgressChanged(final long progress
			) {
		Logger.i(TAG, "softBackupProgressChanged():" + progress);
		// Forwards the callback value straight to the adapter through updateProgress.
		updateProgress(progress);
	}

	@Override
	public void softBackupCurrentIndex(final int index) {
		Logger.i(TAG, "softBackupCurrentIndex():index = " + index);
		// Tells the adapter which row is being backed up, using the 0-based index from the
		// processor.
		onCurrentIndexChanged(index);
	}

	@Override
	public void softCloudBackupFinished(final int result, final int notUploadCount) {
		Logger.i(TAG, "softBackupNotUploadFinished():index = " + result);
		// Assigning here resets any count carried from before, so only this stage's value and the
		// later final addition are reported.
		this.notUploadCount = notUploadCount;
		onCloudBackupFinished(result);
	}

	@Override
	public void softBackupTaskFinished(int index, int result) {
		Logger.i(TAG, "softBackupTaskFinished():index = " + index
				+ ", result = " + result);
		// The index is the row position passed on to the adapter, and the result is compared
		// against the success code.
		handleTaskFinished(index, result);
	}

	@Override
	public void softBackupUserCancel() {
		Logger.i(TAG, "softBackupUserCancel()");
		// A user cancel reported by the processor goes through the same path as a cancelled query.
		onBackupCancelled();
	}

	/**
	 * TAG
	 */
	private final static String TAG = "SoftBackupActivity2";
	/**
	 * 无网络对话框
	 */
	private static final int DIALOG_NO_NET = 1;
	/**
	 * 备份完毕对话框
	 */
	private static final int DIALOG_FINISHED = 2;
	/**
	 * 备份操作取消确认
	 */
	private static final int DIALOG_CANCEL = 3;

	/**
	 * 成功
	 */
	private static final int RESULT_SUCC = 8193;
	/**
	 * 失败
	 */
	private static final int RESULT_FAILED = 8194;
	/**
	 * 用户取消
	 */
	private static final int RESULT_CANCELLED = 8196;

	/**
	 * 界面消息：备份结束
	 */
	private static final int UI_CMD_BACKUP_DIALOG_FINISH = 16387;
	/**
	 * 界面消息：刷新按钮
	 */
	private static final int UI_CMD_BACKUP_REFRESH_BUTTON_RESULT = 16391;

	/**
	 * 视图状态：尚未就绪
	 */
	private static final int STATE_ADAPTER_NOT_READY = 0;
	/**
	 * 视图状态：选择云备份的软件
	 */
	private static final int STATE_USER = 1;
	/**
	 * 视图状态：选择需要上传安装包的软件
	 */
	private static final int STATE_USER_2 = 2;
	/**
	 * 视图状态： 备份中
	 */
	private static final int STATE_BACKUPING = 3;
	/**
	 * 视图状态：备份完成
	 */
	private static final int STATE_FINISHED = 4;

	/**
	 * 列表项状态：未完成
	 */
	private static final int ITEM_STATE_FAILED = 1;
	/**
	 * 列表项状态：已完成
	 */
	private static final int ITEM_STATE_DONE = 4;

	/**
	 * 备份类型：云备份
	 */
	private static final int UPLOAD_TYPE_DEFAULT = 1;
	/**
	 * 备份类型：上传安装包
	 */
	private static final int UPLOAD_TYPE_MODIFIED = 2;

}
