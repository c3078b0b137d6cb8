/*
 * Shows the entry screen for scanning a login code. The begin button is guarded by scanEnabled,
 * which the handler sets only after a delay: 300 ms after each onResume, or 1000 ms after a
 * no-network dialog is shown. With network, a click records a statistic and opens
 * CodeCaptureActivity. Without network, a dialog offers the wireless settings and falls back to an
 * alert when that settings screen cannot be opened.
 */
package com.tencent.qqpim.qqyunlogin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

/**
 * 扫码界面
 *
 */
public class BeginScanActivity extends Activity {

	private View beginButton = null;
	
	/**
	 * 防连击
	 */
	private boolean scanEnabled = false;
	
	/**
	 * Message 1 is the only one handled, and it re-enables both the flag and the button's
	 * clickability.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				scanEnabled = true;
				beginButton.setClickable(true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_begin_scan_code);
		initTopBar();
		beginButton = findViewById(R.id.btn_begin);
		beginButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (scanEnabled) {
							// The flag is cleared first so further taps are ignored. After a
							// successful launch it stays cleared until onResume re-arms it.
							scanEnabled = false;
							if (NetworkUtil.isNetworkAvailable()) {
								PerfStatsDelegate.recordQuad(
										30079, 0, 0, 0);
								Intent intent = new Intent();
								intent.setClass(BeginScanActivity.this,
										CodeCaptureActivity.class);
								startActivity(intent);
							} else {
								// 网络不可用，提示开启网络访问提示框
								DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
										BeginScanActivity.this,
										BeginScanActivity.class);
								builder.setMessageRes(R.string.dialog_net_access_err)
										.setTitleRes(R.string.str_warmtip_title)
										.setIconRes(
												android.R.drawable.ic_dialog_alert)
										.setPositiveButtonRes(
												R.string.str_view_net_setting,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Starting the settings screen throws on devices
														// that lack it, hence the fallback alert.
														try {
															Intent intent = new Intent(
																	"android.settings.WIRELESS_SETTINGS");
															startActivity(intent);
														} catch (Exception e) {
															new AlertDialog.Builder(
																	BeginScanActivity.this)
																	.setTitle(getString(R.string.str_fail))
																	.setMessage(
																			getString(R.string.str_operation_cannot_support))
																	.setPositiveButton(
																			R.string.str_OK,
																			null)
																	.create()
																	.show();
														}
													}
												}).setOnCancelListener((DialogInterface.OnCancelListener) null);
								// The delayed message that follows re-arms the button one second
								// after the dialog appears, whether or not the dialog is still
								// open.
								Dialog dialog = builder.create(1);
								dialog.show();
								//延迟
								handler.sendEmptyMessageDelayed(1, 1000);
							} 
						}
					}
				});

	}



	private final void initTopBar() {
		AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.top_bar_begin);
		topBar.setTitleText(getString(R.string.str_yun_login));
		topBar.setLeftImageView(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.topbar_back_def);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Disarms the button on every return to this screen, including coming back from the
		// scanner, and re-arms it 300 ms later, so taps during the transition are ignored.
		scanEnabled = false;
		beginButton.setClickable(false);
		handler.sendEmptyMessageDelayed(1, 300);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog built with this class as owner, such as the network prompt.
		DialogManager.dismissAll(BeginScanActivity.class);
	}
}
