/*
 * Shows the upload center screen: a list of uploading tasks, a list of finished ones and a section
 * of files held back by a limit, plus a select mode that swaps in checkable copies of those lists
 * and deletes the chosen items. The lists are filled from FileUploadCenter and BackupManager when
 * the view is created. After that, EventBus events update them: sticky upload results move an item
 * to finished or mark it failed, and a sticky scan result replaces the uploading and limited data.
 * VIP state comes from StorageManager2 and hides the unlock button. That button opens one of two
 * VIP dialogs, chosen by the stored FILE_LIMIT_TYPE. The select-mode adapters are created only
 * when select mode is first entered, so the delete and selection-count code depends on
 * toggleSelectMode having run.
 */
package com.tencent.belnonor.file.ui.transfercenter.uploader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.belnonor.file.ui.transfercenter.BigFileLimitVipDialog;
import com.tencent.belnonor.file.ui.transfercenter.FileStorageChargeVipDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;

import app.share.FileTypeHelper;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;
import app.filesearch.BackupManager;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import app.report2.SoftUseUploadController;
import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;

import model.EditModeEvent;
import model.ItemHolder;
import model.ScanResult;
import model.SelectedFolderItem;
import model.SelectedItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 上传中心Fragment
 */
public class FileUploadCenterFragment extends Fragment {

    /**
     * Views of the normal mode; each container's visibility follows the item count of its adapter,
     * as set in refreshCounts.
     */
    private LinearLayout uploadingContainer;
    private RecyclerView uploadingRecycler;
    private LinearLayout finishedContainer;
    private RecyclerView finishedRecycler;
    private TextView uploadingCountView;
    private TextView finishedCountView;
    /**
     * Views of the limited-files section; its toggle text and icon appear only when more than
     * three files are listed.
     */
    private LinearLayout limitLayout;
    private RecyclerView limitRecycler;
    private TextView limitCountView;
    private ImageView limitToggleIcon;
    private TextView limitToggleText;
    private TextView limitTitleView;
    /**
     * Views of select mode, shown inside selectScroll while selectMode is true and filled by the
     * adapters that toggleSelectMode builds.
     */
    private LinearLayout selectUploadingContainer;
    private LinearLayout selectFinishedContainer;
    private RecyclerView selectUploadingRecycler;
    private RecyclerView selectFinishedRecycler;
    private LinearLayout backupSelectContainer;
    private RecyclerView backupSelectRecycler;
    private TextView selectUploadingCountView;
    private TextView selectFinishedCountView;
    private TextView backupSelectCountView;
    private TextView backupToggleText;
    private ImageView backupToggleIcon;

    private TextView vipButton;
    private TextView deleteButton;
    private NestedScrollView uploadingScroll;
    private TextView emptyView;
    private NestedScrollView selectScroll;
    /**
     * Written from two places: the asynchronous storage refresh callback and onResume. It stays
     * false until one of them sees storage info.
     */
    private boolean vipUser;
    /**
     * True from entering select mode until leaving it; refreshCounts checks it so the empty view
     * is not shown while selecting.
     */
    private boolean selectMode;

    /**
     * Normal-mode adapters, created in setupRecyclers and setupLimitSection before any data or
     * counts are read.
     */
    private UploadingProgressAdapter uploadingAdapter;
    private LimitFileAdapter limitAdapter;
    private BackupDoneAdapter finishedAdapter;
    /**
     * Select-mode adapters, rebuilt each time select mode is entered so selections start empty;
     * null before the first entry.
     */
    private UploadSelectAdapter uploadSelectAdapter;
    private UploadSelectAdapter finishedSelectAdapter;
    private LoadingDialog loadingDialog;

    /**
     * Created in setupBackupSection, which runs only from toggleSelectMode, so it is null until
     * select mode has been entered once.
     */
    private BackupFileAdapter backupFileAdapter;

