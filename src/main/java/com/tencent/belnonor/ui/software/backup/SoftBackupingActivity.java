/*
 * Runs a backup of the apps chosen on the previous screen and shows each one's progress and
 * outcome. onCreate turns the chosen indexes into parallel lists of rows and processor check
 * results. A background task then sends the cloud-eligible items, and after them the apk items, to
 * the processor. Processor callbacks and the cloud result come back as handler messages, so item
 * updates and redraws happen on the UI thread. When all tasks end the bottom bar appears; leaving
 * through it, the back key or the cancel dialog goes through finishBackup, which returns the names
 * of succeeded items and writes a sync log.
 */
package com.tencent.belnonor.ui.software.backup;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.sdk.accesslayer.SoftProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.soft.ISoftBackupObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.soft.ISoftBackupProcessor;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.belnonor.ui.software.backup.SoftBackupAdapter.OnItemButtonClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import executor.BackgroundExecutor;
import app.sdk.synclog.SyncLogWriter;
import app.pridano.PridaNoItem;
import app.util4.FileSizeFormat;
import account.AccountApiProvider;
import doctor.stats.RunningState;
import app.report2.SoftUseUploadController;

/**
 * 软件备份详情页
 */
public class SoftBackupingActivity extends ListActivity implements ISoftBackupObserver, OnItemButtonClickListener {
    /**
     * Created in onCreate and still null if onCreate closed the screen before that point, which
     * onDestroy checks.
     */
    private ISoftBackupProcessor processor;
    private SoftBackupAdapter adapter;
    /**
     * Rows in selection order; index i here and in checkResults refers to the same app, and these
     * indexes are what handler messages and button positions carry.
     */
    private ArrayList<SoftBackupItem> items = null;
    // 实际的安装包列表
    private ArrayList<PridaNoItem> checkResults = null;
    // 包名到列表下标的映射
    private HashMap<String, Integer> nameToIndex = null;
    private long startTime;
    /**
     * Bottom-bar mode set by setBottomState: 0 until onCreate sets it, 1 while backing up, 2 once
     * all tasks have finished; handleBack acts only on 1 and 2.
     */
    private int state = 0;
    /**
     * Names of items that reached BACKUP_SUCC, handed back to the caller in finishBackup.
     */
    private final ArrayList<String> succIds = new ArrayList<String>();
    private AndroidLTopbar topBar;
    /**
     * Set once finishBackup has run the exit step, so onDestroy does not repeat it.
     */
    private boolean exited = false;

    /**
     * Created with the activity on the UI thread; the processor callbacks and the background task
     * post here instead of touching items or the adapter directly. Messages 1 and 2 carry a list
     * of row indexes in obj, while 3 and 4 carry a row index in arg1 and a result code or percent
     * in arg2.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 云备份成功
                case 1:
                    markItemsFinished((List<Integer>) msg.obj, true);
                    break;

                // 云备份失败
                case 2:
                    markItemsFinished((List<Integer>) msg.obj, false);
                    break;

                // 结果
                case 3:
                    onTaskResult(msg.arg1, msg.arg2);
                    break;

                // 更新进度
                case 4:
                    // Each progress tick marks the run as active, and message 5 clears that mark.
                    RunningState.setRunning(true);
                    updateProgress(msg.arg1, msg.arg2);
                    break;

                // 全部完成
                case 5:
                    RunningState.setRunning(false);
                    // With every task ended, the screen switches to result mode and shows the
                    // bottom bar, so back and the bar now exit directly.
                    setBottomState(2, true);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; in mode 0 it does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        // While backing up, back asks for confirmation first; after all tasks end it exits at
        // once.
        if (state == 1) {
            showCancelDialog();
        } else if (state == 2) {
            finishBackup();
        }
    }

    /**
     * Sets exited first so onDestroy skips its own exit step, then ends the processor's upload
     * work, logs the result and returns succIds with RESULT_OK. reportStats runs after finish(),
     * which only schedules the close, so items is still readable.
     */
    private void finishBackup() {
        exited = true;
        RunningState.setRunning(false);
        processor.softUploadBackupExit();
        reportBackupResult(startTime);
        Intent data = new Intent();
        data.putStringArrayListExtra("SOFT_BACKUP_SUCC_ID_LIST", succIds);
        setResult(Activity.RESULT_OK, data);
        finish();
        reportStats();
    }

