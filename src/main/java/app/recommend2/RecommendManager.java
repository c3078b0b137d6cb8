/*
 * Runs recommendation traffic over SharkService2: pulls go out as command 6005, and pushes come in
 * through a handler registered for command 16902. pullRecommend turns each RcmdRequest into a
 * RecommendContext with merged environment features. requestItems sends these and converts the
 * response, and the pull callback groups the results by cid for the PullListener. Pushed lists are
 * converted per scene and offered to push listeners by wanted scene id. Whatever no listener took
 * goes into a soft cache. A lazily created singleton owns the caches, and reset tears it down so
 * the next getInstance builds a new one.
 */
package app.recommend2;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import service.ServiceLocator;
import shark.PushHandler;
import shark.SharkCallback;
import shark.SharkService2;
import shark.Triple;
import rcmd.FeatureFlags;
import rcmd.PullListener;
import rcmd.RcmdItem;
import rcmd.RcmdListResult;
import rcmd.RcmdReport;
import rcmd.RcmdRequest;
import rcmd.ReportUtil;
import rcmd.ResultCallback;

public class RecommendManager {
    /**
     * Maps each callback to the scene ids it wants; an empty list means it takes every pushed
     * scene. The map is static, so it outlives instances until reset clears it.
     */
    private static final Map<ResultCallback, List<Integer>> pushListeners =
            new ConcurrentHashMap<ResultCallback, List<Integer>>();
    // Lazy Reference Singleton
    private static RecommendManager instance;
    /** Pushed results that no listener took, keyed by scene id **/
    private final SoftCache<Integer, TimedItem<RcmdListResult>> itemCache;
    /**
     * A background worker, started in the constructor and stopped by reset. It receives every
     * pushed item list and every pull response that has a list.
     */
    private final RecommendCacheWorker cacheStore;
    /**
     * Report hub that registerListener feeds and awaitRegistration queries; reset releases it.
     */
    private final ReportManager listenerHub;
    /**
     * Push handler for command 16902. On a match it returns a Triple of pushId, cmdId and the
     * request; for any other command or payload type it returns null.
     */
    private PushHandler pushCallback = new PushHandler() {

        @Override
        public Triple<Long, Integer, PrileLia> handle(int seqNo, long pushId, int cmdId, PrileLia req) {
            if (RecommendLog.isEnabled()) {
                RecommendLog.log("RCMDSdkImpl", "onRecvPush(int, long, int, PrileLia)",
                        "seqNo:" + seqNo + " pushId:" + pushId + " cmdId:" + cmdId + " thread:" + Thread.currentThread()
                                + " push:" + req);
            }

            // Only command 16902 carrying a RecommendResponse is handled; this is the same id that
            // registerPush subscribes to.
            if (cmdId == 16902 && req instanceof RecommendResponse) {
                ReportUtil.reportEvent("onRecvPush");
                RecommendResponse response = (RecommendResponse) req;
                Map<Integer, RcmdListResult> vals = new HashMap<Integer, RcmdListResult>();
                for (RecommendItemList itemList : response.itemList) {
                    RcmdListResult result = convertItem(itemList);

                    if (RecommendLog.isEnabled()) {
                        RecommendLog.log("RCMDSdkImpl", "onRecvPush(int, long, int, PrileLia)", "push:\n" + result);
                    }
                    // Results are keyed by scene id, so if one push has two lists for the same
                    // scene, only the later one is kept.
                    vals.put(result.sceneId, result);
                }
                // Listeners get first pick, and each scene id they received is removed, so only
                // unclaimed results reach itemCache. E.g. for pushed scenes 1, 2 and 3 with one
                // listener wanting [2], scenes 1 and 3 are cached.
                Map<Integer, RcmdListResult> sent = notifyListeners(vals);
                for (Integer id : sent.keySet()) {
                    vals.remove(id);
                }
                for (Map.Entry<Integer, RcmdListResult> e : vals.entrySet()) {
                    itemCache.put(e.getKey(), new TimedItem<RcmdListResult>(e.getValue()));
                }
                // The full pushed list still goes to the cache worker, whether or not a listener
                // took it.
                cacheStore.putItemLists(response.itemList);
                return new Triple<Long, Integer, PrileLia>(pushId, cmdId, req);
            }

            if (RecommendLog.isEnabled()) {
                RecommendLog.log("RCMDSdkImpl", "onRecvPush(int, long, int, PrileLia)", "parameter error. return null");
            }
            return null;
        }
    };

