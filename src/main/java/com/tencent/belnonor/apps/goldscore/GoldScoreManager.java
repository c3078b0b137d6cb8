/*
 * Builds the gold-coin mission list for the app screen. It restores or exchanges a gold account,
 * fetches missions, fetches a batch of apps, and pairs open missions with apps to download,
 * reporting to callers through DataCallback. A load runs as a chain of async callbacks:
 * dispatchData, then exchangeAccount when needed, then fetchMissions, then fetchSoftData, then
 * buildResultList or handleSoftFail2. The state field (NORMAL, LOADING, FINISH) decides whether a
 * request starts a load, waits in pendingCallbacks, or is answered from the cached resultTasks.
 * Mission-to-app bindings live in GoldScoreItemStore, and expected md5 values per app id live in
 * softRecords and GoldFileMd5Store, which the verify methods compare against files on disk.
 */
package com.tencent.belnonor.apps.goldscore;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.goldscore.GoldFileMd5Store.FileMd5Entry;
import com.tencent.belnonor.apps.goldscore.GoldScoreItem.ItemStatus;
import com.tencent.belnonor.apps.goldscore.GoldScoreItemStore.BoundItem;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import app.AppContext;
import app.category.BatchLoader;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.download.helper.DownloadTaskHelper;
import app.util.Md5Utils;
import app.gold.data.GoldDetail;
import app.gold.data.GoldItem;
import app.gold.listener.GoldDetailCallback;
import belvinix.GoldManager;
import app.install3.PackageChecker;
import app.prilelia.ConfigFileBatch;
import app.prilelia.ConfigFileResponse;
import app.prilelia.SyncParams;
import app.obterel.convert.SoftItemConverter;
import app.obterel.item.GoldAppItem;
import app.util.TextCodec;
import account.AccountApiProvider;
import account.AccountInfo2;
import app.report2.SoftUseUploadController;
import garvonor.GarvoNor;
import garvonor.GoldExchange;
import garvonor.GoldExchange.ExchangeCallback;
import model.counter.FeatureCounts;
import prefs.SharedPrefsSettings;

public class GoldScoreManager {
    private static final String TAG = "d";

    /**
     * Gold account used for mission requests; null until the constructor restores it from
     * preferences or exchangeAccount succeeds, and dispatchData re-exchanges when it is null or
     * its nickname no longer matches the current login key.
     */
    private GarvoNor account;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile GoldScoreManager instance = null;

    /**
     * Guards softItems; every read, pick and removal of the candidate app list takes this lock.
     */
    private Object softLock = new Object();
    /**
     * Candidate apps from the last batch fetch that are not yet attached to a mission;
     * addSoftToResult removes each app it attaches, so two missions never get the same entry.
     */
    private List<SoftItem> softItems = new ArrayList<SoftItem>();

    /**
     * Coin total shown to callers; set from server results in fetchMissions and updateCoins, and
     * raised locally by finishTask on success.
     */
    private AtomicInteger totalScore = new AtomicInteger(0);

    /**
     * Guards missions, which the mission callback rebuilds while buildResultList or
     * handleSoftFail2 may iterate it.
     */
    private Object missionLock = new Object();
    /**
     * Missions from the last fetch whose taskType lies in 10010..10019, stored as FeatureCounts
     * with value = taskType, totalCount = finishedCount, failedCount = maxCount and reportedCount
     * = score.
     */
    private List<FeatureCounts> missions = new ArrayList<FeatureCounts>();

    /**
     * Items handed to every DataCallback; it is filled by the build steps and reused as-is in the
     * FINISH state, and no lock guards it.
     */
    private List<GoldScoreItem> resultTasks = new ArrayList<GoldScoreItem>();

    /**
     * Expected md5 of one downloadable app, keyed in softRecords by softId, which holds the
     * SoftItem uniqueKey.
     */
    public static class GoldSoftRecord {
        public String packageName;
        public String signature;
        public String softId;
    }

    /**
     * Load progress: NORMAL means nothing is cached and the next request starts a load, LOADING
     * means a load is in flight, and FINISH means resultTasks can be served directly.
     */
    enum LoadState {
        NORMAL, LOADING, FINISH
    }

    /**
     * Package-private and not volatile; it is written from the async callbacks as well as from the
     * caller's thread.
     */
    LoadState state = LoadState.NORMAL;

    private Object callbackLock = new Object();
    /**
     * Callbacks waiting for the running load; each is added at most once, and the list is emptied
     * after every notification round.
     */
    private List<DataCallback> pendingCallbacks = new ArrayList<DataCallback>();

    /**
     * softId to md5 record, loaded from GoldFileMd5Store in the constructor and extended by
     * fetchSoftData; reset leaves it intact.
     */
    private HashMap<String, GoldSoftRecord> softRecords = new HashMap<String, GoldSoftRecord>();

    /**
     * Holds the mid values whose installed APK failed the md5 check in verifyInstalledApk, and
     * drops them again once a check passes.
     */
    private Set<String> failedPackages = new HashSet<String>();

    /**
     * Loads the saved md5 records, then tries to rebuild the gold account from preferences; on any
     * early return or exception the account stays null and the first load runs exchangeAccount.
     */
    private GoldScoreManager() {
        this.state = LoadState.NORMAL;

        // Each stored entry maps back to a record: fileKey becomes the package name, fileName
        // becomes the softId key, and fileMd5 becomes the expected signature.
        List<FileMd5Entry> r = GoldFileMd5Store.getFileMd5List();
        for (FileMd5Entry dd : r) {
            GoldSoftRecord re = new GoldSoftRecord();
            re.packageName = dd.fileKey;
            re.softId = dd.fileName;
            re.signature = dd.fileMd5;

            this.softRecords.put(re.softId, re);
        }

        try {
            String tempAccount = SharedPrefsSettings.getInstance().getString("k_he_l_e_ac_i_na", "");
            String tempLoginKey = SharedPrefsSettings.getInstance().getString("k_he_l_e_l_ke_na", "");
            // Both encoded values are written together by exchangeAccount on success; without
            // either one there is nothing to restore.
            if (TextUtils.isEmpty(tempAccount) || TextUtils.isEmpty(tempLoginKey)) {
                FileLog.logInfo(TAG, "init fail");
                return;
            }

            String oAccount = SharedPrefsSettings.getInstance().getString("GOLD_OBTEREL_CORRESPON_ACCOUNT", "");
            String oLoginKey = SharedPrefsSettings.getInstance().getString("GOLD_OBTEREL_CORRESPON_LOGINKEY", "");
            String originalAccount = "";
            String originalLoginKey = null;
            // The originals are decoded only when a stored account string exists; otherwise
            // originalAccount stays empty and originalLoginKey stays null, which the check below
            // treats as nothing to compare.
            if (oAccount.length() > 0)
                originalAccount = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(oAccount));
            if (oAccount.length() > 0)
                originalLoginKey = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(oLoginKey));

