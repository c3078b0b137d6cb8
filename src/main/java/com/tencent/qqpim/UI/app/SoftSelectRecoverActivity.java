/*
 * Lets a logged-in user choose apps from a server-side recovery list and reinstall them.
 * startQuery checks the network and the login, then shows a wait dialog, gets a processor from
 * SoftProcessorFactory with this activity as its observer, and starts a query thread.
 * loadRecoverList turns the processor's recover list into grouped rows for SoftListAdapter.
 * startDownload sends the selected rows to a download thread. The IPridaNoObserver callbacks then
 * update row states, the install count, the final summary dialog and the stats. The suspended,
 * paused and loading flags together decide whether message 16389 is posted.
 */
package com.tencent.qqpim.UI.app;

import BELNONOR.DownSoftInfo;
import BELNONOR.SoftKey;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.account.AccountSettingActivity;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.qqpim.UI.b.ListScrollHelper;
import com.tencent.qqpim.UI.b.NoticeView;
import com.tencent.qqpim.UI.b.VolumeTouchListener;
import com.tencent.qqpim.UI.components.PinnedHeaderListView;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.UI.components.VolumeBarView;
import com.tencent.qqpim.c.DownloadStarter;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.SoftProcessorFactory;
import com.tencent.qqpim.sdk.accesslayer.def.SoftwareRecoverInfo;
import com.tencent.qqpim.sdk.accesslayer.interfaces.soft.IPridaNoObserver;
import com.tencent.qqpim.sdk.accesslayer.interfaces.soft.IPridaNoProcessor;
import com.tencent.qqpim.sdk.b.NetworkState;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.g.b.SizeFormatter;
import com.tencent.qqpim.sdk.g.b.SoftwareUninstaller;
import app.sdk.synclog.SyncLogWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import add.LoadingDialogs;

public class SoftSelectRecoverActivity extends ListActivity implements AdapterView.OnItemClickListener, VolumeTouchListener, IPridaNoObserver {

	/**
	 * Set through setRecoverCallback and may be null; it gets onInstallFinished only when the
	 * install request with code 8194 returns in onActivityResult.
	 */
	protected RecoverCallback recoverCallback;

