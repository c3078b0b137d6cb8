/*
 * Shows the device's scanned local files in a filterable list, along with a header, a
 * storage-permission prompt, a loading spinner and an expired-files banner. When the view is
 * created, it either shows the cached list at once or, if the first scan has not finished, polls
 * the file cache every 2000 ms until ScanFinishedEvent stops the polling and marks the local side
 * ready. Backup badges are computed only once both localScanReady and backupStateReady are set;
 * the latter comes from a sticky BooleanHolder event, so either event may arrive first. Other
 * EventBus events update single backup states, rebuild the list after deletions or reload the
 * header.
 */
package com.tencent.qqpim.file.ui.local;

import com.tencent.belnonor.file.ui.local.LocalFileFilter;
import com.tencent.belnonor.file.ui.local.LocalHeader;
import com.tencent.belnonor.file.ui.local.LocalHeaderV2;
import com.tencent.belnonor.file.ui.local.LocalTabFilterView;
import com.tencent.belnonor.file.ui.local.WechatAppJumpIntroduceActivity;
import com.tencent.belnonor.file.ui.local.WechatMiniProgramJump;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.Caller;
import com.tencent.qqpim.file.R;
import com.tencent.belnonor.file.ui.adapter.LocalFileAdapter;
import com.tencent.belnonor.file.ui.adapter.SelectionFlags;
import com.tencent.belnonor.file.ui.arrangement.ArrangementActivity;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.qqpim.file.ui.fileconversion.ConversionSwitch;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.belnonor.file.ui.search.ui.SearchSelectedFragment;
import com.tencent.belnonor.file.checker.CheckItem;
import com.tencent.belnonor.file.checker.ProblemCollector;
import com.tencent.belnonor.file.checker.ProblemListEmptyEvent;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.qqpim.ui.components.nestedceiling.widget.NestedParentScrollView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import model.BooleanHolder;
import model.CheckedFlag;
import model.CheckedItem;
import model.CloudFileRef;
import model.CloudFileWrapper;
import model.NameList;
import model.PathList;
import model.ScanFinishedEvent;
import model.SelectedItem;
import events.WechatSuccessEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import executor.BackgroundExecutor;
import app.filesearch.BackupManager;
import app.report2.SoftUseUploadController;
import app.share.FileTypeHelper;
import app.share.PrefsCache;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import account.AccountInfo2;
import account.AccountApiProvider;
import filecache.FileCategoryHelper;
import filecache.FileListCache;
import filecheck.ScanTasks;
import uniqueid.DownloadNotifier;
import filecheck.FileCheckHelper;
import prefs.SharedPrefsSettings;
import scanevent.RubbishFileScanEvent;

/**
 * Implements View.OnClickListener only for the three expired-banner views wired in initViews;
 * every other click goes through an anonymous listener.
 */
