/*
 * Shows the apps the user picked for restore, hands them to the restore manager, and shows
 * progress and per-app results until the user leaves. onCreate reads the picked indexes from the
 * intent and builds one row item per valid backup record, then startDownload queues every row on a
 * worker thread. Manager callbacks arrive through the listener methods, which only post messages
 * to the handler, so the adapter and row states change inside handleMessage. Leaving through the
 * back key, its dialog or the bottom view goes through exitRestoring, which reports results,
 * cancels the queue and closes the page.
 */
package com.tencent.qqpim.ui.software.restore;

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

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.SoftProcessorFactory;
import com.tencent.qqpim.sdk.accesslayer.def.SoftwareRecoverInfo;
import com.tencent.qqpim.sdk.apps.appmanager.ApplicationManager;
import com.tencent.qqpim.sdk.apps.backup2.SoftOperationListener;
import com.tencent.qqpim.sdk.apps.backup2.SoftRestoreManager;
import com.tencent.qqpim.sdk.apps.backup2.SoftwareUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.sync.report.SyncReporter;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.software.restore.sort.IntPairQueue;
import com.tencent.qqpim.ui.util.SizeFormatter;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * 正在恢复中...页面
 */
public class SoftRestoringActivity extends ListActivity implements SoftOperationListener, RestoreAdapter.AdapterListener {
    /** TAG */
    private static final String TAG = "SoftRestoreActivity";

    /** 恢复管理器 */
    private SoftRestoreManager recoverQueue;

    /** 恢复列表 */
    private ArrayList<SoftRestoreItem2> items = null;

    /** 列表适配器 */
    private RestoreAdapter adapter;

    /** 顶部条 */
    private AndroidLTopbar topBar = null;

    /** 底部 */
    private View bottomView;

    /** 等待安装的软件 */
    private SoftRestoreItem2 pendingItem = null;

    /** 安装管理器 */
    private ApplicationManager installer;

    /** 开始恢复的时间 */
    private long startTime;

    /**
     * Order matters: installer must exist before loadIntentData, which uses it for icons and
     * install state, and startDownload needs the items and recoverQueue that loadIntentData sets.
     * If loadIntentData calls finish, startDownload still runs but does nothing because items
     * stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.soft_restoring);

        topBar = (AndroidLTopbar) findViewById(R.id.soft_restoring_top_bar);
        topBar.setTitleText(R.string.soft_restoring_title);
        bottomView = findViewById(R.id.soft_restoring_bottom);
        // onRestoreStateChanged hides this view while restoring and shows it once the restore is
        // finished.
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRestoring();
            }
        });

        installer = new ApplicationManager(this);

        loadIntentData();

        startDownload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back exits at once when the adapter reports nothing restoring; otherwise a confirm
        // dialog asks first, and the key is consumed either way because result stays true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!adapter.isRestoring()) {
                exitRestoring();
            } else {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SoftRestoringActivity.this,
                        SoftRestoringActivity.class);
                // The positive button only dismisses, so restoring goes on; the negative button
                // leaves through exitRestoring, the same as the bottom view.
                builder.setTitleRes(R.string.str_warmtip_title).setMessageRes(R.string.soft_restoring_return_msg).setPositiveButtonRes(
                        R.string.soft_restoring_return_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButtonRes(R.string.soft_restoring_return_return, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitRestoring();
                    }
                });
                builder.create(2).show();
            }
        } else {
            // Keys other than back keep the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still registered for this activity, such as the back-key confirm;
        // adapter is null when loadIntentData finished before creating it.
        DialogManager.dismissAll(SoftRestoringActivity.class);
        if (adapter != null) {
            adapter.release();
        }
    }

    /** 退出恢复页面 */
    private void exitRestoring() {
        // The result report runs before cancel, so it counts row states as they stand when the
        // user leaves; reportStatistics runs after finish, which only schedules the close, so
        // items is still readable.
        RunningStateChecker.setRunning(false);
        reportRestoreResult(startTime);
        recoverQueue.cancel();
        finish();
        reportStatistics();
    }

