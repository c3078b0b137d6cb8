/*
 * Shows the signed-in user's coin balance and a list of download-and-install tasks, and drives
 * each task through download, install, launch and reward claim. The screen starts by checking
 * login. After login it exchanges the account and then loads data into the shared tasks list
 * through scoreListener. Taps go through taskActionListener, which branches on the task status and
 * then on softItem.downloadMode. DownloadCenter events come back through downloadListener, which
 * finds the matching row by uniqueKey, updates its fields and calls refreshItem. The listener is
 * registered in initData and removed in onDestroy.
 */
package com.tencent.belnonor.apps.goldscore;

import network.NetworkChecker;
import login.LoginHelper;
import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.install.InstallStrategyFactory;
import app.postlogin.FinishOkTaskAd;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.ui.util.SettingsLauncher;
import app.ui.util.UiTaskManager;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import account.AccountApiProvider;
import account.AccountInfoApi;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import garvonor.GarvoNor;
import garvonor.GoldExchange;
import belvinix.GoldManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that pairs the coin-task list from GoldScoreManager with download progress from
 * DownloadCenter, using the shared tasks list as the single data source for the adapter.
 */
public class GoldScoreActivity extends PimBaseActivity {

    private static final String TAG = "GoldScoreActivity";

    private TextView coinNumView;
    private TextView exchangeView;
    private RecyclerView missionRecycler;
    private GoldScoreAdapter adapter;
    /**
     * The adapter is built over this same list instance, so the list is changed in place (clear,
     * addAll, removeAll) and never reassigned; a new list would leave the adapter showing the old
     * one.
     */
    private List<GoldScoreItem> tasks = new ArrayList<GoldScoreItem>();

