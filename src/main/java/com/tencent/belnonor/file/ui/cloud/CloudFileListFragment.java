/*
 * Shows one cloud folder: its subfolders and files in two lists, an empty-state panel when both
 * are empty, and a title with the folder's base name. The path-taking constructor loads folder and
 * file lists from the shared FileOperateRepo. onCreateView registers the fragment on the EventBus
 * and builds the views, and onDestroy unregisters it. A popup menu and dialogs drive create,
 * rename and delete through repo callbacks, which post UI work to the main thread and post
 * IndexedLabel events. Those events, plus delete, edit and upload events, make the fragment
 * re-read the repo and refresh its adapters and visibility.
 */
package com.tencent.belnonor.file.ui.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.CreateFolderCallback;
import com.tencent.protocol.DeleteFolderCallback;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ModifyFolderCallback;
import com.tencent.protocol.PathUtils;
import com.tencent.belnonor.file.R;
import com.tencent.qqpim.file.ui.cloudfiledetail.InputDialog;
import com.tencent.belnonor.file.ui.local.WechatAppJumpIntroduceActivity;
import com.tencent.belnonor.file.ui.local.WechatMiniProgramJump;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;

import model.IndexedLabel;
import model.CloudFileRef;
import model.CloudFileWrapper;
import model.PathList;
import model.SelectedItem;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import common.display.ScreenUtil;
import app.share.ViewInjector;

import file.TextStyler;

import app.AppContext;

import app.report2.SoftUseUploadController;

import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;

/**
 * Implements View.OnClickListener so one onClick can dispatch the back, more, floating add and
 * empty-state add buttons by view id.
 */
public class CloudFileListFragment extends Fragment implements View.OnClickListener {
    private ImageView fabButton;
    private TextView pathTitle;
    private ImageView backButton;
    private ImageView moreButton;
    private RecyclerView fileRecyclerView;
    private RecyclerView folderRecyclerView;
    private LinearLayout emptyLayout;
    private ImageView loadingIcon;
    private com.tencent.belnonor.file.ui.adapter.CloudFileAdapter fileAdapter;
    private CloudFolderAdapter folderAdapter;
    public String TAG = "CloudFileListFragment";
    private Button addButton;
    /**
     * True when the current folder has neither files nor subfolders; recomputed after each reload
     * and read by updateViewState and passed to SelectedLocalFileFragment.
     */
    private boolean isEmpty = false;
    /**
     * Slash-separated cloud path of the shown folder, such as "docs/work"; empty unless the path
     * constructor sets it, and a successful rename rewrites its last segment.
     */
    private String currentPath = "";
    private LinearLayoutManager fileLayoutManager;
    /**
     * Shared repository instance; every list field below is read from it and replaced with a fresh
     * list on reload.
     */
    private FileOperateRepo cloudFileManager = FileOperateRepo.getInstance();
    RotateAnimation loadingAnimation;
    /**
     * Every known cloud folder, used only for the duplicate-name checks in the create and rename
     * dialogs.
     */
    private ArrayList<CloudFolderInfo> allFolders;
    /**
     * Files directly under currentPath, as last read from the repo.
     */
    private ArrayList<CloudFileInfo> currentFiles;
    /**
     * Subfolders directly under currentPath, with child counts filled in by the repo.
     */
    private ArrayList<CloudFolderInfo> subFolders;
    /**
     * Kept in a field so the rename callbacks can close the dialog they did not create.
     */
    private Dialog progressDialog;
    /**
     * Covers the hand-off to the intro screen started from the add dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Leaves currentPath empty and the three lists null; only the path constructor or refreshData
     * fills them.
     */
    public CloudFileListFragment() {

    }

