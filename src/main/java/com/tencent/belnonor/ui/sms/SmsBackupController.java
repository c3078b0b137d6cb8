/*
 * Backup variant of the conversation selection screen: it loads the phone's own SMS conversations
 * through SmsConversationLoader on the worker thread the base class starts. When the action button
 * is pressed, it hands a TimeFilter to UITaskManager and closes the activity with RESULT_OK.
 * Selecting everything produces a filter with count 0 and no tags. A partial selection produces
 * count 2, with the non-empty checked names as tags. An empty selection sends message 2, so the
 * base handler shows the select tip instead.
 */
package com.tencent.belnonor.ui.sms;

import android.app.Activity;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.object.TimeFilter;
import com.tencent.belnonor.ui.util.SmsConversationLoader;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * 短信选择控制器 短信备份页面
 */
public class SmsBackupController extends SmsConversationController {
	private SmsConversationLoader smsSource = null;

	public SmsBackupController(Activity activity, View rootView) {
		super(activity, rootView);
		smsSource = new SmsConversationLoader(activity);
	}

	@Override
	protected void loadData() {
		Logger.i("SmsConversationUiCtrl", "ConverstationLoadThread run start");
		// Runs on the base class's loader thread. A null result makes the handler show the empty
		// view and skip the selection refresh.
		this.conversations = smsSource.loadConversations();
	}

	@Override
	public void startAction() {
		if (adapter != null) {
			PerfStatsDelegate.recordCount(30152);
			PerfStatsDelegate.recordCount(30151);
			new Thread(new Runnable() {

				@Override
				public void run() {
					ArrayList<String> phones = adapter.getCheckedNames();
					if (null != phones && phones.size() > 0) {
						TimeFilter timeFilter = new TimeFilter();
						if (allSelected) {
							PerfStatsDelegate.recordCount(30061);
							timeFilter.setCount(0);
						} else {
							PerfStatsDelegate.recordCount(30060);
							timeFilter.setCount(2);
							timeFilter.setTags(removeEmptyNumbers(phones));
						}
						UITaskManager.setCurrentItem(timeFilter);
						UITaskManager.setResultCode(1);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					} else {
						uiHandler.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	}

	private ArrayList<String> removeEmptyNumbers(ArrayList<String> selectPhones) {
		if (null != selectPhones) {
			// Walks backwards so that removing index i leaves the indices still to visit
			// unchanged. For example, ["a", "", null] becomes ["a"]. The list is changed in place
			// and the same object is returned.
			for (int i = selectPhones.size() - 1; i >= 0; i--) {
				if (selectPhones.get(i) != null && selectPhones.get(i).length() != 0) {

				} else {
					selectPhones.remove(i);
				}
			}
		}
		return selectPhones;
	}

	@Override
	protected int getActionTextRes() {
		return R.string.str_backup;
	}

	@Override
	protected boolean isActionEnabledByDefault() {
		return true;
	}

	@Override
	protected int getSelectTipRes() {
		return R.string.str_sms_backup_select_tip;
	}

}
