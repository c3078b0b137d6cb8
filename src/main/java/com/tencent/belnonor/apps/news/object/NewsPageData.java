/*
 * Page of view items with a page index and a page size, both 0 by default; items starts as null.
 */
package com.tencent.belnonor.apps.news.object;

import java.util.List;

public class NewsPageData {
    public int pageIndex = 0;
    public int pageSize = 0;
    public List<NewsViewItem> items;
}
