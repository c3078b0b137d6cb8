/*
 * Shows the sync-init step where scanned local files, grouped by category, are chosen for backup
 * to the cloud. The cloud count and scene flags must be set before creation, because the view and
 * entry-mode setup read them. onActivityCreated fixes the entry mode that picks many usage
 * counters, fills the list from ScanSettings and asks StorageManager2 for storage and VIP data.
 * refreshWarningTips compares the selection with the size limit and free space whenever the
 * selection, storage data or account changes; it shows a warning and stores its type in
 * PreferenceStore, where showVipDialog reads it. The backup button checks the network, confirms
 * off WiFi and lets the step listener start BackupManager.
 */
package com.tencent.belnonor.ui.syncinit.filebackupdownload.backup;

import app.AppContext;
import app.filesearch.BackupManager;
import app.ui.util.SettingsLauncher;
import app.util4.CollectionUtils;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import network.NetworkChecker;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.securedownload.sdk.util.PreferenceStore;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.ui.search.init.FileGroupAdapter;
import com.tencent.belnonor.file.ui.search.init.FileInitHelper;
import com.tencent.belnonor.file.ui.search.init.FileInitLocalDetailActivity;
import com.tencent.belnonor.file.ui.search.init.FileInitLocalOtherActivity;
import com.tencent.belnonor.file.ui.search.init.ScanSettings;
import com.tencent.belnonor.file.ui.transfercenter.BigFileLimitVipDialog;
import com.tencent.belnonor.file.ui.transfercenter.FileStorageChargeVipDialog;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.belnonor.ui.syncinit.SyncinitActionListener;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;
import com.tencent.belnonor.ui.syncinit.SyncinitState;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;

import common.display.ScreenUtil;
import file.FileVipReporter;

import model.AccountChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;

/**
 * Handles its own clicks in onClick by dispatching on view id. Navigation goes through the
 * inherited listener, and each use checks it for null.
 */
public class SyncFileInitBackupFragment extends SyncinitBaseFragment implements View.OnClickListener {

    private View bottomView;
    private ImageView backView;

    // 内容
    private RecyclerView fileListView;
    private TextView titleView, cloudEntryView, tipsView, skipView, backupButton;
    private TextView warningView;
    private FrameLayout warningLayout;
    private FileGroupAdapter adapter;
    //页面创建时间
    private long viewCreateTime;
    //云端文件数量
    private int cloudFileCount;
    /**
     * It shows the cloud entry only together with a positive cloudFileCount; on its own it selects
     * MODE_LOCAL for reporting.
     */
    private boolean hasCloudFiles;
    //是否从云盘跳转过来
    private boolean fromCloudScene;
    //空间数据
    private long freeSpace;
    /**
     * totalSpace and freeSpace come from the storage callback and feed both the warning check and
     * startBackupFiles.
     */
    private long totalSpace;
    /**
     * Has three states: it stays null until storage data arrives, which keeps refreshWarningTips
     * silent, and doBackup turns a remaining null into false.
     */
    private Boolean isVip;
    /**
     * Set only while the VIP over-volume warning is showing; a tap on the warning then opens no
     * VIP dialog.
     */
    private boolean vipWarningShown;
    //上报用的标志
    private int MODE_NORMAL = 0;
    private int MODE_LOCAL = 1;
    private int MODE_CLOUD = 2;
    /**
     * Holds MODE_NORMAL, MODE_LOCAL or MODE_CLOUD from reportEntryStats. Until that runs it is 0,
     * the same as MODE_NORMAL.
     */
    private int entryMode;
    /**
     * Mirrors whether a warning is visible; backup and skip taps use it to pick their counter.
     */
    private boolean hasWarning;
    /**
     * Static, so the one-second debounce of group taps spans every instance of this fragment in
     * the process.
     */
    private static long lastClickTime = 0;

    /**
     * Shown when a VIP jump starts and dismissed in onResume once the page comes back.
     */
    private LoadingDialog loadingDialog;

    /**
     * The three setters must run before onCreateView, since bindViews, playEntranceAnimation and
     * reportEntryStats read their values during creation.
     */
    public void setCloudFileCount(int cloudFileCount) {
        this.cloudFileCount = cloudFileCount;
    }

