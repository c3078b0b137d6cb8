/*
 * Hosts two swipeable tabs for picking SMS by conversation or by time. The top bar title depends
 * on whether the caller asked for restore mode. onCreate reads that flag before inflating, so
 * initViews can choose the title. initViews then builds the tabs, adapter and pager, binds the
 * indicator to the pager and selects the starting tab. The activity listens to its own pager and
 * forwards scroll offsets and selections to the indicator. Leaving by the back arrow or the back
 * key reports a cancel to SyncFlowCollector, clears the tasks in UITaskManager and finishes.
 */
package com.tencent.qqpim.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.ui.adapter.TabPagerAdapter;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.TitleIndicatorLinearLayout;
import com.tencent.belnonor.ui.object.TabInfo;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public class SmsBackupAndRestoreFragmentActivity extends FragmentActivity implements OnPageChangeListener {
	protected ViewPager viewPager;
	public AndroidLTopbar topbar;
	protected TitleIndicatorLinearLayout pagerIndicator;
	/**
	 * currentTabIndex follows every selection at once. lastSelectedTab catches up only when
	 * scrolling settles to idle, and it stays -1 until initViews runs.
	 */
	protected int currentTabIndex = 0, lastSelectedTab = -1;
	protected ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	protected TabPagerAdapter tabAdapter = null;
	/**
	 * False unless the INTENT_EXTRA_SMS_UITYPE extra is true; read through isRestoreMode.
	 */
	public boolean restoreMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		if (intent != null) {
			this.restoreMode = intent.getBooleanExtra("INTENT_EXTRA_SMS_UITYPE", false);
		}
		setContentView(R.layout.sms_fragment_tab_activity);
		initViews();
		// A zero margin makes the scroll position in onPageScrolled equal to page width times
		// position plus the pixel offset.
		viewPager.setPageMargin(0);

	}

	private final void initViews() {
		// addTabs fills the list and returns the starting index. It must run before the adapter is
		// built, because the adapter is handed that list.
		currentTabIndex = addTabs(tabs);
		tabAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(tabAdapter);
		viewPager.setOnPageChangeListener(this);
		// The limit equals the tab count, so with two tabs both pages stay alive when off screen.
		viewPager.setOffscreenPageLimit(tabs.size());
		pagerIndicator = (TitleIndicatorLinearLayout) findViewById(R.id.pagerindicator);
		topbar = (AndroidLTopbar)findViewById(R.id.topbar_sms_select);
		topbar.setLeftImageView(true,new OnClickListener(){

			public void onClick(View v) {
				SyncFlowCollector.getInstance().onSmsSelectCancel();
				Logger.e("SmsBackupAndRestoreFragmentActivity", "clear removeTask 这里");
				UITaskManager.clearTask();
				finish();
			}
			
		}, R.drawable.topbar_back_def);
		if(this.restoreMode) {
			topbar.setTitleText(this.getString(R.string.restoring_sms_dialog_title));
		} else {
			topbar.setTitleText(this.getString(R.string.backuping_sms_dialog_title));
		}
		pagerIndicator.init(currentTabIndex, tabs, viewPager);

		// 设置默认选中的Tab
		viewPager.setCurrentItem(currentTabIndex);
		lastSelectedTab = currentTabIndex;
	}

	/**
	 * 返回是否恢复模式
	 */
	public boolean isRestoreMode() {
		return this.restoreMode;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Converts page position into an absolute scroll x. For example, width 720, margin 0,
		// position 1 and offset 100 give 720 * 1 + 100 = 820.
		pagerIndicator.onScrolled((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		pagerIndicator.onSwitched(position);
		this.currentTabIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Records the settled tab only once the pager is idle, not mid-swipe.
			lastSelectedTab = currentTabIndex;
		}
	}

	@Override
	public void onBackPressed() {
		SyncFlowCollector.getInstance().onSmsSelectCancel();
		Logger.e("SmsBackupAndRestoreFragmentActivity", "clear removeTask 这里");
		UITaskManager.clearTask();
		finish(); 
	}

	/**
	 * 添加tab
	 */
	protected int addTabs(List<TabInfo> ts) {
		// Always returns 0, so the conversation tab opens first.
		int currentIndex = 0;
		ts.add(new TabInfo(0, getString(R.string.sms_select_type_conversation), SmsConversationSelectFragment.class));
		ts.add(new TabInfo(1, getString(R.string.sms_select_type_time), SmsTimeSelectFragment.class));
		return currentIndex;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// A constant key and value are written into the saved state before the superclass saves
		// its own.
		savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Dialogs are closed, the tab list and adapter released and the pager detached, all before
		// the superclass call. After this, these fields are null.
		DialogManager.dismissAll(SmsBackupAndRestoreFragmentActivity.class);
		this.tabs.clear();
		this.tabs = null;
		this.tabAdapter.release();
		this.tabAdapter = null;
		this.viewPager.setAdapter(null);
		this.viewPager = null;
		this.pagerIndicator = null;
		super.onDestroy();
	}
}
