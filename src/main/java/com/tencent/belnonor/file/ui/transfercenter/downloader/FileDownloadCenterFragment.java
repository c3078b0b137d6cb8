/*
 * Shows running downloads and finished download records in two lists, plus an edit mode that shows
 * the same data in selectable lists for deletion. Data is read from the FileDownloadCenter
 * singleton when the view is created and each time edit mode is entered. After that, EventBus
 * events keep the normal lists current, moving an item to the finished list when it is reported
 * done. The fields hold one set of views per mode, and editMode records which set is shown. The
 * selection adapters are created only when edit mode is first entered.
 */
package com.tencent.belnonor.file.ui.transfercenter.downloader;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;

import model.CheckedItem;
import model.EditModeEvent;
import model.FileItemRef;

import download.DownloadItem2;
import download.DownloadPaths;
import download.FileDownloadCenter;

import app.share.FileTypeHelper;
import app.util4.CollectionUtils;
import app.util4.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileDownloadCenterFragment extends Fragment implements View.OnClickListener {

    private RecyclerView downloadingList;
    private RecyclerView finishedList;
    private DownloadAdapter downloadingAdapter;
    private DownloadedFileAdapter finishedAdapter;
    private LinearLayout downloadingHeader;
    private LinearLayout finishedHeader;
    private TextView downloadingCountView;
    private TextView finishedCountView;
    private TextView clearButton;
    private NestedScrollView normalScrollView;
    private TextView emptyView;

    private NestedScrollView editScrollView;
    private LinearLayout selectDownloadingHeader;
    private LinearLayout selectFinishedHeader;
    private TextView selectDownloadingCountView;
    private TextView selectFinishedCountView;
    private RecyclerView selectDownloadingList;
    private RecyclerView selectFinishedList;
    private TextView deleteButton;

    /**
     * Built afresh each time edit mode is entered, so selections never carry over. Null until the
     * first entry.
     */
    private DeleteFileAdapter selectDownloadingAdapter;
    private DeleteFileAdapter selectFinishedAdapter;
    /**
     * True while the selection lists are shown; toggleEditMode flips it.
     */
    private boolean editMode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_download_center, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapters();
        loadData();
        // Registering after loadData matters because a sticky CheckedItem already posted is
        // delivered during register and must find the adapters filled. The isRegistered check
        // stops a second onViewCreated from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the sticky CheckedItem stops a later instance of this fragment from replaying
        // the last result when it registers.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().removeStickyEvent(CheckedItem.class);
        }
    }

    private void bindViews(View view) {
        downloadingList = view.findViewById(R.id.rv_downloading);
        finishedList = view.findViewById(R.id.rv_finished);
        downloadingHeader = view.findViewById(R.id.ll_downloading_header);
        finishedHeader = view.findViewById(R.id.ll_finished_header);
        downloadingCountView = view.findViewById(R.id.tv_downloading_count);
        finishedCountView = view.findViewById(R.id.tv_finished_count);
        clearButton = view.findViewById(R.id.tv_clear_records);
        normalScrollView = view.findViewById(R.id.sv_normal);
        emptyView = view.findViewById(R.id.tv_empty);
        clearButton.setOnClickListener(this);
        editScrollView = view.findViewById(R.id.sv_edit);
        selectDownloadingHeader = view.findViewById(R.id.ll_select_downloading_header);
        selectDownloadingCountView = view.findViewById(R.id.tv_select_downloading_count);
        selectDownloadingList = view.findViewById(R.id.rv_select_downloading);
        selectFinishedHeader = view.findViewById(R.id.ll_select_finished_header);
        selectFinishedCountView = view.findViewById(R.id.tv_select_finished_count);
        selectFinishedList = view.findViewById(R.id.rv_select_finished);
        deleteButton = view.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the selections from both edit lists; e.g. two running items and one
                // finished item give a list of three.
                ArrayList<DownloadItem2> selectedList = new ArrayList<>();
                selectedList.addAll(selectDownloadingAdapter.getSelectedItems());
                selectedList.addAll(selectFinishedAdapter.getSelectedItems());
                Log.i("FileDeleteTest", "deleteData " + selectedList.size());
                // With nothing selected, the tap does nothing and edit mode stays on.
                if (!CollectionUtils.isCollectionEmpty(selectedList)) {
                    // Items are removed from the center first, then from both edit adapters and
                    // both normal adapters. This way the normal lists are already correct when
                    // toggleEditMode switches back and refreshes the headers.
                    FileDownloadCenter.getInstance().removeDownloads(selectedList);
                    selectDownloadingAdapter.removeSelected();
                    selectFinishedAdapter.removeSelected();
                    downloadingAdapter.removeItems(selectedList);
                    finishedAdapter.removeItems(selectedList);
                    // editMode is true here, so this call leaves edit mode. The EditModeEvent lets
                    // other subscribers follow the change.
                    toggleEditMode();
                    EventBus.getDefault().post(new EditModeEvent());
                    ToastHelper.showToast("删除成功");
                }
            }
        });
    }

    private void initAdapters() {
        downloadingList.setLayoutManager(new LinearLayoutManager(getContext()));
        finishedList.setLayoutManager(new LinearLayoutManager(getContext()));
        downloadingAdapter = new DownloadAdapter();
        downloadingList.setAdapter(downloadingAdapter);
        finishedAdapter = new DownloadedFileAdapter();
        finishedList.setAdapter(finishedAdapter);

        // Only finished items open on tap; the downloading list has no click handler.
        finishedAdapter.setOnItemClickListener(new DownloadedFileAdapter.OnItemClickListener() {
            @Override
            public void onClick(CloudFileInfo fileInfo, int position) {
                openFile(fileInfo);
            }
        });
    }


    /**
     * Entering edit mode builds both selection adapters from fresh FileDownloadCenter data and
     * wires their counts into the delete button. Leaving just swaps the scroll views back. Both
     * paths end by refreshing the normal and selection headers.
     */
    public void toggleEditMode() {
        if (!editMode) {
            editMode = true;
            normalScrollView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            editScrollView.setVisibility(View.VISIBLE);
            ArrayList<DownloadItem2> downloadItems = FileDownloadCenter.getInstance().getDownloadList();
            selectDownloadingList.setLayoutManager(new LinearLayoutManager(getContext()));
            selectDownloadingAdapter = new DeleteFileAdapter();
            selectDownloadingList.setAdapter(selectDownloadingAdapter);
            selectDownloadingAdapter.setItems(downloadItems);
            // The records are copied into a new ArrayList, so the adapter's later removals do not
            // change the collection the center returned.
            ArrayList<DownloadItem2> downloads = new ArrayList<>(FileDownloadCenter.getInstance().getDownloadRecords());
            selectFinishedList.setLayoutManager(new LinearLayoutManager(getContext()));
            selectFinishedAdapter = new DeleteFileAdapter();
            selectFinishedList.setAdapter(selectFinishedAdapter);
            selectFinishedAdapter.setItems(downloads);
            selectDownloadingAdapter.setOnSelectedCountListener(new DeleteFileAdapter.OnSelectedCountListener() {
                @Override
                public void onSelectedCountChanged(int selectedCount) {
                    // Each listener adds the other adapter's count so the button shows the total;
                    // e.g. 2 selected here plus 1 finished gives 3.
                    updateDeleteButton(selectedCount + selectFinishedAdapter.getSelectedCount());
                }
            });
            selectFinishedAdapter.setOnSelectedCountListener(new DeleteFileAdapter.OnSelectedCountListener() {
                @Override
                public void onSelectedCountChanged(int selectedCount) {
                    updateDeleteButton(selectedCount + selectDownloadingAdapter.getSelectedCount());
                }
            });
            // Fresh adapters start with nothing selected, so the button starts disabled.
            updateDeleteButton(0);
        } else {
            normalScrollView.setVisibility(View.VISIBLE);
            editScrollView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            editMode = false;
        }
        updateDownloadingSummary();
        updateSelectSummary();
    }

    /**
     * A count above zero enables the button and puts the count in its label. Zero disables it and
     * shows the none-selected label.
     */
    private void updateDeleteButton(int selectedCount) {
        if (selectedCount > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.delete_with_count, selectedCount));
        } else {
            deleteButton.setText(getString(R.string.delete_none_selected));
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Uses the _count strings, while updateListVisibility uses the _title strings for the same
     * views. When both lists are empty outside edit mode, it hides the list and shows the empty
     * view. For example, after every item is deleted, leaving edit mode first makes the list
     * visible, and this call then replaces it with the empty view.
     */
    private void updateDownloadingSummary() {
        downloadingHeader.requestLayout();
        finishedHeader.requestLayout();
        downloadingCountView.setText(getString(R.string.downloading_count, downloadingAdapter.getItemCount()));
        finishedCountView.setText(getString(R.string.downloaded_count, finishedAdapter.getItemCount()));
        downloadingHeader.setVisibility(downloadingAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        finishedHeader.setVisibility(finishedAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        if (downloadingAdapter.getItemCount() == 0 && finishedAdapter.getItemCount() == 0) {
            if (!editMode) {
                normalScrollView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs the selection adapters, which exist only after edit mode has been entered once.
     */
    private void updateSelectSummary() {
        selectDownloadingHeader.requestLayout();
        selectFinishedHeader.requestLayout();
        selectDownloadingCountView.setText(getString(R.string.downloading_count, selectDownloadingAdapter.getItemCount()));
        selectFinishedCountView.setText(getString(R.string.downloaded_count, selectFinishedAdapter.getItemCount()));
        selectDownloadingHeader.setVisibility(selectDownloadingAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        selectFinishedHeader.setVisibility(selectFinishedAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * When both sources are empty, the adapters stay unfilled and only the empty view shows.
     * Otherwise both lists are filled and their headers updated.
     */
    private void loadData() {
        ArrayList<DownloadItem2> downloadItems = FileDownloadCenter.getInstance().getDownloadList();
        ArrayList<DownloadItem2> downloads = new ArrayList<>(FileDownloadCenter.getInstance().getDownloadRecords());
        if (CollectionUtils.isCollectionEmpty(downloadItems) && CollectionUtils.isCollectionEmpty(downloads)) {
            normalScrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            downloadingAdapter.setItems(downloadItems);
            finishedAdapter.setItems(downloads);
            updateListVisibility();
        }
    }

    /**
     * Moves a finished download from the running list to the finished list, then refreshes the
     * headers.
     */
    private void addDownloadItem(DownloadItem2 downloadItem) {
        downloadingAdapter.removeItem(downloadItem);
        finishedAdapter.addItem(downloadItem);
        updateListVisibility();
    }

    /**
     * Builds the local path from the download folder and the file name, then picks a viewer by
     * type. Documents open in TBSX5Activity, files accepted by the second FileTypeHelper check are
     * opened by FileTypeHelper, and anything else goes to the file detail screen.
     */
    private void openFile(CloudFileInfo fileInfo) {
        String path = DownloadPaths.DOWNLOAD_DIR + File.separator + fileInfo.filename;
        if (FileTypeHelper.isDocument(path)) {
            TBSX5Activity.showFromDownloadCenter(getActivity(), fileInfo, "");
        } else if (FileTypeHelper.isTencentFile(path)) {
            FileTypeHelper.openTencentFile(path);
        } else {
            FileDetailActivity.startFromDownloadCenter(getActivity(), fileInfo, "");
        }
    }

    /**
     * Updates the header counts and hides any header whose list is empty. It never shows or hides
     * the empty view.
     */
    private void updateListVisibility() {
        downloadingHeader.requestLayout();
        finishedHeader.requestLayout();
        downloadingCountView.setText(getString(R.string.downloading_title, downloadingAdapter.getItemCount()));
        finishedCountView.setText(getString(R.string.downloaded_title, finishedAdapter.getItemCount()));
        downloadingHeader.setVisibility(downloadingAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        finishedHeader.setVisibility(finishedAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Refreshes the item's row in the running list through updateItem; it does not remove the
     * item.
     */
    private void removeDownloadItem(DownloadItem2 downloadItem) {
        downloadingAdapter.updateItem(downloadItem);
    }

    /**
     * Delivered on the main thread, so the adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileItemRef ref) {
        removeDownloadItem(ref.item);
    }

    /**
     * Sticky, so the latest CheckedItem posted before registration is still delivered on register.
     * isChecked true moves the item to the finished list; false only refreshes its running row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEvent(CheckedItem checkedItem) {
        if (checkedItem.isChecked) {
            addDownloadItem(checkedItem.item);
        } else {
            removeDownloadItem(checkedItem.item);
        }
        Log.i("FileDownloadCenterFrag", "DownloadResultEvent filename: " + checkedItem.item.fileInfo.filename + " success: " + checkedItem.isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_clear_records) {
            // Clears the finished records in the center and empties the finished list, keeping the
            // running list. The center is then queried again, and the empty view replaces the list
            // only if both collections come back empty.
            FileDownloadCenter.getInstance().clearRecords();
            finishedAdapter.setItems(new ArrayList<DownloadItem2>());
            updateListVisibility();
            List<DownloadItem2> downloadItems = FileDownloadCenter.getInstance().getDownloadList();
            List<DownloadItem2> downloads = new ArrayList<>(FileDownloadCenter.getInstance().getDownloadRecords());
            if (CollectionUtils.isCollectionEmpty(downloadItems) && CollectionUtils.isCollectionEmpty(downloads)) {
                normalScrollView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            ToastHelper.showToast("记录已清空");
        }
    }
}
