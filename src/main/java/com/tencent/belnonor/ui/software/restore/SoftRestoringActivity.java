/*
 * Restores the apps the user picked. loadDataFromIntent turns the selected indices into
 * SoftRestoreItem rows taken from the recover processor's list, and startRecover queues them from
 * a background thread. The processor reports through the PridaNoObserver callbacks, which post
 * messages to a handler created on the main thread; the handler updates item states and the
 * SoftRestoreAdapter2. Adapter buttons cancel, retry or launch an install, and onActivityResult
 * checks the installed version. Leaving through the bottom view or the back key writes a sync log
 * and statistics, clears the processor and finishes.
 */
package com.tencent.belnonor.ui.software.restore;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.accesslayer.SoftProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.SoftwareRecoverInfo;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import account.AccountApiProvider;
import executor.BackgroundExecutor;
import app.selection.RecoverSelection;
import app.report2.SoftUseUploadController;
import app.pridano.PridaNoManager;
import app.pridano.PridaNoObserver;
import app.pridano.SoftwareUtils;
import app.sdk.synclog.SyncLogWriter;
import app.util4.FileSizeFormat;
import doctor.stats.RunningState;

import java.util.ArrayList;
import java.util.Iterator;

public class SoftRestoringActivity
        extends ListActivity
        implements SoftRestoreAdapter2.AdapterListener, PridaNoObserver {

    private AndroidLTopbar topBar = null;
    /**
     * Stays null when loadDataFromIntent finishes early, which is why onDestroy checks it.
     */
    private SoftRestoreAdapter2 adapter;
    /**
     * Queue processor from SoftProcessorFactory; this activity registers itself as its observer.
     */
    private PridaNoManager recoverProcessor = null;
    private View bottomView;
    /**
     * Item whose install was launched most recently. It is checked again on every result with
     * request code 1 and is never cleared.
     */
    private SoftRestoreItem pendingItem = null;
    private LocalAppScanner softManager;
    /**
     * Built once from the intent; its order matches the retryCount given to each item.
     */
    private ArrayList<SoftRestoreItem> items;
    /**
     * Set when startRecover runs; reportResult uses it as the start of the sync log.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.soft_restoring);

        topBar = (AndroidLTopbar) findViewById(R.id.soft_restoring_top_bar);
        topBar.setTitleText(R.string.soft_restoring_title);

        bottomView = findViewById(R.id.soft_restoring_bottom);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRestore();
            }
        });

        softManager = new LocalAppScanner(this);
        // finish() does not stop onCreate. If loading bails out, startRecover still runs and
        // returns at its items check.
        loadDataFromIntent();
        startRecover();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with nothing pending finishes right away. Otherwise a dialog offers to continue,
        // which dismisses it, or to return, which finishes. Returning true in both cases keeps the
        // default back action from closing the activity without the reports.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!adapter.hasPendingItems()) {
                finishRestore();
                return true;
            } else {
                DialogBuilder builder = new DialogBuilder(this, SoftRestoringActivity.class);
                builder.setMessageRes(R.string.str_warmtip_title)
                        .setSecondaryMessageRes(R.string.soft_restoring_return_msg)
                        .setPositiveButtonRes(R.string.soft_restoring_return_continue,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                })
                        .setNegativeButtonRes(R.string.soft_restoring_return_return,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        finishRestore();
                                    }
                                });
                builder.create(2).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog registered under this class, such as the back-key dialog, so that none
        // outlives the activity.
        DialogManager.dismissAll(SoftRestoringActivity.class);
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Clears the running flag, then writes the sync log, which reads the processor's total size,
     * before the processor's items are cleared. reportStatistics after finish() still works
     * because it reads only the local items.
     */
    private void finishRestore() {
        RunningState.setRunning(false);
        reportResult(startTime);
        recoverProcessor.clearItems();
        finish();
        reportStatistics();
    }

    /**
     * Runs on the main thread. what 5 carries index and result, 3 the current position, 4 the
     * progress as an Integer in obj, and 6 cancels the remaining rows. Unknown codes are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    handleSoftResult(msg.arg1, msg.arg2);
                    break;
                case 3:
                    adapter.setPosition(msg.arg1);
                    break;
                case 4:
                    adapter.setProgress((Integer) msg.obj);
                    break;
                case 6:
                    adapter.cancelRemaining();
                    break;
                default:
                    return;
            }
        }

        // index is used as an adapter position. Result codes 8193 to 8196 map to states 2 to 5,
        // and any other code leaves the state alone but still redraws.
        private void handleSoftResult(int index, int result) {
            SoftRestoreItem item = (SoftRestoreItem) adapter.getItem(index);
            if (item == null) {
                return;
            }
            switch (result) {
                case 8193:
                    item.state = 2;
                    // The icon is looked up again from the file path and version code, replacing
                    // the one set at load time.
                    item.icon = SoftwareUtils.getSoftIcon(SoftRestoringActivity.this, softManager,
                            item.filePath, item.versionCode);
                    break;
                case 8194:
                    item.state = 3;
                    break;
                case 8195:
                    item.state = 4;
                    break;
                case 8196:
                    item.state = 5;
                    break;
                default:
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * States 2 and 6 count as restored, 3 as skipped and 5 as failed; other states count nowhere.
     * Example: 5 items with 4 restored and 1 failed give syncResult 2, while 4 restored and 1
     * skipped give 0. An empty list counts as all restored and gives 1.
     */
    private synchronized void reportResult(long startTime) {
        int totalRestored = 0;
        int totalFailed = 0;
        int totalSkipped = 0;

        for (SoftRestoreItem item : items) {
            if (item.state == 2
                    || item.state == 6) {
                totalRestored++;
            } else if (item.state == 3) {
                totalSkipped++;
            } else if (item.state == 5) {
                totalFailed++;
            }
        }

        int syncResult;
        if (totalRestored == items.size()) {
            syncResult = 1;
        } else {
            syncResult = 2;
        }
        if (totalSkipped > 0) {
            syncResult = 0;
        }

        // Converts the processor's byte total to KB by integer division.
        long totalSize = recoverProcessor.getTotalSize() / 1024L;
        long stopTime = System.currentTimeMillis();
        SyncLogWriter writer = new SyncLogWriter();
        writer.saveSyncLog(
                AccountApiProvider.getAccount().getAccount(),
                4,
                startTime,
                stopTime,
                totalRestored,
                0,
                0,
                1,
                0L,
                totalSize,
                syncResult,
                totalRestored,
                0,
                0,
                totalRestored,
                totalFailed,
                totalSkipped);
    }

    /**
     * States 2 and 6 are counted apart but reported as one success total. The final count is
     * reported only when every item reached state 6, which an empty list also satisfies.
     */
    private void reportStatistics() {
        int successCount = 0;
        int userInstallSuccessCount = 0;
        int cancelCount = 0;
        int errorCount = 0;

        for (SoftRestoreItem item : items) {
            if (item.state == 2) {
                userInstallSuccessCount++;
            } else if (item.state == 6) {
                successCount++;
            } else if (item.state == 3) {
                cancelCount++;
            } else if (item.state == 5) {
                errorCount++;
            }
        }
        SoftUseUploadController.reportIntTriple(30337, 1, userInstallSuccessCount + successCount);
        SoftUseUploadController.reportIntTriple(30336, 0, cancelCount);
        SoftUseUploadController.reportIntTriple(30338, 2, errorCount);

        if (successCount == items.size()) {
            SoftUseUploadController.reportCount(30265, false);
        }
    }

    /**
     * Each early exit finishes and leaves items null. Selected values index into
     * getRecoverList(false), and indices past its end are skipped without notice, so items can be
     * shorter than the selection or even empty.
     */
    private void loadDataFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        ArrayList<Integer> selected = intent.getIntegerArrayListExtra("USER_SELECTED");
        if (selected == null || selected.isEmpty()) {
            finish();
            return;
        }

        recoverProcessor = SoftProcessorFactory.getPridaNoQueueProcessor();
        recoverProcessor.setObserver(this);
        ArrayList<SoftwareRecoverInfo> arrayRecoverInfo = recoverProcessor.getRecoverList(false);
        if (arrayRecoverInfo == null || arrayRecoverInfo.isEmpty()) {
            FileLog.logError("SoftRestoreActivity", "getDataFromIntent() arrayRecoverInfo null");
            finish();
            return;
        }

        items = new ArrayList<SoftRestoreItem>(selected.size());
        int size = arrayRecoverInfo.size();
        int retryCount = 0;
        for (Iterator<Integer> iter = selected.iterator(); iter.hasNext(); ) {
            int index = iter.next();
            if (index >= size) {
                continue;
            }
            SoftwareRecoverInfo info = arrayRecoverInfo.get(index);
            SoftRestoreItem item = new SoftRestoreItem();
            item.name = info.name;
            // Bytes become KB by integer division before formatting; for example 2,048,000 bytes
            // gives 2000 and 1,500 bytes gives 1.
            item.sizeText = FileSizeFormat.formatSizeMinimal(info.software_size / 1024L);
            item.fileSize = info.software_size;
            item.version = info.software_version;
            item.packageName = info.software_url;
            item.iconUrl = info.software_icon;
            item.icon = SoftwareUtils.getSoftIcon(this, softManager, info.software_name,
                    info.versioncode);
            item.id = info.indexInRespRecoverList;

            item.filePath = info.software_name;
            item.versionCode = info.versioncode;
            // retryCount is the item's position in items (0, 1, 2, …). startRecover pairs each
            // id with the same sequence, and onRetryBtnClick sends it back.
            item.retryCount = retryCount++;

            // Types 0, 1 and 3 set state 1. Type 2, and any value not listed, only logs or falls
            // through and leaves the item's state as it was created.
            int installedType = SoftwareUtils.getInstalledType(softManager, info.software_name,
                    info.versioncode);
            switch (installedType) {
                case 0:
                    // fall through
                case 1:
                    // fall through
                case 3:
                    item.state = 1;
                    break;
                case 2:
                    FileLog.logError("SoftRestoreActivity", "getDataFromIntent INSTALLED !!!!!!!!!!!!");
                    break;
            }

            items.add(item);
        }

        adapter = new SoftRestoreAdapter2(this, items, this);
        setListAdapter(adapter);
        // Set only after the adapter is attached, so the list view exists when the choice mode is
        // applied.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    /**
     * startTime is recorded even when items is null. Each id is paired with its position 0, 1, 2,
     * …, matching item.retryCount, and the request is queued off the main thread.
     */
    private void startRecover() {
        startTime = System.currentTimeMillis();
        final RecoverSelection request = new RecoverSelection();
        if (items == null) {
            return;
        }
        int retryCount = 0;
        for (SoftRestoreItem item : items) {
            request.add(item.id, retryCount++);
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean isSucc = recoverProcessor.addItem(request);
                // A refused request posts what 6 so that cancelRemaining runs on the handler's
                // thread; the handler ignores arg1 for this message.
                if (!isSucc) {
                    Message msg = handler.obtainMessage();
                    msg.what = 6;
                    msg.arg1 = 8194;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onInstallBtnClick passes to installApkWithRequest. resultCode
        // is ignored, and success is judged by reading the installed version instead.
        if (requestCode == 1) {
            if (isInstalledVersionMatch(pendingItem)) {
                adapter.markInstalled(pendingItem);
            }
        }
    }

    /**
     * Looks up item.filePath as a package name. Any lookup exception gives false, and a found
     * package counts only if its versionCode equals the item's.
     */
    private boolean isInstalledVersionMatch(SoftRestoreItem item) {
        if (item == null) {
            return false;
        }

        PackageManager pm = getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageInfo(item.filePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        if (pkgInfo != null) {
            return pkgInfo.versionCode == item.versionCode;
        } else {
            return false;
        }
    }

    @Override
    public void onCancelBtnClick(int index) {
        // The adapter's index goes to the processor unchanged.
        recoverProcessor.removeByIndex(index);
    }

    /**
     * index is matched against the item id, not the list position, and only the first match is used.
     * A missing local APK and no match at all both show the same toast. pendingItem changes only
     * when an install is launched.
     */
    @Override
    public void onInstallBtnClick(int index) {
        for (SoftRestoreItem item : items) {
            if (item.id == index) {
                String localPath = SoftwareUtils
                        .getLocalApkPath(item.filePath, item.versionCode);
                if (TextUtils.isEmpty(localPath)) {
                    ToastUtil.showToastByResId(R.string.soft_restore_finished_install_not_exist,
                            Toast.LENGTH_LONG);
                } else {
                    softManager.installApkWithRequest(localPath, SoftRestoringActivity.this,
                            true, 1);
                    pendingItem = item;
                    SoftUseUploadController.reportCount(30264, false);
                }
                return;
            }
        }
        ToastUtil.showToastByResId(R.string.soft_restore_finished_install_not_exist, Toast.LENGTH_LONG);
    }

    /**
     * Every item with this id adds its own retryCount. With no match the request stays
     * empty and removeItem is still called.
     */
    @Override
    public void onRetryBtnClick(int index) {
        FileLog.logError("SoftRestoreActivity", "onRetryBtnClick():" + index);
        RecoverSelection request = new RecoverSelection();
        for (SoftRestoreItem item : items) {
            if (item.id == index) {
                request.add(index, item.retryCount);
                FileLog.logError("SoftRestoreActivity", "软件是" + item.name);
            }
        }
        recoverProcessor.removeItem(request);
    }

    @Override
    public void onBottomViewRefresh(boolean finished) {
        if (finished) {
            RunningState.setRunning(false);
            bottomView.setVisibility(View.VISIBLE);
            topBar.setTitleText(R.string.soft_restoring_restored_title);
        } else {
            RunningState.setRunning(true);
            bottomView.setVisibility(View.GONE);
            topBar.setTitleText(R.string.soft_restoring_title);
        }
    }

    @Override
    public void pridaNoCurrentIndex(int index) {
        FileLog.logInfo("SoftRestoreActivity", "pridaNoCurrentIndex():" + index);
        Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.arg1 = index;
        handler.sendMessage(msg);
    }

    @Override
    public void pridaNoProgressChenged(int progress) {
        FileLog.logInfo("SoftRestoreActivity", "pridaNoProgressChenged():" + progress);
        Message msg = handler.obtainMessage();
        msg.what = 4;
        msg.obj = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void pridaNoSingleFinished(int index, int status) {
        FileLog.logInfo("SoftRestoreActivity", "pridaNoSingleFinished():" + index + ", " + status);
        Message msg = handler.obtainMessage();
        msg.what = 5;
        msg.arg1 = index;
        msg.arg2 = status;
        handler.sendMessage(msg);
    }

    public void pridaNoFinished(int taskId) {
        FileLog.logError("SoftRestoreActivity", "pridaNoFinished():" + taskId);
    }

    @Override
    public void pridaNoAllFinished() {
        FileLog.logError("SoftRestoreActivity", "pridaNoAllFinished():");
    }

    @Override
    public void pridaNoUserCancel() {
        FileLog.logError("SoftRestoreActivity", "pridaNoUserCancel()");
        // A user cancel reported by the processor takes the same what 6 path as a refused start
        // request.
        handler.sendEmptyMessage(6);
    }

    public void pridaNoOneTaskInstalled(int index) {
        FileLog.logError("SoftRestoreActivity", "pridaNoOneTaskInstalled():" + index);
    }

    public void pridaNoInstallTaskRequest(String name) {
        FileLog.logError("SoftRestoreActivity", "pridaNoInstallTaskRequest():" + name);
    }

}