    /**
     * Counts final states across all rows; rows still BACKUPING are not counted in any of the
     * three reports.
     */
    private void reportStats() {
        int succ = 0;
        int failed = 0;
        int canceled = 0;
        for (final SoftBackupItem item : items) {
            if (item.state == BackupState.BACKUP_SUCC) {
                succ++;
            } else if (item.state == BackupState.BACKUP_FAILED) {
                failed++;
            } else if (item.state == BackupState.BACKUP_CANCEL) {
                canceled++;
            }
        }
        // 上传选中条目中备份成功的统计
        SoftUseUploadController.reportIntTriple(30334, 1, succ);
        // 上传选中条目中备份失败的统计
        SoftUseUploadController.reportIntTriple(30333, 0, failed);
        // 上传选中条目中备份取消的统计
        SoftUseUploadController.reportIntTriple(30335, 2, canceled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soft_backuping);
        getListView().setDivider(null);
        findViewById(R.id.soft_backuping_bottom).setOnClickListener(bottomClickListener);
        initTopBar();
        Intent data = getIntent();
        if (data == null) {
            finish();
            return;
        }
        // Indexes into the processor's check result list; without them there is nothing to back
        // up, so the screen closes.
        ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("SOFT_BACKUP_ID_LIST");
        if (selectedIds == null) {
            finish();
            return;
        }
        processor = SoftProcessorFactory.getSoftBackupProcessor(SoftBackupingActivity.this, SoftBackupingActivity.this);
        // Registers this activity for the ISoftBackupObserver callbacks handled below.
        processor.setObsv(SoftBackupingActivity.this);
        // This local list shadows the checkResults field; initItems keeps only the selected
        // entries in the field.
        List<PridaNoItem> checkResults = processor.getSoftwareBackupCheckResult();
        if (checkResults == null) {
            finish();
            return;
        }
        // initItems must run before the adapter is built and before startBackupTasks, because both
        // read items and checkResults.
        initItems(checkResults, selectedIds);
        adapter = new SoftBackupAdapter(this, items);
        adapter.setButtonListener(this);
        setListAdapter(adapter);
        setBottomState(1, false);
        startBackupTasks();
        setBottomState(1, false);
    }

    private void initTopBar() {
        topBar = (AndroidLTopbar) findViewById(R.id.software_backuping_top_bar);
        topBar.setTitleText(R.string.soft_backupring_title);
        topBar.setLeftImageView(false, null, 0);
    }

