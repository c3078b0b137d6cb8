/*
 * Shows one category of local files in a list and lets the user back them up, back them up and
 * then delete them, or delete them. The arguments decide where the list comes from: the
 * pending-file cache, the cached scan group whose appName matches the category, or one problem
 * group from ArrangeResultActivity. Selection, backup and deletion results arrive as EventBus
 * events and update the shared files list, selectedStates and the adapter. The fragment registers
 * on the bus in onViewCreated and unregisters in onDestroy, so events are handled only while a
 * view exists.
 */
package com.tencent.belnonor.file.ui.arrangement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.protocol.FileOperateRepo;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.file.checker.ArrangeResultActivity;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.file.checker.ProblemCollector;
import com.tencent.belnonor.file.ui.adapter.LocalFileAdapter;
import com.tencent.belnonor.file.ui.adapter.SelectionFlags;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.belnonor.file.ui.search.ui.SearchSelectedFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import model.BooleanHolder;
import model.SelectedItem;
import model.CallbackHolder;
import model.CloudFileRef;
import model.NameList;
import model.KeyValueListener;
import model.CloudFileWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import app.share.FileTypeHelper;
import app.share.PrefsCache;
import app.share.ViewInjector;

import app.entry.EntrySource;

import app.report2.SoftUseUploadController;

import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import file.FileVipReporter;
import file.TextStyler;

import storage.StorageInfo;
import storage.StorageManager2;

import uniqueid.DownloadNotifier;
import filecheck.FileCheckHelper;

import filecache.FileListCache;
import filecheck.ScanTasks;
import filescan.AppDirRule;
import filescan.ArrangeFileRecord;
import executor.BackgroundExecutor;

public class ArrangementFragment extends Fragment {
    /**
     * Read from the arguments. If it is empty, onCreateView returns the bare layout and no view
     * fields are bound. Otherwise it is the header title, the key that picks the scan group, the
     * backup folder and the value matched against an incoming item's taskId.
     */
    private String category;
    /**
     * When set, the list comes from the pending-file cache rather than from groups or problems,
     * and the bottom bar is always shown.
     */
    private boolean recentWechatFile;
    //0:备份整理 其他:检测结果
    private int arrangeType = 0;
    private FileOperateRepo settings = FileOperateRepo.getInstance();

    private CheckBox checkBox;
    private TextView titleView;
    private Button deleteButton;
    private ConstraintLayout bottomBar;
    private TextView deleteText;
    private LinearLayout tipLayout;
    private Button cleanButton;
    private Button operateButton;
    private RelativeLayout topTipLayout;
    private ImageView closeTipButton;
    private TextView topTipText;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;

    private LocalFileAdapter adapter;
    /**
     * Selection flags keyed by a file's unique id. SelectedItem events write it on a background
     * thread and main-thread code reads it, which is why a concurrent map is used. The fragment
     * keeps it while its view is destroyed and rebuilt, so onCreateView can replay it.
     */
    private final ConcurrentHashMap<String, SelectionFlags> selectedStates = new ConcurrentHashMap<>();
    /**
     * onCreateView replaces this reference instead of filling it, so the adapter and every
     * SearchSelectedFragment get this same list object. removeFiles then changes that shared list
     * in place.
     */
    ArrayList<LocalFileInfo> files = new ArrayList<>(); // 本地文件列表
    private RecyclerView recyclerView = null;

    /**
     * The "please wait" dialog. While it is showing it also marks a delete flow that is waiting
     * for a transfer result; the BooleanHolder handler checks this before it opens the delete
     * confirmation.
     */
    private Dialog progressDialog;
    /**
     * Shown while a delete runs. It is dismissed by the NameList handler or by onDestroy.
     */
    private LoadingDialog loadingDialog;

