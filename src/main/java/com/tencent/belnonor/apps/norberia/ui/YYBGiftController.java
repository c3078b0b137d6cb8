/*
 * Drives a RecyclerView of app gift items, turning a tap on a row into starting, stopping,
 * installing or launching that app according to the item's DownloadState. The controller keeps its
 * own copy of the items, shares that list with SoftItemAdapter, and changes item states in place
 * before calling refreshItem to redraw one position on the UI thread. Downloads go through
 * startDownloads, where SD card and storage failures become a dialog or a toast plus a reset
 * state. The constructor hands downloadObserver to DownloadCenter and registers a package-install
 * receiver that marks matching items INSTALL_SUCCESS; release must be called when the list goes
 * away.
 */
package com.tencent.belnonor.apps.norberia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RecommendTypes.ViewType;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import app.download.observer.DownloadObserver;
import com.tencent.belnonor.apps.obterel.download.object.CardType;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadState;
import com.tencent.belnonor.apps.obterel.download.object.ObteRelType;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.RecommendDialog;
import com.tencent.belnonor.apps.obterel.install.InstallHelper;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.object.SoftItemStat;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.software.SoftwareInstaller;
import com.tencent.belnonor.ui.accesslayer.AppPackageSoftItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import downloadtask.DownloadTaskFactory;
import downloadexception.SdcardUnavailableException;
import downloadexception.StorageNotEnoughException;
import downloadreport.DownloadRequest;
import downloadreport.DownloadTracker;
import installreport.InstallTracker;
import account.AccountApiProvider;
import settings.InstallSettings;
import settings.Preferences;
import app.AppContext;
import qq.DetailStat;
import qq.InstallStat;
import qq.Stat;
import dialog.Dialogs;
import softutil.SoftItemTypes;

public final class YYBGiftController {
    Activity activity;
    /**
     * Filled from the constructor argument with addAll, so later changes to the caller's list do
     * not show here; the adapter holds this same list, so in-place state changes appear on
     * refresh.
     */
    ArrayList<AppPackageSoftItem> items = new ArrayList();
    /**
     * Every DownloadItem and statistics string built here is tagged with this box type.
     */
    ObteRelType boxType = ObteRelType.NEW_SOFTWARE_BOX;
    SoftItemAdapter adapter;
    private DownloadObserver downloadObserver = new DownloadListener(this);
    private RecyclerView recyclerView;

    /**
     * 加入等待WIFI的下载任务
     */
    static void startWifiWaitingDownload(YYBGiftController controller, AppPackageSoftItem aSoftItem, int aPosition) {
        // Unlike handleItemAction, the item and its task get priority 3, the task's third create
        // argument is false, and the item is marked WIFI_WAITING before the attempt.
        Stat.report(31794, false);
        aSoftItem.state = DownloadState.WIFI_WAITING;
        aSoftItem.priority = 3;
        List<DownloadItem> tasks = new ArrayList<DownloadItem>();
        DownloadItem task = DownloadTaskFactory.create(aSoftItem, controller.boxType, false, aPosition);
        task.priority = 3;
        tasks.add(task);
        // Sets the "S_B_D_T_I" preference to true on every call, before the download is even
        // tried.
        Preferences.getInstance().putBoolean("S_B_D_T_I", true);
        reportDownloadTask(aSoftItem, task);
        try {
            startDownloads(tasks);
        } catch (SdcardUnavailableException e) {
            Stat.report(31186, false);
            controller.showSdcardError();
            // An unusable SD card puts the item back to NORMAL so it can be tapped again; a
            // storage shortage below marks it FAIL instead.
            aSoftItem.state = DownloadState.NORMAL;
        } catch (StorageNotEnoughException e) {
            Stat.report(31187, false);
            Toast.makeText(AppContext.context,
                    controller.activity.getString(R.string.obterel_storage_not_enough, aSoftItem.appName),
                    Toast.LENGTH_SHORT).show();
            aSoftItem.state = DownloadState.FAIL;
        } finally {
            // 刷新列表
            controller.refreshItem(aPosition);
        }
    }

    public YYBGiftController(RecyclerView recyclerView, Activity activity, ArrayList<AppPackageSoftItem> items) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.items.addAll(items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // Auto-measure lets the list size itself to its content when it sits inside another
        // scrolling or wrap-content parent.
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SoftItemAdapter(activity, new ItemClickListener(this));
        adapter.setItems(this.items);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Paired with DownloadCenter.d().b in release; both use the same observer object, so this
        // field must not be replaced while the controller is live.
        DownloadCenter.d().a(downloadObserver);
        registerInstallReceiver();
    }

