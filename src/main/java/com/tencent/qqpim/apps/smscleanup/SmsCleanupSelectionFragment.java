/*
 * Runs an SMS detection scan through the shared cleanup helper, lists the matched messages for
 * selection, and deletes the chosen ones on a pool thread before switching to the result fragment.
 * Helper callbacks may arrive off the UI thread, so list changes and view updates are mostly
 * posted through the host's runOnUi. The first 20 matches reach the backing list one at a time;
 * after that they arrive in batches of 200, and any remainder is flushed when the scan ends. The
 * matched-entry list, the pending batch and the progress map are shared between callback threads
 * and posted Runnables. startDetect uses the views built in onCreateView, so it must run after
 * them.
 */
package com.tencent.qqpim.apps.smscleanup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.DoctorState;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.qqpim.apps.smscleanup.cache.SmsCleanupHelper;
import com.tencent.qqpim.apps.smscleanup.cache.SmsEntry;
import com.tencent.qqpim.apps.smscleanup.callback.FragmentHost;
import com.tencent.qqpim.ui.adapter.SelectionListener;
import com.tencent.qqpim.apps.smscleanup.hibernate.SmsHibernateManager;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.sync.sms.SYSSmsDao;
import com.tencent.qqpim.sdk.utils.env.SystemInfo;
import com.tencent.qqpim.ui.Guide33003Activity;
import com.tencent.qqpim.apps.smscleanup.callback.KeyHandler;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.controller.RomInfoProvider;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.dialog.ProgressDialog;
import com.tencent.qqpim.ui.wapview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Fragment for choosing items for cleaning up.
 */
public class SmsCleanupSelectionFragment extends Fragment implements OnClickListener, SelectionListener, KeyHandler {

	/**
	 * Kept from onAttach; the detect callbacks return early when it is null or finishing.
	 */
	private Activity activity;
	/**
	 * Set only by newInstance; it receives the posted UI Runnables and the fragment switches.
	 */
	private FragmentHost handler;
	
	private View rootView;
	private AndroidLTopbar topBar;
	private TextView selectAllTip;
	private TextView selectTip;
	private Button deleteButton;
	
	private ListView listView;
	private SmsSelectionAdapter adapter;
	/**
	 * Backing list handed to the adapter. Posted Runnables append entries to it, it is sorted
	 * newest first when detection ends, and p() clears it.
	 */
	private final List<SmsEntry> conversations = new ArrayList<SmsEntry>();
	
	/**
	 * Recomputed in onSelectionChanged; decides whether the select-all row selects or clears, and
	 * which delete statistic is recorded.
	 */
	private boolean allSelected = false;
	/**
	 * True while the pool thread is deleting, so l() can rebuild the progress dialog.
	 */
	private boolean deleting;
	
	private ProgressDialog progressDialog;
	/**
	 * Last count reported by the adapter. It is the divisor for the delete percentage and the
	 * number a deletion must reach to count as fully successful.
	 */
	private int selectedCount;
	/**
	 * Last value posted by the delete loop, kept so a rebuilt dialog can resume there.
	 */
	private int deletedProgress;
	/**
	 * Raised once per onSmsDeleted call; back navigation reports a result only when it is above
	 * zero.
	 */
	private int cleanedCount;
	/**
	 * Polls made by WaitRunnable; each startDetect resets it to zero.
	 */
	private int waitCount = 0;
	
	/**
	 * Until pending results are flushed, this flag blocks back navigation and keeps the delete
	 * button and the selection tip inactive.
	 */
	private boolean detectFinished = false;
	
	private View detectLayout;
	private TextView detectCount;
	private ProgressBar detectProgress;
	private WaitRunnable waitRunnable;
	private View terminateButton;
	private ScrollRunnable scrollRunnable;
	
	/**
	 * Cached outcome of the delete probe in checkPermissionState; it stays UNCHECKED until the
	 * first probe runs.
	 */
	private CheckState checkState = CheckState.UNCHECKED;
	enum CheckState {
		UNCHECKED,
		CHECKED_OK,
		CHECKED_FAILED
	}

	/**
	 * Maps each total reported by onProgress to its latest processed count, so a repeated total
	 * overwrites its earlier entry. It is locked on itself because callbacks write it and UI
	 * Runnables read it.
	 */
	private final SparseIntArray countsByKey = new SparseIntArray();
	/**
	 * Number shown in the detection counter. Scroll ticks raise it, and ProgressRunnable only ever
	 * raises it.
	 */
	private int scannedCount = 0;
	
