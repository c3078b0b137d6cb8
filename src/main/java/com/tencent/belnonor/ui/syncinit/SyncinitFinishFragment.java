/*
 * Builds and runs the card list on the page shown when the initial sync finishes, and routes each
 * tapped card to a jump, web page, share, install page or app launch. setData must run first: it
 * keeps the host activity and runs buildItems to make the base list. onCreateView captures the
 * views, then refreshItems (on activity creation and on every resume) adds cards to that same
 * list, rewrites download-card text and binds a new SyncResultAdapter. The adapter calls back by
 * position into onItemClick and reportItemExposure, which both pick behaviour by the card's param
 * subclass. Slow work (icon download, download counting, package checks) runs on
 * BackgroundExecutor and posts results back to the main thread.
 */
package com.tencent.belnonor.ui.syncinit;

import app.syncinit.SyncInitDownloadParam;
import app.syncinit.DetailEntry;
import app.syncinit.SyncInitJumpParam;
import app.syncinit.SyncInitParam;
import app.syncinit.SyncInitPlainParam;
import app.syncinit.SyncInitWapParam;
import app.syncinit.SyncInitWapUrlParam;
import app.syncinit.SyncInitWxShareParam;
import app.config.items.ParamItem;
import app.ui.util.MiuiJumpUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.notify.AppPresentCallback;
import app.download.notify.PresentItem;
import app.install3.StatReporter;
import app.jump.JumpChecker;
import app.jump.JumpDispatcher;
import app.news.ManufacturerStats;
import app.pelnevio.PelneVioUtil;
import app.splash2.SplashManager;
import app.autobackup.AutoBackupValidity;
import app.device.DeviceInfoFacade;
import app.pridano.SoftwareUtils;
import account.AccountApiProvider;
import cache.json.JsonListCache;
import common.display.ScreenUtil;
import app.report2.SoftUseUploadController;
import app.AppContext;
import app.util.TextCodec;
import prefs.SharedPrefsSettings;
import obterel.sync.AppPackageSyncer;
import executor.BackgroundExecutor;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.synccontact.AppInstallBaseActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SyncinitFinishFragment extends SyncinitBaseFragment {
    private View rootView;
    private Activity hostActivity;
    /**
     * Cards in display order; the adapter's positions index straight into this list, so click and
     * exposure handlers read the same entry that was bound.
     */
    private List<SyncInitParam> finishItems;
    /**
     * Handed to the adapter's constructor and to onDownloadCount.
     */
    private int resultType;
    private RecyclerView recyclerView;
    private SyncResultAdapter adapter;
    private LinearLayout contentLayout;
    private TextView tipText;
    /**
     * Updated from the asynchronous validity callback started in onResume.
     */
    private boolean shouldShow = true;

    public SyncinitFinishFragment() {
    }

    /**
     * Must run before onCreateView, because the layout manager and the adapter both take
     * hostActivity as their context.
     */
    public void setData(Activity hostActivity0, boolean shouldExpansion, List<SyncInitParam> finishItems) {
        hostActivity = hostActivity0;
        this.finishItems = buildItems(finishItems);
    }

    /**
     * Builds the base list in this order: a download-center card when visible download tasks
     * exist, the contact card always, then the caller's items, then a transfer card when allowed.
     * Example: 3 visible tasks, 2 caller items and offline mode off give [download, contact,
     * item1, item2], 4 cards. A null caller list is treated as empty.
     */
    private List<SyncInitParam> buildItems(List<SyncInitParam> finishItems) {
        if (finishItems == null) {
            finishItems = new ArrayList<SyncInitParam>();
        }
        final List<SyncInitParam> finishItems1 = new ArrayList<>();

        final List<DownloadItem> visibleTasks = DownloadCenter.getInstance().getVisibleTasks();
        if (visibleTasks.size() > 0) {
            // downloadTotal fills the count placeholder of the recovering text, so 3 visible tasks
            // give that string formatted with 3.
            int downloadTotal = visibleTasks == null ? 0 : visibleTasks.size();
            SyncInitJumpParam jumpParam = new SyncInitJumpParam();
            jumpParam.jumpItem = new ParamItem();
            jumpParam.jumpItem.key = "download_center";
            DetailEntry promote = new DetailEntry();
            promote.title = AppContext.context.getString(R.string.app_recovery);
            promote.desc = (AppContext.context.getString(R.string.multiple_apps_recovering,
                    downloadTotal));
            // The icon URL depends only on whether offline mode is enabled.
            if (PelneVioUtil.isOfflineEnabled()) {
                promote.iconUrl = ("https://mmgr.gtimg.com/gjsmall/belnonor/public/Android/mainpage/rj.png");
            } else {
                promote.iconUrl = "http://mmgr.gtimg.com/gjsmall/belnonor/public/Android/sync_result_soft_icon.png";
            }
            promote.type = 1;
            promote.style = 0;
            jumpParam.promote = promote;
            // The list is still empty here, so index 0 and a plain add give the same result; this
            // card always comes before the contact card.
            finishItems1.add(0, jumpParam);
        }

        SyncInitJumpParam contactRecoverJumpParam = new SyncInitJumpParam();
        contactRecoverJumpParam.jumpItem = new ParamItem();
        contactRecoverJumpParam.jumpItem.key = ("contact_preview");
        DetailEntry contactRecoverPromote = new DetailEntry();
        int contactRecoveryDescStringResId;
        // The sync status picks the contact card's title resource and its description; a failed
        // sync always shows the click-to-see text, whatever count is stored.
        switch (SyncinitState.getInstance().status) {
            case SYNCFAIL:
                contactRecoveryDescStringResId = R.string.syncinit_finish_sync_block_desc_fail;
                contactRecoverPromote.desc = (AppContext.context.getString(R.string.syncinit_click_to_see));
                break;
            case SYNCSUCC:
                contactRecoveryDescStringResId = R.string.syncinit_finish_sync_block_desc_succ;
                // The stored count defaults to 0, so when nothing is stored the card falls back to
                // the click-to-see text instead of showing a count.
                int lastSyncContactNum = SharedPrefsSettings.getInstance().getInt("LAST_SYNC_CONTACT_NUM", 0);
                if (lastSyncContactNum > 0) {
                    contactRecoverPromote.desc = (AppContext.context.getString(R.string.syncinit_contact_recover, lastSyncContactNum));
                } else {
                    contactRecoverPromote.desc = (AppContext.context.getString(R.string.syncinit_click_to_see));
                }
                break;
            // Any other status gets the in-progress title, with the same count-or-click-to-see
            // description as a successful sync.
            default:
                contactRecoveryDescStringResId = R.string.syncinit_finish_sync_block_desc_ing;
                // lastSyncContactNum was declared in the SYNCSUCC case; all cases of a switch
                // share one scope, so here it is assigned, not declared again.
                lastSyncContactNum = SharedPrefsSettings.getInstance().getInt("LAST_SYNC_CONTACT_NUM", 0);
                if (lastSyncContactNum > 0) {
                    contactRecoverPromote.desc = (AppContext.context.getString(R.string.syncinit_contact_recover, lastSyncContactNum));
                } else {
                    contactRecoverPromote.desc = (AppContext.context.getString(R.string.syncinit_click_to_see));
                }
        }
        contactRecoverPromote.title = (AppContext.context.getString(contactRecoveryDescStringResId));
        contactRecoverPromote.iconUrl = ("http://mmgr.gtimg.com/gjsmall/belnonor/public/Android/data_management_contacts.png");
        contactRecoverPromote.type = 1;
        contactRecoverPromote.style = 0;
        contactRecoverJumpParam.promote = contactRecoverPromote;
        finishItems1.add(contactRecoverJumpParam);

        // Caller items always follow the contact card, so their order is kept but shifted by one
        // or two positions.
        if (finishItems.size() > 0) {
            finishItems1.addAll(finishItems);
        }

        // The transfer card needs offline mode on and a channel that is none of the four listed
        // values; one matching channel is enough to drop the card.
        boolean enableTransferList = PelneVioUtil.isOfflineEnabled() &&
                !"106394".equals(DeviceInfoFacade.getChannel()) &&
                !"106702".equals(DeviceInfoFacade.getChannel()) &&
                !"106701".equals(DeviceInfoFacade.getChannel()) &&
                !"106703".equals(DeviceInfoFacade.getChannel());
        if (enableTransferList) {
            SyncInitJumpParam transferJumpParam = new SyncInitJumpParam();
            transferJumpParam.jumpItem = new ParamItem();
            transferJumpParam.jumpItem.key = "transfer_page";
            DetailEntry transferPromote = new DetailEntry();
            transferPromote.title = (AppContext.context.getString(R.string.syncinit_finish_transfer_block_title));
            transferPromote.desc = (AppContext.context.getString(R.string.syncinit_finish_transfer_block_desc));
            transferPromote.iconUrl = ("http://mmgr.gtimg.com/gjsmall/belnonor/public/Android/data_management_transfer.png");
            transferPromote.type = 1;
            transferPromote.style = 0;
            transferJumpParam.promote = transferPromote;
            finishItems1.add(transferJumpParam);
        }

        return finishItems1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown and clears the shared splash state that refreshItems
        // reads through SplashManager.splashInfo.
        SplashManager.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentLayout, tipText and recyclerView are set here and used by refreshItems, so this
        // method has to run before the first refresh in onActivityCreated.
        rootView = inflater.inflate(R.layout.layout_syncinit_finish, container, false);
        Button buttonReturnToBelnoNor = (Button) rootView.findViewById(R.id.button_syncinit_return_to_belnonor);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.toplayout);
        tipText = (TextView) rootView.findViewById(R.id.synfinishwording);
        // When the user came from the doctor-detect flow, the return button keeps its action but
        // gets a different label.
        if (MainUIState.isJumpFromDoctorDetect()) {
            buttonReturnToBelnoNor.setText(getString(R.string.str_syncinit_button_go_doctor));
        }
        // The listener sends the user to the next step through the base fragment's listener.
        buttonReturnToBelnoNor.setOnClickListener(returnClickListener);
        onDownloadCount(resultType);

        //首次引导页面统计
        FragmentActivity activity = getActivity();
        if (null != activity) {
            // The cast needs the host to be a SyncinitActivity; any other FragmentActivity throws
            // ClassCastException here.
            SyncinitActivity syncinitActivity = (SyncinitActivity) activity;
            if (syncinitActivity.mIsFromFirstGuide) {
                SoftUseUploadController.reportCount(32566, false);
            }
        }
        // This count is reported on every view creation, whatever the entry path.
        SoftUseUploadController.reportCount(31429, false);

        // An extra count is reported only when MiuiJumpUtil.isMiuiVersion() returns true.
        if (MiuiJumpUtil.isMiuiVersion()) {
            SoftUseUploadController.reportCount(33124, false);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcmlist);
        // The 5 dp card spacing is turned into pixels for the current screen density before it is
        // passed to the decoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(5.0F)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }


    /**
     * Returns true when finishItems holds any SyncInitPlainParam; refreshItems uses this so the
     * splash app card is added at most once. A null list counts as having none.
     */
    private boolean containsAppItem() {
        if (finishItems == null) {
            return false;
        }
        for (SyncInitParam syncInitParam : finishItems) {
            if (syncInitParam instanceof SyncInitPlainParam) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshItems();
        AutoBackupValidity.checkValidityAsync(new AutoBackupValidity.ValidityCallback() {
            public void onResult(int res) {
                shouldShow = AutoBackupValidity.isValid(res);
            }
        }, true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the package names of installed apps that lack FLAG_SYSTEM. The query runs only after
     * the privacy dialog has been accepted; when it is not accepted, the query throws or it
     * returns null, the result is an empty list, so callers never get null.
     */
    private List<String> getNonSystemPackages(Context context) {
        List<ApplicationInfo> packages = null;
        try {
            if (PrivacyDialogActivity.hasAllowed()) {
                FileLog.logInfo("SyncinitFinishFragment", "allowed");
                // GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled but kept their
                // data.
                packages = PackageQueryUtil.getInstalledApplications(context, PackageManager.GET_UNINSTALLED_PACKAGES);
            } else {
                FileLog.logInfo("SyncinitFinishFragment", "not allowed");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packages == null) {
            return new ArrayList<String>();
        }
        List<String> nonSystemPackages = new ArrayList<>();
        for (ApplicationInfo one : packages) {
            if (one == null) {
                continue;
            }
            // Tests the system bit in the flags mask: flags 0x81 has bit 0x1 set and is skipped,
            // while flags 0x80 is kept.
            if (((one.flags & ApplicationInfo.FLAG_SYSTEM) != 0) == false) {
                nonSystemPackages.add(one.packageName);
            }
        }
        return nonSystemPackages;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First refresh; onCreateView has already run by now, so the views used by refreshItems
        // exist.
        refreshItems();
    }

    /**
     * Adds an app-present card and a splash app card when they apply, refreshes every
     * download-center description with the live task count, then either shows the empty-state tip
     * or binds a new adapter. It changes finishItems in place, so each call keeps what earlier
     * calls added.
     */
    private void refreshItems() {
        if (finishItems == null) {
            finishItems = new ArrayList<SyncInitParam>();
        }
        AppPresentCallback appPackageSyncer = new AppPackageSyncer();
        ArrayList<DownloadItem> infoList = new ArrayList<DownloadItem>();
        ArrayList<PresentItem> notMangedList = new ArrayList<PresentItem>();
        // The two lists start empty; after the call, only the size and contents of notMangedList
        // decide whether a card is built.
        appPackageSyncer.onItemsFiltered(infoList, notMangedList);
        if (notMangedList.size() > 0) {
            SyncInitJumpParam syncInitJumpParam = new SyncInitJumpParam();
            syncInitJumpParam.jumpItem = new ParamItem();
            syncInitJumpParam.jumpItem.key = "download_center";
            syncInitJumpParam.promote = new DetailEntry();
            syncInitJumpParam.promote.style = 0;
            syncInitJumpParam.promote.iconUrl = "http://mmgr.gtimg.com/gjsmall/belnonor/public/Android/gificonxxhdpi.png";
            // With 3 unmanaged apps the title is formatted with 3 and the description joins the
            // first two app names with a comma; with exactly 1 the title uses 1 and shows that
            // single name.
            if (notMangedList.size() > 1) {
                syncInitJumpParam.promote.title = getString(R.string.apppresendtitle, notMangedList.size());
                syncInitJumpParam.promote.desc = notMangedList.get(0).appName + "," + notMangedList.get(1).appName;
            } else {
                syncInitJumpParam.promote.title = getString(R.string.apppresendtitle, 1);
                syncInitJumpParam.promote.desc = notMangedList.get(0).appName;
            }
            // Duplicate guard: the card is inserted at index 0 unless the first item is already a
            // download-center jump. This covers the card buildItems made and the one an earlier
            // refresh inserted. Only index 0 is checked.
            if (finishItems.size() > 0) {
                if (finishItems.get(0) instanceof SyncInitJumpParam) {
                    if (!((SyncInitJumpParam) finishItems.get(0)).jumpItem.key.equals("download_center")) {
                        finishItems.add(0, syncInitJumpParam);
                    }
                } else {
                    finishItems.add(0, syncInitJumpParam);
                }
            } else {
                finishItems.add(0, syncInitJumpParam);
            }
        }
        // The splash card is offered only while splash info is present, and it is cleared in
        // onDestroy.
        if (SplashManager.splashInfo != null) {
            List<String> packages = getNonSystemPackages(getContext());
            boolean installed = false;
            // The loop does not stop at the first match; installed ends up true if any non-system
            // package name equals the splash package.
            for (String one : packages) {
                if (one.equals(SplashManager.splashInfo.appInfo.packageName)) {
                    installed = true;
                }
            }
            if (installed && !containsAppItem()) {
                SyncInitPlainParam syncInitPlainParam = new SyncInitPlainParam();
                syncInitPlainParam.promote = new DetailEntry();
                syncInitPlainParam.promote.desc = SplashManager.splashInfo.description;
                syncInitPlainParam.promote.title = SplashManager.splashInfo.pageTitle;
                syncInitPlainParam.promote.iconUrl = SplashManager.splashInfo.appImage;
                syncInitPlainParam.text = SplashManager.splashInfo.buttonText;
                // subText carries the package name, which onItemClick later uses to build the
                // launch intent for this card.
                syncInitPlainParam.subText = SplashManager.splashInfo.appInfo.packageName;

                finishItems.add(syncInitPlainParam);
            }
        }
        // Empty state: the content is centred, the list is hidden and the all-finished tip is
        // shown; no adapter is built, so any earlier adapter stays attached.
        if (finishItems == null || finishItems.size() == 0) {
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            recyclerView.setVisibility(View.GONE);
            tipText.setText(R.string.syncinit_all_finish_tip);
            return;
        }
        // Every download-center card gets a fresh description on each refresh. For example, 2
        // visible tasks give the recovering text with 2, and 0 gives the no-download text, even on
        // a card first built with a count.
        for (SyncInitParam item : finishItems) {
            if (!(item instanceof SyncInitJumpParam)) {
                continue;
            }
            if (!"download_center".equals(((SyncInitJumpParam) item).jumpItem.key)) {
                continue;
            }
            List<DownloadItem> visibleTasks = DownloadCenter.getInstance().getVisibleTasks();
            int taskCount = visibleTasks.size();
            if (taskCount > 0) {
                item.promote.desc = (AppContext.context.getString(R.string.multiple_apps_recovering,
                        taskCount));
            } else {
                item.promote.desc = (AppContext.context.getString(R.string.multiple_apps_no_download));
            }
        }
        tipText.setText(R.string.syncinit_all_finish_need_handle);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built on every refresh; its callbacks pass the bound or clicked
        // position back to reportItemExposure and onItemClick.
        adapter = new SyncResultAdapter(hostActivity, finishItems, new SyncResultAdapter.SyncResultListener() {
            @Override
            public void onItemClicked(int position) {
                onItemClick(position);
            }

            @Override
            public void onItemBound(int position) {
                reportItemExposure(position);
            }
        }, resultType);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        List<String> strings = JsonListCache.loadList("KEY_FIRST_TIME_RUN", String.class);
        String account = AccountApiProvider.getAccount().getAccount();
        if (!strings.contains(account)) {
            strings.add(account);
            JsonListCache.saveList("KEY_FIRST_TIME_RUN", strings);
        }
        countUnfinishedDownloads();
    }

    /**
     * Sends the exposure statistics for the card at a bound position, chosen by its param
     * subclass; positions at or beyond the list size are ignored.
     */
    private void reportItemExposure(int postion) {
        if (finishItems == null || finishItems.size() == 0 ||
                postion >= finishItems.size()) {
            return;
        }
        SyncInitParam syncInitparam = finishItems.get(postion);
        if (syncInitparam instanceof SyncInitJumpParam) {
            SyncInitJumpParam syncInitJumpParam = (SyncInitJumpParam) syncInitparam;
            // Jump cards add counts by key, and every jump card, matched or not, also reports an
            // activity show with its title and position.
            if ("newscontent".equals(syncInitJumpParam.jumpItem.key)) {
                ManufacturerStats.reportEnterNews();
                SoftUseUploadController.reportCount(33798, false);
            } else if ("download_center".equals(syncInitJumpParam.jumpItem.key)) {
                SoftUseUploadController.reportCount(34039, false);
                //推荐软件曝光
                SoftUseUploadController.reportCount(34340, false);
            } else if ("transfer_page".equals(syncInitJumpParam.jumpItem.key)) {
                //换机搬家曝光
                SoftUseUploadController.reportCount(34341, false);
            }
            StatReporter.reportActivityShow(StatReporter.SyncType.SYNCINITRESULT, syncInitJumpParam.promote.title, postion);
        } else if (syncInitparam instanceof SyncInitPlainParam) {
            SoftUseUploadController.reportCount(33133, false);
        } else if (syncInitparam instanceof SyncInitDownloadParam) {
            SyncInitDownloadParam downloadParam = (SyncInitDownloadParam) syncInitparam;
            // A download card adds the extra count only when its item and package name are
            // non-null and the name equals the one fixed package; the app-show report follows for
            // every download card.
            if (downloadParam.downloadItem != null && downloadParam.downloadItem.packageName != null && downloadParam.downloadItem.packageName.equals("com.tencent.qqpimsecure")) {
                SoftUseUploadController.reportCount(33794, false);
            }
            StatReporter.reportAppShow(StatReporter.SyncType.SYNCINITRESULT, downloadParam.promote.title, postion);
        } else if (syncInitparam instanceof SyncInitWapParam) {
            SyncInitWapParam wapParam = (SyncInitWapParam) syncInitparam;
            StatReporter.reportH5Show(StatReporter.SyncType.SYNCINITRESULT, wapParam.promote.title, postion);
        } else if (syncInitparam instanceof SyncInitWxShareParam) {
            SyncInitWxShareParam shareParam = (SyncInitWxShareParam) syncInitparam;
            StatReporter.reportWechatShow(StatReporter.SyncType.SYNCINITRESULT, shareParam.promote.title, postion);
        } else if (syncInitparam instanceof SyncInitWapUrlParam) {
            SyncInitWapUrlParam wapUrlParam = (SyncInitWapUrlParam) syncInitparam;
            StatReporter.reportWechatShow(StatReporter.SyncType.SYNCINITRESULT, wapUrlParam.promote.title, postion);
        }
    }

    /**
     * Counts the click by key, adds the general click count, routes through JumpRouter with the
     * key, its params and this class's name as source, then reports the click. An exception from
     * the router skips the click report and reaches the caller's catch.
     */
    private void jumpToItem(SyncInitJumpParam syncInitJumpParam, int position) {
        if ("newscontent".equals(syncInitJumpParam.jumpItem.key)) {
            ManufacturerStats.reportLeaveNews();
            SoftUseUploadController.reportCount(33799, false);
        } else if ("download_center".equals(syncInitJumpParam.jumpItem.key)) {
            SoftUseUploadController.reportCount(34040, false);
        }
        SoftUseUploadController.reportCount(31340, false);
        JumpRouter.jumpWithParams(syncInitJumpParam.jumpItem.key,
                syncInitJumpParam.jumpItem.params,
                null,
                SyncinitFinishFragment.class.getCanonicalName());
        StatReporter.reportActivityClick(StatReporter.SyncType.SYNCINITRESULT,
                syncInitJumpParam.promote.title,
                position);
    }

    private void onItemClick(int postion) {
        // Handles a tapped card by its param subclass. Out-of-range positions and an empty list
        // are ignored, and each branch catches its own exceptions so a failed jump does not crash
        // the page.
        if (finishItems == null || finishItems.size() == 0 ||
                postion >= finishItems.size()) {
            return;
        }
        SyncInitParam syncInitparam = finishItems.get(postion);
        if (syncInitparam instanceof SyncInitJumpParam) {
            SyncInitJumpParam syncInitJumpParam = (SyncInitJumpParam) syncInitparam;
            try {
                jumpToItem(syncInitJumpParam, postion);
                // Runs only after jumpToItem returns; if the jump throws, these key-specific click
                // counts are skipped.
                if ("download_center".equals(syncInitJumpParam.jumpItem.key)) {
                    //推荐软件的点击
                    SoftUseUploadController.reportCount(34342, false);
                } else if ("transfer_page".equals(syncInitJumpParam.jumpItem.key)) {
                    //换机搬家的点击
                    SoftUseUploadController.reportCount(34343, false);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (syncInitparam instanceof SyncInitWapParam) {
            SyncInitWapParam wapParam = (SyncInitWapParam) syncInitparam;
            try {
                SoftUseUploadController.reportCount(31340, false);
                JumpRouter.jumpToUrl(wapParam.wapItem.wapUrl, SyncinitFinishFragment.class.getCanonicalName());
                StatReporter.reportH5Click(StatReporter.SyncType.SYNCINITRESULT, wapParam.promote.title, postion);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (syncInitparam instanceof SyncInitWxShareParam) {
            final SyncInitWxShareParam shareParam = (SyncInitWxShareParam) syncInitparam;
            // Copied into a final local so the inner runnables can capture the position.
            final int sharePostion = postion;
            try {
                SoftUseUploadController.reportCount(31340, false);
                // fetchIconBase64 blocks on a network download, so it runs on the background
                // executor; the share then starts on the main looper.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null icon (empty URL, failed download or empty buffer) does not
                            // stop the share; it is passed on as null.
                            final String iconBase64 = fetchIconBase64(shareParam.wxShareItem.iconUrl);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JumpRouter.jumpToShare(false,
                                                shareParam.wxShareItem.title,
                                                shareParam.wxShareItem.tag,
                                                iconBase64,
                                                shareParam.wxShareItem.url,
                                                SyncinitFinishFragment.class.getCanonicalName());
                                        StatReporter.reportWechatClick(StatReporter.SyncType.SYNCINITRESULT, shareParam.promote.title, sharePostion);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (syncInitparam instanceof SyncInitDownloadParam) {
            try {
                SyncInitDownloadParam syncInitResultParam = (SyncInitDownloadParam) syncInitparam;
                SoftUseUploadController.reportCount(31340, false);
                // The general click count is already reported even when this early return is
                // taken.
                if (syncInitResultParam.downloadItem.downloadUrl == null) {
                    return;
                }
                // With extra set, the card is handled by JumpChecker/JumpDispatcher; without it,
                // by the fields of downloadItem.
                if (syncInitResultParam.extra != null) {
                    // If the package name from extra is blank or not installed, the extra is
                    // dispatched; otherwise the installed app is launched. Only the dispatch path
                    // reports the app click.
                    if (StringUtil.isBlank(JumpChecker.getPackageName(syncInitResultParam.extra)) || !SoftwareUtils.isPackageInstalled(hostActivity, JumpChecker.getPackageName(syncInitResultParam.extra))) {
                        if (JumpChecker.getPackageName(syncInitResultParam.extra).equals("com.tencent.qqpimsecure")) {
                            SoftUseUploadController.reportCount(33795, false);
                        }
                        JumpDispatcher.dispatch(syncInitResultParam.extra);
                        StatReporter.reportAppClick(StatReporter.SyncType.SYNCINITRESULT, syncInitResultParam.promote.title, postion);
                    } else {
                        final PackageManager packageManager = hostActivity.getPackageManager();
                        if (JumpChecker.getPackageName(syncInitResultParam.extra).equals("com.tencent.qqpimsecure")) {
                            SoftUseUploadController.reportCount(33816, false);
                        }
                        // getLaunchIntentForPackage returns null for a package with no launch
                        // activity; any exception from starting it ends in the catch below.
                        Intent intent = packageManager.getLaunchIntentForPackage(JumpChecker.getPackageName(syncInitResultParam.extra));
                        hostActivity.startActivity(intent);
                    }
                } else {
                    FileLog.logInfo("SyncinitFinishFragment", "syncInitResultParam.downloadUrlItem.downloadUrl = " + syncInitResultParam.downloadItem.downloadUrl);
                    String packageName = syncInitResultParam.downloadItem.packageName;
                    // An empty or missing package opens the install page; for the one fixed
                    // package name, cid is overwritten before the call, which changes the item
                    // kept in finishItems.
                    if (TextUtils.isEmpty(packageName) || !SoftwareUtils.isPackageInstalled(hostActivity, packageName)) {
                        if ("com.tencent.qqpimsecure".equals(packageName)) {
                            SoftUseUploadController.reportCount(33795, false);
                            syncInitResultParam.downloadItem.cid = "5000168";
                        }
                        AppInstallBaseActivity.jumpToMe(hostActivity,
                                syncInitResultParam.promote.title,
                                syncInitResultParam.promote.desc,
                                syncInitResultParam.downloadItem.desIcon,
                                syncInitResultParam.downloadItem.downloadUrl,
                                packageName,
                                syncInitResultParam.promote.title,
                                ObterelEntryScene.INIT_RESULT_PAGE,
                                syncInitResultParam.downloadItem.versionName,
                                syncInitResultParam.downloadItem.appName,
                                syncInitResultParam.promote.iconUrl,
                                syncInitResultParam.downloadItem.cid,
                                syncInitResultParam.downloadItem.businessStream,
                                syncInitResultParam.downloadItem.certMd5,
                                false,
                                null);
                    } else {
                        final PackageManager packageManager = hostActivity.getPackageManager();
                        if (packageName.equals("com.tencent.qqpimsecure")) {
                            SoftUseUploadController.reportCount(33816, false);
                        }
                        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                        hostActivity.startActivity(intent);

                    }
                    // On this path the app click is reported for both the install and the launch
                    // cases.
                    StatReporter.reportAppClick(StatReporter.SyncType.SYNCINITRESULT, syncInitResultParam.promote.title, postion);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (syncInitparam instanceof SyncInitWapUrlParam) {
            try {
                SyncInitWapUrlParam wapUrlParam = (SyncInitWapUrlParam) syncInitparam;
                FileLog.logInfo("SyncinitFinishFragment", "jump to WeXin Wap");
                // The installed check runs in the background and does not delay the jump below.
                reportWeixinInstalled();
                SoftUseUploadController.reportCount(31340, false);
                // The jump target is the item's text field, not a separate URL field.
                JumpRouter.jumpToWxUrl(wapUrlParam.wapUrlItem.text, SyncinitFinishFragment.class.getCanonicalName());
                StatReporter.reportWechatClick(StatReporter.SyncType.SYNCINITRESULT, wapUrlParam.promote.title, postion);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (syncInitparam instanceof SyncInitPlainParam) {
            // Launches the package kept in subText through the application context; Throwable is
            // caught, so a missing launch intent or launch error only prints a stack trace.
            SoftUseUploadController.reportCount(33134, false);
            try {
                final PackageManager packageManager = AppContext.context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(((SyncInitPlainParam) syncInitparam).subText);
                AppContext.context.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks off the main thread whether one fixed package is installed, logs the result and adds
     * the count only when it is.
     */
    private void reportWeixinInstalled() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean wxInstalled = SoftwareUtils.isPackageInstalled(AppContext.context, "com.tencent.mm");
                FileLog.logInfo("SyncinitFinishFragment", "wxInstalled = " + wxInstalled);
                if (!wxInstalled) {
                    return;
                }
                SoftUseUploadController.reportCount(31417, false);
            }
        });
    }

    /**
     * Downloads the icon into memory and returns it as encoded text via TextCodec. It returns null
     * for an empty URL, a failed download or a null buffer. It blocks until the download ends, so
     * it is called only from the background executor.
     */
    private String fetchIconBase64(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            return null;
        }
        FileLog.logInfo("SyncinitFinishFragment", "iconUrl = " + iconUrl);
        HttpDownloader httpDownloader = new HttpDownloader(AppContext.context);
        httpDownloader.setInMemory(true);
        // A new counter starting at 0 is passed as the cancel status; no other code holds it, so
        // this download cannot be cancelled from outside.
        AtomicLong cancelStatus = new AtomicLong();
        boolean result = httpDownloader.download(iconUrl, false, cancelStatus);
        if (!result) {
            return null;
        }
        byte[] data1 = httpDownloader.getBuffer();
        if (data1 == null) {
            FileLog.logInfo("SyncinitFinishFragment", "data == null");
            return null;
        }
        String iconBase64 = TextCodec.encode(data1);
        FileLog.logInfo("SyncinitFinishFragment", "iconBase64 = " + iconBase64);
        return iconBase64;
    }

    /**
     * Counts visible download tasks that are WAITING, RUNNING or START on a background thread. For
     * example, statuses RUNNING, WAITING and one other give 2. The count is passed to
     * onDownloadCount on the UI thread, and nothing is posted once the activity is gone or
     * finishing.
     */
    private void countUnfinishedDownloads() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadItem> downloadItems = DownloadCenter.getInstance().getVisibleTasks();
                int count = 0;
                for (DownloadItem downloadItem : downloadItems) {
                    if (downloadItem.status == DownloadStatus.WAITING
                            || downloadItem.status == DownloadStatus.RUNNING
                            || downloadItem.status == DownloadStatus.START) {
                        count++;
                    }
                }
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                final int finalCount = count;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadCount(finalCount);
                    }
                });
            }
        });
    }

    private void onDownloadCount(int downloadCount) {
    }

    /**
     * The id check limits the action to the return button; the listener field comes from the base
     * fragment.
     */
    private final View.OnClickListener returnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.button_syncinit_return_to_belnonor) {
                listener.toNextStep();
            }
        }
    };
}
