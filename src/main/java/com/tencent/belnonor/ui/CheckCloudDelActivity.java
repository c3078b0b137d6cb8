/*
 * Shows the cloud recycle-bin records in a multi-choice list and restores the ones the user
 * checks. The top-bar icons, the select-all row and the restore button all share clickListener,
 * and list taps go to itemClickListener. startRollback turns checked list positions into record
 * ids, starts a rollback task and blocks the back key behind a non-cancelable progress dialog.
 * Rollback messages are forwarded to rollbackHandler, and onRollbackSucceeded prunes the restored
 * records and shows a confirmation, deferred through successPending until onResume when the screen
 * is paused. Contact counts arrive separately through getRecordNumFinished and
 * contactCountHandler.
 */
package com.tencent.belnonor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import java.util.ArrayList;

public class CheckCloudDelActivity extends PimBaseActivity implements IGetRecordNumObserver, rollback.RollbackObserver {
	/**
	 * 顶部状态栏
	 */
	private AndroidLTopbar topBar = null;
	/**
	 * 恢复
	 */
	Button recoveryButton = null;
	/**
	 * 全选
	 */
	private View selectAllView = null;
	/**
	 * Its right-hand drawable marks the select-all state and is swapped by toggleSelectAll.
	 */
	TextView selectAllTipView = null;
	/**
	 * 所有要恢复的索引
	 */
	ArrayList<Integer> checkedIds = null;
	/**
	 * Created by startRollback and dismissed by onRollbackSucceeded, so a rollback must have been
	 * started before success is handled.
	 */
	Dialog progressDialog = null;
	/**
	 * Kept so showSuccessDialog can skip building a second copy while one is still visible.
	 */
	private Dialog successDialog = null;
	/**
	 * ListView
	 */
	ListView listView = null;
	recycleui.RecycleRecordAdapter adapter;
	/**
	 * The same list is passed to the adapter, and startRollback indexes it by checked list
	 * position.
	 */
	ArrayList<model.RecycleRecord> records;
	/**
	 * 是否正在执行恢复操作
	 */
	boolean rollingBack = false;
	/**
	 * Set by onPause and cleared by onResume, so onRollbackSucceeded can tell whether a dialog can
	 * be shown now.
	 */
	boolean paused = false;
	/**
	 * Set when success arrives while paused, then consumed once in onResume to show the dialog
	 * late.
	 */
	boolean successPending;

	@Override
	protected final void initViews() {
		setContentView(R.layout.layout_check_cloud_del);

		/* 状态栏 */
		topBar = (AndroidLTopbar) findViewById(R.id.layout_check_cloud_del_topbar);
		topBar.setTitleText(R.string.str_recycle_bin);
		topBar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
		topBar.setRightEdgeImageView(true, clickListener, R.drawable.topbar_info_def);
		
		recoveryButton = (Button) findViewById(R.id.layout_check_cloud_del_btn_recovery);
		// The label is a format string filled with the number of selected records, so it starts at
		// 0.
		recoveryButton.setText(getString(R.string.str_syncinit_check_net_del_select, 0));
		recoveryButton.setOnClickListener(clickListener);
		selectAllView = findViewById(R.id.layout_check_cloud_del_selected_all);
		selectAllView.setOnClickListener(clickListener);
		selectAllTipView = (TextView) findViewById(R.id.textview_all_select_tip);
		listView = (ListView) findViewById(R.id.check_cloud_del_list);
		adapter = new recycleui.RecycleRecordAdapter(this);
		// Multiple-choice mode is what lets getCheckItemIds report every checked row to
		// toggleSelectAll and startRollback.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		// A null result leaves the adapter empty, and startRollback then shows an error toast
		// instead of restoring.
		records = recycle.RecycleBinData.getRecords();
		if (records != null) {
			adapter.setRecords(records);
		}
	}
	