    /**
     * The confirm and clean buttons both go to onConfirmClick. The operate button and the delete
     * text both delete, but the operate button runs the delete before it reports the statistic and
     * the delete text reports first.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {//返回键
                // When the host is an ArrangementActivity, its own back handling runs instead of a
                // plain finish.
                if (getActivity() instanceof ArrangementActivity) {
                    ((ArrangementActivity)getActivity()).onBackPressed();
                } else {
                    getActivity().finish();
                }
            } else if (id == R.id.confirm_button ||
                        id == R.id.clean_button) {
                onConfirmClick();
            } else if (id == R.id.operate_button) {
                onDeleteClick();
                reportDeleteStat();
            } else if (id == R.id.delete_text) {
                reportDeleteStat();
                onDeleteClick();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: no category, the recent-file flag off
        // and arrangeType 0.
        Bundle bundle = getArguments();

        if (bundle != null) {
            category = bundle.getString("CATEGORY");
            recentWechatFile = bundle.getBoolean("IS_RECENT_WECHAT_FILE");
            arrangeType = bundle.getInt("ARRANGE_TYPE");
        }
    }

    @Override
    public void onDestroy() {
        // The check is needed because registration happens in onViewCreated, which does not run if
        // no view was created.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_arrangement, container, false);
        ViewInjector.inject(view);
        // The early return leaves every view field null. refreshEmptyView checks for null and
        // returns, so onResume does not crash in this case.
        if (TextUtils.isEmpty(category)) {
            return view;
        }
        checkBox = view.findViewById(R.id.check_box);
        titleView  = view.findViewById(R.id.check_text);
        deleteButton = view.findViewById(R.id.confirm_button);
        bottomBar = view.findViewById(R.id.bottom_bar);
        tipLayout = view.findViewById(R.id.tip_layout);
        cleanButton = view.findViewById(R.id.clean_button);
        operateButton = view.findViewById(R.id.operate_button);
        deleteText = view.findViewById(R.id.delete_text);
        topTipLayout = view.findViewById(R.id.top_tip_layout);
        closeTipButton = view.findViewById(R.id.close_tip_button);
        topTipText = view.findViewById(R.id.top_tip_text);
        emptyView = view.findViewById(R.id.empty_view);

        cleanButton.setOnClickListener(clickListener);
        operateButton.setOnClickListener(clickListener);
        deleteText.setOnClickListener(clickListener);
        // clear() empties the current list object before the reference is replaced below.
        files.clear();
        if (recentWechatFile) {
            // The cached pending list becomes the list itself, so the changes made here also apply
            // to the cache's list.
            files = FileListCache.getPendingFiles();
        } else {
            if (arrangeType == 0) {
                ArrayList<AppDirRule> groups = FileListCache.getGroups();
                // With no cached groups the view is returned before the adapter and the click
                // handlers are set up.
                if (groups == null) {
                    return view;
                }
                int groupsSize = groups.size();
                for (int i=0; i<groupsSize; i++) {
                    AppDirRule dir = groups.get(i);
                    // The first group whose appName equals the category wins. If none matches,
                    // files stays the empty list.
                    if (dir.appName.equals(category)) {
                        files = toLocalFiles(dir.fileRecords);
                        break;
                    }
                }
                // Backup mode puts the category name in the checkbox label, which names the target
                // folder.
                titleView.setText("备份到\"" + category + "\"文件夹");
            } else {
                // The close choice is stored under a key that ends with arrangeType, so each
                // problem type remembers its own tip. For example, type 2 uses
                // "FILE_ARRANGE_TOP_TIPS_SHOW2".
                closeTipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        topTipLayout.setVisibility(View.GONE);
                        PrefsCache.getInstance().putBoolean("FILE_ARRANGE_TOP_TIPS_SHOW" + arrangeType, false);
                    }
                });
                // The default of true shows the tip until the user has closed it once.
                if (PrefsCache.getInstance().getBoolean("FILE_ARRANGE_TOP_TIPS_SHOW" + arrangeType, true)) {
                    topTipLayout.setVisibility(View.VISIBLE);
                    topTipText.setText(ProblemCollector.getProblemTitle(getContext(), arrangeType));
                }
                bottomBar.setVisibility(View.VISIBLE);
                // The list object comes from ArrangeResultActivity for this group type, so later
                // removals here change that list too.
                files = ArrangeResultActivity.getOneProblem(FileGroupType.fromInt(arrangeType));

                // Big and expired files hide the confirm button, show the tip row and start
                // unchecked. Rubbish files switch to the single delete text only when the list is
                // not empty. Types without a case keep the layout's defaults.
                switch (FileGroupType.fromInt(arrangeType)) {
                    case BIG_FILE:
                        deleteButton.setVisibility(View.GONE);
                        tipLayout.setVisibility(View.VISIBLE);
                        titleView.setText(getResources().getString(R.string.backup_then_delete));
                        SoftUseUploadController.reportCount(36608, false);

                        checkBox.setChecked(false);
                        break;
                    case EXPIRE_FILE:
                        checkBox.setChecked(false);
                        deleteButton.setVisibility(View.GONE);
                        tipLayout.setVisibility(View.VISIBLE);
                        titleView.setText(getResources().getString(R.string.backup_then_delete));
                        SoftUseUploadController.reportCount(36613, false);
                        break;
                    case WECHAT_IMPORT_FILE:
                        titleView.setText("备份到\"" + category + "\"文件夹");
                        SoftUseUploadController.reportCount(36605, false);
                        break;
                    case RUBBISH_FILE:
                        Log.e("test", "onCreateView: rubbish file is inited view1");
                        if (!CollectionUtils.isCollectionEmpty(files)) {
                            Log.e("test", "onCreateView: rubbish file is inited view2");
                            deleteButton.setVisibility(View.GONE);
                            checkBox.setVisibility(View.GONE);
                            titleView.setVisibility(View.GONE);
                            deleteText.setVisibility(View.VISIBLE);
                        } else {
                            deleteText.setVisibility(View.GONE);
                        }
                        SoftUseUploadController.reportCount(36618, false);
                        break;
                }
            }
        }
        // The recent-file mode always shows the bottom bar, whatever branch ran above.
        if (recentWechatFile) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        // This local variable hides the titleView field. It is the page header, while the field is
        // the label next to the checkbox that is handled further down.
        TextView titleView = view.findViewById(R.id.title);
        TextStyler.applyStroke(titleView);
        titleView.setText(category);

        View backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);

        // The adapter receives the files list itself, not a copy, so adapter.setFiles(files) later
        // hands back the same object after it has been changed.
        adapter = new LocalFileAdapter(getActivity(), files, -3);

        recyclerView = view.findViewById(R.id.recycler_view);
        // HeaderItemDecoration is an inner class of the adapter, so it has to be created through
        // this adapter instance.
        recyclerView.addItemDecoration(adapter.new HeaderItemDecoration());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // States are replayed only when some already exist, for example when the view is rebuilt
        // after the user returns from SearchSelectedFragment. Missing unique ids are filled off
        // the main thread, and then the work posts back through the RecyclerView so that views are
        // changed on the main thread.
        if (selectedStates.size() > 0) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    for (int i=0; i<files.size(); i++) {
                        LocalFileInfo file = files.get(i);
                        if (StringUtil.isBlank(file.uniqueId)) {
                            file.uniqueId = DownloadNotifier.getInstance().getUniqueId(file);
                        }
                    }
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setFilesWithBackupStates(selectedStates, files);
                            // The bar is hidden first and comes back as soon as one stored state
                            // is unchecked. The statistic is reported at most once because the
                            // loop breaks at the first unchecked state.
                            bottomBar.setVisibility(View.GONE);
                            Iterator<SelectionFlags> iterator = selectedStates.values().iterator();
                            while (iterator.hasNext()) {
                                SelectionFlags flags = iterator.next();
                                if (!flags.checked) {
                                    bottomBar.setVisibility(View.VISIBLE);
                                    SoftUseUploadController.reportCount(36073, false);
                                    break;
                                }
                            }
                        }
                    });
                }
            });
        }

        adapter.setItemClickListener(new LocalFileAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The fragment may already be detached when the click arrives, and then there is
                // no manager to use.
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) {
                    return;
                }
                SearchSelectedFragment fragment
                    = SearchSelectedFragment.newInstance(category);
                Bundle bundle = new Bundle();
                ArrayList<Integer> pos = new ArrayList<>();
                pos.add(position);
                // The first fully visible position is passed on, so the selection screen can open
                // at the same scroll position.
                bundle.putInt("FIRST_VISIBLE_ITEM_POSITION",
                    layoutManager.findFirstCompletelyVisibleItemPosition());
                bundle.putIntegerArrayList("pos", pos);
                bundle.putInt("jump_from", 2);
                bundle.putBoolean("IS_RECENT_WECHAT_FILE", recentWechatFile);
                fragment.setArguments(bundle);
                fragment.setFiles(files);
                // The new fragment replaces the whole content area and is put on the back stack.
                // Pressing back destroys it and rebuilds this fragment's view, which then runs the
                // replay of selectedStates.
                fragmentManager.beginTransaction().replace(android.R.id.content, fragment, "search").addToBackStack(null).commit();
                reportAfterActionStat();
            }
        });

        adapter.setFileClickListener(new LocalFileAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(Object file) {
                SoftUseUploadController.reportCount(35852, false);
                LocalFileInfo localFileInfo = (LocalFileInfo) file;
                if (FileTypeHelper.isDocument(localFileInfo.path)) {
                    TBSX5Activity.show(getActivity(), localFileInfo, 4, category);
                } else if (FileTypeHelper.isTencentFile(localFileInfo.path)) {
                    FileTypeHelper.openTencentFile(localFileInfo.path);
                } else {
                    FileDetailActivity.start(getActivity(), localFileInfo, 4, category);
                }
            }
        });

        // This works like the single item click but passes every selected index. It does not pass
        // the recent-file flag.
        adapter.setBatchSelectListener(new LocalFileAdapter.OnBatchSelectListener() {
            @Override
            public void onBatchSelect(boolean allSelected, ArrayList<Integer> selectedIndex) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) {
                    return;
                }
                SearchSelectedFragment fragment
                    = SearchSelectedFragment.newInstance(category);
                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("pos", selectedIndex);
                bundle.putInt("FIRST_VISIBLE_ITEM_POSITION",
                    layoutManager.findFirstCompletelyVisibleItemPosition());
                bundle.putInt("jump_from", 2);
                fragment.setArguments(bundle);
                fragment.setFiles(files);
                fragmentManager.beginTransaction().replace(android.R.id.content, fragment, "search").addToBackStack(null).commit();
                SoftUseUploadController.reportCount(36075, false);
                reportAfterActionStat();
            }
        });

        // The label toggles the checkbox, so tapping the text acts like tapping the box.
        this.titleView.setClickable(true);
        this.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });

        // The confirm button gets its listener even when the switch above has hidden it.
        deleteButton.setOnClickListener(clickListener);

        return view;
    }

    /**
     * If the list is empty, the empty view replaces the list and the bar. Otherwise backup mode
     * lets updateBottomBar decide whether the bar shows, and problem modes always show it. The
     * extra post runs the change after the work already queued on emptyView.
     */
    private void refreshEmptyView() {
        if (emptyView == null || recyclerView == null) {
            return;
        }
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (CollectionUtils.isCollectionEmpty(files)) {
                    emptyView.post(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    emptyView.post(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            if (arrangeType == 0) {
                                updateBottomBar();
                            } else {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the empty state is brought up to date after the user comes
        // back from the detail or selection screens.
        refreshEmptyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registering here delivers any pending sticky CallbackHolder, KeyValueListener or
        // BooleanHolder event right away, as the EventBus library does for sticky subscribers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only big and expired files send a report here, and the code that is sent depends on whether
     * the backup checkbox is checked.
     */
    private void reportBeforeDeleteStat() {
        switch (FileGroupType.fromInt(arrangeType)) {
            case BIG_FILE:
                if (checkBox.isChecked()) {
                    SoftUseUploadController.reportCount(36610, false);
                } else {
                    SoftUseUploadController.reportCount(36611, false);
                }
                break;
            case EXPIRE_FILE:
                if (checkBox.isChecked()) {
                    SoftUseUploadController.reportCount(36615, false);
                } else {
                    SoftUseUploadController.reportCount(36616, false);
                }
                break;
        }
    }

    /**
     * Group types without a case send nothing.
     */
    private void reportAfterActionStat() {
        switch (FileGroupType.fromInt(arrangeType)) {
            case BIG_FILE:
                SoftUseUploadController.reportCount(36612, false);
                break;
            case EXPIRE_FILE:
                SoftUseUploadController.reportCount(36617, false);
                break;
            case WECHAT_IMPORT_FILE:
                SoftUseUploadController.reportCount(36607, false);
                break;
            case RUBBISH_FILE:
                SoftUseUploadController.reportCount(36620, false);
                break;
        }
    }
    /**
     * The import type and the other types send nothing here.
     */
    private void reportDeleteStat() {
        switch (FileGroupType.fromInt(arrangeType)) {
            case BIG_FILE:
                SoftUseUploadController.reportCount(36609, false);
                break;
            case EXPIRE_FILE:
                SoftUseUploadController.reportCount(36614, false);
                break;
            case RUBBISH_FILE:
                SoftUseUploadController.reportCount(36619, false);
                break;
        }
    }

    /**
     * The import type and backup mode (arrangeType 0) only back up. Every other type goes through
     * the delete confirmation and then reports its pre-delete statistic.
     */
    private void onConfirmClick() {
        if (FileGroupType.fromInt(arrangeType)
            == FileGroupType.WECHAT_IMPORT_FILE || arrangeType == 0) {
            if (FileGroupType.fromInt(arrangeType)
                == FileGroupType.WECHAT_IMPORT_FILE) {
                SoftUseUploadController.reportCount(36606, false);
            }
            backupAndFinish();
        } else {
            showDeleteConfirm();
            reportBeforeDeleteStat();
        }
    }

    /**
     * With the checkbox checked, the dialog asks before deleting. Confirming calls
     * deleteFiles(true) and records the time of the operation. The negative button still calls
     * deleteFiles(false). Back or a touch outside the dialog only dismisses it. With the checkbox
     * unchecked, deleteFiles(false) runs at once without a dialog.
     */
    private void showDeleteConfirm() {
        if (checkBox.isChecked()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getContext(), ArrangementFragment.class);
            builder.setTitle("删除提示");
            builder.setMessage("确定备份后删除选中的本地文件吗？");
            builder.setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteFiles(true);
                    PrefsCache.getInstance().putLong("LASTTIME_ARRANGE_CHECK_FILE_OPERATION_MOMENT", System.currentTimeMillis());
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    deleteFiles(false);
                }
            });
            builder.setCancelable(true);
            builder.create(2).show();
        } else {
            deleteFiles(false);
        }
    }

    private void backupAndFinish() {
        SoftUseUploadController.reportCount(36074, false);
        // The backup gets a copy, so later removals from files do not change the list being backed
        // up.
        ArrayList<LocalFileInfo> localFileInfos = new ArrayList<>(files);
        // The category is passed as the folder only when the checkbox is checked; otherwise an
        // empty string is passed.
        if (checkBox.isChecked()) {
            app.filesearch.BackupManager.getInstance().startBackup(localFileInfos, category, getContext(), false, EntrySource.FROM_ARRANGE_FILE);
        } else {
            app.filesearch.BackupManager.getInstance().startBackup(localFileInfos, "", getContext(), false, EntrySource.FROM_ARRANGE_FILE);
        }
        if (recentWechatFile) {
            SoftUseUploadController.reportCount(36283, false);
        }
        // A finishing or detached activity gets no result and no cache refresh.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setResult(274);
            refreshArrangeCache();
        }
    }