	private View emptyView;
	/**
	 * Screen density read in onCreateView, used to turn the 10 dp scroll step into pixels.
	 */
	private float density = 1.0f;
	
	/**
	 * Receives scan events from the cleanup helper; each handler returns early once the activity
	 * is gone or finishing.
	 */
	private SmsCleanupHelper.CleanupListener detectCallback = new SmsCleanupHelper.CleanupListener() {
		
		@Override
		public void onStart() {
			if (activity == null || activity.isFinishing()) return;
			Logger.i("SmsCleanupSelectionFragment", "onDetectStart()");
		}
		
		@Override
		public void onSmsMatched(final SmsEntry entry) {
			if (activity == null || activity.isFinishing()) return;
			// While the adapter holds fewer than 20 rows, each match is posted on its own.
			if (adapter.getCount() < 20) {
				if (handler != null) {
					handler.runOnUi(new Runnable() {
						@Override
						public void run() {
							conversations.add(entry);
						}
					});
				}
			} else {
				// batch further matches so the list is not updated for every single entry
				pendingItems.add(entry);
				if (pendingItems.size() >= 200) {
					// The full batch goes to the posted Runnable, which clears it after copying. A
					// fresh list replaces it here, so later matches never land in the list the UI
					// thread is reading.
					final List<SmsEntry> list = pendingItems;
					if (handler != null) {
						handler.runOnUi(new Runnable() {
							@Override
							public void run() {
								conversations.addAll(list);
								list.clear();
							}
						});
					}
					pendingItems = new LinkedList<SmsEntry>();
				}
			}
		}
		
		@Override
		public void onProgress(int processed, int total) {
			if (activity == null || activity.isFinishing()) return;
			// Logs only every 100th step; the progress UI is updated on every call.
			if (processed % 100 == 0) {
				Logger.i("SmsCleanupSelectionFragment", "onProcessed():" + processed + "/" + total);
			}
			
			onDetectProgress(processed, total);
		}
		
		@Override
		public void onFinish() {
			if (activity == null || activity.isFinishing()) return;
			Logger.i("SmsCleanupSelectionFragment", "onDetectFinish()");
			// The flush, the UI wrap-up and the report are posted in this order. The report reads
			// the adapter count, which includes the last partial batch only once the flush has
			// run.
			onDetectFinished();
			updateDetectFinishedUi();
			if (handler != null) {
				handler.runOnUi(new Runnable() {
					@Override
					public void run() {
						reportDetectCounts();
					}
				});
			}
		}
		
	};
	private ProgressRunnable progressRunnable;
	
	private List<SmsEntry> pendingItems = new LinkedList<SmsEntry>();
	
	/**
	 * The only place the host is set; a null host throws IllegalArgumentException.
	 */
	public static SmsCleanupSelectionFragment newInstance(FragmentHost handler) {
		if (handler == null) throw new IllegalArgumentException("argument handler MUST NOT be null.");
		
		SmsCleanupSelectionFragment fragment = new SmsCleanupSelectionFragment();
		fragment.setHandler(handler);
		
		return fragment;
	}
	
	private void setHandler(FragmentHost handler) {
		this.handler = handler;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_smscleanup_selection, container, false);
		
		topBar = (AndroidLTopbar)rootView.findViewById(R.id.sms_cleanup_top_bar);
		
		listView = (ListView)rootView.findViewById(R.id.listview_sms_conversation_select);
		listView.setFooterDividersEnabled(false);
		
		// The adapter shares the conversations list and reports selection changes and deletions
		// back through SelectionListener.
		adapter = new SmsSelectionAdapter(activity, conversations, this);
		listView.setAdapter(adapter);
		
		selectAllTip = (TextView)rootView.findViewById(R.id.textview_sms_all_select_tip);
		selectTip = (TextView)rootView.findViewById(R.id.textview_sms_select_tip);
		
		View layoutSelectAll = rootView.findViewById(R.id.linearlayout_select_all_sms);
		layoutSelectAll.setOnClickListener(this);
		
		deleteButton = (Button)rootView.findViewById(R.id.btn_sms_delete);
		deleteButton.setOnClickListener(this);
		
