/*
 * Shows the contact tools screen, where four buttons share one click listener that records a usage
 * count and opens the matching screen. initViews inflates the layout, sets up the top bar and
 * wires the buttons. It also works out from a gate flag and two device checks whether the friend
 * map entry should show. onActivityResult handles only request code 3. There, result 102 closes
 * this screen with RESULT_OK, result 101 opens the manual merge screen again under the same code,
 * and any result refreshes the merge badge. The remaining lifecycle overrides only log.
 */
package com.tencent.qqpim.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.mergecontact.MergeContactHandActivity;
import com.tencent.belnonor.apps.mergecontact.vcard.MergeCountUtil;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.friendmap.FriendMapGate;
import com.tencent.belnonor.ui.packcontact.PackContactActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

public class SettingToolsActivity extends PimBaseActivity {

	private ImageView newFdMapImage;

	/**
	 * One listener serves all four buttons and dispatches on the clicked view's id, so an id that
	 * matches no case falls to default and does nothing. Each branch records its own count before
	 * starting its screen with plain startActivity, so none of these screens report a result back
	 * here.
	 */
	private final OnClickListener toolsClickListener = new OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.btn_sync_locahost :
					PerfStatsDelegate.recordCount(30107);
					Intent intent = new Intent();
					intent.setClass(SettingToolsActivity.this, LocalSyncTypeSelect.class);
					startActivity(intent);
					break;
				case R.id.btn_sim_import :
					PerfStatsDelegate.recordCount(30108);
					Intent intent2 = new Intent();
					intent2.setClass(SettingToolsActivity.this, SimImportActivity.class);
					startActivity(intent2);
					break;
				case R.id.btn_del_all_contacts :
					PerfStatsDelegate.recordCount(30110);
					Intent intent3 = new Intent();
					intent3.setClass(SettingToolsActivity.this, ClearContactsActivity.class);
					startActivity(intent3);
					break;
				case R.id.btn_pack_contacts :
					PerfStatsDelegate.recordCount(30109);
					// The pack branch also stores true under "K_4_1_P_C" before launching, and
					// adds the boolean extra "jump_from_belnonor" to the intent.
					PreferenceStore.getInstance().putBoolean("K_4_1_P_C", true);

					Intent intent1 = new Intent();
					intent1.setClass(SettingToolsActivity.this, PackContactActivity.class);
					intent1.putExtra("jump_from_belnonor", true);
					startActivity(intent1);
					break;
				default :
					break;
			}
		}
	};

	@Override
	protected void initData() {

		Logger.i("SettingToolsActivity", "initData");
	}

	@Override
	protected void initViews() {

		setContentView(R.layout.setting_tools);

		// initTopbar looks the bar up in the inflated layout, so it has to run after
		// setContentView; before that, findViewById would find nothing.
		initTopbar();

		findViewById(R.id.btn_sync_locahost).setOnClickListener(toolsClickListener);
		findViewById(R.id.btn_sim_import).setOnClickListener(toolsClickListener);
		findViewById(R.id.btn_del_all_contacts).setOnClickListener(toolsClickListener);
		findViewById(R.id.btn_pack_contacts).setOnClickListener(toolsClickListener);

		newFdMapImage = (ImageView) findViewById(R.id.new_fd_map);
		// The entry is shown only when the gate allows it and the first device check is false. The
		// second device check counts only when location services are unsupported, because it is
		// ANDed with the negated isLbsSupported result.
		boolean isZTEv880 = PlatformInfo.isZteV880();
		boolean isHuaweiMediaPad = com.tencent.wscl.wslib.platform.PlatformInfo.isHuaweiMediaPad();
		isHuaweiMediaPad = isHuaweiMediaPad && !PlatformInfo.isLbsSupported();
		boolean isShowLbs = FriendMapGate.shouldShowFriendMapTab() && !isZTEv880 && !isHuaweiMediaPad;
		if (!isShowLbs) {
		}
	}

	@Override
	protected void onUIInitFinished() {

		Logger.i("SettingToolsActivity", "onUIInitFinished");
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		Logger.i("SettingToolsActivity", "onNewIntent");
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		Logger.i("SettingToolsActivity", "onRestart");
	}

	@Override
	protected void onStart() {

		super.onStart();
		Logger.i("SettingToolsActivity", "onStart");
	}

	@Override
	protected void onResume() {

		super.onResume();
		Logger.i("SettingToolsActivity", "onResume");
	}

	@Override
	protected void onPause() {

		super.onPause();
		Logger.i("SettingToolsActivity", "onPause");
	}

	@Override
	protected void onStop() {

		super.onStop();
		Logger.i("SettingToolsActivity", "onStop");
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Logger.i("SettingToolsActivity", "onDestroy");
	}

	/**
	 * Titles the bar with the contact-manage string and makes its back arrow finish this activity.
	 */
	private final void initTopbar() {
		AndroidLTopbar mTopbar = (AndroidLTopbar) findViewById(R.id.setting_tools_top_bar);
		mTopbar.setTitleText(R.string.mainui_popup_contact_manage);
		mTopbar.setLeftImageView(true, new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		}, R.drawable.topbar_back_def);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3 is handled; every other code stops at the superclass call.
		if (requestCode == 3) {
			// Result 102 finishes this screen with RESULT_OK, so the screen that opened it gets an
			// OK result.
			if (resultCode == 102) {
				Logger.i("SettingToolsActivity", "需要同步");
				setResult(Activity.RESULT_OK);
				finish();
			} else if (resultCode == 101) {
				Logger.i("SettingToolsActivity", "需要手动合并重复联系人");
				Intent intent = new Intent();
				intent.putExtra("NEED_UPDATE", data.getBooleanExtra("NEED_UPDATE", false));
				intent.setClass(this, MergeContactHandActivity.class);
				startActivityForResult(intent, 3);
			}
			// Runs after any result for code 3. The merge dot is shown when MergeCountUtil reports
			// contacts to merge, and set to GONE otherwise, so it takes no layout space.
			Logger.i("SettingToolsActivity", "更新小红点");
			ImageView view = (ImageView) findViewById(R.id.new_merge);
			if (MergeCountUtil.hasMergeContacts()) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		
	}
}
