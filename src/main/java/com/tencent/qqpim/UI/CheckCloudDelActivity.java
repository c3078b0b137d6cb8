/*
 * Lists locally stored summaries of contacts deleted in the cloud, lets the user check some or all
 * of them, and hands the checked entries' guids to a RollbackTask to restore them. RollbackTask
 * reports through onMessage, which reposts each message onto rollbackHandler, so success and
 * failure are handled there rather than inside the callback. On success the restored guids are
 * dropped from ContSummaryStore, the result counts go back to the caller through setResult, and a
 * result dialog is shown, or deferred to onResume while the activity is paused. Record-count
 * callbacks arrive in getRecordNumFinished and are forwarded to recordNumHandler.
 */
package com.tencent.qqpim.UI;

import NORVANO.ContSummary;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.adapter.ContSummaryAdapter;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.qqpim.UI.util.ToastUtils;
import com.tencent.qqpim.logic.rollback.MessageObserver;
import com.tencent.qqpim.logic.rollback.RollbackTask;
import com.tencent.qqpim.logic.store.ContSummaryStore;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IGetRecordNumObserver;

import java.util.ArrayList;
import add.LoadingDialogs;

// 该界面允许用户恢复云端已删除的联系人
public class CheckCloudDelActivity extends PimBaseActivity implements MessageObserver, IGetRecordNumObserver {

	/**
	 * 上下文环境标题
	 */
	private TopBar topBar = null;
	
	/**
	 * 云的删除记录列表
	 */
	ListView listView = null;
	
	/**
	 * 项目的交互
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new OnItemClickHandler(this);
	
	/**
	 * 页面的交互
	 */
	private final View.OnClickListener clickListener = new OnClickHandler(this);
	
	/**
	 * 删除记录
	 */
	ContSummaryAdapter adapter;
	
	/**
	 * 选择服务云端已删除数据(N条)
	 */
	Button recoveryButton = null;
	
	/**
	 * 全选框
	 */
	CheckBox selectAllBox = null;
	
	/**
	 * 存储全部删除日志记录
	 */
	private ArrayList contSummaries;
	
	/**
	 * 存储选择的删除日志记录
	 */
	private ArrayList selectedGuids = null;
	
	/**
	 * 进度条
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * 恢复结果提示
	 */
	private Dialog resultDialog = null;
	
	/**
	 * 恢复云端已删除数据的任务
	 */
	private RollbackTask rollbackTask;
	
	/**
	 * Set by startRollback once a restore is started; while it is true, onKeyDown swallows the
	 * Back key. Nothing in this class sets it back to false.
	 */
	boolean rollbackStarted = false;
	
	/**
	 * Tracks whether the activity is between onPause and onResume, so onRollbackFinished knows
	 * whether it can show a dialog now.
	 */
	private boolean paused = false;
	
	/**
	 * Records a restore that finished while paused, so onResume can show the result dialog it
	 * could not show then.
	 */
	private boolean rollbackPending;

	@Override
	protected void initData() {
		// do nothing
	}

