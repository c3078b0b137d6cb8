/*
 * Portal-tab listener that can also load a tab's items at a position, given a request action, the
 * last request context and whether loading more happens automatically.
 */
package com.tencent.belnonor.apps.news.ui.components;

import com.tencent.belnonor.apps.news.object.NewsViewDataItem;

import java.util.ArrayList;

public interface NewsListView extends PortalTabsListener {
    void loadTab(int mPositionId, ArrayList<NewsViewDataItem> dataItem, NewsRequestKind.Action action, String lastRequestContext, boolean autoLoadMore);
}
