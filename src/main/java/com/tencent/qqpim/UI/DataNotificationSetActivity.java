/*
 * Settings screen that switches periodic data-change checks on or off and picks their interval.
 * Each onResume reloads the frequency options from DataChangeConfig into FrequencyAdapter, and the
 * switch state, interval and data type from SharedPrefsSettings. The frequency detail is hidden
 * while the switch is off. User choices reach the adapter through the listener objects and
 * intervalHandler, and setInterval saves an interval under DATA_CHANGE_CHECK_INTERVAL. onStop
 * rereads the stored switch and interval and schedules or cancels the repeating check, so whatever
 * was saved while the screen was open takes effect when it leaves the foreground.
 */
package com.tencent.qqpim.UI;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.adapter.FrequencyAdapter;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.UI.model.FrequencyList;
import com.tencent.qqpim.UI.util.ScheduleHelper;
import com.tencent.qqpim.settings.datachange.DataChangeConfig;
import prefs.SharedPrefsSettings;
import prefs.SettingsStore;
import com.tencent.qqpim.sdk.interfaces.PrefKey;
import app.AppContext;
import uilib.xComponents.xDialog.DensityUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.tccsync.ITccSyncDbAdapter;

import java.util.ArrayList;

/**
 * 数据提醒设置Activity
 * 
 */
public class DataNotificationSetActivity extends Activity {

	/**
	 * 频率的详细设置布局
	 */
	LinearLayout detailLayout = null;
	/**
	 * 显示列表控件
	 */
	private ListView frequencyList = null;
	
	/**
	 * Mirrors the stored on/off switch; loadConfig sets it from preferences.
	 */
	ToggleButton switchToggle = null;
	
