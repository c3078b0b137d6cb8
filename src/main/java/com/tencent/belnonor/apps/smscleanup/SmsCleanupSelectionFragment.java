/*
 * Runs a scan for messages to clean up, fills a selectable list with the records the scan reports,
 * and deletes the rows the user picks. startDetection either starts the shared scan helper or,
 * while an earlier scan is unfinished, polls until it can start. The scan listener streams records
 * into selectedItems and feeds counts into resultMap, which ProgressUpdater renders on the UI
 * thread. finishDetection then flushes buffered records, sorts them newest first and enables
 * checking, after which adapter callbacks drive the tip and delete button. Deletion runs on
 * BackgroundExecutor, and every UI change is posted back through pageHost.runAtUiThread.
 */
package com.tencent.belnonor.apps.smscleanup;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.beacon.event.UserAction;
import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.ui.SmsPermissionHelper;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogParams;
import com.tencent.belnonor.ui.dialog.ProgressDisplayDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.AppContext;
import executor.BackgroundExecutor;
import doctor.stats.RunningState;
import ui.adapter.SelectionCallback;
import prefs.SharedPrefsSettings;
import sms.cleanup2.SmsCleanupCache;
import sms.cleanup.SmsCleanupHelper;
import sms.cleanup.SmsRecord;
import app.report2.SoftUseUploadController;
import ui.callback.FragmentCallback;
import ui.callback.KeyEventListener;
import app.util4.CollectionUtils;
import app.util4.MainThread2;

/**
 * Acts as the click listener for its own views, the key-event listener for the host and the
 * selection callback the adapter reports to.
 */
public class SmsCleanupSelectionFragment extends Fragment implements View.OnClickListener, KeyEventListener, SelectionCallback {

    private static final String TAG = "SmsCleanupSelectionFragment";

    private Activity activity;
    private FragmentCallback pageHost;

    private View rootView;
    private View emptyView;
    private ListView listView;
    private TextView allSelectTip;
    private TextView selectTip;
    private Button deleteButton;

    private AndroidLTopbar topBar;
    private SmsSelectionAdapter adapter;
    /**
     * Passed to the adapter at creation; detection appends records here on the UI thread,
     * finishDetection sorts it, and onDeleteFinished removes deleted records.
     */
    private final List<SmsRecord> selectedItems = new ArrayList<SmsRecord>();

    /**
     * Set only by onIndexSelected when the selected count equals the adapter count;
     * toggleSelectAll inverts selection based on it.
     */
    private boolean allSelected = false;

    private ProgressUpdater progressUpdater;
    private boolean pendingAction = false;

    private ProgressDisplayDialog progressDialog;
    /**
     * Last selected count reported through onIndexSelected; it is the denominator of the delete
     * progress percentage.
     */
    private int totalToDelete;
    /**
     * Records handled so far in the current delete, kept so onResume can restore the dialog at the
     * right percentage.
     */
    private int processedCount;
    /**
     * True while deleteSelectedSms's loop runs on the background thread; onResume reads it to
     * decide whether to reshow the dialog.
     */
    private boolean deleting = false;
    private boolean deleteStarted = false;
    /**
     * Incremented per onTextSelected call; any value above zero makes back navigation report
     * cleanupresult and cleanupoperated as true.
     */
    private int deletedCount;

    /**
     * Number of 500 ms polls DetectWaitTask has made while an earlier scan was still running.
     */
    private int waitCount = 0;
    /**
     * Gates back navigation, the delete button, the select tip and checking until
     * finishDetection's UI runnable has run.
     */
    private boolean detectFinished = false;

    private DetectWaitTask waitTask;
    /**
     * Maps each progress call's foundCount to its scannedCount; every access synchronizes on the
     * map because the scan callback writes it and the UI thread reads it.
     */
    private final android.util.SparseIntArray resultMap = new android.util.SparseIntArray();
    /**
     * Counter shown while scanning; both AutoScrollTask and ProgressUpdater write it.
     */
    private int detectedCount = 0;
    private View detectLayout;
    private TextView detectCountView;
    private ProgressBar detectProgressBar;
    private View terminateDetectView;
    /**
     * Screen density, used to scale the auto-scroll step; it stays 1 until onCreateView reads the
     * display metrics.
     */
    private float density = 1f;

