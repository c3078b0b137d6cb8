/*
 * Gathers the data for the recommend page from three loaders (gold score, recommended batches and
 * the software backup list) and reports one combined outcome through RecommendDataCallback.
 * loadRecommendData clears the shared fields and starts all three loaders. It then blocks on a
 * three-count latch for up to 3000 ms, while each loader's callback stores its result and counts
 * down. After the wait it chooses onAllLoaded, onRecommendNoBackup or onError from which fields
 * are set, and a reply that arrives after the wait reports through its own callback instead.
 * fetchRecommend is a separate path that sends a fixed id list and the installed package names
 * through RecommendFetcher.
 */
package recommend.data;

import android.util.Log;

import protocol.AppItem;

import com.tencent.belnonor.apps.goldscore.GoldScoreItem;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.service.background.RecommendAppManager;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.AppContext;
import app.backup.SelectableItem;
import app.prilelia.ConfigFileBatch;
import app.prilelia.SyncParams;
import app.pelnevio.PelneVioUtil;
import app.restore.RestorePresenterImpl;
import app.report2.SoftUseUploadController;
import belvinix.GoldManager;

/**
 * 推荐页面 数据 获取和保存.
 *
 */

public class RecommendDataManager {

    /**
     * Volatile, like the lists below, because loader callbacks write these fields while
     * loadRecommendData reads them after its wait, possibly on another thread. Holds the score
     * from the gold loader and is reset to 0 at the start of each load.
     */
    private volatile int goldScoreCode;

    /**
     * Batches from RecommendAppManager in loadRecommendData, or from RecommendFetcher in
     * fetchRecommend; the combined checks treat it as loaded only when it is non-null and
     * non-empty.
     */
    private volatile List<ConfigFileBatch> recommendList;

    /**
     * Null means the backup loader has not answered yet; its empty and error callbacks set an
     * empty list instead, so those outcomes still count as answered.
     */
    private volatile List<SelectableItem> backupTopList;

    /**
     * Selected top list from the same backup loader, set together with backupTopList in every
     * backup callback that stores data.
     */
    private volatile List<SelectableItem> topList;

    /**
     * Null both before the gold loader answers and when it answers with a failed missionResult, so
     * the final check cannot tell these two apart.
     */
    private volatile List<GoldScoreItem> goldScoreList;

    /**
     * Static and shared by every instance; it is assigned only in getInstalledApps, so after the
     * first scan every later fetch reuses that package list.
     */
    private static ArrayList<AppItem> installedAppsCache;