		topBar.setTitleText(a(R.string.cleanup_sms_select_title));
		topBar.setBackgroundTransparent(false);
		topBar.setTitleVisible(true);
		topBar.setLeftImageViewVisible(true);
		topBar.setLeftImageView(true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Top-bar back is ignored while detecting. Afterwards both result flags are true
				// only if onSmsDeleted ran at least once.
				if (!detectFinished) return;

				Bundle args = new Bundle();
				args.putBoolean("cleanupresult", cleanedCount > 0);
				args.putBoolean("cleanupoperated", cleanedCount > 0);
				if (handler != null) {
					handler.switchFragment(null, args, false);
				}
			}
		}, R.drawable.topbar_back_def);
		
		detectLayout = rootView.findViewById(R.id.detect_layout);
		detectLayout.setOnClickListener(this);
		detectCount = (TextView)rootView.findViewById(R.id.detect_count);
		detectProgress = (ProgressBar)rootView.findViewById(R.id.detect_progress_bar);
		terminateButton = rootView.findViewById(R.id.terminate_detect);
		terminateButton.setOnClickListener(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		
		return rootView;
	}
	
	@Override
	public void e(Bundle savedInstanceState) {
		super.e(savedInstanceState);
		
		// Scanning starts as soon as this override runs; startDetect needs the views built in
		// onCreateView.
		startDetect();
		
		PerfStatsDelegate.recordCount(30564);
	}
	
	/**
	 * Resets the detection UI, then either starts the helper at once or, when the helper is busy,
	 * polls it through WaitRunnable every 500 ms.
	 */
	private void startDetect() {
		prepareDetectUi();
		
		detectFinished = false;
		// Confirming in the adapter stays off until onDetectFinished turns it back on.
		adapter.setConfirmEnabled(false);
		if (SmsCleanupHelper.getInstance().isIdle()) {
			SmsCleanupHelper.getInstance().startCleanup(activity.getApplicationContext(), detectCallback);
		} else {
			Logger.i("SmsCleanupSelectionFragment", "waiting!!!");
			if (waitRunnable == null) {
				waitRunnable = new WaitRunnable();
			}
			// Each start gets a fresh budget of 20 polls.
			waitCount = 0;
			if (listView != null) {
				listView.postDelayed(waitRunnable, 500L);
			}
		}
	}
	
	/**
	 * Posts the end-of-scan work: flush pending matches, sort the list or show the empty view,
	 * then mark detection finished and re-enable confirming.
	 */
	private void onDetectFinished() {
		if (handler == null) {
			return;
		}
		
		handler.runOnUi(new Runnable() {
			@Override
			public void run() {
				if (pendingItems.size() > 0) {
					conversations.addAll(pendingItems);
					pendingItems.clear();
				}
				
				int count = conversations.size();
				if (count <= 0) {
					showEmptyView();
					
					// The terminate button is still enabled only when the scan ended on its own,
					// since a terminate tap disables it before calling onFinish. Only then is an
					// empty result checked against the delete probe; a failed probe shows the
					// permission dialog instead of the toast.
					if (terminateButton != null && terminateButton.isEnabled()) {
						if (checkPermissionState()) {
							showPermissionDialog();
						} else {
							if (activity != null && !activity.isFinishing()) {
								Toast.makeText(activity, R.string.cleanup_detect_none, Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						if (activity != null && !activity.isFinishing()) {
							Toast.makeText(activity, R.string.cleanup_detect_none, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Newest first, via dateComparator.
					Collections.sort(conversations, dateComparator);
					hideEmptyView();
					if (activity != null && !activity.isFinishing()) {
						Toast.makeText(activity, activity.getString(R.string.cleanup_detect_count, count), Toast.LENGTH_SHORT).show();
					}
				}

				detectFinished = true;
				if (adapter != null) {
					adapter.setConfirmEnabled(true);
				}
			}
		});
	}
	
	/**
	 * Does nothing until detection has finished; then it shows the selected count against the
	 * adapter total, for example 3 of 40.
	 */
	private void updateSelectedTip(int selected) {
		if (selectTip == null || !detectFinished) return;
		
		int total = adapter.getCount();
		selectTip.setText(activity.getString(R.string.cleanup_sms_select_tips, selected, total));
	}
	
	/**
	 * Returns true if deleting SMS is known to fail on this device.
	 */
	private boolean checkPermissionState() {
		// addAndDel runs at most once per fragment; later calls reuse the cached outcome, and true
		// means deleting is known to fail.
		if (checkState == CheckState.UNCHECKED) {
			if (SYSSmsDao.getIDao(activity.getApplicationContext()).addAndDel()) {
				checkState = CheckState.CHECKED_OK;
			} else {
				checkState = CheckState.CHECKED_FAILED;
			}
		}
		return checkState == CheckState.CHECKED_FAILED;
	}
	
	private void showPermissionDialog() {
		if (activity == null || activity.isFinishing()) return;

		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
		builder.setTitle(R.string.str_warmtip_title)
		.setMessage(a(R.string.sms_permission_tips))
		.setPositiveButton(a(R.string.sms_permission_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openSmsPermissionPage();
				dialog.dismiss();
			}
		})
		.setNegativeButton(a(R.string.sms_permission_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// The dialog is shown only when h() returns true.
		Dialog dialog = builder.create(2);
		if (h()) {
			dialog.show();
		}
	}

	/**
	 * Opens Guide33003Activity when the ROM info says a guide is available. Otherwise it opens a
	 * web page whose query carries the language code, device model and manufacturer.
	 */
	private void openSmsPermissionPage() {
		RomInfoProvider infoProvider = new RomInfoProvider();
		if (infoProvider.getRomInfo().isGuideAvailable()) {
			Intent infoIntent = new Intent();
			infoIntent.setClass(activity, Guide33003Activity.class);
			activity.startActivity(infoIntent);
		} else {
			Bundle argument = new Bundle();
			argument.putString("title", activity.getString(R.string.synccontact_error_tips));
			argument.putBoolean("IS_NEED_JS", true);
			argument.putBoolean("jsenabled", true);
			argument.putString("url", "http://forward.example:8080/forward.jsp?bid=1102&hl=" + (int) SystemInfo.getLanguageCode() + "&Model=" + PlatformInfo.getModel() + "&Manufaturer=" + PlatformInfo.getManufacturer());
			argument.putBoolean("show_more", false);
			BelnoNorWebViewActivity.start(activity, argument);
		}
	}
	
	/**
	 * Looks the empty view up on first use and sets this fragment as its click listener. onClick
	 * has no case for it, so taps do nothing further.
	 */
	private void showEmptyView() {
		if (emptyView == null) {
			emptyView = rootView.findViewById(R.id.empty_view);
			emptyView.setOnClickListener(this);
		}
		emptyView.setVisibility(View.VISIBLE);
	}
	
	private void hideEmptyView() {
		if (emptyView == null) {
			emptyView = rootView.findViewById(R.id.empty_view);
			emptyView.setOnClickListener(this);
		}
		emptyView.setVisibility(View.GONE);
	}
	
	@Override
	public void onSelectionChanged(int selected) {
		selectedCount = selected;
		allSelected = (adapter.getCount() == selectedCount);
		
		// During detection the delete button stays disabled whatever the selection.
		if (detectFinished) {
			deleteButton.setEnabled(selectedCount > 0);
		}
		
		if (allSelected) {
			selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
		} else {
			selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
		}
		
		updateSelectedTip(selected);
	}
	
	@Override
	public void onSmsDeleted(final String smsId) {
		SmsCleanupCache.appendId(smsId);
		
		List<String> ids = new ArrayList<String>();
		ids.add(smsId);
		SmsHibernateManager.getInstance().removeByIds(activity, ids);
		
		if (adapter.getCount() == 0) {
			PreferenceStore.getInstance().putBoolean("S_C_I_C", false);
			showEmptyView();
		}
		
		cleanedCount++;
	}
	
	private void toggleSelectAll() {
		// Selects all or clears all, depending on allSelected from the last selection change.
		adapter.selectAll(!allSelected);
		
		Logger.i("SmsCleanupSelectionFragment", "" + adapter.getCount());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_select_all_sms:
			toggleSelectAll();
			break;
		case R.id.btn_sms_delete:
			if (deleteButton.isEnabled()) {
				deleteSelected();
				
				PerfStatsDelegate.recordCount(30565);
				// Which counter is recorded depends on allSelected at the moment of the tap.
				if (allSelected) {
					PerfStatsDelegate.recordCount(30566);
				} else {
					PerfStatsDelegate.recordCount(30567);
				}
			}
			break;
		case R.id.terminate_detect:
			// The pending wait poll is cancelled first, so a busy-helper retry cannot start a new
			// scan afterwards.
			if (waitRunnable != null) {
				waitRunnable.stop();
				listView.removeCallbacks(waitRunnable);
				waitRunnable = null;
			}
			
			// Disabling the button makes later taps no-ops and tells onDetectFinished and
			// WaitRunnable that the scan was stopped. onFinish is called directly so the UI
			// completes with the matches found so far.
			if (terminateButton.isEnabled()) {
				terminateButton.setEnabled(false);
				SmsCleanupHelper.getInstance().cancel();
				if (detectCallback != null) {
					detectCallback.onFinish();
				}
			
				PerfStatsDelegate.recordCount(30662);
			}
			break;
		}
		
	}
	
	/**
	 * Shows the permission dialog when the delete probe failed. Otherwise it marks the app
	 * running, shows the progress dialog and deletes the selected entries on a pool thread.
	 */
	private void deleteSelected() {
		if (checkPermissionState()) {
			showPermissionDialog();
		} else {
			RunningStateChecker.setRunning(true);
			showDeleteProgress();
			deleting = true;
			
			ThreadPoolManager.getInstance().setDaemon(false);
			ThreadPoolManager.getInstance().setHighPriority(false);
			ThreadPoolManager.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					PerfTracker.begin("app_sms_cleanup");
					
					List<SmsEntry> list = adapter.getSelectedItems();
					List<String> detected = new ArrayList<String>();
					
					int success = 0;
					int progress = 0;
					IDao.ENUM_IDaoReturnValue result;
					// Only ACTION_SUCCEED counts as a success. ENTITY_NOT_FOUND ids are also
					// collected so their cache entries go, and an exception skips the id but still
					// advances progress. Example: 5 selected, 3 deleted, 1 not found and 1
					// throwing gives success 3, four ids removed from the cache, and progress
					// ending at 5.
					for (SmsEntry entry : list) {
						try {
							result = SmsCleanupHelper.getInstance().deleteSms(activity.getApplicationContext(), entry.getSmsId());
							if (result == IDao.ENUM_IDaoReturnValue.ACTION_SUCCEED) {
								++success;
								detected.add(entry.getSmsId());
							} else if (result == IDao.ENUM_IDaoReturnValue.ENTITY_NOT_FOUND) {
								detected.add(entry.getSmsId());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						++progress;
						updateDeleteProgress(progress);
					}
					
					list.clear();
					
					// Cached ids are removed in one call after the loop, and only for messages no
					// longer in the store.
					SmsCleanupHelper.getInstance().deleteCachedIds(activity.getApplicationContext(), detected);
					detected.clear();
					
					dismissDeleteProgress();
					// The result is handled after the dialog dismissal is posted; deleting and the
					// running state are cleared only after that.
					onDeleteResult(success);
					
					deleting = false;
					RunningStateChecker.setRunning(false);
					
					PerfTracker.report("app_sms_cleanup", 30587, true, "BelnoNor_Sms_Clean_Performance");
				}
			});
		}
	}
	
	/**
	 * Any dialog still showing is dismissed first, so only one progress dialog is tracked at a
	 * time.
	 */
	private void showDeleteProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (activity == null || activity.isFinishing()) return;
		
		ProgressDialog dialog = (ProgressDialog)new DialogManager.DialogBuilder(activity, activity.getClass()).create(4);
		dialog.setDialogTitle(activity.getResources().getString(R.string.cleanup_delete_title));
		dialog.setDialogMessage(activity.getResources().getString(R.string.cleanup_waiting_title));
		dialog.setupProgress();
		dialog.setCancelable(false);
		dialog.setShowCancel(false);
		dialog.setProgress(0);
		
		progressDialog = dialog;
		
		if (h()) {
			progressDialog.show();
		}
	}
	
	/**
	 * Posts the value. The percent is deletedProgress * 100 / selectedCount, so 3 of 8 gives 37,
	 * and nothing is set while selectedCount is zero.
	 */
	private void updateDeleteProgress(final int count) {
		if (handler != null) {
			handler.runOnUi(new Runnable() {
				@Override
				public void run() {
					deletedProgress = count;
					if (progressDialog != null && progressDialog.isShowing()) {
						if (selectedCount > 0) {
							int completed = deletedProgress * 100 / selectedCount;
							progressDialog.setProgress(completed);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Sets 100 before dismissing; n() also calls it to drop the dialog.
	 */
	private void dismissDeleteProgress() {
		if (handler != null) {
			handler.runOnUi(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.setProgress(100);
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			});
		}
	}
	
	/**
	 * Records the processed count for this total, then posts ProgressRunnable only when no earlier
	 * post is still waiting. Skipped calls lose nothing, because the next run sums countsByKey
	 * again.
	 */
	private void onDetectProgress(int processed, int total) {
		synchronized (countsByKey) {
			countsByKey.put(total, processed);
		}
		synchronized (this) {
			if (progressRunnable == null) {
				progressRunnable = new ProgressRunnable();
				if (handler != null) {
					handler.runOnUi(progressRunnable);
				}
			} else if (progressRunnable.consumeUpdate() && handler != null) {
				// only repost once the previous update has run
				handler.runOnUi(progressRunnable);
			}
		}
	}
	
	private class ProgressRunnable implements Runnable {
		
		private boolean updatePending = false;
		
		/**
		 * Returns true and clears the flag only when a run has completed since the last repost;
		 * otherwise it returns false.
		 */
		public synchronized boolean consumeUpdate() {
			if (updatePending) {
				updatePending = false;
				return !updatePending;
			}
			return updatePending;
		}
		
		@Override
		public synchronized void run() {
			// Example: entries {300: 120, 50: 50} give count 170 and total 350, so the bar shows
			// 48. The counter only moves up, because scroll ticks may already have pushed
			// scannedCount past the real count.
			int count = sumCounts();
			
			if (count > scannedCount) {
				scannedCount = count;
				detectCount.setText(String.valueOf(count));
			}
			
			int total = sumKeys();
			if (total > 0) {
				int progress = count * 100 / total;
				detectProgress.setProgress(progress);
			}
			
			updatePending = true;
		}
	}

	/**
	 * Animates the list while scanning. Every 40 ms it scrolls 10 dp once there are at least 20
	 * rows and bumps the shown counter by one. After stop() it neither scrolls nor reposts.
	 */
	private class ScrollRunnable implements Runnable {
		
		private boolean scrolling;
		
		public ScrollRunnable() {
			scrolling = true;
		}
		
		public synchronized void stop() {
			scrolling = false;
		}
		
		@Override
		public synchronized void run() {
			if (scrolling && listView != null && adapter.getCount() >= 20) {
				listView.smoothScrollBy((int)(10 * density), 40);
			}
			
			if (scrolling) {
				listView.postDelayed(this, 40L);
				++scannedCount;
				detectCount.setText(String.valueOf(scannedCount));
			}
		}
	}
	
	/**
	 * Processed messages summed across all reported totals; the numerator of the progress bar.
	 */
	private int sumCounts() {
		int count = 0;
		synchronized (countsByKey) {
			int size = countsByKey.size();
			for (int i = 0; i < size; i++) {
				count += countsByKey.valueAt(i);
			}
		}
		return count;
	}
	
	/**
	 * Sum of the distinct totals. It is the progress denominator and the final scanned count shown
	 * and reported.
	 */
	private int sumKeys() {
		int key = 0;
		synchronized (countsByKey) {
			int size = countsByKey.size();
			for (int i = 0; i < size; i++) {
				key += countsByKey.keyAt(i);
			}
		}
		return key;
	}
	
	/**
	 * Runs before each scan and touches the views directly, so onCreateView must already have run.
	 */
	private void prepareDetectUi() {
		startScrollAnimation();
		deleteButton.setEnabled(false);
		terminateButton.setEnabled(true);
		detectLayout.setVisibility(View.VISIBLE);
		detectProgress.setProgress(0);
		detectCount.setText(String.valueOf(0));
		scannedCount = 0;
	}
	
	private void startScrollAnimation() {
		if (scrollRunnable == null) {
			scrollRunnable = new ScrollRunnable();
		}
		listView.postDelayed(scrollRunnable, 40L);
	}

	/**
	 * A tick already queued sees the stopped flag and ends. The jump back to the first row is
	 * posted 80 ms later.
	 */
	private void stopScrollAnimation() {
		if (listView == null || scrollRunnable == null) return;
		
		scrollRunnable.stop();
		
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(0);
			}
		}, 80L);
	}

	
	/**
	 * Replaces the animated counter with the summed totals, fills the bar and hides the detection
	 * panel.
	 */
	private void updateDetectFinishedUi() {
		if (handler == null) return;
		handler.runOnUi(new Runnable() {
			@Override
			public void run() {
				stopScrollAnimation();
				
				detectCount.setText(String.valueOf(sumKeys()));
				detectProgress.setProgress(100);
				detectLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * result is true only when successes reach selectedCount, so 5 selected and 4 deleted gives
	 * false. The S_C_I_C flag and task state are reset when successes reach the adapter's current
	 * count or the adapter is empty.
	 */
	private void onDeleteResult(int success) {
		final boolean result = success >= selectedCount;
		
		CleanupResultFragment target = CleanupResultFragment.newInstance(handler);
		Bundle arguments = new Bundle();
		
		arguments.putBoolean("cleanupresult", result);
		arguments.putBoolean("cleanupoperated", result);
		if (handler != null) {
			handler.switchFragment(target, arguments, false);
		}
		
		if (success >= adapter.getCount() || adapter.getCount() == 0) {
			PreferenceStore.getInstance().putBoolean("S_C_I_C", false);
			DoctorState.updateTaskState(0, 6);
		}
	}

	
	/**
	 * Orders entries by send date, newest first, by comparing rhs against lhs.
	 */
	private final Comparator<SmsEntry> dateComparator = new Comparator<SmsEntry>() {
		@Override
		public int compare(SmsEntry lhs, SmsEntry rhs) {
			return compareByDateDesc(lhs, rhs);
		}

		public int compareByDateDesc(SmsEntry lhs, SmsEntry rhs) {
			return rhs.getSendDate().compareTo(lhs.getSendDate());
		}
	};
	
	@Override
	public void l() {
		super.l();
		
		if (deleting) {
			showDeleteProgress();
			updateDeleteProgress(deletedProgress);
		}
	}
	
	@Override
	public void n() {
		super.n();
		
		dismissDeleteProgress();
	}
	
	
	/**
	 * Polls the busy helper every 500 ms. waitCount is raised before the check, so polls 1 to 20
	 * repost while busy and the 21st starts the scan anyway. The scan starts only if terminate is
	 * still enabled.
	 */
	private class WaitRunnable implements Runnable {
		private boolean active;
		
		public WaitRunnable() {
			active = true;
		}
		
		public synchronized void stop() {
			active = false;
		}
		
		@Override
		public synchronized void run() {
			if (!active) return;
			
			++waitCount;
			if (!SmsCleanupHelper.getInstance().isIdle() && waitCount <= 20) {
				Logger.i("SmsCleanupSelectionFragment", "waiting!!!" + waitCount);
				listView.postDelayed(this, 500L);
			} else {
				if (terminateButton != null && terminateButton.isEnabled()) {
					SmsCleanupHelper.getInstance().startCleanup(activity.getApplicationContext(), detectCallback);
				}
			}
		}
	}

	
	/**
	 * Sends two events: the matched count from the adapter and the scanned total from sumKeys.
	 */
	private void reportDetectCounts() {
		Map<String, String> params;
		
		int total = adapter.getCount();
		params = new HashMap<String, String>();
		params.put("rubbish_sms_count", String.valueOf(total));
		com.tencent.beacon.f.a_2.a("BelnoNor_Sms_Clean_Rubbish_Sms_Count", true, -1L, -1L, params, false);
		
		total = sumKeys();
		params = new HashMap<String, String>();
		params.put("scan_sms_count", String.valueOf(total));
		com.tencent.beacon.f.a_2.a("BelnoNor_Sms_Clean_Scan_Sms_Count", true, -1L, -1L, params, false);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. Before detection finishes it does nothing; afterwards it leaves
		// with the same flags as the top-bar back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (detectFinished) {
				Bundle args = new Bundle();
				args.putBoolean("cleanupresult", cleanedCount > 0);
				args.putBoolean("cleanupoperated", cleanedCount > 0);
				handler.switchFragment(null, args, false);
			}
			
			return true;
		}
		return false;
	}
	
	
	@Override
	public void p() {
		super.p();
		conversations.clear();
		if (waitRunnable != null) {
			waitRunnable.stop();
			listView.removeCallbacks(waitRunnable);
			waitRunnable = null;
		}
		SmsCleanupHelper.getInstance().cancel();
	}
}
