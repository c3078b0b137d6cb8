/*
 * Backs up the apps whose indices arrive in the launching intent and shows per-app progress.
 * onCreate looks up each index in the processor's check result, building the parallel items and
 * checkResults lists and a key-to-position map. It then starts a worker thread: tasks in states 1
 * and 2 go to a blocking cloud backup, and after it returns, state-3 tasks go to an upload backup.
 * The worker and processor callbacks post messages to handler, which alone changes rows and
 * redraws. Message 5 marks everything finished and shows the bottom bar. Exiting reports
 * statistics and returns the succeeded app names.
 */
package com.tencent.qqpim.ui.software.backup;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.SoftProcessorFactory;
import com.tencent.qqpim.sdk.accesslayer.interfaces.soft.ISoftBackupObserver;
import com.tencent.qqpim.sdk.accesslayer.interfaces.soft.ISoftBackupProcessor;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.apps.backup2.SoftTaskItem;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.sync.report.SyncReporter;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.util.SizeFormatter;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 软件备份进行中界面
 */
public class SoftBackupingActivity extends ListActivity implements ISoftBackupObserver, BackupListAdapter.ItemActionListener {

    private AndroidLTopbar topBar;

    private BackupListAdapter adapter;

    private ISoftBackupProcessor processor;

    /**
     * Rows shown in the list. Position i here matches position i in checkResults, and indexByKey
     * maps an app key to that same position.
     */
    private ArrayList<BackupItem> items = null;

    private ArrayList<SoftTaskItem> checkResults = null;

    /**
     * Lets key-based processor callbacks find their row; a key not in the map is ignored.
     */
    private HashMap<String, Integer> indexByKey = null;

    /**
     * Stays 0 until onCreate sets STATE_BACKUPING; it decides what the back key does.
     */
    private int state = 0;

    private final static int STATE_BACKUPING = 1;

    private final static int STATE_BACKUPED = 2;

    private long startTime;

    /**
     * Names (item.name) of the apps that succeeded, returned to the caller under
     * SOFT_BACKUP_SUCC_ID_LIST.
     */
    private final ArrayList<String> succIds = new ArrayList<String>();

    private final static int MSG_TASK_RESULT = 3;

    private final static int MSG_CLOUD_RESULT_SUCC = 1;

    private final static int MSG_CLOUD_RESULT_FAIL = 2;


    /**
     * Created on the thread that builds the activity, so every row update below runs there rather
     * than on the worker thread. Codes 4 and 5 come from the progress and all-finished callbacks.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOUD_RESULT_SUCC:
                    // obj is the index list posted by cloudBackup.
                    onBatchResult((List<Integer>) msg.obj, true);
                    break;
                case MSG_CLOUD_RESULT_FAIL:
                    onBatchResult((List<Integer>) msg.obj, false);
                    break;
                case MSG_TASK_RESULT:
                    onTaskResult(msg.arg1, msg.arg2);
                    break;
                // 单项备份进度
                case 4:
                    RunningStateChecker.setRunning(true);
                    updateProgress(msg.arg1, msg.arg2);
                    break;
                // 全部备份任务结束
                case 5:
                    RunningStateChecker.setRunning(false);
                    // Only here does the bottom bar appear and state become STATE_BACKUPED, which
                    // lets back exit without asking.
                    updateBottomBar(STATE_BACKUPED, true);
                    break;
                default:
                    break;
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.soft_backuping_bottom:
                    exitBackup();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Back is always consumed; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * While the backup runs, back asks for confirmation; after it finishes, back exits. In any
     * other state, back does nothing.
     */
    private void handleBack() {
        if (this.state == STATE_BACKUPING) {
            showCancelDialog();
        } else if (this.state == STATE_BACKUPED) {
            exitBackup();
        }
    }

    /**
     * The result intent is set before finish so that it reaches the caller. The processor exit and
     * the sync report also run before the screen closes.
     */
    private void exitBackup() {
        RunningStateChecker.setRunning(false);
        processor.softUploadBackupExit();
        reportBackupResult(startTime);
        Intent data = new Intent();
        data.putStringArrayListExtra("SOFT_BACKUP_SUCC_ID_LIST", succIds);
        setResult(RESULT_OK, data);
        finish();
        reportStats();
    }

