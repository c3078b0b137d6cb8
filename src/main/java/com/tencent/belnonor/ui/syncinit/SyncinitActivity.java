package com.tencent.belnonor.ui.syncinit;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.def.SyncLogEntity;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.syncinit.datamanagement.SyncinitDataManagementFragment;
import com.tencent.belnonor.ui.syncinit.filebackupdownload.backup.SyncFileInitBackupFragment;
import com.tencent.belnonor.ui.syncinit.filebackupdownload.download.SyncinitFileCloudFragment;
import com.tencent.belnonor.ui.syncinit.finishwithautobackupguide.SyncinitFinishWithAutoBackupGuideFragment;
import com.tencent.belnonor.ui.syncinit.gamerecommend.SyncinitGameSingleCardFragment;
import com.tencent.belnonor.ui.syncinit.soft.SyncinitSelnoNoFragment;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.RcmdDataManager;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.SyncinitSoftCategoryRcmdFragment;
import com.tencent.belnonor.ui.syncinit.soft.rcmd.SyncinitSoftwareRcmdFragment;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import account.AccountApiProvider;
import app.AppContext;
import app.contactlist.ContactPageService;
import app.contactlist.ResponseCallback;
import app.contacts2.ContactCache;
import app.transfer.BackupItem;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SyncInitUtil;
import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;
import protocol.CloudResponse;
import protocol.ContactSummary;

/**
 * Host of the first-sync flow. It shows one page (a SyncinitBaseFragment) at a time and decides,
 * from the contact counts it was opened with and what each page reports, which page follows:
 * introduction (or the reflow introduction for a changed phone), the no-data page when there is
 * too little to sync, the choice of sync type when both sides hold contacts, the sync itself, the
 * software page the type resolver picks, the download page when apps were sent to download, the
 * auto backup offer, and the result page. Leaving the result page, or cancelling, opens the home
 * screen.
 *
 * <p>Extras (see SyncInitUtil): SYNCINIT_TYPE (3 no local contacts, 4 none in the cloud, 5 none on
 * either side, absent when both sides hold contacts), LOCAL_CONTACT_NUM, NET_CONTACT_NUM,
 * IS_SHOW_BACK_BTN, INTENT_EXTRA_IS_FROM_FIRSTGUIDE and SALES (SALES_FIRST_GUDE is not read).
 */
public class SyncinitActivity extends PimBaseFragmentActivity implements SyncinitStepListener {

    private static final String TAG = "SyncinitActivity";

    /**
     * Sync operation types the sync page runs, stored in SyncinitState.currentIndex.
     */
    private static final int SYNC_OP_MERGE = 201;
    private static final int SYNC_OP_BACKUP = 215;
    private static final int SYNC_OP_RESTORE = -213;

    /**
     * Cloud contacts loaded for the contact cards of the introduction pages. Shared by all
     * instances; replaced when a new load arrives.
     */
    private static volatile List<ContactSummary> contSummaries = new ArrayList<ContactSummary>();

    /**
     * Apps installed on this phone (user apps), for the app cards of the reflow introduction.
     */
    private static volatile List<LocalAppInfo> localApps = new ArrayList<LocalAppInfo>();

    /**
     * Opened from the sales (pre-installed) guide.
     */
    public boolean isFromSales = false;

    /**
     * Opened from the first-run guide.
     */
    public boolean mIsFromFirstGuide = false;

    private boolean showBackBtn = true;
    private int syncinitType = 0;
    private int localNum = 0;
    private int netNum = 0;
    private boolean reflow = false;

    /**
     * Seconds since the epoch; 0 while this account has no sync record.
     */
    private long earliestSyncDate = 0;
    private long recentSyncDate = 0;
    private volatile int notBackupNum = 0;

    private RcmdDataManager catRcmdController;
    private SyncinitTypeResolver typeResolver;

    private List<String> downloadIcons = new ArrayList<String>();
    private List<String> downloadAppPkgNames = new ArrayList<String>();

    private int containerId;
    private SyncinitBaseFragment.PageType currentPage = null;
    private final ArrayList<SyncinitBaseFragment.PageType> backStack = new ArrayList<SyncinitBaseFragment.PageType>();

