/*
 * Backs up contacts, groups and favorites to the SD card, or restores them from one backup record,
 * depending on the LOCAL_SYNC_TYPE intent extra. initData2 reads the intent and builds the item
 * rows, and initUI2 wires the views. onUIInitFinished2 then fills the adapter and starts the
 * record scan and history-loading threads. Backup and restore run on worker threads through task
 * objects. The observer callbacks at the end only pack results into Messages for the handler, so
 * the UI changes happen on the thread that created the activity. The paused flag defers any dialog
 * requested while the activity is stopped.
 */
package com.tencent.qqpim.UI;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.qqpim.UI.components.SyncProgressDialog;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.UI.adapter.LocalSyncAdapter;
import com.tencent.qqpim.UI.model.LocalSyncItem;
import com.tencent.belnonor.sdk.accesslayer.LocalSyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreProcessor;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.sdk.core.config.PreferenceManager;
import com.tencent.qqpim.sdk.localsync.store.BackupRecordStore;
import com.tencent.qqpim.sdk.localsync.model.BackupRecord;
import com.tencent.qqpim.sdk.localsync.model.LocalSyncData;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.software.uninstall.SoftwareUninstaller;
import app.report2.SoftUseUploadController;
import com.tencent.qqpim.sdk.interfaces.PrefKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalSyncActivity extends PimBaseActivity implements
		ExpandableListView.OnGroupClickListener, ILocalBackupObserver, ILocalRestoreObserver {
	// 0: backup to SD card, 1: restore from SD card
	int syncType = 0;

	private TextView tipView = null;
	private Button syncButton = null;
	private ExpandableListView itemListView = null;
	/**
	 * Counts from the restore record, in the order contacts, groups, favorites, software. Index i
	 * matches backupItemNames[i] and backupItemTypes[i]. This is set only in restore mode.
	 */
	private int[] backupCounts = null;

	LocalSyncData localData = null;
	BackupRecord backupRecord = null;
	LocalSyncAdapter adapter = null;
	/**
	 * LocalSyncItem rows shown by the adapter; getSelectedBackupTypes reads their checked state.
	 */
	ArrayList items = null;
	/**
	 * Read by getSelectedSoftware as SoftwareItem entries; null or empty means no software is
	 * selected.
	 */
	List historyVersions = null;
	/**
	 * Starts at -1; uninstallSelectedSoftware sends an extra report while this is zero or below.
	 */
	int historyCount = -1;
	Context context = null;
	private Activity activity = null;
	SyncProgressDialog progressDialog = null;

	private String[] backupItemNames = null;
	private int[] backupItemTypes = null;
	/**
	 * Free SD space in bytes, taken from the intent in backup mode; zero leaves the size text
	 * empty.
	 */
	long sdAvailableSize = 0L;

	/**
	 * Filled by startBackup; onActivityResult deletes from this same list, so startBackup must run
	 * before the confirmation dialog returns.
	 */
	private List historyVersionList = null;
	/**
	 * Set in onStop and cleared in onRestart. Only one pending id is kept, so a second request
	 * while stopped replaces the first.
	 */
	private boolean paused = false;
	private boolean pendingDialogFlag = false;
	private int pendingDialogId = -1;

	View.OnClickListener syncClickListener = new LocalSyncButtonListener(this);

	Handler handler = new LocalSyncHandler(this);

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// While stopped, the id is stored and null is returned; onRestart calls showDialog with it
		// again.
		if (paused) {
			pendingDialogFlag = true;
			pendingDialogId = id;
			dialog = null;
			return dialog;
		}

		Resources resource = getResources();
		// Ids 0 and 1 report the backup result, with id 0 adding a button for backup details. Ids
		// 2 and 3 report the restore result, and 5 and 6 are plain messages. Any other id gets a
		// blank Dialog, so the method never returns null here.
		switch (id) {
		case 0:
			Logger.d("LocalSyncActivity", "back success show dialog");
			dialog = DialogFactory.createDialog(this,
					resource.getString(R.string.str_local_operation_result),
					resource.getString(R.string.str_local_backup_success), 0,
					resource.getString(R.string.str_OK),
					resource.getString(R.string.str_local_see_backup_detail),
					new BackupSuccessDialogListener(this), false, Gravity.CENTER);
			break;
		case 1:
			dialog = DialogFactory.createMessageDialog(this, resource.getString(R.string.str_local_backup_to_sd_fail));
			break;
		case 2: 
			dialog = DialogFactory.createDialog(
					this, 
					resource.getString(R.string.str_local_operation_result),
					resource.getString(R.string.str_local_restore_success), 0,
					resource.getString(R.string.str_OK), "",
					new RestoreSuccessDialogListener(this), true, Gravity.CENTER);
			break;
		case 3: 
			dialog = DialogFactory.createDialog(
					this, 
					resource.getString(R.string.str_local_operation_result),
					resource.getString(R.string.str_local_restore_fail), 0,
					resource.getString(R.string.str_OK), "",
					null, true, Gravity.CENTER);
			break;

		case 5: 
			dialog = DialogFactory.createMessageDialog(this, resource.getString(R.string.str_local_restore_operation_after_cancel));
			break;
		case 6: 
			dialog = DialogFactory.createMessageDialog(this, resource.getString(R.string.str_local_sdcard_size_not_enough));
			break;
		default:
			dialog = new Dialog(this);
			break;
		}

		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK. requestCode is not checked, so any child activity that returns
		// OK takes this path.
		switch (resultCode) {
		case -1:
			Bundle extras = data.getExtras();
			boolean isDonot = extras.getBoolean("BTN_TYPE_CHECKBOX");

			// Removes the last entry. startBackup then re-reads the records and either deletes
			// again or starts the backup.
			BackupRecordStore.deleteRecord(historyVersionList, historyVersionList.size() - 1);
			if (isDonot) {
				// user doesn't want to be reminded again when history versions exceed the max count
				PreferenceManager
						.getInstance()
						.setBoolean(PrefKey.LOCAL_BACKUP_DONOT_REMIND_HISTORY_VERSION_EXCEED_MAX,
								true);
			}

			startBackup();

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// Refreshes the button and SD text each time the screen comes back; this needs syncButton
		// from initUI2.
		updateButtonState();
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		paused = false;
		if (pendingDialogFlag) {
			showDialog(pendingDialogId);
			pendingDialogFlag = false;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		paused = true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false leaves expand and collapse handling to the list view.
		return false;
	}

	@Override
	protected void onDestroy() {
		Logger.i("LocalSyncActivity", "onDestroy");
		// Dismissing here keeps the dialog window from outliving the destroyed activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initData2() {
		context = this;
		activity = this;

		backupItemNames = getResources()
				.getStringArray(R.array.local_sync_backup_item);
		// Codes pair by index with the local_sync_backup_item names. loadIntentData fills types 1,
		// 4 and 16 from the contact, group and favorite counts, and -1 is the software slot.
		backupItemTypes = new int[] { 1, 4, 16, -1 };

		// Must run after both arrays are set, because backup mode builds rows from them.
		loadIntentData();
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (null == bundle) {
			return;
		}
		// A missing key reads as 0, which selects backup mode.
		syncType = bundle.getInt("LOCAL_SYNC_TYPE");
		if (syncType == 0) {
			sdAvailableSize = bundle.getLong(
					"INTENT_EXTRA_LOCAL_SYNC_SD_AVAILABLE_SIZE",
					0);
			localData = (LocalSyncData) bundle
					.getSerializable("INTENT_EXTRA_LOCAL_SYNC_LOCAL_DATA");

			if (localData != null) {
				Logger.d("LocalSyncActivity", "getIntentData localData not null");
				// Rows come from buildBackupItemList. The loop then sets each row's count and
				// checks any row with a positive count. The -1 row matches no case and keeps its
				// defaults.
				items = buildItemList();

				for (LocalSyncItem item : (ArrayList<LocalSyncItem>) items) {
					switch (item.getType()) {
					case 1:
						int count = localData.getContactCount();
						item.setCount(count);
						if (count > 0) {
							item.setChecked(true);
						}
						break;
					case 4:
						int groupCount = localData.getGroupCount();
						item.setCount(groupCount);
						if (groupCount > 0) {
							item.setChecked(true);
						}
						break;
					case 16:
						int FavoriteCount = localData.getFavoriteCount();
						item.setCount(FavoriteCount);
						if (FavoriteCount > 0) {
							item.setChecked(true);
						}
						break;
					}
				}
			}
		} else if (syncType == 1) {
			backupRecord = (BackupRecord) bundle
					.getSerializable("INTENT_EXTRA_LOCAL_SYNC_BACKUPRECORD");
			if (backupRecord != null) {
				// Order must follow backupItemNames so buildRecoverItemList can pair counts with
				// names by index.
				backupCounts = new int[] { 0, 0, 0, 0 };
				backupCounts[0] = backupRecord.getContactCount();
				backupCounts[1] = backupRecord.getGroupCount();
				backupCounts[2] = backupRecord.getFavoriteCount();
				backupCounts[3] = backupRecord.getSoftwareCount();
			}
		}
	}

	private void loadHistoryVersions() {
		// Loads off the UI thread; the task receives this activity to report back.
		Thread thread = new Thread(new LoadHistoryVersionTask(this));

		thread.start();
	}

	@Override
	protected void initUI2() {
		setContentView(R.layout.layout_local_sync);
		initTopBar();

		tipView = (TextView) findViewById(R.id.textview_sync_tip);
		syncButton = (Button) findViewById(R.id.btn_sync);
		// Stays disabled until updateButtonState finds something selected.
		syncButton.setEnabled(false);
		syncButton.setOnClickListener(syncClickListener);

		itemListView = (ExpandableListView) findViewById(R.id.listview_sync_item);
		itemListView.setGroupIndicator(null);
		// The adapter gets the handler so it can post messages back to this activity.
		adapter = new LocalSyncAdapter(this, handler);
		itemListView.setAdapter(adapter);
	}

	@Override
	protected void onUIInitFinished2() {
		String syncText = "";
		if (syncType == 0) {
			syncText = getResources().getString(R.string.str_local_backup_to_sd);
		} else {
			syncText = getResources().getString(R.string.str_local_recover_from_sd);

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			// Restore mode shows the backup time as year-month-day hours:minutes in the tip view,
			// in place of the SD space text.
			Date date = new Date(backupRecord.getTime());
			tipView.setText(simpleDateFormat.format(date));
		}

		// In backup mode loadIntentData may already have built rows with counts. Restore mode
		// always builds them here from backupCounts.
		if (items == null) {
			Logger.d("LocalSyncActivity", "onUIInitFinished localData is null");
			items = buildItemList();
		}

		syncButton.setText(syncText);

		adapter.setItems(items);
		adapter.notifyDataSetChanged();

		updateButtonState();

		// startRecordScan does work only in backup mode and when rows exist.
		startRecordScan();

		loadHistoryVersions();
	}

	private final void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.history_version_top_bar);
		if (syncType == 0)
			topBar.setTitleText(R.string.str_local_backup_to_sd);
		else 
			topBar.setTitleText(R.string.str_local_recover_from_sd);
		topBar.setLeftButton(true, new LocalSyncBackListener(this), R.drawable.bg_btn_back);
		topBar.setLeftButtonText(R.string.str_back);

	}

	private ArrayList buildItemList() {
		ArrayList list = null;
		if (syncType == 0) {
			list = buildBackupItemList();
		} else {
			list = buildRecoverItemList();
		}
		return list;
	}

	private ArrayList buildBackupItemList() {
		ArrayList temp = new ArrayList();
		for (int i = 0; i < backupItemNames.length; ++i) {
			LocalSyncItem item = new LocalSyncItem();
			item.setName(backupItemNames[i]);
			item.setType(backupItemTypes[i]);
			// A new row is checked only if its count is positive and it is not the software row.
			if (item.getCount() <= 0 || item.getType() == -1) {
				item.setChecked(false);
			} else {
				item.setChecked(true);
			}

			temp.add(item);
		}
		return temp;
	}

	private ArrayList buildRecoverItemList() {
		ArrayList temp = new ArrayList();
		for (int i = 0; i < backupCounts.length; ++i) {
			// Zero counts are skipped. For example, counts {5,0,2,0} give two rows, named from
			// index 0 and index 2, so names stay aligned with the types.
			if (backupCounts[i] == 0)
				continue;
			LocalSyncItem item = new LocalSyncItem();
			item.setName(backupItemNames[i]);
			item.setType(backupItemTypes[i]);
			item.setCount(backupCounts[i]);
			// The software row is never pre-checked.
			if (item.getType() == -1) {
				item.setChecked(false);
			} else {
				item.setChecked(true);
			}
			temp.add(item);
		}
		return temp;
	}

	private void startRecordScan() {
		if (items == null) {
			return;
		}
		if (syncType == 0) {
			Thread thread = new Thread(new RecordScanTask(this));
			thread.start();
		}
	}

	final void showProgressDialog(int titleId, int messageId) {
		
		// Any dialog already showing is replaced rather than stacked.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new SyncProgressDialog(this, handler, 3);
		progressDialog.setOwnerActivity(this);
		progressDialog.setTexts(titleId, messageId);
		// Starts as a determinate bar at 0 of 100 with "0/0" text and a visible button.
		// setCancelable(false) stops the back key from closing it.
		progressDialog.setProgressText((CharSequence) "0/0");
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setButtonVisibility(View.VISIBLE);

		if (!progressDialog.isShowing()) {
			progressDialog.show();
			// The handler is notified only after the dialog is on screen.
			handler.sendEmptyMessage(1114124);
		}
	}

	private void showRecoverProgressDialog(int titleId, int messageId) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new SyncProgressDialog(this, handler, 3);
		progressDialog.setOwnerActivity(this);
		progressDialog.setTexts(titleId, messageId);
		// Indeterminate with no button; startBackup shows this while it deletes old records.
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setButtonVisibility(View.GONE);

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	final void startBackup() {
		historyVersionList = BackupRecordStore.getBackupRecords();

		// Ten or more records forces a delete before backing up. With the do-not-remind flag set,
		// the last record is deleted and startBackup re-enters. If the store shrinks, 11 records
		// go to 10, then to 9, and the backup starts. Without the flag, a confirmation activity
		// opens with request code 3, and onActivityResult continues the work.
		if ((historyVersionList != null) && (historyVersionList.size() >= 10)) {
			// 历史版本>=10提示删除信息

			if (PreferenceManager
					.getInstance()
					.getBoolean(PrefKey.LOCAL_BACKUP_DONOT_REMIND_HISTORY_VERSION_EXCEED_MAX,
							false)) {
				// yes and donot remind,执行删除动作
				
				showRecoverProgressDialog(R.string.str_local_before_bakcup_delete_history_tips,
						R.string.str_local_before_bakcup_delete_history_tips);

				BackupRecordStore.deleteRecord(historyVersionList, historyVersionList.size() - 1);

				startBackup();

			} else {
				Intent intent = new Intent();
				intent.setClass(this, LocalSyncDeleteHistoryVersionDialog.class); 
				startActivityForResult(intent, 3);
			}
		} else {
			List softwareItems = getSelectedSoftware();
			ArrayList backupTypes = getSelectedBackupTypes();
			
			// Created once and reused for later backups.
			if(backupProcessor == null){
				backupProcessor = LocalSyncProcessorFactory.getLocalBackupProcessor(this);
			}
			// The backup runs on a named worker thread with the selected types and software.
			Thread thread = new Thread(new BackupTask(this, backupTypes, softwareItems), "thread_localsync_back");
			thread.start();
		}
	}

	final void startRestore() {
		ArrayList types = getSelectedBackupTypes();
		// With no types selected, only the chosen software is uninstalled and the rows reset; no
		// restore thread starts.
		if (types == null || types.size() <= 0) {
			// no contact/group/favorite type selected: only handle the selected software
			uninstallSelectedSoftware();
			adapter.reset();
		} else { 

			// Created once and reused, like the backup processor.
			if (restoreProcessor == null) {
				restoreProcessor = LocalSyncProcessorFactory.getLocalRestoreProcessor(this);
			}
			Thread thread = new Thread(new RestoreTask(this, types), "thread_localsync_recover");
			
			thread.start();
		}
	}

	final void uninstallSelectedSoftware() {
		List softwareItems = getSelectedSoftware();
		SoftwareUninstaller uninstaller = new SoftwareUninstaller(context);
		// Nothing is selected, so nothing is reported or uninstalled.
		if (softwareItems == null || softwareItems.size() == 0) {
			return;
		} else {
			// The first report is sent once per uninstall run. The second is sent only when
			// historyCount is zero or below.
			SoftUseUploadController.reportPair(30015, 1);
			if (historyCount <= 0) {
				SoftUseUploadController.reportPair(30019, 1);
			}
			for (int i = 0; i < softwareItems.size(); i++) {
				SoftwareItem item = (SoftwareItem) softwareItems.get(i);
				// getSelectedSoftware already filters on isSelected; this check repeats the same
				// test.
				if (item.isSelected()) {
					uninstaller.uninstall(((SoftwareItem) softwareItems
							.get(i)).getPackageName(), activity, false);
				}
			}
		}
	}

	private ArrayList getSelectedBackupTypes() {
		ArrayList types = null;
		// Returns null, not an empty list, when there are no rows; callers check for both.
		if (items == null || items.size() < 1)
			return types;

		// The list keeps row order. For example, checked contacts and favorites give [1, 16].
		types = new ArrayList();
		LocalSyncItem temp;
		for (int i = 0; i < items.size(); ++i) {
			temp = (LocalSyncItem) items.get(i);
			if (temp.isChecked()) {
				types.add(Integer.valueOf(temp.getType()));
			}
		}
		return types;
	}

	private List getSelectedSoftware() {
		// Null when there is no history, but an empty list when there is history and nothing is
		// selected.
		if (historyVersions == null || historyVersions.size() == 0) {
			// return null if there is no history version
			return null;
		}
		List temp = new ArrayList();
		SoftwareItem softwareItem;
		for (int i = 0; i < historyVersions.size(); i++) {
			softwareItem = (SoftwareItem) historyVersions.get(i);
			if (softwareItem.isSelected()) {
				temp.add(softwareItem);
			}
		}
		return temp;
	}

	final String getBackupItemName(int type) {
		String name = null;
		String[] itemNames = getResources().getStringArray(
				R.array.local_sync_backup_item);
		// The mapping mirrors backupItemTypes; an unknown type returns null.
		switch (type) {
		case 1:
			name = itemNames[0];
			break;
		case 4:
			name = itemNames[1];
			break;
		case 16:
			name = itemNames[2];
			break;
		case -1:
			name = itemNames[3];
			break;
		}

		return name;
	}

	protected void updateButtonState() {
		List selectedSoftwate = getSelectedSoftware();
		ArrayList selectedType = getSelectedBackupTypes();

		// The button is enabled if either software or at least one data type is selected.
		if ((selectedSoftwate == null || selectedSoftwate.size() == 0)
				&& (selectedType == null || selectedType.size() == 0)) {
			syncButton.setEnabled(false);
		} else {
			syncButton.setEnabled(true);
		}

		if (syncType == 0) {
			updateSdcardSizeText();
		}
	}

	private void updateSdcardSizeText() {
		String size = "";

		// Float division sets the unit. For example, 3221225472 bytes is 3.0 GB, rounded to two
		// decimals as "3.0GB". 524288000 bytes is under 1 GB and becomes "500.0MB". Exactly 1 GB
		// fails the > 1 test and shows "1024.0MB".
		if (sdAvailableSize / 1024.0f / 1024 / 1024 > 1) {
			size = Math.round(sdAvailableSize / 1024.0f / 1024 / 1024 * 100) / 100.0f + "GB";
		} else if (sdAvailableSize != 0) {
			size = Math.round(sdAvailableSize / 1024.0f / 1024 * 100) / 100.0f
					+ "MB";
		}

		tipView.setText(getResources().getString(
				R.string.str_local_sdcard_available_size)
				+ size);
	}

	/**
	 * Created lazily in startBackup and startRestore, then reused.
	 */
	ILocalBackupProcessor backupProcessor;
	ILocalRestoreProcessor restoreProcessor;
	/**
	 * 进度条
	 */
	ProgressDialog loadingDialog;
	
	@Override
	public void onBackupProcessBegin() {
		// Each observer callback below only posts a Message, so the UI work runs on the handler's
		// thread.
		handler.sendEmptyMessage(1114113);

	}

	@Override
	public void onBackupProcessFinish(BackupRecord record, int reason) {
		Message msg = new Message();
		msg.what = 1114114;
		// arg1: 2 canceled, 0 failed, 1 succeeded
		if (reason == 1) {
			// A reason of 1 means canceled. Any other reason is success or failure, decided by
			// whether a record came back.
			msg.arg1 = 2;
		} else {
			if (record == null) {
				msg.arg1 = 0;
			} else {
				msg.arg1 = 1;
			}
		}
		handler.sendMessage(msg);

	}

	@Override
	public void onBackupProgressChange(int total, int current, int processType) {
		Message msg = new Message();
		msg.what = 1114115;
		msg.arg1 = total;
		msg.arg2 = current;
		// processType is boxed into obj because arg1 and arg2 hold the totals.
		msg.obj = processType;
		handler.sendMessage(msg);

	}

	@Override
	public void onBackupSoftware(String versionString) {
		Message msg = new Message();
		msg.what = 1114116;
		// The version string travels in obj for the handler to show.
		msg.obj = versionString;
		handler.sendMessage(msg);
	}

	@Override
	public void onRestoreProcessBegin() {
		handler.sendEmptyMessage(1114118);

	}

	@Override
	public void onRestoreProcessFinish(int reason) {
		Message msg = new Message();
		msg.what = 1114119;
		// The reason is passed unchanged, unlike the backup mapping above.
		msg.arg1 = reason;
		handler.sendMessage(msg);

	}

	@Override
	public void onRestoreProgressChange(int total, int current) {

		Message msg = new Message();
		msg.what = 1114120;
		// total and current go in arg1 and arg2, the same layout as backup progress but without a
		// process type.
		msg.arg1 = total;
		msg.arg2 = current;
		handler.sendMessage(msg);

	}

}
