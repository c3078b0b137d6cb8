/*
 * Caches the recommended-app batches that RecommendDataManager fetches, in a lazily created
 * singleton. loadRecommendApps prefetches into the cache; getRecommendApps answers from it when
 * non-empty, otherwise fetches, fills it and then calls back; clearRecommendApps forces the next
 * request to fetch again.
 */
package com.tencent.belnonor.service.background;

import com.tencent.wscl.wslib.platform.FileLog;
import app.prilelia.ConfigFileBatch;
import recommend.data.RecommendDataManager;
import recommend.data.RecommendDataManager.RecommendResultListener;

import java.util.List;

/** 获取推荐应用的类 */
public class RecommendAppManager {

  private static final String TAG = "ad";

  private List<ConfigFileBatch> recommendApps;

  /**
   * volatile makes the double-checked locking in getInstance publish a fully built instance.
   */
  private volatile static RecommendAppManager instance;

  private RecommendAppManager() {}

  public static RecommendAppManager getInstance() {
    if (instance == null) {
      synchronized (RecommendAppManager.class) {
        if (instance == null) {
          instance = new RecommendAppManager();
        }
      }
    }
    return instance;
  }

  /**
   * 请求推荐应用列表
   */
  public void loadRecommendApps() {
    FileLog.logDebug(TAG, "requestRecommendApp");
    new RecommendDataManager().fetchRecommend(new RecommendResultListener() {
      @Override
      public void onSuccess(List<ConfigFileBatch> list) {
        if (list == null || list.size() == 0) {
          return;
        }
        recommendApps = list;
      }

      @Override
      public void onFail() {}
    });
  }

  /**
   * 外部获取推荐应用列表的方法
   */
  public void getRecommendApps(final RecommendResultListener listener) {
    if (recommendApps != null && recommendApps.size() > 0) {
      listener.onSuccess(recommendApps);
    } else {
      new RecommendDataManager().fetchRecommend(new RecommendResultListener() {
        @Override
        public void onSuccess(List<ConfigFileBatch> list) {
          // A null or empty result returns without calling the listener, so the caller gets
          // neither onSuccess nor onFail.
          if (list == null || list.size() == 0) {
            return;
          }
          recommendApps = list;
          listener.onSuccess(recommendApps);
        }

        @Override
        public void onFail() {
          listener.onFail();
        }
      });
    }
  }

  /** 清空 */
  public void clearRecommendApps() {
    recommendApps = null;
  }
}