    /**
     * Set by goToStep; run by the page shown next.
     */
    private SyncinitActionListener pendingAction = null;
    private boolean flowFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);

        readIntent(getIntent());
        SyncinitState.reset();
        reflow = SyncInitUtil.shouldRunReflow();
        FileLog.logInfo(TAG, "onCreate type=" + syncinitType + " local=" + localNum + " net=" + netNum + " reflow=" + reflow);

        catRcmdController = new RcmdDataManager();
        catRcmdController.loadRcmdData(reflow);
        typeResolver = new SyncinitTypeResolver();
        typeResolver.setCategoryRecommender(catRcmdController);
        typeResolver.loadSoftNum();
        // First page of the cloud contacts, 20 entries, for the contact cards and the names shown
        // while restoring. A null response keeps the previous list.
        ContactPageService.getInstance().fetchContactsPage(0, 20, new ResponseCallback() {
            @Override
            public void onResponse2(CloudResponse cloudResponse) {
                if (cloudResponse != null && cloudResponse.contList != null) {
                    contSummaries = new ArrayList<ContactSummary>(cloudResponse.contList);
                }
            }
        });
        loadLocalData();

        showPage(firstPage(), false);
    }

    private void readIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        syncinitType = extras.getInt("SYNCINIT_TYPE", 0);
        localNum = extras.getInt("LOCAL_CONTACT_NUM", 0);
        netNum = extras.getInt("NET_CONTACT_NUM", 0);
        showBackBtn = extras.getBoolean("IS_SHOW_BACK_BTN", true);
        mIsFromFirstGuide = extras.getBoolean("INTENT_EXTRA_IS_FROM_FIRSTGUIDE", false);
        isFromSales = extras.getBoolean("SALES", false);
    }

    /**
     * Reads, off the main thread, what the introduction pages show: the sync dates of this
     * account, the installed apps and how many of them the cloud does not hold.
     */
    private void loadLocalData() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadSyncDates();
                List<LocalAppInfo> apps = new LocalAppScanner(AppContext.context)
                        .loadLocalApps(false, false, false, true, false, null);
                final int installed = apps == null ? 0 : apps.size();
                if (apps != null) {
                    localApps = apps;
                }
                ContactCache.getInstance().getCloudSoftwareNum(new ContactCache.CloudSoftwareNumCallback() {
                    @Override
                    public void onNumGot(int num) {
                        notBackupNum = Math.max(0, installed - num);
                    }

                    @Override
                    public void onFail6() {
                        notBackupNum = 0;
                    }
                });
            }
        });
    }

    private void loadSyncDates() {
        try {
            List<SyncLogEntity> logs = SyncLogMgrFactory.getSyncLogMgr()
                    .getNewestSyncLogEntity(AccountApiProvider.getAccount().getAccount());
            if (logs == null) {
                return;
            }
            long earliest = 0;
            long recent = 0;
            for (SyncLogEntity log : logs) {
                if (log == null || log.getStart() <= 0) {
                    continue;
                }
                long start = log.getStart() / 1000;
                long end = (log.getEnd() > 0 ? log.getEnd() : log.getStart()) / 1000;
                if (earliest == 0 || start < earliest) {
                    earliest = start;
                }
                if (end > recent) {
                    recent = end;
                }
            }
            earliestSyncDate = earliest;
            recentSyncDate = recent;
        } catch (Exception e) {
            FileLog.logError(TAG, "loadSyncDates " + e);
        }
    }

    private SyncinitBaseFragment.PageType firstPage() {
        if (reflow) {
            return SyncinitBaseFragment.PageType.TYPE_REFLOW_INTRODUCE;
        }
        if (syncinitType == 5) {
            return SyncinitBaseFragment.PageType.TYPE_NO_DATA;
        }
        return SyncinitBaseFragment.PageType.TYPE_INTRODUCE;
    }

    /**
     * Shows the page of the given type. The page before it is kept for goBack when addToBack is
     * set.
     */
    private void showPage(SyncinitBaseFragment.PageType type, boolean addToBack) {
        if (isFinishing()) {
            return;
        }
        SyncinitBaseFragment page = createPage(type);
        if (page == null) {
            FileLog.logError(TAG, "no page for " + type);
            finishFlow();
            return;
        }
        if (addToBack && currentPage != null) {
            backStack.add(currentPage);
        }
        FileLog.logInfo(TAG, "showPage " + currentPage + " -> " + type);
        currentPage = type;
        page.setPageType(type);
        page.registerListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, page)
                .commitAllowingStateLoss();
        runPendingAction();
    }

    private SyncinitBaseFragment createPage(SyncinitBaseFragment.PageType type) {
        switch (type) {
            case TYPE_INTRODUCE: {
                SyncinitIntroduceFragment page = new SyncinitIntroduceFragment();
                page.setContactNums(localNum, netNum);
                return page;
            }
            case TYPE_REFLOW_INTRODUCE: {
                SyncInitReflowIntroduceFragment page = new SyncInitReflowIntroduceFragment();
                page.setNums(localNum, netNum);
                return page;
            }
            case TYPE_SYNCTYPE_SELECT: {
                SyncinitTypeSelectFragment page = new SyncinitTypeSelectFragment();
                page.setCounts(localNum, netNum);
                return page;
            }
            case TYPE_SYNC_TYPE_SELECT_FOR_MIUI: {
                SyncinitMiuiTypeSelectFragment page = new SyncinitMiuiTypeSelectFragment();
                page.setContactNums(localNum, netNum);
                return page;
            }
            case TYPE_SYNC:
                return createSyncPage();
            case TYPE_NO_DATA:
                return new SyncInitNoCloudContactFragment();
            case TYPE_SOFTWARE:
                return new SyncinitSoftwareFragment();
            case TYPE_SOFT_RCMD:
                return new SyncinitSoftwareRcmdFragment();
            case TYPE_ONLINE_SOFT_RCMD:
                return new SyncinitSoftRecommendFragment();
            case TYPE_ONLINE_SOFT_RCMD_WITH_CATEGORY:
                return new SyncinitSoftCategoryRcmdFragment();
            case TYPE_SOFT_DOWNLOAD_WIFI:
            case TYPE_SOFT_DOWNLOAD_MOBILE:
                return new SyncinitSelnoNoFragment();
            case TYPE_WAIT_FOR_WIFI:
                return new ObterelDownloadDetailFragment();
            case TYPE_GAME:
                return new com.tencent.belnonor.ui.syncinit.gamerecommend.SyncinitGameFragment();
            case TYPE_GAME_SINGLE_CARD:
                return new SyncinitGameSingleCardFragment();
            case TYPE_NOVICE_GIFT_PAGE:
                return new SoftInitNoviceGiftFragment();
            case TYPE_TRANSFER_PAGE:
                return new RecommendTransferMoreDataFragment();
            case TYPE_FILE_ONLY_DOWNLOAD_FROM_MAIN:
            case TYPE_FILE_DOWNLOAD_BACKUP:
            case TYPE_FILE_ONLY_DOWNLOAD_FROM_BACKUP:
                return new SyncinitFileCloudFragment();
            case TYPE_FILE_ONLY_BACKUP_FROM_MAIN:
            case TYPE_FILE_BACKUP_DOWNLOAD:
            case TYPE_FILE_ONLY_BACKUP_FROM_CLOUD: {
                SyncFileInitBackupFragment page = new SyncFileInitBackupFragment();
                page.setFromCloudScene(type == SyncinitBaseFragment.PageType.TYPE_FILE_ONLY_BACKUP_FROM_CLOUD);
                return page;
            }
            case TYPE_FINISH_WITH_AUTO_BACKUP_GUIDE:
                return new SyncinitFinishWithAutoBackupGuideFragment();
            case TYPE_DATA_MANAGEMENT:
                return new SyncinitDataManagementFragment();
            case TYPE_FINISH: {
                SyncinitFinishFragment page = new SyncinitFinishFragment();
                page.setData(this, false, null);
                return page;
            }
            default:
                return null;
        }
    }

    /**
     * The sync page runs the operation stored in SyncinitState.currentIndex; it starts once the
     * page's views exist.
     */
    private SyncinitBaseFragment createSyncPage() {
        final SyncinitSyncFragment page = new SyncinitSyncFragment();
        final int opType = SyncinitState.getInstance().currentIndex;
        page.setContext(this);
        page.setModeAndLoadNames(mIsFromFirstGuide ? 1 : 0, 21);
        page.setContactNames(namesOf(contSummaries));
        findViewById(containerId).post(new Runnable() {
            @Override
            public void run() {
                // This post comes before the transaction that adds the page: that runs first.
                getSupportFragmentManager().executePendingTransactions();
                if (!isFinishing() && page.isAdded()) {
                    page.startSyncWithType(opType);
                }
            }
        });
        return page;
    }

    private static List<String> namesOf(List<ContactSummary> summaries) {
        List<String> names = new ArrayList<String>();
        if (summaries == null) {
            return names;
        }
        for (ContactSummary summary : summaries) {
            if (summary != null && summary.name != null && summary.name.length() > 0) {
                names.add(summary.name);
            }
        }
        return names;
    }

    private void runPendingAction() {
        SyncinitActionListener action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.onPrimaryAction();
        }
    }

    /**
     * After the introduction or the no-data page: choose the sync type when both sides hold
     * contacts, restore when only the cloud does, back up otherwise.
     */
    private void showSyncForCounts() {
        if (localNum > 0 && netNum > 0) {
            showPage(MiuiJumpUtil.isMiuiVersion()
                    ? SyncinitBaseFragment.PageType.TYPE_SYNC_TYPE_SELECT_FOR_MIUI
                    : SyncinitBaseFragment.PageType.TYPE_SYNCTYPE_SELECT, true);
            return;
        }
        SyncinitState.getInstance().currentIndex = netNum > 0 ? SYNC_OP_RESTORE : SYNC_OP_BACKUP;
        showPage(SyncinitBaseFragment.PageType.TYPE_SYNC, false);
    }

    /**
     * After the sync: the software page the resolver picks from the cloud software count.
     */
    private void showSoftwarePage() {
        typeResolver.resolveType(new SyncinitTypeResolver.TypeResultCallback() {
            @Override
            public void onTypeResolved(final SyncinitBaseFragment.PageType type) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPage(type, false);
                    }
                });
            }
        }, reflow);
    }

    /**
     * After the software page, with the controller action: 1 download now, 0 wait for wifi,
     * 2 download on mobile data; anything else goes on to the end of the flow.
     */
    private void showDownloadPage(int action) {
        switch (action) {
            case 1:
                showPage(SyncinitBaseFragment.PageType.TYPE_SOFT_DOWNLOAD_WIFI, false);
                break;
            case 0:
                showPage(SyncinitBaseFragment.PageType.TYPE_WAIT_FOR_WIFI, false);
                break;
            case 2:
                showPage(SyncinitBaseFragment.PageType.TYPE_SOFT_DOWNLOAD_MOBILE, false);
                break;
            default:
                showFinishPage();
                break;
        }
    }

    /**
     * The software pages record the network choice in SyncinitState.failedItems: 1 download now,
     * 2 wait for wifi, 3 download on mobile data.
     */
    private int downloadActionOfState() {
        switch (SyncinitState.getInstance().failedItems) {
            case 1:
                return 1;
            case 2:
                return 0;
            case 3:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * The auto backup offer comes first while contact auto backup is off.
     */
    private void showFinishPage() {
        if (!AutoBackupManager.isContactBackupEnabled()) {
            showPage(SyncinitBaseFragment.PageType.TYPE_FINISH_WITH_AUTO_BACKUP_GUIDE, false);
        } else {
            showResultPage();
        }
    }

    /**
     * The reflow flow ends on the finish page (it offers the transfer card); the normal flow on
     * the data management page.
     */
    private void showResultPage() {
        showPage(reflow ? SyncinitBaseFragment.PageType.TYPE_FINISH
                : SyncinitBaseFragment.PageType.TYPE_DATA_MANAGEMENT, false);
    }

    /**
     * Leaves the flow for the home screen.
     */
    private void finishFlow() {
        if (flowFinished) {
            return;
        }
        flowFinished = true;
        if (reflow) {
            SyncInitUtil.markReflowSyncInitDone();
            SyncInitUtil.markMachineReflowSyncInitDone();
        }
        Intent intent = new Intent(this, MiuiJumpUtil.getHomeActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void toNextStep() {
        if (currentPage == null) {
            finishFlow();
            return;
        }
        switch (currentPage) {
            case TYPE_INTRODUCE:
            case TYPE_REFLOW_INTRODUCE:
            case TYPE_NO_DATA:
                showSyncForCounts();
                break;
            case TYPE_SYNCTYPE_SELECT:
            case TYPE_SYNC_TYPE_SELECT_FOR_MIUI:
                showPage(SyncinitBaseFragment.PageType.TYPE_SYNC, false);
                break;
            case TYPE_SYNC:
                showSoftwarePage();
                break;
            case TYPE_SOFTWARE:
            case TYPE_SOFT_RCMD:
            case TYPE_ONLINE_SOFT_RCMD:
            case TYPE_ONLINE_SOFT_RCMD_WITH_CATEGORY:
                showDownloadPage(downloadActionOfState());
                break;
            case TYPE_FINISH_WITH_AUTO_BACKUP_GUIDE:
                showResultPage();
                break;
            case TYPE_FINISH:
            case TYPE_DATA_MANAGEMENT:
                finishFlow();
                break;
            default:
                showFinishPage();
                break;
        }
    }

    @Override
    public void toFewContactsStep() {
        showPage(SyncinitBaseFragment.PageType.TYPE_NO_DATA, true);
    }

    @Override
    public void onSyncFinished(int count) {
        FileLog.logInfo(TAG, "onSyncFinished " + count);
        SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", count);
        SyncInitUtil.setNeedRunInitSync(false);
        if (MiuiJumpUtil.isMiuiVersion()) {
            MiuiJumpUtil.writeHasRunSyncinit(AccountApiProvider.getAccount().getAccount());
        }
        showSoftwarePage();
    }

    /**
     * A failed sync goes on to the end of the flow, whose pages show the failed state
     * (SyncinitState.status).
     */
    @Override
    public void onSyncAborted() {
        FileLog.logInfo(TAG, "onSyncAborted");
        showFinishPage();
    }

    @Override
    public void onComplete(int count) {
        FileLog.logInfo(TAG, "onComplete " + count + " on " + currentPage);
        showFinishPage();
    }

    @Override
    public void goToNextStepWithAction(int action) {
        showDownloadPage(action);
    }

    @Override
    public void cancelStep() {
        finishFlow();
    }

    @Override
    public void goBack() {
        if (backStack.isEmpty()) {
            finishFlow();
            return;
        }
        SyncinitBaseFragment.PageType previous = backStack.remove(backStack.size() - 1);
        showPage(previous, false);
    }

    @Override
    public void goToStep(int index, SyncinitActionListener action) {
        FileLog.logInfo(TAG, "goToStep " + index + " on " + currentPage);
        pendingAction = action;
        showFinishPage();
    }

    @Override
    public void showCloudPage(boolean fromBackup) {
        showPage(SyncinitBaseFragment.PageType.TYPE_FILE_ONLY_DOWNLOAD_FROM_BACKUP, true);
    }

    @Override
    public void switchToBackup(boolean fromCloud) {
        showPage(SyncinitBaseFragment.PageType.TYPE_FILE_ONLY_BACKUP_FROM_CLOUD, true);
    }

    @Override
    public void onBackPressed() {
        // The back key follows the pages the user came through; with none left it leaves the flow
        // only where the back button may be shown.
        if (!backStack.isEmpty()) {
            goBack();
            return;
        }
        if (showBackBtn) {
            finishFlow();
        }
    }

    public boolean isReflow() {
        return reflow;
    }

    public void updateLocalNum(int num) {
        localNum = num;
    }

    public void updateNetNum(int num) {
        netNum = num;
    }

    public int getNetNum() {
        return netNum;
    }

    public long getEarliestSyncDate() {
        return earliestSyncDate;
    }

    public long getRecentSyncDate() {
        return recentSyncDate;
    }

    /**
     * Contacts on this phone that the cloud does not hold yet.
     */
    public int getLocalAddNum() {
        return Math.max(0, localNum - netNum);
    }

    /**
     * Installed apps that the cloud software backup does not hold.
     */
    public int getNotBackupNum() {
        return notBackupNum;
    }

    public RcmdDataManager getCatRcmdController() {
        return catRcmdController;
    }

    /**
     * Contacts the contact check found problems with.
     */
    public int getProblemItemNum() {
        List<BackupItem> problems = ContactCache.getInstance().getExceptionContacts2();
        return problems == null ? 0 : problems.size();
    }

    public void setDownloadIcons(List<String> icons) {
        downloadIcons = icons == null ? new ArrayList<String>() : new ArrayList<String>(icons);
    }

    public void setDownloadAppPkgName(List<String> packageNames) {
        downloadAppPkgNames = packageNames == null ? new ArrayList<String>() : new ArrayList<String>(packageNames);
    }

    public static List<ContactSummary> getContSummaries() {
        return new ArrayList<ContactSummary>(contSummaries);
    }

    public static List<LocalAppInfo> getLocalApps() {
        return new ArrayList<LocalAppInfo>(localApps);
    }

    /**
     * Up to count names of contacts on this phone, in random order, for the sync animation.
     * Empty without the contacts permission.
     */
    public static List<String> getRandomNames(int count) {
        List<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            ContentResolver resolver = AppContext.context.getContentResolver();
            cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (name != null && name.length() > 0) {
                        names.add(name);
                    }
                }
            }
        } catch (Exception e) {
            FileLog.logError(TAG, "getRandomNames " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.shuffle(names);
        if (names.size() > count) {
            return new ArrayList<String>(names.subList(0, Math.max(0, count)));
        }
        return names;
    }
}
