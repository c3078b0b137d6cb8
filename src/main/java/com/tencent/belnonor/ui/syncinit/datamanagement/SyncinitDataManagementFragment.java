/*
 * Builds the card list for the data-management step of the initial sync flow. When
 * FeatureFlags.enabled is set, a file-transfer result card sits at the top: upload results for
 * BACKUP, download results for DOWNLOAD. Promo cards from PromoSelector follow it, and uninstall
 * and contacts-doctor fallback cards are added when no promos come back. onCreateView fills items
 * before the adapter is created, then registers on EventBus until onDestroy. The event handlers
 * and onResume call handleUploadSuccess or handleDownloadSuccess, which re-read the transfer
 * centers, retitle the card, mark or drop its file entries, and update either the visible row or
 * the whole adapter; they share items, problemItem and SyncinitState's errorCount.
 */
package com.tencent.belnonor.ui.syncinit.datamanagement;

import app.AppContext;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import download.DownloadItem2;
import download.FileDownloadCenter;
import app.report2.SoftUseUploadController;
import feature.flags.FeatureFlags;
import file.FileVipReporter;
import app.filesearch.BackupManager;
import app.ui.util.NotificationGuide;
import app.jump.DataAction;
import model.CheckedItem;
import model.ScanResult;
import model.SelectedItem;
import model.ValueHolder;
import prefs.SharedPrefsSettings;
import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;
import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;
import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;
import app.util4.CollectionUtils;
import app.util4.MainThread2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;
import com.tencent.belnonor.ui.syncinit.SyncinitState;
import com.tencent.belnonor.ui.syncinit.datamanagement.FileBackupItem.FileEntry;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for the sync-init data-management page. Its Next button opens a notification guide, and
 * the flow only advances through the inherited listener once the guide reports an outcome.
 */
public class SyncinitDataManagementFragment extends SyncinitBaseFragment {

    private static final String TAG = "SyncinitDataManagementFragment";

    private ListView listView;
    private TextView nextButton;
    private DataManagementAdapter adapter;