	/**
	 * 频率显示列表适配器
	 */
	FrequencyAdapter frequencyAdapter = null;
	/**
	 * 状态信息存储
	 */
	private DataChangeConfig dataChangeConfig = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so changes saved while another screen was in front are shown
		// again.
		loadConfig();
	}
	
	/**
	 * 初始化界面
	 */
	private final void initViews() {
		setContentView(R.layout.layout_sync_data_change_notify_setting);
		initTopBar();
		
		findViewById(R.id.switcher_layout).setOnClickListener(switcherClickListener);
		
		switchToggle = (ToggleButton) findViewById(R.id.tb_data_change_switch);
		switchToggle.setOnCheckedChangeListener(checkedChangeListener);
		
		frequencyAdapter = new FrequencyAdapter(this, intervalHandler);
		frequencyList = (ListView) findViewById(R.id.listview_frequency);
		frequencyList.setAdapter(frequencyAdapter);
		frequencyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
	    detailLayout = (LinearLayout) findViewById(R.id.detail_settting);
	}
	
	private final void initTopBar() {
		final TopBar topBar = (TopBar) findViewById(R.id.layout_sync_data_change_nofity_setting_top_bar);
		topBar.setTitleText(R.string.str_sync_setting_change_title);
		topBar.setLeftButton(true, new DataNotificationBackListener(this), R.drawable.bg_btn_back);
		topBar.setLeftButtonText(R.string.str_back);
	}
	
	/**
	 * 从存储器中读取状态
	 */
	private final void loadConfig() {
		
		if (dataChangeConfig == null) {
			dataChangeConfig = new DataChangeConfig(this);
		}
		
		// A failed init is only logged; the frequencies are still read and shown if non-null.
		boolean isInitSuccess = dataChangeConfig.initData();
		if (!isInitSuccess) {
			Logger.e(this.getClass().getSimpleName(), "initData failed");
		}
				
		ArrayList list = dataChangeConfig.getFrequencies();
		// 显示更新
		if (frequencyAdapter != null && list != null) {
			FrequencyList fl = new FrequencyList(list);
			frequencyAdapter.setFrequencyList(fl);
			// The list is sized to 54 dp per option plus one pixel, so every option shows without
			// scrolling. At density 2.0 that is about 108 px per row, so four options give about
			// 433 px.
			int adaptWidth = DensityUtils.dip2px(this, 54.0F);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, adaptWidth * list.size() + 1);
			frequencyList.setLayoutParams(lp);
		}
		
		
		// These defaults apply only when no settings instance exists. When one exists, the type
		// defaults to 0 rather than the CONTACT value.
		boolean changeCheck = false;
		long interval = 0;
		int chosedDataType = ITccSyncDbAdapter.DbAdapterType.CONTACT.toInt();
		
		SettingsStore prefs = SharedPrefsSettings.getInstance();
		if (prefs != null) {
			changeCheck = prefs.getBoolean(PrefKey.DATA_CHANGE_CHECK_SWITCH, false);
			interval = prefs.getLong(PrefKey.DATA_CHANGE_CHECK_INTERVAL, 0L);
			chosedDataType = prefs.getInt(PrefKey.DATA_CHANGE_CHECK_TYPES, 0);
		}
		Logger.i(this.getClass().getSimpleName(), "readFromConfig(),interval=" + interval);
		Logger.i(this.getClass().getSimpleName(), "readFromConfig(),chosedDataType=" + chosedDataType);

		if (switchToggle != null) {
			switchToggle.setChecked(changeCheck);
		}
		
		// The stored interval is applied to the adapter only while the switch is on; otherwise the
		// whole detail section is hidden.
		detailLayout.setVisibility(changeCheck ? View.VISIBLE : View.GONE);
		if (changeCheck) {
			if (frequencyAdapter != null) {
				frequencyAdapter.setSelectedInterval(interval);
			}
		}
	}
	
	/**
	 * Saving goes through the adapter, which is given the interval key; nothing is saved before
	 * initViews has created the adapter.
	 */
	final void setInterval(int interval) {
		if(frequencyAdapter != null) {
			frequencyAdapter.saveSelection(interval, PrefKey.DATA_CHANGE_CHECK_INTERVAL);
		}
	}
	
	@Override
	protected void onStop() {
		// Scheduling runs before super.onStop, using whatever was saved while the screen was open.
		scheduleDataCheck();
		super.onStop();
	}
	
	/**
	 * 根据当前设置启动或取消数据检查的定时任务
	 */
	private final void scheduleDataCheck() {
		SettingsStore prefs = SharedPrefsSettings.getInstance();
		if (prefs != null) {
			if (prefs.getBoolean(PrefKey.DATA_CHANGE_CHECK_SWITCH, false)) {
				long interval = prefs.getLong(PrefKey.DATA_CHANGE_CHECK_INTERVAL, 0L);
				Logger.i(this.getClass().getSimpleName(), "startTimeScheduleAction()" + interval);
				// The stored interval is multiplied by 1000, so 3600 becomes 3,600,000. That value
				// is passed as both of ScheduleHelper's timing arguments.
				long localInterval = interval * 1000;
				ScheduleHelper.schedule(AppContext.context, localInterval, localInterval, 2, "ACTION_SERVICE_START_TYPE_CHECK_DATA");
				// Records the scheduling moment as the last check time.
				prefs.putLong(PrefKey.LAST_CHECK_DATA_TIME, System.currentTimeMillis());
				Logger.i(this.getClass().getSimpleName(), "startTimeScheduleAction local checkInterval=" + localInterval);
			} else {
				// Cancels with the same id 2 and action string that the schedule call uses.
				ScheduleHelper.cancel(AppContext.context, 2, "ACTION_SERVICE_START_TYPE_CHECK_DATA");
			}
		}
		
	}
	
	private View.OnClickListener switcherClickListener = new SwitcherClickListener(this);
	
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CheckedChangeListener(this);
	/**
	 * 频率显示控制处理
	 */
	private Handler intervalHandler = new IntervalHandler(this);
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press finishes the screen. Auto-repeated Back events and other keys fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true ;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
