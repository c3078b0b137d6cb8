/*
 * Shows the first-sync choice screen with the local and network contact counts read from the
 * launching intent. The three option rows and both top-bar buttons share one
 * TypeSelectClickListener. The package-private helpers start the sync screen with a chosen type
 * and the two counts, open a web page built from the current account and login key, or open the
 * Q&A screen. initData2 must fill the counts before initUI2 writes them into the text views.
 */
package com.tencent.qqpim.UI;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.UI.utils.AccountHelper;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.qqpim.UI.utils.IntentHelper;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.sdk.core.config.PreferenceManager;
import com.tencent.qqpim.sdk.utils.StatManager;

public class SyncInitTypeSelect extends PimBaseActivity {

	private TopBar topBar = null;

	/**
	 * Both counts stay 0 when the intent has no extras or lacks a key.
	 */
	int localContactNum = 0;

	int netContactNum = 0;

	/**
	 * One listener instance receives clicks from the three rows and from both top-bar buttons, so
	 * it has to tell them apart by the clicked view.
	 */
	View.OnClickListener clickListener = new TypeSelectClickListener(this);

	@Override
	protected void initData2() {
		readIntentExtras();

		AccountHelper.refresh();
	}

	@Override
	protected void initUI2() {
		setContentView(R.layout.layout_syncinit_type_select);

		initTopBar();

		findViewById(R.id.layout_syncinit_logcal).setOnClickListener(clickListener);
		findViewById(R.id.layout_syncinit_merge).setOnClickListener(
				clickListener);
		findViewById(R.id.layout_look_net_contact).setOnClickListener(
				clickListener);

		((TextView) findViewById(R.id.textview_net_contactnum)).setText(String
				.valueOf(netContactNum));

		((TextView) findViewById(R.id.textview_local_contactnum))
				.setText(String.valueOf(localContactNum + "\n"));
	}

	@Override
	protected void onUIInitFinished2() {
		StatManager.getInstance().report(30090);
	}


	/**
	 * The bar lookup is done once and cached, but the button texts, listeners and title are
	 * applied again on every call.
	 */
	private void initTopBar() {
		if (topBar == null) {
			topBar = (TopBar) findViewById(R.id.syncinit_typeselect_top_bar);
		}

		topBar.setLeftButtonText(R.string.str_back);
		topBar.setLeftButton(true, clickListener, R.drawable.bg_btn_back);
		topBar.setRightButtonText(R.string.str_syncinit_help);
		topBar.setRightButton(true, clickListener, R.drawable.bg_btn_setting);

		topBar.setTitleText(R.string.str_syncinit_exe_first_sync);
	}


	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();

			if (extras != null) {
				// These keys match the ones startSyncActivity writes, so the counts pass unchanged
				// to the sync screen.
				localContactNum = extras.getInt("LOCAL_CONTACT_NUM", 0);
				netContactNum = extras.getInt("NET_CONTACT_NUM", 0);
			}
		}
	}


	/**
	 * Puts type_ and both counts under the keys SyncinitSyncActivity.readIntentExtras reads; that
	 * screen uses 0 for any key it does not find.
	 */
	final void startSyncActivity(int type_, int localContactNum_,
			int netContactNum_) {
		Intent intent = new Intent();

		intent.setClass(this, SyncinitSyncActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("SYNCINIT_TYPE", type_);
		bundle.putInt("LOCAL_CONTACT_NUM", localContactNum_);
		bundle.putInt("NET_CONTACT_NUM", netContactNum_);
		intent.putExtras(bundle);

		startActivity(intent);
	}


	/**
	 * Any Throwable from opening the page, not only a missing handler, is logged and answered with
	 * a notice dialog, so the screen stays open.
	 */
	final void openWap2() {
		IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();

		String account = accountInfo.getAccount();
		String loginKey = accountInfo.getLoginKey();

		String url = PreferenceManager.buildWapUrl(account, loginKey);

		try {
			IntentHelper.openWap(url, this, "com.tencent.qqpim.action_open_mainui",
					"com.tencent.qqpim.category_open_mainui");
		} catch (Throwable t) {
			Logger.e("SyncInitTypeSelect", "openWap():" + t.toString());
			showWapUnsupportedDialog();
		}
	}

	private void showWapUnsupportedDialog() {
		Dialog dialog = DialogFactory.createDialog(this,
				getString(R.string.str_warmtip_title),
				getString(R.string.str_unsupport_wap), null, null, true);

		// Showing a dialog on a window that is closing can fail, so the dialog is dropped in that
		// case.
		if (!isFinishing()) {
			dialog.show();
		}
	}


	final void openQAActivity() {
		Intent intent = new Intent();

		intent.setClass(this, QAActivity.class);
		intent.putExtra("QA_NET_COVER_LOCAL", true);

		startActivity(intent);
	}
}