    /**
     * Construction starts the cache worker at once, so the first getInstance call has that side
     * effect.
     */
    private RecommendManager() {
        itemCache = new SoftCache<Integer, TimedItem<RcmdListResult>>();
        cacheStore = new RecommendCacheWorker();
        cacheStore.start();
        listenerHub = new ReportManager();
    }

    /**
     * Uses the class lock that reset also takes when clearing the instance, so one manager exists
     * between resets.
     */
    public static RecommendManager getInstance() {
        synchronized (RecommendManager.class) {
            if (instance == null) {
                instance = new RecommendManager();
            }
            return instance;
        }
    }

    /**
     * Collects device features only when FeatureFlags.enabled is set. It then lays the caller's
     * extras over them, so extras win on equal ids, and wraps each id as a DataKey of type 1001.
     * E.g. device {1:"a"} plus extras {1:"b", 2:"c"} gives {(1001,1):"b", (1001,2):"c"}.
     */
    protected static Map<DataKey, String> buildEnvFeatures(Map<Integer, String> extraFeatures) {
        Map<Integer, String> features = new HashMap<Integer, String>();
        if (FeatureFlags.enabled) {
            features = DeviceInfoProvider.getInstance().collect();
        }
        if (extraFeatures != null) {
            features.putAll(extraFeatures);
        }
        Map<DataKey, String> result = new HashMap<DataKey, String>();
        for (Map.Entry<Integer, String> e : features.entrySet()) {
            DataKey k = new DataKey();
            k.dataId = e.getKey();
            k.dataType = 1001;
            result.put(k, e.getValue());
        }
        return result;
    }

    /**
     * Same wrapping as buildEnvFeatures but without device data; null extras give an empty map,
     * not null.
     */
    protected static Map<DataKey, String> toEnvFeatures(Map<Integer, String> extraFeatures) {
        Map<DataKey, String> result = new HashMap<DataKey, String>();
        if (extraFeatures == null) {
            return result;
        }
        for (Map.Entry<Integer, String> e : extraFeatures.entrySet()) {
            DataKey k = new DataKey();
            k.dataId = e.getKey();
            k.dataType = 1001;
            result.put(k, e.getValue());
        }
        return result;
    }

    /**
     * Returns the union of the results actually delivered, keyed by scene id. A listener none of
     * whose wanted scenes are present is skipped and not called.
     */
    private Map<Integer, RcmdListResult> notifyListeners(Map<Integer, RcmdListResult> items) {
        if (RecommendLog.isEnabled()) {
            RecommendLog.log("RCMDSdkImpl", "handlePushListeners(Map)",
                    "start method. listener size:" + pushListeners.size());
        }

        Map<Integer, RcmdListResult> hasSent = new HashMap<Integer, RcmdListResult>();
        for (Map.Entry<ResultCallback, List<Integer>> e : pushListeners.entrySet()) {
            Map<Integer, RcmdListResult> toReturn = new HashMap<Integer, RcmdListResult>();
            // An empty wanted list subscribes to every scene in this push.
            if (e.getValue().isEmpty()) {
                toReturn.putAll(items);
            } else {
                for (int want : e.getValue()) {
                    RcmdListResult val = items.get(want);
                    if (val != null) {
                        toReturn.put(want, val);
                    }
                }
            }

            if (RecommendLog.isEnabled()) {
                RecommendLog.log("RCMDSdkImpl", "handlePushListeners(Map)",
                        "for listener " + e.getKey() + " wanted: " + e.getValue() + " push: " + toReturn);
            }
            if (toReturn.isEmpty()) {
                continue;
            }

            hasSent.putAll(toReturn);
            // onResult runs synchronously on the thread that delivered the push.
            e.getKey().onResult(toReturn);
        }
        return hasSent;
    }

