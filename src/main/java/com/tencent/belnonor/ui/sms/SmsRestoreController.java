/*
 * Restore variant of the conversation selection screen: conversations come from a server summary
 * fetched with the logged-in account's details instead of from the phone. A successful fetch fills
 * the list, advances syncCursor and records remoteCount, which then drives the button count and
 * the all-selected test. A result code of 2 clears the stored account data but keeps the account
 * itself. After loading nothing is checked, and the button starts disabled. The action sends the
 * same kind of TimeFilter as backup, but passes the checked names without filtering.
 */
package com.tencent.belnonor.ui.sms;

import android.app.Activity;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.ui.ContactSyncDialogs;
import com.tencent.belnonor.ui.object.TimeFilter;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class SmsRestoreController extends SmsConversationController {
	private int syncCursor = 0;
	/**
	 * Field initializers run after the superclass constructor, which has already stored activity,
	 * so activity is set here.
	 */
	private final ContactSyncDialogs restoreAdapter = new ContactSyncDialogs(activity, null);

	public SmsRestoreController(Activity activity, View rootView) {
		super(activity, rootView);
	}

	@Override
	protected void loadData() {
		Logger.i("SmsConversationUiCtrl", "ConverstationLoadThread run start");
		SmsSummaryFetcher summaryFetcher = new SmsSummaryFetcher();
		String androidId = ImeiUtil.getImei();
		IAccountInfo mInfo = AccountInfoImpl.getInstance();
		AccInfoObject accInfoObject = new AccInfoObject();
		accInfoObject.setAccType(mInfo.getAccountType());
		accInfoObject.setLcString(PreferenceStore.getInstance().getLcString());
		accInfoObject.setLoginedAccount(mInfo.getAccount());
		accInfoObject.setLoginKey(mInfo.getLoginKey());
		SmsSummaryResult summaryResult = summaryFetcher.fetchSummary(accInfoObject,
				androidId, 200,
				syncCursor);
		// 获取短信列表成功
		if (null != summaryResult && summaryResult.getResultCode() == 0) {
			conversations = summaryResult.getItems();
			syncCursor = summaryResult.getPageIndex();
			remoteCount = summaryResult.getTotalCount();
		}
		else if (null != summaryResult && summaryResult.getResultCode() == 2) {
			IAccountInfo accInfo = AccountInfoFactory.getAccountInfo();
			accInfo.clearAndRetainAccount();
		}

	}

	@Override
	public void startAction() {
		if (adapter != null) {
			PerfStatsDelegate.recordCount(30161);
			PerfStatsDelegate.recordCount(30151);
			new Thread(new Runnable() {

				@Override
				public void run() {
					ArrayList<String> phones = adapter.getCheckedNames();
					if (null != phones && phones.size() > 0) {
						TimeFilter timeFilter = new TimeFilter();
						if (allSelected) {
							PerfStatsDelegate.recordCount(30062);
							timeFilter.setCount(0);
						} else {
							PerfStatsDelegate.recordCount(30148);
							timeFilter.setCount(2);
							timeFilter.setTags(phones);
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

	@Override
	protected int getActionTextRes() {
		return R.string.str_restore;
	}

	@Override
	protected boolean isActionEnabledByDefault() {
		return false;
	}

	@Override
	protected int getSelectTipRes() {
		return R.string.str_sms_restore_select_tip;
	}

	@Override
	protected void selectAll() {
		super.selectAll();
		// 更新Action上的数量
		if (remoteCount > 0) {
			// Runs after the base method, so the button shows remoteCount (for example, the label
			// followed by (350)) rather than a count from the adapter. Nothing is sent while
			// remoteCount is 0.
			uiHandler.sendMessage(uiHandler.obtainMessage(3, remoteCount, 0));
		}

	}

	@Override
	protected void refreshSelection() {
		deselectAll();
	}

	@Override
	protected boolean isAllSelected(int count) {
		return count == remoteCount;
	}
}
