/*
 * Pages through news cards. The first call fetches the initial cards, and later calls fetch the
 * next page using the id and cursor returned by the last response. Every page is appended to an
 * internal list, and whether that list is empty decides which fetch to make.
 */
package com.tencent.qqpim.apps.health.news;

import com.tencent.belnonor.apps.health.news.NewsFetcher;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.tasks.Task;

/**
 * 新闻加载类
 */
public class HealthNewsLoader {

    /**
     * 资讯卡片列表回调
     */
    public interface NewsResultCallback {
        void onResult(List<Task> cards);
    }

    /**
     * Id from the latest response with a non-zero id; 0 means no page has been stored.
     */
    private long newsId = 0L;

    /**
     * Paging cursor from that same response; an empty value ends paging.
     */
    private String cursor = "";

    private List<Task> newsItems = null;

    public HealthNewsLoader() {
        newsItems = Collections.synchronizedList(new ArrayList<Task>());
    }

    public void loadNews(final NewsResultCallback callback) {
        // Stays empty until a response with a non-zero id adds at least one item, so a first load
        // that brought nothing is retried with fetchCards on the next call.
        if (newsItems.isEmpty()) {
            // 第一次加载
            NewsFetcher.fetchCards(new NewsFetcher.NewsCallback() {
                @Override
                public void onResult(long newsId, String cursor, List<Task> newsItems) {
                    FileLog.logInfo(HealthNewsLoader.this.toString(), "onNewsResult " + newsId + " " + cursor);
                    if (newsId != 0) {
                        // 更新
                        HealthNewsLoader.this.newsId = newsId;
                        HealthNewsLoader.this.cursor = cursor;
                        if (newsItems != null) {
                            HealthNewsLoader.this.newsItems.addAll(newsItems);
                        }
                    }
                    // The callback gets only the page just received, because the parameter shadows
                    // the field, not the accumulated list; it is called even when the id is 0.
                    callback.onResult(newsItems);
                }
            });
        } else if (newsId != 0 && !TextUtils.isEmpty(cursor)) {
            // Later pages reuse the stored id and cursor, and a response with a non-zero id
            // replaces both.
            NewsFetcher.fetchNewsDetail(newsId, cursor, new NewsFetcher.NewsCallback() {
                @Override
                public void onResult(long newsId, String cursor, List<Task> newsItems) {
                    FileLog.logInfo(HealthNewsLoader.this.toString(), "onNewsResult " + newsId + " " + cursor);
                    if (newsId != 0) {
                        // 更新
                        HealthNewsLoader.this.newsId = newsId;
                        HealthNewsLoader.this.cursor = cursor;
                        if (newsItems != null) {
                            HealthNewsLoader.this.newsItems.addAll(newsItems);
                        }
                    }
                    callback.onResult(newsItems);
                }
            });
        } else {
            // 没有更多数据
            callback.onResult(null);
        }
    }

}