	@Override
	protected void initUI() {
		
		setContentView(R.layout.layout_check_cloud_del);
		topBar = (TopBar) findViewById(R.id.layout_check_cloud_del_topbar);
		topBar.setTitleText(R.string.str_syncinit_check_net_del);
		topBar.setLeftButton(true, clickListener, R.drawable.bg_btn_back);
		topBar.setLeftButtonText(R.string.str_back);
		recoveryButton = (Button) findViewById(R.id.layout_check_cloud_del_btn_recovery);
		recoveryButton.setText(getString(R.string.str_syncinit_check_net_del_select, 0));
		recoveryButton.setOnClickListener(clickListener);
		selectAllBox = (CheckBox) findViewById(R.id.layout_check_cloud_del_selected_all);
		selectAllBox.setOnClickListener(clickListener);
		findViewById(R.id.layout_check_cloud_del_detail).setOnClickListener(clickListener);
		
		listView = (ListView) findViewById(R.id.check_cloud_del_list);
        adapter = new ContSummaryAdapter(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        
        // loadSummaries may return null; the adapter then stays empty, and startRollback reports
        // an unknown error instead of restoring.
        contSummaries = ContSummaryStore.loadSummaries();
        
        if (contSummaries != null) {
        	adapter.setData(contSummaries);
        }
        
	}

	@Override
	protected void afterInitUI() {
		// do nothing
	}
	
	/**
	 * 恢复选择的删除云端数据
	 */
	final void startRollback() {
		if (listView == null || contSummaries == null) {
			ToastUtils.show(getString(R.string.str_init_unkonw_err), Toast.LENGTH_LONG);
			return;
		}
		// The checked item ids are used directly as indexes into contSummaries, so this relies on
		// the adapter's item id equalling the row position. For example, ids {0, 2} pick the first
		// and third summaries.
		long[] checked = listView.getCheckItemIds(); 
		int selectedCount = checked.length;
		// With nothing checked, no task is started and rollbackStarted stays false.
		if (selectedCount != 0) {
			selectedGuids = new ArrayList();
			for (int i = 0; i < selectedCount; i++) {
				selectedGuids.add(((ContSummary) (contSummaries.get((int) checked[i]))).guid);
			}
			rollbackTask = new RollbackTask(this, this);
			rollbackTask.rollback(selectedGuids);
			progressDialog = LoadingDialogs.showLoadingDialogSafe(CheckCloudDelActivity.this, getString(R.string.str_timemachine_rollbacking), true, false, null);
			// The loading dialog is shown only if the helper returned one and the activity is not
			// finishing.
			if (progressDialog != null) {
				if (!isFinishing()) {
					progressDialog.show();
				}
			}
			
			rollbackStarted = true;
		}
	}

	
	/**
	 * 全选或者取消
	 */
	final void toggleSelectAll() {
		// If every row is checked, all rows are cleared; otherwise all are checked. For example, 5
		// rows with 3 checked become 5 checked and the button reads 5. An empty list is left
		// untouched.
		if (listView.getCount() != 0) {
			if (listView.getCount() == listView.getCheckItemIds().length) {
				setAllChecked(false);
			} else {
				setAllChecked(true);
			}
		}
	}
	
	private void setAllChecked(boolean flag) {
		int size = listView.getCount();
		for (int i = 0; i < size; i++) {
			listView.setItemChecked(i, flag);
			adapter.setAllChecked(flag);
		}
		// Checking all enables the restore button and labels it with the row count. Clearing all
		// disables it and shows 0.
		if (flag) {
			recoveryButton.setEnabled(true);
			recoveryButton.setText(getString(R.string.str_syncinit_check_net_del_select, size));
		} else {
			recoveryButton.setEnabled(false);
			recoveryButton.setText(getString(R.string.str_syncinit_check_net_del_select, 0));
		}
	}

	/**
	 * The result array is stored under the "count" extra only when present, and RESULT_OK is set
	 * either way. The store then drops the restored guids before the list is redrawn from
	 * contSummaries.
	 */
	private final void onRollbackFinished(int[] result) {
		Intent intent = new Intent();
		if (result != null) {
			intent.putExtra("count", result);
		}
		setResult(RESULT_OK, intent);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		// 刷新删除记录显示列表
		ContSummaryStore.removeByGuids(selectedGuids);
		adapter.setData(contSummaries);
		
		// A paused activity defers the dialog by setting rollbackPending, which onResume consumes.
		if (paused) {
			rollbackPending = true;
		} else {
			showResultDialog();
			rollbackPending = false;
		}
	}
	
	private void showResultDialog() {
		
		// The dialog is built once and reused on later calls.
		if (resultDialog == null) {
			resultDialog = DialogFactory.createDialog(this, getString(R.string.str_warmtip_title), getString(R.string.restore_succ_title), 0, null, null, dialogClickListener, true, Gravity.CENTER);
		}
		
		if (!isFinishing()) {
			// The dialog is not cancelable, so only its button, handled by dialogClickListener,
			// closes it. Nothing is shown once the activity is finishing.
			resultDialog.setCancelable(false);
			resultDialog.show();
		}
		
	}
	
	final DialogInterface.OnClickListener dialogClickListener = new DialogClickHandler(this);

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (rollbackPending) {
			rollbackPending = false;
			showResultDialog();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once a restore has started, Back is consumed so the user cannot leave mid-restore. All
		// other keys go to the default handling.
		if (rollbackStarted && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onMessage(PMessage msg) {
		// Copies the PMessage id, both int arguments and obj1 into an Android Message, so
		// rollbackHandler sees them as what, arg1, arg2 and obj.
		Message m = rollbackHandler.obtainMessage(msg.msgId, msg.arg1, msg.arg2, msg.obj1);
		rollbackHandler.sendMessage(m);
	}
	
	/**
	 * arg2 == 1 selects one table of codes and any other value selects a second, so the same arg1
	 * can mean different things; 3 is a network error in the first table and a version limit in
	 * the second. Unknown codes append the raw number: arg2 = 0 with arg1 = 7 gives the error-code
	 * text followed by 7.
	 */
	private String getRollbackMessage(Message msg) {
		String res = null;
		if (msg.arg2 == 1) {
			switch (msg.arg1) {
			case 1:
				res = getString(R.string.str_tm_rollback_loginkey_expired);
				break;
			case 3:
			case 6:
				res = getString(R.string.str_tm_rollback_fail_net_error);
				break;
			default:
				res = getString(R.string.restore_fail) + msg.arg1;
				break;
			}
		} else {
			switch (msg.arg1) {
			case -12:
				res = getString(R.string.str_mobileregister_err_neterr);
				break;
			case 5:
				res = getString(R.string.str_tm_rollback_server_maintance);
				break;
			case 2:
				res = getString(R.string.str_tm_rollback_loginkey_expired);
				break;
			case 3:
				res = getString(R.string.str_tm_rollback_version_limit);
				break;
			case -11:
				res = getString(R.string.str_tm_rollback_param_error);
				break;
			default:
				res = getString(R.string.str_tm_rollback_error_code) + msg.arg1;
				break;
			}
		}
		
		return res;
	}
	
	final private Handler rollbackHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message ids other than finish and fail are ignored, and the method returns true in
			// every case, marking each message as handled.
			switch (msg.what) {
			case PMessage.MSG_MESSAGE_ROLLBACK_FINISH:
				// msg.obj must be an int[] or null here, because it is cast before
				// onRollbackFinished reads it.
				onRollbackFinished((int[]) (msg.obj));
				break;
			case PMessage.MSG_MESSAGE_ROLLBACK_FAIL:
				String err = getRollbackMessage(msg);
				DialogFactory.createMessageDialog(CheckCloudDelActivity.this, err).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			return true;
		}
		
	});
	/**
	 * 获取历史记录数
	 */
	@Override
	public void getRecordNumFinished(Message msg) {
		// Only what == 1 is handled, and a null message is ignored. arg1 == 0 means success, with
		// arg2 holding the record count; it is sent as what 1 carrying {local contact count,
		// record count}. Any other arg1 sends an empty what 2.
		if (msg != null && msg.what == 1) {
			if (msg.arg1 == 0) {
				int recordCount = msg.arg2;
				int contactCount = StatisticsFactory.getStatisticsUtil().getLocalContactNum(this);
				int[] data = new int[] { contactCount, recordCount };
				Message m = recordNumHandler.obtainMessage();
				m.what = 1;
				m.obj = data;
				recordNumHandler.sendMessage(m);
			} else {
				recordNumHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * 用于处理联系人和历史记录数的显示
	 */
	private final Handler recordNumHandler = new RecordNumHandler(this);

}