    /**
     * Kept in a field so a later scan result can dismiss the dialog if it is still on screen.
     */
    BigFileLimitVipDialog bigFileDialog = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_file_upload_center, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters: adapters must exist before loadData fills them, and limitAdapter must
        // exist before refreshCounts reads its file count. EventBus is registered last, so sticky
        // events delivered on registration find views and adapters ready. The isRegistered check
        // avoids the error EventBus raises when the same subscriber registers twice.
        setupRecyclers();
        loadData();
        setupLimitSection();
        refreshCounts();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides unregistering, the three sticky event types are removed so a later instance is
        // not handed results meant for this one.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeStickyEvent(SelectedItem.class);
        EventBus.getDefault().removeStickyEvent(SelectedFolderItem.class);
        EventBus.getDefault().removeStickyEvent(ScanResult.class);
    }

    /**
     * Looks up every view once and wires the VIP and delete buttons; all later methods use these
     * fields directly.
     */
    private void bindViews(View rootView) {
        uploadingContainer = rootView.findViewById(R.id.uploading_layout);
        uploadingCountView = rootView.findViewById(R.id.uploading_count_text);
        uploadingRecycler = rootView.findViewById(R.id.uploading_recycler);
        finishedContainer = rootView.findViewById(R.id.finished_layout);
        finishedCountView = rootView.findViewById(R.id.finished_count_text);
        finishedRecycler = rootView.findViewById(R.id.finished_recycler);
        uploadingScroll = rootView.findViewById(R.id.uploading_scroll);
        emptyView = rootView.findViewById(R.id.empty_text);
        deleteButton = rootView.findViewById(R.id.delete_button);
        selectScroll = rootView.findViewById(R.id.select_scroll);
        selectUploadingCountView = rootView.findViewById(R.id.select_uploading_count_text);
        selectUploadingContainer = rootView.findViewById(R.id.select_uploading_layout);
        selectUploadingRecycler = rootView.findViewById(R.id.select_uploading_recycler);
        selectFinishedContainer = rootView.findViewById(R.id.select_finished_layout);
        selectFinishedRecycler = rootView.findViewById(R.id.select_finished_recycler);
        selectFinishedCountView = rootView.findViewById(R.id.select_finished_count_text);
        limitLayout = rootView.findViewById(R.id.limit_layout);
        limitTitleView = rootView.findViewById(R.id.limit_title_text);
        limitCountView = rootView.findViewById(R.id.limit_count_text);
        limitRecycler = rootView.findViewById(R.id.limit_recycler);
        vipButton = rootView.findViewById(R.id.vip_button);
        limitToggleText = rootView.findViewById(R.id.limit_toggle_text);
        limitToggleIcon = rootView.findViewById(R.id.limit_toggle_icon);
        backupSelectContainer = rootView.findViewById(R.id.backup_select_layout);
        backupSelectCountView = rootView.findViewById(R.id.backup_select_count_text);
        backupToggleText = rootView.findViewById(R.id.backup_toggle_text);
        backupToggleIcon = rootView.findViewById(R.id.backup_toggle_icon);
        backupSelectRecycler = rootView.findViewById(R.id.backup_select_recycler);
        // 设置VIP按钮点击事件
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(36816, false);
                showVipDialog();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the selections from all three select-mode lists. These adapters exist
                // only after toggleSelectMode has entered select mode, which is the only time the
                // delete button is visible.
                ArrayList<UploadFileItem> datas = new ArrayList<>();
                datas.addAll(uploadSelectAdapter.getSelectedItems());
                datas.addAll(finishedSelectAdapter.getSelectedItems());
                datas.addAll(backupFileAdapter.getCheckedItems());
                Log.i("FileDeleteTest", "deleteData " + datas.size());
                // Copies the expanded or collapsed state of the select-mode backup list back to
                // the limited list, so the normal view reopens in the same state.
                limitAdapter.setShowAll(backupFileAdapter.isShowAll());
                updateLimitToggle(limitAdapter.isShowAll());
                // 删除任务
                FileUploadCenter.getInstance().removeTasks(datas);
                // 页面刷新
                uploadSelectAdapter.removeSelected();
                // The same items are also removed from the normal-mode adapters, which still hold
                // them and are shown again once select mode is left.
                finishedSelectAdapter.removeSelected();
                backupFileAdapter.removeCheckedFiles();
                limitAdapter.removeLimitedFiles(datas);
                uploadingAdapter.removeItems(datas);
                finishedAdapter.removeItems(datas);
                // 状态刷新
                toggleSelectMode();
                EventBus.getDefault().post(new EditModeEvent());
                ToastHelper.showToast("删除成功");
            }
        });
    }

    /**
     * Besides the layout managers, a click on a finished item opens its file through openFile.
     */
    private void setupRecyclers() {
        uploadingRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        uploadingAdapter = new UploadingProgressAdapter();
        uploadingRecycler.setAdapter(uploadingAdapter);

        finishedRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        finishedAdapter = new BackupDoneAdapter();
        finishedRecycler.setAdapter(finishedAdapter);

        finishedAdapter.setClickListener(new BackupDoneAdapter.FileClickListener() {
            @Override
            public void onClick(LocalFileInfo item) {
                openFile(item);
            }
        });
    }

    /**
     * Reports only when BackupManager has limited files. Which count is sent depends on vipUser,
     * which is still false if no storage info has arrived yet.
     */
    public void reportLimitState() {
        List<LocalFileInfo> limitData = BackupManager.getInstance().getInitLimitFiles();
        if (!CollectionUtils.isCollectionEmpty(limitData)) {
            if (vipUser) {
                // 会员用户上报
                SoftUseUploadController.reportCount(36818, false);
            } else {
                // 非会员用户上报
                SoftUseUploadController.reportCount(36817, false);
            }
        }
    }

    /**
     * 初始化受限文件区域
     */
    private void setupLimitSection() {
        // The adapter is created even when there are no limited files, because refreshCounts, the
        // toggle listener and the scan-result handler all read it.
        limitAdapter = new LimitFileAdapter();
        List<LocalFileInfo> limitData = BackupManager.getInstance().getInitLimitFiles();
        Log.i("LIMIT_TEST", "initLimit limitData : " + limitData.size());

        // The refresh is asynchronous. vipUser is set inside the callback, and the button change
        // is posted to the main thread. A vipLevel whose toInt() is nonzero counts as VIP.
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                if (storageInfo != null) {
                    vipUser = storageInfo.vipLevel.toInt() != 0;
                    if (vipUser) {
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                vipButton.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });

        // One listener serves both the icon and the text; toggleShowAll flips the adapter's state
        // and returns the new value, which drives the label and icon.
        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expanded = limitAdapter.toggleShowAll();
                updateLimitToggle(expanded);
            }
        };
        limitToggleIcon.setOnClickListener(toggleListener);
        limitToggleText.setOnClickListener(toggleListener);
        if (!CollectionUtils.isCollectionEmpty(limitData)) {
            limitLayout.setVisibility(View.VISIBLE);
            limitTitleView.setText(getLimitTypeText());
            limitCountView.setText(getString(R.string.limit_file_count, limitData.size()));
            // The toggle is shown only above three files. For example, four files show it, while
            // three hide it.
            limitToggleText.setVisibility(limitData.size() > 3 ? View.VISIBLE : View.GONE);
            limitToggleIcon.setVisibility(limitData.size() > 3 ? View.VISIBLE : View.GONE);
            limitRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            limitRecycler.setAdapter(limitAdapter);
            limitAdapter.setFiles(limitData);
            SoftUseUploadController.reportCount(36794, false);
        } else {
            limitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the stored FILE_LIMIT_TYPE to a section title: 1 picks limit_title_big_file, 2 to 4
     * their own strings, and 0 or any other value gives an empty string. The scan-result handler
     * writes 0 or 4 to this key.
     */
    private String getLimitTypeText() {
        String resultStr = "";
        int limitType = PreferenceStore.getInstance().getInt("FILE_LIMIT_TYPE", 0);
        if (limitType == 1) {
            resultStr = getString(R.string.limit_title_big_file);
        } else if (limitType == 2) {
            resultStr = getString(R.string.limit_title_type_two);
        } else if (limitType == 3) {
            resultStr = getString(R.string.limit_title_type_three);
        } else if (limitType == 4) {
            resultStr = getString(R.string.limit_title_type_four);
        }
        return resultStr;
    }

    /**
     * Builds the checkable copy of the limited list for select mode from the same BackupManager
     * list. It starts with the same expanded state as limitAdapter. Its check-count listener adds
     * the other two lists' counts, so two checked files plus one selected upload show a delete
     * count of 3.
     */
    private void setupBackupSection() {
        backupFileAdapter = new BackupFileAdapter();
        backupFileAdapter.setShowAll(limitAdapter.isShowAll());
        updateBackupToggle(backupFileAdapter.isShowAll());
        List<LocalFileInfo> backupDatas = BackupManager.getInstance().getInitLimitFiles();
        if (!CollectionUtils.isCollectionEmpty(backupDatas)) {
            View.OnClickListener toggleListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean expanded = backupFileAdapter.toggleShowAll();
                    updateBackupToggle(expanded);
                }
            };
            backupSelectCountView.setText(getString(R.string.limit_file_count, backupDatas.size()));
            backupToggleIcon.setOnClickListener(toggleListener);
            backupToggleText.setOnClickListener(toggleListener);
            backupSelectRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            backupSelectRecycler.setAdapter(backupFileAdapter);
            backupSelectContainer.setVisibility(View.VISIBLE);
            backupFileAdapter.setFiles(backupDatas);
            backupFileAdapter.setCheckCountListener(new BackupFileAdapter.CheckCountListener() {
                @Override
                public void onCheckCountChanged(int count) {
                    updateDeleteButton(count + uploadSelectAdapter.getSelectedCount() + finishedSelectAdapter.getSelectedCount());
                }
            });
        } else {
            backupSelectContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the label and icon, then notifies the adapter so it redraws its rows under the new
     * show-all state.
     */
    private void updateLimitToggle(boolean expanded) {
        Drawable icon = expanded ? getResources().getDrawable(R.color.ic_collapse)
                : getResources().getDrawable(R.color.ic_expand);
        limitToggleText.setText(expanded ? "收起" : "展开");
        limitToggleIcon.setImageDrawable(icon);
        limitAdapter.notifyDataSetChanged(); // 刷新列表
    }

    private void updateBackupToggle(boolean expanded) {
        Drawable icon = expanded ? getResources().getDrawable(R.color.ic_collapse)
                : getResources().getDrawable(R.color.ic_expand);
        backupToggleText.setText(expanded ? "收起" : "展开");
        backupToggleIcon.setImageDrawable(icon);
        backupFileAdapter.notifyDataSetChanged(); // 刷新列表
    }

    /**
     * Entering select mode hides the normal scroll, shows the delete button and builds fresh
     * select adapters from FileUploadCenter. Leaving copies the backup list's expanded state back
     * and restores the normal views. Any exception is caught and printed, so a failure partway can
     * leave views and selectMode out of step.
     */
    public void toggleSelectMode() {
        try {
            if (!selectMode) {
                selectMode = true;
                uploadingScroll.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                selectScroll.setVisibility(View.VISIBLE);
                // 基础数据展示
                ArrayList<UploadFileItem> uploadFileItems = FileUploadCenter.getInstance().getUploadingTasks();
                selectUploadingRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                uploadSelectAdapter = new UploadSelectAdapter();
                selectUploadingRecycler.setAdapter(uploadSelectAdapter);
                uploadSelectAdapter.setItems(uploadFileItems);
                // Copies the finished tasks into a new list, so removeSelected works on this list
                // rather than on the one getFinishedTasks returned.
                ArrayList<UploadFileItem> remainingFiles = new ArrayList<>(FileUploadCenter.getInstance().getFinishedTasks());
                selectFinishedRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                finishedSelectAdapter = new UploadSelectAdapter();
                selectFinishedRecycler.setAdapter(finishedSelectAdapter);
                finishedSelectAdapter.setItems(remainingFiles);
                // 底部删除按钮
                updateDeleteButton(0);
                // Each selection listener adds its own count to the other two lists' counts.
                // backupFileAdapter is read only when a listener fires, which is after
                // setupBackupSection below has created it.
                uploadSelectAdapter.setSelectionListener(new UploadSelectAdapter.SelectionListener() {
                    @Override
                    public void onSelectionChanged(int count) {
                        updateDeleteButton(count + finishedSelectAdapter.getSelectedCount() + backupFileAdapter.getCheckedCount());
                    }
                });
                finishedSelectAdapter.setSelectionListener(new UploadSelectAdapter.SelectionListener() {
                    @Override
                    public void onSelectionChanged(int count) {
                        updateDeleteButton(count + uploadSelectAdapter.getSelectedCount() + backupFileAdapter.getCheckedCount());
                    }
                });
                setupBackupSection();
            } else {
                limitAdapter.setShowAll(backupFileAdapter.isShowAll());
                updateLimitToggle(limitAdapter.isShowAll());
                uploadingScroll.setVisibility(View.VISIBLE);
                selectScroll.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                selectMode = false;
            }
            // Both count refreshes run in both directions; refreshSelectCounts reads the select
            // adapters, so it needs select mode to have been entered at least once.
            refreshCounts();
            refreshSelectCounts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A count of zero disables the button and shows the delete_none text; any positive count
     * enables it and puts the number into delete_with_count.
     */
    private void updateDeleteButton(int count) {
        if (count > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.delete_with_count, count));
        } else {
            deleteButton.setText(getString(R.string.delete_none));
            deleteButton.setEnabled(false);
        }
    }

    public void loadData() {
        // Before the view exists there is nothing to fill; onViewCreated loads the data then.
        if (getView() == null) {
            return;
        }
        // The empty view is chosen only when uploading, finished and limited data are all empty.
        // Otherwise both list adapters are filled, even if one of them is empty. The limited list
        // itself is filled by setupLimitSection, not here.
        ArrayList<UploadFileItem> uploadFileItems = FileUploadCenter.getInstance().getUploadingTasks();
        ArrayList<UploadFileItem> finishItems = new ArrayList<>(FileUploadCenter.getInstance().getFinishedTasks());
        List<LocalFileInfo> limitData = BackupManager.getInstance().getInitLimitFiles();
        Log.i("LIMIT_TEST", "initData uploadFileItems: " + uploadFileItems.size());
        Log.i("LIMIT_TEST", "initData finishItems: " + finishItems.size());
        if (CollectionUtils.isCollectionEmpty(uploadFileItems)
                && CollectionUtils.isCollectionEmpty(finishItems)
                && CollectionUtils.isCollectionEmpty(limitData)) {
            uploadingScroll.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            uploadingAdapter.setItems(uploadFileItems);
            finishedAdapter.setItems(finishItems);
        }
    }

    /**
     * Sets the three count titles and hides each section with no items. The empty view replaces
     * the scroll only when all three are empty outside select mode. This method never re-shows the
     * scroll; the scan-result handler does that.
     */
    private void refreshCounts() {
        uploadingContainer.requestLayout();
        finishedContainer.requestLayout();
        limitLayout.requestLayout();
        uploadingCountView.setText(getString(R.string.uploading_count_title, uploadingAdapter.getItemCount()));
        finishedCountView.setText(getString(R.string.finished_count_title, finishedAdapter.getItemCount()));
        limitCountView.setText(getString(R.string.limit_file_count, limitAdapter.getFileCount()));

        uploadingContainer.setVisibility(uploadingAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        finishedContainer.setVisibility(finishedAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        limitLayout.setVisibility(limitAdapter.getFileCount() == 0 ? View.GONE : View.VISIBLE);

        if (uploadingAdapter.getItemCount() == 0
                && finishedAdapter.getItemCount() == 0
                && limitAdapter.getFileCount() == 0
                && !selectMode) {
            uploadingScroll.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        limitToggleText.setVisibility(limitAdapter.getFileCount() > 3 ? View.VISIBLE : View.GONE);
        limitToggleIcon.setVisibility(limitAdapter.getFileCount() > 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * The select-mode counterpart of refreshCounts; the backup toggle, like the limit toggle, is
     * shown only above three files.
     */
    private void refreshSelectCounts() {
        selectUploadingContainer.requestLayout();
        selectFinishedContainer.requestLayout();
        backupSelectContainer.requestLayout();
        selectUploadingCountView.setText(getString(R.string.uploading_count_title, uploadSelectAdapter.getItemCount()));
        selectFinishedCountView.setText(getString(R.string.finished_count_title, finishedSelectAdapter.getItemCount()));
        backupSelectCountView.setText(getString(R.string.limit_file_count, backupFileAdapter.getFileCount()));

        selectUploadingContainer.setVisibility(uploadSelectAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        selectFinishedContainer.setVisibility(finishedSelectAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        backupSelectContainer.setVisibility(backupFileAdapter.getFileCount() == 0 ? View.GONE : View.VISIBLE);
        backupToggleText.setVisibility(backupFileAdapter.getFileCount() > 3 ? View.VISIBLE : View.GONE);
        backupToggleIcon.setVisibility(backupFileAdapter.getFileCount() > 3 ? View.VISIBLE : View.GONE);
    }

    // 事件监听区------------------------------------------------------------------------------------

    /**
     * 点击本地文件事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemHolder holder) {
        // Opens the file of a clicked local item on the main thread through the same routing as
        // finished items.
        openFile(holder.item.fileInfo);
    }


    /**
     * 刷新进度
     */
    private void updateUploadItem(UploadFileItem item) {
        uploadingAdapter.updateItem(item);
    }

    /**
     * 上传完成事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEvent(SelectedItem event) {
        // A true isFolder moves the item to the finished list. A false one sets its state to
        // FAILED and redraws its row in the uploading list. Being sticky, the last such event is
        // also delivered when the fragment registers.
        if (event.isFolder) {
            moveToFinished(event.item);
        } else {
            event.item.state = TransferState.FAILED;
            updateUploadItem(event.item);
        }
        Log.i("FileUploadCenterFrag", "UploadResultEvent filename: " + event.item.fileInfo.name + " success: " + event.isFolder);
    }

    /**
     * 上传空间完成事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEvent(SelectedFolderItem event) {
        // Handled exactly like SelectedItem: moved to finished when isFolder is true, otherwise
        // marked FAILED and redrawn.
        if (event.isFolder) {
            moveToFinished(event.item);
        } else {
            event.item.state = TransferState.FAILED;
            updateUploadItem(event.item);
        }
        Log.i("FileUploadCenterFrag", "SpaceUploadResultEvent filename: " + event.item.fileInfo.name + " success: " + event.isFolder);
    }

    /**
     * 文件扫描结果，正在备份文件（上传中）
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEvent(ScanResult event) {
        // Only FILE_INIT results are handled; scan results with any other callback value are
        // ignored.
        if (event.callback == TipType.FILE_INIT) {
            // Cloud files are wrapped as upload items with an empty second argument. If none
            // result, the uploading tasks from FileUploadCenter are shown instead.
            ArrayList<UploadFileItem> UploadFileItems = toUploadItems(event.cloudFiles);
            if (CollectionUtils.isCollectionEmpty(UploadFileItems)) {
                // 优先展示上传中数据库的数据
                UploadFileItems = FileUploadCenter.getInstance().getUploadingTasks();
            }
            uploadingAdapter.setItems(UploadFileItems);
            // The limited recycler has no adapter when setupLimitSection found no limited files,
            // so it is attached here before new files arrive.
            if (limitRecycler.getAdapter() == null) {
                limitRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                limitRecycler.setAdapter(limitAdapter);
            }
            limitAdapter.setFiles(event.localFiles);
            // FILE_LIMIT_TYPE becomes 0 when no local files came back and 4 otherwise.
            // getLimitTypeText reads it two lines below, and showVipDialog reads it for its dialog
            // choice.
            if (CollectionUtils.isCollectionEmpty(event.localFiles)) {
                limitLayout.setVisibility(View.GONE);
                PreferenceStore.getInstance().putInt("FILE_LIMIT_TYPE", 0);
            } else {
                PreferenceStore.getInstance().putInt("FILE_LIMIT_TYPE", 4);
            }
            if (CollectionUtils.isCollectionEmpty(UploadFileItems)) {
                uploadingContainer.setVisibility(View.GONE);
            }
            // 隐藏VIP解锁按钮
            vipButton.setVisibility(View.GONE);
            limitTitleView.setText(getLimitTypeText());
            refreshCounts();
            // refreshCounts can only hide the scroll, so it is shown again here when any list has
            // content outside select mode, for example when an empty screen receives limited
            // files.
            if (!selectMode && (uploadingAdapter.getItemCount() > 0
                    || finishedAdapter.getItemCount() > 0
                    || limitAdapter.getFileCount() > 0)) {
                uploadingScroll.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            // 状态改变会关掉正在显示的弹窗
            if (bigFileDialog != null && bigFileDialog.isShowing()) {
                // Dismisses a big-file dialog left open, since the limited data it was built from
                // has just been replaced.
                bigFileDialog.dismiss();
            }
        }
    }

    /**
     * Null or empty input gives a new empty list, so callers can test emptiness without a null
     * check.
     */
    private ArrayList<UploadFileItem> toUploadItems(List<LocalFileInfo> fileInfos) {
        if (CollectionUtils.isCollectionEmpty(fileInfos)) {
            return new ArrayList<>();
        }
        ArrayList<UploadFileItem> uploadFileItems = new ArrayList<>();
        for (LocalFileInfo fileInfo : fileInfos) {
            uploadFileItems.add(new UploadFileItem(fileInfo, ""));
        }
        return uploadFileItems;
    }

    /**
     * 刷新已上传
     */
    private void moveToFinished(UploadFileItem item) {
        // Removes the item from the uploading list and appends it to the finished list.
        // refreshCounts can then hide an emptied uploading section and reveal the finished one.
        uploadingAdapter.removeItem(item);
        finishedAdapter.addItem(item);
        refreshCounts();
    }

    /**
     * 打开文件
     */
    private void openFile(LocalFileInfo item) {
        // Documents open in TBSX5Activity, files that FileTypeHelper recognizes as its own type
        // open through it, and everything else opens in FileDetailActivity; 2 and an empty string
        // are passed unchanged.
        if (FileTypeHelper.isDocument(item.path)) {
            TBSX5Activity.show(getActivity(), item, 2, "");
        } else if (FileTypeHelper.isTencentFile(item.path)) {
            FileTypeHelper.openTencentFile(item.path);
        } else {
            FileDetailActivity.start(getActivity(), item, 2, "");
        }
    }

    /**
     * 显示VIP弹窗
     */
    private void showVipDialog() {
        // Type 1 opens the big-file dialog built from the limited tasks; any other type opens the
        // storage-charge dialog. With type 1 and no limited tasks, the method returns before
        // showing anything or sending the final report.
        int limitType = PreferenceStore.getInstance().getInt("FILE_LIMIT_TYPE", 0);
        if (limitType == 1) {
            final List<UploadFileItem> limitTasks = FileUploadCenter.getInstance().loadInitLimitTasks();
            if (limitTasks == null || limitTasks.size() == 0) {
                return;
            }
            final List<LocalFileInfo> overLimitFiles = new ArrayList<>();
            for (UploadFileItem fileItem : limitTasks) {
                // Collects files smaller than BackupManager's size limit. With a limit of 100 and
                // sizes 50, 150 and 200, one file is collected, and the dialog receives false and
                // a remaining count of 2. It receives true only when no file is below the limit.
                if (fileItem.fileInfo.size < BackupManager.getInstance().getSizeLimit()) {
                    overLimitFiles.add(fileItem.fileInfo);
                }
            }
            bigFileDialog = new BigFileLimitVipDialog(getActivity(),
                    new BigFileLimitVipDialog.JumpVipListener() {

                        @Override
                        public void onJumpStart() {
                            SoftUseUploadController.reportCount(36795, false);
                            // The loading dialog stays up while the VIP page opens; onResume
                            // dismisses it when this fragment returns.
                            showLoadingDialog(getActivity());
                        }

                        @Override
                        public void onJumpEnd() {
                            //不用处理
                        }

                        @Override
                        public void onIgnore() {
                            // Ignoring uploads only the collected smaller files. It reuses the
                            // taskId, state and paused flag of the first limited task, which the early
                            // return above guarantees exists.
                            FileUploadCenter.getInstance().startUpload(overLimitFiles, limitTasks.get(0).taskId, limitTasks.get(0).state, limitTasks.get(0).paused);
                        }
                    }, overLimitFiles.size() == 0, limitTasks.size() - overLimitFiles.size());
            bigFileDialog.setSourceFrom(TipType.FILE_INIT);
            bigFileDialog.show();
        } else {
            FileStorageChargeVipDialog fileStorageChargeVipDialog = new FileStorageChargeVipDialog(getActivity(),
                    new FileStorageChargeVipDialog.VipJumpListener() {

                        @Override
                        public void onJumpStart() {
                            // Same report and loading dialog as the big-file dialog's jump.
                            SoftUseUploadController.reportCount(36795, false);
                            showLoadingDialog(getActivity());
                        }

                        @Override
                        public void onJumpEnd() {

                        }
                    });
            fileStorageChargeVipDialog.setSourceFrom(TipType.FILE_INIT);
            fileStorageChargeVipDialog.show();
        }
        SoftUseUploadController.reportCount(36821, false);
    }

    /**
     * 页面跳转的时候，关闭跳转进度对话框
     */
    @Override
    public void onResume() {
        super.onResume();
        dismissLoadingDialog();
        // Uses the cached storage info, where any level other than NORMAL counts as VIP. When no
        // info is cached, the button keeps its current visibility.
        StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
        if (storageInfo != null) {
            vipUser = storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL;
            if (vipUser) {
                vipButton.setVisibility(View.GONE);
            } else {
                vipButton.setVisibility(View.VISIBLE);
            }
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismisses only a dialog that exists and is still showing.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoadingDialog(Context context) {
        // The context is cast to Activity, so callers must pass one; both callers pass
        // getActivity(). Show is skipped when the activity is finishing, though the field still
        // holds the new dialog. Cancelling simply dismisses it.
        Activity activity = (Activity) context;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, activity.getClass());
        builder.setSecondaryMessage(context.getString(R.string.loading_message))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        loadingDialog = (LoadingDialog) builder.create(3);
        if (!activity.isFinishing()) {
            loadingDialog.show();
        }
    }
}
