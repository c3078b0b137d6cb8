/*
 * View item that adds a title, a URL and an image URL to the fields of NewsViewItem.
 */
package com.tencent.belnonor.apps.news.object;

public class NewsLinkItem extends NewsViewItem {
    public String title;
    public String url;
    public String imageUrl;
}
