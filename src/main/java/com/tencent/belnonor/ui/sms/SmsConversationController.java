/*
 * Abstract controller for a screen that lists SMS conversations with checkboxes, a select-all row
 * and one action button. initAndLoad binds the views and adapter, then loads data on a worker
 * thread. Subclasses fill conversations in loadData, totalCount is summed, and message 1 to
 * uiHandler updates the list on the looper thread that created the controller. The adapter reports
 * selection changes through onPositionSelected, which updates the button label, its enabled state
 * and the select-all icon. allSelected is shared with subclasses, which read it in startAction to
 * choose the filter they send.
 */
package com.tencent.belnonor.ui.sms;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.RunningStateChecker;
import com.tencent.belnonor.ui.adapter.SelectionListener;
import com.tencent.qqpim.ui.adapter.SmsConversationListAdapter;
import com.tencent.belnonor.ui.object.SelectableItem;
import com.tencent.wscl.wslib.platform.ToastUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.Iterator;
import java.util.List;
import com.tencent.qqpim.ui.sms.BaseDialogHelper;

/**
 * 短信会话列表选择控制器
 */
public abstract class SmsConversationController extends BaseDialogHelper implements SelectionListener {
	protected List<SelectableItem> conversations = null;
	protected SmsConversationListAdapter adapter = null;
	private ListView listView = null;
	private Button actionButton = null;
	private TextView selectTipView;
	private View emptyView;

