/*
 * Loads feed ads once, caches them and hands the same list to every caller. fetchNews either
 * answers at once from the cache, or queues the callback and calls requestAds, which starts at
 * most one batch load at a time. The loader's response goes through requestCallback, which
 * converts the models to text or image items, drops repeated labels, refills the cache, clears the
 * in-flight flag and drains the queue. The handler that came with the latest response is kept so
 * reportShow and reportClick can forward impressions and clicks.
 */
package com.tencent.qqpim.apps.health.news;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdRequestData;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.AdBatchLoader;
import app.ads.model.AdImageItem;
import app.ads.model.AdItem;
import app.ads.model.AdTextItem;
import app.util4.MainThread2;

/**
 * 信息流广告管理类
 */
public class HealthNewsAdManager {

    /**
     * Created lazily by getInstance; volatile so the double-checked lock publishes a fully built
     * manager.
     */
    private static volatile HealthNewsAdManager instance = null;

    public interface AdListCallback {
        void onResult(List<AdItem> ads);
    }

    /**
     * Cached ad items shared with callers; every callback receives this same list object, and each
     * response refills it in place.
     */
    private List<AdItem> newsList = null;

    /**
     * Callbacks waiting for the in-flight request; notifyCallbacks drains them.
     */
    private List<AdListCallback> pendingCallbacks = null;

    /**
     * True while a batch load is outstanding; cleared by the response or by the 10 s timer in
     * requestAds.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * Incremented for each started request so a timer can tell whether its request is still the
     * latest.
     */
    private volatile int requestSeq = 0;

    /**
     * Null until the first response arrives, so reports made before that are dropped.
     */
    private AdActionHandler adReporter;

