/*
 * Browses a local folder tree that starts at a given path. Each folder's children are listed on a
 * background executor and handed to a FolderAdapter on the main thread. A stack of visited paths
 * drives back navigation. selectType picks the behaviour: mode 1 lets the user pick files and
 * confirm them to a SelectionListener, and mode 2 offers multi-select with delete, share and send
 * actions plus a menu that deletes the whole current folder. selectedPaths mirrors the adapter's
 * selection, as reported through onSelectionChanged, and every action reads it. onCreate reads the
 * arguments, onCreateView builds the views and adapter, onViewCreated wires listeners and loads
 * the first folder, and onResume reloads the current folder.
 */
package com.tencent.belnonor.file.ui.folder;

import app.entry.EntrySource;
import app.filesearch.BackupManager;
import app.filesearch.FilterState;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import filecheck.FileCheckHelper;
import service.ServiceLocator;
import executor.BackgroundExecutor;
import app.util4.MainThread2;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.filescanner.FileExtensions;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.belnonor.file.ui.folder.dialog.ConfirmDialog;
import com.tencent.belnonor.file.ui.folder.dialog.FolderMoreDialog;
import com.tencent.belnonor.file.ui.share.ShareManager;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SelectedFolderFileFragment extends Fragment {
    /**
     * The top of the stack is the folder on screen and the bottom is the first folder loaded;
     * forward loads push and navigateBack pops, so a stack of size 1 means there is no parent to
     * return to.
     */
    private final Stack<String> pathStack = new Stack<>();
    /**
     * Replaced in full on each onSelectionChanged; the confirm, delete, share and send actions and
     * the header counts all read this list rather than the adapter.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();

    private SelectionListener listener;
    private LoadingDialog loadingDialog;
    private FolderAdapter adapter;
    private TextView titleView;
    private ImageView backIcon;
    private TextView confirmButton;
    private TextView selectAllButton;
    private FrameLayout bottomBarLayout;
    private LinearLayout moreLayout;
    private LinearLayout deleteLayout;
    private LinearLayout shareLayout;
    private LinearLayout sendLayout;

    private final BackgroundExecutor backgroundExecutor = ServiceLocator.get(BackgroundExecutor.class);

    /**
     * 1 means pick-and-confirm mode and 2 means manage mode; any other value shows the list, but
     * setupListeners wires none of the action buttons.
     */
    private int selectType = 0;

    private String initialPath = "";
    /**
     * currentPath and currentName are set by loadFolder before the background listing starts, so
     * onResume and the folder delete read the newest folder at once.
     */
    private String currentPath = "";
    private String currentName = "";

    /**
     * The argument keys match the extras SelectedFolderActivity sends, and the arguments Bundle is
     * kept by the framework across recreation.
     */
    public static SelectedFolderFileFragment newInstance(String filePath, int selectType) {
        SelectedFolderFileFragment fragment = new SelectedFolderFileFragment();
        Bundle args = new Bundle();
        args.putString("FILE_PATH", filePath);
        args.putInt("SELECT_TYPE", selectType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialPath = getArguments().getString("FILE_PATH");
            selectType = getArguments().getInt("SELECT_TYPE");
        }
        // This initial loading dialog is replaced by a fresh one each time showLoading runs; the
        // cast assumes the fragment's context is an Activity.
        if (getContext() != null) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getContext(),
                    ((Activity) getContext()).getClass());
            builder.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            loadingDialog =
                    (LoadingDialog) builder.create(3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selected_folder_file, container, false);
        titleView = view.findViewById(R.id.folder_title);
        confirmButton = view.findViewById(R.id.folder_confirm);
        selectAllButton = view.findViewById(R.id.folder_select_all);
        bottomBarLayout = view.findViewById(R.id.folder_bottom_bar);
        moreLayout = view.findViewById(R.id.folder_more);
        deleteLayout = view.findViewById(R.id.folder_delete);
        shareLayout = view.findViewById(R.id.folder_share);
        sendLayout = view.findViewById(R.id.folder_send);

        backIcon = view.findViewById(R.id.folder_back);
        // Same logic as the hardware back key: first try to clear the selection or go up one
        // folder, and finish the activity only when neither applies.
        backIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!navigateBack()) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                });
        RecyclerView recyclerView = view.findViewById(R.id.folder_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new FolderAdapter(getContext(), selectType);
        recyclerView.setAdapter(adapter);
        // Setting the change duration to 0 makes selection toggles redraw at once, with no
        // crossfade between the old and new item views.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator != null) {
            animator.setChangeDuration(0);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with isBackward true so the stack is not pushed again. On the first resume,
        // setupListeners has already pushed the initial path, so the stack stays at [initial]
        // rather than [initial, initial].
        loadFolder(new File(currentPath), true);
    }

    public boolean canHandleBack() {
        return navigateBack();
    }

    private void setupListeners() {
        // A forward load, so initialPath becomes the bottom of the stack; if that path does not
        // exist, nothing is pushed and the list stays empty.
        loadFolder(new File(initialPath), false);
        adapter.setListener(
                new FolderAdapter.ItemListener() {
                    @Override
                    public void onFolderClick(String folder) {
                        loadFolder(new File(folder), false);
                    }

                    @Override
                    public void onFileClick(String filePath) {
                        // Files are routed by extension: documents open in the in-app viewer, APKs
                        // go to the installer and everything else opens the detail screen; a path
                        // LocalFileInfo cannot resolve is ignored.
                        LocalFileInfo info = LocalFileInfo.fromPath(filePath);
                        if (info == null) {
                            return;
                        }
                        if (FileExtensions.isDocument(info.path)) {
                            TBSX5Activity.show(getActivity(), info, 1, "");
                        } else if (FileExtensions.isApk(info.path)) {
                            InstallCenter.installApk(getContext(), info.path);
                        } else {
                            FileDetailActivity.start(getActivity(), info, 1, "");
                        }
                    }

                    @Override
                    public void onSelectionChanged(List<String> fileSet) {
                        selectedPaths.clear();
                        selectedPaths.addAll(fileSet);
                        // In mode 2 the back icon, bottom bar and header all follow
                        // adapter.hasSelection(); in mode 1 only the confirm button's background
                        // changes, turning disabled when the list is empty.
                        switch (selectType) {
                            case 2:
                                updateBottomBar(adapter.hasSelection());
                                updateSelectIcon(adapter.hasSelection());
                                updateHeader(adapter.hasSelection());
                                break;
                            case 1:
                                confirmButton.setBackgroundResource(selectedPaths.isEmpty()
                                        ? R.drawable.bg_confirm_disabled : R.drawable.bg_confirm_enabled);
                                break;
                        }
                    }
                });

        // Mode 1 shows the confirm button in place of the more menu and returns early, so none of
        // the mode-2 handlers below are attached.
        if (selectType == 1) {
            moreLayout.setVisibility(View.INVISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty selection is ignored, so the listener always receives at
                            // least one path.
                            if (selectedPaths.size() == 0) {
                                return;
                            }
                            if (listener != null) {
                                listener.onFilesSelected(selectedPaths);
                            }
                        }
                    });
            return;
        }
        if (selectType != 2) {
            return;
        }

        moreLayout.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
        // Toggles between selecting and clearing every item, using the comparison of the adapter's
        // selected count with selectedPaths' size.
        selectAllButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter.getSelectedCount() == selectedPaths.size()) {
                            adapter.deselectAll();
                        } else {
                            adapter.selectAll();
                        }
                    }
                });
        moreLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreDialog();
                    }
                });
        deleteLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete, share and send are each wrapped in runWithSelection, so with
                        // nothing selected they show a toast and their action never runs.
                        runWithSelection(
                                new PendingAction() {
                                    @Override
                                    public void execute() {
                                        showDeleteSelectedDialog();
                                    }
                                });
                    }
                });

        shareLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runWithSelection(
                                new PendingAction() {
                                    @Override
                                    public void execute() {
                                        // Paths that LocalFileInfo cannot resolve are dropped, so
                                        // the share list can be shorter than the selection.
                                        ArrayList<LocalFileInfo> localFileInfos = new ArrayList<>();
                                        for (String path : selectedPaths) {
                                            LocalFileInfo info = LocalFileInfo.fromPath(path);
                                            if (info == null) {
                                                continue;
                                            }
                                            localFileInfos.add(info);
                                        }
                                        ShareManager shareHelper = new ShareManager();
                                        shareHelper.shareLocalFiles(SelectedFolderFileFragment.this.getActivity(), 11, localFileInfos);
                                    }
                                });
                    }
                });

        sendLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runWithSelection(
                                new PendingAction() {
                                    @Override
                                    public void execute() {
                                        Context context = getContext();
                                        if (context == null) {
                                            return;
                                        }
                                        List<LocalFileInfo> localFileInfos = new ArrayList<>();
                                        for (String path : selectedPaths) {
                                            LocalFileInfo info = LocalFileInfo.fromPath(path);
                                            if (info == null) {
                                                continue;
                                            }
                                            localFileInfos.add(info);
                                        }
                                        // Hands the resolved files to BackupManager along with an
                                        // entry-source tag and a filter state; paths that cannot
                                        // be resolved are dropped, as with sharing.
                                        BackupManager.getInstance().startBackup(localFileInfos, "", getContext(),
                                                false, EntrySource.FROM_FILE_TBSX5,
                                                FilterState.create(null, true));
                                    }
                                });
                    }
                });
    }

    /**
     * Deletes the selected entries on the main thread, then reloads the current folder and clears
     * the selection so the header and bottom bar return to their idle state.
     */
    private void showDeleteSelectedDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle(getContext().getString(R.string.delete_selected_title));
        // The confirmation text is formatted with the number of selected paths, for example 3 for
        // three checked items.
        dialog.setContent(getContext().getString(R.string.delete_selected_content, selectedPaths.size()));
        dialog.setCancelText(getContext().getString(R.string.cancel));
        dialog.setConfirmText(getContext().getString(R.string.confirm));
        dialog.show();
        dialog.setOnCancelClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setOnConfirmListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            String path = selectedPaths.get(i);
                            // Empty entries are skipped; File.delete removes only files and empty
                            // folders, and its boolean result is ignored, so an entry that fails
                            // to delete simply shows up again after the reload.
                            if (path.isEmpty()) {
                                continue;
                            }
                            new File(path).delete();
                        }
                        dialog.dismiss();
                        // Reloads with isBackward true, so the stack is unchanged and the same
                        // folder is listed again without the deleted entries.
                        loadFolder(new File(currentPath), true);
                        clearSelection();
                    }
                });
    }

    /**
     * The menu offers only one action, deleting the folder currently shown.
     */
    private void showMoreDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        FolderMoreDialog dialog = new FolderMoreDialog(getContext());
        dialog.setDeleteListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteFolderDialog();
                    }
                });
        dialog.show();
    }

    private void showDeleteFolderDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle(getContext().getString(R.string.delete_folder_title));
        dialog.setContent(getContext().getString(R.string.delete_folder_content));
        dialog.setCancelText(getContext().getString(R.string.cancel));
        dialog.setConfirmText(getContext().getString(R.string.confirm));
        dialog.show();
        dialog.setOnCancelClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setOnConfirmListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With an empty currentPath nothing is deleted, but the confirm dialog
                        // still closes.
                        if (!currentPath.isEmpty()) {
                            if (getContext() != null) {
                                showLoading(getContext());
                            }
                            // The recursive delete runs on the background executor; afterwards
                            // navigateBack runs on the main thread. For example, with stack [/a,
                            // /a/b], deleting /a/b pops it and loads /a, while with stack [/a]
                            // navigateBack returns false and the activity finishes.
                            backgroundExecutor.execute(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            deleteRecursively(currentPath);
                                            MainThread2.runOnMainThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissLoading();
                                                            if (!navigateBack()) {
                                                                if (getActivity() != null) {
                                                                    getActivity().finish();
                                                                }
                                                            }
                                                        }
                                                    });
                                        }
                                    },
                                    "DELETE_FOLDER");
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Does nothing when the path does not exist. currentPath, currentName and pathStack are
     * updated on the calling thread. Title and list are updated afterwards on the main thread.
     */
    private void loadFolder(final File folder, final boolean isBackward) {
        // A missing path changes nothing: the title, current path and stack all stay as they were.
        if (!folder.exists()) {
            return;
        }
        currentPath = folder.getPath();
        currentName = folder.getName();
        if (!isBackward) {
            // Reloads and back steps pass isBackward true so the same path is not pushed a second
            // time.
            pathStack.add(folder.getPath());
        }
        backgroundExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        List<FolderFileItem> items = new ArrayList<>();
                        // A folder lists its children; a plain file path shows as a single item
                        // for that file.
                        if (folder.isDirectory()) {
                            // listFiles returns null when the folder cannot be read, which leaves
                            // an empty list.
                            File[] list = folder.listFiles();
                            if (list != null) {
                                for (File child : list) {
                                    if (!child.exists()) {
                                        continue;
                                    }
                                    FolderFileItem old = new FolderFileItem(child);
                                    // An item is marked local when a cloud record exists for the
                                    // file, and uploaded when that record's upload flag equals 1;
                                    // if the path cannot be resolved, the item keeps
                                    // FolderFileItem's default flags.
                                    LocalFileInfo localFileInfo = LocalFileInfo.fromPath(child.getAbsolutePath());
                                    if (localFileInfo != null) {
                                        // mark whether the file has a cloud record and whether it was uploaded
                                        CloudFileInfo cloudFileInfo = FileCheckHelper.findCloudFile(localFileInfo);
                                        if (cloudFileInfo != null) {
                                            old.setLocal(true);
                                            old.setUploaded(cloudFileInfo.uploadedTencentFile == 1);
                                        } else {
                                            old.setLocal(false);
                                            old.setUploaded(false);
                                        }
                                    }
                                    items.add(old);
                                }
                            }
                        } else {
                            items.add(new FolderFileItem(folder));
                        }
                        MainThread2.runOnMainThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads currentName when the post runs, so if another load
                                        // changed it in the meantime, the title shows the newest
                                        // folder's name.
                                        titleView.setText(currentName);
                                        adapter.setItems(items);
                                    }
                                });
                    }
                },
                "REFRESH_LIST");
    }

    private boolean navigateBack() {
        // In mode 2 the first back press only clears the selection; folder navigation happens on a
        // later press.
        if (selectType == 2 && (selectedPaths.size() > 0 || adapter.hasSelection())) {
            clearSelection();
            return true;
        }
        // For example, with stack [/s, /s/x, /s/x/y], this pops /s/x/y, peeks /s/x and reloads it
        // without pushing; at size 1 it returns false so the caller can finish.
        if (pathStack.size() > 1) {
            pathStack.pop(); // 移除当前目录
            String parentPath = pathStack.peek(); // 获取上一级目录
            loadFolder(new File(parentPath), true);
            return true;
        }
        return false;
    }

    /**
     * Resets the local list, the adapter and the three selection-driven views together, so none of
     * them is left showing a stale selection.
     */
    private void clearSelection() {
        selectedPaths.clear();
        adapter.clearSelection();
        updateSelectIcon(false);
        updateBottomBar(false);
        updateHeader(false);
    }

    private void updateSelectIcon(boolean hasSelection) {
        // The back icon becomes a close icon while anything is selected, signalling that back will
        // clear the selection.
        backIcon.setImageResource(selectedPaths.isEmpty() && !hasSelection ? R.drawable.icon_back : R.drawable.icon_close);
    }

    /**
     * Only switches between VISIBLE and GONE, so a bar in any other visibility state is left as it
     * is.
     */
    private void updateBottomBar(boolean hasSelection) {
        if (selectedPaths.isEmpty() && !hasSelection) {
            if (bottomBarLayout.getVisibility() == View.VISIBLE) {
                bottomBarLayout.setVisibility(View.GONE);
            }
        } else {
            if (bottomBarLayout.getVisibility() == View.GONE) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateHeader(boolean hasSelection) {
        if (selectedPaths.isEmpty() && !hasSelection) {
            if (selectAllButton.getVisibility() == View.VISIBLE) {
                selectAllButton.setVisibility(View.GONE);
            }
            if (moreLayout.getVisibility() == View.GONE) {
                moreLayout.setVisibility(View.VISIBLE);
            }
            // With no selection the title returns to the folder name; with a selection it shows
            // the count of selectedPaths instead.
            titleView.setText(currentName);
        } else {
            if (selectAllButton.getVisibility() == View.GONE) {
                selectAllButton.setVisibility(View.VISIBLE);
            }
            if (moreLayout.getVisibility() == View.VISIBLE) {
                moreLayout.setVisibility(View.GONE);
            }
            if (getContext() != null) {
                updateSelectAllText();
                titleView.setText(getContext().getString(R.string.selected_count, selectedPaths.size()));
            }
        }
    }

    /**
     * Runs only while the select-all button is visible, so the label is computed only in the
     * selected state.
     */
    private void updateSelectAllText() {
        if (selectAllButton.getVisibility() != View.VISIBLE) {
            return;
        }
        if (getContext() != null) {
            // The label reads "deselect all" when the adapter's selected count equals the size of
            // selectedPaths, and "select all" otherwise.
            if (adapter.getSelectedCount() == selectedPaths.size()) {
                selectAllButton.setText(getContext().getString(R.string.deselect_all));
            } else {
                selectAllButton.setText(getContext().getString(R.string.select_all));
            }
        }
    }

    /**
     * Builds a new dialog on the main thread each time and replaces the field, so dismissLoading
     * always closes the latest one; ctx must be an Activity, and the dialog is not shown if that
     * activity is finishing.
     */
    private void showLoading(final Context ctx) {
        MainThread2.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.DialogBuilder builder =
                                new DialogManager.DialogBuilder(ctx, ((Activity) ctx).getClass());
                        builder.setTitle(ctx.getString(R.string.deleting_folder))
                                .setCancelable(true)
                                .setOnCancelListener(
                                        new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                        loadingDialog = (LoadingDialog) builder.create(3);
                        if (!((Activity) ctx).isFinishing()) {
                            loadingDialog.show();
                        }
                    }
                });
    }

    /**
     * Posts to the main thread, so the background delete task can call it directly.
     */
    public void dismissLoading() {
        MainThread2.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Depth-first: each subfolder is emptied before File.delete is called on it, because
     * File.delete cannot remove a folder that still has contents.
     */
    private void deleteRecursively(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        deleteRecursively(child.getAbsolutePath());
                    }
                    child.delete();
                }
            }
        }
        file.delete();
    }

    // shows a toast instead of running the action when nothing is selected
    private void runWithSelection(PendingAction pendingAction) {
        // With no context there is no toast and nothing runs.
        if (selectedPaths.isEmpty()) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            ToastUtil.showToast(context.getString(R.string.no_file_selected), Toast.LENGTH_SHORT);
            return;
        }
        pendingAction.execute();
    }

    /**
     * Wraps the work of a bottom-bar button so runWithSelection can hold it back until the
     * selection is checked.
     */
    interface PendingAction {
        void execute();
    }

    /**
     * Called from the confirm button in mode 1 with the selected paths; the hosting activity uses
     * it to build its result.
     */
    interface SelectionListener {
        void onFilesSelected(ArrayList<String> selectedFiles);
    }
}