    public void setHasCloudFiles(boolean hasCloudFiles) {
        this.hasCloudFiles = hasCloudFiles;
    }

    public void setFromCloudScene(boolean fromCloudScene) {
        this.fromCloudScene = fromCloudScene;
    }
    private void notifyCloudEntry(){
        if (listener != null) {
            listener.showCloudPage(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.file_init_local, container, false);
        bindViews(contentView);
        // greenrobot EventBus throws when a subscriber registers twice, and onCreateView can run
        // again for the same instance while unregistering waits for onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FileLog.logInfo("FileInitLocalTAG","onCreateView:"+System.currentTimeMillis());
        playEntranceAnimation();
        return contentView;
    }

    /**
     * Outside the cloud scene, the bottom bar stays invisible for 500 ms and then fades in over
     * 300 ms. Fill before and after hold it at the animation's start and end alpha.
     */
    private void playEntranceAnimation(){
        //从云盘进入时不播放入场动画
        if(!fromCloudScene){
            bottomView.setVisibility(View.INVISIBLE);
            bottomView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomView.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(300);
                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setFillBefore(true);
                    bottomView.startAnimation(alphaAnimation);
                }
            },500);
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化数据
        viewCreateTime = System.currentTimeMillis();
        FileLog.logInfo("FileInitLocalTAG","onActivityCreated:"+System.currentTimeMillis());
        
        SoftUseUploadController.reportCount(36740,false);
        // The entry mode is set before the list and storage requests, so any warning they raise
        // reports under the right mode.
        reportEntryStats();
        