    /**
     * Sorts checkResults by offset on a background thread: 1 or 2 go to the cloud batch, 3 to the
     * apk batch, and a row with any other value is in neither and gets no task here. The cloud
     * call returns before the apk upload starts, because both run one after the other on the same
     * thread.
     */
    private void startBackupTasks() {
        startTime = System.currentTimeMillis();
        // 重置上传总量
        processor.clearTotalUploadSize();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> cloud = new ArrayList<Integer>();
                ArrayList<LocalAppInfo> cloudItems = new ArrayList<LocalAppInfo>();
                ArrayList<Integer> apk = new ArrayList<Integer>();
                ArrayList<LocalAppInfo> apkitems = new ArrayList<LocalAppInfo>();
                for (int i = 0; i < checkResults.size(); i++) {
                    PridaNoItem inf = checkResults.get(i);
                    if (inf.offset == 1 || inf.offset == 2) {
                        cloudItems.add(inf.appInfo);
                        cloud.add(i);
                    } else if (inf.offset == 3) {
                        apkitems.add(inf.appInfo);
                        apk.add(i);
                    }
                }
                boolean cloudRes = uploadCloud(cloud, cloudItems);
                FileLog.logInfo("SoftBackupingActivity", "isCloudBackupSucc = " + cloudRes);
                uploadApks(apk, apkitems);
            }
        });
    }

    /**
     * 报告本次备份结果
     */
    private synchronized void reportBackupResult(long startTime) {

        int succ = 0;
        int cancel = 0;
        int fail = 0;

        for (final SoftBackupItem item : items) {
            switch (item.state) {
                case BACKUP_SUCC: {
                    succ++;
                    break;
                }
                case BACKUP_FAILED: {
                    fail++;
                    break;
                }
                case BACKUP_CANCEL: {
                    cancel++;
                    break;
                }
            }
        }

        int total = items.size();
        // status is 1 only when every row succeeded, 0 when any row failed, otherwise 2; for
        // example, three rows with two succeeded and one cancelled give 2, and one failure among
        // them would give 0.
        int status = (succ == total) ? 1 : 2;
        status = (fail > 0) ? 0 : status;
        long realUploadTotal = processor.getTotalUploadSize();
        long endTime = System.currentTimeMillis();

        SyncLogWriter syncLogWriter = new SyncLogWriter();
        // Writes one log record for the current account with the start and end times, the
        // per-state counts and the bytes uploaded since clearTotalUploadSize.
        syncLogWriter.saveSyncLog(AccountApiProvider.getAccount().getAccount(), 4, startTime, endTime,
                succ, 0, 0, 0, realUploadTotal, 0L, status, succ, cancel, fail, succ, 0, 0);
    }

    /**
     * Returns true without calling the processor when the batch is empty; otherwise it posts
     * message 1 or 2 with the batch's row indexes, so all of those rows turn succeeded or failed
     * together.
     */
    private boolean uploadCloud(ArrayList<Integer> ids, ArrayList<LocalAppInfo> items) {
        boolean isCloudBackupSucc = true;
        if (items.size() != 0) {
            isCloudBackupSucc = processor.softCloundBackup(items);
            int msgid = isCloudBackupSucc ? 1 : 2;
            handler.sendMessage(handler.obtainMessage(msgid, ids));
        }
        return isCloudBackupSucc;
    }

    private void uploadApks(ArrayList<Integer> ids, ArrayList<LocalAppInfo> items) {
        if (items.size() != 0) {
            // The apk path reports through the observer callbacks, ending with
            // softBackupTaskAllFinish.
            processor.softUploadBackup(items);
        } else {
            // 没有需要上传的安装包，直接视为全部完成
            softBackupTaskAllFinish();
        }
    }

    /**
     * ids are row indexes from startBackupTasks; they match items because items and checkResults
     * are filled at the same indexes.
     */
    private void markItemsFinished(List<Integer> ids, boolean wasCloudSucc) {
        for (Integer i : ids) {
            SoftBackupItem item = items.get(i);
            if (wasCloudSucc) {
                item.state = BackupState.BACKUP_SUCC;
                succIds.add(item.name);
            } else {
                item.state = BackupState.BACKUP_FAILED;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新进度
     */
    private void updateProgress(int index, int progress) {
        // progress is the percent that the backing-up row draws on its bar and as text.
        items.get(index).progress = progress;
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps the processor's result code: 8193 to succeeded, 8194 to failed and 8196 to cancelled;
     * any other code leaves the state unchanged but still redraws.
     */
    private void onTaskResult(int index, int result) {
        SoftBackupItem item = items.get(index);
        switch (result) {
            case 8193: {
                item.state = BackupState.BACKUP_SUCC;
                succIds.add(item.name);
                break;
            }

            case 8194: {
                item.state = BackupState.BACKUP_FAILED;
                break;
            }

            case 8196: {
                item.state = BackupState.BACKUP_CANCEL;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills items, checkResults and nameToIndex in step, one entry per selected index, and skips
     * any index past the end of the list. If two selected apps share a package name, nameToIndex
     * keeps the later row, so callbacks reach only that one.
     */
    private void initItems(List<PridaNoItem> backupItemList, List<Integer> selectedIds) {
        items = new ArrayList<SoftBackupItem>();
        checkResults = new ArrayList<PridaNoItem>();
        nameToIndex = new HashMap<String, Integer>();
        int backupItemListSize = backupItemList.size();
        for (Integer selectedId : selectedIds) {
            if (selectedId >= backupItemListSize) {
                continue;
            }
            PridaNoItem backupItem = backupItemList.get(selectedId);
            LocalAppInfo appInfo = backupItem.appInfo;
            SoftBackupItem item = new SoftBackupItem();
            item.icon = appInfo.getIcon();
            item.name = appInfo.getAppName();
            item.versionName = appInfo.getSignature();
            item.sizeBytes = appInfo.getSize();
            // Every row starts as BACKUPING because onCreate starts the tasks right after building
            // the rows.
            item.state = BackupState.BACKUPING;
            items.add(item);
            checkResults.add(backupItem);
            nameToIndex.put(appInfo.getPackageName(), items.size() - 1);
        }
    }

    @Override
    public void softBackupProgressChanged(int syncItem, String packageName, int progressValue) {
        // The observer is registered before initItems builds the map, so callbacks that arrive
        // earlier are dropped.
        if (nameToIndex == null || handler == null) {
            return;
        }
        // Unknown package names are ignored; the row index travels in arg1 so the UI-thread
        // handler finds the row.
        Integer index = nameToIndex.get(packageName);
        if (index != null) {
            handler.sendMessage(handler.obtainMessage(4, index, progressValue, packageName));
        }
    }

    @Override
    public void softBackupTaskFinished(int syncItem, String packageName, int resultCode) {
        if (nameToIndex == null || handler == null) {
            return;
        }
        Integer index = nameToIndex.get(packageName);
        if (index != null) {
            handler.sendMessage(handler.obtainMessage(3, index, resultCode, packageName));
        }
    }

    // 所有任务已经完成
    @Override
    public void softBackupTaskAllFinish() {
        // Also called directly by uploadApks when there is no apk batch.
        handler.sendEmptyMessage(5);
    }

    @Override
    public void OnListViewButtonClick(int position) {
        // A tap cancels a backing-up row, or restarts a cancelled or failed row; the state is set
        // before the processor call so the redraw shows the new row at once, and other states are
        // left alone.
        SoftBackupItem item = null;
        if (items != null && position < items.size()) {
            item = items.get(position);
        }
        if (item == null) {
            return;
        }
        switch (item.state) {
            case BACKUPING: {
                item.state = BackupState.BACKUP_CANCEL;
                cancelItem(position);
                break;
            }

            case BACKUP_CANCEL:
            case BACKUP_FAILED: {
                item.state = BackupState.BACKUPING;
                retryItem(position);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void cancelItem(int position) {
        processor.cancelApkBackup(checkResults.get(position).appInfo.getPackageName());
    }

    private void retryItem(int position) {
        processor.retryApkBackup(checkResults.get(position).appInfo);
        // A retry puts the screen back in backing-up mode and hides the bottom bar, so back asks
        // for confirmation again.
        setBottomState(1, false);
    }

    /**
     * 设置下底tab状态
     * 
     * @param state 1 备份中 2 备份结果
     */
    private void setBottomState(int state, boolean show) {
        // The stored mode drives handleBack; show also picks between the finished title and the
        // backing-up title.
        this.state = state;
        findViewById(R.id.soft_backuping_bottom).setVisibility(show ? View.VISIBLE : View.GONE);
        topBar.setTitleText(show ? R.string.soft_backupring_backuped_title : R.string.soft_backupring_title);
    }

    private final View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.soft_backuping_bottom) {
                finishBackup();
            }
        }
    };

    private void showCancelDialog() {
        // Confirming cancels every task and leaves through finishBackup; the negative button only
        // closes the dialog and the backup keeps running.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SoftBackupingActivity.this, SoftBackupingActivity.class);
        builder.setTitleRes(R.string.str_warmtip_title)
                .setMessageRes(R.string.str_soft_backuping_cancel_msg)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_soft_backuping_cancel_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAllBackup();
                        finishBackup();
                    }
                }).setNegativeButtonRes(R.string.str_soft_backuping_cancel_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(2).show();
    }

    private void cancelAllBackup() {
        processor.cancelAllBackup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes dialogs opened for this class so none outlive the screen.
        DialogManager.dismissAll(SoftBackupingActivity.class);
        // A screen closed without finishBackup still stops its tasks and runs the exit step.
        if (processor != null && !exited) {
            exited = true;
            RunningState.setRunning(false);
            processor.cancelAllBackup();
            processor.softUploadBackupExit();
        }
    }
}