    private AutoScrollTask scrollTask;

    /**
     * Rejects a null host because navigation and all UI-thread posting go through it.
     */
    public static SmsCleanupSelectionFragment newInstance(FragmentCallback pageHost) {
        if (pageHost == null) {
            throw new IllegalArgumentException("argument handler MUST NOT be null.");
        }
        SmsCleanupSelectionFragment f = new SmsCleanupSelectionFragment();
        f.setPageHost(pageHost);
        return f;
    }

    private void setPageHost(FragmentCallback pageHost) {
        this.pageHost = pageHost;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_smscleanup_selection, container, false);

        topBar = (AndroidLTopbar) rootView.findViewById(R.id.sms_cleanup_top_bar);

        listView = (ListView) rootView.findViewById(R.id.listview_sms_conversation_select);
        listView.setFooterDividersEnabled(false);
        // The adapter receives selectedItems and this fragment as its SelectionCallback, so its
        // selection changes arrive in onIndexSelected and onTextSelected.
        adapter = new SmsSelectionAdapter(activity, selectedItems, this);
        listView.setAdapter(adapter);

        allSelectTip = (TextView) rootView.findViewById(R.id.textview_sms_all_select_tip);
        selectTip = (TextView) rootView.findViewById(R.id.textview_sms_select_tip);
        rootView.findViewById(R.id.linearlayout_select_all_sms).setOnClickListener(this);

        deleteButton = (Button) rootView.findViewById(R.id.btn_sms_delete);
        deleteButton.setOnClickListener(this);