	private ListView listView;
	/**
	 * Holds the rows built by convertRecoverData: for each non-empty group, one divider row
	 * followed by the group's app rows.
	 */
	private ArrayList displayList = new ArrayList();
	SoftListAdapter adapter = null;
	IPridaNoProcessor processor = null;
	private NoticeView noticeView = null;
	private Button backupButton = null;
	private Button selectAllButton = null;
	Button cancelButton = null;
	private VolumeBarView volumeBarView = null;
	private TextView titleText = null;
	private View dividerView = null;
	private LayoutInflater inflater = null;
	/**
	 * Set true after an install request returns and reset to false by loadRecoverList;
	 * needsFinishCheck reads it.
	 */
	private boolean suspended = false;
	/**
	 * Set by onRecoverBegin; needsFinishCheck counts it only while not suspended.
	 */
	private boolean paused = false;
	/**
	 * Set by onUserCancel; once true, needsFinishCheck always returns true.
	 */
	private boolean loading = false;
	/**
	 * Apps installed during this recovery: reset by loadRecoverList, raised by onTaskInstalled,
	 * and shown in the finish message.
	 */
	private int count = 0;
	SoftwareUninstaller packageHelper = null;
	/**
	 * -1 means no task is current; onCreate and onAllFinished both reset it to -1.
	 */
	private int currentIndex = 0;
	private ProgressDialog progressDialog;
	private String finishMessage = null;
	/**
	 * Zero means no recovery has started, so tryCancelRecover lets the back key through.
	 * startDownload stamps it, and it becomes the start time in reportStats.
	 */
	private long lastRecoverTime;
	private SyncLogWriter statReporter;
	/**
	 * The same handler goes to the adapter and to NoticeView, and sendUiMessage posts to it.
	 */
	private Handler handler = new RecoverMessageHandler(this);
	private View.OnClickListener clickListener = new ButtonClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.software_list_selectrecover);
		initViews();
		statReporter = new SyncLogWriter();
		// Starts with no current task, before any query or download runs.
		setCurrentIndex(-1);
		// Depending on network and login, this shows dialog 1, opens account settings, or starts
		// the query thread.
		startQuery();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		if (volumeBarView != null) {
			volumeBarView.refreshVolumes();
		}
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 1 comes from startQuery when offline, id 2 from onRecoverFinished after finishMessage
		// is filled, and id 3 from suspendRecoverWithDialog. Any other id returns null.
		switch (id) {
		case 1:
			dialog = DialogFactory.createDialog(this, getString(R.string.str_login_error_network_fail), getString(R.string.dialog_net_access_err), new NetErrorConfirmListener(this), null, true);
			break;
		case 2:
			dialog = DialogFactory.createDialog(this, getString(R.string.str_soft_recover_finished_title), finishMessage, new RecoverFinishedListener(this), null, true);
			break;
		case 3:
			dialog = DialogFactory.createDialog(this, getString(R.string.str_warmtip_title), getString(R.string.str_soft_recover_cancel_confirme), new CancelConfirmListener(this), null, false);
			break;
		}
		return dialog;
	}

	/**
	 * Checks run in order: network first, then login, then the query. A failed login opens account
	 * settings with request code 1, and onActivityResult calls this method again when that returns
	 * result 100.
	 */
	private void startQuery() {
		if (!NetworkState.isConnected()) {
			showDialog(1);
		} else if (!isLogined2()) {
			gotoAccountSetting();
		} else {
			showProgress2(getString(R.string.dialog_please_wait));
			// Resetting to zero means the back key leaves the screen normally while the list
			// loads.
			lastRecoverTime = 0;
			// The processor is created once and reused by every later query, stats call and result
			// report.
			if (processor == null) {
				processor = SoftProcessorFactory.getPridaNoProcessor(this);
			}
			new Thread(new RecoverQueryRunnable(this), "thread_soft_recover_query").start();
		}
	}

	private final void initViews() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = getListView();
		adapter = new SoftListAdapter(this, handler);
		listView.setAdapter(adapter);
		listView.setSaveEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setOnItemClickListener(this);
		backupButton = (Button) findViewById(R.id.Button_Backup);
		// Both buttons start disabled: updateBackupButton enables backup once something is
		// selected, and loadRecoverList enables select-all.
		backupButton.setEnabled(false);
		selectAllButton = (Button) findViewById(R.id.Button_Select_All);
		selectAllButton.setEnabled(false);
		cancelButton = (Button) findViewById(R.id.Button_Cancel);
		backupButton.setOnClickListener(clickListener);
		selectAllButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		volumeBarView = (VolumeBarView) findViewById(R.id.volume_bar_view);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.str_soft_select);
		initListView();
		initTopBar();
	}

	private final void initTopBar() {
		TopBar topBtnBar = (TopBar) findViewById(R.id.software_list_selectrecover_top_bar);
		topBtnBar.setTitleText(R.string.str_soft_select);
		topBtnBar.setLeftButton(true, new BackClickListener(this), R.drawable.bg_btn_back);
		topBtnBar.setLeftButtonText(R.string.str_back);
	}

	private final void initListView() {
		this.listView.setOnCreateContextMenuListener(this);
		this.listView.setSaveEnabled(false);
		ListScrollHelper listHelper = new ListScrollHelper(this, this);
		listHelper.setThresholds(100, 300, 25);
		listHelper.attach(this.listView);
		// Only a PinnedHeaderListView gets the divider header; it is inflated with attachToRoot
		// false and handed to the list as its pinned header.
		if (this.listView instanceof PinnedHeaderListView) {
			PinnedHeaderListView headerListView = (PinnedHeaderListView) this.listView;
			dividerView = inflater.inflate(R.layout.list_item_software_divider, this.listView, false);
			headerListView.setPinnedHeaderView(dividerView);
		}
		this.listView.setOnScrollListener(new ListScrollListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0 and no running recovery to cancel,
		// reaches super. Every other key event, including held back repeats, returns true and is
		// consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (!tryCancelRecover())) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void setAdapterProgress(int stage) {
		if (adapter != null) {
			adapter.setState(stage);
		}
	}

	/**
	 * Returns false when no recovery has started or when the cancel button already reads back
	 * after onAllFinished. Otherwise it suspends the processor, shows dialog 3, and returns true
	 * so the key is consumed.
	 */
	private boolean tryCancelRecover() {
		boolean canceled = true;
		if (0 == lastRecoverTime) {
			canceled = false;
		} else {
			String cancelText = cancelButton.getText().toString();
			if (cancelText.equalsIgnoreCase(getString(R.string.str_back))) {
				canceled = false;
			} else {
				suspendRecoverWithDialog();
			}
		}
		return canceled;
	}

	/**
	 * collectSelected fills downlist with the rows to show and softKeyList with keys, and returns
	 * the list for the download thread. With nothing selected it does nothing.
	 */
	final void startDownload() {
		ArrayList downlist = new ArrayList();
		ArrayList softKeyList = new ArrayList();
		ArrayList list = adapter.collectSelected(downlist, softKeyList);
		if (list != null && list.size() > 0) {
			lastRecoverTime = System.currentTimeMillis();
			// The adapter now shows only the selected rows. The buttons are swapped for a cancel
			// button, and the pinned header is removed while downloading.
			adapter.setData(downlist);
			backupButton.setVisibility(View.GONE);
			selectAllButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			if (listView instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) listView).setPinnedHeaderView(null);
			}
			setAdapterProgress(2);
			titleText.setText(R.string.str_soft_title_recovering);
			adapter.notifyDataSetChanged();
			new Thread(new RecoverDownloadRunnable(this, list), "thread_soft_recover_download").start();
		}
	}

	final void onCancelClicked() {
		// The button text is the state: it reads back only after onAllFinished relabels it, so
		// pressing it then closes the screen.
		String cancelText = cancelButton.getText().toString();
		if (cancelText.equalsIgnoreCase(getString(R.string.str_back))) {
			finish();
		} else {
			suspendRecoverWithDialog();
		}
	}

	final void onSelectAllClicked() {
		if (selectAllButton != null) {
			String selectText = selectAllButton.getText().toString();
			// selectAll returns how many rows end up selected. Deselecting restores the label only
			// when that count is 0, and selecting switches it only when the count is nonzero. For
			// example, a list with no selectable rows keeps the select-all label.
			if (selectText.equalsIgnoreCase(getString(R.string.str_soft_deselect_all))) {
				if (0 == selectAll(false)) {
					selectAllButton.setText(R.string.str_soft_select_all);
				}
			} else if (0 != selectAll(true)) {
				selectAllButton.setText(R.string.str_soft_deselect_all);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void onTaskInstalled(int result) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Result 8194 is not counted as an installed app, so it does not raise the number in the
		// finish message.
		if (8194 != result) {
			setCount(getCount() + 1);
		}
	}

	private void onAllFinished(int currentPos, int successCount) {
		String cancelText = cancelButton.getText().toString();
		// Relabels cancel as back, so onCancelClicked and tryCancelRecover then treat the recovery
		// as over.
		if (cancelText.equalsIgnoreCase(getString(R.string.str_CANCEL))) {
			cancelButton.setText(R.string.str_back);
		}
		setCurrentIndex(-1);
		if (processor != null) {
			List successList = processor.getSuccessList();
			showSoftList(successList);
		}
		reportRecoverResult();
	}

	/**
	 * Builds one DownSoftInfo report entry per app: success entries get nSuccess 1 and a validity
	 * flag, failures get nSuccess 0 and no validity flag. The product, soft and file ids are all
	 * -1.
	 */
	private void reportRecoverResult() {
		List successList = processor.getSuccessList();
		List failList = processor.getFailList();
		ArrayList downList = new ArrayList();
		if (successList != null && successList.size() > 0) {
			Iterator iterator = successList.iterator();
			while (iterator.hasNext()) {
				SoftwareItem softData = (SoftwareItem) iterator.next();
				DownSoftInfo downSoftInfo = new DownSoftInfo();
				downSoftInfo.setNProductId(-1);
				downSoftInfo.setNSoftId(-1);
				downSoftInfo.setNFileId(-1);
				downSoftInfo.setNSuccess((byte) 1);
				downSoftInfo.setNDownType((byte) 1);
				downSoftInfo.setUrl(softData.getDownloadUrl());
				downSoftInfo.setSoftkey(toSoftKey(softData));
				// getSize is cast to int, so a size above 2147483647 bytes would wrap.
				downSoftInfo.setNDownSize((int) softData.getSize());
				downSoftInfo.setFilesize((int) softData.getSize());
				if (softData.isValid()) {
					downSoftInfo.setIsvalid(1);
				} else {
					downSoftInfo.setIsvalid(0);
				}
				downList.add(downSoftInfo);
			}
		}
		if (failList != null && failList.size() > 0) {
			Iterator iterator = failList.iterator();
			while (iterator.hasNext()) {
				SoftwareItem softData = (SoftwareItem) iterator.next();
				DownSoftInfo downSoftInfo = new DownSoftInfo();
				downSoftInfo.setNProductId(-1);
				downSoftInfo.setNSoftId(-1);
				downSoftInfo.setNFileId(-1);
				downSoftInfo.setNSuccess((byte) 0);
				downSoftInfo.setNDownType((byte) 1);
				downSoftInfo.setUrl(softData.getDownloadUrl());
				downSoftInfo.setSoftkey(toSoftKey(softData));
				downSoftInfo.setNDownSize((int) softData.getSize());
				downSoftInfo.setFilesize((int) softData.getSize());
				downList.add(downSoftInfo);
			}
		}
		// Nothing is sent when both the success list and the fail list are empty or null.
		if (downList.size() != 0) {
			DownloadStarter starter = new DownloadStarter();
			starter.report(downList);
		}
	}

	/**
	 * The uid fills both the uid and the cert, and the name fills both name fields; build-in and
	 * break flags are always 0.
	 */
	private SoftKey toSoftKey(SoftwareItem softData) {
		SoftKey softKey = new SoftKey();
		softKey.setUid(softData.getUid());
		softKey.setSoftname(softData.getName());
		softKey.setName(softData.getName());
		softKey.setIsbuildin(0);
		softKey.setBreak_flag(0);
		softKey.setVersion(softData.getVersionName());
		softKey.setCert(softData.getUid());
		softKey.setVersioncode(softData.getVersionCode());
		return softKey;
	}

	private void showSoftList(List list) {
		if (noticeView == null) {
			noticeView = new NoticeView(this, handler);
		}
		// The notice view gets its own list, so later changes to the processor's list do not reach
		// it.
		List listToShow = new ArrayList();
		listToShow.addAll(list);
		noticeView.showList(listToShow);
	}

	/**
	 * Maps a task result to a row state: 8193 becomes 5, 8195 becomes 10, and any other value
	 * becomes 1.
	 */
	final void onSingleFinished(int position, int singleResult) {
		if (adapter != null) {
			if (8193 == singleResult) {
				adapter.setItemState(position, 5);
			} else if (8195 == singleResult) {
				adapter.setItemState(position, 10);
			} else {
				adapter.setItemState(position, 1);
			}
		}
	}

	final void onCurrentIndexChanged(int currentPos) {
		Logger.i("SoftSelectRecoverActivity2", "handleCurrentTaskIndexChanged(), index=" + currentPos);
		adapter.setCurrentIndex(currentPos);
	}

	/**
	 * The result argument is unused; the outcome comes from getCount. For example, 3 installs give
	 * stat result 1, and the message shows 3 with the total download size formatted.
	 */
	final void onRecoverFinished(int result) {
		int recoverCount = getCount();
		int statResult = recoverCount > 0 ? 1 : 0;
		long downloadSize = processor.getTotalDownloadSize();
		// Error code -1, batch 1, and total equal to the install count; success, failed and time
		// are passed as 0.
		reportStats(statResult, lastRecoverTime, -1, 1, recoverCount, 0, 0, 0, downloadSize);
		finishMessage = getString(R.string.str_soft_recover_finished_msg, recoverCount, SizeFormatter.formatSize(downloadSize));
		// Skips the dialog while the activity is finishing, because showing one then would fail.
		if (!isFinishing()) {
			showDialog(2);
		}
	}

	final void loadRecoverList() {
		// Resets the install count and clears suspended before the new list is built.
		setCount(0);
		setSuspended(false);
		if (processor != null) {
			ArrayList softDataList = processor.getRecoverList();
			if (softDataList != null) {
				showProgress2(getString(R.string.dialog_please_wait));
				if (convertRecoverData(softDataList, displayList)) {
					int selectCount = 0;
					if (displayList != null) {
						for (SoftItemData itemData : (ArrayList<SoftItemData>) displayList) {
							// Only the divider rows for not-installed (3), update (6 group,
							// divider 5) and cached (7) count here. An installed-only list
							// (divider 9) leaves select-all disabled.
							if (itemData.getState() == 3 || itemData.getState() == 5 || itemData.getState() == 7) {
								selectCount++;
							}
						}
					}
					if (selectCount > 0) {
						selectAllButton.setEnabled(true);
					}
					if (adapter == null) {
						adapter = new SoftListAdapter(this, handler);
						adapter.setData(displayList);
						setListAdapter(adapter);
					} else {
						adapter.setData(displayList);
					}
				}
				// Posted whenever the processor returned a non-null list, even if conversion
				// failed.
				sendUiMessage(16403, 0, 0);
			}
		}
	}

	/**
	 * Each source item is classified by getInstalledType and placed in one of four groups, with
	 * its position set to its index in the source list. Every group is sorted, then written in a
	 * fixed order behind its own divider row. For example, one missing app A and two installed
	 * apps B and C produce divider 3, A, divider 9, B, C.
	 */
	private boolean convertRecoverData(ArrayList softDataList, ArrayList results) {
		boolean converted = false;
		if (softDataList != null && results != null) {
			ArrayList installedList = new ArrayList();
			ArrayList updateList = new ArrayList();
			ArrayList notInstalledList = new ArrayList();
			ArrayList downloadedList = new ArrayList();
			// packageHelper is created here on first use; onActivityResult checks that it exists
			// before checking an uninstall.
			if (packageHelper == null) {
				packageHelper = new SoftwareUninstaller(this);
			}
			for (int i = 0; i < softDataList.size(); i++) {
				SoftwareRecoverInfo softwareRecoverInfo;
				try {
					softwareRecoverInfo = (SoftwareRecoverInfo) softDataList.get(i);
					// Null entries are skipped without a row; the index catch also just logs and
					// moves on to the next item.
					if (softwareRecoverInfo == null)
						continue;
				} catch (IndexOutOfBoundsException e) {
					Logger.e("SoftSelectRecoverActivity2", "convertRecoverDataToUIData(), " + e.toString());
					continue;
				}

				SoftItemData uiData = new SoftItemData(softwareRecoverInfo.software_id, softwareRecoverInfo.software_uid, softwareRecoverInfo.software_verify,
						softwareRecoverInfo.software_name, softwareRecoverInfo.name, softwareRecoverInfo.software_version, softwareRecoverInfo.versioncode,
						softwareRecoverInfo.software_size, softwareRecoverInfo.flags, softwareRecoverInfo.order, softwareRecoverInfo.software_icon, null,
						softwareRecoverInfo.software_url, "");
				uiData.setPosition(i);
				int s_status = getInstalledType(packageHelper, uiData.getPackageName(), uiData.getVersionCode());
				String cachedPath = SizeFormatter.getCachedPath(uiData.getPackageName(), uiData.getVersionCode());
				// A cached installer path is recorded even for installed apps, so the row can use
				// the local file.
				if (cachedPath.length() > 0) {
					uiData.setLocalPath(cachedPath);
				}
				switch (s_status) {
				case 4:
					uiData.setState(4);
					notInstalledList.add(uiData);
					continue;
				case 6:
					uiData.setState(6);
					updateList.add(uiData);
					continue;
				case 8:
					uiData.setState(8);
					downloadedList.add(uiData);
					continue;
				case 10:
					uiData.setState(10);
					// Installed rows also get install state 8, the same value set after a
					// confirmed uninstall check in onActivityResult.
					uiData.setInstallState(8);
					installedList.add(uiData);
					continue;
				}
			}
			sortList(updateList);
			sortList(installedList);
			sortList(notInstalledList);
			sortList(downloadedList);
			// each non-empty group is preceded by a divider item
			if (notInstalledList.size() > 0) {
				SoftItemData uiData = new SoftItemData();
				uiData.setState(3);
				results.add(uiData);
			}
			for (SoftItemData uiData : (ArrayList<SoftItemData>) notInstalledList) {
				results.add(uiData);
			}
			if (updateList.size() > 0) {
				SoftItemData uiData = new SoftItemData();
				uiData.setState(5);
				results.add(uiData);
			}
			for (SoftItemData uiData : (ArrayList<SoftItemData>) updateList) {
				results.add(uiData);
			}
			if (downloadedList.size() > 0) {
				SoftItemData uiData = new SoftItemData();
				uiData.setState(7);
				results.add(uiData);
			}
			for (SoftItemData uiData : (ArrayList<SoftItemData>) downloadedList) {
				results.add(uiData);
			}
			if (installedList.size() > 0) {
				SoftItemData uiData = new SoftItemData();
				uiData.setState(9);
				results.add(uiData);
			}
			for (SoftItemData uiData : (ArrayList<SoftItemData>) installedList) {
				results.add(uiData);
			}
			converted = true;
		}
		return converted;
	}

	private void sortList(ArrayList list) {
		// The order within each group comes from SoftItemComparator.
		Collections.sort(list, new SoftItemComparator());
	}

	// 4: not installed, 6: older version installed, 8: not installed but cached locally, 10: installed
	private int getInstalledType(SoftwareUninstaller installedHelper, String pkg, int currentVersion) {
		// A failed package lookup is logged and handled as not installed. For example, wanted
		// version 5 over installed 3 gives 6, while an equal or newer installed version gives 10.
		// Without a package, a non-empty cached path gives 8, and a null or empty one gives 4.
		int softStatus = -1;
		if (installedHelper == null) {
			softStatus = 4;
		} else {
			PackageInfo packageInfo = null;
			try {
				packageInfo = installedHelper.getPackageInfo(pkg);
			} catch (Exception e) {
				Logger.e("SoftSelectRecoverActivity2", "getSoftInstalledType(), " + e.getMessage());
			}
			if (packageInfo == null) {
				String cachedPath = SizeFormatter.getCachedPath(pkg, currentVersion);
				if (cachedPath == null || cachedPath.length() <= 0) {
					softStatus = 4;
				} else {
					softStatus = 8;
				}
			} else {
				int versionCode = packageInfo.versionCode;
				if (currentVersion > versionCode) {
					softStatus = 6;
				} else {
					softStatus = 10;
				}
				Logger.i("SoftSelectRecoverActivity2", "getSoftInstalledType(), versionCode= " + currentVersion + " pkgName=" + pkg + " installedVersionCode=" + versionCode);
			}
		}
		return softStatus;
	}

	private boolean isLogined2() {
		return AccountInfoFactory.getAccountInfo().isLogined();
	}

	private void gotoAccountSetting() {
		Intent intent = new Intent();
		intent.setClass(this, AccountSettingActivity.class);
		// Request code 1 is matched in onActivityResult, which calls startQuery again on result
		// 100.
		startActivityForResult(intent, 1);
	}

	public void setRecoverCallback(RecoverCallback callback) {
		this.recoverCallback = callback;
	}

	@Override
	protected void onStop() {
		// Dismisses the wait dialog whenever the activity stops, so it does not stay over the next
		// screen.
		dismissProgress();
		super.onStop();
	}

	private void showProgress2(String message) {
		// Skipped while finishing; any failure is only logged. Each call replaces the stored
		// dialog, and dismissProgress closes only the latest one.
		if (!isFinishing()) {
			try {
				progressDialog = LoadingDialogs.showLoadingDialogSafe(this, message, true, true, new ProgressCancelListener(this));
			} catch (Exception e) {
				Logger.e("SoftSelectRecoverActivity2", "showProgress(String message):" + e.toString());
			}
		}
	}

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void reloadAsync() {
		// The refresh thread starts only when an adapter exists to receive new data.
		if (adapter != null) {
			RecoverRefreshThread refreshThread = new RecoverRefreshThread(this);
			refreshThread.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i("SoftSelectRecoverActivity2", "onActivityResult(), requestCode=" + requestCode + " resultCode=" + resultCode);
		// Code 1 with result 100 retries the query. Code 8194 marks suspended, reloads, and tells
		// the callback. Code 8195 checks whether the adapter's pending item is gone and, if so,
		// sets its install state to 8.
		if (1 == requestCode && 100 == resultCode) {
			startQuery();
		} else if (8194 == requestCode) {
			setSuspended(true);
			reloadAsync();
			if (recoverCallback != null) {
				recoverCallback.onInstallFinished();
			}
		} else if (8195 == requestCode && adapter != null) {
			SoftItemData softItemData = adapter.getPendingItem();
			if (softItemData != null) {
				// packageHelper exists only after convertRecoverData has run, so before that the
				// uninstall check is skipped.
				if (packageHelper == null) {
					return;
				}
				boolean delSuccess = packageHelper.isUninstalled(softItemData.getPackageName(), softItemData.getVersionCode());
				if (delSuccess) {
					softItemData.setInstallState(8);
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Row taps do nothing here; choice mode is none.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
	}

	private int selectAll(boolean selected) {
		// With no adapter this returns 0, so onSelectAllClicked leaves the label unchanged.
		return adapter != null ? adapter.selectAll(selected) : 0;
	}

	final void onUserCancel() {
		if (adapter != null) {
			adapter.onCancel();
		}
		// Setting loading makes needsFinishCheck true, so this always posts 16389.
		setLoading(true);
		if (needsFinishCheck()) {
			sendUiMessage(16389, 0, 0);
		}
	}

	final void onRecoverBegin(int count) {
		// Marks paused before checking; 16389 then carries count and is posted unless the activity
		// is suspended and not loading.
		setPaused(true);
		if (needsFinishCheck()) {
			sendUiMessage(16389, count, 0);
		}
	}

	private void showInstallRequest(String filePath) {
		if (filePath != null) {
			// Shares one lazily created NoticeView with showSoftList; a null path shows nothing.
			if (noticeView == null) {
				noticeView = new NoticeView(this, handler);
			}
			noticeView.showInstall(filePath);
		}
	}

	private void onProgressChanged(long current) {
		Logger.i("SoftSelectRecoverActivity2", "handleBackupProgressChange(), " + current);
		if (adapter != null) {
			adapter.setProgress(current);
		}
	}

	final void updateBackupButton(int selected) {
		if (backupButton != null) {
			String text = getString(R.string.str_restore);
			// For example, 2 selected gives the restore label followed by "(2)" with the button
			// enabled; 0 gives the bare label with the button disabled.
			if (selected > 0) {
				text += ("(" + selected + ")");
				backupButton.setEnabled(true);
			} else {
				backupButton.setEnabled(false);
			}
			backupButton.setText(text);
		}
	}

	@Override
	public void onVolumeTouch(View v, int state, MotionEvent event) {
	}

	private void suspendRecoverWithDialog() {
		if (!isFinishing()) {
			// The processor is suspended before the confirm dialog opens, so recovery is held
			// while the user decides.
			if (processor != null) {
				processor.suspendRecover();
			}
			showDialog(3);
		}
	}

	private void sendUiMessage(int whatMsg, int arg1, int arg2) {
		// Messages are posted, not run at once, so the handler deals with them later on its own
		// looper.
		if (handler != null) {
			Message message = handler.obtainMessage(whatMsg, arg1, arg2);
			handler.sendMessage(message);
		}
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * The end time is taken at call time; sync log type 4 is used, and the total is passed twice.
	 */
	private synchronized void reportStats(int result, long startTime, int errorCode, int batch, int total, int success, int failed, long time, long size) {
		long endTime = System.currentTimeMillis();
		statReporter.saveSyncLog(AccountInfoFactory.getAccountInfo().getAccount(), 4, startTime, endTime, total, success, failed, batch, time, size, result, total, 0, 0, 0, 0, 0);
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	public boolean isSuspended() {
		return suspended;
	}

	final boolean needsFinishCheck() {
		// Loading alone makes this true; otherwise it is true only when paused and not suspended.
		// For example, paused true with suspended true gives false.
		boolean finished = isLoading();
		if (!isSuspended()) {
			if (isPaused()) {
				finished = true;
			}
		}
		return finished;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Each observer callback forwards its arguments unchanged to a private method.
	 * onRecoverFinished ignores successCount, and onAllFinished ignores both of its arguments.
	 */
	@Override
	public void pridaNoFinished(int successCount) {
		onRecoverFinished(successCount);
	}

	@Override
	public void pridaNoProgressChenged(long current) {
		onProgressChanged(current);
	}

	@Override
	public void pridaNoAllFinished(int currentPos, int type) {
		onAllFinished(currentPos, type);
	}

	@Override
	public void pridaNoSingleFinished(int currentPos, int type) {
		onSingleFinished(currentPos, type);
	}

	@Override
	public void pridaNoCurrentIndex(int pos) {
		onCurrentIndexChanged(pos);
	}

	@Override
	public void pridaNoUserCancel() {
		onUserCancel();
	}

	@Override
	public void pridaNoOneTaskInstalled(int type) {
		onTaskInstalled(type);
	}

	@Override
	public void pridaNoInstallTaskRequest(String path) {
		showInstallRequest(path);
	}
}