	protected int remoteCount;
	protected int totalCount = 0;
	/**
	 * Follows the select-all icon; it is flipped by the select-all row and recomputed from every
	 * count the adapter reports.
	 */
	protected boolean allSelected = false;

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null) {
				switch (v.getId()) {
				case R.id.btn_sms_backup:
					// Disabled before startAction so further taps are ignored while the action's
					// thread runs; updateSelectedCount enables it again when the selection
					// changes.
					actionButton.setEnabled(false);
					startAction();
					break;
				case R.id.linearlayout_select_all_sms:
					toggleSelectAll();
					break;
				}
			}
		}

	};
	/**
	 * Built in a field initializer, so it binds to the looper of the thread constructing the
	 * controller; worker threads post here to touch views.
	 */
	protected final Handler uiHandler = new Handler() {

		int position = 0;

		@Override
		public void handleMessage(Message msg) {
			final int msgId = msg.what;
			// Every message closes the wait dialog first, including tips and label updates.
			dismissDialog();
			switch (msgId) {
			// 短信会话加载完毕
			case 1:
				Logger.i("SmsConversationUiCtrl",
						"ConverstationLoadThread handleMessage get_conversation_finished");
				RunningStateChecker.setRunning(false);
				// A null list, from nothing loaded or a loadData that threw, returns before
				// refreshSelection, so the selection is left as it was.
				if (null == conversations) {
					showEmptyView();
					Logger.e("SmsConversationUiCtrl", "null == mConversations");
					return;
				} else {
					adapter.setData(conversations, position);
					if (adapter.getCount() > 0) {
						hideEmptyView();
					} else {
						showEmptyView();
					}
					refreshSelection();
				}
				break;
			// 弹出提示
			case 2:
				ToastUtil.showToastByResId(getSelectTipRes(), Toast.LENGTH_SHORT);
				break;
			// 更新Action button按钮文字
			case 3:
				int actionTextRes = getActionTextRes();
				// arg1 carries the number to show; for example, 25 gives the action label followed
				// by (25).
				actionButton.setText(activity.getString(actionTextRes) + "(" + msg.arg1 + ")");
				break;
			default:
				break;
			}
		}
	};
	protected View rootView;

	public SmsConversationController(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
	}

	/**
	 * 初始化界面UI元素并加载数据
	 */
	public void initAndLoad() {
		// 初始化listview
		initViews();
		// Must follow initViews, because the loader thread ends in message 1, whose handler uses
		// adapter.
		loadConversations();
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.listview_sms_conversation_select);
		adapter = new SmsConversationListAdapter(activity, this);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		actionButton = (Button) rootView.findViewById(R.id.btn_sms_backup);
		actionButton.setOnClickListener(clickListener);
		selectTipView = (TextView) rootView.findViewById(R.id.textview_sms_all_select_tip);
		((RelativeLayout) rootView.findViewById(R.id.linearlayout_select_all_sms))
				.setOnClickListener(clickListener);
		actionButton.setText(getActionTextRes());
		if (isActionEnabledByDefault()) {
			actionButton.setEnabled(true);
		} else {
			actionButton.setEnabled(false);
		}
	}

	protected void loadConversations() {
		showDialog(activity.getString(R.string.dialog_please_wait));
		RunningStateChecker.setRunning(true);
		// Runs loadData off the UI thread. If it throws, a log entry is written and message 1 is
		// still sent, so the wait dialog closes and the running flag is cleared.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					loadData();
					onConversationsLoaded();
				} catch (Throwable e) {
					Logger.e("SmsConversationUiCtrl", e.toString());
					uiHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * 加载短信会话列表
	 */
	protected abstract void loadData();

	protected void onConversationsLoaded() {
		Logger.i("SmsConversationUiCtrl","mConversations SIZE="
						+ (conversations == null ? "null" : conversations.size()));
		// Runs on the loader thread before message 1 is sent, so totalCount is set by the time the
		// handler refreshes the selection.
		computeTotalCount();
		uiHandler.sendEmptyMessage(1);
		Logger.i("SmsConversationUiCtrl",
				"ConverstationLoadThread run sendMessage MSG_SMS_BACKUP_GET_CONVERSATION_FINISHED end");
	}

	/**
	 * 计算短信总数
	 */
	private void computeTotalCount() {
		// Example: three conversations with 4, 0 and 7 messages give 11. When conversations is
		// null, the previous total is kept.
		if (conversations != null) {
			Iterator<SelectableItem> i = this.conversations.iterator();
			totalCount = 0;
			while (i.hasNext()) {
				totalCount += i.next().getMessageCount();
			}
		}
	}

	@Override
	public void onPositionSelected(int count) {
		updateSelectedCount(count);
	}

	@Override
	public void onTextConfirmed(String str) {
	}

	private void toggleSelectAll() {
		if (adapter != null) {
			if (allSelected) {
				deselectAll();
				allSelected = false;
			} else {
				selectAll();
				allSelected = true;
			}
		}
	}

	private void updateSelectedCount(int count) {
		if (actionButton != null) {
			// No selection: plain label, button disabled and select-all cleared, whatever
			// isActionEnabledByDefault returned.
			if (count == 0) {
				actionButton.setText(getActionTextRes());
				actionButton.setEnabled(false);
				allSelected = false;
				selectTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
			} else {
				actionButton.setEnabled(true);
				// Example with totalCount 11: a count of 11 sets allSelected and the checked icon,
				// while 10 clears both.
				updateSelectAllState(count);
				if (!actionButton.isEnabled()) {
					actionButton.setEnabled(true);
				}
				int actionTextRes = getActionTextRes();
				actionButton.setText(activity.getString(actionTextRes) + "(" + count + ")");
			}
		}
	}

	private void updateSelectAllState(int count) {
		boolean isAllSelected = isAllSelected(count);
		if (isAllSelected) {
			allSelected = true;
			selectTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
		} else {
			allSelected = false;
			selectTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
		}

	}

	protected boolean isAllSelected(int count) {
		// Compares the adapter's count with the summed message counts; subclasses may compare
		// against another total.
		return count == totalCount;
	}

	private void showEmptyView() {
		if (emptyView == null) {
			emptyView = rootView.findViewById(R.id.empty_view);
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	private void hideEmptyView() {
		if (emptyView == null) {
			emptyView = rootView.findViewById(R.id.empty_view);
		}
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * 启动对选中的短信的操作
	 */
	public abstract void startAction();

	protected abstract int getActionTextRes();

	protected abstract boolean isActionEnabledByDefault();

	protected abstract int getSelectTipRes();

	/**
	 * Called after each load that produced a list; the default checks every row.
	 */
	protected void refreshSelection() {
		selectAll();
	}

	protected void selectAll() {
		setAllSelected(true);
	}

	protected void deselectAll() {
		setAllSelected(false);
	}

	/**
	 * Changes the checkboxes and icon but not allSelected; toggleSelectAll sets the flag itself.
	 */
	private void setAllSelected(boolean flag) {
		adapter.selectAll(flag);
		if (flag) {
			selectTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
		} else {
			selectTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
		}
	}

}