    private void deleteFiles(boolean isChecked) {
        SoftUseUploadController.reportCount(36074, false);
        // Unlike backupAndFinish, this passes the shared list itself and always passes the
        // category. The flag goes to startBackup as its fourth argument.
        ArrayList<LocalFileInfo> localFileInfos = files;
        app.filesearch.BackupManager.getInstance().startBackup(localFileInfos, category, getContext(), isChecked, EntrySource.FROM_ARRANGE_FILE);
        if (recentWechatFile) {
            SoftUseUploadController.reportCount(36283, false);
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setResult(274);
            refreshArrangeCache();
        }
    }

    private void onDeleteClick() {
        // For rubbish, expired and big files the operation time is stored before the delete
        // starts, even if the user then cancels the dialog.
        if (FileGroupType.fromInt(arrangeType) == FileGroupType.RUBBISH_FILE ||
            FileGroupType.fromInt(arrangeType) == FileGroupType.EXPIRE_FILE || FileGroupType.fromInt(arrangeType) == FileGroupType.BIG_FILE) {
            PrefsCache.getInstance().putLong("LASTTIME_ARRANGE_CHECK_FILE_OPERATION_MOMENT", System.currentTimeMillis());
        }
        // Rubbish files are deleted at once without confirmation. The other types ask first, and
        // cancelling only closes the dialog.
        if (FileGroupType.fromInt(arrangeType) == FileGroupType.RUBBISH_FILE) {
            // The loading dialog is shown before the delete starts, so it is already on screen
            // when the NameList event dismisses it.
            showLoadingDialog();
            adapter.deleteAllFiles();
        } else {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getContext(), ArrangementFragment.class);
            builder.setTitle("删除提示");
            builder.setMessage("确定删除选中的本地文件吗？");
            builder.setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    showLoadingDialog();
                    adapter.deleteAllFiles();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create(2).show();
        }
    }

    /**
     * Nothing is shown for a detached or finishing activity. The dialog is created as type 3 and
     * cast to LoadingDialog. A touch outside does not close it, but back cancels and dismisses it.
     */
    private void showLoadingDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                getActivity(), SearchSelectedFragment.class);
            builder.setMessage(getString(R.string.deleting))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
            loadingDialog = (LoadingDialog) builder.create(3);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    /**
     * The result is set only if the dialog was actually showing, which means a delete had started.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().setResult(274);
            }
        }
    }

    /**
     * Each record is matched by "name.extension" against the names of known local files, and the
     * first matching file not already taken is used. For example, two records "a"/"pdf" and two
     * local files named "a.pdf" give both files, because contains() skips the one already added.
     * Records missing a name or extension are skipped. The cost is records times local files.
     */
    private ArrayList<LocalFileInfo> toLocalFiles(ArrayList<ArrangeFileRecord> arrangementFiles) {
        FileListCache.markDirty();
        ArrayList<LocalFileInfo> localFiles = LocalUniqueIdMap.getInstance().getLocalFiles();
        ArrayList<LocalFileInfo> files = new ArrayList<>();
        for (ArrangeFileRecord arrangeFileRecord : arrangementFiles) {
            if (arrangeFileRecord.extension == null || arrangeFileRecord.name == null) {
                continue;
            }
            String fullName = arrangeFileRecord.name + "." + arrangeFileRecord.extension;
            for (LocalFileInfo localFileInfo : localFiles) {
                if (fullName.equals(localFileInfo.name)
                    && !files.contains(localFileInfo)) {
                    files.add(localFileInfo);
                    break;
                }
            }
        }
        return files;
    }

    /**
     * At most one wait dialog exists at a time. No dialog is made for a missing or finishing
     * activity.
     */
    private void showWaitDialog() {
        if (getActivity() == null) {
            return;
        }

        if (getActivity().isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                getActivity(), getActivity().getClass());
        builder.setMessage(getString(R.string.please_wait));
        progressDialog = builder.create(3);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void dismissWaitDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The bar is shown first and stays visible as soon as one file has no cloud copy. It is
     * hidden, and the statistic is reported, only when every file has one. An empty list also
     * hides it, because the loop never runs.
     */
    private void updateBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
        for (int i=0; i<files.size(); i++) {
            if (FileCheckHelper.findCloudFile(files.get(i)) == null) {
                return;
            }
        }
        bottomBar.setVisibility(View.GONE);
        SoftUseUploadController.reportCount(36073, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder callback) {
        // A null storage result stops the handler. Otherwise the VIP state is reported and the
        // backup is cancelled on the main thread, but only while the fragment is still attached.
        // This handler does not remove the sticky event.
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                if (storageInfo == null) {
                    return;
                }
                FileVipReporter.reportVipState(storageInfo);
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            app.filesearch.BackupManager.getInstance().cancelBackup(getContext());
                        }
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(KeyValueListener listener) {
        // Only events for the arrange-file entry source start the wait. The sticky event is
        // removed, so registering again does not show the dialog a second time.
        if (listener.listener != EntrySource.FROM_ARRANGE_FILE) {
            return;
        }
        showWaitDialog();
        EventBus.getDefault().removeStickyEvent(listener);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEvent(BooleanHolder result) {
        // This runs on a background thread, so unique ids are recalculated here and the views are
        // changed only on the main thread.
        FileLog.logError(toString(), "TransferCloudFileResultEvent");
        if (result.flag) {
            for (int i=0; i<files.size(); i++) {
                LocalFileInfo localFileInfo = files.get(i);
                localFileInfo.uniqueId = DownloadNotifier
                    .getInstance().getUniqueId(localFileInfo);
            }
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateBottomBar();
                    adapter.setFilesWithBackupStates(selectedStates, files);
                    // A showing wait dialog means a delete flow was waiting for this result, so
                    // the confirmation continues. Without it, only the list and the bar are
                    // refreshed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        showDeleteConfirm();
                        reportBeforeDeleteStat();
                    }
                    dismissWaitDialog();
                }
            });
        } else {
            dismissWaitDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SelectedItem item) {
        // Only folder items whose fileInfo.belong is 1 and whose taskId equals this category are
        // recorded. Other items are ignored.
        if (!item.isFolder) {
            return;
        }
        if (item.item.fileInfo.belong != 1) {
            return;
        }

        LocalFileInfo localFileInfo = item.item.fileInfo;
        if (category.equals(item.item.taskId)) {
            String id;
            // When the file carries no unique id, one is calculated, so the key matches the ids
            // the adapter uses.
            if (StringUtil.isBlank(localFileInfo.uniqueId)) {
                id = DownloadNotifier.getInstance().getUniqueId(localFileInfo);
            } else {
                id = localFileInfo.uniqueId;
            }
            // The flags are stored before the main-thread update, so isAllSelected already counts
            // this item.
            selectedStates.put(id, new SelectionFlags(true, false));
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateBackupState(id, true, false);
                    // In problem modes, once every file is selected and this event marks a
                    // selection, the whole list is deleted. A deselection refreshes the arrange
                    // cache instead.
                    if (arrangeType != 0 && isAllSelected() && item.isSelected) {
                        adapter.deleteAllFiles();
                        showLoadingDialog();
                    }
                    if (!item.isSelected) {
                        refreshArrangeCache();
                    }
                }
            });
        }
    }

    /**
     * Counts the checked states and compares that count with the number of files; it does not
     * check which ids they belong to. For example, three files and three checked states give true,
     * and two checked states give false. An empty map always gives false.
     */
    private boolean isAllSelected() {
        if (CollectionUtils.isMapEmpty(selectedStates)) {
            return false;
        }
        int count = 0;
        for (SelectionFlags flags : selectedStates.values()) {
            if (!flags.checked) {
                continue;
            }
            count ++;
        }
        return count == files.size();
    }

    /**
     * Runs on a background thread after a delete. If ArrangeResultActivity is not alive, the
     * adapter is reset with the unchanged list after 200 ms. If it is alive, the deleted paths are
     * removed from files and the scan cache is refreshed. In both cases the loading dialog is
     * closed and the empty state is checked on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final NameList list) {
        ToastHelper.showToast("删除成功");
        FileListCache.markDirty();
        if (!ArrangeResultActivity.isAlive) {
            MainThread2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.setFiles(files);
                }
            }, 200);
        } else {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    removeFiles(list.names);
                    refreshArrangeCache();
                }
            });
        }

        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                checkEmptyState();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileWrapper wrapper) {
        // A plain cloud file event calls updateBackupState with false as its third argument.
        adapter.updateBackupState(wrapper.cloudFile.uniqueID, true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileRef wrapper) {
        // A cloud reference event passes true as the third argument, unlike CloudFileWrapper.
        adapter.updateBackupState(wrapper.cloudFile.uniqueID, true, true);
    }

    /**
     * Goes by the adapter's count, not by files. It only switches to the empty layout and never
     * switches back; refreshEmptyView handles the other direction.
     */
    private void checkEmptyState() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * For each non-null path, the list is scanned for a match, and then every entry with that path
     * is removed through the iterator, so duplicate entries all go. For example, the paths ["/x"]
     * and the files [/x, /y, /x] leave [/y]. The adapter gets the changed list after 200 ms. An
     * empty or null list does nothing.
     */
    public void removeFiles(ArrayList<String> paths) {
        if (!CollectionUtils.isCollectionEmpty(paths)) {
            for (int i = 0; i<paths.size(); i++) {
                String path = paths.get(i);
                if (path != null) {
                    int index = -1;
                    for (int j=0;j<files.size();j++) {
                        if (path.equals(files.get(j).path)) {
                            index = j;
                        }
                    }
                    if (index > -1) {
                        Iterator<LocalFileInfo> iterator = files.iterator();
                        while (iterator.hasNext()) {
                            LocalFileInfo file = iterator.next();
                            if (path.equals(file.path)) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            MainThread2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.setFiles(files);
                }
            }, 200);
        }
    }

    /**
     * Backup mode (arrangeType 0) does nothing here. Problem modes restart the file scan, run all
     * scan tasks and mark the file cache dirty, so the result screen rebuilds its groups.
     */
    private void refreshArrangeCache() {
        if (arrangeType != 0) {
            ScanTasks.startFileScan();
            ScanTasks.runAllAsync();
            FileListCache.markDirty();
        }
    }

}
