/*
 * View item that adds lists of image URLs and thumbnail URLs to NewsViewItem; both lists start as
 * null.
 */
package com.tencent.belnonor.apps.news.object;

import java.util.List;

public class NewsImageItem extends NewsViewItem {
    public List<String> imageUrls;
    public List<String> thumbUrls;
}
