/*
 * Turns the cloud APK backups cached in BackupAppCache into search rows and acts on a row's button
 * by the download state of the matching cached item. setResultListener builds one SearchItem per
 * cloud item. It marks a row WAITING when an installed app matches that item's version, app name
 * and package name. bindButton looks the cached item up again by package and version, then
 * launches the app, starts, resumes or retries the download, or installs the finished file. The
 * constructor registers with EventBus and release unregisters. While registered, progress events
 * pass to the listener given through setProgressListener.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.v3.advbk.BackupAppCache;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.file.ui.transfercenter.downloader.FileTransferBtn;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.StringUtil;

import model.CheckedItem;
import model.FileItemRef;

import download.DownloadItem2;
import download.DownloadPaths;
import download.FileDownloadCenter;

import app.AppContext;
import app.filesearch.BackupManager2;
import appmanager.PieceWriter;
import app.util4.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchDownloadAdapter extends SearchAdapterBase {
    /**
     * Replaced with a fresh list on each setResultListener call; bindButton never reads it and
     * goes back to the cache instead.
     */
    private List<SearchItem> items;
    /**
     * Stays null until setProgressListener is called, and both event handlers drop events while it
     * is null.
     */
    private AdvancedBackupSearchActivity.ProgressListener progressListener;

    public SearchDownloadAdapter(Context context, RecyclerView.Adapter rootAdapter) {
        super(context, rootAdapter);
        // The check keeps a repeated construction path from registering the same instance twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    void setResultListener(final AdvancedBackupSearchActivity.ResultListener listener) {
        items = new ArrayList<>();
        ArrayList<DownloadItem2> cloudItems = BackupAppCache.getInstance().getCloudItems();
        List<LocalAppInfo> installedApps = BackupAppCache.getInstance().getInstalledApps();
        // Identity-based, so contains below matches only the very same cached object, whatever
        // equals DownloadItem2 defines; an item that matches several installed apps is simply
        // added again with no effect.
        Set<DownloadItem2> installedMatches = Collections.newSetFromMap(new IdentityHashMap<DownloadItem2, Boolean>());
        // 本地已安装相同版本的应用标记为 WAITING，点击时直接打开
        for (DownloadItem2 cItem : cloudItems) {
            // Each cloud item is compared with every installed app, so the cost grows with the
            // product of the two list sizes.
            for (LocalAppInfo iApp : installedApps) {
                if (StringUtil.isStringEqual(iApp.getVersionName(), cItem.fileInfo.apkExt.appId)
                        && StringUtil.isStringEqual(iApp.getAppName(), cItem.fileInfo.apkExt.label) && StringUtil.isStringEqual(iApp.getPackageName(),
                        cItem.fileInfo.apkExt.token)) {
                    // Only this list's SearchItem is marked WAITING; the cached DownloadItem2
                    // keeps its own state. A match needs version, app name and package name all
                    // equal.
                    installedMatches.add(cItem);
                }
            }
        }
        for (DownloadItem2 cItem : cloudItems) {
            SearchItem sItem = new SearchItem();
            sItem.appName = cItem.fileInfo.apkExt.label;
            sItem.versionName = cItem.fileInfo.apkExt.appId;
            sItem.packageName = cItem.fileInfo.apkExt.token;
            // Integer division truncates, e.g. a fileSize of 1500000 gives 1464.
            sItem.size = cItem.fileInfo.fileSize / 1024;
            // The installed match overrides whatever download state the cached item holds, so the
            // row offers "open" rather than a transfer action.
            sItem.state = installedMatches.contains(cItem) ? TransferState.WAITING : cItem.state;
            // Fractional progress is truncated toward zero by the cast.
            sItem.progress = (int) cItem.progress;

            // An icon is looked up only when there is no preview URL; it stays null if no
            // installed app matches all three fields, while a non-blank URL goes into message
            // instead.
            if (StringUtil.isBlank(cItem.fileInfo.previewUrl)) {
                for (LocalAppInfo iApp : installedApps) {
                    if (StringUtil.isStringEqual(iApp.getAppName(), cItem.fileInfo.apkExt.label) && StringUtil
                            .isStringEqual(iApp.getPackageName(), cItem.fileInfo.apkExt.token) && StringUtil.isStringEqual(iApp.getVersionName(),
                            cItem.fileInfo.apkExt.appId)) {
                        sItem.icon = iApp.getIcon();
                        break;
                    }
                }
            } else {
                sItem.message = cItem.fileInfo.previewUrl;
            }
            items.add(sItem);
        }
        // Rows are built even with no listener, but nobody receives them.
        if (listener != null) {
            listener.onResultLoaded(items);
        }
    }

    @Override
    void bindButton(int position, SearchItem data, FileTransferBtn buttonView) {
        // WAITING here comes from the installed-match marking, so the click opens the installed
        // package; any exception while resolving or starting it is caught and turned into a toast.
        if (data.state == TransferState.WAITING) {
            try {
                Intent intent = AppContext.context.getPackageManager().
                        getLaunchIntentForPackage(data.packageName);
                AppContext.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(AppContext.context, "抱歉，未找到对应应用", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        DownloadItem2 item = null;
        // Matching uses package name and version only, not the label, and the first hit wins; with
        // no hit the click does nothing.
        List<DownloadItem2> downloadItems = BackupAppCache.getInstance().getCloudItems();
        for (DownloadItem2 downloadItem : downloadItems) {
            if (StringUtil.isStringEqual(downloadItem.fileInfo.apkExt.token, data.packageName) &&
                    StringUtil.isStringEqual(downloadItem.fileInfo.apkExt.appId, data.versionName)) {
                item = downloadItem;
                break;
            }
        }
        if (item != null) {
            switch (item.state) {
                // CANCELED/FAILED and PAUSED/IN_PROGRESS all hand the item to
                // FileDownloadCenter.handleClick; states without a case, such as WAITING on the
                // cached item, do nothing.
                case CANCELED:
                case FAILED:
                    FileDownloadCenter.getInstance().handleClick(item);
                    break;
                case UNKNOWN:
                    // The cast means this adapter must be built with an Activity context, or a
                    // ClassCastException is thrown.
                    BackupManager2.getInstance().download(item.fileInfo, (Activity) context);
                    break;
                case PAUSED:
                case IN_PROGRESS:
                    FileDownloadCenter.getInstance().handleClick(item);
                    break;
                case COMPLETED:
                    // The installed check compares package name and label but not version, so any
                    // installed copy of the app triggers the uninstall prompt.
                    boolean isInstalled = false;
                    List<LocalAppInfo> listApps = BackupAppCache.getInstance().getInstalledApps();
                    for (LocalAppInfo appInfo : listApps) {
                        if (StringUtil.isStringEqual(appInfo.getPackageName(), item.fileInfo.apkExt.token) && StringUtil
                                .isStringEqual(appInfo.getAppName(), item.fileInfo.apkExt.label)) {
                            isInstalled = true;
                            break;
                        }
                    }
                    if (isInstalled) {
                        // Copied into a final local so the anonymous listener can capture it.
                        final DownloadItem2 capturedItem = item;
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context,
                                SearchDownloadAdapter.class);
                        builder.setMessage("卸载提示");
                        builder.setSecondaryMessage("目前已安装" + StringUtil.nullToEmpty(item.fileInfo.apkExt.label) + "，安装旧版需先卸载当前安装版本。\n卸载当前版本后不再保留当前版本的数据。请确认是否继续安装旧版。");
                        builder.setPositiveButton("继续安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only the uninstall is launched; the install of the downloaded
                                // file is not started from this button.
                                PieceWriter.launchUninstall(AppContext.context, capturedItem.fileInfo.apkExt.token);
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCentered(true);
                        builder.create(2).show();
                    } else {
                        // The file is expected directly under the download directory under its
                        // filename; if it is gone a toast is shown instead of installing.
                        final String filePath = DownloadPaths.DOWNLOAD_DIR + File.separator + item.fileInfo.filename;
                        if (!new File(filePath).exists()) {
                            ToastHelper.showToast("找不到本地文件");
                        } else {
                            InstallCenter.install(AppContext.context, filePath);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    void release() {
        // Guarded so that calling release more than once does no harm.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    void setProgressListener(AdvancedBackupSearchActivity.ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Forwards progress for items whose belong is 2, keyed by the package token; FAILED updates
     * are not forwarded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileItemRef item) {
        if (item.item.fileInfo.belong == 2 && item.item.state != TransferState.FAILED && progressListener !=
                null) {
            progressListener.onProgress(item.item.fileInfo.apkExt.token, item.item.state, item.item
                    .progress);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckedItem event) {
        // Forwards the item's current state and progress only when the event reports it as
        // unchecked.
        if (event.item.fileInfo.belong == 2 && !event.isChecked && progressListener != null) {
            progressListener.onProgress(event.item.fileInfo.apkExt.token, event.item.state, event.item.progress);
        }
    }
}