    /**
     * Each call resets the fields so results from an earlier load are not mixed in. The callback
     * gets one result from this thread after the wait, and a loader whose reply misses the wait
     * may report again through its own delay branch.
     */
    public void loadRecommendData(final RecommendDataCallback callback) {
        recommendList = null;
        backupTopList = null;
        topList = null;
        goldScoreList = null;
        goldScoreCode = 0;
        GoldManager.getInstance().initForObteRel();

        // 等待三个回调全部回来
        final CountDownLatch latch = new CountDownLatch(3);
        // 加载游戏币数据
        GoldScoreManager.getInstance().loadData(new GoldScoreManager.DataCallback() {
            // Guards against the gold loader calling onDataLoaded more than once; only the first
            // call stores data or counts down.
            boolean isCalled = false;

            @Override
            public void onDataLoaded(boolean missionResult, List<GoldScoreItem> goldScoreData, int score) {
                FileLog.logInfo("GetRecommendDataManager", "missionResult:" + missionResult + " isCalled:" + isCalled);

                if (!isCalled) {
                    if (missionResult) {
                        goldScoreList = goldScoreData;
                    } else {
                        goldScoreList = null;
                    }
                    // The score is kept even when missionResult is false, so onAllLoaded or
                    // onRecommendNoBackup can carry a score alongside a null gold list.
                    goldScoreCode = score;
                    // A non-zero count means loadRecommendData is still waiting, so counting down
                    // is enough. Once the wait is over, this branch repeats the end-of-load
                    // decision on the fields as they now stand. For example, if recommendList and
                    // both backup lists are null, a late gold list on its own leads to
                    // onRecommendNoBackup.
                    if (latch.getCount() != 0) {
                        FileLog.logInfo("GetRecommendDataManager", "GoldScoreDataManager get in time");
                        latch.countDown();
                    } else {
                        FileLog.logInfo("GetRecommendDataManager", "GoldScoreDataManager get delay");
                        //任何一个拿到了就算
                        if (((recommendList != null && recommendList.size() != 0)
                                || backupTopList != null || topList != null || goldScoreList != null)) {
                            // 有备份数据
                            if (topList != null || backupTopList != null) {
                                Log.i("GetRecommendDataManager", "GoldScoreDataManager onSuccess");
                                callback.onAllLoaded(recommendList, backupTopList, topList, goldScoreList, goldScoreCode);
                            } else {
                                Log.i("GetRecommendDataManager", "GoldScoreDataManager onRecommendSuccessButBackupLoading");
                                // 无备份数据
                                callback.onRecommendNoBackup(recommendList, goldScoreList, goldScoreCode);
                            }
                        } else {
                            FileLog.logInfo("GetRecommendDataManager", "GoldScoreDataManager listener.onFail");
                            callback.onError();
                        }
                    }
                    isCalled = true;
                }
            }

            @Override
            public void onCoinsUpdated(int coins) {
            }
        });
        // Success and failure both count down, so a failed fetch does not hold the wait for the
        // full 3000 ms on its own; a failure leaves recommendList null.
        RecommendAppManager.getInstance().getRecommendApps(new RecommendResultListener() {
            @Override
            public void onSuccess(List<ConfigFileBatch> list) {
                FileLog.logInfo("GetRecommendDataManager", "fetchRecommendData resultSuccess: ");
                recommendList = list;
                latch.countDown();
            }

            @Override
            public void onFail() {
                FileLog.logInfo("GetRecommendDataManager", "fetchRecommendData resultFail: ");
                latch.countDown();
            }
        });
        SoftUseUploadController.reportCount(36150, false);
        // Only onRestoreStarted, onRestoreError and onRestoreAppended count the latch down.
        SoftBackupManager.getInstance().getData(new RestorePresenterImpl.BackupCallback() {
            // Guards onRestoreAppended only, so a second append is ignored; the empty and error
            // callbacks do not check it.
            boolean isCalled = false;

            @Override
            public void onRestoreStarted() {
                Log.i("GetRecommendDataManager", "onListEmpty: ");
                SoftUseUploadController.reportCount(36151, false);
                //两边都没数据应该提示用户无数据
                backupTopList = new ArrayList<>();
                topList = new ArrayList<>();
                // While the wait runs this only counts down and the waiting thread reports. A
                // late empty result reports onNoResult by itself.
                if (latch.getCount() != 0) {
                    latch.countDown();
                } else {
                    Log.i("GetRecommendDataManager", "countDownLatch  getCount: ");
                    callback.onNoResult();
                }
            }

            @Override
            public void onRestoreDone(List<SelectableItem> selectedTopList, List<SelectableItem> backupTopList) {
                Log.i("GetRecommendDataManager", "onFetchOnePage: ");
            }

            @Override
            public void onRestoreError(int errCode) {
                Log.i("GetRecommendDataManager", "onFail: ");
                SoftUseUploadController.reportCount(36152, false);
                SoftUseUploadController.reportCountWithParam(36153, String.valueOf(errCode), false);
                // As with an empty result, an error leaves empty non-null lists. For example, a
                // failed recommend fetch, a failed gold load and this error together still end in
                // onAllLoaded with a null recommendList, not in onError.
                backupTopList = new ArrayList<>();
                topList = new ArrayList<>();
                FileLog.logInfo("GetRecommendAndBackupAppList", "getData onFail : ");
                if (latch.getCount() != 0) {
                    latch.countDown();
                } else {
                    callback.onNoResult();
                }
            }

            @Override
            public void onRestoreAppended(List<SelectableItem> selectedTopList, List<SelectableItem> backupTopList) {
                Log.i("GetRecommendDataManager", "onFinish: ");
                if (!isCalled) {
                    SoftUseUploadController.reportCount(36151, false);
                    FileLog.logInfo("GetRecommendAndBackupAppList", "isCalled: ");
                    // The parameter shadows the field, hence the explicit outer-instance
                    // reference.
                    RecommendDataManager.this.backupTopList = backupTopList;
                    topList = selectedTopList;
                    if (latch.getCount() != 0) {
                        FileLog.logInfo("GetRecommendDataManager", "backup data get in time");
                        latch.countDown();
                    } else {
                        //背份已经超时了，直接返回
                        FileLog.logInfo("GetRecommendDataManager", "backup data get delay");
                        // A late backup skips the combined decision and passes only the two backup
                        // lists, the backup list first and the selected list second.
                        callback.onBackupOnly(backupTopList, selectedTopList);
                    }
                }
                isCalled = true;
            }
        });
        try {
            // Returns when the count reaches zero or after 3000 ms, whichever comes first; the
            // return value is ignored and the decision below runs either way.
            latch.await(3000, TimeUnit.MILLISECONDS);
            //成功人为减掉就好了
            if (latch.getCount() == 1) {
                latch.countDown();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //任何都拿到了
        if (((recommendList != null && recommendList.size() != 0)
                || backupTopList != null || topList != null || goldScoreList != null)) {

            // 有备份数据
            if (topList != null || backupTopList != null) {
                // Reached whenever either backup list is set, including the empty lists from the
                // backup's empty or error callbacks. Otherwise a non-empty recommend list or any
                // gold list leads to onRecommendNoBackup, and nothing at all leads to onError.
                Log.i("GetRecommendDataManager", "onSuccess");
                callback.onAllLoaded(recommendList, backupTopList, topList, goldScoreList, goldScoreCode);
            } else {
                // 无备份数据
                Log.i("GetRecommendDataManager", "onRecommendSuccessButBackupLoading");
                callback.onRecommendNoBackup(recommendList, goldScoreList, goldScoreCode);
            }
        } else {
            callback.onError();
        }
    }


    /**
     * Receives one outcome per load, plus a possible second one from a late reply; onAllLoaded and
     * onRecommendNoBackup may carry a null recommend list or gold list, because a single source is
     * enough to succeed.
     */
    public interface RecommendDataCallback {

        void onNoResult();

        /**
         * Called with the backup list first and the selected top list second.
         */
        void onBackupOnly(List<SelectableItem> appList, List<SelectableItem> appLists);

        void onAllLoaded(List<ConfigFileBatch> list, List<SelectableItem> backupTopList,
                         List<SelectableItem> topList, List<GoldScoreItem> goldScoreItems, int score);

        void onRecommendNoBackup(List<ConfigFileBatch> list,
                                 List<GoldScoreItem> goldScoreItems, int score);

        void onError();
    }

    /**
     * Unlike loadRecommendData this does not wait; the result reaches the caller only through the
     * listener once RecommendFetcher gets a reply.
     */
    public void fetchRecommend(final RecommendResultListener callback) {

        List<String> idsForFetch = getAppIds();
        RecommendSource source = new RecommendFetcher();
        ArrayList<SyncParams> reqList = parseAppIds(idsForFetch);

        if (reqList == null || reqList.size() == 0) {
            callback.onFail();
        }

        // 请求推荐
        RecommendSource.ResultCallback listener = new RecommendSource.ResultCallback() {
            @Override
            public void onSuccess(List<ConfigFileBatch> adList) {
                FileLog.logInfo("GetRecommendDataManager", "fetchRecommendData resultSuccess: ");
                // Also stores the batches in recommendList, which the next loadRecommendData
                // clears.
                recommendList = adList;
                callback.onSuccess(adList);

            }

            @Override
            public void onFail() {
                FileLog.logInfo("GetRecommendDataManager", "fetchRecommendData resultFail: ");
                callback.onFail();
            }
        };

        // getInstalledApps runs here at request time, so the first fetch performs the package scan
        // and later fetches reuse the cached list.
        source.request(reqList, getInstalledApps(), listener);
    }


    private List<String> getAppIds() {
        // 获取对应的application id
        List<String> idsForFetch = new ArrayList<>();
        // The offline flag chooses one of two sets of eleven ids; RecommendFetcher reads the same
        // flag for the request's offlineMode.
        if (PelneVioUtil.isOfflineEnabled()) {
            idsForFetch.add("5000121");
            idsForFetch.add("5000122");
            idsForFetch.add("5000123");
            idsForFetch.add("5000124");
            idsForFetch.add("5000125");
            idsForFetch.add("5000126");
            idsForFetch.add("5000127");
            idsForFetch.add("5000128");
            idsForFetch.add("5000129");
            idsForFetch.add("5000130");
            idsForFetch.add("5000131");
        } else {
            idsForFetch.add("5000107");
            idsForFetch.add("5000108");
            idsForFetch.add("5000109");
            idsForFetch.add("5000110");
            idsForFetch.add("5000111");
            idsForFetch.add("5000112");
            idsForFetch.add("5000113");
            idsForFetch.add("5000114");
            idsForFetch.add("5000115");
            idsForFetch.add("5000116");
            idsForFetch.add("5000117");
        }

        return idsForFetch;
    }

    /**
     * The first call loads from LocalAppScanner and returns the very list it stores as the cache.
     * Later calls return a new list holding the cached items.
     */
    private ArrayList<AppItem> getInstalledApps() {

        ArrayList<AppItem> installedLocalApps = new ArrayList();
        if (installedAppsCache != null) {
            FileLog.logInfo("GetRecommendDataManager", "sInstalledApps != null " + installedAppsCache.toString());
            installedLocalApps.addAll(installedAppsCache);
            return installedLocalApps;
        }
        // Scans the installed apps through LocalAppScanner with the application context, and keeps
        // only each package name.
        LocalAppScanner apl = new LocalAppScanner(AppContext.context);

        for (LocalAppInfo apk : apl.getAppList(true, false, false, false, false)) {
            installedLocalApps.add(new AppItem(apk.getPackageName()));
        }
        installedAppsCache = installedLocalApps;
        FileLog.logInfo("GetRecommendDataManager", "sInstalledApps == null  set " + installedAppsCache.toString());
        return installedLocalApps;
    }


    /**
     * Returns null for a null or empty input, but an empty list when every id is blank or
     * unparseable. For example, ["12", " ", "x"] gives one SyncParams with startId 12: the blank
     * id is skipped, and the NumberFormatException for "x" is printed and skipped.
     */
    private ArrayList<SyncParams> parseAppIds(List<String> appIdsForFetch) {
        if (appIdsForFetch == null || appIdsForFetch.size() == 0) return null;

        ArrayList<SyncParams> list = new ArrayList();
        for (String id : appIdsForFetch) {
            // 跳过空的ID
            if (StringUtil.isBlank(id)) continue;

            try {
                // 解析id
                SyncParams params = new SyncParams();
                params.startId = Long.parseLong(id);

                list.add(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    public interface RecommendResultListener {

        void onSuccess(List<ConfigFileBatch> list);

        void onFail();
    }
}
