/*
 * One list of view items together with a cursor string that starts empty; items is null until it
 * is set.
 */
package com.tencent.belnonor.apps.news.object;

import java.util.List;

public class NewsListInfo {
    public String cursor = "";
    public List<NewsViewItem> items;
}
