/*
 * Fetches recommended apps page by page in the background and collects those whose gift window
 * includes the current time. It hands the collected list to the most recently registered callback.
 * A load moves through INIT, LOADING, then SUCCESS or FAIL. requestGifts starts a load only from
 * INIT. While LOADING it only swaps the callback, so the finished load reports to the newest one.
 * After SUCCESS or FAIL it replays the collected list at once. Each further page is requested from
 * inside the previous page's callback. reset drops the shared instance, so the next getInstance
 * builds a loader with an empty list.
 */
package com.tencent.belnonor.ui.syncinit.soft;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;

import app.loadcallback.RecommendPageLoader;
import app.loaderimpl.RecommendFetcher;
import app.download.notify.AppPresentCallback;
import obterel.sync.AppPackageSyncer;

import java.util.ArrayList;
import java.util.List;

public class GiftRecommendLoader {
    private static final String TAG = "a";

    /* 已经加载到内存的礼包 */
    private List<RcmAppInfo> gifts = new ArrayList<>();


    private GiftRecommendLoader() {
    }

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile GiftRecommendLoader instance;

    private AppPresentCallback recommendApi = new AppPackageSyncer();
    private RecommendPageLoader loader = new RecommendFetcher();
    private GiftLoadCallback listener;

    public static GiftRecommendLoader getInstance() {
        if (instance == null) {
            synchronized (GiftRecommendLoader.class) {
                if (instance == null) {
                    instance = new GiftRecommendLoader();
                }
            }
        }
        return instance;
    }

    private LoadState state = LoadState.INIT;

    private enum LoadState {
        INIT, LOADING, FAIL, SUCCESS
    }

    public void reset() {
        // With the listener cleared, a load still running on this object finishes without
        // notifying anyone.
        listener = null;
        instance = null;
        state = LoadState.INIT;
    }

    /**
     * Shares the object's monitor with the completion blocks, so swapping the callback and reading
     * it at completion cannot interleave.
     */
    public synchronized void requestGifts(GiftLoadCallback l) {
        this.listener = l;
        switch (state) {
            case INIT:
                loadGifts(0);
                break;
            case LOADING:
                break;
            case FAIL:
                // A failed load is not retried here; the caller gets the partial list.
                if (listener != null) {
                    listener.onGiftsLoaded(gifts);
                }
                break;
            case SUCCESS:
                if (listener != null) {
                    listener.onGiftsLoaded(gifts);
                }
                break;
        }
    }

    private void loadGifts(final int page) {
        // Set before the task is queued, so a second requestGifts arriving meanwhile only replaces
        // the callback instead of starting another load.
        state = LoadState.LOADING;
        // 异步请求礼包
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loader.load(5000094L, page, new RecommendPageLoader.PageCallback() {
                    @Override
                    public void onPageLoaded(RecommendPageLoader.RecommendLoadResult recommendLoadResult, List<RcmAppInfo> recommends, boolean hasMorePage, int nextPage) {
                        if (recommendLoadResult == RecommendPageLoader.RecommendLoadResult.SUCCESS) {
                            // 请求成功
                            if (recommends != null && recommends.size() > 0) { // 有返回的礼包
                                for (RcmAppInfo info : recommends) {
                                    if (info.presentInfo != null) {  //不是所有礼包都在有效期内
                                        // The window is inclusive at both ends: with start 1000
                                        // and end 2000, a current time of 2000 keeps the gift,
                                        // while 2001 logs it as expired.
                                        if (info.presentInfo.startTime <= System.currentTimeMillis() && System.currentTimeMillis() <= info.presentInfo.endTime) {
                                            gifts.add(info);
                                        } else {
                                            FileLog.logInfo(TAG, "礼包超时：" + info.appName + ":" + info.presentInfo.startTime + "-" + info.presentInfo.endTime);
                                        }
                                    } else {
                                        FileLog.logInfo(TAG, info.appName + "没有礼包信息");
                                    }
                                }
                            }
                            // State stays LOADING while later pages are fetched; nextPage comes
                            // from the loader.
                            if (hasMorePage) {
                                loadGifts(nextPage);
                            } else {
                                GiftLoadCallback cb;
                                // The callback is read under the lock but invoked outside it, so
                                // the callback's own work does not hold the monitor.
                                synchronized (GiftRecommendLoader.this) {
                                    state = LoadState.SUCCESS;
                                    cb = listener;
                                }
                                if (cb != null) {
                                    // The internal list itself is passed, not a copy.
                                    cb.onGiftsLoaded(gifts);
                                }
                            }
                        } else {
                            // 加载失败
                            GiftLoadCallback cb;
                            // Any result other than SUCCESS ends the load as FAIL.
                            synchronized (GiftRecommendLoader.this) {
                                state = LoadState.FAIL;
                                cb = listener;
                            }
                            if (cb != null) {
                                cb.onGiftsLoaded(gifts);
                            }
                        }
                    }
                });
            }
        });
    }

    public interface GiftLoadCallback {
        void onGiftsLoaded(List<RcmAppInfo> gifts);
    }
}