    public void registerListener(RcmdItem item, RcmdReport listener) {
        listenerHub.report(item, listener);
    }

    /**
     * Clears the static listeners, stops the worker and drops the singleton, so the next
     * getInstance builds a fresh manager with a new worker.
     */
    public void reset() {
        pushListeners.clear();
        cacheStore.stop();
        listenerHub.release();
        synchronized (RecommendManager.class) {
            instance = null;
        }
    }

    /**
     * Subscribes pushCallback to command 16902, passing an empty RecommendResponse; it does
     * nothing when no SharkService2 is registered.
     */
    public void registerPush() {
        SharkService2 shark = ServiceLocator.get(SharkService2.class);
        if (shark != null) {
            shark.sendRequestWithCallback(16902, new RecommendResponse(), 0, pushCallback);
        }
    }

    /**
     * Cancels the command 16902 subscription, and does nothing without a SharkService2.
     */
    public void unregisterPush() {
        SharkService2 shark = ServiceLocator.get(SharkService2.class);
        if (shark != null) {
            shark.cancelRequest(16902, 0);
        }
    }

    /**
     * Returns the report hub's query result, passing 20000 as its limit.
     */
    public int awaitRegistration() {
        return listenerHub.queryReportResult(20000L);
    }

    /**
     * Maps a wire item list to the public result: cid becomes sceneId, expire becomes timestamp
     * and context becomes userFeatures. Each RecommendItem is converted in order. Pulled lists
     * arrive here with expire already scaled by requestItems, while pushed lists are converted as
     * received.
     */
    private RcmdListResult convertItem(RecommendItemList raw) {
        RcmdListResult items = new RcmdListResult();
        items.sceneId = raw.cid;
        items.listId = raw.itemListId;
        items.timestamp = raw.expire;
        items.items = new ArrayList<RcmdItem>();
        for (RecommendItem record : raw.vecItem) {
            items.items.add(convertRecord(record));
        }
        items.userFeatures = raw.context;
        return items;
    }

    /**
     * Skips null entries in getInfos. Device features are gathered once and shared by every
     * context. Because they are added after the request's own features, device values win on an
     * equal DataKey.
     */
    public void pullRecommend(List<RcmdRequest> getInfos, final PullListener listener, long timeout) {
        ArrayList<RecommendContext> cids = new ArrayList<RecommendContext>();
        Map<DataKey, String> envFeature = buildEnvFeatures(null);
        for (RcmdRequest rcmd : getInfos) {
            if (rcmd == null) {
                continue;
            }
            RecommendContext cid = new RecommendContext();
            cid.cid = rcmd.cid;
            cid.envFeatureContainer = new HashMap<DataKey, String>();
            cid.envFeatureContainer.putAll(toEnvFeatures(rcmd.envFeatures));
            cid.envFeatureContainer.putAll(envFeature);
            cid.context = rcmd.context;
            cids.add(cid);
        }
        // Results pair with contexts by index. On code 0 with null or mismatched lists, the
        // listener still gets an empty map, while any nonzero code passes null.
        requestItems(cids, new PullCallback() {

            @Override
            public void onFinish(int code, List<RecommendContext> contexts, List<RcmdListResult> recList) {
                if (code == 0) {
                    Map<Integer, List<RcmdListResult>> retItem = new HashMap<Integer, List<RcmdListResult>>();
                    if (contexts != null && recList != null && contexts.size() == recList.size()) {
                        int size = contexts.size();
                        for (int i = 0; i < size; ++i) {
                            RecommendContext cid = contexts.get(i);
                            RcmdListResult queryResult = recList.get(i);
                            // Each result carries its request's context map as reportExtra.
                            queryResult.reportExtra = cid.context;
                            // Contexts with the same cid collect into one list in request order;
                            // e.g. cids [7, 7, 9] give {7: [r0, r1], 9: [r2]}.
                            List<RcmdListResult> cidRet = retItem.get(cid.cid);
                            if (cidRet == null) {
                                cidRet = new ArrayList<RcmdListResult>();
                                retItem.put(cid.cid, cidRet);
                            }
                            cidRet.add(queryResult);
                        }
                    }

                    listener.onFinish(code, retItem);
                } else {
                    listener.onFinish(code, null);
                }
            }
        }, timeout);
    }