        initFileList();
        requestLimitInfo();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {       
        super.onResume();
        // Closes the loading dialog opened by a VIP jump when the page returns to the foreground.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }
    private void reportEntryStats() {
        // The cloud scene wins over cloud files: when fromCloudScene is true the mode is
        // MODE_CLOUD, whatever hasCloudFiles holds. MODE_CLOUD gets no entry counter of its own
        // below.
        if (fromCloudScene) {
            entryMode = MODE_CLOUD;
        } else {
            if (hasCloudFiles) {
                entryMode = MODE_LOCAL;
            } else {
                entryMode = MODE_NORMAL;
            }
        }
        //本地扫描完毕
        if (Caller.isScanFinished()) {

            SoftUseUploadController.reportCount(36741,false);
        } else {
            //扫描中
            SoftUseUploadController.reportCount(36742,false);
        }
        if (entryMode == MODE_LOCAL) {
            SoftUseUploadController.reportCount(36745,false);
        } else if (entryMode == MODE_NORMAL) {
            //无云盘列表影响 直接上报
            SoftUseUploadController.reportCount(36744,false);
        
    }
    }
    /**
     * 刷新文件分组列表(UI线程)
     */
    public void refreshFileList() {
        // Must run on the UI thread. It re-reads the categories and recomputes the warning, which
        // stays hidden while isVip is null.
        adapter.setGroups(ScanSettings.getInstance().getCategories());
        refreshWarningTips();
    }

    /**
     * 检查备份文件大小是否超过限制，如果超过限制则给出提示(UI线程)
     */
    private void refreshWarningTips() {
        //未获取到VIP信息则不提示
        if (isVip == null) {
            return;
        }
        // Type codes stored for showVipDialog: 0 none, 1 oversized files only, 2 positive size
        // delta only, 3 both, 4 VIP with positive delta. Example: a non-VIP selection with two
        // oversized files and a delta of 0 or less gives type 1, with the count 2 in the text.
        String warning = "";
        vipWarningShown = false;
        String warningWording = "";
        int type = 0;
        // Both checks look only at the selected files. The space figures are already filled,
        // because isVip is set in the same callback.
        List<LocalFileInfo> files = ScanSettings.getInstance().getSelectedFiles();
        //检查最大文件是否限制
        int oversizedCount = FileInitHelper.countOversized(files);
        long totalSizeDelta = FileInitHelper.calcTotalSizeDelta(files, totalSpace, freeSpace);
        //如果普通用户
        if (!isVip) {
            // Non-VIP users are warned about oversized files and about volume; types 2 and 3 show
            // the same volume text and differ only in the stored type.
            boolean overSize = oversizedCount > 0;
            boolean overVolume = totalSizeDelta > 0;
            if (overSize && overVolume) {
                warning = getString(R.string.syncinit_third_step_warning_tips2);
                warningWording = getString(R.string.syncinit_third_result_warning_tips2, FileSizeFormat.formatSizeDecimal(totalSizeDelta));
                //既超容量又超大小
                type = 3;
            } else if (overVolume && !overSize) {
                //超容量
                warning = getString(R.string.syncinit_third_step_warning_tips2);
                warningWording = getString(R.string.syncinit_third_result_warning_tips2, FileSizeFormat.formatSizeDecimal(totalSizeDelta));
                type = 2;
            } else if (overSize && !overVolume) {
                //超大小
                warning = getString(R.string.syncinit_third_step_warning_tips1);
                warningWording = getString(R.string.syncinit_third_result_warning_tips1, oversizedCount);
                type = 1;
            }
        } else {
            //如果VIP用户
            if (totalSizeDelta > 0) {
                // VIP users get no oversized-file warning, only the volume one. The drawables
                // removed from the warning text are not restored by any later refresh in this
                // class.
                warning = getString(R.string.syncinit_third_step_warning_tips_vip, FileSizeFormat.formatSizeDecimal(totalSizeDelta));
                warningWording = getString(R.string.syncinit_third_result_warning_tips3, FileSizeFormat.formatSizeDecimal(totalSizeDelta));
                vipWarningShown = true;
                warningView.setCompoundDrawables(null, null, null, null);
                type = 4;
            }
        }
        if(!StringUtil.isBlank(warning)){
            hasWarning = true;
            warningLayout.setVisibility(View.VISIBLE);
            // The counter fires on every refresh that shows a warning, not just the first.
            warningView.setText(warning);
            //初始化页面是否出现警告
            if(entryMode == MODE_CLOUD){
              
                SoftUseUploadController.reportCount(36750,false);
            } else if(entryMode == MODE_NORMAL){
                //直接上报
                SoftUseUploadController.reportCount(36758,false);
            } else if(entryMode == MODE_LOCAL){
                
                SoftUseUploadController.reportCount(36766,false);
            }
        }else {
            hasWarning = false;
            warningLayout.setVisibility(View.GONE);
            
        }

        // 如果刷新无警告,并且之前有警告，则不更新
        if (type != 0 || PreferenceStore.getInstance().getInt("FILE_LIMIT_TYPE", 0) == 0) {
            // A nonzero type always overwrites the stored pair, while type 0 writes only if the
            // stored type is already 0. With stored type 2 and a clean refresh, type 2 and its
            // wording remain.
            PreferenceStore.getInstance().putString("FILE_LIMIT_WARNING_WORDING", warningWording);
            PreferenceStore.getInstance().putInt("FILE_LIMIT_TYPE", type);
        }
    }

    /**
     * 容量(VIP)限制检查
     */
    private void requestLimitInfo() {
        // 获取VIP信息
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo data) {
                // The fields are set in the callback, while the warning refresh is posted to the
                // main thread. There it runs only if the fragment is still added, since getString
                // needs an attached fragment. Any nonzero VIP level counts as VIP, and null data
                // leaves everything unchanged.
                if (data != null) {
                    FileVipReporter.reportVipState(data);
                    freeSpace = data.currentStorage;
                    totalSpace = data.totalStorage;
                    isVip = (data.vipLevel.toInt() != 0);

                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                refreshWarningTips();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads fromCloudScene, cloudFileCount and hasCloudFiles, so their setters must be called
     * first.
     */
    private void bindViews(View contentView) {
        bottomView = contentView.findViewById(R.id.bottom);
        backView = contentView.findViewById(R.id.back);
        fileListView = contentView.findViewById(R.id.rl_file_local_list);
        titleView = contentView.findViewById(R.id.tv_file_init_title);
        cloudEntryView = contentView.findViewById(R.id.tv_file_init_cloud_entry);
        tipsView = contentView.findViewById(R.id.tv_file_init_tips);
        skipView = contentView.findViewById(R.id.tv_file_init_skip);
        backupButton = contentView.findViewById(R.id.tv_file_init_btn_backup);
        warningView = contentView.findViewById(R.id.tv_backup_warning);
        warningLayout = contentView.findViewById(R.id.ll_vip_warning);

        //监听
        backupButton.setOnClickListener(this);
        cloudEntryView.setOnClickListener(this);
        skipView.setOnClickListener(this);
        warningLayout.setOnClickListener(this);

        //是否从云盘跳转过来
        if (fromCloudScene) {
            // In the cloud scene the back arrow replaces the skip link, which stays invisible but
            // keeps its space.
            titleView.setText(getString(R.string.file_init_from_download));
            backView.setVisibility(View.VISIBLE);
            cloudEntryView.setVisibility(View.GONE);
            skipView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setText(Html.fromHtml(getString(R.string.syncinit_third_step_file)));
            backView.setVisibility(View.GONE);
        }
        backView.setOnClickListener(this);

        // Runs after the scene branch, so it decides the cloud entry's final visibility even in
        // the cloud scene.
        if (cloudFileCount > 0 && hasCloudFiles) {
            cloudEntryView.setVisibility(View.VISIBLE);
            cloudEntryView.setText(getString(R.string.str_cloud_file_num, cloudFileCount));
        } else {
            cloudEntryView.setVisibility(View.GONE);
        }
        //列表分割线
        fileListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Draws full-width 0.5 dp light grey lines over the children. Item offsets are left
            // untouched, so each line overlaps the top edge of its child.
            private final ColorDrawable divider = new ColorDrawable(0xFFDDDDDD);
            private final int dividerHeight = ScreenUtil.dpToPx(0.5f);
            private final int dividerOffset = ScreenUtil.dpToPx(11f);
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }

            @Override
            public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                int left = 0;
                int right = parent.getWidth();
                int childCount = parent.getChildCount();

                // Starting at 1 leaves no line above the first visible child; each line sits at
                // its child's top.
                for (int i = 1; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int top = child.getTop();
                    int bottom = top + dividerHeight;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }

            }
        });
    }

    private void initFileList() {
        adapter = new FileGroupAdapter();
        adapter.setOnItemActionListener(new FileGroupAdapter.OnItemActionListener() {
            // Taps within one second of the last jump are ignored, and the time is updated only
            // when a jump happens. Groups tagged above 3 open the other-files screen and tags up
            // to 3 open the detail screen, both with request code 101.
            @Override
            public void onClick(int Tag) {
                //1秒内忽略重复点击
                if(System.currentTimeMillis() - lastClickTime > 1000){
                    if (Tag > 3) {
                        FileInitLocalOtherActivity.jumpToMe(getActivity(), 101, Tag);
                    } else {
                        FileInitLocalDetailActivity.jumpToMe(getActivity(), 101, Tag);
                    }
                    lastClickTime = System.currentTimeMillis();
                }

            }

            @Override
            public void onSelectionChanged() {
                refreshWarningTips();
            }
        });
        fileListView.setLayoutManager(new LinearLayoutManager(getContext()));
        fileListView.setAdapter(adapter);
        adapter.setGroups(ScanSettings.getInstance().getCategories());
        //底部文字提示
        int count = ScanSettings.getInstance().getAllFiles().size();
        // The hint counts all scanned files, not just the selected ones.
        tipsView.setText(getString(R.string.syncinit_third_step_file_tips, count));
    }

    @Override
    public void onClick(View v) {
        // Backup tap: the counters are split by entry mode and by whether a warning is visible,
        // then startBackup runs.
        if (v.getId() == R.id.tv_file_init_btn_backup) {
            FileLog.logInfo("FileInitLocalTAG","click:"+System.currentTimeMillis()+" mViewCreateTime:"+viewCreateTime+" mFromCloudScene:"+fromCloudScene);
            //进备份中界面总次数
            SoftUseUploadController.reportCount(36771,false);
            //区分上报
            if (entryMode == MODE_CLOUD) {
                if (hasWarning) {
                    SoftUseUploadController.reportCount(36749,false);
                } else {
                    SoftUseUploadController.reportCount(36748,false);
                }

            } else if (entryMode == MODE_NORMAL) {
                //无云盘列表影响 直接上报
                if (hasWarning) {
                    SoftUseUploadController.reportCount(36755,false);
                } else {
                    SoftUseUploadController.reportCount(36754,false);
                }
            } else if (entryMode == MODE_LOCAL) {
                if (hasWarning) {
                    SoftUseUploadController.reportCount(36765,false);
                } else {
                    SoftUseUploadController.reportCount(36764,false);
                }
            }
            startBackup();
        } else if (v.getId() == R.id.tv_file_init_skip) {
            // There is no counter for MODE_CLOUD here, since that scene keeps the skip link
            // invisible. Skipping passes no action to goToStep, so no backup is started from this
            // path.
            if (entryMode == MODE_NORMAL) {
                //无云盘列表影响 直接上报
                if (hasWarning) {
                    SoftUseUploadController.reportCount(36757,false);
                } else {
                    
                    SoftUseUploadController.reportCount(36756,false);
                }
            } else if (entryMode == MODE_LOCAL) {
                if (hasWarning) {
                    SoftUseUploadController.reportCount(36770,false);
                } else {
                    SoftUseUploadController.reportCount(36769,false);
                }
            }
            if (listener != null) {
                listener.goToStep(SyncinitState.getInstance().currentIndex, null);
            }
        } else if (v.getId() == R.id.ll_vip_warning) {
            // While the VIP volume warning is showing, a tap here does nothing.
            if (!vipWarningShown) {
                //如果没有提示VIP,转向VIP
                if(entryMode == MODE_CLOUD){
                    SoftUseUploadController.reportCount(36751,false);
                } else if(entryMode == MODE_NORMAL){
                    SoftUseUploadController.reportCount(36759,false);
                } else if(entryMode == MODE_LOCAL) {
                    SoftUseUploadController.reportCount(36767,false);
                }
                showVipDialog();
            }
        } else if (v.getId() == R.id.tv_file_init_cloud_entry) {
            // Only MODE_LOCAL counts this tap, but every mode forwards it to the listener.
            if(entryMode == MODE_LOCAL) {
                SoftUseUploadController.reportCount(36762,false);
            }
            notifyCloudEntry();
        } else if (v.getId() == R.id.back) {
            if (listener != null) {
                listener.goBack();
            }
        }
    }

    /**
     * Chooses the dialog from the stored FILE_LIMIT_TYPE, not the current warning: type 1 opens
     * the big-file dialog, and any other value, 0 included, opens the storage dialog. The final
     * counter fires for either one.
     */
    private void showVipDialog() {
        //大小限制弹窗
        if (PreferenceStore.getInstance().getInt("FILE_LIMIT_TYPE", 0) == 1) {
            List<LocalFileInfo> files = ScanSettings.getInstance().getSelectedFiles();
            List<LocalFileInfo> filterFiles = new ArrayList<>();
            for (LocalFileInfo info : files) {
                if (info.size < BackupManager.getInstance().getSizeLimit()) {
                    filterFiles.add(info);
                }
            }
            // The count passed is the number of selected files at or over the BackupManager size
            // limit: five selected with two at or above it gives 2.
            final BigFileLimitVipDialog dialog = new BigFileLimitVipDialog(getActivity(), true, files.size() - filterFiles.size());
            dialog.setJumpVipListener(new BigFileLimitVipDialog.JumpVipListener() {
                @Override
                public void onJumpStart() {
                    SoftUseUploadController.reportCount(36820,false);                  
                    showLoadingDialog();
                }

                @Override
                public void onJumpEnd() {
                    // Only the big-file dialog is dismissed when the jump ends; the storage
                    // dialog's onJumpEnd does nothing.
                    dialog.dismiss();
                }

                @Override
                public void onIgnore() {

                }
            });
            dialog.setSourceFrom(TipType.FILE_INIT);
            dialog.show();
        }
        //容量超限弹窗
        else {
            final FileStorageChargeVipDialog dialog = new FileStorageChargeVipDialog(getActivity(), new FileStorageChargeVipDialog.VipJumpListener() {
                @Override
                public void onJumpStart() {
                    SoftUseUploadController.reportCount(36820,false);
                    showLoadingDialog();
                }

                @Override
                public void onJumpEnd() {
                }
            });
            dialog.setSourceFrom(TipType.FILE_INIT);
            dialog.show();
        }
        
        SoftUseUploadController.reportCount(36819,false);
    }
    //开通VIP保护
    private void showLoadingDialog(){
        // Checks isFinishing again after building the dialog, and stores it so onResume can close
        // it. Because it is cancelable, a back press also dismisses it.
        if(null != getActivity() && !getActivity().isFinishing()){
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
            builder.setMessage(getActivity().getString(R.string.str_file_loading))
                    .setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            loadingDialog = (LoadingDialog) builder.create(3);
            if(getActivity().isFinishing()){
                return;
            }
            loadingDialog.show();
        }

    }

    /**
     * Sticky, so an AccountChangedEvent posted before registration is delivered when onCreateView
     * registers. Only events tagged FILE_INIT, the source both VIP dialogs are given, re-request
     * storage data so the warning reflects the new VIP state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(AccountChangedEvent ev) {
        if (ev.tipType == TipType.FILE_INIT) {
            //区分上报
            if (entryMode == MODE_CLOUD) {
                SoftUseUploadController.reportCount(36752,false);
            } else if (entryMode == MODE_NORMAL) {
                SoftUseUploadController.reportCount(36760,false);
            } else if (entryMode == MODE_LOCAL) {
                SoftUseUploadController.reportCount(36768,false);
            }
            requestLimitInfo();
        }
    }

    /**
     * 开启备份
     */
    private void startBackup() {
        // Returns quietly when detached. With no network the settings dialog opens, a non-WiFi
        // connection asks for confirmation first, and WiFi goes straight to doBackup.
        if (getContext() == null) {
            return;
        }
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            showNetErrorDialog();
            return;
        }

        //如果网络为非WIFI
        final boolean noWifi = (NetworkUtil.getNetworkType() != NetworkType.WIFI);
        if (noWifi) {
            // Back cannot cancel this confirmation, and only its positive button continues to
            // doBackup. The counter below counts each time it is shown.
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
            builder.setMessageRes(R.string.syncinit_init_file_cloud_download_gprs_message)
                    .setTitleRes(R.string.str_warmtip_title)
                    .setCancelable(false)
                    .setIconRes(android.R.drawable.ic_dialog_alert)
                    .setPositiveButtonRes(R.string.syncinit_init_file_cloud_download_gprs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //多少人提示后继续
                            SoftUseUploadController.reportCount(36773,false);
                            //开始备份
                            doBackup();
                        }
                    })
                    .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create(2).show();
            //提示流量确认弹窗被弹出
            SoftUseUploadController.reportCount(36772,false);
        } else {
            doBackup();
        }
    }

    /**
     * 开启备份任务
     */
    private void doBackup() {
        // A VIP state that is still missing is treated as non-VIP for the backup request.
        if(isVip == null){
            isVip = false;
        }
        // An empty selection ends with a toast and no navigation.
        final List<LocalFileInfo> files = ScanSettings.getInstance().getSelectedFiles();
        //无法备份
        if (CollectionUtils.isCollectionEmpty(files)) {
            SoftUseUploadController.reportCount(36813,false);
            ToastHelper.showToast(getContext().getString(R.string.syncinit_third_step_warning_no_choose_file));
            return;
        }
        if(listener != null){
            // The files are captured now, but the backup starts only when the listener triggers
            // onPrimaryAction, after errorCount is set to the file count. Without a listener
            // nothing happens.
            listener.goToStep(SyncinitState.getInstance().currentIndex, new SyncinitActionListener() {
                @Override
                public void onPrimaryAction() {
                    SyncinitState.getInstance().errorCount = files.size();
                    BackupManager.getInstance().startBackupFiles(files, "", isVip, totalSpace, freeSpace, false);
                    SyncinitState.getInstance().syncType = SyncinitState.SyncType.BACKUP;
                    //点击成功执行次数 备份中页面显示
                    SoftUseUploadController.reportCount(36774,false);
                }

                @Override
                public void onSecondaryAction() {

                }
            });
        }       
    }

    private void showNetErrorDialog() {
        // The positive button opens the system settings; the dialog sets no negative button.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder
                .setMessageRes(R.string.dialog_net_access_err)
                .setTitleRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(getActivity());
                    }
                });
        builder.create(1).show();

    }

}
