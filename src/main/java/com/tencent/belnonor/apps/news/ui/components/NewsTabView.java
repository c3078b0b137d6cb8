/*
 * Contract for a news tab view: tips, the loading, empty and content states, the scrollable host
 * used for top checks, and setters for tab type, block type, name, position, last request context,
 * automatic load-more and a new Wi-Fi connection.
 */
package com.tencent.belnonor.apps.news.ui.components;

public interface NewsTabView extends ArcStateListener {
    void showTip(String tip);

    void showTipWithType(String tip, int type);

    void showLoading();

    void hideLoading();

    void showEmptyView();

    void showContentView();

    ScrollableViewHelper.ScrollableHost getScrollableProvider();

    void setBlockType(int blockType, int mTabType);

    void setCanAutoDoLoadMore(boolean canAutoDoLoadMore);

    void setIsNewWiFiConnection(boolean isNewWiFiConnection);

    void setLastRequestContext(String lastRequestContext);

    void setName(String name);

    void setPositionId(int mOldViewPagerIndex);

    void setTabType(int i);
}