    /**
     * Loads everything before any view exists, so initViews can decide the empty state and fill
     * both adapters at once. The lint suppression is needed because framework recreation uses the
     * no-argument constructor instead. Example: prefix "docs" reads the files and subfolders under
     * "docs", then the repo fills each subfolder's child count.
     */
    @SuppressLint("ValidFragment")
    public CloudFileListFragment(String prefix) {
        currentPath = prefix;
        allFolders = cloudFileManager.getFolders();
        currentFiles = cloudFileManager.getFilesIn(prefix);
        subFolders = cloudFileManager.getFoldersIn(prefix);
        cloudFileManager.fillChildCounts(subFolders);
        isEmpty = (CollectionUtils.isCollectionEmpty(currentFiles) && CollectionUtils.isCollectionEmpty(subFolders));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super so no subscriber method runs against a fragment being torn
        // down; pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // onCreateView can run again when the fragment comes back from the back stack while still
        // registered, and EventBus throws on a second register, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View view = inflater.inflate(R.layout.ad, container, false);
        ViewInjector.inject(view);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        fileRecyclerView = view.findViewById(R.id.bI);
        folderRecyclerView = view.findViewById(R.id.aM);

        pathTitle = view.findViewById(R.id.bJ);
        backButton = view.findViewById(R.id.bE);
        moreButton = view.findViewById(R.id.bH);
        emptyLayout = view.findViewById(R.id.bF);
        loadingIcon = view.findViewById(R.id.bG);
        // The add button lives inside the empty-state layout, so it is only reachable when that
        // layout is shown.
        addButton = emptyLayout.findViewById(R.id.bK);
        fabButton = view.findViewById(R.id.cW);

        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The title is the last path segment; stroke styling is applied only when every character
        // passes hasInvalidChars.
        String pathTitleText = PathUtils.getBaseName(currentPath);

        pathTitle.setText(pathTitleText);
        if (!hasInvalidChars(pathTitleText)) {
            TextStyler.applyStroke(pathTitle);
        }
        moreButton.setOnClickListener(this);
        fabButton.setOnClickListener(this);

        // Only the empty case changes visibility here; updateViewState handles both directions
        // after later reloads.
        if (isEmpty) {
            fileRecyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            fabButton.setVisibility(View.GONE);
        }

        setupFileList();

        // One full turn about the icon's centre every 1200 ms, repeated without end at constant
        // speed; rename and delete run it while they check for uploads.
        loadingAnimation = new RotateAnimation(
                0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1200);
        loadingAnimation.setRepeatMode(RotateAnimation.RESTART);
        loadingAnimation.setRepeatCount(RotateAnimation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());

        // Subfolders get their own vertical list, separate from the file list built in
        // setupFileList.
        folderAdapter = new CloudFolderAdapter();
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        folderRecyclerView.setAdapter(folderAdapter);
        folderAdapter.setCloudFiles(subFolders);

        folderAdapter.setItemClickListener(new CloudFolderAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String prefix) {
                // Opens the subfolder in a new CloudFileListActivity with request code 1, joining
                // paths with a slash: currentPath "docs" and prefix "work" give "docs/work".
                CloudFileListActivity.startForResult(getActivity(), 1, currentPath + "/" + prefix);
                SoftUseUploadController.reportCount(36086, false);
            }
        });
    }

    /**
     * Returns true at the first character outside the accepted XML ranges and false for an empty
     * string; input must be non-null since length() is called directly.
     */
    public static boolean hasInvalidChars(String input) {
        int length = input.length();
        for (int i = 0; i < length; i++) {
            char c = input.charAt(i);
            if (!isValidXmlChar(c)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidXmlChar(char c) {
        // Accepts tab, line feed, carriage return, 0x0000 and the ranges 0x20-0xD7FF and
        // 0xE000-0xFFFD; a surrogate such as 0xD800 fails, so a title holding an emoji, stored as
        // a surrogate pair, counts as invalid.
        return c == 0x0000 || c == 0x0009 || c == 0x000A || c == 0x000D || (c >= 0x0020 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF);
    }

    /**
     * Builds the file list; kept as its own method so updateViewState can call it again when the
     * list view has not been set up.
     */
    private void setupFileList() {
        fileLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        fileAdapter = new com.tencent.belnonor.file.ui.adapter.CloudFileAdapter(currentFiles, getActivity(), null, -3);

        fileAdapter.setClickListener(new com.tencent.belnonor.file.ui.adapter.CloudFileAdapter.ItemClickListener() {
            @Override
            public void onClick(int selected) {
                ArrayList<Integer> list = new ArrayList<>();
                list.add(selected);
                // Replaces the whole content view and adds to the back stack so Back returns here;
                // the first fully visible position is handed over along with the selection.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new SelectedCloudFileFragment(currentPath, list, fileLayoutManager.findFirstCompletelyVisibleItemPosition()), "selectedcloudfragment")
                        .addToBackStack(null).commit();
            }
        });

        fileAdapter.setGroupSelectListener(new com.tencent.belnonor.file.ui.adapter.CloudFileAdapter.GroupSelectListener() {
            @Override
            public void onGroupSelectChanged(boolean isSelectAll, ArrayList<Integer> selectedList) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new SelectedCloudFileFragment(currentPath, selectedList, fileLayoutManager.findFirstCompletelyVisibleItemPosition()), "selectedcloudfragment")
                        .addToBackStack(null).commit();
            }
        });

        fileRecyclerView.setLayoutManager(fileLayoutManager);

        fileRecyclerView.setAdapter(fileAdapter);
        // The decoration is an inner class of the adapter, so it is created through the adapter
        // instance.
        fileRecyclerView.addItemDecoration(fileAdapter.new TagItemDecoration());
    }

    /**
     * Syncs visibility with isEmpty: empty shows the empty panel and hides the floating add
     * button, non-empty does the reverse and shows the file list.
     */
    private void updateViewState() {
        if (isEmpty) {
            if (fileRecyclerView != null) {
                fileRecyclerView.setVisibility(View.GONE);
            }
            emptyLayout.setVisibility(View.VISIBLE);
            fabButton.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            fabButton.setVisibility(View.VISIBLE);
            if (fileRecyclerView == null) {
                setupFileList();
            }else {
                fileRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pops a 100 dp wide focusable menu with delete and rename entries below the more button.
     */
    private void showMoreMenu() {
        View menuView = LayoutInflater.from(getContext()).inflate(R.layout.aF, null, false);

        PopupWindow popupWindow = new PopupWindow(menuView, ScreenUtil.dpToPx(100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView deleteView = menuView.findViewById(R.id.aX);
        TextView renameView = menuView.findViewById(R.id.be);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each entry dismisses the popup first, which restores the window alpha through
                // the dismiss listener before its dialog opens.
                popupWindow.dismiss();
                showDeleteDialog();
            }
        });
        renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                showRenameDialog();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity, undoing the dimming applied when the popup is
                // shown.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }

        });
        // Offsets the popup 60 dp left of the more button's left edge, so only the last 40 dp of
        // its 100 dp width reaches past that edge.
        int popupWidth = ScreenUtil.dpToPx(60);
        popupWindow.showAsDropDown(moreButton, -popupWidth, 0);
        // Dims the whole activity window to 70% while the popup is open.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);

        SoftUseUploadController.reportCount(36089, false);
    }

    /**
     * Counts non-overlapping occurrences: after each hit the search resumes just past the match.
     * Example: "a/b/c" with "/" hits index 1 then 3, giving 2; "aaa" with "aa" gives 1. Returns 0
     * when either argument is null, empty or only whitespace.
     */
    public int countOccurrences(String text, String sub) {
        {
            if (text != null && sub != null && !"".equals(text.trim()) && !"".equals(sub.trim())) {
                int count = 0;
                int index = 0;
                while ((index = text.indexOf(sub, index)) != -1) {
                    index += sub.length();
                    count++;
                }
                return count;
            }
            return 0;
        }
    }

    /**
     * Asks for a new subfolder name of at most 20 characters; any validation error keeps the
     * dialog open.
     */
    private void showCreateFolderDialog() {
        InputDialog dialog = new InputDialog(getContext());
        dialog.setMaxLength(20);
        dialog.setTitle("新建文件夹名称")
                .setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every failing check appends its message, so one toast can report several
                        // problems at once.
                        String input = dialog.getEditText().trim();
                        StringBuilder sb = new StringBuilder();

                        if (input == null) {
                            sb.append("编辑的文件夹名称出错");
                        }
                        if ("".equals(input)) {
                            sb.append("编辑的文件夹名称不能为空");
                        }
                        if (input.contains("/")) {
                            sb.append("文件夹包含特殊字符");
                        }
                        // A name clashes only when an existing folder has the same name and the
                        // same parent prefix, so the same name may exist in other folders.
                        if (!CollectionUtils.isCollectionEmpty(allFolders)) {
                            for (int i = 0; i < allFolders.size(); i++) {
                                if (allFolders.get(i).newFolderName.equals(input) && allFolders.get(i).newFolderNamePrefix.equals(currentPath)) {
                                    sb.append("编辑的文件夹名称已存在");
                                    break;
                                }
                            }
                        }
                        // Any collected message stops here and leaves the dialog open for
                        // correction.
                        if (!"".equals(sb.toString())) {
                            ToastHelper.showToast(sb.toString());
                            return;
                        }
                        // The new path joins current path and name; the dialog closes without
                        // waiting for the repo result.
                        final String prefix = currentPath + "/" + input;
                        createFolder(prefix);
                        dialog.dismiss();
                    }
                }).setEditViewHint("字符数不大于20个")
                .setCancelOnTouchOutside(false).show();
    }

    private void createFolder(String prefix) {
        // Goes through the repo's getFolderSize with a CreateFolderCallback; only onSuccess
        // announces and opens the new folder.
        FileOperateRepo.getInstance().getFolderSize(prefix, new CreateFolderCallback() {
            @Override
            public void onSuccess(long result) {
                // Posted before the new screen opens, so listening fragments, this one included
                // through handleFolderChanged, reload their lists.
                EventBus.getDefault().post(new IndexedLabel(1, prefix));
                // The callback may arrive off the main thread, so the activity start and toast are
                // posted there.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CloudFileListActivity.start(getContext(), prefix);
                        ToastHelper.showToast("创建成功");
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                ToastHelper.showToast("创建失败");
                Log.e("createfolder error", "errormsg:" + errorMsg);
            }
        });
    }

    /**
     * Prefills the dialog with the last path segment: "docs/work" shows "work", and a path without
     * a slash shows itself.
     */
    private void showRenameDialog() {
        String folderName = currentPath;
        if (currentPath.contains("/")) {
            folderName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
        }
        InputDialog dialog = new InputDialog(getContext());
        dialog.setMaxLength(20);
        dialog.setTitle("编辑文件夹名称")
                .setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shadows the outer folderName: this is the edited text, validated before
                        // anything is sent.
                        String folderName = dialog.getEditText().trim();
                        String res = validateFolderName(folderName);
                        // A non-empty result holds the messages of every failed check; the dialog
                        // stays open.
                        if (!"".equals(res)) {
                            Toast.makeText(AppContext.context, res, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The stat is reported only after a valid name has been submitted, not on
                        // cancel.
                        renameFolder(folderName);
                        dialog.dismiss();
                        SoftUseUploadController.reportCount(36092, false);
                    }
                }).setEditViewHint("字符数不大于20个")
                .setCancelOnTouchOutside(false).setEditViewDefaultText(folderName).show();
    }

    /**
     * Confirms before deleting the cloud folder with its contents; the name in the message uses
     * the same last-segment rule as rename.
     */
    private void showDeleteDialog() {
        String folderName = currentPath;
        if (currentPath.contains("/")) {
            folderName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
        }
        new DialogManager.DialogBuilder(getContext(), CloudFileListActivity.class).setMessage("提示").setSecondaryMessage("确定删除\"" + folderName + "\"?该操作会删除云端文件夹及文件夹内部的文件").setCentered(true).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete starts and the stat is reported as soon as the user confirms,
                // whatever the outcome of the delete.
                deleteFolder();
                reportDeleteStat();
            }
        }).create(2).show();

        // Reported when the dialog opens, whether or not the user confirms.
        SoftUseUploadController.reportCount(36090, false);
    }

    /**
     * Reports a separate counter for two specific top-level folder paths, matched by exact string,
     * and a shared counter for every other path.
     */
    private void reportDeleteStat() {
        if (currentPath.equals("微信文件")) {
            SoftUseUploadController.reportCount(38255, false);
        } else if (currentPath.equals("重要文件")) {
            SoftUseUploadController.reportCount(38258, false);
        } else {
            SoftUseUploadController.reportCount(38261, false);
        }
    }

    /**
     * Returns an empty string when valid, otherwise every failed check's message concatenated;
     * keeping the current name is allowed. Example: currentPath "docs/work" gives parentPath
     * "docs" and currentName "work"; "work" passes, while "notes" fails if a folder "notes"
     * already has prefix "docs". For "docs", parentPath is "" and currentName is "docs".
     */
    private String validateFolderName(String folderName) {
        StringBuilder sb = new StringBuilder();
        if (folderName == null) {
            sb.append("编辑的文件夹名称出错");
        }
        if ("".equals(folderName)) {
            sb.append("编辑的文件夹名称不能为空");
        }
        if (folderName.contains("/")) {
            sb.append("文件夹包含特殊字符");
        }
        String parentPath = currentPath.contains("/") ? currentPath.substring(0, currentPath.lastIndexOf("/")) : "";
        String currentName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
        for (CloudFolderInfo item : allFolders) {
            if (item.newFolderName.equals(folderName) && !folderName.equals(currentName) && parentPath.equals(item.newFolderNamePrefix)) {
                sb.append("编辑的文件夹名称已存在");
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Builds the new full path by swapping the last segment: "docs/work" renamed to "jobs" becomes
     * "docs/jobs", and a top-level "work" becomes just "jobs".
     */
    private void renameFolder(String newName) {
        String newPrefix = newName;
        if (currentPath.contains("/")) {
            String prefix = currentPath.substring(0, currentPath.lastIndexOf("/") + 1);
            newPrefix = prefix + newName;
        }
        // Only the bare new name is kept for the success handler, which rebuilds currentPath from
        // the old parent.
        final String prefix = newName;

        // The spinner runs only during the synchronous upload check; a folder that still has
        // uploads in progress is refused with a toast.
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(loadingAnimation);
        if (hasUploadingInFolder()) {
            ToastHelper.showToast("目前仍有文件上传到此文件夹，暂不能进行此操作");
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
            return;
        }
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        // The progress dialog covers the remote call and is closed in both callbacks.
        showProgressDialog("处理中", getContext());

        FileOperateRepo.getInstance().renameFolder(currentPath, newPrefix, new ModifyFolderCallback() {

            @Override
            public void onSuccess(long result) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastHelper.showToast("编辑文件夹名称成功");
                        // Keeps everything up to and including the last slash: "docs/work" plus
                        // "jobs" gives "docs/jobs"; with no slash, substring(0, 0) leaves just the
                        // new name.
                        currentPath = currentPath.substring(0, currentPath.lastIndexOf("/") + 1) + prefix;
                        pathTitle.setText(PathUtils.getBaseName(currentPath));
                        // Posts IndexedLabel with 3 and the new name, which also runs this
                        // fragment's refreshData through handleFolderChanged.
                        EventBus.getDefault().post(new IndexedLabel(3, prefix));
                    }
                });

            }

            @Override
            public void onFail(String errorMsg) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastHelper.showToast("编辑文件夹名称失败");
                        Log.e("modify", errorMsg + "");
                    }
                });
            }
        });
    }

    /**
     * Stores the built dialog in progressDialog so dismissProgressDialog can reach it; its cancel
     * listener does nothing.
     */
    private void showProgressDialog(String msg, Context context) {
        DialogManager.DialogBuilder mDialogBuilder = new DialogManager.DialogBuilder(context, getClass());
        mDialogBuilder.setSecondaryMessage(msg).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progressDialog = mDialogBuilder.create(3);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A folder counts as busy when any in-progress task's taskId equals currentPath exactly, so
     * uploads into its subfolders do not match.
     */
    private boolean hasUploadingInFolder() {
        ArrayList<UploadFileItem> list = FileUploadCenter.getInstance().getUploadingTasks();
        for (UploadFileItem uploadFileItem : list) {
            if (uploadFileItem.taskId.equals(currentPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same upload check as rename, but no progress dialog is shown while the repo deletes.
     */
    private void deleteFolder() {
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(loadingAnimation);
        if (hasUploadingInFolder()) {
            Toast.makeText(AppContext.context, "目前仍有文件上传到此文件夹，暂不能进行此操作", Toast.LENGTH_SHORT).show();
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
            return;
        }
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);

        FileOperateRepo.getInstance().deleteFolder(currentPath, new DeleteFolderCallback() {
            @Override
            public void onSuccess() {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SoftUseUploadController.reportCount(36091, false);
                        // Posts IndexedLabel with 2 and the deleted path before the screen closes.
                        EventBus.getDefault().post(new IndexedLabel(2, currentPath));
                        ToastHelper.showToast("删除成功");
                        // The fragment may be detached by the time this runs; when attached, the
                        // host activity returns RESULT_OK to its caller and finishes.
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, new Intent());
                            getActivity().finish();
                        }
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                ToastHelper.showToast("删除失败");
                Log.e("del", errorMsg + "");
            }
        });
    }

    /**
     * Re-reads every list from the repo for currentPath, pushes them into both adapters, then
     * fixes visibility; needs the adapters built in onCreateView.
     */
    public void refreshData() {
        allFolders = cloudFileManager.getFolders();
        Log.i("MyTest", "mPrefix: " + currentPath);
        subFolders = cloudFileManager.getFoldersIn(currentPath);
        cloudFileManager.fillChildCounts(subFolders);
        currentFiles = cloudFileManager.getFilesIn(currentPath);

        isEmpty = CollectionUtils.isCollectionEmpty(currentFiles) && CollectionUtils.isCollectionEmpty(subFolders);
        fileAdapter.resetData(currentFiles);
        folderAdapter.setCloudFiles(subFolders);
        updateViewState();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bE) {
            getActivity().finish();
        } else if (view.getId() == R.id.cW) {
            SoftUseUploadController.reportCount(36087, false);
            showAddDialog();
        } else if (view.getId() == R.id.bH) {
            showMoreMenu();
        } else if (view.getId() == R.id.bK) {
            showAddDialog();
        }
    }

    /**
     * Offers three actions: the onWechatFileClick flow, picking local files and creating a
     * subfolder.
     */
    private void showAddDialog() {
        FolderCloudFileAddDialog dialog = new FolderCloudFileAddDialog(getContext(), new FolderCloudFileAddDialog.FolderAddListener() {
            @Override
            public void onWechatFileClick() {
                // Without the app installed only a toast is shown; otherwise a loading dialog
                // covers the hand-off.
                if (WechatMiniProgramJump.isWxAppInstalled()) {
                    showLoadingDialog(getContext());
                    openWechatThenRun(getContext(), new WechatMiniProgramJump.JumpCallback() {
                        @Override
                        public void onSuccess() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onFailure() {
                            dismissLoadingDialog();
                        }
                    });
                } else {
                    ToastHelper.showToast("请安装微信后使用");
                }
            }

            @Override
            public void onLocalFileClick() {
                // Local file picking replaces this screen and receives the path and current empty
                // state; Back returns here.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new SelectedLocalFileFragment(currentPath, isEmpty), "selectedlocalfragment")
                        .addToBackStack(null).commit();
            }

            @Override
            public void onCreateFolderClick() {
                // Depth limit by slash count: "a/b/c" has 2 slashes and may get a subfolder, while
                // "a/b/c/d" has 3 and is refused.
                int res = countOccurrences(currentPath, "/");
                if (res >= 3) {
                    ToastHelper.showToast("文件夹最大允许嵌套5层");
                    return;
                }

                showCreateFolderDialog();
            }
        });
        dialog.show();
    }

    /**
     * Builds and shows the loading dialog on the main thread; context must be an Activity because
     * of the casts, and nothing is shown if that activity is finishing.
     */
    private void showLoadingDialog(Context context) {

        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder mDialogBuilder = new DialogManager.DialogBuilder(context, ((Activity) context).getClass());
                mDialogBuilder.setSecondaryMessage(context.getString(R.string.bK)).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                loadingDialog = (LoadingDialog) mDialogBuilder.create(3);
                if (!((Activity) context).isFinishing()) {
                    loadingDialog.show();
                }

            }
        });
    }

    /**
     * Also posted to the main thread; does nothing if no loading dialog exists or it is hidden.
     */
    public void dismissLoadingDialog() {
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
     * Starts the intro screen and reports success right away, so the caller's loading dialog
     * closes as soon as the activity is launched.
     */
    public void openWechatThenRun(Context context, final WechatMiniProgramJump.JumpCallback callback) {

        startWechatIntro(context);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void startWechatIntro(Context context) {
        Intent intent = new Intent(context, WechatAppJumpIntroduceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Acts only on deletions in this exact folder. More than 100 deleted paths are removed one by
     * one from the adapter; 100 or fewer reset the adapter from the freshly read file list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloudFileDeleted(PathList event) {
        if (!currentPath.equals(event.name)) {
            return;
        }
        currentFiles = cloudFileManager.getFilesIn(currentPath);
        allFolders = cloudFileManager.getFolders();
        isEmpty = CollectionUtils.isCollectionEmpty(currentFiles) && CollectionUtils.isCollectionEmpty(subFolders);
        ArrayList<String> deletedList = event.paths;
        if (deletedList.size() > 100) {
            for (int i = 0; i < deletedList.size(); i++) {
                fileAdapter.deleteFile(deletedList.get(i));
            }
        }else {
            fileAdapter.resetData(currentFiles);
        }

        folderAdapter.setCloudFiles(subFolders);
        updateViewState();
    }

    /**
     * Any IndexedLabel triggers a full reload, whatever its code or path, including events this
     * fragment posted itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFolderChanged(IndexedLabel item) {
        refreshData();
    }

    /**
     * Clears the adapter's edit state for the event's file, then re-reads the file list without
     * resetting the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileWrapper fileWrapper) {
        fileAdapter.clearEditState(fileWrapper.cloudFile);
        currentFiles = cloudFileManager.getFilesIn(currentPath);
    }

    /**
     * Marks the event's file as being edited in the adapter, then re-reads the file list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileRef fileRef) {
        fileAdapter.markEditing(fileRef.cloudFile);
        currentFiles = cloudFileManager.getFilesIn(currentPath);
    }

    /**
     * Acts only on folder upload events whose file has belong equal to 1; lists change only when
     * taskId equals currentPath, while allFolders is re-read for any such event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpload(SelectedItem selectedItem) {
        if (selectedItem.isFolder) {
            if (selectedItem.item.fileInfo.belong == 1) {
                if (currentPath.equals(selectedItem.item.taskId)) {
                    CloudFileInfo cloudFile = new CloudFileInfo();
                    cloudFile.compareForOpContent = true;
                    cloudFile.filename = selectedItem.item.fileInfo.name;
                    // Strips the separator and file name from the local path. Example:
                    // "/sdcard/Download/a.txt" with name "a.txt" finds "/a.txt" at 16 and deletes
                    // 16 to 22, leaving "/sdcard/Download"; when not found the whole path is kept.
                    int nameIndex = selectedItem.item.fileInfo.path.lastIndexOf(File.separatorChar + selectedItem.item.fileInfo.name);
                    String localPrefix = nameIndex < 0 ? selectedItem.item.fileInfo.path
                            : new StringBuilder(selectedItem.item.fileInfo.path).delete(nameIndex, nameIndex + selectedItem.item.fileInfo.name.length() + 1).toString();
                    cloudFile.localPrefix = localPrefix;
                    cloudFile.prefix = selectedItem.item.taskId;
                    // Membership uses CloudFileInfo equality on this probe, which carries the
                    // name, local prefix and cloud prefix.
                    boolean filtered = currentFiles.contains(cloudFile);
                    if (!filtered) {

                        // New upload: the stored entry is found in the fresh list by filename and
                        // source, stamped with the current time and inserted; only the first match
                        // is used.
                        currentFiles = cloudFileManager.getFilesIn(currentPath);
                        for (CloudFileInfo item : currentFiles) {
                            if (item.filename.equals(selectedItem.item.fileInfo.name) && item.from == selectedItem.item.fileInfo.from) {
                                item.uploadTime = System.currentTimeMillis();
                                fileAdapter.insertFile(item);
                                break;
                            }
                        }
                    } else {
                        // Already listed: the stored entry replaces the probe when found, then it
                        // is removed by its local-path key and inserted again.
                        currentFiles = cloudFileManager.getFilesIn(currentPath);
                        int index = currentFiles.indexOf(cloudFile);
                        if (index != -1) {
                            cloudFile = currentFiles.get(index);
                        }
                        fileAdapter.deleteFile(cloudFile.localPrefix + File.separator + cloudFile.filename);
                        fileAdapter.insertFile(cloudFile);
                    }

                    boolean isEmpty = CollectionUtils.isCollectionEmpty(currentFiles) && CollectionUtils.isCollectionEmpty(subFolders);
                    // Copied into the field so updateViewState sees the new state.
                    this.isEmpty = isEmpty;
                    updateViewState();
                }
                allFolders = cloudFileManager.getFolders();
            }
        }
    }
}