    /**
     * Counts final states; rows still BACKUPING fall into none of the three counts.
     */
    private void reportStats() {
        int succCount = 0;
        int failedCount = 0;
        int cancelCount = 0;
        for (BackupItem item : items) {
            if (item.state2 == BackupState.BACKUP_SUCC) {
                succCount++;
            } else if (item.state2 == BackupState.BACKUP_FAILED) {
                failedCount++;
            } else if (item.state2 == BackupState.BACKUP_CANCEL) {
                cancelCount++;
            }
        }
        PerfStatsDelegate.recordRange(30334, 1, succCount);
        PerfStatsDelegate.recordRange(30333, 0, failedCount);
        PerfStatsDelegate.recordRange(30335, 2, cancelCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soft_backuping);

        getListView().setDivider(null);
        findViewById(R.id.soft_backuping_bottom).setOnClickListener(
                clickListener);

        initTopBar();

        // A missing intent, index list or check result each close the screen before any backup
        // starts.
        Intent intent = getIntent();
        if (intent == null) {
            this.finish();
            return;
        }

        ArrayList<Integer> dataChange = intent
                .getIntegerArrayListExtra("SOFT_BACKUP_ID_LIST");
        if (dataChange == null) {
            this.finish();
            return;
        }

        // The activity acts as the processor's observer, so the ISoftBackupObserver callbacks
        // below receive its events.
        processor = SoftProcessorFactory.getSoftBackupProcessor(this, this);
        processor.setObsv(this);

        List<SoftTaskItem> modifiedTasks = processor
                .getSoftwareBackupCheckResult();
        if (modifiedTasks == null) {
            this.finish();
            return;
        }

        // Must run before the adapter is built, because the adapter keeps the items reference
        // created here.
        initItems(modifiedTasks, dataChange);

        adapter = new BackupListAdapter(this, items);
        adapter.setListener(this);

        setListAdapter(adapter);

        // Hides the bottom bar and sets STATE_BACKUPING, so back shows the cancel dialog while
        // work runs.
        updateBottomBar(STATE_BACKUPING, false);

        startBackup();

        updateBottomBar(STATE_BACKUPING, false);
    }

    private void initTopBar() {
        topBar = (AndroidLTopbar) findViewById(R.id.software_backuping_top_bar);
        topBar.setTitleText(R.string.soft_backupring_title);
        topBar.setLeftImageView(false, null, 0);
    }

