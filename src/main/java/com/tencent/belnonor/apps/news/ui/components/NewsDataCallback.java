/*
 * Receives news list events: a request to refresh, and the list of items once it has been loaded.
 */
package com.tencent.belnonor.apps.news.ui.components;

import com.tencent.belnonor.apps.news.object.NewsViewDataItem;

import java.util.ArrayList;

public interface NewsDataCallback {

    void onRefresh();

    /**
     * 获取到数据
     *
     * @param list 列表
     */
    void onDataLoaded(ArrayList<NewsViewDataItem> list);
}
