/*
 * Menu screen with two buttons, one for SMS sync and one for call log sync. Each button reports a
 * usage count and opens OtherDataSyncActivity with a data type extra naming which data to sync.
 */
package com.tencent.belnonor.ui;

import android.content.Intent;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import app.report2.SoftUseUploadController;

public class SyncAllOthersActivity extends PimBaseActivity {

	private static final String TAG = "SyncAllOthersActivity";

	@Override
	protected void initData() {
		setContentView(R.layout.sync_all_in_one);
		readJumpFromIntent();
	}

	@Override
	protected void onUIInitFinished() {
		// Both buttons share one listener, which tells them apart by view id.
		this.findViewById(R.id.btn_sms_sync).setOnClickListener(clickListener);
		this.findViewById(R.id.btn_calllog_sync).setOnClickListener(clickListener);
	}

	private void readJumpFromIntent() {
		final AndroidLTopbar topbarLayout = (AndroidLTopbar) findViewById(R.id.library_topbar);
		topbarLayout.setTitleText(R.string.str_setting_sync_all);
		topbarLayout.setLeftImageView(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SyncAllOthersActivity.this.finish();
			}
		}, R.drawable.pimui_back_def_white);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_sms_sync:
					// Each button reports its own usage code before opening the shared sync
					// screen.
					SoftUseUploadController.reportCount(30104, false);
					Intent intent = new Intent();
					// The data type string is the only difference between the two intents; both
					// also mark the caller as the main UI.
					intent.putExtra("DATA_TYPE", "activity_type_sms");
					intent.putExtra("FROM", "MAINUI");
					intent.setClass(SyncAllOthersActivity.this, OtherDataSyncActivity.class);
					startActivity(intent);
					break;
				case R.id.btn_calllog_sync:
					SoftUseUploadController.reportCount(30105, false);
					Intent intent2 = new Intent();
					intent2.putExtra("DATA_TYPE", "activity_type_calllog");
					intent2.putExtra("FROM", "MAINUI");
					intent2.setClass(SyncAllOthersActivity.this, OtherDataSyncActivity.class);
					startActivity(intent2);
					break;
				default:
					break;
			}
		}
	};
}
