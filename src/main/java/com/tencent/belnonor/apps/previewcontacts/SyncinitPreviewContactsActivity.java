/*
 * Lists cloud contacts page by page. initData registers this screen with ContactSyncManager and
 * shows a waiting dialog, onUIInitFinished requests the first page, and onResult appends each
 * non-empty summary and refreshes the list. endOfThisPage shows the dialog again and requests the
 * next page until isContactsAllDownloaded returns true. Tapping a row converts the cloud summary
 * with ContactSummaries.fromCloudSummary and opens PreviewContactDetailActivity. onDestroy
 * unregisters the screen and calls clearData2.
 */
package com.tencent.belnonor.apps.previewcontacts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import protocol.ContactSummary;

import app.contactlist.ContactPreviewAdapter;
import app.contactlist.NextPageListener;
import app.contactsync.ContactSyncManager;
import app.report2.SoftUseUploadController;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 联系人预览页面
 */
public class SyncinitPreviewContactsActivity extends PimBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, NextPageListener {

	/**
	 * The dialog is created once and reused, so each page load shows the same non-cancelable
	 * dialog.
	 */
	private Dialog waitingDialog;

	
	public static final String TAG = "SyncinitPreviewContactsActivity";
	
	/**
	 * Stays 0 when the intent has no extras; onItemClick reports its count only when this equals
	 * FROM_SYNCINIT.
	 */
	private int from;

	private List<ContactSummary> summaries = new ArrayList<ContactSummary>();
	private ListView listView;
	private ContactPreviewAdapter adapter;


	
	private AndroidLTopbar topbar;
	

	@Override
	protected void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from = extras.getInt(FROM, FROM_SYNCINIT);
		}

		// The listener is registered before onUIInitFinished makes the first request, so the first
		// page result reaches this screen; onDestroy removes it.
		ContactSyncManager.getInstance().addListener(this);
		setContentView(R.layout.activity_syncinit_view_contacts);

		listView = (ListView) findViewById(R.id.view_contacts_listview);
		adapter = new ContactPreviewAdapter(SyncinitPreviewContactsActivity.this, SyncinitPreviewContactsActivity.this,summaries);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		topbar = (AndroidLTopbar) findViewById(R.id.view_contacts_topbar);
		topbar.setTitleText(R.string.str_sync_init_preview_title);
		topbar.setLeftImageView(true,this,R.drawable.pimui_back_def_white);
		readJumpFromIntent();
	}
	private void readJumpFromIntent() {
		FileLog.logInfo(TAG, "showWaitingDialog()");
		// The dialog is built lazily on the first call; later calls only show it again.
		if (waitingDialog == null) {
			FileLog.logInfo(TAG, "null==mWaitingDialog");
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
					SyncinitPreviewContactsActivity.this, getClass());
			builder.setSecondaryMessageRes(R.string.syncinit_loading)
					.setOnCancelListener((DialogInterface.OnCancelListener) null).setCancelable(false);
			waitingDialog = builder.create(3);
		}
		waitingDialog.show();
	}

	private void jumpToBackUriIfNeeded() {
		// 结束等待对话框
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_edge_image_relative) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (from == FROM_SYNCINIT) {
			SoftUseUploadController.reportCount(31776, false);
		}
		if (adapter == null) {
			return;
		}
		Object obj = adapter.getItem(position);
		if (obj instanceof ContactSummary == false) {
			return;
		}
		ContactSummary summary = (ContactSummary) obj;
		Intent intent = new Intent(this, PreviewContactDetailActivity.class);
		// The cloud summary is converted to the ContactSummary type the detail screen reads.
		// "from" is always sent as FROM_SYNCINIT, whatever this screen was opened from.
		intent.putExtra(PreviewContactDetailActivity.KEY_CONT_SUMMARY, ContactSummaries.fromCloudSummary(summary));
		intent.putExtra("from", FROM_SYNCINIT);
		try {
			startActivity(intent);
		} catch (Exception e) {
			FileLog.logError(TAG, e.getMessage());
		}
	}

	@Override
	protected void onUIInitFinished() {
		SoftUseUploadController.reportCount(31775, false);
		ContactSyncManager.getInstance().requestNextPage();
	}

	@Override
	public void onDestroy() {
		// Pairs with addListener in initData.
		ContactSyncManager.getInstance().removeListener(this);
		ContactSyncManager.getInstance().clearData2();
		super.onDestroy();
	}

	@Override
	public void onResult(List<ContactSummary> result) {
		FileLog.logInfo(TAG, "onResult()");
		jumpToBackUriIfNeeded();
		if (result != null) {
			for (ContactSummary contSummary : result) {
				// A row is skipped only when both its name and its phone text are blank; a page of
				// 20 with 2 such rows adds 18.
				if (StringUtil.isBlank(contSummary.name)
						&& StringUtil.isBlank(contSummary.phoneNumbers)) {
					continue;
				}
				summaries.add(contSummary);
			}
			// The adapter is notified through runOnUiThread, so the list refreshes on the UI
			// thread whichever thread delivers the page.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void endOfThisPage() {
		FileLog.logInfo(TAG, "endOfThisPage()");
		// Once all contacts are downloaded, no further request is made and the waiting dialog
		// stays dismissed.
		if (ContactSyncManager.getInstance().isContactsAllDownloaded() == false) {
			readJumpFromIntent();
			ContactSyncManager.getInstance().requestNextPage();
		}
	}

	/**
	 * 欢迎页-通讯录预览
	 */
	public final static int FROM_SYNCINIT = 1;
	/**
	 * 主界面--联系人--本地通讯录
	 */
	public final static int FROM_MAINUI_LOCAL = 2;
	/**
	 * 主界面--联系人--云端通讯录
	 */
	public final static int FROM_MAINUI_CLOUD = 3;
	
	public final static int FROM_TIME_MACHINE = 4;

	/**
	 * 从哪里进预览联系人页面
	 */
	public static final String FROM = "from";
}
