/*
 * Shows the signed-in user's cloud storage root: a folder list, a file list, a total file count
 * and a used/total space summary, with entry points to add files, create a folder, back up and log
 * in. Loading starts in onViewCreated or setUserVisibleHint through initListAndData2, which shows
 * a spinner, rebuilds both adapters and asks FileOperateRepo to refresh. loadFileListPage then
 * copies the repository's root lists into fileList and folderList and pushes them to the adapters
 * on the main thread. Later changes arrive as EventBus events, and each handler rereads the
 * repository, redraws the empty state and refreshes the space summary. A sticky KeyValueListener
 * event stores pendingData and sourceTag, and the next list load after refreshSpaceStatus sets
 * needsRefresh starts a backup with them.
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import account.AccountApiProvider;
import account.AccountInfo2;
import app.AppContext;
import app.filesearch.BackupManager;
import callback.ActivityCallback;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.CreateFolderCallback;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ListFilesCallback;
import com.tencent.belnonor.file.R;
import com.tencent.qqpim.file.ui.cloudfiledetail.InputDialog;
import com.tencent.belnonor.file.ui.local.WechatAppJumpIntroduceActivity;
import com.tencent.belnonor.file.ui.local.WechatMiniProgramJump;
import com.tencent.belnonor.file.ui.search.ui.SearchActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileLog;

import uniqueid.DownloadNotifier;
import app.entry.EntrySource;
import file.FileVipReporter;
import file.StorageCountUtils;
import filecache.FileCategoryHelper;
import app.launch.ActivityLauncher;
import login.LoginHelper;
import model.BooleanHolder;
import model.CallbackHolder;
import model.CheckedFlag;
import model.CloudFileRef;
import model.CloudFileWrapper;
import model.IndexedLabel;
import model.KeyValueListener;
import model.PathList;
import model.PrivilegeEvent;
import model.SelectedItem;
import network.NetworkChecker;
import app.share.PermissionGuide2;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;
import app.service.ServiceRegistry;
import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so every instance and any other class share it. It is set true when a refresh fails
     * or returns no root files and no root folders, and false when either list has entries.
     */
    public static boolean cloudDataLoaded = false;
    /**
     * sourceTag and pendingData are copied from the key and value of a matching KeyValueListener
     * event and passed to BackupManager.startBackup in loadFileListPage. pendingData stays null
     * until such an event arrives.
     */
    public String sourceTag;
    /**
     * Taken once at construction and read only in the BooleanHolder handler. The other methods
     * call FileOperateRepo.getInstance() directly.
     */
    private FileOperateRepo cloudManager;
    /**
     * fileList and folderList start null and are replaced, never edited in place, with the
     * repository's root lists. The empty-state checks go through CollectionUtils.isCollectionEmpty
     * so that they can handle the initial null.
     */
    private ArrayList<CloudFileInfo> fileList;
    private ArrayList<CloudFolderInfo> folderList;
    private TextView summaryView;
    private TextView statusView;
    private TextView countView;
    private TextView linkView;
    private Button loginButton;
    private RecyclerView fileRecycler;
    private RecyclerView folderRecycler;
    private LinearLayoutManager folderLayoutManager;
    private CloudFolderAdapter folderAdapter;
    private com.tencent.belnonor.file.ui.adapter.CloudFileAdapter fileListAdapter;
    private LoadingDialog progressDialog;
    private RelativeLayout emptyLayout;
    private RelativeLayout backupLayout;
    /**
     * Set only in onViewCreated, so it records the login state at the time the view was created.
     * The BooleanHolder handler rebuilds the page only while it is false.
     */
    private boolean loggedIn = false;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private TextView emptyHintView;
    private TextView loadingTextView;
    private RelativeLayout contentLayout;
    private NestedScrollView scrollView;
    private TextView retryView;
    private View noNetworkView;
    private LoadingDialog loadingDialog;
    private ImageView addIcon;
    private TextView addHintView;
    /**
     * Keeps the three-second add hint to once per fragment instance. The
     * IS_UNUSED_CLOUD_FRAGMENT_ADD_BTN preference is cleared on the first add-icon tap, and after
     * that the hint does not show at all.
     */
    private boolean addHintShown = false;
    private Dialog waitingDialog;
    /**
     * Set true on the main thread by refreshSpaceStatus after storage info arrives. The next
     * loadFileListPage call consumes it: it starts a backup with pendingData and sourceTag and
     * then clears the flag.
     */
    private boolean needsRefresh;
    public Object pendingData = null;

    public CloudFragment() {
        cloudManager = FileOperateRepo.getInstance();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentCloud, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When logged out, the list area and spinner are hidden and noNetworkView, the panel that
        // holds loginButton, is shown. No fetch is made, and loggedIn stays false so that a later
        // BooleanHolder event can build the page.
        if (!AccountInfo2.getInstance().isLogined()) {
            loggedIn = false;
            scrollView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.GONE);
        } else {
            loggedIn = true;
            initListAndData2();
        }
        // onViewCreated can run again when the view is recreated, while unregistering happens only
        // in onDestroy. EventBus throws if an object registers twice, hence the guard. Registering
        // also delivers any stored sticky BooleanHolder, IndexedLabel, CallbackHolder,
        // KeyValueListener or PrivilegeEvent at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        reportVisibility();
    }

    /**
     * Asks the repository for a full refresh. Either outcome posts a sticky BooleanHolder carrying
     * success or failure, so the fragment's own BooleanHolder handler, and any other subscriber,
     * sees the result, and then loadFileListPage draws it.
     */
    public void fetchCloudData2() {
        FileLog.logInfo("cloudfile", "fetchCloudData()");
        FileOperateRepo.getInstance().refreshAll(new ListFilesCallback() {
            @Override
            public void onSuccess(@NonNull ArrayList<CloudFileInfo> fileInfos,
                                  @NonNull ArrayList<CloudFolderInfo> folderInfos, long cloudTotal, long cloudFree) {
                FileLog.logInfo("cloudfile", "fetchCloudData() onSuccess");
                EventBus.getDefault().postSticky(new BooleanHolder(true));
                // For example, zero root files and two folders gives false, and zero of each gives
                // true.
                cloudDataLoaded = CollectionUtils.isCollectionEmpty(fileInfos) && CollectionUtils.isCollectionEmpty(folderInfos);
                // The callback runs on whatever thread the repository uses. loadFileListPage reads
                // the lists there and moves all view work onto the main thread.
                loadFileListPage(true);
            }

            @Override
            public void onFail(String s) {
                FileLog.logInfo("cloudfile", "fetchCloudData() onFail");
                EventBus.getDefault().postSticky(new BooleanHolder(false));
                cloudDataLoaded = true;
                loadFileListPage(false);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        FileLog.logInfo("CloudFragment", "setUserVisibleHint : " + isVisibleToUser);
        // When the page becomes visible while logged out, two usage counters are reported.
        if (isVisibleToUser && !AccountApiProvider.getAccount().isLogined()) {
            SoftUseUploadController.reportCount(38246, false);
            SoftUseUploadController.reportCount(38121, false);
        }

        // The hint needs the view to exist (addHintView is null before onCreateView), a logged-in
        // account and the preference still at its default of true.
        if (isVisibleToUser && AccountApiProvider.getAccount().isLogined() &&
                addHintView != null && SharedPrefsSettings.getInstance().getBoolean("IS_UNUSED_CLOUD_FRAGMENT_ADD_BTN", true)) {
           if (!addHintShown) {
               SoftUseUploadController.reportCount(38247, false);
               addHintShown = true;
               addHintView.setVisibility(View.VISIBLE);
               // Hides the hint after 3000 ms. The activity check skips the update if the screen
               // has closed in the meantime.
               addHintView.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       if (getActivity() == null || getActivity().isFinishing()) {
                           return;
                       }
                       addHintView.setVisibility(View.GONE);
                   }
               }, 3000);
           }

        }

        // fileRecycler is null until bindViews runs, so visibility changes before the view exists
        // do nothing here. Each time the page becomes visible it reloads in full.
        if (isVisibleToUser && fileRecycler != null) {
            initListAndData2();
        }
        // The base call comes after initListAndData2, so getUserVisibleHint() inside that call
        // still returns the previous value. A page that was hidden therefore skips the offline
        // branch and fetches anyway. reportVisibility, called after the base call, sees the new
        // value.
        super.setUserVisibleHint(isVisibleToUser);
        reportVisibility();
    }

    /**
     * Entry point for a full reload: it checks login, shows the spinner, recreates the adapters,
     * then either shows the offline state or starts fetchCloudData2 and refreshCloudStatus in
     * parallel.
     */
    public void initListAndData2() {
        if (!AccountApiProvider.getAccount().isLogined()) {
            scrollView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            return;
        }
        scrollView.setVisibility(View.VISIBLE);
        addIcon.setVisibility(View.VISIBLE);

        FileLog.logInfo("cloudfile", "initListAndData()!!!!!!!");
        showLoadingAnimation();
        initListAdapters();
        // Goes offline only when there is no network and the fragment is attached and visible.
        // Otherwise it fetches, and the repository callback decides between a list and the empty
        // state.
        if (!NetworkChecker.isNetworkAvailable(AppContext.context) && getActivity() != null
                && this.getUserVisibleHint()) {
            ToastHelper.showToast("请检查网络后重试");
            // hideLoading(true) shows the empty hint, and showContentLayout then hides it again
            // and reveals contentLayout.
            hideLoading(true);
            showContentLayout();
        } else {
            fetchCloudData2();
            refreshCloudStatus();
        }
    }

    private void bindViews(View view) {
        backupLayout = view.findViewById(R.id.backupLayout);
        summaryView = view.findViewById(R.id.summaryView);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        countView = view.findViewById(R.id.countView);
        linkView = view.findViewById(R.id.linkView);
        folderRecycler = view.findViewById(R.id.folderRecycler);
        fileRecycler = view.findViewById(R.id.fileRecycler);
        loadingIcon = view.findViewById(R.id.loadingIcon);
        emptyHintView = view.findViewById(R.id.emptyHintView);
        loadingTextView = view.findViewById(R.id.loadingTextView);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        contentLayout = view.findViewById(R.id.contentLayout);
        scrollView = view.findViewById(R.id.scrollView);
        retryView = view.findViewById(R.id.retryView);
        addIcon = view.findViewById(R.id.addIcon);
        statusView = view.findViewById(R.id.statusView);
        addHintView = view.findViewById(R.id.addHintView);
        addIcon.setOnClickListener(this);
        retryView.setOnClickListener(this);
        linkView.setOnClickListener(this);
        backupLayout.setOnClickListener(this);
        noNetworkView = view.findViewById(R.id.noNetworkView);
        loginButton = view.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        // Change animations are turned off so that updating an existing row redraws it in place
        // rather than cross-fading. The null check covers a RecyclerView whose animator has been
        // removed.
        SimpleItemAnimator animator = (SimpleItemAnimator) fileRecycler.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }
    }

    /**
     * Called on every reload, so both adapters and the folder layout manager are rebuilt each time
     * and any earlier data in them is discarded. folderLayoutManager is also read by
     * showSelectedFragment.
     */
    private void initListAdapters() {
        scrollView.setVisibility(View.VISIBLE);
        fileListAdapter = new com.tencent.belnonor.file.ui.adapter.CloudFileAdapter(getActivity(), new View(this.getContext()), -3);
        // A tap and a long press do the same thing: both open the selection screen with only that
        // row selected.
        fileListAdapter.setClickListener(new com.tencent.belnonor.file.ui.adapter.CloudFileAdapter.ItemClickListener() {
            @Override
            public void onClick(int position) {
                ArrayList<Integer> positions = new ArrayList<>();
                positions.add(position);
                showSelectedFragment(positions);
                SoftUseUploadController.reportCount(36082, false);
                SoftUseUploadController.reportCount(38269, false);
            }
        });
        fileListAdapter.setLongClickListener(new com.tencent.belnonor.file.ui.adapter.CloudFileAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                ArrayList<Integer> positions = new ArrayList<>();
                positions.add(position);
                showSelectedFragment(positions);
                SoftUseUploadController.reportCount(36082, false);
                SoftUseUploadController.reportCount(38269, false);
            }
        });
        // A group selection passes its list of positions through unchanged. isDelete is not used
        // here.
        fileListAdapter.setGroupSelectListener(new com.tencent.belnonor.file.ui.adapter.CloudFileAdapter.GroupSelectListener() {
            @Override
            public void onGroupSelectChanged(boolean isDelete, ArrayList<Integer> positions) {
                showSelectedFragment(positions);
                SoftUseUploadController.reportCount(36081, false);
                SoftUseUploadController.reportCount(38268, false);
            }
        });
        fileRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        fileRecycler.setAdapter(fileListAdapter);
        // All existing decorations are removed before one TagItemDecoration is added, so repeated
        // reloads do not stack decorations on the same RecyclerView.
        while (fileRecycler.getItemDecorationCount() > 0) {
            fileRecycler.removeItemDecorationAt(0);
        }
        fileRecycler.addItemDecoration(fileListAdapter.new TagItemDecoration());

        folderAdapter = new CloudFolderAdapter();
        folderLayoutManager = new LinearLayoutManager(getContext());
        folderRecycler.setLayoutManager(folderLayoutManager);
        folderRecycler.setAdapter(folderAdapter);
        // Tapping a folder reports which kind it was and opens the folder's own list screen by
        // name.
        folderAdapter.setItemClickListener(new CloudFolderAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String folder) {
                reportFolderClick(folder);
                CloudFileListActivity.start(getContext(), folder);
                SoftUseUploadController.reportCount(36086, false);
            }
        });
    }

    /**
     * Replaces the whole activity content with the selection fragment and adds it to the back
     * stack, so Back returns here. It does nothing when the fragment has no FragmentManager, as
     * when it is detached.
     */
    private void showSelectedFragment(ArrayList<Integer> positions) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // The second argument is the folder list's first fully visible position minus one, passed
        // through as is. With no fully visible folder, LinearLayoutManager returns
        // RecyclerView.NO_POSITION (-1), so -2 is passed.
        SelectedCloudFileFragment selectedCloudFileFragment = new SelectedCloudFileFragment(positions, folderLayoutManager.findFirstCompletelyVisibleItemPosition() - 1);
        fragmentManager.beginTransaction().replace(android.R.id.
                content, selectedCloudFileFragment, "selectedcloudfragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Reports two counters and launches a page through the ActivityLauncher service, with a
        // bundle that carries a url and the status bar and top bar styling keys.
        if (v.getId() == R.id.linkView) {
            SoftUseUploadController.reportCount(38252, false);
            SoftUseUploadController.reportCount(38120, false);
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://files.cloud.example/v/2020092911273611762");
            bundle.putInt("KEY_STATUSBAR_COLOR", R.drawable.topBarBackground);
            bundle.putInt("KEY_TOPBAR_COLOR", R.drawable.topBarBackground);
            bundle.putInt("KEY_TOPBAR_TITLE_COLOR", R.drawable.topBarTitle);
            bundle.putBoolean("KEY_STATUSBAR_USE_DARK_MODE", true);
            bundle.putBoolean("KEY_FROM_SHUIDI", true);
            ServiceRegistry.getInstance().getService(ActivityLauncher.class).launch(getActivity(), bundle);
        } else if (v.getId() == R.id.backupLayout) {
            // Sends the backup tip event to the registered ActivityCallback service and shows a
            // progress dialog that cannot be cancelled; onResume dismisses it when this screen
            // comes back to the front.
            ServiceRegistry.getInstance().getService(app.activity.ActivityCallback.class).onEvent(TipType.FILE_BACKUP_CLOUD);
            showProgressDialog();
            reportBackupStatus();
            SoftUseUploadController.reportCount(36077, false);
        } else if (v.getId() == R.id.retryView) {
            // Retry repeats the network check itself, so a tap while still offline only shows a
            // toast and leaves the current state alone.
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                ToastHelper.showToast("请检查网络后重试");
            } else {
                Log.i("CloudFragment", "fetchCloudData: ");
                initListAndData2();
            }
        } else if (v.getId() == R.id.loginButton) {
            SoftUseUploadController.reportCount(38122, false);
            // The login callback receives the login activity, closes it if it is still open, and
            // reports a counter only if the account is now logged in.
            LoginHelper.getInstance().login(getActivity(), new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                    if (AccountApiProvider.getAccount().isLogined()) {
                        SoftUseUploadController.reportCount(38123, false);
                    }
                    // Moves back to the main thread and only resets the spinner and adapters, and
                    // only if this page is attached and visible. No fetch is made here.
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing()
                                    && getUserVisibleHint()) {
                                showLoadingAnimation();
                                initListAdapters();
                            }
                        }
                    });
                }
            });
        } else if (v.getId() == R.id.addIcon) {
            SoftUseUploadController.reportCount(38262, false);
            // Clearing this preference stops setUserVisibleHint from showing the add hint again.
            SharedPrefsSettings.getInstance().putBoolean("IS_UNUSED_CLOUD_FRAGMENT_ADD_BTN", false);
            new RootCloudFileAddDialog(getContext(), new RootCloudFileAddDialog.RootAddListener() {
                @Override
                public void onWechatFileClick() {
                    SoftUseUploadController.reportCount(37156, false);
                    SoftUseUploadController.reportCount(37090, false);
                    SoftUseUploadController.reportCount(38263, false);
                    // showLoadingDialog runs only when the isWxAppInstalled check passes;
                    // otherwise a toast is shown and nothing opens.
                    if (WechatMiniProgramJump.isWxAppInstalled()) {
                        showLoadingDialog(getContext());
                        openWechatThen(getContext(), new WechatMiniProgramJump.JumpCallback() {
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
                    SoftUseUploadController.reportCount(38264, false);
                    // In the shown callbacks, onAllowed only shows the permissionTip toast.
                    // onDenied and onCanceled go on to open the local file picker.
                    PermissionGuide2.checkPermission(getActivity(), new PermissionGuide2.GuideListener() {
                        @Override
                        public void onAllowed() {
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showToast(getActivity().getString(R.string.permissionTip));
                                }
                            });
                        }

                        @Override
                        public void onDenied() {
                            FragmentManager fragmentManager = getFragmentManager();
                            if (fragmentManager == null) {
                                return;
                            }
                            fragmentManager.beginTransaction().replace(android.R.id.
                                    content, new SelectedLocalFileFragment("", false), "selectedlocalfragment")
                                    .addToBackStack(null)
                                    .commit();
                        }

                        @Override
                        public void onCanceled() {
                            // Before opening the picker it posts CheckedFlag(true) to any
                            // subscribers. The onDenied branch does not post it.
                            EventBus.getDefault().post(new CheckedFlag(true));
                            FragmentManager fragmentManager = getFragmentManager();
                            if (fragmentManager == null) {
                                return;
                            }
                            fragmentManager.beginTransaction().replace(android.R.id.
                                    content, new SelectedLocalFileFragment("", false), "selectedlocalfragment")
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }, R.string.permissionRationale);
                }

                @Override
                public void onOtherAppFileClick() {
                    SoftUseUploadController.reportCount(38265, false);
                    PermissionGuide2.checkPermission(getActivity(), new PermissionGuide2.GuideListener() {
                        @Override
                        public void onAllowed() {
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showToast(getActivity().getString(R.string.permissionTip));
                                }
                            });
                        }

                        @Override
                        public void onDenied() {
                            // Opens the search screen for the category name at index 14 of
                            // FileCategoryHelper.categoryNames.
                            SearchActivity.start(getContext(), FileCategoryHelper.categoryNames[14]);
                        }

                        @Override
                        public void onCanceled() {
                            EventBus.getDefault().post(new CheckedFlag(true));
                            SearchActivity.start(getContext(), FileCategoryHelper.categoryNames[14]);
                        }
                    }, R.string.permissionRationale);

                }

                @Override
                public void onCreateFolderClick() {
                    SoftUseUploadController.reportCount(38266, false);
                    final InputDialog inputDialog = new InputDialog(getContext());
                    // The dialog enforces a 20-character limit on input, and the hint text repeats
                    // it for the user.
                    inputDialog.setMaxLength(20);
                    inputDialog.setTitle("新建文件夹名称")
                            .setCancelButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    inputDialog.dismiss();
                                }
                            }).setConfirmButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks run in order and add their messages to one buffer, so more
                            // than one failed rule gives a single toast with the messages joined.
                            // Any message at all blocks creation and keeps the dialog open.
                            String content = inputDialog.getEditText().trim();
                            StringBuilder errmsg = new StringBuilder();
                            if (content == null) {
                                errmsg.append("编辑的文件夹名称出错");
                            }
                            if ("".equals(content)) {
                                errmsg.append("编辑的文件夹名称不能为空");
                            }
                            if (content.contains("/")) {
                                errmsg.append("文件夹包含特殊字符");
                            }
                            // A name counts as a duplicate only on an exact, case-sensitive match
                            // against newFolderName among the current root folders. Folder names
                            // the fragment has not loaded yet are not checked.
                            if (!CollectionUtils.isCollectionEmpty(folderList)) {
                                for (int i = 0; i < folderList.size(); i++) {
                                    if (folderList.get(i).newFolderName.equals(content)) {
                                        errmsg.append("编辑的文件夹名称已存在");
                                        break;
                                    }
                                }
                            }

                            if (!"".equals(errmsg.toString())) {
                                ToastHelper.showToast(errmsg.toString());
                                return;
                            }
                            createFolder(content);
                            inputDialog.dismiss();
                        }
                    }).setEditViewHint("字符数不大于20个")
                            .setCancelOnTouchOutside(false)
                            .show();
                }
            }).show();
        }
    }

    /**
     * The context must be an Activity, because it is cast for the dialog builder's class argument
     * and for the isFinishing check. The dialog is stored in loadingDialog so that
     * dismissLoadingDialog can close it.
     */
    private void showLoadingDialog(Context mAct) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mAct, ((Activity) mAct).getClass());
                builder.setSecondaryMessage(mAct.getString(R.string.wechatLoadingMessage))
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                            }
                        });
                loadingDialog = (LoadingDialog) builder.create(3);
                if (!((Activity) mAct).isFinishing())
                    loadingDialog.show();
            }
        });
    }

    /**
     * Posts to the main thread and dismisses only a dialog that is showing, so calling it with no
     * dialog, or twice, does nothing.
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
     * Starts the intro activity, then at once reports success to the callback. Here that dismisses
     * the loading dialog as soon as the activity has been requested.
     */
    public void openWechatThen(final Context context, WechatMiniProgramJump.JumpCallback callback) {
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
     * Reports one counter keyed on the account type (10, 7 or 2; other types report nothing), then
     * a second counter that depends on whether StorageManager2 reports VIP.
     */
    private void reportBackupStatus() {
        if (AccountApiProvider.getAccount().isLogined()) {
            int type = AccountApiProvider.getAccount().getAccountType();
            if (type == 10) {
                SoftUseUploadController.reportCount(36197, false);
            } else if (type == 7) {
                SoftUseUploadController.reportCount(36198, false);
            } else if (type == 2) {
                SoftUseUploadController.reportCount(36199, false);
            }
        }

        if (StorageManager2.getInstance().isVip()) {
            SoftUseUploadController.reportCount(38251, false);
        } else {
            SoftUseUploadController.reportCount(38250, false);
        }
    }

    /**
     * For each root folder, one of the two fixed names reports its own counter every time it
     * matches, while any other name only sets a flag. The catch-all counter is reported at most
     * once. For example, folders [first fixed name, "a", "b"] report the first counter once and
     * the catch-all counter once.
     */
    private void reportFolderStats() {
        if (!CollectionUtils.isCollectionEmpty(folderList)) {
            boolean hasFolderInfo = false;
            for (int i = 0; i < folderList.size(); i++) {
                if (folderList.get(i).newFolderName.equals("微信文件")) {
                    SoftUseUploadController.reportCount(38253, false);
                } else if (folderList.get(i).newFolderName.equals("重要文件")) {
                    SoftUseUploadController.reportCount(38256, false);
                } else {
                    hasFolderInfo = true;
                }
            }
            if (hasFolderInfo) {
                SoftUseUploadController.reportCount(38259, false);
            }
        }
    }

    /**
     * Chooses the click counter by the same name comparison as reportFolderStats.
     */
    private void reportFolderClick(String folderName) {
        if (folderName.equals("微信文件")) {
            SoftUseUploadController.reportCount(38254, false);
        } else if (folderName.equals("重要文件")) {
            SoftUseUploadController.reportCount(38257, false);
        } else {
            SoftUseUploadController.reportCount(38260, false);
        }
    }

    private void reportEmptyState() {
        SoftUseUploadController.reportCount(38245, false);
    }

    /**
     * Each block runs only once its view has been bound and the page is marked visible to the
     * user, so calls made before onCreateView report nothing.
     */
    private void reportVisibility() {
        if (fileRecycler != null && getUserVisibleHint()) {
            SoftUseUploadController.reportCount(38168, false);
        }
        if (emptyHintView != null && emptyHintView.getVisibility() == View.VISIBLE && getUserVisibleHint()) {
            reportEmptyState();
        }
        if (backupLayout != null && getUserVisibleHint()) {
            if (StorageManager2.getInstance().isVip()) {
                SoftUseUploadController.reportCount(38249, false);
            } else {
                SoftUseUploadController.reportCount(38248, false);
            }
        }
        if (folderRecycler != null && getUserVisibleHint()) {
            reportFolderStats();
        }
    }

    /**
     * A folder is created through FileOperateRepo.getFolderSize with a CreateFolderCallback. On
     * success it posts IndexedLabel(1, name), so the IndexedLabel handler reloads the root
     * folders, then it opens the new folder's list screen on the main thread.
     */
    private void createFolder(final String foldername) {
        FileOperateRepo.getInstance().getFolderSize(foldername, new CreateFolderCallback() {
            @Override
            public void onSuccess(long cloudFolderSize) {
                SoftUseUploadController.reportCount(38267, false);
                EventBus.getDefault().post(new IndexedLabel(1, foldername));
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CloudFileListActivity.start(getContext(), foldername);
                        ToastHelper.showToast("创建成功");
                    }
                });

            }

            @Override
            public void onFail(String msg) {
                ToastHelper.showToast("创建失败");
                Log.e("createfolder error", "errormsg:" + msg);
            }
        });
    }

    /**
     * Fetches storage info, reports the VIP state, and updates the summary on the main thread. The
     * getContext() check skips the update if the fragment has been detached while the request was
     * running.
     */
    private void refreshCloudStatus() {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(final StorageInfo info) {
                if (info != null) {
                    FileVipReporter.reportVipState(info);
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() == null)
                                return;
                            updateSpaceInfo(info);
                        }
                    });

                }
            }
        });
    }

    @SuppressLint("StringFormatMatches")
    private void updateSpaceInfo(StorageInfo info) {
        boolean vip = (info.vipLevel.toInt() != 0);
        summaryView.setText(this.
                getString(R.string.cloudSpaceFormat, StorageCountUtils.formatSizeCompact(info.currentStorage), StorageCountUtils.formatSizeCompact(info.totalStorage)));
        statusView.setText(vip ? getString(R.string.vipUserStatus) : getString(R.string.normalUserStatus));
    }

    /**
     * The dialog is built and stored even when the activity is gone; only show() is skipped.
     * Because setCancelable(false) is set, the cancel listener runs only if something cancels the
     * dialog in code.
     */
    private void showProgressDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), CloudFragment.class);
        builder.setSecondaryMessage(getString(R.string.backupLoadingMessage))
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
        progressDialog = (LoadingDialog) builder.create(3);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Dismisses the backup progress dialog opened from backupLayout when the user returns to this
     * screen.
     */
    @Override
    public void onResume() {
        FileLog.logInfo("CloudFragment", "onResume");
        super.onResume();
        dismissProgressDialog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        FileLog.logInfo("CloudFragment", "onHiddenChanged ：" + hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Hides every content and empty-state view and shows only the loading layout with a spinning
     * icon. hideLoading stops the animation.
     */
    private void showLoadingAnimation() {
        Log.i("CloudFragment", "showLoading: ");
        backupLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        fileRecycler.setVisibility(View.GONE);
        folderRecycler.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.VISIBLE);
        emptyHintView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        // A full turn around the icon's centre every 1200 ms, repeated forever at constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(rotateAnimation);

    }

    /**
     * Shows both lists and the backup row and stops the spinner. With isEmpty, the loading layout
     * stays visible but holds only the empty hint. Otherwise the whole loading layout is hidden.
     */
    private void hideLoading(boolean isEmpty) {
        Log.i("CloudFragment", "hideLoading isEmpty: " + isEmpty);
        contentLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        fileRecycler.setVisibility(View.VISIBLE);
        folderRecycler.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.GONE);

        loadingIcon.clearAnimation();

        backupLayout.setVisibility(View.VISIBLE);
        if (isEmpty) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingIcon.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the loading layout visible but shows contentLayout in place of the spinner and empty
     * hint. It is used for the offline state.
     */
    private void showContentLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.GONE);
    }

    /**
     * Unregisters so that EventBus keeps no reference to a destroyed fragment. The later
     * isRegistered call has no effect.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().isRegistered(this);
        super.onDestroy();
    }

    /**
     * With fetchData, the repository's root lists are copied into the fields on the caller's
     * thread, which may be the repository's callback thread, before any view work. Without it, the
     * old fields are kept and an empty page with count 0 is drawn.
     */
    private void loadFileListPage(final boolean fetchData) {
        if (fetchData) {
            fileList = FileOperateRepo.getInstance().getRootFiles();
            folderList = FileOperateRepo.getInstance().getRootFolders();
        }

        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Any view update is skipped when the fragment is detached or its activity is
                // finishing.
                if (getActivity() == null || getActivity().
                        isFinishing()) return;

                if (fetchData) {
                    Log.i("CloudFragment", "getFileListPage mFileListAdapter: " + (fileListAdapter != null));
                    if (fileListAdapter != null) {
                        // fileList and folderList are dereferenced here for logging, so this path
                        // needs the repository to return non-null lists.
                        Log.i("CloudFragment", "getFileListPage mFileListData: " + fileList.size());
                        fileListAdapter.resetData(fileList);
                    }
                    Log.i("CloudFragment", "getFileListPage cloudFolderAdapter: " + (folderAdapter != null));
                    if (folderAdapter != null) {
                        Log.i("CloudFragment", "getFileListPage mFolderListData: " + folderList.size());
                        folderAdapter.setCloudFiles(folderList);
                    }

                    if (!CollectionUtils.isCollectionEmpty(folderList)) {
                        SoftUseUploadController.reportCount(36085, false);
                    }

                    // The count comes from getAllFiles, not from the root list. For example, two
                    // root files plus five files inside folders shows 7, if getAllFiles covers
                    // folder contents.
                    ArrayList<CloudFileInfo> fileList1 = FileOperateRepo.getInstance().getAllFiles();
                    Log.i("CloudFragment", "fileList1: " + fileList1.size());
                    countView.setText(getString(R.string.fileCountFormat, CollectionUtils.isCollectionEmpty(fileList1) ? 0 : fileList1.size()));
                    // The page is shown as empty only when both root files and root folders are
                    // empty. A root with only folders is not empty.
                    hideLoading(CollectionUtils.isCollectionEmpty(fileList) && CollectionUtils.
                            isCollectionEmpty(folderList));
                } else {
                    countView.setText(getString(R.string.fileCountFormat,0));
                    hideLoading(true);
                }
                // Scrolls to the top 500 ms later, presumably once the RecyclerViews have laid out
                // the new data and stretched the NestedScrollView.
                MainThread2.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
                    }
                }, 500);
            }
        });
        // This runs on the caller's thread right after the main-thread post, not inside it, so the
        // backup can start before the list is redrawn.
        if (needsRefresh) {
            BackupManager.getInstance().startBackup(pendingData, sourceTag, getContext(), false);
            needsRefresh = false;
        }
    }

    /**
     * Sticky with priority 1, so it runs after every refresh posted by fetchCloudData2, and it
     * also runs at registration if an earlier result is stored. It always closes the waiting
     * dialog. It rebuilds the page only for an instance created while logged out, and because
     * loggedIn is never set true afterwards, it does so on every later event too.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 1)
    public void onEvent(BooleanHolder event) {
        dismissWaitingDialog();
        if (!loggedIn) {
            showLoadingAnimation();
            initListAdapters();
            if (!NetworkChecker.isNetworkAvailable(AppContext.context)
                    && getActivity() != null && getUserVisibleHint()) {
                ToastHelper.showToast("请检查网络后重试");
                hideLoading(true);
                showContentLayout();
            } else {
                if (event.flag) {
                    loadFileListPage(true);
                    // Unlike fetchCloudData2, this checks emptiness with getFolders() rather than
                    // the root folder list.
                    cloudDataLoaded = CollectionUtils.isCollectionEmpty(cloudManager.getRootFiles()) &&
                            CollectionUtils.isCollectionEmpty(cloudManager.getFolders());
                } else {
                    loadFileListPage(false);
                    cloudDataLoaded = true;
                }
                refreshCloudStatus();
            }
        }

    }

    /**
     * A PathList with an empty name means deleted root files; any other name means the folder list
     * changed. In both cases the count, empty state and space summary are then refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PathList list) {
        Log.e("info:", "handleCloudFileDeleted:" + list.name);
        if (list.name.equals("")) {
            ArrayList<String> pathlist = list.paths;
            fileList = FileOperateRepo.getInstance().getRootFiles();
            Log.e("pppk", "cloud 1:" + System.currentTimeMillis());
            // Fewer than five paths are removed one at a time so the adapter can animate each
            // removal. Five or more replace the whole data set. For example, 3 paths give 3
            // deleteFile calls, and 5 give one resetData.
            if (pathlist.size() < 5) {
                for (int i = 0; i < pathlist.size(); i++) {
                    fileListAdapter.deleteFile(pathlist.get(i));
                }
            } else {
                fileListAdapter.resetData(fileList);
            }
            Log.e("pppk", "cloud 2:" + System.currentTimeMillis());

        } else {
            folderList = FileOperateRepo.getInstance().getRootFolders();
            folderAdapter.setCloudFiles(folderList);
        }

        // The count comes again from getAllFiles, so it also drops for deletions inside folders.
        ArrayList<CloudFileInfo> fileList2 = FileOperateRepo.getInstance().getAllFiles();
        Log.i("CloudFragment", "fileList2: " + fileList2.size());
        countView.setText(getString(R.string.fileCountFormat, CollectionUtils.isCollectionEmpty(fileList2) ? 0 : fileList2.size()));
        if (CollectionUtils.isCollectionEmpty(fileList) && CollectionUtils.isCollectionEmpty(folderList)) {
            loadingLayout.setVisibility(View.VISIBLE);
            emptyHintView.setVisibility(View.VISIBLE);
            reportEmptyState();
        } else {
            loadingLayout.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
        }
        refreshCloudStatus();
    }


    /**
     * Sticky, so the last IndexedLabel posted sticky is replayed at each registration. Indexes 1
     * and 3 only reload the root folders; index 2 also updates the file count. Any other index
     * only redraws the empty state and the space summary.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(IndexedLabel label) {
        switch (label.index) {
            case 1:
                Log.i("StickTest", "ADD_FOLDER: ");
                folderList = FileOperateRepo.getInstance().getRootFolders();
                folderAdapter.setCloudFiles(folderList);
                break;
            case 2:
                folderList = FileOperateRepo.getInstance().getRootFolders();
                folderAdapter.setCloudFiles(folderList);
                ArrayList<CloudFileInfo> fileList3 = FileOperateRepo.getInstance().getAllFiles();
                Log.i("CloudFragment", "fileList3: " + fileList3.size());
                countView.setText(getString(R.string.fileCountFormat, CollectionUtils.isCollectionEmpty(fileList3) ? 0 : fileList3.size()));
                break;
            case 3:
                folderList = FileOperateRepo.getInstance().getRootFolders();
                folderAdapter.setCloudFiles(folderList);
                break;
            default:
                break;
        }
        if (CollectionUtils.isCollectionEmpty(fileList) && CollectionUtils.isCollectionEmpty(folderList)) {
            loadingLayout.setVisibility(View.VISIBLE);
            emptyHintView.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
        }
        refreshCloudStatus();
    }

    /**
     * Acts only on items whose isFolder flag is set and whose fileInfo.belong is 1. An empty
     * taskId means a root file to be inserted or moved to the top; any other taskId only reloads
     * the folder list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedItem item) {
        if (item.isFolder && item.item.fileInfo.belong == 1) {
            ArrayList<CloudFileInfo> fileList4 = FileOperateRepo.getInstance().getAllFiles();
            Log.i("CloudFragment", "fileList4: " + fileList4.size());
            countView.setText(getString(R.string.fileCountFormat, CollectionUtils.isCollectionEmpty(fileList4) ? 0 : fileList4.size()));
            if (item.item.taskId.equals("")) {
                CloudFileInfo reference = new CloudFileInfo();
                reference.compareForOpContent = true;
                reference.filename = item.item.fileInfo.name;
                // Removes the last "/name" from the path to get the parent. For example, path
                // "/a/b/doc.txt" with name "doc.txt" gives suffix "/doc.txt" at index 4, so
                // localPrefix is "/a/b". If the suffix is missing, the full path is kept.
                String nameSuffix = File.separatorChar + item.item.fileInfo.name;
                int nameIndex = item.item.fileInfo.path.lastIndexOf(nameSuffix);
                reference.localPrefix = nameIndex < 0 ? item.item.fileInfo.path
                        : item.item.fileInfo.path.substring(0, nameIndex) + item.item.fileInfo.path.substring(nameIndex + nameSuffix.length());
                reference.prefix = item.item.taskId;
                reference.uniqueID = DownloadNotifier.getInstance().getUniqueId(item.item.fileInfo);
                // contains and indexOf depend on CloudFileInfo.equals; the probe has
                // compareForOpContent set before the lookup. If the stored repository entry is
                // found, it replaces the probe, so the row shows the stored data.
                if (fileList.contains(reference)) {
                    fileList = FileOperateRepo.getInstance().getRootFiles();
                    int index = fileList.indexOf(reference);
                    if (index != -1) {
                        reference = fileList.get(index);
                    }
                    // An existing row is deleted before the new one is inserted, so a file
                    // uploaded again moves to the top with a fresh uploadTime instead of appearing
                    // twice.
                    fileListAdapter.deleteFile(reference.localPrefix + File.separator + reference.filename);
                    reference.uploadTime = System.currentTimeMillis();
                    fileListAdapter.insertFile(reference);
                } else {
                    fileList = FileOperateRepo.getInstance().getRootFiles();
                    int index = fileList.indexOf(reference);
                    if (index != -1) {
                        reference = fileList.get(index);
                    }
                    reference.uploadTime = System.currentTimeMillis();
                    fileListAdapter.insertFile(reference);
                }
            } else {
                folderList = FileOperateRepo.getInstance().getRootFolders();
                folderAdapter.setCloudFiles(folderList);
            }

            if (CollectionUtils.isCollectionEmpty(fileList) && CollectionUtils.isCollectionEmpty(folderList)) {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyHintView.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                emptyHintView.setVisibility(View.GONE);
            }
            refreshCloudStatus();
        }
    }

    /**
     * Sticky: it refreshes storage info, updates the summary, then cancels any backup through
     * BackupManager. It does this at registration too if an earlier event is stored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CallbackHolder event) {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(final StorageInfo info) {
                if (info != null) {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FileVipReporter.reportVipState(info);
                            if (getActivity() == null || getActivity().
                                    isFinishing()) return;
                            updateSpaceInfo(info);
                            BackupManager.getInstance().cancelBackup(getContext());
                        }
                    });

                }
            }
        });
    }

    /**
     * Removes the row whose key is localPrefix joined to filename with the platform separator, the
     * same key used when files are inserted above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileWrapper wp) {
        fileListAdapter.deleteFile(wp.cloudFile.localPrefix + File.separator + wp.cloudFile.filename);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudFileRef cloudFileRef) {
        fileListAdapter.markEditing(cloudFileRef.cloudFile);
    }

    /**
     * Does nothing when the fragment is detached, the activity is finishing, or a waiting dialog
     * is already showing, so repeated events never stack dialogs. The BooleanHolder handler closes
     * it.
     */
    private void showWaitingDialog() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (waitingDialog != null && waitingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setCancelable(false);
        builder.setSecondaryMessage(getString(R.string.waitingMessage));
        waitingDialog = builder.create(3);
        waitingDialog.show();

    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }


    /**
     * Every KeyValueListener triggers a storage refresh, which later sets needsRefresh. Only
     * events whose listener equals FROM_DEFAULT_CLOUD_FRAGMENT are taken up: they show the waiting
     * dialog and store the value and key for the backup.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(KeyValueListener listener) {
        refreshSpaceStatus();
        if (listener.listener == EntrySource.FROM_DEFAULT_CLOUD_FRAGMENT) {
            showWaitingDialog();
            pendingData = listener.value;
            sourceTag = listener.key;
            // Removing the sticky event stops it being replayed when this or another subscriber
            // registers again, so its backup starts only once.
            EventBus.getDefault().removeStickyEvent(listener);
        }
    }

    /**
     * A privilege change refreshes the summary the same way, and this also sets needsRefresh, so
     * the next list load starts a backup with whatever pendingData holds.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PrivilegeEvent event) {
        refreshSpaceStatus();
    }

    /**
     * Reports the VIP state before checking info for null, then on the main thread updates the
     * summary and marks a backup as due, provided the activity is still running.
     */
    private void refreshSpaceStatus() {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(final StorageInfo info) {
                FileVipReporter.reportVipState(info);
                if (info != null) {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().
                                    isFinishing()) return;
                            updateSpaceInfo(info);
                            needsRefresh = true;
                        }
                    });

                }
            }
        });
    }

}