    private AdBatchLoader.AdResultListener requestCallback = new AdBatchLoader.AdResultListener() {
        @Override
        public void onAdsLoaded(SparseArray<List<AdDisplayModel>> adMap, AdActionHandler handler) {
            FileLog.logInfo(HealthNewsAdManager.this.toString(), "success");
            adReporter = handler;
            // The cache is emptied before refilling, so a response with no usable ads leaves it
            // empty and the next fetchNews requests again.
            newsList.clear();
            List<AdItem> items = convertModels(adMap, handler);
            if (items != null && !items.isEmpty()) {
                // 广告去重
                Set<String> idSet = new HashSet<>();
                // Keeps the first item for each label and removes later ones, e.g. labels A, B, A
                // become A, B, in the order convertModels produced.
                Iterator<AdItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    AdItem item = iterator.next();
                    if (idSet.contains(item.label)) {
                        iterator.remove();
                    } else {
                        idSet.add(item.label);
                    }
                }
                newsList.addAll(items);
            }
            // Cleared before notifying, so a callback that calls fetchNews again on an empty cache
            // can start a new request.
            requesting.set(false);
            notifyCallbacks();
        }
    };

    private HealthNewsAdManager() {
        newsList = Collections.synchronizedList(new ArrayList<AdItem>());
        pendingCallbacks = Collections.synchronizedList(new ArrayList<AdListCallback>());
    }

    /**
     * Double-checked locking: once the instance exists, the unsynchronized check skips the lock.
     */
    public static HealthNewsAdManager getInstance() {
        if (instance == null) {
            synchronized (HealthNewsAdManager.class) {
                if (instance == null) {
                    instance = new HealthNewsAdManager();
                }
            }
        }
        return instance;
    }

    public void fetchNews(@NonNull AdListCallback callback) {
        // An empty cache means no response has delivered ads yet; if a request is already running,
        // requestAds does nothing and this callback waits for that response.
        if (newsList.isEmpty()) {
            // 没有拿到广告
            // 添加回调
            pendingCallbacks.add(callback);
            requestAds();
        } else {
            // Answers synchronously on the caller's thread with the shared cached list.
            callback.onResult(newsList);
        }
    }

    /**
     * 上报广告展示
     */
    public void reportShow(AdDisplayModel model) {
        if (adReporter != null && model != null) {
            adReporter.onAdShown(model);
        }
    }

    /**
     * 上报广告点击
     */
    public void reportClick(AdDisplayModel model) {
        if (adReporter != null && model != null) {
            adReporter.onAdClicked(model);
        }
    }

    /**
     * Walks the map by index with keyAt, so groups come in ascending key order. Within a group,
     * template 260 becomes a text item, 261 becomes an image item, and any other template is
     * skipped. Each item keeps its source model for reporting and stores the template type in
     * index.
     */
    private List<AdItem> convertModels(SparseArray<List<AdDisplayModel>> adMap, AdActionHandler handler) {
        List<AdItem> items = new ArrayList<>();
        for (int i = 0; i < adMap.size(); i++) {
            List<AdDisplayModel> displays = adMap.get(adMap.keyAt(i));
            if (displays != null && displays.size() > 0) {
                for (AdDisplayModel model : displays) {
                    switch (model.templateType) {
                        case 260:
                            AdTextItem textItem = new AdTextItem();
                            textItem.displayModel = model;
                            textItem.position = model.position;
                            textItem.index = model.templateType;
                            textItem.label = model.label;
                            textItem.iconUrl = model.iconUrl;
                            textItem.actionText = model.actionText;
                            textItem.linkUrl = model.linkUrl;
                            textItem.title = model.title;
                            textItem.subtitle = model.subtitle;
                            items.add(textItem);
                            break;
                        case 261:
                            AdImageItem imageItem = new AdImageItem();
                            imageItem.displayModel = model;
                            imageItem.position = model.position;
                            imageItem.index = model.templateType;
                            imageItem.label = model.label;
                            imageItem.iconUrl = model.iconUrl;
                            imageItem.actionText = model.actionText;
                            imageItem.linkUrl = model.linkUrl;
                            // Only the image item carries the badge.
                            imageItem.badge = model.badge;
                            imageItem.title = model.title;
                            imageItem.subtitle = model.subtitle;
                            items.add(imageItem);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return items;
    }

    /**
     * The queue is emptied, then every callback that was queued gets the same list.
     */
    private void notifyCallbacks() {
        List<AdListCallback> callbacks;
        // Copies and clears under the list's own lock, then calls the callbacks outside it.
        // Callbacks added meanwhile wait for the next response, and a callback that queues itself
        // again does not touch the copy being iterated.
        synchronized (pendingCallbacks) {
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (AdListCallback callback : callbacks) {
            callback.onResult(newsList);
        }
    }

    private void requestAds() {
        if (requesting.compareAndSet(false, true)) {
            // Example: request 1 gets seq 1 and its response arrives at 3 s; request 2 starts at 5
            // s with seq 2; when timer 1 fires at 10 s it sees 1 != 2 and leaves request 2's flag
            // set.
            final int seq = ++requestSeq;
            AdBatchLoader loader = new AdBatchLoader(requestCallback);
            loader.loadAds(buildRequests());
            // The flag is released after 10 s even without a response, so a lost response cannot block
            // retries forever. Only the timer of the latest started request releases it.
            MainThread2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (seq == requestSeq) {
                        requesting.set(false);
                    }
                }
            }, 10000);
        }
    }

    private List<AdRequestData> buildRequests() {
        List<AdRequestData> requests = new ArrayList<>();
        // Builds two requests, for positions 70100015 and 70100016, each asking for up to 20 ads
        // of templates 260 and 261, the same two types convertModels keeps.
        for (int i = 0; i < 2; i++) {
            AdRequestData request = new AdRequestData();
            // 广告位id
            request.positionId = 70_100_015 + i;
            // 最多请求广告条数
            request.adCount = 20;
            // 广告样式
            request.templateTypes = new ArrayList<>();
            request.templateTypes.add(260);
            request.templateTypes.add(261);
            requests.add(request);
        }
        return requests;
    }
}