        topBar.setTitleText(getString(R.string.cleanup_sms_select_title));
        topBar.setStyle(4);
        // Top-bar back does nothing until detection has finished; after that it hands the host a
        // bundle saying whether anything was removed.
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detectFinished) {
                    Bundle data = new Bundle();
                    data.putBoolean("cleanupresult", deletedCount > 0);
                    data.putBoolean("cleanupoperated", deletedCount > 0);
                    if (pageHost != null) {
                        pageHost.onReplaceWith(null, data, false);
                    }
                }
            }
        });

        detectLayout = rootView.findViewById(R.id.detect_layout);
        detectLayout.setOnClickListener(this);
        detectCountView = (TextView) rootView.findViewById(R.id.detect_count);
        detectProgressBar = (ProgressBar) rootView.findViewById(R.id.detect_progress_bar);
        terminateDetectView = rootView.findViewById(R.id.terminate_detect);
        terminateDetectView.setOnClickListener(this);

        // Example: on a density of 2, AutoScrollTask moves the list by 20 px every 40 ms.
        DisplayMetrics d = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);
        density = d.density;

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Detection starts here, after onCreateView, because resetDetectUi needs the views it
        // looked up.
        startDetection();
        SoftUseUploadController.reportCount(30564, false);
    }

    /**
     * Resets the scanning UI and disables checking, then starts the shared scan at once if the
     * helper reports it finished; otherwise it schedules DetectWaitTask. waitCount is reset so
     * each restart gets the full polling budget.
     */
    private void startDetection() {
        resetDetectUi();
        detectFinished = false;
        adapter.setCheckable(false);
        if (SmsCleanupHelper.onStart().onFinish()) {
            SmsCleanupHelper.onStart().start(activity.getApplicationContext(), detectListener);
        } else {
            FileLog.logDebug(TAG, "waiting!!!");
            if (waitTask == null) {
                waitTask = new DetectWaitTask();
            }
            waitCount = 0;
            if (listView != null) {
                listView.postDelayed(waitTask, 500);
            }
        }
    }

    /**
     * Scan callbacks; each returns early once the activity is gone or finishing, and list changes
     * are posted through pageHost rather than made directly.
     */
    private SmsCleanupHelper.CleanupListener detectListener = new SmsCleanupHelper.CleanupListener() {
        @Override
        public void onStart() {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            FileLog.logDebug(TAG, "onDetectStart()");
        }

        @Override
        public void onSmsDelete(final SmsRecord record) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Until the adapter holds 20 rows each record is posted on its own; after that records
            // go to pendingItems.
            if (adapter.getCount() < 20) {
                if (pageHost != null) {
                    pageHost.runAtUiThread(new Runnable() {

                        @Override
                        public void run() {
                            selectedItems.add(record);
                        }
                    });
                }
            } else {
                // Once the list is filled, further items are buffered and handed over in batches of 200.
                pendingItems.add(record);
                // Example: the 200th buffered record hands the whole buffer to the UI thread as
                // one batch.
                if (pendingItems.size() >= 200) {
                    final List<SmsRecord> batch = pendingItems;
                    if (pageHost != null) {
                        pageHost.runAtUiThread(new Runnable() {

                            @Override
                            public void run() {
                                selectedItems.addAll(batch);
                                batch.clear();
                            }
                        });
                    }
                    // A fresh buffer replaces the handed-off one, so this callback never adds to
                    // the list the UI runnable is copying and clearing.
                    pendingItems = new LinkedList<SmsRecord>();
                }
            }
        }

        @Override
        public void onProgress(final int current, final int deleteCount) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Logs only every 100th value of current to keep the log short.
            if (current % 100 == 0) {
                FileLog.logDebug(TAG, "onProcessed():" + current + "/" + deleteCount);
            }
            // Arguments keep their order, so onDetectProgress receives current as scannedCount and
            // deleteCount as foundCount.
            onDetectProgress(current, deleteCount);
        }

        @Override
        public void onFinish() {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            FileLog.logDebug(TAG, "onDetectFinish()");
            // finishDetection and showDetectResult only post UI work; reporting is posted after
            // them.
            finishDetection();
            showDetectResult();
            if (pageHost != null) {
                pageHost.runAtUiThread(new Runnable() {

                    @Override
                    public void run() {
                        reportDetectCounts();
                    }
                });
            }
        }

    };

    /**
     * Buffer filled by the scan callback once the adapter has 20 rows, and drained on the UI
     * thread by a batch handoff or by finishDetection.
     */
    private List<SmsRecord> pendingItems = new LinkedList<SmsRecord>();

    /**
     * Polls on the list view's handler while an earlier scan runs; cancel and run are synchronized
     * so a cancel cannot interleave with a run.
     */
    private class DetectWaitTask implements Runnable {

        private boolean active = true;

        public synchronized void cancel() {
            active = false;
        }

        @Override
        public synchronized void run() {
            if (!active) {
                return;
            }
            waitCount++;
            // Keeps polling while the helper is unfinished, up to 20 tries; the 21st run, about
            // ten seconds after the first post, starts the scan whether or not the earlier one
            // ended.
            if (!(SmsCleanupHelper.onStart().onFinish()) && waitCount <= 20) {
                FileLog.logDebug(TAG, "waiting!!!" + waitCount);
                listView.postDelayed(this, 500);
            } else {
                // A disabled terminate view means the user stopped detection, so no scan is
                // started.
                if (terminateDetectView == null || !terminateDetectView.isEnabled()) {
                    return;
                }
                SmsCleanupHelper.onStart().start(activity.getApplicationContext(),
                        detectListener);
            }
        }

    }

    /**
     * Posts the end-of-scan work to the UI thread: flush buffered records, then branch on whether
     * anything was found.
     */
    private void finishDetection() {
        if (pageHost != null) {
            pageHost.runAtUiThread(new Runnable() {

                @Override
                public void run() {
                    if (pendingItems.size() > 0) {
                        selectedItems.addAll(pendingItems);
                        pendingItems.clear();
                    }
                    int count = selectedItems.size();
                    // With nothing found and detection not stopped by the user, the permission
                    // check runs on BackgroundExecutor and shows either the permission flow or a
                    // none-found toast; a user stop shows only the toast.
                    if (count <= 0) {
                        SoftUseUploadController.reportCount(35280, false);
                        showEmptyView();
                        if (terminateDetectView != null && terminateDetectView.isEnabled()) {
                            BackgroundExecutor.getInstance().execute(new Runnable() {

                                @Override
                                public void run() {
                                    if (!SmsPermissionHelper.hasReadSmsPermission()) {
                                        if (pageHost != null) {
                                            pageHost.runAtUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    showPermissionError();
                                                }

                                            });
                                        }
                                    } else {
                                        if (pageHost != null) {
                                            pageHost.runAtUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (activity != null && !activity.isFinishing()) {
                                                        Toast.makeText(AppContext.context, R.string.cleanup_detect_none,
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        } else if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(AppContext.context, R.string.cleanup_detect_none, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        SoftUseUploadController.reportCount(35279, false);
                        // Sorting runs once, after all batches are in, using dateComparator.
                        Collections.sort(selectedItems, dateComparator);
                        hideEmptyView();
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(
                                    AppContext.context,
                                    activity.getString(R.string.cleanup_detect_count, count),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Set last so back handling and the select tip stay inactive until the list is
                    // complete.
                    detectFinished = true;
                    if (adapter != null) {
                        adapter.setCheckable(true);
                    }
                }
            });
        }
    }

    /**
     * Shows the selected count against the adapter total, only after detection and while the
     * fragment is attached. An empty adapter sets deletedCount to 100, which makes back navigation
     * report both result flags as true.
     */
    private void updateSelectTip(int selectedCount) {
        if (selectTip != null && detectFinished && adapter != null && activity != null && !activity.isFinishing() && isAdded()) {
            int totalCount = adapter.getCount();
            if (totalCount <= 0) {
                deletedCount = 100;
            }
            selectTip.setText(activity.getString(R.string.cleanup_sms_select_tips, selectedCount, totalCount));
        }
    }

    /**
     * Passes empty callbacks, so nothing follows here once the permission flow returns; 4 and 8
     * are forwarded as given.
     */
    private void showPermissionError() {
        PermissionEntrance.handle33003Error(activity, new CheckSolutionCallback() {
            @Override
            public void onAccessibilityCallback() {

            }

            @Override
            public void onGuideCallback() {

            }
        }, 4, 8);
    }

    /**
     * The empty view is looked up on first use and gets this fragment as its click listener;
     * hideEmptyView does the same lookup.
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

    /**
     * Called by the adapter with the number of selected rows. Example: 5 of 5 sets allSelected and
     * the selected icon; 0 of 5, once detection is done, disables the delete button.
     */
    @Override
    public void onIndexSelected(int index) {
        totalToDelete = index;
        allSelected = (adapter.getCount() == totalToDelete);
        if (detectFinished) {
            deleteButton.setEnabled(totalToDelete > 0);
        }

        if (allSelected) {
            allSelectTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
        } else {
            allSelectTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
        }

        updateSelectTip(index);
    }

    /**
     * Called by the adapter with a message id: the id is appended to CleanupIdCache and removed
     * from SmsCleanupCache. When the adapter reaches zero rows, S_C_I_C is set false and the empty
     * view appears.
     */
    @Override
    public void onTextSelected(String messageId) {
        CleanupIdCache.appendId(messageId);
        List<String> d = new ArrayList<String>();
        d.add(messageId);
        SmsCleanupCache.getInstance().removeIds(activity, d);
        if (adapter.getCount() == 0) {
            SharedPrefsSettings.getInstance().putBoolean("S_C_I_C", false);
            showEmptyView();
        }
        deletedCount++;
    }

    /**
     * allSelected is not changed here; it is updated only through onIndexSelected.
     */
    private void toggleSelectAll() {
        adapter.setSelectAll(!allSelected);

        FileLog.logDebug(TAG, "" + adapter.getCount());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.linearlayout_select_all_sms) {
            toggleSelectAll();
        } else if (id == R.id.btn_sms_delete) {
            ((SmsCleanupFragmentActivity) activity).requestPermissionAndDelete();
        } else if (id == R.id.terminate_detect) {
            // The wait task is cancelled and unposted first, so a delayed poll cannot start the
            // scan after termination.
            if (waitTask != null) {
                waitTask.cancel();
                listView.removeCallbacks(waitTask);
                waitTask = null;
            }
            // Disabling the view makes this branch run once and signals a user stop to
            // DetectWaitTask and finishDetection; onFinish is invoked directly so the list is
            // finalised without waiting for the helper.
            if (terminateDetectView.isEnabled()) {
                terminateDetectView.setEnabled(false);
                SmsCleanupHelper.onStart().cancel2();
                if (detectListener != null) {
                    detectListener.onFinish();
                }
                SoftUseUploadController.reportCount(30662, false);
            }
        }
    }

    /**
     * Marks a delete as requested even when the button is disabled, which hasStartedDelete
     * exposes. Deletion and its reports run only when the button is enabled, which needs detection
     * finished and at least one selected row.
     */
    public void startDelete() {
        deleteStarted = true;
        if (deleteButton.isEnabled()) {
            deleteSelectedSms();
            SoftUseUploadController.reportCount(30565, false);
            if (allSelected) {
                SoftUseUploadController.reportCount(30566, false);
            } else {
                SoftUseUploadController.reportCount(30567, false);
            }
        }
    }

    private void deleteSelectedSms() {
        // Permission check, deletion loop and cache update all run off the UI thread; only dialog
        // and list changes are posted back.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!SmsPermissionHelper.hasReadSmsPermission()) {
                    if (pageHost != null) {
                        pageHost.runAtUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPermissionError();
                            }
                        });
                    }
                    return;
                }

                if (pageHost == null) {
                    return;
                }
                // The dialog is posted before the loop so progress updates have a dialog to move.
                pageHost.runAtUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDeleteProgress();
                    }
                });
                RunningState.setRunning(true);
                deleting = true;
                // Snapshot of the adapter's selection; it is cleared after the loop.
                List<SmsRecord> toDelete = adapter.getSelectedItems();
                List<String> deletedId = new ArrayList<String>();
                int index = 0;
                int deleted = 0;
                for (SmsRecord record : toDelete) {
                    try {
                        // A flag of 1 counts as deleted; 0 still queues the id for cache removal
                        // without counting it; any other flag or an exception leaves the record
                        // untouched.
                        int flag = SmsCleanupHelper.onStart().deleteSms(activity.getApplicationContext(),
                                record.getSmsId());
                        switch (flag) {
                            case 1:
                                deleted++;
                                deletedId.add(record.getSmsId());
                                break;
                            case 0:
                                deletedId.add(record.getSmsId());
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Progress advances for every record, failed ones included, so the bar reaches
                    // the end.
                    index++;
                    updateDeleteProgress(index);
                }

                toDelete.clear();
                SmsCleanupHelper.onStart().deleteCachedIds(activity.getApplicationContext(), deletedId);
                // The dialog is dismissed before onDeleteFinished prunes the list; deleting stays
                // true until both calls return, so an onResume in between reshows the dialog.
                dismissDeleteProgress();
                onDeleteFinished(deletedId, deleted);
                deleting = false;
                RunningState.setRunning(false);
            }
        });
    }

    /**
     * Dismisses any showing dialog first so two never stack; the new dialog is shown only while
     * the fragment is visible.
     */
    private void showDeleteProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (activity != null && !activity.isFinishing()) {
            progressDialog = new ProgressDisplayDialog(activity, new DialogParams());
            progressDialog.setTitle(activity.getResources().getString(R.string.cleanup_delete_title));
            progressDialog.setSubTipText(activity.getResources().getString(R.string.cleanup_waiting_title));
            progressDialog.hideBtns();
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            if (isVisible()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Percentage by integer division over totalToDelete. Example: 10 of 40 processed gives 25;
     * nothing is set when totalToDelete is 0 or no dialog shows.
     */
    private void updateDeleteProgress(final int processed) {
        if (pageHost != null) {
            pageHost.runAtUiThread(new Runnable() {

                @Override
                public void run() {
                    processedCount = processed;
                    if (progressDialog != null && progressDialog.isShowing() && totalToDelete > 0) {
                        int progress = processedCount * 100 / totalToDelete;
                        progressDialog.setProgress(progress);
                    }
                }
            });
        }

    }

    /**
     * Sets 100 before dismissing; does nothing when no dialog is showing.
     */
    private void dismissDeleteProgress() {
        if (pageHost != null) {
            pageHost.runAtUiThread(new Runnable() {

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
     * Runs on the UI thread; ready marks that the previous run completed, so onDetectProgress
     * keeps at most one update queued.
     */
    private class ProgressUpdater implements Runnable {

        private boolean ready = false;

        // Returns true once per completed run, so only one update is queued at a time.
        public synchronized boolean consumeUpdateFlag() {
            if (ready) {
                ready = false;
                // ready was just cleared, so this returns true.
                return !ready;
            }
            return ready;
        }

        @Override
        public synchronized void run() {
            // getFoundCount sums resultMap's values and getScannedCount sums its keys; the shown
            // number only ever increases.
            int foundCount = getFoundCount();
            if (foundCount > detectedCount) {
                detectedCount = foundCount;
                detectCountView.setText(String.valueOf(foundCount));
            }
            int scannedCount = getScannedCount();
            if (scannedCount > 0) {
                // Example: a value sum of 50 over a key sum of 200 sets the bar to 25.
                int progress = foundCount * 100 / scannedCount;
                detectProgressBar.setProgress(progress);
            }
            ready = true;
        }

    }

    /**
     * Ticks every 40 ms on the list view's handler until stop is called; it scrolls only once 20
     * rows exist and bumps detectedCount on every tick.
     */
    private class AutoScrollTask implements Runnable {

        private boolean running = true;

        public synchronized void stop() {
            running = false;
        }

        @Override
        public synchronized void run() {
            if (running && listView != null && adapter.getCount() >= 20) {
                listView.smoothScrollBy((int) (density * 10), 40);
            }
            if (running) {
                listView.postDelayed(this, 40);
                detectedCount++;
                detectCountView.setText(String.valueOf(detectedCount));
            }
        }

    }

    /**
     * A repeated foundCount overwrites its earlier entry, so each key keeps its latest
     * scannedCount. The first call creates and posts the updater; later calls repost it only after
     * its previous run finished, dropping the calls in between.
     */
    private void onDetectProgress(int scannedCount, int foundCount) {
        synchronized (resultMap) {
            resultMap.put(foundCount, scannedCount);
        }
        if (progressUpdater == null) {
            progressUpdater = new ProgressUpdater();
            if (pageHost != null) {
                pageHost.runAtUiThread(progressUpdater);
            }
        } else if (progressUpdater.consumeUpdateFlag()) {
            if (pageHost != null) {
                pageHost.runAtUiThread(progressUpdater);
            }
        }
    }

    /**
     * Sums every stored value under the map lock; 0 when the map is empty.
     */
    private int getFoundCount() {
        int count = 0;
        synchronized (resultMap) {
            for (int i = 0, size = resultMap.size(); i < size; ++i) {
                count += resultMap.valueAt(i);
            }
        }
        return count;
    }

    /**
     * Sums every key under the map lock; 0 when empty, which ProgressUpdater checks before
     * dividing.
     */
    private int getScannedCount() {
        int count = 0;
        synchronized (resultMap) {
            for (int i = 0, size = resultMap.size(); i < size; ++i) {
                count += resultMap.keyAt(i);
            }
        }
        return count;
    }

    /**
     * Also starts the scroll animation and re-enables the terminate view, whose enabled state
     * later tells a user stop apart from a normal finish.
     */
    private void resetDetectUi() {
        startScrollAnimation();
        deleteButton.setEnabled(false);
        terminateDetectView.setEnabled(true);
        detectLayout.setVisibility(View.VISIBLE);
        detectProgressBar.setProgress(0);
        detectCountView.setText(String.valueOf(0));
        detectedCount = 0;
    }

    /**
     * Reuses a single AutoScrollTask across calls.
     */
    private void startScrollAnimation() {
        if (scrollTask == null) {
            scrollTask = new AutoScrollTask();
        }
        listView.postDelayed(scrollTask, 40);
    }

    /**
     * Stops ticking and, 80 ms later, jumps the list back to its first row.
     */
    private void stopScrollAnimation() {
        if (listView != null && scrollTask != null) {
            scrollTask.stop();
            listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.setSelection(0);
                }
            }, 80);
        }
    }

    /**
     * Replaces the animated counter with getScannedCount, fills the bar and hides the scanning
     * panel.
     */
    private void showDetectResult() {
        if (pageHost != null) {
            pageHost.runAtUiThread(new Runnable() {

                @Override
                public void run() {
                    stopScrollAnimation();
                    detectCountView.setText(String.valueOf(getScannedCount()));
                    detectProgressBar.setProgress(100);
                    detectLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Returns early when no record counted as deleted, so flag-0 ids leave the caches but stay in
     * the list. Otherwise, on the main thread, it toasts the count, drops records whose ids were
     * deleted, refreshes the adapter and resets selection.
     */
    private void onDeleteFinished(final List<String> d, final int count) {
        if (count == 0) {
            return;
        }

        SoftUseUploadController.reportCount(35281, false);
        MainThread2.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                ToastUtil.showToast(getString(R.string.clean_rubbish_success, count), Toast.LENGTH_LONG);

                if (!CollectionUtils.isCollectionEmpty(d) && !CollectionUtils.isCollectionEmpty(selectedItems)) {
                    Iterator<SmsRecord> iterator = selectedItems.iterator();

                    while (iterator.hasNext()) {
                        SmsRecord record = iterator.next();
                        String id = record.getSmsId();
                        for (String deletedId : d) {
                            if (deletedId.equals(id)) {
                                iterator.remove();
                            }
                        }
                    }

                    d.clear();
                }

                adapter.notifyDataSetChanged();
                // Resetting to 0 disables the delete button and refreshes the tip.
                onIndexSelected(0);
            }
        });
        // This check runs on the calling thread right after posting, not inside the posted
        // runnable.
        if (count >= adapter.getCount() || adapter.getCount() == 0) {
            SharedPrefsSettings.getInstance().putBoolean("S_C_I_C", false);
        }
    }

    /**
     * onStop dismisses the dialog, so a delete still running gets a fresh dialog set to the last
     * processed count.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (deleting) {
            showDeleteProgress();
            updateDeleteProgress(processedCount);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        dismissDeleteProgress();
    }

    @SuppressWarnings("deprecation")
    private void reportDetectCounts() {
        int count = adapter.getCount();
        Map<String, String> params = new HashMap<String, String>();
        params.put("rubbish_sms_count", String.valueOf(count));
        UserAction.onUserAction("BelnoNor_Sms_Clean_Rubbish_Sms_Count", true, -1, -1, params, false);

        params = new HashMap<String, String>();
        params.put("scan_sms_count", String.valueOf(getScannedCount()));
        UserAction.onUserAction("BelnoNor_Sms_Clean_Scan_Sms_Count", true, -1, -1, params, false);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (detectFinished) {
                Bundle data = new Bundle();
                data.putBoolean("cleanupresult", deletedCount > 0);
                data.putBoolean("cleanupoperated", deletedCount > 0);
                pageHost.onReplaceWith(null, data, false);
            }
            return true;
        }
        return false;
    }

    // Newest messages first.
    private Comparator<SmsRecord> dateComparator = new Comparator<SmsRecord>() {

        @Override
        public int compare(SmsRecord o1, SmsRecord o2) {
            return compareDates(o1, o2);
        }

        // Compares o2 to o1 so later send dates sort first.
        public int compareDates(SmsRecord o1, SmsRecord o2) {
            return o2.getSendDate().compareTo(o1.getSendDate());
        }
    };

    public boolean hasStartedDelete() {
        return deleteStarted;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        selectedItems.clear();
        if (waitTask != null) {
            waitTask.cancel();
            listView.removeCallbacks(waitTask);
            waitTask = null;
        }
        SmsCleanupHelper.onStart().cancel2();
    }

}