public class LocalFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private RelativeLayout expiredLayout;
    private ImageView expiredCloseIcon;
    private TextView expiredActionText;
    private TextView expiredTipsText;
    private TextView expiredTitleText;
    private View emptyView;
    /**
     * Working list behind the adapter; showFiles and the deletion handler clear and refill it, and
     * the click handlers give SearchSelectedFragment a new ArrayList built from it, so later
     * refreshes do not change that fragment's list.
     */
    private ArrayList<LocalFileInfo> files = new ArrayList<>();
    private LocalFileAdapter adapter;
    private LoadingDialog loadingDialog;
    //是否扫描完成
    private boolean scanFinished = false;
    //本地文件扫描是否完成
    private volatile boolean localScanReady = false;
    //是否完成微信备份
    private volatile boolean backupStateReady = false;
    private NestedParentScrollView scrollView;

    private LocalHeaderV2 localHeader;
    /**
     * Title passed to ArrangementActivity when the banner is opened; showExpiredBanner overwrites
     * it with the configured title or the default resource, so this literal is used only if the
     * banner was never filled in.
     */
    private String arrangementTitle = "微信即将过期文件";
    private ImageView loadingIcon;
    private View loadingView;
    private View noPermissionView;
    private Button permissionButton;
    private boolean pendingFlag = false;
    private Timer refreshTimer;
    private LocalTabFilterView tabFilterView;
    /**
     * Forwarded as "jump_from" to each SearchSelectedFragment opened from the list; it is 0 unless
     * the one-argument constructor set it.
     */
    public int jumpFrom = 0;
    /**
     * Read by the scroll view's touch listener: while false, touches are consumed so the empty or
     * no-permission page cannot be scrolled.
     */
    private boolean hasFiles = true;
    private LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLog.logInfo("LocalFragment", "onCreateView : ");
        // attachToRoot is false because the fragment host attaches the returned view itself.
        View fragmentView = inflater.inflate(R.layout.fragment_local, container, false);
        // Binds the banner views and registers this fragment as their click listener; onClick and
        // showExpiredBanner rely on these fields.
        initViews(fragmentView);
        emptyView = fragmentView.findViewById(R.id.empty_view);
        recyclerView = fragmentView.findViewById(R.id.recycler_view);
        noPermissionView = fragmentView.findViewById(R.id.no_permission_view);
        permissionButton = fragmentView.findViewById(R.id.permission_button);
        localHeader = (LocalHeaderV2) fragmentView.findViewById(R.id.local_header);
        tabFilterView = fragmentView.findViewById(R.id.tab_filter_view);
        loadingIcon = fragmentView.findViewById(R.id.loading_icon);
        loadingView = fragmentView.findViewById(R.id.loading_view);
        scrollView = (NestedParentScrollView) fragmentView.findViewById(R.id.scroll_view);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so scrolling works only while the list has
                // files.
                return !hasFiles;
            }
        });

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Starts with an empty list; showFiles later hands it the real files.
        adapter = new LocalFileAdapter(getActivity(), new ArrayList<LocalFileInfo>(), -5);
        // HeaderItemDecoration is an inner class of the adapter, so it is created from this
        // adapter instance.
        LocalFileAdapter.HeaderItemDecoration dividerDecoration = adapter.new HeaderItemDecoration();
        recyclerView.addItemDecoration(dividerDecoration);

        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(38125, false);
                requestStoragePermission();
            }
        });
        // Routing is checked in order: documents open in TBSX5Activity, then paths accepted by
        // isTencentFile go to openTencentFile, and everything else opens FileDetailActivity, so a
        // path matching both of the first two checks goes to the document viewer.
        adapter.setFileClickListener(new LocalFileAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(Object fileInfo) {
                // Assumes the adapter only reports LocalFileInfo items; any other type would throw
                // ClassCastException here.
                LocalFileInfo info = (LocalFileInfo) fileInfo;
                if (FileTypeHelper.isDocument(info.path)) {
                    TBSX5Activity.show(getActivity(), info, 1, "");
                } else if (FileTypeHelper.isTencentFile(info.path)) {
                    FileTypeHelper.openTencentFile(info.path);
                } else {
                    FileDetailActivity.start(getActivity(), info, 1, "");
                }
            }
        });

        // A single tap opens SearchSelectedFragment over the activity's content view with a
        // one-element position list; commitAllowingStateLoss lets the transaction commit even
        // after state was saved.
        adapter.setItemClickListener(new LocalFileAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                FragmentManager fm = getFragmentManager();
                if (fm == null) {
                    return;
                }
                SearchSelectedFragment ssf = new SearchSelectedFragment();

                Bundle bundle = new Bundle();
                ArrayList<Integer> pos = new ArrayList<>();
                pos.add(position);
                // Lets the new fragment line up with the current scroll; this is -1
                // (RecyclerView.NO_POSITION) when no item is fully visible.
                bundle.putInt("FIRST_VISIBLE_ITEM_POSITION", layoutManager.findFirstCompletelyVisibleItemPosition());
                bundle.putIntegerArrayList("pos", pos);
                bundle.putInt("jump_from", jumpFrom);
                ssf.setArguments(bundle);
                ssf.setFiles(new ArrayList<LocalFileInfo>(files));
                fm.beginTransaction().replace(android.R.id.content, ssf,
                        "search").addToBackStack(null).commitAllowingStateLoss();

                SoftUseUploadController.reportCount(38235, false);
            }
        });
        // Batch selection opens the same fragment with every selected position, but uses commit(),
        // which throws IllegalStateException if called after the activity saved its state.
        adapter.setBatchSelectListener(new LocalFileAdapter.OnBatchSelectListener() {
            @Override
            public void onBatchSelect(boolean isChecked, ArrayList<Integer> pos) {
                FragmentManager fm = getFragmentManager();
                if (fm == null) {
                    return;
                }
                SearchSelectedFragment ssf = new SearchSelectedFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("FIRST_VISIBLE_ITEM_POSITION", layoutManager.findFirstCompletelyVisibleItemPosition());
                bundle.putIntegerArrayList("pos", pos);
                bundle.putInt("jump_from", jumpFrom);
                ssf.setArguments(bundle);
                ssf.setFiles(new ArrayList<LocalFileInfo>(files));
                fm.beginTransaction().replace(android.R.id.content, ssf, "search")
                        .addToBackStack(null).commit();
                SoftUseUploadController.reportCount(36066, false);
                SoftUseUploadController.reportCount(38234, false);
            }
        });
        Window window = getActivity() == null ? null : getActivity().getWindow();
        if (window != null) {
            // Defers attaching the adapter to the next pass of the main looper after the decor
            // view is laid out; without a window, the adapter is attached at once.
            window.getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(adapter);
                }
            });
        } else {
            recyclerView.setAdapter(adapter);
        }
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (simpleItemAnimator != null) {
            // With change animations off, item-change notifications redraw rows in place instead
            // of cross-fading old and new holders.
            simpleItemAnimator.setSupportsChangeAnimations(false);//关闭变更动画
        }
        localHeader.setWechatAppEntryListener(new LocalHeader.WechatAppEntryListener() {
            @Override
            public void onEntryClick() {
                SoftUseUploadController.reportCount(37156, false);
                SoftUseUploadController.reportCount(37090, false);
                // Logged-in users go straight to openWechatFiles; others get the backup dialog
                // instead.
                if (AccountInfo2.getInstance().isLogined()) {
                    openWechatFiles();
                } else {
                    BackupManager.getInstance().showBackupDialog(getActivity());
                }
            }
        });
        tabFilterView.setTabClickListener(new LocalTabFilterView.OnFilterSelectListener() {
            @Override
            public boolean onFilterSelect(String totalTitle) {
                // Each tab selection reloads that category's files and runs them through
                // showFiles, which also resets the empty and no-permission views.
                ArrayList<LocalFileInfo> selectedFiles = FileCategoryHelper.getFilesByCategory(totalTitle);
                showFiles(selectedFiles);
                return true;
            }
        });
        return fragmentView;
    }

    /**
     * Asks for read and write storage access; a denial does nothing, so the no-permission view
     * stays visible until onResume finds the permission granted.
     */
    private void requestStoragePermission() {
        new PermissionRequest.PermissionRequestBuilder().with(getActivity()).permissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        // The callback can arrive after the host activity has gone, so the UI
                        // updates are skipped in that case.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        SoftUseUploadController.reportCount(38126, false);

                        // The spinner stays until showFiles hides it, for example on the next poll
                        // or on ScanFinishedEvent.
                        showScanningState();
                        postStorageReady();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                }).build().request();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preference records whether the first scan ever completed; if it did, localScanReady
        // is set here so a later BooleanHolder can load backup states without waiting for another
        // ScanFinishedEvent.
        if (!SharedPrefsSettings.getInstance().getBoolean("FILE_WECHAT_FILE_FIRST_SCANNER_FINISH", false)) {
            startPolling();
        } else {
            localScanReady = true;
            ArrayList<LocalFileInfo> selectedFiles = tabFilterView.getSelectedFiles();
            showFiles(selectedFiles);
        }
        if (!scanFinished) {
            boolean scanEnabled = Caller.scanEnabled;
        }
        // EventBus throws if the same subscriber registers twice, hence the check; registering
        // delivers any sticky BooleanHolder already posted right away, on a background thread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!CollectionUtils.isCollectionEmpty(ProblemCollector.collectAllProblems())) {
            SoftUseUploadController.reportCount(36593, false);
        }
        reportVisibility();
    }

    /**
     * Covers the case where storage access was granted outside the app while the no-permission
     * view was up: the page switches to the spinner and posts CheckedFlag(true), as the permission
     * callback does.
     */
    @Override
    public void onResume() {
        super.onResume();
        FileLog.logInfo("LocalFragment", "onResume : ");
        if (!PermissionChecker.checkPermission("android.permission.READ_EXTERNAL_STORAGE")) {
            SoftUseUploadController.reportCount(38124, false);
        }
        if (PermissionChecker.checkPermission("android.permission.READ_EXTERNAL_STORAGE")) {
            if (this.noPermissionView != null && this.noPermissionView.getVisibility() == View.VISIBLE) {
                showScanningState();
                postStorageReady();
            }
        }
    }

    /**
     * Can be called before onCreateView, so each view is null-checked; the header reload uses the
     * current backupStateReady value.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        FileLog.logInfo("LocalFragment", "setUserVisibleHint : " + isVisibleToUser);
        if (isVisibleToUser && noPermissionView != null && noPermissionView.getVisibility() == View.VISIBLE) {
            SoftUseUploadController.reportCount(38124, false);
        }
        if (localHeader != null && isVisibleToUser) {
            localHeader.scrollToNext();
            localHeader.reloadData(backupStateReady);
        }
        // super must run before reportVisibility, because that method reads getUserVisibleHint.
        super.setUserVisibleHint(isVisibleToUser);
        reportVisibility();
    }

    /**
     * Each report is gated on its view existing and on the fragment being marked visible, so calls
     * made before view creation send nothing.
     */
    private void reportVisibility() {
        if (recyclerView != null && getUserVisibleHint()) {
            SoftUseUploadController.reportCount(38167, false);
        }
        if (localHeader != null && getUserVisibleHint()) {
            SoftUseUploadController.reportCount(38173, false);
        }
        if (tabFilterView != null && getUserVisibleHint()) {
            tabFilterView.reportExposedTabs();
        }
    }

    /**
     * Timer runs the task at once and then every 2000 ms on its own thread; calling this again
     * while the timer exists adds a second task to the same timer.
     */
    private void startPolling() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The view work is posted to the main thread because the Timer thread cannot touch
                // views; each tick marks the cache dirty so showFiles sees a fresh read of the
                // tab's files.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FileLog.logError(this.toString(), "startTime");
                        FileListCache.markDirty();
                        showFiles(tabFilterView.getSelectedFiles());
                    }
                });
            }
        }, 0L, 2000L);
    }

    /**
     * A cancelled Timer cannot schedule new tasks, so the field is nulled to let startPolling
     * create a fresh one.
     */
    private void stopPolling() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Rebuilds the shown list and chooses the page state: an empty result shows the no-permission
     * view if read access is missing, and the empty view otherwise; a non-empty result hides both
     * and shows the tab container. hideScanningState is posted, so the spinner goes away on a
     * later main-loop pass.
     */
    private void showFiles(ArrayList<LocalFileInfo> files) {
        hideScanningState();
        tabFilterView.refreshVisibility();
        this.files.clear();
        FileListCache.markDirty();
        this.files.addAll(files);
        if (this.files.isEmpty()) {
            tabFilterView.hideContainer();
            hasFiles = false;
            if (!PermissionChecker.checkPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                noPermissionView.setVisibility(View.VISIBLE);
            } else {
                noPermissionView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                SoftUseUploadController.reportCount(38172, false);
            }
        } else {
            hasFiles = true;
            tabFilterView.showContainer();
            SoftUseUploadController.reportCount(35808, false);
            emptyView.setVisibility(View.GONE);
            noPermissionView.setVisibility(View.GONE);
        }
        // The adapter receives the field list itself.
        this.adapter.setFiles(this.files);
    }

    /**
     * Unregistering and stopping the timer keep events and ticks from reaching a destroyed
     * fragment; localHeader.release assumes onCreateView has run.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        stopPolling();
        ConversionSwitch.getInstance().setEnabled(false);
        localHeader.release();
        super.onDestroy();
    }

    /**
     * Both event handlers call this, and it returns early until both flags are set, so the call
     * that completes the pair does the work. On a background thread, it keys every cached file by
     * unique id, with flags (cloud copy found, uploadedTencentFile == 1) or (false, false), stores
     * the id on the item, then posts the map to the adapter.
     */
    private void loadBackupStates() {
        //本地文件扫描未完成，或备份状态未获取前，无法初始化备份状态
        if (!localScanReady || !backupStateReady) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ConcurrentHashMap<String, SelectionFlags> backupStates = new ConcurrentHashMap<>();
                    ArrayList<LocalFileInfo> allLocalFiles = FileListCache.reloadAllFiles();
                    // With no cached files, nothing is posted and the adapter keeps its current
                    // states; exceptions are only logged and have the same effect.
                    if (!CollectionUtils.isCollectionEmpty(allLocalFiles)) {
                        for (int i = 0; i < allLocalFiles.size(); i++) {
                            LocalFileInfo item = allLocalFiles.get(i);
                            CloudFileInfo cloudFileInfo = FileCheckHelper.findCloudFile(item);
                            String fileKey = DownloadNotifier.getInstance().getUniqueId(item);
                            if (cloudFileInfo != null) {
                                backupStates.put(fileKey, new SelectionFlags(true, cloudFileInfo.uploadedTencentFile == 1));
                            } else {
                                backupStates.put(fileKey, new SelectionFlags(false, false));
                            }
                            allLocalFiles.get(i).uniqueId = fileKey;
                        }
                        // The adapter's existing states overwrite the computed ones: if key K was
                        // computed as (true, false) but the adapter already holds (true, true)
                        // from a rebackup event, K ends up as (true, true).
                        backupStates.putAll(adapter.getBackupStates());
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setFilesWithBackupStates(backupStates, files);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.i("LocalFragment", "initFileBackupState: " + e.getMessage());
                }
            }
        });
    }

    /**
     * This subscription is sticky, so an event posted before registration still arrives; it runs
     * on a background thread, and only a true flag has any effect.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEvent(BooleanHolder backupStartEvent) {
        if (backupStartEvent.flag) {
            ScanTasks.runQuickScans();
            backupStateReady = true;
            FileLog.logInfo("LocalFragment", "initFileBackupState: TransferCloudFileResultEvent");
            loadBackupStates();
            // The header is reloaded only once the local scan is ready, and on the main thread
            // because it touches views.
            if (localScanReady) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        localHeader.reloadData(true);
                    }
                });

            }
        }
    }

    /**
     * Posting is skipped once the activity is finishing.
     */
    private void postStorageReady() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            EventBus.getDefault().post(new CheckedFlag(true));
        }
    }

    /**
     * After deletions, the header and tab filter are refreshed and the list is refilled from the
     * tab's current selection. Unlike showFiles, it does not mark the cache dirty, hide the
     * spinner or check the permission.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NameList deletedFileEvent) {
        ArrayList<String> paths = deletedFileEvent.names;
        if (localHeader != null) {
            localHeader.refreshData();
        }
        if (tabFilterView != null) {
            tabFilterView.resetAndRefresh();
        }
        this.files.clear();
        ArrayList<LocalFileInfo> selectedFiles = tabFilterView.getSelectedFiles();
        this.files.addAll(selectedFiles);
        // Orders the files by LocalFileInfo's natural ordering before they reach the adapter.
        Collections.sort(this.files);
        if (this.files.isEmpty()) {
            tabFilterView.hideContainer();
            hasFiles = false;
            emptyView.setVisibility(View.VISIBLE);
        } else {
            hasFiles = true;
            tabFilterView.showContainer();
            emptyView.setVisibility(View.GONE);
        }
        this.adapter.setFiles(this.files);
    }

    /**
     * The first scan is done: the list is shown from a fresh cache, localScanReady is set, backup
     * states are loaded, the banner is considered, polling stops and conversion is enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanFinishedEvent scanEvent) {
        FileListCache.markDirty();
        ArrayList<LocalFileInfo> selectedFiles = tabFilterView.getSelectedFiles();
        showFiles(selectedFiles);
        //本地文件扫描完成后
        localScanReady = true;
        // loadBackupStates still returns early here unless backupStateReady was already set by
        // BooleanHolder.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadBackupStates();
                FileLog.logInfo("LocalFragment", "initFileBackupState: LocalFileScanSuccessEvent");
            }
        });
        showExpiredBanner();
        scanFinished = true;
        SoftUseUploadController.reportCount(36257, false);
        // Ends the 2000 ms refresh started in onViewCreated; any tick already posted to the main
        // thread still runs.
        stopPolling();
        ConversionSwitch.getInstance().setEnabled(true);
        if (getUserVisibleHint()) {
            tabFilterView.reportExposedTabs();
        }
    }

    /**
     * Runs on a background thread to look up the files behind these paths and fill in missing
     * unique ids; the local files list shadows the field, and only the adapter update is posted to
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(PathList transferSuccessFiles) {
        List<String> paths = transferSuccessFiles.paths;
        List<LocalFileInfo> files = LocalFileFilter.findFilesByPaths(new ArrayList<>(paths));
        for (LocalFileInfo file : files) {
            file.uniqueId = StringUtil.isBlank(file.uniqueId) ? DownloadNotifier.getInstance().getUniqueId(file) : file.uniqueId;
        }
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < files.size(); i++) {
                    // Sets both flags to false for each matched file.
                    adapter.updateBackupState(files.get(i).uniqueId, false, false);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SelectedItem transferSuccessItem) {
        // Acts only on folder items whose fileInfo.belong is 1; all files matching that entry are
        // marked (true, false).
        if (transferSuccessItem.isFolder &&
                transferSuccessItem.item.fileInfo.belong == 1) {
            List<LocalFileInfo> files = LocalFileFilter.findSameFiles(transferSuccessItem.item.fileInfo);
            for (LocalFileInfo file : files) {
                file.uniqueId = StringUtil.isBlank(file.uniqueId) ? DownloadNotifier.getInstance().getUniqueId(file) : file.uniqueId;
            }
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < files.size(); i++) {
                        adapter.updateBackupState(files.get(i).uniqueId, true, false);
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProblemListEmptyEvent checkUpdateEvent) {
        if (checkUpdateEvent.isEmpty) {
            LocalHeaderV2 header = this.localHeader;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WechatSuccessEvent wechatSuccessEvent) {
        // A null header means the view was never created, so nothing is opened.
        if (this.localHeader != null) {
            openWechatFiles();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileWrapper receiverFileEvent) {
        // Marks the received file's key with the first flag only, the same two flags
        // loadBackupStates computes.
        adapter.updateBackupState(receiverFileEvent.cloudFile.uniqueID, true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileRef rebackupEvent) {
        // Marks both flags for a re-backed-up file.
        adapter.updateBackupState(rebackupEvent.cloudFile.uniqueID, true, true);
    }

    /**
     * Shows the loading dialog and then launches the jump; when
     * WechatMiniProgramJump.isWxAppInstalled is false, only a toast is shown.
     */
    private void openWechatFiles() {
        if (WechatMiniProgramJump.isWxAppInstalled()) {
            showLoadingDialog(getContext());
            launchWechatJump(getContext(), new WechatMiniProgramJump.JumpCallback() {
                @Override
                public void onSuccess() {
                    hideLoadingDialog();
                }

                @Override
                public void onFailure() {
                    hideLoadingDialog();
                }
            });
        } else {
            ToastHelper.showToast("请安装微信后使用");
        }
    }

    /**
     * Starts the intro activity and then calls the callback's onSuccess synchronously; a null
     * callback is allowed.
     */
    public void launchWechatJump(Context context, WechatMiniProgramJump.JumpCallback callback) {
        startIntroActivity(context);
        // 直接回调成功
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void startIntroActivity(Context context) {
        // Uses the given context directly; openWechatFiles passes getContext(), the host activity.
        Intent intent = new Intent(context, WechatAppJumpIntroduceActivity.class);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckedItem unhealthyEvent) {
        // Only checked items are added to the file cache.
        if (unhealthyEvent.isChecked) {
            FileListCache.addCloudFile(unhealthyEvent.item.fileInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RubbishFileScanEvent healthEvent) {
        // Only HEALTHY and UNHEALTHY results reload the header. Before backup states are ready,
        // the header reloads with false only for logged-out accounts, so logged-in users wait for
        // BooleanHolder.
        if (healthEvent.result.state == CheckItem.CheckState.HEALTHY ||
                healthEvent.result.state == CheckItem.CheckState.UNHEALTHY) {
            if (backupStateReady) {
                localHeader.reloadData(true);
            } else {
                if (!AccountApiProvider.getAccount().isLogined()) {
                    localHeader.reloadData(false);
                }
            }
        }
    }

    private void initViews(View view) {
        expiredLayout = view.findViewById(R.id.expired_layout);
        expiredCloseIcon = view.findViewById(R.id.expired_close);
        expiredActionText = view.findViewById(R.id.expired_action);
        expiredTipsText = view.findViewById(R.id.expired_tips);
        expiredTitleText = view.findViewById(R.id.expired_title);

        // All three banner views route to onClick, which tells them apart by id.
        expiredLayout.setOnClickListener(this);
        expiredCloseIcon.setOnClickListener(this);
        expiredActionText.setOnClickListener(this);
    }

    //微信过期文件通知
    private void showExpiredBanner() {
        // A stored time of 0 means the banner was never closed, so the interval check passes for
        // any current clock.
        long lastTime = PrefsCache.getInstance().getLong("LAST_TIME_CLOSE_WE_CHAT_OVER_TWO_DAYS_FILE", 0L);
        boolean needShowExpired = SharedPrefsSettings.getInstance().getBoolean("FILE_WECHAT_FILE_EXPIRED_NEED_SHOW", false);
        String title = SharedPrefsSettings.getInstance().getString("FILE_WECHAT_FILE_EXPIRED_TITLE", "");
        String tips = SharedPrefsSettings.getInstance().getString("FILE_WECHAT_FILE_EXPIRED_TIPS", "");
        String btn = SharedPrefsSettings.getInstance().getString("FILE_WECHAT_FILE_EXPIRED_BTN", "");
        int interval = SharedPrefsSettings.getInstance().getInt("FILE_WECHAT_FILE_EXPIRED_INTERVAL", 30);
        //距上次关闭超过间隔天数，且开关打开
        if (System.currentTimeMillis() - lastTime > interval * 24 * 60 * 60 * 1000L && needShowExpired) {
            ArrayList<LocalFileInfo> expiredFiles = FileListCache.getExpireFiles();
            // With no expiring files, the banner keeps whatever visibility it already had.
            if (!CollectionUtils.isCollectionEmpty(expiredFiles)) {
                expiredActionText.setText(StringUtil.isBlank(btn) ? getString(R.string.expired_btn_default) : btn);
                expiredLayout.setVisibility(View.VISIBLE);
                expiredTitleText.setText(!StringUtil.isBlank(title) ? title : getString(R.string.expired_title_default));
                // Uses the same title choice as the banner text, so ArrangementActivity opens with
                // the title the user saw.
                arrangementTitle = StringUtil.isBlank(title) ? getString(R.string.expired_title_default) : title;
                // A configured tips string is used as a format string with the file count as its
                // only argument; otherwise the default resource is formatted with the same count.
                expiredTipsText.setText(!StringUtil.isBlank(tips) ? String.format(tips, expiredFiles.size()) : getString(R.string.expired_tips_default, expiredFiles.size()));
                SoftUseUploadController.reportCount(36280, false);
            }
        }
    }


    /**
     * The framework re-creates fragments through this no-argument constructor, and jumpFrom then
     * falls back to 0.
     */
    public LocalFragment() {

    }

    public LocalFragment(int jumpFrom) {
        this.jumpFrom = jumpFrom;
    }

    @Override
    public void onClick(View view) {
        // Closing stores the current time, so the banner stays hidden until the configured
        // interval passes again.
        if (view.getId() == R.id.expired_close) {
            //点击关闭写入当前时间
            PrefsCache.getInstance().putLong("LAST_TIME_CLOSE_WE_CHAT_OVER_TWO_DAYS_FILE", System.currentTimeMillis());
            expiredLayout.setVisibility(View.GONE);
            SoftUseUploadController.reportCount(36282, false);
        } else if (view.getId() == R.id.expired_action || view.getId() == R.id.expired_layout) {
            //点击查看或者banner直接打开
            PrefsCache.getInstance().putLong("LAST_TIME_CLOSE_WE_CHAT_OVER_TWO_DAYS_FILE", System.currentTimeMillis());
            ArrangementActivity.start(getContext(), arrangementTitle, true, 0);
            expiredLayout.setVisibility(View.GONE);
            SoftUseUploadController.reportCount(36281, false);
        }
    }

    /**
     * Casts context to Activity, so a non-Activity context would throw ClassCastException. The
     * dialog is built and stored even when the activity is finishing, but it is not shown;
     * cancelling it dismisses it.
     */
    private void showLoadingDialog(Context context) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(context, ((Activity) context).getClass());
                dialogBuilder.setSecondaryMessage(context.getString(R.string.wechat_loading))
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                loadingDialog = (LoadingDialog) dialogBuilder.create(3);
                if (!((Activity) context).isFinishing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Posted to the main thread and a no-op unless a dialog exists and is showing.
     */
    public void hideLoadingDialog() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Posted to the main thread and skipped once the activity is gone. It hides the list and
     * no-permission view and spins the icon around its centre, one full turn every 1200 ms,
     * linearly and without end.
     */
    private void showScanningState() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                noPermissionView.setVisibility(View.GONE);
                RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(1200L);
                anim.setRepeatMode(Animation.RESTART);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setInterpolator(new LinearInterpolator());
                loadingIcon.startAnimation(anim);
            }
        });
    }

    /**
     * Reverses showScanningState; clearAnimation stops the endless rotation, which would otherwise
     * keep running.
     */
    private void hideScanningState() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadingIcon.clearAnimation();
            }
        });
    }
}