    public final void release() {
        // Unregistering a receiver that is not registered throws, so the Throwable catch keeps a
        // second release or an earlier failed registration from crashing.
        DownloadCenter.d().b(downloadObserver);
        try {
            if (installReceiver != null) {
                activity.unregisterReceiver(installReceiver);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public final void onItemClicked(int aMPosition) {
        // Positions at or past the end of the list are ignored, as are disabled or
        // non-downloadable items.
        if (aMPosition < items.size()) {
            AppPackageSoftItem aPPackageSoftItem = items.get(aMPosition);
            if (aPPackageSoftItem.isDisabled || !aPPackageSoftItem.isDownloadable) {
                return;
            }
            boolean bIsNetFree = true;
            NetworkType type = NetworkUtil.getNetworkType();
            // UNAVAILABLE counts as free so that, with no network, the confirm dialog is skipped
            // and handleItemAction shows the network error instead.
            bIsNetFree = (type == NetworkType.WIFI || type == NetworkType.UNAVAILABLE);
            // Only states that would start or resume a download ask first on a metered network; a
            // RUNNING item tapped on mobile data goes straight to handleItemAction.
            if (!bIsNetFree && (aPPackageSoftItem.state == DownloadState.FAIL ||
                    aPPackageSoftItem.state == DownloadState.PAUSE ||
                    aPPackageSoftItem.state == DownloadState.NORMAL ||
                    aPPackageSoftItem.state == DownloadState.PRE_DOWNLOADED ||
                    aPPackageSoftItem.state == DownloadState.WIFI_WAITING)) {
                // 非WIFI环境时，弹出对话框提示用户是否使用非wifi网络下载
                RecommendDialog recommendDialog = new RecommendDialog(activity);
                // The dialog text is the display name of the item's soft type;
                // ConfirmDialogListener receives the item and position for when the user answers.
                String msg = SoftItemTypes.getName(aPPackageSoftItem.softType);
                recommendDialog.setMessage(msg).setListener(new ConfirmDialogListener(this,
                        recommendDialog, aPPackageSoftItem, aMPosition)).show();
            } else {
                // 其它情况，先检测网络是否可用
                handleItemAction(aPPackageSoftItem, aMPosition);
            }
        }
    }


    private void handleItemAction(AppPackageSoftItem aSoftItem, int aPosition) {
        // States not listed here fall through the switch and the tap does nothing.
        switch (aSoftItem.state) {
            case NORMAL:
            case WIFI_WAITING:
            case PRE_DOWNLOADED:
            case PAUSE:
            case FAIL: {
                // 点开始或者继续
                if (aSoftItem.state == DownloadState.PRE_DOWNLOADED) {
                    Stat.report(30873, false);
                }
                if (aSoftItem.state == DownloadState.NORMAL && aSoftItem.cardType == CardType.OBTEREL_SINGLE_CARD) {
                    Stat.report(31350, false);
                }

                if (aSoftItem.state == DownloadState.NORMAL && aSoftItem.cardType == CardType.OBTEREL_TOPIC_CARD) {
                    Stat.report(31353, false);
                }

                if (aSoftItem.state == DownloadState.PAUSE) {
                    Stat.report(31199, false);
                }

                // Download-start statistics are sent before the URL and network checks, so they
                // are reported even when no download follows.
                reportDownloadStart(aSoftItem, aPosition);

                // With no URL only a report is sent; the state is not changed and the row is not
                // refreshed.
                if (TextUtils.isEmpty(aSoftItem.downloadUrl)) {
                    // 没有下载链接
                    StringBuilder sb = new StringBuilder();
                    // The report is a semicolon-joined string, for example
                    // "recover;<account>;com.example.app;12;1.2" for versionCode 12 and
                    // versionName "1.2".
                    sb.append("recover");
                    sb.append(";");
                    sb.append(AccountApiProvider.getAccount().getAccount());
                    sb.append(";");
                    sb.append(aSoftItem.packageName);
                    sb.append(";");
                    sb.append(aSoftItem.versionCode);
                    sb.append(";");
                    sb.append(aSoftItem.versionName);
                    Stat.report(30772, sb.toString(), false);
                    // 正常不会没有下载链接，万一没有则上报该事件

                } else {
                    // 有下载连接
                    if (!NetworkUtil.isNetworkAvailable()) {
                        // 没网

                        Stat.report(31184, false);

                        Dialogs.Builder alerBuilder = new Dialogs.Builder(activity,
                                activity.getClass());
                        alerBuilder.setMessage(R.string.dialog_net_access_err)
                                .setTitle(R.string.str_warmtip_title)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.str_view_net_setting,
                                        new NetSettingListener(this));
                        // The dialog's positive button uses NetSettingListener; the item's state
                        // is left unchanged, so the row still offers a start.
                        alerBuilder.create(1).show();
                    } else {
                        // 有网
                        boolean bIsNetFree = false;
                        NetworkType type = NetworkUtil.getNetworkType();
                        bIsNetFree = (type == NetworkType.WIFI);
                        // After these two steps the value is true exactly when the network type is
                        // not WIFI, and it is passed to the task factory as the metered-download
                        // flag.
                        bIsNetFree = !bIsNetFree;
                        // With auto install on, SoftwareInstaller is called with only the package
                        // name and no download task is created here.
                        if (InstallSettings.isAutoInstall()) {
                            Stat.report(31185, false);
                            // 自动安装时直接安装
                            SoftwareInstaller.install(activity, aSoftItem.packageName);
                        } else {
                            // 如果非自动安装
                            aSoftItem.state = DownloadState.WAITING;
                            // 缺省，非自动安装

                            List<DownloadItem> tasks = new ArrayList<DownloadItem>();
                            DownloadItem task = DownloadTaskFactory.create(aSoftItem, boxType,
                                    /* 如果当前是wifi，则不记录为流量下载 */bIsNetFree, aPosition);
                            // The factory output is given the item's softType explicitly before it
                            // is queued.
                            task.softType = aSoftItem.softType;
                            tasks.add(task);
                            reportDownloadTask(aSoftItem, task);

                            try {
                                startDownloads(tasks);
                            } catch (SdcardUnavailableException e) {
                                Stat.report(31186, false);
                                showSdcardError();
                                aSoftItem.state = DownloadState.NORMAL;
                            } catch (StorageNotEnoughException e) {
                                Stat.report(31187, false);
                                Toast.makeText(activity,
                                        activity.getString(R.string.obterel_storage_not_enough, aSoftItem.appName),
                                        Toast.LENGTH_SHORT).show();
                                aSoftItem.state = DownloadState.FAIL;
                            } finally {
                                // 刷新列表
                                refreshItem(aPosition);
                            }
                        }
                    }
                }
                break;
            }
            case RUNNING:
            case WAITING:
            case START: {
                // 下载中：停止下载

                Stat.report(30767, false);

                List<String> taskIds = new ArrayList<String>();
                taskIds.add(aSoftItem.taskId);
                // Priority is dropped to 0, and only this item's taskId is passed, with a null
                // first argument, to DownloadCenter.d().a.
                aSoftItem.priority = 0;
                DownloadCenter.d().a(null, taskIds);
                break;
            }
            case FINISH:
            case ROOT_INSTALL: {
                // 下载完成，准备安装
                installLocalPackage((SoftItem) aSoftItem, aPosition);
                break;
            }
            case INSTALL_SUCCESS: {
                Stat.report(34580, false);
                // 已经安装成功，准备启动
                try {
                    if (!TextUtils.isEmpty(aSoftItem.launchUrl)) {
                        // 有对应的启动地址时，通过该地址启动
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(aSoftItem.launchUrl);
                        intent.setData(content_url);
                        activity.startActivity(intent);
                        // After a launch through launchUrl, UiRefreshRunnable is posted to the UI
                        // thread; the launch-by-package path does not post it.
                        activity.runOnUiThread(new UiRefreshRunnable(this));
                    } else {
                        // 不存在对应的地址，按包名启动
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
                                aSoftItem.packageName);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any failure above, such as no activity handling the launchUrl or a null
                    // launch intent, falls back to launching by package name, and that attempt is
                    // skipped when no launch intent exists.
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
                            aSoftItem.packageName);
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                }

                // 统计已经安装
                InstallTracker tracker = new InstallTracker();
                tracker.trackInstall(aSoftItem.packageName, aSoftItem.versionCode,
                        aSoftItem.versionName);

                break;
            }
        }
    }

    final void reportDownloadStart(AppPackageSoftItem aItem, int aPosition) {
        Stat.report(34577, false);
        // The soft type is shifted left by 10 bits, so softType 3 gives 3072; the int cast
        // truncates if the shifted value is wider than int.
        int obteRelFrom = (int) (aItem.softType << 10);
        DetailStat.report(1, 3, aItem.appName, aItem.packageName, aItem.versionCode,
                aItem.versionName, aItem.fileSize, aItem.autoInstall, false,
                obteRelFrom, aItem.downloadUrl, aItem.extraOne, aItem.extraTwo, aItem.extraThree,
                aItem.extraFour);
        // The same SoftItemStat string format is used for the install report in
        // installLocalPackage, with ViewType.GRID and this controller's box type.
        String stat = SoftItemStat.build(boxType, aPosition, aItem.packageName, aItem.statKey, ViewType.GRID, aItem.autoInstall);
        Stat.report(30882, stat, false);
    }

    /**
     * Static so the static startWifiWaitingDownload can use it; it sends exactly one
     * DownloadRequest built from the item's display fields through an InstallTracker.
     */
    private static void reportDownloadTask(AppPackageSoftItem aItem, DownloadItem aDownloadItem) {
        DownloadRequest request = new DownloadRequest();
        request.downloadItem = aDownloadItem;
        request.iconUrl = aItem.iconUrl;
        request.launchUrl = aItem.launchUrl;
        request.title = aItem.title;
        request.size = aItem.size;

        DownloadTracker tracker = new InstallTracker();
        List<DownloadRequest> requests = new ArrayList<DownloadRequest>();
        requests.add(request);
        tracker.track(requests);
    }

    /**
     * Posting to the UI thread lets download and broadcast callbacks call this from any thread;
     * with no activity the refresh is dropped.
     */
    final void refreshItem(int aRefreshPosition) {
        if (activity != null) {
            activity.runOnUiThread(new ItemRefreshRunnable(this, aRefreshPosition));
        }
    }


    private void installLocalPackage(SoftItem aSoftItem,
                                     int aPosition) {
        Stat.report(30881, SoftItemStat.build(boxType, aPosition, aSoftItem.packageName, aSoftItem.statKey, ViewType.GRID, aSoftItem.autoInstall), false);
        boolean isAutoInstall = false;
        // isAutoInstall simply mirrors the item's flag and becomes 1 or 0 in the install report.
        if (aSoftItem.autoInstall) {
            isAutoInstall = true;
        }
        // 判断安装包是否存在，不存在则提示已删除
        File file = new File(aSoftItem.filePath);
        // A package file deleted since download resets the row to NORMAL with progress 0, so the
        // next tap downloads it again.
        if (!file.exists()) {
            Toast.makeText(activity,
                    activity.getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT)
                    .show();
            aSoftItem.state = DownloadState.NORMAL;
            aSoftItem.progress = 0;
            refreshItem(aPosition);
        } else {
            InstallStat.report(aSoftItem.packageName, aSoftItem.versionCode, aSoftItem.versionName,
                    aSoftItem.filePath, CardType.GIFT_CENTER_YYB, isAutoInstall == false ? 0 : 1, 0, aPosition,
                    ViewType.GRID, boxType, "", aSoftItem.extraOne, aSoftItem.extraTwo, aSoftItem.extraThree, aSoftItem.extraFour);
            // 上报
            InstallStat.reportPath(aSoftItem.packageName, aSoftItem.filePath);
            // The item's state is not changed here; it becomes INSTALL_SUCCESS only when the
            // package-added broadcast arrives.
            InstallHelper.install(activity, aSoftItem.filePath);
        }
    }

    final void showSdcardError() {
        Dialogs.Builder alerBuilder = new Dialogs.Builder(activity,
                activity.getClass());
        alerBuilder
                .setMessage(R.string.obterel_not_sdcard)
                .setTitle(R.string.str_warmtip_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.str_OK, new SdcardErrorListener(this));
        // SdcardErrorListener handles the positive button; the dialog only tells the user, and
        // callers reset the item's state themselves.
        alerBuilder.create(1).show();
    }

    private static void startDownloads(List<DownloadItem> aDownloadItems)
            throws SdcardUnavailableException, StorageNotEnoughException {
        // An empty list returns at once without calling DownloadCenter.
        if (aDownloadItems.size() == 0) {
            return;
        }
        try {
            DownloadCenter.d().b(aDownloadItems);
        } catch (SdcardUnavailableException e) {
            // The two storage exceptions are rethrown as new instances for callers to handle; any
            // other exception is only printed, so callers go on as if the tasks were queued.
            throw new SdcardUnavailableException();
        } catch (StorageNotEnoughException e) {
            throw new StorageNotEnoughException();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null until registerInstallReceiver runs in the constructor; release checks it before
     * unregistering.
     */
    private InstallBroadcastReceiver installReceiver;

    /**
     * 注册安装广播
     */
    private void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry "package:" data URIs, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        try {
            activity.registerReceiver(installReceiver, intentFilter);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // REPLACED broadcasts also reach this receiver, but only ACTION_PACKAGE_ADDED is acted
            // on.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                if (!TextUtils.isEmpty(packageName)) {
                    // 安装完成
                    if (packageName.startsWith("package:")) {
                        // 去掉包名前缀
                        packageName = packageName.substring("package:".length(),
                                packageName.length());
                    }
                    if (!TextUtils.isEmpty(packageName) && items != null && items.size() > 0) {
                        // The counter advances for every item, matching or not, so it equals the
                        // adapter position of each item.
                        int position = 0;
                        for (SoftItem item : items) {
                            // Every item with this package name is marked and refreshed, not only
                            // the first match.
                            if (item.packageName.equals(packageName)) {
                                item.state = DownloadState.INSTALL_SUCCESS;
                                refreshItem(position);
                            }
                            position++;
                        }
                    }
                }
            }
        }
    }
}
