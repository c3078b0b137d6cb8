/*
 * Sync-initialisation screen. initData resets ResultCodeHolder, and initView hands the layout to
 * SyncInitHelper together with the local and network contact counts taken from the launching
 * intent. onPostSetup reports two statistics events. When the screen was opened from the doctor
 * flow, the back key returns to DoctorDetectActivity instead of taking the normal path.
 */
package com.tencent.qqpim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.ui.DoctorDetectActivity;
import com.tencent.qqpim.sdk.stats.core.Statistics;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.qqpim.ui.helper.CleanupHelper;
import com.tencent.qqpim.ui.helper.SyncInitHelper;
import com.tencent.qqpim.ui.utils.ResultCodeHolder;
import com.tencent.qqpim.ui.utils.activity.ActivityTracker;

public class NewSyncInitTypeSelect extends PimBaseActivity {
	/** 初始化辅助类 */
	private SyncInitHelper initHelper;

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		ResultCodeHolder.init();
	}

	/**
	 * 初始化布局、UI组件等
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.sync_init);
		initHelper = new SyncInitHelper(this, this);
		initHelper.init();
		// This must come after initHelper is created and initialised, since handleIntentExtras
		// calls setContactNum on it.
		handleIntentExtras();
	}

	/**
	 * 上报统计
	 */
	@Override
	protected void onPostSetup() {
		Statistics.add(30090);
		Statistics.add(30136);
		Statistics.report();
	}

	/**
	 * 取出Intent中extras里的本地及网络联系人数量
	 */
	private void handleIntentExtras() {
		Intent intent = getIntent();

		if (null != intent) {
			Bundle extras = intent.getExtras();
			if (null != extras) {
				// Missing keys default to 0, so a launch without counts passes 0 and 0 to the
				// helper. With no extras at all, setContactNum is never called.
				int localContactsNumber = extras.getInt("LOCAL_CONTACT_NUM", 0);
				int netContactsNumber = extras.getInt("NET_CONTACT_NUM", 0);
				initHelper.setContactNum(localContactsNumber, netContactsNumber);
			}

		}
	}

	/* 按下后退键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && CleanupHelper.isFromDoctor()) {
			// The flag is cleared before launching, so this redirect happens only once for each
			// time the flag is set.
			CleanupHelper.setFromDoctor(false);

			// 返回体检界面
			DoctorDetectActivity.launch(this, false);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This class is removed from ActivityTracker after the base teardown has run.
		ActivityTracker.remove(NewSyncInitTypeSelect.class);
	}
}
