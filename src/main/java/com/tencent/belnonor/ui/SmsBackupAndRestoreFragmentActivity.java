/*
 * Hosts two selectable SMS tabs, by conversation and by time, in a ViewPager, for either backup or
 * restore depending on an intent flag. The pager's callbacks keep the tab indicator's position and
 * selection in step with swipes. It tracks the selected tab so that, after the user returns from
 * making this app the default SMS app, the restore is retried on that tab's fragment. Back from
 * the top bar or the system back button reports usage, removes the current task entry and
 * finishes.
 */
package com.tencent.belnonor.ui;

import app.ui.util.SmsPermissionHelper;
import app.ui.util.StatusBarUtil;
import app.ui.util.UiTaskManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import ui.adapter.TabPagerAdapter;
import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.TitleIndicatorLinearLayout;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.object.TabInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;
import common.display.StatusBarUtil2;

import java.util.ArrayList;
import java.util.List;

public class SmsBackupAndRestoreFragmentActivity extends PimBaseFragmentActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = SmsBackupAndRestoreFragmentActivity.class.getSimpleName();

	/* intent传递是否为还原界面 */
	public static final String INTENT_EXTRA_SMS_UITYPE = "INTENT_EXTRA_SMS_UITYPE";

	/**
	 * Declared here for callers; not read within this class.
	 */
	public static final byte SMSBATCH_RESULT_OK = 0x01;

	/* tabs type*/
	public static final int SMS_CONVERSATION = 0;
	public static final int SMS_TIME = 1;

	protected ViewPager viewPager;
	protected TitleIndicatorLinearLayout pagerIndicator;
	public AndroidLTopbar mNewTopbar;
	//当前tabIndex
	protected int selectedIndex = 0;
	//当前选中tabIndex
	protected int settledIndex = -1;
	//每个tab封装在TabInfo
	protected ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
	//每个Tab对应的Fragment用适配器管理
	protected TabPagerAdapter pagerAdapter = null;
	/* 标记是还原还是备份 */
	public boolean mIsRestore = false;
	private SmsPermissionHelper restoreHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, which is why this call
		// precedes the layout below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//intent传递的"INTENT_EXTRA_SMS_UITYPE" boolean变量，默认备份
		final Intent intent = this.getIntent();
		// With no intent or no extra the screen opens in backup mode.
		if (intent != null) {
			this.mIsRestore = intent.getBooleanExtra(
					SmsBackupAndRestoreFragmentActivity.INTENT_EXTRA_SMS_UITYPE,
					false);
		}

		this.setContentView(R.layout.sms_fragment_tab_activity);
		StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.topbar_custome_not_selected));
		StatusBarUtil.setStatusBarMode(this, false);
		initViews();
		viewPager.setPageMargin(0);

	}

	private void initViews() {
		//选择哪个tab
		this.selectedIndex = this.addTabs(this.tabInfos);
		//每个tab用Fragment封装
		this.pagerAdapter = new TabPagerAdapter(this, this.getSupportFragmentManager(), this.tabInfos);
		this.viewPager = (ViewPager) this.findViewById(R.id.pager);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setOnPageChangeListener(this);
		// The limit equals the tab count (2), so both tab fragments stay alive while swiping.
		this.viewPager.setOffscreenPageLimit(this.tabInfos.size());

		this.pagerIndicator = (TitleIndicatorLinearLayout) this.findViewById(R.id.pagerindicator);
		this.mNewTopbar = (AndroidLTopbar) this.findViewById(R.id.topbar_sms_select);
		this.mNewTopbar.setStyle(3);
		this.mNewTopbar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//软件使用分析上报
				UseStateTracker.getInstance().refresh();
				FileLog.logError(TAG, "clear removeTask 这里");
				UiTaskManager.removeCurrentTask();
				SmsBackupAndRestoreFragmentActivity.this.finish();
			}
		});

		if (this.mIsRestore) {
			this.mNewTopbar.setTitleText(this.getString(R.string.restoring_sms_dialog_title));
		} else {
			this.mNewTopbar.setTitleText(this.getString(R.string.backuping_sms_dialog_title));
		}

		this.pagerIndicator.setTabs(selectedIndex, tabInfos, viewPager);
		//默认选中tab0

		this.viewPager.setCurrentItem(selectedIndex);
		// The selection starts out settled on the tab returned by addTabs.
		this.settledIndex = this.selectedIndex;

	}

	public boolean getIsRestore() {
		return this.mIsRestore;
	}

	//添加2个tab，一个会话界面，一个时间界面
	protected int addTabs(List<TabInfo> tabInfos) {
		TabInfo tabInfo1 = new TabInfo(SMS_CONVERSATION, getString(R.string.sms_select_type_conversation),
				SmsConversationSelectFragment.class);
		tabInfos.add(tabInfo1);

		TabInfo tabInfo2 = new TabInfo(SMS_TIME, getString(R.string.sms_select_type_time),
				SmsTimeSelectFragment.class);
		tabInfos.add(tabInfo2);

		//默认选中第一个tab
		return 0;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Converts the page index plus its in-page offset into pixels for the indicator, for
		// example a 1080 px wide pager with zero margin at position 1 and offset 200 gives 1 *
		// 1080 + 200 = 1280.
		this.pagerIndicator.setScrollPosition(position * (this.viewPager.getWidth() + this.viewPager.getPageMargin())
				+ positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		this.pagerIndicator.selectTab(position);
		this.selectedIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// settledIndex only follows selectedIndex once scrolling has stopped, so it lags
			// behind during a swipe.
			this.settledIndex = this.selectedIndex;
		}
	}

	@Override
	public void onBackPressed() {
		//软件使用分析上报
		UseStateTracker.getInstance().refresh();
		FileLog.logError(TAG, "clear removeTask 这里");
		UiTaskManager.removeCurrentTask();
		this.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A fixed key and value are written before the superclass saves state, so the saved bundle
		// always holds at least one entry.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		DialogManager.dismissAll(SmsBackupAndRestoreFragmentActivity.class);

		// The tabs, adapter and pager are torn down before super.onDestroy, after the dialogs for
		// this class are dismissed.
		this.tabInfos.clear();
		this.tabInfos = null;
		this.pagerAdapter.notifyDataSetChanged();
		this.pagerAdapter = null;
		this.viewPager.setAdapter(null);
		this.viewPager = null;
		this.pagerIndicator = null;

		super.onDestroy();
	}

	/**
	 * 设置默认短信软件后返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 21 returns from the default SMS app setting; restore is retried only if
		// this app is now the default, otherwise a failure toast is shown.
		if (requestCode == 21) {
			if (restoreHelper == null) {
				restoreHelper = new SmsPermissionHelper(this);
			}
			if (restoreHelper.isDefaultSmsApp()) {
				//如果是默认短信软件，则重新开始还原
				if (selectedIndex == SMS_CONVERSATION) {
					((SmsConversationSelectFragment) pagerAdapter.getItem(0)).retryRestore();
				} else {
					((SmsTimeSelectFragment) pagerAdapter.getItem(1)).retryRestore();
				}
			} else {
				ToastUtil.showToastByResId(R.string.clean_restore_fail, 1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