    /**
     * Only the view with id exchange reacts, so attaching this listener to other views does
     * nothing.
     */
    private View.OnClickListener exchangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.exchange) {
                GoldScoreManager.getInstance().openExchangePage();
            }
        }
    };

    /**
     * Receives results from GoldScoreManager, and each callback posts its UI work to the main
     * thread before touching views or the list.
     */
    private GoldScoreManager.DataCallback scoreListener = new GoldScoreManager.DataCallback() {
        @Override
        public void onDataLoaded(final boolean isSuc, final List<GoldScoreItem> items, final int
                coins) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuc) {
                        // Empty-string concatenation turns the int into text, so setText takes the
                        // char-sequence overload rather than treating the number as a string
                        // resource id.
                        coinNumView.setText("" + coins);
                        // The rows are replaced rather than merged, so a reload shows exactly the
                        // items from this callback, with none left over from before.
                        tasks.clear();
                        tasks.addAll(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A failed load is handled the same way as a failed account exchange: a
                        // toast, then the screen closes.
                        Toast.makeText(AppContext.context, getString(R.string
                                .gold_score_account_change_fail), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }

        @Override
        public void onCoinsUpdated(final int coins) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    coinNumView.setText("" + coins);
                }
            });
        }
    };


    /**
     * Turns a tap on a task row into an action picked from the task status and its download mode.
     */
    private GoldScoreAdapter.ItemClickListener taskActionListener = new GoldScoreAdapter
            .ItemClickListener() {

        @Override
        public void onItemBound(GoldScoreItem binded, int pos) {
        }

        @Override
        public void onItemClicked(final GoldScoreItem item, GoldScoreAdapter adapter, final int
                position) {
            // Guards against a stale position, such as a tap on a row that was just removed in
            // onPackagesChecked; the task is then read from tasks rather than from the item
            // argument.
            if (position >= tasks.size()) {
                return;
            }
            final GoldScoreItem task = tasks.get(position);
            // Starts true and is cleared only when the device is on Wi-Fi, so on any other network
            // the confirmation dialog is shown.
            boolean showWifiDownloadDialog = true;
            switch (task.status) {
                case NORMAL:
                    // Within NORMAL tasks, the download mode decides the action: an active
                    // download is paused, an idle or failed one is started, a finished one is
                    // installed, and an installed one is opened to claim the reward.
                    switch (task.softItem.downloadMode) {
                        case START:
                        case WAITING:
                        case RUNNING: { //暂停任务
                            // The row is marked paused locally before DownloadCenter confirms, so
                            // the button changes at once; onPausedChanged later sets the same mode
                            // again.
                            task.softItem.downloadMode = DownloadStatus.PAUSE;
                            List<String> idsToPause = new ArrayList<>();
                            idsToPause.add(task.softItem.uniqueKey);
                            // Resets the Wi-Fi wait marker so that a manual pause is not treated
                            // as waiting for Wi-Fi; 3 is the value set by the wait-for-Wi-Fi
                            // choice and by onCancelled.
                            task.softItem.wifiWaitMode = 0;
                            // Pauses only this task's key; the first argument is passed as null.
                            DownloadCenter.getInstance().pauseTasks(null, idsToPause);
                            refreshItem(position, task, true);
                            break;
                        }

                        case FAIL:
                        case WIFI_WAITING:
                        case NORMAL:
                        case PAUSE: {
                            //用户点击了下载按钮
                            if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                                // 无网络连接
                                SoftUseUploadController.reportCount(31184, false);
                                // Offline taps stop here after reporting, and nothing is queued.
                                showNetErrorDialog();
                                return;
                            }
                            // 如果URL为空时，不能继续下载
                            if (TextUtils.isEmpty(task.softItem.extraOne)) {
                                // 软件下载地址为空
                                SoftUseUploadController.reportCountWithParam(30772, "downloadcenter;" + AccountApiProvider
                                        .getAccount().getAccount() + ";" + task.softItem.packageName + ";" + task.softItem.versionName + ";" + task
                                        .softItem.versionCode, false);
                                // With an empty extraOne the task cannot start; the report joins
                                // the account, package name, version name and version code with
                                // semicolons, and the user gets no toast.
                                return;
                            }
                            // 提示非WIFI网络下文件剩余大小
                            if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                                // Estimates the bytes still to fetch from the percentage progress:
                                // for sizeBytes 50,000,000 and downloadCount 40, it gives
                                // 50,000,000 × 60 / 100 = 30,000,000, which is then formatted for
                                // the toast.
                                String sizeInfo = FileSizeFormat.formatSizeDecimal(task.softItem.sizeBytes * (100
                                        - task.softItem.downloadCount) / 100L);
                                String content = getString(R.string.obterel_download_under_gprs_wording, sizeInfo);
                                Toast.makeText(GoldScoreActivity.this, content, Toast.LENGTH_SHORT).show();
                            } else {
                                // On Wi-Fi there is no size toast and no dialog, so the code goes
                                // straight to startDownload below.
                                showWifiDownloadDialog = false;
                            }
                            // When the ConfigFacade check is true, no download is started here;
                            // the user is sent to a market search for the package.
                            if (ConfigFacade.isGooglePlay()) {
                                SoftUseUploadController.reportCount(31185, false);
                                //跳转到应用市场搜索
                                MarketLauncher.launchMarketSearch(GoldScoreActivity.this, task.softItem.packageName);
                                return;
                            }
                            // Off Wi-Fi, the user first sees the remaining-size toast and then
                            // this dialog, which lets them choose to wait for Wi-Fi or download
                            // now.
                            if (showWifiDownloadDialog) {
                                showWifiDownloadDialog(task, showWifiDownloadDialog, position);
                                break;
                            }

                            // Reached only on Wi-Fi; the item is queued as WAITING.
                            startDownload(task, showWifiDownloadDialog, position, DownloadStatus.WAITING);
                            break;
                        }

                        // A finished download is installed from the package path kept in
                        // softItem.language.
                        case FINISH: {
                            // 判断安装包是否存在
                            File file = new File(task.softItem.language);
                            // If the package file is gone, the row goes back to NORMAL with zero
                            // progress, so the next tap downloads it again instead of trying to
                            // install.
                            if (!file.exists()) {
                                Toast.makeText(GoldScoreActivity.this,
                                        getString(R.string.obterel_install_package_has_delete),
                                        Toast.LENGTH_SHORT).show();
                                task.softItem.downloadMode = DownloadStatus.NORMAL;
                                task.softItem.downloadCount = 0;
                                task.softItem.downloadedSize = 0L;
                                refreshItem(position, task, true);
                                break;
                            }
                            // Reports the install start with this row's position and the soft-list
                            // scene, then opens the installer for the same path.
                            SoftInstallReportHelper.reportInstallBegin(task.softItem.packageName, task.softItem.versionName, task.softItem.versionCode
                                    , task.softItem.language, DownloadScene.OBTEREL_SOFT_LIST, task.softItem.hasUpdate ? 1 : 0, 0, position,
                                    RcmReportItem.DisplayStyle.GRID, ObterelEntryScene.INIT, "",
                                    task.softItem.recommendId, task.softItem.topicId,
                                    task.softItem.reportInfo,
                                    task.softItem.trackExtra);
                            //跳转直接安装
                            SoftInstallReportHelper.startInstallActivity(task.softItem.packageName, task.softItem.language);
                            // Also hands the item to the current install strategy, converted with
                            // RECOVER scene; the flag is true only when wifiWaitMode is 3.
                            ArrayList<DownloadItem> items = new ArrayList<>(1);
                            items.add(DownloadItemConverter.toDownloadItem(task.softItem, ObterelEntryScene.RECOVER, task
                                    .softItem.wifiWaitMode == 3, position));
                            InstallStrategyFactory.getInstallStrategy().install(items);
                            break;
                        }

                        // Installed app: the user confirms, then the app is launched and the task
                        // is reported as finished to claim coins.
                        case INSTALL_SUCCESS:
                            // The dialog is built on the main thread because it needs the Activity
                            // as its context.
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogManager.DialogBuilder dialogBuilder =
                                            new DialogManager.DialogBuilder(GoldScoreActivity.this, GoldScoreActivity.class);
                                    dialogBuilder.setTitleRes(R.string.soft_download_reminder_title)
                                            .setMessage(AppContext.context.getString(R.string.str_opp_third_app, task.softItem.name))
                                            .setPositiveButtonRes(R.string.str_OK,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                //打开第三方app
                                                                Intent intent = getPackageManager().getLaunchIntentForPackage(task
                                                                        .softItem.packageName);
                                                                // If the package has no launch intent, startActivity
                                                                // throws and the catch below swallows it, so
                                                                // finishTask is skipped and no reward is claimed.
                                                                startActivity(intent);
                                                                // Claims the reward using the mission value and
                                                                // reported count; the result arrives in
                                                                // onAccomplishResult, and its UI updates are posted
                                                                // back to the main thread.
                                                                GoldScoreManager.getInstance().finishTask(task.missionDetail.value,
                                                                        task.missionDetail.reportedCount, "", new GoldManager
                                                                                .AccomplishCallback() {
                                                                            @Override
                                                                            public void onAccomplishResult(int i, boolean success) {
                                                                                if (success) {
                                                                                    // Repeatable missions count down: with totalCount 3,
                                                                                    // a success leaves 2 and the row stays open unless
                                                                                    // GoldScoreManager no longer lists it as pending; a
                                                                                    // count of 1 or less finishes the row at once.
                                                                                    if (task.missionDetail.totalCount > 1) {
                                                                                        task.missionDetail.totalCount--;
                                                                                        if (!GoldScoreManager.getInstance().isPendingTask(task)) {
                                                                                            // The row is marked finished and its binding is
                                                                                            // saved with RECEIVR status, so the stored state
                                                                                            // matches what is shown.
                                                                                            task.status = GoldScoreItem.ItemStatus
                                                                                                    .FINISH;
                                                                                            //更新绑定数据状态
                                                                                            GoldScoreItemStore.saveBinding(task
                                                                                                    .missionDetail.value, task.softItem
                                                                                                    .packageName, task.softItem.iconUrl,
                                                                                                    task.softItem.name, GoldScoreItemStore
                                                                                                            .BoundItem.BindStatus
                                                                                                            .RECEIVR, task.softItem.uniqueKey,
                                                                                                    task.missionDetail.reportedCount, task
                                                                                                            .softItem.authorName, task
                                                                                                            .softItem.authorUrl);
                                                                                        }
                                                                                    } else {
                                                                                        task.status = GoldScoreItem.ItemStatus.FINISH;
                                                                                    }
                                                                                    // The success toast and row refresh run on the UI
                                                                                    // thread, because this callback comes from
                                                                                    // GoldManager.
                                                                                    runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            Toast.makeText(GoldScoreActivity.this,
                                                                                                    getString(R.string
                                                                                                            .gold_socre_receive_success),
                                                                                                    Toast.LENGTH_SHORT)
                                                                                                    .show();
                                                                                            refreshItem(position, task, true);
                                                                                        }
                                                                                    });
                                                                                } else {
                                                                                    runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            Toast.makeText(GoldScoreActivity.this,
                                                                                                    getString(R.string
                                                                                                            .gold_socre_receive_fail),
                                                                                                    Toast.LENGTH_SHORT).show();
                                                                                        }
                                                                                    });
                                                                                }
                                                                            }
                                                                        });
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            // The dialog is dismissed even if the launch or the
                                                            // claim threw.
                                                            dialog.dismiss();
                                                        }
                                                    }).setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Back press or tapping outside can cancel; the cancel
                                    // listener only dismisses.
                                    dialogBuilder.setCancelable(true);
                                    dialogBuilder.create(2).show();
                                }
                            });
                            break;
                        default: {
                            // Any other download mode opens the software detail screen for this
                            // item.
                            ObterelSoftwareDetailActivity.jumpToMe(GoldScoreActivity.this, task.softItem, ObterelEntryScene.INIT,
                                    position);
                        }
                    }
                    break;
                // No break follows, so FINISH falls into default, which only breaks; the tip toast
                // is the only effect.
                case FINISH:
                    Toast.makeText(GoldScoreActivity.this, getString(R.string.golde_score_task_finish_tips), Toast.LENGTH_SHORT).show();
                default:

                    break;
            }
        }
    };

    /**
     * Maps DownloadCenter events onto rows by matching uniqueKey case-insensitively. Each handler
     * stops at the first match, and an event for a key not in tasks changes nothing.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onDownloadStarted(String downloadId) {
            // The counter tracks the row index alongside the for-each, so refreshItem gets the
            // adapter position of the match.
            int i = 0;
            for (GoldScoreItem item : tasks) {
                if (item.softItem.uniqueKey.equalsIgnoreCase(downloadId)) {
                    item.softItem.downloadMode = DownloadStatus.START;
                    refreshItem(i, item, false);
                    break;
                }
                i++;
            }
        }

        @Override
        public void onProgress(final String downloadId, final int progress, final long curBytes) {
            // Progress events are handled on the UI thread, so the list is read and changed on the
            // same thread that rebinds it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int i = 0;
                    for (GoldScoreItem item : tasks) {
                        if (item.softItem.uniqueKey.equalsIgnoreCase(downloadId)) {
                            // The progress value is stored in downloadCount, which the click
                            // handler treats as a percentage when it estimates the remaining size.
                            item.softItem.downloadMode = DownloadStatus.RUNNING;
                            item.softItem.downloadCount = progress;
                            item.softItem.downloadedSize = curBytes;
                            refreshItem(i, item, false);
                            break;
                        }
                        i++;
                    }
                }
            });
        }

        @Override
        public void onInstalled(String downloadId, String apkPath) {
            FileLog.logInfo("MyObterelManageCenter", "downloadSuccess1:" + downloadId);
            int i = 0;
            for (GoldScoreItem item : tasks) {
                if (item.softItem.uniqueKey.equalsIgnoreCase(downloadId)) {
                    // FINISH is the mode that makes the next tap install the package.
                    item.softItem.downloadMode = DownloadStatus.FINISH;
                    refreshItem(i, item, true);
                    break;
                }
                i++;
            }
        }

        @Override
        public void onError(String downloadId, int errorCode, String apkPath) {
            int i = 0;
            for (GoldScoreItem item : tasks) {
                if (item.softItem.uniqueKey.equalsIgnoreCase(downloadId)) {
                    // A failed row goes back to the download branch on its next tap, since FAIL is
                    // handled like NORMAL and PAUSE there.
                    item.softItem.downloadMode = DownloadStatus.FAIL;
                    refreshItem(i, item, true);
                    break;
                }
                i++;
            }
        }

        @Override
        public void onRemoved(String downloadId) {
            int i = 0;
            for (GoldScoreItem item : tasks) {
                if (item.softItem.uniqueKey.equalsIgnoreCase(downloadId)) {
                    // A removed download is marked INSTALL_SUCCESS, which makes the next tap offer
                    // to open the app and claim the reward.
                    item.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    refreshItem(i, item, true);
                    break;
                }
                i++;
            }
        }

        @Override
        public void onPausedChanged(String downloadId, boolean isPause) {
            int i = 0;
            for (GoldScoreItem item : tasks) {
                if (item.softItem.uniqueKey.equalsIgnoreCase(downloadId)) {
                    // The mode becomes PAUSE whatever isPause is; only the Wi-Fi wait marker
                    // depends on it.
                    item.softItem.downloadMode = DownloadStatus.PAUSE;
                    if (isPause) {
                        item.softItem.wifiWaitMode = 0;
                    }
                    refreshItem(i, item, false);
                    break;
                }
                i++;
            }
        }

        @Override
        public void onCancelled(String downloadId) {
            int i = 0;
            for (GoldScoreItem item : tasks) {
                if (item.softItem.uniqueKey.equalsIgnoreCase(downloadId)) {
                    item.softItem.downloadMode = DownloadStatus.PAUSE;
                    // A cancelled task is marked as waiting for Wi-Fi (mode 3), the same state the
                    // wait-for-Wi-Fi dialog button sets.
                    item.softItem.wifiWaitMode = 3;
                    refreshItem(i, item, true);
                    break;
                }
                i++;
            }
        }

        @Override
        public void onItemsLoaded(List<DownloadItem> list) {

        }

        @Override
        public void onRecordUpdated(String pkgName, String versionName, String url) {
            // Stores versionName into reportInfo for the first row whose uniqueKey matches the
            // pkgName argument, and returns after that match.
            for (GoldScoreItem item : tasks) {
                if (item.softItem.uniqueKey.equalsIgnoreCase(pkgName)) {
                    item.softItem.reportInfo = versionName;
                    return;
                }
            }
        }

        @Override
        public void onDownloadsChanged() {

        }

        @Override
        public void onPackagesChecked(final List<String> fixables) {
            // A null list changes nothing; duplicate keys can add the same item twice, which
            // removeAll tolerates.
            if (fixables != null) {
                final List<GoldScoreItem> checked = new ArrayList<>();
                for (String pkg : fixables) {
                    for (GoldScoreItem item : tasks) {
                        if (pkg.equals(item.softItem.uniqueKey)) {
                            checked.add(item);
                            break;
                        }
                    }
                }
                // Matching rows are removed on the UI thread with a full refresh, since their
                // positions shift.
                if (checked.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removing rows shifts positions, which is why onItemClicked checks
                            // the position against the list size.
                            tasks.removeAll(checked);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void onRefresh() {

        }
    };

    @Override
    protected void initData() {
        // Views are bound here, then the adapter is built over the shared tasks list before the
        // listener is registered, so early download events find a ready adapter.
        setContentView(R.layout.goldscorelayout);
        coinNumView = findViewById(R.id.coinnum);
        exchangeView = findViewById(R.id.exchange);
        exchangeView.setOnClickListener(exchangeClickListener);
        missionRecycler = findViewById(R.id.missionsrv);
        LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        // refreshItem reads this LinearLayoutManager back from the RecyclerView and casts it, so
        // the layout manager must stay a LinearLayoutManager.
        missionRecycler.setHasFixedSize(true);
        missionRecycler.setNestedScrollingEnabled(false);
        adapter = new GoldScoreAdapter(this, tasks, taskActionListener);
        missionRecycler.setLayoutManager(manager);
        missionRecycler.setAdapter(adapter);
        // This registration is paired with removeListener in onDestroy; without that,
        // DownloadCenter would keep the listener and this Activity alive.
        DownloadCenter.getInstance().addListener(downloadListener);

    }

    @Override
    protected void onUIInitFinished() {
        // A logged-in user goes straight to the account exchange; otherwise login is started, and
        // its result returns in onActivityResult with request code 46.
        if (AccountApiProvider.getAccount().isLogined()) {
            readJumpFromIntent();
        } else {
            jumpToBackUriIfNeeded();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen refreshes only the coin balance, not the task list.
        GoldScoreManager.getInstance().updateCoins(scoreListener);
    }

    private void readJumpFromIntent() {
        // The task list is loaded only after the exchange returns 0; any other code closes the
        // screen with the same toast as a failed load.
        GoldScoreManager.getInstance().exchangeAccount(new GoldExchange.ExchangeCallback() {
            @Override
            public void onExchange(final int i, GarvoNor garvoNor) {
                if (i == 0) {
                    GoldScoreManager.getInstance().loadData(scoreListener);
                } else {
                    Toast.makeText(AppContext.context, getString(R.string
                            .gold_score_account_change_fail), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadCenter.getInstance().removeListener(downloadListener);
    }

    // 跳转登录
    private void jumpToBackUriIfNeeded() {
        // The task id and the login request code are both 46, and onActivityResult checks that
        // same value before it removes the task.
        UiTaskManager.setTask(46);
        LoginHelper.getInstance().login(this, 46, new FinishOkTaskAd());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录返回的结果
        if (requestCode == 46) {
            // The pending UI task is removed whatever the login outcome.
            UiTaskManager.removeTask();
            AccountInfoApi accountInfoProvider = AccountApiProvider.getAccount();
            // Only a non-null, logged-in account goes on to load data; cancel or failure closes
            // the screen.
            if (accountInfoProvider != null && accountInfoProvider.isLogined()) {
                readJumpFromIntent();
            } else {
                // 登录失败或者用户取消登录
                finish();
            }
        }
    }

    /**
     * 刷新Item
     *
     * @param position          列表位置
     * @param item              需要刷新的item
     * @param forceNotifyVisibl 当item不在可视区域内时，是否执行通知刷新
     */
    private void refreshItem(int position, GoldScoreItem item, boolean forceNotifyVisibl) {
        // Copies the parameters into finals so the posted Runnable can use them, letting callers
        // on any thread call this method.
        final int pos = position;
        final GoldScoreItem task = item;
        final boolean refList = forceNotifyVisibl;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager manager = (LinearLayoutManager) missionRecycler
                        .getLayoutManager();
                int firstVisible = manager.findFirstVisibleItemPosition();
                int lastVisible = manager.findLastVisibleItemPosition();

                // Rows on screen are rebound in place through their holder. For rows off screen
                // the full list is refreshed only when forced: with rows 3–8 visible, pos 10 and
                // force false does nothing, but force true calls notifyDataSetChanged.
                if (firstVisible <= pos && pos <= lastVisible) {
                    View view = missionRecycler.getLayoutManager().findViewByPosition
                            (pos);
                    // A position in the visible range may have no attached view yet; the update is
                    // then dropped.
                    if (view == null) {
                        return;
                    }
                    // The view tag is expected to hold the adapter's ItemViewHolder; an untagged
                    // view is skipped.
                    if (view.getTag() != null) {
                        GoldScoreAdapter.ItemViewHolder holder = (GoldScoreAdapter.ItemViewHolder)
                                view.getTag();
                        adapter.updateItemState(holder, task);
                    }
                } else {
                    if (refList) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Offline warning whose positive button opens system settings; it has no negative button.
     */
    private void showNetErrorDialog() {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this,
                getClass());
        dialogBuilder.setMessageRes(R.string.dialog_net_access_err).setTitleRes(R.string.str_warmtip_title).setIconRes(android
                .R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsLauncher.openSettings(GoldScoreActivity.this);
                            }
                        });
        // The argument to create selects the dialog form; 1 is used for single-button dialogs and
        // 2 for two-button ones in this class.
        dialogBuilder.create(1).show();
    }

    /**
     * 提示非WIFI条件下操作
     */
    private void showWifiDownloadDialog(final GoldScoreItem item, final boolean isChecked,
                                        final int position) {
        // Reports that the dialog was shown, and each button reports its own choice before it
        // acts.
        SoftUseUploadController.reportCount(31792, false);
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this,
                getClass());
        // Not cancelable, so the user must pick one of the two buttons.
        dialogBuilder.setMessageRes(R.string.obterel_smart_download_message).setTitleRes(R.string
                .str_warmtip_title).setCancelable(false).setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string
                .obterel_smart_download_wait_wifi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoftUseUploadController.reportCount(31794, false);
                dialog.dismiss();
                // Marks the task as waiting for Wi-Fi and queues it as PAUSE rather than WAITING.
                item.softItem.wifiWaitMode = 3;
                startDownload(item, false, position, DownloadStatus.PAUSE);
            }
        }).setNegativeButton(getString(R.string
                        .obterel_smart_download_immediately,
                FileSizeFormat.formatSizeMinimal(item.softItem.sizeBytes / 1024L)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(31793, false);
                        dialog.dismiss();
                        // isChecked is true on this path, because the dialog is opened only when
                        // showWifiDownloadDialog is true.
                        startDownload(item, isChecked, position, DownloadStatus.WAITING);
                    }
                });
        dialogBuilder.create(2).show();
    }


    /**
     * 下载软件
     */
    private void startDownload(GoldScoreItem task, boolean wifiOnly, int position, DownloadStatus
            status) {
        // 开始下载
        try {
            // Converts the row into a DownloadItem using the soft item's own position; the
            // position argument is used only for the UI refresh.
            DownloadItem toStart = DownloadItemConverter.toDownloadItem(task.softItem,
                    ObterelEntryScene.RECOVER, wifiOnly, task.softItem.position);
            toStart.status = status;
            // The stored flag is the inverse of the parameter: the wait-for-Wi-Fi button passes
            // false and stores true, while the download-now button passes true and stores false.
            toStart.wifiOnly = !wifiOnly;
            List<DownloadItem> items = new ArrayList<>();
            // The queued item is a new DownloadItem built from toStart, not toStart itself.
            items.add(new DownloadItem(toStart));
            DownloadCenter.getInstance().retryAddDownloadTasks(items);
            // The binding is saved with NORMAL status only after the task is queued; if either
            // exception is thrown, nothing is saved.
            GoldScoreItemStore.saveBinding(task.missionDetail.value, task.softItem.packageName, task.softItem.iconUrl,
                    task.softItem.name,
                    GoldScoreItemStore.BoundItem.BindStatus.NORMAL, task.softItem.uniqueKey,
                    task.missionDetail.reportedCount, task.softItem.authorName, task.softItem.authorUrl);
        } catch (StorageUnavailableException e) {
            // Storage is not available: the row goes back to NORMAL and the SD card dialog
            // explains why.
            SoftUseUploadController.reportCount(31186, false);
            task.softItem.downloadMode = DownloadStatus.NORMAL;
            showSdcardErrorDialog();
        } catch (InsufficientSpaceException e2) {
            // Not enough space: the row is marked FAIL, so a later tap tries again.
            SoftUseUploadController.reportCount(31187, false);
            Toast.makeText(GoldScoreActivity.this,
                    getString(R.string.obterel_storage_not_enough, task.softItem.name),
                    Toast.LENGTH_SHORT).show();
            task.softItem.downloadMode = DownloadStatus.FAIL;
        } finally {
            // The row is refreshed on every path, with or without an exception, and the refresh is
            // forced so it also shows when the row is off screen.
            refreshItem(position, task, true);
        }
    }

    /**
     * Storage warning with a single OK button that only dismisses.
     */
    private void showSdcardErrorDialog() {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this,
                getClass());
        dialogBuilder.setMessageRes(R.string.obterel_not_sdcard).setTitleRes(R.string.str_warmtip_title).setIconRes(android
                .R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        dialogBuilder.create(1)
                .show();
    }
}