    /**
     * Backing list passed to the adapter in onCreateView. The handlers add and remove cards here
     * in place and then notify the adapter, so changes must go through this list and not through a
     * new one.
     */
    private List<DataManagementItem> items = new ArrayList<DataManagementItem>();
    /**
     * Transfer result card, created at most once by addUploadProblem or addDownloadProblem and
     * inserted at index 0. It stays null when the flag is off, when the sync type is neither
     * BACKUP nor DOWNLOAD, or when an upload has nothing to show. Every handler checks it before
     * doing anything.
     */
    private FileBackupItem problemItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view itself and the system
        // attaches it.
        View root = inflater.inflate(R.layout.layout_syncinit_data_management, container, false);
        listView = root.findViewById(R.id.data_management_list_view);
        nextButton = root.findViewById(R.id.btn_next);
        listView.setDivider(null);
        // Must run before the adapter is built so the adapter starts with the full card list,
        // problem card included.
        loadItems();
        adapter = new DataManagementAdapter(items, getActivity());
        listView.setAdapter(adapter);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(35492, false);
                //展示应用评分提示
                if (SharedPrefsSettings.getInstance().getBoolean("SYNCINIT_CAN_SHOW_GUIDE_SCORE", false)) {
                    SyvaTraManager.getInstance().setScene(SyvaTraScene.SYNC_INIT_SUCCESS);
                }
                // Each guide callback reports an id chosen by whether the channel is
                // "NOTIFICATION". onShown and onRequested only report. Dismissed, skipped, denied
                // and allowed all end with toNextStep, so the page moves on only after the guide
                // resolves one way or the other.
                NotificationGuide.show2(getActivity(), NotificationGuide.GuideType.SYNC_INIT, new NotificationGuide.GuideListener() {
                    @Override
                    public void onRequested(String channel) {
                        if (channel.equals("NOTIFICATION")) {
                            SoftUseUploadController.reportCount(37307, false);
                        } else {
                            SoftUseUploadController.reportCount(37319, false);
                        }
                    }

                    @Override
                    public void onDismissed(String channel) {
                        if (channel.equals("NOTIFICATION")) {
                            SoftUseUploadController.reportCount(37308, false);
                        } else {
                            SoftUseUploadController.reportCount(37320, false);
                        }
                        listener.toNextStep();
                    }

                    @Override
                    public void onSkipped() {
                        listener.toNextStep();
                    }

                    @Override
                    public void onDenied2(String channel) {
                        listener.toNextStep();
                    }

                    @Override
                    public void onAllowed2(String channel) {
                        if (channel.equals("NOTIFICATION")) {
                            SoftUseUploadController.reportCount(37309, false);
                        } else {
                            SoftUseUploadController.reportCount(37321, false);
                        }
                        listener.toNextStep();
                    }

                    @Override
                    public void onShown(String channel) {
                        if (channel.equals("NOTIFICATION")) {
                            SoftUseUploadController.reportCount(37306, false);
                        } else {
                            SoftUseUploadController.reportCount(37318, false);
                        }
                    }
                });
            }
        });
        SoftUseUploadController.reportCount(35490, false);
        // Registration comes last, after items, adapter and listView exist. Sticky CheckedItem and
        // ScanResult events are delivered at registration time, and their handlers read
        // problemItem, items and listView.
        EventBus.getDefault().register(this);
        return root;
    }

    /**
     * Order matters here. The problem card goes in first at index 0, promos are appended after it,
     * the gallery card is then swapped in place, and fallback cards are added only when the promo
     * list itself was null or empty.
     */
    private void loadItems() {
        refreshByType();
        // The selector argument depends on the inherited isFirstLaunch: 1 on a first launch and 2
        // otherwise.
        List<PromoItem> promos = PromoSelector.loadPromos(isFirstLaunch ? 1 : 2);
        if (promos != null) {
            for (PromoItem promo : promos) {
                // When FeatureFlags.enabled is false, promos whose payload type is 5 are dropped.
                // So are type 0 payloads whose url is file_backup, file_conversion, file_manage or
                // call_identify. When the flag is on, every promo passes this check.
                if (((promo.payload.type == 5 && !FeatureFlags.enabled)
                        ||(promo.payload.type == 0 && promo.payload.url.equals("file_backup") && !FeatureFlags.enabled)
                        ||(promo.payload.type == 0 && promo.payload.url.equals("file_conversion") && !FeatureFlags.enabled)
                        ||(promo.payload.type == 0 && promo.payload.url.equals("file_manage") && !FeatureFlags.enabled)
                        ||(promo.payload.type == 0 && promo.payload.url.equals("call_identify") && !FeatureFlags.enabled))) {
                    continue;
                }
                DataManagementItem item = null;
                // Only promo types 0 and 1 map to a card. Any other type leaves item null and the
                // promo is skipped.
                switch (promo.type) {
                    case 0:
                        item = new DataManagementItem(0);
                        break;
                    case 1:
                        item = new DataManagementItem(1);
                        break;
                }
                if (item == null) {
                    continue;
                }
                // The fields do not line up by name. The promo's iconUrl fills buttonText, its url
                // fills iconUrl, its payload becomes the action, and isSelected decides showClose.
                item.buttonText = promo.iconUrl;
                item.desc = promo.desc;
                item.iconUrl = promo.url;
                item.action = promo.payload;
                item.imageUrls = promo.picUrls;
                item.title = promo.name;
                item.showClose = promo.isSelected;
                items.add(item);
            }
        }
        //合并图库卡片
        mergeGalleryItem();

        //当获取云端运营位为空的时候，添加兜底卡片
        if (promos == null || promos.isEmpty()) {
            //添加应用卸载和通讯录医生
            addSoftAndDoctorItems();
            SoftUseUploadController.reportCount(36808, false);
        } else {
            SoftUseUploadController.reportCount(36807, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard skips the unregister call when this instance was never registered, for example
        // if onCreateView did not run.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Adds the result card only when the flag is on. Sync types other than BACKUP and DOWNLOAD add
     * nothing.
     */
    private void refreshByType() {
        if (FeatureFlags.enabled) {
            switch (SyncinitState.getInstance().syncType) {
                case BACKUP:
                    addUploadProblem();
                    break;
                case DOWNLOAD:
                    addDownloadProblem();
                    break;
            }
        }
    }

    /**
     * Fills at most two entries in total, using one shared counter. Pending downloads come first
     * and are not finished; finished records fill any slots left. Example: 1 pending and 3
     * finished gives the pending file plus the first finished one, while 3 pending gives two
     * pending and no finished. Download entries never get a type icon.
     */
    private List<FileEntry> buildDownloadProblems(ArrayList<DownloadItem2> downloadList,ArrayList<DownloadItem2> finishList){
        int errorShowCount = 0;
        List<FileEntry> fileEntryList = new ArrayList<>();
        if (downloadList != null) {
            for (DownloadItem2 downloadFileItem:downloadList
                 ) {
                if (errorShowCount < 2) {
                    FileEntry fileEntry = new FileEntry();
                    fileEntry.finished = false;
                    fileEntry.name = downloadFileItem.fileInfo.filename;
                    fileEntry.hasTypeIcon = false;
                    errorShowCount++;
                    fileEntryList.add(fileEntry);
                } else {
                    break;
                }
            }
        }
        if (finishList != null) {
            for (DownloadItem2 finishFileItem:finishList
            ) {
                if (errorShowCount < 2) {
                    FileEntry fileEntry = new FileEntry();
                    fileEntry.finished = true;
                    fileEntry.name = finishFileItem.fileInfo.filename;
                    fileEntry.hasTypeIcon = false;
                    errorShowCount++;
                    fileEntryList.add(fileEntry);
                } else {
                    break;
                }
            }
        }
        return fileEntryList;
    }

    private void addDownloadProblem() {
        ArrayList<DownloadItem2> downloadList = FileDownloadCenter.getInstance().getDownloadList();
        // The records are copied into a new list, so later changes to the returned collection do
        // not affect this one.
        ArrayList<DownloadItem2> finishList = new ArrayList<>(FileDownloadCenter.getInstance().getDownloadRecords());
        FileLog.logInfo(TAG, "downloadList：" + (downloadList != null ? downloadList.size() : 0));
        FileLog.logInfo(TAG, "finishList：" + finishList.size());
        String title;
        List<FileEntry> fileEntries = buildDownloadProblems(downloadList,finishList);
        // Raises errorCount to at least the number of pending downloads. The += of the difference
        // sets it equal to that size. Example: errorCount 1 with 4 pending becomes 4, while
        // errorCount 6 with 4 pending stays 6.
        if (SyncinitState.getInstance().errorCount < downloadList.size()) {
            SyncinitState.getInstance().errorCount += (downloadList.size() - SyncinitState.getInstance().errorCount);
        }
        int errorCount = SyncinitState.getInstance().errorCount;
        // realCount is how many of the counted files are no longer pending. Example: errorCount 5
        // with 2 pending gives 3. It equals errorCount only when nothing is pending, which selects
        // the finished wording.
        int realCount = SyncinitState.getInstance().errorCount - downloadList.size();
        if (errorCount == realCount) {
            title = getString(R.string.syncinit_init_file_result_title_finish_download, realCount, errorCount);
        } else {
            title = getString(R.string.syncinit_init_file_result_title_download, realCount, errorCount);
        }
        String problemHandle = AppContext.context.getString(R.string.sycninit_init_file_result_problem_handle);
        // The download card is added even when fileEntries is empty. Its hasProblem is always
        // false, so no limit notice is shown for downloads.
        problemItem = new FileBackupItem("", title, "", problemHandle, 3, null);
        problemItem.hasProblem = false;
        problemItem.files = fileEntries;
        if (items != null) {
            items.add(0, problemItem);
        }
    }

    /**
     * Uses the same two-slot cap as the download version. Pending uploads come first. Limited
     * files are used only when no pending entry was added, and finished uploads fill what is left.
     * Example: 0 uploading, 3 limited and 5 finished gives two limited entries; 1 uploading and 3
     * limited gives that upload plus one finished entry. Upload entries carry a file type icon.
     */
    private List<FileEntry> buildUploadProblems(ArrayList<UploadFileItem> uploadList,ArrayList<UploadFileItem> finishList, List<LocalFileInfo> limitList){
        int errorShowCount = 0;
        //需要新增的item的临时集合
        List<FileEntry> fileEntries = new ArrayList<>();
        if (uploadList != null) {
            for (UploadFileItem uploadFileItem:uploadList
                 ) {
                if (errorShowCount < 2) {
                    FileEntry fileEntry = new FileEntry();
                    fileEntry.finished = false;
                    fileEntry.fileType = uploadFileItem.fileInfo.fileType;
                    fileEntry.name = uploadFileItem.fileInfo.name;
                    fileEntry.hasTypeIcon = true;
                    errorShowCount++;
                    fileEntries.add(fileEntry);
                } else {
                    break;
                }
            }
        }

        //当上传失败文件列表不存在展示内容时，将受限列表数据合并进去
        if ((fileEntries != null && fileEntries.size() == 0) && limitList.size() > 0) {
            for (LocalFileInfo limitFileInfo : limitList) {
                if (errorShowCount < 2) {
                    FileEntry fileEntry = new FileEntry();
                    fileEntry.finished = false;
                    fileEntry.name = limitFileInfo.name;
                    fileEntry.hasTypeIcon = true;
                    fileEntry.fileType = limitFileInfo.fileType;
                    errorShowCount++;
                    fileEntries.add(fileEntry);
                } else {
                    break;
                }
            }
        }

        //将成功的上传项目添加进去展示
        if (finishList != null) {
            for (UploadFileItem finishItem : finishList) {
                if (errorShowCount < 2) {
                    FileEntry fileEntry = new FileEntry();
                    fileEntry.finished = true;
                    fileEntry.fileType = finishItem.fileInfo.fileType;
                    fileEntry.name = finishItem.fileInfo.name;
                    fileEntry.hasTypeIcon = true;
                    errorShowCount++;
                    fileEntries.add(fileEntry);
                } else {
                    break;
                }
            }
        }
        return fileEntries;
    }

    private void addUploadProblem() {
        ArrayList<UploadFileItem> uploadList = FileUploadCenter.getInstance().getUploadingTasks();
        ArrayList<UploadFileItem> finishList = new ArrayList<>(FileUploadCenter.getInstance().loadFinishedTasks());
        List<LocalFileInfo> limitList = BackupManager.getInstance().getInitLimitFiles();
        FileLog.logInfo(TAG, "uploadList：" + (uploadList != null ? uploadList.size() : 0));
        FileLog.logInfo(TAG, "finishList：" + finishList.size());
        FileLog.logInfo(TAG, "limitList：" + (limitList != null ? limitList.size() : 0));
        String title;

        //构建失败item
        List<FileEntry> fileEntries = buildUploadProblems(uploadList,finishList,limitList);

        // The card is created only when there is at least one entry to show or at least one
        // limited file; otherwise problemItem stays null.
        if ((fileEntries != null && fileEntries.size() > 0) || (limitList != null && limitList.size() > 0)) {
            // Same rule as the download case, with limited files counted as outstanding. Example:
            // errorCount 2 with 3 uploading and 1 limited becomes 4, giving realCount 0.
            if (SyncinitState.getInstance().errorCount < (uploadList.size() + limitList.size())) {
                SyncinitState.getInstance().errorCount += ((uploadList.size() + limitList.size()) - SyncinitState.getInstance().errorCount);
            }
            int errorCount = SyncinitState.getInstance().errorCount;
            int realCount = SyncinitState.getInstance().errorCount - (uploadList.size() + limitList.size());
            // With nothing uploading or limited, the finished title takes realCount only.
            // Otherwise the title shows realCount against errorCount.
            if ((uploadList.size() + limitList.size()) == 0) {
                title = getString(R.string.syncinit_init_file_result_title_finish, realCount);
            } else {
                title = getString(R.string.syncinit_init_file_result_title, realCount, errorCount);
            }
            String problemHandle = AppContext.context.getString(R.string.sycninit_init_file_result_problem_handle);
            StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
            String problemHandleVip = AppContext.context.getString(R.string.sycninit_init_file_result_problem_handle_vip);
            // The button switches to the VIP wording only when storage info exists and its level
            // is not NORMAL. Missing info keeps the normal wording.
            if (storageInfo != null && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                problemHandle = problemHandleVip;
            }
            problemItem = new FileBackupItem("", title, "", problemHandle, 3, null);
            String limitItemDesc = PreferenceStore.getInstance().getString("FILE_LIMIT_WARNING_WORDING", "");
            FileLog.logInfo(TAG, "受限描述：" + limitItemDesc);
            FileLog.logInfo(TAG, "受限列表个数：" + (limitList != null ? limitList.size() : 0));
            // The limit notice appears only when the stored warning wording is non-empty and at
            // least one file is limited. problemDesc then holds that wording.
            if (!TextUtils.isEmpty(limitItemDesc) && limitList != null && limitList.size() > 0) {
                problemItem.hasProblem = true;
                problemItem.problemDesc = limitItemDesc;
            } else {
                problemItem.hasProblem = false;
            }
            problemItem.files = fileEntries;
            if (items != null) {
                items.add(0, problemItem);
            }
        }
    }

    /**
     * Finds the card whose action params name a fixed package under PACKAGENAME and replaces it,
     * at the same index, with a StoryCardItem. The loop does not break, so with several matches
     * the last one is replaced. imageUrls and showClose are not carried over to the new card.
     */
    private void mergeGalleryItem() {
        if (CollectionUtils.isCollectionEmpty(items)) {
            return;
        }
        DataManagementItem tmpItem = null;
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).action != null && items.get(i).action.params != null) {
                // The constant is on the left of equals, so a missing PACKAGENAME entry simply
                // does not match.
                if ("com.tencent.gallerymanager".equals(items.get(i).action.params.get("PACKAGENAME"))) {
                    tmpItem = items.get(i);
                    index = i;
                }
            }
        }
        if (index != -1 && tmpItem != null) {
            StoryCardItem storyCardItem = new StoryCardItem(tmpItem.iconUrl, tmpItem.title, tmpItem.desc, tmpItem.buttonText, tmpItem.type, tmpItem.action);
            storyCardItem.cardState = 0;
            storyCardItem.checked = true;
            storyCardItem.extraCount = tmpItem.extraCount;
            items.remove(index);
            items.add(index, storyCardItem);
        }
    }

    /**
     * Appends the uninstall card before the doctor card. Each is added only when its builder
     * returned non-null.
     */
    private void addSoftAndDoctorItems() {
        DataManagementItem uninstallItem = buildSoftUninstallItem();
        DataManagementItem doctorItem = buildDoctorItem();
        if (uninstallItem == null && doctorItem == null) {
            // 都不展示
            return;
        }
        if (uninstallItem != null) {
            items.add(uninstallItem);
        }
        if (doctorItem != null) {
            items.add(doctorItem);
        }
    }

    private DataManagementItem buildSoftUninstallItem() {
        LocalAppScanner appScanner = new LocalAppScanner(AppContext.context);
        // All five scan options are passed as false. A null result is treated as zero apps, and
        // then no card is built.
        List<LocalAppInfo> appInfoList = appScanner.getAppList(false, false, false, false, false);
        int appCount = appInfoList == null ? 0 : appInfoList.size();
        FileLog.logInfo(TAG, "constructSoftUninstallItem  : " + appCount);
        if (appCount > 0) {
            DataAction action = new DataAction();
            action.type = 0;
            action.url = "software_uninstall";
            // Card type 2 with a type 0 action pointing at software_uninstall. The app count is
            // formatted into the description.
            return new DataManagementItem(
                    "http://static.example/pic/set_icon_delete.png",
                    AppContext.context.getString(R.string.str_soft_uninstall_title),
                    AppContext.context.getString(R.string.str_soft_uninstall, appCount),
                    AppContext.context.getString(R.string.str_soft_uninstall_btn_text),
                    2, action);
        }
        return null;
    }

    private DataManagementItem buildDoctorItem() {
        DataAction action = new DataAction();
        action.type = 0;
        action.url = "address_book_doctor";
        int doctorCount = 0;
        // The count is read from the host activity only while it is attached and not finishing.
        // The cast assumes the host is a SyncinitActivity. When the count is zero the method
        // returns null and no card is shown.
        if (getActivity() != null && !getActivity().isFinishing()) {
            doctorCount = ((SyncinitActivity) getActivity()).getProblemItemNum();
        }
        if (doctorCount > 0) {
            return new DataManagementItem(
                    "http://static.example/pic/findmun.png",
                    AppContext.context.getString(R.string.str_soft_doctor_title),
                    AppContext.context.getString(R.string.str_soft_doctor, doctorCount),
                    AppContext.context.getString(R.string.str_soft_doctor_btn_text),
                    2, action);
        }
        return null;
    }

    /**
     * Because it is sticky, a CheckedItem posted before registration is still delivered. It only
     * acts in DOWNLOAD mode and only for checked items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEvent(CheckedItem item) {
        if (SyncinitState.getInstance().syncType == SyncinitState.SyncType.DOWNLOAD && item.isChecked) {
            handleDownloadSuccess(item.item);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ValueHolder event) {

    }

    /*
     * 监听上传任务成功
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedItem event) {
        FileLog.logInfo(TAG, "UploadResultEvent:" + event.isFolder + " " + event.item.fileInfo.name);
        if (SyncinitState.getInstance().syncType == SyncinitState.SyncType.BACKUP && event.item.fileInfo.belong == 1) {
            handleUploadSuccess();
        }
    }

    /*
    *
    * 监听升级 VIP 成功
    * */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(final ScanResult finish) {
        FileLog.logInfo(TAG, "FileVipChargeSuccessEvent");
        if (finish.callback == TipType.FILE_INIT) {
            SoftUseUploadController.reportCount(36785, false);
        }
        if (SyncinitState.getInstance().syncType == SyncinitState.SyncType.BACKUP && problemItem != null) {
            StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                @Override
                public void result(StorageInfo info) {
                    if (info != null) {
                        FileVipReporter.reportVipState(info);
                        // Moves to the main thread because the work below touches the list views
                        // and the adapter.
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    // handleUploadSuccess recomputes hasProblem from the stored
                                    // wording and the limited list. The false set here therefore
                                    // lasts only if those checks fail as well.
                                    problemItem.hasProblem = false;
                                    handleUploadSuccess();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Everything runs inside a catch of Throwable that reports to CrashReport, so a failed refresh
     * never reaches the event or lifecycle caller. The card's position is taken before any
     * changes. errorCount is only read here, never raised, so the title reflects counts fixed when
     * the card was built.
     */
    private void handleUploadSuccess() {
        try {
            if (problemItem != null) {
                int pos = items.indexOf(problemItem);
                String title;
                ArrayList<UploadFileItem> downloadingList = FileUploadCenter.getInstance().getUploadingTasks();
                ArrayList<UploadFileItem> finishingList = new ArrayList<>(FileUploadCenter.getInstance().loadFinishedTasks());
                List<LocalFileInfo> limitList = BackupManager.getInstance().getInitLimitFiles();
                List<UploadFileItem> finishedItems =  FileUploadCenter.getInstance().getFinishedTasks();
                FileLog.logInfo(TAG, "uploadList：" + (downloadingList != null ? downloadingList.size() : 0));
                FileLog.logInfo(TAG, "finishList：" + finishingList.size());
                FileLog.logInfo(TAG, "limitList：" + (limitList != null ? limitList.size() : 0));
                int errorCount = SyncinitState.getInstance().errorCount;
                int realCount = SyncinitState.getInstance().errorCount - (downloadingList.size() + limitList.size());
                if (downloadingList.size() + limitList.size() == 0) {
                    title = getString(R.string.syncinit_init_file_result_title_finish, realCount);
                } else {
                    title = getString(R.string.syncinit_init_file_result_title, realCount, errorCount);
                }
                problemItem.title = title;
                boolean hasChanged = false;
                if (problemItem.files != null) {
                    // Reconciles each entry by name, with null names compared as empty. An entry
                    // found in the finished lists is marked finished. One found in the uploading
                    // or limited lists is kept unchanged. One found nowhere is removed. hasChanged
                    // records any flip to finished and any removal.
                    List<FileEntry> removeFiles = new ArrayList<>();
                    for (FileEntry item : problemItem.files) {
                        boolean originFinished = item.finished;
                        boolean hasFound = false;
                        for (UploadFileItem finish : finishingList) {
                            if (finish.fileInfo == null) {
                                continue;
                            }
                            if (!StringUtil.nullToEmpty(item.name).equals(StringUtil.nullToEmpty(finish.fileInfo.name))) {
                                continue;
                            }
                            item.finished = true;
                            hasFound = true;
                            if (!originFinished) {
                                hasChanged = true;
                            }
                            break;
                        }
                        // A match in the uploading list only keeps the entry; it does not change
                        // its finished flag.
                        if (downloadingList != null) {
                            for (UploadFileItem downloading : downloadingList) {
                                if (downloading.fileInfo == null) {
                                    continue;
                                }
                                if (!StringUtil.nullToEmpty(item.name).equals(StringUtil.nullToEmpty(downloading.fileInfo.name))) {
                                    continue;
                                }
                                hasFound = true;
                                break;
                            }
                        }
                        if (limitList != null) {
                            for (LocalFileInfo limit : limitList) {
                                if (StringUtil.nullToEmpty(limit.name).equals(StringUtil.nullToEmpty(item.name))) {
                                    hasFound = true;
                                    break;
                                }
                            }
                        }
                        // A second finished source, getFinishedTasks, is checked separately from
                        // the loadFinishedTasks copy. A match in either one marks the entry
                        // finished.
                        if (finishedItems != null) {
                            for (UploadFileItem finish : finishedItems) {
                                if (finish.fileInfo == null) {
                                    continue;
                                }
                                if (!StringUtil.nullToEmpty(item.name).equals(StringUtil.nullToEmpty(finish.fileInfo.name))) {
                                    continue;
                                }
                                item.finished = true;
                                if (!originFinished) {
                                    hasChanged = true;
                                }
                                hasFound = true;
                                break;
                            }
                        }
                        if (!hasFound) {
                            removeFiles.add(item);
                            hasChanged = true;
                        }
                    }
                    if (removeFiles.size() > 0) {
                        // Removal is deferred until after the loop, because removing from
                        // problemItem.files during the for-each would throw
                        // ConcurrentModificationException.
                        problemItem.files.removeAll(removeFiles);
                    }
                }
                int firstPos = listView.getFirstVisiblePosition();
                int lastPos = listView.getLastVisiblePosition();

                //重新检查受限描述以及受限列表的数据
                String limitItemDesc = PreferenceStore.getInstance().getString("FILE_LIMIT_WARNING_WORDING", "");
                // Uses the same notice rule as addUploadProblem, re-evaluated because the limited
                // list or the stored wording may have changed.
                if (!TextUtils.isEmpty(limitItemDesc) && limitList != null && limitList.size() > 0) {
                    problemItem.hasProblem = true;
                    problemItem.problemDesc = limitItemDesc;
                } else {
                    problemItem.hasProblem = false;
                }
                //刷新按钮文字
                String problemHandle = AppContext.context.getString(R.string.sycninit_init_file_result_problem_handle);
                StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
                String problemHandleVip = AppContext.context.getString(R.string.sycninit_init_file_result_problem_handle_vip);
                if (storageInfo != null && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                    problemHandle = problemHandleVip;
                }
                // The button text is refreshed so a VIP upgrade shows the VIP wording.
                problemItem.buttonText = problemHandle;

                //文件列表为空时，重新构建展示的文件
                if (problemItem != null && problemItem.files.size() == 0) {
                    List<FileEntry> fileEntries = buildUploadProblems(downloadingList,finishingList,limitList);
                    problemItem.files.addAll(fileEntries);//可能是受限的文件列表或者是成功的上传列表
                    hasChanged = true;
                }

                //成功、受限都没有的时候，移除错误item
                if (problemItem.files.size() == 0 && !problemItem.hasProblem) {
                    if (items != null) {
                        items.remove(problemItem);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {//如果item在可见范围内，直接修改
                    // When the card's row is on screen, its holder is updated directly instead of
                    // rebinding the whole list. getChildAt counts only visible children, so the
                    // index is pos minus firstPos. Example: the card at 0 with firstPos 0 is child
                    // 0. A null holder or an off-screen row falls back to notifyDataSetChanged.
                    if (pos >= firstPos && pos <= lastPos) {
                        DataManagementAdapter.FileBackupViewHolder holder = (DataManagementAdapter.FileBackupViewHolder) listView.getChildAt(pos - firstPos).getTag();
                        if (holder != null) {
                            holder.titleText.setText(title);
                            if (hasChanged) {
                                holder.fileList.getAdapter().notifyDataSetChanged();
                            }
                            //没有受限提示时隐藏提示区域
                            if (!problemItem.hasProblem) {
                                holder.problemView.setVisibility(View.GONE);
                            } else {
                                //刷新按钮文字
                                holder.actionButton.setText(problemItem.buttonText);
                            }
                        } else if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.handleCatchException(Thread.currentThread(), e, "handleUploadSuccess", null);
        }
    }

    /**
     * Mirrors handleUploadSuccess for downloads, with the same exception handling. item may be
     * null, as it is when called from onResume; then only the download center's lists decide each
     * entry's state.
     */
    private void handleDownloadSuccess(DownloadItem2 item) {
        try {
            FileLog.logInfo(TAG, "handleDownloadSuccess");
            if (problemItem != null) {
                int pos = items.indexOf(problemItem);
                String title;
                ArrayList<DownloadItem2> downloadingList = FileDownloadCenter.getInstance().getDownloadList();
                ArrayList<DownloadItem2> finishingList = new ArrayList<>(FileDownloadCenter.getInstance().getDownloadRecords());
                FileLog.logInfo(TAG, "downloadList:" + downloadingList.size() + " " + "finishList:" + finishingList.size());
                if (item != null) {
                    FileLog.logInfo(TAG, "downloadFileItem:" + item.fileInfo.filename);
                } else {
                    FileLog.logInfo(TAG, "downloadFileItem: null");
                }
                int errorCount = SyncinitState.getInstance().errorCount;
                // The same count rule as addDownloadProblem is applied to the current pending
                // list. The finished title is chosen when nothing is pending.
                int realCount = SyncinitState.getInstance().errorCount - downloadingList.size();
                if (errorCount == realCount) {
                    title = getString(R.string.syncinit_init_file_result_title_finish_download, realCount, errorCount);
                } else {
                    title = getString(R.string.syncinit_init_file_result_title_download, realCount, errorCount);
                }
                problemItem.title = title;
                boolean hasChanged = false;
                if (problemItem.files != null) {
                    List<FileEntry> removeFiles = new ArrayList<>();
                    for (FileEntry databaseItem : problemItem.files) {
                        boolean originFinished = databaseItem.finished;
                        boolean hasFound = false;
                        for (DownloadItem2 downloadItem : finishingList) {
                            if (downloadItem.fileInfo == null) {
                                continue;
                            }
                            if (!StringUtil.nullToEmpty(databaseItem.name).equals(StringUtil.nullToEmpty(downloadItem.fileInfo.filename))) {
                                continue;
                            }
                            databaseItem.finished = true;
                            hasFound = true;
                            if (!originFinished) {
                                hasChanged = true;
                            }
                            break;
                        }
                        if (downloadingList != null) {
                            for (DownloadItem2 downloading : downloadingList) {
                                if (downloading.fileInfo == null) {
                                    continue;
                                }
                                if (!StringUtil.nullToEmpty(databaseItem.name).equals(StringUtil.nullToEmpty(downloading.fileInfo.filename))) {
                                    continue;
                                }
                                hasFound = true;
                                break;
                            }
                        }
                        // The event's own item counts as finished even if it appears in neither
                        // list, so its entry is kept and marked finished.
                        if (item != null && item.fileInfo != null
                                && StringUtil.nullToEmpty(databaseItem.name).equals(StringUtil.nullToEmpty(item.fileInfo.filename))) {
                            databaseItem.finished = true;
                            hasFound = true;
                            if (!originFinished) {
                                hasChanged = true;
                            }
                        }
                        if (!hasFound) {
                            removeFiles.add(databaseItem);
                            hasChanged = true;
                        }
                    }
                    if (removeFiles.size() > 0) {
                        // Deferred removal, for the same reason as in the upload handler.
                        problemItem.files.removeAll(removeFiles);
                    }
                }

                //文件列表为空时，重新构建展示的文件
                if (problemItem != null && problemItem.files.size() == 0) {
                    List<FileEntry> fileEntries = buildDownloadProblems(downloadingList,finishingList);
                    problemItem.files.addAll(fileEntries);
                    hasChanged = true;
                }

                //没有可展示的文件时，移除错误item
                if (problemItem.files.size() == 0) {
                    if (items != null) {
                        items.remove(problemItem);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {//如果item在可见范围内，直接修改
                    // Visible positions are read only in this branch. The row-update rule is the
                    // same as for uploads, without the notice or button changes.
                    int firstPos = listView.getFirstVisiblePosition();
                    int lastPos = listView.getLastVisiblePosition();
                    if (pos >= firstPos && pos <= lastPos) {
                        DataManagementAdapter.FileBackupViewHolder holder = (DataManagementAdapter.FileBackupViewHolder) listView.getChildAt(pos - firstPos).getTag();
                        if (holder != null) {
                            holder.titleText.setText(title);
                            if (hasChanged) {
                                holder.fileList.getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.handleCatchException(Thread.currentThread(), e, "handleDownloadSuccess", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLog.logInfo(TAG, "onResume");
        // Calls the adapter's release before refreshing.
        if (adapter != null) {
            adapter.release();
        }
        // Reconciles the card on every resume, including the first one right after onCreateView,
        // so it reflects transfer state that changed while the page was not shown.
        if (FeatureFlags.enabled) {
            switch (SyncinitState.getInstance().syncType) {
                case BACKUP:
                    handleUploadSuccess();
                    break;
                case DOWNLOAD:
                    handleDownloadSuccess(null);
                    break;
            }
        }
    }

}