            String account = AccountInfo2.getInstance().getAccount();
            String loginKey = AccountInfo2.getInstance().getLoginKey();
            // The cached gold account is reused only while the same app account and login key are
            // active. A different login, or one with either value empty, aborts here so a fresh
            // exchange happens later.
            if (TextUtils.isEmpty(account)
                    || (!TextUtils.isEmpty(originalAccount) && !account.equalsIgnoreCase(originalAccount))
                    || TextUtils.isEmpty(loginKey)
                    || (!TextUtils.isEmpty(originalLoginKey) && !loginKey.equalsIgnoreCase(originalLoginKey))) {
                FileLog.logInfo(TAG, "init fail");
                return;
            }

            this.account = new GarvoNor();

            // Long.valueOf throws on a non-numeric decrypted value; the catch below swallows it,
            // leaving account set but with its uin unset.
            this.account.uin = Long.valueOf(EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(tempAccount)));
            this.account.openId = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(tempLoginKey));

            // accessToken and nickname carry the app account and login key, not gold data;
            // dispatchData compares nickname with the current login key to decide whether to
            // re-exchange.
            this.account.accessToken = account;
            this.account.nickname = loginKey;

            // Re-saves the account pair this gold account belongs to, so the next start compares
            // against the current login.
            SharedPrefsSettings.getInstance().putString("GOLD_OBTEREL_CORRESPON_ACCOUNT", TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(String.valueOf(account))));
            SharedPrefsSettings.getInstance().putString("GOLD_OBTEREL_CORRESPON_LOGINKEY", TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(String.valueOf(loginKey))));
            FileLog.logInfo(TAG, "init Success");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the singleton; the constructor reads preferences and the md5 store on the
     * first calling thread.
     */
    public static GoldScoreManager getInstance() {
        if (instance == null) {
            synchronized (GoldScoreManager.class) {
                if (instance == null) {
                    instance = new GoldScoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the account, results, candidate apps, missions and coin total so the next loadData
     * starts from NORMAL with a fresh exchange; softRecords, failedPackages and any
     * pendingCallbacks are kept.
     */
    public void reset() {
        this.state = LoadState.NORMAL;

        this.account = null;

        this.resultTasks.clear();

        synchronized (softLock) {
            this.softItems.clear();
        }

        this.totalScore.set(0);

        synchronized (missionLock) {
            this.missions.clear();
        }
    }

    /**
     * Reports a finished mission through GoldManager and relays the outcome to listener, which
     * must not be null because it is called unconditionally.
     */
    public void finishTask(int id, final int score, String name, final GoldManager.AccomplishCallback listener) {
        FileLog.logInfo(TAG, "finishTask");
        GoldManager.getInstance().accomplishGold(id, name, new GoldManager.AccomplishCallback() {

            @Override
            public void onAccomplishResult(int reason, boolean ret) {
                if (ret) {
                    SoftUseUploadController.reportCount(35750, false);
                    // Adds the mission score locally so getTotalScore reflects the reward before
                    // the next updateCoins or mission fetch refreshes the total.
                    totalScore.addAndGet(score);
                } else {
                    SoftUseUploadController.reportCount(35751, false);
                }
                listener.onAccomplishResult(reason, ret);
            }

        });
    }

    public int getTotalScore() {
        return this.totalScore.get();
    }

    public void setTotalScore(int n) {
        this.totalScore.set(n);
    }

    public GarvoNor getAccount() {
        return this.account;
    }

    public void setAccount(GarvoNor acc) {
        this.account = acc;
    }

    /**
     * Receives load results: onDataLoaded carries success, the shared resultTasks list and the
     * coin total; onCoinsUpdated carries only a new total from updateCoins.
     */
    public static interface DataCallback {
        void onDataLoaded(boolean ret, List<GoldScoreItem> res, int totalCoins);

        void onCoinsUpdated(int score);
    }

    /**
     * Delegates with select set to 1.
     */
    public void loadData(DataCallback callback) {
        loadData(1, callback);
    }

    /**
     * Passes straight to dispatchData; select is only accepted.
     */
    public void loadData(int select, DataCallback callback) {
        FileLog.logInfo(TAG, "getData:" + this.state);
        dispatchData(callback);
    }

    /**
     * Acts on the load state. NORMAL queues the callback and starts a load, LOADING only queues
     * it, and FINISH refreshes the cached items' download state and answers this callback at once,
     * outside pendingCallbacks.
     */
    private void dispatchData(DataCallback callback) {
        switch (this.state) {
            case NORMAL:
                synchronized (callbackLock) {
                    if (callback != null && !pendingCallbacks.contains(callback)) {
                        pendingCallbacks.add(callback);
                    }
                }
                // Set before any async call so requests arriving during the load go to the LOADING
                // branch instead of starting a second load.
                this.state = LoadState.LOADING;
                this.resultTasks.clear();

                // Re-exchanges when no account exists or when its saved login key differs from the
                // current one, e.g. after the user switched accounts.
                if (this.account == null
                        || this.account.nickname == null
                        || !this.account.nickname.equalsIgnoreCase(AccountInfo2.getInstance().getLoginKey())) {
                    FileLog.logInfo(TAG, "need exchangeAccount");
                    exchangeAccount(new ExchangeCallback() {

                        @Override
                        public void onExchange(int ret, GarvoNor account) {
                            if (ret == 0) {
                                FileLog.logInfo(TAG, "exchangeAccount success");
                                SoftUseUploadController.reportCount(35754, false);
                                fetchMissions();
                            } else {
                                FileLog.logInfo(TAG, "exchangeAccount fail");
                                // The device id is attached to the failure report only after the
                                // privacy dialog was accepted; otherwise an empty string is sent.
                                String pattenList = PrivacyDialogActivity.hasAllowed() == true ? StringUtil.nullToEmpty(PlatformInfo.getImei()) : "";
                                SoftUseUploadController.reportStringParams(35755, false, String.valueOf(ret), pattenList);
                                // On a failed exchange every waiting callback gets false with the
                                // cleared resultTasks, and state returns to NORMAL so the next
                                // request retries.
                                synchronized (callbackLock) {
                                    for (DataCallback tmp : pendingCallbacks) {
                                        if (tmp != null) {
                                            tmp.onDataLoaded(false, resultTasks, totalScore.get());
                                        }
                                    }
                                    pendingCallbacks.clear();
                                }
                                state = LoadState.NORMAL;
                            }
                        }

                    });
                } else {
                    fetchMissions();
                }
                break;
            case LOADING:
                synchronized (callbackLock) {
                    if (callback != null && !pendingCallbacks.contains(callback)) {
                        pendingCallbacks.add(callback);
                    }
                }
                break;
            case FINISH:
                // softItem.name holds the package name here. An installed package whose APK passes
                // the md5 check is marked INSTALL_SUCCESS; otherwise the item shows the download
                // center's live status.
                for (GoldScoreItem gitem : this.resultTasks) {
                    if (isInstalled(gitem.softItem.name)) {
                        // Goes through getInstance() rather than this, which is the same object. A
                        // failed check also adds the uniqueKey to failedPackages.
                        if (getInstance().verifyInstalledApk(gitem.softItem.name, gitem.softItem.uniqueKey, gitem.softItem.channel)) {
                            gitem.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                        } else {
                            gitem.softItem.downloadMode = DownloadStatus.NORMAL;
                            // SoftItem fields are reused to carry download state: channel gets the
                            // save path, rank the progress, downloadCount the attempts and
                            // publishTime the size in bytes.
                            DownloadInfo dinfo = DownloadCenter.getInstance().getTaskStatus(gitem.softItem.uniqueKey);
                            gitem.softItem.channel = dinfo.savePath;
                            gitem.softItem.downloadMode = dinfo.status;
                            gitem.softItem.rank = dinfo.progress;
                            // A paused task whose progress field equals 3 is shown as WIFI_WAITING
                            // instead of PAUSE.
                            if (dinfo.status == DownloadStatus.PAUSE && dinfo.progress == 3) {
                                gitem.softItem.downloadMode = DownloadStatus.WIFI_WAITING;
                            }
                            // The url and md5 are copied only when the item has no language value
                            // yet, so values already present are kept.
                            if (TextUtils.isEmpty(gitem.softItem.language) && !TextUtils.isEmpty(dinfo.url)) {
                                gitem.softItem.language = dinfo.url;
                                gitem.softItem.screenshotUrl = dinfo.md5;
                            }
                            gitem.softItem.downloadCount = dinfo.attempts;
                            gitem.softItem.publishTime = dinfo.sizeBytes;
                        }
                    } else {
                        // For a package not installed, the item takes the download center's
                        // status; the same field mapping as above applies.
                        DownloadInfo dinfo = DownloadCenter.getInstance().getTaskStatus(gitem.softItem.uniqueKey);
                        gitem.softItem.channel = dinfo.savePath;
                        gitem.softItem.downloadMode = dinfo.status;
                        gitem.softItem.rank = dinfo.progress;
                        if (dinfo.status == DownloadStatus.PAUSE && dinfo.progress == 3) {
                            gitem.softItem.downloadMode = DownloadStatus.WIFI_WAITING;
                        }
                        if (TextUtils.isEmpty(gitem.softItem.language) && !TextUtils.isEmpty(dinfo.url)) {
                            gitem.softItem.language = dinfo.url;
                            gitem.softItem.screenshotUrl = dinfo.md5;
                        }
                        gitem.softItem.downloadCount = dinfo.attempts;
                        gitem.softItem.publishTime = dinfo.sizeBytes;
                    }
                }
                if (callback != null) {
                    callback.onDataLoaded(true, this.resultTasks, totalScore.get());
                }
                break;
            default:
                break;
        }

        FileLog.logInfo(TAG, "getDataForObterel :" + this.resultTasks.size());
    }

    /**
     * Drops the stored binding of any mission whose bound package is installed but fails the md5
     * check, so buildResultList can give that mission a new app; bindings for packages not
     * installed are kept.
     */
    private void refreshMissionItems() {
        List<BoundItem> saveInfos = GoldScoreItemStore.getAllBindings();
        for (BoundItem bi : saveInfos) {
            if (isInstalled(bi.packageName)) {
                // The binding's signature is passed as the mid key into softRecords, with an empty
                // path.
                if (!getInstance().verifyInstalledApk(bi.packageName, bi.signature, "")) {
                    GoldScoreItemStore.removeBinding(bi.scoreId);
                }
            }
        }
    }

    /**
     * Fetches the mission list after pruning stale bindings. The callback either continues to
     * fetchSoftData when some mission is still open, or finishes the load itself.
     */
    private void fetchMissions() {
        FileLog.logInfo(TAG, "handleGetMission");

        refreshMissionItems();

        GoldMissionFetcher fetcher = new GoldMissionFetcher(new GoldDetailCallback() {

            @Override
            public void onGoldDetail(int ret, GoldDetail result) {
                FileLog.logInfo(TAG, "getMission ret:" + ret);
                if (ret == 0) {
                    SoftUseUploadController.reportCount(35756, false);
                } else {
                    SoftUseUploadController.reportCount(35760, false);
                }
                if (result != null) {
                    // Missions are rebuilt from scratch on every successful response; taskTypes
                    // outside 10010..10019 are skipped, e.g. 10009 and 10020 are dropped while
                    // 10015 is kept.
                    FileLog.logInfo(TAG, "get mission success goldDetail not null goldDetail.goldItems.size()=" + result.goldItems.size());
                    synchronized (missionLock) {
                        missions.clear();
                    }
                    boolean hasNotFinish = false;
                    for (GoldItem gi : result.goldItems) {
                        FileLog.logInfo(TAG, "id:" + gi.taskType + " leftTimes:" +
                                gi.finishedCount + " maxTimes:" + gi.maxCount +
                                " period:" + gi.status + " score:" + gi.score);
                        if (gi.taskType < 10010 || gi.taskType > 10019) {
                            continue;
                        }
                        FeatureCounts detail = new FeatureCounts();

                        detail.value = gi.taskType;
                        detail.totalCount = gi.finishedCount;
                        detail.failedCount = gi.maxCount;
                        detail.reportedCount = gi.score;

                        // A totalCount above zero marks at least one mission as still open, which
                        // is what makes the app list worth fetching.
                        if (detail.totalCount > 0) {
                            hasNotFinish = true;
                        }
                        synchronized (missionLock) {
                            missions.add(detail);
                        }
                    }
                    totalScore.set(result.totalScore);
                    FileLog.logInfo(TAG, "totalScore:" + result.totalScore);
                    // Returns without touching state or callbacks; the load stays LOADING until
                    // buildResultList or handleSoftFail2 notifies pendingCallbacks.
                    if (hasNotFinish) {
                        fetchSoftData();
                        return;
                    } else {
                        FileLog.logInfo(TAG, "hasNotFinish = false mMissions.size()=" + missions.size());
                        // With every mission closed, only missions with a stored binding produce
                        // an item, shown as FINISH with the bound app's details; a closed mission
                        // without a binding is left out.
                        synchronized (missionLock) {
                            for (FeatureCounts d : missions) {
                                GoldScoreItem item = new GoldScoreItem();
                                item.softItem = new SoftItem();
                                item.missionDetail = d;
                                item.status = ItemStatus.FINISH;
                                BoundItem saveInfo = GoldScoreItemStore.getBinding(d.value);
                                if (saveInfo != null) {
                                    FileLog.logInfo(TAG, "found itemsaveinfo finish");
                                    item.softItem.packageName = saveInfo.url;
                                    item.softItem.summary = saveInfo.name;
                                    item.softItem.name = saveInfo.packageName;
                                    item.softItem.uniqueKey = saveInfo.signature;
                                    item.softItem.authorUrl = saveInfo.extraInfo;
                                    item.softItem.authorName = saveInfo.extraData;
                                    item.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

                                    resultTasks.add(item);
                                }
                            }
                        }
                    }
                } else {
                    FileLog.logInfo(TAG, "get mission fail goldDetail null");
                }

                FileLog.logInfo(TAG, "goldListener missionResult ");
                // A successful fetch caches as FINISH even when result is null and the list is
                // empty; a failed one returns to NORMAL so the next request refetches.
                if (ret == 0) {
                    state = LoadState.FINISH;
                } else {
                    state = LoadState.NORMAL;
                }
                // Notifies each queued callback under callbackLock, then clears the list so no
                // callback is called twice for one load.
                synchronized (callbackLock) {
                    for (DataCallback tmp : pendingCallbacks) {
                        if (tmp != null) {
                            tmp.onDataLoaded(ret == 0, resultTasks, totalScore.get());
                        }
                    }
                    pendingCallbacks.clear();
                }
            }

        });

        fetcher.fetchMission();
    }

    /**
     * Fetches the batch of candidate apps, records their md5 values, and then builds the result
     * list; an empty response falls back to handleSoftFail2.
     */
    private void fetchSoftData() {
        FileLog.logInfo(TAG, "getSoftData");

        // Builds one batch request from the id string, 0 and 32; the same id string is compared
        // below with each download task's recommendId.
        SyncParams param = BatchLoader.buildBatchItem(Long.valueOf("5000189"), 0, 32);
        List<SyncParams> requests = new ArrayList<SyncParams>();
        requests.add(param);
        BatchLoader.fetchBatch(requests, new BatchLoader.BatchCallback() {

            @Override
            public void onBatchResult(List<ConfigFileBatch> result) {
                // A null or empty batch and a batch without items both take the fallback path,
                // which still answers the waiting callbacks.
                if (result == null || result.size() <= 0) {
                    FileLog.logInfo(TAG, "getSoftData success result null or size=0");
                    SoftUseUploadController.reportCount(35761, false);
                    handleSoftFail2();
                    return;
                }

                SoftUseUploadController.reportCount(35758, false);
                FileLog.logInfo(TAG, "getSoftData success result.size()=" + result.size());
                ConfigFileBatch resp = result.get(0);

                if (resp.batchItems == null || resp.batchItems.size() <= 0) {
                    FileLog.logInfo(TAG, "getSoftData success softListResp.vecSoftDetail null or size=0");
                    handleSoftFail2();
                    return;
                }

                for (ConfigFileResponse sd : resp.batchItems) {
                    RcmAppInfo appInfo = SoftItemConverter.toRcmAppInfo(sd);
                    if (appInfo == null) {
                        continue;
                    }

                    // Both branches do the same work except that release builds first drop apps
                    // rejected by isSoftAllowed.
                    if (ConfigFacade.isReleaseEnv()) {
                        if (!isSoftAllowed(appInfo)) {
                            continue;
                        }
                        SoftItem t = SoftItemConverter.toSoftItem(appInfo);
                        DownloadItem downloadItem = DownloadCenter.getInstance().findTaskByName(t.uniqueKey);
                        // An app already in the download center is skipped when that task was
                        // started under a different recommendId; tasks with no recommendId count
                        // as different.
                        if (downloadItem != null && !StringUtil.nullToEmpty(downloadItem.recommendId).equalsIgnoreCase("5000189"))
                            continue;

                        // Only responses carrying a non-empty md5 get a softRecords entry; a later
                        // entry with the same uniqueKey overwrites the earlier one.
                        if (sd.request != null) {
                            if (!TextUtils.isEmpty(sd.request.md5Hex)) {
                                GoldSoftRecord ggg = new GoldSoftRecord();

                                ggg.packageName = t.name;
                                ggg.softId = t.uniqueKey;
                                ggg.signature = sd.request.md5Hex;

                                softRecords.put(ggg.softId, ggg);
                            }

                            FileLog.logInfo(TAG, appInfo.appId + ":" + appInfo.developerName + ":" + appInfo.apkUrl + sd.request.md5Hex);
                        }
                        t.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;
                        synchronized (softLock) {
                            softItems.add(t);
                        }
                    } else {
                        SoftItem t = SoftItemConverter.toSoftItem(appInfo);
                        DownloadItem downloadItem = DownloadCenter.getInstance().findTaskByName(t.uniqueKey);
                        if (downloadItem != null && !StringUtil.nullToEmpty(downloadItem.recommendId).equalsIgnoreCase("5000189"))
                            continue;

                        if (sd.request != null) {
                            if (!TextUtils.isEmpty(sd.request.md5Hex)) {
                                GoldSoftRecord ggg = new GoldSoftRecord();

                                ggg.packageName = t.name;
                                ggg.softId = t.uniqueKey;
                                ggg.signature = sd.request.md5Hex;

                                softRecords.put(ggg.softId, ggg);
                            }

                            FileLog.logInfo(TAG, appInfo.appId + ":" + appInfo.developerName + ":" + appInfo.apkUrl + sd.request.md5Hex);
                        }

                        t.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;
                        synchronized (softLock) {
                            softItems.add(t);
                        }
                    }
                }

                // Runs on the batch callback's thread and finishes the load started in
                // dispatchData.
                buildResultList();
            }

        }
        );
    }

    /**
     * Accepts an app only when DownloadTaskHelper finds an installable suffix in its
     * developerName.
     */
    public static boolean isSoftAllowed(RcmAppInfo info) {
        if (!DownloadTaskHelper.hasInstallableSuffixByName(info.developerName)) {
            return false;
        }

        return true;
    }

    /**
     * Pairs every mission with an app and completes the load. It first drops candidate apps that
     * are installed or already bound, then builds one item per mission from its binding status,
     * and finally sets FINISH and notifies pendingCallbacks.
     */
    private void buildResultList() {
        List<DownloadItem> downloadItems = DownloadCenter.getInstance().getVisibleTasks();
        List<BoundItem> saveInfos = GoldScoreItemStore.getAllBindings();
        if (saveInfos != null) {
            for (BoundItem ii1 : saveInfos) {
                FileLog.logInfo(TAG, "saveInfo.id:" + ii1.scoreId + " saveInfo.state:" + ii1.status + " :" + ii1.packageName + " :" + ii1.url);
            }
        }

        //是否已安装判断
        List<SoftItem> removes = new ArrayList<>();
        synchronized (softLock) {
            for (SoftItem item : this.softItems) {
                if (PackageChecker.isPackageInstalled(AppContext.context, item.name)) {
                    removes.add(item);
                    continue;
                }
                // An app bound to any mission is removed even when not installed, so
                // addSoftToResult never gives it to a second mission.
                for (BoundItem binfo : saveInfos) {
                    if (binfo.packageName.equalsIgnoreCase(item.name)) {
                        removes.add(item);
                    }
                }
            }

            if (removes.size() > 0) {
                this.softItems.removeAll(removes);
            }
        }

        synchronized (missionLock) {
            for (FeatureCounts detail : this.missions) {
                FileLog.logInfo(TAG, "mission id:" + detail.value + " detail.leftTimes:" +
                        detail.totalCount + " detail.maxTimes:" + detail.failedCount +
                        " detail.score:" + detail.reportedCount);
                BoundItem saveInfo = GoldScoreItemStore.getBinding(detail.value);
                if (saveInfo != null) {
                    FileLog.logInfo(TAG, "found itemsaveinfo state:" + saveInfo.status + " pkg:" + saveInfo.packageName);
                } else {
                    FileLog.logInfo(TAG, "not found " + detail.value + " from itemsaveinfo");
                }

                // A closed mission appears only if it has a binding, as FINISH with the bound
                // app's details.
                if (detail.totalCount <= 0) {
                    GoldScoreItem item = new GoldScoreItem();

                    item.softItem = new SoftItem();
                    item.missionDetail = detail;
                    item.status = ItemStatus.FINISH;

                    if (saveInfo != null) {
                        FileLog.logInfo(TAG, "found itemsaveinfo finish");
                        item.softItem.packageName = saveInfo.url;
                        item.softItem.summary = saveInfo.name;
                        item.softItem.name = saveInfo.packageName;
                        item.softItem.uniqueKey = saveInfo.signature;
                        item.softItem.authorUrl = saveInfo.extraInfo;
                        item.softItem.authorName = saveInfo.extraData;
                        item.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

                        this.resultTasks.add(item);
                    }

                    continue;
                }

                if (detail.totalCount > 0) {
                    GoldScoreItem resultItem = new GoldScoreItem();
                    if (saveInfo != null) {
                        // For an open mission, an installed bound package yields a NORMAL item
                        // marked INSTALL_SUCCESS under both FINISH and NORMAL binding status; when
                        // the package is missing, FINISH takes a new candidate app.
                        switch (saveInfo.status) {
                            case FINISH:
                                if (isInstalled(saveInfo.packageName)) {
                                    resultItem.missionDetail = detail;
                                    resultItem.status = ItemStatus.NORMAL;
                                    resultItem.softItem = new SoftItem();
                                    resultItem.softItem.packageName = saveInfo.url;
                                    resultItem.softItem.summary = saveInfo.name;
                                    resultItem.softItem.name = saveInfo.packageName;
                                    resultItem.softItem.uniqueKey = saveInfo.signature;
                                    resultItem.softItem.authorUrl = saveInfo.extraInfo;
                                    resultItem.softItem.authorName = saveInfo.extraData;
                                    resultItem.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                                    resultItem.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

                                    this.resultTasks.add(resultItem);
                                } else {
                                    addSoftToResult(resultItem, detail);
                                }
                                break;
                            case NORMAL: {
                                if (isInstalled(saveInfo.packageName)) {
                                    resultItem.missionDetail = detail;
                                    resultItem.status = ItemStatus.NORMAL;
                                    resultItem.softItem = new SoftItem();
                                    resultItem.softItem.packageName = saveInfo.url;
                                    resultItem.softItem.summary = saveInfo.name;
                                    resultItem.softItem.name = saveInfo.packageName;
                                    resultItem.softItem.uniqueKey = saveInfo.signature;
                                    resultItem.softItem.authorUrl = saveInfo.extraInfo;
                                    resultItem.softItem.authorName = saveInfo.extraData;
                                    resultItem.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                                    resultItem.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

                                    this.resultTasks.add(resultItem);
                                } else {
                                    // A bound app not installed is looked up in the visible
                                    // download tasks by comparing the binding's signature with
                                    // each task's apkMd5; the first match is reused, otherwise a
                                    // new candidate is taken.
                                    boolean yes = false;
                                    for (DownloadItem di : downloadItems) {
                                        if (saveInfo.signature.equalsIgnoreCase(di.apkMd5)) {
                                            FileLog.logInfo(TAG, "downloadcenter exist:" + saveInfo.packageName);
                                            resultItem.softItem = DownloadItemConverter.toSoftItem(di);
                                            resultItem.softItem.authorUrl = saveInfo.extraInfo;
                                            resultItem.softItem.authorName = saveInfo.extraData;
                                            resultItem.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

                                            yes = true;
                                            break;
                                        }
                                    }
                                    if (!yes) {
                                        addSoftToResult(resultItem, detail);
                                    } else {
                                        resultItem.missionDetail = detail;
                                        resultItem.status = ItemStatus.NORMAL;

                                        this.resultTasks.add(resultItem);
                                    }
                                }

                            }
                            break;
                            // RECEIVR takes a new candidate app while any remain; with none left,
                            // the mission is shown as FINISH with its bound app's details.
                            case RECEIVR:
                                int size = 0;
                                synchronized (softLock) {
                                    size = this.softItems.size();
                                }
                                if (size > 0) {
                                    addSoftToResult(resultItem, detail);
                                } else {
                                    FileLog.logInfo(TAG, "mSoftData.size() <= 0 give up");
                                    resultItem.softItem = new SoftItem();
                                    resultItem.missionDetail = detail;
                                    resultItem.status = ItemStatus.FINISH;

                                    FileLog.logInfo(TAG, "found itemsaveinfo finish");
                                    resultItem.softItem.packageName = saveInfo.url;
                                    resultItem.softItem.summary = saveInfo.name;
                                    resultItem.softItem.name = saveInfo.packageName;
                                    resultItem.softItem.uniqueKey = saveInfo.signature;
                                    resultItem.softItem.authorUrl = saveInfo.extraInfo;
                                    resultItem.softItem.authorName = saveInfo.extraData;
                                    resultItem.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

                                    this.resultTasks.add(resultItem);
                                }
                                break;
                            // Any other binding status adds no item for this mission.
                            default:
                                break;
                        }
                    } else {
                        // An open mission with no binding gets a new candidate; addSoftToResult
                        // adds nothing when none is free, so the mission is then missing from
                        // resultTasks.
                        addSoftToResult(resultItem, detail);
                    }
                }
            }
        }

        // State becomes FINISH before notifying, so callbacks that call loadData again are
        // answered from the cache instead of starting a new load.
        this.state = LoadState.FINISH;
        synchronized (callbackLock) {
            for (DataCallback tmp : this.pendingCallbacks) {
                if (tmp != null) {
                    tmp.onDataLoaded(true, this.resultTasks, this.totalScore.get());
                }
            }
            pendingCallbacks.clear();
        }
    }

    private boolean isInstalled(String pkg) {
        return PackageChecker.isPackageInstalled(AppContext.context, pkg);
    }

    /**
     * Attaches a free candidate app to a mission and appends the item to resultTasks. The app is
     * removed from softItems so later missions get others, its live download state is copied in,
     * and its expected md5 is saved to GoldFileMd5Store so the constructor can reload it after a
     * restart.
     */
    private void addSoftToResult(GoldScoreItem resultItem, FeatureCounts detail) {
        SoftItem t = null;
        synchronized (softLock) {
            // pickUnboundSoftItem chooses from the list under softLock; a null return means no
            // usable app and the mission is skipped.
            t = GoldScoreItemStore.pickUnboundSoftItem(softItems);
        }
        if (t != null) {
            FileLog.logInfo(TAG, "mSoftData.size() > 0 add item");
            resultItem.softItem = t;
            resultItem.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;
            synchronized (softLock) {
                this.softItems.remove(t);
            }

            DownloadInfo dinfo = DownloadCenter.getInstance().getTaskStatus(resultItem.softItem.uniqueKey);
            resultItem.softItem.channel = dinfo.savePath;
            resultItem.softItem.downloadMode = dinfo.status;
            resultItem.softItem.rank = dinfo.progress;
            // Same status mapping as in dispatchData: paused with progress 3 becomes WIFI_WAITING.
            if (dinfo.status == DownloadStatus.PAUSE && dinfo.progress == 3) {
                resultItem.softItem.downloadMode = DownloadStatus.WIFI_WAITING;
            }
            if (TextUtils.isEmpty(resultItem.softItem.language) && !TextUtils.isEmpty(dinfo.url)) {
                resultItem.softItem.language = dinfo.url;
                resultItem.softItem.screenshotUrl = dinfo.md5;
            }
            resultItem.softItem.downloadCount = dinfo.attempts;
            resultItem.softItem.publishTime = dinfo.sizeBytes;

            resultItem.status = ItemStatus.NORMAL;
            resultItem.missionDetail = detail;

            this.resultTasks.add(resultItem);

            // The md5 is persisted only when fetchSoftData or the constructor recorded one for
            // this uniqueKey.
            if (this.softRecords.get(resultItem.softItem.uniqueKey) != null) {
                GoldFileMd5Store.saveFileMd5(resultItem.softItem.name, resultItem.softItem.uniqueKey, StringUtil.nullToEmpty(this.softRecords.get(resultItem.softItem.uniqueKey).signature));
            }
        } else {
            FileLog.logInfo(TAG, "mSoftData.size() <= 0 give up");
        }
    }

    /**
     * Builds the result list without new apps when the batch fetch returns nothing. It clears
     * softItems, so every branch that would take a new candidate adds nothing, and missions with
     * no binding are left out.
     */
    private void handleSoftFail2() {
        FileLog.logInfo(TAG, "handleSoftFail()");
        synchronized (softLock) {
            this.softItems.clear();
        }

        List<DownloadItem> downloadItems = DownloadCenter.getInstance().getVisibleTasks();

        synchronized (missionLock) {
            for (FeatureCounts detail : this.missions) {
                FileLog.logInfo(TAG, "mission id:" + detail.value + " detail.leftTimes:" +
                        detail.totalCount + " detail.maxTimes:" + detail.failedCount +
                        " detail.score:" + detail.reportedCount);
                BoundItem saveInfo = GoldScoreItemStore.getBinding(detail.value);
                if (saveInfo != null) {
                    FileLog.logInfo(TAG, "found itemsaveinfo state:" + saveInfo.status + " pkg:" + saveInfo.packageName);
                } else {
                    FileLog.logInfo(TAG, "not found " + detail.value + " from itemsaveinfo");
                }

                // Closed missions copy only url, name and package from the binding, unlike
                // buildResultList, which also copies uniqueKey and the extra fields.
                if (detail.totalCount <= 0) {
                    GoldScoreItem item = new GoldScoreItem();

                    item.softItem = new SoftItem();
                    item.missionDetail = detail;
                    item.status = ItemStatus.FINISH;
                    item.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

                    if (saveInfo != null) {
                        FileLog.logInfo(TAG, "found itemsaveinfo finish");
                        item.softItem.packageName = saveInfo.url;
                        item.softItem.summary = saveInfo.name;
                        item.softItem.name = saveInfo.packageName;

                        this.resultTasks.add(item);
                    }
                    continue;
                }

                if (saveInfo != null) {
                    GoldScoreItem resultItem = new GoldScoreItem();
                    switch (saveInfo.status) {
                        case FINISH:
                            if (isInstalled(saveInfo.packageName)) {
                                resultItem.missionDetail = detail;
                                resultItem.status = ItemStatus.NORMAL;
                                resultItem.softItem = new SoftItem();
                                resultItem.softItem.packageName = saveInfo.url;
                                resultItem.softItem.summary = saveInfo.name;
                                resultItem.softItem.name = saveInfo.packageName;
                                resultItem.softItem.uniqueKey = saveInfo.signature;
                                resultItem.softItem.authorUrl = saveInfo.extraInfo;
                                resultItem.softItem.authorName = saveInfo.extraData;
                                resultItem.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                                resultItem.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

                                this.resultTasks.add(resultItem);
                            } else {
                                addSoftToResult(resultItem, detail);
                            }
                            break;
                        case NORMAL: {
                            if (isInstalled(saveInfo.packageName)) {
                                resultItem.missionDetail = detail;
                                resultItem.status = ItemStatus.NORMAL;
                                resultItem.softItem = new SoftItem();
                                resultItem.softItem.packageName = saveInfo.url;
                                resultItem.softItem.summary = saveInfo.name;
                                resultItem.softItem.name = saveInfo.packageName;
                                resultItem.softItem.uniqueKey = saveInfo.signature;
                                // This branch leaves authorUrl and authorName unset, so
                                // getReceivedText falls back to its default text for the item.
                                resultItem.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                                resultItem.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

                                this.resultTasks.add(resultItem);
                            } else {
                                boolean yes = false;
                                for (DownloadItem di : downloadItems) {
                                    if (saveInfo.signature.equalsIgnoreCase(di.apkMd5)) {
                                        FileLog.logInfo(TAG, "downloadcenter exist:" + saveInfo.packageName);
                                        resultItem.softItem = DownloadItemConverter.toSoftItem(di);
                                        resultItem.softItem.authorUrl = saveInfo.extraInfo;
                                        resultItem.softItem.authorName = saveInfo.extraData;
                                        resultItem.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

                                        yes = true;
                                        break;
                                    }
                                }
                                if (!yes) {
                                    addSoftToResult(resultItem, detail);
                                } else {
                                    resultItem.missionDetail = detail;
                                    resultItem.status = ItemStatus.NORMAL;

                                    this.resultTasks.add(resultItem);
                                }
                            }

                        }
                        break;
                        // softItems was cleared at the start, so the size is 0 unless another
                        // thread added apps meanwhile, and the FINISH fallback is what normally
                        // runs.
                        case RECEIVR:
                            int size = 0;
                            synchronized (softLock) {
                                size = this.softItems.size();
                            }
                            if (size > 0) {
                                addSoftToResult(resultItem, detail);
                            } else {
                                FileLog.logInfo(TAG, "mSoftData.size() <= 0 give up");
                                resultItem.softItem = new SoftItem();
                                resultItem.missionDetail = detail;
                                resultItem.status = ItemStatus.FINISH;

                                FileLog.logInfo(TAG, "found itemsaveinfo finish");
                                resultItem.softItem.packageName = saveInfo.url;
                                resultItem.softItem.summary = saveInfo.name;
                                resultItem.softItem.name = saveInfo.packageName;
                                resultItem.softItem.uniqueKey = saveInfo.signature;
                                resultItem.softItem.authorUrl = saveInfo.extraInfo;
                                resultItem.softItem.authorName = saveInfo.extraData;
                                resultItem.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

                                this.resultTasks.add(resultItem);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Unlike buildResultList, state returns to NORMAL so the next loadData fetches again, even
        // though callbacks below are told true.
        this.state = LoadState.NORMAL;
        synchronized (callbackLock) {
            for (DataCallback tmp : this.pendingCallbacks) {
                if (tmp != null) {
                    tmp.onDataLoaded(true, this.resultTasks, this.totalScore.get());
                }
            }
            pendingCallbacks.clear();
        }
    }

    /**
     * Refreshes only the coin total; on a null result neither the total nor the callback is
     * touched.
     */
    public void updateCoins(final DataCallback callback) {
        FileLog.logInfo(TAG, "updateCoins");
        app.gold.manager.GoldManager.getGoldDetail(0, new GoldDetailCallback() {
            @Override
            public void onGoldDetail(int ret, final GoldDetail result) {
                if (result != null) {
                    FileLog.logInfo(TAG, "updateCoins result:" + result.totalScore);
                    totalScore.set(result.totalScore);
                    if (callback != null) {
                        callback.onCoinsUpdated(result.totalScore);
                    }
                }
            }
        }, 10000L);
    }

    /**
     * Gets a gold account for the current login. On success it stores the account, stamps it with
     * the current account and login key, and persists the encrypted uin, openId and account pair
     * that the constructor reads at the next start.
     */
    public void exchangeAccount(final ExchangeCallback listener) {
        FileLog.logInfo(TAG, "exchangeAccount");
        GoldExchange.exchangeAccount(1, new ExchangeCallback() {

            @Override
            public void onExchange(int ret, GarvoNor account) {
                // Only 0 changes any state; 1 and 2 are only logged, and every result still
                // reaches listener.
                switch (ret) {
                    case 0:
                        FileLog.logInfo(TAG, "exchangeAccount RET_SUCC");
                        GoldScoreManager.this.account = account;

                        // nickname holds the login key so dispatchData can later detect a login
                        // change by comparing it.
                        GoldScoreManager.this.account.nickname = AccountInfo2.getInstance().getLoginKey();
                        GoldScoreManager.this.account.accessToken = AccountInfo2.getInstance().getAccount();

                        SharedPrefsSettings.getInstance().putString("k_he_l_e_ac_i_na", TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(String.valueOf(account.uin))));
                        SharedPrefsSettings.getInstance().putString("k_he_l_e_l_ke_na", TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(String.valueOf(account.openId))));

                        // This pair is read from AccountApiProvider, while nickname and
                        // accessToken come from AccountInfo2; the constructor compares the saved
                        // pair with AccountInfo2.
                        SharedPrefsSettings.getInstance().putString("GOLD_OBTEREL_CORRESPON_ACCOUNT", TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(String.valueOf(AccountApiProvider.getAccount().getAccount()))));
                        SharedPrefsSettings.getInstance().putString("GOLD_OBTEREL_CORRESPON_LOGINKEY", TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(String.valueOf(AccountApiProvider.getAccount().getLoginKey()))));
                        break;
                    case 2:
                        FileLog.logInfo(TAG, "exchangeAccount RET_EXPIRE");
                        break;
                    case 1:
                        FileLog.logInfo(TAG, "exchangeAccount RET_FAIL");
                        break;
                    default:
                        break;
                }

                if (listener != null) {
                    listener.onExchange(ret, account);
                }
            }

        });
    }

    /**
     * Replaces the first item whose mission value equals the updated item's mission value; later
     * duplicates and unmatched values are left unchanged.
     */
    public void updateTask(GoldAppItem goldItem) {
        for (GoldScoreItem item : this.resultTasks) {
            if (item.missionDetail.value == goldItem.info.value) {
                item.softItem = goldItem.softItem;
                item.missionDetail = goldItem.info;
                item.status = goldItem.state;

                break;
            }
        }
    }

    /**
     * Always returns false.
     */
    @Deprecated
    public boolean isPendingTask(GoldScoreItem item) {
        return false;
    }

    /**
     * Returns a free candidate app without removing it from softItems, so repeated calls can
     * return the same app.
     */
    public SoftItem pollSoftItem() {
        synchronized (softLock) {
            return GoldScoreItemStore.pickUnboundSoftItem(softItems);
        }
    }

    /**
     * Attaches a free candidate app to targ with its live download status and saves its expected
     * md5. It returns false when the list is empty or no app can be picked; unlike
     * addSoftToResult, the picked app stays in softItems.
     */
    public boolean fillSoftItem(GoldAppItem targ) {
        int count = 0;
        synchronized (softLock) {
            count = softItems.size();
        }
        // The size check and the pick take the lock separately, so another thread can change the
        // list between them; a null pick is still handled.
        if (count > 0) {
            SoftItem t = null;
            synchronized (softLock) {
                t = GoldScoreItemStore.pickUnboundSoftItem(softItems);
            }
            if (t != null) {
                targ.softItem = t;
            } else {
                return false;
            }

            DownloadInfo dinfo = DownloadCenter.getInstance().getTaskStatus(targ.softItem.uniqueKey);
            targ.softItem.channel = dinfo.savePath;
            targ.softItem.downloadMode = dinfo.status;
            targ.softItem.rank = dinfo.progress;
            if (dinfo.status == DownloadStatus.PAUSE && dinfo.progress == 3) {
                targ.softItem.downloadMode = DownloadStatus.WIFI_WAITING;
            }
            if (TextUtils.isEmpty(targ.softItem.language) && !TextUtils.isEmpty(dinfo.url)) {
                targ.softItem.language = dinfo.url;
                targ.softItem.screenshotUrl = dinfo.md5;
            }
            targ.softItem.downloadCount = dinfo.attempts;
            targ.softItem.publishTime = dinfo.sizeBytes;

            targ.state = ItemStatus.NORMAL;
            targ.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;

            // The md5 is saved only when a record exists for the picked app's uniqueKey.
            if (this.softRecords.get(targ.softItem.uniqueKey) != null) {
                GoldFileMd5Store.saveFileMd5(targ.softItem.name, targ.softItem.uniqueKey, StringUtil.nullToEmpty(this.softRecords.get(targ.softItem.uniqueKey).signature));
            }

            return true;
        }
        return false;
    }

    /**
     * Opens the exchange mall in the in-app web view with JavaScript on; the page address depends
     * on whether the build targets the release environment.
     */
    public void openExchangePage() {
        FileLog.logInfo(TAG, "exchange");
        SoftUseUploadController.reportCount(35752, false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("jsenabled", true);
        if (ConfigFacade.isReleaseEnv()) {
            bundle.putString("url", "https://mall.example/j/c_mall_list");
        } else {
            bundle.putString("url", "https://mall.example/j/c_mall_list_beta");
        }
        bundle.putString("KEY_GOLD_MODULE", "GOLD_MODULE_OBTEREL");
        bundle.putBoolean("show_more", false);
        BelnoNorWebViewActivity.jumpToMe(AppContext.context, bundle);
    }

    /**
     * Saves the expected md5 only when a record exists for mid and its package name matches pkg,
     * ignoring case.
     */
    public void recordInstalledSoft(String pkg, String mid) {
        GoldSoftRecord r = this.softRecords.get(mid);

        if (r != null) {
            if (r.packageName.equalsIgnoreCase(pkg)) {
                GoldFileMd5Store.saveFileMd5(pkg, mid, r.signature);
            }
        }
    }

    /**
     * Returns false only when a record exists for mid, its package matches pkg, and the file's md5
     * differs from the recorded one (case is ignored). With no record or another package the APK
     * counts as valid.
     */
    public boolean isApkValid(String pkg, String mid, String path) {
        GoldSoftRecord r = this.softRecords.get(mid);

        if (r != null) {
            if (r.packageName.equalsIgnoreCase(pkg)) {
                File f = new File(path);
                if (!StringUtil.nullToEmpty(Md5Utils.toHex(Md5Utils.md5File(f))).toLowerCase().equalsIgnoreCase(StringUtil.nullToEmpty(r.signature).toLowerCase())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Hashes the installed APK at its sourceDir and compares it with the recorded md5; path is not
     * read. A match clears mid from failedPackages and removes the stored md5, a mismatch adds mid
     * and returns false, and no record or another package returns true.
     */
    public boolean verifyInstalledApk(String pkg, String mid, String path) {
        GoldSoftRecord r = this.softRecords.get(mid);

        if (r != null) {
            if (r.packageName.equalsIgnoreCase(pkg)) {
                String md5 = null;
                try {
                    ApplicationInfo info = AppContext.context.getPackageManager().getApplicationInfo(pkg, 0);
                    md5 = Md5Utils.toHex(Md5Utils.md5File(new File(info.sourceDir)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (StringUtil.nullToEmpty(md5).toLowerCase().equalsIgnoreCase(StringUtil.nullToEmpty(r.signature).toLowerCase())) {
                    this.failedPackages.remove(mid);
                    GoldFileMd5Store.removeFileMd5(pkg, mid, md5);
                    SoftUseUploadController.reportCount(35764, false);
                } else {
                    this.failedPackages.add(mid);
                    SoftUseUploadController.reportCount(35765, false);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Looks up the key as given; verifyInstalledApk adds mid values, so callers must pass the same
     * key.
     */
    public boolean isFailedPackage(String pkg) {
        return this.failedPackages.contains(pkg);
    }

    public void clearFailedPackage(String pkg) {
        this.failedPackages.remove(pkg);
    }

    /**
     * Shows the leading digits of a numeric authorUrl as the received amount. Above 100000000 the
     * first three digits are used, e.g. 250000000 gives 250; above 10000 the first two, e.g. 50000
     * gives 50; otherwise the first digit, e.g. 800 gives 8. Empty, null or non-digit values use
     * the default text.
     */
    public String getReceivedText(SoftItem item) {
        if (item != null && !TextUtils.isEmpty(item.authorUrl) && TextUtils.isDigitsOnly(item.authorUrl)) {
            long num1 = Long.valueOf(item.authorUrl);
            if (num1 > 100000000) {
                num1 = Long.valueOf(item.authorUrl.substring(0, 3));
            } else if (num1 > 10000) {
                num1 = Long.valueOf(item.authorUrl.substring(0, 2));
            } else {
                num1 = Long.valueOf(item.authorUrl.substring(0, 1));
            }
            return AppContext.context.getResources().getString(R.string.gold_score_num_had_recevie, num1);
        } else {
            return AppContext.context.getResources().getString(R.string.gold_score_num_had_recevie_default);
        }
    }
}
