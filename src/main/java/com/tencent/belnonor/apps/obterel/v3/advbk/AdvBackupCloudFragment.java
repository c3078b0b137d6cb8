/*
 * Shows the user's cloud-backed-up apps in two lists: backups that match no installed app, and
 * backups that match one on version, app name and package name. When the user is logged in and
 * online, loading waits for FileOperateRepo to finish. The split is then computed on
 * BackgroundExecutor from BackupAppCache, and both adapters are built on the main thread. Later
 * refreshes reuse those adapters through setItems, addItems and removeItems, so they rely on that
 * first build having run. Package broadcasts, EventBus events, delete callbacks and action codes
 * exchanged with AdvancedBackupActivity keep the lists, counts, header statistics and edit mode in
 * step.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ResultCallback;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.file.ui.search.ui.SearchSelectedFragment;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import network.NetworkChecker;
import account.AccountInfo2;
import executor.BackgroundExecutor;
import app.AppContext;
import app.filesearch.BackupManager2;
import appmanager.PieceWriter;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import download.DownloadItem2;
import download.DownloadPaths;
import download.FileDownloadCenter;
import app.report2.SoftUseUploadController;
import file.FileVipReporter;
import file.StorageCountUtils;
import model.CheckedItem;
import model.FileItemRef;
import model.SelectedItem;
import storage.StorageInfo;
import storage.StorageManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvBackupCloudFragment extends Fragment implements View.OnClickListener {
    private static final String logTag = AdvBackupCloudFragment.class.getSimpleName();

    /**
     * Hidden while cloud data loads. updateCounts shows it again only when at least one of the two
     * lists has items.
     */
    private ViewGroup contentView;

    /**
     * Header and footer are swapped by enterEditMode and exitEditMode, so only one of them is
     * visible at a time.
     */
    private RelativeLayout headerLayout;

    /**
     * Lists backups with no matching installed app. It gets its layout manager and adapter in the
     * main-thread step of refreshLocalMatches.
     */
    private RecyclerView unresumedRecycler;
    /**
     * Lists backups that matched an installed app. Every item placed here has state COMPLETED.
     */
    private RecyclerView resumedRecycler;

    private TextView unresumedCountText;
    private TextView resumedCountText;

    /**
     * The confirm-delete control. updateDeleteButton keeps its label in step with the number and
     * total size of selected items in both lists.
     */
    private TextView deleteButton;

    private TextView headerAppNumText;
    private TextView headerStorageText;

    private FrameLayout footerLayout;
    private RelativeLayout unresumedCountLayout;
    private RelativeLayout resumedCountLayout;

    /**
     * Both adapters stay null until refreshLocalMatches posts its main-thread step.
     * onPackageInstalled, handleCloudAction and the EventBus handlers check for that null.
     */
    private AdvBackupAdapter unresumedAdapter;
    private AdvBackupAdapter resumedAdapter;

    private ImageView loadingImage;
    private RelativeLayout emptyLayout;
    private Button gotoBackupButton;

    /**
     * Created and registered on the host activity in onActivityCreated, and unregistered from it
     * in onDestroy.
     */
    private BroadcastReceiver packageReceiver = null;
    /**
     * Kept as a field so dismissDeletingDialog can close it from either delete callback.
     */
    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The guard makes repeated onCreateView calls harmless, since EventBus throws when the
        // same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_advbackup_cloud, container, false);
        bindViews(layout);
        // Must follow bindViews, because loadData immediately uses loadingImage, contentView and
        // emptyLayout.
        loadData();
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The usage count is reported only when the page becomes visible to the user, not when it
        // is hidden.
        if (isVisibleToUser) {
            SoftUseUploadController.reportCount(37879, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(logTag, "onActivityCreated");

        // Every handled broadcast ends by reloading BackupAppCache. Only an install also moves an
        // item between lists right away, through onPackageInstalled.
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (StringUtil.isStringEqual(intent.getAction(), "android.intent.action.PACKAGE_ADDED")) {   // 判断是否是安装动作
                    // Package broadcasts carry a package: URI, so its scheme-specific part is the
                    // bare package name.
                    String appPackageName = intent.getData().getSchemeSpecificPart();         // 获取被添加应用的包名
                    FileLog.logError(logTag, appPackageName + "安装成功");
                    onPackageInstalled(appPackageName);

                } else if (StringUtil.isStringEqual(intent.getAction(), "android.intent.action.PACKAGE_REPLACED")) {
                    String appPackageName = intent.getData().getSchemeSpecificPart();         // 获取被替换应用的包名
                    FileLog.logError(logTag, appPackageName + "替换成功");
                } else if (StringUtil.isStringEqual(intent.getAction(), "android.intent.action.PACKAGE_REMOVED")) {
                    String appPackageName = intent.getData().getSchemeSpecificPart();         // 获取被移除应用的包名
                    FileLog.logError(logTag, appPackageName + "卸载成功");
                }

                // Runs for every action received, so later matching passes see the installed set
                // after adds and removals.
                BackupAppCache.getInstance().reloadAppsAsync();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.MY_PACKAGE_REPLACED");
        // Package broadcasts carry data, and an IntentFilter that names no data scheme never
        // matches an intent with data. Without this line the receiver would get nothing.
        filter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, filter);
    }

    /**
     * Looks up every view by id and makes the fragment the click listener for both buttons.
     * onClick then tells the two buttons apart by view id.
     */
    public void bindViews(View layout) {
        contentView = layout.findViewById(R.id.content_view);
        headerLayout = layout.findViewById(R.id.header_view);
        unresumedRecycler = layout.findViewById(R.id.recv_unresume);
        resumedRecycler = layout.findViewById(R.id.recv_resumed);

        unresumedCountText = layout.findViewById(R.id.tv_unresume_sum);
        resumedCountText = layout.findViewById(R.id.tv_resumed_sum);

        deleteButton = layout.findViewById(R.id.btn_delete);

        headerAppNumText = layout.findViewById(R.id.tv_header_appnum);
        headerStorageText = layout.findViewById(R.id.tv_header_storage);

        footerLayout = layout.findViewById(R.id.fl_footer);
        unresumedCountLayout = layout.findViewById(R.id.rl__unresume_sum);
        resumedCountLayout = layout.findViewById(R.id.rl__resumed_sum);

        loadingImage = layout.findViewById(R.id.iv_loading);
        emptyLayout = layout.findViewById(R.id.rl_empty_layout);
        gotoBackupButton = layout.findViewById(R.id.btn_goto_backup);
        deleteButton.setOnClickListener(this);
        gotoBackupButton.setOnClickListener(this);
    }

    private void loadData() {
        // The spinner starts before either branch. It is hidden at the end of the main-thread step
        // of refreshLocalMatches.
        showLoadingAnimation();
        // When logged out or offline, the code skips waiting for the cloud list and splits
        // whatever BackupAppCache already holds. If that is nothing, updateCounts shows the empty
        // layout.
        if (!AccountInfo2.getInstance().isLogined() || !NetworkChecker.isNetworkAvailable(AppContext.context)) {
            ToastHelper.showToast("请登陆");
            refreshLocalMatches();
            return;
        }
        // Both the content and the empty layout stay hidden until updateCounts picks which one to
        // show.
        contentView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // The list passed to the callback is not read. The callback only triggers
        // refreshLocalMatches, which takes its data from BackupAppCache.getCloudItems.
        FileOperateRepo.getInstance().whenLoaded(new FileOperateRepo.FileListListener() {
            @Override
            public void onFilesLoaded(ArrayList<CloudFileInfo> list) {
                // Hops to the main thread first. refreshLocalMatches then moves the matching work
                // onto the background executor itself.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLocalMatches();
                    }
                });
            }
        });
    }

    /**
     * Builds both lists from scratch. The matching runs on the background executor, then a
     * runnable posted to the recycler builds the layout managers, adapters and decorations and
     * calls updateCounts.
     */
    private void refreshLocalMatches() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Copies the cache's list, so iterator.remove below shrinks only this local list
                // and leaves BackupAppCache untouched.
                final ArrayList<DownloadItem2> unresumedItems = new ArrayList<DownloadItem2>(BackupAppCache.getInstance().getCloudItems());
                final ArrayList<DownloadItem2> resumedItems = new ArrayList<>();

                for (Iterator<DownloadItem2> iterator = unresumedItems.iterator(); iterator.hasNext(); ) {
                    DownloadItem2 fileInfo = iterator.next();
                    for (LocalAppInfo appInfo : BackupAppCache.getInstance().getInstalledApps()) {
                        // An item counts as installed only when version name, app name and package
                        // name all match a local app. Without apkExt, each cloud-side value is
                        // compared as null.
                        boolean matched = StringUtil.isStringEqual(appInfo.getVersionName(), fileInfo.fileInfo.apkExt == null ? null : fileInfo.fileInfo.apkExt.appId)
                                && StringUtil.isStringEqual(appInfo.getAppName(), fileInfo.fileInfo.apkExt == null ? null : fileInfo.fileInfo.apkExt.label)
                                && StringUtil.isStringEqual(appInfo.getPackageName(), fileInfo.fileInfo.apkExt == null ? null : fileInfo.fileInfo.apkExt.token);
                        // Example: a backup with appId 2.1, label Notes and token pkg.notes
                        // matches an installed app with versionName 2.1, name Notes and package
                        // pkg.notes, and moves to the installed list. If the installed versionName
                        // is 2.2, the backup stays in the not-installed list.
                        if (matched) {
                            resumedItems.add(fileInfo);
                            // Setting COMPLETED makes the installed list and the click handlers
                            // treat the item as already present on the device.
                            fileInfo.state = TransferState.COMPLETED;   // 本地已安装
                            iterator.remove();
                        }
                    }
                }

                //to main thread
                unresumedRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        unresumedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        // Action labels handed to AdvBackupAdapter. How a state picks an entry is
                        // defined inside that adapter.
                        String actionStrTable[] = {"恢复", "等待恢复", "继续", "待安装", "等待恢复"};

                        // Each selection change refreshes the delete label. Clicks branch on the
                        // item's transfer state.
                        unresumedAdapter = new AdvBackupAdapter(getActivity(), unresumedItems, actionStrTable, new AdvBackupAdapter.OnItemActionListener() {
                            @Override
                            public void onSelectionChanged() {
                                updateDeleteButton();
                            }

                            @Override
                            public void onItemClick(int pos, final DownloadItem2 item) {
                                // UNKNOWN starts a download, the four transfer states go to
                                // FileDownloadCenter, and COMPLETED installs or offers an
                                // uninstall. All other states do nothing.
                                switch (item.state) {
                                    case UNKNOWN:
                                        // Only the read permission is checked, but both read and
                                        // write are requested when it is denied.
                                        if (PermissionChecker.checkSelfPermission(AppContext.context, "android.permission.READ_EXTERNAL_STORAGE")
                                                == PermissionChecker.PERMISSION_DENIED) {
                                            Log.i(logTag, "show  PermissionRequest Dialog: ");
                                            new PermissionRequest.PermissionRequestBuilder()
                                                    .with(getActivity())
                                                    .permissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                                                    .rationaleTips(R.string.rationale_software)
                                                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                                                        @Override
                                                        public void onAllowed() {
                                                            // Once permission is granted, the two lists are
                                                            // re-split before the download starts.
                                                            refreshAfterInstallCheck();
                                                            SoftUseUploadController.reportCount(37893, false);
                                                            BackupManager2.getInstance().download(item.fileInfo, getActivity());
                                                        }

                                                        @Override
                                                        public void onDenied(List<String> deniedPermission) {
                                                            FileLog.logInfo("TAG", "onDenied    " + deniedPermission);

                                                            // The toast is posted to the main thread rather than
                                                            // shown directly from the permission callback.
                                                            MainThread2.runOnMainThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(AppContext.context, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                                                                }

                                                            });

                                                        }
                                                    })
                                                    .build().request();
                                        } else {
                                            SoftUseUploadController.reportCount(37893, false);
                                            BackupManager2.getInstance().download(item.fileInfo, getActivity());
                                        }
                                        break;
                                    case IN_PROGRESS:
                                    case PAUSED:
                                    case FAILED:
                                    case CANCELED:
                                        // FileDownloadCenter handles clicks on downloads that are
                                        // running, paused, failed or canceled.
                                        FileDownloadCenter.getInstance().handleClick(item);
                                        break;

                                    case COMPLETED:
                                        // Package name and app name are compared, not the
                                        // version. So an older backup of an installed app always
                                        // goes to the uninstall prompt instead of installing.
                                        boolean sameAppInstalled = false;
                                        for (final LocalAppInfo appInfo : BackupAppCache.getInstance().getInstalledApps()) {
                                            if (item.fileInfo.apkExt != null && StringUtil.isStringEqual(appInfo.getPackageName(), item.fileInfo.apkExt.token)
                                                    && StringUtil.isStringEqual(appInfo.getAppName(), item.fileInfo.apkExt.label)) {
                                                sameAppInstalled = true;
                                                break;
                                            }
                                        }
                                        // Confirming the dialog only launches the system
                                        // uninstall. No install follows, so the item has to be
                                        // clicked again after the uninstall.
                                        if (sameAppInstalled) {
                                            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getContext(), AdvBackupCloudFragment.class);
                                            builder.setTitle("卸载提示");
                                            builder.setMessage("目前已安装" + StringUtil.nullToEmpty(item.fileInfo.apkExt.label) + "，重新安装需要卸载当前版本。\n卸载当前版本后不再保留软件数据，请确认是否继续安装旧版。");
                                            builder.setPositiveButton("继续安装", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // apkExt is non-null here, because sameAppInstalled
                                                    // can only be true when the loop above checked it.
                                                    PieceWriter.launchUninstall(getContext(), item.fileInfo.apkExt.token);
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
                                            builder.create(2).show();
                                        } else {
                                            // The file is looked up by the backup's filename
                                            // inside DownloadPaths.DOWNLOAD_DIR.
                                            String fullPath = DownloadPaths.DOWNLOAD_DIR + File.separator + item.fileInfo.filename;
                                            File file = new File(fullPath);
                                            // A missing file ends the click with a toast and
                                            // starts no install.
                                            if (!file.exists()) {
                                                ToastHelper.showToast("找不到本地文件");
                                                return;
                                            }
                                            InstallCenter.install(AppContext.context, fullPath);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        unresumedRecycler.setAdapter(unresumedAdapter);
                        unresumedRecycler.addItemDecoration(new CardDividerDecoration());

                        // Every state index maps to the same label, because items in this list
                        // only offer to open the installed app.
                        String actionStrTable2[] = {"打开", "打开", "打开", "打开", "打开"};
                        resumedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        resumedAdapter = new AdvBackupAdapter(getActivity(), resumedItems, actionStrTable2,
                                new AdvBackupAdapter.OnItemActionListener() {
                                    @Override
                                    public void onSelectionChanged() {
                                        updateDeleteButton();
                                    }

                                    @Override
                                    public void onItemClick(int pos, final DownloadItem2 item) {
                                        // The confirmation dialog is posted to the main thread
                                        // before it is built.
                                        MainThread2.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), AdvBackupCloudFragment.class);
                                                builder.setTitleRes(R.string.soft_download_reminder_title);     // 软件下载提示
                                                builder.setMessage(AppContext.context.getString(R.string.str_opp_third_app, item.fileInfo.apkExt.label));
                                                builder.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {        // 跳转
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            // The backup's token is used as the package name. A
                                                            // null launch intent or a failed start falls into
                                                            // the catch and shows a not-found toast.
                                                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(item.fileInfo.apkExt.token);
                                                            startActivity(intent);
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                            ToastHelper.showToast("抱歉，未找到对应应用");
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                Dialog openDialog = builder.create(2);
                                                // A tap outside the dialog cancels it, and the
                                                // cancel listener then dismisses it.
                                                openDialog.setCanceledOnTouchOutside(true);
                                                openDialog.show();
                                            }
                                        });
                                    }
                                });
                        resumedAdapter.setShowCompleted(true);
                        resumedRecycler.setAdapter(resumedAdapter);
                        resumedRecycler.addItemDecoration(new CardDividerDecoration());

                        // Counts are applied before the spinner stops, so the content or empty
                        // layout is settled by the time loading ends.
                        updateCounts();
                        hideLoadingAnimation();
                    }
                });
            }
        });
    }

    /**
     * Repeats the same three-field match on the calling thread and pushes the results into the
     * adapters that already exist. It therefore needs refreshLocalMatches to have built them.
     * Count labels and the header are updated only by later updateCounts calls.
     */
    private void refreshAfterInstallCheck() {
        showLoadingAnimation();

        final ArrayList<DownloadItem2> unresumedItems = new ArrayList<DownloadItem2>(BackupAppCache.getInstance().getCloudItems());
        final ArrayList<DownloadItem2> resumedItems = new ArrayList<>();
        for (Iterator<DownloadItem2> iterator = unresumedItems.iterator(); iterator.hasNext(); ) {
            DownloadItem2 fileInfo = iterator.next();
            for (LocalAppInfo appInfo : BackupAppCache.getInstance().getInstalledApps()) {
                boolean matched = StringUtil.isStringEqual(appInfo.getVersionName(), fileInfo.fileInfo.apkExt == null ? null : fileInfo.fileInfo.apkExt.appId)
                        && StringUtil.isStringEqual(appInfo.getAppName(), fileInfo.fileInfo.apkExt == null ? null : fileInfo.fileInfo.apkExt.label)
                        && StringUtil.isStringEqual(appInfo.getPackageName(), fileInfo.fileInfo.apkExt == null ? null : fileInfo.fileInfo.apkExt.token);
                if (matched) {
                    resumedItems.add(fileInfo);
                    fileInfo.state = TransferState.COMPLETED;   // 本地已安装
                    iterator.remove();
                }
            }
        }
        // setItems replaces each adapter's contents. It does not rebuild the adapter, so the click
        // listeners stay attached.
        unresumedAdapter.setItems(unresumedItems);
        resumedAdapter.setItems(resumedItems);

        hideLoadingAnimation();
    }

    /**
     * 显示/刷新被选中的应用个数及所占空间大小
     */
    private void updateDeleteButton() {
        // Does nothing unless the delete button's own visibility is VISIBLE.
        if (deleteButton.getVisibility() == View.VISIBLE) {
            ArrayList<DownloadItem2> allSelectedItems = unresumedAdapter.getSelectedItems();
            allSelectedItems.addAll(resumedAdapter.getSelectedItems());

            long sumSize = 0;
            // With nothing selected, the button is disabled and shows the plain label with no
            // count.
            if (allSelectedItems.isEmpty()) {
                deleteButton.setText("删除");
                deleteButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
                int count = 0;
                for (DownloadItem2 info : allSelectedItems) {
                    count++;
                    sumSize += info.fileInfo.fileSize;
                }
                // Example: two selected items of 1,500,000 and 500,000 bytes give count 2 and
                // sumSize 2,000,000. FileSizeFormat.formatSizeDecimal formats that total for the
                // label.
                deleteButton.setText("删除（" + count + "个，" + FileSizeFormat.formatSizeDecimal(sumSize) + "）");
            }
        }
    }

    /**
     * 退出编辑状态
     */
    public void exitEditMode() {
        // Shows the header again and hides the footer, reversing the swap done by enterEditMode.
        footerLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.VISIBLE);
        unresumedAdapter.setEditMode(false);
        resumedAdapter.setEditMode(false);

        ((AdvancedBackupActivity) getActivity()).handleCloudActionType(5);
    }

    /**
     * 进入编辑状态
     */
    public void enterEditMode() {
        // The delete label is refreshed first, so it matches the current selection when the footer
        // appears.
        updateDeleteButton();
        headerLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.VISIBLE);
        unresumedAdapter.setEditMode(true);
        resumedAdapter.setEditMode(true);
    }

    /**
     * 更新顶部统计信息
     */
    public void updateHeaderStats() {
        // The count and size come from every backup file the repository holds, not from the two
        // adapters. Example: three files of 10 MB each give 3 apps and the formatted form of 30
        // MB.
        ArrayList<CloudFileInfo> cloudFiles = FileOperateRepo.getInstance().getBackupFiles();
        final int size = cloudFiles.size();
        long fileSize = 0;
        for (CloudFileInfo file : cloudFiles) {
            fileSize += file.fileSize;
        }
        headerAppNumText.setText(size + "个应用" + "\b共" + FileSizeFormat.formatSizeDecimal(fileSize).toUpperCase());
    }

    /**
     * 获取最新：云空间
     */
    public void refreshCloudSpace() {
        // When offline, the request is never sent and only a toast is shown.
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            ToastHelper.showToast("无网络，更新数据失败");
        } else {
            StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                @Override
                public void result(final StorageInfo storageInfo) {
                    // A null StorageInfo is dropped silently, and the header keeps its previous
                    // text.
                    if (storageInfo != null) {
                        FileVipReporter.reportVipState(storageInfo);
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fetch is asynchronous, so the fragment may already be
                                // detached here. A null context stops the method before any view
                                // is touched.
                                if (getContext() == null) {
                                    return;
                                }

                                // Current and total storage both being zero is treated as a failed
                                // fetch, and a toast is shown instead of 0/0.
                                if (storageInfo.currentStorage == 0 && storageInfo.totalStorage == 0) {
                                    ToastHelper.showToast("登陆态失效或者无网络，更新数据失败");
                                } else {
                                    headerStorageText.setText("我的空间" + "\b" + StorageCountUtils.formatSizeCompact(storageInfo.currentStorage).toUpperCase() +
                                            "/" + StorageCountUtils.formatSizeCompact(storageInfo.totalStorage).toUpperCase());
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Relabels both section headers and hides a header when its list is empty. It then chooses
     * between the content and the empty layout and refreshes the header statistics and storage.
     * Both adapters must be non-null.
     */
    public void updateCounts() {
        unresumedCountText.setText("未安装(" + unresumedAdapter.getItemCount() + ")");
        resumedCountText.setText("已安装(" + resumedAdapter.getItemCount() + ")");

        unresumedCountLayout.setVisibility(unresumedAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        resumedCountLayout.setVisibility(resumedAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);

        if ((unresumedAdapter.getItemCount() + resumedAdapter.getItemCount()) > 0) {
            // The content is revealed and action 2 reported only when the content is currently
            // hidden. A repeat call with items already shown changes nothing here.
            if (contentView.getVisibility() == View.GONE) {
                contentView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
                notifyCloudAction(2);
            }
        } else {
            // With both lists empty, the content and footer are hidden, the empty layout is shown,
            // and action 3 is reported on every such call.
            contentView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
            notifyCloudAction(3);
        }
        updateHeaderStats();
        // Runs after every count update, so each list change also asks for fresh storage data when
        // the device is online.
        refreshCloudSpace();
    }

    private void notifyCloudAction(int actionType) {
        // Async callbacks can arrive after the fragment is detached, so a null activity skips the
        // notification. A non-null host is cast to AdvancedBackupActivity.
        if (getActivity() != null) {
            ((AdvancedBackupActivity) getActivity()).handleCloudActionType(actionType);
        }
    }

    @Override
    public void onDestroy() {
        // The EventBus subscription ends first, so no MAIN or BACKGROUND event reaches the
        // fragment once teardown has begun.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // The receiver is unregistered from the activity it was registered on in
        // onActivityCreated.
        if (packageReceiver != null) {
            getActivity().unregisterReceiver(packageReceiver);
        }
        Log.e(logTag, "onDestroy:");
    }

    /**
     * Handles codes sent by the host: 10 enters edit mode, 11 leaves it, and 13 refreshes the
     * header. Code 14 returns false when neither list exists or both are empty. Every other code,
     * unknown ones included, returns true.
     */
    public boolean handleCloudAction(int actionType) {
        switch (actionType) {
            case 10:
                enterEditMode();
                break;
            case 11:
                exitEditMode();
                break;
            case 13:
                updateHeaderStats();
                refreshCloudSpace();
                break;
            case 14:
                if ((unresumedAdapter == null || unresumedAdapter.getItemCount() <= 0) && (resumedAdapter == null || resumedAdapter.getItemCount() <= 0)) {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * 软件从恢复列表移动到已恢复列表
     *
     * @param packageName 软件包名
     */
    public void onPackageInstalled(String packageName) {
        // Looks up the newly installed package. When it cannot be found, nothing changes.
        final PackageInfo packageInfo = new LocalAppScanner(AppContext.context).getPackageInfo(packageName);
        if (null == packageInfo) {
            return;
        }

        String versionName = packageInfo.versionName;
        if (unresumedAdapter == null) {
            return;
        }
        // Returns the removed item, or null when the not-installed list holds no item for this
        // package and version.
        DownloadItem2 soft = unresumedAdapter.removeItemByKey(packageName, versionName);
        if (soft == null) {
            return;
        }

        // Example: a backup with appId 3.0 against an installed versionName of 3.1 shows the
        // reinstall toast. The item has already left the not-installed list and is not added to
        // the installed list.
        if (soft.fileInfo.apkExt == null || !StringUtil.isStringEqual(soft.fileInfo.apkExt.appId, versionName)) {
            ToastHelper.showToast("当前安装版本非已恢复版本，建议重新安装");
            return;
        }

        ArrayList<DownloadItem2> softwares = new ArrayList<>();
        softwares.add(soft);
        if (resumedAdapter == null) {
            return;
        }
        resumedAdapter.addItems(softwares);
        updateCounts();

        //删除当前的安装文件
        final String saveFileFullName = LocalUniqueIdMap.storageDir + soft.fileInfo.filename;
        boolean deleteResult = FileUtils.deleteFile(saveFileFullName);
        FileLog.logInfo(logTag, "handleInstallEvent: delete installed file is" + deleteResult);
    }

    private void showLoadingAnimation() {
        loadingImage.setVisibility(View.VISIBLE);
        // Rotates 0 to 360 degrees about the image's own center. Each turn takes 1200 ms, repeats
        // without end, and the linear interpolator keeps the speed constant.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        LinearInterpolator li = new LinearInterpolator();
        rotateAnimation.setInterpolator(li);
        loadingImage.startAnimation(rotateAnimation);
    }

    private void hideLoadingAnimation() {
        // clearAnimation stops the infinite rotation before the image is hidden.
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    private void showDeletingDialog() {
        // No dialog is shown when the activity is missing or finishing, because showing one on a
        // window that is going away can throw.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), SearchSelectedFragment.class);
        builder.setMessage(getString(R.string.str_file_deleting));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        loadingDialog = (LoadingDialog) builder.create(3);
        // A tap outside cannot dismiss the progress dialog. Cancelling through the cancel listener
        // still can.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void dismissDeletingDialog() {
        // The null and isShowing checks let the success and failure paths both call this, even
        // when the dialog never appeared.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The delete button opens a confirmation dialog. Confirming shows the progress dialog and
        // sends the selections from both lists to FileOperateRepo.deleteBackupFiles.
        if (v.getId() == R.id.btn_delete) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getContext(), AdvBackupCloudFragment.class);
            builder.setTitle("删除提示");
            builder.setMessage("删除云端软件后不可恢复，确认删除？");
            builder.setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showDeletingDialog();
                    // Both selections are captured before the async call, so the same lists drive
                    // the remote delete, the adapter removal and the local file cleanup.
                    final ArrayList<DownloadItem2> resumedSelectedItems = resumedAdapter.getSelectedItems();
                    final ArrayList<DownloadItem2> unresumedSelectedItems = unresumedAdapter.getSelectedItems();
                    final ArrayList<DownloadItem2> selectedItems = new ArrayList<>();
                    selectedItems.addAll(resumedSelectedItems);
                    selectedItems.addAll(unresumedSelectedItems);
                    FileOperateRepo.getInstance().deleteBackupFiles(DownloadItem2.toFileInfoList(selectedItems), new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(logTag, "delSoftware onSuccess");
                                    exitEditMode();
                                    ToastHelper.showToast("删除成功");
                                    dismissDeletingDialog();
                                    // The adapter removal and count update run 200 ms later on the
                                    // recycler's queue, after edit mode has been left and the
                                    // progress dialog dismissed.
                                    resumedRecycler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            unresumedAdapter.removeItems(unresumedSelectedItems);
                                            resumedAdapter.removeItems(resumedSelectedItems);
                                            updateCounts();

                                            //删除下载的文件
                                            for (DownloadItem2 fileInfo : unresumedSelectedItems) {
                                                // Only not-installed items in state COMPLETED,
                                                // PAUSED or IN_PROGRESS have their local file
                                                // deleted.
                                                if (fileInfo.state == TransferState.COMPLETED
                                                        || fileInfo.state == TransferState.PAUSED
                                                        || fileInfo.state == TransferState.IN_PROGRESS) {
                                                    FileUtils.deleteFile(LocalUniqueIdMap.storageDir + fileInfo.fileInfo.filename);
                                                }
                                            }
                                        }
                                    }, 200);

                                    // Runs at once on success, before the delayed removal from the
                                    // adapters.
                                    FileDownloadCenter.getInstance().removeDownloads(selectedItems);
                                }
                            });
                        }

                        @Override
                        public void onFail(String reason) {
                            Log.i(logTag, "delSoftware onFail:" + reason);
                            ToastHelper.showToast("删除失败，请重试");
                            dismissDeletingDialog();
                        }
                    });


                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("暂不删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Back or an outside tap cancels the confirmation, and the cancel listener just
            // dismisses it.
            builder.setCancelable(true);
            builder.create(2).show();
        } else if (v.getId() == R.id.btn_goto_backup) {
            // The empty-layout button reports action 1 to the host.
            notifyCloudAction(1);
        }
    }

    /**
     * Delivered on the main thread. Only items with belong equal to 2 are handled, and FAILED
     * updates are skipped, so a failed row keeps its previous state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FileItemRef file) {
        if (file.item.fileInfo.belong != 2) {
            return;
        }

        if (file.item.state == TransferState.FAILED) {
            return;
        }

        if (unresumedAdapter == null) {
            return;
        }

        Log.i(logTag, "onEvent: file:" + file.item.fileInfo.filename + "state:" + file.item.state);
        unresumedAdapter.updateItemState(file.item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CheckedItem checked) {
        // Same belong filter as above. Only a checked item updates the not-installed list, and
        // unchecking changes nothing here.
        if (checked.item.fileInfo.belong != 2) {
            return;
        }

        if (checked.isChecked) {
            if (unresumedAdapter == null) {
                return;
            }
            unresumedAdapter.updateItemState(checked.item);
        }
    }

    /**
     * 本地软件与云端备份一致时，将其加入已安装列表
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final SelectedItem item) {
        if (!item.isFolder || item.item.fileInfo.belong != 2) {
            return;
        }

        final LocalFileInfo localFile = item.item.fileInfo;
        final ArrayList<CloudFileInfo> cloudFiles = FileOperateRepo.getInstance().getBackupFiles();
        for (final CloudFileInfo cloudFile : cloudFiles) {
            // A cloud file is added only when app name, package name and version all equal the
            // local file's values. Each cloud file that matches adds its own item.
            if (cloudFile.apkExt != null && StringUtil.isStringEqual(localFile.appName, cloudFile.apkExt.label)
                    && StringUtil.isStringEqual(localFile.packageName, cloudFile.apkExt.token)
                    && StringUtil.isStringEqual(localFile.version, cloudFile.apkExt.appId)) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resumedAdapter != null) {
                            final ArrayList<DownloadItem2> softwares = new ArrayList<>();
                            // The local preview URL is copied onto the cloud file object before it
                            // is wrapped as a new COMPLETED item. Nothing is removed from the
                            // not-installed list here.
                            cloudFile.previewUrl = localFile.previewUrl;

                            DownloadItem2 soft = new DownloadItem2(cloudFile);
                            soft.state = TransferState.COMPLETED;

                            softwares.add(soft);
                            resumedAdapter.addItems(softwares);
                            updateCounts();
                        }
                    }
                });
            }
        }
    }
}
