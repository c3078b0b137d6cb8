/*
 * Shows cloud files in a selectable list and acts on the selection: the files of one folder, or of
 * every folder when the "jump_from" argument is 5. CloudFileAdapter owns the selection and reports
 * back through three listeners. The fragment mirrors the count in selectedCount, which the add,
 * delete and confirm actions check before doing anything. In the jump_from 5 mode the bottom bar
 * is hidden and a confirm button hands the chosen files to SpaceCloudFileSelectedActivity. The
 * page pops itself off the back stack after a delete, on a BackupFinishedEvent, or when the
 * selection drops to zero under the rule in the select-state listener.
 */
package com.tencent.belnonor.file.ui.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.report2.SoftUseUploadController;
import file.TextStyler;
import fragments.ByteArrayUtil;
import app.cloud.model.ItemInfo;
import model.BackupFinishedEvent;
import model.CheckedFlag;
import app.share.PermissionGuide2;
import app.share.ViewInjector;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.belnonor.R;
import com.tencent.belnonor.file.ui.adapter.CloudFileAdapter;
import com.tencent.belnonor.file.ui.search.ui.SpaceCloudFileSelectedActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectedCloudFileFragment extends Fragment implements View.OnClickListener {

    private ImageView backButton;

    private TextView selectAllButton;

    private RecyclerView recyclerView;

    private CloudFileAdapter adapter;

    private FileOperateRepo fileManager;

    private ArrayList<CloudFileInfo> cloudFiles;

    private LinearLayout bottomBar;

    private TextView addButton;

    private TextView saveButton;

    private TextView deleteButton;

    private TextView selectedCountText;

    /**
     * Count mirrored from the adapter's select-state callback. The add, delete and confirm paths
     * read this field, not the adapter.
     */
    private int selectedCount = 0;

    private Button confirmButton;

    /**
     * Adapter positions to preselect. initViews sorts this list in place, so a list passed in by
     * the caller is reordered.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    /**
     * Row to scroll to on open. The default of -1 means the scroll is based on the first
     * preselected position instead.
     */
    private int scrollPosition = -1;

    private ConstraintLayout contentLayout;

    private String folderPath;

    /**
     * Read from the "jump_from" argument. The value 5 switches the data source to all files, skips
     * ViewInjector and swaps the bottom bar for the confirm button.
     */
    private int jumpFrom;

    private TextView emptyText;

    public SelectedCloudFileFragment() {
    }

    /**
     * These constructors keep their values only in fields, not in the arguments bundle. An
     * instance rebuilt through the empty constructor therefore has a null folderPath, an empty
     * selection and a scrollPosition of -1.
     */
    @SuppressLint("ValidFragment")
    public SelectedCloudFileFragment(String folderPath, ArrayList<Integer> selectedPositions) {
        this.folderPath = folderPath;
        this.selectedPositions = selectedPositions;
    }

    @SuppressLint("ValidFragment")
    public SelectedCloudFileFragment(String folderPath, ArrayList<Integer> positions, int scrollPosition) {
        this.folderPath = folderPath;
        this.selectedPositions = positions;
        this.scrollPosition = scrollPosition;
    }

    @SuppressLint("ValidFragment")
    public SelectedCloudFileFragment(ArrayList<Integer> selectedPositions, int scrollPosition) {
        this.selectedPositions = selectedPositions;
        // Sets folderPath to an empty string rather than leaving it null. Loading reads it only
        // when jump_from is not 5.
        this.folderPath = "";
        this.scrollPosition = scrollPosition;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_selected_cloud_file, container, false);
        // jump_from has to be read before initViews, because initViews uses it to pick the data
        // source and the bottom controls. It defaults to 0 when absent.
        Bundle arguments = getArguments();
        if (arguments != null) {
            jumpFrom = arguments.getInt("jump_from", 0);
        }
        if (jumpFrom != 5) {
            ViewInjector.inject(contentView);
        }
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.selected_cloud_list);
        backButton = (ImageView) contentView.findViewById(R.id.selected_cloud_back);
        selectAllButton = (TextView) contentView.findViewById(R.id.selected_cloud_select_all);
        selectedCountText = (TextView) contentView.findViewById(R.id.selected_cloud_count);
        deleteButton = (TextView) contentView.findViewById(R.id.selected_cloud_delete);
        addButton = (TextView) contentView.findViewById(R.id.selected_cloud_add);
        saveButton = (TextView) contentView.findViewById(R.id.selected_cloud_save);
        contentLayout = (ConstraintLayout) contentView.findViewById(R.id.selected_cloud_content);
        bottomBar = (LinearLayout) contentView.findViewById(R.id.selected_cloud_bottom_bar);
        confirmButton = (Button) contentView.findViewById(R.id.selected_cloud_confirm);
        emptyText = (TextView) contentView.findViewById(R.id.selected_cloud_empty);

        TextStyler.applyStroke(selectedCountText);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，不传给下层视图
            }
        });

        fileManager = FileOperateRepo.getInstance();

        // The value 5 loads every cloud file; any other value loads only those under folderPath.
        if (jumpFrom == 5) {
            cloudFiles = fileManager.getAllFiles();
        } else {
            cloudFiles = fileManager.getFilesIn(folderPath);
        }
        // With no files, the empty text replaces the list, but the adapter is still created and
        // attached below.
        if (CollectionUtils.isCollectionEmpty(cloudFiles)) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The adapter is handed the same selectedPositions object that is sorted further down.
        adapter = new CloudFileAdapter(cloudFiles, getActivity(), selectedPositions, -3);

        adapter.setSelectStateListener(new CloudFileAdapter.SelectStateListener() {
            @Override
            public void onSelectStateChanged(boolean isSelectedAll, int count) {
                // 选择状态变化
                selectedCountText.setText("已选择" + count + "项");
                // The select-all label changes only when there are files, so an empty list keeps
                // its default label.
                if (!CollectionUtils.isCollectionEmpty(cloudFiles)) {
                    selectAllButton.setText(isSelectedAll ? "取消全选" : "全选");
                }

                // 更新立即添加按钮的文字
                if (selectedCount > 0) {
                    confirmButton.setText("立即添加(" + selectedCount + ")");
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setText("立即添加");
                    confirmButton.setEnabled(false);
                }
                // This runs after the button update above, which used the selectedCount stored by
                // the previous callback. A count of 0 closes the page unless the stored count
                // equals the file total. For example, with 5 files, going from 2 selected to 0
                // pops the back stack. Going from all 5 to 0 keeps the page open and stores 0.
                if (count == 0 && selectedCount != cloudFiles.size()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                } else {
                    // Stores the new count and repeats the label and button update with it, so the
                    // confirm button ends up matching the current selection.
                    selectedCount = count;
                    selectedCountText.setText("已选择" + selectedCount + "项");
                    // 更新立即添加按钮的文字
                    if (selectedCount > 0) {
                        confirmButton.setText("立即添加(" + selectedCount + ")");
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setText("立即添加");
                        confirmButton.setEnabled(false);
                    }
                }
            }
        });

        adapter.setSelectionListener(new CloudFileAdapter.SelectionChangeListener() {
            @Override
            public void onSelectionChanged(boolean isSelected, int selectedCount) {
                if (isSelected) {
                    // Single-item changes are only reported as usage counts; the selectedCount
                    // argument is not read here.
                    SoftUseUploadController.reportCount(38275, false);
                } else {
                    SoftUseUploadController.reportCount(38276, false);
                }
            }
        });

        adapter.setGroupSelectListener(new CloudFileAdapter.GroupSelectListener() {
            @Override
            public void onGroupSelectChanged(boolean isSelected, ArrayList<Integer> images) {
                // A group toggle hands its positions straight back to the adapter through
                // addSelected or removeSelected. The fragment keeps no copy.
                if (isSelected) {
                    adapter.addSelected(images);
                    SoftUseUploadController.reportCount(38277, false);
                } else {
                    adapter.removeSelected(images);
                    SoftUseUploadController.reportCount(38278, false);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The decoration is an inner class bound to this adapter instance, hence the adapter.new
        // form.
        recyclerView.addItemDecoration(adapter.new TagItemDecoration());

        // Sorting puts the smallest position first. For example, a selection of [7, 3] becomes [3,
        // 7], and with no scrollPosition the list opens at row 2, one row above the first selected
        // item.
        Collections.sort(selectedPositions);

        if (!CollectionUtils.isCollectionEmpty(selectedPositions)) {
            // A non-negative scrollPosition takes precedence. When nothing is preselected, no
            // scroll happens at all.
            if (scrollPosition < 0) {
                layoutManager.scrollToPositionWithOffset(selectedPositions.get(0) - 1, 0);
            } else {
                layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
            }
        }

        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // In jump_from 5 mode only the confirm button gets its listener here; the back,
        // select-all, delete, add and save listeners above stay attached.
        if (jumpFrom == 5) {
            bottomBar.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selected_cloud_back) {
            Activity activity = getActivity();
            // Inside SpaceCloudFileSelectedActivity the whole activity is finished; in any other
            // host only this fragment is popped.
            if (activity instanceof SpaceCloudFileSelectedActivity) {
                activity.finish();
            } else if (activity != null) {
                ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
            }
        } else if (v.getId() == R.id.selected_cloud_select_all) {
            // 全选
            if (adapter.toggleSelectAll()) {
                // The boolean returned by toggleSelectAll picks which of two usage counts is
                // reported.
                SoftUseUploadController.reportCount(38273, false);
            } else {
                SoftUseUploadController.reportCount(38274, false);
            }
        } else if (v.getId() == R.id.selected_cloud_delete) {
            // 删除
            SoftUseUploadController.reportCount(38271, false);
            showDeleteDialog();
        } else if (v.getId() == R.id.selected_cloud_add) {
            SoftUseUploadController.reportCount(38270, false);
            // With nothing selected, only a toast is shown and the permission guide is not opened.
            if (selectedCount <= 0) {
                Toast.makeText(AppContext.context, "请选择云文件", Toast.LENGTH_SHORT).show();
            } else {
                // Outcomes of the permission guide: allowing only shows the guide toast, posted to
                // the main thread. Denying or cancelling clears the selection and reports a usage
                // count. Cancelling also posts CheckedFlag(true) on EventBus.
                PermissionGuide2.checkPermission(getActivity(), new PermissionGuide2.GuideListener() {
                    @Override
                    public void onAllowed() {
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(
                                        getActivity().getString(R.string.permission_guide_toast));
                            }
                        });
                    }

                    @Override
                    public void onDenied() {
                        adapter.deselectAll();
                        SoftUseUploadController.reportCount(36084, false);
                    }

                    @Override
                    public void onCanceled() {
                        adapter.deselectAll();
                        EventBus.getDefault().post(new CheckedFlag(true));
                        SoftUseUploadController.reportCount(36084, false);
                    }
                }, R.string.permission_guide_message);
            }
        } else if (v.getId() == R.id.selected_cloud_confirm) {
            // 确认添加
            submitSelectedFiles();
        } else if (v.getId() == R.id.selected_cloud_save) {
            SoftUseUploadController.reportCount(38272, false);
            // Same guide as the add action, but here denying or cancelling calls
            // adapter.shareFiles, and cancelling also posts CheckedFlag(true).
            PermissionGuide2.checkPermission(getActivity(), new PermissionGuide2.GuideListener() {
                @Override
                public void onAllowed() {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToast(
                                    getActivity().getString(R.string.permission_guide_toast));
                        }
                    });
                }

                @Override
                public void onDenied() {
                    adapter.shareFiles(getActivity());
                }

                @Override
                public void onCanceled() {
                    adapter.shareFiles(getActivity());
                    EventBus.getDefault().post(new CheckedFlag(true));
                }
            }, R.string.permission_guide_message);
        }
    }

    private void submitSelectedFiles() {
        // Acts only when hosted by SpaceCloudFileSelectedActivity; in any other host the confirm
        // button does nothing.
        if (getActivity() instanceof SpaceCloudFileSelectedActivity) {
            List<List<Integer>> cloudAndLocalPaths = new ArrayList<>();
            List<ItemInfo> shareItems = new ArrayList<>();
            // Builds two parallel lists, so index i in both refers to the same selected file. One
            // holds the share item; the other holds that item's toByteArray("UTF-8") result
            // converted to a list of ints by ByteArrayUtil.
            Iterator<CloudFileInfo> itor = adapter.getSelectedFiles().iterator();
            while (itor.hasNext()) {
                CloudFileInfo next = itor.next();
                ItemInfo shareItem = next.toShareItem();
                cloudAndLocalPaths.add(ByteArrayUtil.toIntList(shareItem.toByteArray("UTF-8")));
                shareItems.add(shareItem);
            }
            ((SpaceCloudFileSelectedActivity) getActivity()).callSelectedFiles(getActivity(), cloudAndLocalPaths,
                    shareItems);
        }
    }

    private void showDeleteDialog() {
        // Same guard as the add action: without a selection, no dialog is built.
        if (selectedCount <= 0) {
            Toast.makeText(AppContext.context, "请选择云文件", Toast.LENGTH_SHORT).show();
        } else {
            new DialogManager.DialogBuilder(getContext(), CloudFileListActivity.class).setTitle("删除提示")
                    .setMessage("确定删除选中的云端文件吗？该操作不会删除本地内容").setCancelable(true).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming deletes the adapter's selection under folderPath, closes
                            // this page and reports a usage count. The negative button only
                            // dismisses the dialog.
                            adapter.deleteSelected(folderPath);
                            getActivity().getSupportFragmentManager().popBackStack();
                            SoftUseUploadController.reportCount(36083, false);
                        }
                    }).create(2).show();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if the same subscriber registers twice. onViewCreated can run again when
        // the view is rebuilt from the back stack, while registration lasts until onDestroy, hence
        // the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy rather than with the view keeps BackupFinishedEvent delivery
        // active while the fragment sits on the back stack without a view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. Any BackupFinishedEvent closes this page while the fragment is
     * still attached to an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConfirmDownload(BackupFinishedEvent andUploadFileEvent) {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

}
