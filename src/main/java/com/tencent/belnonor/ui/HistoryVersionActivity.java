/*
 * Lists local backup records. onUIInitFinished loads them through BackupTaskUtil.listBackups,
 * hands them to HistoryVersionAdapter and shows or hides the empty-list tip. A tap opens
 * LocalSyncActivity for that record. A long press stores the position and shows dialog 0, and
 * confirming it deletes that backup, removes it from the list and refreshes the adapter.
 */
package com.tencent.belnonor.ui;

import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;
import com.tencent.belnonor.sdk.apps.localprocessor.BackupTaskUtil;
import common.display.StatusBarUtil2;
import ui.adapter.HistoryVersionAdapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;

import java.util.List;

public class HistoryVersionActivity extends PimBaseActivity {

	private ListView listView = null;
	private HistoryVersionAdapter adapter = null;
	private List<BackupItem> backupRecords = null;
	private int selectedPosition;
	private Dialog deleteDialog = null;

	/**
	 * The clicked view's id is used as the index into backupRecords, so row views must carry their
	 * position as their id.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = v.getId();
			openRecord(index);
		}

	};

	View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// The position is stored in a field instead of being captured because the confirm
			// callback of dialog 0 reads selectedPosition later. showDialog creates the dialog
			// through onCreateDialog and keeps it for later calls.
			selectedPosition = v.getId();
			showDialog(0);
			return true;
		}

	};

	@Override
	protected void onUIInitFinished() {
		// The list may be null here; the adapter receives it as is, and updateEmptyTips treats
		// null the same as empty.
		backupRecords = loadRecords();
		adapter.setItems(backupRecords);
		adapter.notifyDataSetChanged();
		updateEmptyTips();
	}

	@Override
	protected void initData() {
		setContentView(R.layout.layout_history_version);

		// Here this only sets up the title bar and status bar colour, so it must come after
		// setContentView.
		readJumpFromIntent();

		listView = (ListView) findViewById(R.id.listview_history_version);
		adapter = new HistoryVersionAdapter(this, itemClickListener, itemLongClickListener);
		listView.setAdapter(adapter);
	}

	private void readJumpFromIntent() {
		// using title bar
		AndroidLTopbar titleBar = (AndroidLTopbar) findViewById(R.id.history_version_top_bar);
		titleBar.setStyle(4);
		titleBar.setTitleText(R.string.str_local_history_version);
		titleBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// StatusBar color
		StatusBarUtil2.setStatusBarColor(this, R.color.pimui_white);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Resources res = this.getResources();

		Dialog dialog = null;
		// Only id 0 builds a dialog; any other id returns null.
		switch (id) {
		case 0:
			String warmTitle = res.getString(R.string.str_warmtip_title);
			String msg = res.getString(R.string.str_local_history_sure_delete);
			DialogBuilder builder = new DialogManager.DialogBuilder(this, HistoryVersionActivity.class);
			builder.setMessage(warmTitle).setSecondaryMessage(msg)
					.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							jumpToBackUriIfNeeded();
						}
					}).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create(2);
			break;
		default:
			break;
		}
		return dialog;
	}

	private void openRecord(int position) {
		// Taps that arrive before onUIInitFinished has loaded the records are ignored.
		if (backupRecords == null) {
			return;
		}

		BackupItem backupRecord = backupRecords.get(position);

		Intent intent = new Intent();
		intent.setClass(this, LocalSyncActivity.class);
		Bundle bundle = new Bundle();
		// The receiving activity gets sync type 1 and the whole BackupItem as a Serializable
		// extra.
		bundle.putInt("LOCAL_SYNC_TYPE", 1);
		bundle.putSerializable("INTENT_EXTRA_LOCAL_SYNC_BACKUPRECORD", backupRecord);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void jumpToBackUriIfNeeded() {
		if (backupRecords == null) {
			return;
		}

		// The whole list and the index are passed to the delete call. The local copy is shrunk
		// only when the index is in range, keeping the adapter in step; for example, with 3
		// records and selectedPosition 1, the record at index 1 is removed and 2 rows remain.
		BackupTaskUtil.deleteBackups(backupRecords, selectedPosition);

		if (selectedPosition >= 0 && selectedPosition < backupRecords.size()) {
			backupRecords.remove(selectedPosition);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
			updateEmptyTips();
		}
	}

	private void updateEmptyTips() {
		// The tip is shown for both a null list and an empty list, and hidden otherwise.
		if (backupRecords == null || backupRecords.size() == 0) {
			findViewById(R.id.local_histroy_none_version_tips).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.local_histroy_none_version_tips).setVisibility(View.GONE);
		}
	}

	/**
	 * 加载备份记录
	 * 
	 * @return List<BackupItem>
	 */
	private List<BackupItem> loadRecords() {
		List<BackupItem> versions = BackupTaskUtil.listBackups();
		if (versions == null) {
			return null;
		}
		return versions;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still registered under this class key, such as the delete
		// confirmation.
		DialogManager.dismissAll(HistoryVersionActivity.class);
	}
}
