/*
 * Contact-tools menu that opens local sync, SIM import and contact packing. When
 * MiuiJumpUtil.isMiuiVersion() is false it also offers contact merging and clearing, and a pool
 * thread counts mergeable contacts to show a red dot when the count is positive. The merge flow is
 * started for result with request code 3. onActivityResult then either finishes with RESULT_OK or
 * chains into manual merging under the same code, and refreshes the red dot from ChangeTracker.
 */
package com.tencent.qqpim.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.qqpim.apps.mergecontact.MergeContactHandActivity;
import com.tencent.qqpim.apps.mergecontact.vcard.MergeCountCalculator;
import com.tencent.qqpim.apps.mergecontact.vcard.MergeCountUtil;
import com.tencent.qqpim.common.flag.ChangeTracker;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.packcontact.PackContactActivity;
import app.ui.util.MiuiJumpUtil;
import com.tencent.wscl.wslib.platform.Logger;

public class LaboratoryActivity extends PimBaseActivity {

	private static final String TAG = LaboratoryActivity.class.getSimpleName();

	private RelativeLayout deleteAllContactsRl;
	private RelativeLayout contactMergeRl;
	// 小红点
	private ImageView newMergeIv;

	@Override
	protected void initData() {
		Logger.d(TAG, "initData");
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.laboratory);
		initTopBar();
		findViewById(R.id.btn_sync_locahost).setOnClickListener(clickListener);
		findViewById(R.id.btn_pack_contacts).setOnClickListener(clickListener);
		findViewById(R.id.btn_sim_import).setOnClickListener(clickListener);
		deleteAllContactsRl = (RelativeLayout) findViewById(R.id.btn_del_all_contacts);
		contactMergeRl = (RelativeLayout) findViewById(R.id.laboratory_contact_merge);
		// 小红点
		newMergeIv = (ImageView) findViewById(R.id.new_merge);

		// When this is true the two rows are hidden and get no listener, so their ids never reach
		// clickListener.
		if (MiuiJumpUtil.isMiuiVersion()) {
			// 不展示合并联系人和清空联系人
			contactMergeRl.setVisibility(View.GONE);
			deleteAllContactsRl.setVisibility(View.GONE);
		} else {
			contactMergeRl.setOnClickListener(clickListener);
			deleteAllContactsRl.setOnClickListener(clickListener);

			// 合并联系人小红点
			ThreadPoolManager.getInstance().postNormal(new Runnable() {

				@Override
				public void run() {
					// The count runs on the pool, and the visibility changes are posted to the UI
					// thread because views must not be touched from it.
					int countTotal = MergeCountCalculator
							.getMergeContactCount2();
					if (countTotal > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								newMergeIv.setVisibility(View.VISIBLE);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								newMergeIv.setVisibility(View.GONE);
							}
						});
					}
				}
			});
		}
	}

	@Override
	protected void onUIInitFinished() {
		Logger.d(TAG, "onUIInitFinished");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.d(TAG, "onNewIntent");
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the merge-count state once this screen is destroyed.
		MergeCountUtil.reset();
	}

	private final void initTopBar() {
		AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.laboratory_top_bar);
		topBar.setTitleText(R.string.mainui_popup_contact_manage);
		topBar.setLeftImageView(true, new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}

		}, R.drawable.topbar_back_def);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.laboratory_contact_merge:
				Logger.d(TAG, "合并联系人");
				// 合并联系人
				PerfStatsDelegate.recordCount(30111);

				intent = new Intent();
				intent.setClass(LaboratoryActivity.this,
						MergeContactAutoActivity.class);
				// Request code 3 routes the result to the handling in onActivityResult.
				startActivityForResult(intent, 3);

				break;
			case R.id.btn_sync_locahost:
				PerfStatsDelegate.recordCount(30107);
				
				// 同步至本地手机
				intent = new Intent();
				intent.setClass(LaboratoryActivity.this, LocalSyncTypeSelect.class);
				LaboratoryActivity.this.startActivity(intent);
				break;
			case R.id.btn_sim_import:
				PerfStatsDelegate.recordCount(30108);

				//SIM卡导入 
				intent = new Intent();
				intent.setClass(LaboratoryActivity.this, SimImportActivity.class);
				LaboratoryActivity.this.startActivity(intent);
				break;
			case R.id.btn_del_all_contacts:
				//清空联系人
				PerfStatsDelegate.recordCount(30110);
				intent = new Intent();
				intent.setClass(LaboratoryActivity.this, ClearContactsActivity.class);
				LaboratoryActivity.this.startActivity(intent);
				break;
			case R.id.btn_pack_contacts:
				PerfStatsDelegate.recordCount(30109);
				// Saves a preference flag before opening the packing screen, which also gets the
				// jump_from_belnonor extra.
				PreferenceStore.getInstance().putBoolean("K_4_1_P_C", true);
				
				intent = new Intent();
				intent.setClass(LaboratoryActivity.this, PackContactActivity.class);
				intent.putExtra("jump_from_belnonor", true);
				LaboratoryActivity.this.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3) {
			// 102 passes RESULT_OK up to this screen's caller and closes it. 101 opens manual
			// merging, forwarding NEED_UPDATE from the returned data, and reuses request code 3 so
			// that result comes back here too.
			if (resultCode == 102) {
				// 同步
				Logger.d(TAG, "需要同步");
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == 101) {
				// 手动合并重复联系人
				Logger.d(TAG, "需要手动合并重复联系人");
				Intent intent = new Intent();
				intent.putExtra("NEED_UPDATE",
						data.getBooleanExtra("NEED_UPDATE", false));
				intent.setClass(this, MergeContactHandActivity.class);
				startActivityForResult(intent, 3);
			}
			// 判断小红点是否需要展示
			Logger.d(TAG, "更新小红点");
			// Runs for every result with request code 3, even when the screen is finishing, so the
			// dot matches ChangeTracker after merging.
			if (ChangeTracker.getInstance().hasNewMerge()) {
				newMergeIv.setVisibility(View.VISIBLE);
			} else {
				newMergeIv.setVisibility(View.GONE);
			}
		}
	}
}