	@Override
	protected final void onInitData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		paused = false;
		// A success that arrived while paused is shown here, and the flag is reset first so it
		// shows only once.
		if (successPending) {
			successPending = false;
			showSuccessDialog();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		paused = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a rollback runs, the back key is consumed so the screen cannot be left
		// mid-restore. Every other key is handled normally.
		if (rollingBack && keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public final void onRollbackMessage(PMessage message) {
		// Copies the observer message into a pooled Message (msgId becomes what, obj1 becomes obj)
		// so rollbackHandler processes it in order.
		Message m = rollbackHandler.obtainMessage(message.msgId, message.arg1, message.arg2, message.obj1);
		rollbackHandler.sendMessage(m);
	}
	
	rollback.RollbackTask rollbackTask;
	
	@Override
	public void getRecordNumFinished(Message msg) {
		if (msg == null) {
			return;
		}
		// Only result type 1 is handled. For it, arg1 == 0 means success and any other arg1 posts
		// what 2 with no data.
		switch (msg.what) {
		case 1: {
			if (msg.arg1 == 0) {
				int net_contact_num = sync.ContactSyncInfo.getNetContactNum();
				final int local_contact_num = StatisticsFactory.getStatisticsUtil().getLocalContactNum(CheckCloudDelActivity.this);
				// The order is local first, then net, for example {120, 95}, sent as what 1.
				int[] nums = new int[] {local_contact_num, net_contact_num};
				Message m = contactCountHandler.obtainMessage();
				m.what = 1;
				m.obj = nums;
				contactCountHandler.sendMessage(m);
			} else {
				contactCountHandler.sendEmptyMessage(2);
			}
			break;
		}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes every dialog registered under this class key, which is the key each builder in
		// this class is given.
		com.tencent.belnonor.ui.dialog.DialogManager.dismissAll(CheckCloudDelActivity.class);
	}
	
	/**
	 * 选择全部或取消全选
	 * @param selected
	 */
	private void setAllChecked(boolean selected) {
		// For example, with 7 rows and selected true, all 7 become checked, the button is enabled
		// and it shows 7. With false, the button is disabled and shows 0.
		final int count = listView.getCount();
		for (int i = 0; i < count; i++) {
			listView.setItemChecked(i, selected);
			adapter.setAllChecked(selected);
		}
		if (selected) {
			recoveryButton.setEnabled(true);
			recoveryButton.setText(getString(R.string.str_syncinit_check_net_del_select, count));
		} else {
			recoveryButton.setEnabled(false);
			recoveryButton.setText(getString(R.string.str_syncinit_check_net_del_select, 0));
		}
	}
	
	final void showSuccessDialog() {
		// A new dialog is built only when none exists or the last one was closed, so a repeated
		// success does not stack dialogs.
		if (successDialog == null || !successDialog.isShowing()) {
			com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder builder = new com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder(CheckCloudDelActivity.this, CheckCloudDelActivity.class);
			builder.setMessageRes(R.string.restore_succ_title)
			.setTitleRes(R.string.str_warmtip_title)
			.setCancelable(false)
			.setPositiveButtonRes(R.string.str_OK, new RollbackSuccessConfirmListener(this));
			successDialog = builder.create(1);
			successDialog.show();
		}		
	}

	/**
	 * 根据回滚结果生成错误提示
	 */
	static String getRollbackErrorMessage(CheckCloudDelActivity activity, Message message) {
		String text;
		// arg2 == 1 picks one code table and any other arg2 picks a second one. For example, arg2
		// 1 with arg1 6 gives the network-error text, and arg2 0 with arg1 42 gives the error-code
		// prefix followed by 42.
		if (message.arg2 == 1) {
			switch (message.arg1) {
			case 1:
				text = activity.getString(R.string.str_tm_rollback_loginkey_expired);
				break;
			case 3:
			case 6:
				text = activity.getString(R.string.str_tm_rollback_fail_net_error);
				break;
			default:
				text = activity.getString(R.string.restore_fail) + message.arg1;
				break;
			}
		} else {
			switch (message.arg1) {
			case 2:
				text = activity.getString(R.string.str_tm_rollback_loginkey_expired);
				break;
			case 3:
				text = activity.getString(R.string.str_tm_rollback_version_limit);
				break;
			case 5:
				text = activity.getString(R.string.str_tm_rollback_server_maintance);
				break;
			case 601:
				text = activity.getString(R.string.str_tm_rollback_param_error);
				break;
			case 602:
				text = activity.getString(R.string.str_mobileregister_err_neterr);
				break;
			default:
				text = activity.getString(R.string.str_tm_rollback_error_code) + message.arg1;
				break;
			}
		}
		return text;
	}

	/**
	 * 恢复成功后更新列表并提示
	 */
	static void onRollbackSucceeded(CheckCloudDelActivity activity, int[] counts) {
		// Marks the rollback as finished, returns RESULT_OK to the caller with an optional "count"
		// array, then removes the restored ids and refreshes the list.
		state.RollbackState.setRunning(false);
		Intent intent = new Intent();
		if (counts != null) {
			intent.putExtra("count", counts);
		}
		activity.setResult(RESULT_OK, intent);
		activity.progressDialog.dismiss();
		recycle.RecycleBinData.removeRecords(activity.checkedIds);
		activity.adapter.setRecords(activity.records);
		// While paused, only the flag is set and onResume shows the dialog. Otherwise the dialog
		// is shown at once and any earlier flag is dropped.
		if (activity.paused) {
			activity.successPending = true;
		} else {
			activity.showSuccessDialog();
			activity.successPending = false;
		}
	}

	static boolean clearRollingBack(CheckCloudDelActivity activity, boolean value) {
		// Lets the back key work again. The argument is ignored and the result is always false.
		activity.rollingBack = false;
		return false;
	}

	/**
	 * 全选与取消全选切换
	 */
	static void toggleSelectAll(CheckCloudDelActivity activity) {
		// An empty list does nothing. If every row is checked, all rows are cleared; otherwise all
		// are checked. For example, 3 of 5 checked becomes 5 of 5.
		if (activity.listView.getCount() != 0) {
			if (activity.listView.getCount() == activity.listView.getCheckItemIds().length) {
				activity.setAllChecked(false);
				activity.selectAllTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
			} else {
				activity.setAllChecked(true);
				activity.selectAllTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
			}
		}
	}

	static void showSyncTips(CheckCloudDelActivity activity) {
		com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder builder = new com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder(activity, CheckCloudDelActivity.class);
		builder.setIcon(R.drawable.explain).setTitle(R.string.str_syncinit_exe_first_sync).setShowIcon(true).setMessage(R.string.str_syncinit_tips)
		.setPositiveButtonRes(R.string.str_new_feature_btn_confirme, new SyncTipsConfirmListener(activity));
		builder.create(8).show();
	}

	/**
	 * 恢复选中的记录
	 */
	static void startRollback(CheckCloudDelActivity activity) {
		if (activity.listView != null && activity.records != null) {
			// Each checked id is cast to an int and used as an index into records, so this relies
			// on the adapter using row positions as item ids.
			long[] checkItemIds = activity.listView.getCheckItemIds();
			int length = checkItemIds.length;
			// Nothing happens when no row is checked, so no dialog appears and no task starts.
			if (length != 0) {
				activity.checkedIds = new ArrayList<>();
				for (int i = 0; i < length; i++) {
					activity.checkedIds.add(activity.records.get((int) checkItemIds[i]).id);
				}
				activity.rollbackTask = new rollback.RollbackTask(activity, activity);
				// The ids list is kept in checkedIds because onRollbackSucceeded removes exactly
				// these ids once the restore succeeds.
				activity.rollbackTask.start(activity.checkedIds);
				com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder builder = new com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder(activity, CheckCloudDelActivity.class);
				builder.setMessageRes(R.string.str_timemachine_rollbacking).setCancelable(false);
				activity.progressDialog = builder.create(3);
				activity.progressDialog.show();
				// Setting this flag after the dialog is shown blocks the back key until
				// clearRollingBack runs.
				activity.rollingBack = true;
				state.RollbackState.setRunning(true);
			}
		} else {
			com.tencent.wscl.wslib.platform.ToastUtil.showToast(activity.getString(R.string.str_init_unkonw_err), 1);
		}
	}
		
	/**
	 * 回调处理
	 */
	private final Handler rollbackHandler = new RollbackHandler(this);
	
    /**
     * Receives what 1 carrying an int array {local, net}, or an empty what 2 when the count
     * request fails.
     */
    private final Handler contactCountHandler = new ContactCountHandler(this);
    
	/**
	 * 列表项点击动作处理类
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new CloudDelItemClickListener(this);
	
	
	private final android.view.View.OnClickListener clickListener = new CloudDelClickListener(this);
	
	private final DialogInterface.OnClickListener dialogClickListener = new CloudDelDialogClickListener(this);
}
