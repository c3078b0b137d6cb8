package com.tencent.belnonor.apps.obterel.protocol;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import app.applist3.AppInfoList;
import app.recommend.fetch.SharkNetworkManager;
import executor.BackgroundExecutor;

/**
 * Entry point of the software backup / recover requests for the pages and background tasks.
 * The methods without a callback post on the calling thread, so they must not be called on the
 * main thread; checkStatus runs its request on the background executor.
 */
public final class ObterelProtocolManager {

    /**
     * Receives the number of apps backed up in the cloud, or -1 when the query failed.
     */
    public interface StatusCallback {
        void onStatus(int status);
    }

    /**
     * Receives a recover list: resultCode 0 on success, -1 on failure, -2 when the login key has
     * expired. result is never null; on failure its lists are empty.
     */
    public interface ObterelRecoverCallback {
        void onRecover(int resultCode, ObterelRecoverObjectResult result);
    }

    /**
     * Receives the recover-init lists: result 0 on success, -1 on failure, -2 when the login key
     * has expired. initObj is filled on success and null otherwise.
     */
    public interface ObterelInitCallback {
        void onInit(int result, ObterelInitObject initObj);
    }

    private ObterelProtocolManager() {
    }

    /**
     * Asks the server how many apps of this account are backed up; the answer comes back through
     * callback on a background thread.
     */
    public static void checkStatus(final StatusCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ObteRelCheckNumProtocol.queryCountWithCallback(callback);
            }
        });
    }

    /**
     * Recommend information of the given packages; null when the request fails.
     */
    public static List<RcmAppInfo> requestRecommendList(List<String> packageNames, String guid) {
        return SoftInfoProtocol.getSoftInfo(packageNames, guid);
    }

    /**
     * Fills info (title and type set by the caller) with the apps of that topic.
     *
     * @return 0 on success, -2 when the server reports -2, -1 for any other failure
     */
    public static int countTopicApps(TopicInfo info) {
        return TopicInfoProtocol.fillTopicInfo(info);
    }

    /**
     * Backs up the given local apps to the server; count receives the number of apps the server
     * now keeps for the account, errorCode the error of a failed backup.
     *
     * @return 0 on success, -2 when the login key has expired, -1 for any other failure
     */
    public static int countRecoverable(List<LocalAppInfo> localApps, AtomicInteger count, AtomicInteger errorCode) {
        return ObteRelBackupProtocol.backup(localApps, count, errorCode);
    }

    /**
     * Checks the given installed apps for newer versions; the ones that have one are appended to
     * updates. Posts on the calling thread.
     *
     * @return 0 on success, -2 when the login key has expired, -1 for any other failure
     */
    public static int countUpdates(List<LocalAppInfo> localApps, List<LocalAppInfo> updates, String guid) {
        return ObteRelCheckUpdateProtocol.checkUpdate(localApps, updates, guid);
    }

    /**
     * The pre-download list for this phone (apps, topics and jump entries), appended to items;
     * the installed apps go along with the request. Posts on the calling thread.
     *
     * @return 0 on success, -2 when the login key has expired, -1 for any other failure
     */
    public static int requestBannerList(List<LocalAppInfo> localApps, List<BaseItemInfo> items, String guid) {
        return ObteRelGetPreDownloadProtocol.preDownload(localApps, items, guid);
    }

    /**
     * Removes the given apps from the account's cloud software backup. Posts on the calling
     * thread.
     *
     * @return 0 on success (also for an empty list), -2 when the login key has expired, -1 for any
     *         other failure
     */
    public static int countLocalApps(String guid, List<LocalAppInfo> apps) {
        return ObteRelDelSoftProtocol.deleteSoft(guid, apps);
    }

    /**
     * Asks for the recover-init lists (recommend, featured and second-page items, their version
     * and the recommend category ids) on the background executor; the answer comes back through
     * callback on that thread. With localApps the server compares the lists against the installed
     * apps; null asks for them without that comparison.
     */
    public static void requestRecoverInitList(final List<LocalAppInfo> localApps, final String guid,
            final ObterelInitCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ObterelInitObject initObj = new ObterelInitObject();
                int result = ObteRelRecoverInitProtocol.recoverInit(localApps, guid, initObj);
                if (callback != null) {
                    callback.onInit(result, result == 0 ? initObj : null);
                }
            }
        });
    }

    /**
     * Recover information of the backed up apps; resultCode of the list is 0 on success, -1 or -2
     * on failure.
     */
    public static AppInfoList getDetailProtocol(int appCount) {
        return SoftwareRecoverProtocol.queryRecover(appCount);
    }

    /**
     * Asks for the apps of this account that can be recovered onto this phone, on the background
     * executor; the answer comes back through callback on that thread. The backed up apps of the
     * given page (a negative page asks for every page) that are not among localApps are looked up
     * for their download information and grouped by category into one TopicInfo each, in
     * installedItems; an app whose versionCode is 1 can be recovered. result.totalCount carries the
     * page answered and result.flags the number of pages (1 when every page was asked for).
     */
    public static void requestRecoverList(final List<LocalAppInfo> localApps, final int page,
            final ObterelRecoverCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ObterelRecoverObjectResult result = new ObterelRecoverObjectResult();
                int resultCode = queryRecoverList(localApps, page, result);
                if (callback != null) {
                    callback.onRecover(resultCode, result);
                }
            }
        });
    }

    /**
     * The recover topics of the toolbar (apps the user's friends use), in result.topItems; the
     * answer comes back through callback.
     */
    public static void cancelRecover(ObterelRecoverCallback callback) {
        FlatTopicProtocol.queryRecoverList(callback);
    }

    /**
     * Runs the recover query on the calling thread and fills result.
     *
     * @return 0 on success, -2 when the server reports -2, -1 for any other failure
     */
    private static int queryRecoverList(List<LocalAppInfo> localApps, int page,
            ObterelRecoverObjectResult result) {
        List<LocalAppInfo> backedUp = new ArrayList<LocalAppInfo>();
        int pageCount;
        if (page < 0) {
            // Every page is fetched in turn; the page count comes with the first answer.
            AppInfoList first = SoftwareRecoverProtocol.queryRecover(0);
            if (first.resultCode != 0) {
                return first.resultCode;
            }
            addApps(backedUp, first);
            for (int i = 1; i < first.totalCount; i++) {
                AppInfoList next = SoftwareRecoverProtocol.queryRecover(i);
                if (next.resultCode != 0) {
                    return next.resultCode;
                }
                addApps(backedUp, next);
            }
            result.totalCount = 0;
            pageCount = 1;
        } else {
            AppInfoList list = SoftwareRecoverProtocol.queryRecover(page);
            if (list.resultCode != 0) {
                return list.resultCode;
            }
            addApps(backedUp, list);
            result.totalCount = page;
            pageCount = list.totalCount;
        }
        result.flags = pageCount;

        Set<String> installed = new HashSet<String>();
        if (localApps != null) {
            for (LocalAppInfo app : localApps) {
                if (app != null && app.getPackageName() != null) {
                    installed.add(app.getPackageName());
                }
            }
        }
        List<String> missing = new ArrayList<String>();
        for (LocalAppInfo app : backedUp) {
            String packageName = app.getPackageName();
            if (packageName != null && !installed.contains(packageName) && !missing.contains(packageName)) {
                missing.add(packageName);
            }
        }
        if (missing.isEmpty()) {
            return 0;
        }

        List<RcmAppInfo> infos = SoftInfoProtocol.getSoftInfo(missing,
                SharkNetworkManager.getInstance().getGuidLegacy());
        if (infos == null) {
            // The server knows none of them as downloadable apps.
            return 0;
        }
        Map<AppCategory, TopicInfo> topics = new LinkedHashMap<AppCategory, TopicInfo>();
        for (RcmAppInfo info : infos) {
            TopicInfo topic = topics.get(info.category);
            if (topic == null) {
                topic = new TopicInfo();
                topic.apps = new ArrayList<RcmAppInfo>();
                topics.put(info.category, topic);
            }
            topic.apps.add(info);
        }
        result.installedItems.addAll(topics.values());
        return 0;
    }

    private static void addApps(List<LocalAppInfo> target, AppInfoList list) {
        if (list.apps != null) {
            target.addAll(list.apps);
        }
    }
}