    /**
     * 软件恢复结果上报给业务后台
     * 
     * @param startTime 开始恢复起始时间
     */
    private synchronized void reportRestoreResult(long startTime) {
        // FINISHED and INSTALLED both count as success; waiting, restoring and not-enough-space
        // rows fall into none of the three counters.
        int restoreSuccessCount = 0;
        int restoreFailedCount = 0;
        int restoreCanceledCount = 0;
        for (SoftRestoreItem2 item : items) {
            if (item.state4 == RestoreItemState.RESTOREING_FINISHED || item.state4 == RestoreItemState.RESTOREING_INSTALLED) {
                restoreSuccessCount++;
            } else if (item.state4 == RestoreItemState.RESTOREING_FAILED) {
                restoreFailedCount++;
            } else if (item.state4 == RestoreItemState.RESTOREING_CANCEL) {
                restoreCanceledCount++;
            }
        }
        // 1: 全部成功，2: 未全部成功，0: 有失败
        int result;
        // Example: 3 rows all finished or installed gives 1; 2 finished and 1 cancelled gives 2;
        // any failed row then forces 0 even if others succeeded. An empty list gives 1 because 0
        // equals 0.
        if (restoreSuccessCount == items.size()) {
            result = 1;
        } else {
            result = 2;
        }
        if (restoreFailedCount > 0) {
            result = 0;
        }

        // Integer division by 1024, so 2047 becomes 1 and anything below 1024 becomes 0.
        long sum_progress = recoverQueue.getTotalSize()/1024;
        long endTime = System.currentTimeMillis();
        SyncReporter reporter = new SyncReporter();
        /* 上报业务后台 */
        reporter.report(AccountInfoFactory.getAccountInfo().getAccount(), 
                4,
                startTime, 
                endTime, 
                restoreSuccessCount, 
                0,
                0, 
                1, 
                0L,
                sum_progress, 
                result, 
                restoreSuccessCount, 
                0, 
                0, 
                restoreSuccessCount, 
                restoreCanceledCount, 
                restoreFailedCount);
    }

    /** 上报统计 */
    private void reportStatistics() {
        // Unlike reportRestoreResult, finished and installed rows are counted apart so the last
        // check can tell whether every row was already installed.
        int finishedCount = 0;
        int installedCount = 0;
        int failedCount = 0;
        int canceledCount = 0;
        for (SoftRestoreItem2 item : items) {
            if (item.state4 == RestoreItemState.RESTOREING_FINISHED) {
                finishedCount++;
            } else if (item.state4 == RestoreItemState.RESTOREING_INSTALLED) {
                installedCount++;
            } else if (item.state4 == RestoreItemState.RESTOREING_FAILED) {
                failedCount++;
            } else if (item.state4 == RestoreItemState.RESTOREING_CANCEL) {
                canceledCount++;
            }
        }

        PerfStatsDelegate.recordRange(30337, 1, finishedCount + installedCount);
        PerfStatsDelegate.recordRange(30336, 0, failedCount);
        PerfStatsDelegate.recordRange(30338, 2, canceledCount);
        // Holds only when every row is INSTALLED; an empty list also satisfies it.
        if (installedCount == items.size()) {
            PerfStatsDelegate.recordCount(30265);
        }
    }