    /**
     * Copies field by field; categoryId becomes sceneId and rating becomes score.
     */
    private RcmdItem convertRecord(RecommendItem record) {
        RcmdItem item = new RcmdItem();
        item.sceneId = record.categoryId;
        item.itemId = record.itemId;
        item.description = record.itemContentJson;
        item.context = record.itemEventReportContext;
        item.itemFeatures = record.itemContext;
        item.score = record.rating;
        item.itemType = record.itemType;
        return item;
    }

    private void requestItems(final ArrayList<RecommendContext> contexts, final PullCallback callback, long timeout) {
        long timeOut = timeout;
        // A zero or negative timeout falls back to 3000.
        if (timeOut <= 0) {
            timeOut = 3000L;
        }

        final CidInfoList req = new CidInfoList();
        // The list is handed over by reference, so the callback's contexts are the same objects
        // that were sent.
        req.cidInfos = contexts;

        if (RecommendLog.isEnabled()) {
            RecommendLog.log("RCMDSdkImpl", "_get(ArrayList,RCMDPullListener,timeout)",
                    "call sendShark and requirement is: " + req);
        }

        final RecommendResponse resp = new RecommendResponse();
        SharkService2 shark = ServiceLocator.get(SharkService2.class);
        if (shark != null) {
            // Start time for the get_cost report, covering the whole round trip.
            final long start = System.currentTimeMillis();
            shark.sendRequestWithTimeout(6005, req, resp, 0, new SharkCallback() {

                @Override
                public void onFinish(int seqNo, int reqCmdId, int code, int dataCode, PrileLia response) {
                    if (RecommendLog.isEnabled()) {
                        RecommendLog.log("RCMDSdkImpl", "_get(ArrayList,RCMDPullListener,timeout)",
                                "sendShark onFinish: retCode=" + code + " dataRetCode=" + dataCode + " cmdId=" + reqCmdId
                                        + " resp=" + response);
                    }
                    // ResponseChecker folds the command id, transport code, data code and response
                    // into one code, and only 0 leads to parsing the items below.
                    ResponseChecker checker = new ResponseChecker(6005, resp);
                    int shark = checker.checkResult(reqCmdId, code, dataCode, response);
                    if (RecommendLog.isEnabled()) {
                        RecommendLog.log("RCMDSdkImpl", "_get(ArrayList,RCMDPullListener,timeout)", "parsed shark code: " + shark);
                    }
                    ReportUtil.reportPair("get_ret", String.valueOf(shark));
                    ReportUtil.reportSharkResult("get_cost", shark, System.currentTimeMillis() - start);
                    List<RcmdListResult> items = null;
                    if (shark == 0) {
                        // Reads the response object delivered to the callback, not the resp passed
                        // to the send.
                        RecommendResponse r = (RecommendResponse) response;
                        items = new ArrayList<RcmdListResult>();
                        if (r.itemList != null) {
                            for (RecommendItemList list : r.itemList) {
                                // scale a positive expire by 1000 (seconds to milliseconds)
                                if (list.expire > 0) {
                                    // Scaling changes the wire list in place, so the cache worker
                                    // below also receives the scaled values.
                                    list.expire *= 1000;
                                }
                                items.add(convertItem(list));
                            }
                            // A successful response with a null itemList yields an empty result
                            // list and nothing is cached.
                            cacheStore.putItems(contexts, r.itemList);
                        }
                    }

                    // Runs on every path that reached the service, success or not; items is null
                    // unless the code is 0.
                    callback.onFinish(shark, contexts, items);
                }
            }, timeOut);
        } else {
            // With no SharkService2 the callback fires at once with -7 and null lists, which
            // pullRecommend passes on as code -7 with a null map.
            callback.onFinish(-7, null, null);
        }
    }

    /**
     * Links requestItems to pullRecommend, carrying the code, the sent contexts and the converted
     * results in matching order.
     */
    private interface PullCallback {
        void onFinish(int retCode, List<RecommendContext> cids, List<RcmdListResult> recList);
    }
}
