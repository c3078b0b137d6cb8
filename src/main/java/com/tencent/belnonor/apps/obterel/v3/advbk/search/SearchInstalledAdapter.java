/*
 * Lists the device's apps for search with their current upload state, and sends a button click to
 * AdvancedBackupHelper for the matching app. setResultListener starts an asynchronous load through
 * BackupAppLoader. Its callback merges both returned lists into installedApps and then builds the
 * rows, pairing each app with its upload task by package name. bindButton reads installedApps, so
 * it relies on that load having finished. EventBus events for uploads with fileType 2 are
 * forwarded to the progress listener set by setProgressListener.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk.search;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.belnonor.apps.obterel.v3.advbk.AdvancedBackupHelper;
import com.tencent.belnonor.apps.obterel.v3.advbk.BackupAppLoader;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.file.ui.transfercenter.downloader.FileTransferBtn;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import model.ItemHolder;
import model.SelectedItem;

import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchInstalledAdapter extends SearchAdapterBase {
    private List<SearchItem> items;
    private List<LocalAppInfo> installedApps;
    private AdvancedBackupSearchActivity.ProgressListener progressListener;

    public SearchInstalledAdapter(Context context, RecyclerView.Adapter rootAdapter) {
        super(context, rootAdapter);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    void release() {
        // Pairs with the registration done in the constructor.
        EventBus.getDefault().unregister(this);
    }

    @Override
    void setResultListener(final AdvancedBackupSearchActivity.ResultListener listener) {
        BackupAppLoader loader = new BackupAppLoader();
        loader.loadUnbackedApps(new AdvancedBackupHelper.ClassifyCallback() {
            @Override
            public void onResult(List<LocalAppInfo> unInstalledApps, List<LocalAppInfo>
                    installedApps1) {
                // Replaced on every load; apps from the first callback list come before those from
                // the second, and a null list is skipped.
                installedApps = new ArrayList<>();
                synchronized (SearchInstalledAdapter.this) {
                    if (unInstalledApps != null) {
                        installedApps.addAll(unInstalledApps);
                    }
                    if (installedApps1 != null) {
                        installedApps.addAll(installedApps1);
                    }
                }
                // The listener is passed through unchanged and must be non-null, since buildItems
                // calls onResultLoaded on it directly.
                buildItems(listener);
            }
        });
    }

    private void buildItems(AdvancedBackupSearchActivity.ResultListener listener) {
        // For each app the first uploading task with the same package name supplies state and
        // truncated progress; apps with no task keep a null state and progress 0.
        List<UploadFileItem> uploadedItems = FileUploadCenter.getInstance().getUploadingTasks();
        items = new ArrayList<>();
        if (installedApps != null) {
            for (LocalAppInfo appInfo : installedApps) {
                SearchItem item = new SearchItem();
                item.packageName = appInfo.getPackageName();
                item.appName = appInfo.getAppName();
                item.versionName = appInfo.getVersionName();
                item.size = appInfo.getSize();
                item.icon = appInfo.getIcon();
                if (uploadedItems != null) {
                    for (UploadFileItem uploadFileItem : uploadedItems) {
                        if (StringUtil.isStringEqual(uploadFileItem.fileInfo.packageName, appInfo.getPackageName())) {
                            item.state = uploadFileItem.state;
                            item.progress = (int) uploadFileItem.progress;
                            break;
                        }
                    }
                }
                items.add(item);
            }
        }
        listener.onResultLoaded(items);
    }

    @Override
    public void bindButton(int position, SearchItem data, FileTransferBtn buttonView) {
        // Requires installedApps to be loaded; the first app with the row's package name is handed
        // on, and a click with no match does nothing.
        for (LocalAppInfo appInfo : installedApps) {
            if (StringUtil.isStringEqual(data.packageName, appInfo.getPackageName())) {
                AdvancedBackupHelper.getInstance().handleAppClick(appInfo, buttonView
                        .getContext());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemHolder item) {
        FileLog.logInfo(toString(), "onEvent " + item.item.fileInfo.name + " " + item.item
                .progress);
        // Only uploads of fileType 2 that have not FAILED reach the listener, keyed by package
        // name.
        if (progressListener != null && item.item.fileInfo.fileType == 2 && item.item.state !=
                TransferState.FAILED) {
            progressListener.onProgress(item.item.fileInfo.packageName, item.item.state, item.item
                    .progress);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedItem event) {
        // Folder selections are ignored; only file selections of fileType 2 are forwarded.
        if (event.item.fileInfo.fileType == 2 && !event.isFolder && progressListener != null) {
            progressListener.onProgress(event.item.fileInfo.packageName, event.item.state, event.item
                    .progress);
        }
    }

    @Override
    void setProgressListener(AdvancedBackupSearchActivity.ProgressListener listener) {
        this.progressListener = listener;
    }

}
