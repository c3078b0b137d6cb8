/*
 * Entry screen that routes a launch by its ACTION_TYPE extra. It either opens the main page, sends
 * a logged-out user to the account page, loads the contact count for sync setup, or goes straight
 * to the main page. On a network failure it shows a dialog whose button opens wireless settings
 * and sets returnFromSettings; onResume consumes that flag to move on to the main page.
 */
package com.tencent.qqpim.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.base.activity.BaseGetContactNumActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.util.SyncEntryHelper;
import com.tencent.qqpim.ui.util.WirelessSettingsUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;

public class JustGetContactNumActivity extends BaseGetContactNumActivity {

	/**
	 * Set only by the settings button and cleared in onResume before it is acted on, so the jump
	 * happens once.
	 */
	private boolean returnFromSettings = false;
	
	@Override
	protected void initDelayed() {
		
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initListeners() {
		// The layout is set here because initViews is empty.
		setContentView(R.layout.just_get_contact_numbe);
		AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.just_get_cont_num_top_bar);
		topbar.setTitleText(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		
		if (intent != null) {
			// 1 opens the main page with FLAG_ACTIVITY_CLEAR_TOP and closes this screen, and 2
			// runs the launch checks. Any other value, including the -1 default, does nothing
			// here.
			int actionType = intent.getIntExtra("ACTION_TYPE", -1);
			if (actionType == 1) {
				SyncEntryHelper.openMainPage(this, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
			} else if (actionType == 2) {
				handleLaunchAction();
			}
		} else {
			handleLaunchAction();
		}
	}

	@Override
	protected void showNetErrorDialog(int networkInactive) {
		findViewById(R.id.just_get_contact_network_fail_text_view).setVisibility(View.VISIBLE);
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
				this, JustGetContactNumActivity.class);
		builder.setMessageRes(R.string.dialog_net_access_err)
				.setTitleRes(R.string.str_warmtip_title)
				.setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						returnFromSettings = true;
						WirelessSettingsUtil.openWirelessSettings(JustGetContactNumActivity.this);
					}

				});
		builder.create(1).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (returnFromSettings) {
			returnFromSettings = false;
			// 判定是否可以直接跳转至主界面
			SyncEntryHelper.openMainPage(this, false, 0);
			finish();
		}
	}
	
	private void handleLaunchAction() {
		if (!SyncEntryHelper.isLoggedIn()) {
			SyncEntryHelper.openAccountPage(this, 17, false);
			finish();
		} else {
			// loadContactNum comes from the base class; this is the only path that keeps the
			// screen open.
			if (SyncEntryHelper.shouldShowSyncInit()) {
				loadContactNum(true);
			} else {
				// 判定是否可以直接跳转至主界面
				SyncEntryHelper.openMainPage(this, false, 0);
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs are registered under this class in showNetErrorDialog, so they are dismissed
		// along with the screen.
		DialogManager.dismissAll(JustGetContactNumActivity.class);
	}
	
}