    /** 从intent获取获取数据 */
    private void loadIntentData() {
        // Each early return calls finish and leaves items and adapter null, which startDownload
        // and onDestroy both check for.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The extra holds positions into the manager's recover list, not into the UI list.
        ArrayList<Integer> indexOfUserSelected = intent
                .getIntegerArrayListExtra("USER_SELECTED");
        if (indexOfUserSelected == null || indexOfUserSelected.isEmpty()) {
            finish();
            return;
        }

        // The listener is registered here, before startDownload queues any task.
        recoverQueue = SoftProcessorFactory.getPridaNoQueueProcessor();
        recoverQueue.setListener(this);
        ArrayList<SoftwareRecoverInfo> recoverInfos = recoverQueue.getRecoverInfos(false);
        if (recoverInfos == null || recoverInfos.isEmpty()) {
            Logger.e(TAG, "getDataFromIntent() arrayRecoverInfo null");
            finish();
            return;
        }

        items = new ArrayList<SoftRestoreItem2>(indexOfUserSelected.size());
        int size = recoverInfos.size();
        int indexInUiList = 0;
        // Positions at or past the end of the recover list are skipped silently. flags is taken
        // only for accepted rows, so it equals the row's position in items: selected [0, 5, 2]
        // with 3 infos yields two rows with flags 0 and 1.
        for (int index : indexOfUserSelected) {
            if (index < size) {
                SoftwareRecoverInfo info = recoverInfos.get(index);
                SoftRestoreItem2 item = new SoftRestoreItem2();
                item.name = info.name;
                item.sizeText = SizeFormatter.formatKilobytes(info.software_size);
                item.size3 = info.software_size;
                item.version = info.software_version;
                item.downloadUrl = info.software_url;
                item.iconUrl = info.software_icon;
                item.icon = SoftwareUtil.getAppIcon(this, installer, info.software_name,
                        info.versioncode);
                // recoverIndex keeps the record's own index from the response list; the install
                // and retry callbacks look rows up by it.
                item.recoverIndex = info.indexInRespRecoverList;
                item.packageName2 = info.software_name;
                item.versionCode = info.versioncode;
                
                item.flags = indexInUiList++;
                
                // NOT_EXIST, NOT_INSTALL and INSTALLED_VERSION_GREATER_THAN_NET rows start as
                // waiting; for INSTALLED and any other state, state4 is not assigned here.
                SoftwareUtil.InstallState installState = SoftwareUtil.getInstalledState(installer,
                        info.software_name, info.versioncode);
                switch (installState) {
                    case INSTALLED:
                        Logger.e(TAG, "getDataFromIntent INSTALLED !!!!!!!!!!!!");
                        break;
                    case NOT_EXIST:
                        item.state4 = RestoreItemState.RESTORING_WAITING;
                        break;
                    case NOT_INSTALL:
                        item.state4 = RestoreItemState.RESTORING_WAITING;
                        break;
                    case INSTALLED_VERSION_GREATER_THAN_NET:
                        item.state4 = RestoreItemState.RESTORING_WAITING;
                        break;
                    default:
                        break;
                }
                items.add(item);
            }
        }

        adapter = new RestoreAdapter(SoftRestoringActivity.this, items, this);
        setListAdapter(adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    /** 开始下载 */
    private void startDownload() {
        // startTime is set here and later sent as the restore start by reportRestoreResult.
        startTime = System.currentTimeMillis();
        final IntPairQueue queue = new IntPairQueue();
        if (items != null) {
            int flags = 0;
            // Each pair is the record index and the row position, built in the same order as
            // loadIntentData, so the second value matches item.flags; handleSingleResult treats a
            // reported position as a row index into the adapter.
            for (SoftRestoreItem2 item : items) {
                queue.append(item.recoverIndex, flags++);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // addRestoreTask runs on a worker thread; when it returns false, a CUR_FAIL
                    // message with failure code 8194 marks every row failed through the handler.
                    if (!recoverQueue.addRestoreTask(queue)) {
                        Message msg = handler.obtainMessage();
                        msg.what = CUR_FAIL;
                        // 恢复失败
                        msg.arg1 = 8194;
                        handler.sendMessage(msg);
                    }
                }
            }, "thread_soft_recover_download").start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final int FLAG_FOR_SYSTEM_INSTALLER = 1;
        // Request code 1 matches the last argument passed to installApk in onInstallBtnClick; the
        // row is marked installed only if the package now exists with the same versionCode, so a
        // cancelled or different install leaves it unchanged.
        if (requestCode == FLAG_FOR_SYSTEM_INSTALLER) {
            if (isPackageInstalled(pendingItem)) {
                adapter.onInstalled(pendingItem);
            }
        }
    }

    /**
     * 判断软件包是否已安装且版本一致
     * 
     * @param item 要检查的软件
     * @return 已安装返回true，否则返回false
     */
    private boolean isPackageInstalled(SoftRestoreItem2 item) {
        boolean installed = false;
        if (item == null) {
            return installed;
        }
        PackageManager pm = getPackageManager();
        // A version mismatch returns false, and any exception from getPackageInfo, which throws
        // NameNotFoundException for a missing package, also counts as not installed.
        try {
            PackageInfo pi = pm.getPackageInfo(item.packageName2, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                if (pi.versionCode == item.versionCode) {
                    installed = true;
                }
            }
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Message what codes for the handler below; CUR_FAIL applies its arg1 code to every row, and
     * each other code carries one listener callback.
     */
    private final static int CUR_FAIL = 0x02;
    private final static int CURRENT_INDEX = 0x03;
    private final static int PROGRESS = 0x04;
    private final static int SINGLE_FINISHED = 0x05;
    private final static int CANCELED = 0x06;

    
    /**
     * Created while the activity is built, so it is bound to that thread's looper; all adapter and
     * row-state changes happen here rather than in the listener callbacks, which only post
     * messages.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CURRENT_INDEX:
                    adapter.setCurrentIndex(msg.arg1);
                    break;
                case PROGRESS:
                    // The progress value travels boxed in obj, as pridaNoProgressChanged stores
                    // it.
                    adapter.setProgress((Integer) msg.obj);
                    break;
                case SINGLE_FINISHED:
                    handleSingleResult(msg.arg1, msg.arg2);
                    break;
                case CANCELED:
                    adapter.onUserCancel();
                    break;
                case CUR_FAIL:
                    // Applies the single code in arg1 to every row position from 0 to getCount() -
                    // 1.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        handleSingleResult(i, msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 显示单个软件恢复结果
         * 
         * @param position 软件在列表中的位置
         * @param returnCode 恢复结果状态码
         */
        private void handleSingleResult(int position, int returnCode) {
            // Codes 8193 to 8196 map to finished, failed, not enough space and cancelled; any
            // other code leaves state4 as it was, though the list is still refreshed.
            SoftRestoreItem2 item = (SoftRestoreItem2) adapter.getItem(position);
            if (item != null) {
                switch (returnCode) {
                    case 8193: // 恢复成功
                        item.state4 = RestoreItemState.RESTOREING_FINISHED;
                        // On success the icon is looked up again from the package name and
                        // versionCode.
                        item.icon = SoftwareUtil.getAppIcon(SoftRestoringActivity.this, installer,
                                item.packageName2, item.versionCode);
                        break;
                    case 8194: // 恢复失败
                        item.state4 = RestoreItemState.RESTOREING_FAILED;
                        break;
                    case 8195: // 空间不够
                        item.state4 = RestoreItemState.RESTOREING_NOT_ENOUGH_SPACE;
                        break;
                    case 8196: // 用户取消
                        item.state4 = RestoreItemState.RESTOREING_CANCEL;
                        break;
                    default:
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        }

    };

    @Override
    public void onRestoreIndexClick(int restoreIndex) {
        // Passes the adapter's index straight to the manager's setMode; nothing else changes here.
        recoverQueue.setMode(restoreIndex);
    }

    @Override
    public void onInstallBtnClick(int indexOfRecoverList) {
        // Takes the first row whose recoverIndex matches; the same toast is shown when no row
        // matches or when SoftwareUtil returns no APK path.
        SoftRestoreItem2 itemToInstall = null;
        for (SoftRestoreItem2 item : items) {
            if (item.recoverIndex == indexOfRecoverList) {
                itemToInstall = item;
                break;
            }
        }

        if (itemToInstall != null) {
            String apkPath = SoftwareUtil.getApkPath(itemToInstall.packageName2,
                    itemToInstall.versionCode);
            if (TextUtils.isEmpty(apkPath)) {
                ToastUtil.showToastRes(R.string.soft_restore_finished_install_not_exist,Toast.LENGTH_LONG);
                return;
            }
            // pendingItem is set only after installApk is called, so onActivityResult checks that
            // row; a later click replaces it.
            installer.installApk(apkPath, SoftRestoringActivity.this, true, 1);
            pendingItem = itemToInstall;
            PerfStatsDelegate.recordCount(30264);
        } else {
            ToastUtil.showToastRes(R.string.soft_restore_finished_install_not_exist,Toast.LENGTH_LONG);
            return;
        }
    }

    @Override
    public void onRetryBtnClick(int indexOfRecoverList) {
        Logger.e(TAG, "onRetryBtnClick():" + indexOfRecoverList);
        // Collects every row with this recoverIndex, paired with its flags, and passes them to
        // removeRestoreTask.
        IntPairQueue queue = new IntPairQueue();
        for (SoftRestoreItem2 item : items) {
            if (item.recoverIndex == indexOfRecoverList) {
                queue.append(indexOfRecoverList, item.flags);
                Logger.e(TAG, "软件是" + item.name);
            }
        }
        recoverQueue.removeRestoreTask(queue);
    }

    @Override
    public void onRestoreStateChanged(boolean isFinished) {
        // Keeps RunningStateChecker in step: running while restoring, not running once finished.
        if (isFinished) {
            RunningStateChecker.setRunning(false);
            bottomView.setVisibility(View.VISIBLE);
            topBar.setTitleText(R.string.soft_restoring_restored_title);
        } else {
            RunningStateChecker.setRunning(true);
            bottomView.setVisibility(View.GONE);
            topBar.setTitleText(R.string.soft_restoring_title);
        }
    }

    
    @Override
    public void pridaNoCurrentIndex(int currentIndex) {
        Logger.i(TAG, "pridaNoCurrentIndex():" + currentIndex);
        // Listener callbacks only forward their arguments through the handler.
        Message msg = handler.obtainMessage();
        msg.what = CURRENT_INDEX;
        msg.arg1 = currentIndex;
        handler.sendMessage(msg);
    }

    @Override
    public void pridaNoProgressChanged(int signleProgress) {
        Logger.i(TAG, "pridaNoProgressChenged():" + signleProgress);
        Message msg = handler.obtainMessage();
        msg.what = PROGRESS;
        msg.obj = signleProgress;
        handler.sendMessage(msg);
    }

    @Override
    public void pridaNoSingleFinished(int position, int returnCode) {
        Logger.i(TAG, "pridaNoSingleFinished():" + position + ", " + returnCode);
        Message msg = handler.obtainMessage();
        msg.what = SINGLE_FINISHED;
        msg.arg1 = position;
        msg.arg2 = returnCode;
        handler.sendMessage(msg);
    }

    @Override
    public void pridaNoAllFinished() {
        // Only logs; the finished UI is driven by onRestoreStateChanged.
        Logger.e(TAG, "pridaNoAllFinished():");
    }

    @Override
    public void pridaNoUserCancel() {
        Logger.e(TAG, "pridaNoUserCancel()");
        // CANCELED carries no arguments; adapter.onUserCancel handles it when the handler runs.
        handler.sendEmptyMessage(CANCELED);
    }
}