    /**
     * The start time and the cleared upload total are read again by reportBackupResult on exit.
     */
    private void startBackup() {
        startTime = System.currentTimeMillis();
        processor.clearTotalUploadSize();
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<SoftwareItem> items1 = new ArrayList<SoftwareItem>();
                ArrayList<SoftwareItem> items2 = new ArrayList<SoftwareItem>();
                ArrayList<Integer> indexes1 = new ArrayList<Integer>();
                ArrayList<Integer> indexes2 = new ArrayList<Integer>();
                // For example, task states [1, 3, 2] give indexes1 = [0, 2] for cloud and indexes2
                // = [1] for upload. Tasks in other states go to neither batch, and their rows stay
                // BACKUPING.
                for (int i = 0; i < checkResults.size(); i++) {
                    SoftTaskItem task = checkResults.get(i);
                    // 状态1、2走云端备份，状态3上传安装包
                    if (task.state == 1
                            || task.state == 2) {
                        indexes1.add(i);
                        items1.add(task.app);
                    } else if (task.state == 3) {
                        indexes2.add(i);
                        items2.add(task.app);
                    }
                }

                // The cloud backup returns before localBackup starts, so both phases run one after
                // the other on this thread; the cloud result is only logged here.
                boolean succ = cloudBackup(indexes1, items1);
                Logger.i("SoftBackupingActivity", "isCloudBackupSucc = " + succ);
                localBackup(indexes2, items2);
            }

        }).start();
    }

    /**
     * result is 1 when every row succeeded and 2 when some did not, but 0 whenever any row failed,
     * which overrides both. For example, 4 succeeded plus 1 cancelled gives 2, 4 succeeded plus 1
     * failed gives 0, and an empty list gives 1.
     */
    private synchronized void reportBackupResult(long startTime) {
        int succCount = 0;
        int failedCount = 0;
        int cancelCount = 0;
        for (BackupItem item : items) {
            if (item.state2 == BackupState.BACKUP_SUCC) {
                succCount++;
            } else if (item.state2 == BackupState.BACKUP_FAILED) {
                failedCount++;
            } else if (item.state2 == BackupState.BACKUP_CANCEL) {
                cancelCount++;
            }
        }

        int result = 1;
        if (succCount == items.size()) {
            result = 1;
        } else {
            result = 2;
        }

        if (failedCount > 0) {
            result = 0;
        }

        long size = processor.getTotalUploadSize();
        long endTime = System.currentTimeMillis();

        SyncReporter reporter = new SyncReporter();

        reporter.report(AccountInfoFactory.getAccountInfo().getAccount(), 4,
                startTime,
                endTime, succCount, 0, 0, 0, size, 0L, result, succCount,
                cancelCount, failedCount, succCount, 0, 0);

    }

    /**
     * An empty batch counts as success without calling the processor or posting a message.
     * Otherwise, one outcome marks every row of the batch through the handler.
     */
    private boolean cloudBackup(ArrayList<Integer> indexes,
                                ArrayList<SoftwareItem> items) {
        if (items.size() == 0) {
            return true;
        }

        boolean succ = processor.softCloundBackup(items);
        handler.sendMessage(handler.obtainMessage(
                succ ? MSG_CLOUD_RESULT_SUCC : MSG_CLOUD_RESULT_FAIL, indexes));

        return succ;
    }

    /**
     * An empty batch goes straight to the all-finished path, so the bottom bar still appears.
     * Otherwise, per-app results come back by key through the observer callbacks.
     */
    private void localBackup(final ArrayList<Integer> indexes,
                             ArrayList<SoftwareItem> items) {
        if (items.size() == 0) {
            softBackupTaskAllFinish();
            return;
        }

        processor.softUploadBackup(items);
    }

    /**
     * Applies one cloud outcome to every row in the batch; each successful row adds its name to
     * succIds.
     */
    private void onBatchResult(List<Integer> indexes, boolean succ) {
        for (Integer index : indexes) {
            BackupItem item = items.get(index);
            if (succ) {
                item.state2 = BackupState.BACKUP_SUCC;
                succIds.add(item.name);
            } else {
                item.state2 = BackupState.BACKUP_FAILED;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the percentage in item.size, which the running row shows as both bar and text.
     */
    private void updateProgress(int index, int process) {
        BackupItem item = items.get(index);
        item.size = process;
        adapter.notifyDataSetChanged();

    }

    /**
     * Result codes 8193, 8194 and 8196 map to success, failure and cancel. Any other code leaves
     * the state unchanged but still redraws.
     */
    private void onTaskResult(int index, int result) {
        BackupItem item = items.get(index);

        switch (result) {
            case 8193:
                item.state2 = BackupState.BACKUP_SUCC;
                succIds.add(item.name);
                break;
            case 8194:
                item.state2 = BackupState.BACKUP_FAILED;
                break;
            case 8196:
                item.state2 = BackupState.BACKUP_CANCEL;
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Indices at or past the end of tasks are skipped, so rows are numbered by accepted entries.
     * For example, with 3 tasks and indices [2, 5, 0], rows 0 and 1 hold tasks 2 and 0. A repeated
     * app key maps to its last row.
     */
    private void initItems(List<SoftTaskItem> tasks,
                           List<Integer> dataChanments) {
        items = new ArrayList<BackupItem>();
        checkResults = new ArrayList<SoftTaskItem>();
        indexByKey = new HashMap<String, Integer>();

        int size = tasks.size();
        for (int index : dataChanments) {
            if (index < size) {
                SoftTaskItem task = tasks.get(index);
                SoftwareItem mItem = task.app;
                BackupItem item = new BackupItem();
                item.icon = mItem.getIcon();
                item.name = mItem.getName();
                item.packageName = mItem.getPackageName();
                item.summary = SizeFormatter.formatBytes(mItem
                        .getSize());
                item.state2 = BackupState.BACKUPING;
                items.add(item);
                checkResults.add(task);
                indexByKey.put(mItem.getKey(), items.size() - 1);
            }
        }
    }

    /**
     * Only looks up the row and posts message 4, leaving the update to the handler's thread;
     * unknown keys are dropped.
     */
    @Override
    public void softBackupProgressChanged(int dataId, String key, int process) {
        if (indexByKey != null && handler != null) {
            Integer index = indexByKey.get(key);
            if (index != null) {
                handler.sendMessage(handler.obtainMessage(
                        4,
                        index.intValue(), process, key));
            }
        }

    }

    /**
     * The raw result type travels in arg2, for onTaskResult to map.
     */
    @Override
    public void softBackupTaskFinished(int dataId, String key, int resultType) {
        if (indexByKey != null && handler != null) {
            Integer index = indexByKey.get(key);
            if (index != null) {
                handler.sendMessage(handler.obtainMessage(MSG_TASK_RESULT,
                        index.intValue(), resultType, key));
            }
        }

    }

    /**
     * Also called directly by localBackup when there is nothing to upload.
     */
    @Override
    public void softBackupTaskAllFinish() {
        handler.sendEmptyMessage(5);
    }

    /**
     * Handles row buttons. A running row is marked cancelled and its task is cancelled; a failed
     * or cancelled row is set back to running and retried; other states are ignored. The row state
     * changes before the processor call, and an out-of-range index does nothing.
     */
    @Override
    public void onItemAction(int index) {
        BackupItem item = null;
        if (items != null && index < items.size()) {
            item = items.get(index);
        }

        if (item == null) {
            return;
        }

        switch (item.state2) {
            case BACKUPING:
                item.state2 = BackupState.BACKUP_CANCEL;
                cancelItem(index);
                break;
            case BACKUP_FAILED:
            case BACKUP_CANCEL:
                item.state2 = BackupState.BACKUPING;
                retryItem(index);
                break;
            default:
                break;
        }

        adapter.notifyDataSetChanged();
    }

    private void cancelItem(int index) {
        processor.cancelApkBackup(checkResults.get(index).app.getKey());
    }

    /**
     * Retrying hides the bottom bar and returns to STATE_BACKUPING, so back asks for confirmation
     * again until message 5 arrives.
     */
    private void retryItem(int index) {
        processor.retryApkBackup(checkResults.get(index).app);
        updateBottomBar(STATE_BACKUPING, false);
    }

    /**
     * show also picks between the finished title and the in-progress title.
     */
    private void updateBottomBar(int type, boolean show) {
        this.state = type;
        findViewById(R.id.soft_backuping_bottom).setVisibility(
                show ? View.VISIBLE : View.GONE);
        topBar.setTitleText(show ? R.string.soft_backupring_backuped_title
                : R.string.soft_backupring_title);
    }

    /**
     * Confirming cancels all work and exits; declining just closes the dialog and leaves the
     * backup running.
     */
    private void showCancelDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SoftBackupingActivity.class);
        builder.setTitleRes(R.string.str_warmtip_title)
                .setMessageRes(R.string.str_soft_backuping_cancel_msg)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_soft_backuping_cancel_yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                cancelAllBackup();
                                exitBackup();
                            }
                        })
                .setNegativeButtonRes(R.string.str_soft_backuping_cancel_no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        Dialog dialog = builder.create(2);
        dialog.show();
    }

    private void cancelAllBackup() {
        processor.cancelAllBackup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still registered under this class, such as the cancel dialog.
        DialogManager.dismissAll(SoftBackupingActivity.class);
    }

}
